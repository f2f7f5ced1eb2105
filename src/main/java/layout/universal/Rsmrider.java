package layout.universal;

import layout.LayoutRecord;

/** A record of smrider@universal. */
public class Rsmrider extends LayoutRecord {

	public Rsmrider() {
		// Fields are laid out as the dictionary defines this exact name.
		super("smrider@universal");
	}
}
