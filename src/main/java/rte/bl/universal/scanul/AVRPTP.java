/*
 * Computes and stores the account value of universal-life policies as a regular-premium (RP)
 * amount and a top-up (TP) amount, and maintains regularseries rows that group regular premiums by
 * amount. summaryRP starts from the latest ulbalanceaccount snapshot on or before the calculation
 * date, or from the day before the policy's effective date. It adds net RP movements from each
 * monthly ulstatement file, then interest from ULScanInterest. summaryRP and the statement readers
 * share the fields policyNo, balanceDate and calDate, so summaryRP or a six-argument reader must
 * set them before the four-argument readers run on the same object. insertBalanceAccount chains
 * summaryRP and summaryTP and writes the result back as a new snapshot, while the static series
 * methods rewrite, restore, adjust or delete regularseries rows through historyregularseries.
 */
package rte.bl.universal.scanul;

import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import utility.support.DateInfo;
import utility.ul.UlAccount;


/**
 * Per-call state lives in fields, so calls on one instance overwrite each other's policy and
 * dates; the static series methods use none of it.
 */
public class AVRPTP{

	/**
	 * balanceDate and calDate bound the statement window used by every reader: transactionDate
	 * after balanceDate and up to calDate.
	 */
	String balanceDate="", calDate="", policyNo ="", avAmount="",interest = "";
	UlAccount account;
	
    {
        
        // Defaults before any summary runs; summaryRP resets avAmount to "0.00" anyway.
        avAmount = "0";
        interest = "0.000000";
    }
    


