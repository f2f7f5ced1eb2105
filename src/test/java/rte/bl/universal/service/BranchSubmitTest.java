/*
 * Exercises BlRteULSubmitFile through its operation codes, and BlRteFindSMSubmit once, against
 * files seeded through the MasicFolder rule, then reads the written files back to check them.
 * Operation 1 takes the names of two temp files the test fills first (the receipt and its one
 * rider line), the payment type, the agents' total as bytes, the payment slips and the remarks.
 * Operation 4 takes the same receipt and rider as raw bytes instead of file names. Operations 2
 * and 3 act on a submit number that already has records. Each Result is judged by status() (0
 * accepted, 1 refused) and by value(), which carries the message.
 */
package rte.bl.universal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import insure.RiderType;
import layout.branch.Rcreditdsinfo;
import layout.branch.Rdtcheque;
import layout.branch.Rrte4tot;
import layout.branch.Rrtetot;
import layout.branch.Rtempcredit;
import layout.universal.Rsmrider;
import layout.universal.Rtmpuldsubmit;
import layout.universal.Rtmpulrider;
import layout.universal.Rultotal;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.DateInfo;

/** A branch's submission of premium receipts: the submit file and the deductions from the agents' commission. */
public class BranchSubmitTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * The code takes the year from the first four characters of this date and the year and month
	 * from the first six, as the file names built below show.
	 */
	private final String today = DateInfo.sysDate();
	/**
	 * Branch 001, the year's third and fourth digits, then a running number: with today 25670215
	 * this is 001670000007. The tests expect a submit to use this number just as subrange001 holds
	 * it.
	 */
	private final String submitNo = "001" + today.substring(2, 4) + "0000007";
	/**
	 * Built the same way as submitNo. The cheque and credit submits are expected to stamp it on
	 * their slip rows and on the submit record.
	 */
	private final String paymentID = "001" + today.substring(2, 4) + "0000004";

	/** The policy, its receipt of pay period 0211, the branch's number ranges and the files a submit writes. */
	private void policy() {
		masic.add("universallife@universal", "policyNo", "U0000001", "branch", "001", "planCode", "UL1", "effectiveDate", "25650115",
				"mode", "0", "payPeriod", "0210", "policyStatus1", "H", "insuredAge", "35", "contactAddressID", "A0000001");
		masic.add("planspec@universal", "planCode", "UL1", "planKind", "U", "endowType", "A", "endowmentTerm", "90");
		// A premium charge at rate 10 from policy year 2, matching the rider line's commsYear 02.
		masic.add("premiumcharge@universal", "planCode", "UL1", "premiumType", "RP", "startDate", "25600101", "year", "2", "rate", "10");
		masic.add("ulrctrl@universal", "rpNo", "R00000000010", "policyNo", "U0000001", "payPeriod", "0211", "originalStatus", "N");
		// The branch's own current numbers. A channel branch takes its number from
		// subrange@cbranch instead, as the new-case test shows.
		masic.add("subrange001@cbranch", "branch", "001", "currentNo", submitNo);
		masic.add("paymentid001@cbranch", "branch", "001", "currentNo", paymentID);
		// A pending row for the period being paid. The renewal test expects this file to be empty
		// after posting.
		masic.add("submit25661215@universal", "policyNo", "U0000001", "payPeriod", "0211", "branch", "001");
		// Files the submit opens but the test does not seed. Building them empty means the
		// assertions find only what the submit wrote. The fnprem file is named after the current
		// year.
		for (String f : new String[] { "name@mstperson", "person@mstperson", "uldsubmit@universal", "uldetdsubmit@universal",
				"change25661215@mstlogfile", "movebenefit@cbranch", "fnprem" + today.substring(0, 4) + "@fnapaybank",
				"ulsummaryvoucher@universal", "regularseries@universal", "topupdetail@universal", "dsubmitremark@cbranch",
				"credit@cbranch", "cheque@cbranch", "seizefund@cbranch" })
			masic.build(f);
	}

	/**
	 * Fields come as name/value pairs, so the list must have even length; an odd one indexes past
	 * its end.
	 */
	private static void set(Record r, String... fields) {
		for (int i = 0; i < fields.length; i += 2)
			r.set(fields[i], fields[i + 1]);
	}

	/** The submit's record of the receipt, as the client's temp file holds it. */
	private Record receipt(String payStatus) {
		// submitNo and paymentID start as zeros, and the tests expect the submit to put in the
		// branch's numbers.
		Record ds = new Rtmpuldsubmit().copy();
		set(ds, "rpNo", "R00000000010", "payPeriod", "0211", "tempPolicyNo", "U0000001", "reference", "U0000001", "typeOfPolicy", "U",
				"planCode", "UL1", "effectiveDate", "25650115", "insuredAge", "35", "mode", "0", "payDate", "25661215", "sysDate", today,
				"submitBranch", "001", "forBranch", "001", "userID", "A000001", "ownerSalesID", "1000000001", "payStatus", payStatus,
				"originalStatus", "N", "currentStatus", "P", "mgrace", "N", "paymentType", "1", "denyPolicy", "F", "commissionOK", "C",
				"submitNo", "000000000000", "paymentID", "000000000000");
		return ds;
	}

	private static Record total() {
		// The owner and the supervisor, with 1000 premium and 50 commission. The renewal test
		// expects the 50 to reach the voucher and the supervisor's seize-fund row.
		Record t = new Rultotal().copy();
		set(t, "ownerSalesID", "1000000001", "superSalesID", "1000000002", "rwPremium", "1000", "commission", "50");
		return t;
	}

	/** A renewal submit (op 1) of the receipt: its temp files, the regular premium as its one rider line. */
	private Object[] submit(String payStatus, String payt, Record total, Vector slips, Vector remarks) {
		// Operation 1 reads the receipt from this file by name, so it is written and closed before
		// execute runs.
		Mrecord ds = Masic.opent("tmpds1@universal", new Rtmpuldsubmit().layout());
		ds.insert(receipt(payStatus));
		ds.close();
		Mrecord rd = Masic.opent("tmprd1@universal", new Rtmpulrider().layout());
		set(rd, "rpNo", "R00000000010", "riderType", RiderType.LIFE, "payPeriod", "0211", "commsYear", "02", "premium", "1000",
				"commission", "5000");
		rd.insert();
		rd.close();
		// Parameter order is op code, receipt file, rider file, payment type, total bytes, slips,
		// an empty vector, remarks. The tests pair type 1 with no slips, 2 with cheque slips and 7
		// with credit slips.
		return new Object[] { 1, "tmpds1@universal", "tmprd1@universal", payt, total.getBytes(), slips, new Vector(), remarks };
	}

	private static Mrecord first(String file) {
		Mrecord r = Masic.opens(file);
		// Fails with the file's name when the file is empty; otherwise leaves the cursor on the
		// first record.
		assertTrue(file, r.first());
		return r;
	}

	/**
	 * Joins the current record's values with single spaces in the order named, so one assertEquals
	 * checks a whole row.
	 */
	private static String fields(Mrecord r, String... names) {
		StringBuilder b = new StringBuilder();
		for (String n : names)
			b.append(b.length() > 0 ? " " : "").append(r.get(n));
		return b.toString();
	}

	@Test
	public void renewalSubmitPostsTheReceiptToTheMasterTheStatementAndTheVoucher() {
		policy();
		// A debt of 100, of which 30 is locked under U0000001. With debtAmount 30 in the total,
		// the submit is expected to report DEBT 30 LEFT 70 and leave 000000070 in salesdebt.
		masic.add("salesdebt@cbranch", "salesID", "1000000001", "debtAmount", "100", "lockAmount", "30");
		masic.add("debtlock@cbranch", "lockID", "U0000001", "salesID", "1000000001", "amount", "30", "status", "L");
		Record total = total();
		set(total, "seizeAmount", "25", "debtAmount", "30");

		Result r = new BlRteULSubmitFile().execute(submit("R", "1", total, new Vector(), new Vector(Arrays.asList("first remark"))));

		// On failure the value holds the message, so it serves as the assertion's label.
		assertEquals(String.valueOf(r.value()), 0, r.status());
		assertEquals("[DEBT 1000000001 30 LEFT 70]", r.value().toString());
		assertEquals(submitNo + " R00000000010 000000000000", fields(first("uldsubmit@universal"), "submitNo", "rpNo", "paymentID"));
		// PHAccount 900 and ULAccount 100 add up to the rider line's premium of 1000.
		assertEquals(submitNo + " 000000050.00 T 000000900.0000 000000100.0000", fields(first("uldetdsubmit@universal"), "submitNo",
				"salesBenefit", "salesBenefitType", "PHAccount", "ULAccount"));
		// The master moves to period 0211, and both its payDate and dueDate become the receipt's
		// payDate 25661215.
		assertEquals("0211 25661215 25661215 R00000000010 I H", fields(first("universallife@universal"), "payPeriod", "payDate",
				"dueDate", "rpNo", "policyStatus1", "oldPolicyStatus1"));
		assertEquals("P Y " + submitNo, fields(first("ulrctrl@universal"), "currentStatus", "moneyOk", "submitNo"));
		assertEquals(submitNo + " 0000000050.00 01", fields(first("ulsummaryvoucher@universal"), "submitNo", "commission", "noPrinted"));
		// The total's 50 commission and its seizeAmount of 25 go to the supervisor 1000000002, not
		// the owner.
		assertEquals("1000000002 0000000050.00 000025.00", fields(first("seizefund@cbranch"), "salesID", "incomeAmount", "seizeAmount"));
		assertEquals("first remark", first("dsubmitremark@cbranch").get("remark"));
		// The statement file is named after the current year and month.
		assertEquals("PM RP 00001000.0000 R00000000010", fields(first("ulstatement" + today.substring(0, 6) + "@universal"),
				"transactionType", "premiumType", "payment", "referenceNo"));
		assertEquals("U0000001 A", fields(first("change25661215@mstlogfile"), "policyNo", "operationType"));
		assertEquals(0, Masic.opens("submit25661215@universal").fileSize());
		assertEquals("000000070", first("salesdebt@cbranch").get("debtAmount"));
	}

	@Test
	public void autoDebitSubmitMarksThePeriodsPremiumRowsPaid() {
		policy();
		// Two rows of period 0211 and one of 0212, all unpaid.
		String fnprem = "fnprem" + today.substring(0, 4) + "@fnapaybank";
		for (String[] row : new String[][] { { "0211", "01" }, { "0211", "02" }, { "0212", "01" } })
			masic.add(fnprem, "policyType", "U", "policyNo", "U0000001", "payPeriod", row[0], "seqNo", row[1], "receiptStatus", "N");
		Object[] param = submit("R", "1", total(), new Vector(), new Vector());
		// The temp record is changed after submit() wrote it and before execute reads it; run in
		// the other order, the change would be lost.
		Mrecord ds = first("tmpds1@universal");
		ds.set("paymentType", "A");
		ds.update();

		Result r = new BlRteULSubmitFile().execute(param);

		assertEquals(String.valueOf(r.value()), 0, r.status());
		Mrecord fn = first(fnprem);
		// Only the receipt's period 0211 is marked paid; the 0212 row stays N.
		for (String row : new String[] { "0211 01 P", "0211 02 P", "0212 01 N" }) {
			assertEquals(row, fields(fn, "payPeriod", "seqNo", "receiptStatus"));
			fn.next();
		}
	}

	/** A card slip's reference fills its whole field. */
	private static final String CARD = "CR000000000000000001";

	/**
	 * One credit-card slip against CARD under approval 123456, with HQ approval set. The amounts
	 * are passed as given.
	 */
	private static byte[] credit(String amount, String fee, String vat) {
		Record c = new Rtempcredit().copy();
		set(c, "reference", CARD, "approvedNo", "123456", "printCRFee", "F", "sysDate", DateInfo.sysDate(), "amount", amount,
				"feeAmount", fee, "vatAmount", vat, "cardName", "VISA", "rpNo", "R00000000010", "forBranch", "001", "submitBranch",
				"001", "userID", "A000001", "approvedHQ", "Y");
		return c.getBytes();
	}

	@Test
	public void creditCardSubmitSumsTheSlipsOfOneApprovalAndClaimsItsFavour() {
		policy();
		// A favour of CARD in status A, whose submitNo the submit is expected to fill. The refusal
		// test uses W instead.
		masic.add("favourcheque@cbranch", "reference", CARD, "sysDate", today, "submitNo", "000000000000", "favourStatus", "A");

		// Two slips of one approval: amounts 60000 and 40000, fees 1000 and 500, VAT 70 and 35.
		Result r = new BlRteULSubmitFile().execute(submit("R", "7", total(), new Vector(Arrays.asList(credit("60000", "1000", "70"),
				credit("40000", "500", "35"))), new Vector()));

		assertEquals(String.valueOf(r.value()), 0, r.status());
		// One row holds both slips' sums. 100000, 1500 and 105 appear as 1000.00, 15.00 and 1.05,
		// the sums divided by 100.
		assertEquals(paymentID + " " + CARD + " 0000001000.00 0000000015.00 0000000001.05 " + submitNo, fields(first("credit@cbranch"),
				"paymentID", "reference", "amount", "feeAmount", "vatAmount", "submitNo"));
		assertEquals(1, Masic.opens("credit@cbranch").fileSize());
		assertEquals(submitNo, first("favourcheque@cbranch").get("submitNo"));
		assertEquals(paymentID, first("uldsubmit@universal").get("paymentID"));
	}

	/**
	 * payerFlag and citizenID pick the payer's limit row. virtualAmount equals the amount and
	 * balanceAmount is 0.
	 */
	private static byte[] cheque(String payerFlag, String citizenID, String accountNo, String chequeNo, String amount) {
		Record d = new Rdtcheque().copy();
		set(d, "submitBranch", "001", "submitSysDate", DateInfo.sysDate(), "bankCode", "002", "accountNo", accountNo, "chequeNo",
				chequeNo, "sysDate", DateInfo.sysDate(), "amount", amount, "virtualAmount", amount, "balanceAmount", "0", "citizenID",
				citizenID, "payerFlag", payerFlag, "forBranch", "001", "confirmCheque", "Y");
		return d.getBytes();
	}

	/** A sales person (payer 1) and an agent (payer 2) who pay by cheque, with their limits. */
	private void payers() {
		// Payer 1 may pay up to 5000 from account 1111111111; payer 2 up to 3000 from 2222222222.
		masic.add("chequelimit@cbranch", "payerFlag", "1", "citizenID", "3100100000011", "bankCode", "002", "accountNo", "1111111111",
				"limitAmount", "5000");
		masic.add("chequelimit@cbranch", "payerFlag", "2", "citizenID", "3100100000022", "bankCode", "002", "accountNo", "2222222222",
				"limitAmount", "3000");
		// The sales payer starts at netAmount 4000 with favour Y. The cheque test expects 0 and N
		// after the submit.
		masic.add("salecheq@cbranch", "citizenID", "3100100000011", "netAmount", "4000", "favour", "Y");
		masic.add("favourcheque@cbranch", "reference", "3100100000011", "sysDate", today, "submitNo", "000000000000", "favourStatus",
				"A");
		// The agent is found through person@sales by citizen ID. It already holds 500 in agcheque
		// and has 1000 approved today.
		masic.add("person@sales", "salesID", "2000000002", "citizenID", "3100100000022", "depositNo", "00007");
		masic.add("agcheque@cbranch", "citizenID", "3100100000022", "amount", "500");
		masic.add("agchequeapprove@cbranch", "salesID", "2000000002", "approveDate", today, "approvedAmount", "1000");
	}

	@Test
	public void chequeSubmitChargesEachPayersChequeToHisLimit() {
		policy();
		payers();

		// 600 for payer 1 and 400 for payer 2, each under its limit.
		Result r = new BlRteULSubmitFile().execute(submit("R", "2", total(), new Vector(Arrays.asList(cheque("1", "3100100000011",
				"1111111111", "10000001", "600"), cheque("2", "3100100000022", "2222222222", "20000001", "400"))), new Vector()));

		assertEquals(String.valueOf(r.value()), 0, r.status());
		Mrecord cheques = first("cheque@cbranch");
		// The first cheque is marked X and carries the paymentID and submitNo.
		assertEquals("10000001 0000000600.00 X " + paymentID + " " + submitNo, fields(cheques, "chequeNo", "amount", "status",
				"paymentID", "submitNo"));
		assertTrue(cheques.next());
		assertEquals("20000001 2", fields(cheques, "chequeNo", "payerFlag"));
		assertEquals("0000000000.00 N", fields(first("salecheq@cbranch"), "netAmount", "favour"));
		assertEquals(submitNo, first("favourcheque@cbranch").get("submitNo"));
		// The agent's running amount is 500 + 400 = 900.
		assertEquals("0000000900.00", first("agcheque@cbranch").get("amount"));
	}

	@Test
	public void submitRefusesAChequeOverTheLimitACreditWithoutApprovalAndNoReceipt() {
		policy();
		payers();
		masic.add("favourcheque@cbranch", "reference", CARD, "sysDate", today, "submitNo", "000000000000", "favourStatus", "W");

		// A cheque of 6000 against payer 1's limit of 5000.
		Result over = new BlRteULSubmitFile().execute(submit("R", "2", total(),
				new Vector(Arrays.asList(cheque("1", "3100100000011", "1111111111", "10000001", "6000"))), new Vector()));
		// The purges come between calls; after the second, the third call finds no receipt,
		// because nothing is written to the temp file before it.
		Masic.purge("tmpds1@universal");
		// A credit slip of CARD, whose favour here is W.
		Result unapproved = new BlRteULSubmitFile().execute(submit("R", "7", total(),
				new Vector(Arrays.asList(credit("60000", "0", "0"))), new Vector()));
		Masic.purge("tmpds1@universal");
		// Names the temp files but writes no receipt to them.
		Result none = new BlRteULSubmitFile().execute(new Object[] { 1, "tmpds1@universal", "tmprd1@universal", "1",
				total().getBytes(), new Vector(), new Vector(), new Vector() });

		assertEquals(1, over.status());
		assertTrue(String.valueOf(over.value()), over.value().toString().endsWith("cheque amount over the limit"));
		// A refused cheque leaves no row in cheque@cbranch.
		assertEquals(0, Masic.opens("cheque@cbranch").fileSize());
		assertEquals(1, unapproved.status());
		assertTrue(String.valueOf(unapproved.value()), unapproved.value().toString().contains("no credit approved"));
		assertEquals("BlRteULSubmitFile:Error:no data", none.value());
		// A parameter array of only two elements is answered with Invalid Parameter.
		assertEquals("Invalid Parameter", new BlRteULSubmitFile().execute(new Object[] { 1, "tmpds1@universal" }).value());
	}

	@Test
	public void newCaseSubmitMarksTheTemporaryReceiptAndLeavesTheMaster() {
		policy();
		// The temporary receipt of a new case, still N; submit() passes payStatus N below.
		masic.add("trpctrl@receipt", "rpNo", "R00000000010", "currentStatus", "N");
		// 001 as a channel branch takes its submit number from the shared range file
		masic.add("channelbranch@cbranch", "branch", "001");
		// With today 25670215 this is 001670000031, which is expected in trpctrl instead of the
		// subrange001 number.
		String shared = "001" + today.substring(2, 4) + "0000031";
		masic.add("subrange@cbranch", "branch", "001", "currentNo", shared);

		Result r = new BlRteULSubmitFile().execute(submit("N", "1", total(), new Vector(), new Vector()));

		assertEquals(String.valueOf(r.value()), 0, r.status());
		assertEquals("P U0000001 " + shared + " " + today, fields(first("trpctrl@receipt"), "currentStatus", "policyNo", "submitNo",
				"statusDate"));
		// A new case leaves the master at 0210 and writes nothing to the change log.
		assertEquals("0210", first("universallife@universal").get("payPeriod"));
		assertEquals(0, Masic.opens("change25661215@mstlogfile").fileSize());
		assertEquals("N", first("ulsummaryvoucher@universal").get("payStatus"));
	}

	@Test
	public void duplicateSubmitAndGeneralReceiptUpdateTheSubmitsRecords() {
		// A voucher already printed once; the duplicate is expected to raise noPrinted to 02.
		masic.add("ulsummaryvoucher@universal", "submitNo", submitNo, "noPrinted", "1");
		masic.build("summaryvoucher@cbranch");
		// Two records of one submit, of payment types 9 and 1.
		masic.add("uldsubmit@universal", "submitNo", submitNo, "rpNo", "R00000000001", "payPeriod", "0211", "paymentType", "9");
		masic.add("uldsubmit@universal", "submitNo", submitNo, "rpNo", "R00000000002", "payPeriod", "0211", "paymentType", "1");
		masic.add("credit@cbranch", "branch", "001", "sysDate", today, "paymentID", paymentID, "reference", "REF1", "approvedNo",
				"123456", "printCRFee", "F");
		Record slip = new Rcreditdsinfo().copy();
		set(slip, "branch", "001", "sysDate", today, "paymentID", paymentID, "approvedNo", "123456", "printCRFee", "F");

		// Operation 2 takes the submit number and a date.
		Result duplicate = new BlRteULSubmitFile().execute(new Object[] { 2, null, submitNo, today, null, null, null, null });
		// Operation 3 with type J and paymentID P00000000001. Only the type 9 record takes it; the
		// type 1 record stays blank.
		Result paid = new BlRteULSubmitFile().execute(new Object[] { 3, null, submitNo, "P00000000001", "J", new Vector(), null, null });
		// Operation 3 with type C and a slip whose branch, date, paymentID and approval match the
		// credit row. That row is expected to gain this rpNo.
		Result receipt = new BlRteULSubmitFile().execute(new Object[] { 3, null, submitNo, "R00000000099", "C",
				new Vector(Arrays.asList(slip.getBytes())), null, null });

		assertEquals(0, duplicate.status() + paid.status() + receipt.status());
		assertEquals("02", first("ulsummaryvoucher@universal").get("noPrinted"));
		Mrecord ds = first("uldsubmit@universal");
		assertEquals("P00000000001", ds.get("paymentID"));
		assertTrue(ds.next());
		assertEquals(" ", ds.get("paymentID"));
		assertEquals("R00000000099", first("credit@cbranch").get("rpNo"));
		// Operation 2 on a submit number with no records returns status 1.
		assertEquals(1, new BlRteULSubmitFile().execute(new Object[] { 2, null, "001000009999", today, null, null, null, null })
				.status());
	}

	@Test
	public void financeRenewalPostsTheReceiptAndTheTraineesSubmit() {
		policy();
		// The owner is listed in aecagent, and the test expects an aecsubmit row for the owner.
		masic.add("aecagent@cbranch", "salesID", "1000000001");
		Record rider = new Rsmrider().copy();
		set(rider, "rpNo", "R00000000010", "riderType", RiderType.LIFE, "payPeriod", "0211", "commsYear", "02", "premium", "1000",
				"commission", "5000");

		// Operation 4 takes the receipt and rider records as bytes, so no temp files are written.
		Result r = new BlRteULSubmitFile().execute(new Object[] { 4, receipt("R").getBytes(), new Vector(Arrays.asList(rider.getBytes())),
				"1", total().getBytes(), new Vector(), null, null });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		assertEquals("1000000001 " + submitNo + " U0000001 R00000000010", fields(first("aecsubmit@cbranch"), "salesID", "submitNo",
				"policyNo", "rpNo"));
		assertEquals("0211 I", fields(first("universallife@universal"), "payPeriod", "policyStatus1"));
		assertEquals(submitNo + " 000000900.0000", fields(first("uldetdsubmit@universal"), "submitNo", "PHAccount"));
		assertEquals(submitNo, first("ulsummaryvoucher@universal").get("submitNo"));
		assertEquals("PM", first("ulstatement" + today.substring(0, 6) + "@universal").get("transactionType"));
	}

	/**
	 * A commission line for one sales ID, with its travel amount and deposit code.
	 */
	private static byte[] commission(String salesID, String commission, String travel, String depositCode) {
		Record t = new Rrtetot().copy();
		set(t, "salesID", salesID, "sysDate", "25670215", "commission", commission, "travel", travel, "payStatus", "R", "depositCode",
				depositCode);
		return t.getBytes();
	}

	@Test
	public void findSMSubmitWorksOutTaxSeizureDepositAndDebtOfEachCommission() {
		// A debt of 3000 with nothing locked, and an empty debtlock file.
		masic.add("salesdebt@cbranch", "salesID", "1000000001", "debtAmount", "3000", "lockAmount", "0");
		masic.build("debtlock@cbranch");
		masic.add("salesvat@sales", "salesID", "1000000001", "startMonth", "256601", "vatRate", "7");
		masic.add("salesseize@cbranch", "salesID", "1000000001", "incomeType", "3", "percentSeize", "10");
		masic.add("salesincome2567@cbranch", "salesID", "1000000001", "deductAmount", "1000");
		// C799000001 is listed as a distributor of type B. Its expected deductions are tax only,
		// with no seizure, deposit or debt.
		masic.add("distributor@cunderwrite", "salesID", "C799000001", "type", "B");
		for (String f : new String[] { "sum2567@cbranch", "tsum256702@cbranch", "summaryvoucher@cbranch", "ulsummaryvoucher@universal",
				"taxrate@cbranch" })
			masic.build(f);

		// The second element, a 14-digit string, is expected back as the lockID of the new debt
		// lock.
		Result r = new BlRteFindSMSubmit().execute(new Object[] { new Vector(Arrays.asList(commission("1000000001", "10000", "1000", "Y"),
				commission("C799000001", "10000", "0", "N"))), "25670215101010" });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		Record agent = new Rrte4tot().copy(), broker = new Rrte4tot().copy();
		// Each element of the returned vector is an Rrte4tot record's bytes, in the order of the
		// input lines.
		agent.putBytes((byte[]) ((Vector) r.value()).get(0));
		broker.putBytes((byte[]) ((Vector) r.value()).get(1));
		assertEquals("0000000424 000000700 0000350 000003000", agent.get("taxAmount") + " " + agent.get("seizeAmount") + " "
				+ agent.get("depositAmount") + " " + agent.get("debtAmount"));
		assertEquals("0000000280 000000000 0000000 000000000", broker.get("taxAmount") + " " + broker.get("seizeAmount") + " "
				+ broker.get("depositAmount") + " " + broker.get("debtAmount"));
		// The whole debt of 3000 is locked under that string, and salesdebt's lockAmount rises
		// from 0 to 3000.
		assertEquals("25670215101010 000003000 L", fields(first("debtlock@cbranch"), "lockID", "amount", "status"));
		assertEquals("000003000", first("salesdebt@cbranch").get("lockAmount"));
		// A Vector where an Object[] is expected.
		assertEquals("Invalid Parameter", new BlRteFindSMSubmit().execute(new Vector()).value());
	}
}
