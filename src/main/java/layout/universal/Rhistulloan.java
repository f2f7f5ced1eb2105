package layout.universal;

import layout.LayoutRecord;

/** A record of histulloan@universal. */
public class Rhistulloan extends LayoutRecord {

	public Rhistulloan() {
		// The dictionary's entry for this name gives the record its layout.
		super("histulloan@universal");
	}
}
