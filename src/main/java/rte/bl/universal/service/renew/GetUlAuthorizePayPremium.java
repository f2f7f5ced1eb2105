/*
 * Builds the Vector describing an authorized renewal payment for a universal-life policy from the
 * permit files, and execute wraps it in a Result with code 0, or -1 and the exception message. The
 * ten elements are a header, pay-period rows, rider detail rows, document requirement rows, a
 * zero-filled placeholder, debts, return-CV and loan figures, three zeros, COI/PF, and two zero
 * holiday dates. The method returns an empty Vector when the policy is missing from universallife
 * or from the renewal permit file.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;

import utility.cfile.CFile;
import utility.ul.ULReceipt;

public class GetUlAuthorizePayPremium implements manit.rte.Task{
	/**
	 * No parameter check is made; the object must be an array whose first two elements are
	 * strings.
	 */
	public manit.rte.Result execute(Object obj){	
		Object[] data;
		data = (Object[]) obj;		
		
		String policyType = ((String)data[0]).toLowerCase();	
		String policyNo = (String)data[1];
		
		Vector vc = new Vector();
		try{
			vc = getPayPremium(policyType,policyNo);
			return new Result(vc,0);
		}catch (Exception e) {
			return new Result(e.getMessage(),-1);
		}		
	}  

	public Vector getPayPremium(String policyType,String policyNo) throws Exception{		
			

		Vector vc = new Vector();
		Vector vcpp = new Vector();
		Vector vcpd = new Vector();
		Vector vcd = new Vector();
		Mrecord rpPermit = null, rePermit = null;
		boolean found;
		String rpPermitFile = "", rePermitFile = "";
		String url = "@universal", url2 ="srvservice";
		Mrecord police = null;
		String cancel = "N";
		String system = "N";

		// The master file is always universallife, whatever the policy type.
		police = CFile.opens("universallife" +  url); 
		if(!police.equal(policyNo)) return vc;
		
		System.out.println("policyType = "+policyType);
		// Type 'I' uses fixed file names. Others build names from the lower-case type, so "u"
		// opens "urepermit@srvservice" and "rpupermit@srvservice".
		if( policyType.toUpperCase().charAt(0) == 'I'){
			rePermitFile = "irepermit" + "@"+ url2;
			rpPermitFile = "irppermit" + "@"+ url2;
		}else{
			rePermitFile = policyType.toLowerCase() + "repermit" + "@"+ url2;
			rpPermitFile = "rp" + policyType.toLowerCase() + "permit" + "@"+ url2;
		}
		
		rePermit = CFile.opens(rePermitFile);
		rpPermit = CFile.opens(rpPermitFile);	
		
		Mrecord rpDetail = CFile.opens("ulrpdetpermit" + "@"+ url2);
				
		Mrecord feePermit = CFile.opens("ulfeepermit" + url);
				
		if( !rePermit.equal(policyNo) ) return vc;
		
		// cancelOv is read only for non-'I' types, so type 'I' always reports cancel as "N".
		if( policyType.toUpperCase().charAt(0) != 'I'){
			if (rePermit.get("cancelOv").charAt(0) == 'Y')
				cancel = "Y";		
		}
		
		// A fee record is looked up with the key "REU" + policyNo + "RENW" + date + "RP" + date,
		// using the renewal transaction date twice. A match sets the header's system flag to "Y".
		if( feePermit.equal("REU"+policyNo+"RENW"+rePermit.get("transactionDate")+"RP"+rePermit.get("transactionDate"))) {
			system = "Y";
		}
		
		String[] p = {policyType.toUpperCase() , policyNo ," " , " " ,cancel, system , police.get("policyStatus1")};
		vc.addElement(p);
		
		Vector riderText;
		String mode,payDue;
		String e, e1,e2,e3,e4,e5,e6;
		e = e1 = e2 = e3 = e4 = e5 = e6 = "0";
		String[] premium;

		riderText = new Vector();
		
		// great starts strictly after policyNo + transaction date, and the loop keeps only rows
		// for this policy and this transaction date.
		found = rpPermit.great(policyNo+rePermit.get("transactionDate"));
		
		while( found && rpPermit.get("policyNo").equals(policyNo) && rpPermit.get("transactionDate").equals(rePermit.get("transactionDate"))){

			mode = rpPermit.get("mode");
			// The premium values and rider texts are reset for each pay period so that nothing
			// carries over from the previous row.
			e = e1 = e2 = e3 = e4 = e5 = "0";
			riderText.removeAllElements();
	
			// Rescans every detail row of the policy for each pay period and collects only the
			// rider texts whose payPeriod matches the current period.
			found = rpDetail.equalGreat(policyType.toUpperCase()+policyNo);
			while( found && rpDetail.get("policyNo").equals(policyNo) ){
				if( rpDetail.get("payPeriod").equals(rpPermit.get("payPeriod"))){
					riderText.addElement(rpDetail.get("riderText")); 
				}		
				found = rpDetail.next();
			}
			premium = ULReceipt.rpriderToPremiumUL(riderText);
			
			// Takes premium elements 0, 1, 4, 2 and 5 in that order. Element 3 is not copied.
			e = premium[0]; e1 = premium[1]; e4= premium[4];  e2 = premium[2]; e5 = premium[5];
			payDue = rePermit.get("dueDate");

			// Every row uses the same due date, taken from the renewal permit rather than the
			// pay-period record. Each row ends with the constant "Y".
			String[] payPeriodDetail = {payDue, rpPermit.get("payPeriod"), mode, e , e1 , e4 , e2 , e5, rpPermit.get("interval"), rpPermit.get("originalStatus") , "Y"};
			vcpp.addElement(payPeriodDetail);
			found = rpPermit.next();
		}
		vc.addElement(vcpp);
	
		// great starts strictly after type + policyNo, and the loop stops at the first row of
		// another type or policy.
		found = rpDetail.great(policyType.toUpperCase()+policyNo);	
		while( found && rpDetail.get("policyType").equals(policyType.toUpperCase()) && rpDetail.get("policyNo").equals(policyNo)) {
			String [] str = { rpDetail.get("payPeriod"), rpDetail.get("mode"), rpDetail.get("seqNo"), rpDetail.get("riderText"), rpDetail.get("effectiveDate"), rpDetail.get("sum") } ;
			vcpd.addElement(str);
			found = rpDetail.next();
		}
		vc.addElement(vcpd); 

		// Document row "0" carries the yellowCard value in both flag positions.
		String[] s = { "0", M.stou("\u00a1\u00d2\u00c3\u00ec\u00b4\u00e0\u00cb\u00c5\u00d7\u00cd\u00a7"), rePermit.get("yellowCard"), rePermit.get("yellowCard")	};
		vcd.addElement(s);


		// Row "1" has its third field set to "Y" only when the type is not 'I', allowMed is not
		// 'Y' and medical is 'Y'.
		if( policyType.toUpperCase().charAt(0) == 'I' ){
			String[] ss = { "1", M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00d8\u00a2\u00c0\u00d2\u00be"), "N", "N" };
			vcd.addElement(ss);
		}else if ( rePermit.get("allowMed").charAt(0) == 'Y'){
			String[] ss = { "1", M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00d8\u00a2\u00c0\u00d2\u00be"), "N", "N" };
			vcd.addElement(ss);
		}else 	if ( rePermit.get("medical").charAt(0) == 'Y'){
			String[] ss = { "1", M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00d8\u00a2\u00c0\u00d2\u00be"), "Y", "N" };
			vcd.addElement(ss);
		}else{
			String[] ss = { "1", M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00d8\u00a2\u00c0\u00d2\u00be"), "N", "N" };
			vcd.addElement(ss);
		}

		// Row "2" has its third field set to "Y" only when allowHIV is not 'Y' and HIV is 'Y'.
		if( rePermit.get("allowHIV").charAt(0) == 'Y'){
			String[] ss = { "2", M.stou("\u00b5\u00c3\u00c7\u00a8 HIV"), "N", "N" };
			vcd.addElement(ss);
		}else	if( rePermit.get("HIV").charAt(0) == 'Y') {
			String[] ss = { "2", M.stou("\u00b5\u00c3\u00c7\u00a8 HIV"), "Y", "N" };
			vcd.addElement(ss);
		}else{
			String[] ss = { "2", M.stou("\u00b5\u00c3\u00c7\u00a8 HIV"), "N", "N" };
			vcd.addElement(ss);
		}		

		// Row "3" copies needPC50 values '1' or '2' into its third field unless allowPC50 is 'Y'.
		// Any other value gives "0".
		if( rePermit.get("allowPC50").charAt(0) == 'Y'){
			String[] ss = { "3", M.stou("\u00e0\u00cd\u00a1\u00ca\u00d2\u00c3 \u00bb\u00aa 50"), "0" , "0"};
			vcd.addElement(ss);
		}else if( rePermit.get("needPC50").charAt(0) == '1'){
			String[] ss = { "3", M.stou("\u00e0\u00cd\u00a1\u00ca\u00d2\u00c3 \u00bb\u00aa 50"), "1" , "0"};	
			vcd.addElement(ss);
		}else if( rePermit.get("needPC50").charAt(0) == '2'){
			String[] ss = { "3", M.stou("\u00e0\u00cd\u00a1\u00ca\u00d2\u00c3 \u00bb\u00aa 50"), "2" , "0"};	
			vcd.addElement(ss);
		}else{
			String[] ss = { "3", M.stou("\u00e0\u00cd\u00a1\u00ca\u00d2\u00c3 \u00bb\u00aa 50"), "0" , "0"};	
			vcd.addElement(ss);
		}
		vc.addElement(vcd);
		
		System.out.println(">>>>>>>>>>>>>>>> show document <<<<<<<<<<<<<<<<<<<<<");

		for( int j=0;j<vcd.size();j++){
			String[] docu = (String[])vcd.elementAt(j);
			System.out.println(docu[0]+" "+docu[1]+" "+docu[2]+" "+docu[3]);
		}		
		
		// Zero-filled strings of lengths 8, 6, 7 and 3, which keep index 4 aligned with the
		// calculated Vector.
		String[] p4 = { M.clears('0',8) , M.clears('0',6), M.clears('0',7) ,M.clears('0',3)};
		vc.addElement(p4);


		
// -------- find other fee			
		Mrecord fee = CFile.opens("uldebtpermit" + url);
		found = fee.equalGreat(policyNo);
		String debtInterest = "0";
		Vector debt = new Vector();
		// Each debt row holds debtAmount and debtType, for every record from the policy's first
		// key onward that shares its policyNo.
		while(found && fee.get("policyNo").equals(policyNo)){
				String [] str = { fee.get("debtAmount"), fee.get("debtType") } ;
				debt.addElement(str);
				found = fee.next();
		}
		vc.addElement(debt); 
			
		
		Mrecord retcvPermit = CFile.opens("returncv" + url);
		Mrecord lnPermit = CFile.opens("ullnpermit" + url);		
		String returnAmount = "0" , avAmount ="0" , fsc = "0" , loanAmount = "0" ,
			   loanInterest = "0", calculateDate = M.clears('0', 8), fromDate = "0", toDate= "0";
		
		// Return-CV figures, and loan figures keyed "SC" + TYPE + policyNo + the return-CV
		// transaction date + "R", are read only when the return-CV record exists and M.itis holds
		// for its receiveDate with '0'. Otherwise every value stays "0", and calculateDate stays
		// eight zeros.
		if( retcvPermit.equal("U"+policyNo)){
			if( M.itis( retcvPermit.get("receiveDate") , '0')){
				returnAmount = retcvPermit.get("netAmount");
				avAmount = retcvPermit.get("avAmount");
				fsc = retcvPermit.get("surenderCharge");
				calculateDate = retcvPermit.get("calculateDate");
				
				if( lnPermit.equal("SC"+policyType.toUpperCase()+policyNo+retcvPermit.get("transactionDate")+"R")){				
					loanAmount = lnPermit.get("loanAmount");
					loanInterest = lnPermit.get("loanInterest");
					fromDate = lnPermit.get("intFromDate");
					toDate = lnPermit.get("intToDate");				
				}					
			}
		}
		
		String[] p1 = { returnAmount , avAmount , fsc , loanAmount ,loanInterest, calculateDate, fromDate, toDate};
		
		vc.addElement(p1);		
		String[] p2 = {"0", "0" , "0"};
		vc.addElement(p2);

// coi , pf
		Mrecord coiPermit = CFile.opens("uldeductcoipermit" + "@"+ url2);
		String coi ="0", pf ="0";
		// COI and PF are keyed by the renewal transaction date and default to "0" when no record
		// matches.
		if( coiPermit.equal(policyType.toUpperCase()+policyNo+rePermit.get("transactionDate"))){
			coi = coiPermit.get("coi");
			pf = coiPermit.get("pf");
		}
		String[] p3 = {coi,pf};
		vc.addElement(p3);

		
// holiday 		
		String[ ] p5 = {M.clears('0', 8) , M.clears('0', 8)};
		vc.addElement(p5);
		 
		
		return vc;
	}		
	
	/**
	 * Returns "5", "2" or "6" for the first of the first three characters that is 'Y', or "0" if
	 * none is. The string must have three characters unless an earlier one is 'Y'.
	 */
	private String findDocument(String doc){

		if( doc.charAt(0) == 'Y') return "5";
		if( doc.charAt(1) == 'Y') return "2";
		if( doc.charAt(2) == 'Y') return "6";

		return "0";
	}

}
