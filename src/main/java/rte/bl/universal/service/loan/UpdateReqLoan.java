/*
 * Applies an edited loan request and carries its registration data into the loan files, run as a
 * Task whose params Vector holds branch codes, a loan category and a serialized lnrqst record.
 * updateReqLoan rewrites the matching record in the lnrqst file for the submit and print branch
 * pair, then calls updateLoanMaster. That method copies registerNo and submitBranch into the
 * current ulloan record, or into histulloan when the dates differ, and for category 'C' also
 * updates submitBranch on the print branch's ulln note. Lookups that find nothing raise
 * ServiceException, which execute reports as code 2; other failures become code -1.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.service.Rlnrqstyyyymmdd;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class UpdateReqLoan implements Task {
	
	/**
	 * serviceType and loanType are the fixed prefix and suffix of the ulln key built in
	 * updateLoanMaster.
	 */
	private String serviceType = "LQ";
	private String loanType = "L";
	
	public UpdateReqLoan() {
		super();
	}

	// args[0] String[] { submit branch, print branch, loan category }
	// args[1] byte[] record value of lnrqst to update
	public Result execute(Object params) {
		Vector args = null;
		try {
			args = (Vector) params;
			// Exactly two elements are required; any other size returns code 1 before any file is
			// opened.
			if (args.size() != 2) {
				return new Result("Invalid Parameter", 1);
			}
			updateReqLoan(args);
		} catch (ServiceException ex) {
			System.out.println("UpdateReqLoan : " + ex.getMessage());
			return new Result(ex.getMessage(), 2);
		} catch (Exception ex) {
			System.out.println("UpdateReqLoan error : " + ex.getMessage());
			return new Result(ex.getMessage(), -1);
		}
		return new Result(Boolean.TRUE, 0);
	}

	private void updateReqLoan(Vector args) throws Exception {
		String tmpPolicyNo = "";
		String tmpLoanDate = "";
		String tmpLoanType = "";
		Rlnrqstyyyymmdd rlnrqstyyyymmdd = null;
		Mrecord lnrqst = null;
		try {
			String[] params = (String[]) args.elementAt(0);
			System.out.println("UpdateReqLoan -> args.length = " + params.length);
			for (int i = 0; i < params.length; i++) {
				System.out.println("i = " + i + " => " + params[i]);
			}
			// params needs at least three entries; a shorter array throws
			// ArrayIndexOutOfBoundsException, which ends up as code -1.
			String brnSubmit = params[0];
			String brnPrint  = params[1];
			String loanCat   = params[2];
			rlnrqstyyyymmdd = new Rlnrqstyyyymmdd();
			rlnrqstyyyymmdd.setRecord((byte[]) args.elementAt(1));
			
			// The file name joins both branch codes, so brnSubmit "01" and brnPrint "02" open
			// "lnrqst0102@srvservice".
			lnrqst = CFile.opens("lnrqst" + brnSubmit + brnPrint + "@srvservice");
			// The key is policyNo directly followed by loanDate; when no record has that key, the
			// request is reported as not found with code 2.
			if (!lnrqst.equal(rlnrqstyyyymmdd.get("policyNo") + rlnrqstyyyymmdd.get("loanDate"))) {
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
			}
			System.out.println("UpdateReqLoan update " + lnrqst.name());
			printRecord(rlnrqstyyyymmdd);
			// The request must be rewritten successfully before the loan files are touched; a
			// false return becomes a plain Exception with lastError appended.
			if (!lnrqst.update(rlnrqstyyyymmdd)) {
				throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + lnrqst.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
					" policyNo = " + rlnrqstyyyymmdd.get("policyNo") +
					" loanDate = " + rlnrqstyyyymmdd.get("loanDate") +
					" error = " + lnrqst.lastError());
			}
			// Key and registration values come from the request record just written, not from the
			// file.
			updateLoanMaster(brnSubmit, rlnrqstyyyymmdd.get("policyNo"), 
				brnPrint, rlnrqstyyyymmdd.get("loanDate"), 
				rlnrqstyyyymmdd.get("registerNo"), rlnrqstyyyymmdd.get("submitBranch"), 
				loanCat);
		} catch (ServiceException ex) {
			System.out.println("UpdateReqLoan.updateReqLoan() : " + ex.getMessage());
			// Rethrowing as the same exception class keeps execute's mapping to code 2 versus -1.
			throw new ServiceException(ex.getMessage());
		} catch (Exception ex) {
			System.out.println("UpdateReqLoan.updateReqLoan() error : " + ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		finally {
			// Closing in finally releases the file on every exit path, including the not-found
			// throw.
			if (lnrqst != null) lnrqst.close();
		}
	}
	
	private void updateLoanMaster(String brnSubmit, String policyNo, 
		String brnPrint, String loanDate, String registerNo, 
		String submitBranch, String loanCat) throws Exception
	{
		Mrecord masterLoan = null;
		Mrecord histLoan   = null;
		Mrecord loanNote   = null;
		boolean masterSuccess = false;	
		try {
			masterLoan = CFile.opens("ulloan@universal");
			System.out.println("UpdateReqLoan update " + masterLoan.name());
			// ulloan is keyed by policyNo alone, so the current loan is used only when its
			// loanDate equals the request's; otherwise the loan is looked up in histulloan by
			// policyNo plus loanDate.
			if (masterLoan.equal(policyNo) && masterLoan.get("loanDate").compareTo(loanDate) == 0) {
				masterLoan.set("registerNo",   registerNo);
				masterLoan.set("branchLoan",   submitBranch);
				printRecord(masterLoan.copy());
				if (!masterLoan.update()) {
					throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + masterLoan.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
						" policyNo = " + policyNo +
						" error = " + masterLoan.lastError());
				}
				// Set only after a successful update in either file, so it tells whether any loan
				// record matched.
				masterSuccess = true;
			}
			else {
				histLoan = CFile.opens("histulloan@universal");
				System.out.println("UpdateReqLoan update " + histLoan.name());
				if (histLoan.equal(policyNo + loanDate)) {
					histLoan.set("registerNo",   registerNo);
					histLoan.set("branchLoan",   submitBranch);
					printRecord(histLoan.copy());
					if (!histLoan.update()) {
						throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + histLoan.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
							" policyNo = " + histLoan.get("policyNo") +
							" loanDate = " + histLoan.get("loanDate") +
							" error = " + histLoan.lastError());
					}
					masterSuccess = true;
				}
			}
			// Reached with false only when neither ulloan nor histulloan held the loan.
			if (!masterSuccess) {
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00cb\u00c3\u00d7\u00cd\u00bb\u00c3\u00d0\u00c7\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9\u00a2\u00cd\u00a7\u00c7\u00d1\u00b9\u00b9\u00d5\u00e9"));
			}
			// Only categories starting with 'C' touch the note file; an empty loanCat throws
			// StringIndexOutOfBoundsException here, after the loan record has already been
			// updated.
			if (loanCat.charAt(0) != 'C') {
				return;
			}
			loanNote = CFile.opens("ulln" + brnPrint + "@universal");
			// Key layout: "LQ" + upper-cased submit branch + policyNo + loanDate + "L", so
			// brnSubmit "ab" gives a key starting "LQAB".
			if (!loanNote.equal(serviceType + brnSubmit.toUpperCase() + policyNo + loanDate + loanType)) {
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
			}
			System.out.println("UpdateReqLoan update " + loanNote.name());
			// Only submitBranch changes on the note record.
			loanNote.set("submitBranch", submitBranch);
			printRecord(loanNote.copy());
			if (!loanNote.update()) {
				throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + loanNote.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
					" serviceType = " + loanNote.get("serviceType") +
					" policyNo = " + loanNote.get("policyNo") +
					" transactionDate = " + loanNote.get("transactionDate") +
					" loanType = " + loanNote.get("loanType") + 
					" error = " + loanNote.lastError());
			}
		} catch (ServiceException ex) {
			System.out.println("UpdateReqLoan.updateLoanMaster() : " + ex.getMessage());
			throw new ServiceException(ex.getMessage());
		} catch (Exception ex) {
			System.out.println("UpdateReqLoan.updateLoanMaster() error : " + ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		finally {
			// histLoan is opened only on the fallback path and loanNote only for category 'C',
			// hence each null check.
			if (masterLoan != null) masterLoan.close();
			if (histLoan   != null) histLoan.close();
			if (loanNote   != null) loanNote.close();
		}
	}

	/**
	 * Logs every field value in layout order, separated by spaces, on one line.
	 */
	private void printRecord(Record r) {
		String[] fieldName = r.layout().fieldName();
		for (int i = 0; i < fieldName.length; i++) {
			System.out.print(r.get(fieldName[i]) + " ");
		}
		System.out.println();
	}
}
