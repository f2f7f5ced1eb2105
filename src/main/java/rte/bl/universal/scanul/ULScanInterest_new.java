/*
 * Runs a daily interest pass over universal-life policies and keeps the derived interest,
 * statement and account records in step with it. startCalInterest walks a policy range and picks
 * the policies to process. For each one it builds the day's principal per regular series and per
 * top-up, then passes it to insertInterestRP_new or insertInterestTP, which write one ulinterest
 * row each. The summaryInterest methods later add up those daily rows over a date range into
 * ulinterestpermonth, and can update the series and top-up balances and post statement and account
 * entries. All methods share the Mrecord cursors opened here, so the order of calls sets which
 * record each cursor sits on and which yearly ulinterest or monthly ulstatement table it points
 * at.
 */
package rte.bl.universal.scanul;

import insure.Insure;
import insure.PlanSpec;
import insure.TLPlan;
import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.COI;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class ULScanInterest_new {
	/**
	 * Holds the ulinterest table for one year only; startCalInterest and every insertInterest
	 * method reopen it by the year of their date, so it points at the most recent year opened.
	 */
	Mrecord ulInterest;
	Mrecord interestRate;
	Mrecord universal;
	Mrecord topup;
	Mrecord ulstatement;
	Mrecord force;
	AV av;
	COI coi;
	/**
	 * Receives the opening balance rows and supplies the statement-based AV figures that
	 * getRegularAV_new and getTopupAV add to each day's principal.
	 */
	AVRPTP_new tprp;
	Mrecord loyalty;
	Mrecord rpfirst,rpseries;
	Mrecord name;
	Mrecord person;
	Mrecord promotion;
	Mrecord masterinsolvent;
	/**
	 * Opens every table whose name does not depend on a date once, so all methods share these
	 * cursors; the yearly and monthly tables are opened later, per call.
	 */
	public ULScanInterest_new() throws Exception
		{
			universal = CFile.opens("universallife@universal");
			interestRate = CFile.opens("investmentrate@universal");
			name = CFile.opens("name@mstperson");
			person = CFile.opens("person@mstperson");
			force = CFile.opens("ulforce@universal");
			topup = CFile.opens("topupdetail@universal");
			loyalty = CFile.opens("loyaltybonus@universal");
			rpseries = CFile.opens("regularseries@universal");
			rpfirst = CFile.opens("ulregularfirstyear@universal");
			promotion = CFile.opens("promotionrate@universal");
			masterinsolvent = CFile.opens("ulmasterinsolvent@universal");
			av = new AV(false);
			coi = new COI(false);
			tprp = new AVRPTP_new();
			// The accDate field initializer runs before this constructor body, so a new instance
			// holds the system date until startCalInterest overwrites it; summaryInterestRP and
			// the UlAccount postings in the summary methods use this field.
			accDate = DateInfo.sysDate();
		}
	/**
	 * Finds the ulforce record by a less lookup on policyNo plus "99999999" and accepts it only if
	 * it belongs to this policy. The result is true only when its cancelDate is all zeros and date
	 * is on or after its forceDate.
	 */
	private boolean inForce(String policyNo,String date) throws Exception {
		boolean avforce = false;
		// The policyNo check guards against less landing on a record of a neighbouring policy when
		// this one has none.
		if(force.less(policyNo+"99999999") && 
			policyNo.compareTo(force.get("policyNo")) == 0)
		{
			if(force.get("cancelDate").compareTo("00000000") == 0)
			{
				if(date.compareTo(force.get("forceDate")) >= 0)
				{
					avforce = true;
				}
			}
		}
		return avforce;
	}
	/** To start calculate interest */
	public void startCalInterest(String date,String startPolicy,String endPolicy) throws Exception {
		// The account date defaults to the calculation date itself.
		startCalInterest(date, startPolicy, endPolicy, date);
	}
	String accDate = "";
	/** 
	 * To start calculate interest 
	 * date = date to calculate
	 * accDate = date for account file
	 * */
	public void startCalInterest(String date,String startPolicy,String endPolicy,String accDate) throws Exception {
		// The account date is stored before any work, because later UlAccount postings in this
		// pass read it from the field.
		this.accDate = accDate;
		// Both tables are opened for the calculation date: the interest table by year and the
		// statement table by year and month. isAlreadyCalInterest depends on ulInterest pointing
		// at this year.
		ulInterest = CFile.opens("ulinterest"+date.substring(0,4)+"@universal");
		ulstatement = CFile.opens("ulstatement"+date.substring(0,6)+"@universal");
		// Scans universallife from startPolicy up to and including endPolicy; the range check is a
		// string comparison, so both bounds must have the same width as the stored policyNo.
		for(boolean found = universal.equalGreat(startPolicy);found && endPolicy.compareTo(universal.get("policyNo")) >= 0;found = universal.next())
		{
			System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"+universal.get("policyNo")+">>>>>>>>>>>>>>>>>>>>>>>>>>");
			//***********************************************************//
			//------ update policyStatus for insolvent policies
			//***********************************************************//
			if(universal.get("policyStatus1").charAt(0) == 'N')
			{
				// For a policy whose first status starts with 'N' and that has a ulmasterinsolvent
				// row, the four status fields are copied into the in-memory record before the
				// status test below reads them; the shown code does not write them back.
				if(masterinsolvent.equal(universal.get("policyNo")) == true )
				{
					universal.set("policyStatus1",masterinsolvent.get("policyStatus1"));
					universal.set("policyStatusDate1",masterinsolvent.get("policyStatusDate1"));
					universal.set("policyStatus2",masterinsolvent.get("policyStatus2"));
					universal.set("policyStatusDate2",masterinsolvent.get("policyStatusDate2"));
				}
			}
						
			// Processes only policies whose policyStatus1 occurs in "BIH" and that inForce does
			// not accept. The remaining branches assume universal still sits on this policy.
			if("BIH".indexOf(universal.get("policyStatus1")) >= 0 && !inForce(universal.get("policyNo"),date))
			{
				// Only status B goes through the maturity check, which needs the insured's birth
				// date from the name and person tables. A missing name or person row stops the
				// whole run with an exception.
				if("B".indexOf(universal.get("policyStatus1")) >= 0)
				{
					if(name.equal(universal.get("nameID")) == false)
					{
						throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+name.name()+" ("+universal.get("nameID")+")");
					}
					if(person.equal(name.get("personID")) == false)
					{
						throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+person.name()+" ("+name.get("personID")+")");
					}

					universal.get("payPeriod");
					
					// The mature date comes from the plan's endowment years for the insured age,
					// the effective date and the birth date; on or past it the policy is skipped
					// for this date.
					TLPlan plan = PlanSpec.getPlan(universal.get("planCode"));
					String endOfPolicy = Insure.matureDate(universal.get("effectiveDate"),plan.endowmentYear(universal.get("insuredAge")),plan.code().trim(),person.get("birthDate"));
					// matured policies get no more interest
					if(endOfPolicy.compareTo(date) <= 0)
					{
						continue;
					}
				}
				//-------- check already calInterest here
				
				for(boolean foundS = rpseries.great(universal.get("policyNo"));foundS && universal.get("policyNo").compareTo(rpseries.get("policyNo")) == 0;foundS = rpseries.next())
				{
					// If an ulinterest row already exists for this policy, date, series and RP
					// type, the run throws instead of adding interest a second time for the same
					// day. The loop below does the same for each top-up payDate.
					if(isAlreadyCalInterest(universal.get("policyNo"),date,rpseries.get("seriesNo"),"RP",date))
					{
						throw new Exception(DateInfo.formatDate(1,date)+M.stou("  \u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d3\u00b9\u00c7\u00b3\u00b4\u00cd\u00a1\u00e0\u00ba\u00d5\u00e9\u00c2\u00a1\u00d2\u00c3\u00c5\u00a7\u00b7\u00d8\u00b9 \u00a2\u00cd\u00a7 RP \u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec")+universal.get("policyNo")+M.stou("  \u00e1\u00c5\u00e9\u00c7 \u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00e8\u00cd\u00b9"));
					}
				}
				
				for(boolean foundS = topup.great(universal.get("policyNo"));foundS && universal.get("policyNo").compareTo(topup.get("policyNo")) == 0;foundS = topup.next())
				{
					if(isAlreadyCalInterest(universal.get("policyNo"),date,topup.get("payDate"),"TP",date))
					{
						throw new Exception(DateInfo.formatDate(1,date)+M.stou("  \u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d3\u00b9\u00c7\u00b3\u00b4\u00cd\u00a1\u00e0\u00ba\u00d5\u00e9\u00c2\u00a1\u00d2\u00c3\u00c5\u00a7\u00b7\u00d8\u00b9 \u00a2\u00cd\u00a7 TP \u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec")+universal.get("policyNo")+"  paydate =" + topup.get("payDate") +M.stou("  \u00e1\u00c5\u00e9\u00c7 \u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00e8\u00cd\u00b9"));
					}
				}
				
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@"+date+"@@@@@@@@@@@@@@@@@@@@");
				// On the effective date itself only the opening balance is written. The scan
				// then moves on to the next policy in the range.
				if(date.compareTo(universal.get("effectiveDate")) == 0)		// first day of our policy
				{
					// On the effective date the policy only gets its opening balance row, and no
					// interest is calculated for that day.
					tprp.insertBalanceAccount(universal.get("policyNo"),date);
					continue;
				}
				flagScan = true;		// to flag first record that we scan in this process, for select topupAccount and rpAccount
				System.out.println("Calculate interest Of RP.....................................");
				// Each element is {seriesNo, principal, endFirstYearDate}. The principal becomes
				// one RP interest row, with transactionDate and calInterestDate both set to the
				// scan date.
				Vector v = getRegularAV_new(universal.get("policyNo"),date);
				for(int i=0;i<v.size();i++)
				{
					String k[] = (String[])v.elementAt(i);
					insertInterestRP_new(universal.get("policyNo"),universal.get("effectiveDate"),k[1],k[0],date,date,k[2]);
				}
				System.out.println("Calculate interest Of TP.....................................");
				// Top-ups give {payDate, principal}, and only top-ups paid before the scan date
				// appear, so a top-up earns nothing on its pay date.
				v = getTopupAV(universal.get("policyNo"),date);
				for(int i=0;i<v.size();i++)
				{
					String k[] = (String[])v.elementAt(i);
					insertInterestTP(universal.get("policyNo"),universal.get("effectiveDate"),k[1],k[0],date,date);
				}

				// The COI test looks at the next day, so the balance is stored on the day before a
				// deduction falls due.
				if(coi.isDeductCOI(universal.get("policyNo"),M.nextdate(date,1))) // must check next date to deduct
				{
					System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,,,insert balance,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
					tprp.insertBalanceAccount(universal.get("policyNo"),date);		// update balance into account for coi next month
				}
			}
		}
	}
	/**
	 * For each regular series of the policy, the principal is built as follows: the interest
	 * summed since endSeriesDate, plus currentAv, minus any RP credited on this day, plus the
	 * statement-based AV from tprp. Example: interest 1.5, currentAv 1000, 200 paid today,
	 * statement AV 0 gives a principal of 801.5, so today's payment earns no interest until
	 * tomorrow.
	 */
	private Vector getRegularAV_new(String policyNo,String date) throws Exception {
		Vector v = new Vector();
		for(boolean found = rpseries.great(policyNo);found && policyNo.compareTo(rpseries.get("policyNo")) == 0;found = rpseries.next())
		{
			String seriesNo = rpseries.get("seriesNo");
			// Called with toDatabase false, so this only reads the daily rows and writes nothing.
			String interest = summaryInterestRegular_new(rpseries.get("policyNo"),seriesNo,rpseries.get("endSeriesDate"),date,date,false);

			String a[] = new String[3];
			a[0] = seriesNo;

			// The sum uses six decimals, matching the daily interest rows.
			a[1] = M.addnum(interest,rpseries.get("currentAv"),6);
			// subtract the rp the customer paid on this day 
			a[1] = M.subnum(a[1],getRpForThisDay_new(policyNo,seriesNo,date),6);
			
			// use statement for calculate rp
			System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			// The statement lookup is limited to the scan month, given as date's first six
			// characters (year and month).
			String interestAV = tprp.getStatementRegular(policyNo,date.substring(0,6),"RP",rpseries.get("seriesNo"),rpseries.get("endSeriesDate"),date);
			System.out.println("???????????????"+a[1]+"??????????????????????"+interestAV);
			System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			a[1] = M.addnum(a[1],interestAV,6);

			// end of first year for the promotion rate
			a[2] = rpseries.get("endFirstYearDate");
			v.addElement(a);
		}
		return v;
	}
	/**
	 * Builds the principal per top-up from interest since lastUpdateInterest plus accWithdrawal
	 * plus the statement-based AV. Top-ups dated on or after the scan date are left out.
	 */
	private Vector getTopupAV(String policyNo,String date) throws Exception {
		Vector v = new Vector();
		for(boolean found = topup.great(policyNo);found && policyNo.compareTo(topup.get("policyNo")) == 0;found = topup.next())
		{
			if(topup.get("payDate").compareTo(date) < 0)
			{
				String payDate = topup.get("payDate");
				String interest = summaryInterestTopUp(topup.get("policyNo"),topup.get("payDate"),topup.get("lastUpdateInterest"),date,date,false);
				String a[] = new String[2];
				a[0] = payDate;

				a[1] = M.addnum(interest,topup.get("accWithdrawal"),6);

				// use statement for calculate tp
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				// The statement lookup gets the top-up's lastUpdateStatement as its start point
				// and the scan month.
				String interestAV = tprp.getStatementTopUp(policyNo,date.substring(0,6),"TP",topup.get("payDate"),topup.get("lastUpdateStatement"),date);
				System.out.println("???????????????"+a[1]+"??????????????????????"+interestAV);
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				a[1] = M.addnum(a[1],interestAV,6);

				v.addElement(a);
			}
		}
		return v;
	}

	/**
	 * To summary interest of PolicyNo, RP, For all Payment AND Save <br>
	 * to database
	 * @param policyNo to calculate 
	 * @param startDate start day for summary
	 * @param endDate end day for summary
	 * @param summaryDate today date
	 * @param toDatabase if true inset to database else no
	 */
	public String summaryInterestRP(String policyNo,String startDate,String endDate,String summaryDate,boolean toDatabase) throws Exception
	{
		// Interest is read from the day after startDate through endDate, from the yearly tables of
		// both ends. Example: start 20231230 and end 20240105 become the range 20231231 to
		// 20240105, which is scanned in ulinterest2023 and then again in ulinterest2024 because
		// the years differ. A startDate of all zeros skips the first table and scans only the end
		// year.
		Mrecord interest = null;
		String totalInterest = "0.000000";

		Vector rpAllPay = new Vector();
		
		if(startDate.compareTo("00000000") != 0)
		{
			startDate = M.nextdate(startDate,1);
			interest = CFile.opens("ulinterest"+startDate.substring(0,4)+"@universal");
			// The range keys join policyNo, premiumType, payDate and transactionDate, and start(1)
			// comes before each scan that depends on that key order.
			interest.start(1);
			// This first pass counts only rows whose payDate is "00000000", the part of RP
			// interest not tied to a first-year payment.
			for(boolean found = interest.equalGreat(policyNo+"RP00000000"+startDate);found && (policyNo+"RP00000000"+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;found = interest.next())
			{
				totalInterest = M.addnum(totalInterest,interest.get("interest"),6);
			}
			
			// Then, for each first-year payment in ulregularfirstyear, the rows carrying that
			// payDate are summed separately. Only payments with a positive sum are kept, as
			// {payDate, interest}.
			for(boolean found = rpfirst.great(policyNo); found && policyNo.compareTo(rpfirst.get("policyNo")) == 0;found = rpfirst.next())
			{
				String eachInterest = "0.000000";
				for(boolean foundInterest = interest.equalGreat(policyNo+"RP"+rpfirst.get("payDate")+startDate);foundInterest && (policyNo+"RP"+rpfirst.get("payDate")+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;foundInterest = interest.next())
				{
					eachInterest = M.addnum(eachInterest,interest.get("interest"),6);
				}

				// to vector that keep interest of each year
				if(M.cmps(eachInterest,"0.00") > 0)
				{
					rpAllPay.addElement(new String[]{rpfirst.get("payDate"),eachInterest});
				}
			}
		}

		// Runs when the range crosses into another year, and also when startDate is all zeros,
		// since its year "0000" never matches the end year.
		if(endDate.substring(0,4).compareTo(startDate.substring(0,4)) != 0)
		{
			interest = CFile.opens("ulinterest"+endDate.substring(0,4)+"@universal");
			interest.start(1);
			for(boolean found = interest.equalGreat(policyNo+"RP00000000"+startDate);found && (policyNo+"RP00000000"+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;found = interest.next())
			{
				totalInterest = M.addnum(totalInterest,interest.get("interest"),6);
			}

			for(boolean found = rpfirst.great(policyNo); found &&policyNo.compareTo(rpfirst.get("policyNo")) == 0; found = rpfirst.next())
			{
				String eachInterest = "0.000000";
				for(boolean foundInterest = interest.equalGreat(policyNo+"RP"+rpfirst.get("payDate")+startDate);foundInterest && (policyNo+"RP"+rpfirst.get("payDate")+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;foundInterest = interest.next())
				{
					eachInterest = M.addnum(eachInterest,interest.get("interest"),6);
				}

				// to vector that keep interest of each year
				if(M.cmps(eachInterest,"0.00") > 0)
				{
					// A payDate already collected from the first year is removed and added back
					// with both sums joined, so each payDate stays in the list once; the loop ends
					// early with i below the size.
					int i = 0;
					for(i=0;i<rpAllPay.size();i++)
					{
						final String s[] = (String[])rpAllPay.elementAt(i);
						if(s[0].compareTo(rpfirst.get("payDate")) == 0)	// if another one exist
						{
							eachInterest = M.addnum(eachInterest,s[1],6);
							rpAllPay.removeElementAt(i);
							rpAllPay.addElement(new String[]{rpfirst.get("payDate"),eachInterest});
							break;
						}
					}
					// A payDate seen only in the second year is added as a new entry.
					if(i == rpAllPay.size())
					{
						rpAllPay.addElement(new String[]{rpfirst.get("payDate"),eachInterest});
					}
				}
			}
		}
		
		// Don't update interest to database, just return the result
		if(toDatabase == true && (M.cmps(totalInterest,"0.00") > 0 || rpAllPay.size() > 0))
		{
			// calculate money
			totalInterest = M.addnum(totalInterest,"0.00",2);
			// insert into summary for only front end can read
			interest = CFile.opens("ulinterestpermonth"+summaryDate.substring(0,4)+"@universal");

			// The general row goes in with payDate "00000000"; each first-year row below uses its
			// own payDate. All rows share summaryDate and the adjusted start and end dates.
			if(M.cmps(totalInterest,"0.00") > 0)
			{
				interest.set(' ');
				// for btrieve is char in c.
				interest.set("policyNo",policyNo);	
				interest.set("summaryDate",summaryDate);	
				interest.set("startTransactionDate",startDate);	
				interest.set("endTransactionDate",endDate);	
				interest.set("premiumType","RP");	
				interest.set("payDate","00000000");	
				interest.set("interest",totalInterest);	

				if(interest.insert() == false)
				{
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulinterestpermonth iserror =")+
												M.itoc(interest.lastError())+"("+
												policyNo+summaryDate+" RP "+"00000000"+" "+
												totalInterest+")");
				}
			}

			for(int i=0;i<rpAllPay.size();i++)
			{
				String v[] = (String[])rpAllPay.elementAt(i);
				if(M.cmps(v[1],"0.00") > 0)
				{
					// round money
					v[1] = M.addnum(v[1],"0.00",2);
					interest.set(' ');
					// for btrieve is char in c.
					interest.set("policyNo",policyNo);	
					interest.set("summaryDate",summaryDate);	
					interest.set("startTransactionDate",startDate);	
					interest.set("endTransactionDate",endDate);	
					interest.set("premiumType","RP");	
					interest.set("payDate",v[0]);	
					interest.set("interest",v[1]);	

					if(interest.insert() == false)
					{
						throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulinterestpermonth iserror =")+
													M.itoc(interest.lastError())+"("+
													policyNo+summaryDate+" RP "+v[0]+" "+
													v[1]+")");
					}
				}
				// The returned total then holds the general part plus every first-year part,
				// including parts that were not inserted because they were not positive. With
				// toDatabase false the return holds only the general part.
				totalInterest = M.addnum(totalInterest,v[1],2);
			}

			// Repositions universal on the policy so the statement and account entries can read
			// effectiveDate, insuredAge and branch.
			if(universal.equal(policyNo) == false)
			{
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
			}
			
			UlStatement us = new UlStatement(summaryDate);
			if(M.cmps(totalInterest,"0.00") > 0)
			{
				// One combined INT statement entry and one "I" account posting are made for the
				// whole RP total, dated summaryDate, while the account object takes the field
				// accDate.
				us.insertINT(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),"RP",totalInterest+"00","00000000");
				UlAccount ua = new UlAccount("A","U",this.accDate);		// add to account system for TR model
				System.out.println("ACCOUNT.........."+policyNo+" --- "+summaryDate+"  "+totalInterest);
				ua.investIntToAccount("I",policyNo,totalInterest,"RP",universal.get("branch"),summaryDate);
			}
		}
		return totalInterest;		
	}

	/**
	 * To summary interest of PolicyNo, TP, for all payment AND Save <br>
	 * to database <br>
	 * Returns Vector of String[] : [0] payDate [1] interest [2] accWithdrawal
	 * @param policyNo to calculate 
	 * @param endDate date to calculate interest
	 * @param accDate today date
	 * @param toDatabase if true inset to database else no
	 */
	public Vector summaryInterestTP(String policyNo,String endDate,String accDate,boolean toDatabase) throws Exception
	{
		// For each top-up of the policy, sums the interest since its lastUpdateInterest through
		// endDate and returns {payDate, interest, accWithdrawal}. When the interest is positive it
		// is rounded, added to accWithdrawal, and lastUpdateInterest becomes accDate. These
		// changes reach the table only when toDatabase is true, but the returned accWithdrawal
		// shows them in both cases.
		Vector v = new Vector();					// value to be return : Vector <String[]> : [0] payDate [1] interest [2] accWithdrawal
		for(boolean found = topup.great(policyNo); found && policyNo.compareTo(topup.get("policyNo")) == 0; found = topup.next())
		{
			// scan record by record
			String interestTP = summaryInterestTopUp(topup.get("policyNo"),topup.get("payDate"),topup.get("lastUpdateInterest"),endDate,accDate,toDatabase);

			if(M.cmps(interestTP,"0.00") > 0)		// cmp round money
			{
				// round money
				interestTP = M.addnum(interestTP,"0.00",2);	
				topup.set("accWithdrawal",M.addnum(interestTP,topup.get("accWithdrawal"),2));		
				topup.set("lastUpdateInterest",accDate);
				if(toDatabase == true && topup.update() == false)
				{
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 Update topupdetail iserror =")+
												M.itoc(topup.lastError()));
				}
			}

			// put to vector
			v.addElement(new String[]{topup.get("payDate"),interestTP,topup.get("accWithdrawal")});
		}

		// A dry run stops here, before any statement or account work.
		if(toDatabase == false)
			return v;
		// from here for only inset in database case 
		
		if(universal.equal(policyNo) == false)
		{
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
		}
		// The statement uses the accDate parameter, while each UlAccount below uses the field
		// this.accDate, which startCalInterest or the constructor set.
		UlStatement us = new UlStatement(accDate);
		String s = "0.00";
		for(int i=0;i<v.size();i++)
		{
			String a[] = (String[])v.elementAt(i);
			a[1] = M.addnum("0.00",a[1],2);			// round money
			if(M.cmps(a[1],"0.00") > 0)
			{
				// Each positive top-up gets its own INT entry keyed by its payDate and its own "I"
				// account posting; top-ups with no interest are skipped.
				us.insertINT(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),"TP",M.addnum(a[1],"0.0000",4),a[0]);
				UlAccount ua = new UlAccount("A","U",this.accDate);		// add to account system for TR model
				System.out.println("ACCOUNT.....TP....."+policyNo+" --- "+accDate+"  "+a[1]);
				
				ua.investIntToAccount("I",policyNo,M.addnum(a[1],"0.00",2),"TP",universal.get("branch"),accDate);
			}
		}
		
		return v;
	}
	/**
	 * Uses the same two-table range logic as summaryInterestRP, with the key limited to TP rows of
	 * one payDate. It returns the unrounded six-decimal total; with toDatabase true it also
	 * inserts one ulinterestpermonth row in accDate's year when the total is positive.
	 */
	public String summaryInterestTopUp(String policyNo,String payDate,String startDate,String endDate,String accDate,boolean toDatabase) throws Exception
	{
		Mrecord interest = null;
		String totalInterest = "0.000000";
		if(startDate.compareTo("00000000") != 0)
		{
			// The stored startDate is the last day already summed, so the scan begins one day
			// later and that day is not counted twice.
			startDate = M.nextdate(startDate,1);
			interest = CFile.opens("ulinterest"+startDate.substring(0,4)+"@universal");
			interest.start(1);
			for(boolean found = interest.equalGreat(policyNo+"TP"+payDate+startDate);found && (policyNo+"TP"+payDate+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;found = interest.next())
			{
				totalInterest = M.addnum(totalInterest,interest.get("interest"),6);
			}
		}

		if(endDate.substring(0,4).compareTo(startDate.substring(0,4)) != 0)
		{
			interest = CFile.opens("ulinterest"+endDate.substring(0,4)+"@universal");
			interest.start(1);
			for(boolean found = interest.equalGreat(policyNo+"TP"+payDate+startDate);found && (policyNo+"TP"+payDate+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;found = interest.next())
			{
				totalInterest = M.addnum(totalInterest,interest.get("interest"),6);
			}
		}
		if(toDatabase == false)
		{
			return totalInterest;
		}
		
		if(toDatabase == true)
		{
			// The summary table is chosen by accDate's year, not by the year of the interest
			// range.
			interest = CFile.opens("ulinterestpermonth"+accDate.substring(0,4)+"@universal");
			// insert totalInterest when totalInterest > 0
			if(M.cmps(totalInterest,"0.00") > 0)
			{
				interest.set(' ');
				// for btrieve is char in c.
				interest.set("policyNo",policyNo);	
				interest.set("summaryDate",accDate);	
				interest.set("startTransactionDate",startDate);	
				interest.set("endTransactionDate",endDate);	
				interest.set("premiumType","TP");	
				interest.set("payDate",payDate);	
				interest.set("interest",M.addnum(totalInterest,"0.00",2));
				
				if(interest.insert() == false)
				{
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulinterestpermonth iserror =")+
												M.itoc(interest.lastError())+"("+
												policyNo+accDate+" TP "+payDate+" "+
												totalInterest+")");
				}
			}
		}

		return totalInterest;		
	}
	
	
	
	/**
	 * Does the same for regular series as summaryInterestTP does for top-ups. Each element is
	 * {seriesNo, interest, currentAv}. A series with no positive interest keeps its currentAv and
	 * endSeriesDate. Otherwise the rounded interest is added to currentAv, which is then brought
	 * to six decimals, endSeriesDate becomes accDate, and the row is updated only when toDatabase
	 * is true.
	 */
	public Vector summaryInterestRP_new(String policyNo,String endDate,String accDate,boolean toDatabase) throws Exception
	{
		Vector vectorAv = new Vector();					// value to be return : Vector <String[]> : [0] seriesNo [1] interest [2] currentAv
		for(boolean found = rpseries.great(policyNo); found && policyNo.compareTo(rpseries.get("policyNo")) == 0; found = rpseries.next())
		{
			// scan record by record
			String interest = summaryInterestRegular_new(rpseries.get("policyNo"),rpseries.get("seriesNo"),rpseries.get("endSeriesDate"),endDate,accDate,toDatabase);

			if(M.cmps(interest,"0.00") <= 0)		// cmp round money
			{
				String[] temp = new String[3];
				temp[0] = rpseries.get("seriesNo");
				temp[1] = interest;
				temp[2] = rpseries.get("currentAv");
				vectorAv.addElement(temp);
			} 
			else 
			{
			// round money
				interest = M.addnum(interest,"0.00",2);	
				String temp=M.addnum(interest,rpseries.get("currentAv"),2);
				// After this update, later calls to getRegularAV_new start from the new currentAv
				// and from endSeriesDate plus one day, so interest already added into currentAv is
				// not summed again.
				rpseries.set("currentAv",M.addnum(temp,"0.000000",6));		
				rpseries.set("endSeriesDate",accDate);
				
				if(toDatabase == true && rpseries.update() == false)
				{
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 Update rpseries iserror =")+
												M.itoc(rpseries.lastError()));
				}
				String[] av = new String[3];
				av[0] = rpseries.get("seriesNo");
				av[1] = interest;
				av[2] = rpseries.get("currentAv");
				vectorAv.addElement(av);
			}
		}
		
		if(toDatabase == false)
			return vectorAv;
		    // from here for only inset in database case 
		if(universal.equal(policyNo) == false)
		{
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
		}
		UlStatement us = new UlStatement(accDate);
		String s = "0.00";
		for(int i=0;i<vectorAv.size();i++)
		{
			String a[] = (String[])vectorAv.elementAt(i);
			a[1] = M.addnum("0.00",a[1],2);			// round money
			if(M.cmps(a[1],"0.00") > 0)
			{
				// Each positive series gets its own INT entry with seriesNo in the payDate slot,
				// and its own "I" posting dated accDate.
				us.insertINT(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),"RP",M.addnum(a[1],"0.0000",4),a[0]);
				UlAccount ua = new UlAccount("A","U",this.accDate);		// add to account system for TR model
				System.out.println("ACCOUNT...RP....."+policyNo+" --- "+accDate+"  "+a[1]);
				
				ua.investIntToAccount("I",policyNo,M.addnum(a[1],"0.00",2),"RP",universal.get("branch"),accDate);
			}
		}
		
		return vectorAv;
	}
	
	
	
	
	
	/**
	 * To delete interest of PolicyNo,premiumType,payDate 
	 * @param policyNo to calculate 
	 * @param premiumType RP or TP
	 * @param payDate
	 * @param summaryDate date of calculate interest
	 */
	public void deleteSummaryInterest(String policyNo,String premiumType,String payDate,String summaryDate) throws Exception
	{
		// The policy must exist before anything is deleted, because the reversing entries need its
		// effectiveDate, insuredAge and branch.
		if(universal.equal(policyNo) == false)
		{
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1"));
		}
		
		Mrecord interest = CFile.opens("ulinterestpermonth"+summaryDate.substring(0,4)+"@universal");

		// Only rows whose key equals policyNo, premiumType, payDate and summaryDate exactly are
		// deleted; the loop stops at the first row that differs.
		String scan = policyNo+premiumType+payDate+summaryDate;
		
		UlStatement us = new UlStatement(summaryDate);
		// This account object takes summaryDate as its date, not the accDate field.
		UlAccount ua = new UlAccount("A","U",summaryDate);
		// delete record by record
		for(boolean found = interest.equalGreat(scan);found && scan.compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("summaryDate")) == 0; found = interest.next())
		{
			if(interest.delete() == false)
			{
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00b4\u00cd\u00a1\u00e0\u00ba\u00d5\u00e9\u00c2\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 interestpermonth")+summaryDate.substring(0,4)+" iserror ="+M.itoc(interest.lastError()));
			}
		
		// Each deleted summary row gets a matching statement deletion and a "D" account posting
		// for the row's interest. A run of several matching rows therefore gives one reversal per
		// row.
		us.deleteINT(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),premiumType,summaryDate,"X000001",payDate);		
		System.out.println("bingoDELETEINT: "+policyNo+"  "+premiumType+"  "+summaryDate);
		ua.investIntToAccount("D",policyNo,M.addnum(interest.get("interest"),"0.00",2),premiumType,universal.get("branch"),summaryDate);
		}	
	}
	
	/**
	 * To summary interest of PolicyNo,Regular series <br>
	 * to database
	 * @param policyNo to calculate 
	 * @param seriesNo series of regular premium
	 * @param startDate start day for summary
	 * @param endDate end day for summary
	 * @param accDate today date
	 * @param toDatabase if true inset to database else no
	 */
	public String summaryInterestRegular_new(String policyNo,String seriesNo,String startDate,String endDate,String accDate,boolean toDatabase) throws Exception
	{
		// Same range rules as summaryInterestTopUp, but for one regular series: the key uses the
		// seriesNo where a top-up uses its payDate. The total is returned unrounded; the stored
		// summary row keeps seriesNo in its payDate field.
		Mrecord interest = null;
		String totalInterest = "0.000000";
		
		if(startDate.compareTo("00000000") != 0)
		{
			startDate = M.nextdate(startDate,1);
			interest = CFile.opens("ulinterest"+startDate.substring(0,4)+"@universal");
			interest.start(1);
			for(boolean found = interest.equalGreat(policyNo+"RP"+seriesNo+startDate);found && (policyNo+"RP"+seriesNo+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;found = interest.next())
			{
				totalInterest = M.addnum(totalInterest,interest.get("interest"),6);
			}
		}
		
		if(endDate.substring(0,4).compareTo(startDate.substring(0,4)) != 0)
		{
			interest = CFile.opens("ulinterest"+endDate.substring(0,4)+"@universal");
			interest.start(1);
			for(boolean found = interest.equalGreat(policyNo+"RP"+seriesNo+startDate);found && (policyNo+"RP"+seriesNo+endDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate")+interest.get("transactionDate")) >= 0;found = interest.next())
			{
				totalInterest = M.addnum(totalInterest,interest.get("interest"),6);
			}
		}

		if(toDatabase == true)
		{
		
		// update to AV file
			interest = CFile.opens("ulinterestpermonth"+accDate.substring(0,4)+"@universal");
			// The record buffer is reset even when nothing is inserted afterwards.
			interest.set(' ');
			if(M.cmps(totalInterest,"0.00") > 0)
			{
			// for btrieve is char in c.
				interest.set("policyNo",policyNo);	
				interest.set("summaryDate",accDate);	
				interest.set("startTransactionDate",startDate);	
				interest.set("endTransactionDate",endDate);	
				interest.set("premiumType","RP");	
				interest.set("payDate",seriesNo);	
				interest.set("interest",M.addnum(totalInterest,"0.00",2));	
				if(interest.insert() == false)
				{
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulinterestpermonth iserror =")+
												M.itoc(interest.lastError())+"("+
												policyNo+accDate+" RP "+seriesNo+" "+
												totalInterest+")");
				}
			}
		}		
		return totalInterest;		
	}

	/**
	 * Function to calculate Interest from amount and rate
	 * @param amount principle to calculate interest
	 * @param rate interest rate
	 * @return String for interest for this day
	 */
	public String calInterest(String amount,String rate)
	{
		// Rate comes first and amount second in this call, the reverse of this method's own
		// parameter order.
		String interest = UL.calIntInvestment(rate,amount);
		return interest;		
	}

	private String intRateForForecast = "0.00";
	/**
	 * function to set rate for calculate only in forecast which use calInterestFromDayToDay
	 * @param rate
	 */
	public void setForecastIntRate(String rate)
	{
		// Any positive rate set here makes getInvestmentRate return it at once for every later
		// call on this instance, in daily inserts as well as forecasts. Setting "0.00" or less
		// turns the override off.
		intRateForForecast = rate;
	}
	/**
	 * Function to calculate daily compounded interest from startDate to endDate
	 * @param amount principle
	 * @param planCode
	 * @param startDate
	 * @param endDate
	 * @param effectiveDate
	 * @param inpPremiumType RP or TP
	 * @return Vector of String[] <br>
	 * format [0] = date past [1] = interest [2] = intRate [3] principle
	 */
	public Vector calInterestFromDayToDay(String amount,String planCode,String startDate,String endDate,String effectiveDate,String inpPremiumType) throws Exception
	{
		// Compounds daily over an inclusive range: each day's interest joins the principal of the
		// next day. Example: for days 01 to 03 there are three entries, and the principal of day
		// 02 is the starting amount plus day 01's interest. If startDate is after endDate, the
		// vector comes back empty.
		Vector v = new Vector();
		
		String date = startDate;
		while(date.compareTo(endDate) <= 0)
		{
			// The rate is looked up again for each day, so a rate change or the end of the first
			// year inside the range is applied from that day on.
			String intRate = getInvestmentRate(planCode,date,effectiveDate,inpPremiumType);
			String interestOfThisDay[] = new String[]{date,calInterest(amount,intRate),intRate,amount};
			v.addElement(interestOfThisDay);		// put to vector
			amount = M.addnum(amount,interestOfThisDay[1],6);
			date = M.nextdate(date,1);
		}
		
		return v;
	}

	/**
	 * function to calculate sum interest from a day to to day
	 * @param amount
	 * @param planCode
	 * @param startDate
	 * @param endDate
	 * @param effectiveDate
	 * @param inpPremiumType
	 * @return total interest
	 * @throws Exception
	 */
	public String calSumInterestFromDayToDay(String amount,String planCode,String startDate,String endDate,String effectiveDate,String inpPremiumType) throws Exception
	{
		// The total is the sum of the daily interest values, each already compounded on earlier
		// days, kept to six decimals.
		Vector v = calInterestFromDayToDay(amount,planCode,startDate,endDate,effectiveDate,inpPremiumType);
		String totalInterest = "0.000000";
		for(int i=0;i<v.size();i++)
		{
			String stemp[] = (String[])v.elementAt(i);
			totalInterest = M.addnum(totalInterest,stemp[1],6);
		}
		return totalInterest;
	}

	/**
	 * Writes one TP row for the day and returns its interest. A principal of zero or less writes
	 * nothing and returns zero. The policy must exist, because its planCode chooses the rate.
	 */
	public String insertInterestTP(String policyNo,String effectiveDate,
		String amount,String payDate,String transactionDate,String calInterestDate) throws Exception
	{
		if(M.cmps(amount,"0.00") <= 0)
		{
			return "0.000000";
		}
		ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4)+"@universal");
		if(universal.equal(policyNo) == false)
		{
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 universallife@universal"));
		}
		
		// The TP rate has a floor of 1.00; for example, a table rate of 0.75 is raised to 1.00.
		String intRate = getInvestmentRate(universal.get("planCode"),calInterestDate,effectiveDate,"TP");
		
		if(M.cmps(intRate,"1.0") < 0)		// must intRate more than 1.00
		{
			intRate = "1.00";
		}
		
		String interest = calInterest(amount,intRate);
		
		ulInterest.set("policyNo",policyNo);
		ulInterest.set("transactionDate",transactionDate);
		ulInterest.set("calInterestDate",calInterestDate);
		ulInterest.set("payDate",payDate);
		ulInterest.set("premiumType","TP");
		ulInterest.set("interest",interest);
		ulInterest.set("intRate",intRate);
		// The principal is stored in the fixed decimal format of toDecimal.
		ulInterest.set("principle",toDecimal(amount,6));
		if(ulInterest.insert() == false)
		{
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 interest")+calInterestDate.substring(0,4)+" iserror="+M.itoc(ulInterest.lastError()));
			
		}
			
		return interest;
	}

	/**
	 * Writes one RP row for a series on one day. While calInterestDate is on or before the series'
	 * endFirstYearDate, plans other than UZA get at least 4.00, raised to the promotion rate when
	 * that is higher, and UZA gets at least 1.00. After that date the looked-up rate is used
	 * unchanged.
	 */
	public String insertInterestRP_new(String policyNo,String effectiveDate,
		String amount,String payDate,String transactionDate,String calInterestDate,String endFirstYearDate) throws Exception
	{
		if(M.cmps(amount,"0.00") <= 0)
		{
			return "0.000000";
		}
		
		ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4)+"@universal");
		if(universal.equal(policyNo) == false)
		{
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 universallife@universal"));
		}
		String interest = "0.00";
		String intRate =null;
		
			intRate = getInvestmentRate(universal.get("planCode"),calInterestDate,effectiveDate,"RP");

		// Example: a non-UZA series in its first year with a looked-up rate of 3.25 and a
		// promotion of 5.00 is written at 5.00. The same series past endFirstYearDate is written
		// at 3.25.
		if(calInterestDate.compareTo(endFirstYearDate)<=0) {
			if(universal.get("planCode").trim().compareTo("UZA") != 0)
			{
				if(M.cmps(intRate,"4.00") < 0)		// must intRate more than 4.00
					intRate = "4.00";
				
				// getPromotionRate returns 4.00 when no promotion applies, and that can never
				// raise a rate that is already at 4.00 or more.
				String promotionRate = getPromotionRate(universal.get("planCode"),calInterestDate,"RP");
				
				if(M.cmps(promotionRate,intRate) > 0)
				{
					intRate = promotionRate;		// from promotionRate
				}
				
			} else {
				if(M.cmps(intRate,"1.00") < 0)		// must intRate more than 1.00
					intRate = "1.00";
			}
		}
		
		interest = calInterest(amount,intRate);
		ulInterest.set("policyNo",policyNo);
		ulInterest.set("transactionDate",transactionDate);
		ulInterest.set("calInterestDate",calInterestDate);
		ulInterest.set("payDate",payDate);
		ulInterest.set("premiumType","RP");
		ulInterest.set("interest",interest);
		ulInterest.set("intRate",intRate);
		ulInterest.set("principle",toDecimal(amount,6));
		if(ulInterest.insert() == false)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 interest")+calInterestDate.substring(0,4)+" iserror="+M.itoc(ulInterest.lastError()));

		return interest;
	}
	/**
	 * Splits the principal between first-year payments and the rest. Each payment from
	 * getFirstYearRpAV is taken out of amount and earns its own rate, written under its payDate
	 * and added to that payment's rpAccount. What remains earns the plain looked-up rate under
	 * payDate "00000000". The return value is the sum of all the interest.
	 */
	public String insertInterestRP(String policyNo,String effectiveDate,
		String amount,String transactionDate,String calInterestDate) throws Exception
	{
		if(M.cmps(amount,"0.00") <= 0)
		{
			return "0.000000";
		}
		
		ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4)+"@universal");
		if(universal.equal(policyNo) == false)
		{
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 universallife@universal"));
		}
		Vector firstYearRpAV = getFirstYearRpAV(policyNo,transactionDate);
		String intRate = getInvestmentRate(universal.get("planCode"),calInterestDate,effectiveDate,"RP");

		String totalInterestFirstYear = "0.000000";
		// all interest of premium first year
		rpfirst.start(1);
		for(int i=0;i<firstYearRpAV.size();i++)
		{
			String stemp[] = (String[])firstYearRpAV.elementAt(i);
			// Example: an amount of 1000 with one first-year payment of 300 writes interest on 300
			// at the first-year rate and on 700 at the plain rate.
			amount = M.subnum(amount,stemp[1],6);		// reduce amount
			String desRate = intRate;
			
			// Only plans other than UZA get the 4.00 floor and the promotion check; UZA first-year
			// payments keep the looked-up rate.
			if(universal.get("planCode").trim().compareTo("UZA") != 0)
			{
				if(M.cmps(intRate,"4.00") < 0)		// must intRate more than 4.00
					desRate = "04.00";
				
				String promotionRate = getPromotionRate(universal.get("planCode"),calInterestDate,"RP");
				
				if(M.cmps(promotionRate,desRate) > 0)
				{
					desRate = promotionRate;		// from promotionRate
				}
				
			}
			
			
			String interestFirstYear = calInterest(stemp[1],desRate);
			ulInterest.set("policyNo",policyNo);
			ulInterest.set("transactionDate",transactionDate);
			ulInterest.set("calInterestDate",calInterestDate);
			ulInterest.set("payDate",stemp[0]);
			ulInterest.set("premiumType","RP");
			ulInterest.set("interest",interestFirstYear);
			ulInterest.set("intRate",desRate);
			ulInterest.set("principle",toDecimal(stemp[1],6));
			if(ulInterest.insert() == false)
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 interest")+calInterestDate.substring(0,4)+" iserror="+M.itoc(ulInterest.lastError()));

			// The rpAccount update needs rpfirst to be found by policyNo plus payDate. The key
			// number is set to 1 before the loop and back to 0 after it, so later scans of rpfirst
			// by policyNo keep working.
			if(rpfirst.equal(policyNo+stemp[0]))
			{
				// update to rpfirst file
				rpfirst.set("rpAccount",M.addnum(rpfirst.get("rpAccount"),interestFirstYear,6));
				rpfirst.update();
			}
			totalInterestFirstYear = M.addnum(totalInterestFirstYear,interestFirstYear,6);
		}
		rpfirst.start(0);

		// interest the rest
		String interest = calInterest(amount,intRate);
		ulInterest.set("policyNo",policyNo);
		ulInterest.set("transactionDate",transactionDate);
		ulInterest.set("calInterestDate",calInterestDate);
		ulInterest.set("payDate","00000000");
		ulInterest.set("premiumType","RP");
		ulInterest.set("interest",interest);
		ulInterest.set("intRate",intRate);
		ulInterest.set("principle",toDecimal(amount,6));
		if(ulInterest.insert() == false)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 interest")+calInterestDate.substring(0,4)+" iserror="+M.itoc(ulInterest.lastError()));
			
		return M.addnum(interest,totalInterestFirstYear,6);
	}
	/**
	 * Returns {payDate, rpAccount} for each payment made strictly before transactionDate, as long
	 * as transactionDate is still within that payment's first year, that is, on or before its
	 * endOfFirstYear.
	 */
	public Vector getFirstYearRpAV(String policyNo,String transactionDate)
	{
		Vector v = new Vector();
		for(boolean found = rpfirst.great(policyNo); found && policyNo.compareTo(rpfirst.get("policyNo")) == 0; found = rpfirst.next())
		{
			if(transactionDate.compareTo(rpfirst.get("payDate")) > 0)
			{
				if(transactionDate.compareTo(rpfirst.get("endOfFirstYear")) <= 0)
				{
					// rp account payment for first year goes in calculate interest
					String s1 = rpfirst.get("payDate");
					String s2 = rpfirst.get("rpAccount");
					v.addElement(new String[]{s1,s2});
				}
			}
		}
		return v;
	}
	/**
	 * Opens the year's interest table and passes the call to insertInterestRP, which opens the
	 * same table again.
	 */
	public String insertInterestRegular(String policyNo,String effectiveDate,
		String amount,String transactionDate,String calInterestDate,String endFirstYearDate) throws Exception
	{
		ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4)+"@universal");
		return insertInterestRP(policyNo,effectiveDate,amount,transactionDate,calInterestDate);
	}
	/**
	 * startCalInterest sets this to true before it uses getRpForThisDay_new. From then on the
	 * getRpForThisDay methods read the tables it already opened, instead of opening tables for
	 * their own transactionDate.
	 */
	boolean flagScan = false;
	/**
	 * Sums PHAccount over the statement rows of exactly this policy and date whose type is PM or
	 * RPM and whose premiumType is RP, then adds the day's loyalty bonus.
	 */
	public String getRpForThisDay(String policyNo,String transactionDate) throws Exception {
		if(flagScan == false)
		{
			ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4)+"@universal");
			ulstatement = CFile.opens("ulstatement"+transactionDate.substring(0,6)+"@universal");
		}
		String totalRp = "0.00";		// total RP = rp + loyalty
		ulstatement.start(1);		// important for equalGreat
		for(boolean found = ulstatement.equalGreat(policyNo+transactionDate);found && (policyNo+transactionDate).compareTo(ulstatement.get("policyNo")+ulstatement.get("transactionDate")) == 0;found = ulstatement.next())
		{
			if((ulstatement.get("transactionType").compareTo("PM") == 0 ||
				ulstatement.get("transactionType").compareTo("RPM") == 0	) &&
				ulstatement.get("premiumType").compareTo("RP") == 0)
			{
				totalRp = M.addnum(totalRp,ulstatement.get("PHAccount"),2);
			}	
		}
		
		
		totalRp = M.addnum(totalRp,getLoyaltyThisDay(policyNo,transactionDate),2);
		return totalRp;
	}
	/**
	 * Like getRpForThisDay, but it also counts TDPM rows and keeps only rows whose topupPayDate
	 * equals the given value. getRegularAV_new passes a seriesNo in that slot.
	 */
	public String getRpForThisDay_new(String policyNo,String topupPayDate,String transactionDate) throws Exception {
		if(flagScan == false)
		{
			ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4)+"@universal");
			ulstatement = CFile.opens("ulstatement"+transactionDate.substring(0,6)+"@universal");
		}
		String totalRp = "0.00";		// total RP = rp + loyalty
		ulstatement.start(1);		// important for equalGreat
		for(boolean found = ulstatement.equalGreat(policyNo+transactionDate);found && (policyNo+transactionDate).compareTo(ulstatement.get("policyNo")+ulstatement.get("transactionDate")) == 0;found = ulstatement.next())
		{
			if((ulstatement.get("transactionType").compareTo("PM") == 0 ||
				ulstatement.get("transactionType").compareTo("RPM") == 0||
				ulstatement.get("transactionType").compareTo("TDPM")== 0) &&
				ulstatement.get("premiumType").compareTo("RP") == 0 && 
				topupPayDate.compareTo(ulstatement.get("topupPayDate"))==0	)
			{
				totalRp = M.addnum(totalRp,ulstatement.get("PHAccount"),2);
			}	
		}
		
		totalRp = M.addnum(totalRp,getLoyaltyThisDay_new(policyNo,topupPayDate,transactionDate),2);
		return totalRp;
	}
	/**
	 * Finds the bonus by the exact key policyNo, date and topupPayDate. With no match it returns
	 * "0", so the caller's total stays the same.
	 */
	public String getLoyaltyThisDay_new(String policyNo,String topupPayDate,String transactionDate)
	{
		String loyaltyRp = "0";
		if(loyalty.equal(policyNo+transactionDate+topupPayDate))
		{
			loyaltyRp = loyalty.get("bonusAmount");
		}
		return loyaltyRp;
	}
	/**
	 * Same as getLoyaltyThisDay_new but keyed only by policyNo and date.
	 */
	public String getLoyaltyThisDay(String policyNo,String transactionDate)
	{
		String loyaltyRp = "0";
		if(loyalty.equal(policyNo+transactionDate))
		{
			loyaltyRp = loyalty.get("bonusAmount");
		}
		return loyaltyRp;
	}
	/**
	 * Gives the promotion rate only for RP, and only when the last promotion row at or before the
	 * key for this date belongs to the plan, has the "N" deleteFlag, and its start and end dates
	 * include the date. In every other case it returns "4.00".
	 */
	public String getPromotionRate(String planCode,String date,String premiumType)
	{
		// The plan code is converted with plan2To4 before it is used in the key, so callers can
		// pass either code form.
		planCode = Insure.plan2To4(planCode);
		if(promotion.less("N"+planCode+date+"99999999") && 
			("N"+planCode.trim()).compareTo(promotion.get("deleteFlag")+promotion.get("planCode")) == 0)
		{
System.out.println(planCode+date+"  "+interestRate.get("startDate"));

			if(promotion.get("startDate").compareTo(date) <= 0 && date.compareTo(promotion.get("endDate")) <= 0)
			{
System.out.println("intRate            "+interestRate.get("rate"));
				if(premiumType.compareTo("RP") == 0)
				{
					return promotion.get("rate");
				}
			}
			
		}
		return "4.00";
	}
	/**
	 * Returns the forecast override when one is set. Otherwise it picks a floor rate by policy
	 * year and premium type, then compares it with the rate row in effect on the date. When the
	 * plan has no row with startDate on or before the date, it throws.
	 */
	public String getInvestmentRate(String planCode,String date,String effectiveDate,String premiumType) throws Exception
	{
		if(M.cmps(intRateForForecast,"0.00") > 0)
		{
			return intRateForForecast;		// if this forecast return intRate immediately
		}
		
		// The policy counts as past its first year when the leading two characters of dif give a
		// value of at least 1.
		String dif = UL.calyymmddPolage(effectiveDate,date);
		boolean firstYear = true;

		// if not less than one year that's not first year
		if(M.ctoi(dif.substring(0,2)) >= 1)
		{
			firstYear = false;
		}
		String intRate = "4.00";
		planCode = Insure.plan2To4(planCode);

		// First-year floor: 4.00, or 1.00 for UZA or for TP. A row with startDate "00000000" for
		// the plan replaces it.
		if(firstYear == true)
		{
			if(planCode.trim().compareTo("UZA") == 0 || premiumType.compareTo("TP") == 0)
			{
				intRate = "1.00";
			}
				
			// get interest Rate LOWEST
			if(interestRate.equalGreat("N"+planCode+"00000000") && 
				("N"+planCode+"00000000").compareTo(interestRate.get("deleteFlag")+Insure.plan2To4(interestRate.get("planCode"))+interestRate.get("startDate")) == 0)
			{
				intRate = interestRate.get("rate");
			}
		}
		else
		{
			// get interest Rate HIGHEST
			intRate = "1.00";
			// After the first year the floor starts at 1.00 and is raised only by a higher rate in
			// a row with startDate "99999999".
			if(interestRate.equalGreat("N"+planCode+"99999999") && 
				("N"+planCode+"99999999").compareTo(interestRate.get("deleteFlag")+Insure.plan2To4(interestRate.get("planCode"))+interestRate.get("startDate")) == 0 && M.cmps(intRate,interestRate.get("rate")) < 0)
			{
					intRate = interestRate.get("rate");
			}
		}
	
		if(interestRate.less("N"+planCode+date+"99999999") && 
			("N"+planCode.trim()).compareTo(interestRate.get("deleteFlag")+interestRate.get("planCode")) == 0)
		{
			if(interestRate.get("startDate").compareTo(date) <= 0)
			{
				// Only RP keeps a floor above the dated rate. Example: first-year non-UZA with a
				// dated rate of 3.50 returns 4.00 for RP but 3.50 for TP.
				if(M.cmps(intRate,interestRate.get("rate")) > 0 && premiumType.compareTo("RP") == 0)
				{
					return intRate;		// for RP keep the higher intRate
				}
				return interestRate.get("rate");
			}
		}
		
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 investmentrate \u00ca\u00d3\u00cb\u00c3\u00d1\u00ba\u00a4\u00d3\u00b9\u00c7\u00b3\u00b4\u00cd\u00a1\u00e0\u00ba\u00d5\u00e9\u00c2  ")+planCode+"  "+date);
	}
	/**
	 * Looks for an exact ulInterest key of policyNo, transactionDate, payDate, premiumType and
	 * calInterestDate in whatever yearly table ulInterest points at when it is called.
	 */
	private boolean isAlreadyCalInterest(String policyNo,String transactionDate,String payDate,String premiumType,String calInterestDate)
	{
		if(ulInterest.equal(policyNo+transactionDate+payDate+premiumType+calInterestDate))
		{
			return true;
		}
		return false;
	}
	/**
	 * Splits at the first dot, then pads or cuts the fraction to numberOfDec digits and passes the
	 * whole part through M.setlen with width 9. Example with 6: "12.5" has a fraction one digit
	 * long, so the 5 missing places come from M.clears; "3.1234567" keeps the fraction "123456".
	 * Input with no dot gets a fraction of numberOfDec places from M.clears.
	 */
	private String toDecimal(String inp,int numberOfDec)
	{
		int dotIndex = inp.indexOf(".");
		if(dotIndex < 0)
		{
			return M.setlen(inp,9)+"."+M.clears('0',numberOfDec);
		}
		
		String s[] = new String[2];
		s[0] = inp.substring(0,dotIndex);
		s[1] = inp.substring(dotIndex+1);
		
		int lengthDec = s[1].length();
		if(lengthDec < numberOfDec)
		{
			s[1] = s[1]+M.clears('0',numberOfDec-lengthDec);
		}
		else if(lengthDec > numberOfDec)
		{
			s[1] = s[1].substring(0,numberOfDec);
		}
		
		return M.setlen(s[0],9)+"."+s[1];
	}
	/**
	 * Takes the plan code, date and effective date as arguments 0 to 2, and prints the RP and then
	 * the TP rate that getInvestmentRate returns for them.
	 */
	public static void main(String arg[]) throws Exception
	{
		ULScanInterest_new ul = new ULScanInterest_new();
		System.out.println("investment Rate :"+ul.getInvestmentRate(arg[0],arg[1],arg[2],"RP"));
		System.out.println("TP investment Rate :"+ul.getInvestmentRate(arg[0],arg[1],arg[2],"TP"));
	}
	
}
