package rte;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.rules.TemporaryFolder;

import manit.Masic;
import manit.Mrecord;

/** A fresh Masic folder for each test, the records a test puts in it, and what a program prints. */
public class MasicFolder extends TemporaryFolder {

	@Override
	protected void before() throws Throwable {
		super.before();
		// Every Masic file a test opens or builds lands in this test's own temporary folder.
		System.setProperty("masic.home", getRoot().getPath());
	}

	/** Builds file@database empty. */
	public void build(String file) {
		Masic.build(file).close();
	}

	/** Adds a record, its fields given as name, value pairs, building the file where it is not there. */
	public void add(String file, String... fields) {
		// A status below 2 builds the file first; the tests read 2 as built.
		Mrecord r = Masic.fileStatus(file) < 2 ? Masic.build(file) : Masic.opens(file);
		for (int i = 0; i < fields.length; i += 2)
			r.set(fields[i], fields[i + 1]);
		// An insert that fails, such as one with a duplicate key, fails the test rather than
		// passing silently.
		assertTrue(file + " insert", r.insert());
		r.close();
	}

	/** The status a report left for its stream (RteRpt), or "none". */
	public static String reportStatus(String stream) {
		Mrecord r = Masic.opens("reportstatus@report");
		// Scans every record; the first row for the stream wins.
		for (boolean more = r.first(); more; more = r.next())
			if (r.get("streamName").equals(stream))
				return r.get("status");
		return "none";
	}

	/** What the program prints while it runs. */
	public static String out(Runnable program) {
		PrintStream was = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Autoflush on, so everything printed reaches the buffer before the program returns.
		System.setOut(new PrintStream(text, true));
		try {
			program.run();
		} finally {
			// Restored in finally, so an exception in the program still leaves later output going
			// to the console.
			System.setOut(was);
		}
		return text.toString();
	}
}
