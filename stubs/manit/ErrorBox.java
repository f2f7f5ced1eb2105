/*
 * Stand-in for the framework class manit.ErrorBox, the error window of the framework's screens.
 * No window is shown here.
 */
package manit;

public class ErrorBox {

	/** Whether closing the window ends the program; no window is shown here, so this does nothing. */
	public static void setExit(boolean exitOnClose) {
	}
}
