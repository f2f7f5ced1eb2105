package utility.service;

/**
 * A business rule that refuses a service request (no such record, a status that forbids it).
 * Tasks catch it apart from other errors and report its message with their own result code.
 */
public class ServiceException extends Exception {

	/**
	 * Checked, so every caller must catch or declare it; the message is what the task reports.
	 */
	public ServiceException(String message) {
		super(message);
	}
}
