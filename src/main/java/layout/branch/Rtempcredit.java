package layout.branch;

import layout.LayoutRecord;

/** A record of tempcredit@cbranch. */
public class Rtempcredit extends LayoutRecord {

	public Rtempcredit() {
		// This exact file name picks the layout from the data dictionary.
		super("tempcredit@cbranch");
	}
}
