/*
 * Binds LayoutRecord to the lnrqstyyyymmdd@srvservice layout, for blanking, filling and copying
 * records.
 */
package layout.service;

import layout.LayoutRecord;

/** A record of lnrqstyyyymmdd@srvservice. */
public class Rlnrqstyyyymmdd extends LayoutRecord {

	public Rlnrqstyyyymmdd() {
		super("lnrqstyyyymmdd@srvservice");
	}
}
