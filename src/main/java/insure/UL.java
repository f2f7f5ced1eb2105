package insure;

import java.math.BigDecimal;
import java.util.TreeSet;
import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import utility.support.DateInfo;

/**
 * Universal-life account arithmetic: interest, the split of a premium between the company's
 * premium charge (UL account) and the policyholder's account value (PH account), the monthly
 * cost of insurance and policy fee, and the premium layers of a regular premium.
 *
 * Rates come from these files of the universal database:
 * premiumcharge (planCode, premiumType, startDate, year: the charge in percent of the premium for
 * that premium year; the rows in force are those of the latest startDate on or before the date,
 * and a year past the last row takes the last row's rate), coirate (planCode, sex, startDate,
 * age: the yearly cost of insurance per 1,000 of sum at risk, 1000qx) and feerate (planCode,
 * startDate: the monthly policy fee).
 */
public class UL {

	/** Statement transaction types that add to the account value (their PHAccount). */
	private static final String[] DEBIT = { "PM", "RPM", "TDPM", "LTB" };
	/** Statement transaction types taken from the account value (their ULAccount). */
	private static final String[] CREDIT = { "COI", "FEE", "EPU", "DRDP", "RRDP", "PWD", "SUR", "DCOI", "DFEE", "DEPU" };

	/**
	 * True for a statement row that adds to the account value: a premium (PM, RPM), a premium
	 * paid under the disability waiver (TDPM) or a loyalty bonus (LTB). Interest (INT) is not:
	 * the readers take it from the ulinterest rows or the series' currentAv, so its line only
	 * records it.
	 */
	public static boolean isDebit(String transactionType) {
		return member(DEBIT, transactionType);
	}

	/**
	 * True for a statement row taken from the account value: cost of insurance, policy fee and
	 * extra premium (COI, FEE, EPU, and DCOI, DFEE, DEPU when they were owed), rider premiums
	 * deducted (DRDP, RRDP), a partial withdrawal (PWD) or a surrender (SUR).
	 */
	public static boolean isCredit(String transactionType) {
		return member(CREDIT, transactionType);
	}

	private static boolean member(String[] types, String type) {
		// Null and blank types match nothing. Surrounding blanks are ignored.
		String t = type == null ? "" : type.trim();
		for (int i = 0; i < types.length; i++)
			if (types[i].equals(t))
				return true;
		return false;
	}

	/**
	 * One day's interest (6 decimals) on amount at the yearly rate in percent ("04.00"): amount x
	 * rate / 100 / 365. The daily amounts are added up and credited month by month by the callers.
	 */
	public static String calIntInvestment(String rate, String amount) {
		// 100000 at "04.00": 400000 / 36500 = 10.958904. The 10 places in the product keep the
		// division exact to 6.
		return M.divide(M.multiply(amount, rate, 10), "36500", 6);
	}

	/**
	 * The policy age on date as yymmdd: whole years, months and days since the effective date
	 * ("000000" before it). "010000" is exactly one year.
	 */
	public static String calyymmddPolage(String effectiveDate, String date) {
		return DateInfo.calyymmdd(effectiveDate, date);
	}

	/**
	 * Splits a premium paid on date into {ULAccount, PHAccount, rate}: the premium charge (4
	 * decimals) at the plan's rate for the premium type ("RP" or "TP") and the premium year (the
	 * first two digits of payPeriod, which may be yypp or a two-digit year), the rest that goes to
	 * the account value (4 decimals), and the rate in percent (2 decimals). Without a rate the
	 * whole premium goes to the account value.
	 */
	public static String[] calULPHAccount(String premium, String date, String planCode, String payPeriod, String premiumType) {
		String rate = chargeRate(planCode, premiumType, date, payPeriod);
		// Premium 10000 at a rate of 60 gives 6000.0000 to UL and 4000.0000 to PH. A rate of "0"
		// sends it all to PH.
		String ul = M.divide(M.multiply(premium, rate, 10), "100", 4);
		String ph = M.subnum(premium, ul, 4);
		return new String[] { ul, ph, M.addnum(rate, "0", 2) };
	}

