/*
 * Cancels a loan withdrawal on a policy. execute checks that the argument is a nine-string array,
 * calls deleteReqLoan, and turns the outcome into a Result: 0 on success, 2 for a ServiceException
 * and -1 for any other exception. deleteReqLoan first checks the loan master and the ledger "L"
 * entry. When reserved5 does not start with '0', it also checks the latest history row and the
 * ledger "R" entry. It then deletes the request record, the master and the L entry. In the
 * reserved5 case it also deletes the return record, rebuilds the master from the history row,
 * drops that history row, the R entry and the matching interest rows. Last it builds a
 * ProcessAcAndSv in mode "D".
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

/**
 * @description รายการยกเลิกการเบิกเงินกู้
 * param
 *   branch		ระบุสาขา
 *   loanYear	ระบุปีเกิดรายการ
 *   policyNo	ระบุเลขที่กรมธรรม์
 *   loanDate	ระบุวันที่ทำรายการเบิกเงินกู้
 */
public class DeleteReqLoan implements Task {

	/**
	 * Shared helper that removes and re-inserts the master loan record and removes history rows
	 * for a policy.
	 */
	ProcessMstLoan	processMstLoan		=	new ProcessMstLoan();
	/**
	 * Every ledger and interest key starts with this code, then the upper-cased branch and the
	 * policy number. The ledger key ends with loanTypeL or loanTypeR.
	 */
	private	String	serviceType			=	"LQ";
	private String	loanTypeL			=	"L";
	private	String	loanTypeR			=	"R";

	public Result execute(Object arg) {
		try {
			// When CheckParam rejects the argument for nine strings, no file is opened.
			if( !CheckParam.checkStringArray(arg, 9) ){
				return new Result( "Invalid Parameter", -1 );
			}

			String[] param = (String[]) arg;

			System.out.println( "DeleteReqLoan -> args.length = " + param.length );
			
			System.out.print( "DeleteReqLoan -> args = " );
			for( int idx=0; idx < param.length; idx++ )
				System.out.print( "i = " + idx + " -> " + param[idx] + " " );
			System.out.println();

			// Positions 0 to 8 of the array map to the parameters in this order.
			deleteReqLoan	(	param[0],		//branch
								param[1],		//loanYear
								param[2],		//policyNo
								param[3],		//loanDate
								param[4],		//reserved4
								param[5],		//reserved5
								param[6],		//reserved6
								param[7],		//acCode
								param[8]		//userId
							);
		}
		catch( ServiceException se ){
			System.out.println( "DeleteReqLoan : " + se.getMessage() );
			// Validation failures get code 2 so callers can tell them apart from runtime errors,
			// which get -1.
			return new Result( se.getMessage(), 2 );
		}
		catch (Exception e) {
			System.out.println ( "DeleteReqLoan error : " + e.getMessage() );
			return new Result( e.getMessage(), -1 );
		}
		return new Result( Boolean.TRUE, 0 );
	}  // end of method execute
	

