/*
 * Projects a universal-life policy's total account value to a calculation date by carrying its
 * regular-premium (RP) and top-up (TP) balances through the schedules built by COI. The starting
 * balances come from RteGetAVRp and RteGetAVTp as of today. For each schedule row, interest
 * accrues on both balances and that row's amounts are deducted, RP first. The two balances are
 * then summed, and interest from the last row date to calDate is added.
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

public class RteForecastAV extends Mrte{

	public boolean paramOK(Object obj){
		return CheckParam.checkStringArray(obj,3);
	}
	String balanceDate="";
	/**
	 * policyNo, calDate and investmentRate are overwritten from the input array on every call to
	 * result.
	 */
	String calDate="";
	String policyNo="";
	String investmentRate ="0";
	public  Object result(Object obj)throws Exception{
		String[] data =(String[])obj;
		policyNo = data[0];
		calDate = data[1];
		investmentRate = data[2];
		String emRate="000.0";
		String forecastRp="",forecastTp="";
		Mrecord universal = Masic.opens("universallife@universal");
		Mrecord name = Masic.opens("name@mstperson");
		Mrecord person = Masic.opens("person@mstperson");
		Mrecord extra = Masic.opens("ulextrapremium@universal");
		try{
		// Each lookup feeds the next: the universal record by policyNo, then the name by its
		// nameID, then the person by the name's personID (needed for sex). If any lookup fails,
		// result returns "0.0".
		if(universal.equal(policyNo)&&name.equal(universal.get("nameID"))&&person.equal(name.get("personID"))){
			// bdate starts at the system date and marks the start of each interest period. It
			// moves to each row's date at the end of the loop.
			String bdate =DateInfo.sysDate();
			// The extra-premium record is used only if it belongs to the same policy and its
			// trimmed extraType equals the fixed suffix used to position it. Otherwise emRate
			// keeps "000.0".
			if(extra.great(policyNo+M.stou("\u00aa\u00c7"))&&extra.get("policyNo").compareTo(policyNo)==0&&
				extra.get("extraType").trim().compareTo(M.stou("\u00aa\u00c7"))==0){
					emRate = extra.get("EmRate");
			}
			COI coi = new COI();
			//=============== GET RP
			forecastRp = (String)new RteGetAVRp().result(new String[]{policyNo,bdate});
			//=============== GET TP
			forecastTp = (String)new RteGetAVTp().result(new String[]{policyNo,bdate});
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
			String xx="0",interest="0",coiShould="0",coiPayed="0",returnPremium="0",transAmount="0";
			// coiData drives the loop and pfData is read at the same index, so pfData needs at
			// least as many rows as coiData.
			for(int i=0;i<coiData.size();i++){
				String[] datas = (String[])coiData.elementAt(i);
				String[] pfDatas = (String[])pfData.elementAt(i);
				// Interest on the RP balance from bdate to the row date datas[0], at
				// investmentRate, is added at 4 decimals. The TP balance gets the same treatment
				// next.
				forecastRp=M.addnum(forecastRp,Double.toString(Insure.calInterest(bdate,
			                                      datas[0],
			                                      new Double(forecastRp).doubleValue(),
			                                      new Double(investmentRate).doubleValue())),4);
				forecastTp=M.addnum(forecastTp,Double.toString(Insure.calInterest(bdate,
			                                      datas[0],
			                                      new Double(forecastTp).doubleValue(),
			                                      new Double(investmentRate).doubleValue())),4);
				// each deduction is taken from RP first, the shortfall from TP
				coiShould = datas[1];
				// Example: RP 100 and a deduction of 150 leave RP at 0 and take the remaining 50
				// from TP. If RP is already 0, the whole 150 comes from TP. The PF amount below
				// follows the same rule.
				if(M.cmps(forecastRp,coiShould)>=0){
					forecastRp = M.subnum(forecastRp,coiShould,4);
				}else{
					if(M.itis(forecastRp,'0')){
						forecastTp=M.subnum(forecastTp,coiShould,4);
					}else{
						String res = M.subnum(coiShould,forecastRp,4);
						forecastRp="0";
						forecastTp = M.subnum(forecastTp,res,4);
					}
				}
				coiPayed = pfDatas[1];
				if(M.cmps(forecastRp,coiPayed)>=0){
					forecastRp = M.subnum(forecastRp,coiPayed,4);
				}else{
					if(M.itis(forecastRp,'0')){
						forecastTp=M.subnum(forecastTp,coiPayed,4);
					}else{
						String res = M.subnum(coiPayed,forecastRp,4);
						forecastRp="0";
						forecastTp = M.subnum(forecastTp,res,4);
					}
				}
				returnPremium="0";
				if(M.cmps(forecastRp,returnPremium)>=0){
					forecastRp = M.subnum(forecastRp,returnPremium,4);
				}else{
					if(M.itis(forecastRp,'0')){
						forecastTp=M.subnum(forecastTp,returnPremium,4);
					}else{
						String res = M.subnum(returnPremium,forecastRp,4);
						forecastRp="0";
						forecastTp = M.subnum(forecastTp,res,4);
					}
				}
				transAmount="0";
				if(M.cmps(forecastRp,transAmount)<=0){
					forecastRp="0";
					if(M.itis(forecastRp,'0')){
						forecastTp=M.subnum(forecastTp,transAmount,4);
					}
				}else{
					forecastRp = M.subnum(forecastRp,transAmount,4);
				}

				bdate = datas[0];
			}
			// The balances are combined at 2 decimals. Interest up to calDate is added only to a
			// positive total, and a result at or below zero is returned as "0.00".
			forecastRp = M.addnum( forecastRp , forecastTp , 2 );
			String interestAt = "0";
	    if( M.cmps( forecastRp , "0" )>0 )
                interestAt = Double.toString( Insure.calInterest(  bdate ,  calDate ,
				     new Double( forecastRp ).doubleValue() ,
				     new Double( investmentRate ).doubleValue() ) );
                    String result = M.addnum( forecastRp , interestAt , 2 );
                    if( M.cmps( result , "0" )<=0 ) result ="0.00";
                        return result;
		}
		return "0.0";
		}finally{
			// All four records are closed on both return paths and when an exception is thrown.
			universal.close();
			name.close();
			person.close();
			extra.close();
		}
	}
}
