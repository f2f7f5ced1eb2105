/*
 * Turns one day's premium vouchers for one submitting branch into rows of the monthly ulac account
 * file. doInsertAccount first walks the ulsummaryvoucher records (sv) for the branch and date and
 * copies their detail rows from uldetdsubmit (d), checked against uldsubmit (ds), into a temporary
 * file keyed by submitNo and policyNo. It then reads that temp file in key order, sums amounts for
 * each submitNo/policyNo group, and on each group change calls the insertAc* helpers. Those
 * helpers write through ac and use acx, a second handle on the same file, for sequence-number and
 * duplicate lookups.
 */
package rte.bl.universal.service;

import layout.universal.Rtmpuldetdsubmit;

import manit.M;
import manit.Masic;
import manit.MasicSpec;
import manit.Mrecord;
import manit.Record;

import rte.CheckParam;
import rte.Mrte;

import utility.cfile.CFile;

public class RteDsubmitToAccount extends Mrte
{
  /**
   * Option code passed as the first parameter element; result runs doInsertAccount only when it
   * matches.
   */
  final int insertAcc      = 1;

/**
 * Passes 3 to CheckParam, the number of elements result reads from the array.
 */
public boolean paramOK(Object p)
{
        return(CheckParam.checkObjectArray(p,3));
}


/**
 * Expects {Integer option, String yyyymmdd, String submitBranch}. Any other option does nothing,
 * and the return value is null in every case because res is never assigned.
 */
public Object result(Object p) throws Exception
{
	Object res = null;

	//*** Retrieve the first parameter as param options.
	//*** Call the corresponding method according to param options
	Object[] pObj= (Object[])p;
	int options=((Integer)pObj[0]).intValue();
	System.out.println(" ++ option : "+options);
	switch(options)
	{
		case insertAcc:
		doInsertAccount((String)pObj[1], (String)pObj[2]);
 		break;
	}
	return(res);
} // end of result method.

/**
 * yyyymmdd picks both the vouchers, through submitDate, and the ulac file, through its first six
 * characters. Nothing is written for the four excluded branches. Every other branch goes through
 * both phases: collect into temp, then summarise into ac.
 */
public void doInsertAccount(String yyyymmdd, String submitBranch) throws Exception
{

	System.out.println(" --------------- START -------------- ");
	System.out.println(" STEP 1. doInsertAccount : yyyymmdd : "+yyyymmdd+" submitBranch : "+submitBranch);
	Mrecord    d  = null;
	Mrecord    ac  = null;
	Mrecord    acx = null;
	Mrecord    sv  = null;
	Mrecord    ds  = null;


	// All five files are opened before the branch check, so the early return has to close each of
	// them itself.
	d = CFile.openbuild("uldetdsubmit@universal");
	ac = CFile.openbuild("ulac"+yyyymmdd.substring(0,6)+"@universal");
	// acx is a second handle on the file ac writes to. getSeqNo and duplicateAc search through
	// acx, so the fields already set on ac are not replaced by those searches.
	acx = CFile.openbuild("ulac"+yyyymmdd.substring(0,6)+"@universal");
	sv = CFile.opens("ulsummaryvoucher@universal");
	ds = CFile.opens("uldsubmit@universal");

	System.out.println(" STEP 2. After open file ");

	// these branches are not processed
	if(submitBranch.compareTo("000")==0 ||submitBranch.compareTo("001")==0||submitBranch.compareTo("002")==0||submitBranch.compareTo("938")==0)
	{
		d.close(); ac.close(); acx.close(); sv.close(); ds.close();
		return;
	}

	System.out.println(" STEP 3. Prepare Temp");

	// The temp file uses the uldetdsubmit layout, with a key on submitNo then policyNo. The second
	// phase relies on that order to find group boundaries.
	Rtmpuldetdsubmit tb = new Rtmpuldetdsubmit();
	MasicSpec tempSpec = new MasicSpec(tb.layout());
	tempSpec.addKey(true, true);
	tempSpec.addSegment("submitNo");
	tempSpec.addSegment("policyNo");

	Mrecord temp = Masic.makeTemp("tmpbranch", tempSpec);

	boolean status = false;

	// The search starts from the branch code followed by the date. The loop goes on while next()
	// succeeds and the M.match checks on submitBranch and submitDate hold.
	sv.start(1);
	/**  Find all submit no by branch  **/
	for(status = sv.equal(submitBranch+yyyymmdd);  status == true;
		status = sv.next()
         	&& M.match(3,sv.get("submitBranch"),0,submitBranch,0)==true
		&& M.match(8,sv.get("submitDate"),0,yyyymmdd,0)==true)
	{
		System.out.println(" ---- sv.get(submitNo) = "+sv.get("submitNo"));
		// Vouchers are skipped when submitNo is not numeric, when recordStatus starts with 'C', or
		// when reserve starts with 'X' or 'C'.
		if(M.numeric(sv.get("submitNo"))==false
			|| sv.get("recordStatus").charAt(0) == 'C'
			|| sv.get("reserve").charAt(0)	 == 'X'
			|| sv.get("reserve").charAt(0)	 == 'C')
			continue;
		/** Find voucher have not premium. **/
		if(M.cmps(sv.get("fyPremium"),"0")==0 && M.cmps(sv.get("rwPremium"),"0")==0 && M.cmps(sv.get("fyRider"),"0")==0 && M.cmps(sv.get("rwRider"),"0")==0 && M.cmps(sv.get("fyOccExtra"),"0")==0 && M.cmps(sv.get("rwOccExtra"),"0")==0)
		{
			// Zero-premium voucher: the detail rows are reached through ds (by submitNo) and then
			// d (by each ds rpNo), not by date. A row is kept only when its payPeriod matches the
			// ds payPeriod.
			if(ds.great(sv.get("submitNo"))==true
				&& M.match(12,sv.get("submitNo"),0,ds.get("submitNo"),0)==true)
			{
				do
				{
					if(d.great(ds.get("rpNo"))==true
						&& M.match(12,ds.get("rpNo"),0,d.get("rpNo"),0)==true)
					{
						do
						{
							if(M.match(4,d.get("payPeriod"),0,ds.get("payPeriod"),0)==true)
							{
								temp.set("rpNo",d.get("rpNo"));
								temp.set("transactionType",d.get("transactionType"));
								temp.set("commsYear",d.get("commsYear"));
								temp.set("sysDate",sv.get("submitDate"));
								temp.set("submitNo",sv.get("submitNo"));
								temp.set("policyNo",d.get("policyNo"));

								temp.set("payPeriod",d.get("payPeriod"));
								temp.set("payStatus",d.get("payStatus"));

								// Amounts are zeroed here. This path records the voucher's
								// policies and benefits, not premium.
								temp.set("premium","0");
								temp.set("extraPremium","0");

								temp.set("salesBenefit",d.get("salesBenefit"));
								temp.set("salesBenefitType",d.get("salesBenefitType"));
								temp.set("PHAccount","0.0000");
								temp.set("ULAccount","0.0000");
								temp.set("forBranch",sv.get("forBranch"));
								temp.set("submitBranch",sv.get("submitBranch"));

								temp.insert();

								System.out.println(temp.get("policyNo")+" "+temp.get("submitNo")+" "+temp.get("transactionType")+" "+temp.get("premium")+" "+temp.get("extraPremium")+" "+temp.get("salesBenefit"));
							}
						} while(d.next() && M.match(8,ds.get("tempPolicyNo"),0,d.get("policyNo"),0)==true);
					}
				} while(ds.next() && M.match(12,sv.get("submitNo"),0,ds.get("submitNo"),0)==true);

				// TAX and DEP rows reuse whatever the last detail row left in temp. Only
				// transactionType, premium and salesBenefitType change. Premium takes characters 1
				// to 9 of taxAmount.
				if(M.cmps(sv.get("taxAmount"),"0")!=0)
				{
					temp.set("transactionType","TAX");
					temp.set("premium",sv.get("taxAmount").substring(1,10));
					temp.set("salesBenefitType","X");
					temp.insert();
					System.out.println(temp.get("policyNo")+temp.get("transactionType")+" "+" "+temp.get("premium")+" "+temp.get("extraPremium")+" "+temp.get("salesBenefit"));
				}
				if(M.cmps(sv.get("depositAmount"),"0")!=0)
				{
					temp.set("transactionType","DEP");
					temp.set("premium",sv.get("depositAmount"));
					temp.set("salesBenefitType","D");
					temp.insert();
					System.out.println(temp.get("policyNo")+temp.get("transactionType")+" "+" "+temp.get("premium")+" "+temp.get("extraPremium")+" "+temp.get("salesBenefit"));
				}
			}
		}else{
			/**Find voucher have premium.**/
			d.start(1);
			System.out.println(" sv : MMM :" +sv.get("submitNo"));
			// Index 1 is searched by submitDate+submitNo. The following do-while takes every d row
			// whose sysDate and submitNo match the voucher.
			d.great(sv.get("submitDate")+sv.get("submitNo"));
			System.out.println("mmm :"+d.get("submitNo"));
			/** Find all billnumber in voucher. **/
			if(d.great(sv.get("submitDate")+sv.get("submitNo"))==true
				&& M.match(8,d.get("sysDate"),0,sv.get("submitDate"),0)==true
				&& M.match(12,d.get("submitNo"),0,sv.get("submitNo"),0)==true)
			{
				System.out.println(" tempPolicyNo "+d.get("policyNo"));
				do
				{
					temp.set("rpNo",d.get("rpNo"));
					temp.set("transactionType",d.get("transactionType"));
					temp.set("commsYear",d.get("commsYear"));
					temp.set("sysDate",d.get("sysDate"));
					temp.set("submitNo",d.get("submitNo"));
					temp.set("policyNo",d.get("policyNo"));

					temp.set("payPeriod",d.get("payPeriod"));
					temp.set("payStatus",d.get("payStatus"));
					temp.set("premium",d.get("premium"));
					temp.set("extraPremium",d.get("extraPremium"));
					temp.set("salesBenefit",d.get("salesBenefit"));
					temp.set("salesBenefitType",d.get("salesBenefitType"));

					// Benefit rule for rows not marked 'N': if ds holds the same submitNo+rpNo,
					// the benefit is cleared when currentStatus is 'B' or M.itis(submitLinker,'0')
					// is false. If ds has no such record, it falls through to the
					// commission/travel rule below.
					if(d.get("payStatus").charAt(0) != 'N') {

						if(ds.great(d.get("submitNo")+d.get("rpNo"))==true
						&& M.match(12,d.get("submitNo"),0,ds.get("submitNo"),0)==true
						&& M.match(12,d.get("rpNo"),0,ds.get("rpNo"),0)==true)
						{
							if(ds.get("currentStatus").charAt(0) == 'B' || M.itis(ds.get("submitLinker"),'0') == false)
							{
								temp.set("salesBenefit","0.00");
								temp.set("salesBenefitType"," ");
							}
						}else{
							// The empty branch keeps the row's benefit. It is cleared only when
							// both commission and travel of the voucher compare equal to "0".
							if(M.cmps(sv.get("commission"),"0") != 0
							|| M.cmps(sv.get("travel"),"0") !=0)
							{
							}else {
								temp.set("salesBenefit","0.00");
								temp.set("salesBenefitType"," ");
							}
						}
					}else {
						// 'N' rows skip the ds lookup and use only the voucher's commission/travel
						// rule.
						if(M.cmps(sv.get("commission"),"0") != 0
						|| M.cmps(sv.get("travel"),"0") !=0)
						{
						}else {
							temp.set("salesBenefit","0.00");
							temp.set("salesBenefitType"," ");
						}
					}
					temp.set("PHAccount",d.get("PHAccount"));
					temp.set("ULAccount",d.get("ULAccount"));
					temp.set("forBranch",sv.get("forBranch"));
					temp.set("submitBranch",sv.get("submitBranch"));

					temp.insert();
					System.out.println(temp.get("policyNo")+temp.get("transactionType")+" "+" "+temp.get("premium")+" "+temp.get("extraPremium")+" "+temp.get("salesBenefit"));

				} while(d.next()
					&& M.match(8,d.get("sysDate"),0,sv.get("submitDate"),0)==true
					&& M.match(12,d.get("submitNo"),0,sv.get("submitNo"),0)==true);

				if(M.cmps(sv.get("taxAmount"),"0")!=0)
				{
					temp.set("transactionType","TAX");
					temp.set("premium",sv.get("taxAmount").substring(1,10));
					temp.set("salesBenefitType","X");
					temp.insert();
					System.out.println(temp.get("policyNo")+temp.get("transactionType")+" "+" "+temp.get("premium")+" "+temp.get("extraPremium")+" "+temp.get("salesBenefit"));

				}
				if(M.cmps(sv.get("depositAmount"),"0")!=0)
				{
					temp.set("transactionType","DEP");
					temp.set("premium",sv.get("depositAmount"));
					temp.set("salesBenefitType","D");
					temp.insert();
					System.out.println(temp.get("policyNo")+temp.get("transactionType")+" "+" "+temp.get("premium")+" "+temp.get("extraPremium")+" "+temp.get("salesBenefit"));

				}
			}
			// Puts d back on index 0 before the next voucher, because the zero-premium path
			// searches d by rpNo without calling start.
			d.start(0);
		}
	}    // end for getvoucher

	sv.close();

	// An empty temp file skips the whole summary phase, so nothing is written to ac.
	status = temp.first();

	if(status == true)
	{
	// tempbak holds the first row of the current group. Its fields, not the current row's, go into
	// the ac rows for that group.
	Record tempbak = temp.copy();
	// first payment (new case) amounts
	String wRp, wTpNew, wRdNew, wFyRenew;
	String wPhyear1Adv, wUlyear1Adv, wPh, wUl;
	// renewal amounts
	String wRP, wRPOther, wExRP, wExRPOther;
	String wTP, wTPOther, wRD, wRDOther, wExRD, wExRDOther;
	String wPhRP, wUlRP, wPhRPOther, wUlRPOther;
	String wPhTP, wUlTP, wPhTPOther, wUlTPOther;
	// commission, travel, deposit and tax
	String wpcom, ptravel, di, wT3;

	wRp = wTpNew = wRdNew = wFyRenew = "0.00";
	wRP = wRPOther = wExRP = wExRPOther = "0.00";
	wTP = wTPOther = "0.00";
	wRD = wRDOther = wExRD = wExRDOther = "0.00";
	wpcom = ptravel = di = wT3 = "0.00";
	wPhyear1Adv = wUlyear1Adv = wPh = wUl = "0.0000";
	wPhRP = wUlRP = wPhRPOther = wUlRPOther = "0.0000";
	wPhTP = wUlTP = wPhTPOther = wUlTPOther = "0.0000";

	// Control-break loop. On the first pass tempbak equals temp, so nothing is written. Example:
	// rows (S1,P1), (S1,P1), (S1,P2). The first two are summed. At the third row the P1 totals are
	// written, the sums are reset, and then P2 is summed. When next() fails, status false forces
	// the last group to be written before the break.
	while (true)
	{
	System.out.println("Read..."+temp.get("submitNo")+" "+temp.get("policyNo")+" "+temp.get("premium"));
	// a new submitNo/policyNo group (or end of file) writes the sums of the previous group
	if(M.match(12,tempbak.get("submitNo"),0,temp.get("submitNo"),0) == false
	|| M.match(8,tempbak.get("policyNo"),0,temp.get("policyNo"),0) == false
	|| status == false)
	{
		// The seqNo is fetched once per group, so every ac row of that group carries the same
		// seqNo.
		String seqNo = getSeqNo(acx, tempbak.get("submitBranch"), tempbak.get("sysDate"), tempbak.get("policyNo"),tempbak.get("submitNo"));

		ac.set("transactionType","PM");
		ac.set("submitBranch",tempbak.get("submitBranch"));
		ac.set("transactionDate",tempbak.get("sysDate"));

		ac.set("policyNo",tempbak.get("policyNo"));
		ac.set("typeOfPolicy","U");  // 'U' for universal
		ac.set("seqNo",seqNo);
		ac.set("ownerBranch",tempbak.get("forBranch"));
		ac.set("accountFlag","N");
		ac.set("submitNo",tempbak.get("submitNo"));
		ac.set("docDate","00000000");
		ac.set("docType"," ");
		ac.set("docNo","00000");
		ac.set("via","D");
		ac.set("ownerFlag","1");
		ac.set("payBy","C");
		ac.set("adjustFlag","N");

		ac.set("PHAccount","0.0000");
		ac.set("ULAccount","0.0000");

		// The group's payStatus comes from its first row. It alone decides between the new-case
		// (OTH) helpers and the renewal helpers, even when later rows differ.
		if(tempbak.get("payStatus").charAt(0) == 'N')
		{
			System.out.println(" Insert New Case : "+tempbak.get("submitNo"));
			ac.set("transactionType","OTH");

			//rp is total premium of new case.
			//fyrenew is extrapremium of new case.
			insertAcFRP(acx, ac ,wRp, wFyRenew, wPhyear1Adv, wUlyear1Adv);

			insertAcFTP(acx, ac ,wTpNew, wPh, wUl);

			insertAcFRD(acx, ac ,wRdNew);

		} else {

			insertAcRRP(acx, ac ,wRP, wExRP, wPhRP, wUlRP, wRPOther, wExRPOther, wPhRPOther, wUlRPOther);

			insertAcRTP(acx, ac ,wTP, wPhTP, wUlTP, wTPOther, wPhTPOther, wUlTPOther);

			insertAcRRD(acx, ac , wRD, wExRD, wRDOther, wExRDOther);
		}

			// Commission, travel, deposit and tax rows are written for both new-case and renewal
			// groups.
			insertAcBenefit(acx, ac, wpcom, ptravel);

			insertulac(acx, ac, di, wT3);

		// The reset below runs only when a following row exists. tempbak then moves to that row,
		// which is summed further down in this same pass.
		if(status == false)	break;
		tempbak = temp.copy();
		wRp = wTpNew = wRdNew = wFyRenew = "0.00";
		wRP = wRPOther = wExRP = wExRPOther = "0.00";
		wTP = wTPOther = "0.00";
		wRD = wRDOther = wExRD = wExRDOther = "0.00";
		wpcom = ptravel = di = wT3 = "0.00";
		wPhyear1Adv = wUlyear1Adv = wPh = wUl = "0.0000";
		wPhRP = wUlRP = wPhRPOther = wUlRPOther = "0.0000";
		wPhTP = wUlTP = wPhTPOther = wUlTPOther = "0.0000";

	}

	//*********** SUM amount for first payment(YEAR1) and renewal payment(Other) ********************
	System.out.println("Start Add Amount........"+temp.get("policyNo")+" "+temp.get("submitNo")+"  "+temp.get("premium"));
	// TAX and DEP map to "XX", which matches no premium bucket. Those rows are counted only
	// through salesBenefitType 'X' or 'D' further down.
	String cp = getPremiumType(temp.get("transactionType"));
	// New-case rows are never split by year. Renewal RP is split by commsYear "01", while renewal
	// TP and RD are split by the first two characters of payPeriod.
	if(temp.get("payStatus").charAt(0)=='N') { // first payment(YEAR1)
		if(M.match(2,cp,0,"RP",0)==true) {
			wRp = M.addnum(wRp, temp.get("premium"), 2);
			wFyRenew = M.addnum(wFyRenew, temp.get("extraPremium"), 2);
			wPhyear1Adv = M.addnum(wPhyear1Adv, temp.get("PHAccount"), 4);
			wUlyear1Adv = M.addnum(wUlyear1Adv, temp.get("ULAccount"), 4);

		} else if(M.match(2,cp,0,"TP",0)==true) {
			wPh = M.addnum(wPh, temp.get("PHAccount"), 4);
			wUl = M.addnum(wUl, temp.get("ULAccount"), 4);
			wTpNew = M.addnum(wTpNew, temp.get("premium"), 2);

		} else if(M.match(2,cp,0,"RD",0)==true) {
			// New-case RD folds premium and extraPremium into one sum.
			wRdNew = M.addnum(M.addnum(wRdNew, temp.get("premium"), 2), temp.get("extraPremium"), 2);
		}
		System.out.println("Amount........"+temp.get("policyNo")+"  "+wRp+" "+wFyRenew );
	} else {
		if(M.match(2,cp,0,"RP",0)==true) { //RENEWAL
			System.out.println("1111"+temp.get("policyNo")+" "+temp.get("commsYear"));
	        	if(M.cmps(temp.get("commsYear"),"01")==0) {
				wRP = M.addnum(wRP, temp.get("premium"), 2);
				wExRP = M.addnum(wExRP, temp.get("extraPremium"), 2);
				wPhRP = M.addnum(wPhRP, temp.get("PHAccount"), 4);
				wUlRP = M.addnum(wUlRP, temp.get("ULAccount"), 4);
			} else {
				wRPOther = M.addnum(wRPOther, temp.get("premium"), 2);
				wExRPOther = M.addnum(wExRPOther, temp.get("extraPremium"), 2);
				wPhRPOther = M.addnum(wPhRPOther, temp.get("PHAccount"), 4);
				wUlRPOther = M.addnum(wUlRPOther, temp.get("ULAccount"), 4);

			}
		} else if(M.match(2,cp,0,"TP",0)==true) { //TOP-UP
			if(M.cmps(temp.get("payPeriod").substring(0,2),"01")==0) {
				wTP = M.addnum(wTP, temp.get("premium"), 2);
				wPhTP = M.addnum(wPhTP, temp.get("PHAccount"), 4);
				wUlTP = M.addnum(wUlTP, temp.get("ULAccount"), 4);

			} else {
				wPhTPOther = M.addnum(wPhTPOther, temp.get("PHAccount"), 4);
				wUlTPOther = M.addnum(wUlTPOther, temp.get("ULAccount"), 4);
				wTPOther = M.addnum(wTPOther, temp.get("premium"), 2);
			}
		} else if(M.match(2,cp,0,"RD",0)==true) {
			if(M.cmps(temp.get("payPeriod").substring(0,2),"01")==0) {
				wRD = M.addnum(wRD, temp.get("premium"), 2);
				wExRD = M.addnum(wExRD, temp.get("extraPremium"), 2);
			} else {
				wRDOther = M.addnum(wRDOther, temp.get("premium"), 2);
				wExRDOther = M.addnum(wExRDOther, temp.get("extraPremium"), 2);
			}
		}
	}
// commission
	if(temp.get("salesBenefitType").charAt(0) == 'C')
	{
		// The benefit bucket follows salesBenefitType for every row. Rows whose benefit was
		// cleared to type " " add nothing.
		wpcom = M.addnum(wpcom, temp.get("salesBenefit"), 2);
	}
	else if(temp.get("salesBenefitType").charAt(0) == 'T')
		ptravel = M.addnum(ptravel, temp.get("salesBenefit"), 2);
	else if(temp.get("salesBenefitType").charAt(0) == 'X')
		wT3 = M.addnum(wT3, temp.get("premium"), 2);
	else if(temp.get("salesBenefitType").charAt(0) == 'D')
		di = M.addnum(di, temp.get("premium"), 2);
	System.out.println("First Amount........"+temp.get("policyNo")+temp.get("submitNo")+"  "+wRP+" "+wExRP+" "+wRPOther+" "+wExRPOther);

	// The new status is checked at the top of the next pass, so the end of the file still flushes
	// the last group.
	status = temp.next();
	}   // while true
	}

	temp.close(); d.close(); ac.close(); acx.close();   ds.close();
	System.out.println(" -------------- END FINISH ------------- ");

}

/**
 * Writes a COM row and a TRV row when the sums compare greater than "0". Each row builds on the ac
 * fields set by the caller, and each is skipped when duplicateAc finds it already in acx.
 */
public void insertAcBenefit( Mrecord acx, Mrecord ac, String pcom, String ptravel)
{

System.out.println(" ADS --------------- >>> pcom :"+pcom+" ptravel :"+ptravel);
	if(M.cmps(pcom, "0")> 0)
	{
		ac.set("acType","550");    // only commossion
		ac.set("dcFlag","D");
		ac.set("amount",pcom);
		ac.set("premiumType","OT");
		ac.set("transactionType","COM");
		if(duplicateAc(acx, ac.copy())!= true)
		ac.insert();
		else System.out.println(" insert "+ac.get("submitNo")+" COM : "+pcom);
	}

	System.out.println(" ADS : 2 ");
	if(M.cmps(ptravel, "0") > 0)
	{
		ac.set("acType","551");
		ac.set("dcFlag","D");
		ac.set("amount",ptravel);
		ac.set("premiumType","OT");
		ac.set("transactionType","TRV");
		if(duplicateAc(acx, ac.copy())!= true) ac.insert();
		else System.out.println(" insert "+ac.get("submitNo")+" TRV : "+ptravel);
	}

}


/**
 * Writes deposit and tax rows when di or pTax compares greater than "0". Both use dcFlag C and
 * transactionType OTH, overwriting the PM or OTH type set by the caller.
 */
public void insertulac( Mrecord acx, Mrecord ac, String di, String pTax)
{
	if(M.cmps(di, "0")> 0)
	{
			ac.set("acType","701"); // deposit
			ac.set("dcFlag","C");
			ac.set("amount",di);
			ac.set("premiumType","OT");
			ac.set("transactionType","OTH");
			if(duplicateAc(acx, ac.copy())!= true)
				ac.insert();
		  	else
 				System.out.println(" insert "+ac.get("submitNo")+"  : TDEP - 701 "+di);
	}
	if(M.cmps(pTax, "0")> 0)
	{
			ac.set("acType","702"); // tax
			ac.set("dcFlag","C");
			ac.set("amount",pTax);
			ac.set("premiumType","OT");
			ac.set("transactionType","OTH");
			if(duplicateAc(acx, ac.copy())!= true)
			{
			  ac.insert();
			}
			else
			{
			   System.out.println(" insert "+ac.get("submitNo")+"  : TAX - 702 "+pTax);
		    }
	}
}

/**
 * Maps transactionType to the premium bucket used when summing. Any type other than TAX, DEP, the
 * M.stou literal or TP falls into "RD".
 */
public String getPremiumType(String pPremium)
{
	String premiumType;

		if (pPremium.equals("TAX") || pPremium.equals("DEP")) premiumType = "XX";
		else if (pPremium.equals(M.stou("\u00aa\u00c7"))) premiumType = "RP";
	    else if (pPremium.equals("TP"))	premiumType = "TP";
	    else premiumType = "RD";
	    return premiumType;
}

/**
 * Starts at the key prefix of branch, date, policy, acType, dcFlag and premiumType with seqNo
 * "00". It scans while those six fields stay equal. Such a row counts as a duplicate when its
 * submitNo also matches; seqNo and amount are not compared.
 */
public boolean duplicateAc(Mrecord acx, Record ac)
{


	System.out.println(" ----- inner duplicateAC : "+ac.get("premiumType")+" "+ac.get("amount")+" policyNo :"+ac.get("policyNo"));
	boolean status=false;
	//key = typeOfAc submitBranch transactionDate policyNo acType dcFlag premiumType seqNo

	for(status = acx.great( ac.get("submitBranch")+ac.get("transactionDate")+ac.get("policyNo")+ac.get("acType")+ac.get("dcFlag")+ac.get("premiumType")+"00");
	status == true
	&&  acx.get("submitBranch").compareTo(ac.get("submitBranch")) == 0
	&&  acx.get("transactionDate").compareTo(ac.get("transactionDate")) == 0
	&&  acx.get("policyNo").compareTo(ac.get("policyNo")) == 0
	&&  acx.get("acType").compareTo(ac.get("acType")) == 0
	&&  acx.get("dcFlag").compareTo(ac.get("dcFlag")) == 0
	&&  acx.get("premiumType").compareTo(ac.get("premiumType")) == 0
	; status = acx.next())
	{
		if( acx.get("submitNo").compareTo(ac.get("submitNo")) ==0) // submitNo or billNumber
		{
			System.out.println(" -- >. dup  2 acx.get(policyNo) "+acx.get("policyNo")+" "+ac.get("policyNo")+" "+acx.get("seqNo")+" "+ac.get("amount")+" "+ac.get("submitNo"));
			return true;
		}
	}

	System.out.println(" -- >> exit dup");
	return false;

}

/**
 * Returns the seqNo already used by this submitNo for branch+date+policy, or a new one after the
 * largest seen. Example: entries seqNo 01 for A and 02 for B. B returns 02. A new submitNo C scans
 * both, keeps 02 and passes it to M.inc. With no entries the result is "01".
 */
public String getSeqNo(Mrecord acx, String submitBranch, String transactionDate, String policyNo, String submitNo)
{

	System.out.println(" Start TEST SeqNo Key:"+submitBranch+transactionDate+policyNo+" "+submitNo);
	String seqNo = "01";
	if(acx.great(submitBranch+transactionDate+policyNo) == true
	&&  acx.get("submitBranch").compareTo(submitBranch) == 0
	&&  acx.get("transactionDate").compareTo(transactionDate) == 0
	&&  acx.get("policyNo").compareTo(policyNo) == 0
	)
	{

		System.out.println(" 1TEST SeqNo of PolicyNo:"+policyNo+" seqNo. "+seqNo);
		while(true)
			{
			System.out.println(" 2TEST SeqNo of PolicyNo:"+policyNo+" seqNo. "+seqNo+" "+acx.get("submitNo")+" "+submitNo);
			// seqNo keeps the largest value met so far, so a match returns the running maximum up
			// to that entry.
			if(M.cmps(seqNo,acx.get("seqNo")) <= 0) seqNo = acx.get("seqNo");
			if(submitNo.compareTo(acx.get("submitNo")) ==0) return  seqNo;
			System.out.println(" 3TEST SeqNo of PolicyNo:"+policyNo+" seqNo. "+seqNo+" "+acx.get("submitNo")+" "+submitNo);
			if(acx.next() == false
			|| acx.get("submitBranch").compareTo(submitBranch) != 0
			|| acx.get("transactionDate").compareTo(transactionDate) != 0
			|| acx.get("policyNo").compareTo(policyNo) != 0)
				{
				seqNo = M.inc(seqNo);
				break;
				}
			}

	}
	System.out.println(" TEST SeqNo of PolicyNo:"+policyNo+" seqNo. "+seqNo);
	return seqNo;
}
// end getSeqNo

public void insertAcFRP(Mrecord acx, Mrecord ac, String rp, String FYrenew, String phAd, String ulAd)
{
	System.out.println(" UL insertAcFRp :"+rp);

				// acType and dcFlag are set before the amount checks and carry into the EX row as
				// well.
				ac.set("acType","202");
				ac.set("dcFlag","C");
				if(M.cmps(rp,"0") != 0)
				{
					System.out.println("NewCase ...before."+rp);
					ac.set("amount",rp);
					System.out.println("NewCase ..after.."+rp);
					ac.set("PHAccount",phAd);
					ac.set("ULAccount",ulAd);
					ac.set("premiumType","RP");
					if(duplicateAc(acx, ac.copy())!= true) ac.insert();
				}
				if(M.cmps(FYrenew,"0") != 0)
				{
				// Account values are reset so the EX row does not inherit the RP row's PHAccount
				// and ULAccount.
				ac.set("PHAccount","0.0000");
				ac.set("ULAccount","0.0000");
				System.out.println("NewCase ..extraafter.."+FYrenew);
				ac.set("amount",FYrenew);
				System.out.println("NewCase ..after.."+FYrenew);
				ac.set("premiumType","EX");
				if(duplicateAc(acx, ac.copy())!= true) ac.insert();
				}
}




/**
 * Writes one 202 TP row for the new-case top-up total, with its summed account values, when that
 * total is not "0".
 */
public void insertAcFTP(Mrecord acx, Mrecord ac, String tp, String phAd, String ulAd)
{
		if(M.cmps(tp,"0") != 0)
		{
			ac.set("acType","202");
			ac.set("dcFlag","C");
			ac.set("PHAccount",phAd);
			ac.set("ULAccount",ulAd);
			ac.set("premiumType","TP");
System.out.println("NewCase ..tafter.."+tp);
ac.set("amount",tp);
System.out.println("NewCase ..after.."+tp);
			if(duplicateAc(acx, ac.copy())!= true) ac.insert();
		}
}




/**
 * Writes one 202 RD row with zero account values. The caller already added extra premium into rd.
 */
public void insertAcFRD(Mrecord acx, Mrecord ac, String rd)
{
	if(M.cmps(rd,"0") != 0)
	{
		ac.set("acType","202");
		ac.set("dcFlag","C");
		ac.set("premiumType","RD");
System.out.println("NewCase ..rdafter1.."+rd);
ac.set("amount",rd);
System.out.println("NewCase ..after.."+rd);
		ac.set("PHAccount","0.0000");
		ac.set("ULAccount","0.0000");
		if(duplicateAc(acx, ac.copy())!= true) ac.insert();
	}
}

/**
 * Renewal regular premium gets up to four rows: 403/406 for commsYear "01" premium and extra, and
 * 408/409 for later years. The EX rows clear the account fields, and the RP rows set them again.
 */
public void insertAcRRP(Mrecord acx, Mrecord ac, String rpyr1, String fryr1, String phyr1, String ulyr1, String rp, String fr, String ph, String ul)
{
	ac.set("dcFlag","C");
	if(M.cmps(rpyr1,"0") != 0)
	{
			ac.set("acType","403");
			ac.set("amount",rpyr1);
			ac.set("PHAccount",phyr1);
			ac.set("ULAccount",ulyr1);
			ac.set("premiumType","RP");
			if(duplicateAc(acx, ac.copy())!= true) ac.insert();
	}

	if(M.cmps(fryr1,"0") != 0)
	{
			ac.set("acType","406");
			ac.set("amount",fryr1);
			ac.set("premiumType","EX");
			ac.set("PHAccount","0.0000");
			ac.set("ULAccount","0.0000");
			if(duplicateAc(acx, ac.copy())!= true) ac.insert();
	}
	if(M.cmps(rp,"0") != 0)
	{
		ac.set("PHAccount",ph);
		ac.set("ULAccount",ul);
		ac.set("acType","408");
		ac.set("amount",rp);
		ac.set("premiumType","RP");
		if(duplicateAc(acx, ac.copy())!= true) ac.insert();
	}
	if(M.cmps(fr,"0") != 0)
	{
		ac.set("acType","409");
		ac.set("amount",fr);
		ac.set("premiumType","EX");
		ac.set("PHAccount","0.0000");
		ac.set("ULAccount","0.0000");
		if(duplicateAc(acx, ac.copy())!= true) ac.insert();
	}
}



/**
 * Renewal top-up gets a 403 row for payPeriod "01" and a 408 row for other periods, each with its
 * own account sums. An insert failure on the second row is only logged.
 */
public void insertAcRTP(Mrecord acx, Mrecord ac, String amtTP, String phyr1, String ulyr1, String amtTPOther, String phyr, String ulyr)
{
	ac.set("dcFlag","C");
	if(M.cmps(amtTP,"0") != 0)
	{
	ac.set("PHAccount",phyr1);
	ac.set("ULAccount",ulyr1);
		ac.set("premiumType","TP");
	ac.set("acType","403");
	ac.set("amount",amtTP);
		if(duplicateAc(acx, ac.copy())!= true ) ac.insert();
	}
	if(M.cmps(amtTPOther,"0") != 0)
	{
		ac.set("PHAccount",phyr);
		ac.set("ULAccount",ulyr);
		ac.set("premiumType","TP");
	ac.set("acType","408");
	ac.set("amount",amtTPOther);
		if(duplicateAc(acx, ac.copy())!= true)
		{
			if(ac.insert()!=true)
			{
				System.out.println("insert TP Fail...."+ ac.lastError());
				System.out.println("jJJJJ  "+ac.get("submitBranch")+ac.get("transactionDate")+ ac.get("policyNo")+ac.get("acType")+ ac.get("dcFlag")+ac.get("premiumType")+ ac.get("seqNo"));
			}
			else
				System.out.println("insert TP success..."+ ac.get("amount"));
		}
		else
		System.out.println("Dup JEAB...");
	}
}



/**
 * Renewal RD gets a 410 row for period "01" and a 411 row for other periods. Each row is written
 * when either its premium or its extra part is not "0", and its amount is their sum.
 */
public void insertAcRRD(Mrecord acx, Mrecord ac, String rd1, String fr1, String rdOther, String frOther)
{
		ac.set("dcFlag","C");
		if(M.cmps(rd1,"0") != 0 || M.cmps(fr1,"0") != 0 )
		{
			ac.set("premiumType","RD");
			ac.set("acType","410");
			ac.set("amount",M.addnum(rd1, fr1, 2 ));  // RD plus extra
			ac.set("PHAccount","0.0000");
			ac.set("ULAccount","0.0000");
			if(duplicateAc(acx, ac.copy())!= true)	ac.insert();
		}
	if(M.cmps(rdOther,"0") != 0 || M.cmps(frOther,"0") != 0 )
	{
		ac.set("premiumType","RD");
		ac.set("acType","411");
		ac.set("amount",M.addnum(rdOther,frOther, 2));
		ac.set("PHAccount","0.0000");
		ac.set("ULAccount","0.0000");
		if(duplicateAc(acx, ac.copy())!= true)	ac.insert();

	}
}


}
