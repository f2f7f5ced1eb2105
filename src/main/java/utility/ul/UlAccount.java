package utility.ul;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;

import rte.bl.universal.service.RteDsubmitToAccount;

import utility.cfile.CFile;

/**
 * Posts the money of universal life transactions as account entries in the monthly account file
 * ulac<yyyymm>@universal, the month of the accounting date given to the constructor (the file
 * that CheckULAcc prints and RteDsubmitToAccount also writes).
 * <p>
 * Each posting writes one entry per amount above zero, under the entry's transactionType (its kind:
 * PM premium, COI, FEE, ...), premium type and, for premiums, policy year; the account code and
 * the debit/credit flag of each come from ulaccode@universal (see ULAccode). The entries of one
 * posting share a seqNo, found as RteDsubmitToAccount finds it: a posting that carries a submit
 * number takes the seqNo its submit number already has that day and skips an entry that is
 * already there (a repeated run), any other takes the next free seqNo. The account type given to
 * the constructor is kept in the entry's via field; under "H" (head office) the entries go under
 * submit branch "000", as the service module's Account does. New entries have accountFlag "N"
 * (not yet taken into the ledger) and adjustFlag "N".
 * <p>
 * The action of every posting is "I" to post or "D" to take back: "D" finds the entry posted for
 * the same branch, date, policy, kind, premium type, amount and submit number and deletes it, or,
 * when it has already been taken into the ledger (accountFlag "Y"), adds a copy under the
 * reversing account code with debit and credit swapped and adjustFlag "Y", as
 * DeleteUlBenefitRenewToAcc does. An entry that is not in the file is left alone.
 */
public class UlAccount {

	final String accountType;
	final String policyType;
	final String accDate;
	/**
	 * The file is opened once and kept, and accDate fixes its month for the life of this object.
	 */
	private Mrecord ac;

	/**
	 * @param accountType the account the entries go to: "H" head office, "B" branch, or another
	 *                    code of the caller ("A" and "N" of the scans, "P" for a loan repaid at
	 *                    branch 002)
	 * @param policyType  the policy type, "U"
	 * @param accDate     the accounting date (yyyymmdd); its month names the file
	 */
	public UlAccount(String accountType, String policyType, String accDate) {
		// null becomes blank and padding is trimmed. Posting compares "H" exactly.
		this.accountType = accountType == null ? "" : accountType.trim();
		this.policyType = policyType == null ? "" : policyType.trim().toUpperCase();
		this.accDate = accDate == null ? "" : accDate.trim();
	}

	/**
	 * The regular or top-up premiums of one payment (premiumType "RP" or "TP"): the premium of the
	 * first policy year and of later years, each with the part that goes to the policyholder's
	 * account and the premium charge (PH and UL account), and, with them, the rider premiums and
	 * the extra premiums of the first and later years (kind PM, premium types RD and EX). The
	 * four amounts after the premiums are those; InsertAccount, which passes them on from
	 * InsertUlPayPremium and MoveUlPremTran, names them branch, agent, agency and other profit.
	 * docDate is the entry's document date (all zeros when there is none).
	 */
	public void premiumToAccount(String action, String policyType, String policyNo, String transactionDate, String submitBranch,
			String ownerBranch, String firstYearPrem, String renewalPrem, String firstRiderPrem, String renewalRiderPrem,
			String firstExtraPrem, String renewalExtraPrem, String firstPHAccount, String renewalPHAccount, String firstULAccount,
			String renewalULAccount, String docDate, String submitNo, String premiumType) throws Exception {
		// Posting checks the action first, so a bad action throws before anything is written.
		Posting p = new Posting(action, policyNo, transactionDate, ownerBranch, submitBranch, submitNo);
		// A blank policyType keeps the constructor's.
		if (policyType != null && policyType.trim().length() > 0)
			p.typeOfPolicy = policyType.trim().toUpperCase();
		p.docDate = docDate;
		// Each amount of zero or less is skipped. All six share the seqNo of the first entry
		// written.
		p.entry("PM", premiumType, "1", firstYearPrem, firstPHAccount, firstULAccount);
		p.entry("PM", premiumType, "2", renewalPrem, renewalPHAccount, renewalULAccount);
		p.entry("PM", "RD", "1", firstRiderPrem, "0", "0");
		p.entry("PM", "RD", "2", renewalRiderPrem, "0", "0");
		p.entry("PM", "EX", "1", firstExtraPrem, "0", "0");
		p.entry("PM", "EX", "2", renewalExtraPrem, "0", "0");
	}

