/*
 * Writes a new register number and print date onto one transaction record in the alutrn file for a
 * given date. execute expects seven strings and returns code 0, or code 2 with the exception
 * message, which includes the case where the file status is below 2.
 */
package rte.bl.universal.service.alterate;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteUpdateUlRegisterNo implements Task 
{
	
	public Result execute(Object obj)
	{
		String[] rxReq = (String[])obj;
		try 
		{  
			update(rxReq[0],rxReq[1],rxReq[2],rxReq[3],rxReq[4],rxReq[5],rxReq[6]);
			return new Result("",0);
			
		}
		catch (Exception e) 
		{
			return new Result(e.getMessage(),2);
		}	
	}
	private	void update(String yymmdd,String policyNo,String trnDate,String trnTime,String RgtNo,String prtDate,String keyTransaction) throws Exception
	{
		String fileName 	= "";
		String key  	 	= "";
		fileName = "alutrn"+yymmdd+"@universal";
		// The key joins policy number, transaction date, time and keyTransaction with no
		// separators, so each part must be given exactly as stored in the key.
		key 	= policyNo+trnDate+trnTime+keyTransaction;

		if (Masic.fileStatus(fileName)<2)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 ..")+ fileName  );

		Mrecord trn         	= Masic.opens(fileName);
		System.out.println(trnDate+":"+ this.getClass().getName()+" update file :"+ trn.name() +" keyString ="+ key);

		// A missing record is only logged and the method returns normally, so execute still
		// reports code 0.
		if (trn.equal(key))
		{
				trn.set("registerNo",RgtNo);
				trn.set("printDate",prtDate);
				if (trn.update())
				{
					System.out.println(trnDate+":"+ this.getClass().getName()+" update registerNo success..."+trn.get("policyNo")+" ==>"+ RgtNo +"  printDate ="+prtDate);
				}
		}
		else
		{
			System.out.println(trnDate+":"+ this.getClass().getName()+" Not found record ==> update fail..."+trnDate);
		}
		trn.close();
	}
	
}
