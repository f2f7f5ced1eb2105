package rte.bl.branch.submit;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

/**
 * The amounts up to which a branch takes a payer's cheques. chequelimit@cbranch holds the limit of
 * each account a payer pays from, by payer kind (payerFlag: 1 a sales person, 2 an agent), citizen
 * ID, bank and account; an account without a limit, or a branch without the file, has none
 * ("0.00").
 */
public class BlRteCheque {

	/** The limit of a cheque from the payer's account, payerFlag giving the kind of payer. */
	public String authorizedSalesCheque(String citizenID, String bankCode, String accountNo, int payerFlag) throws Exception {
		// payerFlag goes into the key as its decimal text, as the file holds 1 and 2.
		return limit(String.valueOf(payerFlag), citizenID, bankCode, accountNo);
	}

	/**
	 * What an agent's account may still be drawn on: its limit less the agent's cheques already
	 * taken (agcheque@cbranch), not below zero. An agent without a deposit (depositNo all zeros or
	 * blank, as person@sales gives it) has no cheque limit. salesID is the agent's; the limit is
	 * kept by citizen ID, so it is not needed to find it.
	 */
	public String authorizedAgCheque(String citizenID, String bankCode, String accountNo, String salesID, String depositNo)
			throws Exception {
		// A blank or all-zero deposit number ends here, before any file is read.
		if (depositNo.trim().length() == 0 || M.itis(depositNo.trim(), '0'))
			return "0.00";
		String left = limit("2", citizenID, bankCode, accountNo);
		if (CFile.isFileExist("agcheque@cbranch")) {
			Mrecord taken = CFile.opens("agcheque@cbranch");
			// Only the record that equal finds for the citizen ID is subtracted; the field check
			// turns a match on another citizen ID into nothing taken.
			if (taken.equal(citizenID) && taken.get("citizenID").equals(citizenID.trim()))
				left = M.subnum(left, taken.get("amount"), 2);
			taken.close();
		}
		// Taken over the limit gives 0.00, never a negative amount: a limit of 5000.00 with
		// 6200.00 taken gives 0.00.
		return M.cmps(left, "0") < 0 ? "0.00" : left;
	}

	private String limit(String payerFlag, String citizenID, String bankCode, String accountNo) throws Exception {
		if (!CFile.isFileExist("chequelimit@cbranch"))
			return "0.00";
		Mrecord limit = CFile.opens("chequelimit@cbranch");
		String key = CFile.pad(limit, "payerFlag", payerFlag.trim()) + CFile.pad(limit, "citizenID", citizenID.trim())
				+ CFile.pad(limit, "bankCode", bankCode.trim()) + CFile.pad(limit, "accountNo", accountNo.trim());
		// The limit is given with two decimals; with no record for the full key it is 0.00.
		String amount = limit.equal(key) ? M.addnum(limit.get("limitAmount"), "0", 2) : "0.00";
		limit.close();
		return amount;
	}
}
