/*
 * Deletes records from one statement file for a Vector of String[] entries. Each entry's first
 * five elements, joined together, form the key. Missing keys are skipped, and the first failed
 * delete returns code 1.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteDeleteUlstatement implements Task{

   public Result execute(Object paraObj) {
      String[] stringArray = null;
      Vector delim = null;
      delim = (Vector)paraObj;
      stringArray = (String[]) delim.elementAt(0);
      // Element 5 of the first entry alone selects the file, and every entry is looked up in that
      // file.
      Mrecord ulstatement = Masic.opens("ulstatement"+stringArray[5]+"@universal");
      
      for (int i=0; i< delim.size(); i++){
         stringArray = (String[])delim.elementAt(i);
         if (ulstatement.equal(stringArray[0]+stringArray[1]+stringArray[2]+stringArray[3]+stringArray[4])){
            if(ulstatement.delete()){
               continue;
            }else{
               return new Result(" Delete Fail "+ ulstatement.lastError(),1);
            }
         }
      } 
  
      return new Result("",0);
   }
}
