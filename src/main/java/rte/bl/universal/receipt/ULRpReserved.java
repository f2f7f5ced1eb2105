/*
 * Reserves monthly receipts for universal-life policies. A run starts from a constructor that
 * takes a month: it walks the policy master from a start policy and drops policies by branch,
 * sales structure, status, plan, due date, days overdue and receipts already reserved. For each
 * policy left it either writes a served receipt record with its rider lines or logs the policy in
 * policy_r with a status letter. The no-argument constructor instead serves the getPayPeriod and
 * nextPayPeriod calls, which build receipt records for given pay periods and return copies. All
 * paths share the open record buffers and the fields mode, lastedPayPeriod, lastEffectiveDate and
 * premium. checkDueDate writes lastedPayPeriod, which later steps read, so the order of calls
 * matters.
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
import utility.ul.Premium;

/**
 * Every public path needs the files opened by openFile, so each constructor calls it before
 * anything else.
 */
public class ULRpReserved implements RpReserved{

	/**
	 * Record handles opened once in openFile and kept for the object's life; each lookup replaces
	 * the contents of its buffer.
	 */
	Mrecord ulmast, name, address, remark, telephone, served, policyr, rprid;
	MasterUniversalReceipt receipt;
	Premium premium;
	String month;
	Mrecord sperson, sstruct;   
	Mrecord payer, nperson, employer;
	Mrecord orp;
	Mrecord policynotreqrp;
	Mrecord rider, ulholiday;
	

	int counti =0;
     
	/**
	 * Static run bounds: branch "000" means every branch and "99999999" means no last policy.
	 * Because they are static, values set by the four-argument constructor stay in force for later
	 * instances in the same JVM.
	 */
	static String reservedBranch = "000";
	static String endPolicy = "99999999";
	String sysdate = "";
	
    /**
     * Pay period the current receipt is built for. checkDueDate, startSearch, getPayPeriod and
     * nextPayPeriod write it, and setDataToRpServed reads it for the payPeriod, dueDate and
     * nextDueDate fields.
     */
    String lastedPayPeriod;
     
    /**
     * Full run for one month, starting at startPolicyNo and using the static branch and end-policy
     * bounds as they stand.
     */
    public ULRpReserved(String month, String startPolicyNo)  throws Exception{
        
        this.month =month;
        sysdate = DateInfo.sysDate();
		openFile();
		deleteFromBranchRpRider();
		startSearch(startPolicyNo);
    }
    
    
    /**
     * Run limited to one policy range or one branch; the bounds are written to the statics before
     * startSearch reads them.
     */
    public ULRpReserved(String month, String startPolicyNo, String endPolicy, String reservedBranch)  throws Exception{
    	this.month =month;
    	sysdate = DateInfo.sysDate();
    	// flagTest is set after openFile(), so a run over a range of policies or over one branch
    	// adds to the month's served file and keeps the receipts reserved earlier in the month.
    	openFile();
    	flagTest = true;
    	deleteFromBranchRpRider();
    	// Overwrites the shared static bound, so it also changes later runs in this JVM.
    	ULRpReserved.endPolicy = endPolicy;
    	ULRpReserved.reservedBranch = reservedBranch;
    			
    	startSearch(startPolicyNo);
    	}
    
    
    
    
    boolean flagTest = false;
    
   public void setTest(){
	  
	   flagTest = true;
	   
   }
    
    /**
     * Used for the lookup API: month is taken as the first six characters of the system date, and
     * no search runs.
     */
    public ULRpReserved() throws Exception{
       
        sysdate = DateInfo.sysDate();
        month =sysdate.substring(0,6);
		openFile();
    }
    
    /**
     * Opens every file the class uses; the served file for the month is opened last among the
     * receipt files because its name depends on month.
     */
    private void openFile() throws Exception{
	    
	    ulmast = CFile.opens("universallife@universal");
	   
	    rider = CFile.opens("ulrider@universal");
	    rprid = CFile.opens("p_ulrider@universal");
	    ulholiday = CFile.opens("ulpremiumholiday@universal");
		
		orp  = CFile.opens("ulrctrl@universal");   
		// orp is put on its first key before it is handed to the MasterUniversalReceipt lookups.
		orp.start(1);
		
		name = CFile.opens("name@mstperson");
		nperson = CFile.opens("person@mstperson");
		address  = CFile.opens("address@mstperson");
		telephone  = CFile.opens("telephone@mstperson");
		
		remark  = CFile.opens("remark@mstpolicy");
		policyr = CFile.opens("policy_r@cbranch");
		receipt = new MasterUniversalReceipt();
		
		if ( flagTest )
			CFile.build("ulrpserved"+month+"@universal");
		policynotreqrp = CFile.opens("policynotreqrp@receipt");
		
		// Each month has its own served file, named from month, so all runs of one month write
		// into the same file.
		served = CFile.openbuild("ulrpserved"+month+"@universal");
		
		sperson = CFile.opens("person@sales");
		sstruct = CFile.opens("struct@sales");
		
		payer  = CFile.opens("payer@mstperson");
		employer  = CFile.opens("employer@mstperson");
    
    }
    
    /**
     * mode holds the policy's mode code for the record being built; trprider holds rider lines
     * whose first character is the sequence and whose rest is the text.
     */
    String mode = "0"; Vector trprider = new Vector(); 
    String lastEffectiveDate;
    TLPlan plan;
    
    
    
