/*
 * Answers two kinds of query, chosen by the first character of params[0]. 'P' lists the regular
 * premium payments of one statement date, each as transactionDate, topupPayDate and PHAccount. 'S'
 * passes four keys to AVRPTP_new for a period series. Any other code returns null instead of a
 * Result.
 */
package rte.bl.universal.service.surrender;

import java.util.Vector;

import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.scanul.AVRPTP_new;

import utility.cfile.CFile;

public class GetPmFromStm implements Task
{
	public Result execute (Object input)
	{
		try
		{
			String[] params = (String[])input;
			switch (params[0].charAt(0)) {
			case 'P':
				return new Result(getPmFromStm(params[1],params[2]),0);
			case 'S':
				return new Result(getPeriodSeries(params[1],params[2],params[3],params[4]),0);
			}
		}
		catch (Exception e)
		{
			return new Result(e.getMessage(),-1);
		}
		return null;
	}

	private Vector getPmFromStm(String key1,String key2)throws Exception {
		// The monthly statement file is named from the first six characters of key2, so key2 must
		// be at least six long. The loop stops at the first row that belongs to another policy.
		Mrecord ulStm = CFile.opens("ulstatement"+key2.substring(0,6)+"@universal");
		Vector list = new Vector();
		
		boolean found = true;
		found = ulStm.great(key1);
		while (found && ulStm.get("policyNo").equals(key1)) {
			if (ulStm.get("transactionType").equals("PM") && 
				ulStm.get("premiumType").equals("RP") && 
				ulStm.get("transactionDate").equals(key2)) 
				list.addElement(new String[] {
												ulStm.get("transactionDate"),
												ulStm.get("topupPayDate"),
												ulStm.get("PHAccount")
											 });
				// This runs for every row, matching or not, because the if above covers only
				// addElement.
				found = ulStm.next();
		}	
		ulStm.close();
		return list;
	}

	private String[][] getPeriodSeries(String key1,String key2,String key3,String key4)throws Exception {
		AVRPTP_new pe = new AVRPTP_new();
		String[][] result = pe.getThisPeriodSeries(key1,key2,key3,key4);
        int row = result.length;
        System.out.println("ROW RESULT : "+row);
        for(int i=0; i<row; i++) {
        	System.out.println("Com : "+result[i][0] + "	Series : " + result[i][1]);	
        }
		return result;
	}
}
