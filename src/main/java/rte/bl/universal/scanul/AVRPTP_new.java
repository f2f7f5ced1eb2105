/*
 * Works out a policy's account value in two parts, regular premium (RP) and top-up (TP), and keeps
 * the series and top-up tables behind those figures in step. The summary methods start from the
 * latest stored row in ulbalanceaccount, add statement movements from monthly files named
 * "ulstatement" plus the first six characters of a date, and add interest figures from
 * ULScanInterest_new; insertBalanceAccount stores the two totals as a new balance row. The fields
 * policyNo, balanceDate and calDate are set by the summary and month-range methods and then read
 * by getStatement and the five-argument statement methods, so those must run after the fields are
 * set. The static methods archive, reshape, clear or restore regularseries and topupdetail rows,
 * and several come paired with a cancel method that restores or subtracts back what they wrote.
 */
package rte.bl.universal.scanul;

import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import rte.bl.universal.service.partialwithdraw.WithdrawServer;

import utility.cfile.CFile;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.UlAccount;

public class AVRPTP_new {
	/**
	 * balanceDate is the lower bound for statement transaction dates (a row counts only when dated
	 * after it) and calDate the upper bound (on or before it); both are shared between a summary
	 * call and the statement scans it triggers.
	 */
	String balanceDate="",calDate="";
	String policyNo="";
	/**
	 * Running RP total built up by summaryRP and summaryRP_new from the stored balance, statements
	 * and interest.
	 */
	String avAmount="0";
	String interest="0.000000";
	UlAccount account;
	/**
	 * Returns the RP value at fromDate: the rpAccount of the last qualifying balance row, plus
	 * getStatement results for each month from the balance month up to the month before fromDate,
	 * plus fromDate's own month, plus the RP interest from ULScanInterest_new over balanceDate to
	 * calDate.
	 */
	public String summaryRP(String pno,String fromDate,boolean statFlag) throws Exception{
		policyNo = pno;
		calDate = fromDate;
		// Reset before the scan so a value left by an earlier call on the same instance cannot
		// become the starting point.
		balanceDate=M.clears('0',8);
		avAmount="0.00";
		Masic.opens("universallife@universal");
		Mrecord ul=Masic.opens("ulbalanceaccount@universal");
		// Rows for one policy are read in key order from great(policyNo) and the loop ends at the
		// first row for another policy; later qualifying rows overwrite earlier ones, so the last
		// row dated on or before fromDate whose rpAccount passes the M.itis check wins.
		for(boolean more = ul.great(policyNo);more && ul.get("policyNo").compareTo(policyNo)==0;more=ul.next()){
			if(M.cmps(ul.get("balanceDate"),fromDate)<=0){
				if(!M.itis(ul.get("rpAccount"),'0')){
					balanceDate = ul.get("balanceDate");
					avAmount = ul.get("rpAccount");
				}
			}
		}
		System.out.println("<<<<<<BALANCE DATE :"+balanceDate+"  "+fromDate);
		System.out.println("<<<<<<AVAMOUNT     :"+avAmount);
		// Without a usable balance row, the start date comes from the policy's effectiveDate in
		// universallife through M.nextdate(...,-1); if the policy is not found there the value is
		// left as it was.
		if(M.itis(balanceDate,'0')){
			Mrecord u = Masic.opens("universallife@universal");
			if(u.equal(policyNo))
				balanceDate=M.nextdate(u.get("effectiveDate"),-1);
			u.close();
			System.out.println("BALANCE IS EFFECTIVE DATE :"+balanceDate);
		}
		// The extra months are read only when the balance month differs from fromDate's month; in
		// the same-month case the single read after this block covers it, so that month is not
		// counted twice.
		if(!M.itis(balanceDate,'0')&& !balanceDate.substring(0,6).equals(fromDate.substring(0,6))){
			if(M.cmps(fromDate,balanceDate)>0){
				String s1 = DateInfo.previousMonth(fromDate).substring(0,6);
				String s2 = balanceDate.substring(0,6);
				// s2 starts at the balance month and advances one month per pass while it is not
				// after s1, so the balance month is included and fromDate's month is left for the
				// read below; with balanceDate 20100115 and s1 201003, files 201001, 201002 and
				// 201003 are read, and 201004 follows for fromDate 20100420.
				while(M.cmps(s2,s1)<=0){
					System.out.println("GET AV-RP FROM:"+s2.substring(0,6));
					String x = getStatement(s2.substring(0,6));
					System.out.println("GET AV-RP AMOUNT="+x);
					avAmount = M.addnum(avAmount,x,2);
					s2 = DateInfo.nextMonth(s2+"01").substring(0,6);
				}
			}
		}
		System.out.println("GET AV-RP FROM:"+fromDate.substring(0,6));
		String x = getStatement(fromDate.substring(0,6));
		System.out.println("GET AV-RP AMOUNT="+x);
		avAmount = M.addnum(avAmount,x,2);
		// The local interest string is what gets added to avAmount here.
		String interest = new ULScanInterest_new().summaryInterestRP(policyNo,balanceDate,calDate,calDate,statFlag);
		System.out.println("bingo.............................................."+interest);
		avAmount = M.addnum(avAmount,interest,2);
		return avAmount;
	}

