/*
 * Builds the monthly universal life master extract ulmast<yymm>.dat and the rider extract
 * ulrider<yymm>.dat. For each universallife policy with matching name, person and contact address
 * records, it gathers data from several keyed files. These are the first-issue date, the summed
 * rider premiums, COI and fee from the month's statement file, account and cash values, extra
 * premium rates, summed loyalty bonus and an accounting document date. All of it goes into one
 * CRLF-terminated fixed-layout line. A second, independent pass writes one line per ulrider record
 * with any matching extra premium amount. The av field is created in the constructor before
 * prepareData runs, because calculateAv depends on it together with getCurrentData's remote
 * service call.
 */
package rte.bl.universal.service;

import java.io.RandomAccessFile;
import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;

import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.rteutility.PublicRte;
import utility.ul.AV;
import utility.ul.SurrenderCharge;
import utility.ul.ULReceipt;

public class PrepareUlMaster {
  String path              = "/c/rte/bl/universal/service/";
  String universalServer   ="@universal";
  String masterServer      ="@mstpolicy";
  String personServer      ="@mstperson";
  String branchServer      ="@cbranch";
  RandomAccessFile masterFile,riderFile;
  /**
   * Set in the constructor before prepareData; calculateAv reads RP and TP account value series
   * through it.
   */
  AV av;

