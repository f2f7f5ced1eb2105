package layout.receipt;

import layout.LayoutRecord;

/** A record of wrctrl@receipt. */
public class Rwrctrl extends LayoutRecord {

	public Rwrctrl() {
		// The record takes its field layout from this dictionary file name.
		super("wrctrl@receipt");
	}
}