	/**
	 * Takes back every premium entry (kind PM) of the policy posted on transactionDate under this
	 * submit number, as action "D" does.
	 */
	public void deletePremiumToAccount(String policyNo, String submitNo, String transactionDate) throws Exception {
		// With no month file there is nothing to take back.
		Mrecord f = file();
		if (f == null)
			return;
		// The walk uses a second handle because takeBack moves f. The copies are gathered before
		// any is taken back, so deletes and inserts cannot shift the walk.
		Mrecord walk = CFile.opens(f.name());
		walk.start(2);
		Vector found = new Vector();
		// Key 2 starts with policyNo, and the walk ends at the first other policy.
		for (boolean b = walk.equalGreat(policyNo); b && walk.get("policyNo").equals(policyNo); b = walk.next())
			if (walk.get("transactionType").equals("PM") && walk.get("transactionDate").equals(transactionDate)
					&& sameSubmit(walk.get("submitNo"), submitNo) && !walk.get("adjustFlag").equals("Y"))
				found.addElement(walk.copy());
		for (int i = 0; i < found.size(); i++)
			takeBack((Record) found.elementAt(i));
	}

	/** The cost of insurance taken from the account value of the premium type's series. */
	public void coiToAccount(String action, String policyNo, String amount, String premiumType, String branch, String transactionDate)
			throws Exception {
		// branch serves as both the owner and the submitting branch.
		one(action, "COI", premiumType, policyNo, amount, branch, branch, transactionDate, "");
	}

	/** As above, posted by a branch payment with its submit number. */
	public void coiToAccount(String action, String policyNo, String amount, String premiumType, String ownerBranch,
			String transactionDate, String submitBranch, String submitNo) throws Exception {
		one(action, "COI", premiumType, policyNo, amount, ownerBranch, submitBranch, transactionDate, submitNo);
	}

	/** The monthly policy fee taken from the account value. */
	public void policyFeeToAccount(String action, String policyNo, String amount, String premiumType, String branch,
			String transactionDate) throws Exception {
		one(action, "FEE", premiumType, policyNo, amount, branch, branch, transactionDate, "");
	}

	/** As above, posted by a branch payment with its submit number. */
	public void policyFeeToAccount(String action, String policyNo, String amount, String premiumType, String ownerBranch,
			String transactionDate, String submitBranch, String submitNo) throws Exception {
		one(action, "FEE", premiumType, policyNo, amount, ownerBranch, submitBranch, transactionDate, submitNo);
	}

	/** The extra premium (EPU) taken from the account value. */
	public void epuToAccount(String action, String policyNo, String amount, String premiumType, String branch, String transactionDate)
			throws Exception {
		one(action, "EPU", premiumType, policyNo, amount, branch, branch, transactionDate, "");
	}

	/** Rider premiums taken from the account value (kind DRP, the statement's DRDP). */
	public void deductRiderToAccount(String action, String policyNo, String amount, String premiumType, String branch,
			String transactionDate) throws Exception {
		one(action, "DRP", premiumType, policyNo, amount, branch, branch, transactionDate, "");
	}

	/** Investment interest credited to the account value. */
	public void investIntToAccount(String action, String policyNo, String amount, String premiumType, String branch,
			String transactionDate) throws Exception {
		one(action, "INT", premiumType, policyNo, amount, branch, branch, transactionDate, "");
	}

	/** A loyalty bonus credited to the regular premium's account value (kind LTB). */
	public void loyaltyToAccount(String action, String policyNo, String amount, String branch, String transactionDate) throws Exception {
		// Always the regular premium's series.
		one(action, "LTB", "RP", policyNo, amount, branch, branch, transactionDate, "");
	}

