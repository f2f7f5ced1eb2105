/*
 * Links an existing illustration to an application once it still matches that application's data,
 * then points the related illustration records at it. It loads the illustration and the branch
 * application record. It rebuilds an Illustration from the underwriting application when the
 * branch record holds an application number, or from the branch new-business files otherwise, and
 * exits unless FncIllustration.compare accepts both. It then stamps the policy number and status
 * on the chosen illustration, and sets latestID to its ID on the records filed under the
 * application number and, for in-force cases, under the policy number.
 */
package rte.bl.universal.illustration;

import manit.M;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.cfile.CFile;
import utility.ul.FncIllustration;
import utility.ul.Illustration;

public class ChangeNewCaseIllustration extends Mrte{

	public boolean paramOK(Object param){
		return CheckParam.checkStringArray(param, (short)0);
	}

	public Object result(Object param) throws Exception{

		// The parameter holds the application number first and the illustration ID second.
		String[] p = (String[])param;
		String applicationNo = p[0]
			, illustID = p[1];
		Mrecord mrIll = CFile.opens("universal", "ulillustration")
			, mrApp = CFile.opens("cbranch", "nbapplication");
		if(!mrIll.equal(illustID)) exit(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00e0\u00c5\u00a2\u00cd\u00e9\u00d2\u00a7\u00cd\u00d4\u00a7\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8"));
		if(!mrApp.equal(applicationNo)) exit(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba \u00a1\u00b8.\u00aa\u00d1\u00e8\u00c7\u00a4\u00c3\u00d2\u00c7\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8"));
		// Exits only when the illustration already carries a policy number that M.itis does not
		// treat as '0', and that number matches neither the application number nor the
		// application's policy number.
		if(!M.itis(mrIll.get("policyNo"), '0')
		&& mrIll.get("policyNo").compareTo(applicationNo) != 0
		&& mrIll.get("policyNo").compareTo(mrApp.get("policyNo")) != 0){

			exit(M.stou("\u00e3\u00aa\u00e9\u00a1\u00d1\u00ba \u00a1\u00b8.\u00cd\u00d7\u00e8\u00b9\u00e1\u00c5\u00e9\u00c7 "+mrIll.get("policyNo")));
		}
		Illustration oldIll = new RteIllustration().searchIllustration(mrIll, illustID)
			, newIll = null;

		// A non-'0' underwriting application number on the branch record selects the monthly
		// underwriting files, using the branch record's yymm.
		if(!M.itis(mrApp.get("applicationNo"), '0')) newIll = (Illustration)new CreateFromAppln().result(
			new String[]{mrApp.get("yymm"), mrApp.get("applicationNo")});
		else newIll = (Illustration)new CreateFromNB().result(applicationNo);

		if(!FncIllustration.compare(oldIll, newIll)) exit(M.stou("\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e3\u00b9\u00e3\u00ba\u00e0\u00ca\u00b9\u00cd\u00a2\u00d2\u00c2\u00e4\u00c1\u00e8\u00ca\u00cd\u00b4\u00a4\u00c5\u00e9\u00cd\u00a7\u00a1\u00d1\u00ba\u00a4\u00d3\u00a2\u00cd"));


		// Until a policy is issued, the application number stands in as the key that the loops
		// below match on. Status becomes "C" in that case and "P" once a policy number exists.
		String policyNo = M.itis(mrApp.get("policyNo"), '0') ? applicationNo : mrApp.get("policyNo");

		//update new.
		mrIll.start(0);
		// Key index 0 is reselected and the record looked up again by illustID, so the update goes
		// to the illustration that was checked.
		if(mrIll.equal(illustID)){

			mrIll.set("policyNo", policyNo);
			mrIll.set("latestID", illustID);
			mrIll.set("status", M.itis(mrApp.get("policyNo"), '0') ? "C" : "P");
			mrIll.update();
		}
		//update old.
		mrIll.start(1);
		// On key index 1, equal positions at the first record with this number. next() advances
		// until policyNo differs, so only that run of records gets the new latestID.
		for(boolean ok = mrIll.equal(applicationNo); ok && mrIll.get("policyNo").compareTo(applicationNo) == 0; ok = mrIll.next()){

			mrIll.set("latestID", illustID);
			mrIll.update();
		}
		//if inforce case.
		if(!M.itis(mrApp.get("policyNo"), '0')){

			for(boolean ok = mrIll.equal(policyNo); ok && mrIll.get("policyNo").compareTo(policyNo) == 0; ok = mrIll.next()){

				mrIll.set("latestID", illustID);
				mrIll.update();
			}
		}

		return true;
	}
}
