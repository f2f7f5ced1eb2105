/*
 * Returns the submitNo of the record keyed by planCode, from the file named by lower-cased laType,
 * "re" and key. It gives an empty string when no record matches, and the exception message with
 * code 1 on error.
 */
package rte.bl.universal.service.servclaim;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class GetSubmitNo implements Task
{
	public Result execute (Object input)
	{
		try
		{
			String[] params = (String[])input;
			String laType = params[0].toLowerCase();
			String planCode = params[1];
			String key = params[2];
			String submitNo = "";
			Mrecord mst;

			mst = Masic.opens(laType+"re"+key+"@srvservice");
			
			if (mst.equal(planCode)) {
				submitNo = mst.get("submitNo");
			}
			mst.close();
			return new Result(submitNo,0);
		}
		catch (Exception e)
		{
			return new Result(e.getMessage(),1);
		}
	}
}
