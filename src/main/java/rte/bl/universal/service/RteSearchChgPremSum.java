package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

/**
 * RteSearchChgPremSum is task for getting change premium summary for the input policy number.
 * @see manit.rte.Task
*/
public class RteSearchChgPremSum implements Task {
/**
 * Search Routine.
 * <br>Input = policyNo
 * <br>Output = Vector of ( policyNo[0], transactionDate[1], transactionType[2],
 * newAmount[3], oldAmount[4], attainedAge[5] )
*/
	public Result execute(Object obj) {
		try {
			Vector vt = searchChgPremSum((String) obj);
			return new Result(vt, 0);
		} catch  (Exception e) {
			return new Result(e.getMessage(), -1);
		}
	}

	/**
	 * Logic to read change premium summary records, latest first.
	 * @param	policyNo	String : policy number.
	 * @return	Vector
	 */
	public Vector searchChgPremSum(String policyNo) throws Exception {
		Mrecord chgPremSumFile = CFile.opens("ulchgpremsum@universal");
		Vector vt = new Vector();
		// Starts just below the policy number followed by "99999999" and walks backwards, so
		// records come out latest date first until the policy number changes.
		for (boolean ok = chgPremSumFile.less(policyNo + "99999999");
			ok && chgPremSumFile.get("policyNo").equals(policyNo);
			ok = chgPremSumFile.previous()) {
				vt.addElement(  new String[] { chgPremSumFile.get("policyNo"),
												chgPremSumFile.get("transactionDate"),
												chgPremSumFile.get("transactionType"),
												chgPremSumFile.get("newAmount"),
												chgPremSumFile.get("oldAmount"),
												chgPremSumFile.get("attainedAge") });
		}

		chgPremSumFile.close();
		// A policy with no records is reported as an exception, which execute returns with code
		// -1.
		if (vt.size() == 0) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		}
		return vt;
	}
}