  public PrepareUlMaster(String month) {
    try {
      av  = new AV(PublicRte.isRemote());
      // month is the yymm suffix used for both output files and for the ulstatement file opened
      // for the run.
      prepareData(month);
    }
    catch(Exception ex) {
      ex.printStackTrace(System.out);
      System.exit(99);
    }
    System.exit(0);
  }

//----------------------------- main function --------------------------------------
  private void prepareData(String yymm) throws Exception {
    Mrecord ulPolicyRec     = null;   //universallife
    Mrecord firstIssueRec   = null;   //mstpolicy
    Mrecord ulRiderRec      = null;   //ulrider.dat
    Mrecord ulRPRiderRec    = null;   //ulrprider.dat

    Mrecord nameRec         = null;   //mstperson
    Mrecord personRec       = null;
    Mrecord addressRec      = null;

    Mrecord extraPremiumRec = null;
    Mrecord ulStatementRec  = null;
    Mrecord loyaltyBonusRec = null;
    Mrecord nbApplicationRec= null; //cbranch
    Mrecord unwtoAccRec     = null; //universal

    String docDate          = "";

    String policyNo,nameID,occType,occCode,salesID,branch,planCode;
    String rpPremium        = "0";
    String coi              = "0";
    String plPremium        = "0";
    String status1="0",status2="0";
    String sDate1="0",sDate2="0";
    String oldStatus1="0",oldStatus2="0";
    String oldSDate1="0",oldSDate2="0";
    String premium          = "0";
    String effectiveDate    = "0";
    String avRP,avTP,cvRP,cvTP;
    String amtPayPremium    = "0";
    String amtPayTopup      = "0";
    String policyDate       = "0";
    String fix              = "00";
    String startYear        = "00";
    String EmRate           = "000.0";
    String EPURate          = "000.0";
    String total            = "0";
    String lastDayOfMont    = "";
    String text             = "";
    String text1            = "";
    String amount           = "0";
    Vector riderVec         = new Vector();

    lastDayOfMont = M.clears('0',8);
    // The first assignment is replaced at once; only the M.nextdate result from yymm+"31" is used,
    // as the as-of date for calculateAv.
    lastDayOfMont     = M.nextdate(yymm+"31",1);

    // Both files are opened "rw", truncated, and written from offset 0.
    masterFile        = new RandomAccessFile(path+"ulmast"+yymm+".dat",          "rw");  // ulmastxxxxxx.dat
    riderFile         = new RandomAccessFile(path+"ulrider"+yymm+".dat",         "rw");
    masterFile.setLength(0);
    riderFile.setLength(0);
    ulPolicyRec       = CFile.opens("universallife"+ universalServer);
    firstIssueRec     = CFile.opens("firstissue"+ masterServer);         //mstpolicy
    ulRiderRec        = CFile.opens("ulrider"+ universalServer);         //ulrider.dat
    ulRPRiderRec      = CFile.opens("ulrprider"+ universalServer);       //ulrprider.dat
    nameRec           = CFile.opens("name"+ personServer);               //mstperson
    personRec         = CFile.opens("person"+ personServer);
    addressRec        = CFile.opens("address"+ personServer);
    extraPremiumRec   = CFile.opens("ulextrapremium"+ universalServer);   //ulextrapremium.dat
    ulStatementRec    = CFile.opens("ulstatement"+yymm+ universalServer); //ulstatementxxxxxx.dat
    loyaltyBonusRec   = CFile.opens("loyaltybonus"+ universalServer);     //loyaltybonus.dat
    nbApplicationRec  = CFile.opens("nbapplication"+ branchServer);       //nbapplication.dat
    unwtoAccRec       = CFile.opens("ulunwtoacc"+ universalServer);       //ulunwtoacc.dat
    // Called once before the loop, so every later equal on these two handles runs under this
    // setting.
    nbApplicationRec.start(3);
    unwtoAccRec.start(1);

    for(boolean more = ulPolicyRec.first();more;more = ulPolicyRec.next()) {
      // skip policies without name, person or contact address
      if(! nameRec.equal(ulPolicyRec.get("nameID"))) continue;
      else if(! personRec.equal(nameRec.get("personID"))) continue;
      else if(! addressRec.equal(ulPolicyRec.get("contactAddressID"))) continue;
      else {
        System.out.println("||||||||||||||||||||||||||||||||||||  policyNo = "+
                           ulPolicyRec.get("policyNo"));
      }

      //---------------------------- policy dat file -------------------------------
      policyNo      = ulPolicyRec.get("policyNo");
      nameID        = ulPolicyRec.get("nameID");
      branch        = ulPolicyRec.get("branch");
      salesID       = ulPolicyRec.get("salesID");
      occType       = ulPolicyRec.get("occupationType");
      occCode       = ulPolicyRec.get("occupationCode");
      planCode      = padBlank(ulPolicyRec.get("planCode"),4);
      effectiveDate = ulPolicyRec.get("effectiveDate");

      status1      = padBlank(ulPolicyRec.get("policyStatus1"),1);
      status2      = padBlank(ulPolicyRec.get("policyStatus2"),1);
      sDate1       = M.setlen(ulPolicyRec.get("policyStatusDate1"),8);
      sDate2       = M.setlen(ulPolicyRec.get("policyStatusDate2"),8);
      oldStatus1   = padBlank(ulPolicyRec.get("oldPolicyStatus1"),1);
      oldStatus2   = padBlank(ulPolicyRec.get("oldPolicyStatus2"),1);
      oldSDate1    = M.setlen(ulPolicyRec.get("oldPolicyStatusDate1"),8);
      oldSDate2    = M.setlen(ulPolicyRec.get("oldPolicyStatusDate2"),8);
      // Every per-policy value is reset here, so a lookup that finds nothing leaves the default
      // rather than the previous policy's value.
      policyDate   = M.clears('0',8);
      coi          = "0";
      plPremium    = "0";
      avRP         = "0";
      avTP         = "0";
      cvRP         = "0";
      cvTP         = "0";
      startYear    = "00";
      EmRate       = "000.0";
      EPURate      = "000.0";
      fix          = "00";
      total        = "0";


      // policyDate keeps its zero-filled default when the policy has no firstissue record.
      if(firstIssueRec.equal(ulPolicyRec.get("policyNo"))) {
        policyDate = firstIssueRec.get("policyDate");
      }
      //--------------------- rider count all premium & total premium ---------------
      riderVec.removeAllElements();
      // Collects riderText from every ulrprider record whose rpNo equals the policy's. The scan
      // starts at the equalGreat position and stops at the first record with another rpNo.
      for(boolean rp = ulRPRiderRec.equalGreat(ulPolicyRec.get("rpNo")) ;  rp && ulRPRiderRec.get("rpNo").equals(ulPolicyRec.get("rpNo")) ;  rp = ulRPRiderRec.next())
        riderVec.addElement(ulRPRiderRec.get("riderText"));

      String[] premiumPlan = ULReceipt.rpriderToPremiumUL(riderVec);

      // premium is slots 2+5 of the plan result. rpPremium adds slots 0, 1, 2, 4 and 5, leaving
      // slot 3 out. Slots 4 and 5 are also written on their own as amtPayPremium and amtPayTopup.
      premium     = M.addnum(premiumPlan[2],premiumPlan[5],0);
      rpPremium   = M.addnum(M.addnum(M.addnum(M.addnum(premiumPlan[0], premiumPlan[1],0) ,premiumPlan[2],0),premiumPlan[4],0),premiumPlan[5],0);

      // Modes '0', '2' and '4' pass rpPremium to M.multiply with 12, 2 and 4. Any other mode
      // leaves the sum as is. An empty mode string makes charAt(0) throw, and the constructor then
      // exits with 99.
      switch(ulPolicyRec.get("mode").charAt(0)) {
        case '0' : rpPremium = M.multiply(rpPremium,"12",0); // Month
                   break;
        case '2' : rpPremium = M.multiply(rpPremium,"2",0); // Half-Year
                   break;
        case '4' : rpPremium = M.multiply(rpPremium,"4",0); // Quarter
                   break;
      }

      amtPayPremium = premiumPlan[4];
      amtPayTopup   = premiumPlan[5];

      //--------------------- file statement --------------------------------------------
      for(boolean bool = ulStatementRec.equalGreat(ulPolicyRec.get("policyNo")) ;
                                       bool && ulStatementRec.get("policyNo").equals(ulPolicyRec.get("policyNo")) ;
                                       bool = ulStatementRec.next()) {

        if(ulStatementRec.get("transactionType").equals("COI") || ulStatementRec.get("transactionType").equals("FEE")) {
          if(ulStatementRec.get("transactionType").equals("COI"))
            coi = M.addnum(ulStatementRec.get("payment"),"0",2);
          if(ulStatementRec.get("transactionType").equals("FEE"))
            plPremium = M.addnum(ulStatementRec.get("payment"),"0",2);
        }
      }

      // When either value tests with M.itis against '0' and policyStatusDate1 does not, both
      // values are reread from the statement file of that status date's year-month. A value
      // already found in this month's file is overwritten as well.
      if(M.itis(coi,'0') || M.itis(plPremium,'0')) {
        System.out.println("policyStatus 1 = "+ulPolicyRec.get("policyStatus1")+", policyStatusDate1 = "+
                            ulPolicyRec.get("policyStatusDate1"));
        if(!M.itis(ulPolicyRec.get("policyStatusDate1"),'0'))  {
          String[] ulStatementRec2 = findUlStatement(ulPolicyRec.get("policyNo"),ulPolicyRec.get("policyStatusDate1"));
          coi       = ulStatementRec2[0];
          plPremium = ulStatementRec2[1];
        }
      }

        //-------------------- TRADITION AV,CV ------------------------------------
      System.out.println("nextDate = "+lastDayOfMont);

      // The unpadded planCode is passed here, unlike the padded copy written to the master line.
      String[] AVs = calculateAv(ulPolicyRec.get("policyNo"),lastDayOfMont,ulPolicyRec.get("planCode"));
      avRP = AVs[0];
      avTP = AVs[1];
      cvRP = AVs[2];
      cvTP = AVs[3];

      System.out.println("avRp  = "  + avRP +
                          ", avTp = " + avTP +
                          ", cvRP = " + cvRP +
                          ", cvTp = " + cvTP);

       //--------------------- extra premium file ---------------------------------------
      for(boolean bool2 = extraPremiumRec.equalGreat(ulPolicyRec.get("policyNo")+"RP "); bool2 && extraPremiumRec.get("policyNo").equals(ulPolicyRec.get("policyNo")) &&
                              extraPremiumRec.get("extraType").equals("RP"); bool2 = extraPremiumRec.next()) {
          startYear = extraPremiumRec.get("startYear");
          startYear = M.setlen(startYear,2);
          EmRate    = extraPremiumRec.get("EmRate");
          EmRate    = M.setlen(EmRate,4);
          EPURate   = extraPremiumRec.get("EPURate");
          EPURate   = M.setlen(EPURate,4);
          fix       = extraPremiumRec.get("noOfYear");
          fix       = M.setlen(fix,4);
      }
      //---------------------- loyalty bonus file --------------------------------------
      for(boolean bool1 = loyaltyBonusRec.equalGreat(ulPolicyRec.get("policyNo")); bool1 && loyaltyBonusRec.get("policyNo").equals(ulPolicyRec.get("policyNo")) ;
        bool1 = loyaltyBonusRec.next() ) {
        // Unlike COI and fee, bonus amounts accumulate over all loyalty bonus records of the
        // policy, starting from "0".
        total = M.addnum(total,loyaltyBonusRec.get("bonusAmount"));
      }

      docDate = M.clears('0',8);
      //------------------------- unwtoacc file -------------------------------
       if(nbApplicationRec.equal(ulPolicyRec.get("policyNo"))) {
          if(unwtoAccRec.equal(nbApplicationRec.get("tempPolicyNo"))) {
            if(unwtoAccRec.get("accountFlag").equals("Y")) {
              if(!M.itis(unwtoAccRec.get("documentNo"),' ')) {
                docDate = unwtoAccRec.get("documentDate");
              }
            }
          }
      }

//==================================== master.dat ========================================
      text1 = policyNo             +   // 8
              nameID               +   // 8
              branch               +   // 5
              salesID              +   // 8
              occType              +   // 1
              occCode              +   // 8
              planCode             +   // 4
              effectiveDate        +   // 8
              status1              +   // 1
              status2              +   // 1
              M.setlen(sDate1,8)   +   // 8
              M.setlen(sDate2,8)   +   // 8
              oldStatus1           +   // 1
              oldStatus2           +   // 1
              M.setlen(oldSDate1,8)+   // 8
              M.setlen(oldSDate2,8)+   // 8
              ulPolicyRec.get("insuredAge")             + // 2
              M.setlen(ulPolicyRec.get("sum"), 9)       + // 9
              M.setlen(ulPolicyRec.get("regularPremium"), 9) + // 9
              M.setlen(ulPolicyRec.get("topUpPremium"), 9)   + // 9
              ulPolicyRec.get("mode")                        + // 1
              ulPolicyRec.get("payPeriod")                   + // 2
              ulPolicyRec.get("rpNo")                        + // 30
              ulPolicyRec.get("payDate")                     + // 8
              ulPolicyRec.get("dueDate")                     + // 8
              ulPolicyRec.get("remark")                      + // 1
              ulPolicyRec.get("hivFlag")                     + // 1
              ulPolicyRec.get("tabianLapseFlag")             + // 1
              ulPolicyRec.get("medical")                     + // 1
              ulPolicyRec.get("class")                       + // 1
              M.setlen(ulPolicyRec.get("benefitRate"),3)     + // 3   9
              ulPolicyRec.get("contactAddressID")            + // 8   10
              ulPolicyRec.get("contactStartDate")            + // 8   11
              ulPolicyRec.get("localAddressID")              + // 8   12
              personRec.get("sex")                           + // 1   13
              M.setlen(policyDate,8)                         + // 8   14
              M.setlen(premium,9)                            + // 9   15
              M.setlen(rpPremium,9)                          + // 9   16
              M.undot( M.setlen(M.addnum(coi,"0",2),11) )    + // 11  17
              M.undot( M.setlen(M.addnum(plPremium,"0",2),6) )   + // 6   18
              M.undot( M.setlen(M.addnum(avRP,"0",2),11) )   + // 11  19
              M.undot( M.setlen(M.addnum(avTP,"0",2),11) )   + // 11  20
              M.undot( M.setlen(M.addnum(cvRP,"0",2),11) )   + // 11  21
              M.undot( M.setlen(M.addnum(cvTP,"0",2),11) )   + // 11  22
              M.setlen(amtPayPremium,8)                      + // 8   23
              M.setlen(amtPayTopup,8)                        + // 8   24
              M.setlen(startYear,2)                          + // 2   25
              M.undot(EmRate)                                + // 4   26
              M.undot(EPURate)                               + // 4   27
              M.setlen(fix,2)                                + // 2   28
              M.setlen(total,9)                              + // 9   29
              M.setlen(addressRec.get("zipCode"),5)          + // 5   30
              M.setlen(personRec.get("referenceID"),13)      + // 13  31
              docDate                                        +  // 8   32
              "\r"+"\n";


      // The line holds fields in the order of the width comments above, ending with CRLF. The
      // monetary values go through addnum to 2 places, setlen and undot before they are
      // concatenated.
      masterFile.write(M.utos(text1));
      text1 = "";
    }
    // This pass is independent of the policy loop. It runs over every ulrider record without the
    // universallife, name or address checks, so riders can appear for policies absent from the
    // master file.
    for(boolean bool2 = ulRiderRec.first(); bool2 ;bool2 = ulRiderRec.next()) {
      //----------------------------- rider file ---------------------------
      amount = "0";
      // A single lookup rather than a scan: amount is taken only when the record found for
      // policyNo+riderType has the same policy and an extraType equal to the riderType; otherwise
      // "0" is written.
      if(extraPremiumRec.equalGreat(ulRiderRec.get("policyNo")+ulRiderRec.get("riderType")) && extraPremiumRec.get("policyNo").equals(ulRiderRec.get("policyNo")) &&
         extraPremiumRec.get("extraType").equals(ulRiderRec.get("riderType")))
           amount = extraPremiumRec.get("premium");

      // Rider fields are concatenated as read; only the extra premium amount goes through setlen
      // 8.
      text = ulRiderRec.get("policyNo")     +
             ulRiderRec.get("riderType")    +
             ulRiderRec.get("riderSum")     +
             ulRiderRec.get("riderPremium") +
             M.setlen(amount,8)             +
             ulRiderRec.get("riderStatus")  +
             ulRiderRec.get("riderStatusDate") +
             ulRiderRec.get("effectiveDate")+
             ulRiderRec.get("marker")       + "\r"+"\n";

      riderFile.write(M.utos(text));
      text = "";
    }
  }

//----------------------------- find internal file ------------------------------
  private String[] findUlStatement(String policyNo,String date)throws Exception{
    Mrecord ulstatementRec = null;
    String[] ulFile = null;
    String year;
    String coi      = "0";
    String plPremium ="0";

    ulFile = new String[] {coi,plPremium};
    // These zero values are what the caller receives when the policy has no COI or FEE record in
    // that file.
    coi         = M.clears('0',11);
    plPremium   = M.clears('0',6);
    coi         = M.endot(coi,2);
    plPremium   = M.endot(plPremium,2);

    year   = date.substring(0,6);

    ulstatementRec = CFile.opens("ulstatement"+year+universalServer);

    for(boolean bool = ulstatementRec.equalGreat(policyNo) ;
                                 bool && ulstatementRec.get("policyNo").equals(policyNo) ;
                                 bool=ulstatementRec.next()) {
          if(ulstatementRec.get("transactionType").equals("COI") || ulstatementRec.get("transactionType").equals("FEE")) {
            if(ulstatementRec.get("transactionType").equals("COI"))
              coi = M.addnum(ulstatementRec.get("payment"),"0",2);
            if(ulstatementRec.get("transactionType").equals("FEE"))
              plPremium = M.addnum(ulstatementRec.get("payment"),"0",2);
          }
      }
      System.out.println("COI = "+coi+", PF = "+plPremium);
      ulFile[0] = coi;
      ulFile[1] = plPremium;

      return ulFile;
  }
    //---------------------------------------------- CALCULATE AV IN DAT FILE -------------------------------------------------
    private String[] calculateAv(String policyNo,String nextDate,String planCode) throws Exception {
        String[] av_cv = new String[]{"","","",""};
        String dur;
        String avRP, avTP, cvRP, cvTP, rateRP, rateCoV,rate;
        String totavRP  = "0.00";
        String totavTP  = "0.00";
        String totcovRP = "0.00";
        String totcovTP = "0.00";
        String[] detail;
        Record ulpolicyRec   = null;
        Vector rpElements = new Vector();
        Vector tpElements = new Vector();


        avRP  = M.clears('0',11);
        avTP  = M.clears('0',11);
        cvRP  = M.clears('0',11);
        cvTP  = M.clears('0',11);

        av_cv = new String[]{avRP,avTP,cvRP,cvTP};

        // The loop fills all four slots from avRP, so every slot holds the same zero value. These
        // slots are returned unchanged on the early exit for lapsed policies.
        for(int i = 0;i < av_cv.length;i++){
             avTP = avRP;
            av_cv[i] = M.endot(avTP,2);
        }
        //---------------------------Policy Data
      ulpolicyRec = getCurrentData(policyNo);
      //----------------------Calculate Traditional AV
      Vector vec = av.getAvRpSeries(policyNo,nextDate);
      for (int i = 0; i< vec.size();i++){
          String[] list = new String[7];
          detail = (String[])vec.elementAt(i);
          System.out.println("ttp-------rp-------"+detail[0]+" "+detail[1]+"  "+detail[2]+"  "+detail[3]+"  "+detail[4]+"----");
          list[0] = detail[4];
          detail[3] = M.addnum(detail[3],"0.00",2);
          list[1] = detail[3];
          totavRP = M.addnum(totavRP,detail[3],2);

          // For RP entries, the rate depends on the plan, the policy effective date, the entry's
          // year-month detail[0] with day "01" appended, and the as-of date.
          rate    = SurrenderCharge.getRate(planCode,ulpolicyRec.get("effDate"),detail[0]+"01",nextDate,"RP");
          rateRP  = M.endot(rate,2);
          list[2] = M.edits(rateRP);

          detail[3] = M.multiply(detail[3],rateRP,2);
          detail[3] = M.divide(detail[3],"100",2);
          list[3] = detail[3];

          list[4] = M.subnum(list[1],list[3],2);
          list[5] = detail[0];
          list[6] = detail[6];
          totcovRP = M.addnum(totcovRP,detail[3],2);
          rpElements.addElement(list);
      }

      vec = av.avTpSeries(policyNo, nextDate);
      for (int ii =0 ; ii < vec.size();ii++) {
          detail = (String[])vec.elementAt(ii);

          // Only TP entries dated on or before nextDate count. The check is a string comparison,
          // which orders correctly only while both dates have the same digit layout.
          if (detail[4].compareTo(nextDate)<=0){
              String[] list = new String[5];
              list[0] = detail[4];
              detail[3] = M.addnum(detail[3],"0.00",2);
              list[1] = detail[3];
              totavTP = M.addnum(totavTP,detail[3],2);
              dur = "0000";
              // Status I, H or B rates up to nextDate; every other status uses nextDueDate. An
              // empty policyStatus1 also takes the first branch, because indexOf("") returns 0.
              if ("IHB".indexOf(ulpolicyRec.get("policyStatus1"))>=0){
                  System.out.println("-----------------------------------ttp[4] == "+detail[4]+"  "+nextDate);
                  rate = SurrenderCharge.getRate(planCode,detail[4],dur,nextDate,"TP");
              }else if("L".indexOf(ulpolicyRec.get("policyStatus1")) >=0){
                  System.out.println("nextDueDate = "+ulpolicyRec.get("nextDueDate"));
                  // For status L without a numeric nextDueDate, the zero defaults are returned and
                  // any RP totals already summed are dropped.
                  if (!M.numeric(ulpolicyRec.get("nextDueDate")))
                      return av_cv;
                  rate = SurrenderCharge.getRate(planCode,detail[4],dur,ulpolicyRec.get("nextDueDate"),"TP");
              }else{
                  rate = SurrenderCharge.getRate(planCode,detail[4],dur,ulpolicyRec.get("nextDueDate"),"TP");
              }

              rateCoV = M.endot(rate,2);

              list[2]   = M.edits(rateCoV);
              detail[3] = M.multiply(detail[3],rateCoV,2);
              detail[3] = M.divide(detail[3],"100",2);
              list[3] = detail[3];
              list[4] = M.subnum(list[1],list[3],2);
              totcovTP = M.addnum(totcovTP,detail[3],2);
              tpElements.addElement(list);
          }
      }
      System.out.println("totTp = "+av.avTp(policyNo, nextDate));

      // Final results: the AV totals, and each CV as its AV total minus its total charges.
      av_cv[0] = M.addnum(totavRP,"0",2);
      av_cv[1] = M.addnum(totavTP,"0",2);
      av_cv[2] = M.subnum(totavRP,totcovRP,2);
      av_cv[3] = M.subnum(totavTP,totcovTP,2);


      return av_cv;
    }