    /**
     * Main loop of a run: position on the start key, then test and process one master record at a
     * time until next() fails or the end policy is passed.
     */
    void startSearch(String startPolicyNo) throws Exception{
    	boolean flag;
    // With a branch given, the master is read by its second key and the branch is prefixed to the
    // start policy, so the key is branch+policyNo.
    if ( reservedBranch.compareTo("000") !=0)
    {
    	ulmast.start(2);
    	startPolicyNo = reservedBranch+startPolicyNo;
    	
    }
    

    // equalGreat positions on the first record at or after the key; a false result skips the loop
    // entirely.
    flag = ulmast.equalGreat(startPolicyNo);
    
    
    premium = new Premium();
    // Premium for the first record is computed before the loop; records that reach receipt
    // creation recompute it for their own period at the premium call inside the loop.
    lastEffectiveDate = getLastEffectiveDate(ulmast.get("policyNo"));
    if(lastEffectiveDate.trim().length()==0)
        lastEffectiveDate = ulmast.get("effectiveDate");
    
    premium.calculatePremium(ulmast.get("policyNo"), 
                                  ulmast.get("payPeriod"), 
                                  lastEffectiveDate);
	
    
	// Skipped branches 000, 799, 798, 811, 801 and 802 are never reserved, and with reservedBranch
	// set only that branch passes.
	while (flag)
	{
	
		if ( (ulmast.get("branch").compareTo("000") !=0 ) &&
				(ulmast.get("branch").compareTo("799") !=0 ) &&
				(ulmast.get("branch").compareTo("798") !=0 ) &&
                (ulmast.get("branch").compareTo("811") !=0 ) &&
                (ulmast.get("branch").compareTo("801") !=0 ) &&
                (ulmast.get("branch").compareTo("802") !=0 ) && 
                ((reservedBranch.compareTo("000") == 0) || (reservedBranch.compareTo(ulmast.get("branch")) == 0))
	           )
		{
		
			  // The run stops, rather than skips, at the first policy past endPolicy, which
			  // assumes policies come in key order.
			  if ( endPolicy.compareTo("99999999")  !=0)
			  {
				  if ( endPolicy.compareTo(ulmast.get("policyNo")) < 0)
					return;
						 
			  }
			
		
				// Policies whose sales person passes isTabianOfBranch get nothing written, not
				// even a policy_r entry.
				if ( isTabianOfBranch(ulmast.get("salesID")) )
				{   
					// policies of branch-registered sales are skipped
                	
				}
				else if( (policynotreqrp.equalGreat(ulmast.get("policyNo")+"U")) &&
						 (ulmast.get("policyNo")+"U").compareTo((policynotreqrp.get("policyNo")+policynotreqrp.get("used")))  == 0   
					)
				{
					// lastedPayPeriod is set to this policy's next pay period, the period the
					// receipt would have been issued for, before it is used in the key.
					lastedPayPeriod = Insure.nextPayPeriod(ulmast.get("payPeriod"), ulmast.get("mode"));
					// The policy_r key is branch+month+"U"+policyNo+payPeriod, so an entry for the
					// same period is written once; status G marks a policy found in policynotreqrp
					// with used flag "U".
					if ( !policyr.equal(ulmast.get("branch")+month+"U"+ ulmast.get("policyNo")+lastedPayPeriod ))
					{
						
					  policyr.set("ownerBranch", ulmast.get("branch"));
					  policyr.set("month", month);
					  policyr.set("policyNo",ulmast.get("policyNo"));
					  policyr.set("policyType", "U");
					  policyr.set("payPeriod", lastedPayPeriod);
					  policyr.set("effectiveDate",  ulmast.get("effectiveDate"));
					  policyr.set("status", "G");
					  policyr.insert();
					}
				
				}else{
		    	    
					 // Start from the stored period; checkDueDate and checkReceipt below replace
					 // it with the period actually due.
					 lastedPayPeriod = ulmast.get("payPeriod");
					
				    // Receipt creation passes through four gates in order: status, due in this
				    // month, not too far overdue, and no blocking earlier reservation.
				    if (checkStatus(ulmast.get("policyStatus1"),
                          ulmast.get("policyStatus2"),
                          ulmast.get("remark")) )
		    	    {
				    	
				    	 System.out.println("------------------------"+
				    			 ulmast.get("policyNo")+"------------------------------");
					    mode = ulmast.get("mode");
					    System.out.println("bingo......before duedate............."+
			    	   		  				ulmast.get("payPeriod"));
					    
					    lastEffectiveDate = getLastEffectiveDate(ulmast.get("policyNo"));
					    if(lastEffectiveDate.trim().length()==0)
					        lastEffectiveDate = ulmast.get("effectiveDate");
					    	    
					    // Sets lastedPayPeriod to the period after payPeriod and passes when that
					    // period's due date falls in or before month.
					    if ( checkDueDate(lastEffectiveDate, mode, ulmast.get("payPeriod")) )
				    	    {
				            System.out.println("bingo......before lapse............."+
				            	ulmast.get("payPeriod"));
				            
 				            // Passing "0" as the flag means a policy with status "I" is allowed up
 				            // to 60 days past its due date.
 				            if ( checkLapse(ulmast.get("dueDate"), ulmast.get("policyStatus1"),
                                            "0"))
					                {
		    	    		
									System.out.println("bingo......before receipt............"+
			    	    					ulmast.get("payPeriod"));
								
									// When a receipt is already reserved, checkReceipt calls
									// checkDueDate again on the reserved period, so
									// lastedPayPeriod moves one period past it before the premium
									// below is computed.
									if ( checkReceipt(ulmast.get("policyNo"), 
													    ulmast.get("payPeriod"), 
                                                        mode,
                                                        ulmast.get("effectiveDate")) )
									{
                                        // Premium is recomputed for the period chosen by the
                                        // gates, using the date from the holiday file when one
                                        // exists.
                                        premium.calculatePremium(ulmast.get("policyNo"), 
                                                                      lastedPayPeriod, 
                                                                      lastEffectiveDate);
                                		
								
                                		
										// Remark starting with 'R' gets a policy_r entry with
										// status R instead of a receipt.
										if ( ulmast.get("remark").charAt(0) == 'R')
										{
											if ( !policyr.equal(ulmast.get("branch")+month+"U"+ ulmast.get("policyNo")+lastedPayPeriod ))
											{
											  policyr.set("ownerBranch", ulmast.get("branch"));
											  policyr.set("month", month);
											  policyr.set("policyNo",ulmast.get("policyNo"));
											  policyr.set("policyType", "U");
											  policyr.set("payPeriod", lastedPayPeriod);
											  policyr.set("effectiveDate",  ulmast.get("effectiveDate"));
											  policyr.set("status", "R");
											  policyr.insert();
											}
									
										}
								   else
									 {
										
										trprider.removeAllElements();
										// Builds the served buffer and refills trprider; the clear
										// above keeps an earlier policy's rider lines out if
										// building fails partway.
										setDataToRpServed();
                                        // A receipt needs a name and a first address line;
                                        // otherwise the policy goes to policy_r instead.
                                        if ( (served.get("name").trim().length() == 0 ) ||
                                             (served.get("address1").trim().length() == 0) 
                                           )
                                        {
										  policyr.set("ownerBranch", ulmast.get("branch"));
										  policyr.set("month", month);
										  policyr.set("policyNo",ulmast.get("policyNo"));
										  policyr.set("policyType", "U");
										  policyr.set("payPeriod", lastedPayPeriod);
										  policyr.set("effectiveDate",  ulmast.get("effectiveDate"));
										  // N is used when the name is blank, A when only the
										  // address is blank; name is checked first, so both blank
										  // gives N.
										  if ( served.get("name").trim().length() == 0 )
										    policyr.set("status", "N");
										  else 
										    policyr.set("status", "A");
                       
										  policyr.insert();
                                   
                                          
                                        }else
										  {
										String receiptNo = "";
										// Rider lines are written only when the total premium
										// compares greater than "0", so a zero-premium receipt
										// gets a served record but no rider lines.
										for ( int i=0; i < trprider.size() && M.cmps(served.get("premium"),"0") > 0 ; i++ )
										 {
										
											String oneReceipt = (String)trprider.elementAt(i); 
										
										
											rprid.set("rpNo", served.get("policyNo")+served.get("payPeriod"));
											// First character of each rider line is its sequence
											// and the rest its text, e.g. "2xyz" gives sequence
											// "2" and text "xyz".
											rprid.set("sequence", oneReceipt.substring(0, 1));
																
													rprid.set("riderText", oneReceipt.substring(1));
											
											// Print date is day 31 of the run month, whatever the
											// month's length.
											rprid.set("printdate", month+"31");
											if (!rprid.insert())
					                        {
												throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 rprider ")+ulmast.get("policyNo")+
													" iserror ="+M.itoc(rprid.lastError()));
					                                		
					                        }
									
										 }
                                        
                        
										// A failed insert, such as a record for the same key
										// already written by an earlier run in the month, is only
										// logged; the rider lines above are already written.
										if ( served.insert()  == false )
										{
										
											System.out.println("dup....................");
										}
										   
                                        
                                      }
										
											
									} 
							               
					                
									}
					                
                           
					            } 
		    	    
			    	    } 
		    	       
		    	    
				  }
				  
			}
		

	    }
		
		// Advances on the key chosen at start, either policy order or branch+policy order.
		flag = ulmast.next();
	}

 }     
    
    

