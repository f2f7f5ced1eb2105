/*
 * Lists every top-up of the policy with its duration to calDate and an account value moved from
 * lastUpdateInterest to calDate. If the force file shows an uncancelled force dated on or before
 * calDate, the Vector comes back empty. When calDate is on or after lastUpdateInterest, TP
 * interest for that payDate, dated after lastUpdateInterest and up to calDate, is added from
 * calDate's year file. When calDate is earlier, monthly TP interest summarized after calDate is
 * subtracted, reading one monthly file per year from calDate's year through lastUpdateInterest's
 * year. Each element holds three duration parts, the value and payDate.
 */
package rte.bl.universal.master;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.support.DateInfo;

public class RteGetTopUpSeriesAtDate extends Mrte {
	public boolean paramOK(Object param) {
		return CheckParam.checkStringArray(param, 2);
	}

	String calDate = "";
	String policyNo = "";

	public Object result(Object object) throws Exception {
		String param[] = (String[]) object;
		policyNo = param[0];
		calDate = param[1];

		Vector retv = new Vector();
		System.out.println(getClass().getName()+": Entrance.... policyNo ="+policyNo+" calDate ="+calDate);
		Mrecord topupFile = Masic.opens("topupdetail@universal");
		// One cursor on calDate's interest file serves all top-ups; each top-up starts it again
		// from great(policyNo).
		Mrecord r = Masic.opens("ulinterest" + calDate.substring(0, 4)
				+ "@universal");
		Mrecord ulFile = Masic.opens("universallife@universal");
		boolean res;

		//////////////////////////////////////////////////////////////////// force closed
		if (Masic.fileStatus("ulforce@universal") > 1) {
			Mrecord force = Masic.opens("ulforce@universal");
			if (force.equalLess(policyNo + "99999999")
					&& force.get("policyNo").equals(policyNo)
					&& M.cmps(calDate, force.get("forceDate")) >= 0
					&& M.itis(force.get("cancelDate"), '0')) {
				force.close();
				return retv;
			}
			force.close();
		}

		// *******************************************************************************
		//////////////////////////////////////////////////////////////////// Begin
		// do work on statement
		// *******************************************************************************
		System.out.println(getClass().getName()+": Read from "+topupFile.name());
		
		// No payDate filter is applied, so top-ups paid after calDate are listed too.
		res = topupFile.great(policyNo);
		for (; res
				&& topupFile.get("policyNo").compareTo(policyNo) == 0; res = topupFile
				.next()) {

			String summDate = topupFile.get("payDate");
			if (ulFile.equal(topupFile.get("policyNo"))
					&& ulFile.get("effectiveDate").compareTo(
							topupFile.get("payDate")) > 0)
				// a top-up paid before the effective date counts from the effective date
				summDate = ulFile.get("effectiveDate");
			String premium = DateInfo.calyymmdd(summDate, calDate);
			String interestAccount = topupFile.get("accWithdrawal");
			System.out.println(getClass().getName()+": accWithdrawal ="+interestAccount+ " topupPayDate ="+ summDate);

            System.out.println(getClass().getName()+": lastUpdateInterest ="+
					topupFile.get("lastUpdateInterest"));

			if ( M.cmps(calDate,
					topupFile.get("lastUpdateInterest"))>=0 ) {
				/**
				 *  Add the interest
				 */
				res = r.great(policyNo);
				for (; res
						&& r.get("policyNo").compareTo(policyNo) == 0; res = r
						.next()) {
					if (M.cmps(r.get("transactionDate"),
							topupFile.get("lastUpdateInterest")) > 0
							&& M.cmps(r.get("transactionDate"), calDate) <= 0
							)
							{
						// Only rows that match this payDate and are TP change the value, though
						// the log line below prints every row in the date window.
						if(topupFile.get("payDate").equals(
							r.get("payDate"))
							&& r.get("premiumType").equals("TP") ) {
							interestAccount = M.addnum(r.get("interest"),
								interestAccount);
						}
						System.out.println(getClass().getName()+": ADD interest ="+
								r.get("interest"));
					}
				} 
			} else {
				/**
				 *  SUBTRACT the interest that has already been added after calDate
				 */
				String  yy = calDate.substring(0,4);
				Mrecord rMonthly=null;
				System.out.println(getClass().getName()+": yy = "+ yy);
				// Example: calDate 20230615 and lastUpdateInterest 20241231 read the 2023 and then
				// the 2024 monthly file; yy is advanced by M.inc.
				while (M.cmps(yy, topupFile.get("lastUpdateInterest").substring(0, 4)) <= 0) {
					rMonthly = Masic.opens("ulinterestpermonth"
						+ yy + "@universal");

					System.out.println(getClass().getName()+": Open file ="+rMonthly.name());
					// The scan starts at policyNo + "TP" + payDate but stops only when policyNo
					// changes, so premiumType and payDate are checked again for each row.
					res = rMonthly.great(topupFile.get("policyNo")+"TP"+topupFile.get("payDate"));
					for (; res
							&& rMonthly.get("policyNo").equals(topupFile.get("policyNo"))
						; res = rMonthly
							.next())
					{
						if(rMonthly.get("premiumType").equals("TP") &&
						   rMonthly.get("payDate").equals(topupFile.get("payDate")) && 
						   M.cmps(rMonthly.get("summaryDate"), calDate) > 0 )
						{
							System.out.println(getClass().getName()+": SUB interest ="+ rMonthly.get("interest")+
									 " summaryDate ="+ rMonthly.get("summaryDate"));
							// Interest already booked for months summarized after calDate is taken
							// back out.
							interestAccount = M.subnum(interestAccount, rMonthly.get("interest"));
						}
					}
					rMonthly.close();
					yy = M.inc(yy);
				}
			}

			retv.add(new String[] { premium.substring(0, 2),
					premium.substring(2, 4), premium.substring(4),
					interestAccount, topupFile.get("payDate") });
		}
		topupFile.close();
		return retv;
	}
}
