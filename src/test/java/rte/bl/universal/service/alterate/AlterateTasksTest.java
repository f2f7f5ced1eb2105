/*
 * Exercises the tasks and the report over the daily alteration files. They stamp a receipt number
 * or a register number and print date, sum up a branch's alterations into a report stream, keep
 * monthly statistics and log services. Most tests seed rows through alteration(), which writes one
 * change of mode and sum with cancelFlag N into the file of its accounting date. The tasks are
 * then called with string or object arrays and checked by status, by value or by the rows left on
 * file.
 */
package rte.bl.universal.service.alterate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;

/** The tasks and report over the alteration files: numbering, statistics and the summary. */
public class AlterateTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/** An alteration of the policy's mode, sum and one rider, submitted at the branch. */
	private void alteration(String accDate, String branch, String policyNo, String time) {
		// The file name ends in the accounting date, so rows for 25670115 and 25670130 go to
		// different files.
		masic.add("alutrn" + accDate + "@universal", "policyNo", policyNo, "transactionDate", accDate, "transactionTime", time,
				"keyTransaction", "01", "submitBranch", branch, "oldMode", "1", "newMode", "2", "oldSum", "100000", "newSum",
				"200000", "registerNo", "000001", "cancelFlag", "N");
	}

	@Test
	public void updateUlRcpNoNumbersTheReceiptOfTheAlteration() {
		alteration("25670115", "001", "U0000001", "101010");
		masic.add("alcoi25670115@universal", "policyNo", "U0000001", "transactionDate", "25670115", "transactionTime", "101010");

		// Arguments are the file date, policy, transaction date and time, receipt number and key
		// transaction. The alcoi row with the same policy, date and time is expected to get rcpNo
		// 010670000007.
		assertEquals(0, new RteUpdateUlRcpNo().execute(new String[] { "25670115", "U0000001", "25670115", "101010",
				"010670000007", "01" }).status());

		Mrecord coi = Masic.opens("alcoi25670115@universal");
		assertTrue(coi.first());
		assertEquals("010670000007", coi.get("rcpNo"));
		// No alutrn file exists for 25670130, so the status is 2 and the value ends with the
		// missing file's name.
		Result missing = new RteUpdateUlRcpNo().execute(new String[] { "25670130", "U0000001", "25670130", "101010", "1", "01" });
		assertEquals(2, missing.status());
		assertTrue(missing.value().toString().endsWith("alutrn25670130@universal"));
	}

	@Test
	public void updateUlRegisterNoRegistersTheAlteration() {
		alteration("25670115", "001", "U0000001", "101010");

		// The register number 000099 replaces the 000001 set by alteration(), and printDate
		// becomes 25670120.
		assertEquals(0, new RteUpdateUlRegisterNo().execute(new String[] { "25670115", "U0000001", "25670115", "101010",
				"000099", "25670120", "01" }).status());

		Mrecord trn = Masic.opens("alutrn25670115@universal");
		assertTrue(trn.first());
		assertEquals("000099", trn.get("registerNo"));
		assertEquals("25670120", trn.get("printDate"));
	}

	@Test
	public void sumAlterateWritesTheBranchsAlterationsToItsStreamWithStatus1() throws Exception {
		alteration("25670115", "001", "U0000001", "101010");
		alteration("25670115", "001", "U0000002", "101010");
		// A row with cancelFlag C, and below one from branch 002, are both left out, so the stream
		// keeps two rows for branch 001.
		masic.add("alutrn25670115@universal", "policyNo", "U0000003", "transactionDate", "25670115", "transactionTime", "101010",
				"keyTransaction", "01", "submitBranch", "001", "cancelFlag", "C");
		alteration("25670115", "002", "U0000004", "101010");

		new RteSumAlterate().makeReport(new String[] { "false", "bluniversal", "sum1", "25670115", "A", "001" });

		assertEquals("1", MasicFolder.reportStatus("sum1"));
		Mrecord stream = Masic.opens("sum1@report");
		assertEquals(2, stream.fileSize());
		assertTrue(stream.first());
		assertEquals("U0000001", stream.get("policyNo"));
		// Changed items are marked with X. The mode went from 1 to 2 and the sum rose from 100000
		// to 200000, so incSum is X and decSum is blank.
		assertEquals("X", stream.get("mode"));
		assertEquals("X", stream.get("incSum"));
		assertEquals(" ", stream.get("decSum"));
	}

	@Test
	public void sumAlterateStatusTellsWrongArgumentsNoDataAndFailure() throws Exception {
		// The file exists but is empty. Too few arguments give 8, no rows give 2, and the
		// seven-digit date 2567013 gives 9.
		masic.build("alutrn25670115@universal");
		new RteSumAlterate().makeReport(new String[] { "false", "bluniversal", "sum1", "25670115" });
		new RteSumAlterate().makeReport(new String[] { "false", "bluniversal", "sum2", "25670115", "A", "001" });
		new RteSumAlterate().makeReport(new String[] { "false", "bluniversal", "sum3", "2567013", "A", "001" });

		assertEquals("8", MasicFolder.reportStatus("sum1"));
		assertEquals("2", MasicFolder.reportStatus("sum2"));
		assertEquals("9", MasicFolder.reportStatus("sum3"));
	}

	@Test
	public void statisticUIAlterateAddsSearchesAndDeletesTheMonthsCounts() {
		masic.build("almasterstatistic@srvservice");
		// January rows for branches 000, 001 and 002, spread over two day files.
		alteration("25670115", "000", "U0000001", "101010");
		alteration("25670130", "001", "U0000002", "101010");
		alteration("25670130", "002", "U0000003", "101010");

		// Operation 1 counts month 256701. Operation 3 with year 2567 returns two groups, where
		// head holds count 1 for branch 000 and branch holds count 2 for the other two.
		assertEquals(0, new RteStatisticUIAlterate().execute(new Object[] { "1", "256701" }).status());

		Result found = new RteStatisticUIAlterate().execute(new Object[] { "3", "2567" });
		assertEquals(0, found.status());
		String[] head = (String[]) ((Vector) ((Vector) found.value()).get(0)).get(0);
		String[] branch = (String[]) ((Vector) ((Vector) found.value()).get(1)).get(0);
		assertEquals("000000001", head[0]);
		assertEquals("000000002", branch[0]);
		assertEquals("000000002", branch[5]);
		assertEquals("000000000", branch[6]);
		assertEquals("0", branch[14]);

		// After operation 2 deletes the month's counts, the year search returns status 1.
		assertEquals(0, new RteStatisticUIAlterate().execute(new Object[] { "2", "256701" }).status());
		assertEquals(1, new RteStatisticUIAlterate().execute(new Object[] { "3", "2567" }).status());
	}

	@Test
	public void checkTransactionLogsAServiceAndDeletesOnlyTheLatestOne() {
		masic.build("servuniversal@universal");
		// The first entry's four-digit time 0900 is stored padded as 090000.
		String[] first = { "I", "U", "U0000001", "25670115", "0900", "AL", "A000001", "K1" };
		String[] second = { "I", "U", "U0000001", "25670116", "100000", "MD", "A000001", "" };

		assertEquals(0, new RteCheckTransaction().execute(first).status());
		assertEquals(0, new RteCheckTransaction().execute(second).status());
		// Deleting the first, older entry gives 1. Deleting the latest, with user A000002, gives 0
		// and records that user as deleteID, while the first entry keeps 0000000.
		first[0] = "D";
		assertEquals(1, new RteCheckTransaction().execute(first).status());
		second[0] = "D";
		second[6] = "A000002";
		assertEquals(0, new RteCheckTransaction().execute(second).status());

		Mrecord log = Masic.opens("servuniversal@universal");
		assertTrue(log.first());
		assertEquals("090000", log.get("serviceTime"));
		assertEquals("0000000", log.get("deleteID"));
		assertTrue(log.next());
		assertEquals("A000002", log.get("deleteID"));
	}
}
