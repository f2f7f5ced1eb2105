/*
 * Builds a temp table of credited interest for one policy, per premium type ("RP" for each regular
 * series, "TP" for each top-up) and series number or top-up pay date. For each such key,
 * findInterestInYear copies monthly interest summaries year by year and returns the latest period
 * end. sumInterest then adds the daily interest after that end up to sysDate. The fields master,
 * tmpFile and sysDate are shared, so the temp file must be built and master positioned before
 * either helper runs. makeReport records status 1 or 9; the three-argument startSearch returns the
 * table instead.
 */
package rte.bl.universal.service.forecast;

import manit.M;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class GetAllInterestByFile implements InterfaceRpt {
	String policy;
	/**
	 * When true, every monthly summary and daily sum becomes its own temp row. When false, rows
	 * sharing policy, premium type and series or pay date are merged into one. Nothing in the
	 * shown code sets it.
	 */
	boolean flagDetail = false;
	Mrecord interest;
	Mrecord interestpm;
	TempMasicFile tmpFile;

	public void makeReport(String[] args) throws Exception {
		System.out.println(" ========== GetCurrentAVByFile  ================ ");
		// Arguments are [0] "false" for local access (any other text means remote), [1]
		// application server, [2] report file name, [3] policy number, and [4] an optional cutoff
		// date.
		if (args[0].compareTo("false") == 0)
			PublicRte.setRemote(false);
		else
			PublicRte.setRemote(true);

		String appServer = args[1];
		System.out.println(" appserv = " + args[1]);
		String fileName = args[2];
		System.out.println(" filename = " + args[2]);
		System.out.println(" args = " + args.length);
		policy = args[3];
		sysDate = DateInfo.sysDate();
		// A cutoff replaces today only when it sorts before the current yyyymm as text. With today
		// 20240315, 20231231 is taken. 20240301 is not taken, since it shares the prefix 202403
		// and is longer.
		if (args.length == 5) {
			if (args[4].compareTo(sysDate.substring(0, 6)) < 0)
				sysDate = args[4];
		}

		// Any exception from the search or the write, including Policy Not Found, goes to
		// RteRpt.errorToTemp, and status 9 is recorded instead of 1.
		try {

			startSearch();
			System.out.println("End startSearch process! ");

			// The rows are written before the success status is recorded, so a write failure ends
			// in the catch with status 9.
			RteRpt.recToTemp(tmpFile, fileName);
			System.out.println("write temp --> complete");
			RteRpt.insertReportStatus(appServer, fileName, 1);
			tmpFile.close();
		} catch (Exception e) {
			RteRpt.errorToTemp(e.getMessage().getBytes(), fileName);
			RteRpt.insertReportStatus(appServer, fileName, 9);
		}
	}

	/**
	 * Cutoff date as yyyymmdd. Monthly summaries must end on or before it, and daily interest is
	 * summed up to it.
	 */
	String sysDate = "";
	/**
	 * The policy's universallife record. Its effectiveDate, possibly replaced in memory by a
	 * holiday start date, is the lower bound that findInterestInYear applies to summaryDate.
	 */
	Mrecord master;

	public void startSearch() throws Exception {
		// Temp layout in characters: policy 8, premium type 2, series or top-up pay date 8, period
		// from and to dates 8 each, interest 12.
		String validTempFieldName[] = { "policyNo", "premiumType",
				"topupPayDate", "fromDate", "toDate", "interest" };
		int tempFieldSize[] = { 8, 2, 8, 8, 8, 12 };
		tmpFile = new TempMasicFile("rptuniversal", validTempFieldName,
				tempFieldSize);
		
		// The key is policy + premiumType + topupPayDate, the same string the helpers pass to
		// tmpFile.equal when merging.
		String[] tmpKey = new String[3];
		tmpKey[0] = "policyNo";
		tmpKey[1] = "premiumType";
		tmpKey[2] = "topupPayDate";
		tmpFile.keyField(true, true, tmpKey);
		 

		tmpFile.buildTemp();

		// The policy must exist in universallife, or the exception ends the search before any rows
		// are read.
		master = CFile.opens("universallife@universal");
		if (!master.equal(policy)) {
			throw new Exception(M.stou("Policy Not Found ") + policy);
		}

		// Years start at the effective year, or at the holiday start date when it is exactly eight
		// characters after trimming. The override is also set on master, so the summaryDate filter
		// uses the same start.
		String effectiveDate_year = master.get("effectiveDate").substring(0, 4);
		String startFormHoliday = GetAllDeductAVByFile.getStartFormHoliday(master.get("policyNo"));
		if (startFormHoliday.trim().length() == 8) {
			effectiveDate_year = startFormHoliday.substring(0, 4);
			master.set("effectiveDate", startFormHoliday);
		}
		String currentDate_year = sysDate.substring(0, 4);

		// "00000000" means no monthly interest has been found yet. It sorts below any real date,
		// so the first qualifying period end replaces it.
		String sumDate = "00000000";
		String endDate;

		Mrecord regularseries = CFile.opens("regularseries@universal");
		// The loop ends at the first regular series record whose policyNo differs.
		boolean found = regularseries.great(policy);
		while (found) {
			if (policy.compareTo(regularseries.get("policyNo")) != 0)
				break;

			// Reset for each series so that every series gets its own point where monthly interest
			// hands over to daily interest.
			sumDate = "00000000";

			// Years are four-digit strings, so text comparison orders them. With effective year
			// 2021 and current year 2023, the files for 2021, 2022 and 2023 are read.
			for (String YYYY = effectiveDate_year; YYYY.compareTo(currentDate_year) <= 0; YYYY = M
					.inc(YYYY)) {

				// Feeding the running end date back in keeps the latest period end across years.
				// For example, 20221231 from 2022 stays if 2023 has no qualifying rows.
				endDate = findInterestInYear(YYYY, policy, sumDate, "RP",
						regularseries.get("seriesNo"));
				sumDate = endDate;
			}
			// With no monthly summary at all, the effective date becomes the base from which
			// sumInterest starts.
			if (sumDate.compareTo("00000000") == 0)
				sumDate = master.get("effectiveDate");
			sumInterest(policy, effectiveDate_year, currentDate_year, sumDate,
					"RP", regularseries.get("seriesNo"));

			found = regularseries.next();
		}

		sumDate = "00000000";

		// Top-ups follow the same two passes with premium type "TP", the top-up pay date taking
		// the place of the series number in every key.
		Mrecord topupdetail = CFile.opens("topupdetail@universal");
		found = topupdetail.great(policy);
		while (found) {
			if (policy.compareTo(topupdetail.get("policyNo")) != 0)
				break;
			sumDate = "00000000";
			for (String YYYY = effectiveDate_year; YYYY.compareTo(currentDate_year) <= 0; YYYY = M
					.inc(YYYY)) {

				endDate = findInterestInYear(YYYY, policy, sumDate, "TP",
						topupdetail.get("payDate"));
				sumDate = endDate;
			}
			if (sumDate.compareTo("00000000") == 0)
				sumDate = master.get("effectiveDate");
			sumInterest(policy, effectiveDate_year, currentDate_year, sumDate,
					"TP", topupdetail.get("payDate"));
			found = topupdetail.next();
		}


	}

	/**
	 * Writes each qualifying ulinterestpermonthYYYY row for key policy + premiumType + fundCode
	 * (fundCode is matched against payDate) to tmpFile. It returns the later of sumDate and the
	 * latest qualifying endTransactionDate, or sumDate unchanged if the year has none.
	 */
	private String findInterestInYear(String YYYY, String policy,
			String sumDate, String premiumType, String fundCode)
			throws Exception {
		String endDate;

		System.out.println(YYYY + "  in payMonth  interest----" + premiumType
				+ "--" + fundCode + "  startEndDate --> " + sumDate);

		endDate = sumDate;

		interestpm = CFile.opens("ulinterestpermonth" + YYYY + "@universal");
		boolean found = interestpm.great(policy + premiumType + fundCode);
		while (found) {
			// Stops at the first record whose three key fields no longer match.
			if ((policy + premiumType + fundCode).compareTo(interestpm
					.get("policyNo")
					+ interestpm.get("premiumType")
					+ interestpm.get("payDate")) != 0)
				break;
			// A row counts only if its period ended on or before sysDate and its summaryDate is
			// not before master's effective date.
			if ((sysDate.compareTo(interestpm.get("endTransactionDate")) >= 0)
					&& (master.get("effectiveDate").compareTo(interestpm
							.get("summaryDate")) <= 0)) {
				System.out.println(YYYY + "<<<<<<<<<<<<<<<<<<<<<<<"
						+ interestpm.get("interest") + ">>>>>>>>>>>>>>>>>>>>>");

				if (flagDetail) {
					tmpFile.set("policyNo", policy);
					tmpFile.set("premiumType", interestpm.get("premiumType"));
					tmpFile.set("topupPayDate", interestpm.get("payDate"));
					tmpFile.set("fromDate", interestpm
							.get("startTransactionDate"));
					tmpFile.set("toDate", interestpm.get("endTransactionDate"));
					tmpFile.set("interest", interestpm.get("interest"));
					// A failed insert aborts the whole search, and makeReport then records status
					// 9.
					if (!tmpFile.insert())
						throw new Exception(M.stou("Can not insert temp"));
				} else {
					// In merge mode an existing row gets this month's interest added and its
					// toDate moved to this period's end. Its fromDate keeps the first period's
					// start.
					if (tmpFile.equal(policy + interestpm.get("premiumType")
							+ interestpm.get("payDate"))) {
						tmpFile.set(
								"interest",
								M.addnum(tmpFile.get("interest"), interestpm
										.get("interest")));
						tmpFile.set("toDate", interestpm
								.get("endTransactionDate"));
						if (!tmpFile.update())
							throw new Exception(M.stou("Can not update temp"));
					} else {
						tmpFile.set("policyNo", policy);
						tmpFile.set("premiumType", interestpm
								.get("premiumType"));
						tmpFile.set("topupPayDate", interestpm.get("payDate"));
						tmpFile.set("fromDate", interestpm
								.get("startTransactionDate"));
						tmpFile.set("toDate", interestpm
								.get("endTransactionDate"));
						tmpFile.set("interest", interestpm.get("interest"));
						if (!tmpFile.insert())
							throw new Exception(M.stou("Can not insert temp"));
					}
				}
				// Keeps the maximum end date. Text comparison works because both dates are
				// yyyymmdd.
				if (endDate.compareTo(interestpm.get("endTransactionDate")) < 0)
					endDate = interestpm.get("endTransactionDate");
				System.out.println("temp.size()......" + tmpFile.fileSize());
			}
			found = interestpm.next();
		}

		System.out.println("end sum DATE ======= " + endDate);
		return endDate;
	}

	/**
	 * Sums the ulinterestYYYY rows for this key dated from startDatePay through sysDate, reading
	 * each year from startDatePay's year to endDate_year. The total goes to tmpFile at two
	 * decimals.
	 */
	private void sumInterest(String policy, String effectiveDate_year,
			String endDate_year, String sumDate, String premiumType,
			String fundCode) throws Exception {
		// sumDate is the last monthly period end or the effective date, so startDatePay marks
		// where daily interest takes over.
		String startDatePay = M.nextdate(sumDate, 1);

		System.out.println("PdayInterest in sum interest----" + premiumType
				+ "--" + fundCode + "  " + startDatePay + "  " + sysDate);

		// If that start is not before sysDate, the monthly summaries already reach the cutoff and
		// nothing is written for this key.
		if ((startDatePay.compareTo(sysDate) < 0)) {
			// Accumulated with six decimals and cut to two only when stored.
			String interestSum = "0.000000";
			for (String YYYY = startDatePay.substring(0, 4); YYYY
					.compareTo(endDate_year) <= 0; YYYY = M.inc(YYYY)) {
				System.out.println("year-------------------------------------"
						+ YYYY + "  " + endDate_year + "  " + fundCode + "  "
						+ policy + premiumType + fundCode + startDatePay);

				interest = CFile.opens("ulinterest" + YYYY + "@universal");

				interest.start(1);
				// Each year file is positioned at policy + premiumType + fundCode + startDatePay.
				// The checks below then decide which rows count.
				boolean found = interest.equalGreat(policy + premiumType
						+ fundCode + startDatePay);
				while (found) {
					System.out.println(interest.get("policyNo")
							+ interest.get("premiumType")
							+ interest.get("payDate"));
					if ((policy + premiumType + fundCode).compareTo(interest
							.get("policyNo")
							+ interest.get("premiumType")
							+ interest.get("payDate")) != 0)
						break;

					// Rows dated before startDatePay are skipped but do not end the scan.
					if ((startDatePay.compareTo(interest
							.get("transactionDate")) <= 0)) {

						// The first row after sysDate ends this year's scan, so later rows for the
						// same key are not read.
						if (sysDate.compareTo(interest
								.get("transactionDate")) < 0)
							break;

						interestSum = M.addnum(interestSum, interest
								.get("interest"), 6);
					}
					found = interest.next();

				}

			}
			System.out.println("<<<<<<<<<<<<ddddd<<<<<<<<<<<" + interestSum
					+ ">>>>>>>>>>>>>>>>>>>>>");
			if (flagDetail) {
				System.out.println("bingo............................insert 1...");
				tmpFile.set("policyNo", policy);
				tmpFile.set("premiumType", premiumType);
				tmpFile.set("topupPayDate", fundCode);
				tmpFile.set("fromDate", startDatePay);
				tmpFile.set("toDate", sysDate);
				String str = "0.00";
				// Adding "0.00" with precision 2 brings the six-decimal sum to two decimals for
				// the interest field.
				tmpFile.set("interest", M.addnum(interestSum, str, 2));
				// The error message carries tmpFile's last error code and the raw record bytes.
				if (!tmpFile.insert())
					throw new Exception("Can not insert temp "
							+ "iserror == "
							+ M.itoc(tmpFile.lastError())
							+ new String(tmpFile.getBytes()));
			} else {
				// A row already made by findInterestInYear for this key gets the daily sum added
				// and its toDate set to sysDate. Otherwise a new row from startDatePay to sysDate
				// is inserted.
				if (tmpFile.equal(policy + premiumType + fundCode)) {
					System.out
							.println("bingo..............................update....."
									+ tmpFile.get("interest"));
					tmpFile.set("interest", M.addnum(
							tmpFile.get("interest"), interestSum, 2));
					tmpFile.set("toDate", sysDate);
					if (!tmpFile.update())
						throw new Exception(M.stou("Can not update temp"));
				} else {
					System.out
							.println("bingo............................insert 2...");
					tmpFile.set("policyNo", policy);
					tmpFile.set("premiumType", premiumType);
					tmpFile.set("topupPayDate", fundCode);
					tmpFile.set("fromDate", startDatePay);
					tmpFile.set("toDate", sysDate);
					String str = "0.00";
					tmpFile.set("interest", M.addnum(interestSum, str, 2));

					if (!tmpFile.insert())
						throw new Exception("Can not insert temp "
								+ "iserror == "
								+ M.itoc(tmpFile.lastError())
								+ new String(tmpFile.getBytes()));

				}
			}
		}
		System.out.println("sdate---------" + sumDate);
	}

	/**
	 * Runs the same two passes and returns the filled temp file without writing or closing it.
	 * effectiveDate replaces the policy's own only when it is eight characters long, and no
	 * holiday start is looked up. The date cutoffs inside the helpers still read the sysDate
	 * field, which the shown code sets only in makeReport.
	 */
	public Mrecord startSearch(String policy, String effectiveDate,
			String endDate) throws Exception {
		String validTempFieldName[] = { "policyNo", "premiumType",
				"topupPayDate", "fromDate", "toDate", "interest" };
		int tempFieldSize[] = { 8, 2, 8, 8, 8, 12 };
		tmpFile = new TempMasicFile("rptuniversal", validTempFieldName,
				tempFieldSize);
		String[] tmpKey = new String[3];
		tmpKey[0] = "policyNo";
		tmpKey[1] = "premiumType";
		tmpKey[2] = "topupPayDate";
		tmpFile.keyField(true, true, tmpKey);

		tmpFile.buildTemp();
		master = CFile.opens("universallife@universal");
		if (!master.equal(policy))
			throw new Exception(M.stou("Policy Not Found ") + policy);

		String effectiveDate_year = master.get("effectiveDate").substring(0, 4);
		String sdate = effectiveDate;
		if (sdate.trim().length() == 8) {
			effectiveDate_year = sdate.substring(0, 4);
			master.set("effectiveDate", sdate);
		}
		// endDate only limits which year files are read.
		String currentDate_year = endDate.substring(0, 4);
		String sumDate = "00000000";
		String endDate1;
		Mrecord regularseries = CFile.opens("regularseries@universal");
		boolean found = regularseries.great(policy);
		while (found) {
			if (policy.compareTo(regularseries.get("policyNo")) != 0)
				break;

			sumDate = "00000000";

			for (String YYYY = effectiveDate_year; YYYY.compareTo(currentDate_year) <= 0; YYYY = M
					.inc(YYYY)) {

				endDate1 = findInterestInYear(YYYY, policy, sumDate, "RP",
						regularseries.get("seriesNo"));
				sumDate = endDate1;
			}
			if (sumDate.compareTo("00000000") == 0)
				sumDate = master.get("effectiveDate");
			sumInterest(policy, effectiveDate_year, currentDate_year, sumDate,
					"RP", regularseries.get("seriesNo"));

			found = regularseries.next();
		}

		sumDate = "00000000";

		Mrecord topupdetail = CFile.opens("topupdetail@universal");
		found = topupdetail.great(policy);
		while (found) {
			if (policy.compareTo(topupdetail.get("policyNo")) != 0)
				break;
			sumDate = "00000000";
			for (String YYYY = effectiveDate_year; YYYY.compareTo(currentDate_year) <= 0; YYYY = M
					.inc(YYYY)) {

				endDate1 = findInterestInYear(YYYY, policy, sumDate, "TP",
						topupdetail.get("payDate"));
				sumDate = endDate1;
			}
			if (sumDate.compareTo("00000000") == 0)
				sumDate = master.get("effectiveDate");
			sumInterest(policy, effectiveDate_year, currentDate_year, sumDate,
					"TP", topupdetail.get("payDate"));
			found = topupdetail.next();
		}
		return tmpFile;
	}
}
