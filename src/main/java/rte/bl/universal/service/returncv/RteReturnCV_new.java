/*
 * Carries out one returned-cash-value action, chosen by the first character of the first argument:
 * N records a receipt, E overwrites stored fields, F reads a record back, R changes receiver data,
 * and D reverses or deletes a receipt. Each action opens returncv@universal itself and finds its
 * row by key, so no file stays open between calls. A receipt runs through the transaction log, the
 * account posting, the statement, a copy of AV rows from ulavpermit into the ulav file of the
 * accounting date, and a status change on universallife. Remove walks that chain backwards. Any
 * exception becomes a Result with status -1 and its message.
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

public class RteReturnCV_new implements Task
{
Mrecord   retCV  =null;
String    policyNo;
int       i;	
public Result execute(Object param)
{
	try
	{
		// The first element picks the action by its first character; the other elements are
		// positional arguments whose layout differs for each action.
		String[] data = (String[])param;
		
		Vector reData  = null;
	
		// A letter not listed falls through the switch and still returns an empty Result with
		// status 0.
		switch(data[0].charAt(0))
		{
			case 'N':
				insert(data);
				break;
			case 'E':
				update(data);
				break;	
			case 'F':
				reData = search(data[1]);
				// Only F returns data, the Vector built by search; every other action that
				// succeeds returns an empty string.
				return new Result(reData,0);
			case 'R':
				updateReceiver(data);
				break;
			case 'D':
				remove(data);
				break;
		}
		return new Result("",0);
	}
	catch(Exception e)
	{
		e.printStackTrace(System.out);
		// Nothing is rolled back here, so steps already written before the exception stay written.
		return new Result(e.getMessage(),-1);
	}
}

String   className = "universal.service.returncv.RteReturnCV";
/**
 * Set once when the instance is created, so sysDate is the date of creation; remove compares
 * receiveDate to it to decide on a same-day reversal.
 */
String   sysDate   = DateInfo.sysDate();
String   accDate;
/**
 * Decides whether the master updates run through RemoteTask or LocalTask.
 */
boolean  remote    = PublicRte.isRemote();

//F
Vector search(String pk)throws Exception
{	
	Mrecord retCV  =CFile.opens("returncv@universal");

	// Rows are keyed by the letter U followed by the policy number; a miss throws with the fixed
	// message.
	if(retCV.equal("U"+pk)==false)
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a4\u00d7\u00b9\u00c1\u00d9\u00c5\u00a4\u00e8\u00d2\u00e0\u00c7\u00b9\u00a4\u00d7\u00b9\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));
		
	Vector reData = new Vector();
	// The first element of the result is this 18-entry array in a fixed column order that callers
	// read by position; column 0 echoes the key argument rather than a stored field.
	String[] col = new String[18];
	col[0]  = pk;                             //policyNo
	col[1]  = retCV.get("receiveDate");   	  //receiveDate
	col[2]  = retCV.get("calculateDate");  	  //calculateDate
	col[3]  = retCV.get("avAmount");          //avAmount
	col[4]  = retCV.get("surenderCharge");    //surenderCharge
	col[5]  = retCV.get("netAmount");         //netAmount
	col[6]  = retCV.get("receiverType");      //receiverType
	col[7]  = retCV.get("receiverName");   	  //receiverName
	col[8]  = retCV.get("referenceID");       //referenceID
	col[9]  = retCV.get("referenceType");     //referenceType
	col[10] = retCV.get("submitBranch");   	  //submitBranch
	col[11] = retCV.get("transactionType");   //transactionType
	col[12] = retCV.get("userID");   	      //userID
	col[13] = retCV.get("authorizeID");       //authorizeID
	col[14] = retCV.get("transactionTime");
	col[15] = retCV.get("expiredDate");       //expiredDate
	col[16] = retCV.get("referenceLocate");
	col[17] = retCV.get("cancelFlag");
    reData.addElement(col);
	// A record flagged with a loan adds a second, five-entry array from ullnpermit, so the Vector
	// holds one or two elements. The loan key joins SCU, the policy number, the transaction date
	// and R; with no match only the first array is returned.
	if(retCV.get("loanFlag").equals("Y"))
	{
		Mrecord ullnPermit = CFile.opens("ullnpermit@universal");
		if(ullnPermit.equal("SCU"+pk+retCV.get("transactionDate")+"R"))
		{
			String[] loan = new String[5];
			loan[0] = ullnPermit.get("loanDate");		// loanDate
			loan[1] = ullnPermit.get("loanAmount");		// loanAmount
			loan[2] = ullnPermit.get("loanInterest");	// loanInterest
			loan[3] = ullnPermit.get("intFromDate");	// intFrom
			loan[4] = ullnPermit.get("intToDate");		// intTo
			reData.addElement(loan);
		}
		ullnPermit.close();
	}
	retCV.close();
	return reData;
}

