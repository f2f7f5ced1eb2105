/*
 * Accrues daily investment interest for universal-life policies and later rolls the accrued
 * interest up into monthly totals, statement lines and account postings. startCalInterest walks
 * policy records in a policy-number range for one date and refuses any date already posted. It
 * splits each account value into a regular-premium part and one part per top-up, then writes
 * ulinterest rows through insertInterestRP and insertInterestTP. The summary methods read those
 * yearly ulinterest files back over a date window, reading only the files for its first and last
 * year, and post the totals to ulinterestpermonth, UlStatement and UlAccount. The universal,
 * topup, rpfirst and ulInterest fields are shared cursors, so each scan or lookup in one method
 * repositions them for the others.
 */
package rte.bl.universal.scanul;

import insure.Insure;
import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.ul.AV;
import utility.ul.COI;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class ULScanInterest {
	/**
	 * Record cursors on the universal tables; ulInterest and ulstatement are not opened here but
	 * per date by startCalInterest, the insert methods and getRpForThisDay, because their file
	 * names carry the year or year-month.
	 */
	Mrecord ulInterest,interestRate,universal,topup,ulstatement,force;
	AV av;
	COI coi;
  AVRPTP tprp;
	Mrecord	loyalty,rpfirst;
	/**
	 * Opens every table whose name does not depend on a date and builds the AV, COI and AVRPTP
	 * helpers that startCalInterest calls for each policy.
	 */
	public ULScanInterest()throws Exception{
	  universal = CFile.opens("universallife@universal");
		interestRate = CFile.opens("investmentrate@universal");
		force = CFile.opens("ulforce@universal");
		topup = CFile.opens("topupdetail@universal");
		loyalty = CFile.opens("loyaltybonus@universal");
		rpfirst = CFile.opens("ulregularfirstyear@universal");
		av  = new AV(false);
		coi = new COI(false);
		tprp = new AVRPTP();
	}

		/**
		 * Looks only at the last ulforce row whose key sorts below policyNo followed by 99999999,
		 * the policy's highest-keyed force entry. It returns true only when that row belongs to
		 * this policy, has cancelDate 00000000 and has a forceDate on or before date; no row,
		 * another policy's row or a cancelled row gives false.
		 */
		private boolean inForce(String policyNo,String date)throws Exception{
			if(force.less(policyNo+"99999999")){
				if(policyNo.compareTo(force.get("policyNo"))==0){
					if(force.get("cancelDate").compareTo("00000000")==0)
					if(date.compareTo(force.get("forceDate"))>=0)
					return true;
				}
			}
			return false;
		}

		/**
		 * Posts one day's interest for each policy record from startPolicyNo through endPolicyNo
		 * in key order. The yearly ulinterest and monthly ulstatement files for calDate are opened
		 * first so isAlreadyCalInterest and getRpForThisDay read that period. A policy that
		 * already has an RP row, or a TP row for any top-up, for calDate stops the whole run with
		 * an exception, so a rerun of a date does not add interest twice.
		 */
		public void startCalInterest(String calDate, String startPolicyNo,
																 String endPolicyNo)
		throws Exception {
		ulInterest = CFile.opens("ulinterest" +
			calDate.substring(0, 4) + "@universal");
		ulstatement = CFile.opens("ulstatement" +calDate.substring(0, 6) + "@universal");
		// The loop ends at the first policy above endPolicyNo or at the end of the file.
		for(boolean t = universal.equalGreat(startPolicyNo);t && endPolicyNo.compareTo(universal.get("policyNo"))>=0 ;t=universal.next()){
			System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"+universal.get("policyNo")+">>>>>>>>>>>>>>>>>>>>>>>>>>");
			if(("BIH").indexOf(universal.get("policyStatus1"))>=0)	{
				// Only policies for which inForce returns false on calDate are processed.
				if (inForce(universal.get("policyNo"), calDate) == false) {
					if(isAlreadyCalInterest(universal.get("policyNo"),calDate,"00000000","RP",calDate))
						throw new Exception(M.stou("\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d3\u00b9\u00c7\u00b3\u00b4\u00cd\u00a1\u00e0\u00ba\u00d5\u00e9\u00c2\u00a1\u00d2\u00c3\u00c5\u00a7\u00b7\u00d8\u00b9 \u00a2\u00cd\u00a7 RP \u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec")+universal.get("policyNo")+M.stou("  \u00e1\u00c5\u00e9\u00c7 \u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00e8\u00cd\u00b9")	);
					// Every top-up of the policy is checked, including ones paid on or after
					// calDate.
					for(boolean t2 = topup.great(universal.get("policyNo"));t2 && universal.get("policyNo").compareTo(topup.get("policyNo"))==0 ;t2=topup.next()){
						if(isAlreadyCalInterest(universal.get("policyNo"),calDate,topup.get("payDate"),"TP",calDate))
							throw new Exception(M.stou("\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d3\u00b9\u00c7\u00b3\u00b4\u00cd\u00a1\u00e0\u00ba\u00d5\u00e9\u00c2\u00a1\u00d2\u00c3\u00c5\u00a7\u00b7\u00d8\u00b9 \u00a2\u00cd\u00a7 TP \u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec")+universal.get("policyNo")+"  paydate ="+topup.get("payDate")+M.stou("  \u00e1\u00c5\u00e9\u00c7 \u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00e8\u00cd\u00b9"));
					}
					// Tells getRpForThisDay to reuse the files opened above instead of reopening
					// them.
					flagScan=true;
					System.out.println("Calculate interest Of RP.....................................");
					// interestRP holds the principal for the RP row: the regular-premium account
					// value less the RP premiums and loyalty bonus posted on calDate, so money
					// credited that day is left out; for example 10500.00 with 500.00 paid today
					// gives 10000.000000.
					String interestRP=M.subnum(av.avRp( universal.get("policyNo"),calDate),getRpForThisDay( universal.get("policyNo"),calDate),6);
					insertInterestRP(universal.get("policyNo"),universal.get("effectiveDate"),interestRP,calDate,calDate);
					System.out.println("Calculate interest Of TP.....................................");
					// Each entry is {payDate, balance}, only for top-ups paid before calDate.
					Vector avList = getTopupAV( universal.get("policyNo"),calDate);
					for(int i=0;i<avList.size();i++){
						String s[]=(String[])avList.elementAt(i);
						insertInterestTP(universal.get("policyNo"),universal.get("effectiveDate"),s[1],s[0],calDate,calDate);
					}
					// When the next day is a cost-of-insurance deduction day, tprp writes a
					// balance entry dated calDate.
					if(coi.isDeductCOI( universal.get("policyNo"),M.nextdate(calDate,1)))tprp.insertBalanceAccount(universal.get("policyNo"),calDate);
				}
			}
		}
	}

	/**
	 * Each top-up balance is its stored accWithdrawal plus interest in ulinterest after
	 * lastUpdateInterest through date; update is false, so nothing is written. Top-ups with
	 * payDate on or after date are skipped.
	 */
	private Vector getTopupAV(String policyNo,String date)throws Exception{
	  Vector v= new Vector();

		for(boolean t =topup.great(policyNo);t && policyNo.compareTo( topup.get("policyNo"))==0 ;t=topup.next()){
		  if(topup.get("payDate").compareTo(date)<0){
			String payDate = topup.get("payDate");
			String interestTopUp =summaryInterestTopUp(topup.get("policyNo"),
				topup.get("payDate"),topup.get("lastUpdateInterest"),date,date,false);
		    String s[]={payDate,M.addnum(interestTopUp,topup.get("accWithdrawal"),6)};
		    v.addElement(s);
		  }
		}
		return v;
	}
  /**
   * Totals RP interest for transaction dates after fromDate through toDate. Rows with payDate
   * 00000000 go into sum; rows per first-year premium pay date go into v as {payDate, total},
   * positive totals only. With update it also writes ulinterestpermonth rows, a statement line and
   * an account posting. Without update the return is the payDate-00000000 part at six decimals;
   * with update it is that part plus every first-year part, at two decimals.
   */
  public String summaryInterestRP(String policyNo,String fromDate,String toDate,String summaryDate,boolean update)throws Exception{
    String sum="0.000000",temp;
    Vector v = new Vector();
    Mrecord ulInterest;
    // A fromDate of 00000000 skips this block; the next block then reads toDate's year from
    // 00000000 on, because the year 0000 never equals toDate's year.
    if(fromDate.compareTo("00000000")!=0){
		// The window starts the day after the last summarised date so that date is not counted
		// twice.
		fromDate=M.nextdate(fromDate,1);
		ulInterest =CFile.opens("ulinterest"+fromDate.substring(0,4) +"@universal");
		// Index 1 is selected so the scan runs over policyNo, premiumType, payDate and
		// transactionDate, the order the loop bounds compare.
		ulInterest.start(1);
		for(boolean t =ulInterest.equalGreat(policyNo+"RP"+"00000000"+fromDate);t &&(policyNo+"RP"+"00000000"+toDate).compareTo((ulInterest.get("policyNo")+ulInterest.get("premiumType")+ulInterest.get("payDate")+ulInterest.get("transactionDate")))>=0 ;t=ulInterest.next()){
			sum=M.addnum(sum,ulInterest.get("interest"),6);
		}
		for(boolean t2 = rpfirst.great(policyNo);t2 && policyNo.compareTo(rpfirst.get("policyNo"))==0;t2=rpfirst.next()){
			temp="0.000000";
			for(boolean t=ulInterest.equalGreat(policyNo+"RP"+rpfirst.get("payDate")+fromDate);t &&(policyNo+"RP"+rpfirst.get("payDate")+toDate).compareTo((ulInterest.get("policyNo")+ulInterest.get("premiumType")+ulInterest.get("payDate")+ulInterest.get("transactionDate")))>=0 ;t=ulInterest.next()){
				temp =M.addnum(temp,ulInterest.get("interest"),6);
			}
			if(M.cmps(temp,"0.00")>0){
				String s[]={rpfirst.get("payDate"),temp};
				v.addElement(s);
			}
		}
	}
	  // A window crossing a year end also reads the later yearly file; for example 20231215 to
	  // 20240115 sums 20231216 to 20231231 from ulinterest2023 and the rest from ulinterest2024.
	  // Only the start and end years are read.
	  if(toDate.substring(0,4).compareTo(fromDate.substring(0,4))!=0){
		ulInterest =CFile.opens("ulinterest"+toDate.substring(0,4) +"@universal");
		ulInterest.start(1);
		for(boolean t =ulInterest.equalGreat(policyNo+"RP"+"00000000"+fromDate);t &&(policyNo+"RP"+"00000000"+toDate).compareTo((ulInterest.get("policyNo")+ulInterest.get("premiumType")+ulInterest.get("payDate")+ulInterest.get("transactionDate")))>=0 ;t=ulInterest.next()){
			sum=M.addnum(sum,ulInterest.get("interest"),6);
		}
		for(boolean t2 =rpfirst.great(policyNo);t2 && policyNo.compareTo( rpfirst.get("policyNo"))==0 ;t2=rpfirst.next()){
		  temp="0.000000";
			for(boolean t=ulInterest.equalGreat(policyNo+"RP"+rpfirst.get("payDate")+fromDate);t &&(policyNo+"RP"+rpfirst.get("payDate")+toDate).compareTo((ulInterest.get("policyNo")+ulInterest.get("premiumType")+ulInterest.get("payDate")+ulInterest.get("transactionDate")))>=0 ;t=ulInterest.next()){
		    temp =M.addnum(temp,ulInterest.get("interest"),6);
		  }
			if(M.cmps(temp,"0.00")>0){
		    // merge with the amount already collected for the same payDate
		    boolean isAdd=false;
		  for(int i=0;i<v.size();i++){
		    String s[]=(String[])v.elementAt(i);
		    if(s[0].compareTo(rpfirst.get("payDate"))==0){
		      temp = M.addnum(temp,s[1],6);
		      v.removeElementAt(i);
		      String w[]={rpfirst.get("payDate"),temp};
		      v.addElement( w);
		      // Setting i past the end leaves the loop after one merge; the merged entry moves to
		      // the end of v.
		      i=v.size()+1;
		      isAdd=true;
		    }
	      }
		  if(!isAdd){
		    String s[]={rpfirst.get("payDate"),temp};
		    v.addElement( s);
		  }
		}
	  }
	  }

	  // Nothing is written when update is false or when both totals are empty.
	  if(update && (M.cmps(sum,"0.00")>0 || v.size()>0 )){
		// The payDate-00000000 total is brought to two decimals before it is stored and before
		// first-year amounts are added.
		sum=M.addnum(sum,"0.00",2);

		Mrecord ulInterestPermonth = CFile.opens("ulinterestpermonth"+summaryDate.substring(0,4)+"@universal");

		/* insert RP with payDate 00000000 */
		ulInterestPermonth.set(' ');
		ulInterestPermonth.set("policyNo",policyNo);
		ulInterestPermonth.set("summaryDate",summaryDate);
		ulInterestPermonth.set("startTransactionDate",fromDate);
		ulInterestPermonth.set("endTransactionDate",toDate);
		ulInterestPermonth.set("premiumType","RP");
		ulInterestPermonth.set("payDate","00000000");
		ulInterestPermonth.set("interest",sum);
		if(!ulInterestPermonth.insert())
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulinterestpermonth iserror =")+M.itoc(ulInterestPermonth.lastError())+"("+policyNo+summaryDate+" RP 00000000 "+sum+")");
		for(int i=0;i<v.size();i++){
		  String w[]=(String[])v.elementAt(i);
		  w[1]=M.addnum(w[1],"0.00",2);
		  ulInterestPermonth.set(' '		);
		  ulInterestPermonth.set("policyNo",policyNo);
		  ulInterestPermonth.set("summaryDate",summaryDate);
		  ulInterestPermonth.set("startTransactionDate",fromDate);
		  ulInterestPermonth.set("endTransactionDate",toDate);
		  ulInterestPermonth.set("premiumType","RP");
		  ulInterestPermonth.set("payDate",w[0]);
		  ulInterestPermonth.set("interest",w[1]);
		  if(!ulInterestPermonth.insert())
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulinterestpermonth iserror =")+M.itoc(ulInterestPermonth.lastError())+"("+policyNo+summaryDate+" RP "+w[0]+" "+w[1]+")");
		  // sum grows into the grand total that is posted below and returned.
		  sum=M.addnum(sum,w[1],2);
		}
	  // Moves the shared universal cursor onto this policy to read effectiveDate, insuredAge and
	  // branch.
	  if(!universal.equal(policyNo))
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
		  UlStatement u= new UlStatement(summaryDate);

		// Appending 00 turns the two-decimal sum into four decimals, matching the 0.0000 form the
		// TP path passes.
		u.insertINT(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),"RP",sum+"00","RP000000");
		(new UlAccount("A","U",summaryDate)).investIntToAccount("I",policyNo, sum,"RP", universal.get("branch"), summaryDate );
	  }

  	return sum;
  }

	/**
	 * For each top-up, totals interest from the day after its lastUpdateInterest through fromDate
	 * and files the monthly row under toDate, since fromDate and toDate become
	 * summaryInterestTopUp's toDate and summaryDate. A positive total is rounded to two decimals,
	 * added to accWithdrawal, and lastUpdateInterest moves to toDate; the row is saved only with
	 * update, but the buffer and returned entry carry the new values either way. Each entry is
	 * {payDate, interest, accWithdrawal}.
	 */
	public Vector summaryInterestTP(String policyNo,String fromDate,String toDate,boolean update)throws Exception{
	  UlStatement u;Vector vec = new Vector();
	  for(boolean t =topup.great(policyNo);t && policyNo.compareTo(topup.get("policyNo"))==0 ;t=topup.next()){
		String sum =summaryInterestTopUp(topup.get("policyNo"),topup.get("payDate"),topup.get("lastUpdateInterest"),fromDate,toDate,update);
		// A zero or negative total leaves the top-up row unchanged but still yields an entry.
		if(M.cmps(sum,"0.00")<=0){
		  String s[]={topup.get("payDate"), sum,topup.get("accWithdrawal")};
		  vec.addElement(s);
		} else {
		  String n= M.addnum(sum,"0.00",2);
		  topup.set("accWithdrawal",M.addnum( n,topup.get("accWithdrawal"),2));
		  topup.set("lastUpdateInterest",toDate);
		  if(update && !topup.update())
			  throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 Update topupdetail iserror =")+M.itoc(topup.lastError()));
		  String s[]={topup.get("payDate"), n,topup.get("accWithdrawal")};
		  vec.addElement(s);
		}
	  }
			if(!update)return vec;
	  if(!universal.equal(policyNo))
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
	  u= new UlStatement(toDate);
	  // With update, every entry, zero-interest ones included, gets a statement line keyed by its
	  // payDate and an account posting.
	  for(int i=0;i<vec.size();i++){
		String wn[] = (String[])vec.elementAt(i);
		wn[1]=M.addnum("0.00",wn[1],2);

		u.insertINT(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),"TP",M.addnum(wn[1],"0.0000",4),wn[0]);
		(new UlAccount("A","U",toDate)).investIntToAccount("I",policyNo, M.addnum(wn[1],"0.00",2), "TP", universal.get("branch"), toDate );
	  }

	  return vec;
	}



	/**
	 * Sums TP rows for one top-up pay date over transaction dates after fromDate through toDate,
	 * reading the same one or two yearly files as summaryInterestRP. With update it inserts one
	 * ulinterestpermonth row in summaryDate's year holding the total at two decimals; the return
	 * stays at six decimals either way. A fromDate of 00000000 is stored unchanged as the start
	 * date.
	 */
	public String summaryInterestTopUp(String policyNo,String payDate,String fromDate,String toDate,String summaryDate,boolean update)throws Exception{
		String sum ="0.000000";
		Mrecord ulInterest;
	  if(fromDate.compareTo("00000000")!=0){
		fromDate=M.nextdate(fromDate,1);
		ulInterest = CFile.opens("ulinterest"+fromDate.substring(0,4) +"@universal");
		ulInterest.start(1);
		for(boolean t =ulInterest.equalGreat(policyNo+"TP"+payDate+fromDate);t &&(policyNo+"TP"+payDate+toDate).compareTo((ulInterest.get("policyNo")+ulInterest.get("premiumType")+ulInterest.get("payDate")+ulInterest.get("transactionDate")))>=0 ;t=ulInterest.next()){
		  sum =M.addnum(sum,ulInterest.get("interest"),6);
		}
		}
		if(toDate.substring(0,4).compareTo(fromDate.substring(0,4))!=0){
		ulInterest =CFile.opens( "ulinterest"+toDate.substring(0,4) +"@universal");
		ulInterest.start(1);
		for(boolean t =ulInterest.equalGreat(policyNo+"TP"+payDate+fromDate);t &&(policyNo+"TP"+payDate+toDate).compareTo((ulInterest.get("policyNo")+ulInterest.get("premiumType")+ulInterest.get("payDate")+ulInterest.get("transactionDate")))>=0 ;t=ulInterest.next()){
		  sum= M.addnum(sum,ulInterest.get("interest"),6);
		}
		}
		if(update){
			Mrecord ulInterestPermonth = CFile.opens("ulinterestpermonth"+summaryDate.substring(0,4) +"@universal");
			ulInterestPermonth.set(' '		);
			ulInterestPermonth.set("policyNo",policyNo);
			ulInterestPermonth.set("summaryDate",summaryDate);
			ulInterestPermonth.set("startTransactionDate",fromDate);
			ulInterestPermonth.set("endTransactionDate",toDate);
			ulInterestPermonth.set("premiumType","TP");
			ulInterestPermonth.set("payDate",payDate);
		ulInterestPermonth.set("interest",M.addnum(sum,"0.00",2));
			if(!ulInterestPermonth.insert())
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert ulinterestpermonth iserror =")+M.itoc(ulInterestPermonth.lastError())+"("+policyNo+summaryDate+" TP "+payDate+" "+sum+")");
		}
		return sum;
  }

	/**
	 * UL.calIntInvestment takes the rate first and the amount second, the reverse of this method's
	 * parameters.
	 */
	public String calInterest(String amt,String intRate){
		return UL.calIntInvestment(intRate, amt);
	}
	/**
	 * A rate above 0.00 makes getInvestmentRate return it for every plan and date; the default
	 * 0.00 keeps the table rates.
	 */
	private String intRateForForecast="0.00";
	public void setForecastIntRate(String intRate){
	  this.intRateForForecast=intRate;
	}
	/**
	 * Compounds daily from fromDate through toDate inclusive: each day's interest is computed on
	 * the running balance at that day's rate and then added to it. Each entry is {date, interest,
	 * rate, balance before interest}; fromDate after toDate gives an empty Vector. For example
	 * 1000 earning 0.10 on the first day starts the second day at 1000.100000.
	 */
	public Vector calInterestFromDayToDay(String amt, String planCode,String fromDate, String toDate,String effectiveDate)throws Exception{
		String sum = amt, rate, date= fromDate;
		Vector v = new Vector();
		for(;date.compareTo(toDate) <= 0;date= M.nextdate(date, 1)){
			String s[] = new String[4];
			rate = getInvestmentRate( planCode,date,effectiveDate);
			s[0] = date;
			s[1] = calInterest(sum, rate);
			s[2] = rate;
			s[3] = sum;
			v.addElement( s);
			sum = M.addnum(sum, s[1], 6);
		}
		return v;
	}

	/**
	 * Adds up the interest column, so the result is the compounded growth, not the final balance.
	 */
	public String calSumInterestFromDayToDay(String amt, String planCode,String fromDate, String toDate,String effectiveDate)throws Exception{
		Vector list = calInterestFromDayToDay( amt,  planCode, fromDate, toDate,effectiveDate);
		String sum = "0.000000";
		for(int i = 0; i < list.size(); i++){
			String s[] = (String[]) list.elementAt(i);
			sum = M.addnum(sum, s[1], 6);
		}
		return sum;
	}

	/**
	 * Writes one TP row for a top-up balance into transactionDate's yearly file, at the rate for
	 * the policy's plan on calInterestDate, and returns the interest unrounded. The universal
	 * cursor is moved to the policy to read planCode.
	 */
	public String insertInterestTP(String policyNo,String effectiveDate,String money,String payDate,String transactionDate,String calInterestDate)throws Exception{
		ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4) +"@universal");
		if(! universal.equal(policyNo))
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 universallife@universal"));
		String intRate = getInvestmentRate(universal.get("planCode"),calInterestDate,effectiveDate);
		String interest = calInterest(money,intRate);
		ulInterest.set("policyNo",policyNo);
		ulInterest.set("transactionDate",transactionDate);
		ulInterest.set("calInterestDate",calInterestDate);
		ulInterest.set("payDate",payDate);
		ulInterest.set("premiumType","TP");
		ulInterest.set( "interest", interest);
		ulInterest.set("intRate",intRate);
		// toDecimal gives the principal nine integer characters and six decimals.
		ulInterest.set("principle",toDecimal(money,6));
		if(! ulInterest.insert())
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 interest")+calInterestDate.substring(0,4)+" iserror="+M.itoc(ulInterest.lastError()));

		return interest;
	}



	/**
	 * Splits money into first-year regular premium balances and a remainder, writing one RP row
	 * each. Each first-year balance earns at least 04.00 and its interest is added to that rpfirst
	 * row's rpAccount; the remainder, with payDate 00000000, earns the plain rate. For example
	 * money 10000 with one first-year balance 3000 and a rate of 3.50 gives 3000 at 04.00 and 7000
	 * at 3.50. Returns the total interest written.
	 */
	public String insertInterestRP(String policyNo,String effectiveDate,String money,String transactionDate,String calInterestDate)throws Exception{
		ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4) +"@universal");
		if(! universal.equal(policyNo))
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 universallife@universal"));
		Vector v = getFirstYearRpAV(policyNo, transactionDate);
		String intRate = getInvestmentRate(universal.get("planCode"),calInterestDate,effectiveDate);
		String total="0.000000";
		// Index 1 is selected for the policyNo plus payDate lookup below; index 0 is restored
		// after the loop for the scans in other methods.
		rpfirst.start(1);
		// first-year regular premiums earn at least 4.00
		for(int i=0; i<v.size();i++){
			String s[]=(String[])v.elementAt(i);
			// Each first-year balance is taken out of money so the remainder row does not include
			// it.
			money = M.subnum(money,s[1],6);
			String intRateRP = intRate;
			if(M.cmps(intRate,"4.00")<0)intRateRP="04.00";
			String interestRP=calInterest(s[1],intRateRP);


			ulInterest.set("policyNo",policyNo);
			ulInterest.set("transactionDate",transactionDate);
			ulInterest.set("calInterestDate",calInterestDate);
			ulInterest.set("payDate",s[0]);
			ulInterest.set("premiumType","RP");
			ulInterest.set("interest",interestRP);
			ulInterest.set("intRate",intRateRP);
			ulInterest.set("principle",toDecimal(s[1],6));
			if(! ulInterest.insert())
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 interest")+calInterestDate.substring(0,4)+" iserror="+M.itoc(ulInterest.lastError()));

			if( rpfirst.equal(policyNo+s[0]) ){
				rpfirst.set("rpAccount", M.addnum(rpfirst.get("rpAccount"),interestRP,6));
				rpfirst.update();
			}
			total=M.addnum(total,interestRP,6);
		}
		rpfirst.start(0);

		String interest = calInterest(money,intRate);

		ulInterest.set("policyNo",policyNo);
		ulInterest.set("transactionDate",transactionDate);
		ulInterest.set("calInterestDate",calInterestDate);
		ulInterest.set("payDate","00000000");
		ulInterest.set("premiumType","RP");
		ulInterest.set( "interest", interest);
		ulInterest.set("intRate",intRate);
		ulInterest.set("principle",toDecimal(money,6));
		if(! ulInterest.insert())
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 interest")+calInterestDate.substring(0,4)+" iserror="+M.itoc(ulInterest.lastError()));


		return  M.addnum(interest ,total,6);
	}

	/**
	 * Returns {payDate, rpAccount} for each first-year premium of the policy paid before date
	 * whose endOfFirstYear is on or after date; a premium paid on date itself is left out.
	 */
	public Vector getFirstYearRpAV(String policyNo,String date){
		Vector v = new Vector();
		String s[];
		String payDate,account;
		for(boolean t =rpfirst.great(policyNo); t && policyNo.compareTo(  rpfirst.get("policyNo"))==0 ;t=rpfirst.next())
			if(date.compareTo(rpfirst.get("payDate"))>0&&date.compareTo(rpfirst.get("endOfFirstYear"))<=0){
				payDate = rpfirst.get("payDate");
				account =  rpfirst.get("rpAccount");
				s = new String[]{payDate, account};
				v.addElement( s);
			}
		return v;
  }

	/**
	 * Delegates to insertInterestRP with the same arguments except fixed.
	 */
	public String insertInterestRegular(String policyNo,String effectiveDate,String money,String transactionDate,String calInterestDate,String fixed)throws Exception{
		ulInterest = CFile.opens("ulinterest"+transactionDate.substring(0,4) +"@universal");

		return insertInterestRP(policyNo,effectiveDate, money,transactionDate,calInterestDate);
	}


	/**
	 * Set by startCalInterest and never cleared, so after the first scan getRpForThisDay reuses
	 * whichever dated files the fields hold.
	 */
	boolean flagScan=false;

	/**
	 * Totals at two decimals the PHAccount of statement rows for the policy on date with
	 * transactionType PM or RPM and premiumType RP, then adds that day's loyalty bonus. Index 1
	 * makes the scan run over policyNo plus transactionDate and stop at the first row of another
	 * date.
	 */
	public String getRpForThisDay(String policyNo,String date)throws Exception{
		  if(!flagScan){
			ulInterest = CFile.opens("ulinterest"+date.substring(0,4) +"@universal");
			ulstatement = CFile.opens("ulstatement"+date.substring(0,6) +"@universal");
		  }
	  String sum="0.00";
		ulstatement.start(1);
		for(boolean t =ulstatement.equalGreat(policyNo+date);t && (policyNo+date).compareTo((ulstatement.get("policyNo")+ulstatement.get("transactionDate")))==0 ;t=ulstatement.next()){
			System.out.println("bingo............................in ulstatement----------"+ulstatement.get("transactionType")+"   "+ulstatement.get("premiumType"));
			if((ulstatement.get("transactionType").compareTo("PM")==0||ulstatement.get("transactionType").compareTo("RPM")==0)&&ulstatement.get("premiumType").compareTo("RP")==0)sum=M.addnum(sum,ulstatement.get("PHAccount"),2);
		}
	  sum=M.addnum(sum,getLoyaltyThisDay(policyNo,date),2);
	  return sum;
	}

	/**
	 * An exact policyNo plus date match returns bonusAmount; otherwise 0.
	 */
	public String getLoyaltyThisDay(String policyNo,String date){
		if(loyalty.equal(policyNo+date))
			return loyalty.get("bonusAmount");
		else
			return "0";
	}

	/**
	 * Returns the greater of the plan's guaranteed rate and the latest table rate starting on or
	 * before date, unless a forecast rate is set. Rows are keyed by deleteFlag, four-digit plan
	 * code and startDate; startDate 00000000 holds the first-year guarantee and 99999999 the later
	 * one, defaulting to 4.00 and 1.00 when absent. Throws when no rate for the plan starts on or
	 * before date.
	 */
	public String getInvestmentRate(String planCode,String date,String effectiveDate)throws Exception{
		if(M.cmps(intRateForForecast, "0.00") > 0)return intRateForForecast;
		boolean flag1stPolyear = true;
		// Age is read as two digits each of years, months and days; the first year runs through
		// the anniversary, so 010000 counts as first year and 010001 does not.
		String polAge = UL.calyymmddPolage(effectiveDate,date);
		if(M.ctoi(polAge.substring(0,2))>1)
			flag1stPolyear=false;
		else
			if(M.ctoi(polAge.substring(0,2))==1)
				if(M.ctoi(polAge.substring(2,4))>0 || M.ctoi(polAge.substring(4,6))>0 )
					flag1stPolyear=false;
		String r1="4.00",code4digit = Insure.plan2To4(planCode);
		if (flag1stPolyear) {
		// equalGreat may land on a later row, so the landed row's composed key must equal KEY
		// exactly.
		final String KEY = "N" + code4digit + "00000000";
		if (interestRate.equalGreat(KEY) && KEY.compareTo(interestRate.get("deleteFlag")
			+ Insure.plan2To4(interestRate.get("planCode"))+ interestRate.get("startDate"))== 0)
			r1 = interestRate.get("rate");
		}else {
		r1="1.00";
		final String KEY = "N"+code4digit+"99999999";
		if (interestRate.equalGreat(KEY) && KEY.compareTo(interestRate.get("deleteFlag")
			+ Insure.plan2To4(interestRate.get("planCode"))+ interestRate.get("startDate"))== 0)
			r1 = interestRate.get("rate");
		}
		System.out.println("intRate---------guarantee-------"+r1);
		// Appending 99999999 after date lands on the last row starting on or before date; the
		// 99999999 guarantee row sorts after any real date, while the 00000000 row is found when
		// no dated row exists.
		if(interestRate.less("N"+code4digit+date+"99999999")){
	       System.out.println(code4digit+date);
			if(("N"+code4digit.trim()).compareTo(interestRate.get("deleteFlag")+interestRate.get("planCode"))==0){
				System.out.println(code4digit+date+"  "+interestRate.get("startDate"));
				if(interestRate.get("startDate").compareTo(date)<=0){
					System.out.println(r1+"            "+interestRate.get("rate"));
					// The result never falls below the guarantee; for example guarantee 4.00 and
					// table rate 3.25 give 4.00.
					if(M.cmps(r1, interestRate.get("rate")) > 0)return r1;else return interestRate.get("rate");
				}
			}
		}
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 investmentrate \u00ca\u00d3\u00cb\u00c3\u00d1\u00ba\u00a4\u00d3\u00b9\u00c7\u00b3\u00b4\u00cd\u00a1\u00e0\u00ba\u00d5\u00e9\u00c2  ")+ code4digit + "  " + date);
	}


	/**
	 * Looks up the calDate ulinterest file on its current index by policyNo, transactionDate,
	 * payDate, premiumType and calInterestDate.
	 */
	private boolean isAlreadyCalInterest(String policyNo,String transactionDate,String payDate,String premiumType,String calInterestDate){
		if( ulInterest.equal(policyNo+transactionDate+payDate+premiumType+calInterestDate))
			return true;
		  return false;
	}

	/**
	 * Sets the integer part to nine characters with M.setlen, then a point and exactly maxP
	 * fraction digits, zero-padded or cut without rounding. For example 123.4 with maxP 6 gives
	 * setlen of 123 plus .400000, and 5 gives setlen of 5 plus .000000.
	 */
	private String  toDecimal(String am,int maxP){
				int p = am.indexOf("."), q;
		if(p < 0)return M.setlen(am, 9) +"."+M.clears('0',maxP);
		System.out.println("amount................"+am);
		String s[] = new String[2];
		s[0] = am.substring(0, p);
		s[1] = am.substring(p + 1);
		System.out.println("am.length() -- "+s.length+"  "+s[0]+" "+s[1]);
		q = s[1].length();
		if(q < maxP)
			s[1] += M.clears('0',maxP-q);
		else
			if(q > maxP)
			  s[1] = s[1].substring(0, maxP);
		return  M.setlen(s[0],9)+"."+s[1];
  }

	/**
	 * Arguments are start date, end date and one policy number used as both ends of the range;
	 * each day is run in turn, and a day already posted stops the loop with an exception.
	 */
	public static void main( String st[] )throws Exception{
		ULScanInterest ui = new ULScanInterest();
		while( st[0].compareTo(st[1]) <= 0 ){
			ui.startCalInterest(st[0], st[2], st[2]);
			st[0] = M.nextdate( st[0], 1 );
		}
	}
}