	/**
	 * All checks that can throw a ServiceException run before the first delete. Each file opened
	 * here is closed in the finally block whether the method succeeds or fails.
	 */
	private void deleteReqLoan	(	String branch, String loanYear, String policyNo,
									String loanDate, String reserved4, String reserved5,
									String reserved6, String acCode, String userId )	throws Exception		{
		
		     String cr 					= 	"";
		     String dr 					= 	"";
		     String caption 			= 	"";
		     Vector vAccCode 			= 	new Vector();
		     String branchUpper 		= 	branch.toUpperCase();
		     Mrecord mstUlloan 			= 	null;
		     Mrecord ulllnXX 			= 	null;
		     Mrecord ulllnXXX 			= 	null;
		     Mrecord histUlloan 		= 	null;
		     Mrecord lnrqstXXXxxx 		= 	null;
		     Mrecord lnrtrnXXXxxx 		= 	null;
		     Record histRec 			= 	null;
		     Record copyRec 			= 	null;
		     Record retRec 			= 	null;
		     Record histRet 			= 	null;
		     boolean histFound 			= 	false;

		     try {
		    // check the loan master exists for the policy and loan date
		       mstUlloan = CFile.opens( "ulloan@universal" );
		       // equal positions mstUlloan on the policy's master row, and the get calls that
		       // follow read that row.
		       if( !mstUlloan.equal(policyNo) ){
		           throw new ServiceException( M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9") );
		       }

		       // The stored loanDate must match the requested date exactly, or the cancellation is
		       // refused.
		       if( mstUlloan.get("loanDate").compareTo(loanDate)!=0 ){
		           throw new ServiceException( M.stou("\u00c5\u00ba\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00c1\u00d5\u00a1\u00d2\u00c3\u00b5\u00e8\u00cd\u00ca\u00d1\u00ad\u00ad\u00d2\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9") );
		       }

		   // open universal toward
		       ulllnXX = CFile.opens( "ulln"+ loanYear + "@universal" );
		       // For example, branch "bkk", policy "P1" and date "D" give the key "LQBKKP1DL".
		       if( !ulllnXX.equal(serviceType + branchUpper + policyNo + loanDate + loanTypeL) ){
		           throw new ServiceException( M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9") );
		       }

		       // Only the first character of reserved5 is tested. An empty reserved5 raises
		       // StringIndexOutOfBoundsException, which execute reports as -1.
		       if( reserved5.charAt(0)!='0' ){  // check loan outstand
		       // check histUlloan for the latest history record of the policy
		           histUlloan = CFile.opens( "histulloan@universal" );
		           // The key is policyNo padded with '9's to the width of the loanDate field, so
		           // the lookup aims at the highest loanDate stored for this policy. The policyNo
		           // comparison rejects a hit that belongs to a different policy.
		           if( histUlloan.equalLess(policyNo+M.clears('9', histUlloan.layout().length("loanDate"))) && histUlloan.get("policyNo").compareTo(policyNo)==0 ){
		               histFound = true;
		           }

		           if( !histFound ){
		               throw new ServiceException( M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00bb\u00c3\u00d0\u00c7\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9") );
		           }

		           // Snapshot of the history row. It is later used to rebuild the master and to
		           // name the history row to delete.
		           histRec= histUlloan.copy();
		           // This check moves the ulllnXX cursor onto the R entry, which is why the L
		           // entry is looked up again before it is deleted.
		           if( !ulllnXX.equal(serviceType + branchUpper + policyNo + loanDate + loanTypeR) ){
		               throw new ServiceException( M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00d2\u00c3\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9") );
		           }
		       }  // end of if reserved5.charAt(0)!='0'

		// delete the loan request record
		       lnrqstXXXxxx = CFile.opens( "lnrqst" + branch + loanYear + "@srvservice" );
		       System.out.println ( "DeleteReqLoan delete " + lnrqstXXXxxx.name() );
		       if( !lnrqstXXXxxx.equal(policyNo + loanDate) ){
		           throw new ServiceException( M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9") );
		       }
		       // The copy outlives the delete below and is handed to ProcessAcAndSv as the request
		       // record.
		       copyRec = lnrqstXXXxxx.copy();
		       printRecord( copyRec );
		       if( !lnrqstXXXxxx.delete() ){
		           throw new Exception( M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+lnrqstXXXxxx.name()+M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")
		                                +" policyNo = "+lnrqstXXXxxx.get("policyNo")+" loanDate = "+lnrqstXXXxxx.get("loanDate")
		                                +" error = "+lnrqstXXXxxx.lastError() );
		       }

		// delete mstUlloan in universal
		       processMstLoan.deleteMstLoan(branch, policyNo, userId);

		    // delete ulllnXX (L)
		       System.out.println ( "DeleteReqLoan delete (L) " + ulllnXX.name() );
		       // The lookup is repeated because the cursor may sit on the R entry. If the L entry
		       // is gone by now, its deletion is skipped without error.
		       if( ulllnXX.equal(serviceType + branchUpper + policyNo + loanDate + loanTypeL) ){
		           printRecord( ulllnXX.copy() );
		           if( !ulllnXX.delete() ){
		               throw new Exception( M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+ulllnXX.name()+M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")
		                                    +"serviceType = "+ulllnXX.get("serviceType")+" policyType = "+ulllnXX.get("policyType")
		                                    +" policyNo = "+ulllnXX.get("policyNo")+" transactionDate = "+ulllnXX.get("transactionDate")
		                                    +" loanType = "+ulllnXX.get("loanType")+" error = "+ulllnXX.lastError() );
		           }
		       }

		       if( reserved5.charAt(0)!='0' ){
		       // lnrtrnXXXxxx
		           lnrtrnXXXxxx = CFile.opens( "lnrtrn" + branch + loanYear + "@srvservice" );
		           System.out.println ( "DeleteReqLoan delete " + lnrtrnXXXxxx.name() );
		           if( !lnrtrnXXXxxx.equal(policyNo + loanDate) ){
		               throw new ServiceException( M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9") );  // error loandate of return
		           }
		           // retRec stays null when reserved5 starts with '0', and that null is what
		           // ProcessAcAndSv receives.
		           retRec = lnrtrnXXXxxx.copy();
		           printRecord( retRec );
		           if( !lnrtrnXXXxxx.delete() ){
		               throw new Exception( M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+lnrtrnXXXxxx.name()+M.stou("\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")
		                                    +" policyNo = "+lnrtrnXXXxxx.get("policyNo")+" loanDate = "+lnrtrnXXXxxx.get("loanDate")
		                                    +" error = "+lnrtrnXXXxxx.lastError() );
		           }

		       // write mstUlloan back from the histUlloan record
		           histRet = histRec.copy();
		           // The restored master is reset to status "N". For a payBackDate field eight
		           // characters wide, the value becomes "00000000", and branchReturn becomes
		           // blanks of its own width.
		           histRet.set( "status", "N" );
		           histRet.set( "payBackDate", M.clears('0', histRet.layout().length("payBackDate")) );
		           histRet.set( "branchReturn", M.clears(' ', histRet.layout().length("branchReturn")) );
		           processMstLoan.insertMstLoan(branch, policyNo, histRet, userId);

		       // delete histlog
		           processMstLoan.deleteMstHis(branch, policyNo, histRec.get("loanDate"), userId);

		       // delete ulllnXX (R)
		           System.out.println ( "DeleteReqLoan delete (R) " + ulllnXX.name() );
		           // The R entry is looked up again because the cursor was last used for the L
		           // deletion.
		           if( ulllnXX.equal(serviceType + branchUpper + policyNo + loanDate + loanTypeR) ){
		               printRecord( ulllnXX.copy() );
		               if( !ulllnXX.delete() ){
		                   throw new Exception( M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")+ulllnXX.name()+M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")
		                                        +"serviceType = "+ulllnXX.get("serviceType")+" policyType = "+ulllnXX.get("policyType")
		                                        +" policyNo = "+ulllnXX.get("policyNo")+" transactionDate = "+ulllnXX.get("transactionDate")
		                                        +" loanType = "+ulllnXX.get("loanType")+" error = "+ulllnXX.lastError() );
		               }
		           }

		       // delete the ullnint records of this transaction date
		           deleteMstRetLoanProcess(branch, policyNo, loanYear, loanDate);
		       }  // end of if reserved5.charAt(0)!='0'
		       
		    // process accounting and service records for the deletion
		       ProcessAcAndSv userFunction = new ProcessAcAndSv(acCode, branch, loanYear, "D",
		    		   										copyRec, retRec,
		    		   										serviceType, policyNo, userId );
		   }
		   catch( ServiceException se ){
		       // Only the message is carried into the new exception; the original stack trace is
		       // not kept.
		       System.out.println( "DeleteReqLoan.deleteReqLoan(): " + se.getMessage() );
		       throw new ServiceException( se.getMessage() );
		   }
		   catch( Exception e ){
		       System.out.println ( "DeleteReqLoan.deleteReqLoan() error : " + e.getMessage() );
		       throw new Exception( e.getMessage() );
		   }
		   finally{
		       // The null checks matter because an early failure leaves later files unopened.
		       // histUlloan and lnrtrnXXXxxx are opened only in the reserved5 case.
		       if( mstUlloan != null )
		           mstUlloan.close();
	
		       if( histUlloan != null )
		           histUlloan.close();

		       if( ulllnXX != null )
		           ulllnXX.close();

		       if( lnrqstXXXxxx != null )
		           lnrqstXXXxxx.close();

		       if( lnrtrnXXXxxx != null )
		           lnrtrnXXXxxx.close();
		   }
	}
	
	/**
	 * The scan starts at the first key at or above serviceType + upper-cased branch + policyNo. It
	 * continues while serviceType, policyType and policyNo all match. Inside that range, only rows
	 * whose transactionDate equals the given date are deleted; the rest are stepped over.
	 */
	private void deleteMstRetLoanProcess(String branch, String policyNo, String loanYear,
		     								 String transactionDate)	throws Exception	{

		    String  branchUpper		=  branch.toUpperCase();
		    Mrecord ullnintXXX 		=  null;

		    try    {
		        ullnintXXX = CFile.opens("ullnint"+loanYear+"@universal");
		        System.out.println ( "DeleteReqLoan delete " + ullnintXXX.name() );
		        // When the seek finds nothing, eof is false and the loop body never runs, so no
		        // rows are touched.
		        boolean eof = ullnintXXX.equalGreat(serviceType + branchUpper + policyNo);
		        while(eof && ullnintXXX.get("serviceType").compareTo	(serviceType)	 == 0		&&
		        			 ullnintXXX.get("policyType").compareTo		(branchUpper)	 == 0		&&
		        			 ullnintXXX.get("policyNo").compareTo		(policyNo)		 == 0		)	{
		        	System.out.println ( "DeleteReqLoan delete " );
		            if ( ullnintXXX.get("transactionDate").compareTo(transactionDate) == 0 )	{
		                printRecord( ullnintXXX.copy() );
		                if ( !ullnintXXX.delete() )	{
		                    throw new Exception( M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ")		+  ullnintXXX.name()				+M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8")
		                                    	+" serviceType = "		+  ullnintXXX.get("serviceType")	+" policyType = "
		                                    	+ullnintXXX.get("policyType")+" policyNo = "		+  ullnintXXX.get("policyNo")		+" loanYear = "
		                                    	+ullnintXXX.get("loanYear")  	+" startDate = "	+  ullnintXXX.get("startDate")		+" transactionDate = "
		                                    	+ullnintXXX.get("transactionDate")					+" error = "				+  ullnintXXX.lastError());
		                }
		            }
		            // The cursor moves on after every row, whether or not it was deleted. The loop
		            // stops at end of file or at the first row of another policy.
		            eof = ullnintXXX.next();
		        }
		    } catch(Exception e)	{
		        System.out.println("DeleteReqLoan.deleteMstRetLoanProcess() error : " + e.getMessage());
		        throw new Exception(e.getMessage());
		    } finally	{
		        if(ullnintXXX != null) ullnintXXX.close();
		    }
		}
	
	/**
	 * Logs every field of the record in layout order, separated by spaces, so each deleted row
	 * appears in the console output.
	 */
	private void printRecord(Record recId) {
		String[] fieldName = recId.layout().fieldName();
		for(int i=0;i<fieldName.length;i++)	{
			System.out.print	(recId.get(fieldName[i]) + " ");
		}
		System.out.println();
	}

}  // end of class DeleteReqLoan
