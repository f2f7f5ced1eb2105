/*
 * Tests the account-value forecast task against a ten-year plan and one monthly policy with a
 * regular series and a top-up, together with the console programs that print interest rows and
 * loan interest. forecast() calls the task, requires status 0 and returns its Vector of result
 * groups, which at() indexes by group and then row. Mode letters F and C run the forecast and R
 * returns a month's rider premium. A policy not on file, or one with policyStatus1 S, gives status
 * 1.
 */
package rte.bl.universal.service.forecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;

/** The account-value forecast task, its day-by-day scan, and the forecast programs. */
public class ForecastAVTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/** Plan UEA (ten years), its rates (COI 1.2 per 1,000 at age 30, fee 30, interest 3.65%, loans 8%) and the insured. */
	private void product() {
		masic.add("planspec@universal", "planCode", "UEA", "planKind", "U", "endowType", "Y", "endowmentTerm", "10", "payType", "Y",
				"payTerm", "10");
		masic.add("coirate@universal", "planCode", "UEA", "sex", "M", "startDate", "25600101", "age", "30", "rate", "1.2");
		masic.add("feerate@universal", "planCode", "UEA", "startDate", "25600101", "rate", "30");
		for (String start : new String[] { "00000000", "25600101", "99999999" })
			masic.add("investmentrate@universal", "deleteFlag", "N", "planCode", "UEA", "startDate", start, "rate", "3.65");
		masic.add("loanrate@universal", "deleteFlag", "N", "planCode", "UEA", "startDate", "25500101", "rate", "8", "modifyDate",
				"25500101", "modifyTime", "090000");
		masic.add("name@mstperson", "nameID", "N0000001", "personID", "P0000001");
		masic.add("person@mstperson", "personID", "P0000001", "sex", "M", "birthDate", "25360101");
		// Built with no rows, so the task finds these files present but empty.
		for (String f : new String[] { "ulrider", "ulextrapremium", "ulpremiumholiday", "ulforce", "ulbalanceaccount", "loyaltybonus",
				"promotionrate", "ulmasterinsolvent", "ulloan", "ulregularfirstyear" })
			masic.build(f + "@universal");
		masic.build("dependent@mstpolicy");
	}

	/** U0000001, monthly, paid to 0312, with a regular series of 50,000 and a top-up of 9,800 valued at 28 February 2567. */
	private void policy() {
		product();
		masic.add("universallife@universal", "policyNo", "U0000001", "nameID", "N0000001", "planCode", "UEA", "effectiveDate", "25661215",
				"policyStatus1", "I", "mode", "0", "payPeriod", "0312", "dueDate", "25691215", "sum", "1000000", "insuredAge", "30");
		masic.add("regularseries@universal", "policyNo", "U0000001", "seriesNo", "00000001", "seriesAtPremium", "60000", "totalPremium",
				"60000", "endSeriesDate", "25670228", "endStatementSeriesDate", "25670228", "currentAv", "50000");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25670110", "accWithdrawal", "9800", "lastUpdateInterest",
				"25670228", "lastUpdateStatement", "25670228");
	}

	/**
	 * The Result's value goes into the failure message, so a refused forecast shows its reason.
	 */
	private static Vector forecast(Object... param) {
		Result r = new RteForecastAV().execute(param);
		assertEquals(String.valueOf(r.value()), 0, r.status());
		return (Vector) r.value();
	}

	/**
	 * Row j of group i, where every row is a String array.
	 */
	private static String[] at(Vector v, int i, int j) {
		return (String[]) ((Vector) v.get(i)).get(j);
	}

	@Test
	public void forecastDeductsCoiAndFeeMonthlyAndAddsDailyInterestToEachSeries() {
		policy();

		// Forecasting from 1 March to 20 April 2567 passes two monthly dates, 15 March and 15
		// April. Group 2 holds two rows, the second a charge of 100.00 on 25670415 from series
		// 00000001, and group 3 starts with the fee of 30.00 on 25670315.
		Vector v = forecast("F", "U0000001", "0", "25670301", "25670420");

		assertArrayEquals(new String[] { "I", "00000000", "0.00" }, (String[]) v.get(0));
		assertEquals(2, ((Vector) v.get(2)).size());
		assertArrayEquals(new String[] { "25670415", "100.00", "RP", "00000001", "25670415" }, at(v, 2, 1));
		assertArrayEquals(new String[] { "25670315", "30.00", "RP", "00000001", "25670315" }, at(v, 3, 0));
		assertEquals("70.045518", at(v, 6, 0)[2]);
		// The series starts at 50000 and the top-up at 9800, so after the charges and interest the
		// series ends at 49990.09 and the top-up at 9849.12.
		assertEquals("49990.09", at(v, 7, 0)[3]);
		assertEquals("9849.12", at(v, 8, 0)[3]);
	}

	@Test
	public void forecastWithTheCallersValuesRunsToMaturityAndAddsTheirLaterPremiums() {
		policy();
		// Mode C takes these caller values. The second run changes only the third item of the
		// fifth element, from 1012 to 1006, which raises the forecast at maturity 25761215, ten
		// years after the effective date, from 59829.91 to 90167.17.
		Vector values = new Vector(java.util.List.of("0", "0", "0.00", "00000000",
				new String[] { "0", "25761115", "1012", "5000", "1012" }, new String[0]));

		assertArrayEquals(new String[] { "T", "25761215", "59829.91" }, (String[]) forecast("C", "U0000001", "0", "25761210", values).get(0));

		((String[]) values.get(4))[2] = "1006";

		assertArrayEquals(new String[] { "T", "25761215", "90167.17" }, (String[]) forecast("C", "U0000001", "0", "25761210", values).get(0));
	}

	@Test
	public void forecastTakesWhatTheRegularSeriesCannotPayFromTheTopUp() {
		policy();
		// Lowering the series value to 50 leaves it short of the 15 March charge. 50.07 is taken
		// from the series as RP and the remaining 49.93 from the top-up of 25670110 as TP, 100.00
		// in all, and the series ends at 0.00.
		Mrecord series = Masic.opens("regularseries@universal");
		series.great("U0000001");
		series.set("currentAv", "50");
		series.update();

		Vector v = forecast("F", "U0000001", "0", "25670301", "25670320");

		assertArrayEquals(new String[] { "25670315", "50.07", "RP", "00000001", "25670315" }, at(v, 2, 0));
		assertArrayEquals(new String[] { "25670315", "49.93", "TP", "25670110", "25670315" }, at(v, 2, 1));
		assertEquals("0.00", at(v, 7, 0)[3]);
		assertEquals("9738.67", at(v, 8, 0)[3]);
	}

	@Test
	public void riderPremiumOfTheMonthIsTheRidersPremiumAndExtra() {
		policy();
		masic.add("ulrider@universal", "policyNo", "U0000001", "riderType", "RA", "riderPremium", "200", "riderStatus", "N",
				"riderStatusDate", "25661215", "effectiveDate", "25661215");
		masic.add("ulextrapremium@universal", "policyNo", "U0000001", "extraType", "RA", "startYear", "01", "noOfYear", "10",
				"extraPremium", "50", "mode", "0");

		// Mode R with the month 25670415 returns the rider's premium 200 and its extra 50 as
		// stored.
		Result r = new RteForecastAV().execute(new String[] { "R", "U0000001", "25670415" });

		assertArrayEquals(new String[] { "25670415", "200", "50" }, (String[]) r.value());
	}

	@Test
	public void forecastRefusesAPolicyNotOnFileOrNotInForce() {
		policy();
		// U0000002 has policyStatus1 S, and the refusal text ends with that status in brackets.
		masic.add("universallife@universal", "policyNo", "U0000002", "nameID", "N0000001", "planCode", "UEA", "policyStatus1", "S");

		Result missing = new RteForecastAV().execute(new String[] { "F", "U0000009", "0", "25670301", "25670420" });
		Result surrendered = new RteForecastAV().execute(new String[] { "P", "U0000002", "0", "25670301", "25670420" });

		assertEquals(1, missing.status());
		assertEquals("Not found this policy", missing.value());
		assertEquals(1, surrendered.status());
		assertTrue(String.valueOf(surrendered.value()).endsWith("(S)"));
	}

	/**
	 * Captures what the program prints and rethrows checked exceptions unchecked, so a failing
	 * program surfaces as a RuntimeException.
	 */
	private static String run(ThrowingMain main) {
		return MasicFolder.out(() -> {
			try {
				main.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	interface ThrowingMain {
		void run() throws Exception;
	}

	@Test
	public void forecastAVServerPrintsThePolicysInterestRowsUpToTheDate() {
		// Interest rows spread over two yearly files. The 25680301 row falls after the end date
		// and the last row is another policy's, so three rows print.
		String[][] rows = { { "2567", "U0000001", "25670131" }, { "2567", "U0000001", "25670201" }, { "2568", "U0000001", "25680101" },
				{ "2568", "U0000001", "25680301" }, { "2568", "U0000002", "25680101" } };
		for (String[] r : rows)
			masic.add("ulinterest" + r[0] + "@universal", "policyNo", r[1], "transactionDate", r[2], "payDate", "00000001", "premiumType",
					"RP", "calInterestDate", r[2], "interest", "1.5", "intRate", "4", "principle", "1000");

		String out = run(() -> ForecastAVServer.main(new String[] { "U0000001", "25670115", "25680131" }));

		// Each row prints as one unbroken string of policy, dates, series, type and zero-padded
		// amounts.
		assertEquals("U00000012567013100000001RP25670131000000001.50000004.00000001000.000000\n"
				+ "U00000012567020100000001RP25670201000000001.50000004.00000001000.000000\n"
				+ "U00000012568010100000001RP25680101000000001.50000004.00000001000.000000\n", out);
		try {
			run(() -> ForecastAVServer.main(new String[] { "U0000001", "25670115", "25690131" }));
			fail();
		} catch (RuntimeException e) {
			// no interest file for 2569: the program ends with the error
		}
	}

	@Test
	public void forecastProgramsPrintTheLoanInterestOfPlanUEA() {
		policy();
		// Neither program takes arguments, and both must print the same loan lines for 30000:
		// interest of 2991.78 and 19614.26.
		String av = run(() -> ForecastAV.main(new String[0])), tprp = run(() -> ForecastAVTPRP.main(new String[0]));

		for (String out : new String[] { av, tprp })
			assertTrue(out, out.contains("\nloan1 -- 30000.00----2991.78\n") && out.endsWith("\nloan2 -- 30000.00----19614.26\n"));
		masic.build("loanrate@universal");
		try {
			run(() -> ForecastAV.main(new String[0]));
			fail();
		} catch (RuntimeException e) {
			// no loan rate in force: the program ends with the error
		}
	}
}
