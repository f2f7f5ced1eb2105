/*
 * Binds LayoutRecord to the svauthorizedtrans@srvservice layout, so initRecord and setRecord
 * follow its fields.
 */
package layout.service;

import layout.LayoutRecord;

/** A record of svauthorizedtrans@srvservice. */
public class Rsvauthorizedtrans extends LayoutRecord {

	public Rsvauthorizedtrans() {
		super("svauthorizedtrans@srvservice");
	}
}
