/*
 * Runs the universal-life receipt tasks through execute with positional argument arrays, then
 * checks each Result's status and value and the rows the task leaves in the Masic files. A
 * MasicFolder rule, made anew with each test instance, holds the files; setUp wraps it in a
 * ReceiptWorld whose duePolicy, policy and receipt helpers seed whole policies and receipts, while
 * masic.add writes single rows by field name. Returned byte arrays are read back onto a file's
 * layout (as, served) or onto a task's own field and length arrays, and rows gives a file's rows
 * as space-joined field values. EFF, RP and SALES derive from TODAY and NEXT, so the expected
 * strings follow the run date.
 */
package rte.bl.universal.receipt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rte.bl.universal.receipt.ReceiptWorld.NEXT;
import static rte.bl.universal.receipt.ReceiptWorld.RIDER;
import static rte.bl.universal.receipt.ReceiptWorld.TODAY;
import static rte.bl.universal.receipt.ReceiptWorld.rows;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import rte.MasicFolder;
import utility.cfile.Rtemp;
import utility.support.DateInfo;

/** The receipt tasks of universal life, each run as the application server runs it. */
public class ReceiptTasksTest {

	/**
	 * JUnit needs a rule field to be public; the test class is created anew for each test method,
	 * so each test gets a new MasicFolder.
	 */
	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Set in setUp before each test and bound to that test's folder.
	 */
	ReceiptWorld world;

	/** The effective date of the due policy 10000001, whose period 0412 falls due on NEXT. */
	static final String EFF = DateInfo.nextMonth(NEXT, -47);
	/** This year's receipt numbers of branch 001: 001, the year's last two digits, a counter. */
	static final String RP = "001" + TODAY.substring(2, 4);
	/** The sales block of S000000001 at branch 001: salesID, branch, depositNo and unitCode. */
	static final String SALES = "S000000001" + "001" + "00042" + "001[123-4567-8]00042";
	/**
	 * The field order fixes the order of values in the expected strings for ulrctrl and rpfromav,
	 * for example "rpNo payPeriod dueDate premium currentStatus submitBranch userID".
	 */
	static final String[] CTRL = { "rpNo", "payPeriod", "dueDate", "premium", "currentStatus", "submitBranch", "userID" };

	@Before
	public void setUp() {
		world = new ReceiptWorld(masic);
	}

	/**
	 * Asserts status 0 first, with the value's text as the failure message, so a failing task
	 * shows its own message before the cast to Vector is tried.
	 */
	private static Vector value(Result r) {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return (Vector) r.value();
	}

	/** The bytes read on a file's layout. */
	private static Record as(String file, Object bytes) {
		// Takes the file's record layout and fills it from the bytes so fields can be read by
		// name; the bytes must have been built on that same layout or the fields come out shifted.
		Record r = Masic.opens(file).copy();
		r.putBytes((byte[]) bytes);
		return r;
	}

	/**
	 * The file name carries TODAY's yyyymm, so this reads on the current month's ulrpserved
	 * layout; the fields are joined by single spaces, e.g. rpNo and payPeriod give "001680000001
	 * 0412".
	 */
	private static String served(Object bytes, String... fields) {
		Record r = as("ulrpserved" + TODAY.substring(0, 6) + "@universal", bytes);
		StringBuilder s = new StringBuilder();
		for (String f : fields)
			s.append(s.length() == 0 ? "" : " ").append(r.get(f));
		return s.toString();
	}

	/**
	 * One String[] per period, in the order given; only the first entry changes, the other five
	 * are the same fixed values for every period.
	 */
	private static Vector<String[]> periods(String... payPeriods) {
		Vector<String[]> v = new Vector<String[]>();
		for (String p : payPeriods)
			v.add(new String[] { p, "0", "1", RIDER, EFF, "001000000" });
		return v;
	}

	/**
	 * The paid period 0409 in the lastYear file wins over the current file's 0411 receipt, which
	 * is still status N.
	 */
	@Test
	public void lastPaymentTakesTheLatestPaidPeriodOfEveryReceiptFile() {
		String lastYear = M.dec(TODAY.substring(0, 4));
		world.duePolicy("10000001");
		world.receipt(RP + "0000001", "10000001", "0411", "N", EFF, NEXT);
		// lastYear picks the year-suffixed ulrctrl file; this row is paid (P) with payDate on the
		// first day of that year.
		masic.add("ulrctrl" + lastYear + "@universal", "rpNo", "001000000009", "policyNo", "10000001", "payPeriod", "0409", "currentStatus",
				"P", "originalStatus", "N", "payDate", lastYear + "0101", "mode", "0", "premium", "1200");

		// The result is period, receipt number, pay date, mode and premium, with 1200 padded to
		// nine digits as "000001200".
		assertArrayEquals(new String[] { "0409", "001000000009", lastYear + "0101", "0", "000001200" },
				(String[]) new LastPayment().execute(new String[] { "U", "10000001" }).value());

		// A status-B rpfromav row with moneyOk Y and one rider row at 0410, later than 0409.
		masic.add("rpfromav@universal", "rpNo", "TL0000000001", "policyNo", "10000001", "payPeriod", "0410", "currentStatus", "B",
				"originalStatus", "N", "payDate", lastYear + "0201", "mode", "0", "premium", "1200", "moneyOk", "Y");
		masic.add("ulrprider@universal", "rpNo", "TL0000000001", "seqNo", "1", "riderText", RIDER);
		// Only with the third argument "Y" is this rpfromav row taken, giving 0410.
		assertEquals("0410", ((String[]) new LastPayment().execute(new String[] { "U", "10000001", "Y" }).value())[0]);
		// A policy with no receipts gives status 1.
		assertEquals(1, new LastPayment().execute(new String[] { "U", "10000009" }).status());
	}

