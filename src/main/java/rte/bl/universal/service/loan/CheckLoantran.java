/*
 * Reconciles one branch's daily loan return and loan request files for an account date against the
 * loan master and loan history files. execute validates three string parameters, calls
 * checkLoantran, and returns a Vector of String[3] rows with code 0, or a message with code 2 or
 * -1. All returns are processed first, moving a matching master record into history or writing a
 * new history record. Each request not already in master or history is then added to master. Every
 * handled record is marked "U" and rewritten.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.universal.Rhistulloan;
import layout.universal.Rulloan;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class CheckLoantran implements Task {

	/**
	 * Helper that carries out every master and history insert and delete; it is shared by every
	 * call to this task instance.
	 */
	ProcessMstLoan processMstLoan = new ProcessMstLoan();
	
  	/**
  	 * Parameters are branchCode, accountDate and user, in that order; any other shape returns
  	 * "Invalid Parameter" with -1.
  	 */
  	public Result execute(Object p) {
		Vector retval = null;
		try {
			if (!CheckParam.checkStringArray(p, 3))
				return new Result("Invalid Parameter", -1);
			String[] param = (String[])p;
			System.out.println("CheckLoantran -> args.length = " + param.length);
			System.out.print("CheckLoantran -> args = ");
			for (int x=0; x<param.length; x++)
				System.out.print("i = " + x + " -> "+ param[x] + " ");
			System.out.println();
			retval = checkLoantran(param[0], param[1], param[2]);
		} catch (ServiceException e) {
			System.out.println("CheckLoantran : " + e.getMessage());
			return new Result(e.getMessage(), 2);
		} catch (Exception e) {
			System.out.println("CheckLoantran error : " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}
		Result r = new Result(retval, 0);
		return r;
	}
	private Vector checkLoantran(
		String branchCode,
		String accountDate,
		String user)
		throws Exception {
			// Lowercased because the branch code becomes part of the request and return file names
			// opened below.
			branchCode = branchCode.toLowerCase();
			Vector retval = new Vector();
			Rulloan ulloan = new Rulloan();
			Rhistulloan histulloan = new Rhistulloan();
			Mrecord fulloan = null;
			Mrecord fhistulloan = null;
			Mrecord flnrqst = null;
			Mrecord flnrtrn = null;
			boolean r = false;
	try {
		fulloan = CFile.opens("ulloan@universal");
		fhistulloan = CFile.opens("histulloan@universal");
		// For example, branch "ABC" and date "20240131" open "lnrqstabc20240131@srvservice".
		flnrqst = CFile.opens("lnrqst"+branchCode+accountDate+"@srvservice");
		flnrtrn = CFile.opens("lnrtrn"+branchCode+accountDate+"@srvservice");
		// return
		for (r = flnrtrn.first(); r ; r = flnrtrn.next()) {
			char cancelFlag = flnrtrn.get("cancelFlag").charAt(0);
			char checkFlag = flnrtrn.get("checkFlag").charAt(0);
			// Only the first character of each flag is read, so an empty flag field would throw
			// and abort the whole run.
			if ((cancelFlag == 'C') || (checkFlag == 'C'))
				continue;
			// already moved to history
			if (fhistulloan.equal(flnrtrn.get("policyNo") + flnrtrn.get("loanDate"))) {
				continue;
			}else if(fulloan.equal(flnrtrn.get("policyNo"))&& (fulloan.get("loanDate").compareTo(flnrtrn.get("loanDate"))==0)){
				
				// matchfile
				
				histulloan.setRecord(fulloan.getBytes());
				histulloan.set("status", "R");
				histulloan.set("payBackDate",flnrtrn.get("returnDate"));
				histulloan.set("branchReturn", flnrtrn.get("submitBranch"));
				
				// History is written before master is deleted, so a failed insert leaves the
				// master record in place.
				processMstLoan.insertMstHis(branchCode,
						flnrtrn.get("policyNo"),
						flnrtrn.get("loanDate"),
						histulloan,
						user);
				processMstLoan.deleteMstLoan(branchCode,
											flnrtrn.get("policyNo"),
											user);
				
				
			} else{
				// No master loan exists, so the history record is built from the return itself,
				// with registerNo zero-filled to its full field width.
				histulloan.initRecord();

				histulloan.set("policyNo", flnrtrn.get("policyNo"));
				histulloan.set("loanDate", flnrtrn.get("loanDate"));
				histulloan.set("loanAmount", flnrtrn.get("loanAmount"));
				histulloan.set("dueDate", flnrtrn.get("fromDate"));
				histulloan.set("receiptDate", flnrtrn.get("loanDate"));
				histulloan.set("accountDate",accountDate);
				histulloan.set("registerNo",
								M.clears('0', histulloan.layout().length("registerNo")));
				histulloan.set("status", "R");
				histulloan.set("payBackDate",flnrtrn.get("returnDate"));
				histulloan.set("branchLoan", flnrtrn.get("ownerBranch"));
				histulloan.set("branchReturn", flnrtrn.get("submitBranch"));

				// insert
				processMstLoan.insertMstHis(branchCode,
										flnrtrn.get("policyNo"),
										flnrtrn.get("loanDate"),
										histulloan,
										user);
			}

			flnrtrn.set("updateFlag", "U");

			System.out.println("CheckLoantran.checkLoantran() update " +
								flnrtrn.name());
			printRecord(flnrtrn.copy());
			// A failed rewrite aborts the run, but changes made for earlier records are not
			// undone.
			if(!flnrtrn.update())
				throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")
								+ flnrtrn.name()
								+ M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")
								+ " policyNo = "
								+ flnrtrn.get("policyNo")
								+ " returnDate = "
								+ flnrtrn.get("returnDate")
								+ " error = " + flnrtrn.lastError());
			// One row is added per processed return: a fixed label, policyNo and returnDate.
			retval.addElement(new String[]{
				M.stou("\u00a4\u00d7\u00b9"),
				flnrtrn.get("policyNo"),
				flnrtrn.get("returnDate")});

		}
		// request
		for (r = flnrqst.first(); r ; r = flnrqst.next()) {
			char cancelFlag = flnrqst.get("cancelFlag").charAt(0);
			if (cancelFlag == 'C')
				continue;
			// loan already in master
			if (fulloan.equal(flnrqst.get("policyNo"))) {
				continue;
			}

			if (fhistulloan.equal(flnrqst.get("policyNo") + flnrqst.get("loanDate")))
				continue;

			// New master loans get status "N", a zero-filled registerNo and payBackDate, and the
			// submitting branch as both lending and returning branch.
			ulloan.initRecord();

			ulloan.set("policyNo", flnrqst.get("policyNo"));
			ulloan.set("loanDate", flnrqst.get("loanDate"));
			ulloan.set("loanAmount", flnrqst.get("loanAmount"));
			ulloan.set("dueDate", flnrqst.get("loanDate"));
			ulloan.set("receiptDate", flnrqst.get("loanDate"));
			ulloan.set("accountDate", accountDate);
			ulloan.set("registerNo",
						M.clears('0', ulloan.layout().length("registerNo")));
			ulloan.set("status", "N");
			ulloan.set("payBackDate",
						M.clears('0', ulloan.layout().length("payBackDate")));
			ulloan.set("branchLoan", flnrqst.get("submitBranch"));
			ulloan.set("branchReturn", flnrqst.get("submitBranch"));

			processMstLoan.insertMstLoan(branchCode,
										flnrqst.get("policyNo"),
										ulloan,
										user);

			flnrqst.set("updateFlag", "U");
			System.out.println("CheckLoantran.checkLoantran() update " +
								flnrqst.name());
			printRecord(flnrqst.copy());
			if(!flnrqst.update())
				throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")
								+ flnrqst.name()
								+ M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")
								+ " policyNo = "
								+ flnrqst.get("policyNo")
								+ " loanDate = "
								+ flnrqst.get("loanDate")
								+ " error = " + flnrqst.lastError());
			retval.addElement(new String[]{
							M.stou("\u00a1\u00d9\u00e9"), flnrqst.get("policyNo"),
							flnrqst.get("loanDate")});
		}
	} catch (Exception e) {
		System.out.println("CheckLoantran.checkLoantran() error : "
							+ e.getMessage());
		throw new Exception(e.getMessage());
	} finally {
		// Null checks cover files that were never opened because an earlier open threw.
		if (fulloan != null)
			fulloan.close();
		if (fhistulloan != null)
			fhistulloan.close();
		if (flnrqst != null)
			flnrqst.close();
		if (flnrtrn != null)
			flnrtrn.close();
	}
	return retval;
}
	/**
	 * Prints field values in layout order, separated by spaces, on one line.
	 */
	void printRecord(Record r) {
		String[] fieldName = r.layout().fieldName();

		for (int i = 0; i < fieldName.length; i++) {
			System.out.print(r.get(fieldName[i]) + " ");
		}
		System.out.println();
	}
}
