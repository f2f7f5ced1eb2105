package utility.ul;

import insure.UL;

import java.util.Vector;

import manit.Layout;
import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.RemoteTask;
import manit.rte.Result;

import utility.cfile.CFile;
import utility.rteutility.LocalTask;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

/**
 * Cost of insurance (COI) of a universal-life policy: whether a date is one of its monthly
 * deduction days, the last COI deducted (from the monthly statement files) and the COI and policy
 * fee forecast month by month.
 * <p>
 * COI falls on the policy's effective day of each month, or on the month's last day when the
 * month is shorter, as the monthly scan deducts it (ULScanULMaster_new.isDeductCoiDate); after a
 * premium holiday that ended, the holiday's new effective date sets the day, as in the scan. The
 * last COI comes from the surrender module's RteCOI task, run on the application server
 * "bluniversal" when the remote flag is set, else in this process; new COI() takes the process's
 * flag (PublicRte.isRemote()). The forecast prices each month with UL.getCOI and UL.adminFee as
 * the scan does; with no account value to hand, the net amount at risk is the sum.
 */
public class COI {

	private static final String SERVER = "bluniversal";
	private static final String LAST_COI = "rte.bl.universal.service.surrender.RteCOI";

	private final boolean remote;

	public COI() {
		this(PublicRte.isRemote());
	}

	public COI(boolean remote) {
		this.remote = remote;
	}

	/**
	 * True when date is a COI deduction day of the policy: on or after its (holiday-adjusted)
	 * effective date, on the effective day of the month or on the last day of a shorter month.
	 * False for a policy that is not in universallife.
	 */
	public boolean isDeductCOI(String policyNo, String date) throws Exception {
		Mrecord universal = CFile.opens("universallife@universal");
		if (!universal.equal(policyNo))
			return false;
		String effectiveDate = universal.get("effectiveDate");
		// The last holiday row sets the day when it has ended, as findNewEffectiveDate does.
		if (Masic.fileStatus("ulpremiumholiday@universal") > 1) {
			Mrecord holiday = Masic.opens("ulpremiumholiday@universal");
			// equalLess lands on the last row at or before policyNo + "99", which can belong to an
			// earlier policy. The policyNo check stops that. The holiday must have an endDate that
			// is not all zeros and a valid newEffectiveDate.
			if (holiday.equalLess(policyNo + "99") && holiday.get("policyNo").equals(policyNo)
					&& !M.itis(holiday.get("endDate"), '0') && M.dateok(holiday.get("newEffectiveDate")))
				effectiveDate = holiday.get("newEffectiveDate");
		}
		// Dates are yyyymmdd strings, so string order is date order. Any date before the effective
		// date is never a deduction day.
		if (date.compareTo(effectiveDate) < 0)
			return false;
		return isDeductDay(effectiveDate, date);
	}

	/**
	 * The COI statement row covering calDate, as RteCOI finds it walking the monthly statement
	 * files back from this month: the earliest row whose endOfDate is not before calDate, else the
	 * latest one ending before it. Fails when the policy has no COI row.
	 */
	public Record getLastCOI(String policyNo, String calDate) throws Exception {
		Result r = remote ? new RemoteTask(SERVER).exec(LAST_COI, new String[] { policyNo, calDate })
				: LocalTask.exec(LAST_COI, new String[] { policyNo, calDate });
		if (r.status() != 0)
			throw new Exception("RteCOI " + policyNo + " " + calDate + ": " + r.value());
		// The task hands back field names, types, lengths, scales and the row's bytes.
		Vector v = (Vector) r.value();
		// The layout is built from the four arrays the task sends: names, types, lengths and
		// scales. The row's bytes follow as element 4.
		Record coi = new Row(new Layout((String[]) v.elementAt(0), (char[]) v.elementAt(1), (int[]) v.elementAt(2), (int[]) v.elementAt(3)));
		// The bytes go in only after the layout is set, since the layout splits them into fields.
		coi.putBytes((byte[]) v.elementAt(4));
		return coi;
	}

