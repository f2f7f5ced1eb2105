/*
 * Deletes records from yearly interest files for a Vector of String[] entries. Each entry chooses
 * its own file and builds its key from five of its elements. Missing keys are skipped, and the
 * first failed delete returns code 1.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteDeleteUlinteresty implements Task{

   public Result execute(Object paraObj) {
      String[] stringArray = null;
      Vector delim = null;
      delim = (Vector)paraObj;
      Mrecord ulinterestfile = null;

      for (int i=0; i< delim.size(); i++){
         stringArray = (String[])delim.elementAt(i);
         // one interest file per year of the entry's date
         ulinterestfile = Masic.opens( "ulinterest" + stringArray[1].substring(0,4) + "@universal");
         // The key order is elements 0, 1, 3, 4 and then 2, not the order in which the elements
         // are stored.
         if (ulinterestfile.equal(stringArray[0]+stringArray[1]+stringArray[3]+stringArray[4]+stringArray[2])){
            if(ulinterestfile.delete()){
               continue;
            }else{
               return new Result(" Delete Fail "+ ulinterestfile.lastError(),1);
            }
         }
      } 
  
      return new Result("",0);
   }
}
