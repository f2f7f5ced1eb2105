package service.service;

import manit.Mrecord;
import manit.Record;

import utility.cfile.CFile;

/**
 * Reads a policy's master record together with the records of its insured person, for the
 * service tasks that work on a policy of any type.
 */
public class MasterInfo {

	/**
	 * {master, person, name} of the policy: the policy master of its type (U universallife@universal,
	 * O ordmast, I indmast, W whlmast @mstpolicy), the insured's person@mstperson record (birth
	 * date, sex, ...) and the insured's name@mstperson record, reached from the master's nameID
	 * and the name's personID. The callers name the third record masBen and do not read it; no file
	 * holds a beneficiary, so it is the insured's name. Fails when the type is unknown or any of the
	 * three records is missing.
	 */
	public static Record[] searchMasterInfo(String policyType, String policyNo) throws Exception {
		String masterFile;
		// A null or empty type falls to the default case and fails. Only the first letter counts,
		// in either case.
		switch (policyType == null || policyType.length() == 0 ? ' ' : Character.toUpperCase(policyType.charAt(0))) {
		case 'U':
			masterFile = "universallife@universal";
			break;
		case 'O':
			masterFile = "ordmast@mstpolicy";
			break;
		case 'I':
			masterFile = "indmast@mstpolicy";
			break;
		case 'W':
			masterFile = "whlmast@mstpolicy";
			break;
		default:
			throw new Exception("MasterInfo: unknown policy type " + policyType);
		}
		// Each step's key comes from the record found before it, so a blank or missing nameID or
		// personID stops the chain with an exception.
		Record master = find(masterFile, policyNo, "policyNo");
		Record name = find("name@mstperson", master.get("nameID"), "nameID");
		Record person = find("person@mstperson", name.get("personID"), "personID");
		// The order is {master, person, name}, not the order the records were read.
		return new Record[] { master, person, name };
	}

	private static Record find(String file, String key, String what) throws Exception {
		Mrecord f = CFile.opens(file);
		try {
			// A blank key is refused before equal is tried.
			if (key == null || key.trim().length() == 0 || !f.equal(key))
				throw new Exception("MasterInfo: no " + what + " " + key + " in " + file);
			return f.copy();
		} finally {
			// The file is closed on every path; the copy stays readable after close.
			f.close();
		}
	}
}
