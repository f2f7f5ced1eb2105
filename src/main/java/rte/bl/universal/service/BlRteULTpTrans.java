/*
 * Writes, updates or deletes top-up transaction records in an "ultp" file named after an
 * accounting date. result unpacks an Object array: element 0 picks the operation (1 insert, 2
 * update, 3 delete), element 1 is a Vector of String rows and element 2 is the accounting date. It
 * returns the chosen method's boolean result wrapped in a Boolean. All three methods look records
 * up by a key made of a literal "U" plus policy number, transaction date and pay period. They then
 * scan forward while the record's policyType, policyNo, transactionDate and payPeriod fields
 * joined together equal that key.
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import rte.Mrte;

import utility.cfile.CFile;
import utility.support.AccDateInfo;
import utility.support.DateInfo;

public class BlRteULTpTrans extends Mrte {

    final int opCode = 1;
    
    /**
     * Every parameter is accepted here, so a malformed array only fails inside result with a cast
     * or index exception.
     */
    public boolean paramOK( Object param) { return true; }
    public Object  result( Object param) throws Exception {

      System.out.println(" -----------------------------  Start BlRteULTpTrans --------------------------  ");
      Vector vTrans = new Vector() ; 
      Object[] allParam =(Object[])param  ;
      // Stays null when op is not 1, 2 or 3, so the caller then receives null instead of a
      // Boolean.
      Boolean out = null ; 

      int op  = ((Integer)allParam[0]).intValue() ; 
      System.out.println(" --- >>> op :"+op);

      String accDate;
      // Runs before the switch, so it applies to every operation, including an unknown op.
      AccDateInfo.checkAccDate(DateInfo.sysDate());
      switch(op) {
  
          // The three cases share one layout: allParam[1] must be a Vector of String arrays and
          // allParam[2] a String appended to "ultp" to name the file.
          case 1 : 
			  vTrans = (Vector)allParam[1] ; 
              System.out.println(" -- >> vTrans.size() "+vTrans.size());
              accDate = (String)allParam[2] ; 
              System.out.println(" -- >> accDate.size() = "+accDate);
              out = new Boolean(insertTrans(vTrans,accDate)) ; 
			  break ;
          case  2:
			  vTrans = (Vector)allParam[1] ; 
              System.out.println(" -- >> vTrans.size() "+vTrans.size());
              accDate = (String)allParam[2] ; 
              System.out.println(" -- >> accDate.size() = "+accDate);
              out = new Boolean(updateTrans(vTrans,accDate)) ; 
              break ;
          case 3 : 
              vTrans = (Vector)allParam[1] ;
              System.out.println(" -- >> vTrans.size() "+vTrans.size());
              accDate = (String)allParam[2] ;
              System.out.println(" -- >> accDate.size() = "+accDate);
              out = new Boolean(deleteTrans(vTrans,accDate)) ;
              
              break; 
      }
      
      return out ; 
     }

     /**
      * Returns false for an empty Vector without opening the file; otherwise only the first row is
      * written, and the result is the outcome of insert.
      */
     boolean insertTrans(Vector vTrans,String accDate) throws Exception {
       System.out.println(" --------------- insertTransj :"+ vTrans.size()+" accDate:"+accDate);
       if(vTrans.size()==0) return false ; 
       boolean insFlag = true;
       String[] data = (String[])vTrans.elementAt(0);
       Mrecord p  = CFile.openbuild("ultp"+accDate+"@universal");
       // The sequence starts at "01". If a record with that key plus "01" exists, the loop walks
       // forward over the following records with the same key fields. Each time a record's
       // sequence compares greater than or equal to the current value under M.cmps, the value is
       // passed through M.addnum. The scan stops at the first record whose key fields differ.
       String sequence = "01" ;
       String fKey = "U"+data[1]+data[2]+data[3];
       System.out.println(" key: "+fKey+sequence);
       boolean found = p.equal(fKey+sequence);
       if(!found){
           insFlag = true;
       }else{
        // find the next free sequence for this key
        while(found){
            if(fKey.equals(p.get("policyType") + p.get("policyNo") +
                    p.get("transactionDate") + p.get("payPeriod"))){
                if(M.cmps(p.get("sequence"),sequence)>=0){
                    sequence = M.addnum(sequence,"1");
                }
            }else{
                break;
            }
            found = p.next();
        }
        System.out.println(" --->sequence :"+sequence);
        insFlag = true;
       }
       System.out.println("  insFlag :"+insFlag);
       // insFlag is true on every path that reaches here, so any non-empty call sets the fields
       // and inserts.
       if(insFlag){
           // Row layout: data[0] to data[11] map in order to the fields below, with the computed
           // sequence placed between payPeriod and mode; data[12] is read only by update and
           // delete.
           p.set("policyType"      ,data[0]);
           p.set("policyNo"        ,data[1]);
           p.set("transactionDate" ,data[2]);
           p.set("payPeriod"       ,data[3]);
           p.set("sequence"        ,sequence);
           p.set("mode"            ,data[4]);
           p.set("topupPremium"    ,data[5]);
           p.set("inputDate"       ,data[6]);
           p.set("pc108"           ,data[7]);
           p.set("ownerBranch"     ,data[8]);
           p.set("submitBranch"    ,data[9]);
           p.set("transactionTime" ,data[10]);
           p.set("userID"          ,data[11]);
           insFlag = p.insert();
       }
       
       System.out.println(" === >> After insert cando : "+insFlag);
       return insFlag;
     }

   /**
    * For each row, scans the records that share the row's key. Those whose userID equals data[11]
    * and whose transactionTime equals data[10] get inputDate set from data[6] and transactionTime
    * set from data[12] passed through DateInfo.unformatTime. The returned flag holds only the most
    * recent update's result, and it is false when nothing matched or the Vector is empty.
    */
   boolean updateTrans(Vector vTrans,String accDate) throws Exception
   {

     System.out.println(" --------------- updateTrans :"+ vTrans.size()+" accDate:"+accDate);
    boolean eof = false ; 
        
    boolean updFlag = false;
    if(vTrans.size()==0) return false ;
     Mrecord ppayt   = CFile.opens("ultp"+accDate+"@universal");
    
     for (int z=0 ; z < vTrans.size(); z++){
      
      String[] data = (String[])vTrans.elementAt(z);

      String userID  = data[11];
      String timeinfo = data[10];
      String inputdate = data[6];
      String time = DateInfo.unformatTime(data[12]);

      String fKey = "U"+data[1]+data[2]+data[3];
      // equalGreat positions at the first record at or after the key, and the loop breaks at the
      // first record whose joined key fields differ.
      eof = ppayt.equalGreat(fKey);
      System.out.println(" --- >>. 1 found :"+eof);
      while (eof){
	    if(fKey.equals(ppayt.get("policyType") + ppayt.get("policyNo")
	        + ppayt.get("transactionDate") + ppayt.get("payPeriod"))){
            
          System.out.println(" --- userID :"+ppayt.get("userID"));   
	      if(ppayt.get("userID").equals(userID)){
	      System.out.println(" --- userID :"+ppayt.get("transactionTime")+" "+timeinfo);  
	      if(ppayt.get("transactionTime").equals(timeinfo)){
	          System.out.println(" time :"+time);
	          ppayt.set("inputDate",inputdate);
	          ppayt.set("transactionTime",time);
	          updFlag = ppayt.update();
	      }
	      }
         }else break;
        eof = ppayt.next(); }
      }
     return updFlag;
  }

     /**
      * Uses the same key scan and the same userID plus data[10] time match as updateTrans, but
      * deletes each matching record. It returns the outcome of the last delete, or false when none
      * matched.
      */
     boolean deleteTrans(Vector vTrans,String accDate) throws Exception {
       System.out.println(" --------------- deleteTrans :"+ vTrans.size()+" accDate:"+accDate);
       boolean eof = false ;
       boolean delFlag = false;
       if(vTrans.size()==0) return false ;
       Mrecord ppayt   = CFile.opens("ultp"+accDate+"@universal");

       for (int z=0 ; z < vTrans.size(); z++){

        String[] data = (String[])vTrans.elementAt(z);

        String userID  = data[11];
        String timeinfo = data[10];
        String inputdate = data[6];
        String time = DateInfo.unformatTime(data[12]);

        String fKey = "U"+data[1]+data[2]+data[3];
        eof = ppayt.equalGreat(fKey);
        System.out.println(" --- >>. 1 found :"+eof);
        while (eof){
  	    if(fKey.equals(ppayt.get("policyType") + ppayt.get("policyNo")
  	        + ppayt.get("transactionDate") + ppayt.get("payPeriod"))){

            System.out.println(" --- userID :"+ppayt.get("userID"));
  	      if(ppayt.get("userID").equals(userID)){
  	      System.out.println(" --- userID :"+ppayt.get("transactionTime")+" "+timeinfo);
  	      if(ppayt.get("transactionTime").equals(timeinfo)){
  	         delFlag = ppayt.delete();
  	      }
  	      }
           }else break;
          eof = ppayt.next(); }
        }
       return delFlag;
    }

}
