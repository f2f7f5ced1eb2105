/*
 * Reverses a recorded loan return for one policy. execute checks nine string arguments and passes
 * them to deleteRetLoan. deleteRetLoan checks the lnrtrn return record, undoes either the cheque
 * path or the cash path, deletes that return record and the matching records in the ullnint file,
 * then calls ProcessAcAndSv with "D" and a copy of the deleted record. Each method opens its own
 * files through CFile and closes them in a finally block. A ServiceException reaches the caller as
 * result code 2, any other failure as -1, and success as Boolean.TRUE with 0.
 */
package rte.bl.universal.service.loan;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class DeleteRetLoan implements Task {
	/**
	 * Shared by the cheque and cash paths to update or reinsert the loan master and to delete its
	 * history.
	 */
	ProcessMstLoan processMstLoan = new ProcessMstLoan();
	/**
	 * Used as the key prefix and match value when walking ullnint, and passed to ProcessAcAndSv.
	 */
	private String serviceType = "LT";
	
	public Result execute(Object argument) {
		try {
			// The argument must pass CheckParam's check for nine strings, otherwise -1 is returned
			// before anything is opened.
			if(!CheckParam.checkStringArray(argument, 9))
				return new Result("Invalid Parameter", -1);
			String[] args = (String[])argument;
			System.out.println("DeleteRetLoan -> args.length = " + args.length);
			System.out.print("DeleteRetLoan -> args = ");
			for(int i=0;i<args.length;i++)
				System.out.print("i = " + i + " -> " + args[i] + " ");
			System.out.println();
			// Argument order is policyType, policyNo, loanNo, transactionDate, startDate, account,
			// branch, user, usedChq.
			deleteRetLoan(args[0],args[1],args[2],
				args[3],args[4],args[5],args[6],args[7],args[8]);
		} catch (ServiceException e) {
			// Code 2 separates errors raised as ServiceException from other failures, which return
			// -1.
			System.out.println("DeleteRetLoan : " + e.getMessage());
			return new Result(e.getMessage(), 2);
		} catch (Exception e) {
			System.out.println("DeleteRetLoan error : " + e.getMessage());
			return new Result(e.getMessage(), -1);
		}	
		return new Result(Boolean.TRUE, 0);
		}
	private void deleteRetLoan(String policyType, String policyNo, String loanNo,
	String transactionDate, String startDate, String account,
	String branch, String user, String usedChq) 
	throws Exception {
		// Stays null if opens throws, which the finally block checks before closing.
		Mrecord lnrtrn = null;
		System.out.println("usedChq = " + usedChq);
		try {
			// The return record is looked up and checked before the cheque or cash step is reversed,
			// so a missing record, or one already passed on (incFlag not '0'), throws before anything
			// is changed.
			lnrtrn = CFile.opens("lnrtrn"+policyType+loanNo+"@srvservice");
			// The lookup key is policyNo followed directly by transactionDate; the file name
			// itself already carries policyType and loanNo.
			if(!lnrtrn.equal(policyNo+transactionDate))
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9"));
			if(lnrtrn.get("incFlag").charAt(0)!='0')
				throw new ServiceException(M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9\u00e0\u00be\u00d4\u00e8\u00c1 \u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00b4\u00e9 ")+
					M.stou("\u00b5\u00e9\u00cd\u00a7\u00c5\u00ba\u00b7\u00d5\u00e8\u00e2\u00bb\u00c3\u00e1\u00a1\u00c3\u00c1\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
			// Use cheque
			if(usedChq.compareTo("use")==0){
				// Only the exact string "use" selects the cheque path; any other value, including
				// an empty one, takes the cash path.
				deleteRetLoanByCheque(policyType, policyNo, transactionDate, 
					branch, user);
			// Cash
			} else {
				deleteRetLoanByCash(policyType, policyNo, startDate, user);
			}			
			System.out.println("DeleteRetLoan.deleteRetLoan() delete "+lnrtrn.name());
			// The copy is taken before the delete so ProcessAcAndSv still receives the return
			// record's field values after it is gone from the file.
			Record mstRetLoanProcess = lnrtrn.copy();
			printRecord(lnrtrn.copy());
			// A failed delete throws a plain Exception, so execute reports -1 with the file name,
			// key fields and lastError in the message.
			if(!lnrtrn.delete()) throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+lnrtrn.name()+M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")+
				" policyNo = "+lnrtrn.get("policyNo")+" returnDate = "+lnrtrn.get("returnDate")+
				" error = "+lnrtrn.lastError());
			// Runs only after the cheque or cash step and the lnrtrn delete have succeeded.
			deleteMstRetLoanProcess(policyType, policyNo, loanNo, transactionDate);
			// The new object is not kept; it receives "D", null as the fifth argument and the
			// pre-delete copy of the return record.
			new ProcessAcAndSv(account, policyType, loanNo, "D",
				null, mstRetLoanProcess, serviceType, policyNo, user);
		} catch(ServiceException e){
			System.out.println("DeleteRetLoan.deleteRetLoan() : "+e.getMessage());
			// Rethrowing with the same exception type lets execute choose between code 2 and -1.
			throw new ServiceException(e.getMessage());
		} catch(Exception e){
			System.out.println("DeleteRetLoan.deleteRetLoan() error : "+e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if(lnrtrn!=null) 
				lnrtrn.close();
		}
	}
	/**
	 * Finds the servicecheque record by policy and transaction date and takes its paymentID. It
	 * then deletes the cbranch cheque keyed by branch plus paymentID and resets the loan master.
	 * The servicecheque record is deleted last, so a failure before that point leaves it in place.
	 */
	private void deleteRetLoanByCheque(String policyType, String policyNo,
		String transactionDate, String branch, String user) 
		throws Exception {
		String paymentID="";
		Mrecord cheque = null, chqReturnLoan = null;
		try {
			chqReturnLoan = CFile.opens("servicecheque@srvservice");
			cheque = CFile.opens("cheque@cbranch");
			// Both files are put on key 1 before the equal lookups below; a failure reports the
			// file's lastError.
			if(!chqReturnLoan.start(1)){
				throw new Exception("start key1 of "+chqReturnLoan.name()+
					" file error = "+chqReturnLoan.lastError());
			}
			if(!cheque.start(1)){
				throw new Exception("start key1 of "+cheque.name()+
					" file error = "+cheque.lastError());
			}
			// policyType is upper-cased for this key, whereas the lnrtrn file name uses it as
			// passed.
			if(!chqReturnLoan.equal(policyType.toUpperCase()+policyNo+transactionDate)) {
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e0\u00aa\u00e7\u00a4\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00e0\u00aa\u00e7\u00a4\u00a7\u00d2\u00b9\u00ba\u00c3\u00d4\u00a1\u00d2\u00c3 ")+
					chqReturnLoan.name());
			}
			paymentID = chqReturnLoan.get("paymentID");
			System.out.println("paymentID = "+paymentID);
			// The cheque key joins the caller's branch with the paymentID read from servicecheque.
			if(!cheque.equal(branch+paymentID)) {
				throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e0\u00aa\u00e7\u00a4\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00e0\u00aa\u00e7\u00a4\u00ca\u00d2\u00a2\u00d2 ")+
					cheque.name());
			}
			System.out.println("DeleteRetLoan.deleteRetLoanByCheque() delete "+cheque.name());
			printRecord(cheque.copy());
			if(!cheque.delete()) throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+cheque.name()+M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")+
				" branch = "+cheque.get("branch")+" paymentID = "+cheque.get("paymentID")+
				" error = "+cheque.lastError());
			//Reset mstloan status to "N" and clear the pay back data
			String [] loanFieldSearchs = new String[] {"status", "payBackDate", "branchReturn"};
			// Fixed widths are used here: payBackDate becomes eight '0' characters and
			// branchReturn three '0' characters.
			String [] loanValueSearchs = new String[] {"N", M.clears('0',8), M.clears('0',3)};
			System.out.println("before updateMstLoan");
			processMstLoan.updateMstLoan(policyType, policyNo,
				loanFieldSearchs, loanValueSearchs, user);

			System.out.println("DeleteRetLoan.deleteRetLoanByCheque() delete"+chqReturnLoan.name());
			printRecord(chqReturnLoan.copy());
			if(!chqReturnLoan.delete()) throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+chqReturnLoan.name()+M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")+
				" policyType = "+chqReturnLoan.get("policyType")+" policyNo = "+chqReturnLoan.get("policyNo")+
				" transactionDate = "+chqReturnLoan.get("transactionDate")+" error = "+chqReturnLoan.lastError());
		} catch(ServiceException e){
			System.out.println("DeleteRetLoan.deleteRetLoanByCheque() : "+e.getMessage());
			throw new ServiceException(e.getMessage());
		} catch(Exception e){
			System.out.println("DeleteRetLoan.deleteRetLoanByCheque() error : "+e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if(chqReturnLoan!=null) 
				chqReturnLoan.close();
			if(cheque!=null) 
				cheque.close();
		}
	}
	/**
	 * Reads the histulloan record keyed by policyNo plus startDate and copies it with status N,
	 * payBackDate zeroed and branchReturn blanked. It reinserts the copy as the loan master
	 * through insertMstLoan, and only then deletes the history entry.
	 */
	private void deleteRetLoanByCash(String policyType, String policyNo,
		String startDate, String user) throws Exception {
		Mrecord cashierRt = null;
		try {
			cashierRt = CFile.opens("histulloan@universal");
			// A missing history record is raised as ServiceException, so execute returns code 2.
			if(!cashierRt.equal(policyNo+startDate)) {
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00bb\u00c3\u00d0\u00c7\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
			}
			Record recSet = cashierRt.copy();
			recSet.set("status","N");
			// Unlike the cheque path, the widths come from the record layout, and branchReturn is
			// filled with spaces rather than '0'.
			recSet.set("payBackDate",M.clears('0',recSet.layout().length("payBackDate")));
			recSet.set("branchReturn",M.clears(' ',recSet.layout().length("branchReturn")));
			processMstLoan.insertMstLoan(policyType, policyNo, recSet, user);
			//Delete histulloan
			processMstLoan.deleteMstHis(policyType, policyNo, startDate, user);
		} catch(ServiceException e){
			System.out.println("DeleteRetLoan.deleteRetLoanByCash() : "+e.getMessage());
			throw new ServiceException(e.getMessage());
		} catch(Exception e){
			System.out.println("DeleteRetLoan.deleteRetLoanByCash() error : "+e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if(cashierRt!=null) cashierRt.close();
		}
	}
	/**
	 * Deletes every ullnint record for this service type, policy and transactionDate. Records of
	 * the same policy with another date are skipped, and finding no matching record is not an
	 * error.
	 */
	private void deleteMstRetLoanProcess(String policyType, String policyNo,
		String loanNo, String transactionDate) throws Exception{
		// Upper-casing makes both the key prefix and the field comparison below use the upper-case
		// policyType.
		policyType = policyType.toUpperCase();
		Mrecord mstRetLoanProcess = null;
		try{
			mstRetLoanProcess = CFile.opens("ullnint"+loanNo+"@universal");		
			System.out.println("DeleteReqLoan delete "+mstRetLoanProcess.name());
			// Walk all records of this policy and delete those of the given transaction date
			boolean isOk = mstRetLoanProcess.equalGreat(serviceType+policyType+policyNo);
			// Records are reached in key order starting from the prefix, so the walk ends at the
			// end of the file or at the first record whose serviceType, policyType or policyNo
			// differs.
			while(isOk){
				if(mstRetLoanProcess.get("serviceType").compareTo(serviceType)==0 && 
					mstRetLoanProcess.get("policyType").compareTo(policyType)==0 &&
					mstRetLoanProcess.get("policyNo").compareTo(policyNo)==0){
					if(mstRetLoanProcess.get("transactionDate").compareTo(transactionDate)==0){
						printRecord(mstRetLoanProcess.copy());
						if(!mstRetLoanProcess.delete()) throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+
							mstRetLoanProcess.name()+M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")+
							" serviceType = "+mstRetLoanProcess.get("serviceType")+
							" policyType = "+mstRetLoanProcess.get("policyType")+
							" policyNo = "+mstRetLoanProcess.get("policyNo")+
							" loanYear = "+mstRetLoanProcess.get("loanYear")+
							" startDate = "+mstRetLoanProcess.get("startDate")+
							" transactionDate = "+mstRetLoanProcess.get("transactionDate")+
							" error = "+mstRetLoanProcess.lastError());
						isOk = mstRetLoanProcess.next();
					} else {
						// A record with a different transactionDate is left in place and the walk
						// moves on.
						isOk = mstRetLoanProcess.next();
					}
				} else {
					isOk = false;
				}
			}
		} catch(Exception e){
			// Every exception is rethrown as a plain Exception here, so a failure in this step
			// makes execute return -1.
			System.out.println("DeleteRetLoan.deleteMstRetLoanProcess() error : "+e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if(mstRetLoanProcess!=null) mstRetLoanProcess.close();
		}
	}
	/**
	 * Logs a record's field values in layout order on one line; each delete in this class logs its
	 * record this way just before deleting it.
	 */
	void printRecord(Record sourceRec) {
		String[] fieldName = sourceRec.layout().fieldName();
		for(int i=0;i<fieldName.length;i++)
			System.out.print(sourceRec.get(fieldName[i])+" ");
		System.out.println();
	}
}
