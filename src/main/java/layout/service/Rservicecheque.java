package layout.service;

import layout.LayoutRecord;

/** A record of servicecheque@srvservice. */
public class Rservicecheque extends LayoutRecord {

	public Rservicecheque() {
		// This name picks the field layout from the data dictionary's entries.
		super("servicecheque@srvservice");
	}
}