//N
void insert(String[] data)throws Exception
{
	Mrecord retCV  =CFile.opens("returncv@universal");

	// data[1] and data[2] are joined to form the key, so the row must already exist; insert fills
	// receipt fields on that row rather than adding one.
	if(retCV.equal(data[1]+data[2])==false)
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		

	// Kept in the field rather than a local because insertUlAv builds the ulav file name from it.
	accDate = AccDateInfo.checkAccDate(data[3]);
	// One timestamp goes to both the transaction log and the stored transactionTime, so remove can
	// find the log entry again by the stored time.
	String sysTime = DateInfo.unformatTime(DateInfo.sysTime(6));
	
	CheckTransaction.insertTransaction(data[1],data[2],sysDate,sysTime,"RC",data[6],"");
	
	retCV.set("receiveDate",      data[3]);
	retCV.set("submitBranch",     data[4]);
	retCV.set("transactionType",  data[5]);
	retCV.set("userID",           data[6]);
	retCV.set("transactionTime",  sysTime);
	
	// All postings run only after the row update succeeds; a failed update throws with the file's
	// last error.
	if(retCV.update())
	{
		// Only types B and F post to the account, and the type also selects the account type;
		// indexOf matches an empty string or BF as well, so those take this branch too.
		if("BF".indexOf(data[5]) > -1)
		{
			// modify account
			UlAccount account = new UlAccount(ServiceCentralize.getAccountType(data[5]),"U",data[3]);
			Record retCV2 = retCV.record();
			if(retCV2.get("loanFlag").equals("Y"))
			{
				// When a loan exists, data[7] is taken off the AV amount before posting.
				retCV2.set("avAmount",M.subnum(retCV2.get("avAmount"),data[7]));  
			}
			account.returncvToAccount("I",retCV2);
		}
		
		// netAmount is passed as text with 00 appended, e.g. 1500 becomes 150000.
		new UlStatement().insertReturnCV(data[2],retCV.get("effectiveDate"),retCV.get("insuredAge"),retCV.get("netAmount")+"00");

		// copy permit records into ulav
		insertUlAv(data[2],data[3],retCV.get("transactionDate"),data[4]);
		
		// update policy status and policy status date
		updateMaster(retCV.record(),data[3],data[6]);	
		
		retCV.close();
		return;		
	}
	else
		throw new Exception(M.stou("\u00e0\u00be\u00d4\u00e8\u00c1\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 returncv : ")+retCV.lastError());
}

/**
 * Copies each ulavpermit row for service SC, this policy and its transaction date into the ulav
 * file of the accounting date. Each copy is re-dated to the receive date and gets sequence 1,
 * considerFlag P and dcFlag D. The scan starts from great on the SCU, policy and date key and
 * stops at the first row whose service type, policy or transaction date differs, so it relies on
 * the permit file being ordered by that key. A failed insert throws and leaves earlier copies in
 * place.
 */
