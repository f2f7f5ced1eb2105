package layout.master;

import layout.LayoutRecord;

/** A record of dependent@mstpolicy. */
public class Rdependent extends LayoutRecord {

	public Rdependent() {
		// Fields follow the data dictionary's layout for this named file.
		super("dependent@mstpolicy");
	}
}
