/*
 * Computes the payout of a universal life policy at maturity, or as a forecast, as a task whose
 * execute receives eight strings and dispatches on the first letter of the type. Both the mature
 * path and the forecast path run calForecast. It sums the regular-premium (RP) and top-up (TP)
 * account values, rounds the sum to whole units, deducts loan principal and interest, and may add
 * interest on the net payout from the mature date to the day before calDate. findRate reads
 * investment or mature interest rates from rate files keyed by plan and start date, and padBlank
 * builds the plan part of that key.
 */
package rte.bl.universal.service.mature;

import insure.Insure;
import insure.PlanSpec;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.service.forecast.ForecastAVServer;

import utility.cfile.CFile;
import utility.service.ServiceException;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.Loan;

public class CalUlMature implements Task {
	/**
	 * Suffix appended to each file name this class opens, so ulloan, investmentrate and
	 * ulmatunpaidrate are all opened at the same location.
	 */
	String ulServer = "@universal";

	/**
	 * Expects o to be a String array of at least eight entries in the order listed below. A
	 * ServiceException returns its message with code 2, any other exception returns code -1, and
	 * success returns the result Vector with code 0.
	 */
	public Result execute(Object o) {

		String spare1 = "";
		String spare2 = "";
		String spare3 = "";
		String spare4 = "";
		String spare5 = "";
		String spare6 = "";
		String spare7 = "";
		String spare8 = "00";
		Vector result = new Vector();
		boolean flagauto = false;
		try {
			// type,m_code,policyNo,calDate,flagauto,planCode,matureDate,payYear
			String[] str = (String[]) o;
			String type = str[0];
			String spare_m_code = str[1];
			String policyNo = str[2];
			String calDate = str[3];
			String Sflagauto = str[4];
			String planCode = str[5];
			String matureDate = str[6];
			String payYear = str[7];

			// Only an exact "T" turns on the flag passed to Loan.getLoan; any other value,
			// lowercase included, leaves it false.
			if (Sflagauto.equals("T")) flagauto = true;
			else flagauto = false;

			// A type starting with any letter other than M or F leaves result empty, and the
			// caller still gets code 0. An empty type string throws inside the try, so it returns
			// code -1.
			switch (type.charAt(0)) {
			case 'M':// mature
				result = calculateMature(type, spare_m_code, policyNo, calDate, flagauto, planCode, matureDate, payYear);
				break;
			case 'F':// forecast
				result = calForecast(type, spare_m_code, policyNo, calDate, flagauto, planCode, matureDate, payYear);
				break;
			default:
				break;
			}

		} catch (ServiceException ex) {
			System.out.println("Error Exception CalULMature : " + ex.getMessage());
			ex.printStackTrace(System.out);
			return new Result(ex.getMessage(), 2);
		} catch (Exception ex) {
			System.out.println("Error Exception CalULMature : " + ex.getMessage());
			ex.printStackTrace(System.out);
			return new Result(ex.getMessage(), -1);
		}

		return new Result(result, 0);
	}

