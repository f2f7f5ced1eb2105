/*
 * Task that finds the register number of one loan, given policyNo and loanDate as two string
 * arguments. searchRegisterNo tries the history file first under the joined key, and opens the
 * master file only if that misses. The answer is returned with status 0 and is an empty string
 * when neither file matches. Failures come back with status -1.
 */
package rte.bl.universal.service.loan;

import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class SearchRegisterNo implements Task {
	public SearchRegisterNo() {
	}

	public Result execute(Object args) {
		String param[] = null;
		String result = "";
		try {
			if(!CheckParam.checkStringArray(args, 2))
				return new Result("Invalid Parameter", -1);
			param = (String[])args;
			System.out.println("SearchRegisterNo -> args.length = " + param.length);
			System.out.print("SearchRegisterNo -> args = ");
			for(int i = 0; i < param.length; i++)
				System.out.print("i = " + i + " -> " + param[i] + " ");
			System.out.println();
			result = searchRegisterNo(param[0], param[1]);
		} catch(ServiceException se) {
			return new Result(se.getMessage(), 2);
		} catch(Exception e) {
			return new Result(e.getMessage(), -1);
		}
		return new Result(result, 0);
	}

	String searchRegisterNo(String policyNo, String loanDate) throws Exception {
		String result = "";
		Mrecord mHisLoan = null;
		Mrecord mLoan = null;
		try {
			mHisLoan = CFile.opens("histulloan@universal");
			// The history key is policyNo with loanDate appended, e.g. "P1" and "X" give "P1X".
			if(mHisLoan.equal(policyNo + loanDate)) {
				result = mHisLoan.get("registerNo");
			} else {
				mLoan = CFile.opens("ulloan@universal");
				// The master is keyed by policyNo alone, so its loanDate is compared as well.
				if(mLoan.equal(policyNo) && mLoan.get("loanDate").equals(loanDate))
					result = mLoan.get("registerNo");
			}
		} catch(Exception e) {
			System.out.println("SearchRegisterNo.searchRegisterNo() error : " + e.getMessage());
			throw new Exception("SearchRegisterNo.searchRegisterNo() error : " + e.getMessage());
		} finally {
			// mLoan is opened only on the fallback path, so each handle is null-checked before
			// closing.
			if(mHisLoan != null) {
				mHisLoan.close();
				mHisLoan = null;
			}
			if(mLoan != null) {
				mLoan.close();
				mLoan = null;
			}
		}
		// An empty result means no matching loan in either file, and it is still sent with status
		// 0.
		return result;
	}
}
