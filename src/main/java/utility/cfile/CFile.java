package utility.cfile;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

/** Opens and builds Masic files, failing with an exception where the file cannot be opened. */
public class CFile {

	public static Mrecord opens(String name) throws Exception {
		// Status 0 (no layout) or 1 (not built) throws here rather than reaching Masic.opens.
		if (Masic.fileStatus(name) < 2)
			throw new Exception("cannot open " + name);
		return Masic.opens(name);
	}

	public static Mrecord opens(String database, String file) throws Exception {
		return opens(file + "@" + database);
	}

	/** Opens the file, building it empty where it is not there. */
	public static Mrecord openbuild(String name) throws Exception {
		// A file that is not built is built here. With no layout at all (status 0), build still
		// throws.
		return Masic.fileStatus(name) < 2 ? build(name) : opens(name);
	}

	public static Mrecord build(String name) throws Exception {
		if (Masic.fileStatus(name) == 0)
			throw new Exception("cannot build " + name);
		return Masic.build(name);
	}

	public static boolean canOpenShare(String name) {
		// This is the same test as isFileExist: the file is built, whether empty or not.
		return Masic.fileStatus(name) > 1;
	}

	public static boolean isFileExist(String name) {
		return Masic.fileStatus(name) > 1;
	}

	/** A part of a key: value cut or filled with blanks to the width of the file's field. */
	public static String pad(Record file, String field, String value) {
		int width = file.layout().length(field);
		// With width 5, "ABCDEFG" gives "ABCDE" and "AB" gives "AB" with three blanks.
		if (value.length() >= width)
			return value.substring(0, width);
		return value + M.clears(' ', width - value.length());
	}
}
