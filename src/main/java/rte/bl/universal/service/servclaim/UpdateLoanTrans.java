/*
 * Writes a receipt number and authorizing ID onto the loan transaction record found by
 * policyNo+caseNo, in the same lnrtrn file that GetLoanRcpNo reads.
 */
package rte.bl.universal.service.servclaim;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class UpdateLoanTrans  implements Task
{
	public Result execute (Object input)
	{
		String[] params = (String[])input;
		String laType = params[0];
		String policyNo = params[1];
		String caseNo = params[2];
		String branch = params[3];
		String rcpNo = params[4];
		String authorizeId = params[5];
		Mrecord mst;
		try
		{
			mst = Masic.opens("lnrtrn" + laType.toLowerCase() + branch + "@srvservice");
			
			// A missing record is not an error: nothing is written and the result is still an
			// empty string with code 0.
			if (mst.equal(policyNo+caseNo)) {
				mst.set("rcpNo", rcpNo);
				mst.set("authorizeID", authorizeId);
				mst.update();
			}

			mst.close();
			return new Result("",0);

		}
		catch (Exception e)
		{            
			e.printStackTrace(System.out);
			return new Result(e.getMessage(),1);
		}
	}
}
