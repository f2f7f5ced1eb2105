package insure;

import manit.M;
import manit.Record;

/**
 * One plan of the plan table (planspec@universal), as PlanSpec.getPlan gives it: its code, name,
 * terms, policy-loan interest rate and first loyalty-bonus year.
 *
 * The cover and pay terms are held as a kind and a number: kind "Y" a number of years, kind "A"
 * the age at which the term ends (so the years depend on the insured's entry age), and for the
 * pay term kind "S" a single premium (one pay year). A term that the entry age has already
 * passed is "00".
 */
public class TLPlan {

	private final String code, name, kind, group, endowType, endowmentTerm, payType, payTerm, loanInterest, firstBonusYear;

	/**
	 * Kinds and types are trimmed for equals. The terms are kept as stored and read with M.ctoi.
	 */
	TLPlan(Record r) {
		code = Insure.plan2To4(r.get("planCode"));
		name = r.get("planName");
		kind = r.get("planKind").trim();
		group = r.get("planGroup").trim();
		endowType = r.get("endowType").trim();
		endowmentTerm = r.get("endowmentTerm");
		payType = r.get("payType").trim();
		payTerm = r.get("payTerm");
		loanInterest = r.get("loanInterest");
		firstBonusYear = r.get("firstBonusYear");
	}

	/** The plan code, 4 characters (blank-filled on the right). */
	public String code() {
		return code;
	}

	/** The plan's name (TIS-620 text). */
	public String name() {
		return name;
	}

	/** The yearly policy-loan interest rate, e.g. "08.00"; all zeros for a plan that takes no loans. */
	public String loanInterest() {
		return loanInterest;
	}

	/** The first pay year (two digits) whose regular premium earns the loyalty bonus. */
	public String firstBonusYear() {
		return firstBonusYear;
	}

	/** The number of years of cover (two digits) for an insured of entry age insuredAge. */
	public String endowmentYear(String insuredAge) {
		return years(endowType, endowmentTerm, insuredAge);
	}

	/** The number of years premiums are paid (two digits) for an insured of entry age insuredAge. */
	public String payYear(String insuredAge) {
		// A single premium is one pay year, whatever payTerm holds.
		if (isSinglePremium())
			return "01";
		return years(payType, payTerm, insuredAge);
	}

	/** The line of business letter ('U' universal life, 'L' unit linked, ...). */
	String kind() {
		return kind;
	}

	/** The plan family ("TP", "PA", "DM", "YR", "CS"; blank for none). */
	String group() {
		return group;
	}

	boolean isSinglePremium() {
		return payType.equals("S");
	}

	private static String years(String type, String term, String insuredAge) {
		int n = M.ctoi(term);
		// Kind "A" counts the years left to the stated age, never below zero. Term 60 at entry age
		// 35 gives "25", and at 62 gives "00". Every other kind uses the number as it is.
		if (type.equals("A"))
			n = Math.max(0, n - M.ctoi(insuredAge));
		return M.setlen(M.itoc(n), 2);
	}
}
