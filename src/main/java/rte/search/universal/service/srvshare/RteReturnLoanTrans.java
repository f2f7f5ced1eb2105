package rte.search.universal.service.srvshare;

import java.util.Vector;

import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;
import rte.search.master.log.ProcessMasterAndLog;

import utility.cfile.CFile;

/**
 * Task that closes a universal-life policy's loan when the loan is paid back out of the policy's
 * value (a force or a surrender), or opens it again when that payment is taken back. Its
 * parameter has eleven elements: {operation, policyType, policyNo, accountDate, userID,
 * serviceType, loan detail, payBackDate, transactionType, submitBranch, status}.
 * <ul>
 * <li>Operation "N": the live loan (ulloan) goes to the loan history (histulloan) with the given
 * status, payBackDate and returning branch, and leaves ulloan, as a cash return does
 * (InsertRetLoan).</li>
 * <li>Operation "D": the history row of the policy paid back on payBackDate goes back to ulloan
 * with the given status, no pay-back date and no returning branch, and leaves the history.</li>
 * </ul>
 * Both files change through ProcessMasterAndLog, as the user, so each change is logged where the
 * master log keeps that file; where the second change fails, the first is taken back. The
 * account date, service type, loan detail and transaction type name the caller's own transaction
 * (its ulln and srtranu rows); the loan master holds none of them. Status 0 gives the policy number; 1 a parameter it cannot take; 2 a change it cannot make.
 */
public class RteReturnLoanTrans implements Task {

	public Result execute(Object param) {
		if (!CheckParam.checkObjectArray(param, 11))
			return new Result("Invalid Parameter", 1);
		Object[] p = (Object[]) param;
		// Only these elements are read. Elements 3, 5, 6 and 8 may be of any type.
		int[] strings = { 0, 1, 2, 4, 7, 9, 10 };
		for (int i = 0; i < strings.length; i++)
			if (!(p[strings[i]] instanceof String))
				return new Result("Invalid Parameter", 1);
		String operation = (String) p[0], policyType = (String) p[1], policyNo = (String) p[2];
		String userID = (String) p[4], payBackDate = (String) p[7], branch = (String) p[9], status = (String) p[10];
		try {
			if (operation.equals("N"))
				closeLoan(policyType, policyNo, payBackDate, branch, status, userID);
			else if (operation.equals("D"))
				reopenLoan(policyType, policyNo, payBackDate, status, userID);
			else
				return new Result("unknown operation " + operation, 1);
			return new Result(policyNo, 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	private void closeLoan(String policyType, String policyNo, String payBackDate, String branch, String status, String userID)
			throws Exception {
		Mrecord loan = CFile.opens("ulloan@universal");
		// The record reached must hold this policyNo itself, or there is no live loan to close.
		if (!loan.equal(policyNo) || !loan.get("policyNo").equals(policyNo)) {
			loan.close();
			throw new Exception("no loan of policy " + policyNo + " in ulloan@universal");
		}
		// The bytes go over position by position, so the fields that ulloan and histulloan share
		// must sit at the same offsets.
		Record history = layout("histulloan@universal");
		history.putBytes(loan.getBytes());
		// Closed here because ProcessMasterAndLog opens ulloan again for the delete.
		loan.close();
		history.set("status", status);
		history.set("payBackDate", payBackDate);
		history.set("branchReturn", branch);
		// History rows of a policy differ by loanDate, so policyNo + loanDate names this one row
		// for the insert and for its undo.
		String[] historyKey = { policyType.toUpperCase(), policyNo, policyNo + history.get("loanDate"), "C" };
		ProcessMasterAndLog master = new ProcessMasterAndLog();
		// The history row goes in first. If the ulloan delete then fails, it is deleted again, so
		// the loan is never in neither file.
		master.process("histulloan@universal", historyKey, "N", record(history), userID, "A");
		try {
			master.process("ulloan@universal", new String[] { policyType.toUpperCase(), policyNo, policyNo, "C" }, "D", new Vector(),
					userID, "A");
		} catch (Exception e) {
			// If this undo fails, its exception is thrown instead of e.
			master.process("histulloan@universal", historyKey, "D", new Vector(), userID, "A");
			throw e;
		}
	}

	private void reopenLoan(String policyType, String policyNo, String payBackDate, String status, String userID) throws Exception {
		Mrecord history = CFile.opens("histulloan@universal");
		Record paidBack = null;
		// When several rows of the policy share payBackDate, the last one in key order is taken.
		for (boolean more = history.great(policyNo); more && history.get("policyNo").equals(policyNo); more = history.next())
			if (history.get("payBackDate").equals(payBackDate))
				paidBack = history.copy();
		history.close();
		if (paidBack == null)
			throw new Exception("no loan of policy " + policyNo + " paid back on " + payBackDate + " in histulloan@universal");
		// As in closeLoan, the bytes carry over by position between the two layouts.
		Record loan = layout("ulloan@universal");
		loan.putBytes(paidBack.getBytes());
		loan.set("status", status);
		loan.set("payBackDate", "00000000");
		loan.set("branchReturn", "");
		String[] loanKey = { policyType.toUpperCase(), policyNo, policyNo, "C" };
		ProcessMasterAndLog master = new ProcessMasterAndLog();
		// The loan goes back in before the history row leaves. A failed history delete takes the
		// loan out again.
		master.process("ulloan@universal", loanKey, "N", record(loan), userID, "A");
		try {
			master.process("histulloan@universal",
					new String[] { policyType.toUpperCase(), policyNo, policyNo + paidBack.get("loanDate"), "C" }, "D", new Vector(), userID,
					"A");
		} catch (Exception e) {
			master.process("ulloan@universal", loanKey, "D", new Vector(), userID, "A");
			throw e;
		}
	}

	/** An empty record laid out as the file is. */
	private static Record layout(String file) throws Exception {
		Mrecord m = CFile.opens(file);
		Record r = m.copy();
		m.close();
		return r;
	}

	private static Vector record(Record r) {
		Vector v = new Vector();
		v.addElement(r.getBytes());
		return v;
	}
}
