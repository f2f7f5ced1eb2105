/*
 * Builds one printable receipt for a policy and pay period given directly, rather than by receipt
 * number. ULRpReserved supplies the next pay-period record, and its premium must equal the
 * caller's premium. The record's bytes then go to the RteUpdatePrintRpByRequestUL task, which is
 * called with the branch and userID that execute stored in fields. The first record that task
 * returns is given a tax-split field and an agent code and returned in a Vector, or the Vector
 * stays empty when the task returns nothing.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.ul.ULReceipt;

public class RteNewReceiptUL implements Task{
	String userID,branch;
	Mrecord master,nameMaster,personMaster;

	/**
	 * Exactly six elements are required: type, policy, pay period, premium, userID and branch. The
	 * last two are saved in fields because getMasterReceiptForPrint passes them to the update
	 * task.
	 */
	public Result execute(Object o) {
		if (!(o instanceof Object[])) return new Result("Invalid Parameter : String array { typeOfPol policy payperiod,premium,userID,branch}",-1)  ;
		Object p[] = (Object[])o;
		if (p.length == 6) {
		  userID = (String)p[4];
		  branch = (String)p[5];
 		  return getMasterReceiptForPrint((String)p[0],(String)p[1],(String)p[2],(String)p[3]);
		}
		return new Result("Invalid Parameter : String array { typeOfPol policy payperiod,premium,userID,branch}",-1);
	}

	public Result getMasterReceiptForPrint(String typeOfPol, String policyNo, String payPeriod,String premium){
		try{
			Vector nextPeriods,receipts = new Vector();
			RpReserved rpReserved=null ;
			// Only policy types starting with 'U' get a reserved-period helper and an open
			// universallife master; both are used later without further checks.
			if(typeOfPol.charAt(0)=='U') {
				rpReserved = new ULRpReserved() ;
				master = CFile.opens("universallife@universal");
			}
			nameMaster = CFile.opens("name@mstperson");
			personMaster = CFile.opens("person@mstperson");
			Mrecord ulRider = CFile.opens("ulrprider@universal");
            System.out.println("before nextPayPeriod from rpserved................................");
			nextPeriods = rpReserved.nextPayPeriod(policyNo,payPeriod,"1",true);
            System.out.println("after  nextPayPeriod from rpserved................................");
			Record r = (Record)nextPeriods.elementAt(0);
			// A mismatch returns the computed premium with status 1 before anything is sent for
			// update.
			if (M.cmps(premium,r.get("premium")) != 0)
        	 return new Result(r.get("premium"),1);
			nextPeriods.removeAllElements();
			// The update task takes the record as raw bytes in a Vector, so r's contents are
			// copied out here.
			nextPeriods.addElement(r.getBytes());
         System.out.println("before RteUpdatePrintRpByRequestUL...........................................");
			Result rs = PublicRte.getResult("bluniversal",
			"rte.bl.universal.receipt.RteUpdatePrintRpByRequestUL",
			new Object[]{typeOfPol,nextPeriods,branch,userID});
         System.out.println("result from RteUpdatePrintRpByRequestUL........"+rs.status());
			// A failing update task has its value rethrown as the message, and the catch turns it
			// into a status-1 result.
			if (rs.status() != 0) throw new Exception((String)rs.value());
			nextPeriods = (Vector)rs.value();
			// When the update task returns an empty Vector, receipts stays empty and the call
			// still returns status 0.
			if (nextPeriods.size() > 0) {
				// r is reused as the layout for the bytes the update task sent back, which
				// replaces the values computed above.
				r.putBytes((byte[])nextPeriods.elementAt(0));
				if (r.get("typeOfPolicy").charAt(0)=='U') {
					Vector riderList = new Vector();
					// Reads every rider row whose rpNo equals the updated record's rpNo, starting
					// from the first key at or above it.
					for(boolean more=ulRider.equalGreat(r.get("rpNo")); more && r.get("rpNo").compareTo(ulRider.get("rpNo"))==0;more=ulRider.next()) {
						riderList.addElement(ulRider.get("riderText"));
					}
					String reducible = ULReceipt.canReduceTaxUL(riderList);
					r.set("extraPrem",M.subnum(r.get("premium"),reducible));
					r.set("agent","");
					// The agent code follows the same three-way rule: empty, "M"+age+"I", or
					// sex+age+policyStatus1 depending on which master records are found.
					if (master.equal(r.get("policyNo"))) {
						r.set("agent","M"+master.get("insuredAge")+"I");
						if (nameMaster.equal(master.get("nameID")) && personMaster.equal(nameMaster.get("personID")))
							r.set("agent",personMaster.get("sex")+master.get("insuredAge")+master.get("policyStatus1"));

					}
				}
				receipts.addElement(r.copy().getBytes());
			}
			return new Result(receipts,0);
		}catch(Exception e){ return new Result(e.getMessage(),1); }
	}

	private String[] splitRider(String rider) {
		if (rider.trim().length() < 15) {String[] s = {M.stou("\u00aa\u00c7")};return s;}
		int i = (rider.length()-15)/18 ;
		String[] result = new String[1+i];
		result[0] = M.stou("\u00aa\u00c7");
		for (int k=1;k < result.length;k++) {
			result[k] = rider.substring(15+ (k-1)*18,15+ k*18-15);
		}
		return result;
	}


}
