/*
 * Drives the universal-life service tasks against records that each test writes through the
 * MasicFolder rule. Answers are read back from each task's Result, or by reopening the files the
 * task wrote. The row and rows helpers first require status 0, then treat the value as a Vector of
 * String arrays. The two-argument rows turns that Vector into "column1=columnN" strings, so a
 * whole rate list compares in one assertion. Most tests end with a call whose arguments are too
 * few or of the wrong kind, expecting status -1.
 */
package rte.bl.universal.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

/** The service desk's tasks on one policy, the rate tables and the statement fee. */
public class ServiceTasksTest {

	/**
	 * JUnit applies this rule around each test, and every add and build below goes through it.
	 */
	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Fails with the task's value as the message unless the status is 0, so a refused call shows
	 * its reason, then takes row i of the Vector result.
	 */
	private static String[] row(Result r, int i) {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return (String[]) ((Vector) r.value()).get(i);
	}

	private static int rows(Result r) {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return ((Vector) r.value()).size();
	}

	/**
	 * Every holiday row starts on 25660101; the tests vary only the end date, the new effective
	 * date and the flag.
	 */
	private void holiday(String policyNo, String seq, String endDate, String newEffectiveDate, String flag) {
		masic.add("ulpremiumholiday@universal", "policyNo", policyNo, "sequence", seq, "startDate", "25660101", "endDate", endDate,
				"newEffectiveDate", newEffectiveDate, "flag", flag);
	}

	/**
	 * Runs CheckContract with policy, check letter and date, requires status 0 and returns the
	 * answer as a String.
	 */
	private static String contract(String policyNo, String check, String date) {
		Result r = new CheckContract().execute(new String[] { policyNo, check, date });
		assertEquals(0, r.status());
		return (String) r.value();
	}

	@Test
	public void checkContractAnswersTheDateOfEachCheck() {
		// Check H answers the new effective date of the H row with its flag appended, 25660615H;
		// the O row of sequence 02 is not what it returns.
		holiday("U0000001", "01", "25660601", "25660615", "H");
		holiday("U0000001", "02", "00000000", "00000000", "O");
		masic.add("universallife@universal", "policyNo", "U0000002", "effectiveDate", "25650115");
		masic.add("ulstatement256701@universal", "policyNo", "U0000002", "seqNo", "01", "transactionDate", "25670115",
				"transactionType", "COI", "payment", "100");
		// Check S reads the ure file named by the accounting date of today, so the file name is
		// built the same way here.
		masic.add("ure" + AccDateInfo.checkAccDate(DateInfo.sysDate()) + "@srvservice", "policyNo", "U0000003", "transactionDate",
				"25670301", "sequence", "01");

		assertEquals("25660615H", contract("U0000001", "H", ""));
		// Check D with 25670120 answers the 25670115 transaction of statement file 256701; with
		// 25670215, which that file does not hold, the answer equals the date passed in.
		assertEquals("25670115", contract("U0000002", "D", "25670120"));
		assertEquals("25670215", contract("U0000002", "D", "25670215"));
		assertEquals("25670301", contract("U0000003", "S", ""));
		// A policy with no row and an unknown check letter both answer 00000000 with status 0;
		// only an empty check letter is refused with -1.
		assertEquals("00000000", contract("U0000004", "S", ""));
		assertEquals("00000000", contract("U0000001", "X", ""));
		assertEquals(-1, new CheckContract().execute(new String[] { "U0000001", "", "" }).status());
	}

	/**
	 * Every rate row is live (deleteFlag N) and of plan UL1; only the file, start date, rate and
	 * modify time vary.
	 */
	private void rate(String file, String startDate, String rate, String modifyTime) {
		masic.add(file + "@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", startDate, "rate", rate, "modifyDate",
				"25660101", "modifyTime", modifyTime);
	}

