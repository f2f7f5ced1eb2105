package rte.bl.universal.receipt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import manit.Masic;
import manit.Mrecord;
import rte.MasicFolder;
import utility.support.DateInfo;

/**
 * The records the receipt jobs read: universal-life policies of insured N0000001 (a woman, with
 * her title's abbreviation, an address with its tumbon and a mobile phone) sold by S000000001,
 * the plan UL1 (cover and pay to age 99), and the files the jobs open empty.
 */
class ReceiptWorld {

	/**
	 * Read once when the class loads, so all tests of a run share one today: if TODAY is 25670214,
	 * NEXT is 25670301.
	 */
	static final String TODAY = DateInfo.sysDate();
	/** The first of next month, so a period falling due then is neither late nor beyond 60 days. */
	static final String NEXT = DateInfo.nextMonth(TODAY.substring(0, 6) + "01", 1);

	final MasicFolder masic;

	ReceiptWorld(MasicFolder masic) {
		this.masic = masic;
		// These fields are static and outlive a test, so each world sets them again and nothing
		// from an earlier test carries over.
		ULRpReserved.endPolicy = WarnULPolicy.endPolicy = "99999999";
		ULRpReserved.reservedBranch = WarnULPolicy.reservedBranch = "000";
		ULReceiptServer.rcchg = ULReceiptServer.name = ULReceiptServer.person = null;
		// Built with no records; the jobs open them and must find them empty.
		for (String f : new String[] { "ulrider", "p_ulrider", "ulpremiumholiday", "ulrctrl", "ulrprider", "rpfromav", "ulextrapremium",
				"topupdetail", "ulloan", "tdrpnumber" })
			masic.build(f + "@universal");
		// The orpserved file is named by the current month, so its name follows TODAY.
		for (String f : new String[] { "remark@mstpolicy", "exclusive@mstpolicy", "generalinfo@mstpolicy", "firstissue@mstpolicy",
				"guardian@mstpolicy", "dependent@mstpolicy", "spouse@mstpolicy", "payer@mstperson", "employer@mstperson",
				"policy_r@cbranch", "movebenefit@cbranch", "xrpchg@cbranch", "policynotreqrp@receipt", "rpaskfor@receipt",
				"newrpaskfor@receipt", "newrpnumber@receipt", "rprider@receipt", "struct@sales", "rpprintqueue@bra001app",
				"orpserved" + TODAY.substring(0, 6) + "@cbranch" })
			masic.build(f);
		masic.add("planspec@universal", "planCode", "UL1", "planName", "UniversalOne", "planKind", "U", "endowType", "A",
				"endowmentTerm", "99", "payType", "A", "payTerm", "99");
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001", "preName", "Mrs", "firstName", "Somsri", "lastName",
				"Jaidee");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "F", "birthDate", "25310101");
		masic.add("prename@mstperson", "preName", "Mrs", "abbreviation", "Mrs.");
		masic.add("address@mstperson", "addressID", "A0000001", "address", "1 Road", "tumbon", "100101", "zipCode", "10100");
		masic.add("tumbon@mstperson", "tumbon", "100101", "tumbonName", "Borom", "amphurName", "Phra Nakhon", "provinceName", "Bangkok");
		masic.add("telephone@mstperson", "addressID", "A0000001", "phoneType", "M", "phoneSeq", "1", "phoneNo", "0812345678");
		masic.add("person@sales", "salesID", "S000000001", "personID", "12345678", "highStrid", "B000000000", "depositNo", "00042",
				"firstName", "Sale");
	}

	/** A policy in force paying 1000 regular and 200 top-up premium a period: dueDate is the master's. */
	void policy(String policyNo, String branch, String mode, String effectiveDate, String payPeriod, String dueDate) {
		masic.add("universallife@universal", "policyNo", policyNo, "nameID", "N0000001", "branch", branch, "salesID", "S000000001",
				"planCode", "UL1", "effectiveDate", effectiveDate, "policyStatus1", "I", "insuredAge", "35", "sum", "1000000",
				"regularPremium", "1000", "topUpPremium", "200", "mode", mode, "payPeriod", payPeriod, "dueDate", dueDate, "hivFlag",
				"N", "tabianLapseFlag", "N", "medical", "N", "contactAddressID", "A0000001", "lapseFlag", "N");
	}

	/** A monthly policy of branch 001 whose period 0412 falls due on NEXT. */
	void duePolicy(String policyNo) {
		// Monthly period 0412 is the 48th, due 47 months after the effective date. With NEXT
		// 25670301 the policy starts 25630401, and paid to 0411 its next period falls due on NEXT.
		policy(policyNo, "001", "0", DateInfo.nextMonth(NEXT, -47), "0411", NEXT);
	}

	/** A receipt in ulrctrl with its rider text of 1000 regular and 200 top-up premium. */
	void receipt(String rpNo, String policyNo, String payPeriod, String status, String effectiveDate, String dueDate) {
		// The premium 1200 is the policy's 1000 regular plus 200 top-up, the same amounts as the
		// rider text.
		masic.add("ulrctrl@universal", "rpNo", rpNo, "policyNo", policyNo, "payPeriod", payPeriod, "effectiveDate", effectiveDate,
				"effectiveDateThisPeriod", effectiveDate, "dueDate", dueDate, "premium", "1200", "mode", "0", "currentStatus", status,
				"originalStatus", "N", "requestDate", "00000000", "payDate", "00000000");
		masic.add("ulrprider@universal", "rpNo", rpNo, "seqNo", "1", "riderText", RIDER);
	}

	static final String RIDER = "000001000000000000000200";

	/** Every record of the file, each as name=value pairs of the fields asked for. */
	static List<String> rows(String file, String... fields) {
		List<String> rows = new ArrayList<String>();
		Mrecord r = Masic.opens(file);
		// Only a file whose status is 3 is read; any other status gives an empty list.
		for (boolean b = Masic.fileStatus(file) == 3 && r.first(); b; b = r.next()) {
			StringBuilder s = new StringBuilder();
			for (String f : fields)
				s.append(s.length() == 0 ? "" : " ").append(r.get(f));
			rows.add(s.toString());
		}
		return rows;
	}

	/**
	 * Runs a batch program's main in a JVM of its own, as a person would; gives what it printed.
	 * The Masic stand-in keeps one table per file and folder name in a process, so the folder is
	 * then named anew ("dir/.") for this process to read the files as the program left them.
	 */
	static String main(Class<?> program, String input, String... args) throws Exception {
		// The child runs this JVM's own java with the same class path and masic.home, so it sees
		// this test's classes and folder.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dmasic.home=" + System.getProperty("masic.home"), "-cp", System.getProperty("java.class.path"), program.getName()));
		command.addAll(Arrays.asList(args));
		File out = File.createTempFile("main", ".txt");
		// Output goes to a file rather than a pipe, so a program that prints a lot can't block on
		// a full pipe before waitFor returns. Its stderr is merged in.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		// ISO-8859-1 maps each char below 256 to one byte and back, so the input and the printed
		// text pass byte for byte.
		p.getOutputStream().write(input.getBytes(StandardCharsets.ISO_8859_1));
		// Closing stdin gives the program end of input, so a read past the given text returns
		// instead of waiting.
		p.getOutputStream().close();
		// A non-zero exit fails the test before the output is looked at.
		assertEquals(0, p.waitFor());
		String text = new String(java.nio.file.Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		out.delete();
		// Each call adds one more ".": root becomes root/. and then root/./., a new name every
		// time.
		System.setProperty("masic.home", new File(System.getProperty("masic.home"), ".").getPath());
		return text;
	}
}
