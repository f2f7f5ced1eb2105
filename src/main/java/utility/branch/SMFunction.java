package utility.branch;

import manit.M;

/** Small functions of the branch submission (SM) of premiums and commissions. */
public class SMFunction {

	/**
	 * Whether value is made only of the characters in allowed (e.g. a payment type among "23456");
	 * an empty value is not.
	 */
	public static boolean isStringOK(String allowed, String value) {
		// A null allowed or value gives false rather than an exception.
		if (allowed == null || value == null || value.length() == 0)
			return false;
		for (int i = 0; i < value.length(); i++)
			if (allowed.indexOf(value.charAt(i)) < 0)
				return false;
		return true;
	}

	/**
	 * The gross of a commission with value added tax at vatRate percent (e.g. "7.00") on the
	 * commission, plus the travel allowance, which carries no tax; two decimals.
	 */
	public static String calValueAddedTax(String vatRate, String commission, String travel) {
		// VAT is rounded to two decimals before it is added. Commission "100.00" at "7.00" gives
		// vat "7.00"; with travel "50.00" the result is "157.00".
		String vat = M.divide(M.multiply(commission, vatRate, 6), "100", 2);
		return M.addnum(M.addnum(commission, vat, 2), travel, 2);
	}
}
