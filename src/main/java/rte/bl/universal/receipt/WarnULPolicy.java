/*
 * Scans universal-life master records in policy order, keeps those whose next premium falls due in
 * the given month or the month before, and writes one warning row per policy with premium
 * breakdown, plan, sales unit, loan figures and an address-based type code, plus a name row and an
 * address row. Each constructor opens every file through openFile; all but the one-argument
 * constructor then run startSearch. Instance fields such as warn, dueDate, lastedPayPeriod,
 * lastEffectiveDate, mode and insertP carry values between startSearch and its check helpers.
 * buildOnlyForPrint repeats the premium and type steps for one policy without inserting into warn,
 * and returns print, name and address record bytes instead.
 */
package rte.bl.universal.receipt;

import insure.Insure;
import insure.PlanSpec;
import insure.PlanType;
import insure.TLPlan;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;

import utility.address.AddressFnc;
import utility.cfile.CFile;
import utility.prename.Prename;
import utility.support.DateInfo;
import utility.ul.Loan;
import utility.ul.Premium;

public class WarnULPolicy
{
	/**
	 * Record handles filled by openFile; each helper positions one of them with equal or
	 * equalGreat and then reads fields from the current record, so a failed lookup leaves the
	 * previous position in place.
	 */
	Mrecord ulmast,whlmast,name,address,remark,telephone,mstperson;
	ULReceiptServer receipt;
	Premium premium;
	String month,prevMonth;
	Mrecord sperson,sstruct;
	/**
	 * warn is the per-policy output buffer: startSearch fills and inserts it, while
	 * buildOnlyForPrint only uses it as scratch before copying fields into a temporary record.
	 */
	Mrecord payer, employer,rider,warn,prevwarn,wname,warn_payer,
			waddress,warnerr,exclusive, ulholiday ;
	int counti=0;
	String lastedPayPeriod;
	/**
	 * Static, so a constructor that sets it changes the filter for the whole run; "000" means no
	 * branch filter.
	 */
	static String reservedBranch="000";
	/**
	 * Static upper bound on policy number; the value "99999999" disables the bound in startSearch.
	 */
	static String endPolicy="99999999";
	String sysdate = "";
	public WarnULPolicy(String month,String startPolicy) throws Exception
	{
		this.month = month;
		// Appends day "01" to month, steps back one month and keeps the first six characters, so
		// prevMonth has the same shape as month.
		prevMonth = DateInfo.previousMonth(month+"01").substring(0,6);
		sysdate = DateInfo.sysDate();
		// openFile must come after prevMonth is set, because prevMonth decides whether the month
		// files are opened with openbuild or opens.
		openFile();
		startSearch(startPolicy);
	}


	public WarnULPolicy(String month,String startPolicy,String endPolicy ) throws Exception
	{
		this.month = month;
		prevMonth = DateInfo.previousMonth(month+"01").substring(0,6);
		sysdate = DateInfo.sysDate();
		openFile();
		// The static is assigned after openFile but before startSearch, which reads it in its
		// loop.
		WarnULPolicy.endPolicy = endPolicy;
		startSearch(startPolicy);
	}

	public WarnULPolicy(String month, String startPolicy, String endPolicy,
			String reservedBranch) throws Exception {
		this.month = month;
		sysdate = DateInfo.sysDate();
		flagTest = true;
		prevMonth = DateInfo.previousMonth(month + "01").substring(0, 6);
		openFile();
		WarnULPolicy.endPolicy = endPolicy;
		// Setting reservedBranch to anything other than "000" makes startSearch switch ulmast to
		// index 2 and prefix the start key with this branch.
		WarnULPolicy.reservedBranch = reservedBranch;
		startSearch(startPolicy);
	}

	public WarnULPolicy(String month ) throws Exception
	{
		this.month = month;
		sysdate = DateInfo.sysDate();
		// "000000" makes openFile open the existing month files with opens and leave prevwarn
		// unopened; this constructor does not run startSearch.
		prevMonth = "000000";
		openFile();
	}

