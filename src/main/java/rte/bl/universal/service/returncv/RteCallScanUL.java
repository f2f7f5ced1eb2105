/*
 * Task entry point that unpacks a six-string request and passes the same values to the three
 * return calculations of ULScanULMaster_new.
 */
package rte.bl.universal.service.returncv;

import java.util.Vector;

import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.scanul.ULScanULMaster_new;

/**
 * Runs the COI, fee and interest returns of ULScanULMaster_new for one policy and hands back all three
 * vectors.
 */
public class RteCallScanUL implements Task  {

  public RteCallScanUL() {
  }

  public Result execute(Object obj) {
    try {

      // Request order: policyNo, effectiveDate, ownerBranch, startReturnDate, transactionDate,
      // updFlag; a shorter array ends in the catch with code 1.
      String[] arrayStr = (String[])obj;
      String policyNo = arrayStr[0];
      String effectiveDate = arrayStr[1];
      String ownerBranch = arrayStr[2];
      String startReturnDate = arrayStr[3];
      String transactionDate = arrayStr[4];
      String updFlag = arrayStr[5];

      System.out.println(getClass().getName()+" execute(): policyNo        ="+policyNo);
      System.out.println(getClass().getName()+" execute(): effectiveDate   ="+effectiveDate);
      System.out.println(getClass().getName()+" execute(): ownerBranch     ="+ownerBranch);
      System.out.println(getClass().getName()+" execute(): startReturnDate ="+startReturnDate);
      System.out.println(getClass().getName()+" execute(): transactionDate ="+transactionDate);
      System.out.println(getClass().getName()+" execute(): updFlag         ="+updFlag);

      // Only an exact "Y" turns updating on; "y" or any other value runs with doUpdate false.
      boolean doUpdate = updFlag.equals("Y");

      // If a later call throws, the earlier ones have already run, yet the caller gets only code 1
      // and the message.
      Vector vcol = ULScanULMaster_new.returnCOI(ownerBranch,policyNo,effectiveDate,startReturnDate,transactionDate,doUpdate);

      Vector vfee = ULScanULMaster_new.returnFEE(ownerBranch,policyNo,effectiveDate,startReturnDate,transactionDate,doUpdate);

      Vector vintavgpricetr = ULScanULMaster_new.returnINT(ownerBranch,policyNo,effectiveDate,startReturnDate,transactionDate,doUpdate);

      Vector[] list = new Vector[3];
      list[0] = vcol;
      list[1] = vfee;
      list[2] = vintavgpricetr;

      return new Result(list,0);

    } catch (Exception e) {
	    e.printStackTrace(System.out);
      return new Result(e.getMessage(),1);
    }
  }

}
