/*
 * Binds LayoutRecord to the lnrtrnyyyymmdd@srvservice layout, for blanking, filling and copying
 * records.
 */
package layout.service;

import layout.LayoutRecord;

/** A record of lnrtrnyyyymmdd@srvservice. */
public class Rlnrtrnyyyymmdd extends LayoutRecord {

	public Rlnrtrnyyyymmdd() {
		super("lnrtrnyyyymmdd@srvservice");
	}
}
