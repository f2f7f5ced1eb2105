package layout.universal;

import layout.LayoutRecord;

/** A record of tmpuldsubmit@universal. */
public class Rtmpuldsubmit extends LayoutRecord {

	public Rtmpuldsubmit() {
		// This name picks which dictionary layout the record's fields follow here.
		super("tmpuldsubmit@universal");
	}
}
