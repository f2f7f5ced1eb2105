package utility.service;

import rte.bl.universal.service.CheckTransaction;

/** Names of the customer-service transactions, for the documents that print them. */
public class Service {

	/**
	 * The name of a service type code ("PM", "SR", "RE", ...), as the service log shows it
	 * (CheckTransaction.getTranDesc); an unknown code gives "".
	 */
	public static String serviceTypeName(String serviceType) {
		// Null gives "" without a lookup; the code is trimmed before it is looked up.
		return serviceType == null ? "" : CheckTransaction.getTranDesc(serviceType.trim());
	}
}
