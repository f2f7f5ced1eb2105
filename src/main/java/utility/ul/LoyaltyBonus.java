package utility.ul;

import java.util.Vector;

import insure.PlanSpec;
import insure.TLPlan;
import manit.M;
import manit.Masic;
import manit.Mrecord;

/**
 * Loyalty bonus of a universal-life policy: whether the policy has lost it (a premium holiday, a
 * lapse or a partial withdrawal) and the regular premiums that still earn it.
 * <p>
 * The bonus is earned on the regular premium of each receipt paid from the plan's first bonus
 * year on (firstBonusYear of planspec), as the scan and the forecast call it. A receipt counts as
 * paid when its current status is P, E or B and its original status N, as RteGetCurrentData and
 * LastPayment read ulrctrl; premiums taken from the account value (rpfromav) count the same way.
 * Its regular premium is the first 9 characters of rider line 1 in ulrprider. A lapse is a
 * holiday row flagged L, O or Y (the flags that stop a policy, as CheckContract reads them) or
 * such a status on the master now. The files are read directly: no task of the project serves
 * these look-ups, so the remote flag the callers pass changes nothing here.
 */
public class LoyaltyBonus {

	/**
	 * remote is accepted so callers keep one signature, but nothing here uses it.
	 */
	public LoyaltyBonus(boolean remote) {
	}

	/** True when the policy has had a premium holiday (a row flagged H in ulpremiumholiday). */
	public boolean isHaveHoliday(String policyNo) {
		return hasHolidayFlag(policyNo, "H");
	}

	/** True when the policy has lapsed or been forced off, now or before. */
	public boolean isLapsed(String policyNo) {
		if (Masic.fileStatus("universallife@universal") > 1) {
			Mrecord universal = Masic.opens("universallife@universal");
			// Only the first character of policyStatus1 is checked. An empty status would fail on
			// charAt.
			if (universal.equal(policyNo) && "LOY".indexOf(universal.get("policyStatus1").charAt(0)) >= 0)
				return true;
		}
		return hasHolidayFlag(policyNo, "LOY");
	}

	/** True when the policy has a partial withdrawal that was not cancelled. */
	public boolean haveWithdrawal(String policyNo) {
		if (Masic.fileStatus("partialwithdraw@universal") < 2)
			return false;
		Mrecord withdraw = Masic.opens("partialwithdraw@universal");
		// The loop starts at the first key after "U" + policyNo and stops at another policy type
		// or number.
		for (boolean more = withdraw.great("U" + policyNo); more && withdraw.get("policyType").equals("U")
				&& withdraw.get("policyNo").equals(policyNo); more = withdraw.next())
			if (withdraw.get("cancelFlag").charAt(0) != 'Y')
				return true;
		return false;
	}

	/**
	 * The paid receipts of the plan's first bonus year on that have no bonus yet, String[]
	 * {payPeriod, payDate, regular premium} each, in pay-period order; none for a policy or plan
	 * not on file. A receipt has its bonus when loyaltybonus holds a row of its pay year and pay
	 * date.
	 */
	public Vector getPremiumCalBonus(String policyNo) {
		Vector v = new Vector();
		Mrecord universal = Masic.opens("universallife@universal");
		TLPlan plan = universal.equal(policyNo) ? PlanSpec.getPlan(universal.get("planCode")) : null;
		if (plan == null)
			return v;
		// Without loyaltybonus, no receipt counts as already bonused. Key 1 lets equal look up
		// policy + pay year + pay date.
		Mrecord bonus = Masic.fileStatus("loyaltybonus@universal") > 1 ? Masic.opens("loyaltybonus@universal") : null;
		if (bonus != null)
			bonus.start(1);
		Mrecord rider = Masic.fileStatus("ulrprider@universal") > 1 ? Masic.opens("ulrprider@universal") : null;
		String[] files = { "ulrctrl@universal", "rpfromav@universal" };
		for (int f = 0; f < files.length; f++) {
			String file = files[f];
			// Without ulrprider no premium can be read, so both receipt files are passed over.
			if (rider == null || Masic.fileStatus(file) < 2)
				continue;
			Mrecord receipt = Masic.opens(file);
			receipt.start(1);
			// Starting after policyNo + firstBonusYear on key 1 skips receipts of earlier pay
			// years. This relies on the key ordering rows by policy, then pay period.
			for (boolean more = receipt.great(policyNo + plan.firstBonusYear()); more && receipt.get("policyNo").equals(policyNo); more = receipt.next()) {
				if ("PEB".indexOf(receipt.get("currentStatus").charAt(0)) < 0 || receipt.get("originalStatus").charAt(0) != 'N')
					continue;
				String year = receipt.get("payPeriod").substring(0, 2);
				if (bonus != null && bonus.equal(policyNo + year + receipt.get("payDate")))
					continue;
				if (!rider.equal(receipt.get("rpNo") + "1") || rider.get("riderText").length() < 9)
					continue;
				String premium = rider.get("riderText").substring(0, 9);
				// Only a plain positive number counts. It is rounded to a whole amount.
				if (premium.trim().matches("\\d+(\\.\\d*)?") && M.cmps(premium, "0") > 0)
					insert(v, new String[] { receipt.get("payPeriod"), receipt.get("payDate"), M.addnum(premium, "0", 0) });
			}
		}
		return v;
	}

	/** Puts the row in pay-period order. */
	private static void insert(Vector v, String[] row) {
		int i = v.size();
		// Rows with the same pay period keep their arrival order, so ulrctrl's row comes before
		// rpfromav's.
		while (i > 0 && ((String[]) v.elementAt(i - 1))[0].compareTo(row[0]) > 0)
			i--;
		v.insertElementAt(row, i);
	}

	private boolean hasHolidayFlag(String policyNo, String flags) {
		if (Masic.fileStatus("ulpremiumholiday@universal") < 2)
			return false;
		Mrecord holiday = Masic.opens("ulpremiumholiday@universal");
		for (boolean more = holiday.great(policyNo); more && holiday.get("policyNo").equals(policyNo); more = holiday.next())
			if (flags.indexOf(holiday.get("flag").charAt(0)) >= 0)
				return true;
		return false;
	}
}
