/*
 * Runs the daily interest scans and the nightly batch against a data folder that the MasicFolder
 * rule sets up, then reads back what they wrote using the run, error and rows helpers imported
 * from ScanULMasterTest. Each test calls policy() to create the shared files and base records,
 * adds rows for its own case, runs a program's main or one of its methods, and compares chosen
 * fields of each file in key order. The batch test starts ScanMasterUL in a separate JVM because
 * that program ends the process. It then points masic.home at the same folder so that rows reads
 * what the child process wrote. Expected values are the zero-padded strings that rows returns, so
 * any change in a stored field's width or scale breaks them.
 */
package rte.bl.universal.scanul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rte.bl.universal.scanul.ScanULMasterTest.error;
import static rte.bl.universal.scanul.ScanULMasterTest.rows;
import static rte.bl.universal.scanul.ScanULMasterTest.run;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

import rte.MasicFolder;
import utility.support.DateInfo;

/** The daily interest scans (ULScanInterest, ULScanInterest_new) and the nightly batch ScanMasterUL that drives them. */
public class ScanInterestTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own MasicFolder
	 * and sees only the records it adds.
	 */
	@Rule
	public MasicFolder masic = new MasicFolder();

	/** U0000001 of plan UL1 from 15 January 2566, with its rates, due for its COI on 15 February 2567. */
	void policy() {
		// Creates every file the scans open before any row is added. The interest, per-month
		// interest and February statement files start out empty here, and the tests then assert on
		// what the scan wrote into them.
		for (String f : new String[] { "investmentrate", "ulforce", "topupdetail", "loyaltybonus", "ulregularfirstyear",
				"ulinterest2567", "ulstatement256702", "ulinterestpermonth2567", "regularseries", "promotionrate", "ulregularfirstyear",
				"ulmasterinsolvent" })
			masic.build(f + "@universal");
		// The nameID points to the name row below, and that row's personID points to the person
		// row, so the scans can reach the insured's sex. The batch test's coirate row is keyed by
		// that sex (M).
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "planCode", "UL1", "effectiveDate",
				"25660115", "policyStatus1", "I", "branch", "001", "insuredAge", "30", "sum", "500000", "mode", "0", "payPeriod", "0201");
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M");
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "99999999", "rate", "2");
		// This 3.65 from 25670101 is the rate the old scan's expected interest follows: 10900 ×
		// 3.65 / 100 / 365 = 1.09 for the 13th.
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25670101", "rate", "3.65");
		// The INT account codes for RP and TP; the accounting rows asserted later carry acType 501
		// and 502 from these two rows.
		masic.add("ulaccode@universal", "transactionType", "INT", "premiumType", "RP", "acType", "501", "dcFlag", "C");
		masic.add("ulaccode@universal", "transactionType", "INT", "premiumType", "TP", "acType", "502", "dcFlag", "C");
	}

	/**
	 * The RP principal is the 14 January balance of 10000 plus the premium line's PHAccount of
	 * 900, not its payment of 1000. It compounds daily: 10900 earns 1.09 on the 13th, and 10901.09
	 * earns 1.090109 on the 14th. The top-up's 4800 earns 0.48 and then 4800.48 earns 0.480048.
	 */
	@Test
	public void oldScanEarnsDailyInterestOnTheAccountValueAndSumsItTheDayBeforeTheCoi() {
		policy();
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000001", "balanceDate", "25670114", "rpAccount", "10000");
		masic.add("ulstatement256701@universal", "policyNo", "U0000001", "seqNo", "01", "transactionDate", "25670115",
				"transactionType", "PM", "premiumType", "RP", "payment", "1000", "PHAccount", "900", "ULAccount", "100");
		// The top-up's accWithdrawal of 4800 is its principal. Its lastUpdateInterest of 14
		// January is asserted to move to 25670214 once the scan has posted.
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25661001", "accWithdrawal", "4800",
				"lastUpdateInterest", "25670114", "lastUpdateStatement", "25670114");

		// The scan writes interest rows for the 13th and the 14th of February for U0000001 only.
		run(() -> ULScanInterest.main(new String[] { "25670213", "25670214", "U0000001" }));

		// AV 10000 + the premium's 900 at 3.65% a day; the top-up's 4800 likewise
		assertEquals(Arrays.asList("25670213 00000000 RP 000000001.090000 000010900.000000",
				"25670213 25661001 TP 000000000.480000 000004800.000000", "25670214 00000000 RP 000000001.090109 000010901.090000",
				"25670214 25661001 TP 000000000.480048 000004800.480000"),
				rows("ulinterest2567@universal", "transactionDate", "payDate", "premiumType", "interest", "principle"));
		// The month's sums since 15 January, rounded to two places: 1.09 + 1.090109 = 2.180109
		// gives 2.18, and 0.48 + 0.480048 = 0.960048 gives 0.96.
		assertEquals(Arrays.asList("RP 00000000 25670115 000000002.18", "TP 25661001 25670115 000000000.96"),
				rows("ulinterestpermonth2567@universal", "premiumType", "payDate", "startTransactionDate", "interest"));
		// The RP interest line stores RP000000 as its topupPayDate, while the TP line keeps the
		// top-up's own pay date of 25661001.
		assertEquals(Arrays.asList("INT RP RP000000 00000002.1800", "INT TP 25661001 00000000.9600"),
				rows("ulstatement256702@universal", "transactionType", "premiumType", "topupPayDate", "payment"));
		assertEquals(Arrays.asList("501 INT RP 000000002.18", "502 INT TP 000000000.96"),
				rows("ulac256702@universal", "acType", "transactionType", "premiumType", "amount"));
		// Index 1 is the row the scan added, after the seeded 25670114 row in key order. Its RP
		// value is 10000 + 900 + 2.18 = 10902.18. Its TP value is 4800.96, although no tpAccount
		// was seeded.
		assertEquals("25670214 0000010902.18 0000004800.96", rows("ulbalanceaccount@universal", "balanceDate", "rpAccount",
				"tpAccount").get(1));
		// The monthly TP interest is added to the top-up's accWithdrawal and its interest date
		// moves to the last day scanned.
		assertEquals(Arrays.asList("0000004800.96 25670214"), rows("topupdetail@universal", "accWithdrawal", "lastUpdateInterest"));

		// A second run for a day that already has interest rows must stop. error returns the
		// message the program stopped with.
		String again = error(() -> ULScanInterest.main(new String[] { "25670214", "25670214", "U0000001" }));
		assertTrue(again, again.contains("RP") && again.contains("U0000001"));
	}

	/**
	 * The first call sums RP interest after 25670114 up to 25670116. The ulregularfirstyear row
	 * marks the payment of 25670115 as first-year money, so its interest is kept apart from the
	 * pooled pay date 00000000. For the pool, 1 + 1.0001 = 2.0001 rounds to 2.00, and adding the
	 * first-year 0.10 gives the returned total of 2.10.
	 */
	@Test
	public void rpInterestSinceADateKeepsTheFirstYearPaymentApart() {
		policy();
		masic.add("ulregularfirstyear@universal", "policyNo", "U0000001", "payDate", "25670115", "endOfFirstYear", "25680114", "rpAccount",
				"1000");
		// Each triple holds a pay date, a transaction date (also used as calInterestDate) and an
		// interest amount.
		for (String[] row : new String[][] { { "00000000", "25670115", "1" }, { "00000000", "25670116", "1.0001" },
				{ "25670115", "25670116", "0.1" } })
			masic.add("ulinterest2567@universal", "policyNo", "U0000001", "transactionDate", row[1], "calInterestDate", row[1],
					"payDate", row[0], "premiumType", "RP", "interest", row[2]);
		// A lambda can only capture effectively final locals, so a one-element array carries the
		// returned String out of it.
		String[] total = new String[1];

		run(() -> total[0] = new ULScanInterest_new().summaryInterestRP("U0000001", "25670114", "25670116", "25670116", true));

		// the pooled 2.00 and the first-year payment's 0.10, each summed under its own pay date
		assertEquals("2.10", total[0]);
		assertEquals(Arrays.asList("00000000 000000002.00", "25670115 000000000.10"),
				rows("ulinterestpermonth2567@universal", "payDate", "interest"));
	}

	/**
	 * RP takes the 4.5 rate from the row that starts at 00000000, and TP takes 3.65. The main
	 * prints both lines, which run captures. A plan with no rate rows makes the program stop with
	 * a message that ends with the plan code and the date it was given.
	 */
	@Test
	public void newScanGivesTheRatesOfAPlanAndRefusesAPlanWithoutRates() {
		policy();
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "00000000", "rate", "4.5");

		String out = run(() -> ULScanInterest_new.main(new String[] { "UL1", "25670315", "25660601" }));

		// first policy year: RP keeps the guaranteed 4.50 over the declared 3.65, TP takes the declared rate
		assertEquals("investment Rate :04.50\nTP investment Rate :03.65\n", out);
		assertTrue(error(() -> ULScanInterest_new.main(new String[] { "UZ9", "25670315", "25660601" })).endsWith("UZ9   25670315"));
	}

	/**
	 * The series' AV of 10000 and the two January interest rows set up the month's interest sum.
	 * The coirate row (age 31, rate 1.2) gives the COI of 500000 / 1000 × 1.2 / 12 = 50.00.
	 */
	@Test
	public void nightlyBatchSumsTheMonthsInterestIntoTheSeriesThenTakesTheCoi() throws Exception {
		policy();
		for (String f : new String[] { "ulrider", "ulextrapremium", "ulpremiumholiday", "ulhismasterinsolvent", "partialwithdraw",
				"uldebtpermit", "ulloan", "loanrate" })
			masic.build(f + "@universal");
		masic.build("dependent@mstpolicy");
		masic.add("planspec@universal", "planCode", "UL1", "planKind", "U", "endowType", "Y", "endowmentTerm", "20");
		masic.add("coirate@universal", "planCode", "UL1", "sex", "M", "startDate", "25600101", "age", "31", "rate", "1.2");
		masic.add("ulaccode@universal", "transactionType", "COI", "premiumType", "RP", "acType", "601", "dcFlag", "D");
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001", "seriesAtPremium", "12000",
				"totalPremium", "12000", "currentAv", "10000", "endSeriesDate", "25670114", "endStatementSeriesDate", "25670114");
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000001", "balanceDate", "25670114", "rpAccount", "10000");
		// These interest rows use pay date 00000001, the series number, so their interest is
		// credited to series 00000001.
		for (String[] day : new String[][] { { "25670115", "1" }, { "25670116", "1.0001" } })
			masic.add("ulinterest2567@universal", "policyNo", "U0000001", "transactionDate", day[0], "payDate", "00000001",
					"premiumType", "RP", "calInterestDate", day[0], "interest", day[1]);
		File root = masic.getRoot();

		// An empty result means the batch wrote no error files, so every policy in the range went
		// through.
		assertEquals("", batch(root));
		// the batch ran in a process of its own: read its files afresh
		System.setProperty("masic.home", root.getPath() + File.separator + ".");

		// the 14th earns on 10000 and the two days before; the three days, 3.00, go into the series and the balance
		assertEquals("25670214 00000001 000000001.000200 000010002.000100", rows("ulinterest2567@universal", "transactionDate",
				"payDate", "interest", "principle").get(2));
		// 10000 + 1 + 1.0001 + 1.0002 = 10003.0003, which is stored as 10003 (three days' interest
		// rounded to 3.00). The series end date moves to the run date, 25670214.
		assertEquals(Arrays.asList("000010003.000000 25670214"), rows("regularseries@universal", "currentAv", "endSeriesDate"));
		assertEquals("25670214 0000010003.00", rows("ulbalanceaccount@universal", "balanceDate", "rpAccount").get(1));
		// The INT line is dated on the run date and the COI line on the next day, the charge date.
		assertEquals(Arrays.asList("INT 25670214 00000003.0000", "COI 25670215 00000050.0000"),
				rows("ulstatement256702@universal", "transactionType", "transactionDate", "payment"));
		// the interest is posted on the day the batch runs, the COI on the scan date
		assertEquals(Arrays.asList("501 25670214 000000003.00"),
				rows("ulac" + DateInfo.sysDate().substring(0, 6) + "@universal", "acType", "transactionDate", "amount"));
		// The COI entry goes into the accounting file of February 2567, named from the COI's date,
		// unlike the INT entry, which goes into the file of the month the test runs.
		assertEquals(Arrays.asList("601 25670215 000000050.00"), rows("ulac256702@universal", "acType", "transactionDate", "amount"));

		// a second run of the day finds the interest already there: the policy goes to the error file
		assertTrue(batch(root).startsWith("U0000001\r\n"));
	}

	/** Runs ScanMasterUL for 14 February 2567 as a person would (it ends with System.exit); gives its error files. */
	static String batch(File root) throws Exception {
		// The batch writes its error files into ErrFile under the data folder.
		File errors = new File(root, "ErrFile");
		errors.mkdir();
		// Old error files are deleted first, so that the second call in the test returns only what
		// that call wrote.
		for (File f : errors.listFiles())
			f.delete();
		// The child uses the same java binary and classpath as the test, with masic.home pointing
		// at this test's folder. It is given the run date and the first and last policy of the
		// range.
		String[] command = { new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dmasic.home=" + root.getPath(), "-cp",
				System.getProperty("java.class.path"), ScanMasterUL.class.getName(), "25670214", "U0000001", "U0000001" };
		// Output and errors of the child go to batch.out. Exit code 0 is required even on the run
		// that sends the policy to the error file.
		assertEquals(0, new ProcessBuilder(command).directory(root).redirectErrorStream(true)
				.redirectOutput(new File(root, "batch.out")).start().waitFor());
		StringBuilder s = new StringBuilder();
		// The contents of all error files are joined in the order listFiles gives, which File does
		// not guarantee. With a single error file, as in these tests, the order does not matter.
		for (File f : errors.listFiles())
			s.append(new String(Files.readAllBytes(f.toPath())));
		return s.toString();
	}
}
