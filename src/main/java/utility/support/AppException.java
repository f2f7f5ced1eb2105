package utility.support;

/**
 * An application error that a task reports to its client: the message says what failed, and the
 * task host returns it as the result's value.
 */
public class AppException extends Exception {

	/**
	 * Checked, so every caller must catch or declare it; the message becomes the result's value.
	 */
	public AppException(String message) {
		super(message);
	}
}
