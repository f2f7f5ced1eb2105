/*
 * Checks the renewal-side tasks: SearchUlAc's premium-account totals for today, FindInterestRate's
 * rate lookup, the renewal-charge and top-up-detail reports, and InsertUlBenefitRenewToAcc's
 * postings to the monthly accounting file. TODAY and ACC come from the system date, so the account
 * file SearchUlAc reads is named from the accounting date. holder() seeds a policy and its person
 * record, so the reports can print the holder's name with the abbreviation from prename. The
 * reports are run with the usual flag, user and stream arguments, and each result is read back
 * through MasicFolder.reportStatus and the named stream.
 */
package rte.bl.universal.service.renew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

/** The renewal reports, the account totals of a day, the benefit posting and the rate lookup. */
public class RenewReportsTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * The ulac file in the first test takes its month from ACC's first six characters.
	 */
	static final String TODAY = DateInfo.sysDate(), ACC = AccDateInfo.checkAccDate(TODAY);

	private void holder(String policyNo, String branch) {
		// The name ID and person ID replace the policy number's first letter with N or P; for
		// example, U0000001 gives N0000001.
		masic.add("universallife@universal", "policyNo", policyNo, "nameID", "N" + policyNo.substring(1), "branch", branch);
		masic.add("name@mstperson", "nameID", "N" + policyNo.substring(1), "personID", "P" + policyNo.substring(1), "preName", "MR.",
				"firstName", "SOMCHAI", "lastName", "JAIDEE");
	}

	@Test
	public void searchUlAcSumsTodaysPremiumAccountsOfThePolicy() {
		// The file name comes from ACC, so the lines seeded here are the ones SearchUlAc reads for
		// today.
		String ulac = "ulac" + ACC.substring(0, 6) + "@universal";
		masic.add(ulac, "submitBranch", "000", "transactionDate", TODAY, "policyNo", "U0000001", "acType", "403", "dcFlag", "C",
				"premiumType", "RP", "seqNo", "01", "PHAccount", "900.5", "ULAccount", "99.5");
		masic.add(ulac, "submitBranch", "000", "transactionDate", TODAY, "policyNo", "U0000001", "acType", "405", "dcFlag", "C",
				"premiumType", "TP", "seqNo", "01", "PHAccount", "100", "ULAccount", "0");
		masic.add(ulac, "submitBranch", "000", "transactionDate", TODAY, "policyNo", "U0000001", "acType", "550", "dcFlag", "D",
				"premiumType", "OT", "seqNo", "01", "PHAccount", "7", "ULAccount", "7");

		Result r = new SearchUlAc().execute(new String[] { "", "U0000001" });

		assertEquals(0, r.status());
		// PHAccount: 900.5 + 100 = 1000.5; ULAccount: 99.5 + 0 = 99.5. The 550 debit line is not
		// counted, and the totals print with four decimals.
		assertArrayEquals(new String[] { "1000.5000", "99.5000" }, (String[]) r.value());
		// A policy without lines still returns a pair of zero totals.
		assertArrayEquals(new String[] { "0.0000", "0.0000" }, (String[]) new SearchUlAc().execute(new String[] { "", "U0000002" }).value());
	}

	@Test
	public void findInterestRateTakesTheRateInForceOnTheDate() throws Exception {
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25660101", "rate", "4.5");
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25670101", "rate", "5");
		masic.add("ulmatunpaidrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25660101", "rate", "1.25");

		assertEquals("04.50", FindInterestRate.findRate("I", "UL1", "25660101"));
		assertEquals("05.00", FindInterestRate.findRate("I", "UL1", "25680101"));
		assertEquals("04.50", FindInterestRate.findRate("I", "UL1", "25661231"));
		assertEquals("01.25", FindInterestRate.findRate("M", "UL1", "25670601"));
		// A plan with no rate gives 0.00, which is narrower than the 05.00 form.
		assertEquals("0.00", FindInterestRate.findRate("I", "UL2", "25670101"));
		// padBlank pads on the right to the given width.
		assertEquals("UL1 ", FindInterestRate.padBlank("UL1", 4));
	}

	private void renewal(String policyNo, String date, String branch, String cancel) {
		masic.add("ure25670115@srvservice", "policyNo", policyNo, "transactionDate", date, "sequence", "01", "submitBranch", branch,
				"cancelFlag", cancel);
		masic.add("uldeductcoi25670115@srvservice", "policyType", "U", "policyNo", policyNo, "transactionDate", date, "coi", "50.25",
				"pf", "20", "fee", "200");
	}

	@Test
	public void renewalChargeListsTheBranchsRenewalsOfTheDayWithTheirCharges() throws Exception {
		holder("U0000001", "005");
		holder("U0000002", "005");
		masic.add("prename@mstperson", "preName", "MR.", "abbreviation", "Mr.");
		renewal("U0000001", "25670110", "001", " ");
		renewal("U0000002", "25670110", "001", "C");
		renewal("U0000003", "25670110", "002", " ");
		// Of the four renewals only U0000001's counts: U0000002's is cancelled, U0000003's is at
		// branch 002 and U0000004's is dated 25670111.
		renewal("U0000004", "25670111", "001", " ");
		masic.add("uldebt25670115@universal", "policyNo", "U0000001", "transactionDate", "25670110", "debtType", "COI", "debtAmount", "30");

		new BlRptRenewalCharge().makeReport(new String[] { "false", "bluniversal", "rc1", "25670110", "1", "001" });

		assertEquals("1", MasicFolder.reportStatus("rc1"));
		Mrecord rc = Masic.opens("rc1@report");
		assertEquals(1, rc.fileSize());
		assertTrue(rc.first());
		// The name is built from the prename abbreviation, then the first and last names separated
		// by one blank.
		assertEquals("Mr.SOMCHAI JAIDEE", rc.get("policyName"));
		assertEquals("0000000050.25", rc.get("COI"));
		assertEquals("0000000030.00", rc.get("DCOI"));
		// The branch printed is the holder's 005, not the submitting branch 001.
		assertEquals("005", rc.get("branch"));
		// Without the trailing arguments the report ends with status 9.
		new BlRptRenewalCharge().makeReport(new String[] { "false", "bluniversal", "rc2", "25670110" });
		assertEquals("9", MasicFolder.reportStatus("rc2"));
	}

	private void topUp(String policyNo, String time, String premium, String branch) {
		masic.add("ultp25670115@universal", "policyType", "U", "policyNo", policyNo, "transactionDate", "25670110", "payPeriod", "0101",
				"sequence", time, "inputDate", "25670111", "topupPremium", premium, "ownerBranch", "005", "submitBranch", branch);
	}

	@Test
	public void tpDetailMergesABranchsTopUpsOfAPolicyAndDay() throws Exception {
		holder("U0000001", "005");
		masic.add("prename@mstperson", "preName", "MR.", "abbreviation", "Mr.");
		topUp("U0000001", "01", "10000", "001");
		topUp("U0000001", "02", "5000", "001");
		topUp("U0000001", "03", "7000", "002");

		new ReportTpDetail().makeReport(new String[] { "false", "bluniversal", "tp1", "U", "25670115", "001" });
		new ReportTpDetail().makeReport(new String[] { "false", "bluniversal", "tp2", "U", "25670115", "003" });
		new ReportTpDetail().makeReport(new String[] { "false", "bluniversal", "tp3", "U", "25670130", "001" });
		new ReportTpDetail().makeReport(new String[] { "false", "bluniversal", "tp4", "U" });

		assertEquals("1", MasicFolder.reportStatus("tp1"));
		Mrecord tp = Masic.opens("tp1@report");
		assertEquals(1, tp.fileSize());
		assertTrue(tp.first());
		// The two branch-001 top-ups of the policy merge into one row: 10000 + 5000 = 15000. The
		// branch-002 top-up is left out.
		assertEquals("000015000", tp.get("topupPremium"));
		assertEquals("02", tp.get("pc108"));
		// This report puts two blanks between the first and last names.
		assertEquals("Mr.SOMCHAI  JAIDEE", tp.get("name"));
		// Branch 003 has no top-ups, and the test expects status 2.
		assertEquals("2", MasicFolder.reportStatus("tp2"));
		// No ultp file was added for 25670130, and the test expects 9; with no day or branch at
		// all, it expects 8.
		assertEquals("9", MasicFolder.reportStatus("tp3"));
		assertEquals("8", MasicFolder.reportStatus("tp4"));
	}

	@Test
	public void benefitRenewToAccPostsTheCommissionAndTaxOfASubmission() throws Exception {
		masic.add("uldsubmit@universal", "submitNo", "001670000009", "rpNo", "1", "tempPolicyNo", "U0000001");
		masic.add("ulsummaryvoucher@universal", "submitNo", "001670000009", "submitBranch", "001", "submitDate", "25670110", "forBranch",
				"005", "commission", "100", "travel", "0", "depositAmount", "0", "taxAmount", "7", "reserve", "X");
		masic.add("ulsummaryvoucher@universal", "submitNo", "001670000010", "submitBranch", "001", "submitDate", "25670110",
				"commission", "100", "reserve", " ");

		InsertUlBenefitRenewToAcc.main(new String[] { "25670110", "001670000009" });
		InsertUlBenefitRenewToAcc.main(new String[] { "25670110", "001670000010" });

		Mrecord ac = Masic.opens("ulac256701@universal");
		// The travel and deposit of 0 post nothing, and submission 010, whose reserve is blank,
		// posts nothing either, so two records remain.
		assertEquals(2, ac.fileSize());
		assertTrue(ac.first());
		// A submission with reserve X posts the commission as type 550 debit under the policy
		// found in uldsubmit, and the tax as 702 credit under the submission number.
		assertEquals("550D000000100.00U0000001", ac.get("acType") + ac.get("dcFlag") + ac.get("amount") + ac.get("policyNo"));
		assertTrue(ac.next());
		assertEquals("702C000000007.00001670000009", ac.get("acType") + ac.get("dcFlag") + ac.get("amount") + ac.get("submitNo"));
	}

	@Test
	public void benefitRenewToAccPostsBothAmountsOfEachPair() throws Exception {
		masic.add("uldsubmit@universal", "submitNo", "001670000011", "rpNo", "1", "tempPolicyNo", "U0000001");
		masic.add("ulsummaryvoucher@universal", "submitNo", "001670000011", "submitBranch", "001", "submitDate", "25670110", "forBranch",
				"005", "commission", "100", "travel", "50", "depositAmount", "30", "taxAmount", "7", "reserve", "X");

		InsertUlBenefitRenewToAcc.main(new String[] { "25670110", "001670000011" });

		Mrecord ac = Masic.opens("ulac256701@universal");
		String types = "";
		for (boolean b = ac.first(); b; b = ac.next())
			types += ac.get("acType") + ac.get("amount") + " ";
		// Non-zero travel and deposit add types 551 and 701, and the four amounts come in file
		// order 550, 551, 701, 702.
		assertEquals("550000000100.00 551000000050.00 701000000030.00 702000000007.00 ", types);
	}
}
