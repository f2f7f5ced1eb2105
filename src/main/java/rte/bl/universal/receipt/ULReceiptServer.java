/*
 * Moves Universal Life receipts between a monthly served-receipt file, branch print files, the
 * receipt control file and the rider files, and hands out receipt numbers from a counter file.
 * sendToPrint pushes unprinted receipts to a branch, numbering them through getRange.
 * alreadyPrintRpForm and alreadyPrintRequestRpToRpForm take printed receipts back and write
 * control rows through moveToInsertCtrl. checkDataInRctrl and insertXrpChange flag or cancel
 * receipts and log each status change. The static date, time and file handles are shared by every
 * instance and static call, and the two-argument constructor must run before getRange can be used.
 */
package rte.bl.universal.receipt;

import insure.Insure;
import insure.PlanType;
import insure.UL;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import manit.ErrorBox;
import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import utility.cfile.CFile;
import utility.receipt.Receipt;
import utility.support.DateInfo;

/**
 * This class provide method About Receipt Servicing of Universal Life
 */
public class ULReceiptServer {
	/**
	 * Two characters taken from the month typed into main, placed after the department in every
	 * receipt number getRange builds.
	 */
	String year;	// year for receipt
	/**
	 * Prefix for the branch registration key and the branch rpserved file name in sendToPrint.
	 */
	String typeOfRp = "U";	// use for history : U is Universal 
	/**
	 * Only its first character is tested: 'B' routes rows to the rpfromav file and marks them paid
	 * in moveToInsertCtrl.
	 */
	String typeOfRp1 = "U";	// universal or tdu
	String frange = "";	// receiptrange OF receipt System
	/**
	 * Counter file opened by the two-argument constructor, with one row per department and year;
	 * getRange fails unless it is open.
	 */
	Mrecord rprange;	// Receipt Range for Remote
	/**
	 * Static, so every instance and static method shares the date of the most recent constructor
	 * call or lazy refresh.
	 */
	static String sysdate = "";	// system DATE YYYYMMDD
	static String systime = "";	// system time
	/**
	 * Opened lazily by insertXrpChange and kept open across calls.
	 */
	static Mrecord rcchg;	// xrpchg for SEND TO OTHER SYSTEM OF INSURE
	/**
	 * Opened lazily by getName and shared; sendToPrint uses its own local handles of the same
	 * names instead.
	 */
	static Mrecord name,person;	// use to get name and other
	
	/**
	 * The first character of typeOfPol picks the counter file: 'U' or 'B'; any other letter leaves
	 * frange empty before opening.
	 */
	public ULReceiptServer(String typeOfPol,String y) throws Exception {
		typeOfRp = typeOfPol;
		typeOfRp1 = typeOfPol;
		
		System.out.println("typeOfPol................."+typeOfPol+"  "+y);
		year = y;
		// open receipt range file
		if (typeOfPol.charAt(0)=='U') frange = "newrpnumber@receipt";
		else if (typeOfPol.charAt(0)=='B') frange="tdrpnumber@universal";
		rprange = CFile.opens(frange);
		sysdate = DateInfo.sysDate();
		// Keeps only the characters after position 8 of the common-table time value, so the stored
		// time has no date part.
		systime = Masic.time("commontable").substring(8);
	}
	
	/**
	 * Sets the shared date and time but opens no counter file, so getRange cannot be used on an
	 * instance built this way.
	 */
	public ULReceiptServer() {
		sysdate = DateInfo.sysDate();
		systime = Masic.time("commontable").substring(8);
		
	}
    
    /** getReservedRp
	* @param m 
	* @param policyNo
	* @param maxPayPeriod
	* @return [0]= maxPayPeriod,[1] = nofrp
	*/
	public String[] getReservedRp(Mrecord m,String policyNo,String maxPayPeriod) {
		// Default result when no row qualifies: pay period "0000" and a count of zero.
		String [] ret = {"0000","0"};
		String lp = "0000";
		int cnt=0;
		boolean ok = m.equalGreat(policyNo);
		// Walks the rows from the first match of policyNo until the policyNo changes, so it relies
		// on rows being ordered by policy.
		while (ok && policyNo.compareTo(m.get("policyNo"))==0) {
			if ("N".indexOf(m.get("originalStatus"))>=0 && 
			"NWKUD".indexOf(m.get("currentStatus"))>=0) {
				// Counts only qualifying rows past maxPayPeriod and keeps the largest period seen;
				// with maxPayPeriod "0503" and qualifying periods "0504" and "0506", lp ends as
				// "0506" and cnt as 2.
				if (maxPayPeriod.compareTo(m.get("payPeriod"))<0) {
					if (lp.compareTo(m.get("payPeriod"))<0) {
						lp = m.get("payPeriod");
					}
					cnt++;
				}
			}
			ok = m.next();
		}
		ret[0] = lp;
		ret[1] = M.itoc(cnt);
		return ret ;
	}
	