void insertUlAv(String policyNo,String receiveDate,String transactionDate,String submitBranch)throws Exception
{
	Mrecord permit = CFile.opens("ulavpermit@universal");
	// The name embeds the accDate field, so insert must set it before calling this.
	Mrecord 	 ulAv 	 = CFile.opens("ulav"+accDate+"@universal");
	
	boolean retf=permit.great("SCU"+policyNo+transactionDate);
	while(retf			&& 
		  permit.get("serviceType").equals("SC") &&
		  permit.get("policyNo").equals(policyNo)&&
		  permit.get("transactionDate").equals(transactionDate))
	{
		ulAv.set("serviceType",permit.get("serviceType"));
		ulAv.set("policyType",permit.get("policyType"));
		ulAv.set("policyNo",permit.get("policyNo"));
		ulAv.set("transactionDate",receiveDate);
		ulAv.set("avType",permit.get("avType"));
		ulAv.set("tpPayDate",permit.get("tpPayDate"));
		ulAv.set("seqNo","1");
		ulAv.set("avAmount",permit.get("avAmount"));
		ulAv.set("avRemain",permit.get("avRemain"));
		ulAv.set("wdAmount",permit.get("wdAmount"));
		ulAv.set("cmAmount",permit.get("cmAmount"));
		ulAv.set("scYear",permit.get("scYear"));
		ulAv.set("scRate",permit.get("scRate"));
		ulAv.set("considerFlag","P");
		ulAv.set("dcFlag","D");
		ulAv.set("referenceNo",permit.get("referenceNo"));
		ulAv.set("accountDate",receiveDate);
		ulAv.set("submitBranch",submitBranch);
		
		if(ulAv.insert()==false)
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00c5\u00a7\u00e1\u00bf\u00e9\u00c1 ulav error : ")+ulAv.lastError());
		
		retf=permit.next();
	}
	permit.close();
	ulAv.close();
}

/**
 * Sets policyStatus2 to P and its date to the given date on universallife, and saves the previous
 * values in the old fields so updateMasterFromRemove can put them back. The change goes through
 * ProcessMasterAndLog with log type A, remotely or locally by the remote flag. A non-zero status
 * throws with the returned value.
 */
void updateMaster(Record retCV,String accDate,String userID)throws Exception
{
	// update master
	String process = "rte.search.master.log.ProcessMasterAndLog";
	Object param[] = new Object[6];
	param[0] = new String("universallife@universal");						// table to update
	param[1] = new String[]														// key
				{"U",retCV.get("policyNo"),retCV.get("policyNo"),"C"};
	param[2] = new String("U");												// index
	Vector oData = new Vector();
	
	oData.add(new String[]{"policyStatus2",      "P"});
	oData.add(new String[]{"policyStatusDate2",   accDate});	
	// The previous status is read from the returncv record passed in, not from universallife.
	oData.add(new String[]{"oldPolicyStatus2",   retCV.get("policyStatus2")});
	oData.add(new String[]{"oldPolicyStatusDate2",retCV.get("policyStatusDate2")});
	
	param[3] = oData;														// new data
	param[4] = new String(userID);											// userID
	param[5] = new String("A");												// logType 
	Result res = null;
	// call proc

	if(remote)
		res = new RemoteTask("searchmaster").exec(process,param);
	else
		res = LocalTask.exec(process,param);

	System.out.println("************************************");	
	System.out.println("Update Master ="+retCV.get("policyNo"));
	System.out.println("result.status = "+res.status());
	System.out.println("result.value  = "+res.value());
	System.out.println("************************************");	
	if(res.status() != 0)		
		throw new Exception(process+" ::"+res.value().toString()+" status = "+res.status());
}

//R
void updateReceiver(String[] data)throws Exception
{
															
	// R keys on U plus data[1] and replaces only the receiver, reference, expiry and authorizer
	// fields from data[2] to data[8]; postings are not touched.
	Mrecord retCV  =CFile.opens("returncv@universal");

	if(retCV.equal("U"+data[1])==false)
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));

	retCV.set("receiverType",   data[2]);
	retCV.set("receiverName",   data[3]);
	retCV.set("expiredDate",    data[4]);
	retCV.set("referenceLocate",data[5]);
	retCV.set("authorizeID",    data[6]);
	retCV.set("referenceID",    data[7]);
	retCV.set("referenceType",  data[8]);
	
	if(retCV.update()==false)
		throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00bc\u00d9\u00e9\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ")+retCV.lastError());

	retCV.close();
}

