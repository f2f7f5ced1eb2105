/*
 * Writes a new investment rate and a matching loan rate, effective from a given start date, for
 * every plan code that PlanSpec lists for type 'U'. execute passes par (rate, start date, user id)
 * to insertRate. It returns "T" when every insert succeeded and "F" otherwise. For each plan, a
 * row already written today with the same start date is deleted first, so a second run on the same
 * day replaces that row instead of adding a copy.
 */
package rte.bl.universal.service;

import insure.PlanSpec;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class RteInsertUlRate implements Task {
	public Result execute(Object arg) {
		String intStr ="F";
		try {
    			String[] par = (String[])arg;
    			intStr = insertRate(par);
    		} catch(Exception e) {
    			System.out.println("Error Exception ReturnMature : "+e.getMessage());
    			e.printStackTrace(System.out);
    			return new Result(e.getMessage(),-1);
    		}
    		return new Result(intStr,0);

	}

    /**
     * Stops at the first failed insert and returns "F"; plans already written stay in the files.
     */
    public String insertRate(String[] par) throws Exception
    {
        String intStr = "F";
        String newRate = par[0]; // new interest rate
        String startDate  = par[1]; // new effective date
        String userId = par[2];
		String mstName = "@universal";
        String modifyDate = DateInfo.sysDate();
		String modifyTime = DateInfo.unformatTime(DateInfo.sysTime(6));
        Mrecord invest = null;
        Mrecord loan = null;
        
        invest = CFile.opens("investmentrate"+mstName);
        loan = CFile.opens("loanrate"+mstName);

        String[] plan = PlanSpec.planCodes('U');

        for(int i=0;i<plan.length;i++) {
        	// The key is "N", the plan code padded with blanks to four characters, the start date
        	// and today's date. equalGreat may land on a later row, so the fields are checked
        	// again before that row is deleted.
        	if (invest.equalGreat("N"+padBlank(plan[i],4)+startDate+modifyDate)) {
        		if (invest.get("planCode").trim().equals(plan[i].trim()) && invest.get("startDate").equals(startDate) && invest.get("modifyDate").equals(modifyDate)) {
		        	System.out.println("idelete plan = "+plan[i]);
		        	invest.delete();
        		}
        	}

        	if (loan.equalGreat("N"+padBlank(plan[i],4)+startDate+modifyDate)) {
        		if (loan.get("planCode").trim().equals(plan[i].trim()) && loan.get("startDate").equals(startDate) && loan.get("modifyDate").equals(modifyDate)) {
		        	System.out.println("ldelete plan = "+plan[i]);
		        	loan.delete();
        		}
        	}

            invest.set("planCode",plan[i]); invest.set("startDate",startDate);
            invest.set("rate",newRate);
            invest.set("userID",userId); invest.set("deleteFlag","N");
            invest.set("modifyDate",modifyDate); invest.set("modifyTime",modifyTime);
            if (!invest.insert())
            	return intStr;

           // loan rate is the investment rate plus 2
           loan.set("planCode",plan[i]); loan.set("startDate",startDate);
           // The sum is kept at two decimals, so a new rate of 3.50 gives a loan rate of 5.50.
           loan.set("rate",M.addnum(newRate,"2",2));
           loan.set("userID",userId); loan.set("deleteFlag","N");
           loan.set("modifyDate",modifyDate); loan.set("modifyTime",modifyTime);
           if (!loan.insert())
           	return intStr;
        }        
        return "T";
    }

    /**
     * Copies s into a string of size blanks, so "UL1" with size 4 becomes "UL1 ".
     */
    public static String padBlank(String s,int size) {
    	String pad = M.clears(' ',size);
		String m = M.strmove(s.length(),s,0,pad,0);
    	return m;
    }
	
}