	/**
	 *  get RPNO FROM Remote to Print
	 **/    
	public String getRange(String dep) throws Exception {
		String ret = "0000001";
		String ms = "";
		// The lock is held while the counter is read, advanced with M.inc and written back, so two
		// callers cannot get the same number; release runs before any exception is thrown.
		rprange.lock();
		if (rprange.equal(dep+year)) {
			ret = M.inc(rprange.get("currentReceipt"));
			rprange.set("currentReceipt",ret);
			if (!rprange.update()) {
				ms = "Can not Update "+frange+" Error :"+M.itoc(rprange.lastError());       
			}
		} else {
			rprange.set("department",dep);
			rprange.set("year",year);
			rprange.set("currentReceipt",ret);
			if (!rprange.insert()) {
				ms = "Can not Insert "+frange+" Error :"+M.itoc(rprange.lastError());          
			}                
		}
		rprange.release();
		if (ms.trim().length()>0) {
			throw new Exception(ms);
		}
		// With department "000" and year "05" this gives "000050000001": twelve characters, the
		// same width as the all-zero rpNo that sendToPrint replaces.
		return dep+year+ret;
	}

	/**
	 * convert the mode code to the mode to print
	 */
	private String getModeToPrint(String m) {
		// Maps the stored mode code to the figure printed on the receipt; moveToInsertCtrl's
		// switch on mode undoes this mapping.
		switch (m.charAt(0)) {
			case '1' : return "12";
			case '0' : return "1";
			case '4' : return "3";
			case '2' : return "6";
		}
		// Any code not listed, including a blank first character, prints as "1".
		return "1";
	}

	/**
	 * return number of record to print
	 */
	public int sendToPrint(String m, String v, String w) throws Exception {
		Mrecord ul = CFile.opens("universallife@universal");
		Mrecord name = CFile.opens("name@mstperson");
		Mrecord person = CFile.opens("person@mstperson");
		Mrecord redb = CFile.opens("sendrptoprint@cbranch");
		// m is appended to the file name, so it selects which monthly served-receipt file is read.
		Mrecord rpserved = CFile.opens("ulrpserved"+m+"@universal");
		int i = 0;	// cnt rec
		Mrecord prider = CFile.opens("p_ulrider@universal");
		
		System.out.println("-----------------------------------"+v+"------------------------") ;
		// The registration key is typeOfRp followed by v, so v is the branch code as stored in the
		// sendrptoprint file.
		if (redb.equal(typeOfRp+v)==false) {
			System.out.println("Not Registry......................");
			return -1;
		}
		
		int w2print = M.ctoi(redb.get("wantToPrint"));
		if (w2print == 0) {
			System.out.println("Not Registry......................");
			return -1;
		}
		System.out.println("Sending data to "+redb.get("branch")+"  "+redb.get("wantToPrint"));
		
		Mrecord rprecOfSendto = CFile.opens(typeOfRp.toLowerCase()+"rpserved@bra"+redb.get("branch")+"app");
		
		// A branch file that is not empty means the last batch has not been taken yet, so nothing
		// new is sent.
		if (rprecOfSendto.fileSize()!=0) {
			System.out.println("Have receipt in branch ");
			return -1;
		}
		
		rprecOfSendto.close();
		
		Mrecord newrpserved = CFile.opens(w);
		
		System.out.println("startSend.........................");
		String fieldName[] = rpserved.layout().fieldName();
		// Starts after the branch key and stops at the wantToPrint limit or at the first row from
		// another branch.
		boolean ok = rpserved.great(redb.get("branch"));
		while (ok && i<w2print && redb.get("branch").compareTo(rpserved.get("branch"))==0) {
			// Only rows with rpFlag '0' are sent; the others are skipped without counting toward
			// the limit.
			if (rpserved.get("rpFlag").charAt(0)!='0') {
				ok = rpserved.next();
				continue;
			} 
			
			// new RPNO
			if (rpserved.get("rpNo").compareTo("000000000000")==0) rpserved.set("rpNo",getRange(rpserved.get("branch")));
			// Marking the row '1' before the copy means the branch file also gets the sent flag.
			rpserved.set("rpFlag","1");
			// Copies every field by name, so w must name a file whose layout has the same field
			// names as the served-receipt file.
			for (int t=0;t<fieldName.length;t++) {
				newrpserved.set(fieldName[t],rpserved.get(fieldName[t]));
			}
			
			// extraPrem is the premium less the tax reducible part
			String extra="000000000";
			if (prider!=null) {
				// Key is policyNo plus payPeriod, matched against the rpNo field of p_ulrider.
				extra = canReduceTax(prider,rpserved.get("policyNo")+rpserved.get("payPeriod"));
				newrpserved.set("extraPrem",M.subnum(newrpserved.get("premium"),extra));
			}
			
			// The agent field is filled with the sex, age and status string from getSexAndAge, not
			// with an agent code.
			newrpserved.set("agent",getSexAndAge(newrpserved.get("policyNo"),ul,name,person));

			newrpserved.set("newline","\n");
			
			// The branch insert runs before the source update; if the update fails, the exception
			// leaves the branch row in place with rpFlag '1' in the source buffer but not saved.
			if (newrpserved.insert()==false) {
				throw new Exception("Can not insert to branch rpserved  : "+rpserved.get("branch")+" "+rpserved.get("policyNo")+" "+rpserved.get("payPeriod"));
			}
			
			if (rpserved.update()==false) {
				throw new Exception("Can not update rpNo To :"+rpserved.get("branch")+" "+rpserved.get("policyNo")+" "+rpserved.get("payPeriod"));
			}
			i++;
			ok = rpserved.next();
			if (i%100==0) System.out.println("i   :"+i+" "+M.systime());
		}
		System.out.println("end--------------------------------"+i+"------------------------------------");
		newrpserved.close();
		return i;
	}

