package utility.branch.sales;

import manit.Mrecord;
import manit.Record;

import utility.cfile.CFile;

/** A sales person as the branch reads one from the sales file (person@sales). */
public class BraSales {

	private Record sales;

	public BraSales() {
	}

	/** Reads the sales person of this ID; an exception when the file or the person is not there. */
	public void getBySalesID(String salesID) throws Exception {
		// Cleared first, so a failed read leaves no earlier person for getSnRec.
		sales = null;
		Mrecord person = CFile.opens("person@sales");
		try {
			String id = salesID == null ? "" : salesID.trim();
			// The record reached must hold this ID itself. A blank ID fails without a lookup.
			if (id.length() == 0 || !person.equal(id) || !person.get("salesID").equals(id))
				throw new Exception("BraSales: no sales person " + id);
			sales = person.copy();
		} finally {
			person.close();
		}
	}

	/** A field of the sales person last read; an exception when none was read. */
	public String getSnRec(String field) throws Exception {
		if (sales == null)
			throw new Exception("BraSales: no sales person read");
		return sales.get(field);
	}
}
