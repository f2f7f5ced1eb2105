/*
 * Runs the premium-change mains of AVRPTP_new and AVRPTP_255404, AVRPTP_255404's balance and
 * series-update methods, and ClearAllAV, each on records the test seeds. policy() builds 35164503
 * with two regulardetail rows and two series. Each H run is checked against AFTER, and the C run
 * that follows against BEFORE, so C must restore the series exactly. The balance and series tests
 * call the methods directly with a hand-built payment vector. The ClearAllAV test names its files
 * from the system date, so the files it seeds and checks change with the month it runs in.
 */
package rte.bl.universal.scanul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rte.bl.universal.scanul.ScanULMasterTest.error;
import static rte.bl.universal.scanul.ScanULMasterTest.rows;
import static rte.bl.universal.scanul.ScanULMasterTest.run;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import rte.MasicFolder;
import utility.support.DateInfo;
import utility.ul.UlAccount;

/**
 * The premium-change programs (AVRPTP_new's and AVRPTP_255404's mains: H splits the regular series
 * of policy 35164503 for a new premium of 12000 a year from 12 April 2554, C takes that back),
 * AVRPTP_255404's balance of a policy's account values, and ClearAllAV, which clears them.
 */
public class SeriesTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * The series helper always writes this policy, whichever policy a test is about.
	 */
	private static final String P = "35164503";

	void build(String... files) {
		for (String f : files)
			masic.build(f + "@universal");
	}

	/**
	 * All series share start 25520412 and end 25540411, the day before the premium change date of
	 * 25540412.
	 */
	void series(String no, String yearly, String total, String av) {
		masic.add("regularseries@universal", "policyNo", P, "seriesNo", no, "seriesAtPremium", yearly, "startSeriesDate", "25520412",
				"endSeriesDate", "25540411", "endStatementSeriesDate", "25540411", "totalPremium", total, "currentAv", av);
	}

	/** Paid 15000 the first year and 10000 the second: a series of 10000 for two years, one of 5000 for one. */
	void policy() {
		build("investmentrate", "ulforce", "topupdetail", "loyaltybonus", "promotionrate", "ulregularfirstyear", "ulmasterinsolvent",
				"partialwithdraw", "lastupdatetopupdetail", "lastupdateregularseries", "withdrawcaldetail", "historyregularseries",
				"ulinterestpermonth2554", "ulinterest2554");
		masic.build("name@mstperson");
		masic.build("person@mstperson");
		masic.add("universallife@universal", "policyNo", P, "planCode", "UL1", "effectiveDate", "25520412", "policyStatus1", "I",
				"mode", "1", "regularPremium", "10000", "payPeriod", "0201");
		// Year 01 was paid at 15000 and year 02 at 10000. These are the two premium levels behind
		// the 10000 and 5000 series.
		masic.add("regulardetail@universal", "policyNo", P, "payPeriod", "0101", "mode", "1", "regularPremium", "15000");
		masic.add("regulardetail@universal", "policyNo", P, "payPeriod", "0201", "mode", "1", "regularPremium", "10000");
		series("00000001", "10000", "20000", "18000");
		series("00000002", "5000", "5000", "4500");
	}

	List<String> series() {
		return rows("regularseries@universal", "seriesNo", "seriesAtPremium", "totalPremium", "currentAv", "startSeriesDate");
	}

	/**
	 * BEFORE repeats the seeded rows with the file's padding, so an assertion against it checks
	 * that C undid every change, including the start dates.
	 */
	static final List<String> BEFORE = Arrays.asList("00000001 000010000 00000020000 000018000.000000 25520412",
			"00000002 000005000 00000005000 000004500.000000 25520412");

	/** The 5000 layer of the first year splits, in proportion, into the 2000 the new premium adds and the 3000 it drops. */
	static final List<String> AFTER = Arrays.asList("00000001 000010000 00000020000 000018000.000000 25540412",
			"00000002 000002000 00000002000 000001800.000000 25540412", "00000003 000003000 00000003000 000002700.000000 25540412");

	@Test
	public void newProgramSplitsTheSeriesForTheNewPremiumAndTakesItBack() {
		policy();

		run(() -> AVRPTP_new.main(new String[] { "H" }));

		// Series 2 of 5000 splits into 2000 and 3000, and its AV of 4500 splits the same way: 4500
		// × 2000 / 5000 = 1800 and 4500 × 3000 / 5000 = 2700. Every series now starts on 25540412.
		assertEquals(AFTER, series());
		// The two series as they stood before the change are copied to history.
		assertEquals(2, rows("historyregularseries@universal", "seriesNo").size());
		// Both pre-change series are logged with the change date and the time 999999.
		assertEquals(Arrays.asList("00000001 25540412 999999", "00000002 25540412 999999"),
				rows("lastupdateregularseries@universal", "seriesNo", "moveDataDate", "moveDataTime"));

		run(() -> AVRPTP_new.main(new String[] { "C" }));

		assertEquals(BEFORE, series());
		// C also removes the history and last-update rows that H wrote.
		assertEquals(0, rows("historyregularseries@universal", "seriesNo").size() + rows("lastupdateregularseries@universal",
				"seriesNo").size());
	}

	@Test
	public void program255404SplitsTheSeriesForTheNewPremiumAndTakesItBack() {
		policy();

		run(() -> AVRPTP_255404.main(new String[] { "H" }));
		assertEquals(AFTER, series());

		run(() -> AVRPTP_255404.main(new String[] { "C" }));
		assertEquals(BEFORE, series());
	}

	@Test
	public void program255404StopsWhereASeriesCannotBeCopiedToHistory() {
		// An existing history copy of series 1 for the same date blocks H's copy.
		policy();
		// a copy of series 1 left from an earlier change of the same day
		masic.add("historyregularseries@universal", "policyNo", P, "seriesNo", "00000001", "startSeriesDate", "25540412", "endSeriesDate",
				"25540411", "currentAv", "1");

		String message = error(() -> AVRPTP_255404.main(new String[] { "H" }));

		assertTrue(message, message.startsWith("Can not insert historyregularseries"));
		// H stopped before splitting anything, so the series are as seeded.
		assertEquals(BEFORE, series());
	}

	/** U0000001's balance of 20 March 2567, two months after its last one: a COI of February on the series, a fee on the top-up. */
	@Test
	public void balanceCountsTheMonthsBetweenAndIsWrittenAnewForItsDate() {
		// The balance of 25670320 should count the February charges written since the 25670114
		// balance.
		String u = "U0000001";
		build("investmentrate", "ulforce", "loyaltybonus", "promotionrate", "ulregularfirstyear", "ulmasterinsolvent", "ulinterest2567",
				"ulinterestpermonth2567", "ulstatement256701", "ulstatement256703");
		masic.build("name@mstperson");
		masic.build("person@mstperson");
		masic.add("universallife@universal", "policyNo", u, "planCode", "UL1", "effectiveDate", "25660115", "policyStatus1", "I");
		// The starting balance: 10000 in RP and 5000 in TP.
		masic.add("ulbalanceaccount@universal", "policyNo", u, "balanceDate", "25670114", "rpAccount", "10000", "tpAccount", "5000");
		masic.add("regularseries@universal", "policyNo", u, "seriesNo", "00000001", "seriesAtPremium", "12000", "totalPremium", "12000",
				"currentAv", "10000", "endSeriesDate", "25670114", "endStatementSeriesDate", "25670114");
		masic.add("topupdetail@universal", "policyNo", u, "payDate", "25661001", "accWithdrawal", "5000", "lastUpdateInterest", "25670114",
				"lastUpdateStatement", "25670114");
		masic.add("ulstatement256702@universal", "policyNo", u, "seqNo", "01", "transactionDate", "25670215", "transactionType", "COI",
				"premiumType", "RP", "topupPayDate", "00000001", "payment", "50", "ULAccount", "50");
		// The FEE is charged on the top-up with pay date 25661001, so it comes out of TP and not
		// the series.
		masic.add("ulstatement256702@universal", "policyNo", u, "seqNo", "02", "transactionDate", "25670215", "transactionType", "FEE",
				"premiumType", "TP", "topupPayDate", "25661001", "payment", "20", "ULAccount", "20");

		run(() -> new AVRPTP_255404().insertBalanceAccount(u, "25670320"));
		// a monthly premium of the same day adds its 1000 to the series, and the balance of the day is taken again
		Vector<String[]> paid = new Vector<String[]>();
		// A payment of 1000 on 25670320; only the amount and the date are relied on here.
		paid.addElement(new String[] { "0203", "", "1000", "0", "1000", "00000000", "25670320" });
		run(() -> AVRPTP_255404.updateSeriesRp(u, paid));
		// Calling again for the same date replaces that date's balance row instead of adding a
		// second one.
		run(() -> new AVRPTP_255404().insertBalanceAccount(u, "25670320"));

		// RP: 10000 − 50 + 1000 = 10950. TP: 5000 − 20 = 4980.
		assertEquals(Arrays.asList("25670114 0000010000.00 0000005000.00", "25670320 0000010950.00 0000004980.00"),
				rows("ulbalanceaccount@universal", "balanceDate", "rpAccount", "tpAccount"));
	}

	/** A premium that matches no series starts one after the series it read, with no first-year end taken from that series. */
	@Test
	public void aPremiumOfAnotherAmountStartsASeriesOfItsOwn() {
		// Only the series row exists here, with a premium of 12000 and a first-year end of
		// 25680114.
		masic.add("regularseries@universal", "policyNo", P, "seriesNo", "00000001", "seriesAtPremium", "12000", "endFirstYearDate", "25680114");
		Vector<String[]> paid = new Vector<String[]>();
		paid.addElement(new String[] { "0203", "", "1000", "0", "1000", "00000000", "25670320" });
		paid.addElement(new String[] { "0203", "", "500", "0", "500", "00000000", "25670320" });

		// Two payments, 1000 and 500, are made on the same date.
		run(() -> AVRPTP_255404.updateSeriesRp(P, paid));

		// One new series, 00000002, is added after the one read. Its endFirstYearDate is zeros
		// rather than 25680114.
		assertEquals(Arrays.asList("00000001 25680114", "00000002 00000000"), rows("regularseries@universal", "seriesNo", "endFirstYearDate"));
	}

	@Test
	public void clearAllAVRemovesThePolicysRecordsAndTakesBackItsCharges() {
		// month is today's yyyyMM and last is the month before. The set in the loop below drops
		// file names that come out the same when both months fall in one year, so no file gets the
		// same record twice.
		String month = DateInfo.sysDate().substring(0, 6), last = DateInfo.previousMonth(month + "01").substring(0, 6);
		// the files of the policy's months and years, from its effective month last month to today
		for (String f : new LinkedHashSet<String>(Arrays.asList("ulrctrl", "regularseries", "regulardetail", "lastupdateregularseries",
				"historyregularseries", "topupdetail", "lastupdatetopupdetail", "ulstatement" + month, "ulstatement" + last,
				"ulinterest" + last.substring(0, 4), "ulinterestpermonth" + last.substring(0, 4), "ulinterest" + month.substring(0, 4),
				"ulinterestpermonth" + month.substring(0, 4))))
			for (String no : new String[] { "U0000001", "U0000002" })
				masic.add(f + "@universal", "policyNo", no, f.equals("ulrctrl") ? "rpNo" : "policyNo", no);
		// Balance rows for both policies; only U0000001's must be deleted.
		for (String no : new String[] { "U0000001", "U0000002" })
			masic.add("ulbalanceaccount@universal", "policyNo", no, "balanceDate", last + "14", "rpAccount", "100");
		// U0000001 is the only policy in universallife, which is why a U0000003 call fails below.
		masic.add("universallife@universal", "policyNo", "U0000001", "effectiveDate", last + "15", "branch", "001");
		masic.add("ulaccode@universal", "transactionType", "COI", "premiumType", "RP", "acType", "601", "dcFlag", "D");
		// A COI line of this month with seqNo 09, next to the two plain statement rows seeded
		// above.
		masic.add("ulstatement" + month + "@universal", "policyNo", "U0000001", "seqNo", "09", "transactionDate", month + "15",
				"transactionType", "COI", "premiumType", "RP", "payment", "50", "amount", "50");
		// Posts a COI entry to this month's accounting file, so the clear has an entry to take
		// back.
		run(() -> new UlAccount("A", "U", month + "15").coiToAccount("I", "U0000001", "50.00", "RP", "001", month + "15"));
		assertEquals(1, rows("ulac" + month + "@universal", "policyNo").size());

		// Every check below keeps only U0000002, so the clear touches U0000001's records only.
		run(() -> new ClearAllAV().deleteAllForNewcase("U0000001", "0000001"));

		for (String f : new String[] { "ulrctrl", "ulbalanceaccount", "regularseries", "regulardetail", "lastupdateregularseries",
				"historyregularseries", "topupdetail", "lastupdatetopupdetail", "ulinterest" + month.substring(0, 4),
				"ulinterestpermonth" + last.substring(0, 4) })
			assertEquals(f, Arrays.asList("U0000002"), rows(f + "@universal", "policyNo"));
		// The COI entry is taken back, while this month's three statement rows stay.
		assertEquals(0, rows("ulac" + month + "@universal", "policyNo").size());
		// the statement lines stay: only their account entries are taken back
		assertEquals(3, rows("ulstatement" + month + "@universal", "policyNo").size());

		// A policy with no universallife record makes the clear stop with this message.
		assertEquals("Policy Not found in universallife", error(() -> new ClearAllAV().deleteAllForNewcase("U0000003", "0000001")));
	}
}
