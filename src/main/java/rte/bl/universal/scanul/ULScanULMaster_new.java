/*
 * Runs a monthly scan over universal-life master records in a policy-number range for one scan
 * date. For each in-scope policy it decides whether to bill a B-status premium, take monthly
 * charges from the account-value series, move the policy to premium holiday, lapse it, force it,
 * or mark it at maturity. startScanULMaster walks the universal file and hands each policy to
 * scanStatusB and scanStatusI. These split every charge over RP and TP series through
 * findDeductFromTPSerie and post statement lines, accounting vouchers and debts. Status changes
 * either rewrite the insolvent copy of the status, when statusn is set, or go to the master
 * through a forwarded ProcessMasterAndLog request. The Mrecord fields are shared cursors, so
 * universal must sit on the current policy while any helper runs. startScanULMaster must run
 * before the scan helpers because it creates state and account.
 */
package rte.bl.universal.scanul;

import insure.Insure;
import insure.PlanSpec;
import insure.PlanType;
import insure.TLPlan;
import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;

import rte.bl.universal.receipt.RteGenReceiptPolicyB;
import rte.bl.universal.service.forecast.ForecastAV;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.COI;
import utility.ul.Loan;
import utility.ul.LoyaltyBonus;
import utility.ul.SurrenderCharge;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

/**
 * Per-policy state lives in instance fields (cursors, statusn, rpAV, tpAV, the updateRider
 * buffer), so one instance handles one policy at a time during a scan.
 */
public class ULScanULMaster_new 
{ Mrecord ulInterest;
	/**
	 * Insolvent copy of a policy's status and its history file; when a policy's status was read
	 * from ulinsolvent, each status change moves the old row to ulhisinsolvent and inserts a
	 * replacement.
	 */
	Mrecord ulinsolvent,ulhisinsolvent;
  /**
   * Shared cursors; universal stays on the policy being scanned, and helpers such as
   * terminateRider, markStatusPolicy and insertReturnCV read that policy from it rather than
   * taking it as a parameter.
   */
  Mrecord universal,riderFile,name,person,extraFile,holFile,uldebt,force,withdraw,topup,ulstatement;
  /**
   * Account-value reader giving the RP and TP series and the scan-time RP and TP balances.
   */
  AV av;
  COI coi;
  Loan loan;
  /**
   * Statement writer, replaced by every startScanULMaster call, so scan helpers that post lines
   * need that call to have run first.
   */
  UlStatement state;
  /**
   * Gives the rider charge due for a month through calculateRiderMode0.
   */
  ForecastAV fc_ac;
  /**
   * Voucher writer, also replaced per scan; its first argument is "A" when the accounting date
   * equals the scan date and "N" otherwise.
   */
  UlAccount account;
  /**
   * Accounting date; the constructor sets it to the system date and each four-argument scan
   * replaces it.
   */
  String accDate="";
  /**
   * Opens every cursor the scans reuse, so one instance can run several scans; the per-scan files
   * and writers are created in startScanULMaster instead.
   */
  public ULScanULMaster_new() throws Exception
  { universal    = CFile.opens("universallife@universal");
  	ulinsolvent       = CFile.opens("ulmasterinsolvent@universal");
		ulhisinsolvent       = CFile.opens("ulhismasterinsolvent@universal");

    withdraw       = CFile.opens("partialwithdraw@universal");
    riderFile      = CFile.opens("ulrider@universal");
    extraFile      = CFile.opens("ulextrapremium@universal");
    name             = CFile.opens("name@mstperson");
    person           = CFile.opens("person@mstperson");
    topup             = CFile.opens("topupdetail@universal");
    holFile             = CFile.opens("ulpremiumholiday@universal");
    force    = CFile.opens("ulforce@universal");
    uldebt    = CFile.opens("uldebtpermit@universal");
    av = new AV(false);
    coi = new COI(false);
    loan = new Loan();
    fc_ac = new ForecastAV();
    accDate = utility.support.DateInfo.sysDate();
  }

  /**
   * Scans with the accounting date equal to the scan date, which selects the "A" account mode.
   */
  public void startScanULMaster(String scanDate,String fromPolicy,String toPolicy) throws Exception
  {  startScanULMaster(scanDate,fromPolicy,toPolicy,scanDate);
  }
/**
 * True while the current policy's status came from ulinsolvent; markStatusPolicy, markForce,
 * markStatusL and markStatusH then rewrite the insolvent row instead of the master. The flag is
 * reset before each policy.
 */
boolean statusn=false;
  public void startScanULMaster(String scanDate,String fromPolicy,String toPolicy,String accDate) throws Exception
  {
  	this.accDate=accDate;
  	statusn=false;

    // Statement writer and account writer for this run, rebuilt here so each scan posts under its
    // own dates.
    state = new UlStatement(scanDate);
    if(scanDate.compareTo(this.accDate)==0)
    	account = new UlAccount("A","U",this.accDate);
    else
    	account = new UlAccount("N","U",this.accDate);
    // Yearly interest file and monthly statement file, named from yyyy and yyyymm of the scan
    // date.
    ulInterest = CFile.opens("ulinterest"+scanDate.substring(0,4)+"@universal");
    ulstatement = CFile.opens("ulstatement"+scanDate.substring(0,6)+"@universal");

    // Walks master records by key from the first policy not below fromPolicy and stops after the
    // last key not above toPolicy, so both bounds are inclusive.
    for(boolean bret=universal.equalGreat(fromPolicy);bret && toPolicy.compareTo(universal.get("policyNo"))>=0;
        bret=universal.next())
    {     statusn=false;
          // An N-status policy with an insolvent row is scanned with that row's statuses and
          // dates; they are copied into the master buffer only, and statusn marks that later
          // writes must go to the insolvent row.
          if(universal.get("policyStatus1").charAt(0)=='N'&&ulinsolvent.equal(universal.get("policyNo"))){
		universal.set("policyStatus1",ulinsolvent.get("policyStatus1"));
        	universal.set("policyStatus2",ulinsolvent.get("policyStatus2"));
        	universal.set("policyStatusDate1",ulinsolvent.get("policyStatusDate1"));
        	universal.set("policyStatusDate2",ulinsolvent.get("policyStatusDate2"));statusn=true;
		}

        // Only statuses I, H, B or L pass, and L is then skipped at once, leaving I, H and B to
        // scan.
        if("IHBL".indexOf(universal.get("policyStatus1"))<0)
                continue;

        if("L".indexOf(universal.get("policyStatus1"))>=0)
                continue;

        // A policy with an active force record is skipped; inForce may also apply that force once
        // its cut date is reached.
        if(inForce(universal.get("policyNo"),scanDate))
                continue;
        // Name and person rows must both exist, because the person's birth date and sex feed the
        // maturity date and the COI; a missing row ends the whole scan with an exception.
        if(!name.equal(universal.get("nameID")))
                throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+name.name()+" ("+universal.get("nameID")+")");

        if(!person.equal(name.get("personID")))
                throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+person.name()+" ("+name.get("personID")+")");
        universal.get("payPeriod");
        // Maturity date from the plan's endowment year for the insured age, the plan code and the
        // birth date.
        TLPlan plan = PlanSpec.getPlan(universal.get("planCode")); 
        String matDate=Insure.matureDate(universal.get("effectiveDate"),plan.endowmentYear(universal.get("insuredAge")),plan.code().trim(),person.get("birthDate"));
        System.out.println("matDate==================="+matDate);
        // Before maturity, a B policy whose status date has arrived is billed by scanStatusB
        // first, then every policy gets the monthly charge pass. At or after maturity a non-B
        // policy is marked T with the maturity date as status date.
        if(scanDate.compareTo(matDate)< 0)
        {	
        	if(universal.get("policyStatus1").charAt(0)=='B'&&scanDate.compareTo(universal.get("policyStatusDate1"))>=0)
                scanStatusB(scanDate,universal.get("policyNo"),universal.get("payPeriod"),
                          universal.get("mode"),universal.get("effectiveDate"));
            scanStatusI(scanDate);
        }else 
        	if(universal.get("policyStatus1").charAt(0)!='B') 
        		markStatusPolicy(matDate,"T");
        
    }
  }
  /**
   * Maps a mode to a two-character period count: a mode starting with '0' gives "12", any other
   * mode is cut or padded to two characters by M.setlen.
   */
  private String getLastPayOfMode(String mode)
  {
          if(mode.charAt(0)=='0')
                  return "12";

          return M.setlen(mode,2);
  }
  /**
   * less(policyNo+"99999999") puts the cursor on the last force row keyed below that value. The
   * policy counts as forced only when that row belongs to it, has cancelDate 00000000 and the scan
   * date has reached forceDate. Once the scan date also reaches cutDate the force is applied
   * through markForce. True is returned in both cases, so the caller skips the policy.
   */
  public boolean inForce(String policyNo,String scanDate)throws Exception
  {
          if(force.less(policyNo+"99999999"))
                  if(policyNo.compareTo(force.get("policyNo"))==0)
                   if(force.get("cancelDate").compareTo("00000000")==0)
          if(scanDate.compareTo(force.get("forceDate"))>=0)
          {
                  if(scanDate.compareTo(force.get("cutDate"))>=0)
                  {
                          markForce(force.copy());
                  }
                  return true;
          }

          return false;
  }
 /**
  * Bills the next premium of a B-status policy once it falls due. It finds the latest paid period,
  * the due date of the next one, and asks RteGenReceiptPolicyB for receipt records. Each receipt's
  * regular part is split across premium years, written as statement rows through state.insertTDPM
  * and posted through account.totalDisabilityToAccount.
  */
 public void scanStatusB(String scanDate,String policyNo,String payPeriod,
                          String mode,String effectiveDate)throws Exception
  {
    	Mrecord rp=CFile.opens("rpfromav@universal");
    	// Index 1 of rpfromav is searched by policy number; the loop keeps the highest payPeriod
    	// seen, starting from the master's own, so an rpfromav row can only move it forward.
    	rp.start(1);
    	for(boolean bret=rp.equalGreat(policyNo);bret && policyNo.compareTo(rp.get("policyNo"))==0;
            bret=rp.next())
        {
           if(payPeriod.compareTo(rp.get("payPeriod"))<0){
	   		
        	payPeriod=rp.get("payPeriod");}
        	}
    	System.out.println("payPeriod----------------B------------"+payPeriod);
        // If a premium holiday has ended, its new effective date replaces the policy effective
        // date for due-date arithmetic; the empty string returned when none has ended fails the
        // length check and leaves it unchanged.
        String effDate=getLastEffectiveDate(policyNo);
        System.out.println("effDate----------------B------------"+effDate+"  "+effectiveDate );
        
        if(effDate.trim().length()==8)
        	effectiveDate=effDate;
        System.out.println("----------------B------------"+payPeriod+"  "+effectiveDate+"  "+mode);
        // Steps to the period after the latest one paid and derives that period's due date from
        // the mode and effective date; nothing is billed until the scan date reaches it.
        payPeriod=Insure.nextPayPeriod(payPeriod,mode);
        
        String dueDate = Insure.dueDate(mode,effectiveDate,payPeriod);
        System.out.println("effDate----------------B------------"+payPeriod+"  "+effectiveDate+" "+dueDate);

        if(scanDate.compareTo(dueDate)>=0)
  		{
		Result rPrem;
        	// Premium passed as one fixed-width string: regular premium in 9 characters, the extra
        	// premium in force at the scan date in 6, then nine zeros.
        	String prem=M.setlen(universal.get("regularPremium"),9);
        	prem=prem+M.setlen(getExtraPrem(policyNo,effectiveDate,scanDate),6);
        	prem=prem+"000000000";
	        System.out.println("prem==================================="+prem);
        	 RteGenReceiptPolicyB rte = new RteGenReceiptPolicyB();
                 System.out.println("prem==================================="+prem); 
	           rPrem=rte.getMasterReceiptForPrint("U",policyNo,payPeriod,prem,effectiveDate,mode,universal.get("sum"),scanDate);
	    	
	        System.out.println("after--------prem==================================="+prem);
        	// The result value is a Vector of Record rows, one per receipt.
        	Vector buff=(Vector)rPrem.value();
        	
		
       		for(int i=0;i<buff.size();i++)
       		{ 
       		  Record r=(Record)buff.elementAt(i);
		  // Regular part of the receipt: premium minus extra premium.
		  String prem1=M.subnum(r.get("premium"),r.get("extraPrem"));
		  String rp1="0";
		  String rp2="0";
		  String ep1="0";
		  String ep2="0";
		  // Premium-year series built by getSeriesRg from this receipt's period; each entry holds
		  // a year in index 0 and an annualised amount in index 1, divided back by the mode
		  // multiplier to a per-payment amount.
		  String[][] rg= getSeriesRg(r.get("policyNo"),r.get("payPeriod"),mode,prem1);
		  Vector vClear=new Vector();
		  System.out.println("------------------------------------------------STATUSB-------------------------------");
		  
		  for(int j=0;j<rg.length;j++)
		  {  rg[j][1]=M.divide(rg[j][1],getModeMultiply(mode), 0);
			  System.out.println("buffer--->"+r.get("payPeriod")+rg[j][0]+"  prem=="+rg[j][1]);
			  vClear.addElement(new String[]{
			                                r.get("policyNo"),
			                                r.get("effectiveDate"),
			                                universal.get("insuredAge"),
			                                universal.get("planCode"),
			                                "RP",
			                                r.get("payPeriod")+rg[j][0],
			                                getMode(r.get("mode")),
			                                r.get("dueDate"),
			                                M.addnum(rg[j][1],"0.0000",4),
			                                r.get("rpNo")
			                                });
		             // Amounts for year 01 add to rp1 and other years to rp2; the extra premium
		             // goes to ep1 or ep2 by the year of the receipt's own pay period and is added
		             // once for each series entry visited.
		             if("01".compareTo(rg[j][0])==0)
			         rp1=M.addnum(rp1,rg[j][1]);
			     else    rp2=M.addnum(rp2,rg[j][1]);
			            if("01".compareTo(r.get("payPeriod").substring(0,2))==0)
			         ep1=M.addnum(ep1,r.get("extraPrem"));
			    else        ep2=M.addnum(ep2,r.get("extraPrem"));
			    // The regular part is used up entry by entry, and each entry is posted at its full
			    // amount, e.g. prem1 1000 against entries 600 and 600 posts both, leaves -200 and
			    // stops.
			    prem1=M.subnum(prem1,rg[j][1]);
			    if(M.cmps(prem1,"0.00")<=0)
			        break;
		   }	System.out.println("STATUSB........................"+vClear.size());

		   // All series rows of the receipt go out as one TDPM statement, then the year split is
		   // posted to the account in mode I.
		   state.insertTDPM(r.get("policyNo"),vClear);
        	   account.totalDisabilityToAccount("I",r.get("policyNo"),rp1,rp2,ep1,ep2,
                                             universal.get("branch"),scanDate);
			
        	}

       }


}

	/**
	 * Converts a numeric mode to a one-character code: 12 gives 1, 6 gives 2, 3 gives 4, and any
	 * other value gives 0.
	 */
	private String getMode(String s)
		{int save=M.ctoi( s);
		 if(save==12)return "1";
		 else if(save==6)return "2";
		 else if(save==3)return"4";
		return"0";
		}
	/**
	 * Builds a list of annualised regular premiums, the given one first, then one per earlier
	 * premium year from regulardetail, and lets UL.premiumYear turn it into year and amount pairs.
	 * Each step calls less with the found record's year and day 01, so the cursor jumps to the
	 * last record of the year before and collects one record per year. The walk ends when the
	 * policy changes or no record is left.
	 */
	public String[][] getSeriesRg(String policyNo,String fromPayPeriod,String assumMode,String rpPremium)
	{ Vector v=new Vector();
	  Mrecord r=Masic.opens("regulardetail@universal");
	  // Annualised by the mode multiplier, e.g. 1000 in mode 06 becomes 6000.
	  v.addElement(M.multiply(rpPremium,
	               getModeMultiply(assumMode),0));
	  for(boolean bret=r.less(policyNo+
	                          fromPayPeriod.substring(0,2)+
	                          "01");
	      bret && 
	      policyNo.compareTo(r.get("policyNo"))==0;
	      bret=r.less(policyNo+
	                  r.get("payPeriod").substring(0,2)+
	                  "01")
	     )
	  v.addElement(M.multiply(r.get("regularPremium"),
	               getModeMultiply(r.get("mode")),0));

	System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Series of Rg>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	for(int i=0;i<v.size();i++)
		System.out.println((String)v.elementAt(i));
	System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Series of Rg>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

	  return UL.premiumYear(v);
	}