	/**
	 * Returns the TP total for the top-ups listed by summaryInterestTP, each an array whose [0] is
	 * the pay date and [2] its value, counting only those paid on or before fromDate. balanceDate
	 * must already hold an eight-character date from a summaryRP or summaryRP_new call on this
	 * instance, as in insertBalanceAccount; with the initial empty value substring(0,6) throws.
	 */
	public String summaryTP(String pno,String fromDate,String toDate,boolean mode) throws Exception{
		String s="0.00";
		Vector v = new ULScanInterest_new().summaryInterestTP(pno,fromDate,toDate,mode);
		Mrecord tp = Masic.opens("topupdetail@universal");
		for(int k=0 ;k<v.size();k++){
			String[] S = (String[])v.elementAt(k);
			if(fromDate.compareTo(S[0])>=0 ){
				// Statements after the top-up's stored lastUpdateStatement are the new ones;
				// balanceDate is the fallback when topupdetail has no row for this pay date.
				String smtFromDate=balanceDate;
				if(tp.equal(pno+S[0])){
					smtFromDate=tp.get("lastUpdateStatement");
				}
				System.out.println("**********************************TOPUP AV****************************");
				System.out.println("smtFromDate == "+smtFromDate);
				// The five-argument call limits rows to dates after smtFromDate and on or before
				// the field calDate, which the earlier summary call set to its fromDate.
				String tpstatement = getStatementTopUp(pno,balanceDate.substring(0,6),"TP",S[0],smtFromDate);
				// fromDate's month is read as well only when it differs from the balance month, so
				// one month is not counted twice.
				if(balanceDate.substring(0,6).compareTo(fromDate.substring(0,6))!=0) tpstatement = M.addnum(tpstatement, getStatementTopUp(pno,fromDate.substring(0,6),"TP",S[0],smtFromDate));
				System.out.println("tpstatement == "+tpstatement +"   "+S[2]);
				S[2] = M.addnum(S[2],tpstatement,2);
				// When mode is true, the new value and fromDate are written back, so the next run
				// starts its statement window after fromDate; a failed update throws, and top-ups
				// already written stay written.
				if(mode && tp.equal(pno+S[0])){
					tp.set("accWithdrawal",S[2]);
					tp.set("lastUpdateInterest",fromDate);
					tp.set("lastUpdateStatement",fromDate);
					if(!tp.update()) throw new Exception(M.stou("Can not update topupdetail iserror =")+pno+"+"+S[0]);
				}
				s = M.addnum(s,S[2],2);
				
			}
		}
		return s;
	}
	
	//0=startSeriesDate,1=endSeriesDate,2=Av in series
	public String summaryRP_new(String pno,String fromDate,String toDate,boolean statFlag) throws Exception{
		policyNo = pno;
		calDate = fromDate;
		balanceDate=M.clears('0',8);
		avAmount="0.00";
		Masic.opens("universallife@universal");
		Mrecord ul=Masic.opens("ulbalanceaccount@universal");
		for(boolean more = ul.great(policyNo);more && ul.get("policyNo").compareTo(policyNo)==0;more=ul.next()){
			if(M.cmps(ul.get("balanceDate"),fromDate)<=0){
				if(!M.itis(ul.get("rpAccount"),'0')){
					balanceDate = ul.get("balanceDate");
					avAmount = ul.get("rpAccount");
				}
			}
		}
		System.out.println("<<<<<<BALANCE DATE :"+balanceDate+"  "+fromDate);
		System.out.println("<<<<<<AVAMOUNT     :"+avAmount);
		if(M.itis(balanceDate,'0')){
			Mrecord u = Masic.opens("universallife@universal");
			if(u.equal(policyNo))
				balanceDate=M.nextdate(u.get("effectiveDate"),-1);
			u.close();
			System.out.println("BALANCE IS EFFECTIVE DATE :"+balanceDate);
		}
		
		Vector v= new ULScanInterest_new().summaryInterestRP_new(pno,fromDate,toDate,statFlag);
		String tpstatement="";
		System.out.println("bingo........................................fsadfdasfsdafsdafsdafsad");
		Mrecord rp=Masic.opens("regularseries@universal");
		String S[]; 
		String s="0.00";
		int k;
		for(k=0; k<v.size() ;k++){
			S = (String[])v.elementAt(k);
			if(fromDate.compareTo(S[0])>=0 ){
				System.out.println("..................bingo1.................1..");
				String smtFromDate=balanceDate;
				// A stored endStatementSeriesDate overrides balanceDate, so movements already
				// folded into currentAv by an earlier persisted run are not read again.
				if(rp.equal(pno+S[0])){
					smtFromDate = rp.get("endStatementSeriesDate");
				}
				tpstatement = getStatementRegular(pno,balanceDate.substring(0,6),"RP",S[0],smtFromDate);
				// The second month is read only when fromDate's month differs from the balance
				// month, so the same month is never read twice.
				if(fromDate.substring(0,6).compareTo(balanceDate.substring(0,6))!=0) tpstatement = M.addnum(tpstatement, getStatementRegular(pno,fromDate.substring(0,6),"RP",S[0],smtFromDate));
				System.out.println("..................bingo2.................2.."+tpstatement);
				S[2] = M.addnum(S[2],tpstatement,2);
				// With statFlag set, currentAv and both end dates are written as of toDate; the
				// next run's smtFromDate then becomes toDate, skipping statements already taken. A
				// failed update throws.
				if(statFlag && rp.equal(pno+S[0])){
					rp.set("currentAv",M.addnum(S[2],"0.000000"));
					rp.set("endSeriesDate",toDate);
					rp.set("endStatementSeriesDate",toDate);
					if(!rp.update()) throw new Exception(M.stou("Can not update rgseries iserror =")+pno+"+"+S[0]);
				}
				s = M.addnum(s,S[2],2);
			}
		}
		System.out.println("before return rgseries....................");	
		return s;
	}

	/**
	 * summaryRP_new must run before summaryTP, since it sets balanceDate and calDate, which
	 * summaryTP reads. Both run with the persist flag on, so series and top-up rows are already
	 * updated before the balance row is written, and stay updated if the insert below throws.
	 * Returns {rpAccount, tpAccount} as read back from the record buffer.
	 */
	public String[] insertBalanceAccount(String pno,String date) throws Exception{
		System.out.println("<><><><><><> calDate int insert Balance Account --------"+date);
		String rp = summaryRP_new(pno,date,date,true);
		String tp = summaryTP(pno,date,date,true);
		System.out.println("<><><><><><> calDate int insert Balance Account --------"+rp+"----------"+tp+"---------");
		Mrecord ul = Masic.opens("ulbalanceaccount@universal");
		// An existing row for the same policy and date is deleted first, so running again for a
		// date replaces it rather than failing on a duplicate key. It goes before the new values
		// are set, as the lookup reads it into the buffer.
		if(ul.equal(pno+date)) ul.delete();
		ul.set("policyNo",pno);
		ul.set("balanceDate",date);
		ul.set("rpAccount",M.addnum(rp,"0.00",2));
		ul.set("tpAccount",M.addnum(tp,"0.00",2));
		if(!ul.insert()) throw new Exception(M.stou("Cannot insert ulbalanceaccount@universal iserror =")+M.itoc(ul.lastError()));
		String[] s = new String[2];
		s[0] = ul.get("rpAccount");
		s[1] = ul.get("tpAccount");
		return s ;
	}

