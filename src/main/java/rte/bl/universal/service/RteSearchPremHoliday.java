package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

/**
 * RteSearchPremHoliday is task for getting premium holiday for the input policy number.
 * @see manit.rte.Task
*/
public class RteSearchPremHoliday implements Task {
/**
 * Search Routine.
 * <br>Input = policyNo
 * <br>Output = Vector of ( policyNo[0], sequence[1], startDate[2], endDate[3],
 * newEffectiveDate[4], flag[5] )
*/
	public Result execute(Object obj) {
		try {
			Vector vt = searchPremHoliday((String) obj);
			return new Result(vt, 0);
		} catch  (Exception e) {
			return new Result(e.getMessage(), -1);
		}
	}

	/**
	 * Logic to read premium holiday records, latest first.
	 * @param	policyNo	String : policy number.
	 * @return	Vector
	 */
	public Vector searchPremHoliday(String policyNo) throws Exception {
		Mrecord premHolidayFile = CFile.opens("ulpremiumholiday@universal");
		Vector vt = new Vector();
		// Starts just below the policy number followed by "99" and walks backwards, so holidays
		// come out latest sequence first until the policy number changes.
		for (boolean ok = premHolidayFile.less(policyNo + "99");
			ok && premHolidayFile.get("policyNo").equals(policyNo);
			ok = premHolidayFile.previous()) {
				vt.addElement(  new String[] { premHolidayFile.get("policyNo"),
												premHolidayFile.get("sequence"),
												premHolidayFile.get("startDate"),
												premHolidayFile.get("endDate"),
												premHolidayFile.get("newEffectiveDate"),
												premHolidayFile.get("flag") });
		}

		premHolidayFile.close();
		// A policy with no holidays is reported as an exception, which execute returns with code
		// -1.
		if (vt.size() == 0) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		}
		return vt;
	}
}
