/*
 * Drives the premium payment and renewal services of a universal life policy against files seeded
 * in a fresh MasicFolder. CheckUlPayPremium prices the due period; InsertUlPayPremium writes it
 * or, from a branch, first files a request for authorization; GetUlAuthorizePayPremium and
 * MoveUlPremTran read and apply such a request; InsertAccount posts payments to the accounts; and
 * SubmitUlServiceCancel takes a payment back. The branch tests follow the order the services need:
 * request, approve by setting the status in svauthorizedtrans, check again, then apply. File names
 * are built from TODAY and the accounting date ACC, so each run writes to files named for its own
 * day.
 */
package rte.bl.universal.service.renew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

/** Paying and renewing a universal life policy's premium: the checks, the postings and the cancel. */
public class RenewPayPremiumTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * TODAY is the system date when the class loads, and ACC the accounting date derived from it.
	 * Service file names append ACC; the account and statement files take a year-month prefix.
	 */
	static final String TODAY = DateInfo.sysDate(), ACC = AccDateInfo.checkAccDate(TODAY);

	/** Policy U0000001 of plan UL1, yearly premium 12000, held by SOMCHAI JAIDEE, with the files its checks open. */
	private void policy(String status, String effective, String payPeriod, String dueDate) {
		// The plan pays yearly, with a pay term of 10 and an endowment term of 20.
		masic.add("planspec@universal", "planCode", "UL1", "planKind", "U", "endowType", "Y", "endowmentTerm", "20", "payType", "Y",
				"payTerm", "10");
		// After payPeriod 0101, the checks price period 0201 next; the dueDate argument also fills
		// policyStatusDate1.
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "branch", "005", "planCode", "UL1",
				"effectiveDate", effective, "policyStatus1", status, "policyStatus2", " ", "policyStatusDate1", dueDate, "insuredAge",
				"30", "sum", "500000", "regularPremium", "12000", "topUpPremium", "0", "mode", "1", "payPeriod", payPeriod, "dueDate",
				dueDate, "contactAddressID", "A0000001", "class", "N");
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001", "preName", "MR.", "firstName", "SOMCHAI", "lastName",
				"JAIDEE");
		// The insured is born 31 years before TODAY.
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", DateInfo.nextYear(TODAY, -31), "referenceType",
				"01", "referenceID", "3100100000001");
		masic.add("address@mstperson", "addressID", "A0000001", "tumbon", "100101");
		// These are empty files the checks open; they must exist even with no rows.
		for (String f : new String[] { "ulrider@universal", "ulextrapremium@universal", "ulpremiumholiday@universal",
				"ulrctrl@universal", "ulrprider@universal", "topupdetail@universal", "guardian@mstpolicy", "dependent@mstpolicy",
				"spouse@mstpolicy" })
			masic.build(f);
	}

	private static Mrecord first(String file) {
		Mrecord r = Masic.opens(file);
		assertTrue(file, r.first());
		return r;
	}

	/**
	 * Wraps the arrays in a raw Vector, the row shape the services read.
	 */
	private static Vector rows(String[]... rows) {
		return new Vector(Arrays.asList(rows));
	}

	/**
	 * Fails with the result's value as the message when the status is not 0, then returns the
	 * value as a vector.
	 */
	private static Vector check(Result r) {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return (Vector) r.value();
	}

	@Test
	public void checkUlPayPremiumPricesThePeriodDue() {
		// The policy is in force, one year in, with its premium due today.
		policy("I", DateInfo.nextYear(TODAY, -1), "0101", TODAY);

		Vector v = check(new CheckUlPayPremium().execute(new String[] { "U", "U0000001", TODAY, "N", "B" }));

		// The result has ten elements: element 0 is a header ending with the policy status, and
		// element 1 holds the due rows (date, period 0201, a count, premium 12,000 and further
		// flags).
		assertEquals(10, v.size());
		assertArrayEquals(new String[] { "U", "U0000001", "P", "P", "N", "N", "I" }, (String[]) v.get(0));
		assertArrayEquals(new String[] { TODAY, "0201", "1", "12000", "0", "0", "0", "0", "P", "N", "Y" },
				(String[]) ((Vector) v.get(1)).get(0));
		// Two arguments instead of five give status 1; an unknown policy gives status 2 with a
		// fixed message.
		assertEquals(1, new CheckUlPayPremium().execute(new String[] { "U", "U0000001" }).status());
		Result missing = new CheckUlPayPremium().execute(new String[] { "U", "U0000002", TODAY, "N", "B" });
		assertEquals(2, missing.status());
		assertEquals(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"),
				missing.value());
		// a surrendered policy is refused, its status named from the table
		masic.add("policystatus@commontable", "status", "S", "description", "Surrendered");
		// The policy record is rewritten in place, so the same call now meets status S.
		Mrecord u = first("universallife@universal");
		u.set("policyStatus1", "S");
		u.update();
		assertEquals("Surrendered" + M.stou("\u00e4\u00c1\u00e8\u00a4\u00c7\u00c3\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2"),
				new CheckUlPayPremium().execute(new String[] { "U", "U0000001", TODAY, "N", "B" }).value());
	}

	@Test
	public void checkUlPayPremiumRenewsALapsedPolicyWithItsDebtsChargesAndDocuments() {
		// Lapsed: the policy took effect two years back and its premium was due a year back.
		String lapsed = DateInfo.nextYear(TODAY, -1);
		policy("L", DateInfo.nextYear(TODAY, -2), "0101", lapsed);
		// Only the first debt row is checked, and it is this policy's COI of 150, padded to nine
		// digits; the FEE row belongs to another policy.
		masic.add("uldebtpermit@universal", "policyNo", "U0000001", "transactionDate", lapsed, "debtType", "COI", "debtAmount", "150");
		masic.add("uldebtpermit@universal", "policyNo", "U0000002", "transactionDate", lapsed, "debtType", "FEE", "debtAmount", "20");
		for (String f : new String[] { "returncv", "ulforce", "ulbalanceaccount", "investmentrate", "loyaltybonus", "regularseries",
				"promotionrate", "ulregularfirstyear", "ulmasterinsolvent" })
			masic.build(f + "@universal");
		masic.build("yellowcard@cunderwrite");
		// Rate rows for the plan: COI by sex and age, and a flat fee.
		masic.add("coirate@universal", "planCode", "UL1", "sex", "M", "startDate", "25500101", "age", "32", "rate", "2.4");
		masic.add("feerate@universal", "planCode", "UL1", "startDate", "25500101", "rate", "50");
		// Two medical rules with sum limits of 1,200,000 and 1,000,000.
		masic.add("medicalcondition@universal", "checkType", "H", "ruleSet", "1", "startDate", "25500101", "maxAge", "99", "sumLimit",
				"1200000");
		masic.add("medicalcondition@universal", "checkType", "M", "ruleSet", "1", "startDate", "25500101", "maxAge", "99", "sumLimit",
				"1000000");
		// the insured's other policies, found by name: one in force counts, one ended does not
		masic.add("name@mstperson", "nameID", "N0000009", "firstName", "SOMCHAI", "lastName", "JAIDEE");
		// The insured's total sum is 500,000 + 600,000 = 1,100,000, which lies between the two
		// limits; this fits the Y flag on one document and N on the next. Counting the 900,000 as
		// well would pass both limits.
		masic.add("ordmast@mstpolicy", "policyNo", "O0000001", "nameID", "N0000009", "planCode", "ABC", "policyStatus1", "I", "sum",
				"600000");
		masic.add("indmast@mstpolicy", "policyNo", "I0000001", "nameID", "N0000009", "planCode", "ABC", "policyStatus1", "E", "sum",
				"900000");

		Vector v = check(new CheckUlPayPremium().execute(new String[] { "U", "U0000001", TODAY, "N", "B" }));

		// The header now carries R where the priced-due case had P, a Y flag and status L; the
		// period due is still 0201.
		assertArrayEquals(new String[] { "U", "U0000001", "A", "R", "N", "Y", "L" }, (String[]) v.get(0));
		assertEquals("0201", ((String[]) ((Vector) v.get(1)).get(0))[1]);
		Vector docs = (Vector) v.get(3);
		assertEquals("Y", ((String[]) docs.get(1))[2]);
		assertEquals("N", ((String[]) docs.get(2))[2]);
		assertArrayEquals(new String[] { "000000150", "COI" }, (String[]) ((Vector) v.get(5)).get(0));
		// Element 8 holds two amounts; the second, 50.00, matches the fee rate.
		assertArrayEquals(new String[] { "100.00", "50.00" }, (String[]) v.get(8));
	}

	/**
	 * The option text is the premium figure, followed by zeros out to 132 characters.
	 */
	static final String TEXT = CalUlPremium.padBlank("000012000000000000000000", 132, '0');

	/** What the counter sends InsertUlPayPremium for the period 0201 of 12000, as CheckUlPayPremium priced it. */
	private static Vector premium(String payStatus, String branch, String dCoi) {
		// Element order the insert reads: a header with the pay status, due rows, option rows, an
		// empty vector, the request (type, time as hhmmss, user, branch), another empty vector,
		// then three small arrays. dCoi is the COI later found in uldeductcoi and in the COI
		// posting.
		Vector v = new Vector();
		v.add(new String[] { "U", "U0000001", "R", payStatus, " ", "Y" });
		v.add(rows(new String[] { TODAY, "0201", "1", "12000", "0", "0", "0", "0", "P", "N", "Y" }));
		v.add(rows(new String[] { "0201", "1", "1", TEXT, TODAY, "500000" }));
		v.add(new Vector());
		v.add(new String[] { "R", "101010", "U000001", branch });
		v.add(new Vector());
		v.add(new String[] { "0" });
		v.add(new String[] { "1000", "0", "0" });
		v.add(new String[] { dCoi, "0" });
		return v;
	}

	/**
	 * Defaults to reason code 11, the code the branch authorization rule is keyed on.
	 */
	private static Object[] pay(Vector premium, String permit, String aFlag, Vector payments) {
		return pay(premium, "11", permit, aFlag, payments);
	}

	private static Object[] pay(Vector premium, String reason, String permit, String aFlag, Vector payments) {
		return new Object[] { premium, reason, permit, "C", "00", "00", "00", "00", aFlag, payments };
	}

	/**
	 * Builds the authorization files and the per-ACC service and permit files that the insert and
	 * the cancel write to.
	 */
	private void serviceFiles() {
		masic.build("svauthorizedtrans@srvservice");
		masic.build("svauthorizetime@commontable");
		for (String f : new String[] { "ure", "rpu", "upm", "ulrpdet", "uldeductcoi" })
			masic.build(f + ACC + "@srvservice");
		for (String f : new String[] { "ure", "rpu", "ulrpdet", "uldeductcoi" })
			masic.build(f + "permit@srvservice");
	}

	@Test
	public void insertUlPayPremiumAtHeadOfficeWritesThePaymentAndSubmitUlServiceCancelTakesItBack() {
		policy("I", DateInfo.nextYear(TODAY, -1), "0101", TODAY);
		serviceFiles();

		// A request time of 000000 is refused with status 2, while head office (branch 000) with a
		// real time succeeds.
		Vector noTime = premium("P", "000", "0");
		noTime.set(4, new String[] { "R", "000000", "U000001", "000" });
		assertEquals(2, new InsertUlPayPremium().execute(pay(noTime, "N", "N", new Vector())).status());
		Result r = new InsertUlPayPremium().execute(pay(premium("P", "000", "0"), "N", "N", new Vector()));

		assertEquals(String.valueOf(r.value()), 0, r.status());
		// One payment row covers 0201 to 0201 for 12,000, with type F.
		Mrecord pm = Masic.opens("upm" + ACC + "@srvservice");
		assertTrue(pm.first());
		assertEquals("0201 0201 000012000 F", pm.get("firstPayPeriod") + " " + pm.get("lastPayPeriod") + " " + pm.get("totalPremium") + " "
				+ pm.get("transactionType"));
		assertEquals(1, Masic.opens("rpu" + ACC + "@srvservice").fileSize());
		// The service log is kept per year-month of ACC and records service type PM with the
		// 101010 time from the premium vector.
		Mrecord tracking = Masic.opens("serv" + ACC.substring(0, 6) + "@srvservice");
		assertTrue(tracking.first());
		assertEquals("PM101010", tracking.get("serviceType") + tracking.get("serviceTime"));

		// Cancel opens these fee and top-up files, so they must exist.
		masic.build("ulfee" + ACC + "@universal");
		masic.build("ultp" + ACC + "@universal");
		// Two arguments are refused. The full form passes date, user, a blank and branch 000, and
		// removes the payment and its detail rows.
		assertEquals("Invalid Parameter", new SubmitUlServiceCancel().execute(new String[] { "U", "U0000001" }).value());
		r = new SubmitUlServiceCancel().execute(new String[] { "U", "U0000001", TODAY, "U000002", "", "000" });

		assertEquals(String.valueOf(r.value()), 0, r.status());
		assertEquals(0, pm.fileSize());
		assertEquals(0, Masic.opens("rpu" + ACC + "@srvservice").fileSize());
		assertEquals(0, Masic.opens("ulrpdet" + ACC + "@srvservice").fileSize());
	}

	private void accountCodes() {
		// Columns: transaction type, premium type, policy year, account code, debit-credit flag
		// and reverse code. Regular premium posts under 403 in year 1 and under 404 in year 2.
		String[][] codes = { { "PM", "RP", "1", "403", "C", "503" }, { "PM", "RP", "2", "404", "C", "504" },
				{ "COI", "", "", "601", "C", "611" }, { "FEE", "", "", "602", "C", "612" }, { "RNF", "OT", "", "701", "C", "711" } };
		for (String[] c : codes)
			masic.add("ulaccode@universal", "transactionType", c[0], "premiumType", c[1], "yearType", c[2], "acType", c[3], "dcFlag", c[4],
					"reverseAcType", c[5]);
	}

	/**
	 * One payment row for period 0201 of 12,000, with the submit number in two fields.
	 */
	private static Vector payments(String submitNo) {
		return rows(new String[] { "U0000001", "RP", "0201", "1", TODAY, "12000", submitNo, submitNo });
	}

	private void branchFiles() {
		serviceFiles();
		// A renewal with reason 11 is authorized by unit H within 2; the insert returns these two
		// values and adds the 2 hours to the request time.
		masic.add("svauthorizetime@commontable", "serviceType", "RE", "reasonCode", "11", "authorizeUnit", "H", "authorizeTime", "2");
		for (String f : new String[] { "ulfeepermit", "ulfee" + ACC, "ulforce", "counteroffer", "uldebtpermit", "returncv", "ullnpermit",
				"ulsummaryvoucher", "uldsubmit", "regularseries" })
			masic.build(f + (f.equals("counteroffer") ? "@srvservice" : "@universal"));
	}

	private void authorize(String status) {
		// Sets the status on the first authorization record, the one the branch request wrote.
		Mrecord auth = Masic.opens("svauthorizedtrans@srvservice");
		assertTrue(auth.first());
		auth.set("authorizedStatus", status);
		assertTrue(auth.update());
	}

	@Test
	public void aBranchRenewalIsAskedForAuthorizedCheckedAndApplied() {
		String lapsed = DateInfo.nextYear(TODAY, -1);
		policy("L", DateInfo.nextYear(TODAY, -2), "0101", lapsed);
		branchFiles();
		accountCodes();
		// The premium charge is 50% in policy year 1 and 5% in year 2.
		masic.add("premiumcharge@universal", "planCode", "UL1", "premiumType", "RP", "startDate", "25500101", "year", "1", "rate", "50");
		masic.add("premiumcharge@universal", "planCode", "UL1", "premiumType", "RP", "startDate", "25500101", "year", "2", "rate", "5");

		// A branch 001 renewal without authorization is not applied. The insert returns the
		// authorizing unit and time, writes the request with status R, and holds the renewal and
		// fee in permit files.
		Result r = new InsertUlPayPremium().execute(pay(premium("R", "001", "100"), "P", "N", payments("001670000001")));

		assertArrayEquals(String.valueOf(r.value()), new String[] { "H", "02" }, (String[]) r.value());
		assertEquals("R", first("svauthorizedtrans@srvservice").get("authorizedStatus"));
		Mrecord permit = Masic.opens("urepermit@srvservice");
		assertTrue(permit.equal("U0000001"));
		assertEquals(1, Masic.opens("rpupermit@srvservice").fileSize());
		assertEquals(1, Masic.opens("ulfeepermit@universal").fileSize());

		// A second request while one is pending gets status 2; the check in mode A also gets 2
		// until the request is approved.
		assertEquals(2, new InsertUlPayPremium().execute(pay(premium("R", "001", "100"), "P", "N", payments("001670000001"))).status());
		assertEquals(2, new CheckUlPayPremium().execute(new String[] { "U", "U0000001", TODAY, "A", "B" }).status());
		authorize("Y");
		Vector v = check(new CheckUlPayPremium().execute(new String[] { "U", "U0000001", TODAY, "A", "B" }));

		assertEquals(10, v.size());
		assertArrayEquals(new String[] { TODAY, "0201", "1", "12000", "0", "0", "0", "0", "P", "N", "Y" },
				(String[]) ((Vector) v.get(1)).get(0));
		// The pending request shows the COI of 100 from dCoi and a zero fee in element 8.
		Vector g = check(new GetUlAuthorizePayPremium().execute(new Object[] { "U", "U0000001" }));
		assertArrayEquals(new String[] { "U", "U0000001", " ", " ", "N", "Y", "L" }, (String[]) g.get(0));
		assertArrayEquals(new String[] { "0000000100.00", "0000000000.00" }, (String[]) g.get(8));

		// aFlag A applies the approved request: the permits are emptied, the renewal lands in the
		// ACC file under the submit number, the authorization is stamped with TODAY, and nothing
		// is pending any more.
		r = new InsertUlPayPremium().execute(pay(premium("R", "001", "100"), "P", "A", payments("001670000001")));

		assertEquals(String.valueOf(r.value()), 0, r.status());
		assertEquals(0, Masic.opens("urepermit@srvservice").fileSize());
		assertEquals("001670000001", first("ure" + ACC + "@srvservice").get("submitNo"));
		assertEquals(TODAY, first("svauthorizedtrans@srvservice").get("transactionDate"));
		assertEquals(0, check(new GetUlAuthorizePayPremium().execute(new Object[] { "U", "U0000001" })).size());
		// Period 0201 is policy year 2, so it posts under code 404 with a 5% charge: 12,000 × 5% =
		// 600 to the UL account and 11,400 to the policyholder. The COI follows under 601.
		Mrecord ac = first("ulac" + TODAY.substring(0, 6) + "@universal");
		assertEquals("404 000012000.00 000011400.0000 000000600.0000", ac.get("acType") + " " + ac.get("amount") + " " + ac.get("PHAccount")
				+ " " + ac.get("ULAccount"));
		assertTrue(ac.next());
		assertEquals("601 000000100.00", ac.get("acType") + " " + ac.get("amount"));
		Mrecord statement = first("ulstatement" + TODAY.substring(0, 6) + "@universal");
		assertEquals("RPM 00011400.0000", statement.get("transactionType") + " " + statement.get("PHAccount"));
		// The fee file holds 200, and the COI deduction file holds the 100 sent as dCoi.
		assertEquals("0000000200.00", first("ulfee" + ACC + "@universal").get("feeAmount"));
		assertEquals("0000000100.00", first("uldeductcoi" + ACC + "@srvservice").get("coi"));
	}

	@Test
	public void aBranchRequestLateInTheDayIsDueTheNextMorning() {
		policy("L", DateInfo.nextYear(TODAY, -2), "0101", DateInfo.nextYear(TODAY, -1));
		branchFiles();
		accountCodes();
		Vector late = premium("R", "001", "100");
		// The request is made at 23:00.
		late.set(4, new String[] { "R", "230000", "U000001", "001" });

		new InsertUlPayPremium().execute(pay(late, "P", "N", payments("001670000001")));

		Mrecord auth = first("svauthorizedtrans@srvservice");
		// The authorization falls due 2 hours after the request, carried past midnight: 23:00 + 2
		// h is 01:00 on the next day.
		assertEquals(M.nextdate(TODAY, 1) + " 010000", auth.get("outputDate") + " " + auth.get("outputTime"));
	}

	@Test
	public void moveUlPremTranAppliesAnAuthorizedRenewalWithItsBook() {
		policy("L", DateInfo.nextYear(TODAY, -2), "0101", DateInfo.nextYear(TODAY, -1));
		branchFiles();
		accountCodes();
		masic.build("uldebt" + ACC + "@universal");
		// Reason 53 has its own rule, unit D with a time of 1.
		masic.add("svauthorizetime@commontable", "serviceType", "RD", "reasonCode", "53", "authorizeUnit", "D", "authorizeTime", "1");
		// A CD record for the same policy and day, holding book 000123.
		masic.add("svauthorizedtrans@srvservice", "serviceType", "CD", "policyType", "U", "policyNo", "U0000001", "requestDate", TODAY,
				"bookNo", "000123", "transactionDate", "00000000");
		// The insert writes an RD request keyed by service type, policy type, policy and request
		// date, and takes the book number from the CD record.
		assertEquals(0, new InsertUlPayPremium().execute(pay(premium("R", "001", "100"), "53", "P", "N", payments("001670000002")))
				.status());
		Mrecord auth = Masic.opens("svauthorizedtrans@srvservice");
		assertTrue(auth.equal("RDUU0000001" + TODAY));
		assertEquals("000123", auth.get("bookNo"));

		// Running the same insert again fails on the existing key, with a message that starts with
		// the file name.
		Result twice = new InsertUlPayPremium().execute(pay(premium("R", "001", "100"), "53", "P", "N", payments("001670000002")));
		assertTrue(String.valueOf(twice.value()), String.valueOf(twice.value()).startsWith("svauthorizedtrans@srvservice:"));
		Vector rider = rows(new String[] { "U0000001", DateInfo.nextYear(TODAY, -2), "30", "UL1", "RP", "0201", "1", TODAY,
				"12000", "001670000002" });
		Vector option = rows(new String[] { "0201", "1", "1", TEXT, TODAY });
		// The header is policy type, policy, submit number, ACC, branch, user and "B"; the rider
		// and option rows repeat the period 0201 figures.
		Result r = new MoveUlPremTran().execute(new Object[] { new String[] { "U", "U0000001", "001670000002", ACC, "001", "U000001", "B" },
				rider, option });

		// Success comes back as "T" in the value; an unknown policy gives status -1.
		assertEquals(String.valueOf(r.value()), "T", r.value());
		assertEquals(-1, new MoveUlPremTran().execute(new Object[] { new String[] { "U", "U0000002", "1", ACC, "001", "U000001", "B" },
				rider, option }).status());
		assertEquals(0, Masic.opens("urepermit@srvservice").fileSize());
		// The renewal is written with type C, and the CD record is stamped with TODAY.
		Mrecord ure = first("ure" + ACC + "@srvservice");
		assertEquals("C 001670000002", ure.get("renewType") + " " + ure.get("submitNo"));
		assertEquals(1, Masic.opens("rpu" + ACC + "@srvservice").fileSize());
		assertEquals(1, Masic.opens("ulrpdet" + ACC + "@srvservice").fileSize());
		assertEquals(1, Masic.opens("uldeductcoi" + ACC + "@srvservice").fileSize());
		assertTrue(auth.equal("CDUU0000001" + TODAY));
		assertEquals(TODAY, auth.get("transactionDate"));
		Mrecord ac = first("ulac" + TODAY.substring(0, 6) + "@universal");
		assertEquals("404 001670000002 000012000.00", ac.get("acType") + " " + ac.get("submitNo") + " " + ac.get("amount"));
		assertEquals("RPM", first("ulstatement" + TODAY.substring(0, 6) + "@universal").get("transactionType"));
	}

	/** A branch renewal that the payment jobs wrote, its fee row with no receipt number. */
	private void branchRenewal() {
		// Sets up an already approved RE request with its submit and voucher rows, then applies
		// it, so the cancel tests start from posted accounts: three account rows and two statement
		// rows.
		policy("L", DateInfo.nextYear(TODAY, -2), "0101", DateInfo.nextYear(TODAY, -1));
		branchFiles();
		accountCodes();
		masic.add("svauthorizedtrans@srvservice", "serviceType", "RE", "policyType", "U", "policyNo", "U0000001", "requestDate", TODAY,
				"authorizedStatus", "Y", "transactionDate", "00000000");
		masic.add("uldsubmit@universal", "submitNo", "001670000003", "rpNo", "1", "tempPolicyNo", "U0000001");
		masic.add("ulsummaryvoucher@universal", "submitNo", "001670000003", "submitBranch", "001", "submitDate", TODAY, "forBranch",
				"005", "commission", "80", "reserve", "X");
		assertEquals(0, new InsertUlPayPremium().execute(pay(premium("R", "001", "100"), "N", "A", payments("001670000003"))).status());
		String ulac = "ulac" + TODAY.substring(0, 6) + "@universal", statement = "ulstatement" + TODAY.substring(0, 6) + "@universal";
		assertEquals(3, Masic.opens(ulac).fileSize());
		assertEquals(2, Masic.opens(statement).fileSize());
		// These are files the cancel writes to.
		masic.build("ulav" + ACC + "@universal");
		masic.build("uldebt" + ACC + "@universal");
		masic.build("deletepremium@universal");
	}

	@Test
	public void submitUlServiceCancelTakesBackABranchRenewalWithItsPostingsAndReceipt() {
		branchRenewal();
		String ulac = "ulac" + TODAY.substring(0, 6) + "@universal", statement = "ulstatement" + TODAY.substring(0, 6) + "@universal";
		// Receipts sit in the branch 001 account file, named by the two-digit year and month of
		// TODAY.
		String receipts = "rcp" + TODAY.substring(2, 6) + "@bra001account";
		masic.add(receipts, "rcpNo", "001670000099", "status", "N");
		Mrecord fee = first("ulfee" + ACC + "@universal");
		// Links the renewal's fee row to that receipt.
		fee.set("rcpNo", "001670000099");
		assertTrue(fee.update());

		Result r = new SubmitUlServiceCancel().execute(new String[] { "U", "U0000001", TODAY, "U000002", "", "001" });

		assertEquals(String.valueOf(r.value()), "T", r.value());
		// Every file the renewal wrote is emptied, including the authorization record.
		for (String f : new String[] { "ure" + ACC + "@srvservice", "rpu" + ACC + "@srvservice", "ulrpdet" + ACC + "@srvservice",
				"uldeductcoi" + ACC + "@srvservice", "ulfee" + ACC + "@universal", ulac, statement, "svauthorizedtrans@srvservice" })
			assertEquals(f, 0, Masic.opens(f).fileSize());
		// The two statement rows are found in the x-prefixed statement file.
		assertEquals(2, Masic.opens("xulstatement" + TODAY.substring(0, 6) + "@universal").fileSize());
		// The receipt is marked C with the cancelling user, and deletepremium logs the submit
		// number with renew type C.
		assertEquals("C U000002", first(receipts).get("status") + " " + first(receipts).get("userID"));
		assertEquals("001670000003 C", first("deletepremium@universal").get("submitNo") + " " + first("deletepremium@universal").get("renewType"));
	}

	@Test
	public void submitUlServiceCancelTakesBackTheFeeOfARenewalWithNoReceipt() {
		branchRenewal();

		// With no receipt number on the fee row, the cancel still removes the fee and the renewal.
		assertEquals("T", new SubmitUlServiceCancel().execute(new String[] { "U", "U0000001", TODAY, "U000002", "", "001" }).value());
		assertEquals(0, Masic.opens("ulfee" + ACC + "@universal").fileSize());
		assertEquals(0, Masic.opens("ure" + ACC + "@srvservice").fileSize());
	}

	@Test
	public void insertAccountPostsPaymentsToTheStatementAndAccountsByPolicyYear() {
		String effective = DateInfo.nextYear(TODAY, -1);
		policy("I", effective, "0101", TODAY);
		accountCodes();
		masic.add("premiumcharge@universal", "planCode", "UL1", "premiumType", "RP", "startDate", "25500101", "year", "1", "rate", "50");
		masic.add("premiumcharge@universal", "planCode", "UL1", "premiumType", "RP", "startDate", "25500101", "year", "2", "rate", "5");
		// An existing payment row for the same policy and day; the posting stamps the submit
		// number on it.
		masic.add("upm" + ACC + "@srvservice", "policyNo", "U0000001", "transactionDate", TODAY, "sequence", "1");
		Vector payments = new Vector();
		// Periods 0101 and 0201 fall in policy years 1 and 2, so the same 12,000 is split at
		// different charge rates.
		for (String period : new String[] { "0101", "0201" })
			payments.add(new String[] { "U0000001", "", "30", "UL1", "RP", period, "1", TODAY, "12000", "001670000005" });
		// The premium array begins with two 12,000 figures and ends with the submit number.
		String[] premium = { "12000", "12000", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "00000000", "001670000005" };

		// The header is action P, policy type, policy, TODAY, submit branch 000, branch 005, a
		// flag, ACC, the effective date and the age.
		Result r = new InsertAccount().execute(new Object[] { new String[] { "P", "U", "U0000001", TODAY, "000", "005", "0", ACC,
				effective, "30" }, payments, new Vector(), premium });

		assertEquals("T", r.value());
		assertEquals("001670000005", first("upm" + ACC + "@srvservice").get("submitNo"));
		Mrecord statement = first("ulstatement" + TODAY.substring(0, 6) + "@universal");
		// Year 1 at 50%: 12,000 × 50% = 6,000 to each side, posted under 403.
		assertEquals("PM 0101 00006000.0000", statement.get("transactionType") + " " + statement.get("linkYYYYMM") + " " + statement.get("PHAccount"));
		Mrecord ac = first("ulac" + ACC.substring(0, 6) + "@universal");
		assertEquals("000 403 000012000.00 000006000.0000 000006000.0000", ac.get("submitBranch") + " " + ac.get("acType") + " "
				+ ac.get("amount") + " " + ac.get("PHAccount") + " " + ac.get("ULAccount"));
		assertTrue(ac.next());
		// Year 2 at 5%: 11,400 and 600, posted under 404.
		assertEquals("404 000011400.0000 000000600.0000", ac.get("acType") + " " + ac.get("PHAccount") + " " + ac.get("ULAccount"));
		// An action other than P returns "F"; an unknown policy gives status 2.
		r = new InsertAccount().execute(new Object[] { new String[] { "X", "U", "U0000001", TODAY, "000", "005", "0", ACC, effective, "30" },
				payments, new Vector(), premium });
		assertEquals("F", r.value());
		r = new InsertAccount().execute(new Object[] { new String[] { "P", "U", "U0000002", TODAY, "000", "005", "0", ACC, effective, "30" },
				payments, new Vector(), premium });
		assertEquals(2, r.status());
	}

	@Test
	public void checkUlChangePayPremiumPricesTheAlteredPolicy() {
		policy("I", DateInfo.nextYear(TODAY, -1), "0101", TODAY);
		// An alteration record with a new sum of 600,000 and a new regular premium of 15,000.
		layout.universal.Ralutrnyyyymmdd change = new layout.universal.Ralutrnyyyymmdd();
		for (String[] f : new String[][] { { "planCode", "UL1" }, { "newMode", "1" }, { "newSex", "M" },
				{ "newBirthDate", DateInfo.nextYear(TODAY, -31) }, { "newEffectiveDate", DateInfo.nextYear(TODAY, -1) },
				{ "newInsuredAge", "30" }, { "newPayPeriod", "0101" }, { "newSum", "600000" }, { "newRpPremium", "15000" },
				{ "newTpPremium", "0" } })
			change.set(f[0], f[1]);

		Vector v = check(new CheckUlChangePayPremium().execute(new Object[] { "U", "U0000001", TODAY, "N", "B", change.getBytes(),
				new Vector(), new Vector() }));

		// The header's fourth field is C, and the due row is priced at the new 15,000, not the
		// policy's 12,000.
		assertEquals(10, v.size());
		assertEquals("C", ((String[]) v.get(0))[3]);
		assertEquals("15000", ((String[]) ((Vector) v.get(1)).get(0))[3]);
		// Short arguments give status 1; mode A against an empty authorization file gives status
		// 2.
		assertEquals(1, new CheckUlChangePayPremium().execute(new Object[] { "U", "U0000001" }).status());
		masic.build("svauthorizedtrans@srvservice");
		assertEquals(2, new CheckUlChangePayPremium().execute(new Object[] { "U", "U0000001", TODAY, "A", "B", change.getBytes(),
				new Vector(), new Vector() }).status());
	}
}
