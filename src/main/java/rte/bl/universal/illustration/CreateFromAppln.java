/*
 * Builds an Illustration for a UL plan from the underwriting files of month yymm. It reads the
 * application first, then optional top-up rows from the hrid file and the extra rate from the
 * extra file. Each optional row is keyed by the application number plus a suffix.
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

public class CreateFromAppln extends Mrte{

	public boolean paramOK(Object param){
		return CheckParam.checkStringArray(param, (short)0);
	}
	public Object result(Object param) throws Exception {

		// The parameter holds yymm first and the application number second. yymm is appended to
		// each file name to pick the monthly file.
		String[] p = (String[])param;
		String yymm = p[0]
			, applicationNo = p[1];
		Mrecord mrApp = CFile.opens("cunderwrite", "appln"+yymm);
		if(!mrApp.equal(applicationNo)) exit(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a4\u00d3\u00a2\u00cd"));
		if(!PlanType.isUL(mrApp.get("planCode"))) exit(M.stou("\u00e4\u00c1\u00e8\u00e3\u00aa\u00e8\u00e1\u00ba\u00ba\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9 UL"));

		/*step.1 set values from application.*/
		Illustration out = new Illustration();
		// An empty illustID marks an illustration that has not been stored yet.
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
		// These defaults stay in place when the hrid or extra file has no matching row.
		out.topup = "0";
		out.topupType = "N";
		out.rateEM = "0";

		/*step.2 set value from appln hrid.*/
		Mrecord mrHrid = CFile.opens("underwrite", "hrid"+yymm);
		if(mrHrid.equal(applicationNo+"TO1")){

			out.topup = mrHrid.get("premium");
			out.topupType = "1";
		}
		// Checked after "TO1", so if both rows exist, the "TOF" premium and type "Y" win.
		if(mrHrid.equal(applicationNo+"TOF")){

			out.topup = mrHrid.get("premium");
			out.topupType = "Y";
		}

		/*step.3 set value from appln extra.*/
		Mrecord mrExtra = CFile.opens("underwrite", "extra"+yymm);
		// The EM rate is read only from the extra row for the life rider code, and passed through
		// M.multiply with factor "1".
		if(mrExtra.equal(applicationNo+RiderType.LIFE)) out.rateEM = M.multiply(mrExtra.get("EmRate"), "1", 0);

		return out;
	}
}
