/*
 * Works out universal-life premiums from records the caller has already read; the only files it
 * opens are the first-issue, name and person files used for lookups. Each constructor turns the
 * universal-life record into an Rordmast master with the pay period set. It then fills a temp file
 * with in-force riders and the regular and top-up rows, each paired with a matching extra record,
 * and builds CalMasterPremium. calPremium returns the calculator's rider rows. main reads one
 * policy's riders, guardian, dependents and extras, replaces the mode with the third argument and
 * prints each row.
 */
package rte.bl.universal.master;

import insure.Insure;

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

public class UniversalServicePremium {
	String  currentMode,insuredYear,payYear,lifePremium,lifeExtraPremium,premiumAtPeriod;
	
	Vector rdv = new Vector();
	TempFile tmpR;
	TmpRider trider;
	String[] expandRider = {"","",""};
	String[] life = {"0","0"};
	
	String yrpd;
	
	CalMasterPremium calpm;
	
	/**
	 * Searches the supplied extra records for the first of the given type whose range holds the
	 * period's two-digit year, start <= year < start+noOfYear, and returns its bytes, otherwise
	 * null.
	 */
	byte[] getExtraRecord(Vector extra,String ride,String period){ 
		Record rr;
		for (int i=0; i<extra.size(); i++) {
			rr = (Record) extra.elementAt(i);
			if (M.cmps(ride,rr.get("extraType"))==0) {
				String noOfYear = rr.get("noOfYear");
				if (M.ctoi(period.substring(0,2))>=M.ctoi(rr.get("startYear")) && M.ctoi(period.substring(0,2))<(M.ctoi(noOfYear)+M.ctoi(rr.get("startYear")))) {
					System.out.println("HAVE EXTRA RP"); //return type = byte[]
					return rr.copy().getBytes();
				} 
			}

		}
		return null;
	}
	
	/**
	 * Fills tmpR from the caller's rider and extra vectors, using pol's payPeriod both for the due
	 * date and for the extra-year match. Any failure is printed and rethrown unchecked.
	 */
	void setToTemp(Vector rider,Vector extra,Record pol) {
		try {
		
		Mrecord isfile = Masic.opens("firstissue@mstpolicy");
		tmpR = TmpRider.tempfile();
		Record r ;
		TmpRider trider;
		
		for (int i=0; i<rider.size();i++) {
			r = (Record) rider.elementAt(i);
			System.out.println("rider = "+r.get("riderType"));
			// With the due date at or past the status date, riders with status T are dropped;
			// before it, riders with status N are dropped. Unlike UniversalPremium, X and W riders
			// are kept and no status is rewritten.
			if (M.cmps(Insure.dueDate(pol.get("mode"),pol.get("effectiveDate"),pol.get("payPeriod")),r.get("riderStatusDate")) >= 0 ?
				(r.get("riderStatus").charAt(0)=='T') : (r.get("riderStatus").charAt(0)=='N')) continue;

			String startDate = pol.get("effectiveDate");
			if (isfile.equal(pol.get("policyNo"))) startDate = isfile.get("firstPayDate");
						
			trider = new TmpRider();
			trider.setRider(r.copy().getBytes(),getExtraRecord(extra,r.get("riderType"),pol.get("payPeriod")),startDate);
			tmpR.insertRecord(trider.copy());
		}
		// regular and top-up premiums are taken from the original universal life record
		trider = new TmpRider();
		trider.setRP(urec.getBytes(),getExtraRecord(extra,"RP",pol.get("payPeriod")));
		tmpR.insertRecord(trider.copy());
		
		trider = new TmpRider();
		trider.setTP(urec.getBytes(),getExtraRecord(extra,"TP",pol.get("payPeriod")));
		tmpR.insertRecord(trider.copy());
		
		}catch (Exception e) {
		 System.out.println("Error = "+e.getMessage());	
		 throw new RuntimeException(e);
		}
	}
	
