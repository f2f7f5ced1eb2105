package rte.search.braaccount;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * Task of the branch account server: cancels a receipt that a branch issued for a service. Its
 * parameter is a Vector {submitBranch, rcpNo, yymm, userID}; the receipt is in the branch's
 * receipts of that month, rcp&lt;yymm&gt;@bra&lt;submitBranch&gt;account. A branch account keeps
 * every receipt number it issued, so the receipt stays there, marked cancelled (status C) with
 * today's date and the user; a receipt already cancelled is left as it is. Status 0 gives the
 * receipt number; 1 a parameter it cannot take; 2 a receipt it cannot find or change.
 */
public class DeleteReceiptForClaim implements Task {

	public Result execute(Object param) {
		if (!(param instanceof Vector) || ((Vector) param).size() < 4)
			return new Result("Invalid Parameter", 1);
		Vector p = (Vector) param;
		for (int i = 0; i < 4; i++)
			if (!(p.elementAt(i) instanceof String))
				return new Result("Invalid Parameter", 1);
		String branch = (String) p.elementAt(0), rcpNo = (String) p.elementAt(1), yymm = (String) p.elementAt(2);
		String userID = (String) p.elementAt(3);
		// Each branch and month has its own receipt file, so the branch and yymm given decide
		// which file is searched.
		String file = "rcp" + yymm + "@bra" + branch + "account";
		try {
			Mrecord receipt = CFile.opens(file);
			try {
				// The record reached must hold this rcpNo itself; a receipt that is not there
				// gives status 2, not an exception.
				if (!receipt.equal(rcpNo) || !receipt.get("rcpNo").equals(rcpNo))
					return new Result("no receipt " + rcpNo + " in " + file, 2);
				// A second cancel succeeds without writing again, so the date and user of the
				// first cancel stay.
				if (receipt.get("status").equals("C"))
					return new Result(rcpNo, 0);
				receipt.set("status", "C");
				receipt.set("statusDate", DateInfo.sysDate());
				receipt.set("userID", userID);
				if (!receipt.update())
					return new Result("cannot cancel receipt " + rcpNo + " in " + file + " error " + M.itoc(receipt.lastError()), 2);
				return new Result(rcpNo, 0);
			} finally {
				// The file is closed on every return, and also when an exception goes to status 2.
				receipt.close();
			}
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}
}
