package utility.cfile;

import manit.Layout;
import manit.Record;

/** A record of text fields laid out at run time, each field's name with its length. */
public class Rtemp extends Record {

	public Rtemp(String[] fields, int[] lengths) {
		// Every field is text ('T') with scale 0. fields and lengths must be of the same length.
		super(new Layout(fields, new String(new char[fields.length]).replace('\0', 'T').toCharArray(), lengths, new int[fields.length]));
	}
}
