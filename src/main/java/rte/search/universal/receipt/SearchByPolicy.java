package rte.search.universal.receipt;

import manit.rte.Result;
import manit.rte.Task;

/**
 * Task: the receipt-control records (ulrctrl@universal) of one universal-life policy. Its
 * parameter is {policyType, policyNo, statuses[, "true"]}, policyType "U": the records whose
 * currentStatus is one of the letters of statuses (every record where statuses is blank), in
 * pay-period order, each as its bytes; with "true" the value begins with the records' field names
 * (String[]) and lengths (int[]). Status 1 is a parameter it cannot take, 2 a file it cannot read.
 */
public class SearchByPolicy implements Task {

	/** ulrctrl's key 1: policyNo, payPeriod, rpNo. */
	private static final int POLICY_KEY = 1;

	public Result execute(Object param) {
		if (!(param instanceof String[]) || ((String[]) param).length < 3)
			return new Result("Invalid Parameter", 1);
		String[] p = (String[]) param;
		// Only "U" is taken, trimmed and in either case.
		if (!p[0].trim().equalsIgnoreCase("U"))
			return new Result("no universal-life receipt file for policy type " + p[0], 1);
		try {
			// Key 1 starts with policyNo, so only this policy's records are read, already in
			// pay-period order and without the sort.
			return new Result(rte.search.receipt.SearchByPolicy.search("ulrctrl@universal", POLICY_KEY, p[1], p[2],
					p.length > 3 && p[3].trim().equals("true")), 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}
}
