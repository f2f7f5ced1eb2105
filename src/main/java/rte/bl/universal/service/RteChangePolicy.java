/*
 * A remote task that overwrites the sum, the regular and top-up premiums, and the two policy
 * statuses and their dates on one universallife record. The record is found by the policy number
 * in element 0 of the string array, and elements 1 to 7 hold the new values.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class RteChangePolicy implements Task{
public RteChangePolicy(){}

	public Result execute(Object param){
		System.out.println("************ RteChangePolicy ***************");
		try{
			String policy[] = (String[])param;
			String result = changPolicy(policy);
			// Status 0 is returned whether or not the update succeeded; only the message text
			// differs.
			return new Result(result,0);
		}catch(Exception e){
			// A missing policy, a bad parameter or a file error comes back as status -1 with the
			// exception message.
			return new Result(e.getMessage(),-1);
		}
	}
	private String changPolicy(String policy[])throws Exception{
		Mrecord mstp = null;
		mstp = CFile.opens("universallife"+"@"+"universal");
		// The policy number is trimmed before the lookup, so any surrounding spaces in the
		// parameter are ignored.
		if(!mstp.equal(policy[0].trim()))
			throw new Exception(M.stou("äÁè¾ºàÅ¢¡ÃÁ¸ÃÃÁì¹Õé"));
		mstp.set("sum",policy[1]);
		mstp.set("regularPremium",policy[2]);
		mstp.set("topUpPremium",policy[3]);
		mstp.set("policyStatus1",policy[4]);
		mstp.set("policyStatus2",policy[5]);
		mstp.set("policyStatusDate1",policy[6]);
		mstp.set("policyStatusDate2",policy[7]);
		String result = "";
		if(mstp.update())
			result = "Update Master Success";
		else
			result = "Update Master Faile";
		// The file is closed only on this path; an exception above skips the close.
		mstp.close();
		return result;
	}
	
}
