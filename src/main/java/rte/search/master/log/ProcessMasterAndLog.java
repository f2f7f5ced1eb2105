package rte.search.master.log;

import java.util.Vector;

import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * Task of the master search server: changes one record of a master file and logs the change. Its
 * parameter is {file@database, key, operation, data, userID, logType}:
 * <ul>
 * <li>key is {policy type, policyNo, the record's value of the file's key 0, and "C" on updates
 * and deletes}; the record found must belong to policyNo;</li>
 * <li>operation "N" inserts the record whose bytes are the first element of data; "U" sets each
 * {field, value} pair of data on the record; "D" deletes the record (data is not read).</li>
 * </ul>
 * A file that filename@mstlogfile lists is logged in log&lt;file&gt;@mstlogfile: the record as it
 * stands after the change (as it stood, for a delete), with the operation, the log type, the user
 * and the date and time where the log's layout has those fields. The log row is written first and
 * taken back when the change fails, so a change is never left without its log nor a log without
 * its change. Status 0 gives the record's key value; 1 a parameter it cannot take; 2 a change it
 * refuses (no such record, one already there, an unknown field), with the message.
 */
public class ProcessMasterAndLog implements Task {

	public Result execute(Object param) {
		if (!CheckParam.checkObjectArray(param, 6))
			return new Result("Invalid Parameter", 1);
		Object[] p = (Object[]) param;
		// userID and logType are not checked. String.valueOf turns them into text, so a null
		// becomes "null".
		if (!(p[0] instanceof String) || !(p[1] instanceof String[]) || ((String[]) p[1]).length < 3
				|| !(p[2] instanceof String) || ((String) p[2]).length() == 0 || !(p[3] instanceof Vector))
			return new Result("Invalid Parameter", 1);
		try {
			return new Result(process((String) p[0], (String[]) p[1], (String) p[2], (Vector) p[3], String.valueOf(p[4]),
					String.valueOf(p[5])), 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	/** Makes the change and its log; gives the record's key value. */
	public String process(String fileName, String[] key, String operation, Vector data, String userID, String logType)
			throws Exception {
		Mrecord master = CFile.opens(fileName);
		Mrecord log = null;
		try {
			// Only the first character counts. The length check above keeps charAt(0) from
			// failing.
			char op = operation.charAt(0);
			// This positions master on the record. Update and delete below act on it, so nothing
			// may move master between here and the change.
			boolean found = master.equal(key[2]);
			Record image;
			if (op == 'N') {
				if (data.size() == 0 || !(data.elementAt(0) instanceof byte[]))
					throw new Exception("no record to insert into " + fileName);
				// For an insert, the copy only gives the layout; its bytes are replaced by the
				// bytes given. A record already there is left for insert to refuse.
				image = master.copy();
				image.putBytes((byte[]) data.elementAt(0));
			} else if (op == 'U' || op == 'D') {
				if (!found)
					throw new Exception("no record " + key[2] + " in " + fileName);
				image = master.copy();
				if (op == 'U')
					for (int i = 0; i < data.size(); i++) {
						// Each element must be a String[] {field, value}. Anything else throws and
						// gives status 2 before anything is written.
						String[] fieldValue = (String[]) data.elementAt(i);
						image.set(fieldValue[0], fieldValue[1]);
					}
			} else
				throw new Exception("unknown operation " + operation + " on " + fileName);
			// This is checked only where the layout has policyNo and key[1] is not blank. For a
			// delete, the record is checked as it stands.
			if (image.layout().has("policyNo") && key[1].trim().length() > 0 && !image.get("policyNo").equals(key[1].trim()))
				throw new Exception("record " + key[2] + " of " + fileName + " is not of policy " + key[1]);

			// The log row goes in before the change, so a failed log insert stops the task with
			// the master untouched.
			log = openLog(fileName);
			if (log != null)
				writeLog(log, image, operation, userID, logType);
			boolean done;
			if (op == 'N')
				done = master.insert(image);
			else if (op == 'U')
				done = master.update(image);
			else
				done = master.delete();
			if (!done) {
				if (log != null)
					log.delete();
				throw new Exception((op == 'N' ? "cannot insert " : op == 'U' ? "cannot update " : "cannot delete ") + key[2] + " in "
						+ fileName + " error " + master.lastError());
			}
			// For an insert this is the key given by the caller, not one read from the inserted
			// record.
			return key[2];
		} finally {
			// Both files are closed on every path, including the exceptions above.
			master.close();
			if (log != null)
				log.close();
		}
	}

	/** The log of the file, where filename@mstlogfile lists the file; else null. */
	private Mrecord openLog(String fileName) throws Exception {
		if (!CFile.isFileExist("filename@mstlogfile"))
			return null;
		Mrecord names = Masic.opens("filename@mstlogfile");
		boolean listed = false;
		// The search stops at the first row naming the file.
		for (boolean more = names.first(); more && !listed; more = names.next())
			listed = names.get("filename").equals(fileName);
		names.close();
		if (!listed)
			return null;
		// The log name is built from the part before '@': "ordmast@mstpolicy" logs to
		// "logordmast@mstpolicy". A name without '@' throws here.
		return CFile.opens("log" + fileName.substring(0, fileName.indexOf('@')) + "@mstlogfile");
	}

	/** Inserts the log row: the record's fields that the log holds, then what the log adds. */
	private void writeLog(Mrecord log, Record image, String operation, String userID, String logType) throws Exception {
		// Every log field is set, fields the record lacks to zero or blank, so nothing from an
		// earlier row stays in the log buffer.
		String[] fields = log.layout().fieldName();
		for (int i = 0; i < fields.length; i++) {
			if (image.layout().has(fields[i]))
				log.set(fields[i], image.get(fields[i]));
			else
				log.set(fields[i], log.layout().type(fields[i]) == 'N' ? "0" : "");
		}
		// These are set after the copy, so they override record fields of the same name, such as
		// the record's own userID.
		setIfThere(log, "operationType", operation);
		setIfThere(log, "logType", logType);
		setIfThere(log, "userID", userID);
		setIfThere(log, "logDate", DateInfo.sysDate());
		setIfThere(log, "logTime", DateInfo.unformatTime(DateInfo.sysTime(6)));
		if (!log.insert())
			throw new Exception("cannot insert into " + log.name() + " error " + log.lastError());
	}

	private static void setIfThere(Record r, String field, String value) {
		if (r.layout().has(field))
			r.set(field, value);
	}
}
