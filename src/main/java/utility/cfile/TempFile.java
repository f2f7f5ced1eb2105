package utility.cfile;

import java.util.Vector;

import manit.Mrecord;
import manit.Record;

/**
 * A temp file of text fields laid out at run time, each field's name with its length, made when
 * the first record goes in or is looked up (after its keys are given).
 */
public class TempFile extends TempMasic {

	public TempFile(String[] fields, int[] lengths) {
		super(fields, new String(new char[fields.length]).replace('\0', 'T').toCharArray(), lengths);
	}

	@Override
	public Mrecord file() {
		// The file is built in "temp" at the first call, with the keys set by then. Keys set after
		// that have no effect.
		if (super.file() == null)
			buildTemp("temp");
		return super.file();
	}

	public boolean add() {
		return file().insert();
	}

	public boolean insertRecord(Record record) {
		return file().insert(record);
	}

	/** Every record, in key order. */
	public Vector allData() {
		Vector all = new Vector();
		// Each call goes through file(), which builds the file only the first time.
		for (boolean more = file().first(); more; more = file().next())
			all.addElement(file().copy());
		return all;
	}

	public boolean next() {
		return file().next();
	}

	public void removeAllData() {
		manit.Masic.purge(file().name());
	}
}
