package utility.prename;

import manit.Masic;
import manit.Mrecord;

/**
 * Name titles. A person's title (preName of name@mstperson and of the application files) is
 * stored as TIS-620 text; prename@mstperson gives each stored title its abbreviation.
 */
public class Prename {

	/**
	 * The abbreviation of the stored title, to put straight before a first name; "" for a title
	 * that the table does not hold.
	 */
	public static String getAbb(String preName) {
		Mrecord r = Masic.opens("prename@mstperson");
		// A key hit alone is not enough: the stored title must also equal the trimmed argument
		// exactly.
		if (r.equal(preName) && r.get("preName").equals(preName.trim()))
			return r.get("abbreviation");
		return "";
	}
}
