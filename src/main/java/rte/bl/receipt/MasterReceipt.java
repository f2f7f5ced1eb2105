/*
 * Both methods scan one policy's receipt records, starting at equalGreat(polcy) and stopping at
 * the first record with another policyNo. getReservedRp counts the matching records and finds
 * their largest payPeriod, while findLastPayPeriod only finds the largest. Pay periods are
 * compared as strings, so they must all be the same width.
 */
package rte.bl.receipt;

import manit.M;
import manit.Mrecord;

public class MasterReceipt{
  String year,typeOfRp;
  String frange="";
  Mrecord rprange;


  public MasterReceipt(){
  }
  

	/**
	 * Matches originalStatus N, currentStatus N, W, K, U or D, and payPeriod not below
	 * maxPayPeriod. Returns the largest matching payPeriod ("0000" if none match) and the count
	 * formatted by M.itoc.
	 */
	public String[] getReservedRp(Mrecord recPhtMas, String polcy,String maxPayPeriod) {
		String str[] = { "0000", "0" };
		String largestPayPeriod = "0000";
		int numOfResRp = 0;
		for (boolean flg = recPhtMas.equalGreat(polcy); flg
				&& polcy.compareTo(recPhtMas.get("policyNo")) == 0; flg = recPhtMas
				.next())

			if ("N".indexOf(recPhtMas.get("originalStatus")) >= 0
					&& "NWKUD".indexOf(recPhtMas.get("currentStatus")) >= 0
					&& maxPayPeriod.compareTo(recPhtMas.get("payPeriod")) <=0
					) {
				if (largestPayPeriod.compareTo(recPhtMas.get("payPeriod")) < 0)
					largestPayPeriod = recPhtMas.get("payPeriod");
				numOfResRp+=1;
			}

		str[0] = largestPayPeriod;
		str[1] = M.itoc(numOfResRp);
		System.out.println("IN GET RESREVED RP *************"+str[0] +"    "+str[1]+"****************************");
		return str;
	}
	
	public  String [] findLastPayPeriod(Mrecord recPhtMas, String polcy){
		String largestPayPeriod = "0000";
		
		for (boolean flg = recPhtMas.equalGreat(polcy); flg
				&& polcy.compareTo(recPhtMas.get("policyNo")) == 0; flg = recPhtMas
				.next())

			if 	(				
					"N".indexOf(recPhtMas.get("originalStatus")) >= 0 && 
					"TC".indexOf(recPhtMas.get("rpNo").charAt(0)) <0 &&
				    ("PBE".indexOf(recPhtMas.get("currentStatus")) >= 0) &&
				    (largestPayPeriod.compareTo(recPhtMas.get("payPeriod")) <= 0)
				){
				largestPayPeriod = recPhtMas.get("payPeriod");			
			}
		
		return new String[] { largestPayPeriod };
	}
	
}
