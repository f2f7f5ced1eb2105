package layout.universal;

import layout.LayoutRecord;

/** A record of ultotal@universal. */
public class Rultotal extends LayoutRecord {

	public Rultotal() {
		// This exact file name picks the data dictionary layout for fields.
		super("ultotal@universal");
	}
}
