/*
 * Builds a policy's loan repayment figures as of a request date, with the interest detail. execute
 * needs six strings: policy type, policy number, unit, request date, node flag and confirm flag.
 * calculateRetLoan checks ure<unit> for a transaction on the request date and reads the ulloan row
 * or a zero-filled default. It then applies status rules that can refuse the request or set the
 * flag in slot [5]. For status D with a matching svlnpermit loan it takes the stored figures, and
 * otherwise it computes interest through utility.ul.Loan; result codes follow CalculateReqLoan.
 */
package rte.bl.universal.service.loan;

import insure.Insure;
import insure.PlanSpec;
import insure.TLPlan;

import java.util.Vector;

import layout.universal.Rulloan;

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

public class CalculateRetLoan implements Task{
    /**
     * One SearchReqLoan instance is held per task object and is used only to read the loan detail
     * on the svlnpermit path.
     */
    SearchReqLoan searchReqLoan = new SearchReqLoan();

    public Result execute(Object args){
        Vector vResult = null;
        try{
            if(!CheckParam.checkStringArray(args,6))
                return new Result("Invalid Parameter" , -1);
            String[] rteParam=(String[])args;
	    System.out.println("CalculateRetLoan -> args.length = "+rteParam.length);
	    System.out.print("CalculateRetLoan -> args = ");
	    for(int i=0;i<rteParam.length;i++)
	        System.out.print("i = "+i+" -> "+rteParam[i]+" ");
	    System.out.println();
            vResult = calculateRetLoan(rteParam[0], rteParam[1], rteParam[2], rteParam[3], 
                rteParam[4], rteParam[5]);
        }
        catch (ServiceException se){
            System.out.println("CalculateRetLoan : "+se.getMessage());
            return new Result(se.getMessage(), 2);
        }
        catch(Exception e){
            System.out.println("CalculateRetLoan error : "+e.getMessage());
            return new Result(e.getMessage(), -1);
        }
        return new Result(vResult, 0);
    }

