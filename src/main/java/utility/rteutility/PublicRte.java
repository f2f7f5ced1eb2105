package utility.rteutility;

import manit.rte.RemoteTask;
import manit.rte.Result;

/**
 * Runs a task by class name for the caller: on the named application server when the remote flag
 * is set, else in this process.
 */
public class PublicRte {

	/**
	 * One flag for the whole process: every caller and thread runs tasks the same way after
	 * setRemote.
	 */
	private static boolean remote;

	public static void setRemote(boolean isRemote) {
		remote = isRemote;
	}

	public static boolean isRemote() {
		return remote;
	}

	public static Result getResult(String server, String className, Object param) {
		return remote ? new RemoteTask(server).exec(className, param) : LocalTask.exec(className, param);
	}
}
