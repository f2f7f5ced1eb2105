/*
 * Binds LayoutRecord to the ulextrapremium@universal layout, for blanking, filling and copying
 * records.
 */
package layout.universal;

import layout.LayoutRecord;

/** A record of ulextrapremium@universal. */
public class Rulextrapremium extends LayoutRecord {

	public Rulextrapremium() {
		super("ulextrapremium@universal");
	}
}
