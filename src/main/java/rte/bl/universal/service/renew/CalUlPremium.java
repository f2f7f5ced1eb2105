/*
 * Works out what a universal-life policy owes at a given calculation date and gathers the figures
 * a premium payment or renewal needs. Each constructor opens the policy, person, address, rider,
 * guardian, dependent and extra-premium files, copies this policy's rows into fields, and ends by
 * calling checkPayPremium. The second constructor first lays the new values of a transaction
 * record and changed rider and extra records over the loaded data. checkPayPremium validates plan
 * and status and sets payStatus and inputStatus from where calDate falls against the due date and
 * a two-month grace window. It then fills the premium rows, and on the renewal path also the debt,
 * cash-value return, document and COI/PF figures, which callers read through the get methods after
 * construction.
 */
package rte.bl.universal.service.renew;

import insure.Insure;
import insure.PlanSpec;
import insure.RiderType;
import insure.TLPlan;

import java.util.Vector;

import layout.universal.Raluextrayyyymmdd;
import layout.universal.Ralurideryyyymmdd;
import layout.universal.Ralutrnyyyymmdd;
import layout.universal.Rulrider;

import manit.M;
import manit.Mrecord;
import manit.Record;

import rte.bl.universal.master.UniversalServicePremium;
import rte.bl.universal.service.forecast.ForecastAVServer;

import utility.cfile.CFile;
import utility.service.AlterateUtility;
import utility.service.ServiceException;
import utility.support.AccDateInfo;
import utility.support.DateInfo;
import utility.support.StatusPolicy;
import utility.ul.COI;
import utility.ul.Premium;
import utility.underwrite.ClientYC;

/**
 * Each instance covers one policy and one calDate. All file reading and calculation happens during
 * construction, and later calls read or finish the fields it filled; getPayment and getDocument
 * also update payStatus, payFee and docVec.
 */
public class CalUlPremium {
	/**
	 * policyType is upper-cased into getPayment's result and into the loan key in checkReturnCV.
	 * calDate is the date every status and due-date test is made against. payyer equal to "S" is
	 * the only value that adds the grace-band document row.
	 */
	private String policyType, policyNo, calDate, payyer;
	/**
	 * These suffixes are appended to the table names handed to CFile.opens: universalServer for
	 * the policy tables, masterServer for guardian, dependent and spouse, personServer for name,
	 * person and address.
	 */
	private String universalServer = "@universal";
	private String masterServer = "@mstpolicy";
	private String personServer = "@mstperson";
	/**
	 * Set by checkPayPremium and returned by getPayment. nextPayPeriod starts as the master's
	 * payPeriod and is advanced by calculateNormalPremium, and its first two characters select the
	 * year for the top-up limit.
	 */
	private String payStatus = "", inputStatus = "", nextPayPeriod = "";
	/**
	 * payFee turns "Y" on the renewal band, is reset to "N" for status H, and is set again by
	 * getPayment when haveChange holds; payBenefit is returned as set here.
	 */
	private String payBenefit = "N", payFee = "N", avminus = "0";
	/**
	 * Cash-value return figures for getReturnCV. They keep these defaults unless checkReturnCV
	 * finds a return row whose receiveDate passes the M.itis test against '0'.
	 */
	private String returnCV = "0", avAmount = "0", surenderCharge = "0";
	private String returnCVLoanAmount = "0", returnCVLoanInterest = "0"; 
	/**
	 * loanFromDate and loanToDate go back to their M.clears defaults when the M.cmps test of the
	 * loan interest against "0" is zero or less. reason keeps the status description when
	 * validPolicyStatus rejects the policy.
	 */
	private String loanFromDate = M.clears('0', 8), loanToDate = M.clears('0', 8), avDate = M.clears('0', 8), reason = "";
	/**
	 * code takes the person's referenceID when referenceType is "01" and gates the client check in
	 * checkDocument. province comes from the address field "tumbon" and is passed to the medical
	 * checks. maxtp is recomputed by checkPayPremium, while mintp and buytp reach getTP as set
	 * here.
	 */
	private String code, province, maxtp = "0", mintp = "1000", dCoi = "0", dPf = "0", buytp = "0", totalPremium = "0";
	/**
	 * Filled only by getHolidayDate.
	 */
	private String sHolidayDate = M.clears('0', 8), eHolidayDate = M.clears('0', 8);
	/**
	 * mstFile, psFile and nameFile stay positioned on this policy's records after construction,
	 * and their buffers are read again later (status, dueDate, mode, birth date, names). So the
	 * second constructor's overlay on them is seen by every later step.
	 */
	private Mrecord mstFile, nameFile, psFile, addrFile, riderFile, extraFile, depFile, guFile, spFile;
	/**
	 * mst is the working copy of the master record that the premium calculator receives.
	 * calculateNormalPremium may rewrite its effectiveDate and insuredAge while mstFile keeps the
	 * values it held when mst was copied. gd stays null when the guardian file has no row for the
	 * policy.
	 */
	private Record gd, mst;
	/**
	 * rpVec holds one summary row per priced due date and rpdVec the matching detail rows. docVec
	 * holds four-field document rows whose first field is a type from "0" to "3", and avVec holds
	 * {debtAmount, debtType} pairs. vExtraPrem is created only by the second constructor.
	 */
	private Vector guVec, riderVec, extraVec, vExtraPrem, depVec, rpVec, rpdVec, docVec, avVec;
	/**
	 * Used as the month count for both the grace window and the due-date limit, and as the number
	 * of extra periods priced for mode "0".
	 */
	private final int MAXDUEDATE = 2;
	/**
	 * Set true only by the second constructor; getPayment then reports payStatus "C".
	 */
	private boolean haveChange = false;
		
 	/**
 	 * Calculates from stored data only. Any failure is printed and rethrown with its message
 	 * alone.
 	 */
 	public CalUlPremium(String policyType, String policyNo, String calDate, String payyer) throws Exception {
	 	this.policyType = policyType;
	 	this.policyNo = policyNo;
		this.calDate = calDate;
		this.payyer = payyer;			 	
		guVec = new Vector();
		riderVec = new Vector();
		extraVec = new Vector();
		depVec = new Vector();
		rpVec = new Vector();
		rpdVec = new Vector();
		docVec = new Vector();
		avVec = new Vector();
		// These defaults remain when the name/person or address lookups below fail. checkDocument
		// calls ClientYC only when M.itis(code, '0') is false.
		code = M.clears('0', 13);
		province = M.clears('0', 5);
	 	 		
	 	try {
			mstFile = CFile.opens("universallife" + universalServer);
			riderFile = CFile.opens("ulrider" + universalServer);
			guFile = CFile.opens("guardian" + masterServer);
			extraFile = CFile.opens("ulextrapremium" + universalServer);
			depFile = CFile.opens("dependent" + masterServer);
			spFile = CFile.opens("spouse" + masterServer);
			nameFile = CFile.opens("name" + personServer);
			psFile = CFile.opens("person" + personServer);
			addrFile = CFile.opens("address" + personServer);			
			Mrecord holiday = CFile.opens("ulpremiumholiday" + universalServer);
				
			// equal positions mstFile on the policy. When no record exists, a ServiceException is
			// thrown before anything else is loaded.
			boolean check = mstFile.equal(policyNo);
			if(check == false)
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));	
				
			// Name leads to person. Both lookups must succeed, and code is replaced only when the
			// person's referenceType is "01".
			if(nameFile.equal(mstFile.get("nameID")) && psFile.equal(nameFile.get("personID"))) {
				if(psFile.get("referenceType").equals("01"))
					code = psFile.get("referenceID");
			} /* end if */
			
			if(addrFile.equal(mstFile.get("contactAddressID")))
				province = addrFile.get("tumbon");					 	
									 				
			// Starts at policyNo with great and stops at the first record whose policyNo field
			// differs, adding each row's copy(); the dependent and extra loops below use the same
			// pattern.
			for(check = riderFile.great(policyNo); check && riderFile.get("policyNo").equals(policyNo); check = riderFile.next())
				riderVec.add(riderFile.copy());
									 												 			
			// gd stays null when no guardian row exists; UniversalServicePremium receives it
			// either way.
			if(guFile.equal(policyNo))
				gd = guFile.copy();
							
