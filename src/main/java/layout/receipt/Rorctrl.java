package layout.receipt;

import layout.LayoutRecord;

/** A record of orctrl@receipt. */
public class Rorctrl extends LayoutRecord {

	public Rorctrl() {
		// Fields are those the data dictionary lists for this file name.
		super("orctrl@receipt");
	}
}
