package rte.search.receipt;

import java.util.Vector;

import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

/**
 * Task: the receipt-control records of one policy, for ordinary, industrial and whole-life
 * policies (orctrl, irctrl or wrctrl@receipt, by the policy type). Its parameter is {policyType,
 * policyNo, statuses[, "true"]}: the records whose currentStatus is one of the letters of statuses
 * (every record where statuses is blank), in pay-period order, each as its bytes; with "true" the
 * value begins with the records' field names (String[]) and lengths (int[]). Status 1 is a
 * parameter it cannot take, 2 a file it cannot read.
 */
public class SearchByPolicy implements Task {

	public Result execute(Object param) {
		if (!(param instanceof String[]) || ((String[]) param).length < 3)
			return new Result("Invalid Parameter", 1);
		String[] p = (String[]) param;
		String file;
		// A blank type falls to the default case. Only the first letter counts, in either case, so
		// "ord" reads orctrl.
		switch (p[0].trim().length() == 0 ? ' ' : Character.toUpperCase(p[0].charAt(0))) {
		case 'O':
			file = "orctrl@receipt";
			break;
		case 'I':
			file = "irctrl@receipt";
			break;
		case 'W':
			file = "wrctrl@receipt";
			break;
		default:
			return new Result("no receipt file for policy type " + p[0], 1);
		}
		try {
			// -1: these files have no key on policyNo, so search reads them through. The flag must
			// be "true" exactly, after trimming.
			return new Result(search(file, -1, p[1], p[2], p.length > 3 && p[3].trim().equals("true")), 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	/**
	 * The policy's records of a receipt-control file, as the task gives them. policyKey is the
	 * number of the file's key that begins with policyNo and goes on with payPeriod; -1 where no
	 * key does, and the whole file is read.
	 */
	public static Vector search(String fileName, int policyKey, String policyNo, String statuses, boolean withLayout)
			throws Exception {
		Mrecord ctrl = CFile.opens(fileName);
		Vector found = new Vector();
		if (policyKey >= 0) {
			ctrl.start(policyKey);
			// The records follow the key, which already gives payPeriod order. Reading stops at
			// the first record of another policy.
			for (boolean more = ctrl.equal(policyNo); more && ctrl.get("policyNo").equals(policyNo); more = ctrl.next())
				if (wanted(ctrl, statuses))
					found.addElement(ctrl.copy());
		} else {
			// put in payPeriod and rpNo order as read; equal ones stay in the file's order
			for (boolean more = ctrl.first(); more; more = ctrl.next())
				if (ctrl.get("policyNo").equals(policyNo) && wanted(ctrl, statuses)) {
					Record r = ctrl.copy();
					int at = found.size();
					// Insertion sort that steps back only past strictly greater values, so records
					// with equal payPeriod and rpNo keep their read order. The text comparison
					// holds only while both fields are fixed width.
					while (at > 0 && order(r).compareTo(order((Record) found.elementAt(at - 1))) < 0)
						at--;
					found.insertElementAt(r, at);
				}
		}
		Vector value = new Vector();
		if (withLayout) {
			// The layout is read before ctrl is closed below.
			String[] names = ctrl.layout().fieldName();
			int[] lengths = new int[names.length];
			for (int i = 0; i < names.length; i++)
				lengths[i] = ctrl.layout().length(names[i]);
			value.addElement(names);
			value.addElement(lengths);
		}
		ctrl.close();
		for (int i = 0; i < found.size(); i++)
			value.addElement(((Record) found.elementAt(i)).getBytes());
		return value;
	}

	private static String order(Record r) {
		return r.get("payPeriod") + r.get("rpNo");
	}

	private static boolean wanted(Record ctrl, String statuses) {
		// Only the first character of currentStatus is compared. A null or blank statuses keeps
		// every record.
		return statuses == null || statuses.trim().length() == 0 || statuses.indexOf(ctrl.get("currentStatus").charAt(0)) >= 0;
	}
}
