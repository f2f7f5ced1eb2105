package utility.support;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import manit.M;

/**
 * Shared date and time helpers. Dates are Buddhist-era strings: yyyymmdd, or yyyymm where a method
 * says so (2567 is 2024 AD; the Gregorian year is the BE year minus 543, and leap years are those
 * of the Gregorian year). Times are hh:mm:ss when formatted and plain digits when stored.
 */
public class DateInfo {

	/**
	 * Today's date as yyyymmdd, from the machine clock.
	 */
	public static String sysDate() {
		Calendar today = new GregorianCalendar();
		// Calendar.MONTH counts from 0, hence +1; adding 543 makes the year BE.
		return digits(today.get(Calendar.YEAR) + 543, 4) + digits(today.get(Calendar.MONTH) + 1, 2)
				+ digits(today.get(Calendar.DAY_OF_MONTH), 2);
	}

	/**
	 * Today's date as yyyymmdd on the named server. No server clock is reached from here, so this
	 * is the same as sysDate().
	 */
	public static String sysDate(String server) {
		return sysDate();
	}

	/**
	 * The current time as the first n digits of hhmmss, each pair joined by ':'. For example,
	 * sysTime(6) gives "14:05:09" and sysTime(4) gives "14:05". n must be 2, 4 or 6.
	 */
	public static String sysTime(int n) {
		if (n != 2 && n != 4 && n != 6)
			throw new IllegalArgumentException("sysTime: digits must be 2, 4 or 6, not " + n);
		Calendar now = new GregorianCalendar();
		String time = digits(now.get(Calendar.HOUR_OF_DAY), 2) + ":" + digits(now.get(Calendar.MINUTE), 2) + ":"
				+ digits(now.get(Calendar.SECOND), 2);
		// n / 2 * 3 - 1 gives 2, 5 or 8 characters: "hh", "hh:mm" or "hh:mm:ss".
		return time.substring(0, n / 2 * 3 - 1);
	}

	/**
	 * The current time on the named server, as sysTime(n). No server clock is reached from here,
	 * so this is the same as sysTime(n).
	 */
	public static String sysTime(String server, int n) {
		return sysTime(n);
	}

	/**
	 * The digits of a formatted time, as stored in the data. For example, "14:05:09" gives
	 * "140509". A time that is already plain digits comes back unchanged.
	 */
	public static String unformatTime(String time) {
		// Every character that is not a digit is removed, not only colons.
		return time.replaceAll("[^0-9]", "");
	}