/**
 * Multiplier used to annualise and de-annualise premiums: the mode text itself, except modes
 * starting with '0', which give 12.
 */
private static String getModeMultiply(String mode)
	{
	 if(mode.charAt(0)=='0')
	  return "12";
	   return mode;
	 }
  /**
   * Walks the policy's premium-holiday rows backwards from key policyNo+99 and returns the new
   * effective date of the latest row that has an end date; when no row has ended it returns an
   * empty string, which callers detect by its length.
   */
  private String getLastEffectiveDate(String policyNo)
  { String lastEffDate="";
  	for(boolean bret=holFile.less(policyNo+"99");
            bret && policyNo.compareTo(holFile.get("policyNo"))==0;
            bret=holFile.previous())
     {  if(holFile.get("endDate").compareTo("00000000")!=0)
        {  lastEffDate=holFile.get("newEffectiveDate");
				   break;
		}

      }
      return lastEffDate;
  }
  /**
   * Scans the policy's RP extra-premium rows and returns the extraPremium of the last row whose
   * year window covers the scan date, or 0. The window runs from toDate(startYear) to
   * toDate(startYear+noOfYear), both ends inclusive, e.g. effective 20100315, startYear 2 and
   * noOfYear 3 give 20110315 to 20140315.
   */
  public String getExtraPrem(String policyNo,String effectiveDate,String scanDate) throws Exception
  { String extraPrem="0";

    for(boolean bret=extraFile.equalGreat(policyNo+M.stou("RP"));
        bret && (policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("extraType"))==0;
        bret=extraFile.next())
    {
      String fromDate=toDate(effectiveDate,extraFile.get("startYear"));
      String toDate=toDate(effectiveDate,
                    M.addnum(extraFile.get("startYear"),extraFile.get("noOfYear")));
      if(fromDate.compareTo(scanDate)<=0 && toDate.compareTo(scanDate)>=0)
        extraPrem=extraFile.get("extraPremium");
    }

    return extraPrem;
  }


  /**
   * Sets a new status and status date on the current policy. With statusn set, any existing
   * insolvent row is moved to the history file and replaced by a new one that keeps the old
   * insolvent date. Otherwise the change, with the old status values for the log, is forwarded to
   * ProcessMasterAndLog, and a non-zero result status becomes an exception.
   */
  private void markStatusPolicy(String statusDate,String status)throws Exception
  {      if(statusn)
       {  String insolventDate=universal.get("policyStatusDate1");
       	if(ulinsolvent.equal(universal.get("policyNo")))
       	{insolventDate=ulinsolvent.get("insolventDate");
       	// The history insert comes before the delete, so a failed insert throws while the
       	// insolvent row is still in place.
       	ulhisinsolvent.putBytes(ulinsolvent.getBytes());
		if(!ulhisinsolvent.insert())
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulhismasterinsolvent iserror =")+M.itoc(ulhisinsolvent.lastError()));
		 if(!ulinsolvent.delete())
       		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 delete ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));

       	}

       	ulinsolvent.set("policyNo",universal.get("policyNo"));

 	ulinsolvent.set("insolventDate",insolventDate);
       	ulinsolvent.set("policyStatus1",status);
       	ulinsolvent.set("policyStatusDate1",statusDate);
       	ulinsolvent.set("policyStatus2"," ");
       	ulinsolvent.set("policyStatusDate2","00000000");
       	if(!ulinsolvent.insert())
       		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));
       	return;
       }
    String masterFile="universallife@universal";
    Vector vChange=new Vector();
    vChange.add(new String[]{"policyStatus1",status});
    vChange.add(new String[]{"policyStatusDate1",statusDate});
    vChange.add(new String[]{"policyStatus2"," "});
    vChange.add(new String[]{"policyStatusDate2","00000000"});
    vChange.add(new String[]{"oldPolicyStatus1",universal.get("policyStatus1")});
    vChange.add(new String[]{"oldPolicyStatusDate1",universal.get("policyStatusDate1")});
    vChange.add(new String[]{"oldPolicyStatus2",universal.get("policyStatus2")});
    vChange.add(new String[]{"oldPolicyStatusDate2",universal.get("policyStatusDate2")});
    // Request arguments: file name, a key spec with the policy number as both bounds, update mode
    // U, the field changes, and two codes passed as they are.
    Object[] obj = new Object[]{masterFile,new String[]{"U",universal.get("policyNo"),
                                universal.get("policyNo"),"C"},
                                "U",vChange,"Appl_N","A"};
    // Forwarded through the blmaster service to the master-and-log process.
    Result r = PublicRte.getResult("blmaster","rte.ForwardRequest",new Object[]{"searchmaster","rte.search.master.log.ProcessMasterAndLog",obj});
    if(r.status()!=0)
      throw new Exception(M.stou("Error From rte.search.master.log.ProcessMasterAndLog : ")+(String)r.value());

  }

  
  /**
   * Applies a force record once its cut date is reached. It first adds a premium-holiday row with
   * the force status, then rewrites the insolvent row or the master in the same way as
   * markStatusPolicy. The insolvent row takes the force date and keeps the master's status date as
   * its insolvent date, while the master update is dated with the cut date.
   */
  private void markForce(Record force)throws Exception
  {
  		insertPremiumHoliday(force.get("policyNo"),force.get("forceDate"),force.get("forceStatus"));
                   if(statusn)
        { if(ulinsolvent.equal(universal.get("policyNo")))
    	{
    	ulhisinsolvent.putBytes(ulinsolvent.getBytes());
		if(!ulhisinsolvent.insert())
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulhismasterinsolvent iserror =")+M.itoc(ulhisinsolvent.lastError()));
		 if(!ulinsolvent.delete())
    		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 delete ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));

    	}

    	ulinsolvent.set("policyNo",universal.get("policyNo"));
 	ulinsolvent.set("insolventDate",universal.get("policyStatusDate1"));
        	ulinsolvent.set("policyStatus1",force.get("forceStatus"));
        	ulinsolvent.set("policyStatusDate1",force.get("forceDate"));
        	ulinsolvent.set("policyStatus2"," ");
        	ulinsolvent.set("policyStatusDate2","00000000");
        	if(!ulinsolvent.insert())
        		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));
        	return;
        }

   String masterFile="universallife@universal";
   Vector vChange=new Vector();
   vChange.add(new String[]{"policyStatus1",force.get("forceStatus")});
   vChange.add(new String[]{"policyStatusDate1",force.get("cutDate")});
   vChange.add(new String[]{"policyStatus2"," "});
   vChange.add(new String[]{"policyStatusDate2","00000000"});
   vChange.add(new String[]{"oldPolicyStatus1",universal.get("policyStatus1")});
   vChange.add(new String[]{"oldPolicyStatusDate1",universal.get("policyStatusDate1")});
   vChange.add(new String[]{"oldPolicyStatus2",universal.get("policyStatus2")});
   vChange.add(new String[]{"oldPolicyStatusDate2",universal.get("policyStatusDate2")});
   Object[] obj = new Object[]{masterFile,new String[]{"U",universal.get("policyNo"),
                                universal.get("policyNo"),"C"},
                                "U",vChange,"Appl_N","A"};
   Result r = PublicRte.getResult("blmaster","rte.ForwardRequest",new Object[]{"searchmaster","rte.search.master.log.ProcessMasterAndLog",obj});
   if(r.status()!=0)
     throw new Exception(M.stou("Error From rte.search.master.log.ProcessMasterAndLog : ")+(String)r.value());
 }

 /**
  * Cancels, with status C as of statusDate, every rider of the current policy whose status starts
  * with N or S; great(policyNo) starts at the first rider row whose key follows the bare policy
  * number.
  */
 private void terminateRider(String statusDate)throws Exception
 { System.out.println("terminate........................................rider");
	for(boolean bret=riderFile.great(universal.get("policyNo"));
            bret && riderFile.get("policyNo").compareTo(universal.get("policyNo"))==0;
            bret=riderFile.next())
     {System.out.println("go terminate rider...................."+riderFile.get("riderStatus"));
        if("NS".indexOf(riderFile.get("riderStatus").charAt(0))>=0){  System.out.println("go terminate rider....................");
            updateRider(riderFile,"C",statusDate);
	}
      }
 }
  
  /**
   * Argument buffer reused by every updateRider call; each call overwrites all six slots before
   * forwarding it.
   */
  private Object[] obj=new Object[6];
  /**
   * Sends a rider status change for the key policyNo+riderType to ProcessMasterAndLog under the
   * SCAN user code, and throws with the policy and rider type if the service reports a non-zero
   * status.
   */
  private void updateRider(Mrecord r,String riderStatus,String statusDate)throws Exception
  { 
    String program="rte.search.master.log.ProcessMasterAndLog";
    obj[0]=new String("ulrider@universal");
    obj[1]=new String[]{"U",r.get("policyNo"),r.get("policyNo")+r.get("riderType"),"C"};
    obj[2]=new String("U");
    Vector vChange=new Vector();
    vChange.addElement(new String[]{"riderStatus",riderStatus});
    vChange.addElement(new String[]{"riderStatusDate",statusDate});
    obj[3]=vChange;
    obj[4]="SCAN   ";
    obj[5]=new String("S");
    Result rsl = PublicRte.getResult("blmaster","rte.ForwardRequest",
                                     new Object[]{"searchmaster",program,obj});
			if(rsl.status()!=0)
			  throw new Exception("ScanRider: Update fail policyno "+r.get("policyNo")+" rider type "+r.get("riderType")+"...Error : "+rsl.value().toString());
			return;
  }
  /**
   * Writes the cash-value return for a lapsing policy. It copies master fields into a returncv
   * row, writes one ulavpermit row per RP and TP series with its surrender-charge rate, and
   * subtracts the outstanding loan. Per series, withdrawFee is the value left after the charge and
   * netAmount is the charge itself, e.g. value 1000 at rate 5.00 gives 950 and 50. The returncv
   * row gets the summed values, the summed charges and the summed remainders less loan and
   * interest.
   */
  private void insertReturnCV(String scanDate,String dueDate) throws Exception
  {
    String policyNo = universal.get("policyNo");
    Mrecord returnCv = CFile.opens("returncv@universal");
    returnCv.set('0');
    returnCv.set("policyType","U");
    returnCv.set("policyNo",universal.get("policyNo"));
    returnCv.set("transactionDate",scanDate);
    returnCv.set("calculateDate",dueDate);
    returnCv.set("planCode",universal.get("planCode"));
    returnCv.set("sum",universal.get("sum"));
    returnCv.set("insuredAge",universal.get("insuredAge"));
    returnCv.set("effectiveDate",universal.get("effectiveDate"));
    returnCv.set("payPeriod",universal.get("payPeriod"));
    returnCv.set("mode",universal.get("mode"));
    returnCv.set("rpNo",universal.get("rpNo"));
    returnCv.set("payDate",universal.get("payDate"));
    returnCv.set("policyStatus1",universal.get("policyStatus1"));
    returnCv.set("policyStatusDate1",universal.get("policyStatusDate1"));
    returnCv.set("policyStatus2",universal.get("policyStatus2"));
    returnCv.set("policyStatusDate2",universal.get("policyStatusDate2"));
    returnCv.set("ownerBranch",universal.get("branch"));
    String returnAV = "0.00";
    String withdrawFee = "0.00";
    String netAmount = "0.00";
    String sumSurrender = "0.00";
    String sumFee = "0.00";
    String fee = "0.00";

    // RP and TP account-value series at the scan date; index 0 holds the year used for RP charges,
    // index 3 the value and index 4 the pay date.
    Vector vRp  = av.getAvRpSeries(policyNo,scanDate);
    Vector vTp = av.avTpSeries(policyNo,scanDate);
    String flag = "0";

    // One ulavpermit buffer serves every series; fields shared by all rows are set once here, and
    // avType switches from RP to TP between the two loops.
    Mrecord ulavpermit = CFile.opens("ulavpermit@universal");
    ulavpermit.set('0');
    ulavpermit.set("serviceType","SC");
    ulavpermit.set("policyType","U");
    ulavpermit.set("policyNo",universal.get("policyNo"));
    ulavpermit.set("transactionDate",scanDate);
    ulavpermit.set("avType","RP");

    for(int i = 0;i < vRp.size(); i++)
    {  System.out.println("----------------------returncv      i "+i+"-------------------------------");
        String[] b = (String[])vRp.elementAt(i);
        ulavpermit.set("tpPayDate",b[4]);
        // The value is brought to 0 decimal places by M.addnum before any charge is computed.
        b[3]=M.addnum(b[3],"0",0);
        returnAV = b[3];
        ulavpermit.set("avAmount",M.addnum(returnAV,"0.00",2));
        ulavpermit.set("wdAmount",M.addnum(returnAV,"0.00",2));
        System.out.println(b[0]+"  "+b[1]+"  "+b[2]);
        String year = b[0];
        // Single-premium plans take the charge year from the policy age at the scan date instead
        // of the series year.
        if(PlanType.isSinglePremiumPlan(universal.get("planCode")))
        {  year = SurrenderCharge.policyAge(universal.get("effectiveDate"),scanDate);
        }

        String scRate = M.endot(SurrenderCharge.getRate(universal.get("planCode"),universal.get("effectiveDate"),year+"01",scanDate,"RP"),2);
        ulavpermit.set("scYear",year);
        ulavpermit.set("scRate",scRate);
        // Value after the charge, at 0 decimals: value minus value times rate over 100.
        withdrawFee = M.addnum(M.subnum(returnAV, M.divide(M.multiply(scRate, returnAV, 2), "100", 2), 2), "0", 0);
        ulavpermit.set("cmAmount",M.addnum(withdrawFee,"0.00",2));
        ulavpermit.set("considerFlag"," ");
        ulavpermit.set("dcFlag"," ");
        ulavpermit.set("referenceNo"," ");
        netAmount = M.subnum(returnAV, withdrawFee, 0);
        if(!ulavpermit.insert())
          throw new Exception("Can not Insert ulavpermit error = "+M.itoc(ulavpermit.lastError()));
          
        // sumSurrender totals the values, sumFee totals the charges and fee totals the values
        // after charge.
        sumSurrender = M.addnum(sumSurrender,returnAV,2);
        sumFee = M.addnum(sumFee,netAmount,2);
        fee = M.addnum(fee,withdrawFee,2);
      }

      ulavpermit.set("avType","TP");

      for(int i = 0;i < vTp.size(); i++)
      {
        String[] b = (String[])vTp.elementAt(i);
        ulavpermit.set("tpPayDate",b[4]);
        b[3]=M.addnum(b[3],"0",0);
        returnAV = b[3];
        ulavpermit.set("avAmount",M.addnum(b[3],"0.00",2));
        ulavpermit.set("wdAmount",M.addnum(b[3],"0.00",2));

        // A top-up paid before the effective date is treated as paid on it; its charge year and
        // rate use the top-up date and the due date.
        if(b[4].compareTo(universal.get("effectiveDate"))<0)
                b[4] = universal.get("effectiveDate");

        String year = SurrenderCharge.policyAge(b[4],dueDate);
        String scRate = M.endot(SurrenderCharge.getRate(universal.get("planCode"),b[4],"0000",dueDate,"TP"),2);
        ulavpermit.set("scYear",year);
        ulavpermit.set("scRate",scRate);
        withdrawFee = M.subnum(returnAV, M.divide(M.multiply(scRate, returnAV, 2), "100", 2), 0);
        ulavpermit.set("cmAmount",M.addnum(withdrawFee,"0.00",2));
        netAmount = M.subnum(returnAV, withdrawFee, 0);
        ulavpermit.set("considerFlag"," ");
        ulavpermit.set("dcFlag"," ");
        ulavpermit.set("referenceNo"," ");

        if(!ulavpermit.insert())
          throw new Exception("Can not Insert ulavpermit error = "+M.itoc(ulavpermit.lastError()));

        sumSurrender = M.addnum(sumSurrender,returnAV,2);
        sumFee = M.addnum(sumFee,netAmount,2);
        fee = M.addnum(fee,withdrawFee,2);
      }
          // Loan principal in index 0 and interest in index 1 as of the due date; indexes 2 and 3
          // give the interest period written to ullnpermit.
          String[] loan = Loan.getLoanLapse(universal.get("policyNo"),dueDate,false,true,true);

          returnCv.set("avAmount",sumSurrender);
          returnCv.set("surenderCharge",sumFee);
          System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ retcv $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
          fee = M.addnum(fee,"0",0);
          System.out.println("----------------"+fee+"-------------------------------");
          // Loan total at whole units; the net paid out is the summed after-charge values minus
          // this total, written with .00 appended.
          String loanNum = M.addnum(M.addnum(loan[0],"0",0),M.addnum(loan[1],"0",0));
          netAmount = M.subnum(fee,loanNum,0);
          returnCv.set("netAmount",netAmount+".00");
          returnCv.set("receiverType"," ");
          returnCv.set("receiverName"," ");
          returnCv.set("referenceLocate"," ");
          returnCv.set("transactionType"," ");
          System.out.println("----RETURNCV------------"+netAmount+"  "+loanNum+"-------------------------------");
          // With a positive loan total, loanFlag is Y and a loan permit row is written, plus one
          // interest row for each entry of Loan.getLoanDetail.
          if(M.cmps(loanNum,"0.00") > 0)
          {
            returnCv.set("loanFlag","Y");
            Mrecord ullnpermit = CFile.opens("ullnpermit@universal");
            ullnpermit.set('0');
            ullnpermit.set("serviceType","SC");
            ullnpermit.set("policyNo",universal.get("policyNo"));
            ullnpermit.set("policyType","U");
            ullnpermit.set("loanDate",loan[2]);
            ullnpermit.set("loanAmount",M.addnum(loan[0],"0",0));
            ullnpermit.set("loanInterest",M.addnum(loan[1],"0",0));
            ullnpermit.set("intFromDate",loan[2]);
            ullnpermit.set("intToDate",loan[3]);
            ullnpermit.set("loanType","R");
            ullnpermit.set("transactionDate",scanDate);
            ullnpermit.set("considerFlag"," ");
            ullnpermit.set("dcFlag"," ");
            ullnpermit.set("referenceNo"," ");
            if(!ullnpermit.insert())
              throw new Exception("Can not Insert loanpermit error = "+M.itoc(ullnpermit.lastError()));

            Mrecord ullnint = CFile.opens("ullnintpermit@universal");
            Vector vLoan = Loan.getLoanDetail();

            for(int i = 0;i < vLoan.size(); i++)
            {
              String[] b = (String[])vLoan.elementAt(i);
              ullnint.set('0');
              ullnint.set("serviceType","SC");
              ullnint.set("policyNo",universal.get("policyNo"));
              ullnint.set("policyType","U");
              ullnint.set("loanYear",b[4]);
              ullnint.set("startDate",b[0]);
              ullnint.set("transactionDate",scanDate);
              ullnint.set("endDate",b[1]);
              ullnint.set("intDay",b[2]);
              ullnint.set("loanRate",b[3]);
              ullnint.set("considerFlag","P");
              ullnint.set("dcFlag","C");
              ullnint.set("referenceNo"," ");
              ullnint.insert();
            }
          }
          else
            returnCv.set("loanFlag","N");

          returnCv.set("cancelFlag"," ");
          if(!returnCv.insert())
            throw new Exception("Can not Insert returncv error = "+M.itoc(returnCv.lastError()));
  }

 /**
  * Lapses the current policy. It writes the cash-value return and an L premium-holiday row from
  * the due date, then books the outstanding loan through returnLoanFromForce. It then sets status
  * L, either in the insolvent row dated with the scan date or in the master dated with the due
  * date.
  */
 private void markStatusL(String scanDate)throws Exception
 {  insertReturnCV(scanDate,universal.get("dueDate"));
   insertPremiumHoliday(universal.get("policyNo"),universal.get("dueDate"),"L");

     String policyNo = universal.get("policyNo");
    // Loan.getLoanDetail is read right after getLoanLapse, in the same order insertReturnCV uses.
    String[] loan = Loan.getLoanLapse(universal.get("policyNo"),universal.get("dueDate"),false,true,true);
    Vector vecLoan = Loan.getLoanDetail();
    returnLoanFromForce(policyNo,scanDate,scanDate,"L",loan,vecLoan,"0.00");
    if(statusn)
        {String insolventDate=universal.get("policyStatusDate1");
	    if(ulinsolvent.equal(universal.get("policyNo")))
	       	{insolventDate=ulinsolvent.get("insolventDate");
		      ulhisinsolvent.putBytes(ulinsolvent.getBytes());
		if(!ulhisinsolvent.insert())
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulhismasterinsolvent iserror =")+M.itoc(ulhisinsolvent.lastError()));
		 if(!ulinsolvent.delete())
       		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 delete ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));

       	}

       	ulinsolvent.set("policyNo",universal.get("policyNo"));

 	ulinsolvent.set("insolventDate",insolventDate);
       	ulinsolvent.set("policyStatus1","L");
       	ulinsolvent.set("policyStatusDate1",scanDate);
       	ulinsolvent.set("policyStatus2"," ");
       	ulinsolvent.set("policyStatusDate2","00000000");
       	if(!ulinsolvent.insert())
       		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));
       	return;
	}
 	new AVRPTP_new();
    String masterFile="universallife@universal";
    Vector vChange=new Vector();
    vChange.add(new String[]{"policyStatus1","L"});
    vChange.add(new String[]{"policyStatusDate1",universal.get("dueDate")});
    vChange.add(new String[]{"policyStatus2"," "});
    vChange.add(new String[]{"policyStatusDate2","00000000"});
    vChange.add(new String[]{"oldPolicyStatus1",universal.get("policyStatus1")});
    vChange.add(new String[]{"oldPolicyStatusDate1",universal.get("policyStatusDate1")});
    vChange.add(new String[]{"oldPolicyStatus2",universal.get("policyStatus2")});
    vChange.add(new String[]{"oldPolicyStatusDate2",universal.get("policyStatusDate2")});
    Object[] obj = new Object[]{masterFile,new String[]{"U",universal.get("policyNo"),
                                universal.get("policyNo"),"C"},
                                "U",vChange,"Appl_N","A"};
    Result r = PublicRte.getResult("blmaster","rte.ForwardRequest",new Object[]{"searchmaster","rte.search.master.log.ProcessMasterAndLog",obj});
    if(r.status()!=0)
      throw new Exception(M.stou("Error From rte.search.master.log.ProcessMasterAndLog : ")+(String)r.value());

 }
