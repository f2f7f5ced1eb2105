/*
 * Remote service that appends a policy's next premium due date to the vPolicy Vector and returns
 * that Vector. For op 1, result looks the policy up in universallife. newDueDate then reloads the
 * record and asks getNewDueDate for the raw date, which depends on any premium-holiday record.
 * That date is capped at the maturity date, which is derived from the plan's endowment year, the
 * insured age and the birth date from getBirthDate.
 */
package rte.bl.universal.service;

import insure.Insure;
import insure.PlanSpec;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class RteSubmitGetMaster extends Mrte{
    final int opCode = 0;
    Mrecord ulf;
    Vector vPolicy = new Vector();

    public RteSubmitGetMaster() {
    }
    public boolean paramOK(Object obj){
        return CheckParam.checkObjectArray(obj, 2);
    }

    /**
     * Opens universallife into ulf on every call, before the switch, because getNewDueDate(String)
     * reads it. Ops other than 1 add nothing and return vPolicy as it stands.
     */
    public Object result(Object obj) throws Exception {
        System.out.println(" INNNER RTE Submit GetMaster Universal  ");
        int op;
        Object[] param = (Object[])obj;
        op = ((Integer) param[0]).intValue();
        System.out.println(" --- >>> op :" + op);
        ulf = CFile.opens("universallife@universal");
        switch (op) {
            case 1 :
                String policyNo = (String)param[1];
                System.out.println(" -- >> policyNo "+ policyNo);
                getNewDueDate(policyNo);
                break;
        }

        System.out.println(" vPolicy.size() = "+vPolicy.size());
        return vPolicy;
    }

    /**
     * Appends exactly one entry: the computed due date when the policy is found, otherwise
     * "00000000".
     */
    public void getNewDueDate(String policyNo) throws Exception {
        String dueDate = "";
        dueDate = "00000000";
        if(ulf.equal(policyNo)) {
            dueDate = newDueDate(ulf.get("policyNo"),ulf.get("effectiveDate"),ulf.get("mode"),ulf.get("payPeriod"));
            System.out.println(" AFter Ans = "+dueDate);
        }
        vPolicy.add(dueDate);
        System.out.println(" getCurrenDueDate vPoilcy.size() = "+vPolicy.size());
    }

    /**
     * Two-step lookup: the name record supplies personID, which keys the person record. If either
     * lookup misses, the result stays "00000000".
     */
    public String getBirthDate(String nameId) throws Exception {
        String result = "00000000";
        Mrecord name = CFile.opens("name@mstperson");
        Mrecord person = CFile.opens("person@mstperson");
        if(name.equal(nameId)&&person.equal(name.get("personID"))) {
            result = person.get("birthDate");
        }
        System.out.println(" getBirthDate :"+result);
        return result;
    }

    /**
     * Next due date of the policy, capped at its maturity date.
     */
    public String newDueDate(String policyNo,String effectiveDate, String mode, String payPeriod) throws Exception {
        String dueDate = "00000000";
        Mrecord fffff = CFile.opens("universallife@universal");
        // A policy missing from universallife leaves the result at "00000000". When the policy is
        // found, its own record fields, not the arguments, feed the calculation.
        if(fffff.equal(policyNo)) {
            System.out.println(" ----------- >> 1 ");
            String cDueDate = getNewDueDate(fffff.get("policyNo"),fffff.get("effectiveDate"),fffff.get("mode"),fffff.get("payPeriod"));
            System.out.println(" ----------- >> 2 cDueDate = "+cDueDate);
            String endYear = PlanSpec.getPlan(fffff.get("planCode")).endowmentYear(fffff.get("insuredAge"));
            String birthNo = getBirthDate(fffff.get("nameID"));
            System.out.println(" policy."+fffff.get("policyNo")+"|"+birthNo);
            String matureDate = Insure.matureDate(fffff.get("effectiveDate"), endYear, fffff.get("planCode"), birthNo) ;
            System.out.println(" dueDate    :"+cDueDate);
            System.out.println(" matureDate :"+matureDate);
            // The maturity date replaces the computed date only when the computed date compares
            // greater and the maturity date is not "00000000". For example, a computed date past
            // maturity returns the maturity date.
            if(M.cmps(cDueDate, matureDate)>0&&(M.cmps(matureDate, "00000000")!=0)) {
                dueDate = matureDate;
            }
            else {
                dueDate = cDueDate;
            }
        }
         System.out.println(" NewDueDate : "+dueDate);
         return dueDate;
    }

    /**
     * Chooses one of three cases from the premium-holiday file. With no holiday record for the
     * policy, Insure.nextDueDate works from the effective date. With a holiday whose endDate fails
     * the M.itis '0' test, the schedule restarts from newEffectiveDate. Otherwise the date is
     * rebuilt from the system date and shifted according to the holiday flag.
     */
    public String getNewDueDate(String policyNo,String effectiveDate, String mode, String payPeriod) throws Exception {
        // check PremiumHoliday
         System.out.println(" ____getNewDueDate :" + policyNo +" effectiveDate : "
         		+effectiveDate+" payPeriod :"+ payPeriod);
         String pdd = "";
         String dueDate = "";
         String dd = "";
         String yy = "";
         String mm = "";
		 String mmyy =DateInfo.sysDate();

         dueDate = "00000000";
         boolean f = false;
         Mrecord ph = CFile.openbuild("ulpremiumholiday@universal");
         // The lookup on policyNo+"99" is followed by a policy number check, so f is true only
         // when the record it lands on belongs to this policy.
         f = ph.equalLess(policyNo+"99")&&(policyNo.compareTo(ph.get("policyNo")) == 0);
         if(!f) {
         	System.out.println("newDueDate....Start...222222222 ");
	        System.out.println(" policyNo :"+policyNo);
	        System.out.println(" mode :"+mode);
	        System.out.println(" effectiveDate : "+effectiveDate);
   	    	System.out.println(" payPeriod     : "+payPeriod);

			dueDate = Insure.nextDueDate(mode, effectiveDate, payPeriod);
	        System.out.println(" ! con newDueDate is :"+dueDate);

	    	}
	    else {
	    	System.out.println("newDueDate....Start...3333333333 ph.endDate : "+ph.get("endDate"));
	    	if(!M.itis(ph.get("endDate"), '0')) {
				dueDate = Insure.nextDueDate(mode,ph.get("newEffectiveDate"), payPeriod);
				System.out.println(" 2. dueDate :"+dueDate);
			}
		    else {
			    // dueDate becomes the first six characters of the system date followed by
			    // characters 6 to 8 of the effective date. dd and pdd hold characters 6 to 8 of
			    // the effective date and of the system date for the comparisons below.
			    dd				 = effectiveDate.substring(6,8);
			    pdd				 = mmyy.substring(6,8);
			    yy = mmyy.substring(0,6);
			    mm = effectiveDate.substring(6, 8);
			    dueDate = yy + mm;

			    System.out.println(" --------------------- 3.  dueDate :"+dueDate+" dd :"+dd+" pdd :"+pdd);

			    // Flag H moves the date forward a month when pdd is not below dd. Flags L, O and Y
			    // move it back a month when pdd is below dd. Any other flag keeps the built value.
			    // For example, with pdd "15" and dd "20", H leaves the date as is and L moves it
			    // back one month.
			    if(ph.get("flag").charAt(0) == 'H') {
		            if(M.cmps(pdd, dd)>=0) {
		    	            dueDate = DateInfo.nextMonth(dueDate, 1);
		                }
			        }
			    else
		        if(ph.get("flag").charAt(0) == 'L' || ph.get("flag").charAt(0) == 'O' || ph.get("flag").charAt(0) == 'Y')
		        {
					System.out.println(" inner "+ph.get("flag") +" pdd:"+pdd + " - dd :"+dd);
					if(M.cmps(pdd, dd)<0) {
						dueDate = DateInfo.nextMonth(dueDate, -1);
					}
		        }
			}
		}
        System.out.println(" MMM : dueDate => "+dueDate);
        return dueDate;
    }
}
