package rte.bl.universal.service.forecast;

import manit.Layout;
import manit.Masic;
import manit.MasicSpec;
import manit.Mrecord;

/**
 * The forecast reports' temp file: text fields laid out at run time, each field's name with its
 * length, in a temp file of the given database. Its keys are given one after another with
 * keyField (whether a key may repeat, its order, its fields) before buildTemp makes the file.
 */
public class TempMasicFile extends Mrecord {

	private final String database;
	private final MasicSpec spec;

	public TempMasicFile(String database, String[] fields, int[] lengths) {
		// Every field is given type T, and the fourth array is all zeros, as errorToTemp lays out
		// its one field.
		super(new Layout(fields, new String(new char[fields.length]).replace('\0', 'T').toCharArray(), lengths,
				new int[fields.length]));
		this.database = database;
		spec = new MasicSpec(layout());
	}

	public void keyField(boolean duplicate, boolean ascending, String[] fields) {
		// Segments belong to the key just added: call keyField once per key, in key order, before
		// buildTemp.
		spec.addKey(duplicate, ascending);
		for (int i = 0; i < fields.length; i++)
			spec.addSegment(fields[i]);
	}

	public void buildTemp() {
		open(Masic.makeTemp(database, spec));
	}
}