    //----------------------------------------------  get currentData ---------------------------------------------------
  private Record getCurrentData(String policyNo) throws Exception{
      String[] array_Data = new String[]{"policyNo","name","planCode","mode","rpPayPeriod","rpPremium",
                                          "rpPayDate","tpPayPeriod","tpPremium","tpPayDate","loan",
                                          "effDate","policyStatus1","nextDueDate"};
      int[] array_size    = new int[]   {8         ,80    ,4       ,1     ,4            ,9
                                        ,8         ,4           ,9        ,8          ,9   , 8       ,1              ,8};
      PublicRte.setRemote(PublicRte.isRemote());
      Result result = PublicRte.getResult("bluniversal","rte.bl.universal.service.RteGetCurrentData",new String[]{"U",policyNo});
      System.out.println("result of RteGetCurrentData ............."+result.status());
      if(result.status() != 0)
        throw new Exception((String)result.value());

      Rtemp rtemp = new Rtemp(array_Data,array_size);
      rtemp.putBytes((byte[])result.value());
      return rtemp.copy();
  }

  /**
   * Used on planCode and status flags with widths 4 and 1, which match the widths listed in the
   * master layout.
   */
  public static String padBlank(String var, int i) {
    String str = M.clears(' ',i);

    return M.strmove(var.length(),var,0,str,0);
  }


  public static void main(String[] str) {
    // str[0] is the yymm suffix; the constructor runs the whole job and ends the JVM itself.
    PrepareUlMaster pr = new PrepareUlMaster(str[0]);
  }
}
