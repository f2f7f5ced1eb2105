/*
 * Builds a yearly maturity file for universal-life policies. execute checks that one non-blank
 * string arrived and passes it to searchScanUMat. That method opens the policy, name and person
 * master files, purges and rebuilds an output file named from that string, and walks every policy
 * in order. Policies that pass the status filter and link to a name and a person record get a
 * maturity date from their plan, and those maturing in the requested year are written out. The
 * boolean result, serialized into a Result with code 0, tells whether the rebuilt file holds any
 * record.
 */
package rte.bl.universal.service.mature;

import insure.Insure;
import insure.PlanSpec;
import insure.TLPlan;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.rteutility.ConvertResult;
import utility.service.ServiceException;

public class ScanUMat implements Task{

	private String accDate;

	public ScanUMat() {
	}	
	
	/**
	 * Result codes are 1 for a bad or blank parameter, 0 with the serialized flag on success, 2
	 * with the message of a ServiceException and -1 with the message of any other exception.
	 */
	public Result execute(Object someObj) {
		Result res = null;
		try {
			if (!CheckParam.checkStringArray(someObj, 1)) {
				res = new Result("Invalid Parameter", 1);
			} else {
				String[] prmString = (String[]) someObj;
				// Any blank element rejects the call, even though only the first element is used
				// afterwards.
				for (int i = 0; i < prmString.length; i++) {
					if (prmString[i].trim().length() == 0) {
						return new Result("Invalid value of key", 1);
					}
				}

				Boolean b = searchScanUMat(prmString[0]);
				res = new Result(ConvertResult.serialize(b), 0);
			}
		} catch (ServiceException serr) {
			System.out.println("search ScanUMat service error = " + serr.getMessage());
			res = new Result(serr.getMessage(), 2);
		} catch (Exception err) {
			System.out.println("search ScanUMat error = " + err.getMessage());
			res = new Result(err.getMessage(), -1);
		}
		return res;
	}

