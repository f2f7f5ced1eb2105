/*
 * Works out the premium of one universal-life policy for one pay period and hands the work to
 * CalMasterPremium. The constructor or premiumMaster copies the universal-life record into an
 * Rordmast master record, storing regularPremium under lifePremium and recomputing the insured
 * age. setToTemp then fills a temp file with the riders in force and with the regular and top-up
 * rows, each paired with any extra-premium record for the period. premiumMaster builds the
 * calculator, and calPremium gathers its results into the vector cs. The public getters read cs by
 * fixed index, so premiumMaster must run before any of them.
 */
package rte.bl.universal.master;

import insure.Insure;
import insure.PlanSpec;
import insure.PlanType;

import java.util.Vector;

import layout.master.Rordmast;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import utility.cfile.TempFile;
import utility.rteutility.PublicRte;
import utility.underwrite.CalMasterPremium;
import utility.underwrite.tempfile.TmpRider;

public class UniversalPremium {
	Mrecord ordfile,riderfile,guarfile,dpfile,extrafile,spfile,isfile,nmfile,psfile,indfile,indrfile;
	String  expandSP,expandVIP,expandRP;
	String  hpmChange,currentMode,insuredYear,payYear,lifePremium,lifeExtraPremium,premiumAtPeriod,calEffective;
	
	Vector rdv = new Vector();
	TempFile tmpR;
	TmpRider trider;
	String[] expandRider = {"","",""};
	String[] life = {"0","0"};
	Record guar;
	Vector dpd;
	
	String yrpd;
	
	CalMasterPremium calpm;
	
	/**
	 * Returns the bytes of this policy's extra-premium record for the rider type when the year in
	 * the first two characters of yrpd is in its range, otherwise null. It positions with great on
	 * policyNo plus type and checks only the record found there. The year test is start <= year <
	 * start+noOfYear, so start 03 with noOfYear 5 accepts years 03 to 07.
	 */
	byte[] getExtraRecord(String ride){ 
		// rider types of two characters are padded to the three-character key
		if(ride.length()==2) ride = ride + " ";
		extrafile = Masic.opens("ulextrapremium@universal");
		if (extrafile.great(ordfile.get("policyNo")+ride)
				&& (extrafile.get("policyNo")).compareTo(ordfile.get("policyNo"))==0
				&& (ride.trim()).compareTo(extrafile.get("extraType").trim())==0) {
			System.out.println("111 ext rider --> "+extrafile.get("extraType"));
			String noOfYear = extrafile.get("noOfYear");
			
			if (M.ctoi(yrpd.substring(0,2))>=M.ctoi(extrafile.get("startYear")) && M.ctoi(yrpd.substring(0,2))<(M.ctoi(noOfYear)+M.ctoi(extrafile.get("startYear")))) {
				System.out.println("ext rider --> "+extrafile.get("extraType"));
	 			return extrafile.copy().getBytes();
			} 
		} 
		
		extrafile.close();
		return null;
	}

	/**
	 * Scans the records from the policy number onward while policyNo and extraType match, and
	 * returns the first whose range covers the year in yrpd. Unlike getExtraRecord, the end year
	 * start+noOfYear is included, so start 03 with noOfYear 5 accepts years 03 to 08.
	 */
	byte[] getExtraRecordService(String policyNo, String ride){ 
	
		extrafile = Masic.opens("ulextrapremium@universal");
		for (boolean b = extrafile.great(policyNo); b && policyNo.compareTo(extrafile.get("policyNo"))==0
				&& (extrafile.get("extraType")).compareTo(ride)==0; b = extrafile.next()) {
			String r_end = M.addnum(extrafile.get("startYear"),extrafile.get("noOfYear"));
			
			if (M.ctoi(yrpd.substring(0,2))>=M.ctoi(extrafile.get("startYear")) && M.ctoi(yrpd.substring(0,2))<=M.ctoi(r_end)) {
				return extrafile.copy().getBytes();
			} 
		} 
		
		extrafile.close();
		return null;
	}
	
