package insure;

import manit.M;

/**
 * Rider type codes, as the rider and extra-premium files hold them (riderType, extraType), read
 * as text. The letters are compared as the data's TIS-620 bytes.
 */
public class RiderType {

	/** The basic life cover. */
	public static final String LIFE = M.stou("\u00aa\u00c7");

	/** The first letter of the health (SP) riders. */
	private static final char SP = '\u00ca';
	/** The second letter that marks the other kind of SP rider, which isSP leaves out. */
	private static final char SP_OTHER = '\u00c3';

	/** Any SP rider: a type whose first letter is the SP letter. */
	public static boolean isAnySP(String riderType) {
		String t = bytes(riderType);
		return t.length() > 0 && t.charAt(0) == SP;
	}

	/**
	 * A plain SP rider: the SP letter followed by its plan number rather than the letter of the
	 * other SP kind (the split CalUlPremium makes when it renames riders).
	 */
	public static boolean isSP(String riderType) {
		String t = bytes(riderType);
		// A one-letter type counts as a plain SP rider.
		return isAnySP(t) && (t.length() < 2 || t.charAt(1) != SP_OTHER);
	}

	private static String bytes(String s) {
		if (s == null)
			return "";
		return new String(M.utos(s), java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
