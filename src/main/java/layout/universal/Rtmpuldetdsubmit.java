/*
 * Binds LayoutRecord to the tmpuldetdsubmit@universal layout, for blanking, filling and copying
 * records.
 */
package layout.universal;

import layout.LayoutRecord;

/** A record of tmpuldetdsubmit@universal. */
public class Rtmpuldetdsubmit extends LayoutRecord {

	public Rtmpuldetdsubmit() {
		super("tmpuldetdsubmit@universal");
	}
}
