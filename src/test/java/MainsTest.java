/*
 * Runs two batch programs and checks everything each prints, captured by MasicFolder.out. The rule
 * gives each test its own Masic folder, so records the scan test adds are gone before any other
 * test runs.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;

import rte.MasicFolder;

/** The batch programs of the top folder; Test is the program's class, so JUnit's annotation is named in full. */
public class MainsTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	@org.junit.Test
	public void testRoundsToWholeBahtAndAppendsCents() {
		// The expected text is the whole printed output, including the final newline.
		assertEquals("a-12566.55---12567.00\n", MasicFolder.out(() -> Test.main(new String[0])));
	}

	@org.junit.Test
	public void checkULScanInterestNamesEachMissingInterestRow() {
		masic.add("universallife@universal", "policyNo", "U0000001");
		masic.add("universallife@universal", "policyNo", "U0000002");
		masic.add("topupdetail@universal", "policyNo", "U0000001", "payDate", "25661015");
		masic.add("ulinterest2567@universal", "policyNo", "U0000001", "premiumType", "RP", "payDate", "00000001",
				"transactionDate", "25670131", "calInterestDate", "25670131");
		masic.add("ulinterest2567@universal", "policyNo", "U0000002", "premiumType", "RP", "payDate", "00000001",
				"transactionDate", "25670131", "calInterestDate", "25670131");

		String out = MasicFolder.out(() -> CheckULScanInterest.main(new String[] { "25670131" }));

		// Of the two policies, only U0000001 has a top-up payment with no TP interest row for it,
		// so it is the only line reported.
		assertEquals("U0000001TP256610152567013125670131--Not Found\n", out);
	}
}