			// Only dependents whose status starts with 'N' or 'S' are passed on to the premium
			// calculator.
			for(check = depFile.great(policyNo); check && depFile.get("policyNo").equals(policyNo); check = depFile.next()) { 
				if(depFile.get("status").charAt(0) == 'N' || depFile.get("status").charAt(0) == 'S')
					depVec.add(depFile.copy());
			} /* end for */
			
			for(check = extraFile.great(policyNo); check && extraFile.get("policyNo").equals(policyNo); check = extraFile.next()) {
				extraVec.add(extraFile.copy());
			} /* end for */
		
			// a premium holiday moves the effective date
			boolean havePremiumHoliday = false;
			// Every holiday row whose newEffectiveDate fails M.itis(..., '0') overwrites
			// effectiveDate in the mstFile buffer. When several rows qualify, the last one in key
			// order wins.
			for(check = holiday.equalGreat(policyNo); check && holiday.get("policyNo").equals(policyNo); check = holiday.next()) {
				if(!M.itis(holiday.get("newEffectiveDate"), '0')) {
					mstFile.set("effectiveDate", holiday.get("newEffectiveDate"));
					havePremiumHoliday = true;
				} /* end if */
			} /* end for */
			
			// insuredAge is recomputed from the birth date at the moved effective date only when a
			// holiday applied; otherwise the stored age stays.
			if(havePremiumHoliday)
				mstFile.set("insuredAge", Insure.getAge(psFile.get("birthDate"), mstFile.get("effectiveDate")));
			
			System.out.println("havePremiumHoliday = " + havePremiumHoliday);
			System.out.println("effectiveDate = " + mstFile.get("effectiveDate") + ", insuredAge = " + mstFile.get("insuredAge"));
		
