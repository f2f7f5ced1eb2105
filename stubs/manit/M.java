/*
 * Stand-in for the framework class manit.M: functions on the strings that the data holds. Numbers
 * are decimal strings (as the number fields give them, zero-filled, or as these functions return
 * them, plain); dates are Buddhist-era yyyymmdd; text is TIS-620 bytes held in a String, which
 * stou turns into Unicode and utos into the bytes to write, with the JDK's own TIS-620 charset.
 */
package manit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public class M {

	private static final Charset TIS620 = Charset.forName("TIS-620");

	private static BigDecimal num(String s) {
		s = s == null ? "" : s.trim();
		return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	private static String text(BigDecimal n, int scale) {
		return n.setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** a + b, with as many decimals as the longer of the two. */
	public static String addnum(String a, String b) {
		BigDecimal x = num(a), y = num(b);
		return text(x.add(y), Math.max(0, Math.max(x.scale(), y.scale())));
	}

	/** a + b, rounded half up to scale decimals. */
	public static String addnum(String a, String b, int scale) {
		return text(num(a).add(num(b)), scale);
	}

	public static String subnum(String a, String b) {
		BigDecimal x = num(a), y = num(b);
		return text(x.subtract(y), Math.max(0, Math.max(x.scale(), y.scale())));
	}

	public static String subnum(String a, String b, int scale) {
		return text(num(a).subtract(num(b)), scale);
	}

	public static String multiply(String a, String b, int scale) {
		return text(num(a).multiply(num(b)), scale);
	}

	/** a / b, rounded half up to scale decimals; zero where b is zero. */
	public static String divide(String a, String b, int scale) {
		BigDecimal y = num(b);
		if (y.signum() == 0)
			return text(BigDecimal.ZERO, scale);
		return num(a).divide(y, scale, RoundingMode.HALF_UP).toPlainString();
	}

	private static boolean isNumber(String s) {
		return s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	/** Compares two numbers by value, other strings as text: below, at or above 0. */
	public static int cmps(String a, String b) {
		int c = isNumber(a) && isNumber(b) ? num(a).compareTo(num(b)) : a.compareTo(b);
		return Integer.signum(c);
	}

	public static String clears(char c, int n) {
		return String.valueOf(c).repeat(Math.max(0, n));
	}

	/** True where every character of s is c (a decimal point aside). */
	public static boolean itis(String s, char c) {
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) != c && s.charAt(i) != '.')
				return false;
		return true;
	}

	/** True where s is digits only. */
	public static boolean numeric(String s) {
		return s.matches("\\d+");
	}

	public static int ctoi(String s) {
		return num(s).intValue();
	}

	public static String itoc(int i) {
		return String.valueOf(i);
	}

	public static String ltoc(long l) {
		return String.valueOf(l);
	}

	private static String step(String s, int by) {
		String t = s.trim();
		String n = num(t).add(BigDecimal.valueOf(by)).toPlainString();
		return n.startsWith("-") || n.length() >= t.length() ? n : setlen(n, t.length());
	}

	/** s plus one, as wide as s. */
	public static String inc(String s) {
		return step(s, 1);
	}

	/** s less one, as wide as s. */
	public static String dec(String s) {
		return step(s, -1);
	}

	/** s right-justified in n places, zero-filled; where longer, its last n characters. */
	public static String setlen(String s, int n) {
		if (s.length() >= n)
			return s.substring(s.length() - n);
		if (s.startsWith("-"))
			return "-" + clears('0', n - s.length()) + s.substring(1);
		return clears('0', n - s.length()) + s;
	}

	/** s moved right by n places, as wide as before, with c coming in on the left. */
	public static String rshift(String s, int n, char c) {
		if (n >= s.length())
			return clears(c, s.length());
		return clears(c, n) + s.substring(0, s.length() - n);
	}

	/** A number for people to read: no leading zeros, thousands set off by commas. */
	public static String edits(String s) {
		BigDecimal n = num(s);
		String format = "#,##0" + (n.scale() > 0 ? "." + "0".repeat(n.scale()) : "");
		return new java.text.DecimalFormat(format).format(n);
	}

	/** Digits with a decimal point put in before the last n of them: endot("0500", 2) is "05.00". */
	public static String endot(String s, int n) {
		s = s.trim();
		if (s.length() <= n)
			s = setlen(s, n + 1);
		return s.substring(0, s.length() - n) + "." + s.substring(s.length() - n);
	}

	/** s without its decimal point. */
	public static String undot(String s) {
		return s.replace(".", "");
	}

	/** True where n characters of a from ai are those of b from bi. */
	public static boolean match(int n, String a, int ai, String b, int bi) {
		return a.regionMatches(ai, b, bi, n);
	}

	/** True where a holds b at ai. */
	public static boolean match(String a, int ai, String b) {
		return a.regionMatches(ai, b, 0, b.length());
	}

	/** dest with n characters of src from si put in at di. */
	public static String strmove(int n, String src, int si, String dest, int di) {
		StringBuilder d = new StringBuilder(dest);
		while (d.length() < di + n)
			d.append(' ');
		d.replace(di, di + n, src.substring(si, si + n));
		return d.toString();
	}

	private static LocalDate date(String yyyymmdd) {
		return LocalDate.of(Integer.parseInt(yyyymmdd.substring(0, 4)) - 543, Integer.parseInt(yyyymmdd.substring(4, 6)), 1)
				.plusDays(Integer.parseInt(yyyymmdd.substring(6, 8)) - 1);
	}

	/** True where s is a Buddhist-era yyyymmdd date that the calendar has. */
	public static boolean dateok(String s) {
		if (!s.matches("\\d{8}") || s.substring(4, 6).compareTo("01") < 0 || s.substring(4, 6).compareTo("12") > 0
				|| s.substring(6).compareTo("01") < 0)
			return false;
		return date(s).getMonthValue() == Integer.parseInt(s.substring(4, 6));
	}

	/** The Buddhist-era date n days after date (before it, for n below 0); a day past the month's end runs on into the next. */
	public static String nextdate(String date, int n) {
		LocalDate d = date(date).plusDays(n);
		return (d.getYear() + 543) + String.format("%02d%02d", d.getMonthValue(), d.getDayOfMonth());
	}

	/** This machine's time, hhmmss. */
	public static String systime() {
		return java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HHmmss"));
	}

	/** TIS-620 bytes held in a String, as Unicode; text that is Unicode already stays as it is. */
	public static String stou(String s) {
		if (s.chars().anyMatch(c -> c > 0xff))
			return s;
		return new String(s.getBytes(StandardCharsets.ISO_8859_1), TIS620);
	}

	/** Text as the data's TIS-620 bytes: Thai in Unicode is encoded, a char of 0-255 is its own byte. */
	public static byte[] utos(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			char c = s.charAt(i);
			b[i] = c <= 0xff ? (byte) c : String.valueOf(c).getBytes(TIS620)[0];
		}
		return b;
	}
}
