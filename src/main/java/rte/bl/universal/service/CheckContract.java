/*
 * Answers a date query for a policy, chosen by the first character of a function code. execute
 * takes a String array of policy number, function code and effective date. 'D' gives a COI-related
 * date, 'H' the latest qualifying premium-holiday date with its flag appended, and 'S' a
 * transaction date from a half-monthly service file. Any other code leaves "00000000". The value
 * returns in a Result with status 0, or the exception message with status -1.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.COI;

public class CheckContract implements Task {
  /**
   * Read once per instance and passed to every COI object that checkDateCoi builds.
   */
  private boolean REMOTE = PublicRte.isRemote();
  
  public Result execute(Object parameter) {
    //    param = {policyNo,functionCode,effectiveDate}
    String conVersion = "00000000";  // YYYYMMDD + Flag(ความคุ้มครอง)
    Result rs = null;  
    try{
      String[] param = (String[])parameter;
      // Only the first character counts, so "H" and "HX" both route to contrackH.
      char flag = param[1].charAt(0);
      switch(flag){
        case 'D' :
          conVersion = checkDateCoi(param[0],param[2]);
          break;
        case 'H' :
          conVersion = contrackH(param[0],param[1]);
          break;
        case 'S' :
          conVersion = checkContrackDate(param[0]);        
      }
      rs = new  Result(conVersion,0) ;
    } catch(Exception e) {
      rs = new  Result(e.getMessage(),-1) ;
      return rs;       
    }
    return rs;
  }
  
  private String contrackH(String policyNo,String functionCode)throws Exception{
    // โปรแกรมนี้หาวันที่เริ่มต้นของความคุ้มครองเบี้ยงวดแรก 
    // หลังที่หยุดเบี้ย,ลดเบี้ย,เบ็ดเตล็ด รายการสุดท้าย
    String effectiveDate = "00000000" ;
    Mrecord p = CFile.opens("ulpremiumholiday@universal");
    // Positions just before policyNo+"99" and walks backward, so the policy's last records are
    // checked first. The first record with a non-zero endDate and flag O, L or Y returns endDate
    // plus flag; flag H returns newEffectiveDate plus flag.
    boolean eof = p.less(policyNo+"99");
    while(eof){
      if(!p.get("policyNo").equals(policyNo))
        break;
      if(!p.get("endDate").equals("00000000") && "OLY".indexOf(p.get("flag")) > -1){
          effectiveDate = p.get("endDate")+p.get("flag");
          break ;
      }else if(!p.get("endDate").equals("00000000") && "H".indexOf(p.get("flag")) > -1) {
        effectiveDate = p.get("newEffectiveDate")+p.get("flag");
        break;      		  
      }
      eof = p.previous();
    }
    return effectiveDate;
  }
 
  // ส่งกลับวันที่ COI
  private String checkDateCoi(String policyno,String effectiveDate)throws Exception{
    // When COI is deducted, the input date comes back unchanged. Otherwise the first six
    // characters (year and month) of the date name the statement file, and the first COI
    // transaction for the policy there replaces it. With no such record, the input date is
    // returned.
    boolean deductCOI = new COI(REMOTE).isDeductCOI(policyno,effectiveDate);
    if(deductCOI){         //เก็บ COI
      return effectiveDate ;        
    } else {               //ไม่เก็บ COI  
      String monthly = effectiveDate.substring(0,6); 
      Mrecord p = CFile.opens("ulstatement"+monthly+"@universal");
      boolean eof = p.great(policyno);
      while(eof){
        if(!p.get("policyNo").equals(policyno))
          break;
        if(p.get("transactionType").equals("COI")){
           effectiveDate = p.get("transactionDate") ;
           break ;
         }
        eof = p.next();
      }
      p.close();
      return effectiveDate;
    }
  }
  
  private String checkContrackDate(String contractNo)throws Exception{
    String today = DateInfo.sysDate();
    String lastDayOfMonth = "" ;
    // A day above 15 picks the file suffixed with day "30"; a day of 15 or below picks "15". For
    // example, day "16" gives "30" and day "15" gives "15".
    if(M.cmps(today.substring(6,8),"15")>0){
      lastDayOfMonth = today.substring(0, 6) + "30";
    }else{
      lastDayOfMonth = today.substring(0, 6) + "15";
    }
    Mrecord ptRE =
      CFile.opens("ure" + lastDayOfMonth + "@srvservice");
    if (ptRE.equal(contractNo)) {
      return ptRE.get("transactionDate");
    } else {
      return "00000000";
    }
  }
  
}
