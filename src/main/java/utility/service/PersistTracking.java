package utility.service;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

/**
 * The customer-service tracking of one month: serv<yyyymm>@srvservice, one row per service done
 * on a policy (type, number, service date and time, service type such as "PM", "LQ" or "LT", the
 * user), keyed by policyType policyNo serviceDate serviceTime serviceType. A row is active while
 * its deleteID is "0000000"; cancelling a service either removes its row (delete) or keeps it
 * with the cancelling user in deleteID (updateDeleteID), as servuniversal@universal does for the
 * service log. No batch builds these monthly files, so the first use in a month builds it.
 */
public class PersistTracking {

	/**
	 * Package-visible so other service classes can test a row for the active mark.
	 */
	static final String ACTIVE = "0000000";

	private final Mrecord serv;

	/** Opens (or builds) the tracking file of the month of date, a yyyymmdd accounting date. */
	public PersistTracking(String date) throws Exception {
		if (date == null || date.trim().length() < 6)
			throw new Exception("PersistTracking: no month in date " + date);
		// Only the first six characters name the file, so any day of a month reaches the same
		// file.
		serv = CFile.openbuild("serv" + date.trim().substring(0, 6) + "@srvservice");
	}

	/**
	 * Writes the active row of a service. A time shorter than six digits is filled with zeros at
	 * the end (hhmm gives hhmm00), a longer one cut to six. Fails when the same service is there
	 * already at that date and time.
	 */
	public void insert(String userID, String serviceDate, String policyType, String policyNo, String serviceType, String serviceTime) throws Exception {
		String time = serviceTime == null ? "" : serviceTime.trim();
		// M.clears('0', n) gives n zeros: "1405" becomes "140500", and a null or blank time
		// becomes "000000".
		if (time.length() < 6)
			time += M.clears('0', 6 - time.length());
		serv.set(' ');
		// Upper-cased here as in delete and updateDeleteID, so the stored key and their prefixes
		// agree.
		serv.set("policyType", policyType.toUpperCase());
		serv.set("policyNo", policyNo);
		serv.set("serviceDate", serviceDate);
		// Cuts a time longer than six digits to its first six.
		serv.set("serviceTime", time.substring(0, 6));
		serv.set("serviceType", serviceType);
		serv.set("userID", userID);
		serv.set("deleteID", ACTIVE);
		if (!serv.insert())
			throw new Exception("PersistTracking: insert " + serv.name() + " policyNo = " + policyNo + " serviceDate = " + serviceDate
					+ " serviceType = " + serviceType + " error = " + M.itoc(serv.lastError()));
	}

	/**
	 * Removes every row of the service type done on the policy on serviceDate, whatever its time;
	 * none there is no error (PersistUlPmtran deletes per PM row and once more at the end).
	 */
	public void delete(String serviceDate, String policyType, String policyNo, String serviceType) throws Exception {
		// The prefix is padded to the full field widths, so startsWith compares whole fields, not
		// a shorter policy number's start.
		String prefix = key(policyType.toUpperCase(), policyNo, serviceDate);
		// Starts at the first key at or after the prefix and stops at the first row whose type,
		// number or date differ.
		for (boolean more = serv.equalGreat(prefix); more && key().startsWith(prefix); more = serv.next()) {
			// Service type follows serviceTime in the key, so it cannot be part of the prefix and
			// is filtered row by row.
			if (!serv.get("serviceType").equals(serviceType))
				continue;
			if (!serv.delete())
				throw new Exception("PersistTracking: delete " + serv.name() + " policyNo = " + policyNo + " serviceDate = " + serviceDate
						+ " serviceType = " + serviceType + " error = " + M.itoc(serv.lastError()));
		}
	}

	/**
	 * Marks the active rows of the service type done on the policy on serviceDate as cancelled by
	 * userID, keeping them; none there is no error.
	 */
	public void updateDeleteID(String serviceDate, String policyType, String policyNo, String serviceType, String userID) throws Exception {
		String prefix = key(policyType.toUpperCase(), policyNo, serviceDate);
		for (boolean more = serv.equalGreat(prefix); more && key().startsWith(prefix); more = serv.next()) {
			// Rows already cancelled keep the first cancelling user in deleteID.
			if (!serv.get("serviceType").equals(serviceType) || !serv.get("deleteID").equals(ACTIVE))
				continue;
			serv.set("deleteID", userID);
			if (!serv.update())
				throw new Exception("PersistTracking: update " + serv.name() + " policyNo = " + policyNo + " serviceDate = " + serviceDate
						+ " serviceType = " + serviceType + " error = " + M.itoc(serv.lastError()));
		}
	}

	/** The current row's policy type, number and service date, at their full widths. */
	private String key() {
		// Re-pads the stored fields, so the result compares with a prefix built by key(policyType,
		// policyNo, serviceDate).
		return key(serv.get("policyType"), serv.get("policyNo"), serv.get("serviceDate"));
	}

	private String key(String policyType, String policyNo, String serviceDate) {
		return CFile.pad(serv, "policyType", policyType) + CFile.pad(serv, "policyNo", policyNo) + CFile.pad(serv, "serviceDate", serviceDate);
	}
}