	/** Cost of insurance given back to the account value (kind RCO). */
	public void returnCoiToAccount(String action, String policyNo, String amount, String premiumType, String branch,
			String submitBranch, String transactionDate) throws Exception {
		one(action, "RCO", premiumType, policyNo, amount, branch, submitBranch, transactionDate, "");
	}

	/** A policy fee given back to the account value (kind RFE). */
	public void returnPolicyFeeToAccount(String action, String policyNo, String amount, String premiumType, String branch,
			String transactionDate) throws Exception {
		one(action, "RFE", premiumType, policyNo, amount, branch, branch, transactionDate, "");
	}

	/** Interest taken back from the account value (kind RIN). */
	public void returnInvestIntToAccount(String action, String policyNo, String amount, String premiumType, String branch,
			String submitBranch, String transactionDate) throws Exception {
		one(action, "RIN", premiumType, policyNo, amount, branch, submitBranch, transactionDate, "");
	}

	/**
	 * Regular premiums paid under the disability waiver (kind TDP): the premium of the first
	 * policy year and of later years, and the extra premium of each.
	 */
	public void totalDisabilityToAccount(String action, String policyNo, String firstYearPrem, String renewalPrem,
			String firstExtraPrem, String renewalExtraPrem, String branch, String transactionDate) throws Exception {
		Posting p = new Posting(action, policyNo, transactionDate, branch, branch, "");
		p.entry("TDP", "RP", "1", firstYearPrem, "0", "0");
		p.entry("TDP", "RP", "2", renewalPrem, "0", "0");
		p.entry("TDP", "EX", "1", firstExtraPrem, "0", "0");
		p.entry("TDP", "EX", "2", renewalExtraPrem, "0", "0");
	}

	/** An owed cost of insurance paid with a renewal (kind DCO); a blank premium type is RP. */
	public void dcoiToAccount(String action, String policyNo, String amount, String premiumType, String ownerBranch,
			String transactionDate, String submitBranch, String submitNo) throws Exception {
		one(action, "DCO", orRP(premiumType), policyNo, amount, ownerBranch, submitBranch, transactionDate, submitNo);
	}

	/** An owed policy fee paid with a renewal (kind DFE). */
	public void dfeeToAccount(String action, String policyNo, String amount, String premiumType, String ownerBranch,
			String transactionDate, String submitBranch, String submitNo) throws Exception {
		one(action, "DFE", orRP(premiumType), policyNo, amount, ownerBranch, submitBranch, transactionDate, submitNo);
	}

	/** An owed extra premium paid with a renewal (kind DEP). */
	public void depuToAccount(String action, String policyNo, String amount, String premiumType, String ownerBranch,
			String transactionDate, String submitBranch, String submitNo) throws Exception {
		one(action, "DEP", orRP(premiumType), policyNo, amount, ownerBranch, submitBranch, transactionDate, submitNo);
	}

	/** The fee of a renewal (reinstatement) request (kind RNF). */
	public void renewalFeeToAccount(String action, String policyNo, String amount, String ownerBranch, String submitBranch,
			String transactionDate, String submitNo) throws Exception {
		one(action, "RNF", "OT", policyNo, amount, ownerBranch, submitBranch, transactionDate, submitNo);
	}

	/** The fee of a statement asked for by the policyholder (kind STF), with its receipt number. */
	public void statementFeeToAccount(String action, String policyNo, String amount, String ownerBranch, String submitBranch,
			String transactionDate, String rcpNo) throws Exception {
		// rcpNo acts as the submit number. It picks the seqNo and makes a repeated run skip the
		// entry.
		one(action, "STF", "OT", policyNo, amount, ownerBranch, submitBranch, transactionDate, rcpNo);
	}

	/** Cost of insurance given back on surrender (kind SCO). */
	public void surrenderCoiToAccount(String action, String policyNo, String amount, String premiumType, String ownerBranch,
			String submitBranch, String transactionDate) throws Exception {
		one(action, "SCO", premiumType, policyNo, amount, ownerBranch, submitBranch, transactionDate, "");
	}