/**
 * Puts the current policy on premium holiday from its due date: adds an H holiday row, then sets
 * status H with the due date in the insolvent row when statusn is set, or in the master otherwise.
 */
private void markStatusH()throws Exception
 {
   insertPremiumHoliday(universal.get("policyNo"),universal.get("dueDate"),"H");
  if(statusn)
        {String insolventDate=universal.get("policyStatusDate1");
	    if(ulinsolvent.equal(universal.get("policyNo")))
	       	{insolventDate=ulinsolvent.get("insolventDate");
		      ulhisinsolvent.putBytes(ulinsolvent.getBytes());
		if(!ulhisinsolvent.insert())
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulhismasterinsolvent iserror =")+M.itoc(ulhisinsolvent.lastError()));
		 if(!ulinsolvent.delete())
       		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 delete ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));

       	}

       	ulinsolvent.set("policyNo",universal.get("policyNo"));

 	ulinsolvent.set("insolventDate",insolventDate);
       	ulinsolvent.set("policyStatus1","H");
       	ulinsolvent.set("policyStatusDate1",universal.get("dueDate"));
       	ulinsolvent.set("policyStatus2"," ");
       	ulinsolvent.set("policyStatusDate2","00000000");
       	if(!ulinsolvent.insert())
       		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulmasterinsolvent iserror =")+M.itoc(ulinsolvent.lastError()));
       	return;
	}
    String masterFile="universallife@universal";
    Vector vChange=new Vector();
    vChange.add(new String[]{"policyStatus1","H"});
    vChange.add(new String[]{"policyStatusDate1",universal.get("dueDate")});
    vChange.add(new String[]{"policyStatus2"," "});
    vChange.add(new String[]{"policyStatusDate2","00000000"});
    vChange.add(new String[]{"oldPolicyStatus1",universal.get("policyStatus1")});
    vChange.add(new String[]{"oldPolicyStatusDate1",universal.get("policyStatusDate1")});
    vChange.add(new String[]{"oldPolicyStatus2",universal.get("policyStatus2")});
    vChange.add(new String[]{"oldPolicyStatusDate2",universal.get("policyStatusDate2")});
    Object[] obj = new Object[]{masterFile,new String[]{"U",universal.get("policyNo"),
                                universal.get("policyNo"),"C"},
                                "U",vChange,"Appl_N","A"};
    Result r = PublicRte.getResult("blmaster","rte.ForwardRequest",new Object[]{"searchmaster","rte.search.master.log.ProcessMasterAndLog",obj});
    if(r.status()!=0)
      throw new Exception(M.stou("Error From rte.search.master.log.ProcessMasterAndLog : ")+(String)r.value());


 }
  /**
   * Appends a premium-holiday row with the next sequence: equalLess(policyNo+99) finds the
   * policy's highest sequence, e.g. 03 gives 04, and a policy with no rows starts at 01. The
   * buffer is cleared with set('0') before it is filled. This moves the shared holFile cursor that
   * findNewEffectiveDate and getLastEffectiveDate also use.
   */
  private void insertPremiumHoliday(String policyNo,String startDate,String flag)throws Exception
  { String sequence="01";
        if(holFile.equalLess(policyNo+"99") && holFile.get("policyNo").compareTo(policyNo)==0)
         sequence=M.setlen(M.inc(holFile.get("sequence")),2);
         holFile.set('0');
         holFile.set("policyNo",policyNo);
         holFile.set("sequence",sequence);
         holFile.set("startDate",startDate);
         holFile.set("flag",flag);
        if(!holFile.insert())
         throw new Exception("Can not insert ulpremiumholiday@universal iserror == "+M.itoc(holFile.lastError()));
  }

  /**
   * Writes a force row for the current policy with the force status, dates and account value. When
   * loan plus interest is positive, the loan is first booked through returnLoanFromForce and the
   * returned loan fields, with index 4 as register number, are stored. cancelDate 00000000 makes
   * the row active for inForce on later scans. Riders are cancelled as of the force date once the
   * row is in.
   */
  private void insertForce(String forceStatus,String forceDate,String avAmount,
                           String cutDate,String[] loan,Vector vecLoan,String avLimit)throws Exception
{     System.out.println("in insert force................"+forceStatus+"  "+forceDate+"  "+avAmount+"  "+cutDate);

        force.set('0');
        force.set("policyNo",universal.get("policyNo"));
        force.set("forceDate",forceDate);
        force.set("branch",universal.get("branch"));
        force.set("effectiveDate",universal.get("effectiveDate"));
        force.set("mode",universal.get("mode"));
        force.set("payPeriod",universal.get("payPeriod"));
        System.out.println("force 3  is"+force);
        if(M.cmps(M.addnum(loan[0],loan[1]),"0")>0)
        { String[] l = returnLoanFromForce(universal.get("policyNo"),forceDate,forceDate,forceStatus,loan,vecLoan,avLimit);
          force.set("registerNo",l[4]);
          force.set("loanDate",l[2]);
          force.set("loanAmount",l[0]);
          force.set("loanInterest",l[1]);
          force.set("loanDueDate",l[3]);
        }

        force.set("avAmount",avAmount);
        force.set("cutDate",cutDate);
        force.set("cancelDate","00000000");
        force.set("cancelReason","00");
        force.set("userID","0000000");
        System.out.println("force 4  is"+force);
        force.set("forceStatus",forceStatus);
        System.out.println("force  5 is"+force);
        if(!force.insert())
          throw new Exception("Can Not Insert ulforce@universal error = "+M.itoc(force.lastError()));

	  terminateRider(forceDate);

  }
  /**
   * Empties every account-value series of a policy after a force books its loan. Each RP series
   * found in regularseries gets currentAv zero and an end date, and each TP series found in
   * topupdetail gets accWithdrawal zero. A positive series value is written as an RL statement
   * line, and a balance row with both accounts at zero is inserted for calculateDate.
   */
  public void clearAllSeriesFromLoan(String policyNo,String scanDate,String calculateDate) throws Exception
  {
    Vector vRp = av.getAvRpSeries(policyNo,calculateDate);
    Vector vTp = av.avTpSeries(policyNo,calculateDate);

    Mrecord regularSeries = CFile.opens("regularseries@universal");
    // Its own statement writer dated with scanDate, separate from the scan's state field.
    UlStatement state = new UlStatement(scanDate);

    for(int i = 0;i < vRp.size(); i++)
    {
      String[] b = (String[])vRp.elementAt(i);
      if(regularSeries.equal(policyNo+b[4]))
      {
        regularSeries.set("currentAv","0.000000");
        regularSeries.set("endSeriesDate",scanDate);
        if(!regularSeries.update())
          throw new Exception(M.stou("Can not update regular series iserror=")+M.itoc(regularSeries.lastError()));
        if(M.cmps(b[3],"0.00") > 0)
          state.insertRL(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),M.addnum(b[3],"0.00",2)+"00",b[4],"RP");
      }
    }

    regularSeries.close();
    // Local cursor opened here, not the topup field.
    Mrecord topup = CFile.opens("topupdetail@universal");

    for(int i = 0;i < vTp.size(); i++)
    {
      String[] b = (String[])vTp.elementAt(i);
      if(topup.equal(policyNo+b[4]))
      {
        topup.set("accWithdrawal","0.00");
        topup.set("lastUpdateInterest",scanDate);
        if(!topup.update())
          throw new Exception(M.stou("Can not update  topupdetail iserror =")+M.itoc(topup.lastError()));
        if(M.cmps(b[3],"0.00") > 0)
          state.insertRL(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),M.addnum(b[3],"0.00",2)+"00",b[4],"TP");
      }
    }
    topup.close();
    Mrecord ulbalance = CFile.opens("ulbalanceaccount@universal");
    ulbalance.set("policyNo",policyNo);
    ulbalance.set("balanceDate",calculateDate);
    ulbalance.set("rpAccount","0.00");
    ulbalance.set("tpAccount","0.00");
    if(!ulbalance.insert())
      throw new Exception(M.stou("Can not insert balanceaccount iserror =")+M.itoc(ulbalance.lastError()));

  }



  /**
   * Books an outstanding loan against a force or lapse. It writes the loan and interest rows into
   * the half-month loan files, asks RteReturnLoanTrans to return the loan, adds a policy remark,
   * and for statuses O and Y clears all series. The loan array comes back unchanged when loan plus
   * interest is not positive.
   */
  public String[] returnLoanFromForce(String policyNo,String systemDate,String forceDate,String forceStatus,String[] loan,
                                      Vector vecLoan,String avLimit)throws Exception
  {
      if(M.cmps(M.addnum(loan[0],loan[1]),"0") <= 0)
          return loan;

      Object[] obj = new Object[11];
      obj[0]="N";
      obj[1]="U";
      obj[2] = policyNo;
      // loan files are kept per half month
      if(forceDate.substring(6,8).compareTo("15")<=0)
                obj[3] = forceDate.substring(0,6)+"15";
      else
                obj[3] = forceDate.substring(0,6)+"30";

     // E.g. force date 20120820 gives ulln20120830@universal and 20120815 gives
     // ulln20120815@universal; the interest file uses the same suffix.
     Mrecord loanFile=CFile.opens("ulln"+obj[3]+"@"+"universal");

      loanFile.set("policyNo",policyNo);
      loanFile.set("serviceType","SC");
      loanFile.set("policyType","U");
      loanFile.set("loanDate",loan[2]);
      loanFile.set("loanAmount",loan[0]);
      // For status Y the interest booked is capped at the account value left after principal, e.g.
      // avLimit 10000, loan 9500 and interest 800 give 500; loan[1] is overwritten, so the
      // caller's array and the returned one carry the capped figure.
      if(forceStatus.charAt(0)=='Y'){
	String avRemain=M.subnum(avLimit,loan[0],2);
	if(M.cmps(avRemain,loan[1])>0)
      		avRemain=loan[1];
	loan[1]=avRemain;
      }
      loanFile.set("loanInterest",M.addnum(loan[1],"0",0));

      loanFile.set("intFromDate",loan[2]);
      loanFile.set("intToDate",loan[3]);
      loanFile.set("loanType","R");

      loanFile.set("transactionDate",forceDate);

      loanFile.set("considerFlag","P");
      loanFile.set("dcFlag","C");
      loanFile.set("referenceNo"," ");
      loanFile.set("accountDate",forceDate);
      loanFile.set("reserve"," ");

      if(!loanFile.insert())
         throw new Exception(M.stou("Can not insert ulln")+(String)obj[3]+" iserror=="+loanFile.lastError());

       Mrecord loanIntFile=CFile.opens("ullnint"+obj[3]+"@"+"universal");
          // A null detail vector writes no interest rows.
          if(vecLoan != null)
          {
            for(int i = 0; i < vecLoan.size(); i++)
            {
                String[] b = (String[])vecLoan.elementAt(i);

                loanIntFile.set("policyNo",policyNo);
                loanIntFile.set("serviceType","SC");
                loanIntFile.set("policyType","U");
                loanIntFile.set("loanYear",b[4]);
                loanIntFile.set("startDate",b[0]);

                loanIntFile.set("transactionDate",forceDate);
                loanIntFile.set("endDate",b[1]);
                loanIntFile.set("intDay",b[2]);
                loanIntFile.set("loanRate",b[3]);
                loanIntFile.set("considerFlag","P");
                loanIntFile.set("dcFlag","C");
                loanIntFile.set("referenceNo"," ");
                loanIntFile.set("accountDate",forceDate);
                loanIntFile.set("submitBranch","0000");
                   loanIntFile.insert();
           }
     }
     obj[4] = "0000000";


      obj[5] = "SC";
      obj[6] = new String[]{"",""};
      obj[7] = systemDate;
      obj[8] = "S";
      obj[9] = "000";
      // Status Y is sent to the return service as Z; other statuses go as given.
      if(forceStatus.charAt(0)=='Y')
      	obj[10]="Z";
      else
      	obj[10]=forceStatus;
      System.out.println("bingo.,....................................before return .............");
      Result rt = PublicRte.getResult("searchuniversal","rte.search.universal.service.srvshare.RteReturnLoanTrans",obj);
      System.out.println("bingo.,....................................after return .............");
      if(rt.status()!=0)
          throw new Exception((String)rt.value());
      Vector v=new Vector();
      v.add(M.stou("\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00a2\u00d2\u00b4\u00bc\u00c5 (")+forceStatus+")");
      // Adds a remark of type 04 to the policy, with the force status in brackets.
      Result rt1 = PublicRte.getResult("blmaster","rte.bl.master.RemarkFromTransaction",new Object[]{policyNo,"04",v});
      if(rt1.status()!=0)
          throw new Exception((String)rt1.value());
      // Only statuses O and Y clear the series; L keeps them.
      if("OY".indexOf(forceStatus)>=0)
      	clearAllSeriesFromLoan(policyNo,forceDate,forceDate);


      return loan;
  }
  /**
   * Latest RP and TP account values read in scanStatusI, shared between its steps and re-read
   * after each batch of deductions.
   */
  String rpAV="0.00";
  String tpAV="0.00";
  private void scanStatusI(String scanDate)throws Exception
  {
		 String policyNo=universal.get("policyNo");

	// deductCoiStart is two months after the next due date; mode 9 keeps 99999999, so the lapse,
	// holiday and rider-termination steps gated on it never run for such a policy.
	String deductCoiStart="99999999",deductCicDate="99999999";
	// Effective date as moved by the latest ended holiday; it drives the due date and the
	// deduction day.
	String effectiveDate=findNewEffectiveDate(universal.get("policyNo"));
	if(universal.get("mode").charAt(0)!='9')
		deductCoiStart = utility.support.DateInfo.nextMonth(utility.support.DateInfo.nextMonth(Insure.nextDueDate(universal.get("mode"),effectiveDate,universal.get("payPeriod")),1),1);
	rpAV=av.avRpForScan(policyNo,scanDate);
	 tpAV=av.avTpForScan(policyNo,scanDate);
	 String avBalance=M.addnum(rpAV,tpAV,2);
	String[] l = loan.getLoan(universal.get("policyNo"),scanDate,false,true);
	Vector lvec=loan.getLoanDetail();
	String loanNum=M.addnum(l[0],l[1],2);
	// Net account value after loan principal and interest.
	avBalance=M.subnum(avBalance,loanNum,2);
	// loan and interest exceed the account value
	if(M.cmps(avBalance,"0.00")<0)
	{insertForce("Y",scanDate,"0.00",nextCoiDate(universal.get("effectiveDate"),scanDate),l,lvec,M.addnum(tpAV,rpAV,2));
		return;
	}
        Vector vTemp=null;
	 // Charges are taken only on the monthly deduction day that isDeductCoiDate recognises.
	 if(isDeductCoiDate(effectiveDate,scanDate)){
         System.out.println("bingo............TTTTT....it is deduct coi date ........................"+scanDate+"  "+deductCoiStart);
		 if(scanDate.compareTo(deductCoiStart)>=0){
		 if(universal.get("policyStatus1").charAt(0)=='I'){
			 System.out.println("bingo............TTTTT....it is deduct coi date ........................"+scanDate+"  "+deductCoiStart);
		 // Builds the period that must have been reached: mode 9 gives 1009, a mode starting with
		 // 0 gives 0212, otherwise 02 plus the mode, e.g. 06 gives 0206. A payPeriod below it,
		 // such as 0106, lapses the policy after returning the COI, fee and interest posted since
		 // the due date.
		 String mode=universal.get("mode");
		 if(universal.get("mode").charAt(0)=='9')
		 { 
		  mode="1009";
		 }

		  else{
		  	if(universal.get("mode").charAt(0)=='0')
		  		mode="12";
			mode="02"+M.setlen(mode,2);
		}
		 if(mode.compareTo(universal.get("payPeriod"))>0)
		 {
		     returnCOI(universal.get("branch"),universal.get("policyNo"),universal.get("effectiveDate"),universal.get("dueDate"),scanDate,true);
		     returnFEE(universal.get("branch"),universal.get("policyNo"),universal.get("effectiveDate"),universal.get("dueDate"),scanDate,true);
		     returnINT(universal.get("branch"),universal.get("policyNo"),universal.get("effectiveDate"),universal.get("dueDate"),scanDate,true);
 		     markStatusL(scanDate);

		    return;
		  }
		 }
		   }
		// EM rate in index 0 and EPU rate in index 1, from the extra-premium row covering the scan
		// date.
		String[] rate = getEMAndEPURate(universal.get("policyNo"),universal.get("effectiveDate"),scanDate);
		String premRate=rate[0];
		// Policy-year count from the first two characters of the age string, added to the insured
		// age to look up the COI.
		String attain= UL.calyymmddPolage(universal.get("effectiveDate"),scanDate).substring(0,2);
		 String tcoi= UL.getCOI(scanDate,universal.get("planCode"),M.addnum(attain,universal.get("insuredAge")),person.get("sex"),premRate,attain,getNAR(universal.get("policyNo"),universal.get("regularPremium"),universal.get("sum"),universal.get("planCode"),scanDate));
				String tpf= UL.adminFee(scanDate,universal.get("planCode"));
		System.out.println("bingo................tcoi tpf rpav........................"+tcoi+"---"+tpf+"  "+rpAV);
		String ep="0.00";
        	if(universal.get("policyStatus1").charAt(0)=='H'&&M.cmps(rate[1],"0")>0)
        	{
        	ep=calEPPermonth(universal.get("sum"),universal.get("planCode"),rate[1]);
        	}

		// Total due this month: COI plus fee plus, for H policies with an EPU rate, the monthly
		// extra premium.
		String returnAsset=M.addnum(M.addnum(tcoi,tpf),ep);
		 // When the net value covers the charges they are taken from the full series; otherwise
		 // the loan is first offset against the series, so only value above the loan is used.
		 if(M.cmps(returnAsset,avBalance)<0)
		 	vTemp=findDeductFromTPSerie(tcoi,policyNo,scanDate,"0.00");
		else  vTemp=findDeductFromTPSerie(tcoi,policyNo,scanDate,loanNum);
		 for(int i=0;i<vTemp.size();i++)
		 {String[] b=(String[])vTemp.elementAt(i);
		 System.out.println("bingoCOI....................from av....."+scanDate+"  "+b[0]+"  "+b[1]+"  "+b[2]);
		  // A non-negative piece is posted to the statement and the account; a negative piece is
		  // the shortfall and is recorded as a COI debt of its size at whole units.
		  if(M.cmps(b[2],"0")>=0)
		  {state.insertCOI(universal.get("policyNo"),universal.get("effectiveDate"),universal.get("insuredAge"),person.get("sex"),b[0],b[1],M.addnum(b[2],"0.0000",4));
		   account.coiToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
		  }
		  else{
			b[2]=M.subnum("0.00",b[2],2);
		  	insertDebt(policyNo,scanDate,"COI",M.addnum(b[2],"0",0));
		  }
		}
		 if(M.cmps(returnAsset,avBalance)<0)
		 	vTemp=findDeductFromTPSerie(tpf,policyNo,scanDate,"0.00");
		else  vTemp=findDeductFromTPSerie(tpf,policyNo,scanDate,loanNum);
		for(int i=0;i<vTemp.size();i++)
		{String[] b=(String[])vTemp.elementAt(i);
		System.out.println("bingoPF....................from av....."+scanDate+"  "+b[0]+"  "+b[1]+"  "+b[2]);
		// Same rule for the fee: pieces posted, shortfall recorded as FEE debt.
		if(M.cmps(b[2],"0")>=0)
		{state.insertFEE(universal.get("policyNo"),universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4));
		account.policyFeeToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
		}
		else{
			b[2]=M.subnum("0.00",b[2],2);
		  	insertDebt(policyNo,scanDate,"FEE",M.addnum(b[2],"0",0));
		  }
		}
		ep="0.00";
        	if(universal.get("policyStatus1").charAt(0)=='H'&&M.cmps(rate[1],"0")>0)
        	{
        	ep=calEPPermonth(universal.get("sum"),universal.get("planCode"),rate[1]);
        	}
		// charges exceed the account value left after the loan: force the policy
		if(M.cmps(returnAsset,avBalance)>0)
		 {System.out.println("before insert force.........................."+universal.get("policyStatus1")+" rprate----------"+ep);
        	// An H policy still pays its extra premium out of what is left before the force is
        	// written.
        	if(universal.get("policyStatus1").charAt(0)=='H'&&M.cmps(ep,"0")>0)
        	{
		vTemp=findDeductFromTPSerie(ep,policyNo,scanDate,loanNum);
		for(int i=0;i<vTemp.size();i++)
		{String[] b=(String[])vTemp.elementAt(i);
		System.out.println("bingoEPU....................from av....."+scanDate+"  "+b[0]+"  "+b[1]+"  "+b[2]);
		if(M.cmps(b[2],"0")>=0)
		{state.insertEPU(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4),scanDate);
		account.epuToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
		}
		else{
			b[2]=M.subnum("0.00",b[2],2);
		  	insertDebt(policyNo,scanDate,"EPU",M.addnum(b[2],"0",0));
		  }
		}
        	}
		 if(scanDate.compareTo(deductCoiStart)>=0){
		 if(universal.get("policyStatus1").charAt(0)=='I'){
		        terminateRider(utility.support.DateInfo.previousMonth(utility.support.DateInfo.previousMonth(scanDate)));
		 }
		}
			 // Force O with the negative remainder as account value, cut on the next COI day
			 // counted from the day after the scan date.
			 insertForce("O",scanDate,M.subnum(avBalance,returnAsset,2),nextCoiDate(universal.get("effectiveDate"),M.nextdate(scanDate,1)),l,lvec,"0.00");
				return;
		 }
		  // regular premium not paid: deduct the two previous months and put the policy on holiday
		  if(scanDate.compareTo(deductCoiStart)>=0 && universal.get("policyStatus1").charAt(0)=='I'){
			rpAV=av.avRpForScan(policyNo,scanDate);
	 		tpAV=av.avTpForScan(policyNo,scanDate);
			// endPre is one month back and endPreBefore two months back; each month's extra
			// premium uses the sum in force then, from findSumBefore.
			String endPre=utility.support.DateInfo.previousMonth(scanDate);
			String endPreBefore=utility.support.DateInfo.previousMonth(endPre);
				ep=calEPPermonth(findSumBefore(universal.get("sum"),endPre,policyNo),universal.get("planCode"),rate[1]);
				Vector rEp=findDeductFromTPSerie(ep,policyNo,scanDate,"0.00");
				
				for(int i=0;i<rEp.size();i++)
				{ String[] b=(String[])rEp.elementAt(i);
					// In this first month only positive pieces are posted; a shortfall piece is
					// neither posted nor recorded as debt.
					if(M.cmps(b[2],"0.00")>0)
					{state.insertEPU(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4),endPre);
					account.epuToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
					}
				}
				
			   rpAV=M.subnum(rpAV,ep);

				ep=calEPPermonth(findSumBefore(universal.get("sum"),endPreBefore,policyNo),universal.get("planCode"),rate[1]);
				Vector rEp1=findDeductFromTPSerie(ep,policyNo,scanDate,"0.00");
				for(int i=0;i<rEp1.size();i++){ 
				String[] b=(String[])rEp1.elementAt(i);
				if(M.cmps(b[2],"0")>=0)
				{state.insertEPU(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4),endPreBefore);
				account.epuToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
				}
				else{
					b[2]=M.subnum("0.00",b[2],2);
					insertDebt(policyNo,scanDate,"EPU",M.addnum(b[2],"0",0));
				}
				}

				rpAV=av.avRpForScan(policyNo,scanDate);
			 	tpAV=av.avTpForScan(policyNo,scanDate);
			 	String totalAV=M.addnum(rpAV,tpAV,2);
			       // calculateRiderMode0 returns a due date followed by two amounts that are
			       // summed into the rider charge, and a date of 00000000 means no charge for that
			       // month. The charge is taken only when the whole account value covers it;
			       // otherwise riders are cancelled as of that month.
			       String[] rLastDue=fc_ac.calculateRiderMode0(universal.get("policyNo"),endPreBefore);
			       if(rLastDue[0].compareTo("00000000")>0){
				String recurring=M.addnum(rLastDue[1],rLastDue[2]);
				System.out.println("DEDUCTRIDER==="+recurring+"---"+totalAV);
					if(M.cmps(totalAV,recurring)>=0)
					{
					  totalAV=M.subnum(totalAV,recurring,2);
						Vector rTp=findDeductFromTPSerie(recurring,policyNo,scanDate,"0.00");
						for(int i=0;i<rTp.size();i++)
						{  String[] b=(String[])rTp.elementAt(i);
						   state.insertDRDP(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4),rLastDue[2],endPre);
							account.deductRiderToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
						}
					}else terminateRider(endPreBefore);
				}
				rpAV=av.avRpForScan(policyNo,scanDate);
			 	tpAV=av.avTpForScan(policyNo,scanDate);
			 	totalAV=M.addnum(rpAV,tpAV,2);
				rLastDue=fc_ac.calculateRiderMode0(universal.get("policyNo"),endPre);
			       if(rLastDue[0].compareTo("00000000")>0){
				String recurring=M.addnum(rLastDue[1],rLastDue[2]);
					if(M.cmps(totalAV,recurring)>=0)
					{
					totalAV=M.subnum(totalAV,recurring,2);
						Vector rTp=findDeductFromTPSerie(recurring,policyNo,scanDate,"0.00");
						for(int i=0;i<rTp.size();i++)
						{String[] b=(String[])rTp.elementAt(i);
						state.insertDRDP(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4),rLastDue[2],endPreBefore);
							account.deductRiderToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
						}
					}else terminateRider(endPre);
				}
				
				// The holiday is written first, then the buffered status is set to H, so the block
				// below also takes this month's charges.
				markStatusH();

				universal.set("policyStatus1","H");
            	}
			 // This month's extra premium for an H policy, then its rider charge, which needs both
			 // the current account value and avBalance minus returnAsset to cover it; otherwise
			 // riders are cancelled as of the scan date.
			 if(universal.get("policyStatus1").charAt(0)=='H'){
				    ep=calEPPermonth(universal.get("sum"),universal.get("planCode"),rate[1]);
				{
				Vector rTp=findDeductFromTPSerie(ep,policyNo,scanDate,"0.00");
				for(int j=0;j<rTp.size();j++)
				{
					String[] b=(String[])rTp.elementAt(j);
					System.out.println("bingoEP_2....................from av....."+scanDate+"  "+b[0]+"  "+b[1]+"  "+b[2]);
					if(M.cmps(b[2],"0")>=0)
					{state.insertEPU(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4),scanDate);
				account.epuToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
				}
				else{
				  	b[2]=M.subnum("0.00",b[2],2);
					        insertDebt(policyNo,scanDate,"EPU",M.addnum(b[2],"0",0));
				}
				}
			  }
				rpAV=av.avRpForScan(policyNo,scanDate);
			 	tpAV=av.avTpForScan(policyNo,scanDate);
			 	String sumAV=M.addnum(rpAV,tpAV,2);
			 	String[] rLastDue=fc_ac.calculateRiderMode0(universal.get("policyNo"),scanDate);
			        if(rLastDue[0].compareTo("00000000")>0){
			        String netAV=M.subnum(avBalance,returnAsset);
				String recurring=M.addnum(rLastDue[1],rLastDue[2]);
				System.out.println("deductRider----------"+scanDate+"  "+sumAV+"    riderAmount-->"+recurring);

					if(M.cmps(sumAV,recurring)>=0)
					{  if(M.cmps(netAV,recurring)>=0){
					   sumAV=M.subnum(sumAV,recurring,2);
						Vector rTp=findDeductFromTPSerie(recurring,policyNo,scanDate,"0.00");
						for(int i=0;i<rTp.size();i++)
						{  String[] b=(String[])rTp.elementAt(i);
						   state.insertDRDP(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),b[0],b[1],M.addnum(b[2],"0.0000",4),rLastDue[2],scanDate);
						   account.deductRiderToAccount("I",universal.get("policyNo"),M.addnum(b[2],"0.00",2),b[0],universal.get("branch"),scanDate);
						}
					    }
					    else terminateRider(scanDate);
					}
					else  terminateRider(scanDate);
			        }
		}}

	   System.out.println("bingo......................@@@@@@@@@@@@@@@@@@@@@@@@@@.......................");
	   if(isWholeLifeUL(universal.get("planCode")))
	   { System.out.println(".......................WILL LOYALTYBONUS........................");
		   if("I".indexOf(universal.get("policyStatus1"))>=0)
		   {if(universal.get("payPeriod").substring(0,2).compareTo("10")>=0)
		      {System.out.println("bingo.........loyal....."+universal.get("payPeriod")+"  "+scanDate+"  "+universal.get("payDate"));
			if(universal.get("payDate").compareTo(M.nextdate(scanDate,-1))==0)
		        loyaltyBonus(universal.get("policyNo"),scanDate);}
		   } else if("B".indexOf(universal.get("policyStatus1"))>=0)
		   { String payPeriod=universal.get("payPeriod");
    	    Mrecord rp=CFile.opens("rpfromav@universal");
    	    // date stays 00000000 when no rpfromav row moves the period forward, so no bonus is
    	    // paid in that case.
    	    rp.start(1);String date="00000000";
    	    for(boolean bret=rp.equalGreat(policyNo);bret && policyNo.compareTo(rp.get("policyNo"))==0;
            bret=rp.next())
		        {
           		if(payPeriod.compareTo(rp.get("payPeriod"))<0){
	   		
        	 	payPeriod=rp.get("payPeriod");date=rp.get("payDate");
        	 	
        	 	}
        	     }

			if(payPeriod.substring(0,2).compareTo("10")>=0)
			  if(date.compareTo(M.nextdate(scanDate,-1))==0)
			   	loyaltyBonus(universal.get("policyNo"),scanDate);

		   }
	   }

}
  
  /**
   * Returns the oldAmount of the first SUM change recorded after policyNo+yymm for this policy,
   * i.e. the sum before that change, or the given sum when none is found.
   */
  String findSumBefore(String sum, String yymm, String policyNo) throws Exception{
	  Mrecord f=CFile.opens("ulchgpremsum@universal");
	  for(boolean bret=f.great(policyNo+yymm);
		bret && policyNo.compareTo(f.get("policyNo"))==0;
		bret=f.next())
		{if(f.get("transactionType").compareTo("SUM")==0)
		   {sum=f.get("oldAmount");break;}}
		   return sum;
  }
   /**
    * Records an unpaid charge of type COI, FEE or EPU for the policy on the given date; a failed
    * insert reports the raw record bytes.
    */
   public void insertDebt(String policyNo,String yymmdd,String dt,String amount) throws Exception
  {
    uldebt.set('0');
    uldebt.set("policyNo",policyNo);
    uldebt.set("transactionDate",yymmdd);
    uldebt.set("debtType",dt);
    uldebt.set("debtAmount",amount);
    uldebt.set("referenceNo"," ");
    if(!uldebt.insert())
      throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert uldebt error = ")+M.itoc(uldebt.lastError())+"("+new String(uldebt.getBytes())+")");
  }
  /**
   * Only the exact plan code UWA counts.
   */
  public boolean isWholeLifeUL(String planCode)
  { if(planCode.compareTo("UWA")==0)return true;
   return false;
  }