/**
 * A receipt made today is fully reversed: the log entry, account posting, statement line and ulav
 * rows are removed, the master status is restored and the receipt fields are blanked. On another
 * day, data[2] equal to C either deletes a row that was never received, together with its permit
 * rows, or does the same reversal without touching the log entry or the account posting.
 */
void remove(String[] data)throws Exception
{
	Mrecord retCV   = CFile.opens("returncv@universal");									
	Mrecord universe= CFile.opens("universallife@universal");

	if(retCV.equal("U"+data[1])==false)
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
	
	// Derived from the stored receive date, so it names the same ulav file that insert wrote to.
	accDate = AccDateInfo.checkAccDate(retCV.get("receiveDate"));
		
	if(retCV.get("receiveDate").equals(sysDate))
	{
		// The log entry is located by the date, time and user stored on the record.
		CheckTransaction.deleteTransaction("U",data[1],retCV.get("receiveDate"),retCV.get("transactionTime"),
			                               "RC",  retCV.get("userID")   ,		  "");
		if("BF".indexOf(retCV.get("transactionType")) > -1)
		{
			// modify account
			Record retCV2 = retCV.record();
			UlAccount account = new UlAccount(ServiceCentralize.getAccountType(retCV2.get("transactionType")),"U",retCV2.get("receiveDate"));
			account.returncvToAccount("D",retCV2);
		}
		
		new UlStatement().deleteReturnCV(retCV.get("policyNo"),retCV.get("effectiveDate"),retCV.get("insuredAge"),retCV.get("receiveDate"),retCV.get("userID"));

		// insertUlAv wrote the receive date as transactionDate, so that date selects the rows to
		// delete.
		removeUlAv(retCV.get("policyNo"),accDate,retCV.get("receiveDate"));

		// universallife is keyed by the policy number alone.
		if(universe.equal(retCV.get("policyNo"))==false)
			throw new Exception(M.stou("universallife error : ")+universe.lastError());

		// restore policy status2 and its date from the old values
		updateMasterFromRemove(universe.record(),retCV.get("userID"));
		
		// These values put the row back into its not-received state; a receiveDate of 00000000 is
		// what the C branch tests before deleting the row.
		retCV.set("receiverType",   "");
		retCV.set("receiverName",   "");
		retCV.set("referenceID", 	"");
		retCV.set("referenceType",  "00");
		retCV.set("expiredDate",    "00000000");
		retCV.set("referenceLocate","");
		retCV.set("receiveDate",    "00000000");
		retCV.set("submitBranch",   "0000");
		retCV.set("authorizeID",    "");
		retCV.set("userID",         "");
		retCV.set("transactionTime","000000");
		retCV.set("transactionType","");
		
		if(retCV.update()==false)
			throw new Exception(M.stou("\u00c5\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ")+retCV.lastError());

	}
	else if(data[2].equals("C"))
	{
		// A receiveDate of 00000000 marks a row that was never received or was already reversed,
		// so the row is deleted outright.
		if(retCV.get("receiveDate").equals("00000000"))
		{
			// Passing permit as the date builds the name ulavpermit@universal, so this clears the
			// permit rows keyed by the original transaction date.
			removeUlAv(retCV.get("policyNo"),"permit",retCV.get("transactionDate"));
			
			if(retCV.delete()==false)
				throw new Exception(M.stou("\u00c5\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ")+retCV.lastError());
			// This return skips the close calls at the end of the method, so both files are closed here.
			universe.close();
			retCV.close();
			return ;
		}
		else
		{
			// Received on an earlier day, so the transaction log and account posting are left as
			// they are; the remaining steps mirror the same-day reversal.
			new UlStatement().deleteReturnCV(retCV.get("policyNo"),retCV.get("effectiveDate"),retCV.get("insuredAge"),retCV.get("receiveDate"),retCV.get("userID"));
		
			removeUlAv(retCV.get("policyNo"),accDate,retCV.get("receiveDate"));

			if(universe.equal(retCV.get("policyNo"))==false)
				throw new Exception(M.stou("universallife error : ")+universe.lastError());

			// restore policy status2 and its date from the old values
			updateMasterFromRemove(universe.record(),retCV.get("userID"));
	
			retCV.set("receiverType",   "");
			retCV.set("receiverName",   "");
			retCV.set("referenceID", 	"");
			retCV.set("referenceType",  "00");
			retCV.set("expiredDate",    "00000000");
			retCV.set("referenceLocate","");
			retCV.set("receiveDate",    "00000000");
			retCV.set("submitBranch",   "0000");
			retCV.set("authorizeID",    "");
			retCV.set("userID",         "");
			retCV.set("transactionTime","000000");
			retCV.set("transactionType","");
			
			if(retCV.update()==false)
				throw new Exception(M.stou("\u00c5\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error : ")+retCV.lastError());
		}
	}
		
	// Also reached when the date is not today and data[2] is not C, in which case nothing is
	// changed.
	universe.close();
	retCV.close();
}

