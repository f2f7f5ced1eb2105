/*
 * Checks MasterReceipt's two lookups over ulrctrl receipts, each test writing its own rows into a
 * fresh folder. A lookup is given a handle already switched to key 1 and is expected to return a
 * String array.
 */
package rte.bl.receipt;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import rte.MasicFolder;

public class MasterReceiptTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	private void receipt(String rpNo, String policyNo, String payPeriod, String original, String current) {
		masic.add("ulrctrl@universal", "rpNo", rpNo, "policyNo", policyNo, "payPeriod", payPeriod, "originalStatus", original,
				"currentStatus", current);
	}

	/**
	 * The file is switched to key 1 before the lookup gets it.
	 */
	private Mrecord byPolicy() {
		Mrecord r = Masic.opens("ulrctrl@universal");
		r.start(1);
		return r;
	}

	@Test
	public void reservedReceiptsAreNewOnesFromThePeriodOn() {
		receipt("010670000001", "U0000001", "6701", "N", "N");
		receipt("010670000002", "U0000001", "6702", "N", "W");
		receipt("010670000003", "U0000001", "6703", "N", "P");
		receipt("010670000004", "U0000001", "6704", "C", "N");
		receipt("010660000009", "U0000001", "6612", "N", "N");
		receipt("010670000005", "U0000002", "6705", "N", "N");

		// Only the 6701 row (current N) and the 6702 row (current W) match here: 6703 is paid,
		// 6704 has original status C, 6612 is before the period and 6705 is another policy. That
		// gives the latest period 6702 and a count of 2, and a policy with no rows gives 0000 and
		// 0.
		assertArrayEquals(new String[] { "6702", "2" }, new MasterReceipt().getReservedRp(byPolicy(), "U0000001", "6701"));
		assertArrayEquals(new String[] { "0000", "0" }, new MasterReceipt().getReservedRp(byPolicy(), "U0000003", "6701"));
	}

	@Test
	public void lastPayPeriodIsTheLatestPaidNewReceiptNotTemporaryOrCancelled() {
		receipt("010670000001", "U0000001", "6701", "N", "P");
		receipt("010670000002", "U0000001", "6702", "N", "B");
		receipt("T10670000003", "U0000001", "6703", "N", "P");
		receipt("C10670000004", "U0000001", "6704", "N", "E");
		receipt("010670000005", "U0000001", "6705", "N", "N");
		receipt("010670000006", "U0000001", "6706", "R", "P");

		// 6702 is expected because 6703 and 6704 have receipt numbers starting T and C, 6705 is
		// still N and 6706's original status is R.
		assertArrayEquals(new String[] { "6702" }, new MasterReceipt().findLastPayPeriod(byPolicy(), "U0000001"));
	}
}
