/*
 * Issues receipts for one policy from a list of per-rider premium entries and returns the new
 * receipt records as byte arrays. execute first loads the policy's existing receipts through a
 * remote search, and stops with status 1 if any of them has a current status starting with K. It
 * then groups the input entries by consecutive pay period and turns each group's rider texts into
 * premium figures. It asks the helper chosen by setRPS for the matching records and sends them to
 * a remote update task. Returned records of type O get extraPrem and agent filled in before the
 * list is returned with status 0.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.cfile.TempFile;
import utility.prename.Prename;
import utility.rteutility.PublicRte;
import utility.service.Service;
import utility.support.DateInfo;
import utility.ul.ULReceipt;

public class RteULReceiptByRpRider  implements Task {

  String branch, typeOfPolicy, policyNo, userID;
  String userName = "";
  /**
   * totrp holds the policy's existing receipts from searchRpServed; newrec first collects the
   * records sent for update, then the records returned from it.
   */
  Vector totrp,newrec;
  RpReserved rps;
  Vector retvec;
  /**
   * rprider is opened in execute and is read by execute and searchInVector, each time by
   * positioning on a receipt's rpNo.
   */
  Mrecord rpqueue, rprider;
  TempFile retreceipt;
  String sysdate, range;
  String[] tpol;
  /**
   * master is opened only by setRPS (type U) and by getName, which uses its own local master;
   * nameMaster and personMaster are opened after a successful update.
   */
  Mrecord master, nameMaster, personMaster;
  /**
   * Runs execute once with a fixed parameter array and an empty entry vector, and prints only an
   * exception's message.
   */
  public static void main(String[] args) {
    try {
      RteULReceiptByRpRider rr = new RteULReceiptByRpRider();
      Vector <Object[]>v00 = new Vector <Object[]> ();
      rr.execute(new Object[]{"007", "O", "21110719", "9009999", v00,"HH"});

    }
    catch(Exception e) {
      System.out.println(e.getMessage());
    }
  }
/**
 * Expects {branch, typeOfPolicy, policyNo, userID, Vector of String[] entries, range}; entries
 * must be ordered so that those of one pay period are adjacent, because grouping compares only
 * neighbours.
 */
