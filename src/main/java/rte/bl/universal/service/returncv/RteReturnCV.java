/*
 * Records and reverses the cash-value return of a universal life policy on an existing returncv
 * record, through one Task entry point that switches on the first character of a string array.
 * Find reads the record and any loan permit row. New and Edit fill in the receipt and then keep
 * other stores in step: the transaction log, account postings for types B or F, statement rows,
 * ulav rows copied from ulavpermit, and the universallife master status. Receiver changes touch
 * only returncv. Delete undoes a receipt, or removes a record that was never received. Any thrown
 * failure becomes a Result with status -1 and the message.
 */
package rte.bl.universal.service.returncv;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.RemoteTask;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.service.CheckTransaction;

import utility.cfile.CFile;
import utility.rteutility.LocalTask;
import utility.rteutility.PublicRte;
import utility.service.ServiceCentralize;
import utility.support.AccDateInfo;
import utility.support.DateInfo;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

/**
 * A Task whose fields hold per-instance state: sysDate and remote are fixed when the object is
 * built, and accDate is written by one method and read by another later in the same call.
 */
public class RteReturnCV implements Task{
	Mrecord retCV = null;
	String policyNo;
	int i;
	String className = "universal.service.returncv.RteReturnCV";
	/**
	 * Captured at construction, so the same-day test in remove compares against the date this
	 * instance was created, not the time of the call.
	 */
	String sysDate = DateInfo.sysDate();
	/**
	 * Set by insert, update and remove before insertUlAv or removeUlAv builds the name of the
	 * accounting-date ulav file from it.
	 */
	String accDate;
	boolean remote = PublicRte.isRemote();

	/**
	 * Only 'F' returns data; 'N', 'E', 'R' and 'D' return an empty string with status 0, and an
	 * unknown action character does the same without doing anything.
	 */
	public Result execute(Object object) {
		try {
			String[] fields = (String[])object;
			char action = fields[0].charAt(0);

			switch (action){
				case 'F' :{ //find ข้อมูล
					Vector result = search(fields[1]);
					return new Result(result,0);
				} //กรณี find
				case 'N' :{
					insert(fields);
					break;
				}
				case 'E' :{
					update(fields);
					break;
				}
				case 'R' :{
					updateReceiver(fields);
					break;
				}
				case 'D' :{
					remove(fields);
					break;
				} 
			} 
			return new Result("",0);			
		} catch (Exception e){
			e.printStackTrace(System.out);
			return new Result(e.getMessage(), -1);
		}
	} 		

