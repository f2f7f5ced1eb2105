package layout.universal;

import layout.LayoutRecord;

/** A record of ulavyyyymmdd@universal. */
public class Rulavyyyymmdd extends LayoutRecord {

	public Rulavyyyymmdd() {
		// The record follows the data dictionary's layout for this file name.
		super("ulavyyyymmdd@universal");
	}
}
