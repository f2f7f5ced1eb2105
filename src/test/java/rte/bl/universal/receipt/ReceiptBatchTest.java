/*
 * Tests for the receipt batch programs and the receipt tasks' own mains, each started through
 * ReceiptWorld.main with the program class, the text fed to its input and its arguments. The
 * returned text is what some tests search. ReceiptWorld, made anew for each test on that test's
 * MasicFolder, files the policies, names and addresses. Its rows method reads chosen fields of a
 * file as one space-joined string per row, which the tests compare with expected lists.
 */
package rte.bl.universal.receipt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rte.bl.universal.receipt.ReceiptWorld.RIDER;
import static rte.bl.universal.receipt.ReceiptWorld.TODAY;
import static rte.bl.universal.receipt.ReceiptWorld.rows;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import rte.MasicFolder;

/** The receipt batch programs, and the tasks' own mains, each started as a person would. */
public class ReceiptBatchTest {

	/**
	 * A new test instance, and with it a new folder, is made for each test method.
	 */
	@Rule
	public MasicFolder masic = new MasicFolder();

	ReceiptWorld world;

	@Before
	public void setUp() {
		// The world must be made after the rule has set up the folder, which is why this runs in
		// @Before and not in a field initializer.
		world = new ReceiptWorld(masic);
	}

	/**
	 * The fields of the reserved-receipt file that the reservation tests compare, in this order.
	 */
	static final String[] SERVED = { "branch", "policyNo", "payPeriod", "dueDate", "nextDueDate", "premium", "mode", "name" };

	/**
	 * Monthly 0412 and quarterly 0402 fall due 15 December 2569, the periods after them in 2570;
	 * 10000003's next period falls due in January 2570, after the month.
	 */
	@Test
	public void ulRpReservedReservesThePeriodsDueInTheMonth() throws Exception {
		world.policy("10000001", "001", "0", "25660115", "0411", TODAY);
		world.policy("10000002", "002", "4", "25660915", "0401", TODAY);
		world.policy("10000003", "001", "4", "25661015", "0401", TODAY);

		// The first argument "" is the program's input, then the month 256912 and a start value.
		ReceiptWorld.main(ULRpReserved.class, "", "256912", "00000000");

		assertEquals(asList("001 10000001 0412 25691215 25700115 000001200 1 Mrs.Somsri Jaidee",
				"002 10000002 0402 25691215 25700315 000001200 3 Mrs.Somsri Jaidee"), rows("ulrpserved256912@universal", SERVED));
		// The second address line holds the place names and the zip code.
		assertEquals("Borom Phra Nakhon Bangkok 10100", rows("ulrpserved256912@universal", "address2").get(0));
		// Rider rows are keyed by policyNo followed by the period reserved.
		assertEquals(asList("100000010412 1 " + RIDER, "100000020402 1 " + RIDER), rows("p_ulrider@universal", "rpNo", "sequence",
				"riderText"));
	}

