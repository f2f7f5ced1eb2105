package utility.ul;

import java.util.Vector;

import layout.universal.Rulloan;

import manit.M;
import manit.Mrecord;
import manit.rte.RemoteTask;
import manit.rte.Result;

import utility.cfile.CFile;
import utility.rteutility.LocalTask;
import utility.support.DateInfo;

/**
 * Outstanding policy loan of a universal-life policy and its interest at a date.
 * <p>
 * A result is String[] {loan amount, interest, interest-from date, interest-to date, register
 * number}, amounts at 2 decimals; all zeros when there is no loan. The loan, its register number
 * and its interest-from date (dueDate, up to which interest is settled) come from ulloan; interest
 * runs from that date up to the day before calDate, so the interest-to date is calDate less one
 * day (calDate itself when no day has run). The interval is split at the anniversaries of the loan
 * date (loan years 01, 02, ...); each part earns simple interest, amount x rate / 100 x days /
 * 365, rounded to 2 decimals, at the plan's rate in loanrate in force on the part's first day. A
 * loan with interest due but no rate in force fails. The parts are kept, as String[] {startDate,
 * endDate, days (3 digits), rate, loan year (2 digits)} like the ullnint rows, for getLoanDetail
 * when the caller asks for the detail (the last argument of getLoan); otherwise getLoanDetail
 * gives an empty Vector.
 * <p>
 * The loan and the rates are looked up by the loan module's tasks SearchMstLoan and RteUlLoanRate,
 * run on the application server "bluniversal" when the remote flag is set, else in this process;
 * the policy's plan is read from universallife.
 */
public class Loan {

	private static final String SERVER = "bluniversal";
	/**
	 * Stands in the result for a date or register number when there is none.
	 */
	private static final String NO_DATE = "00000000";

	/** The detail of the last calculation. */
	private static Vector detail = new Vector();
	/** The rates kept by getLoanRateForForecast, and their plan. */
	private static Vector forecastRates = null;
	/**
	 * The plan is kept trimmed and matched against a trimmed plan, so padding alone never misses
	 * the kept rates.
	 */
	private static String forecastPlan = "";

	public Loan() {
	}

	/**
	 * The policy's loan and the interest owed on it at calDate. A loan taken after calDate did not
	 * exist then and is left out.
	 */
	public static String[] getLoan(String policyNo, String calDate, boolean remote, boolean withDetail) throws Exception {
		Rulloan loan = loanOf(policyNo, remote);
		// loanDate and calDate are yyyymmdd strings, so string order is date order.
		if (loan == null || loan.get("loanDate").compareTo(calDate) > 0)
			return noLoan();
		String plan = planOf(policyNo);
		return interest(loan.get("loanAmount"), loan.get("loanDate"), loan.get("dueDate"), calDate, rates(plan, remote), withDetail,
				loan.get("registerNo"));
	}

	/**
	 * The interest on loanAmount taken on loanDate, at calDate, at the rates of planCode. An
	 * amount of zero or an all-zero loanDate gives no interest. No loan is named, so the register
	 * number is all zeros.
	 */
	public static String[] getLoan(String planCode, String loanAmount, String loanDate, String calDate, boolean remote,
			boolean withDetail) throws Exception {
		// A loan amount of zero or less, or an all-zero loanDate, means no interest. The amount
		// and date come back as given, and the detail is emptied.
		if (M.cmps(loanAmount, "0") <= 0 || M.itis(loanDate, '0')) {
			detail = new Vector();
			return new String[] { M.addnum(loanAmount, "0", 2), "0.00", loanDate, loanDate, NO_DATE };
		}
		return interest(loanAmount, loanDate, loanDate, calDate, rates(planCode, remote), withDetail, NO_DATE);
	}

