/*
 * Applies an edited loan request and, when its incFlag is not '0', the matching lnrtrn record as
 * well, run as a Task. Both records arrive serialized in the params Vector along with the submit
 * and print branch codes that select the files in srvservice. updateReqLoanForPrint looks up each
 * file by policyNo plus loanDate from the request and writes the supplied record. Not-found
 * lookups raise ServiceException, reported as code 2; other failures give code -1, and both files
 * are closed in finally.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.service.Rlnrqstyyyymmdd;
import layout.service.Rlnrtrnyyyymmdd;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class UpdateReqLoanForPrint implements Task {
	
	public UpdateReqLoanForPrint() {
		super();
	}

	// args[0] String[] { submit branch, print branch }
	// args[1] byte[] record value of lnrqst to update
	// args[2] byte[] record value of lnrtrn to update (used when incFlag is set)
	public Result execute(Object params) {
		Vector args = null;
		try {
			args = (Vector) params;
			// At least two elements are needed; the third is read only when incFlag is not '0'.
			if (args.size() < 2) {
				return new Result("Invalid Parameter", 1);
			}
			updateReqLoanForPrint(args);
		} catch (ServiceException ex) {
			System.out.println("UpdateReqLoanForPrint : " + ex.getMessage());
			return new Result(ex.getMessage(), 2);
		} catch (Exception ex) {
			System.out.println("UpdateReqLoanForPrint error : " + ex.getMessage());
			return new Result(ex.getMessage(), -1);
		}
		return new Result(Boolean.TRUE, 0);
	}

	private void updateReqLoanForPrint(Vector args) throws Exception {
		String tmpBrnSubmit = "";
		String tmpPolicyNo = "";
		String tmpLoanDate = "";
		String tmpLoanType = "";
		Rlnrqstyyyymmdd rlnrqstyyyymmdd = null;
		Rlnrtrnyyyymmdd rlnrtrnyyyymmdd = null;
		Mrecord lnrqst = null;
		Mrecord lnrtrn = null;
		try {
			String[] params = (String[]) args.elementAt(0);
			System.out.println("UpdateReqLoanForPrint -> args.length = " + params.length);
			for (int i = 0; i < params.length; i++) {
				System.out.println("i = " + i + " => " + params[i]);
			}
			// Only two entries of params are read here; fewer throws
			// ArrayIndexOutOfBoundsException, reported as code -1.
			String brnSubmit = params[0];
			String brnPrint  = params[1];
			rlnrqstyyyymmdd = new Rlnrqstyyyymmdd();
			rlnrqstyyyymmdd.setRecord((byte[]) args.elementAt(1));
			
			// Kept so both the lnrqst and lnrtrn lookups use the same key taken from the request.
			tmpPolicyNo = rlnrqstyyyymmdd.get("policyNo");
			tmpLoanDate = rlnrqstyyyymmdd.get("loanDate");

			lnrqst = CFile.opens("lnrqst" + brnSubmit + brnPrint + "@srvservice");
			// The key is policyNo directly followed by loanDate; no match gives code 2 and nothing
			// is written.
			if (!lnrqst.equal(tmpPolicyNo + tmpLoanDate)) {
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
			}
			System.out.println("UpdateReqLoanForPrint update " + lnrqst.name());
			printRecord(rlnrqstyyyymmdd);
			// A false return from the update becomes a plain Exception with lastError appended,
			// reported as code -1.
			if (!lnrqst.update(rlnrqstyyyymmdd)) {
				throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + lnrqst.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
					" policyNo = " + rlnrqstyyyymmdd.get("policyNo") +
					" loanDate = " + rlnrqstyyyymmdd.get("loanDate") +
					" error = " + lnrqst.lastError());
			}
			// A request with incFlag '0' has no return part, so no lnrtrn record to rewrite.
			if (rlnrqstyyyymmdd.get("incFlag").charAt(0) == '0') {
				return;
			}
			// Same branch-pair naming as lnrqst, so "01" and "02" open "lnrtrn0102@srvservice".
			lnrtrn = CFile.opens("lnrtrn" + brnSubmit + brnPrint + "@srvservice");
			if (!lnrtrn.equal(tmpPolicyNo + tmpLoanDate)) {
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9"));
			}
			rlnrtrnyyyymmdd = new Rlnrtrnyyyymmdd();
			// Read only after the lnrtrn record is found; a Vector without a third element throws
			// here after lnrqst has already been updated.
			rlnrtrnyyyymmdd.setRecord((byte[]) args.elementAt(2));			
			System.out.println("UpdateReqLoanForPrint update " + lnrtrn.name());
			printRecord(rlnrtrnyyyymmdd);
			if (!lnrtrn.update(rlnrtrnyyyymmdd)) {
				throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + lnrtrn.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") +
					" policyNo = " + rlnrtrnyyyymmdd.get("policyNo") +
					" loanDate = " + rlnrtrnyyyymmdd.get("loanDate") +
					" error = " + lnrtrn.lastError());
			}
		} catch (ServiceException ex) {
			System.out.println("UpdateReqLoanForPrint.updateReqLoanForPrint) : " + ex.getMessage());
			// Keeping the exception class lets execute still tell code 2 from code -1.
			throw new ServiceException(ex.getMessage());
		} catch (Exception ex) {
			System.out.println("UpdateReqLoanForPrint.updateReqLoanForPrint) error : " + ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		finally {
			if (lnrqst != null) lnrqst.close();
			// lnrtrn stays null when incFlag is '0', so only files actually opened are closed.
			if (lnrtrn != null) lnrtrn.close();
		}
	}
	
	/**
	 * Logs every field value in layout order, separated by spaces, on one line.
	 */
	private void printRecord(Record r) {
		String[] fieldName = r.layout().fieldName();
		for (int i = 0; i < fieldName.length; i++) {
			System.out.print(r.get(fieldName[i]) + " ");
		}
		System.out.println();
	}
	
}
