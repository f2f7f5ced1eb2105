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
		for (String field : layout().fieldName())
			set(field, layout().type(field) == 'N' ? "0" : "");
	}

	public void setRecord(byte[] bytes) {
		putBytes(bytes);
	}

	/** The records whose bytes the vector holds, each as a record of this layout. */
	public Vector<Record> setRecord(Vector bytes) {
		Vector<Record> records = new Vector<Record>();
		for (Object b : bytes) {
			setRecord((byte[]) b);
			records.add(copy());
		}
		return records;
	}
}
