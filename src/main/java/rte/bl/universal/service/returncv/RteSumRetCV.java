/*
 * Builds a per-branch summary of returned cash values for the half-month that contains a given
 * date. It derives the period from the date argument and scans every returncv record. For records
 * received in the period, it accumulates a policy count, sum and net amount into a temporary file
 * keyed by submitting branch. The filled file is passed to RteRpt and a status is recorded, after
 * which the temporary file is purged and removed.
 */
package rte.bl.universal.service.returncv;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class RteSumRetCV implements InterfaceRpt {

	Mrecord tempFile = null;
	Mrecord retcv = null;
	TempMasic tempMas = null;

	String tempName = "";
	String appserv = "";
	String streamName = "";
	String date = "";
	String sdate = "";
	String edate = "";
	String totalPolicy = "0";
	String totalSum = "0";
	String totalNet = "0.00";
	String oldBranch = "";

	public RteSumRetCV() {
	}

	public void makeReport(String[] arg) throws Exception {
		try {
			PublicRte.setRemote(arg[0].compareTo("true") == 0);
			this.appserv = arg[1];
			this.streamName = arg[2];

			System.out.println("length =====>" + arg.length);
			// Four arguments are expected, the last an eight-character date whose final two
			// characters are the day. Any other count records status 8.
			if (arg.length != 4) {
				RteRpt.insertReportStatus(appserv, streamName, 8);
			} else {
				System.out.println("RptReturnCV -> args = ");
				for (int i = 0; i < arg.length; i++)
					System.out.print("i = " + i + " -> " + arg[i] + " ");
				System.out.println();

				this.date = arg[3];
				String dd = date.substring(6, 8);
				System.out.println("dd = " + dd);
				// report covers the half of the month the given date falls in
				if (M.cmps(dd, "15") > 0) {
					this.sdate = date.substring(0, 6) + "16";
					int lastDay = DateInfo.dayOfMonth(date.substring(0, 6));
					this.edate = date.substring(0, 6) + lastDay;
				} else {
					this.sdate = date.substring(0, 6) + "01";
					this.edate = date.substring(0, 6) + "15";
				}
				System.out.println("Start Date : " + this.sdate);
				System.out.println("End Date : " + this.edate);
				// create temp file
				tempMas = createTemp();

				// open returncv file
				System.out.println("open--------> returncv@universal ");
				retcv = CFile.opens("returncv@universal");
				boolean found;
				System.out.println("start key 1");
				if (retcv.first()) {
					this.oldBranch = retcv.get("submitBranch");
				}
				System.out.println("open--------> returncv@universal success");
				// Full scan from the first record, because the filter is on receiveDate rather
				// than on a key. Both period bounds are inclusive string comparisons.
				for (found = retcv.first(); found; found = retcv.next()) {
					if (M.cmps(retcv.get("receiveDate"), sdate) >= 0 && M.cmps(retcv.get("receiveDate"), edate) <= 0) {
						// An existing branch row is incremented in place, e.g. totals 2, 500000
						// and 1200.00 plus a record with sum 100000 and net 300.50 become 3,
						// 600000 and 1500.50. A new branch starts at 1 with that record's values.
						if (tempMas.equal(retcv.get("submitBranch"))) {
							tempMas.set("totalPolicy", M.addnum(tempMas.get("totalPolicy"), "1"));
							tempMas.set("totalSum", M.addnum(tempMas.get("totalSum"), retcv.get("sum")));
							tempMas.set("totalNet", M.addnum(tempMas.get("totalNet"), retcv.get("netAmount")));
							tempMas.update();
						} else {
							tempMas.set("submitBranch", retcv.get("submitBranch"));
							tempMas.set("totalPolicy", "1");
							tempMas.set("totalSum", retcv.get("sum"));
							tempMas.set("totalNet", retcv.get("netAmount"));
							tempMas.insert();
						}
					}
				}

				// close file
				retcv.close();
				System.out.println("close returncv@universal success");

				this.tempFile = tempMas.file();
				this.tempName = tempMas.name();

				System.out.println("tempName = " + this.tempName);
				System.out.println("RptPayc tempFile.fileSize = " + tempFile.fileSize());

				if (tempFile.fileSize() > 0) {
					System.out.println("streamName = " + streamName + ", appserv = " + appserv);
					System.out.println("tempFile name = " + tempFile.name());

					RteRpt.recToTemp(tempFile, streamName);
					System.out.println("write record ----complete");

					RteRpt.insertReportStatus(appserv, streamName, 1);
					System.out.println("write status report ----complete");
				} else {
					RteRpt.insertReportStatus(appserv, streamName, 2);
				}

			}
		} catch (Exception e) {
			// Exceptions, such as a date shorter than eight characters, end here as status 9
			// without being rethrown.
			RteRpt.insertReportStatus(appserv, streamName, 9);
		} finally {
			if (tempFile != null) {
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}
	}

	public TempMasic createTemp() {
		String[] fields = { "submitBranch", "totalPolicy", "totalSum", "totalNet" };
		int[] lengths = { 4, 11, 11, 11 };
		String[] key = { "submitBranch" };
		char[] type = { 'T', 'N', 'N', 'N' };
		// totalPolicy and totalSum carry no decimals; totalNet carries two.
		int[] decimals = { 0, 0, 2 };
		TempMasic tempFile = new TempMasic(fields, type, lengths, decimals);
		tempFile.setNoOfKey(1);
		tempFile.setKey(0, key);
		tempFile.buildTemp("rptservice");
		return tempFile;
	}
}
