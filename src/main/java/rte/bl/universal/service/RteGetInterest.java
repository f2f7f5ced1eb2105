/*
 * Sums the interest posted to one policy between two dates and returns the total as a string;
 * par[0] is the policy, par[1] the start date and par[2] the end date. Interest rows sit in one
 * file per year, named ulinterest plus the four-digit year. interestRpTp opens each year's file in
 * turn and reads forward from the last transaction date reached.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class RteGetInterest implements Task {

	public Result execute(Object arg) {
            try {
                String[] par = (String[])arg;
                String interest = interestRpTp(par[0],par[1],par[2]);
        		return new Result(interest,0);
		} catch(Exception e) {
			return new Result(e.getMessage(),-1);
		}	

	}
     /**
      * Dates are compared as strings, so they must be in year-first form. The outer loop runs
      * while the last date read is on or before the day before endDate and the year has not passed
      * the end year.
      */
     private String interestRpTp(String policyNo,String startDate,String endDate)
				 throws Exception {
             String Sdate = startDate.substring(0,4);
             String Edate = endDate.substring(0,4);
             String transDate  = startDate;
             String eDate  = endDate;
             endDate = M.nextdate(endDate,-1);
             String interest = "0.00";
             System.out.println("Sdate = "+startDate+"  Edate = "+endDate);
        	while(M.cmps(transDate,endDate)<=0&&Sdate.compareTo(Edate)<=0)  //Loop on file
        	{
    	      Mrecord ulinterest = 
    		  			   CFile.opens("ulinterest"+Sdate+"@universal");
    	      System.out.println("Open ulinterest"+Sdate+"@universal Success");
    	      
    		    // Reading restarts after the key built from the policy and the last date summed. A
    		    // row of another policy, a row before startDate or a row after the original end
    		    // date ends the scan.
    		    boolean ok = ulinterest.great(policyNo+transDate);
     			while(ok)
    			{
    			  		String k = ulinterest.get("policyNo");
    			  		if(!k.equals(policyNo)|| M.cmps(ulinterest.get("transactionDate"),startDate)<0)
    			  				break;
    			  		if(M.cmps(ulinterest.get("transactionDate"),eDate)>0)
    			  			break;
    			  		transDate  	= ulinterest.get("transactionDate");
    		    	    // Each row's amount is added at six decimal places.
    		    	    interest	= M.addnum(interest,ulinterest.get("interest"),6);

                    ok = ulinterest.next();
    			}//EndWhle loop readfile

    			// Once transDate has reached eDate, it is also past the shifted endDate, so the
    			// outer loop ends without moving to the next year.
    			if(M.cmps(transDate,eDate)<0){
                   Sdate = M.addnum(Sdate,"1"); //add year
    			}
    			System.out.println("TransDate = "+transDate);
        	}//endWhle open file

         	return interest;
    }
}