	/**
	 * Net RP statement movement for one month file for the policy in the policyNo field, counting
	 * rows dated after balanceDate and on or before calDate. A row for which UL.isDebit is true
	 * feeds PHAccount through M.addnum; one for which UL.isCredit is true feeds ULAccount through
	 * M.subnum; other rows leave the total unchanged.
	 */
	public String getStatement(String thisDate){
		System.out.println(" ,old,,,,,,,,,,,,,,,,,,,,,,,getStatement :"+thisDate);
		String ulstat = "ulstatement"+thisDate+"@universal";
		// A month whose file has a fileStatus below 2 is treated as having no movements.
		if(Masic.fileStatus(ulstat)<2) return "0.00";
		Mrecord  us = Masic.opens(ulstat);
		System.out.println("getStatement :"+thisDate);
		String s="0.0000";
		for(boolean more=us.great(policyNo);more &&us.get("policyNo").compareTo(policyNo)==0;more=us.next()){
			if(us.get("premiumType").compareTo("RP")==0 && M.cmps(us.get("transactionDate"),balanceDate)>0
			&& M.cmps(us.get("transactionDate"),calDate)<=0){
				System.out.println("getStatement : transactionType="+us.get("transactionType"));
				if(UL.isDebit(us.get("transactionType"))){
					System.out.println("getStatement : DEBIT payment="+us.get("PHAccount"));
					s=M.addnum(s,us.get("PHAccount"),2);
				}else if(UL.isCredit(us.get("transactionType"))){
					System.out.println("getStatement : CREDIT payment="+us.get("ULAccount"));
					s=M.subnum(s,us.get("ULAccount"),2);
				}
			}
		}
		return s;
	}
	
	/**
	 * Sets the shared fields, then adds the five-argument result for every month from
	 * balanceDate's month to calDate's month inclusive, each call using balanceDate as the lower
	 * date bound; with balanceDate 20100120 and calDate 20100305 the files for 201001, 201002 and
	 * 201003 are read.
	 */
	public String getStatementTopUp(String pno,String thisDate,String premiumType,String topupPayDate,String balanceDate,String calDate){
		this.policyNo = pno;
		this.calDate = calDate;
		this.balanceDate = balanceDate;
		String startMonth = balanceDate.substring(0,6);
		String endMonth = calDate.substring(0,6);
		String s="0.00",tmstat;
		while(startMonth.compareTo(endMonth)<=0){
			tmstat=getStatementTopUp(pno,startMonth,premiumType,topupPayDate,this.balanceDate);
			s=M.addnum(s,tmstat,2);
			startMonth=DateInfo.nextMonth(startMonth+"01").substring(0,6);
		}
		return s;
	}
	
	/**
	 * Net movement in one month file for one top-up: rows must match premiumType and topupPayDate,
	 * have a transactionType other than PM, RPM, TDPM, PWD or LTB, and be dated after fromDate and
	 * on or before the calDate field, which callers must have set.
	 */
	public String getStatementTopUp(String pno,String thisDate,String premiumType,String topupPayDate,String fromDate){
		System.out.println(" ,,,,,,,topup,,,,bingo,,,,,,,,,,,,,getStatementTopup :"+thisDate+"   "+fromDate+" "+premiumType+" "+topupPayDate);
		String ulstat = "ulstatement"+thisDate+"@universal";
		if(Masic.fileStatus(ulstat)<2) return "0.00";
		Mrecord  us = Masic.opens(ulstat);
		System.out.println("getStatement :"+thisDate);
		String s="0.0000";
		for(boolean more=us.great(pno);more &&us.get("policyNo").compareTo(pno)==0;more=us.next()){
			if(us.get("premiumType").compareTo(premiumType)==0 && topupPayDate.compareTo(us.get("topupPayDate"))==0 
			&& (us.get("transactionType").compareTo("PM") != 0 )
			&& (us.get("transactionType").compareTo("RPM") != 0 )
			&& (us.get("transactionType").compareTo("TDPM") != 0 )
			&& (us.get("transactionType").compareTo("PWD") != 0 )
			&& (us.get("transactionType").compareTo("LTB") != 0 )
			&& M.cmps(us.get("transactionDate"),fromDate)>0
			&& M.cmps(us.get("transactionDate"),calDate)<=0){
				System.out.println("getStatement : transactionType="+us.get("transactionType"));
				if(UL.isDebit(us.get("transactionType"))){
					System.out.println("getStatement : DEBIT payment="+us.get("PHAccount"));
					s=M.addnum(s,us.get("PHAccount"),2);
				}else if(UL.isCredit(us.get("transactionType"))){
					System.out.println("getStatement : CREDIT payment="+us.get("ULAccount"));
					s=M.subnum(s,us.get("ULAccount"),2);
				}
			}
		}
		return s;
	}
	
	
	/**
	 * Same month-range walk as the six-argument getStatementTopUp, with fromDate also stored as
	 * balanceDate; a fromDate in a later month than calDate returns "0.00" without reading any
	 * file.
	 */
	public String getStatementRegular(String pno,String thisDate,String premiumType,String topupPayDate,String fromDate,String calDate){
		this.policyNo = pno;
		this.calDate = calDate;
		this.balanceDate=fromDate;
		String tmpStat="0.00";
		String startMonth = fromDate.substring(0,6);
		String endMonth = calDate.substring(0,6);
		System.out.println("tmdate ---------------"+startMonth+"--------------------"+endMonth);
		while(startMonth.compareTo(endMonth)<=0){
			tmpStat=M.addnum(tmpStat,getStatementRegular(pno,startMonth,premiumType,topupPayDate,fromDate),2);
			startMonth=DateInfo.nextMonth(startMonth+"01").substring(0,6);
		}
		return tmpStat;
	}
	