	@Test
	public void searchByPolicyAndPaydateGivesThePaidReceiptsOfTheDay() {
		// Three rows: receipt 1 paid on this date, receipt 2 paid on TODAY, and an rpfromav row
		// paid on this date; only the rows paid on this date should come back.
		String paid = M.nextdate(TODAY, -5);
		world.duePolicy("10000001");
		masic.add("ulrctrl@universal", "rpNo", RP + "0000001", "policyNo", "10000001", "payPeriod", "0411", "currentStatus", "P",
				"originalStatus", "N", "payDate", paid, "premium", "1200", "moneyOk", "C");
		masic.add("ulrctrl@universal", "rpNo", RP + "0000002", "policyNo", "10000001", "payPeriod", "0410", "currentStatus", "P",
				"originalStatus", "N", "payDate", TODAY, "premium", "1200");
		masic.add("rpfromav@universal", "rpNo", "TL0000000001", "policyNo", "10000001", "payPeriod", "0412", "currentStatus", "P",
				"originalStatus", "N", "payDate", paid, "premium", "1200");

		Vector v = value(new SearchByPolicyAndPaydate().execute(new String[] { "U", "10000001", "P", paid }));
		// Two rows: the ulrctrl receipt 0411 first, then the rpfromav row, so the TODAY receipt is
		// left out.
		assertEquals(2, v.size());
		assertArrayEquals(new String[] { "TL0000000001", "0412", "000001200", "P", "N", paid }, (String[]) v.get(1));
		// A fifth argument "R" returns raw records instead of String arrays; moneyOk was stored as
		// C but reads back as Y.
		Vector records = value(new SearchByPolicyAndPaydate().execute(new String[] { "U", "10000001", "P", paid, "R" }));
		assertEquals("Y", as("ulrctrl@universal", records.get(0)).get("moneyOk"));
		// Leaving out the pay date gives status -1.
		assertEquals(-1, new SearchByPolicyAndPaydate().execute(new String[] { "U", "10000001", "P" }).status());
	}

	@Test
	public void checkForFinaceGivesTheAskingSalesPersonOfTheReceipt() {
		world.receipt(RP + "0000001", "10000001", "0412", "N", EFF, NEXT);
		// The newrpaskfor row names the asking sales person for receipt 1; receipt 2 has only an
		// rpaskfor row and no ulrctrl row.
		masic.add("newrpaskfor@receipt", "rpNo", RP + "0000001", "policyNo", "10000001", "payPeriod", "0412", "requestDate", "00000000",
				"askSaleID", "S000000007");
		masic.add("rpaskfor@receipt", "policyType", "U", "rpNo", RP + "0000002", "requestDate", "00000000", "askSaleID", "S000000008");

		// The second entry is "YY" when the answer comes from newrpaskfor.
		assertArrayEquals(new String[] { "S000000007", "YY" },
				(String[]) new RteCheckForFinace().execute(new String[] { "U", "10000001", RP + "0000001" }).value());
		// Receipt 2 is still answered, from the rpaskfor row.
		Result old = new RteCheckForFinace().execute(new String[] { "U", "10000001", RP + "0000002" });
		assertEquals("S000000008", ((String[]) old.value())[0]);
		// Once a movebenefit row of type F exists for the policy, its oldSalesID replaces the
		// newrpaskfor answer and the code becomes "FF".
		masic.add("movebenefit@cbranch", "policyNo", "10000001", "moveType", "F", "oldSalesID", "S000000009", "rpNo", "000000000000");
		assertArrayEquals(new String[] { "S000000009", "FF" },
				(String[]) new RteCheckForFinace().execute(new String[] { "U", "10000001", RP + "0000001" }).value());
	}

	/**
	 * A row in the current month's ulrpserved file for branch 001 with an all-zero rpNo and
	 * premium 1200.
	 */
	private void servedRow(String policyNo, String payPeriod, String rpFlag) {
		masic.add("ulrpserved" + TODAY.substring(0, 6) + "@universal", "branch", "001", "rpFlag", rpFlag, "typeOfPolicy", "U", "policyNo",
				policyNo, "payPeriod", payPeriod, "premium", "1200", "rpNo", "000000000000");
	}

