/*
 * Stand-in for the framework class manit.ErrorBox, the error window of the framework's screens.
 * No window is shown here; setExit keeps the choice whether closing it ends the program.
 */
package manit;

public class ErrorBox {

	static boolean exit = true;

	public static void setExit(boolean exitOnClose) {
		exit = exitOnClose;
	}
}
