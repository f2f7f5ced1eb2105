package utility.prename;

/**
 * Name titles. A person's title (preName of name@mstperson and of the application files) is
 * stored as TIS-620 text. No table of title abbreviations is held in this module, nor named by
 * any file it opens, so a title's abbreviation is the stored title itself.
 */
public class Prename {

	/**
	 * The title to put straight before a first name: the stored title without its padding
	 * blanks.
	 */
	public static String getAbb(String preName) {
		return preName.trim();
	}
}