	/**
	 * Rebuilds dpd with copies of the policy's dependent records whose status starts with N or S;
	 * other statuses are left out of the calculation.
	 */
	void getDependent(){
		dpd = new Vector();
		dpfile = Masic.opens("dependent@mstpolicy");
		for (boolean b = dpfile.great(ordfile.get("policyNo")); b && dpfile.get("policyNo").compareTo(ordfile.get("policyNo"))==0; b=dpfile.next()) {
			if((dpfile.get("status").charAt(0)=='N')||(dpfile.get("status").charAt(0)=='S')) dpd.add(dpfile.copy());
		}
	}
	/**
	 * Returns the first entry of changedRiders with the given rider type, or null; setToTemp calls
	 * it only when changedRiders is not null.
	 */
	Record checkChangeRider(String riderType){
		Record r = null;
		for (int i=0; i<changedRiders.size(); i++) {
			r = (Record) changedRiders.elementAt(i);
			if (r.get("riderType").compareTo(riderType)==0) return r;
		}
		return null;
		
	}
	/**
	 * Fills the rider temp file with the riders in force at the due date, then the regular and
	 * top-up premium rows, and loads the guardian and dependents; any exception is printed and
	 * thrown on, so no premium is worked out from partial data.
	 */
	void setToTemp() {
		try {
		riderfile = Masic.opens("ulrider@universal");
		guarfile = Masic.opens("guardian@mstpolicy");
		isfile = Masic.opens("firstissue@mstpolicy");
		tmpR = TmpRider.tempfile();
		Record rider;
		TmpRider trider;

		// Walks the policy's rider records in key order; when changedRiders is set, the matching
		// changed rider is used in place of the stored copy.
		for (boolean b = riderfile.great(ordfile.get("policyNo")); b && riderfile.get("policyNo").compareTo(ordfile.get("policyNo"))==0 ; b=riderfile.next()) { 
			rider = riderfile.copy();
			if (changedRiders!=null) rider = checkChangeRider(riderfile.get("riderType"));
			System.out.println("rider = "+riderfile.get("riderType"));

			// skip riders terminated by the due date, or not yet in force before it
			if (
				(M.cmps(Insure.dueDate(ordfile.get("mode"),ordfile.get("effectiveDate"),yrpd),rider.get("riderStatusDate")) >= 0 ? ("TXW".indexOf(rider.get("riderStatus").charAt(0)) >=0) : ("N".indexOf(rider.get("riderStatus").charAt(0)) >=0))
			)  {
				continue;
			}
			else {
				//set status = N when status = X,W,T
				if ("XWT".indexOf(rider.get("riderStatus").charAt(0)) >= 0)rider.set("riderStatus","N");
				// The start date defaults to the policy effective date, but a first-issue record's
				// firstPayDate takes over when one exists.
				String startDate = ordfile.get("effectiveDate");
				 if (isfile.equal(ordfile.get("policyNo"))){
					 startDate = isfile.get("firstPayDate");
				 };
				 
				trider = new TmpRider();
				trider.setRider(rider.getBytes(),getExtraRecord(rider.get("riderType")),startDate);
				tmpR.insertRecord(trider.copy());
				System.out.println("finish -> "+riderfile.get("riderType"));
			}
		}
		// After the riders, a regular-premium (RP) row and a top-up (TP) row are added
		// unconditionally, both built from the universal-life record with their own extra records.
		trider = new TmpRider();
		trider.setRP(ordfile.copy().getBytes(),getExtraRecord("RP"));
		tmpR.insertRecord(trider.copy());
		
		trider = new TmpRider();
		trider.setTP(ordfile.copy().getBytes(),getExtraRecord("TP"));
		tmpR.insertRecord(trider.copy());
		guar = null;
		// guar stays null when the policy has no guardian record, and it is passed to
		// CalMasterPremium as it is.
		if (guarfile.equal(mst.get("policyNo"))) guar = guarfile.copy();
		getDependent();
		}catch (Exception e) {
		 System.out.println("Error = "+e.getMessage());	
		 throw new RuntimeException(e);
		}
	}
	/**
	 * Runs one calculation from the command-line arguments (policy number, pay period, calculation
	 * date) and prints any error message.
	 */
	public static void main(String[] s) {
		try {
			PublicRte.setRemote(false);
			
			new UniversalPremium(s[0],s[1],s[2]).premiumMaster(s[0],s[1],s[2]); 
		} catch (Exception e) {
			System.out.println("Err - "+e.getMessage());
		}

	}
	
