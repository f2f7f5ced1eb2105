/*
 * Records, looks up, moves and reverses surrender transactions for universal-life policies, across
 * a set of record files. execute reads a one-letter command from the first character of obj[0] and
 * passes the other array slots to a private handler. Lookup commands return their own payload;
 * every other command stores an int in status, which is returned with an empty string. Dated files
 * take a suffix from AccDateInfo, and the suffix "permit" turns a name such as "srtranu" + accDate
 * into the permit file of the same family. Handlers share the srt and sysDate fields, so remove
 * must set srt before removeSrtran runs, and updateTran and remove refresh sysDate first.
 */
package rte.bl.universal.service.surrender;

import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.RemoteTask;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.master.RemarkFromTransaction;
import rte.bl.universal.service.CheckTransaction;

import utility.cfile.CFile;
import utility.rteutility.LocalTask;
import utility.rteutility.PublicRte;
import utility.service.ServiceCentralize;
import utility.support.AccDateInfo;
import utility.support.DateInfo;
import utility.ul.ULReceipt;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

/**
 * Implements Task, so the runtime hands one Object[] to execute. An instance keeps the open
 * srtranu record in srt and a date taken in the constructor in sysDate. Results can therefore
 * depend on when the object was built, unless a handler reassigns sysDate first.
 */
public class RteSurrender implements Task{
    /**
     * Holds the srtranu record opened by search or remove. removeSrtran reads, updates and deletes
     * through this field rather than through a parameter, so remove must position it on the target
     * row first.
     */
    Mrecord srt = null;
    String policyNo;
    /**
     * Set in the constructor and reassigned by updateTran and remove. Every same-day comparison
     * and every file name built from substring(0,6) in this class reads it.
     */
    String sysDate;
    /**
     * Read only when removeUlAV, removeUlln and removeUllnInt build their error messages.
     */
    String className = "universal.service.surrender.RteSurrender";
    // status of the last command, kept between calls
    int status;
    /**
     * Read once, when the object is built. updateMaster, insertLoanMaster and
     * updateMasterFromRemove use it to choose between a RemoteTask on "searchmaster" and
     * LocalTask, with the same action name and arguments either way.
     */
    boolean remote = PublicRte.isRemote();

    public RteSurrender() {
        sysDate = DateInfo.sysDate();
    }

