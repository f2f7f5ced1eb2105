/*
 * Copies a policy's partial withdrawals (date, amount and surrender charge) into a temp table
 * keyed by policy and withdrawal date. It takes partialwithdraw records under key "U" + policy
 * whose transactionDate falls from startDate through calDate. makeReport sets policy, calDate and
 * startDate, calls startSearch, then writes the report and records status 1, or 9 on failure.
 */
package rte.bl.universal.service.forecast;

import manit.M;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class GetAllWithdrawalByFile implements InterfaceRpt {

	String policy;
	/**
	 * Upper bound for transactionDate: today, or an earlier cutoff from args[4].
	 */
	String calDate;
	/**
	 * Lower bound for transactionDate: the effective date, replaced by the holiday start date only
	 * when an earlier cutoff is given.
	 */
	String startDate = "";
	TempMasicFile tmpFile;

	public void makeReport(String args[]) throws Exception {
		System.out.println(" ========== GetAllWidrawalByFile  ================ ");
		if (args[0].compareTo("false") == 0)
			PublicRte.setRemote(false);
		else
			PublicRte.setRemote(true);

		String appServer = args[1];
		System.out.println(" appserv = " + args[1]);
		String fileName = args[2];
		System.out.println(" filename = " + args[2]);
		System.out.println(" args = " + args.length);
		policy = args[3];
		calDate = DateInfo.sysDate();
		// This lookup is outside the try, so Policy Not Found here reaches the caller without a
		// status 9 record.
		Mrecord _Master = CFile.opens("universallife@universal");
		if (!_Master.equal(policy))
			throw new Exception(M.stou("Policy Not Found ") + policy);
		startDate = _Master.get("effectiveDate");

		// args[4] is used only when it sorts before the current yyyymm as text, and only then is
		// the holiday start date consulted.
		if (args.length == 5)
			if (args[4].compareTo(calDate.substring(0, 6)) < 0) {
				calDate = args[4];
				String sdate = GetAllDeductAVByFile.getStartFormHoliday(_Master
						.get("policyNo"));
				if (sdate.trim().length() == 8)
					startDate = sdate;
			}
		try {
			startSearch();
			System.out.println("End startSearch process! ");
			RteRpt.recToTemp(tmpFile, fileName);
			System.out.println("write temp --> complete");
			RteRpt.insertReportStatus(appServer, fileName, 1);
			tmpFile.close();
		} catch (Exception e) {
			RteRpt.errorToTemp(e.getMessage().getBytes(), fileName);
			RteRpt.insertReportStatus(appServer, fileName, 9);
		}
	}

	public void startSearch() throws Exception {
		String validTempFieldName[] = { "policyNo", "withdrawalDate",
				"withdrawAmount", "surenderCharge" };
		int tempFieldSize[] = { 8, 8, 13, 13 };
		tmpFile = new TempMasicFile("rptuniversal", validTempFieldName,
				tempFieldSize);
		String[] tmpKey = new String[2];
		tmpKey[0] = "policyNo";
		tmpKey[1] = "withdrawalDate";
		tmpFile.keyField(true, true, tmpKey);
		tmpFile.buildTemp();
		Mrecord _Master = CFile.opens("universallife@universal");
		if (!_Master.equal(policy))
			throw new Exception(M.stou("Policy Not Found ") + policy);

		Mrecord partialwithdraw = CFile.opens("partialwithdraw@universal");
		// Keys begin with the policy type "U" followed by the policy number.
		boolean found = partialwithdraw.equalGreat("U" + policy);
		while (found) {
			// Rows before startDate are skipped and the cursor advances, and this check runs
			// before the key check.
			if (partialwithdraw.get("transactionDate").compareTo(startDate) < 0) {
				found = partialwithdraw.next();
				continue;
			}
			if (("U" + policy).compareTo(partialwithdraw.get("policyType")
					+ partialwithdraw.get("policyNo")) != 0)
				break;
			// The first transaction after calDate ends the scan.
			if (partialwithdraw.get("transactionDate").compareTo(calDate) > 0)
				break;
			tmpFile.set("policyNo", policy);
			tmpFile.set("withdrawalDate", partialwithdraw
					.get("withdrawalDate"));
			tmpFile
					.set("withdrawAmount", partialwithdraw
							.get("withdrawAmount"));
			tmpFile.set("surenderCharge", partialwithdraw
					.get("surenderCharge"));
			// The result of insert is not checked, so a rejected row does not stop the scan.
			tmpFile.insert();
			found = partialwithdraw.next();
		}
	}
}
