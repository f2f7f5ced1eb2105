package utility.service;

import utility.cfile.TempMasic;

/** Makes the temp files that the service reports fill before handing their rows to the stream. */
public class CreateTempReport {

	/**
	 * A new, empty temp file in rptservice for the renewal charge report (BlRptRenewalCharge):
	 * per policy paid that day, the policy number, the holder's name (title abbreviation, first and
	 * last name), the renewal fee, COI and policy fee deducted (uldeductcoi's fee, coi and pf),
	 * the debts of COI, fee and EPU (uldebt's debtAmount) and the owner branch. Amounts keep two
	 * decimals, as uldeductcoi's do. Rows run in policy number order; a policy paid on more than
	 * one day of the period gives one row for each.
	 */
	public static TempMasic tempRenewalCharge() {
		String[] names = { "policyNo", "policyName", "renewalFee", "COI", "FEE", "DCOI", "DFEE", "DEPU", "branch" };
		char[] types = { 'T', 'T', 'N', 'N', 'N', 'N', 'N', 'N', 'T' };
		// names, types and lengths are parallel, one entry per field; a field changes at the same
		// position in all three.
		int[] lengths = { 8, 81, 13, 13, 13, 13, 13, 13, 3 };
		// Scales cover only the six 'N' fields, in their order, each keeping two decimals.
		int[] scales = { 2, 2, 2, 2, 2, 2 };
		TempMasic temp = new TempMasic(names, types, lengths, scales);
		temp.setNoOfKey(1);
		temp.setKey(0, new String[] { "policyNo" });
		temp.buildTemp("rptservice");
		return temp;
	}
}
