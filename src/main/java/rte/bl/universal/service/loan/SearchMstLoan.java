/*
 * Task that fetches the ulloan record for one policy number. execute requires two non-blank
 * strings, policyNo and typeofApp. It returns status 1 for bad arguments, status 2 with the
 * not-found message when nothing matches, status -1 on failure, and status 0 otherwise. Unlike the
 * other searches here, the Result value is the Vector itself rather than a serialized form, and
 * its element is the matched record's bytes.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class SearchMstLoan implements Task {

	public SearchMstLoan() {
	}

	public Result execute(Object args) {
		String param[] = null;
		Vector vREsult = new Vector();
		try {
			if(!CheckParam.checkStringArray(args, 2))
				return new Result("Invalid Parameter", 1);
			param = (String[])args;
			for(int i = 0; i < param.length; i++)
				if(param[i].trim().length() == 0)
					return new Result("Invalid value of key", 1);

			vREsult = searchLoan(param[0], param[1]);
			System.out.println("vREsult === " + vREsult.size());
			if(vREsult.size() == 0) {
				System.out.println("vResult size ====> " + vREsult.size());
				return new Result(new String(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5")), 2);
			} else {
				System.out.println("else");
				return new Result(vREsult, 0);
			}
		} catch(ServiceException sr) {
			System.out.println("Search Loan error = " + sr.getMessage());
			return new Result(sr.getMessage(), 2);
		} catch(Exception e) {
			System.out.println("SEARCH LOAN ERROR = " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}
	}

	public static Vector searchLoan(String policyNo, String typeofApp) throws Exception {
		System.out.println("policyNo = " + policyNo + " " + typeofApp);
		Mrecord mt = null;
		Vector v = new Vector();
		String fileName = "";
		String universal = "@universal";
		try {
			// typeofApp is lower-cased, so only a value starting with u or U selects ulloan. Any
			// other value leaves fileName empty.
			switch(typeofApp.toLowerCase().charAt(0)) {
				case 'u':
				case 'U':
					fileName = "ulloan";
					break;

				default:
					break;
			}
			if(Masic.fileStatus(fileName + universal) > 1)
				mt = CFile.opens(fileName + universal);

			// Exact match on policyNo alone. At most one element is added, as a byte array.
			if(mt.equal(policyNo))
				v.addElement(mt.copy().getBytes());

			mt.close();
			mt = null;
			System.out.println("v SearchLoan size = " + v.size());
		} catch(Exception e) {
			if(mt != null) {
				mt.close();
				mt = null;
			}
			// Rethrown as a plain Exception, so execute reports file failures with status -1.
			throw new Exception(e.getMessage());
		}
		return v;
	}
}
