/*
 * Lists the policy's top-up premiums paid on or before calDate, each as an array of three duration
 * parts, the account value and payDate. If the force file shows an uncancelled force dated on or
 * before calDate, the Vector comes back empty. The duration runs from payDate, or from the
 * policy's effectiveDate when that is later. A zero accWithdrawal is listed unchanged. Any other
 * value gets TP interest for that payDate from calDate's year file, and also from
 * lastUpdateInterest's year file when that year is earlier, plus the result of
 * AVRPTP_new.getStatementTopUp.
 */
package rte.bl.universal.master;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;
import rte.bl.universal.scanul.AVRPTP_new;

import utility.support.DateInfo;

public class RteGetTopUpSeries extends Mrte {
	public boolean paramOK(Object param) {
		return CheckParam.checkStringArray(param, 2);
	}

	String calDate = "";
	String policyNo = "";
	AVRPTP_new tprp;

	public Object result(Object object) throws Exception {
		String param[] = (String[]) object;
		policyNo = param[0];
		calDate = param[1];

		Vector retv = new Vector();
		Mrecord topupFile = Masic.opens("topupdetail@universal");
		Mrecord ulFile = Masic.opens("universallife@universal");
		boolean res;

		tprp = new AVRPTP_new();

		//////////////////////////////////////////////////////////////////// force closed
		if (Masic.fileStatus("ulforce@universal") > 1) {
			Mrecord force = Masic.opens("ulforce@universal");
			if (force.equalLess(policyNo + "99999999")
					&& force.get("policyNo").equals(policyNo)
					&& M.cmps(calDate, force.get("forceDate")) >= 0
					&& M.itis(force.get("cancelDate"), '0')) {
				force.close();
				topupFile.close();
				ulFile.close();
				return retv;
			}
			force.close();
		}

		// *******************************************************************************
		//////////////////////////////////////////////////////////////////// Begin
		// do work on statement
		// *******************************************************************************

		res = topupFile.great(policyNo);

		top: for (; res && topupFile.get("policyNo").compareTo(policyNo) == 0; res = topupFile
				.next()) {
			// Top-ups paid after calDate are left out of the list.
			if (topupFile.get("payDate").compareTo(calDate) > 0)
				continue top;
			// calDate's interest file is opened for each top-up row and closed at the end of the
			// iteration, in both branches.
			Mrecord r = Masic.opens("ulinterest" + calDate.substring(0, 4)
					+ "@universal");

			String summDate = topupFile.get("payDate");
			if (ulFile.equal(topupFile.get("policyNo"))
					&& ulFile.get("effectiveDate").compareTo(
							topupFile.get("payDate")) > 0)
				// a top-up paid before the effective date counts from the effective date
				summDate = ulFile.get("effectiveDate");
			// The result is split into its first two characters, the next two, and the rest.
			String premium = DateInfo.calyymmdd(summDate, calDate);
			String interestAccount = topupFile.get("accWithdrawal");
			// get top-up series
			if (M.cmps(interestAccount, "0.00") == 0) {
				retv.add(new String[] { premium.substring(0, 2),
						premium.substring(2, 4), premium.substring(4),
						interestAccount, topupFile.get("payDate") });
			} else {
				System.out
						.println(",,,,,,,,,,,,,,,,,," + topupFile.get("accWithdrawal")
								+ ",,,,,,,,,,,,,,,," + topupFile.get("lastUpdateInterest"));
				// res is shared with the outer loop, but the outer update reassigns it from
				// topupFile.next() before the next test, so this inner scan does not end the outer
				// loop.
				res = r.great(policyNo);
				for (; res
						&& r.get("policyNo").compareTo(policyNo) == 0; res = r
						.next()) {
					// Only TP interest for this top-up's payDate counts, dated after
					// lastUpdateInterest and up to calDate.
					if (M.cmps(r.get("transactionDate"),
							topupFile.get("lastUpdateInterest")) > 0
							&& M.cmps(r.get("transactionDate"), calDate) <= 0
							&& topupFile.get("payDate").equals(
									r.get("payDate"))
							&& r.get("premiumType").equals("TP")) {
						System.out.println("int..........." + r.get("transactionDate")
								+ "---" + r.get("interest"));
						interestAccount = M.addnum(r.get("interest"),
								interestAccount);
					}
				}
				// Example: lastUpdateInterest 20231231 and calDate 20240301 scan the 2024 file
				// first and then the 2023 file.
				if (topupFile.get("lastUpdateInterest").substring(0, 4).compareTo(
						calDate.substring(0, 4)) < 0) {
					r.close();
					r = Masic.opens("ulinterest"
							+ topupFile.get("lastUpdateInterest").substring(0, 4)
							+ "@universal");
					res = r.great(policyNo);
					for (; res
							&& r.get("policyNo").compareTo(policyNo) == 0; res = r
							.next()) {
						if (M.cmps(r.get("transactionDate"),
								topupFile.get("lastUpdateInterest")) > 0
								&& M.cmps(r.get("transactionDate"), calDate) <= 0
								&& topupFile.get("payDate").equals(
										r.get("payDate"))
								&& r.get("premiumType").equals("TP")) {
							System.out.println("int..........." + r.get("transactionDate")
									+ "---" + r.get("interest"));
							interestAccount = M.addnum(r.get("interest"),
									interestAccount);
						}
					}
				}
				// Unlike the regular series, the statement lookup gets calDate's four-character
				// year, not the year-month.
				String sm = tprp.getStatementTopUp(policyNo, calDate.substring(0, 4),
						"TP", topupFile.get("payDate"), topupFile
								.get("lastUpdateStatement"), calDate);
				sm = M.addnum(interestAccount, sm);
				// This branch adds lastUpdateInterest as a sixth element, while the zero branch
				// lists five.
				retv.add(new String[] { premium.substring(0, 2),
						premium.substring(2, 4), premium.substring(4), sm,
						topupFile.get("payDate"),
						topupFile.get("lastUpdateInterest") });

			}
			r.close();
		}
		topupFile.close();
		ulFile.close();

		return retv;
	}
}