	/**
	 * Opens the name, person, policy and spouse files. It loads the master record only when yrpd
	 * has four characters and the policy exists. calEffective is set before the load because
	 * setToTraditionalRecord uses it for the age.
	 */
	public UniversalPremium(String policyNo,String yrpd,String calEffective) throws Exception{
		this.calEffective = calEffective;
		nmfile = Masic.opens("name@mstperson");
		psfile = Masic.opens("person@mstperson");
		ordfile = Masic.opens("universallife@universal");
		spfile = Masic.opens("spouse@mstpolicy");
		
		mst =  new Rordmast();
		if (yrpd.length()==4 && ordfile.equal(policyNo)) setToTraditionalRecord(ordfile.copy());
		if (mst==null) throw new Exception("Policy Not Found!");
		
		System.out.println("End opem");
		this.yrpd = yrpd;
		}
	
	Rordmast mst = new Rordmast();
	
	Vector changedRiders = null;
	
	/**
	 * Copies every field of the universal-life record into mst except topUpPremium, storing
	 * regularPremium under lifePremium. insuredAge is recomputed from the birth date at
	 * calEffective when both the name and person records are found; otherwise the stored age is
	 * kept.
	 */
	void setToTraditionalRecord(manit.Record r) {
		String[] fName = r.layout().fieldName();
		for (int i=0; i<fName.length; i++) {
			if (fName[i].compareTo("topUpPremium")==0) continue;
			else if (fName[i].compareTo("regularPremium")==0)
				mst.set("lifePremium",r.get(fName[i]));
			else mst.set(fName[i],r.get(fName[i]));
		}
		String newAge = r.get("insuredAge");
		if (nmfile.equal(r.get("nameID"))) if (psfile.equal(nmfile.get("personID"))) {
			newAge = Insure.getAge(psfile.get("birthDate"),calEffective);
		}
		mst.set("insuredAge",newAge);
		System.out.println("newAge ---> "+mst.get("insuredAge"));
	}
	/**
	 * Resets mst and changedRiders, reloads the policy for the four-character period and fills the
	 * temp file before the master pay period is set. For DMPA plans the sales channel becomes 1,
	 * or 3 when a spouse record exists.
	 */
	public void premiumMaster(String policyNo,String yrpd,String calEffective) throws Exception {
		this.calEffective = calEffective;
 		mst =  new Rordmast();
		changedRiders = null;
		this.yrpd = yrpd;
		if (this.yrpd.length()==4 && ordfile.equal(policyNo)) setToTraditionalRecord(ordfile.copy());
		if (mst==null) throw new Exception("Policy Not Found!!");
		try {
			setToTemp();
			mst.set("payPeriod",yrpd);
			
			if (PlanType.isDMPAPlan(ordfile.get("planCode"))){
				mst.set("salesChannel","1");
				if (spfile.equal(ordfile.get("policyNo"))) mst.set("salesChannel","3");
			}
			
			// A first policy status of B or F marks the policy as over for the calculator.
			boolean over = false;
			if (mst.get("policyStatus1").charAt(0)=='B' || mst.get("policyStatus1").charAt(0)=='F') {
				over = true;
			}
			calpm = new CalMasterPremium(mst,guar,tmpR.allData(),dpd,over);
			premiumAtPeriod = calpm.getPeriodPremium();
			System.out.println("premiumAtPeriod of "+mst.get("policyNo")+" "+yrpd+" = "+premiumAtPeriod);
			this.calPremium();
		} catch (Exception e) {
			throw e;
		}	
	}
	Vector cs;
	/**
	 * Builds cs in a fixed order, and the getters rely on indexes 0 to 12. Entry 6 is the
	 * effective date for PA plans; for other plans it is the effective date plus the two-digit
	 * payPeriod year, passed through M.dec. Entries 10 and 11 read entry 8, so they must be added
	 * after it.
	 */
	public Vector getValue() {	
		cs = new Vector();
		Vector vRider = calpm.getVRider();
		cs.add(vRider); //0
		cs.add(calpm.getExpandRider());//1
		cs.add(calpm.hpmAdjust());//2
		cs.add(calpm.getCurrentMode());//3
		cs.add(calpm.insuredYear()); //4
		cs.add(calpm.payYear()); //5
		
		if (PlanType.isPAPlan(ordfile.get("planCode"))) cs.add(ordfile.get("effectiveDate"));
		else {
			String yrPeriod = ordfile.get("payPeriod").substring(0,2);
			cs.add(M.dec(M.addnum(ordfile.get("effectiveDate"),yrPeriod))); //6
		}
		cs.add(new Boolean(calpm.isMaturedPeriod())); //7
		cs.add(calpm.parentYear()); // 8
		cs.add(netPremium()); // 9 add param 9 KB
		
		cs.add(getKBPeriod());//10 KB
		cs.add(getKBdueDate());//11
		cs.add(matureDate());//12
		
		
		return cs;
	}

