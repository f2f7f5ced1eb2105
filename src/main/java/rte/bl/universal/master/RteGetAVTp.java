/*
 * Works out a policy's TP account value as of calDate and returns it as a decimal string. If
 * ulforce holds an uncancelled force row for the policy dated on or before calDate, it returns
 * "0.00" at once. Otherwise it takes tpAccount from the latest qualifying balance row as the base.
 * It then adds TP statement sums month by month up to calDate's month, and TP interest year by
 * year up to calDate's year. result sets policyNo, calDate, balanceDate and forScan, and
 * getStatement and findInterest read them, so those helpers depend on result running first.
 */
package rte.bl.universal.master;

import insure.UL;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.support.DateInfo;

public class RteGetAVTp extends Mrte {
	public boolean paramOK(Object param) {
		// A two-element array holds policyNo and calDate; any third element, whatever its value,
		// turns on forScan.
		return CheckParam.checkStringArray(param, 2) || CheckParam.checkStringArray(param, 3);
	}

	String balanceDate = "";
	String calDate = "";
	String policyNo = "";
	String avAmount = "0";
	String interest = "0.000000";
	boolean forScan = false;

	public Object result(Object object) throws Exception {
		String param[] = (String[]) object;
		policyNo = param[0];
		calDate = param[1];
		if (param.length == 3)
			forScan = true;

		// balanceDate starts as eight '0' characters, so the month and year catch-up block below
		// is skipped when no balance row qualifies.
		balanceDate = M.clears('0', 8);
		avAmount = "0.00";

		//////////////////////////////////////////////////////////////////// force closed
		if (Masic.fileStatus("ulforce@universal") > 1) {
			// equalLess with policyNo followed by eight 9s is expected to land on the policy's
			// last force row; the policyNo check rejects a row that belongs to another policy.
			Mrecord force = Masic.opens("ulforce@universal");
			if (force.equalLess(policyNo + "99999999") && force.get("policyNo").equals(policyNo) && M.cmps(calDate, force.get("forceDate")) >= 0
					&& M.itis(force.get("cancelDate"), '0')) {
				force.close();
				return avAmount;
			}
			force.close();
		}

		//////////////////////////////////////////////////////////////////// find balance
		Mrecord balanceFile = Masic.opens("ulbalanceaccount@universal");
		// Rows are read in key order, so the last row on or before calDate with a non-zero
		// rpAccount or tpAccount supplies the balance.
		for (boolean res = balanceFile.great(policyNo); res && balanceFile.get("policyNo").compareTo(policyNo) == 0; res = balanceFile.next()) {
			if (M.cmps(balanceFile.get("balanceDate"), calDate) <= 0
					&& (!M.itis(balanceFile.get("rpAccount"), '0') || !M.itis(balanceFile.get("tpAccount"), '0'))) {
				balanceDate = balanceFile.get("balanceDate");
				// Only tpAccount becomes the base; rpAccount just decides whether a row counts as
				// a balance.
				avAmount = balanceFile.get("tpAccount");
			}
		}
		balanceFile.close();

		System.out.println("BALANCE DATE :" + balanceDate);
		System.out.println("AVAMOUNT     :" + avAmount);

		//////////////////////////////////////////////////////////////////// from balance date to current date
		//////////////////////////////////////////////////////////////////// by statement and interest
		if (!M.itis(balanceDate, '0') && !balanceDate.substring(0, 6).equals(calDate.substring(0, 6))) {
			// Every month from the balance month up to the month before calDate; calDate's month
			// comes after.
			for (String yearmonth = balanceDate.substring(0, 6); yearmonth.compareTo(calDate.substring(0, 6)) < 0; yearmonth = DateInfo.nextMonth(yearmonth + "01").substring(0, 6)) {
				System.out.println("GET AV-RP FROM:" + yearmonth);
				String statement = getStatement(yearmonth);
				System.out.println("GET AV-RP AMOUNT=" + statement);
				// Example: balanceDate 20230315 and calDate 20230610 add the statements for
				// 202303, 202304 and 202305 here, and 202306 is added after the block.
				avAmount = M.addnum(avAmount, statement, 2);
			}
			if (!balanceDate.substring(0, 4).equals(calDate.substring(0, 4))) {
				// Example: balanceDate 20220315 and calDate 20240610 gather 2022 here and 2023 in
				// the loop; 2024 is added after the block.
				interest = findInterest(balanceDate.substring(0, 4));
				for (int y = Integer.parseInt(balanceDate.substring(0, 4)) + 1; y < Integer.parseInt(calDate.substring(0, 4)); y++)
					interest = M.addnum(interest, findInterest(String.valueOf(y)), 6);
			}
		}
		System.out.println("GET AV-RP FROM:" + calDate.substring(0, 6));
		// calDate's own month is always read, including when the balance falls in that same month.
		String statement = getStatement(calDate.substring(0, 6));
		System.out.println("GET AV-RP AMOUNT=" + statement);
		avAmount = M.addnum(avAmount, statement, 2);
		// Interest from the balance year and the years between, if any, is added to calDate's year
		// interest at six decimals.
		interest = M.addnum(findInterest(calDate.substring(0, 4)), interest, 6);

		// Six decimals are kept because the interest carries six places and the statements carry
		// two.
		avAmount = M.addnum(avAmount, interest, 6);
		return avAmount;
	}