	@Test
	public void getInvestmentRateGivesTheRatesOfEachMonthEnd() {
		// Builds these files empty, so that each one exists with no rows when the task runs.
		for (String f : new String[] { "universallife@universal", "name@mstperson", "person@mstperson", "ulforce@universal",
				"topupdetail@universal", "loyaltybonus@universal", "regularseries@universal", "ulmasterinsolvent@universal",
				"ulregularfirstyear@universal" })
			masic.build(f);
		// Start dates 00000000 and 99999999 sit at both ends of the key range, around the dated
		// rates of 25661201 and 25670301.
		rate("investmentrate", "00000000", "4", "000000");
		rate("investmentrate", "99999999", "2", "000000");
		rate("investmentrate", "25661201", "3.5", "000000");
		rate("investmentrate", "25670301", "3", "000000");
		masic.add("promotionrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25670101", "endDate", "25670131",
				"rate", "5");

		// Arguments are plan, first date, last date and a fourth date; one row comes back per
		// month end from 25661215 to 25670315: 25661231, 25670131, 25670229 and 25670331.
		Result r = new GetInvestmentRate().execute(new String[] { "UL1", "25661215", "25670315", "25650115" });

		assertEquals(4, rows(r));
		// Column 0 is the dated rate in force at that month end: 3.50 from 25661201 until 25670301
		// switches it to 3.00. Column 2 is 4.00, the rate kept under 00000000, except in January,
		// where the promotion rate 5 for 25670101 to 25670131 shows instead.
		assertArrayEquals(new String[] { "3.50", "25661231", "4.00" }, row(r, 0));
		assertArrayEquals(new String[] { "3.50", "25670131", "5.00" }, row(r, 1));
		assertArrayEquals(new String[] { "3.50", "25670229", "4.00" }, row(r, 2));
		assertArrayEquals(new String[] { "3.00", "25670331", "4.00" }, row(r, 3));
		// Without the fourth date the call is refused.
		assertEquals(-1, new GetInvestmentRate().execute(new String[] { "UL1", "25661215", "25670315" }).status());
	}

	@Test
	public void getPolicyStmListsThePoliciesOfTheMonthStillInForce() {
		// Of the three policies in statement 256701, U0000002 is at status S and U0000003 has no
		// master row, so only U0000001 is answered, as a single String.
		masic.add("universallife@universal", "policyNo", "U0000001", "policyStatus1", "I");
		masic.add("universallife@universal", "policyNo", "U0000002", "policyStatus1", "S");
		for (String p : new String[] { "U0000001", "U0000002", "U0000003" })
			masic.add("ulstatement256701@universal", "policyNo", p, "seqNo", "01", "transactionType", "COI");

		Result r = new GetPolicyStm().execute("256701");

		assertEquals(0, r.status());
		assertEquals("U0000001", r.value());
		// With no statement file for 256702 the answer is status 1, not -1.
		assertEquals(1, new GetPolicyStm().execute("256702").status());
	}

	@Test
	public void changePolicySetsTheMastersAmountsAndStatuses() {
		masic.add("universallife@universal", "policyNo", "U0000001", "sum", "100000", "policyStatus1", "L");
		// Positional arguments are policy, sum, 12000, top-up premium, status 1, a blank, a date
		// and 00000000; the assertions check the sum, the top-up and the status.
		String[] change = { "U0000001", "200000", "12000", "5000", "I", " ", "25670101", "00000000" };

		assertEquals("Update Master Success", new RteChangePolicy().execute(change).value());

		Mrecord u = Masic.opens("universallife@universal");
		assertTrue(u.equal("U0000001"));
		// Amounts are stored zero-padded to nine digits, so 200000 becomes 000200000.
		assertEquals("000200000", u.get("sum"));
		assertEquals("000005000", u.get("topUpPremium"));
		assertEquals("I", u.get("policyStatus1"));
		// The same change for a policy with no master row is refused with -1.
		change[0] = "U0000009";
		assertEquals(-1, new RteChangePolicy().execute(change).status());
	}

	/**
	 * Each service row of U0000001 gets the search key K plus its date, which the range test reads
	 * back from column 4.
	 */
	private void service(String date, String type, String user, String deleteID) {
		masic.add("servuniversal@universal", "policyType", "U", "policyNo", "U0000001", "serviceDate", date, "serviceTime", "090000",
				"serviceType", type, "userID", user, "searchKey", "K" + date, "deleteID", deleteID);
	}

