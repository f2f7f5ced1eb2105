/*
 * Drives the universal-life surrender services against small data files set up through the
 * MasicFolder rule, then checks each service's Result status and value and the records left
 * behind. Helpers write policy, statement, receipt and account-code rows; the surrender tests
 * chain calls on RteSurrender by one-letter mode, so one test posts a surrender, updates its
 * receiver, reads it back or removes it. Each later call in such a chain depends on the files the
 * earlier calls wrote. Some tests use fixed dates and file names, others build names from the
 * system date so the services' own date lookups find them.
 */
package rte.bl.universal.service.surrender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

/** The surrender tasks: checks before a surrender, the amounts given back, the refund of premiums and the report. */
public class SurrenderTasksTest {

	/**
	 * JUnit 4 makes a new test instance for every test method, so this rule and the fields below
	 * are created afresh for each test; every add and build call goes through it.
	 */
	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Read from the clock when the instance is made, so tests that use it run against the current
	 * month and need the file names derived below.
	 */
	private final String today = DateInfo.sysDate();
	/**
	 * Suffix of the dated files a surrender of today reads and writes; the tests only splice it
	 * into file names and pass it back to the find and remove calls.
	 */
	private final String acc = AccDateInfo.checkAccDate(today);
	/**
	 * Account-entry file of the current month: "ulac", the first six characters of today and the
	 * database name; entries() reads it to see what a surrender posted.
	 */
	private final String ulac = "ulac" + today.substring(0, 6) + "@universal";

	/**
	 * Builds each named file through the rule in the order given; the tests use it for files a
	 * service opens but that need no rows.
	 */
	private void build(String... files) {
		for (String f : files)
			masic.build(f);
	}

