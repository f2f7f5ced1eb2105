/*
 * Looks up a returned-loan transaction for one policy and sends back its records in a Vector. The
 * Vector is wrapped in a Result with code 0 on success, 2 when the transaction is missing, and -1
 * on bad input or other errors. searchRetLoan reads the transaction by policy number and date,
 * then the live loan or its history, the loan history again, and the policy record. Loan and
 * policy status choose the service type used to fetch interest rows through
 * SearchReqLoan.searchLoanDetail.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.universal.Rhistulloan;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class SearchRetLoan implements Task {

  /**
   * serviceType is an instance field that execute changes; it is set back to "LT" at the start of
   * each lookup.
   */
  SearchReqLoan searchReqLoan = new SearchReqLoan();
  private String serviceType = "LT";

  public SearchRetLoan() {
  }

  public Result execute(Object input) {

    Vector vResult = null;
    try {
      // Input failing the four-string check returns code -1 before any file is opened.
      if(!CheckParam.checkStringArray(input, 4))
        return new Result("Invalid Parameter", -1);

      String[] args = (String[]) input;
	  System.out.println("SearchRetLoan -> args.length = " + args.length);
	  System.out.print("SearchRetLoan -> args = ");
	  for(int i = 0; i < args.length; i++)
	  {
		System.out.print("i = " + i + " -> " + args[i] + " ");
	  }
	  System.out.println();
      // args[0] = policyType
      // args[1] = policyNo
      // args[2] = product
      // args[3] = transactionDate

      vResult = searchRetLoan(args[0], args[1], args[2], args[3]);
      if(vResult.size() == 0)
        throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9"));
    } catch(ServiceException se) {
      System.out.println("SearchRetLoan : " + se.getMessage());
      return new Result(se.getMessage(), 2);
    } catch(Exception ex) {
      System.out.println("SearchRetLoan error : " + ex.getMessage());
      return new Result(ex.getMessage(), -1);
    }

    return new Result(vResult, 0);

  }

  private Vector searchRetLoan( String policyType, String policyNo, String product,
                                String transactionDate) throws Exception {
    String nullStr = "";
    Vector vResult = new Vector();
    Mrecord lnrqst = null;
    Mrecord ulloanMrecord = null;
    Mrecord histUlloan = null;
    Mrecord universalLife = null;
    String trn = null;
    String ulint = null;
    serviceType = "LT";

    System.out.println("---------------- searchRetLoan -------------------------");
    try {
      // The file name joins policyType and product unchanged, and the lookup key is
      // policyNo+transactionDate.
      trn = "lnrtrn" + policyType + product + "@srvservice";
      lnrqst = CFile.opens(trn);
      if(!lnrqst.equal(policyNo + transactionDate)) {
        throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9"));
      }else {
        // Element 0 is the transaction record.
        vResult.addElement(lnrqst.copy()
						   .getBytes());

        ulloanMrecord = CFile.opens("ulloan@universal");
        histUlloan =   CFile.opens("histulloan@universal");
        universalLife = CFile.opens("universallife@universal");

        // Element 1 is the live loan for policyNo if there is one. Otherwise it is the history
        // record keyed by policyNo plus the transaction's loanDate, or else a blank history
        // record. A live loan whose status is not "C" switches the service type to LQ.
        if (ulloanMrecord.equal(policyNo)) {
                vResult.addElement(ulloanMrecord.copy()
                                               .getBytes());
        if (!ulloanMrecord.get("status").equals("C") )     // loan status other than "C": use service type "LQ"
          serviceType = "LQ"; 
        }else {
          // Together with the next block, this can add the same history record twice when there is
          // no live loan. A blank record fills the loan slot when no history exists either.
          if (histUlloan.equal(policyNo + lnrqst.get("loanDate") )) { // if key(policyNo + loanDate) in histUlloan
            vResult.addElement(histUlloan.copy()
          	                         .getBytes());
          }else {
            Rhistulloan emptyLoanSlot = new Rhistulloan();
            emptyLoanSlot.initRecord();
            vResult.addElement(emptyLoanSlot.copy()
                                           .getBytes());
          }
        }

        // Element 2 is the history record for the same key, or a blank one, added whatever element
        // 1 held.
        if (histUlloan.equal(policyNo + lnrqst.get("loanDate") )) { // if key(policyNo + loanDate) in histUlloan
          vResult.addElement(histUlloan.copy()
                                         .getBytes());
        }else {
          Rhistulloan newRecordHistUlloan = new Rhistulloan();
          newRecordHistUlloan.initRecord();						 // empty histUlloan record
          vResult.addElement(newRecordHistUlloan.copy()
                                                .getBytes());
        }

        // service type follows the policy status
        if ( universalLife.equal(policyNo) ) {
          // Each test needs a different policyStatus1, so at most one matches, and it overrides LT
          // or LQ. Example: a live loan with status "A" gives LQ, and policyStatus1 "D" then turns
          // that into CL. A policyStatus1 of "X" leaves LQ in place.
          if (universalLife.get("policyStatus1").equals("S") )
            serviceType = "SR";
          if (universalLife.get("policyStatus1").equals("M") )
            serviceType = "MT";
          if (universalLife.get("policyStatus1").equals("L") && universalLife.get("policyStatus2").equals("P"))
            serviceType = "SC";
          if (universalLife.get("policyStatus1").equals("Y") )
            serviceType = "SC";
          if (universalLife.get("policyStatus1").equals("D") )
            serviceType = "CL";
        }  // end if

        ulint = "ullnint" + product + "@universal";
        // Element 3 holds interest rows matched on the transaction's returnDate, not on the
        // transactionDate argument.
        Vector vInterestDet = searchReqLoan.searchLoanDetail(ulint, serviceType, policyType, policyNo, lnrqst.get("returnDate"));
        // The lookup has already run, so a failure in it still raises an error even when interest
        // is all zeros.
        if (M.itis(lnrqst.get("interest"), '0') ) {           // no interest returned: send no interest detail
          vInterestDet = new Vector();
        }
        vResult.addElement(vInterestDet);
      }  // end if  

    } catch(ServiceException se) {
      System.out.println("SearchRetLoan.searchRetLoan() : " + se.getMessage());
      // Rethrown as a ServiceException with a prefixed message, so execute still reports code 2.
      throw new ServiceException("SearchRetLoan.searchRetLoan() : " + se.getMessage());
    } catch(Exception ex) {
      System.out.println("SearchRetLoan.searchRetLoan() error : " + ex.getMessage());
      throw new Exception("SearchRetLoan.searchRetLoan() error : " + ex.getMessage());
    }finally {
      // Each file opened above is closed here, including when the transaction is not found.
      if (lnrqst != null) lnrqst.close();
      if (ulloanMrecord != null) ulloanMrecord.close();
      if (histUlloan != null) histUlloan.close();
      if (universalLife != null) universalLife.close();
    }
    return vResult;

  }  // end method searchRetLoan

} // end class SearchRetLoan