	/**
	 * Returns a Vector whose first element is 18 returncv values with the policy number first; a
	 * second element of five loan values is added only when loanFlag is Y and the ullnpermit key
	 * is found.
	 */
	Vector search(String policyNo) throws Exception {
		Mrecord retCV = CFile.opens("returncv@universal");
		if(!retCV.equal("U" + policyNo))
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a4\u00d7\u00b9\u00c1\u00d9\u00c5\u00a4\u00e8\u00d2\u00e0\u00c7\u00b9\u00a4\u00d7\u00b9\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));
		Vector<String[]> result = new Vector<String[]>();
		String[] strF = new String[18];
		strF[0] = policyNo;
		strF[1] = retCV.get("receiveDate");
		strF[2] = retCV.get("calculateDate");
		strF[3] = retCV.get("avAmount");
		strF[4] = retCV.get("surenderCharge");
		strF[5] = retCV.get("netAmount");
		strF[6] = retCV.get("receiverType");
		strF[7] = retCV.get("receiverName");
		strF[8] = retCV.get("referenceID");
		strF[9] = retCV.get("referenceType");
		strF[10] = retCV.get("submitBranch");
		strF[11] = retCV.get("transactionType");
		strF[12] = retCV.get("userID");
		strF[13] = retCV.get("authorizeID");
		strF[14] = retCV.get("transactionTime");
		strF[15] = retCV.get("expiredDate");
		strF[16] = retCV.get("referenceLocate");
		strF[17] = retCV.get("cancelFlag");
		result.addElement(strF);
		if(retCV.get("loanFlag").equals("Y")){
			Mrecord ulln = CFile.opens("ullnpermit@universal");
			// The loan permit key is "SCU", the policy number, the record's transactionDate and a
			// trailing "R".
			if(ulln.equal("SCU"+policyNo+retCV.get("transactionDate")+"R")){
				String[] strF2 = new String[5];
				strF2[0] = ulln.get("loanDate");
				strF2[1] = ulln.get("loanAmount");
				strF2[2] = ulln.get("loanInterest");
				strF2[3] = ulln.get("intFromDate");
				strF2[4] = ulln.get("intToDate");
				
				result.addElement(strF2);
			}
			ulln.close();
		}
		retCV.close();
		return result;
	} 
	
	/**
	 * Expects field[1] policy type, [2] policy number, [3] receive date, [4] submit branch, [5]
	 * transaction type, [6] user and [7] an amount; the returncv record must already exist, and
	 * this fills in its receipt.
	 */
	void insert(String[] field)throws Exception{
		//////////////////////////////////////////////////////////////////////////////////
		Mrecord retCV = CFile.opens("returncv@universal");
		if(!retCV.equal(field[1] + field[2]))		// policyType + policyNo
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		
		// Must come before insertUlAv, which picks its target file from accDate.
		accDate = AccDateInfo.checkAccDate(field[3]);		
		
		//update data
		String sTime = DateInfo.unformatTime(DateInfo.sysTime(6));
		// Logs an RC transaction under today's date and the current time; the same time is then
		// stored as transactionTime so that remove can find this log entry again.
		CheckTransaction.insertTransaction(field[1], field[2], sysDate, sTime, "RC", field[6], "");			
		
		retCV.set("receiveDate", field[3]);
		retCV.set("submitBranch", field[4]); 
		retCV.set("transactionType", field[5]);  
		retCV.set("userID", field[6]);	
		retCV.set("transactionTime", sTime);					
		// Follow-up steps run only after the receipt is saved; a failed update throws with the
		// file's last error.
		if(retCV.update()){			
			// True for any text found inside "BF", such as "B" or "F"; other transaction types
			// post no account entry.
			if("BF".indexOf(field[5]) > -1){	//ส่งคืนเงินสด BF เท่านั้น			
				UlAccount acct = new UlAccount(ServiceCentralize.getAccountType(field[5]), "U", field[3]);
				Record rC = retCV.record();
				// With a loan, the amount passed to the account posting is reduced by field[7],
				// for example avAmount 1000 and field[7] 200 give 800.
				if(rC.get("loanFlag").equals("Y"))
					rC.set("avAmount", M.subnum(rC.get("avAmount"), field[7]));
				acct.returncvToAccount("I", rC);
			}
			(new UlStatement()).insertReturnCV(field[2], retCV.get("effectiveDate"), retCV.get("insuredAge"), retCV.get("netAmount") + "00");
			//insertUlAv
			insertUlAv(field[2], field[3], retCV.get("transactionDate"), field[4]);
			// Uses the receive date as the new status date on the master.
			updateMaster(retCV.record(), field[3], field[6]);
		}else
			throw new Exception(M.stou("\u00e0\u00be\u00d4\u00e8\u00c1\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 returncv : ") + retCV.lastError());
		retCV.close();
		
	}

/////////////////////////////////////////////////////////////////////////////
	void insertUlAv(String policyNo, String returnDate, String transactionDate, String submitBranch)throws Exception{
		// Copies each ulavpermit row for the policy and original transactionDate into the accDate
		// ulav file, re-dated to the return date, with seqNo 1, considerFlag P and dcFlag D.
		Mrecord ulavPermit = CFile.opens("ulavpermit@universal");
		Mrecord av = CFile.opens("ulav" + accDate + "@universal");
		
		// The scan starts at the "SCU" key and stops at the first row whose serviceType, policyNo
		// or transactionDate differs.
		boolean avStat = ulavPermit.great("SCU"+policyNo+transactionDate);
		while (avStat && ulavPermit.get("serviceType").equals("SC") && ulavPermit.get("policyNo").equals(policyNo)
				&& ulavPermit.get("transactionDate").equals(transactionDate)){ 	
			av.set("serviceType", ulavPermit.get("serviceType"));
			av.set("policyType", ulavPermit.get("policyType"));
			av.set("policyNo", ulavPermit.get("policyNo"));
			av.set("transactionDate", returnDate);
			av.set("avType", ulavPermit.get("avType"));
			av.set("tpPayDate", ulavPermit.get("tpPayDate"));
			av.set("seqNo", "1");
			av.set("avAmount", ulavPermit.get("avAmount"));
			av.set("avRemain", ulavPermit.get("avRemain"));
			av.set("wdAmount", ulavPermit.get("wdAmount"));
			av.set("cmAmount", ulavPermit.get("cmAmount"));
			av.set("scYear", ulavPermit.get("scYear"));
			av.set("scRate", ulavPermit.get("scRate"));
			av.set("considerFlag", "P");
			av.set("dcFlag", "D");
			av.set("referenceNo", ulavPermit.get("referenceNo"));
			av.set("accountDate", returnDate);
			av.set("submitBranch", submitBranch);
			
			// A failed insert throws midway, so rows already copied stay in the target file.
			if(!av.insert())
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 ulav error : ") + av.lastError());
			avStat = ulavPermit.next();
		}
		ulavPermit.close();
		av.close();				
	}
