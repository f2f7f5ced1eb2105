package rte.bl.universal.service.surrender;

import insure.Insure;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class RteEP implements Task {

	public Result execute(Object arg0) {
		try {
			String[] args = (String[]) arg0;
			return new Result(getEP(args[0], args[1], args[2], args[3]), 0);
		} catch (Exception rte) {
			return new Result(rte.getMessage(), -1);
		}
	}

	Mrecord mst, rider;
	String rpNo, endDate, nextDue;

	public String[] getEP(String policyNo, String policyType, String calDate, String effDate) throws Exception {
		/** ************************************************************************************** */
		String curDate = DateInfo.sysDate();
		// policyDate is the YYYYMM of effDate and is the earliest month the H search will open.
		String policyDate = effDate.substring(0, 6);
		/** ************************************************************************************** */
		if (policyType.charAt(0) == 'H') {
			String curMonth = curDate.substring(4, 6);
			String curYear = curDate.substring(0, 4);

			Mrecord ulstat = CFile.opens("ulstatement" + curYear + curMonth + "@universal");
			System.out.println("Open file ulstatement" + curYear + curMonth + "@universal success");
			boolean found = false;

			// The break leaves the cursor on the first EPU record whose endOfDate is on or after
			// calDate. Otherwise the month is moved back, with January going to December of the
			// year before.
			while (!found) {
				for (boolean st = ulstat.great(policyNo); st && ulstat.get("policyNo").equals(policyNo); st = ulstat
						.next()) {
					if (ulstat.get("transactionType").equals("EPU")) {
						found = true;
						if (M.cmps(ulstat.get("endOfDate"), calDate) >= 0)
							break;
					}
				}
				if (!found) {
					if (curMonth.equals("01")) {
						curMonth = "12";
						curYear = M.dec(curYear);
					} else
						curMonth = M.dec(curMonth);
					// The search gives up with null once the month falls before the policy's start
					// month.
					if (M.cmps(policyDate, (curYear + curMonth)) > 0) {
						System.out.println("Not EPU");
						return null;
					}
					ulstat = CFile.opens("ulstatement" + curYear + curMonth + "@universal");
					System.out.println("Open file ulstatement" + curYear + curMonth + "@universal success");
				}
			}

			System.out.println(
					"PolicyNo = " + ulstat.get("policyNo") + " Payment = " + ulstat.get("payment") + " TranDate = "
							+ ulstat.get("transactionDate") + " EndOfDate = " + ulstat.get("endOfDate"));

			// A statement record that ends before calDate yields null rather than an amount.
			if (M.cmps(calDate, ulstat.get("endOfDate")) > 0)
				return null;
			else {
				String[] str = new String[4];
				str[0] = ulstat.get("policyNo");
				str[1] = calDate;
				str[2] = ulstat.get("endOfDate");
				str[3] = returnEP(ulstat.get("payment"), ulstat.get("transactionDate"), ulstat.get("endOfDate"), calDate, "H");
				ulstat.close();
				return str;
			}
		} 
		else
		/** ************************************************************************************ */
		if (policyType.equals("I")) {
			mst = CFile.opens("universallife@universal");
			if (!mst.equal(policyNo))
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec") + policyNo);
			rpNo = mst.get("rpNo");
			/** ******************************************************************************** */
			rider = CFile.opens("ulrprider@universal");
			if (!rider.equal(rpNo + "1")) {
				System.out.println("Not Found RpNo : " + rpNo);
				return null;
			}
			// The per-period value is the six characters of riderText at indexes 9 to 14 of rider
			// rpNo+"1".
			String value = rider.get("riderText").substring(9, 15);
			rider.close();

			System.out.println("Value : " + value);
			// No amount applies when the value is "0" or the policy is already due before calDate.
			if (M.cmps(value, "0") == 0 || M.cmps(mst.get("dueDate"), calDate) < 0) {
				System.out.println("Due Date : " + mst.get("dueDate") + " > CalDate : " + calDate);
				return null;
			}
			/** ****************************************************************************** */
			String[] str = new String[4];
			str[3] = "0";

			endDate = M.nextdate(mst.get("dueDate"), -1);
			nextDue = Insure.dueDate(mst.get("mode"), mst.get("effectiveDate"), mst.get("payPeriod"));
			System.out.println("DueDate PayPeriod " + mst.get("payPeriod") + " : " + nextDue);
			String prevPayPeriod = mst.get("payPeriod");
			// Each pay period whose due date is still after calDate adds the full value. The loop
			// then steps the period back, so endDate ends as the day before the last due date that
			// was passed.
			while (M.cmps(nextDue, calDate) > 0) {
				str[3] = M.addnum(str[3], value, 4);
				endDate = M.nextdate(nextDue, -1);
				prevPayPeriod = Insure.prevPayPeriod(prevPayPeriod, mst.get("mode"));
				nextDue = Insure.dueDate(mst.get("mode"), mst.get("effectiveDate"), prevPayPeriod);
			}
			str[0] = mst.get("policyNo");
			str[1] = calDate;
			str[2] = M.nextdate(mst.get("dueDate"), -1);

			// The period that contains calDate adds only a prorated share through returnEP.
			str[3] = M.addnum(str[3], returnEP(value, nextDue, endDate, calDate, "I"), 4);
			mst.close();
			return str;
		}
		/** ************************************************************************************* */
		if (policyType.equals("B")) {
			Mrecord rpav = CFile.opens("rpfromav@universal");
			rpav.start(1);
			/** ************************************************************************************* */
			String rpNo = "";
			String dueDate = "00000000";
			String value = "0";
			String payPeriod = "0000";
			String mode = "";
			String effectiveDate = "00000000";
			/** ************************************************************************************ */
			boolean found = rpav.great(policyNo);
			boolean retVal = false;

			// When several rpfromav records match, the values from the last one read are used.
			while (found && rpav.get("policyNo").equals(policyNo)) {
				retVal = true;
				rpNo = rpav.get("rpNo");
				effectiveDate = rpav.get("effectiveDate");
				dueDate = rpav.get("dueDate");
				payPeriod = rpav.get("payPeriod");
				value = rpav.get("extraPrem");
				mode = rpav.get("mode");
				found = rpav.next();
			}
			rpav.close();
			// A policy with no rpfromav record is recomputed as type I, with effectiveDate still
			// "00000000".
			if(!retVal)
				return getEP(policyNo, "I", calDate, effectiveDate);
			else{
				/** ************************************************************************************* */
				String[] str = new String[4];
				str[3] = "0";
				nextDue = Insure.nextDueDate(mode, effectiveDate, payPeriod);
				nextDue = M.nextdate(nextDue, -1);
	
				str[0] = policyNo;
				str[1] = calDate;
				str[2] = nextDue;
					
				System.out.println("Value B : " + value);
				str[3] = M.addnum(str[3], returnEP(value, dueDate, nextDue, calDate, "B"), 4);
				return str;
			}
		}
		return null;
	}

	/**
	 * Returns m times (days from calDate to toDate + 1) divided by (days from fromDate to toDate +
	 * 1), to 4 decimals. If those day counts are 9 and 29 and m is 300, the result is 300 × 10 /
	 * 30 = 100.0000. An all-zero m returns "0".
	 */
	public String returnEP(String m, String fromDate, String toDate, String calDate, String type) throws Exception {
		String m1 = m;

		if (M.itis(M.undot(m1), '0'))
			return "0";
		/** **************** Calculate */
		int calDay = DateInfo.calDay(calDate, toDate);
		calDay = calDay + 1;
		
		System.out.println("calDate --->" + calDate + "  " + toDate + "  " + calDay + " " + m1);
		
		int i = 0;
		int totalDay = DateInfo.calDay(fromDate, toDate);
		totalDay = totalDay + 1;	
		System.out.println("calDate --->" + fromDate + "  " + toDate + "  " + totalDay);
		// A total of zero, meaning calDay returned -1, returns the whole amount instead of
		// dividing.
		if (totalDay == 0) return m1;
		else return M.divide(M.multiply(m1, calDay + "", 4), totalDay + "", 4);
	}
}
