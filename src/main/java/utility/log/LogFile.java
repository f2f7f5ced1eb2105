package utility.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The log of a batch program: what the program prints to System.out goes to a file instead.
 */
public class LogFile {

	/**
	 * Sends System.out to the file of that name (relative to the working folder), written anew,
	 * or added to when append is true.
	 */
	public static void setOutputTo(String name, boolean append) throws IOException {
		// Autoflush is on, so each println reaches the file at once and the log is complete even
		// if the batch stops abruptly.
		System.setOut(new PrintStream(new FileOutputStream(name, append), true));
	}
}
