package utility.branch;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * Rules on cheques that agents pay premiums with: the head office approves amounts an agent may pay
 * by cheque above the limit the agent's cheques are authorized for (agchequeapprove@cbranch, one row
 * an approval, by sales ID and date).
 */
public class ChequeProcedure {

	public ChequeProcedure() {
	}

	/**
	 * The amount of the agent's latest approval dated on or before today, two decimals; "0.00"
	 * when the agent has none.
	 */
	public String getLastApprovedAmount(String salesID) throws Exception {
		String id = salesID == null ? "" : salesID.trim();
		if (id.length() == 0)
			return "0.00";
		Mrecord approve = CFile.opens("agchequeapprove@cbranch");
		try {
			int width = approve.layout().length("salesID");
			// The ID is padded to the field's width so the date lines up after it: width 8 and
			// "A12" give "A12" and five blanks. A longer ID is kept whole.
			String key = (id + M.clears(' ', width)).substring(0, Math.max(width, id.length()));
			// equalLess reaches the last key at or before ID + today. The salesID check turns down
			// a row that belongs to another agent.
			if (approve.equalLess(key + DateInfo.sysDate()) && approve.get("salesID").equals(id))
				return M.addnum(approve.get("approvedAmount"), "0", 2);
			return "0.00";
		} finally {
			approve.close();
		}
	}
}
