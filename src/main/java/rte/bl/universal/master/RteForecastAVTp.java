/*
 * Projects only the top-up (TP) balance of a policy to a calculation date, following the same
 * steps as RteForecastAVRp. The starting balance is requested from RteGetAVTp as of calDate, while
 * interest periods still start from the system date. For each COI schedule row, interest at the
 * given rate is added and the row's COI and PF amounts are subtracted.
 */
package rte.bl.universal.master;

import insure.Insure;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.support.DateInfo;
import utility.ul.COI;

public class RteForecastAVTp extends Mrte{

	public boolean paramOK(Object obj){
		return CheckParam.checkStringArray(obj,3);
	}
	String balanceDate="";
	String calDate="";
	String policyNo="";
  String investmentRate ="0";
	public  Object result(Object obj)throws Exception{
		String[] data =(String[])obj;
		policyNo = data[0];
		calDate = data[1];
		investmentRate = data[2];
		String emRate="000.0";
		String forecastTp="";
		Mrecord universal = Masic.opens("universallife@universal");
		Mrecord name = Masic.opens("name@mstperson");
		Mrecord person = Masic.opens("person@mstperson");
		Mrecord extra = Masic.opens("ulextrapremium@universal");
		try{
		// All lookups in the chain must succeed; otherwise an empty string is returned.
		if(universal.equal(policyNo)&&name.equal(universal.get("nameID"))&&person.equal(name.get("personID"))){
			if(extra.great(policyNo+M.stou("\u00aa\u00c7"))&&extra.get("policyNo").compareTo(policyNo)==0&&
				extra.get("extraType").trim().compareTo(M.stou("\u00aa\u00c7"))==0){
					emRate = extra.get("EmRate");
			}
			COI coi = new COI();
			//=============== GET TP
			forecastTp = (String)new RteGetAVTp().result(new String[]{policyNo,calDate});
			//---------- RESULT COI

			Vector coiData=coi.calForecastCOI(universal.get("planCode"),
			                                      universal.get("policyNo"),
			                                      universal.get("effectiveDate"),
			                                      calDate,
			                                      universal.get("insuredAge"),
			                                      person.get("sex"),
			                                      universal.get("sum"),
			                                      emRate);

			Vector pfData =coi.calForecastPF(universal.get("planCode"),
			                                      universal.get("policyNo"),
			                                      universal.get("effectiveDate"),
			                                      calDate);
			// bdate is set only after the schedules are built and then advances to each row's
			// date, so the first interest period runs from today to the first row date.
			String bdate = DateInfo.sysDate();

			for(int i=0;i<coiData.size();i++){
				String[] datas = (String[])coiData.elementAt(i);
				String[] pfDatas = (String[])pfData.elementAt(i);
				forecastTp=M.addnum(forecastTp,Double.toString(Insure.calInterest(bdate,
			                                      datas[0],
			                                      new Double(forecastTp).doubleValue(),
			                                      new Double(investmentRate).doubleValue())),4);
				// Deductions come straight off TP with no floor, so the result can fall below
				// zero.
				forecastTp=M.subnum(forecastTp,datas[1],4);
				forecastTp=M.subnum(forecastTp,pfDatas[1],4);
				bdate = datas[0];
			}
			return forecastTp ;
		}
		return "";
		}finally{
			// All four records are closed whether result returns normally or throws.
			universal.close();
			name.close();
			person.close();
			extra.close();
		}
	}
}