			// The copy is taken after the holiday adjustment, so checkPayPremium and the premium
			// calculator see the moved date and age.
			mst = mstFile.copy();						
			nextPayPeriod = mst.get("payPeriod");
			haveChange = false;
			checkPayPremium();
		} catch(ServiceException e) {
			e.printStackTrace(System.out);
			throw new ServiceException(e.getMessage());
		} catch(Exception e) {
			e.printStackTrace(System.out);
			throw new Exception(e.getMessage());
		} /* end try-catch */	
 	} /* end Constructor */
	 	
  	/**
  	 * Loads the same data, then applies a transaction. trnRecord supplies the new master and
  	 * person values, vChgRiderByte holds Ralurideryyyymmdd byte images and vExtraByte holds
  	 * Raluextrayyyymmdd byte images. The holiday file is not read on this path.
  	 */
  	public CalUlPremium(String policyType, String policyNo, String calDate, String payyer,
  		Ralutrnyyyymmdd trnRecord, Vector vChgRiderByte, Vector vExtraByte) throws Exception {
	 	this.policyType = policyType;
	 	this.policyNo = policyNo;
		this.calDate = calDate;
		this.payyer = payyer;			 	
		// vExNe receives a second copy of each stored extra, so the merge below still has the
		// originals after extraVec is emptied.
		Vector vExNe = new Vector();		 							 	
		guVec = new Vector();
		riderVec = new Vector();
		extraVec = new Vector();
		vExtraPrem = new Vector();
		depVec = new Vector();
		rpVec = new Vector();
		rpdVec = new Vector();
		docVec = new Vector();
		avVec = new Vector();
		code = M.clears('0', 13);
		province = M.clears('0', 5);
		
		System.out.println("||||||||||||||||||||||||||||| change ul pay premium |||||||||||||||||||||||||||||||");
		System.out.println("vChgRiderByte size = " + vChgRiderByte.size());						 	
		
		try {
			mstFile = CFile.opens("universallife" + universalServer);
			riderFile = CFile.opens("ulrider" + universalServer);
			guFile = CFile.opens("guardian" + masterServer);
			extraFile = CFile.opens("ulextrapremium" + universalServer);
			depFile = CFile.opens("dependent" + masterServer);
			spFile = CFile.opens("spouse" + masterServer);
			nameFile = CFile.opens("name" + personServer);
			psFile = CFile.opens("person" + personServer);
			addrFile = CFile.opens("address" + personServer); 
			 		 
			boolean check = mstFile.equal(policyNo);
			if(check == false)
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));
			
			if(nameFile.equal(mstFile.get("nameID")) && psFile.equal(nameFile.get("personID"))) {
				if(psFile.get("referenceType").equals("01"))
					code = psFile.get("referenceID");
			} /* end if */
			 				
			if(addrFile.equal(mstFile.get("contactAddressID")))
				province = addrFile.get("tumbon");					 
			 				
			for(check = riderFile.great(policyNo); check && riderFile.get("policyNo").equals(policyNo); check = riderFile.next()) { 
				riderVec.add(riderFile.copy());										
			} /* end for */
						 											
			if(guFile.equal(policyNo))
				gd = guFile.copy();
			
  			for(check = depFile.great(policyNo); check && depFile.get("policyNo").equals(policyNo); check = depFile.next()) {
  				if(depFile.get("status").charAt(0) == 'N' || depFile.get("status").charAt(0) == 'S')
  					depVec.add(depFile.copy());
  			} /* end for */
			
			for(check = extraFile.great(policyNo); check && extraFile.get("policyNo").equals(policyNo); check = extraFile.next()) {
				extraVec.add(extraFile.copy());
				vExNe.add(extraFile.copy());
			} /* end for */
			
			// From here vExtraPrem and extraVec name the same Vector. removeAllElements below
			// therefore empties both, and the merge refills that one object.
			vExtraPrem = extraVec;
										
			mst = mstFile.copy();						
			nextPayPeriod = mst.get("payPeriod");	
		} catch(ServiceException e) {
			e.printStackTrace(System.out);
			throw new ServiceException(e.getMessage());
		} catch(Exception e) {
			e.printStackTrace(System.out);
			throw new Exception(e.getMessage());
		} /* end try-catch */
		System.out.println("extraBytesVec size = " + vExtraByte.size() + ", extraVec size = " + extraVec.size());
		
		// With no extra changes, extraVec keeps the stored extra premiums unchanged.
		if(!vExtraByte.isEmpty()) {
			vExtraPrem.removeAllElements();	

			Vector vNewEx = new Vector();
			// One layout object is reused for every byte image; its copy() is what goes into
			// vNewEx.
			Raluextrayyyymmdd rec = new Raluextrayyyymmdd();
			for(int i = 0; i < vExtraByte.size(); i++) {
				rec.setRecord((byte[]) vExtraByte.elementAt(i));
				vNewEx.addElement(rec.copy());
			} /* end for */
			
			System.out.println("newExVec size = " + vNewEx.size() + ", exVec size = " + vExNe.size());
			// Each stored extra takes startYear, newExtraPremium and newMode from the first
			// changed extra with the same extraType. Stored extras without a match are kept as
			// they are, and changed extras whose type is not stored are not added. Example: stored
			// types A and B with one change for B gives A unchanged and B updated, in stored
			// order.
			for(int i = 0; i < vExNe.size(); i++) {
				Record exRec = (Record) vExNe.elementAt(i);
				for(int j = 0; j < vNewEx.size(); j++) {
					Record newEx = (Record) vNewEx.elementAt(j);
					if(newEx.get("extraType").equals(exRec.get("extraType")) ) {
						exRec.set("startYear", newEx.get("startYear"));		
						exRec.set("extraPremium", newEx.get("newExtraPremium")); 
						exRec.set("mode", newEx.get("newMode"));						
System.out.println("extraType = " + newEx.get("extraType") + ", stateyear = " + newEx.get("startYear") +
	", extraPremium = " + newEx.get("newExtraPremium") + ", newMode = " + newEx.get("newMode"));						
						break;
					} /* end if */
				} /* end for */				
				vExtraPrem.addElement(exRec.copy());
			} /* end for */	
			
			extraVec = vExtraPrem;
			System.out.println("extraVec size = " + extraVec.size());
		} /* end if */
							
		Vector vNewRider = new Vector();
			
		System.out.println("class name = " + vChgRiderByte.getClass().getName());
		System.out.println("size = " + vChgRiderByte.size());
		// A fresh Ralurideryyyymmdd is made for each element here, unlike the single reused object
		// in the extra loop above.
		for(int i = 0; i < vChgRiderByte.size(); i++) {
			Ralurideryyyymmdd rec = new Ralurideryyyymmdd();
			rec.setRecord((byte[]) vChgRiderByte.elementAt(i));
			vNewRider.addElement(rec.copy());
			System.out.println("riderType = " + rec.get("riderType") + ", newSum = " + rec.get("newSum") +
				", newPremium = " + rec.get("newPremium"));		
		} /* end for */			
		
		// riderVec is replaced by the merged list. Its Record objects are the stored rider copies,
		// updated in place by prepareChangeMastRider.
		riderVec = prepareChangeMastRider(vNewRider, trnRecord); 			
							
		// The transaction's new values overwrite the mstFile and psFile buffers before mst is
		// copied, so the premium, due-date and document steps all work on the changed policy;
		// psFile's birthDate feeds the later age calculations.
		mstFile.set("planCode", trnRecord.get("planCode")); 
		psFile.set("sex", trnRecord.get("newSex")); 
		psFile.set("birthDate", trnRecord.get("newBirthDate"));
		mstFile.set("effectiveDate", trnRecord.get("newEffectiveDate")); 
		mstFile.set("occupationType", trnRecord.get("newOccupationType")); 
		mstFile.set("occupationCode", trnRecord.get("newOccupationCode")); 
		mstFile.set("insuredAge", trnRecord.get("newInsuredAge")); 
		mstFile.set("payPeriod", trnRecord.get("newPayPeriod")); 
		mstFile.set("mode", trnRecord.get("newMode")); 
		mstFile.set("sum", trnRecord.get("newSum")); 
		mstFile.set("regularPremium", trnRecord.get("newRpPremium")); 
		mstFile.set("topUpPremium", trnRecord.get("newTpPremium"));
				
		System.out.println("planCode = " + mstFile.get("planCode"));
		System.out.println("regularPremium = " + mstFile.get("regularPremium"));
		System.out.println("topUpPremium = " + mstFile.get("topUpPremium"));
		mst = mstFile.copy();
		// Unlike the first constructor, exceptions from here on, including checkPayPremium's,
		// propagate without being wrapped.
		haveChange = true;									
		
		checkPayPremium();
 	} /* end Constructor */
 	
 	/**
 	 * Validates the policy, classifies the payment and fills the result vectors. The plan and
 	 * status checks throw before initialValue clears earlier results, and payStatus must be set
 	 * before the premium branch that reads it.
 	 */
 	public void checkPayPremium() throws Exception {
 		// The grace window ends at dueDate moved by MAXDUEDATE (2) months through
 		// DateInfo.nextMonth. A calDate after dueDate but before this point is still the payable
 		// band.
 		String gracePeriod = DateInfo.nextMonth(mst.get("dueDate"), MAXDUEDATE);
 		String testDate, payFullYear = "2080";
 		String afterDate = "";
 		
 		System.out.println("||||||||||||||||||||||||||| check pay premium |||||||||||||||||||||||||||||||||");

 		avminus = "0";
		System.out.println("gracePeriod = " + gracePeriod + ", effectiveDate = " + mst.get("effectiveDate"));
		TLPlan tlPlan = PlanSpec.getPlan(mst.get("planCode"));	
			
		// An unknown planCode stops the calculation with a ServiceException.
		if(tlPlan == null)
			throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e1\u00ba\u00ba\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9\u00b9\u00d5\u00e9"));		

		// reason keeps the description of the rejected status1; the statuses refused are those
		// listed in validPolicyStatus.
		if(!validPolicyStatus(mst.get("policyStatus1"), mst.get("policyStatus2"))) {
			reason = StatusPolicy.statusDesc(mst.get("policyStatus1"));
			throw new Exception(StatusPolicy.statusDesc(mst.get("policyStatus1")) + M.stou("\u00e4\u00c1\u00e8\u00a4\u00c7\u00c3\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2"));
		} /* end if */
		
		// When the plan's pay year for this age equals its endowment year and Insure.isFullPaid is
		// true for the mode and payPeriod, a ServiceException is thrown.
		payFullYear = tlPlan.payYear(mst.get("insuredAge"));
		
		if(payFullYear.equals(tlPlan.endowmentYear(mst.get("insuredAge")))) {							
			if(Insure.isFullPaid(payFullYear, mst.get("mode"), mst.get("payPeriod")))
				throw new ServiceException(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00a4\u00c3\u00ba\u00e1\u00c5\u00e9\u00c7"));
		} /* end if */	

		// Statuses O, L and Y are refused once calDate is past five years after policyStatusDate1.
		// For L, a returncv row keyed "U" + policyNo whose receiveDate satisfies M.itis(..., '0')
		// only chooses a different message; both paths throw.
		if( (mstFile.get("policyStatus1").equals("O")) || (mstFile.get("policyStatus1").equals("L")) ||
			  (mstFile.get("policyStatus1").equals("Y")) ) {
			testDate = DateInfo.nextYear(mstFile.get("policyStatusDate1"), 5);
			if(M.cmps(calDate, testDate) > 0) {
				if(mstFile.get("policyStatus1").equals("L")) {
					Mrecord returncv = CFile.opens("returncv" + universalServer);
					if(returncv.equal("U" + mstFile.get("policyNo"))){
						if(M.itis(returncv.get("receiveDate"), '0'))
							throw new ServiceException(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00a2\u00d2\u00b4\u00bc\u00c5\u00e0\u00a1\u00d4\u00b9 5 \u00bb\u00d5 \u00e1\u00c5\u00d0\u00c3\u00d1\u00ba\u00a4\u00d7\u00b9\u00c1\u00d9\u00c5\u00a4\u00e8\u00d2 CV \u00b4\u00e9\u00c7\u00c2"));
					} /* end if */	
				} /* end if */
				throw new ServiceException(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00a2\u00d2\u00b4\u00bc\u00c5\u00e0\u00a1\u00d4\u00b9 5 \u00bb\u00d5"));
			} /* end if */
		} /* end if */		
					
		// Clears rpVec, rpdVec, docVec and avVec, so a repeated call of this public method starts
		// from empty results.
		initialValue();					
			
		String newDueDate = "";
		payStatus = "P";
		inputStatus = "P";
		String aftersysDate = "N";
			
		String sysDate = DateInfo.sysDate();
		if(M.cmps(calDate, sysDate) > 0)
			aftersysDate = "Y";
							
		System.out.println("sysDate = " + sysDate + ", dueDate = " + mstFile.get("dueDate"));
		// While the stored dueDate lies after today, a calDate at or past dueDate plus MAXDUEDATE
		// months is refused.
		if(M.cmps(mstFile.get("dueDate"), sysDate) > 0) {
			String maxDate = DateInfo.nextMonth(mstFile.get("dueDate"), MAXDUEDATE); 
			System.out.println("maxDate = " + maxDate);
			if(M.cmps(calDate, maxDate) >= 0)
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00e0\u00a1\u00d4\u00b9\u00a1\u00c7\u00e8\u00d2 2 \u00e0\u00b4\u00d7\u00cd\u00b9"));
		} /* end if */	

		System.out.println("calDate = " + calDate + ", gracePeriod = " + gracePeriod);
		// There are three bands, tested in order against dueDate and gracePeriod. The first gives
		// P/P, the second payStatus P with inputStatus R, and the last R/R, which sends the policy
		// to the renewal path below.
		if(M.cmps(calDate, mstFile.get("dueDate")) <= 0) {
			payStatus = "P";
			inputStatus = "P";
		} else if(M.cmps(calDate, gracePeriod) < 0) {
			payStatus = "P";						
			inputStatus = "R";						
			// For payyer "S" in the grace band, a calDate beyond M.nextdate(dueDate, 31) adds a
			// type "3" document row with condition "6".
			if(payyer.equals("S")) {
				afterDate = M.nextdate(mst.get("dueDate"), 31);
				System.out.println("gracePeriod = " + afterDate);
				if(M.cmps(calDate, afterDate) > 0)
					docVec.addElement(new String[] {"3", M.stou("\u00bb\u00aa 50"), "6", "0"});
			} /* end if */	
		} else {
			payStatus = "R";
			inputStatus = "R";
System.out.println("payStatus = " + payStatus);
		} /* end if */		

System.out.println("payStatus = " + payStatus);
		// Payable band: prices the next period with status "I", which keeps the stored effective
		// date.
		if(payStatus.equals("P")) { 
			calculateNormalPremium(mst.get("dueDate"), "I");
		} else {
			// Renewal band: a status1 other than H, L, O or Y matches no case, so no premium rows
			// are produced and payFee stays "Y".
			payFee = "Y";
			
			switch(mst.get("policyStatus1").charAt(0)) {
				case 'H' :
					inputStatus = "R";
					// For status H, the due date comes from calNewDueDate. The premium and
					// outstanding debts follow, and no fee is charged.
					newDueDate = calNewDueDate(mst.get("effectiveDate"), calDate);
					System.out.println("dueDate = " + newDueDate);						 						
					calculateNormalPremium(newDueDate, mst.get("policyStatus1"));
					checkAvMinus();
					payFee = "N";
					break;
				case 'L' :
				case 'O' :
				case 'Y' :
					// A status2 of "P" is refused on the L, O and Y path.
					if(mst.get("policyStatus2").equals("P"))
						throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00b5\u00e8\u00cd\u00ca\u00d1\u00ad\u00ad\u00d2\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00a2\u00d2\u00b4\u00bc\u00c5\u00e1\u00c5\u00d0\u00c1\u00d5\u00a1\u00d2\u00c3\u00c3\u00d1\u00ba\u00c1\u00d9\u00c5\u00a4\u00e8\u00d2\u00e0\u00c7\u00b9\u00a4\u00d7\u00b9\u00e4\u00bb\u00e1\u00c5\u00e9\u00c7"));
 						
			System.out.println("calculate renew policyStatus1 = " + mst.get("policyStatus1") + ", pols = " + mstFile.get("policyStatus1"));	
					payFee = "Y";
					// Back-dates the due date from calDate and the effective day, prices from it,
					// then gathers debts, the cash-value return and document requirements.
					String dueDate2 = calBackDate(mst.get("effectiveDate"), calDate);
							
					calculateNormalPremium(dueDate2, mst.get("policyStatus1"));
					
					checkAvMinus();
					checkReturnCV();
					checkDocument(calDate);
					
					// Class "S" forces inputStatus A, overriding an H set by checkDocument.
					if(mstFile.get("class").equals("S"))
						inputStatus = "A";
					
					// COI and PF are forecast from the back-dated due date and today's date, and a
					// type "3" document row with condition "1" is added.
					calculateCOIAndPF(dueDate2, sysDate);
					
					docVec.addElement(new String[] {"3", M.stou("\u00bb\u00aa 50"), "1", "0"});	
					break;
			} /* end switch */						
		} /* end if */

 		// maxtp for getTP is built from three amounts: the RP amount stored for the year keyed by
 		// the first two characters of nextPayPeriod, combined through M.addnum with the
 		// totalPremium just priced, and the year's stored TP amount, taken off through M.subnum.
 		String testPayPeriod = nextPayPeriod;
 		System.out.println("payPeriod 1 = " + testPayPeriod);
 		
 		System.out.println("payPeriod 2 = " + testPayPeriod);
 		String rpInYear = Premium.getAllRpPremiumInYear(mst.get("policyNo"), testPayPeriod.substring(0, 2));
 		System.out.println("rpInYear 1 = " + rpInYear);
 		rpInYear = M.addnum(rpInYear, totalPremium);
 		System.out.println("rpInYear 2 = " + rpInYear);
 		String tpInYear = Premium.getAllTpPremiumInYear(mst.get("policyNo"), testPayPeriod.substring(0, 2));
 		System.out.println("tpInYear = " + tpInYear);
 		maxtp = M.subnum(rpInYear, tpInYear);
 		System.out.println("maxtp = " + maxtp);
 		
 		System.out.println("calDate = " + calDate + ", dueDate = " + mst.get("dueDate"));
		System.out.println("||||||||||||||||||||||||||||||||| end check Pay premium ||||||||||||||||||||||||||||||");
 	} /* end checkPayPremium */
 			
	/**
	 * Due date for status H: calDate itself when COI is deducted on that date, otherwise one month
	 * after the last COI transaction date. Any exception from the two COI calls is swallowed, and
	 * the method goes on to the last-COI date.
	 */
	private String calNewDueDate(String eDate, String cDate) {
		String dueDate = M.clears('0', 8), tmpDate = "";
		System.out.println("|||||||||||||||||||||||||||||| cal new dueDate |||||||||||||||||||||||||||||||||");
		COI coi = new COI();						
		Record coiRec = null;
		
		try {						
			coiRec = coi.getLastCOI(policyNo, cDate);
			boolean check = coi.isDeductCOI(policyNo, cDate);
			System.out.println("isDeductCOI = " + check);				
			if(check)
				return cDate;
		} catch(Exception e) {						
		} /* end try-catch */

		dueDate = coiRec.get("transactionDate");
		// A February COI date takes the effective date's day when the M.cmps test of that day
		// against "28" is positive, so the month step starts from the policy's own day. Example:
		// 20240228 with effective day 30 becomes 20240230 before DateInfo.nextMonth.
		if(dueDate.substring(4, 6).equals("02") && M.cmps(eDate.substring(6), "28") > 0)
			dueDate = dueDate.substring(0, 6) + eDate.substring(6);

		System.out.println("newDueDate 1 = " + dueDate);
		
		tmpDate = DateInfo.nextMonth(dueDate, 1);
		System.out.println("newDueDate 2 = " + tmpDate);

		return tmpDate;
	} /* end calNewDueDate */
	
	/**
	 * Due date for the L, O and Y path: calDate when COI is deducted on it. Otherwise calDate's
	 * first six characters are joined with the effective date's last two, and the result is
	 * stepped back one month through DateInfo.nextMonth when the M.cmps test of the days is
	 * negative. Example: effective 20150120 with calDate 20240325 gives 20240320; calDate 20240305
	 * gives nextMonth(20240320, -1).
	 */
	private String calBackDate(String eDate, String cDate) {
		String dueDate = M.clears('0', 8);

		System.out.println("|||||||||||||||||||||||||||||| cal back date |||||||||||||||||||||||||||||||||");
		
		try {
			COI coi = new COI();						
			System.out.println("policyNo = " + policyNo + ", renewDate = " + cDate);
			boolean check = coi.isDeductCOI(policyNo, cDate);
			System.out.println("isDeductCOI = " + check);
			if(check)
				return cDate;
		} catch (Exception e) {						
		} /* end try-catch */

		System.out.println("renewDate = " + cDate + ", effectiveDate = " + eDate);
		if(M.cmps(cDate.substring(6), eDate.substring(6)) >= 0) {
			dueDate = cDate.substring(0, 6) + eDate.substring(6);
		} else if(M.cmps(cDate.substring(6), eDate.substring(6)) < 0) 
			dueDate = DateInfo.nextMonth(cDate.substring(0, 6) + eDate.substring(6), -1); 
		else 		
			dueDate = cDate;

		System.out.println("newDueDate = " + dueDate);
		
		return dueDate;
	} /* end calBackDate */
			
 	private void calculateNormalPremium(String dueDate, String status) throws Exception {
 		String aftDate = "", seq = "1", effDate = mstFile.get("effectiveDate");
 		String rpPremium = "0", tpPremium = "0", erpPremium = "0", riderPremium = "0", eriderPremium = "0";
 		String full = "N", advance = "Y";
System.out.println("||||||||||||||||||||||||||| calculateNormalPremium ||||||||||||||||||||||||||||||");										
		// nextPayPeriod advances once from the master's payPeriod by mode. The mode "0" loop
		// advances it further, leaving the last period for checkPayPremium's top-up limit.
		nextPayPeriod = Insure.nextPayPeriod(mst.get("payPeriod"), mst.get("mode"));
		
System.out.println("riderVec size = " + riderVec.size() + ", extraVec size = " + extraVec.size());
		for(int i = 0; i < riderVec.size(); i++) {
			Record r = (Record) riderVec.elementAt(i);
System.out.println("riderType = " + r.get("riderType")); 
		} /* end for */
		
		if(!status.equals("I")) {
			// Only mst changes here, so the premium calculator sees the new date and age while
			// mstFile keeps the stored ones.
			effDate = AlterateUtility.calEffectiveDate(dueDate, mstFile.get("mode"), mstFile.get("payPeriod"));
			mst.set("effectiveDate", effDate);
			mst.set("insuredAge", Insure.getAge(psFile.get("birthDate"), effDate));
System.out.println("newEffectiveDate = " + mst.get("effectiveDate") + ", insuredAge = " + mst.get("insuredAge"));
System.out.println("oldEffectiveDate = " + mstFile.get("effectiveDate") + ", oldInsuredAge = " + mstFile.get("insuredAge"));
		} /* end if */
		UniversalServicePremium usp = new UniversalServicePremium(mst, gd, riderVec, extraVec, depVec, nextPayPeriod, false);
		Vector v = usp.calPremium();
System.out.println("policyStatus1 = " + status + ", v size = " + v.size());
		String full2 = "";
		if(status.equals("I")) {
			// For a normal payment, the due date is recomputed for the advanced period from the
			// stored effective date, replacing the caller's dueDate.
			dueDate = Insure.dueDate(mstFile.get("mode"), mstFile.get("effectiveDate"), nextPayPeriod);
			full2 = "P";
		} else {
			if(status.equals("H"))
				full2 = "H";
			else 
				full2 = "U";
		} /* end if */
System.out.println("interval = " + full2);
System.out.println("policyStatus1 = " + status);										
		if(!status.equals("I")) {
			String payPeriod = Insure.nextPayPeriod(mstFile.get("payPeriod"), mstFile.get("mode"));
System.out.println("dueDate = " + dueDate + ", mode = " + mstFile.get("mode") + ", payPeriod = " + payPeriod);
			// effDate is recomputed the same way from the final dueDate and goes into every detail
			// row; the local payPeriod is only logged.
			effDate = AlterateUtility.calEffectiveDate(dueDate, mstFile.get("mode"), mstFile.get("payPeriod"));
System.out.println("newEffectiveDate = " + effDate);
		} /* end if */

System.out.println("v size = " + v.size());		
		String data = "";
		int m = 0;
		// Each calculator row is {type, premium, extra}. "RP" adds 15 characters (widths 9 and 6
		// given to M.setlen), "TP" adds 9, and each rider adds 18 (3 from padBlank plus 9 and 6).
		// When RP and TP share a chunk with six riders, that is 15 + 9 + 6 × 18 = 132, the width
		// each chunk is padded to.
		for(int i = 0; i < v.size(); i++) {
			String d[] = (String[]) v.elementAt(i);
			if(d[0].trim().equals("RP")) {
				rpPremium = M.addnum(rpPremium, d[1]);
				erpPremium = M.addnum(erpPremium, d[2]);
				data += M.setlen(d[1], 9) + M.setlen(d[2], 6);
			} else if(d[0].trim().equals("TP")) {
				tpPremium = M.addnum(tpPremium, d[1]);
				data += M.setlen(d[1], 9);
			} else {
				riderPremium = M.addnum(riderPremium, d[1]);
				eriderPremium = M.addnum(eriderPremium, d[2]);
				data += padBlank(d[0], 3, ' ') + M.setlen(d[1], 9) + M.setlen(d[2], 6);
				m++;				
			} /* end if */
			// m counts rider rows only. Every sixth rider flushes the chunk as one detail row, and
			// chunks after that carry seq "2".
			if(m == 6) {
				data = padBlank(data, 132, '0');
				rpdVec.addElement(new String[] {nextPayPeriod, mstFile.get("mode"),
					seq, data, effDate, mstFile.get("sum")});
				data = "";
				seq = "2"; 
				m = 0;
			} /* end if */
System.out.println("-------------------------------------------------------------------------");
			for(int j = 0; j < d.length; j++)
System.out.println("j = " + j + ", data = " + d[j]);
		} /* end for */
System.out.println("rpPremium = " + rpPremium);
System.out.println("tpPremium = " + tpPremium);
System.out.println("extraPremium = " + erpPremium);
System.out.println("riderPremium = " + riderPremium);
System.out.println("eriderPremium = " + eriderPremium);
		// Summary row order: due date, period, mode, RP, TP, RP extra, rider total, rider extra,
		// interval flag, full ("N") and advance ("Y").
		rpVec.addElement(new String[] {dueDate, nextPayPeriod, 
			mstFile.get("mode"), rpPremium, tpPremium, erpPremium, 
			riderPremium, eriderPremium, full2, full, advance});
			
System.out.println("riderText = " + data);		
		// The remaining chunk is flushed even when empty. With exactly six riders it is an empty
		// string passed to padBlank, with seq "2".
		data = padBlank(data, 132, '0');

		rpdVec.addElement(new String[] {nextPayPeriod, mstFile.get("mode"),
			seq, data, effDate, mstFile.get("sum")});
			
		// totalPremium holds only the RP total, without top-up or riders; checkPayPremium folds it
		// into the year's RP amount.
		totalPremium = rpPremium;
		
		// Mode "0" outside normal payment also prices the next MAXDUEDATE periods. Each gets its
		// own due date from Insure.nextDueDate, its own summary and detail rows, and adds its RP
		// to totalPremium. seq is not reset between periods, so after any flush every later chunk
		// carries "2".
		if(mstFile.get("mode").equals("0") && (!full2.equals("P"))) {
			aftDate = dueDate;
			String prevPayPeriod = nextPayPeriod;
			for(int i = 0; i < MAXDUEDATE; i++) {
				nextPayPeriod = Insure.nextPayPeriod(prevPayPeriod, mstFile.get("mode"));
 				aftDate = Insure.nextDueDate(mstFile.get("mode"), effDate, nextPayPeriod);
				UniversalServicePremium usp2 = new UniversalServicePremium(mst, gd, riderVec, extraVec, depVec, nextPayPeriod, false);
				Vector vv = usp2.calPremium();				
				
				String rpPrem = "0", tpPrem = "0", erpPrem = "0", riderPrem = "0", eriderPrem = "0";
				String data2 = "";
				int m2 = 0;
				for(int j = 0; j < vv.size(); j++) {
					String d[] = (String[]) vv.elementAt(j);
					if(d[0].trim().equals("RP")) {
						rpPrem = M.addnum(rpPrem, d[1]);
						erpPrem = M.addnum(erpPrem, d[2]);
						data2 += M.setlen(d[1], 9) + M.setlen(d[2], 6);
					} else if(d[0].trim().equals("TP")) {
						tpPrem = M.addnum(tpPrem, d[1]);
						data2 += M.setlen(d[1], 9);
					} else {
						riderPrem = M.addnum(riderPrem, d[1]);
						eriderPrem = M.addnum(eriderPrem, d[2]);
						data2 += padBlank(d[0], 3, ' ') + M.setlen(d[1], 9) + M.setlen(d[2], 6);
						m2++;
					} /* end if */
					if(m2 == 6) {
						data2 = padBlank(data2, 132, '0');
						rpdVec.addElement(new String[] {nextPayPeriod, mstFile.get("mode"),
							seq, data2, effDate, mstFile.get("sum")});
						data2 = "";
						seq = "2"; 
						m2 = 0;
					} /* end if */				
System.out.println("-------------------------------------------------------------------------");
					for(int k = 0; k < d.length; k++)
System.out.println("j = " + k + ", data = " + d[k]);
				} /* end for */
		
				rpVec.addElement(new String[] {aftDate, nextPayPeriod, 
					mstFile.get("mode"), rpPrem, tpPrem, erpPrem, 
					riderPrem, eriderPrem, full2, full, advance});	

				data2 = padBlank(data2, 132, '0');
				rpdVec.addElement(new String[] {nextPayPeriod, mstFile.get("mode"),
					seq, data2, effDate, mstFile.get("sum")});
				totalPremium = M.addnum(totalPremium, rpPrem);
				prevPayPeriod = nextPayPeriod;
			} /* end for */
		} /* end if */
	} /* end calculateNormalPremium */

 	/**
 	 * Forecasts COI and PF through ForecastAVServer for this policy, passing sysDate, the
 	 * back-dated effectiveDate, type "RP" and code "01", plus the master sum for COI. The returned
 	 * strings are kept for getCOIAndPF.
 	 */
 	private void calculateCOIAndPF(String effectiveDate, String sysDate ) throws Exception {
	System.out.println("|||||||||||||||||||||||||||||| calculateCOIAndPF |||||||||||||||||||||||||||||||||");
	ForecastAVServer f = new ForecastAVServer(policyNo);
	dCoi = f.insertCOI(policyNo, sysDate, effectiveDate, "RP", "01", false, mstFile.get("sum"));
	dPf = f.insertPF(policyNo, sysDate, effectiveDate, "RP", "01", false);
	System.out.println("CalUlPremium dCoi = " + dCoi + ", dPf = " + dPf); 
 	} /* end calculateCOIAndPF */
 		
 	/**
 	 * Fills avVec from the uldebtpermit row before policyNo + calDate. equalGreat lands at or
 	 * after that key, previous steps back one row (first() when there is none), and that row's
 	 * transactionDate is used if it belongs to this policy; otherwise calDate is used. Every row
 	 * for this policy with exactly that date is then added as {debtAmount, debtType}.
 	 */
 	private void checkAvMinus() throws Exception {
 		String av = "0";
 		
 		System.out.println("|||||||||||||||||||||||||||||| checkAvMinus |||||||||||||||||||||||||||||||||");
 		Mrecord avp = CFile.opens("uldebtpermit" + universalServer);						 									
		boolean check = false;
		String dateTmp = calDate;
		check = avp.equalGreat(policyNo + calDate);
		if(check) {
			check = avp.previous();
			if(!check) 
				avp.first();
			if(avp.get("policyNo").equals(policyNo))                     				
				dateTmp = avp.get("transactionDate");
		} /* end if */
					
		System.out.println("transactionDate = " + dateTmp);

		check = avp.equalGreat(policyNo + dateTmp);
		while(check && avp.get("policyNo").equals(policyNo) && avp.get("transactionDate").equals(dateTmp)) {
				av = M.addnum(av, avp.get("debtAmount"));				
				avVec.addElement(new String[] {avp.get("debtAmount"), avp.get("debtType")});												
				check = avp.next();	
		} /* end while */	

		System.out.println("avminus = " + av);				
	} /* end checkAvMinus */
							
	/**
	 * Looks up the returncv row keyed "U" + policyNo. When its receiveDate fails M.itis(..., '0')
	 * nothing is taken. Otherwise the net, AV and surrender figures are stored and avDate becomes
	 * M.nextdate(calculateDate, -1).
	 */
	private void checkReturnCV() throws Exception {
		boolean check = false;
		
		System.out.println("|||||||||||||||||||||||||||||| check return cv |||||||||||||||||||||||||||||||||");
		Mrecord returnCV = CFile.opens("returncv" + universalServer);
		
		System.out.println("step 1");
		check = returnCV.equal("U" + policyNo);
		
		if(check) {
System.out.println("step 2 receiveDate = " + returnCV.get("receiveDate"));
			if(!M.itis(returnCV.get("receiveDate"), '0'))
				return;
					
			this.returnCV = returnCV.get("netAmount");
			this.avAmount = returnCV.get("avAmount");
			this.avDate = M.nextdate(returnCV.get("calculateDate"), -1);
			this.surenderCharge = returnCV.get("surenderCharge");
												
			// checkAccDate is given the return's transactionDate before the loan lookup; an
			// exception from it leaves checkReturnCV with the cash figures already set.
			AccDateInfo.checkAccDate(returnCV.get("transactionDate"));
				
			Mrecord loanrecv = CFile.opens("ullnpermit" + universalServer);
			// Loan key: "SC", the upper-cased policyType, policyNo, the return's transactionDate
			// and "R".
			check = loanrecv.equal("SC" + this.policyType.toUpperCase() + this.policyNo + returnCV.get("transactionDate") + "R");
				
			if(check) {
				this.returnCVLoanAmount = loanrecv.get("loanAmount");
				this.returnCVLoanInterest = loanrecv.get("loanInterest");
				this.loanFromDate = loanrecv.get("intFromDate");
				this.loanToDate = loanrecv.get("intToDate");
				if(M.cmps(this.returnCVLoanInterest, "0") <= 0) {
					this.loanFromDate = M.clears('0', 8);
					this.loanToDate = M.clears('0', 8);
				} /* end if */
			} /* end if */
		} /* end if */
System.out.println("returnCV = " + this.returnCV);			
	} /* end checkReturnCV */
					
	/**
	 * Adds document requirement rows from the insured's age at cDate and sets inputStatus. The HIV
	 * check sets H, but a later client or medical match sets A, so A wins when both apply.
	 */
	private void checkDocument(String cDate) throws Exception {
		String age = "0";
		boolean check = false;
		
 		System.out.println("|||||||||||||||||||||||||||||| check document |||||||||||||||||||||||||||||||||");								
		age = Insure.getAge(psFile.get("birthDate"), cDate);

		check = CheckMedical.checkHIV(nameFile.get("firstName"), nameFile.get("lastName"), province, 
			mstFile.get("planCode"), age, mstFile.get("branch"), cDate) ;

		if(check) {
			docVec.addElement(new String[] {"2", M.stou("\u00b5\u00c3\u00c7\u00a8 HIV"), "Y", "0"});
			inputStatus = "H";
		} /* end if */
		
		// The client check runs only when code holds a referenceID, that is when M.itis(code, '0')
		// is false.
		if(!M.itis(code, '0')) {
			check = ClientYC.haveYC(code);
			if(check) {
				docVec.addElement(new String[] {"0", M.stou("\u00a1\u00d2\u00c3\u00ec\u00b4\u00e0\u00cb\u00c5\u00d7\u00cd\u00a7"), "Y", "0"});
				inputStatus = "A";
			} /* end if */
		} /* end if */

		check = CheckMedical.checkMedical(nameFile.get("firstName"), nameFile.get("lastName"),
			province, mstFile.get("planCode"), age, cDate);
		if(check) {
			docVec.addElement(new String[] {"1", M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00d8\u00a2\u00c0\u00d2\u00be"), "Y", "0"});							
			inputStatus = "A";
		} /* end if */
	} /* end checkDocument */
		 	
	/**
	 * A policy is valid only when status1's first character is not in "EDGMNPSUWXZ#" and status2's
	 * is not in "DX". For example, status1 "L" with status2 "N" passes, and status1 "S" fails
	 * whatever status2 is. An empty status string makes charAt throw.
	 */
	private boolean validPolicyStatus(String policyStatus1, String policyStatus2) {
		if((("EDGMNPSUWXZ#").indexOf(policyStatus1.charAt(0)) < 0) && (("DX").indexOf(policyStatus2.charAt(0)) < 0))
			return true;
		return false;
	} /* end validPolicyStatus */
	
	/**
	 * Merges the changed riders into the stored ones and returns the list used for pricing. The
	 * first pass updates stored records in place by type family; the second appends changed riders
	 * that match no stored record. Type characters are compared with M.stou of fixed codes, so
	 * each branch applies only to its own family.
	 */
	private Vector prepareChangeMastRider(Vector vChgRider, Record trnRecord) {
		Vector vRiderNew = new Vector();
		Record oldRiderRec, newRiderRec;
		
		System.out.println("====================== PREPARE CHANGE MAST RIDER =======================");
			
		System.out.println("riderVec size = " + riderVec.size());
				
		// apply the changed values onto the existing riders
		for(int k = 0; k < riderVec.size(); k++) {
			oldRiderRec = (Record) riderVec.elementAt(k);
			
			for(int j = 0; j < vChgRider.size(); j++) {
				newRiderRec = (Record) vChgRider.elementAt(j);
				// Same type, matched with M.match at position 0. A newPremium satisfying
				// M.itis(..., '0') terminates the rider with status "T", dated by Insure.dueDate
				// on the new mode, new effective date and changePeriod. Otherwise the premium, and
				// by family the type or sum, are taken from the change.
				if(M.match(oldRiderRec.get("riderType"), 0, newRiderRec.get("riderType"))) {
					if(M.itis(newRiderRec.get("newPremium"), '0')) {
	 					oldRiderRec.set("riderStatus", "T");
 						oldRiderRec.set("riderStatusDate", Insure.dueDate(trnRecord.get("newMode"), trnRecord.get("newEffectiveDate"), trnRecord.get("changePeriod")));
					} else {
						// Family tested by RiderType.isAnySP. A new type of two or more characters
						// updates only the premium, and only when it starts with the fixed M.stou
						// pair. A shorter one rebuilds the type from the stored first character
						// plus newSum's first two characters when these differ from the stored
						// suffix.
						if(RiderType.isAnySP(oldRiderRec.get("riderType"))) {
							if(newRiderRec.get("riderType").length() >= 2) {
								if(newRiderRec.get("riderType").substring(0, 2).equals(M.stou("\u00ca\u00c3")) ) {
									oldRiderRec.set("riderType", oldRiderRec.get("riderType"));
									oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));	
								} /* end if */
							} else if(!M.match(oldRiderRec.get("riderType").substring(1), 0, newRiderRec.get("newSum").substring(0, 2) )) {
								oldRiderRec.set("riderType", oldRiderRec.get("riderType").substring(0, 1) +
									newRiderRec.get("newSum").substring(0, 2));
								oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));
							} /* end if */
						} else if(newRiderRec.get("riderType").charAt(0) == M.stou("\u00c7").charAt(0))	{
							if(!M.match(oldRiderRec.get("riderType").substring(2), 0, newRiderRec.get("newSum").substring(8))) {
								oldRiderRec.set("riderType", M.stou("\u00c7\u00be") + newRiderRec.get("newSum").substring(8));					
								oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));					
							} /* end if */						
						} else {				
							oldRiderRec.set("riderSum", newRiderRec.get("newSum"));
							oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));									
						} /* end if */
					} /* end if */
				} else if( (oldRiderRec.get("riderType").charAt(0) == M.stou("\u00ca").charAt(0)) &&
					   (oldRiderRec.get("riderType").charAt(1) != M.stou("\u00c3").charAt(0)) &&
					   RiderType.isSP(newRiderRec.get("riderType")) ) {
					oldRiderRec.set("riderType", M.stou("\u00ca") + newRiderRec.get("newSum").substring(0, 2));
					oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));
				} else if((oldRiderRec.get("riderType").charAt(0) == M.stou("\u00c0").charAt(0)) &&
					(newRiderRec.get("riderType").charAt(0) == M.stou("\u00c0").charAt(0))) {
					oldRiderRec.set("riderType", M.stou("\u00c0") + newRiderRec.get("newSum").substring(0, 2));
					oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));
				} else if((oldRiderRec.get("riderType").charAt(0) == M.stou("\u00be").charAt(0)) &&
					(newRiderRec.get("riderType").charAt(0) == M.stou("\u00be").charAt(0))) {
					oldRiderRec.set("riderType", M.stou("\u00be") + newRiderRec.get("newSum").substring(0, 2));
					oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));													
				} else if((oldRiderRec.get("riderType").charAt(0) == M.stou("\u00c7").charAt(0)) &&
					(newRiderRec.get("riderType").charAt(0) == M.stou("\u00c7").charAt(0))) {
					oldRiderRec.set("riderType", M.stou("\u00c7\u00be") + newRiderRec.get("newSum").substring(8));
					oldRiderRec.set("riderPremium", newRiderRec.get("newPremium"));										
				} /* end if */
			} /* end for */
			// Each stored rider is kept, changed or not, in its original order.
			vRiderNew.addElement(oldRiderRec);	
		} /* end for */
	

