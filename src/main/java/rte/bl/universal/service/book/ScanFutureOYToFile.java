/*
 * Runs the same forecast filters as the list-returning scan, but writes each qualifying policy as
 * a new ulforecastforce row instead of returning it, and execute returns a null payload with code
 * 0 on success. The letter A scans universallife for policies also listed in testforce, and O
 * handles one policy named by the caller. In the single-policy path every failed check throws, so
 * the caller learns why nothing was written. Each written row combines policy fields, the forecast
 * status, date and amount, and loan data from ulloan when a loan record exists.
 */
package rte.bl.universal.service.book;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.scanul.ULScanInterest_new;
import rte.bl.universal.service.forecast.ForecastAVServer;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class ScanFutureOYToFile implements Task {

    Vector vResult;
    /**
     * Captured at construction. It is the start date of every forecast and is stored as calDate on
     * every row written.
     */
    String sysDate = DateInfo.sysDate();


    public Result execute(Object obj) {

        try {
            // Same argument layout as the list version: the letter, the start and end dates, then
            // for O the policy number and the accepted status letters.
            String pName[] = (String[])obj;

            switch (pName[0].charAt(0)) {
                case 'A':
                    findPolicyYO(pName[1], pName[2]);
                    break;
                case 'O':
                    findPolicyYOByPolicy(pName[1], pName[2], pName[3], pName[4]);
                    break;
            }

            return new Result(null, 0);
        } catch (Exception ex) {
            return new Result(ex.getMessage(), -1);
        }

    }

    /**
     * The three opened files are closed on every path, including when an exception is thrown.
     */
    private void findPolicyYOByPolicy(String startDate, String endDate, String policyNo, String correctStatusForce) throws Exception {

        Mrecord mpolicy = CFile.opens("universallife@universal");
        Mrecord mforecastForce = CFile.opens("ulforecastforce@universal");
        Mrecord mloan = CFile.opens("ulloan@universal");
        try {
	ForecastAVServer fServer = new ForecastAVServer();
        ULScanInterest_new ulScanInterest = new ULScanInterest_new();

        if (!mpolicy.equal(policyNo) )
            throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00d7\u00e3\u00b9\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1"));

        if ("HI".indexOf(mpolicy.get("policyStatus1")) < 0)
            throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00a1\u00c3\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec = ")+mpolicy.get("policyStatus1"));

        // lowest pay period the policy must have reached for its payment mode
        String modePeriod = null;
        String mode = mpolicy.get("mode");

        // Mode 9 needs pay period 0101 or later. Other modes need 02 plus the two-character mode,
        // with mode 0 read as 12. Strings compare character by character, so a requirement such as
        // 0212 rejects 0105.
        if (mpolicy.get("mode").charAt(0) == '9')
            modePeriod = "0101";
        else {
            if (mpolicy.get("mode").charAt(0) == '0')
                mode = "12";
            modePeriod = "02"+M.setlen(mode,2);
        }

        if (modePeriod.compareTo(mpolicy.get("payPeriod")) > 0 )
            throw new Exception(mpolicy.get("payPeriod")+" < "+modePeriod);

        Vector vResultFromForecast = null;

        try {
            vResultFromForecast = fServer.startScanULMaster(mpolicy.get("policyNo"), sysDate, endDate);
        } catch (Exception ex) {
            // Only the message is kept, and execute returns it with code -1.
            throw new Exception(ex.getMessage());
        }

        String[] vCALStatus = (String[])vResultFromForecast.elementAt(0);

        // Here the accepted letters come from the caller, while the full scan fixes them to Y and
        // O.
        if (correctStatusForce.indexOf(vCALStatus[0]) < 0)
            throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00d0\u00c3\u00c3\u00c1\u00ec : "+policyNo+" \u00c7\u00d1\u00b9\u00b7\u00d5\u00e8 "+DateInfo.formatDate(1,endDate)+" \u00ca\u00b6\u00d2\u00b9\u00d0\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec "+vCALStatus[0]));


        System.out.println("PolicyNo : "+mpolicy.get("policyNo")+" Status : "+vCALStatus[0]+" Date : "+vCALStatus[1]);

        if (M.cmps(vCALStatus[1], startDate) < 0 || M.cmps(vCALStatus[1], endDate) > 0 )
            throw new Exception(M.stou("\u00c7\u00d1\u00b9\u00b7\u00d5\u00e8\u00ca\u00b6\u00d2\u00b9\u00d0\u00e0\u00bb\u00c5\u00d5\u00e8\u00c2\u00b9\u00e4\u00c1\u00e8\u00b5\u00c3\u00a7\u00a1\u00d1\u00ba\u00aa\u00e8\u00c7\u00a7\u00e0\u00c7\u00c5\u00d2\u00b7\u00d5\u00e8\u00a1\u00d3\u00cb\u00b9\u00b4"));
        
        // Fields are set on the record buffer, and then insert adds them as one new row.
        mforecastForce.set("policyNo",mpolicy.get("policyNo"));
        mforecastForce.set("calDate",sysDate);
        mforecastForce.set("branch",mpolicy.get("branch"));
        mforecastForce.set("forceDate",vCALStatus[1]);
        mforecastForce.set("statusForce",vCALStatus[0]);
        mforecastForce.set("effectiveDate",mpolicy.get("effectiveDate"));
        mforecastForce.set("mode",mpolicy.get("mode"));
        mforecastForce.set("payPeriod",mpolicy.get("payPeriod"));
        
        // With a ulloan record, the loan date, amount and due date come from that record, but the
        // interest comes from the forecast's second loan value, passed through M.addnum with scale
        // 2. Without a loan record, the loan fields are set to zero-filled strings.
        if (mloan.equal(mpolicy.get("policyNo"))) {
            String vLoanStatus[] = (String[])vResultFromForecast.elementAt(1);
            mforecastForce.set("loanDate",mloan.get("loanDate"));
            mforecastForce.set("loanAmount",mloan.get("loanAmount"));
            mforecastForce.set("loanInterest",M.addnum(vLoanStatus[1],"0",2));
            mforecastForce.set("loanDueDate",mloan.get("dueDate"));
        }
        else {
            mforecastForce.set("loanDate","00000000");
            mforecastForce.set("loanAmount","000000000");
            mforecastForce.set("loanInterest","000000.00");
            mforecastForce.set("loanDueDate","00000000");
        }
        
        mforecastForce.set("avAmount",M.addnum(vCALStatus[2], "0", 2));
        

        // insert reports failure by returning false, and the reason from lastError becomes the
        // error message.
        if (!mforecastForce.insert()) {
            throw new Exception("Error : "+mforecastForce.lastError());
        }

        } finally {
        mforecastForce.close();
        mloan.close();
        mpolicy.close();
        }
    }

    /**
     * Only policies that also appear in testforce are written. An insert failure stops the scan
     * midway, leaving earlier rows inserted; the files are closed on every path.
     */
    private void findPolicyYO(String startDate, String endDate) throws Exception {

        System.out.println("Start Sate = "+startDate+"\t"+"End Date = "+endDate);

	Mrecord mpolicy = CFile.opens("universallife@universal");
	Mrecord mtestforce = CFile.opens("testforce@universal");
        Mrecord mforecastForce = CFile.opens("ulforecastforce@universal");
        Mrecord mloan = CFile.opens("ulloan@universal");
        try {

        ULScanInterest_new ulScanInterest = new ULScanInterest_new();

	for (boolean ret = mpolicy.first(); ret ; ret=mpolicy.next()) {

            if ("HI".indexOf(mpolicy.get("policyStatus1")) < 0) {
                continue;
            }

            // testforce serves only as a list of policies to include. Only its key lookup matters,
            // and no field is read from it.
            if (!mtestforce.equal(mpolicy.get("policyNo")))
                continue;
            
            // lowest pay period the policy must have reached for its payment mode
            String modePeriod = null;
            String mode = mpolicy.get("mode");
            
            if (mpolicy.get("mode").charAt(0) == '9')
                modePeriod = "0101";
            else {
                if (mpolicy.get("mode").charAt(0) == '0')
                    mode = "12";
                modePeriod = "02"+M.setlen(mode,2);
            }

            if (modePeriod.compareTo(mpolicy.get("payPeriod")) > 0 )
                continue;

            Vector vResultFromForecast = null;
            vResultFromForecast = new Vector();
            String vCALStatus[] = {"", "", "", ""};

            try {
                // A forecast that throws skips only this policy.
                vResultFromForecast = new ForecastAVServer().startScanULMaster(mpolicy.get("policyNo"), sysDate, endDate);
            } catch (Exception ex) {
                continue;
            }

            vCALStatus = (String[])vResultFromForecast.elementAt(0);

            // The full scan writes only statuses Y and O.
            if ("YO".indexOf(vCALStatus[0]) < 0)
                continue;

            // The forecast always starts at sysDate, so startDate acts only as a filter on the
            // status date, with both ends included.
            if (M.cmps(vCALStatus[1], startDate) < 0 || M.cmps(vCALStatus[1], endDate) > 0 )
                continue;

            // Each pass sets every field, including the loan fields on both branches, so nothing
            // from the previous policy's row carries into the next insert.
            mforecastForce.set("policyNo",mpolicy.get("policyNo"));
            mforecastForce.set("calDate",sysDate);
            mforecastForce.set("branch",mpolicy.get("branch"));
            mforecastForce.set("forceDate",vCALStatus[1]);
            mforecastForce.set("statusForce",vCALStatus[0]);
            mforecastForce.set("effectiveDate",mpolicy.get("effectiveDate"));
            mforecastForce.set("mode",mpolicy.get("mode"));
            mforecastForce.set("payPeriod",mpolicy.get("payPeriod"));

            // Same loan handling as in the single-policy path.
            if (mloan.equal(mpolicy.get("policyNo"))) {
                String vLoanStatus[] = (String[])vResultFromForecast.elementAt(1);
                mforecastForce.set("loanDate",mloan.get("loanDate"));
                mforecastForce.set("loanAmount",mloan.get("loanAmount"));
                mforecastForce.set("loanInterest",M.addnum(vLoanStatus[1],"0",2));
                mforecastForce.set("loanDueDate",mloan.get("dueDate"));
            }
            else {
                mforecastForce.set("loanDate","00000000");
                mforecastForce.set("loanAmount","000000000");
                mforecastForce.set("loanInterest","000000.00");
                mforecastForce.set("loanDueDate","00000000");
            }
            
            mforecastForce.set("avAmount",M.addnum(vCALStatus[2], "0", 2));

            if (!mforecastForce.insert()) {
                throw new Exception("Error : "+mforecastForce.lastError());
            }
	}

        } finally {
        mforecastForce.close();
        mloan.close();
        mpolicy.close();
        mtestforce.close();
        }
    }

    /**
     * Prints rows in the list version's layout and reads elements 0, 1, 3 and 4, so each row needs
     * at least five strings.
     */
    public void showDetail(Vector vResult) throws Exception{
	int vSize = vResult.size();

        String result[];

	for (int i = 0 ; i < vSize; i++) {
            result = (String[])vResult.elementAt(i);
            System.out.println("Result : status = "+result[0]+" PolicyNo = "+result[1]+" statusDate = "+result[3]+" LastAv = "+result[4]);
        }

    }

}