    /**
     * Catches any exception and returns it as a Result holding the message and status -1, so
     * callers see failures as a status, not as a thrown exception. Commands F, L, E, G and T
     * return their own payload. The others break to Result("", status). A letter not covered by
     * the switch also reaches that line, with whatever value status held from an earlier call on
     * this instance.
     */
    public Result execute(Object param) {
        try {
            Object[] obj = (Object[]) param;
            // Only the first character of obj[0] is used, so "F" and "Find" select the same
            // branch. An empty string makes substring throw, and the caller then gets -1.
            String methodName = ((String) obj[0]).substring(0, 1);
            String strResult;

            System.out.println("///////////////////// In Rte Surrender ////////////////////////");
            switch (methodName.charAt(0)) {
                // F: obj[1], obj[2] and obj[3] become the policy number, the period and the
                // account-date suffix for search. Its Vector is returned with status 0, and a null
                // result gets an encoded message with status 1.
                case 'F':
                    //search SRTRANUMMYY
                    Vector vtFound = search((String) obj[1], (String) obj[2], (String) obj[3]);
                    if (vtFound == null) return new Result(M.stou(
                            "\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"),1);
                    return new Result(vtFound, 0);
                // O: runs the permit-to-dated copy in updateTran. obj[5] is passed through as the
                // loan-history array for cpUlln, and obj[6] is the date suffix used to find the
                // authorisation row.
                case 'O':
                    //delete SRTRANUPERMIT , UlavPermit ,  ...
                    status = updateTran((String) obj[1], (String) obj[2], (String) obj[3], (String) obj[4], (String[]) obj[5], (String) obj[6]);
                    break;
                // C: obj[1] is a two-element array holding the policy number and the request date.
                // checkAuthorize returns 0 only for status Y and otherwise throws, which comes
                // back here as -1.
                case 'C':
                    String[] authSetting = (String[]) obj[1];
                    status = checkAuthorize(authSetting[0], authSetting[1]);
                    break;
                // N: obj[1] is the nine-slot client Vector laid out as described at insert.
                case 'N':
                    status = insert((Vector) obj[1]);
                    break;
                // L: the loan-return check is keyed with this instance's sysDate. The Result value
                // is "OK" or "Stop", and the status is always 0.
                case 'L':
                    strResult = checkReturnLoan((String) obj[1], sysDate);
                    return new Result(strResult, 0);
                // E: foundEM builds its own Result: the rate with status 0, or an encoded message
                // with status 1.
                case 'E':
                    return foundEM((String) obj[1]);
                // P: deletePermit takes the policy number, the date and the account code from
                // obj[1], obj[2] and obj[3] in that order.
                case 'P':
                    status = deletePermit((String) obj[1], (String) obj[2], (String) obj[3]);
                    break;
                // G: obj[1] holds the policy number and the transaction date. The Vector of
                // payPeriod and premium pairs is returned with status 0 even when it is empty.
                case 'G':
                    String[] polCriteria = (String[]) obj[1];
                    return new Result(returnPremium(polCriteria[0], polCriteria[1]), 0);
                // R: obj[5] is a Vector of String arrays, one per period. insertRpNo reads indexes
                // 0, 1, 3 and 5 of each array.
                case 'R':
                    status = insertRpNo((String) obj[1], (String) obj[2], (String) obj[3], (String) obj[4], (Vector) obj[5]);
                    break;
                // D: obj[1] is a nested Object[] of six strings, mapped in order to remove's
                // parameters: policy number, pay date, account code, AV amount, CM amount and
                // account-date suffix.
                case 'D':
                    Object[] tempDel = (Object[]) obj[1];
                    status = remove((String) tempDel[0], (String) tempDel[1], (String) tempDel[2], (String) tempDel[3], (String) tempDel[4], (String) tempDel[5]);
                    break;
                // T: returns the top-up pay date found for today, or "00000000", with status 0.
                case 'T':
                    String tuDate = getTpPayDate((String) obj[1]);
                    return new Result(tuDate, 0);
                // U: obj[1] is the nine-element array read by updateReceiver at indexes 0 to 8.
                case 'U':
                    status = updateReceiver((String[]) obj[1]);
                    break;
                // A: obj[1] carries the policy number, request date, authority, authorised date
                // and authorised time, in that order.
                case 'A':
                    status = updateAuthorizeTrans((String[])obj[1]);
                    break;
                // K: checkURE either returns 0 or throws. There is no break, but this is the last
                // case, so control still reaches the shared return.
                case 'K':
                    status = checkURE((String)obj[1]);
            }
            return new Result("", status);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return new Result(e.getMessage(), -1);
        }
    }
    /**
     * Chooses a half-month ure file from characters 6 to 8 of sysDate. A value that sorts above
     * "15" selects the suffix "30", and anything else selects "15". For example, "22" opens the
     * file ending in "30", while "15" or "09" opens the one ending in "15". A policy with no row
     * returns 0. A matching row throws only when its transactionDate is today and its
     * policyStatus1 is found inside "OLY".
     */
    private int checkURE(String polNo) throws Exception{
        String URE_DATE = "";
        if( sysDate.substring(6,8).compareTo("15") > 0) URE_DATE = sysDate.substring(0,6) + "30";
        else URE_DATE = sysDate.substring(0,6) + "15";

        Mrecord ure = CFile.opens("ure" + URE_DATE + "@srvservice");
        System.out.println("open ure" + URE_DATE + "@srvservice----------Ok");
        if(!ure.equal(polNo)) return 0;
        if(ure.get("transactionDate").equals(sysDate) && "OLY".indexOf(ure.get("policyStatus1")) > -1) throw new Exception(M.stou(
               "\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00e0\u00c7\u00b9\u00a4\u00d7\u00b9\u00e4\u00b4\u00e9 \u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00c7\u00d1\u00b9\u00b9\u00d5\u00e9\u00c1\u00d5\u00a1\u00d2\u00c3\u00b5\u00e8\u00cd\u00ca\u00d1\u00ad\u00ad\u00d2"));
        return 0;
    }
    /**
     * Writes one returnpremium row for each entry of vtPeriodStatus and sums that entry's rider
     * premiums into first-year or renewal totals. The totals are booked to the account only for
     * account codes found in "BF". The method throws before writing anything if the policy is not
     * in universallife. If an insert fails partway through, it throws and the rows already
     * inserted remain.
     */
    private int insertRpNo(String policyNo, String accDate, String strAccountDate, String accountCode, Vector vtPeriodStatus) throws Exception {
        System.out.println("********** INSERT RpNo in File **********");
        Mrecord policyFile = CFile.opens("universallife@universal");
        if(!policyFile.equal(policyNo))
            throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1"));

        Mrecord returnPremiumFile = CFile.opens("returnpremium@universal");
        System.out.println("OPEN File returnpremium@universal SUCCESS");
        Mrecord riderFile = CFile.opens("ulrprider@universal");
        // Eight totals per group, all starting at "0.00": regular, rider, PH and UL account,
        // extra, and the TP premium with its own PH and UL parts. Each is updated by passing it
        // and a premium element to M.addnum with 2 as the last argument.
        String firstYearPrem = "0.00", firstRiderPrem = "0.00", firstPhAccount = "0.00",
                firstUlAccount = "0.00", firstExtraPrem = "0.00",firstTpPrem = "0.00", firstTpPhAccount = "0.00", firstTpUlAccount = "0.00";
        String renewalPrem = "0.00", renewalRiderPrem = "0.00", renewalPhAccount = "0.00",
                renewalUlAccount = "0.00", renewalExtraPrem = "0.00", renewalTpPrem = "0.00", renewalTpPhAccount = "0.00", renewalTpUlAccount = "0.00";
        // Each element is a String[]. [0] is the rp number used as the rider-key prefix, [1] the
        // pay period whose first two characters choose the group, [3] the current status and [5]
        // the second argument to UL.calULPHAccount.
        for (int y = 0; y < vtPeriodStatus.size(); y++) {
            String[] saPeriodStatus = (String[]) vtPeriodStatus.get(y);

            // All seven fields are set on every pass because one returnPremiumFile record object
            // is reused for each insert.
            returnPremiumFile.set("serviceType", "SR");
            returnPremiumFile.set("policyType", "U");
            returnPremiumFile.set("policyNo", policyFile.get("policyNo"));
            returnPremiumFile.set("transactionDate", accDate);
            returnPremiumFile.set("rpNo", saPeriodStatus[0]);
            returnPremiumFile.set("currentStatus", saPeriodStatus[3]);
            returnPremiumFile.set("payPeriod", saPeriodStatus[1]);
            if(!returnPremiumFile.insert()) throw new Exception("Insert ReturnPremium Error : " + returnPremiumFile.lastError());

            Vector vtRider = new Vector();
            // Rider rows are keyed by the rp number followed by a sequence string that starts at
            // "1". After each hit, seq goes through M.inc. The loop stops at the first rp number
            // plus seq key that equal does not match, so only an unbroken run from "1" is
            // collected.
            String seq = "1";
            String rider = null;
            boolean found = riderFile.equal(saPeriodStatus[0] + seq);
            while (found) {
                vtRider.addElement(riderFile.get("riderText"));
                seq = M.inc(seq);
                found = riderFile.equal(saPeriodStatus[0] + seq);
            }
            String[] saPremium = new String[4];
            // The array returned by ULReceipt.rpriderToPremiumUL feeds the regular, TP, rider and
            // extra totals from elements 0 to 3 in that order, replacing the one allocated just
            // above.
            saPremium = ULReceipt.rpriderToPremiumUL(vtRider);

            // A pay period beginning with "01" goes to the first-year totals, and any other prefix
            // goes to renewal. For example, "0104" counts as first year and "0301" as renewal.
            if(saPeriodStatus[1].substring(0,2).equals("01")) {
                firstYearPrem = M.addnum(firstYearPrem, saPremium[0], 2);
                firstTpPrem = M.addnum(firstTpPrem, saPremium[1], 2);
                firstRiderPrem = M.addnum(firstRiderPrem, saPremium[2], 2);
                firstExtraPrem = M.addnum(firstExtraPrem, saPremium[3], 2);
                // UL.calULPHAccount is called only when the regular premium sorts above "0" under
                // String.compareTo. Element [1] of its result goes to the PH total and [0] to the
                // UL total, with plan type "RP".
                if (saPremium[0].compareTo("0") > 0) {
                    String[] saAccount =  UL.calULPHAccount(saPremium[0], saPeriodStatus[5], policyFile.get("planCode"), saPeriodStatus[1],"RP");
                    firstPhAccount = M.addnum(firstPhAccount, saAccount[1], 2);
                    firstUlAccount = M.addnum(firstUlAccount, saAccount[0], 2);
                }
                // The TP premium follows the same rule with type "TP" and fills the separate TP PH
                // and UL totals, so regular and top-up amounts are never mixed.
                if (saPremium[1].compareTo("0") > 0) {
                    String[] saTpAccount = UL.calULPHAccount(saPremium[1], saPeriodStatus[5], policyFile.get("planCode"), saPeriodStatus[1], "TP");
                    firstTpPhAccount = M.addnum(firstTpPhAccount, saTpAccount[1], 2);
                    firstTpUlAccount = M.addnum(firstTpUlAccount, saTpAccount[0], 2);
                }
            }
            else {
                // Mirrors the first-year branch for every pay period not starting with "01",
                // filling the renewal totals.
                renewalPrem = M.addnum(renewalPrem, saPremium[0], 2);
                renewalTpPrem = M.addnum(renewalTpPrem, saPremium[1], 2);
                renewalRiderPrem = M.addnum(renewalRiderPrem, saPremium[2], 2);
                renewalExtraPrem = M.addnum(renewalExtraPrem, saPremium[3], 2);
                if (saPremium[0].compareTo("0") > 0) {
                    String[] saAccount =  UL.calULPHAccount(saPremium[0], saPeriodStatus[5], policyFile.get("planCode"), saPeriodStatus[1],"RP");
                    renewalPhAccount = M.addnum(renewalPhAccount, saAccount[1], 2);
                    renewalUlAccount = M.addnum(renewalUlAccount, saAccount[0], 2);
                }
                if (saPremium[1].compareTo("0") > 0) {
                    String[] saTpAccount = UL.calULPHAccount(saPremium[1], saPeriodStatus[5], policyFile.get("planCode"), saPeriodStatus[1], "TP");
                    renewalTpPhAccount = M.addnum(renewalTpPhAccount, saTpAccount[1], 2);
                    renewalTpUlAccount = M.addnum(renewalTpUlAccount, saTpAccount[0], 2);
                }
            }
            System.out.println("Insert ReturnPremium Success");
        }
        System.out.println("FirstYearPrem = " +  firstYearPrem);
        System.out.println("FirstRiderPrem = " +  firstRiderPrem);
        System.out.println("FirstPhAccount = " + firstPhAccount);
        System.out.println("FirstUlAccount = " + firstUlAccount);
        System.out.println("FirstExtraPrem = " + firstExtraPrem);
        System.out.println("FirstTpPrem = " + firstTpPrem);
        System.out.println("FirstTpPhAccount = " + firstTpPhAccount);
        System.out.println("FirstTpUlAccount = " + firstTpUlAccount + "\n");

        System.out.println("RenewalPrem = " + renewalPrem);
        System.out.println("RenewalRiderPrem = " + renewalRiderPrem);
        System.out.println("RenewalPhAccount = " + renewalPhAccount);
        System.out.println("RenewalUlAccount = " + renewalUlAccount);
        System.out.println("RenewalExtraPrem = " + renewalExtraPrem);
        System.out.println("RenewalTpPrem = " + renewalTpPrem);
        System.out.println("RenewalTpPhAccount = " + renewalTpPhAccount);
        System.out.println("RenewalTpUlAccount = " + renewalTpUlAccount);

        // Only account codes found in "BF" book anything. The UlAccount is built from the account
        // type that ServiceCentralize returns for the code, with "U" and this instance's sysDate.
        if("BF".indexOf(accountCode) > -1) {
            UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(accountCode), "U", this.sysDate);
            // uza ends up true only when planCode is exactly "UZA", and is passed to both
            // bookings.
            boolean uza = true;
            if(!policyFile.get("planCode").equals("UZA")) uza = false;
            // The RP booking, with "I" in the sixth position, runs when either regular total
            // passes M.cmps against "0". The TP booking below is decided on its own, so either,
            // both or neither may run. deleteRpNo passes "D" in the same position for the
            // reversal.
            if(M.cmps(firstYearPrem,"0")>0 || M.cmps(renewalPrem,"0")>0) {
                ulAccount.returnPremiumToAccount(sysDate, strAccountDate, " ", " ", "RP", "I", "U", policyFile.get("policyNo"), policyFile.get("branch"),
                        uza, firstYearPrem , renewalPrem, firstRiderPrem, renewalRiderPrem, firstPhAccount, renewalPhAccount,
                        firstUlAccount ,renewalUlAccount, firstExtraPrem, renewalExtraPrem);
            }
            if(M.cmps(firstTpPrem,"0")>0 || M.cmps(renewalTpPrem,"0")>0) {
                // The TP booking passes "0.00" for the rider and extra amounts, because those
                // totals are kept only for regular premiums.
                ulAccount.returnPremiumToAccount(sysDate, strAccountDate, " ", " ", "TP", "I", "U", policyFile.get("policyNo"), policyFile.get("branch"),
                        uza, firstTpPrem, renewalTpPrem, "0.00",
                        "0.00", firstTpPhAccount, renewalTpPhAccount, firstTpUlAccount, renewalTpUlAccount, "0.00", "0.00");
            }
        }
        riderFile.close();
        returnPremiumFile.close();
        policyFile.close();
        return 0;
    }

    /**
     * Positions with great at the policy number plus "RP" and accepts the row only when its
     * policyNo still equals the request, so a later policy's row is never returned. The EmRate
     * field becomes the value with status 0. Otherwise the result is an encoded message with
     * status 1.
     */
    private Result foundEM(String policyNo) throws Exception{
        Mrecord ulEM = CFile.opens("ulextrapremium@universal");
        if(ulEM.great(policyNo + "RP") && ulEM.get("policyNo").equals(policyNo))
            return new Result(ulEM.get("EmRate"), 0);
        return new Result(M.stou("\u00e4\u00c1\u00e8\u00e0\u00a8\u00cd"), 1);
    }

    /**
     * Scans the month's ulstatement file, named from the first six characters of sysDate. It
     * starts at the row great(polNo) lands on and continues while policyNo matches. A match needs
     * transactionType PM, premiumType TP and a topupPayDate equal to sysDate, so any hit returns
     * sysDate itself. With no hit it returns "00000000".
     */
    private String getTpPayDate(String polNo) throws Exception {
        Mrecord pm =CFile.opens("ulstatement"+sysDate.substring(0,6)+"@universal");
        boolean found = pm.great(polNo);
        while (found && pm.get("policyNo").equals(polNo)) {
            if(pm.get("transactionType").equals("PM") && pm.get("premiumType").equals("TP") &&
                    pm.get("topupPayDate").equals(sysDate)) {
                return pm.get("topupPayDate");
            }
            found = pm.next();
        }
        return "00000000";
    }

    /**
     * Reverses insertRpNo for one policy and one transaction date. It walks the returnpremium rows
     * keyed "SRU" + policy + accDate, recomputes each row's rider premiums, tracks the lowest and
     * highest payPeriod and a grand total, and deletes each row as it goes. removeSrtran calls it
     * with payDate as accDate, submitBranch as strAccountDate and transactionType as accountCode.
     */
    private void deleteRpNo(Record policyFile, String accDate, String strAccountDate, String accountCode) throws Exception {
        System.out.println("********** Delete RpNo in File " + accDate);
        Mrecord returnPremiumFile = CFile.opens("returnpremium@universal");
        System.out.println("OPEN File returnpremium@universal SUCCESS");
        Mrecord riderFile = CFile.opens("ulrprider@universal");
        Mrecord ctrlFile = CFile.opens("ulrctrl@universal");
        String firstYearPrem = "0.00", firstRiderPrem = "0.00", firstPhAccount = "0.00", firstUlAccount = "0.00", firstExtraPrem = "0.00",
                firstTpPrem = "0.00", firstTpPhAccount = "0.00", firstTpUlAccount = "0.00";
        String renewalPrem = "0.00", renewalRiderPrem = "0.00", renewalPhAccount = "0.00", renewalUlAccount = "0.00", renewalExtraPrem ="0.00",
                renewalTpPrem = "0.00", renewalTpPhAccount = "0.00", renewalTpUlAccount = "0.00";
        // minDate and maxDate start at "0000" and are overwritten by the first row. If no row
        // matches they stay "0000", which still splits cleanly in the remark. totalPrem starts at
        // "0".
        String totalPrem = "0", minDate = "0000", maxDate = "0000";
        boolean firstTime = true;
        boolean found = returnPremiumFile.great("SRU" + policyFile.get("policyNo") + accDate);
        while (found && returnPremiumFile.get("policyNo").equals(policyFile.get("policyNo")) && returnPremiumFile.get("transactionDate").equals(accDate)) {
            String rpNo = returnPremiumFile.get("rpNo");
            // rpAccDate defaults to accDate and is replaced by the ulrctrl payDate when the rp
            // number has a control row. It is the date handed to UL.calULPHAccount, so each row is
            // recomputed with its own pay date where one is recorded.
            String rpAccDate = accDate;

            if (firstTime) {
                firstTime = false;
                minDate = returnPremiumFile.get("payPeriod");
                maxDate = returnPremiumFile.get("payPeriod");
                System.out.println("first..." + minDate + "\t" + maxDate);
            }
            if (ctrlFile.equal(rpNo)) rpAccDate = ctrlFile.get("payDate");
            Vector vtRider = new Vector();
            String seq = "1";
            String rider = null;
            // Uses the same keying as insertRpNo: rp number plus a sequence from "1", advanced by
            // M.inc until equal fails.
            boolean foundRider = riderFile.equal(rpNo + seq);
            while (foundRider) {
                vtRider.addElement(riderFile.get("riderText"));
                seq = M.inc(seq);
                foundRider = riderFile.equal(rpNo + seq);
            }
            String[] saPremium = new String[4];
            saPremium = ULReceipt.rpriderToPremiumUL(vtRider);

            if(returnPremiumFile.get("payPeriod").substring(0,2).equals("01")) {
                firstYearPrem = M.addnum(firstYearPrem, saPremium[0], 2);
                firstTpPrem = M.addnum(firstTpPrem, saPremium[1], 2);
                firstRiderPrem = M.addnum(firstRiderPrem, saPremium[2], 2);
                firstExtraPrem = M.addnum(firstExtraPrem,saPremium[3], 2);
                if (saPremium[0].compareTo("0") > 0) {
                    String[] saAccount =  UL.calULPHAccount(saPremium[0], rpAccDate , policyFile.get("planCode"), returnPremiumFile.get("payPeriod"), "RP");
                    firstPhAccount = M.addnum(firstPhAccount, saAccount[1], 2);
                    firstUlAccount = M.addnum(firstUlAccount, saAccount[0], 2);
                }
                if (saPremium[1].compareTo("0") > 0) {
                    String[] saTpAccount =  UL.calULPHAccount(saPremium[1], rpAccDate , policyFile.get("planCode"), returnPremiumFile.get("payPeriod"), "TP");
                    firstTpPhAccount = M.addnum(firstTpPhAccount, saTpAccount[1], 2);
                    firstTpUlAccount = M.addnum(firstTpUlAccount, saTpAccount[0], 2);
                }
                // totalPrem chains M.addnum over all four premium elements with a last argument of
                // 0, where the group totals use 2. Only the remark text reads it.
                totalPrem = M.addnum(M.addnum(M.addnum(M.addnum(totalPrem,saPremium[0],0),saPremium[1],0),saPremium[2],0),saPremium[3],0);
            }
            else {
                renewalPrem = M.addnum(renewalPrem, saPremium[0], 2);
                renewalTpPrem = M.addnum(renewalTpPrem, saPremium[1], 2);
                renewalRiderPrem = M.addnum(renewalRiderPrem, saPremium[2], 2);
                renewalExtraPrem = M.addnum(renewalExtraPrem,saPremium[3], 2);
                if (saPremium[0].compareTo("0") > 0) {
                    String[] saAccount =  UL.calULPHAccount(saPremium[0], rpAccDate , policyFile.get("planCode"), returnPremiumFile.get("payPeriod"),"RP");
                    renewalPhAccount = M.addnum(renewalPhAccount, saAccount[1], 2);
                    renewalUlAccount = M.addnum(renewalUlAccount, saAccount[0], 2);
                }
                if (saPremium[1].compareTo("0") > 0) {
                    String[] saTpAccount =  UL.calULPHAccount(saPremium[1], rpAccDate , policyFile.get("planCode"), returnPremiumFile.get("payPeriod"), "TP");
                    renewalTpPhAccount = M.addnum(renewalTpPhAccount, saTpAccount[1], 2);
                    renewalTpUlAccount = M.addnum(renewalTpUlAccount, saTpAccount[0], 2);
                }
                totalPrem = M.addnum(M.addnum(M.addnum(M.addnum(totalPrem,saPremium[0],0),saPremium[1],0),saPremium[2],0),saPremium[3],0);
            }
            // The if/else-if moves at most one bound per row, which is enough because min never
            // exceeds max. For periods 0103, 0101, 0105 the first row sets both bounds to 0103,
            // the second lowers min to 0101 and the third raises max to 0105.
            if (returnPremiumFile.get("payPeriod").compareTo(minDate) < 0) {
                minDate = returnPremiumFile.get("payPeriod");
            } else if (returnPremiumFile.get("payPeriod").compareTo(maxDate) > 0) {
                maxDate = returnPremiumFile.get("payPeriod");
            }
            // Each row is deleted before next() is called, so the walk relies on next() moving on
            // from the deleted position. A failed delete throws, and the rows already deleted are
            // not restored.
            if(!returnPremiumFile.delete()) throw new Exception("Delete ReturnPremium Error : " + returnPremiumFile.lastError());
            System.out.println("Delete ReturnPremium Success");
            found = returnPremiumFile.next();
        }

        System.out.println("FirstYearPrem = " + firstYearPrem);
        System.out.println("FirstRiderPrem = " + firstRiderPrem);
        System.out.println("FirstPhAccount = " + firstPhAccount);
        System.out.println("FirstUlAccount = " + firstUlAccount);
        System.out.println("FirstExtraPrem = " + firstExtraPrem);
        System.out.println("FirstTpPrem = " + firstTpPrem);
        System.out.println("FirstTpPhAccount = " + firstTpPhAccount);
        System.out.println("FirstTpUlAccount = " + firstTpUlAccount + "\n");

        System.out.println("RenewalPrem = " + renewalPrem);
        System.out.println("RenewalRiderPrem = " + renewalRiderPrem);
        System.out.println("RenewalPhAccount = " + renewalPhAccount);
        System.out.println("RenewalUlAccount = " + renewalUlAccount);
        System.out.println("RenewalExtraPrem = " + renewalExtraPrem);
        System.out.println("RenewalTpPrem = " + renewalTpPrem);
        System.out.println("RenewalTpPhAccount = " + renewalTpPhAccount);
        System.out.println("RenewalTpUlAccount = " + renewalTpUlAccount);

        // Account reversal and the remark happen only for a same-day reversal whose account code
        // is not "C". On any other date the returnpremium rows are still deleted, but nothing is
        // booked or remarked.
        if (this.sysDate.equals(accDate) &&  !accountCode.equals("C")){
            UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(accountCode), "U", this.sysDate);
            boolean uza = true;
            if(!policyFile.get("planCode").equals("UZA")) uza = false;
            if (M.cmps(firstYearPrem,"0")>0 || M.cmps(renewalPrem,"0")>0) {
                ulAccount.returnPremiumToAccount(sysDate, strAccountDate, " ", " ", "RP", "D", "U", policyFile.get("policyNo"), policyFile.get("branch"),
                        uza, firstYearPrem, renewalPrem, firstRiderPrem, renewalRiderPrem, firstPhAccount, renewalPhAccount,
                        firstUlAccount, renewalUlAccount, firstExtraPrem, renewalExtraPrem);
            }
            if(M.cmps(firstTpPrem,"0")>0 || M.cmps(renewalTpPrem,"0")>0) {
                ulAccount.returnPremiumToAccount(sysDate, strAccountDate, " ", " ", "TP", "D", "U", policyFile.get("policyNo"), policyFile.get("branch"),
                    uza, firstTpPrem, renewalTpPrem, "0.00", "0.00", firstTpPhAccount, renewalTpPhAccount, firstTpUlAccount,
                    renewalTpUlAccount, "0.00", "0.00");
            }
            System.out.println("......start remark " + minDate + "\t" + maxDate + "\t" + totalPrem);
            // The remark joins encoded text with the min and max pay periods, each split into its
            // first two and last two characters, and totalPrem passed through M.edits. The earlier
            // "0000" start keeps these substrings in range.
            String remarkMsg = M.stou(
                    "\u00c2\u00a1\u00e0\u00c5\u00d4\u00a1\u00a1\u00d2\u00c3\u00a4\u00d7\u00b9\u00e0\u00ba\u00d5\u00e9\u00c2\u00a7\u00c7\u00b4\u00b7\u00d5\u00e8 " + minDate.substring(0, 2) + "/" + minDate.substring(2, 4) + " \u00b6\u00d6\u00a7 " + maxDate.substring(0, 2) + "/" + maxDate.substring(2, 4) +
                            " \u00a8\u00d3\u00b9\u00c7\u00b9 " + M.edits(totalPrem) + " \u00ba\u00d2\u00b7");

            Vector vtRemarkMsg = new Vector();
            vtRemarkMsg.addElement(remarkMsg);

            RemarkFromTransaction remark = new RemarkFromTransaction();
            // The message is stored for the policy under code "04" by RemarkFromTransaction.
            remark.insertRemark(policyFile.get("policyNo"), "04", vtRemarkMsg);
            System.out.println("......end remark");
        }
        riderFile.close();
        ctrlFile.close();
        returnPremiumFile.close();
    }

    /**
     * Lists every returnpremium row for one policy whose transactionDate equals the period
     * argument. Each row becomes a two-element array of payPeriod and premium total. Rider rows
     * are gathered from great(rpNo) while their rpNo matches, not by probing numbered keys the way
     * insertRpNo and deleteRpNo do.
     */
    private Vector returnPremium(String polNo, String period) throws Exception {
        Mrecord returnPremiumFile = CFile.opens("returnpremium@universal");
        Mrecord riderFile = CFile.opens("ulrprider@universal");
        Vector vtFound = new Vector();
        boolean found = returnPremiumFile.great("SRU" + polNo + period);
        while (found && returnPremiumFile.get("policyNo").equals(polNo) && returnPremiumFile.get("transactionDate").equals(period)) {
            String premium = "0";
            Vector vtRider = new Vector();
            boolean find = riderFile.great(returnPremiumFile.get("rpNo"));
            while( find && riderFile.get("rpNo").equals(returnPremiumFile.get("rpNo")) ) {
               vtRider.addElement(riderFile.get("riderText"));
               find = riderFile.next();
            }
            String[] saPremium = new String[4];
            saPremium = ULReceipt.rpriderToPremiumUL(vtRider);
            System.out.println("call......rpriderToPremiumUL.......success");
            // The premium starts at "0" and takes all four elements of the rider array, one
            // M.addnum call each.
            premium = M.addnum(M.addnum(M.addnum(M.addnum(premium,saPremium[0]),saPremium[1]),saPremium[2]),saPremium[3]);
            vtFound.addElement(new String[] {returnPremiumFile.get("payPeriod"), premium});
            found = returnPremiumFile.next();
        }
        return vtFound;
    }
    //Search Server;
    private Vector search(String polNo, String period, String accDate) throws Exception {
        srt = CFile.opens("srtranu" + accDate + "@srvservice");
        System.out.println("srtranu" + accDate + "@srvservice success");
        //search srtranu
        if( accDate.equals("permit")) period = "00000000";
        if (!srt.equal(polNo + period)) throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
        System.out.println("FOUND " + polNo);

        Vector vtFound = new Vector();
        // Indexes 0 to 12 copy srtranu fields. 13 and 14 hold the pc23 referenceLocate and
        // expiredDate, and 15 is the request date from the authorisation file.
        String data[] = new String[16];

        data[0] = srt.get("surDate");
        data[1] = srt.get("payDate");
        data[2] = srt.get("surAmount");
        data[3] = srt.get("transactionType");
        data[4] = srt.get("receiverType");
        data[5] = srt.get("receiver");
        data[6] = srt.get("referenceID");
        data[7] = srt.get("referenceType");
        data[8] = srt.get("submitBranch");
        data[9] = srt.get("userID");
        data[10] = srt.get("transactionTime");
        data[11] = srt.get("authorizeID");
        data[12] = srt.get("cancelFlag");

        //getReceiver in File PC23YYYYMM@universal
        String[] strReceiver = {"", ""};
        // pc23 is read only when payDate differs from "00000000", so rows stored with that payDate
        // keep two empty strings at 13 and 14.
        if (!srt.get("payDate").equals("00000000")) {
            strReceiver = getReceiver(polNo, srt.get("payDate"), accDate);
        }
        data[13] = strReceiver[0];
        data[14] = strReceiver[1];

        data[15] = getRequestDate(polNo);
        vtFound.addElement(data);

        String strTransDate = "";
        // The detail files are keyed by surDate for permit rows and by payDate for dated rows.
        // cpUlAV, cpCOI and cpEPU likewise read permit details by surDate.
        if (accDate.equals("permit")) strTransDate = srt.get("surDate");
        else strTransDate = srt.get("payDate");

        //searchTable    ULAV
        vtFound.addElement(calAV(polNo, strTransDate, accDate));
        //search table  COI
        vtFound.addElement(getCOI(polNo, strTransDate, accDate));
        //search table  Loan
        vtFound.addElement(getLoan(polNo, strTransDate, accDate));
        //search table  EPU
        vtFound.addElement(getEPU(polNo, strTransDate, accDate));

        return vtFound;
    }
    /**
     * Looks up the pc23 file for the account date using "SR" + policy + payDate + "1", the same
     * key updateReceiver writes with seqNo "1". It returns referenceLocate and expiredDate, or two
     * empty strings when the row is absent.
     */
    private String[] getReceiver(String polNo, String payDate, String accDate) throws Exception {
        Mrecord pc23 = CFile.opens("pc23" + accDate + "@universal");
        String[] saRetVal = {"", ""};

        if (pc23.equal("SR" + polNo + payDate + "1")) {
            saRetVal[0] = pc23.get("referenceLocate");
            saRetVal[1] = pc23.get("expiredDate");
        }
        return saRetVal;
    }
    /**
     * Calls less with "SRU" + policy + "99999999" and accepts the landed row only if its policyNo
     * matches. It then returns that row's requestDate; any other outcome returns "99999999".
     */
    private String getRequestDate(String polNo) throws Exception {
        Mrecord authorize = CFile.opens("svauthorizedtrans@srvservice");
        if(authorize.less("SRU" + polNo + "99999999") && authorize.get("policyNo").equals(polNo)) {
            return authorize.get("requestDate");
        }
        return "99999999";
    }
    /**
     * Visits every ulav row keyed "SRU" + policy + transDate while both policyNo and
     * transactionDate match. It passes avAmount and cmAmount to M.addnum with the running AV and
     * SC strings, which start at "0.00". With no rows the result is {"0.00", "0.00"}.
     */
    private String[] calAV(String polNo, String transDate, String accDate) throws Exception {
        Mrecord ulAv = CFile.opens("ulav" + accDate + "@universal");
        boolean found = ulAv.great("SRU" + polNo + transDate);
        String AV = "0.00";
        String SC = "0.00";
        while (found && ulAv.get("policyNo").equals(polNo) && ulAv.get("transactionDate").equals(transDate)) {
            AV = M.addnum(AV, ulAv.get("avAmount"),2);
            SC = M.addnum(SC, ulAv.get("cmAmount"),2);
            found = ulAv.next();
        }
        System.out.println("avAmount = " + AV + "\tcmAmount = " + SC);
        ulAv.close();
        return new String[]{AV, SC};
    }
    /**
     * Returns loanAmount, loanInterest, loanDate, intFromDate and intToDate from the single ulln
     * row keyed "SRU" + policy + transDate + "R", or null. search puts that null straight into its
     * Vector.
     */
    private String[]  getLoan(String polNo,  String transDate, String accDate) throws Exception {
        Mrecord ulln = CFile.opens("ulln" + accDate + "@universal");
        if(ulln.equal("SRU" + polNo + transDate + "R")) {
            System.out.println("-------> Found Loan");
            return new String[] {ulln.get("loanAmount"), ulln.get("loanInterest"), ulln.get("loanDate"),
                ulln.get("intFromDate"), ulln.get("intToDate")};
        }
        return null;
    }
    /**
     * The COI key repeats the date, "SRU" + policy + transDate + "RP" + transDate. This fits
     * insertCOI and cpCOI, which both write the same value into transactionDate and
     * premiumPayDate. The result is from date, to date and returned amount, or null.
     */
    private String[]  getCOI(String polNo, String transDate, String accDate) throws Exception {
        System.out.println("****GET METHOD GETCOI()****");
        Mrecord ulRetCoi = CFile.opens("ulretcoi" + accDate +  "@universal");
        if(ulRetCoi.equal("SRU" + polNo + transDate + "RP" + transDate)) {
            System.out.println("-------> Found COI Policy No : " + polNo);
            return new String[] {ulRetCoi.get("coiFromDate"), ulRetCoi.get("coiToDate"), ulRetCoi.get("returnCOI")};
        }
        else
            System.out.println("-------> Not Found COI Policy No : " + polNo);
        return null;
    }
    /**
     * Same key layout and null rule as getCOI, returning epuFromDate, epuToDate and epuAmount from
     * the EPU file.
     */
    private String[]  getEPU(String polNo, String transDate, String accDate) throws Exception {
        System.out.println("****GET METHOD GETEPU()****");
        Mrecord ulRetEpu = CFile.opens("ulretepu" + accDate +  "@universal");
        System.out.println("Open File ulretepu" + accDate + "@universal");
        if(ulRetEpu.equal("SRU" + polNo + transDate + "RP" + transDate)) {
            System.out.println("-------> Found EPU Policy No : " + polNo + " in TransDate " + transDate);
            return new String[] {ulRetEpu.get("epuFromDate"), ulRetEpu.get("epuToDate"), ulRetEpu.get("epuAmount")};
        }
        else
            System.out.println("-------> Not Found EPU Policy No : " + polNo + " in TransDate " + transDate);
        return null;
    }
    /**
     * The value from AccDateInfo.checkAccDate becomes the suffix of every dated file name this
     * class opens.
     */
    private String getAccDate(String date) {
        return AccDateInfo.checkAccDate(date);
    }
    //Insert from Client;
    private int insert(Vector vtSrtran) throws Exception {
        try {
            String polNo = (String) vtSrtran.get(0);

            Mrecord policyFile = CFile.opens("universallife@universal");
            if (!policyFile.equal(polNo)) {
                throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1"));
            }
            String [] saSrtran = (String []) vtSrtran.get(1);

            String accDate = "";
            // Transaction types found in "BA" go to the permit files. Any other type gets the
            // account-date suffix derived from saSrtran[1].
            if("BA".indexOf(saSrtran[3]) < 0) accDate = getAccDate(saSrtran[1]);
            else accDate = "permit";
            System.out.println(" ====> INSERT ACCOUNT DATE = " + accDate );

            String []saLoanMaster = (String[]) vtSrtran.get(3);
            String []saHistLoan = (String[]) vtSrtran.get(6);
            String []saAuthorize = (String[]) vtSrtran.get(8);
            insertSrtran(policyFile.record(), saSrtran, accDate, saAuthorize);

            Vector vtAv = (Vector) vtSrtran.get(2);
            String effectiveDate = "";
            // effectiveDate is saSrtran[1], or saSrtran[0] when [1] is "00000000". It dates the
            // loan, loan-interest, COI and EPU rows, while insertAV receives saSrtran[1] unchanged
            // as its account date.
            if (saSrtran[1].equals("00000000")) effectiveDate = saSrtran[0];
            else effectiveDate = saSrtran[1];
            insertAV(vtAv, accDate, saSrtran[1]);

            //LOAN
            if(M.cmps( saLoanMaster[2], "0") > 0) {
                insertUlln(saLoanMaster, accDate, effectiveDate, saHistLoan);
                insertUlInt((Vector) vtSrtran.get(4), policyFile.record().get("policyNo"), accDate , effectiveDate, saSrtran[9]);
            }

            //COI
           String[] saCOI = (String[]) vtSrtran.get(5);
            if( M.cmps(saCOI[3],"0") > 0) {
                insertCOI(saCOI, accDate , effectiveDate, saSrtran[9], saSrtran[3], policyFile);
            }
            //EPU
            String[] saEPU = (String[]) vtSrtran.get(7);
            if( M.cmps(saEPU[3],"0") > 0) {
                insertEPU(saEPU, accDate, effectiveDate, saSrtran[9], saSrtran[3], policyFile);
            }

            policyFile.close();
            return 0;
        }
        catch (Exception e) {
            // Rethrowing as a new Exception keeps only the message, which execute then returns
            // with status -1.
            throw new Exception(e.getMessage());
        }
    }
    /**
     * For F and C it writes the dated srtranu row, stamps the current time and registers the
     * transaction through CheckTransaction. Any other type first fails when today's authorisation
     * row for the policy has status N, then writes to srtranupermit. After the insert, F books to
     * the account, F and C post the statement and mark the master, B files an authorisation
     * request and A approves one. A failure of the final updateFlag write is only logged.
     */
    private void insertSrtran(Record policyFile, String[] saSrtran, String accDate, String[] saAuthorize) throws Exception {
        try {
            Mrecord srtran = null;
            // BT stays "000000" for permit rows; only F and C replace it with the current time.
            String BT="000000";
            if ("FC".indexOf(saSrtran[3]) > -1) {
                srtran = CFile.opens("srtranu" + accDate +  "@srvservice");
                BT = DateInfo.unformatTime(DateInfo.sysTime(6));
                CheckTransaction.insertTransaction("U",policyFile.get("policyNo"),this.sysDate, BT,"SR",saSrtran[10],"");
            }
            else {
                Mrecord authorize = CFile.opens("svauthorizedtrans@srvservice");
                if(authorize.equal("SRU" + policyFile.get("policyNo") + this.sysDate)) {
                    if(authorize.get("authorizedStatus").equals("N")) {
                        authorize.close();
                        throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00b9\u00d5\u00e9\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00ca\u00b9\u00ad.\u00e4\u00c1\u00e8\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
                    }
                }
                authorize.close();
                srtran = CFile.opens("srtranupermit@srvservice");
                // For type B, a permit row already stored under policy + "00000000" is cleared by
                // deletePermit, together with its permit detail rows, before the new row is
                // inserted.
                if(saSrtran[3].equals("B") && srtran.equal(policyFile.get("policyNo") + "00000000")) deletePermit(policyFile.get("policyNo"), this.sysDate, "B");
            }

            System.out.println(" ====> Insert SRTRANU" + accDate);
            srtran.set("policyNo", policyFile.get("policyNo"));
            srtran.set("surDate", saSrtran[0]);
            // Type B stores payDate as "00000000", the key suffix that search, updateTran and
            // deletePermit use to find permit rows.
            if (!saSrtran[3].equals("B")) srtran.set("payDate", saSrtran[1]);
            else srtran.set("payDate", "00000000");
            srtran.set("planCode", policyFile.get("planCode"));
            srtran.set("mode", policyFile.get("mode"));
            srtran.set("payPeriod", policyFile.get("payPeriod"));
            srtran.set("policyStatus1", policyFile.get("policyStatus1"));
            srtran.set("policyStatus2", policyFile.get("policyStatus2"));
            srtran.set("policyStatusDate1",policyFile.get("policyStatusDate1"));
            srtran.set("policyStatusDate2",policyFile.get("policyStatusDate2"));
            srtran.set("oldPolicyStatus1", policyFile.get("oldPolicyStatus1"));
            srtran.set("oldPolicyStatus2", policyFile.get("oldPolicyStatus2"));
            srtran.set("oldPolicyStatusDate1",policyFile.get("oldPolicyStatusDate1"));
            srtran.set("oldPolicyStatusDate2",policyFile.get("oldPolicyStatusDate2"));
            srtran.set("suryymm", saSrtran[12]);
            srtran.set("surType", "D");
            srtran.set("comSurAmount", saSrtran[2]);
            srtran.set("surAmount", saSrtran[2]);
            srtran.set("premiumInterest", "0");
            srtran.set("retFlag", "");
            srtran.set("updateFlag", "");
            // F and C keep their own letter. Every other type, A included, is stored as B.
            if ("FC".indexOf(saSrtran[3]) > -1) srtran.set("transactionType", saSrtran[3]); // F/C
            else srtran.set("transactionType", "B");

            srtran.set("receiverType", saSrtran[4]); // P/S
            srtran.set("receiver", saSrtran[5]);
            srtran.set("referenceID", saSrtran[6]);
            srtran.set("referenceType", saSrtran[7]);
            srtran.set("ownerBranch", policyFile.get("branch"));
            srtran.set("submitBranch", saSrtran[9]);
            srtran.set("userID", saSrtran[10]);
            srtran.set("transactionTime", BT);
            srtran.set("checkFlag", "Y");
            srtran.set("cancelFlag", "");
            srtran.set("specialReason", "");
            srtran.set("authorizeID", saSrtran[11]);
            srtran.set("updateAmount", "");
            if (!srtran.insert()) {
                throw new Exception("Insert srtranu" + accDate + "  Faile Error = " + srtran.lastError());
            } else {
                System.out.println("Insert srtranu" + accDate + "  Success");
                if ("FC".indexOf(saSrtran[3]) > -1) {
                    if(srtran.get("transactionType").equals("F")) {
                        // Only F books the surrender to the account here, using saSrtran[13] and
                        // saSrtran[14] as the two amounts. C skips the booking but still posts the
                        // statement and marks the master.
                        UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(srtran.get("transactionType")), "U", srtran.get("payDate"));
                        ulAccount.surrenderToAccount("I", srtran.record(), saSrtran[13], saSrtran[14]);
                        System.out.println("==============> insert UlAccount success");
                    }
                    // The surrender amount has ".0000" appended before it reaches
                    // UlStatement.insertSUR.
                    new UlStatement().insertSUR(policyFile.get("policyNo"), policyFile.get("effectiveDate"), policyFile.get("insuredAge"), saSrtran[2] + ".0000");
                    // updateMaster uses saSrtran[1] as the status date and saSrtran[10] as the
                    // user. Its non-zero status throws and skips the updateFlag write below.
                    updateMaster(policyFile, saSrtran[1], saSrtran[10]);
                }
                else if(saSrtran[3].equals("B")) { //authorize
                    insertAuthorizeTrans(policyFile.get("policyNo"), saSrtran, saAuthorize);
                }
                else if(saSrtran[3].equals("A")) { //authorize
                    updateAuthorizeTrans(saAuthorize);
                }
                // updateFlag becomes "U" only after the follow-up work has finished. A row whose
                // follow-up threw keeps the empty flag set before the insert.
                srtran.set("updateFlag", "U");

                if (srtran.update())
                    System.out.println("Update srtranu" + accDate + "  Success");
                else
                    System.out.println("Update srtranu" + accDate + "  Faile Error = " + srtran.lastError());
            }
        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Files an authorisation request with status R and all allow fields "00". It returns without
     * change when a row already matches "SRU" + policy + saAuthorize[1]. requestDate is written as
     * sysDate and outputDate as saAuthorize[1]. saAuthorize[0] is the reason and [2] the output
     * time, while request time, user and branch come from saSrtran[8], [10] and [9].
     */
    private void insertAuthorizeTrans(String policyNo, String[] saSrtran, String[] saAuthorize) throws Exception{
        Mrecord svAuthorize = CFile.opens("svauthorizedtrans@srvservice");
        if(svAuthorize.equal("SRU" + policyNo + saAuthorize[1])) return;
        svAuthorize.set("serviceType", "SR");
        svAuthorize.set("policyType", "U");
        svAuthorize.set("policyNo", policyNo);
        svAuthorize.set("requestReason", saAuthorize[0]);
        svAuthorize.set("allow1", "00");
        svAuthorize.set("allow2", "00");
        svAuthorize.set("allow3", "00");
        svAuthorize.set("allow4", "00");
        svAuthorize.set("requestDate", this.sysDate);
        svAuthorize.set("requestTime", saSrtran[8]);
        svAuthorize.set("requestUserID", saSrtran[10]);
        svAuthorize.set("requestBranch", saSrtran[9]);
        svAuthorize.set("authority", "0000000");
        svAuthorize.set("authorizedDate", "00000000");
        svAuthorize.set("authorizedTime", "000000");
        svAuthorize.set("authorizedStatus", "R");
        svAuthorize.set("reasonCode", "00");
        svAuthorize.set("transactionDate", "00000000");
        svAuthorize.set("trueAuthority", "0000000");
        svAuthorize.set("outputDate", saAuthorize[1]);
        svAuthorize.set("outputTime", saAuthorize[2]);
        svAuthorize.set("bookNo", "000000");
        svAuthorize.set("receiveDate","00000000");
        svAuthorize.set("waitingStatus", "N");
        if(svAuthorize.insert()) System.out.println("INSERT svauthorizedtrans@srvservice SUCCESS");
        else throw new Exception("INSERT svauthorizedtrans@srvservice Error : " + svAuthorize.lastError());
    }
    /**
     * Sets authorizedStatus to Y, with authority, date and time from indexes 2 to 4, on the row
     * keyed "SRU" + policy + request date. The method returns 0 whether or not a row was found.
     */
    private int updateAuthorizeTrans(String[] saSrtran) throws Exception{
        Mrecord svAuthorize = CFile.opens("svauthorizedtrans@srvservice");
        if(svAuthorize.equal("SRU" + saSrtran[0] + saSrtran[1])) {
            svAuthorize.set("authority", saSrtran[2]);
            svAuthorize.set("authorizedDate",saSrtran[3]);
            svAuthorize.set("authorizedTime", saSrtran[4]);
            svAuthorize.set("authorizedStatus","Y");
            svAuthorize.update();
        }
        return 0;
    }

    /**
     * Status Y returns 0, N throws one encoded message and any other status throws a second. When
     * no row exists, a third message is thrown with the policy number appended.
     */
    private int checkAuthorize(String polNo, String requestDate) throws Exception {
        Mrecord authorize = CFile.opens("svauthorizedtrans@srvservice");
        if(authorize.equal("SRU" + polNo + requestDate)) {
           if(authorize.get("authorizedStatus").equals("Y")) return 0;
           else if(authorize.get("authorizedStatus").equals("N"))
             throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00b9\u00d5\u00e9\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00ca\u00b9\u00ad.\u00e4\u00c1\u00e8\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
           else throw new Exception(M.stou("\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
        }
        throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00cb\u00c1\u00d2\u00c2\u00e0\u00c5\u00a2 ") + polNo);
    }
    /**
     * strData holds, at 0 to 8: policy, pay date, receiver type, receiver, reference ID, reference
     * type, authorise ID, reference location and expiry. The srtranu row must exist and is updated
     * first. The pc23 row is then updated, or inserted with seqNo "1" when absent, so getReceiver
     * finds it afterwards. Every value but strData[3] is trimmed, in both files.
     */
    private int updateReceiver(String[] strData) throws Exception {
        try {
            System.out.println("*** RTE UPDATE RECEIVER ***");
            // The account date comes from the pay date in strData[1], so both files are opened
            // with the suffix that insert used when the row was created.
            String accDate = this.getAccDate(strData[1]);
            Mrecord srtran = CFile.opens("srtranu" + accDate + "@srvservice");
            System.out.println("Open File srtranu" + accDate + "@srvservice Success");
            if(!srtran.equal(strData[0] + strData[1]))
                throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
            srtran.set("receiverType", strData[2].trim());
            srtran.set("receiver", strData[3]);
            srtran.set("referenceID", strData[4].trim());
            srtran.set("referenceType", strData[5].trim());
            srtran.set("authorizeID", strData[6].trim());
            if (!srtran.update()) {
                throw new Exception("Update srtranu" + accDate + "  Faile Error = " + srtran.lastError());
            }
            System.out.println("Update srtranu" + accDate + "  Success");

            Mrecord receiver = CFile.opens("pc23" + accDate + "@universal");
            System.out.println("Open File PC23" + accDate + "@UNIVERSAL Success");
            if(receiver.equal("SR" + strData[0] + strData[1] + "1")) {
                receiver.set("receiverType", strData[2].trim());
                receiver.set("receiverName", strData[3]);
                receiver.set("referenceType", strData[5].trim());
                receiver.set("referenceID", strData[4].trim());
                receiver.set("referenceLocate", strData[7].trim());
                receiver.set("expiredDate", strData[8].trim());
                if(!receiver.update())
                    throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00e7\u00c3\u00e7\u00a8\u00e1\u00bf\u00e9\u00c1 ") + "pc23" + accDate + "@universal Error : " + receiver.lastError());
                System.out.println("Update File PC23" + accDate + "@UNIVERSAL Success");
            }
            else {
                receiver.set("serviceType", "SR");
                receiver.set("policyNo", strData[0]);
                receiver.set("printDate", strData[1]);
                receiver.set("seqNo", "1");
                receiver.set("receiverType", strData[2].trim());
                receiver.set("receiverName", strData[3]);
                receiver.set("referenceType", strData[5].trim());
                receiver.set("referenceID", strData[4].trim());
                receiver.set("referenceLocate", strData[7].trim());
                receiver.set("expiredDate", strData[8].trim());
                if(!receiver.insert())
                    throw new Exception(M.stou("\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00e7\u00c3\u00e7\u00a8\u00e1\u00bf\u00e9\u00c1 ") + "pc23" + accDate + "@universal Error : " + receiver.lastError());
                System.out.println("Insert File PC23" + accDate + "@UNIVERSAL Success");
            }
            receiver.close();
            srtran.close();

            return 0;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new Exception(ex.getMessage());
        }
    }
    /**
     * The file suffix is today's account date, while the key uses the accDate argument, which
     * execute fills with sysDate. A matching lnrtrnu row gives "Stop", otherwise "OK".
     */
    public String checkReturnLoan(String polNo, String accDate) throws Exception {
        String accountDate = this.getAccDate(this.sysDate);
        String pass = "OK";
        Mrecord loanReturn = CFile.opens("lnrtrnu" + accountDate + "@srvservice");
        if (loanReturn.equal(polNo + accDate)) pass = "Stop";
        loanReturn.close();
        return pass;
    }
    //for Pre-Surrender
    private int updateTran(String polNo, String userID, String brUni, String brPol, String [] aSrtran, String req) throws Exception {
     // sysDate is refreshed so the copied rows, the account date and the file suffix all use the
     // current day, not the day this object was built.
     this.sysDate = DateInfo.sysDate();
     String accDate = getAccDate(this.sysDate);
     Mrecord srtranPermit = CFile.opens("srtranupermit@srvservice");
     Mrecord srtranu = CFile.opens("srtranu" + accDate + "@srvservice");
     Mrecord policy = CFile.opens("universallife@universal");

     if (!policy.equal(polNo)) throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
     String BT = DateInfo.unformatTime(DateInfo.sysTime(6));
     // The transaction is registered before the permit row is looked up, so it is recorded even
     // when the method then throws because no permit row exists.
     CheckTransaction.insertTransaction("U",policy.get("policyNo"),this.sysDate, BT,"SR",userID,"");
     if (srtranPermit.equal(policy.get("policyNo") + "00000000")) {
         System.out.println("Found POLICY NO. " + policy.get("policyNo") + " In Permit");
         srtranu.set("policyNo", srtranPermit.get("policyNo"));
         srtranu.set("surDate", srtranPermit.get("surDate"));
         // surDate keeps its permit value while payDate becomes today. The detail copies below
         // read permit rows by surDate and write dated rows under sysDate.
         srtranu.set("payDate", this.sysDate);
         srtranu.set("planCode", srtranPermit.get("planCode"));
         srtranu.set("mode", srtranPermit.get("mode"));
         srtranu.set("payPeriod", srtranPermit.get("payPeriod"));
         srtranu.set("policyStatus1", srtranPermit.get("policyStatus1"));
         srtranu.set("policyStatus2", srtranPermit.get("policyStatus2"));
         srtranu.set("policyStatusDate1", srtranPermit.get("policyStatusDate1"));
         srtranu.set("policyStatusDate2", srtranPermit.get("policyStatusDate2"));
         srtranu.set("oldPolicyStatus1", srtranPermit.get("oldPolicyStatus1"));
         srtranu.set("oldPolicyStatus2", srtranPermit.get("oldPolicyStatus2"));
         srtranu.set("oldPolicyStatusDate1", srtranPermit.get("oldPolicyStatusDate1"));
         srtranu.set("oldPolicyStatusDate2", srtranPermit.get("oldPolicyStatusDate2"));
         srtranu.set("suryymm", srtranPermit.get("suryymm"));
         srtranu.set("surType", srtranPermit.get("surType"));
         srtranu.set("comSurAmount", srtranPermit.get("comSurAmount"));
         srtranu.set("surAmount", srtranPermit.get("surAmount"));
         srtranu.set("premiumInterest", srtranPermit.get("premiumInterest"));
         srtranu.set("retFlag", srtranPermit.get("retFlag"));
         srtranu.set("updateFlag", srtranPermit.get("updateFlag"));
         srtranu.set("transactionType", srtranPermit.get("transactionType"));
         srtranu.set("receiverType", srtranPermit.get("receiverType"));
         srtranu.set("receiver", srtranPermit.get("receiver"));
         srtranu.set("referenceID", srtranPermit.get("referenceID"));
         srtranu.set("referenceType", srtranPermit.get("referenceType"));
         srtranu.set("ownerBranch", srtranPermit.get("ownerBranch"));
         srtranu.set("submitBranch", brUni);
         srtranu.set("userID", userID);
         srtranu.set("transactionTime", BT);
         srtranu.set("checkFlag", srtranPermit.get("checkFlag"));
         srtranu.set("cancelFlag", srtranPermit.get("cancelFlag"));
         srtranu.set("specialReason", srtranPermit.get("specialReason"));
         srtranu.set("authorizeID", srtranPermit.get("authorizeID"));
         srtranu.set("updateAmount", srtranPermit.get("updateAmount"));

         // Detail copying starts only after the new srtranu row is in place, because cpUlln looks
         // that row up by policy plus sysDate to record loan history.
         if(srtranu.insert()) {
             cpUlAV(accDate, policy.get("policyNo"), srtranu.get("surDate"), brUni);
             cpUlln(accDate, policy.get("policyNo"), srtranu.get("surDate"), brUni, aSrtran);
             cpUllnInt(accDate, policy.get("policyNo"), brUni);
             cpCOI(accDate, policy.record(), srtranPermit.get("surDate"), brUni);
             cpEPU(accDate, policy.record(), srtranPermit.get("surDate"), brUni);

             UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(srtranu.get("transactionType")), "U", srtranu.get("payDate"));
             // AV and charge are read back from the ulav rows that cpUlAV just wrote under
             // sysDate, so this must follow cpUlAV. The second amount given to surrenderToAccount
             // is M.subnum of AV and SC.
             String[] saAV = calAV(policy.get("policyNo"), this.sysDate, accDate);
             System.out.println("Update Transaction Branch to Account AV = " + saAV[0] + " SC = " + saAV[1]);
             ulAccount.surrenderToAccount("I", srtranu.record(), saAV[0], M.subnum(saAV[0], saAV[1], 2));
             System.out.println("==============> insert UlAccount success");
             new UlStatement().insertSUR(policy.get("policyNo"), policy.get("effectiveDate"), policy.get("insuredAge"), srtranu.get("surAmount") + ".0000");

             Mrecord authorize = CFile.opens("svauthorizedtrans@srvservice");
             // The authorisation row is found with the req argument, and only its transactionDate
             // changes. When the row is absent nothing is thrown.
             if(authorize.equal("SRU" + srtranPermit.get("policyNo") + req)) {
                 authorize.set("transactionDate", this.sysDate);
                 authorize.update();
             }
             authorize.close();
             updateMaster(policy.record(), this.sysDate, userID);
             // The permit srtranu row is deleted only after every copy, booking and master update
             // has succeeded.
             if(srtranPermit.delete()) System.out.println("Copy SRTRANU" + accDate + " Success");
             else throw new Exception("\u00c5\u00ba\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e0\u00c7\u00b9\u00a4\u00d7\u00b9\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8");
             policy.close();srtranu.close();srtranPermit.close();

             return 0;
         }
         else throw new Exception("Copy SRTRANU" + accDate + " Error : " + srtranu.lastError());
     }
     throw new Exception("Not Found POLICY NO. " + policy.get("policyNo") + " In Permit");
    }
    /**
     * Copies each permit AV row of the policy dated surDate into the dated ulav file, replacing
     * transactionDate and accountDate with sysDate and submitBranch with brUni. A second walk over
     * the same range then deletes the rows whose serviceType is SR and policyType U. A failed
     * insert or delete throws, with no rollback of rows already moved.
     */
    private void cpUlAV(String accDate, String polNo, String surDate, String brUni) throws Exception {
        Mrecord ulavPermit = CFile.opens("ulavpermit@universal");
        Mrecord ulav = CFile.opens("ulav" + accDate + "@universal");
        boolean found = ulavPermit.great("SRU" + polNo + surDate);
        while(found && ulavPermit.get("policyNo").equals(polNo) && ulavPermit.get("transactionDate").equals(surDate)) {
            ulav.set("serviceType", ulavPermit.get("serviceType"));
            ulav.set("policyType", ulavPermit.get("policyType"));
            ulav.set("policyNo", ulavPermit.get("policyNo"));
            ulav.set("transactionDate", this.sysDate);
            ulav.set("seqNo", ulavPermit.get("seqNo"));
            ulav.set("avType", ulavPermit.get("avType"));
            ulav.set("tpPayDate", ulavPermit.get("tpPayDate"));
            ulav.set("avAmount", ulavPermit.get("avAmount"));
            ulav.set("avRemain", ulavPermit.get("avRemain"));
            ulav.set("wdAmount", ulavPermit.get("wdAmount"));
            ulav.set("cmAmount", ulavPermit.get("cmAmount"));
            ulav.set("scYear", ulavPermit.get("scYear"));
            ulav.set("scRate", ulavPermit.get("scRate"));
            ulav.set("considerFlag", ulavPermit.get("considerFlag"));
            ulav.set("dcFlag", ulavPermit.get("dcFlag"));
            ulav.set("referenceNo", ulavPermit.get("referenceNo"));
            ulav.set("accountDate", this.sysDate);
            ulav.set("submitBranch", brUni);

            if(!ulav.insert()) throw new Exception("Copy ULAV Error : " + ulav.lastError());
            System.out.println("Copy ULAV Success");
            found = ulavPermit.next();
        }
        found = ulavPermit.great("SRU" + polNo + surDate);
        while(found && ulavPermit.get("policyNo").equals(polNo) && ulavPermit.get("transactionDate").equals(surDate)) {
            if(ulavPermit.get("serviceType").equals("SR") && ulavPermit.get("policyType").equals("U"))
                if(!ulavPermit.delete()) throw new Exception("\u00c5\u00ba\u00e1\u00bf\u00e9\u00c1 ulavpermit \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8");
            found = ulavPermit.next();
        }
        ulavPermit.close();
        ulav.close();
    }
    /**
     * Copies the single permit loan row keyed with "R" into the dated ulln file, with
     * transactionDate sysDate and branch brUni. If today's srtranu row exists, it then records
     * loan history through insertLoanMaster with status "N" and loanMaster. The permit row is
     * looked up again and deleted whether or not the copy branch ran.
     */
    private void cpUlln(String accDate, String polNo, String surDate, String brUni, String[] loanMaster) throws Exception {
        Mrecord llnPermit = CFile.opens("ullnpermit@universal");
        Mrecord ulln = CFile.opens("ulln" + accDate + "@universal");
        if(llnPermit.equal("SRU" + polNo + surDate + "R")) {
            ulln.set("serviceType", llnPermit.get("serviceType"));
            ulln.set("policyType", llnPermit.get("policyType"));
            ulln.set("policyNo", llnPermit.get("policyNo"));
            ulln.set("loanDate", llnPermit.get("loanDate"));
            ulln.set("loanAmount", llnPermit.get("loanAmount"));
            ulln.set("loanInterest", llnPermit.get("loanInterest"));
            ulln.set("intFromDate", llnPermit.get("intFromDate"));
            ulln.set("intToDate", llnPermit.get("intToDate"));
            ulln.set("loanType", llnPermit.get("loanType"));
            ulln.set("transactionDate", this.sysDate);
            ulln.set("considerFlag", llnPermit.get("considerFlag"));
            ulln.set("dcFlag", llnPermit.get("dcFlag"));
            ulln.set("referenceNo", llnPermit.get("referenceNo"));
            ulln.set("accountDate", llnPermit.get("accountDate"));
            ulln.set("submitBranch", brUni);
            ulln.set("reserve", llnPermit.get("reserve"));

            if(!ulln.insert()) throw new Exception("Copy ULLN" + accDate + " Error : " + ulln.lastError());
            System.out.println("Copy ULLN" + accDate + " Success");
            Mrecord srTranu = CFile.opens("srtranu" + accDate + "@srvservice");
            if(srTranu.equal(polNo + this.sysDate)) {
                System.out.println("Insert LOAN HIST");
                insertLoanMaster(srTranu.record(), loanMaster, "N");
            }
            srTranu.close();
        }
        if(llnPermit.equal("SRU" + polNo + surDate + "R"))
            if(!llnPermit.delete()) throw new Exception("\u00c5\u00ba\u00e1\u00bf\u00e9\u00c1 ullnpermit \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8");
        llnPermit.close();
        ulln.close();
    }
    /**
     * Copies every permit loan-interest row of the policy, from "SRU" + polNo and regardless of
     * date, setting transactionDate to sysDate and branch to brUni. A second walk deletes the SR/U
     * rows of the policy.
     */
    private void cpUllnInt(String accDate, String polNo, String brUni) throws Exception {
        Mrecord llnIntPermit = CFile.opens("ullnintpermit@universal");
        Mrecord llnInt = CFile.opens("ullnint" + accDate + "@universal");
        boolean found = llnIntPermit.great("SRU" + polNo);
        while(found && llnIntPermit.get("policyNo").equals(polNo)) {
            llnInt.set("serviceType", llnIntPermit.get("serviceType"));
            llnInt.set("policyType", llnIntPermit.get("policyType"));
            llnInt.set("policyNo", llnIntPermit.get("policyNo"));
            llnInt.set("loanYear",llnIntPermit.get("loanYear"));
            llnInt.set("startDate",llnIntPermit.get("startDate"));
            llnInt.set("transactionDate", this.sysDate);
            llnInt.set("endDate", llnIntPermit.get("endDate"));
            llnInt.set("intDay", llnIntPermit.get("intDay"));
            llnInt.set("loanRate", llnIntPermit.get("loanRate"));
            llnInt.set("considerFlag", llnIntPermit.get("considerFlag"));
            llnInt.set("dcFlag", llnIntPermit.get("dcFlag"));
            llnInt.set("referenceNo", llnIntPermit.get("referenceNo"));
            llnInt.set("accountDate", llnIntPermit.get("accountDate"));
            llnInt.set("submitBranch", brUni);

            if(!llnInt.insert()) throw new Exception("Copy ULLNINT" + accDate + " Error : " + llnInt.lastError());
            System.out.println("Copy ULLNINT" + accDate + " Success");
            found = llnIntPermit.next();
        }
        found = llnIntPermit.great("SRU" + polNo);
        while(found && llnIntPermit.get("policyNo").equals(polNo)) {
            if (llnIntPermit.get("serviceType").equals("SR") && llnIntPermit.get("policyType").equals("U"))
                if (!llnIntPermit.delete()) throw new Exception("\u00c5\u00ba\u00e1\u00bf\u00e9\u00c1 ullnintpermit \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8");
            found = llnIntPermit.next();
        }
        llnIntPermit.close();
        llnInt.close();
    }
    /**
     * Copies the one permit COI row for surDate into the dated ulretcoi file, with both dates set
     * to sysDate. It posts the row to the statement using the first six characters of coiFromDate
     * and books it under the account type for "B" whatever the transaction type. The permit row is
     * then deleted. Amounts get ".0000" for the statement and ".00" for the account.
     */
    private void cpCOI(String accDate, Record policyFile, String surDate, String brUni) throws Exception {
        Mrecord coiPermit = CFile.opens("ulretcoipermit@universal");
        Mrecord ulretCoi = CFile.opens("ulretcoi" + accDate + "@universal");
        System.out.println("Coppy COI " + accDate + "\t" + surDate + "\t" + brUni);
        if(coiPermit.equal("SRU" + policyFile.get("policyNo") + surDate + "RP" + surDate)) {
            ulretCoi.set("serviceType", coiPermit.get("serviceType"));
            ulretCoi.set("policyType", coiPermit.get("policyType"));
            ulretCoi.set("policyNo", coiPermit.get("policyNo"));
            ulretCoi.set("transactionDate", this.sysDate);
            ulretCoi.set("premiumType", coiPermit.get("premiumType"));        // RP
            ulretCoi.set("premiumPayDate", this.sysDate);
            ulretCoi.set("coiFromDate", coiPermit.get("coiFromDate"));
            ulretCoi.set("returnCOI", coiPermit.get("returnCOI"));
            ulretCoi.set("coiToDate", coiPermit.get("coiToDate"));
            ulretCoi.set("considerFlag", coiPermit.get("considerFlag"));
            ulretCoi.set("dcFlag", coiPermit.get("dcFlag"));
            ulretCoi.set("referenceNo", coiPermit.get("referenceNo"));
            ulretCoi.set("accountDate", coiPermit.get("accountDate"));
            ulretCoi.set("submitBranch", brUni);
            ulretCoi.set("returnType", coiPermit.get("returnType"));

            if(!ulretCoi.insert()) throw new Exception("Copy ULRETCOI" + accDate + " Error : " + ulretCoi.lastError());
            System.out.println("Copy ULRETCOI" + accDate + " Success");
            new UlStatement().insertRCOI(policyFile.get("policyNo"), policyFile.get("effectiveDate"),
                    policyFile.get("insuredAge"), coiPermit.get("returnCOI") + ".0000", coiPermit.get("coiFromDate").substring(0,6), coiPermit.get("coiToDate"), "RP", this.sysDate);
            System.out.println(" ==> insert COI to UlStatement Success");

            UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType("B"), "U", this.sysDate);
            ulAccount.surrenderCoiToAccount("I", coiPermit.get("policyNo"), coiPermit.get("returnCOI") + ".00", "RP", policyFile.get("branch"), brUni, this.sysDate);
            System.out.println("==> insert COI to Account Success");
        }
        if(coiPermit.equal("SRU" + policyFile.get("policyNo") + surDate + "RP" + surDate))
            if(!coiPermit.delete()) throw new Exception("\u00c5\u00ba\u00e1\u00bf\u00e9\u00c1 ulretcoipermit \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8");
        coiPermit.close();
        ulretCoi.close();
    }
    /**
     * Same pattern as cpCOI, for EPU. The statement posting passes "000000" and sysDate where
     * cpCOI passes the COI period, and the account booking uses the code "OT".
     */
    private void cpEPU(String accDate, Record policyFile, String surDate, String brUni) throws Exception {
        Mrecord epuPermit = CFile.opens("ulretepupermit@universal");
        Mrecord ulretEpu = CFile.opens("ulretepu" + accDate + "@universal");
        if(epuPermit.equal("SRU" + policyFile.get("policyNo") + surDate + "RP" + surDate)) {
            ulretEpu.set("serviceType", epuPermit.get("serviceType"));
            ulretEpu.set("policyType", epuPermit.get("policyType"));
            ulretEpu.set("policyNo", epuPermit.get("policyNo"));
            ulretEpu.set("transactionDate", this.sysDate);
            ulretEpu.set("premiumType", epuPermit.get("premiumType"));        // RP
            ulretEpu.set("premiumPayDate", this.sysDate);
            ulretEpu.set("epuFromDate", epuPermit.get("epuFromDate"));
            ulretEpu.set("epuAmount", epuPermit.get("epuAmount"));
            ulretEpu.set("epuToDate", epuPermit.get("epuToDate"));
            ulretEpu.set("considerFlag", epuPermit.get("considerFlag"));
            ulretEpu.set("dcFlag", epuPermit.get("dcFlag"));
            ulretEpu.set("referenceNo", epuPermit.get("referenceNo"));
            ulretEpu.set("accountDate", epuPermit.get("accountDate"));
            ulretEpu.set("submitBranch", brUni);
            ulretEpu.set("returnType", epuPermit.get("returnType"));

            if(!ulretEpu.insert()) throw new Exception("Copy ULRETEPU" + accDate + " Error : " + ulretEpu.lastError());
            System.out.println("Copy ULRETEPU" + accDate + " Success");
            new UlStatement().insertREPU(policyFile.get("policyNo"), policyFile.get("effectiveDate"),
                    policyFile.get("insuredAge"), epuPermit.get("epuAmount") + ".0000", "000000", this.sysDate, "RP", this.sysDate);
            System.out.println(" ==> insert EPU to UlStatement Success");

            UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType("B"), "U", this.sysDate);
            ulAccount.surrenderEpuToAccount("I", epuPermit.get("policyNo"), epuPermit.get("epuAmount") + ".00", "OT", policyFile.get("branch"), this.sysDate, brUni);
            System.out.println("==> insert EPU to Account Success");
        }
        if(epuPermit.equal("SRU" + policyFile.get("policyNo") + surDate + "RP" + surDate))
            if(!epuPermit.delete()) throw new Exception("\u00c5\u00ba\u00e1\u00bf\u00e9\u00c1 ulretepupermit \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8");
    }

    //Remove from Client;
    private int remove(String polNo, String payDate, String accountCode, String avAmount, String cmAmount, String accDate) throws Exception {
        try {
            Mrecord policyFile = CFile.opens("universallife@universal");
            Record policy = null;
            if (!policyFile.equal(polNo)) {
                 throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1"));
            }
            policy = policyFile.record();
            if(accDate.equals("permit")) {
                deletePermit(polNo, payDate, accountCode);
                return 0;
            }

            // srt must be assigned here because removeSrtran reads every srtranu value through
            // this field.
            srt = CFile.opens("srtranu" + accDate + "@srvservice");
            if (!srt.equal(polNo + payDate))
                throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 SrTranu \u00a7\u00c7\u00b4\u00b7\u00d5\u00e8") + accDate);

            // sysDate is refreshed just before removeSrtran, so its same-day tests compare against
            // the current day.
            this.sysDate = DateInfo.sysDate();
            removeSrtran(policy, accDate, this.sysDate, avAmount, cmAmount);
            srt.close();
            return 0;
        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Undoes the row srt points at. It drops the CheckTransaction entry, reverses the account
     * booking for a same-day B or F, deletes the statement entry, removes the AV, COI, EPU, loan
     * and loan-interest rows, return premiums and svrtpm rows, and restores the master status.
     * Last, it deletes or flags the srtranu row. Failures are printed and rethrown with their
     * message, and steps already done stay done.
     */
    private void removeSrtran(Record policy, String accDate, String sysDate, String strAvAmount, String strCmAmount) throws Exception {
        try {
            CheckTransaction.deleteTransaction("U",policy.get("policyNo"),srt.get("payDate"),srt.get("transactionTime"),"SR",srt.get("userID"),"");
           // Only a reversal on the pay date itself, for type B or F, reverses the account entry.
           // It uses the amounts the caller passed instead of reading them back.
           if (srt.get("payDate").equals(sysDate) && "BF".indexOf(srt.get("transactionType")) > -1) {
                UlAccount uzAccount = new UlAccount(ServiceCentralize.getAccountType(srt.get("transactionType")), "U", srt.get("payDate"));
                uzAccount.surrenderToAccount("D", srt.record(), strAvAmount, strCmAmount);
                System.out.println(" REMOVE ULACCOUNT SUCCESS");
           }
           // deleteSUR runs on every reversal, same day or not. The detail removals that follow
           // use accDate as the file suffix and srt's payDate as the key date.
           new UlStatement().deleteSUR(policy.get("policyNo"), policy.get("effectiveDate"), policy.get("insuredAge"), srt.get("payDate"), srt.get("userID"));

           //remove av
           removeUlAV(policy.get("policyNo"), accDate, srt.get("payDate"));
           //remove coi
           removeCOI(policy, accDate, srt.get("payDate"), srt.get("userID"), srt.get("submitBranch"), srt.get("transactionType"), sysDate);
           //remove epu
           removeEPU(policy, accDate, srt.get("payDate"), srt.get("userID"), srt.get("submitBranch"), srt.get("transactionType"), sysDate);
           //remove Loan
           removeUlln(policy.get("policyNo"), accDate, srt.get("payDate"), srt.record());
           //remove LoanInt
           removeUllnInt(policy.get("policyNo"), accDate, srt.get("payDate"));
           //delete rp no in File ulrctrl and ulrprider returnPremium
           deleteRpNo(policy, srt.get("payDate") , srt.get("submitBranch"), srt.get("transactionType"));
           //delete Svrtpm
           removeSvrtpm(policy.get("policyNo"), accDate, srt.get("payDate"));
           //update master file
           updateMasterFromRemove(policy, srt.get("payDate"), srt.get("userID"));

           //remove srtran
           if (srt.get("payDate").equals(sysDate)) {
               // On the pay date itself, the pc23 receiver row and the srtranu row are deleted. An
               // absent pc23 row is accepted, but a failed delete throws.
               Mrecord pc23 = CFile.opens("pc23" + accDate + "@universal");
               if(pc23.equal("SR" + srt.get("policyNo") + srt.get("payDate") + "1"))
                   if(!pc23.delete())
                       throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5 PC23 POLICY NO." + policy.get("policyNo") + "\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 Error : ") + pc23.lastError());
               if (srt.delete()) System.out.println("DELETE POLICY NO." + policy.get("policyNo") + " SUCCESS");
               else {
                 System.out.println("DELETE POLICY NO." + policy.get("policyNo") + " FAIL");
                 throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 Error : ") + srt.lastError());
               }
           }
           else {
               // On a later date the srtranu row is kept and only its cancelFlag is set to "C".
               srt.set("cancelFlag", "C");
               if (!srt.update())
                  throw new Exception(M.stou("update cancelFlag \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 Error : ") + srt.lastError());
           }
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Asks ProcessMasterAndLog to set policyStatus1 to "S" and policyStatusDate1 to payDate,
     * copying the previous status and date into the old fields. The six slots carry the file name,
     * a four-string array holding the policy number twice, "U", the field list, the user ID and
     * "A". A non-zero status throws with the action's value and status.
     */
    private void updateMaster(Record polFile, String payDate, String userID) throws Exception {
        String masterFile = "universallife@universal";
        String actionName = "rte.search.master.log.ProcessMasterAndLog";
        Object[] aSetStatus = new Object[6];
        aSetStatus[0] = new String(masterFile);
        aSetStatus[1] = new String[] {"U", polFile.get("policyNo"), polFile.get("policyNo"), "C"};
        aSetStatus[2] = new String("U");
        Vector vtSetValue = new Vector();
        vtSetValue.add(new String[]{"policyStatus1", "S"});
        vtSetValue.add(new String[]{"policyStatusDate1",payDate});
        vtSetValue.add(new String[]{"oldPolicyStatus1",polFile.get("policyStatus1")});
        vtSetValue.add(new String[]{"oldPolicyStatusDate1",polFile.get("policyStatusDate1")});
        aSetStatus[3] = vtSetValue;
        aSetStatus[4] = new String(userID);
        aSetStatus[5] = new String("A");
        Result r = null;
        // remote selects a RemoteTask on "searchmaster" or LocalTask. Both receive the same action
        // name and argument array.
        if (remote)
            r = new RemoteTask("searchmaster").exec(actionName, aSetStatus);
        else
            r = LocalTask.exec(actionName, aSetStatus);
        System.out.println("************************************");
        System.out.println("Update Master =" + polFile.get("policyNo"));
        System.out.println("result.status = " + r.status());
        System.out.println("result.value  = " + r.value());
        System.out.println("************************************");
        if (r.status() != 0)
            throw new Exception(actionName + " ::" + r.value().toString() + " status = " + r.status());
    }
    /**
     * Sends an eleven-slot request to RteReturnLoanTrans built from the srtranu record, with its
     * account date recomputed from payDate. Slot 10 is "R" when status is "N" and "N" otherwise,
     * so the insert calls (status N) pair with R and the removal in removeUlln (status D) pairs
     * with N.
     */
    private void insertLoanMaster(Record srTranu, String[] saLoan, String status) throws Exception {
        String actionName  = "rte.search.universal.service.srvshare.RteReturnLoanTrans";
        Object[] aSetStatus = new Object[11];
        aSetStatus[0] = status;
        aSetStatus[1] = "U";
        aSetStatus[2] = srTranu.get("policyNo");
        aSetStatus[3] = AccDateInfo.checkAccDate(srTranu.get("payDate"));
        aSetStatus[4] = srTranu.get("userID");
        aSetStatus[5] = "SR";
        aSetStatus[6] = saLoan;
        aSetStatus[7] = srTranu.get("payDate");
        aSetStatus[8] = srTranu.get("transactionType");
        aSetStatus[9] = srTranu.get("submitBranch");
        if(status.equals("N")) aSetStatus[10] = "R";
        else aSetStatus[10] = "N";
        Result r = null;
        if (remote)
            r = new RemoteTask("searchmaster").exec(actionName, aSetStatus);
        else
            r = LocalTask.exec(actionName, aSetStatus);
        System.out.println("************************************");
        System.out.println("Update Loan   =" + srTranu.get("policyNo"));
        System.out.println("result.status = " + r.status());
        System.out.println("result.value  = " + r.value());
        System.out.println("************************************");
        if (r.status() != 0)
            throw new Exception(actionName + " ::" + r.value().toString() + " status = " + r.status());
    }
    /**
     * Swaps the current and old values of both status fields and both status dates in one request.
     * Applied after updateMaster, this restores the status that updateMaster saved: current S with
     * old X becomes current X with old S.
     */
    private void updateMasterFromRemove(Record polFile, String payDate, String userID) throws Exception {
        System.out.println("---------------------------- updateMasterFromRemove-------------------------------");
        String masterFile = "universallife@universal";
        String actionName = "rte.search.master.log.ProcessMasterAndLog";
        Object[] aSetStatus = new Object[6];
        aSetStatus[0] = new String(masterFile);
        aSetStatus[1] = new String[] {"U", polFile.get("policyNo"), polFile.get("policyNo"), "C"};
        aSetStatus[2] = new String("U");
        Vector vtSetValue = new Vector();
        vtSetValue.add(new String[]{"policyStatus1", polFile.get("oldPolicyStatus1")});
        vtSetValue.add(new String[]{"policyStatus2", polFile.get("oldPolicyStatus2")});
        vtSetValue.add(new String[]{"policyStatusDate1", polFile.get("oldPolicyStatusDate1")});
        vtSetValue.add(new String[]{"policyStatusDate2", polFile.get("oldPolicyStatusDate2")});
        vtSetValue.add(new String[]{"oldPolicyStatus1", polFile.get("policyStatus1")});
        vtSetValue.add(new String[]{"oldPolicyStatus2", polFile.get("policyStatus2")});
        vtSetValue.add(new String[]{"oldPolicyStatusDate1", polFile.get("policyStatusDate1")});
        vtSetValue.add(new String[]{"oldPolicyStatusDate2", polFile.get("policyStatusDate2")});
        aSetStatus[3] = vtSetValue;
        aSetStatus[4] = new String(userID);
        aSetStatus[5] = new String("A");
        Result r = null;
        if (remote)
            r = new RemoteTask("searchmaster").exec(actionName, aSetStatus);
        else
            r = LocalTask.exec(actionName, aSetStatus);
        System.out.println("************************************");
        System.out.println("Update Master =" + polFile.get("policyNo"));
        System.out.println("result.status = " + r.status());
        System.out.println("result.value  = " + r.value());
        System.out.println("************************************");
        if (r.status() != 0)
            throw new Exception(actionName + " ::" + r.value().toString() + " status = " + r.status());
    }
    /**
     * Writes one ulav row for each element whose amount [4] passes M.cmps against "0", skipping
     * the rest. seqNo is always "1", considerFlag P, dcFlag D, and accountDate is the acDate
     * argument. Other indexes are: 0 policy, 1 transactionDate, 2 avType, 3 tpPayDate, 5 avRemain,
     * 6 wdAmount, 7 cmAmount, 8 scYear, 9 scRate, 10 branch.
     */
    private int insertAV(Vector vtAvPeriod, String accDate, String acDate) throws Exception {
        //  insert into ULAV . . .
        Mrecord ulav = null;
        try {
            String saAv[] = null;
            ulav = CFile.opens("ulav" + accDate + "@universal");
            System.out.println("***OPEN FILE ulav" + accDate +  "@universal SUCCESS***");
            for (int y = 0; y < vtAvPeriod.size(); y++) {
                saAv = (String[]) vtAvPeriod.get(y);
                System.out.println(saAv[0] + "\t" + saAv[1] + "\t" + saAv[2] + "\t" + saAv[3]);
                if (M.cmps(saAv[4], "0") > 0) {
                    ulav.set("serviceType", "SR");
                    ulav.set("policyType", "U");
                    ulav.set("transactionDate", saAv[1]);
                    ulav.set("seqNo", "1");
                    ulav.set("avType", saAv[2]);
                    ulav.set("tpPayDate", saAv[3]);
                    ulav.set("avAmount", M.addnum(saAv[4], "0.00",2));
                    ulav.set("avRemain", saAv[5]);
                    ulav.set("wdAmount", saAv[6]);
                    ulav.set("cmAmount", saAv[7]);
                    ulav.set("scYear", saAv[8]);
                    ulav.set("scRate", saAv[9]);
                    ulav.set("considerFlag", "P");
                    ulav.set("dcFlag", "D");
                    ulav.set("referenceNo", "");
                    ulav.set("accountDate", acDate);
                    ulav.set("policyNo", saAv[0]);
                    ulav.set("submitBranch", saAv[10]);
                    if (!ulav.insert()) {
                        throw new Exception("Insert ulav" + accDate + " Error : " + ulav.lastError());
                    }
                    else {
                        System.out.println("   insert ulav" + accDate + " success");
                    }
                }
            }
            ulav.close();
            return 0;
        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
		}
		
	/**
	 * Writes the type R loan row from saLoanMaster: 0 policy, 1 loan date, 2 amount, 3 interest, 4
	 * intToDate, 6 branch. It stamps transactionDate with sysDate and accountDate with acDate,
	 * with considerFlag P and dcFlag C. Any failure is printed and rethrown with its message.
	 */
	private int insertUlln(String[] saLoanMaster, String accDate, String acDate, String[] saHistLoan) throws Exception {
			Mrecord ulln = null;
			try {
				ulln = CFile.opens("ulln" + accDate + "@universal");
				System.out.println("OPEN FILE ulln" + accDate + "@universal SUCCESS");
				String loanAmt = M.addnum( saLoanMaster[2], "0", 0);
				String loanInt = M.addnum( saLoanMaster[3], "0", 0);
        ulln.set("serviceType", "SR");
        ulln.set("policyType", "U");
        ulln.set("policyNo", saLoanMaster[0]);
        ulln.set("loanDate", saLoanMaster[1]);
        ulln.set("loanAmount", loanAmt);
        ulln.set("loanInterest", loanInt);
        // When saLoanMaster[4] compares equal to "0" under M.cmps, that value also goes into
        // intFromDate. Any other value leaves intFromDate at the loan date.
        if(M.cmps(saLoanMaster[4], "0") == 0)  ulln.set("intFromDate", saLoanMaster[4]);
				else ulln.set("intFromDate", saLoanMaster[1]);
        ulln.set("intToDate", saLoanMaster[4]);
        ulln.set("loanType", "R");
        ulln.set("transactionDate", this.sysDate);
        ulln.set("considerFlag", "P");
        ulln.set("dcFlag", "C");
        ulln.set("referenceNo", "");
        ulln.set("accountDate", acDate);
        ulln.set("submitBranch", saLoanMaster[6]);
        ulln.set("reserve", "");
				if(!ulln.insert()) throw new Exception("Insert ULLN" + accDate + " Error : " + ulln.lastError());
				System.out.println("  insert ULLN success");
        // Permit loans skip loan history here, and cpUlln records it when the permit row is
        // promoted. For a dated file the srtranu row for policy + acDate is looked up, and insert
        // writes it before calling this method.
        if(!accDate.equals("permit")) {
            Mrecord srtranu = CFile.opens("srtranu" + accDate + "@srvservice");
            if(srtranu.equal(saLoanMaster[0] + acDate)) {
                System.out.println("Insert LOAN HIST");
                insertLoanMaster(srtranu.record(), saHistLoan, "N");
            }
            srtranu.close();
        }
				ulln.close();
				return 0;
			}
			catch (Exception e) {
				e.printStackTrace(System.out);
				throw new Exception(e.getMessage());
			}
	}
    /**
     * A null vector returns at once, with nothing opened. Otherwise each element, [0] start, [1]
     * end, [2] intDay, [3] rate and [4] loan year, becomes one ullnint row with transactionDate
     * and accountDate both set to acDate.
     */
    private void insertUlInt(Vector vtLoanDetail, String polNo, String accDate, String acDate, String submitBranch) throws Exception {
        Mrecord ulLnInt = null;
        try {
            System.out.println("*******insert ULLNINT" + accDate + " *******");
            System.out.println("Check Vector Detail Loan");
            if (vtLoanDetail == null) {
               System.out.println("Vector Detail Loan == null");
               return;
            }
            ulLnInt = CFile.opens("ullnint" + accDate + "@universal");
            int len = vtLoanDetail.size();
            for (int j = 0; j < len; j++) {
                String[] saLoanDetail = (String[]) vtLoanDetail.get(j);

                ulLnInt.set("serviceType", "SR");
                ulLnInt.set("policyType", "U");
                ulLnInt.set("policyNo", polNo);
                ulLnInt.set("loanYear", saLoanDetail[4]);
                ulLnInt.set("startDate", saLoanDetail[0]);
                ulLnInt.set("transactionDate", acDate);
                ulLnInt.set("endDate", saLoanDetail[1]);
                ulLnInt.set("intDay", saLoanDetail[2]);
                ulLnInt.set("loanRate", saLoanDetail[3]);
                ulLnInt.set("considerFlag", "P");
                ulLnInt.set("dcFlag", "C");
                ulLnInt.set("referenceNo", "");
                ulLnInt.set("accountDate", acDate);
                ulLnInt.set("submitBranch", submitBranch);

                if (!ulLnInt.insert()) throw new Exception("Insert ULLNINT" + accDate + " Error : " + ulLnInt.lastError());
                System.out.println("  insert ULLNINT success");
            }
            ulLnInt.close();
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
                throw new Exception(e.getMessage());
        }
    }
    /**
     * Writes the EPU row with returnType C from saEPU (0 policy, 1 from, 2 to, 3 amount), dated
     * effectiveDate. For a dated file it also posts the statement with sysDate and, for types in
     * "BF", books the amount with code OT. Permit rows get neither; cpEPU does both when the row
     * is promoted.
     */
    private void insertEPU(String[] saEPU, String accDate, String effectiveDate, String submitBranch, String transactionType, Record policyFile) throws Exception {
        Mrecord ulretEPU = null;
        try {
            System.out.println("*******insert ulretEPU" + accDate + " *******");
            ulretEPU = CFile.opens("ulretepu" + accDate + "@universal");
            ulretEPU.set("serviceType", "SR");
            ulretEPU.set("policyType", "U");
            ulretEPU.set("policyNo", saEPU[0]);
            ulretEPU.set("transactionDate", effectiveDate);
            ulretEPU.set("premiumType", "RP");
            ulretEPU.set("premiumPayDate", effectiveDate);
            ulretEPU.set("epuFromDate", saEPU[1]);
            ulretEPU.set("epuAmount", saEPU[3]);
            ulretEPU.set("epuToDate", saEPU[2]);
            ulretEPU.set("considerFlag", "P");
            ulretEPU.set("dcFlag", "D");
            ulretEPU.set("referenceNo", "");
            ulretEPU.set("accountDate", effectiveDate);
            ulretEPU.set("submitBranch", submitBranch);
            ulretEPU.set("returnType", "C");
            if (!ulretEPU.insert()) throw new Exception("Insert ulretepu" + accDate + " Error : " + ulretEPU.lastError());
            System.out.println(" ==> insert ulretEPU Success");

            if(!accDate.equals("permit")) {
                new UlStatement().insertREPU(policyFile.get("policyNo"), policyFile.get("effectiveDate"),
                        policyFile.get("insuredAge"), saEPU[3] + ".0000", "000000", this.sysDate, "RP", this.sysDate);
                System.out.println(" ==> insert EPU to UlStatement Success");

                if ("BF".indexOf(transactionType) > -1) {
                    UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(transactionType), "U", effectiveDate);
                    ulAccount.surrenderEpuToAccount("I", saEPU[0], saEPU[3] + ".00", "OT", policyFile.get("branch"), effectiveDate, submitBranch);
                    System.out.println("==> insert EPU to Account Success");
                }
            }
            ulretEPU.close();
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            throw new Exception(e.getMessage());
        }

    }
    /**
     * Mirrors insertEPU for COI. The statement posting needs a fifth element in saCOI, passes the
     * first six characters of saCOI[4], and uses effectiveDate as its final date where insertEPU
     * uses sysDate.
     */
    private void insertCOI(String[] saCOI, String accDate, String effectiveDate, String submitBranch, String transactionType, Record policyFile) throws Exception {
        Mrecord ulretCOI = null;
        try {
            System.out.println("*******insert ulretCOI" + accDate + " *******");
            ulretCOI = CFile.opens("ulretcoi" + accDate + "@universal");
            ulretCOI.set("serviceType", "SR");
            ulretCOI.set("policyType", "U");
            ulretCOI.set("policyNo", saCOI[0]);
            ulretCOI.set("transactionDate", effectiveDate);
            ulretCOI.set("premiumType", "RP");
            ulretCOI.set("premiumPayDate", effectiveDate);
            ulretCOI.set("coiFromDate", saCOI[1]);
            ulretCOI.set("returnCOI", saCOI[3]);
            ulretCOI.set("coiToDate", saCOI[2]);
            ulretCOI.set("considerFlag", "P");
            ulretCOI.set("dcFlag", "D");
            ulretCOI.set("referenceNo", "");
            ulretCOI.set("accountDate", effectiveDate);
            ulretCOI.set("submitBranch", submitBranch);
            ulretCOI.set("returnType", "C");
            if (!ulretCOI.insert()) throw new Exception("Insert ulretcoi" + accDate + " Error : " + ulretCOI.lastError());
            System.out.println(" ==> insert ulretcoi Success");

            if(!accDate.equals("permit")) {
                new UlStatement().insertRCOI(policyFile.get("policyNo"), policyFile.get("effectiveDate"),
                        policyFile.get("insuredAge"), saCOI[3] + ".0000", saCOI[4].substring(0, 6), saCOI[2], "RP", effectiveDate);
                System.out.println(" ==> insert COI to UlStatement Success");

                if ("BF".indexOf(transactionType) > -1) {
                    UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(transactionType), "U", effectiveDate);
                    ulAccount.surrenderCoiToAccount("I", ulretCOI.get("policyNo"), ulretCOI.get("returnCOI") + ".00", "RP", policyFile.get("branch"), submitBranch, effectiveDate);
                    System.out.println("==> insert COI to Account Success");
                }
            }
            ulretCOI.close();
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            throw new Exception(e.getMessage());
        }
    }
    //Permit;
    private int deletePermit(String polNo, String acDate, String accountCode) throws Exception {
        Mrecord srtranPermit = CFile.opens("srtranupermit@srvservice");
        Mrecord policyFile = CFile.opens("universallife@universal");
        if(!policyFile.equal(polNo))
            throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));

        if(srtranPermit.equal(polNo + "00000000")) {
            System.out.println("do deletePermit......" + polNo + "..." + acDate);
            // The user, branch, type and date arguments are not read when accDate is "permit", and
            // removeUlln does not read its null record on that path.
            removeEPU(policyFile.record(), "permit", acDate, "0000000", "0000", "", "00000000");
            removeCOI(policyFile.record(), "permit", acDate, "0000000", "0000", "", "00000000");
            removeUlAV(polNo, "permit", acDate);
            removeUlln(polNo, "permit", acDate, null);
            removeUllnInt(polNo, "permit", acDate);
            if(!srtranPermit.delete())
                throw new Exception("DELETE SRTRANUPERMIT ERROR : " + srtranPermit.lastError());
            System.out.println("DELETE SRTRANUPERMIT SUCCESS");
        }
        policyFile.close();
        srtranPermit.close();
        return 0;
    }
    /**
     * Deletes the EPU row under the key getEPU uses. For a dated file it first removes the
     * statement entry and, when payDate equals retDate and the type is in "BF", reverses the
     * account booking with the stored amount. An absent row is no error, but a failed delete
     * throws.
     */
    private void removeEPU(Record policyFile, String accDate, String payDate, String userID, String submitBranch, String transactionType, String retDate) throws Exception {
        Mrecord ulretEPU = CFile.opens("ulretepu" + accDate + "@universal");
        System.out.println("******* delete EPU" + accDate + " *******");
        if (ulretEPU.equal("SRU" + policyFile.get("policyNo") + payDate + "RP" + payDate)) {
            System.out.println(" ==>found DATA " + policyFile.get("policyNo"));
            if(!accDate.equals("permit")) {
                new UlStatement().deleteREPU(policyFile.get("policyNo"), policyFile.get("effectiveDate"),
                        policyFile.get("insuredAge"), payDate, userID, "RP", payDate);
                System.out.println(" ==>Delete EPU to Statement success");

                if(payDate.equals(retDate) && "BF".indexOf(transactionType) > -1) {
                    UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(transactionType), "U", payDate);
                    ulAccount.surrenderEpuToAccount("D", ulretEPU.get("policyNo"), ulretEPU.get("epuAmount") + ".00", "OT", policyFile.get("branch"), payDate, submitBranch);
                    System.out.println("  delete EPU to Account success");
                }
            }
            if (ulretEPU.delete()) System.out.println("  delete EPU success");
            else throw new Exception("Delete EPU" + accDate + " Error : " + ulretEPU.lastError());
        }
        ulretEPU.close();
    }
    /**
     * Same as removeEPU, for COI. In addition, on a same-day dated reversal it calls removeEPU on
     * the permit file for payDate before the account reversal. An exception is printed and
     * rethrown with its message.
     */
    private void removeCOI(Record policyFile, String accDate, String payDate, String userID, String submitBranch, String transactionType, String retDate) throws Exception {
        try {
            Mrecord ulretCoi = CFile.opens("ulretcoi" + accDate + "@universal");
            System.out.println("******* delete COI" + accDate + " *******");
            if (ulretCoi.equal("SRU" + policyFile.get("policyNo") + payDate + "RP" + payDate)) {
                System.out.println(" ==>found DATA " + policyFile.get("policyNo"));
                if(!accDate.equals("permit")) {
                    new UlStatement().deleteRCOI(policyFile.get("policyNo"), policyFile.get("effectiveDate"),
                            policyFile.get("insuredAge"), payDate, userID, "RP", payDate);
                    if(payDate.equals(retDate)) {
                        removeEPU(policyFile, "permit", payDate, "0000000", "0000", "", "00000000");
                        if("BF".indexOf(transactionType) > -1) {
                            UlAccount ulAccount = new UlAccount(ServiceCentralize.getAccountType(transactionType), "U", payDate);
                            ulAccount.surrenderCoiToAccount("D", ulretCoi.get("policyNo"), ulretCoi.get("returnCOI") + ".00", "RP", policyFile.get("branch"), submitBranch, payDate);
                            System.out.println("  delete COI to Account success");
                        }
                    }
                }
                if (ulretCoi.delete()) {
                    System.out.println("  delete coi success");
                }
                else throw new Exception("Delete RetCOI" + accDate + " Error : " + ulretCoi.lastError());
            }
            ulretCoi.close();
        }
        catch (Exception e){
            e.printStackTrace(System.out);
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Deletes every ulav row of the policy dated payDate, calling next() after each delete. An
     * exception is replaced by one carrying the class name, the file name and its lastError
     * instead of the caught exception's message.
     */
    private void removeUlAV(String polNo, String accDate, String payDate) throws Exception {
        Mrecord ulav = null;
        try {
            System.out.println("******* remove ulav" + accDate + " *******");
            ulav = CFile.opens("ulav" + accDate + "@universal");
            boolean found = ulav.great("SRU" + polNo + payDate);
            while (found && ulav.get("policyNo").equals(polNo) && ulav.get("transactionDate").equals(payDate)) {
                if (ulav.delete()) System.out.println("-------> delete success");
                else throw new Exception("Delete ulav" + accDate + " Error : " + ulav.lastError());
                found = ulav.next();
            }
            ulav.close();
        }
        catch (Exception e) {
            throw new Exception("class name : " + this.className + "  file name : " + ulav.name() + "  Error = " + ulav.lastError());
        }
    }
    /**
     * For a dated file, loan history is reversed through insertLoanMaster with status D and two
     * empty strings before the ulln row is deleted. That call reads the srtran record, which
     * deletePermit passes as null only on the permit path, where the call is skipped.
     */
    private void removeUlln(String polNo, String accDate, String payDate, Record srtran) throws Exception {
        Mrecord ulln = null;
        try {
            System.out.println("******* remove ulln" + accDate + " *******");
            ulln = CFile.opens("ulln" + accDate + "@universal");
            if (ulln.equal("SRU" + polNo + payDate + "R")) {
                 //======== Remove Loan When require =====
                if(!accDate.equals("permit"))
                    insertLoanMaster(srtran, new String[]{"", ""}, "D");
                if (ulln.delete()) System.out.println("-------> delete success");
                else throw new Exception("Delete ulln" + accDate + " Error : " + ulln.lastError());
            }
            ulln.close();
        }
        catch (Exception e) {
            throw new Exception("class name : " + this.className + "  file name : " + ulln.name() + "  Error = " + ulln.lastError());
        }
    }
    /**
     * Deletes every loan-interest row of the policy from "SRU" + polNo, whatever its date. payDate
     * is not used.
     */
    private void removeUllnInt(String polNo, String accDate, String payDate) throws Exception {
        Mrecord ullnint = null;
        try {
            System.out.println("****** remove ullnint" + accDate + " *******");
            ullnint = CFile.opens("ullnint" + accDate + "@universal");
            boolean found = ullnint.great("SRU" + polNo);
            while (found && ullnint.get("policyNo").equals(polNo)) {
                if (ullnint.delete()) System.out.println("-------> delete ullnint success");
                else throw new Exception("Delete ullnint" + accDate + " Error : " + ullnint.lastError());
                found = ullnint.next();
            }
            ullnint.close();
        }
        catch (Exception e) {
            throw new Exception("class name : " + this.className + "  file name : " + ullnint.name() + "  Error = " + ullnint.lastError());
        }
    }

    /**
     * Walks every svrtpm row of the policy and deletes only those whose payDate matches, leaving
     * rows for other dates in place.
     */
    private void removeSvrtpm(String polNo, String accDate, String payDate) throws Exception {
        System.out.println("****** remove svrtpm" + accDate + " ******");
        Mrecord rtpm = CFile.opens("svrtpm" + accDate + "@srvservice");
        boolean found = rtpm.great("SRU" + polNo);
        while (found && rtpm.get("policyNo").equals(polNo)) {
            if(rtpm.get("payDate").equals(payDate)) {
                if (rtpm.delete()) System.out.println("-------> delete svrtpm success");
                else throw new Exception("Delete svrtpm" + accDate + " Error : " + rtpm.lastError());
            }
            found = rtpm.next();
        }
        rtpm.close();
    }

}
