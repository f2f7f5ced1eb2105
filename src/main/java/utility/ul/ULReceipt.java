package utility.ul;

import java.util.Vector;

import manit.M;

/**
 * Reads the premium parts out of the rider text of a receipt (the riderText rows of ulrprider,
 * p_ulrider or rprider, in sequence order).
 * <p>
 * A universal life receipt's text starts with a 24-character head: the regular premium (9 digits),
 * its extra premium (6) and the top-up premium (9). One entry of 18 characters follows for each
 * rider: its type (3), premium (9) and extra premium (6). The first row holds the head and six
 * entries (132 characters); a later row holds entries only, from its first character. An ordinary
 * policy's text has a 15-character head instead: the life premium (9) and its extra (6). A part
 * that is not digits (a row cut short, blanks) counts as zero. Amounts are whole baht, given back
 * without leading zeros.
 */
public class ULReceipt {

	/**
	 * The premium parts of a universal life receipt: {regular premium, top-up premium, rider
	 * premium, all extra premium, extra premium of the regular premium, extra premium of the
	 * riders}. The fourth is the sum of the last two, so the receipt's premium is the first four
	 * added up, or the first three with the last two.
	 */
	public static String[] rpriderToPremiumUL(Vector riderTexts) {
		String[] p = parse(riderTexts, true);
		// parse puts the regular extra at 3 and the rider extra at 4. Here their sum is the fourth
		// part, and both also follow it.
		return new String[] { p[0], p[1], p[2], M.addnum(p[3], p[4], 0), p[3], p[4] };
	}

	/**
	 * The part of a universal life premium that reduces income tax: the life cover's premiums,
	 * that is the regular premium, its extra premium and the top-up premium. Rider premiums and
	 * their extras (health and accident covers) do not; callers keep the rest of the premium as
	 * the receipt's extraPrem.
	 */
	public static String canReduceTaxUL(Vector riderTexts) {
		String[] p = parse(riderTexts, true);
		// Here p[3] is the regular premium's extra, not the sum of both extras.
		return M.addnum(M.addnum(p[0], p[3], 0), p[1], 0);
	}

	/**
	 * The same for an ordinary policy's receipt: the life premium with its extra premium; the
	 * riders do not reduce tax.
	 */
	public static String canReduceTax(Vector riderTexts) {
		String[] p = parse(riderTexts, false);
		return M.addnum(p[0], p[3], 0);
	}

	/**
	 * {life or regular premium, top-up premium, rider premium, extra of the life or regular
	 * premium, extra of the riders}.
	 */
	private static String[] parse(Vector texts, boolean universal) {
		String rp = "0", tp = "0", rider = "0", rpExtra = "0", riderExtra = "0";
		// The head is 9+6+9 characters for universal life and 9+6 for an ordinary policy.
		int head = universal ? 24 : 15;
		// A null list gives every part "0".
		for (int i = 0; texts != null && i < texts.size(); i++) {
			Object o = texts.elementAt(i);
			// A null row reads as empty, so its parts are zero.
			String t = o == null ? "" : o.toString();
			int at = 0;
			// Only the first row holds the head. Later rows start with rider entries at character
			// 0.
			if (i == 0) {
				rp = M.addnum(rp, part(t, 0, 9), 0);
				rpExtra = M.addnum(rpExtra, part(t, 9, 15), 0);
				if (universal)
					tp = M.addnum(tp, part(t, 15, 24), 0);
				at = head;
			}
			// Only whole 18-character entries count, and a trailing stub is skipped. A first row
			// of 132 is 24 + 6 × 18.
			for (; at + 18 <= t.length(); at += 18) {
				// The first 3 characters are the rider type, which is not summed.
				rider = M.addnum(rider, part(t, at + 3, at + 12), 0);
				riderExtra = M.addnum(riderExtra, part(t, at + 12, at + 18), 0);
			}
		}
		return new String[] { rp, tp, rider, rpExtra, riderExtra };
	}

	/** The digits from to end of t, or "0" where they are missing or not all digits. */
	private static String part(String t, int from, int to) {
		// A field running past the row's end reads as zero.
		if (to > t.length())
			return "0";
		String s = t.substring(from, to);
		return M.numeric(s) ? s : "0";
	}
}