/**
 * Resets the buffer's payPeriod to the last period found in the receipt control and its dueDate to
 * the due date of the period after it; changes stay in the buffer only.
 */
private void initialPayPeriod(){
       String[] pay = receipt.findLastPayPeriod(orp, ulmast.get("policyNo"));
               
        ulmast.set("payPeriod", pay[0]); 
        String tpay = Insure.nextPayPeriod(ulmast.get("payPeriod"), ulmast.get("mode"));
        ulmast.set("dueDate",Insure.dueDate(ulmast.get("mode"), 
                                            ulmast.get("effectiveDate"), 
                                           tpay));
	} 


/**
 * Scans every holiday record of the policy and keeps newEffectiveDate from the last one whose
 * endDate is not "00000000"; returns "" when none qualifies, which callers replace with the
 * policy's effectiveDate.
 */
private String getLastEffectiveDate(String policyNo) {
    String etDate = "";
    boolean flag = ulholiday.equalGreat(policyNo);
    while ( flag && (policyNo.compareTo(ulholiday.get("policyNo")) == 0))
    {
        if ( ulholiday.get("endDate").compareTo("00000000") != 0)
            etDate = ulholiday.get("newEffectiveDate");
        flag = ulholiday.next();
    }        
    return(etDate);
}

//-----------------------------------------------------------------------------
    private void setDataToRpServed() throws Exception{
            
        // Mature date is computed so nextDueDate can be capped at it below.
        plan = PlanSpec.getPlan(ulmast.get("planCode"));
        String matureDate = Insure.matureDate(ulmast.get("effectiveDate"),
                plan.endowmentYear(ulmast.get("insuredAge")),
                                              plan.code().trim(), 
                nperson.get("birthDate"));
        
		served.set('0');
		
		served.set("branch", ulmast.get("branch"));
		served.set("rpFlag" ,"0");
		served.set("agent" ,getDepNo(ulmast.get("salesID")));
		served.set("typeOfPolicy", "U");
		served.set("policyNo",ulmast.get("policyNo"));
		served.set("paPlan" ,"0");
                    
        System.out.println("bingo......................"+premium.getRpPremium()+" tp-"+
                           premium.getTpPremium()+"extra- " +premium.getExtraPremium()+
                           "rid-"+premium.getRiderPremium());
                        
        // Total premium is rp + tp + extra + rider, cut to 9 characters; e.g. 1000 + 200 + 50 + 30
        // gives 1280.
        served.set("premium", M.addnum(premium.getRpPremium(), premium.getTpPremium()));
        served.set("premium", M.setlen(M.addnum(premium.getExtraPremium(),served.get("premium")),9));
        served.set("premium", M.setlen(M.addnum(premium.getRiderPremium(),served.get("premium")),9));
        served.set("extraPrem", M.setlen(premium.getExtraPremium(),8));
                    
        // Two 9-character parts: tp premium then rider premium.
        served.set("expandSpVipRp",M.setlen(premium.getTpPremium(),9)+
                                      M.setlen(premium.getRiderPremium(),9));
		// Extra premium in 9 characters followed by lastEffectiveDate without its first two
		// characters.
		served.set("healthMsg", M.setlen(premium.getExtraPremium(),9)+lastEffectiveDate.substring(2));		
		
		served.set("effectiveDate", ulmast.get("effectiveDate")); 
		served.set("payPeriod",lastedPayPeriod);		
		served.set("dueDate", Insure.dueDate(mode, lastEffectiveDate,
            lastedPayPeriod));
		
		served.set("nextDueDate", Insure.nextDueDate(mode, lastEffectiveDate,
            lastedPayPeriod));
        // The next due date never goes past the mature date.
        if ( served.get("nextDueDate").compareTo(matureDate) > 0 )
            served.set("nextDueDate",matureDate);
                    
         if ( premium.hpmAdjust().trim().length() > 0)
            served.set("hpmChange", "C"+premium.hpmAdjust());
         else
			served.set("hpmChange", " "); 
					
		served.set("unitCode",getUnitCode(ulmast.get("salesID"),
                      ulmast.get("branch")));   
	
		served.set("planCode", ulmast.get("planCode"));
		
		
		served.set("payment",  premium.insuredYear()+"/"+premium.payYear()+
                              " "+M.stou(" \u00bb\u00d5"));
		
		served.set("mode",getModeToPrint(mode));

		served.set("medical", ulmast.get("medical"));
		served.set("class", ulmast.get("class"));
		
		if (PlanType.isCreditShortPayPlan(ulmast.get("planCode")))
			served.set("flagNoCredit", "1");

		served.set("hiv_lapse_flag", getHivFlag());
		
		served.set("sum",ulmast.get("sum"));
		
		
        served.set("name", getName(ulmast.get("nameID")).trim());
		
		try {
			
			String temp[] = getAddress(ulmast.get("contactAddressID"));
			served.set("address1", temp[0]); 
			served.set("address2", temp[1]); 
			
			// Phone is cut to its first 20 characters.
			if ( temp[2].trim().length() < 20)
				served.set("phone", temp[2].trim());
			else
				served.set("phone", temp[2].trim().substring(0, 20));
				
		} catch (Exception e) {
				
			served.set("address1", " "); 
			served.set("address2", " ");
			served.set("phone", " ");
		} 
				
        served.set("payer", getPayer(ulmast.get("policyNo")));         
                    
 		// Rider lines for the receipt come from the premium just computed; startSearch and
 		// getPayPeriod write them under key policyNo+payPeriod.
 		trprider  = premium.getRiderText();
                             
        String premiumText = "";

        String zeroPremium1 = "000000000";
        String zeroPremium2 = "000000000";

                    
        // Old rider lines for the same policy and period are removed first, so writing them again
        // gives no duplicates.
        deleteFromBranchRpRider(served.get("policyNo")+served.get("payPeriod"));
 	}
            

	