	/**
	 * get sex, insured age and policy status
	 */
	private String getSexAndAge(String pol,Mrecord m,Mrecord nm,Mrecord p){
		// Follows policy to nameID to personID; any missing link gives the fixed default "M01I".
		if (m.equal(pol) && nm.equal(m.get("nameID")) && p.equal(nm.get("personID"))) {
			return p.get("sex")+m.get("insuredAge")+m.get("policyStatus1");
		}
		return "M01I";
	}

	/**
	 * Can Reduce Tax
	 */
	 private String canReduceTax(Mrecord pa,String key) {
		// Collects every riderText under the key in file order and lets Receipt.canReduceTaxUL
		// work out the tax-reducible amount from the list.
		Vector t = new Vector();
		boolean ok = pa.equalGreat(key);
		while (ok&&key.compareTo(pa.get("rpNo"))==0) {
			t.addElement(pa.get("riderText"));
			ok = pa.next();
		}
		return Receipt.canReduceTaxUL(t);
	 }
	
	/**
	 * already Payment of Request receipt
	 * return RecrodSet
	 */
	public Vector alreadyPrintRequestRpToRpForm(Vector dp,String yearmonth,String branch,String user,String flagRider) throws Exception {
		System.out.println("bingo..................................................already.............");
		String ym = sysdate.substring(0,6);
		String tp = yearmonth;
		// Reads the served-receipt file of the current system month, not the month passed in.
		Mrecord rpserved = CFile.opens("ulrpserved"+ym+"@universal");
		Mrecord ctrl=null,riderFile=null;
		Mrecord avFile=null;
		Mrecord prider = null;
		
		// The control, rider and av files open only when yearmonth starts with 'U'; otherwise they
		// stay null for the rest of the method.
		if (tp.charAt(0)=='U') {
			ctrl = CFile.opens("ulrctrl@universal");
			avFile = CFile.opens("rpfromav@universal");	// same structure of avtgu
			prider = CFile.opens("p_ulrider@universal");
			riderFile = CFile.opens("ulrprider@universal");
		}
		
		Vector ret = new Vector();
		Vector ptpol = new Vector();
		Record rpserv = rpserved.copy();
		
		String rpnoBegin = "";
		System.out.println("flagPrint................."+flagRider+"  "+yearmonth);
		if ("XA".indexOf(flagRider)>=0) {
			int siz = dp.size();
			rpnoBegin = (String)dp.elementAt(siz-1);
			dp.removeElementAt(siz-1);
			System.out.println("riderText ---------------------------------------------------->"+rpnoBegin);
		}
		System.out.println("rpprint.........................................<><><> size == "+dp.size());
		for (int i=0;i<dp.size();i++) {
			
			// The same Record is reused for each entry, so every field comes from the bytes just
			// loaded.
			rpserv.putBytes((byte[])dp.elementAt(i));
			
			// The old number is kept so flag R can find the old control row and riders after rpNo
			// is replaced.
			String myrpno = rpserv.get("rpNo");
			
			// get dep and update rpno to reference old rpno
			rpserv.set("rpNo",getRange(branch));
			if (flagRider.charAt(0)=='R') {
				if ("U".indexOf(rpserv.get("typeOfPolicy").charAt(0))>=0) {
					rpserv = changeRpServedRec(rpserv.get("typeOfPolicy"),ctrl,rpserv,riderFile,myrpno);
				} 
			} else {
				if ("XA".indexOf(flagRider)>=0) {
					insertRpRiderForAX(rpnoBegin,rpserv.get("rpNo"),riderFile);
				}
			}
			
			// for call cancel ,change stat,first make policyNo		
			if ("XA".indexOf(flagRider)<0) {
				ptpol.addElement(rpserv.get("policyNo")+rpserv.get("payPeriod"));
			
				checkDataInRctrl(ptpol,rpserv.get("typeOfPolicy"),"21",user);
			}
			System.out.println("moveToInsertCtrl.................................."+typeOfRp1);
			if (typeOfRp1.charAt(0)=='B') {	// this case of avfile 
				moveToInsertCtrl(avFile,rpserv,sysdate,riderFile,prider,flagRider,branch,user);
			} else {
				moveToInsertCtrl(ctrl,rpserv,sysdate,riderFile,prider,flagRider,branch,user);
			}
			// A copy is stored so later changes to rpserv do not alter rows already returned.
			ret.addElement(rpserv.copy().getBytes());
			ptpol.removeAllElements();
			System.out.println("moveToInsertCtrl..................2................2");
		}
		rpserved.close();
		if (ctrl!=null) {
			ctrl.close();
			avFile.close();
			prider.close();
			riderFile.close();
		}
		return ret;
	}

