/*
 * Checks medical and HIV underwriting conditions for a person from the total sum of the policies
 * found under their name. searchMasterByName runs a master search task and turns its four record
 * groups into [policyNo, sum, planCode, policyStatus1] arrays. findTotalSum adds up each entry's
 * value from UnwCondition.upsum. The two check methods then pass that total, with their other
 * arguments, to MedicalCondition.
 */
package rte.bl.universal.service.renew;

import insure.MedicalCondition;
import insure.UnwCondition;

import java.util.Vector;

import layout.master.Rindmast;
import layout.master.Rordmast;
import layout.master.Rwhlmast;
import layout.universal.Runiversallife;

import manit.M;
import manit.Record;
import manit.rte.RemoteTask;
import manit.rte.Result;

import utility.rteutility.LocalTask;
import utility.rteutility.PublicRte;

public class CheckMedical {
  
  /**
   * Name and surname are used only to find policies; the remaining values go to
   * MedicalCondition.checkHIV together with the summed total and the constant 1.
   */
  public static boolean checkHIV (String name, String surname, String height
                                , String disability, String weight, String accident, String date) throws Exception {
    String sum = "0";
    boolean result;
    Vector polVec = new Vector();
    polVec=searchMasterByName(name, surname);
    sum = findTotalSum(polVec);
    
    System.out.println("totalSum = "+sum);
    result = MedicalCondition.checkHIV(height, disability, weight, sum, accident, date, 1);
    return result;
  }
  
  /**
   * param1 and param2 are the name and surname for the lookup. MedicalCondition.checkMedical
   * receives param4, param5 and param3 in that order, then the sum, param6 and 1.
   */
  public static boolean checkMedical(String param1, String param2, String param3, String param4, String param5, String param6) throws Exception {
    String sum = "0";
    boolean result;
    Vector polVec = new Vector();
    polVec = searchMasterByName(param1, param2);
    sum = findTotalSum(polVec);
    System.out.println("totalSum = "+sum);
    result = MedicalCondition.checkMedical(param4, param5, param3,sum, param6, 1);
    return result;
  }
  
  public static Vector searchMasterByName(String name, String surname) throws Exception {
    String searchMasterByName = "rte.search.master.SearchMasterFromName";
    Result rt = null;
    int status = 0;
    Vector polVec = new Vector();
    if (PublicRte.isRemote()) {
      // The same three-argument call, with "A" as the third value, is used remotely and locally.
      rt = new RemoteTask("searchmaster").exec(searchMasterByName, new String[] {name, surname, "A"});
    } else {
      rt = LocalTask.exec(searchMasterByName, new String[] {name, surname, "A"});
    }
    status = rt.status();
    if (status != 0) {
      throw new Exception(rt.value().toString());
    }
    // The result value is an array of Vectors of raw byte records. Slots 0 to 3 are read with the
    // Rordmast, Rindmast, Rwhlmast and Runiversallife layouts, and any further slot is ignored.
    Vector[] data = (Vector[])rt.value();    
    for (int i=0;i<data.length;i++) {
      switch(i) {
        case 0:
          Rordmast rordm=new Rordmast();
          Record r1=null;
          for(int j=0;j<data[i].size();j++) {
            // One layout object is reused for every element of the group; its fields are read from
            // the copy taken after each setRecord.
            rordm.setRecord((byte[])data[i].elementAt(j));
            r1=rordm.copy();
            polVec.addElement(new String[] {r1.get("policyNo"),r1.get("sum"),r1.get("planCode"),r1.get("policyStatus1")});
          }
          break;
        case 1:
          Rindmast rindm=new Rindmast();
          Record r2=null;
          for(int j=0;j<data[i].size();j++) {
            rindm.setRecord((byte[])data[i].elementAt(j));
            r2=rindm.copy();
            polVec.addElement(new String[] {r2.get("policyNo"),r2.get("sum"),r2.get("planCode"),r2.get("policyStatus1")});
          }
          break;
        case 2:
          Rwhlmast rwhl=new Rwhlmast();
          Record r3 = null;
          for(int j=0;j<data[i].size();j++) {
            rwhl.setRecord((byte[])data[i].elementAt(j));
            r3=rwhl.copy();
            polVec.addElement(new String[] {r3.get("policyNo"),r3.get("sum"),r3.get("planCode"),r3.get("policyStatus1")});
          }
          break;        
        case 3: //Universal life
          Runiversallife rul=new Runiversallife();
          Record r4=null;
          for(int j=0;j<data[i].size();j++) {
            rul.setRecord((byte[])data[i].elementAt(j));
            r4=rul.copy();
            polVec.addElement(new String[] {r4.get("policyNo"),r4.get("sum"),r4.get("planCode"),r4.get("policyStatus1")});
          }
          break;
        
      }
    }
    System.out.println("polVec size = "+polVec.size());
    return polVec;
  }
  
  /**
   * Starts from "0", so an empty vector returns "0".
   */
  public static String findTotalSum(Vector totalSum) {
    String result = "0";
    String plcd="0";
    String stsm="0";
    String s="0";
    String ls="0";
    for (int i=0;i<totalSum.size();i++) {
      String tmpVal[] = (String[])totalSum.elementAt(i);
      s = tmpVal[1];
      plcd=tmpVal[2];
      stsm = tmpVal[3];     
      // upsum receives status, plan code and sum in that order; only element [1] of its result is
      // added. For entries yielding "100" and "250", ls goes "0", then "100", then "350".
      result = UnwCondition.upsum(stsm,plcd,s)[1];
      ls = M.addnum(ls, result);
    }
    result = ls;
    return result;
  }  
  
}
