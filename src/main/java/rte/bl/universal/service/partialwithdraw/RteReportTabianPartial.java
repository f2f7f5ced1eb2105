/*
 * Lists individual partial withdrawals of one policy type within a date window. makeReport scans
 * partialwithdraw@universal from the position reached by great(type). For each withdrawal inside
 * the window, it looks up the policy in universallife@universal for its regular and top-up
 * premiums and inserts one row into the temporary table from createTemp. The rows are copied to
 * the report stream, a status is recorded, and the table is purged and removed in finally.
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

public class RteReportTabianPartial implements InterfaceRpt{
	String accDate;
	String sdate;
	String edate;
	String branch;
	String appserv;
	String streamName;
	String tempName;
	String type;
	TempMasic tempMas = null;
	Mrecord tempFile  = null;

	public void makeReport(String[] argv) throws Exception {
		try {
			PublicRte.setRemote(argv[0].compareTo("true") == 0);
	
			appserv    = argv[1];
			streamName = argv[2];	
			System.out.println("length =====>"+argv.length);		
	
			if (argv.length!=5){
				RteRpt.insertReportStatus(appserv, streamName, 8);//argv length not match
				return;
			}
			
			System.out.println("ReportTabianPartial -> args = ");
			for(int i=0; i < argv.length ; i++){
				System.out.print("i = "+i+" -> " + argv[i] + " ");
			}
			System.out.println("");
	
			// Unlike the summary report, the policy type comes before the accounting date in argv.
			type 	= argv[3];	
			accDate = argv[4];	

			// Same window as the summary: day "30" means day "16" to DateInfo.dayOfMonth of the
			// month, and any other day means day "01" through accDate.
			if (accDate.substring(6,8).equals("30")) {
				sdate = accDate.substring(0,6) + "16";
				edate = accDate.substring(0,6)+ DateInfo.dayOfMonth(accDate.substring(0,6));
			} else {
				sdate = accDate.substring(0,6) + "01";
				edate = accDate;
			}
			
			System.out.println("PolicyType = " + type +"\tStratDate = " + sdate + "\tEndDate = "+ edate);
	
			tempMas = createTemp();
						
			Mrecord parp  = CFile.opens("partialwithdraw"+"@universal");
			System.out.println("Open File partialwithdraw@universal Success");
			Mrecord uni = CFile.opens("universallife" + "@universal");
			System.out.println("Open File universallife@universal Success");
			
			boolean flag = parp.great(type);
			
			// The scan stops at the first record whose policyType differs, so it relies on the
			// current key keeping each policy type together after great positions the cursor.
			while (flag && parp.get("policyType").equals(type)){
				if (M.cmps(parp.get("transactionDate"), sdate) >= 0 && M.cmps(parp.get("transactionDate"), edate) <= 0){
					System.out.println("Found Data Date --> " + parp.get("transactionDate") + " PolicyNo : " + parp.get("policyNo"));					
					// Premiums stay "0" when universallife has no record equal to the policy
					// number.
					String rp = "0";
					String tp = "0";
					
					if (uni.equal(parp.get("policyNo"))){
						rp = uni.get("regularPremium");
						tp = uni.get("topUpPremium");															
					}							
					
					// Rows are keyed by policyNo, transactionDate and seq together, so one policy
					// can list several withdrawals.
					tempMas.set("policyNo",parp.get("policyNo"));
					tempMas.set("transactionDate",parp.get("transactionDate"));
					tempMas.set("seq",parp.get("seqNo"));
					tempMas.set("rpPremium",rp);
					tempMas.set("tpPremium",tp);
					tempMas.set("withdrawAmount",parp.get("withdrawAmount"));
					tempMas.set("withdrawAv",parp.get("withdrawAv"));
					tempMas.set("submitBranch",parp.get("submitBranch"));
					tempMas.set("ownerBranch",parp.get("ownerBranch"));
																	
					tempMas.insert();
					System.out.println("Insert Data Withdraw PolicyNo : " + uni.get("policyNo") + "  Success");					
				}
				flag = parp.next();
			}		

			parp.close();		
			uni.close();
			
			tempFile = tempMas.file();
			tempName = tempMas.name();
			System.out.println("tempName = " + tempName);
			
			System.out.println("RptTabianPartialWithdraw tempFile.fileSize = " + tempFile.fileSize());
			
			// Status 1 is recorded after copying rows to the stream, and status 2 when no
			// withdrawal fell in the window.
			if (tempFile.fileSize() > 0) {
				System.out.println("streamName = " + streamName+", appserv = " + appserv);
				System.out.println("tempFile name = " + tempFile.name());
				RteRpt.recToTemp(tempFile, streamName);	
				System.out.println("write record ----complete");
				RteRpt.insertReportStatus(appserv, streamName,1);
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
		
		final String[] fieldName = {"policyNo","transactionDate","seq","rpPremium","tpPremium","withdrawAmount","withdrawAv","submitBranch","ownerBranch"};
		// Widths follow fieldName order, e.g. seq is one character and withdrawAv eleven; the
		// three key fields form a single key.
		final int[] fieldLen = {8,8,1,9,9,9,11,4,4};
		final String[] keyfields = {"policyNo","transactionDate","seq"};
		final char[] fieldType   = {'T','T','T','N','N','N','N','T','T'};
		final int[] decimal = {0,0,0,2};	
			
		tempFile = new TempMasic(fieldName, fieldType, fieldLen, decimal);
		tempFile.setNoOfKey(1);
		tempFile.setKey(0,keyfields);
		tempFile.buildTemp("rptservice");
			
		return tempFile;
	}

}