	/**
	 * Returns the RP account value at date cl for policy ln, rounded to two places; flag is only
	 * passed on to summaryInterestRP.
	 */
	public String summaryRP(String ln,  String cl, boolean flag) 
		   throws Exception
	{
		policyNo = ln;
  
   		calDate = cl;
   		// Cleared so the itis check below can tell whether a snapshot was found.
   		balanceDate = M.clears('0',8);
   		avAmount = "0.00";
    
   		Mrecord mfile = Masic.opens("universallife@universal");    
   		// Only the ulbalanceaccount handle is read; its keys are policyNo followed by balanceDate,
   		// as the lookup in insertBalanceAccount shows.
   		mfile = Masic.opens("ulbalanceaccount@universal");
    
   		// great positions past the bare policy number, on the policy's first snapshot, and the
   		// loop ends at the first record of another policy.
   		boolean flg = mfile.great(policyNo);
   		
   		while(flg == true && mfile.get("policyNo").compareTo(policyNo) ==0)
   		{   
       		// Snapshots after calDate or with an all-zero rpAccount are skipped; later matches
       		// overwrite earlier ones, so the last qualifying record in key order, the latest date,
       		// supplies the start balance.
       		if( M.cmps(mfile.get("balanceDate"),calDate) <= 0 ){
       			if( !M.itis(mfile.get("rpAccount"),'0')){
       				balanceDate = mfile.get("balanceDate");
       				avAmount = mfile.get("rpAccount");
       			}   
       		}             
       		flg = mfile.next(); 

   		}
   		
    
    	System.out.println("<<<<<<BALANCE DATE :" + balanceDate + "  " + calDate);
		System.out.println("<<<<<<AVAMOUNT     :" + avAmount);  
		  
		     	
    	// With no usable snapshot the window starts the day before effectiveDate, so
    	// effective-date transactions count; if the policy is absent, balanceDate stays zero and
    	// the month loop is skipped.
    	if(M.itis(balanceDate,'0')){   	  
			Mrecord mrecord = Masic.opens("universallife@universal");
			if(mrecord.equal(policyNo)){
            	balanceDate =  M.nextdate(mrecord.get("effectiveDate"),-1);
	
			}
			mrecord.close();        	
			System.out.println("BALANCE IS EFFECTIVE DATE :" +balanceDate );  
		}
		   
    	if( !M.itis(balanceDate,'0') ){
        	// Whole months from the snapshot month through the month before calDate are summed
        	// here. Example: balanceDate 25530315 and calDate 25530620 give toDate 255305, so
        	// 255303, 255304 and 255305 are read here and 255306 below. Each read still requires
        	// transactionDate > balanceDate, so only the snapshot month's later part counts.
        	if( !balanceDate.substring(0,6).equals(calDate.substring(0,6)) && M.cmps(calDate,balanceDate)>0 ){
            	String toDate = DateInfo.previousMonth(calDate).substring(0,6);
            	String yymm = balanceDate.substring(0,6);
            
            	while( M.cmps(yymm, toDate) <= 0 ){        
                System.out.println("GET AV-RP FROM:" + yymm.substring(0,6));                           	
                	String tmpAv = getStatement(yymm.substring(0,6));
                	System.out.println("GET AV-RP AMOUNT="+tmpAv);
                	avAmount = M.addnum(avAmount, tmpAv ,2);
                	yymm = DateInfo.nextMonth( yymm + "01").substring(0,6);
            	}
        	}
    	}
        
        	// Also runs when the snapshot falls in calDate's month, where it is the only statement
        	// read.
        	System.out.println("GET AV-RP FROM:" + calDate.substring(0,6));
        	String tmpAv = getStatement(calDate.substring(0,6));
        	System.out.println("GET AV-RP AMOUNT="+tmpAv);
        	avAmount = M.addnum( avAmount, tmpAv ,2);
        
    // Interest over the same window is added on top of snapshot plus net movements.
    String interestRP  = new ULScanInterest().summaryInterestRP(policyNo, balanceDate , calDate ,calDate, flag);
    System.out.println("bingo.............................................."+interestRP);    
    avAmount = M.addnum(avAmount,interestRP , 2);
    
    
    return avAmount;
}
	/**
	 * Sums TP values for the rows from summaryInterestTP, where element 0 is the top-up date and
	 * element 2 its value. The statement lookup takes its window from the balanceDate and calDate
	 * fields, not from date or cal.
	 */
	public String summaryTP(String policyNo, String date, String cal, boolean update)
			   throws Exception
		{ 		
	Vector vi = new ULScanInterest().summaryInterestTP(policyNo, date, cal, update);
    
    Mrecord mtop = Masic.opens("topupdetail@universal");
    String totalPH ="0.00";
    for(int i = 0 ; i<vi.size();i++){
    	String[] td  = (String[]) vi.elementAt(i);
    	// Top-ups dated after date are left out.
    	if(date.compareTo(td[0]) >= 0 )	{
    		String phAcc = getStatementTopUp(policyNo, date.substring(0,6), "TP", td[0]);
    		// td[2] is changed inside the vector row itself; only date's month statement is read.
    		td[2] = M.addnum(td[2], phAcc , 2);
    	
    		// With update set, the value goes to the topupdetail row keyed policyNo plus top-up
    		// date; a missing row is skipped, a failed update throws.
    		if (update && mtop.equal(policyNo+td[0])){
    			mtop.set("accWithdrawal",td[2]);
    			if (!mtop.update()){	    				
    				throw new Exception(M.stou("Can not update topupdetail iserror =")+policyNo+ "+" + td[0]);
    			}   			
    		}
    		
    		totalPH = M.addnum(totalPH, td[2],2);
    	}
    }		
		return totalPH;
			      		
    }
   
