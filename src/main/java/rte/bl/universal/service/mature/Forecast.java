/*
 * Loads a policy's forecast from ForecastAVTPRP, after checking that the policy exists in the
 * universal life file, and keeps each part of the result in a field for the getters. The
 * constructor does all the work. It unpacks the forecast Vector by position and splits the top-up
 * series into RP and TP rows. Each row holds the policy age as years, months and days, then the
 * amount and a date. The getters return the stored objects themselves.
 */
package rte.bl.universal.service.mature;

import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import rte.bl.universal.service.forecast.ForecastAVTPRP;

import utility.cfile.CFile;

public class Forecast {

	Vector tvec;
	Vector vDcoi;
	Vector vDpf;
	Vector vEP;
	Vector vRider;
	Vector vHoliday;
	Vector topupSeries;
	Vector avRp;
	Vector avTp;
	String[] lastStatus;
	String[] lastLoan;

	/**
	 * A policy missing from the universal life file closes that file and throws before any
	 * forecast is made.
	 */
	public Forecast(String polno, String startDate, String endDate, String polCode) throws Exception {
		Object o = null;
		tvec = new Vector();
		vDcoi = new Vector();
		vDpf = new Vector();
		vEP = new Vector();
		vRider = new Vector();
		vHoliday = new Vector();
		topupSeries = new Vector();
		avRp = new Vector();
		avTp = new Vector();
		ForecastAVTPRP frcav = new ForecastAVTPRP();
		Mrecord ul = CFile.opens("universallife" + "@universal");
		if (!ul.equal(polno)) {
			ul.close();
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00e3\u00aa\u00e8\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec universal"));
		}
		tvec = frcav.forecase( polno,  startDate,  endDate,  polCode);

		// Elements 0 to 7 of the forecast result are, in order: last status, last loan, DCOI, DPF,
		// EP, rider, holiday and top-up series. A policy that lapses within its first years gets
		// no element 7 and keeps an empty top-up series.
		lastStatus = (String[])tvec.elementAt(0);
		lastLoan = (String[])tvec.elementAt(1);
		vDcoi = (Vector)tvec.elementAt(2);
		vDpf = (Vector)tvec.elementAt(3);
		vEP = (Vector)tvec.elementAt(4);
		vRider = (Vector)tvec.elementAt(5);
		vHoliday = (Vector)tvec.elementAt(6);
		if (tvec.size() > 7)
			topupSeries = (Vector)tvec.elementAt(7);
		for(int i=0; i<topupSeries.size();i++) {
			String[] data = (String[]) topupSeries.elementAt(i);
			//[0] = polagey,[1] = polmthYear,[2] = polDayYear,[3] = amount,[4] = startDate;
			System.out.println("data[0] = "+data[0]);
			// An entry whose field 0 is zeros counts as regular premium and is dated at the
			// policy's pay date. Any other entry counts as a top-up and is dated at its own field
			// 0, which also sets its policy age.
			if (M.itis(data[0], '0')) {// rp
				
				String ul_polage = UL.calyymmddPolage(ul.get("effectiveDate"), ul.get("payDate"));
				
				// The policy age string is cut at positions 2 and 4, matching the polagey,
				// polmthYear and polDayYear order of the rows.
				avRp.add(new String[] {ul_polage.substring(0,2),ul_polage.substring(2,4),ul_polage.substring(4),data[3],ul.get("payDate")});
			}else { //add tp					
				String tp_polage = UL.calyymmddPolage(ul.get("effectiveDate"), data[0]);
				avTp.add(new String[] {tp_polage.substring(0,2),tp_polage.substring(2,4),tp_polage.substring(4),data[3],data[0]});
			}
		}	

		ul.close();
	}

	public String[] getLastStatus() {
		return lastStatus;
	}

	public String[] getLastLoan() {
		return lastLoan;
	}

	public Vector getDcoi() {
		return vDcoi;
	}

	public Vector getDpf() {
		return vDpf;
	}

	public Vector getVEP() {
		return vEP;
	}

	public Vector getRider() {
		return vRider;
	}

	public Vector getHoliday() {
		return vHoliday;
	}

	public Vector getTopupSeries() {
		return topupSeries;
	}

	public Vector getAvRp() {
		return avRp; 
	}

	public Vector getAvTp() {
		return avTp;	
	}
}