System.out.println("----------------------------------------------------------------------- 1 ");
		for(int j = 0; j < vRiderNew.size(); j++) {
			Record d= (Record) vRiderNew.elementAt(j);
System.out.println("riderType = " + d.get("riderType") + ", riderStatus = " + d.get("riderStatus") 
				+ ", riderPremium = " + d.get("riderPremium"));
		} /* end for */			
		
System.out.println("-----------------------------------------------------------------------");
		for(int j = 0; j < vChgRider.size(); j++) {
			Record c = (Record) vChgRider.elementAt(j);
System.out.println("chgRider riderType = " + c.get("riderType") + ", newSum = " + c.get("newSum") + 
	", newPremium = " + c.get("newPremium"));
		} /* end for */

System.out.println("-----------------------------------------------------------------------");

		// add changed riders that are not in the rider list yet
		for(int k = 0; k < vChgRider.size(); k++) {					
			newRiderRec = (Record) vChgRider.elementAt(k);	
			boolean check = false, check2 = false;
			Record nullRec = null;
			
			// RP, TP and one more fixed type are skipped, as are changed riders whose newPremium
			// satisfies M.itis(..., '0').
			if( (!newRiderRec.get("riderType").equals("TP")) && (!newRiderRec.get("riderType").equals("RP")) && (!newRiderRec.get("riderType").equals(M.stou("\u00aa\u00c7"))) ) {
				if(!M.itis(newRiderRec.get("newPremium"), '0')) {
				
				// A changed rider whose exact type is already in the merged list needs no new
				// record.
				for(int a = 0; a < vRiderNew.size(); a++) {
					if(((Record) vRiderNew.elementAt(a)).get("riderType").equals(newRiderRec.get("riderType"))) {
						check = true;
						break;
					} /* end if */
				} /* end for */ 
			
				if(!check) {
System.out.println("chgRider riderType = " + newRiderRec.get("riderType") + ", newSum = " + newRiderRec.get("newSum") + 
	", newPremium = " + newRiderRec.get("newPremium"));						
					// check2 is set when a stored rider matches the type at position 0. The two
					// family tests do not depend on the stored rider, so with a non-empty riderVec
					// they decide on the first pass. With an empty riderVec the loop never runs
					// and the rider goes on to be built.
					for(int j = 0; j < riderVec.size(); j++) {
						nullRec = (Record) riderVec.elementAt(j);
						
						if(M.match(nullRec.get("riderType"), 0, newRiderRec.get("riderType")) ) {
							check2 = true;
							break;
						} /* end if */
						if(RiderType.isAnySP(newRiderRec.get("riderType")) &&
							!M.match(newRiderRec.get("oldSum").substring(0, 2), 0, newRiderRec.get("newSum").substring(0, 2))) {
							check2 = true;
							break;
						} /* end if */
						if(newRiderRec.get("riderType").charAt(0) == M.stou("\u00c7").charAt(0) &&
							!M.match(newRiderRec.get("oldSum").substring(8), 0, newRiderRec.get("newSum").substring(8))) {
							check2 = true;
							break;
						} /* end if */
					} /* end for */
					
					// When the loop ends without a break, a new blank rider record is filled with
					// the new rider's values and appended.
					if(!check2) {							
						// The new Rulrider gets status "N", the change's sum and premium, a type
						// rebuilt by the same family rules as the first pass, and the same status
						// date as terminations.
						nullRec = new Rulrider();
						nullRec.set("policyNo", policyNo);	
						if(RiderType.isAnySP(newRiderRec.get("riderType")) )
							nullRec.set("riderType",
								newRiderRec.get("riderType").substring(0, 1) + 
								newRiderRec.get("newSum").substring(0, 2));
						else
						if(newRiderRec.get("riderType").charAt(0) == M.stou("\u00c7").charAt(0))	
							nullRec.set("riderType", M.stou("\u00c7\u00be") + newRiderRec.get("newSum").substring(8));
						else
							nullRec.set("riderType", newRiderRec.get("riderType"));
							
						nullRec.set("riderSum", newRiderRec.get("newSum"));
						nullRec.set("riderPremium", newRiderRec.get("newPremium"));	
						nullRec.set("riderStatus", "N");
						nullRec.set("riderStatusDate", Insure.dueDate(trnRecord.get("newMode"), trnRecord.get("newEffectiveDate"), trnRecord.get("changePeriod")));
						
						// check3 stops a second record for a rebuilt type that is already in the
						// merged list.
						boolean check3 = false;
						for(int i = 0; i < vRiderNew.size(); i++) {
							Record oldRecTemp = (Record) vRiderNew.elementAt(i);
							if(oldRecTemp.get("riderType").equals(nullRec.get("riderType"))) {
								check3 = true;
								break;
							} /* end if */
						} /* end for */
						if(!check3) 
							vRiderNew.addElement(nullRec);
					} /* end if */
				} /* end if */
			} /* end if */
		} /* end if */
		} /* end for */
				
