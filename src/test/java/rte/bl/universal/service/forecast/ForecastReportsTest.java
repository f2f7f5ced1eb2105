/*
 * Checks the forecast reports and the interest program against Masic files that each test builds
 * through the MasicFolder rule. A test first seeds the policy with policy(), then adds statement
 * lines with line(), which files each line under the month taken from its transaction date. It
 * then runs a report with run() and reads the report's status record and its s1 stream back as
 * text with rows(). run() puts the same three leading arguments before the policy and dates, so
 * every report here writes to stream s1 and its status is found under the same key. The interest()
 * data feeds both the by-file interest report and the total that GetAllInterest prints.
 */
package rte.bl.universal.service.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import rte.InterfaceRpt;
import rte.MasicFolder;

/** The forecast's reports over a policy's statements, interest and withdrawals, and the interest program. */
public class ForecastReportsTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/** Policy U0000001, in force from 15 December 2566, with one regular series and one top-up. */
	private void policy() {
		masic.add("universallife@universal", "policyNo", "U0000001", "planCode", "UEA", "effectiveDate", "25661215", "policyStatus1", "I");
		// The premium-holiday file is built empty, so these reports see no holidays. The lapse
		// test adds rows to this same file.
		masic.build("ulpremiumholiday@universal");
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670110");
	}

	/**
	 * Field names and values alternate. The series argument fills topupPayDate: RP lines carry a
	 * series number there, TP lines the top-up's pay date. Extra pairs in more are appended after
	 * the fixed ones.
	 */
	private void line(String policyNo, String month, String seq, String date, String type, String premiumType, String series,
			String payment, String... more) {
		// The fixed pairs are copied into an ArrayList because List.of gives an immutable list,
		// and addAll on it would throw UnsupportedOperationException.
		List<String> f = new ArrayList<String>(List.of("policyNo", policyNo, "insuredAge", "30", "year", "00", "policyMonth", month,
				"seqNo", seq, "transactionDate", date, "transactionType", type, "premiumType", premiumType, "topupPayDate", series,
				"payment", payment));
		f.addAll(List.of(more));
		// The month file comes from the first six characters of the date; for example, 25670115
		// goes to ulstatement256701@universal.
		masic.add("ulstatement" + date.substring(0, 6) + "@universal", f.toArray(new String[0]));
	}

	/** Runs the report on stream s1 for the policy and dates given, and gives its status. */
	private static String run(InterfaceRpt report, String... policyAndDates) throws Exception {
		// For run(report, "U0000001", "25670101", "25670228") this builds six arguments: "false",
		// "bluniversal", "s1", then the policy and the two dates.
		String[] args = new String[3 + policyAndDates.length];
		System.arraycopy(new String[] { "false", "bluniversal", "s1" }, 0, args, 0, 3);
		System.arraycopy(policyAndDates, 0, args, 3, policyAndDates.length);
		report.makeReport(args);
		Mrecord r = Masic.opens("reportstatus@report");
		// The status key is the user padded to 20 characters followed by the stream padded to 60.
		// assertTrue fails the test when the report wrote no status for that key.
		assertTrue(r.equal(String.format("%-20s%-60s", "bluniversal", "s1")));
		return r.get("status");
	}

	/** The stream's records, each its fields' values joined by blanks. */
	private static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		Mrecord r = Masic.opens("s1@report");
		// Rows come in file order, and each one joins its fields in layout order, so the expected
		// strings depend on the stream's field order.
		for (boolean more = r.first(); more; more = r.next()) {
			StringBuilder s = new StringBuilder();
			for (String f : r.layout().fieldName())
				s.append(s.length() == 0 ? "" : " ").append(r.get(f));
			rows.add(s.toString());
		}
		return rows;
	}

	@Test
	public void deductAddsEachMonthsChargesIntoOneRowPerStatementDate() throws Exception {
		policy();
		line("U0000001", "01", "01", "25670115", "COI", "RP", "00000001", "150.25");
		line("U0000001", "01", "02", "25670115", "FEE", "RP", "00000001", "30");
		line("U0000001", "01", "03", "25670115", "EPU", "RP", "00000001", "20");
		// This DRDP line links to 000020; the expected row shows its 120 as 100.00 followed by 20.
		line("U0000001", "01", "04", "25670115", "DRDP", "RP", "00000001", "120", "linkYYYYMM", "000020");
		// The premium line adds to no column of the expected row.
		line("U0000001", "01", "05", "25670115", "PM", "RP", "00000001", "5000");
		// This line belongs to another policy but sits in the same month file, so the report must
		// skip it.
		line("U0000002", "01", "01", "25670115", "COI", "RP", "00000001", "99");
		line("U0000001", "02", "01", "25670215", "COI", "RP", "00000001", "151");

		assertEquals("1", run(new GetAllDeductAVByFile(), "U0000001", "25670101", "25670228"));

		// February has only a COI line, so its other charge columns print as thirteen zeros rather
		// than as a two-decimal amount.
		assertEquals(List.of("U0000001 25670115 00 01 150.25 30.00 20.00 100.00 20 25670115",
				"U0000001 25670215 00 02 151.00 0000000000000 0000000000000 0000000000000 0000000000000 25670215"), rows());
	}

	@Test
	public void otherListsTheDebitsAndCreditsThatAreNoChargeNorPremium() throws Exception {
		policy();
		line("U0000001", "00", "01", "25661215", "RPM", "RP", "00000001", "400", "PHAccount", "400");
		// January has no lines, but its file must exist: the failure test shows that a missing
		// month file ends a report with status 9.
		masic.build("ulstatement256701@universal");
		line("U0000001", "02", "01", "25670215", "COI", "RP", "00000001", "151");
		// Neither this PWD line nor the RL line below appears in the expected rows.
		line("U0000001", "02", "02", "25670215", "PWD", "TP", "25670110", "5000");
		line("U0000001", "02", "03", "25670220", "SUR", "TP", "25670110", "300.456");
		line("U0000001", "02", "04", "25670221", "RL", "RP", "00000001", "9");

		assertEquals("1", run(new GetAllOtherByFile(), "U0000001", "25670228"));

		// The SUR payment of 300.456 prints rounded to two places as 300.46.
		assertEquals(List.of("U0000001 25661215 RP 00000001 RPM 400.00", "U0000001 25670220 TP 25670110 SUR 300.46"), rows());
	}

	@Test
	public void withdrawalListsThePolicysWithdrawalsUpToTheDate() throws Exception {
		policy();
		// The 25670320 withdrawal falls after the end date and U0000002's is another policy's, so
		// only the 5000 withdrawal is listed.
		for (String[] w : new String[][] { { "U0000001", "25670215", "5000" }, { "U0000001", "25670320", "1000" }, { "U0000002", "25670215", "7000" } })
			masic.add("partialwithdraw@universal", "policyType", "U", "policyNo", w[0], "transactionDate", w[1], "seqNo", "01",
					"withdrawalDate", w[1], "withdrawAmount", w[2], "surenderCharge", "50");

		assertEquals("1", run(new GetAllWithdrawalByFile(), "U0000001", "25670228"));

		// The amount prints as nine whole digits and the surrender charge as a thirteen-character
		// two-decimal figure.
		assertEquals(List.of("U0000001 25670215 000005000 0000000050.00"), rows());
	}

	@Test
	public void premiumListsEachPremiumWithItsAccountValueModeAndPeriod() throws Exception {
		policy();
		line("U0000001", "00", "01", "25661215", "PM", "RP", "00000001", "5000", "PHAccount", "4500", "referenceNo", "R00000000001");
		line("U0000001", "01", "01", "25670110", "TDPM", "TP", "25670110", "10000", "PHAccount", "9800", "referenceNo", "R00000000003");
		line("U0000001", "01", "02", "25670115", "COI", "RP", "00000001", "100");
		// The RP row takes its mode 0 and period 0101 from this record, found by the statement
		// line's referenceNo.
		masic.add("ulrctrl@universal", "rpNo", "R00000000001", "policyNo", "U0000001", "payPeriod", "0101", "mode", "0");
		masic.add("rpfromav@universal", "rpNo", "R00000000003", "policyNo", "U0000001", "payPeriod", "0103", "mode", "0");

		assertEquals("1", run(new GetPremiumAndAVByFile(), "U0000001", "25670131"));

		// The COI line is no premium, so there are two rows, one each for the PM and TDPM lines,
		// each carrying its PHAccount as the account value.
		assertEquals(List.of("U0000001 RP 5000 4500.00 00000001 0 0101 R00000000001", "U0000001 TP 10000 9800.00 25670110 0 0100 R00000000003"),
				rows());
	}

	/** The interest of each series and top-up: the month summaries, then the days after the last one. */
	private void interest() {
		// Month summaries: RP has 2.10 and 3.40, and TP has 1. Daily lines follow the last
		// summary, and the 25670301 RP line lies past the end date used by the tests.
		masic.add("ulinterestpermonth2566@universal", "policyNo", "U0000001", "premiumType", "RP", "payDate", "00000001", "summaryDate",
				"25661231", "startTransactionDate", "25661215", "endTransactionDate", "25661231", "interest", "2.10");
		masic.add("ulinterestpermonth2567@universal", "policyNo", "U0000001", "premiumType", "RP", "payDate", "00000001", "summaryDate",
				"25670131", "startTransactionDate", "25670101", "endTransactionDate", "25670131", "interest", "3.40");
		masic.add("ulinterestpermonth2567@universal", "policyNo", "U0000001", "premiumType", "TP", "payDate", "25670110", "summaryDate",
				"25670131", "startTransactionDate", "25670111", "endTransactionDate", "25670131", "interest", "1");
		String[][] days = { { "25670201", "00000001", "RP", "0.100001" }, { "25670202", "00000001", "RP", "0.100002" },
				{ "25670301", "00000001", "RP", "5" }, { "25670201", "25670110", "TP", "0.05" } };
		for (String[] d : days)
			masic.add("ulinterest2567@universal", "policyNo", "U0000001", "transactionDate", d[0], "payDate", d[1], "premiumType", d[2],
					"calInterestDate", d[0], "interest", d[3]);
	}

	@Test
	public void interestAddsTheMonthSummariesAndTheDaysAfterThemPerSeries() throws Exception {
		policy();
		interest();

		assertEquals("1", run(new GetAllInterestByFile(), "U0000001", "25670228"));

		// RP: 2.10 + 3.40 + 0.100001 + 0.100002 = 5.700003, shown as 5.70, from the first
		// summary's start. TP: 1 + 0.05 = 1.05, from its summary's start. The 5 dated in March is
		// left out.
		assertEquals(List.of("U0000001 RP 00000001 25661215 25670228 5.70", "U0000001 TP 25670110 25670111 25670228 1.05"), rows());
	}

	@Test
	public void getAllInterestPrintsTheTotalInterestFromTheStartDate() {
		policy();
		interest();

		// The assertion below checks the text that out returns, which holds what main prints.
		String out = MasicFolder.out(() -> {
			try {
				GetAllInterest.main(new String[] { "U0000001", "25661215", "25670228" });
			} catch (Exception e) {
				// main throws checked exceptions that the lambda cannot pass on, so they are
				// rethrown unchecked and still fail the test.
				throw new RuntimeException(e);
			}
		});

		// The printed total 6.75 is the 5.70 of RP plus the 1.05 of TP, and the size 2 matches the
		// two series.
		assertTrue(out, out.contains("temp.size====2\n") && out.endsWith("totInt === 6.75\n"));
	}

	@Test
	public void reportsStartAtTheEndOfTheLatestEndedLapseHoliday() throws Exception {
		policy();
		// This lapse holiday has ended, while the H holiday below has no end date and U0000002's
		// lapse belongs to another policy. The report therefore starts after this one's end date.
		masic.add("ulpremiumholiday@universal", "policyNo", "U0000001", "sequence", "01", "startDate", "25661201", "endDate", "25670120", "flag", "L");
		masic.add("ulpremiumholiday@universal", "policyNo", "U0000001", "sequence", "02", "startDate", "25670201", "endDate", "00000000", "flag", "H");
		masic.add("ulpremiumholiday@universal", "policyNo", "U0000002", "sequence", "01", "startDate", "25660101", "endDate", "25660301", "flag", "L");
		line("U0000001", "00", "01", "25661215", "RPM", "RP", "00000001", "400");
		line("U0000001", "01", "01", "25670125", "RPM", "RP", "00000001", "500");

		assertEquals("1", run(new GetAllOtherByFile(), "U0000001", "25670131"));

		// The 25661215 line falls before the lapse holiday's end, so only the later line remains.
		assertEquals(List.of("U0000001 25670125 RP 00000001 RPM 500.00"), rows());
	}

	@Test
	public void reportsAnswerStatus9WithTheFailureForAMissingPolicyOrMonth() throws Exception {
		policy();
		line("U0000001", "01", "01", "25670115", "COI", "RP", "00000001", "150");

		assertEquals("9", run(new GetAllDeductAVByFile(), "U0000001", "25670101", "25670228"));
		// The range reaches February, whose statement file was never added. The stream then holds
		// the failure message as its only row.
		assertEquals(List.of("cannot open ulstatement256702@universal"), rows());
		// This run writes stream s1 again, and rows() then shows only this run's message.
		assertEquals("9", run(new GetAllInterestByFile(), "U0000009", "25670228"));
		assertEquals(List.of("Policy Not Found U0000009"), rows());
	}
}
