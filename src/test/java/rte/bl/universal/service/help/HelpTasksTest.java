/*
 * Checks the help desk's Rte tasks that search, edit and delete a policy's series, top-ups,
 * monthly and daily interest, balances and statements. Each task's execute returns a Result. After
 * a successful search its status is 0 and its value is a Vector holding one String array per
 * record, which row() and rows() unwrap once the status is checked. A search that finds nothing
 * gives status 1 with an "Rte Error number = " message, which assertNotFound checks. The seeding
 * helpers write records with fixed values so the zero-padded text the tasks return can be compared
 * exactly, and the edit and delete tests reread the files through Masic to see what changed.
 */
package rte.bl.universal.service.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.DateInfo;

/** The help desk's tasks that search, edit and delete a policy's account records. */
public class HelpTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	private static String[] row(Result r, int i) {
		// The status is checked before the cast, with the value's text as the message, so a failed
		// task shows its error rather than a ClassCastException.
		assertEquals(r.value().toString(), 0, r.status());
		return (String[]) ((Vector) r.value()).get(i);
	}

	private static int rows(Result r) {
		assertEquals(r.value().toString(), 0, r.status());
		return ((Vector) r.value()).size();
	}

	private static void assertNotFound(Result r) {
		assertEquals(1, r.status());
		assertTrue(r.value().toString(), r.value().toString().contains("Rte Error number = "));
	}

	private static Vector<String[]> entries(String[]... keys) {
		return new Vector<String[]>(java.util.Arrays.asList(keys));
	}

	private void series(String policyNo, String seriesNo, String start) {
		// Every series gets 12 premiums, a total of 120000 and an account value of 1500.123456, so
		// the formatting of these values can be checked.
		masic.add("regularseries@universal", "policyNo", policyNo, "seriesNo", seriesNo, "seriesAtPremium", "12",
				"startSeriesDate", start, "endSeriesDate", "25671231", "totalPremium", "120000", "currentAv", "1500.123456");
	}

	@Test
	public void searchRegularseriesGivesEachSeriesOfThePolicy() {
		series("U0000001", "00000001", "25660101");
		series("U0000001", "00000002", "25670101");
		series("U0000002", "00000001", "25670101");

		Result r = new RteSearchRegularseries().execute("U0000001");

		// U0000002's series is skipped, and series 00000002 comes second.
		assertEquals(2, rows(r));
		// The premium count prints in nine digits, the total in eleven, and the account value
		// keeps all six decimals. The two fields never seeded come back as single blanks.
		assertArrayEquals(new String[] { "00000002", "000000012", "25670101", "25671231", " ", " ", "00000120000",
				"000001500.123456" }, row(r, 1));
		assertNotFound(new RteSearchRegularseries().execute("U0000003"));
	}

	@Test
	public void searchTopupdetailGivesEachTopUpOfThePolicy() {
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670315", "topupPremium", "50000",
				"paymentYear", "01", "lastUpdateInterest", "25670331");
		masic.add("topupdetail@universal", "policyNo", "U0000002", "payDate", "25670101");

		Result r = new RteSearchTopupdetail().execute("U0000001");

		assertEquals(1, rows(r));
		assertEquals("25670315", row(r, 0)[0]);
		assertEquals("000050000", row(r, 0)[1]);
		// Index 5 holds lastUpdateInterest, and the premium prints in nine digits.
		assertEquals("25670331", row(r, 0)[5]);
		assertNotFound(new RteSearchTopupdetail().execute("U0000003"));
	}

	private void monthInterest(String year, String policyNo, String summaryDate) {
		masic.add("ulinterestpermonth" + year + "@universal", "policyNo", policyNo, "premiumType", "RP", "payDate", "00000001",
				"summaryDate", summaryDate, "startTransactionDate", summaryDate.substring(0, 6) + "01", "endTransactionDate",
				summaryDate, "interest", "12.34");
	}

	@Test
	public void searchULPermonthWalksEveryYearOfTheRange() {
		monthInterest("2566", "U0000001", "25661231");
		monthInterest("2567", "U0000001", "25670131");
		monthInterest("2567", "U0000002", "25670131");
		monthInterest("2568", "U0000001", "25680131");

		// The year range 2566 to 2567 reads two yearly files, so the 2568 record and U0000002's
		// record are left out and the rows come in year order.
		Result r = new RteSearchULPermonth().execute(new String[] { "U0000001", "2566", "2567" });

		assertEquals(2, rows(r));
		assertEquals("25661231", row(r, 0)[2]);
		assertEquals("25670131", row(r, 1)[2]);
		// An interest of 12.34 prints as 000000012.34.
		assertEquals("000000012.34", row(r, 1)[5]);
		assertNotFound(new RteSearchULPermonth().execute(new String[] { "U0000003", "2566", "2567" }));
	}

	private void balance(String policyNo, String date, String rp, String tp) {
		masic.add("ulbalanceaccount@universal", "policyNo", policyNo, "balanceDate", date, "rpAccount", rp, "tpAccount", tp);
	}

	@Test
	public void searchUlbalanceAccountStopsAfterTheLastDate() {
		balance("U0000001", "25661231", "100", "10");
		balance("U0000001", "25670131", "200", "20");
		balance("U0000001", "25670229", "300", "30");

		// The 25661231 balance is before the start and the 25670229 one is after the end, so one
		// row remains.
		Result r = new RteSearchUlbalanceAccount().execute(new String[] { "U0000001", "25670101", "25670131" });

		assertEquals(1, rows(r));
		assertArrayEquals(new String[] { "25670131", "0000000200.00", "0000000020.00" }, row(r, 0));
		// No balance falls in March or later, so the search reports not found.
		assertNotFound(new RteSearchUlbalanceAccount().execute(new String[] { "U0000001", "25670301", "25671231" }));
	}

	@Test
	public void searchUlbalanceInRegularGivesTheNewestBalanceOrZeros() {
		balance("U0000001", "25670131", "200", "20");
		balance("U0000001", "25670229", "300", "30");
		balance("U0000002", "25670331", "400", "40");

		// The later of the policy's two balance dates wins.
		assertArrayEquals(new String[] { "25670229", "0000000300.00", "0000000030.00" },
				row(new RteSearchUlbalanceInRegular().execute("U0000001"), 0));
		// A policy with no balance still gets status 0 and one row of zeros, not the not-found
		// error.
		assertArrayEquals(new String[] { "00000000", "0.00", "0.00" }, row(new RteSearchUlbalanceInRegular().execute("U0000003"), 0));
	}

	private void interest(String policyNo, String date) {
		// The year file comes from the date's first four characters.
		masic.add("ulinterest" + date.substring(0, 4) + "@universal", "policyNo", policyNo, "transactionDate", date, "payDate",
				"00000001", "premiumType", "RP", "calInterestDate", date, "interest", "5.5", "intRate", "4", "principle", "1000");
	}

	@Test
	public void searchUlinterestyReadsEachYearFileUpToTheLastDate() {
		interest("U0000001", "25661231");
		interest("U0000001", "25670131");
		interest("U0000001", "25670229");
		interest("U0000002", "25670131");

		// The range spans the 2566 and 2567 files, and the 25670229 entry past the end date is
		// dropped.
		Result r = new RteSearchUlinteresty().execute(new String[] { "U0000001", "25661201", "25670131" });

		assertEquals(2, rows(r));
		assertEquals("25661231", row(r, 0)[0]);
		assertEquals("25670131", row(r, 1)[0]);
		// An intRate of 4 prints as 04.00.
		assertEquals("04.00", row(r, 1)[5]);
		assertNotFound(new RteSearchUlinteresty().execute(new String[] { "U0000003", "25661201", "25670131" }));
	}

	private void statement(String yyyymm, String policyNo, String month, String type) {
		// Each line falls on the 15th with seqNo 01, so lines of one policy differ only by
		// policyMonth.
		masic.add("ulstatement" + yyyymm + "@universal", "policyNo", policyNo, "insuredAge", "35", "year", "01", "policyMonth",
				month, "seqNo", "01", "transactionDate", yyyymm + "15", "transactionType", type, "premiumType", "RP", "payment",
				"1000", "linkYYYYMM", "000000");
	}

	@Test
	public void searchUlstatementGivesTheMonthsRowsOfThePolicy() {
		statement("256701", "U0000001", "01", "PM");
		statement("256701", "U0000001", "02", "COI");
		statement("256701", "U0000002", "01", "PM");

		Result r = new RteSearchUlstatement().execute(new String[] { "U0000001", "256701" });

		assertEquals(2, rows(r));
		assertEquals("COI", row(r, 1)[7]);
		// Column 7 is transactionType, and column 9 is the payment printed with four decimals.
		assertEquals("00001000.0000", row(r, 1)[9]);
		assertNotFound(new RteSearchUlstatement().execute(new String[] { "U0000003", "256701" }));
	}

	@Test
	public void searchUlstatementCase2FallsBackToLastMonth() {
		// Both months come from the system date, so the test follows the calendar.
		String month = DateInfo.sysDate().substring(0, 6), last = DateInfo.previousMonth(month);
		statement(month, "U0000002", "01", "PM");
		statement(last, "U0000001", "01", "COI");

		Result r = new RteSearchUlstatementCase2().execute("U0000001");

		// The current month's file holds only another policy's line, and the COI line is found in
		// the previous month's file.
		assertEquals(1, rows(r));
		assertEquals("COI", row(r, 0)[2]);
		// An unknown policy gives status 0 with an empty Vector here, not the not-found status.
		assertEquals(0, rows(new RteSearchUlstatementCase2().execute("U0000003")));
	}

	@Test
	public void deleteULPermontDeletesTheEntriesInEveryYearOfTheRange() {
		monthInterest("2566", "U0000001", "25661231");
		monthInterest("2567", "U0000001", "25670131");
		monthInterest("2567", "U0000001", "25670229");

		// Each entry gives the policy, premium type, pay date, summary date and start date. Only
		// the first entry also carries the year range 2566 to 2567.
		Result r = new RteDeleteULPermont().execute(entries(
				new String[] { "U0000001", "RP", "00000001", "25661231", "25661201", "2566", "2567" },
				new String[] { "U0000001", "RP", "00000001", "25670131", "25670101" }));

		assertEquals(0, r.status());
		// Both listed summaries are deleted, each from its own year file, which leaves the 2566
		// file empty and 25670229 as the only 2567 record.
		assertEquals(0, Masic.opens("ulinterestpermonth2566@universal").fileSize());
		Mrecord left = Masic.opens("ulinterestpermonth2567@universal");
		assertTrue(left.first());
		assertEquals("25670229", left.get("summaryDate"));
		assertFalse(left.next());
	}

	@Test
	public void deleteUlbalanceAccountDeletesTheGivenDates() {
		balance("U0000001", "25670131", "200", "20");
		balance("U0000001", "25670229", "300", "30");

		// No balance exists for the 25670331 entry, yet the status is still 0.
		assertEquals(0, new RteDeleteUlbalanceAccount().execute(entries(new String[] { "U0000001", "25670131" },
				new String[] { "U0000001", "25670331" })).status());

		Mrecord left = Masic.opens("ulbalanceaccount@universal");
		// Balance records are keyed by the policy number followed by the balance date.
		assertFalse(left.equal("U000000125670131"));
		assertTrue(left.equal("U000000125670229"));
	}

	@Test
	public void deleteUlinterestyFindsEachEntryInItsYearFile() {
		interest("U0000001", "25661231");
		interest("U0000001", "25670131");

		// Each entry gives the policy, transaction date, interest date, pay date and premium type,
		// and each is removed from the year file of its date.
		assertEquals(0, new RteDeleteUlinteresty().execute(entries(
				new String[] { "U0000001", "25661231", "25661231", "00000001", "RP" },
				new String[] { "U0000001", "25670131", "25670131", "00000001", "RP" })).status());

		assertEquals(0, Masic.opens("ulinterest2566@universal").fileSize());
		assertEquals(0, Masic.opens("ulinterest2567@universal").fileSize());
	}

	@Test
	public void deleteUlstatementDeletesFromTheFirstEntrysMonth() {
		statement("256701", "U0000001", "01", "PM");
		statement("256701", "U0000001", "02", "COI");

		// The entry gives the policy, age 35, year 01, policy month 02, sequence 01 and the month
		// file 256701, so only the month-02 COI line goes.
		assertEquals(0, new RteDeleteUlstatement().execute(entries(
				new String[] { "U0000001", "35", "01", "02", "01", "256701" })).status());

		Mrecord left = Masic.opens("ulstatement256701@universal");
		assertEquals(1, left.fileSize());
		assertTrue(left.first());
		assertEquals("PM", left.get("transactionType"));
	}

	@Test
	public void editRegularseriesSetsTheAvOrTheSeriesEnd() {
		series("U0000001", "00000001", "25670101");

		// The form ending in Case2 gives the account value, policy, start date and series, and
		// sets only currentAv.
		assertEquals(0, new RteEditRegularseries().execute(new String[] { "2000", "U0000001", "25670101", "00000001", "Case2" })
				.status());
		// The six-argument form gives the account value, both end dates, policy, start date and
		// series. The final 2500 shows that it overwrote the 2000 set above.
		assertEquals(0, new RteEditRegularseries().execute(new String[] { "2500", "25671130", "25671130", "U0000001", "25670101",
				"00000001" }).status());

		Mrecord r = Masic.opens("regularseries@universal");
		assertTrue(r.equal("U000000100000001"));
		assertEquals("000002500.000000", r.get("currentAv"));
		assertEquals("25671130", r.get("endSeriesDate"));
		assertEquals("25671130", r.get("endStatementSeriesDate"));
		// Series 00000009 does not exist, so the edit gives status 1.
		assertEquals(1, new RteEditRegularseries().execute(new String[] { "1", "U0000001", "25670101", "00000009", "Case2" })
				.status());
	}

	@Test
	public void editTopupdetailMovesThePayDateOrSetsTheLastUpdates() {
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670315", "topupPremium", "50000");

		// The Case2 form moves the top-up from the old pay date to the new one and keeps its
		// premium.
		assertEquals(0, new RteEditTopupdetail().execute(new String[] { "U0000001", "25670315", "25670316", "Case2" }).status());
		// The other form takes the pay date and the two new last-update dates, and it must name
		// the moved date 25670316.
		assertEquals(0, new RteEditTopupdetail().execute(new String[] { "U0000001", "25670316", "25670331", "25670401" }).status());

		Mrecord r = Masic.opens("topupdetail@universal");
		assertFalse(r.equal("U000000125670315"));
		assertTrue(r.equal("U000000125670316"));
		assertEquals("000050000", r.get("topupPremium"));
		assertEquals("25670331", r.get("lastUpdateInterest"));
		assertEquals("25670401", r.get("lastUpdateStatement"));
		// The old pay date no longer exists after the move, so the edit gives status 1.
		assertEquals(1, new RteEditTopupdetail().execute(new String[] { "U0000001", "25670315", "25670331", "25670401" }).status());
	}

	@Test
	public void editTopupdetailKeepsTheTopUpWhenThePayDateIsTaken() {
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670315", "topupPremium", "50000");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670316", "topupPremium", "20000");

		// The target pay date already belongs to another top-up, so the move fails and the first
		// record stays under its old key with its premium.
		assertEquals(1, new RteEditTopupdetail().execute(new String[] { "U0000001", "25670315", "25670316", "Case2" }).status());

		Mrecord r = Masic.opens("topupdetail@universal");
		assertTrue(r.equal("U000000125670315"));
		assertEquals("000050000", r.get("topupPremium"));
	}
}