	/** Extra premium given back on surrender (kind SEP). */
	public void surrenderEpuToAccount(String action, String policyNo, String amount, String premiumType, String ownerBranch,
			String transactionDate, String submitBranch) throws Exception {
		one(action, "SEP", premiumType, policyNo, amount, ownerBranch, submitBranch, transactionDate, "");
	}

	/**
	 * A surrender (srtranu record): the account value the policy gives up (kind SUR) and the
	 * surrender charge kept from it, the account value less the cash paid (kind SCH), on the
	 * surrender's pay date (its surrender date when no pay date is set).
	 */
	public void surrenderToAccount(String action, Record srtran, String avAmount, String cashAmount) throws Exception {
		String date = field(srtran, "payDate", "");
		// A payDate that is blank or all zeros falls back to surDate. A layout without surDate
		// keeps the payDate.
		if (M.itis(date, '0') || date.trim().length() == 0)
			date = field(srtran, "surDate", date);
		Posting p = new Posting(action, srtran.get("policyNo"), date, field(srtran, "ownerBranch", ""), field(srtran, "submitBranch", ""), "");
		p.entry("SUR", "OT", "", avAmount, "0", "0");
		// SCH is avAmount − cashAmount to two places, e.g. 10000 − 9500 gives 500.00. Cash at or
		// above the account value gives no SCH entry.
		p.entry("SCH", "OT", "", M.subnum(number(avAmount), number(cashAmount), 2), "0", "0");
	}

	/**
	 * Premiums given back when a policy is surrendered (kind RTP, or RTZ for a UZA plan): as
	 * premiumToAccount, the premiums of the first and later years with their PH and UL accounts,
	 * the rider premiums and the extra premiums.
	 */
	public void returnPremiumToAccount(String transactionDate, String submitBranch, String submitNo, String docNo, String premiumType,
			String action, String policyType, String policyNo, String ownerBranch, boolean uzaPlan, String firstYearPrem,
			String renewalPrem, String firstRiderPrem, String renewalRiderPrem, String firstPHAccount, String renewalPHAccount,
			String firstULAccount, String renewalULAccount, String firstExtraPrem, String renewalExtraPrem) throws Exception {
		Posting p = new Posting(action, policyNo, transactionDate, ownerBranch, submitBranch, submitNo);
		if (policyType != null && policyType.trim().length() > 0)
			p.typeOfPolicy = policyType.trim().toUpperCase();
		p.docNo = docNo;
		String kind = uzaPlan ? "RTZ" : "RTP";
		p.entry(kind, premiumType, "1", firstYearPrem, firstPHAccount, firstULAccount);
		p.entry(kind, premiumType, "2", renewalPrem, renewalPHAccount, renewalULAccount);
		p.entry(kind, "RD", "1", firstRiderPrem, "0", "0");
		p.entry(kind, "RD", "2", renewalRiderPrem, "0", "0");
		p.entry(kind, "EX", "1", firstExtraPrem, "0", "0");
		p.entry(kind, "EX", "2", renewalExtraPrem, "0", "0");
	}

	/**
	 * A policy loan paid out (a loan request record, lnrqst or its permit): its loanAmount on its
	 * loanDate (kind LQ), owned by the policy's branch in universallife.
	 */
	public void requestLoanToAccount(String action, Record loan) throws Exception {
		String policyNo = loan.get("policyNo");
		String submit = field(loan, "submitBranch", "");
		// The owner comes from universallife, falling back to the submitting branch.
		Posting p = new Posting(action, policyNo, loan.get("loanDate"), policyBranch(policyNo, submit), submit, "");
		p.entry("LQ", "OT", "", field(loan, "loanAmount", "0"), "0", "0");
	}

