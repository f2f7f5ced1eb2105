/*
 * Records, reverses and looks up partial withdrawals of account value for universal life policies.
 * All the record files are opened as shared cursors, and every method repositions them.
 * saveWithdraw first snapshots each top-up and regular-premium series into its history file and
 * summarizes interest. Then, for each calculated row, it writes a half-monthly account-value
 * detail, a statement entry, a series update and a calculation detail, and finally inserts the
 * withdrawal header and posts it to accounting. deleteWithdraw walks the same rows back, restoring
 * each series from its snapshot, and then removes the calculation details and the header before
 * posting a reversal. updateWithdraw rewrites only the receiver and reference fields of an
 * existing header, and the search methods return field layouts together with raw record bytes.
 */
package rte.bl.universal.service.partialwithdraw;

import java.util.Vector;

import manit.Layout;
import manit.M;
import manit.Mrecord;

import rte.bl.universal.scanul.ULScanInterest_new;
import rte.bl.universal.service.CheckTransaction;

import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.support.DateInfo;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class WithdrawServer{
	/**
	 * Each field is a cursor on one keyed file, and a lookup leaves it positioned on the found
	 * record. avdetail is not opened here, because its file depends on the transaction date and is
	 * reopened inside each method that needs it.
	 */
	Mrecord withdraw,avdetail,universal,topupdetail,lasttpdetail,regularseries,lastrgseries,caldet;
	/**
	 * Opens seven files, and any failure to open one propagates out of the constructor.
	 */
	public WithdrawServer() throws Exception{
		withdraw = CFile.opens("partialwithdraw@universal");
		universal =CFile.opens("universallife@universal");
		topupdetail = CFile.opens("topupdetail@universal");
		lasttpdetail = CFile.opens("lastupdatetopupdetail@universal");
		regularseries = CFile.opens("regularseries@universal");
		lastrgseries = CFile.opens("lastupdateregularseries@universal");
		caldet = CFile.opens("withdrawcaldetail@universal");
	}
	/**
	 * cR carries seven values by position: receiver type, receiver name, reference ID, reference
	 * type, expired date, reference locate, and at index 6 the authorize ID.
	 */
	public void updateWithdraw(String policyNo,String userID,String submitBrn,String transDate,String seqNo,String[] cR) throws Exception{
		if(universal.equal(policyNo)==false)
			 throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+policyNo);
		// equalGreat lands on the first key at or after the target, so the string comparison is
		// what confirms an exact match; without it a neighbouring withdrawal could be updated
		// instead.
		if((withdraw.equalGreat("U"+policyNo+transDate+seqNo)==false) 
		||("U"+policyNo+transDate+seqNo).compareTo("U"+withdraw.get("policyNo")+withdraw.get("transactionDate")+withdraw.get("seqNo"))!=0)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00b6\u00cd\u00b9 ")+policyNo+" "+transDate+"  "+seqNo);
		withdraw.set("receiverType",cR[0]); 
		withdraw.set("receiverName",cR[1]);
		withdraw.set("referenceID",cR[2]);
		withdraw.set("referenceType",cR[3]);   
		withdraw.set("expiredDate",cR[4]);
		withdraw.set("referenceLocate",cR[5]);
		// The owner branch comes from the policy record that the check above left the universal
		// cursor on.
		withdraw.set("ownerBranch",universal.get("branch"));
		withdraw.set("submitBranch",submitBrn);
		withdraw.set("transactionType", " ");
		withdraw.set("userID",userID);
		withdraw.set("authorizeID",cR[6]);
		if(withdraw.update()==false)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 update Data Withdrawal error = ")+M.itoc(withdraw.lastError()));
		return;
	}
	
	/**
	 * rT holds the field names at element 0, the field lengths at element 1 and one raw
	 * calculation row per element from index 2 onward. uL holds minimum AV, maximum AV, net AV and
	 * withdraw amount, and cR has the same layout as in updateWithdraw.
	 */
	public void saveWithdraw(Vector rT,String policyNo,String userID,String submitBrn,String transDate,String branch,String[] uL,
		String[] cR) throws Exception{
		// The same timeStamp becomes the moveDataTime of every snapshot and the header's
		// transactionTime, and deleteWithdraw later reads it back from the header to find those
		// snapshots, so both must stay equal.
		String timeStamp = DateInfo.unformatTime(DateInfo.sysTime(6));
		// transDate is read as yyyyMMdd. Days 01 to 15 use the file ending in 15 and days 16 to 31
		// the file ending in 30, so a date ending in 15 opens ulav<yyyyMM>15@universal and one
		// ending in 16 opens ulav<yyyyMM>30@universal.
		String avYM = "ulav"+transDate.substring(0,6)+"15@universal";
		if(transDate.substring(6,8).compareTo("15")>0)
			avYM = "ulav"+transDate.substring(0,6)+"30@universal";
		avdetail = CFile.opens(avYM);	
		// Rtemp parses each byte row of rT using the names and lengths given in its first two
		// elements.
		Rtemp rtemp = new Rtemp((String[])rT.elementAt(0),(int[])rT.elementAt(1));
		String[] rtFieldName = (String[])rT.elementAt(0);
		// less positions on the last key below the bound, and "Z" sorts after any digit, so with
		// numeric seqNos the cursor lands on the highest seqNo already used that day. The
		// comparison makes sure that record belongs to this policy and date before M.inc derives
		// the next number; otherwise seqNo stays "1".
		String seqNo = "1";
		if((withdraw.less("U"+policyNo+transDate+"Z"))&&
		("U"+policyNo+transDate).compareTo("U"+withdraw.get("policyNo")+withdraw.get("transactionDate"))==0)
			seqNo = M.inc(withdraw.get("seqNo"));
		// The universal cursor must stay on this policy, because later lines copy plan, status and
		// branch fields from it.
		if(universal.equal(policyNo)==false)
			 throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+policyNo);
		//Check for new Transaction in the day
		CheckTransaction.insertTransaction("U",policyNo,transDate,timeStamp,"PW",userID,policyNo+transDate+seqNo);

		//Go through the Top Up series of the policy
		boolean isNext = topupdetail.great(policyNo);
		// great positions just past the bare policy number, on this policy's first series; the
		// loop stops at the first record of another policy or at end of file.
		while(isNext && topupdetail.get("policyNo").compareTo(policyNo)==0){
		// move topupdetail to lastupdatetopupdetail
			moveAVSeriesToOld(policyNo,"TP",topupdetail.get("payDate"),transDate,timeStamp);
			// moveAVSeriesToOld re-reads topupdetail with the same key, so the cursor is still on
			// this record and next() continues the scan.
			isNext = topupdetail.next();
		}

		//Go through the Regular premium series of the policy
		isNext = regularseries.great(policyNo);
		// Same scan over regular-premium series, keyed by policy number plus series number.
		while(isNext && regularseries.get("policyNo").compareTo(policyNo)==0){
		// move regularseries to lastupdateregularseries
			moveAVSeriesToOld(policyNo,"RP",regularseries.get("seriesNo"),transDate,timeStamp);
			isNext = regularseries.next();
		}

		//Summary Interest		

		ULScanInterest_new ulsi = new ULScanInterest_new();
		// Interest is summarized from the day before transDate to transDate, after the snapshots
		// are taken, so the snapshots hold each series as it was before this step.
		ulsi.summaryInterestRP_new(policyNo, M.nextdate(transDate,-1), transDate, true);
		ulsi.summaryInterestTP(policyNo, M.nextdate(transDate,-1),transDate, true);

		//store withdraw data
		withdraw.set("policyType","U");
		// Header key fields; the same values make up the key that updateWithdraw and
		// deleteWithdraw look up.
		withdraw.set("policyNo",policyNo);
		withdraw.set("transactionDate",transDate);
		withdraw.set("seqNo",seqNo);
		withdraw.set("withdrawalDate",transDate);
		withdraw.set("planCode",universal.get("planCode"));
		withdraw.set("sum",universal.get("sum"));
		withdraw.set("insuredAge",universal.get("insuredAge"));
		withdraw.set("effectiveDate",universal.get("effectiveDate"));
		withdraw.set("payPeriod",universal.get("payPeriod"));
		withdraw.set("mode",universal.get("mode"));
		withdraw.set("rpNo",universal.get("rpNo"));
		withdraw.set("payDate",universal.get("payDate"));
		withdraw.set("policyStatus1",universal.get("policyStatus1"));
		withdraw.set("policyStatusDate1",universal.get("policyStatusDate1"));
		withdraw.set("policyStatus2",universal.get("policyStatus2"));
		withdraw.set("policyStatusDate2",universal.get("policyStatusDate2"));
		withdraw.set("minimumAv",uL[0]);
		withdraw.set("maximumAv",uL[1]);
		withdraw.set("netAv",uL[2]);
		// M.addnum with "0" and scale 0 normalizes the requested amount to scale 0 before it is
		// stored.
		withdraw.set("withdrawAmount",M.addnum(uL[3],"0",0));
		UlStatement ulst = new UlStatement(transDate);	
		// charges is used as the decimal scale, 2 places, for the surrender charge subtraction and
		// total.
		int charges = 2; 		
		String charge = "0.00";
		String wdAmount = "0.00";
		// Starts at 2 because elements 0 and 1 of rT are the field names and lengths.
		for(int i = 2 ;i < rT.size();i++){
			rtemp.putBytes((byte[])rT.elementAt(i));
			avdetail.set("serviceType","PW");
			avdetail.set("policyType","U");		
			avdetail.set("policyNo",policyNo);
			avdetail.set("seqNo",seqNo);
			avdetail.set("transactionDate",transDate);
			avdetail.set("avType",rtemp.get("premiumType"));
			avdetail.set("tpPayDate",rtemp.get("payDate"));
			avdetail.set("avAmount",rtemp.get("currentAv"));
			// The remainder is currentAv minus fromAV at 2 decimals; for example currentAv 1000.00
			// and fromAV 250.00 give avRemain 750.00.
			avdetail.set("avRemain",M.subnum(rtemp.get("currentAv"),rtemp.get("fromAV"),2));
			avdetail.set("wdAmount",rtemp.get("fromAV"));
			avdetail.set("cmAmount",rtemp.get("withdrawAmount"));
			// scYear joins the row's year and month fields into a single value.
			avdetail.set("scYear",rtemp.get("year")+rtemp.get("month"));
			avdetail.set("scRate", rtemp.get("surrChargeRate"));
			avdetail.set("considerFlag", "P");
			avdetail.set("dcFlag","C");
			avdetail.set("referenceNo"," ");
			avdetail.set("accountDate",transDate);
			avdetail.set("submitBranch",submitBrn);
			if(avdetail.insert()==false)
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert \u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 ")+avYM+" error = "+M.itoc(avdetail.lastError())+" \n"+new String(avdetail.getBytes()));			
			// Records the gross amount fromAV and the charge (fromAV minus withdrawAmount), each
			// formatted to 4 decimals.
			ulst.insertPWD(withdraw.get("policyNo"),withdraw.get("effectiveDate"),withdraw.get("insuredAge"),
				rtemp.get("premiumType"),rtemp.get("payDate"),
				M.addnum(rtemp.get("fromAV"),"0.0000",4),
				M.addnum(M.subnum(rtemp.get("fromAV"),rtemp.get("withdrawAmount")),"0.0000",4),seqNo);
			// Writes the remainder back to the live series, reading it from avdetail so the same
			// 2-decimal value is stored in both places.
			updateAVSeries(policyNo,rtemp.get("premiumType"),rtemp.get("payDate"),avdetail.get("avRemain"),transDate,timeStamp);
			// The charge is fromAV minus withdrawAmount. For example, rows with 250.00 and 240.00
			// and with 100.00 and 98.50 add 10.00 and 1.50, for a total of 11.50.
			charge = M.addnum(charge,M.subnum(rtemp.get("fromAV"),rtemp.get("withdrawAmount"),charges),charges);
			wdAmount = M.addnum(wdAmount,rtemp.get("fromAV"));
			
			//insert cal detail;
			caldet.set("policyType",  "U");
			caldet.set("policyNo",  policyNo);      
			caldet.set("seqNo",    seqNo);
			caldet.set("transactionDate",    transDate);

			// Copies every row field by name except the one at index 1 into the calculation
			// detail.
			for(int i2=0;i2<rtFieldName.length;i2++)
				if(i2!=1) 
					caldet.set(rtFieldName[i2],rtemp.get(rtFieldName[i2]));
			
			if(caldet.insert()==false) 
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert \u00c5\u00a7\u00e1\u00bf\u00e9\u00c1  withdrawcaldetail  error = ")+M.itoc(caldet.lastError())+" \n"+ new String(caldet.getBytes()));
		} 

		// The totals collected over all rows are stored on the header only after the loop.
		withdraw.set("surenderCharge",charge);
		withdraw.set("withdrawAv",wdAmount);

		withdraw.set("receiverType",cR[0]); 
		withdraw.set("receiverName",cR[1]);
		withdraw.set("referenceID",cR[2]);
		withdraw.set("referenceType",cR[3]);   
		withdraw.set("expiredDate",cR[4]);
		withdraw.set("referenceLocate",cR[5]);
		withdraw.set("ownerBranch",universal.get("branch"));
		withdraw.set("submitBranch",submitBrn);
		withdraw.set("transactionType", " ");
		withdraw.set("userID",userID);
		withdraw.set("authorizeID",cR[6]);
		// Matches the moveDataTime written to each snapshot, and deleteWithdraw relies on that
		// match.
		withdraw.set("transactionTime",timeStamp);
		withdraw.set("cancelFlag"," ");
		if(withdraw.insert()==false)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 insert \u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 partialwithdraw@univeral error = ")+M.itoc(withdraw.lastError()));									

		UlAccount uacc = new UlAccount("A","U",transDate);
		// "I" posts the new withdrawal to accounting using a copy of the header record just
		// inserted; deleteWithdraw posts the reversal with "D".
		uacc.partialWithdrawalToAccount("I",withdraw.copy());
	}
	
	/**
	 * Copies every field of the live series record, by layout name, into its history file and
	 * stamps it with the move date and time. Any avType other than "TP" is handled as a regular
	 * series, and a series that is not found is skipped without error.
	 */
	public void moveAVSeriesToOld(String policyNo,String avType,String seriesNo,String transDate,String timeStamp) throws Exception{
		if(avType.compareTo("TP")==0){
			if(topupdetail.equal(policyNo+seriesNo)){
				String[] fieldName  = topupdetail.layout().fieldName();
				for(int i1 = 0 ; i1 < fieldName.length;i1++)
					lasttpdetail.set(fieldName[i1],topupdetail.get(fieldName[i1]));
				lasttpdetail.set("moveDataDate",transDate);
				lasttpdetail.set("moveDataTime",timeStamp);
				// A second move of the same series with the same date and time fails here and
				// throws.
				if(lasttpdetail.insert()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c2\u00e9\u00d2\u00c2 topupdetail to lastupdatetopupdetail (")+policyNo+seriesNo+") iserror ="+M.itoc(lasttpdetail.lastError())); 
			}
		}else{
			if(regularseries.equal(policyNo+seriesNo)){
				String[] fieldName  = regularseries.layout().fieldName();
				for(int i1 = 0 ; i1 < fieldName.length;i1++)
					lastrgseries.set(fieldName[i1],regularseries.get(fieldName[i1]));
				lastrgseries.set("moveDataDate",transDate);
				lastrgseries.set("moveDataTime",timeStamp);
				if(lastrgseries.insert()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c2\u00e9\u00d2\u00c2 regularseries to lastupdateregularseries (")+policyNo+seriesNo+") iserror ="+M.itoc(lastrgseries.lastError())); 
			}
		}
	}
	
	/**
	 * Stores avRemain on the live series and moves its interest date to the day before
	 * statementDate and its statement date to statementDate. Top-up balances go to accWithdrawal
	 * at 2 decimals and regular balances to currentAv at 6 decimals, and a series that is not
	 * found is skipped.
	 */
	public void updateAVSeries(String policyNo,String avType,String payDate,String avRemain,String statementDate,String timeStamp) throws Exception{
		if(avType.compareTo("TP")==0){
			if(topupdetail.equal(policyNo+payDate)){
				topupdetail.set("accWithdrawal",M.addnum(avRemain,"0.00",2));
				topupdetail.set("lastUpdateInterest",M.nextdate(statementDate,-1));
				topupdetail.set("lastUpdateStatement",statementDate);
				if(topupdetail.update()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 update topupdetail (")+policyNo+payDate+") iserror ="+M.itoc(topupdetail.lastError())); 
			}
			// Returns early so that a top-up row never touches regularseries.
			return;
		}
		if(regularseries.equal(policyNo+payDate)){
			regularseries.set("currentAv",M.addnum(avRemain,"0.000000",6));
			regularseries.set("endSeriesDate",M.nextdate(statementDate,-1));
			regularseries.set("endStatementSeriesDate",statementDate);
			if(regularseries.update()==false)
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6 update regularseries (")+policyNo+payDate+") iserror ="+M.itoc(regularseries.lastError())); 
		}
	}
	 	
	/**
	 * Finds the snapshot saved for this series at transDate and timeStamp, replaces the live
	 * series with it, and then deletes the snapshot. If no snapshot exists the method does
	 * nothing.
	 */
	public void moveAVBack(String policyNo,String avType,String payDate,String transDate,String timeStamp) throws Exception{
		ULScanInterest_new ulsi = new ULScanInterest_new();
		if(avType.compareTo("TP")==0){
			if(lasttpdetail.equal(policyNo+payDate+transDate+timeStamp)){
				// The && short-circuit means delete runs only when a live record exists, so a
				// missing live record is not an error. It is deleted first because the restored
				// record is inserted under the same key.
				if(topupdetail.equal(policyNo+payDate) && topupdetail.delete()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00a8\u00d2\u00a1 \u00e1\u00bf\u00e9\u00c1  topupdetail iserror =")+M.itoc(topupdetail.lastError())); 
				// Field names come from the live file's layout and values from the snapshot, so
				// any extra snapshot fields such as the move date and time are not copied back.
				String[] fieldName  = topupdetail.layout().fieldName();
				for(int i1 = 0 ; i1 < fieldName.length;i1++)
					topupdetail.set(fieldName[i1],lasttpdetail.get(fieldName[i1]));
				// A snapshot whose interest date is earlier than the day before transDate causes
				// the interest summary for transDate to be removed; an interest date equal to that
				// day keeps it.
				if(topupdetail.get("lastUpdateInterest").compareTo(M.nextdate(transDate,-1))<0)
					ulsi.deleteSummaryInterest(policyNo, "TP", payDate, transDate);
				if(topupdetail.insert()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00c5\u00a7\u00e1\u00bf\u00e9\u00c1  topupdetail iserror =")+M.itoc(topupdetail.lastError())); 
				// The snapshot is deleted only after the restored record has been inserted, so a
				// failed insert leaves the snapshot in place.
				if(lasttpdetail.delete()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00a8\u00d2\u00a1 \u00e1\u00bf\u00e9\u00c1  lastupdatetopupdetail iserror =")+M.itoc(lasttpdetail.lastError())); 
			}
		}else{
			// Regular series follow the same restore steps as top-ups, keyed by series number.
			if(lastrgseries.equal(policyNo+payDate+transDate+timeStamp)){
				if(regularseries.equal(policyNo+payDate)&&regularseries.delete()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00a8\u00d2\u00a1 \u00e1\u00bf\u00e9\u00c1  regularseries iserror =")+M.itoc(regularseries.lastError())); 
				String[] fieldName  = regularseries.layout().fieldName();
				for(int i1 = 0 ; i1 < fieldName.length;i1++)
					regularseries.set(fieldName[i1],lastrgseries.get(fieldName[i1]));
				//it'll delete in case backdate withdraw
				if(regularseries.get("endSeriesDate").compareTo(M.nextdate(transDate,-1))<0)
					ulsi.deleteSummaryInterest(policyNo, avType, payDate, transDate);
				if(regularseries.insert()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00c5\u00a7\u00e1\u00bf\u00e9\u00c1  regularseries iserror =")+M.itoc(regularseries.lastError())); 
				if(lastrgseries.delete()==false)
					throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 \u00a8\u00d2\u00a1 \u00e1\u00bf\u00e9\u00c1  lastupdateregularseries iserror =")+M.itoc(lastrgseries.lastError())); 
			}
		}
	}
	
	/**
	 * The header must exist for this exact key, and the policy must exist because its effective
	 * date and insured age feed the statement reversal.
	 */
	public void deleteWithdraw(String policyNo,String transDate,String seqNo,String userID) throws Exception{
		String  avKey;
		// Uses the same half-month file rule as saveWithdraw, so it opens the file the detail rows
		// were written to.
		String avYM = "ulav"+transDate.substring(0,6)+"15@universal";
		if(transDate.substring(6,8).compareTo("15")>0)
			avYM = "ulav"+transDate.substring(0,6)+"30@universal";
		avdetail = CFile.opens(avYM);	
		new ULScanInterest_new();
		if(universal.equal(policyNo)==false)
			 throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+policyNo);
		if((withdraw.equal("U"+policyNo+transDate+seqNo))==false) 
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00b6\u00cd\u00b9\u00e0\u00a7\u00d4\u00b9\u00ba\u00d2\u00a7\u00ca\u00e8\u00c7\u00b9\u00a2\u00cd\u00a7\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec")+policyNo+" "+ DateInfo.formatDate(1,transDate));
		
		// The key follows the avdetail field order checked in the loop below: service type, policy
		// type, policy number, date, sequence.
		avKey = "PW"+withdraw.get("policyType")+withdraw.get("policyNo")+transDate+seqNo;
		// The original date and time are read from the header before it is deleted, because
		// moveAVBack needs them to find the snapshots.
		String oldtranDate = withdraw.get("transactionDate");
		String oldtimeStamp = withdraw.get("transactionTime");
		CheckTransaction.deleteTransaction("U",policyNo,oldtranDate,oldtimeStamp,"PW",userID,policyNo+transDate+seqNo);
		boolean isNext;
		UlStatement ulst = new UlStatement(transDate);
		// The scan ends at the first row whose prefix fields no longer rebuild avKey.
		isNext=avdetail.great(avKey);
		while(isNext&&avKey.compareTo(avdetail.get("serviceType")+avdetail.get("policyType")+avdetail.get("policyNo")+avdetail.get("transactionDate")+avdetail.get("seqNo"))==0){
			// The statement entry for each detail row is removed before the row itself is deleted.
			ulst.deletePWD(policyNo,universal.get("effectiveDate"),universal.get("insuredAge"),avdetail.get("avType"),avdetail.get("tpPayDate"),avdetail.get("transactionDate"),userID,avdetail.get("seqNo"));
			if(avdetail.delete()==false)
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00c3\u00d2\u00c2\u00c5\u00d0\u00e0\u00cd\u00d5\u00c2\u00b4\u00a1\u00d2\u00c3\u00b6\u00cd\u00b9 (")+avKey+avdetail.get("avType")+avdetail.get("tpPayDate")+") iserror="+M.itoc(avdetail.lastError()));
			// Restores the series this row touched, using its type and pay date.
			moveAVBack(policyNo, avdetail.get("avType"),avdetail.get("tpPayDate"),oldtranDate,oldtimeStamp);
			isNext=avdetail.next();
		}
		// Calculation details are keyed without the PW service prefix.
		String avKey1 = withdraw.get("policyType")+withdraw.get("policyNo")+transDate+seqNo;
		isNext = caldet.great(avKey1);
		while(isNext && avKey1.compareTo(caldet.get("policyType")+caldet.get("policyNo")+caldet.get("transactionDate")+caldet.get("seqNo"))==0)
		{
				if(caldet.delete()==false)
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00c3\u00d2\u00c2\u00c5\u00d0\u00e0\u00cd\u00d5\u00c2\u00b4\u00a1\u00d2\u00c3\u00a4\u00d3\u00b9\u00c7\u00b3 \u00a1\u00d2\u00c3\u00b6\u00cd\u00b9 (")+avKey1+" <> "+caldet.get("avType")+caldet.get("tpPayDate")+") iserror="+M.itoc(caldet.lastError()));
				isNext = caldet.next();
		}		
		// The header is deleted last, after its details; its buffer is then copied for the
		// accounting reversal.
		if(withdraw.delete()==false)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00b6\u00cd\u00b9 (")+avKey+") iserror="+M.itoc(withdraw.lastError()));
		UlAccount uacc = new UlAccount("A","U",transDate);	
System.out.println("bingo............................to delete account");		
		uacc.partialWithdrawalToAccount("D",withdraw.copy());
System.out.println("bingo............................ delete account success");		
	}
	/**
	 * A transDate of "00000000" matches any date and a userID of "0000000" matches any user.
	 * Because "00000000" sorts before real dates, the scan then starts at the policy's first
	 * withdrawal. Each hit is a String[6] of date, time, seqNo, amount, user and submit branch.
	 */
	public Vector searchToDelete(String policyNo,String transDate,String userID){
		Vector vc = new Vector();
System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<"+policyNo+"  ----------    "+transDate+" -------"+userID);
		boolean isNext = withdraw.equalGreat("U"+policyNo+transDate);
		// With a specific date, the scan stops at the first record of another date or policy.
		while(isNext &&("U"+policyNo).compareTo(withdraw.get("policyType")+withdraw.get("policyNo"))==0
			&&(transDate.compareTo("00000000")==0 ||transDate.compareTo(withdraw.get("transactionDate"))==0)){
			if(userID.compareTo("0000000")==0 ||userID.compareTo(withdraw.get("userID"))==0)
			vc.addElement(new String[]{withdraw.get("transactionDate"),withdraw.get("transactionTime"),withdraw.get("seqNo"),
				withdraw.get("withdrawAmount"),withdraw.get("userID"),withdraw.get("submitBranch")});
			isNext=withdraw.next();
		}			
		return vc;
	}

	/**
	 * Returns header layout, header bytes, then a nested vector holding the avdetail layout and
	 * its row bytes. It throws if the header does not exist.
	 */
	public Vector searchWithdrawDetail(String policyNo,String transDate,String seqNo) throws Exception{
		Vector vc = new Vector();
		if((withdraw.equal("U"+policyNo+transDate+seqNo))==false)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00b6\u00cd\u00b9\u00ba\u00d2\u00a7\u00ca\u00e8\u00c7\u00b9\u00a2\u00cd\u00a7\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+policyNo+"  "+transDate+" "+seqNo);
		vc.addElement(getLayout(withdraw.layout()));
		vc.addElement(withdraw.copy().getBytes());
		
		String avYM = "ulav"+transDate.substring(0,6)+"15@universal";
		if(transDate.substring(6,8).compareTo("15")>0)
			avYM = "ulav"+transDate.substring(0,6)+"30@universal";
		avdetail = CFile.opens(avYM);
		Vector vc1 = new Vector();
		vc1.addElement(getLayout(avdetail.layout()));
		// The header was found by this exact key, so its transactionDate equals transDate.
		String avKey = "PWU"+withdraw.get("policyNo")+withdraw.get("transactionDate")+seqNo;
		boolean isNext=avdetail.equalGreat(avKey);
		while(isNext && avKey.compareTo(avdetail.get("serviceType")+avdetail.get("policyType")+avdetail.get("policyNo")+avdetail.get("transactionDate")+avdetail.get("seqNo"))==0){
			vc1.addElement(avdetail.copy().getBytes());
			isNext=avdetail.next();
		}
		
		vc.addElement(vc1);

		return vc;
	}
	
	/**
	 * Returns field names, lengths and then row bytes, the same shape saveWithdraw reads from rT.
	 * Unlike getLayout it gives no types or scales, and it does not throw when nothing matches.
	 */
	public Vector searchWithdrawCalDet(String policyNo,String transDate,String seqNo){
		Vector vc = new Vector();
		Layout l = caldet.layout();
		String[] F = l.fieldName();
		int[] L = new int[F.length];
		for(int i=0;i<L.length;i++)
			L[i] = l.length(F[i]);		
		vc.addElement(F);
		vc.addElement(L);	
System.out.println("policyNo in withdrawDet==="+policyNo+" "+transDate+" "+seqNo);		
		String avKey1 = "U"+policyNo+transDate+seqNo;
		boolean isNext = caldet.equalGreat(avKey1);
		while(isNext && avKey1.compareTo(caldet.get("policyType")+caldet.get("policyNo")+caldet.get("transactionDate")+caldet.get("seqNo"))==0){
			vc.addElement(caldet.copy().getBytes());
			System.out.println("buffCalDet--"+new String(caldet.copy().getBytes()));
			isNext = caldet.next();
		}
		return vc;
	}

	/**
	 * Returns names, types, lengths and scales as four parallel arrays, where index i in each
	 * array describes the same field.
	 */
	Vector getLayout(Layout l){
		Vector vc = new Vector();
		String[] F = l.fieldName();
		int[] L = new int[F.length];
		int[] S = new int[F.length];
		char[] T = new char[F.length];
		for(int i=0;i<F.length;i++){
			L[i] = l.length(F[i]);
			S[i] = l.scale(F[i]);
			T[i] = l.type(F[i]);
		}
		vc.addElement(F);
		vc.addElement(T);
		vc.addElement(L);
		vc.addElement(S);
		return vc;
	}
}
