/*
 * Writes one premium payment for a policy into three record files: per-period rows in the RP file,
 * per-rider detail rows in the detail file, and one summary row in the PM file, plus a
 * customer-service tracking entry. insertPremium stamps every row with the same system transaction
 * date, so deletePremium can later find and remove them by the key policyNo+transactionDate. Pay
 * periods whose third character is '2' are renumbered per policy and date, and the detail rows
 * reuse the renumbered period of their matching RP row. The constructor must succeed before either
 * method is used, because it opens all the file handles the methods share.
 */
package rte.bl.universal.service.renew;

import java.util.Hashtable;
import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.service.FirstYearPremium;
import utility.service.PersistTracking;
import utility.support.DateInfo;

public class PersistUlPmtran {
  
  Mrecord pmFile;
  Mrecord rpFile;
  /**
   * Second handle on the same RP file, used only by findNewPayPeriod, so that scanning does not
   * reposition rpFile while its fields are being filled for a pending insert.
   */
  Mrecord rp1File;
  /**
   * Detail file handle, one row per entry of premDetVec.
   */
  Mrecord drpFile;
  Mrecord drp1File;
  String  policyType;
  String  accDate;
  /**
   * Suffix appended to every file name opened by this class.
   */
  String  serviceServer = "@srvservice";
  String  rcpNo = M.clears('0',8);
  String  submitNo;  
  String  userID;
  String  submitBranch;

  /**
   * constructor for persist PM and RP data
   * @param policyType
   * @param accDate
   */
  public PersistUlPmtran(String accDate, String policyType) throws Exception {
    this.policyType = policyType;
    this.accDate    = accDate;
    try {
      // The file names are built from the lower-cased policyType and accDate, so one instance is
      // bound to a single policy type and accounting date.
      pmFile  = CFile.opens(policyType.toLowerCase()+"pm"+accDate+serviceServer);
      String rpFileName = "rp"+policyType.toLowerCase()+accDate+serviceServer;
      rpFile  = CFile.opens(rpFileName);
      rp1File = CFile.opens(rpFileName);
      drpFile  = CFile.opens("ulrpdet"+accDate+serviceServer);
      drp1File  = CFile.opens("ulrpdet"+accDate+serviceServer);
    } catch (Exception e) {
      // Any open failure is rethrown as a plain Exception carrying only the original message.
      throw new Exception("PersistUlPmtran error : "+e.getMessage());
    }
  }
  