    private Vector calculateRetLoan(String policyType, String policyNo, String unit, 
        String reqDate, String nodeFlag, String confirmNodeFlag) throws Exception{

        new Loan();
        new rte.bl.service.Loan();
        // loanData slots: [0] loan amount, [1] interest, [2] interest-from date, [3] interest-to
        // date, [4] Y when interest stops at maturity, [5] status flag N, Y or E.
        String[] loanData = new String[]{"0", "0", M.clears('0',8), M.clears('0',8), 
            "", "N"};
        Vector vResult = new Vector();
        Vector vLoanDetail = null;
        Mrecord fUre = null, fUlloan = null, fLnpermit = null;
        String[] intData = null;
        boolean ureComple = false, existLoan = false;
        try { 
            Record[] fMas = searchMaster(policyType, policyNo);
            Record masCo = fMas[0];
            Record masIndi = fMas[1];
            Record masBen = fMas[2];

            //************** search ureComple in SrvService database ****************//
            fUre = CFile.opens("ure"+unit+"@srvservice");
            // ureComple is set only when ure<unit> holds the policy and its transactionDate
            // matches reqDate from position 0.
            if(fUre.equal(policyNo)&&M.match(fUre.get("transactionDate"), 0, reqDate))
                ureComple = true;
            //************** search ulloan in Universal database ****************//
            fUlloan = CFile.opens("ulloan@universal");
            // The zero-filled default lets later steps read loanDate, loanAmount and dueDate even
            // without a ulloan row; each field is cleared to its layout width, so an 8-wide field
            // becomes "00000000".
            Rulloan intRulloan = new Rulloan();
            intRulloan.initRecord();
            intRulloan.set("loanDate", M.clears('0', intRulloan.layout().length("loanDate")));
            intRulloan.set("loanAmount", M.clears('0', intRulloan.layout().length("loanAmount")));
            intRulloan.set("dueDate", M.clears('0',intRulloan.layout().length("dueDate")));
            // This local record named Rulloan, not the layout class, is what the later Rulloan.get
            // calls read.
            Record Rulloan = intRulloan.copy();
            if(fUlloan.equal(policyNo))
                Rulloan = fUlloan.copy();
            //*****************  condition for check policyStatusl1 ******************//
            if("DFBIJH".indexOf(masCo.get("policyStatus1").charAt(0))==-1){
                if("AOYR".indexOf(masCo.get("policyStatus1").charAt(0))>=0){
                    if(M.cmps(reqDate, masCo.get("dueDate"))<=0&&!ureComple){
                        if(nodeFlag.charAt(0)=='T')
                            throw new ServiceException(
                                M.stou("\u00c3\u00d1\u00ba\u00a4\u00d7\u00b9\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9 \u00b5\u00e9\u00cd\u00a7\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00a1\u00e8\u00cd\u00b9"));
                        loanData[5] = "Y"; 
                    }
                }
                if(masCo.get("policyStatus1").charAt(0)=='T')
                    throw new ServiceException(
                        M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00a4\u00c3\u00ba\u00a1\u00d3\u00cb\u00b9\u00b4\u00e1\u00c5\u00e9\u00c7  \u00e3\u00cb\u00e9\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00ba\u00a4\u00c3\u00ba\u00a1\u00d3\u00cb\u00b9\u00b4\u00ca\u00d1\u00ad\u00ad\u00d2"));
                if(loanData[5].charAt(0)=='N')
                    loanData[5] = "E";
            } 
	    // Opened before the status D test so that the finally block closes it on every path that
	    // gets this far.
	    fLnpermit = CFile.opens("svlnpermit@srvservice");
	    // When the old status is blank or one of F, B, I, J or R, reqDate is replaced by
	    // policyStatusDate1. That replaced date is also what the interest calculation below uses.
	    if(masCo.get("policyStatus1").charAt(0)=='D'){
	        if(" FBIJR".indexOf(masCo.get("oldPolicyStatus1").charAt(0))>=0)
	            reqDate = masCo.get("policyStatusDate1");
	        // great positions after "CL" plus type, number and nine zeros. The permit row counts
	        // only if its service type, policy, loan type R, loan date and loan amount all agree
	        // with the ulloan record.
	        if(fLnpermit.great("CL"+policyType+policyNo+M.clears('0', 9))
	            &&M.match(fLnpermit.get("serviceType"), 0, "CL")
	            &&M.match(fLnpermit.get("policyType"), 0, policyType)
	            &&M.match(fLnpermit.get("policyNo"), 0,  policyNo)
	            &&M.match(fLnpermit.get("loanDate"), 0, Rulloan.get("loanDate"))
	            &&(fLnpermit.get("loanType").charAt(0)=='R')
	            &&M.match(fLnpermit.get("loanAmount"), 0, Rulloan.get("loanAmount"))){
	            // A matching permit row skips the interest calculation. Its interest and dates are
	            // taken as stored, and the detail is read from ullnint<unit> starting at
	            // payBackDate.
	            existLoan=true;
	            loanData[0] = Rulloan.get("loanAmount");
                    loanData[1] = fLnpermit.get("loanInterest");
                    loanData[2] = fLnpermit.get("intFromDate");
                    loanData[3] = fLnpermit.get("intToDate");
                    loanData[4] = "N";
	            
                    String fulLnInt = new StringBuffer().append("ullnint").append(unit).append("@universal").toString();
                    vLoanDetail = searchReqLoan.searchLoanDetail(fulLnInt, "LT", 
                        policyType, policyNo, Rulloan.get("payBackDate"));
	        }
	    }
                
	    if(!existLoan){
	        TLPlan tlplan = PlanSpec.getPlan(masCo.get("planCode"));
	        String evnDate = Insure.matureDate(masCo.get("effectiveDate"), 
                    tlplan.endowmentYear(masCo.get("insuredAge")), masCo.get("planCode"), 
                        masIndi.get("birthDate"));
                loanData[0] = Rulloan.get("loanAmount");
                loanData[2] = Rulloan.get("dueDate");
                // Past maturity, interest ends the day before maturity; for example, maturity
                // 20250601 with request 20250710 gives 20250531 and slot [4] Y. Otherwise interest
                // ends the day before reqDate, or on reqDate when it equals the loan date.
                if(M.cmps(reqDate, evnDate)>0){
                    loanData[3] = M.nextdate(evnDate, -1);
                    loanData[4] = "Y";
                }
                else{	
                    loanData[3] = (reqDate.compareTo(Rulloan.get("loanDate"))==0) ? 
                        reqDate : M.nextdate(reqDate, -1);
                    loanData[4] = "N";
                }
                // getLoan counts the interest to the day before the date it is given.
                intData = Loan.getLoan(masCo.get("planCode"), loanData[0], 
                    loanData[2], loanData[4].equals("Y") ? evnDate : reqDate, 
                    PublicRte.isRemote(), confirmNodeFlag.charAt(0)=='T');
                // Only element 1 of intData is used, as the interest.
                loanData[1] = intData[1];
                
                vLoanDetail = Loan.getLoanDetail();
            }
            vResult.addElement(loanData);
            vResult.addElement(vLoanDetail);
        }
        catch (ServiceException se){
            System.out.println("CalculateRetLoan.calculateRetLoan() : "+se.getMessage());
            // ServiceException keeps its type so execute returns code 2; any other exception is
            // rewrapped with only its message and becomes -1.
            throw new ServiceException(se.getMessage());
        }
        catch (Exception e){
            System.out.println("CalculateRetLoan.calculateRetLoan() error : "+e.getMessage());
            throw new Exception(e.getMessage());
        }
        finally {
            // Each of the three files is closed on every exit path, and any that was never opened
            // is still null and skipped.
            if(fUre!=null)
                fUre.close();
            if(fUlloan!=null)
                fUlloan.close();
            if(fLnpermit!=null)
                fLnpermit.close();
        }
        return vResult;
    }

    private Record[] searchMaster(String policyType, String policyNo) throws Exception{
        Record[] fMas = null;
        try{
            // policyType is upper-cased before the lookup, and any failure is replaced by a
            // fixed-message Exception that execute reports as -1.
            fMas = MasterInfo.searchMasterInfo(policyType.toUpperCase(), policyNo);
        }
	catch(Exception e){
            System.out.println("CalculateRetLoan.searchMaster() error : "+e.getMessage());
            throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));
        }
        return fMas;
    }

    private void printRecord(Record rec){
        String[] fields = rec.layout().fieldName();
        for(int i=0;i<fields.length;i++)
            System.out.print(rec.get(fields[i])+" ");
        System.out.println();
    }

}
