package insure;

/**
 * The plan families, read from the plan table (PlanSpec): the line of business (planKind 'U'
 * universal life, 'L' unit linked), the family (planGroup "TP" ThanaPitak, "PA" personal accident,
 * "DM" personal accident sold by direct marketing, "YR" yearly renewable term, "CS" credit life
 * with a short pay term) and single premium (payType "S"). A code the table does not hold belongs
 * to no family.
 */
public class PlanType {

	/** A universal-life plan. */
	public static boolean isUL(String planCode) {
		TLPlan p = PlanSpec.getPlan(planCode);
		// kind() is trimmed, so an exact string compare is enough.
		return p != null && p.kind().equals("U");
	}

	/** A unit-linked plan. */
	public static boolean isULIP(String planCode) {
		TLPlan p = PlanSpec.getPlan(planCode);
		return p != null && p.kind().equals("L");
	}

	/** A unit-linked plan paid by a single premium. */
	public static boolean isULIPSingle(String planCode) {
		TLPlan p = PlanSpec.getPlan(planCode);
		// Both tests use the same lookup: unit linked and a payType of "S".
		return p != null && p.kind().equals("L") && p.isSinglePremium();
	}

	/** A plan paid by a single premium. */
	public static boolean isSinglePremiumPlan(String planCode) {
		TLPlan p = PlanSpec.getPlan(planCode);
		return p != null && p.isSinglePremium();
	}

	/** A ThanaPitak plan (its sum is counted in units of 10,000). */
	public static boolean isThanaPitak(String planCode) {
		return inGroup(planCode, "TP");
	}

	/** A personal-accident plan, direct-marketing ones included. */
	public static boolean isPAPlan(String planCode) {
		return inGroup(planCode, "PA") || inGroup(planCode, "DM");
	}

	/** A personal-accident plan sold by direct marketing. */
	public static boolean isDMPAPlan(String planCode) {
		return inGroup(planCode, "DM");
	}

	/** A yearly renewable term plan. */
	public static boolean isYRT(String planCode) {
		return inGroup(planCode, "YR");
	}

	/** A credit-life plan with a short pay term. */
	public static boolean isCreditShortPayPlan(String planCode) {
		return inGroup(planCode, "CS");
	}

	/**
	 * Each test reads the plan table afresh, and isPAPlan does so twice.
	 */
	private static boolean inGroup(String planCode, String group) {
		TLPlan p = PlanSpec.getPlan(planCode);
		// group() is trimmed, so a blank family matches no group.
		return p != null && p.group().equals(group);
	}
}