	@Test
	public void cancelReservedReceiptWithdrawsEveryPeriodOfThePolicy() {
		servedRow("10000001", "0412", "0");
		servedRow("10000001", "0501", "1");
		world.receipt(RP + "0000001", "10000001", "0412", "N", EFF, NEXT);

		// The arguments are policy type, a Vector of policy numbers, a reason code and a user ID.
		assertEquals(0, new RteCancelReservedReceipt().execute(new Object[] { "U", new Vector(asList("10000001")), "21", "U000001" })
				.status());

		// The period with rpFlag 0 goes to 9 with no reason, the period with rpFlag 1 goes to 2
		// with reason 21; a blank reason still takes two padded spaces.
		assertEquals(asList("10000001 0412 9  ", "10000001 0501 2 21"), rows("ulrpserved" + TODAY.substring(0, 6) + "@universal",
				"policyNo", "payPeriod", "rpFlag", "reasonToCancel"));
		// The issued receipt is withdrawn (W) and keeps the reason code.
		assertEquals(asList(RP + "0000001 W 21"), rows("ulrctrl@universal", "rpNo", "currentStatus", "reasonCode"));
		// Each status change is logged in xrpchg with old and new status; the logged userID is
		// X000021, not the caller's U000001.
		assertEquals(asList(RP + "0000001 N W X000021 041200"), rows("xrpchg@cbranch", "rpNo", "oldStatus", "newStatus", "userID",
				"payPeriod"));
		// A bare String in place of the Object[] gives status -1.
		assertEquals(-1, new RteCancelReservedReceipt().execute("10000001").status());
	}

	@Test
	public void cancelULReservedReceiptWithdrawsOnlyTheGivenPeriod() {
		servedRow("10000001", "0412", "0");
		servedRow("10000001", "0501", "0");

		// Each Vector entry is policy number plus period, here "10000001" + "0501", so only that
		// period is touched.
		assertEquals(0, new RteCancelULReservedReceipt().execute(new Object[] { "U", new Vector(asList("100000010501")), "22", "U000001" })
				.status());

		// 0412 keeps rpFlag 0, and only 0501 goes to 9.
		assertEquals(asList("0412 0", "0501 9"), rows("ulrpserved" + TODAY.substring(0, 6) + "@universal", "payPeriod", "rpFlag"));
		// A second argument that is not a Vector gives status -1.
		assertEquals(-1, new RteCancelULReservedReceipt().execute(new Object[] { "U", "10000001" }).status());
	}

	@Test
	public void genReceiptPolicyBPutsAPaidReceiptIntoRpfromav() {
		world.policy("10000001", "001", "1", "25510615", "0301", "25540615");

		// The eight arguments are type, policy, period, rider text, effective date, mode, a fixed
		// block and a date.
		Vector v = value(new RteGenReceiptPolicyB().execute(new String[] { "U", "10000001", "0402", RIDER, "25510615", "1", "001000000",
				"25551006" }));

		// The first Vector entry is a Record on the ulrpserved layout for the new TL receipt,
		// period 0402.
		assertEquals("TL0550000001 0402 000001200 25550615", served(((Record) v.get(0)).getBytes(), "rpNo", "payPeriod", "premium", "dueDate"));
		// The receipt is written to rpfromav already paid (P), with TL0 as submitBranch.
		assertEquals(asList("TL0550000001 0402 25550615 000001200 P TL0 0000000"), rows("rpfromav@universal", CTRL));
		// A policy missing from universal life gives the message as the Result value.
		assertEquals("Premium: policy 10000009 is not in universallife", new RteGenReceiptPolicyB().execute(new String[] { "U", "10000009",
				"0402", RIDER, "25510615", "1", "001000000", "25551006" }).value());
	}

	/**
	 * A layout built from a task's own field-name and length arrays, for rows that are not records
	 * of a Masic file.
	 */
	private static Record as(String[] fields, int[] lengths, Object bytes) {
		Record r = new Rtemp(fields, lengths);
		r.putBytes((byte[]) bytes);
		return r;
	}

	/**
	 * The master, receipt and rider rows of a receipt to submit, then the CheckUlPayPremium findings:
	 * none for a period not yet due; a policy past its due date goes back with the findings only.
	 */
	@Test
	public void getMasterReceiptULGivesTheReceiptToSubmitWithItsMasterAndRiders() {
		world.duePolicy("10000001");
		world.receipt(RP + "0000001", "10000001", "0412", "N", EFF, NEXT);
		RteGetMasterReceiptUL task = new RteGetMasterReceiptUL();

		// The two-argument form takes type and receipt number; v.get(0) holds the rows, v.get(1)
		// the findings.
		Vector v = value(task.execute(new String[] { "U", RP + "0000001" }));

		// Master, receipt and rider, in that order.
		Vector rows = (Vector) v.get(0);
		assertEquals(3, rows.size());
		Record master = as(task.mfield, task.mlen, rows.get(0));
		assertEquals("10000001 S000000001 0000000000 Somsri " + EFF, master.get("policyNo") + " " + master.get("salesID") + " "
				+ master.get("askForSaleID") + " " + master.get("firstName") + " " + master.get("firstPayDate"));
		Record receipt = as(task.rpfield, task.rplen, rows.get(1));
		assertEquals("0412 000001200 N", receipt.get("payPeriod") + " " + receipt.get("premium") + " " + receipt.get("currentStatus"));
		assertEquals(RIDER, as("ulrprider@universal", rows.get(2)).get("riderText"));
		// Period 0412 falls due on NEXT, so there are no findings yet.
		assertEquals(0, ((Vector) v.get(1)).size());
		// The first of the month before TODAY's month; e.g. TODAY 25681015 gives 25680901.
		String late = DateInfo.nextMonth(TODAY.substring(0, 6) + "01", -1);
		// Policy 10000002 and its receipt 0412 fall due on that past date.
		world.policy("10000002", "001", "0", DateInfo.nextMonth(late, -47), "0411", late);
		world.receipt(RP + "0000002", "10000002", "0412", "N", DateInfo.nextMonth(late, -47), late);
		// The overdue receipt comes back with an empty row Vector, and its first finding carries R
		// as its third entry.
		Vector overdue = value(task.execute(new String[] { "U", RP + "0000002" }));
		assertEquals(0, ((Vector) overdue.get(0)).size());
		assertEquals("R", ((String[]) ((Vector) overdue.get(1)).get(0))[2]);
	}