	/**
	 * Same filters as the five-argument getStatementTopUp, plus an outer check that the row's
	 * payment compares above "0"; rows failing it are skipped before the type and date tests.
	 */
	public String getStatementRegular(String pno,String thisDate,String premiumType,String topupPayDate,String fromDate){
		System.out.println(" bingo ,,,,,,,,,,,,,,,,,,,,,,,,getStatement :"+thisDate);
		String ulstat = "ulstatement"+thisDate+"@universal";
		if(Masic.fileStatus(ulstat)<2) return "0.00";
		Mrecord  us = Masic.opens(ulstat);
		System.out.println("bing............getStatement :"+thisDate+" "+calDate+"---"+balanceDate+"----"+premiumType+"  "+topupPayDate);
		String s="0.0000";
		for(boolean more=us.great(pno);more &&us.get("policyNo").compareTo(pno)==0;more=us.next()){
			if(M.cmps(us.get("payment"),"0") > 0){
				System.out.println("bingo3................."+us.get("transactionType")+"........."+us.get("premiumType")+"----"+us.get("topupPayDate"));
				if(	   (us.get("transactionType").compareTo("PM") != 0 )
					&& (us.get("transactionType").compareTo("RPM") != 0 )
					&& (us.get("transactionType").compareTo("TDPM") != 0 )
					&& (us.get("transactionType").compareTo("PWD") != 0 )
					&& (us.get("transactionType").compareTo("LTB") != 0 )
					&& us.get("premiumType").compareTo(premiumType)==0
					&& topupPayDate.compareTo(us.get("topupPayDate"))==0
					&& M.cmps(us.get("transactionDate"),fromDate)>0
					&& M.cmps(us.get("transactionDate"),calDate)<=0){
					System.out.println("getStatement : transactionType="+us.get("transactionType"));
					if(UL.isDebit(us.get("transactionType"))){
						System.out.println("getStatement : DEBIT payment="+us.get("PHAccount"));
						s=M.addnum(s,us.get("PHAccount"),2);
					}else if(UL.isCredit(us.get("transactionType"))){
						System.out.println("getStatement : CREDIT payment="+us.get("ULAccount"));
						s=M.subnum(s,us.get("ULAccount"),2);
					}
				}
			}
		}
		return s;
	}
	
	// payments per year for a mode; other modes are used as the multiplier themselves
	private static String getModeMultiply(String mode){
		String pph=mode;
		// Mode "0" gives "12", "9" gives "1" and "2" stays "2"; an empty mode throws at charAt(0).
		if(mode.charAt(0)=='0') pph="12";
		else if(mode.charAt(0)=='9') pph="1";
		return pph;
	}
	
