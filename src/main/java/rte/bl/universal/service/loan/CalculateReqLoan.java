/*
 * Builds a policy's loan figures as of a request date, together with the interest detail. execute
 * needs four strings: policy type, policy number, request date and confirm flag. It passes them to
 * calculateReqLoan, which reads the master records and checks the plan's loan rate, the maturity
 * date and the policy status. It then fills the current loan facts from ulloan, gets the loan year
 * from rte.bl.service.Loan and the interest from utility.ul.Loan. A ServiceException maps to code
 * 2, any other failure to -1, and success to 0 with a two-element Vector.
 */
package rte.bl.universal.service.loan;

import insure.Insure;
import insure.PlanSpec;
import insure.TLPlan;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import service.service.MasterInfo;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.service.ServiceException;
import utility.ul.Loan;

public class CalculateReqLoan implements Task{
    
    public Result execute(Object args){
        Vector vResult = null;
        try{
            // When CheckParam rejects the arguments, code -1 is returned before any file is
            // opened.
            if(!CheckParam.checkStringArray(args,4))
                return new Result("Invalid Parameter" , -1);
            String[] rteParam=(String[])args;
	    System.out.println("CalculateReqLoan -> args.length = "+rteParam.length);
	    System.out.print("CalculateReqLoan -> args = ");
	    for(int i=0;i<rteParam.length;i++)
	        System.out.print("i = "+i+" -> "+rteParam[i]+" ");
	    System.out.println();
            vResult = calculateReqLoan(rteParam[0], rteParam[1], rteParam[2], rteParam[3]);
        }
        catch (ServiceException se){
            System.out.println("CalculateReqLoan : "+se.getMessage());
            return new Result(se.getMessage(), 2);
        }
        catch(Exception e){
            System.out.println("CalculateReqLoan error : "+e.getMessage());
            return new Result(e.getMessage(), -1);
        }
        return new Result(vResult, 0);
    }
    