	@Test
	public void getMasterReceiptULForPrintGivesTheNextPeriodAfterTheListedReceipts() {
		world.duePolicy("10000001");
		world.receipt(RP + "0000001", "10000001", "0412", "N", EFF, NEXT);

		// Three arguments, the third being "N", select the policy-based listing for printing.
		Vector v = value(new RteGetMasterReceiptUL().execute(new String[] { "U", "10000001", "N" }));

		// Four entries; entry 1 is a ulrpserved record for the period after the listed 0412, due
		// one month after NEXT, and entry 2 holds the two labels.
		assertEquals(4, v.size());
		assertEquals("0501 " + DateInfo.nextMonth(NEXT, 1) + " 000001200", served(v.get(1), "payPeriod", "dueDate", "premium"));
		assertArrayEquals(new String[] { "Regular", "Top-Up" }, (String[]) v.get(2));
		// An unknown policy gives status 1.
		assertEquals(1, new RteGetMasterReceiptUL().execute(new String[] { "U", "10000009", "N" }).status());
	}

	/** With the caller's sales list the sales block follows the master; flag O takes receipts sent for collection. */
	@Test
	public void getMasterReceiptULAddsTheSalesBlockAndTakesCollectedReceipts() {
		world.duePolicy("10000001");
		world.receipt(RP + "0000001", "10000001", "0412", "N", EFF, NEXT);
		RteGetMasterReceiptUL task = new RteGetMasterReceiptUL();

		// Five arguments: type, receipt number, two caller Vectors and the flag N.
		Vector rows = (Vector) value(task.execute(new Object[] { "U", RP + "0000001", new Vector(), new Vector(), "N" })).get(0);

		// The sales block comes back as raw bytes; ISO-8859-1 maps each byte to one char, so the
		// widths in SALES must match exactly.
		assertEquals(SALES, new String((byte[]) rows.get(1), StandardCharsets.ISO_8859_1));
		// a policy already listed gives its receipt and riders alone
		rows = (Vector) value(task.execute(new Object[] { "U", RP + "0000001", new Vector(asList("10000001")), new Vector(), "N" })).get(0);
		// With the policy already in the first Vector the rows are four, and the receipt sits at
		// index 2.
		assertEquals(4, rows.size());
		assertEquals("0412", as(task.rpfield, task.rplen, rows.get(2)).get("payPeriod"));

		// Receipt 2 was sent for collection (O) on day 05 of this month, with its detail row in
		// this month's ucdetail file.
		String month = TODAY.substring(0, 6);
		masic.add("ulrctrl@universal", "rpNo", RP + "0000002", "policyNo", "10000001", "payPeriod", "0501", "currentStatus", "O",
				"originalStatus", "N", "requestDate", month + "05");
		masic.add("ucdetail" + month + "@cbranch", "typeOfPolicy", "U", "rpNo", RP + "0000002", "currentStatus", "O");
		// Flag O also runs with null in place of both Vectors.
		rows = (Vector) value(task.execute(new Object[] { "U", RP + "0000002", null, null, "O" })).get(0);
		// Day 05 is before the 20th, so unpaidyyyymm is the request month.
		assertEquals(month, as(task.rpfield, task.rplen, rows.get(1)).get("unpaidyyyymm"));
	}

