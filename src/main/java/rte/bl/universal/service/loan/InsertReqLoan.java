/*
 * Inserts a loan request that arrives as three vectors of raw records. It either writes the
 * request into permit files to await authorization, or writes it straight into the live files,
 * replaces the master loan and posts accounting. execute checks the argument shape and maps
 * outcomes to Result codes. insertReqLoan unpacks the arguments and byte records into typed
 * layouts and picks the path by the first letter of the action type. Both paths share
 * insertReqLoanProcess for the request files and insertMstReqLoanProcess for the master and
 * interest files, and both skip the transaction and interest writes when incFlag starts with '0'.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.service.Rlnrqstyyyymmdd;
import layout.service.Rlnrtrnyyyymmdd;
import layout.service.Rsvauthorizedtrans;
import layout.universal.Rullnintyyyymmdd;
import layout.universal.Rullnyyyymmdd;
import layout.universal.Rulloan;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.ServiceException;

@SuppressWarnings("unchecked")
public class InsertReqLoan implements Task {
	
	/**
	 * Helper that writes master-loan history, deletes the current master loan and inserts a new
	 * one; only the direct path uses it.
	 */
	ProcessMstLoan processMstLoan = new ProcessMstLoan();
	
	/**
	 * Passed to ProcessAcAndSv as the service type when the direct path posts accounting.
	 */
	private String serviceType = "LQ";
	private String loanType = "L";

	/**
	 * Expects a Vector[] of exactly three vectors. Result codes are 1 for the wrong length, 2 for
	 * a ServiceException, -1 for any other exception, and 0 with Boolean.TRUE on success. A
	 * non-array argument throws ClassCastException, which the generic catch reports as -1.
	 */
	public Result execute(Object v) {
		try {
			Vector[] vResult = (Vector[]) v;
			System.out.println("InsertReqLoan -> vResult.length = " + vResult.length);
			if (vResult.length != 3)
				return new Result("Invalid Parameter", 1);
			
			insertReqLoan(vResult);
		} catch (ServiceException e) {
			System.out.println("InsertReqLoan : " + e.getMessage());
			return new Result(e.getMessage(), 2);
		} catch (Exception e) {
			System.out.println("InsertReqLoan error : " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}
		return new Result(Boolean.TRUE, 0);
	}

	/**
	 * vResult[0]: arguments (and the authorized transaction record),
	 * vResult[1]: request records, vResult[2]: master loan records.
	 */
	private void insertReqLoan(Vector[] vResult) throws Exception{
		Rlnrqstyyyymmdd reqLoan = new Rlnrqstyyyymmdd();
		Rlnrtrnyyyymmdd reqTrn = new Rlnrtrnyyyymmdd();
		Rsvauthorizedtrans authorized = new Rsvauthorizedtrans();
		Rullnyyyymmdd mstLoan = new Rullnyyyymmdd();
		Rullnyyyymmdd mstLoanTrn = new Rullnyyyymmdd();
		Rullnintyyyymmdd mstLoanInt = new Rullnintyyyymmdd();
		
		String branch = "";
		String productType = "";
		String actionType = "";
		String acCode = "";
		String who = "";
		
		Vector vMstLoanInt = null;
		
		// args must hold at least five strings in this order: branch, product type, action type,
		// account code, user. With fewer, the exception that follows is reported by execute as -1.
		String[] args = (String[]) vResult[0].elementAt(0);
		System.out.println("InsertReqLoan.insertReqLoan() -> args.length = " + args.length);
		for (int i=0; i<args.length; i++)
			System.out.println("i = " + i + " => " + args[i]);
		
		branch = args[0];
		productType = args[1];
		actionType = args[2];
		acCode = args[3];
		who = args[4];

		// Element 0 of each vector is always read. The second and third elements of vResult[1] and
		// vResult[2] are read only when incFlag does not start with '0'.
		reqLoan.setRecord((byte[]) vResult[1].elementAt(0));
		mstLoan.setRecord((byte[]) vResult[2].elementAt(0));
		
		// When incFlag starts with '0', the transaction records stay as blank layouts and
		// vMstLoanInt stays null. The helpers below test the same flag before touching them.
		if (reqLoan.get("incFlag").charAt(0) != '0')
		{
			reqTrn.setRecord((byte[]) vResult[1].elementAt(1));
			mstLoanTrn.setRecord((byte[]) vResult[2].elementAt(1));
			// setRecord on the interest layout takes a vector and returns the vector of records
			// that insertMstReqLoanProcess later inserts one by one.
			vMstLoanInt = mstLoanInt.setRecord((Vector) vResult[2].elementAt(2));
		}
		
		// Only 'A' selects the authorization path, which also needs the authorized-transaction
		// record at index 1 of vResult[0]. Any other first letter, for example 'T', takes the
		// direct path, which uses acCode instead.
		if (actionType.charAt(0) == 'A') {
			authorized.setRecord((byte[]) vResult[0].elementAt(1));
			insertReqLoanAuthorize(branch, productType,
									reqLoan.copy(), reqTrn.copy(), authorized.copy(),
									mstLoan.copy(), mstLoanTrn.copy(), mstLoanInt.copy(), vMstLoanInt,
									who);
		} else {
			insertReqLoanTrans(branch, productType,
								reqLoan.copy(), reqTrn.copy(),
								mstLoan.copy(), mstLoanTrn.copy(), mstLoanInt.copy(), vMstLoanInt,
								acCode, who);
		}
	}
	
	/**
	 * Writes the request into the permit files awaiting authorization.
	 */
	private void insertReqLoanAuthorize(String branch, String productType,
										Record reqLoanR, Record reqTrnR, Record authorizedR,
										Record mstLoanR, Record mstLoanTrnR, Record mstLoanIntR, Vector vMstLoanIntR,
										String who) throws Exception {
		// Runs in a fixed order: request files first, then the authorized-transaction entry, then
		// the master permit files. The first failure stops the later steps.
		Mrecord authorized = null;
		try {
			insertReqLoanProcess("lnrqst" + branch + "permit@srvservice",
								 "lnrtrn" + branch + "permit@srvservice",
								 reqLoanR, reqTrnR);
			
			authorized = CFile.opens("svauthorizedtrans@srvservice");
			System.out.println("InsertReqLoan.insertReqLoanAuthorize() insert " + authorized.name());
			printRecord(authorizedR);
			
			// An insert that returns false becomes an exception carrying the key fields of the
			// record and the file's last error.
			if (!authorized.insert(authorizedR))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + authorized.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
										" serviceType = " + authorizedR.get("serviceType") +
										" policyType = " + authorizedR.get("policyType") +
										" policyNo = " + authorizedR.get("policyNo") +
										" requestDate = " + authorizedR.get("requestDate") +
										" error = " + authorized.lastError());
			
			insertMstReqLoanProcess("ullnpermit@universal", "ullnintpermit@universal",
									 mstLoanR, mstLoanTrnR, mstLoanIntR, vMstLoanIntR, reqLoanR.get("incFlag"));
			
		} catch (Exception e) {
			System.out.println("InsertReqLoan.insertReqLoanAuthorize() error : " + e.getMessage());
			// Rethrows as a plain Exception, so execute reports any failure on this path as -1,
			// even one that began as a ServiceException.
			throw new Exception(e.getMessage());
		} finally {
			if (authorized != null)
				authorized.close();
		}
	}
	
	
	/**
	 * Writes the request directly, replaces the current master loan and posts accounting.
	 */
	private void insertReqLoanTrans(String branch, String productType,
										Record reqLoanR, Record reqTrnR,
										Record mstLoanR, Record mstLoanTrnR, Record mstLoanIntR, Vector vMstLoanIntR,
										String acCode, String who) throws  Exception {
		Mrecord ulloan = null;

		String policyNo = "";
		Record msulloanR = null;
		Rulloan ulloanR = null;

		try {
			insertReqLoanProcess("lnrqst" + branch + productType + "@" + "srvservice",
								 "lnrtrn" + branch + productType + "@" + "srvservice",
								 reqLoanR, reqTrnR);
			
			policyNo = reqLoanR.get("policyNo");
			
			// With incFlag not '0', the existing master loan for policyNo must be found and its
			// loanDate must equal the transaction record's loanDate. Otherwise a ServiceException
			// stops the work after the request files were already written.
			if (reqLoanR.get("incFlag").charAt(0) != '0') {
				ulloan = CFile.opens("ulloan@universal");
				
				if (!ulloan.equal(policyNo) ||
						 ulloan.get("loanDate").compareTo(reqTrnR.get("loanDate")) != 0)
						throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
				
				// The current master row is marked 'R', given the request's loanDate as pay-back
				// date and its submitting branch as return branch, and written to history. It is
				// then deleted so the new loan can be inserted under the same policy number.
				msulloanR = ulloan.copy();
				msulloanR.set("status", "R");
				msulloanR.set("payBackDate", reqLoanR.get("loanDate"));
				msulloanR.set("branchReturn", reqLoanR.get("submitBranch"));
				processMstLoan.insertMstHis(branch, policyNo, reqLoanR.get("loanDate"), msulloanR, who);
				
				processMstLoan.deleteMstLoan(branch, policyNo, who);
			}
			
			// The new master loan starts from an initialized record with status 'N'. Its loanDate,
			// dueDate and receiptDate all come from the request's loanDate.
			ulloanR = new Rulloan();
			ulloanR.initRecord();
			ulloanR.set("policyNo", policyNo);
			ulloanR.set("loanDate", reqLoanR.get("loanDate"));
			ulloanR.set("loanAmount", reqLoanR.get("loanAmount"));
			ulloanR.set("dueDate", reqLoanR.get("loanDate"));
			ulloanR.set("receiptDate", reqLoanR.get("loanDate"));
			ulloanR.set("accountDate", productType);
			ulloanR.set("registerNo", reqLoanR.get("registerNo"));
			ulloanR.set("status", "N");
			// Fills payBackDate with '0' characters to the field's layout length; an
			// eight-character field would get "00000000".
			ulloanR.set("payBackDate", M.clears('0', ulloanR.layout().length("payBackDate")));
			ulloanR.set("branchLoan", reqLoanR.get("submitBranch"));
			ulloanR.set("branchReturn", reqLoanR.get("submitBranch"));
			
			processMstLoan.insertMstLoan(branch, policyNo, ulloanR, who);
			
			// Unlike the authorize path, the master and interest file names here are built from
			// the product type instead of the fixed permit files.
			insertMstReqLoanProcess("ulln" + productType + "@" + "universal" ,
									"ullnint" + productType + "@" + "universal" ,
									 mstLoanR, mstLoanTrnR, mstLoanIntR, vMstLoanIntR, reqLoanR.get("incFlag"));
			
			// Accounting and service posting runs last, with action code "I". The created object
			// is not kept.
			new ProcessAcAndSv(acCode, branch, productType, "I", reqLoanR, reqTrnR, serviceType, policyNo, who);
		} catch (ServiceException e) {
			System.out.println("InsertReqLoan.insertReqLoanTrans() : " + e.getMessage());
			// A ServiceException is rethrown as ServiceException so execute returns code 2. Any
			// other exception is rethrown as a plain Exception and becomes -1.
			throw new ServiceException(e.getMessage());
		} catch (Exception e) {
			System.out.println("InsertReqLoan.insertReqLoanTrans() error : " + e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if (ulloan != null)
				ulloan.close();
		}
	}	
	
	/**
	 * Inserts the request record into ynuFile and, unless incFlag starts with '0', the transaction
	 * record into ynuTrnFile. Both files are closed in finally whether or not an insert fails.
	 */
	private void insertReqLoanProcess(String ynuFile, String ynuTrnFile,
										Record reqLoanR, Record reqTrnR) throws Exception {
		Mrecord reqLoan = null;
		Mrecord reqTrn = null;
		
		try {
			reqLoan = CFile.opens(ynuFile);
			System.out.println("InsertReqLoan.insearchReqLoanProcess() insert " + reqLoan.name());
			printRecord(reqLoanR);
			if (!reqLoan.insert(reqLoanR))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + reqLoan.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
										" policyNo = " + reqLoanR.get("policyNo") +
										" loanDate = " + reqLoanR.get("loanDate") +
										" error = " + reqLoan.lastError());
			
			// This early return still runs finally, which closes only reqLoan because reqTrn was
			// never opened.
			if (reqLoanR.get("incFlag").charAt(0) == '0')
				return ;
			
			reqTrn = CFile.opens(ynuTrnFile);
			System.out.println("InsertReqLoan.insearchReqLoanProcess() insert " + reqTrn.name());
			printRecord(reqTrnR);
			if (!reqTrn.insert(reqTrnR))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + reqTrn.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
										" policyNo = " + reqTrnR.get("policyNo") +
										" loanDate = " + reqTrnR.get("loanDate") +
										" error = " + reqTrn.lastError());

		} catch (Exception e) {
			System.out.println("InsertReqLoan.insertReqLoanProcess() error : " + e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if (reqLoan != null)
				reqLoan.close();
			if (reqTrn != null)
				reqTrn.close();
		}
	}
	
	/**
	 * Inserts the master loan records and, when incFlag is not '0', the interest records.
	 */
	private void insertMstReqLoanProcess(String ullnpermitFile, String ullnintpermitFile,
											 Record mstLoanR, Record mstLoanTrnR, Record mstLoanIntR, Vector vMstLoanIntR,
											 String incFlag) throws Exception {
		Mrecord ullnpermit = null;
		Mrecord ullnintpermit = null;
		
		try {
			ullnpermit = CFile.opens(ullnpermitFile);
			System.out.println("InsertReqLoan.insertMstReqLoanProcess() insert " + ullnpermit.name());
			printRecord(mstLoanR);
			if (!ullnpermit.insert(mstLoanR))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnpermit.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
										" serviceType = " + mstLoanR.get("serviceType") +
										" policyType = " + mstLoanR.get("policyType") +
										" policyNo = " + mstLoanR.get("policyNo") +
										" transactionDate = " + mstLoanR.get("transactionDate") +
										" loanType = " + mstLoanR.get("loanType") +
										" error = " + ullnpermit.lastError());
			
			// With incFlag '0', only the main master record is written. The second record and the
			// interest rows are skipped, which is why vMstLoanIntR may be null in that case.
			if (incFlag.charAt(0) == '0')
				return ;
			
			System.out.println("InsertReqLoan.insertMstReqLoanProcess() insert " + ullnpermit.name());
			printRecord(mstLoanTrnR);
			// The transaction master record is inserted into the same opened file as the first
			// master record.
			if (!ullnpermit.insert(mstLoanTrnR))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnpermit.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
										" serviceType = " + mstLoanTrnR.get("serviceType") +
										" policyType = " + mstLoanTrnR.get("policyType") +
										" policyNo = " + mstLoanTrnR.get("policyNo") +
										" transactionDate = " + mstLoanTrnR.get("transactionDate") +
										" loanType = " + mstLoanTrnR.get("loanType") +
										" error = " + ullnpermit.lastError());
			
			ullnintpermit = CFile.opens(ullnintpermitFile);
			System.out.println("InsertReqLoan.insertMstReqLoanProcess() insert " + ullnintpermit.name());
			// Interest records are inserted in vector order. The first failure throws and leaves
			// the rows already inserted in place; an empty vector inserts nothing.
			for (int i=0; i<vMstLoanIntR.size(); i++) {
				Record intR = (Record) vMstLoanIntR.elementAt(i);
				printRecord(intR);
				if (!ullnintpermit.insert(intR))
					throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnintpermit.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
											" serviceType = " + intR.get("serviceType") +
											" policyType = " + intR.get("policyType") +
											" policyNo = " + intR.get("policyNo") +
											" loanYear = " + intR.get("loanYear") +
											" startDate = " + intR.get("startDate") +
											" transactionDate = " + intR.get("transactionDate") +
											" error = " + ullnintpermit.lastError());
			}
		} catch (Exception e) {
			System.out.println("InsertReqLoan.insertMstReqLoanProcess() error : " + e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if (ullnpermit != null)
				ullnpermit.close();
			if (ullnintpermit != null)
				ullnintpermit.close();
		}		
	}

	/**
	 * Prints every field value in layout order, separated by spaces, to trace what is about to be
	 * inserted.
	 */
	void printRecord(Record r) {
		String[] s = r.layout().fieldName();
		for (int i=0; i<s.length; i++) {
			System.out.print(r.get(s[i]) + " ");
		}
		System.out.println();
	}
}