/**
 * Swaps current and old values: policyStatus2 and its date go back to the old ones, and the
 * current ones are stored as old, so a second call swaps them back again.
 */
void updateMasterFromRemove(Record universe,String userID)throws Exception
{
	// update master
	String process = "rte.search.master.log.ProcessMasterAndLog";
	Object param[] = new Object[6];
	param[0] = new String("universallife@universal");						// table to update
	param[1] = new String[]													// key
				{"U",universe.get("policyNo"),universe.get("policyNo"),"C"};
	param[2] = new String("U");										// index
	Vector oData = new Vector();
	
	oData.add(new String[]{"policyStatus2",      universe.get("oldPolicyStatus2")});
	oData.add(new String[]{"policyStatusDate2",  universe.get("oldPolicyStatusDate2")});	
	
	oData.add(new String[]{"oldPolicyStatus2",   universe.get("policyStatus2")});
	oData.add(new String[]{"oldPolicyStatusDate2",universe.get("policyStatusDate2")});
	
	param[3] = oData;														// new data
	param[4] = new String(userID);											// userID
	param[5] = new String("A");												// logType 
	Result res = null;
	// call proc

	if(remote)
		res = new RemoteTask("searchmaster").exec(process,param);
	else
		res = LocalTask.exec(process,param);

	System.out.println("************************************");	
	System.out.println("Update Master ="+universe.get("policyNo"));
	System.out.println("result.status = "+res.status());
	System.out.println("result.value  = "+res.value());
	System.out.println("************************************");	
	if(res.status() != 0)		
		throw new Exception(process+" ::"+res.value().toString()+" status = "+res.status());
}

/**
 * Deletes rows from the ulav file named by accDate, starting from great on the SCU, policy and
 * date key and stopping at the first row whose policy or transaction date differs.
 */
void removeUlAv(String policyNo,String accDate,String transactionDate)throws Exception
{
	Mrecord ulAv 	 = CFile.opens("ulav"+accDate+"@universal");

	boolean retf = ulAv.great("SCU"+policyNo+transactionDate);
	while(retf &&
		  ulAv.get("policyNo").equals(policyNo) &&
		  ulAv.get("transactionDate").equals(transactionDate))
	{
		if(ulAv.delete()==false)
			throw new Exception("remove ulav fail error : "+ulAv.lastError());
				
		// The loop relies on next moving to the row that follows the one just deleted.
		retf = ulAv.next();
	}
	ulAv.close();
} 

//E
void update(String[] data)throws Exception
{
	Mrecord retCV  =CFile.opens("returncv@universal");

	// E trims data[1] before building the key, then overwrites eleven fields from data[2] to
	// data[12] with no postings, log entry or master change.
	if(retCV.equal("U"+data[1].trim())==false)
		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
	
	retCV.set("receiveDate",     data[2]);
	retCV.set("receiverType",    data[3]);
	retCV.set("receiverName",    data[4]);
	retCV.set("referenceID",     data[5]);
	retCV.set("referenceType",   data[6]);
	retCV.set("expiredDate",     data[7]);
	retCV.set("referenceLocate", data[8]);
	retCV.set("userID",   		 data[9]);
	retCV.set("authorizeID",     data[10]);
	retCV.set("submitBranch",    data[11]);
	retCV.set("transactionType", data[12]);
	
	if(retCV.update())
	{
		retCV.close();	
	}
	else
		throw new Exception("udate returncv error : "+retCV.lastError());
}
}
