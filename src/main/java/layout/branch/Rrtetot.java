package layout.branch;

import layout.LayoutRecord;

/** A record of rtetot@cbranch. */
public class Rrtetot extends LayoutRecord {

	public Rrtetot() {
		// The field layout is the one the dictionary gives this name.
		super("rtetot@cbranch");
	}
}