    private Vector calculateReqLoan(String policyType, String polNo, String reqDate, 
        String confirmNodeFlag) throws Exception{

	System.out.println("step 1");
	new Loan();
	System.out.println("step 2");
	new rte.bl.service.Loan();
	// loanData slots: [0] loan amount, [1] interest, [2] loan date, [3] interest-to date, [4]
	// register number, [5] Y/N from the ulloan status, [6] loan year. The zero defaults stay when
	// the policy has no ulloan row.
	String[] loanData = new String[]{"0", "0", M.clears('0',8), M.clears('0',8), 
            M.clears('0',8), "N", "00"};
        Vector vResult = new Vector();
        Vector vLoanDetail = new Vector();
        Mrecord fUlloan = null;
        try {
            // Index 0 supplies the plan code, dates, status, mode and pay period; index 1 supplies
            // the birth date.
            Record[] fMas = searchMaster(policyType, polNo);
            Record masCo = fMas[0];
            System.out.println("search master ok");
            Record masIndi = fMas[1];
            Record masBen = fMas[2];
            System.out.println("planCode = "+masCo.get("planCode"));
            TLPlan tlplan = PlanSpec.getPlan(masCo.get("planCode"));
            System.out.println("get plan ok");
            // The maturity date comes from the effective date, the plan's endowment years at the
            // insured's age, the plan code and the birth date.
            String evnDate = Insure.matureDate(masCo.get("effectiveDate"), 
                tlplan.endowmentYear(masCo.get("insuredAge")), 
                    masCo.get("planCode"), masIndi.get("birthDate"));
            System.out.println("matureDate = "+evnDate);
            System.out.println("loanInterest rate = "+tlplan.loanInterest());
            // A plan whose loanInterest is all '0' per M.itis stops the request with a
            // ServiceException, which execute reports as code 2.
            if(M.itis(tlplan.loanInterest(), '0'))
                throw new ServiceException(
                    M.stou("\u00e1\u00ba\u00ba\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9\u00b9\u00d5\u00e9\u00a1\u00d9\u00e9\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9"));
            // M.cmps >= 0 refuses requests on the maturity date itself as well as after it.
            if(M.cmps(reqDate, evnDate)>=0)
                throw new ServiceException(
                    M.stou("\u00a1\u00d9\u00e9\u00cb\u00c5\u00d1\u00a7\u00a4\u00c3\u00ba\u00a1\u00d3\u00cb\u00b9\u00b4\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9"));
              // condition for check policy status
	    if("BFIHN".indexOf(masCo.get("policyStatus1").charAt(0))==-1)
                throw new ServiceException(
                    M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00ca\u00b6\u00d2\u00b9\u00d0\u00b9\u00d5\u00e9\u00a1\u00d9\u00e9\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9"));
            fUlloan = CFile.opens("ulloan@universal");
            // Interest runs to the day before reqDate unless reqDate equals the loan date; for
            // example, loan 20240110 with request 20240301 gives 20240229. Because indexOf tests
            // the whole status string, "C", "I", "CI" and an empty status all give Y.
            if(fUlloan.equal(polNo)){
                loanData[0] = fUlloan.get("loanAmount");
                loanData[2] = fUlloan.get("loanDate");
                loanData[3] = (reqDate.compareTo(fUlloan.get("loanDate"))==0) ? 
                    reqDate : M.nextdate(reqDate, -1);
                loanData[4] = fUlloan.get("registerNo");
                loanData[5] = "CI".indexOf(fUlloan.get("status"))==-1 ? "N" : "Y";
            }
            // Overwrites the "00" default with the loan year computed from the master fields.
            loanData[6] = rte.bl.service.Loan.loanYear(polNo, reqDate, 
                        masCo.get("mode"), masCo.get("policyStatus1"), 
                            masCo.get("payPeriod"), masCo.get("effectiveDate"), masCo.get("insuredAge"), masCo.get("planCode"));
            for(int i=0;i<loanData.length;i++)
	        System.out.println("i = "+i+", data = "+loanData[i]);

	    // Only the first character of confirmNodeFlag is read, so an empty flag raises an
	    // exception that ends as code -1.
	    String[] intData = Loan.getLoan(masCo.get("planCode"), loanData[0], 
                loanData[2], reqDate, PublicRte.isRemote(), confirmNodeFlag.charAt(0)=='T');
	    for(int i=0;i<intData.length;i++)
	        System.out.println("i = "+i+", intData = "+intData[i]);
            // Only element 1 of intData is used, as the interest.
            loanData[1] = intData[1];
	    
            // Takes no arguments and is called right after getLoan, so it stays after that call.
            vLoanDetail = Loan.getLoanDetail();
            System.out.println("vLoanDetail size = "+vLoanDetail.size());
            vResult.addElement(loanData);
            vResult.addElement(vLoanDetail);
        }
        catch (ServiceException se){
            System.out.println("CalculateReqLoan.calculateReqLoan() : "+se.getMessage());
            se.printStackTrace(System.out);
            // Rethrowing as ServiceException keeps code 2 in execute; other exceptions are
            // rewrapped with only their message and end as -1.
            throw new ServiceException(se.getMessage());
        }
        catch (Exception e){
            System.out.println("CalculateReqLoan.calculateReqLoan() error : "+e.getMessage());
            e.printStackTrace(System.out);
            throw new Exception(e.getMessage());
        }
        finally {
            // The null guard covers refusals thrown before ulloan is opened.
            if(fUlloan!=null)
                fUlloan.close();
        }
        return vResult;
    }

    private Record[] searchMaster(String policyType, String policyNo) throws Exception{
        Record[] fMas = null;
        try{
            // policyType is upper-cased, so "ul" and "UL" look up the same master. Any failure is
            // replaced by a fixed-message Exception, which execute reports as -1.
            fMas = MasterInfo.searchMasterInfo(policyType.toUpperCase(), policyNo);
        }
	catch(Exception e){
            System.out.println("CalculateReqLoan.searchMaster() error : "+e.getMessage());
            e.printStackTrace(System.out);
            throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));
        }
        return fMas;
    }

    private void printRecord(Record rec){
        // Prints the record's field values in layout order on one line.
        String[] fields = rec.layout().fieldName();
        for(int i=0;i<fields.length;i++)
            System.out.print(rec.get(fields[i])+" ");
        System.out.println();
    }

}
