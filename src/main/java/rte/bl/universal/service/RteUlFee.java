/*
 * Records a service fee for a universal-life policy and checks whether one is already on file.
 * execute reads a mode from a String[]. Mode "F" runs check2, which searches half-month fee files
 * and a permit file and returns its code as the Result status. Any other mode inserts a fee record
 * through insertUlFee: for "NA" into an accounting-date file with a 50 charge, otherwise into the
 * permit file with no charge. The date string today is fetched once per execute call and shared by
 * the helpers, so they rely on execute setting it first.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.ServiceCentralize;
import utility.support.AccDateInfo;
import utility.support.DateInfo;
import utility.ul.UlAccount;

/**service type "ST", fee amount 50
 * 1.Check fee record of policy
 * 2.Insert fee record
 *
 */
public class RteUlFee implements Task{
	Mrecord cfile=null;
	/**
	 * Characters 0-6 serve as the year-month part of file names and comparisons, and characters
	 * 6-8 as the day of month.
	 */
	String today;

	public Result execute(Object obj){
		try{
			// param holds mode, policy number, branch and user ID, plus a receipt number at index
			// 4 for insert modes only; a missing index throws and ends up as status -1.
			String[] param = (String[])obj;//receive String[] type
			String mode = param[0];
			String policyNo = param[1];
			String branch = param[2];
			String userID = param[3];
			today = DateInfo.sysDate();
			System.out.println("SysDate : "+today);
			switch(mode){
			//check fee
			case "F":
				int m = check2(policyNo,branch,userID);
				// The check result travels as the Result status (1, 0 or 2 from check2) with an
				// empty message.
				return new Result("",m);

			//insertFee
			default :
				String rcpNo = param[4];
				switch(mode){
				case "NA" :
					// The token returned by AccDateInfo.checkAccDate(today) becomes part of the
					// fee file name.
					insertUlFee(policyNo, branch, userID, AccDateInfo.checkAccDate(today),rcpNo);
					break;
				default :
					insertUlFee(policyNo, branch, userID, "permit",rcpNo);
					break;
				}
				return new Result("",0);
			}
		}catch(Exception e){
			e.printStackTrace(System.out);


			// Any failure, including the insert error thrown by insertUlFee, becomes status -1
			// carrying the exception message.
			return new Result(e.getMessage(),-1);
		}
	}
	