//////////////////////////////////////////////////////////////////////////////////////
	void updateMaster(Record rc, String statusDate, String userID)throws Exception{
		String taskName = "rte.search.master.log.ProcessMasterAndLog";
		Object[] objF = new Object[6];
		objF[0] = new String("universallife@universal"); //read universallife 
		objF[1] = new String[]{"U",rc.get("policyNo"),rc.get("policyNo"),"C"}; //field keys
		objF[2] = new String("U"); //log key
		Vector<String[]> logFields = new Vector<String[]>(); //field logs
		
		//ระบุNew Value
		logFields.add(new String[]{"policyStatus2", "P"});	//สถานะ return cv => P
		logFields.add(new String[]{"policyStatusDate2", statusDate});	
		//ระบุOld Value
		logFields.add(new String[]{"oldPolicyStatus2", rc.get("policyStatus2")});
		logFields.add(new String[]{"oldPolicyStatusDate2", rc.get("policyStatusDate2")});
		
		objF[3] = logFields;
		objF[4] = new String(userID); //user
		objF[5] = new String("A"); //add atn

		Result result = null;
		// Runs the task through the "searchmaster" remote service when PublicRte reports remote
		// mode, otherwise in-process.
		if(remote)
			result = new RemoteTask("searchmaster").exec(taskName, objF);
		else
			result = LocalTask.exec(taskName, objF);
		
		System.out.println("************************************");
		System.out.println("Update Master ="+ rc.get("policyNo"));
		System.out.println("result.status = "+result.status());
		System.out.println("result.value  = "+result.value());
		System.out.println("************************************");
		// A non-zero status from the task throws, so callers stop before closing their files.
		if(result.status() != 0)
			throw new Exception(taskName + " ::" + result.value().toString() + " status = " + result.status());		
	}
	
