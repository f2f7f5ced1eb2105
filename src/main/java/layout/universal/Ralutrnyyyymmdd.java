/*
 * Binds LayoutRecord to the alutrnyyyymmdd@universal layout, for blanking, filling and copying
 * records.
 */
package layout.universal;

import layout.LayoutRecord;

/** A record of alutrnyyyymmdd@universal. */
public class Ralutrnyyyymmdd extends LayoutRecord {

	public Ralutrnyyyymmdd() {
		super("alutrnyyyymmdd@universal");
	}
}