    /**
     * Recalculates both accounts at calDate, stores them as that date's ulbalanceaccount snapshot
     * and returns {rpAccount, tpAccount} read back from the record.
     */
    public String[] insertBalanceAccount( String policyNo, String calDate) throws Exception{
    	
		System.out.println("calDate int insert Balance Account --------" + calDate);
		
		// summaryRP must run first, since it sets the balanceDate and calDate fields that
		// summaryTP's top-up lookup reads.
		String avAmount 	= summaryRP( policyNo, calDate, true);
		String totalPH 		= summaryTP(policyNo, calDate, calDate, true);	
    	Mrecord mctrl = Masic.opens("ulbalanceaccount@universal");	
    		// Replaces an existing snapshot for the same date. On such a rerun summaryRP already
    		// started from that snapshot, so balanceDate equals calDate and its statement window
    		// is empty.
    		if(mctrl.equal(policyNo+calDate)){
    	    	mctrl.delete();
    		}
    	mctrl.set("policyNo", policyNo);
    	mctrl.set("balanceDate",calDate);
    	// Adding "0.00" at precision 2 stores both amounts with two decimals.
    	mctrl.set("rpAccount",M.addnum(avAmount,"0.00",2));
    	mctrl.set("tpAccount",M.addnum(totalPH,"0.00",2));	
    
    	if(!mctrl.insert()){ 
    		throw new Exception(M.stou("Cannot insert ulbalanceaccount@universal iserror =")+M.itoc(mctrl.lastError()));
    	}   
    	    	
    	return new String[]{mctrl.get("rpAccount"),mctrl.get("tpAccount")};
	}



    
	public String getStatement(String date)		
	{
		System.out.println(" ,,,,,,,,,,,,,,,,,,,,,,,,getStatement :"+ date);
		int i = Masic.fileStatus("ulstatement"+date+"@universal");
		if (i < 2 ) return "0.00";
		Mrecord mfile = Masic.opens("ulstatement"+date+"@universal");
		System.out.println("getStatement :"+ date);
    	      
		// Each add or subtract rounds to two places; with no matching rows this four-decimal start
		// value is returned.
		String payment = "0.0000";		      		       
		boolean flag = mfile.great(this.policyNo);
    	while( flag == true && mfile.get("policyNo").compareTo(policyNo) == 0){  		    
        	if( mfile.get("premiumType").compareTo("RP") == 0 && M.cmps(mfile.get("transactionDate"),balanceDate) > 0 
            	&& M.cmps(mfile.get("transactionDate"),calDate)<= 0 ){
            	System.out.println("getStatement : transactionType="+mfile.get("transactionType"));
            	if(UL.isDebit(mfile.get("transactionType")))
            	{
                	System.out.println("getStatement : DEBIT payment="  +mfile.get("PHAccount"));
                	payment = M.addnum(payment, mfile.get("PHAccount"),2);
            	}
            	else
            	if( UL.isCredit(mfile.get("transactionType")) )
            	{
                	System.out.println("getStatement : CREDIT payment="  +mfile.get("ULAccount"));
                	payment = M.subnum( payment, mfile.get("ULAccount"), 2);
            	}
         
         	}
        	flag=mfile.next();
    	}        
    	return payment;    
	}
    
    /**
     * Sets the shared fields to the balDate..calDate window and sums the four-argument reader over
     * every month from balDate's through calDate's, inclusive.
     */
    public String getStatementTopUp(String policyNo, String fromDate, String premType, String topDate, String balDate, String calDate){
	 	String avTopUp = "0.00";
	 	this.policyNo = policyNo;
	 	this.calDate =	calDate;
	 	this.balanceDate = balDate;
	 	String yyMM = balDate.substring(0,6);
	 	String yyMMd = calDate.substring(0,6);
    	while(yyMM.compareTo(yyMMd) <=0 ){
    		avTopUp = M.addnum(avTopUp, getStatementTopUp(policyNo, yyMM,premType,topDate),2);
    		yyMM = DateInfo.nextMonth(yyMM);
    	}
	 	return avTopUp;
	 }
	 
