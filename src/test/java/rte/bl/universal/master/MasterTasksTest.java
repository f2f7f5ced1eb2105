/*
 * Tests for the universal-life master tasks, each run against files filled in the Masic folder
 * that the MasicFolder rule gives the test. Small helpers add rows to the receipt, statement,
 * interest, balance, policy, insured, plan and rate files, and the shared seq counter numbers one
 * test's statement rows in the order they are added. Most tests call a task's execute and check
 * its status and value. Others capture what a main prints, or start the new-case batch in a JVM of
 * its own and then read the files it left.
 */
package rte.bl.universal.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import layout.master.Rextrapremium;
import layout.master.Rrider;
import layout.universal.Rulrider;
import layout.universal.Runiversallife;
import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import rte.MasicFolder;
import utility.support.DateInfo;

/**
 * The master tasks that read a policy's receipts, premium holidays and top-ups, work out its
 * account value, forecast it and price its premium, and the batch programs beside them.
 */
public class MasterTasksTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own MasicFolder
	 * and starts with none of the rows another test added.
	 */
	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * The top-up amount tp goes into riderText between the fixed prefix and a trailing 000, which
	 * is where both top-up tasks below must find it.
	 */
	private void receipt(String rpNo, String payPeriod, String tp) {
		masic.add("ulrctrl@universal", "rpNo", rpNo, "policyNo", "U0000001", "payPeriod", payPeriod);
		masic.add("ulrprider@universal", "rpNo", rpNo, "seqNo", "1", "riderText", "UL1 00012000.00" + tp + "000");
	}

	@Test
	public void findTPPremiumFromPolicyNoSumsTheTopUpsOfEveryReceipt() {
		// The three receipts carry top-ups of 2000, 0 and 500, so the policy's sum is 2500.
		receipt("010670000001", "6701", "000002000");
		receipt("010670000002", "6702", "000000000");
		receipt("010670000003", "6703", "000000500");

		// A plain String argument gives status 0 and the sum without padding, while the same
		// policy number wrapped in a String[] gives status 1.
		Result r = new FindTPPremiumFromPolicyNo().execute("U0000001");

		assertEquals(0, r.status());
		assertEquals("2500", r.value());
		assertEquals(1, new FindTPPremiumFromPolicyNo().execute(new String[] { "U0000001" }).status());
	}

	@Test
	public void findTPPremiumFromRpNoGivesTheReceiptsTopUpOrZero() {
		receipt("010670000001", "6701", "000002000");
		receipt("010670000002", "6702", "000000000");

		// A receipt with a top-up gives back its nine-character field unchanged, and one whose
		// field is all zeros gives "0".
		assertEquals("000002000", new FindTPPremiumFromRpNo().execute("010670000001").value());
		assertEquals("0", new FindTPPremiumFromRpNo().execute("010670000002").value());
	}

	@Test
	public void getNewEffectiveDateTakesTheLastPremiumHolidaysNewDate() {
		// Holiday 02 has an all-zero newEffectiveDate and must not replace the date of holiday 01;
		// U0000002 has no holiday and keeps its own effectiveDate.
		masic.add("universallife@universal", "policyNo", "U0000001", "effectiveDate", "25650101");
		masic.add("ulpremiumholiday@universal", "policyNo", "U0000001", "sequence", "01", "newEffectiveDate", "25660301");
		masic.add("ulpremiumholiday@universal", "policyNo", "U0000001", "sequence", "02", "newEffectiveDate", "00000000");
		masic.add("universallife@universal", "policyNo", "U0000002", "effectiveDate", "25650101");

		assertEquals("25660301", new GetNewEffectiveDate().execute("U0000001").value());
		assertEquals("25650101", new GetNewEffectiveDate().execute("U0000002").value());
	}

	@Test
	public void topUpSeriesAtDateAddsLaterInterestOrTakesBackInterestPostedAfterTheDate() {
		masic.add("universallife@universal", "policyNo", "U0000001", "effectiveDate", "25660101");
		// Interest was last posted to this top-up on 25670131, so interest dated after that counts
		// only for a later date, and interest already posted past an earlier date has to be taken
		// back.
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25660601", "accWithdrawal", "10000",
				"lastUpdateInterest", "25670131");
		masic.add("ulinterest2567@universal", "policyNo", "U0000001", "transactionDate", "25670229", "payDate", "25660601",
				"premiumType", "TP", "calInterestDate", "25670229", "interest", "12.5");
		masic.add("ulinterest2567@universal", "policyNo", "U0000001", "transactionDate", "25670430", "payDate", "25660601",
				"premiumType", "TP", "calInterestDate", "25670430", "interest", "13");
		masic.add("ulinterestpermonth2567@universal", "policyNo", "U0000001", "premiumType", "TP", "payDate", "25660601",
				"summaryDate", "25670131", "startTransactionDate", "25670101", "interest", "20");

		// At 25670331 the 12.5 posted on 25670229 is added, giving 10012.5, and the 13 dated after
		// 25670331 is left out; the period from 25660601 is 9 months 30 days.
		Result later = new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670331" });
		// At 25670115, which is before the last update, the monthly summary of 20 for January is
		// taken back, giving 10000 - 20 = 9980, over 7 months 14 days.
		Result earlier = new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670115" });

		assertArrayEquals(new String[] { "00", "09", "30", "10012.500000", "25660601" }, (String[]) ((Vector) later.value()).get(0));
		assertArrayEquals(new String[] { "00", "07", "14", "9980.00", "25660601" }, (String[]) ((Vector) earlier.value()).get(0));
	}

	@Test
	public void topUpSeriesAtDateOfAForceClosedPolicyIsEmpty() {
		// The force row has no cancelDate, so it still stands.
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25660601", "lastUpdateInterest", "25670131");
		masic.add("ulforce@universal", "policyNo", "U0000001", "forceDate", "25670301", "cancelDate", "00000000");

		// A date after the forceDate of 25670301 gives no series, and a date before it still lists
		// the top-up.
		assertEquals(0, ((Vector) new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670331" }).value()).size());
		assertEquals(1, ((Vector) new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670228" }).value()).size());
	}

	// ---- account value

	private int seq;

	/** A statement row of the policy, its amount in payment, PHAccount and ULAccount as UlStatement writes them. */
	private void statement(String date, String type, String premiumType, String series, String amount) {
		// Each month has its own file, so 25670110 goes to ulstatement256701; the same amount
		// fills payment, PHAccount and ULAccount.
		masic.add("ulstatement" + date.substring(0, 6) + "@universal", "policyNo", "U0000001", "seqNo", M.setlen(M.itoc(++seq), 2),
				"transactionDate", date, "transactionType", type, "premiumType", premiumType, "topupPayDate", series, "payment", amount,
				"PHAccount", amount, "ULAccount", amount);
	}

	private void interest(String date, String premiumType, String payDate, String amount) {
		// Interest files are per year, so 25660630 goes to ulinterest2566.
		masic.add("ulinterest" + date.substring(0, 4) + "@universal", "policyNo", "U0000001", "transactionDate", date, "payDate", payDate,
				"premiumType", premiumType, "calInterestDate", date, "interest", amount);
	}

	private void balance(String date, String rp, String tp) {
		masic.add("ulbalanceaccount@universal", "policyNo", "U0000001", "balanceDate", date, "rpAccount", rp, "tpAccount", tp);
	}

	/**
	 * The value is the assertion message, so a failing task shows what it gave back instead of its
	 * status alone.
	 */
	private static Vector rows(Result r) {
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return (Vector) r.value();
	}

	/**
	 * Without the S flag: RP = 5000 + 1000 - COI 200 + interest 20.25 = 5820.25, which leaves out
	 * the 300 paid on 25670131 itself, and TP = 300 + 450 + 1.5 = 751.5.
	 */
	@Test
	public void avRpAndAvTpAddTheStatementRowsAndInterestAfterTheLastBalance() {
		balance("25661231", "5000", "300");
		statement("25670110", "PM", "RP", "00000001", "1000");
		statement("25670115", "COI", "RP", "00000001", "200");
		statement("25670115", "PM", "TP", "25660601", "450");
		statement("25670131", "PM", "RP", "00000001", "300");
		interest("25670131", "RP", "00000001", "20.25");
		interest("25670131", "TP", "25660601", "1.5");

		assertEquals("5820.250000", new RteGetAVRp().execute(new String[] { "U0000001", "25670131" }).value());
		// for a scan the premium of the day itself counts
		assertEquals("6120.250000", new RteGetAVRp().execute(new String[] { "U0000001", "25670131", "S" }).value());
		assertEquals("751.500000", new RteGetAVTp().execute(new String[] { "U0000001", "25670131" }).value());
		// the months between the balance and the date count as well
		assertEquals("751.500000", new RteGetAVTp().execute(new String[] { "U0000001", "25670331" }).value());
	}

	@Test
	public void accountValuesAddTheInterestOfEveryYearSinceTheBalance() {
		policy("U0000001", "UL01");
		balance("25651231", "5000", "300");
		interest("25660630", "RP", "00000001", "10");
		interest("25660630", "TP", "25650601", "1.5");
		String[] at = { "U0000001", "25670131" };

		// RP 5000 + 10 = 5010 and TP 300 + 1.5 = 301.5, and the series row carries the same RP
		// value as its fourth field.
		assertEquals("5010.000000", new RteGetAVRp().execute(at).value());
		assertEquals("5010.000000", ((String[]) rows(new RteGetAVRpSeries().execute(at)).get(0))[3]);
		assertEquals("301.500000", new RteGetAVTp().execute(at).value());
	}

	@Test
	public void avTpTakesTheLastBalanceOfEitherAccount() {
		balance("25661130", "100", "500");
		balance("25661231", "0", "400");

		// The later balance of 25661231 wins even though its RP is zero, giving TP 400.
		assertEquals("400.000000", new RteGetAVTp().execute(new String[] { "U0000001", "25670131" }).value());
		// At 25670228 only RP is nonzero, yet TP becomes 0 there, so the last row counts whichever
		// account holds money.
		balance("25670228", "5000", "0");
		assertEquals("0.000000", new RteGetAVTp().execute(new String[] { "U0000001", "25670331" }).value());
	}

	@Test
	public void avRpSeriesGivesThePolicysPeriodWithItsValueOrNothing() {
		policy("U0000001", "UL01");
		balance("25661231", "5000", "300");
		statement("25670131", "PM", "RP", "00000001", "300");

		// Unlike RteGetAVRp without S, the series counts the 300 paid on the date itself (5000 +
		// 300 = 5300); 25670115 is the policy's payDate.
		assertArrayEquals(new String[] { "02", "01", "00", "5300.000000", "25670115", "00000000", "000000000" },
				(String[]) rows(new RteGetAVRpSeries().execute(new String[] { "U0000001", "25670131" })).get(0));
		// A policy that is not on file gives status 0 and an empty vector, not an error.
		assertEquals(0, rows(new RteGetAVRpSeries().execute(new String[] { "U0000002", "25670131" })).size());
	}

	@Test
	public void regularSeriesAddTheirInterestAndStatementSinceTheirLastUpdate() {
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001", "seriesAtPremium", "1000", "endSeriesDate",
				"25661231", "endStatementSeriesDate", "25661231", "totalPremium", "12000", "currentAv", "9000");
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000002", "seriesAtPremium", "1000", "endSeriesDate",
				"25670115", "totalPremium", "1000", "currentAv", "0");
		interest("25670131", "RP", "00000001", "20.25");
		statement("25670115", "COI", "RP", "00000001", "100");

		Vector v = rows(new RteGetRegularSeries().execute(new String[] { "U0000001", "25670131" }));

		// 9000 + interest 20.25 - COI 100 = 8920.25. The leading 12 and 01 match totalPremium over
		// seriesAtPremium (12000 / 1000 and 1000 / 1000), and the last field is seriesAtPremium
		// padded.
		assertArrayEquals(new String[] { "12", "00", "00", "8920.250000", "00000001", "25661231", "000001000" }, (String[]) v.get(0));
		assertArrayEquals(new String[] { "01", "00", "00", "000000000.000000", "00000002", "25670115", "000001000" }, (String[]) v.get(1));
	}

	@Test
	public void topUpSeriesListTheTopUpsPaidByTheDateWithTheirValue() {
		policy("U0000001", "UL01");
		// Of the three top-ups, the one paid on 25670201 falls after the date asked and is left
		// out, which is why two rows are expected.
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25660601", "accWithdrawal", "9500", "lastUpdateInterest",
				"25661231", "lastUpdateStatement", "25661231");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670110", "accWithdrawal", "0");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670201", "accWithdrawal", "100");
		interest("25670131", "TP", "25660601", "1.5");
		statement("25670115", "COI", "TP", "25660601", "10");

		Vector v = rows(new RteGetTopUpSeries().execute(new String[] { "U0000001", "25670131" }));

		assertEquals(2, v.size());
		// 9500 + 1.5 - 10 = 9491.5, over 7 months 30 days. Only this row has a lastUpdate and so
		// carries a sixth field.
		assertArrayEquals(new String[] { "00", "07", "30", "9491.500000", "25660601", "25661231" }, (String[]) v.get(0));
		// A top-up with no last update gives its accWithdrawal of zero in a 13-character amount
		// with two decimals, over 21 days from 25670110.
		assertArrayEquals(new String[] { "00", "00", "21", "0000000000.00", "25670110" }, (String[]) v.get(1));
	}

	@Test
	public void aForcedPolicyHasItsForcedValueAndNoSeries() {
		masic.add("ulforce@universal", "policyNo", "U0000001", "forceDate", "25670101", "effectiveDate", "25660115", "avAmount", "777.50",
				"cancelDate", "00000000");
		String[] at = { "U0000001", "25670131" };

		// The force row's avAmount comes back as stored, TP is 0.00, and the series shows 1 year 0
		// months 16 days from 25660115 to 25670131.
		assertEquals("0000000777.50", new RteGetAVRp().execute(at).value());
		assertEquals("0.00", new RteGetAVTp().execute(at).value());
		assertArrayEquals(new String[] { "01", "00", "16", "0000000777.50", "25670101", "00000000", "000000000" },
				(String[]) rows(new RteGetAVRpSeries().execute(at)).get(0));
		assertEquals(0, rows(new RteGetRegularSeries().execute(at)).size());
		assertEquals(0, rows(new RteGetTopUpSeries().execute(at)).size());
	}

	// ---- forecasts: a policy that starts today, so that today is its only deduction day before tomorrow

	private String tomorrow() {
		// The policy starts today with sum 100000, RP 25 and TP 500. It is male age 35, so the COI
		// rate 1.20 and the fee of 30 apply. The date returned is the day after.
		String today = DateInfo.sysDate();
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "planCode", "UL01", "effectiveDate", today,
				"insuredAge", "35", "sum", "100000");
		insured();
		balance(today, "25", "500");
		masic.add("coirate@universal", "planCode", "UL01", "sex", "M", "startDate", "25500101", "age", "35", "rate", "1.20");
		masic.add("feerate@universal", "planCode", "UL01", "startDate", "25500101", "rate", "30");
		return M.nextdate(today, 1);
	}

	@Test
	public void forecastAvTakesTheChargesFromRpFirstAndTheRestFromTpThenAddsInterest() {
		String[] p = { "U0000001", tomorrow(), "0.0365" };

		// COI 100000 / 1000 x 1.20 / 12 = 10 and the fee 30 leave RP 0 and TP 485, a day's interest 0.05
		assertEquals("485.05", new RteForecastAV().execute(p).value());
		// An unknown policy gives "0.0" rather than a failure.
		assertEquals("0.0", new RteForecastAV().execute(new String[] { "U0000002", p[1], p[2] }).value());
	}

	@Test
	public void forecastsOfOneAccountTakeEveryChargeFromIt() {
		String[] p = { "U0000001", tomorrow(), "0.0365" };

		// RP alone bears both charges of 10 and 30 (25 - 40 = -15), and TP alone gives 500 - 40 =
		// 460 with no day's interest before tomorrow.
		assertEquals("-15.0000", new RteForecastAVRp().execute(p).value());
		assertEquals("460.0000", new RteForecastAVTp().execute(p).value());
		// two deduction days: the 460 left after the first earns 0.0001 a day only up to the second
		String month = DateInfo.nextMonth(DateInfo.sysDate(), 1);
		// With two deductions the value is 500 - 40 - 40 = 420, plus 460 x 0.0365 / 365 = 0.046
		// for each day between today and the next month.
		assertEquals(M.addnum("420", M.multiply("0.046", M.itoc(DateInfo.calDay(DateInfo.sysDate(), month)), 4), 4),
				new RteForecastAVTp().execute(new String[] { p[0], M.nextdate(month, 1), p[2] }).value());
		// Two arguments give RP + TP - charges = 25 + 500 - 40 = 485; an unknown policy gives an
		// empty string.
		assertEquals("485.0000", new RtePredictAVRpTp().execute(new String[] { p[0], p[1] }).value());
		assertEquals("", new RtePredictAVRpTp().execute(new String[] { "U0000002", p[1] }).value());
		// RteForecastAVTp needs the rate as its third argument, and without it answers "Invalid
		// Parameter".
		assertEquals("Invalid Parameter", new RteForecastAVTp().execute(new String[] { p[0], p[1] }).value());
	}

	// ---- premiums

	private void policy(String policyNo, String planCode) {
		// Mode 0, period 0201 and payDate 25670115 put the policy in its second year, with a
		// regular premium of 12000.
		masic.add("universallife@universal", "policyNo", policyNo, "nameID", "N0000001", "planCode", planCode, "effectiveDate", "25660115",
				"insuredAge", "35", "sum", "1000000", "regularPremium", "12000", "mode", "0", "payPeriod", "0201", "payDate", "25670115");
	}

	private void insured() {
		// The insured is found through nameID then personID: a man born 25310101.
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", "25310101");
	}

	private void plan() {
		// UL01 covers to age 90 and is paid to age 60.
		masic.add("planspec@universal", "planCode", "UL01", "planKind", "U", "endowType", "A", "endowmentTerm", "90", "payType", "A",
				"payTerm", "60");
	}

	/** UL01 paid to age 60, cover to 90; a health rider of 250 and an extra premium of 600 on RP for ten years. */
	private void pricedPolicy() {
		plan();
		policy("U0000001", "UL01");
		insured();
		masic.add("ulrider@universal", "policyNo", "U0000001", "riderType", "HB1", "riderSum", "1000", "riderPremium", "250",
				"riderStatus", "N", "riderStatusDate", "25660115", "effectiveDate", "25660115");
		masic.add("ulextrapremium@universal", "policyNo", "U0000001", "extraType", "RP", "startYear", "01", "noOfYear", "10",
				"extraPremium", "600", "mode", "0");
	}

	/**
	 * Each row's fields are joined with spaces and the rows with semicolons, so the order and the
	 * count of rows must both match.
	 */
	private static void assertPriced(Vector rows, String... expected) {
		String got = "";
		for (Object o : rows)
			got += String.join(" ", (String[]) o) + ";";
		assertEquals(String.join(";", expected) + ";", got);
	}

	@Test
	public void universalPremiumPricesThePeriodWithItsRidersAndExtras() {
		pricedPolicy();

		Vector v = rows(new RteUniversalPremium().execute(new String[] { "U0000001", "0301", "25680115" }));

		assertPriced((Vector) v.get(0), "RP 12000 600", "TP 0 0", "HB1 250 0");
		assertEquals("23", v.get(5)); // paid to 60 from the age 37 at 25680115
		// 12000 + extra 600 + rider 250 = 12850.
		assertEquals("12850", v.get(9));
		assertEquals("0401", v.get(10));
		assertEquals("25690115", v.get(11));
		// 2621 is the birth year 2531 plus the cover age 90, on the policy's 0115 anniversary.
		assertEquals("26210115", v.get(12));
		assertPriced(rows(new RteUniversalRiderPremium().execute(new String[] { "U0000001", "0301", "25680115" })), "RP 12000 600",
				"TP 0 0", "HB1 250 0");
	}

	@Test
	public void aPolicyWhosePlanIsNotInThePlanTableIsNotPriced() {
		plan();
		// planspec holds only UL01, so XX01 cannot be priced.
		policy("U0000002", "XX01");

		Result r = new RteUniversalPremium().execute(new String[] { "U0000002", "0301", "25680115" });

		// Status 1 tells the caller the policy was not priced.
		assertEquals(1, r.status());
	}

	@Test
	public void premiumProgramsPrintThePeriodsPremiums() {
		pricedPolicy();
		String[] args = { "U0000001", "0301", "25680115" };

		assertTrue(MasicFolder.out(() -> UniversalPremium.main(args)).contains("premiumAtPeriod of U0000001 0301 = 12850"));
		assertTrue(MasicFolder.out(() -> RteUniversalPremium.main(args)).contains("premiumAtPeriod of U0000001 0301 = 12850"));
		assertTrue(MasicFolder.out(() -> RteUniversalRiderPremium.main(args)).contains("net - HB1 250 0"));
		// The third argument "0" is passed as given; this test checks only the printed rows.
		String out = MasicFolder.out(() -> UniversalServicePremium.main(new String[] { "U0000001", "0301", "0" }));
		assertTrue(out, out.contains("RP 12000 600") && out.contains("HB1 250 0"));
		// A policy that is not on file prints a line starting "Err - ".
		assertTrue(MasicFolder.out(() -> UniversalServicePremium.main(new String[] { "U0000009", "0301", "0" })).contains("Err - "));
		receipt("010670000001", "6701", "000002000");
		assertTrue(MasicFolder.out(() -> FindTPPremiumFromPolicyNo.main(new String[] { "U0000001" })).contains("total = 2000"));
	}

	/**
	 * Sets the field pairs on a layout record and returns its bytes, the form in which the service
	 * tasks receive master records.
	 */
	private static byte[] record(Record r, String... fields) {
		for (int i = 0; i < fields.length; i += 2)
			r.set(fields[i], fields[i + 1]);
		return r.getBytes();
	}

	private static byte[] universal() {
		// Unlike the filed policy, this record carries a top-up premium of 2000, which is what
		// puts TP 2000 in the priced rows.
		return record(new Runiversallife(), "policyNo", "U0000001", "planCode", "UL01", "effectiveDate", "25660115", "insuredAge", "35",
				"regularPremium", "12000", "topUpPremium", "2000", "mode", "0", "payPeriod", "0301");
	}

	private static Vector<byte[]> vector(byte[]... records) {
		return new Vector<byte[]>(Arrays.asList(records));
	}

	@Test
	public void servicePremiumPricesTheMasterRecordsTheClientSends() {
		plan();
		// The parameters are: policy record, an unused slot, riders, extra premiums, an empty
		// vector, the period and a flag. The HB1 extra of 100 is priced on the HB1 row, so the RP
		// extra stays 0.
		Object[] p = { universal(), null,
				vector(record(new Rrider(), "policyNo", "U0000001", "riderType", "HB1", "riderSum", "1000", "riderPremium", "250",
						"riderStatus", "N", "riderStatusDate", "25660115")),
				vector(record(new Rextrapremium(), "policyNo", "U0000001", "extraType", "HB1", "startYear", "01", "noOfYear", "10",
						"extraPremium", "100", "mode", "0")),
				new Vector(), "0301", Boolean.FALSE };

		assertPriced(rows(new RteUniversalServicePremium().execute(p)), "RP 12000 0", "TP 2000 0", "HB1 250 100");
		// Dropping the seventh parameter makes the task answer "Invalid Parameter".
		assertEquals("Invalid Parameter", new RteUniversalServicePremium().execute(Arrays.copyOf(p, 6)).value());
	}

	@Test
	public void servicePremiumTakesTheRpExtraOfTheAskedPeriod() {
		plan();
		// The RP extra covers policy years 1 to 3, and period 0401 is year 4, so RP carries no
		// extra.
		Object[] p = { universal(), null, new Vector(),
				vector(record(new Rextrapremium(), "policyNo", "U0000001", "extraType", "RP", "startYear", "01", "noOfYear", "3",
						"extraPremium", "600", "mode", "0")),
				new Vector(), "0401", Boolean.FALSE };

		assertPriced(rows(new RteUniversalServicePremium().execute(p)), "RP 12000 0", "TP 2000 0");
	}

	@Test
	public void alterationPremiumPricesAPeriodPastThePayingYearsOnlyUnderStatusBOrF() {
		plan();
		// Period 2601 is policy year 26, past the 25 paying years from entry age 35 to 60. The
		// eighth parameter is the status.
		Object[] p = { universal(), null,
				vector(record(new Rulrider(), "policyNo", "U0000001", "riderType", "HB1", "riderPremium", "250", "riderStatus", "N")),
				new Vector(), new Vector(), "2601", Boolean.FALSE, "B" };

		assertPriced(rows(new RteUlAlterationPremium().execute(p)), "RP 12000 0", "TP 2000 0", "HB1 250 0");
		p[7] = "N";
		// Under status N every row of that period is priced at zero.
		assertPriced(rows(new RteUlAlterationPremium().execute(p)), "RP 0 0", "TP 0 0", "HB1 0 0");
	}

	// ---- balances and the new-case batch

	private static Vector<String[]> amounts(String... typeAndAmount) {
		Vector<String[]> v = new Vector<String[]>();
		for (int i = 0; i < typeAndAmount.length; i += 2)
			v.add(new String[] { typeAndAmount[i], typeAndAmount[i + 1] });
		return v;
	}

	@Test
	public void balanceAccountAddsAndTakesBackTheRpAndTpAmountsOfADay() throws Exception {
		// The balance file has to exist before UlBalanceAccount writes to it.
		masic.build("ulbalanceaccount@universal");
		UlBalanceAccount b = new UlBalanceAccount();

		b.insertBalance("U0000001", "25670131", amounts("RP", "100.00", "RP", "50.50", "TP", "20.00"));
		// The second call adds to the same day's row: TP 20 + 5 = 25, and EX changes neither
		// account.
		b.insertBalance("U0000001", "25670131", amounts("TP", "5.00", "EX", "9.00"));
		Mrecord r = Masic.opens("ulbalanceaccount@universal");
		// The row's key is policyNo followed by balanceDate.
		assertTrue(r.equal("U000000125670131"));
		assertEquals("0000000150.50", r.get("rpAccount"));
		assertEquals("0000000025.00", r.get("tpAccount"));
		// Taking back exactly the sums held removes the row, so not even the bare policy number
		// matches.
		b.deleteBalance("U0000001", "25670131", amounts("RP", "150.50", "TP", "25.00"));
		assertFalse(r.equal("U0000001"));
		try {
			// An amount given without its decimals makes insertBalance throw, and no row is left
			// behind.
			b.insertBalance("U0000001", "25670228", amounts("RP", "100"));
			fail("an amount without its decimals");
		} catch (Exception e) {
			assertFalse(r.equal("U0000001"));
		}
		b.closeFile();
	}

	/** Runs the batch program in a process of its own, in the Masic folder, as a person would; its exit status. */
	private int run(String program, String arg) throws Exception {
		// The child runs the same java binary and class path with masic.home set to the folder;
		// its output and errors go to the file "out" there.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dmasic.home=" + masic.getRoot(),
				"-cp", System.getProperty("java.class.path"), program, arg).directory(masic.getRoot()).redirectErrorStream(true)
				.redirectOutput(new File(masic.getRoot(), "out")).start();
		int status = p.waitFor();
		// the files as that process left them, not as this one holds them
		System.setProperty("masic.home", new File(masic.getRoot(), ".").getPath());
		return status;
	}

	@Test
	public void newCasesOfTheDayGetTheirPremiumsOnTheStatementAndTheirScansReplayed() throws Exception {
		String today = DateInfo.sysDate(), tomorrow = M.nextdate(today, 1);
		plan();
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "planCode", "UL01", "effectiveDate", today,
				"policyStatus1", "I", "insuredAge", "35", "sum", "1000000", "regularPremium", "1000", "mode", "0", "payPeriod", "0101");
		insured();
		// The application is filed under the month before today's.
		masic.add("appln" + DateInfo.previousYYMM(today.substring(2, 6)) + "@cunderwrite", "applicationNo", "A0000001", "policyNo",
				"U0000001", "planCode", "UL01", "status", "M", "effectiveDate", today, "policyDate", today, "insureAge", "35", "lifePremium",
				"1000");
		masic.add("ulrctrl@universal", "rpNo", "010690000001", "policyNo", "U0000001", "payPeriod", "0101", "payDate", today, "mode", "0");
		masic.add("ulrprider@universal", "rpNo", "010690000001", "seqNo", "1", "riderText", "UL1 00001000.00000000500000");
		// RP pays a 50 percent charge in year 01.
		masic.add("premiumcharge@universal", "planCode", "UL01", "premiumType", "RP", "startDate", "25500101", "year", "01", "rate", "50");
		// COI for the day is 1000000 / 1000 x 1.20 / 12 = 100.
		masic.add("coirate@universal", "planCode", "UL01", "sex", "M", "startDate", "25500101", "age", "35", "rate", "1.20");
		masic.add("feerate@universal", "planCode", "UL01", "startDate", "25500101", "rate", "30");
		masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UL01", "startDate", "25500101", "rate", "4");
		masic.add("ulaccode@universal", "transactionType", "COI", "acType", "601", "dcFlag", "C");
		masic.add("ulaccode@universal", "transactionType", "FEE", "acType", "611", "dcFlag", "C");
		// These are the files the batch opens, built empty so that it finds them.
		String files = "ulmasterinsolvent ulhismasterinsolvent partialwithdraw ulrider ulextrapremium topupdetail ulpremiumholiday ulforce "
				+ "uldebtpermit loyaltybonus regularseries promotionrate ulloan ulbalanceaccount ulregularfirstyear";
		// Today and tomorrow may fall in different months or years, so the interest and statement
		// files of both are built.
		for (String day : new String[] { today, tomorrow })
			files += " ulinterest" + day.substring(0, 4) + " ulinterestpermonth" + day.substring(0, 4) + " ulstatement" + day.substring(0, 6);
		for (String f : files.split(" "))
			masic.build(f + "@universal");
		masic.build("dependent@mstpolicy");

		// An argument cut to seven characters ends with status 2, and the full date with 0.
		assertEquals(2, run(InsertNewCaseToStatementV2.class.getName(), today.substring(0, 7)));
		assertEquals(0, run(InsertNewCaseToStatementV2.class.getName(), today));

		// RP 1000 pays a charge of 50%, TP 500 none; the day's COI 100 and fee 30 come off RP
		String lines = "";
		Mrecord st = Masic.opens("ulstatement" + today.substring(0, 6) + "@universal");
		for (boolean more = st.first(); more; more = st.next())
			lines += st.get("transactionType") + " " + st.get("premiumType") + " " + st.get("PHAccount") + ";";
		assertEquals("PM RP 00000500.0000;PM TP 00000500.0000;COI RP 00000100.0000;FEE RP 00000030.0000;", lines);
		Mrecord b = Masic.opens("ulbalanceaccount@universal");
		assertTrue(b.equal("U0000001" + today));
		// RP is 1000 less the 50 percent charge, then less COI 100 and fee 30: 500 - 130 = 370. TP
		// stays 500.
		assertEquals("0000000370.00", b.get("rpAccount"));
		assertEquals("0000000500.00", b.get("tpAccount"));
	}
}
