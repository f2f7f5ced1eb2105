/*
 * Produces a report of partial withdrawals for one submitting branch and policy type whose
 * transactionDate lies between a start date and the accounting date. makeReport reads seven
 * arguments and builds a temporary keyed file with createTemp. It walks partialwithdraw@universal
 * in key 1 order from the branch, finds the holder's name through universallife and name, and
 * inserts one row per match. A non-empty result is copied to the report stream with status 1;
 * otherwise status 2 is recorded, 8 for a wrong argument count and 9 on any exception.
 */
package rte.bl.universal.service.partialwithdraw;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;

public class RteReportDailyPartial implements InterfaceRpt{
	String accDate;
	String sdate;
	String edate;
	String branch;
	String appserv;
	String streamName;
	String tempName;
	String type;
	TempMasic tempMas = null;
	Mrecord tempFile = null;

	public RteReportDailyPartial() {

	}

	public void makeReport(String[] args) throws Exception {
		try {
			// The args layout is 0 remote flag, 1 application server, 2 stream name, 3 accounting
			// (end) date, 4 branch, 5 policy type and 6 start date.
			PublicRte.setRemote(args[0].compareTo("true") == 0);
			appserv = args[1];
			streamName = args[2];
			System.out.println("length =====>" + args.length);
			// appserv and streamName are read before the count check so that status 8 can still be
			// reported against them.
			if (args.length != 7) {
				RteRpt.insertReportStatus(appserv, streamName, 8);
				return;
			}

			System.out.println("ReportDailyPartial -> args = ");
			for (int i = 0; i < args.length; i++) {
				System.out.print("i = " + i + " -> " + args[i] + " ");
			}
			System.out.println();
			branch = args[4];
			accDate = args[3];
			type = args[5];
			sdate = args[6];			

			System.out.println("BranchCode = " + branch + "\tStratDate = " + sdate + "\tEndDate = " + accDate);

			tempMas = createTemp();
			Mrecord partial = CFile.opens("partialwithdraw@universal");
			partial.start(1);
			System.out.println("Open File partialwithdraw@universal Start Key 1 Success");			
			Mrecord nameFile = CFile.opens("name@mstperson");
			System.out.println("Open File name@mstperson Success");			
			Mrecord universal = CFile.opens("universallife@universal");
			System.out.println("Open File universallife@universal Success");			
			
			// great positions the cursor from branch in key 1 order. The loop stops at the first
			// record whose submitBranch differs, so it depends on key 1 grouping records by
			// submitBranch.
			boolean found = partial.great(branch);
			while (found && partial.get("submitBranch").equals(branch)) {
				if (partial.get("policyType").equals(type)) {
					// Both bounds are inclusive, with accDate as the upper limit and sdate as the
					// lower limit.
					if (M.cmps(partial.get("transactionDate"), accDate) <= 0) {
						if (M.cmps(partial.get("transactionDate"), sdate) >= 0) {
							String fName = "";
							String lName = "";
							// If the policy or name record is missing, both name parts stay empty
							// and policyName becomes a single space.
							if (universal.equal(partial.get("policyNo"))) {
								if (nameFile.equal(universal.get("nameID"))) {
									fName = nameFile.get("firstName").trim();
									lName = nameFile.get("lastName").trim();
								}							
							}
							
							tempMas.set("transactionDate", partial.get("transactionDate"));
							tempMas.set("policyNo", partial.get("policyNo"));
							tempMas.set("seq", partial.get("seqNo"));
							tempMas.set("policyName", fName + " " + lName);
							System.out.println("Insert AV Success");
							tempMas.set("av", partial.get("withdrawAv"));
							System.out.println("Insert AV Success");
							tempMas.set("surenderCharge", partial.get("surenderCharge"));
							System.out.println("Insert SC Success");
							tempMas.set("withdrawAmount", partial.get("withdrawAmount"));
							tempMas.insert();
						}
					}
				}
				found = partial.next();
			}
			partial.close();
			nameFile.close();
			universal.close();
			// tempFile is assigned only after the scan completes. An exception earlier leaves it
			// null, and the finally block then skips the purge and remove.
			tempFile = tempMas.file();
			tempName = tempMas.name();
			System.out.println("tempName = " + tempName);
			System.out.println("RptPartialWithdraw tempFile.fileSize = " + tempFile.fileSize());
			if (tempFile.fileSize() > 0) { // Data is valid
				System.out.println("streamName = " + streamName + ", appserv = " + appserv);
				System.out.println("tempFile name = " + tempFile.name());
				RteRpt.recToTemp(tempFile, streamName);
				System.out.println("write record ----complete");
				RteRpt.insertReportStatus(appserv, streamName, 1);
				System.out.println("write status report ----complete");
			} else { // Data is invalid
				RteRpt.insertReportStatus(appserv, streamName, 2);
			}
		} catch (Exception err) {
			RteRpt.insertReportStatus(appserv, streamName, 9);			
		} finally {
			if (tempFile != null) {
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}
	}

	/**
	 * The three field arrays are parallel by index and match the names set in makeReport. The
	 * single key combines transactionDate, policyNo and seq, so a row is identified by date,
	 * policy and sequence.
	 */
	public TempMasic createTemp() {
		TempMasic tempMas = null;
				
		String[] fieldName = new String[]{/*0*/"transactionDate", /*1*/"policyNo", /*2*/"seq", /*3*/"policyName", /*4*/"av", /*5*/"surenderCharge", /*6*/"withdrawAmount"};
		int[] fieldSize = new int[]{/*0*/8, /*1*/8, /*2*/1, /*3*/100, /*4*/11, /*5*/9, /*6*/9};
		String[] keyName = new String[]{"transactionDate", "policyNo", "seq"};
		char[] fieldType = new char[]{/*0*/'T', /*1*/'T', /*2*/'N', /*3*/'T', /*4*/'N', /*5*/'N', /*6*/'N'};
		int[] auxSize = new int[]{0, 2, 2, 0};
		tempMas = new TempMasic(fieldName, fieldType, fieldSize, auxSize);
		tempMas.setNoOfKey(1);
		tempMas.setKey(0, keyName);
		tempMas.buildTemp("rptservice");
		return tempMas;
	}
}
