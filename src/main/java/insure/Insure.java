package insure;

import manit.M;
import utility.support.DateInfo;

/**
 * Policy arithmetic shared by every product: pay periods, due dates, ages and interest.
 *
 * A pay period is yypp: the policy year and the period within it (01 the first). A period of
 * year 00 is one before any premium, so the period after it is 0101. Period pp of year yy falls
 * due (yy - 1) years and (pp - 1) period lengths after the effective date (DateInfo.nextMonth:
 * a day the month lacks becomes its last day). Dates are Buddhist-era yyyymmdd.
 *
 * The insurance age is the age at the nearest birthday: whole years, plus one when more than six
 * months have passed since the last birthday.
 */
public class Insure {

	/** Payments a year for a pay mode: 0 monthly (12), 1 to 8 that many, any other (9 single, blank) 1. */
	public static int periodsPerYear(String mode) {
		// A null or blank mode counts as one payment a year, the same as single.
		String m = mode == null ? "" : mode.trim();
		if (m.length() == 0)
			return 1;
		char c = m.charAt(0);
		if (c == '0')
			return 12;
		// Digits 1 to 8 give their own value: "4" is 4 (quarterly).
		if (c >= '1' && c <= '8')
			return c - '0';
		return 1;
	}

	private static String period(int year, int no) {
		// Both parts are two places wide, since isFullPaid compares periods as text.
		return M.setlen(M.itoc(year), 2) + M.setlen(M.itoc(no), 2);
	}

	/** The pay period after payPeriod (yypp) for the mode: 0112 monthly gives 0201. */
	public static String nextPayPeriod(String payPeriod, String mode) {
		int n = periodsPerYear(mode);
		int year = M.ctoi(payPeriod.substring(0, 2));
		int no = M.ctoi(payPeriod.substring(2, 4));
		// Any period of year 00 moves to 0101, whatever its period number.
		if (year == 0)
			return period(1, 1);
		// A period number at or past the mode's last also rolls over to the next year.
		if (no >= n)
			return period(year + 1, 1);
		return period(year, no + 1);
	}

	/** The pay period before payPeriod (yypp) for the mode: 0201 monthly gives 0112. */
	public static String prevPayPeriod(String payPeriod, String mode) {
		int n = periodsPerYear(mode);
		int year = M.ctoi(payPeriod.substring(0, 2));
		int no = M.ctoi(payPeriod.substring(2, 4));
		// Period 01 goes back to the last period of the year before, and year 00 stays 00: 0101
		// monthly gives 0012.
		if (no <= 1)
			return period(year > 0 ? year - 1 : 0, n);
		return period(year, no - 1);
	}

	/** The date pay period payPeriod (yypp) falls due, for a policy of that mode and effective date. */
	public static String dueDate(String mode, String effectiveDate, String payPeriod) {
		int n = periodsPerYear(mode);
		int year = M.ctoi(payPeriod.substring(0, 2));
		int no = M.ctoi(payPeriod.substring(2, 4));
		// Months to add: the whole years, plus the elapsed periods times 12 / n (integer
		// division). Quarterly 0203: 12 + 2 x 3 = 18 months. 0101 falls due on the effective date
		// itself.
		return DateInfo.nextMonth(effectiveDate, (year - 1) * 12 + (no - 1) * (12 / n));
	}

	/** The due date of the period after payPeriod: the date up to which payPeriod covers. */
	public static String nextDueDate(String mode, String effectiveDate, String payPeriod) {
		return dueDate(mode, effectiveDate, nextPayPeriod(payPeriod, mode));
	}

	/**
	 * True when payPeriod (the last period paid) is at or past the last period of pay year
	 * payYear for the mode, so no premium is left to pay: payYear "20" monthly ends at 2012.
	 */
	public static boolean isFullPaid(String payYear, String mode, String payPeriod) {
		String last = period(M.ctoi(payYear), periodsPerYear(mode));
		// This text comparison holds only because both values are four digits wide.
		return payPeriod.compareTo(last) >= 0;
	}

	/** A plan code as the 4-character key field holds it: blanks added on the right ("UZA" gives "UZA "). */
	public static String plan2To4(String planCode) {
		String code = planCode == null ? "" : planCode.trim();
		if (code.length() >= 4)
			return code.substring(0, 4);
		return code + M.clears(' ', 4 - code.length());
	}

	/** The insurance age (two digits) on date of a person born on birthDate: the age at the nearest birthday. */
	public static String getAge(String birthDate, String date) {
		String elapsed = DateInfo.calyymmdd(birthDate, date);
		int years = M.ctoi(elapsed.substring(0, 2));
		int months = M.ctoi(elapsed.substring(2, 4));
		int days = M.ctoi(elapsed.substring(4, 6));
		// Exactly six months does not round up: 34 years 6 months 0 days gives 34, and 6 months 1
		// day gives 35.
		if (months > 6 || months == 6 && days > 0)
			years++;
		return M.setlen(M.itoc(years), 2);
	}

	/**
	 * The time from the effective date to date as yymmdd: whole years, months and days elapsed
	 * ("000000" before the effective date). Its first two digits are the completed policy years.
	 */
	public static String calPolicyAge(String effectiveDate, String date) {
		return DateInfo.calyymmdd(effectiveDate, date);
	}

	/**
	 * The date cover ends: endowmentYear years after the effective date. endowmentYear is already
	 * worked out for the plan and the insured's entry age (TLPlan.endowmentYear), so the plan code
	 * and the birth date take no further part.
	 */
	public static String matureDate(String effectiveDate, String endowmentYear, String planCode, String birthDate) {
		return DateInfo.nextYear(effectiveDate, M.ctoi(endowmentYear));
	}

	/**
	 * The interest that amount earns from fromDate to toDate at the yearly rate (a fraction: 5.25%
	 * is 0.0525). The time is split as DateInfo.calDay splits it into whole years and days: interest
	 * compounds once a year over the whole years and runs simple, per day over 365, for the days
	 * left. Nothing is earned when toDate is not after fromDate.
	 */
	public static double calInterest(String fromDate, String toDate, double amount, double rate) {
		byte[] years = new byte[3];
		byte[] days = new byte[3];
		// calDay fills three bytes each for the years and the days. A result of zero or less earns
		// nothing.
		if (DateInfo.calDay(fromDate, toDate, years, days) <= 0)
			return 0;
		// 1000 at 0.05 over 1 year and 73 days: 1000 x 1.05 = 1050, then 1050 x (1 + 0.05 x 73 /
		// 365) = 1060.50, so the interest is 60.50.
		double value = amount * Math.pow(1 + rate, M.ctoi(new String(years)));
		value = value * (1 + rate * M.ctoi(new String(days)) / 365);
		return value - amount;
	}
}
