/*
 * Recreates the universal-life data files, purging each name and building it empty, and puts one
 * seed record into each of two files. It first builds the one-time files of the universal,
 * service, master, account-branch and log databases. It then adds four universal files to the log
 * database's filename file, and finally steps from pBdate to pEdate with AccDateInfo.nextAccDate
 * to build per-date, per-month and per-year files.
 */
package rte.bl.universal;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import utility.support.AccDateInfo;

public class BuildFileUniversal{

  /**
   * args[0] and args[1] are the begin and end date strings; all the work runs in the constructor.
   */
  public static void main(String args[]){

    new BuildFileUniversal(args[0],args[1]);
  }


  String ulonce[]={"universallife","ulrider","ulextrapremium","feerate","ulpremiumholiday","ulloan","histulloan"
  ,"ulrctrl","culrctrl","ulrprider","rpfromav","tdrpnumber","p_ulrider","ulfeepermit","ulavpermit","ulretcoipermit"
  ,"ulretepupermit","ullnpermit","ullnintpermit","uldedprem","uldedprem","ulretprem","ulrintpermit","uldebtpermit"
  ,"servuniversal","loanrate","investmentrate","promotionrate","loyaltybonusrate","ulmatunpaidrate","ulchgpremsum"
  ,"policyscan","regulardetail","topupdetail","lastupdatetopupdetail","ulbalanceaccount","ulregularfirstyear","regularseries"
  ,"lastupdateregularseries","historyregularseries","uldsubmit","ulsummaryvoucher","uldetdsubmit","ulcdsubmit","ulcdetdsubmit"
  ,"deletepremium","alutrnpermit","aluriderpermit","aluextrapermit","alcoipermit","allinkpermit","partialwithdraw"
  ,"withdrawcaldetail","returncv","returnpremium","ulinterestrate","fundsurplus","navperunit","unitbalance","unitbalance_old"
  ,"corporatetax","ulforce","ulsnewcase","ulunwtopay","ulunwtoacc","ulletter"
  ,"uloldletter","uloletter","ulyletter","ulstmletter","ullnletter","ulreturncvletter","ulwdletter","ulillustration"
  ,"ulillustsequence","loyaltybonus"}; 
  
  
  /**
   * Base names built for every date in the range, with the date string appended.
   */
  String ulPeriod[]={"ulfee","ulav","ulretcoi","ulln","ullnint","uldepm","ulrtpm","ulrint"
                  ,"alutrn","alurider","aluextra","alcoi","allink","ulretepu","uldebt","pc23"}; 
  
  /**
   * Built once for each distinct first six characters of a date.
   */
  String ulMonth[]={"ulstatement","ulac","xulstatement"}; 
  
  /**
   * Built once for each distinct first four characters of a date.
   */
  String ulYear[]={"ulinterestpermonth","ulinterest"}; 
  
  
  String srvPeriod[] ={"lnrqstu","lnrtrnu","lunpaidu","lnchku","mtdeptu","mttranu","mtunpaidu","mtchku","upm"
                      ,"rpu","ulrpdet","uldeductcoi","ure","rechku"}; 
  
  String srvMonth[]={"lunpaidu","mtdeptu","mtunpaidu"}; 
  
  String srvOnce[]={"lnrqstupermit","lnrtrnupermit","mttranupermit","mtunpaidu","mttrackingu"
                    ,"rpupermit","ulrpdetpermit","uldeductcoipermit","urepermit"}; 

  	               
  String mstlogfile[]={"loguniversallife","logulrider","logulloan","logulextrapremium"};           
  String mstpolicy[]= {"matureullull"}; 

  
  String accBranch[]={"claimadvance"}; 

