package utility.underwrite;

/**
 * A client of the underwriting department's new-business transactions, as the batch that moves new
 * cases into the statements holds one; it keeps no state of its own.
 */
public class NewTransactionClient {

	/**
	 * Holds no state, so instances are interchangeable.
	 */
	public NewTransactionClient() {
	}
}
