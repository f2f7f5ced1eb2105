/*
 * A remote task that looks up a sales person by key, reads the person's license through the
 * citizen ID, and checks for a separate UL license. It returns citizen ID, deposit number, license
 * number, expiry date and a "1"/"0" flag.
 */
package rte.bl.universal.service;

import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class RteCheckULLicense implements Task{
public RteCheckULLicense(){}

	public Result execute(Object param){
		System.out.println(" --------------------- Start /c/rte/bl/universal/service/RteCheckULLicense.java ---------------- ");
		try{
			Object obj[] = (Object[])param;
			String key = (String)obj[0];
			return new Result(checkULLicense(key),0);
		}catch(Exception e){
			return new Result(e.getMessage(),-1);
		}
	}
	String[] checkULLicense(String key)throws Exception{
		String citizenid = "";
		String depositNo = "";
		String licenseNo = "";
		// Each value keeps its default when its lookup fails, so the result always has five
		// elements.
		String expireDate = "00000000";
		String license = "0";
		Mrecord mperson = CFile.opens("person"+"@"+"sales");
		Mrecord mlicense = CFile.opens("license"+"@"+"license");
		Mrecord mlicenseul = CFile.opens("licenseul"+"@"+"license");
		if(mperson.equal(key)){
			citizenid = mperson.get("citizenID");
			depositNo = mperson.get("depositNo");
			if(mlicense.equal(mperson.get("citizenID"))){
				licenseNo = mlicense.get("licenseNo");
				expireDate = mlicense.get("expireDate");
				// The flag becomes "1" only when both the general license and the UL license exist
				// for the citizen ID.
				if(mlicenseul.equal(mperson.get("citizenID")))
					license = "1";
				}
		}
		return new String[]{citizenid,depositNo,licenseNo,expireDate,license};
		
	}
}
