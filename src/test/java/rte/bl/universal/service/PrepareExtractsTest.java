/*
 * Runs PrepareUlLoan and PrepareUlMaster in child JVMs against files seeded through the
 * MasicFolder rule, then compares the text extracts they leave in DIR byte for byte. folder() runs
 * before each test and clean() after. folder() records which directories on the path to DIR were
 * missing, so clean() can delete the extracts and then exactly those directories. A test is
 * skipped, not failed, when DIR cannot be made. Each run's exit code is checked: 0 on success and
 * 99 in the failing cases set up here.
 */
package rte.bl.universal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import rte.MasicFolder;

/**
 * The month's extracts of the loans and of the policy master, which the batch programs write to
 * the company's fixed folder; the test makes the folder where it may and takes away what it made.
 */
public class PrepareExtractsTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * An absolute folder the programs write to. Each extract's name ends in the month passed to
	 * the program.
	 */
	private static final File DIR = new File("/c/rte/bl/universal/service");
	private final List<File> made = new ArrayList<File>();

	@Before
	public void folder() {
		// Walks up from DIR, collecting each missing directory deepest first. clean() then deletes
		// children before parents, which matters because File.delete removes only empty
		// directories.
		for (File d = DIR; d != null && !d.exists(); d = d.getParentFile())
			made.add(d);
		// The test is skipped where the folder cannot be made.
		Assume.assumeTrue(DIR.isDirectory() || DIR.mkdirs());
	}

	@After
	public void clean() {
		// Deletes every extract any test may write; deleting an absent file just returns false.
		for (String f : new String[] { "ulloan256701.dat", "ulhisloan256701.dat", "ulmast256701.dat", "ulrider256701.dat",
				"ulmast256702.dat", "ulrider256702.dat" })
			new File(DIR, f).delete();
		for (File d : made)
			d.delete();
	}

	/** Runs the program as a person would, in a JVM of its own since it ends with System.exit, and gives its exit code. */
	private int main(String program, String month) throws Exception {
		// The rule's root is passed on as masic.home, so the child reads the files seeded here.
		// Its output is discarded, and only the exit code is kept.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dmasic.home=" + masic.getRoot(), "-cp", System.getProperty("java.class.path"), "rte.bl.universal.service." + program,
				month).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		return p.waitFor();
	}

	private static String extract(String file) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the extract compares byte for byte.
		return new String(Files.readAllBytes(new File(DIR, file).toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void prepareUlLoanWritesTheLoansWithTheirInterestAtTheMonthsEnd() throws Exception {
		masic.add("universallife@universal", "policyNo", "U0000001", "planCode", "UL1");
		masic.add("ulloan@universal", "policyNo", "U0000001", "loanDate", "25670110", "loanAmount", "3000", "dueDate", "25670110",
				"receiptDate", "25670111", "accountDate", "25670115", "registerNo", "00000012", "status", "N", "payBackDate", "00000000");
		// A loan whose policy has no master record; the extract is expected to leave it out.
		masic.add("ulloan@universal", "policyNo", "U0000009", "loanDate", "25670110", "loanAmount", "100");
		masic.add("histulloan@universal", "policyNo", "U0000001", "loanDate", "25660110", "loanAmount", "2000", "dueDate", "25660110",
				"receiptDate", "25660111", "accountDate", "25660115", "payBackDate", "25661020", "registerNo", "00000011", "status", "P",
				"branchLoan", "001", "branchReturn", "002");
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UL1", "startDate", "25600101", "rate", "6");
		// Interest of 55.25 up to 25661019, returned on 25661020, the payBackDate. Both dates
		// appear in the history line.
		masic.add("lnrtrnu25661030@srvservice", "policyNo", "U0000001", "returnDate", "25661020", "interest", "55.25", "toDate",
				"25661019");

		assertEquals(0, main("PrepareUlLoan", "256701"));

		// The line carries 25670131, the last day of month 256701, and ends with CRLF.
		assertEquals("U000000125670110003000.00000000010852567013125670110256701112567011500000012N\r\n", extract("ulloan256701.dat"));
		assertEquals("U000000125660110002000.00000055.252566101925660110256601112566011500000011P25661020001002\r\n",
				extract("ulhisloan256701.dat"));
	}

	@Test
	public void prepareUlLoanRewritesAnOldExtractAndFailsWithoutItsFiles() throws Exception {
		// An old extract is put in place. With empty files, the run is expected to replace it with
		// an empty file.
		Files.write(new File(DIR, "ulloan256701.dat").toPath(), "an extract of an earlier run\r\n".getBytes(StandardCharsets.ISO_8859_1));
		for (String f : new String[] { "universallife@universal", "ulloan@universal", "histulloan@universal" })
			masic.build(f);

		assertEquals(0, main("PrepareUlLoan", "256701"));
		assertEquals("", extract("ulloan256701.dat"));
		// The assertion confirms the history file was there under the rule's root. Without it, the
		// run is expected to exit 99.
		assertTrue(new File(masic.getRoot(), "universal/histulloan").delete());
		assertEquals(99, main("PrepareUlLoan", "256701"));
	}

	@Test
	public void prepareUlMasterWritesEachPolicyWithItsPersonAndEveryRider() throws Exception {
		masic.add("universallife@universal", "policyNo", "U0000002", "nameID", "N0000002", "branch", "001", "planCode", "UL1",
				"policyStatus1", "I", "mode", "0", "effectiveDate", "25650115", "payPeriod", "0211", "dueDate", "25661215", "rpNo",
				"R00000000001", "contactAddressID", "A0000002", "insuredAge", "35", "sum", "500000", "regularPremium", "12000");
		// A policy whose nameID has no name record. The master extract is expected to hold one
		// line only.
		masic.add("universallife@universal", "policyNo", "U0000003", "nameID", "N0000009");
		masic.add("name@mstperson", "nameID", "N0000002", "personID", "P0000002");
		masic.add("person@mstperson", "personID", "P0000002", "sex", "M", "referenceID", "3100100000022");
		masic.add("address@mstperson", "addressID", "A0000002", "zipCode", "10110");
		masic.add("firstissue@mstpolicy", "policyNo", "U0000002", "policyDate", "25650120");
		masic.add("ulrprider@universal", "rpNo", "R00000000001", "seqNo", "1", "riderText", "000001000000050000000000SP1000000200000010");
		masic.add("ulstatement256701@universal", "policyNo", "U0000002", "seqNo", "01", "transactionType", "COI", "payment", "120.5");
		masic.add("ulstatement256701@universal", "policyNo", "U0000002", "seqNo", "02", "transactionType", "FEE", "payment", "40");
		masic.add("ulextrapremium@universal", "policyNo", "U0000002", "extraType", "RP", "startYear", "1", "noOfYear", "5", "EmRate",
				"50", "EPURate", "1.5");
		masic.add("ulextrapremium@universal", "policyNo", "U0000002", "extraType", "SP1", "startYear", "1", "premium", "30");
		masic.add("loyaltybonus@universal", "policyNo", "U0000002", "transactionDate", "25670115", "seriesNo", "00000001",
				"bonusAmount", "100");
		masic.add("ulrider@universal", "policyNo", "U0000002", "riderType", "SP1", "riderSum", "100000", "riderPremium", "200",
				"riderStatus", "I", "riderStatusDate", "25650115", "effectiveDate", "25650115");
		for (String f : new String[] { "nbapplication@cbranch", "ulunwtoacc@universal", "ulrctrl@universal", "topupdetail@universal" })
			masic.build(f);

		assertEquals(0, main("PrepareUlMaster", "256701"));

		String master = extract("ulmast256701.dat");
		assertTrue(master, master.startsWith("U0000002N0000002001   UL1 25650115I "));
		// This stretch includes firstissue's policyDate 25650120.
		assertTrue(master, master.contains("25650120000000210000015120000001205004000"));
		assertTrue(master, master.endsWith("0100150001505000100.00101103100100000022" + "00000000\r\n"));
		assertEquals(1, master.split("\r\n").length);
		// One line per ulrider record, ending with CRLF.
		assertEquals("U0000002SP100010000000000020000000030I2565011525650115 \r\n", extract("ulrider256701.dat"));
		// No ulstatement256702 file was seeded for this month, and the program is expected to exit
		// 99.
		assertEquals(99, main("PrepareUlMaster", "256702"));
	}
}
