/*
 * Lists every regular-series row for one policy as String[8] arrays in file order. An empty result
 * returns code 1 with a fixed message and the file's last error; otherwise it returns the Vector
 * with code 0.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteSearchRegularseries implements Task{
   public Result execute(Object paraObj) {
      String requestData = (String) paraObj;
      Vector resultVector = new Vector();
      Mrecord regularfile = Masic.opens("regularseries@universal");
      // The scan starts at the first key not below the policy and stops as soon as policyNo
      // differs.
      for (boolean b=regularfile.equalGreat(requestData);b && requestData.compareTo(regularfile.get("policyNo")) == 0;b=regularfile.next()){
         // Callers read fields by position: series number, premium, start, end, statement end,
         // first-year end, total premium and then current account value.
         String[] resultDetail = new String[8];
         resultDetail[0] = regularfile.get("seriesNo");
         resultDetail[1] = regularfile.get("seriesAtPremium");
         resultDetail[2] = regularfile.get("startSeriesDate");
         resultDetail[3] = regularfile.get("endSeriesDate");
         resultDetail[4] = regularfile.get("endStatementSeriesDate");
         resultDetail[5] = regularfile.get("endFirstYearDate");
          resultDetail[6] = regularfile.get("totalPremium");
          resultDetail[7] = regularfile.get("currentAv");
         resultVector.add(resultDetail);
      }
      // A policy with no rows is treated as an error, not as an empty list.
      if (resultVector.size() == 0){
         return new Result(M.stou(" \u00e4\u00c1\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+"Rte Error number = "+ regularfile.lastError(),1);
      }else{
         return new Result(resultVector,0);
      }  
   } 
}
