/*
 * Finds, for the policy number passed in, the ulbalanceaccount row with the latest balanceDate and
 * returns that date with its rpAccount and tpAccount values. The scan starts at policy number plus
 * "00000000" and moves forward while policyNo still matches. At each row it keeps the one whose
 * date compares higher than the best so far. When no row matches, the defaults "00000000", "0.00"
 * and "0.00" are returned.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteSearchUlbalanceInRegular implements Task{
	 public Result execute(Object in){
	 	String inputPolicyNo = (String)in;
	 	Vector vResultBalance = new Vector();
	 	Mrecord mulbalanceInRegular = Masic.opens("ulbalanceaccount@universal");
	 	String[] balanceInRegular = new String[3];
	 		// balanceInRegular[0] = balance date, [1] = RP, [2] = TP 
	 	balanceInRegular[0]="00000000";
    	balanceInRegular[1]="0.00";
    	balanceInRegular[2]="0.00";
    
    	boolean ret=mulbalanceInRegular.equalGreat(inputPolicyNo+balanceInRegular[0]);
    	while ((ret)&&(inputPolicyNo.compareTo(mulbalanceInRegular.get("policyNo"))==0)){
    		// Dates are compared as strings, which orders them correctly only because they are
    		// fixed-width digit strings; for example, "20230105" beats "20221231".
    		if(balanceInRegular[0].compareTo(mulbalanceInRegular.get("balanceDate"))<0){
    			balanceInRegular[0]=mulbalanceInRegular.get("balanceDate");
    			balanceInRegular[1]=mulbalanceInRegular.get("rpAccount");
    			balanceInRegular[2]=mulbalanceInRegular.get("tpAccount");
    		}
    		ret=mulbalanceInRegular.next();
    	
    	}
    	vResultBalance.add(balanceInRegular);
    	if(vResultBalance.size()==0)
	   		return new Result(M.stou("\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7")+"Rte Error number = "+mulbalanceInRegular.lastError()
	  			,1);
	  		
    	// The Vector holds one three-string array, returned with code 0.
    	return new Result(vResultBalance, 0);
	 }

}
