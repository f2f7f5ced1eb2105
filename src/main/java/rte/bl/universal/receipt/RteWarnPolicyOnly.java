/*
 * Returns, with status 0, the vector that WarnULPolicy.buildOnlyForPrint builds for one policy
 * number and pay period. The WarnULPolicy object is created with the first six characters of the
 * system date. A non-array parameter gives status -1, and any exception, including a missing
 * element, gives status 2 with its message.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.rte.Result;
import manit.rte.Task;

import utility.support.DateInfo;

public class RteWarnPolicyOnly implements Task {
  public Result execute(Object o) {
    if (!(o instanceof Object[])) 
      return new Result("Invalid Parameter  : Object [] {policyNo,payPeriod}", -1);
      
    Object[] oo = (Object[])o;
    try {
      String policyNo = (String) oo[0];
      String payPeriod = (String) oo[1];     
      // A third element, typeOfPolicy, is optional and only printed; a
      // two-element array is accepted.
      String typeOfPolicy = oo.length > 2 ? (String) oo[2] : null;
      System.out.println("policyNO==========="+policyNo+"  "+payPeriod+"  "+typeOfPolicy);
	  WarnULPolicy warn = new WarnULPolicy(DateInfo.sysDate().substring(0, 6));
       Vector vWarnPolicyOnly = new Vector();
       vWarnPolicyOnly = warn.buildOnlyForPrint(policyNo,payPeriod);
       return new Result(vWarnPolicyOnly, 0);
    }catch(Exception e) {
      return new Result(e.getMessage(), 2);
    }
  }
}