	/**
	 *  Insert RpRider for Add or change
	 **/
	private void insertRpRiderForAX(String benText,String newRpno,Mrecord riderFile){
			int len = benText.trim().length();
			String seqr = "1";
			while (len>132) {
				riderFile.set("rpNo",newRpno);
				riderFile.set("seqNo",seqr);
				riderFile.set("riderText",benText.substring(0,132));
				riderFile.insert();
				benText = benText.substring(132);
				len = benText.trim().length();
				seqr = M.inc(seqr);
			}
			// Writes the last piece only if it has non-blank content, so an all-blank tail adds no
			// row.
			if (benText.trim().length()>0) {
				riderFile.set("rpNo",newRpno);
				riderFile.set("seqNo",seqr);
				riderFile.set("riderText",benText);
				riderFile.insert();
			}
			
	}
	/**
	 * copy control data into the rpserved record and copy its riders to the new rpNo
	 */
	private Record changeRpServedRec(String typeOfPol,Mrecord ctrl,Record rpserv,Mrecord riderFile,String tRpNo){
			// If the old number has no control row, rpserv is returned unchanged and no riders are
			// copied.
			if (ctrl.equal(tRpNo)) {
				if ("U".indexOf(typeOfPol.charAt(0))>=0) {
					rpserv.set("effectiveDate",ctrl.get("effectiveDate"));
					rpserv.set("mode",getModeToPrint(ctrl.get("mode")));
					rpserv.set("premium",ctrl.get("premium"));
					rpserv.set("extraPrem",ctrl.get("extraPrem"));
					rpserv.set("payPeriod",ctrl.get("payPeriod"));
					// calculate duedate
					System.out.println("parameter for duedate............"+rpserv.get("mode")+"  "+rpserv.get("effectiveDate")+"  "+rpserv.get("payPeriod"));
					// Due dates use the control row's stored mode code, not the printed mode just
					// set into rpserv.
					rpserv.set("dueDate",Insure.dueDate(ctrl.get("mode"),rpserv.get("effectiveDate"),rpserv.get("payPeriod")));
					rpserv.set("nextDueDate",Insure.nextDueDate(ctrl.get("mode"),rpserv.get("effectiveDate"),rpserv.get("payPeriod")));
				} 
				if (riderFile!=null) {
					String qno = "1";
					// Rider rows are found by old number plus a sequence starting at "1"; the copy
					// stops at the first missing sequence, so a gap drops all later riders.
					boolean rok = riderFile.equal(tRpNo+qno);
					while (rok && tRpNo.compareTo(riderFile.get("rpNo"))==0) {
						Record rcd = riderFile.copy();
						rcd.set("rpNo",rpserv.get("rpNo"));
						riderFile.insert(rcd);
						qno = M.inc(qno);
						rok = riderFile.equal(tRpNo+qno);
					}
				}
			} 
			return rpserv;	
	}

	/**
	 * already Payment of Normal Receipt
	 * return RecrodSet
	 */
	public Vector alreadyPrintRpForm(Vector dp,String yearmonth,String typep,String user) throws Exception {
		String tp = typep;
		Mrecord rpserved = CFile.opens("ulrpserved"+yearmonth+"@universal");
		Mrecord ctrl=null,riderFile=null;
		Mrecord avFile=null;
		Mrecord prider = null;
		Vector ret = new Vector();
		
		rpserved.start(1);
		ctrl = CFile.opens("ulrctrl@universal");
		avFile = CFile.opens("rpfromav@universal");	// same structure of avtgu
		riderFile = CFile.opens("ulrprider@universal");
		prider = CFile.opens("p_ulrider@universal");
		
		for (int i=0;i<dp.size();i++) {
			String cur = (String)dp.elementAt(i);
			if (rpserved.equal(cur.substring(12))==false) {	// key not found
				// A missing key is reported with the tag plus "N00" and nothing else is written.
				ret.addElement(cur.substring(0,12)+"N00");
			} else {
				if (tp.charAt(0)=='B') {	// this case of avfile 
					// Flag "T" and a system date made from the month plus "00" go into the control
					// row.
					moveToInsertCtrl(avFile,rpserved.copy(),yearmonth+"00",riderFile,prider,"T",rpserved.get("branch"),user);
				} else {
					moveToInsertCtrl(ctrl,rpserved.copy(),yearmonth+"00",riderFile,prider,"T",rpserved.get("branch"),user);
				}
				if (rpserved.get("rpFlag").charAt(0)=='2') {	// request cancel
					ret.addElement(cur.substring(0,12)+"C"+rpserved.get("reasonToCancel"));
				} 
					
				// Every found row ends with rpFlag '8', whatever its earlier flag, so a row
				// processed here is marked done.
				rpserved.set("rpFlag","8");
				rpserved.update();
			}
		}
		return ret;
	}
	