  /**
   * Database suffixes appended to each base name to form the full file name passed to build.
   */
  String universal="@universal";
	String service="@srvservice";
	String logfile="@mstlogfile";
	String master ="@mstpolicy";
    String account="@accountbranch";
    
  
  public BuildFileUniversal(String pBdate,String pEdate){
  	Mrecord inputrec;
    for (int i=0; i<ulonce.length;i++){
      build(ulonce[i]+universal);
    	// Seeding comes after build, so the purge inside build cannot remove the inserted record.
    	if (ulonce[i].equals("ulillustsequence")) {
	    inputrec = Masic.opens(ulonce[i]+"@universal");
     	inputrec.set("nextID", "255400000001");
        inputrec.insert();
        inputrec.close();
    	}  
    	else if (ulonce[i].equals("loyaltybonusrate")) {
	    inputrec = Masic.opens(ulonce[i]+"@universal");
     	inputrec.set("planCode", "UZA");
     	inputrec.set("startDate", "25540501");
     	inputrec.set("rate", "02.00");
        inputrec.insert();
        inputrec.close();
    	}  
    }

    for (int i=0; i<srvOnce.length;i++){
      build(srvOnce[i]+service);
    }

    for (int i=0; i<mstpolicy.length;i++){
      build(mstpolicy[i]+master);
    }
   
    for (int i=0; i<accBranch.length;i++){
      build(accBranch[i]+account);
    }
    
    for (int i=0; i<mstlogfile.length;i++){
      build(mstlogfile[i]+logfile);
    }
    
    // last positions on the final entry, so the new filenameNo values continue from its number;
    // each is M.inc of the previous one, fitted to three characters by M.setlen.
    Mrecord fnameRec=Masic.opens("filename"+logfile);
    fnameRec.last();
    String nAcd=M.setlen(M.inc(fnameRec.get("filenameNo")),3);
    
    fnameRec.set("filenameNo",nAcd);
    fnameRec.set("filename","universallife"+universal);
    fnameRec.insert();
    
    nAcd= M.setlen(M.inc(nAcd),3);
    
    fnameRec.set("filenameNo",nAcd);
    fnameRec.set("filename","ulrider"+universal);
    fnameRec.insert();
    nAcd= M.setlen(M.inc(nAcd),3);
    
    fnameRec.set("filenameNo",nAcd);
    fnameRec.set("filename","ulloan"+universal);
    fnameRec.insert();
    
    // The fourth number is computed inline from nAcd, which is not reassigned after this.
    fnameRec.set("filenameNo",M.setlen(M.inc(nAcd),3));
    fnameRec.set("filename","ulextrapremium"+universal);
    fnameRec.insert();
    
    String oMonth="";
    String oYear="";
    
    // pEdate is included in the range, since the loop runs while M.cmps returns zero or less.
    for (String ptrDate=pBdate;M.cmps(ptrDate,pEdate)<=0;ptrDate=AccDateInfo.nextAccDate(ptrDate)){
      
      for (int i=0; i<ulPeriod.length;i++){
        build(ulPeriod[i]+ptrDate+universal);
      }
      
      for (int i=0; i<srvPeriod.length;i++){
        build(srvPeriod[i]+ptrDate+service);
      }
      
      // oMonth and oYear start empty, so the first date always builds month and year files; later
      // dates build them only when the prefix changes.
      if (!oMonth.equals(ptrDate.substring(0,6))){
        for (int i=0; i<ulMonth.length;i++){
          build(ulMonth[i]+ptrDate.substring(0,6)+universal);
        }
        for (int i=0; i<srvMonth.length;i++){
          build(srvMonth[i]+ptrDate.substring(0,6)+service);
        }
        oMonth=ptrDate.substring(0,6);
      }
      
      if (!oYear.equals(ptrDate.substring(0,4))){
        for (int i=0; i<ulYear.length;i++){
          build(ulYear[i]+ptrDate.substring(0,4)+universal);
        }
        oYear=ptrDate.substring(0,4);
      }
      
    }
    
  }

  /**
   * Purges any file with this name, builds it anew, prints its name and closes it. An exception is
   * printed to standard output and swallowed, so the remaining files are still built.
   */
  private void build(String pFileName){
    Mrecord outRec;
    try{
      Masic.purge(pFileName);
      outRec=Masic.build(pFileName);
      System.out.println("Build success.."+outRec.name());
      outRec.close();
    }catch(Exception error){
      error.printStackTrace(System.out);
    }

  }

}