	/**
	 * Rebuilds a policy's regular series for a new premium from startNewDate. It captures the RP
	 * and TP series vectors from AV, moves every existing series to old with one move time, brings
	 * interest up to startNewDate, records the new AV per series, works out premium years from the
	 * new and past premiums, archives and deletes every regularseries row, then reinserts series
	 * split to match those premium years. cancelChangeSeriesRP reverses it for the same date.
	 */
	public static void changeSeriesRP(String policyNo,String newPPH, String newMode,String startNewDate) throws Exception{
		Mrecord rpseries=Masic.opens("regularseries@universal");
		Mrecord tp=Masic.opens("topupdetail@universal");
		AV av=new AV();
		Vector v=av.getAvRpSeries(policyNo,startNewDate);
		Vector vt=av.avTpSeries(policyNo,startNewDate);
		WithdrawServer wss=new WithdrawServer();
		DateInfo.unformatTime(DateInfo.sysTime(6));
		// cancelChangeSeriesRP passes this same value to moveAVBack, so the two must stay equal
		// for the move to be found again.
		String moveTime="999999";
		for(boolean f=tp.great(policyNo);f && tp.get("policyNo").compareTo(policyNo)==0;f=tp.next()){
			wss.moveAVSeriesToOld(policyNo,"TP",tp.get("payDate"),startNewDate,moveTime);
		}
		for(boolean f=rpseries.great(policyNo);f && rpseries.get("policyNo").compareTo(policyNo)==0;f=rpseries.next()){
			wss.moveAVSeriesToOld(policyNo,"RP",rpseries.get("seriesNo"),startNewDate,moveTime);
		}
		ULScanInterest_new ulsi_new = new ULScanInterest_new();
		// Both interest runs persist (last argument true), so series values are current before
		// they are moved and archived below.
		ulsi_new.summaryInterestRP_new(policyNo,M.nextdate(startNewDate,-1),startNewDate,true);
		ulsi_new.summaryInterestTP(policyNo,M.nextdate(startNewDate,-1),startNewDate,true);
		for(int k=0;k<v.size();k++){
			 String s[]=(String[])v.elementAt(k);
			 wss.updateAVSeries(policyNo,"RP",s[4],s[3],startNewDate,"000000");
		}
		for(int k=0;k<vt.size();k++){
              String s[]=(String[])vt.elementAt(k);
              wss.updateAVSeries(policyNo,"TP",s[4],s[3],startNewDate,"000000");
        }
		// Yearly amount for the new premium: M.multiply of newPPH by getModeMultiply(newMode); for
		// newPPH 12000 and newMode "1" the multiplier is "1". It becomes the first entry of pv.
		String premium = M.multiply(newPPH,getModeMultiply(newMode),0);
		Mrecord hrpseries = Masic.opens("historyregularseries@universal");
		Vector pv=new Vector();
		pv.addElement(premium);
		Mrecord rd=Masic.opens("regulardetail@universal");
		// Walks regulardetail backwards from the key policyNo+"9901", each step jumping to before
		// the key built from the current payPeriod's first two characters plus "01", so one row
		// per two-character period prefix is taken, newest first, until another policy is reached.
		for(boolean f=rd.less(policyNo+"9901");f&&policyNo.compareTo(rd.get("policyNo"))==0;f=rd.less(policyNo+rd.get("payPeriod").substring(0,2)+"01")){
			pv.addElement(M.multiply(rd.get("regularPremium"),getModeMultiply(rd.get("mode")),0));
		}
		System.out.println("vpm size=========="+pv.size()+"  "+premium);
		
		String[][] data=UL.premiumYear(pv);
		for(int i=0;i<data.length;i++){
		    System.out.println("before  data == "+data[i][0]+" "+data[i][1]);
		}
		// Runs over the premium-year rows in order, applying each [1] to premium through M.subnum
		// and changing its [0] through M.dec, and stops once premium compares at or below "0";
		// rows past that point keep their counts.
		for(int i=0;i<data.length;i++){
			premium = M.subnum(premium,data[i][1]);
			data[i][0]  = M.dec(data[i][0]);
			if(M.cmps(premium,"0")<=0) break;
		}
		for(int i=0;i<data.length;i++){
			System.out.println("after  data == "+data[i][0]+" "+data[i][1]);
		}
		String lastSeriesNo="00000000";
		Vector v2=new Vector();
		// Each row is copied whole into history with startSeriesDate set to startNewDate, which is
		// the key cancelChangeSeriesRP uses to restore it, and the values needed for rebuilding
		// are kept in s2 before the row is deleted.
		for(boolean f=rpseries.great(policyNo);f && rpseries.get("policyNo").compareTo(policyNo)==0;f=rpseries.next()){
			//create history
			hrpseries.putBytes(rpseries.getBytes());
			hrpseries.set("startSeriesDate",startNewDate);
			hrpseries.insert();
			String[] s2=new String[6];			
			s2[0]=M.divide(rpseries.get("totalPremium"),rpseries.get("seriesAtPremium"),0);//number of premiums paid in series
			s2[1]=rpseries.get("seriesAtPremium");
			s2[2]=rpseries.get("currentAv");	//currentAv of old series
			s2[3]=rpseries.get("endSeriesDate");//old series endDate
			s2[4]=rpseries.get("endFirstYearDate");
			s2[5]=rpseries.get("endStatementSeriesDate");
			v2.addElement(s2);
			rpseries.delete();
		}
		String newSeriesNo="00000000";
			// Old series are rebuilt in the order collected, numbered afresh from "00000000" and
			// advanced before use. tv gathers the premium-year amounts whose count equals the old
			// series' count s1[0]; exactly one match keeps the old series' values unchanged,
			// otherwise it is split into one series per match, and with no match nothing is
			// inserted for it while the number still advances.
			for(int k=0;k<v2.size();k++){
				 String[] s1=(String[]) v2.elementAt(k);
				 Vector tv=new Vector();
				 for(int i=0;i<data.length;i++){
				   if(M.cmps(s1[0],data[i][0])==0){
				 	 tv.addElement(data[i][1]);
				   }
				 }
				 newSeriesNo=M.setlen(M.inc(newSeriesNo),8);
				 System.out.println("oldseries..."+newSeriesNo);
				 System.out.println("oldseries... tv.size="+tv.size());
				 if(tv.size()!=1){
				 	 rpseries.set("policyNo",policyNo);
					 rpseries.set("startSeriesDate",startNewDate);
					 rpseries.set("endSeriesDate",s1[3]);
					 rpseries.set("endStatementSeriesDate",s1[5]);
					 rpseries.set("endFirstYearDate",s1[4]);
					 String remainAv = s1[2];
					 for(int j=0;j<tv.size();j++){
					   rpseries.set("seriesNo",newSeriesNo);
				 	   String series = (String) tv.elementAt(j);
					   rpseries.set("seriesAtPremium",series);
					   rpseries.set("totalPremium",M.multiply(series,s1[0],0));
					   System.out.println("................change...........series.........................");
					   // Each piece gets the old AV scaled by its premium against the old
					   // seriesAtPremium, capped by what is left; with old 12000 and currentAv
					   // 5000, pieces of 8000 and 4000 get about two thirds and one third of 5000.
					   String ratio = M.divide(series,s1[1],2);
					   System.out.println("nseries == "+series+" dseries == "+s1[1]+"   ratio ="+ratio);
					   String newAv=M.multiply(ratio,s1[2],6);
					   System.out.println(".....oldav == "+s1[2]+"  after cal "+newAv);
					   if(M.cmps(newAv,remainAv)>0){
					   		newAv = remainAv;
					   	}
						rpseries.set("currentAv",newAv);
						boolean isert=rpseries.insert();
						System.out.println("oldseries... Insert rpseries ="+newSeriesNo+" "+isert+" lastError="+rpseries.lastError());
						
					   remainAv = M.subnum(remainAv,newAv,6);
					   // Stops once no AV is left; the series number is advanced only when another
					   // piece follows.
					   if(M.cmps(remainAv,"0.00")==0) break;
					   newSeriesNo=M.setlen(M.inc(newSeriesNo),8);
					 }
				}else{
					rpseries.set("policyNo",policyNo);
					rpseries.set("seriesNo",newSeriesNo);
					rpseries.set("seriesAtPremium",s1[1]);
					rpseries.set("startSeriesDate",startNewDate);
					rpseries.set("endSeriesDate",s1[3]);
					rpseries.set("endStatementSeriesDate",s1[5]);
					rpseries.set("endFirstYearDate",s1[4]);
					rpseries.set("totalPremium",M.multiply(s1[1],s1[0],0));
					rpseries.set("currentAv",s1[2]);
					boolean isert=rpseries.insert();
					System.out.println("oldseries... Insert rpseries ="+newSeriesNo+" "+isert+" lastError="+rpseries.lastError());
				}
			}
   	}
   	
