/*
 * Edits one top-up record whose key is elements 0 and 1 joined together. When element 3 is
 * "Case2", payDate is changed to element 2. Otherwise element 2 goes to lastUpdateInterest and
 * element 3, the same value that chose the branch, goes to lastUpdateStatement. Every failure
 * returns code 1.
 */
package rte.bl.universal.service.help;

import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

public class RteEditTopupdetail implements Task{
   public Result execute(Object paraObj) {
      String[] stringArray = (String[]) paraObj;
      // At least four elements are needed, since this line reads elements 0 to 3.
      System.out.println("Rte== "+stringArray[0]+" "+stringArray[1]+" "+stringArray[2]+" "+stringArray[3]);
      Mrecord topupfile = Masic.opens("topupdetail@universal");
      if(stringArray[3].equals("Case2")){
      if (topupfile.equal(stringArray[0]+stringArray[1])){
         // payDate is part of the key, so the record is deleted and re-inserted
         Record record = topupfile.copy();
         // A second, unchanged copy is kept so the record can be put back if the new insert fails.
         Record original = topupfile.copy();
        record.set("payDate",stringArray[2]);
        if(topupfile.delete()){
         topupfile.putBytes(record.getBytes());
         if (topupfile.insert()){
             return new Result("",0);
          } else{               
            // The message is built before the restore so that it reports the error from the failed
            // insert.
            String msg = " Fail Update isError = "+ topupfile.lastError();
            topupfile.putBytes(original.getBytes());
            // The outcome of this restoring insert is not checked; code 1 is returned either way.
            topupfile.insert();
            return new Result(msg,1);
          }  
         } else{               
            return new Result(" Fail Update isError = "+ topupfile.lastError(),1);
         }  
        
         
      }else{
         return new Result(" Fail Update isError = "+ topupfile.lastError(),1);
      } 
      }else{
        if (topupfile.equal(stringArray[0]+stringArray[1])){
        topupfile.set("lastUpdateInterest",stringArray[2]);
          topupfile.set("lastUpdateStatement",stringArray[3]);
          
        if (topupfile.update()){
            return new Result("",0);
         } else{               
           return new Result(" Fail Update isError = "+ topupfile.lastError(),1);
         }  
         
      }else{
         return new Result(" Fail Update isError = "+ topupfile.lastError(),1);
      } 
      }
  
      
   }
}