	/**
	 * The loan to settle when the policy lapses at lapseDate: as getLoan at that date. With
	 * withLaterLoan set, a loan taken after lapseDate (in the grace period) is counted too, at its
	 * amount with no interest.
	 */
	public static String[] getLoanLapse(String policyNo, String lapseDate, boolean remote, boolean withDetail, boolean withLaterLoan)
			throws Exception {
		Rulloan loan = loanOf(policyNo, remote);
		if (loan == null)
			return noLoan();
		if (loan.get("loanDate").compareTo(lapseDate) > 0) {
			if (!withLaterLoan)
				return noLoan();
			// A loan taken after lapseDate carries no interest, and both its dates are dueDate.
			detail = new Vector();
			return new String[] { M.addnum(loan.get("loanAmount"), "0", 2), "0.00", loan.get("dueDate"), loan.get("dueDate"),
					loan.get("registerNo") };
		}
		return interest(loan.get("loanAmount"), loan.get("loanDate"), loan.get("dueDate"), lapseDate, rates(planOf(policyNo), remote),
				withDetail, loan.get("registerNo"));
	}

	/**
	 * As getLoan for the forecast, which asks day after day: the rates come from the list kept by
	 * getLoanRateForForecast when it holds the policy's plan.
	 */
	public static String[] getLoanForForecast(String policyNo, String date, boolean remote, boolean withDetail) throws Exception {
		Rulloan loan = loanOf(policyNo, remote);
		if (loan == null || loan.get("loanDate").compareTo(date) > 0)
			return noLoan();
		String plan = planOf(policyNo);
		// The kept list is used only for the same plan. Any other plan is read again and replaces
		// it, so alternating plans re-read every time.
		Vector rates = forecastRates != null && forecastPlan.equals(plan.trim()) ? forecastRates : getLoanRateForForecast(plan, remote);
		return interest(loan.get("loanAmount"), loan.get("loanDate"), loan.get("dueDate"), date, rates, withDetail, loan.get("registerNo"));
	}

	/**
	 * Reads the loan rates of planCode once and keeps them for getLoanForForecast. Each element is
	 * String[] {startDate, rate, modifyDate + modifyTime}.
	 */
	public static Vector getLoanRateForForecast(String planCode, boolean remote) throws Exception {
		forecastRates = rates(planCode, remote);
		forecastPlan = planCode.trim();
		return forecastRates;
	}

	/**
	 * The interest parts of the last calculation, String[] {startDate, endDate, days, rate, loan
	 * year} each; empty when the detail was not asked for.
	 */
	public static Vector getLoanDetail() {
		return detail;
	}

	private static String[] noLoan() {
		detail = new Vector();
		return new String[] { "0.00", "0.00", NO_DATE, NO_DATE, NO_DATE };
	}

