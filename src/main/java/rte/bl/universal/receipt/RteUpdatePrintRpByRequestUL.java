/*
 * Forwards a request to mark receipts as printed to ULReceiptServer and returns its resulting
 * vector with status 0. The parameter array holds typeOfPolicy, a Vector, reasonCode and userID,
 * plus an optional fifth rpType that defaults to "T". The server is built with characters 2–3 of
 * the system date, and any exception returns status -1 with its message.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.rte.Result;
import manit.rte.Task;

import utility.support.DateInfo;

public class RteUpdatePrintRpByRequestUL implements Task {
   public Result execute(Object r){
    if (!(r instanceof Object [])) {
		    return (new Result (M.stou("Parameter must be Array  (typeOfPolicy, " +
		    		      "Vector of PolicyNo,reasonCode,userID )") ,-1));
	    }
	    Object [] rp = (Object [])r ;
	    System.out.println("Parameter..................in RteUpdateReceiptByRequestUL................"+rp.length);   
	    try{
	    		String typeOfPolicy = (String) rp[0] ;
	    		
	    		System.out.println("type in update........................>"+typeOfPolicy);
	    	   	Vector aVector = (Vector) rp[1];
	    	   	String reasonCode = (String) rp[2];
	    	   	String userID = (String) rp[3];
	    	   	String rpType="T";
	    	   	if (rp.length==5) {
	    	   		rpType = (String) rp[4];
	    	   	}
			    // The server is created per call, so no state is kept between requests.
			    ULReceiptServer urs = new ULReceiptServer(typeOfPolicy, DateInfo.sysDate().substring(2,4)); 

			    Vector tmpVt = urs.alreadyPrintRequestRpToRpForm(aVector,typeOfPolicy,reasonCode,userID,rpType);
			    return new Result(tmpVt,0); 

	    	}
			catch(Exception e) {
					return new Result(e.getMessage(),-1);    	
			}
  }
    
  }