	/**
	 * Searches up to three fee files in a fixed order and stops at the first one holding this
	 * policy's FEE record. It returns 1 when that record is dated today by the same user, and 0
	 * when it has another date or user. It returns 2 when nothing is found or the permit record is
	 * from an earlier month.
	 */
	private int check2(String policyNo,String branch,String userID)throws Exception{
		System.out.println("Send ------> "+policyNo+"\t"+userID);
		Object fFee = null;
		// Only in the second half of the month is the "30" file searched first: day "20" compares
		// greater than "15" so it is read, while day "15" or "10" goes straight to the "15" file.
		if(today.substring(6, 8).compareTo("15")>0){
			Mrecord cfile = CFile.opens("ulfee"+today.substring(0, 6)+"30@universal");

	        // The key is the policy's FEE prefix padded with 99999999, and the field checks below
	        // discard a record of another policy or transaction type, so falling through means not
	        // found in this file.
	        if(cfile.less("STU"+policyNo+"FEE"+"99999999")){
	        	System.out.println("-------> Account 30 true");
	        	if(cfile.get("policyNo").equals(policyNo) && cfile.get("transactionType").equals("FEE")){
	        		System.out.println("Found PolicyNo : " + policyNo);
	        		if(cfile.get("transactionDate").equals(today) && cfile.get("userID").equals(userID)){
	        			//submit reprint
	        			System.out.println("transactionDate = userID");
	        			cfile.close();
	        			return 1;
	        		}else{
	        			System.out.println("transactionDate != userID");
	        			cfile.close();
	        			return 0;
	        		}
	        	}
			}
			cfile.close();
		}

		// Reached when the "30" file was skipped or held no matching record.
		Mrecord cfile = CFile.opens("ulfee"+today.substring(0, 6)+"15"+"@universal");

        if(cfile.less("STU"+policyNo+"FEE"+"99999999")){
        	System.out.println("---------> Account 15 true");
        	if(cfile.get("policyNo").equals(policyNo) && cfile.get("transactionType").equals("FEE")){
        		System.out.println("Found PolicyNo : " + policyNo);
        		if(cfile.get("transactionDate").equals(today) && cfile.get("userID").equals(userID)){
        			//submit reprint
        			System.out.println("transactionDate = userID");
        			cfile.close();
        			return 1;
        		}else{
        			System.out.println("transactionDate != userID");
        			cfile.close();
        			return 0;
        		}
        	}
		}
		cfile.close();
		// The permit file name carries no month, so a record found there may be old.
		cfile = CFile.opens("ulfee"+"permit"+"@universal");

        if(cfile.less("STU"+policyNo+"FEE"+"99999999")){
        	System.out.println("------------> Account permit true");
        	if(cfile.get("policyNo").equals(policyNo) && cfile.get("transactionType").equals("FEE")){
        		System.out.println("Found PolicyNo : " + policyNo);
        		//fee record from an earlier month
        		if(M.cmps(today.substring(0, 6), (cfile.get("transactionDate").substring(0, 6)))>0){
        			// A record whose year-month part is earlier than today's makes cmps positive,
        			// and the policy is treated as having no fee this month, the same answer as
        			// not found.
        			cfile.close();
        			return 2;
        		}
        		if(cfile.get("transactionDate").equals(today) && cfile.get("userID").equals(userID)){
        			//submit reprint
        			System.out.println("transactionDate = userID");
        			cfile.close();
        			return 1;
        		}else{
        			System.out.println("transactionDate != userID");
        			cfile.close();
        			return 0;
        		}
        	}
		}
		cfile.close();
        return 2;
	}
	
	/**
	 * Reads the policy's "RP" fee record from the permit file first. No record, an earlier-month
	 * record, or a same-day record by the same user gives 1; a same-day record by another user
	 * gives 0. Otherwise the record's day picks the current month's "15" or "30" file to repeat
	 * the same-day test.
	 */
	private int check(String policyNo,String branch,String userID)throws Exception{
		System.out.print("Send ------> "+ policyNo+"\t"+userID);
        Mrecord cfile = CFile.opens("ulfee"+"permit"+"@universal");
        String fTransDate = null;
        String fUser = null;
        if(cfile.less("STU"+policyNo+"FEE"+"99999999")){
			if(cfile.get("policyNo").equals(policyNo) && cfile.get("transactionType").equals("FEE")
					&& cfile.get("premiumType").equals("RP")){
				fTransDate = cfile.get("transactionDate");
        		fUser = cfile.get("userID");
			}
		}
		System.out.println("fTransDate : " + fTransDate + " fUser : " + fUser);

		if(fUser == null && fTransDate == null){
			//fee flag user submit first time
			return 1;
		}else{				
			if(today.equals(fTransDate) && fUser.equals(userID)){
				//Submit reprint Fee Rcp
				return 1;
			}else if(today.equals(fTransDate)&& !fUser.equals(userID)){
				//Another 1 fee per/month per/policyNo
				return 0;
			}else if(today.substring(0, 6).compareTo(fTransDate.substring(0,6))>0){
				//fee record from an earlier month
				System.out.println("fmonth ! this month");
	    		return 1;
			}
			
    	}
		cfile.close();

		//fee record in days 1-15
		if(fTransDate.substring(6, 8).compareTo("16")<0){
    		// A record day from "01" to "15" compares below "16" and selects the first-half file.
    		cfile =CFile.opens("ulfee"+today.substring(0, 6)+"15"+"@universal");

				if(cfile.less("STU"+policyNo+"FEE"+"99999999")){
					System.out.println("15 true");
					if(cfile.get("policyNo").equals(policyNo) && cfile.get("transactionType").equals("FEE")
							&& cfile.get("premiumType").equals("RP")){
						System.out.println("Found PolicyNo : " + policyNo);
						if(cfile.get("transactionDate").equals(today) && cfile.get("userID").equals(userID)){
		    				//submit reprint
							System.out.println("transactionDate = userID");
							cfile.close();
		    				return 1;
		    			}else{
		    				System.out.println("transactionDate != userID");
		    				cfile.close();
		    				return 0;
		    			}
					}
				}
				cfile.close();
    	}
		//fee record after day 15
    	 if(fTransDate.substring(6, 8).compareTo("15")>0){

    		// A record day from "16" onward compares above "15" and selects the second-half file.
    		cfile =CFile.opens("ulfee"+today.substring(0, 6)+"30"+"@universal");

			if(cfile.less("STU"+policyNo+"FEE"+"99999999")){
				System.out.println("30 true");
				if(cfile.get("policyNo").equals(policyNo) && cfile.get("transactionType").equals("FEE")
						&& cfile.get("premiumType").equals("RP")){
					System.out.println("Found PolicyNo : " + policyNo);
					if(cfile.get("transactionDate").equals(today) && cfile.get("userID").equals(userID)){
	    				//submit reprint
	    				System.out.println("transactionDate = userID");
	    				cfile.close();
	    				return 1;
	    			}else{
	    				System.out.println("transactionDate != userID");
	    				cfile.close();
	    				return 0;
	    			}
				}
			}
    	}
		return 1;
	}
	
