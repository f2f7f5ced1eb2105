/*
 * Collects one policy's monthly interest rows from a numbered range of files. Element 0 is the
 * policy, and elements 1 and 2 give the range, which includes both ends. Rows are added file by
 * file in order, each as a String[7]. If no row is found in any file, code 1 is returned with the
 * last file's error.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteSearchULPermonth implements Task{

   public Result execute(Object paraObj) {
      String[] requestData = (String[]) paraObj;
      Vector resultVector = new Vector();
      Mrecord peronthfile = null;
      String filename = null;
      // The bounds are parsed as integers, so file names drop leading zeros; "0701" opens
      // "ulinterestpermonth701".
      for(int j=Integer.parseInt(requestData[1]); j<=Integer.parseInt(requestData[2]); j++){
         filename = "ulinterestpermonth"+String.valueOf(j);
         peronthfile = Masic.opens(filename+"@universal");
         // Within each file the scan begins at the first key not below the policy and ends when
         // policyNo changes.
         for (boolean b=peronthfile.equalGreat(requestData[0]);b && requestData[0].compareTo(peronthfile.get("policyNo")) == 0;b=peronthfile.next()){
            String[] resultDetail = new String[7];
            resultDetail[0] = peronthfile.get("startTransactionDate");
            resultDetail[1] = peronthfile.get("endTransactionDate");
            resultDetail[2] = peronthfile.get("summaryDate");
            resultDetail[3] = peronthfile.get("premiumType");
            resultDetail[4] = peronthfile.get("payDate");
            resultDetail[5] = peronthfile.get("interest");
            resultDetail[6] = peronthfile.get("reserve");
            resultVector.add(resultDetail);
         }
      }
      // lastError is read from the file opened last, not from every file.
      if (resultVector.size() == 0){
         return new Result(M.stou(" \u00e4\u00c1\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+"Rte Error number = "+ peronthfile.lastError(),1);
      }else{
         return new Result(resultVector,0);
      }  
   } 
}
