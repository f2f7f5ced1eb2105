/*
 * Finds the most recent suitable COI statement record for a policy and returns it, with its
 * layout, as a Vector. getLastCOI walks monthly statement files backward from the current month
 * until a match is found or a file cannot be opened. execute wraps the result in a Result, with
 * code 0 on success and code -1 with the error message on failure.
 */
package rte.bl.universal.service.surrender;

import java.util.Vector;

import manit.Layout;
import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.claim.CF;
import utility.support.DateInfo;

public class RteCOI implements Task {
	
	public Result execute(Object arg0) {
		try {
			String[] str = (String[]) arg0;
			Vector vtt = getLastCOI(str[0], str[1]);
			return new Result(vtt, 0);
		} catch (Exception rte) {
			return new Result(rte.getMessage(), -1);
		}
	}
	public Vector getLastCOI(String policyNo, String calDate) throws Exception{
		Mrecord statf = null;
		Record rec = null;
		boolean found = false;

		String stat = "ulstatement";
		String curDate = DateInfo.sysDate();
		// Each pass opens one month's file, named with the YYYYMM of curDate, then steps back a
		// month when nothing matched.
		while (true) {
			stat = "ulstatement" + curDate.substring(0,6) + "@universal";
			if (CF.errorFileStatus(Masic.fileStatus(stat)))
				break;
			statf = CFile.opens(stat);
			for (boolean st = statf.great(policyNo); st && statf.get("policyNo").compareTo(policyNo) == 0; st = statf.next()) {
				if (statf.get("transactionType").compareTo("COI") == 0
					&& M.itis(statf.get("linkYYYYMM"), '0')){
					System.out.println("policyNo="+policyNo+" transactionDate="+statf.get("transactionDate")+
						" endOfDate=" + statf.get("endOfDate") + " calDate=" + calDate);
					// Only COI records whose linkYYYYMM is all zeros are considered. With calDate
					// 20240315 and records in scan order ending 20240430, 20240331 and 20240229,
					// rec becomes 0430, then 0331, and the 0229 record stops the scan while rec
					// stays 0331.
					if (statf.get("endOfDate").compareTo(calDate) <0){
						found = true;
						System.out.println("rec=" + rec);
						if (rec == null)
							rec = statf.copy();
						break;
					}else{
						rec = statf.copy();
						System.out.println("rec.transactionDate="+rec.get("transactionDate"));
					}
				}
			}
			if (found)
				break;
			curDate = DateInfo.nextMonth(curDate, -1);
			statf.close();
		}

		// create return vtt
		Vector vtt = new Vector();
		Layout layout = rec.layout();
		String[] fieldName = layout.fieldName();
		int[] len = new int[fieldName.length];
		int[] dec = new int[fieldName.length];
		char[] typ = new char[fieldName.length];
		for (int i=0; i<fieldName.length; i++) {
			len[i] = layout.length(fieldName[i]);
			dec[i] = layout.scale(fieldName[i]);
			typ[i] = layout.type(fieldName[i]);
		}
		// The element order is field names, types, lengths, scales and raw record bytes, so the
		// caller can rebuild the record.
		vtt.addElement(fieldName);	// (0)
		vtt.addElement(typ);	// (1)
		vtt.addElement(len);	// (2)
		vtt.addElement(dec);	// (3)
		vtt.addElement(rec.getBytes());
		return vtt;		
	}
}
