package layout.universal;

import layout.LayoutRecord;

/** A record of ulrctrl@universal. */
public class Rulrctrl extends LayoutRecord {

	public Rulrctrl() {
		// The dictionary's layout under this file name gives the record's fields.
		super("ulrctrl@universal");
	}
}