/**
 * Deletes every rider line whose rpNo equals the given key, walking forward from the first match.
 */
private void deleteFromBranchRpRider(String rpNo){
    boolean flag;
    
	flag = rprid.equalGreat(rpNo);
	while( flag && (rpNo.compareTo(rprid.get("rpNo")) == 0))
	{
		    rprid.delete();
			flag =	    rprid.next();	
    }
   

}




/**
 * Writes two log lines only; the local counti shadows the field and stays 0.
 */
private void deleteFromBranchRpRider(){
        
        System.out.println("delete branch rprider..............................."+sysdate);
        
        // Local variable, separate from the field counti.
        int counti = 0;
		    
	System.out.println("delete branch rprider..............................."+counti);
    
}

	
	
/**
 * Returns prename abbreviation + first name + " " + last name, or "" when the name id is not
 * found.
 */
private String getName(String nameId) throws Exception{
        
	if ( name.equal(nameId) ){   

             // A name without its person record stops the run with an exception naming the person
             // file and id.
             if ( !nperson.equal(name.get("personID"))){
            		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ")+
                                         nperson.name()+" ("+name.get("personID")+")");
            		
            } 
            return (Prename.getAbb(name.get("preName"))+
                          name.get("firstName")+
                          " "+
                          name.get("lastName"));
      }
         
      return("");       
 }

	

