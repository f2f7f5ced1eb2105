package layout.branch;

import layout.LayoutRecord;

/** A record of dtcheque@cbranch. */
public class Rdtcheque extends LayoutRecord {

	public Rdtcheque() {
		// The data dictionary entry under this name supplies the field layout.
		super("dtcheque@cbranch");
	}
}
