package utility.support;

import manit.Masic;
import manit.Mrecord;

/**
 * Policy status codes (policyStatus1 of the policy master), described in policystatus@commontable.
 */
public class StatusPolicy {

	/** The description of a status code, for a message; "" for a code that the table does not hold. */
	public static String statusDesc(String status) {
		Mrecord r = Masic.opens("policystatus@commontable");
		// The description is read only when equal finds the code, so a missing code never reads a
		// field.
		if (r.equal(status))
			return r.get("description");
		return "";
	}
}