   	/**
   	 * Undoes changeSeriesRP for the same policy and start date: deletes regularseries rows whose
   	 * policyNo+startSeriesDate equals pno+fromDate, copies matching history rows back and deletes
   	 * each history row only after its insert succeeds, then moves RP and TP series values back
   	 * using the same move time changeSeriesRP used.
   	 */
   	public static void cancelChangeSeriesRP(String pno,String fromDate) throws Exception{
   		Mrecord rp=Masic.opens("regularseries@universal");
		Mrecord hrp=Masic.opens("historyregularseries@universal");
		System.out.println("cancelChangeSeriesRP..."+pno+" "+fromDate);
		// The loop compares policyNo+startSeriesDate with the seek key, so key 1 here is read by
		// that pair; the scan stops at the first row that differs.
		rp.start(1);
		boolean bg=rp.equalGreat(pno+fromDate);
		while(bg){
			String ff = rp.get("policyNo")+rp.get("startSeriesDate");
			if(ff.compareTo(pno+fromDate)==0){
				rp.delete();
				System.out.println("Delete rpseries.."+rp.get("policyNo")+" "+rp.get("seriesNo")+" "+rp.get("startSeriesDate"));
			}else
				break;
			bg=rp.next();
		}
		// Key 2 on the history table is read the same way; a history row whose insert fails stays
		// in history.
		hrp.start(2);
		bg=hrp.equalGreat(pno+fromDate);
		while(bg){
			System.out.println("Loop hisrpseries.."+hrp.get("policyNo")+" "+hrp.get("seriesNo")+" "+hrp.get("startSeriesDate"));
			String ff = hrp.get("policyNo")+hrp.get("startSeriesDate");
			if(ff.compareTo(pno+fromDate)==0){
				rp.putBytes(hrp.getBytes());
				if(rp.insert()){
					hrp.delete();
				}
			}else break;
			bg=hrp.next();
		}
		WithdrawServer wss=new WithdrawServer();
        AV av=new AV();
        Vector v=av.getAvRpSeries(pno,fromDate);
        Vector vt=av.avTpSeries(pno,fromDate);
        //======move back===================
        for(int k=0;k<v.size();k++){
             String s[]=(String[])v.elementAt(k);
		System.out.println("policyno===RP====="+pno+"  "+s[4]+"   "+fromDate);
             wss.moveAVBack(pno,"RP",s[4],fromDate,"999999");
        }
        for(int k=0;k<vt.size();k++){
             String s[]=(String[])vt.elementAt(k);
             System.out.println("policyno===TP====="+pno+"  "+s[3]+"   "+fromDate);
             wss.moveAVBack(pno,"TP",s[4],fromDate,"999999");
        }
   	}
	
	/**
	 * Hands the period lookup to ULScanULMaster_new unchanged.
	 */
	public String[][] getThisPeriodSeries(String policyNo,String frequency,String fromDate,String endDate) throws Exception{
		return new ULScanULMaster_new().getSeriesRg(policyNo,frequency,fromDate,endDate);
	}
	
	/**
	 * Maps premium entries ([0] amount, [1] mode) to series numbers. Each [0] is replaced in place
	 * by its yearly amount, so callers see the vector changed. The search starts from
	 * great(policyNo+seriesNo) with the last number found; a series whose seriesAtPremium matches
	 * is used, otherwise the next number after the last is returned without any row being written.
	 */
	public Vector getSeriesNo(String policyNo,Vector vpm) throws Exception{
		Mrecord rp = Masic.opens("regularseries@universal");
		String seriesNo="00000000";
		Vector v = new Vector();
		System.out.println("bingo..................in ............getSeriesNo............");
		for(int k=0;k<vpm.size();k++){
			String[] s = (String[])vpm.elementAt(k);
			System.out.println("form vprem................."+s[0]+"   "+s[1]);
			s[0] = M.multiply(s[0],getModeMultiply(s[1]),0);
			System.out.println("form vprem...2.............."+s[0]+"   "+s[1]);
			boolean find = false;
			for(boolean fg = rp.great(policyNo+seriesNo);fg && policyNo.compareTo(rp.get("policyNo"))==0;fg=rp.next()){
				System.out.println("prem="+s[0]+" seriesNo="+rp.get("seriesNo")+"  "+rp.get("seriesAtPremium"));
					if(M.cmps(s[0],rp.get("seriesAtPremium")) == 0){
						seriesNo = rp.get("seriesNo");
						v.addElement(seriesNo);
						find = true;
						break;
					}
				}
			
			if(!find){
				seriesNo = M.setlen(M.inc(seriesNo),8);
				v.addElement(seriesNo);
			}
		}
		return v;
	}

	
	/**
	 * Adds payments to regular series. Each entry holds [0] pay period, [2] amount (turned into a
	 * yearly amount in place using mode [3]), [4] AV amount, [5] end-of-first-year date and [6] a
	 * date the end dates derive from. A matching series, searched from the last number used, gets
	 * [4] added to currentAv and, when [0] characters 2 to 4 are "01", the amount added to
	 * totalPremium; with no match a new series is inserted under the next number, started on the
	 * system date.
	 */
	public static void updateSeriesRp(String policyNo,Vector vt) throws Exception{
		Mrecord rp = Masic.opens("regularseries@universal");
		String seriesNo="00000000";
		for(int k=0;k<vt.size();k++){
			String[] s = (String[])vt.elementAt(k);
			s[2] = M.multiply(s[2],getModeMultiply(s[3]),0);
			boolean found = false;
			System.out.println("---------"+policyNo+""+seriesNo+"-----------");
			for(boolean fg = rp.great(policyNo+seriesNo);fg && policyNo.compareTo(rp.get("policyNo"))==0;fg = rp.next()){
				if(M.cmps(s[2],rp.get("seriesAtPremium")) != 0 ) continue;
				if("01".compareTo(s[0].substring(2,4))==0){
					rp.set("totalPremium",M.addnum(rp.get("totalPremium"),s[2]));
				}
				System.out.println("bingo....."+rp.get("seriesNo")+".............in regularseries................"+rp.get("currentAv")+"++++++++"+s[4]);
				rp.set("currentAv",M.addnum(rp.get("currentAv"),s[4],6));
				rp.update();
				seriesNo = rp.get("seriesNo");
				found  = true;
				break;
			}

			if(!found){
				seriesNo = M.setlen(M.inc(seriesNo),8);
				rp.set("policyNo",policyNo);
				rp.set("seriesNo",seriesNo);
				rp.set("seriesAtPremium",s[2]);
				rp.set("totalPremium",s[2]);
				rp.set("startSeriesDate",DateInfo.sysDate());
				rp.set("endSeriesDate",M.nextdate(s[6],-1));
				rp.set("endStatementSeriesDate",M.nextdate(s[6],-1));
				rp.set("currentAv",M.addnum(s[4],"0.000000",6));
				// A [5] of "00000000" leaves endFirstYearDate as whatever the record buffer
				// already holds.
				if(s[5].compareTo("00000000")!=0)
					rp.set("endFirstYearDate",s[5]);
				rp.insert();
			}
		}
	}
	
