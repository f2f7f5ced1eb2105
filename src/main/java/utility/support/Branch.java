package utility.support;

import manit.Masic;
import manit.Mrecord;

/**
 * Facts about branch codes. channelbranch@cbranch lists the channel branches, whose number ranges
 * are kept in one shared file (for example subrange@cbranch); every other branch keeps its own
 * (subrange<branch>@cbranch).
 */
public class Branch {

	/** Whether the three-character branch code is a channel branch: one that the list holds. */
	public static boolean isChannelBranch(String branch) {
		Mrecord r = Masic.opens("channelbranch@cbranch");
		try {
			// Only whether the code is a key is checked. The finally block closes the file even
			// when equal throws.
			return r.equal(branch);
		} finally {
			r.close();
		}
	}
}
