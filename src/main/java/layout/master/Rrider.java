package layout.master;

import layout.LayoutRecord;

/** A record of rider@mstpolicy. */
public class Rrider extends LayoutRecord {

	public Rrider() {
		// The layout is looked up in the dictionary by this name.
		super("rider@mstpolicy");
	}
}
