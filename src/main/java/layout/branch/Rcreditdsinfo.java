package layout.branch;

import layout.LayoutRecord;

/** A record of creditdsinfo@cbranch. */
public class Rcreditdsinfo extends LayoutRecord {

	public Rcreditdsinfo() {
		// Fields are laid out as the dictionary defines this file name.
		super("creditdsinfo@cbranch");
	}
}
