/*
 * Task that passes a Vector of policy numbers, the policy type and two further strings from the
 * parameter array to ULReceiptServer.checkDataInRctrl.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.rte.Result;
import manit.rte.Task;

public class RteCancelULReservedReceipt implements Task {
	public Result execute(Object parameter) {
		if (!(parameter instanceof Object[]))
			return new Result(
				M.stou(
					"Parameter must be Array " + 
					" (typeOfPolicy, Vector of PolicyNo,reasonCode )"),
				-1);
		// Four elements are read. A shorter array or a wrong element type throws inside the try
		// and returns -1 with the message; success returns an empty string with code 0.
		Object[] parm = (Object[]) parameter;
		try {
			String typeOfPolicy = (String) parm[0];
			ULReceiptServer.checkDataInRctrl(
				(Vector) parm[1],
				typeOfPolicy,
				(String) parm[2],
				(String) parm[3]);
		} catch (Exception e) {
			return new Result(e.getMessage(), -1);
		}
		return new Result("", 0);
	}

}
