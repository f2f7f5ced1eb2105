/*
 * Builds an Illustration for a Unit Link plan from the underwriting files of month yymm. It
 * follows the same three steps as the UL builder: the application, then hrid top-up rows, then
 * extra rates. It also fills the regular-saving fields from rows keyed with "RSP". The parameter
 * holds yymm first and the application number second.
 */
package rte.bl.universal.illustration;

import insure.PlanType;
import insure.RiderType;

import manit.M;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;

import utility.cfile.CFile;
import utility.prename.Prename;
import utility.ul.Illustration;

public class CreateFromULIPAppln extends Mrte{

	public boolean paramOK(Object param){
		return CheckParam.checkStringArray(param, (short)0);
	}
	public Object result(Object param) throws Exception {

		String[] p = (String[])param;
		String yymm = p[0] ;
		String applicationNo = p[1];
		Mrecord mrApp = CFile.opens("cunderwrite", "appln"+yymm);
		if(!mrApp.equal(applicationNo)) exit(M.stou("ไม่พบข้อมูลคำขอ"));
		if(!PlanType.isULIP(mrApp.get("planCode"))) exit(M.stou("ไม่ใช่แบบประกัน Unit Link"));

System.out.println("Illustration");
		/*step.1 set values from application.*/
		Illustration out = new Illustration();
		out.illustID = "";
		out.planCode = mrApp.get("planCode");
		out.preName = Prename.getAbb(mrApp.get("preName"));
		out.firstName = mrApp.get("firstName");
		out.lastName = mrApp.get("lastName");
		out.sex = mrApp.get("sex");
		out.age = mrApp.get("insureAge");
		out.mode = mrApp.get("mode");
		out.sumAssured = mrApp.get("lifeSum");
		out.regular = mrApp.get("lifePremium");
		out.topup = "0";
		out.topupType = "N";
		out.rateEM = "0";

		/*step.2 set value from appln hrid.*/
		Mrecord mrHrid = CFile.opens("underwrite", "hrid"+yymm);
		// A single "TP" row holds the top-up. Its type is "1" for single-premium Unit Link plans
		// and "Y" for the others.
		if(mrHrid.equal(applicationNo+"TP")){

System.out.println("TOP UP");
			if(PlanType.isULIPSingle(mrApp.get("planCode"))){

				out.topup = mrHrid.get("premium");
				out.topupType = "1";
			}else{

				out.topup = mrHrid.get("premium");
				out.topupType = "Y";
			}
		}

System.out.println("RSP "+mrHrid.equal(applicationNo+"RSP"));
		// Without an "RSP" row, the RSP premium and sum default to nine zeros. rsp_EM starts at
		// "000" either way.
		if(mrHrid.equal(applicationNo+"RSP")){

			out.rspPremium = mrHrid.get("premium");
			out.rspSum = mrHrid.get("sum");
			out.rsp_EM = "000";
		}else{
			out.rspPremium = "000000000";
			out.rspSum = "000000000";
			out.rsp_EM = "000";
		}

		/*step.3 set value from appln extra.*/
		Mrecord mrExtra = CFile.opens("underwrite", "extra"+yymm);
		if(mrExtra.equal(applicationNo+RiderType.LIFE))
			out.rateEM = M.multiply(mrExtra.get("EmRate"), "1", 0);
		// The RSP EM rate, if present, overwrites the "000" default. A separate extra row keyed
		// with "RSP" supplies it, independent of the life rider rate.
		if(mrExtra.equal(applicationNo+"RSP"))
			out.rsp_EM = M.multiply(mrExtra.get("EmRate"), "1", 0);

		return out;
	}
}
