package insure;

import java.util.Vector;

import manit.Masic;
import manit.Mrecord;

/**
 * The plan table, planspec@universal: one record per plan code with its name, line of business,
 * family, terms and policy-loan interest rate.
 */
public class PlanSpec {

	static final String FILE = "planspec@universal";

	/** The plan with this code, or null when the table holds no such plan. */
	public static TLPlan getPlan(String planCode) {
		// A blank code gives null without opening the table.
		if (planCode == null || planCode.trim().length() == 0)
			return null;
		Mrecord r = Masic.opens(FILE);
		// The key is the 4-character blank-filled code, so "UZA" and "UZA " find the same plan.
		if (!r.equal(Insure.plan2To4(planCode)))
			return null;
		return new TLPlan(r);
	}

	/** The codes (without their filling blanks) of every plan of a line of business: 'U' universal life. */
	public static String[] planCodes(char kind) {
		Vector codes = new Vector();
		Mrecord r = Masic.opens(FILE);
		// Reads every record of the table. Only the first letter of planKind is compared.
		for (boolean found = r.first(); found; found = r.next())
			if (r.get("planKind").charAt(0) == kind)
				codes.addElement(r.get("planCode").trim());
		String[] a = new String[codes.size()];
		codes.copyInto(a);
		return a;
	}
}