///////////////////////////////////////////////////////////////////////////////
	void updateReceiver(String[] field)throws Exception{		
		// Only returncv changes; field[1] is the policy number and fields 2 to 8 are the receiver
		// and reference values, in the order set below.
		Mrecord retCV = CFile.opens("returncv@universal");
		if(!retCV.equal("U" + field[1]))	//policyNo
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		retCV.set("receiverType", field[2]);						//receiverType
		retCV.set("receiverName", field[3]);						//receiverName
		retCV.set("expiredDate", field[4]);						//expiredDate
		retCV.set("referenceLocate", field[5]);						//referenceLocate
		retCV.set("authorizeID", field[6]);						//authorizeID
		retCV.set("referenceID", field[7]);						//referenceID
		retCV.set("referenceType", field[8]);						//referenceType		
		if(!retCV.update())
			throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00bc\u00d9\u00e9\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ") + retCV.lastError());			
		retCV.close();
	}
	
	/**
	 * field[1] is the policy number and field[2] the mode; a receipt dated today is fully
	 * reversed, an older one only when the mode is "C", and otherwise nothing changes and no error
	 * is raised.
	 */
	void remove(String[] field)throws Exception{
		Mrecord retCV = CFile.opens("returncv@universal");
		Mrecord uPol = CFile.opens("universallife@universal");
		
		//////////////////////////////////////////////////////////////////////////////////
		if(!retCV.equal("U" + field[1]))		// policyNo
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		
		// The accounting date comes from the stored receive date, so reversal targets the same
		// ulav file that the receipt wrote.
		accDate = AccDateInfo.checkAccDate(retCV.get("receiveDate"));	
		
		// The same-day branch also reverses the account posting; the later "C" branch does not.
		if(retCV.get("receiveDate").equals(sysDate)){
			CheckTransaction.deleteTransaction("U", field[1], retCV.get("receiveDate"), retCV.get("transactionTime"), "RC",retCV.get("userID"), "");
			if("BF".indexOf(retCV.get("transactionType")) > -1){	//ส่งคืนเงินสด BF เท่านั้น			
				UlAccount acct = new UlAccount(ServiceCentralize.getAccountType(retCV.get("transactionType")),
						"U", retCV.get("receiveDate"));
				acct.returncvToAccount("D", retCV.record());
			}	
			(new UlStatement()).deleteReturnCV(retCV.get("policyNo"), retCV.get("effectiveDate"), 
					retCV.get("insuredAge"), retCV.get("receiveDate"), retCV.get("userID"));
			//deleteUlAv
			removeUlAv(retCV.get("policyNo"), accDate, retCV.get("receiveDate"));
			//update uPolicy
			if(!uPol.equal(retCV.get("policyNo")))
				throw new Exception(M.stou("universallife error : ") + uPol.lastError());
			updateMasterFromRemove(uPol.record(), retCV.get("userID"));			
			
			// Resets the receipt fields to blank or zero values; receiveDate "00000000" marks the
			// record as not received, which update and the "C" branch test for.
			retCV.set("receiverType", ""); 
			retCV.set("receiverName", "");
			retCV.set("referenceID", ""); 
			retCV.set("referenceType", "00"); 	
			retCV.set("expiredDate", "00000000");
			retCV.set("referenceLocate", "");
			retCV.set("receiveDate", "00000000");
			retCV.set("submitBranch", "0000");
			retCV.set("authorizeID", "");
			retCV.set("userID", "");
			retCV.set("transactionTime", "000000");
			retCV.set("transactionType", "");
			if(!retCV.update())
				throw new Exception(M.stou("\u00c5\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ") + retCV.lastError());
		}else if(field[2].equals("C")){
			//cancel RC when return CV only
			if(retCV.get("receiveDate").equals("00000000")){
				// With no receipt, the "permit" account date makes removeUlAv open ulavpermit, so
				// the permit rows are removed and then the returncv record itself is deleted.
				removeUlAv(retCV.get("policyNo"), "permit", retCV.get("transactionDate"));
				if(!retCV.delete())
					throw new Exception(M.stou("\u00c5\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ") + retCV.lastError());				
				// Returns early, so uPol and retCV are closed here first.
				uPol.close();
				retCV.close();
				return;
			}
			
			// Reverses a receipt from an earlier day: transaction log, statement, ulav rows and
			// master status, but no account posting.
			CheckTransaction.deleteTransaction("U", field[1], retCV.get("receiveDate"), retCV.get("transactionTime"), "RC",retCV.get("userID"), "");			
			(new UlStatement()).deleteReturnCV(retCV.get("policyNo"), retCV.get("effectiveDate"), 
					retCV.get("insuredAge"), retCV.get("receiveDate"), retCV.get("userID"));
			//deleteUlAv
			removeUlAv(retCV.get("policyNo"), accDate, retCV.get("receiveDate"));
			//update uPolicy
			if(!uPol.equal(retCV.get("policyNo")))
				throw new Exception(M.stou("universallife error : ") + uPol.lastError());
			updateMasterFromRemove(uPol.record(), retCV.get("userID"));			
			
			retCV.set("receiverType", ""); 
			retCV.set("receiverName", "");
			retCV.set("referenceID", ""); 
			retCV.set("referenceType", "00"); 	
			retCV.set("expiredDate", "00000000");
			retCV.set("referenceLocate", "");
			retCV.set("receiveDate", "00000000");
			retCV.set("submitBranch", "0000");
			retCV.set("authorizeID", "");
			retCV.set("userID", "");
			retCV.set("transactionTime", "000000");
			retCV.set("transactionType", "");
			if(!retCV.update())
				throw new Exception(M.stou("\u00c5\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ") + retCV.lastError());
			
		}
		uPol.close();
		retCV.close();
	}
	
	/**
	 * Swaps current and old status on the master: the old values become current again and the
	 * current ones are kept as old, e.g. status P with old A becomes A with old P.
	 */
	void updateMasterFromRemove(Record oldRecord, String userID)throws Exception{
		String taskName = "rte.search.master.log.ProcessMasterAndLog";
		Object[] objF = new Object[6];
		objF[0] = new String("universallife@universal"); //read universallife 
		objF[1] = new String[]{"U",oldRecord.get("policyNo"),oldRecord.get("policyNo"),"C"}; //field keys
		objF[2] = new String("U"); //log key
		Vector<String[]> logFields = new Vector<String[]>(); //field logs
		
		//ระบุNew Value
		logFields.add(new String[]{"policyStatus2", oldRecord.get("oldPolicyStatus2")});
		logFields.add(new String[]{"policyStatusDate2", oldRecord.get("oldPolicyStatusDate2")});	
		//ระบุOld Value
		logFields.add(new String[]{"oldPolicyStatus2", oldRecord.get("policyStatus2")});
		logFields.add(new String[]{"oldPolicyStatusDate2", oldRecord.get("policyStatusDate2")});
		
		objF[3] = logFields;
		objF[4] = new String(userID); //user
		objF[5] = new String("A"); //add atn

		Result result = null;
		if(remote)
			result = new RemoteTask("searchmaster").exec(taskName, objF);
		else
			result = LocalTask.exec(taskName, objF);
		
		System.out.println("************************************");
		System.out.println("Update Master ="+ oldRecord.get("policyNo"));
		System.out.println("result.status = "+result.status());
		System.out.println("result.value  = "+result.value());
		System.out.println("************************************");
		if(result.status() != 0)
			throw new Exception(taskName + " ::" + result.value().toString() + " status = " + result.status());		
	}	

	
	/**
	 * Deletes consecutive ulav rows from the scan start while policyNo and transactionDate match;
	 * an empty match deletes nothing.
	 */
	void removeUlAv(String policyNo, String accountDate, String transactionDate)throws Exception{
		Mrecord avRd = CFile.opens("ulav" + accountDate + "@universal");
		boolean avStat = avRd.great("SCU"+policyNo+transactionDate);
		while (avStat && avRd.get("policyNo").equals(policyNo) && avRd.get("transactionDate").equals(transactionDate)){
			if(!avRd.delete())
				throw new Exception("remove ulav fail error : " + avRd.lastError());
			avStat = avRd.next();
		}
		avRd.close();
	}