	/**
	 * Returns six elements in order: the mature row (amount, interest, interest from and to dates,
	 * rate), the loan row, the RP and TP account-value pair, a test code, the loan detail Vector
	 * and the per-series rows vv. vv stays empty when type is F and calDate is before matureDate,
	 * because only the other branches fill it.
	 */
	public Vector calForecast(String type, String spare1, String policyNo, String calDate, boolean flagauto, String planCode, String matureDate, String payYear) throws Exception {

		Vector result = new Vector();
		Vector vv = new Vector();
		String matAmount = "0";
		String matInterest = "0";
		String matItrFromDate = M.clears('0', 8);
		String matItrToDate = M.clears('0', 8);
		String matItrRate = "0.00";
		String loanAmount = "0";
		String loanInterest = "0";

		String loanDate = M.clears('0', 8);

		String payDate = M.clears('0', 8);

		String branch = M.clears('0', 8);

		String avRp = "0";
		String avTp = "0";

		String testCode = " ";
		Vector lVec;

		String investmentRate = "0.00";

		String policyStatus = M.clears('0', 8);

		String statusDate = DateInfo.sysDate();

		String flagPaydate = "0";

		String preunpaidFlag = "00";

		double loanfirstvalue = 0;
		double loansecondvalue = 0;
		String lastloandate = null;

		// A loan record for this policy with status C stops the calculation with a
		// ServiceException, which execute turns into result code 2.
		Mrecord fUl = CFile.opens("ulloan" + ulServer);
		if (fUl.equal(policyNo) && fUl.get("status").equals("C")) {
			throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1 \u00c1\u00d5\u00a1\u00d2\u00c3\u00c3\u00d1\u00ba\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9\u00b4\u00e9\u00c7\u00c2\u00e0\u00aa\u00e7\u00a4\u00e1\u00b5\u00e8\u00e0\u00aa\u00e7\u00a4\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00bc\u00e8\u00d2\u00b9"));
		}

		// find standard rate
		investmentRate = findRate("I", planCode, calDate);

		System.out.println("calDate = " + calDate + ", matureDate = " + matureDate);

		System.out.println("calDate = " + calDate);

		// The pay year from the plan spec is copied into each RP and TP row of vv.
		String rpTpPayYear = PlanSpec.getPlan(planCode).payYear(payYear);

		AV av = new AV(); // for AV get av;
		if (type.equals("F")) {
			System.out.println("||||||||||||||||| forecastAV ||||||||||||||||||");
			System.out.println("policyNo = " + policyNo + ", calDate = " + calDate + ", investmentRate = " + investmentRate + ", matureDate = " + matureDate);
			// A forecast dated before maturity takes its account values from the forecast server's
			// scan up to calDate instead of from stored values. Elements 7 and 8 of the scan
			// result hold the RP and TP series.
			if (M.cmps(calDate, matureDate) < 0) {
				// call ForecastAV server

				ForecastAVServer serverAV = new ForecastAVServer();
				Vector avInfo = new Vector();
				if (M.cmps(calDate, matureDate) >= 0) {
					avInfo = serverAV.startScanULMaster(policyNo, statusDate, matureDate);
				} else {
					avInfo = serverAV.startScanULMaster(policyNo, statusDate, calDate);
				}

				Vector avRP = (Vector) avInfo.elementAt(7);
				Vector avTP = (Vector) avInfo.elementAt(8);
				// Sums column 3, the amount, of each RP row into avRp; the TP loop below does the
				// same for avTp.
				for (int i = 0; i < avRP.size(); i++) {
					//				[0]= polagey,[1]=polmthYear,[2]=polDayYear,[3]=amount,[4]=startDate;
					String[] data = (String[]) avRP.elementAt(i);
					avRp = M.addnum(avRp, data[3]);
				}

				for (int i = 0; i < avTP.size(); i++) {
					String[] data = (String[]) avTP.elementAt(i);
					avTp = M.addnum(avTp, data[3]);
				}
				System.out.println("avRp 1 = " + avRp + ", avTp = " + avTp);
			} else {
				// On or after the mature date, a forecast uses stored account values: one RP row
				// with a zero date, then one TP row for each top-up series entry, each carrying
				// that entry's date and amount.
				avRp = av.avRp(policyNo, calDate);
				vv.addElement(new String[] { "RP", M.clears('0', 8), avRp, rpTpPayYear, "00000" });

				Vector vTp = av.avTpSeries(policyNo, calDate);
				for (int i = 0; i < vTp.size(); i++) {
					String[] data = (String[]) vTp.elementAt(i);
					avTp = M.addnum(avTp, data[3]);
					vv.addElement(new String[] { "TP", data[4], data[3], rpTpPayYear, "00000" });
				}
				System.out.println("avRp 2 = " + avRp + ", avTp = " + avTp);
			}
		} else {
			// Type M takes the same path as a forecast on or after maturity.
			avRp = av.avRp(policyNo, calDate);
			vv.addElement(new String[] { "RP", M.clears('0', 8), avRp, rpTpPayYear, "00000" });

			Vector vTp = av.avTpSeries(policyNo, calDate);
			for (int i = 0; i < vTp.size(); i++) {
				String[] data = (String[]) vTp.elementAt(i);
				avTp = M.addnum(avTp, data[3]);
				vv.addElement(new String[] { "TP", data[4], data[3], rpTpPayYear, "00000" });
			}
		}

		// The loan lookup is made as at the mature date, not calDate. Entries 0 to 3 of the
		// returned array are amount, interest, from date and to date, and the from date also
		// serves as loanDate.
		String[] givLoan = Loan.getLoan(policyNo, matureDate, flagauto, false);

		loanAmount = givLoan[0];
		loanInterest = givLoan[1];
		loanDate = givLoan[2];

		String loanFromDate = givLoan[2];
		String loanToDate = givLoan[3];

		System.out.println("loanAmount = " + loanAmount);
		System.out.println("loanInterest = " + loanInterest);
		System.out.println("loanFromDate = " + loanFromDate);
		System.out.println("loanDate = " + loanDate);
		System.out.println("loanToDate = " + loanToDate);

		// A null detail becomes an empty Vector, so element 4 of the result is never null.
		lVec = Loan.getLoanDetail();
		if (lVec == null) {
			lVec = new Vector();
		}
		System.out.println("lVec size = " + lVec.size());
		// The added leading 0 puts a digit before the point, so the dot index checked below is at
		// least 1 even for a sum under one unit.
		matAmount = "0" + M.addnum(avRp, avTp, 2);
		System.out.println("matureAmount = " + matAmount);
		int len = matAmount.indexOf('.');
		String matureAmount = null;
		System.out.println("len = " + len);
		// Rounds half up on the first decimal digit. For 01234.56 the whole part 01234 is raised
		// by one through M.inc, while 01234.49 keeps 01234.
		if (len > 0) {

			System.out.println("matlen = " + matAmount.charAt(len + 1));
			// round to whole units
			if (matAmount.charAt(len + 1) >= '5') {
				matureAmount = M.inc(matAmount.substring(0, len));
			} else {
				matureAmount = matAmount.substring(0, len);
			}
		} else {
			matureAmount = matAmount.substring(0, len);
		}

		System.out.println("matureAmount = " + matureAmount + ", loanAmount = " + loanAmount + ", loanInterest = " + loanInterest);
		// Net payout after taking loan principal and then loan interest off the rounded amount.
		// For example, 10000 less a loan of 3000 and interest of 150 gives 6850.
		String matRp = M.subnum(M.subnum(matureAmount, loanAmount, 0), loanInterest, 0);
		// 3 months after the mature date
		String matItrDate = DateInfo.nextMonth(matureDate, 3);
		System.out.println("intDate = " + matItrDate + ", calDate = " + calDate + ", total = " + matRp);

		// Interest on the payout is computed only for a non-zero rounded amount when calDate is at
		// least three months past maturity; otherwise matInterest stays 0.
		if (!(M.itis(matureAmount, '0')) && (M.cmps(calDate, matItrDate) >= 0)) {

			System.out.println("total = " + matRp + ", matureDate = " + matureDate + ", calDate = " + calDate);
			if (M.cmps(matRp, "0") > 0) {
				// interest rate for mature standard or special;
				matItrRate = findRate("M", planCode, calDate); // find interest for mature
				System.out.println("matIntRate = " + matItrRate);
				if (M.cmps(matItrRate, "0") > 0) {
					// matRp was built with 0 decimals, so M.ctoi reads it as a whole number.
					double itrs = M.ctoi(matRp);
					System.out.println("intrs 0 = " + itrs);
					// The rate loses its dot and is divided by 10000, so 2.50 becomes 250 and then
					// 0.025.
					int r = M.ctoi(M.undot(matItrRate));
					System.out.println("r = " + r);
					double xrate = ((double) r / (double) 10000);
					System.out.println("rate = " + xrate + ", matureDate = " + matureDate + ", calDate = " + calDate);
					byte[] byYear = new byte[2];
					byte[] byDay = new byte[3];
					DateInfo.calDay(matureDate, M.nextdate(calDate, -1), byYear, byDay);
					System.out.println("year = " + new String(byYear) + ", day = " + new String(byDay));
					// Interest runs from the mature date to the day before calDate, the same span
					// that is stored as the from and to dates below.
					itrs = Insure.calInterest(matureDate, M.nextdate(calDate, -1), itrs, xrate);
					System.out.println("intrs 1 = " + itrs);
					// Adding 0.5 before the cast to long rounds half up to whole units; for
					// example, 1234.5 becomes 1235.
					itrs += (double) 0.5;
					System.out.println("intrs 2 = " + itrs);
					matInterest = M.ltoc((long) itrs);
				}
			} else {
				matInterest = "0";
			}
		}

		// The from and to dates are set only when some interest was computed; otherwise both stay
		// as the zero-filled defaults.
		if (!(M.itis(matInterest, '0'))) {
			// the main has interest
			matItrFromDate = matureDate;
			matItrToDate = M.nextdate(calDate, -1);
		}
		result.addElement(new String[] { matureAmount, matInterest, matItrFromDate, matItrToDate, matItrRate });
		result.addElement(new String[] { loanAmount, loanInterest, loanDate, loanFromDate, loanToDate });
		result.addElement(new String[] { avRp, avTp });
		result.addElement(testCode);
		result.addElement(lVec);
		result.addElement(vv);

		return result;
	}

