package utility.service;

import manit.Masic;
import manit.Mrecord;

/** Looks up a member of staff, by user ID, in employee@personnel. */
public class EmployeeInfo {

	/**
	 * The employee's ID, then (from 5 on) title, first name and last name; an ID that the file
	 * does not hold gives blank names.
	 */
	public String[] searchEmployeeInfo(String userID, boolean active) {
		// Eight slots: slots 1 to 4 are always blank here, and callers read the names from 5 to 7.
		String[] info = { userID, "", "", "", "", "", "", "" };
		// A file status below 2 returns the ID with blank names without opening the file.
		if (Masic.fileStatus("employee@personnel") < 2)
			return info;
		Mrecord employee = Masic.opens("employee@personnel");
		if (employee.equal(userID)) {
			info[5] = employee.get("preName");
			info[6] = employee.get("firstName");
			info[7] = employee.get("lastName");
		}
		employee.close();
		return info;
	}
}