System.out.println("----------------------------------------------------------------------- 2 ");
		for(int j = 0; j < vRiderNew.size(); j++) {
			Record d= (Record) vRiderNew.elementAt(j);
System.out.println("riderType = " + d.get("riderType") + ", riderStatus = " + d.get("riderStatus")); 
		} /* end for */			
		
System.out.println("last vRiderNew size = " + vRiderNew.size());
							
		return vRiderNew;
	} /* end prepareChangeMastRider */
	
	private void initialValue() {
		rpVec = new Vector();
		rpdVec = new Vector();
		docVec = new Vector();
		avVec = new Vector();
	} /* end initialValue */
	
	/**
	 * Detail-text helper: rider types are passed with width 3 and fill ' ', whole detail chunks
	 * with width 132 and fill '0'. The result is M.strmove of s onto M.clears(c, n).
	 */
	public static String padBlank(String s, int n, char c) {
		String result = "";
		String str = "";
		
		str = M.clears(c, n);
		result = M.strmove(s.length(), s, 0, str, 0);
		return result;
	} /* end padBlank */
	
	/**
	 * Returns the upper-cased policyType, policyNo, inputStatus, payStatus, payBenefit, payFee and
	 * the master's policyStatus1. After a change transaction, payStatus becomes "C" and payFee
	 * depends on whether the master's status is H. This update stays on the object for later
	 * calls.
	 */
	public String[] getPayment() {
System.out.println("getPayment inputStatus = " + inputStatus + ", payStatus = " + payStatus + 
	", haveChange = " + haveChange);
		if(haveChange) {
			payStatus = "C";
			if(mst.get("policyStatus1").equals("H"))
				payFee = "N";
			else
				payFee = "Y";
		} /* end if */
		
System.out.println("getPayment payStatus = " + payStatus + ", payFee = " + payFee); 
		String all[] = { policyType.toUpperCase(), policyNo, inputStatus, 
			payStatus, payBenefit, payFee, mstFile.get("policyStatus1") };
		return all;
	} /* end getPayment */
	
	/**
	 * One row per priced due date, in pricing order.
	 */
	public Vector getPayPremium() {
		return rpVec;
	} /* end getPayPremium */
	
	public Vector getPayPremiumDetail() {
		return rpdVec;
	} /* end getPayPremiumDetail */
					
	/**
	 * Returns at most one row per type, ordered 0, 1, 2, 3. Missing types are first added to
	 * docVec as {type, name, condition, condition} from getDocumentName and getCondition, then the
	 * first row of each type is taken. Example: after the lapse path with no checks matching,
	 * docVec holds only the type 3 row, so defaults for 0, 1 and 2 are added and the stored type 3
	 * row comes last. Repeated calls find the added defaults and add nothing more.
	 */
	public Vector getDocument() {
		Vector riskVec = new Vector();
		String data[];
		
		for(int i = 0; i < 4; i++) {
			System.out.println("------------------------------------------------------------------------------");
			boolean find = false;
			for(int j = 0; j < docVec.size(); j++) {	
				data = (String[]) docVec.elementAt(j);
System.out.println("data[0] = " + data[0] + ", i = " + i);
				if(M.ctoi(data[0]) == i) {
					find = true;
					break;
				} /* end if */
			} /* end for */
			
			if(!find) {
System.out.println("------ insert i = " + i);
				docVec.addElement(new String[] {
					M.itoc(i), getDocumentName(i), getCondition(i), getCondition(i)
				});
			} /* end if */
		} /* end for */		
		
		for(int j = 0; j < docVec.size(); j++) {	
			data = (String[]) docVec.elementAt(j);
			if(data[0].equals("0")) {
				riskVec.addElement(data);
				break;
			} /* end if */
		} /* end for */
		
		for(int j = 0; j < docVec.size(); j++) {	
			data = (String[]) docVec.elementAt(j);
			if(data[0].equals("1")) {
				riskVec.addElement(data);
				break;
			} /* end if */
		} /* end for */
		
		for(int j = 0; j < docVec.size(); j++) {	
			data = (String[]) docVec.elementAt(j);
			if(data[0].equals("2")) {
				riskVec.addElement(data);
				break;
			} /* end if */
		} /* end for */
		
		for(int j = 0; j < docVec.size(); j++) {	
			data = (String[]) docVec.elementAt(j);
			if(data[0].equals("3")) {
				riskVec.addElement(data);
				break;
			} /* end if */
		} /* end for */
		
		return riskVec;
	} /* end getDocument */	
	
	/**
	 * Fixed display name for each document type; any other pos gives an empty string.
	 */
	public String getDocumentName(int pos) {
		String name = "";				
		switch(pos) {
			case 0 : name = M.stou("\u00a1\u00d2\u00c3\u00ec\u00b4\u00e0\u00cb\u00c5\u00d7\u00cd\u00a7"); break;
			case 1 : name = M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00d8\u00a2\u00c0\u00d2\u00be"); break;
			case 2 : name = M.stou("\u00b5\u00c3\u00c7\u00a8 HIV"); break;
			case 3 : name = M.stou("\u00e0\u00cd\u00a1\u00ca\u00d2\u00c3\u00bb\u00aa. 50"); break;			
		} /* end switch */
		
		return name;
	} /* end getDocumentName */
	
	/**
	 * Default condition: "N" for types 0 to 2, "0" for type 3, empty for any other pos.
	 */
	public String getCondition(int pos) {			
		String condition = "";
		switch(pos) {
			case 0 : condition = "N"; break;
			case 1 : condition = "N"; break;
			case 2 : condition = "N"; break;
			case 3 : condition = "0"; break;
		} /* end switch */
		
		return condition;
	} /* end getCondition */
	
	/**
	 * Pairs from checkAvMinus; empty unless the H, L, O or Y path ran.
	 */
	public Vector getAv() {									
		return avVec;
	} /* end getAv */
	
	/**
	 * Order: net return, AV amount, surrender charge, loan amount, loan interest, avDate, loan
	 * from date and loan to date.
	 */
	public String[] getReturnCV() {
System.out.println("getReturnCV = " + returnCV);
		return new String[] {returnCV, avAmount, surenderCharge, 
				returnCVLoanAmount, returnCVLoanInterest, avDate, loanFromDate, loanToDate};
	} /* end getReturnCV */
	
	/**
	 * Only maxtp is computed, in checkPayPremium; mintp and buytp keep their field defaults.
	 */
	public String[] getTP() {
System.out.println("getTP maxtp = " + maxtp);
		return new String[] { mintp, maxtp, buytp};
	} /* end getTP */
	
	/**
	 * Both stay "0" unless calculateCOIAndPF ran on the L, O or Y path.
	 */
	public String[] getCOIAndPF() {
		return new String[] { dCoi,	dPf };
	} /* end getCOIAndPF */	
	
	/**
	 * Reads the holiday table on each call. The first row for this policy whose endDate satisfies
	 * M.itis(..., '0') gives the start, and the end is M.nextdate of mstFile's policyStatusDate1
	 * with -1. A failure opening the table is swallowed.
	 */
	public String[] getHolidayDate() {
		Mrecord holiday = null;
		boolean check = false;
		
		try {
			holiday = CFile.opens("ulpremiumholiday" + universalServer);
		} catch(Exception e) { }
												
		for(check = holiday.equalGreat(policyNo); check && holiday.get("policyNo").equals(policyNo); check = holiday.next() ) {
			if(M.itis(holiday.get("endDate"), '0')) {
				System.out.println("flag = " + holiday.get("flag") + ", startDate = " + holiday.get("startDate"));
				sHolidayDate = holiday.get("startDate");
				break;
			} /* end if */
		} /* end for */
		
		// The end is derived only when a start was found; otherwise both dates keep their
		// defaults.
		if(!M.itis(sHolidayDate, '0'))
			eHolidayDate = M.nextdate(mstFile.get("policyStatusDate1"), -1);
			
		System.out.println("sHolidayDate = " + sHolidayDate + ", eHolidayDate = " + eHolidayDate);
		
		// When the M.cmps test puts the end before the start, both dates go back to the M.clears
		// default.
		if(M.cmps(eHolidayDate, sHolidayDate) < 0) {
			sHolidayDate = M.clears('0', 8);
			eHolidayDate = M.clears('0', 8);
		} /* end if */
		
		return new String[] { sHolidayDate, eHolidayDate};
	} /* end getHolidayDate */
	
} /* end class */