  	/**
  	 * Same netting as getStatement, but the policy comes from the argument and rows must also
  	 * match premType and have topupPayDate equal to topUpDate; the window still comes from the
  	 * fields.
  	 */
  	public String getStatementTopUp(String policyNo, String yymm, String premType, String topUpDate){		
		System.out.println(" ,,,,,,,,,,,,,,,,,,,,,,,,getStatement :"+ yymm);
		int i = Masic.fileStatus("ulstatement"+yymm+"@universal");
		if (i < 2 ) return "0.00";
		Mrecord mfile = Masic.opens("ulstatement"+yymm+"@universal");
		System.out.println("getStatement :"+ yymm);
    	      
		String payment = "0.0000";		      		       
		boolean flag = mfile.great(policyNo);
    	while( flag == true && mfile.get("policyNo").compareTo(policyNo) == 0){  		    
        	if(  mfile.get("premiumType").compareTo(premType) == 0 && topUpDate.compareTo(mfile.get("topupPayDate"))==0 && 
        		M.cmps(mfile.get("transactionDate"),balanceDate) > 0 && M.cmps(mfile.get("transactionDate"),calDate)<= 0 ){
            	System.out.println("getStatement : transactionType="+mfile.get("transactionType"));
            	if(UL.isDebit(mfile.get("transactionType")))
            	{
                	System.out.println("getStatement : DEBIT payment="  +mfile.get("PHAccount"));
                	payment = M.addnum(payment, mfile.get("PHAccount"),2);
            	}
            	else
            	if( UL.isCredit(mfile.get("transactionType")) )
            	{
                	System.out.println("getStatement : CREDIT payment="  +mfile.get("ULAccount"));
                	payment = M.subnum( payment, mfile.get("ULAccount"), 2);
            	}
         
         	}
        	flag=mfile.next();
    	}        
    	return payment;    
  }
	/**
	 * Month-by-month driver like the six-argument getStatementTopUp, calling getStatementRegular
	 * instead.
	 */
	public String getStatementRegular(String policyNo, String fromDate, String premType, String topDate, String balDate, String calDate){
	 	String avTopUp = "0.00";
	 	this.policyNo = policyNo;
	 	this.calDate =	calDate;
	 	this.balanceDate = balDate;
	 	String yyMM = balDate.substring(0,6);
	 	String yyMMd = calDate.substring(0,6);
    	while(yyMM.compareTo(yyMMd) <=0 ){
    		avTopUp = M.addnum(avTopUp, getStatementRegular(policyNo, yyMM,premType,topDate),2);
    		yyMM = DateInfo.nextMonth(yyMM);
    	}
	 	return avTopUp;
	 }
  /**
   * As the four-argument getStatementTopUp, except rows with transactionType "PM" are excluded
   * first.
   */
  public String getStatementRegular(String policyNo, String yymm, String premType, String topUpDate){		
		System.out.println(" ,,,,,,,,,,,,,,,,,,,,,,,,getStatement :"+ yymm);
		int i = Masic.fileStatus("ulstatement"+yymm+"@universal");
		if (i < 2 ) return "0.00";
		Mrecord mfile = Masic.opens("ulstatement"+yymm+"@universal");
		System.out.println("getStatement :"+ yymm);
    	      
		String payment = "0.0000";		      		       
		boolean flag = mfile.great(policyNo);
    	while( flag == true && mfile.get("policyNo").compareTo(policyNo) == 0){  		    
        	if(  mfile.get("transactionType").compareTo("PM") != 0 && mfile.get("premiumType").compareTo(premType) == 0 && topUpDate.compareTo(mfile.get("topupPayDate"))==0 && 
        		 M.cmps(mfile.get("transactionDate"),balanceDate) > 0 && M.cmps(mfile.get("transactionDate"),calDate)<= 0 ){
            	System.out.println("getStatement : transactionType="+mfile.get("transactionType"));
            	if(UL.isDebit(mfile.get("transactionType")))
            	{
                	System.out.println("getStatement : DEBIT payment="  +mfile.get("PHAccount"));
                	payment = M.addnum(payment, mfile.get("PHAccount"),2);
            	}
            	else
            	if( UL.isCredit(mfile.get("transactionType")) )
            	{
                	System.out.println("getStatement : CREDIT payment="  +mfile.get("ULAccount"));
                	payment = M.subnum( payment, mfile.get("ULAccount"), 2);
            	}
         
         	}
        	flag=mfile.next();
    	}        
    	return payment;    
  }
  
  /**
   * Multiplier every series method applies to a premium: a mode starting with '0' gives 12, any
   * other mode is used as is, so 7000 with mode "2" becomes 14000. An empty mode throws
   * StringIndexOutOfBoundsException.
   */
  private static String getModeMultiply(String mode){
	  if(mode.charAt(0) == '0')
	  	return "12";
	  return mode; 
  }
  
