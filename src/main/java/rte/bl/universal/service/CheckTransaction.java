/*
 * Keeps a per-policy log of service transactions in servuniversal. insertTransaction adds an entry
 * marked active with deleteID "0000000". deleteTransaction marks an entry deleted by storing the
 * user ID in deleteID. getAllTransaction lists active entries in a date range, newest first, and
 * getTranDesc turns a two-letter service type into a description. Delete and list both start from
 * a key of policy type plus policy number plus an upper bound and walk backward, so they depend on
 * the file being ordered by policy, then date and time.
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.service.EmployeeInfo;

public class CheckTransaction {
 public static void insertTransaction(String polType,String polNo,String tranDate,String tranTime,String transType,String userId,String searchKey) throws Exception{
    Mrecord p = CFile.opens("servuniversal@universal");
    p.set(' ');
    p.set("userID",userId);
    p.set("policyType",polType);
    p.set("policyNo",polNo);
    p.set("serviceDate",tranDate);
    // serviceTime takes exactly the first six characters, so a shorter time is first extended by
    // the shortfall; for example "930" has a shortfall of 3.
    if(tranTime.trim().length()<6)
       tranTime += M.clears('0',6-tranTime.trim().length());
    p.set("serviceTime",tranTime.substring(0,6));
    p.set("serviceType",transType);
    p.set("searchKey",searchKey);
    p.set("deleteID","0000000");
    // A failed insert throws, with the file name and M.itoc of lastError appended to the message.
    if(p.insert() == false)
        throw new Exception(
        M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 ")+p.name()+" error :"+M.itoc(p.lastError()));
 }
 public static void deleteTransaction(String polType,String polNo,String tranDate,String tranTime,String transType,String userId,String searchKey) throws Exception{
    Mrecord p = CFile.opens("servuniversal@universal");
    System.out.println("bingo......delete tran....."+searchKey+" "+userId+"  "+tranDate+"  "+tranTime+"  "+transType);
    // The upper bound "99999999" places the scan after every entry of the policy, so the backward
    // walk meets its newest entries first.
    boolean eof = p.less(polType+polNo+"99999999");
    while(eof){
      if((polType+polNo).compareTo(p.get("policyType")+p.get("policyNo"))==0){
          if(p.get("deleteID").compareTo("0000000") == 0){
              System.out.println("bingo...2...delete tran....."+searchKey+" "+userId+"  "+tranDate+"  "+tranTime+"  "+transType);
              System.out.println(p.get("serviceDate")+"  "+p.get("serviceTime")+"  "+p.get("serviceType"));
              // Date, time and type must match exactly. The time is not padded here as it is on
              // insert, so callers must pass the six-character stored form.
              if(tranDate.compareTo(p.get("serviceDate"))==0 && tranTime.compareTo(p.get("serviceTime"))==0 && transType.compareTo(p.get("serviceType"))==0 ){
                  System.out.println("bingo...3...delete tran....."+searchKey+" "+userId+"  "+tranDate+"  "+tranTime+"  "+transType);
                  System.out.println("searchKey = "+searchKey+", len = "+searchKey.length());
                  System.out.println("searchKey file = "+p.get("searchKey")+", len = "+p.get("searchKey").length());
                  // A blank searchKey skips this check. A non-blank one must equal the stored key,
                  // or an exception is raised instead of deleting.
                  if(  searchKey.trim().length()!=0
                     &&searchKey.compareTo(p.get("searchKey"))!=0){
                   throw new Exception(
                   M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 Transaction  \u00b9\u00d5\u00e9\u00e4\u00b4\u00e9 \u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1 Transaction \u00c5\u00e8\u00d2\u00ca\u00d8\u00b4\u00a4\u00d7\u00cd ")
                   + CheckTransaction.getTranDesc(p.get("serviceType"))+" - "+p.get("serviceType")
                   + M.stou("\n\r \u00e2\u00bb\u00c3\u00b4\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00e3\u00b9\u00c3\u00d0\u00ba\u00ba\u00ca\u00cd\u00ba\u00b6\u00d2\u00c1\u00a7\u00d2\u00b9\u00ba\u00c3\u00d4\u00a1\u00d2\u00c3")
                   );
                  }
                  // Marks only the first matching entry and returns at once.
                  p.set("deleteID",userId);
                  if(p.update() == false)
                      throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 update servuniversal@universal error =")+M.itoc(p.lastError()));
                  return;
              }
              // only the latest active transaction may be deleted
              if(
                (polType+polNo).compareTo(p.get("policyType")+p.get("policyNo"))==0){
                   // The surrounding policy check always holds inside this branch, so the first
                   // active entry that does not match throws. Entries already deleted are skipped,
                   // so they never block an older one.
                   throw new Exception(
                   M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 Transaction  \u00b9\u00d5\u00e9\u00e4\u00b4\u00e9 \u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1 Transaction \u00c5\u00e8\u00d2\u00ca\u00d8\u00b4\u00a4\u00d7\u00cd ")
                   + CheckTransaction.getTranDesc(p.get("serviceType"))+" - "+p.get("serviceType")
                   + M.stou("\n\r \u00e2\u00bb\u00c3\u00b4\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00e3\u00b9\u00c3\u00d0\u00ba\u00ba\u00ca\u00cd\u00ba\u00b6\u00d2\u00c1\u00a7\u00d2\u00b9\u00ba\u00c3\u00d4\u00a1\u00d2\u00c3")
                   );
              }
          }
      } else
          break;
      // When the policy has no matching active entry, the loop ends at another policy or at the
      // file start and returns without error.
      eof = p.previous();
    }
  }
 public static Vector getAllTransaction(String polType,String polNo,String fDate,String tDate)throws Exception{
    Mrecord p = CFile.opens("servuniversal@universal");
    Vector vec = new Vector();
    EmployeeInfo empObj = new EmployeeInfo();
    // Appending "240000" to tDate places the start after every time on that day, so tDate itself
    // is included. The walk stops at another policy or at the first serviceDate earlier than
    // fDate.
    boolean eof = p.less(polType+polNo+tDate+"240000");
    while(eof){
       if((polType+polNo).compareTo(p.get("policyType")+p.get("policyNo"))!=0){
          break;
       }
       if(fDate.compareTo(p.get("serviceDate")) <= 0){
          if(p.get("deleteID").compareTo("0000000") == 0){  // not deleted
              String data[] = new String[5];  // serviceDate, serviceTime, desc, user name, searchKey
              data[0] = p.get("serviceDate");
              data[1] = p.get("serviceTime");
              data[2] = CheckTransaction.getTranDesc(p.get("serviceType"))+" - "+p.get("serviceType");
              data[3] = p.get("userID");
              // Each listed entry triggers one employee lookup; fields 5, 6 and 7 of the result
              // replace the raw userID in data[3].
              String[] empData = empObj.searchEmployeeInfo(data[3],true);
              data[3] = empData[5]+empData[6]+"  "+empData[7];
              data[4] = p.get("searchKey");
              vec.addElement(data);
          }
       } else {
          break;
       }
       eof = p.previous();
    }
    return vec;
  }
  /**
   * tranCode and tranDesc are parallel arrays of 13 entries, so index c links a code to its
   * description. An unknown code returns an empty string.
   */
  public static String getTranDesc(String tranType){
    String tranCode[] = new String[]{"PM","MT","LQ","LT","CN","CP","SR","RE","CD","RD","PW","RC","OT"};
    String tranDesc[] = new String[]{"\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2",
      "\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00a4\u00c3\u00ba\u00a1\u00d3\u00cb\u00b9\u00b4",
      "\u00a1\u00d9\u00e9\u00e0\u00a7\u00d4\u00b9",
      "\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9",
      "\u00e0\u00bb\u00c5\u00d5\u00e8\u00c2\u00b9\u00aa\u00d7\u00e8\u00cd",
      "\u00e0\u00bb\u00c5\u00d5\u00e8\u00c2\u00b9\u00e1\u00bb\u00c5\u00a7\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1",
      "\u00e0\u00c7\u00b9\u00a4\u00d7\u00b9","\u00b5\u00e8\u00cd\u00ca\u00d1\u00ad\u00ad\u00d2",
      "\u00e0\u00bb\u00c5\u00d5\u00e8\u00c2\u00b9\u00e1\u00bb\u00c5\u00a7\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00be\u00c3\u00e9\u00cd\u00c1\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2",
      "\u00b5\u00e8\u00cd\u00ca\u00d1\u00ad\u00ad\u00d2\u00be\u00c3\u00e9\u00cd\u00c1\u00e0\u00bb\u00c5\u00d5\u00e8\u00c2\u00b9\u00e1\u00bb\u00c5\u00a7",
      "\u00b6\u00cd\u00b9\u00e0\u00a7\u00d4\u00b9",
      "\u00a8\u00e8\u00d2\u00c2\u00a4\u00d7\u00b9\u00c1\u00d9\u00c5\u00a4\u00e8\u00d2\u00ba\u00d1\u00ad\u00aa\u00d5",
      "\u00cd\u00d7\u00e8\u00b9\u00e6"};
      for(int c=0; c<tranCode.length; c++){
      if(tranType.compareTo(tranCode[c])==0)
        return M.stou(tranDesc[c]);
      }
    return "";
    }

}
