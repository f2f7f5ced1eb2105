package layout.master;

import layout.LayoutRecord;

/** A record of guardian@mstpolicy. */
public class Rguardian extends LayoutRecord {

	public Rguardian() {
		// The record's fields come from the dictionary under this file name.
		super("guardian@mstpolicy");
	}
}
