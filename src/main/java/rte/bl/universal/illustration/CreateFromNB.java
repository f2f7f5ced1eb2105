/*
 * Builds an Illustration for a UL plan from the branch new-business files. nbapplication supplies
 * the plan and mode, nbinsured supplies the insured's details, and nbrider supplies the sum,
 * premium and top-up. It exits if the application or insured row is missing or the plan is not UL.
 * The EM rate comes from the underwriting extra file only when the branch record links to an
 * underwriting application.
 */
package rte.bl.universal.illustration;

import insure.PlanType;
import insure.RiderType;

import manit.M;
import manit.Mrecord;

import rte.Mrte;

import utility.cfile.CFile;
import utility.prename.Prename;
import utility.ul.Illustration;

public class CreateFromNB extends Mrte{

	public boolean paramOK(Object param){
		// Unlike the sibling builders, this one takes a single String application number rather
		// than an array.
		return param instanceof String;
	}

	public Object result(Object param) throws Exception {

		String applicationNo = param.toString();
		Mrecord mrNBA = CFile.opens("cbranch", "nbapplication")
			, mrNBI = CFile.opens("cbranch", "nbinsured");
		if(!mrNBA.equal(applicationNo)) exit(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a4\u00d3\u00a2\u00cd"));
		if(!PlanType.isUL(mrNBA.get("planCode"))) exit(M.stou("\u00e4\u00c1\u00e8\u00e3\u00aa\u00e8\u00e1\u00ba\u00ba\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9 UL"));
		if(!mrNBI.equal(applicationNo)) exit(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00bc\u00d9\u00e9\u00e0\u00cd\u00d2\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9"));

		/*step.1 set values from NB*/
		Illustration out = new Illustration();
		out.illustID = "";
		out.planCode = mrNBA.get("planCode");
		out.preName = Prename.getAbb(mrNBI.get("preName"));
		out.firstName = mrNBI.get("firstName");
		out.lastName = mrNBI.get("lastName");
		out.sex = mrNBI.get("sex");
		out.age = mrNBI.get("age");
		out.mode = mrNBA.get("mode");
		// Sum and regular premium stay "0" unless a life rider row exists.
		out.sumAssured = "0";
		out.regular = "0";
		out.topup = "0";
		out.topupType = "N";
		out.rateEM = "0";
		/*step.2 set value from NB rider*/
		Mrecord mrRider = CFile.opens("cbranch", "nbrider");
		// Each equal repositions the same nbrider record, so the order matters. A "TOF" row
		// checked later overrides a "TO1" top-up.
		if(mrRider.equal(applicationNo+RiderType.LIFE)){

			out.sumAssured = mrRider.get("sum");
			out.regular = mrRider.get("premium");
		}
		if(mrRider.equal(applicationNo+"TO1")){

			out.topup = mrRider.get("premium");
			out.topupType = "1";
		}
		if(mrRider.equal(applicationNo+"TOF")){

			out.topup = mrRider.get("premium");
			out.topupType = "Y";
		}
		/*step.3 extra rate from the underwriting application, if any.*/
		if(!M.itis(mrNBA.get("applicationNo"), '0')){

			// The monthly file is chosen by the branch record's yymm. It is keyed by the
			// underwriting application number, not the branch application number.
			Mrecord mrExtra = CFile.opens("underwrite", "extra"+mrNBA.get("yymm"));
			if(mrExtra.equal(mrNBA.get("applicationNo")+RiderType.LIFE))
				out.rateEM = M.multiply(mrExtra.get("EmRate"), "1", 0);
		}
		return out;
	}
}
