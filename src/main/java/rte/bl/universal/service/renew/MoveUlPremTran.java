/*
 * Moves a universal-life policy's pending renewal data from permit files into history files and
 * posts the related amounts to accounts and statements. execute unpacks the caller's arguments,
 * calls moveFile, and wraps either "T" or the error text in a Result. moveFile first checks that
 * the policy, name and person records exist. It then copies and deletes the renew, rp and ulrpdet
 * permit rows, posts COI and fee amounts, and totals first-year and renewal premiums from the
 * premium options. Next it settles any return-CV record, calls InsertAccount, and may cancel an
 * active force record. Last it moves the fee, COI and debt permit rows and updates
 * branch-authorize dates, and closeFiles releases the long-lived handles in a finally block.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.FirstYearPremium;
import utility.service.ServiceException;
import utility.support.DateInfo;
import utility.ul.ULReceipt;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class MoveUlPremTran implements Task
{
    /**
     * Each suffix is appended to a file name below and picks the server that file is opened on:
     * service-side permit and history files use serviceServer, policy, force, fee, debt, AV and
     * return-CV files use ulServer, and the name and person files use personServer.
     */
    String serviceServer     = "@srvservice";
    String ulServer          = "@universal"; 
    String personServer      = "@mstperson";
    
    /**
     * arg must be an Object[] holding a String[] policy key, a rider Vector and a premium-option
     * Vector, in that order; a wrong shape throws ClassCastException, which the catch turns into a
     * -1 Result.
     */
    public Result execute(Object arg)
    {
        try
        {
            Object[] arglist         = (Object [])arg;
            // policyKey needs at least seven entries, passed on as policyType, policyNo, submitNo,
            // prodCd, submitBranch, userID and transactionType. Rider elements are String[] read
            // at indices 1, 4 and 5, and premium-option elements are String[] read at indices 0, 3
            // and 4.
            String [] policyKey      = (String [])arglist [0];
            Vector    rider          = (Vector)arglist [1];            
            Vector    premiumOptions = (Vector)arglist [2];
            
            String    re             = moveFile (policyKey[0], policyKey[1], policyKey[2], 
            								       policyKey[3], policyKey[4], policyKey[5], 
            								       policyKey[6], rider, premiumOptions);

            // Status 0 carries the string from moveFile, which is "T" whenever it returns
            // normally.
            return (new Result (re, 0));
        }
        catch (Exception e)
        {
            e.printStackTrace (System.out);
            // A ServiceException from a failed policy, name or person lookup reaches the caller
            // here as the class name plus its message, with status -1.
            return (new Result (this.getClass().getName()  + ": " + e.getMessage(), -1));        	
        }
    }
    
    private String moveFile(String policyType, String policyNo, String submitNo, 
                            String prodCd,     String submitBranch, 
                            String userID,     String transactionType,
                            Vector rider,      Vector premOption)
    throws Exception
    {
        String accountType     = "B";
        String policyHolder    = "";
        String planID          = "";
        String HEC             = "";
        String statusCode      = "";
        String flag            = "F";
        String policyHolder2   = "";
        String planID2         = "";
        // sysDate stamps every transactionDate, premiumPayDate, receiveDate and cancelDate written
        // during this run.
        String sysDate         = DateInfo.sysDate(); 
        // exCalDate keeps this initial value unless a renew-permit record exists, in which case it
        // takes that record's calDate. The COI, fee, debt and branch-authorize steps all build
        // their keys from it, so it must be set before they run.
        String exCalDate       = M.clears('0',8);
        // Replaced by the avAmount of the last uncancelled force row found in the walk at 200,
        // then passed to InsertAccount.
        String avAmount        = "0"; 
        Mrecord     mrCoiPermit   = null;
        Mrecord     mrCoi         = null;
        Mrecord     mrFeePermit   = null;
        Mrecord     mrFee         = null;
        Mrecord     mrDebtPermit  = null;
        Mrecord     mrDebt        = null;
        Mrecord     mrULPolicy    = null;
        Mrecord     mrName        = null;
        Mrecord     mrPerson      = null;
        Mrecord     mrRpPermit    = null;
        Mrecord     mrRp          = null;
        Mrecord     mrForce       = null;
        Mrecord     mrUlrpdetPermit    = null;
        Mrecord     mrUlrpdet          = null;
        Mrecord     mrReturnCV    = null;
        Mrecord     mrRenewPermit = null;
        Mrecord     mrRenew       = null;
        // rateUlAcc is read by the matching loop at 291, and rateCoiFee collects {"COI" or "FEE",
        // amount} pairs that go to InsertAccount.
        Vector      rateUlAcc      = new Vector ();
        Vector      rateCoiFee     = new Vector ();
        UlStatement ul          = new UlStatement ();
        UlAccount       ulAccount      = new UlAccount (accountType, policyType.toUpperCase(), prodCd);
        
        // For policyType "I" and prodCd "01", these give "irepermit@srvservice" and
        // "ire01@srvservice".
        String     renewPermitFileName = policyType.toLowerCase() + "repermit" + serviceServer;
        String     renewFileName = policyType.toLowerCase() + "re" + prodCd + serviceServer;
        
        String     rpPermitFileName = "";
        String     rpFileName = "";
        // Only an uppercase 'I' takes this branch, giving "irppermit"/"irp01" for prodCd "01";
        // type "O" gives "rpopermit"/"rpo01", and a lowercase "i" falls to the else branch as
        // "rpipermit".
        if (policyType.charAt(0) == 'I')
        {
            rpPermitFileName      = "irppermit" + serviceServer;
            rpFileName            = "irp" + prodCd + serviceServer;            
        }
        else
        {
            rpPermitFileName      = "rp" + policyType.toLowerCase() + "permit" + serviceServer;
            rpFileName            = "rp" + policyType.toLowerCase() + prodCd + serviceServer;            
        } 
        String     ulrpdetPermitFileName = "ulrpdetpermit" + serviceServer;
        String     ulrpdetFileName = "ulrpdet" + prodCd + serviceServer;
         
        try
        {
        mrULPolicy    = CFile.opens ("universallife" + ulServer);
        mrName        = CFile.opens ("name" + personServer);
        mrPerson      = CFile.opens ("person" + personServer);
        mrForce       = CFile.opens ("ulforce" + ulServer);
        mrCoiPermit   = CFile.opens ("uldeductcoipermit" + serviceServer);
        mrCoi         = CFile.opens ("uldeductcoi" + prodCd + serviceServer);
        mrFeePermit   = CFile.opens ("ulfeepermit" + ulServer);
        mrFee         = CFile.opens ("ulfee" + prodCd + ulServer);
        mrDebtPermit  = CFile.opens ("uldebtpermit" + ulServer);
        mrDebt        = CFile.opens ("uldebt" + prodCd + ulServer);
        mrReturnCV    = CFile.opens ("returncv" + ulServer);    
        mrRenewPermit = CFile.opens (renewPermitFileName);
        mrRenew       = CFile.opens (renewFileName);
        // Rows are copied field by field using the permit layout's names, so the history file is
        // expected to have fields with the same names.
        String [] fn = mrRenewPermit.layout ().fieldName ();
                
        // The lookups chain policy, then its nameID, then that name's personID. A miss at any step
        // throws before any file has been written.
        if (!mrULPolicy.equal (policyNo))
            throw new ServiceException (M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));
            
        if (!mrName.equal (mrULPolicy.get ("nameID")))
            throw new ServiceException (M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00aa\u00d7\u00e8\u00cd\u00bc\u00d9\u00e9\u00e0\u00cd\u00d2\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9")); 
            
        if (!mrPerson.equal (mrName.get ("personID")))
            throw new ServiceException (M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00ba\u00d8\u00a4\u00a4\u00c5"));
        
        System.out.println ("submitNo = " + submitNo);
        
        // When a renew-permit row exists it is copied whole, marked renewType "C" with today's
        // date and the submitNo, inserted into history, and then deleted. Without such a row
        // nothing moves and exCalDate keeps its initial value.
        if (mrRenewPermit.equal (policyNo))
        {
            for (int i = 0; i < fn.length; i++)
            {
                mrRenew.set (fn [i], mrRenewPermit.get (fn [i]));
            }
            exCalDate = mrRenew.get ("calDate");
            mrRenew.set ("renewType", "C");
            mrRenew.set ("transactionDate", sysDate);
            mrRenew.set ("submitNo", submitNo);
            mrRenew.insert ();
            mrRenewPermit.delete ();
        }
        System.out.println ("insert ure ok");
        
        // Closed here, as these handles are not in the closeFiles list.
        mrRenewPermit.close();
        mrRenew.close();
        
        mrRpPermit    = CFile.opens (rpPermitFileName);
        mrRp          = CFile.opens (rpFileName);
        String [] rp = mrRpPermit.layout ().fieldName ();
        
        // Each row of this policy is copied with transactionDate overwritten. The walk stops at
        // the first row with a different policyNo, so it depends on a policy's rows being
        // contiguous after the seek key.
        for (boolean stat = mrRpPermit.great (policyNo); stat; stat = mrRpPermit.next ())
        {
            if (!mrRpPermit.get ("policyNo").equals (policyNo))
                break;
            for (int i = 0; i < rp.length; i++)
                mrRp.set (rp [i], mrRpPermit.get (rp [i]));
            mrRp.set ("transactionDate", sysDate);
            mrRp.insert ();
        }
        
        // A second pass re-seeks and deletes. All copies are therefore inserted before any permit
        // row is removed, and a failing insert above leaves every permit row in place.
        for (boolean stat = mrRpPermit.great (policyNo); stat; stat = mrRpPermit.next ())
        {
            if (!mrRpPermit.get ("policyNo").equals (policyNo))
                break;
            mrRpPermit.delete ();
        }
        System.out.println ("insert rpu ok");
        
        mrRpPermit.close();
        mrRp.close();
        
        mrUlrpdetPermit    = CFile.opens (ulrpdetPermitFileName);
        mrUlrpdet          = CFile.opens (ulrpdetFileName);
        String [] ulrpdet = mrUlrpdetPermit.layout ().fieldName ();
        
        
        // The seek key is the uppercased type plus policyNo, and the walk stops when either type
        // or policyNo changes. Rows are copied without restamping any date.
        for (boolean stat = mrUlrpdetPermit.great (policyType.toUpperCase() + policyNo ); stat; stat = mrUlrpdetPermit.next ())
        {
            if ((!mrUlrpdetPermit.get ("policyType").equals (policyType)) || (!mrUlrpdetPermit.get ("policyNo").equals (policyNo)))
                break;
            for (int i = 0; i < ulrpdet.length; i++)
                mrUlrpdet.set (ulrpdet [i], mrUlrpdetPermit.get (ulrpdet [i]));
            mrUlrpdet.insert ();         
        }
        
        for (boolean stat = mrUlrpdetPermit.great (policyType.toUpperCase() + policyNo ); stat; stat = mrUlrpdetPermit.next ())
        {
            if ((!mrUlrpdetPermit.get ("policyType").equals (policyType)) || (!mrUlrpdetPermit.get ("policyNo").equals (policyNo)))
                break;
            mrUlrpdetPermit.delete ();
        }
        
        mrUlrpdetPermit.close();
        mrUlrpdet.close();
        System.out.println ("insert ulrpdet ok");
        
        // Every uncancelled force row overwrites avAmount, so if two rows qualify the later one in
        // key order wins.
        for (boolean stat = mrForce.equalGreat (policyNo); stat; stat = mrForce.next ())
        {
            if (!mrForce.get ("policyNo").equals (policyNo))
                break;
            if (M.itis (mrForce.get ("cancelDate"), '0'))
                avAmount = mrForce.get ("avAmount");
        }
        
        // This first COI-permit walk only collects rates and posts amounts. The rows stay in the
        // permit file until the walk at 435 copies and deletes them, so this walk must come first.
        for (boolean stat = mrCoiPermit.equalGreat (policyType.toUpperCase() + policyNo + exCalDate ); stat; stat = mrCoiPermit.next ())
        {
            if (!mrCoiPermit.get ("policyNo").equals (policyNo) || !mrCoiPermit.get ("transactionDate").equals (exCalDate))
                break;     
            // A row with coi "12.5" adds {"COI", M.addnum("12.5","0",4)} to rateCoiFee and posts
            // that amount as an "RP" COI entry.
            if (!M.itis(mrCoiPermit.get("coi"),'0'))
            {
                String   format="0";
                rateCoiFee.addElement (new String [] {"COI", M.addnum (mrCoiPermit.get ("coi"), format, 4)});
                
                // The policy's own branch and the submitting branch are both passed, with posting
                // type "I".
                ulAccount.coiToAccount("I", policyNo, mrCoiPermit.get("coi"), "RP", mrULPolicy.get("branch"), sysDate, submitBranch, "");
            }  
            
            // The pf field is handled the same way as coi, producing a "FEE" rate entry and a
            // policy-fee posting.
            if (!M.itis(mrCoiPermit.get("pf"),'0'))
            {
                String   format="0";
                rateCoiFee.addElement (new String [] {"FEE", M.addnum (mrCoiPermit.get ("pf"), format, 4)});
                
                ulAccount.policyFeeToAccount("I", policyNo, mrCoiPermit.get("pf"), "RP", mrULPolicy.get("branch"), sysDate, submitBranch, "");
            }
        }      

        
        String firstYearPremRP       	    = "0";
        String renewalPremRP          	 = "0";
        String firstYearPremTP            = "0";
        String renewalPremTP              = "0";
        String firstRiderRP	 	    = "0";
        String renewalRiderRP 	 = "0";
        String firstExtraRP          	    = "0";
        String renewalExtraRP         	 = "0";
        String firstPhAccountRP           = "0";
        String renewalPhAccountRP         = "0";
        String firstUlAccountRP           = "0";
        String renewalUlAccountRP         = "0";                
        String firstPhAccountTP           = "0";
        String renewalPhAccountTP         = "0";
        String firstUlAccountTP           = "0";
        String renewalUlAccountTP         = "0";             
        String reCalDate                  = M.clears('0', 8);
        String balanceDateFG              = ""; 
        String bookType                   = "";
        Vector rider2                     = new Vector ();
        String premSA                     = "";
        String reserveRV                  = "";
        String [] RP                      = null;
        
        // Each premium option is priced on its own, then added to either the first-year or the
        // renewal totals.
        for (int i = 0; i < premOption.size(); i++)
		{
            premSA                  = ((String []) premOption.elementAt (i)) [0];
            reserveRV               = "";
		    String adRider               = ((String []) premOption.elementAt (i)) [3];
		    rider2 = new Vector ();
		    rider2.addElement (adRider);
		    // Element [3] is wrapped alone in a fresh Vector, so RP holds amounts for this option
		    // only.
		    RP     = ULReceipt.rpriderToPremiumUL (rider2);
  
		    // The bucket is chosen from the uppercased type, the option's [0] (premSA) and its
		    // [4].
		    if (FirstYearPremium.firstYearPremium(policyType.toUpperCase(), premSA, ((String []) premOption.elementAt (i)) [4]))
			{
                // RP[0] goes to premium RP, RP[1] to premium TP, RP[2] and RP[5] both to rider,
                // and RP[4] to extra. For example, a first-year option with RP[0]=100, RP[2]=20
                // and RP[5]=3 yields firstYearPremRP 100 and firstRiderRP 23.
                if (!M.itis(RP[0],'0'))
                    firstYearPremRP   = M.addnum (firstYearPremRP, RP[0]);    
                if (!M.itis(RP[1],'0'))
                    firstYearPremTP   = M.addnum (firstYearPremTP, RP[1]);    
                if (!M.itis(RP[2],'0'))
                    firstRiderRP      = M.addnum (firstRiderRP, RP[2]);           
                if (!M.itis(RP[4],'0'))
                    firstExtraRP      = M.addnum (firstExtraRP, RP[4]);        
                if (!M.itis(RP[5],'0'))
                    firstRiderRP      = M.addnum (firstRiderRP, RP[5]); 
            }
		    else 
		    {
                // The renewal branch mirrors the first-year one, with RP[2] and RP[5] both summed
                // into renewalRiderRP.
                if (!M.itis(RP[0],'0'))
                    renewalPremRP   = M.addnum (renewalPremRP, RP[0]);    
                if (!M.itis(RP[1],'0'))
                    renewalPremTP   = M.addnum (renewalPremTP, RP[1]);       
                if (!M.itis(RP[2],'0'))
                    renewalRiderRP  = M.addnum (renewalRiderRP, RP[2]);           
                if (!M.itis(RP[4],'0'))
                    renewalExtraRP  = M.addnum (renewalExtraRP, RP[4]);        
                if (!M.itis(RP[5],'0'))
                    renewalRiderRP  = M.addnum (renewalRiderRP, RP[5]);  
            }
		}
                
        // Each rateUlAcc entry is a String[] of {accUmox, accUmax, accCoi}; its [1] and [2] are
        // added to the PhAccount and UlAccount totals.
        for (int j = 0; j < rateUlAcc.size(); j++)
		{
	        String accUmox  = ((String [])rateUlAcc.elementAt(j)) [0];
	        String accUmax  = ((String [])rateUlAcc.elementAt(j)) [1];
	        String accCoi   = ((String [])rateUlAcc.elementAt(j)) [2];
	        
	        for (int k = 0; k < rider.size(); k++)
		    {
	            String adSA    = ((String [])rider.elementAt(k)) [5];
	            
	            // Only riders whose [5] equals accUmox contribute. [1] selects first-year versus
	            // renewal, and [4] equal to "RP" selects the RP totals while any other value
	            // selects TP.
	            if (adSA.equals (accUmox))
	            {
	                if (FirstYearPremium.firstYearPremium(policyType.toUpperCase(), accUmox, ((String []) rider.elementAt(k)) [1]))
					{
		                if (((String []) rider.elementAt(k)) [4].equals("RP"))
		                {
				            firstPhAccountRP = M.addnum (firstPhAccountRP, accUmax);    
				            firstUlAccountRP = M.addnum (firstUlAccountRP, accCoi);    	            	
		                }
		                else
		                {
				            firstPhAccountTP = M.addnum (firstPhAccountTP, accUmax);    
				            firstUlAccountTP = M.addnum (firstUlAccountTP, accCoi);    	            	
		                }
	                }
		            else 
			        {
		                if (((String []) rider.elementAt(k)) [4].equals("RP"))
		                {
				            renewalPhAccountRP = M.addnum (renewalPhAccountRP, accUmax);    
				            renewalUlAccountRP = M.addnum (renewalUlAccountRP, accCoi);    	            	
		                }
		                else
		                {
				            renewalPhAccountTP = M.addnum (renewalPhAccountTP, accUmax);    
				            renewalUlAccountTP = M.addnum (renewalUlAccountTP, accCoi);    	            	
		                }
			        }
	            }    
		    }
		}
        
        System.out.println ("----------------------------- FOR RP -----------------------------");
        
        System.out.println ("firstYearPrem = " + firstYearPremRP);
        System.out.println ("renewalPrem = " + renewalPremRP);
        System.out.println ("firstRiderPrem = " + firstRiderRP);
        System.out.println ("renewalRiderPrem = " + renewalRiderRP);
        System.out.println ("firstExtraPrem = " + firstExtraRP);
        System.out.println ("renewalExtraPrem = " + renewalExtraRP);
        System.out.println ("firstPhAccount = " + firstPhAccountRP);
        System.out.println ("renewalPhAccount = " + renewalPhAccountRP);
        System.out.println ("firstUlAccount = " + firstUlAccountRP);
        System.out.println ("renewalUlAccount = " + renewalUlAccountRP);
        
        System.out.println ("----------------------------- FOR TP -----------------------------");
        
        System.out.println ("tpFirstYearPrem = " + firstYearPremTP);                
        System.out.println ("tpRenewalPrem = " + renewalPremTP);
        System.out.println ("tpFirstPhAccount = " + firstPhAccountTP);
        System.out.println ("tpRenewalPhAccount = " + renewalPhAccountTP);
        System.out.println ("tpFirstUlAccount = " + firstUlAccountTP);
        System.out.println ("tpRenewalUlAccount = " + renewalUlAccountTP);          
        
        System.out.println ("------------------------------------------------------------------");
        
        // The return-CV row is keyed on the uppercased type plus policyNo. It is stamped with the
        // receive date, branch, transaction type and user, then rewritten.
        if (mrReturnCV.equal (policyType.toUpperCase()+policyNo))
        {
            mrReturnCV.set ("receiveDate", sysDate);
            mrReturnCV.set ("submitBranch", submitBranch);
            mrReturnCV.set ("transactionType", transactionType);
            mrReturnCV.set ("userID", userID);
            mrReturnCV.update ();
            
	        Mrecord     mrLnPermit    = CFile.opens ("ullnpermit" + ulServer);
	        // The loan-permit key is "SC" + type + policyNo + the return-CV transactionDate + "R".
	        if (mrLnPermit.equal ("SC"+policyType.toUpperCase()+policyNo+mrReturnCV.get("transactionDate")+"R"))
            {
                // Computes avAmount minus loanAmount minus loanInterest, with 2 passed as each
                // subtraction's third argument.
                String netAmtRP = M.subnum (M.subnum (mrReturnCV.get("avAmount"), mrLnPermit.get("loanAmount"), 2), mrLnPermit.get("loanInterest"), 2);
            }
        
            // netAmount passes through M.addnum with "0" and 4 before going into the statement.
            ul.insertReturnCV( policyNo, mrULPolicy.get("effectiveDate"), mrULPolicy.get("insuredAge"), M.addnum(mrReturnCV.get("netAmount"),"0",4));
            // The account posting receives a copy of the just-updated return-CV record.
            ulAccount.returncvToAccount ("I", mrReturnCV.copy ());
         }    
       	 
        System.out.println ("update returncv ok");
		
        // The header array leads with "R", the uppercased type, policy, date, both branches,
        // avAmount, product, effective date and insured age. The totals array order must match
        // what InsertAccount reads: the RP premium, rider, extra, PhAccount and UlAccount
        // first/renewal pairs come after the TP premium pair, followed by reCalDate, submitNo and
        // balanceDateFG.
        InsertAccount iacc = new InsertAccount();
        iacc.insertData(new String[] {"R", policyType.toUpperCase(), policyNo, sysDate, submitBranch, mrULPolicy.get("branch"), avAmount, prodCd, mrULPolicy.get("effectiveDate"), mrULPolicy.get("insuredAge")},rider,rateCoiFee, 
                        new String[] {firstYearPremRP, renewalPremRP, firstYearPremTP, renewalPremTP, firstRiderRP, renewalRiderRP, firstExtraRP, renewalExtraRP, firstPhAccountRP, renewalPhAccountRP, firstUlAccountRP, renewalUlAccountRP, reCalDate, submitNo, balanceDateFG} );
        
        // cancel the first active force record and write its account value out as an RP entry
        if (mrULPolicy.get("oldPolicyStatus1").equals("Y") || mrULPolicy.get("oldPolicyStatus1").equals("H"))
        {
	        // This runs only when oldPolicyStatus1 is "Y" or "H", and it stops after the first
	        // uncancelled force row.
	        for (boolean stat = mrForce.equalGreat (policyNo); stat; stat = mrForce.next ())
	        {
	            if (!mrForce.get ("policyNo").equals (policyNo))
	                break;
	                
	            if (M.itis (mrForce.get ("cancelDate"), '0'))
            	{        
                    Mrecord     mrAv	 = CFile.opens ("ulav" + prodCd + ulServer);             
                    
		            // The AV record is reset with '0' before its fields are set. It takes the
		            // force row's avAmount as an "RE" service entry with zero remain, withdrawal
		            // and cm amounts.
		            mrAv.set ('0');
		            mrAv.set ("serviceType","RE");
		            mrAv.set ("policyType", policyType.toUpperCase());
		            mrAv.set ("policyNo", policyNo);   
		            mrAv.set ("transactionDate", sysDate);
		            mrAv.set ("avType", "RP");
	                mrAv.set ("avAmount", mrForce.get ("avAmount"));  
	                mrAv.set ("avRemain", "0.00");  
	                mrAv.set ("wdAmount", "0.00");  
	                mrAv.set ("cmAmount", "0.00");  
	                mrAv.set ("considerFlag", "P");  
	                mrAv.set ("dcFlag", "C");  
	                mrAv.set ("referenceNo", M.clears('0', 10));  
	                mrAv.set ("accountDate", M.clears('0',8));  
	                mrAv.set ("submitBranch", submitBranch); 
		            mrAv.insert ();
		            
		            // The force row is cancelled with today's date, reason "01" and the caller's
		            // userID.
		            mrForce.set ("cancelDate", sysDate);
					mrForce.set ("cancelReason", "01");        	    
	          		mrForce.set ("userID", userID);
					mrForce.update ();
	        	    break;
               }
	        }
        }
        
        String [] feeP = mrFeePermit.layout ().fieldName ();
        
        // At most one fee row moves. Its key is "RE" + type + policyNo + "RENW" + exCalDate + "RP"
        // + exCalDate, so it depends on exCalDate taken from the renew permit.
        if (mrFeePermit.equal("RE"+policyType.toUpperCase()+policyNo+"RENW"+exCalDate+"RP"+exCalDate))
        {
            for (int i = 0; i < feeP.length; i++)
            {
	            mrFee.set (feeP [i], mrFeePermit.get (feeP [i]));
            }        
            mrFee.set ("premiumPayDate", sysDate);
            mrFee.insert ();
            mrFeePermit.delete ();
        }
        System.out.println ("insert fee ok");
        
        String [] coiP = mrCoiPermit.layout ().fieldName ();
        
        // This second COI walk copies each row of this policy and exCalDate, restamps
        // transactionDate, inserts it, and deletes the permit row in the same iteration.
        for (boolean stat = mrCoiPermit.equalGreat (policyType.toUpperCase()+policyNo+exCalDate); stat; stat = mrCoiPermit.next ())
        {
            if (!mrCoiPermit.get ("policyNo").equals (policyNo) || !mrCoiPermit.get ("transactionDate").equals (exCalDate))
                break;        
            for (int i = 0; i < coiP.length; i++)
            {
	            mrCoi.set (coiP [i], mrCoiPermit.get (coiP [i]));
            }           
            mrCoi.set ("transactionDate", sysDate);

            mrCoi.insert ();
            mrCoiPermit.delete ();
        }
        System.out.println ("insert uldeductcoi ok");    

	    String [] debt = mrDebtPermit.layout ().fieldName ();

        // Unlike the COI walk, the debt seek key is policyNo + exCalDate without the type prefix.
        for (boolean stat = mrDebtPermit.great (policyNo+exCalDate); stat; stat = mrDebtPermit.next ())
        {
            if (!mrDebtPermit.get ("policyNo").equals (policyNo) || !mrDebtPermit.get ("transactionDate").equals (exCalDate))
                break;

            for (int i = 0; i < debt.length; i++)
            {
	            mrDebt.set (debt [i], mrDebtPermit.get (debt [i]));
            }
            mrDebt.set ("transactionDate", sysDate);
            mrDebt.insert ();

            // Each moved debt row is also written to the statement by debtType, COI, FEE or EPU,
            // and any other type is only copied. The amount has ".0000" appended as text, so "150"
            // becomes "150.0000".
            if (mrDebt.get("debtType").equals("COI"))
                ul.insertDCOI( policyNo, mrULPolicy.get("effectiveDate"), mrULPolicy.get("insuredAge"), mrDebt.get("debtAmount")+".0000", sysDate, "RP");
            if (mrDebt.get("debtType").equals("FEE"))
                ul.insertDFEE( policyNo, mrULPolicy.get("effectiveDate"), mrULPolicy.get("insuredAge"), mrDebt.get("debtAmount")+".0000", sysDate, "RP");
            if (mrDebt.get("debtType").equals("EPU"))
                ul.insertDEPU( policyNo, mrULPolicy.get("effectiveDate"), mrULPolicy.get("insuredAge"), mrDebt.get("debtAmount")+".0000", sysDate, "RP");
        }
        System.out.println ("insert uldebt ok");
        
        // Both the "RD" and "CD" entries move from exCalDate to sysDate for this policy.
        PersistBranchAuthorize p = new PersistBranchAuthorize ("I");
                
        p.updateTransactionDate ("RD",policyType, policyNo, exCalDate, sysDate);
	    p.updateTransactionDate ("CD",policyType, policyNo, exCalDate, sysDate);
        
        return "T";
        }
        finally
        {
            // Only these eleven handles are closed here; the renew, rp and ulrpdet handles are
            // closed inline where they are used.
            closeFiles (new Mrecord [] {mrULPolicy, mrName, mrPerson, mrForce, mrCoiPermit, mrCoi,
                                        mrFeePermit, mrFee, mrDebtPermit, mrDebt, mrReturnCV});
        }
    }

    /**
     * Each handle is closed in its own try, so one failed close does not stop the rest, and no
     * exception escapes that could replace moveFile's result or original exception.
     */
    private void closeFiles (Mrecord [] files)
    {
        for (int i = 0; i < files.length; i++)
        {
            // A null entry means its opens call was never reached because an earlier step threw.
            if (files [i] == null)
                continue;
            try
            {
                files [i].close ();
            }
            catch (Exception e)
            {
                e.printStackTrace (System.out);
            }
        }
    }
}
