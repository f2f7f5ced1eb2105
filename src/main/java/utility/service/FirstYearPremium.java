package utility.service;

/**
 * Tells a first-year premium from a renewal premium, which the account postings keep apart.
 */
public class FirstYearPremium {

	/**
	 * True when the premium of payPeriod falls in the policy's first year.
	 * For an industrial policy (type "I") the pay period is a Buddhist-era month, yyyymm (as
	 * PersistUlRefundPremium reads it), and the first year is the twelve months from the month of
	 * effectiveDate (yyyymmdd). For every other type (U, O, W) the pay period is yynn, policy year
	 * then instalment, and the first year is policy year 01; "00", the period before any payment
	 * (PersistUlPmtran's all-zero start), counts as the first year too, so the effective date is not
	 * needed there. A period or date that is not made of digits gives false.
	 */
	public static boolean firstYearPremium(String policyType, String payPeriod, String effectiveDate) {
		if (payPeriod == null)
			return false;
		String period = payPeriod.trim();
		if (policyType != null && policyType.trim().toUpperCase().startsWith("I")) {
			// A period or date shorter than six characters gives false.
			if (effectiveDate == null || period.length() < 6 || effectiveDate.trim().length() < 6)
				return false;
			int periodMonth = months(period.substring(0, 6));
			int effectiveMonth = months(effectiveDate.trim().substring(0, 6));
			if (periodMonth < 0 || effectiveMonth < 0)
				return false;
			// Example: effective 25670315 gives true up to period 256802 (11 months) and false
			// from 256803 (12). A period before the effective month also gives true.
			return periodMonth - effectiveMonth < 12;
		}
		if (period.length() < 2 || !digits(period.substring(0, 2)))
			return false;
		// Policy years 00 and 01 give true; 02 and later give false.
		return Integer.parseInt(period.substring(0, 2)) <= 1;
	}

	/** yyyymm as a count of months, or -1 where it is not a month. */
	private static int months(String yyyymm) {
		if (!digits(yyyymm))
			return -1;
		// All six characters are digits by now, so the parses cannot throw.
		int month = Integer.parseInt(yyyymm.substring(4, 6));
		if (month < 1 || month > 12)
			return -1;
		// Months are counted from year 0. For example, 256701 gives 2567 * 12 + 0 = 30804, so
		// months in different years subtract directly.
		return Integer.parseInt(yyyymm.substring(0, 4)) * 12 + month - 1;
	}

	private static boolean digits(String s) {
		if (s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		return true;
	}
}
