/*
 * Tests the universal-life maturity services CalUlMature, ScanUMat and MergeMat, plus the
 * TestForecast harness and ForecastAVTPRP, against files seeded through the MasicFolder rule. Each
 * test seeds the plan with product(), adds policies with policy() or oldPolicy(), runs one service
 * and checks its Result. A status-0 Result holds either a Vector of String arrays, read by
 * value(), or serialized bytes, read by deserialize(). TestForecast's console output is captured
 * as text through MasicFolder.out.
 */
package rte.bl.universal.service.mature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;
import rte.bl.universal.service.forecast.ForecastAVTPRP;
import utility.support.DateInfo;

/** The maturity tasks: the mature amount, the year's maturing policies and their merge, and the forecast harness. */
public class MatureTasksTest {

	/**
	 * JUnit 4 builds a new instance of the test class for each test method, so each test gets its
	 * own MasicFolder and sees only the rows it seeds.
	 */
	@Rule
	public MasicFolder masic = new MasicFolder();

	/** Plan UEA (ten years), its rates (interest 3.65%, loans 8%, unpaid maturity 2%) and the insured. */
	private void product() {
		masic.add("planspec@universal", "planCode", "UEA", "planKind", "U", "endowType", "Y", "endowmentTerm", "10", "payType", "Y",
				"payTerm", "10");
		// The same rate is stored under three start dates, so whichever row a date lookup lands
		// on, it gets 3.65.
		for (String start : new String[] { "00000000", "25600101", "99999999" })
			masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UEA", "startDate", start, "rate", "3.65");
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UEA", "startDate", "25500101", "rate", "8", "modifyDate",
				"25500101", "modifyTime", "090000");
		masic.add("ulmatunpaidrate@universal", "deleteFlag", "N", "planCode", "UEA", "startDate", "25600101", "rate", "2");
		// The name row maps the nameID that policy() writes to the person row, which holds the
		// insured's sex and birth date.
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", "25360101");
		// Creates each listed file with no records; some tests then add rows to a few of them.
		for (String f : new String[] { "ulrider", "ulextrapremium", "ulpremiumholiday", "ulforce", "ulbalanceaccount", "loyaltybonus",
				"promotionrate", "ulmasterinsolvent", "ulloan", "ulregularfirstyear", "topupdetail", "regularseries", "coirate", "feerate" })
			masic.build(f + "@universal");
		masic.build("dependent@mstpolicy");
	}

	/**
	 * Adds one universallife row with a fixed name, plan, mode, sum, age and branch; only the
	 * number, dates, status and pay period vary between callers.
	 */
	private void policy(String policyNo, String effectiveDate, String status, String payPeriod, String dueDate) {
		masic.add("universallife@universal", "policyNo", policyNo, "nameID", "N0000001", "planCode", "UEA", "effectiveDate", effectiveDate,
				"policyStatus1", status, "mode", "0", "payPeriod", payPeriod, "dueDate", dueDate, "sum", "1000000", "insuredAge", "30",
				"branch", "001");
	}

	/**
	 * The Result's value doubles as the failure message, so a non-zero status shows the service's
	 * own text before the cast is tried.
	 */
	private static Vector value(Result r) {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return (Vector) r.value();
	}

	@Test
	public void matureAmountIsTheAccountValueLessTheLoanWithItsInterestToMaturity() {
		product();
		policy("U0000004", "25570115", "I", "1012", "25670115");
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000004", "balanceDate", "25670430", "rpAccount", "100000.40");
		masic.add("ulloan@universal", "policyNo", "U0000004", "loanDate", "25650301", "loanAmount", "20000", "dueDate", "25660301", "status", "N");

		// The policy number, plan code and maturity date in the arguments match the rows seeded
		// above.
		Vector v = value(new CalUlMature().execute(new String[] { "M", "00", "U0000004", "25670501", "F", "UEA", "25670115", "30" }));

		// Row 0 ends with the seeded unpaid-maturity rate of 2, formatted as 02.00. In row 1, the
		// interest 1402.74 equals 20000 × 0.08 × 320 / 365, and 320 is the day count from the
		// loan's due date to the maturity date. Row 2 repeats the balance row's rpAccount to six
		// decimals.
		assertArrayEquals(new String[] { "0100000", "457", "25670115", "25670430", "02.00" }, (String[]) v.get(0));
		assertArrayEquals(new String[] { "20000.00", "1402.74", "25660301", "25660301", "25670114" }, (String[]) v.get(1));
		assertArrayEquals(new String[] { "100000.400000", "0" }, (String[]) v.get(2));
	}

	@Test
	public void forecastTakesTheAccountValueTheScanReachesFromTodayToTheDate() {
		product();
		// All dates are taken relative to the system date, so the scan runs from today to a date
		// three days ahead.
		String today = DateInfo.sysDate(), in10 = M.nextdate(today, 10);
		String effective = M.subnum(in10.substring(0, 4), "4") + in10.substring(4);
		policy("U0000001", effective, "I", "0512", M.nextdate(today, 400));
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001", "seriesAtPremium", "60000", "totalPremium",
				"60000", "endSeriesDate", today, "endStatementSeriesDate", today, "currentAv", "100000");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", effective, "accWithdrawal", "10000", "lastUpdateInterest",
				today, "lastUpdateStatement", today);

		Vector v = value(new CalUlMature().execute(new String[] { "F", "00", "U0000001", M.nextdate(today, 3), "F", "UEA", "25800101", "30" }));

		// At 3.65% a year over 365 days, each day adds 0.0001 of the value. Three days turn the
		// account value of 100000 into 100030.00 and the withdrawal of 10000 into 10003.00, and
		// 100030 + 10003 gives 110033.
		assertEquals("0110033", ((String[]) v.get(0))[0]);
		assertArrayEquals(new String[] { "100030.00", "10003.00" }, (String[]) v.get(2));
	}

	@Test
	public void matureIsRefusedWhileThePolicysLoanIsBeingCancelled() {
		product();
		policy("U0000004", "25570115", "I", "1012", "25670115");
		masic.add("ulloan@universal", "policyNo", "U0000004", "loanDate", "25650301", "loanAmount", "20000", "status", "C");

		// The arguments are those of the mature-amount test; the loan row with status C is what
		// should turn the result into status 2 instead of 0.
		assertEquals(2, new CalUlMature().execute(new String[] { "M", "00", "U0000004", "25670501", "F", "UEA", "25670115", "30" }).status());
	}

	/**
	 * Reads a single object from the bytes that a status-0 Result carries.
	 */
	private static Object deserialize(Result r) throws Exception {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return new ObjectInputStream(new ByteArrayInputStream((byte[]) r.value())).readObject();
	}

	@Test
	public void scanUMatWritesThePoliciesThatMatureInTheYear() throws Exception {
		product();
		policy("U0000001", "25661215", "I", "0312", "25691215");
		policy("U0000002", "25661001", "T", "0312", "25691001");
		policy("U0000003", "25520115", "I", "1012", "25620115");
		policy("U0000005", "25661101", "L", "0110", "25670901");

		assertEquals(Boolean.TRUE, deserialize(new ScanUMat().execute(new String[] { "2576" })));

		// The output file is named by a prefix followed by the scanned year.
		Mrecord mature = Masic.opens("mtmatureu2576@srvservice");
		assertEquals(1, mature.fileSize());
		assertTrue(mature.equal("U0000001"));
		// matureDate is the effective date moved forward by the plan's ten-year term.
		assertEquals("25761215", mature.get("matureDate"));
		// A year in which no seeded policy matures gives FALSE instead of TRUE.
		assertEquals(Boolean.FALSE, deserialize(new ScanUMat().execute(new String[] { "2580" })));
		// A bare String in place of a String array is refused with this message.
		assertEquals("Invalid Parameter", new ScanUMat().execute("2576").value());
	}

	@Test
	public void mergeMatPutsTheBatchsPoliciesInTheMatureMaster() throws Exception {
		product();
		policy("U0000001", "25661215", "I", "0312", "25691215");
		// U0000002 has status D and is absent from the master afterwards, even though it is listed
		// in the batch.
		policy("U0000002", "25330101", "D", "0312", "25691215");
		for (String p : new String[] { "U0000001", "U0000002" })
			masic.add("mtmatureu2576@srvservice", "policyNo", p, "matureDate", "25761215", "branch", "001");
		masic.add("matureullull@mstpolicy", "policyNo", "U0000001", "matureAmount", "5000", "payFlag", "1");

		assertEquals(Boolean.TRUE, deserialize(new MergeMat().execute(new String[] { "u", "2576" })));

		Mrecord master = Masic.opens("matureullull@mstpolicy");
		assertEquals(1, master.fileSize());
		assertTrue(master.equal("U0000001"));
		// The existing master row for U0000001 is rewritten: the amount of 5000 becomes zero, and
		// payFlag goes from 1 to 2.
		assertEquals("25761215 000000000 2 I", master.get("matureDate") + " " + master.get("matureAmount") + " " + master.get("payFlag")
				+ " " + master.get("addAmountFlag"));
		// Merging a year with no batch file gives status 2, and the message ends with the missing
		// file's name.
		Result missing = new MergeMat().execute(new String[] { "u", "2575" });
		assertEquals(2, missing.status());
		assertTrue(String.valueOf(missing.value()).endsWith("mtmatureu2575@srvservice"));
	}

	/** U0000003, in force since 2552, valued at 15 October 2553, with one top-up. */
	private void oldPolicy(String payPeriod) {
		product();
		policy("U0000003", "25520115", "I", payPeriod, "25541019");
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000003", "balanceDate", "25531015", "rpAccount", "80000");
		masic.add("regularseries@universal", "policyNo", "U0000003", "seriesNo", "00000001", "seriesAtPremium", "60000", "totalPremium",
				"60000", "endSeriesDate", "25531015", "endStatementSeriesDate", "25531015", "currentAv", "80000");
		masic.add("topupdetail@universal", "policyNo", "U0000003", "payDate", "25530601", "topupPremium", "10000", "topupAccount", "9800",
				"accWithdrawal", "9800", "lastUpdateInterest", "25531015", "lastUpdateStatement", "25531015");
	}

	@Test
	public void testForecastPrintsTheTopUpSeriesOfTheForecast() {
		oldPolicy("1812");

		// The harness prints to standard output, so the assertions below check the captured text.
		String out = MasicFolder.out(() -> TestForecast.main(new String[] { "U0000003", "25541019" }));

		assertTrue(out, out.contains("tpv size = 1\n"));
		assertTrue(out, out.contains("j = 0, data = 25530601\nj = 1, data = 000010000\nj = 2, data = 0000009800.00\nj = 3, data = 10204.40\n"));
		assertTrue(out, out.contains("avTp |||"));
		assertTrue(out, out.endsWith("j = 0, data = 01\nj = 1, data = 04\nj = 2, data = 17\nj = 3, data = 10204.40\nj = 4, data = 25530601\n"));
		// An unknown policy number makes the harness print an error line instead of series rows.
		assertTrue(MasicFolder.out(() -> TestForecast.main(new String[] { "U0000009", "25541019" })).contains("Error = "));
	}

	@Test
	public void testForecastOfAPolicyLapsedInItsFirstYearsPrintsNoTopUps() {
		// Only the pay period differs from the previous test, and the harness is expected to
		// report no top-ups and no error.
		oldPolicy("0205");

		String out = MasicFolder.out(() -> TestForecast.main(new String[] { "U0000003", "25541019" }));

		assertTrue(out, out.contains("tpv size = 0\n") && !out.contains("Error = "));
	}

	@Test
	public void forecastOfAMonthlyPolicyShortOfTwoYearsPaidEndsLapsedAtItsNextDueDate() throws Exception {
		oldPolicy("0205");

		// The result holds seven rows, and the first ends the forecast with status L and the
		// account value unchanged at 80000.00.
		Vector v = new ForecastAVTPRP().forecase("U0000003", "4.00", "25531019", "25541019");

		assertEquals(7, v.size());
		assertArrayEquals(new String[] { "L", "25530615", "80000.00" }, (String[]) v.get(0));
	}
}
