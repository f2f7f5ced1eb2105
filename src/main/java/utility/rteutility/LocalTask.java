/*
 * Builds the named task class through its no-argument constructor and runs it on param in this
 * process.
 */
package utility.rteutility;

import manit.rte.Result;
import manit.rte.Task;

/** Runs a task by class name in this process. */
public class LocalTask {

	public static Result exec(String className, Object param) {
		try {
			return ((Task) Class.forName(className).getDeclaredConstructor().newInstance()).execute(param);
		} catch (ReflectiveOperationException e) {
			// Failing to load or construct the class returns status 1 with the error text instead
			// of throwing.
			return new Result("no task " + className + ": " + e, 1);
		} catch (ClassCastException e) {
			return new Result("no task " + className + ": " + e, 1);
		}
	}
}