	/**
	 * Reverses updateSeriesRp from the statement records: each record's policy and topupPayDate
	 * must find a regularseries row and its referenceNo an ulrctrl row, or it throws. The yearly
	 * payment comes off totalPremium only for period "01", and PHAccount comes off currentAv.
	 * Records handled before a throw stay changed.
	 */
	public static void cancelUpdateSeriesRp(String policyNo,Vector vts) throws Exception{
		Mrecord rp = Masic.opens("regularseries@universal");
		Mrecord r = Masic.opens("ulrctrl@universal");
		Record s=null;
		for(int k=0;k<vts.size();k++){
			s = (Record)vts.elementAt(k);
			System.out.println("AVRPTP_new cancelUpdateSeriesRp().. loop: topupPayDate" +s.get("topupPayDate"));
			if(!rp.equal(policyNo+s.get("topupPayDate"))) throw new Exception("Not found "+policyNo+"  "+s.get("topupPayDate")+" in regularseries@universal");
			System.out.println("AVRPTP_new cancelUpdateSeriesRp().. loop: referenceNo = " +s.get("referenceNo"));
			if(!r.equal(s.get("referenceNo"))) throw new Exception("Not found "+s.get("referenceNo")+" in ulrctrl@universal");
			System.out.println("AVRPTP_new cancelUpdateSeriesRp().. loop: payPeriod = " +r.get("payPeriod"));
			if(r.get("payPeriod").substring(2,4).compareTo("01")==0){// first period of the year
				String latestPremium = M.multiply(s.get("payment"),getModeMultiply(r.get("mode")),0);
				rp.set("totalPremium",M.subnum(rp.get("totalPremium"),latestPremium,0));
			}
			System.out.println("AVRPTP_new cancelUpdateSeriesRp().. loop: rpseries.currentAv = " +rp.get("currentAv"));
			System.out.println("AVRPTP_new cancelUpdateSeriesRp().. loop: rp.PHAccount = " +s.get("PHAccount"));
			rp.set("currentAv",M.subnum(rp.get("currentAv"),s.get("PHAccount"),6));
			if(!rp.update()) throw new Exception("Can not Update regularseries@universallife iserror ="+M.itoc(rp.lastError()));	
			System.out.println("AVRPTP_new cancelUpdateSeriesRp().. loop: Update Success rpseries.currentAv = " +rp.get("currentAv"));
		}
	}
	
	/**
	 * Each row is deleted and the scan continues with next(), stopping at the first row of another
	 * policy.
	 */
	public static void deleteSeriesRp(String policyNo) throws Exception{
		Mrecord rpseries = Masic.opens("regularseries@universal");
		boolean more = rpseries.great(policyNo);
		while(more && policyNo.compareTo(rpseries.get("policyNo"))==0){
			rpseries.delete();
			more = rpseries.next();
		}
	}
	
	/**
	 * For every regularseries and topupdetail row of the policy, saves a snapshot stamped with
	 * updateDate and a fixed time, and only when that insert succeeds clears the live row
	 * (currentAv or accWithdrawal zeroed, dates set to updateDate), so no row is cleared without a
	 * saved copy. A failed live update throws, leaving earlier rows cleared.
	 */
	public static void clearAllSeries(String policyNo,String updateDate) throws Exception{
		Mrecord rpseries = CFile.opens("regularseries@universal");
		Mrecord lastRpseries = CFile.opens("lastupdateregularseries@universal");
		boolean more = rpseries.great(policyNo);
		while(more && policyNo.compareTo(rpseries.get("policyNo"))==0){
			lastRpseries.set("policyNo",rpseries.get("policyNo"));
			lastRpseries.set("seriesNo",rpseries.get("seriesNo"));
			lastRpseries.set("seriesAtPremium",rpseries.get("seriesAtPremium"));
			lastRpseries.set("startSeriesDate",rpseries.get("startSeriesDate"));
			lastRpseries.set("endSeriesDate",rpseries.get("endSeriesDate"));
			lastRpseries.set("endStatementSeriesDate",rpseries.get("endStatementSeriesDate"));
			lastRpseries.set("endFirstYearDate",rpseries.get("endFirstYearDate"));
			lastRpseries.set("totalPremium",rpseries.get("totalPremium"));
			lastRpseries.set("currentAv",rpseries.get("currentAv"));
			lastRpseries.set("moveDataDate",updateDate);
			lastRpseries.set("moveDataTime","999999");
			if(lastRpseries.insert()) {
				rpseries.set("currentAv","0.000000");
				rpseries.set("endSeriesDate",updateDate);
				rpseries.set("endStatementSeriesDate",updateDate);
				if(!rpseries.update()) throw new Exception(M.stou("Can not update regular series iserror=")+M.itoc(rpseries.lastError()));
			}
			more = rpseries.next();
		}
		
		Mrecord topup = CFile.opens("topupdetail@universal");
		Mrecord lastTopup = CFile.opens("lastupdatetopupdetail@universal");
		more = topup.great(policyNo);
		while(more && policyNo.compareTo(topup.get("policyNo"))==0){
			lastTopup.set("policyNo",topup.get("policyNo"));
			lastTopup.set("payDate",topup.get("payDate"));
			lastTopup.set("topupPremium",topup.get("topupPremium"));
			lastTopup.set("topupAccount",topup.get("topupAccount"));
			lastTopup.set("accWithdrawal",topup.get("accWithdrawal"));
			lastTopup.set("paymentYear",topup.get("paymentYear"));
			lastTopup.set("lastUpdateInterest",topup.get("lastUpdateInterest"));
			lastTopup.set("lastUpdateStatement",topup.get("lastUpdateStatement"));
			lastTopup.set("moveDataDate",updateDate);
			lastTopup.set("moveDataTime","999999");
			if(lastTopup.insert()){
				topup.set("accWithdrawal","0.00");
				topup.set("lastUpdateInterest",updateDate);
				topup.set("lastUpdateStatement",updateDate);
				if(!topup.update()) throw new Exception(M.stou("Can not update  topupdetail iserror =")+M.itoc(topup.lastError()));
			}
			more = topup.next();
		}
	}
	
