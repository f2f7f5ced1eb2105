package layout;

import java.util.Vector;

import manit.Record;

/** A record laid out as the file it is named after is in the data dictionary. */
public abstract class LayoutRecord extends Record {

	protected LayoutRecord(String file) {
		super(file);
	}

	/** Blanks every text field and zeroes every number field. */
	public void initRecord() {
		// Fields of type 'N' get "0", and all others get an empty string.
		String[] fields = layout().fieldName();
		for (int i = 0; i < fields.length; i++)
			set(fields[i], layout().type(fields[i]) == 'N' ? "0" : "");
	}

	/**
	 * Replaces this record's bytes with the given ones.
	 */
	public void setRecord(byte[] bytes) {
		putBytes(bytes);
	}

	/** The records whose bytes the vector holds, each as a record of this layout. */
	public Vector setRecord(Vector bytes) {
		Vector records = new Vector();
		for (int i = 0; i < bytes.size(); i++) {
			setRecord((byte[]) bytes.elementAt(i));
			// This record is refilled for every entry, so each entry is added as copy() rather
			// than as this record.
			records.addElement(copy());
		}
		return records;
	}
}
