package rte;

/**
 * A report that the host runs for a client. Its arguments begin with the remote flag, the
 * application server and the stream the report writes to (RteRpt).
 */
public interface InterfaceRpt {

	/**
	 * args[0] to args[2] are the remote flag, the server and the stream; arguments of each report
	 * follow them.
	 */
	void makeReport(String[] args) throws Exception;
}
