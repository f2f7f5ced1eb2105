/*
 * Seeds universal-life test data for one sales ID. It copies qualifying policies from ordmast into
 * universallife, and for each copied policy copies its receipt from orctrl into ulrctrl. The
 * constructor taking a sales ID does all the work: it walks ordmast by index 3 and calls
 * insertReceipt for each copied policy. main only constructs it from the first command-line
 * argument.
 */
package rte.bl.universal.service.rundataTest;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

public class RteSetMasterUniversal {

	RteSetMasterUniversal() {
		System.out.println(" ---- ");
	}

	/**
	 * Stops at the first record of another sales ID or after 100 copied policies, whichever comes
	 * first.
	 */
	RteSetMasterUniversal(String salesId) throws Exception {

		System.out.println(" -- Universal Life Policy :");
		int count = 0;
		Mrecord ordmast = CFile.opens("ordmast@mstpolicy");
		Mrecord universal = CFile.opens("universallife@universal");

		ordmast.start(3);
		boolean found;
		for (found = ordmast.equalGreat(salesId); found; found = ordmast.next()) {
			if (!(salesId.compareTo(ordmast.get("salesID"))==0))
				break;
			
			if (!(ordmast.get("policyStatus1").compareTo("I")==0 && ordmast.get("branch").equals("007"))) {
				continue;
			} else {
					
				// The year is the first four characters of effectiveDate compared as text, so a
				// date starting 2545 or later qualifies and one starting 2544 does not.
				if ((M.cmps(ordmast.get("effectiveDate").substring(0,4),"2545") >= 0)) {
					// copy record
					universal.set("policyNo", ordmast.get("policyNo"));
					universal.set("nameID", ordmast.get("nameID"));
					universal.set("branch", ordmast.get("branch"));
					universal.set("salesID", ordmast.get("salesID"));
					universal.set("occupationType", ordmast.get("occupationType"));
					universal.set("occupationCode", ordmast.get("occupationCode"));
					// Plan code is fixed and top-up premium is zeroed rather than copied;
					// regularPremium comes from ordmast's lifePremium.
					universal.set("planCode", "UWA");
					universal.set("effectiveDate", ordmast.get("effectiveDate"));
					universal.set("policyStatus1", ordmast.get("policyStatus1"));
					universal.set("policyStatus2", ordmast.get("policyStatus2"));
					universal.set("policyStatusDate1", ordmast.get("policyStatusDate1"));
					universal.set("policyStatusDate2", ordmast.get("policyStatusDate2"));
					universal.set("oldPolicyStatus1", ordmast.get("oldPolicyStatus1"));
					universal.set("oldPolicyStatus2", ordmast.get("oldPolicyStatus2"));
					universal.set("oldPolicyStatusDate1", ordmast.get("oldPolicyStatusDate1"));
					universal.set("oldPolicyStatusDate2", ordmast.get("oldPolicyStatusDate2"));
					universal.set("insuredAge", ordmast.get("insuredAge"));
					universal.set("sum", ordmast.get("sum"));
					universal.set("regularPremium", ordmast.get("lifePremium"));
					universal.set("topUpPremium", "000000000");
					universal.set("mode", ordmast.get("mode"));
					universal.set("payPeriod", ordmast.get("payPeriod"));
					universal.set("rpNo", ordmast.get("rpNo"));
					universal.set("payDate", ordmast.get("payDate"));
					universal.set("dueDate", ordmast.get("dueDate"));
					universal.set("remark", ordmast.get("remark"));
					universal.set("hivFlag", ordmast.get("hivFlag"));
					universal.set("tabianLapseFlag", ordmast.get("tabianLapseFlag"));
					universal.set("benefitRate",ordmast.get("benefitRate"));
					universal.set("contactAddressID", ordmast.get("contactAddressID"));
					universal.set("contactStartDate", ordmast.get("contactStartDate"));
					universal.set("localAddressID", ordmast.get("localAddressID"));
					universal.set("salesChannel", ordmast.get("salesChannel"));
					universal.insert();
					
					
					
					// Runs after the policy insert and its result is ignored, so a missing or
					// failed receipt does not stop the copy.
					insertReceipt(ordmast.get("rpNo"));
					
					count++;
					System.out.println(count + "" + ". " + universal.get("policyNo") + " rpNo. :" + universal.get("rpNo"));
					if (count == 100) {
						break;
					}
				}
			}
		}//end for
		
	}
	
	/**
	 * Opens both receipt files on each call and copies the orctrl record keyed by rpNo. Returns
	 * true when no such receipt exists, otherwise the result of the ulrctrl insert.
	 */
	public static boolean insertReceipt(String rpNo) throws Exception{
		boolean inserted = true;
		Mrecord ulrctrl = CFile.opens("ulrctrl@universal");
		Mrecord orctrl = CFile.opens("orctrl@receipt");
		
		if(orctrl.equal(rpNo)){
			ulrctrl.set("rpNo", orctrl.get("rpNo"));
			ulrctrl.set("policyNo", orctrl.get("policyNo"));
			ulrctrl.set("effectiveDate", orctrl.get("effectiveDate"));
			// Both effective dates take the receipt's effectiveDate, and dueDate takes its
			// requestDate.
			ulrctrl.set("effectiveDateThisPeriod", orctrl.get("effectiveDate"));
			ulrctrl.set("dueDate", orctrl.get("requestDate"));
			// Only the first four characters of payPeriod are kept.
			ulrctrl.set("payPeriod", orctrl.get("payPeriod").substring(0, 4));
			ulrctrl.set("payDate", orctrl.get("payDate"));
			ulrctrl.set("premium", orctrl.get("premium"));
			ulrctrl.set("extraPrem", orctrl.get("extraPrem"));
			ulrctrl.set("sysDate", orctrl.get("sysDate"));
			ulrctrl.set("currentStatus", orctrl.get("currentStatus"));
			ulrctrl.set("originalStatus", orctrl.get("originalStatus"));
			ulrctrl.set("mode", orctrl.get("mode"));
			ulrctrl.set("requestDate", orctrl.get("requestDate"));
			ulrctrl.set("submitNo", orctrl.get("submitNo"));
			ulrctrl.set("gracePeriod", orctrl.get("gracePeriod"));
			ulrctrl.set("printedDate", orctrl.get("printedDate"));
			ulrctrl.set("submitBranch", orctrl.get("submitBranch"));
			ulrctrl.set("userID", orctrl.get("userID"));
			ulrctrl.set("policyYear", "");
			ulrctrl.set("policyMonth", "OO");
			ulrctrl.set("reasonCode", "");
			ulrctrl.set("moneyOk", orctrl.get("moneyOk"));
			inserted = ulrctrl.insert();
		}
		return inserted;		
	}

	/**
	 * Needs at least one argument, the sales ID; without it the array access throws.
	 */
	public static void main(String[] args) throws Exception {
		new RteSetMasterUniversal(args[0]);

	}

}