	/**
	 * A loan repaid (a loan return record, lnrtrn): the principal (kind LT) and the interest (kind
	 * LTI) on its returnDate, with its receipt number as the submit number.
	 */
	public void returnLoanToAccount(String action, Record loanReturn) throws Exception {
		String policyNo = loanReturn.get("policyNo");
		String submit = field(loanReturn, "submitBranch", "");
		String owner = field(loanReturn, "ownerBranch", "");
		// Only a blank owner branch is looked up.
		if (owner.trim().length() == 0)
			owner = policyBranch(policyNo, submit);
		Posting p = new Posting(action, policyNo, loanReturn.get("returnDate"), owner, submit, field(loanReturn, "rcpNo", ""));
		p.entry("LT", "OT", "", field(loanReturn, "loanAmount", "0"), "0", "0");
		p.entry("LTI", "OT", "", field(loanReturn, "interest", "0"), "0", "0");
	}

	/**
	 * Cash value returned to the policyholder (a returncv record): its account value (kind RCV)
	 * and the surrender charge kept from it (kind RCC), on the receive date (the transaction date
	 * when none is set). The caller may already have taken an outstanding loan off avAmount.
	 */
	public void returncvToAccount(String action, Record returncv) throws Exception {
		String date = field(returncv, "receiveDate", "");
		// A blank or all-zero receiveDate falls back to transactionDate.
		if (M.itis(date, '0') || date.trim().length() == 0)
			date = returncv.get("transactionDate");
		Posting p = new Posting(action, returncv.get("policyNo"), date, field(returncv, "ownerBranch", ""),
				field(returncv, "submitBranch", ""), "");
		p.entry("RCV", "OT", "", field(returncv, "avAmount", "0"), "0", "0");
		p.entry("RCC", "OT", "", field(returncv, "surenderCharge", "0"), "0", "0");
	}

	/**
	 * A partial withdrawal (a partialwithdraw record): the account value taken (withdrawAv, kind
	 * PWD) and the surrender charge kept from it (surenderCharge, kind PWC), on its transaction
	 * date.
	 */
	public void partialWithdrawalToAccount(String action, Record withdraw) throws Exception {
		Posting p = new Posting(action, withdraw.get("policyNo"), withdraw.get("transactionDate"), field(withdraw, "ownerBranch", ""),
				field(withdraw, "submitBranch", ""), "");
		p.entry("PWD", "OT", "", field(withdraw, "withdrawAv", "0"), "0", "0");
		p.entry("PWC", "OT", "", field(withdraw, "surenderCharge", "0"), "0", "0");
	}

	// ------------------------------------------------------------------------------------------

	private void one(String action, String kind, String premiumType, String policyNo, String amount, String ownerBranch,
			String submitBranch, String transactionDate, String submitNo) throws Exception {
		new Posting(action, policyNo, transactionDate, ownerBranch, submitBranch, submitNo).entry(kind, premiumType, "", amount, "0", "0");
	}

	/**
	 * The entries of one posting: the same policy, date, branches and submit number, and one
	 * seqNo.
	 */
	private class Posting {
		final boolean insert;
		final String policyNo, date, ownerBranch, submitBranch, submitNo;
		/**
		 * typeOfPolicy defaults to the constructor's policyType.
		 */
		String typeOfPolicy = policyType, docDate = "", docNo = "", seqNo;

		Posting(String action, String policyNo, String date, String ownerBranch, String submitBranch, String submitNo) throws Exception {
			String a = action == null ? "" : action.trim();
			if (!a.equals("I") && !a.equals("D"))
				throw new Exception("UlAccount: action " + action + " is neither I nor D");
			insert = a.equals("I");
			this.policyNo = policyNo == null ? "" : policyNo.trim();
			this.date = date == null ? "" : date.trim();
			// Each branch falls back to the other, then to "000". E.g. a blank owner with submit
			// "012" gives owner "012". Under "H" the submit branch is "000" whatever is given.
			String owner = blank(ownerBranch) ? submitBranch : ownerBranch;
			String submit = blank(submitBranch) ? ownerBranch : submitBranch;
			this.ownerBranch = blank(owner) ? "000" : owner.trim();
			this.submitBranch = accountType.equals("H") || blank(submit) ? "000" : submit.trim();
			// No real submit number is stored as twelve zeros, which sameSubmit treats like blank.
			this.submitNo = realSubmit(submitNo) ? submitNo.trim() : M.clears('0', 12);
		}

