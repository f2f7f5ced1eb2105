package rte;

import manit.Layout;
import manit.Masic;
import manit.Mrecord;

import utility.cfile.CFile;

/**
 * What a report hands back to the host: the records it wrote to its stream, kept in the Masic file
 * <stream>@report with the layout of the records, and its status in reportstatus@report (1: records
 * written, 2: no records, 8: wrong arguments, 9: failed).
 */
public class RteRpt {

	/** Writes every record of temp to the stream, in place of what it held. */
	public static void recToTemp(Mrecord temp, String streamName) {
		// The stream is opened with temp's layout; purge then empties it, so it holds only the
		// records of this run.
		Mrecord stream = Masic.opent(streamName + "@report", temp.layout());
		Masic.purge(stream.name());
		for (boolean more = temp.first(); more; more = temp.next())
			stream.insert(temp.copy());
		stream.close();
	}

	/** Writes the message of a failure to the stream, in place of what it held. */
	public static void errorToTemp(byte[] message, String streamName) {
		// The file is removed, not purged, because the message needs a one-field layout as long as
		// itself, not the records' layout.
		Masic.remove(streamName + "@report");
		Mrecord stream = Masic.opent(streamName + "@report",
				new Layout(new String[] { "message" }, new char[] { 'T' }, new int[] { message.length }, new int[] { 0 }));
		stream.putBytes(message);
		stream.insert();
		stream.close();
	}

	public static void insertReportStatus(String appServer, String streamName, int status) {
		// The status file is built where fileStatus is below 2, else opened.
		Mrecord r = Masic.fileStatus("reportstatus@report") < 2 ? Masic.build("reportstatus@report") : Masic.opens("reportstatus@report");
		// There is one status per application server and stream: a later report for the same pair
		// overwrites the earlier status.
		boolean found = r.equal(CFile.pad(r, "appServer", appServer) + CFile.pad(r, "streamName", streamName));
		r.set("appServer", appServer);
		r.set("streamName", streamName);
		r.set("status", String.valueOf(status));
		if (found)
			r.update();
		else
			r.insert();
		r.close();
	}
}
