/*
 * Forecasts a universal-life policy's account value month by month, starting from the regular plus
 * top-up value at calDate and applying interest, cost-of-insurance and fee charges, extra premium
 * and rider charges. forecase positions the shared record handles on the policy, name and person,
 * builds the monthly charge lists, then walks them through a due-date stage, a holiday stage and a
 * closing stage, recording the outcome as a status letter, date and amount in lastStatus and loan
 * figures in lastLoan. The helper methods reposition the same handles and write the same fields,
 * so call order matters. additionAV reads lastEffectiveDate, which only forecase sets.
 */
package rte.bl.universal.service.forecast;

import insure.Insure;
import insure.PlanSpec;
import insure.PlanType;
import insure.TLPlan;
import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import rte.bl.universal.scanul.ULScanInterest;

import utility.cfile.CFile;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.COI;
import utility.ul.Loan;
import utility.ul.Premium;

public class ForecastAVTPRP {
	/**
	 * Record handles opened once by the constructor. Each lookup with equal, equalGreat, equalLess
	 * or next moves the shared handle, so a helper called in the middle of forecase changes which
	 * record later reads see.
	 */
	Mrecord universal;
	Mrecord person;
	Mrecord name;
	Mrecord rider;
	Mrecord extraFile;
	Mrecord dependent;
	Mrecord holiday;

	/**
	 * Any file that fails to open stops construction with the exception from CFile.opens.
	 */
	public ForecastAVTPRP() throws Exception {
		universal = CFile.opens("universallife@universal");
		person = CFile.opens("person@mstperson");
		name = CFile.opens("name@mstperson");
		rider = CFile.opens("ulrider@universal");
		extraFile = CFile.opens("ulextrapremium@universal");
		dependent = CFile.opens("dependent@mstpolicy");
		holiday = CFile.opens("ulpremiumholiday@universal");
	}

	/**
	 * Interest calculator shared by every method. A positive intRate passed to forecase is handed
	 * to setForecastIntRate and is not cleared by later calls on this object.
	 */
	ULScanInterest ulint = new ULScanInterest();
	/**
	 * Holds the status letter, its date and an amount. The letters set here are I, L, H, O, T and
	 * Y. forecase adds this same array to its result, so a later call on the object overwrites
	 * arrays returned earlier.
	 */
	String[] lastStatus = { "I", "00000000", "0.00" };
	/**
	 * Holds the two loan figures from Loan.getLoan and the date they were taken at. Like
	 * lastStatus, the same array goes into each result.
	 */
	String[] lastLoan = { "0.00", "0.00", "00000000" };
	/**
	 * First day of the next interest window. It is reset to the system date by forecase and moved
	 * to the day after each charged month.
	 */
	String startCalIntDate = "00000000";
	Vector topupSerie = new Vector();
	/**
	 * Requested end of the forecast. Only the four-argument forecase sets it, so the
	 * three-argument form reuses whatever an earlier call left, or "" on a new object.
	 */
	String calToDate = "";

	/**
	 * Stores the requested end date in calToDate and then runs the three-argument forecast.
	 */
	public Vector forecase(String pn, String intRate, String calDate,
			String date) throws Exception {
		calToDate = date;
		return forecase(pn, intRate, calDate);
	}

	/**
	 * When flagGen is true, loans are priced with the plan-code overload of Loan.getLoan from
	 * loanAmount and loanDate; otherwise by policy number. forecase resets all three before each
	 * run.
	 */
	String loanAmount = "0.00";
	String loanDate = "00000000";
	boolean flagGen = false;
	String lastEffectiveDate = "";
	String rmatdate = "";

