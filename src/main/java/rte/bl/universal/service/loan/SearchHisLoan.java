/*
 * Task that fetches one loan record by policy number and loan date from a file chosen by the
 * application type. execute requires three non-blank strings in the order policyNo, typeofApp,
 * loanDate. It answers status 1 for bad arguments, status 2 when nothing matches, and status 0
 * with the serialized list otherwise. searchLoan returns a list holding at most one record.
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
import utility.rteutility.ConvertResult;
import utility.service.ServiceException;

public class SearchHisLoan implements Task {

	public SearchHisLoan() {
	}

	public Result execute(Object args) {
		String param[] = null;
		Vector vResult = new Vector();
		try {
			if(!CheckParam.checkStringArray(args, 3))
				return new Result("Invalid Parameter", 1);
			param = (String[])args;
			// Whitespace-only values count as blank and are rejected before any file is opened.
			for(int i = 0; i < param.length; i++)
				if(param[i].trim().length() == 0)
					return new Result("Invalid value of key", 1);

			vResult = searchLoan(param[0], param[1], param[2]);
			if(vResult == null || vResult.isEmpty())
				return new Result(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"), 2);
			else
				return new Result(ConvertResult.serialize(vResult), 0);
		} catch(ServiceException sr) {
			System.out.println("Search Loan error = " + sr.getMessage());
			return new Result(sr.getMessage(), 2);
		} catch(Exception e) {
			System.out.println("SEARCH LOAN ERROR = " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}
	}

	public static Vector searchLoan(String policyNo, String typeofApp, String loanDate) throws Exception {
		System.out.println("policyNo = " + policyNo + " " + typeofApp);
		Mrecord mt = null;
		Vector v = new Vector();
		String fileName = "";
		String universal = "@universal";
		try {
			// Only the first character counts, and it is lower-cased, so "U" and "u" both select
			// histulloan. The letters i, o and w select the other three files.
			switch(typeofApp.toLowerCase().charAt(0)) {
				case 'i':
					fileName = "indind";
					break;

				case 'o':
					fileName = "ordord";
					break;

				case 'u':
					fileName = "histulloan";
					break;

				case 'w':
					fileName = "whlwhl";
					break;
			}
			// If Masic.fileStatus does not report a value above 1, mt stays null and the lookup
			// below throws, which reaches the caller as status -1.
			if(Masic.fileStatus(fileName + universal) > 1)
				mt = CFile.opens(fileName + universal);

			// The lookup uses an exact key: the policy number with the loan date appended, e.g.
			// "P1" and "X" give "P1X".
			if(mt.equal(policyNo + loanDate))
				v.addElement(mt.copy());

			System.out.println("v size  = " + v.size() + " policyNo = " + policyNo + " loanDate = " + mt.get("loanDate"));
			mt.close();
			mt = null;
		} catch(Exception e) {
			if(mt != null) {
				mt.close();
				mt = null;
			}
			// Every failure is rethrown as a plain Exception, so execute reports it with status -1
			// rather than 2.
			throw new Exception(e.getMessage());
		}
		return v;
	}
}