private String[] getAddress(String addressId){
    String temp[] ={" " , " " , " "};
		
	if (  address.equal(addressId)){
    
			String temp2[] = AddressFnc.format2LineAddress(false, address.get("address"), address.get("tumbon"), address.get("zipCode"));
			temp[0] = temp2[0];
			temp[1] = temp2[1];	
		 

 
			// Telephone keys are addressId + "M1" then addressId + "H1"; the first found wins.
			if(telephone.equal(addressId+"M"+"1"))			
		       temp[2] = telephone.get("phoneNo");
		    else if(telephone.equal(addressId+"H"+"1"))		  
				temp[2] = telephone.get("phoneNo");
  
   	}
        
    return(temp);
 }

	
/**
 * Payer name wins when its relation is a substring of "13", e.g. "1" or "3"; then the employer
 * name; otherwise " ".
 */
private String getPayer(String policyNo)
 	{
            
   
	// indexOf tests substring containment, so relation "13" also matches.
	if ( payer.equal(policyNo) && ("13").indexOf(payer.get("relation")) >= 0)
		return(payer.get("payerName"));
	if ( employer.equal(policyNo))
		return(employer.get("employerName"));
     
		

    return(" ");
	 }
 
	
private String getHivFlag(){
        		
		String hivRenewZero =" ";
		
		if ( ulmast.get("hivFlag").equals("Y"))
			hivRenewZero = "H";
		
		       
        return(hivRenewZero);
}
	

/**
 * True only when the sales person exists and highStrid is exactly 10 characters ending in 'C'.
 */
private boolean isTabianOfBranch(String salesId)
 	{

	 if ( sperson.equal(salesId))
		{  
        	int i = sperson.get("highStrid").length();
        	if (  i == 10)
                if ( sperson.get("highStrid").charAt(i-1) ==  'C')
                        return(true);
		}
		
  	return(false);	
  } 		
	
	

 private String getDepNo(String salesId)
 {
	if ( sperson.equal(salesId))
		return(sperson.get("depositNo"));

    return("00000");
		
 }
	

 /**
  * Builds branch + "[" + 3 + "-" + 4 + "-" + rest + "]" + depositNo from an 8-character id; e.g.
  * branch "123" with no sales person gives "123[000-0000-0]00000".
  */
 private String getUnitCode(String salesId, String branch)
 {
  	    String temp = "00000000";   
	    String depositNo = "00000";
	
	     if ( sperson.equal(salesId))
	     {   
	    	 	
	    	     // For highStrid starting with 'A', the id is characters 1 to 8 of the parent
	    	     // strid from the structure file; otherwise it is the sales person's personID.
	    	     if ( (char)sperson.get("highStrid").charAt(0) =='A')
	    	     {   
	             
	    				if ( sstruct.equal(sperson.get("highStrid")))    
	    				    temp =	sstruct.get("parentStrid").substring(1,9);
                
	             }else
	    	    	temp  = sperson.get("personID");
		
	    	    	depositNo = sperson.get("depositNo");
	    	    	
	     }
    
		// temp must have at least 7 characters or substring throws.
		return(branch +"["+temp.substring(0,3)+"-"+
                           temp.substring(3,7)+"-"+
                           temp.substring(7)+"]"+
                           depositNo);
  }		
	

/**
 * Maps mode '4', '2', '1', '0' to "04", "02", "01", "12"; any other mode gives "01".
 */
private String getLastPay(String mode){
 		
		switch (mode.charAt(0)){

	  	 	case '4' : return("04"); 
	     	case '2' : return("02"); 
	     	case '1' : return("01"); 
	     	case '0' : return("12"); 
	  	}        
	     
	     return("01");
	}

	

/**
 * Maps mode '4', '2', '1', '0' to the printed values "3", "6", "12", "1"; any other mode prints
 * "1".
 */
private String getModeToPrint(String mode){
 		switch (mode.charAt(0)){

	  	 	case '4' : return("3");
	     	case '2' : return("6");
	     	case '1' : return("12");
	     	case '0' : return("1");
     	}
	       
    return("1");
}


//-----------------------------------------------------------

private boolean checkReceipt(String policyNo, 
                             String payPeriod,
                             String mode,
                             String effectiveDate){
              
    // reservedRp[0] is the reserved pay period and reservedRp[1] its count, read as a number.
    String reservedRp[] = receipt.getReservedRp(orp, policyNo, payPeriod);
                 
    // Modes '1' and '2' allow at most one reservation, so any existing one blocks a new receipt.
    if ( (mode.charAt(0) == '1' || mode.charAt(0) == '2') 
              && M.ctoi(reservedRp[1]) >= 1)
       return(false);
                 
     // No reservation: the receipt is allowed and lastedPayPeriod keeps the value checkDueDate set
     // in startSearch.
     if ( M.ctoi(reservedRp[1]) == 0)
       return(true);
        
	// Other modes may add a receipt after the reserved one when that next period is due this
	// month; this also moves lastedPayPeriod.
	if ( (checkDueDate(effectiveDate, mode, reservedRp[0])))
		return(true);
     
	return(false);
} 


