package layout.universal;

import layout.LayoutRecord;

/** A record of ullnyyyymmdd@universal. */
public class Rullnyyyymmdd extends LayoutRecord {

	public Rullnyyyymmdd() {
		// Fields follow the layout the data dictionary holds for this name.
		super("ullnyyyymmdd@universal");
	}
}
