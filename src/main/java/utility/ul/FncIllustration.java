package utility.ul;

import manit.M;

/**
 * Functions on illustrations.
 */
public class FncIllustration {

	/**
	 * Whether two illustrations describe the same case: the same plan, insured (title, names, sex,
	 * age), mode, sum, regular premium, top-up and its kind, extra rate and regular savings plan.
	 * The ID and the remark are not part of the case. Text is compared without its surrounding
	 * blanks, amounts and ages by value, so "000100000" from the illustration file matches "100000"
	 * from an application; a field left unset (null) counts as blank, or as zero for an amount.
	 */
	public static boolean compare(Illustration a, Illustration b) {
		// Two nulls are the same case. One null against an illustration is not.
		if (a == null || b == null)
			return a == b;
		return sameText(a.planCode, b.planCode)
				&& sameText(a.preName, b.preName)
				&& sameText(a.firstName, b.firstName)
				&& sameText(a.lastName, b.lastName)
				&& sameText(a.sex, b.sex)
				&& sameText(a.mode, b.mode)
				&& sameText(a.topupType, b.topupType)
				&& sameNumbers(a, b);
	}

	/** The age and the amounts, each compared by value. */
	private static boolean sameNumbers(Illustration a, Illustration b) {
		String[][] pairs = {
			{ a.age, b.age }, { a.sumAssured, b.sumAssured }, { a.regular, b.regular }, { a.topup, b.topup },
			{ a.rateEM, b.rateEM }, { a.rspPremium, b.rspPremium }, { a.rspSum, b.rspSum }, { a.rsp_EM, b.rsp_EM } };
		for (int i = 0; i < pairs.length; i++)
			if (!sameNumber(pairs[i][0], pairs[i][1]))
				return false;
		return true;
	}

	private static boolean sameText(String x, String y) {
		return text(x).equals(text(y));
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}

	private static boolean sameNumber(String x, String y) {
		String a = number(x), b = number(y);
		// When either side is not a number, the trimmed text decides. So "abc" matches "abc", but
		// never a blank, even though a blank counts as "0".
		if (a == null || b == null)
			return text(x).equals(text(y));
		// Compared by value, so "000100000" matches "100000".
		return M.cmps(a, b) == 0;
	}

	/** The value as a number, "0" when blank, or null when it is not a number. */
	private static String number(String s) {
		String t = text(s);
		if (t.length() == 0)
			return "0";
		// The accepted forms are an optional sign, then digits with an optional point and
		// fraction, or a leading point: "12", "12.", ".5". "1,000" is not a number.
		return t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)") ? t : null;
	}
}