	/**
	 * accDate is compared with the first four characters of each computed matureDate, so it must
	 * be a four-character year; it is also appended to the output file name.
	 */
	public Boolean searchScanUMat(String accDate) throws Exception {
		Mrecord universal = null;
		Mrecord mature = null;
		Mrecord name = null;
		Mrecord person = null;		
		String recBuffer = "";
		String flagUpd = "I";
		System.out.println("accDate = " + accDate);
		try {
			//Check Universal mast file
			String matName = "universallife@universal";
			int fileStatus = Masic.fileStatus(matName);
			// A status below 2 counts as unusable and stops the whole scan with a ServiceException
			// before anything is written.
			if (fileStatus < 2) {
				throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ") + matName);
			} else {
				universal = CFile.opens(matName);
				System.out.println("open universallife ok");
			}
			//Check Name mast file
			matName = "name@mstperson";
			fileStatus = Masic.fileStatus(matName);
			if (fileStatus < 2) {
				throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ") + matName);
			} else {
				name = CFile.opens(matName);
				System.out.println("open name ok");
			}
			//Check person mast file
			matName = "person@mstperson";
			fileStatus = Masic.fileStatus(matName);
			if (fileStatus < 2) {
				throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ") + matName);
			} else {
				person = CFile.opens(matName);
				System.out.println("open person ok");
			}
			//Build mature files
			matName = "mtmatureu" + accDate + "@srvservice";
			System.out.println("matName = " + matName);
			// Purging before building means each run starts from an empty output file, so the
			// final fileSize check reflects only this run.
			Masic.purge(matName);
			CFile.build(matName);
			//Check file after build
			fileStatus = Masic.fileStatus(matName);
			if (fileStatus < 2) {
				throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ") + matName);
			} else {
				System.out.println("open mature ok");
			}
			String endowmentDate = "";
			mature = CFile.opens(matName);
			for ( boolean found = universal.first(); found ; found = universal.next() ) {
				// Policies whose number starts with character code 161 are skipped.
				if (universal.get("policyNo").charAt(0) == 161)
					continue;
				// statuses listed first are skipped; 'L' is skipped while dueDate is before effectiveDate + 2 years
				boolean ok = false;
				// ok starts false. The listed statuses break and leave it false, and every other
				// status reaches default. For 'L', currentDate is effectiveDate with its year
				// raised by 2; if dueDate compares lower the policy is skipped, otherwise control
				// falls through to default. Example: effective year Y with dueDate earlier than
				// the same month and day in Y+2 is skipped.
				switch (universal.get("policyStatus1").charAt(0)) {
					case 'M' :
					case 'S' :
					case 'X' :
					case 'G' :
					case 'V' :
					case 'D' :
					case 'T' :
					case 'W' :
					case 'P' :
					case 'Z' :
					case 'Y' :
						break;
					case 'L' :
						String currentDate = M.addnum(universal.get("effectiveDate").substring(0,4), "2") + universal.get("effectiveDate").substring(4);
						if (M.cmps(universal.get("dueDate"), currentDate) == -1) {
							break;
						}
					default: ok = true;
				}
				if (!ok) 
					continue;

				if (mature.equal(universal.get("policyNo"))) {
					flagUpd = "U";
				}
				// Both lookups must hit: the name record by nameID, then the person record by the
				// name's personID, which supplies birthDate for the maturity calculation.
				if ((name.equal(universal.get("nameID"))) && (person.equal(name.get("personID")))) {
					TLPlan plan = PlanSpec.getPlan(universal.get("planCode"));
					if (plan == null) // endowment year comes from planSpec of planCode.
						continue;
					// Plans with no spec, or whose endowment year for the insured age is 01, are
					// left out.
					if (plan.endowmentYear(universal.get("insuredAge")).equals("01"))
						continue;
					
					// Plan 60 in status U takes its status date as the maturity date instead of
					// the computed one.
					if (universal.get("planCode").equals("60") && universal.get("policyStatus1").equals("U")) {
						endowmentDate = universal.get("policyStatusDate1");
					} else {
						endowmentDate = Insure.matureDate(universal.get("effectiveDate"),
						    plan.endowmentYear(universal.get("insuredAge")), universal.get("planCode"), person.get("birthDate"));
					}
					// matureDate is set on the buffer before the year check. The remaining fields
					// are filled and the record written only when its first four characters equal
					// accDate. Write failures are only logged.
					mature.set("matureDate", endowmentDate);
					System.out.println("policyNo = " + universal.get("policyNo") + ", matureDate = " + endowmentDate);
					if (mature.get("matureDate").substring(0, 4).equals(accDate)) {
						System.out.println("======================= policyNo = " + universal.get("policyNo") + ", matureDate = " + endowmentDate);
						mature.set("branch", universal.get("branch"));
						mature.set("policyNo", universal.get("policyNo"));
						mature.set("policyStatus1", universal.get("policyStatus1"));
						mature.set("policyStatus2", universal.get("policyStatus2"));
						mature.set("policyStatusDate1", universal.get("policyStatusDate1"));
						mature.set("policyStatusDate2", universal.get("policyStatusDate2"));
						mature.set("reserve", "");						
						
						if (flagUpd.equals("I")) {
							if (!mature.insert()) {
								System.out.println("write fail " + universal.get("policyNo"));
							}
						} else {
							if (!mature.update()) {
								System.out.println("write fail " + universal.get("policyNo"));
							}
						}
					}					
				}
			}
			// FALSE when no record was written, so callers can tell an empty year from a filled
			// one.
			if (mature.fileSize() <= 0) {				
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		} catch (ServiceException se) {
			throw new ServiceException(se.getMessage());
		} catch (Exception err) {
			throw new Exception(err.getMessage());
		} finally {
			if (universal != null) {
				universal.close();
			}
			if (mature != null) {
				mature.close();
			}
			if (name != null) {
				name.close();
			}
			if (person != null) {
				person.close();
			}
		}
	}
}
