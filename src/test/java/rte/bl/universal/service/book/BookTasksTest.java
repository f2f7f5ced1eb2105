/*
 * Exercises the letter, book, net value and forecast tasks on policies set up by policy() or
 * overloaned(). RteLetter writes letters into the ulletter files, and RteBook reads them back by
 * policy, type, date and sequence, so each book test writes letters first. letterFiles must build
 * the letter files beforehand, or RteLetter answers that it cannot open ulletter. The forecast
 * tests compare ScanFutureOY's rows with the row ScanFutureOYToFile writes into ulforecastforce.
 */
package rte.bl.universal.service.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.DateInfo;

/** The letters to policyholders, the forecast scans for lapse and overloan, the net value check, and Test2. */
public class BookTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Letter keys and the F search use today's date, the date the letters are stamped with.
	 */
	private final String today = DateInfo.sysDate();

	/** U0000001 in force with 400 RP and 100 TP at the end of 2566, a top-up, and the surrender charge rates of plan UL01. */
	private void policy() {
		masic.add("universallife@universal", "policyNo", "U0000001", "planCode", "UL01", "effectiveDate", "25650101", "policyStatus1",
				"I", "branch", "001");
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000001", "balanceDate", "25661231", "rpAccount", "400", "tpAccount", "100");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25660601", "accWithdrawal", "100", "lastUpdateInterest",
				"25661231", "lastUpdateStatement", "25661231");
		masic.add("ulsurrenderrate@universal", "planCode", "UL01", "premiumType", "RP", "startDate", "25600101", "year", "03", "rate", "5");
		masic.add("ulsurrenderrate@universal", "planCode", "UL01", "premiumType", "TP", "startDate", "25600101", "year", "01", "rate", "2.5");
		masic.build("ulloan@universal");
	}

	/**
	 * Passes the type, one row wrapped in a Vector, status N and user A000001; N and A000001 come
	 * back in the rows that book F finds.
	 */
	private static Result letter(String type, String[] row) {
		return new RteLetter().execute(new Object[] { type, new Vector<String[]>(java.util.List.<String[]>of(row)), "N", "A000001" });
	}

	/**
	 * op selects the RteBook action: F finds, D gives detail, U updates.
	 */
	private static Result book(String op, String... args) {
		return new RteBook().execute(new Object[] { op, args });
	}

	private void letterFiles() {
		for (String f : new String[] { "ulletter", "uloldletter", "ulstmletter", "uloletter", "ulyletter" })
			masic.build(f + "@universal");
	}

	@Test
	public void statementLetterKeepsTheValuesAndBookShowsThem() {
		policy();
		letterFiles();

		assertEquals(0, letter("01", new String[] { "U0000001", "", "NAME", "ADDR1", "ADDR2", "UL01", "25650101", "0301", "25670101",
				"25670115" }).status());

		Mrecord stm = Masic.opens("ulstmletter@universal");
		// The key is policy, today and sequence 01.
		assertTrue(stm.equal("U0000001" + today + "01"));
		// The value is 500 = RP 400 + TP 100 from the balance at 25661231.
		assertEquals("0000000500.00", stm.get("avAmount"));
		// The charge is RP 400 x 5% + TP 100 x 2.5% = 20 + 2.50 = 22.50, using the only surrender
		// rates on file, year 03 for RP and year 01 for TP.
		assertEquals("0000000022.50", stm.get("surCharge"));
		Result r = book("D", "U0000001", "01", today, "01");
		assertEquals(0, r.status());
		String[] d = (String[]) r.value();
		assertEquals("ADDR1", d[2]);
		// Field 7 is the net value, 500.00 - 22.50 = 477.50.
		assertEquals("477.50", d[7].trim());
	}

	@Test
	public void lapseAndOverloanLettersAreSearchedShownAndUpdated() {
		letterFiles();
		String[] row = { "U0000001", "", "NAME", "ADDR1", "ADDR2", "25670301", "", "0301", "1234.00", "5000.00", "120.50", "3.50" };

		// Letters 04 and 05 of one policy on one day take sequences 01 and 02.
		assertEquals(0, letter("04", row).status());
		assertEquals(0, letter("05", row).status());

		Result found = book("F", "U0000001", today, today);
		assertEquals(2, ((Vector<?>) found.value()).size());
		assertArrayEquals(new String[] { today, "05", "02", "N", "A000001" }, (String[]) ((Vector<?>) found.value()).get(1));
		// For letter 04, field 7 is the row's last value, 3.50.
		assertEquals("03.50", ((String[]) book("D", "U0000001", "04", today, "01").value())[7]);
		String[] y = (String[]) book("D", "U0000001", "05", today, "02").value();
		// For letter 05, field 7 is 5000.00 + 120.50 = 5120.50.
		assertEquals("5120.50", y[7]);
		assertEquals("02", y[9]);
		// The update moves the letter to uloldletter with the new status P, the old status N and
		// the user making the change.
		assertEquals("Success", book("U", "U0000001", "05", today, "02", "A000002", "P").value());
		Mrecord old = Masic.opens("uloldletter@universal");
		assertTrue(old.equal("U000000105" + today + "02"));
		assertEquals("P", old.get("status"));
		assertEquals("N", old.get("oldStatus"));
		assertEquals("A000002", old.get("userID"));
	}

	@Test
	public void lettersRefuseALetterNotOnFile() {
		// This call comes before letterFiles, so ulletter does not exist yet.
		Result unbuilt = letter("04", new String[] { "U0000001", "", "NAME", "ADDR1", "ADDR2" });
		letterFiles();
		Result update = book("U", "U0000001", "05", today, "01", "A000002", "P");
		Result detail = book("D", "U0000001", "05", today, "01");

		assertEquals(-1, unbuilt.status());
		// The messages differ: the letter task gives the file's full name, update names ulletter
		// only, and detail gives the full name.
		assertEquals("cannot open ulletter@universal", unbuilt.value());
		assertEquals(-1, update.status());
		assertTrue(update.value().toString().endsWith(" ulletter"));
		assertEquals(-1, detail.status());
		assertTrue(detail.value().toString().endsWith(" ulletter@universal"));
	}

	@Test
	public void checkAvListsPoliciesWhoseNetValueIsUnderTheRate() throws Exception {
		policy();
		masic.add("universallife@universal", "policyNo", "U0000002", "policyStatus1", "H");
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000002", "balanceDate", "25661231", "rpAccount", "4000");
		masic.add("universallife@universal", "policyNo", "U0000003", "policyStatus1", "L");
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000003", "balanceDate", "25661231", "rpAccount", "40");

		// Arguments are a flag, a location, the report name, a date and a rate; c3 is given no
		// rate.
		new RteCheckAv().makeReport(new String[] { "false", "bluniversal", "c1", "25670115", "1000" });
		new RteCheckAv().makeReport(new String[] { "false", "bluniversal", "c2", "25670115", "100" });
		new RteCheckAv().makeReport(new String[] { "false", "bluniversal", "c3", "25670115" });

		// Each report ends with its own status, read back through MasicFolder.
		assertArrayEquals(new String[] { "1", "2", "8" }, new String[] { MasicFolder.reportStatus("c1"), MasicFolder.reportStatus("c2"), MasicFolder.reportStatus("c3") });
		Mrecord r = Masic.opens("c1@report");
		// Only U0000001 is listed in c1, with 500 under 1000. U0000002 holds 4000, and U0000003,
		// at status L, is left out despite its 40.
		assertEquals(1, r.fileSize());
		assertTrue(r.first());
		assertEquals("U0000001", r.get("policyNo"));
		assertEquals("0000000500.00", r.get("avNet"));
	}

	/** U0000001, monthly, paid to 0312, with a value of 5,000 and a loan of 6,000 taken on 1 January 2568. */
	private void overloaned() {
		masic.add("planspec@universal", "planCode", "UEA", "planKind", "U", "endowType", "Y", "endowmentTerm", "10", "payType", "Y",
				"payTerm", "10");
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UEA", "startDate", "25600101", "rate", "3.65");
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UEA", "startDate", "25500101", "rate", "8", "modifyDate",
				"25500101", "modifyTime", "090000");
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", "25360101");
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "planCode", "UEA", "effectiveDate", "25661215",
				"policyStatus1", "I", "mode", "0", "payPeriod", "0312", "dueDate", "25691215", "sum", "1000000", "insuredAge", "30",
				"branch", "001");
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001", "endSeriesDate", "25670228",
				"endStatementSeriesDate", "25670228", "currentAv", "5000");
		masic.add("ulloan@universal", "policyNo", "U0000001", "loanDate", "25680101", "loanAmount", "6000", "dueDate", "25680101");
		for (String f : new String[] { "ulrider", "ulextrapremium", "ulpremiumholiday", "ulforce", "ulbalanceaccount", "loyaltybonus",
				"promotionrate", "ulregularfirstyear", "ulmasterinsolvent", "topupdetail", "ulforecastforce", "testforce" })
			masic.build(f + "@universal");
		masic.build("dependent@mstpolicy");
	}

	@Test
	public void scanFutureOYFindsThePolicyWhoseLoanPassesItsValue() {
		overloaned();
		// The scan window runs 40 days from today.
		String end = M.nextdate(today, 40);

		Result all = new ScanFutureOY().execute(new String[] { "A", today, end });
		Result one = new ScanFutureOY().execute(new String[] { "O", today, end, "U0000001", "YO" });

		for (Result r : new Result[] { all, one }) {
			assertEquals(String.valueOf(r.value()), 0, r.status());
			String[] row = (String[]) ((Vector<?>) r.value()).get(0);
			// The row holds status Y, the policy, pay period 0312, value 5000.00, loan 6000.00 and
			// investment rate 03.65; the date in column 3 lies inside the window.
			assertEquals("Y U0000001 0312 5000.00 6000.00 03.65", String.join(" ", row[0], row[1], row[2], row[4], row[5], row[7]));
			assertTrue(row[3].compareTo(today) >= 0 && row[3].compareTo(end) <= 0);
		}
	}

	@Test
	public void scanFutureOYRefusesAMissingPolicyOrAnotherStatus() {
		overloaned();
		String end = M.nextdate(today, 40);

		Result missing = new ScanFutureOY().execute(new String[] { "O", today, end, "U0000009", "YO" });
		// Asking only for status O refuses a policy the scan finds at Y, and the message ends in
		// Y.
		Result other = new ScanFutureOY().execute(new String[] { "O", today, end, "U0000001", "O" });
		Result file = new ScanFutureOYToFile().execute(new String[] { "O", today, end, "U0000009", "YO" });

		assertEquals(-1, missing.status());
		assertEquals(-1, other.status());
		assertTrue(other.value().toString(), other.value().toString().endsWith(" Y"));
		assertEquals(-1, file.status());
		// The file task refuses the missing policy with exactly the same message.
		assertEquals(missing.value(), file.value());
	}

	@Test
	public void scanFutureOYToFileWritesTheForcedPolicy() {
		overloaned();
		masic.add("testforce@universal", "policyNo", "U0000001");

		assertEquals(0, new ScanFutureOYToFile().execute(new String[] { "A", today, M.nextdate(today, 40) }).status());

		Mrecord r = Masic.opens("ulforecastforce@universal");
		// The row key is the policy plus today.
		assertTrue(r.equal("U0000001" + today));
		assertEquals("Y", r.get("statusForce"));
		assertEquals("006000.00", r.get("loanAmount"));
		assertEquals("0000005000.00", r.get("avAmount"));
		Result again = new ScanFutureOYToFile().execute(new String[] { "O", today, M.nextdate(today, 40), "U0000001", "YO" });
		// Running again for the same policy and day answers "Error : 2" instead of writing a
		// second row.
		assertEquals("Error : 2", again.value());
	}

	@Test
	public void test2PrintsItsCounters() {
		assertEquals("1\n2\n2\na = 5 b = 1\n", MasicFolder.out(() -> Test2.main(new String[0])));
	}
}