  /**
   * Archives and deletes the policy's regularseries rows, then reissues them with new numbers
   * starting at date, splitting a row's currentAv where several premium amounts share its
   * multiple.
   */
  public static void changeSeriesRP(String policyNo, String newBasicPremium, String mode, String date) throws Exception{
	  	String totalNewPremium = newBasicPremium;
	  	totalNewPremium = M.multiply(totalNewPremium, getModeMultiply(mode),0);
	  	Mrecord mser = Masic.opens("regularseries@universal");
	  	Mrecord mhser = Masic.opens("historyregularseries@universal");
    	Vector rpm = new Vector();
    	rpm.addElement(totalNewPremium);
	  	Mrecord mrpd = Masic.opens("regulardetail@universal");
	  	// Starting below policyNo+"9901" lands on the policy's highest regulardetail key; each
	  	// next less() jumps below the current payPeriod's first two characters plus "01",
	  	// collecting one row per group, newest first.
	  	boolean found = mrpd.less(policyNo+"9901");
	  	while(found && policyNo.compareTo(mrpd.get("policyNo")) == 0 ){
	  		rpm.addElement(M.multiply(mrpd.get("regularPremium"),getModeMultiply(mrpd.get("mode")),0));
	  	 	found = mrpd.less(policyNo + mrpd.get("payPeriod").substring(0,2)+"01");
        }
       System.out.println("vpm size=========="+ rpm.size() + "  " + totalNewPremium);
	   // Column 0 of the result is matched below against each old series' multiple, column 1 holds
	   // a premium amount.
	   String tmp[][] = UL.premiumYear(rpm);
	      
	   	        
	    for(int i = 0 ; i< tmp.length; i++)
	    {
	    	// Rows are consumed in order: each has column 0 decremented, and the loop stops after
	    	// the row that takes the remainder to zero or below. Example: 14000 against 10000 then
	    	// 5000 touches both rows, leaving -1000.
	    	totalNewPremium = M.subnum(totalNewPremium, tmp[i][1]);
	        tmp[i][0] =  M.dec(tmp[i][0]);
	        if( M.cmps(totalNewPremium, "0" ) <= 0 )
	            break;
	    }       
	    
	    for(int i = 0 ; i< tmp.length; i++)
	    {
	        System.out.println("after  data == "+tmp[i][0]+" "+tmp[i][1]);
	    }
	    String seriesNo = "00000000";
     
	    Vector av2year = new Vector();
	    // Each old series is copied to history and deleted, keeping its multiple (totalPremium /
	    // seriesAtPremium, whole number), seriesAtPremium and currentAv; new numbers continue from
	    // the last seriesNo seen.
	    found = mser.great(policyNo);
	    while(found && policyNo.compareTo(mser.get("policyNo")) == 0 ){
	    	mhser.putBytes(mser.getBytes());
	    	mhser.insert();
	    	seriesNo = mser.get("seriesNo");
	    	String tmpx[] = new String[3];
	    	tmpx[0] = M.divide(mser.get("totalPremium"), mser.get("seriesAtPremium"),0);
	    	tmpx[1] = mser.get("seriesAtPremium");
	    	tmpx[2] = mser.get("currentAv");
	    	av2year.addElement(tmpx);
	    	mser.delete();
	    	found = mser.next();
	    }
	    for(int i = 0 ; i<av2year.size() ; i ++){
	    	String []avy = (String[]) av2year.elementAt(i);
	    	Vector vpr = new Vector();
	    	for(int j = 0 ; j < tmp.length ; j++){
	    	    if( M.cmps(avy[0],tmp[j][0]) == 0 )
	            vpr.addElement(tmp[j][1]);
	    	}
	    	seriesNo = M.inc(seriesNo);
							seriesNo = M.setlen(seriesNo, 8);
			// Zero or several matches go through the split loop; with zero its body never runs, so
			// no row is written, though a number is consumed.
			if (vpr.size() != 1){
				mser.set("policyNo", policyNo);
				mser.set("startSeriesDate", date);
				mser.set("endSeriesDate", "00000000");
				String ravAmount = avy[2];
				for(int j = 0 ; j<vpr.size() ; j++){
					mser.set("seriesNo", seriesNo);
					String s = (String)vpr.elementAt(j); 
					mser.set("seriesAtPremium", s);
					mser.set("totalPremium", M.multiply(s,avy[0],0));
					// Each part gets a share of currentAv proportional to its premium, capped at
					// what remains. Example: multiple 3, seriesAtPremium 1000, currentAv 5000 and
					// amounts 600, 400 give 3000 then 2000, leaving 0.
					String tp =  M.multiply(M.divide(s,avy[1],2),avy[2],6);
					if(M.cmps(tp, ravAmount) > 0)
						tp = ravAmount;
					mser.set("currentAv", tp);
					mser.insert();  
					ravAmount = M.subnum(ravAmount,tp, 6);	
					
					if(M.cmps(ravAmount, "0.00") == 0)
						break;
					seriesNo = M.inc(seriesNo);
					seriesNo = M.setlen(seriesNo, 8);
				}	
			}
			else{
	    		// One match: the series is reissued unchanged apart from its number and start
	    		// date.
	    		mser.set("policyNo", policyNo);
				mser.set("seriesNo", seriesNo);
				mser.set("seriesAtPremium", avy[1]);
				mser.set("startSeriesDate", date);
				mser.set("endSeriesDate", "00000000");
				mser.set("totalPremium",M.multiply(avy[1],avy[0],0));
				mser.set("currentAv",avy[2]);
				mser.insert();
			} 			
	    }

  }
  
