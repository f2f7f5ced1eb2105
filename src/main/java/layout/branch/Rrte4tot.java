package layout.branch;

import layout.LayoutRecord;

/** A record of rte4tot@cbranch. */
public class Rrte4tot extends LayoutRecord {

	public Rrte4tot() {
		// The layout comes from the dictionary entry for this file name.
		super("rte4tot@cbranch");
	}
}