	/**
	 * The COI taken on the deduction of getLastCOI, in full: the payments of every COI row of the
	 * policy with that transaction date (one a series charged), at 2 decimals.
	 */
	public String returnCOI(String policyNo, String calDate) throws Exception {
		Record last = getLastCOI(policyNo, calDate);
		String date = last.get("transactionDate");
		// The statement files are monthly, picked by the first six characters of transactionDate
		// (year and month).
		String file = "ulstatement" + date.substring(0, 6) + "@universal";
		// With no usable monthly file, the single row's payment stands, set to 2 decimals.
		if (Masic.fileStatus(file) < 2)
			return M.addnum(last.get("payment"), "0", 2);
		String amount = "0.00";
		Mrecord statement = Masic.opens(file);
		// Key 1 makes equal on policyNo + date land on the first row of that day.
		statement.start(1);
		// The loop relies on key order. It stops at the first row of another policy or another
		// transaction date.
		for (boolean more = statement.equal(policyNo + date); more && statement.get("policyNo").equals(policyNo)
				&& statement.get("transactionDate").equals(date); more = statement.next())
			if (statement.get("transactionType").equals("COI") && M.itis(statement.get("linkYYYYMM"), '0'))
				amount = M.addnum(amount, statement.get("payment"), 2);
		statement.close();
		return amount;
	}

	/**
	 * The COI of each deduction day from today up to (not including) toDate, as String[] {date,
	 * amount}. Each month is priced by UL.getCOI at the attained age (entry age plus policy year)
	 * on the sum, with the EM rate given. policyNo is not read: the policy's values come as the
	 * other arguments.
	 */
	public Vector calForecastCOI(String planCode, String policyNo, String effectiveDate, String toDate, String insuredAge, String sex,
			String sum, String emRate) throws Exception {
		Vector v = new Vector();
		Vector days = deductDays(effectiveDate, toDate);
		for (int i = 0; i < days.size(); i++) {
			String date = (String) days.elementAt(i);
			// The first two characters of the yymmdd policy age are the completed years. For
			// example, "030415" gives "03", so an entry age of 35 is priced at 38.
			String year = UL.calyymmddPolage(effectiveDate, date).substring(0, 2);
			String coi = UL.getCOI(date, planCode, M.addnum(year, insuredAge), sex, emRate, year, sum);
			// Adding "0" at scale 2 gives the amount 2 decimals, as in returnCOI.
			v.addElement(new String[] { date, M.addnum(coi, "0", 2) });
		}
		return v;
	}

	/**
	 * The policy fee of the same days as calForecastCOI, as String[] {date, amount}, so that the
	 * two lists stay index-aligned.
	 */
	public Vector calForecastPF(String planCode, String policyNo, String effectiveDate, String toDate) throws Exception {
		Vector v = new Vector();
		Vector days = deductDays(effectiveDate, toDate);
		for (int i = 0; i < days.size(); i++) {
			String date = (String) days.elementAt(i);
			v.addElement(new String[] { date, M.addnum(UL.adminFee(date, planCode), "0", 2) });
		}
		return v;
	}

	/** The deduction days from today up to, not including, toDate. */
	private static Vector deductDays(String effectiveDate, String toDate) {
		Vector days = new Vector();
		String today = DateInfo.sysDate();
		// The loop's only exit is a date reaching toDate, so toDate must be a date that nextMonth
		// can reach.
		for (int k = 0;; k++) {
			// Each date is counted from effectiveDate, not from the previous date. A day cut short
			// in one month therefore does not carry into later months.
			String date = DateInfo.nextMonth(effectiveDate, k);
			if (date.compareTo(toDate) >= 0)
				break;
			// Months before today are passed over, not stopped at, because the walk always starts
			// from effectiveDate.
			if (date.compareTo(today) >= 0)
				days.addElement(date);
		}
		return days;
	}

	/**
	 * The effective day of the month, or the month's last day when the month has fewer days: 31
	 * January gives 29 February 2567 and 30 April.
	 */
	private static boolean isDeductDay(String effectiveDate, String date) {
		// For example, an effective day of 31 in a 30-day month gives 30. An effective day of 15
		// is always 15.
		int day = Math.min(Integer.parseInt(effectiveDate.substring(6, 8)), DateInfo.daysInMonth(date));
		return Integer.parseInt(date.substring(6, 8)) == day;
	}

	/** A record on the layout the task handed back. */
	private static class Row extends Record {
		Row(Layout layout) {
			super(layout);
		}
	}
}
