package layout.master;

import layout.LayoutRecord;

/** A record of ordmast@mstpolicy. */
public class Rordmast extends LayoutRecord {

	public Rordmast() {
		// Field names and types follow the dictionary entry of this file.
		super("ordmast@mstpolicy");
	}
}
