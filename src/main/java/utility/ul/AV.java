package utility.ul;

import java.util.Vector;

import manit.rte.RemoteTask;
import manit.rte.Result;

import utility.rteutility.LocalTask;
import utility.rteutility.PublicRte;

/**
 * Account value of a universal-life policy at a date: the regular-premium (RP) and top-up (TP)
 * totals and their series. Each value is worked out by the master module's task that already
 * does it (RteGetAVRp, RteGetAVTp, RteGetRegularSeries, RteGetTopUpSeries), from the balance,
 * statement, interest and series files. With the remote flag set the task runs on the
 * application server "bluniversal", else in this process; new AV() takes the process's flag
 * (PublicRte.isRemote()).
 */
public class AV {

	/**
	 * Used only when remote is set; otherwise the task runs in this process under the same name.
	 */
	private static final String SERVER = "bluniversal";
	private static final String MASTER = "rte.bl.universal.master.";

	private final boolean remote;

	public AV() {
		this(PublicRte.isRemote());
	}

	public AV(boolean remote) {
		this.remote = remote;
	}

	/**
	 * RP account value at calDate: the last balance snapshot plus the statement movements and RP
	 * interest after it. Premiums dated calDate itself are not counted yet.
	 */
	public String avRp(String policyNo, String calDate) throws Exception {
		// With two parameters the task counts premiums up to the day before calDate.
		return (String) run("RteGetAVRp", new String[] { policyNo, calDate });
	}

	/**
	 * RP account value as the scan sees it on scanDate: premiums dated scanDate are counted too.
	 */
	public String avRpForScan(String policyNo, String scanDate) throws Exception {
		// The trailing "S" is the only difference from avRp; it makes the task count premiums
		// dated scanDate.
		return (String) run("RteGetAVRp", new String[] { policyNo, scanDate, "S" });
	}

	/**
	 * TP account value at calDate, built as avRp from the balance's top-up account.
	 */
	public String avTp(String policyNo, String calDate) throws Exception {
		return (String) run("RteGetAVTp", new String[] { policyNo, calDate });
	}

	/**
	 * TP account value as the scan sees it on scanDate: payments dated scanDate are counted too.
	 */
	public String avTpForScan(String policyNo, String scanDate) throws Exception {
		return (String) run("RteGetAVTp", new String[] { policyNo, scanDate, "S" });
	}

	/**
	 * The regular-premium series at calDate, one String[] each: {premiums paid in the series (2
	 * digits), "00", "00", value, seriesNo, endSeriesDate, seriesAtPremium}. Empty when the policy
	 * is forced off.
	 */
	public Vector getAvRpSeries(String policyNo, String calDate) throws Exception {
		return (Vector) run("RteGetRegularSeries", new String[] { policyNo, calDate });
	}

	/**
	 * The top-ups paid on or before calDate, one String[] each: {years, months, days since the
	 * top-up, value, payDate} (and lastUpdateInterest when the value is not zero). Empty when the
	 * policy is forced off.
	 */
	public Vector avTpSeries(String policyNo, String calDate) throws Exception {
		return (Vector) run("RteGetTopUpSeries", new String[] { policyNo, calDate });
	}

	private Object run(String task, String[] param) throws Exception {
		// Both paths take the fully qualified task name and return a Result, so the one status
		// check below covers both.
		Result r = remote ? new RemoteTask(SERVER).exec(MASTER + task, param) : LocalTask.exec(MASTER + task, param);
		// Any non-zero status is a failure. The message reads param[0] and param[1], so every
		// param array must hold at least two elements.
		if (r.status() != 0)
			throw new Exception(task + " " + param[0] + " " + param[1] + ": " + r.value());
		// The value's type depends on the task: a String for an account value, a Vector for a
		// series. The public methods cast it.
		return r.value();
	}
}
