/*
 * Lists every top-up row for one policy as String[7] arrays in file order. An empty result returns
 * code 1 with a fixed message and the file's last error; otherwise it returns the Vector with code
 * 0.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteSearchTopupdetail implements Task{
   public Result execute(Object paraObj) {
      String requestData = (String) paraObj;
      Vector resultVector = new Vector();
      Mrecord topupfile = Masic.opens("topupdetail@universal");
      // The scan starts at the first key not below the policy and continues only while policyNo
      // matches.
      for (boolean b=topupfile.equalGreat(requestData);b&& 
        requestData.compareTo(topupfile.get("policyNo")) == 0;b=topupfile.next()){
         // The positions are pay date, premium, account, withdrawal, payment year, then the two
         // last-update dates.
         String[] resultDetail = new String[7];
         resultDetail[0] = topupfile.get("payDate");
         resultDetail[1] = topupfile.get("topupPremium");
         resultDetail[2] = topupfile.get("topupAccount");
         resultDetail[3] = topupfile.get("accWithdrawal");
         resultDetail[4] = topupfile.get("paymentYear");
         resultDetail[5] = topupfile.get("lastUpdateInterest");
         resultDetail[6] = topupfile.get("lastUpdateStatement");
         resultVector.add(resultDetail);
      }
      // A policy with no rows is reported as an error.
      if (resultVector.size() == 0){
         return new Result(M.stou(" \u00e4\u00c1\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+"Rte Error number = "+ topupfile.lastError(),1);
      }else{
         return new Result(resultVector,0);
      }  
   } 
}
