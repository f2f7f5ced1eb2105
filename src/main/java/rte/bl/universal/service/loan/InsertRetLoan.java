/*
 * Records a loan return for one policy as a Task. execute unpacks a Vector, and insertRetLoan
 * rejects a duplicate return. It then settles the loan master by cheque or by cash, inserts the
 * return into the branch and owner's lnrtrn file, inserts the ullnint records, and hands off to
 * ProcessAcAndSv for accounting and tracking. For transaction types matched by "BF" it finally
 * marks the stored return with accountFlag Y. Each helper opens its own file handles and closes
 * them in finally, and every failure reaches the caller as a numeric Result code.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.branch.Rcheque;
import layout.service.Rlnrtrnyyyymmdd;
import layout.service.Rservicecheque;
import layout.universal.Rullnintyyyymmdd;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.service.loan.BlChequeForService;

import utility.cfile.CFile;
import utility.service.ServiceException;

/**
 * @param : Vector elements who[0] = String[] {branchCode, ownerCode, transactionType, userId}
 * 							  who[1] = Rlnrtrnyyyymmdd
 * 							  who[2] = Vector of Rullnintyyyymmdd
 *								who[3] = Rcheque (only when checkFlag = "C")
 *								who[4] = Rservicecheque (only when checkFlag = "C")
 * @return Result
 * @use : insert Rlnrtrnyyyymmdd to lnrtrn[branchCode][ownerCode]@srvservice
 */

public class InsertRetLoan implements Task{
	/**
	 * Shared by both settlement paths: the cheque path updates the master loan through it, while
	 * the cash path moves the master loan to history and then deletes it.
	 */
	ProcessMstLoan processMstLoan = new ProcessMstLoan();
	/**
	 * Passed to the payment ID lookup and to ProcessAcAndSv, where LT selects the return branch of
	 * the accounting and tracking logic.
	 */
	private String serviceType = "LT"; // loan return

