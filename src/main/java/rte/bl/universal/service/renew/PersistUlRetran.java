/*
 * Writes and removes policy transaction records across three record files: a header file (reFile),
 * a payment-period file (rpFile) and a detail file (rpdFile). Each file name is built from the
 * policy type plus either "permit" or the accounting date, with the server suffix appended. The
 * constructors open the three files, insert writes one header followed by its period and detail
 * rows, and delete removes a header and the child rows that share its transaction date. delete
 * also keeps the header's receipt fields for deleteFileAndCancelReceipt. deletePermit, moveFile
 * and updateReceiptRpNo open and close their own files, while close must be called to release the
 * constructor's files.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.service.FirstYearPremium;
import utility.service.ServiceException;
import utility.support.DateInfo;

public class PersistUlRetran{
  /**
   * reFile is looked up by policy number alone, rpFile from policyNo plus transactionDate, and
   * rpdFile from the upper-case policy type plus policyNo, as the searches below build their keys.
   */
  Mrecord reFile;
  Mrecord rpFile;
  Mrecord rpdFile;
  String policyType;
  String premFlag;
  String aFlag;

/**
 * Used in file names and, in deleteFileAndCancelReceipt, cut with substring(2,6), which needs at
 * least six characters.
 */
String accDate;
  /**
   * Appended to every file name this class opens.
   */
  String serviceServer = "@srvservice";
  String ulServer = "@universal";

  /**
   * Filled from the header by delete just before the header is removed; they stay null until
   * delete finds a header.
   */
  String rcpNo;
  String submitNo;
  String userID;
  /**
   * Defaults to "B" for the four-argument constructor; within this class it is only written to log
   * output.
   */
  String transactionType = "B";
  String submitBranch;

  String extendedFlag = " ";
  /**
   * Stay "0" until moveFile copies the moved header's premium and interest into them.
   */
  String premium = "0";
  String premInterest = "0";

  /**
   * Opens the three permit files when aFlag starts with 'N' and premFlag starts with 'P', and the
   * accDate files in every other case. For policyType "UL" the permit names are
   * "ulrepermit@srvservice", "rpulpermit@srvservice" and "ulrpdetpermit@srvservice". Any failure,
   * including an empty flag string, is printed and rethrown as a plain Exception with the message
   * prefixed.
   */
  public PersistUlRetran(String p_premFlag,String p_accDate,String p_policyType,String p_aFlag)throws Exception{
    premFlag = p_premFlag;
    policyType = p_policyType;
    aFlag = p_aFlag;
    accDate = p_accDate;
    try{
      System.out.println("persistRetran permitFlag = " + premFlag + ", aFlag = " + aFlag);
      // premFlag is read only in this branch, so with any other aFlag it is never checked.
      if (aFlag.charAt(0) == 'N'){
        String rpfilename = "";
        if (premFlag.charAt(0) == 'P'){ // permit
          System.out.println("open permit ok...");
          reFile = CFile.opens(policyType.toLowerCase() + "re" + "permit" + serviceServer);
          rpfilename = "rp" + policyType.toLowerCase() + "permit" + serviceServer;
          rpdFile = CFile.opens("ulrpdet" + "permit" + serviceServer);
        }else{
          System.out.println("policyType = " + policyType +
                       ", accDate = " + accDate +
                       ", transactionType = " + transactionType);
          reFile = CFile.opens(policyType.toLowerCase() + "re" + accDate + serviceServer);
          rpfilename = "rp" + policyType.toLowerCase() + accDate + serviceServer;
          rpdFile = CFile.opens("ulrpdet" + accDate + serviceServer);
        }
        // rpFile is opened after the branch so one call serves both name choices.
        rpFile = CFile.opens(rpfilename);
      }else{
        System.out.println("open accdate file transactionType = " + transactionType);
        reFile = CFile.opens(policyType.toLowerCase() + "re" + accDate + serviceServer);
        System.out.println("refilename = " + reFile.name());
        String rpfilename = "rp" + policyType.toLowerCase() + accDate + serviceServer;
        System.out.println("rpfilename = " + rpfilename);
        rpFile = CFile.opens(rpfilename);
        System.out.println("open rpfilename ok");
        rpdFile = CFile.opens("ulrpdet" + accDate + serviceServer);
        System.out.println("rpdfilename = " + rpdFile.name());
      }
    }catch(Exception e){
      e.printStackTrace(System.out);
      throw new Exception("PersistUlRetran error : " + e.getMessage());
    }
  }

  /**
   * Same file choice as the four-argument constructor; the only difference is that transactionType
   * comes from the caller.
   */
  public PersistUlRetran(String p_premFlag,String p_accDate,String p_policyType,String p_aFlag,String p_transType)throws Exception{
    policyType = p_policyType;
    transactionType = p_transType;
    premFlag = p_premFlag;
    aFlag = p_aFlag;
    accDate = p_accDate;

    try{
      System.out.println("persistRetran permitFlag = " + premFlag + ", aFlag = " + aFlag);
      if (aFlag.charAt(0) == 'N'){
        String rpfilename = "";
        if (premFlag.charAt(0) == 'P'){ // permit
           System.out.println("open permit ok...");

          reFile = CFile.opens(policyType.toLowerCase() + "re" + "permit" + serviceServer);
          rpfilename = "rp" + policyType.toLowerCase() + "permit" + serviceServer;
          rpdFile = CFile.opens("ulrpdet" + "permit" + serviceServer);
        }else{
          System.out.println("policyType = " + policyType +
                       ", accDate = " + accDate +
                       ", transactionType = " + transactionType);

          reFile = CFile.opens(policyType.toLowerCase() + "re" + accDate + serviceServer);
          rpfilename = "rp" + policyType.toLowerCase() + accDate + serviceServer;
          rpdFile = CFile.opens("ulrpdet" + accDate + serviceServer);
        }
        rpFile = CFile.opens(rpfilename);
      }else{
        System.out.println("open accdate file transactionType = " + transactionType);

        reFile = CFile.opens(policyType.toLowerCase() + "re" + accDate + serviceServer);
        System.out.println("refilename = " + reFile.name());
        String rpfilename = "rp" + policyType.toLowerCase() + accDate + serviceServer;
        System.out.println("rpfilename = " + rpfilename);
        rpFile = CFile.opens(rpfilename);
        System.out.println("urpyyyymmdd open ok");
        rpdFile = CFile.opens("ulrpdet" + accDate + serviceServer);
        System.out.println("rpdfilename = " + rpdFile.name());
      }
    }catch(Exception e){
      e.printStackTrace(System.out);
      throw new Exception("PersistUlRetran error : " + e.getMessage());
    }
  }

  /**
   * data holds the header values in the header layout's field order, with data[0] as the key.
   * periodVec holds String[] rows of at least 11 entries, and detailVec holds rows of at least 6.
   * The header is inserted before any child row, and nothing is undone on failure, so a failed
   * period or detail insert leaves the header and the rows already written in place.
   */
  public void insert(String[] data,Vector periodVec,Vector detailVec)throws Exception{
    String[] rpdata = new String[2];
    String lastPayPeriod = "0";
    String firstYearPrem = "0";
    String addPrem = "0";
    String refundPrem = "0";
    String refundInterest = "0";
    String backTime = DateInfo.unformatTime(DateInfo.sysTime(6));

    System.out.println("policyNo = " + data[0]);
    // A match means a header already exists for this key; control then goes to the
    // ServiceException at the end and nothing is written.
    if (!reFile.equal(data[0])){
      String[] field = reFile.layout().fieldName();
      System.out.println("field length = " + field.length + ", relength = " + data.length);
      // The count is checked before any field is set, so a short or long array leaves the record
      // buffer untouched.
      if (field.length != data.length){
        throw new Exception(M.stou("\u00ca\u00e8\u00a7 field transaction \u00c1\u00d2\u00e4\u00c1\u00e8\u00a4\u00c3\u00ba"));
      }
      boolean foundChangeInterest = false;
      // Values are assigned by position, so data[i] must line up with field[i].
      for(int i = 0; i < field.length;i++){
        reFile.set(field[i],data[i]);
      }
      // For policy types starting with 'I', the interest check and the date reset are skipped, and
      // the header keeps the caller's values for allowInterest, fromDate and toDate.
      if(policyType.charAt(0) != 'I'){
        if (M.cmps(reFile.get("comInterest"),reFile.get("interest")) != 0)
          foundChangeInterest = true;
      }
      System.out.println("foundChangeInterest = " + foundChangeInterest);
      if(policyType.charAt(0) != 'I'){
        if (foundChangeInterest)
          reFile.set("allowInterest","Y");

        if (M.itis(reFile.get("interest"),'0')){
          reFile.set("fromDate",M.clears('0',8));
          reFile.set("toDate",M.clears('0',8));
        }
      }

      if(policyType.charAt(0) != 'I')
        System.out.println("allowInterest = " + reFile.get("allowInterest"));

      // A failed header insert throws with the file name and lastError before any period row is
      // written.
      if(!reFile.insert())
        throw new Exception(reFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") +
                      reFile.lastError());

      System.out.println("Insert reFile success");
      System.out.println("periodVec size = " + periodVec.size());
      // Each period row flagged 'Y' at index 10 becomes one rp record. That record takes its
      // policyNo, transactionDate, sequence, effectiveDate, insuredAge and planCode from the
      // header, and its payDate, payPeriod, mode, interval and status from row indexes 0, 1, 2, 8
      // and 9. lastPayPeriod ends as the payPeriod of the last paid row in vector order, or "0"
      // when none is paid.
      for (int i = 0;i < periodVec.size();i++){
        rpdata = (String[])periodVec.elementAt(i);
        if (rpdata[10].charAt(0) == 'Y'){ // paySuccess
          lastPayPeriod = rpdata[1];

          rpFile.set("policyNo",reFile.get("policyNo"));
          rpFile.set("transactionDate",reFile.get("transactionDate"));
          rpFile.set("sequence",reFile.get("sequence"));
          rpFile.set("payPeriod",rpdata[1]);
          rpFile.set("payDate",rpdata[0]);
          rpFile.set("interval",rpdata[8]);
          rpFile.set("originalStatus",rpdata[9]);
          rpFile.set("effectiveDate",reFile.get("effectiveDate"));
          rpFile.set("insuredAge",reFile.get("insuredAge"));
          rpFile.set("mode",rpdata[2]);
          rpFile.set("planCode",reFile.get("planCode"));

          String totPrem = "0";
          String totInterest = "0";
          // lifePremium is built from row indexes 3, 4 and 5, and accidentPremium from indexes 6
          // and 7.
          String lifePrem = M.addnum(M.addnum(rpdata[3],rpdata[4]),rpdata[5]);
          String accPrem = M.addnum(rpdata[6],rpdata[7]);

          rpFile.set("lifePremium",lifePrem);
          rpFile.set("accidentPremium",accPrem);
          rpFile.set("premiumInterest","0");
          rpFile.set("reserve"," ");

          // A failed rp insert throws.
          if (rpFile.insert())
             System.out.println("insert rpFile success");
          else
             throw new Exception(rpFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + rpFile.lastError());

          // Decided per row from the upper-case policy type, the stored payPeriod and
          // effectiveDate. The row's life and accident premiums go into either the firstYearPrem
          // total or the addPrem total.
          if (FirstYearPremium.firstYearPremium(policyType.toUpperCase(),rpFile.get("payPeriod"),rpFile.get("effectiveDate"))){
             firstYearPrem = M.addnum(M.addnum(firstYearPrem,rpFile.get("lifePremium")),rpFile.get("accidentPremium"));

          }else{
            addPrem = M.addnum(M.addnum(addPrem,rpFile.get("lifePremium")),rpFile.get("accidentPremium"));
          }
        }
      }

      // Unlike period rows, each detail row's policyNo is taken from data[0] and its
      // transactionDate from the inserted header.
      System.out.println("detailVec size = " + detailVec.size());
      System.out.println("premFlag = " + premFlag + ", aFlag = " + aFlag + ", transactionType = " + transactionType);
      System.out.println("before insert rpdet detailVec.size = " + detailVec.size());
      for(int i = 0; i < detailVec.size();i++){
        rpdata = (String[])detailVec.elementAt(i);
        System.out.println("data[0] = " + rpdata[0] + ", lastPayPeriod = " + lastPayPeriod);
        System.out.println("--------------------------------------------");
        for(int j=0;j<rpdata.length;j++){
           System.out.println("j = " + j + ", data = " + rpdata[j]);
        }
        // The first part skips rows whose period lies beyond lastPayPeriod and whose third
        // character is below '2'; the second skips rows with a zero rider text. Because
        // lastPayPeriod stays "0" when no period was paid, the first test is then made against
        // "0".
        if ((M.cmps(rpdata[0],lastPayPeriod) > 0 && rpdata[0].charAt(2) < '2') ||  // dont ins period in back date
             M.itis(rpdata[3],'0')){   // dont ins zero rider text
        }else{
          System.out.println("insert rpdetpermit period = " + rpdata[0]);
          rpdFile.set("policyType",policyType.toUpperCase());
          // The detail key starts with the policy type in upper case. deletePermit searches from
          // policyType + policyNo using the caller's value.
          rpdFile.set("policyNo",data[0]);
          rpdFile.set("transactionDate",reFile.get("transactionDate"));
          rpdFile.set("payPeriod",rpdata[0]);
          rpdFile.set("mode",rpdata[1]);
          rpdFile.set("seqNo",rpdata[2]);
          rpdFile.set("riderText",rpdata[3]);
          rpdFile.set("effectiveDate",rpdata[4]);
          rpdFile.set("sum",rpdata[5]);
          // A failed detail insert throws.
          if (rpdFile.insert()){
             System.out.println("insert rpdFile success");
          }else{
             throw new Exception(rpdFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + rpdFile.lastError());
          }
        }
      }
    }else{
      // A duplicate header is the only failure reported as ServiceException, so callers can tell
      // it apart from file errors.
      throw new ServiceException(M.stou("\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00b5\u00e8\u00cd\u00ca\u00d1\u00ad\u00ad\u00d2\u00a2\u00cd\u00a7\u00a7\u00c7\u00b4\u00b9\u00d5\u00e9\u00e1\u00c5\u00e9\u00c7"));
    }
    refundPrem = "0";
    refundInterest = "0";
    reFile.get("premium");
    reFile.get("interest");

    if( reFile.get("transactionType").charAt(0) == 'F') {

    }
  }

   /**
    * Positions on the first header key from policyNo onward and checks that it has this policy
    * number. It returns without change if none is found. The receipt fields are read from that
    * header. deleteFileAndCancelReceipt uses them.
    */
   public void delete(String policyNo)throws Exception{
     boolean moreRecord = false;
     boolean foundFlag = false;

     // The found flag depends on the positioned record's policyNo, not on the return value of
     // great.
     reFile.great(policyNo);
     if (reFile.get("policyNo").equals(policyNo)){
        foundFlag = true;
     }

     if (!foundFlag) return;

     // Captured before the header is deleted, for use by deleteFileAndCancelReceipt and
     // getSubmitNo.
     rcpNo = reFile.get("rcpNo");
     submitNo = reFile.get("submitNo");
     userID = reFile.get("userID");
     submitBranch = reFile.get("submitBranch");

     if(!reFile.delete())
         throw new Exception(reFile.name() + M.stou(":\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") +
                      reFile.lastError());

     // The key and both loop tests use the transactionDate still held in reFile after its delete.
     String key = policyNo + reFile.get("transactionDate");
     // The walk stops at the first row with a different policy or transaction date, so only this
     // transaction's period rows are removed.
     moreRecord = rpFile.great(key);
     while(moreRecord &&
           rpFile.get("policyNo").equals(policyNo) &&
           rpFile.get("transactionDate").equals(reFile.get("transactionDate"))){
         if(!rpFile.delete()){
           throw new Exception(rpFile.name() + M.stou(":\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") +
                                rpFile.lastError());
         }
        moreRecord = rpFile.next();
     }

     // Detail rows are keyed by policy type, policy number and period, so every row of the
     // policy is walked and those with the header's transaction date are deleted.
     if (rpdFile != null){
       key = policyType.toUpperCase() + policyNo;
       moreRecord = rpdFile.great(key);
       while(moreRecord && rpdFile.get("policyType").equals(policyType.toUpperCase()) &&
          rpdFile.get("policyNo").equals(policyNo)){
          // Because && short-circuits, delete is called only on rows whose date matches; other
          // rows are passed over, and the walk goes on.
          if(rpdFile.get("transactionDate").equals(reFile.get("transactionDate")) && !rpdFile.delete()){
           throw new Exception(rpdFile.name() + M.stou(":\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") +
                                rpdFile.lastError());
          }
          moreRecord = rpdFile.next();
       }
     }
   }

   /**
    * Relies on delete having just loaded submitBranch, rcpNo and userID from this policy's header.
    * accDate supplies characters 2 to 5, so for "abcdefgh" the call receives "cdef".
    */
   public void deleteFileAndCancelReceipt(String policyNo)throws Exception{
      delete(policyNo);

      new CancelUlReceipt().cancelReceipt(this.submitBranch,rcpNo,accDate.substring(2,6),userID);
   }


   /**
    * Removes the permit header of policyNo, then its period rows from policyNo plus that header's
    * transactionDate, then detail rows from policyType plus policyNo, using the caller's
    * policyType exactly as given.
    */
   public void deletePermit(String policyType,String policyNo) throws Exception{
       String transDate = M.clears('0',8);
       boolean moreRecord = false;
       // These local files shadow the instance fields, so the constructor's files are not touched.
       Mrecord reFile = CFile.opens(policyType.toLowerCase() + "repermit" + serviceServer);
       Mrecord rpFile = CFile.opens("rp" + policyType.toLowerCase() + "permit" + serviceServer);
       Mrecord rpdetFile = CFile.opens("ulrpdet" + "permit" + serviceServer);

         // transDate is replaced only when the permit header exists, so with no header the zero
         // check below closes the files and returns.
         if(reFile.equal(policyNo)) {
           transDate = reFile.get("transactionDate");
           reFile.delete();
         }

         if( M.itis(transDate,'0') ) {
           reFile.close();
           rpFile.close();
           rpdetFile.close();
           return;
         }

         moreRecord = rpFile.great(policyNo + transDate);
         while(moreRecord &&
               rpFile.get("policyNo").equals(policyNo) &&
               rpFile.get("transactionDate").equals(transDate) ) {
           rpFile.delete();
           moreRecord = rpFile.next();
         }

         // This walk ends at the first row whose type, transaction date or policy number differs.
         moreRecord = rpdetFile.great(policyType + policyNo);
         while(moreRecord &&
              rpdetFile.get("policyType").equals(policyType) &&
              rpdetFile.get("transactionDate").equals(transDate) &&
              rpdetFile.get("policyNo").equals(policyNo) ) {
            rpdetFile.delete();
            moreRecord = rpdetFile.next();
         }

         // The three local files are closed here and in the early return, and the instance files
         // stay open.
         reFile.close();
         rpFile.close();
         rpdetFile.close();
   }

   /**
    * Copies the permit header of policyNo into the accDate header file, then its period rows into
    * the accDate period file. The new copies carry today's date from DateInfo.sysDate. The permit
    * records are left in place; deletePermit removes them. A missing permit header throws after
    * both files are closed.
    */
   public void moveFile(String policyType,String policyNo,String accDate)throws Exception{
      String currentDate = DateInfo.sysDate("commontable");
      String transDate;
      String prPermitFilename = policyType.toLowerCase() + "repermit" + serviceServer;
      String rpPermitFilename = "rp" + policyType.toLowerCase() + "permit"+ serviceServer;
      String refilename = policyType.toLowerCase() + "re" + accDate + serviceServer;
      String rpfilename = "rp" + policyType.toLowerCase() + accDate + serviceServer;
      Mrecord reFile = CFile.opens(prPermitFilename);
      // Although named rpFile, this record is opened on the accDate header file, refilename.
      Mrecord rpFile = CFile.opens(refilename);
      try{
      if(reFile.equal(policyNo)){
        String field[] = reFile.layout().fieldName();
        System.out.println(">>>>>>>>>>>>>> set refield");
        for(int i = 0; i < field.length; i++){
          System.out.println("i = " + i + ", field[1] = " + field[i] + ", data = " + reFile.get(field[i]));
          rpFile.set(field[i],reFile.get(field[i]));
        }

        // Kept for getPremium and getPremiumInterest after the copy is in the buffer.
        premium = rpFile.get("premium");
        premInterest = rpFile.get("interest");

        if (rpFile.insert()){
        }else{
         throw new Exception(rpFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + rpFile.lastError());
        }

        // The permit transactionDate is saved before the update, because the permit period rows
        // below are found by it.
        transDate = rpFile.get("transactionDate");
        System.out.println("transactionDate = " + transDate);
        // The header is inserted first with its permit date and then updated to today's date.
        rpFile.set("transactionDate", currentDate);
        if (rpFile.update()){
        }else{
          throw new Exception(rpFile.name() + M.stou(":\u00bb\u00c3\u00d1\u00ba\u00bb\u00c3\u00d8\u00a7\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + rpFile.lastError());
        }

      }else{
        throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
      }

      }finally{
      reFile.close();
      rpFile.close();
      }

      // rpFile now reads the permit period file, and oldRpFile receives the copies under the
      // accDate period name.
      rpFile = CFile.opens(rpPermitFilename);
      Mrecord oldRpFile = CFile.opens(rpfilename);
      try{
      boolean moreRecord = rpFile.great(policyNo + transDate);
      while (moreRecord && rpFile.get("policyNo").equals(policyNo)
                           && rpFile.get("transactionDate").equals(transDate)){
        String field[] = rpFile.layout().fieldName();
        System.out.println(">>>>>>>>>>>> set rpfield");
        for(int i = 0; i < field.length; i++){
           System.out.println("i = " + i + ", field[1] = " + field[i] + ", data = " + rpFile.get(field[i]));
           oldRpFile.set(field[i],rpFile.get(field[i]));
           // Overwrites the value copied a moment earlier, so every copied row carries the same
           // new date as the moved header.
           if (field[i].equals("transactionDate")){
            oldRpFile.set("transactionDate",currentDate);
           }
        }
        if (oldRpFile.insert()){
        }else{
           throw new Exception(oldRpFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + oldRpFile.lastError());
        }
        moreRecord = rpFile.next();
      }
      }finally{
        rpFile.close();
        oldRpFile.close();
      }
  }


  /**
   * Sets rcpNo and submitNo on the accDate header of policyNo. When no header matches, nothing
   * changes and no error is raised. The file is closed in every case.
   */
  public void updateReceiptRpNo(String accDate,String policyType,String policyNo,String rcpNo,String submitNo)throws Exception{
    Mrecord reFile = null;
    String refilename = policyType.toLowerCase() + "re" + accDate + serviceServer;
    reFile = CFile.opens(refilename);
    try{
    if (reFile.equal(policyNo)){
      reFile.set("rcpNo",rcpNo);
      reFile.set("submitNo",submitNo);
      if (!reFile.update()){
        throw new Exception(reFile.name() + M.stou(":\u00bb\u00c3\u00d1\u00ba\u00bb\u00c3\u00d8\u00a7\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") +
                                 reFile.lastError());
      }
    }
    }finally{
      reFile.close();
    }
  }

  /**
   * Closes the three files that the constructor opened.
   */
  public void close(){
    // Files opened inside deletePermit, moveFile and updateReceiptRpNo are closed by those
    // methods, not here.
    reFile.close();
    rpFile.close();
    rpdFile.close();
  }

  /**
   * submitNo is set only by delete; premium and premInterest are set only by moveFile.
   */
  public String getSubmitNo(){return submitNo;}
  public String getPremium(){return premium;}
  public String getPremiumInterest(){return premInterest;}
}
