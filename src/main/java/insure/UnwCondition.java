package insure;

import manit.M;

/**
 * Underwriting conditions on the policies a person already holds.
 *
 * A policy counts toward the person's sums at risk unless its first status is one that
 * CalUlPremium refuses as no longer a live contract (E D G M N P S U W X Z #). The sum of a
 * personal-accident plan (PlanType.isPAPlan) is accident cover; every other plan's is life cover.
 */
public class UnwCondition {

	private static final String ENDED = "EDGMNPSUWXZ#";

	/**
	 * The sums one policy adds to its holder's totals, {accident sum, life sum}: its sum in the
	 * place of its kind of cover and "0" in the other, or "0" in both when the policy no longer
	 * counts.
	 */
	public static String[] upsum(String policyStatus1, String planCode, String sum) {
		// A blank sum counts as 0. Otherwise it goes through M.addnum with "0".
		String s = sum == null || sum.trim().length() == 0 ? "0" : M.addnum(sum, "0");
		// Only the first character of the status is tested.
		if (policyStatus1 != null && policyStatus1.length() > 0 && ENDED.indexOf(policyStatus1.charAt(0)) >= 0)
			return new String[] { "0", "0" };
		// The plan-table lookup decides the slot. A code not in the table counts as life cover.
		if (PlanType.isPAPlan(planCode))
			return new String[] { s, "0" };
		return new String[] { "0", s };
	}
}
