/*
 * Checks the tasks that follow a branch's submit. They post vouchers and submit details into the
 * month's account file, print a policy's entries, keep the day's top-up file, clear the submit
 * checkpoint, find the next due date and gather a receipt's data for a top-up payment. Fixtures
 * are added to files held by the MasicFolder rule. Most tasks are called through execute with an
 * Object array whose first element is an operation number, and the test reads the Result's status
 * or value. Too short a parameter array gives the value "Invalid Parameter".
 */
package rte.bl.universal.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import insure.RiderType;
import manit.Masic;
import manit.Mrecord;
import rte.MasicFolder;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

/** What follows a branch's submit: its account entries, the top-up list, the submit checkpoint and the due date. */
public class SubmitTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Read once per test object. The print and checkpoint tests name their files from it, so they
	 * pass on whatever day they run.
	 */
	private final String today = DateInfo.sysDate();

	/**
	 * Adds a voucher from branch 005 for branch 006. The six amounts are three field-name and
	 * value pairs, so each voucher sets its own amount fields.
	 */
	private void voucher(String submitNo, String... amounts) {
		masic.add("ulsummaryvoucher@universal", "submitNo", submitNo, "submitBranch", "005", "submitDate", "25670115", "forBranch",
				"006", "recordStatus", "N", "reserve", " ", amounts[0], amounts[1], amounts[2], amounts[3], amounts[4], amounts[5]);
	}

	/**
	 * The sysDate depends on the submit number: details under 005670000000 are dated 25670110, all
	 * others 25670115, the posting date given to the task.
	 */
	private void detail(String rpNo, String type, String policyNo, String submitNo, String payStatus, String premium, String extra,
			String benefit, String benefitType, String ph, String ul) {
		masic.add("uldetdsubmit@universal", "rpNo", rpNo, "payPeriod", "0212", "transactionType", type, "commsYear", "02", "policyNo",
				policyNo, "sysDate", submitNo.equals("005670000000") ? "25670110" : "25670115", "submitNo", submitNo, "payStatus",
				payStatus, "premium", premium, "extraPremium", extra, "salesBenefit", benefit, "salesBenefitType", benefitType,
				"PHAccount", ph, "ULAccount", ul);
	}

	/**
	 * Lists January's account entries in file order as policy, acType joined to dcFlag, premium
	 * type and amount.
	 */
	private static String[] entries() {
		Mrecord ac = Masic.opens("ulac256701@universal");
		Vector<String> e = new Vector<String>();
		for (boolean more = ac.first(); more; more = ac.next())
			e.add(ac.get("policyNo") + " " + ac.get("acType") + ac.get("dcFlag") + " " + ac.get("premiumType") + " " + ac.get("amount"));
		return e.toArray(new String[0]);
	}

	@Test
	public void dsubmitToAccountPostsEachVouchersPolicyOnceUnderItsAccountCodes() {
		voucher("005670000001", "rwPremium", "1500", "commission", "50", "taxAmount", "0");
		voucher("005670000002", "commission", "20", "taxAmount", "3", "depositAmount", "5");
		voucher("005670000003", "fyPremium", "2400", "commission", "0", "travel", "0");
		// Header for voucher 005670000002 naming U0000002. That policy's two details are filed
		// under 005670000000, yet both benefits of 20 are posted as one 550D entry of 40.
		masic.add("uldsubmit@universal", "submitNo", "005670000002", "rpNo", "R00000000003", "payPeriod", "0212", "tempPolicyNo",
				"U0000002");
		// U0000001 pays a regular 1000 with a type-T benefit of 50 and a top-up of 500. These are
		// expected as 408C RP 1000, 408C TP 500 and 551D OT 50.
		detail("R00000000001", RiderType.LIFE, "U0000001", "005670000001", "R", "1000", "0", "50", "T", "900", "100");
		detail("R00000000001", "TP", "U0000001", "005670000001", "R", "500", "0", "0", " ", "500", "0");
		detail("R00000000003", RiderType.LIFE, "U0000002", "005670000000", "R", "1000", "0", "20", "C", "0", "0");
		detail("R00000000004", RiderType.LIFE, "U0000002", "005670000000", "R", "1000", "0", "20", "C", "0", "0");
		// U0000003 has payStatus N where the others have R. Its premium 2000, extra 100 and rider
		// SP1 300 post under 202C as RP, EX and RD, and its benefit of 80 gets no entry.
		detail("R00000000005", RiderType.LIFE, "U0000003", "005670000003", "N", "2000", "100", "80", "C", "1800", "200");
		detail("R00000000005", "SP1", "U0000003", "005670000003", "N", "300", "0", "0", " ", "0", "0");
		// Operation 1, posting date 25670115 and submitting branch 005.
		Object[] post = { 1, "25670115", "005" };

		assertEquals(0, new RteDsubmitToAccount().execute(post).status());
		// Run twice, yet each entry appears once, so the second posting of the same day must add
		// nothing.
		assertEquals(0, new RteDsubmitToAccount().execute(post).status());

		assertArrayEquals(new String[] { "U0000001 408C RP 000001000.00", "U0000001 408C TP 000000500.00",
				"U0000001 551D OT 000000050.00", "U0000002 550D OT 000000040.00", "U0000002 701C OT 000000005.00",
				"U0000002 702C OT 000000003.00", "U0000003 202C EX 000000100.00", "U0000003 202C RD 000000300.00",
				"U0000003 202C RP 000002000.00" }, entries());
		Mrecord ac = Masic.opens("ulac256701@universal");
		assertTrue(ac.first());
		// The first entry also carries the voucher's submit number, seq 01, type PM, owner branch
		// 006 from forBranch, and the detail's PH and UL splits of 900 and 100.
		assertEquals("005670000001 01 PM D C 006 000000900.0000 000000100.0000", ac.get("submitNo") + " " + ac.get("seqNo") + " "
				+ ac.get("transactionType") + " " + ac.get("via") + " " + ac.get("payBy") + " " + ac.get("ownerBranch") + " "
				+ ac.get("PHAccount") + " " + ac.get("ULAccount"));
	}

	@Test
	public void dsubmitToAccountLeavesTheHeadOfficeBranchesAndRefusesAShortParameter() {
		voucher("001670000001", "rwPremium", "1500", "commission", "50", "taxAmount", "0");
		masic.build("uldsubmit@universal");
		masic.build("uldetdsubmit@universal");

		// Branch 001 has a matching voucher, yet the posting returns 0 and writes nothing. Two
		// elements instead of three give "Invalid Parameter".
		assertEquals(0, new RteDsubmitToAccount().execute(new Object[] { 1, "25670115", "001" }).status());

		assertEquals(0, Masic.opens("ulac256701@universal").fileSize());
		assertEquals("Invalid Parameter", new RteDsubmitToAccount().execute(new Object[] { 1, "25670115" }).value());
	}

	@Test
	public void checkULAccPrintsThePolicysEntriesOfTodayFromTheBranch() {
		// The account file is named from today's year and month, the first six characters of the
		// system date.
		String file = "ulac" + today.substring(0, 6) + "@universal";
		masic.add(file, "submitBranch", "005", "transactionDate", today, "policyNo", "U0000001", "acType", "408", "dcFlag", "C",
				"premiumType", "RP", "seqNo", "01", "submitNo", "005670000001", "amount", "1000");
		// Same policy and day, but branch 006 and no submit number, so this entry must not print.
		masic.add(file, "submitBranch", "006", "transactionDate", today, "policyNo", "U0000001", "acType", "550", "dcFlag", "D",
				"premiumType", "OT", "seqNo", "01", "amount", "50");

		// MasicFolder.out captures what the program prints. Checked exceptions are rethrown
		// unchecked because the lambda body cannot throw them.
		String out = MasicFolder.out(() -> {
			try {
				CheckULAcc.main(new String[] { today, "U0000001", "005670000001", "005" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// Each printed record starts with its REC-NO and lists fields padded to a colon column. A
		// REC-NO of 2 would mean the other branch's entry was printed.
		assertTrue(out, out.contains(" REC-NO = 1\nsubmitBranch   :005\n"));
		assertTrue(out, out.contains("acType         :408\n"));
		assertFalse(out, out.contains("REC-NO = 2"));
	}

	/**
	 * Thirteen strings for one top-up row. Only the time at index 10 and the shown time at index
	 * 12 vary, so a test addresses the same row by its time.
	 */
	private static String[] topUp(String time, String shownTime) {
		return new String[] { "U", "U0000001", "25670115", "0201", "1", "5000", "25670115", "01", "001", "002", time, "A000001",
				shownTime };
	}

	/**
	 * Passes the operation, the rows in a raw Vector and the date 25670115, and returns the task's
	 * value, which is true or false in these tests.
	 */
	private static Object tp(int op, String[]... rows) {
		return new BlRteULTpTrans().execute(new Object[] { op, new Vector(Arrays.asList(rows)), "25670115" }).value();
	}

	@Test
	public void ulTpTransInsertsUpdatesAndDeletesTheTopUpsOfTheDay() {
		// Inserting the same row twice succeeds both times. An update with shown time 11:12:13
		// then leaves both records with time 111213, and the premium 5000 is stored as 000005000.
		assertEquals(true, tp(1, topUp("101010", "")));
		assertEquals(true, tp(1, topUp("101010", "")));
		assertEquals(true, tp(2, topUp("101010", "11:12:13")));
		Mrecord t = Masic.opens("ultp25670115@universal");
		assertTrue(t.first());
		assertEquals("01 111213", t.get("sequence") + " " + t.get("transactionTime"));
		assertTrue(t.next());
		assertEquals("111213 000005000", t.get("transactionTime") + " " + t.get("topupPremium"));

		// Deleting by time 111213 empties the file, and an insert with no rows returns false.
		assertEquals(true, tp(3, topUp("111213", "")));
		assertEquals(0, Masic.opens("ultp25670115@universal").fileSize());
		assertEquals(false, tp(1));
	}

	@Test
	public void submitCheckPointClearsTodaysSubmitOfThePeriod() {
		// The checkpoint file is named submit plus today's date.
		masic.add("submit" + today + "@universal", "policyNo", "U0000001", "payPeriod", "0211", "branch", "001");

		// Operation 0 returns true the first time and false once the record is cleared. Operation
		// 1 on the same period also gives false.
		assertEquals(true, new RteSubmitCheckPoint().execute(new Object[] { 0, "U0000001", "001", "0211" }).value());
		assertEquals(false, new RteSubmitCheckPoint().execute(new Object[] { 0, "U0000001", "001", "0211" }).value());
		assertEquals(false, new RteSubmitCheckPoint().execute(new Object[] { 1, "U0000001", "001", "0211" }).value());
		assertEquals("Invalid Parameter", new RteSubmitCheckPoint().execute(new Object[] { 0, "U0000001" }).value());
	}

	@Test
	public void submitGetMasterGivesTheNextDueDateCappedAtMaturity() {
		// U0000001, paid to 0211, is expected due at 25661215. U0000002, paid to 0301 on plan UL2
		// with endowmentTerm 2, is expected at 25670115, two years after its effective date
		// 25650115.
		masic.add("universallife@universal", "policyNo", "U0000001", "planCode", "UL1", "effectiveDate", "25650115", "mode", "0",
				"payPeriod", "0211", "insuredAge", "35");
		masic.add("universallife@universal", "policyNo", "U0000002", "planCode", "UL2", "effectiveDate", "25650115", "mode", "0",
				"payPeriod", "0301", "insuredAge", "35");
		masic.add("planspec@universal", "planCode", "UL1", "endowType", "A", "endowmentTerm", "90");
		masic.add("planspec@universal", "planCode", "UL2", "endowType", "N", "endowmentTerm", "2");
		masic.build("name@mstperson");
		masic.build("person@mstperson");

		assertEquals("[25661215]", new RteSubmitGetMaster().execute(new Object[] { 1, "U0000001" }).value().toString());
		assertEquals("[25670115]", new RteSubmitGetMaster().execute(new Object[] { 1, "U0000002" }).value().toString());
		// An unknown policy gives eight zeros, not an error.
		assertEquals("[00000000]", new RteSubmitGetMaster().execute(new Object[] { 1, "U0000009" }).value().toString());
		assertEquals("Invalid Parameter", new RteSubmitGetMaster().execute(new Object[] { 1 }).value());
	}

	@Test
	public void tpPayPremiumGivesTheReceiptItsRidersAndTheDaysTopUps() {
		masic.add("ulrctrl@universal", "rpNo", "R00000000001", "policyNo", "U0000001", "payPeriod", "0201", "premium", "5000", "mode",
				"0", "currentStatus", "N");
		masic.add("ulrprider@universal", "rpNo", "R00000000001", "seqNo", "1", "riderText", "000000000000000005000000 ");
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "topUpPremium", "5000", "mode", "0");
		masic.add("name@mstperson", "nameID", "N0000001", "preName", "Mr", "firstName", "Somchai", "lastName", "Dee");
		// The file is named by AccDateInfo.checkAccDate of the payment date, not by the date
		// itself.
		String file = "ultp" + AccDateInfo.checkAccDate("25670115") + "@universal";
		masic.add(file, "policyType", "U", "policyNo", "U0000001", "transactionDate", "25670115", "payPeriod", "0201", "sequence", "01",
				"topupPremium", "5000");
		// A row dated the day before. Only the 25670115 row must come back among the day's
		// top-ups.
		masic.add(file, "policyType", "U", "policyNo", "U0000001", "transactionDate", "25670114", "payPeriod", "0201", "sequence", "01");

		// The value has four parts: at 0 the name with premium, policy and mode; at 1 the policy
		// rows; at 2 the rider texts; at 3 the day's top-up rows.
		Object[] r = (Object[]) new RteTpPayPremium().execute(new Object[] { 1, "R00000000001", "001", "25670115" }).value();

		assertArrayEquals(new String[] { "Mr", "Somchai", "Dee", "000005000", "U0000001", "0" }, (String[]) ((Vector) r[0]).get(0));
		assertEquals("U0000001", ((String[]) ((Vector) r[1]).get(0))[0]);
		// The stored rider text ends in a blank that the expected text lacks.
		assertEquals("[000000000000000005000000]", r[2].toString());
		assertEquals(1, ((Vector) r[3]).size());
		assertEquals("000005000", ((String[]) ((Vector) r[3]).get(0))[6]);
		// An unknown receipt still gives all four parts, with an empty policy list.
		Object[] none = (Object[]) new RteTpPayPremium().execute(new Object[] { 1, "R00000000009", "001", "25670115" }).value();
		assertEquals(0, ((Vector) none[1]).size());
	}
}
