/*
 * Binds LayoutRecord to the aluextrayyyymmdd@universal layout, for blanking, filling and copying
 * records.
 */
package layout.universal;

import layout.LayoutRecord;

/** A record of aluextrayyyymmdd@universal. */
public class Raluextrayyyymmdd extends LayoutRecord {

	public Raluextrayyyymmdd() {
		super("aluextrayyyymmdd@universal");
	}
}