	/**
	 * Delegates wholly to calForecast. A type starting with M is never equal to F, so the stored
	 * account-value branch runs there.
	 */
	public Vector calculateMature(String type, String spare1, String policyNo, String calDate, boolean flagauto, String planCode, String matureDate, String payYear) throws Exception {
		Vector result = new Vector();
		result = calForecast(type, spare1, policyNo, calDate, flagauto, planCode, matureDate, payYear);

		return result;
	}

	public String findRate(String type, String planCode, String calDate) throws Exception {
		String rate = "0.00";
		Mrecord fUlRate = null;
		switch (type.charAt(0)) {
		case 'I': // investmentRate
			fUlRate = CFile.opens("investmentrate" + ulServer);
			break;
		case 'M': // mature interest rate
			fUlRate = CFile.opens("ulmatunpaidrate" + ulServer);
			break;
		}
		boolean readNo = false;

		System.out.println("planCode = " + planCode + ", calDate = " + calDate);
		// First tries the key made of "N", the plan padded to 4 characters, and calDate, and takes
		// that record if the plan matches and it starts on calDate.
		readNo = fUlRate.equalGreat("N" + padBlank(planCode, 4) + calDate);
		if (readNo && fUlRate.get("planCode").equals(planCode) && M.cmps(fUlRate.get("startDate"), calDate) == 0) {
			rate = fUlRate.get("rate");
			System.out.println("read ok");
		} // read ok
		// A zero rate, or no record starting exactly on calDate, triggers a scan from the plan's
		// first record. The scan keeps the rate of the last record starting on or before calDate,
		// so for starts S1 < S2 <= calDate it returns the rate of S2. If no record fits, the
		// method returns "0.00".
		if ((M.cmps(rate, "0") <= 0)) {
			readNo = fUlRate.equalGreat("N" + padBlank(planCode, 4));
			while (readNo && fUlRate.get("planCode").trim().equals(planCode.trim()) && (M.cmps(fUlRate.get("startDate"), calDate) <= 0)) {
				rate = fUlRate.get("rate");
				readNo = fUlRate.next();
			} // standard or special
		} // not read key
		System.out.println("investmentRate = " + rate);
		return rate;
	}

	/**
	 * Copies str over a run of l blanks, so a 3-character plan code gains one trailing blank and
	 * fills a width of 4.
	 */
	public static String padBlank(String str, int l) {
		String dest = M.clears(' ', l);

		return M.strmove(str.length(), str, 0, dest, 0);
	}

}
