package rte.bl.universal.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import manit.rte.Result;
import rte.MasicFolder;

/** The master tasks that read a policy's receipts, premium holidays and top-ups. */
public class MasterTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	private void receipt(String rpNo, String payPeriod, String tp) {
		masic.add("ulrctrl@universal", "rpNo", rpNo, "policyNo", "U0000001", "payPeriod", payPeriod);
		masic.add("ulrprider@universal", "rpNo", rpNo, "seqNo", "1", "riderText", "UL1 00012000.00" + tp + "000");
	}

	@Test
	public void findTPPremiumFromPolicyNoSumsTheTopUpsOfEveryReceipt() {
		receipt("010670000001", "6701", "000002000");
		receipt("010670000002", "6702", "000000000");
		receipt("010670000003", "6703", "000000500");

		Result r = new FindTPPremiumFromPolicyNo().execute("U0000001");

		assertEquals(0, r.status());
		assertEquals("2500", r.value());
		assertEquals(1, new FindTPPremiumFromPolicyNo().execute(new String[] { "U0000001" }).status());
	}

	@Test
	public void findTPPremiumFromRpNoGivesTheReceiptsTopUpOrZero() {
		receipt("010670000001", "6701", "000002000");
		receipt("010670000002", "6702", "000000000");

		assertEquals("000002000", new FindTPPremiumFromRpNo().execute("010670000001").value());
		assertEquals("0", new FindTPPremiumFromRpNo().execute("010670000002").value());
	}

	@Test
	public void getNewEffectiveDateTakesTheLastPremiumHolidaysNewDate() {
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
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25660601", "accWithdrawal", "10000",
				"lastUpdateInterest", "25670131");
		masic.add("ulinterest2567@universal", "policyNo", "U0000001", "transactionDate", "25670229", "payDate", "25660601",
				"premiumType", "TP", "calInterestDate", "25670229", "interest", "12.5");
		masic.add("ulinterest2567@universal", "policyNo", "U0000001", "transactionDate", "25670430", "payDate", "25660601",
				"premiumType", "TP", "calInterestDate", "25670430", "interest", "13");
		masic.add("ulinterestpermonth2567@universal", "policyNo", "U0000001", "premiumType", "TP", "payDate", "25660601",
				"summaryDate", "25670131", "startTransactionDate", "25670101", "interest", "20");

		Result later = new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670331" });
		Result earlier = new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670115" });

		assertArrayEquals(new String[] { "00", "09", "30", "10012.500000", "25660601" }, (String[]) ((Vector) later.value()).get(0));
		assertArrayEquals(new String[] { "00", "07", "14", "9980.00", "25660601" }, (String[]) ((Vector) earlier.value()).get(0));
	}

	@Test
	public void topUpSeriesAtDateOfAForceClosedPolicyIsEmpty() {
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25660601", "lastUpdateInterest", "25670131");
		masic.add("ulforce@universal", "policyNo", "U0000001", "forceDate", "25670301", "cancelDate", "00000000");

		assertEquals(0, ((Vector) new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670331" }).value()).size());
		assertEquals(1, ((Vector) new RteGetTopUpSeriesAtDate().execute(new String[] { "U0000001", "25670228" }).value()).size());
	}
}
