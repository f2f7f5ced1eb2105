/*
 * Projects a universal life policy's account value day by day from a start date to a scan end
 * date. It returns the final status, the loan, each COI, fee, extra premium and rider deduction,
 * monthly interest summaries, the adjusted regular (RP) and top-up (TP) premium series and the
 * holiday dates. startScanULMaster loads the policy through initProcess, then walks each date:
 * scanStatusB credits premiums on due dates, and scanStatusI checks loan cover, takes monthly
 * charges through findDeductFromTPSerie and writes daily interest rows into the temp file ti.
 * summaryPermonth folds those rows into the series balances before each deduction and at the end.
 */
package rte.bl.universal.service.forecast;

import insure.Insure;
import insure.PlanSpec;
import insure.PlanType;
import insure.TLPlan;
import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.bl.universal.scanul.ULScanInterest_new;

import utility.cfile.CFile;
import utility.cfile.TempFile;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.COI;
import utility.ul.Loan;
import utility.ul.LoyaltyBonus;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class ForecastAVServer
{
	/**
	 * Record cursors opened by the constructors. universal, name and person are positioned by
	 * equal lookups, and every later get reads whatever row the last lookup left current, so the
	 * scan depends on universal staying on the policy.
	 */
	Mrecord		universal,
				riderFile,
				name,
				person,
				extraFile,
				holFile,
				force,
				balance,
				topup,
				ulstatement,
				ulInterest;
	/**
	 * av supplies the starting RP and TP series and the RP account value used by getNAR; only the
	 * no-argument constructor creates it and loan.
	 */
	AV			av;
	COI			coi;
	Loan		loan;

	UlStatement	state;
	UlAccount	account;
	
	/**
	 * Supplies rider charges through calculateRiderMode0.
	 */
	ForecastAV	fc_ac;
	/**
	 * Computes interest between two dates for calInterest and for the daily interest rows.
	 */
	ULScanInterest_new	ulint=new ULScanInterest_new();

	/**
	 * Each series entry is a String[] whose element 3 is the running balance and element 4 the pay
	 * date that keys its interest rows in ti; scanStatusB, summaryPermonth, findDeductFromTPSerie
	 * and the three return methods change element 3 in place. The v-prefixed vectors collect
	 * result rows and only grow.
	 */
	Vector		tpSerie=new Vector(),
				rpSerie=new Vector(),
				vEP=new Vector(),
				vRider=new Vector(),
				vHoliday=new Vector(),
				vDcoi=new Vector(),
				vDpf=new Vector(),
				vInterest=new Vector(),
				vOtherDeduct=new Vector(),
				vall=new Vector();

	/**
	 * Last date of the current scan, set by the three-argument startScanULMaster; scanStatusI
	 * writes interest rows only for dates before it.
	 */
	String lastScanDate="";

	/**
	 * Opens the policy and person files and builds the services the scan needs, including the temp
	 * file ti for daily interest rows.
	 */
	public ForecastAVServer() throws Exception
	{
		universal	= CFile.opens("universallife@universal");
		riderFile	= CFile.opens("ulrider@universal");
		extraFile	= CFile.opens("ulextrapremium@universal");
		name		= CFile.opens("name@mstperson");
		person		= CFile.opens("person@mstperson");
		topup		= CFile.opens("topupdetail@universal");
		holFile		= CFile.opens("ulpremiumholiday@universal");
		force		= CFile.opens("ulforce@universal");	
 		balance		= CFile.opens("ulbalanceaccount@universal");
		av			= new AV(false);
		coi			= new COI(false);
		loan		= new Loan();
		fc_ac		=new ForecastAV();
		
		System.out.println("bingo................................................................ffffff");
		// One row per policy, premium type, series pay date and calculation date; the widths 8, 2,
		// 8, 8 and 17 follow the field order.
		ti=new TempFile(
				new String[] {"policyNo","premiumType","tpPayDate","calDate","interest"},
				new int[] {8,2,8,8,17});
		ti.setNoOfKey(1);
		// The single key covers the first four fields, so getInterestDet and getInterestPermonth
		// can reach every row of one series entry by its three-field prefix.
		ti.setKey(0,new String[] {"policyNo","premiumType","tpPayDate","calDate"});	
		System.out.println("bingo................................................................ffffff");
	}
	/**
	 * Opens the same files, then locates the policy, its name and its person and loads the plan,
	 * throwing if any lookup fails. It does not create av, loan or ti, which the scan methods use.
	 */
	public ForecastAVServer(String policyNo) throws Exception
	{
		universal	= CFile.opens("universallife@universal");
		riderFile	= CFile.opens("ulrider@universal");
		extraFile	= CFile.opens("ulextrapremium@universal");
		name		= CFile.opens("name@mstperson");
		person		= CFile.opens("person@mstperson");
		topup		= CFile.opens("topupdetail@universal");
		holFile		= CFile.opens("ulpremiumholiday@universal");
		force		= CFile.opens("ulforce@universal");	
 		balance		= CFile.opens("ulbalanceaccount@universal");
		coi			= new COI(false);
		fc_ac		=new ForecastAV();
	
		// Find Universal Life
		if (! universal.equal(policyNo))
			throw new Exception("Not found this policy");
		if (! name.equal(universal.get("nameID")))
			throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+name.name()+" ("+universal.get("nameID")+")");

		if (! person.equal(name.get("personID")))
			throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+person.name()+" ("+name.get("personID")+")");
			
		universal.get("payPeriod");
		
		plan							= PlanSpec.getPlan(universal.get("planCode"));
	}

	/**
	 * Copied from the caller's vector by the four-argument startScanULMaster: RP and TP account
	 * values, loan amount and loan date.
	 */
	String f_avRp="0.00",
		f_avTp="0.00",
		f_loanAmount="0.00",
		f_loanDate="00000000";

	/**
	 * Set by the four-argument startScanULMaster just before it calls the three-argument form,
	 * which then clears it and skips initProcess so the series changes already made are kept.
	 */
	boolean flagGen=false;

	/**
	 * Value credited to the first matching RP entry by the four-argument startScanULMaster; stays
	 * 0.00 when nothing is credited.
	 */
	String f_additionAV="0.00";
	/**
	 * Start date for due-date arithmetic in additionAV: the new effective date of an ended premium
	 * holiday, or the policy effective date when getLastEffectiveDate finds none.
	 */
	String lastEffectiveDate="";
	TLPlan plan;

	/**
	 * Forecast that first credits premiums for the pay periods up to a given end period. values
	 * needs at least six elements: four Strings, then at index 4 a String[] of mode, previous
	 * date, pay period, last premium and end period for additionAV, and a String[] at index 5.
	 */
	public Vector startScanULMaster(String policyNo,String startDate,String endDate,Vector values) throws Exception
	{

		System.out.println("FORCASTWITH  new vec ---------------->"+policyNo+"  "+startDate+"  "+endDate);
		initProcess(policyNo,startDate,endDate);

		
		f_avRp=(String)values.elementAt(0);
		f_avTp=(String)values.elementAt(1);
		f_loanAmount=(String)values.elementAt(2);
		f_loanDate=(String)values.elementAt(3);
		
		// addV is {added account value, next due date}; additionAV returns {"0","00000000"} when
		// the pay period already reaches the end period.
		String[] addV=additionAV((String[])values.elementAt(4),"RP",universal.get("effectiveDate"),plan.code().trim());

			// The due date is moved and the value credited only when the projected next due date
			// is not earlier than the stored one; the new due date is set on universal, where the
			// lapse branch of scanStatusI reads it.
			if(addV[1].compareTo(universal.get("dueDate"))>=0)
			{
				universal.set("dueDate",addV[1]);

				// The value goes to the first RP entry whose pay date is 00000001 and to no other;
				// with no such entry the due date still moves but nothing is credited.
				for(int i=0;i<rpSerie.size();i++)
				{
					String[] en 	= (String[])rpSerie.elementAt(i);
					if(en[4].compareTo("00000001")==0)
					{
						en[3]=M.addnum(en[3],addV[0],2);		
				    	rpSerie.setElementAt(en,i);
				    	f_additionAV=addV[0];
				    	break;					    	
					}
				}
			}
			String[] extraValue=(String[])values.elementAt(5);

			System.out.println("bingo.........................................Recal.......");
			flagGen=true;
          	// initProcess already ran above, and flagGen makes the three-argument form skip it;
          	// running it again would reload rpSerie and drop the credit just made.
          	return startScanULMaster(policyNo,startDate,endDate);
	}

	/**
	 * Sums, for each pay period after payPeriod up to endDate, the account value credited from
	 * lastPrem plus the interest it earns until one common next due date. Periods are compared as
	 * strings, so a payPeriod equal to or past endDate returns at once with zero.
	 */
	String[] additionAV(String[] input,String premiumType,String effectiveDate,String planCode) throws Exception
	{

		String	mode				=input[0],
				prevDate			=input[1],
				payPeriod			=input[2],
				lastPrem		    =input[3],
				endDate				=input[4];

		if (payPeriod.compareTo(endDate) >= 0)
			return new String[] {"0","00000000"};

		// nextDueDate is computed once from lastEffectiveDate and endDate, so every period's
		// interest runs to the same date, and it is also returned as the new due date.
		String	nextDueDate		= Insure.nextDueDate(mode,lastEffectiveDate,endDate),
				cPayPeriod		= Insure.nextPayPeriod(payPeriod,mode),
				av				= "0.00";

		System.out.println("<<<<<<<<<<<<<<<<<<<<<<< calculate av from "+cPayPeriod+"  "+endDate+">>>>>>>>>>>>>>>>>>>>");
		while (cPayPeriod.compareTo(endDate) <= 0)
		{
			String dueDate				= Insure.dueDate(mode,lastEffectiveDate,cPayPeriod);
			// ulp[1] is the part of lastPrem credited to the account for this period; the same
			// lastPrem is used for every period.
			String[] ulp				= UL.calULPHAccount(lastPrem,dueDate,planCode,cPayPeriod,premiumType);
			String interest				= calInterest(ulp[1],planCode,dueDate,nextDueDate,effectiveDate);
			
			// Credit and interest are added into av at 2 decimal places on each pass.
			av							= M.addnum(M.addnum(av,ulp[1],2),interest,2);
			System.out.println(cPayPeriod+"  av--"+ulp[1]+"  interest--"+interest);
			cPayPeriod					= Insure.nextPayPeriod(cPayPeriod,mode);
		}

		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		return new String[] {av,nextDueDate};	
	}
	/**
	 * Adds up monthly interest from the day after date to endDate, one calendar month at a time.
	 * sum grows by each month's interest, so interest is compounded monthly.
	 */
	private String calInterest(String sum,String planCode,String date,String endDate,String effectiveDate) throws Exception
	{
		
		// The first window runs from the day after date to DateInfo.nextMonth(date), and each
		// later window starts the day after the previous end. Only the window start is checked
		// against endDate, so the last window may end after endDate.
		String interest="0.00",
				sDate=M.nextdate(date,1),
				eDate=DateInfo.nextMonth(date);
		while(sDate.compareTo(endDate)<=0)
		{
			
			// Each window's interest is computed on sum, which by then already holds the interest
			// of earlier windows.
			String tmp=ulint.calSumInterestFromDayToDay(sum,planCode.trim(),sDate,eDate,effectiveDate,"RP");
	
			interest=M.addnum(interest,tmp,2);
			System.out.println(sum+"  interest   "+sDate+":"+eDate+"--"+tmp);	
			
			sum=M.addnum(sum,tmp,2);
			sDate=M.nextdate(eDate,1);
			eDate=DateInfo.nextMonth(eDate);
		}
		return interest;
	}	

	/**
	 * Prepares one scan: checks the policy, loads the RP and TP series as of startDate, sets
	 * lastEffectiveDate and plan, and resets firstLoan so the first scanned day fetches the loan.
	 */
	private void initProcess(String policyNo,String startDate,String endDate) throws Exception
	{
		
		if (! universal.equal(policyNo))
			throw new Exception("Not found this policy");
		// The status must be one of the letters I, H or B; any other status ends the forecast with
		// an exception.
		if("IHB".indexOf(universal.get("policyStatus1"))<0)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 \u00a4\u00d3\u00b9\u00c7\u00b3 av \u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00ca\u00b6\u00d2\u00b9\u00d0\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7 (")+universal.get("policyStatus1")+")");	
		// A policy with an active force record dated on or before startDate cannot be forecast.
		if (inForce(universal.get("policyNo"),startDate))
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 \u00a4\u00d3\u00b9\u00c7\u00b3 av \u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00a1\u00c5\u00e9\u00a2\u00d2\u00b4\u00bc\u00c5\u00e1\u00c5\u00e9\u00c7 (\u00cd\u00c2\u00d9\u00e8\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 force \u00e1\u00c5\u00e9\u00c7"));	

		Loan.getLoanRateForForecast(universal.get("planCode"),false);

		// Reloading the series discards changes from an earlier scan on this instance; the result
		// vectors such as vDcoi are not cleared here.
		rpSerie							= av.getAvRpSeries(policyNo,startDate);
		tpSerie							= av.avTpSeries(policyNo,startDate);

		lastEffectiveDate=getLastEffectiveDate(policyNo);
		if(lastEffectiveDate.trim().length()==0)
			lastEffectiveDate=universal.get("effectiveDate");

		plan							= PlanSpec.getPlan(universal.get("planCode"));
		// firstLoan makes scanStatusI read the loan on the first day even while lastLoan still
		// shows zero.
		firstLoan=true;

		
	}
/**
 * Main daily loop from startDate to lastScanDate. It ends early only when scanStatusI returns
 * false, and it always returns a vector of eleven elements in the order added below.
 */
public Vector startScanULMaster(String policyNo,String startDate,String lastScanDate) throws Exception
	{
		
		// After the four-argument form, initProcess has already run and the series have been
		// adjusted; running it again would undo that.
		if(flagGen)
			flagGen=false;
		else
			initProcess(policyNo,startDate,lastScanDate);

		// name and person are positioned for this policy; person supplies birthDate for the
		// maturity date and sex for the COI rate.
		if (! name.equal(universal.get("nameID")))
			throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+name.name()+" ("+universal.get("nameID")+")");

		if (! person.equal(name.get("personID")))
			throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+person.name()+" ("+name.get("personID")+")");
			
		universal.get("payPeriod");

		// A policy already on holiday records its status date as the first holiday entry.
		if(universal.get("policyStatus1").charAt(0)=='H')
		{	
			vHoliday.addElement(universal.get("policyStatusDate1"));
	
		}
		
		String sDate									= startDate;
		
		// Days before maturedDate are projected; on days from it onward only the terminal status
		// is recorded.
		String maturedDate=Insure.matureDate(universal.get("effectiveDate"),plan.endowmentYear(universal.get("insuredAge")),plan.code().trim(),person.get("birthDate"));
		// 99999999 asks for a scan up to maturity.
		if(lastScanDate.compareTo("99999999")==0)
			lastScanDate=maturedDate;

		this.lastScanDate=lastScanDate;
		while (sDate.compareTo(lastScanDate) <= 0)
		{
			
			
			if(sDate.compareTo(maturedDate)<0)
			{
				// For status B, scanStatusB is called every day with the period after the stored
				// payPeriod; it acts only on that period's due date and then advances payPeriod,
				// so each period is credited once.
				if(universal.get("policyStatus1").charAt(0)=='B')
					scanStatusB(sDate,universal.get("policyNo"),Insure.nextPayPeriod(universal.get("payPeriod"),universal.get("mode")),universal.get("mode"),universal.get("effectiveDate"));
				// false means scanStatusI has set a final status of Y, L or O, and the forecast
				// ends.
				if(scanStatusI(sDate)==false)
					break;
			}
			else
			{
				// From maturity onward, a policy not in status B gets status T, with the loan as
				// of the day before maturity and the total AV including unfolded interest. Both
				// are rewritten on each remaining day, so the last day's date is kept.
				if(universal.get("policyStatus1").charAt(0)!='B')
				{
					String[] loan							= Loan.getLoan(universal.get("policyNo"),M.nextdate(maturedDate,-1),false,true);
					String totalAV							= M.addnum(sumRPAV(),sumTPAV(),2);
				
			
					lastLoan[0]=loan[0];
					lastLoan[1]=loan[1];
					lastLoan[2]=sDate;
	
					lastStatus[0]="T";
					lastStatus[1]=sDate;
					lastStatus[2]=M.addnum(totalAV,"0.00");
				}	
			}
			sDate										= M.nextdate(sDate,1);			
		}

		// Folds interest still held in ti into the series balances, so the returned series include
		// it; this also appends entries to vInterest.
		summaryPermonth();
		
		// Element order: 0 lastStatus, 1 lastLoan, 2 COI rows, 3 fee rows, 4 extra premium rows, 5
		// rider rows, 6 interest summaries, 7 RP series, 8 TP series, 9 statement rows from the
		// return methods, 10 holiday dates.
		Vector v=new Vector();
		v.addElement(lastStatus);
		System.out.println("LOAN_FROM_FORECAST...................."+lastLoan[0]+"   "+lastLoan[1]+"  "+lastLoan[2]);
		v.addElement(lastLoan);
		v.addElement(vDcoi);
		v.addElement(vDpf);
		v.addElement(vEP);
		v.addElement(vRider);
		v.addElement(vInterest);
		v.addElement(rpSerie);
		v.addElement(tpSerie);
		v.addElement(vOtherDeduct);
		v.addElement(vHoliday);
		for(int i=0;i<vOtherDeduct.size();i++)
		{
			String[] s=(String[])vOtherDeduct.elementAt(i);
			for(int ii=0;ii<s.length;ii++)
				System.out.print(s[ii]+"  ");
			System.out.println(" ");	
		}

		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@bingo@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"+v.size());
		return v;
	}


	/**
	 * Returns 12 for a mode starting with 0; any other mode is passed through M.setlen to two
	 * characters.
	 */
	private String getLastPayOfMode(String mode)
	{
		if(mode.charAt(0)=='0')
			return "12";
		else
			return M.setlen(mode,2);	
	}	


