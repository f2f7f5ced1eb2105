/*
 * Cancels a receipt by running the DeleteReceiptForClaim task with branch, receipt number, period
 * and user ID. The task runs remotely or locally, depending on PublicRte.isRemote(). Status 0
 * returns normally; any other status throws an exception carrying the task's result value as its
 * message.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import manit.rte.RemoteTask;
import manit.rte.Result;

import utility.rteutility.LocalTask;
import utility.rteutility.PublicRte;

public class CancelUlReceipt {	
	
	public void cancelReceipt(String submitBranch, String rcpNo, String yymm, String userID) throws Exception{		
		Result rt = null;
		String cm = "rte.search.braaccount.DeleteReceiptForClaim";
		Vector v = new Vector();
		v.addElement(submitBranch);
		v.addElement(rcpNo);
		
		// a six-digit value is cut down to its last four digits
		if(yymm.length()==6)
			v.addElement(yymm.substring(2));
		else
			v.addElement(yymm);
			
		v.addElement(userID);
		
		System.out.println("CancelReceipt submitBranch = "+submitBranch+", rcpNo = "+rcpNo+", yymm = "+yymm+", userID = "+userID+", className = "+cm);
		if(PublicRte.isRemote()){ 
			rt = new RemoteTask("searchbraaccount").exec(cm,v);
		}
		else{
			rt = LocalTask.exec(cm,v);
		}
		int status = rt.status();
		
		System.out.println("CancelReceipt status = "+status);		
		
		if(status == 0){			
			return;
		}else{
			throw new Exception(rt.value().toString());
		}       
	}
}