	/**
	 * move record to correspond db from rpserved db 
	 */
	private void moveToInsertCtrl(Mrecord ctrl,Record c,String sdate,Mrecord riderFile,Mrecord prider,String fl,String branch,String user) throws Exception {
		ctrl.set('0');
		ctrl.set("rpNo",c.get("rpNo"));
		ctrl.set("policyNo",c.get("policyNo"));
		ctrl.set("effectiveDate",c.get("effectiveDate"));
		ctrl.set("sysDate",sdate);
		ctrl.set("printedDate",sysdate);
		ctrl.set("submitBranch",branch);
		ctrl.set("userID",user);
		// A reason starting with 'H' overrides the caller's flag with the rest of the reason, so
		// it decides the statuses and rider handling below.
		if (c.get("reasonToCancel").charAt(0)=='H') fl = c.get("reasonToCancel").substring(1);
		if ("LA".indexOf(fl.charAt(0))>=0) {
			ctrl.set("originalStatus","A");
			ctrl.set("currentStatus","A");
		} else if (fl.charAt(0)=='X') {
			ctrl.set("originalStatus","X");
			ctrl.set("currentStatus","X");
		} else {
			ctrl.set("originalStatus","N");
			ctrl.set("currentStatus","N");
		}
		ctrl.set("gracePeriod"," ");
		ctrl.set("payPeriod",c.get("payPeriod").substring(0,4));
		// Builds an eight-character base date from "25" and characters 9 to 14 of healthMsg, so
		// healthMsg must be at least 15 characters long.
		ctrl.set("effectiveDateThisPeriod","25"+c.get("healthMsg").substring(9,15));	// for cal due day
		String extra="000000000",prem;
		prem = c.get("premium");
		
		// A mode outside 1, 12, 6 and 3 leaves the mode from the incoming record's buffer in
		// place.
		switch (M.ctoi(c.get("mode"))) {
			case 1 : ctrl.set("mode","0"); break;
			case 12 : ctrl.set("mode","1");break;
			case 6 : ctrl.set("mode","2"); break;
			case 3 : ctrl.set("mode","4"); break;
		}

		String polAge = "0000";
		System.out.println("bingo...................................moveTo......."+ctrl.get("payPeriod")+"  "+ctrl.get("effectiveDateThisPeriod")+"   "+ctrl.get("mode"));
		// Flag L gets no due date, its policy age is taken up to the system date, and its mode is
		// set to "T".
		if (fl.charAt(0)!='L') {
			ctrl.set("dueDate",Insure.dueDate(ctrl.get("mode"),ctrl.get("effectiveDateThisPeriod"),ctrl.get("payPeriod")));
			polAge = UL.calyymmddPolage(ctrl.get("effectiveDate"),ctrl.get("dueDate"));
		} else {
			ctrl.set("dueDate","00000000");
			polAge = UL.calyymmddPolage(ctrl.get("effectiveDate"),DateInfo.sysDate());
			ctrl.set("mode","T");
		}

		
		System.out.println("bingo....................000  "+typeOfRp1);
		// For the 'B' receipt type the row is written as already paid on its due date.
		if (typeOfRp1.charAt(0)=='B') {
			ctrl.set("moneyOk","Y");
			ctrl.set("currentStatus","P");
			ctrl.set("payDate",ctrl.get("dueDate"));
		} 
		
		
		System.out.println("bingo....................111");
		// The first two characters of the policy age fill policyYear and the next two fill
		// policyMonth.
		ctrl.set("policyYear",polAge.substring(0,2));
		ctrl.set("policyMonth",polAge.substring(2,4));
		ctrl.set("extraPrem","00000000");
		System.out.println("bingo....................222");

		// A cancel request (rpFlag '2') puts the row in status W with the cancel reason; an 'H'
		// reason without a cancel request only sets reason code "HH".
		if (c.get("rpFlag").charAt(0)=='2') {
			ctrl.set("currentStatus","W");
			ctrl.set("reasonCode",c.get("reasonToCancel"));
		} else if (c.get("reasonToCancel").charAt(0)=='H') {
			System.out.println("bingo....................................");
			ctrl.set("reasonCode","HH");
		}
		System.out.println("bingo....................333");
		// A row with zero premium is not inserted, but its riders below are still moved.
		if (M.cmps(prem,"0")>0) {
			ctrl.set("extraPrem",M.setlen(c.get("extraPrem"),8));
			ctrl.set("premium",prem);
			if (ctrl.insert()==false) {
				throw new Exception("Cannot insert RP  to CTRL "+ctrl.get("rpNo")+"   err=="+M.itoc(ctrl.lastError()));
			}
		}
		
		if (M.cmps(extra,"0")>0) {
			ctrl.set("premium",extra);
			ctrl.set("extraPrem","00000000");
			ctrl.set("payPeriod",ctrl.get("payPeriod").substring(0,2)+"00");
			if (ctrl.insert()==false) {
				throw new Exception("Cannot insert TP to CTRL "+ctrl.get("rpNo")+"   err="+M.itoc(ctrl.lastError()));
			}
			ctrl.set("payPeriod",c.get("payPeriod").substring(0,4));
		}
		// indexOf with the whole flag string means flags "R", "A" and "X" skip rider moving, as do
		// "RA" and "AX".
		if (riderFile!=null && "RAX".indexOf(fl)<0 ) {
			Record rcd = null;
			String key ;
			if (c.get("typeOfPolicy").charAt(0)!='I') {
				key  = ctrl.get("policyNo")+ctrl.get("payPeriod");
			} else {
				// For type 'I' policies the first two characters of the pay period are dropped
				// from the rider key.
				key  = ctrl.get("policyNo")+ctrl.get("payPeriod").substring(2);
			}
			boolean pr = true;	// no rider moved yet
			boolean rok = prider.equalGreat(key);
			
			while (rok && key.compareTo(prider.get("rpNo"))==0) {
				rcd = prider.copy();
				// Each match is deleted and the search restarts from the key, so the loop ends
				// once no p_ulrider row with this key is left.
				prider.delete();
				if (fl.charAt(0)=='L') {
					if (c.get("typeOfPolicy").charAt(0)=='U') {
						rcd.set("riderText","000000000000000"+M.setlen(c.get("premium"),9));
					}
				} else {
					System.out.println("trprider------bingo----------"+rcd.get("riderText"));
					// For a 'U' policy's first rider, characters 15 to 23 of the rider text are
					// replaced by the first nine characters of expandSpVipRp when they differ,
					// keeping any text after position 24.
					if (c.get("typeOfPolicy").charAt(0)=='U' && rcd.get("sequence").charAt(0)=='1' && M.cmps(c.get("expandSpVipRp").substring(0,9),rcd.get("riderText").substring(15,24))!=0) {
						// this case upload expand for universal to 2 rpserved
						String mi1 = rcd.get("riderText");
						String mi = mi1.substring(0,15)+c.get("expandSpVipRp").substring(0,9);
						if (mi1.length()>24) mi+= mi1.substring(24);
						rcd.set("riderText",mi);
					}
				
				}
				riderFile.set("rpNo",ctrl.get("rpNo"));
				riderFile.set("seqNo",rcd.get("sequence"));
				riderFile.set("riderText",rcd.get("riderText"));
				riderFile.insert();
				pr = false;
				rok = prider.equalGreat(key);
			}	
			// With flag L and no rider found, one rider row with sequence "1" is written anyway.
			if (pr) {
				if (fl.charAt(0)=='L') {
					riderFile.set("rpNo",ctrl.get("rpNo"));
					if (c.get("typeOfPolicy").charAt(0)=='U') {
						riderFile.set("riderText","000000000000000"+M.setlen(c.get("premium"),9));
					}
					riderFile.set("seqNo","1");
					riderFile.insert();
				}
			}
		}
	}

