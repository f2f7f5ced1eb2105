/*
 * Builds one universal-life policy's statement files through the MasicFolder rule, then runs the
 * statement reports and the two search reports over them. Each report is started through run(),
 * which checks the status stored for its stream, and the records it wrote are read back through
 * records(). The expected statuses are 1 when lines are found, 2 for a policy, month or set of
 * criteria with nothing to show, 8 for too few arguments and 9 for a range that reaches a month
 * with no statement file.
 */
package rte.bl.universal.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import rte.InterfaceRpt;
import rte.MasicFolder;
import utility.support.DateInfo;

/** The reports of a policy's statement and the search of policies by their figures. */
public class StatementReportsTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Adds one line to the month's statement file. The name is ulstatement plus the six-digit
	 * year-month, so 256701 gives ulstatement256701@universal, and substring(4) gives a
	 * policyMonth of 01. Every line is for U0000001, insured age 35, year 02.
	 */
	private void line(String month, String seq, String date, String type, String premiumType, String payment, String ph, String ul,
			String rpNo) {
		masic.add("ulstatement" + month + "@universal", "policyNo", "U0000001", "insuredAge", "35", "year", "02", "policyMonth",
				month.substring(4), "seqNo", seq, "transactionDate", date, "transactionType", type, "premiumType", premiumType, "payment",
				payment, "PHAccount", ph, "ULAccount", ul, "referenceNo", rpNo);
	}

	/** January: a regular premium with its riders, two COI lines and the interest; February: a top-up and an EPU. */
	private void statement() {
		masic.add("universallife@universal", "policyNo", "U0000001", "effectiveDate", "25650115");
		// Only the PM lines carry a reference number. R00000000001 ties the January premium to the
		// receipt control record added below, with pay period 0201.
		line("256701", "01", "25670115", "PM", "RP", "1000", "900", "100", "R00000000001");
		// The two COI lines share a date, and the detail report is expected to show them as one
		// line of 150.50 (120.5 + 30).
		line("256701", "02", "25670115", "COI", "RP", "120.5", "0", "0", "");
		line("256701", "03", "25670115", "COI", "RP", "30", "0", "0", "");
		line("256701", "04", "25670131", "INT", "RP", "5.25", "0", "0", "");
		line("256702", "01", "25670215", "PM", "TP", "500", "490", "10", "R00000000002");
		line("256702", "02", "25670215", "EPU", "RP", "12", "0", "0", "");
		// Only R00000000001 has receipt control and rider rows. The February top-up's R00000000002
		// has none, and its pay period shows as 0000 in the reports.
		masic.add("ulrctrl@universal", "rpNo", "R00000000001", "policyNo", "U0000001", "payPeriod", "0201");
		masic.add("ulrprider@universal", "rpNo", "R00000000001", "seqNo", "1", "riderText", "000001000000050000000000SP1000000200000010");
		// Built with no rows, so the file is present but holds nothing.
		masic.build("rpfromav@universal");
	}

	/**
	 * Puts "false", "bluniversal" and the stream name ahead of the caller's arguments, so three
	 * arguments give an array of six. The outcome is the status string stored for that stream, not
	 * a return value of makeReport.
	 */
	private static String run(InterfaceRpt report, String stream, String... args) throws Exception {
		String[] all = new String[args.length + 3];
		all[0] = "false";
		all[1] = "bluniversal";
		all[2] = stream;
		System.arraycopy(args, 0, all, 3, args.length);
		report.makeReport(all);
		return MasicFolder.reportStatus(stream);
	}

	/** The stream's records, each as the named fields joined by blanks. */
	private static String[] records(String stream, String... fields) {
		// Walks the stream from first to last record and joins the chosen fields of each with
		// single blanks, in the order the fields are named.
		Vector<String> v = new Vector<String>();
		Mrecord r = Masic.opens(stream + "@report");
		for (boolean more = r.first(); more; more = r.next()) {
			StringBuilder b = new StringBuilder();
			for (String f : fields)
				b.append(b.length() > 0 ? " " : "").append(r.get(f));
			v.add(b.toString());
		}
		return v.toArray(new String[0]);
	}

	@Test
	public void rptUlStmByPolicyTotalsEachDatesPremiumsInTheirOrder() throws Exception {
		statement();

		assertEquals("1", run(new RteRptUlStmByPolicy(), "p1", "U0000001", "25670101", "25670228"));

		// The stream holds 15 records for six statement lines, so the checks pick the indexes 0,
		// 2, 3, 5 and 11 rather than consecutive ones.
		String[] r = records("p1", "transactionDate", "seq", "payPeriod", "payment", "ULAccount", "PHAccount");
		assertEquals(15, r.length);
		// The premium keeps its split: 1000 paid, 100 to the UL account and 900 to the PH account,
		// with pay period 0201 from the receipt control record.
		assertEquals("25670115 1 0201 00001000.0000 00000100.0000 00000900.0000", r[0]);
		assertEquals("25670115 3 0000 00000210.0000 00000210.0000 00000000.0000", r[2]);
		assertEquals("25670115 4 0000 00000050.0000 00000050.0000 00000000.0000", r[3]);
		assertEquals("25670131 1 0000 00000000.0000 00000000.0000 00000000.0000", r[5]);
		assertEquals("25670215 2 0000 00000500.0000 00000010.0000 00000490.0000", r[11]);
		// With no end date the report returns 8. The unknown U0000009 gives 2. An end date in
		// March, which has no statement file in this test, gives 9.
		assertEquals("8", run(new RteRptUlStmByPolicy(), "p2", "U0000001", "25670101"));
		assertEquals("2", run(new RteRptUlStmByPolicy(), "p3", "U0000009", "25670101", "25670228"));
		assertEquals("9", run(new RteRptUlStmByPolicy(), "p4", "U0000001", "25670101", "25670331"));
	}

	@Test
	public void rptUlStmByPolicyTakesTheEndDateAndNoOtherPolicysDate() throws Exception {
		statement();
		// A March line for a different policy, so the March file exists but holds nothing for
		// U0000001.
		masic.add("ulstatement256703@universal", "policyNo", "U0000002", "seqNo", "01", "transactionDate", "25670310",
				"transactionType", "PM", "premiumType", "TP", "payment", "80");

		// The end date equals the top-up's date 25670215 and the top-up still appears at index 11,
		// so the end date is inclusive.
		assertEquals("1", run(new RteRptUlStmByPolicy(), "p5", "U0000001", "25670101", "25670215"));
		String[] r = records("p5", "transactionDate", "seq", "payment");
		assertEquals(15, r.length);
		assertEquals("25670215 2 00000500.0000", r[11]);
		// With the March file present, a March range for U0000001 gives 2 instead of 9.
		assertEquals("2", run(new RteRptUlStmByPolicy(), "p6", "U0000001", "25670301", "25670331"));
	}

	@Test
	public void cpUlStmByPolicyGroupsEachPoliciesPremiumsAndMarksOneWithout() throws Exception {
		statement();

		// Two eight-character policy numbers are packed into one argument, with the unknown one
		// first.
		assertEquals("1", run(new CpUlStmByPolicy(), "c1", "U0000009U0000001", "25670101", "25670228"));

		String[] r = records("c1", "policyNo", "transactionDate", "payPeriod", "seq", "premiumType", "payment", "ULAccount", "PHAccount");
		// Twelve records, with U0000001's lines ahead of U0000009 even though U0000009 was asked
		// first. U0000009 gets one record of 9s and zero amounts, marking a policy with no
		// premiums.
		assertEquals(12, r.length);
		assertEquals("U0000001 25670115 0201 01 RP 00001000.0000 00000100.0000 00000900.0000", r[0]);
		assertEquals("U0000001 25670115 0201 03 RD 00000210.0000 00000210.0000 00000000.0000", r[2]);
		assertEquals("U0000001 25670215 0000 02 TP 00000500.0000 00000010.0000 00000490.0000", r[5]);
		assertEquals("U0000009 99999999 9999 01 RP 00000000.0000 00000000.0000 00000000.0000", r[8]);
		assertEquals("8", run(new CpUlStmByPolicy(), "c2", "U0000001", "25670101"));
		assertEquals("9", run(new CpUlStmByPolicy(), "c3", "U0000001", "25670101", "25670331"));
	}

	@Test
	public void cpDetailAccUlStmListsTheDeductionsAndCreditsMergingEachMonthsCharge() throws Exception {
		statement();

		assertEquals("1", run(new CpDetailAccUlStm(), "d1", "U0000001", "25670101", "25670228"));

		// Only charges and credits appear. The two same-day COI lines become one of 150.50,
		// interest stays as its own line, and the EPU of 25670215 carries a toDate of 25670315.
		// The PM lines are left out.
		assertArrayEquals(new String[] { "25670115 05 COI 01 00000150.5000 00000000", "25670131 02 INT RP 00000005.2500 00000000",
				"25670215 08 EPU 02 00000012.0000 25670315" },
				records("d1", "transactionDate", "seq", "transactionType", "premiumType", "payment", "toDate"));
		assertEquals("2", run(new CpDetailAccUlStm(), "d2", "U0000009", "25670101", "25670228"));
		assertEquals("8", run(new CpDetailAccUlStm(), "d3", "U0000001", "25670101"));
		assertEquals("9", run(new CpDetailAccUlStm(), "d4", "U0000001", "25670101", "25670331"));
	}

	@Test
	public void searchStatementGivesThePolicysOrTheTypesLinesOfTheMonth() throws Exception {
		statement();
		// A second policy's COI line in the same month, so the search by type must cross policies.
		masic.add("ulstatement256701@universal", "policyNo", "U0000002", "seqNo", "01", "transactionDate", "25670120",
				"transactionType", "COI", "payment", "80");

		// The second argument is either a policy number for that policy's lines, or all zeros with
		// a transaction type for every policy's lines of that type.
		assertEquals("1", run(new RteSearchStatement(), "s1", "256701", "U0000001", "ALL"));
		assertEquals("1", run(new RteSearchStatement(), "s2", "256701", "00000000", "COI"));

		// All four January lines of U0000001 come back. Amounts here have two decimals, unlike the
		// four in the statement reports.
		assertEquals(4, records("s1", "policyNo").length);
		assertEquals("PM RP 00001000.00 00000900.00 R00000000001",
				records("s1", "transactionType", "premiumType", "payment", "PHAccount", "referenceNo")[0]);
		assertArrayEquals(new String[] { "U0000001 00000120.50", "U0000001 00000030.00", "U0000002 00000080.00" },
				records("s2", "policyNo", "payment"));
		// The unknown policy gives 2, a missing type argument 8, and month 256703, which has no
		// statement file, 9.
		assertEquals("2", run(new RteSearchStatement(), "s3", "256701", "U0000009", "ALL"));
		assertEquals("8", run(new RteSearchStatement(), "s4", "256701", "U0000001"));
		assertEquals("9", run(new RteSearchStatement(), "s5", "256703", "U0000001", "ALL"));
	}

	@Test
	public void searchPolicyListsThePoliciesWithinTheFiguresAsked() throws Exception {
		// The balance and loan rows are dated with the run's system date, not a fixed day.
		String today = DateInfo.sysDate();
		masic.add("universallife@universal", "policyNo", "U0000001", "planCode", "UL1", "policyStatus1", "I", "mode", "0",
				"effectiveDate", "25650115", "payPeriod", "0211", "dueDate", "25661215");
		masic.add("universallife@universal", "policyNo", "U0000002", "planCode", "UL1", "policyStatus1", "L", "mode", "0",
				"effectiveDate", "25650115", "payPeriod", "0211", "dueDate", "25661215");
		masic.build("ordmast@mstpolicy");
		// The expected avAmount of 17000.00 is rpAccount 15000 plus tpAccount 2000.
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000001", "balanceDate", today, "rpAccount", "15000", "tpAccount", "2000");
		masic.add("ulloan@universal", "policyNo", "U0000001", "loanDate", today, "loanAmount", "3000", "dueDate", today);
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25600101", "rate", "6");
		// U0000002 has policyStatus1 L while the second criterion asks for I, so only U0000001
		// matches. The test changes only index 6, from 0 to 2, which leaves no match and status 2.
		String[] ask = { "ALL", "I", "8", "2560010125701231", "9999", "1000", "0", "2560010125701231" };

		assertEquals("1", run(new RteSearchPolicy(), "q1", ask));

		assertArrayEquals(new String[] { "U0000001 0000017000.00 0000003000.00 25661215" },
				records("q1", "policyNo", "avAmount", "loanAmount", "nextDue"));
		ask[6] = "2";
		assertEquals("2", run(new RteSearchPolicy(), "q2", ask));
		// Only three criteria give 8.
		assertEquals("8", run(new RteSearchPolicy(), "q3", "ALL", "I", "8"));
	}
}