//////////////////////////////////////////////////////////////////////////////////////
	
	void update(String[] field)throws Exception{		
		//////////////////////////////////////////////////////////////////////////////////
		Mrecord retCV = CFile.opens("returncv@universal");
		// Expects field[1] policy number, [2] new receive date, [3] to [8] receiver and reference
		// values, [9] user, [10] authorizer, [11] branch and [12] transaction type.
		if(!retCV.equal("U" + field[1].trim()))		// policyNo
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		
		String oldDate = retCV.get("receiveDate");
		String newDate = field[2];		
		String oldUser = retCV.get("userID");
		// If an earlier receipt exists, its statement row and ulav rows are removed first, using
		// the old date's accounting file, so the re-insert below does not duplicate them.
		if(!oldDate.equals("00000000")){
			(new UlStatement()).deleteReturnCV(retCV.get("policyNo"), retCV.get("effectiveDate"), 
					retCV.get("insuredAge"), oldDate, oldUser);
			removeUlAv(retCV.get("policyNo"), AccDateInfo.checkAccDate(oldDate), oldDate);
		}
		//update data
		String sTime = DateInfo.unformatTime(DateInfo.sysTime(6));
		// Unlike insert, the transaction is logged under the new receive date rather than today's
		// date.
		CheckTransaction.insertTransaction("U", field[1], field[2], sTime, "RC", field[9], "");
		
		retCV.set("receiveDate", field[2]);
		retCV.set("receiverType", field[3]); 
		retCV.set("receiverName", field[4]);
		retCV.set("referenceID", field[5]); 
		retCV.set("referenceType", field[6]); 	
		retCV.set("expiredDate", field[7]); 	
		retCV.set("referenceLocate", field[8]); 
		retCV.set("userID", field[9]);		
		retCV.set("authorizeID", field[10]);
		retCV.set("submitBranch", field[11]);
		retCV.set("transactionType", field[12]);
		retCV.set("transactionTime", sTime);
		if(!retCV.update())
			throw new Exception("update returncv error : " + retCV.lastError());

		// Set only after the save, yet still before insertUlAv, which needs it for the file name.
		accDate = AccDateInfo.checkAccDate(field[2]);
		(new UlStatement()).insertReturnCV(field[1], retCV.get("effectiveDate"), retCV.get("insuredAge"), retCV.get("netAmount") + "00");
		// insertUlAv
		insertUlAv(field[1], field[2], retCV.get("transactionDate"), field[11]);
		// The master status date becomes the new receive date.
		updateMaster(retCV.record(), field[2], field[9]);
		retCV.close();
		
	}	
}
