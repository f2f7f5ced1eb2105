/*
 * Computes a policy's regular-premium (RP) account value at calDate from stored records. If a
 * force record applies on calDate, it supplies the amount directly. Otherwise the latest nonzero
 * rpAccount balance on or before calDate is the baseline, with the day before the effective date
 * as fallback. Monthly statement movements and yearly RP interest after the baseline are then
 * added. getStatement and findInterest filter by the policyNo, balanceDate and calDate fields, so
 * they rely on result having set them first.
 */
package rte.bl.universal.master;

import insure.UL;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.support.DateInfo;

public class RteGetAVRp extends Mrte{

  public boolean paramOK(Object obj){
    // A third element only sets forScan; its value is never read.
    return CheckParam.checkStringArray(obj,2)||CheckParam.checkStringArray(obj,3);
  }
  String balanceDate="";
  String calDate="";
  String policyNo="";
  String avAmount="0";
  String interest="0.000000";
  boolean forScan=false;
  public  Object result(Object obj)throws Exception{
    String[] data =(String[])obj;
    policyNo = data[0]; // the policy no
    calDate = data[1]; 	// the calculation date
    if( data.length==3 )forScan =true;
    balanceDate = M.clears('0', 8);
    avAmount="0.00";
    if(Masic.fileStatus("ulforce@universal")>1){
      Mrecord force = Masic.opens("ulforce@universal");
      // The key is policyNo followed by eight 9s. The found record counts only if it belongs to
      // this policy, calDate is on or after its forceDate and its cancelDate is all zeros.
      if(force.equalLess(policyNo+"99999999")&&force.get("policyNo").equals(policyNo)){
        if(M.cmps(calDate,force.get("forceDate"))>=0
           &&M.itis(force.get("cancelDate"),'0')){
          avAmount=force.get("avAmount");
          force.close();
          return avAmount;
        }
      }
      force.close();
    }
    Mrecord ulbal = Masic.opens("ulbalanceaccount@universal");
    // Later qualifying rows overwrite earlier ones, so the last row in scan order that is dated on
    // or before calDate with a nonzero rpAccount sets the baseline.
    for(boolean got = ulbal.great(policyNo);got&&ulbal.get("policyNo").compareTo(policyNo)==0;got=ulbal.next()){
      if(M.cmps(ulbal.get("balanceDate"),calDate)<=0&&!M.itis(ulbal.get("rpAccount"),'0')){
        balanceDate = ulbal.get("balanceDate");
        avAmount = ulbal.get("rpAccount");
      }
    }
    ulbal.close();
    System.out.println("BALANCE DATE :"+balanceDate);
    System.out.println("AVAMOUNT     :"+avAmount);

    // If no balance row qualified, the day before the effective date becomes the baseline. If the
    // policy is missing too, balanceDate stays all zeros and the month walk below is skipped.
    if(M.itis(balanceDate,'0')){
      Mrecord uni = Masic.opens("universallife@universal");
      if(uni.equal(policyNo))
        balanceDate = M.nextdate(uni.get("effectiveDate"),-1);

      uni.close();
      System.out.println("BALANCE IS EFFECTIVE DATE :"+balanceDate);
    }
    // Example: balanceDate 20230815 and calDate 20231110 give bb 202310, so statements for 202308,
    // 202309 and 202310 are added here and November's is added at the later step.
    if( !M.itis(balanceDate , '0') &&
        !balanceDate.substring( 0 , 6 ).equals( calDate.substring( 0 , 6 ) )
        && M.cmps(calDate,balanceDate)>0){
      String bb =DateInfo.previousMonth(calDate).substring(0,6);// HISTORY DATA CUT FROM LAST MONTHS
      String tt =balanceDate.substring(0,6);
      while(M.cmps(tt,bb)<=0){
        System.out.println("GET AV-RP FROM:"+tt.substring(0,6));
        String dd =getStatement(tt.substring(0,6));
        System.out.println("GET AV-RP AMOUNT="+dd);
        avAmount = M.addnum(avAmount,dd,2);
        tt = DateInfo.nextMonth(tt+"01").substring(0,6);
      }
    }
    // When the baseline is in an earlier year, that year's interest is added too, along with the
    // interest of every year between the two.
    if(!balanceDate.substring(0,4).equals(calDate.substring(0,4))){
      // Example: a 2021 baseline and a 2023 calDate sum the 2021 and 2022 interest here; 2023 is
      // added below.
      interest=findInterest(balanceDate.substring(0,4));
      for(int y=Integer.parseInt(balanceDate.substring(0,4))+1;y<Integer.parseInt(calDate.substring(0,4));y++)
        interest=M.addnum(interest,findInterest(String.valueOf(y)),6);
    }
    System.out.println("GET AV-RP FROM:"+calDate.substring(0,6)+"AVAMOUNT AND INTEREST -->"+avAmount+"  "+interest);
    String dd = getStatement(calDate.substring(0,6));
    System.out.println("GET AV-RP---->STATEMENT --->  AMOUNT="+dd);

    avAmount = M.addnum(avAmount,dd,2);// statement of the calculation month
    interest = M.addnum(findInterest(calDate.substring(0,4)),interest,6);
    System.out.println("GET AV-RP AVAMOUNT AND INTEREST -->"+avAmount+"  "+interest);
    avAmount = M.addnum(avAmount, interest, 6);
    return avAmount;

  }