	/**
	 * Branch 002 only: a yearly policy holding a reserved receipt gets no other; remark R, and a
	 * policy without a name, go to policy_r instead. The receipt reserved earlier in the month for
	 * branch 001 stays.
	 */
	@Test
	public void ulRpReservedOfOneBranchSkipsReservedRemarkRAndNamelessPolicies() throws Exception {
		world.policy("10000001", "001", "0", "25660115", "0411", TODAY);
		world.policy("10000002", "002", "1", "25660115", "0301", TODAY);
		// An open receipt for period 0302 is what makes the yearly policy 10000002 count as
		// already holding one.
		masic.add("ulrctrl@universal", "rpNo", "002690000001", "policyNo", "10000002", "payPeriod", "0302", "currentStatus", "N",
				"originalStatus", "N");
		world.policy("10000003", "002", "0", "25660115", "0411", TODAY);
		// nameID N0000009 is given no name row, which makes this the nameless policy.
		masic.add("universallife@universal", "policyNo", "10000004", "nameID", "N0000009", "branch", "002", "salesID", "S000000001",
				"planCode", "UL1", "effectiveDate", "25660115", "policyStatus1", "I", "mode", "0", "payPeriod", "0411", "dueDate", TODAY,
				"contactAddressID", "A0000001", "regularPremium", "1000");
		// The remark is set on the filed record, after ReceiptWorld has written it.
		Mrecord remark = Masic.opens("universallife@universal");
		remark.equal("10000003");
		remark.set("remark", "R");
		remark.update();
		served("001", "10000001");

		// The last argument limits the run to branch 002.
		ReceiptWorld.main(ULRpReserved.class, "", "256912", "00000000", "99999999", "002");

		assertEquals(asList("001 10000001 0412"), rows("ulrpserved256912@universal", "branch", "policyNo", "payPeriod"));
		assertEquals(asList("002 10000003 0412 R", "002 10000004 0412 N"), rows("policy_r@cbranch", "ownerBranch", "policyNo", "payPeriod",
				"status"));
	}

	/** A policy that asks for no receipt goes to policy_r with the period it would have been reserved for. */
	@Test
	public void ulRpReservedLogsAPolicyAskingForNoReceiptWithItsNextPeriod() throws Exception {
		world.policy("10000001", "001", "0", "25660115", "0411", TODAY);
		masic.add("policynotreqrp@receipt", "policyNo", "10000001", "used", "U");

		ReceiptWorld.main(ULRpReserved.class, "", "256912", "00000000");

		// Status G marks the policy that asked for no receipt.
		assertEquals(asList("001 10000001 0412 G"), rows("policy_r@cbranch", "ownerBranch", "policyNo", "payPeriod", "status"));
	}

	static final String[] WARN = { "policyNo", "branch", "payPeriod", "dueDate", "premium", "typeOfPol", "mode", "plan" };

	/**
	 * Quarterly policies due this month or last are warned; a monthly one, or one warned last month,
	 * is not. A Bangkok-zone address takes letter type f, as the one-policy warning gives it.
	 */
	@Test
	public void warnULPolicyWarnsQuarterlyPoliciesDueThisMonthOrLast() throws Exception {
		world.policy("10000001", "001", "4", "25660915", "0401", TODAY);
		world.policy("10000002", "001", "0", "25660115", "0411", TODAY);
		world.policy("10000003", "001", "4", "25661115", "0304", TODAY);
		world.policy("10000004", "002", "4", "25660815", "0401", TODAY);
		masic.add("warn_warnopol256911@receipt", "policyNo", "10000003", "payPeriod", "0401");

		// This first run covers branch 002 only, so only 10000004, due 25691115 last month, is
		// warned.
		ReceiptWorld.main(WarnULPolicy.class, "", "256912", "00000000", "99999999", "002");

		assertEquals(asList("10000004 002 0402 25691115 000001200 f 3 UL1   UniversalOne"), rows("warn_warnupol256912@receipt", WARN));

		// Run again for every branch, the file holds 10000004 once, not twice.
		ReceiptWorld.main(WarnULPolicy.class, "", "256912");

		assertEquals(asList("10000001 001 0402 25691215 000001200 f 3 UL1   UniversalOne",
				"10000004 002 0402 25691115 000001200 f 3 UL1   UniversalOne"), rows("warn_warnupol256912@receipt", WARN));
		assertEquals(asList("10000001 Mrs. Somsri", "10000004 Mrs. Somsri"), rows("warn_nameord256912@receipt", "policyNo", "preName",
				"firstName"));
		assertEquals(asList("10000001 1 Road 10100", "10000004 1 Road 10100"), rows("warn_address256912@receipt", "policyNo", "address",
				"zipCode"));
	}

