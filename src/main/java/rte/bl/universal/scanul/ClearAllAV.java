/*
 * Removes every stored record of one policy from a set of universal-life files, after posting its
 * monthly statement lines to an account with code "D". deleteAllForNewcase positions the universal
 * record on the policy, walks statement months backward from the system month to the
 * effective-date month through deleteStatement, then clears fixed files and finally the yearly
 * interest files. deleteStatement reads the branch from that positioned universal record, so it
 * depends on deleteAllForNewcase having found the policy first.
 */
package rte.bl.universal.scanul;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.support.DateInfo;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class ClearAllAV {
    Mrecord universal=CFile.opens("universallife@universal");
    Mrecord ulrc=CFile.opens("ulrctrl@universal");
    Mrecord regseries=CFile.opens("regularseries@universal");
    Mrecord regdet=CFile.opens("regulardetail@universal");
    Mrecord reglastupdate=CFile.opens("lastupdateregularseries@universal");
    Mrecord histregseries=CFile.opens("historyregularseries@universal");
    Mrecord topupdet=CFile.opens("topupdetail@universal");
    Mrecord tplastupdate=CFile.opens("lastupdatetopupdetail@universal");
    Mrecord balance=CFile.opens("ulbalanceaccount@universal");
    Mrecord ulstate;
    Mrecord ulinterest;
    Mrecord ulinterestpm;
    
    UlStatement statement;
    UlAccount account;

	public ClearAllAV() throws Exception {
	}
	
	public void deleteAllForNewcase(String policyno,String userid) throws Exception {
		// Fails fast when the policy is absent; this lookup also leaves universal positioned for
		// the branch and effective date read below.
		if(!universal.equal(policyno)) throw new Exception(M.stou("Policy Not found in universallife"));
		// ลบ Statement
		String currentmon=DateInfo.sysDate().substring(0,6);
		String fromdate=universal.get("effectiveDate").substring(0,6);
		// Months are six-character strings compared as text, so the current month is processed and
		// the effective month is included; an effective month two months back gives three calls.
		while (currentmon.compareTo(fromdate)>=0) {
			deleteStatement(currentmon,policyno,userid);				
			// Appending "01" gives previousMonth a full date; only its first six characters are
			// kept for the next pass.
			currentmon=DateInfo.previousMonth(currentmon+"01").substring(0,6);
		}
		// ลบ Other Av
		ulrc.start(1);
		deleteAllInFile(policyno,ulrc);
		deleteAllInFile(policyno,balance);
		deleteAllInFile(policyno,regseries);
		deleteAllInFile(policyno,regdet);
		deleteAllInFile(policyno,reglastupdate);
		deleteAllInFile(policyno,histregseries);
		deleteAllInFile(policyno,topupdet);
		deleteAllInFile(policyno,tplastupdate);
		// ลบ Interest
		String currentyear=DateInfo.sysDate().substring(0,4);
		String lastyear=universal.get("effectiveDate").substring(0,4);
		// Year strings are compared as text and the current year is included, so every yearly
		// interest file from the effective year onward is cleared.
		while (lastyear.compareTo(currentyear)<=0) {
			ulinterest=CFile.opens("ulinterest"+lastyear+"@universal");
			ulinterestpm=CFile.opens("ulinterestpermonth"+lastyear+"@universal");
			deleteAllInFile(policyno,ulinterest);
			deleteAllInFile(policyno,ulinterestpm);
			lastyear=M.inc(lastyear);
		}
	}

	/**
	 * Positions at the first key not below policyno and deletes records while policyNo still
	 * matches. It stops at the first differing record, so only the contiguous run at that position
	 * is removed, and nothing is removed when no such record exists.
	 */
	private void deleteAllInFile(String policyno, Mrecord master) {
		boolean have=master.equalGreat(policyno);
		while (have && policyno.compareTo(master.get("policyNo"))==0) {
			master.delete();
			have=master.next();
		}
	}

	/**
	 * Opens the statement file for the month given as fromdate and posts each matching line to the
	 * account. Only COI, FEE, EPU and INT lines are posted and other types are skipped.
	 */
	public void deleteStatement(String fromdate,String policyno,String userid) throws Exception {
		ulstate=CFile.opens("ulstatement"+fromdate+"@universal");
        UlAccount account=new UlAccount("A","U",fromdate);
        boolean have=ulstate.equalGreat(policyno);
        while (have && policyno.compareTo(ulstate.get("policyNo"))==0) {
        	if (ulstate.get("transactionType").compareTo("COI")==0) {
        		account.coiToAccount("D",ulstate.get("policyNo"),M.addnum(ulstate.get("amount"),"0.00",2),ulstate.get("premiumType"),universal.get("branch"),ulstate.get("transactionDate"));
        	} else if(ulstate.get("transactionType").compareTo("FEE")==0) {
        	    account.policyFeeToAccount("D",ulstate.get("policyNo"),M.addnum(ulstate.get("amount"),"0.00",2),ulstate.get("premiumType"),universal.get("branch"),ulstate.get("transactionDate"));
        	} else if(ulstate.get("transactionType").compareTo("EPU")==0) {
        	    account.epuToAccount("D",ulstate.get("policyNo"),M.addnum(ulstate.get("amount"),"0.00",2),ulstate.get("premiumType"),universal.get("branch"),ulstate.get("transactionDate"));
        	} else if(ulstate.get("transactionType").compareTo("INT")==0) {
        	    account.investIntToAccount("D",ulstate.get("policyNo"),M.addnum(ulstate.get("amount"),"0.00",2),ulstate.get("premiumType"),universal.get("branch"),ulstate.get("transactionDate"));
        	}
        	have=ulstate.next();
        }
	}
	
}
