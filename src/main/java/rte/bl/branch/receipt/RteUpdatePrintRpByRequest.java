package rte.bl.branch.receipt;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * Task of the branch server: issues the receipts that a branch asks to print. Its parameter is
 * {typeOfPolicy, Vector of reserved-receipt records (bytes, laid out as orpserved), branch,
 * userID}. Each receipt gets the next receipt number of the branch for this year from
 * newrpnumber@receipt (branch, two-digit year, seven-digit counter, as the universal-life receipt
 * server numbers its own); it is kept in the branch's reserved receipts of the month,
 * orpserved&lt;yyyymm&gt;@cbranch (in place of a receipt of the same branch, policy and period),
 * and queued for printing at the branch, rpprintqueue@bra&lt;branch&gt;app, with today's date and
 * the user. The value is the receipts as issued, bytes laid out as orpserved. Status 1 is a
 * parameter it cannot take, 2 a receipt it cannot issue.
 */
public class RteUpdatePrintRpByRequest implements Task {

	public Result execute(Object param) {
		if (!(param instanceof Object[]) || ((Object[]) param).length < 4)
			return new Result("Invalid Parameter", 1);
		Object[] p = (Object[]) param;
		if (!(p[0] instanceof String) || !(p[1] instanceof Vector) || !(p[2] instanceof String) || !(p[3] instanceof String))
			return new Result("Invalid Parameter", 1);
		try {
			return new Result(issue((String) p[0], (Vector) p[1], (String) p[2], (String) p[3]), 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	private Vector issue(String typeOfPolicy, Vector requested, String branch, String userID) throws Exception {
		String sysDate = DateInfo.sysDate();
		// sysDate is read as yyyymmdd: characters 0 to 6 pick the month's file, and characters 2
		// to 4 the year in the receipt number.
		Mrecord served = CFile.openbuild("orpserved" + sysDate.substring(0, 6) + "@cbranch");
		Mrecord queue = CFile.openbuild("rpprintqueue@bra" + branch + "app");
		Mrecord range = CFile.opens("newrpnumber@receipt");
		Vector issued = new Vector();
		try {
			for (int i = 0; i < requested.size(); i++) {
				// Each request is laid over a copy of served's record, so its bytes must follow
				// the orpserved layout.
				Record rp = served.copy();
				rp.putBytes((byte[]) requested.elementAt(i));
				// A blank branch or policy type is filled from the parameter; a value the request
				// carries is kept.
				if (rp.get("branch").trim().length() == 0)
					rp.set("branch", branch);
				if (rp.get("typeOfPolicy").trim().length() == 0)
					rp.set("typeOfPolicy", typeOfPolicy);
				// The number is drawn before the receipt is kept, so a receipt that then fails has
				// still used up its number.
				rp.set("rpNo", nextReceiptNo(range, branch, sysDate.substring(2, 4)));
				boolean done;
				// The key is branch, policy and pay period: a second request for the same period
				// replaces the first receipt, under a new number.
				if (served.equal(CFile.pad(served, "branch", rp.get("branch").trim())
						+ CFile.pad(served, "policyNo", rp.get("policyNo").trim())
						+ CFile.pad(served, "payPeriod", rp.get("payPeriod").trim())))
					done = served.update(rp);
				else
					done = served.insert(rp);
				if (!done)
					throw new Exception("cannot keep receipt " + rp.get("rpNo") + " in " + served.name() + " error " + M.itoc(served.lastError()));
				// Only the fields the queue's layout also has are copied.
				String[] fields = rp.layout().fieldName();
				for (int j = 0; j < fields.length; j++)
					if (queue.layout().has(fields[j]))
						queue.set(fields[j], rp.get(fields[j]));
				queue.set("sysDate", sysDate);
				queue.set("userName", userID);
				if (!queue.insert())
					throw new Exception("cannot queue receipt " + rp.get("rpNo") + " in " + queue.name() + " error " + M.itoc(queue.lastError()));
				// Receipts already kept and queued stay so when a later one throws; the task then
				// answers status 2 without the issued bytes.
				issued.addElement(rp.getBytes());
			}
		} finally {
			served.close();
			queue.close();
			range.close();
		}
		return issued;
	}

	/** The branch's next receipt number of the year: branch, two-digit year, seven-digit counter. */
	private String nextReceiptNo(Mrecord range, String branch, String year) throws Exception {
		String counter = "0000001";
		boolean done;
		range.lock();
		try {
			// The key is the branch followed by the two-digit year, so each branch's numbering
			// starts again at 0000001 every year.
			if (range.equal(branch + year)) {
				// For example, a currentReceipt of 0000041 becomes 0000042, and the receipt number
				// is branch + yy + 0000042.
				counter = M.setlen(M.inc(range.get("currentReceipt")), 7);
				range.set("currentReceipt", counter);
				done = range.update();
			} else {
				range.set("department", branch);
				range.set("year", year);
				range.set("currentReceipt", counter);
				done = range.insert();
			}
		} finally {
			// The lock is released before done is checked, so it is never held past this call.
			range.release();
		}
		if (!done)
			throw new Exception("cannot take a receipt number from " + range.name() + " error " + M.itoc(range.lastError()));
		return branch + year + counter;
	}
}