/*******************************************************************
 This method for find the policy is forced or not at given date.
 If Y, return true, else return false
********************************************************************/
	private boolean inForce(String policyNo, String date) throws Exception
	{
		// Looks only at the record that force.less lands on for the key policyNo+99999999. The
		// policy counts as in force when that record belongs to it, has no cancel date and has a
		// force date on or before date.
		if(	force.less(policyNo+"99999999") &&
			policyNo.compareTo(force.get("policyNo")) == 0 &&
			force.get("cancelDate").compareTo("00000000") == 0 &&
			date.compareTo(force.get("forceDate")) >= 0)
			return true;
		else
			return false;
	}

/**
 * Starts as Y and turns to N the first time the total AV cannot cover a rider charge; nothing in
 * this class sets it back, so later rider deductions on this instance are skipped.
 */
String deductRider="Y";
/*******************************************************************
On the due date, credit the regular premium series of a policy
in status B and move its pay period on
********************************************************************/
	public void scanStatusB(String date,String policyNo,String payPeriod,String mode,String effectiveDate) throws Exception
	{
			// Nothing happens on any day other than the due date of payPeriod.
			String dueDate=Insure.dueDate(mode,effectiveDate,payPeriod);
		if(date.compareTo(dueDate)!=0)
		{
			return;
		}

		String regularPremium = universal.get("regularPremium");
		// Each rgSeries row pairs a pay period (element 0) with an annualised premium (element 1),
		// in the order UL.premiumYear returns them.
		String[][] rgSeries = getSeriesRg(policyNo,payPeriod, mode,regularPremium);

		for (int i=0;i<rgSeries.length;i++)
		{
			// Turns the annual amount into one installment by dividing by the mode multiplier; for
			// example, mode 0 divides by 12.
			rgSeries[i][1] = M.divide(rgSeries[i][1],getModeMultiply(mode),0);

    		String[] ulp	= UL.calULPHAccount(rgSeries[i][1],date,universal.get("planCode"),rgSeries[i][0],"RP");
			// Row i of rgSeries is credited to rpSerie entry i, so rpSerie needs at least as many
			// entries as the rows processed.
			String[] rp = (String[])rpSerie.elementAt(i);
			rp[3]=M.addnum(rp[3],ulp[1]);
			System.out.println(payPeriod+"   totalDisability rgSeries== "+i+"--->"+rp[3]);
			rpSerie.setElementAt(rp,i);
			// The stored regular premium is used up row by row; once it reaches zero, the
			// remaining rows are skipped.
			regularPremium=M.subnum(regularPremium,rgSeries[i][1]);

			if(M.cmps(regularPremium,"0.00")<=0)
				break;	
		}
			// Advancing payPeriod makes the next daily call target the following period's due
			// date.
			universal.set("payPeriod",payPeriod);
	}


	

	String[] lastStatus		= {"I","00000000","0.00"};
	/**
	 * Loan as {first amount, second amount, date} from the Loan service; scanStatusI adds the two
	 * amounts to get the total loan.
	 */
	String[] lastLoan		= {"0.00","0.00","00000000"};

	/**
	 * Lists annualised regular premiums, the current one first and then earlier levels from
	 * regulardetail, and lets UL.premiumYear turn the list into pay-period rows.
	 */
	public String[][] getSeriesRg(String policyNo,String payPeriod,String mode,String regularPremium)
	{
		Vector vpm = new Vector();
		Mrecord regFile = Masic.opens("regulardetail@universal");

		String rSumPrem=M.multiply(regularPremium,getModeMultiply(mode),0);

		vpm.addElement(rSumPrem);
		// Walks backwards: each less lookup uses the first period of the year part of the last row
		// found, so each step lands on the row before that year. Example: payPeriod 0312 searches
		// below policy+0301; if that finds a row of year 02, the next search is below policy+0201.
		// The walk stops at a row of another policy or when less fails.
		for (boolean found=regFile.less(policyNo+payPeriod.substring(0,2)+"01");found&&(policyNo.compareTo(regFile.get("policyNo")) == 0);found=regFile.less(policyNo+regFile.get("payPeriod").substring(0,2)+"01"))
		{
			vpm.addElement(M.multiply(regFile.get("regularPremium"),getModeMultiply(regFile.get("mode")),0));
		}
		
		// regFile is opened on each call and closed here.
		regFile.close();
		System.out.println("vpm size=========="+vpm.size()+"  "+rSumPrem);
		String [][] series		= UL.premiumYear(vpm);

		for(int i=0;i<series.length;i++)
				System.out.println("-----------------------------"+series[i][0]+" ----- "+series[i][1]);
		return series;
	}

	
	/**
	 * Maps a mode starting with 0 to 12; any other mode is its own multiplier, so 6 stays 6.
	 */
	private static String getModeMultiply(String mode)
	{
		if (mode.charAt(0)=='0')
			return "12";
		else
			return mode;
	}

	/**
	 * Starts at the record below policyNo+99 and moves forward while the policy matches; the first
	 * holiday with an end date gives its new effective date. Otherwise it returns an empty string,
	 * which initProcess replaces with the policy effective date.
	 */
	private String getLastEffectiveDate(String policyNo) 
	{
		String effectiveDate="";
		for(boolean found=holFile.less(policyNo+"99");
			found && policyNo.compareTo(holFile.get("policyNo")) == 0;
			found=holFile.next())
		{
			if(holFile.get("endDate").compareTo("00000000")!=0)
			{
				effectiveDate=holFile.get("newEffectiveDate");
				break;
			}
		}
		
		return effectiveDate;
	}

	/**
	 * Returns the RP extra premium whose year window contains asDate, with both ends inclusive.
	 * When windows overlap the last one read wins, and 0 is returned when none match.
	 */
	public String getExtraPrem(String policyNo,String effectiveDate,String asDate) throws Exception 
	{
		String extraPremium="0";
		for(boolean found=extraFile.equalGreat(policyNo+M.stou("RP"));
					found && (policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("extraType")) == 0;
					found=extraFile.next())
		{
			// Window dates keep the effective date's month and day; only the year moves, as done
			// in toDate.
			String startDate=toDate(effectiveDate,extraFile.get("startYear"));
			String endDate=toDate(effectiveDate,M.addnum(extraFile.get("startYear"),extraFile.get("noOfYear")));
			
			if(startDate.compareTo(asDate)<=0 & 
				endDate.compareTo(asDate)>=0)
			{
				extraPremium=extraFile.get("extraPremium");
			}
		}
		return extraPremium;
	}

	/**
	 * Appends without checking for duplicates, so a date can appear more than once in vHoliday.
	 */
	private void markStatusH(String date) throws Exception
	{
			System.out.println("---------------------------------------------markStatus---------------------------");
			vHoliday.addElement(date);
	}
	
	/**
	 * Moves the interest gathered in ti into the balance of each RP and TP entry, logs a summary
	 * per entry in vInterest, then empties ti so the same interest is not added twice. It runs on
	 * each COI date before charges are taken and once at the end of a scan.
	 */
	private void summaryPermonth()throws Exception
	{
		if(ti.fileSize()>0)
		{
			// Interest is rounded to 2 decimals when added, while the vInterest row keeps the
			// 6-decimal total.
			for(int i=0;i<rpSerie.size();i++)
			{
				String[] ss=(String[])rpSerie.elementAt(i);	
				String[] interest=getInterestPermonth(universal.get("policyNo"),"RP",ss[4]);
				vInterest.addElement(interest);
			
				ss[3]=M.addnum(ss[3],interest[2],2);
				rpSerie.setElementAt(ss,i);
			}
			
			for(int i=0;i<tpSerie.size();i++)
			{

				String[] ss=(String[])tpSerie.elementAt(i);	
				String[] interest=getInterestPermonth(universal.get("policyNo"),"TP",ss[4]);
				vInterest.addElement(interest);
			
				ss[3]=M.addnum(ss[3],interest[2],2);
				tpSerie.setElementAt(ss,i);
			
			}
			// Emptying ti matters for sumRPAV and sumTPAV, which add pending ti interest on top of
			// the balances.
			ti.removeAllData();
		}
	}

	/**
	 * rpAV is passed as the last argument of findDeductFromTPSerie and is cleared or recomputed
	 * around deductions; tpAV holds the TP total for rider checks.
	 */
	String rpAV="0.00";
	String tpAV="0.00";

	boolean firstLoan=true;
	/**
	 * Handles one day before maturity: checks loan cover, takes monthly charges on COI dates,
	 * handles lapse and holiday, and stores the day's interest. Returns false when the scan must
	 * stop, with lastStatus already set to Y, L or O.
	 */
	private boolean scanStatusI(String date)throws Exception
	{
		String policyNo=universal.get("policyNo");
		String newEffectiveDate=findNewEffectiveDate(universal.get("policyNo"));
	
		
		String deductStart="99999999";
		// deductStart is two months after the next due date, counted from the holiday-adjusted
		// effective date. For a mode starting with 9 it stays 99999999, so the lapse and
		// holiday-start branches are never entered.
		if(universal.get("mode").charAt(0)!='9')
			deductStart=DateInfo.nextMonth(DateInfo.nextMonth(Insure.nextDueDate(universal.get("mode"),newEffectiveDate,universal.get("payPeriod"))));		//two months after the next due date

		String[] loan={"0.00","0.00","00000000"};
		// totalAV is taken before the loan is refreshed and includes interest still pending in ti.
		String totalAV=M.addnum(sumRPAV(),sumTPAV(),2);

		// The loan is read on the first scanned day and afterwards only while the last first
		// amount stays above zero, so a zero loan is not read again.
		if(firstLoan)
		{
			loan						= Loan.getLoanForForecast(universal.get("policyNo"),date,false,true);
			lastLoan[0]						= loan[0];
			lastLoan[1]				= loan[1];
			lastLoan[2]				= date;
			firstLoan=false;
		}
		else if(M.cmps(lastLoan[0],"0.00")>0)
		{
			loan						= Loan.getLoanForForecast(universal.get("policyNo"),date,false,true);
			lastLoan[0]						= loan[0];
			lastLoan[1]				= loan[1];
			lastLoan[2]				= date;
		}
		String totalLoan=M.addnum(lastLoan[0],lastLoan[1],2);
		String netAV=M.subnum(totalAV,totalLoan,2);
		// Example: total AV 1,000.00 against loan amounts 900.00 and 150.00 gives netAV -50.00, so
		// the scan ends with status Y at the next COI date.
		if(M.cmps(netAV,"0.00")<0) //not enough for interest
		{
			lastLoan[0]						= loan[0];
			lastLoan[1]				= loan[1];
			lastLoan[2]				= date;
			


			lastStatus[0]			= "Y";
			lastStatus[1]			= nextCoiDate(universal.get("effectiveDate"),date);
			lastStatus[2] 			= M.addnum(totalAV,"0.00");
			return false;					
		}	


		// Charges fall once a month on the day that matches the holiday-adjusted effective date,
		// or on the last day of a shorter month, as decided by isDeductCoiDate.
		if(isDeductCoiDate(newEffectiveDate,date))
		{
			// Pending interest is folded in first, so charges are taken from balances that include
			// it.
			summaryPermonth();
System.out.println("bingo................it is deduct coi date ........................");
			// Past deductStart, an in-force policy is checked for lapse before any charge is
			// taken.
			if(date.compareTo(deductStart)>=0 & universal.get("policyStatus1").charAt(0)=='I')	
			{
				// pm is the pay period the policy must have reached: 0101 for a mode starting with
				// 9, otherwise 02 followed by the mode as two characters, with mode 0 read as 12.
				// Example: mode 0 gives 0212, so a payPeriod of 0112 is below it and the policy
				// lapses.
				String pm="";	
				String xx=universal.get("mode");
				
				if(universal.get("mode").charAt(0)=='9')	
					pm="0101";		
				else
				{
					if(universal.get("mode").charAt(0)=='0')	
						xx="12";
					pm="02"+M.setlen(xx,2);
				}

				if(pm.compareTo(universal.get("payPeriod"))>0) /*first policy year not fully paid - lapsed*/
				{
					// On lapse the series are rebuilt as of the due date. COI and fee charged
					// since then are added back and interest credited since is taken back, so the
					// lapse value reflects the due date.
					rpSerie							= av.getAvRpSeries(policyNo,universal.get("dueDate"));
					tpSerie							= av.avTpSeries(policyNo,universal.get("dueDate"));

					// Element 5 of the first RP entry serves as the as-of date for the three
					// return scans.
					String[] ss=(String[])rpSerie.elementAt(0);
					returnCOI(universal.get("branch"),universal.get("policyNo"),universal.get("effectiveDate"),universal.get("dueDate"),ss[5],false);				
					returnFEE(universal.get("branch"),universal.get("policyNo"),universal.get("effectiveDate"),universal.get("dueDate"),ss[5],false);				
					returnINT(universal.get("branch"),universal.get("policyNo"),universal.get("effectiveDate"),universal.get("dueDate"),ss[5],false);				
					

					String[] loanLapse						= Loan.getLoanLapse(universal.get("policyNo"),universal.get("dueDate"),false,true,true);
					lastLoan[0]						= loanLapse[0];
					lastLoan[1]				= loanLapse[1];
					lastLoan[2]				= universal.get("dueDate");
					// status
				  	lastStatus[0]			= "L";
					// Status L carries the due date and the AV after those corrections.
					lastStatus[1]			= universal.get("dueDate");
					String lapseAV					= M.addnum(sumRPAV(),sumTPAV(),2);
					
					lastStatus[2]			= M.addnum(lapseAV,"0.00");											
					return false;
				}	
			
			}			
			// --------------------------------------------------------------------------------------------------------
			// Condition 1 get coi deduct
			// --------------------------------------------------------------------------------------------------------
			String[] em							= getEMAndEPURate(universal.get("policyNo"),universal.get("effectiveDate"),date);
			// em[0] is the EM rate used for COI and em[1] the EPU rate used for the extra premium,
			// both from the RP extra record covering date.
			String locEM						= em[0];

			// year is the first two characters of the policy age from UL.calyymmddPolage; it is
			// passed as the policy year and, added to insuredAge, as the attained age.
			String year							= UL.calyymmddPolage(universal.get("effectiveDate"),date).substring(0,2);
			// getNAR supplies the amount at risk, which for plan UZA can exceed sum.
			String totalCOI						= UL.getCOI(date,universal.get("planCode"),M.addnum(year,universal.get("insuredAge")),person.get("sex"),locEM,year,getNAR(universal.get("policyNo"),universal.get("sum"),universal.get("planCode"),date));
			String totalPF						= UL.adminFee(date,universal.get("planCode"));

System.out.println("bingo................tcoi tpf rpav........................"+totalCOI+"---"+totalPF+"  "+rpAV);		

			// COI is taken from the newest RP entry backwards, then from TP; each piece becomes a
			// row {date, amount, premium type, pay date, date}.
			Vector coiDeduct					= findDeductFromTPSerie(totalCOI,policyNo,date,rpAV);
			for(int j=0;j<coiDeduct.size();j++)
			{
				String[] tmp					= (String[])coiDeduct.elementAt(j);
				System.out.println("bingo....................from av....."+tmp[0]+"  "+tmp[1]+"  "+tmp[2]);
				vDcoi.addElement(new String[] {date,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date});	
			}

			// rpAV is cleared before the fee is deducted.
			rpAV="0.00";
			Vector pfDeduct						= findDeductFromTPSerie(totalPF,policyNo,date,rpAV);
			for(int j=0;j<pfDeduct.size();j++)
			{
				String[] tmp					= (String[])pfDeduct.elementAt(j);
				vDpf.addElement(new String[] {date,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date});	
			}

			// --------------------------------------------------------------------------------------------------------
			// Condition 2 :  not enough for coi or coi + admFee but surplus enough to pay interest
			// --------------------------------------------------------------------------------------------------------
			if(M.cmps(M.addnum(totalCOI,totalPF),netAV)>0)
			{
				// Reached when COI plus fee exceed netAV, which was computed before the charges;
				// the charges above have already been taken. A policy on holiday also has its
				// extra premium taken for this date.
				if(universal.get("policyStatus1").charAt(0)=='H')
				{
					String EPUnit													= calEPPermonth(universal.get("sum"),universal.get("planCode"),em[1]);
					Vector epDeduct													= findDeductFromTPSerie(EPUnit,policyNo,date,rpAV);			

					for(int j=0;j<epDeduct.size();j++)
					{
						String[] tmp												= (String[])epDeduct.elementAt(j);
						if(M.cmps(tmp[2],"0.00")>0)
							vEP.addElement(new String[] {date,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date});	
					}
				}		

					lastLoan[0]						= loan[0];
					lastLoan[1]				= loan[1];
					lastLoan[2]				= date;
			
					// Status O carries the next COI date counted from the following day; for a
					// policy on holiday, the day before that date is marked as a holiday date.
					lastStatus[0]			= "O";
					lastStatus[1]			= nextCoiDate(universal.get("effectiveDate"),M.nextdate(date,1));
					lastStatus[2]			= M.addnum(totalAV,"0.00");

					if(universal.get("policyStatus1").charAt(0)=='H')
					{	
						markStatusH(M.nextdate(lastStatus[1],-1));
					}

					return false;
			}	
System.out.println("................................................"+deductStart+".................");
			// Past deductStart, an in-force policy that did not lapse is put on holiday. The two
			// months before date are marked and charged extra premium and riders, then the status
			// on universal becomes H.
			if(date.compareTo(deductStart)>=0 & universal.get("policyStatus1").charAt(0)=='I')
			{
			// for record that the policy is in holiday
				rpAV="0.00";
				// date1 is one month before date and date2 two months before, as given by
				// DateInfo.previousMonth.
				String date1=DateInfo.previousMonth(date);
				String date2=DateInfo.previousMonth(date1);

				markStatusH(date2); //mark for report - holiday
				markStatusH(date1); //mark for report - holiday

		
				String EPUnit													= calEPPermonth(universal.get("sum"),universal.get("planCode"),em[1]);
				
				// Rows for date1 and date2 are inserted at index 0, ahead of rows already in vEP;
				// the date2 rows are inserted last, so they end up first.
				Vector epDeduct													= findDeductFromTPSerie(EPUnit,policyNo,date,rpAV);			

				for(int j=0;j<epDeduct.size();j++)
				{
					String[] tmp												= (String[])epDeduct.elementAt(j);
					if(M.cmps(tmp[2],"0.00")>0)
						vEP.insertElementAt(new String[] {date1,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date1},0);	
				}
			
				// The same EPUnit is deducted again for date2.
				Vector vEP1														= findDeductFromTPSerie(EPUnit,policyNo,date,rpAV);
				for(int j=0;j<vEP1.size();j++)
				{
					String[] tmp												= (String[])vEP1.elementAt(j);
					if(M.cmps(tmp[2],"0.00")>0)
						vEP.insertElementAt(new String[] {date2,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date2},0);	
				}
				markStatusH(date2); //mark for report - holiday

			// ------------------------------------------------------------------------------
				if(deductRider.charAt(0)=='Y')
				{
					rpAV=sumRPAV();
					tpAV=sumTPAV();
					String  totalAV1	= M.addnum(rpAV,tpAV,2);
					String[] ex=fc_ac.calculateRiderMode0(universal.get("policyNo"),date1);
					if(ex[0].compareTo("00000000")>0)
					{
						String ui=M.addnum(ex[1],ex[2]);
					
						if(M.cmps(totalAV1,ui)>=0)
						{
						
							totalAV1	= M.subnum(totalAV1,ui,2);
			
							Vector rider=findDeductFromTPSerie(ui,policyNo,date,rpAV);
						
							for(int i=0;i<rider.size();i++)
							{
								String[] tmp		=(String[])rider.elementAt(i);
									vRider.insertElementAt(new String[] {date1,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date1,ex[2]},0);
							}
						}
						else
							deductRider="N";
					}
					
				}
			
				// Same rider check for date2, with the AV recomputed after the date1 deduction.
				if(deductRider.charAt(0)=='Y')
				{
					rpAV=sumRPAV();
					tpAV=sumTPAV();
					String  totalAV1	= M.addnum(rpAV,tpAV,2);
					String[] ex=fc_ac.calculateRiderMode0(universal.get("policyNo"),date2);
					if(ex[0].compareTo("00000000")>0)
					{
						String ui=M.addnum(ex[1],ex[2]);
					
						if(M.cmps(totalAV1,ui)>=0)
						{
						
							totalAV1	= M.subnum(totalAV1,ui,2);
			
							Vector rider=findDeductFromTPSerie(ui,policyNo,date,rpAV);
						
							for(int i=0;i<rider.size();i++)
							{
								String[] tmp		=(String[])rider.elementAt(i);
								vRider.insertElementAt(new String[] {date2,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date2,ex[2]},0);
							}
						}
						else
							deductRider="N";
					}
					
				}
			
			// -------------------------------------------------------------------------------------------------
			
				universal.set("policyStatus1","H");
			}	
			// Every COI date of a policy on holiday, including the one on which it was just put on
			// holiday, is marked and charged extra premium, and riders while deductRider is Y.
			if(universal.get("policyStatus1").charAt(0)=='H')
			{
					markStatusH(date);
					String EPUnit													= calEPPermonth(universal.get("sum"),universal.get("planCode"),em[1]);
					Vector epDeduct													= findDeductFromTPSerie(EPUnit,policyNo,date,rpAV);
					for(int j=0;j<epDeduct.size();j++)
					{
						String[] tmp												= (String[])epDeduct.elementAt(j);
						if(M.cmps(tmp[2],"0.00")>0)
							vEP.addElement(new String[] {date,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date});	
					}
					if(deductRider.charAt(0)=='Y')
					{
						rpAV=sumRPAV();
						tpAV=sumTPAV();
						String  totalAV1	= M.addnum(rpAV,tpAV,2);
						String[] ex=fc_ac.calculateRiderMode0(universal.get("policyNo"),date);
						if(ex[0].compareTo("00000000")>0)
						{
							String ui=M.addnum(ex[1],ex[2]);
						
							if(M.cmps(totalAV1,ui)>=0)
							{
							
								totalAV1	= M.subnum(totalAV1,ui,2);
				
								Vector rider=findDeductFromTPSerie(ui,policyNo,date,rpAV);
							
								for(int i=0;i<rider.size();i++)
								{
									String[] tmp		=(String[])rider.elementAt(i);
									vRider.addElement(new String[] {date,M.addnum(tmp[2],"0.00",2),tmp[0],tmp[1],date,ex[2]});
								}
							}
							else
								deductRider="N";
						}
						
					}
			}


		}

		
		// The day's interest is stored as one ti row per series entry. No rows are written on
		// lastScanDate itself, and summaryPermonth later adds these rows to the balances.
		if(date.compareTo(lastScanDate)<0)
		{
			for (int i=0;i<rpSerie.size();i++)
			{
				String[] tpTemp=(String[])rpSerie.elementAt(i);
	
				// Interest already pending for the entry is added to its balance first, so each
				// day's interest is computed on the balance plus earlier unfolded interest.
				String	interest	= getInterestDet(universal.get("policyNo"),"RP",tpTemp[4]),
	    						  av=M.addnum(tpTemp[3],interest);
				// A window from date to date gives a single day's interest.
				interest=ulint.calSumInterestFromDayToDay(av,plan.code().trim(),date,date,newEffectiveDate,"RP");

				ti.set("policyNo",universal.get("policyNo"));
				ti.set("premiumType","RP");
				ti.set("tpPayDate",tpTemp[4]);
				ti.set("calDate",date);
			
				ti.set("interest",interest);
				ti.add();
				
			}
			for (int i=0;i<tpSerie.size();i++)
			{
	    						String[] tpTemp=(String[])tpSerie.elementAt(i);
				String	interest	= getInterestDet(universal.get("policyNo"),"TP",tpTemp[4]),
	    						  av=M.addnum(tpTemp[3],interest);
				interest=ulint.calSumInterestFromDayToDay(av,plan.code().trim(),date,date,newEffectiveDate,"TP");

				ti.set("policyNo",universal.get("policyNo"));
				ti.set("premiumType","TP");
				ti.set("tpPayDate",tpTemp[4]);
				ti.set("calDate",date);
			
				ti.set("interest",interest);
				ti.add();
	    					}
		}	
		System.out.println("bingo......................@@@@@@@@@@@@@@@@@@@@@@@@@@......................."); 

		if(universal.get("policyStatus1").charAt(0)=='I' && universal.get("payPeriod").substring(0,2).compareTo("10")>=0 && isWholeLifeUL(universal.get("planCode")))
		{
		}
		// true lets the scan continue to the next day.
		return true;
	}
		
	/**
	 * Sums every ti row of one series entry and reports its earliest and latest calculation dates;
	 * with no rows it returns interest 0.000000 and dates 99999999 and 00000000.
	 */
	private String[] getInterestPermonth(String policyNo,String premiumType,String tpPayDate)
	{
		String interest="0.000000",minCalDate="99999999",maxCalDate="00000000";
		// ti.great on the three-field prefix lands on the entry's first row, because every full
		// key carrying a calDate sorts after the bare prefix.
		for(boolean found=ti.great(policyNo+premiumType+tpPayDate);
				found && (policyNo+premiumType+tpPayDate).compareTo(ti.get("policyNo")+ti.get("premiumType")+ti.get("tpPayDate")) == 0;
				found=ti.next())
		{
			if(minCalDate.compareTo(ti.get("calDate"))>0)
				minCalDate=ti.get("calDate");
			if(maxCalDate.compareTo(ti.get("calDate"))<0)
				maxCalDate=ti.get("calDate");
			interest=M.addnum(interest,ti.get("interest"),6);
		}
		return new String[] {premiumType,tpPayDate,interest,minCalDate,maxCalDate};
	}

	/**
	 * Same prefix walk as getInterestPermonth, returning only the 6-decimal sum.
	 */
	private String getInterestDet(String policyNo,String premiumType,String tpPayDate)
	{
		String interest="0.000000";
		for(boolean found=ti.great(policyNo+premiumType+tpPayDate);
				found && (policyNo+premiumType+tpPayDate).compareTo(ti.get("policyNo")+ti.get("premiumType")+ti.get("tpPayDate")) == 0;
				found=ti.next())
		{
			interest=M.addnum(interest,ti.get("interest"),6);
		}
		return interest;
	}

	TempFile ti;

	/**
	 * Matches the plan code exactly, without trimming it.
	 */
	public boolean isWholeLifeUL(String planCode)
	{
		if(planCode.compareTo("UWA")==0)
			return true;
		return false;	
	}
	
	/**
	 * Sums the RP balances plus the interest still pending in ti for each entry, rounding to 2
	 * decimals only at the end; balances are added at 6 decimals here, unlike in sumTPAV.
	 */
	String sumRPAV()
	{
		String av="0.00";
	
		for(int i=0;i<rpSerie.size();i++)
		{
			String[] ss=(String[])rpSerie.elementAt(i);
			av=M.addnum(av,ss[3],6);
			
			av=M.addnum(av,getInterestDet(universal.get("policyNo"),"RP",ss[4]));
		}
	
		return M.addnum(av,"0.00",2);
	}

	String sumTPAV()
	{
		String av="0.00";
	
		for(int i=0;i<tpSerie.size();i++)
		{
			String[] ss=(String[])tpSerie.elementAt(i);
					av=M.addnum(av,ss[3],2);
					av=M.addnum(av,getInterestDet(universal.get("policyNo"),"TP",ss[4]));
		}
		return M.addnum(av,"0.00",2);
	}

	/**
	 * Takes the amount av from the newest RP entry down to the oldest, then from the newest TP
	 * entry down to the oldest, and returns {type, pay date, amount} pieces. A used-up entry is
	 * zeroed and the walk moves on. The oldest entry of the last series reached takes whatever
	 * remains, so its balance can go negative. An entry at or below zero is skipped unless it is
	 * that last entry, which then gets the remainder recorded without its balance changing. With
	 * both series empty, nothing is returned.
	 */
	private Vector findDeductFromTPSerie(String av, String policyNo, String date,String dAV) throws Exception
	{
			Vector v=new Vector();
		for(int i=rpSerie.size()-1;i>=0;i--)
		{
			String[] ss=(String[])rpSerie.elementAt(i);			

			String deduct[]={"RP",ss[4],"0.00"};

				// Example: av 100 with RP balances 50 at index 0 and 30 at index 1 and no TP.
				// Index 1 gives 30 and becomes 0, leaving 70; index 0 is the last entry, so it
				// gives 70 and becomes -20.
				if(M.cmps(ss[3],"0.00")<=0 )
				{
					if(tpSerie.size()==0 & i==0)
					{  deduct[2]=av;
							v.addElement(deduct);
							return v;
	    			}
	
				}
				else if(M.cmps(ss[3],av)>0)
				{
				
						deduct[2]=av;
					    v.addElement(deduct);
					   
						
						ss[3]				= M.subnum(ss[3],deduct[2],2);
						rpSerie.setElementAt(ss,i);						
					
						return v;	    	
	    		}
	    		else if(i==0 && tpSerie.size()==0)
	    		{
	    				deduct[2]=av;
	    				
	    				ss[3]=M.subnum(ss[3],deduct[2],2);
							v.addElement(deduct);
							rpSerie.setElementAt(ss,i);
							return v;
	    		}
				else
				{
					deduct[2]=ss[3];	
	    			v.addElement(deduct);
	    			av					= M.subnum(av,ss[3],2);
						ss[3]="0.00";
						rpSerie.setElementAt(ss,i);
				}
			
			}
		

		// Reached only when the RP walk has not covered av.
		for(int i=tpSerie.size()-1;i>=0;i--)
		{
			String[] ss=(String[])tpSerie.elementAt(i);			
			String deduct[]={"TP",ss[4],"0.00"};

			if(M.cmps(ss[3],"0.00")<=0 )
			{
				if(i==0)
				{  deduct[2]=av;
						v.addElement(deduct);
						return v;
    			}

			}
			else if(M.cmps(ss[3],av)>0)
			{
			
					deduct[2]=av;
				    v.addElement(deduct);
				   
					
					ss[3]				= M.subnum(ss[3],deduct[2],2);
					tpSerie.setElementAt(ss,i);						
				
					return v;	    	
    		}
    		else if(i==0)
    		{
    				deduct[2]=av;
    				
    				ss[3]=M.subnum(ss[3],deduct[2],2);
						v.addElement(deduct);
						tpSerie.setElementAt(ss,i);
						return v;
    		}
			else
			{
				deduct[2]=ss[3];	
    			v.addElement(deduct);
    			av					= M.subnum(av,ss[3],2);
					ss[3]="0.00";
					tpSerie.setElementAt(ss,i);
			}
		}
		
		return v;
	}
	
	/**
	 * Compares DateInfo.dayOfMonth(date) with the effective day: if it is smaller, the candidate
	 * uses that number as its day, otherwise it uses the effective day in date's month. A
	 * candidate earlier than date is moved on one month with DateInfo.nextMonth.
	 */
	private String nextCoiDate(String effDate,String date)
	{
		String cDate="";
		int day=DateInfo.dayOfMonth(date);
		if(day<M.ctoi(effDate.substring(6)))
		{	
			cDate=date.substring(0,6)+M.setlen(M.itoc(day),2);
		}
		else
			cDate=date.substring(0,6)+effDate.substring(6);
			
		System.out.println("in next coidate -----------------------------------"+cDate);
		
		if(date.compareTo(cDate)>0)
			cDate=DateInfo.nextMonth(cDate,1);	
			
			
		System.out.println("in next coidate -----------------2-----------------"+cDate);
		return cDate;	
	}

	/**
	 * Returns {EmRate, EPURate} from the RP extra record whose window contains date, with both
	 * ends inclusive; the last match read wins, and {0.0, 0.00} is returned when none match.
	 */
	public String[] getEMAndEPURate(String policyNo,String effectiveDate,String date) throws Exception 
	{
		String[] em={"0.0","0.00"};
		boolean found=extraFile.equalGreat(policyNo+M.stou("RP"));
		if(found && (policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("extraType")) == 0)
		{
			
			while(found && (policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("extraType")) == 0)
			{
				String startDate=toDate(effectiveDate,extraFile.get("startYear"));
				String endDate=toDate(effectiveDate,M.addnum(extraFile.get("startYear"),extraFile.get("noOfYear")));
				
				if(startDate.compareTo(date)<=0 & 
					endDate.compareTo(date)>=0)
				{
					em[0] =extraFile.get("EmRate");
					em[1] =extraFile.get("EPURate");

				}
				found=extraFile.next();
			}
			

			return em;
		}
		return em;
	}

	/**
	 * Monthly extra premium: sum in units times the EP rate, divided by 12 at 2 decimals.
	 */
	public String calEPPermonth(String sum,String planCode,String EP)
	{
		return M.divide(M.multiply(sumUnit(sum,planCode),EP,1),"12",2);
	}
	
	/**
	 * Shifts sum right by 4 digits with M.rshift for ThanaPitak plans and by 3 digits for other
	 * plans.
	 */
	private String sumUnit(String sum,String planCode)
	{
		
		if(PlanType.isThanaPitak(planCode))
			return M.rshift(sum,4,'0');
		else
			return M.rshift(sum,3,'0');
	}
	
	/*******************************************************************
	 * Returns the EM rate in force at the given date, or 0.0 if none
	 ********************************************************************/
	private String getEM(String policyNo,String effectiveDate,String date) throws Exception
	{
		// Unlike getEMAndEPURate, this matches on riderType, returns the first window that
		// contains date, and excludes the end date.
		boolean found=extraFile.equalGreat(policyNo+M.stou("RP"));
		if(found && (policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("riderType")) == 0)
		{
			while(found && (policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("riderType")) == 0)
			{
				String startDate=toDate(effectiveDate,extraFile.get("startYear"));
				String endDate=toDate(effectiveDate,M.addnum(extraFile.get("startYear"),extraFile.get("noOfYear")));
				
				if(startDate.compareTo(date)<=0 & 
					endDate.compareTo(date)>0)
					return extraFile.get("EmRate");
				found=extraFile.next();
			}
			return "0.0";
		}
		return "0.0";
	}
	 
	/**
	 * Keeps the month and day of effectiveDate and moves its year by M.dec(extraYear).
	 */
	private String toDate(String effectiveDate, String extraYear)
	{
		String plusYear=M.dec(extraYear);
		String year=M.addnum(effectiveDate.substring(0,4),plusYear);
		return year+effectiveDate.substring(4);
	}
	
	/*******************************************************************
	 * Returns the new effective date of the policy's last premium
	 * holiday if that holiday has ended, else the original effective
	 * date
	 ********************************************************************/
	private String findNewEffectiveDate(String policyNo)
	{
		String effDate						= universal.get("effectiveDate");
		// equalLess lands on the policy's last record at or below policyNo+99; its new effective
		// date is used only if that holiday has an end date.
		if(holFile.equalLess(policyNo+"99") && holFile.get("policyNo").compareTo(policyNo) == 0)
		{
			if(holFile.get("endDate").compareTo("00000000")!=0)
			{
				effDate	= holFile.get("newEffectiveDate");
			}
		}
		return effDate ;
	}

	/**
	 * True on the day of month equal to the effective day. It is also true on the last day of a
	 * shorter month when the effective date is the last day of its own month, with
	 * DateInfo.dayOfMonth(yyyymm) giving the month's length. For example, effective 20150131 makes
	 * 20200229 a COI date, while effective 20150130 does not.
	 */
	private boolean isDeductCoiDate(String effectiveDate, String date)
	{
		String day		= date.substring(6);
		String month	= date.substring(4,6);
		String year		= date.substring(0,4);

		if(day.compareTo(effectiveDate.substring(6))==0)
			return true;
		
		else	if(((DateInfo.dayOfMonth(effectiveDate.substring(0,6))==Integer.parseInt(effectiveDate.substring(6)))) && (Integer.parseInt(day)==(DateInfo.dayOfMonth(year+month)))&&(DateInfo.dayOfMonth(year+month)<Integer.parseInt(effectiveDate.substring(6))))
		
			return true;
		else
			return false;
	}

	/**
	 * Returns the first three characters of the trimmed branch when it is longer than three;
	 * otherwise returns branch unchanged.
	 */
	private static String submitBranch(String policyNo,String branch) 
	{
		if(branch.trim().length()>3)
			return (branch.trim()).substring(0,3);		
		else
			return branch;
	
	}

	/**
	 * Walks monthly statement files backwards from asOfDate's month while the date is not before
	 * effectiveDate, skipping files with a status below 2. Each COI row of the policy that is
	 * dated on or before asOfDate, ends on or after dueDate and has a policy-month date on or
	 * after dueDate is logged in vOtherDeduct as RCOI. Its payment is added back to the series
	 * entry with the same top-up pay date. The returned vector stays empty.
	 */
	public Vector returnCOI(String branch,String policyNo,String effectiveDate,String dueDate,String asOfDate,boolean noUpdate) throws Exception
	{
		
		String date=asOfDate;
		String dateStatement="ulstatement";
		UlStatement ust=new UlStatement(asOfDate);
		String dateAccount=date.substring(0,6)+"15";
		
		if(date.substring(6).compareTo("15")>0)
			dateAccount=date.substring(0,6)+"30";
		
		UlAccount ul=new UlAccount("A","U",dateAccount);
		Mrecord statement=null;
		Vector v=new Vector();	
		while(date.compareTo(effectiveDate)>=0)
		{	
			String s=dateStatement+date.substring(0,6)+"@universal";
			
			int fStatus	= Masic.fileStatus(s);

			if(fStatus<2)
			{
				// Steps to the first day of the previous month.
				date=DateInfo.previousMonth(date).substring(0,6)+"01";
				continue;
			}			
	
			statement			= CFile.opens(s);
			
			for(boolean found=statement.equalGreat(policyNo);
					found && policyNo.compareTo(statement.get("policyNo")) == 0;
					found=statement.next())
			{
						// make other deduct for keep interest again
						if(statement.get("transactionDate").compareTo(asOfDate)<=0 	&	
							 statement.get("transactionType").compareTo("COI")==0			& 
							 dueDate.compareTo(statement.get("endOfDate"))<=0				&
							 dueDate.compareTo(calToDate(effectiveDate,statement.get("year"),statement.get("policyMonth")))<=0)
							{

								vOtherDeduct.addElement(new String[] {"RCOI",statement.get("transactionDate"),statement.get("premiumType"),statement.get("topupPayDate"),statement.get("payment")});
								
								
								// add back to the RP or TP series entry with the same top-up pay date
								if(statement.get("premiumType").compareTo("RP")==0)
								{
									for(int i=0;i<rpSerie.size();i++)	
									{
										String[] en=(String[])rpSerie.elementAt(i);
										if(statement.get("topupPayDate").compareTo(en[4])==0)
										{
											en[3]=M.addnum(en[3],statement.get("payment"));
											rpSerie.setElementAt(en,i);
											break;	
										}
										
									}
								}
								else
								{
									for(int i=0;i<tpSerie.size();i++)	
									{
										String[] en=(String[])tpSerie.elementAt(i);
										if(statement.get("topupPayDate").compareTo(en[4])==0)
										{
											en[3]=M.addnum(en[3],statement.get("payment"));
											tpSerie.setElementAt(en,i);
											break;	
										}
									}
								}
							}
				}
			date=DateInfo.previousMonth(date).substring(0,6)+"01";
		}
		return v;	
	
	}	

	/**
	 * Same walk as returnCOI, for FEE rows logged as REE; there is no endOfDate test, only the
	 * policy-month date checked against dueDate.
	 */
	public Vector returnFEE(String branch,String policyNo,String effectiveDate,String dueDate,String asOfDate,boolean noUpdate) throws Exception
	{
		
		String date=asOfDate;
		String dateStatement="ulstatement";
		UlStatement ust=new UlStatement(asOfDate);
		String dateAccount=date.substring(0,6)+"15";
		
		if(date.substring(6).compareTo("15")>0)
			dateAccount=date.substring(0,6)+"30";
		
		UlAccount ul=new UlAccount("A","U",dateAccount);
		Mrecord statement=null;
		Vector v=new Vector();	
		while(date.compareTo(effectiveDate)>=0)
		{	
			String s=dateStatement+date.substring(0,6)+"@universal";
			
			int fStatus	= Masic.fileStatus(s);

			if(fStatus<2)
			{
				date=DateInfo.previousMonth(date).substring(0,6)+"01";
				continue;
			}			
	
			statement			= CFile.opens(s);
			
			for(boolean found=statement.equalGreat(policyNo);
					found && policyNo.compareTo(statement.get("policyNo")) == 0;
					found=statement.next())
			{
						// make other deduct for keep interest again
						if(statement.get("transactionDate").compareTo(asOfDate)<=0 	&	
							 statement.get("transactionType").compareTo("FEE")==0			& 
							 dueDate.compareTo(calToDate(effectiveDate,statement.get("year"),statement.get("policyMonth")))<=0)
							{

								vOtherDeduct.addElement(new String[] {"REE",statement.get("transactionDate"),statement.get("premiumType"),statement.get("topupPayDate"),statement.get("payment")});
								
								
								// add back to the RP or TP series entry with the same top-up pay date
								if(statement.get("premiumType").compareTo("RP")==0)
								{
									for(int i=0;i<rpSerie.size();i++)	
									{
										String[] en=(String[])rpSerie.elementAt(i);
										if(statement.get("topupPayDate").compareTo(en[4])==0)
										{
											en[3]=M.addnum(en[3],statement.get("payment"));
											rpSerie.setElementAt(en,i);
											break;	
										}
										
									}
								}
								else
								{
									for(int i=0;i<tpSerie.size();i++)	
									{
										String[] en=(String[])tpSerie.elementAt(i);
										if(statement.get("topupPayDate").compareTo(en[4])==0)
										{
											en[3]=M.addnum(en[3],statement.get("payment"));
											tpSerie.setElementAt(en,i);
											break;	
										}
									}
								}
							}
					}
			date=DateInfo.previousMonth(date).substring(0,6)+"01";
		}
		return v;	
	
	}	
	
	/**
	 * Same walk, for INT rows dated from dueDate to asOfDate, logged as RINT. Their payment is
	 * subtracted from the matching entry, removing interest credited since dueDate.
	 */
	public Vector returnINT(String branch,String policyNo,String effectiveDate,String dueDate,String asOfDate,boolean noUpdate) throws Exception
	{
		
		String date=asOfDate;
		String dateStatement="ulstatement";
		UlStatement ust=new UlStatement(asOfDate);
		String dateAccount=date.substring(0,6)+"15";
		
		if(date.substring(6).compareTo("15")>0)
			dateAccount=date.substring(0,6)+"30";
		
		UlAccount ul=new UlAccount("A","U",dateAccount);
		Mrecord statement=null;
		Vector v=new Vector();	
		while(date.compareTo(effectiveDate)>=0)
		{	
			String s=dateStatement+date.substring(0,6)+"@universal";
			
			int fStatus	= Masic.fileStatus(s);

			if(fStatus<2)
			{
				date=DateInfo.previousMonth(date).substring(0,6)+"01";
				continue;
			}			
	
			statement			= CFile.opens(s);
			
			for(boolean found=statement.equalGreat(policyNo);
					found && policyNo.compareTo(statement.get("policyNo")) == 0;
					found=statement.next())
			{
						// make other deduct for keep interest again
						if(statement.get("transactionDate").compareTo(asOfDate)<=0 	&	
							 statement.get("transactionType").compareTo("INT")==0			& 
							 dueDate.compareTo(statement.get("transactionDate"))<=0)
							{

								vOtherDeduct.addElement(new String[] {"RINT",statement.get("transactionDate"),statement.get("premiumType"),statement.get("topupPayDate"),statement.get("payment")});
								
								
								// take back from the RP or TP series entry with the same top-up pay date
								if(statement.get("premiumType").compareTo("RP")==0)
								{
									for(int i=0;i<rpSerie.size();i++)	
									{
										String[] en=(String[])rpSerie.elementAt(i);
										if(statement.get("topupPayDate").compareTo(en[4])==0)
										{
											en[3]=M.subnum(en[3],statement.get("payment"));
											rpSerie.setElementAt(en,i);
											break;	
										}
										
									}
								}
								else
								{
									for(int i=0;i<tpSerie.size();i++)	
									{
										String[] en=(String[])tpSerie.elementAt(i);
										if(statement.get("topupPayDate").compareTo(en[4])==0)
										{
											en[3]=M.subnum(en[3],statement.get("payment"));
											tpSerie.setElementAt(en,i);
											break;	
										}
									}
								}
							}
					}
			date=DateInfo.previousMonth(date).substring(0,6)+"01";
		}
		return v;	
	
	}	

	/**
	 * For plan UZA, the amount at risk is 1.3 times the RP account value when that exceeds sum;
	 * for example, an RP value of 1,000,000.00 against a sum of 1,000,000 gives 1,300,000.00.
	 * Other plans use sum.
	 */
	public String getNAR(String policyNo,String sum,String planCode,String asOfDate) throws Exception
	{
		if (planCode.trim().compareTo("UZA")==0)
		{
			String nar=M.multiply(av.avRp(policyNo,asOfDate),"1.3",2);
			if(M.cmps(nar,sum)>0)
				return nar;
		}
		return sum;
	}
	
	/**
	 * Adds policyMonth to the effective month, wrapping past 12 and stepping year with M.inc, then
	 * adds year to the effective year and keeps the effective day. Example: effective month 03
	 * with policyMonth 11 gives 14, which becomes month 02 with year stepped once.
	 */
	private static String calToDate(String effectiveDate, String year, String policyMonth)
	{
			String month	= M.addnum(effectiveDate.substring(4,6),policyMonth);
			if(M.cmps(month,"12")>0)
			{ 
				month=M.subnum(month,"12");
				year=M.inc(year);
			}
			year	= M.addnum(effectiveDate.substring(0,4),year);
			return year+M.setlen(month,2)+effectiveDate.substring(6);
	}

	/**
	 * Writes one loyalty bonus record and statement entry per premium row from LoyaltyBonus,
	 * skipping the policy entirely if it had a holiday, lapse or withdrawal. A bonus year already
	 * on file stops the method, leaving later rows unprocessed. state must already have been set
	 * by insertCOI or insertPF, since state.insertLTB is called here.
	 */
	public void loyaltyBonus(String policyNo, String asOfDate) throws Exception
	{
		LoyaltyBonus ltb=new LoyaltyBonus(false);

		if(ltb.isHaveHoliday(policyNo) || ltb.isLapsed(policyNo) || ltb.haveWithdrawal(policyNo))
		{
			System.out.println(ltb.isHaveHoliday(policyNo)+"  "+ltb.isLapsed(policyNo)+" "+ltb.haveWithdrawal(policyNo));
			return;
		}
		
		Vector v=ltb.getPremiumCalBonus(policyNo);

		for(int i=0;i<v.size();i++)
		{
			String[] tmp	=(String[])v.elementAt(i);
			Mrecord lb		=CFile.opens("loyaltybonus@universal");
			
			lb.start(1);

			System.out.println(".....dddddddddddddd.........."+policyNo+"  "+tmp[0]+"  "+tmp[1]);
			// After lb.start(1) switches to key 1, a row above policy+year+tmp[1] whose policy and
			// bonusYear match means the bonus for that year already exists.
			if( lb.great(policyNo+tmp[0].substring(0,2)+tmp[1]) && (policyNo+tmp[0].substring(0,2)).compareTo(lb.get("policyNo")+lb.get("bonusYear"))==0)
			{
				System.out.println(policyNo+" is already loyalty..........");
				return;
			}
			
			System.out.println("bingo............ddddddddddddddd..............");
			lb.set("policyNo",policyNo);
			
			String seriesNo="00000000";

			lb.set("seriesNo",seriesNo);
			lb.set("transactionDate",asOfDate);
			lb.set("premium",tmp[2]);

			String percent=M.endot(getLoyaltyBonusRate(universal.get("planCode"),tmp[1]),2);
			lb.set("percent",percent);		

			// Bonus is premium times percent divided by 100, at 0 decimals.
			String bonus=M.divide(M.multiply(tmp[2],percent,0),"100",0);
			
			lb.set("bonusAmount",bonus);
			lb.set("bonusYear",tmp[0].substring(0,2));
			
			if(!lb.insert())
				throw new Exception(M.stou("Can not insert loyaltybonus error = ")+M.itoc(lb.lastError()));

			state.insertLTB(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),M.addnum(bonus,"0.0000",4),"00000000");		
		}
		
	}

	
	/**
	 * Takes the rate from the last loyaltybonusrate row at or below planCode+year for the same
	 * plan, defaulting to 0200, and passes it through M.undot.
	 */
	private String getLoyaltyBonusRate(String planCode,String year) throws Exception
	{
		String rate	= "0200";
		Mrecord ltb		=CFile.opens("loyaltybonusrate@universal");
		if(ltb.equalLess(planCode+year) && planCode.compareTo(ltb.get("planCode"))==0)
			rate	= ltb.get("rate");
		
		return M.undot(rate);
	}

	/**
	 * Computes the COI for date the same way scanStatusI does, but from the given sum. With
	 * genMoney it also writes the statement row at 4 decimals and the account entry at 2. It
	 * replaces state and account, which loyaltyBonus then uses.
	 */
	public String insertCOI(String branch, String accountDate,String date,String premiumType,String payPeriod,boolean genMoney,String sum) throws Exception
	{
			
			state = new UlStatement(accountDate);
			account = new UlAccount("A","U",accountDate);

	
			String em							= getEMAndEPURate(universal.get("policyNo"),universal.get("effectiveDate"),date)[0];
			
			String year							= UL.calyymmddPolage(universal.get("effectiveDate"),date).substring(0,2);
			String coi							= UL.getCOI(date,universal.get("planCode"),M.addnum(year,universal.get("insuredAge")),person.get("sex"),em,year,getNAR(universal.get("policyNo"),sum,universal.get("planCode"),date));

			if(genMoney)
			{
				state.insertCOI(universal.get("policyNo"),universal.get("effectiveDate"),universal.get("insuredAge"),person.get("sex"),premiumType,payPeriod,M.addnum(coi,"0.0000",4));
				
				account.coiToAccount("I",universal.get("policyNo"),M.addnum(coi,"0.00",2),premiumType,universal.get("branch"),date);
			}		
			return coi;
			
	}

	/**
	 * Admin fee counterpart of insertCOI, replacing state and account in the same way.
	 */
	public String insertPF(String branch, String accountDate,String date,String premiumType,String payPeriod,boolean genMoney) throws Exception
	{
			
		state = new UlStatement(accountDate);
		account = new UlAccount("A","U",accountDate);
		
		String fee								= UL.adminFee(date,universal.get("planCode"));
		if(genMoney)
		{
			state.insertFEE(universal.get("policyNo"),universal.get("effectiveDate"),universal.get("insuredAge"),premiumType,payPeriod,M.addnum(fee,"0.0000",4));
			account.policyFeeToAccount("I",universal.get("policyNo"),M.addnum(fee,"0.00",2),premiumType,universal.get("branch"),date);

		}
		return fee;
		
	}

	/**
	 * Reads the yearly files ulinterestYYYY@universal from the effective year up to asOfDate's
	 * year and returns the raw bytes of each record for the policy. Each year's read starts at key
	 * policyNo+effectiveDate and stops at the first record dated after asOfDate.
	 */
	public static Vector getInterest(String policyNo,String effectiveDate,String asOfDate) throws Exception
	{	
		String	interestFile	= "ulinterest",
				date			= effectiveDate,
				file			= interestFile+date.substring(0,4)+"@universal";
		Mrecord	in;
		Vector v=new Vector();		
		while(date.substring(0,4).compareTo(asOfDate.substring(0,4))<=0)
		{
			in							= CFile.opens(file);
			for(boolean found=in.equalGreat(policyNo+effectiveDate);
				found && policyNo.compareTo(in.get("policyNo")) == 0 &&
				asOfDate.compareTo(in.get("transactionDate")) >= 0;
				found=in.next())
			{
				v.addElement(in.getBytes());
			}
			// Later years start on 0101 of the following year.
			date				= M.inc(date.substring(0,4))+"0101";
			file				= interestFile+date.substring(0,4)+"@universal";
			in.close();
		}
		
		return v;
	}

	/**
	 * Prints the interest records for the arguments policy number, effective date and as-of date.
	 */
	public static void main(String[] args) throws Exception 
	{
			Vector v=getInterest(args[0],args[1],args[2]);
			for(int i=0;i<v.size();i++)
				System.out.println(new String((byte[])v.elementAt(i)));	
	}
}
