/*
 * Finds universal-life policies whose forecast status, run from today's date to a given end date,
 * falls inside a date window, and returns one String row per policy. execute reads a String array
 * whose first letter chooses either a scan of the whole universallife file or a check of one named
 * policy. Both paths apply the same filters in the same order. These are policy status H or I, a
 * minimum pay period for the payment mode, a ForecastAVServer forecast, an accepted forecast
 * status, and then the status date range.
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

public class ScanFutureOY implements Task {

    /**
     * Holds the last result. On a leading letter other than A or O, execute returns this field
     * unchanged, so a fresh instance returns null.
     */
    Vector vResult;
    /**
     * Fixed when the instance is built. Every forecast starts from this date, and the investment
     * rate is looked up for it.
     */
    String sysDate = DateInfo.sysDate();


    public Result execute(Object obj) {

        try {
            // Expected layout: [0] the mode letter, then for A the start and end dates, and for O
            // the start date, end date, policy number and accepted status letters. A short or
            // wrong-typed argument lands in the catch below as an error result.
            String pName[] = (String[])obj;
            switch (pName[0].charAt(0)) {
                case 'A':
                    vResult = findPolicyYO(pName[1], pName[2]);
                    break;
                case 'O':
                    vResult = findPolicyYOByPolicy(pName[1], pName[2], pName[3], pName[4]);
                    break;
            }

            return new Result(vResult, 0);
        } catch (Exception ex) {
            // Errors come back as their message with code -1, and success comes back as the row
            // Vector with code 0.
            return new Result(ex.getMessage(), -1);
        }

    }

    private Vector findPolicyYOByPolicy(String startDate, String endDate, String policyNo, String correctStatusForce) throws Exception {

        Vector vResult = new Vector();

	Mrecord mpolicy = CFile.opens("universallife@universal");
	try {
	ForecastAVServer fServer = new ForecastAVServer();
        ULScanInterest_new ulScanInterest = new ULScanInterest_new();

        // equal positions the record on the policy key, and every field read below comes from that
        // record.
        if (!mpolicy.equal(policyNo))
            throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00d7\u00e3\u00b9\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1"));

        if ("HI".indexOf(mpolicy.get("policyStatus1")) < 0) {
            return vResult;
        }

        // lowest pay period the policy must have reached for its payment mode
        String modePeriod = null;
        String mode = mpolicy.get("mode");

        // Mode 9 needs pay period 0101 or later. Any other mode needs 02 followed by the mode as
        // two characters, with mode 0 read as 12. Strings compare character by character, so a
        // requirement such as 0212 rejects pay period 0105.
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
            throw new Exception(ex.getMessage());
        }

        String[] vCALStatus = (String[])vResultFromForecast.elementAt(0);

        // correctStatusForce lists the accepted status letters, as YO does in the full scan. The
        // test is a substring match on the forecast status.
        if (correctStatusForce.indexOf(vCALStatus[0]) < 0)
            throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00d0\u00c3\u00c3\u00c1\u00ec : "+policyNo+" \u00c7\u00d1\u00b9\u00b7\u00d5\u00e8 "+DateInfo.formatDate(1,endDate)+" \u00ca\u00b6\u00d2\u00b9\u00d0\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec "+vCALStatus[0]));

	System.out.println("PolicyNo : "+mpolicy.get("policyNo")+" Status : "+vCALStatus[0]+" Date : "+vCALStatus[1]);

        // The forecast always runs from sysDate, so startDate only filters here. A status date
        // outside startDate to endDate, both ends included, gives an empty Vector rather than an
        // error.
        if (M.cmps(vCALStatus[1], startDate) < 0 || M.cmps(vCALStatus[1], endDate) > 0 )
            return vResult;

        // Row layout: 0 status, 1 policy number, 2 pay period, 3 status date, 4 the forecast's
        // third status value, 5 and 6 the first two loan values, 7 the investment rate.
        String result[] = new String[8];

        result[0] = vCALStatus[0];
        result[1] = mpolicy.get("policyNo");
        result[2] = mpolicy.get("payPeriod");
        result[3] = vCALStatus[1];
        result[4] = vCALStatus[2];

        String vLoanStatus[] = (String[])vResultFromForecast.elementAt(1);

        result[5] = vLoanStatus[0];
        result[6] = vLoanStatus[1];
        result[7] = ulScanInterest.getInvestmentRate(mpolicy.get("planCode"), sysDate, mpolicy.get("effectiveDate"), "RP");

        vResult.addElement(result);
	return vResult;
	} finally {
	    mpolicy.close();
	}
    }

    private Vector findPolicyYO(String startDate, String endDate) throws Exception {

        System.out.println("Start Sate = "+startDate+"\t"+"End Date = "+endDate);

        Vector vResult = new Vector();

	Mrecord mpolicy = CFile.opens("universallife@universal");
	try {

        ULScanInterest_new ulScanInterest = new ULScanInterest_new();

	// Walks every policy record. A policy that fails any filter, or whose forecast throws, is
	// skipped with continue, so one policy cannot stop the scan.
	for (boolean ret = mpolicy.first(); ret ; ret=mpolicy.next()) {

            if ("HI".indexOf(mpolicy.get("policyStatus1")) < 0) {
                continue;
            }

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
                vResultFromForecast = new ForecastAVServer().startScanULMaster(mpolicy.get("policyNo"), sysDate, endDate);
            } catch (Exception ex) {
                continue;
            }

            vCALStatus = (String[])vResultFromForecast.elementAt(0);

            if ("YO".indexOf(vCALStatus[0]) < 0)
                continue;

            if (M.cmps(vCALStatus[1], startDate) < 0 || M.cmps(vCALStatus[1], endDate) > 0 )
                continue;

            String result[] = {"", "", "", "", "", "", "", ""};

            result[0] = vCALStatus[0];
            result[1] = mpolicy.get("policyNo");
            result[2] = mpolicy.get("payPeriod");
            result[3] = vCALStatus[1];
            result[4] = vCALStatus[2];

            String vLoanStatus[] = (String[])vResultFromForecast.elementAt(1);
            
            result[5] = vLoanStatus[0];
            result[6] = vLoanStatus[1];
            result[7] = ulScanInterest.getInvestmentRate(mpolicy.get("planCode"), sysDate, mpolicy.get("effectiveDate"), "RP");

            vResult.addElement(result);
	}

        System.out.println("All Data Vector = "+vResult.size());
        showDetail(vResult);

	return vResult;
	} finally {
	    mpolicy.close();
	}
    }

    /**
     * Prints one line per row and reads elements 0, 1, 3 and 4, so each row must hold at least
     * five strings.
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