/**
 * Not yet due is always accepted; otherwise the allowed overdue days are 60 for statuses outside
 * "BF" with flag ' ' or '0', and 31 in every other case.
 */
private boolean checkLapse(String dueDate,
                           String policyStatus1,
                           String flag){
        
        int dif;
		
		// Dates compare as strings, so both must share one fixed-width format.
		if ( dueDate.compareTo(sysdate) >= 0 )
			return(true);
                
		dif = DateInfo.calDay(dueDate, sysdate, new byte[3], new byte[3]);
        System.out.println("in check Lapse ..............diff--->"+dif);
                
        // e.g. 45 days overdue passes for status "I" with flag "0" but fails for status "B".
        if ( ("BF").indexOf(policyStatus1)  < 0 )
		
		{
			
			if ( (flag.charAt(0) == ' ' || flag.charAt(0) == '0')  ){
				
				if ( dif  > 60 )
					return(false);
			} 
			else if  ( dif > 31 )
				return(false);
			
		}
        else if ( dif > 31)
					return(false);
		   
         return(true);
	}



/**
 * Side effect: lastedPayPeriod becomes the period after payPeriod even when the result is false.
 */
private boolean checkDueDate(String effectiveDate,
                            String mode,
                            String payPeriod){
     
                
        // When the given mode differs from the policy's, the period is reset to its first two
        // characters + "01" before advancing.
        if ( !mode.equals(ulmast.get("mode"))){
            
	            payPeriod = payPeriod.substring(0,2)+"01";
        }        	    
        String np = Insure.nextPayPeriod(payPeriod, mode);
        lastedPayPeriod = np;
	            
	    String duedate = Insure.dueDate(mode, effectiveDate, np);
        
        // Compares month with the first six characters of the due date, so a period due in any
        // later month fails.
        if ( M.cmps(month, duedate.substring(0,6)) >= 0)
			return(true);
                
		return(false);
	}

    
/**
 * Accepts only when policyStatus1 is a substring of "I", policyStatus2 is not a substring of "XD",
 * remark is not a substring of "JO", and the plan passes policyPlan.
 */
private boolean checkStatus(String policyStatus1,                                                  
                            String policyStatus2,
                            String remark){
          
		if ( ("I").indexOf(policyStatus1) < 0)
				return(false);
                 
		if ( ("XD").indexOf(policyStatus2) >= 0)
				return(false);
                

                 
		// A remark of "J" or "O" is rejected.
		if ( ("JO").indexOf(remark)  >= 0)
			return(false);
                 
		if (!policyPlan(ulmast.get("planCode")))
			return(false);           
                 
		return(true);
}


/**
 * Plans "48", "49", "NC", "ND" and any code starting with 'Z' get no receipt; an empty code throws
 * at charAt.
 */
private boolean policyPlan(String planCode){
                 
		if ( (planCode.equals("48")) ||  (planCode.equals("49"))
                    || (planCode.charAt(0) == 'Z') || (planCode.equals("NC"))
                    || (planCode.equals("ND")))
               return(false);

		return(true);
}
	
//-----------------------------------------------------------------------------	
//	main method
//-----------------------------------------------------------------------------	
public static void main(String _xx[]) throws Exception
 {
    // Arguments are month and start policy, optionally end policy and branch; three arguments use
    // branch "000". A wrong count prints usage and exits 99; a finished run exits 0.
    if (_xx.length == 2)
      new ULRpReserved(_xx[0],_xx[1]);
    else if ( _xx.length == 3 )
    	new ULRpReserved(_xx[0],_xx[1], _xx[2], "000");
    else if ( _xx.length == 4 )
    	new ULRpReserved(_xx[0],_xx[1], _xx[2], _xx[3]);
    else {
           System.out.println("Usage : ULRpReserved  month startPolicyNo <endPolicyNo> <branch>");
           System.exit(99);
    }
    
    System.exit(0);
 }

 String trider = "";
 
/**
 * _payPeriod is one mode character followed by the period, e.g. "1" + period. Builds the receipt
 * buffer for that period, replaces its rider lines and returns a copy of the buffer; the served
 * file itself is not written here.
 */
