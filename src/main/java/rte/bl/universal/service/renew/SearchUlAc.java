/*
 * Sums today's PHAccount and ULAccount amounts for TP and RP premium entries in the ulac file of
 * the current accounting month and returns them as a two-string array.
 */
package rte.bl.universal.service.renew;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.service.ServiceException;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

public class SearchUlAc implements Task {

  public SearchUlAc() {
  }

  /**
   * Result code 0 carries the two sums, a ServiceException gives code 2 and any other exception
   * -1, each with the message.
   */
  public Result execute(Object obj) {

    String[] recUlAc = null;
    try {
      recUlAc = searchData((String[])obj);
      return new Result(recUlAc,0);

    } catch (ServiceException e) {
      System.out.println("InsertUlPayPremium error = " +e.getMessage());
      e.printStackTrace(System.out);
      return new Result(e.getMessage(),2);
    } catch (Exception ex) {
      System.out.println("InsertUlPayPremium error = " +ex.getMessage());
      ex.printStackTrace(System.out);
      return new Result(ex.getMessage(),-1);
    }
  }


  public String[] searchData(String[] reqData) throws Exception {

    // Both sums stay "0.0000" when no record matches.
    String[] recUlAc = new String[2];
    recUlAc[0] = "0.0000";
    recUlAc[1] = "0.0000";

    String sysDate = DateInfo.sysDate();
    String processAccDate = AccDateInfo.checkAccDate(sysDate);
    String policyNo      = reqData[0];
    String batchNo       = reqData[1];
    String PHAccount = "0.0000";
    String ULAccount = "0.0000";
    String transactionNoStr = "000";
    boolean b = false;
    String fileName = "ulac"+processAccDate.substring(0,6)+"@universal";
    Mrecord ulac = Masic.opens(fileName);
    // sum today's TP/RP entries for the requested policy
    b = ulac.equalGreat(transactionNoStr+sysDate+batchNo);
    // The scan stops at the first record whose policyNo differs from reqData[1] or whose
    // transactionDate is not today; sums keep four decimals.
    while (b && ulac.get("policyNo").equals(batchNo) && ulac.get("transactionDate").equals(sysDate)) {
      if (ulac.get("premiumType").equals("TP") || ulac.get("premiumType").equals("RP")) {
        PHAccount = M.addnum(PHAccount,ulac.get("PHAccount"),4);
        ULAccount = M.addnum(ULAccount,ulac.get("ULAccount"),4);
      }
      b = ulac.next();
    }
    ulac.close();
    recUlAc[0] = PHAccount;
    recUlAc[1] = ULAccount;

    return recUlAc;
  }
}