	/**
	 * A yyyymmdd date for display as dd/mm/yyyy, keeping the BE year. For example, 25670315 gives
	 * "15/03/2567". Styles 1 (messages) and 3 (letters) both use this form. A value that is not
	 * eight characters long is returned unchanged, so an error message that shows it still reads.
	 */
	public static String formatDate(int style, String date) {
		if (style != 1 && style != 3)
			throw new IllegalArgumentException("formatDate: unknown style " + style);
		// Null is also returned as is.
		if (date == null || date.length() != 8)
			return date;
		return date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4);
	}

	/**
	 * The first day of the month of a yyyymm or yyyymmdd value: midnight GMT, so that the days
	 * between dates come out whole, on the Gregorian calendar in every year.
	 */
	private static Calendar month(String date) {
		int year = Integer.parseInt(date.substring(0, 4)) - 543, month = Integer.parseInt(date.substring(4, 6));
		// Checked here because a lenient Calendar would carry month 13 into the next year.
		if (month < 1 || month > 12)
			throw new IllegalArgumentException("not a month: " + date);
		// GMT has no daylight-saving shifts, so every day is exactly 86400000 ms and days()
		// divides exactly.
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Moving the Gregorian cutover to the earliest instant applies Gregorian leap rules to
		// every year, including those before 1582.
		c.setGregorianChange(new Date(Long.MIN_VALUE));
		// Clears the current time fields so the day starts at exactly midnight.
		c.clear();
		c.set(year, month - 1, 1);
		return c;
	}

	/**
	 * A yyyymmdd date; a day past the month's end, such as 25680229, is read as the month's last
	 * day.
	 */
	private static Calendar date(String date) {
		Calendar c = month(date);
		int day = Integer.parseInt(date.substring(6, 8));
		if (day < 1)
			throw new IllegalArgumentException("not a day: " + date);
		// Clamps an over-long day: 25680229 is read as 25680228.
		c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return c;
	}

	/** The BE year of a day, counting on down below 544 for the years before 1 AD. */
	private static int year(Calendar c) {
		// Calendar gives 1 BC as YEAR 1 in era BC; 1 - 1 = 0 makes it BE 543, so years keep
		// counting without a gap.
		return (c.get(Calendar.ERA) == GregorianCalendar.BC ? 1 - c.get(Calendar.YEAR) : c.get(Calendar.YEAR)) + 543;
	}

	/** The months from the start of BE year 0 to the month of the day. */
	private static int months(Calendar c) {
		return year(c) * 12 + c.get(Calendar.MONTH);
	}

	/** The days from one day to another, both at midnight. */
	private static int days(Calendar from, Calendar to) {
		return (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000L);
	}

	/** n zero-filled on the left to width digits; a longer number is kept whole. */
	private static String digits(int n, int width) {
		String s = String.valueOf(n);
		return s.length() >= width ? s : M.setlen(s, width);
	}

	/**
	 * The number of days from "from" to "to" (to minus from), both yyyymmdd. It is negative when
	 * "to" is earlier, so callers check each direction with the arguments swapped. For example,
	 * 25670301 to 25670228 gives -2 (2567 is a leap year).
	 */
	public static int calDay(String from, String to) {
		// Empty arrays give the loop below no digit positions, so only the total is computed.
		return calDay(from, to, new byte[0], new byte[0]);
	}

	/**
	 * As calDay(from, to), and also splits the gap into whole years and remaining days. Both are
	 * written as ASCII digits, zero-padded and right-aligned, into byYear and byDay (only the
	 * low-order digits are kept when the array is too short). For example, 25660510 to 25670615
	 * gives 402, with byYear "01" (length 2) and byDay "036" (length 3). When "to" is earlier,
	 * the years and days are those of the same gap counted forward.
	 */
	public static int calDay(String from, String to, byte[] byYear, byte[] byDay) {
		Calendar[] date = { date(from), date(to) };
		int total = days(date[0], date[1]);
		// The earlier date becomes low so years and days are always counted forward.
		Calendar low = total < 0 ? date[1] : date[0];
		Calendar high = total < 0 ? date[0] : date[1];
		// whole years: the months between, less one where high's day of the month is before low's
		int months = months(high) - months(low);
		// Example: 25660510 to 25670615 is 13 months, and 15 is not before 10, so years = 1. Low
		// moves to 25670510, and 36 days remain.
		if (high.get(Calendar.DAY_OF_MONTH) < low.get(Calendar.DAY_OF_MONTH))
			months--;
		int years = months / 12;
		// Calendar clamps 29 February to the 28th when the target year is not a leap year.
		low.add(Calendar.YEAR, years);
		int[] value = { years, days(low, high) };
		byte[][] target = { byYear, byDay };
		for (int k = 0; k < 2; k++) {
			if (target[k] == null)
				continue;
			int v = value[k];
			for (int i = target[k].length - 1; i >= 0; i--) {
				// Digits are written from the right: positions past the number's length get '0',
				// and a number too long for the array loses its high digits.
				target[k][i] = (byte) ('0' + v % 10);
				v /= 10;
			}
		}
		return total;
	}

	/**
	 * The time from "from" to "to", both yyyymmdd, as six digits: elapsed years, months and days,
	 * two digits each. For example, 25660515 to 25670801 gives "010217". When "to" is earlier than
	 * "from", no time has elapsed and the result is "000000".
	 */
	public static String calyymmdd(String from, String to) {
		Calendar start = date(from), end = date(to);
		if (end.before(start))
			return "000000";
		int months = months(end) - months(start);
		int days = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
		// Example: 25660515 to 25670801 gives 15 months and 1 - 15 = -14 days. That makes 14
		// months; from 25670715 to 25670801 is 17 days, giving "010217".
		if (days < 0) {
			months--;
			start.add(Calendar.MONTH, months);
			days = days(start, end);
		}
		return digits(months / 12, 2) + digits(months % 12, 2) + digits(days, 2);
	}

	/**
	 * For a yyyymm value, the number of days in that month (the month's last day). For a yyyymmdd
	 * value, the day of the month of that date. For example, 256702 gives 29 and 25670215 gives
	 * 15.
	 */
	public static int dayOfMonth(String date) {
		if (date.length() == 6)
			return daysInMonth(date);
		if (date.length() == 8)
			return Integer.parseInt(date.substring(6, 8));
		throw new IllegalArgumentException("dayOfMonth: expected yyyymm or yyyymmdd, not " + date);
	}

	/**
	 * The number of days in the month of a yyyymmdd (or yyyymm) date. For example, 25670210 gives
	 * 29 and 25680210 gives 28.
	 */
	public static int daysInMonth(String date) {
		return month(date).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The last day of the month of a yyyymmdd (or yyyymm) date, as yyyymmdd. For example, 25670210
	 * gives 25670229.
	 */
	public static String lastDayOfMonth(String date) {
		return date.substring(0, 6) + digits(daysInMonth(date), 2);
	}

	/**
	 * The date one month after a yyyymmdd or yyyymm value, in the same form.
	 */
	public static String nextMonth(String date) {
		return nextMonth(date, 1);
	}

	/**
	 * The date n months after (n negative: before) a yyyymmdd or yyyymm value, in the same form.
	 * When the day does not exist in the new month it becomes that month's last day: 25670131 plus
	 * 1 gives 25670229, still in month 256702, which is what the statement loops that step from a
	 * fixed start expect. The same applies to a day past its own month's end, so 25670231 minus 1
	 * gives 25670131.
	 */
	public static String nextMonth(String date, int n) {
		if (date.length() != 6 && date.length() != 8)
			throw new IllegalArgumentException("nextMonth: expected yyyymm or yyyymmdd, not " + date);
		Calendar c = month(date);
		// The calendar sits on the first of the month, so adding months never clamps; the day is
		// applied afterwards to the target month.
		c.add(Calendar.MONTH, n);
		String yyyymm = digits(year(c), 4) + digits(c.get(Calendar.MONTH) + 1, 2);
		if (date.length() == 6)
			return yyyymm;
		int day = Integer.parseInt(date.substring(6, 8));
		// Days above 31 are refused here, while date() clamps any day above the month's end.
		if (day < 1 || day > 31)
			throw new IllegalArgumentException("nextMonth: bad day in " + date);
		return yyyymm + digits(Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)), 2);
	}

	/**
	 * The date one month before a yyyymmdd or yyyymm value, in the same form; a day the earlier
	 * month does not have becomes its last day, as in nextMonth.
	 */
	public static String previousMonth(String date) {
		return nextMonth(date, -1);
	}

	/**
	 * The month before a four-character yymm value (two-digit BE year). For example, 6701 gives
	 * 6612.
	 */
	public static String previousYYMM(String yymm) {
		// Months are counted from year 00 and moved one back. For example, 6701 gives 67 * 12 + 1
		// - 2 = 803, which is 6612.
		int months = Integer.parseInt(yymm.substring(0, 2)) * 12 + Integer.parseInt(yymm.substring(2, 4)) - 2;
		if (months < 0)
			months += 1200;
		return digits(months / 12, 2) + digits(months % 12 + 1, 2);
	}

	/**
	 * The date n years after (n negative: before) a yyyymmdd value. 29 February becomes 28 February
	 * in a year that is not a leap year, so 25670229 plus 1 gives 25680228.
	 */
	public static String nextYear(String date, int n) {
		// Goes through nextMonth, so 29 February is clamped the same way as other month-end days.
		return nextMonth(date, n * 12);
	}

	/**
	 * The date a branch submission made on the given yyyymmdd date is posted under. No later
	 * posting rule is known, so this is the submission date itself.
	 */
	public static String getSubmitDate(String date) {
		return date;
	}
}
