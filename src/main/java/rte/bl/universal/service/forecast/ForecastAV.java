/*
 * Projects a universal life policy's account value month by month from its stored records to the
 * point where it lapses, defaults on its loan or reaches its end date, and returns the final
 * status, the outstanding loan and the monthly deduction schedules. The constructor opens the
 * policy, person, name, rider, extra-premium, dependent and premium-holiday files once, and the
 * forecase overloads position those shared records before the helpers read them. The four-argument
 * forecase starts from stored account values, or from caller-supplied recalculation values, and
 * walks the COI and PF lists. For each month it adds interest from ULScanInterest_new and
 * subtracts the charges, the expected premium and the rider premium. Results are written into the
 * shared lastStatus and lastLoan arrays. calculateRiderMode0 and getEMAndEPURate move the shared
 * record cursors, so the order of calls on one instance matters.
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

import rte.bl.universal.scanul.ULScanInterest_new;

import utility.cfile.CFile;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.COI;
import utility.ul.Loan;
import utility.ul.Premium;

public class ForecastAV {
	/**
	 * Record handles opened in the constructor and kept for the object's life; each method
	 * repositions them with equal or equalGreat before reading fields.
	 */
	Mrecord universal;
	Mrecord person;
	Mrecord name;
	Mrecord rider;
	Mrecord extraFile;
	Mrecord dependent;
	/**
	 * Premium-holiday records, read by getLastEffectiveDate and startHoliday, both of which scan
	 * by policy number.
	 */
	Mrecord holiday;
	
	public ForecastAV() throws Exception {
		universal = CFile.opens("universallife@universal");
		person = CFile.opens("person@mstperson");
		name = CFile.opens("name@mstperson");
		rider = CFile.opens("ulrider@universal");
		extraFile = CFile.opens("ulextrapremium@universal");
		dependent = CFile.opens("dependent@mstpolicy");
		holiday = CFile.opens("ulpremiumholiday@universal");
	}

	/**
	 * One interest calculator is shared by every month step, toBeY and calInterest.
	 */
	ULScanInterest_new ulint = new ULScanInterest_new();
	
	
	/**
	 * Passing an empty Vector selects the normal path, which reads account values from AV instead
	 * of taking them from the caller. The calToDate field keeps any value set by an earlier call
	 * on this instance.
	 */
	public Vector forecase(String policyNo, String epuRate,
			String endYear) throws Exception {
		return forecase(policyNo, epuRate, endYear, new Vector());
	}
	
	/**
	 * Set by forecase and read later by additionAV, so additionAV only gives a meaningful date
	 * once forecase has set this field.
	 */
	String lastEffectiveDate = "";

	/**
	 * These arrays are added to the result by reference, so a later forecase call on the same
	 * instance overwrites arrays that an earlier caller already holds.
	 */
	String[] lastStatus= {" ","00000000","0.00"};
	//lastStatus[0]  status code (L, Y, O or T)
	//lastStatus[1]  last status date
	//lastStatus[2]  account value at the last status date
	String[] lastLoan = {"0.00","0.00","00000000"};
	//lastLoan[0] = loan
	//lastLoan[1] = loan interest
	//lastLoan[2] = last Date of loan interest calculation
	String startCalIntDate = "00000000";
	/**
	 * When this is non-blank it replaces the maturity date as the projection end, but only for
	 * policies whose premium period has ended. It is never reset between calls.
	 */
	String calToDate = "";
	public Vector forecase(String policyNo,String epuRate,String endYear,String calToDate) throws Exception {
		this.calToDate = calToDate;
		return forecase(policyNo, epuRate, endYear, new Vector());
	}

	/**
	 * In recalculation mode (flagGen true), every loan balance comes from the plan-code form of
	 * Loan.getLoan using these two values instead of the policy's loan records.
	 */
	String loanAmount = "0.00";
	String loanDate = "00000000";
	boolean flagGen = false;

	/**
	 *
	 * @param policyNo
	 * @param epuRate
	 * @param endYear
	 * @param recalParams
	 *            empty for a normal calculation, otherwise Vector(0) - AV of RP,
	 *            Vector(1) - AV of TP, Vector(2) - loan amount, Vector(3) - loan date,
	 *            Vector(4) - String[] {mode, modeKey, startAvDate, accountCode, additionYear}
	 *            for the additional AV, Vector(5) - String[]
	 * @return lastStatus, lastLoan, COI list, PF list, EP payments, rider payments and due dates
	 */
	public Vector forecase(String policyNo, String epuRate,
			String endYear, Vector recalParams) throws Exception {

		// The policy, then its name record, then its person record must all exist. The person
		// record supplies the birth date and sex used later for the maturity date and COI.
		if (!universal.equal(policyNo))
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ") + universal.name());

		if (!name.equal(universal.get("nameID")))
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ") + name.name() + " (" + universal.get("nameID") + ")");

		if (!person.equal(name.get("personID")))
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ") + person.name() + " (" + name.get("personID") + ")");

		String mode = universal.get("mode");
		// Mode '0' (monthly) is treated as "12" for the pay-period key.
		if (universal.get("mode").charAt(0) == '0') {
			mode = "12";
		}

		// For example, mode "12" gives "0212". The string comparison against payPeriod below
		// decides whether the premium-paying projection or the full-term projection applies.
		String modeKey = "02" + M.setlen(mode, 2);

		// The new effective date from the last closed holiday wins. Without one, the policy's own
		// effective date is used.
		lastEffectiveDate = getLastEffectiveDate(policyNo);
		if(lastEffectiveDate.trim().length()==0){
			lastEffectiveDate = universal.get("effectiveDate");
		}

		System.out.println("lastEffDate............." + lastEffectiveDate);
		TLPlan plan = PlanSpec.getPlan(universal.get("planCode"));

		// The epuRate argument is always replaced by the rate found for endYear, so the caller's
		// value has no effect.
		String[] rates = getEMAndEPURate(policyNo,universal.get("effectiveDate") , endYear);
		String em = rates[0];
		epuRate = rates[1];
		String epPermonth = calEPPermonth(universal.get("sum"),plan.code().trim(), epuRate);

		AV av = new AV(false);
		String avRp = "0.00";
		String avTp = "0.00";
		String accInterest = "0.00";
		loanAmount = "0.00";
		loanDate = "00000000";
		flagGen = false;
		String additionalAVFromRp = "0.00";

		// Recalculation path. The extra RP value from additionAV is added only when its end date
		// is not before the current due date. The due date is then moved forward on the in-memory
		// policy record, and the extra amount is remembered so it can be left out of the first
		// loop's interest base.
		if (recalParams.size() > 0) {
			flagGen = true;
			avRp = (String) recalParams.elementAt(0);
			avTp = (String) recalParams.elementAt(1);
			loanAmount = (String) recalParams.elementAt(2);
			loanDate = (String) recalParams.elementAt(3);

			String[] nextData = additionAV((String[]) recalParams.elementAt(4),"RP",universal.get("effectiveDate"),plan.code().trim());
			
			if(nextData[1].compareTo(universal.get("dueDate"))>=0){
				universal.set("dueDate",nextData[1]);
				avRp = M.addnum(avRp,nextData[0],2);
				additionalAVFromRp = nextData[0];
			}

			String[] epAfterAsofDate = (String[]) recalParams.elementAt(5);

			System.out.println("bingo.........................................Recal.......");

		}
		else {
			// Normal path: the RP and TP account values are read up to endYear.
			avRp = av.avRp(policyNo, endYear);
			avTp = av.avTp(policyNo, endYear);
			System.out.println("bingo.........................................cal......."+avRp+" "+avTp);
		}

		String toEnd = "00000000";
		// While premiums are still being paid, the projection ends at the next due date after
		// lastEffectiveDate. Otherwise it ends at calToDate if set, or else at the maturity date
		// from the plan's endowment years, the insured age and the birth date.
		if(modeKey.compareTo(universal.get("payPeriod"))>0){
			toEnd = Insure.nextDueDate(universal.get("mode"),lastEffectiveDate ,universal.get("payPeriod"));
		}else{
			if(calToDate.trim().length()==0){
				toEnd = Insure.matureDate(universal.get("effectiveDate"),plan.endowmentYear(universal.get("insuredAge")), plan.code().trim(),person.get("birthDate"));
			}else{
				toEnd = calToDate;
			}
		}
		COI coi = new COI(false);
		// The COI and PF lists are read with the same index below, so the two must hold one entry
		// per month in the same order.
		Vector coiList =
				   coi.calForecastCOI(plan.code().trim(),
					policyNo, universal.get("effectiveDate"), toEnd,
				universal.get("insuredAge"),person.get("sex"), universal.get("sum"),
				em);
		Vector pfList =
				   coi.calForecastPF(plan.code().trim(), policyNo,
				universal.get("effectiveDate"), toEnd);
		String allAv = M.addnum(avRp, avTp, 2);
		String dueDate = universal.get("dueDate");
		// Interest accrues from today's system date until the first deduction month moves this
		// forward.
		startCalIntDate = DateInfo.sysDate();
		String effectiveDate = universal.get("effectiveDate");
		/*
		 * First loop: for an in-force policy, fill missing months back to the due date,
		 * then deduct interest-adjusted COI and PF month by month until the due date is
		 * reached; at the due date the EP and rider premium are also deducted.
		 */
		Vector vEPPayment = new Vector();
		Vector vRiderPayment = new Vector();
		Vector vPremiumHoliday = new Vector();
		// A current holiday start, if any, is always the first entry of the holiday list.
		String aStartHoliday = startHoliday(policyNo);
		if(aStartHoliday.compareTo("00000000")>0){
			vPremiumHoliday.addElement(aStartHoliday);
		}
		Vector vCOI = new Vector();
		Vector vPF = new Vector();
		int i = 0;
		// Once a rider premium cannot be covered, or no rider line is found, this stays "N" for
		// every later month.
		String rider="Y";
		System.out.println("==========================start status i ====================");

		// The catch-up loop runs only for a policy with status 'I'. For any other status, the
		// second loop starts from the first COI month.
		if (universal.get("policyStatus1").charAt(0) == 'I' && coiList.size() > 0) {
			String[] coiObj = (String[]) coiList.elementAt(0);
			// Fills zero-charge months back to the due date. For example, with due date 25600115
			// and a first COI month of 25600415, the months 25600315, 25600215 and 25600115 are
			// inserted at the front of both lists.
			if (coiObj[0].compareTo(dueDate) > 0) {
				String sNextDate2 = DateInfo.previousMonth(coiObj[0]);
				while (sNextDate2.compareTo(dueDate) >= 0) {
					coiList.insertElementAt(new String[] {sNextDate2, "0.00"}, 0);
					pfList.insertElementAt(new String[] {sNextDate2, "0.00"}, 0);
					System.out.println("sNextDate............." + sNextDate2);
					sNextDate2 = DateInfo.previousMonth(sNextDate2);
				}
			}

			for (i = 0; i < coiList.size(); i++) {
				String[] coiObj2 = (String[]) coiList.elementAt(i);
				String[] pfObj = (String[]) pfList.elementAt(i);
				// Zero-charge months add neither interest nor deductions, so startCalIntDate stays
				// put and the next charged month takes interest over the whole gap.
				if (M.cmps(coiObj2[1], "0.00")> 0) {
					// The base for this interest leaves out the additional RP value added in
					// recalculation mode.
					accInterest = ulint.calSumInterestFromDayToDay(M.subnum(allAv,additionalAVFromRp,2), plan.code().trim(), startCalIntDate,
							coiObj2[0], effectiveDate, "RP");
					allAv = M.subnum(M.subnum(M.addnum(allAv, accInterest, 2), coiObj2[1], 2), pfObj[1], 2);
					startCalIntDate = M.nextdate(coiObj2[0], 1);
					System.out.println(coiObj2[0] + "    allAv ============" + allAv + "  " + coiObj2[1] +
							"  " + pfObj[1] + "  " + accInterest);
				}
				vCOI.addElement(coiObj2);
				vPF.addElement(pfObj);
				// At the first month on or after the due date, the expected premium and the rider
				// premium are deducted and the month is recorded. i is then advanced past that
				// month so the second loop resumes at the following one.
				if (dueDate.compareTo(coiObj2[0]) <= 0) {
					rates = getEMAndEPURate(policyNo,universal.get("effectiveDate") ,coiObj2[0]);
					em = rates[0];
					epuRate = rates[1];
					epPermonth = calEPPermonth(universal.get("sum"),plan.code().trim(), epuRate);
					if(M.cmps(epPermonth,"0.00")>0){
						String[] eppay = new String[2];
						eppay[0] = coiObj2[0];
						eppay[1] = epPermonth;
						allAv = M.subnum(allAv, eppay[1]);
						vEPPayment.addElement(eppay);
					}


					if(rider.charAt(0)=='Y'){
						String[] riderPay = calculateRiderMode0(policyNo,coiObj2[0]);
						if(riderPay[0].compareTo("00000000")>0){
							String ariderPay = M.addnum(riderPay[1],riderPay[2]);
							// The rider premium is taken only when the account value covers
							// premium plus extra; otherwise riders are dropped for the rest of the
							// projection.
							if(M.cmps(allAv,ariderPay)>=0){
								allAv = M.subnum(allAv,ariderPay,2);
								vRiderPayment.addElement(riderPay);
								System.out.println("-----------after subnum rider -- "+allAv+"   "+ariderPay);

							}else{
								rider="N";
							}
						}else{
							rider="N";
						}
					}
					vPremiumHoliday.addElement(coiObj2[0]);
					i++;
					break;
				}
			}

		}
		// Premium still payable: the status becomes "L" at the next due date, with interest added
		// unless the policy is already 'L'. The loan is valued the day before, and the method
		// returns without running the second loop.
		if(modeKey.compareTo(universal.get("payPeriod"))>0){
			lastStatus[0] = "L";
			lastStatus[1] =Insure.nextDueDate(universal.get("mode"),lastEffectiveDate ,universal.get("payPeriod"));
			String accBonusInterest1="0.00";
			if(universal.get("policyStatus1").charAt(0)!='L'){
				accBonusInterest1 = ulint.calSumInterestFromDayToDay(allAv,
							plan.code().trim(), startCalIntDate, M.nextdate(lastStatus[1],-1), effectiveDate, "RP");
			}
			lastStatus[2] = M.addnum(allAv, accBonusInterest1, 2);
			String[] loans=null;
			if(flagGen){
				loans = Loan.getLoan(plan.code().trim(), loanAmount,
									 loanDate, M.nextdate(lastStatus[1],-1), false,
									 true);
			}else{
				loans = Loan.getLoan(policyNo,
									 M.nextdate(lastStatus[1],-1), false,
									 true);
			}

			lastLoan[0] = loans[0];
			lastLoan[1] = loans[1];
			lastLoan[2] = M.nextdate(lastStatus[1],-1);

			Vector retVector = new Vector();
			retVector.addElement(lastStatus);
			retVector.addElement(lastLoan);
			retVector.addElement(vCOI);
			retVector.addElement(vPF);
			retVector.addElement(vEPPayment);
			retVector.addElement(vRiderPayment);
			retVector.addElement(vPremiumHoliday);

			return retVector;
		}

		System.out.println("==========================start  holiday================================");
		// After a month in which the loan reads zero, loan checks stop for all later months.
		boolean isHasLoan = true;

		for (; i < coiList.size(); i++) {
			String[] coiObj2 = (String[]) coiList.elementAt(i);
			String[] pfObj = (String[]) pfList.elementAt(i);
			accInterest = ulint.calSumInterestFromDayToDay(allAv,
					plan.code().trim(), startCalIntDate, coiObj2[0], effectiveDate, "RP");
			String aaccGrossAv = M.addnum(allAv, accInterest, 2);
			String[]loanObj=null;

			if(isHasLoan){
				//get loan up to the current date (coiObj2[0])
				if(flagGen){
					loanObj= Loan.getLoan(plan.code().trim(),loanAmount,loanDate,coiObj2[0],false,true);
				}else{
					loanObj = Loan.getLoan(policyNo,coiObj2[0],false,true);
				}
				if(M.cmps(loanObj[0],"000000000")==0){
					isHasLoan = false;
				}
				// When the gross value falls below loan plus loan interest, toBeY finds the exact
				// day and the loop stops early. i then stays below the list size, so no "T" status
				// is set.
				if(M.cmps(aaccGrossAv,M.addnum(loanObj[0],loanObj[1],2))<0){
					toBeY(policyNo,startCalIntDate,coiObj2[0],allAv,plan,effectiveDate);
					break;
				}
			}
			System.out.println(coiObj2[0] + "    allAv ============" + allAv + "  " + coiObj2[1] +
							   "  " + pfObj[1] + "  " + accInterest+"  "+epPermonth);
			// The order is interest added, then COI and PF deducted, then expected premium, then
			// rider premium.
			allAv = M.subnum(M.subnum(M.addnum(allAv, accInterest, 2),coiObj2[1], 2),pfObj[1], 2);
			System.out.println("---------------------after cal COI------------" + allAv);
			vCOI.addElement(coiObj2);
			vPF.addElement(pfObj);
			//expected premium for this month
			rates = getEMAndEPURate(policyNo,universal.get("effectiveDate") ,coiObj2[0]);
			em = rates[0];
			epuRate = rates[1];
			epPermonth = calEPPermonth(universal.get("sum"),plan.code().trim(), epuRate);

			if(M.cmps(epPermonth,"0.00")>0){
				String[] eppay = new String[2];
				eppay[0] = coiObj2[0];
				eppay[1] = epPermonth;
				allAv = M.subnum(allAv, eppay[1]);
				vEPPayment.addElement(eppay);
			}

			if(rider.charAt(0)=='Y'){
				String[] riderPay = calculateRiderMode0(policyNo,coiObj2[0]);
				if(riderPay[0].compareTo("00000000")>0){
					String ariderPay = M.addnum(riderPay[1],riderPay[2]);
					if(M.cmps(allAv,ariderPay)>=0){
						allAv = M.subnum(allAv,ariderPay,2);
						vRiderPayment.addElement(riderPay);
						System.out.println("-----------after subnum rider -- "+allAv+"   "+ariderPay);

					}else{
						rider="N";
					}
				}else{
					rider="N";
				}
			}



			startCalIntDate = M.nextdate(coiObj2[0], 1);
			// A value at or below zero ends the projection with status "O" at this month. That
			// month is not added to the holiday list.
			if (M.cmps(allAv, "0") <= 0) {
				lastStatus[0] = "O";
				lastStatus[1] = coiObj2[0];
				lastStatus[2] = M.addnum(allAv, "0.00");
				break;
			}
			vPremiumHoliday.addElement(coiObj2[0]);

		}
		System.out.println("============================== lapse ==============================");
		// Reaching the end of the list means the policy lasted to toEnd. The status becomes "T",
		// with interest up to the day before toEnd and the loan valued on that day.
		if (i == coiList.size()) {

			String accBonusInterest1 = ulint.calSumInterestFromDayToDay(allAv, plan.code().trim(), startCalIntDate,  M.nextdate(toEnd,-1), effectiveDate, "RP");
			lastStatus[0] = "T";
			lastStatus[1] = toEnd;
			lastStatus[2] = M.addnum(allAv, accBonusInterest1, 2);
			String[]loans=null;
			if(flagGen){
				System.out.println("lastLoanAmount----"+loanDate+"  "+M.nextdate(toEnd,-1));
				loans = Loan.getLoan(plan.code().trim(), loanAmount,
									 loanDate, M.nextdate(toEnd,-1), false,
									 true);
				System.out.println(loans[0]+"     "+loans[1]);
			}else{
				loans = Loan.getLoan(policyNo,
									 M.nextdate(toEnd,-1), false,
									 true);
			}


			lastLoan[0] = loans[0];
			lastLoan[1] = loans[1];
			lastLoan[2] = M.nextdate(toEnd,-1);
		}

		// The result layout matches the early return: status, loan, COI, PF, expected-premium
		// payments, rider payments, holiday months.
		Vector lastResult = new Vector();
		lastResult.addElement(lastStatus);
		lastResult.addElement(lastLoan);
		lastResult.addElement(vCOI);
		lastResult.addElement(vPF);
		lastResult.addElement(vEPPayment);
		lastResult.addElement(vRiderPayment);
		lastResult.addElement(vPremiumHoliday);
		return lastResult;

	}

	/**
	 * Each closed holiday (endDate not all zeros) overwrites the result, so the last closed record
	 * in key order wins. Returns an empty string when there is none.
	 */
	private String getLastEffectiveDate(String policyNo){
		String retDate = "";
		for( boolean ret = holiday.equalGreat(policyNo); ret && policyNo.compareTo(holiday.get("policyNo"))==0; ret = holiday.next()){
			if(holiday.get("endDate").compareTo("00000000")!=0){
				retDate = holiday.get("newEffectiveDate");
			}
		}

		return retDate ;
	}


	/**
	 * Only the last record with a key at or below policyNo+"99" is checked. Its start date is
	 * returned when it has flag 'H' and belongs to this policy; otherwise "00000000" is returned.
	 */
	private String startHoliday(String policyNo){
		if(holiday.equalLess(policyNo+"99") && holiday.get("flag").charAt(0) == 'H' ){

			if(policyNo.compareTo(holiday.get("policyNo"))==0){
				return holiday.get("startDate");
			}
		}

		return "00000000";
	}

	/**
	 * Steps one day at a time from fromDate to toDate, adding a single day's interest at six
	 * decimals and comparing the value with loan plus interest. After the loop the status is set
	 * to "Y" with the current fromDate, which is the day after toDate when no day crosses.
	 */
	public void toBeY(String policyNo,String fromDate,String toDate,String allAv,TLPlan plan, String effectiveDate)throws Exception{
		String[] loan = null;
		System.out.println("----------------------------------------------toBeY---------------------------------------");
		while(fromDate.compareTo(toDate)<=0){
			System.out.println(fromDate+"...... av before ............"+allAv);
			String bAccBonusInterest =ulint.calSumInterestFromDayToDay(allAv,
						plan.code().trim(), fromDate, fromDate, effectiveDate, "RP");

			allAv = M.addnum(allAv,bAccBonusInterest,6);
			if(flagGen){
				loan = Loan.getLoan(plan.code().trim(),loanAmount,loanDate,fromDate,false,true);
			}else{
				loan = Loan.getLoan(policyNo,fromDate,false,true);
			}
			System.out.println(fromDate+"   av after interest ............"+allAv+"-----"+bAccBonusInterest+"  loan---"+loan[0]+" <><> "+loan[1]);
			if(M.cmps(allAv,M.addnum(loan[0],loan[1],2))<0){
				lastLoan[0] = loan[0];
				lastLoan[1] = loan[1];
				lastLoan[2] = fromDate;
				lastStatus[0] = "Y";
				lastStatus[1] = fromDate;
				lastStatus[2] =  M.addnum(allAv,"0.00");

				break;
			}
			fromDate = M.nextdate(fromDate,1);
		}
		if( loan != null  ){
			lastLoan[0] = loan[0];
			lastLoan[1] = loan[1];
			lastLoan[2] = fromDate;
		}
		lastStatus[0] = "Y";
		lastStatus[1] = fromDate;
		lastStatus[2] =  M.addnum(allAv,"0.00");
	}
	
	/**
	 * Collects the policy's rider, extra-premium and dependent records and prices them for the
	 * policy year after the age at date. For example, a policy age beginning "05" gives riderDate
	 * "0601". Columns 1 and 2 are summed over every line except TP and RP. The universal record's
	 * mode is left at "0" for later readers of that record.
	 */
	public String[] calculateRiderMode0(String policyNo, String date) throws Exception {
		if (!universal.equal(policyNo))
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ") + universal.name());

		Vector vRider = new Vector();
		Vector vExtra = new Vector();
		Vector vDep = new Vector();
		for (boolean rtn = rider.equalGreat(policyNo); rtn && policyNo.compareTo(rider.get("policyNo")) == 0; rtn = rider.next())
			vRider.addElement(rider.copy());

		for (boolean rtn = extraFile.equalGreat(policyNo); rtn && policyNo.compareTo(extraFile.get("policyNo")) == 0; rtn = extraFile.next())
			vExtra.addElement(extraFile.copy());

		for (boolean rtn = dependent.equalGreat(policyNo); rtn && policyNo.compareTo(dependent.get("policyNo")) == 0; rtn = dependent.next())
			vDep.addElement(dependent.copy());

		universal.set("mode", "0");
		String policyAge = Insure.calPolicyAge(universal.get("effectiveDate"), date);
		String riderDate = M.setlen(M.inc(policyAge.substring(0, 2)), 2) + "01";
		Vector vRiderResult = Premium.calculateRider(universal.copy(), null, vRider, vExtra, vDep, riderDate, true);
		// Slot 0 stays "00000000" when no rider line is found, which the callers treat as having
		// no rider.
		String[] data = new String[] {"00000000", "000000000", "000000"};
		for (int i = 0; i < vRiderResult.size(); i++) {
			String[] riderObj = (String[]) vRiderResult.elementAt(i);
			if(riderObj[0].compareTo("TP")!=0 && riderObj[0].compareTo("RP")!=0 ){
				data[0] = date;
				data[1] = M.addnum(data[1],riderObj[1],0);
				data[2] = M.addnum(data[2],riderObj[2],0);
			}
		}
		return data;
	}

	/**
	 * The sum-assured units are multiplied by the EPU rate and divided by 12. For example, 100
	 * units at rate 2.4 give 240 a year and 20 a month.
	 */
	public String calEPPermonth(String sa, String plancode, String epuRate) {
		return M.divide(M.multiply(sumUnit(sa, plancode), epuRate, 1), "12", 0);
	}


	private String sumUnit(String sa, String planCode) {
		// ThanaPitak plans shift the sum assured by four digits; all other plans shift by three.
		if (PlanType.isThanaPitak(planCode)) {
			return M.rshift(sa, 4, '0');
		}
		return M.rshift(sa, 3, '0');
	}


	/**
	 * Scans the policy's RP extra-premium records. Each record covers a date range built from
	 * startYear and noOfYear around the effective date, inclusive at both ends. A later matching
	 * record overrides an earlier one, and the defaults are "0.0" and "0.00". For example, with
	 * effective date 25600301, startYear 3 and noOfYear 2, the range runs from 25620301 to
	 * 25640301.
	 */
	public String[] getEMAndEPURate(String policyNo,String effectiveDate,String cvtDate) throws Exception{
		String[] em = new String[]{"0.0","0.00"};
		boolean rtn = extraFile.equalGreat(policyNo + M.stou("RP"));
		if (rtn && (policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo") + extraFile.get("extraType")) == 0) {
			while (rtn && (policyNo + M.stou("RP")).compareTo(extraFile.get("policyNo") + extraFile.get("extraType")) == 0) {
				String startDate2 = toDate(effectiveDate,extraFile.get("startYear"));
				String endDate2 = toDate(effectiveDate,M.addnum(extraFile.get("startYear"), extraFile.get("noOfYear")));
				if(startDate2.compareTo(cvtDate)<=0 && endDate2.compareTo(cvtDate)>=0){
					em[0] = extraFile.get("EmRate");
					em[1] = extraFile.get("EPURate");
				}
				rtn = extraFile.next();
			}
			return em;
		}
		return em;
	}

	/**
	 * Moves the date forward by year minus one years. For example, 25600301 with year "3" gives
	 * 25620301.
	 */
	private String toDate(String effectDate,String year){
		String inc = M.dec(year);
		String toYear = M.addnum(effectDate.substring(0,4),inc);
		return toYear + effectDate.substring(4);
	}

	
	/**
	 * Returns zero and "00000000" when the start is not before additionYear. Otherwise, for each
	 * pay period after startAvDate through additionYear, it takes the RP account amount at that
	 * period's due date, adds interest up to toDate and sums the results, returning the total with
	 * toDate.
	 */
	String[] additionAV(String[] additionData,String BT,String effectiveDate,String planCode) throws Exception{
		String mode =additionData[0];
		String modeKey = additionData[1];
		String startAvDate=additionData[2];
		String accountCode =additionData[3];
		String additionYear = additionData[4];

		if(startAvDate.compareTo(additionYear)>=0){
			return new String[]{"0","00000000"};
		}
		String toDate = Insure.nextDueDate(mode,lastEffectiveDate,additionYear) ;
		String avDate = Insure.nextPayPeriod(startAvDate,mode);
		String allAv="0.00";
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<< calculate av from "+avDate+"  "+additionYear+">>>>>>>>>>>>>>>>>>>>");
		while (avDate.compareTo(additionYear) <= 0) {
			String dueDate = Insure.dueDate(mode,lastEffectiveDate,avDate);
			String[]arr = UL.calULPHAccount(accountCode,dueDate,planCode,avDate,BT);
			String interest = calInterest(arr[1],planCode,dueDate,toDate,effectiveDate);
			allAv = M.addnum(M.addnum(allAv,arr[1],2),interest,2);
			System.out.println(avDate+"  av--"+arr[1]+"  interest--"+interest);
			avDate = Insure.nextPayPeriod(avDate,mode);

		}
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

		return new String[]{allAv,toDate};
	}

	/**
	 * Walks monthly steps from the day after fromDate until the start passes toDate, summing each
	 * step's interest and raising the base by the running total.
	 */
	private String calInterest(String av,String planCode,String fromDate,String toDate,String effectiveDate) throws Exception{
		String interest="0.00";
		String startDate = M.nextdate(fromDate,1);
		String endDate = DateInfo.nextMonth(fromDate);
		while(startDate.compareTo(toDate)<=0){
			String in = ulint.calSumInterestFromDayToDay(av,planCode.trim(), startDate, endDate, effectiveDate, "RP");
			interest = M.addnum(interest,in,2);
			System.out.println(av+"  interest   "+startDate+":"+endDate+"--"+in);
			av = M.addnum(av,interest,2);
			startDate = M.nextdate(endDate,1);
			endDate = DateInfo.nextMonth(endDate);
		}
		return interest;
	}
	/**
	 * Adds key months to the effective date's month, carrying into the year past 12, then adds the
	 * years. For example, 25600815 with year "1" and key "6" gives 25620215.
	 */
	private static String calToDate(String effectDate,String year,String key){
		String month = M.addnum(effectDate.substring(4,6),key);
		if(M.cmps(month,"12")>0){
			month = M.subnum(month,"12");
			year = M.inc(year);
		}
		String toYear = M.addnum(effectDate.substring(0,4),year);
		return toYear + M.setlen(month,2)+effectDate.substring(6);
	}


	/**
	 * Prints principal and interest from the plan-code loan calculation for two fixed sample
	 * inputs.
	 */
	public static void main(String[] arg) throws Exception{
		String[] loan = Loan.getLoan("UEA","000030000","25521220","25540320",false,true);
		System.out.println("loan1 -- "+loan[0]+"----"+loan[1]);
		String[] loan1 = Loan.getLoan("UEA","000030000","25521220","25610219",false,true);
		System.out.println("loan2 -- "+loan1[0]+"----"+loan1[1]);
	}

}