	private void served(String branch, String policyNo) {
		// A receipt reserved without a number yet: rpFlag 0 and an all-zero rpNo.
		masic.add("ulrpserved256912@universal", "branch", branch, "rpFlag", "0", "typeOfPolicy", "U", "policyNo", policyNo, "premium",
				"1500", "payPeriod", "0412", "healthMsg", "000000000660115", "mode", "1", "rpNo", "000000000000");
		masic.add("p_ulrider@universal", "rpNo", policyNo + "0412", "sequence", "1", "riderText", RIDER + "RDA000000300000000");
	}

	@Test
	public void ulReceiptServerSendsTheBranchItsReservedReceipts() throws Exception {
		world.policy("10000001", "001", "0", "25660115", "0411", TODAY);
		world.policy("10000002", "000", "0", "25660115", "0411", TODAY);
		served("001", "10000001");
		served("000", "10000002");
		masic.add("sendrptoprint@cbranch", "typeOfPolicy", "U", "branch", "001", "wantToPrint", "10");
		masic.add("sendrptoprint@cbranch", "typeOfPolicy", "U", "branch", "000", "wantToPrint", "10");
		masic.build("urpserved@bra001app");
		masic.build("urpserved@bra000app");

		// Branch 002 has no sendrptoprint row, so the server answers "Not Registry".
		assertTrue(ReceiptWorld.main(ULReceiptServer.class, "1\n256912\n", "002", "urpserved@bra002app").contains("Not Registry"));
		ReceiptWorld.main(ULReceiptServer.class, "1\n256912\n", "001", "urpserved@bra001app");
		// Without arguments the server still serves branch 000. Afterwards each reserved row has
		// rpFlag 1 and a receipt number that begins with its branch code.
		ReceiptWorld.main(ULReceiptServer.class, "1\n256912\n");

		assertEquals(asList("001 1 001690000001 10000001 F35I 000001500 00000300"), rows("urpserved@bra001app", "branch", "rpFlag", "rpNo",
				"policyNo", "agent", "premium", "extraPrem"));
		assertEquals(asList("000 1 000690000001 10000002"), rows("urpserved@bra000app", "branch", "rpFlag", "rpNo", "policyNo"));
		assertEquals(asList("000 1 000690000001", "001 1 001690000001"), rows("ulrpserved256912@universal", "branch", "rpFlag", "rpNo"));
	}

	/** The sample runs the tasks' mains hold. */
	@Test
	public void theTasksMainsRunTheirSamples() throws Exception {
		world.policy("23809432", "001", "1", "25510615", "0301", "25540615");
		world.policy("21110719", "001", "0", "25660115", "0411", TODAY);

		// The sample builds a receipt for 23809432's period 0401 in rpfromav, with its rider row.
		ReceiptWorld.main(RteGenReceiptPolicyB.class, "");

		assertEquals(asList("TL0530000001 0401 25540615 25540615 000017000 00005000 P N Y"), rows("rpfromav@universal", "rpNo",
				"payPeriod", "dueDate", "payDate", "premium", "extraPrem", "currentStatus", "originalStatus", "moneyOk"));
		assertEquals(asList("TL0530000001 1 000012000005000000000000"), rows("ulrprider@universal", "rpNo", "seqNo", "riderText"));
		// A receipt that is found prints a line holding "v........1"; an unknown policy prints
		// "not found".
		assertTrue(ReceiptWorld.main(SearchByPolicyAndPaydate.class, "", "U", "23809432", "P", "25540615").contains("v........1"));
		assertTrue(ReceiptWorld.main(SearchByPolicyAndPaydate.class, "", "U", "23809499", "P", "25540615").contains("not found"));
		// The print mains open uldedprem, so it is built first; these two runs are checked only
		// for finishing without an exception.
		masic.build("uldedprem@universal");
		ReceiptWorld.main(RtePrintReceiptByHeadUL.class, "");
		ReceiptWorld.main(RteULReceiptByRpRider.class, "");
	}
}
