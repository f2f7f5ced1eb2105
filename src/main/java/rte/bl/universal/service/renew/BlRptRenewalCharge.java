/*
 * Builds a renewal-charge report for one branch into a temp file, then hands it to the report
 * stream. makeReport reads the run arguments into the fields, creates the temp file and calls
 * prepareData. It then copies the file to the stream, records status 1, and purges and removes the
 * temp file. prepareData relies on accDate, branchCode, reportType, checkDate and temp having been
 * set by makeReport first. Any exception prints its trace and records status 9 instead.
 */
package rte.bl.universal.service.renew;

import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.TempMasic;
import utility.prename.Prename;
import utility.service.CreateTempReport;
import utility.support.AccDateInfo;

public class BlRptRenewalCharge implements InterfaceRpt {
  String appserv   = "";
  String streamName     = "";
  String accDate   = "";
  String reportType= "";
  String checkDate = "";
  String branchCode = "";
  /**
   * Created in makeReport and filled by prepareData, so prepareData cannot run on its own before
   * makeReport.
   */
  TempMasic temp;

	/**
	 * @param args[1] -- appserver
	 * @param args[2] -- streamname
	 * @param args[3] -- check date
	 * @param args[4] -- report type
	 * @param args[5] -- branch code
	 */
	public void makeReport(String[] args) throws Exception {
		try {
  		System.out.println("-------- BlRptRenewalCharge makeReport --------");
	  	// args[0] is not read, so indexes 1 to 5 must all be present; a shorter array throws here
	  	// and ends in status 9.
	  	appserv     = args[1];
		  streamName  = args[2];
      checkDate   = args[3];
      // The derived accDate is appended to the ure, uldebt and uldeductcoi file names opened in
      // prepareData.
      accDate     = utility.support.AccDateInfo.checkAccDate(args[3]);
      reportType  = args[4];
      branchCode  = args[5];
      System.out.println("appserv :"+appserv);
      System.out.println("streamName :"+streamName);
      System.out.println("checkDate :"+checkDate);
      System.out.println("accDate :"+accDate);
      System.out.println("reportType :"+reportType);
      temp = utility.service.CreateTempReport.tempRenewalCharge();
      
      prepareData();

      RteRpt.recToTemp(temp.file(), streamName);
      RteRpt.insertReportStatus(appserv, streamName, 1);
			
			Masic.purge(temp.name());
			Masic.remove(temp.name());
		} catch (Exception ex) {
		  ex.printStackTrace(System.out);
			RteRpt.insertReportStatus(appserv, streamName, 9);
		}
	}

	public void prepareData() throws Exception {
	  boolean found;
      // Only the ure, uldebt and uldeductcoi files are opened with the accDate suffix;
      // universallife and name are opened without it.
      Mrecord ure   = Masic.opens("ure"+accDate+"@srvservice");
      Mrecord uldebt= Masic.opens("uldebt"+accDate+"@universal");
      Mrecord uldeductcoi = Masic.opens("uldeductcoi"+accDate+"@srvservice");
      Mrecord ul    = Masic.opens("universallife@universal");
      Mrecord name  = Masic.opens("name@mstperson");
      String s;
      for (found = ure.first(); found; found = ure.next()) {
        // check cancelFlag
        if (ure.get("cancelFlag").equals("C")) {
          continue;
        }
        if (!ure.get("submitBranch").equals(branchCode)) {
          continue;
        }
        // report type "1" only takes transactions of the check date
        if (reportType.equals("1") && !ure.get("transactionDate").equals(checkDate)) {
          continue;
        }
        // ure rows whose policy is not in universallife produce no report row.
        if(!ul.equal(ure.get("policyNo")))
          continue;

        s = "";
        // If no name record exists the policy name stays empty; a null prefix abbreviation becomes
        // "".
        if(name.equal(ul.get("nameID"))){
          s = Prename.getAbb(name.get("preName"));
          if(s == null)
            s = "";
          s += name.get("firstName")+" "+name.get("lastName");
        }
        // This reuses the loop flag, but ure.next() resets it each pass. A row is written only
        // when a deduction record keyed "U" + policyNo + transactionDate exists.
        found = uldeductcoi.equal("U"+ure.get("policyNo")+ure.get("transactionDate"));
        if (found) {
          temp.newRecord();
          temp.set("policyNo",  ure.get("policyNo"));
          temp.set("policyName", s);
          temp.set("renewalFee",        uldeductcoi.get("fee"));
          temp.set("COI",               uldeductcoi.get("coi"));
          temp.set("FEE",               uldeductcoi.get("pf"));
          // Debt amounts come from keys ending in COI, FEE or EPU; a missing debt record leaves
          // that column unset.
          found  = uldebt.equal(ure.get("policyNo")+ure.get("transactionDate")+"COI");
          if (found) {
            temp.set("DCOI", uldebt.get("debtAmount"));
          }
          found  = uldebt.equal(ure.get("policyNo")+ure.get("transactionDate")+"FEE");
          if (found) {
            temp.set("DFEE", uldebt.get("debtAmount"));
          }
          found  = uldebt.equal(ure.get("policyNo") +ure.get("transactionDate")+"EPU");
          if (found) {
            temp.set("DEPU", uldebt.get("debtAmount"));
          }

          temp.set("branch",
                ul.get("branch"));
          temp.insert();
        }
      }
      ure.close();
      uldebt.close();
      uldeductcoi.close();
      ul.close();
      name.close();
	}
}
