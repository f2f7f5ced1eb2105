/*
 * Builds the submission data for one universal-life receipt: it checks the receipt and its policy,
 * then packs policy, sales and receipt data into a vector for the caller. execute opens the shared
 * record files and hands its parameters to getMasterReceipt. getMasterReceipt calls
 * getRpMasterRecord, then addMasterToVector, then addReceiptToVector, and this order matters.
 * getRpMasterRecord sets rp, master and askForSaleID. addMasterToVector may change askForSaleID
 * and sets tunpaid through forceCase. addReceiptToVector reads tunpaid and, in 'O' mode, fills
 * vStatusD through getMonthOfAsk. On status 0 the result value is a two-element vector of vec and
 * vPolicyErr.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.receipt.GetSaleSubmit;

import utility.branch.sales.BraSales;
import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class RteULMasterAndReceiptForSubmit implements Task{
	/**
	 * Shared record handles. rp is the current receipt control record and master is the matching
	 * policy record. Both are repositioned by equal() calls in later steps, so their current
	 * record changes as the work goes on.
	 */
	Mrecord rp,master,rprider,nameMaster,rpaskfor,newrpaskfor,personMaster,crpserved,submitdup;
	BraSales bsale;
	/**
	 * clearAsk picks the mode. 'N' accepts receipt statuses N, A, X and U. 'O' accepts O, M, D and
	 * U, and fills unpaidyyyymm from the monthly detail files.
	 */
	String clearAsk="N",mybranch;
	Vector vreturn,vec;
	/**
	 * The submit file is named by the full system date and orpserved by its first six characters.
	 * Any failure to open a file returns status -1 with the exception message before the
	 * parameters are read.
	 */
	public Result execute(Object parm) {
		try{
			rpaskfor = CFile.opens("rpaskfor@receipt");
			newrpaskfor = CFile.opens("newrpaskfor@receipt");
			nameMaster = CFile.opens("name@mstperson");
			personMaster = CFile.opens("person@mstperson");
			submitdup = CFile.openbuild("submit"+DateInfo.sysDate()+"@universal");
			crpserved = CFile.opens("orpserved"+DateInfo.sysDate().substring(0,6)+"@cbranch");
		}catch(Exception e){ return new Result(e.getMessage(),-1);}
		Object param[] = (Object[])parm;
		if(param.length != 3 && param.length != 6) return new Result(M.stou("Number Of Parameter not in range 3,6"),-1);
		// The three-parameter form has no policy or sales vectors and runs in mode "N". The
		// six-parameter form also passes vecPol, vecSale and the flag.
		if(param.length == 3) return getMasterReceipt((String)param[0],(String)param[1],null,null,"N",(String)param[2]);
		else return getMasterReceipt((String)param[0],(String)param[1],(Vector)param[2],(Vector)param[3],(String)param[4],(String)param[5]);
	}
	
	/**
	 * If the policy is not found in master, payPeriod comes back unchanged. Otherwise the first
	 * two and next two characters of the calyymmdd result each pass through M.inc and are padded
	 * to two characters.
	 */
	private String changeYYYYMMtoYYMM(String policyNo,String payPeriod){
		String res = payPeriod;
		if(master.equal(policyNo)){
		    String tmp = DateInfo.calyymmdd(master.get("effectiveDate"),payPeriod+"01");
		    res = M.setlen(M.inc(tmp.substring(0,2)),2)+M.setlen(M.inc(tmp.substring(2,4)),2);
		}
		return res;
	}	
	/**
	 * Field names and widths of the packed receipt layout, 62 bytes in total. The copy loops take
	 * only the first nine fields, so unpaidyyyymm and hqtabian are set separately or stay at the
	 * '0' filler.
	 */
	String rpfield[]={"rpNo","policyNo","effectiveDate","payPeriod","premium","extraPrem"
	,"currentStatus","originalStatus","mode","unpaidyyyymm","hqtabian"};
	int rplen[] = {12,8,8,6,9,8,1,1,1,6,2};
	
	/**
	 * Packed master layout of 124 bytes. The copy loop takes the first ten fields, and the last
	 * four (names, askForSaleID, firstPayDate) are filled explicitly.
	 */
	String mfield[]={"policyNo","salesID","payPeriod","mode","policyStatus1","planCode","effectiveDate",
	"insuredAge","benefitRate","branch","firstName","lastName","askForSaleID","firstPayDate"};
	int mlen[]={8,10,6,1,1,4,8,2,3,3,30,30,10,8};
	
	/**
	 * Filled from the ask-for files in getRpMasterRecord. forceCase may replace it with the old
	 * sales ID of a benefit move.
	 */
	String askForSaleID="",typeOfPol;
	/**
	 * vec and vreturn are rebuilt on each call. Any exception becomes status -1 with an "Error :"
	 * prefix.
	 */
	public Result getMasterReceipt(String policyType, String rpNo, Vector vecPol, Vector vecSale, String flag,String mbranch) {
		clearAsk=flag;
		mybranch = mbranch;
		vreturn = new Vector();
		vec = new Vector();
		typeOfPol = policyType;
		System.out.println("in RteGetMasterReceipt......................."+policyType+"  "+rpNo);
		System.out.println(" CLEAR ASK :"+flag);
		try{
			// False means one of two things: the policy was already in vecPol and vec already
			// holds its short entry, or checkMasterForSubmit flagged the policy. Either way
			// vPolicyErr goes back to the caller.
			if(getRpMasterRecord(policyType,rpNo,vecPol,vecSale)==false){
				vreturn.addElement(vec);
			    vreturn.addElement(vPolicyErr);
			    return new Result(vreturn,0);
			}
		   	if(master.get("tabianLapseFlag").charAt(0) == 'Y')
              throw new Exception(M.stou("\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9\u00e2\u00cd\u00b9\u00e0\u00a4\u00ca\u00cd\u00cd\u00a1\u00a8\u00d2\u00a1\u00b7\u00d0\u00e0\u00ba\u00d5\u00c2\u00b9\u00a2\u00d2\u00b4\u00bc\u00c5 \u00c3\u00d1\u00ba\u00e0\u00ba\u00d5\u00e9\u00c2\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9"));
		   	// Check Enable Payment
            if(inPolicyNotReq(master.get("policyNo")))
     			throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00cd\u00c2\u00d9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00bd\u00e8\u00d2\u00c2\u00a2\u00d2\u00c2\u00e1\u00a8\u00e9\u00a7\u00e4\u00c1\u00e8\u00e0\u00ba\u00d4\u00a1\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8 \u00a4\u00c7\u00c3\u00c5\u00ba\u00cd\u00cd\u00a1\u00a1\u00e8\u00cd\u00b9"));
    	
			// Runs before the sales step because forceCase, called inside it, can change
			// askForSaleID.
			addMasterToVector(policyType);
	      	// Add Sale To Vector
				if(askForSaleID.trim().length()>0) {
					// A sales ID already in vecSale adds only a "Y" marker. With vecSale null
					// nothing is added, since haveInVector returns false for null.
					if(haveInVector(vecSale,askForSaleID)) vec.addElement("Y");
					else if(vecSale != null) addSalesToVector(askForSaleID,master.get("branch"));
				}else {
     	 			if(haveInVector(vecSale,master.get("salesID"))) vec.addElement("Y");
     	 			else if(vecSale != null) addSalesToVector(master.get("salesID"),master.get("branch"));
      	 		}
			// Reads the tunpaid value set by addMasterToVector just above.
			addReceiptToVector(policyType);
		}catch(Exception e){ return new Result("Error :"+e.getMessage(),-1); }
		 System.out.println("in RteULMasterAndReceiptForSubmit......................."+vec.size());
	      vreturn.addElement(vec);
	      vreturn.addElement(vPolicyErr);
	      return new Result(vreturn,0);
	}

	/**
	 * readyForce stays set across forceCase calls on this instance. After the first 'F' move, a
	 * later move with a zero rpNo yields "FH" instead of "FF".
	 */
	boolean readyForce=false;
	String tunpaid = "";
	Vector vStatusD,vPolicyErr;
	/**
	 * Returns old sales ID, new sales ID and a code, or three empty strings if there is no move
	 * record. For 'F' moves, an all-zero rpNo gives "FF" the first time and "FH" after that, and
	 * any other rpNo gives "FH". For 'O' moves a period starting "05" gives "OO" ("02" <= "05"),
	 * while "01" gives "OH". Any other move type clears both IDs.
	 */
	public String[] forceCase(String policyNo,String payPeriod)throws Exception{
		Mrecord brmoveben = CFile.opens("movebenefit@cbranch");
		String res[] = new String[]{"","",""};
		if(brmoveben.equal(policyNo)){
			res[0] = brmoveben.get("oldSalesID");
			res[1] = brmoveben.get("newSalesID");
			if(brmoveben.get("moveType").charAt(0) == 'F'){
				if(brmoveben.get("rpNo").compareTo("000000000000") == 0){
					if(!readyForce) res[2] = "FF";
					else res[2] = "FH";
				}else res[2] = "FH";
				readyForce = true;
			}else if(brmoveben.get("moveType").charAt(0) == 'O'){
			    if(typeOfPol.charAt(0) == 'I')
				   payPeriod = changeYYYYMMtoYYMM(policyNo,payPeriod);
				if("02".compareTo(payPeriod.substring(0,2)) <= 0) res[2] = "OO";
				else res[2] ="OH";
			}else{
				res[0] = "";
				res[1] = "";
			}
		}
		return res;
	}
	private boolean inPolicyNotReq(String pol)throws Exception{
		Mrecord  policynotreq = CFile.opens("policynotreqrp@receipt");
		// equalGreat lands on the first key at or after pol+"U". The result is true only when that
		// record's policyNo plus used field equals pol+"U" exactly.
		if(policynotreq.equalGreat(pol+"U") && (pol+"U").compareTo(policynotreq.get("policyNo")+policynotreq.get("used")) == 0)
			return true;
	    else return false;
	}

	private String askFor(String type,String rpNo,String requestDate){
    	// Exact key of type, rpNo and request date; an empty string when nothing matches.
    	if(rpaskfor.equal(type+rpNo+requestDate)) return rpaskfor.get("askSaleID");
    	else return "";
	}
	private String askForNew(String type,String policyNo,String billingPeriod)throws Exception{
    	// Index 1 is keyed by policy and billing period. The ask ID counts only if the linked
    	// ulrctrl receipt has the same request date and a status in N, W, A or X.
    	Mrecord ctrl = null;newrpaskfor.start(1);
    	if(newrpaskfor.equal(policyNo+billingPeriod)){
	    	if(type.charAt(0) == 'U') ctrl = CFile.opens("ulrctrl@universal");  	    	
	    	if(ctrl.equal(newrpaskfor.get("rpNo")) && ctrl.get("requestDate").compareTo(newrpaskfor.get("requestDate")) == 0 && "NWAX".indexOf(ctrl.get("currentStatus")) >= 0)
	    		return newrpaskfor.get("askSaleID");
    	}
    	return "";
	}
	private void addSalesToVector(String saleID,String saleBranch)throws Exception{
		System.out.println("Rte.PT_getSaleToVector () saleID =" + saleID + " branch :" + saleBranch);
		GetSaleSubmit sale = new GetSaleSubmit();
		// Appends whatever GetSaleSubmit returns for that sales ID and branch.
		vec.add(sale.getSaleSubmit(saleID,saleBranch));		
	}	
	private void addMasterToVector(String policyType)throws Exception{
		Rtemp rmaster = new Rtemp(mfield,mlen);
		tunpaid = "";
		// Fills the buffer with '0', so any field not set below stays zero-filled.
		rmaster.set('0');
		for(int i = 0 ; i < mfield.length - 4 ; i++){
			// Check Type Policy
			if(i != 3 || policyType.charAt(0) != 'I') rmaster.set(mfield[i],master.get(mfield[i]));
      	}
      	rmaster.set("firstPayDate",getFirstPayDate(master.get("policyNo"),master.get("effectiveDate")));
		// A missing name record leaves both name fields as a single blank.
		if(nameMaster.equal(master.get("nameID"))){
        		rmaster.set("firstName",nameMaster.get("firstName"));
        		rmaster.set("lastName",nameMaster.get("lastName"));
        }else{
        		rmaster.set("firstName"," ");
        		rmaster.set("lastName"," ");
        }
        // Uses the policy and period of rp, which may differ from master after addReceiptToVector
        // repositions rp.
        String tk[] = forceCase(rp.get("policyNo"),rp.get("payPeriod"));
      	if(tk[0].trim().length()!=0){
      		askForSaleID = tk[0];
      		tunpaid = tk[2];
      	}
        // With an ask ID present, the policy's own sales ID moves to the askForSaleID slot and the
        // ask ID becomes salesID. Otherwise the slot holds ten zeros.
        if(askForSaleID.trim().length()>0){
      		rmaster.set("askForSaleID",rmaster.get("salesID"));
      		rmaster.set("salesID",askForSaleID);
      	}else rmaster.set("askForSaleID","0000000000");
      	vec.addElement(rmaster.getBytes());
	}

	private void addReceiptToVector(String policyType)throws Exception{
		// Reset here so only D receipts found during this call are handled below.
		vStatusD = new Vector();
		Rtemp rrp = new Rtemp(rpfield,rplen);rrp.set('0');
		for(int i = 0 ; i < rpfield.length - 2 ; i++) rrp.set(rpfield[i],rp.get(rpfield[i]));
		System.out.println("clearAsk----------------------"+clearAsk);
		// In 'O' mode the month comes from getMonthOfAsk. Otherwise reason code HH gives "HH0000".
		// In the remaining case YY gives "YY0000" and a forceCase code goes into hqtabian.
		if(clearAsk.charAt(0) == 'O') rrp.set("unpaidyyyymm",getMonthOfAsk(policyType,rp.get("rpNo"),rp.get("requestDate")));
		else if(rp.get("reasonCode").compareTo("HH") == 0) rrp.set("unpaidyyyymm","HH0000");
		else {
		    if(rp.get("reasonCode").compareTo("YY") == 0) rrp.set("unpaidyyyymm","YY0000");
    		if(tunpaid.trim().length()>0) rrp.set("hqtabian",tunpaid);
		}
		vec.addElement(rrp.getBytes());
		System.out.println("SSSSSSSSSSSSSSSSSSSS rprider ");
		//Add rider receipt
    	if(rprider!=null){
           	 // Rider keys start with rpNo, so the loop walks forward until rpNo changes. copy()
           	 // takes the bytes before next() moves the record.
           	 boolean bfind = rprider.equalGreat(rp.get("rpNo"));
      	   	 while(bfind && rp.get("rpNo").compareTo(rprider.get("rpNo"))==0){
System.out.println("rpno rider ------------------------>"+rp.get("rpNo"));                
      	   	 	vec.addElement(rprider.copy().getBytes());
      	   	 	bfind = rprider.next();
      	   	 }
      	}
    	
      	// For each other D receipt, rp is repositioned with equal(), so after the loop rp holds
      	// the last matched one. Master and sales data are appended again, then the receipt
      	// (skipping extraPrem and mode for 'I' types) and its riders, then a "Y" marker.
      	if(vStatusD.size() > 0){
      		vec.add("Y");
			for(int i=0;i<vStatusD.size();i++){
				if(rp.equal((String)vStatusD.elementAt(i))){
					Rtemp rrp1 = new Rtemp(rpfield,rplen);rrp1.set('0');
					if(master.equal(rp.get("policyNo"))){
						addMasterToVector(policyType);
						addSalesToVector(master.get("salesID"),master.get("branch"));
					}
					for(int j = 0 ; j < rpfield.length - 2 ; j++){
						if((j == 5 || j ==8) && policyType.charAt(0) == 'I'){
							continue;
						}else rrp1.set(rpfield[j],rp.get(rpfield[j]));
					}
					vec.addElement(rrp1.getBytes());
					//Add rider receipt
		            if(rprider!=null){
			         	 boolean bfind = rprider.equalGreat(rp.get("rpNo"));
			      	   	 while(bfind && rp.get("rpNo").compareTo(rprider.get("rpNo"))==0){
			     	   	 	vec.addElement(rprider.copy().getBytes());
			     	   	 	bfind = rprider.next();
			     	   	 }
			     	}
		            vec.add("Y");
				}
			}
      	}
	}

	/**
	 * A request day of 20 or later first tries the next month's ucdetail file, and any error there
	 * falls through to the request month. Status 'O' returns that month. 'M' returns characters 4
	 * to 9 of debtBook if its trimmed length exceeds 10. 'D' collects sibling receipts into
	 * vStatusD. With no match or an error the result is "000000".
	 */
	private String getMonthOfAsk(String type,String rpNo,String requestDate){
		String fmonth = requestDate.substring(0,6);
		String curRpNo = rpNo;
		System.out.println("fmonth ===================" + fmonth + "-----------------------------" + requestDate + type + rpNo);
		Mrecord f = null;
		try{
			// Example: day "25" opens the file for the month after the request. Day "05" goes
			// straight to the request month's file.
			if(M.ctoi(requestDate.substring(6)) >= 20){
				try{
				String yyyymm = DateInfo.nextMonth(requestDate.substring(0,6)).substring(0,6);
      			f = CFile.opens("ucdetail"+yyyymm+"@cbranch");
      			f.start(1);
      			if(f.equal(type+rpNo)){
      				if(f.get("currentStatus").charAt(0) == 'O') return yyyymm;
      				else if(f.get("currentStatus").charAt(0) == 'M'){
      					// A short debtBook here falls through to the request-month lookup. In the
      					// request-month branch the same case returns fmonth instead.
      					if(f.get("debtBook").trim().length() > 10) return f.get("debtBook").substring(4,10);
      				}else if(f.get("currentStatus").charAt(0) == 'D'){
      					// Status 'D' scans index 0 for every record with the same salesID and
      					// receiptFlag. Each other 'D' receipt is collected, and rpNo is then moved
      					// to it, so a run of the same rpNo is not collected twice.
      					String chk = f.get("salesID")+f.get("receiptFlag");
      					f.start(0);
      					boolean findk = f.equalGreat(chk);
      					while(findk && chk.compareTo(f.get("salesID")+f.get("receiptFlag")) == 0){
      						if(f.get("currentStatus").charAt(0) == 'D' && rpNo.compareTo(f.get("rpNo")) != 0 && curRpNo.compareTo(f.get("rpNo")) != 0){
      							vStatusD.addElement(f.get("rpNo"));
								rpNo = f.get("rpNo");       					
      						}
      						findk = f.next();
      					}
      					System.out.println("month +++++++++++++++++++"+yyyymm+"----------------"+vStatusD.size());
      				    return yyyymm;
      				}
      			}
      			f.close();
				}catch(Exception e){}
      		}
      	f = CFile.opens("ucdetail"+fmonth+"@cbranch");
      	f.start(1);
     	if(f.equal(type + rpNo)){
     		if(f.get("currentStatus").charAt(0) == 'O') return fmonth;
      		else if(f.get("currentStatus").charAt(0) == 'M'){
      			if(f.get("debtBook").trim().length() > 10) return f.get("debtBook").substring(4,10);
      		}else if(f.get("currentStatus").charAt(0) == 'D'){
      			String chk = f.get("salesID")+f.get("receiptFlag");
      			f.start(0);
      			boolean findk = f.equalGreat(chk);
      			while(findk && chk.compareTo(f.get("salesID")+f.get("receiptFlag")) == 0){
      				if(f.get("currentStatus").charAt(0) == 'D' && rpNo.compareTo(f.get("rpNo")) != 0 && curRpNo.compareTo(f.get("rpNo")) != 0){
      					vStatusD.addElement(f.get("rpNo"));
						rpNo = f.get("rpNo");       					
      				}
      				findk = f.next();
      			}
      		}
      		System.out.println("fmonth +++++++++++++++++++"+fmonth+"----------------"+vStatusD.size());
      		return fmonth;
      	}
      	f.close();
     	}catch(Exception e){}
      	return "000000";
	}

	private boolean haveInVector(Vector vec,String key){
		// Exact string match. False for a null or empty vector.
		if(vec == null || vec.size() == 0) return false;
		for(int i = 0 ; i < vec.size() ; i++) if(key.compareTo((String)vec.elementAt(i)) == 0) return true;
		return false;
	}

	/**
	 * Only a type starting with 'U' loads records; other types skip straight to reopening
	 * nameMaster and return true.
	 */
	public boolean getRpMasterRecord(String policyType, String rpNo,Vector vecPol,Vector vecSale)throws Exception{
      vPolicyErr = new Vector();
      if(policyType.charAt(0) == 'U'){
      		rp = CFile.opens("ulrctrl@universal");
      		if(!rp.equal(rpNo)) throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8"));
      		master = CFile.opens("universallife@universal");
      		if(!master.equal(rp.get("policyNo"))) throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8"));
      		// The per-day submit file lets the first branch claim a policy and period. The same
      		// branch may submit again, but a different branch is rejected.
      		if(submitdup.equal(rp.get("policyNo")+rp.get("payPeriod"))){
      			if(mybranch.compareTo(submitdup.get("branch")) != 0) 
      				throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+rp.get("policyNo")+"  "
      				+rp.get("payPeriod").substring(0,2)+"/"+rp.get("payPeriod").substring(2)+M.stou("  \u00a1\u00d3\u00c5\u00d1\u00a7\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00b7\u00d5\u00e8\u00ca\u00d2\u00a2\u00d2 ")+submitdup.get("branch")+M.stou(" \u00a1\u00c3\u00d8\u00b3\u00d2\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00e8\u00cd\u00b9"));
      		}else{
      			submitdup.set("branch",mybranch);submitdup.set("policyNo",rp.get("policyNo"));
      			submitdup.set("payPeriod",rp.get("payPeriod"));submitdup.insert();
      		}
      		// calDay is called with its date arguments in both orders, so a due date more than 60
      		// days away on either side of today is rejected.
      		if(DateInfo.calDay(DateInfo.sysDate(),rp.get("dueDate"),new byte[3],new byte[3]) > 60) throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c3\u00d1\u00ba\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2\u00e0\u00a1\u00d4\u00b9 60 \u00c7\u00d1\u00b9 \u00e4\u00b4\u00e9"));
  			
 			if(DateInfo.calDay(rp.get("dueDate"),DateInfo.sysDate(),new byte[3],new byte[3]) > 60)
      			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c3\u00d1\u00ba\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00cb\u00c5\u00d1\u00a7\u00c7\u00d1\u00b9\u00a4\u00c3\u00ba\u00c7\u00d1\u00b9\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2  60 \u00c7\u00d1\u00b9 \u00e4\u00b4\u00e9"));
			// Ask ID by receipt first; if blank, by policy and period through askForNew.
			askForSaleID = askFor("U",rpNo,rp.get("requestDate"));
      		if(askForSaleID.trim().length() == 0){
      	  		askForSaleID = askForNew("U",rp.get("policyNo"),rp.get("payPeriod"));	    		
      	  	}
	   // Check Status
System.out.println(" STEP_getMasterRecord :"+clearAsk);
	   if(clearAsk.charAt(0) == 'N'){
	      if("NAXU".indexOf(rp.get("currentStatus")) < 0)
		     throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7  (")+rp.get("currentStatus")+")");
	   }else if(clearAsk.charAt(0) == 'O'){
		if("OMDU".indexOf(rp.get("currentStatus")) < 0)
		  throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7  (")+rp.get("currentStatus")+")");
	   }
	   // Get Rider
System.out.println(" BEFOre opens rprider ");
	   // Opened before the early return because addReceiptToVector reads the rider file.
	   rprider = CFile.opens("ulrprider@universal");
	   if(haveInVector(vecPol,rp.get("policyNo"))){
	      // A policy already listed gets only its number, a "Y" marker and the receipt data,
	      // without master or sales data.
	      vec.addElement(rp.get("policyNo"));vec.addElement("Y");addReceiptToVector(policyType);
	      return false;
	    }
	   // The premium check is skipped in 'O' mode and for HH or YY reason codes.
	   if(clearAsk.charAt(0) != 'O' && rp.get("reasonCode").compareTo("HH") != 0 && rp.get("reasonCode").compareTo("YY") != 0)
	   if(checkMasterForSubmit("U", rp.get("policyNo"), DateInfo.sysDate())) return false;
      }
      nameMaster = Masic.opens("name@mstperson");
      return true;
	}

	public boolean checkMasterForSubmit(String typeOfPol,String policyNo,String date)throws Exception{
		System.out.println("type................................"+typeOfPol+"  "+policyNo+"  "+date);
	    // Original status X or A returns false without calling the premium service.
	    if("XA".indexOf(rp.get("originalStatus"))>=0) return false;
	    
	    System.out.println("before rte.bl.universal.service.renew.CheckULPayPremium.........................................");
		// Ask the premium check service for the policy's payment status
		Result resPol = PublicRte.getResult("bluniversal","rte.bl.universal.service.renew.CheckUlPayPremium",
			new String[]{typeOfPol,policyNo,date,"N","P"});
		System.out.println("after rte.bl.universal.service.renew.CheckULPayPremium..........................."+resPol.status());
		if(resPol.status() != 0) throw new Exception((String)resPol.value());
		// The service value replaces vPolicyErr, so its contents go back to the caller. Element 0
		// is a String array and element 1 a Vector.
		vPolicyErr = (Vector)resPol.value();
		String detail[] = (String[])vPolicyErr.elementAt(0);
		// With detail codes P and R, the result is true only when element 1 holds more than one
		// entry.
		if(detail[2].charAt(0)=='P' && detail[3].charAt(0)=='R'){
			Vector vN = (Vector)vPolicyErr.elementAt(1);String havept="0000";
		    if(vN.size()>1) return true;
		    return false;
		}
		// Code P in detail[3] empties the error vector. Otherwise A, H, R or S in detail[2], or R
		// in detail[3], flags the policy.
		if(("P").indexOf(detail[3].charAt(0))>=0) vPolicyErr.removeAllElements();
		else if(("AHRS").indexOf(detail[2].charAt(0))>=0 ||("R").indexOf(detail[3].charAt(0))>=0) return true;
		System.out.println("before return ................................"+typeOfPol+"  "+policyNo+"  "+date);
 		return false;
	}
	/**
	 * Under 15 trimmed characters gives just the fixed label. Otherwise 18-character entries
	 * follow a 15-character header and the first three characters of each are kept. Example:
	 * length 51 gives 1 + 36/18 = 3 items, namely the label and the entries starting at 15 and 33.
	 */
	private String[] splitRider(String rider){
		if(rider.trim().length() < 15) return new String[]{M.stou("\u00aa\u00c7")};
		String arrRiders[] = new String[1+(rider.length() - 15) / 18];
		arrRiders[0] = M.stou("\u00aa\u00c7"); 
		for(int i = 1 ; i < arrRiders.length ; i++){
			arrRiders[i] = rider.substring(15+(i-1)*18,15+(i-1)*18+3);
		}
		return arrRiders;
	}
	private String getRequestPerson(String branch,String rpNo,String requestDate,String typePol){
		Mrecord ask;
		try {
			String flagAsk = "";
			if (typePol.charAt(0) == 'I') flagAsk = "IX";
			else flagAsk = "OWZ";
			// Day "20" or later searches the next month's ask file before the request month's.
			// Both searches use index 2 keyed by branch and rpNo, and the first allowed flag wins.
			if (requestDate.substring(6).compareTo("20") >= 0) {
				String yyyymm = DateInfo.nextMonth(requestDate.substring(0, 6)).substring(0, 6);
				ask = CFile.opens("ask"+ yyyymm+"@cbranch");
				System.out.println("yyyymm == " + yyyymm+"  "+branch);
				ask.start(2);boolean findk = ask.equal(branch+rpNo);
				while(findk && (branch+rpNo).compareTo(ask.get("branch")+ask.get("rpNo")) == 0){
					if(flagAsk.indexOf(ask.get("receiptFlag")) >= 0) return  getDepNoAndName(ask.get("askSaleID"));
					else findk = ask.next();
				}
			}
			ask = CFile.opens("ask" + requestDate.substring(0, 6) + "@cbranch");
			System.out.println("yyyymm == " + ask.name());
			ask.start(2);
			boolean findk = ask.equal(branch + rpNo);
			while (findk
					&& (branch + rpNo).compareTo(ask.get("branch") + ask.get("rpNo")) == 0) {
				if (flagAsk.indexOf(ask.get("receiptFlag")) >= 0) return getDepNoAndName(ask.get("askSaleID"));
				else findk = ask.next();
			}
		} catch (Exception e) {
			System.out.println("Error In RteGetMasterReceipt : search requestPerson : " + e.getMessage());
		}
		// Returned when neither month has a matching ask record, or after an error is logged.
		return "00000 ";
	}
	private String getDepNoAndName(String saleID){
		try {
			// Gives deposit number and first name separated by a space, or "xxxxx " if the lookup
			// throws.
			bsale.getBySalesID(saleID);
			return bsale.getSnRec("depositNo") + " " + bsale.getSnRec("firstName");
		} catch (Exception e) {
			return "xxxxx ";
		}
	}
	private String getFirstPayDate(String policyNo,String effectiveDate){
		try{
		    // Falls back to the policy's effective date when there is no first-issue record or the
		    // lookup fails.
		    Mrecord firstIssue = CFile.opens("firstissue@mstpolicy");
		    if(!firstIssue.equal(policyNo)) return effectiveDate;
		    else return firstIssue.get("firstPayDate");
		}catch(Exception e){return effectiveDate;}
	}
}