	/**
	 * check all Receipt submit by branch in Request Receive Amount Monthly for change RpFlag  from 0 to 9
	 * and cancel
	 * date	yyyymmdd
	 * tpol vector Of Policy No + PayPeriod
	 */
	public static void checkDataInRctrl(Vector tpol,String typeOfPol,String reasonCode,String user) throws Exception {
		String date = DateInfo.sysDate();
		Mrecord rpserved = null;
		String fname = "ulrpserved";
		String yearmt = DateInfo.nextMonth(date).substring(0,6);
		// try next month, this month, then previous month
		for (int j=0;j<3;j++) {
			if (CFile.canOpenShare(fname+yearmt+"@universal")) {
				rpserved = CFile.opens(fname+yearmt+"@universal");
				break;
			}
			yearmt = DateInfo.previousMonth(yearmt).substring(0,6);
		}
		
		if (rpserved!=null) rpserved.start(1);
		
		for (int i = 0;i<tpol.size()&&rpserved!=null;i++) {
			String cur = (String)tpol.elementAt(i);
			String per = "";
			if (cur.trim().length()>8) {
				per = cur.substring(8);
				cur = cur.substring(0,8);
			}
			System.out.println("tpol..for search rpserved......................................."+cur);
			boolean ok = rpserved.equalGreat(cur);
			while (ok&&cur.compareTo(rpserved.get("policyNo"))==0) {
				System.out.println("payPeriod === "+per+"   "+rpserved.get("payPeriod"));
				if (per.trim().length()==0||per.trim().compareTo(rpserved.get("payPeriod"))==0) {
					// rpFlag '0' becomes '9'; '1', a receipt already sent, becomes '2' with the
					// reason code; any other flag is rewritten unchanged.
					if (rpserved.get("rpFlag").charAt(0)=='0') {
						rpserved.set("rpFlag","9");
					} else if (rpserved.get("rpFlag").charAt(0)=='1') { 	// request cancel
						rpserved.set("rpFlag","2");
						rpserved.set("reasonToCancel",reasonCode);	
					}
					if (rpserved.update()==false) {
						throw new Exception(M.stou("Can not update rpFlag in rpservedyyyymm"));
					}
				}
			
				ok = rpserved.next();
			}
		}
		
		Mrecord ctrl = Masic.opens("ulrctrl@universal");
		if (ctrl!=null) ctrl.start(1);
		for (int i = 0;i<tpol.size()&&ctrl!=null;i++) {
			System.out.println("bingo.,..........................................fdsadfasfasdfsa");
			String cur = (String)tpol.elementAt(i);
			String per = "";
			if (cur.trim().length()>8) {
				per = cur.substring(8);
				cur = cur.substring(0,8);
			}
			boolean ok = ctrl.equalGreat(cur);
			while (ok&&cur.compareTo(ctrl.get("policyNo"))==0) {
				// chk status is NAX or not then if it is, make it W
				if ((per.trim().length()==0||per.trim().compareTo(ctrl.get("payPeriod"))==0)&&"NAX".indexOf(ctrl.get("currentStatus"))>=0) {
					String accText = "X0000"+reasonCode;
					insertXrpChange(typeOfPol.charAt(0),ctrl.copy(),"W",accText);
					ctrl.set("currentStatus","W");
					ctrl.set("reasonCode",reasonCode);
					ctrl.set("sysDate",DateInfo.sysDate());
					if (ctrl.update()==false) {
						throw new Exception(M.stou("Can not update currentStatus in Ctrl ")+cur+"   isError  "+M.itoc(ctrl.lastError()));
					}
				}
				ok = ctrl.next();
			}
		}
		if (rpserved!=null) rpserved.close();
		if (ctrl!=null) ctrl.close();
	}
	
