package rte.bl.receipt;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.cfile.Rtemp;

/**
 * The sales block of a receipt submit: the sales person who takes the receipt at a branch, as a
 * record of salesID (10), branch (3), depositNo (5) and unitCode (20), in bytes. unitCode is
 * branch + "[" + unit + "]" + depositNo, the unit cut 3-4-1: the first eight characters after the
 * first of the parent structure's id (struct@sales; eight zeros where it is not there) for a
 * sales person under a structure beginning with "A", else the sales person's personID; the
 * reserved receipts print the same code (ULRpReserved.getUnitCode, which is private to it). As a task its parameter is {salesID, branch}; status 0 gives the block, 1 a
 * parameter it cannot take, 2 a sales person not in person@sales.
 */
public class GetSaleSubmit implements Task {

	static final String[] FIELDS = { "salesID", "branch", "depositNo", "unitCode" };
	static final int[] LENGTHS = { 10, 3, 5, 20 };

	public Result execute(Object param) {
		if (!CheckParam.checkStringArray(param, 2))
			return new Result("Invalid Parameter", 1);
		String[] p = (String[]) param;
		try {
			return new Result(getSaleSubmit(p[0], p[1]), 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	public byte[] getSaleSubmit(String salesID, String branch) throws Exception {
		Mrecord person = CFile.opens("person@sales");
		try {
			// A blank salesID is refused; the field check rejects a partial-key match on another
			// sales person.
			if (salesID.trim().length() == 0 || !person.equal(salesID) || !person.get("salesID").equals(salesID.trim()))
				throw new Exception("no sales person " + salesID + " in person@sales");
			String unit = person.get("personID");
			// An empty highStrid throws here, and the task answers status 2.
			if (person.get("highStrid").charAt(0) == 'A') {
				unit = "00000000";
				if (CFile.isFileExist("struct@sales")) {
					Mrecord struct = CFile.opens("struct@sales");
					// parentStrid needs at least nine characters: the first is skipped and the
					// next eight are the unit.
					if (struct.equal(person.get("highStrid")) && struct.get("parentStrid").length() >= 9)
						unit = struct.get("parentStrid").substring(1, 9);
					struct.close();
				}
			}
			// A shorter unit is padded with spaces to eight, so the 3-4-1 cut always has its
			// characters.
			unit = unit + M.clears(' ', 8 - unit.length());
			String depositNo = person.get("depositNo");
			Rtemp block = new Rtemp(FIELDS, LENGTHS);
			block.set("salesID", person.get("salesID"));
			block.set("branch", branch);
			block.set("depositNo", depositNo);
			// For example, branch 012, unit 12345678 and deposit 00045 give 012[123-4567-8]00045,
			// which is 20 characters, the length of unitCode.
			block.set("unitCode", branch + "[" + unit.substring(0, 3) + "-" + unit.substring(3, 7) + "-" + unit.substring(7, 8) + "]"
					+ depositNo);
			return block.getBytes();
		} finally {
			person.close();
		}
	}
}
