/*
 * Projects a policy's account value to calDate. It adds the results of RteGetAVRp and RteGetAVTp
 * at today's date to four decimals. Each forecast cost-of-insurance amount and policy fee from COI
 * is then subtracted. It returns "" when the policy, its name record or its person record is not
 * found. The finally block closes all four files on every path, including exceptions.
 */
package rte.bl.universal.master;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.support.DateInfo;
import utility.ul.COI;

public class RtePredictAVRpTp extends Mrte {
	public boolean paramOK(Object param) {
		return CheckParam.checkStringArray(param, 2);
	}

	String balanceDate = "";
	String calDate = "";
	String policyNo = "";
	String investmentRate = "0";
	public Object result(Object object) throws Exception {
		String param[] = (String[]) object;
		policyNo = param[0];
		calDate = param[1];
		if (param.length > 2)
			investmentRate = param[2];
		
		Mrecord ulFile = Masic.opens("universallife@universal");
		Mrecord name = Masic.opens("name@mstperson");
		Mrecord person = Masic.opens("person@mstperson");
		Mrecord exFile = Masic.opens("ulextrapremium@universal");
		try {
		
		if (ulFile.equal(policyNo) && name.equal(ulFile.get("nameID"))
				&& person.equal(name.get("personID"))) { 
			// rate stays "000.0" unless the policy has an ulextrapremium row of the given
			// extraType, in which case that row's EmRate is used.
			String rate = "000.0";
			if(exFile.great(policyNo+M.stou("\u00aa\u00c7")) && 
					exFile.get("policyNo").compareTo(policyNo)==0 &&
					exFile.get("extraType").trim().compareTo(M.stou("\u00aa\u00c7"))==0)
				rate = exFile.get("EmRate");
			
			COI instance = new COI();
			String sysDate = DateInfo.sysDate();
			// Both balances are taken at sysDate, so the projection starts from today's value, not
			// from a balance at calDate.
			String initialBalance = (String) new RteGetAVRp().result(new String[] {policyNo,sysDate});
			initialBalance = M.addnum( initialBalance , 
									   (String) new RteGetAVTp().result(new String[] {policyNo,sysDate}),
									   4 );
			Vector forecastCOI = 
					instance.calForecastCOI(ulFile.get("planCode"),
									ulFile.get("policyNo"),
									ulFile.get("effectiveDate"),
									calDate,						
									ulFile.get("insuredAge"),
									person.get("sex"),
									ulFile.get("sum"),
									rate);
			String sysDate1 = sysDate;
			Vector forecastPF = 
					instance.calForecastPF(ulFile.get("planCode"),
									ulFile.get("policyNo"),
									ulFile.get("effectiveDate"),
									calDate);
			
			/**
			 *  SUBTRACT COI AND POLICY FEE
			 */
			for (int i = 0 ; i < forecastCOI.size() ; i++) {
				String[] a_coi = (String[]) forecastCOI.elementAt(i);
				// forecastPF is read at the same index as forecastCOI, so it must hold at least as
				// many entries.
				String[] pff = (String[]) forecastPF.elementAt(i);
				while (M.cmps(sysDate1,a_coi[0])<=0) 
				{
					sysDate1 = M.nextdate(sysDate1,1);
				}
				// Element 1 of each COI entry and each fee entry is subtracted, each step rounded
				// to four decimals.
				initialBalance = M.subnum(M.subnum( 
										initialBalance,
										a_coi[1], 4),
										pff[1],
										4
										);
			}
			
			return initialBalance;
		}
		return "";
		} finally {
			ulFile.close();
			name.close();
			person.close();
			exFile.close();
		}
	}
}
