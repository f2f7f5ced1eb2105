/*
 * Deletes balance-account records for a Vector of String[] entries. Each entry's first two
 * elements are joined to form the key. Missing keys are skipped, and the first failed delete
 * returns code 1 with the file's last error.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteDeleteUlbalanceAccount implements Task{

   public Result execute(Object paraObj) {
      String[] stringArray = null;
      Vector delim = null;
      delim = (Vector)paraObj;
            
      Mrecord ulbalanceaccount = Masic.opens("ulbalanceaccount@universal");

      for (int i=0; i< delim.size(); i++){
    
         stringArray = (String[])delim.elementAt(i);
        
         // Elements are joined with no separator, so each must already have the width the key
         // expects.
         if (ulbalanceaccount.equal(stringArray[0]+stringArray[1])){
            if(ulbalanceaccount.delete()){
     
               continue;
            } else{
               return new Result(" Delete Fail "+ ulbalanceaccount.lastError(),1);
            }
         }
             
      }
  
      return new Result("",0);
   }
}