	/**
	 * Flag O: from the 20th on the next month is tried first, and where its file is not there the
	 * request month gives the month; the other 'D' receipts of a group come after the receipt, once.
	 */
	@Test
	public void getMasterReceiptULTakesTheRequestMonthAndTheOtherReceiptsOfTheGroup() {
		world.duePolicy("10000001");
		RteGetMasterReceiptUL task = new RteGetMasterReceiptUL();
		String month = TODAY.substring(0, 6);
		// Day 25 is past the 20th, so the next month's ucdetail file is tried first; only this
		// month's file exists, so the request month is used.
		masic.add("ulrctrl@universal", "rpNo", RP + "0000002", "policyNo", "10000001", "payPeriod", "0501", "currentStatus", "O",
				"originalStatus", "N", "requestDate", month + "25");
		masic.add("ucdetail" + month + "@cbranch", "typeOfPolicy", "U", "rpNo", RP + "0000002", "currentStatus", "O");
		Vector rows = (Vector) value(task.execute(new Object[] { "U", RP + "0000002", null, null, "O" })).get(0);
		assertEquals(month, as(task.rpfield, task.rplen, rows.get(1)).get("unpaidyyyymm"));

		// Two D receipts of the same policy, period 0502 and sales person, added as 4 then 3.
		for (String rpNo : new String[] { RP + "0000004", RP + "0000003" }) {
			masic.add("ulrctrl@universal", "rpNo", rpNo, "policyNo", "10000001", "payPeriod", "0502", "currentStatus", "D",
					"originalStatus", "N", "requestDate", month + "05");
			masic.add("ucdetail" + month + "@cbranch", "typeOfPolicy", "U", "rpNo", rpNo, "salesID", "S000000001", "receiptFlag", "O",
					"currentStatus", "D");
		}
		// Asking for receipt 3 must also list receipt 4.
		rows = (Vector) value(task.execute(new Object[] { "U", RP + "0000003", null, null, "O" })).get(0);
		// Counting the "Y" strings checks that the group's receipts appear exactly twice in all.
		assertEquals(2, Collections.frequency(rows, "Y"));
	}

	@Test
	public void getMasterReceiptULPrintsTheAskedPeriodsAsNewReceipts() {
		world.duePolicy("10000001");

		// Seven arguments: type, policy, period, "1", a one-byte array, branch and user ID.
		Vector v = value(new RteGetMasterReceiptUL().execute(new Object[] { "U", "10000001", "0412", "1", new byte[1], "001", "U000001" }));

		// The first number of the year, 0000001, is taken, and extraPrem stays zero.
		assertEquals(RP + "0000001 0412 F35I 000001200 00000000", served(v.get(0), "rpNo", "payPeriod", "agent", "premium", "extraPrem"));
		// The reserved receipt is written to ulrctrl as N, due on NEXT, with the caller's branch
		// and user.
		assertEquals(asList(RP + "0000001 0412 " + NEXT + " 000001200 N 001 U000001"), rows("ulrctrl@universal", CTRL));
		// The policy's rider text is copied to the new receipt as seqNo 1.
		assertEquals(asList(RP + "0000001 1 " + RIDER), rows("ulrprider@universal", "rpNo", "seqNo", "riderText"));
	}

	/** Two periods from the master's: 0412 falls due on NEXT, 0501 a month later, in the next policy year. */
	@Test
	public void getMasterReceiptULByPolicyReservesTheNextPeriodsToSubmit() {
		world.duePolicy("10000001");
		// A rider row with status B dated two years after EFF; the rider type stays as the given
		// two-character string.
		masic.add("ulrider@universal", "policyNo", "10000001", "riderType", "\u00a4\u00ba", "riderStatus", "B", "riderStatusDate",
				DateInfo.nextYear(EFF, 2));
		RteGetMasterReceiptUL layout = new RteGetMasterReceiptUL();

		// Six arguments: type, policy, the number of periods ("2"), user ID, branch and user name.
		Vector v = value(new RteGetMasterReceiptULByPolicy().execute(new String[] { "U", "10000001", "2", "U000001", "001", "Somchai" }));

		// Three entries: one Vector for each of the two periods, then one more.
		assertEquals(3, v.size());
		Vector first = (Vector) v.get(0);
		// The master row carries its own period 0301, not the receipt periods.
		assertEquals("0301", as(layout.mfield, layout.mlen, first.get(0)).get("payPeriod"));
		assertEquals(RP + "0000001 0412", as(layout.rpfield, layout.rplen, first.get(1)).get("rpNo") + " "
				+ as(layout.rpfield, layout.rplen, first.get(1)).get("payPeriod"));
		assertEquals(RP + "0000002", as(layout.rpfield, layout.rplen, ((Vector) v.get(1)).get(0)).get("rpNo"));
		assertEquals(asList(RP + "0000001 0412 " + NEXT + " 000001200 N 001 U000001",
				RP + "0000002 0501 " + DateInfo.nextMonth(NEXT, 1) + " 000001200 N 001 U000001"), rows("ulrctrl@universal", CTRL));
		// Both reserved receipts are queued for printing under the user name given as the sixth
		// argument.
		assertEquals(asList(RP + "0000001 Somchai", RP + "0000002 Somchai"), rows("rpprintqueue@bra001app", "rpNo", "userName"));

		// With the first planspec row deleted, the same call fails with an "Error :" message
		// instead of a Vector.
		Mrecord plan = Masic.opens("planspec@universal");
		plan.first();
		plan.delete();
		assertEquals("Error :" + M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e1\u00ba\u00ba\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9\u00b9\u00d5\u00e9"),
				new RteGetMasterReceiptULByPolicy().execute(new String[] { "U", "10000001", "2", "U000001", "001", "Somchai" }).value());
	}

