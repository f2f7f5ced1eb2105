/*
 * Each test seeds a fresh Masic folder with applications, branch cases, riders and extra rates,
 * runs one illustration task and checks the Result it returns and the ulillustration rows it
 * leaves. A task that succeeds is expected to give status 0 with its value, and one that refuses
 * gives status 1. The plans method runs before every test to store three plans and two name
 * prefixes and to build the empty files the tasks open. The illustration IDs the tests expect
 * start from the first ID the sequence gives today.
 */
package rte.bl.universal.illustration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import insure.RiderType;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.DateInfo;
import utility.ul.Illustration;

/** The tasks that make a sales illustration from an application and tie it to the case. */
public class IllustrationTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/** The first ID the sequence gives today. */
	private String firstID;

	@Before
	public void plans() {
		// The tests expect the first ID to be the first four characters of the system date
		// followed by 00000001.
		firstID = DateInfo.sysDate().substring(0, 4) + "00000001";
		// The three plans differ only in kind and pay type: UL01 is kind U, LK01 is kind L paid
		// regularly (A), and LS01 is kind L paid as a single premium (S).
		masic.add("planspec@universal", "planCode", "UL01", "planKind", "U", "payType", "A");
		masic.add("planspec@universal", "planCode", "LK01", "planKind", "L", "payType", "A");
		masic.add("planspec@universal", "planCode", "LS01", "planKind", "L", "payType", "S");
		masic.add("prename@mstperson", "preName", "MR", "abbreviation", "Mr.");
		masic.add("prename@mstperson", "preName", "MS", "abbreviation", "Ms.");
		// These files are built empty so that a task opening them finds a file even when a test
		// adds no rows to it.
		masic.build("ulillustration@universal");
		masic.build("ulillustsequence@universal");
		masic.build("hrid6701@underwrite");
		masic.build("extra6701@underwrite");
	}

	/**
	 * Every application has the same insured, mode, sum and premium, and its agent has the citizen
	 * ID that the person@sales rows map to S000000001.
	 */
	private void application(String applicationNo, String planCode) {
		masic.add("appln6701@cunderwrite", "applicationNo", applicationNo, "planCode", planCode, "preName", "MR", "firstName", "SOMCHAI",
				"lastName", "JAIDEE", "sex", "M", "insureAge", "35", "mode", "0", "lifeSum", "1000000", "lifePremium", "12000", "agent",
				"1234567890123");
	}

	private void hrid(String applicationNo, String riderType, String premium, String sum) {
		masic.add("hrid6701@underwrite", "applicationNo", applicationNo, "riderType", riderType, "premium", premium, "sum", sum);
	}

	private void extra(String applicationNo, String extraType, String rate) {
		masic.add("extra6701@underwrite", "applicationNo", applicationNo, "extraType", extraType, "EmRate", rate);
	}

	/** A stored illustration of application A0000001's case. */
	private void illustration(String illustID, String policyNo, String status) {
		// latestID is set to the row's own ID, so the stored illustration starts as the latest one
		// of its case.
		masic.add("ulillustration@universal", "illustID", illustID, "policyNo", policyNo, "planCode", "UL01", "preName", "Mr.",
				"firstName", "SOMCHAI", "lastName", "JAIDEE", "sex", "M", "age", "35", "mode", "0", "sumAssured", "1000000", "regular",
				"12000", "topupType", "N", "latestID", illustID, "status", status);
	}

	private static Illustration made(Result r) {
		// The value goes into the failure message, so a refusal shows its reason.
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return (Illustration) r.value();
	}

	private static String fields(Illustration i) {
		return String.join(" ", i.planCode, i.preName, i.firstName, i.sex, i.age, i.mode, i.sumAssured, i.regular, i.topup, i.topupType,
				i.rateEM);
	}

	private static Mrecord stored(String illustID) {
		Mrecord r = Masic.opens("ulillustration@universal");
		assertTrue(illustID, r.equal(illustID));
		return r;
	}

	@Test
	public void createFromApplnTakesTheApplicationItsTopUpAndItsLifeExtraRate() {
		application("A0000001", "UL01");
		hrid("A0000001", "TO1", "5000", "0");
		hrid("A0000001", "TOF", "3000", "0");
		extra("A0000001", RiderType.LIFE, "50.5");
		application("A0000002", "LK01");

		Illustration i = made(new CreateFromAppln().execute(new String[] { "6701", "A0000001" }));

		// The top-up is 3000 from the TOF row, not 5000 from TO1, with type Y. The life extra rate
		// of 50.5 shows up as 51.
		assertEquals("UL01 Mr. SOMCHAI M 35 0 001000000 000012000 000003000 Y 51", fields(i));
		// An unknown application and an application on a plan that is not UL are both refused,
		// each with its own message.
		Result missing = new CreateFromAppln().execute(new String[] { "6701", "A0000009" });
		Result notUL = new CreateFromAppln().execute(new String[] { "6701", "A0000002" });
		assertEquals(1, missing.status());
		assertEquals(1, notUL.status());
		assertNotEquals(missing.value(), notUL.value());
	}

	@Test
	public void createFromULIPApplnTakesTheTopUpAndTheRegularSavingsPlan() {
		application("A0000002", "LK01");
		hrid("A0000002", "TP", "4000", "0");
		hrid("A0000002", "RSP", "1000", "50000");
		extra("A0000002", "RSP", "25");
		application("A0000003", "LS01");
		hrid("A0000003", "TP", "2000", "0");

		Illustration i = made(new CreateFromULIPAppln().execute(new String[] { "6701", "A0000002" }));
		Illustration single = made(new CreateFromULIPAppln().execute(new String[] { "6701", "A0000003" }));

		// For LK01 the top-up comes from the TP row. rateEM stays 0 because the only extra rate
		// belongs to RSP, and it goes with the RSP premium and sum instead.
		assertEquals("LK01 Mr. SOMCHAI M 35 0 001000000 000012000 000004000 Y 0", fields(i));
		assertEquals("000001000 000050000 25", i.rspPremium + " " + i.rspSum + " " + i.rsp_EM);
		// The single-premium plan LS01 gives top-up type 1 and leaves every RSP field at zero.
		assertEquals("000002000 1", single.topup + " " + single.topupType);
		assertEquals("000000000 000000000 000", single.rspPremium + " " + single.rspSum + " " + single.rsp_EM);
		application("A0000001", "UL01");
		// The ULIP task refuses the UL01 plan that CreateFromAppln takes.
		assertEquals(1, new CreateFromULIPAppln().execute(new String[] { "6701", "A0000001" }).status());
	}

	private void branchCase(String tempPolicyNo, String policyNo, String applicationNo) {
		masic.add("nbapplication@cbranch", "tempPolicyNo", tempPolicyNo, "policyNo", policyNo, "planCode", "UL01", "mode", "0",
				"applicationNo", applicationNo, "yymm", "6701");
	}

	@Test
	public void createFromNBTakesTheBranchCaseItsLifeCoverAndTheUnderwritersExtraRate() {
		// The case is not issued yet (its policy number is 00000000), and its application has no
		// appln row. Only its extra rate is read, by application number.
		branchCase("T0000002", "00000000", "A0000003");
		masic.add("nbinsured@cbranch", "tempPolicyNo", "T0000002", "preName", "MS", "firstName", "SUDA", "sex", "F", "age", "30");
		masic.add("nbrider@cbranch", "tempPolicyNo", "T0000002", "riderType", RiderType.LIFE, "sum", "500000", "premium", "20000");
		masic.add("nbrider@cbranch", "tempPolicyNo", "T0000002", "riderType", "TO1", "premium", "3000");
		extra("A0000003", RiderType.LIFE, "100");
		// T0000003 has no nbinsured row, and the test expects that to be why it is refused.
		branchCase("T0000003", "00000000", "00000000");

		Illustration i = made(new CreateFromNB().execute("T0000002"));

		// Sum and regular premium come from the LIFE rider and the top-up from TO1, with type 1
		// and the underwriter's life rate of 100.
		assertEquals("UL01 Ms. SUDA F 30 0 000500000 000020000 000003000 1 100", fields(i));
		assertEquals(1, new CreateFromNB().execute("T0000003").status()); // no insured
	}

	@Test
	public void issueNewCaseIllustrationFilesTheApplicationsIllustrationUnderThePolicy() {
		application("A0000001", "UL01");
		illustration("256800000001", "P0000001", "N");

		// The arguments are the month, the application, the issuer's ID and the policy, and the
		// new illustration's ID comes back as the value.
		Result r = new IssueNewCaseIllustration().execute(new String[] { "6701", "A0000001", "U001", "P0000001" });

		assertEquals(firstID, r.value());
		Mrecord i = stored(firstID);
		assertEquals("U U001 P0000001 N " + firstID, i.get("issuePerson") + " " + i.get("issuePersonID") + " " + i.get("policyNo") + " "
				+ i.get("status") + " " + i.get("latestID"));
		// The older illustration of the same policy now points its latestID at the new one.
		assertEquals(firstID, stored("256800000001").get("latestID"));
	}

	@Test
	public void changeNewCaseIllustrationMovesTheCaseToAnIllustrationThatStillFitsIt() {
		application("A0000001", "UL01");
		branchCase("T0000001", "P0000001", "A0000001");
		illustration("256900000005", "T0000001", "N");
		illustration("256800000001", "P0000001", "N");

		// The case T0000001 already carries policy P0000001, so the illustration filed under the
		// temporary number moves to it.
		assertEquals(Boolean.TRUE, new ChangeNewCaseIllustration().execute(new String[] { "T0000001", "256900000005" }).value());

		Mrecord i = stored("256900000005");
		// The moved illustration takes status P, and the older illustration of P0000001 now points
		// to it.
		assertEquals("P0000001 P 256900000005", i.get("policyNo") + " " + i.get("status") + " " + i.get("latestID"));
		assertEquals("256900000005", stored("256800000001").get("latestID"));
	}

	@Test
	public void changeNewCaseIllustrationRefusesAnotherPolicysOrAnUnfittingIllustration() {
		application("A0000001", "UL01");
		branchCase("T0000001", "00000000", "A0000001");
		illustration("256900000005", "P0000009", "N");
		illustration("256900000006", "00000000", "F");
		masic.add("ulillustration@universal", "illustID", "256900000007", "policyNo", "00000000", "planCode", "UL01", "status", "F");

		// The first illustration belongs to another policy, and the second stores only a plan and
		// a status, so it does not fit the application.
		assertEquals(1, new ChangeNewCaseIllustration().execute(new String[] { "T0000001", "256900000005" }).status());
		assertEquals(1, new ChangeNewCaseIllustration().execute(new String[] { "T0000001", "256900000007" }).status());
		// An unknown case is refused, and the row that was refused stays exactly as it was.
		assertEquals(1, new ChangeNewCaseIllustration().execute(new String[] { "T0000009", "256900000006" }).status());
		assertEquals("00000000 F", stored("256900000007").get("policyNo") + " " + stored("256900000007").get("status"));
		// Because the case's policy number is still 00000000, the accepted illustration is filed
		// under the temporary number with status C.
		assertEquals(Boolean.TRUE, new ChangeNewCaseIllustration().execute(new String[] { "T0000001", "256900000006" }).value());
		assertEquals("T0000001 C", stored("256900000006").get("policyNo") + " " + stored("256900000006").get("status"));
	}

	@Test
	public void rteIllustrationInsertsWithTheSalesIDOfACitizenIDAndFindsItAgain() {
		masic.add("person@sales", "salesID", "S000000001", "citizenID", "1234567890123");
		application("A0000001", "UL01");
		Illustration in = made(new CreateFromAppln().execute(new String[] { "6701", "A0000001" }));

		Result r = new RteIllustration().execute(new Object[] { 'I', in, "S", "1234567890123" });

		assertEquals(firstID, r.value());
		assertEquals("S S000000001 00000000 F", stored(firstID).get("issuePerson") + " " + stored(firstID).get("issuePersonID") + " "
				+ stored(firstID).get("policyNo") + " " + stored(firstID).get("status"));
		Illustration found = (Illustration) new RteIllustration().execute(new Object[] { 'F', firstID }).value();
		// Reading the ID back gives a zero top-up with type N and rate 000, since the application
		// had no rider or extra rows, and the remark stays null.
		assertEquals("UL01 Mr. SOMCHAI M 35 0 001000000 000012000 000000000 N 000", fields(found));
		assertNull(found.remark);
		// An ID that was never stored makes F fail with status 1.
		assertEquals(1, new RteIllustration().execute(new Object[] { 'F', "256900000099" }).status());
	}

	@Test
	public void rteIllustrationSubmitsWithAnApplicationThenItsPremiumAndCancels() {
		illustration("256900000001", "00000000", "F");
		RteIllustration task = new RteIllustration();

		// S is refused until N has tied the illustration to a temporary policy, and a second N for
		// another policy is refused as well.
		assertEquals(1, task.execute(new Object[] { 'S', "256900000001", "T0000001" }).status()); // not submitted yet
		assertEquals(Boolean.TRUE, task.execute(new Object[] { 'N', "256900000001", "T0000001" }).value());
		assertEquals(1, task.execute(new Object[] { 'N', "256900000001", "T0000002" }).status());
		assertEquals(Boolean.TRUE, task.execute(new Object[] { 'S', "256900000001", "T0000001" }).value());
		// Submitting moves the illustration under the temporary policy with status C and names
		// that policy in its remark.
		assertEquals("T0000001 C", stored("256900000001").get("policyNo") + " " + stored("256900000001").get("status"));
		Illustration used = (Illustration) task.execute(new Object[] { 'F', "256900000001" }).value();
		assertTrue(used.remark, used.remark.contains("T0000001"));

		// cancelling takes back every illustration submitted with the policy
		assertEquals(Boolean.TRUE, task.execute(new Object[] { 'C', "T0000001" }).value());
		// Cancelling returns the illustration to policy 00000000 with status F.
		assertEquals("00000000 F", stored("256900000001").get("policyNo") + " " + stored("256900000001").get("status"));
	}

	@Test
	public void rteIllustrationProgramIllustratesAnApplicationForItsAgent() {
		masic.add("person@sales", "salesID", "S000000001", "citizenID", "1234567890123");
		application("A0000001", "UL01");

		// The program takes the month, the application and the issuer kind U, and it prints
		// nothing the test checks.
		MasicFolder.out(() -> RteIllustration.main(new String[] { "6701", "A0000001", "U" }));

		// The issuer ID stored is the sales ID of the application's agent, looked up through
		// person@sales.
		assertEquals("S000000001 UL01 SOMCHAI", stored(firstID).get("issuePersonID") + " " + stored(firstID).get("planCode") + " "
				+ stored(firstID).get("firstName"));
	}
}
