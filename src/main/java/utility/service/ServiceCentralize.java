package utility.service;

import manit.rte.RemoteTask;
import manit.rte.Result;

import utility.rteutility.LocalTask;

/**
 * The service module's central calls: running a business-logic or search task by class name, on
 * an application server when the caller's remote flag is set and else in this process (as
 * PublicRte does), reading a task's status, and the account type that a transaction type posts
 * under.
 */
public class ServiceCentralize {

	/**
	 * Runs the business-logic task className with data: on the application server named server
	 * when remote is set, else in this process. The last argument is taken as the caller's remote
	 * flag, as in callSearchRte.
	 */
	public static Result callBlRte(String server, String className, String[] data, boolean remote) {
		// The same local or remote split as PublicRte, but the flag comes from the caller, not the
		// process-wide setting.
		return run(server, className, data, remote);
	}

	/**
	 * Runs the search task className with args. blServer names the business-logic server the
	 * request comes from; the task itself runs on the search server searchServer (e.g.
	 * "searchmaster" for rte.search.master.log.ProcessMasterAndLog) when remote is set, as
	 * RteReturnCV_new.updateMaster calls it directly, else in this process.
	 */
	public static Result callSearchRte(String blServer, String className, String searchServer, Object[] args, boolean remote) {
		// When remote is set, the task is sent to searchServer; blServer does not choose where it
		// runs.
		return run(searchServer, className, args, remote);
	}

	/** True for the status of a task that succeeded (0); any other status carries an error. */
	public static boolean isOkStatus(int status) {
		return status == 0;
	}

	/**
	 * The account type (UlAccount's first argument) that a transaction type posts under: "F", a
	 * payment taken at head office (InsertUlPayPremium sets it where the submitting branch is all
	 * zeros, and posts under "H" there), gives "H"; "B", a payment at a branch, and every other
	 * type give "B", the branch account.
	 */
	public static String getAccountType(String transactionType) {
		// The code is trimmed, so " F" gives "H"; a lower-case "f" gives "B".
		if (transactionType != null && transactionType.trim().equals("F"))
			return "H";
		return "B";
	}

	private static Result run(String server, String className, Object param, boolean remote) {
		// The array goes to the task as one parameter object, not spread into separate arguments.
		return remote ? new RemoteTask(server).exec(className, param) : LocalTask.exec(className, param);
	}
}