		/** Posts, or takes back, one entry; an amount of zero or less has none. */
		void entry(String kind, String premiumType, String yearType, String amount, String ph, String ul) throws Exception {
			String value = number(amount);
			// Negative amounts are skipped as well.
			if (M.cmps(value, "0") <= 0)
				return;
			// The code is looked up before the file is touched, so an unknown kind throws with
			// nothing written for this entry.
			String[] code = ULAccode.accode(kind, premiumType, yearType);
			// Only a posting creates the month file. Taking back in a month with no file does
			// nothing.
			Mrecord f = insert ? openbuild() : file();
			if (f == null)
				return;
			Record r = f.copy();
			fill(r, kind, premiumType, code, value, ph, ul);
			// For "D", r only describes the entry to look for.
			if (!insert) {
				Record posted = find(r);
				if (posted != null)
					takeBack(posted);
				return;
			}
			RteDsubmitToAccount seq = new RteDsubmitToAccount();
			// getSeqNo and duplicateAc search through their own handle, leaving f for the insert.
			Mrecord acx = CFile.opens(f.name());
			// seqNo is set by the first entry inserted and then reused, so the entries of one
			// posting share it.
			if (seqNo == null)
				seqNo = seq.getSeqNo(acx, submitBranch, date, policyNo, realSubmit(submitNo) ? submitNo : "");
			r.set("seqNo", seqNo);
			// Only a posting with a real submit number can detect a repeated run.
			if (realSubmit(submitNo) && seq.duplicateAc(acx, r.copy()))
				return;
			// A failure throws, and entries of this posting written before it remain in the file.
			if (!f.insert(r))
				throw new Exception("UlAccount: cannot insert " + kind + " " + premiumType + " of " + policyNo + " into " + f.name()
						+ " error = " + M.itoc(f.lastError()));
		}

		private void fill(Record r, String kind, String premiumType, String[] code, String value, String ph, String ul) {
			r.set("submitBranch", submitBranch);
			r.set("transactionDate", date);
			r.set("policyNo", policyNo);
			r.set("acType", code[0]);
			r.set("dcFlag", code[1]);
			r.set("premiumType", premiumType.trim());
			// This is a placeholder. find ignores the seqNo, and entry sets the real one before
			// inserting.
			r.set("seqNo", "00");
			r.set("typeOfPolicy", typeOfPolicy);
			r.set("transactionType", kind);
			r.set("ownerBranch", ownerBranch);
			r.set("accountFlag", "N");
			r.set("adjustFlag", "N");
			r.set("submitNo", submitNo);
			r.set("docDate", blank(docDate) ? M.clears('0', 8) : docDate.trim());
			r.set("docType", " ");
			r.set("docNo", blank(docNo) ? M.clears('0', 5) : docNo.trim());
			r.set("via", accountType);
			r.set("payBy", " ");
			r.set("ownerFlag", "1");
			// The amount is kept to 2 decimals, the PH and UL accounts to 4.
			r.set("amount", M.addnum(value, "0", 2));
			r.set("PHAccount", M.addnum(number(ph), "0", 4));
			r.set("ULAccount", M.addnum(number(ul), "0", 4));
		}

		/**
		 * The latest entry posted as r would be (any seqNo), with the same amount and submit
		 * number, that is not itself a reversal.
		 */
		private Record find(Record r) throws Exception {
			Mrecord acx = CFile.opens(file().name());
			// prefix is key 0 without its seqNo, cut at the layout's seqNo width.
			String prefix = key(r).substring(0, key(r).length() - r.layout().length("seqNo"));
			Record last = null;
			// Each match replaces the one before, so the highest seqNo wins.
			for (boolean b = acx.great(prefix + "00"); b && key(acx).startsWith(prefix); b = acx.next())
				if (acx.get("transactionType").equals(r.get("transactionType")) && M.cmps(acx.get("amount"), r.get("amount")) == 0
						&& sameSubmit(acx.get("submitNo"), r.get("submitNo")) && !acx.get("adjustFlag").equals("Y"))
					last = acx.copy();
			return last;
		}
	}

