package utility.support;

/**
 * Accounting dates. The period files (ulav, ulfee, ulln, lnrtrnu, ure, ...) are kept per half
 * month and named by the period's accounting date: yyyymm15 for days 01 to 15, and yyyymm30 for
 * days 16 to the month's end. The second one ends in "30" in every month, February and the
 * 31-day months included, as the callers that build these names by hand also do
 * (WithdrawServer, CheckContract, ULScanULMaster_new). Dates are Buddhist-era yyyymmdd.
 */
public class AccDateInfo {

	/**
	 * The accounting date of the period that holds a yyyymmdd date. For example, 25670215 gives
	 * 25670215, 25670216 gives 25670230, and 25670229 gives 25670230.
	 */
	public static String checkAccDate(String date) {
		// Two-digit days compare correctly as strings: "09" is below "15". Day 31 gives "30", so
		// 25670131 gives 25670130.
		return date.substring(0, 6) + (date.substring(6, 8).compareTo("15") <= 0 ? "15" : "30");
	}

	/**
	 * The first accounting date after a yyyymmdd date; after an accounting date, the next one.
	 * For example, 25670115 gives 25670130, 25671230 gives 25680115, and 25670101 gives 25670115.
	 */
	public static String nextAccDate(String accDate) {
		String day = accDate.substring(6, 8);
		if (day.compareTo("15") < 0)
			return accDate.substring(0, 6) + "15";
		if (day.compareTo("30") < 0)
			return accDate.substring(0, 6) + "30";
		// A day of 30 or later, 31 included, moves to the next month's 15; nextMonth on yyyymm
		// rolls December into the next year.
		return DateInfo.nextMonth(accDate.substring(0, 6)) + "15";
	}
}
