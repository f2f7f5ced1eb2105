/*
 * Posts a loan request or a loan return to the universal account and writes persistence tracking,
 * all from the constructor, which the caller invokes only for its side effects. Nothing happens
 * unless transactionType is a substring of "BF". The constructor builds the UlAccount and
 * PersistTracking used by processAc and processSv, then calls them in that order.
 */
package rte.bl.universal.service.loan;

import manit.M;
import manit.Record;

import utility.service.PersistTracking;
import utility.service.ServiceCentralize;
import utility.support.DateInfo;
import utility.ul.UlAccount;

class ProcessAcAndSv{
	UlAccount ulAccount;
	PersistTracking pt;

	ProcessAcAndSv(
		String transactionType, 
		String branchCode, 
		String ownerCode,
		String action,
		Record rullnint,
		Record rlnrtrn,
		String serviceType,
		String policyNo,
		String userID ) throws Exception {
		
		System.out.println("ProcessAcAndSv transactionType = " + transactionType);
		if ( "BF".indexOf(transactionType) == -1 ) return;
		
		String accountType = ServiceCentralize.getAccountType(transactionType);
		
		// loan returns submitted at branch 002 use account type "P"
		if ( serviceType.compareTo("LT") == 0 ) {
			if (rlnrtrn.get("submitBranch").compareTo("002") == 0 ) {
				accountType = "P";
			}
		}		

		// The upper-cased branch code serves as the policy type for both accounting and tracking.
		String policyType = branchCode.toUpperCase();

		ulAccount 	= new UlAccount(accountType, policyType, ownerCode);
		pt 				= new PersistTracking(ownerCode);
			
		processAc(action, serviceType, ownerCode, rullnint, rlnrtrn);
		
		if (serviceType.compareTo("LQ") == 0) processSv(action, serviceType, userID, rullnint.get("loanDate"), policyType, policyNo, rullnint.get("transactionTime"), ownerCode);
		else if (serviceType.compareTo("LT") == 0) processSv(action, serviceType, userID, rlnrtrn.get("returnDate"), policyType, policyNo, rlnrtrn.get("transactionTime"), ownerCode);
	}
	
	/**
	 * For LQ, posts the request from rullnint and stops if incFlag starts with '0'; otherwise, and
	 * for any other serviceType such as LT, posts the return from rlnrtrn. For that reason the
	 * null rullnint passed by InsertRetLoan is never read, and ownerCode needs at least six
	 * characters for the log lines.
	 */
	private void processAc(
		String action,
		String serviceType,
		String ownerCode, 
		Record rullnint, 
		Record rlnrtrn) throws Exception {
				
		if (serviceType.compareTo("LQ") == 0) {
			System.out.println("ProcessAcAndSv.ProcessAc() insert request ulac" + ownerCode.substring(0,6) + "@universal") ;
			printRecord(rullnint);
			ulAccount.requestLoanToAccount(action, rullnint);
			if ((rullnint.get("incFlag")).charAt(0) == '0') return;
		}
		System.out.println("ProcessAcAndSv.ProcessAc() insert return ulac" + ownerCode.substring(0,6) + "@universal") ;
		printRecord(rlnrtrn);
		ulAccount.returnLoanToAccount(action, rlnrtrn);
	}
	
	private void processSv(
		String action,
		String serviceType,
		String userID,
		String requestDate,
		String policyType, 
		String policyNo, 
		String transactionTime,
		String ownerCode ) 
	throws Exception {

		System.out.println("ProcessAcAndSv.ProcessSv() " + action + " serv" + ownerCode.substring(0,6) +  "@srvservice requestDate = " + requestDate + " policyType = " + policyType + " policyNo = " + policyNo + " serviceType = " + serviceType + " userID = " + userID);
		if (action.charAt(0) == 'I') pt.insert(userID, requestDate, policyType, policyNo, serviceType, transactionTime);
		else if (action.charAt(0) == 'D') {
			if ((serviceType.compareTo("LT") == 0) || ((serviceType.compareTo("LQ")==0) && (M.match(requestDate, 0, DateInfo.sysDate())))) pt.delete(requestDate, policyType, policyNo, serviceType);
			else pt.updateDeleteID(requestDate, policyType, policyNo, serviceType, userID);
		}
	}
	
	void printRecord(Record r){
		String[] fName = r.layout().fieldName();
		for(int i = 0; i < fName.length; i++)
			System.out.print(r.get(fName[i]) + " ");
		System.out.println();	
	}	

}
