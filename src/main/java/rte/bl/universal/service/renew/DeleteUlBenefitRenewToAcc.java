/*
 * Reverses or removes the accounting entries of one submission in a monthly account file, named
 * from the first six characters of yyyymmdd. Only entries with acType 550, 551, 701 or 702 are
 * touched. An entry whose accountFlag is "Y" gets a reversing copy inserted, with the reversed
 * type from ULAccode, debit and credit swapped, and adjustFlag "Y". Any other such entry is
 * deleted. If the month's file does not exist, the method returns without doing anything.
 */
package rte.bl.universal.service.renew;

import manit.M;
import manit.Mrecord;
import manit.Record;

import utility.cfile.CFile;
import utility.ul.ULAccode;

public class DeleteUlBenefitRenewToAcc {
 
	Mrecord ac = null;
	
	public DeleteUlBenefitRenewToAcc() {
	}
	
	public void doDeleteAccount( String yyyymmdd , String submitNo ) throws Exception {
		
		System.out.println("  $$$$$$$$$$$$$$$$$$$$ doDeleteAcount : " + submitNo + " $$$$$$$$$$$$$$$$$$ ");
		
		// For example, "20240315" selects "ulac202403@universal". Input shorter than six
		// characters throws.
		String filename =  "ulac"+ yyyymmdd.substring(0,6)+"@universal";
		if( ! CFile.isFileExist( filename ) ) return;
		ac = CFile.opens(filename);
		
		// Switches to key index 3; the equal(submitNo) lookup and the loop condition depend on
		// records being ordered by submitNo under this index.
		ac.start(3);
		boolean found = ac.equal( submitNo );
		
		while( found && submitNo.compareTo( ac.get("submitNo")) == 0 ) {
			
			if (M.cmps(ac.get("acType"), "550") == 0 || M.cmps(ac.get("acType"), "551") == 0 || 
					M.cmps(ac.get("acType"), "701") == 0 || M.cmps(ac.get("acType"), "702") == 0 ) {
				
				if( ac.get("accountFlag").equals("Y") ) {
					Record aRec = ac.copy();
					String reverAc = ULAccode.getReversePremiumType(aRec.get("acType"));
					System.out.println(" ------------ >>>>  yyyymmdd :"+yyyymmdd+" submitNo. :"+submitNo);
					aRec.set("acType", reverAc);
					// A dcFlag that is neither 'D' nor 'C' is copied unchanged into the reversing
					// entry.
					if (ac.get("dcFlag").charAt(0) == 'D') 
						aRec.set("dcFlag", "C");
					else if (ac.get("dcFlag").charAt(0) == 'C')
						aRec.set("dcFlag", "D");
					aRec.set("adjustFlag", "Y");
					ac.insert(aRec);
						
				}else  {
					ac.delete();
				}
			}
			found = ac.next();
		}
	}
}