	@Test
	public void checkTransactionListsTheServicesNotDeletedNewestFirst() {
		service("25670110", "AL", "A000001", "0000000");
		// The PW row carries deleteID A000009 and so is left out of both lists; 0000000 marks a
		// row that is not deleted.
		service("25670115", "PW", "A000001", "A000009");
		service("25670120", "SR", "A000002", "0000000");
		// Only A000001 has an employee row, and it fills the name column of the AL service.
		masic.add("employee@personnel", "employeeID", "A000001", "preName", "Mr", "firstName", "Somchai", "lastName", "Dee");

		// An Object array holding only the policy lists every date; a String array of policy, from
		// and to limits the dates.
		Result all = new RteCheckTransaction().execute(new Object[] { "U0000001" });
		Result range = new RteCheckTransaction().execute(new String[] { "U0000001", "25670111", "25670131" });

		assertEquals(2, rows(all));
		// Newest first: the SR row of 25670120 comes before the AL row of 25670110.
		assertEquals("25670120", row(all, 0)[0]);
		assertEquals(" - AL", row(all, 1)[2]);
		// The name column runs prefix, first name, two spaces and last name together.
		assertEquals("MrSomchai  Dee", row(all, 1)[3]);
		// Only 25670120 falls within 25670111 to 25670131.
		assertEquals(1, rows(range));
		assertEquals("K25670120", row(range, 0)[4]);
		assertEquals(-1, new RteCheckTransaction().execute(new String[] { "U0000001", "25670111" }).status());
	}

	@Test
	public void checkULLicenseTellsAnAgentWithAULLicenceFromOneWithout() {
		// Both agents hold a licence; only citizen 3100100000011 also has a row in licenseul.
		masic.add("person@sales", "salesID", "1000000001", "citizenID", "3100100000011", "depositNo", "12345");
		masic.add("person@sales", "salesID", "1000000002", "citizenID", "3100100000022", "depositNo", "22222");
		masic.add("license@license", "citizenID", "3100100000011", "licenseNo", "L000000001", "expireDate", "25701231");
		masic.add("license@license", "citizenID", "3100100000022", "licenseNo", "L000000002", "expireDate", "25691231");
		masic.add("licenseul@license", "citizenID", "3100100000011");

		Result with = new RteCheckULLicense().execute(new Object[] { "1000000001" });
		Result without = new RteCheckULLicense().execute(new Object[] { "1000000002" });

		// The answer is citizen ID, deposit number, licence number, expiry date, then 1 or 0 for a
		// licenseul row.
		assertArrayEquals(new String[] { "3100100000011", "12345", "L000000001", "25701231", "1" }, (String[]) with.value());
		assertArrayEquals(new String[] { "3100100000022", "22222", "L000000002", "25691231", "0" }, (String[]) without.value());
		// An unknown sales ID answers blanks, 00000000 and 0; passing a bare String in place of an
		// Object array gives -1.
		assertArrayEquals(new String[] { "", "", "", "00000000", "0" },
				(String[]) new RteCheckULLicense().execute(new Object[] { "1000000003" }).value());
		assertEquals(-1, new RteCheckULLicense().execute("1000000001").status());
	}

	@Test
	public void getCurrentDataGivesTheLastPaidRegularAndTopUpPremiums() {
		// With payPeriod 0301 and the two receipts below, the latest receipt, 0301, carries a
		// rider amount of zero.
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "planCode", "UL1", "effectiveDate",
				"25650115", "mode", "1", "payPeriod", "0301", "policyStatus1", "I", "policyStatus2", "P");
		masic.add("name@mstperson", "nameID", "N0000001", "preName", "Mr", "firstName", "Somchai", "lastName", "Dee");
		masic.add("prename@mstperson", "preName", "Mr", "abbreviation", "Mr.");
		masic.add("ulrctrl@universal", "rpNo", "R00000000001", "policyNo", "U0000001", "payPeriod", "0201", "payDate", "25660115",
				"currentStatus", "P", "originalStatus", "N");
		masic.add("ulrctrl@universal", "rpNo", "R00000000002", "policyNo", "U0000001", "payPeriod", "0301", "payDate", "25670115",
				"currentStatus", "P", "originalStatus", "N");
		masic.add("ulrprider@universal", "rpNo", "R00000000001", "seqNo", "1", "riderText", "000012000");
		masic.add("ulrprider@universal", "rpNo", "R00000000002", "seqNo", "1", "riderText", "000000000");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670201", "topupPremium", "5000", "paymentYear", "03");

