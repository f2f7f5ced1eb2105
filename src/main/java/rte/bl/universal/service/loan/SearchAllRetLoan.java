/*
 * Task that lists every loan return record for one policy from the "lnrtrn" file selected by id
 * and typeApp, following the same flow as SearchAllReqLoan. The matches come back serialized with
 * status 0. No match gives the not-found message with status 2, and bad arguments or file errors
 * give status -1.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.rteutility.ConvertResult;
import utility.service.ServiceException;

public class SearchAllRetLoan implements Task {
	public SearchAllRetLoan() {
	}

	public Result execute(Object args) {
		String param[] = null;
		Vector v = null;
		try {
			if(!CheckParam.checkStringArray(args, 3))
				return new Result("Invalid Parameter", -1);
			param = (String[])args;
			v = searchAllRetLoan(param[0], param[1], param[2]);
			if(v.size() == 0)
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9"));
		} catch(ServiceException se) {
			System.out.println("SearchAllRetLoan : " + se.getMessage());
			return new Result(se.getMessage(), 2);
		} catch(Exception e) {
			System.out.println("SearchAllRetLoan error : " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}
		Result rResult = new Result(ConvertResult.serialize(v), 0);
		if(v != null) {
			v.removeAllElements();
			v = null;
		}
		return rResult;
	}

	Vector searchAllRetLoan(String id, String  policyNo, String typeApp)
		throws Exception {
		Vector vResult = new Vector();
		Mrecord mt = null;
		try {
			// For example, id "01" and typeApp "U" open "lnrtrn01U@srvservice". A failure to open
			// is rethrown with this method's name as a prefix.
			mt = CFile.opens("lnrtrn" + id + typeApp + "@srvservice");		
			// The scan starts at the first key not below policyNo and ends at the first record
			// with a different policyNo.
			for(boolean status = mt.equalGreat(policyNo); status && mt.get("policyNo").compareTo(policyNo) == 0; status = mt.next())
				vResult.addElement(mt.copy());

		} catch(Exception e) {
			System.out.println("SearchAllRetLoan.searchAllRetLoan() error : " + e.getMessage());
			throw new Exception("SearchAllRetLoan.searchAllRetLoan() error : " + e.getMessage());
		} finally {
			// The file is closed on every path, including when the scan throws.
			if(mt != null) {
				mt.close();
				mt = null;
			}
		}
		return vResult;
	}
}