  /**
   * Method insert premium data to PM and RP files
   * @param  policyNo
   * @param  planCode
   * @param  effectiveDate
   * @param  policyStatus1
   * @param  policyStatus2
   * @param  policyStatusDate1
   * @param  policyStatusDate2
   * @param  insuredAge
   * @param  mode
   * @param  dueDate    
   * @param  paidBy
   * @param  ownerBranch
   * @param  submitBranch
   * @param  submitNo
   * @param  userID
   * @param  transactionTime
   * @param  transactionType
   * @param  premiumVec
   * @param  renewType
   * @param  insertRpFile  
   */
  public void insertPremium(String policyNo, String planCode, String effectiveDate,
                            String policyStatus1, String policyStatus2, String policyStatusDate1,
                            String policyStatusDate2, String insuredAge, String sum, String mode,
                            String dueDate, String paidBy, String ownerBranch, String submitBranch,
                            String submitNo, String userID, String transactionTime, String transactionType,
                            String personalCode, String productCode, String rateClass, String medPlan,                            
                            Vector premiumVec, Vector premDetVec, String renewType,
                            boolean insertRpFile ) 
  throws Exception {
    
    String sequence          = "1";
    // One date is used for every RP, detail and PM row written in this call, which keeps them
    // under a single policyNo+transactionDate key.
    String transactionDate   = DateInfo.sysDate("commontable");
    String firstPayPeriod    = M.clears('0',4);
    String lastPayPeriod     = M.clears('0',4);
    String totalPremium      = "0";
    String cancelFlag        = " ";
    String payPeriod         = "0";
    String firstYearPremium  = "0";
    String renewalPremium    = "0";
    String renewalDiscount   = "0";
    String firstYearDiscount = "0";
    // True until the first 'Y' row has been seen; on a renewal that row is skipped.
    boolean onFirst = true;
    boolean firstRecord = true;
    // Maps each original pay period (data[1]) to the period actually written to RP, so detail rows
    // can follow it.
    Hashtable periodMap = new Hashtable();
    
    for ( int i=0; i<premiumVec.size(); i++ ) {
      
      String[] data = (String[])premiumVec.elementAt(i);
      System.out.println("-------------------------------------------------------");
      for (int j = 0; j<data.length; j++) {
        System.out.println("j = "+j+", data = "+data[j]);
      }
      
      // Only premium rows whose column 10 starts with 'Y' are counted or written; all others are
      // ignored.
      if (data[10].charAt(0)=='Y') {
        // on a renewal the first paid period is skipped
        if (renewType.charAt(0)=='R' && cancelFlag.charAt(0)!='P' && onFirst) {
          // cancelFlag is set to a blank above and never changed, so only renewType and onFirst
          // decide the skip. A skipped row adds nothing to the totals and gets no periodMap entry.
          onFirst = false;
        }
        else {
          System.out.println(">>>>>>>>>...... insert data payPeriod = "+data[1]+", ERROR");
          
          // Columns 3 to 7 are summed with M.addnum. For example, 100, 20, 5, 30 and 0 give a
          // totalPremium of 155.
          totalPremium = M.addnum(totalPremium,data[3]);
          totalPremium = M.addnum(totalPremium,data[4]);
          totalPremium = M.addnum(totalPremium,data[5]);
          totalPremium = M.addnum(totalPremium,data[6]);
          totalPremium = M.addnum(totalPremium,data[7]);
          
          // lastPayPeriod here still holds the period written for the previous row, or "0000" for
          // the first row.
          if (FirstYearPremium.firstYearPremium(policyType, lastPayPeriod, effectiveDate)) {
            firstYearPremium = M.addnum(firstYearPremium,data[3]);
            firstYearPremium = M.addnum(firstYearPremium,data[4]);
            firstYearPremium = M.addnum(firstYearPremium,data[5]);
            firstYearPremium = M.addnum(firstYearPremium,data[6]);
            firstYearPremium = M.addnum(firstYearPremium,data[7]);
          }
          else {
            renewalPremium = M.addnum(renewalPremium,data[3]);
            renewalPremium = M.addnum(renewalPremium,data[4]);
            renewalPremium = M.addnum(renewalPremium,data[5]);
            renewalPremium = M.addnum(renewalPremium,data[6]);
            renewalPremium = M.addnum(renewalPremium,data[7]);
          }
          
          // When insertRpFile is false, no RP row is written and firstPayPeriod stays all zeros.
          // The method then returns before writing a PM row.
          if (insertRpFile) {
            
            rpFile.set("policyNo",        policyNo);
            rpFile.set("transactionDate", transactionDate);
            
            // policyNo and transactionDate are set on rpFile before this scan, which runs on
            // rp1File.
            String newPayPeriod = findNewPayPeriod(
                                    policyNo,
                                    transactionDate,
                                    data[1]);
            System.out.println("rpu newPayPeriod = "+newPayPeriod);         
            
            rpFile.set("payPeriod",       newPayPeriod);
            // Only the first RP row sets firstPayPeriod; every row moves lastPayPeriod forward.
            if (M.itis(firstPayPeriod,'0')) firstPayPeriod = newPayPeriod;
            lastPayPeriod = newPayPeriod;
            periodMap.put(data[1], newPayPeriod);
            rpFile.set("payDate",         transactionDate);
            rpFile.set("sequence",        "01");
            rpFile.set("interval",        data[8]);
            rpFile.set("originalStatus",  data[9]);
            rpFile.set("effectiveDate",   effectiveDate);
            rpFile.set("insuredAge",      insuredAge);
            rpFile.set("mode",            data[2]);
            rpFile.set("planCode",        planCode);
            String coi = "0";
            String adb = "0";
            // Life premium is columns 3 to 5 and accident premium is columns 6 and 7. With 100,
            // 20, 5, 30, 0 that gives 125 and 30.
            coi = M.addnum(data[3],data[4]);
            coi = M.addnum(coi,data[5]);
            adb = M.addnum(data[6],data[7]);
            rpFile.set("lifePremium",        coi);
            rpFile.set("accidentPremium",    adb);
            rpFile.set("premiumInterest",    "0");
            rpFile.set("reserve",            " ");
            
            // Any failed insert aborts the call with the file name, a fixed message and the file's
            // last error. Rows already inserted stay in place.
            if ( !rpFile.insert() ) {
              throw new Exception(rpFile.name()+
                                            M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+
                                            rpFile.lastError());
            }
          }
        }
      }
    }
    
    System.out.println("payPremDetVec size = "+premDetVec.size()+", policyNo = "+policyNo);

    String riderText = M.clears('0',4);
    // Each detail row is laid out as payPeriod, mode, seqNo, riderText, effectiveDate, sum. Detail
    // rows are written even if no RP row was.
    for ( int i=0; i<premDetVec.size(); i++ ){
      String[] premDetData = (String[])premDetVec.elementAt(i);  
      
      drpFile.set("policyType",       policyType.toUpperCase());   
      drpFile.set("policyNo",         policyNo);
      drpFile.set("transactionDate",  transactionDate);
      System.out.println("policyNo = "+policyNo);
      
      // A period already renumbered for an RP row in this call is reused. Otherwise the period is
      // looked up among the stored RP rows.
      String newPayPeriod = periodMap.containsKey(premDetData[0])
                              ? (String)periodMap.get(premDetData[0])
                              : findNewPayPeriodDetail(
                                policyNo,
                                transactionDate,
                                premDetData[0]);
        
      System.out.println("ulrpdet payperiod = "+newPayPeriod+", policyNo = "+drpFile.get("policyNo"));
      drpFile.set("payPeriod",        newPayPeriod);
      drpFile.set("mode",             premDetData[1]);
      drpFile.set("seqNo",            premDetData[2]);
      drpFile.set("riderText",        premDetData[3]);
      drpFile.set("effectiveDate",    premDetData[4]);
      drpFile.set("sum",              premDetData[5]);
      if ( !drpFile.insert() ) {
          throw new Exception( drpFile.name()+
                               M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+
                               drpFile.lastError());
      }
    }
    // With no RP row written, no PM summary or tracking entry is created.
    if (M.itis(firstPayPeriod,'0')) return;    
    
    sequence = "1"; 
    boolean result = false;
    
    // Walks the PM rows with the same policy and date; the new sequence is derived with M.inc from
    // the last one found. With none, it stays "1".
    result = pmFile.great( policyNo + transactionDate);
    while ( result && pmFile.get("policyNo").equals(policyNo) && 
                      pmFile.get("transactionDate").equals(transactionDate) ) {
      
      sequence = M.inc(pmFile.get("sequence"));
      result = pmFile.next();
    }
    
    System.out.println("sequence = "+sequence);

    // The PM summary records the first and last RP periods and the total of all counted rows.
    pmFile.set("policyNo",            policyNo);
    pmFile.set("transactionDate",     transactionDate);
    pmFile.set("sequence",            sequence);
    pmFile.set("planCode",            planCode);
    pmFile.set("effectiveDate",       effectiveDate);
    pmFile.set("policyStatus1",       policyStatus1);
    pmFile.set("policyStatus2",       policyStatus2);
    pmFile.set("policyStatusDate1",   policyStatusDate1);
    pmFile.set("policyStatusDate2",   policyStatusDate2);
    pmFile.set("insuredAge",          insuredAge);
    pmFile.set("sum",                 sum);
    pmFile.set("mode",                mode);
    pmFile.set("dueDate",             dueDate);
    pmFile.set("firstPayPeriod",      firstPayPeriod);
    pmFile.set("lastPayPeriod",       lastPayPeriod);
    pmFile.set("totalPremium",        totalPremium);
    pmFile.set("discountRate",        "00");
    // The discount fields are always written zero-filled, whatever the input.
    pmFile.set("firstYearDiscount",   M.clears('0',7));
    pmFile.set("renewalDiscount",     M.clears('0',7));
    pmFile.set("paidBy",              paidBy);
    pmFile.set("ownerBranch",         ownerBranch);
    pmFile.set("submitBranch",        submitBranch);
    pmFile.set("submitNo",            submitNo);
    pmFile.set("userID",              userID);
    pmFile.set("transactionTime",     transactionTime);
    pmFile.set("transactionType",     transactionType);
    pmFile.set("cancelFlag",          " ");
    
    if ( !pmFile.insert() ) {
      throw new Exception(pmFile.name()+
                          M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+
                          pmFile.lastError());
    }
   
        // Tracking takes its user, date, number and time back from the PM row just inserted.
        new PersistTracking(accDate).
            insert(pmFile.get("userID"),
                     pmFile.get("transactionDate"),
                       policyType,
                         pmFile.get("policyNo"),
                           "PM",
                             pmFile.get("transactionTime"));

  }
  