public Record getPayPeriod(String policyNo, String _payPeriod) throws Exception
 {                                 
                         
                    
       
        trider = "";
        
        // lastedPayPeriod is the given period itself, not the next one; the printed mode comes
        // from the field mode, not from the prefix.
        lastedPayPeriod = _payPeriod.substring(1);
        
        char mode = _payPeriod.substring(0, 1).charAt(0);
        String payPeriod = _payPeriod.substring(1);
        
        System.out.println("in get payPeriod .......--------------------------------------------------------"+payPeriod);
        
        ulmast.equal(policyNo);
         
				            
        lastEffectiveDate = getLastEffectiveDate(ulmast.get("policyNo"));
        System.out.println("dddddddddddddddd  before.............");
        if(lastEffectiveDate.trim().length()==0)
            lastEffectiveDate = ulmast.get("effectiveDate");
        
        System.out.println("dddddddddddddddd"+lastEffectiveDate+"  "+payPeriod+"  "+policyNo);
        
        // Premium is computed for the requested period from the holiday-adjusted effective date
        // before setDataToRpServed reads it.
        Premium.calculatePremium(policyNo, 
                                      payPeriod, 
                                      lastEffectiveDate);
		
        System.out.println("dddddddddddddddd");
					    
        setDataToRpServed();
  
        System.out.println("dddddddddddddddd");
        String receiptNo = "";
        
        
         String receiptText = "";
		// As in startSearch, no rider lines are written when the premium is not above "0".
		for ( int i=0; i < trprider.size() && M.cmps(served.get("premium"),"0") > 0 ; i++ )
         {
		
			  receiptText = (String)trprider.elementAt(i); 
		
		
			rprid.set("rpNo", served.get("policyNo")+served.get("payPeriod"));
			rprid.set("sequence", receiptText.substring(0, 1));
												
					rprid.set("riderText", receiptText.substring(1));
			
			rprid.set("printdate", sysdate);
			// The new line is copied to rpr before the lookup because equal can load the stored
			// record into the buffer; rpr is what gets inserted.
			Record rpr = rprid.copy();
			if ( rprid.equal(rpr.get("rpNo")+rpr.get("sequence")))
				rprid.delete();
			if (!rprid.insert(rpr))
            {
				throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 rprider ")+ulmast.get("policyNo")+
					" iserror ="+M.itoc(rprid.lastError()));
			}
						                                		
			
		   trider +=rprid.get("riderText");
		 }
                
 	// trider now holds all rider texts of this period joined in order.
 	return(served.copy());
    
} 
 
    
    
 /**
  * Rider text from the last getPayPeriod or eight-argument nextPayPeriod call; each call clears it
  * first.
  */
 public String getRider(){
    
    return(trider);
 }

//-----------------------------------------------------------------------------
    private void setDataToRpServed(String premium[], String effectiveDate) throws Exception{
            
            
        // Same layout as the other overload, but the premium figures come from the array: index 0
        // takes the place of rp, 1 of tp, 2 of rider and 3 of extra, while hpmChange and payment
        // still read the premium field.
        plan = PlanSpec.getPlan(ulmast.get("planCode"));
        String matureDate = Insure.matureDate(ulmast.get("effectiveDate"),
                plan.endowmentYear(ulmast.get("insuredAge")),
                                              plan.code().trim(), 
                nperson.get("birthDate"));
        
		served.set('0');
		
		served.set("branch", ulmast.get("branch"));
		served.set("rpFlag" ,"0");
		served.set("agent" ,getDepNo(ulmast.get("salesID")));
		served.set("typeOfPolicy", "U");
		served.set("policyNo",ulmast.get("policyNo"));
		served.set("paPlan" ,"0");
                    
        
        // e.g. {1000, 200, 30, 50} gives 1000 + 200 + 50 + 30 = 1280.
        served.set("premium", M.addnum(premium[0], premium[1]));
        served.set("premium", M.setlen(M.addnum(premium[3],served.get("premium")),9));
        served.set("premium", M.setlen(M.addnum(premium[2],served.get("premium")),9));
        served.set("extraPrem", M.setlen(premium[3],8));
                    
        served.set("expandSpVipRp",M.setlen(premium[1],9)+
                                      M.setlen(premium[2],9));
		served.set("healthMsg", M.setlen(premium[3],9)+effectiveDate.substring(2));		
		
		served.set("effectiveDate", ulmast.get("effectiveDate") ); 
		served.set("payPeriod",lastedPayPeriod);		
		served.set("dueDate", Insure.dueDate(mode, effectiveDate,
            lastedPayPeriod));
		
		served.set("nextDueDate", Insure.nextDueDate(mode, effectiveDate,
            lastedPayPeriod));
        if ( served.get("nextDueDate").compareTo(matureDate) > 0 )
            served.set("nextDueDate",matureDate);
                    
         if ( this.premium.hpmAdjust().trim().length() > 0)
            served.set("hpmChange", "C"+this.premium.hpmAdjust());
         else
			served.set("hpmChange", " "); 
					
		served.set("unitCode",getUnitCode(ulmast.get("salesID"),
                      ulmast.get("branch")));   
	
		served.set("planCode", ulmast.get("planCode"));
		
		
		served.set("payment",  this.premium.insuredYear()+"/"+this.premium.payYear()+
                              " "+M.stou(" \u00bb\u00d5"));
		
		served.set("mode",getModeToPrint(mode));

		served.set("medical", ulmast.get("medical"));
		served.set("class", ulmast.get("class"));
		
		if (PlanType.isCreditShortPayPlan(ulmast.get("planCode")))
			served.set("flagNoCredit", "1");

		served.set("hiv_lapse_flag", getHivFlag());
		
		served.set("sum",ulmast.get("sum"));
		
		
        served.set("name", getName(ulmast.get("nameID")).trim());
		
		try {
			
			String temp[] = getAddress(ulmast.get("contactAddressID"));
			served.set("address1", temp[0]); 
			served.set("address2", temp[1]); 
			
			if ( temp[2].trim().length() < 20)
				served.set("phone", temp[2].trim());
			else
				served.set("phone", temp[2].trim().substring(0, 20));
				
		} catch (Exception e) {
				
			served.set("address1", " "); 
			served.set("address2", " ");
			served.set("phone", " ");
		} 
				
        served.set("payer", getPayer(ulmast.get("policyNo")));         
 	}