	//////////////////////////////////////////////////////////////////// sum of the TP statement entries of one
	//////////////////////////////////////////////////////////////////// month after balanceDate up to calDate
	public String getStatement(String yearmonth) {
		// Each month has its own statement file; a status below 2 is treated as no file and yields
		// "0.00".
		String fileName = "ulstatement" + yearmonth + "@universal";
		if (Masic.fileStatus(fileName) < 2)
			return "0.00";
		Mrecord statementFile = Masic.opens(fileName);
		System.out.println("getStatement :" + yearmonth);
		String avTp = "0.0000";
		for (boolean res = statementFile.great(policyNo); res && statementFile.get("policyNo").compareTo(policyNo) == 0; res = statementFile.next()) {
			// The window starts just after balanceDate and includes calDate, so entries dated on
			// the balance date itself are not added again.
			if (statementFile.get("premiumType").compareTo("TP") == 0 && M.cmps(statementFile.get("transactionDate"), balanceDate) > 0
					&& M.cmps(statementFile.get("transactionDate"), calDate) <= 0) {
				// NOTE: PM, RPM and TDPM entries dated on calDate are skipped
				// unless the caller asked for a scan
				if ((statementFile.get("transactionType").equals("PM") || statementFile.get("transactionType").equals("RPM")
						|| statementFile.get("transactionType").equals("TDPM")) && statementFile.get("transactionDate").equals(calDate)) {
					if (!forScan)
						continue;
				}
				System.out.println("getStatement : transactionType=" + statementFile.get("transactionType"));
				// Debit types add PHAccount and credit types subtract ULAccount; a type that is
				// neither leaves avTp unchanged.
				if (UL.isDebit(statementFile.get("transactionType"))) {
					System.out.println("getStatement : DEBIT payment=" + statementFile.get("PHAccount"));
					avTp = M.addnum(avTp, statementFile.get("PHAccount"), 2);
				} else if (UL.isCredit(statementFile.get("transactionType"))) {
					System.out.println("getStatement : CREDIT payment=" + statementFile.get("ULAccount"));
					avTp = M.subnum(avTp, statementFile.get("ULAccount"), 2);
				}
			}
		}
		statementFile.close();
		return avTp;
	}

	/**
	 * Adds up this policy's TP interest entries dated after balanceDate and up to calDate, from
	 * the interest file of year yyyy; a file with status below 2 gives "0.000000".
	 */
	String findInterest(String yyyy) {
		String fileName = "ulinterest" + yyyy + "@universal";
		String ret = "0.000000";
		if (Masic.fileStatus(fileName) < 2)
			return ret;

		Mrecord interestFile = Masic.opens(fileName);

		for (boolean res = interestFile.great(policyNo); res && interestFile.get("policyNo").compareTo(policyNo) == 0; res = interestFile.next()) {
			if (M.cmps(interestFile.get("transactionDate"), balanceDate) > 0 && M.cmps(interestFile.get("transactionDate"), calDate) <= 0)
				if (interestFile.get("premiumType").compareTo("TP") == 0)
					ret = M.addnum(ret, interestFile.get("interest"), 6);
		}
		interestFile.close();
		return ret;
	}
}