	/**
	 * Copies the rider rows and the expand values out of cs. The row whose first column matches
	 * the fixed code supplies the life premium (column 1) and its extra (column 2).
	 */
	public void calPremium() {
		getValue();
		if (cs.isEmpty()) return;
		expandRider = (String[]) cs.elementAt(1);
		rdv = (Vector) cs.elementAt(0);
		for (int i=0; i<rdv.size(); i++) {
			String[] net = (String[]) rdv.elementAt(i);
			if (M.cmps(net[0],M.stou("\u00aa\u00c7"))==0) {
				life[0] = net[1];life[1] = net[2];
			}
			System.out.println("net - "+net[0]+" "+net[1]+" "+net[2]);
		}
	}
	// total of all rider premiums and extras, used as KB parameter
	public String netPremium(){
		Object o = null;
		// Starts from nine zero digits and adds columns 1 and 2 of each row in rdv; for example,
		// rows with 100 and 10 and with 200 and 0 give a sum of 310.
		String net = "000000000";
		for (int i=0; i<rdv.size(); i++) {
			String[] r = (String[]) rdv.elementAt(i);
			net = M.addnum(M.addnum(net,r[1]),r[2]);
		}
		return net;
	} //end net
	public  String lifePremium() {
		return life[0];	
	}
	public String extraLifePremium() {
		return life[1];	
	}
	
	public Vector rider() {
		if (cs.isEmpty()) return rdv;
		return rdv;
	}
	public  String expandSP() {
		return expandRider[0];	
	}
	public  String expandVIP() {
		return expandRider[1];	
	}
	public  String expandRP() {
		return expandRider[2];	
	}

	public String hpmAdjust() {
		return (String)cs.elementAt(2);
	}
	public String currentMode() {
		return (String)cs.elementAt(3);
	}
	public String insuredYear() {
		return (String)cs.elementAt(4);
	}
	public String payYear() {
		return (String)cs.elementAt(5);
	}


	public String effectiveDate() {
		return (String)cs.elementAt(6);
	}
	public boolean maturePeriod() {
		return ((Boolean)cs.elementAt(7)).booleanValue();
	}
	public String kbInsuredYear() {
		return (String)cs.elementAt(8);
	}
	/**
	 * Builds the period from M.inc of the KB insured year in entry 8, with 01 appended.
	 */
	public String getKBPeriod(){
		return M.inc(kbInsuredYear())+"01";
	}
	/**
	 * Takes the maturity age from the plan spec for the stored insured age and gets the date from
	 * Insure.matureDate using the birth date. Returns eight zeros when the name or person record
	 * is missing.
	 */
	public String matureDate() {
		String maturedAge = PlanSpec.getPlan(ordfile.get("planCode")).endowmentYear(ordfile.get("insuredAge"));
		if (nmfile.equal(ordfile.get("nameID"))) if (psfile.equal(nmfile.get("personID"))) {
			return Insure.matureDate(ordfile.get("effectiveDate"),maturedAge,ordfile.get("planCode"),psfile.get("birthDate"));
		}
		return M.clears('0',8);
	}
	/**
	 * Adds the KB insured year to the first four characters of the effective date and keeps its
	 * remaining characters unchanged.
	 */
	public String getKBdueDate() {
		String newDate = M.addnum(ordfile.get("effectiveDate").substring(0,4),kbInsuredYear());
		return newDate+ordfile.get("effectiveDate").substring(4);
	}
	
	public Vector getIndRider(){
		if (cs.isEmpty()) return cs;
		return (Vector) cs.elementAt(0);
	}
}
