/*
 * Produces a month-by-month summary of partial withdrawals for one policy type. makeReport takes
 * six arguments and builds a temporary file keyed by month with createTemp. For each month, from
 * the start date's month while that month's first day is before the end date, it rescans
 * partialwithdraw@universal from the type onward. It counts records and adds sum, withdrawAmount
 * and withdrawAv for transactions inside the month, then inserts one row per month even when
 * nothing matched. Status 1 follows written rows, 2 an empty file, 8 a wrong count and 9 an
 * exception.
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
import utility.support.DateInfo;

public class RteReportStatPartial implements InterfaceRpt{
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

	public RteReportStatPartial() {

	}

	public void makeReport(String[] args) throws Exception {
		try {
			// The args layout is 0 remote flag, 1 application server, 2 stream name, 3 policy
			// type, 4 start date and 5 end date.
			PublicRte.setRemote(args[0].compareTo("true") == 0);
			appserv = args[1];
			streamName = args[2];
			System.out.println("length =====>" + args.length);
			if (args.length != 6) {
				RteRpt.insertReportStatus(appserv, streamName, 8);
				return;
			}

			System.out.println("ReportDailyPartial -> args = ");
			for (int i = 0; i < args.length; i++) {
				System.out.print("i = " + i + " -> " + args[i] + " ");
			}
			System.out.println();
			type = args[3];
			sdate = args[4];			
			edate = args[5];

			tempMas = createTemp();
			Mrecord partial = CFile.opens("partialwithdraw@universal");
			System.out.println("Open File partialwithdraw@universal Success");			
			// The first month runs from day 01 to the last day of sdate's month, whatever sdate's
			// own day is, so earlier transactions in that month are counted too.
			String sDateOfMonth = sdate.substring(0, 6) + "01";
			String eDateOfMonth = sdate.substring(0, 6) + DateInfo.dayOfMonth(sdate.substring(0, 6));
			String policyCount = "000000";
			String sumAssured = "0";
			String withdrawAmount = "0";
			String sumAV = "0";
			System.out.println("Start Month : " + sDateOfMonth + " To " + eDateOfMonth);
			// A month is processed while its first day compares below edate. If edate is on or
			// before the first of sdate's month, no rows are inserted and status 2 follows.
			while (M.cmps(sDateOfMonth, edate) < 0) {
				// The cursor is repositioned for every month, so the whole type range is read once
				// per month and filtered by date.
				boolean found = partial.great(type);
				while (found && partial.get("policyType").equals(type)) {
					if (M.cmps(partial.get("transactionDate"), sDateOfMonth) >= 0) {
						if (M.cmps(partial.get("transactionDate"), eDateOfMonth) <= 0) {
							// policyCount counts matched records as a six-character string, and
							// the three totals accumulate the record's sum, withdrawAmount and
							// withdrawAv.
							policyCount = M.inc(policyCount);							
							sumAssured = M.addnum(sumAssured, partial.get("sum"), 0);
							withdrawAmount = M.addnum(withdrawAmount, partial.get("withdrawAmount"), 0);
							sumAV = M.addnum(sumAV, partial.get("withdrawAv"), 0);
						}
					}
					found = partial.next();
				}

				System.out.println("PolicyCount : " + policyCount + "\tSumAssured : " + sumAssured + "\tWithdrawAmount : " + withdrawAmount + "\tWithdrawAv : " + sumAV);				
				// Only the two-digit month is kept, and it is the row's key value.
				tempMas.set("monthly", sDateOfMonth.substring(4, 6));
				tempMas.set("policyCount", policyCount);
				tempMas.set("sumAssured", sumAssured);
				tempMas.set("withdrawAmount", withdrawAmount);
				tempMas.set("withdrawAv", sumAV);
				tempMas.insert();
				// The counter and totals are reset here so that each row holds a single month.
				policyCount = "000000";
				sumAssured = "0";
				withdrawAmount = "0";
				sumAV = "0";
				// The next range again runs from day 01 through that month's last day.
				sDateOfMonth = DateInfo.nextMonth(sDateOfMonth, 1); 
				eDateOfMonth = sDateOfMonth.substring(0, 6) + DateInfo.dayOfMonth(sDateOfMonth.substring(0, 6));
				System.out.println("Next Month : " + sDateOfMonth + " To " + eDateOfMonth);
			}
			
			partial.close();
			tempFile = tempMas.file();
			tempName = tempMas.name();
			System.out.println("tempName = " + tempName);
			System.out.println("RptStatPartial tempFile.fileSize = " + tempFile.fileSize());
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
	 * The field arrays are parallel by index, and the single key is monthly.
	 */
	public TempMasic createTemp() {
		TempMasic tempMas = null;
				
		String[] fieldName = new String[]{/*0*/"monthly", /*1*/"policyCount", /*2*/"sumAssured", /*3*/"withdrawAmount", /*4*/"withdrawAv"};
		int[] fieldSize = new int[]{/*0*/2, /*1*/6, /*2*/9, /*3*/9, /*4*/9};
		String[] keyName = new String[]{"monthly"};
		char[] fieldType = new char[]{/*0*/'T', /*1*/'T', /*2*/'N', /*3*/'N', /*4*/'N'};
		int[] auxSize = new int[]{0, 0, 0};
		tempMas = new TempMasic(fieldName, fieldType, fieldSize, auxSize);
		tempMas.setNoOfKey(1);
		tempMas.setKey(0, keyName);
		tempMas.buildTemp("rptservice");
		return tempMas;
	}
}
