/*
 * Runs the loan tasks on one policy, POL, whose current loan of OLD for 10000 is often paid back
 * on DAY. The helpers build layout records as bytes (rec, request, payBack, ulln, interestRows)
 * and wrap them in Vectors, in the order each task reads its arguments. policy() and days() write
 * the master rows and the day files the tasks open. Many tests chain tasks: an insert first, then
 * a search, update, delete or transfer. Each effect is checked by reopening ulloan, histulloan,
 * the day files, serv256701 and the ulac256701 postings through find, size, hist and postings.
 */
package rte.bl.universal.service.loan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import layout.LayoutRecord;
import layout.branch.Rcheque;
import layout.service.Rlnrqstyyyymmdd;
import layout.service.Rlnrtrnyyyymmdd;
import layout.service.Rservicecheque;
import layout.service.Rsvauthorizedtrans;
import layout.universal.Rulloan;
import layout.universal.Rullnintyyyymmdd;
import layout.universal.Rullnyyyymmdd;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.DateInfo;

/** The loan tasks: calculate, request, return, search, update and delete a policy loan. */
public class LoanTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * DAY is the working day of the day files, and OLD is the date of the existing loan.
	 */
	private static final String POL = "U0000001", DAY = "25670115", OLD = "25670101";

	/**
	 * An in-force policy of plan UL01 (20 years; loans allowed) at branch 001, the plan's loan rate of 6% in loanrate, and the
	 * account codes of loans.
	 */
	private void policy(String status) {
		masic.add("universallife@universal", "policyNo", POL, "nameID", "N0000001", "branch", "001", "planCode", "UL01",
				"effectiveDate", "25650101", "policyStatus1", status, "policyStatusDate1", "25670201", "oldPolicyStatus1", "I",
				"insuredAge", "35", "mode", "0", "payPeriod", "0120", "dueDate", "25670601");
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", "25300101");
		masic.add("planspec@universal", "planCode", "UL01", "planKind", "U", "endowType", "Y", "endowmentTerm", "20", "payType", "Y",
				"payTerm", "20", "loanInterest", "5");
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UL01", "startDate", "25600101", "rate", "6", "modifyDate",
				"25600101", "modifyTime", "120000");
		// Account codes are 600 for LQ (debit), 601 for LT and 602 for LTI (credit).
		String[] kinds = { "LQ", "LT", "LTI" };
		for (int i = 0; i < kinds.length; i++)
			masic.add("ulaccode@universal", "transactionType", kinds[i], "premiumType", "OT", "acType", "60" + i, "dcFlag", i == 0 ? "D" : "C");
	}

	/** The files of DAY that the night batch builds, and the loan history. */
	private void days() {
		// These are empty day files for DAY; the tasks write into them and the tests count their
		// rows.
		for (String f : new String[] { "lnrqstu", "lnrtrnu", "ure" })
			masic.build(f + DAY + "@srvservice");
		masic.build("ulln" + DAY + "@universal");
		masic.build("ullnint" + DAY + "@universal");
		masic.build("histulloan@universal");
	}

	/**
	 * The due, receipt and account dates all equal the loan date, and payBackDate starts at
	 * 00000000, the value a deletion restores.
	 */
	private void loan(String loanDate, String amount, String status) {
		masic.add("ulloan@universal", "policyNo", POL, "loanDate", loanDate, "loanAmount", amount, "dueDate", loanDate, "receiptDate",
				loanDate, "accountDate", loanDate, "registerNo", "R0000001", "status", status, "payBackDate", "00000000", "branchLoan",
				"001", "branchReturn", "001");
	}

	/**
	 * initRecord clears the layout, then fields are set from name, value pairs, so the varargs
	 * must come in pairs.
	 */
	private static byte[] rec(LayoutRecord r, String... fields) {
		r.initRecord();
		for (int i = 0; i < fields.length; i += 2)
			r.set(fields[i], fields[i + 1]);
		return r.getBytes();
	}

	/** A loan request of 20000 on loanDate; incFlag 1 when it pays back the loan of OLD. */
	private static byte[] request(String loanDate, String incFlag) {
		return rec(new Rlnrqstyyyymmdd(), "policyNo", POL, "loanDate", loanDate, "loanAmount", "20000", "registerNo", "R0000002",
				"submitBranch", "001", "incFlag", incFlag, "cancelFlag", "N", "updateFlag", "N", "transactionTime", "101500", "userID",
				"USER001");
	}

	/** The return of the loan of OLD (10000 and 23.01 interest) on returnDate. */
	private static byte[] payBack(String returnDate, String submitBranch, String checkFlag) {
		// The return is 10000 plus interest 23.01 for OLD to 25670114; submitBranch and checkFlag
		// vary between cash and cheque returns.
		return rec(new Rlnrtrnyyyymmdd(), "policyNo", POL, "returnDate", returnDate, "loanDate", OLD, "loanAmount", "10000", "fromDate",
				OLD, "toDate", "25670114", "interest", "23.01", "ownerBranch", "001", "submitBranch", submitBranch, "checkFlag", checkFlag,
				"cancelFlag", "N", "incFlag", "0", "accountFlag", "N", "updateFlag", "N", "transactionTime", "090000", "rcpNo",
				"R00000000001");
	}

	/** The ulln row of the new loan (L) or of the loan it pays back (R). */
	private static byte[] ulln(String date, String loanType) {
		// Row L is the new loan of 20000 on date; row R is the old loan of 10000 from OLD.
		return rec(new Rullnyyyymmdd(), "serviceType", "LQ", "policyType", "U", "policyNo", POL, "transactionDate", date,
				"loanType", loanType, "loanDate", loanType.equals("L") ? date : OLD, "loanAmount", loanType.equals("L") ? "20000" : "10000");
	}

	private static Vector<byte[]> interestRows(String serviceType, String date) {
		Vector<byte[]> v = new Vector<byte[]>();
		// One interest row: 14 days from OLD to 25670114 at 6% in loan year 01.
		v.add(rec(new Rullnintyyyymmdd(), "serviceType", serviceType, "policyType", "U", "policyNo", POL, "loanYear", "01", "startDate",
				OLD, "transactionDate", date, "endDate", "25670114", "intDay", "14", "loanRate", "6"));
		return v;
	}

	private static Vector<Object> vector(Object... elements) {
		return new Vector<Object>(java.util.Arrays.asList(elements));
	}

	private static int size(String file) {
		// Any file whose status is under 2 counts as 0 rows instead of being opened, so a file
		// never built counts as empty.
		return Masic.fileStatus(file) < 2 ? 0 : Masic.opens(file).fileSize();
	}

	private static Mrecord find(String file, String key) {
		Mrecord f = Masic.opens(file);
		// Fails with the file and key in the message when the key is not found; otherwise the
		// record is left positioned on that key.
		assertTrue(file + " " + key, f.equal(key));
		return f;
	}

	/** The ulac256701 entries, "kind amount via submitBranch" each. */
	private static Vector<String> postings() {
		Vector<String> v = new Vector<String>();
		// With no postings file, the answer is an empty list.
		if (Masic.fileStatus("ulac256701@universal") < 2)
			return v;
		Mrecord ac = Masic.opens("ulac256701@universal");
		for (boolean b = ac.first(); b; b = ac.next())
			v.add(ac.get("transactionType") + " " + ac.get("amount") + " " + ac.get("via") + " " + ac.get("submitBranch"));
		return v;
	}

	private static void assertStatus(int status, Result r) {
		assertEquals(String.valueOf(r.value()), status, r.status());
	}

	private static Object deserialize(Result r) throws Exception {
		assertStatus(0, r);
		// Some searches answer a serialized Java object as bytes, and this reads it back.
		return new ObjectInputStream(new ByteArrayInputStream((byte[]) r.value())).readObject();
	}

	// ---------------------------------------------------------------------------- calculations

	@Test
	public void calculateReqLoanGivesTheInterestOfTheLoanToTheDayBeforeTheRequest() {
		policy("I");
		loan(OLD, "10000", "N");

		// Arguments are policy type u, policy, request date and T.
		Result r = new CalculateReqLoan().execute(new String[] { "u", POL, "25670301", "T" });

		assertStatus(0, r);
		Vector v = (Vector) r.value();
		// 60 days of 2024 (a leap year) at 6%: 10000 x 6 / 100 x 60 / 365; loan year 03 of a policy of 25650101
		assertArrayEquals(new String[] { "010000.00", "98.63", OLD, "25670229", "R0000001", "N", "03" }, (String[]) v.get(0));
		// Interest rows hold from, to, days, rate and loan year.
		assertArrayEquals(new String[] { OLD, "25670229", "060", "06.00", "01" }, (String[]) ((Vector) v.get(1)).get(0));
	}

	@Test
	public void calculateReqLoanRefusesWhatThePlanOrThePolicyDoesNotAllow() {
		// Status A is refused with 2. Each later case restores the master or changes the plan,
		// then expects 2 again.
		policy("A");
		assertStatus(2, new CalculateReqLoan().execute(new String[] { "u", POL, "25670301", "T" }));
		Mrecord u = find("universallife@universal", POL);
		u.set("policyStatus1", "I");
		u.update();
		// matures on 25850101
		assertStatus(2, new CalculateReqLoan().execute(new String[] { "u", POL, "25850101", "T" }));
		Mrecord plan = find("planspec@universal", "UL01");
		// A loanInterest of 0 in planspec refuses the loan.
		plan.set("loanInterest", "0");
		plan.update();
		assertStatus(2, new CalculateReqLoan().execute(new String[] { "u", POL, "25670301", "T" }));
		// An unknown policy and a missing fourth argument give -1, not 2.
		assertStatus(-1, new CalculateReqLoan().execute(new String[] { "u", "U0000009", "25670301", "T" }));
		assertStatus(-1, new CalculateReqLoan().execute(new String[] { "u", POL, "25670301" }));
	}

	@Test
	public void calculateRetLoanGivesTheInterestFromTheDueDate() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		masic.build("svlnpermit@srvservice");

		// Arguments are type, policy, the day of the files, the return date, then two flags.
		Result r = new CalculateRetLoan().execute(new String[] { "u", POL, DAY, "25670301", "T", "T" });

		assertStatus(0, r);
		// Interest runs from OLD to the day before 25670301, the same 60 days and 98.63 as for the
		// request.
		assertArrayEquals(new String[] { "010000.00", "98.63", OLD, "25670229", "N", "N" }, (String[]) ((Vector) r.value()).get(0));
		assertEquals(1, ((Vector) ((Vector) r.value()).get(1)).size());
	}

	@Test
	public void calculateRetLoanPastMaturityCountsTheInterestOnlyToMaturity() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		masic.build("svlnpermit@srvservice");

		// matures on 25850101
		String[] atMaturity = (String[]) ((Vector) new CalculateRetLoan().execute(new String[] { "u", POL, DAY, "25850101", "T", "T" })
				.value()).get(0);
		String[] after = (String[]) ((Vector) new CalculateRetLoan().execute(new String[] { "u", POL, DAY, "25850301", "T", "T" }).value())
				.get(0);

		// Past maturity the interest equals the interest at maturity, the period ends on 25841231,
		// and field 4 turns to Y.
		assertEquals(atMaturity[1] + " 25841231 Y", after[1] + " " + after[3] + " " + after[4]);
	}

	@Test
	public void calculateRetLoanOfADeathClaimTakesTheClaimsLoanFigures() {
		policy("D");
		loan(OLD, "10000", "C");
		Mrecord l = find("ulloan@universal", POL);
		l.set("payBackDate", "25670210");
		l.update();
		masic.build("ure" + DAY + "@srvservice");
		// The claim row in svlnpermit carries interest 66.30 up to 25670209, and the ullnint row
		// carries 40 days.
		masic.add("svlnpermit@srvservice", "serviceType", "CL", "policyType", "u", "policyNo", POL, "loanDate", OLD, "loanType", "R",
				"loanAmount", "10000", "loanInterest", "66.30", "intFromDate", OLD, "intToDate", "25670209");
		masic.add("ullnint" + DAY + "@universal", "serviceType", "LT", "policyType", "U", "policyNo", POL, "loanYear", "01",
				"startDate", OLD, "transactionDate", "25670210", "endDate", "25670209", "intDay", "40", "loanRate", "6");

		Result r = new CalculateRetLoan().execute(new String[] { "u", POL, DAY, "25670301", "T", "T" });

		assertStatus(0, r);
		// The answer takes 66.30 and 25670209 from the claim row instead of counting to 25670301.
		assertArrayEquals(new String[] { "010000.00", "000066.30", OLD, "25670209", "N", "N" }, (String[]) ((Vector) r.value()).get(0));
		assertArrayEquals(new String[] { OLD, "25670209", "040", "06.00", "01" }, (String[]) ((Vector) ((Vector) r.value()).get(1)).get(0));
	}

	@Test
	public void calculateRetLoanFlagsOrRefusesAnUnpaidPremium() {
		policy("A");
		loan(OLD, "10000", "N");
		days();
		masic.build("svlnpermit@srvservice");
		// premium due 25670601 not paid: refused at a node, flagged "Y" elsewhere
		assertStatus(2, new CalculateRetLoan().execute(new String[] { "u", POL, DAY, "25670301", "T", "T" }));
		// With F as the fifth argument the return goes through, with field 5 set to Y.
		Result r = new CalculateRetLoan().execute(new String[] { "u", POL, DAY, "25670301", "F", "T" });
		assertEquals("Y", ((String[]) ((Vector) r.value()).get(0))[5]);
		Mrecord u = find("universallife@universal", POL);
		u.set("policyStatus1", "T");
		u.update();
		// Status T is refused even with F.
		assertStatus(2, new CalculateRetLoan().execute(new String[] { "u", POL, DAY, "25670301", "F", "T" }));
	}

	// ---------------------------------------------------------------------------- branch files

	@Test
	public void checkLoantranAppliesTheBranchsDailyReturnsAndRequests() {
		loan(OLD, "10000", "N");
		masic.add("filename@mstlogfile", "filenameNo", "001", "filename", "ulloan@universal");
		masic.build("logulloan@mstlogfile");
		masic.build("histulloan@universal");
		// This is the return of POL, submitted at branch 002, followed by a return of U0000002,
		// which has no loan.
		Mrecord trn = Masic.build("lnrtrnu" + DAY + "@srvservice");
		trn.putBytes(payBack(DAY, "002", ""));
		trn.insert();
		trn.set("policyNo", "U0000002");
		trn.insert();
		Mrecord rqst = Masic.build("lnrqstu" + DAY + "@srvservice");
		// A new loan request of U0000003 that does not pay back a loan.
		rqst.putBytes(request(DAY, "0"));
		rqst.set("policyNo", "U0000003");
		rqst.insert();

		Result r = new CheckLoantran().execute(new String[] { "U", DAY, "USER001" });

		assertStatus(0, r);
		// There is one answer row for each of the three transactions.
		assertEquals(3, ((Vector) r.value()).size());
		// the loan paid back goes to history whole; the return of an unknown loan is written from the return
		assertEquals("R 25670115 001 002", hist(POL + OLD));
		assertEquals("R 25670115 001 002 " + DAY, hist("U0000002" + OLD) + " " + find("histulloan@universal", "U0000002").get("accountDate"));
		Mrecord loan = find("ulloan@universal", "U0000003");
		assertEquals(DAY + " 020000.00 N " + DAY, loan.get("loanDate") + " " + loan.get("loanAmount") + " " + loan.get("status") + " "
				+ loan.get("accountDate"));
		assertFalse(Masic.opens("ulloan@universal").equal(POL));
		// Each applied row gets updateFlag U.
		assertEquals("U", find("lnrtrnu" + DAY + "@srvservice", "U0000002").get("updateFlag"));
		assertEquals("U", find("lnrqstu" + DAY + "@srvservice", "U0000003").get("updateFlag"));
		// the master log task logs each change of ulloan
		Mrecord log = Masic.opens("logulloan@mstlogfile");
		String ops = "";
		for (boolean b = log.first(); b; b = log.next())
			ops += log.get("policyNo") + log.get("operationType") + log.get("userID") + " ";
		// The log holds D for POL's loan, which is removed, and N for U0000003's loan, which is
		// added; U0000002 changes no ulloan row.
		assertEquals("U0000001DUSER001 U0000003NUSER001 ", ops);

		// No day files for 25670116, or a missing user, both give -1.
		assertStatus(-1, new CheckLoantran().execute(new String[] { "U", "25670116", "USER001" }));
		assertStatus(-1, new CheckLoantran().execute(new String[] { "U", DAY }));
	}

	/**
	 * Gives the status, pay-back date, lending branch and returning branch of a history row.
	 */
	private static String hist(String key) {
		Mrecord h = find("histulloan@universal", key);
		return h.get("status") + " " + h.get("payBackDate") + " " + h.get("branchLoan") + " " + h.get("branchReturn");
	}

	@Test
	public void checkMastBeforDeleteRetAcceptsOnlyTheClosedLoanGiven() {
		loan(OLD, "10000", "C");
		masic.add("histulloan@universal", "policyNo", "U0000002", "loanDate", "25660101", "loanAmount", "5000", "status", "R");

		// A closed loan at status C with the given date and amount is accepted.
		assertEquals(Boolean.TRUE, new CheckMastBeforDeleteRet().execute(new String[] { POL, OLD, "10000" }).value());
		assertStatus(2, new CheckMastBeforDeleteRet().execute(new String[] { POL, OLD, "9000" }));
		// History rows are accepted too, and 5000.00 matches the stored 5000.
		assertEquals(Boolean.TRUE, new CheckMastBeforDeleteRet().execute(new String[] { "U0000002", "25660101", "5000.00" }).value());
		assertStatus(2, new CheckMastBeforDeleteRet().execute(new String[] { "U0000002", "25650101", "5000" }));
		// no loan of its own: the history row of U0000002 is not taken for it
		assertStatus(2, new CheckMastBeforDeleteRet().execute(new String[] { "U0000003", "25660101", "5000" }));
		Mrecord l = find("ulloan@universal", POL);
		l.set("status", "N");
		l.update();
		// Status N is not closed, so the loan is refused.
		assertStatus(2, new CheckMastBeforDeleteRet().execute(new String[] { POL, OLD, "10000" }));
		assertStatus(-1, new CheckMastBeforDeleteRet().execute(new String[] { POL, OLD }));
	}

	// ---------------------------------------------------------------------------- requests

	private Vector[] newLoan(String action, String requestDate) {
		// The header holds type u, DAY, the action, via B and the user; action A adds an
		// authorisation record asked for requestDate.
		Vector<Object> args = vector((Object) new String[] { "u", DAY, action, "B", "USER001" });
		if (action.equals("A"))
			args.add(rec(new Rsvauthorizedtrans(), "serviceType", "LQ", "policyType", "U", "policyNo", POL, "requestDate", requestDate,
					"transactionDate", "00000000"));
		// Returns three Vectors: the header, the request with its return, and the ulln rows with
		// the interest rows.
		return new Vector[] { args, vector(request(requestDate, "1"), payBack(requestDate, "001", "")),
				vector(ulln(requestDate, "L"), ulln(requestDate, "R"), interestRows("LQ", requestDate)) };
	}

	@Test
	public void insertReqLoanPaysBackTheLoanLendsAnewAndPostsIt() {
		policy("I");
		loan(OLD, "10000", "N");
		days();

		assertStatus(0, new InsertReqLoan().execute(newLoan("I", DAY)));

		// The old loan goes to history, paid back on DAY at branch 001.
		assertEquals("R 25670115 001 001", hist(POL + OLD));
		Mrecord loan = find("ulloan@universal", POL);
		assertEquals(DAY + " 020000.00 N R0000002 " + DAY, loan.get("loanDate") + " " + loan.get("loanAmount") + " " + loan.get("status")
				+ " " + loan.get("registerNo") + " " + loan.get("accountDate"));
		assertEquals(2, size("ulln" + DAY + "@universal"));
		assertEquals(1, size("ullnint" + DAY + "@universal"));
		// Posts the new loan of 20000, the return of 10000 and its interest of 23.01, all via B at
		// branch 001.
		assertEquals("[LQ 000020000.00 B 001, LT 000010000.00 B 001, LTI 000000023.01 B 001]", postings().toString());
		// The tracking key is policy type U, the policy, the day, the request's time 101500 and
		// LQ.
		Mrecord serv = find("serv256701@srvservice", "U" + POL + DAY + "101500LQ");
		assertEquals("USER001 0000000", serv.get("userID") + " " + serv.get("deleteID"));

		// the request is found with its return and the interest of the loan paid back
		Result found = new SearchReqLoan().execute(new String[] { "u", POL, DAY, DAY, "I" });
		assertStatus(0, found);
		// The answer holds the request, its return and the interest detail.
		assertEquals(3, ((Vector) found.value()).size());
		assertArrayEquals(new String[] { OLD, "25670114", "014", "06.00", "01" }, (String[]) ((Vector) ((Vector) found.value()).get(2)).get(0));

		// paying back the loan of OLD again is refused: the policy's loan is now the new one
		assertStatus(2, new InsertReqLoan().execute(newLoan("I", "25670120")));
		// A Vector holding only an empty Vector answers 1.
		assertStatus(1, new InsertReqLoan().execute(new Vector[] { new Vector() }));
	}

	@Test
	public void deleteReqLoanPutsTheLoanPaidBackInPlaceAgain() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		assertStatus(0, new InsertReqLoan().execute(newLoan("I", DAY)));

		// Arguments are u, DAY, policy, request date, a blank, incFlag 1, a blank, via B and user
		// USER002.
		assertStatus(0, new DeleteReqLoan().execute(new String[] { "u", DAY, POL, DAY, "", "1", "", "B", "USER002" }));

		Mrecord loan = find("ulloan@universal", POL);
		// The old loan is back, unpaid, with payBackDate 00000000.
		assertEquals(OLD + " 010000.00 N 00000000", loan.get("loanDate") + " " + loan.get("loanAmount") + " " + loan.get("status") + " "
				+ loan.get("payBackDate"));
		// Every row the insert wrote is gone.
		assertEquals(0, size("histulloan@universal") + size("lnrqstu" + DAY + "@srvservice") + size("lnrtrnu" + DAY + "@srvservice")
				+ size("ulln" + DAY + "@universal") + size("ullnint" + DAY + "@universal"));
		assertEquals(0, postings().size());
		// a request of another day keeps its tracking row, marked with who deleted it
		assertEquals("USER002", find("serv256701@srvservice", "U" + POL + DAY).get("deleteID"));

		// A second delete finds nothing and answers 2; four arguments give -1.
		assertStatus(2, new DeleteReqLoan().execute(new String[] { "u", DAY, POL, DAY, "", "1", "", "B", "USER002" }));
		assertStatus(-1, new DeleteReqLoan().execute(new String[] { "u", DAY, POL, DAY }));
	}

	@Test
	public void aRequestForAuthorisationWaitsInThePermitFilesUntilTransferred() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		for (String f : new String[] { "lnrqstupermit@srvservice", "lnrtrnupermit@srvservice", "svauthorizedtrans@srvservice",
				"ullnpermit@universal", "ullnintpermit@universal" })
			masic.build(f);
		String asked = "25670110";

		// Action A writes into the permit files rather than the day files.
		assertStatus(0, new InsertReqLoan().execute(newLoan("A", asked)));

		assertEquals(1, size("lnrqstupermit@srvservice"));
		assertEquals(0, size("lnrqstu" + DAY + "@srvservice"));
		// A search with action A and date 00000000 reads the permit files.
		Result found = new SearchReqLoan().execute(new String[] { "U", POL, DAY, "00000000", "A" });
		assertStatus(0, found);
		// request, return, interest detail and the authorisation
		assertEquals(4, ((Vector) found.value()).size());

		// The transfer takes the header, the approved request and its return.
		Vector<Object> approved = vector(new String[] { "u", DAY, asked, "B" }, request(DAY, "1"), payBack(DAY, "001", ""));
		// not yet authorised: the request stays in the permit file
		Mrecord authorisation = find("svauthorizedtrans@srvservice", "LQU" + POL + asked);
		// The authorisation is kept here so it can be inserted again after the refused transfer.
		Record kept = authorisation.copy();
		assertTrue(authorisation.delete());
		assertStatus(2, new TransferPermitToReqLoan().execute(approved));
		assertEquals(1, size("lnrqstupermit@srvservice"));
		assertTrue(Masic.opens("svauthorizedtrans@srvservice").insert(kept));
		// With the authorisation back, the transfer runs and empties each permit file.
		assertStatus(0, new TransferPermitToReqLoan().execute(approved));

		assertEquals(0, size("lnrqstupermit@srvservice") + size("lnrtrnupermit@srvservice") + size("ullnpermit@universal")
				+ size("ullnintpermit@universal"));
		// The authorisation is stamped with DAY.
		assertEquals(DAY, find("svauthorizedtrans@srvservice", "LQU" + POL + asked).get("transactionDate"));
		assertEquals("N " + DAY, find("ulloan@universal", POL).get("status") + " " + find("ulloan@universal", POL).get("accountDate"));
		assertEquals("R", find("histulloan@universal", POL + OLD).get("status"));
		assertEquals(DAY, find("ulln" + DAY + "@universal", "LQU" + POL + DAY + "R").get("accountDate"));
		assertEquals(DAY, find("ullnint" + DAY + "@universal", "LQU" + POL).get("transactionDate"));
		assertEquals("[LQ 000020000.00 B 001, LT 000010000.00 B 001, LTI 000000023.01 B 001]", postings().toString());
		// Nothing is left in the permit files, so the search answers 2.
		assertStatus(2, new SearchReqLoan().execute(new String[] { "U", POL, DAY, "00000000", "A" }));

		// Transferring again finds no permit rows and gives -1; an empty header answers 1.
		assertStatus(-1, new TransferPermitToReqLoan().execute(approved));
		assertStatus(1, new TransferPermitToReqLoan().execute(vector((Object) new String[0])));
	}

	@Test
	public void updateReqLoanStampsTheRegisterNumberOnTheLoan() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		assertStatus(0, new InsertReqLoan().execute(newLoan("I", DAY)));
		// The request's register number and submit branch are changed.
		Rlnrqstyyyymmdd changed = new Rlnrqstyyyymmdd();
		changed.setRecord(request(DAY, "1"));
		changed.set("registerNo", "R0000099");
		changed.set("submitBranch", "005");

		assertStatus(0, new UpdateReqLoan().execute(vector(new String[] { "u", DAY, "C" }, changed.getBytes())));

		assertEquals("R0000099", find("lnrqstu" + DAY + "@srvservice", POL + DAY).get("registerNo"));
		// The new register number and branch reach the loan too, as branchLoan, and also the ulln
		// row L.
		assertEquals("R0000099 005", find("ulloan@universal", POL).get("registerNo") + " " + find("ulloan@universal", POL).get("branchLoan"));
		assertEquals("005", find("ulln" + DAY + "@universal", "LQU" + POL + DAY + "L").get("submitBranch"));
		assertEquals("R0000099", new SearchRegisterNo().execute(new String[] { POL, DAY }).value());

		changed.set("loanDate", "25670116");
		// Changing the loan date points to a request that is not on file, so the answer is 2.
		assertStatus(2, new UpdateReqLoan().execute(vector(new String[] { "u", DAY, "C" }, changed.getBytes())));
		assertStatus(1, new UpdateReqLoan().execute(vector((Object) new String[0])));
	}

	@Test
	public void updateReqLoanForPrintRewritesTheReturnOnlyWithARequestThatPaysBack() {
		days();
		Mrecord rqst = Masic.opens("lnrqstu" + DAY + "@srvservice");
		// A request that does not pay back a loan (incFlag 0).
		rqst.putBytes(request(DAY, "0"));
		rqst.insert();
		Rlnrqstyyyymmdd printed = new Rlnrqstyyyymmdd();
		printed.setRecord(request(DAY, "0"));
		printed.set("updateFlag", "P");

		assertStatus(0, new UpdateReqLoanForPrint().execute(vector(new String[] { "u", DAY }, printed.getBytes())));
		assertEquals("P", find("lnrqstu" + DAY + "@srvservice", POL + DAY).get("updateFlag"));

		// with a return part the return is rewritten too, and must be there
		printed.set("incFlag", "1");
		Rlnrtrnyyyymmdd back = new Rlnrtrnyyyymmdd();
		back.setRecord(payBack(DAY, "001", ""));
		back.set("updateFlag", "P");
		// With no return row on file yet, the answer is 2.
		assertStatus(2, new UpdateReqLoanForPrint().execute(vector(new String[] { "u", DAY }, printed.getBytes(), back.getBytes())));
		Mrecord trn = Masic.opens("lnrtrnu" + DAY + "@srvservice");
		trn.putBytes(payBack(DAY, "001", ""));
		trn.insert();
		// Once the return is written, the same call succeeds and marks the return P as well.
		assertStatus(0, new UpdateReqLoanForPrint().execute(vector(new String[] { "u", DAY }, printed.getBytes(), back.getBytes())));
		assertEquals("P", find("lnrtrnu" + DAY + "@srvservice", POL + DAY).get("updateFlag"));
		assertStatus(1, new UpdateReqLoanForPrint().execute(vector((Object) new String[0])));
	}

	// ---------------------------------------------------------------------------- searches

	@Test
	public void theSearchesFindTheLoanItsHistoryAndItsRequests() throws Exception {
		days();
		// The current loan is the DAY loan of 20000, and the OLD loan is in history.
		loan(DAY, "20000", "I");
		masic.add("histulloan@universal", "policyNo", POL, "loanDate", OLD, "loanAmount", "10000", "registerNo", "R0000000", "status", "R");
		Mrecord rqst = Masic.opens("lnrqstu" + DAY + "@srvservice");
		rqst.putBytes(request(DAY, "0"));
		rqst.insert();

		Rulloan master = new Rulloan();
		// SearchMstLoan answers the master record as bytes, read here through the Rulloan layout.
		master.setRecord((byte[]) ((Vector) new SearchMstLoan().execute(new String[] { POL, "U" }).value()).get(0));
		assertEquals(DAY + " 020000.00", master.get("loanDate") + " " + master.get("loanAmount"));
		// SearchHisLoan and SearchAllReqLoan answer serialized Vectors of Record.
		Record his = (Record) ((Vector) deserialize(new SearchHisLoan().execute(new String[] { POL, "U", OLD }))).get(0);
		assertEquals("R", his.get("status"));
		Record req = (Record) ((Vector) deserialize(new SearchAllReqLoan().execute(new String[] { "u", POL, DAY }))).get(0);
		assertEquals("R0000002", req.get("registerNo"));
		// OLD answers the history's R0000000, and DAY answers the master's R0000001 rather than
		// the request's R0000002. A date with no loan answers an empty String.
		assertEquals("R0000000", new SearchRegisterNo().execute(new String[] { POL, OLD }).value());
		assertEquals("R0000001", new SearchRegisterNo().execute(new String[] { POL, DAY }).value());
		assertEquals("", new SearchRegisterNo().execute(new String[] { POL, "25670201" }).value());
		assertEquals("true,LE", new SearchMstChqStatus().execute(new String[] { POL }).value());

		assertStatus(2, new SearchMstLoan().execute(new String[] { "U0000002", "U" }));
		// A blank policy type, or no date for the history, answers 1.
		assertStatus(1, new SearchMstLoan().execute(new String[] { POL, " " }));
		assertStatus(1, new SearchHisLoan().execute(new String[] { POL, "U" }));
		assertStatus(2, new SearchHisLoan().execute(new String[] { POL, "U", "25670201" }));
		assertStatus(2, new SearchAllReqLoan().execute(new String[] { "u", "U0000002", DAY }));
		assertStatus(2, new SearchReqLoan().execute(new String[] { "u", "U0000002", DAY, DAY, "I" }));
		assertStatus(-1, new SearchRegisterNo().execute(new String[] { POL }));
		assertStatus(-1, new SearchMstChqStatus().execute(new String[0]));
	}

	// ---------------------------------------------------------------------------- returns

	private static Vector<Object> giveBack(String transactionType, byte[] payBack, Object... cheque) {
		// The header holds u, DAY, the transaction type (B or F) and the user; then come the
		// return, the interest rows and any cheque records.
		Vector<Object> v = vector(new String[] { "u", DAY, transactionType, "USER001" }, payBack, interestRows("LT", DAY));
		v.addAll(java.util.Arrays.asList(cheque));
		return v;
	}

	@Test
	public void insertRetLoanInCashClosesTheLoanAndPostsIt() throws Exception {
		policy("I");
		loan(OLD, "10000", "N");
		days();

		// A cash return at branch 002.
		assertStatus(0, new InsertRetLoan().execute(giveBack("B", payBack(DAY, "002", ""))));

		assertEquals("R 25670115 001 002", hist(POL + OLD));
		assertFalse(Masic.opens("ulloan@universal").equal(POL));
		// The return is marked as accounted, with accountFlag Y.
		assertEquals("Y", find("lnrtrnu" + DAY + "@srvservice", POL + DAY).get("accountFlag"));
		assertEquals(1, size("ullnint" + DAY + "@universal"));
		// a loan paid back at branch 002 posts under P
		assertEquals("[LT 000010000.00 P 002, LTI 000000023.01 P 002]", postings().toString());
		// The key ends in the return's time 090000 and LT.
		assertEquals("USER001", find("serv256701@srvservice", "U" + POL + DAY + "090000LT").get("userID"));

		// the return is found with the history of its loan and the interest detail
		Result found = new SearchRetLoan().execute(new String[] { "u", POL, DAY, DAY });
		assertStatus(0, found);
		Vector v = (Vector) found.value();
		// There are four parts, and part 3 holds the interest detail.
		assertEquals(4, v.size());
		assertArrayEquals(new String[] { OLD, "25670114", "014", "06.00", "01" }, (String[]) ((Vector) v.get(3)).get(0));
		assertEquals(1, ((Vector) deserialize(new SearchAllRetLoan().execute(new String[] { "u", POL, DAY }))).size());
		assertStatus(2, new SearchAllRetLoan().execute(new String[] { "u", "U0000002", DAY }));
		assertStatus(2, new SearchRetLoan().execute(new String[] { "u", POL, DAY, "25670116" }));

		// a loan not there cannot be paid back
		assertStatus(2, new InsertRetLoan().execute(giveBack("B", payBack(DAY, "001", ""))));
		// An empty header answers 1.
		assertStatus(1, new InsertRetLoan().execute(vector((Object) new String[0])));
	}

	@Test
	public void deleteRetLoanInCashPutsTheLoanBackAndTakesThePostingsBack() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		assertStatus(0, new InsertRetLoan().execute(giveBack("B", payBack(DAY, "001", ""))));

		// Arguments are u, policy, DAY, the return date, loan date OLD, via B, branch 001, the
		// user and cash.
		assertStatus(0, new DeleteRetLoan().execute(new String[] { "u", POL, DAY, DAY, OLD, "B", "001", "USER002", "cash" }));

		Mrecord loan = find("ulloan@universal", POL);
		assertEquals("N 00000000", loan.get("status") + " " + loan.get("payBackDate"));
		assertEquals(0, size("histulloan@universal") + size("lnrtrnu" + DAY + "@srvservice") + size("ullnint" + DAY + "@universal"));
		// serv256701 is emptied as well.
		assertEquals(0, postings().size() + size("serv256701@srvservice"));

		// With nothing left to delete the answer is 2; three arguments give -1.
		assertStatus(2, new DeleteRetLoan().execute(new String[] { "u", POL, DAY, DAY, OLD, "B", "001", "USER002", "cash" }));
		assertStatus(-1, new DeleteRetLoan().execute(new String[] { "u", POL, DAY }));
	}

	@Test
	public void deleteRetLoanRefusesAReturnAlreadyPassedOn() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		assertStatus(0, new InsertRetLoan().execute(giveBack("B", payBack(DAY, "001", ""))));
		Mrecord trn = find("lnrtrnu" + DAY + "@srvservice", POL + DAY);
		trn.set("incFlag", "1");
		trn.update();

		assertStatus(2, new DeleteRetLoan().execute(new String[] { "u", POL, DAY, DAY, OLD, "B", "001", "USER002", "cash" }));
		// refused before anything is undone: the loan stays paid back
		assertEquals("R 25670115 001 001", hist(POL + OLD));
		assertFalse(Masic.opens("ulloan@universal").equal(POL));
	}

	@Test
	public void insertRetLoanByChequeTakesAPaymentIdAndDeleteRetLoanTakesTheChequeBack() {
		policy("I");
		loan(OLD, "10000", "N");
		days();
		String yy = DateInfo.sysDate().substring(2, 4);
		// This is the payment ID counter of branch 003, the cheque's submit branch.
		masic.add("paymentid003@cbranch", "branch", "003", "currentNo", "003" + yy + "0000005");
		masic.build("cheque@cbranch");
		masic.build("servicecheque@srvservice");
		// The cheque amount is 10023.01 = loan 10000 + interest 23.01.
		byte[] cheque = rec(new Rcheque(), "branch", "001", "bankCode", "002", "accountNo", "1234567890", "chequeNo", "00001234", "amount",
				"10023.01", "virtualAmount", "0", "submitBranch", "003");
		byte[] serviceCheque = rec(new Rservicecheque(), "bankCode", "002", "accountNo", "1234567890", "chequeNo", "00001234",
				"serviceType", "LT", "policyType", "U", "policyNo", POL, "transactionDate", DAY);

		assertStatus(0, new InsertRetLoan().execute(giveBack("F", payBack(DAY, "001", "C"), cheque, serviceCheque)));
		// a second return on the same day is refused before it touches the loan or the cheques
		assertStatus(2, new InsertRetLoan().execute(giveBack("B", payBack(DAY, "001", ""))));

		String paymentID = "003" + yy + "0000005";
		Mrecord c = find("cheque@cbranch", "0021234567890");
		// The cheque takes the counter's value as its payment ID; amount and virtual amount are
		// both 10023.01, and the balance is 0.
		assertEquals(paymentID + " 0000010023.01 0000010023.01 0000000000.00",
				c.get("paymentID") + " " + c.get("amount") + " " + c.get("virtualAmount") + " " + c.get("balance"));
		assertEquals(paymentID, find("servicecheque@srvservice", "0021234567890").get("paymentID"));
		Mrecord loan = find("ulloan@universal", POL);
		// Paid by cheque, the loan stays in ulloan at status C, with payBackDate DAY.
		assertEquals("C 25670115 001", loan.get("status") + " " + loan.get("payBackDate") + " " + loan.get("branchReturn"));
		assertEquals("true,LT", new SearchMstChqStatus().execute(new String[] { POL }).value());
		// a payment at head office (F) posts under H, at branch 000
		assertEquals("[LT 000010000.00 H 000, LTI 000000023.01 H 000]", postings().toString());

		// The delete uses F and "use", and removes the cheque, the service cheque and the
		// postings.
		assertStatus(0, new DeleteRetLoan().execute(new String[] { "u", POL, DAY, DAY, OLD, "F", "001", "USER002", "use" }));

		assertEquals(0, size("cheque@cbranch") + size("servicecheque@srvservice") + postings().size());
		loan = find("ulloan@universal", POL);
		// branchReturn goes to 000, and the status goes back to N.
		assertEquals("N 00000000 000", loan.get("status") + " " + loan.get("payBackDate") + " " + loan.get("branchReturn"));
		assertEquals("false,NO", new SearchMstChqStatus().execute(new String[] { POL }).value());
	}
}
