/*
 * Sets the receipt number on the alcoi record linked to one transaction in the alutrn file for a
 * given date. execute expects six strings: date suffix, policy number, transaction date,
 * transaction time, receipt number and transaction key part. It returns code 0, or code 2 with the
 * exception message.
 */
package rte.bl.universal.service.alterate;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteUpdateUlRcpNo implements Task 
{
	
	public Result execute(Object obj)
	{
		String[] rxReq = (String[])obj;
		try 
		{  
			update(rxReq[0],rxReq[1],rxReq[2],rxReq[3],rxReq[4],rxReq[5]);
			return new Result("",0);
			
		}
		catch (Exception e) 
		{
			return new Result(e.getMessage(),2);
		}	
	}
	private	void update(String yymmdd,String policyNo,String trnDate,String trnTime,String RcpNo,String keyTransaction) throws Exception
	{
		String fileName 	= "";
		String key  	 	= "";
		fileName = "alutrn"+yymmdd+"@universal";
		key 	= policyNo+trnDate+trnTime+keyTransaction;

		// A file status below 2 stops the update with an exception whose message ends with the
		// file name.
		if (Masic.fileStatus(fileName)<2)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 ..")+ fileName  );

		Mrecord trn         	= Masic.opens(fileName);
		System.out.println(trnDate+":"+ this.getClass().getName()+" update file :"+ trn.name() +" keyString ="+ key);

		Mrecord clm         	= Masic.opens("alcoi"+yymmdd+"@universal");
		System.out.println(trnDate+":"+ this.getClass().getName()+" update file :"+ clm.name()+" rcpNo = "+RcpNo);
							
		if (trn.equal(key))
		{
			// The alcoi key is built from the found transaction's own fields rather than the
			// arguments; when no alcoi record matches, nothing is changed or logged.
			if(clm.equal(trn.get("policyNo")+trn.get("transactionDate")+trn.get("transactionTime")))
			{
				clm.set("rcpNo",RcpNo);
				if (clm.update())
				{
					System.out.println(trnDate+":"+ this.getClass().getName()+" update rcpNo success..."+clm.get("policyNo")+" rcpNo ==>"+ RcpNo);
				}
			}
		}
		else
		{
			// A missing transaction is only logged; the method returns normally, so execute still
			// reports code 0.
			System.out.println(trnDate+":"+ this.getClass().getName()+" Not found record ==> update fail..."+trnDate);
		}
		trn.close();
		clm.close();
	}
	
}