  /**
   * Method : delete premium and tracking data
   */
  public void deletePremium(String policyNo, String transactionDate) 
  throws Exception {
    
    System.out.println("delete premium");
    // Deletes every PM row for the policy and date, removing a tracking entry for each one.
    boolean result = pmFile.great(policyNo+transactionDate);
    while ( result && pmFile.get("policyNo").equals(policyNo) && 
                      pmFile.get("transactionDate").equals(transactionDate) ) {
                        
        if ( !pmFile.delete()) {
          throw new Exception(pmFile.name()+
                              M.stou(":\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+
                              pmFile.lastError());
        }
        
        // Delete customer service tracking
        PersistTracking tracking = new PersistTracking(accDate);
        System.out.println("delete tracking"+
                " transactionDate = "+pmFile.get("transactionDate")+
                ", policyType = "+policyType+
                ", policyNo = "+pmFile.get("policyNo")+
                " serviceType = "+"PM");
        // The tracking delete uses the fields read from pmFile after its row was deleted.
        tracking.delete(pmFile.get("transactionDate"),
                        policyType,
                        pmFile.get("policyNo"),
                        "PM");
                          
      result = pmFile.next();
    } 
    
    // Removes the RP rows under the same key. Detail-file rows are not touched here.
    result = rpFile.great(policyNo + transactionDate);                             
    while ( result && rpFile.get("policyNo").equals(policyNo) && 
                      rpFile.get("transactionDate").equals(transactionDate) ) {
                        
      if ( !rpFile.delete()) {
        throw new Exception(rpFile.name()+
                            M.stou(":\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+
                            rpFile.lastError());
      }
      
      result = rpFile.next();
    } 
      // Delete customer service tracking
    new PersistTracking(accDate).delete(transactionDate, policyType, policyNo, "PM");
  }  
                       
  /**
   * Method find a new payperiod when the third char of payPeriod is '2',
   * numbering on from the RP records of the same policy and transaction date.
   * rp1File is the same file as rpFile but another object
   * @param  policyNo string
   * @param  payPeriod string
   */
  private String findNewPayPeriod(
          String policyNo,
          String transactionDate,          
          String payPeriod) 
  {
    
    // Periods whose third character is not '2' are returned unchanged.
    String newPayPeriod = payPeriod;
    String sequence     = "20";
    
    if ( newPayPeriod.charAt(2) != '2' ) return newPayPeriod;
    
    // Each RP row already stored for this policy and date advances the suffix once with M.inc,
    // starting from "20".
    boolean result = rp1File.equalGreat(policyNo+transactionDate); 
    while ( result && rp1File.get("policyNo").equals(policyNo) && 
                      rp1File.get("transactionDate").equals(transactionDate)) {
      sequence = M.inc(sequence);
      result = rp1File.next();
    }
    System.out.println("sequence = "+sequence);
    // The first two characters are kept and the suffix replaces the rest. For example, "0527" with
    // no matching rows becomes "0520".
    newPayPeriod = newPayPeriod.substring(0,2)+sequence;
    System.out.println("EVE 257 : newPayPeriod = "+newPayPeriod);
    return newPayPeriod;
  }
  
  /**
   * Method find the payperiod given in the RP file when the third char
   * of payPeriod is '2': the last RP record of the same policy and
   * transaction date whose payPeriod has '2' as third char.
   * @param  policyNo string
   * @param  payPeriod string
   */
  private String findNewPayPeriodDetail(
          String policyNo,
          String transactionDate,          
          String payPeriod) 
  {
    
    String newPayPeriod = payPeriod;
    String sequence     = "20";
    Mrecord ulrpDet = null;
    // Periods whose third character is not '2' need no lookup and are returned as given.
    if ( newPayPeriod.charAt(2) != '2' ) return newPayPeriod;
    
    try {
      // A new handle on the RP file is opened on each call that reaches this line, and an open
      // failure is swallowed.
      ulrpDet = CFile.opens("rp"+policyType.toLowerCase()+accDate+serviceServer);
    }
    catch (Exception e) {
    }
    System.out.println("pol = "+policyNo+
    ", transactionDate = "+transactionDate+
    ", payPeriod = "+payPeriod);
    boolean result = ulrpDet.equalGreat(policyNo+transactionDate);
    while ( result && ulrpDet.get("policyNo").equals(policyNo) && 
                      ulrpDet.get("transactionDate").equals(transactionDate)) { 
          
     // The last matching RP row whose period has '2' as its third character wins. With no such
     // row, the input period is returned.
     if (ulrpDet.get("payPeriod").charAt(2) == '2') {
       newPayPeriod = ulrpDet.get("payPeriod");    
     }
      result = ulrpDet.next();
    }
    
    System.out.println("EVE 279 : newPayPeriod = "+newPayPeriod);
    return newPayPeriod;
  }


}
