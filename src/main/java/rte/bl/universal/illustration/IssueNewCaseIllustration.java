/*
 * Issues a new illustration for an application and makes it the latest for its policy. It builds
 * the data from the underwriting application, inserts it with status "U" under the given user, and
 * submits it against the policy number. It then sets latestID to the new ID on each record filed
 * under that policy number. The parameter holds yymm, the application number, the user ID and the
 * policy number, in that order.
 */
package rte.bl.universal.illustration;

import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.cfile.CFile;
import utility.ul.Illustration;

public class IssueNewCaseIllustration extends Mrte{

	public boolean paramOK(Object param){
		return CheckParam.checkStringArray(param, (short)0);
	}

	public Object result(Object param) throws Exception {

		String[] p = (String[])param;
		String yymm = p[0]
			, applicationNo = p[1]
			, userID = p[2]
			, policyNo = p[3];
		Mrecord mrIll = CFile.opens("universal", "ulillustration");
		//get new info.
		Illustration newIll = (Illustration)new CreateFromAppln().result(new String[]{yymm, applicationNo});
		//insert new info.
		RteIllustration rteIll = new RteIllustration();
		String illustID = rteIll.insertIllustration(mrIll, newIll, "U", userID);
		rteIll.submitApplication(mrIll, illustID, policyNo);
		//update old.
		mrIll.start(1);
		// The scan uses key index 1 and stops at the first record whose policyNo differs.
		for(boolean ok = mrIll.equal(policyNo); ok && mrIll.get("policyNo").compareTo(policyNo) == 0; ok = mrIll.next()){

			mrIll.set("latestID", illustID);
			mrIll.update();
		}
		return illustID;
	}
}
