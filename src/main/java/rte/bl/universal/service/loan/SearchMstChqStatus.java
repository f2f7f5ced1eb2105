/*
 * Task that reports the state of one ulloan record as a short two-part string. execute needs a
 * single string argument, the key passed to searchMstChqStatus. It returns the answer with status
 * 0, or an error message with status -1.
 */
package rte.bl.universal.service.loan;

import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class SearchMstChqStatus implements Task {
	public SearchMstChqStatus() {
	}

	public Result execute(Object args) {
		String param[] = null;
		String result = "";
		try {
			if(!CheckParam.checkStringArray(args, 1))
				return new Result("Invalid Parameter", -1);
			param = (String[])args;
			System.out.println("SearchMstChqStatus -> args.length = " + param.length);
			System.out.print("SearchMstChqStatus -> args = ");
			for(int i = 0; i < param.length; i++)
				System.out.print("i = " + i + " -> " + param[i] + " ");
			System.out.println();
			result = searchMstChqStatus(param[0]);
		} catch(ServiceException se) {
			return new Result(se.getMessage(), 2);
		} catch(Exception e) {
			return new Result(e.getMessage(), -1);
		}
		return new Result(result, 0);
	}

	String searchMstChqStatus(String chequeNo) throws Exception {
		Mrecord mMaster = null;
		try {
			mMaster = CFile.opens("ulloan@universal");
			// Status 'I' maps to "true,LE" and 'C' to "true,LT". Any other status gives
			// "false,NO", as does a missing record. An empty status string makes charAt throw,
			// which execute returns with status -1.
			if(mMaster.equal(chequeNo))
				if(mMaster.get("status").charAt(0) == 'I')
					return "true,LE";
				else
				if(mMaster.get("status").charAt(0) == 'C')
					return "true,LT";
				else
					return "false,NO";
			return "false,NO";
		} catch(Exception e) {
			System.out.println("SearchMstChqStatus.searchMstChqStatus() error : " + e.getMessage());
			throw new Exception("SearchMstChqStatus.searchMstChqStatus() error : " + e.getMessage());
		} finally {
			// The finally block closes the file even after the early returns above.
			if(mMaster != null) {
				mMaster.close();
				mMaster = null;
			}
		}
	}
}
