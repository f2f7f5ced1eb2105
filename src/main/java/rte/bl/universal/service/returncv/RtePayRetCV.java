/*
 * Lists returned-cash-value payments received in one half of a month. makeReport takes a date,
 * picks days 01 to 15 or 16 to month end, and scans every returncv@universal record. It copies
 * those whose receiveDate falls in that range into a temp file built by createTemp. A non-empty
 * temp file is written to the report stream with status 1; an empty one gives status 2, a wrong
 * argument count 8 and any exception 9.
 */
package rte.bl.universal.service.returncv;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class RtePayRetCV implements InterfaceRpt {
  Mrecord tempFile  = null;
  Mrecord retcv  = null;
  String tempName   = "";
  String appserv    = "";
  String streamName = "";
  String date = "";
  String sdate = "";
  String edate = "";
  TempMasic tempMas = null;

  /**
   * Arguments: remote flag, app server, stream name, and a date whose first six characters are the
   * month prefix and next two the day.
   */
  public void makeReport(String[] args) throws Exception {
    try {

      PublicRte.setRemote(args[0].compareTo("true") == 0);
      appserv    = args[1];
      streamName = args[2];

      System.out.println("length =====>"+args.length);
      if (args.length != 4) {
        RteRpt.insertReportStatus(appserv,streamName,8);
        return;
      }
      System.out.println("RptReturnCV -> args = ");
      for (int a = 0; a < args.length; a++ ) System.out.print("i = "+a+" -> " + args[a] +" ");
      System.out.println();

      date	= args[3];

      // pick the first or second half of the month containing date
      String dd = date.substring(6,8);
      System.out.println("dd = "+dd);
      // A day of "21" compares above "15", giving the 16th through the day count
      // DateInfo.dayOfMonth returns for that month; a day of "09" gives 01 to 15.
      if (M.cmps(dd,"15") > 0) {
        sdate	= date.substring(0,6)+"16";
        int d = DateInfo.dayOfMonth(date.substring(0,6));
        edate	= date.substring(0,6)+d;
      } else {
        sdate	= date.substring(0,6)+"01";
        edate	= date.substring(0,6)+"15";
      }
      System.out.println("Start Date : " +sdate);
      System.out.println("End Date : " +edate);

      tempMas = createTemp();
      System.out.println("open--------> returncv@universal ");
      retcv = CFile.opens("returncv@universal");
      System.out.println("open--------> returncv@universal success");
      boolean found = retcv.first();
      while(found) {
        System.out.println("----------------in for------------------");
        // Both bounds are inclusive; M.cmps compares receiveDate as a string against sdate and
        // edate.
        if (M.cmps(retcv.get("receiveDate"),sdate) >= 0 && M.cmps(retcv.get("receiveDate"),edate) <= 0) {
          tempMas.set("policyNo",retcv.get("policyNo"));
          tempMas.set("receiveDate",retcv.get("receiveDate"));
          tempMas.set("payPeriod",retcv.get("payPeriod"));
          tempMas.set("mode",retcv.get("mode"));
          tempMas.set("rpNo",retcv.get("rpNo"));
          tempMas.set("netAmount",retcv.get("netAmount"));
          tempMas.set("submitBranch",retcv.get("submitBranch"));
          tempMas.set("ownerBranch",retcv.get("ownerBranch"));
          tempMas.insert();
        }
        found = retcv.next();
      }
      retcv.close();
      System.out.println("close returncv@universal success");

      // The finally block cleans up by tempName only once these two fields are set here.
      tempFile = tempMas.file();
      tempName = tempMas.name();
      System.out.println("tempName = "+tempName);

      System.out.println("RptPayc tempFile.fileSize = "+tempFile.fileSize());
      if (tempFile.fileSize() > 0L) {
        System.out.println("streamName = "+streamName+", appserv = "+appserv);
        System.out.println("tempFile name = "+tempFile.name());
        RteRpt.recToTemp(tempFile, streamName);
        System.out.println("write record ----complete");
        RteRpt.insertReportStatus(appserv,streamName,1);
        System.out.println("write status report ----complete");
      } else RteRpt.insertReportStatus(appserv,streamName,2);
    } catch (Exception e) {
      RteRpt.insertReportStatus(appserv,streamName,9);
      return;
    } finally {
      if (tempFile != null) {
        Masic.purge(tempName);
        Masic.remove(tempName);
      }
    }
  }

  public TempMasic createTemp() {
    TempMasic tm = null;
    String[] names = null;
    char[] types = null;
    int[] sizes = null;
    int[] decimals = null;
    int noOfKey = 1;
    String[] keyfld = null;

    // Sizes pair with names by position, and the types mark netAmount as the only numeric field.
    // keyfld makes policyNo then receiveDate the one key, and buildTemp places the temp file in
    // the rptservice area.
    names = new String[]{"submitBranch", "receiveDate", "policyNo", "payPeriod", "mode", "rpNo", "netAmount", "ownerBranch"};
    sizes = new int[]{4, 8, 8, 4, 1, 12, 11, 4};
    decimals = new int[]{2};
    keyfld = new String[]{"policyNo", "receiveDate"};
    types = new char[]{'T', 'T', 'T', 'T', 'T', 'T', 'N', 'T'};

    tm = new TempMasic(names, types, sizes, decimals);

    tm.setNoOfKey(noOfKey);
    tm.setKey(0, keyfld);
    tm.buildTemp("rptservice");
    return tm;
  }

}
