/*
 * Looks up one returncv@universal record by a two-part key and returns five of its fields as
 * strings, with defaults when no record exists.
 */
package rte.bl.universal.service.returncv;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

public class RteFindReturnCv implements Task {

  public RteFindReturnCv() {
  }

  public Result execute(Object obj) {
    Record returncvRec = null;
    try {
      String[] fields = (String[])obj;
      // The lookup key is fields[0] followed directly by fields[1].
      returncvRec = findRecord(fields[0], fields[1]);

      String arcv = "0";
      String rvd = M.clears('0',8);
      String sbr = "";
      String cald = M.clears('0',8);
      String ppr = "0000";
      if (returncvRec != null) {
        arcv = returncvRec.get("netAmount");
        ppr = returncvRec.get("payPeriod");
        // receiveDate and submitBranch are taken only when M.itis does not report receiveDate as
        // all '0', so an unreceived record keeps the default date and an empty branch.
        if (!M.itis(returncvRec.get("receiveDate"),'0')) {
          rvd = returncvRec.get("receiveDate");
          sbr = returncvRec.get("submitBranch");
        }
        cald = returncvRec.get("calculateDate");
      }
      // Array order: netAmount, receiveDate, submitBranch, calculateDate, payPeriod.
      return new Result(new String[] {arcv,rvd,sbr,cald,ppr},0);

    } catch (Exception e) {
	    e.printStackTrace(System.out);
      return new Result(e.getMessage(),1);
    }
  }

  public Record findRecord(String s1, String s2) throws Exception {
    Record rec = null;
    String key = s1+s2;
    Mrecord returncvMas = Masic.opens("returncv@universal");
    boolean b = returncvMas.equal(key);
    if(b) rec = returncvMas.copy();
    returncvMas.close();
    return rec;
  }


}
