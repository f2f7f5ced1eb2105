/*
 * Sends a transaction-check request to CheckTransaction: option "I" inserts and option "D"
 * deletes. The outcome comes back as a Result, with code 0 on success or code 1 carrying the
 * exception message.
 */
package rte.bl.universal.service.alterate;

import manit.M;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.service.CheckTransaction;

import utility.support.DateInfo;

public class RteCheckTransaction implements Task
{
	public Result execute(Object obj)
	{
		try
		{
			// The request must be a String array of at least eight entries: option, type, code,
			// date, time, second code, first and last.
			String[] args = (String[])obj;
			String option = args[0];
			String transactionType = args[1];
			String transactionCode = args[2];
			String transactionDate = args[3];
			String transactionTime = args[4];
			String transactionCode2 = args[5];
			String transactionFirst = args[6];
			String transactionLast = args[7];
			// A time that passes the M.itis blank test is replaced by the current system time
			// before either call.
			if ( M.itis(transactionTime,' ') )
				transactionTime = DateInfo.unformatTime(DateInfo.sysTime("bluniversal",6));
			
			if ( option.equals("I") )
			{
					CheckTransaction.insertTransaction(transactionType,transactionCode,
				transactionDate,transactionTime,	transactionCode2,transactionFirst,transactionLast);
			}			
			else if ( option.equals("D") )
			{
					CheckTransaction.deleteTransaction(transactionType,transactionCode,
				transactionDate,transactionTime,	transactionCode2,transactionFirst,transactionLast);
			}			
			// Any option other than "I" or "D" does nothing and still returns code 0.
			return new Result("",0);
		}
		catch (Exception e)
		{
				e.printStackTrace(System.out);
			return new Result(e.getMessage(),1);
		}
		
	}
}
