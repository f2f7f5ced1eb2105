package rte.bl.branch.deduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

/**
 * Deduction of sales persons' debts from their commission. salesdebt@cbranch holds each sales
 * person's debt (whole baht) and the part of it held by deductions not yet confirmed;
 * debtlock@cbranch holds those deductions, by the key of the run that made them (lockID) and the
 * sales person. A sales person without a salesdebt record, or a branch without the file, owes
 * nothing.
 */
public class DeductRev {

	/**
	 * The debt to take from a commission: the sales person's debt not yet held, at most the whole
	 * baht of the commission. With a lockID the amount is held for that run (a second call in the
	 * same run adds to it) until confirmDeductRevenue; with none (null) it is only worked out.
	 */
	public static String lockDeductible(String lockID, String salesID, String commission) throws Exception {
		if (!CFile.isFileExist("salesdebt@cbranch"))
			return "0";
		Mrecord debt = CFile.opens("salesdebt@cbranch");
		// The lock lasts from reading the free debt until the held amount is written back, so two
		// calls cannot both take the same free debt.
		debt.lock();
		try {
			if (!debt.equal(CFile.pad(debt, "salesID", salesID.trim())))
				return "0";
			// Free debt is debtAmount less lockAmount, in whole baht; a debt of 5000 with 1200
			// held leaves 3800.
			String free = M.subnum(debt.get("debtAmount"), debt.get("lockAmount"), 0);
			// The commission is cut down to whole baht, never rounded up: 2999.75 gives 2999, and
			// take is the smaller of the two.
			String whole = new BigDecimal(commission.trim()).setScale(0, RoundingMode.DOWN).toPlainString();
			String take = M.cmps(free, whole) < 0 ? free : whole;
			// With nothing free, or a commission under one baht, nothing is held and no file is
			// written.
			if (M.cmps(take, "0") <= 0)
				return "0";
			if (lockID != null) {
				Mrecord held = CFile.opens("debtlock@cbranch");
				try {
					String key = CFile.pad(held, "lockID", lockID.trim()) + CFile.pad(held, "salesID", salesID.trim());
					boolean ok, found = held.equal(key);
					// Only a held (L) deduction may grow; once confirmed, the same run cannot add
					// to it for this sales person.
					if (found && !held.get("status").equals("L"))
						throw new Exception("the deduction of run " + lockID + " for " + salesID + " is already confirmed");
					if (found) {
						held.set("amount", M.addnum(held.get("amount"), take, 0));
						ok = held.update();
					} else {
						held.set("lockID", lockID);
						held.set("salesID", salesID);
						held.set("amount", take);
						held.set("status", "L");
						// These are placeholders until confirmDeductRevenue fills in the submit
						// number, the date and the user.
						held.set("submitNo", "000000000000");
						held.set("confirmDate", "00000000");
						held.set("userID", "");
						ok = held.insert();
					}
					if (!ok)
						throw new Exception("cannot hold the debt of " + salesID + " in " + held.name() + " error " + held.lastError());
				} finally {
					held.close();
				}
				// salesdebt's held amount goes up only after debtlock is written, so a failure
				// there leaves salesdebt as it was.
				debt.set("lockAmount", M.addnum(debt.get("lockAmount"), take, 0));
				if (!debt.update())
					throw new Exception("cannot hold the debt of " + salesID + " in " + debt.name() + " error " + debt.lastError());
			}
			return take;
		} finally {
			debt.release();
			debt.close();
		}
	}

	/**
	 * Takes the deductions held for a run off the debts: each sales person's debt and held amount
	 * go down by the deduction, which is marked confirmed (status C) with the submit number, the
	 * date and the user. Gives one remark line per deduction: the sales person, the amount and the
	 * debt left.
	 */
	public static Vector confirmDeductRevenue(String lockID, String submitNo, String sysDate, String userID) throws Exception {
		Vector remarks = new Vector();
		if (!CFile.isFileExist("debtlock@cbranch"))
			return remarks;
		Mrecord held = CFile.opens("debtlock@cbranch");
		Mrecord debt = CFile.opens("salesdebt@cbranch");
		// salesdebt stays locked for the whole run, so each debt's two amounts change together.
		debt.lock();
		try {
			String id = CFile.pad(held, "lockID", lockID.trim());
			// The loop reads from the run's first record while lockID still matches; a record of
			// another run ends it.
			for (boolean more = held.equal(id); more && CFile.pad(held, "lockID", held.get("lockID").trim()).equals(id);
					more = held.next()) {
				// A confirmed deduction is skipped, so confirming the same run twice does not
				// deduct twice.
				if (!held.get("status").equals("L"))
					continue;
				String salesID = held.get("salesID"), amount = held.get("amount");
				if (!debt.equal(CFile.pad(debt, "salesID", salesID.trim())))
					throw new Exception("no debt of " + salesID + " in " + debt.name());
				// Both amounts fall by the deduction: a debt of 5000 with 1200 held, and a
				// deduction of 1200, leaves 3800 owed with 0 held.
				debt.set("debtAmount", M.subnum(debt.get("debtAmount"), amount, 0));
				debt.set("lockAmount", M.subnum(debt.get("lockAmount"), amount, 0));
				if (!debt.update())
					throw new Exception("cannot deduct the debt of " + salesID + " in " + debt.name() + " error " + debt.lastError());
				held.set("status", "C");
				held.set("submitNo", submitNo);
				held.set("confirmDate", sysDate);
				held.set("userID", userID);
				if (!held.update())
					throw new Exception("cannot confirm the deduction of " + salesID + " in " + held.name() + " error " + held.lastError());
				remarks.addElement("DEBT " + salesID + " " + M.edits(M.addnum(amount, "0", 0)) + " LEFT "
						+ M.edits(M.addnum(debt.get("debtAmount"), "0", 0)));
			}
		} finally {
			debt.release();
			debt.close();
			held.close();
		}
		return remarks;
	}
}
