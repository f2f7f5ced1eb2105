/*
 * Classifies a policy for surrender with a single-letter status. For params[2] of "H" or "I", the
 * status of the policy's latest uncancelled force record is tried first. When that gives "F", the
 * loan check returns "T" if a loan transaction exists on sysDate, "C" if the loan status is "C",
 * and "F" otherwise.
 */
package rte.bl.universal.service.surrender;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.AccDateInfo;

public class CheckRetLoan implements Task
{
	public Result execute(Object input)
	{
		try
		{
			
			String[] params = (String[]) input;
			String result = "F";
			if("HI".indexOf(params[2])>-1)
			result = checkForce(params[0]);
			
			if(result.equals("F"))
			result = checkRetLoan(params[0],params[1]);
			
			return new Result(result,0);
		}
		catch(Exception e)
		{
			return new Result(e.getMessage(),-1);
		}	
	}
	private String checkRetLoan(String policyNo,String sysDate)throws Exception{
		
		Mrecord mstLoan = CFile.opens("ulloan@universal");
		// The transaction file is picked by accounting date, so its name comes from AccDateInfo,
		// while the key inside it still uses the raw sysDate.
		String strAccDate = AccDateInfo.checkAccDate(sysDate);
		Mrecord mstLoanTrans = CFile.opens("lnrtrnu"+strAccDate+"@srvservice");
		boolean found =false;
		String ret = "F";
		
		
		if(mstLoan.equal(policyNo)){
			System.out.println("found policyNo : "+policyNo+" at file loan");
			System.out.println("key..."+policyNo+sysDate);
			if(mstLoanTrans.equal(policyNo+sysDate))
				ret = "T";
			else{
				if(mstLoan.get("status").equals("C"))
					ret = "C";
			}
		}
		
		mstLoan.close();
		mstLoanTrans.close();
		
		return ret;
		
	}
	private String checkForce(String policyNo)throws Exception{
		
		 Mrecord checkRefund = CFile.opens("ulforce@universal");
		 String forceStatus = "F";
		 // last force record of the policy, only when not cancelled
		 if(checkRefund.equalLess(policyNo+"99999999"))
			{
			// equalLess can land on an earlier policy's record, so policyNo is checked again; a
			// cancelDate other than "0" leaves the status at "F".
			if(checkRefund.get("policyNo").equals(policyNo)&&M.cmps((checkRefund.get("cancelDate")),"0")==0){
				forceStatus = checkRefund.get("forceStatus");
			}
		}
		 checkRefund.close();
		return forceStatus;
	}
}