	public static void main(String[] s) {
		PublicRte.setRemote(false);
		try {
		UniversalServicePremium usp;
		Mrecord ordfile,riderfile,guarfile,dpfile,extrafile;
		ordfile = Masic.opens("universallife@universal");
		riderfile = Masic.opens("ulrider@universal");
		guarfile = Masic.opens("guardian@mstpolicy");
		extrafile = Masic.opens("ulextrapremium@universal");
		dpfile = Masic.opens("dependent@mstpolicy");
		Masic.opens("spouse@mstpolicy");
		
		Record ord = null,gr = null;
		Vector dependent = new Vector();
		Vector extra = new Vector();
		Vector rider = new Vector();
		
		if (ordfile.equal(s[0])) {
			System.out.println("ord 1");
			System.out.println(riderfile.great(s[0])+" "+riderfile.get("policyNo"));
			for (boolean b = riderfile.great(s[0]); b && M.cmps(riderfile.get("policyNo"),s[0])==0; b=riderfile.next()) {			
				System.out.println("riderType --> "+riderfile.get("policyNo")+" "+riderfile.get("riderType"));
				rider.add(riderfile.copy());
			}

			if (guarfile.equal(s[0])) gr = guarfile.copy();
			
			for (boolean b = dpfile.great(s[0]);b && M.cmps(dpfile.get("policyNo"),s[0])==0 ; b=dpfile.next() ) {
				if (dpfile.get("status").charAt(0) == 'N' || dpfile.get("status").charAt(0) == 'S') dependent.add(dpfile.copy());
			}
			
			for (boolean b = extrafile.great(s[0]);b && M.cmps(extrafile.get("policyNo"),s[0])==0 ; b=extrafile.next() ) {
				extra.add(extrafile.copy());
			}								
			
			ord = ordfile.copy();
		}
			
		System.out.println("ord 2 ");
		System.out.println(ord==null);
		
		// The mode is replaced by the third argument before the calculation, so the premium is
		// worked out for that mode.
		ord.set("mode",s[2]);
		
		
		System.out.println("ord 2 -1 ");		
		usp = new UniversalServicePremium(ord,gr,rider,extra,dependent,s[1],true,"F");
		Vector cs = usp.calPremium();
		for (int i=0; i<cs.size(); i++) {
			String[] net = (String[]) cs.elementAt(i);
			System.out.println(net[0]+" "+net[1]+" "+net[2]);
		}
		
		ordfile.close();
		riderfile.close();
		guarfile.close();
		extrafile.close();
		dpfile.close();
		} catch (Exception e) {
			System.out.println("Err - "+e.getMessage());
		}

	}
	
	Record urec = null;
	
	/**
	 * Loads the master from urec, sets its pay period to yrpd, fills tmpR and runs the calculator;
	 * afterwards premiumAtPeriod holds the period premium.
	 */
	public UniversalServicePremium(Record urec,Record guar,Vector riders,Vector extraRiders,Vector dependents,String yrpd,boolean over) throws Exception{
		Record pol;
		this.yrpd = yrpd;
		this.urec = urec;
		try{
			System.out.println("Before Setr");
			pol = setToTraditionalRecord(urec);
			System.out.println("after setTraditional");
			pol.set("payPeriod",yrpd);
		
			setToTemp(riders,extraRiders,pol);
			System.out.println("CalMaster");
			calpm = new CalMasterPremium(pol,guar,tmpR.allData(),dependents,over);
			premiumAtPeriod = calpm.getPeriodPremium();
			
			System.out.println("premiumAtPeriod = "+premiumAtPeriod);
		} catch (Exception e) {
			throw e;
		}	
	}
	/**
	 * Follows the same steps as the seven-argument constructor but also passes premiumStatus to
	 * CalMasterPremium.
	 */
	public UniversalServicePremium(Record urec,Record guar,Vector riders,Vector extraRiders,Vector dependents,String yrpd,boolean over,String premiumStatus) throws Exception{
		Record pol;
		System.out.println("Period --> "+yrpd+" "+riders.size());
		
		this.urec = urec;
		this.yrpd = yrpd;
		try{
			System.out.println("MasterServicePremium.....X....Before Setr");
			pol = setToTraditionalRecord(urec);
			System.out.println("Master II");
			pol.set("payPeriod",yrpd);
			System.out.println("Master III");
			setToTemp(riders,extraRiders,pol);
			System.out.println("CalMaster");
			calpm = new CalMasterPremium(pol,guar,tmpR.allData(),dependents,over,premiumStatus);
			premiumAtPeriod = calpm.getPeriodPremium();

		} catch (Exception e) {
			throw e;
		}	
	}
	/**
	 * Unlike UniversalPremium, the age is recomputed at the policy's own effective date, and the
	 * name and person files are opened on each call. The returned Rordmast becomes pol.
	 */
	Record setToTraditionalRecord(Record r) {
		Rordmast mst =  new Rordmast();
		Mrecord nmfile = Masic.opens("name@mstperson");
		Mrecord psfile = Masic.opens("person@mstperson");
		
		String[] fName = r.layout().fieldName();
		for (int i=0; i<fName.length; i++) {
			if (fName[i].compareTo("topUpPremium")==0) continue;
			else if (fName[i].compareTo("regularPremium")==0)
				mst.set("lifePremium",r.get(fName[i]));
			else mst.set(fName[i],r.get(fName[i]));
		}
		String newAge = r.get("insuredAge");
		if (nmfile.equal(r.get("nameID")))
			if (psfile.equal(nmfile.get("personID")))
				newAge = Insure.getAge(psfile.get("birthDate"),r.get("effectiveDate"));
		mst.set("insuredAge",newAge);
		nmfile.close();
		return mst;
	}
	/**
	 * Returns the calculator's rider rows, each holding a type in column 0 and two amounts in
	 * columns 1 and 2.
	 */
	public Vector calPremium() {
		return calpm.getVRider();
	}

}