  /**
   * Sums one month's RP transactions for the policy dated after balanceDate and up to calDate.
   * Debit types add PHAccount, credit types subtract ULAccount, and other types are ignored.
   * Returns "0.00" when fileStatus for that month's file is below 2.
   */
  public String getStatement(String bdate){
    String sts ="ulstatement"+bdate+"@universal";
    if(Masic.fileStatus(sts)<2)return "0.00";
    Mrecord st =Masic.opens(sts);
    System.out.println("getStatement :"+bdate);
    boolean got=false;
    String cash="0.0000";
    for(got=st.great(policyNo);got&&st.get("policyNo").compareTo(policyNo)==0;got=st.next()){
      if(st.get("premiumType").compareTo("RP")==0
              &&M.cmps(st.get("transactionDate"),balanceDate)>0
              &&M.cmps(st.get("transactionDate"),calDate)<=0){
        System.out.println("getStatement : transactionType="+st.get("transactionType"));
        if(st.get("transactionType").equals("PM")||st.get("transactionType").equals("RPM") || st.get("transactionType").equals("TDPM") ){
          System.out.println("getStatement : transactionDate ="+st.get("transactionDate"));
          // premiums on the calculation date are skipped unless called for a scan
          if(st.get("transactionDate").equals(calDate) && !forScan)
            continue;
        }
        if(UL.isDebit(st.get("transactionType"))){
          System.out.println("getStatement : DEBIT payment="+st.get("PHAccount"));
          cash =M.addnum(cash,st.get("PHAccount"),2);
        }else if(UL.isCredit(st.get("transactionType"))){
          System.out.println("getStatement : CREDIT payment="+st.get("ULAccount"));
          cash =M.subnum(cash,st.get("ULAccount"),2);
        }
      }
    }
    st.close();

    return cash;
  }

  /**
   * Sums the interest of RP entries for the policy dated after balanceDate and up to calDate in
   * one year's interest file. Returns zero at 6 decimals when fileStatus is below 2.
   */
  String findInterest(String yyyy){
    String iti ="ulinterest"+yyyy+"@universal";
    String acc="0.000000";
    if(Masic.fileStatus(iti)<2) return acc;
    Mrecord ii = Masic.opens(iti);
    for(boolean got = ii.great(policyNo);got&&ii.get("policyNo").compareTo(policyNo)==0;got=ii.next()){
      if(M.cmps(ii.get("transactionDate"),balanceDate)>0&&M.cmps(ii.get("transactionDate"),calDate)<=0
         &&ii.get("premiumType").compareTo("RP")==0)
      acc = M.addnum(acc,ii.get("interest"),6);
    }
    ii.close();
    return acc;
  }

}
