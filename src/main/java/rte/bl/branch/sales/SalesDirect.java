package rte.bl.branch.sales;

import manit.Mrecord;

import utility.cfile.CFile;

/** Looks up sales persons in person@sales. */
public class SalesDirect {

	/** person@sales's key 3: citizenID, salesID. */
	private static final int CITIZEN_KEY = 3;

	/**
	 * The sales person with the citizen ID: the fields of the person@sales record in the file's
	 * order (salesID, personID, citizenID, highStrid, depositNo). kind names the detail wanted;
	 * 'A', all of it, is the one asked for, and the only one there is. Throws where no sales
	 * person has the citizen ID.
	 */
	public static String[] getDetailByCitizenID(String citizenID, char kind) throws Exception {
		if (kind != 'A')
			throw new Exception("unknown kind of sales detail " + kind);
		Mrecord person = CFile.opens("person@sales");
		try {
			// Key 3 begins with citizenID, so equal on the citizen ID alone can land on another
			// citizen's record; the field check below rejects that.
			person.start(CITIZEN_KEY);
			// A blank citizen ID is refused before any search.
			if (citizenID.trim().length() == 0 || !person.equal(citizenID) || !person.get("citizenID").equals(citizenID.trim()))
				throw new Exception("no sales person with citizen ID " + citizenID);
			String[] fields = person.layout().fieldName();
			String[] detail = new String[fields.length];
			// detail follows the layout's field order, not a fixed list.
			for (int i = 0; i < fields.length; i++)
				detail[i] = person.get(fields[i]);
			return detail;
		} finally {
			person.close();
		}
	}
}