  /**
   * Using key index 1, deletes rows whose policyNo+startSeriesDate equals policyNo+date, then
   * moves back history rows whose policyNo+endSeriesDate equals it; a history row is removed only
   * after its insert succeeds.
   */
  public static void cancelChangeSeriesRP(String policyNo, String date) throws Exception{
	  	Mrecord mser = Masic.opens("regularseries@universal");
	  	Mrecord mhser = Masic.opens("historyregularseries@universal");
	  	mser.start(1);
	  	boolean found = mser.equalGreat(policyNo+date);
	  	while(found && ( (policyNo+date).compareTo(mser.get("policyNo") + mser.get("startSeriesDate")) == 0) ){
	  		mser.delete();
	  		found = mser.next();
	  	}
	  	
	  	mhser.start(1);
	  	found = mhser.equalGreat(policyNo+date);
	  	while(found && ( (policyNo+date).compareTo(mhser.get("policyNo") + mhser.get("endSeriesDate")) == 0) ){
	  		mser.putBytes(mhser.getBytes());
	  		if(mser.insert())
	  			mhser.delete();
	  		found = mhser.next();
	  	}
	  	
	  
  }
  
  /**
   * For each [premium, mode] pair (element 0 multiplied in place), returns every later series with
   * equal seriesAtPremium, searching after the last number found or generated; with none, the next
   * number, eight characters long, is returned.
   */
  public Vector getSeriesNo(String policyNo, Vector vim) throws Exception{
    Mrecord mser = Masic.opens("regularseries@universal");
    String seriesNo = "00000000";
    Vector v = new Vector();
    for(int i = 0 ; i <vim.size() ; i++){
    	String []sp = (String[]) vim.elementAt(i);
    	sp[0] = M.multiply(sp[0],getModeMultiply(sp[1]),0);
        boolean found = false;
    	boolean flag = mser.great(policyNo+seriesNo);
    	while(flag && policyNo.compareTo(mser.get("policyNo")) == 0 ){
    		if(M.cmps(sp[0],mser.get("seriesAtPremium")) == 0){
    			seriesNo = mser.get("seriesNo");
    			v.addElement(seriesNo);
    			found = true;    			
    		}
	    	flag = mser.next();
    	}
    	if(found == false){
    		seriesNo = M.inc(seriesNo);
    		seriesNo = M.setlen(seriesNo, 8);
    		v.addElement(seriesNo);
    	}
    }
    return v;
  }
  
