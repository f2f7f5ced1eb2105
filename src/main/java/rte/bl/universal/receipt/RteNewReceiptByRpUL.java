/*
 * Builds one printable receipt for an existing receipt number. It looks the number up in the
 * ulrctrl control file to get the policy, pay period and premium, then asks ULRpReserved for the
 * next pay-period record. It returns the record's premium with status 1 when that premium differs
 * from the stored one. Otherwise it fills the tax-split and agent fields and returns a Vector
 * holding the record's bytes. The master, name and person files are kept in fields and read again
 * while the record is filled in.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.ul.ULReceipt;

public class RteNewReceiptByRpUL implements Task {
	String userID,branch;
	Mrecord master,nameMaster,personMaster;

    /**
     * Expects an Object[] holding the policy type at index 0 and the receipt number at index 1;
     * anything that is not an array gets status -1.
     */
    public Result execute(Object o) {
    	if (!(o instanceof Object[])) return new Result("Invalid Parameter : String array { typeOfPol,rpNo }",-1)  ;
    	Object p[] = (Object[])o;
    	return getMasterReceiptForPrint((String)p[0],(String)p[1]);
    }

	public Result getMasterReceiptForPrint(String typeOfPol, String rpNo){
		try{
			Mrecord ulrctrl = null  ;
			if(typeOfPol.charAt(0)=='U')
				ulrctrl = CFile.opens("ulrctrl@universal")  ;
			// The control file is opened only for types starting with 'U', so any other type, or a
			// receipt number with no control record, throws here and comes back as status 1 from
			// the catch below.
			if(ulrctrl == null || !ulrctrl.equal(rpNo))
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8"));
			String policyNo = ulrctrl.get("policyNo");
			String payPeriod = ulrctrl.get("payPeriod");
			String premium = ulrctrl.get("premium");
			Vector nextPeriods,receipts = new Vector();
			RpReserved rpReserved=null ;
			if(typeOfPol.charAt(0)=='U') {
				rpReserved = new ULRpReserved() ;
				master = CFile.opens("universallife@universal");
			}
			nameMaster = CFile.opens("name@mstperson");
			personMaster = CFile.opens("person@mstperson");
			Mrecord ulRider = CFile.opens("ulrprider@universal");
            System.out.println("before nextPayPeriod from rpserved................................");
			// Only the first returned record is used; the arguments "1" and true are passed as
			// they stand.
			nextPeriods = rpReserved.nextPayPeriod(policyNo,payPeriod,"1",true);
            System.out.println("after  nextPayPeriod from rpserved................................");
			Record r = (Record)nextPeriods.elementAt(0);
			r.set("rpNo",rpNo);
			// A premium that differs from the control record ends the call with the freshly
			// computed premium as the value and status 1, so the caller can see the expected
			// amount.
			if (M.cmps(premium,r.get("premium")) != 0) return new Result(r.get("premium"),1);
			nextPeriods.removeAllElements();
			nextPeriods.addElement(r.getBytes());
			// The vector was just refilled with one byte array, so this branch runs, and putBytes
			// reloads r from its own bytes.
			if (nextPeriods.size() > 0) {
				r.putBytes((byte[])nextPeriods.elementAt(0));
				if (r.get("typeOfPolicy").charAt(0)=='U') {
					Vector riderList = new Vector();
					// equalGreat positions on the first rider key not below rpNo, and the loop
					// stops at the first row whose rpNo differs, collecting every rider text for
					// this receipt in key order.
					for(boolean more=ulRider.equalGreat(r.get("rpNo")); more && r.get("rpNo").compareTo(ulRider.get("rpNo"))==0;more=ulRider.next()) {
						riderList.addElement(ulRider.get("riderText"));
					}
					String reducible = ULReceipt.canReduceTaxUL(riderList);
					// extraPrem is the premium minus the tax-reducible part; for example, premium
					// 1200 with 200 reducible gives 1000.
					r.set("extraPrem",M.subnum(r.get("premium"),reducible));
					r.set("agent","");
					if (master.equal(r.get("policyNo"))) {
			          // The agent field stays empty when the policy is missing, becomes
			          // "M"+age+"I" when only the policy is found, and becomes
			          // sex+age+policyStatus1 when the name and person records are also found.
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
