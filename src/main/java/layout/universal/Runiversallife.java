package layout.universal;

import layout.LayoutRecord;

/** A record of universallife@universal. */
public class Runiversallife extends LayoutRecord {

	public Runiversallife() {
		// The record's layout comes from the dictionary under this file name.
		super("universallife@universal");
	}
}
