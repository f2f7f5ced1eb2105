/*
 * Totals the COI, FEE, RRDP and EPU payments posted to a policy on one pay date, read from that
 * month's statement file. The total is returned as a string with code 0, or the error message with
 * code 1.
 */
package rte.bl.universal.service.surrender;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class GetSurChargeUlStm implements Task{
	
	public Result execute(Object input){
		try{
			String[] params = (String[])input; 
			System.out.println("PolicyNo : "+params[0]+"	PayDate : "+params[1]);
			return new Result(getChargeStm(params[0],params[1]),0);
			 
		}
		catch(Exception e){
			return new Result(e.getMessage(),1);
		}
	}
	private String getChargeStm(String policyNo,String payDate)throws Exception{
		
		String strYm = payDate.substring(0,6);
		Mrecord ulStm = CFile.opens("ulstatement"+strYm+"@universal");
		System.out.println("Open File "+"ulstatement"+strYm+"@universal"+" Success");
		boolean found = true;
		// The scan starts from great(policyNo) and runs only while rows belong to the policy, so
		// with no matching rows the total stays "0".
		found = ulStm.great(policyNo);
		String surCharge = "0";
		while(found && ulStm.get("policyNo").equals(policyNo)){
			System.out.println("********* in FOR LOOP");
			if(ulStm.get("transactionDate").equals(payDate)){
				System.out.println("********* transaction Type : "+ulStm.get("transactionType"));
				if (ulStm.get("transactionType").equals("COI")||ulStm.get("transactionType").equals("FEE")||
					ulStm.get("transactionType").equals("RRDP")||ulStm.get("transactionType").equals("EPU")) 
						surCharge = M.addnum(surCharge,ulStm.get("payment"),0);							
			
			}
				// Advances on every row of the policy; the date and type tests only decide whether
				// the payment is added through M.addnum.
				found = ulStm.next();
		}
		ulStm.close();
		return surCharge;
	}
}