	public Vector forecase(String pn, String intRate, String calDate)
			throws Exception {
		// Each check positions the handle on the matching record and fails with a message naming
		// the file, so later get calls read the policy's own data.
		if (!universal.equal(pn)) {
			throw new Exception(
					M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")
							+ universal.name());
		}
		if (!name.equal(universal.get("nameID"))) {
			throw new Exception(
					M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ") + name.name()
							+ " (" + universal.get("nameID") + ")");
		}
		if (!person.equal(name.get("personID"))) {
			throw new Exception(
					M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")
							+ person.name() + " (" + name.get("personID")
							+ ")");
		}
		String mode = universal.get("mode");
		// Mode '0' (monthly) is treated as mode "12" for the pay-period test, while
		// nextDueDate below still gets the stored mode.
		if (universal.get("mode").charAt(0) == '0') {
			mode = "12";
		}
		// pay period of the second year for this mode
		String modePeriod = "02" + M.setlen(mode, 2);
		// The override is applied only for rates above zero; "0.00" keeps the calculator's own
		// rate.
		if (M.cmps(intRate, "0.00") > 0) {
			ulint.setForecastIntRate(intRate);
		}
		// Prefers the last new effective date recorded at the end of a premium holiday, falling
		// back to the policy's effective date.
		lastEffectiveDate = getLastEffectiveDate(pn);
		if (lastEffectiveDate.trim().length() == 0) {
			lastEffectiveDate = universal.get("effectiveDate");
		}
		System.out.println("lastEffDate............." + lastEffectiveDate);
		TLPlan plan = PlanSpec.getPlan(universal.get("planCode"));
		// The extra-mortality and extra-premium rates in force at calDate. zz[1] feeds the monthly
		// extra premium via calEPPermonth.
		String[] zz = getEMAndEPURate(pn, universal.get("effectiveDate"),
				calDate);
		String EMRate = zz[0];
		String EPPermonth = calEPPermonth(universal.get("sum"),
				plan.code().trim(), zz[1]);
		AV av = new AV(false);
		String allav = "0.00", lastLoanAmount = "0.00";
		loanAmount = "0.00";
		loanDate = "00000000";
		flagGen = false;
		// The starting account value is the regular and top-up parts at calDate, added later with
		// two decimals into currentAv.
		String avrp = av.avRp(pn, calDate);
		String avtp = av.avTp(pn, calDate);
		System.out.println("bingo.........................................cal......." + avrp + " " + avtp);
		String lastAvDate = "00000000";
		// Maturity date from the plan's endowment year, issue age and birth date. It is the
		// default end of the forecast and is used in the T-status test.
		rmatdate = Insure.matureDate(universal.get("effectiveDate"), plan
				.endowmentYear(universal.get("insuredAge")), plan.code()
				.trim(), person.get("birthDate"));
		String sCalToDate = "";
		// When the stored payPeriod sorts before modePeriod, for example "0112" against "0212",
		// the forecast stops at the next due date and ends in the L branch below. Otherwise it
		// runs to calToDate, or to maturity when calToDate is blank.
		if (modePeriod.compareTo(universal.get("payPeriod")) > 0) {
			sCalToDate = Insure.nextDueDate(universal.get("mode"),
					lastEffectiveDate, universal.get("payPeriod"));
		} else {
			if (calToDate.trim().length() == 0) {
				sCalToDate = rmatdate;
			} else {
				sCalToDate = calToDate;
			}
		}

		COI coi = new COI(false);

		// vCOI and vPF hold one {date, amount} row per month up to sCalToDate. Both loops read vPF
		// at the same index as vCOI, so the two lists must stay the same length.
		Vector vCOI = coi.calForecastCOI(plan.code().trim(), pn, universal
				.get("effectiveDate"), sCalToDate, universal.get("insuredAge"),
				person.get("sex"), universal.get("sum"), EMRate);

		Vector vPF = coi.calForecastPF(plan.code().trim(), pn, universal
				.get("effectiveDate"), sCalToDate);
		String currentAv = M.addnum(avrp, avtp, 2);
		String tempDueDate = universal.get("dueDate");
		// Interest accrues from today's system date, not from calDate.
		startCalIntDate = DateInfo.sysDate();
		String effDate = universal.get("effectiveDate");
		Vector vEP = new Vector();
		Vector vRider = new Vector();
		Vector vRemarkRider = new Vector();
		// A policy whose latest holiday record is flagged H contributes its holiday start date as
		// the first remark entry.
		String startHday = startHoliday(pn);
		Vector vInt = new Vector();
		if (startHday.compareTo("00000000") > 0) {
			vRemarkRider.addElement(startHday);
		}
		Vector vResultCOI = new Vector();
		Vector vResultPF = new Vector();
		int countRow = 0;
		String flagRider = "Y";
		System.out.println("=======ForecastAVTPRP===================start status i ===================="); 
		// Only in-force policies (status I) are first brought up to the due date. For other
		// statuses, countRow stays 0 and every month goes through the holiday loop.
		if (universal.get("policyStatus1").charAt(0) == 'I') {
			if (vCOI.size() > 0) {
				String[] zzCOI = (String[]) vCOI.elementAt(0);
				// fill the months between the due date and the first COI month with zero charges
				if (zzCOI[0].compareTo(tempDueDate) > 0) {
					String sNextDate = DateInfo
							.previousMonth(zzCOI[0]);
					// Zero rows are inserted at the front of both lists month by month, back to
					// the due date, so the lists start at or before dueDate and stay aligned.
					while (sNextDate.compareTo(tempDueDate) >= 0) {
						vCOI.insertElementAt(new String[] { sNextDate,
								"0.00" }, 0);
						vPF.insertElementAt(new String[] { sNextDate,
								"0.00" }, 0);

						System.out.println("sNextDate............."
								+ sNextDate);
						sNextDate = DateInfo
								.previousMonth(sNextDate);
					}
				}
				while (countRow < vCOI.size()) {
					String[] stmpCOI = (String[]) vCOI.elementAt(countRow);
					String[] stmpPF = (String[]) vPF.elementAt(countRow);
					// Months with no COI charge open no interest window. Their interest rolls into
					// the next charged month's window because startCalIntDate is left unchanged.
					if (M.cmps(stmpCOI[1], "0.00") > 0) {
						String[] stmpINT = new String[3];
						String intAmt = ulint.calSumInterestFromDayToDay(
								currentAv, plan.code().trim(), startCalIntDate,
								stmpCOI[0], effDate);

						stmpINT[0] = startCalIntDate;
						stmpINT[1] = stmpCOI[0];
						stmpINT[2] = intAmt;
						vInt.addElement(stmpINT);
						currentAv = M.subnum(M.subnum(M
								.addnum(currentAv, intAmt, 2), stmpCOI[1], 2),
								stmpPF[1], 2);
						startCalIntDate = M.nextdate(stmpCOI[0], 1);

						System.out
								.println(stmpCOI[0] + "    allAv ============"
										+ currentAv + "  " + stmpCOI[1] + "  "
										+ stmpPF[1] + "  " + intAmt);
					}
					vResultCOI.addElement(stmpCOI);
					vResultPF.addElement(stmpPF);
					// The first month on or after the due date also takes the extra premium, the
					// rider charge and a remark entry. countRow is then stepped past it and the
					// loop ends, so the holiday loop starts with the following month.
					if (tempDueDate.compareTo(stmpCOI[0]) <= 0) {
						String[] stmp = getEMAndEPURate(pn, universal
								.get("effectiveDate"), stmpCOI[0]);
						String EMRate1;
						EMRate1 = stmp[0];
						EPPermonth = calEPPermonth(universal.get("sum"), plan
								.code().trim(), stmp[1]);
						if (M.cmps(EPPermonth, "0.00") > 0) {
							String stmpEP[] = new String[2];
							stmpEP[0] = stmpCOI[0];
							stmpEP[1] = EPPermonth;
							currentAv = M.subnum(currentAv, stmpEP[1]);
							vEP.addElement(stmpEP);
						}
						// Rider charges stop for the rest of the run as soon as a month has no
						// rider premium or the account cannot cover it. The account is never
						// driven negative by a rider charge.
						if (flagRider.charAt(0) == 'Y') {
							String[] stmp1 = calculateRiderMode0(pn,
									stmpCOI[0]);
							if (stmp1[0].compareTo("00000000") > 0) {
								String sRider = M.addnum(stmp1[1], stmp1[2]);
								if (M.cmps(currentAv, sRider) >= 0) {
									currentAv = M.subnum(currentAv, sRider, 2);
									vRider.addElement(stmp1);
									System.out.println("-----------after subnum rider -- ".concat(currentAv).concat("   ").concat(sRider));
								} else
									flagRider = "N";
							} else
								flagRider = "N";
						}
						vRemarkRider.addElement(stmpCOI[0]);
						countRow++;
						break;
					}
					countRow++;
				}
			}
		}

		// L outcome: the date is the next due date, and the amount is the account plus interest up
		// to the day before it. When the stored status is already L, no interest is added.
		if (modePeriod.compareTo(universal.get("payPeriod")) > 0) {
			lastStatus[0] = "L";
			lastStatus[1] = Insure.nextDueDate(universal.get("mode"),
					lastEffectiveDate, universal.get("payPeriod"));
			// calculate interest
			String intAmt = "0.00";
			if (universal.get("policyStatus1").charAt(0) != 'L')
				intAmt = ulint.calSumInterestFromDayToDay(currentAv, plan.code()
						.trim(), startCalIntDate, M.nextdate(lastStatus[1], -1),
						effDate);

			lastStatus[2] = M.addnum(currentAv, intAmt, 2);
			String[] PS = null;
			// Loan figures are taken on the day before the L date so they match the interest
			// window just closed.
			if (flagGen)
				PS = Loan.getLoan(plan.code().trim(), loanAmount, loanDate,
						M.nextdate(lastStatus[1], -1), false, true);
			else
				PS = Loan.getLoan(pn, M.nextdate(lastStatus[1], -1), false,
						true);
			lastLoan[0] = PS[0];
			lastLoan[1] = PS[1];
			lastLoan[2] = M.nextdate(lastStatus[1], -1);
			// This early result has seven elements, with the remark list in the seventh slot and
			// no interest list or series vectors. Callers must tell the shapes apart by
			// lastStatus[0] being L.
			Vector stmpResult = new Vector();
			stmpResult.addElement(lastStatus);
			stmpResult.addElement(lastLoan);
			stmpResult.addElement(vResultCOI);
			stmpResult.addElement(vResultPF);
			stmpResult.addElement(vEP);
			stmpResult.addElement(vRider);
			stmpResult.addElement(vRemarkRider);
			return stmpResult;
		}
		System.out.println("==========================start  holiday================================");
		// H is the default outcome from here on. Each remaining month accrues interest and is then
		// tested against any loan before charges are taken.
		lastStatus[0] = "H";
		boolean flagLoan = true;
		while (countRow < vCOI.size()) {
			String[] stmpCOI = (String[]) vCOI.elementAt(countRow);
			String[] stmpPF = (String[]) vPF.elementAt(countRow);
			String[] stmpINT = new String[3];
			String intAmt = ulint.calSumInterestFromDayToDay(currentAv, plan
					.code().trim(), startCalIntDate, stmpCOI[0], effDate);
			stmpINT[0] = startCalIntDate;
			stmpINT[1] = stmpCOI[0];
			stmpINT[2] = intAmt;
			vInt.addElement(stmpINT);
			String sBegAv = M.addnum(currentAv, intAmt, 2);
			// Loan checks stop after the first month whose loan figure equals "000000000".
			if (flagLoan) {
				String[] PS = null;
				if (flagGen)
					PS = Loan.getLoan(plan.code().trim(), loanAmount,
							loanDate, stmpCOI[0], false, true);
				else
					PS = Loan.getLoan(pn, stmpCOI[0], false, true);
				if (M.cmps(PS[0], "000000000") == 0)
					flagLoan = false;
				// account value no longer covers the loan with its interest
				if (M.cmps(sBegAv, M.addnum(PS[0], PS[1],2)) < 0) {
					// When interest-grown value falls below loan plus loan interest, toBeY walks
					// the month day by day to set status Y. The break leaves countRow below the
					// list size, so the closing stage is skipped.
					toBeY(pn, startCalIntDate, stmpCOI[0], currentAv, plan,
							effDate);
					break;
				}
			}
			System.out.println(stmpCOI[0] + "    allAv ============"
					+ currentAv + "  " + stmpCOI[1] + "  " + stmpPF[1]
					+ "  " + intAmt + "  " + EPPermonth);
			// Order of steps: add interest, then subtract COI, then subtract the fee, each rounded
			// to two decimals. Extra premium and rider charges follow.
			currentAv = M.subnum(M.subnum(M.addnum(currentAv,
					intAmt, 2), stmpCOI[1], 2), stmpPF[1], 2);
			System.out.println("---------------------after cal COI------------"+currentAv);
			vResultCOI.addElement(stmpCOI);
			vResultPF.addElement(stmpPF);

			String[] stmp = getEMAndEPURate(pn, universal
					.get("effectiveDate"), stmpCOI[0]);
			String EMRate1;
			EMRate1 = stmp[0];
			EPPermonth = calEPPermonth(universal.get("sum"), plan.code()
					.trim(), stmp[1]);
			if (M.cmps(EPPermonth, "0.00") > 0) {
				String[] stmpEP = new String[2];
				stmpEP[0] = stmpCOI[0];
				stmpEP[1] = EPPermonth;
				currentAv = M.subnum(currentAv, stmpEP[1]);
				vEP.addElement(stmpEP);
			}
			if (flagRider.charAt(0) == 'Y') {
				String[] stmp1 = calculateRiderMode0(pn, stmpCOI[0]);
				if (stmp1[0].compareTo("00000000") > 0) {
					String sRider = M.addnum(stmp1[1], stmp1[2]);
					if (M.cmps(currentAv, sRider) >= 0) {
						currentAv = M.subnum(currentAv, sRider, 2);
						vRider.addElement(stmp1);
						System.out.println("-----------after subnum rider -- ".concat(currentAv).concat("   ").concat(sRider));
					} else
						flagRider = "N";
				} else
					flagRider = "N";
			}
			startCalIntDate = M.nextdate(stmpCOI[0], 1);
			// O outcome: the first month whose charges bring the account to zero or below ends the
			// run with that month's date and the resulting amount.
			if (M.cmps(currentAv, "0") <= 0) {
				lastStatus[0] = "O";
				lastStatus[1] = stmpCOI[0];
				lastStatus[2] = M.addnum(currentAv, "0.00");
				break;
			} else
				vRemarkRider.addElement(stmpCOI[0]);
			countRow++;
		}
		System.out.println("============================== lapse ==============================");
		// Reached only when every month was charged without an O or Y outcome, including an empty
		// COI list. It adds a final interest window up to the day before sCalToDate.
		if (countRow == vCOI.size()) {
			String intAmt = ulint.calSumInterestFromDayToDay(currentAv, plan.code()
					.trim(), startCalIntDate, M.nextdate(sCalToDate, -1), effDate);
			String[] ss = new String[3];
			ss[0] = startCalIntDate;
			ss[1] = M.nextdate(sCalToDate, -1);
			ss[2] = intAmt;
			vInt.addElement(ss);
			// The status becomes T only when the requested end date equals the maturity date;
			// otherwise it stays H with the end date and amount.
			if (rmatdate.compareTo(calToDate) == 0)
				lastStatus[0] = "T";
			lastStatus[1] = sCalToDate;
			lastStatus[2] = M.addnum(currentAv, intAmt, 2);
			String[] PS = null;
			if (flagGen) {
				System.out.println("lastLoanAmount----" + loanDate + "  "
						+ M.nextdate(sCalToDate, -1));
				PS = Loan.getLoan(plan.code().trim(), loanAmount, loanDate, M
						.nextdate(sCalToDate, -1), false, true);
				System.out.println(PS[0] + "     " + PS[1]);
			} else
				PS = Loan.getLoan(pn, M.nextdate(sCalToDate, -1), false, true);
			lastLoan[0] = PS[0];
			lastLoan[1] = PS[1];
			lastLoan[2] = M.nextdate(sCalToDate, -1);

		}
		Vector avResult = new Vector();
		avResult.addElement(lastStatus);
		avResult.addElement(lastLoan);
		avResult.addElement(vResultCOI);
		avResult.addElement(vResultPF);
		avResult.addElement(vEP);
		avResult.addElement(vRider);
		avResult.addElement(vInt);
		System.out.println("last Status [0] ====================================="+lastStatus[0]);
		if ("IH".indexOf(lastStatus[0]) >= 0) {
			topupSerie = 
				calTopUpDetailFromDayToDay(pn, calDate, calToDate, lastStatus[2]);		
			
			avResult.addElement(topupSerie);
			avResult.addElement(calRegularDetailFromDayToDay(pn, calDate, calToDate, lastStatus[2]));
		}else{
			avResult.addElement(new Vector());
			avResult.addElement(new Vector());
		}

		return avResult;
	}
	/**
	 * Builds one row per regular premium series of the policy: {seriesNo, seriesAtPremium, stored
	 * currentAv, value grown to toDate}. It stops once fundAmt is used up. Rows come in file order
	 * from the first key at or after policyNo.
	 */
	public Vector calRegularDetailFromDayToDay(String policyNo,
			String fromDate, String toDate,String fundAmt)
			throws Exception 
	{
		Vector resultSeries = new Vector();
		if (!universal.equal(policyNo)) {
			throw new Exception(
					M
							.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 universallife@universal"));
		}
		String planCode = universal.get("planCode");
		String effDate = universal.get("effectiveDate");
		
		// Opens the series file on every call.
		Mrecord mday = CFile.opens("regularseries@universal");

		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<cal regseries "
				+ fromDate + " ---- " + toDate
				+ "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		boolean eof = mday.equalGreat(policyNo);
		
		while (eof && policyNo.compareTo(mday.get("policyNo")) == 0) {

			System.out.println("" + policyNo + " before....  "
					+ mday.get("currentAv") + "   " + mday.get("seriesNo"));
			String av = mday.get("currentAv");
			
			String sDate = fromDate;
			// Growth starts at the earlier of fromDate and the day after endSeriesDate. For
			// example, fromDate 20110115 with endSeriesDate 20101231 starts at 20110101.
			if (fromDate.compareTo(mday.get("endSeriesDate")) > 0) {
				sDate = M.nextdate(mday
						.get("endSeriesDate"), 1);
			}
			String addAvByDay = "";
			String result[] = new String[4];
			// Daily compounding at the investment rate for each date, kept to six decimals, then
			// rounded to two. An empty toDate sorts before any date, so the loop is skipped and
			// the stored value is used unchanged.
			while (sDate.compareTo(toDate) <= 0) {
				addAvByDay = UL.calIntInvestment(ulint
						.getInvestmentRate(planCode, sDate, effDate), av);
				av = M.addnum(addAvByDay, av, 6);
				sDate = M.nextdate(sDate, 1);
			}
			String avAmt = M.addnum(av, "0.00", 2);
			result[0] = mday.get("seriesNo");
			result[1] = mday.get("seriesAtPremium");
			result[2] = mday.get("currentAv");
			
			// take series until the fund amount is used up
			fundAmt = M.subnum(fundAmt,avAmt,2);
			// A positive remainder records the full grown value and moves on. A negative remainder
			// records the grown value less that remainder and stops. An exact zero stops without
			// recording the series that used it up.
			if(M.cmps(fundAmt,"0.00") > 0)
			{
				System.out.println("after------------------"+avAmt);
				result[3] = avAmt;
				resultSeries.addElement(result);
				eof = mday.next();
			}else if(M.cmps(fundAmt,"0.00") < 0)
			{
				String remAmt = M.subnum(avAmt,fundAmt,2);
				System.out.println("after-----2-------------"+remAmt);
				result[3] = remAmt;
				resultSeries.addElement(result);
				break;
			}else{
				break;
			}
			
		}
		
		
		return resultSeries;
	}
	/**
	 * Mirrors calRegularDetailFromDayToDay for top-up records. Rows are {payDate, topupPremium,
	 * topupAccount, grown value}, starting from the stored accWithdrawal amount.
	 */
	public Vector calTopUpDetailFromDayToDay(String policyNo,
			String fromDate, String toDate,String fundAmt)
			throws Exception 
	{
		Vector resultSeries = new Vector();
		if (!universal.equal(policyNo)) {
			throw new Exception(
					M
							.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 universallife@universal"));
		}
		String planCode = universal.get("planCode");
		String effDate = universal.get("effectiveDate");
		
		Mrecord mday = CFile.opens("topupdetail@universal");

		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<cal topup "
				+ fromDate + " ---- " + toDate
				+ "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		boolean eof = mday.equalGreat(policyNo);
		
		while (eof && policyNo.compareTo(mday.get("policyNo")) == 0) {

			System.out.println("" + policyNo + " before....  "
					+ mday.get("accWithdrawal") + "   " + mday.get("payDate"));
			String av = mday.get("accWithdrawal");
			
			String sDate = fromDate;
			// Starts at the earlier of fromDate and the day after lastUpdateInterest, the same
			// rule as the regular series.
			if (fromDate.compareTo(mday.get("lastUpdateInterest")) > 0) {
				sDate = M.nextdate(mday
						.get("lastUpdateInterest"), 1);
			}
			String addAvByDay = "";
			String result[] = new String[4];
			while (sDate.compareTo(toDate) <= 0) 
			{
				// No interest is earned on or before the top-up's own pay date.
				if (sDate.compareTo(mday.get("payDate")) > 0)
				{
				
					addAvByDay = UL.calIntInvestment(ulint
						.getInvestmentRate(planCode, sDate, effDate), av);
					av = M.addnum(addAvByDay, av, 6);
				}
				sDate = M.nextdate(sDate, 1);
			}
			String avAmt = M.addnum(av, "0.00", 2);
			
			result[0] = mday.get("payDate");
			result[1] = mday.get("topupPremium");
			result[2] = mday.get("topupAccount");
			
			// take top-ups until the fund amount is used up
			fundAmt = M.subnum(fundAmt,avAmt,2);
			// Same consumption rule as the regular series: continue on a positive remainder,
			// record and stop on a negative one, stop without a row on zero.
			if(M.cmps(fundAmt,"0.00") > 0)
			{
				System.out.println("after------------------"+avAmt);
				result[3] = avAmt;
				resultSeries.addElement(result);
				eof = mday.next();
			}else if(M.cmps(fundAmt,"0.00") < 0)
			{
				String remAmt = M.subnum(avAmt,fundAmt,2);
				System.out.println("after-----2-------------"+remAmt);
				result[3] = remAmt;
				resultSeries.addElement(result);
				break;
			}else{
				break;
			}
			
		}
		
		
		return resultSeries;
	}

	/**
	 * Walks all holiday records of the policy in key order. It keeps the newEffectiveDate of the
	 * last one whose endDate is not "00000000", or returns "" when none qualifies.
	 */
	private String getLastEffectiveDate(String policyNo) {
		String result = "";
		boolean eof = holiday.equalGreat(policyNo);
		while (eof && policyNo.compareTo(holiday.get("policyNo")) == 0) {
			if (holiday.get("endDate").compareTo("00000000") != 0) {
				result = holiday.get("newEffectiveDate");
			}
			eof = holiday.next();
		}
		return result;
	}

	/**
	 * Looks at the record at or before the key policyNo followed by "99". It returns that record's
	 * startDate only when it belongs to the policy and its flag starts with H; otherwise it
	 * returns "00000000".
	 */
	private String startHoliday(String policyNo) {
		boolean found = (holiday.equalLess(policyNo + "99") && holiday.get(
				"flag").charAt(0) == 'H');

		if (found && policyNo.compareTo(holiday.get("policyNo")) == 0)
			return holiday.get("startDate");
		else
			return "00000000";
	}

	/**
	 * Finds the first day in fromDate..toDate where the account, grown by one day's interest at a
	 * time with six decimals, falls below loan plus loan interest. That day and its loan figures
	 * become status Y.
	 */
	public void toBeY(String pn, String fromDate, String toDate,
			String currentAv, TLPlan plan, String effDate) throws Exception {
		String[] PS = null;
		System.out
				.println("----------------------------------------------toBeY---------------------------------------");
		while (fromDate.compareTo(toDate) <= 0) {
			System.out.println(fromDate + "...... av before ............"
					+ currentAv);
			String intAmt = ulint.calSumInterestFromDayToDay(currentAv, plan
					.code().trim(), fromDate, fromDate, effDate);
			currentAv = M.addnum(currentAv, intAmt, 6);
			if (flagGen)
				PS = Loan.getLoan(plan.code().trim(), loanAmount, loanDate,
						fromDate, false, true);
			else
				PS = Loan.getLoan(pn, fromDate, false, true);
			System.out.println(fromDate + "   av after interest ............"
					+ currentAv + "-----" + intAmt + "  loan---" + PS[0]
					+ " <><> " + PS[1]);
			if (M.cmps(currentAv, M.addnum(PS[0], PS[1],2)) < 0) {
				lastLoan[0] = PS[0];
				lastLoan[1] = PS[1];
				lastLoan[2] = fromDate;
				lastStatus[0] = "Y";
				lastStatus[1] = fromDate;
				lastStatus[2] = M.addnum(currentAv, "0.00");
				return;
			}
			fromDate = M.nextdate(fromDate, 1);
		}
		// No day fell short: status Y is dated the day after toDate. Loan figures are updated only
		// if at least one day was checked; when fromDate already exceeded toDate, PS stays null
		// and lastLoan keeps its old values.
		if (PS != null) {
			lastLoan[0] = PS[0];
			lastLoan[1] = PS[1];
			lastLoan[2] = fromDate;
		}
		lastStatus[0] = "Y";
		lastStatus[1] = fromDate;
		lastStatus[2] = M.addnum(currentAv, "0.00");
	}

	/**
	 * Sums this policy-year's rider premiums, other than rows typed TP or RP, from copies of the
	 * policy's rider, extra-premium and dependent records. The result is {date, first sum, second
	 * sum} with no decimals, and stays {"00000000", ...} when no such rider row exists, which is
	 * the test callers use.
	 */
	public String[] calculateRiderMode0(String pn, String date)
			throws Exception {
		if (!universal.equal(pn)) {
			throw new Exception(
					M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")
							+ universal.name());
		}
		Vector vRider1 = new Vector();
		Vector vExtra1 = new Vector();
		Vector vDep1 = new Vector();
		boolean eof = rider.equalGreat(pn);
		while (eof && pn.compareTo(rider.get("policyNo")) == 0) {
			vRider1.addElement(rider.copy());
			eof = rider.next();
		}
		eof = extraFile.equalGreat(pn);
		while (eof && pn.compareTo(extraFile.get("policyNo")) == 0) {
			vExtra1.addElement(extraFile.copy());
			eof = extraFile.next();
		}
		eof = dependent.equalGreat(pn);
		while (eof && pn.compareTo(dependent.get("policyNo")) == 0) {
			vDep1.addElement(dependent.copy());
			eof = dependent.next();
		}

		// This changes the mode field on the shared universal record. Later reads of mode,
		// including those in forecase after this call, see "0" until the record is read again.
		universal.set("mode", "0");
		String PolicyDuration = Insure.calPolicyAge(
				universal.get("effectiveDate"), date);
		// The first two characters of the policy age are taken as completed years, incremented and
		// followed by "01". For example, "03" gives "0401", the first period of the next year.
		String effpolicy = M.setlen(M.inc(PolicyDuration.substring(0, 2)), 2)
				.concat("01");
		Vector vRidertmp = Premium.calculateRider(universal.copy(), null,
				vRider1, vExtra1, vDep1, effpolicy, true);
		String[] result = new String[] { "00000000", "000000000", "000000" };
		for (int j = 0; j < vRidertmp.size(); j++) {
			String[] tmp = (String[]) vRidertmp.elementAt(j);
			if (tmp[0].compareTo("TP") != 0 && tmp[0].compareTo("RP") != 0) {
				result[0] = date;
				result[1] = M.addnum(result[1], tmp[1], 0);
				result[2] = M.addnum(result[2], tmp[2], 0);
			}
		}
		return result;
	}

	/**
	 * Monthly extra premium: sum units times the yearly rate to one decimal, then divided by 12
	 * with no decimals.
	 */
	public String calEPPermonth(String sum, String plan, String rate) {
		String epaYear = M.multiply(sumUnit(sum, plan), rate, 1);
		epaYear = M.divide(epaYear, "12", 0);
		return epaYear;

	}

	/**
	 * Shifts the sum by four places for plans PlanType.isThanaPitak accepts, three otherwise,
	 * using M.rshift padded with '0'.
	 */
	private String sumUnit(String sum, String planCode) {
		if (PlanType.isThanaPitak(planCode)) {
			return M.rshift(sum, 4, '0');
		} else
			return M.rshift(sum, 3, '0');
	}

	/**
	 * Scans the policy's extra-premium records of type RP. The last one whose year range contains
	 * calDate supplies the EM and EPU rates; otherwise it returns {"0.0", "0.00"}.
	 */
	public String[] getEMAndEPURate(String policyNo, String effDate,
			String calDate) throws Exception {
		String[] result = new String[] { "0.0", "0.00" };
		boolean f90 = extraFile.equalGreat(policyNo + M.stou("RP"));
		if (f90
				&& policyNo.concat(M.stou("RP")).compareTo(
						extraFile.get("policyNo").concat(
								extraFile.get("extraType"))) == 0) {
			while (f90
					&& policyNo.concat(M.stou("RP")).compareTo(
							extraFile.get("policyNo").concat(
									extraFile.get("extraType"))) == 0) {
				// For example, effDate 20100315 with startYear 2 and noOfYear 3 gives sDate
				// 20110315 and eDate 20140315, both ends included.
				String sDate = toDate(effDate, extraFile.get("startYear"));
				String eDate = toDate(effDate, M.addnum(extraFile
						.get("startYear"), extraFile.get("noOfYear")));

				if (sDate.compareTo(calDate) <= 0
						&& eDate.compareTo(calDate) >= 0) {
					result[0] = extraFile.get("EmRate");
					result[1] = extraFile.get("EPURate");
				}
				f90 = extraFile.next();
			}
			return result;
		}
		return result;
	}

	/**
	 * Moves the date forward by addYear minus one years, keeping month and day, so policy year 1
	 * maps to the effective date itself.
	 */
	private String toDate(String date, String addYear) {
		String year = M.dec(addYear);
		year = M.addnum(date.substring(0, 4), year);
		return year.concat(date.substring(4));
	}

	/**
	 * vUL supplies mode, accumMonth, startingPeriod, unitFundType and payPeriod. Returns {"0",
	 * "00000000"} when startingPeriod is not before payPeriod.
	 */
	String[] additionAV(String[] vUL, String policyNo, String effDate,
			String planCode) throws Exception {
		String mode = vUL[0];
		String accumMonth = vUL[1];
		String startingPeriod = vUL[2];
		String unitFundType = vUL[3];
		String payPeriod = vUL[4];
		if (startingPeriod.compareTo(payPeriod) >= 0) {
			return new String[] { "0", "00000000" };
		}

		// Depends on lastEffectiveDate, which is set only by forecase, so forecase must run first
		// on this object.
		String lastDueDate = Insure.nextDueDate(mode, lastEffectiveDate,
				payPeriod);

		String startCal = Insure.nextPayPeriod(startingPeriod, mode);
		String avUL = "0.00";
		System.out
				.println("<<<<<<<<<<<<<<<<<<<<<<< calculate av from " + startCal
						+ "  " + payPeriod + ">>>>>>>>>>>>>>>>>>>>");
		// For each pay period after startingPeriod up to payPeriod, it adds the period's account
		// amount and the interest it earns up to lastDueDate. It returns {total, lastDueDate}.
		while (startCal.compareTo(payPeriod) <= 0) {
			String stmpDueDate = Insure.dueDate(mode,
					lastEffectiveDate, startCal);
			String[] result = UL.calULPHAccount(unitFundType, stmpDueDate,
					planCode, startCal, policyNo);
			String addInt = calInterest(result[1], planCode, stmpDueDate,
					lastDueDate, effDate);

			avUL = M.addnum(avUL, result[1], 2);
			avUL = M.addnum(avUL, addInt, 2);
			System.out.println(startCal + "  av--" + result[1]
					+ "  interest--" + addInt);
			startCal = Insure.nextPayPeriod(startCal, mode);
		}
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		return new String[] { avUL, lastDueDate };

	}

	/**
	 * Accrues interest in monthly windows starting the day after the due date, for as long as a
	 * window starts on or before lastDueDate. The last window can end after lastDueDate.
	 */
	private String calInterest(String av, String planCode, String stmpDueDate,
			String lastDueDate, String effDate) throws Exception {
		String tempInt = "0.00";
		String sDate = M.nextdate(stmpDueDate, 1);
		String eDate = DateInfo.nextMonth(stmpDueDate);

		while (sDate.compareTo(lastDueDate) <= 0) {
			String result = ulint.calSumInterestFromDayToDay(av, planCode
					.trim(), sDate, eDate, effDate);
			tempInt = M.addnum(tempInt, result, 2);
			System.out.println(av + "  interest   " + sDate + ":" + eDate
					+ "--" + result);
			// After each window, av is raised by tempInt, the interest total so far, before the
			// next window is priced.
			av = M.addnum(av, tempInt, 2);
			sDate = M.nextdate(eDate, 1);
			eDate = DateInfo.nextMonth(eDate);
		}

		return tempInt;

	}

	/**
	 * Adds whole years and months to a YYYYMMDD date. It wraps a month total over 12 once: for
	 * example, 20101115 with year 1 and month 3 gives 20120215. It shares its name with the
	 * calToDate field, which Java keeps separate.
	 */
	private static String calToDate(String dateFrom, String year, String month) {
		String m = M.addnum(dateFrom.substring(4, 6), month);
		if(M.cmps(m,"12")>0){
			m = M.subnum(m,"12");
			year = M.inc(year);
		}
		String y = M.addnum(dateFrom.substring(0, 4), year);

		return y.concat(M.setlen(m, 2)).concat(dateFrom.substring(6));
	}

	/**
	 * Opens every record file through the constructor, then prints the two loan figures from the
	 * plan-code overload of Loan.getLoan for the same plan, amount and start date at two end
	 * dates.
	 */
	public static void main(String[] args) throws Exception {
		ForecastAVTPRP aa = new ForecastAVTPRP();
		String[] loan = Loan.getLoan("UEA", "000030000", "25521220", "25540320",false,true);
		System.out.println("loan1 -- "+loan[0]+"----"+loan[1]);
		loan = Loan.getLoan("UEA", "000030000", "25521220", "25610219",false,true);
		System.out.println("loan2 -- "+loan[0]+"----"+loan[1]);
	}
}
