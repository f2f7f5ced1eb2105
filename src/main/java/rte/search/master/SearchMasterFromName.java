package rte.search.master;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;

/**
 * Task: every policy of the insured persons with a given first name and last name. Its parameter
 * is {firstName, lastName, "A"} ("A": policies in any status, the only kind asked for). The
 * persons are the name@mstperson records with both names; their policies are the master records
 * holding their nameID. The value is four Vectors of master-record bytes: ordinary (ordmast),
 * industrial (indmast), whole life (whlmast), all @mstpolicy, then universal life
 * (universallife@universal); a master file not built gives an empty Vector. No key of these files
 * begins with a name, so the files are read through. Status 1 is a parameter it cannot take, 2 a
 * file it cannot read.
 */
public class SearchMasterFromName implements Task {

	/**
	 * The value's Vectors follow this order, and callers read them by position. Adding a file adds
	 * a Vector.
	 */
	static final String[] MASTERS = { "ordmast@mstpolicy", "indmast@mstpolicy", "whlmast@mstpolicy", "universallife@universal" };

	public Result execute(Object param) {
		if (!CheckParam.checkStringArray(param, 3))
			return new Result("Invalid Parameter", 1);
		String[] p = (String[]) param;
		if (!p[2].equals("A"))
			return new Result("unknown kind of search " + p[2], 1);
		try {
			// Both sides are trimmed before comparing, so padding blanks do not matter; case does.
			Set nameIDs = nameIDs(p[0].trim(), p[1].trim());
			Vector[] policies = new Vector[MASTERS.length];
			for (int i = 0; i < MASTERS.length; i++) {
				policies[i] = new Vector();
				// With no person found, no master file is read. A master file not built leaves its
				// Vector empty instead of failing the task.
				if (nameIDs.size() == 0 || !CFile.isFileExist(MASTERS[i]))
					continue;
				Mrecord master = CFile.opens(MASTERS[i]);
				// The whole file is read, and each record's nameID is looked up in the set.
				for (boolean more = master.first(); more; more = master.next())
					if (nameIDs.contains(master.get("nameID")))
						policies[i].addElement(master.getBytes());
				master.close();
			}
			return new Result(policies, 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	/** The nameIDs of the persons with both names; none where both names are blank. */
	private Set nameIDs(String firstName, String lastName) throws Exception {
		Set ids = new HashSet();
		// Blank names give no IDs, so they never match the persons whose names are blank.
		if (firstName.length() == 0 && lastName.length() == 0)
			return ids;
		Mrecord name = CFile.opens("name@mstperson");
		for (boolean more = name.first(); more; more = name.next())
			if (name.get("firstName").trim().equals(firstName) && name.get("lastName").trim().equals(lastName))
				ids.add(name.get("nameID"));
		name.close();
		return ids;
	}
}
