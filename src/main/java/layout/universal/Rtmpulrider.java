package layout.universal;

import layout.LayoutRecord;

/** A record of tmpulrider@universal. */
public class Rtmpulrider extends LayoutRecord {

	public Rtmpulrider() {
		// Layout and field types come from the dictionary under this name.
		super("tmpulrider@universal");
	}
}
