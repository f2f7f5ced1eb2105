package utility.service;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

/**
 * Account postings of the service module into the accounts-payable file of one accounting date,
 * ac<accDate>@acpay (key branch payDate policyNo acType). The account type is "H" for a posting
 * of head office, which goes under branch "000", or "B" for one of a branch, which goes under the
 * branch that took the request.
 */
public class Account {

	private final String accountType;
	private final String policyType;
	private final Mrecord ac;

	/**
	 * @param accountType "H" head office or "B" branch
	 * @param policyType  the policy type the postings are for (I, O, W, U)
	 * @param accDate     the accounting date (yyyymm15 or yyyymm30) whose file takes them
	 */
	public Account(String accountType, String policyType, String accDate) throws Exception {
		this.accountType = accountType;
		this.policyType = policyType;
		// The file is opened once, so every posting of this instance goes to this one accounting
		// date.
		ac = CFile.opens("ac" + accDate + "@acpay");
	}

	/**
	 * Posts (action "I") or takes back (action "D") the premium refunded to a policy: one row
	 * under acType 542 for an industrial policy (type I) and 544 for any other, the account types
	 * that PersistUlRefundPremium.delete removes, holding the first-year and renewal premiums and
	 * discounts, the interest paid with them and its date, the receipt and whether the plan is a
	 * PA plan. The row goes under branch "000" for head office, else under branch (the branch
	 * that took the refund), and under payDate, the date of the refund's payment (moveFile's
	 * payDate). A second posting for the same branch, date, policy and type adds its amounts to
	 * the row. "D" removes the row; none there is no error.
	 */
	public void returnPremiumToAccount(String action, String policyType, String policyNo, String transactionDate, String branch,
			String payDate, String firstYearPremium, String renewalPremium, String interest, String interestDate,
			String firstYearDiscount, String renewalDiscount, String rpNo, boolean paPlan) throws Exception {
		// A blank type falls back to the constructor's. The argument is trimmed and upper-cased,
		// so "i" counts as industrial.
		String type = policyType == null || policyType.trim().length() == 0 ? this.policyType : policyType.trim().toUpperCase();
		// Only a type starting with "I" gives 542; U, O, W and anything else give 544.
		String acType = type.startsWith("I") ? "542" : "544";
		String acBranch = "H".equals(accountType) ? "000" : branch;
		// Fields are padded to their stored widths so the key matches the file's; acType is
		// already three characters.
		String key = CFile.pad(ac, "branch", acBranch) + CFile.pad(ac, "payDate", payDate) + CFile.pad(ac, "policyNo", policyNo) + acType;
		// Looked up before the switch: for "I" a found row is positioned for update, and for "D"
		// it is deleted.
		boolean found = ac.equal(key);
		// Only the first character counts. Null or empty becomes ' ', which falls to default and
		// throws.
		switch (action == null || action.length() == 0 ? ' ' : action.charAt(0)) {
		case 'I':
			if (found) {
				// Amounts are added as decimal strings to two places. interestDate, rpNo and
				// paFlag keep the first posting's values; only transactionDate is replaced.
				ac.set("firstYearPremium", M.addnum(ac.get("firstYearPremium"), firstYearPremium, 2));
				ac.set("renewalPremium", M.addnum(ac.get("renewalPremium"), renewalPremium, 2));
				ac.set("interest", M.addnum(ac.get("interest"), interest, 2));
				ac.set("firstYearDiscount", M.addnum(ac.get("firstYearDiscount"), firstYearDiscount, 2));
				ac.set("renewalDiscount", M.addnum(ac.get("renewalDiscount"), renewalDiscount, 2));
				ac.set("transactionDate", transactionDate);
				if (!ac.update())
					throw new Exception(error("update", policyNo));
				return;
			}
			// Clears the buffer so that fields not set below carry nothing over from an earlier
			// row.
			ac.set(' ');
			ac.set("branch", acBranch);
			ac.set("payDate", payDate);
			ac.set("policyNo", policyNo);
			ac.set("acType", acType);
			ac.set("accountType", accountType);
			ac.set("typeOfPolicy", type);
			ac.set("transactionDate", transactionDate);
			ac.set("firstYearPremium", firstYearPremium);
			ac.set("renewalPremium", renewalPremium);
			ac.set("interest", interest);
			ac.set("interestDate", interestDate);
			ac.set("firstYearDiscount", firstYearDiscount);
			ac.set("renewalDiscount", renewalDiscount);
			ac.set("rpNo", rpNo);
			ac.set("paFlag", paPlan ? "Y" : "N");
			if (!ac.insert())
				throw new Exception(error("insert", policyNo));
			return;
		case 'D':
			if (found && !ac.delete())
				throw new Exception(error("delete", policyNo));
			return;
		default:
			throw new Exception("Account.returnPremiumToAccount: action " + action + " is neither I nor D");
		}
	}

	private String error(String what, String policyNo) {
		return "Account: " + what + " " + ac.name() + " policyNo = " + policyNo + " error = " + M.itoc(ac.lastError());
	}
}
