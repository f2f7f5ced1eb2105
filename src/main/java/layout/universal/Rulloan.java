package layout.universal;

import layout.LayoutRecord;

/** A record of ulloan@universal. */
public class Rulloan extends LayoutRecord {

	public Rulloan() {
		// This name selects the record's field layout from the data dictionary.
		super("ulloan@universal");
	}
}
