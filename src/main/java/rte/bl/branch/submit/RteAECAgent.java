package rte.bl.branch.submit;

import manit.Mrecord;

import utility.cfile.CFile;

/**
 * The submits of trainee (AEC) agents: aecagent@cbranch lists the trainees by sales ID, and
 * aecsubmit@cbranch records each receipt a trainee owns in a branch submit.
 */
public class RteAECAgent {

	/**
	 * Records the receipt of a submitted policy against its owner when the owner is a trainee; a
	 * receipt already recorded, an owner who is no trainee, or a branch without the trainee list
	 * leaves the files as they are.
	 */
	public static void insertTraineeSubmit(String policyNo, String ownerSalesID, String rpNo, String submitNo) throws Exception {
		if (!CFile.isFileExist("aecagent@cbranch"))
			return;
		Mrecord agent = CFile.opens("aecagent@cbranch");
		// The salesID check means a key match on another sales person counts as no trainee.
		boolean trainee = agent.equal(ownerSalesID) && agent.get("salesID").equals(ownerSalesID.trim());
		agent.close();
		if (!trainee)
			return;
		Mrecord submit = CFile.openbuild("aecsubmit@cbranch");
		try {
			String key = CFile.pad(submit, "salesID", ownerSalesID.trim()) + CFile.pad(submit, "submitNo", submitNo.trim())
					+ CFile.pad(submit, "policyNo", policyNo.trim()) + CFile.pad(submit, "rpNo", rpNo.trim());
			// The full key is sales person, submit, policy and receipt: a receipt already recorded
			// is left as it is, so the call can be repeated.
			if (submit.equal(key))
				return;
			submit.set("salesID", ownerSalesID);
			submit.set("submitNo", submitNo);
			submit.set("policyNo", policyNo);
			submit.set("rpNo", rpNo);
			if (!submit.insert())
				throw new Exception("cannot record the submit " + submitNo + " of trainee " + ownerSalesID + " error " + submit.lastError());
		} finally {
			submit.close();
		}
	}
}
