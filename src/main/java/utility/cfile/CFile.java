package utility.cfile;

import manit.Masic;
import manit.Mrecord;

/** Opens and builds Masic files, failing with an exception where the file cannot be opened. */
public class CFile {

	public static Mrecord opens(String name) throws Exception {
		if (Masic.fileStatus(name) < 2)
			throw new Exception("cannot open " + name);
		return Masic.opens(name);
	}

	public static Mrecord opens(String database, String file) throws Exception {
		return opens(file + "@" + database);
	}

	/** Opens the file, building it empty where it is not there. */
	public static Mrecord openbuild(String name) throws Exception {
		return Masic.fileStatus(name) < 2 ? build(name) : opens(name);
	}

	public static Mrecord build(String name) throws Exception {
		if (Masic.fileStatus(name) == 0)
			throw new Exception("cannot build " + name);
		return Masic.build(name);
	}

	public static boolean canOpenShare(String name) {
		return Masic.fileStatus(name) > 1;
	}

	public static boolean isFileExist(String name) {
		return Masic.fileStatus(name) > 1;
	}
}
