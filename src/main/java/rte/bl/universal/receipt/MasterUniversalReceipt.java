/*
 * Scans the receipts of one policy forward from its first key, on a receipt record the caller has
 * already opened. getReservedRp summarizes reserved receipts at or after a period limit, and
 * findLastPayPeriod finds the highest paid period.
 */
package rte.bl.universal.receipt;

import manit.M;
import manit.Mrecord;

public class MasterUniversalReceipt {
	String year;
	String typeOfRp;
	String frange = "";
	Mrecord rprange;

	// Returns the highest reserved pay period not below payPeriodLimit and the count of such receipts
	public String[] getReservedRp(
		Mrecord rpRecord,
		String policyNo,
		String payPeriodLimit) {
		String[] last = new String[] { "0000", "0" };
		String maxPayPeriod = "0000";
		int count = 0;
		for (boolean more = rpRecord.equalGreat(policyNo);
		// found receipt
		more && policyNo.compareTo(rpRecord.get("policyNo")) == 0;
			more = rpRecord.next()) {
			// Reserved means original status N and current status N, W, K, U or D. For example,
			// limit 0401 with periods 0312, 0402 and 0405 returns {0405, 2}.
			if ("N".indexOf(rpRecord.get("originalStatus")) >= 0
			&& "NWKUD".indexOf(rpRecord.get("currentStatus")) >= 0) {
				if (payPeriodLimit.compareTo(rpRecord.get("payPeriod")) <= 0) {
					if (maxPayPeriod.compareTo(rpRecord.get("payPeriod")) < 0) {
						maxPayPeriod = rpRecord.get("payPeriod");
					}
					count++;
				}
			}
		}
		last[0] = maxPayPeriod;
		last[1] = M.itoc(count);
		System.out.println(
			"IN GET RESREVED RP *************"
				+ last[0]
				+ "    "
				+ last[1]
				+ "****************************");
		return last;
	}

	/**
	 * Considers receipts with original status N and current status P, B or E whose number starts
	 * with neither T nor C. It returns their highest pay period in a one-element array, or 0000
	 * when none qualify.
	 */
	public String[] findLastPayPeriod(Mrecord rpFormAndRp, String policyNo) {
		String lastPayPeriod = "0000";
		for (boolean more = rpFormAndRp.equalGreat(policyNo);
			more && policyNo.compareTo(rpFormAndRp.get("policyNo")) == 0;
			more = rpFormAndRp.next()) {
			if ("N".indexOf(rpFormAndRp.get("originalStatus")) >= 0
				&& "TC".indexOf(rpFormAndRp.get("rpNo").charAt(0)) < 0
				&& "PBE".indexOf(rpFormAndRp.get("currentStatus")) >= 0) {
				if (lastPayPeriod.compareTo(rpFormAndRp.get("payPeriod")) <= 0)
					lastPayPeriod = rpFormAndRp.get("payPeriod");
			}
		}

		return new String[] { lastPayPeriod };

	}
}