public Result execute(Object r){
  if (!(r instanceof Object [])) {
    return new Result ("parameter must be "+
      "{branch,typeOfPolicy,String policyNo ,String userID, " +
      "Vector of String []{payPeriod,mode,seqNo,riderText,effectiveDate,sum}" +
      ",range",-1) ;
  }
  Object [] o = (Object [])r ;
  newrec = new Vector ();
  retvec = new Vector ();
  try{
    int i;
    branch = (String) o[0];
    typeOfPolicy = (String) o[1];
    policyNo = (String) o[2];
    userID = (String) o[3];
    Vector <Object[]> ri = (Vector <Object[]>) o[4];
    range = (String) o[5];
    sysdate = DateInfo.sysDate();
    // Kept open for the whole call, because execute reads it again after the update.
    rprider = CFile.opens("rprider@receipt");
      totrp = searchRpServed(policyNo);
    System.out.println("totrp......................"+totrp.size());
    // A single receipt in status K blocks the whole request, before any new record is built.
    for (i=0; i<totrp.size(); i++) {

      Record rp = (Record) totrp.elementAt(i);
      if (rp.get("currentStatus").charAt(0)=='K' ) {
        String msg = M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00bd\u00d2\u00a1\u00e0\u00aa\u00e7\u00a4/\u00ba\u00d1\u00b5\u00c3\u00e0\u00a4\u00c3\u00b4\u00d4\u00b5 \u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2 \u00e3\u00ba\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8")
          +rp.get("rpNo")+M.stou("\u00a7\u00c7\u00b4\u00aa\u00d3\u00c3\u00d0  ");
        if (typeOfPolicy.charAt(0) == 'I')   msg += rp.get("payPeriod").substring(4)+"/"+
          rp.get("payPeriod").substring(0,4);
        else msg += rp.get("payPeriod").substring(0,2)+"/"+rp.get("payPeriod").substring(2);
        return new Result(msg,1);
      }
    }
    // Must run before the loop, because the loop calls rps.nextPayPeriod.
    setRPS();
    Record rc = null;
    
    i=0 ;
    // i is advanced only inside the inner loop, so each pass of this loop handles exactly one
    // group of entries.
    while (i < ri.size()) {
    	tpol = (String []) ri.elementAt(i);
    	String payPeriod = tpol[0];
    	String mode = tpol[1];
    	String effectiveDate = tpol[4];
		String sum = tpol[5];
		String reasonCode = " ";
		// A seven-element entry carries a reason code in its last slot; getDataToPrint fills that
		// slot from originalStatus.
		if (tpol.length==7) reasonCode = tpol[6];
		String premium = "0";
		String premiumMain = "0";
		String premiumAdditional = "0";
		String specialPremium = "0";
		// collect the rider texts of consecutive entries with the same pay period
		Vector rd = new Vector();
		// With pay periods A, A, B the first pass collects two rider texts for A and leaves i on
		// the B entry; mode, effectiveDate, sum and reasonCode all come from the group's first
		// entry.
		while (payPeriod.compareTo(tpol[0])==0) {
			System.out.println("tpol [3] ======="+tpol[3]);
			rd.addElement(tpol[3]);
			i++;
			if (i>=ri.size()) break;
			tpol = (String []) ri.elementAt(i);
		}
    	 
        // The helper returns four figures in a fixed order, and nextPayPeriod receives the whole
        // array.
        String[] preArray = utility.ul.ULReceipt.rpriderToPremiumUL(rd);
        premium = preArray[0] ;
        premiumMain = preArray[1] ;
        premiumAdditional = preArray[2] ;
        specialPremium = preArray[3] ;
    	Vector tvecrp = rps.nextPayPeriod(policyNo,payPeriod, 
     mode, effectiveDate, preArray, sum, rd);
		System.out.println("tvecrp ----------->"+tvecrp.size());
    	for (int ti=0 ; ti < tvecrp.size() ; ti++){
    		rc = (Record) tvecrp.elementAt(ti);
    		// A blank reason code leaves reasonToCancel untouched; otherwise it becomes "H"
    		// followed by the code.
    		if (reasonCode.charAt(0)!= ' ')
    		rc.set("reasonToCancel","H"+reasonCode);
    		newrec.addElement(rc.copy().getBytes());
    		
		}
		

	}
    
    // When no group produced records, the update is skipped and an empty vector is returned with
    // status 0.
    if (newrec.size() >0){
        System.out.println("before RteUpdatePrintRpByRequest...........................................");
        Result resultWB = PublicRte.getResult("blbranch",
    		      "rte.bl.branch.receipt.RteUpdatePrintRpByRequest", new Object[]{typeOfPolicy,newrec, 
    	             branch, userID   });
        System.out.println("result from RteUpdatePrintRpByRequest........"+resultWB.status());
        // A failed update becomes an exception, which the catch below turns into status 1 with the
        // remote message.
        if(resultWB.status() !=0){
          throw new Exception((String) resultWB.value());
	    }else{
		    System.out.println("bingo......................1");
		    Vector v = (Vector) resultWB.value();
		    newrec.removeAllElements() ;
		    nameMaster = CFile.opens("name@mstperson");
		    personMaster = CFile.opens("person@mstperson");
		    // rc only serves as a record layout, and each returned byte array is loaded into it in
		    // turn.
		    if(rc == null) rc = CFile.opens("orpserved"+DateInfo.sysDate().substring(0,6)+"@cbranch").copy();		    
		    for (int j=0; j<v.size(); j++) {
		    	
				rc.putBytes((byte []) v.elementAt(j));
				Vector <String> vr = new Vector <String> ();
				String canot = "";
				if (rc.get("typeOfPolicy").charAt(0) =='O') {
					// Rider texts are gathered from the first rprider record whose key is at or
					// after this rpNo, for as long as rpNo stays the same.
					boolean isOk = rprider.equalGreat(rc.get("rpNo"));					
					while(isOk && rc.get("rpNo").compareTo(rprider.get("rpNo")) == 0){
						 vr.addElement(rprider.get("riderText"));
						 isOk = rprider.next();
				  	}
					canot = utility.ul.ULReceipt.canReduceTax(vr);
					// extraPrem is M.subnum of the record's premium and the amount from
					// canReduceTax.
					rc.set("extraPrem",M.subnum(rc.get("premium"),canot));
					rc.set("agent","");
					if (master.equal(rc.get("policyNo"))) {
						// agent becomes "M" plus insured age plus policyStatus1; when both the
						// name and the person are found, sex replaces the "M".
						rc.set("agent","M"+master.get("insuredAge")+master.get("policyStatus1"));
						if (nameMaster.equal(master.get("nameID")) && personMaster.equal(nameMaster.get("personID"))) {
							rc.set("agent",personMaster.get("sex")+master.get("insuredAge")+master.get("policyStatus1"));
						}
					}
				}
				newrec.addElement(rc.copy().getBytes());
		    }
		    System.out.println("bingo......................2........"+newrec.size());
	    }
   }
    
  }
  catch(Exception e) {
  		// Any failure, including a missing parameter element or a failed cast, ends the call with
  		// status 1 and the exception's message.
  		return new Result(e.getMessage() ,1) ;
  }
  System.out.println("bingo......................3........"+newrec.size());
  return (new Result (newrec,0)) ;
  }
  /**
   * Only type U is handled: it creates the ULRpReserved helper and opens the master that execute
   * later reads.
   */
  private void setRPS() throws Exception {
    switch(typeOfPolicy.charAt(0)) {
    case 'U': rps = new ULRpReserved(); master = CFile.opens("universallife@universal"); break;
    }
  }


  /**
   * Finds an existing receipt for a pay period. When premium is "0", the first receipt with that
   * pay period is removed from totrp and returned. Otherwise premium, mode's first letter and
   * effectiveDate must also match, and that receipt's stored rider texts must equal riderText in
   * order.
   */
  private Record searchInVector(String payPeriod, String premium, String mode, String effectiveDate, Vector riderText) {
    Record rc = null;
    for (int i=0; i<totrp.size(); i++) {
      rc = (Record) totrp.elementAt(i);
      if (rc.get("payPeriod").compareTo(payPeriod) == 0) {
        if (M.cmps(premium,"0") == 0) {
          totrp.removeElementAt(i);
          return rc;
        }
        else if (M.cmps(premium,rc.get("premium")) == 0 &&
            mode.charAt(0) == rc.get("mode").charAt(0) &&
            effectiveDate.compareTo(rc.get("effectiveDate")) == 0) {
              int ri = 0;
            boolean isOk = rprider.equalGreat(rc.get("rpNo"));
            while(isOk && rc.get("rpNo").compareTo(rprider.get("rpNo")) == 0){
                // More stored riders than given texts means no match; extra given texts beyond the
                // stored ones are not checked.
                if (ri>riderText.size()-1) return null;
                else if (rprider.get("riderText").compareTo((String)riderText.elementAt(ri++)) != 0) {
                  return null;
                }
       			isOk = rprider.next();
  			}
            return rc;
        }
        
      }
    }
    return null;
  }
  /**
   * Asks the remote SearchByPolicy task for this policy's receipts in statuses N, W and K; a
   * non-zero status is thrown as an exception with the returned message.
   */
  private Vector searchRpServed(String pn) throws Exception {
		Vector rpServed = new Vector();
		Result rWB = PublicRte.getResult("searchreceipt", "rte.search.universal.receipt.SearchByPolicy", new String [] {typeOfPolicy,pn,"NWK","true"} );
		if (rWB.status() != 0) throw new Exception((String) rWB.value());
		Vector v = (Vector) rWB.value();
		// first two elements describe the record layout, the rest are record bytes
		if (v.size() > 0) {
			Rtemp rp = new Rtemp((String[]) v.elementAt(0) , (int[]) v.elementAt(1));
			for (int i=2; i<v.size(); i++) {
				rp.putBytes((byte[]) v.elementAt(i));
				// rp is one shared buffer, so each element is taken with copy after the bytes are
				// loaded.
				rpServed.addElement(rp.copy());
			}
		}
		return rpServed;
  }
  
  
  /**
   * Reads every svdedprem record on key 1 for this policy type and number and returns String[7]
   * entries in the layout execute expects, with originalStatus in the reason-code slot.
   */
  private Vector getDataToPrint(String typeOfPolicy, String policyNo)
    throws Exception {
    Mrecord mrecord_svdedprem = CFile.opens("svdedprem@srvservice");
	mrecord_svdedprem.start(1);
	Vector vt=new Vector();
    boolean isOn = mrecord_svdedprem.equalGreat((""+typeOfPolicy+policyNo));
    while(isOn&&(""+typeOfPolicy+policyNo).compareTo(""+mrecord_svdedprem.get("policyType")+
    			mrecord_svdedprem.get("policyNo"))==0){
		String[] tmp = new String[7];
	    tmp[0] = mrecord_svdedprem.get("payPeriod");
	    tmp[1] = mrecord_svdedprem.get("mode");
	    tmp[2] = mrecord_svdedprem.get("seqNo");
	    tmp[3] = mrecord_svdedprem.get("riderText");
	    tmp[4] = mrecord_svdedprem.get("effectiveDate");
	    tmp[5] = mrecord_svdedprem.get("sum");
	    tmp[6] = mrecord_svdedprem.get("originalStatus");
	    vt.addElement(tmp);
		isOn = mrecord_svdedprem.next();
	  }
    System.out.println("-----------------------------------------------------ddddddddddddddddddddddddddd");
    return vt;
  }
  
  /**
   * Builds one Object[9] per pay period from svdedprem, after a header {name, serviceType}; the
   * service type comes from the first record only.
   */
  private Result getDataPremium(String typeOfPolicy, String policyNo)
  throws Exception {
	  Mrecord mrecord_svdedprem = CFile.opens("svdedprem@srvservice");
	  mrecord_svdedprem.start(1);
	  Vector vt=new Vector();
	  String name = "";
	  String servicetype = "";
	  name = getName(typeOfPolicy,policyNo);
	  boolean isOn = mrecord_svdedprem.equalGreat((""+typeOfPolicy+policyNo));
	  while (isOn&&(""+typeOfPolicy+policyNo).compareTo(""+mrecord_svdedprem.get("policyType")+
			  mrecord_svdedprem.get("policyNo"))==0){
			if (servicetype.trim().length()==0) 
				servicetype = Service.serviceTypeName(mrecord_svdedprem.get("serviceType"));
		    Object[] os = new Object[9];
		    os[0] = policyNo;
		    os[1] = mrecord_svdedprem.get("payPeriod");
		    os[2] = mrecord_svdedprem.get("mode");
		    os[3] = mrecord_svdedprem.get("effectiveDate");
		    os[6] = mrecord_svdedprem.get("sum");
		    os[8] = mrecord_svdedprem.get("originalStatus");
		    String cmp=""+typeOfPolicy+policyNo+mrecord_svdedprem.get("payPeriod");
		    Vector tmp_vt = new Vector();
		    String tmp_rider = "";
			// Consumes all records of the current pay period, so the outer loop resumes on the
			// next pay period with isOn already advanced.
			while (isOn&&cmp.compareTo(""+mrecord_svdedprem.get("policyType")+
				mrecord_svdedprem.get("policyNo")+mrecord_svdedprem.get("payPeriod"))==0){
				tmp_rider = mrecord_svdedprem.get("riderText");
				tmp_vt.addElement(tmp_rider);
				isOn = mrecord_svdedprem.next();
			}

		    String[] preArray = null;

		    preArray = utility.ul.ULReceipt.rpriderToPremiumUL(tmp_vt);

		    // os[4] adds the first three premium figures, and os[5] keeps the fourth one on its
		    // own.
		    os[4] = M.addnum(preArray[0],preArray[1]);
	        os[4] = M.addnum((String)os[4],preArray[2]);
	        os[5] = preArray[3];
	        os[7] = tmp_vt;
		    vt.addElement(os);
	  }
	  vt.insertElementAt(new String[]{name,servicetype},0);
	  mrecord_svdedprem.close();
	  mrecord_svdedprem = null;
      return new Result(vt,0);
  }
  
  /**
   * Builds the display name from the name record linked to the policy master; an unknown policy
   * throws, and a missing name record gives "".
   */
  private String getName(String typeOfPolicy,String policyNo) throws Exception{
	  Mrecord master = null;
	  if(typeOfPolicy.charAt(0)=='U') master = CFile.opens("universallife@universal");
	  if(!master.equal(policyNo)) 
		  throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8("+typeOfPolicy+" "+policyNo+")"));
	  Mrecord name = Masic.opens("name@mstperson");
	  if((name==null)||(name.lastError()!=0)) {
			throw new Exception ("Can not open name@mstperson") ;
	  }
	  if(name.equal(master.get("nameID"))){
		  return Prename.getAbb(name.get("preName"))+name.get("firstName")+" "+name.get("lastName");
	  }
	  else {
		  return "";
	  }
  }
}
