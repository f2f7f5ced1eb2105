/*
 * Deletes matching records from a numbered range of monthly interest files. The input is a Vector
 * of String[] entries, and each entry's first five elements joined together form a key. Every file
 * in the range is opened, and each key is looked up in it. Keys that are not found are skipped.
 * The first failed delete stops the task with code 1, and deletes already done are not undone.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteDeleteULPermont implements Task{

   public Result execute(Object paraObj) {
      String[] stringArray = null;
      Vector delim = null;
      delim = (Vector)paraObj;
      // the month range is taken from the first entry
      stringArray = (String[]) delim.elementAt(0);
      Mrecord ulinterestpermonth = null;
      // Elements 5 and 6 are parsed as integers and the range includes both ends; the file name
      // uses the integer form, so "0701" gives "ulinterestpermonth701".
      for(int j=Integer.parseInt(stringArray[5]); j<=Integer.parseInt(stringArray[6]); j++){
         ulinterestpermonth = Masic.opens("ulinterestpermonth" + String.valueOf(j) + "@universal");
         for (int i=0; i< delim.size(); i++){
            String[] keyArray = (String[])delim.elementAt(i);
            // The same key list is tried against every file in the range.
            if (ulinterestpermonth.equal(keyArray[0]+keyArray[1]+keyArray[2]+keyArray[3]+keyArray[4])){
               if(ulinterestpermonth.delete()){
             
                  continue;
               } else{
                  return new Result(" Delete Fail "+ ulinterestpermonth.lastError(),1);
               }
            }
     
         }
      }
      return new Result("",0);
   }
}
