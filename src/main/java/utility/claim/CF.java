package utility.claim;

/** Checks shared by the claim and surrender tasks. */
public class CF {

	/**
	 * True when a Masic.fileStatus value means the file cannot be read: 0 (the dictionary holds
	 * no layout for it) or 1 (it is not built). A built file, empty (2) or holding records (3),
	 * is no error.
	 */
	public static boolean errorFileStatus(int status) {
		// This is the negation of CFile.isFileExist for the same status.
		return status < 2;
	}
}