	boolean flagTest=false;
	String lastEffectiveDate;
	public void setTest()
	{
		flagTest=true;
	}
	private void openFile()throws Exception{
		ulmast = CFile.opens("universallife@universal");
		rider = CFile.opens("ulrider@universal");
		name = CFile.opens("name@mstperson");
		address = CFile.opens("address@mstperson");
		telephone = CFile.opens("telephone@mstperson");
		remark = CFile.opens("remark@mstpolicy");
		mstperson = CFile.opens("person@mstperson");
		exclusive = CFile.opens("exclusive@mstpolicy");
		ulholiday = CFile.opens("ulpremiumholiday@universal");
		sperson = CFile.opens("person@sales");
		sstruct = CFile.opens("struct@sales");
		payer = CFile.opens("payer@mstperson");
		employer = CFile.opens("employer@mstperson");
		// The build path also opens the previous month's warn_warnopol file and selects its index
		// 1, which startSearch probes with policyNo plus pay period to skip policies already
		// warned.
		if (prevMonth.compareTo("000000") != 0)
		{
			warn = CFile.openbuild("warn_warnupol" + month + "@receipt");
			waddress = CFile.openbuild("warn_address" + month + "@receipt");
			wname = CFile.openbuild("warn_nameord" + month + "@receipt");
			prevwarn = CFile.openbuild("warn_warnopol" + prevMonth + "@receipt");
			warnerr = CFile.openbuild("warn_builderr" + month + "@receipt");
			prevwarn.start(1);
		}
		else
		{
			warn = CFile.opens("warn_warnupol" + month + "@receipt");
			waddress = CFile.opens("warn_address" + month + "@receipt");
			wname = CFile.opens("warn_nameord" + month + "@receipt");
			warnerr = CFile.opens("warn_builderr" + month + "@receipt");
		}
		receipt = new ULReceiptServer();
	}


