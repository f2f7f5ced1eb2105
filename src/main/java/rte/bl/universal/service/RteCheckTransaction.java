/*
 * A remote task that returns every transaction of one policy, optionally limited to a date range,
 * by calling CheckTransaction.getAllTransaction with type "U".
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.rte.Result;
import manit.rte.Task;

public class RteCheckTransaction implements Task{

	public RteCheckTransaction(){}

	public Result execute(Object param){
		try{
			Object obj[] = (Object[])param;
			// Only one element (policy number) or three (policy number, start date and end date)
			// are accepted.
			if(obj.length!=1 && obj.length!=3)
				throw new Exception(M.stou("Invalid Parameter : policyNo [startDate] [endDate]"));
			String _policyNo = "";
			// With no dates given, the range runs from all zeros to all nines, which covers every
			// eight-digit date.
			String _endDate = "99999999";
			String _startDate = "00000000";
			_policyNo = (String)obj[0];
			if(obj.length==3){
				_startDate = (String)obj[1];
				_endDate = (String)obj[2];
			}
			Vector v = CheckTransaction.getAllTransaction("U",_policyNo,_startDate,_endDate);
			return new Result(v,0);
		}catch(Exception e){
			return new Result(e.getMessage(),-1);
		}
	}
}
