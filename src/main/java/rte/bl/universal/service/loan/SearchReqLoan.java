/*
 * Looks up a loan request for one policy and returns its stored records in a Vector. The Vector is
 * wrapped in a Result whose code is 0 on success, 2 when nothing is found, and -1 on bad input or
 * any other error. execute passes the five arguments to searchReqLoan, which takes the
 * authorized-transaction path when the action code starts with 'A' and the direct path otherwise.
 * Both paths call searchReqLoanProcess to read the request record and, when its incFlag allows,
 * the matching transaction record. Interest rows from searchLoanDetail are added only once both
 * records were found. The authorized path first finds the newest "LQ" entry in svauthorizedtrans
 * to get the request date, and appends that entry last.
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
import utility.support.DateInfo;

public class SearchReqLoan implements Task {
  /**
   * Used both as the filter on authorized entries and as the key prefix for those entries and for
   * the interest rows.
   */
  private String serviceType = "LQ";

  public SearchReqLoan() {
  }

  /**
   * An empty action code makes charAt throw inside searchReqLoan, and the generic catch reports
   * that as code -1.
   */
  public Result execute(Object input) {
	Vector vResult = null;
    try {
      if(!CheckParam.checkStringArray(input, 5))
        return new Result("Invalid Parameter", -1);

      String[] args = (String[]) input;
	  System.out.println("SearchReqLoan -> args.length = " + args.length);
    System.out.print("SearchReqLoan -> args = ");
    for(int i = 0; i < args.length; i++)
    {
      System.out.print("i = " + i + " -> " + args[i] + " ");
    }
    System.out.println();

      // args[0] = policyType
      // args[1] = policyNo
      // args[2] = product
      // args[3] = transactionDate
      // args[4] = actionCode

	  vResult = searchReqLoan(args[0], args[1], args[2], args[3], args[4]);
	  System.out.println("SearchReqLoan vResult.size() = " + vResult.size());
      // An empty Vector means no request was found. The ServiceException raised here is caught
      // below and reported with code 2 rather than -1, and its message depends on whether the
      // action code starts with 'A'.
      if(vResult.size() == 0)
        throw new ServiceException(args[4].charAt(0) == 'A' ? M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d9\u00e9") : M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9"));
    } catch(ServiceException se) {
      System.out.println("SearchReqLoan : " + se.getMessage());
      return new Result(se.getMessage(), 2);
    } catch(Exception ex) {
      System.out.println("SearchReqLoan error : " + ex.getMessage());
      return new Result(ex.getMessage(), -1);
    }

    return new Result(vResult, 0);

  }

  /**
   * Only the first character of actionCode matters. On the direct path, transactionDate serves as
   * the request-date part of the key.
   */
  private Vector searchReqLoan( String policyType, String policyNo, String product, String transactionDate,
                                String actionCode) throws Exception {
    Vector vResult = null;

      if(actionCode.charAt(0) == 'A')
        vResult = searchReqLoanAuthorize(policyType, policyNo, product, transactionDate);
      else
        vResult = searchReqLoanTrans(policyType, policyNo, product, transactionDate);
    return vResult;

  }

  /**
   * Returns an empty Vector when no usable authorized entry exists. Otherwise the result is
   * [request, authorized entry], or [request, transaction, interest rows, authorized entry] when
   * the transaction record also exists.
   */
  private Vector searchReqLoanAuthorize( String policyType, String policyNo, String product, String transactionDate)
                                         throws Exception {
    Vector vResult = new Vector();
    Record rec = null;
    Mrecord trn = null;
    try {
        trn = CFile.opens("svauthorizedtrans@srvservice");
		// Width of requestDate, so the key can be padded with that many '9's and sort after every
		// real date.
		int lEffDate = trn.layout().length("requestDate");
		boolean bEndFile;
		if(policyType.charAt(0) == 'N')  {
	        if(!trn.start(3))
		      throw new Exception("start key3 of " +  trn.name() + " file error = " + trn.lastError());
	
		    // equalLess lands on the last key not above policyNo plus the all-'9' date, which is
		    // the newest entry for this policy. The loop then steps back to older entries until
		    // the policy number changes or previous() returns false.
		    bEndFile = trn.equalLess(policyNo + M.clears('9', lEffDate));
			while (bEndFile && trn.get("policyNo").compareTo(policyNo) == 0) {
			  if (trn.get("serviceType").compareTo(this.serviceType) == 0) {
		  	    // The newest LQ entry must have an all-zero transactionDate. Otherwise the search
		  	    // stops with an exception whose message ends in that date, formatted by DateInfo.
		  	    if (!M.itis(trn.get("transactionDate"), '0'))
	        	   throw new Exception(M.stou("\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e4\u00bb\u00e1\u00c5\u00e9\u00c7\u00e0\u00c1\u00d7\u00e8\u00cd\u00c7\u00d1\u00b9\u00b7\u00d5\u00e8 ") + DateInfo.formatDate(1,trn.get("transactionDate")));
				rec = trn.copy();
			    break;	        
			  }else{
			    bEndFile = trn.previous();
			  }
			} 
		}else {
			
            // Only the newest entry at or below the serviceType+policyType+policyNo prefix is
            // examined. It is accepted only when its service type and policy number match exactly.
            if (trn.equalLess(this.serviceType+policyType+policyNo+M.clears('9', lEffDate))) {
			  if (trn.get("serviceType").compareTo(this.serviceType) == 0 && trn.get("policyNo").compareTo(policyNo) == 0) 
				rec = trn.copy();
		   }
		}
		
        if(rec == null) return vResult;

        // trn is still positioned on the copied entry, so the file names take its lower-cased
        // policyType.
        vResult = searchReqLoanProcess("lnrqst" + trn.get("policyType").toLowerCase() + "permit@srvservice",
                                       "lnrtrn" + trn.get("policyType").toLowerCase() + "permit@srvservice",
                                       policyNo, rec.get("requestDate"));

        if(vResult.size() == 0) return vResult;

        System.out.println("VResult size = " + vResult.size());
        // Size 2 means both request and transaction were found, and only then are interest rows
        // from the permit table added.
        if(vResult.size() == 2) {
            vResult.addElement(searchLoanDetail("ullnintpermit@universal",
                                                this.serviceType, policyType, policyNo, rec.get("requestDate")));
        }

        vResult.addElement(rec.getBytes());

    } catch(Exception ex) {
      System.out.println("SearchReqLoan.searchReqLoanAuthorize() error : " + ex.getMessage());
      throw new Exception(ex.getMessage());
    } finally {
        if (trn != null) trn.close();
    }
    return vResult;
  }

  /**
   * File names use policyType and product as passed, without lower-casing. The result is empty,
   * [request], or [request, transaction, interest rows].
   */
  private Vector searchReqLoanTrans( String policyType, String policyNo, String product,
                                     String requestDate) throws Exception {
    Vector vResult = new Vector();
    String req = null;
    String trn = null;
    try {
      req = "lnrqst" + policyType + product + "@srvservice";
      trn = "lnrtrn" + policyType + product + "@srvservice";
      vResult = searchReqLoanProcess(req, trn, policyNo, requestDate);
      if(vResult.size() < 2) return vResult;
        vResult.addElement(searchLoanDetail("ullnint" + product + "@universal",
                                            this.serviceType, policyType, policyNo, requestDate));
	} catch(Exception ex) {
      System.out.println("SearchReqLoan.searchReqLoanTrans() error : " + ex.getMessage());
      throw new Exception("SearchReqLoan.searchReqLoanTrans() error : " + ex.getMessage());
    }
    return vResult;

  }

  /**
   * Both files are searched on the exact key policyNo+requestDate. The transaction file is opened
   * only when incFlag does not start with '0', so the Vector holds zero, one or two byte arrays.
   */
  private Vector searchReqLoanProcess(String reqFname, String trnFname, String policyNo, String requestDate)
                                      throws Exception {
    Vector vResult = new Vector();
    Mrecord req = null;
    Mrecord trn = null;
    try {
      req = CFile.opens(reqFname);
      if(req.equal(policyNo + requestDate)) {
        vResult.addElement(req.copy().getBytes());
        if(req.get("incFlag").charAt(0) != '0') {
          trn = CFile.opens(trnFname);
          if(trn.equal(policyNo + requestDate))
            vResult.addElement(trn.copy().getBytes());
        }
      }
	} catch(Exception ex) {
      System.out.println("SearchReqLoan.searchReqLoanProcess() error : " + ex.getMessage());
      throw new Exception("SearchReqLoan.searchReqLoanProcess() error : " + ex.getMessage());
    } finally {
      if(req != null) req.close();
      if(trn != null) trn.close();
    }
    return vResult;

  }  // end method searchReqLoanProcess

  /**
   * Public so SearchRetLoan can reuse it. The scan starts at the first key at or after
   * serviceType+"U"+policyNo and runs while all three fields still match. It keeps rows whose
   * transactionDate equals the argument, each as a String[5] of startDate, endDate, intDay,
   * loanRate and loanYear. No match gives an empty Vector.
   */
  public Vector searchLoanDetail( String tableName, String serviceType, String policyType, String policyNo,
                                  String transactionDate) throws Exception {
    String clnLoainType = "U";
    Vector vResult = new Vector();
    Mrecord ulint = null;
	boolean recFound;
    try {
      ulint = CFile.opens(tableName);
      System.out.println("serviceType = " + serviceType +
                       ", policyTypeUpper = " + clnLoainType +
                       ", policyNo = " + policyNo +
                       ", transactionDate = " + transactionDate);
					   
	  recFound = ulint.equalGreat(serviceType + clnLoainType + policyNo);
      while (recFound	&& ulint.get("serviceType").compareTo(serviceType) == 0 &&
          	ulint.get("policyType").compareTo(clnLoainType) == 0 &&
          	ulint.get("policyNo").compareTo(policyNo) == 0 ) {
		 if(ulint.get("transactionDate").compareTo(transactionDate) == 0) {
		   vResult.addElement(new String[] {
                ulint.get("startDate"),
                ulint.get("endDate"),
                ulint.get("intDay"),
                ulint.get("loanRate"),
                ulint.get("loanYear")
            });
		  }
        recFound = ulint.next();
      }
     
	} catch(Exception ex) {
      System.out.println("SearchReqLoan.searchLoanDetail() error : " + ex.getMessage());
      throw new Exception("SearchReqLoan.searchLoanDetail() error : " + ex.getMessage());
    } finally {
      if(ulint != null) ulint.close();
    }
    return vResult;
  }

}  // end class SearchReqLoan.java
