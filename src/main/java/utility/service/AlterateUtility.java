package utility.service;

import insure.Insure;

import manit.M;

import utility.support.DateInfo;

/**
 * Rules of the policy alterations: the new effective date that a policy takes when its premiums
 * start again after a premium holiday or a lapse.
 */
public class AlterateUtility {

	/**
	 * The effective date from which, with the payment mode, the premiums paid up to payPeriod
	 * bring the next premium due on dueDate: dueDate moved back by the months that payPeriod's
	 * instalments cover, so that the next due date of payPeriod counted from it (Insure.nextDueDate)
	 * is dueDate again. payPeriod is yynn (policy year, then instalment in the year); the mode
	 * gives the instalments a year (Insure.periodsPerYear). A period of year 00 (nothing paid)
	 * covers no month, so the due date itself is returned. The day is the due date's, or the
	 * month's last day where that month is shorter.
	 */
	public static String calEffectiveDate(String dueDate, String mode, String payPeriod) {
		// Example: if periodsPerYear(mode) is 12, payPeriod 0203 covers 12 + 3 = 15 months, so
		// dueDate 25680415 gives 25670115.
		return DateInfo.nextMonth(dueDate, -monthsPaid(mode, payPeriod));
	}

	/**
	 * As calEffectiveDate(dueDate, mode, payPeriod), but the new date keeps the day of the
	 * policy's effective date (yyyymmdd), or the month's last day where that month is shorter, so
	 * a policy effective on the 31st stays on the month's end.
	 */
	public static String calEffectiveDate(String dueDate, String mode, String payPeriod, String effectiveDate) {
		String date = calEffectiveDate(dueDate, mode, payPeriod);
		if (effectiveDate == null || effectiveDate.trim().length() < 8)
			return date;
		// The day is read from characters 7 and 8; a day that is not digits throws.
		int day = Integer.parseInt(effectiveDate.trim().substring(6, 8));
		if (day < 1)
			return date;
		// The day is clamped to the new month: day 31 into 256702 gives 25670229.
		return date.substring(0, 6) + M.setlen(M.itoc(Math.min(day, DateInfo.daysInMonth(date))), 2);
	}

	/** The months that the instalments up to and including payPeriod cover. */
	private static int monthsPaid(String mode, String payPeriod) {
		String period = payPeriod.trim();
		if (period.length() < 4)
			throw new IllegalArgumentException("calEffectiveDate: pay period " + payPeriod + " is not yynn");
		int year = Integer.parseInt(period.substring(0, 2));
		int instalment = Integer.parseInt(period.substring(2, 4));
		// Year 00 returns 0 whatever the instalment digits.
		if (year == 0)
			return 0;
		// Integer division gives months per instalment. With 4 periods a year, 0102 gives 0 + 2 *
		// 3 = 6 months.
		return (year - 1) * 12 + instalment * (12 / Insure.periodsPerYear(mode));
	}
}
