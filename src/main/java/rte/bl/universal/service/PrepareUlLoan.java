/*
 * Builds two monthly loan extract files for universal life policies. The first loop walks every
 * record of the loan file on the universal server and writes one CRLF-terminated line per loan to
 * ulloan<yymm>.dat. Interest and detail for those lines come from Loan.getLoan. The second loop
 * does the same for historical loans into ulhisloan<yymm>.dat, taking interest and to-date from
 * findLoanInterest. Both loops skip any policy that has no record in universallife. The two
 * RandomAccessFile fields and the lnrtrnFiles cache are shared between prepareData and
 * findLoanInterest for the length of one run.
 */
package rte.bl.universal.service;

import java.io.RandomAccessFile;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.AccDateInfo;
import utility.ul.Loan;

public class PrepareUlLoan {

  RandomAccessFile loanFile,histFile;
  /**
   * Output directory; both extract file names are appended to it, so it needs its trailing slash.
   */
  String path = "/c/rte/bl/universal/service/";
  String universalServer  = "@universal";
  String serviceServer    = "@srvservice";
  /**
   * Holds lnrtrnu record handles keyed by the year string from AccDateInfo.checkAccDate, so each
   * year's file is opened only once per run however many history records fall in that year.
   */
  private java.util.HashMap lnrtrnFiles = new java.util.HashMap();


  /**
   * The constructor runs the whole job and always ends the JVM, with exit code 0 on success and 99
   * after an exception, so a caller can tell success from failure by the exit status.
   */
  public PrepareUlLoan(String yymm) {
    try {
      prepareData(yymm);
    }
    catch(Exception ex) {
      ex.printStackTrace(System.out);
      System.exit(99);
    }
    System.exit(0);
  }


