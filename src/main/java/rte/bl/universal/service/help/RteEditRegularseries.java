/*
 * Updates one regular-series record. The value of element 4 chooses which key and which fields are
 * used. A record that is not found and a failed update both return code 1 with the file's last
 * error.
 */
package rte.bl.universal.service.help;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteEditRegularseries implements Task{
   public Result execute(Object paraObj) {
      String[] stringArray = (String[]) paraObj;
      Mrecord regularfile = Masic.opens("regularseries@universal");
      // Switches the file to key number 1 before the lookups below.
      regularfile.start(1);
      // In the "Case2" mode the key comes from elements 1 to 3 and only currentAv changes.
      if(stringArray[4].equals("Case2")){
      if (regularfile.equal(stringArray[1]+stringArray[2]+stringArray[3])){
        
        regularfile.set("currentAv",stringArray[0]);
        if (regularfile.update()){
            return new Result("",0);
         } else{               
           return new Result("Fail Update isError = "+ regularfile.lastError(),1);
         }  
         
      }else{
         return new Result(" Fail Update isError = "+ regularfile.lastError(),1);
      } 
      }else{
        // In the other mode the key comes from elements 3 to 5, and element 4 is then part of the
        // key rather than a flag; both end dates and currentAv change.
        if (regularfile.equal(stringArray[3]+stringArray[4]+stringArray[5])){
        regularfile.set("endSeriesDate",stringArray[1]);
          regularfile.set("endStatementSeriesDate",stringArray[2]);
           regularfile.set("currentAv",stringArray[0]);
        if (regularfile.update()){
            return new Result("",0);
         } else{               
           return new Result(" Fail Update isError = "+ regularfile.lastError(),1);
         }  
         
      }else{
         return new Result(" Fail Update isError = "+ regularfile.lastError(),1);
      } 
      }
  
      
   }
}
