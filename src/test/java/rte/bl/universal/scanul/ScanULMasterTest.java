/*
 * Drives ULScanULMaster_new's main over a range of policies for one charge date. It also provides
 * the static helpers the other scan tests import: run captures printed output and wraps checked
 * exceptions, error returns the message a program stopped with, and rows lists chosen fields of
 * every record of a file in key order. The @Before method seeds policy U0000001 with its person,
 * plan, COI and fee rates, a series with its balance, and the COI and FEE account codes. Each test
 * adds the rows its case needs (loan, lapse, bonus, withdrawals, maturity, insolvency, missing
 * name), runs the scan, and checks what it wrote. Tests that use other policies still see
 * U0000001's rows, which is why some assertions index or slice the results.
 */
package rte.bl.universal.scanul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import rte.MasicFolder;
import utility.support.DateInfo;

/** The nightly master scan (ULScanULMaster_new's main) on a policy's monthly charge day and its turns. */
public class ScanULMasterTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Like Runnable but allowed to throw checked exceptions, so a program's main can be passed as
	 * a lambda.
	 */
	interface Main {
		void run() throws Exception;
	}

	/** Runs a program; gives what it prints, kept out of the test's output. */
	static String run(Main main) {
		// Every exception from the program, checked or not, is wrapped in a RuntimeException with
		// the original as its cause. error relies on this to unwrap it.
		return MasicFolder.out(() -> {
			try {
				main.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The message the program stops with. */
	static String error(Main main) {
		try {
			run(main);
		} catch (RuntimeException e) {
			// Because run wraps every exception, the cause is always the exception the program
			// itself threw.
			return e.getCause().getMessage();
		}
		// The program finished without throwing, so the test fails.
		throw new AssertionError("no error");
	}

	/** The given fields of each record of the file, in key order. */
	static List<String> rows(String file, String... fields) {
		List<String> out = new ArrayList<String>();
		// A file whose status is below 2 is treated as absent and gives an empty list. So a size-0
		// assertion also passes for a file that was never built.
		if (Masic.fileStatus(file) < 2)
			return out;
		Mrecord r = Masic.opens(file);
		// Walks the records from first to last with the file's own cursor, which is why results
		// come back in key order.
		for (boolean b = r.first(); b; b = r.next()) {
			List<String> v = new ArrayList<String>();
			for (String f : fields)
				v.add(r.get(f));
			// The fields are joined with one space in the order they were asked for; the expected
			// strings in the tests follow that order.
			out.add(String.join(" ", v));
		}
		r.close();
		return out;
	}

	void build(String... files) {
		for (String f : files)
			masic.build(f);
	}

	/**
	 * Both payDate and dueDate are set to the given payDate, and the status date is the effective
	 * date. Tests that need them different add the policy row directly.
	 */
	void policy(String no, String plan, String effective, String status, String mode, String premium, String payPeriod, String payDate) {
		masic.add("universallife@universal", "policyNo", no, "nameID", "N0000001", "planCode", plan, "effectiveDate", effective,
				"policyStatus1", status, "policyStatusDate1", effective, "branch", "001", "insuredAge", "30", "sum", "500000", "mode",
				mode, "regularPremium", premium, "payPeriod", payPeriod, "payDate", payDate, "dueDate", payDate);
	}

	/**
	 * Writes series 00000001 with the yearly premium as both its premium and its total, and a
	 * balance row on the series end date with the same AV, so that the series and the balance
	 * agree when the scan starts.
	 */
	void series(String no, String yearly, String av, String end) {
		masic.add("regularseries@universal", "policyNo", no, "seriesNo", "00000001", "seriesAtPremium", yearly, "totalPremium", yearly,
				"currentAv", av, "endSeriesDate", end, "endStatementSeriesDate", end, "endFirstYearDate", "25670115");
		masic.add("ulbalanceaccount@universal", "policyNo", no, "balanceDate", end, "rpAccount", av);
	}

	/**
	 * Every code added through this helper is a debit (dcFlag D).
	 */
	void accode(String kind, String premiumType, String acType) {
		masic.add("ulaccode@universal", "transactionType", kind, "premiumType", premiumType, "acType", acType, "dcFlag", "D");
	}

	/** U0000001: plan UL1 from 15 January 2566, paid monthly to the end of its first year, AV 10000 on 14 February 2567. */
	@Before
	public void policyOfTheMonth() {
		build("ulmasterinsolvent@universal", "ulhismasterinsolvent@universal", "partialwithdraw@universal", "ulrider@universal",
				"ulextrapremium@universal", "topupdetail@universal", "ulpremiumholiday@universal", "ulforce@universal",
				"uldebtpermit@universal", "dependent@mstpolicy", "investmentrate@universal", "loyaltybonus@universal",
				"promotionrate@universal", "ulregularfirstyear@universal", "ulloan@universal", "loanrate@universal", "ulinterest2567@universal",
				"ulstatement256702@universal");
		// Mode 0, a premium of 1000, paid to 0201 with payDate 25670115.
		policy("U0000001", "UL1", "25660115", "I", "0", "1000", "0201", "25670115");
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", "25360101");
		masic.add("planspec@universal", "planCode", "UL1", "planKind", "U", "endowType", "Y", "endowmentTerm", "20");
		masic.add("coirate@universal", "planCode", "UL1", "sex", "M", "startDate", "25600101", "age", "31", "rate", "1.2");
		// The fee rate of 30 is the FEE of 30.00 expected on the charge day.
		masic.add("feerate@universal", "planCode", "UL1", "startDate", "25600101", "rate", "30");
		// The series ends on 25670214, the day before the charge date 25670215 that the tests
		// scan.
		series("U0000001", "12000", "10000", "25670214");
		accode("COI", "RP", "601");
		accode("FEE", "RP", "602");
	}

	@Test
	public void chargeDayTakesCoiAndFeeFromTheSeries() {
		// The arguments are the charge date and the first and last policy of the range.
		run(() -> ULScanULMaster_new.main(new String[] { "25670215", "U0000001", "U0000001" }));

		// 500000 / 1000 x 1.20 (age 31) / 12 = 50.00; the plan's fee 30.00
		assertEquals(Arrays.asList("COI RP 00000001 00000050.0000 001.20 25670314", "FEE RP 00000001 00000030.0000 000.00 25670314"),
				rows("ulstatement256702@universal", "transactionType", "premiumType", "topupPayDate", "payment", "1000qx", "endOfDate"));
		// The submitBranch 001 is the policy's branch.
		assertEquals(Arrays.asList("001 25670215 U0000001 601 COI 000000050.00", "001 25670215 U0000001 602 FEE 000000030.00"),
				rows("ulac256702@universal", "submitBranch", "transactionDate", "policyNo", "acType", "transactionType", "amount"));
	}

	/**
	 * The loan interest is 9990 × 8 / 100 × 76 / 365 ≈ 166.41, from 1 December through 14
	 * February. Together with the loan, that is 10156.41, more than the AV of 10000. So the policy
	 * is forced, and the interest is cut to 10000 − 9990 = 10.00, which leaves the AV at zero.
	 */
	@Test
	public void loanAboveTheAccountValueForcesThePolicyAndRepaysTheLoan() {
		// The loan-transaction files carry the charge date in their names, so they must exist
		// before the scan writes to them.
		build("histulloan@universal", "remark@mstpolicy", "ulln25670215@universal", "ullnint25670215@universal");
		masic.add("ulloan@universal", "policyNo", "U0000001", "loanDate", "25661201", "loanAmount", "9990", "dueDate", "25661201",
				"registerNo", "00000042");
		// The loan rate of 8 is the 08.00 recorded with the 76 interest days.
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25600101", "rate", "8");
		// A rider with status N, which the forced policy must cancel.
		masic.add("ulrider@universal", "policyNo", "U0000001", "riderType", "HB1", "riderStatus", "N");

		run(() -> ULScanULMaster_new.main(new String[] { "25670215", "U0000001", "U0000001" }));

		// 9990 + 166.41 interest owe more than the AV 10000: forced "Y", the interest cut to the 10.00 left
		assertEquals(Arrays.asList("25670215 Y 00000042 25661201 009990.00 000010.00 0000000000.00 25670215"), rows("ulforce@universal",
				"forceDate", "forceStatus", "registerNo", "loanDate", "loanAmount", "loanInterest", "avAmount", "cutDate"));
		assertEquals(Arrays.asList("R 009990.00 000010.00 25661201 25670214"),
				rows("ulln25670215@universal", "loanType", "loanAmount", "loanInterest", "intFromDate", "intToDate"));
		assertEquals(Arrays.asList("076 08.00"), rows("ullnint25670215@universal", "intDay", "loanRate"));
		// RteReturnLoanTrans moves the loan to its history, RemarkFromTransaction leaves a remark
		assertEquals(0, rows("ulloan@universal", "policyNo").size());
		// The loan is repaid on the charge date with status Z and branch 000.
		assertEquals(Arrays.asList("Z 25670215 000"), rows("histulloan@universal", "status", "payBackDate", "branchReturn"));
		// A single remark with seqNo 001 and type 04; its text ends with the force status Y.
		assertEquals(Arrays.asList("001 04"), rows("remark@mstpolicy", "seqNo", "remarkType"));
		assertTrue(rows("remark@mstpolicy", "remarkText").get(0).endsWith(" (Y)"));
		// the series pays the loan (RL) and ends; the rider is cancelled through ProcessMasterAndLog
		assertEquals(Arrays.asList("RL RP 00010000.0000"), rows("ulstatement256702@universal", "transactionType", "premiumType", "payment"));
		// The whole AV of 10000 went to the loan, so the series holds zero and ends on the charge
		// date.
		assertEquals(Arrays.asList("000000000.000000 25670215"), rows("regularseries@universal", "currentAv", "endSeriesDate"));
		// A new balance row of zero on the charge date, after the seeded 25670214 row.
		assertEquals(Arrays.asList("25670214 0000010000.00", "25670215 0000000000.00"),
				rows("ulbalanceaccount@universal", "balanceDate", "rpAccount"));
		// The rider's status changes from N to C, dated on the charge date.
		assertEquals(Arrays.asList("HB1 C 25670215"), rows("ulrider@universal", "riderType", "riderStatus", "riderStatusDate"));
	}

	/**
	 * U0000002 is paid to period 0105 and is due again on 25660615. By the scan date of 25660815
	 * that due date is two months past, so the policy lapses on it. The lapse returns the AV less
	 * the surrender charge and reverses the July COI that was taken after the due date.
	 */
	@Test
	public void firstYearUnpaidLapsesThePolicyThroughTheMasterLog() {
		build("returncv@universal", "ulavpermit@universal", "ulinterest2566@universal", "ulstatement256608@universal",
				"loguniversallife@mstlogfile");
		// Maps log file number 001 to the universallife file, so that the status change can be
		// written to the master log.
		masic.add("filename@mstlogfile", "filenameNo", "001", "filename", "universallife@universal");
		masic.add("universallife@universal", "policyNo", "U0000002", "nameID", "N0000001", "planCode", "UL1", "effectiveDate",
				"25660115", "policyStatus1", "I", "policyStatusDate1", "25660115", "branch", "001", "mode", "0", "sum", "500000",
				"regularPremium", "1000", "payPeriod", "0105", "payDate", "25660515", "dueDate", "25660615");
		masic.add("regularseries@universal", "policyNo", "U0000002", "seriesNo", "00000001", "seriesAtPremium", "12000",
				"totalPremium", "12000", "currentAv", "3000", "endSeriesDate", "25660814", "endStatementSeriesDate", "25660814");
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000002", "balanceDate", "25660714", "rpAccount", "3050");
		// July's COI line, with linkYYYYMM 000000, is asserted after the run to link to 256608.
		masic.add("ulstatement256607@universal", "policyNo", "U0000002", "year", "0", "policyMonth", "6", "seqNo", "01", "endOfDate",
				"25660814", "transactionDate", "25660715", "topupPayDate", "00000001", "transactionType", "COI", "premiumType", "RP",
				"payment", "50", "ULAccount", "50", "linkYYYYMM", "000000");
		// A first-year surrender rate of 50 for RP: 3000 × 50 / 100 = 1500 as the charge, which
		// leaves 1500 net.
		masic.add("ulsurrenderrate@universal", "planCode", "UL1", "premiumType", "RP", "startDate", "25600101", "year", "1", "rate", "50");
		accode("RCO", "RP", "603");

		// paid to 0105, so the next due date 15 June passed two months ago: the policy lapses on that due date
		run(() -> ULScanULMaster_new.main(new String[] { "25660815", "U0000002", "U0000002" }));

		assertEquals(Arrays.asList("U0000002 L 25660615 I 25660115"),
				rows("universallife@universal", "policyNo", "policyStatus1", "policyStatusDate1", "oldPolicyStatus1", "oldPolicyStatusDate1")
						.subList(1, 2));
		// The master log records the change as an update (U) by the user Appl_N.
		assertEquals(Arrays.asList("U0000002 L U Appl_N"), rows("loguniversallife@mstlogfile", "policyNo", "policyStatus1",
				"operationType", "userID"));
		// the series' AV 3000 (the balance 3050 less the COI of July) is returned less the 50% surrender charge
		assertEquals(Arrays.asList("25660615 0000003000.00 0000001500.00 0000001500.00 N"),
				rows("returncv@universal", "calculateDate", "avAmount", "surenderCharge", "netAmount", "loanFlag"));
		// A premium-holiday row numbered 01 starts on the lapse date with flag L.
		assertEquals(Arrays.asList("01 25660615 L"), rows("ulpremiumholiday@universal", "sequence", "startDate", "flag"));
		// the COI of the month after the due date is given back and its line marked
		assertEquals(Arrays.asList("RCOI 00000050.0000 256607"), rows("ulstatement256608@universal", "transactionType", "payment", "linkYYYYMM"));
		// The reversal's account entry is written to the file of the month the test runs, not to a
		// file named after the scan date.
		assertEquals(Arrays.asList("001 RCO 000000050.00"), rows("ulac" + DateInfo.sysDate().substring(0, 6) + "@universal", "submitBranch",
				"transactionType", "amount"));
		assertEquals(Arrays.asList("COI 256608"), rows("ulstatement256607@universal", "transactionType", "linkYYYYMM"));
	}

	/**
	 * Plan UWA has endowType A and a first bonus year of 09. Receipts for pay years 09 and 10 are
	 * both paid (status P). Each receipt's premium comes from its rider text, and each earns the
	 * loyalty bonus rate of 2: 10000 × 2 / 100 = 200 and 12000 × 2 / 100 = 240.
	 */
	@Test
	public void wholeLifePlanPaysTheLoyaltyBonusTheDayAfterAPaymentFromYearTen() {
		build("ulinterest2566@universal", "ulstatement256603@universal", "rpfromav@universal");
		// Mode 1, paid to period 1001 on 25660301; the scan of 25660302 is the day after that
		// payment.
		policy("U0000003", "UWA", "25570301", "I", "1", "12000", "1001", "25660301");
		masic.add("planspec@universal", "planCode", "UWA", "planKind", "U", "endowType", "A", "endowmentTerm", "99", "firstBonusYear",
				"09");
		// the plan's bonus starts at pay year 09, so the receipt of year 09 earns it too
		masic.add("ulrctrl@universal", "rpNo", "R00000000000", "policyNo", "U0000003", "payPeriod", "0901", "payDate", "25650301",
				"currentStatus", "P", "originalStatus", "N");
		// The premium column of the bonus row is copied from this rider text, 000010000.
		masic.add("ulrprider@universal", "rpNo", "R00000000000", "seqNo", "1", "riderText", "000010000");
		masic.add("regularseries@universal", "policyNo", "U0000003", "seriesNo", "00000001", "seriesAtPremium", "12000",
				"totalPremium", "120000", "currentAv", "100000", "endSeriesDate", "25660228", "endStatementSeriesDate", "25660228");
		masic.add("ulrctrl@universal", "rpNo", "R00000000001", "policyNo", "U0000003", "payPeriod", "1001", "payDate", "25660301",
				"currentStatus", "P", "originalStatus", "N");
		masic.add("ulrprider@universal", "rpNo", "R00000000001", "seqNo", "1", "riderText", "000012000");
		masic.add("loyaltybonusrate@universal", "planCode", "UWA", "startDate", "25500101", "rate", "2");
		// Both bonuses are posted with acType 505.
		accode("LTB", "RP", "505");

		run(() -> ULScanULMaster_new.main(new String[] { "25660302", "U0000003", "U0000003" }));

		assertEquals(Arrays.asList("25650301 09 000010000 02.00 0000000200.00", "25660301 10 000012000 02.00 0000000240.00"),
				rows("loyaltybonus@universal", "transactionDate", "bonusYear", "premium", "percent", "bonusAmount"));
		// Only the year 10 bonus appears in the March statement, while both bonuses appear in the
		// accounting file.
		assertEquals(Arrays.asList("LTB RP 00000001 00000240.0000"),
				rows("ulstatement256603@universal", "transactionType", "premiumType", "topupPayDate", "payment"));
		assertEquals(Arrays.asList("505 LTB 000000200.00", "505 LTB 000000240.00"), rows("ulac256603@universal", "acType",
				"transactionType", "amount"));
		// Index 1 is U0000003, after U0000001 in key order. Its AV is 100000 + 200 + 240 = 100440.
		assertEquals("000100440.000000", rows("regularseries@universal", "currentAv").get(1));
	}

	@Test
	public void uzaAtRiskAmountCountsPastWithdrawals() {
		// A policy number with no letter prefix for plan UZA, the plan whose at-risk amount takes
		// withdrawals into account.
		String no = "35000001";
		policy(no, "UZA", "25660115", "I", "0", "100000", "0201", "25670115");
		masic.add("planspec@universal", "planCode", "UZA", "planKind", "U", "endowType", "Y", "endowmentTerm", "20");
		masic.add("coirate@universal", "planCode", "UZA", "sex", "M", "startDate", "25600101", "age", "31", "rate", "1.2");
		series(no, "1200000", "50000", "25670214");
		masic.add("partialwithdraw@universal", "policyType", "U", "policyNo", no, "transactionDate", "25661001", "seqNo", "01",
				"withdrawAv", "20000");
		// A withdrawal by another policy must not count. With its 7000 included, the at-risk
		// amount would be 53000 and the COI 5.30 instead of 6.00.
		masic.add("partialwithdraw@universal", "policyType", "U", "policyNo", "34999999", "transactionDate", "25661001", "seqNo",
				"01", "withdrawAv", "7000");

		run(() -> ULScanULMaster_new.main(new String[] { "25670215", no, no }));

		// at risk 1.3 x 100000 - (AV 50000 + withdrawn 20000) = 60000: 60 x 1.20 / 12
		assertEquals(Arrays.asList("COI 00000006.0000"), rows("ulstatement256702@universal", "transactionType", "payment"));
	}

	@Test
	public void maturedPolicyIsMarkedTerminated() {
		// Effective 25470215 on a plan with a 20-year endowment term, so the policy's term ends
		// exactly on the scan date 25670215.
		policy("U0000004", "UL1", "25470215", "I", "0", "1000", "2001", "25670115");

		run(() -> ULScanULMaster_new.main(new String[] { "25670215", "U0000004", "U0000004" }));

		assertEquals("U0000004 T 25670215 I", rows("universallife@universal", "policyNo", "policyStatus1", "policyStatusDate1",
				"oldPolicyStatus1").get(1));
	}

	@Test
	public void insolventPolicyLeavesTheNextPolicyOfTheRangeToTheMaster() {
		policy("U0000003", "UL1", "25470215", "N", "0", "1000", "2001", "25670115");
		masic.add("ulmasterinsolvent@universal", "policyNo", "U0000003", "insolventDate", "25660101", "policyStatus1", "I",
				"policyStatusDate1", "25470215");
		policy("U0000004", "UL1", "25470215", "I", "0", "1000", "2001", "25670115");

		// The range covers both policies, so the scan has to move on from the insolvent one to
		// U0000004.
		run(() -> ULScanULMaster_new.main(new String[] { "25670215", "U0000003", "U0000004" }));

		// both matured: the insolvent one in its insolvent row, the next one in the master
		assertEquals(Arrays.asList("U0000003 25660101 T 25670215"), rows("ulmasterinsolvent@universal", "policyNo", "insolventDate",
				"policyStatus1", "policyStatusDate1"));
		// U0000003 keeps N in the master, because the scan wrote its T to the insolvent row.
		assertEquals(Arrays.asList("U0000003 N", "U0000004 T"), rows("universallife@universal", "policyNo", "policyStatus1").subList(1, 3));
	}

	@Test
	public void policyWithoutItsNameRecordStopsTheScan() {
		// N0000009 has no name row, so the scan cannot find the person behind the policy.
		masic.add("universallife@universal", "policyNo", "U0000005", "nameID", "N0000009", "policyStatus1", "I");

		String message = error(() -> ULScanULMaster_new.main(new String[] { "25670215", "U0000005", "U0000005" }));

		// The message ends with the file name and the missing key in brackets.
		assertTrue(message, message.endsWith("name@mstperson (N0000009)"));
	}
}
