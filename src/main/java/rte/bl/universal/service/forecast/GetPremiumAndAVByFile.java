/*
 * Builds a premium and account-value report for one policy by scanning the monthly statement files
 * from the policy's effective month up to a calculation month, then writes the rows to a named
 * output. makeReport reads the arguments, sets remote mode and calDate, and calls startSearch.
 * startSearch creates the temp file and opens the master, control and rpfromav files into fields,
 * then calls searchFromStatement once per month. searchFromStatement depends on those fields and
 * on startFromRein, so startSearch must run before it. Any exception is written to the output
 * instead and the report status becomes 9 rather than 1.
 */
package rte.bl.universal.service.forecast;

import manit.M;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class GetPremiumAndAVByFile implements InterfaceRpt{
	String policy;
	String calDate;
	Mrecord rc;
	Mrecord drc;
	TempMasicFile tmpFile;
	String startFromRein;
	public void makeReport(String[] argv)throws Exception{
		System.out.println(" ========== GetCurrentAVByFile  ================ ");
		
		// Only the exact string "false" turns remote mode off; any other value turns it on.
		if (argv[0].compareTo("false")==0){
			PublicRte.setRemote(false);
		}else{
			PublicRte.setRemote(true);
		}
		String appServ = argv[1];
		System.out.println(" appserv = "+argv[1]);
		String filename = argv[2];
		System.out.println(" filename = "+argv[2]);
		System.out.println(" args = "+argv.length);
		policy = argv[3];
		calDate = DateInfo.sysDate();
		// calDate defaults to today's date; a fifth argument replaces it only when it sorts before
		// the first six characters of today's date.
		if (argv.length == 5&&argv[4].compareTo(calDate.substring(0,6)) < 0 ){
			calDate = argv[4];
		}
		try {
			
			startSearch();

			System.out.println("End startSearch process! ");
		
			RteRpt.recToTemp(tmpFile , filename); 
			System.out.println("write temp --> complete");
			// Status 1 marks a successful report; the catch below records 9.
			RteRpt.insertReportStatus(appServ,filename,1);
			tmpFile.close();
		} catch (Exception e) {
			RteRpt.errorToTemp(e.getMessage().getBytes() , filename); 
			RteRpt.insertReportStatus(appServ,filename,9);
		}
	}
	
	public TempMasicFile startSearch()throws Exception{
		String[] fn = {"policyNo", "premiumType", "premium", "avAmount", "payDate", "mode", "payPeriod","rpNo"};
		int[] fs = {8, 2, 13, 13, 8, 1, 4,12};
		tmpFile = new TempMasicFile("rptuniversal", fn, fs);
		// Rows are keyed on policy, premium type, pay date and pay period.
		tmpFile.keyField(true, true,new String[]{"policyNo", "premiumType", "payDate", "payPeriod"});
		tmpFile.buildTemp();
		Mrecord  r = CFile.opens("universallife@universal");
		rc = CFile.opens("ulrctrl@universal");
		drc = CFile.opens("rpfromav@universal");
		// The policy must exist in the master file, otherwise the whole report fails with an
		// exception.
		if(r.equal(policy)){
			String startMonth = r.get("effectiveDate").substring(0,6);
			startFromRein = GetAllDeductAVByFile.getStartFormHoliday(r.get("policyNo"));
			// A blank holiday start falls back to the effective date, which becomes the cutoff for
			// negating premiums below.
			if(startFromRein.trim().length() == 0 )startFromRein = r.get("effectiveDate");
			String endMonth = calDate.substring(0,6);
			// Months are six-character year-month strings compared as text, and the end month is
			// included; "01" is appended so nextMonth gets a full date.
			while (startMonth.compareTo(endMonth) <=0 ){
				System.out.println("startMonth in GetPremiumAndAVByFile-----------"+startMonth);
				searchFromStatement(startMonth ,policy);
				startMonth  = DateInfo.nextMonth(startMonth+"01").substring(0,6);
			}
		}else{
			throw new Exception (M.stou("Policy Not Found ")+policy);
		}
		return tmpFile;
	} 
	
	private void searchFromStatement(String date ,String policy)throws Exception{
		Mrecord r = CFile.opens("ulstatement"+date+"@universal");
		// Positions at the first key not below the policy and walks forward only while policyNo
		// still equals it.
		for (boolean b = r.equalGreat(policy);b&& policy.compareTo(r.get("policyNo")) == 0;b = r.next()){
			// Only PM and TDPM transactions dated on or before calDate become rows.
			if (calDate.compareTo(r.get("transactionDate")) >=0 &&
				(r.get("transactionType").compareTo("PM") ==0 || r.get("transactionType").compareTo("TDPM") ==0 )){
				tmpFile.set('0');
				tmpFile.set("policyNo", policy);
				tmpFile.set("premiumType",r.get("premiumType"));
				tmpFile.set("premium",M.addnum(r.get("payment"), "0",0));
				// Premiums dated before startFromRein are stored as zero minus the amount, so they
				// appear negative.
				if(startFromRein.compareTo(r.get("transactionDate")) >0 ){
					tmpFile.set("premium",M.subnum("0",tmpFile.get("premium")));
				}
				// PM rows take mode and pay period from the control file, and TDPM rows take them
				// from rpfromav, both looked up by referenceNo; if no match is found those two
				// fields are not set.
				if(r.get("transactionType").compareTo("PM")==0){
					if (rc.equal(r.get("referenceNo"))){
						tmpFile.set("mode",rc.get("mode"));
						// For TP premiums the last two characters of the pay period are replaced
						// by "00", so "0312" becomes "0300".
						if (r.get("premiumType").compareTo("TP")==0)
							tmpFile.set("payPeriod",rc.get("payPeriod").substring(0,2)+"00");
						else
							tmpFile.set("payPeriod",rc.get("payPeriod"));
					}
				}else{
					if (drc.equal(r.get("referenceNo"))){
						tmpFile.set("mode",drc.get("mode"));
						if (r.get("premiumType").compareTo("TP")==0)
							tmpFile.set("payPeriod",drc.get("payPeriod").substring(0,2)+"00");
						else
							tmpFile.set("payPeriod",drc.get("payPeriod"));
					}
				}
				// The account value comes from PHAccount with two decimal places.
				tmpFile.set("avAmount",M.addnum(r.get("PHAccount"),"0.00",2));
				tmpFile.set("payDate",r.get("topupPayDate"));
				tmpFile.set("rpNo",r.get("referenceNo"));
				System.out.println("rpno--------------------"+tmpFile.get("rpNo"));
				tmpFile.insert();
			}
		}
	}
}
