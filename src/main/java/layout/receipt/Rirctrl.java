package layout.receipt;

import layout.LayoutRecord;

/** A record of irctrl@receipt. */
public class Rirctrl extends LayoutRecord {

	public Rirctrl() {
		// This file name chooses which dictionary layout the record will use.
		super("irctrl@receipt");
	}
}