	private boolean isExclusive(String policyNo)
	{
		// The exclusive file is keyed by policy number followed by "01".
		if (exclusive.equal(policyNo+"01"))
		{
			return true;
		} else
		{
			return false;
		}
	}
	private String getBirthDate(String nameId)
	{
		// Both lookups must succeed in turn: name by nameId, then person by the name's personID;
		// otherwise "00000000" is returned.
		if (name.equal(nameId)&& mstperson.equal(name.get("personID"))){
			return mstperson.get("birthDate");
		}
		else{
			return "00000000";
		}
	}
	/**
	 * Any exception from Loan.getLoan is logged as a warnerr row with errorFrom "L" and turned
	 * into the one-element array {"x"}, which callers test through its first character instead of
	 * catching.
	 */
	private String[] getLoan(String source,String policyNo,String calDate)throws Exception{
		new Loan();
		try{
			return Loan.getLoan(policyNo,calDate,false,true);
		}catch(Exception exp){
			warnerr.set("policyNo",policyNo);
			warnerr.set("calDate",DateInfo.sysDate());
			warnerr.set("calTime",M.systime());
			warnerr.set("errorFrom","L");
			warnerr.set("errorStatus","1");
			warnerr.set("errorMsg","Error from Loan");
			warnerr.insert();
			return new String[]{"x"};
		}
	}
	Vector buildOnlyForPrint(String policyNo,String lastedPayPeriod)throws Exception{
		// Opened per call, so each print request gets its own handle on the payer file used at the
		// end.
		warn_payer = CFile.opens("warn_payer@newwarn");
		this.lastedPayPeriod = lastedPayPeriod;
		Vector prev = new Vector();
		insertP = false;
		if (ulmast.equal(policyNo)){
			// Branches 801, 802 and 803 and exclusive policies are rejected by throwing with a
			// fixed message, so the caller gets an exception rather than an empty Vector.
			if (ulmast.get("branch").compareTo("803")==0||ulmast.get("branch").compareTo("802")==0
			||ulmast.get("branch").compareTo("801")==0){
				throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00ca\u00d1\u00a7\u00a1\u00d1\u00b4\u00ca\u00e8\u00c7\u00b9\u00a1\u00d2\u00c3\u00b5\u00c5\u00d2\u00b4\u00b5\u00c3\u00a7 \u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00cd\u00cd\u00a1\u00e3\u00ba\u00e0\u00b5\u00d7\u00cd\u00b9\u00e4\u00b4\u00e9 \u00a1\u00c3\u00d8\u00b3\u00d2\u00e1\u00a8\u00e9\u00a7\u00ca\u00e8\u00c7\u00b9\u00a1\u00d2\u00c3\u00b5\u00c5\u00d2\u00b4\u00b5\u00c3\u00a7"));
			}
			if (isExclusive(ulmast.get("policyNo")))
			{
				throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e0\u00bb\u00e7\u00b9\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b7\u00d5\u00e8\u00e4\u00c1\u00e8\u00e0\u00bb\u00d4\u00b4\u00e0\u00bc\u00c2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00b5\u00d4\u00b4\u00b5\u00e8\u00cd \u00ca\u00e8\u00c7\u00b9\u00ba\u00c3\u00d4\u00a1\u00d2\u00c3"));
			}
			warn.set('0');
			warn.set("month",sysdate.substring(2));
			warn.set("policyNo",ulmast.get("policyNo"));
			warn.set("branch",ulmast.get("branch"));
			warn.set("hpmChange"," ");
			warn.set("plan"," ");
			warn.set("expandVIP"," ");
			warn.set("flagSendTo","0");
			premium = new Premium();
			// A premium-holiday record can supply a later effective date; when none applies, the
			// master effective date is used for premium and due-date calculation.
			lastEffectiveDate = getLastEffectiveDate(ulmast.get("policyNo"));
			if (lastEffectiveDate.trim().length()==0){
				lastEffectiveDate = ulmast.get("effectiveDate");
			}
			System.out.println("bingo..............................");
			premium.calculatePremium(ulmast.get("policyNo"),lastedPayPeriod,lastEffectiveDate);
			String tpremium = M.addnum(premium.getRpPremium(),premium.getTpPremium());
			System.out.println("bingo..............................");
			tpremium = M.addnum(premium.getExtraPremium(),tpremium);
			tpremium = M.addnum(premium.getRiderPremium(),tpremium);
			System.out.println("bingo..............................");
			warn.set("effectiveDate",ulmast.get("effectiveDate"));
			warn.set("newEffectiveDate",lastEffectiveDate);
			// Unlike startSearch, the due date comes straight from the caller's pay period instead
			// of the next period after the master's.
			dueDate = Insure.dueDate(ulmast.get("mode"),
									lastEffectiveDate,
									lastedPayPeriod);
			mode = ulmast.get("mode");
			TLPlan plan = PlanSpec.getPlan(ulmast.get("planCode"));
			System.out.println("tpremium-----------------------"+tpremium);
			// Besides a positive premium total, the plan must not be "UZA"; otherwise nothing is
			// added and an empty Vector is returned.
			if (M.cmps(tpremium,"0")>0&&policyPlan(ulmast.get("planCode"))){
				warn.set("payPeriod",lastedPayPeriod);
				warn.set("dueDate",dueDate);
				warn.set("premium",M.setlen(tpremium,9));
				warn.set("tppremium",M.setlen(premium.getTpPremium(),9));
				warn.set("riderPrem",M.setlen(premium.getRiderPremium(),9));
				warn.set("extraRp",M.setlen(premium.getExtraPremium(),9));
				warn.set("unitCode",getUnitCode(ulmast.get("salesID"),ulmast.get("branch")));
				warn.set("plan",plan.code()+"  "+plan.name());
				warn.set("insureYear",premium.insuredYear());
				warn.set("payYear",premium.payYear());
				warn.set("mode",getModeToPrint(mode));
				insertP = true;
			}
			byte[] taddr;
			if (insertP){
				// Loan figures are taken at the computed due date; loan fields are written only
				// when principal plus interest, loan[0] plus loan[1], is above zero.
				String[] loan = getLoan("U",policyNo,warn.get("dueDate"));
				 if((loan[0].charAt(0)!='x')&&M.cmps(M.addnum(loan[0],loan[1]),"0")>0){
					warn.set("loan",M.setlen(loan[0],8));
					if (M.cmps(loan[1],"0")>0){
						warn.set("int_loan",M.setlen(M.undot(loan[1]),7));
						warn.set("intToDate",loan[3]);
					}
				 }
				// Must run before the type code below, because getAddress copies the zip code into
				// warn and itisBangkokZone reads it from there.
				taddr = getAddressToPrint(
	   				ulmast.get("policyNo"),
	   				ulmast.get("contactAddressID"));
				if (PlanType.isCreditShortPayPlan(ulmast.get("planCode")))
				{
					if (itisBangkokZone(warn.get("zipCode")))
					{
						warn.set("typeOfPol", "h");
					} else
					{
						warn.set("typeOfPol", "g");
					}
				} else
				{
					if (itisBangkokZone(warn.get("zipCode")))
					{
						warn.set("typeOfPol", "f");
					} else
					{
						warn.set("typeOfPol", "e");
					}
	   			}
				Mrecord tmp = CFile.opens("warn_warnpoltemp@newwarn");
				// Fields are copied by position in warn's layout: indices 0 to 7 except 3, then 12
				// to 20; the temporary record's field names must exist in warn's layout at those
				// positions.
				String[] llist = warn.layout().fieldName();
				tmp.set('0');
				for (int j=0;j<8;j++)
				{
					if (j != 3)
					{
						tmp.set(llist[j], warn.get(llist[j]));
					}
				}
				for(int i=12;i<21;i++){
					tmp.set(llist[i],warn.get(llist[i]));
				}
				// The money slot of the print record carries the loan interest date.
				tmp.set("money",warn.get("intToDate"));
				// When bankPolicy finds a bank or credit arrangement, the address-based type
				// letters are folded into two codes: e or g become "3", f or h become "4".
				if (bankPolicy(tmp.get("policyNo"),tmp.get("dueDate"))==1){
					if ("eg".indexOf(tmp.get("typeOfPol"))>=0){
						tmp.set("typeOfPol","3");
					}
					else if ("fh".indexOf(tmp.get("typeOfPol"))>=0){
						tmp.set("typeOfPol","4");
					}
				}
				// The print record's zipCode slot is reused to carry the system date.
				tmp.set("zipCode",sysdate);
				tmp.set("running","00000");
				tmp.set("printDate","00000000");
				tmp.set("effectiveDate",warn.get("effectiveDate"));
				// The Vector always holds three byte arrays in this order: print record, name
				// record, address record.
				prev.addElement(tmp.getBytes());
				prev.addElement(getNameToPrint(ulmast.get("policyNo"),ulmast.get("nameID")));
				prev.addElement(taddr);
				String payst = getPayer(tmp.get("policyNo"));
				if (payst.trim().length()>0){
					// Any existing payer row for the same policy and due date is removed first so
					// the insert does not clash on that key.
					if (warn_payer.equal(tmp.get("policyNo")+tmp.get("dueDate"))){
						warn_payer.delete();
					}
					warn_payer.set("policyNo",tmp.get("policyNo"));
					warn_payer.set("printDate",tmp.get("dueDate"));
					warn_payer.set("payer",payst);
					warn_payer.insert();
				}
			}
		}
		return prev;
	}
	private String getLastEffectiveDate(String policyNo){
		String txt="";
		// Walks the holiday records for this policy in key order; each one with a non-zero endDate
		// overwrites txt, so the last such record wins, and "" is returned when none qualifies.
		boolean flag = ulholiday.equalGreat(policyNo);
		while (flag){
			if (policyNo.compareTo(ulholiday.get("policyNo"))==0){
				if (ulholiday.get("endDate").compareTo("00000000")!=0){
					txt = ulholiday.get("newEffectiveDate");
				}
			}
			else{
				break;
			}
			flag = ulholiday.next();
		}
		return txt;
	}
	/**
	 * Returns 1 and records a warn_paybankpolicy or warn_paycreditpolicy row when the policy has a
	 * qualifying bank or credit arrangement, else 0; rows for the same policy and date are deleted
	 * first so reruns do not duplicate them.
	 */
	int bankPolicy(String policyNo,String pbDate)throws Exception{
		Mrecord warnpayb = CFile.opens("warn_paybankpolicy@newwarn");
		Mrecord bankpayb = CFile.opens("paybanktype@fnapaybank");
		Mrecord payb = CFile.opens("bankpolicy@fnapaybank");
		Mrecord bnkinfo = CFile.opens("bankinfo@fnapaybank");
		Mrecord warnpaycr = CFile.opens("warn_paycreditpolicy@newwarn");
		Mrecord payc = CFile.opens("creditpolicy@fnapaybank");
		if (warnpayb.equal(policyNo+pbDate))
		{
			warnpayb.delete();
		}
		if (warnpaycr.equal(policyNo+pbDate))
		{
			warnpaycr.delete();
		}
		System.out.println("before qual bankpolicy---------"+policyNo);
		// When a bankpolicy record exists but the paybanktype "Y" or bankinfo lookup fails, the
		// credit branch is not tried and 0 is returned.
		if (payb.equal(policyNo)){
			System.out.println("equal bankpolicy---------"+policyNo);
			if (bankpayb.equal(policyNo+"Y")
					&&bnkinfo.equal(payb.get("bankCode"))){
				if (warnpayb.equal(policyNo+pbDate))
				{
					warnpayb.delete();
				}
				warnpayb.set("policyNo",policyNo);
				warnpayb.set("dueDate",pbDate);
				warnpayb.set("bankCode",payb.get("bankCode"));
				warnpayb.set("bankName",bnkinfo.get("bankName"));
				warnpayb.insert();
				return 1;
			}
		}
		else if (payc.equal(policyNo)
				&&bankpayb.equal(policyNo+"A")){
			warnpaycr.set("policyNo",policyNo);
			warnpaycr.set("dueDate",pbDate);
			warnpaycr.set("payCreditDate",pbDate);
			warnpaycr.insert();
			return 1;
		}
		return 0;
	}
	private boolean periodOfMature(String payPeriod){
		TLPlan plan = PlanSpec.getPlan(whlmast.get("planCode"));
		if (payPeriod.substring(2,4).compareTo("01")!=0){
			return false;
		}
		if (payPeriod.substring(0,2).compareTo(plan.payYear(whlmast.get("insuredAge")))>0){
			return true;
		}
		else{
			return false;
		}
	}
	String getType(String txt,String planCode,String mode){
		// Maps a type code to a print group: any of 1, 3, 7 gives "3" for credit short-pay plans
		// and "1" otherwise; 2, 6, 8 give "4" or "2"; a to d give "5" to "8"; anything else is
		// returned unchanged.
		if ("137".indexOf(txt)>=0){
			if (PlanType.isCreditShortPayPlan(planCode))
			{
				return "3";
			} else
			{
				return "1";
			}
		}
		else if ("268".indexOf(txt)>=0){
			if (PlanType.isCreditShortPayPlan(planCode))
			{
				return "4";
			} else
			{
				return "2";
			}
		}
		else if ("a".indexOf(txt)>=0){
			return "5";
		}
		else if ("b".indexOf(txt)>=0){
			return "6";
		}
		else if ("c".indexOf(txt)>=0){
			return "7";
		}
		else if ("d".indexOf(txt)>=0){
			return "8";
		}
		else{
			return txt;
		}
	}
	String mode = "0";
	Vector trprider = new Vector();
	boolean insertP=false;
	String tpremium = "0";
//// Step  search policy started_________________________________-
	String dueDate;
	void startSearch(String startPolicy)throws Exception{
		// With a branch filter, index 2 is used and the start key becomes branch plus policy
		// number, for example "101" with "00000000" gives "10100000000".
		if (reservedBranch.compareTo("000")!=0){
			ulmast.start(2);
			startPolicy = reservedBranch+startPolicy;
		}
		boolean flag = ulmast.equalGreat(startPolicy);
		while(flag){
			insertP = false;
			if (isExclusive(ulmast.get("policyNo")))
			{
				flag = ulmast.next();
				continue;
			}
			// these two policies are always skipped
			if("21845555".compareTo(ulmast.get("policyNo"))==0||"33204180".compareTo(ulmast.get("policyNo"))==0){
				flag = ulmast.next();
				continue;
			}
			System.out.println("<<<<<<<<oooo<<<<<<<<<<<<<<<<<<<<<  Start process "+ulmast.get("policyNo")+"  >>>>>>>>>>>>>>>>>>>>>>>>>>");
			// Branches 000, 801, 802 and 803 are never processed.
			if (ulmast.get("branch").compareTo("000")==0||ulmast.get("branch").compareTo("801")==0
			||ulmast.get("branch").compareTo("803")==0||ulmast.get("branch").compareTo("802")==0){
				flag = ulmast.next();
				continue;
			}
			// The end bound is checked only for records that pass the branch filter, and the loop
			// stops at the first such policy number greater than endPolicy.
			if (reservedBranch.compareTo("000")==0
					||reservedBranch.compareTo(ulmast.get("branch"))==0){
				if (endPolicy.compareTo("99999999")!=0
						&&endPolicy.compareTo(ulmast.get("policyNo"))<0){
					break;
				}
			}
			else{
				flag = ulmast.next();
				continue;
			}
//////~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~   pass check branch
			premium = new Premium();
			lastEffectiveDate = getLastEffectiveDate(ulmast.get("policyNo"));
			if (lastEffectiveDate.trim().length()==0){
				lastEffectiveDate = ulmast.get("effectiveDate");
			}
			lastedPayPeriod = ulmast.get("payPeriod");
			mode = ulmast.get("mode");
			warn.set('0');
			warn.set("month",sysdate.substring(2));
			warn.set("policyNo",ulmast.get("policyNo"));
			warn.set("branch",ulmast.get("branch"));
			warn.set("hpmChange"," ");
			warn.set("plan"," ");
			warn.set("expandVIP"," ");
			warn.set("flagSendTo","0");
			warn.set("effectiveDate",ulmast.get("effectiveDate"));
			warn.set("newEffectiveDate",lastEffectiveDate);
			TLPlan plan = PlanSpec.getPlan(ulmast.get("planCode"));
			// checkDueDate also replaces dueDate and lastedPayPeriod with the next pay period and
			// its due date, which the premium calculation and warn fields below rely on.
			if (!checkMaster(ulmast.get("policyStatus1"),
							 ulmast.get("planCode")) ||!checkDueDate(lastEffectiveDate,
											mode,ulmast.get("payPeriod"))){
				flag = ulmast.next();
				continue;
			}
		/////////////////////////////////////////////~~~~~~~~~~~~~~~~~~~~~~~~~~~   pass check dueue master..................
			System.out.println("---------------pass check dueue--------------"
					+ulmast.get("policyNo")+"-----------------------------------------");
			// Uses the due date stored on the master record, not the one just computed.
			if (!checkLapse(ulmast.get("dueDate"),ulmast.get("policyStatus1"),ulmast.get("planCode"))){
				flag = ulmast.next();
				continue;
			}
			//////////////////~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
			premium.calculatePremium(ulmast.get("policyNo"),lastedPayPeriod,lastEffectiveDate);
			String tpremium = M.addnum(premium.getRpPremium(),premium.getTpPremium());
			tpremium = M.addnum(premium.getExtraPremium(),tpremium);
			tpremium = M.addnum(premium.getRiderPremium(),tpremium);
			if (M.cmps(tpremium,"0")>0){
				warn.set("payPeriod",lastedPayPeriod);
				warn.set("dueDate",dueDate);
				warn.set("premium",M.setlen(tpremium,9));
				warn.set("tppremium",M.setlen(premium.getTpPremium(),9));
				warn.set("riderPrem",M.setlen(premium.getRiderPremium(),9));
				warn.set("extraRp",M.setlen(premium.getExtraPremium(),9));
				warn.set("unitCode",getUnitCode(ulmast.get("salesID"),ulmast.get("branch")));
				warn.set("plan",plan.code()+"  "+plan.name());
				warn.set("insureYear",premium.insuredYear());
				warn.set("payYear",premium.payYear());
				warn.set("mode",getModeToPrint(mode));
				insertP = true;
			}
			if (insertP){
				System.out.println("+++++++++++++++++++++  "+ulmast.get("policyNo")+"++++++++++++++++"+
				insertP+"  ");
				// Here the loan is valued at the system date, whereas buildOnlyForPrint values it
				// at the due date.
				String[] loan = getLoan("U",ulmast.get("policyNo"),DateInfo.sysDate());
				if (loan[0].charAt(0)!='x'){
					warn.set("loan",M.setlen(loan[0],8));
					if (M.cmps(loan[1],"0")>0){
						warn.set("int_loan",M.setlen(M.undot(loan[1]),7));
						warn.set("intToDate",loan[3]);
					}
					// Only when the loan lookup succeeds, mode '0' policies and policies already
					// present in the previous month's file are skipped; after a loan error the
					// policy still gets its warn row.
					if (ulmast.get("mode").charAt(0)=='0'
							||prevwarn.equal(ulmast.get("policyNo")+lastedPayPeriod)){
						flag = ulmast.next();
						continue;
					}
				}
				insertName(ulmast.get("policyNo"),ulmast.get("nameID"));
				// insertAddress copies the zip code into warn, so it has to precede the type
				// choice; with no address record, zipCode keeps whatever warn.set('0') left.
				insertAddress(ulmast.get("policyNo"),ulmast.get("contactAddressID"));
				if (PlanType.isCreditShortPayPlan(ulmast.get("planCode")))
				{
					if (itisBangkokZone(warn.get("zipCode")))
					{
						warn.set("typeOfPol", "h");
					} else
					{
						warn.set("typeOfPol", "g");
					}
				} else
				{
					if (itisBangkokZone(warn.get("zipCode")))
					{
						warn.set("typeOfPol", "f");
					} else
					{
						warn.set("typeOfPol", "e");
					}
				}
				warn.insert();
			}
			flag = ulmast.next();
		}
	}
	private boolean checkForInsertMode0(Record rec,boolean insert){
		// Accepts only period "01" of a year with premium of at least 1000.
		if ("01".compareTo(rec.get("payPeriod").substring(2,4))!=0){
			return false;
		}
		if (M.ctoi(rec.get("premium"))<1000){
			return false;
		}
		return true;
	}
	private boolean isTakaful(String planCode)
    {
		// True only for plan codes "NC" and "ND".
		if ((planCode.equals("NC"))||(planCode.equals("ND")))
		{
			return true;
		}
		return false;
	}
	/**
	 * True when the first two characters are digits with value at most 12, for example "05" but
	 * not "13"; blank input gives false.
	 */
	private boolean itisBangkokZone(String txt){

		if (txt.trim().length()==0){
			return false;
		}
		if (!M.numeric(txt.substring(0,2))){
			return false;
		}
		if (M.ctoi(txt.substring(0,2))<=12){
			return true;
		}
		return false;
	}
	private void insertName(String policyNo,String nameId)throws Exception{
		// The name row is inserted only when the name record is found; otherwise nothing is
		// written for this policy.
		wname.set(' ');
		wname.set("policyNo",policyNo);
		if (name.equal(nameId))
		{
		
			wname.set("preName",Prename.getAbb(name.get("preName")).trim());
			wname.set("firstName",name.get("firstName").trim());
			wname.set("lastName",name.get("lastName").trim());
			wname.insert();
		}
	}
	private void insertAddress(String policyNo,String addressId){
		waddress.set(' ');
		waddress.set("policyNo",policyNo);
		if (address.equal(addressId)){
			waddress.set("address",address.get("address"));
			waddress.set("tumbon",address.get("tumbon"));
			waddress.set("zipCode",address.get("zipCode"));
			warn.set("zipCode",address.get("zipCode"));
			waddress.insert();
		}
	}
	private boolean checkMaster(String stt,String planCode){
		// indexOf matches substrings, so the status passes when it is one of B, I, F, J or any run
		// of them such as "IF"; an empty status also passes because indexOf("") is 0.
		if ("BIFJ".indexOf(stt)<0){
			return false;
		}
		if (!policyPlan(planCode)){
			return false;
		}
		return true;
	}
	private boolean policyPlan(String planCode){
		// "UZA" is the only plan code rejected.
		if (planCode.equals("UZA"))
		{
			return false;
		} else
		{
			return true;
		}
	}

