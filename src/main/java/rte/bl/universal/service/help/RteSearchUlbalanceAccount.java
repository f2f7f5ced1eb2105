/*
 * Returns a policy's balance rows from a start date up to an end date, each row as a String[3]
 * holding date, RP account and TP account. Element 0 is the policy, element 1 the start and
 * element 2 the end. An empty result returns code 1 with the file's last error.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteSearchUlbalanceAccount implements Task{
   public Result execute(Object paraObj) {
      String[] requestData = (String[]) paraObj;
      Vector resultVector = new Vector();
      Mrecord topupfile = Masic.opens("ulbalanceaccount@universal");
      // The policy and the start date are joined to position the scan, and it stops once policyNo
      // changes or balanceDate goes past element 2; a date equal to element 2 is still included.
      for (boolean b=topupfile.equalGreat(requestData[0]+requestData[1]);b&& 
        requestData[0].compareTo(topupfile.get("policyNo")) == 0&&requestData[2].compareTo(topupfile.get("balanceDate"))>=0;b=topupfile.next()){
         String[] resultDetail = new String[3];
         resultDetail[0] = topupfile.get("balanceDate");
         resultDetail[1] = topupfile.get("rpAccount");
         resultDetail[2] = topupfile.get("tpAccount");
         
         resultVector.add(resultDetail);
      }
      if (resultVector.size() == 0){
         return new Result(M.stou(" \u00e4\u00c1\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+"Rte Error number = "+ topupfile.lastError(),1);
      }else{
         return new Result(resultVector,0);
      }  
   } 
}
