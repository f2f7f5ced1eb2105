package utility.support;

/**
 * Facts about branch codes. No list of channel branches is held in this module, nor named by any
 * file it opens, so no branch is a channel branch here: every branch keeps its own number-range
 * files (for example subrange<branch>@cbranch).
 */
public class Branch {

	/**
	 * Whether the three-character branch code is a channel branch, whose number ranges are kept
	 * in one shared file. Always false (see the class comment).
	 */
	public static boolean isChannelBranch(String branch) {
		return false;
	}
}