	/**
	 * get all rpChg and insert into db
	 */
	public static void insertXrpChange(char typeOfRecord,Record ctrl,String stat,String accnoid) throws Exception {
		// Lazily opens the change log and refreshes the shared date and time if no constructor has
		// set them.
		if (rcchg==null) rcchg = CFile.opens("xrpchg@cbranch");
		if (systime.trim().length()==0) {
			sysdate = DateInfo.sysDate();
			systime = Masic.time("commontable").substring(8);
		}
		
		insertXrcchg(rcchg,typeOfRecord,ctrl,stat,sysdate,systime,accnoid);
	}
		

	public static void insertXrcchg(Mrecord receiptr,char typeOfRecord,Record ctrl,String stat,String date,String stime,String accno) {
		System.out.println("status---------"+stat+"    "+ctrl.get("currentStatus"));
		// Writes nothing when the new status equals the current one, so a row is logged only when
		// its status really changes.
		if (stat.charAt(0)==ctrl.get("currentStatus").charAt(0)) return;
		receiptr.set("sysDate",date);		// system date yyyymmdd
		receiptr.set("sysTime",stime);	// system time
		receiptr.set("rpNo",ctrl.get("rpNo"));	// reference rpNo
		receiptr.set("policyNo",ctrl.get("policyNo"));	// policyNo for reference
		receiptr.set("premium",M.setlen(ctrl.get("premium"),9));// premium for reference
		receiptr.set("oldStatus",ctrl.get("currentStatus"));	// old currentStatus
		receiptr.set("newStatus",stat);	// new currentStatus
		receiptr.set("userID",accno);		// userID
		if (typeOfRecord=='U') {	// record universal
			receiptr.set("typeOfReceipt","U");
			// Only 'U' records get a receipt type, a pay period padded with "00" and a branch;
			// other types leave these fields as they were in the buffer.
			receiptr.set("payPeriod",ctrl.get("payPeriod")+"00");
			receiptr.set("branch",ctrl.get("submitBranch"));
		}
		if (receiptr.insert()==false) System.out.println("can not insert xrpchg "+ctrl.get("rpNo"));
		System.out.println("insert xrpchg  success   "+ctrl.get("rpNo"));
	}
	/**
	 * Works out a receipt status from how far the policy's due date is past the system date; a W
	 * status is only checked for cancellation.
	 */
	public static String getCurrentStatus(String typeOfPol,String acc,String per,String statPrv,Mrecord ik,Mrecord tk,Mrecord du) throws Exception {
		if (sysdate.trim().length()==0) sysdate = DateInfo.sysDate();
		if (statPrv.charAt(0)=='W') {	// get again to check status W for error ,it might be case paid same P or D
			boolean isErr = false;
			// Each type letter checks its own file; an unknown letter keeps W.
			if (typeOfPol.charAt(0)=='I') isErr = confirmCancel(ik,acc,per);
			else if (typeOfPol.charAt(0)=='O') isErr = confirmCancel(tk,acc,per);
			else if (typeOfPol.charAt(0)=='W') isErr = confirmCancel(du,acc,per);

			if (isErr) statPrv = "C";
			return statPrv;
		}
		
		// Default grace of 120 days; for an 'O' policy on a PA plan or with status 'F' it is 31
		// days.
		int dgp = 120;	// allowed days past due
		String dd = "00000000"; // dd duedate
		String cod= "0000000000";
		Mrecord cur = null;
		
		// get nextdue date dd and dgp
		switch (typeOfPol.charAt(0)) {
			case 'I':	if (ik.equal(acc)) {
							// For 'I' the due date is the month after the stored pay period, built
							// by adding day "01" to it.
							dd = DateInfo.nextMonth(ik.get("payPeriod")+"01");
							cur = ik;
						}
						break;
			case 'O':	if (tk.equal(acc)) {
							dd = tk.get("dueDate");
							if (PlanType.isPAPlan(tk.get("planCode"))||tk.get("policyStatus1").charAt(0)=='F') dgp = 31;
							cur = tk;
						}
						break;
			case 'W':	if (du.equal(acc)) {
							dd = du.get("dueDate");
							cur = du;
						}
						break;
		}
		
		if (dd.compareTo("00000000")==0 ) return statPrv;	// no due date found
		
		int diff = 0;
		
		if (dd.compareTo(sysdate)<0) {	// dd less than sysdate then cal gap else no gap
			diff = DateInfo.calDay(dd,sysdate,new byte[3],new byte[3]);
			
			System.out.println("diff ----------"+diff+"-----------------"+dgp);
			if (diff>dgp) {	// more than allowed period
				// Past the grace period the result is "1" under 31-day grace and "4" otherwise: 40
				// days late with 31-day grace gives "1", 130 days with 120-day grace gives "4".
				if (dgp==31)	return "1";
				else return "4";
			} 
		}
				
		// Reached only when the lateness is within grace, so for the 120-day case this covers 32
		// to 120 days; 'I' policies up to 180 days keep their status.
		if (diff>31) {
			if (typeOfPol.charAt(0)=='I' && diff<=180) return statPrv;
			// The name is looked up only for the console trace and does not affect the result.
			String [] nam = getName(cur.get("nameID"));
			if (nam[1].trim().length()>0) System.out.println("1 bingo-----------"+nam[1]+" "+nam[2]+" "+nam[3]);
			if ("Y".indexOf(cur.get("lapseFlag"))>=0 && "LOA".indexOf(cur.get("policyStatus1"))>=0) return "L";	// lapse
			if (cur.get("hivFlag").charAt(0)=='Y') {	// HIV
				if ("LO".indexOf(cur.get("policyStatus1"))>=0) {
					return "H";
				} else if ("A".indexOf(cur.get("policyStatus1"))>=0) {	// this case hiv so it is special
					statPrv = "5";
				}
					
			}
			if ("MB".indexOf(cur.get("medical"))>=0) {	// class S returns S, others M (L only after 61 days)
				if (cur.get("class").charAt(0)=='S' && "LOA".indexOf(cur.get("policyStatus1"))>=0) return "S";
				if (cur.get("class").charAt(0)!='S') {
					if ("O".indexOf(cur.get("policyStatus1"))>=0) return  "M";
					else if ("L".indexOf(cur.get("policyStatus1"))>=0 && diff>61) return  "M";
					else if ("A".indexOf(cur.get("policyStatus1"))>=0)  statPrv = "5";
				} 
			}
			if ("NA".indexOf(cur.get("medical"))>=0) {
				if ("LOA".indexOf(cur.get("policyStatus1"))>=0) statPrv = "5";
			}
		}
		
		return statPrv;
	}
	
