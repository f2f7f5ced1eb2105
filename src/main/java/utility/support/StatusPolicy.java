package utility.support;

/**
 * Policy status codes (policyStatus1 of the policy master). No table of status descriptions is
 * held in this module, nor named by any file it opens, so a status is described by its code.
 */
public class StatusPolicy {

	/**
	 * The description of a status code, for a message: the code itself. For example, "E" gives
	 * "E".
	 */
	public static String statusDesc(String status) {
		return status;
	}
}