  /**
   * Adds each payment to the series with equal seriesAtPremium or opens one; element 2 is the
   * premium, multiplied in place by the mode in element 3, and element 4 is added to currentAv.
   */
  public static void updateSeriesRp(String policyNo, Vector vi) throws Exception{
   	   Mrecord mser = Masic.opens("regularseries@universal");
  	   String seriesNo = "00000000";
  	   
  	   for(int i = 0; i<vi.size() ; i++){
  	    	String tmpx[] = (String[]) vi.elementAt(i);
  	    	tmpx[2] = M.multiply(tmpx[2],getModeMultiply(tmpx[3]),0);
  	        boolean found = false;
  	        System.out.println ("---------" + policyNo + seriesNo + "-----------");
  	    	// The search begins after seriesNo and ends at the first match, so a series at or
  	    	// below the last matched number is not revisited.
  	    	boolean flag = mser.great(policyNo+seriesNo);
  	    	while(flag && policyNo.compareTo(mser.get("policyNo")) == 0 ){
  	    		if(M.cmps(tmpx[2],mser.get("seriesAtPremium")) == 0){
  	    			
  	    			// totalPremium grows only when characters 2-3 of element 0 are "01", the test
  	    			// cancelUpdateSeriesRp applies to payPeriod.
  	    			if("01".compareTo(tmpx[0].substring(2,4)) ==0)
  	    				mser.set("totalPremium", M.addnum(mser.get("totalPremium"), tmpx[2]));
  	    			mser.set("currentAv", M.addnum(mser.get("currentAv"), tmpx[4],6));
  	    			mser.update();
  	    			seriesNo = mser.get("seriesNo");
  	    			found = true;
  	    			break;
  	    		}
  		        flag = mser.next();
  	    	}
  	    	// A new series starts on the system date with totalPremium equal to the multiplied
  	    	// premium and currentAv element 4 to six places.
  	    	if(found == false){
  	    		seriesNo = M.inc(seriesNo);
  	    		seriesNo = M.setlen(seriesNo, 8);
  	    		mser.set("policyNo", policyNo);
				mser.set("seriesNo",seriesNo);              
				mser.set("seriesAtPremium",tmpx[2]);
				mser.set("totalPremium",tmpx[2]);
				mser.set("startSeriesDate",DateInfo.sysDate());
				mser.set("endSeriesDate","00000000");
				mser.set("currentAv",M.addnum(tmpx[4],"0.000000",6));
				mser.insert();

  	    	}
  	   }
  }
  
  /**
   * Reverses updateSeriesRp per Record, throwing if the series (policyNo+topupPayDate) or ulrctrl
   * row (referenceNo) is missing. totalPremium drops by payment times the mode multiplier only
   * when payPeriod characters 2-3 are "01"; currentAv always drops by PHAccount.
   */
  public static void cancelUpdateSeriesRp(String policyNo,Vector vim) throws Exception{
  	   Mrecord mser = Masic.opens("regularseries@universal");
  	   Mrecord mula = Masic.opens("ulrctrl@universal");
  	   String referenceNo = null;
  	   for(int i = 0; i<vim.size() ; i++){
  	    	Record rec = (Record) vim.elementAt(i);
  	    	if(!mser.equal(policyNo+rec.get("topupPayDate")))
  	    		throw new Exception("Not found " + policyNo + "  "+ rec.get("topupPayDate") + " in regularseries@universal");
  	    	if(!mula.equal(rec.get("referenceNo"))){
  	    		throw new Exception("Not found " + rec.get("referenceNo") +" in ulrctrl@universal");
  	    	}
  	    	if(mula.get("payPeriod").substring(2,4).compareTo("01") ==0){
  	    		String app = M.multiply(rec.get("payment"),getModeMultiply(mula.get("mode")),0);
  	    		mser.set("totalPremium",M.subnum(mser.get("totalPremium"),app,0));
  	    	}
  	    	mser.set("currentAv",M.subnum(mser.get("currentAv"),rec.get("PHAccount"),6));
  	  		if(!mser.update())
  	    		throw new Exception("Can not Update regularseries@universallife iserror ="+M.itoc(mser.lastError()));
  	  }
  	  
  }
 
 
    /**
     * Deletes every regularseries row of the policy, starting just past the bare policy number.
     */
    public static void deleteSeriesRp(String policyNo) throws Exception{
    	Mrecord mser = Masic.opens("regularseries@universal");
    	boolean found = mser.great(policyNo);
    	while(found && policyNo.compareTo(mser.get("policyNo")) == 0 ){
    		mser.delete();
    		found = mser.next();
    	}
    }
    /**
     * Runs changeSeriesRP once with fixed arguments.
     */
    public static  void main(String []x) throws Exception{
		
		
		Vector vi = new Vector();
		changeSeriesRP("33333333", "7000", "2", "25531025");
    	
	
	}
   
}
