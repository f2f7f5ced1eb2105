/*
 * Task that lists every loan request record for one policy from a request file chosen by two of
 * its arguments. execute checks the arguments with CheckParam, calls searchAllReqLoan with id,
 * policyNo and typeApp, and returns the records serialized with status 0. When nothing matches it
 * returns the not-found message with status 2, and on any other error the message with status -1.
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

public class SearchAllReqLoan implements Task {
	public SearchAllReqLoan() {
	}

	public Result execute(Object args) {
		String param[] = null;
		Vector v = null;
		try {
			if(!CheckParam.checkStringArray(args, 3))
				return new Result("Invalid Parameter", -1);
			param = (String[])args;
			System.out.println("SearchAllReqLoan -> args.length = " + param.length);
			System.out.print("SearchAllReqLoan -> args = ");
			for(int i = 0; i < param.length; i++)
				System.out.print("i = " + i + " -> " + param[i] + " ");
			System.out.println();
			v = searchAllReqLoan(param[0], param[1], param[2]);
			// An empty list is thrown as a ServiceException so that the first catch below turns it
			// into status 2.
			if(v.size() == 0)
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
		} catch(ServiceException se) {
			System.out.println("SearchAllReqLoan : " + se.getMessage());
			return new Result(se.getMessage(), 2);
		} catch(Exception e) {
			System.out.println("SearchAllReqLoan error : " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}
		// Serialization runs before the vector is cleared, because clearing it first would send an
		// empty list.
		Result rResult = new Result(ConvertResult.serialize(v), 0);
		if(v != null) {
			v.removeAllElements();
			v = null;
		}
		return rResult;
	}

	Vector searchAllReqLoan(String id, String policyNo, String typeApp)
		throws Exception {
		Vector vResult = new Vector();
		Mrecord mt = null;
		try {
			// The file name is built from the arguments, e.g. id "01" and typeApp "U" open
			// "lnrqst01U@srvservice".
			mt = CFile.opens("lnrqst" + id + typeApp + "@srvservice");
			// equalGreat positions at the first key not below policyNo, and the loop stops at the
			// first record whose policyNo differs, so only exact matches are collected.
			for(boolean status = mt.equalGreat(policyNo); status && mt.get("policyNo").compareTo(policyNo) == 0; status = mt.next())
				vResult.addElement(mt.copy());

		} catch(Exception e) {
			System.out.println("SearchAllReqLoan.searchAllReqLoan() error : " + e.getMessage());
			throw new Exception("SearchAllReqLoan.searchAllReqLoan() error : " + e.getMessage());
		} finally {
			if(mt != null) {
				mt.close();
				mt = null;
			}
		}
		return vResult;
	}
}
