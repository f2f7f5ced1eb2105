/*
 * Totals partial withdrawals per submitting branch. makeReport derives a date window from the
 * accounting date and scans partialwithdraw@universal in key-1 order. For records of the requested
 * policy type inside the window, it adds sum, withdraw amount and withdraw AV, and counts
 * policies. One row per branch goes into the temporary table from createTemp. That table is copied
 * to the report stream, a status is recorded, and the table is purged in finally.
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

public class RteReportSumPartial implements InterfaceRpt {
	String accDate;
	String sdate;
	String edate;
	String branch;
	String appserv;
	String streamName;
	String tempName;
	TempMasic tempMas = null;
	Mrecord tempFile  = null;

	public void makeReport(String[] argv) throws Exception {
		try {
			PublicRte.setRemote(argv[0].compareTo("true") == 0);
	
			appserv    = argv[1];
			streamName = argv[2];	
			System.out.println("length =====>"+argv.length);		
	
			// With fewer than three arguments the reads above throw, and the catch records status
			// 9.
			if (argv.length!=5){
				RteRpt.insertReportStatus(appserv, streamName, 8);//argv length not match
				return;
			}
			
			System.out.println("ReportDailyPartial -> args = ");
			for(int i=0; i < argv.length ; i++){
				System.out.print("i = "+i+" -> " + argv[i] + " ");
			}
			System.out.println("");
	
			accDate = argv[3];	
			String type = argv[4];		

			// Characters at index 6 and 7 hold the day. "30" selects day "16" through the day
			// DateInfo.dayOfMonth gives for the month; any other day selects day "01" through
			// accDate itself.
			if (accDate.substring(6,8).equals("30")) {
				sdate = accDate.substring(0,6) + "16";
				edate = accDate.substring(0,6)+ DateInfo.dayOfMonth(accDate.substring(0,6));
			} else {
				sdate = accDate.substring(0,6) + "01";
				edate = accDate;
			}
			
			System.out.println("StratDate = " + sdate + "\tEndDate = "+ edate);
	
			tempMas = createTemp();
			
			Mrecord fparp = CFile.opens("partialwithdraw@universal");
			fparp.start(1);
			
			String appSum		= "0";
			String withdrawAmt 	= "0";
			String avAmt		= "0";
			String policyCnt	= "000";
			
			fparp.first();
			
			// The first record's branch seeds the grouping, and first() is called again so flag
			// tells whether any record exists.
			String branch 		= fparp.get("submitBranch");
			boolean flag 		= fparp.first();
								
			// Grouping relies on key 1 returning each submitBranch's records together; a branch
			// with no matching record still gets a row of zeros.
			while (flag){				
				// branch changed: write the totals of the previous branch and start over
				if (!fparp.get("submitBranch").equals(branch)){
					System.out.println("BranchCode : "+ branch + "\tPolicyCount :" + policyCnt + "\tSumAssured : "+ appSum + "\tWithdrawAmount" + withdrawAmt + "\tWithdrawAV : " + avAmt);
					
					tempMas.set("branchCode",branch);
					tempMas.set("policyCount",policyCnt);
					tempMas.set("sumAssured",appSum);
					tempMas.set("withdrawAmount",withdrawAmt);
					tempMas.set("withdrawAV",avAmt);
										
					tempMas.insert();
					System.out.println("Insert Data Success");
					
					appSum 		= "0";
					withdrawAmt = "0";
					avAmt 		= "0";
					policyCnt 	= "000";
					branch 		= fparp.get("submitBranch");						
				}
				if (fparp.get("policyType").equals(type)){							
					// M.cmps compares as strings, so both ends of the window are inclusive.
					if (M.cmps(fparp.get("transactionDate"), sdate) >= 0 && M.cmps(fparp.get("transactionDate"), edate) <= 0){
						appSum 		= M.addnum(appSum, fparp.get("sum"), 0);
						withdrawAmt = M.addnum(withdrawAmt, fparp.get("withdrawAmount"), 0);
						avAmt 		= M.addnum(avAmt, fparp.get("withdrawAv"), 0);															
						policyCnt 	= M.inc(policyCnt);
					}
				}					
				flag = fparp.next();				
			}

			// The last branch never triggers a change inside the loop, so its totals are written
			// here.
			tempMas.set("branchCode",branch);
			tempMas.set("policyCount",policyCnt);
			tempMas.set("sumAssured",appSum);
			tempMas.set("withdrawAmount",withdrawAmt);
			tempMas.set("withdrawAV",avAmt);
								
			tempMas.insert();
			System.out.println("Insert Data Success");

			fparp.close();		
			
			tempFile = tempMas.file();
			tempName = tempMas.name();
			System.out.println("tempName = " + tempName);
			
			System.out.println("ReportSumPartial tempFile.fileSize = " + tempFile.fileSize());
			
			// Status 1 follows copying the rows to the stream; an empty temp file records status 2
			// instead.
			if (tempFile.fileSize() > 0) {
				System.out.println("streamName = " + streamName +", appserv = "+ appserv);
				System.out.println("tempFile name = " +tempFile.name());
				RteRpt.recToTemp(tempFile, streamName);	
				System.out.println("write record ----complete");
				RteRpt.insertReportStatus(appserv,streamName,1);
				System.out.println("write status report ----complete");
			} else {
				RteRpt.insertReportStatus(appserv, streamName,2);
			}
		}catch(Exception e) {
			RteRpt.insertReportStatus(appserv,streamName,9);//unexpected error
			return;
		} finally {
			if (tempFile != null) {
				Masic.purge(tempName);
				Masic.remove(tempName);
			}			
		}
	}

	public TempMasic createTemp() {
		TempMasic tempFile;
		
		final String[] fieldName = {"branchCode","policyCount","sumAssured","withdrawAmount","withdrawAV"};
		// Widths are four for the branch code, three for the count (the width of the "000"
		// counter) and nine per total. branchCode alone is the key, so each branch is one row.
		final int[] fieldLen = {4,3,9,9,9};
		final String[] keyfields = {"branchCode"};
		final char[] fieldType   = {'T','T','N','N','N'};
		final int[] decimal = {0,0,0};	
			
		tempFile = new TempMasic(fieldName, fieldType, fieldLen, decimal);
		tempFile.setNoOfKey(1);
		tempFile.setKey(0,keyfields);
		tempFile.buildTemp("rptservice");
			
		return tempFile;
	}

}
