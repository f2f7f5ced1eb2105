package utility.underwrite;

import manit.Mrecord;

import utility.cfile.CFile;

/**
 * The yellow-card list of the underwriting department: people, by citizen ID, whose new business
 * and renewals need the underwriter's review.
 */
public class ClientYC {

	/** Whether the person with this citizen ID holds a yellow card (yellowcard@cunderwrite). */
	public static boolean haveYC(String citizenID) throws Exception {
		Mrecord yc = CFile.opens("yellowcard@cunderwrite");
		try {
			String id = citizenID == null ? "" : citizenID.trim();
			// A blank ID never matches. The stored ID must equal the key exactly, not merely be
			// positioned on by equal.
			return id.length() > 0 && yc.equal(id) && yc.get("citizenID").equals(id);
		} finally {
			// Closed on every path, including when the lookup throws.
			yc.close();
		}
	}
}