	/**
	 * Interest on amount from fromDate up to the day before calDate, split at the anniversaries of
	 * loanDate.
	 */
	private static String[] interest(String amount, String loanDate, String fromDate, String calDate, Vector rates, boolean withDetail,
			String registerNo) throws Exception {
		Vector parts = new Vector();
		String total = "0.00";
		String toDate = fromDate;
		// Interest runs only for a positive amount with fromDate before calDate. When fromDate
		// equals calDate the to-date is calDate. When fromDate is after calDate, the to-date stays
		// fromDate.
		if (M.cmps(amount, "0") > 0 && fromDate.compareTo(calDate) < 0) {
			// the loan year that holds fromDate
			int year = 1;
			// Finds the loan year holding fromDate. For example, a fromDate between the second and
			// third anniversaries gives year 3.
			while (DateInfo.nextYear(loanDate, year).compareTo(fromDate) <= 0)
				year++;
			for (String start = fromDate; start.compareTo(calDate) < 0; year++) {
				String end = DateInfo.nextYear(loanDate, year);
				// The last part is cut at calDate. Earlier parts end at an anniversary, which
				// starts the next part and the next rate lookup.
				if (end.compareTo(calDate) > 0)
					end = calDate;
				if (end.compareTo(start) <= 0)
					continue;
				// end is not charged: the part covers start to the day before end, as its detail
				// row shows.
				int days = DateInfo.calDay(start, end);
				String rate = rateAt(rates, start);
				if (rate == null)
					throw new Exception("no loan rate at " + start + " for the loan of " + loanDate);
				// Worked example: 100000 at rate 6 for 73 days is 100000 x 6 x 73 / 36500 =
				// 1200.00.
				String part = M.divide(M.multiply(M.multiply(amount, rate, 6), M.itoc(days), 6), "36500", 2);
				// Each part is rounded before it is added, so the total can differ by a cent from
				// one rounding over the whole interval.
				total = M.addnum(total, part, 2);
				parts.addElement(new String[] { start, M.nextdate(end, -1), M.setlen(M.itoc(days), 3), M.setlen(M.addnum(rate, "0", 2), 5),
						M.setlen(M.itoc(year), 2) });
				start = end;
			}
			// calDate's own day is not charged, so the interest ends the day before it.
			toDate = M.nextdate(calDate, -1);
		} else if (fromDate.compareTo(calDate) == 0)
			toDate = calDate;
		// detail is static and shared by every caller. getLoanDetail must be read right after the
		// calculation it belongs to, before any other getLoan call.
		detail = withDetail ? parts : new Vector();
		return new String[] { M.addnum(amount, "0", 2), total, fromDate, toDate, registerNo };
	}

	/** The rate of the latest startDate on or before date (the latest change of that date), or null. */
	private static String rateAt(Vector rates, String date) {
		String[] best = null;
		for (int i = 0; i < rates.size(); i++) {
			String[] r = (String[]) rates.elementAt(i);
			// Rows with the same startDate are ranked by modifyDate + modifyTime, so the latest
			// change wins. This relies on those fields having a fixed width.
			if (r[0].compareTo(date) <= 0 && (best == null || (r[0] + r[2]).compareTo(best[0] + best[2]) > 0))
				best = r;
		}
		return best == null ? null : best[1];
	}

	/** The policy's ulloan row, or null when it has none. */
	private static Rulloan loanOf(String policyNo, boolean remote) throws Exception {
		Result r = run(remote, "rte.bl.universal.service.loan.SearchMstLoan", new String[] { policyNo, "U" });
		// Status 2 means the policy has no loan row. Any other non-zero status is a failure.
		if (r.status() == 2)
			return null;
		if (r.status() != 0)
			throw new Exception("SearchMstLoan " + policyNo + ": " + r.value());
		Rulloan loan = new Rulloan();
		// Element 0 of the answer holds the ulloan row's bytes.
		loan.setRecord((byte[]) ((Vector) r.value()).elementAt(0));
		return loan;
	}

	/** The live loan rates of the plan, String[] {startDate, rate, modifyDate + modifyTime} each. */
	private static Vector rates(String planCode, boolean remote) throws Exception {
		Vector rates = new Vector();
		Result r = run(remote, "rte.bl.universal.service.RteUlLoanRate", new String[] { "FA", planCode.trim() });
		// RteUlLoanRate answers status 1 when the plan has no rate.
		if (r.status() != 0 || !(r.value() instanceof Vector))
			return rates;
		Vector rows = (Vector) r.value();
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			// Columns 1 to 4 of the task's row map to startDate, rate and the modify date and
			// time. Column 0 is not kept.
			rates.addElement(new String[] { row[1], row[2], row[3] + row[4] });
		}
		return rates;
	}

	private static String planOf(String policyNo) throws Exception {
		Mrecord universal = CFile.opens("universallife@universal");
		if (!universal.equal(policyNo))
			throw new Exception("policy " + policyNo + " is not in " + universal.name());
		return universal.get("planCode");
	}

	private static Result run(boolean remote, String task, Object param) {
		return remote ? new RemoteTask(SERVER).exec(task, param) : LocalTask.exec(task, param);
	}
}
