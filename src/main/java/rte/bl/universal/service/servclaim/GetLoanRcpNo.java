/*
 * Fetches the rcpNo field of one loan transaction record. laType is lower-cased and joined with
 * branch to choose the lnrtrn file, and policyNo+caseNo is the key. With no match the result is an
 * empty string with code 0, and any exception returns its message with code 1.
 */
package rte.bl.universal.service.servclaim;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class GetLoanRcpNo implements Task
{
	public Result execute (Object input)
	{
		String[] params = (String[])input;
		String laType = params[0];
		String policyNo = params[1];
		String caseNo = params[2];
		String branch = params[3];
		String rcpNo = "";
		Mrecord mst;
		try
		{
			System.out.println("rte.bl.universal.service.servclaim.GetLoanRcpNo..."+laType);
			System.out.println("rte.bl.universal.service.servclaim.GetLoanRcpNo..."+policyNo);
			System.out.println("rte.bl.universal.service.servclaim.GetLoanRcpNo..."+caseNo);
			System.out.println("rte.bl.universal.service.servclaim.GetLoanRcpNo..."+branch);
			// For laType "A" and branch "01" the file opened is "lnrtrna01@srvservice".
			mst = Masic.opens("lnrtrn"+laType.toLowerCase()+branch+"@srvservice");
			
			if (mst.equal(policyNo+caseNo)) {
				rcpNo = mst.get("rcpNo");
				System.out.println("rte.bl.universal.service.servclaim.GetLoanRcpNo...Get equal...SUCCESS rcpNo ==>"+rcpNo);
			}
			else{
				System.out.println("rte.bl.universal.service.servclaim.GetLoanRcpNo...Get equal...FAIL");
			}
			mst.close();
			return new Result(rcpNo,0);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			return new Result(e.getMessage(),1);
		}
	}
}