	/** Key 0 of the entry in the buffer, each part at its full width. */
	private static String key(Record r) {
		// The order and widths must follow the file's key 0, which equal() and great() search on.
		return part(r, "submitBranch") + part(r, "transactionDate") + part(r, "policyNo") + part(r, "acType") + part(r, "dcFlag")
				+ part(r, "premiumType") + part(r, "seqNo");
	}

	private static String part(Record r, String name) {
		return CFile.pad(r, name, r.get(name).trim());
	}

	/**
	 * Takes back a posted entry: deleted, or, when the ledger has it (accountFlag "Y"), reversed by
	 * a copy under the reversing code with debit and credit swapped and adjustFlag "Y".
	 */
	private void takeBack(Record posted) throws Exception {
		Mrecord f = file();
		// If the entry is already gone, there is nothing to do.
		if (!f.equal(key(posted)))
			return;
		// An entry not yet in the ledger is simply deleted.
		if (!f.get("accountFlag").equals("Y")) {
			if (!f.delete())
				throw new Exception("UlAccount: cannot delete " + key(posted) + " from " + f.name() + " error = " + M.itoc(f.lastError()));
			return;
		}
		// The copy keeps the seqNo, but its new acType and dcFlag give it its own key. It is
		// inserted beside the original, which keeps accountFlag "Y".
		Record r = f.copy();
		r.set("acType", ULAccode.getReversePremiumType(f.get("acType")));
		r.set("dcFlag", f.get("dcFlag").equals("D") ? "C" : "D");
		r.set("adjustFlag", "Y");
		// Set to "N" so the ledger takes up the reversal.
		r.set("accountFlag", "N");
		if (!f.insert(r))
			throw new Exception("UlAccount: cannot reverse " + key(posted) + " in " + f.name() + " error = " + M.itoc(f.lastError()));
	}

	/** The month's file, or null when it does not exist. */
	private Mrecord file() throws Exception {
		// While the file is missing, this is checked again on each call.
		if (ac == null && CFile.isFileExist(name()))
			ac = CFile.opens(name());
		return ac;
	}

	/** The month's file, built when it is not there yet. */
	private Mrecord openbuild() throws Exception {
		if (ac == null)
			ac = CFile.openbuild(name());
		return ac;
	}

	private String name() throws Exception {
		// The first six characters are yyyymm, so "yyyymmdd" names ulacyyyymm@universal.
		if (accDate.length() < 6)
			throw new Exception("UlAccount: accounting date " + accDate + " names no month");
		return "ulac" + accDate.substring(0, 6) + "@universal";
	}

	/** The branch of the policy in universallife, or dflt when it is not found. */
	private static String policyBranch(String policyNo, String dflt) throws Exception {
		if (CFile.isFileExist("universallife@universal")) {
			Mrecord u = CFile.opens("universallife@universal");
			// Only a row of this very policy counts.
			if (u.equal(policyNo) && u.get("policyNo").equals(policyNo))
				return u.get("branch");
		}
		return dflt;
	}

	/** The record's field, or dflt when its layout has no such field. */
	static String field(Record r, String name, String dflt) {
		// This lets one method read layouts that lack a field, such as a loan request and its
		// permit.
		return r.layout().has(name) ? r.get(name) : dflt;
	}

	/** A number as given, "0" for a blank or one that is not a number. */
	static String number(String s) {
		String t = s == null ? "" : s.trim();
		// A sign and a decimal point are accepted. "1,000" or "12a" read as "0".
		return t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)") ? t : "0";
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static boolean realSubmit(String submitNo) {
		// An all-zero submit number is treated as none.
		return !blank(submitNo) && !M.itis(submitNo.trim(), '0');
	}

	private static boolean sameSubmit(String a, String b) {
		boolean ra = realSubmit(a), rb = realSubmit(b);
		// Two real numbers must match after trimming. Two that are not real (blank or zeros) match
		// each other.
		return ra == rb && (!ra || a.trim().equals(b.trim()));
	}

	private static String orRP(String premiumType) {
		return blank(premiumType) ? "RP" : premiumType;
	}
}
