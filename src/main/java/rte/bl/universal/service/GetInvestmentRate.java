/*
 * Answers a task request with one rate entry per calendar month between two dates for a plan.
 * execute opens the investmentrate file into the interest field, getRateStartToDate loops over the
 * months, and the private getInvestmentRate reads that field. Each entry pairs the rate from the
 * file with a promotion rate from ULScanInterest_new, raised to the investment rate when that one
 * is higher.
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.scanul.ULScanInterest_new;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class GetInvestmentRate implements Task {
    /**
     * Opened in execute before the month loop runs and read by getInvestmentRate, so that method
     * needs execute to have opened it first.
     */
    Mrecord interest = null;
    
    public Result execute(Object request) {

        try {
       
            /*---------------------
              (0) Get Param
            ---------------------*/
            String[] param = (String[])request;
            // The request must be a String array of planCode, startDate, toDate and deductType;
            // both dates are read as yyyymm prefixes.
            String planCode = param[0];
            String startDate = param[1];
            String toDate = param[2];
            String deductType = param[3];

            /*---------------------
              (0) Open File
            ---------------------*/
	    interest = CFile.opens("investmentrate@universal");
            
            /*---------------------
              (0) Get Rate
            ---------------------*/
            Vector rateTable = getRateStartToDate(planCode, startDate, toDate, deductType);

            interest.close();
            

            // Code 0 carries the Vector of String arrays, and a failure returns the exception
            // message with code -1.
            return new Result((Object)rateTable, 0);
            
        }
        catch ( Exception e ) {
        	return new Result(e.getMessage(), -1);
        }
    }
    
    /*
    		 ======================================
  			Monthly rates from start month to end month
                 ======================================
     */
    
    private Vector getRateStartToDate(String planCode, String startDate, String toDate, String deductType) throws Exception
    {
	  ULScanInterest_new UI = new ULScanInterest_new();
   
            String sy = startDate.substring(0,4),sm = startDate.substring(4,6);
           
            Vector vInterest = new Vector();
            String nYyyyMm;
            String investmentRate;
            String promotionRate = "0.00";
            String outInterest = "0.00";
            String outPromotion = "0.00";
            String calDate;

            // The comparison uses yyyymm strings, so both end months are included. For example, a
            // start of 20240115 and an end of 20240310 give the entries for 202401, 202402 and
            // 202403.
            while ( M.cmps(sy+sm,toDate.substring(0,6)) <= 0 ) {
	                    // last day of the month
	                    calDate = DateInfo.lastDayOfMonth(sy+sm+"01");

			  investmentRate = UI.getInvestmentRate(planCode, calDate,deductType, "RP");
                          promotionRate =   UI.getPromotionRate(planCode, calDate, "RP");
                          // When M.cmps ranks the investment rate above the promotion rate, the
                          // promotion rate is raised to it.
                          if ( M.cmps(investmentRate, promotionRate) > 0)  promotionRate = investmentRate;
                          
			    /*-------------------
			      Cal Rate
			      ---------------------*/ 
			      
			    outPromotion = M.edits(promotionRate);
			    // This rate comes from the investmentrate file, not from the scan class;
			    // deductType plays no part in it.
			    outInterest = M.edits(getInvestmentRate(planCode, calDate));


                            // Each entry is {file rate, last day of month, promotion rate}, both
                            // rates formatted through M.edits.
                            vInterest.addElement(new String[] {outInterest, calDate, outPromotion} );
                            // Stepping from the month-end date moves to the following month, and
                            // only its year and month are kept.
                            nYyyyMm = DateInfo.nextMonth(calDate, 1);
                            sy = nYyyyMm.substring(0,4);
                            sm = nYyyyMm.substring(4,6);
  	   }
            return vInterest;
                

    }
    
    //Generate Interest Rate
    private String getInvestmentRate(String mplanCode, String mnfromDate)
        throws Exception
    {

        String loc_planCode = mplanCode;
        String loc_rateCode = "N";
    	
        System.out.println("PlanCode : "+loc_planCode+"\tCalDate : "+mnfromDate);
        
    	// Plan codes are padded to four characters so the key lines up. For example, "AB1" gives
    	// the probe key "NAB1 " followed by the date.
    	if ( loc_planCode.length() == 3 ) loc_planCode += " ";
    	
        // less positions on the key just below the probe. A rate is accepted only if that record
        // has the same flag and plan and a startDate on or before the date; every other case gives
        // "0.00".
        if ( interest.less(loc_rateCode + loc_planCode + mnfromDate ) ) {
        	System.out.println("Found Rate : "+interest.get("rate"));
    		if ( (loc_rateCode + loc_planCode.trim()).compareTo(interest.get("deleteFlag") + interest.get("planCode")) == 0 ) {
                        System.out.println("Found Rate : "+interest.get("startDate"));
                        
                if ( interest.get("startDate").compareTo( mnfromDate ) <= 0 )
                	return interest.get("rate");
                else
                	return "0.00";
    		}
            else
                return "0.00";
        }
        else
            return "0.00";

    }
}
