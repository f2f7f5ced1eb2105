package layout.branch;

import layout.LayoutRecord;

/** A record of cheque@cbranch. */
public class Rcheque extends LayoutRecord {

	public Rcheque() {
		// The file name here selects the data dictionary layout used.
		super("cheque@cbranch");
	}
}