	private boolean checkForInsertMode0(String payPeriod,String premium,String dueDate,boolean insert){
		if ("01".compareTo(payPeriod.substring(2))!=0){
			return false;
		}
		if (M.ctoi(premium)<1000){
			return false;
		}
		// Same period and premium rule as the other overload, plus a zero due date is refused
		// unless insert is true.
		if (dueDate.compareTo("00000000")==0&&!insert){
			return false;
		}
		return true;
	}
	private boolean checkKB(String policyNo){
		// Positions at the first rider at or after the policy number plus a fixed two-character
		// rider-type prefix, and is true only when that rider belongs to the policy, starts with
		// that prefix and has status 'B'.
		if (rider.equalGreat(policyNo+M.stou("\u00a4\u00ba"))){
			if (policyNo.compareTo(rider.get("policyNo"))==0){
				if(M.stou("\u00a4\u00ba").compareTo(rider.get("riderType").substring(0,2))==0){
					if(rider.get("riderStatus").charAt(0)=='B'){
						return true;
					}
				}
			}
		}
		return false;
	}
	private byte[] getNameToPrint(String policyNo,String nameId) throws Exception
	{
		Mrecord rec = CFile.opens("warn_pnameord@newwarn");
		rec.set("policyNo", policyNo);
		String name = getName(nameId);
		rec.set("name", name);
		return rec.getBytes();
	}
	private byte[] getAddressToPrint(String policyNo,String addressId) throws Exception{
		Mrecord rec = CFile.opens("warn_paddress@newwarn");
		rec.set("policyNo",policyNo);
		String[] addr = getAddress(addressId);
		rec.set("address1", addr[0]);
		rec.set("address2", addr[1]);
		return rec.getBytes();
	}
	private String getName(String nameId){
		if (name.equal(nameId)){
			// No space is placed between the title abbreviation and the first name; a missing name
			// record gives "".
			return Prename.getAbb(name.get("preName"))+name.get("firstName")+" "+name.get("lastName");
		}
		else{
			return "";
		}
	}
	private String[] getAddress(String addressId){
		String[] addr = {" "," "," "};
		if (address.equal(addressId)){
			warn.set("zipCode",address.get("zipCode"));
			String[] taddr = AddressFnc.format2LineAddress(false,address.get("address"),address.get("tumbon"),address.get("zipCode"));
			System.out.println("taddr..........."+taddr[0].trim().length()+"    "+taddr[1].trim().length());
			addr[0]=taddr[0];
			addr[1]=taddr[1];
			// Phone numbers are tried with key suffix "M1" first, then "H1"; if neither exists the
			// phone slot stays " ".
			if (telephone.equal(addressId+"M"+"1")){
				addr[2]=telephone.get("phoneNo");
			}
			else if (telephone.equal(addressId+"H"+"1")){
				addr[2] = telephone.get("phoneNo");
			}
			return addr;
		}
		else{
			return addr;
		}
	}
	private String getPayer(String policyNo){
		if (payer.equal(policyNo)){
			// Relation "1" or "3" yields an empty string; any other relation, or no payer record,
			// yields a single space.
			if ("13".indexOf(payer.get("relation"))>=0){
				return "";
			}
			else{
				return " ";
			}
		}
		else{
			return " ";
		}
	}
	private String getHivFlag()
	{
		String st = " ";
		// "H" marks hivFlag Y; a lapseFlag of Y then turns "H" into "M" and " " into "X".
		if (ulmast.get("hivFlag").equals("Y"))
		{
			st = "H";
		}
		if (ulmast.get("lapseFlag").equals("Y"))
		{
            if (st.charAt(0) == 'H')
            {
				st = "M";
			}
			else
			{
				st = "X";
			}
		}
		return st;
	}
	private String getDepNo(String salesId)
	{
		if (sperson.equal(salesId))
		{
			return sperson.get("depositNo");
		}
		return "00000";
	}
	private String getUnitCode(String salesId,String branch)
	{
		// Defaults give "[000-0000-0]00000" when the salesperson is missing; a personID "12345678"
		// with depositNo "00123" gives "[123-4567-8]00123". For a highStrid starting with 'A', pid
		// is characters 1 to 8 of the parent structure id, or stays zeros if the structure is not
		// found.
		String pid = "00000000";
		String depNo = "00000";
		if (sperson.equal(salesId))
		{
			if (sperson.get("highStrid").charAt(0) == 'A')
			{
				if (sstruct.equal(sperson.get("highStrid")))
				{
					pid = sstruct.get("parentStrid").substring(1, 9);
				}

			} else
			{
				pid = sperson.get("personID");
			}
			depNo = sperson.get("depositNo");

		}
		return "[" + pid.substring(0, 3) +
			"-" + pid.substring(3, 7) + "-" + pid.substring(7) + "]" + depNo;
	}

