package utility.support;

/**
 * Messages of the branch submission tasks, which join them with the task's name and the file
 * that failed, as in "BlRteULSubmitFile:" + InsertFail + ":dsubmit..". The company's own wording
 * is not in this module, so they are plain English.
 */
public class BranchMsg {

	/**
	 * These texts are joined into task result messages, so changing one changes every message
	 * built from it.
	 */
	public static final String NoData = "no data";
	public static final String InsertFail = "insert failed";
	public static final String UpdateFail = "update failed";
	public static final String DeleteFail = "delete failed";
	public static final String GetEqualFail = "record not found";
	public static final String OrdNotFound = "policy not found";
	public static final String OverChequeAmountLimit = "cheque amount over the limit";
	public static final String NoCreditApproved = "no credit approved";
}
