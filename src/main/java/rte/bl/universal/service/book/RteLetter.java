/*
 * Records new letters for a batch of policies and adds, for some letter types, a type-specific
 * detail row. execute takes a type code, a Vector of String[] policy rows, a status and a user ID;
 * for each row insertLetter writes the base letter, picks its sequence number and, after a
 * successful insert, logs an initial history row. That sequence is then passed to insertStmLetter,
 * insertOLetter or insertYLetter, so every detail row shares policy, date and sequence with its
 * base letter. Types 02, 03 and 06 to 08 get a base row only.
 */
package rte.bl.universal.service.book;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.Loan;
import utility.ul.SurrenderCharge;

public class RteLetter implements Task {

	String[] address = null;
	/**
	 * Fixed at construction; all letters written by one instance share this date, which also feeds
	 * the sequence lookup.
	 */
	String sysDate = DateInfo.sysDate();

	String type;
	String status;
	String userID;

	/**
	 * Rows are written one by one with no rollback: if one throws, earlier rows stay written and
	 * the message comes back with code -1.
	 */
	public Result execute(Object in) {
		try {
			Vector letter = null;
			String[] letterInfo = null;
			String seq;
			Object[] obj2 = (Object[]) in;

			type = (String) obj2[0];
			letter = (Vector) obj2[1];
			status = (String) obj2[2];
			userID = (String) obj2[3];
			for (int i = 0; i < letter.size(); i++) {
				letterInfo = (String[]) letter.get(i);
				seq = insertLetter(type, letterInfo, status, userID);
				if (type.equals("01")) {
					insertStmLetter(letterInfo, seq);
				} else if (type.equals("02") || type.equals("03")) {
				} else if (type.equals("04")) {
					insertOLetter(letterInfo, seq);
				} else if (type.equals("05")) {
					insertYLetter(letterInfo, seq);
				} else if (type.equals("06") || type.equals("07")
						|| type.equals("08")) {
				}
			}
			return new Result(null, 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), -1);
		}

	}

	/**
	 * Returns the sequence used even when insert() reports false, so the caller still writes a
	 * detail row with it.
	 */
	public String insertLetter(String letterType, String[] policy,
			String status, String userID) throws Exception {
		System.out.println("**** INSERT ULLETTER ****");
		Mrecord mLetter = CFile.opens("ulletter@universal");
		System.out.println("Open File " + "ulletter@universal" + " Success");
		String seq = "01";
		// last letter of this policy, type and date decides the next sequence
		String index2 = policy[0] + letterType + sysDate + "99";
		// less is given the key with sequence 99, so it lands on the record just below, which is
		// the highest sequence for that key when one exists; only policy number and date are then
		// checked.
		if (mLetter.less(index2) && policy[0].equals(mLetter.get("policyNo"))
				&& sysDate.equals(mLetter.get("letterDate"))) {
			// A match continues the numbering with M.inc of its sequence; otherwise the letter
			// starts at 01.
			seq = M.inc(mLetter.get("seq"));
		}

		mLetter.set("policyNo", policy[0]);
		mLetter.set("letterType", letterType);
		mLetter.set("letterDate", sysDate);
		mLetter.set("seq", seq);
		mLetter.set("name", policy[2]);
		mLetter.set("userID", userID);
		mLetter.set("address1", policy[3]);
		mLetter.set("address2", policy[4]);
		mLetter.set("status", status);
		mLetter.set("statusDate", sysDate);
		if (mLetter.insert()) {
			System.out.println("Insert Letter Success");
			// History is written only after the base insert succeeds, so a failed insert leaves no
			// history row.
			insertOldLetter(letterType, policy[0], seq, status, userID);
		} else {
			System.out.println("Insert Letter Faile");
		}
		mLetter.close();
		return seq;
	}

	private void insertOldLetter(String letterType, String policyNo,
			String seq, String status, String userID) throws Exception {
		System.out.println("**** INSERT Old Status ULLETTER ****");

		Mrecord mOldLetter = CFile.opens("uloldletter@universal");
		mOldLetter.set("policyNo", policyNo);
		mOldLetter.set("letterType", letterType);
		mOldLetter.set("letterDate", sysDate);
		mOldLetter.set("seq", seq);
		mOldLetter.set("status", status);
		// A new letter starts with an empty old status and an all-zero old status date; update
		// later shifts real values into these fields.
		mOldLetter.set("oldStatus", "");
		mOldLetter.set("statusDate", sysDate);
		mOldLetter.set("oldStatusDate", "00000000");
		mOldLetter.set("userID", userID);
		if (mOldLetter.insert()) {
			System.out.println("Insert Old Status Letter Success");
		} else {
			System.out.println("Insert Old Status Letter Faile");
		}
		mOldLetter.close();
	}

	/**
	 * Uses policy[0] as policy number, policy[8] as period start and policy[9] as period end,
	 * which is also the as-of date for AV and loan.
	 */
	public void insertStmLetter(String[] policy, String seq) throws Exception {
		System.out.println("**** INSERT STATEMENT LETTER ****");
		Mrecord mStmLetter = CFile.opens("ulstmletter@universal");
		mStmLetter.set("policyNo", policy[0]);

		mStmLetter.set("letterDate", sysDate);

		mStmLetter.set("seq", seq);
		// Only the AV total and surrender charge are stored; the cash value in slot 2 is not used
		// here.
		String[] readsOutput = calAv(policy);
		mStmLetter.set("avAmount", readsOutput[0]);
		mStmLetter.set("surCharge", readsOutput[1]);
		// Loan amount and interest are stored separately, so detailStm can net them later.
		String[] gnrOutput = Loan.getLoan(policy[0], policy[9],
				PublicRte.isRemote(), false);
		mStmLetter.set("loanAmount", gnrOutput[0]);
		mStmLetter.set("interest", gnrOutput[1]);
		mStmLetter.set("startDate", policy[8]);
		mStmLetter.set("endDate", policy[9]);
		if (mStmLetter.insert()) {
			System.out.println("Insert Statement Letter Success");
		} else {
			System.out.println("Insert Statement Letter Faile");
		}
		mStmLetter.close();
	}

	/**
	 * Returns AV total, total surrender charge and cash value, each to two decimals, from the
	 * policy row's slots 0, 5, 6, 7 and 9.
	 */
	private String[] calAv(String[] mmaster) throws Exception {
		AV av = new AV();
		String[] res = new String[3];
		String avRp = M.addnum(av.avRp(mmaster[0], mmaster[9]), "0", 2); // Amount value RP
		String avTp = M.addnum(av.avTp(mmaster[0], mmaster[9]), "0", 2); // Amount value TP
		System.out.println("RP = " + avRp + "\tTP = " + avTp);

		String surrenderCharge = "0.00";
		// The returned rate is in hundredths of a percent ("0500" is 5.00 percent): divided by 100
		// here to a percent, and again at the multiply, to four decimals, to a part of the value.
		String rateRP = M.divide(SurrenderCharge.getRate(mmaster[5],
				mmaster[6], mmaster[7], mmaster[9], "RP"), "100", 2);
		System.out.println("Rate RP = " + rateRP + " %");

		// E.g. RP value 10000.00 at a rate of 5.00 gives 10000.00 × 0.0500 = 500.00.
		surrenderCharge = M.multiply(avRp, M.divide(rateRP, "100", 4), 2);
		System.out.println("Surrender Charge RP = " + surrenderCharge);
		// Each TP series row adds its own charge: its amount in slot 3 times the rate looked up
		// with its slot 4 in place of the RP's slots 6 and 7.
		Vector v = av.avTpSeries(mmaster[0], mmaster[9]);
		int size = v.size();
		System.out.println("Vector TP Size = " + size);
		for (int i = 0; i < size; i++) {
			String[] tpSeries = (String[]) v.get(i);
			String rateTP = SurrenderCharge.getRate(mmaster[5], tpSeries[4],
					"0000", mmaster[9], "TP");
			String sumRateTP = "0.00";
			rateTP = M.divide(rateTP, "100", 2);
			System.out.println("Rate TP = " + rateTP + " %");
			String chargeTP = M.multiply(tpSeries[3], M.divide(rateTP, "100", 4), 2);
			System.out.println("Surrender Charge TP = " + chargeTP);
			surrenderCharge = M.addnum(surrenderCharge, chargeTP, 2);
		}
		String amountVal = M.addnum(avRp, avTp, 2);
		System.out.println("Amount Value = " + amountVal);
		System.out.println("Total Surrender Charge = " + surrenderCharge);
		// Cash value is AV total less all charges, e.g. 12000.00 less 650.00 gives 11350.00.
		String cashValue = M.subnum(amountVal, surrenderCharge, 2);

		System.out.println("Cash Value = " + cashValue);

		res[0] = amountVal;
		res[1] = surrenderCharge;
		res[2] = cashValue;

		return res;
	}

	/**
	 * Copies values from the policy row as given: slot 7 pay period, 5 surrender date, 9 loan, 10
	 * interest, 11 investment rate.
	 */
	public void insertOLetter(String[] policy, String seq) throws Exception {
		System.out.println("**** INSERT LETTER STATUS O ****");
		Mrecord mOLetter = CFile.opens("uloletter@universal");
		mOLetter.set("policyNo", policy[0]);
		mOLetter.set("letterDate", sysDate);
		mOLetter.set("seq", seq);
		mOLetter.set("payPeriod", policy[7]);
		mOLetter.set("surDate", policy[5]);
		mOLetter.set("loanAmount", policy[9]);
		mOLetter.set("interest", policy[10]);
		mOLetter.set("investmentRate", policy[11]);
		if (mOLetter.insert()) {
			System.out.println("INSERT LETTER STATUS O  SUCCESS");
		} else {
			System.out.println("INSERT LETTER STATUS O FAILE");
		}
		mOLetter.close();
	}

	/**
	 * Same layout as the O row, except that slot 8 goes to the AV amount and no investment rate is
	 * set.
	 */
	public void insertYLetter(String[] policy, String seq) throws Exception {
		System.out.println("**** INSERT LETTER STATUS Y ****");
		Mrecord mYLetter = CFile.opens("ulyletter@universal");
		mYLetter.set("policyNo", policy[0]);
		mYLetter.set("letterDate", sysDate);
		mYLetter.set("seq", seq);
		mYLetter.set("payPeriod", policy[7]);
		mYLetter.set("surDate", policy[5]);
		mYLetter.set("avAmount", policy[8]);
		mYLetter.set("loanAmount", policy[9]);
		mYLetter.set("interest", policy[10]);

		if (mYLetter.insert()) {
			System.out.println("INSERT LETTER STATUS Y  SUCCESS");
		} else {
			System.out.println("INSERT LETTER STATUS Y FAILE");
		}
		mYLetter.close();
	}

}
