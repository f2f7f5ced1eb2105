/*
 * Copies a policy's other account-value transactions into a temp table. For every month from the
 * policy's start month through the cutoff month, it reads that month's ulstatement file. It keeps
 * the policy's transactions dated on or before sysDate whose type is neither excluded nor outside
 * UL's debit and credit classes. makeReport handles arguments, cutoff and status as the interest
 * report does, and must set policy and sysDate before startSearch runs.
 */
package rte.bl.universal.service.forecast;

import insure.UL;

import manit.M;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class GetAllOtherByFile implements InterfaceRpt {
	String policy;
	Mrecord interest;
	Mrecord interestpm;
	TempMasicFile tmpFile;

	public void makeReport(String[] args) throws Exception {
		System.out.println(" ========== GetAllOtherByFile  ================ ");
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
		sysDate = DateInfo.sysDate();
		// A cutoff in args[4] is used only when it sorts before the current yyyymm as text.
		if (args.length == 5)
			if (args[4].compareTo(sysDate.substring(0, 6)) < 0)
				sysDate = args[4];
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

	String sysDate = "";

	public void startSearch() throws Exception {
		String validTempFieldName[] = { "policyNo", "transactionDate",
				"premiumType", "topupPayDate", "transactionType", "amount" };
		int tempFieldSize[] = { 8, 8, 2, 8, 4, 13 };
		tmpFile = new TempMasicFile("rptuniversal", validTempFieldName,
				tempFieldSize);
		// Rows are keyed by policy, premium type, top-up pay date and transaction date.
		String[] tmpKey = new String[4];
		tmpKey[0] = "policyNo";
		tmpKey[1] = "premiumType";
		tmpKey[2] = "topupPayDate";
		tmpKey[3] = "transactionDate";
		tmpFile.keyField(true, true, tmpKey);
		tmpFile.buildTemp();
		Mrecord universallife = CFile.opens("universallife@universal");
		if (!universallife.equal(policy))
			throw new Exception(M.stou("Policy Not Found ") + policy);

		// Only yyyymm matters here, and it picks the first statement file. A holiday start date of
		// eight characters takes precedence. There is no per-day lower bound.
		String effectiveDate_yearMonth = universallife.get("effectiveDate")
				.substring(0, 6);
		String sdate = GetAllDeductAVByFile
				.getStartFormHoliday(universallife.get("policyNo"));
		if (sdate.trim().length() == 8) {
			effectiveDate_yearMonth = sdate.substring(0, 6);
		}
		String currentDate_yearMonth = sysDate.substring(0, 6);

		// Months advance by appending day 01 and keeping the first six characters of
		// DateInfo.nextMonth. For example, 202312 is passed as 20231201.
		for (String startMonth = effectiveDate_yearMonth; startMonth
				.compareTo(currentDate_yearMonth) <= 0; startMonth = DateInfo
				.nextMonth(startMonth + "01").substring(0, 6)) {
			System.out.println("startMonth in GetPremiumAndAVByFile-----------"
					+ startMonth);
			searchOtherFromStatement(startMonth, policy);
		}
	}

	private void searchOtherFromStatement(String startMonth, String policy)
			throws Exception {
		Mrecord interestStatement = CFile.opens("ulstatement" + startMonth
				+ "@universal");
		// Positions at the first key not below the policy number. The check below ends the scan at
		// the next policy.
		boolean found = interestStatement.equalGreat(policy);

		while (found) {
			if (policy.compareTo(interestStatement.get("policyNo")) != 0)
				break;
			// skip future transactions, excluded types and entries that are neither debit nor credit
			if ((sysDate.compareTo(interestStatement.get("transactionDate")) < 0)
					|| (interestStatement.get("transactionType").compareTo("COI") == 0)
					|| (interestStatement.get("transactionType")
							.compareTo("FEE") == 0)
					|| (interestStatement.get("transactionType")
							.compareTo("EPU") == 0)
					|| (interestStatement.get("transactionType")
							.compareTo("DRDP") == 0)
					|| (interestStatement.get("transactionType")
							.compareTo("PWD") == 0)
					|| (interestStatement.get("transactionType")
							.compareTo("LTB") == 0)
					|| (interestStatement.get("transactionType")
					.compareTo("TDPM") == 0) 
					|| (interestStatement.get("transactionType")
					.compareTo("PM") == 0)
					|| (interestStatement.get("transactionType").compareTo(
							"INT") == 0)
					|| ((!UL.isDebit(interestStatement.get("transactionType")) && (!UL
							.isCredit(interestStatement.get("transactionType")))))) {
				// The cursor must advance before continue, or the same record would be read again
				// forever.
				found = interestStatement.next();
				continue;
			}
			tmpFile.set("policyNo", policy);
			tmpFile.set("premiumType", interestStatement.get("premiumType"));
			tmpFile.set("topupPayDate", interestStatement.get("topupPayDate"));
			tmpFile.set("transactionDate", interestStatement
					.get("transactionDate"));
			tmpFile.set("transactionType", interestStatement
					.get("transactionType"));
			// The payment is stored at two decimals in the 13-character amount field.
			String str = M.addnum(interestStatement.get("payment"), "0.00", 2);
			tmpFile.set("amount", str);
			// The result of insert is not checked, so a rejected row does not stop the scan.
			tmpFile.insert();
			found = interestStatement.next();
		}

	}

}