	/**
	 * Restores what clearAllSeries cleared; fromDate must equal the updateDate given there, as it
	 * forms part of the snapshot key. Only rows still at zero that have a snapshot are restored,
	 * and the snapshot is deleted only after the live update succeeds; failures are logged, not
	 * thrown.
	 */
	public static void cancelClearAllSeries(String policyNo,String fromDate) throws Exception{
		Mrecord rpseries = CFile.opens("regularseries@universal");
		Mrecord lastRpseries = CFile.opens("lastupdateregularseries@universal");
		
		boolean more = rpseries.great(policyNo);
		while(more && policyNo.compareTo(rpseries.get("policyNo"))==0){
			if(M.cmps(rpseries.get("currentAv"),"0.00")==0
			&& lastRpseries.equal(rpseries.get("policyNo")+rpseries.get("seriesNo")+fromDate+"999999")) {
				rpseries.set("currentAv",lastRpseries.get("currentAv"));
				rpseries.set("endSeriesDate",lastRpseries.get("endSeriesDate"));
				rpseries.set("endStatementSeriesDate",lastRpseries.get("endStatementSeriesDate"));
				if(rpseries.update()){
					System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Update rpseries success");
					if(lastRpseries.delete()) System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lastrpseries success");
					else{
						System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lastrpseries fals.."+lastRpseries.lastError());
					}
				}
			}
			more = rpseries.next();
		}
		
		Mrecord topup = CFile.opens("topupdetail@universal");
		Mrecord lastTopup = CFile.opens("lastupdatetopupdetail@universal");
		more = topup.great(policyNo);
		while(more && policyNo.compareTo(topup.get("policyNo"))==0){
			if(M.cmps(topup.get("accWithdrawal"),"0.00")==0 
			&& lastTopup.equal(topup.get("policyNo")+topup.get("payDate")+fromDate+"999999")){
				topup.set("accWithdrawal",lastTopup.get("accWithdrawal"));
				topup.set("lastUpdateInterest",lastTopup.get("lastUpdateInterest"));
				topup.set("lastUpdateStatement",lastTopup.get("lastUpdateStatement"));
				if(topup.update()){
					System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Update topupdetail success");
					if(lastTopup.delete()) System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lasttopup success");
					else System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lasttopup fail.."+lastTopup.lastError());
				}else System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete topupdettail fail.."+topup.lastError());
			}
			more = topup.next();
		}
	}
	
	/**
	 * Takes the same snapshots as clearAllSeries without clearing the live rows, and throws on the
	 * first failed insert; snapshots already written stay.
	 */
	public static void copyAllSeriesToOld(String policyNo,String updateDate) throws Exception{
		Mrecord rpseries = CFile.opens("regularseries@universal");
		Mrecord lastRpseries = CFile.opens("lastupdateregularseries@universal");
		boolean more = rpseries.great(policyNo);
		while(more && policyNo.compareTo(rpseries.get("policyNo"))==0){
			lastRpseries.set("policyNo",rpseries.get("policyNo"));
			lastRpseries.set("seriesNo",rpseries.get("seriesNo"));
			lastRpseries.set("seriesAtPremium",rpseries.get("seriesAtPremium"));
			lastRpseries.set("startSeriesDate",rpseries.get("startSeriesDate"));
			lastRpseries.set("endSeriesDate",rpseries.get("endSeriesDate"));
			lastRpseries.set("endStatementSeriesDate",rpseries.get("endStatementSeriesDate"));
			lastRpseries.set("endFirstYearDate",rpseries.get("endFirstYearDate"));
			lastRpseries.set("totalPremium",rpseries.get("totalPremium"));
			lastRpseries.set("currentAv",rpseries.get("currentAv"));
			lastRpseries.set("moveDataDate",updateDate);
			lastRpseries.set("moveDataTime","999999");
			if(!lastRpseries.insert()) throw new Exception(M.stou("Can not insert lastupdateregularserirs@universal iserror =")+M.itoc(lastRpseries.lastError()));
			more = rpseries.next();
		}
		
		Mrecord topup = CFile.opens("topupdetail@universal");
		Mrecord lastTopup = CFile.opens("lastupdatetopupdetail@universal");
		more = topup.great(policyNo);
		while(more && policyNo.compareTo(topup.get("policyNo"))==0){
			lastTopup.set("policyNo",topup.get("policyNo"));
			lastTopup.set("payDate",topup.get("payDate"));
			lastTopup.set("topupPremium",topup.get("topupPremium"));
			lastTopup.set("topupAccount",topup.get("topupAccount"));
			lastTopup.set("accWithdrawal",topup.get("accWithdrawal"));
			lastTopup.set("paymentYear",topup.get("paymentYear"));
			lastTopup.set("lastUpdateInterest",topup.get("lastUpdateInterest"));
			lastTopup.set("lastUpdateStatement",topup.get("lastUpdateStatement"));
			lastTopup.set("moveDataDate",updateDate);
			lastTopup.set("moveDataTime","999999");
			if(!lastTopup.insert()) throw new Exception(M.stou("Can not insert  lastUpdatetopupdetail  iserror =")+M.itoc(lastTopup.lastError()));
			more = topup.next();
		}
	}
	
	/**
	 * Runs changeSeriesRP or cancelChangeSeriesRP on fixed arguments, picked by the first
	 * character of the first argument; with no arguments s[0] throws.
	 */
	public static void main(String[] s) throws Exception{
		new AVRPTP_new();
		if(s[0].charAt(0)=='H')
			changeSeriesRP("35164503","12000","1","25540412");
		else if(s[0].charAt(0)=='C')
			cancelChangeSeriesRP("35164503","25540412");
	}
}
