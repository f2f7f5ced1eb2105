/*
 * Runs the same RP account-value calculation as RteGetAVRp but returns a Vector holding at most
 * one seven-element String row. When a force record applies, the row holds the policy age from
 * UL.calyymmddPolage split into three parts, plus the force record's amount and date. Otherwise
 * the call needs the policy's universal record, and the row holds its payPeriod split into parts,
 * the computed amount and payDate. This getStatement has no same-day premium skip, so premiums on
 * calDate are counted.
 */
package rte.bl.universal.master;

import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.support.DateInfo;

public class RteGetAVRpSeries extends Mrte{

  public boolean paramOK(Object obj){
    // Only two-element input is accepted; there is no scan flag here.
    return CheckParam.checkStringArray(obj,2);
  }
  String balanceDate="";
  String calDate="";
  String policyNo="";
  String avAmount="0";
  String interest="0.000000";
  public  Object result(Object obj)throws Exception{
    String[] data =(String[])obj;
    policyNo = data[0]; // the policy no
    calDate = data[1]; 	// the calculation date
    balanceDate = M.clears('0', 8);
    // v stays empty when the policy has no universal record.
    Vector v = new Vector();
    avAmount="0.00";
    if(Masic.fileStatus("ulforce@universal")>1){
      Mrecord force = Masic.opens("ulforce@universal");
      if(force.equalLess(policyNo+"99999999")&&force.get("policyNo").equals(policyNo)){
        if(M.cmps(calDate,force.get("forceDate"))>=0
           &&M.itis(force.get("cancelDate"),'0')){
          avAmount=force.get("avAmount");
          force.close();
          String polage = UL.calyymmddPolage(force.get("effectiveDate"),calDate);
          // policy age (yy, mm, rest), AV amount, date and two zero-filled codes
          v.add(new String[]{ polage.substring(0,2) , polage.substring(2,4) , polage.substring(4) , avAmount ,
                              force.get("forceDate") , "00000000" , "000000000" });
          return v;
        }
      }
      force.close();
    }
    Mrecord ulbal = Masic.opens("ulbalanceaccount@universal");
    for(boolean got = ulbal.great(policyNo);got&&ulbal.get("policyNo").compareTo(policyNo)==0;got=ulbal.next()){
      // The last qualifying row in scan order, dated on or before calDate with a nonzero
      // rpAccount, sets balanceDate and avAmount.
      if(M.cmps(ulbal.get("balanceDate"),calDate)<=0&&!M.itis(ulbal.get("rpAccount"),'0')){
        balanceDate = ulbal.get("balanceDate");
        avAmount = ulbal.get("rpAccount");
      }
    }
    ulbal.close();
    System.out.println("BALANCE DATE :"+balanceDate);
    System.out.println("AVAMOUNT     :"+avAmount);

      Mrecord uni = Masic.opens("universallife@universal");
      // uni stays open until the result row has been read from it.
      if(!uni.equal(policyNo)){ uni.close(); return v; }
      // Without a qualifying balance row, the baseline is the day before the effective date.
      if(M.itis(balanceDate,'0')){
        balanceDate = M.nextdate(uni.get("effectiveDate"),-1);
        System.out.println("BALANCE IS EFFECTIVE DATE :"+balanceDate);
      }
      // Example: balanceDate 20240131 and calDate 20240305 give bb 202402, so the 202401 and
      // 202402 statements are added here and March's is added after the year check.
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

      // Interest from the baseline year and every year between it and calDate's year is included
      // only if the baseline year differs from calDate's year.
      if(!balanceDate.substring(0,4).equals(calDate.substring(0,4))){
        // Example: a 2022 baseline and a 2024 calDate sum the 2022 and 2023 interest here; the
        // 2024 file is added below.
        interest=findInterest(balanceDate.substring(0,4));
        for(int y=Integer.parseInt(balanceDate.substring(0,4))+1;y<Integer.parseInt(calDate.substring(0,4));y++)
          interest=M.addnum(interest,findInterest(String.valueOf(y)),6);
      }
      System.out.println("GET AV-RP FROM:"+calDate.substring(0,6));
      String dd = getStatement(calDate.substring(0,6));
      System.out.println("GET AV-RP AMOUNT="+dd);
      // The calculation month's statement is added even when the baseline lies in the same month.
      avAmount = M.addnum(avAmount,dd,2);// statement of the calculation month
      interest = M.addnum(findInterest(calDate.substring(0,4)),interest,6);
      System.out.println("in ........................................."+interest);
      avAmount = M.addnum(avAmount, interest, 6);
      // pay period split into its parts, AV amount, pay date and two zero-filled codes
      String period = uni.get("payPeriod")+"00";
      // Example: payPeriod "10" becomes "1000", giving "10", "00" and an empty third part.
      v.add(new String[]{ period.substring(0,2) , period.substring(2,4) , period.substring(4)
      , avAmount , uni.get("payDate") , "00000000" , "000000000" });
      uni.close();
    return v;
  }

  /**
   * Sums one month's RP transactions dated after balanceDate and up to calDate. Debit types add
   * PHAccount and credit types subtract ULAccount. A month whose file has fileStatus below 2
   * contributes "0.00".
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
   * Adds up RP interest entries for the policy dated after balanceDate and up to calDate from one
   * year's interest file. A year whose file has fileStatus below 2 gives zero.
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