public Vector nextPayPeriod(String policyNo ,
String payPeriod,
String mode,
String lastEffectiveDate,
String premium[],
String sum , Vector rider)  throws Exception{
 

 // Delegates with oneTimePay "N".
 return(nextPayPeriod(policyNo, 
	payPeriod,
mode,
lastEffectiveDate,
premium,
sum,
rider, "N"));
}


/**
 * Builds one receipt from caller-supplied premiums, sum, mode, effective date and rider texts,
 * replacing stored rider lines under policyNo+payPeriod; returns a vector with one copy of the
 * buffer.
 */
public Vector  nextPayPeriod(String policyNo ,
                                 String payPeriod,
                                 String mode,
                                 String lastEffectiveDate,
                                 String premium[],
                                 String sum,
                                 Vector rider,
                                 String oneTimePay)  throws Exception{
                
            
                trider ="";
                // The given period is used as is; no next period is computed.
                lastedPayPeriod = payPeriod; 
                
                this.premium = new Premium();
                System.out.println("premium CLass======="+this.premium+"+++++++++++++++++++"+payPeriod+"  "+lastEffectiveDate);
                
                ulmast.equal(policyNo);                         
                this.lastEffectiveDate = getLastEffectiveDate(ulmast.get("policyNo"));
                if(this.lastEffectiveDate.trim().length()==0)
                    this.lastEffectiveDate = ulmast.get("effectiveDate");
                
                this.premium.calculatePremium(policyNo, 
                                         payPeriod, 
                                         this.lastEffectiveDate);
                // The sum and mode are overridden only in the buffer, not saved.
                ulmast.set("sum", sum);
                ulmast.set("mode", mode);
                // The holiday-adjusted date above serves only the premium calculation; the receipt
                // dates use the caller's date.
                this.lastEffectiveDate = lastEffectiveDate;
                this.mode = mode;
                setDataToRpServed(premium,lastEffectiveDate);
                
                for ( int i=0; i < rider.size();i++ )
                 {
                    String temp = (String)rider.elementAt(i); 
                         
                    rprid.set("rpNo", served.get("policyNo")+served.get("payPeriod"));
                    // Sequence is the position in the vector counted from 1.
                    rprid.set("sequence", M.itoc(i+1));
                                                        
                    System.out.println("---------********------riderText-length = "+temp.trim().length()+" ------"+temp);

                rprid.set("riderText", temp); 
                    rprid.set("printdate", sysdate);
                    Record rpr = rprid.copy();
                    if ( rprid.equal(rpr.get("rpNo")+rpr.get("sequence")))
                        rprid.delete();
                    if (!rprid.insert(rpr))
                    {
                        throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 Insert \u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 rprider ")+ulmast.get("policyNo")+
                            " iserror ="+M.itoc(rprid.lastError()));
                    }
                                                                        
                    trider +=rprid.get("riderText");
                }
                
        Vector tv = new Vector();
        // A one-element vector, matching the shape returned by the receipt-count overload.
        tv.addElement(served.copy());
        return(tv);
 }    


public Vector nextPayPeriod(String policyNo ,
String payPeriod, String noOfReceipt)  throws Exception{
 

 return(nextPayPeriod(policyNo, 
	payPeriod,
	noOfReceipt, false));	
}



/**
 * Returns noOfReceipt receipt records built by getPayPeriod; an unknown policy falls back to mode
 * "1".
 */
public Vector  nextPayPeriod(String policyNo ,
                             String _payPeriod,
                             String noOfReceipt,
                             boolean adv)  throws Exception{
                                    
    String payPeriod;
    
    Vector tvrp = new Vector(); 
                               
    
    // A count of 0 returns an empty vector without touching any file.
    if ( M.ctoi(noOfReceipt)  == 0)
      return(tvrp);
     
      mode = "1";
    
    if ( ulmast.equal(policyNo) )
      mode = ulmast.get("mode");
      
    payPeriod = _payPeriod;
                               
    System.out.println("noOfReceipt.....................11111.............................."+noOfReceipt+" "+_payPeriod);
                    
    premium = new Premium();
     
    lastEffectiveDate = getLastEffectiveDate(policyNo);
    if(lastEffectiveDate.trim().length()==0)
        lastEffectiveDate = ulmast.get("effectiveDate");
    
	System.out.println("noOfReceipt.....................11111.............................."+noOfReceipt+" "+payPeriod);
	
    premium.calculatePremium(policyNo, 
                                  payPeriod, 
                                  lastEffectiveDate);
		
    System.out.println("noOfReceipt.....................11111.............................."+noOfReceipt+" "+payPeriod);
	
    System.out.println("after first CalcuratePremium..............................................."+adv);
    System.out.println("tvrp size ..................................................."+tvrp.size());
    
	for ( int i=0; i < M.ctoi(noOfReceipt);i++ )
 	{
        // Without adv, each pass first advances one period, so for a count of 3 starting at period
        // P the receipts are for next(P), next(next(P)) and the period after that; with adv the
        // same period P is used every pass.
        if ( !adv ){
  	     	payPeriod = Insure.nextPayPeriod(payPeriod,mode);
        }
        
        System.out.println("in loop for ..................................................."+noOfReceipt+" "+payPeriod);
        
	// The mode is prefixed because getPayPeriod strips the first character as the mode.
	tvrp.addElement(getPayPeriod(policyNo,mode+payPeriod));
        trprider.removeAllElements();
	
	}
 	
	return(tvrp);
 }
	

    
}