	/**
	 * Returns a new array holding base followed by more, leaving both inputs as they are; for a
	 * base of length 3 and more of length 2 the result has length 5 with more at indexes 3 and 4.
	 */
	private static String[] with(String[] base, String... more) {
		// Arrays.copyOf copies base and pads the tail with nulls, which the next line overwrites.
		String[] all = Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	/** A monthly policy effective 25660110, paid up to period 0104 (due again 25660510). */
	private void policy(String policyNo, String... more) {
		// Extra name–value pairs from the caller go after the defaults, so a caller can add fields
		// or name a default field again, as the surrender-future test does with the effective date
		// and mode.
		masic.add("universallife@universal", with(new String[] { "policyNo", policyNo, "nameID", "N0000001", "branch", "001", "planCode",
				"UZB", "effectiveDate", "25660110", "policyStatus1", "I", "policyStatusDate1", "25660110", "insuredAge", "35", "sum",
				"500000", "mode", "0", "payPeriod", "0104", "rpNo", "R00000000004", "payDate", "25660410", "dueDate", "25660510" }, more));
	}

	/**
	 * Writes one statement row; PHAccount is set equal to the payment, and the link month and
	 * top-up pay date are fixed values.
	 */
	private void line(String month, String policyNo, String seq, String type, String date, String endOfDate, String payment,
			String... more) {
		// The month is part of the file name, so rows of different months land in different files,
		// which the COI walk-back test relies on.
		masic.add("ulstatement" + month + "@universal", with(new String[] { "policyNo", policyNo, "insuredAge", "35", "year", "01",
				"policyMonth", "01", "seqNo", seq, "transactionDate", date, "endOfDate", endOfDate, "transactionType", type,
				"premiumType", "RP", "payment", payment, "PHAccount", payment, "linkYYYYMM", "000000", "topupPayDate", "00000001" }, more));
	}

	/**
	 * CheckRetLoan takes a policy number, a date and a one-letter code; each expected letter comes
	 * from one kind of row: a repayment in the dated return file, a loan with status C, a force
	 * row, or none of these.
	 */
	@Test
	public void checkRetLoanTellsARepaymentTodayACancelledLoanAndAForce() {
		masic.add("ulloan@universal", "policyNo", "U0000001", "status", "N");
		masic.add("ulloan@universal", "policyNo", "U0000002", "status", "C");
		masic.add("lnrtrnu25670115@srvservice", "policyNo", "U0000001", "returnDate", "25670110");
		masic.add("ulforce@universal", "policyNo", "U0000003", "forceDate", "25661201", "forceStatus", "L", "cancelDate", "00000000");

		// A repayment recorded in the return file on the given day gives T.
		assertEquals("T", new CheckRetLoan().execute(new String[] { "U0000001", "25670110", "S" }).value());
		// A loan whose status is C gives C even with no return row.
		assertEquals("C", new CheckRetLoan().execute(new String[] { "U0000002", "25670110", "H" }).value());
		// Only a force row with status L and no cancel date exists for this policy; the answer is
		// L.
		assertEquals("L", new CheckRetLoan().execute(new String[] { "U0000003", "25670110", "I" }).value());
		// A policy with no loan, return or force row gives F.
		assertEquals("F", new CheckRetLoan().execute(new String[] { "U0000004", "25670110", "H" }).value());
		// The same policy as the T case with a later day of the month: the call fails with status
		// -1 rather than answering F.
		assertEquals(-1, new CheckRetLoan().execute(new String[] { "U0000001", "25670120", "S" }).status());
	}

	/**
	 * One statement month holds premium, charge and stray lines; both the premium lookup and the
	 * charge total filter by policy and transaction date.
	 */
	@Test
	public void getPmFromStmGivesTheDaysRegularPremiumsAndGetSurChargeTheirCharges() {
		line("256701", "U0000001", "01", "PM", "25670110", "25670209", "1000");
		line("256701", "U0000001", "02", "COI", "25670110", "25670209", "150");
		line("256701", "U0000001", "03", "FEE", "25670110", "25670209", "30");
		line("256701", "U0000001", "04", "EPU", "25670110", "25670209", "20");
		// Same policy but a later date: it must be left out of both results, or the charge total
		// would not be 200.
		line("256701", "U0000001", "05", "COI", "25670111", "25670209", "999");
		// Another policy on the same day, kept apart by the policy number.
		line("256701", "U0000002", "01", "PM", "25670110", "25670209", "700");

		// Mode P with policy and date returns a Vector of rows, each the date, top-up pay date and
		// payment padded to eight digits and four decimals.
		Result pm = new GetPmFromStm().execute(new String[] { "P", "U0000001", "25670110" });
		assertEquals(1, ((Vector) pm.value()).size());
		assertArrayEquals(new String[] { "25670110", "00000001", "00001000.0000" }, (String[]) ((Vector) pm.value()).get(0));
		// 200 is 150 + 30 + 20, the COI, FEE and EPU lines of that day; the 1000 premium is not
		// counted as a charge and the 999 COI of the next day is not counted.
		assertEquals("200", new GetSurChargeUlStm().execute(new String[] { "U0000001", "25670110" }).value());
		// A policy with only a premium that day totals 0 without failing.
		assertEquals("0", new GetSurChargeUlStm().execute(new String[] { "U0000002", "25670110" }).value());
		// With no line on that date the premium lookup fails with status -1, while the charge
		// total below reports status 1 instead.
		assertEquals(-1, new GetPmFromStm().execute(new String[] { "P", "U0000001", "25670210" }).status());
		assertEquals(1, new GetSurChargeUlStm().execute(new String[] { "U0000001", "25670210" }).status());
	}

	/**
	 * Mode S asks for the premium split into series by policy year; the files built empty are ones
	 * the calculation opens.
	 */
	@Test
	public void getPmFromStmSplitsThePremiumIntoItsSeriesByYear() {
		build("universallife@universal", "ulmasterinsolvent@universal", "ulhismasterinsolvent@universal", "partialwithdraw@universal",
				"ulrider@universal", "ulextrapremium@universal", "name@mstperson", "person@mstperson", "topupdetail@universal",
				"ulpremiumholiday@universal", "ulforce@universal", "uldebtpermit@universal", "dependent@mstpolicy",
				"investmentrate@universal", "loyaltybonus@universal", "promotionrate@universal", "ulregularfirstyear@universal",
				"regularseries@universal");
		// The only regular-premium row: period 0101, amount 1000, mode 0.
		masic.add("regulardetail@universal", "policyNo", "U0000001", "payPeriod", "0101", "regularPremium", "1000", "mode", "0");

		// After the mode come the policy, pay period 0201, mode 0 and an amount of 1500.
		Result r = new GetPmFromStm().execute(new String[] { "S", "U0000001", "0201", "0", "1500" });

		// The value is given as the assertion message so a failure shows what the service
		// returned.
		assertEquals(r.value().toString(), 0, r.status());
		String[][] series = (String[][]) r.value();
		// Two series come back, the later year first: year 02 with 12000, then year 01 with 6000.
		assertEquals(2, series.length);
		assertArrayEquals(new String[] { "02", "12000" }, series[0]);
		assertArrayEquals(new String[] { "01", "6000" }, series[1]);
	}

	/**
	 * RteCOI searches the month of the given date and then earlier months for COI lines of the
	 * policy, passing over a row whose link month is set, so the 150 row is the answer here.
	 */
	@Test
	public void rteCOIGivesTheLastCostOfInsuranceNotYetGivenBackWalkingBackFromThisMonth() {
		// Current and previous month keys; later and earlier are full dates one month away from
		// today.
		String month = today.substring(0, 6), before = DateInfo.previousMonth(today).substring(0, 6);
		String later = DateInfo.nextMonth(today, 1), earlier = DateInfo.previousMonth(today);
		line(month, "U0000001", "01", "COI", today, later, "150");
		// Its link month is set to this month, which marks it as given back, so it must be skipped
		// even though its end date is later.
		line(month, "U0000001", "02", "COI", today, DateInfo.nextMonth(today, 2), "160", "linkYYYYMM", month);
		// An older COI in the previous month's file, reached only if the current month had none.
		line(before, "U0000001", "01", "COI", earlier, earlier, "140");
		line(month, "U0000002", "01", "FEE", today, later, "30");

		Result r = new RteCOI().execute(new String[] { "U0000001", today });

		// The value is a Vector: index 0 holds field names, with transactionType at index 8, and
		// index 4 holds the raw bytes of the chosen record.
		Vector v = (Vector) r.value();
		assertEquals("transactionType", ((String[]) v.get(0))[8]);
		// A copy of a statement record gives a layout into which those bytes are loaded, so the
		// chosen row's fields can be read by name.
		Record coi = Masic.opens("ulstatement" + month + "@universal").copy();
		coi.putBytes((byte[]) v.get(4));
		// The row ending one month on with payment 150 was chosen, not the linked 160 row.
		assertEquals(later, coi.get("endOfDate"));
		assertEquals("00000150.0000", coi.get("payment"));
		// no COI line down to the first month whose file is missing
		assertEquals(-1, new RteCOI().execute(new String[] { "U0000002", today }).status());
	}

	/**
	 * RteEP gives back the extra premium of paid periods from the calculation date on; the rider
	 * row is keyed by the receipt number policy() stores.
	 */
	@Test
	public void rteEPGivesBackTheExtraPremiumOfThePeriodsAfterTheCalculationDate() {
		policy("U0000001");
		masic.add("ulrprider@universal", "rpNo", "R00000000004", "seqNo", "1", "riderText", "000001000000300");

		// Arguments: policy, status I, calculation date, effective date.
		Result r = new RteEP().execute(new String[] { "U0000001", "I", "25660215", "25660110" });

		// periods 0104 and 0103 whole, 23 of the 28 days of 0102 (25660210 to 25660309)
		assertArrayEquals(new String[] { "U0000001", "25660215", "25660509", "846.4286" }, (String[]) r.value());
		// A calculation date after the due date set in policy() leaves nothing to give back, so
		// the value is null.
		assertNull(new RteEP().execute(new String[] { "U0000001", "I", "25660601", "25660110" }).value());
		// An unknown policy fails with -1.
		assertEquals(-1, new RteEP().execute(new String[] { "U0000009", "I", "25660215", "25660110" }).status());
	}

	/**
	 * Writes a receipt row for the one test policy with the given receipt number, period, pay date
	 * and status.
	 */
	private void receipt(String rpNo, String payPeriod, String payDate, String status) {
		masic.add("ulrctrl@universal", "rpNo", rpNo, "policyNo", "U0000001", "payPeriod", payPeriod, "payDate", payDate,
				"mode", "0", "currentStatus", status);
	}

	/**
	 * PersistRefundPremium writes refund rows for the given periods and moves the master's paid-up
	 * point back to the period before the earliest one refunded.
	 */
	@Test
	public void persistRefundPremiumWritesTheRefundedPeriodsAndTakesTheMasterBackBeforeThem() {
		policy("U0000001");
		receipt("R00000000002", "0102", "25660210", "P");
		receipt("R00000000003", "0103", "25660310", "P");
		receipt("R00000000004", "0104", "25660410", "P");
		build("svrtpm25660315@srvservice", "ac25660315@acpay");
		Vector<String[]> periods = new Vector<String[]>();
		// Each period row: receipt number, pay period, amount, a zero and status P.
		periods.add(new String[] { "R00000000003", "0103", "1000", "0", "P" });
		periods.add(new String[] { "R00000000004", "0104", "1000", "0", "P" });
		// A period with no matching receipt row; the refund file ends with two rows, so this one
		// is not written.
		periods.add(new String[] { "R00000000000", "0100", "1000", "0", "P" });

		// Arguments: policy, transaction F, refund date, branch, a user code, the periods and N.
		Result r = new PersistRefundPremium().execute(new Object[] { "U0000001", "F", "25660312", "001", "U000001", periods, "N" });

		assertEquals(r.value().toString(), 0, r.status());
		Mrecord refund = Masic.opens("svrtpm25660315@srvservice");
		assertEquals(2, refund.fileSize());
		assertTrue(refund.first());
		assertEquals("0103", refund.get("payPeriod"));
		assertEquals("R00000000003", refund.get("rpNo"));
		assertEquals("25660410", refund.get("premFromDate"));
		assertEquals("25660312", refund.get("premToDate"));
		Mrecord u = Masic.opens("universallife@universal");
		assertTrue(u.equal("U0000001"));
		// The master now points at the last period kept, 0102 with its receipt and pay date, and
		// falls due again on the pay date of 0103.
		assertArrayEquals(new String[] { "R00000000002", "25660210", "0102", "25660310" },
				new String[] { u.get("rpNo"), u.get("payDate"), u.get("payPeriod"), u.get("dueDate") });
		// a universal-life refund posts nothing to the accounts payable
		assertEquals(0, Masic.opens("ac25660315@acpay").fileSize());
		// An unknown policy fails with -1.
		assertEquals(-1, new PersistRefundPremium().execute(new Object[] { "U0000009", "F", "25660312", "001", "U000001", periods, "N" })
				.status());
	}

	/**
	 * RptSurPay builds one report stream per call and leaves a status code under the report name;
	 * only the sur1 call finds matching surrenders.
	 */
	@Test
	public void rptSurPayListsTheBranchsSurrendersPaidThatDayWithStatus1() throws Exception {
		policy("U0000001");
		masic.add("name@mstperson", "nameID", "N0000001", "preName", "Mr.", "firstName", "Somchai", "lastName", "Dee");
		// A type D surrender of the test policy, paid on the report date at branch 001.
		masic.add("srtranu25670115@srvservice", "policyNo", "U0000001", "payDate", "25670110", "surType", "D", "suryymm", "0203",
				"surAmount", "9000", "ownerBranch", "001", "submitBranch", "001");
		// A second surrender on the same day submitted at branch 002; the branch-001 report must
		// leave it out.
		masic.add("srtranu25670115@srvservice", "policyNo", "U0000002", "payDate", "25670110", "suryymm", "0203", "submitBranch", "002");
		// Account-value, COI and extra-premium rows of the same day feed the report's amount
		// columns.
		masic.add("ulav25670115@universal", "serviceType", "SR", "policyType", "U", "policyNo", "U0000001", "transactionDate",
				"25670110", "avAmount", "10000", "wdAmount", "1000");
		masic.add("ulretcoi25670115@universal", "serviceType", "SR", "policyType", "U", "policyNo", "U0000001", "transactionDate",
				"25670110", "premiumType", "RP", "premiumPayDate", "25670110", "returnCOI", "150");
		masic.add("ulretepu25670115@universal", "serviceType", "SR", "policyType", "U", "policyNo", "U0000001", "transactionDate",
				"25670110", "premiumType", "RP", "premiumPayDate", "25670110", "epuAmount", "50");

		// Arguments: a flag, a database, the report name, the pay date, policy type U and,
		// optionally, a branch.
		new RptSurPay().makeReport(new String[] { "false", "bluniversal", "sur1", "25670110", "U", "001" });
		// Branch 003 has no surrenders that day.
		new RptSurPay().makeReport(new String[] { "false", "bluniversal", "sur2", "25670110", "U", "003" });
		// No branch is given.
		new RptSurPay().makeReport(new String[] { "false", "bluniversal", "sur3", "25670110", "U" });
		// A day with no surrender rows.
		new RptSurPay().makeReport(new String[] { "false", "bluniversal", "sur4", "25670120", "U", "001" });

		assertEquals("1", MasicFolder.reportStatus("sur1"));
		Mrecord stream = Masic.opens("sur1@report");
		assertEquals(1, stream.fileSize());
		assertTrue(stream.first());
		// The name parts are joined into one field, period 0203 shows as 02/03, and amounts are
		// zero-padded: 10000 account value, 9000 in both the charge and paid columns, 150 of COI
		// and 50 of extra premium.
		assertArrayEquals(new String[] { "U0000001", "001", "Mr.Somchai   Dee", "02/03", "0000010000", "0000009000", "0000009000",
				"000000150", "000000050" }, new String[] { stream.get("policyNo"), stream.get("ownerBranch"), stream.get("name"),
						stream.get("suryymm"), stream.get("avAmount"), stream.get("scAmount"), stream.get("surAmount"),
						stream.get("coi"), stream.get("epu") });
		// The other three calls each leave their own code, 2, 8 and 9, one for each case above.
		assertEquals("2", MasicFolder.reportStatus("sur2"));
		assertEquals("8", MasicFolder.reportStatus("sur3"));
		assertEquals("9", MasicFolder.reportStatus("sur4"));
	}

	/**
	 * Writes one account-code row; the reverse type is 9 followed by the type's last two digits,
	 * so 601 reverses as 901.
	 */
	private void accode(String kind, String premiumType, String year, String acType, String dc) {
		masic.add("ulaccode@universal", "transactionType", kind, "premiumType", premiumType, "yearType", year, "acType", acType,
				"dcFlag", dc, "reverseAcType", "9" + acType.substring(1));
	}

	/** A policy in force and the files a surrender of today reads and writes. */
	private void surrenderFiles() {
		policy("U0000001");
		// Empty dated files under today's accounting suffix, plus the permit, remark and refund
		// files the surrender and its removal open.
		build("srtranu" + acc + "@srvservice", "servuniversal@universal", "ulav" + acc + "@universal", "ulretcoi" + acc + "@universal",
				"ulretepu" + acc + "@universal", "ulln" + acc + "@universal", "ullnint" + acc + "@universal", "pc23" + acc + "@universal",
				"svauthorizedtrans@srvservice", "ulretepupermit@universal", "returnpremium@universal", "ulrprider@universal",
				"ulrctrl@universal", "remark@mstpolicy", "svrtpm" + acc + "@srvservice");
		// One code per entry kind the tests expect: SUR as debit, SCH, SCO and SEP as credits, and
		// RTP for refunded premiums of year type 1.
		accode("SUR", "OT", "", "601", "D");
		accode("SCH", "OT", "", "602", "C");
		accode("SCO", "RP", "", "603", "C");
		accode("SEP", "OT", "", "604", "C");
		accode("RTP", "RP", "1", "605", "D");
	}

	/**
	 * A surrender of the policy (transaction F paid, B asked for at a branch) as the client sends it:
	 * 10000 of account value, 9000 paid, 150 of cost of insurance and epu of extra premium given back.
	 */
	private Vector<Object> request(String type, String payDate, String branch, String av, String cash, String epu, String[] authorize) {
		// Surrender row by position: type is the transaction letter, payDate is all zeros for a
		// branch request not yet paid, and av and cash are the last two fields.
		String[] srtran = { today, payDate, "9000", type, "P", "Somchai Dee", "3100000000001", "01", "101010", branch, "U000001", "",
				"0203", av, cash };
		Vector<String[]> values = new Vector<String[]>();
		// One value row for the policy, ending with the branch.
		values.add(new String[] { "U0000001", today, "RP", "00000001", "10000", "10000", "0", "1000", "0201", "10", branch });
		String next = DateInfo.nextMonth(today, 1);
		// Nine positions in a fixed order: policy, surrender row, value rows, a row of zero
		// amounts and dates, null, the COI row with 150, a pair of blanks, the extra-premium row
		// with epu, and the authorization, null at head office.
		return new Vector<Object>(Arrays.asList("U0000001", srtran, values, new String[] { "U0000001", "00000000", "0", "0", "00000000", "",
				branch }, null, new String[] { "U0000001", today, next, "150", today }, new String[] { "", "" },
				new String[] { "U0000001", today, next, epu }, authorize));
	}

	/** Surrenders the policy today at head office (transaction F). */
	private Result surrender() {
		// Mode N posts a new surrender from the request vector.
		return new RteSurrender().execute(new Object[] { "N", request("F", today, "001", "10000.00", "9000.00", "50", null) });
	}

	/**
	 * Lists a file's account entries as branch, type and amount; when Masic.fileStatus gives less
	 * than 2 the file is not opened and the list is empty, which the tests read as no entries.
	 */
	private static Vector<String> entries(String file) {
		Vector<String> v = new Vector<String>();
		if (Masic.fileStatus(file) < 2)
			return v;
		Mrecord r = Masic.opens(file);
		// first() and next() return false at the end, so an empty file also gives an empty list.
		for (boolean more = r.first(); more; more = r.next())
			v.add(r.get("submitBranch") + " " + r.get("transactionType") + " " + r.get("amount"));
		return v;
	}

	/**
	 * Posts a head-office surrender, updates its receiver with mode U and reads it all back with
	 * mode F.
	 */
	@Test
	public void rteSurrenderPostsASurrenderAtHeadOfficeAndFindsItAgain() {
		surrenderFiles();

		Result r = surrender();

		assertEquals(String.valueOf(r.value()), 0, r.status());
		// In the entries below, SUR 10000.00 is the account value sent, SCH 1000.00 is that value
		// less the 9000.00 paid, SCO the 150 of COI and SEP the 50 of extra premium.
		Mrecord u = Masic.opens("universallife@universal");
		assertTrue(u.equal("U0000001"));
		assertArrayEquals(new String[] { "S", today, "I" },
				new String[] { u.get("policyStatus1"), u.get("policyStatusDate1"), u.get("oldPolicyStatus1") });
		// transaction F is taken at head office: the entries go under branch 000
		assertEquals(Arrays.asList("000 SUR 000010000.00", "000 SCH 000001000.00", "000 SCO 000000150.00",
				"000 SEP 000000050.00"), entries(ulac));
		// The month's statement gains three lines: the 9000 paid, and 150 and 50 given back as
		// RCOI and REPU.
		Vector<String> lines = new Vector<String>();
		Mrecord stm = Masic.opens("ulstatement" + today.substring(0, 6) + "@universal");
		for (boolean more = stm.first(); more; more = stm.next())
			lines.add(stm.get("transactionType") + " " + stm.get("payment"));
		assertEquals(Arrays.asList("SUR 00009000.0000", "RCOI 00000150.0000", "REPU 00000050.0000"), lines);

		// Mode U stores receiver details for the surrender of that policy and day; the find below
		// returns them.
		assertEquals(0, new RteSurrender().execute(new Object[] { "U", new String[] { "U0000001", today, "S", "Somsri Dee",
				"3100000000002", "01", "A000001", "Bangkok", "25991231" } }).status());
		// Mode F finds the surrender by policy, surrender day and accounting suffix.
		Vector found = (Vector) new RteSurrender().execute(new Object[] { "F", "U0000001", today, acc }).value();
		String[] head = (String[]) found.get(0);
		// The head row shows the paid amount padded to ten digits, transaction F, branch 001 at
		// index 8 and the receiver details from mode U.
		assertArrayEquals(new String[] { today, today, "0000009000", "F", "S", "Somsri Dee", "001", "Bangkok", "25991231" },
				new String[] { head[0], head[1], head[2], head[3], head[4], head[5], head[8], head[13], head[14] });
		// Then account value and charge, the COI row, and null at index 3.
		assertArrayEquals(new String[] { "10000.00", "1000.00" }, (String[]) found.get(1));
		assertArrayEquals(new String[] { today, DateInfo.nextMonth(today, 1), "000000150" }, (String[]) found.get(2));
		assertNull(found.get(3));
		// A policy with no surrender fails with -1.
		assertEquals(-1, new RteSurrender().execute(new Object[] { "F", "U0000002", today, acc }).status());
	}

	/**
	 * Two receiver updates for one earlier surrender: the second replaces the first rather than
	 * adding a row.
	 */
	@Test
	public void rteSurrenderKeepsTheReceiverOfAnEarlierSurrenderUnderItsPayDate() {
		policy("U0000001");
		masic.add("srtranu25670115@srvservice", "policyNo", "U0000001", "surDate", "25670110", "payDate", "25670110", "submitBranch", "001");
		build("pc2325670115@universal", "svauthorizedtrans@srvservice", "ulav25670115@universal", "ulretcoi25670115@universal",
				"ulln25670115@universal", "ulretepu25670115@universal");
		String[] receiver = { "U0000001", "25670110", "S", "Somsri Dee", "3100000000002", "01", "A000001", "Bangkok", "25991231" };

		assertEquals(0, new RteSurrender().execute(new Object[] { "U", receiver }).status());
		// Only the place changes; after the second call the file still holds one row and the find
		// shows the new place.
		receiver[7] = "Nonthaburi";
		assertEquals(0, new RteSurrender().execute(new Object[] { "U", receiver }).status());

		assertEquals(1, Masic.opens("pc2325670115@universal").fileSize());
		String[] head = (String[]) ((Vector) new RteSurrender().execute(new Object[] { "F", "U0000001", "25670110", "25670115" }).value())
				.get(0);
		assertArrayEquals(new String[] { "Somsri Dee", "Nonthaburi" }, new String[] { head[5], head[13] });
	}

	/**
	 * A refund of two periods and a surrender are posted the same day, then mode D removes both
	 * together.
	 */
	@Test
	public void rteSurrenderRemovedTheSameDayTakesEverythingBackAndRemarksThePremiumsGivenBack() {
		surrenderFiles();
		masic.add("ulrprider@universal", "rpNo", "R00000000003", "seqNo", "1", "riderText", "000001000");
		masic.add("ulrprider@universal", "rpNo", "R00000000004", "seqNo", "1", "riderText", "000001000");
		Vector<String[]> periods = new Vector<String[]>();
		// Period rows here have six fields: receipt, period, blank, P, blank and pay date.
		periods.add(new String[] { "R00000000003", "0103", "", "P", "", "25660310" });
		periods.add(new String[] { "R00000000004", "0104", "", "P", "", "25660410" });
		// Mode R refunds the periods; mode G then lists what was given back, with period 0104 at
		// 1000 at index 1.
		assertEquals(0, new RteSurrender().execute(new Object[] { "R", "U0000001", today, "001", "F", periods }).status());
		Vector given = (Vector) new RteSurrender().execute(new Object[] { "G", new String[] { "U0000001", today } }).value();
		assertArrayEquals(new String[] { "0104", "1000" }, (String[]) given.get(1));
		assertEquals(0, surrender().status());
		// After refund and surrender the month's account file holds five entries, all of which the
		// removal must clear.
		assertEquals(5, entries(ulac).size());

		// Mode D takes policy, day, transaction, account value, cash value and accounting suffix.
		Result r = new RteSurrender().execute(new Object[] { "D", new Object[] { "U0000001", today, "F", "10000.00", "9000.00", acc } });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		assertEquals(0, entries(ulac).size());
		// Every file the two calls wrote is empty again.
		for (String f : new String[] { "srtranu" + acc + "@srvservice", "ulav" + acc + "@universal", "ulretcoi" + acc + "@universal",
				"ulretepu" + acc + "@universal", "returnpremium@universal", "ulstatement" + today.substring(0, 6) + "@universal" })
			assertEquals(f, 0, Masic.opens(f).fileSize());
		// The three statement lines of the surrender are kept in the x-prefixed file of the month.
		assertEquals(3, Masic.opens("xulstatement" + today.substring(0, 6) + "@universal").fileSize());
		Mrecord u = Masic.opens("universallife@universal");
		assertTrue(u.equal("U0000001"));
		// The policy is back to status I.
		assertEquals("I", u.get("policyStatus1"));
		Mrecord remark = Masic.opens("remark@mstpolicy");
		assertTrue(remark.first());
		assertEquals("04", remark.get("remarkType"));
		// The remark names both periods as 01/03 and 01/04 and their total, 2,000 for two periods
		// of 1000.
		assertTrue(remark.get("remarkText"), remark.get("remarkText").matches(".* 01/03 .* 01/04 .* 2,000 .*"));
		// A second removal finds nothing and fails with -1.
		assertEquals(-1, new RteSurrender().execute(new Object[] { "D", new Object[] { "U0000001", today, "F", "0", "0", acc } }).status());
	}

	/**
	 * Mode K refuses a policy with a reinstatement row today; mode E reports whether the policy
	 * has an extra premium.
	 */
	@Test
	public void rteSurrenderRefusesAPolicyReinstatedTodayAndFindsOnlyItsOwnExtraPremium() {
		// Half-month file: on day 20 the compare is positive and the suffix is 30; day 15 compares
		// equal and gives 15.
		String ure = "ure" + today.substring(0, 6) + (today.substring(6, 8).compareTo("15") > 0 ? "30" : "15") + "@srvservice";
		masic.add(ure, "policyNo", "U0000001", "transactionDate", today, "policyStatus1", "L");
		masic.add("ulextrapremium@universal", "policyNo", "U0000002", "extraType", "RP", "startYear", "01", "EmRate", "1.5");

		// -1 for the policy reinstated today, 0 for one with no row.
		assertEquals(-1, new RteSurrender().execute(new Object[] { "K", "U0000001" }).status());
		assertEquals(0, new RteSurrender().execute(new Object[] { "K", "U0000003" }).status());
		// Status 1 where the only extra-premium row belongs to another policy, 0 for that policy.
		assertEquals(1, new RteSurrender().execute(new Object[] { "E", "U0000001" }).status());
		assertEquals(0, new RteSurrender().execute(new Object[] { "E", "U0000002" }).status());
	}

	/**
	 * A branch request waits in the permit files until mode A authorizes it, and mode O then posts
	 * it under the paying branch.
	 */
	@Test
	public void rteSurrenderAskedAtABranchWaitsForAuthorityAndIsThenPostedToThatBranch() {
		surrenderFiles();
		// Permit files the pending request is written to.
		build("srtranupermit@srvservice", "ulavpermit@universal", "ulretcoipermit@universal", "ullnpermit@universal",
				"ullnintpermit@universal");
		// Transaction B at branch 002, not yet paid, with an authorization array.
		assertEquals(0, new RteSurrender().execute(new Object[] { "N",
				request("B", "00000000", "002", "0", "0", "0", new String[] { "01", today, "101010" }) }).status());
		assertEquals(1, Masic.opens("srtranupermit@srvservice").fileSize());
		// Nothing is posted while the request waits.
		assertEquals(0, entries(ulac).size());
		Mrecord authorize = Masic.opens("svauthorizedtrans@srvservice");
		// The authorization key is SR, policy type U, the policy number and today.
		assertTrue(authorize.equal("SRUU0000001" + today));
		assertEquals("R", authorize.get("authorizedStatus"));
		// Mode C fails before authority is given and succeeds after mode A.
		assertEquals(-1, new RteSurrender().execute(new Object[] { "C", new String[] { "U0000001", today } }).status());
		assertEquals(0, new RteSurrender().execute(new Object[] { "A", new String[] { "U0000001", today, "A000001", today, "111111" } })
				.status());
		assertEquals(0, new RteSurrender().execute(new Object[] { "C", new String[] { "U0000001", today } }).status());

		// Mode O pays the request: policy, a user code, paying and owner branches, a pair of
		// blanks and the day.
		Result r = new RteSurrender().execute(new Object[] { "O", "U0000001", "U000002", "002", "001", new String[] { "", "" }, today });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		// The request leaves the permit file and lands in today's surrender file.
		assertEquals(0, Masic.opens("srtranupermit@srvservice").fileSize());
		// Only three entries: with zero extra premium sent, no SEP line is posted.
		Mrecord srt = Masic.opens("srtranu" + acc + "@srvservice");
		assertTrue(srt.equal("U0000001" + today));
		// transaction B is a branch's: the entries go under the branch that paid
		assertEquals(Arrays.asList("002 SUR 000010000.00", "002 SCH 000001000.00", "002 SCO 000000150.00"),
				entries(ulac));
		Mrecord u = Masic.opens("universallife@universal");
		assertTrue(u.equal("U0000001"));
		// The policy is surrendered only once the request is paid.
		assertEquals("S", u.get("policyStatus1"));
	}

	/**
	 * RteSurrenderFuture values the policy on a given day from the series, surrender rate, rider
	 * and statement rows.
	 */
	@Test
	public void rteSurrenderFutureGivesTheValueCostOfInsuranceAndExtraPremiumOnTheDay() {
		// Effective two years before this year, in month 01, on day 05, or 06 when today is the
		// 5th, so its day of month never equals today's.
		String effective = M.itoc(M.ctoi(today.substring(0, 4)) - 2) + "01" + (today.substring(6, 8).equals("05") ? "06" : "05");
		// Due three years after the effective date.
		String due = DateInfo.nextYear(effective, 3);
		policy("U0000001", "effectiveDate", effective, "mode", "1", "payPeriod", "0301", "dueDate", due);
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", "25300101");
		masic.add("planspec@universal", "planCode", "UZB", "planKind", "U", "endowType", "A", "endowmentTerm", "90");
		// One series with current account value 10000; the charge of 1000 expected below is 10
		// percent of it, matching rate 10 for year 02.
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001", "seriesAtPremium", "12000",
				"totalPremium", "24000", "currentAv", "10000", "endSeriesDate", today, "endStatementSeriesDate", today);
		masic.add("ulsurrenderrate@universal", "planCode", "UZB", "premiumType", "RP", "startDate", "25000101", "year", "02", "rate",
				"10");
		masic.add("ulrprider@universal", "rpNo", "R00000000004", "seqNo", "1", "riderText", "000012000000120");
		line(today.substring(0, 6), "U0000001", "01", "COI", today, DateInfo.nextMonth(today, 1), "150");
		build("ulrider@universal", "ulextrapremium@universal", "topupdetail@universal", "ulpremiumholiday@universal", "ulforce@universal",
				"ulbalanceaccount@universal", "dependent@mstpolicy", "ulloan@universal", "ulmasterinsolvent@universal",
				"promotionrate@universal", "ulregularfirstyear@universal", "loyaltybonus@universal", "investmentrate@universal");

		// Arguments: the policy and a pair of dates, both today.
		Result r = new RteSurrenderFuture().execute(new Object[] { "U0000001", new String[] { today, today } });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		Vector v = (Vector) r.value();
		// Index 0 starts with the policy status I.
		assertEquals("I", ((String[]) v.get(0))[0]);
		// account value, surrender charge, cash value
		assertArrayEquals(new String[] { "10000.00", "1000.00", "9000.00" }, (String[]) v.get(1));
		assertArrayEquals(new String[] { today, DateInfo.nextMonth(today, 1), "150" }, (String[]) v.get(2));
		String[] epu = (String[]) v.get(3);
		// The extra premium runs from today to the day before the due date.
		assertArrayEquals(new String[] { today, M.nextdate(due, -1) }, new String[] { epu[0], epu[1] });
		// Its amount is checked only to lie above 0 and at most 120.
		assertTrue(epu[2], M.cmps(epu[2], "0") > 0 && M.cmps(epu[2], "120") <= 0);
		// An unknown policy fails with -1.
		assertEquals(-1, new RteSurrenderFuture().execute(new Object[] { "U0000009", new String[] { today, today } }).status());
	}
}
