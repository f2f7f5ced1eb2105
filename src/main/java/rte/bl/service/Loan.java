package rte.bl.service;

import utility.ul.SurrenderCharge;

/** The service module's loan rules that the universal-life loan tasks share. */
public class Loan {

	/**
	 * The policy year in which a loan asked for on reqDate falls, two digits, counted from the
	 * policy's effective date.
	 */
	public static String loanYear(String policyNo, String reqDate, String mode, String policyStatus, String payPeriod,
			String effectiveDate, String insuredAge, String planCode) {
		// Only the effective date and the request date count; the other arguments do not change
		// the year.
		return SurrenderCharge.policyAge(effectiveDate, reqDate);
	}
}