/**
 * Splits a charge over the account-value series and returns pieces of {RP or TP, series pay date,
 * amount}. A loan amount is first used up against TP series in list order, then RP series, and TP
 * series left at zero are dropped. The charge is then taken from RP series starting with the last,
 * then from TP series starting with the last. When the final source runs out, a second piece holds
 * the remainder as a negative amount, which callers record as debt; a zero charge gives an empty
 * vector.
 */
private Vector findDeductFromTPSerie(String deductAmount,String policyNo,String scanDate,String loan) throws Exception
{

        System.out.println("FINDDEDUCTFormSeries -->"+policyNo+"---"+scanDate+"---"+deductAmount+"  td loan ........"+loan);
        Vector deductdetail = new Vector();
        if(M.cmps(deductAmount,"0")==0)
        	return deductdetail;

    Vector vRp = av.getAvRpSeries(policyNo,scanDate);
    Vector vTp = av.avTpSeries(policyNo,scanDate);

	// subtract loan from Series, top-up series first
	if(M.cmps(loan,"0.00")>0){
		for(int i=0;i<vTp.size();i++)
		{String[] b=(String[])vTp.elementAt(i);
		 // Loan offset, e.g. loan 700 against TP values 500 and 400 leaves 0 and 200 and uses the
		 // loan up.
		 if(M.cmps(loan,b[3])>=0)
		 { loan=M.subnum(loan,b[3],2);
		   b[3]="0.00";
		}
		 else {b[3]=M.subnum(b[3],loan,2);loan="0.00";}
		vTp.setElementAt(b,i);
		 if(M.cmps(loan,"0.00")<=0)break;
		} }
	if(M.cmps(loan,"0.00")>0){
		for(int i=0;i<vRp.size();i++)
		{String[] b=(String[])vRp.elementAt(i);
		 if(M.cmps(loan,b[3])>=0)
		 { loan=M.subnum(loan,b[3],2); b[3]="0.00";}
		 else {b[3]=M.subnum(b[3],loan,2);loan="0.00";}
		vRp.setElementAt(b,i);
		 if(M.cmps(loan,"0.00")<=0)break;
		} }


	  for(int i=0;i<vTp.size();)
	   { String[] b=(String[])vTp.elementAt(i);
	    if(M.cmps(b[3],"0.00")<=0)
	      vTp.removeElementAt(i);
		else i++;
	      }
	  // Example with RP values 300 (first) and 200 (last), no TP and charge 450: takes 200 from
	  // the last, then 250 from the first and returns. With charge 600 it takes 200, then 300, and
	  // adds a piece of -100.
	  for(int j=vRp.size()-1;j>=0;j--)
	  {
			String[] p = (String[]) vRp.elementAt(j);
			String[] q = new String[3];
			q[0]="RP";
			q[1]=p[4];
			System.out.println("RP--"+p[4]+"<------>"+p[3]+" tpSerie.size() =="+vTp.size());
			// An empty RP series is skipped unless it is the first one and no TP is left, in which
			// case the whole remaining charge becomes a negative piece.
			if(M.cmps(p[3],"0.00")<=0)
			{ if( vTp.size()==0 && j==0)
					{q[2]=M.subnum(p[3],deductAmount,2);
					deductdetail.addElement(q);
					return deductdetail;
					}

			}
			else
			{ if(M.cmps(p[3],deductAmount)>0)
				{
				  q[2]=M.addnum(deductAmount,"0.00",2);
				  deductdetail.addElement(q);
				  return deductdetail;
				}

				else	{
					if(j==0&& vTp.size()==0)
					{ q[2]=M.addnum(p[3],"0.00",2);
						deductdetail.addElement(q);
						String[] k = new String[3];
						k[0]="RP";
						k[1]=p[4];
						k[2]=M.subnum(p[3],deductAmount,2);
						deductdetail.addElement(k);
						return deductdetail;
					}
					q[2]=M.addnum(p[3],"0.00",2);
					deductdetail.addElement(q);
					deductAmount=M.subnum(deductAmount,p[3],2);
				}

	   	 }}
	   	// TP series are taken the same way, last first, and the first TP series takes any
	   	// shortfall.
	   	for(int j=vTp.size()-1;j>=0;j--)
		{
			String[] p = (String[]) vTp.elementAt(j);
			String[] q = new String[3];
 			System.out.println("TP--"+p[4]+"<------>"+p[3]);
			q[0]="TP";
			q[1]=p[4];
			if(M.cmps(p[3],"0.00")<=0)
			{ if(j==0)
					{q[2]=M.subnum(p[3],deductAmount,2);

					deductdetail.addElement(q);
					return deductdetail;
					}

			}
			else
			{ if(M.cmps(p[3],deductAmount)>0)
				{
					 q[2]=M.addnum(deductAmount,"0.00",2);

					deductdetail.addElement(q);
					return deductdetail;
				}

				else	{
					if(j==0)
					{ q[2]=M.addnum(p[3],"0.00",2);
						deductdetail.addElement(q);
						String[] k = new String[3];
						k[0]="TP";

						k[1]=p[4];
						k[2]=M.subnum(p[3],deductAmount,2);

						deductdetail.addElement(k);

						return deductdetail;
					}

					q[2]=M.addnum(p[3],"0.00",2);

					deductdetail.addElement(q);

					deductAmount=M.subnum(deductAmount,p[3],2);
				}

	   	 }}
    return deductdetail;
    }
    
  
  /**
   * Next monthly charge day on or after scanDate: the effective day in the scan month, or day if
   * that is smaller, moved one month on if it falls before scanDate. E.g. effective day 10,
   * scanDate 20120315 and a day of at least 10 give 20120310, which is earlier, so the result is
   * the 10th of the next month.
   */
  private String nextCoiDate(String effDate,String scanDate)
  {int day=DateInfo.dayOfMonth(scanDate);String coiDate="";
  	if(day<M.ctoi(effDate.substring(6)))
  		coiDate=scanDate.substring(0,6)+M.setlen(M.itoc(day),2);
  	else coiDate=scanDate.substring(0,6)+effDate.substring(6);
System.out.println("in next coidate -----------------------------------"+coiDate);
 	if(scanDate.compareTo(coiDate)>0)
  		coiDate=utility.support.DateInfo.nextMonth(coiDate,1);
System.out.println("in next coidate -----------------2-----------------"+coiDate);
   return coiDate;

  }
 /**
  * Returns EmRate and EPURate of the last RP extra-premium row whose window covers the scan date,
  * both ends inclusive, or 0.0 and 0.00 when none does.
  */
 public String[] getEMAndEPURate(String policyNo,String effectiveDate,String scanDate) throws Exception
  {
   String[] r={"0.0","0.00"};
    boolean bret=extraFile.equalGreat(policyNo+M.stou("RP"));
    if(!bret||(policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("extraType"))!=0)
    	return r;
    while(bret&&(policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("extraType"))==0)
    { String fromDate=toDate(effectiveDate,extraFile.get("startYear"));
      String toDate=toDate(effectiveDate,M.addnum(extraFile.get("startYear"),extraFile.get("noOfYear")));
      if(fromDate.compareTo(scanDate)<=0 && toDate.compareTo(scanDate)>=0){     
      r[0]=extraFile.get("EmRate");
      r[1]=extraFile.get("EPURate");
      }
	bret=extraFile.next();

    }

    return r;
  }
  /**
   * Monthly extra premium: sum units from sumUnit times the EPU rate, divided by 12 to 2 decimals.
   * A positive result has 0.50 taken off before it is brought to 0 decimals, and .00 is appended;
   * a zero rate gives 0.00.
   */
  public  String calEPPermonth(String sum,String planCode,String epRate)
  {
    if(M.cmps(epRate,"0.00")==0)
          return "0.00";

    String result = M.divide(M.multiply(sumUnit(sum,planCode), epRate, 1), "12", 2);

    if(M.cmps(result,"0.00")>0)
        result = M.addnum(M.subnum(result, "0.50", 2), "0", 0);

    return result+".00";
  }

