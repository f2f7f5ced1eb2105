/*
 * Checks the return of a lapsed policy's cash value. RteReturnCV and RteReturnCV_new receive,
 * record, edit, find and take back a value; RteFindReturnCv and RteRetCVLetter read and stamp the
 * returncv file; RteCallScanUL gives back charges; and four reports list received values by half
 * month, branch and day. returncv() writes the cash-value record every test starts from, and
 * received() adds the policy, the account-value permit and the codes that a receipt posts through.
 * entries() and stream() read the accounting file and the report streams back as text. The
 * accounting file is named from today's month and the account-value file from the accounting date,
 * so the tests follow the system date.
 */
package rte.bl.universal.service.returncv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

/** The return of a lapsed policy's cash value: receiving it, taking it back, the letters and the reports. */
public class ReturnCvTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	private final String today = DateInfo.sysDate();
	private final String acc = AccDateInfo.checkAccDate(today);
	/**
	 * This file takes today's month, while the account-value file in received() is named from acc.
	 */
	private final String ulac = "ulac" + today.substring(0, 6) + "@universal";

	private static String[] with(String[] base, String... more) {
		// Extra field pairs are appended after the base ones, and the tests rely on a later pair
		// replacing the base value, as the second case of the find test shows.
		String[] all = Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	/** A cash value worked out by the scan of 25670101: 10000 of account value, 1000 kept, 9000 to return. */
	private void returncv(String policyNo, String... more) {
		// Net amount 9000 is the 10000 account value less the 1000 surrender charge. The record is
		// found under policy type plus policy number, such as UU0000001.
		masic.add("returncv@universal", with(new String[] { "policyType", "U", "policyNo", policyNo, "transactionDate", "25670101",
				"calculateDate", "25670110", "sum", "500000", "insuredAge", "35", "effectiveDate", "25660110", "payPeriod", "0104",
				"mode", "0", "rpNo", "R00000000004", "policyStatus1", "L", "policyStatus2", "", "ownerBranch", "001", "avAmount",
				"10000", "surenderCharge", "1000", "netAmount", "9000", "loanFlag", "N", "receiveDate", "00000000", "submitBranch",
				"000", "letterDate", "00000000" }, more));
	}

	/** The policy, its cash value and the files receiving it reads and writes. */
	private void received(String policyNo) {
		masic.add("universallife@universal", "policyNo", policyNo, "branch", "001", "planCode", "UZB", "effectiveDate", "25660110",
				"policyStatus1", "L", "policyStatus2", "", "insuredAge", "35");
		returncv(policyNo);
		masic.add("ulavpermit@universal", "serviceType", "SC", "policyType", "U", "policyNo", policyNo, "transactionDate", "25670101",
				"seqNo", "1", "avType", "RP", "tpPayDate", "00000001", "avAmount", "10000", "cmAmount", "1000");
		// The code records, the service log and the account-value file are set up behind this
		// check. A second received() call in the same test, as in the branch test, therefore does
		// not add the codes again.
		if (Masic.fileStatus("ulaccode@universal") < 2) {
			// RCV is posted as a 701 debit and RCC as a 702 credit, and each posting shows as its
			// own entry.
			masic.add("ulaccode@universal", "transactionType", "RCV", "premiumType", "OT", "acType", "701", "dcFlag", "D");
			masic.add("ulaccode@universal", "transactionType", "RCC", "premiumType", "OT", "acType", "702", "dcFlag", "C");
			masic.build("servuniversal@universal");
			masic.build("ulav" + acc + "@universal");
		}
	}

	private static Vector<String> entries(String file) {
		Vector<String> v = new Vector<String>();
		// A file not yet created gives an empty list, as the same status check above treats it.
		if (Masic.fileStatus(file) < 2)
			return v;
		Mrecord r = Masic.opens(file);
		for (boolean more = r.first(); more; more = r.next())
			v.add(r.get("submitBranch") + " " + r.get("transactionType") + " " + r.get("amount"));
		return v;
	}

	private static Mrecord find(String file, String key) {
		Mrecord r = Masic.opens(file);
		// The file is positioned on the key, and the test fails if the key is absent.
		assertTrue(file + " " + key, r.equal(key));
		return r;
	}

	@Test
	public void returnCVReceivedAtHeadOfficePostsTheCashValueAndIsTakenBackTheSameDay() {
		received("U0000001");

		// The arguments are the action N, policy type, policy, receipt date, submitting branch,
		// transaction F, user and a last amount of 0.
		Result r = new RteReturnCV().execute(new String[] { "N", "U", "U0000001", today, "000", "F", "U000001", "0" });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		// transaction F is taken at head office: the entries go under branch 000
		assertEquals(Arrays.asList("000 RCV 000010000.00", "000 RCC 000001000.00"), entries(ulac));
		Mrecord stm = Masic.opens("ulstatement" + today.substring(0, 6) + "@universal");
		assertTrue(stm.first());
		// The statement line carries the net 9000 in its four-decimal payment form.
		assertEquals("RCV 00009000.0000", stm.get("transactionType") + " " + stm.get("payment"));
		// The account-value record is keyed by service type SC, policy type, policy and date.
		assertEquals("0000010000.00", find("ulav" + acc + "@universal", "SCUU0000001" + today).get("avAmount"));
		assertEquals("P", find("universallife@universal", "U0000001").get("policyStatus2"));
		assertEquals(0, new RteReturnCV().execute(new String[] { "R", "U0000001", "P", "Somchai Dee", "25991231", "Bangkok", "A000001",
				"3100000000001", "01" }).status());
		// F finds the receipt; columns 1, 5, 7, 10, 11 and 16 hold the date, net amount, payee,
		// branch, transaction and place.
		String[] found = (String[]) ((Vector) new RteReturnCV().execute(new String[] { "F", "U0000001" }).value()).get(0);
		assertArrayEquals(new String[] { today, "0000009000.00", "Somchai Dee", "000", "F", "Bangkok" },
				new String[] { found[1], found[5], found[7], found[10], found[11], found[16] });

		// D takes the receipt back: the postings, statement line and account value are all
		// removed, and the policy's status and receive date are restored.
		assertEquals(0, new RteReturnCV().execute(new String[] { "D", "U0000001", " " }).status());

		assertEquals(0, entries(ulac).size());
		assertEquals(0, Masic.opens("ulstatement" + today.substring(0, 6) + "@universal").fileSize());
		assertEquals(0, Masic.opens("ulav" + acc + "@universal").fileSize());
		assertEquals(" ", find("universallife@universal", "U0000001").get("policyStatus2"));
		assertEquals("00000000", find("returncv@universal", "UU0000001").get("receiveDate"));
		// An unknown policy gives -1 for both receiving and finding.
		assertEquals(-1, new RteReturnCV().execute(new String[] { "N", "U", "U0000009", today, "000", "F", "U000001", "0" }).status());
		assertEquals(-1, new RteReturnCV().execute(new String[] { "F", "U0000009" }).status());
	}

	@Test
	public void returnCVEditedTakesBackTheStatementAndAccountValueOfTheReceiptItReplaces() throws Exception {
		received("U0000001");
		assertEquals(0, new RteReturnCV().execute(new String[] { "N", "U", "U0000001", today, "000", "F", "U000001", "0" }).status());
		// the service log is keyed to the second
		Thread.sleep(1000);

		Result r = new RteReturnCV().execute(new String[] { "E", "U0000001", today, "P", "Somchai Dee", "3100000000001", "01", "25991231",
				"Bangkok", "U000001", "A000001", "000", "F" });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		// After the edit each file holds one record, not two, so the replaced receipt's lines did
		// not stay next to the new ones.
		assertEquals(1, Masic.opens("ulstatement" + today.substring(0, 6) + "@universal").fileSize());
		assertEquals(1, Masic.opens("ulav" + acc + "@universal").fileSize());
	}

	@Test
	public void returnCVNewReceivedAtABranchPostsTheValueLessTheLoanAndCancelsOneNeverReceived() {
		received("U0000001");
		received("U0000002");
		Mrecord cv = find("returncv@universal", "UU0000001");
		// Setting loanFlag to Y makes the receipt subtract the loan recorded in ullnpermit.
		cv.set("loanFlag", "Y");
		assertTrue(cv.update());
		masic.add("ullnpermit@universal", "serviceType", "SC", "policyType", "U", "policyNo", "U0000001", "transactionDate", "25670101",
				"loanType", "R", "loanDate", "25660601", "loanAmount", "3000", "loanInterest", "100");

		Result r = new RteReturnCV_new().execute(new String[] { "N", "U", "U0000001", today, "002", "B", "U000002", "3100.00" });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		// transaction B is a branch's: the entries go under the branch that paid
		assertEquals(Arrays.asList("002 RCV 000006900.00", "002 RCC 000001000.00"), entries(ulac));
		Mrecord log = Masic.opens("servuniversal@universal");
		assertTrue(log.first());
		// The service log records the receiving user and service type RC.
		assertEquals("U000002 RC", log.get("userID") + " " + log.get("serviceType"));
		assertEquals("P", find("universallife@universal", "U0000001").get("policyStatus2"));
		Vector found = (Vector) new RteReturnCV_new().execute(new String[] { "F", "U0000001" }).value();
		assertEquals(today, ((String[]) found.get(0))[1]);
		// The second found row holds the loan date, amount and interest; its last two fields are
		// blanks.
		assertArrayEquals(new String[] { "25660601", "003000.00", "000100.00", " ", " " }, (String[]) found.get(1));
		assertEquals(0, new RteReturnCV_new().execute(new String[] { "E", "U0000001", today, "P", "Somchai Dee", "3100000000001", "01",
				"25991231", "Bangkok", "U000002", "A000001", "002", "B" }).status());
		// The edit's place argument is stored in referenceLocate.
		assertEquals("Bangkok", find("returncv@universal", "UU0000001").get("referenceLocate"));

		// D with C cancels U0000002's never-received value and deletes its returncv and ulavpermit
		// records, so each file keeps one.
		assertEquals(0, new RteReturnCV_new().execute(new String[] { "D", "U0000002", "C" }).status());

		assertEquals(1, Masic.opens("returncv@universal").fileSize());
		assertEquals(1, Masic.opens("ulavpermit@universal").fileSize());
		// Once cancelled, U0000002 can be neither cancelled again nor received.
		assertEquals(-1, new RteReturnCV_new().execute(new String[] { "D", "U0000002", "C" }).status());
		assertEquals(-1, new RteReturnCV_new().execute(new String[] { "N", "U", "U0000002", today, "002", "B", "U000002", "0" }).status());
	}

	@Test
	public void findReturnCvGivesTheAmountAndWhetherItWasReceived() {
		returncv("U0000001");
		returncv("U0000002", "receiveDate", "25670115", "submitBranch", "002");

		// The fields are the net amount, receive date, receiving branch, calculate date and pay
		// period; the branch stays empty until the value is received.
		assertArrayEquals(new String[] { "0000009000.00", "00000000", "", "25670110", "0104" },
				(String[]) new RteFindReturnCv().execute(new String[] { "U", "U0000001" }).value());
		assertArrayEquals(new String[] { "0000009000.00", "25670115", "002", "25670110", "0104" },
				(String[]) new RteFindReturnCv().execute(new String[] { "U", "U0000002" }).value());
		// An unknown policy gives a zero amount and zero fields, not an error.
		assertArrayEquals(new String[] { "0", "00000000", "", "00000000", "0000" },
				(String[]) new RteFindReturnCv().execute(new String[] { "U", "U0000009" }).value());
	}

	private static int rows(Result r) {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return ((Vector) r.value()).size();
	}

	@Test
	public void retCVLetterListsTheMonthsUnreceivedValuesOnceAndOnlyAfterTheEarlierMonths() {
		for (String p : new String[] { "U0000001", "U0000002", "U0000003", "U0000004", "U0000005" })
			masic.add("universallife@universal", "policyNo", p, "policyStatus1", "L");
		returncv("U0000001");
		returncv("U0000002");
		returncv("U0000003", "receiveDate", "25670115");
		// U0000004's value was worked out in the month before and has no letter date, so it blocks
		// the January run.
		returncv("U0000004", "calculateDate", "25661210");
		// U0000005's earlier value already has a letter date, so it does not block.
		returncv("U0000005", "calculateDate", "25661110", "letterDate", "25661115");

		Result early = new RteRetCVLetter().execute(new String[] { "A", "25670101", "25670131" });
		assertEquals(1, early.status());
		// The blocked run answers status 1 with the earlier month's calculate date as its value.
		assertEquals("25661210", early.value());
		// O lists U0000004 alone and stamps its letter date with today.
		assertEquals(1, rows(new RteRetCVLetter().execute(new String[] { "O", "U0000004" })));
		assertEquals(today, find("returncv@universal", "UU0000004").get("letterDate"));

		// The run now lists U0000001 and U0000002 and skips U0000003, which was already received.
		assertEquals(2, rows(new RteRetCVLetter().execute(new String[] { "A", "25670101", "25670131" })));

		assertEquals(today, find("returncv@universal", "UU0000002").get("letterDate"));
		// Both listed values now carry a letter date, and a third run gives status 2.
		assertEquals(2, new RteRetCVLetter().execute(new String[] { "A", "25670101", "25670131" }).status());
		// S takes the policy numbers joined with nothing between them.
		assertEquals("Success", new RteRetCVLetter().execute(new String[] { "S", "U0000001U0000002" }).value());
		// O on the received U0000003 gives -1.
		assertEquals(-1, new RteRetCVLetter().execute(new String[] { "O", "U0000003" }).status());
	}

	@Test
	public void callScanULGivesBackTheChargesTakenSinceTheReturnDate() {
		// The effective date is three months back, the return date one month back, and all lines
		// go to this month's file.
		String effective = DateInfo.nextMonth(today, -3), from = DateInfo.nextMonth(today, -1), month = today.substring(0, 6);
		String end = DateInfo.lastDayOfMonth(today);
		// Each row holds the sequence, type, policy month and end-of-period date. The month-01 COI
		// is dated at the effective date, before the return date; all other lines are dated today.
		String[][] lines = { { "01", "COI", "03", end }, { "02", "COI", "01", DateInfo.nextMonth(effective, 1) }, { "03", "FEE", "03", end },
				{ "04", "INT", "03", end } };
		for (String[] l : lines)
			masic.add("ulstatement" + month + "@universal", "policyNo", "U0000001", "insuredAge", "35", "year", "00", "policyMonth", l[2],
					"seqNo", l[0], "endOfDate", l[3], "transactionDate", l[1].equals("COI") && l[2].equals("01") ? effective : today,
					"topupPayDate", "00000001", "transactionType", l[1], "premiumType", "RP", "payment", "100", "linkYYYYMM", "000000");
		masic.add("ulaccode@universal", "transactionType", "RCO", "premiumType", "RP", "acType", "711", "dcFlag", "C");
		masic.add("ulaccode@universal", "transactionType", "RFE", "premiumType", "RP", "acType", "712", "dcFlag", "C");
		masic.add("ulaccode@universal", "transactionType", "RIN", "premiumType", "RP", "acType", "713", "dcFlag", "D");

		// The arguments are the policy, effective date, branch, return date, today and Y; without
		// the last two the status is 1.
		Result r = new RteCallScanUL().execute(new String[] { "U0000001", effective, "001", from, today, "Y" });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		Vector[] found = (Vector[]) r.value();
		// One line of each kind is given back: the month-03 COI, the FEE and the INT. The older
		// COI dated before the return date stays out.
		assertArrayEquals(new int[] { 1, 1, 1 }, new int[] { found[0].size(), found[1].size(), found[2].size() });
		Vector<String> posted = new Vector<String>();
		for (String e : entries(ulac))
			posted.add(e.substring(4));
		assertEquals(3, posted.size());
		assertTrue(posted.toString(), posted.containsAll(Arrays.asList("RCO 000000100.00", "RFE 000000100.00", "RIN 000000100.00")));
		Mrecord stm = Masic.opens("ulstatement" + month + "@universal");
		// Switching to the second key lets equal position on policy plus transaction date, and the
		// loop ends at the first record dated otherwise.
		stm.start(1);
		Vector<String> types = new Vector<String>();
		for (boolean more = stm.equal("U0000001" + today); more && stm.get("transactionDate").equals(today); more = stm.next())
			types.add(stm.get("transactionType") + " " + stm.get("linkYYYYMM"));
		// The given-back COI is now linked to this month, and its reversal RCOI is too; RFEE and
		// RINT carry 000000.
		assertTrue(types.toString(), types.containsAll(Arrays.asList("COI " + month, "RCOI " + month, "RFEE 000000", "RINT 000000")));
		assertEquals(1, new RteCallScanUL().execute(new String[] { "U0000001", effective, "001", from }).status());
	}

	private static Vector<String> stream(String name, String... fields) {
		Vector<String> v = new Vector<String>();
		Mrecord r = Masic.opens(name + "@report");
		for (boolean more = r.first(); more; more = r.next()) {
			StringBuilder line = new StringBuilder();
			for (String f : fields)
				line.append(line.length() == 0 ? "" : " ").append(r.get(f));
			v.add(line.toString());
		}
		return v;
	}

	/** Two values received at branch 001 on 25670105 (the first less a loan), one at 002 on 25670120, one not received. */
	private void receivedValues() {
		// U0000001 received less a loan of 3000 plus 100 interest; U0000002 with sum 300000 and
		// net 4000; U0000003 at branch 002 later in January; U0000004 never received.
		returncv("U0000001", "receiveDate", "25670105", "submitBranch", "001", "loanFlag", "Y");
		returncv("U0000002", "receiveDate", "25670105", "submitBranch", "001", "sum", "300000", "netAmount", "4000");
		returncv("U0000003", "receiveDate", "25670120", "submitBranch", "002", "netAmount", "5000");
		returncv("U0000004");
		masic.add("ullnpermit@universal", "serviceType", "SC", "policyType", "U", "policyNo", "U0000001", "transactionDate", "25670101",
				"loanType", "R", "loanAmount", "3000", "loanInterest", "100");
	}

	@Test
	public void payRetCVListsTheValuesReceivedInTheHalfMonthWithStatus1() throws Exception {
		receivedValues();

		new RtePayRetCV().makeReport(new String[] { "false", "bluniversal", "pay1", "25670110" });
		new RtePayRetCV().makeReport(new String[] { "false", "bluniversal", "pay2", "25670210" });
		new RtePayRetCV().makeReport(new String[] { "false", "bluniversal", "pay3" });
		new RtePayRetCV().makeReport(new String[] { "false", "bluniversal", "pay4", "256701" });

		assertEquals("1", MasicFolder.reportStatus("pay1"));
		// The half month around 25670110 takes the two 25670105 receipts. U0000001 shows its
		// stored net 9000 here, not less the loan.
		assertEquals(Arrays.asList("U0000001 25670105 001 00009000.00", "U0000002 25670105 001 00004000.00"),
				stream("pay1", "policyNo", "receiveDate", "submitBranch", "netAmount"));
		// February has no receipts, and the test expects 2. With no date it expects 8, and with a
		// six-character month 9.
		assertEquals("2", MasicFolder.reportStatus("pay2"));
		assertEquals("8", MasicFolder.reportStatus("pay3"));
		assertEquals("9", MasicFolder.reportStatus("pay4"));
	}

	@Test
	public void rptRetCVListsOneBranchsValuesReceivedInTheHalfMonth() throws Exception {
		receivedValues();

		new RteRptRetCV().makeReport(new String[] { "false", "bluniversal", "rpt1", "002", "25670120" });
		new RteRptRetCV().makeReport(new String[] { "false", "bluniversal", "rpt2", "002", "25670110" });
		new RteRptRetCV().makeReport(new String[] { "false", "bluniversal", "rpt3", "002" });

		assertEquals("1", MasicFolder.reportStatus("rpt1"));
		// Only branch 002's receipt in the second half of January is listed. Its owner branch 001
		// comes from the base record.
		assertEquals(Arrays.asList("25670120 U0000003 0104 00005000.00 001"),
				stream("rpt1", "receiveDate", "policyNo", "payPeriod", "netAmount", "ownerBranch"));
		// The first half has no branch-002 receipts, and the test expects 2; with no date it
		// expects 8.
		assertEquals("2", MasicFolder.reportStatus("rpt2"));
		assertEquals("8", MasicFolder.reportStatus("rpt3"));
	}

	@Test
	public void rptRetCVByDayListsTheDaysValuesOfABranchLessTheLoan() throws Exception {
		receivedValues();

		new RteRptRetCVByDay().makeReport(new String[] { "false", "bluniversal", "day1", "001", "25670105", "U" });
		new RteRptRetCVByDay().makeReport(new String[] { "false", "bluniversal", "day2", "001", "25670106", "U" });
		new RteRptRetCVByDay().makeReport(new String[] { "false", "bluniversal", "day3", "001", "25670105" });

		assertEquals("1", MasicFolder.reportStatus("day1"));
		// U0000001's account value shows as 10000 less 3100 = 6900, while U0000002 keeps 10000;
		// the charge and net amounts stay as stored.
		assertEquals(Arrays.asList("U0000001 00006900.00 00001000.00 00009000.00", "U0000002 00010000.00 00001000.00 00004000.00"),
				stream("day1", "policyNo", "avAmount", "surrenderCharge", "netAmount"));
		assertEquals("2", MasicFolder.reportStatus("day2"));
		// No receipt falls on 25670106, and the test expects 2; with no policy type it expects 8.
		assertEquals("8", MasicFolder.reportStatus("day3"));
		Masic.remove("ullnpermit@universal");
		new RteRptRetCVByDay().makeReport(new String[] { "false", "bluniversal", "day4", "001", "25670105", "U" });
		// With the loan file removed, the report on the day with a loan value ends with status 9.
		assertEquals("9", MasicFolder.reportStatus("day4"));
	}

	@Test
	public void sumRetCVTotalsTheHalfMonthsValuesByBranch() throws Exception {
		receivedValues();

		new RteSumRetCV().makeReport(new String[] { "false", "bluniversal", "sum1", "25670110" });
		new RteSumRetCV().makeReport(new String[] { "false", "bluniversal", "sum2", "25670210" });
		new RteSumRetCV().makeReport(new String[] { "false", "bluniversal", "sum3" });

		assertEquals("1", MasicFolder.reportStatus("sum1"));
		// Branch 001: two policies, sum 500000 + 300000 = 800000, and net 9000 + 4000 = 13000.
		// Branch 002's receipt falls in the other half month.
		assertEquals(Arrays.asList("001 00000000002 00000800000 00013000.00"),
				stream("sum1", "submitBranch", "totalPolicy", "totalSum", "totalNet"));
		// No receipt falls in February, and the test expects 2; with no date it expects 8.
		assertEquals("2", MasicFolder.reportStatus("sum2"));
		assertEquals("8", MasicFolder.reportStatus("sum3"));
	}
}
