package layout.master;

import layout.LayoutRecord;

/** A record of extrapremium@mstpolicy. */
public class Rextrapremium extends LayoutRecord {

	public Rextrapremium() {
		// The dictionary entry named here defines every field of the record.
		super("extrapremium@mstpolicy");
	}
}