/**
 * Shifts the sum by 4 places for ThanaPitak plans and by 3 places otherwise, through M.rshift.
 */
private String sumUnit(String universalSum,String universalPlanCode)
{
  if(PlanType.isThanaPitak(universalPlanCode))
    return M.rshift(universalSum,4,'0');

  return M.rshift(universalSum,3,'0');
}
/**
 * EM rate of the first RP extra-premium row whose window covers the scan date, here with the end
 * date excluded; 0.0 when none does.
 */
private String getEM(String policyNo,String effectiveDate,String scanDate) throws Exception
  { boolean bret=extraFile.equalGreat(policyNo+M.stou("RP"));
    if(!bret)return "0.0";
    while(bret&&(policyNo+M.stou("RP")).compareTo(extraFile.get("policyNo")+extraFile.get("extraType"))==0)
    { String fromDate=toDate(effectiveDate,extraFile.get("startYear"));
      String toDate=toDate(effectiveDate,M.addnum(extraFile.get("startYear"),extraFile.get("noOfYear")));
	if(fromDate.compareTo(scanDate)<=0 && toDate.compareTo(scanDate)>0)
	      return extraFile.get("EmRate");

	bret=extraFile.next();
    }

    return  "0.0";
  }
  /**
   * Adds temp minus 1 years to the date's year and keeps its month and day, e.g. 20100315 with 1
   * stays 20100315 and with 4 gives 20130315.
   */
  private String toDate(String mDate,String temp)
  { String year=M.dec(temp);
    year=M.addnum(mDate.substring(0,4), year);
    return year+mDate.substring(4);
  }
 /**
  * Effective date from the policy's latest holiday row, used only if that row has an end date,
  * else the master's; unlike getLastEffectiveDate it looks only at the latest row.
  */
 private String findNewEffectiveDate(String policyNo)
 {  String effectiveDate=universal.get("effectiveDate");
   if(holFile.equalLess(policyNo+"99")&&holFile.get("policyNo").compareTo(policyNo)==0)
   if(holFile.get("endDate").compareTo("00000000")!=0)
     effectiveDate=holFile.get("newEffectiveDate");
     return effectiveDate;
  }
   /**
    * True when the scan day equals the effective day. A month-end effective date also matches on
    * the last day of a shorter month, e.g. effective 20100131 and scan 20120430. In February the
    * last day matches any later effective day, e.g. effective 20100130 and scan 20120229.
    */
   private boolean isDeductCoiDate(String effDate,String sysDate)
  { String sysDay=sysDate.substring(6);
    String sysMth=sysDate.substring(4,6);
    String sysYear=sysDate.substring(0,4);
    if(sysDay.compareTo(effDate.substring(6))==0)
      return true;
    // effective on a month end that is later than the end of the current month
    if((utility.support.DateInfo.dayOfMonth(effDate.substring(0,6))==Integer.parseInt(effDate.substring(6))?true:false)
    && (Integer.parseInt(sysDay)==utility.support.DateInfo.dayOfMonth(sysYear+sysMth)))
    	if(utility.support.DateInfo.dayOfMonth(sysYear+sysMth)< Integer.parseInt(effDate.substring(6)))
    	return true;
    	
    	if(!sysDate.substring(4,6).equals("02")) return false;
    	 String dateTmp=String.valueOf(utility.support.DateInfo.daysInMonth(sysDate));
    	 if(sysDay.equals(dateTmp) && (M.cmps(effDate.substring(6),dateTmp)>0) )
    	 	return true;
     return false;
  }

      /**
       * First three characters of the trimmed branch when it is longer than three, else the branch
       * as given; userId does not affect the result.
       */
      private static String submitBranch(String userId,String branch)
  {
    if(branch.trim().length()>3)
      return branch.trim().substring(0,3);

    return branch;
  }
  
    
      /**
       * Collects, and optionally reverses, COI statement lines of a policy for periods from the
       * due date on. It walks monthly ulstatement files from the system date's month back to the
       * effective date, skipping files whose Masic.fileStatus is below 2. It takes COI lines whose
       * endOfDate and whose policy-month date from calToDate are both on or after dueDate. Each
       * match is returned as raw bytes; with checkReturnVoucher it also writes an RCOI line and a
       * return voucher.
       */
      public static Vector returnCOI(String branch, String policyNo, String effectiveDate, String dueDate, String systemDate, boolean checkReturnVoucher) throws Exception
  {
            String currDate = utility.support.DateInfo.sysDate();
    String fileName = "ulstatement";
    Mrecord returnStatement = null;
    UlStatement statement = new UlStatement(systemDate);
     // Vouchers are dated the 15th or the 30th of the current month, depending on which half the
     // system date falls in.
     String tranDate = currDate.substring(0,6)+"15";
    if(currDate.substring(6).compareTo("15")>0)
  	tranDate = currDate.substring(0,6)+"30"; 
     UlAccount account = new UlAccount("A","U",tranDate); 
     Vector returnrecord = new Vector();

    while(currDate.compareTo(effectiveDate) >= 0)
    {
      fileName = "ulstatement"+currDate.substring(0,6)+"@universal";

      if(Masic.fileStatus(fileName)<2)
      {
        currDate = utility.support.DateInfo.previousMonth(currDate).substring(0,6)+"01";
        continue;
      }

      returnStatement = CFile.opens(fileName);
      boolean bret=true;
      for(bret=returnStatement.equalGreat(policyNo);bret && policyNo.compareTo(returnStatement.get("policyNo"))==0;bret=returnStatement.next())
      {
        if(returnStatement.get("transactionType").compareTo("COI")==0 )
  	    if(dueDate.compareTo(returnStatement.get("endOfDate"))<=0)
  	    if(dueDate.compareTo(calToDate(effectiveDate,returnStatement.get("year"),returnStatement.get("policyMonth")))<=0)
        {
          returnrecord.addElement(returnStatement.copy().getBytes());

          if(checkReturnVoucher)
          {
 	      statement.insertRCOI(returnStatement.get("policyNo"),effectiveDate,returnStatement.get("insuredAge"),returnStatement.get("payment"),
                                 currDate.substring(0,6),returnStatement.get("endOfDate"),returnStatement.get("premiumType"),returnStatement.get("topupPayDate"));

            // add voucher
             account.returnCoiToAccount("I",returnStatement.get("policyNo"),M.addnum(returnStatement.get("payment"),"0.00",2),
                                        "RP",branch,submitBranch("RCOI",branch),systemDate);
          }
        }
      }
      // After the first month the date is the 1st, so the month holding the effective date is read
      // only when the effective day is 01 or it is the starting month.
      currDate = utility.support.DateInfo.previousMonth(currDate).substring(0,6)+"01";
    }

    return returnrecord;
  }

      /**
       * Same walk as returnCOI for FEE lines, filtered only by the policy-month date, and reversed
       * as RFEE lines with policy-fee return vouchers.
       */
      public static Vector returnFEE(String branch, String policyNo, String effectiveDate, String dueDate, String systemDate, boolean checkReturnVoucher) throws Exception
  {
            String currDate = utility.support.DateInfo.sysDate();
    String fileName = "ulstatement";
    Mrecord returnStatement = null;
    UlStatement statement = new UlStatement(systemDate);
     String tranDate = currDate.substring(0,6)+"15";
    if(currDate.substring(6).compareTo("15")>0)
  	tranDate = currDate.substring(0,6)+"30"; 
     UlAccount account = new UlAccount("A","U",tranDate); 
     Vector returnrecord = new Vector();

    while(currDate.compareTo(effectiveDate) >= 0)
    {
      fileName = "ulstatement"+currDate.substring(0,6)+"@universal";

      if(Masic.fileStatus(fileName)<2)
      {
        currDate = utility.support.DateInfo.previousMonth(currDate).substring(0,6)+"01";
        continue;
      }

      returnStatement = CFile.opens(fileName);
      boolean bret=true;
      for(bret=returnStatement.equalGreat(policyNo);bret && policyNo.compareTo(returnStatement.get("policyNo"))==0;bret=returnStatement.next())
      {
        if(returnStatement.get("transactionType").compareTo("FEE")==0 )
        if(dueDate.compareTo(calToDate(effectiveDate,returnStatement.get("year"),returnStatement.get("policyMonth")))<=0)
        {
          returnrecord.addElement(returnStatement.copy().getBytes());

          if(checkReturnVoucher)
          {
 	      statement.insertRFEE(returnStatement.get("policyNo"),effectiveDate,returnStatement.get("insuredAge"),returnStatement.get("payment"),
                                 returnStatement.get("premiumType"),returnStatement.get("topupPayDate"));

            // add voucher
             account.returnPolicyFeeToAccount("I",returnStatement.get("policyNo"),M.addnum(returnStatement.get("payment"),"0.00",2),
                                        "RP",branch,systemDate);
          }
        }
      }
      currDate = utility.support.DateInfo.previousMonth(currDate).substring(0,6)+"01";
    }

    return returnrecord;
  }


      /**
       * Same walk for INT lines whose transaction date is on or after dueDate, reversed as RINT
       * lines with investment-interest return vouchers by premium type.
       */
      public static Vector returnINT(String branch, String policyNo, String effectiveDate, String dueDate, String systemDate, boolean checkReturnVoucher) throws Exception
  {
            String currDate = utility.support.DateInfo.sysDate();
    String fileName = "ulstatement";
    Mrecord returnStatement = null;
    UlStatement statement = new UlStatement(systemDate);
    String tranDate = currDate.substring(0,6)+"15";
    if(currDate.substring(6).compareTo("15")>0)
  	tranDate = currDate.substring(0,6)+"30"; 
     UlAccount account = new UlAccount("A","U",tranDate); 
     Vector returnrecord = new Vector();

    while(currDate.compareTo(effectiveDate) >= 0)
    {
      fileName = "ulstatement"+currDate.substring(0,6)+"@universal";

      if(Masic.fileStatus(fileName)<2)
      {
        currDate = utility.support.DateInfo.previousMonth(currDate).substring(0,6)+"01";
        continue;
      }

      returnStatement = CFile.opens(fileName);
      boolean bret=true;
      for(bret=returnStatement.equalGreat(policyNo);bret && policyNo.compareTo(returnStatement.get("policyNo"))==0;bret=returnStatement.next())
      {
        if(returnStatement.get("transactionType").compareTo("INT")==0 )

        if(dueDate.compareTo(returnStatement.get("transactionDate"))<=0)
        {
           returnrecord.addElement(returnStatement.copy().getBytes());

          if(checkReturnVoucher)
          {
          		statement.insertRINT(returnStatement.get("policyNo"),effectiveDate,returnStatement.get("insuredAge"),
                                       returnStatement.get("premiumType"),returnStatement.get("payment"),returnStatement.get("topupPayDate"));

            // add voucher
             account.returnInvestIntToAccount("I",returnStatement.get("policyNo"),M.addnum(returnStatement.get("payment"),"0.00",2),
                                              returnStatement.get("premiumType"),branch,submitBranch("RINT",branch),systemDate);
          }
        }
      }
      currDate = utility.support.DateInfo.previousMonth(currDate).substring(0,6)+"01";
    }
    return returnrecord;
  }
  /**
   * Amount at risk used for COI: the sum for any plan but UZA. For UZA it is 1.3 times the regular
   * premium less RP account value plus past withdrawals, floored at 30% of the premium. E.g.
   * premium 100000 with 90000 gives 40000, and with 110000 gives the floor of 30000.
   */
  public String getNAR(String policyNo,String regularPremium,String sum,String planCode,String scanDate) throws Exception
  {
    if(planCode.trim().compareTo("UZA")!=0)return sum;
    String res = regularPremium;
    if(planCode.trim().compareTo("UZA")==0)
    {
      String nar = "0";
      String premuim = M.divide(M.multiply("30",regularPremium,2),"100",2);
      String totalAV = M.addnum(av.avRpForScan(policyNo,scanDate),sumOfWithdrawal(policyNo));
      totalAV = M.addnum(totalAV,"0.00",2);
       
   	System.out.println(scanDate+"..............UZA.........AV.........."+totalAV);
      sum = M.subnum(M.multiply(regularPremium,"1.3",2),totalAV,2);
   	System.out.println(scanDate+".............UZA..........SUM........"+sum+"  "+premuim);
      if(M.cmps(sum,premuim)>=0)
      	return sum;
      return premuim;
    }
    
    return res;
  }
  /**
   * Adds withdrawAv over the partial withdrawals found from key U plus policy number, while the
   * row's policy number matches.
   */
  private String sumOfWithdrawal(String policyNo)
  {String sumW = "0.00";
    for(boolean bret=withdraw.equalGreat("U"+policyNo);
        bret && policyNo.compareTo(withdraw.get("policyNo"))==0;
        bret=withdraw.next())

      sumW = M.addnum(sumW,withdraw.get("withdrawAv"),2);
    return sumW;
  }
  /**
   * Adds policyMonth to the effective month, carrying into the year past 12, and adds year to the
   * effective year, keeping the effective day; e.g. effective 20100315, year 2 and policyMonth 11
   * give month 2 of 2013, on the 15th.
   */
  private static String calToDate(String effectiveDate,String year,String policyMonth)
  {
    String month = M.addnum(effectiveDate.substring(4,6),policyMonth);
    if(M.cmps(month,"12")>0)
    {	month = M.subnum(month,"12");
    	year = M.inc(year);
    }
      year = M.addnum(effectiveDate.substring(0,4),year);
    return year+M.setlen(month,2)+effectiveDate.substring(6);
  }
  /**
   * Skips policies with a holiday, a lapse or a withdrawal. For each premium from
   * getPremiumCalBonus (period, date, premium) the bonus is premium times the plan rate over 100.
   * A row for the same policy, bonus year and date gets the bonus added; otherwise a new row is
   * inserted. Each bonus is also written as an LTB statement line dated on the premium date,
   * posted to the account, and added to currentAv of regular series 00000001.
   */
  public void loyaltyBonus(String policyNo, String scanDate)throws Exception
  { System.out.println("bingo..........................in loyalty Bonus");
	  LoyaltyBonus bonus=new LoyaltyBonus(false);
	  if(bonus.isHaveHoliday(policyNo)||bonus.isLapsed(policyNo)||bonus.haveWithdrawal(policyNo))
	  {  System.out.println(bonus.isHaveHoliday(policyNo)+"  "+bonus.isLapsed(policyNo)+" "+bonus.haveWithdrawal(policyNo)); return ;}
	  Vector vret = bonus.getPremiumCalBonus(policyNo);
	  System.out.println("bingo..........................in loyalty Bonus.......vret.size() ="+vret.size());
	  Mrecord loyalty = CFile.opens("loyaltybonus@universal");
	  loyalty.start(1);
	  for(int i=0;i<vret.size();i++){
		  String[] ret=(String[])vret.elementAt(i);
		  System.out.println(".....dddddddddddddd.........."+policyNo+"  "+ret[0]+"  "+ret[1]);
          System.out.println("bingo............ddddddddddddddd..............");
		  loyalty.set("policyNo",policyNo);
		  loyalty.set("seriesNo","00000001");
		  loyalty.set("transactionDate",ret[1]);
		  loyalty.set("premium",ret[2]);
		  String rate=M.endot(getLoyaltyBonusRate(universal.get("planCode"),ret[1]),2);
		  loyalty.set("percent",rate);
		  rate=M.divide(M.multiply(ret[2],rate,0),"100",0);
		  loyalty.set("bonusAmount",rate);
		  loyalty.set("bonusYear",ret[0].substring(0,2));
		  Record record = loyalty.copy();
		  // great() moves the buffer onto the found row, so the copy taken before keeps the new
		  // amount for the sum; when no row matches, the copy is inserted instead.
		  if(loyalty.great(policyNo+ret[0].substring(0,2)+ret[1])&&(policyNo+ret[0].substring(0,2)+ret[1]).compareTo(loyalty.get("policyNo")+loyalty.get("bonusYear")+loyalty.get("transactionDate"))==0)
		  {
				  loyalty.set("bonusAmount",M.addnum(record.get("bonusAmount"),loyalty.get("bonusAmount")));
				  if(!loyalty.update())
					  throw new Exception (M.stou("Can not update loyaltybonus error = ")+M.itoc(loyalty.lastError()));
		  }
		  else if(!loyalty.insert(record))
				  throw new Exception (M.stou("Can not insert loyaltybonus error = ")+M.itoc(loyalty.lastError()));
		  UlStatement state1 = new UlStatement(record.get("transactionDate"));
		  state1.insertLTB(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),
		                   M.addnum(rate,"0.0000",4),"00000001");
		  account.loyaltyToAccount("I",policyNo,M.addnum(rate,"0.00"),universal.get("branch"),record.get("transactionDate"));
		   Mrecord rl=CFile.opens("regularseries@universal");
		     if(rl.equal(policyNo+"00000001")){
		     rl.set("currentAv",M.addnum(rl.get("currentAv"),rate));

			  if(!rl.update())
				   throw new Exception (M.stou("can not update bonus to regularseries error =")+M.itoc(rl.lastError()));
		     }

	   }
  }
  /**
   * Rate from the latest rate row at or before planCode+date for the same plan, with 0200 as
   * default, returned through M.undot; the caller applies M.endot with 2 places.
   */
  private String getLoyaltyBonusRate(String planCode,String scanDate) throws Exception
  {
     String rate = "0200";
     Mrecord loyaltyr = CFile.opens("loyaltybonusrate@universal");
     if(loyaltyr.equalLess(planCode+scanDate))
		 if(planCode.compareTo(loyaltyr.get("planCode"))==0)
	        rate = loyaltyr.get("rate");
  	 return M.undot(rate);
  }

  /**
   * Command line: scan date, first policy, last policy.
   */
  public static void main(String[] args) throws Exception
  { new ULScanULMaster_new().startScanULMaster(args[0],args[1],args[2]);
  }
}