  /**
   * yymm is the year-month suffix of both output files; each file is emptied and lines are written
   * from its start, so a shorter rerun leaves no old bytes at the end.
   */
  private void prepareData(String yymm) throws Exception{
    Mrecord loanRec         = null;
    Mrecord hisLoanRec      = null;
    Mrecord ulLifeRec       = null;

    String amount           = "0.00";
    String interest         = "0.00";
    String detail           = "";
    String loanDate,registerNo,receiptDate,accountDate,dueOutDate,payBackDate,status,toDate,branchLoan,branchPayback;
    String lastDayOfMonth   = "";
    String[] interest_ToDate = null ;
    String text             = "";

    registerNo   = M.clears('0',8);
    lastDayOfMonth = yymm;
    // The as-of date for every Loan.getLoan call is derived once from yymm+"31" through
    // M.nextdate, so all policies in the run are valued at the same date.
    lastDayOfMonth = M.nextdate( lastDayOfMonth+"31",1 );

    // Two slots matching findLoanInterest's result, interest first and to-date second.
    interest_ToDate = new String[2];

    // Mode "rw" creates the file if it is missing; the setLength calls below then empty an
    // existing one.
    loanFile = new RandomAccessFile(path+"ulloan"+yymm+".dat","rw");
    histFile = new RandomAccessFile(path+"ulhisloan"+yymm+".dat","rw");
    loanFile.setLength(0);
    histFile.setLength(0);


    loanRec= CFile.opens("ulloan"+universalServer);
    hisLoanRec = CFile.opens("histulloan"+universalServer);
    ulLifeRec = CFile.opens("universallife"+universalServer);

    for(boolean more = loanRec.first();more;more = loanRec.next()) {
      //----------------------------- internal file ------------------------------
      if(!ulLifeRec.equal(loanRec.get("policyNo"))) continue;
      else {
        System.out.println("||||||||||||||||||||||||||||||| policyNo = "+
        loanRec.get("policyNo") );
      }
      //---------------------------  get loanAmount,interest,detail ---------------
      interest   = "0.00";
      registerNo   = M.clears('0',8);

      // Only slot 1 (interest) and slot 3 (detail) of the returned array are used.
      String[] loans = Loan.getLoan(loanRec.get("policyNo"),lastDayOfMonth,PublicRte.isRemote(),true );

      interest   = loans[1];  // interest
      interest   = M.undot(interest);
      detail     = loans[3];  // detail

      loanDate    = loanRec.get("loanDate");
      registerNo  = loanRec.get("registerNo");
      dueOutDate  = loanRec.get("dueDate");
      receiptDate = loanRec.get("receiptDate");
      accountDate = loanRec.get("accountDate");
      status      = loanRec.get("status");
      payBackDate = loanRec.get("payBackDate");

      // Field order of a loan line: policyNo, loanDate, loanAmount (setlen 9), interest (setlen
      // 11), detail, dueDate, then receiptDate, accountDate and registerNo (setlen 8 each), status
      // and payBackDate.
      text  = loanRec.get("policyNo") + loanDate + M.setlen(loanRec.get("loanAmount"),9)+ M.setlen(interest,11) + detail +
              dueOutDate+ M.setlen(receiptDate,8) + M.setlen(accountDate,8) + M.setlen(registerNo,8) + status +
              M.setlen(payBackDate,0) +"\r"+"\n";

      // Each write lands at the current file pointer, which starts at 0 after truncation, so lines
      // follow one another in loop order.
      loanFile.write(M.utos(text));
      text = "";
    }

    for(boolean more = hisLoanRec.first();more;more = hisLoanRec.next()) {
      //----------------------------- internal file ------------------------------
      if(!ulLifeRec.equal(hisLoanRec.get("policyNo"))) continue;
      else {
        System.out.println("||||||||||||||||||||||||||||||| his policyNo = "+
                         hisLoanRec.get("policyNo") );
      }

      //-------------------------------  interest ---------------------------------
      interest   = "0.00";
      registerNo = M.clears('0',8);

      // These defaults are replaced by the findLoanInterest result when the lookup succeeds.
      interest_ToDate[0] = interest;
      interest_ToDate[1] = registerNo;

      try {
        interest_ToDate = findLoanInterest(hisLoanRec.get("policyNo"),hisLoanRec.get("payBackDate"));
      }
      catch(Exception ex) {
        ex.printStackTrace(System.out);
        // A failure for one history record prints its stack trace and skips only that record, so
        // the rest of the file is still written.
        continue;
      }

      interest   = interest_ToDate[0];
      toDate     = interest_ToDate[1];

      loanDate    = hisLoanRec.get("loanDate");
      amount      = hisLoanRec.get("loanAmount");
      dueOutDate  = hisLoanRec.get("dueDate");
      receiptDate = hisLoanRec.get("receiptDate");
      accountDate = hisLoanRec.get("accountDate");
      registerNo  = hisLoanRec.get("registerNo");
      status      = hisLoanRec.get("status");
      payBackDate = hisLoanRec.get("payBackDate");
      branchLoan  = hisLoanRec.get("branchLoan");
      branchPayback = hisLoanRec.get("branchReturn");
      // The history line differs from the loan line: amount is written as read, toDate follows
      // interest, and the loan and payback branch codes are appended with setlen 3.
      text  = hisLoanRec.get("policyNo") + loanDate + amount + M.setlen(interest,9) + toDate  + dueOutDate +
              receiptDate + M.setlen(accountDate,8) + M.setlen(registerNo,8) +
              status + payBackDate + M.setlen(branchLoan,3) +  M.setlen(branchPayback,3)+"\r"+"\n";
      histFile.write(M.utos(text));
      text = "";
    }

  }

  /**
   * Returns {interest, toDate} from the lnrtrnu file for the accounting year of date, looked up by
   * policyNo+date. When no record has that key, it returns "0" with a zero-filled to-date.
   */
  private String[] findLoanInterest(String policyNo,String date)throws Exception {
    Mrecord lnrtrnRec = null;
    String[] res = null;
    String year;

    year = AccDateInfo.checkAccDate(date);
    lnrtrnRec = (Mrecord)lnrtrnFiles.get(year);
    if(lnrtrnRec == null) {
      lnrtrnRec = CFile.opens("lnrtrnu"+year+serviceServer);
      lnrtrnFiles.put(year,lnrtrnRec);
    }

    if(lnrtrnRec.equal(policyNo+date)){
      res = new String[]{lnrtrnRec.get("interest"),lnrtrnRec.get("toDate")};
      return res;
    }
    else{
      res = new String[]{"0",M.clears('0',8)};
      return res;
    }

  }

  public static void main(String[] str) {
    // str[0] is the yymm suffix; with no argument the array access throws before the constructor
    // runs.
    PrepareUlLoan prepare = new PrepareUlLoan(str[0]);

  }

}