	/** A period taken by another branch today stops the call, and the periods it had taken are let go. */
	@Test
	public void getMasterReceiptULByPolicyLetsGoOfItsPeriodsWhenOneIsTaken() {
		world.duePolicy("10000001");
		// Today's submit file already holds 0501 for branch 002.
		masic.add("submit" + TODAY + "@universal", "policyNo", "10000001", "payPeriod", "0501", "branch", "002");

		// Branch 001 asking for two periods is refused with -1.
		assertEquals(-1, new RteGetMasterReceiptULByPolicy().execute(new String[] { "U", "10000001", "2", "U000001", "001", "Somchai" })
				.status());

		// Only branch 002's row stays, so the 0412 row taken before the refusal is removed again.
		assertEquals(asList("10000001 0501 002"), rows("submit" + TODAY + "@universal", "policyNo", "payPeriod", "branch"));
	}

	@Test
	public void newReceiptByRpULRebuildsTheReceiptOfItsNumber() {
		world.duePolicy("10000001");
		world.receipt(RP + "0000001", "10000001", "0412", "N", EFF, NEXT);
		// Receipt 2 has premium 1500 and no status.
		masic.add("ulrctrl@universal", "rpNo", RP + "0000002", "policyNo", "10000001", "payPeriod", "0501", "premium", "1500");

		// Receipt 1 is rebuilt as a ulrpserved record with its number, period and premium.
		Vector v = value(new RteNewReceiptByRpUL().execute(new String[] { "U", RP + "0000001" }));

		assertEquals(RP + "0000001 0412 F35I 000001200 00000000", served(v.get(0), "rpNo", "payPeriod", "agent", "premium", "extraPrem"));
		// For receipt 2 the value is the string "000001200" instead of a Vector, not its stored
		// 1500.
		assertEquals("000001200", new RteNewReceiptByRpUL().execute(new String[] { "U", RP + "0000002" }).value());
	}

	@Test
	public void newReceiptULReservesOnePeriodAtTheGivenPremium() {
		world.duePolicy("10000001");

		// Six arguments: type, policy, period, premium, user ID and branch.
		Vector v = value(new RteNewReceiptUL().execute(new String[] { "U", "10000001", "0412", "1200", "U000001", "001" }));

		assertEquals(RP + "0000001 0412 F35I " + NEXT, served(v.get(0), "rpNo", "payPeriod", "agent", "dueDate"));
		assertEquals(asList(RP + "0000001 0412 " + NEXT + " 000001200 N 001 U000001"), rows("ulrctrl@universal", CTRL));
		// A premium of 1000 for 0501 gives status 1, with the premium the task expects as the
		// value.
		Result wrong = new RteNewReceiptUL().execute(new String[] { "U", "10000001", "0501", "1000", "U000001", "001" });
		assertEquals("1 000001200", wrong.status() + " " + wrong.value());
	}

	/**
	 * A deducted-premium row of service type RE, seqNo 01, for the given period.
	 */
	private void deducted(String payPeriod) {
		masic.add("uldedprem@universal", "serviceType", "RE", "policyType", "U", "policyNo", "10000001", "payPeriod", payPeriod, "seqNo",
				"01", "mode", "0", "riderText", RIDER, "effectiveDate", EFF, "sum", "1000000", "originalStatus", "N");
	}

	@Test
	public void printReceiptByHeadULListsAndPrintsTheDeductedPremiums() {
		world.duePolicy("10000001");
		deducted("0412");
		deducted("0501");

		// Two arguments list the deducted periods: entry 0 holds the name, entry 2 the row for
		// 0501.
		Vector list = value(new RtePrintReceiptByHeadUL().execute(new String[] { "U", "10000001" }));
		assertEquals("Mrs.Somsri Jaidee", ((String[]) list.get(0))[0]);
		Object[] row = (Object[]) list.get(2);
		assertEquals("0501 1200 0 N", row[1] + " " + row[4] + " " + row[5] + " " + row[8]);

		// Six arguments: branch, type, policy, user ID, an empty Vector and an empty string.
		Vector v = value(new RtePrintReceiptByHeadUL().execute(new Object[] { "001", "U", "10000001", "U000001", new Vector(), "" }));

		// The second record is 0501 with receipt number 2, and reasonToCancel HN.
		assertEquals(RP + "0000002 0501 F35I HN", served(v.get(1), "rpNo", "payPeriod", "agent", "reasonToCancel"));
		// Both periods get N receipts with reasonCode HH.
		assertEquals(asList(RP + "0000001 0412 N HH", RP + "0000002 0501 N HH"), rows("ulrctrl@universal", "rpNo", "payPeriod",
				"currentStatus", "reasonCode"));
		// An unknown policy gives status 1.
		assertEquals(1, new RtePrintReceiptByHeadUL().execute(new String[] { "U", "10000009" }).status());
	}

