/*
 * Records premium refunds for a universal life policy on surrender. execute copies its seven
 * Object[] parameters into instance fields and derives accDate from surDate.
 * doPersistRefundPremium then reads those fields: it requires the policy's universallife record,
 * turns each qualifying refund row into an eight-column detail, and passes the list to
 * PersistUlRefundPremium for insert and then updateMaster. Every call overwrites the fields, so an
 * instance holds one call's state at a time.
 */
package rte.bl.universal.service.surrender;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.AccDateInfo;

public class PersistRefundPremium implements Task{

	Mrecord mst;

	String transType = "";
	String surDate = "";
	String submitBranch = "";
	String remote = "";
	String accDate = "";
	String permitFlag = "";
	String policyNo = "";
	String userId = "";
	Vector vRpNo;

	public Result execute(Object input){
		try{			
			Object[] param = (Object[])input;
			policyNo = (String)param[0];			
			transType = (String)param[1];
			surDate = (String)param[2];
			submitBranch = (String)param[3];
			userId = (String)param[4];
			// Each element of vRpNo must be a String[], and rows that pass the filter below need
			// at least five entries.
			vRpNo = (Vector)param[5];
			permitFlag = (String)param[6];
	
			accDate = AccDateInfo.checkAccDate(surDate);
			
			doPersistRefundPremium();

			return new Result("Success",0);
		}
		catch(Exception e){
			return new Result(e.getMessage(),-1);	
		}
	}

	private void doPersistRefundPremium() throws Exception {
		
		System.out.println("Cal Ret PersistRefundPremium : ***");
		
		mst = CFile.opens("universallife@universal");
		try{

		if(!mst.equal(policyNo)){
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec")); 			
		}

		PersistUlRefundPremium refund = 
			new PersistUlRefundPremium(accDate, permitFlag, "U");
												
		Vector detailRefund = new Vector();	
		
		System.out.println("vRpNo = "+vRpNo.size());									
		for (int i = 0; i < vRpNo.size(); i++)
		{ 
			String[] dRpNo = (String[]) vRpNo.get(i);
			System.out.println("-----------------------------------------------");
			for (int j = 0; j < dRpNo.length; j++)
			{ 
				System.out.println("j = "+j+", dRpNo[j] = "+dRpNo[j]);
			}
			String[] detail = new String[8]; 
			// A row is skipped when M.itis finds its period, from the third character on, to be
			// '0'; dRpNo[1] needs at least two characters for substring(2).
			if (!(M.itis(dRpNo[1].substring(2),'0')))
				{
					detail[0] = dRpNo[1];	            // payPeriod eve
					detail[1] = dRpNo[0];               // coi
					detail[2] = dRpNo[2];               // addAnnt
					detail[3] = dRpNo[2];               // addWopd
					detail[4] = "0";                    // fundAmt
					detail[5] = mst.get("mode"); 
					detail[6] = mst.get("payDate");
					detail[7] = dRpNo[4];               //type rider
					detailRefund.addElement(detail);
					System.out.println("PayPeriod eve = "+detail[0]);   
				}		
		}
		// With no qualifying rows nothing is inserted or updated, and the finally block still
		// closes the master file.
		if(detailRefund.isEmpty())
			return;
		System.out.println("detailRefund = "+detailRefund.size());
		refund.insert(mst.get("policyNo"),
					  "U",
					  transType,
					  detailRefund,   // vector detail refund
					  surDate,        // process Date 
					  mst.get("effectiveDate"),  // effectiveDate
					  submitBranch,
					  mst.get("branch"),
					  mst.get("planCode"));
		refund.updateMaster("U",
							 mst.get("policyNo"),
							 detailRefund,
							 mst.get("effectiveDate"), 
							 "T",
							 userId);
		}
		finally{
			mst.close();
		}
	}

}
