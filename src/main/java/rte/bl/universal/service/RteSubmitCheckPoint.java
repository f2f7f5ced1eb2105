/*
 * Remote service that, for op 0, deletes one submission record from the current day's submit file
 * and returns whether the delete happened, wrapped as a Boolean.
 */
package rte.bl.universal.service;

import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class RteSubmitCheckPoint extends Mrte {
    final int opCode = 0;

    public boolean paramOK(Object obj){
        return CheckParam.checkObjectArray(obj, 4);
    }

    /**
     * param holds op, policy number, branch and pay period in that order. Any op other than 0
     * skips the switch and returns false.
     */
    public Object result(Object obj) throws Exception {
        System.out.println(" INNNER RTE CHeck POINT ");
        boolean result = false;
        int op;
        Object[] param = (Object[])obj;
        op = ((Integer) param[0]).intValue();
        System.out.println(" --- >>> op :" + op);
        switch (op) {
            case 0 :
                String policyNo = (String)param[1];
                System.out.println(" -- >> policyNo "+ policyNo);
                String branch = (String)param[2];
                System.out.println(" --- >> branch "+ branch);
                String payPeriod = (String)param[3];
                System.out.println(" --- >>. payPeriod "+ payPeriod);
                result = clearPolicy(branch,policyNo,payPeriod);
                break;
        }
        return new Boolean(result);
    }

    /**
     * Opens the submit file named from DateInfo.sysDate(), so only today's file is searched. The
     * record is found by the key policyNo+payPeriod and deleted only if its payPeriod field also
     * matches. The result of delete() is returned, or false when nothing matched.
     */
    public boolean clearPolicy(String branch, String policyNo,
			String payPeriod) throws Exception {
    	System.out.println(" inner clear Policy :" + branch + " "+ policyNo + " " +payPeriod);	
    	boolean f = false;
		Mrecord file = CFile.openbuild("submit"+DateInfo.sysDate() +"@universal");
		if(file.equal(policyNo+payPeriod)&&payPeriod.equals(file.get("payPeriod"))) {
			f = file.delete();
		}
		System.out.println(" -- >>. f : "+f);	
    	return f;
	}


}
