/*
 * Builds a top-up detail report. prepareData scans the ultp file for the given accounting date and
 * keeps records whose submitBranch matches. It merges them into a temp file keyed by transaction
 * date, input date and policy number, adding the insured's name from the universallife and person
 * masters. makeReport copies a non-empty temp file to the report stream and records a status code:
 * 1 written, 2 nothing found, 8 wrong argument count, 9 any exception.
 */
package rte.bl.universal.service.renew;

import java.util.Calendar;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.prename.Prename;
import utility.rteutility.PublicRte;
import utility.service.ServiceException;

public class ReportTpDetail implements InterfaceRpt {
  private String policyType;
  private String accDate;
  private String submitBranch;

  /**
   * prepareData assigns this field directly, so makeReport's finally still closes, purges and
   * removes the temp file when prepareData fails after creating it.
   */
  Mrecord tempFile = null;
  String tempName = "";
  String appserv  = "";
  String streamName  = "";

  public void makeReport(String[] args) throws Exception {

    try {

      // The first three arguments are read before the count check, so fewer than three arguments
      // throw here and end as status 9, not 8.
      PublicRte.setRemote(args[0].compareTo("true") == 0);
      appserv  = args[1];
      streamName  = args[2];

      if (args.length != 6) {
        RteRpt.insertReportStatus(appserv,streamName, 8);
        return;
      }
      System.out.println("ReportTpDetail -> "+appserv+" "+streamName+"    args.length = "+args.length);
      System.out.println("ReportTpDetail -> args = ");
      for (int a = 0; a < args.length; a++ ) System.out.print("i = "+a+" -> " + args[a] +" ");
      System.out.println();

      policyType	      = args[3];
      accDate	            = args[4];
      submitBranch	          = args[5];

      tempFile = prepareData();
      System.out.println( "ReportTpDetail tempFile.fileSize = "+tempFile.fileSize());
      if (tempFile.fileSize() > 0) {
        RteRpt.recToTemp(tempFile, streamName);
        System.out.println("write record ----complete");
        RteRpt.insertReportStatus(appserv,streamName,1);
        System.out.println("write status report ----complete");
      }
      else RteRpt.insertReportStatus(appserv,streamName,2);

    } catch (Exception e) {
      RteRpt.insertReportStatus(appserv,streamName,9);
      e.printStackTrace(System.out);
      return;
    } finally {
      // Runs on every exit path, including the early return for a wrong argument count, where
      // tempFile is still null and nothing is removed.
      if (tempFile != null) {
        tempFile.close();
        Masic.purge(tempName);
        Masic.remove(tempName);
      }
    }//end finally
  }//end makeReport

  private Mrecord prepareData() throws Exception {
 
    Mrecord custmas = null;
    Mrecord psnmas = null;
    Mrecord ulacfile   = null;
    String name = "";
    try {
      //create temp file

      long ct = Calendar.getInstance().getTimeInMillis(); 
      tempName = "rultp"+Long.toString(ct)+"@rptservice";
      System.out.println("tempName      = "+tempName);
      tempFile = CFile.openbuild(tempName);
      System.out.println("tempFile name = "+tempFile.name());

      String ulacName = "ultp" + accDate + "@universal";
      String custmasName = "universallife@universal" ;
      String psnName     = "name@mstperson";
      boolean found = true;

      // A file status below 2 stops the run with a ServiceException whose message ends with the
      // file name; the temp file already exists at this point and is removed by makeReport's
      // finally.
      if (Masic.fileStatus(custmasName) < 2) {
        throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ")+custmasName);
      }
      custmas = CFile.opens(custmasName);
      System.out.println("open file "+custmasName+" OK...........");

      if (Masic.fileStatus(psnName) < 2) {
        throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ")+psnName);
      }
      psnmas = CFile.opens(psnName);
      System.out.println("open file "+psnName+" OK...........");      

      if (Masic.fileStatus(ulacName) < 2) {
        throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ")+ulacName);
      }
      ulacfile = CFile.opens(ulacName);
      System.out.println("open file "+ulacName+" OK...........");     

      found = ulacfile.first();
      while (found) {

        // Records from other branches are skipped, and so is a record whose policyNo has no
        // universallife entry.
        if (ulacfile.get("submitBranch").equals(submitBranch)) {
          if (custmas.equal(ulacfile.get("policyNo"))) {
             // A single space stands in for the name when the person master has no entry for
             // nameID.
             name = " ";
             if (psnmas.equal(custmas.get("nameID"))) {
               name = Prename.getAbb(psnmas.get("preName"))+psnmas.get("firstName")+"  "+
                      psnmas.get("lastName");
             }
 
 
            // A source record with the same transactionDate + inputDate + policyNo as an existing
            // temp row is folded into that row, its topupPremium combined through M.addnum,
            // instead of adding a new row; a new key starts pc108 at "01".
            if (tempFile.equal(ulacfile.get("transactionDate")+ulacfile.get("inputDate")+
                               ulacfile.get("policyNo"))) {
              tempFile.set("topupPremium",M.addnum(tempFile.get("topupPremium"),ulacfile.get("topupPremium")));
              tempFile.set("pc108",M.inc(tempFile.get("pc108")));
              tempFile.update();
            } else {

              tempFile.set("transactionDate", ulacfile.get("transactionDate"));
              tempFile.set("inputDate",ulacfile.get("inputDate"));
              tempFile.set("policyNo",ulacfile.get("policyNo"));
              tempFile.set("name",name);
              tempFile.set("topupPremium",ulacfile.get("topupPremium"));
              tempFile.set("ownerBranch",ulacfile.get("ownerBranch"));
              tempFile.set("pc108","01");
              tempFile.insert();
            }
          }
        }
        found = ulacfile.next();
      }

    } catch (ServiceException e) {
      e.printStackTrace(System.out);
      throw new ServiceException(e.getMessage());
    } catch (Exception e) {
      e.printStackTrace(System.out);
      throw new Exception(e.getMessage());
    } finally {
      // tempFile is left open for makeReport, which closes it in its own finally.
      if (ulacfile != null) ulacfile.close();
      if (psnmas != null) psnmas.close();
      if (custmas != null) custmas.close();
    }
    return tempFile;
  } // end prepareData

}//end class ReportTpDetail
