/*
 * Prints receipts for the pay periods of one universal-life policy, or summarises the premiums
 * still due for it. With two parameters, execute returns one summary row per pay period from
 * uldedprem, headed by the insured's name and service type. With six parameters, it groups the
 * rows by pay period, has RpReserved turn each group into receipt records, and sends them all to
 * the RteUpdatePrintRpByRequestUL task in one call. It then adds a tax-split field and an agent
 * code to each returned record. The rows come from the caller, or from uldedprem when the caller
 * passes none. The fields rps, master, rprider and totrp are filled by execute, setRPS and
 * searchRpServed, and setRPS must run before any record is built.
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

public class RtePrintReceiptByHeadUL implements Task {
	String branch,typeOfPolicy,policyNo,userID,userName="";
	Vector totrp,newrec;
	RpReserved rps;
	Vector retvec;
	Mrecord rpqueue,rprider;
	TempFile retreceipt;
	String sysdate,range;
	String[] tpol;
	Mrecord master,nameMaster,personMaster,ulholiday;

	/**
	 * Runs execute in its two-argument premium-summary mode and prints the message of any
	 * exception.
	 */
	public static void main(String[] args) {
		try {
			new RtePrintReceiptByHeadUL().execute(new Object[]{"U","21110719"});
		} catch(Exception e) {
			System.out.println(e.getMessage()); 
		}
	}
    public Result execute(Object o) {
		// The message lists the parameter layout; anything that is not an array gets status -1.
		if (!(o instanceof Object[])) return new Result("parameter must be {branch,typeOfPolicy,String policyNo ,String userID, Vector of String []{payPeriod,mode,seqNo,riderText,effectiveDate,sum},range",-1);
		Object p[] = (Object[])o;
		// Both vectors are instance fields, so they are reset on each call.
		newrec = new Vector();
		retvec = new Vector();
		try {
			if (p.length == 2) {
				System.out.println ("-----------------------------------------------------ddddddddddddddddddddddddddd");
				return getDataPremium((String)p[0],(String)p[1]);
			}
			branch = (String)p[0]; typeOfPolicy = (String)p[1];policyNo = (String)p[2];userID = (String)p[3];
			Vector vtpol = (Vector)p[4];
			range = (String)p[5];
			// An empty row vector is replaced by the rows stored in uldedprem, each a
			// seven-element array whose last element is the original status.
			if (vtpol.size() == 0)
		       vtpol = getDataToPrint(typeOfPolicy,policyNo);
		    sysdate = DateInfo.sysDate();
		    rprider = CFile.opens("ulrprider@universal");
			// Every served receipt found for the policy is checked; any with current status 'K'
			// stops the whole run. For example, pay period "0405" appears in the message as
			// "04/05".
			totrp = searchRpServed(policyNo);
			System.out.println("totrp......................"+totrp.size());
			for(int i=0; i < totrp.size(); i++) {
				Record tmp = (Record)totrp.elementAt(i);
				if (tmp.get("currentStatus").charAt(0)=='K')
				  return new Result(M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00bd\u00d2\u00a1\u00e0\u00aa\u00e7\u00a4/\u00ba\u00d1\u00b5\u00c3\u00e0\u00a4\u00c3\u00b4\u00d4\u00b5 \u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2 \u00e3\u00ba\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8")+tmp.get("rpNo")+M.stou("\u00a7\u00c7\u00b4\u00aa\u00d3\u00c3\u00d0  ")+tmp.get("payPeriod").substring(0,2)+"/"+tmp.get("payPeriod").substring(2),1);
			}
			// Must run before the loop because it creates rps and opens the master and holiday
			// files that later steps read.
			setRPS();
			String payperiod, mode, effectiveDate, rider, premium, sum,reason;
            Record r=null;
			reason = " ";
			// i is advanced by the inner loop that groups the riders of one pay period
			for (int i=0; i < vtpol.size();) {
				// Mode, effective date and sum are taken from the first row of each group only.
				tpol = (String[])vtpol.elementAt(i);
				payperiod = tpol[0];mode = tpol[1];effectiveDate=tpol[4];sum = tpol[5];
				// Only seven-element rows change the reason, so a shorter row keeps the previous
				// group's reason, starting from a single space.
				if (tpol.length == 7)
				  reason = tpol[6];
				rider = "0"; premium = "0";
				Vector riderList = new Vector();
				// Grouping relies on rows with the same pay period being adjacent; periods A, A, B
				// give one group of two riders, and i ends at 2.
				while (payperiod.compareTo(tpol[0]) ==0){
					System.out.println("tpol [3] ======="+tpol[3]);
					riderList.addElement(tpol[3]);
					i++;
                    if (i >= vtpol.size()) break;
					tpol = (String[])vtpol.elementAt(i);
				}
				// rpriderToPremiumUL returns at least four amounts, and index 3 is treated as the
				// premium.
				String so[] = ULReceipt.rpriderToPremiumUL(riderList);
				rider = M.addnum(so[0],so[1],0);
			    rider = M.addnum(so[3],rider);
			    rider = M.addnum(so[2],rider);
			    premium = so[3];

    			Vector tvecrp = rps.nextPayPeriod(policyNo,payperiod,mode,effectiveDate,so,sum,riderList,reason);
			    System.out.println("tvecrp ----------->"+tvecrp.size());
			    for(int k = 0; k < tvecrp.size();k++) {
			    	r = (Record)tvecrp.elementAt(k);
			    	// A reason whose first character is not a space is stored with an "H" prefix.
			    	if (reason.charAt(0) != ' ')
			    		r.set("reasonToCancel","H"+reason);
			    	// A byte copy is stored so that later records cannot change entries already
			    	// collected.
			    	newrec.addElement(r.copy().getBytes());
			    }
			}
			if (newrec.size() > 0) {
               System.out.println("before RteUpdatePrintRpByRequest...........................................");
			   // All collected records go to the update task in one call, together with branch,
			   // userID and the last reason, and a non-zero status is rethrown as the error
			   // message.
			   Result result = PublicRte.getResult("bluniversal","rte.bl.universal.receipt.RteUpdatePrintRpByRequestUL",new Object[]{typeOfPolicy,newrec,branch,userID,reason});
               System.out.println("result from RteUpdatePrintRpByRequest........"+result.status());
			   if (result.status() != 0) throw new Exception((String)result.value());
			System.out.println("bingo......................1");
			   Vector updated = (Vector)result.value();
			   newrec.removeAllElements();
			   Vector riderList = null;
			   nameMaster = CFile.opens("name@mstperson");
			   personMaster = CFile.opens("person@mstperson");
			   if (r == null)
			      r = CFile.opens("ulrpserved"+DateInfo.sysDate().substring(0,6)+"@universal").copy();
			   for(int i=0; i < updated.size(); i++) {
				   r.putBytes((byte[])updated.elementAt(i));
				   riderList = new Vector();
				   if (r.get("typeOfPolicy").charAt(0)=='U') {
					   // Gathers every rider text stored under the updated record's rpNo, in key
					   // order.
					   for(boolean more=rprider.equalGreat(r.get("rpNo")); more && r.get("rpNo").compareTo(rprider.get("rpNo"))==0;more=rprider.next()) {
						   riderList.addElement(rprider.get("riderText"));
					   }
					   String reducible = ULReceipt.canReduceTaxUL(riderList);
					   r.set("extraPrem",M.subnum(r.get("premium"),reducible));
					   r.set("agent","");
					   // master is the universallife file opened by setRPS; the agent code is
					   // empty, "M"+age+"I", or sex+age+policyStatus1, depending on which records
					   // are found.
					   if (master.equal(r.get("policyNo"))) {
						   r.set("agent","M"+master.get("insuredAge")+"I");
						   if (nameMaster.equal(master.get("nameID")) && personMaster.equal(nameMaster.get("personID")))
							   r.set("agent",personMaster.get("sex")+master.get("insuredAge")+master.get("policyStatus1"));
					   }
				   }
				   newrec.addElement(r.copy().getBytes());
			   }
			   System.out.println("bingo......................2........"+newrec.size());
			}
		} catch (Exception e) {
			return new Result(e.getMessage(),1);
		}
		    System.out.println("bingo......................3........"+newrec.size());
		// Returns status 0 with the enriched records, or with an empty Vector when no rows
		// produced any record.
		return new Result(newrec,0);
    }

    private void setRPS() throws Exception {
		// Only types starting with 'U' are handled: they get ULRpReserved and open the
		// universallife and premium-holiday files.
		switch (typeOfPolicy.charAt(0)){
			case 'U' : rps = new ULRpReserved();
			master = CFile.opens("universallife@universal");
			ulholiday = CFile.opens("ulpremiumholiday@universal");
			break;
		}
	}

	/**
	 * Walks every holiday row for the policy in key order and keeps the last newEffectiveDate, or
	 * returns "" when there are none.
	 */
	private String getLastEffectiveDate(String policyNo) {
		String result = "";
		for (boolean more = ulholiday.equalGreat(policyNo); more && policyNo.compareTo(ulholiday.get("policyNo"))==0 ; more = ulholiday.next())
			result = ulholiday.get("newEffectiveDate");
		return result;
	}

	/**
	 * Looks for the first served record with the given pay period. A zero premium matches on the
	 * period alone and removes that record from totrp. Otherwise premium, the first character of
	 * the mode and the effective date must all match, and the stored riders must equal the list
	 * element by element, in order. A stored list [a,b] against [a,b,c] still matches, but a
	 * mismatching rider returns null at once.
	 */
	private Record searchInVector(String payperiod,String premium, String mode, String effectiveDate,Vector riderList) {
		Record tmp = null;
		for(int i=0; i< totrp.size();i++) {
			tmp = (Record)totrp.elementAt(i);
			if (tmp.get("payPeriod").compareTo(payperiod) == 0) {
               if (M.cmps(premium,"0") == 0)
					{ totrp.removeElementAt(i);return tmp;}
				if (M.cmps(premium,tmp.get("premium")) ==0
				    && mode.charAt(0)==tmp.get("mode").charAt(0)
				    && effectiveDate.compareTo(tmp.get("effectiveDate")) == 0) {
					int ii = 0;
					for (boolean more=rprider.equalGreat(tmp.get("rpNo")); more && tmp.get("rpNo").compareTo(rprider.get("rpNo"))==0;more=rprider.next()) {
						if (ii > riderList.size()-1) return null;
					    if (rprider.get("riderText").compareTo((String)riderList.elementAt(ii)) != 0 ) return null;
					    ii++;
				    }
					return tmp;
				}
			}
		}
		return null;
	}

	/**
	 * The search task is called with "NWK" and "true". Its Vector holds the field names at 0 and
	 * the lengths at 1, with record bytes from index 2, so an Rtemp is rebuilt from the first two
	 * and a copy of each record is kept.
	 */
	private Vector searchRpServed(String policyNo) throws Exception{
		Result rs = PublicRte.getResult("searchuniversal","rte.search.universal.receipt.SearchByPolicy",
			 new String [] {typeOfPolicy,policyNo,"NWK","true"});
		if (rs.status() != 0) throw new Exception((String)rs.value());
		Vector result = new Vector();
		Vector vc = (Vector)rs.value();
		if (vc.size() > 0) {
			Rtemp r = new Rtemp((String[])vc.elementAt(0),(int[])vc.elementAt(1));
			for (int i=2;i < vc.size();i++) {
				r.putBytes((byte[])vc.elementAt(i));
				result.addElement(r.copy());
			}
		}
		return result;
	}
	

	private Vector getDataToPrint(String typeOfPolicy, String policyNo) throws Exception{
		Mrecord ulded = CFile.opens ("uldedprem@universal");
		ulded.start(1);
		Vector result = new Vector();
		String[] tmpresult ;
		// Reads rows while the policy type plus the policy number equals the key searched for, and
		// lays each row out in the order execute expects.
		for(boolean more= ulded.equalGreat(typeOfPolicy+policyNo) ; more && (typeOfPolicy+policyNo).compareTo(ulded.get("policyType")+ulded.get("policyNo"))==0;more=ulded.next()){
			tmpresult = new String[7];
			tmpresult[0] = ulded.get("payPeriod"); tmpresult[1] = ulded.get("mode");
			tmpresult[2] = ulded.get("seqNo"); tmpresult[3] = ulded.get("riderText");
			tmpresult[4] = ulded.get("effectiveDate"); tmpresult[5] = ulded.get("sum");
			tmpresult[6] = ulded.get("originalStatus");
			result.addElement(tmpresult);
		}
		System.out.println ("-----------------------------------------------------ddddddddddddddddddddddddddd");
		return result;
	}

	private Result getDataPremium(String typeOfPolicy, String policyNo) throws Exception {
		Mrecord ulded = CFile.opens ("uldedprem@universal");
		ulded.start(1);
		Vector result = new Vector();
		Object[] tmpresult ;
		// getName throws when the policy is not in the universallife master, which ends the
		// summary before any row is read.
		String serviceType="",name =getName(typeOfPolicy,policyNo);
		String premium="0";String rider="0";
		Vector rider2Add;
		boolean more= ulded.equalGreat(typeOfPolicy+policyNo);
		while(more && (typeOfPolicy+policyNo).compareTo(ulded.get("policyType")+ulded.get("policyNo"))==0) {
			if (serviceType.trim().length() == 0) serviceType = Service.serviceTypeName(ulded.get("serviceType"));
			// Each row holds, in order: policy, pay period, mode, effective date, rider total,
			// premium, sum, rider texts and original status.
			tmpresult  = new Object[9];
			tmpresult[0] = policyNo; tmpresult[1] = ulded.get("payPeriod");
			tmpresult[2]=ulded.get("mode");tmpresult[3]=ulded.get("effectiveDate");
			tmpresult[6]=ulded.get("sum"); tmpresult[8] = ulded.get("originalStatus");
			String payPeriod = typeOfPolicy+policyNo+ulded.get("payPeriod");
			rider2Add = new Vector();
			// The inner loop consumes every row of one pay period and moves the cursor on; the
			// outer loop depends on it having done so.
			while(more && payPeriod.compareTo(ulded.get("policyType")+ulded.get("policyNo")+ulded.get("payPeriod"))==0) {
				rider2Add.addElement(ulded.get("riderText"));
				more = ulded.next();
			}
			String []so = ULReceipt.rpriderToPremiumUL(rider2Add);
			// The rider total adds the first four returned amounts; for example, 100, 50, 30 and
			// 1000 give 1180, with 1000 as the premium.
			rider = M.addnum(so[0],so[1],0);
			rider = M.addnum(so[3],rider);
			rider = M.addnum(so[2],rider);
			premium = so[3]; 
			tmpresult[4] = rider; 
			tmpresult[5] = premium; 
			tmpresult[7] = rider2Add;
			result.addElement(tmpresult);
		}
		// The header with the name and the first row's service type is placed at index 0, ahead of
		// the period rows.
		result.insertElementAt(new String[]{name,serviceType},0);
		ulded.close();
		return new Result(result,0);
	}

	private String getName(String typeOfPolicy,String policyNo) throws Exception {
		Mrecord ulpol = null;
		if (typeOfPolicy.charAt(0)=='U')
			ulpol = CFile.opens("universallife@universal");
		// Only 'U' policies open the master; an unknown policy throws with the type and number
		// appended to the message.
		if (!ulpol.equal(policyNo)) throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8("+typeOfPolicy+" "+policyNo+")"));
		Mrecord mstName = Masic.opens("name@mstperson");
		// A name file that cannot be opened, or that reports an error, throws instead of returning
		// a blank name.
		if (mstName == null || mstName.lastError()!=0)
			throw new Exception("Can not open name@mstperson");
		if (mstName.equal(ulpol.get("nameID")))
			return Prename.getAbb(mstName.get("preName"))+mstName.get("firstName")+" "+mstName.get("lastName");
		return "";
	}

}
