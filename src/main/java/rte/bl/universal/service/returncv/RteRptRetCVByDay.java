/*
 * Builds a daily report of returned cash values. It takes a branch, a receive date and a policy
 * type from the arguments, walks the returncv records of that branch, and copies each match into a
 * keyed temporary file that it hands to RteRpt. For policies flagged with a loan, the account
 * value is reduced by the loan and interest found in ullnpermit. Every outcome records a report
 * status. Once the temporary file exists, it is purged and removed at the end.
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

public class RteRptRetCVByDay implements InterfaceRpt {

	/**
	 * Set only after the scan finishes; the finally block uses it as the sign that the temporary
	 * file exists and must be dropped.
	 */
	Mrecord tempFile = null;
	Mrecord retcv = null;
	TempMasic tempMas = null;

	String tempName = "";
	String appserv = "";
	String streamName = "";
	String branch = "";
	String date = "";
	String sdate = "";
	String edate = "";

	public RteRptRetCVByDay() {
	}

	public void makeReport(String[] arg) throws Exception {
		Mrecord ullnpermit = null;
		try {
			PublicRte.setRemote(arg[0].compareTo("true") == 0);
			this.appserv = arg[1];
			this.streamName = arg[2];

			System.out.println("length =====>" + arg.length);
			// Exactly six arguments are required: remote flag, app server, stream name, branch,
			// date and policy type. Any other count records status 8 and reads nothing.
			if (arg.length != 6) {
				RteRpt.insertReportStatus(appserv, streamName, 8);
			} else {
				System.out.println("RptReturnCV -> args = ");
				for (int i = 0; i < arg.length; i++)
					System.out.print("i = " + i + " -> " + arg[i] + " ");
				System.out.println();
				// Padding the branch to four characters makes the composed search key line up,
				// e.g. "07" becomes "07  ".
				branch = edits(arg[3].trim());
				date = arg[4];
				String policyType = arg[5];
				
				// create temp file
				tempMas = createTemp();

				// open returncv file
				System.out.println("open--------> returncv@universal ");
				retcv = CFile.opens("returncv@universal");
				boolean found;
				System.out.println("start key 1");
				retcv.start(1);
				System.out.println("open--------> returncv@universal success");
				ullnpermit = CFile.opens("ullnpermit@universal");
				// Positions index 1 by branch, date and policy type, then reads forward. The scan
				// stops at the first record of another branch, while other dates or types inside
				// the branch are only skipped.
				for (found = retcv.great(branch + date + policyType); found; found = retcv.next()) {
					if (!retcv.get("submitBranch").equals(branch.trim()))
						break;
					if (retcv.get("receiveDate").equals(date) && retcv.get("policyType").equals(policyType)){
						System.out.println("----------------in for------------------");
						tempMas.set("policyNo", retcv.get("policyNo"));	
						tempMas.set("payPeriod", retcv.get("payPeriod"));	
						tempMas.set("mode", retcv.get("mode"));
						
						// deduct outstanding loan and interest from the account value
						String avAmount = retcv.get("avAmount");
						if(retcv.get("loanFlag").equals("Y")){
							if(ullnpermit.equal("SCU"+retcv.get("policyNo")+
												retcv.get("transactionDate")+"R")){
								// Loan and interest are summed and then subtracted at two
								// decimals, e.g. 10000.00 - (3000.00 + 150.50) = 6849.50.
								avAmount = M.subnum(avAmount, 
										M.addnum(ullnpermit.get("loanAmount"),ullnpermit.get("loanInterest"), 2), 2);						   
							}
						}
						
						tempMas.set("avAmount", avAmount);	
						tempMas.set("surrenderCharge", retcv.get("surenderCharge"));

						tempMas.set("netAmount", retcv.get("netAmount"));	
						tempMas.set("ownerBranch", retcv.get("ownerBranch"));
										
						tempMas.insert();
					}
				}

				// close file
				retcv.close();
				System.out.println("close returncv@universal success");

				this.tempFile = tempMas.file();
				this.tempName = tempMas.name();

				System.out.println("tempName = " + this.tempName);
				System.out.println("RptPayc tempFile.fileSize = " + tempFile.fileSize());

				// An empty result records status 2 instead of 1 and sends no rows.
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
			// Any exception from the steps above records status 9 and is swallowed, so the caller
			// never sees it.
			RteRpt.insertReportStatus(appserv, streamName, 9);
		} finally {
			if (ullnpermit != null)
				ullnpermit.close();
			if (tempFile != null) {
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}
	}

	/**
	 * Right-pads with spaces to at least four characters; longer values are returned unchanged.
	 */
	private String edits(String oldStr) {
		if (oldStr.length() < 4) {
			System.out.println("Edits Branch " + oldStr);
			for (int i = oldStr.length(); i < 4; i++) {
				System.out.println("Add Blank");
				oldStr += " ";
			}
		}
		return oldStr;
	}

	public TempMasic createTemp() {
		String[] fields = { "policyNo","payPeriod", "mode", "avAmount", "surrenderCharge", "netAmount","ownerBranch" };
		int[] lengths = { 8, 4, 1, 11, 11, 11, 4 };
		String[] key = { "policyNo" };
		char[] type = { 'T', 'T', 'T', 'N', 'N', 'N', 'T' };
		// Decimal counts apply in order to the three numeric fields, giving avAmount,
		// surrenderCharge and netAmount two places each.
		int[] decimals = { 2, 2, 2 };
		TempMasic tempFile = new TempMasic(fields, type, lengths, decimals);
		tempFile.setNoOfKey(1);
		tempFile.setKey(0, key);
		tempFile.buildTemp("rptservice");
		return tempFile;
	}
}
