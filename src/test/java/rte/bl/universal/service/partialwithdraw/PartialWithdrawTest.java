/*
 * Exercises the partial-withdrawal service through RteWithdrawal.execute, whose first argument
 * picks the action ("S", "F", "G", "W", "U" or "D"), and the four report classes through
 * makeReport. Each test gets a fresh folder of files from the MasicFolder rule and seeds it with
 * policy() or withdrawals(). It then runs the code and reopens the files with Masic.opens to check
 * the records written, changed or removed. The search, update and delete tests need save() to run
 * first in the same folder, since they address the withdrawal it writes by policy, date and
 * sequence 1.
 */
package rte.bl.universal.service.partialwithdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.cfile.Rtemp;

/** The partial withdrawal task (save, search, update, delete) and its four reports. */
public class PartialWithdrawTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Field names of one calculation row, in the order save() fills them; the list is also sent as
	 * the first element of the row vector.
	 */
	private static final String[] CAL = { "premiumType", "policyNo", "payDate", "currentAv", "fromAV", "withdrawAmount", "year",
			"month", "surrChargeRate" };

	/** U0000001 with a regular series of 50,000 and a top-up of 9,800, interest summed to 19 February 2567. */
	private void policy() {
		// Owner branch 002 here is the value the saved withdrawal's ownerBranch is later checked
		// against.
		masic.add("universallife@universal", "policyNo", "U0000001", "planCode", "UEA", "effectiveDate", "25661215", "policyStatus1",
				"I", "mode", "0", "payPeriod", "0312", "sum", "1000000", "insuredAge", "30", "branch", "002");
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001", "endSeriesDate", "25670219",
				"endStatementSeriesDate", "25670219", "currentAv", "50000");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670110", "accWithdrawal", "9800",
				"lastUpdateInterest", "25670219", "lastUpdateStatement", "25670219");
		// The PWD debit code P01 is the one the posting check finds in the account file with the
		// 1,500 total; the PWC row gives the paired credit code.
		masic.add("ulaccode@universal", "transactionType", "PWD", "premiumType", "OT", "acType", "P01", "dcFlag", "D");
		masic.add("ulaccode@universal", "transactionType", "PWC", "premiumType", "OT", "acType", "P02", "dcFlag", "C");
		// These files start empty so the save can open and write them; the assertions later expect
		// rows in several of them.
		for (String f : new String[] { "partialwithdraw", "lastupdatetopupdetail", "lastupdateregularseries", "withdrawcaldetail",
				"ulav25670230", "servuniversal", "ulinterest2567", "ulinterestpermonth2567", "investmentrate", "ulforce", "loyaltybonus",
				"promotionrate", "ulregularfirstyear", "ulmasterinsolvent" })
			masic.build(f + "@universal");
		masic.build("name@mstperson");
		masic.build("person@mstperson");
	}

	/** Saves a withdrawal of 1,000 from the regular series (charge 30) and 500 from the top-up, as the client sends it. */
	private static Result save(String policyNo) {
		// Byte width of each CAL field, in the same order; Rtemp packs every row to these widths.
		int[] lengths = { 2, 8, 8, 16, 13, 13, 2, 2, 5 };
		Vector<Object> rows = new Vector<Object>();
		// The vector the service reads begins with the field names and widths, then holds one
		// packed row per series.
		rows.add(CAL);
		rows.add(lengths);
		Rtemp row = new Rtemp(CAL, lengths);
		// Regular row: 1,000 is taken from an AV of 50,000 at a 3 percent charge, so 1,000 × 3% =
		// 30 charge and 970 paid out. Top-up row: 500 is taken at rate 0, so all 500 is paid out.
		for (String[] r : new String[][] { { "RP", policyNo, "00000001", "50000", "1000", "970", "01", "02", "3" },
				{ "TP", policyNo, "25670110", "9800", "500", "500", "00", "01", "0" } }) {
			for (int i = 0; i < CAL.length; i++)
				row.set(CAL[i], r[i]);
			rows.add(row.getBytes());
		}
		// The second-to-last array carries totals consistent with the rows, such as 59,800 =
		// 50,000 + 9,800 and 1,470 = 970 + 500; the last array holds the seven receiver fields
		// that the update test replaces.
		return new RteWithdrawal().execute(new Object[] { "S", rows, policyNo, "A000001", "001", "25670220", "001",
				new String[] { "1000", "58000", "59800", "1470" },
				new String[] { "1", "RECEIVER", "3100000000001", "01", "25700101", "BANGKOK", "A000009" } });
	}

	/**
	 * Asserts that the keyed record exists, so a missing record fails with the file and key in the
	 * message, and returns the record positioned on it.
	 */
	private static Mrecord at(String file, String key) {
		Mrecord r = Masic.opens(file);
		assertTrue(file + " " + key, r.equal(key));
		return r;
	}

	@Test
	public void saveTakesTheWithdrawalFromEachSeriesAndPostsIt() {
		policy();

		// Status 0 marks a successful save.
		assertEquals(0, save("U0000001").status());

		// The key is policy type U, then the policy number, then the transaction date; the charge
		// of 30 and the withdrawn AV of 1,500 = 1,000 + 500 come from the two rows.
		Mrecord w = at("partialwithdraw@universal", "UU000000125670220");
		assertEquals("1", w.get("seqNo"));
		assertEquals("0000000030.00", w.get("surenderCharge"));
		assertEquals("0000001500.00", w.get("withdrawAv"));
		assertEquals("002", w.get("ownerBranch"));
		// The regular series falls by the 1,000 taken (50,000 to 49,000), and the top-up's
		// accWithdrawal falls by the 500 taken (9,800 to 9,300).
		assertEquals("000049000.000000", at("regularseries@universal", "U0000001").get("currentAv"));
		assertEquals("0000009300.00", at("topupdetail@universal", "U0000001").get("accWithdrawal"));
		// The last-update copy keeps the 50,000 held before the withdrawal.
		assertEquals("000050000.000000", at("lastupdateregularseries@universal", "U000000100000001").get("currentAv"));
		assertEquals("0000049000.00", at("ulav25670230@universal", "PWUU0000001256702201 RP").get("avRemain"));
		// There is one calculation detail and one statement line per series row, hence 2 of each.
		assertEquals(2, Masic.opens("withdrawcaldetail@universal").fileSize());
		assertEquals(2, Masic.opens("ulstatement256702@universal").fileSize());
		// The account key is submit branch 001, the date, the policy and the P01 code; its amount
		// is the whole 1,500.
		assertEquals("000001500.00", at("ulac256702@universal", "00125670220U0000001P01").get("amount"));
		// The service log's searchKey is policy number, date and sequence 1, the same triple that
		// update and delete pass.
		assertEquals("U0000001256702201", at("servuniversal@universal", "UU0000001").get("searchKey"));
	}

	@Test
	public void searchesGiveTheWithdrawalWithItsRows() {
		policy();
		save("U0000001");

		// "F" takes a policy and a zero date, "G" adds a date and a user, and "W" takes policy,
		// date and sequence.
		Result f = new RteWithdrawal().execute(new Object[] { "F", "U0000001", "00000000", "0000000" });
		Result g = new RteWithdrawal().execute(new Object[] { "G", "U0000001", "25670220", "A000001", "000000" });
		Result w = new RteWithdrawal().execute(new Object[] { "W", "U0000001", "25670220", "1" });

		// Status 2 here comes with a found withdrawal. Element 1 is the packed record, starting
		// with the same key as the service log, and element 2 holds three entries.
		assertEquals(2, f.status());
		Vector<?> detail = (Vector<?>) f.value();
		assertTrue(new String((byte[]) detail.get(1)).startsWith("UU0000001256702201 25670220UEA"));
		assertEquals(3, ((Vector<?>) detail.get(2)).size());
		assertEquals(2, g.status());
		assertEquals(3, ((Vector<?>) g.value()).size());
		// "W" returns four elements; the last is the top-up calculation row, keyed by the
		// withdrawal and the series' pay date.
		assertEquals(4, ((Vector<?>) w.value()).size());
		assertTrue(new String((byte[]) ((Vector<?>) w.value()).get(3)).startsWith("UU0000001256702201 TP25670110"));
	}

	@Test
	public void updateChangesTheReceiverAndDeleteRestoresTheSeries() {
		policy();
		save("U0000001");

		// Update passes user, branch, date and sequence, with a new receiver array of the same
		// seven fields.
		assertEquals(0, new RteWithdrawal().execute(new Object[] { "U", "U0000001", "A000002", "001", "25670220", "1",
				new String[] { "2", "OTHER", "3100000000002", "02", "25710101", "CHIANGMAI", "A000008" } }).status());
		assertEquals("OTHER", at("partialwithdraw@universal", "UU0000001").get("receiverName"));
		// After the update, delete still finds the withdrawal by policy, date and sequence.
		assertEquals(0, new RteWithdrawal().execute(new Object[] { "D", "U0000001", "25670220", "1", "A000003" }).status());

		// Every record the save wrote is gone and the balances return to 50,000 and 9,800. The
		// service log keeps its row, stamped with the deleting user.
		assertEquals(0, Masic.opens("partialwithdraw@universal").fileSize());
		assertEquals(0, Masic.opens("ulav25670230@universal").fileSize());
		assertEquals(0, Masic.opens("withdrawcaldetail@universal").fileSize());
		assertEquals(0, Masic.opens("lastupdatetopupdetail@universal").fileSize());
		assertEquals(0, Masic.opens("ulac256702@universal").fileSize());
		assertEquals("000050000.000000", at("regularseries@universal", "U0000001").get("currentAv"));
		assertEquals("0000009800.00", at("topupdetail@universal", "U0000001").get("accWithdrawal"));
		assertEquals("A000003", at("servuniversal@universal", "UU0000001").get("deleteID"));
	}

	@Test
	public void withdrawalRefusesAPolicyOrWithdrawalNotOnFile() {
		policy();

		// U0000009 has no policy record, so save fails with status 1, names the policy at the end
		// of its message and writes no service log.
		Result save = save("U0000009");
		// Update and delete target a withdrawal never saved in this test, so both return status 1;
		// the update message ends with policy, date and sequence.
		Result update = new RteWithdrawal().execute(new Object[] { "U", "U0000001", "A000002", "001", "25670220", "1", new String[7] });
		Result delete = new RteWithdrawal().execute(new Object[] { "D", "U0000001", "25670220", "1", "A000003" });
		// A find by date that matches nothing returns status 0 and an empty vector, unlike the
		// status 2 of a hit.
		Result find = new RteWithdrawal().execute(new Object[] { "F", "U0000001", "25670220", "0000000" });

		assertEquals(1, save.status());
		assertTrue(save.value().toString().endsWith("U0000009"));
		assertEquals(0, Masic.opens("servuniversal@universal").fileSize());
		assertEquals(1, update.status());
		assertTrue(update.value().toString().endsWith("U0000001 25670220  1"));
		assertEquals(1, delete.status());
		assertEquals(0, find.status());
		assertEquals(0, ((Vector<?>) find.value()).size());
	}

	/** Withdrawals at branch 001 in January and February 2567 and at branch 002 in January. */
	private void withdrawals() {
		// Each row holds policy, transaction date, submit branch, withdrawn amount, withdrawn AV
		// and surrender charge. Three rows fall in the first month and one in the second, and one
		// of the first-month rows is at branch 002.
		String[][] rows = { { "U0000001", "25670110", "001", "5000", "5150", "150" }, { "U0000002", "25670120", "001", "3000", "3000", "0" },
				{ "U0000003", "25670205", "001", "1000", "1000", "0" }, { "U0000004", "25670112", "002", "2000", "2000", "0" } };
		for (String[] r : rows)
			masic.add("partialwithdraw@universal", "policyType", "U", "policyNo", r[0], "transactionDate", r[1], "seqNo", "1",
					"submitBranch", r[2], "ownerBranch", "002", "sum", "100000", "withdrawAmount", r[3], "withdrawAv", r[4],
					"surenderCharge", r[5]);
		// Only U0000001 gets a policy and name record, so only its report rows can carry a name
		// and premiums; the second tabian row shows a zero regular premium.
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "regularPremium", "12000", "topUpPremium",
				"5000");
		masic.add("name@mstperson", "nameID", "N0000001", "firstName", "SOMCHAI", "lastName", "JAIDEE");
	}

	/**
	 * Requires report status "1", which every passing report here expects. It then checks the row
	 * count of the written report and leaves it on the first record.
	 */
	private static Mrecord stream(String name, int size) {
		assertEquals("1", MasicFolder.reportStatus(name));
		Mrecord r = Masic.opens(name + "@report");
		assertEquals(size, r.fileSize());
		assertTrue(r.first());
		return r;
	}

	@Test
	public void dailyPartialListsTheBranchsWithdrawalsOfThePeriod() throws Exception {
		withdrawals();

		// The arguments after the report name are period end, branch, policy type and period
		// start.
		new RteReportDailyPartial().makeReport(new String[] { "false", "bluniversal", "d1", "25670131", "001", "U", "25670101" });

		// Of the four rows, only U0000001 and U0000002 are at branch 001 within the first month;
		// the name is first and last name from the name file.
		Mrecord r = stream("d1", 2);
		assertEquals("U0000001", r.get("policyNo"));
		assertEquals("SOMCHAI JAIDEE", r.get("policyName"));
		assertEquals("000150.00", r.get("surenderCharge"));
		assertTrue(r.next());
		assertEquals("U0000002", r.get("policyNo"));
	}

	@Test
	public void statPartialCountsEachMonth() throws Exception {
		withdrawals();

		// The arguments are policy type, then start date, then end date; both dates fall
		// mid-month.
		new RteReportStatPartial().makeReport(new String[] { "false", "bluniversal", "s1", "U", "25670115", "25670215" });

		// The first-month line counts all three first-month rows, including two dated before the
		// start day, so the range works by whole months: 5,000 + 3,000 + 2,000 = 10,000. The
		// second month has its one row.
		Mrecord r = stream("s1", 2);
		assertEquals("01", r.get("monthly"));
		assertEquals("000003", r.get("policyCount"));
		assertEquals("000010000", r.get("withdrawAmount"));
		assertTrue(r.next());
		assertEquals("000001", r.get("policyCount"));
	}

	@Test
	public void sumPartialTotalsEachBranch() throws Exception {
		withdrawals();

		// The arguments are period end, then policy type.
		new RteReportSumPartial().makeReport(new String[] { "false", "bluniversal", "u1", "25670131", "U" });

		// Rows are grouped by submit branch. Branch 001 has the two first-month rows, 5,150 +
		// 3,000 = 8,150 in withdrawn AV, and the second-month row is left out; branch 002 has one
		// row.
		Mrecord r = stream("u1", 2);
		assertEquals("001", r.get("branchCode"));
		assertEquals("002", r.get("policyCount"));
		assertEquals("000008150", r.get("withdrawAV"));
		assertTrue(r.next());
		assertEquals("002", r.get("branchCode"));
		assertEquals("001", r.get("policyCount"));
	}

	@Test
	public void tabianPartialListsTheMonthsWithdrawalsWithTheirPremiums() throws Exception {
		withdrawals();

		// The arguments are policy type, then period end.
		new RteReportTabianPartial().makeReport(new String[] { "false", "bluniversal", "t1", "U", "25670131" });

		// The report lists the three first-month withdrawals from both branches, with premiums
		// read from the policy record: 12,000 regular and 5,000 top-up.
		Mrecord r = stream("t1", 3);
		assertEquals("U0000001", r.get("policyNo"));
		assertEquals("000012000", r.get("rpPremium"));
		assertEquals("000005000", r.get("tpPremium"));
		assertTrue(r.next());
		assertEquals("000000000", r.get("rpPremium"));
	}

	@Test
	public void reportsTellWrongArgumentsNoDataAndFailure() throws Exception {
		// Runs before withdrawals(), so the report's files do not exist yet.
		new RteReportSumPartial().makeReport(new String[] { "false", "bluniversal", "e1", "25670131", "U" });
		withdrawals();
		// e2 to e5 each omit one argument; e6 to e8 ask for periods with no rows, e8 by giving a
		// start after its end.
		new RteReportDailyPartial().makeReport(new String[] { "false", "bluniversal", "e2", "25670131", "001", "U" });
		new RteReportStatPartial().makeReport(new String[] { "false", "bluniversal", "e3", "U", "25670301" });
		new RteReportTabianPartial().makeReport(new String[] { "false", "bluniversal", "e4", "U" });
		new RteReportSumPartial().makeReport(new String[] { "false", "bluniversal", "e5", "25670131" });
		new RteReportDailyPartial().makeReport(new String[] { "false", "bluniversal", "e6", "25670331", "001", "U", "25670301" });
		new RteReportTabianPartial().makeReport(new String[] { "false", "bluniversal", "e7", "U", "25670315" });
		new RteReportStatPartial().makeReport(new String[] { "false", "bluniversal", "e8", "U", "25670315", "25670301" });

		// The status read back for each report: 9 for the run without files, 8 for the short
		// argument lists and 2 for the empty periods.
		String[] expected = { "9", "8", "8", "8", "8", "2", "2", "2" };
		for (int i = 0; i < expected.length; i++)
			assertEquals("e" + (i + 1), expected[i], MasicFolder.reportStatus("e" + (i + 1)));
	}
}
