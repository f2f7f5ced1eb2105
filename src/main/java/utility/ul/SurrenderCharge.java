package utility.ul;

import insure.Insure;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import utility.support.DateInfo;

/**
 * Surrender charge rates of universal-life plans, from ulsurrenderrate@universal: one row per
 * plan, premium type (RP or TP), table start date and charge year, with the rate in percent of
 * the account value.
 * <p>
 * The table that applies is the plan's latest one that started on or before the policy's
 * effective date (RP) or the top-up's pay date (TP). The charge year is the policy year, counted
 * from 01 in the first year: the first two digits of the duration the caller gives (a pay period
 * yypp, or a series' paid years followed by "01"), or, when those are "00", the policy year of
 * calDate counted from the start date. A year the table does not list, or a plan without a table,
 * has no charge.
 */
public class SurrenderCharge {

	private static final String RATES = "ulsurrenderrate@universal";

	/**
	 * The charge rate in hundredths of a percent, undotted as callers endot it: "0500" is 5.00
	 * percent.
	 */
	public static String getRate(String planCode, String startDate, String duration, String calDate, String premiumType) {
		// A duration shorter than two characters carries no year, so the year comes from the
		// dates.
		String year = duration.length() >= 2 ? duration.substring(0, 2) : "00";
		// An all-zero year means the caller gave none. The policy year is then counted from
		// startDate to calDate.
		if (M.itis(year, '0'))
			year = policyAge(startDate, calDate);
		String rate = "0";
		// Without the rates file the rate stays "0", which means no charge.
		if (Masic.fileStatus(RATES) > 1) {
			Mrecord rates = Masic.opens(RATES);
			// The key runs plan, premium type, start date, charge year. Putting "99" after
			// startDate keeps a table that starts that very day in reach. The seek may land on
			// another plan's row, so the head is checked.
			String head = Insure.plan2To4(planCode) + premiumType;
			// the plan's last table that started on or before startDate
			if (rates.equalLess(head + startDate + "99") && head.equals(Insure.plan2To4(rates.get("planCode")) + rates.get("premiumType"))
					&& rates.equal(head + rates.get("startDate") + year))
				rate = rates.get("rate");
			rates.close();
		}
		// Worked: a rate of 5 gives 5.00, then 05.00, then "0500".
		return M.undot(M.setlen(M.addnum(rate, "0", 2), 5));
	}

	/**
	 * The policy year of calDate counted from startDate, two digits: 01 until the first
	 * anniversary, then 02, and so on. A calDate before startDate gives 01.
	 */
	public static String policyAge(String startDate, String calDate) {
		// The first two digits of the span are full years. No full year gives 01.
		int years = Integer.parseInt(DateInfo.calyymmdd(startDate, calDate).substring(0, 2));
		return M.setlen(M.itoc(years + 1), 2);
	}
}
