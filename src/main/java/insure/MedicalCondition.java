package insure;

import manit.M;
import manit.Masic;
import manit.Mrecord;

/**
 * Whether an HIV test or a medical examination is needed, from the insured's age and the total
 * life sum the insured holds (CheckMedical totals it with UnwCondition.upsum).
 *
 * The limits are in medicalcondition@universal: per check type ("H" HIV test, "M" medical
 * examination), rule set (the number the caller passes) and startDate, one row per age band
 * (maxAge, the highest age of the band) with sumLimit. The rows in force on a date are those of
 * the latest startDate on or before it; the band is the first whose maxAge is at or above the
 * age, and the check is needed when the total sum is above its sumLimit. With no row in force, or
 * an age past every band, no check is needed. The area and branch the callers pass take no part.
 */
public class MedicalCondition {

	static final String FILE = "medicalcondition@universal";

	/**
	 * True when an HIV test is needed. CalUlPremium passes, through CheckMedical, the insured's
	 * area code, plan code, age, total sum, branch and date, and rule set 1.
	 */
	public static boolean checkHIV(String province, String planCode, String age, String sum, String branch, String date, int ruleSet) {
		return needed("H", ruleSet, age, sum, date);
	}

	/**
	 * True when a medical examination is needed. CalUlPremium passes, through CheckMedical, the
	 * plan code, the insured's age, area code, total sum and date, and rule set 1.
	 */
	public static boolean checkMedical(String planCode, String age, String province, String sum, String date, int ruleSet) {
		return needed("M", ruleSet, age, sum, date);
	}

	private static boolean needed(String type, int ruleSet, String age, String sum, String date) {
		// The key prefix is the check type and then the rule set, e.g. "H1".
		String head = type + M.itoc(ruleSet);
		Mrecord r = Masic.opens(FILE);
		// The suffix "99" sorts after every age, so this lands on the last band of the latest
		// startDate on or before date. A different prefix means no rule set is in force.
		if (!r.equalLess(head + date + "99") || !head.equals(r.get("checkType") + r.get("ruleSet")))
			return false;
		String start = r.get("startDate");
		// This finds the first band whose maxAge is at or above the age. Landing outside this
		// startDate means the age is past every band.
		if (!r.equalGreat(head + start + M.setlen(M.itoc(M.ctoi(age)), 2))
				|| !(head + start).equals(r.get("checkType") + r.get("ruleSet") + r.get("startDate")))
			return false;
		// Strictly above: a sum equal to the limit needs no check.
		return M.cmps(sum, r.get("sumLimit")) > 0;
	}
}
