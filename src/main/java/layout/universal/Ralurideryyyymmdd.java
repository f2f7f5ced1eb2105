/*
 * Binds LayoutRecord to the alurideryyyymmdd@universal layout, for blanking, filling and copying
 * records.
 */
package layout.universal;

import layout.LayoutRecord;

/** A record of alurideryyyymmdd@universal. */
public class Ralurideryyyymmdd extends LayoutRecord {

	public Ralurideryyyymmdd() {
		super("alurideryyyymmdd@universal");
	}
}
