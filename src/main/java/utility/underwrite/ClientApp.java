package utility.underwrite;

import manit.Mrecord;

import utility.cfile.CFile;

/** Reads applications for insurance from the underwriting files. */
public class ClientApp {

	/**
	 * The application applicationNo of the month's file appln&lt;yymm&gt;@cunderwrite (yymm as
	 * CreateFromAppln takes it); an exception when the file or the application is not there.
	 */
	public static AppSet getApplication(String yymm, String applicationNo) throws Exception {
		// The file name is "appln" followed by yymm, under the cunderwrite database.
		Mrecord appln = CFile.opens("cunderwrite", "appln" + yymm);
		try {
			// The file is closed in finally, whether the application is found or an exception is
			// thrown.
			if (!appln.equal(applicationNo))
				throw new Exception("ClientApp: no application " + applicationNo + " in " + appln.name());
			// Copied so the record outlives the file once it is closed.
			return new AppSet(appln.copy());
		} finally {
			appln.close();
		}
	}
}
