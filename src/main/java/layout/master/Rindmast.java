package layout.master;

import layout.LayoutRecord;

/** A record of indmast@mstpolicy. */
public class Rindmast extends LayoutRecord {

	public Rindmast() {
		// This name selects the layout the data dictionary holds for it.
		super("indmast@mstpolicy");
	}
}