	/**
	 * Returns true when the policy status is one of the listed letters, or when the policy's
	 * payPeriod has reached per.
	 */
	private static boolean confirmCancel(Mrecord xpol,String accno,String per) {
		if (xpol.equal(accno)) {
			if ("XDSEU#*".indexOf(xpol.get("policyStatus1"))>=0) return true;
			else if (per.compareTo(xpol.get("payPeriod"))<=0) return true;
		}
		return false;
	}
	
	public static String [] getName(String id) throws Exception {
		System.out.println("getName ============================"+id);
			// Result order: referenceID, first name, last name, birth date, with these defaults
			// when a lookup fails.
			String [] ret = {"0000000000000","","","00000000"};
			if (name==null) {
				name = CFile.opens("name@mstperson");
				person = CFile.opens("person@mstperson");
			}
			if (name.equal(id)) {
				ret[1] = name.get("firstName");
				ret[2] = name.get("lastName");
				if (person.equal(name.get("personID"))) {
					ret[0] = person.get("referenceID");
					ret[3] = person.get("birthDate");
				}
			}
			System.out.println("getName ============================"+ret[0]);
			return ret ;
	}
	
	/**
	 * Returns true only from day 20 of the month, when next month's request file has a matching
	 * row with receiptFlag A, I, O or W for br plus se, and this month's file holds br plus any
	 * tse entry.
	 */
	public static boolean checkAskForSubmit(String br,String se,Vector tse) throws Exception {
		String yearmt2 = "";
		Mrecord ask = null;
		String date = DateInfo.sysDate();
		boolean ok = false;
		if (date.substring(6,8).compareTo("20")>=0) {
			yearmt2 = DateInfo.nextMonth(date);
			ask = CFile.opens("ask"+yearmt2.substring(0,6)+"@cbranch");
			ask.start(1);
			
			boolean more = ask.equal(br+se);
			while (more&&(br+se).compareTo(ask.get("branch")+ask.get("ownerSaleID"))==0) {
				if ("AIOW".indexOf(ask.get("receiptFlag"))>=0) ok = true;
				more = ask.next();
			}
		
		}
		
		if (ok) {
			ask = CFile.opens("ask"+date.substring(0,6)+"@cbranch");
			ok = false;
			ask.start(2);
			for (int i=0;i<tse.size();i++) {
				// Returns on the first entry found; ok was reset to false, so no match gives
				// false.
				if (ask.equal(br+(String)tse.elementAt(i))) {
					return true;
				}
			}
		}
		return ok;
	}
	
	public static void main(String [] s) throws Exception {
		ErrorBox.setExit(false);
		InputStreamReader in = new InputStreamReader(System.in);
		BufferedReader ky = new BufferedReader(in);
		System.out.println("---------------------------------------------------");
		System.out.println("\t\tMenu  for RpServed\t\t\t");
		System.out.println("---------------------------------------------------");
		System.out.print(" 1. Universal\t\t:");
		String tmp = ky.readLine();
		// Only an answer starting with '1' maps to "U"; any other answer is used as the type as
		// typed.
		if (tmp.charAt(0)=='1') tmp = "U";
		System.out.print(" Month : ");	String win = ky.readLine();
		// The two characters after the first two of the month input become the year used in
		// receipt numbers.
		ULReceiptServer receipt = new ULReceiptServer(tmp,win.substring(2,4));
		// With two arguments they give the branch code and the target file; otherwise branch "000"
		// and its default file are used.
		if (s.length==2) receipt.sendToPrint(win,s[0],s[1]);
		else receipt.sendToPrint(win,"000",tmp.toLowerCase()+"rpserved@bra000app");
	}
}
