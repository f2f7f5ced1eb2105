/*
 * Binds LayoutRecord to the ullnintyyyymmdd@universal layout, for blanking, filling and copying
 * records.
 */
package layout.universal;

import layout.LayoutRecord;

/** A record of ullnintyyyymmdd@universal. */
public class Rullnintyyyymmdd extends LayoutRecord {

	public Rullnintyyyymmdd() {
		super("ullnintyyyymmdd@universal");
	}
}