	/** 0412 has a receipt of the branch already; 0501 gets a new one, queued for printing. */
	@Test
	public void printReceiptULBySubmitMatchesOldReceiptsAndReservesNewOnes() {
		world.duePolicy("10000001");
		world.receipt(RP + "0000007", "10000001", "0412", "N", EFF, NEXT);

		// Eight arguments: branch, type, policy, user ID, the periods, user name, P and an empty
		// string.
		Result r = new RtePrintReceiptULBySubmit().execute(new Object[] { "001", "U", "10000001", "U000001", periods("0412", "0501"),
				"Somchai", "P", "" });

		Vector v = value(r);
		// 0412 matches the receipt 7 already at branch 001 and is flagged O.
		assertArrayEquals(new String[] { RP + "0000007", "O", "0412" }, (String[]) v.get(0));
		// 0501 gets a new number, 0000001, the first from the counter, since receipt 7 was seeded
		// straight into the file, and is flagged N.
		assertArrayEquals(new String[] { RP + "0000001", "N", "0501" }, (String[]) v.get(1));
		// Only the new receipt is queued for printing.
		assertEquals(asList(RP + "0000001 0501 Somchai F35I"), rows("rpprintqueue@bra001app", "rpNo", "payPeriod", "userName", "agent"));
		// A receipt with status K already holds 0502.
		masic.add("ulrctrl@universal", "rpNo", RP + "0000008", "policyNo", "10000001", "payPeriod", "0502", "currentStatus", "K");
		// With that status the five-argument call gives status 1.
		assertEquals(1, new RtePrintReceiptULBySubmit().execute(new Object[] { "001", "U", "10000001", "U000001", periods("0502") })
				.status());
	}

	@Test
	public void ulMasterAndReceiptForSubmitKeepsThePeriodToOneBranchADay() {
		world.duePolicy("10000001");
		world.receipt(RP + "0000001", "10000001", "0412", "N", EFF, NEXT);

		// Six arguments, the last being the branch that claims the period today.
		Vector rows = (Vector) value(new RteULMasterAndReceiptForSubmit().execute(new Object[] { "U", RP + "0000001", new Vector(),
				new Vector(), "N", "001" })).get(0);

		// Four rows, with the sales block at index 1.
		assertEquals(4, rows.size());
		assertEquals(SALES, new String((byte[]) rows.get(1), StandardCharsets.ISO_8859_1));
		// The period is recorded in today's submit file for branch 001.
		assertEquals(asList("10000001 0412 001"), rows("submit" + TODAY + "@universal", "policyNo", "payPeriod", "branch"));
		rows = (Vector) value(new RteULMasterAndReceiptForSubmit().execute(new Object[] { "U", RP + "0000001", new Vector(asList(
				"10000001")), new Vector(), "N", "001" })).get(0);
		// With the policy already listed the rows start with the policy number and "Y", and the
		// rider sits at index 3.
		assertEquals(asList("10000001", "Y"), rows.subList(0, 2));
		assertEquals(RIDER, as("ulrprider@universal", rows.get(3)).get("riderText"));
		// The three-argument form is type, receipt number and branch; branch 002 asking for the
		// same receipt today gets -1.
		Result other = new RteULMasterAndReceiptForSubmit().execute(new String[] { "U", RP + "0000001", "002" });
		assertEquals(-1, other.status());
		// The message names the policy and the period written as 04/12.
		assertTrue(other.value().toString().contains("10000001  04/12"));
	}

	@Test
	public void ulReceiptByRpRiderIssuesTheReceiptsAtTheBranch() {
		world.duePolicy("10000001");

		// Six arguments: branch, type, policy, user ID, periods and an empty string.
		Vector v = value(new RteULReceiptByRpRider().execute(new Object[] { "001", "U", "10000001", "U000001", periods("0412", "0501"), "" }));

		// The second record is receipt 2 for 0501, due one month after NEXT.
		assertEquals(RP + "0000002 0501 " + DateInfo.nextMonth(NEXT, 1), served(v.get(1), "rpNo", "payPeriod", "dueDate"));
		// Each issued receipt is also recorded in the current month's orpserved file of cbranch.
		assertEquals(asList("001 10000001 0412 " + RP + "0000001", "001 10000001 0501 " + RP + "0000002"), rows("orpserved"
				+ TODAY.substring(0, 6) + "@cbranch", "branch", "policyNo", "payPeriod", "rpNo"));
		// Here the print queue holds the user ID, not a user name.
		assertEquals(asList(RP + "0000001 U000001", RP + "0000002 U000001"), rows("rpprintqueue@bra001app", "rpNo", "userName"));
		// A status-K receipt for 0502 makes the next call give status 1.
		world.receipt(RP + "0000003", "10000001", "0502", "K", EFF, NEXT);
		assertEquals(1, new RteULReceiptByRpRider().execute(new Object[] { "001", "U", "10000001", "U000001", periods("0502"), "" })
				.status());
	}

