package utility.underwrite;

import manit.Record;

/** An application for insurance as the underwriting file holds it (appln&lt;yymm&gt;@cunderwrite). */
public class AppSet {

	/** The application record. */
	public Record app;

	/**
	 * Holds the record as given, without copying it.
	 */
	public AppSet(Record app) {
		this.app = app;
	}
}
