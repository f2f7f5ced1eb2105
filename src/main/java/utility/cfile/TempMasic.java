package utility.cfile;

import manit.Layout;
import manit.Masic;
import manit.MasicSpec;
import manit.Mrecord;
import manit.Record;

/**
 * A temp Masic file laid out at run time: each field's name, type and length, and the scale of
 * each number field in turn. Its keys are given before buildTemp makes the file; a key may repeat.
 */
public class TempMasic {

	private final Layout layout;
	private String[][] keys = new String[0][];
	private Mrecord file;
	private byte[] blank;

	public TempMasic(String[] names, char[] types, int[] lengths) {
		this(names, types, lengths, new int[0]);
	}

	public TempMasic(String[] names, char[] types, int[] lengths, int[] numberScales) {
		int[] scales = new int[names.length];
		// Scales go to the number fields in turn. Extras are ignored, and number fields left over
		// get 0: types {T,N,N} with {2} give {0,2,0}.
		for (int i = 0, n = 0; i < names.length; i++)
			if (types[i] == 'N' && n < numberScales.length)
				scales[i] = numberScales[n++];
		layout = new Layout(names, types, lengths, scales);
	}

	public void setNoOfKey(int count) {
		// This replaces the keys, dropping those set before. setKey needs an index below count.
		keys = new String[count][];
	}

	public void setKey(int key, String[] fields) {
		keys[key] = fields;
	}

	/** Makes the file in the database. */
	public void buildTemp(String database) {
		MasicSpec spec = new MasicSpec(layout);
		for (int i = 0; i < keys.length; i++) {
			spec.addKey(true, true);
			for (int j = 0; j < keys[i].length; j++)
				spec.addSegment(keys[i][j]);
		}
		file = Masic.makeTemp(database, spec);
		// blank is taken straight after the build, before any field is set, so newRecord brings
		// back an empty record.
		blank = file.getBytes();
	}

	public Mrecord file() {
		// Null until buildTemp runs; the methods below fail before then unless a subclass builds
		// the file.
		return file;
	}

	public String name() {
		return file().name();
	}

	public int fileSize() {
		return file().fileSize();
	}

	/** Starts a new record: blank text and zero numbers. */
	public void newRecord() {
		file().putBytes(blank);
	}

	/** Fills the record with c. */
	public void initRecord(char c) {
		file().set(c);
	}

	public String get(String field) {
		return file().get(field);
	}

	public void set(String field, String value) {
		file().set(field, value);
	}

	public boolean insert() {
		return file().insert();
	}

	public boolean insert(Record record) {
		return file().insert(record);
	}

	public boolean update() {
		return file().update();
	}

	public boolean equal(String key) {
		return file().equal(key);
	}

	public boolean great(String key) {
		return file().great(key);
	}
}