	private void insertUlFee(String policyNo,String branch,String userID,String check,String rcpNo)throws Exception{

		Mrecord cfile = CFile.opens("ulfee"+check+"@universal");
		String runningNo="01";
		// premiumType holds a running number per policy per day. The first fee gets "01", but if
		// the record found by less is this policy's and dated today, its number goes through M.inc
		// so a repeat print the same day is numbered after it.
		if(!check.equals("permit")){
			if(cfile.less("STU"+policyNo+"FEE"+"99999999")){
				if(cfile.get("policyNo").equals(policyNo) && cfile.get("transactionDate").equals(today)){
					System.out.println("print statement > 1 in 1 day");
					runningNo =M.inc(cfile.get("premiumType"));
				}
			}
		}
		
		cfile.set("serviceType" , "ST");
		cfile.set("policyType" , "U");
		cfile.set("policyNo" , policyNo);
		cfile.set("transactionType" , "FEE");
		cfile.set("transactionDate" , today);
		cfile.set("premiumType" , runningNo);
		cfile.set("premiumPayDate" , today);
		// Permit records carry fee "0"; only accounting-date files record the 50 charge that is
		// also posted below.
		if(check.equals("permit"))
			cfile.set("feeAmount" , "0");
		else
			cfile.set("feeAmount" , "50");
		cfile.set("rcpNo" , rcpNo);
		cfile.set("considerFlag" , "P");
		cfile.set("dcFlag" , "C");
		cfile.set("referenceNo" , "0000000000");
		cfile.set("accountDate" , "00000000");
		cfile.set("submitBranch" , branch);
		cfile.set("userID" , userID);
		//insert fee flag
		if(cfile.insert()){
			// Posting happens only after the fee record is stored and only if universallife has
			// the policy. The account branch comes from the universallife record, and the
			// submitting branch from the caller.
			if(!check.equals("permit")){
						// insert to universallife Account
					Mrecord cfileUl = CFile.opens("universallife@universal");
					if(cfileUl.equal(policyNo)){
						new UlAccount(ServiceCentralize.getAccountType("F"),cfile.get("policyType"),cfile.get("transactionDate")).statementFeeToAccount("I",policyNo,"50.00", cfileUl.get("branch"), branch, cfile.get("transactionDate"), rcpNo);
						System.out.println("Insert FEE to Account SUCCESS");
					}
					cfileUl.close();
			}
		}else{
			// A failed insert skips the account posting and throws with the file's lastError,
			// which execute turns into status -1.
			throw new Exception("Insert Faile ERROR : "+cfile.lastError());
		}
		System.out.println("insert Success");
		cfile.close();
	}

}