	/**
	 * Maps the outcome to a Result code: 1 when fewer than two elements arrive, 2 for a
	 * ServiceException such as a duplicate return, -1 for any other exception, and 0 with
	 * Boolean.TRUE on success; elements 3 and 4 are read only for cheque returns.
	 */
	public Result execute(Object obj) {
		try{
			Vector vResult = (Vector) obj;
			System.out.println("InsertRetLoan -> vResult.size() = " + vResult.size());
			
			if ( vResult.size() < 2 ) return new Result("Invalid Parameter", 1);
			insertRetLoan(vResult);
		}catch(ServiceException e){
			System.out.println("InsertRetLoan : " + e.getMessage());
			return new Result(e.getMessage(), 2);
		}catch(Exception e){
			System.out.println("InsertRetLoan error : " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}
		return new Result(Boolean.TRUE, 0);
	}

	/**
	 * Runs its steps in a fixed order on one open lnrtrn handle: duplicate check, settlement of
	 * the loan master, insert of the return, ullnint inserts, accounting, then the accountFlag
	 * update. A failure at any step throws and skips the later steps, and nothing in this method
	 * reverses the steps already done.
	 */
	private void insertRetLoan(Vector vResult) throws Exception{
		Rullnintyyyymmdd rullnint = new Rullnintyyyymmdd();
		Rlnrtrnyyyymmdd rlnrtrn = new Rlnrtrnyyyymmdd();
		Rcheque cheque = new Rcheque();
		Rservicecheque serviceCheque = new Rservicecheque();
		Vector vRullnint;
		Mrecord mr = null;
		
		String branchCode = "", ownerCode = "", transactionType = "";
		String policyNo = "", userId = "";
		
		try{
			// args needs at least four entries (branch code, owner code, transaction type, user
			// ID); with fewer, the array access throws and execute returns -1.
			String[] args = (String[]) vResult.elementAt(0);
			System.out.println("InsertRetLoan.insertRetLoan() -> args.length = " + args.length);
			for(int i = 0; i < args.length; i++)
				System.out.println("i = " + i + " => " + args[i]);
				
			branchCode = args[0];
			ownerCode = args[1];
			transactionType = args[2];
			userId = args[3];
			rlnrtrn.setRecord( (byte[]) vResult.elementAt(1) );
			// setRecord on a Vector returns the ullnint records that insertMstRetLoanProcess later
			// inserts one by one.
			vRullnint = rullnint.setRecord( (Vector) vResult.elementAt(2) );
			policyNo = rlnrtrn.get("policyNo");
			
			// The file name is built from branch and owner codes, e.g. branch "AB" and owner "CD"
			// give lnrtrnABCD@srvservice.
			mr = CFile.opens("lnrtrn" + branchCode + ownerCode + "@srvservice");
		
			// The key is policyNo followed by returnDate, so one policy can have only one return
			// per date; a duplicate throws here, before the loan master and cheque steps run.
			if (mr.equal(policyNo + rlnrtrn.get("returnDate"))) 
				throw new ServiceException(M.stou("\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00b9\u00d5\u00e9\u00c1\u00d5\u00cd\u00c2\u00d9\u00e8\u00e1\u00c5\u00e9\u00c7 \u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00b4\u00e9"));
		
			// Only a checkFlag of exactly "C" selects the cheque path; any other value, blank
			// included, is treated as a cash return.
			if(rlnrtrn.get("checkFlag").compareTo("C") == 0){
				cheque.setRecord( (byte[]) vResult.elementAt(3) );
				serviceCheque.setRecord( (byte[]) vResult.elementAt(4) );
				insertRetLoanByCheque(branchCode, policyNo, userId, cheque.copy(), serviceCheque.copy(), rlnrtrn.copy());
			}
			else
				insertRetLoanByCash(branchCode, policyNo, userId, transactionType, rlnrtrn);

			System.out.println("InsertRetLoan.insearchRetLoan() insert " + mr.name());
			printRecord(rlnrtrn);
			// The insert runs only after settlement succeeded, so a failed settlement leaves no
			// return record behind.
			if( !mr.insert( rlnrtrn) ) 
				throw new Exception( M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") +	mr.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
									 " policyNo = " + rlnrtrn.get("policyNo") + 
									 " loanDate = " + rlnrtrn.get("loanDate") + 
									 " error = " + mr.lastError());
									
//			insert ullnint records
			insertMstRetLoanProcess(vRullnint, ownerCode);

//			account and persist tracking
			new ProcessAcAndSv(transactionType, branchCode, ownerCode, "I", null, rlnrtrn, serviceType, policyNo, userId);
			
			// Applies only to types matched by "BF", the same ones ProcessAcAndSv posts. The row
			// is looked up again by policyNo plus returnDate so the cursor sits on the inserted
			// record, and update then writes accountFlag Y into it.
			if ( "BF".indexOf(transactionType) > -1){
				System.out.println("InsertRetLoan update " + mr.name());
				if (!mr.equal(rlnrtrn.get("policyNo") + rlnrtrn.get("returnDate")))
					throw new Exception( M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9\u00e0\u00be\u00d7\u00e8\u00cd\u00bb\u00c3\u00d1\u00ba\u00ca\u00b6\u00d2\u00b9\u00d0\u00c5\u00a7\u00ba\u00d1\u00ad\u00aa\u00d5\u00e1\u00c5\u00e9\u00c7")); 
				else{
					mr.set("accountFlag", "Y");
					printRecord(mr.copy());
					if ( !mr.update()) throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") +	mr.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
																		" policyNo = " + mr.get("policyNo") + 
																		" returnDate = " + mr.get("returnDate") + 
																		" error = " + mr.lastError());
				}
			}
		}catch(ServiceException e){
			System.out.println("InsertRetLoan.insertRetLoan() : " + e.getMessage());
			// Rethrowing with only the message keeps a ServiceException distinct from other
			// failures, so execute can return 2 rather than -1.
			throw new ServiceException(e.getMessage());
		}catch(Exception e){
			System.out.println("InsertRetLoan.insertRetLoan() error : " + e.getMessage());
			throw new Exception(e.getMessage());
		}finally{			
			if (mr != null) mr.close();
		}
	}
	
	/**
	 * Settles a cheque return in three steps. It inserts the cheque into cheque@cbranch under a
	 * new payment ID, marks the master loan with status C, the return date and the submitting
	 * branch, then inserts the service cheque under the same payment ID. The shared payment ID
	 * ties the two cheque records together, and a failure in a later step leaves the earlier steps
	 * in place.
	 */
	private void insertRetLoanByCheque(String branchCode, String policyNo, String userId, Record paramCheque, Record paramServiceCheque, Record rlnrtrn)
	 throws Exception{
		Mrecord mChequeRecord = null;
		Mrecord mChequeForServiceRecord = null;

		try{
// insert cheque
			String paymentID = BlChequeForService.getPaymentIDForService(paramCheque.get("submitBranch"), serviceType);
			// calChequeAmount returns three strings, which are used in order as amount,
			// virtualAmount and balance.
			String[] sAmount = BlChequeForService.calChequeAmount(
																	paramCheque.get("amount"), 
																	paramCheque.get("virtualAmount"), 
																	paramCheque.get("balance"));
			
			mChequeRecord = CFile.opens( "cheque@cbranch" );
			System.out.println("InsertRetLoan.insertRetLoanByCheque() insert " + mChequeRecord.name());
			paramCheque.set("paymentID", paymentID);
			paramCheque.set("amount", sAmount[0]);
			paramCheque.set("virtualAmount", sAmount[1]);
			paramCheque.set("balance", sAmount[2]);
			printRecord(paramCheque);
			if( !mChequeRecord.insert( paramCheque ) )
				throw new Exception( M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") +	mChequeRecord.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
									" bankCode = " + paramCheque.get("bankCode") + 
									" accountNo = " + paramCheque.get("accountNo") + 
									" chequeNo = " + paramCheque.get("chequeNo") + 
									" paymentID = " + paramCheque.get("paymentID") + 
									" error = " + mChequeRecord.lastError());

// update mstLoan
			String[] fName = {"status", "payBackDate", "branchReturn"};
			// Here the master loan is kept and only updated, unlike the cash path, which removes
			// it.
			String[] fValue = {"C", rlnrtrn.get("returnDate"), rlnrtrn.get("submitBranch")};
			processMstLoan.updateMstLoan(branchCode, policyNo, fName, fValue, userId);

// insert servicecheque
			mChequeForServiceRecord = CFile.opens("servicecheque@srvservice");
			System.out.println("InsertRetLoan.insertRetLoanByCheque() insert " + mChequeForServiceRecord.name());
			paramServiceCheque.set("paymentID", paymentID);
			printRecord(paramServiceCheque);
			if( !mChequeForServiceRecord.insert(paramServiceCheque))
				throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") +	mChequeForServiceRecord.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
									" bankCode = " + paramServiceCheque.get("bankCode") + 
									" accountNo = " + paramServiceCheque.get("accountNo") + 
									" chequeNo = " + paramServiceCheque.get("chequeNo") + 
									" serviceType = " + paramServiceCheque.get("serviceType") + 
									" error = " + mChequeForServiceRecord.lastError());
		}catch(ServiceException e){
			System.out.println("InsertRetLoan.insertRetLoanByCheque() : " + e.getMessage());
			throw new ServiceException(e.getMessage());
		}catch(Exception e){
			System.out.println("InsertRetLoan.insertRetLoanByCheque() error : " + e.getMessage());
			throw new Exception(e.getMessage());
		}finally{
			if(mChequeRecord != null) mChequeRecord.close();
			if(mChequeForServiceRecord != null) mChequeForServiceRecord.close();
		}
	}
	
