/*
 * Serves three requests on stored policy letters through one Task entry point: a search by policy
 * number and letter date range, a status change, and a detail read. execute takes a one-letter
 * command and a String[] of arguments, calls search, update or getDetailLetter, and wraps the
 * answer in a Result with code 0, or the exception message with code -1. getDetailLetter picks a
 * detail reader by code, and each reader opens the base letter file plus one detail file, reads
 * both by key and closes them in finally.
 */
package rte.bl.universal.service.book;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class RteBook implements Task {

	char choice;
	/**
	 * Holds the last answer; when the command letter matches no case, execute returns whatever it
	 * already holds, which is null on a fresh instance.
	 */
	Object obj = null;
	/**
	 * Taken once when the instance is built, so every status change made by this instance is
	 * stamped with the same date.
	 */
	String sysDate = DateInfo.sysDate();

	/**
	 * Expects in to be an Object[] whose first element is a String command and whose second is a
	 * String[] of arguments; a wrong type or a short array raises an exception that becomes a -1
	 * Result.
	 */
	public Result execute(Object in) {
		try {

			Object[] obj2 = (Object[]) in;
			// F = search letters, U = update letter status, D = letter detail
			choice = ((String) obj2[0]).charAt(0);
			switch (choice) {
			case 'F':
				String[] criteria = (String[]) obj2[1];
				// Criteria order is policy number, then the lower and upper bounds of the letter
				// date.
				obj = search(criteria[0], criteria[1], criteria[2]);
				break;
			case 'U':
				String[] letter = (String[]) obj2[1];
				obj = update(letter);
				break;
			case 'D':
				String[] det = (String[]) obj2[1];
				// Argument order is policy number, detail code, letter type and sequence, passed
				// on unchanged.
				obj = getDetailLetter(det[0], det[1], det[2], det[3]);
			}
			return new Result(obj, 0);

		} catch (Exception e) {
			// Only the message travels back; the caller gets no stack trace or exception type.
			return new Result(e.getMessage(), -1);
		}
	}

	/**
	 * Returns a Vector of five-element String[] rows: letter date, letter type, sequence, status
	 * and user ID, in the order the file yields them.
	 */
	private Vector search(String policyNo, String dateFrom, String dateTo)
			throws Exception {
		System.out.println("****SEARCH LETTER OF POLICYNO : " + policyNo
				+ " ****");
		Mrecord mLetter = CFile.opens("ulletter@universal");
		System.out.println("Open File Letter " + "uletter@universal"
				+ " Success");

		Vector v = new Vector();
		try {
		// The scan starts where great positions the file for this policy number and ends as soon
		// as a record has another policy number or next reports no more records.
		for (boolean more = mLetter.great(policyNo); more
				&& mLetter.get("policyNo").equals(policyNo);) {
			// Both bounds are inclusive and compared as text, so the dates must share one
			// fixed-width digit layout for text order to match date order.
			if (mLetter.get("letterDate").compareTo(dateFrom) >= 0
					&& mLetter.get("letterDate").compareTo(dateTo) <= 0) {
				v.addElement(new String[] { mLetter.get("letterDate"),
						mLetter.get("letterType"), mLetter.get("seq"),
						mLetter.get("status"), mLetter.get("userID") });
			}
			more = mLetter.next();
		}
		} finally {
			// Closing in finally releases the file even when a read throws partway through the
			// scan.
			mLetter.close();
		}
		return v;
	}

	/**
	 * The second argument is a code that chooses the detail file: 01 reads the statement table, 04
	 * the O table, 05 the Y table.
	 */
	private String[] getDetailLetter(String policyNo, String dateFrom,
			String letterType, String seq) throws Exception {

		String[] data = null;
		if (dateFrom.equals("01")) {
			data = detailStm(policyNo, letterType, seq);
		} else if (dateFrom.equals("02") || dateFrom.equals("03")) {
		} else if (dateFrom.equals("04")) {
			data = detailO(policyNo, letterType, seq);
		} else if (dateFrom.equals("05")) {
			data = detailY(policyNo, letterType, seq);
		} else if (dateFrom.equals("06") || dateFrom.equals("07")
				|| dateFrom.equals("08")) {
		}
		// Null for codes 02, 03, 06, 07, 08 and any other value, since no reader is called for
		// them.
		return data;
	}

	/**
	 * data holds four key parts (0 to 3), the user ID (4) and the new status (5); both the letter
	 * file and the status history file must hold the key.
	 */
	private String update(String[] data) throws Exception {
		Mrecord mLetter = CFile.opens("ulletter@universal");
		Mrecord mOLetter = CFile.opens("uloldletter@universal");

		// The two files are looked up with the same key, built by joining the four key parts with
		// no separator.
		String pk1 = data[0] + data[1] + data[2] + data[3];

		// A missing letter throws before the history file is touched, so neither file changes.
		if (!mLetter.equal(pk1)) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2 ulletter"));
		} else {
			// A false from update() is only logged; the method goes on to the history file either
			// way.
			mLetter.set("status", data[5]);
			mLetter.set("statusDate", sysDate);
			if (mLetter.update()) {
				System.out.println("Update ULLETTER Success");
			} else {
				System.out.println("Update ULLETTER Faile");
			}
		}

		// If this lookup fails the letter file has already been updated, so the two files can then
		// disagree.
		if (!mOLetter.equal(pk1)) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2 uloldletter"));
		} else {
			// The current status and date must be copied to the old fields before they are
			// overwritten, or the previous value is lost.
			mOLetter.set("oldStatus", mOLetter.get("status"));
			mOLetter.set("oldStatusDate", mOLetter.get("statusDate"));
			mOLetter.set("status", data[5]);
			mOLetter.set("statusDate", sysDate);
			mOLetter.set("userID", data[4]);
			if (mOLetter.update()) {
				System.out.println("Update ULOLDLETTER Success");
			} else {
				System.out.println("Update ULOLDLETTER Faile");
			}
		}
		mLetter.close();
		mOLetter.close();
		// Returned on every path that reaches here, including those where an update() call
		// reported false.
		return "Success";
	}

	/**
	 * Fills 12 slots: policy, type, two address lines, the statement period, four amounts, then
	 * user ID, sequence and status from the base letter.
	 */
	private String[] detailStm(String policyNo, String letterType, String seq)
			throws Exception {
		Mrecord mLetter = CFile.opens("ulletter@universal");
		Mrecord mStmLetter = CFile.opens("ulstmletter@universal");
		String[] data = new String[12];
		try {
		// The base letter key carries the fixed code 01 after the policy number; the statement key
		// leaves it out.
		String pk1 = policyNo + "01" + letterType + seq;
		String pk2 = policyNo + letterType + seq;

		if (!mLetter.equal(pk1)) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2\u00b9\u00d5\u00e9\u00e3\u00b9 ulletter@universal"));
		} else if (!mStmLetter.equal(pk2)) {
			throw new Exception(
					M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2\u00b9\u00d5\u00e9\u00e3\u00b9 ulstmletter@universal"));
		} else {
			data[0] = policyNo;
			data[1] = letterType;
			data[2] = mLetter.get("address1");
			data[3] = mLetter.get("address2");
			// Start and end dates are both formatted with style 3 and joined by a separator string
			// from M.stou.
			data[4] = DateInfo.formatDate(3, mStmLetter.get("startDate"))
					+ M.stou(" \u00b6\u00d6\u00a7 ")
					+ DateInfo.formatDate(3, mStmLetter.get("endDate"));
			// Adding "0" at two decimals gives the amount a two-place form before M.edits formats
			// it.
			data[5] = M.edits(M.addnum(mStmLetter.get("avAmount"), "0", 2));
			data[6] = M.edits(M.addnum(mStmLetter.get("surCharge"), "0", 2));
			// Net value is AV amount less surrender charge, e.g. 1000.00 less 50.00 gives 950.00.
			data[7] = M.edits(M.subnum(mStmLetter.get("avAmount"),
					mStmLetter.get("surCharge"), 2));
			// Net loan here is loan amount less interest, while detailO and detailY add the two.
			data[8] = M.edits(M.subnum(mStmLetter.get("loanAmount"),
					mStmLetter.get("interest"), 2));
			data[9] = mLetter.get("userID");
			data[10] = mLetter.get("seq");
			data[11] = mLetter.get("status");
		}
		} finally {
			mLetter.close();
			mStmLetter.close();
		}
		return data;
	}

	/**
	 * Same lookup pattern as detailStm with code 04; slot 6 holds loan plus interest and slot 7
	 * the investment rate.
	 */
	private String[] detailO(String policyNo, String letterType, String seq)
			throws Exception {
		Mrecord mLetter = CFile.opens("ulletter@universal");
		Mrecord mOLetter = CFile.opens("uloletter@universal");
		String[] data = new String[11];

		try {
		String pk1 = policyNo + "04" + letterType + seq;
		String pk2 = policyNo + letterType + seq;

		if (!mLetter.equal(pk1)) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2\u00b9\u00d5\u00e9\u00e3\u00b9 ulletter@universal"));
		} else if (!mOLetter.equal(pk2)) {
			throw new Exception(
					M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2\u00b9\u00d5\u00e9\u00e3\u00b9 uloletter@universal"));
		} else {
			data[0] = policyNo;
			data[1] = letterType;
			data[2] = mLetter.get("address1");
			data[3] = mLetter.get("address2");
			data[4] = mOLetter.get("payPeriod");
			data[5] = mOLetter.get("surDate");
			// Added with no scale argument and not passed through M.edits, unlike the amounts in
			// detailStm.
			data[6] = M.addnum(mOLetter.get("loanAmount"),
					mOLetter.get("interest"));
			data[7] = mOLetter.get("investmentRate");
			data[8] = mLetter.get("userID");
			data[9] = mLetter.get("seq");
			data[10] = mLetter.get("status");
		}
		} finally {
			mLetter.close();
			mOLetter.close();
		}
		return data;
	}

	/**
	 * Same lookup pattern with code 05; slots 6 and 7 are in the reverse order from detailO, rate
	 * first, then loan plus interest.
	 */
	private String[] detailY(String policyNo, String letterType, String seq)
			throws Exception {
		Mrecord mLetter = CFile.opens("ulletter@universal");
		Mrecord mYLetter = CFile.opens("ulyletter@universal");
		String[] data = new String[11];

		try {
		String pk1 = policyNo + "05" + letterType + seq;
		String pk2 = policyNo + letterType + seq;

		if (!mLetter.equal(pk1)) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2\u00b9\u00d5\u00e9\u00e3\u00b9 ulletter@universal"));
		} else if (!mYLetter.equal(pk2)) {
			throw new Exception(
					M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2\u00b9\u00d5\u00e9\u00e3\u00b9 ulyletter@universal"));
		} else {
			data[0] = policyNo;
			data[1] = letterType;
			data[2] = mLetter.get("address1");
			data[3] = mLetter.get("address2");
			data[4] = mYLetter.get("payPeriod");
			data[5] = mYLetter.get("surDate");
			data[6] = mYLetter.get("investmentRate");
			data[7] = M.addnum(mYLetter.get("loanAmount"),
					mYLetter.get("interest"));
			data[8] = mLetter.get("userID");
			data[9] = mLetter.get("seq");
			data[10] = mLetter.get("status");
		}
		} finally {
			mLetter.close();
			mYLetter.close();
		}
		return data;
	}

}