		Result r = new RteGetCurrentData().execute(new String[] { "U", "U0000001" });
		// The answer is a fixed-width byte record; ISO-8859-1 maps each byte to one char, so
		// lengths and offsets match the bytes.
		String data = new String((byte[]) r.value(), java.nio.charset.StandardCharsets.ISO_8859_1);

		assertEquals(161, data.length());
		// The name part puts the abbreviation Mr. from prename in front of the first and last
		// names.
		assertTrue(data.startsWith("U0000001Mr.Somchai Dee "));
		assertEquals("UL1 1020100001200025660115030000000500025670201         25650115IP       ", data.substring(88));
		// An unknown policy still gets a record of the full 161 bytes.
		assertEquals(161, ((byte[]) new RteGetCurrentData().execute(new String[] { "U", "U0000009" }).value()).length);
		assertEquals(-1, new RteGetCurrentData().execute("U0000001").status());
	}

	/**
	 * The first four digits of the date choose the file, so the rows below spread over
	 * ulinterest2566 and ulinterest2567.
	 */
	private void interest(String date, String amount) {
		masic.add("ulinterest" + date.substring(0, 4) + "@universal", "policyNo", "U0000001", "transactionDate", date, "payDate",
				"00000001", "premiumType", "RP", "calInterestDate", date, "interest", amount);
	}

	@Test
	public void getInterestSumsTheInterestOfTheDatesAcrossTheYearFiles() {
		interest("25661230", "1.5");
		interest("25661231", "1.25");
		interest("25670101", "2");
		interest("25670102", "3");
		interest("25670103", "4");

		// Only 25661231, 25670101 and 25670102 fall in the range, so the sum is 1.25 + 2 + 3 =
		// 6.25, answered with six decimals; the range crosses both year files.
		assertEquals("6.250000", new RteGetInterest().execute(new String[] { "U0000001", "25661231", "25670102" }).value());
		// A range with no interest rows in either of its years is refused with -1.
		assertEquals(-1, new RteGetInterest().execute(new String[] { "U0000001", "25671231", "25680102" }).status());
	}

	@Test
	public void insertUlRateGivesEveryULPlanTheRateAndTheLoanRateTwoAbove() {
		// There are two plans of kind U and one of kind T; the rates reach only the U plans.
		masic.add("planspec@universal", "planCode", "UL1", "planKind", "U");
		masic.add("planspec@universal", "planCode", "UZA", "planKind", "U");
		masic.add("planspec@universal", "planCode", "T10", "planKind", "T");
		masic.build("investmentrate@universal");
		masic.build("loanrate@universal");

		// The program runs twice and only the second output is kept; the files still hold one row
		// per U plan afterwards, so the repeat adds no duplicates.
		MasicFolder.out(() -> TestRteInsertUlRate.main(new String[0]));
		String out = MasicFolder.out(() -> TestRteInsertUlRate.main(new String[0]));

		assertTrue(out, out.endsWith("INSERT OK\n"));
		Mrecord invest = Masic.opens("investmentrate@universal"), loan = Masic.opens("loanrate@universal");
		assertEquals(2, invest.fileSize());
		assertTrue(invest.first());
		assertEquals("UL1", invest.get("planCode"));
		assertEquals("25530804", invest.get("startDate"));
		// The loan rate is the investment rate plus two, so 04.50 gives 06.50.
		assertEquals("04.50", invest.get("rate"));
		assertTrue(invest.next());
		assertEquals("UZA", invest.get("planCode"));
		assertEquals(2, loan.fileSize());
		assertTrue(loan.first());
		assertEquals("06.50", loan.get("rate"));
		// A call with only the rate is refused.
		assertEquals(-1, new RteInsertUlRate().execute(new String[] { "4.50" }).status());
	}

	/**
	 * Turns each row into column 1, then "=", then the given column; with column 2 this reads
	 * start date = rate.
	 */
	private static String[] rows(Result r, int column) {
		String[] c = new String[rows(r)];
		for (int i = 0; i < c.length; i++)
			c[i] = row(r, i)[1] + "=" + row(r, i)[column];
		return c;
	}

	@Test
	public void investmentRateInsertsUpdatesListsAndDeletesThePlansRates() {
		masic.build("investmentrate@universal");
		// Insert arguments are action N, plan, start date, rate, user, modify date and time, then
		// the rates for 00000000 and 99999999, and one more value.
		String[] insert = { "N", "UL1", "25670101", "3.50", "9003348", "25670105", "101010", "4.00", "2.00", "2.50" };

		// After an insert the task lists all of the plan's rates from the latest start date down,
		// with 99999999 first and 00000000 last.
		assertArrayEquals(new String[] { "99999999=02.00", "25670101=03.50", "00000000=04.00" },
				rows(new RteInvestmentRate().execute(insert), 2));
		// Inserting the same start date again answers status 1.
		assertEquals(1, new RteInvestmentRate().execute(insert).status());
		// Nine arguments also insert, and the new 25670601 row sorts between 99999999 and
		// 25670101.
		assertArrayEquals(new String[] { "99999999=02.00", "25670601=03.00", "25670101=03.50", "00000000=04.00" },
				rows(new RteInvestmentRate().execute(new String[] { "N", "UL1", "25670601", "3.00", "9003348", "25670601", "090000",
						"4.00", "2.00" }), 2));
		// Update U finds the row by plan, start date and its modify date and time, stamps the new
		// date and time 25670610 080000, and sets the rate to 3.25.
		assertArrayEquals(new String[] { "99999999=02.00", "25670601=03.25", "25670101=03.50", "00000000=04.00" },
				rows(new RteInvestmentRate().execute(new String[] { "U", "UL1", "25670601", "25670601", "090000", "25670610", "080000",
						"3.25", "4.00", "2.00" }), 2));
		// FP lists a period's rates by ascending start date. 25670101, which starts before
		// 25670301, is listed, but the 00000000 and 99999999 rows are not.
		assertArrayEquals(new String[] { "25670101=03.50", "25670601=03.25" },
				rows(new RteInvestmentRate().execute(new String[] { "FP", "UL1", "25670301", "25671231" }), 2));
		// D is given the modify stamp set by the update, 25670610 080000, and removes 25670601.
		assertArrayEquals(new String[] { "99999999=02.00", "25670101=03.50", "00000000=04.00" },
				rows(new RteInvestmentRate().execute(new String[] { "D", "UL1", "25670601", "", "25670610", "080000" }), 2));
		// FA for a plan with no rates answers 1.
		assertEquals(1, new RteInvestmentRate().execute(new String[] { "FA", "UL9" }).status());
	}

	@Test
	public void ulLoanRateInsertsUpdatesListsAndDeletesThePlansRates() {
		// This UL2 loan rate must not show in UL1's lists.
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UL2", "startDate", "25600101", "rate", "7");
		String[] insert = { "N", "UL1", "25670101", "6.00", "9003348", "25670105", "101010" };

		// Unlike the investment rate insert, the loan rate insert writes only the one row, so the
		// list holds only 25670101.
		assertArrayEquals(new String[] { "25670101=06.00" }, rows(new RteUlLoanRate().execute(insert), 2));
		assertEquals(1, new RteUlLoanRate().execute(insert).status());
		// A second rate goes in, then the update to 5.75 is keyed by its stamp 25670705 101010.
		new RteUlLoanRate().execute(new String[] { "N", "UL1", "25670701", "5.50", "9003348", "25670705", "101010" });
		assertArrayEquals(new String[] { "25670701=05.75", "25670101=06.00" }, rows(new RteUlLoanRate().execute(new String[] { "U",
				"UL1", "25670701", "25670705", "101010", "25670710", "111111", "5.75" }), 2));
		assertArrayEquals(new String[] { "25670101=06.00", "25670701=05.75" },
				rows(new RteUlLoanRate().execute(new String[] { "FP", "UL1", "25670301", "25671231" }), 2));
		assertArrayEquals(new String[] { "25670101=06.00" },
				rows(new RteUlLoanRate().execute(new String[] { "D", "UL1", "25670701", "", "25670710", "111111" }), 2));
		assertEquals(1, new RteUlLoanRate().execute(new String[] { "FA", "UL9" }).status());
	}

	@Test
	public void ratesOfOnePlanLeaveTheOtherPlansAlone() {
		// Rows of other plans, plus a UL1 loan rate, are in place before UL1's investment rate
		// insert.
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL2", "startDate", "00000000", "rate", "5");
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL3", "startDate", "25670101", "rate", "3");
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25670101", "rate", "6");

		assertEquals(0, new RteInvestmentRate().execute(new String[] { "N", "UL1", "25670101", "3.50", "9003348", "25670105", "101010",
				"4.00", "2.00", "2.50" }).status());

		// The insert of UL1's 00000000 and 99999999 rows leaves UL2's own 00000000 row at 05.00.
		assertArrayEquals(new String[] { "00000000=05.00" }, rows(new RteInvestmentRate().execute(new String[] { "FA", "UL2" }), 2));
		assertArrayEquals(new String[] { "25670101=03.00" },
				rows(new RteInvestmentRate().execute(new String[] { "FP", "UL3", "25660101", "25671231" }), 2));
		assertArrayEquals(new String[] { "25670101=06.00" },
				rows(new RteUlLoanRate().execute(new String[] { "FP", "UL1", "25660101", "25671231" }), 2));
	}

	@Test
	public void searchChgPremSumAndPremHolidayGiveThePolicysRowsLatestFirst() {
		masic.add("ulchgpremsum@universal", "policyNo", "U0000001", "transactionDate", "25660101", "transactionType", "INC",
				"newAmount", "12000", "oldAmount", "10000", "attainedAge", "35");
		masic.add("ulchgpremsum@universal", "policyNo", "U0000001", "transactionDate", "25670101", "transactionType", "DEC",
				"newAmount", "8000", "oldAmount", "12000", "attainedAge", "36");
		holiday("U0000001", "01", "25660601", "25660615", "H");
		holiday("U0000001", "02", "00000000", "00000000", "O");

		Result chg = new RteSearchChgPremSum().execute("U0000001");
		Result hol = new RteSearchPremHoliday().execute("U0000001");

		// Rows come latest first, with amounts padded to nine digits.
		assertArrayEquals(new String[] { "U0000001", "25670101", "DEC", "000008000", "000012000", "36" }, row(chg, 0));
		assertEquals(2, rows(chg));
		// The holiday list puts sequence 02 before 01.
		assertArrayEquals(new String[] { "U0000001", "02", "25660101", "00000000", "00000000", "O" }, row(hol, 0));
		assertEquals("25660615", row(hol, 1)[4]);
		// A policy with no rows is refused with -1 by both tasks.
		assertEquals(-1, new RteSearchChgPremSum().execute("U0000002").status());
		assertEquals(-1, new RteSearchPremHoliday().execute("U0000002").status());
	}

	@Test
	public void searchPolicyByEffDateTakesTheDayAndMonthOfTheLatestEffectiveDate() {
		// U0000002 falls outside 0301 to 0630, U0000003 has status L and U0000005 is plan UL2.
		// U0000004 qualifies only once a holiday moves its date to 25660615.
		String[][] policies = { { "U0000001", "UL1", "25650320", "I" }, { "U0000002", "UL1", "25650115", "I" },
				{ "U0000003", "UL1", "25650320", "L" }, { "U0000004", "UL1", "25650115", "H" }, { "U0000005", "UL2", "25650320", "I" } };
		for (String[] p : policies)
			masic.add("universallife@universal", "policyNo", p[0], "planCode", p[1], "effectiveDate", p[2], "policyStatus1", p[3]);
		// Before any holiday row is written, the search answers 1.
		assertEquals(1, new RteSearchPolicyByEffDate().execute(new String[] { "UL1", "0301", "0630" }).status());
		holiday("U0000004", "01", "25660601", "25660615", "H");

		Result r = new RteSearchPolicyByEffDate().execute(new String[] { "UL1", "0301", "0630" });

		// The answer runs the policy numbers together, then their dates together, in the same
		// order.
		assertArrayEquals(new String[] { "U0000001U0000004", "2565032025660615" }, (String[]) r.value());
	}

	@Test
	public void ulFeeChecksAndChargesTheStatementFeeOncePerPeriod() {
		// The fee and accounting files are named by month, so the test derives the names from
		// today's date.
		String today = DateInfo.sysDate(), month = today.substring(0, 6);
		masic.add("universallife@universal", "policyNo", "U0000001", "branch", "005");
		masic.add("ulaccode@universal", "transactionType", "STF", "premiumType", "OT", "acType", "801", "dcFlag", "C");
		// Both ulfee files of the month are built, so whichever one checkAccDate names for today
		// exists.
		for (String f : new String[] { "ulfeepermit", "ulfee" + month + "15", "ulfee" + month + "30" })
			masic.build(f + "@universal");

		// Check F before any fee answers 2. Then NA charges with 0, and the same check by the same
		// user answers 1. A check by another user answers 0, and PM for U0000002 answers 0.
		assertEquals(2, new RteUlFee().execute(new String[] { "F", "U0000001", "003", "A000001" }).status());
		assertEquals(0, new RteUlFee().execute(new String[] { "NA", "U0000001", "003", "A000001", "003670000001" }).status());
		assertEquals(1, new RteUlFee().execute(new String[] { "F", "U0000001", "003", "A000001" }).status());
		assertEquals(0, new RteUlFee().execute(new String[] { "F", "U0000001", "003", "A000002" }).status());
		assertEquals(0, new RteUlFee().execute(new String[] { "PM", "U0000002", "003", "A000001", "003670000002" }).status());

		Mrecord fee = Masic.opens("ulfee" + AccDateInfo.checkAccDate(today) + "@universal");
		assertTrue(fee.first());
		// The charged fee is 50.00, at submit branch 003.
		assertEquals("0000000050.00", fee.get("feeAmount"));
		assertEquals("003", fee.get("submitBranch"));
		// PM writes U0000002 to ulfeepermit with a zero fee.
		Mrecord permit = Masic.opens("ulfeepermit@universal");
		assertTrue(permit.first());
		assertEquals("U0000002", permit.get("policyNo"));
		assertEquals("0000000000.00", permit.get("feeAmount"));
		// There is one accounting row: branch 000, today, the policy, acType 801, C and OT from
		// the STF row of ulaccode, and sequence 01.
		Mrecord ac = Masic.opens("ulac" + month + "@universal");
		assertEquals(1, ac.fileSize());
		assertTrue(ac.first());
		assertEquals("000" + today + "U0000001801COT01", ac.get("submitBranch") + ac.get("transactionDate") + ac.get("policyNo")
				+ ac.get("acType") + ac.get("dcFlag") + ac.get("premiumType") + ac.get("seqNo"));
		// Owner branch 005 comes from the master row, via is H, and the submit number is the fifth
		// NA argument.
		assertEquals("STF H 005 003670000001 000000050.00", ac.get("transactionType") + " " + ac.get("via") + " "
				+ ac.get("ownerBranch") + " " + ac.get("submitNo") + " " + ac.get("amount"));
		// NA without that number is refused.
		assertEquals(-1, new RteUlFee().execute(new String[] { "NA", "U0000001", "003", "A000001" }).status());
	}
}