	/**
	 * Settles a cash return. It reads the policy's master loan from ulloan@universal, copies it
	 * with status R, the return date and both branches, saves that copy to history under the loan
	 * date, and only then deletes the master. A missing master throws ServiceException, so execute
	 * returns 2.
	 */
	private void insertRetLoanByCash(String branchCode, String policyNo, String userId, String transactionType, Record rlnrtrn) throws Exception{
		Mrecord mr = null;
		Record newMstLoan = null;
		
		try{
			mr = CFile.opens("ulloan@universal");
			if (!mr.equal( policyNo )) 
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
			
			newMstLoan = mr.copy();
			newMstLoan.set("status", "R");
			newMstLoan.set("payBackDate", rlnrtrn.get("returnDate"));
			newMstLoan.set("branchLoan", rlnrtrn.get("ownerBranch"));
			newMstLoan.set("branchReturn", rlnrtrn.get("submitBranch"));
			processMstLoan.insertMstHis(branchCode, policyNo, rlnrtrn.get("loanDate"), newMstLoan, userId);
			// The delete runs after the history insert, so if that insert throws, the master loan
			// remains in ulloan.
			processMstLoan.deleteMstLoan(branchCode, policyNo, userId);
		}catch(ServiceException e){
			System.out.println("InsertRetLoan.insertRetLoanByCash() : " + e.getMessage());
			throw new ServiceException(e.getMessage());
		}catch(Exception e){
			System.out.println("InsertRetLoan.insertRetLoanByCash() error : " + e.getMessage());
			throw new Exception(e.getMessage());
		}finally{
			if (mr != null) mr.close();
		}
	}
	
	/**
	 * Inserts each Record of paramVU into ullnint plus owner code, and an empty vector inserts
	 * nothing. It stops at the first failed insert, leaving earlier rows stored, and rethrows
	 * every exception, ServiceException included, as a plain Exception.
	 */
	private void insertMstRetLoanProcess(Vector paramVU, String ownerCode) throws Exception{
		Mrecord mr = null;
		Record ulLnint = null;		
		try{
			mr = CFile.opens("ullnint" + ownerCode  + "@universal");
			System.out.println("InsertRetLoan.insertMstRetLoanProcess() insert " + mr.name());
			
			for (int i = 0; i < paramVU.size(); i++) {
				ulLnint = (Record) paramVU.elementAt(i);
				printRecord(ulLnint);
				if( !mr.insert(ulLnint))
					throw new Exception( M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") +	mr.name() + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + 
										" serviceType = " + ulLnint.get("serviceType") + 
										" policyType = " + ulLnint.get("policyType") + 
										" policyNo = " + ulLnint.get("policyNo") + 
										" loanYear = " + ulLnint.get("loanYear") + 
										" startDate = " + ulLnint.get("startDate") + 
										" transactionDate = " + ulLnint.get("transactionDate") + 
										" error = " + mr.lastError());
			}
		}catch(Exception e){ 
			System.out.println("InsertRetLoan.insertMstRetLoanProcess() error : " + e.getMessage());
			throw new Exception(e.getMessage()); 
		}finally{
			if (mr != null) mr.close();
		}
	}

	/**
	 * Prints every field value of r on one line, in layout order, separated by spaces.
	 */
	void printRecord(Record r){
		String[] fName = r.layout().fieldName();
		for(int i = 0; i < fName.length; i++)
			System.out.print(r.get(fName[i]) + " ");
		System.out.println();	
	}	
}