	/** Flag R renumbers a receipt: its control data and riders go to the new number, the old one is withdrawn. */
	@Test
	public void updatePrintRpByRequestULRenumbersAReceipt() {
		world.duePolicy("10000001");
		world.receipt(RP + "0000007", "10000001", "0412", "N", EFF, NEXT);
		// Building the empty file first lets opens find its layout for the record built below.
		masic.build("ulrpserved" + TODAY.substring(0, 6) + "@universal");
		Record rp = Masic.opens("ulrpserved" + TODAY.substring(0, 6) + "@universal").copy();
		for (String[] f : new String[][] { { "branch", "001" }, { "typeOfPolicy", "U" }, { "policyNo", "10000001" }, { "payPeriod", "0412" },
				{ "rpNo", RP + "0000007" }, { "healthMsg", "000000000" + EFF.substring(2) }, { "mode", "1" }, { "premium", "1200" } })
			rp.set(f[0], f[1]);

		// Five arguments: type, a Vector of ulrpserved record bytes, branch, user ID and the flag
		// R.
		Vector v = value(new RteUpdatePrintRpByRequestUL().execute(new Object[] { "U", new Vector(asList(rp.getBytes())), "001", "U000001",
				"R" }));

		// The new receipt takes number 0000001, due on NEXT, with nextDueDate one month later.
		assertEquals(RP + "0000001 " + NEXT + " " + DateInfo.nextMonth(NEXT, 1), served(v.get(0), "rpNo", "dueDate", "nextDueDate"));
		// The new number is N with branch and user; the old number 7 goes to W with submitBranch
		// and userID blank.
		assertEquals(asList(RP + "0000001 0412 " + NEXT + " 000001200 N 001 U000001", RP + "0000007 0412 " + NEXT + " 000001200 W    "),
				rows("ulrctrl@universal", CTRL));
		// The rider text is on both the new and the old number.
		assertEquals(asList(RP + "0000001 " + RIDER, RP + "0000007 " + RIDER), rows("ulrprider@universal", "rpNo", "riderText"));
		// An empty Vector in a two-argument call gives status -1.
		assertEquals(-1, new RteUpdatePrintRpByRequestUL().execute(new Object[] { "U", new Vector() }).status());
	}

	/** Flag T issues a reserved receipt with the rider rows kept for its period; a second row may be short. */
	@Test
	public void updatePrintRpByRequestULIssuesAReceiptWithEveryRiderRow() {
		world.duePolicy("10000001");
		masic.build("ulrpserved" + TODAY.substring(0, 6) + "@universal");
		// Unlike the flag R record, no rpNo is set here.
		Record rp = Masic.opens("ulrpserved" + TODAY.substring(0, 6) + "@universal").copy();
		for (String[] f : new String[][] { { "branch", "001" }, { "typeOfPolicy", "U" }, { "policyNo", "10000001" }, { "payPeriod", "0412" },
				{ "effectiveDate", EFF }, { "healthMsg", "000000000" + EFF.substring(2) }, { "mode", "1" }, { "premium", "1200" },
				{ "expandSpVipRp", "000000200000000000" } })
			rp.set(f[0], f[1]);
		// The p_ulrider key is policy number plus period; the second rider text is shorter than
		// RIDER.
		masic.add("p_ulrider@universal", "rpNo", "100000010412", "sequence", "1", "riderText", RIDER);
		masic.add("p_ulrider@universal", "rpNo", "100000010412", "sequence", "2", "riderText", "SP1000050000000100");

		// Four arguments, with no fifth flag.
		value(new RteUpdatePrintRpByRequestUL().execute(new Object[] { "U", new Vector(asList(rp.getBytes())), "001", "U000001" }));

		// Both rider rows go to the new receipt, their sequence becoming seqNo.
		assertEquals(asList(RP + "0000001 1 " + RIDER, RP + "0000001 2 SP1000050000000100"), rows("ulrprider@universal", "rpNo", "seqNo",
				"riderText"));
	}

	@Test
	public void warnPolicyOnlyBuildsTheWarningOfOnePeriod() {
		// Effective date 25660915, with TODAY passed as the last argument.
		world.policy("10000001", "001", "4", "25660915", "0401", TODAY);
		String month = TODAY.substring(0, 6);
		// Each file the task reads is built empty first, the warn files of this month as well as
		// the fixed ones.
		for (String f : new String[] { "warn_warnupol" + month + "@receipt", "warn_address" + month + "@receipt", "warn_nameord" + month
				+ "@receipt", "warn_builderr" + month + "@receipt", "warn_payer@newwarn", "warn_warnpoltemp@newwarn",
				"warn_paybankpolicy@newwarn", "warn_paycreditpolicy@newwarn", "warn_pnameord@newwarn", "warn_paddress@newwarn",
				"paybanktype@fnapaybank", "bankpolicy@fnapaybank", "bankinfo@fnapaybank", "creditpolicy@fnapaybank" })
			masic.build(f);

		// Three arguments: policy, period and type.
		Vector v = value(new RteWarnPolicyOnly().execute(new String[] { "10000001", "0402", "U" }));

		Record warn = as("warn_warnpoltemp@newwarn", v.get(0));
		// The due date 25691215 is three years and three months after the effective date 25660915.
		assertEquals("0402 25691215 000001200 f", warn.get("payPeriod") + " " + warn.get("dueDate") + " " + warn.get("premium") + " "
				+ warn.get("typeOfPol"));
		assertEquals("Mrs.Somsri Jaidee", as("warn_pnameord@newwarn", v.get(1)).get("name"));
		assertEquals("1 Road", as("warn_paddress@newwarn", v.get(2)).get("address1"));
		assertEquals("Borom Phra Nakhon Bangkok 10100", as("warn_paddress@newwarn", v.get(2)).get("address2"));
		// Leaving out the type still gives status 0.
		assertEquals(0, new RteWarnPolicyOnly().execute(new String[] { "10000001", "0402" }).status());
	}
}