	private static String chargeRate(String planCode, String premiumType, String date, String payPeriod) {
		String p = payPeriod == null ? "" : payPeriod.trim();
		// Takes the first two characters of yypp, or the whole value when it is already a
		// two-digit year.
		int year = M.ctoi(p.length() > 2 ? p.substring(0, 2) : p);
		// Any premium type that is not two characters wide finds no rate.
		if (premiumType == null || premiumType.trim().length() != 2)
			return "0";
		String head = Insure.plan2To4(planCode) + premiumType.trim();
		Mrecord r = Masic.opens("premiumcharge@universal");
		// The suffix "99" sorts past every year, so this lands on the rows of the latest startDate
		// on or before date.
		if (!r.equalLess(head + date + "99") || !head.equals(Insure.plan2To4(r.get("planCode")) + r.get("premiumType")))
			return "0";
		String start = r.get("startDate");
		// Finds the last row whose year is at or below the premium year, so years past the table
		// keep the last rate. The year is clamped to 0 to 99 to stay two digits. A year before the
		// first row lands outside this startDate and gives "0".
		if (!r.equalLess(head + start + M.setlen(M.itoc(Math.max(0, Math.min(year, 99))), 2))
				|| !(head + start).equals(Insure.plan2To4(r.get("planCode")) + r.get("premiumType") + r.get("startDate")))
			return "0";
		return r.get("rate");
	}

	/**
	 * The monthly cost of insurance (2 decimals) on date: the sum at risk nar / 1000 x the plan's
	 * 1000qx for the sex and the attained age attainAge, raised by the extra-mortality rate emRate
	 * in percent, over 12. policyYear, the completed policy years, does not change the rate: the
	 * table is by attained age only. Without a rate, or with no sum at risk, it is 0.00.
	 */
	public static String getCOI(String date, String planCode, String attainAge, String sex, String emRate, String policyYear, String nar) {
		// No cost is charged on a zero or negative sum at risk.
		if (M.cmps(nar, "0") <= 0)
			return "0.00";
		// A blank sex is looked up as a single blank.
		String head = Insure.plan2To4(planCode) + (sex == null || sex.length() == 0 ? " " : sex.substring(0, 1));
		Mrecord r = Masic.opens("coirate@universal");
		if (!r.equalLess(head + date + "99") || !head.equals(Insure.plan2To4(r.get("planCode")) + r.get("sex")))
			return "0.00";
		String key = head + r.get("startDate") + M.setlen(M.itoc(M.ctoi(attainAge)), 2);
		// The attained age must match a row exactly within the startDate found. A missing age
		// gives 0.00.
		if (!r.equal(key))
			return "0.00";
		String qx = M.multiply(r.get("rate"), M.divide(M.addnum("100", emRate, 4), "100", 6), 10);
		// A sum at risk of 1,200,000 at rate 2.5 with emRate 50: qx is 2.5 x 1.5 = 3.75, and 1200
		// x 3.75 / 12 = 375.00.
		return M.divide(M.multiply(M.divide(nar, "1000", 10), qx, 10), "12", 2);
	}

	/** The monthly policy fee (2 decimals) of the plan on date, from feerate; 0.00 when none is in force. */
	public static String adminFee(String date, String planCode) {
		String code = Insure.plan2To4(planCode);
		Mrecord r = Masic.opens("feerate@universal");
		// The key is plan and startDate only, so this lands on the latest fee on or before date.
		if (r.equalLess(code + date) && code.equals(Insure.plan2To4(r.get("planCode"))))
			return M.addnum(r.get("rate"), "0", 2);
		return "0.00";
	}

	/**
	 * Splits a history of yearly regular premiums into premium layers. premiums holds the yearly
	 * amounts, the current (or new) year first and then one per earlier pay year, newest first.
	 * Every distinct amount paid is a level; the layer between a level and the one below it has
	 * that difference as its amount and, as its premium year, the number of years (two digits)
	 * whose premium reached the level. The result lists {year, amount} from the lowest layer up:
	 * 12000, 15000, 10000 (newest first) gives {"03","10000"}, {"02","2000"}, {"01","3000"}.
	 * Years of no premium add no layer.
	 */
	public static String[][] premiumYear(Vector premiums) {
		// The set keeps each positive amount once, compared by value, in ascending order.
		TreeSet levels = new TreeSet();
		for (int i = 0; i < premiums.size(); i++) {
			String p = String.valueOf(premiums.elementAt(i)).trim();
			if (M.cmps(p, "0") > 0)
				levels.add(new BigDecimal(p));
		}
		Object[] sorted = levels.toArray();
		String[][] layers = new String[sorted.length][];
		BigDecimal below = BigDecimal.ZERO;
		for (int k = 0; k < sorted.length; k++) {
			BigDecimal level = (BigDecimal) sorted[k];
			int years = 0;
			// Counts the years paid at or above this level, the newest year included.
			for (int i = 0; i < premiums.size(); i++)
				if (M.cmps(String.valueOf(premiums.elementAt(i)).trim(), level.toPlainString()) >= 0)
					years++;
			// The layer's amount is the step from the level below: 12000 over 10000 gives 2000.
			layers[k] = new String[] { M.setlen(M.itoc(years), 2), level.subtract(below).toPlainString() };
			below = level;
		}
		return layers;
	}
}
