package layout.universal;

import layout.LayoutRecord;

/** A record of ulrider@universal. */
public class Rulrider extends LayoutRecord {

	public Rulrider() {
		// Field layout is taken from the dictionary entry with this name.
		super("ulrider@universal");
	}
}
