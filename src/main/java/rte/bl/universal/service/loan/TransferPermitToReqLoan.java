/*
 * Moves one loan request out of the permit files and into the files named by account date, then
 * rewrites the policy's master loan. execute checks the argument Vector and maps each outcome to a
 * Result code. transferPermitToReqLoan finds the svauthorizedtrans entry and calls
 * insertReqLoanProcess to move the request record, plus the return record when incFlag is not '0'.
 * It then stamps and updates that entry, archives and replaces the ulloan record, and calls
 * insertMstReqLoanProcess to move the ullnpermit and ullnintpermit rows. Each step reads fields
 * from the same two layout records, which are parsed once at the start.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.service.Rlnrqstyyyymmdd;
import layout.service.Rlnrtrnyyyymmdd;
import layout.universal.Rulloan;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class TransferPermitToReqLoan implements Task {
	/**
	 * Shared helper that writes ulloan master rows and their history; transferPermitToReqLoan uses
	 * it for both the archive and the new loan.
	 */
	ProcessMstLoan processMstLoan = new ProcessMstLoan();

	/**
	 * First key segment of the svauthorizedtrans, ullnpermit and ullnintpermit keys, and also
	 * passed to ProcessAcAndSv.
	 */
	private String serviceType = "LQ";
	/**
	 * Last ullnpermit key segment that selects the loan row; loanTypeR selects the matching return
	 * row.
	 */
	private String loanTypeL   = "L";
	private String loanTypeR   = "R";

	/*---------------------------------------------------------------------*/
	public Result execute (Object obj) {
		/*---------------------------------------------------------------------*/
		try {
			Vector vResult = (Vector) obj ;
			System.out.println("InsertReqLoan -> vResult.length = " + vResult.size());

			// Element 0 must be the String argument array and element 1 the request record bytes.
			// Element 2, the return record bytes, is read only when incFlag is not '0'.
			if(vResult.size() < 2){
				// Result codes: 1 for a short Vector, 2 for a ServiceException, -1 for any other
				// exception, and 0 with Boolean.TRUE for success.
				return new Result("Invalid Parameter", 1) ;
			}
			else{
				transferPermitToReqLoan(vResult);
			}
		}
		catch(ServiceException serviceException){
			System.out.println("TransferPermitToReqLoan : " + serviceException.getMessage());
			// A ServiceException thrown inside insertReqLoanProcess or insertMstReqLoanProcess is
			// rethrown there as a plain Exception, so it arrives here as code -1, not 2.
			return new Result(serviceException.getMessage(), 2);            
		}    
		catch (Exception other) {
			System.out.println("TransferPermitToReqLoan error : " + other.getMessage());
			return new Result(other.getMessage(), -1);
		}

		return new Result(Boolean.TRUE, 0) ;
	}

	/*---------------------------------------------------------------------*/
	private void transferPermitToReqLoan (Vector vResult) throws Exception {
		/*---------------------------------------------------------------------*/
		String		policyType        = "" ;
		String		requestDate       = "" ;
		String		branch            = "" ;
		String		policyNo          = "" ;
		String		accountDate       = "" ;    
		Mrecord 	loanRecord        = null;
		Mrecord 	svAuthorizedTrans = null;

		Rlnrqstyyyymmdd rlnrqstyyyymmdd = new Rlnrqstyyyymmdd();
		Rlnrtrnyyyymmdd rlnrtrnyyyymmdd = new Rlnrtrnyyyymmdd();

		try {
			String[] 	aryList 			= (String[])vResult.elementAt(0);
			System.out.println("InsertReqLoan.insertReqLoan() -> args.length = " + aryList.length);
			for (int i=0; i<aryList.length; i++) {
				System.out.println("i = " + i + " => " + aryList[i]);
			}
			// The argument array is read by position: policy type, account date, request date,
			// branch. Fewer than four entries throws ArrayIndexOutOfBoundsException, which execute
			// reports as -1.
			policyType 			= aryList[0];
			accountDate 		= aryList[1];
			requestDate 		= aryList[2];
			branch      		= aryList[3];

			rlnrqstyyyymmdd.setRecord((byte[])vResult.elementAt(1));

			// A non-'0' incFlag means a return record travels with the request. Only in that case
			// is the return layout filled, so it stays empty when incFlag is '0'.
			if(rlnrqstyyyymmdd.get("incFlag").charAt(0) != '0')
				rlnrtrnyyyymmdd.setRecord((byte[])vResult.elementAt(2));
			
			policyNo = rlnrqstyyyymmdd.get("policyNo");

			// update svauthorizedtrans
			svAuthorizedTrans = CFile.opens("svauthorizedtrans@srvservice") ;
			// The key is "LQ", the uppercased policy type, the policy number and the request date,
			// joined with no separators. For example, policy type "u" and policy number "0001"
			// give "LQU0001" followed by the request date. On a match, the handle stays positioned
			// on that row for the later set and update.
			if(!svAuthorizedTrans.equal(serviceType +
					policyType.toUpperCase() +
					policyNo +
					requestDate))
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9\u00a7\u00d2\u00b9\u00ba\u00c3\u00d4\u00a1\u00d2\u00c3")) ;
			// The permit-to-dated moves run before the update below. If they throw,
			// svauthorizedtrans is not updated and the handle is still closed in finally.
			insertReqLoanProcess(policyType, accountDate, requestDate, rlnrqstyyyymmdd, rlnrtrnyyyymmdd);
			System.out.println("TransferPermitToReqLoan.insertReqLoanAuthorize() update " + svAuthorizedTrans.name());
			// The authorization row's transactionDate becomes the request's loanDate.
			svAuthorizedTrans.set("transactionDate", rlnrqstyyyymmdd.get("loanDate")) ;

			printRecord(svAuthorizedTrans.copy());

			if(!svAuthorizedTrans.update())
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + svAuthorizedTrans.name() + 
						M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
						" serviceType = " + svAuthorizedTrans.get("serviceType") + 
						" policyType = " + svAuthorizedTrans.get("policyType") +
						" policyNo = " + svAuthorizedTrans.get("policyNo") + 
						" requestDate = " + svAuthorizedTrans.get("requestDate") + 
						" error = " + svAuthorizedTrans.lastError()) ;      

			


			// When a return is included, the policy's current ulloan row must exist and carry the
			// same loanDate as the return record. Otherwise the transfer stops before any master
			// loan is touched.
			if(rlnrqstyyyymmdd.get("incFlag").charAt(0) != '0'){
				//--- ตรวจสอบข้อมูลการคืน Loan
				loanRecord = CFile.opens("ulloan@universal");
				if (!loanRecord.equal(policyNo) || loanRecord.get("loanDate").compareTo(rlnrtrnyyyymmdd.get("loanDate")) != 0)
					throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9") );
	
				// Works on a copy so the archived version can carry status "R", the payback date
				// and the returning branch. That copy goes to insertMstHis before deleteMstLoan
				// removes the row.
				Record delRecord = loanRecord.copy();
	
				delRecord.set("status", "R");
				delRecord.set("payBackDate", rlnrqstyyyymmdd.get("loanDate"));
				delRecord.set("branchReturn", rlnrqstyyyymmdd.get("submitBranch"));
	
				processMstLoan.insertMstHis(policyType, policyNo, rlnrqstyyyymmdd.get("loanDate"), delRecord, rlnrqstyyyymmdd.get("userID"));
				processMstLoan.deleteMstLoan(policyType, policyNo, rlnrqstyyyymmdd.get("userID"));
			}
	
			//------ insert new ulloan
			Rulloan ulloan = new Rulloan();
			// The new master row starts with status "N", with dueDate and receiptDate both equal
			// to the loan date. payBackDate is filled with '0' characters to the layout length of
			// that field.
			ulloan.initRecord();
			ulloan.set("policyNo", policyNo);
			ulloan.set("loanDate", rlnrqstyyyymmdd.get("loanDate"));
			ulloan.set("loanAmount", rlnrqstyyyymmdd.get("loanAmount"));
			ulloan.set("dueDate", rlnrqstyyyymmdd.get("loanDate"));
			ulloan.set("receiptDate", rlnrqstyyyymmdd.get("loanDate"));
			ulloan.set("accountDate", accountDate);
			ulloan.set("registerNo", rlnrqstyyyymmdd.get("registerNo"));
			ulloan.set("status", "N");
			ulloan.set("payBackDate", M.clears('0', ulloan.layout().length("payBackDate")));
			ulloan.set("branchLoan", rlnrqstyyyymmdd.get("submitBranch"));
			ulloan.set("branchReturn", rlnrqstyyyymmdd.get("submitBranch"));
			processMstLoan.insertMstLoan(policyType, policyNo, ulloan, rlnrqstyyyymmdd.get("userID"));
	
			// The ullnpermit and ullnintpermit rows move only after the new ulloan row is written,
			// so a failure there leaves the new master loan in place.
			insertMstReqLoanProcess(policyType, policyNo, accountDate, requestDate, rlnrqstyyyymmdd, rlnrtrnyyyymmdd);
			
			//Update accountAndService
			new ProcessAcAndSv(branch, policyType, accountDate, "I", rlnrqstyyyymmdd, rlnrtrnyyyymmdd, serviceType, policyNo, rlnrqstyyyymmdd.get("userID"));

		}
		catch(ServiceException serviceException){
			System.out.println("TransferPermitToReqLoan.insertReqLoanTrans() : " + serviceException.getMessage());      
			// Only the message is kept: the cause and stack trace are dropped. A ServiceException
			// is rethrown as the same type, so execute still maps it to code 2.
			throw new ServiceException(serviceException.getMessage()) ;
		}      
		catch(Exception other){      
			System.out.println("TransferPermitToReqLoan.insertReqLoanTrans() error : " + other.getMessage());      
			throw new Exception(other.getMessage()) ;
		}
		finally{
			// Both handles may still be null if a step failed before they were opened. These
			// checks let close run only on handles that were actually opened.
			if(loanRecord != null) loanRecord.close();
			if(svAuthorizedTrans != null) svAuthorizedTrans.close();
		}
	}

	/*---------------------------------------------------------------------*/
	private void insertReqLoanProcess(String policyType, String accountDate, String requestDate, Record reqRecord, Record rtnRecord) throws Exception {
		/*---------------------------------------------------------------------*/
		Mrecord 	lnrqstyyyymmdd    = null;
		Mrecord 	lnrqstper         = null;
		Mrecord 	lnrtrnyyyymmdd    = null;
		Mrecord 	lnrtrnper         = null;

		try {
			lnrqstper = CFile.opens("lnrqstupermit@srvservice");
			if(!lnrqstper.equal(reqRecord.get("policyNo") +
					requestDate))
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9") ) ; 
			// The dated file name uses policyType exactly as passed, not uppercased as in the
			// svauthorizedtrans key.
			lnrqstyyyymmdd = CFile.opens("lnrqst" + policyType + accountDate + "@srvservice");
			System.out.println("TransferPermitToReqLoan.insearchReqLoanProcess() insert " + lnrqstyyyymmdd.name());

			printRecord(reqRecord);

			if(!lnrqstyyyymmdd.insert(reqRecord))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + lnrqstyyyymmdd.name() + 
						M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
						" policyNo = " + reqRecord.get("policyNo") + 
						" loanDate = " + reqRecord.get("loanDate") + 
						" error = " + lnrqstyyyymmdd.lastError()) ;      

			System.out.println("TransferPermitToReqLoan.insearchReqLoanProcess() delete " + lnrqstper.name());
			printRecord(lnrqstper.copy());

			if(!lnrqstper.delete()) 
				throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + lnrqstper.name() +
						M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
						" policyNo = " + lnrqstper.get("policyNo") + 
						" loanDate = " + lnrqstper.get("loanDate") + 
						" error = " + lnrqstper.lastError()) ;      

			// Without a return record the method stops here, and finally still closes the two
			// handles opened so far.
			if(reqRecord.get("incFlag").charAt(0) == '0')
				return;

			lnrtrnper = CFile.opens("lnrtrnupermit@srvservice");
			// The return lookup uses the return record's own policyNo, not the request's, joined
			// with the same request date.
			if(!lnrtrnper.equal(rtnRecord.get("policyNo") +
					requestDate))
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9")) ;      

			lnrtrnyyyymmdd = CFile.opens("lnrtrn" + policyType + accountDate + "@srvservice");

			System.out.println("TransferPermitToReqLoan.insearchReqLoanProcess() insert " + lnrtrnyyyymmdd.name());

			printRecord(rtnRecord);

			if(!lnrtrnyyyymmdd.insert(rtnRecord))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + lnrtrnyyyymmdd.name() + 
						M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
						" policyNo = " + rtnRecord.get("policyNo") + 
						" returnDate = " + rtnRecord.get("returnDate") + 
						" error = " + lnrtrnyyyymmdd.lastError()) ;      

			System.out.println("TransferPermitToReqLoan.insearchReqLoanProcess() delete " + lnrtrnper.name());


			printRecord(lnrtrnper.copy());

			if(!lnrtrnper.delete()) 
				throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + lnrtrnper.name() + 
						M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
						" policyNo = " + lnrtrnper.get("policyNo") + 
						" returnDate = " + lnrtrnper.get("returnDate") + 
						" error = " + lnrtrnper.lastError()) ;      
		}
		catch(Exception other){      
			// This catch also takes the ServiceExceptions thrown above and rethrows them as plain
			// Exception with the message alone.
			System.out.println("TransferPermitToReqLoan.insertReqLoanProcess() error : " + other.getMessage());      
			throw new Exception(other.getMessage()) ;
		}
		finally{
			if(lnrqstyyyymmdd != null) lnrqstyyyymmdd.close();
			if(lnrqstper != null) lnrqstper.close();
			if(lnrtrnyyyymmdd != null) lnrtrnyyyymmdd.close();
			if(lnrtrnper != null) lnrtrnper.close();
		}
	}  

	/*---------------------------------------------------------------------*/
	private void insertMstReqLoanProcess(String policyType, String policyNo, String accountDate, String requestDate, Record rlnrqst, Record rlnrtrn) throws Exception {
		/*---------------------------------------------------------------------*/
		String policyTypeU    = policyType.toUpperCase();
		Mrecord  ullnyyyymmdd   = null;
		Mrecord  ullnper        = null;
		Mrecord  ullnintyyyymmdd= null;
		Mrecord  ullnintper     = null;

		try {
			ullnper = CFile.opens("ullnpermit@universal");
			if(!ullnper.equal(serviceType +
					policyTypeU +
					policyNo +
					requestDate +
					loanTypeL))
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9")) ;
			Record ullnDataL = ullnper.copy();
			ullnDataL.set("loanDate", rlnrqst.get("loanDate"));
			ullnDataL.set("transactionDate", rlnrqst.get("loanDate"));       
			ullnDataL.set("accountDate", accountDate);
			ullnDataL.set("submitBranch", rlnrqst.get("submitBranch"));       
			
			// One dated ulln file takes both the "L" and "R" copies, so it stays open until
			// finally.
			ullnyyyymmdd = CFile.opens("ulln" + accountDate + "@universal");
			System.out.println("TransferPermitToReqLoan.insertMstReqLoanProcess() insert " + ullnyyyymmdd.name());
			
			printRecord(ullnDataL);
			
			if(!ullnyyyymmdd.insert(ullnDataL))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnyyyymmdd.name() + 
									M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
									" serviceType = " + ullnDataL.get("serviceType") + 
									" policyType = " + ullnDataL.get("policyType") + 
									" policyNo = " + ullnDataL.get("policyNo") + 
									" transactionDate = " + ullnDataL.get("transactionDate") + 
									" loanType = " + ullnDataL.get("loanType") + 
									" error = " + ullnyyyymmdd.lastError()) ;      
	    
			System.out.println("TransferPermitToReqLoan.insearchReqLoanProcess() delete " + ullnper.name());
			printRecord(ullnper.copy());
			if(!ullnper.delete()) 
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnyyyymmdd.name() +
									" serviceType = " + ullnyyyymmdd.get("serviceType") + 
									" policyType = " + ullnyyyymmdd.get("policyType") + 
									" policyNo = " + ullnyyyymmdd.get("policyNo") + 
									" transactionDate = " + ullnyyyymmdd.get("transactionDate") + 
									" loanType = " + ullnyyyymmdd.get("loanType") + 
									" error = " + ullnyyyymmdd.lastError()) ;        

			if(rlnrqst.get("incFlag").charAt(0) == '0')
				return;

			// Closes the handle and reopens the permit file so the "R" lookup starts on a fresh
			// handle. The handle is set to null in between, so finally does not close the old
			// handle again if opens throws.
			ullnper.close();
			ullnper = null;
			ullnper = CFile.opens("ullnpermit@universal");
			if(!ullnper.equal(serviceType +
					policyTypeU +
					policyNo +
					requestDate +
					loanTypeR))
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9")) ;

			Record ullnDataR = ullnper.copy();
			ullnDataR.set("loanDate", rlnrqst.get("loanDate"));
			ullnDataR.set("transactionDate", rlnrqst.get("loanDate"));       
			ullnDataR.set("accountDate", accountDate);
			ullnDataR.set("submitBranch", rlnrqst.get("submitBranch"));       
        
			System.out.println("TransferPermitToReqLoan.insertMstReqLoanProcess() insert " + ullnyyyymmdd.name());
			printRecord(ullnDataR);
			if(!ullnyyyymmdd.insert(ullnDataR))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnyyyymmdd.name() + 
									M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
									" serviceType = " + ullnDataR.get("serviceType") + 
									" policyType = " + ullnDataR.get("policyType") + 
									" policyNo = " + ullnDataR.get("policyNo") + 
									" transactionDate = " + ullnDataR.get("transactionDate") + 
									" loanType = " + ullnDataR.get("loanType") + 
									" error = " + ullnyyyymmdd.lastError()) ;      
			
			System.out.println("TransferPermitToReqLoan.insearchReqLoanProcess() delete " + ullnper.name());
			printRecord(ullnper.copy());
			if(!ullnper.delete()) 
				throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnyyyymmdd.name() +
									" serviceType = " + ullnyyyymmdd.get("serviceType") + 
									" policyType = " + ullnyyyymmdd.get("policyType") + 
									" policyNo = " + ullnyyyymmdd.get("policyNo") + 
									" transactionDate = " + ullnyyyymmdd.get("transactionDate") + 
									" loanType = " + ullnyyyymmdd.get("loanType") + 
									" error = " + ullnyyyymmdd.lastError()) ;        


			//Move the matching ullnintpermit records into ullnint of the account date
			ullnintyyyymmdd = CFile.opens("ullnint" + accountDate + "@universal"); 
			ullnintper = CFile.opens("ullnintpermit@universal");

			// equalGreat positions the handle on the first row at or after the three-part prefix.
			// The loop condition then ends the scan as soon as serviceType, policyType or policyNo
			// differ, or when there are no more rows.
			boolean hasNext = ullnintper.equalGreat(serviceType + policyTypeU + policyNo);
			while(hasNext && 
					ullnintper.get("serviceType").compareTo(serviceType) == 0 &&
					ullnintper.get("policyType").compareTo(policyTypeU) == 0 &&
					ullnintper.get("policyNo").compareTo(policyNo) == 0)
			{
				// Only interest rows whose transactionDate equals the request date move. Other
				// rows under the same policy are skipped and left in the permit file.
				if(ullnintper.get("transactionDate").compareTo(requestDate) == 0){
					Record rulLnInt = ullnintper.copy();
					// A moved interest row takes its transactionDate and submitBranch from the
					// return record, not the request record.
					rulLnInt.set("transactionDate", rlnrtrn.get("returnDate"));
					rulLnInt.set("accountDate", accountDate);       
					rulLnInt.set("submitBranch", rlnrtrn.get("submitBranch"));       

					System.out.println("TransferPermitToReqLoan.insertMstReqLoanProcess() insert " + ullnintyyyymmdd.name());
					printRecord(rulLnInt);
					
					if(!ullnintyyyymmdd.insert(rulLnInt))
						throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnintyyyymmdd.name() + 
											M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
											" serviceType = " + rulLnInt.get("serviceType")+
											" policyType = " + rulLnInt.get("policyType") + 
											" policyNo = " + rulLnInt.get("policyNo") + 
											" loanYear = " + rulLnInt.get("loanYear")  +
											" startDate = " + rulLnInt.get("startDate") +
											" transactionDate = " + rulLnInt.get("transactionDate") + 
											" error = " + ullnintyyyymmdd.lastError()) ;        

					System.out.println("TransferPermitToReqLoan.insertMstReqLoanProcess() delete " + ullnintper.name());
					printRecord(ullnintper.copy());
					if(!ullnintper.delete()) 
						throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + ullnyyyymmdd.name() +
											" serviceType = " + ullnintper.get("serviceType") + 
											" policyType = " + ullnintper.get("policyType") + 
											" policyNo = " + ullnintper.get("policyNo") + 
											" loanYear = " + ullnintper.get("loanYear") +
											" startYear = " + ullnintper.get("startYear") +
											" transactionDate = " + ullnintper.get("transactionDate") + 
											" error = " + ullnintper.lastError()) ;        
				}
				// next is called after the delete, and the scan continues from the handle's
				// position.
				hasNext = ullnintper.next();
			}
		}
		catch(Exception other){
			System.out.println("TransferPermitToReqLoan.insertMstReqLoanProcess() error : " + other.getMessage());      
			throw new Exception (other.getMessage()) ;
		}
		finally{
			if(ullnyyyymmdd != null) ullnyyyymmdd.close();
			// This closes whichever ullnpermit handle is current: the first one, or the reopened
			// one once the "R" lookup has begun.
			if(ullnper != null) ullnper.close();
			if(ullnintyyyymmdd != null) ullnintyyyymmdd.close();
			if(ullnintper != null) ullnintper.close();
		}
	}

	/*---------------------------------------------------------------------*/
	void printRecord(Record r) {
		/*---------------------------------------------------------------------*/
		String[] field = r.layout().fieldName();
		for(int i=0;i < field.length;i++){
			System.out.print(r.get(field[i]) + " " );   
		}
		System.out.println();
	}

}