	private String getLastPay(String mode)
	{
		// Mode '0' maps to "12", '1' to "01", '2' to "02", '4' to "04", and any other mode to
		// "01".
		switch (mode.charAt(0))
		{
			case '0':
				return "12";
			case '1':
				return "01";
			case '2':
				return "02";
			case '4':
				return "04";
			default:
				return "01";
		}
	}
	private String getModeToPrint(String mode)
	{
		// Mode '0' prints "1", '1' prints "12", '2' prints "6", '4' prints "3", and any other mode
		// "1".
		switch (mode.charAt(0))
		{
			case '0':
				return "1";
			case '1':
				return "12";
			case '2':
				return "6";
			case '4':
				return "3";
			default:
				return "1";
		}
	}
	private boolean checkLapse(String dueDate,String stt,String planCode)
	{
	int diff = 0;
		// diff is the day count from the master due date to the system date; for statuses B or F,
		// or YRT plans, more than 31 days means the policy is treated as lapsed and skipped.
		diff = DateInfo.calDay(dueDate,sysdate,
			new byte[3],
			new byte[3]);
		System.out.println("in check Lapse ..............diff--->"+diff);
		if ("BF".indexOf(stt) >= 0 || PlanType.isYRT(planCode))
		{
			if (diff > 31)
			{
				return false;
			}
		}
		return true;
	}
	private boolean checkWhlDueDate(String effectiveDate,String mode,String payPeriod){
		// Like checkDueDate but without resetting the pay period; it also overwrites the shared
		// dueDate and lastedPayPeriod fields.
		dueDate = Insure.nextPayPeriod(payPeriod,mode);
		lastedPayPeriod = dueDate;
		dueDate = Insure.dueDate(mode,effectiveDate,dueDate);
		if (M.cmps(month,dueDate.substring(0,6))==0||M.cmps(prevMonth,dueDate.substring(0,6))==0){

		}
		else{
			return false;
		}
		return true;
	}
	private boolean checkDueDate(String effectiveDate,String mode,String payPeriod){
		// When the given mode differs from the master's, the period is reset to the first of its
		// year, for example "0307" becomes "0301".
		if(!mode.equals(ulmast.get("mode"))){
			payPeriod = payPeriod.substring(0,2)+"01";
		}
		dueDate = Insure.nextPayPeriod(payPeriod,mode);
		lastedPayPeriod = dueDate;
		dueDate = Insure.dueDate(mode,effectiveDate,dueDate);
		// Accepts the policy only when the due date's first six characters equal month or
		// prevMonth.
		if (M.cmps(month,dueDate.substring(0,6))==0||M.cmps(prevMonth,dueDate.substring(0,6))==0){

		}
		else{
			return false;
		}
		return true;
	}
	private boolean checkStatus(String stt,String planCode,String dueDate){
		// Like checkMaster but also allows status A, and reads the plan code from ulmast rather
		// than its parameter.
		if ("ABIFJ".indexOf(stt)<0){
			return false;
		}
		if (!policyPlan(ulmast.get("planCode")))
		{
			return false;
		}
		return true;
	}
	/**
	 * The third argument is the end policy and the fourth the branch, as the usage line gives them.
	 */
	public static void main(String[] args)throws Exception{
		// The work is done inside the constructor, so only the argument count matters here; with
		// one argument the scan starts at "00000000", and any other count prints usage and exits
		// with 99.
		if (args.length==1){
			new WarnULPolicy(args[0],"00000000");
		}
		else if (args.length==2){
			new WarnULPolicy(args[0],args[1]);
		}
		else if (args.length==3){
			new WarnULPolicy(args[0],args[1],args[2]);
		}
		else if (args.length==4){
			new WarnULPolicy(args[0],args[1],args[2],args[3]);
		}
		else{
			System.out.println("Usage : WarnULPolicy  month <start_policy> <end_policy><branch>");
			System.exit(99);
		}
		System.exit(0);
	}
}
