package layout.master;

import layout.LayoutRecord;

/** A record of whlmast@mstpolicy. */
public class Rwhlmast extends LayoutRecord {

	public Rwhlmast() {
		// The dictionary's layout for this file name gives the record's fields.
		super("whlmast@mstpolicy");
	}
}
