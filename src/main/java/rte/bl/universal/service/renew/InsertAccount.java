/*
 * Posts a Universal Life premium payment or renewal to the premium accounts. execute unpacks its
 * four-part argument, calls insertData and turns the outcome or exception into a Result.
 * insertData finds the policy, name and person records to get the insured's sex. For process type
 * P it inserts each payment through UlStatement.insertPM; for type R it totals the outstanding
 * debt and inserts renewal records through insertRPM. Each batch of returned records goes through
 * calculateAccount, which splits the amounts into eight PH/UL totals. Those totals are then posted
 * with UlAccount.premiumToAccount, once for RP and once for TP premiums, and only where the
 * matching premiums are nonzero.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.FirstYearPremium;
import utility.service.ServiceException;
import utility.support.DateInfo;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

/**
 * Has no fields, so each call works only with its argument and the files it opens itself.
 */
public class InsertAccount implements Task {

    /**
     * Universal Life - Insert Account when pay or renew premium
     *@param   Object, contain 4 parameter that are
     *   - Array of Process Information
     *   - Vector of Payment Info
     *   - Vector of Expense Info
     *   - Array of Premium Info
     *@return  result, Success or Failure of this operation
     */
    public Result execute(Object object) {
        Result result = null;
        try {
            Object[] data = (Object[]) object;

            // call insert account function
            String insert = insertData((String[]) data[0], (Vector) data[1], (Vector) data[2], (String[]) data[3]);
            // Result code 0 carries insertData's "T" or "F". A ServiceException, thrown when the
            // policy, name or person record is missing, gives code 2 with its message; any other
            // exception gives code -1.
            result = new Result(insert, 0);
        } catch (ServiceException sexp) {
            System.out.println("InsertUlPayPremium error = " + sexp.getMessage());
            sexp.printStackTrace(System.out);
            result = new Result(sexp.getMessage(), 2);
        } catch (Exception exp) {
            System.out.println("InsertUlPayPremium error = " + exp.getMessage());
            exp.printStackTrace(System.out);
            result = new Result(exp.getMessage(), -1);
        }
        return result;
    }

    /**
     * Expects processID with at least 10 entries and premium with at least 14. Payment and expense
     * elements must be String[]; for expenses, [0] is the type and [1] is the amount. Returns "F"
     * only for an unknown process code and "T" otherwise. Errors inside the P and R branches and
     * in the posting calls are printed and not rethrown.
     */
    public String insertData(String[] processID, Vector payment, Vector expense, String[] premium) throws Exception {
        String successful = "T";
        Mrecord ulFile, nameFile, personFile;
        Vector pdataVec;
        String processNo = processID[0];
        String productCode = processID[1];
        String policyNo = processID[2];
        String transactionDate = processID[3];
        String submitBranch = processID[4];
        String accountMode = processID[7];
        String renewalDate = processID[8];
        String rpmDate = processID[9];

        String sex;

        /* define Account field */
        String firstYearPrem = premium[0];
        String renewalPrem = premium[1];
        String tpFirstYearPrem = premium[2];
        String tpRenewalPrem = premium[3];

        String branchProfit = premium[4];
        String agentProfit = premium[5];
        String agencyProfit = premium[6];
        String otherProfit = premium[7];

        String firstPHAccount, firstULAccount;
        String renewPHAccount, renewULAccount;
        String tpFirstPHAccount, tpFirstULAccount;
        String tpRenewPHAccount, tpRenewULAccount;
        // These totals start at "0" so that M.addnum can add into them. They use the same slot
        // order as calculateAccount's result, which the posting calls below rely on.
        firstPHAccount = firstULAccount = "0";
        renewPHAccount = renewULAccount = "0";
        tpFirstPHAccount = tpFirstULAccount = "0";
        tpRenewPHAccount = tpRenewULAccount = "0";

        String refNo = premium[12];
        String submitNo = premium[13];

        String defaultMode = "B";
        String ext = "@universal";
        String personExt = "@mstperson";
        String sysDate = DateInfo.sysDate();

        Vector rpmVec = new Vector();
        Vector rpmResult;
        String[] accountSub;

        Mrecord uldebtpermit, ure;
        // ulMode is "B" unless M.itis(submitBranch, '0') holds, in which case it becomes "H". The
        // same mode goes into every UlAccount built below.
        String ulMode = defaultMode;

        UlAccount premiumToAc;
        UlStatement ulStatement;

        System.out.println("======================== I N S E R T    A C C O U N T ==============================");
        ulFile = CFile.opens("universallife" + ext);
        nameFile = CFile.opens("name" + personExt);
        personFile = CFile.opens("person" + personExt);

        // The lookups chain policy to nameID to personID. Each miss throws a ServiceException with
        // its own fixed message, which execute reports as code 2.
        if (ulFile.equal(policyNo)) {
            if (nameFile.equal(ulFile.get("nameID"))) {
                if (personFile.equal(nameFile.get("personID"))) {
                    sex = personFile.get("sex");

                /* //////////////////// define branch ///////////////////////  */
                    String ownBranch = ulFile.get("branch");

                    if (M.itis(submitBranch, '0'))
                        ulMode = "H";
                    // This account object, built with accountMode, is used for posting only when
                    // submitBranch satisfies M.itis(submitBranch, '0'). Otherwise it is replaced
                    // by one built with the submit date.
                    premiumToAc = new UlAccount(ulMode, productCode.toUpperCase(), accountMode);
                    ulStatement = new UlStatement();
                    System.out.println("pflag = " + processNo);

                    // The first character of processNo picks the branch. An empty processNo throws
                    // StringIndexOutOfBoundsException, which execute reports as code -1.
                    switch (processNo.charAt(0)) {
                        case 'P': // Pay Premium Normal
                            try {
                                System.out.println("pay premium normal");
                                System.out.println("paymentVec size = " + payment.size() + ", submitNo = " + submitNo);
                                System.out.println("rpmVec size = " + rpmVec.size());

                                // update upm by change submitNo
                                String insertLastSeq = "0";
                                // The upm file name includes accountMode, so each account mode has
                                // its own file.
                                Mrecord upm = CFile.opens("upm" + accountMode + "@srvservice");

                                // find the last sequence of today's upm records
                                boolean isContinue = upm.equalGreat(policyNo + sysDate);
                                while (isContinue && upm.get("policyNo").equals(policyNo) && upm.get("transactionDate").equals(sysDate)) {
                                    insertLastSeq = upm.get("sequence");
                                    isContinue = upm.next();
                                }

                                // Reads back that last record by its full key and tags it with the
                                // submitNo of this payment.
                                if (upm.equal(policyNo + sysDate + insertLastSeq)) {
                                    upm.set("submitNo", submitNo);
                                    upm.update();
                                }


                                // paymentVec keeps a single payment at a time
                                Vector paymentVec;
                                paymentVec = new Vector();

                                for (int i = 0; i < payment.size(); i++) {
                                    System.out.println("|||||||||||||||||||||||||||| i = " + i + " ||||||||||||||||||||||||||||||");
                                    // set payment effectiveDate to the policy effectiveDate
                                    String[] ePayment = (String[]) payment.elementAt(i);
                                    // Writes into the caller's array in place, so the payment list
                                    // later handed to calculateAccount also carries the policy
                                    // effective date.
                                    ePayment[1] = ulFile.get("effectiveDate");

                                    // get temp vector for keep each single payment
                                    paymentVec.addElement(ePayment);

                                    // call UlStatement to call insertPM
                                    pdataVec = ulStatement.insertPM(policyNo, paymentVec);
                                    // call calculateAccount to calculate
                                    accountSub = calculateAccount(productCode, pdataVec, payment);
                                    firstPHAccount = M.addnum(firstPHAccount, accountSub[0]);
                                    firstULAccount = M.addnum(firstULAccount, accountSub[1]);
                                    renewPHAccount = M.addnum(renewPHAccount, accountSub[2]);
                                    renewULAccount = M.addnum(renewULAccount, accountSub[3]);

                                    tpFirstPHAccount = M.addnum(tpFirstPHAccount, accountSub[4]);
                                    tpFirstULAccount = M.addnum(tpFirstULAccount, accountSub[5]);
                                    tpRenewPHAccount = M.addnum(tpRenewPHAccount, accountSub[6]);
                                    tpRenewULAccount = M.addnum(tpRenewULAccount, accountSub[7]);

                                    // clear payment vector
                                    paymentVec.removeAllElements();
                                } //end for pdata
                            } catch (Exception exp) {
                                // errors while paying premium are ignored
                            }
                            break;

                        case 'R': // Renew Premium
                            String amountCOI, amountFEE;
                            String debtAmount = "0";
                            amountCOI = amountFEE = "0";
                            // If several entries share the type COI or FEE, the last one's amount
                            // is the one kept.
                            for (int i = 0; i < expense.size(); i++) {
                                String[] aExpense = (String[]) expense.elementAt(i);
                                if (aExpense[0].equals("COI")) {
                                    amountCOI = aExpense[1];
                                } else if (aExpense[0].equals("FEE")) {
                                    amountFEE = aExpense[1];
                                }
                            }
                            // get debt amount if has
                            try {
                                uldebtpermit = CFile.opens("uldebtpermit" + ext);

                                // get debt transaction date under policyNo
                                String debtDate = transactionDate;
                                // equalGreat positions at the first key at or after
                                // policyNo+transactionDate. Stepping back one record (or going to
                                // the first record if there is none before) lands on the latest
                                // earlier entry. If that entry belongs to this policy, its date
                                // becomes debtDate; otherwise transactionDate is kept.
                                if (uldebtpermit.equalGreat(policyNo + transactionDate)) {
                                    if (!uldebtpermit.previous()) {
                                        uldebtpermit.first();
                                    }
                                    if (uldebtpermit.get("policyNo").equals(policyNo)) {
                                        debtDate = uldebtpermit.get("transactionDate");
                                    }
                                }

                                System.out.println("transactionDate = " + debtDate);

                                // Sums debtAmount over every uldebtpermit row for this policy on
                                // debtDate. For example, rows of 30 and 20 give 50; with no rows
                                // the total stays "0".
                                boolean isContinue = uldebtpermit.equalGreat(policyNo + debtDate);
                                while (isContinue && uldebtpermit.get("policyNo").equals(policyNo) && uldebtpermit.get("transactionDate").equals(debtDate)) {
                                    debtAmount = M.addnum(debtAmount, uldebtpermit.get("debtAmount"));
                                    System.out.println("debtAmount 1 = " + debtAmount + ", uld debtAmount = " + uldebtpermit.get("debtAmount"));
                                    isContinue = uldebtpermit.next();
                                }

                                System.out.println("debtAmount 2 = " + debtAmount);

                                // Passes the total through M.addnum with 4, the same form
                                // calculateAccount uses for its totals, before it goes to
                                // insertRPM.
                                debtAmount = M.addnum(debtAmount, "0", 4);
                                System.out.println("debtAmount 3 = " + debtAmount);
                                ure = CFile.opens("ure" + accountMode + "@srvservice");

                                // Tags the renewal record with submitNo, just as the P branch tags
                                // upm.
                                if (ure.equal(policyNo)) {
                                    ure.set("submitNo", submitNo);
                                    ure.update();
                                }

                                // Here the totals are still "0", so assigning the result directly
                                // gives the same values as adding it.
                                if (payment.size() == 1) {    // single payment, process it with all expenses and debt
                                    System.out.println("expenseVec size = " + expense.size() + ", debtAmount = " + debtAmount + ", effectiveDate = " + renewalDate);
                                    rpmResult = ulStatement.insertRPM(policyNo, renewalDate, rpmDate, sex, debtAmount, payment, expense);
                                    System.out.println("rpmVec size = " + rpmResult.size());

                                    // call calculateAccount to calculate
                                    accountSub = calculateAccount(productCode, rpmResult, payment);

                                    firstPHAccount = accountSub[0];
                                    firstULAccount = accountSub[1];
                                    renewPHAccount = accountSub[2];
                                    renewULAccount = accountSub[3];

                                    tpFirstPHAccount = accountSub[4];
                                    tpFirstULAccount = accountSub[5];
                                    tpRenewPHAccount = accountSub[6];
                                    tpRenewULAccount = accountSub[7];
                                } else {    // process each record, debtAmount goes with the first one, expenses with the last one
                                    Vector paymentVec, expenceVec;
                                    String debtAmount2 = "0";
                                    System.out.println("paymentVec size = " + payment.size());
                                    for (int i = 0; i < payment.size(); i++) {
                                        System.out.println("|||||||||||||||||||||||||||| i = " + i + " ||||||||||||||||||||||||||||||");
                                        paymentVec = new Vector();
                                        expenceVec = new Vector();
                                        rpmVec.removeAllElements();

                                        // get temp vector for keep each single payment
                                        paymentVec.addElement(payment.elementAt(i));
                                        // Only the last payment carries the expense list; earlier
                                        // payments pass an empty vector.
                                        if (i == (payment.size() - 1)) {
                                            expenceVec = expense;
                                        }

                                        // Only the first payment carries the debt. With three
                                        // payments, i=0 gets debtAmount and no expenses, i=1 gets
                                        // "0" and no expenses, and i=2 gets "0" and all expenses.
                                        if (i == 0) {
                                            debtAmount2 = debtAmount;
                                        } else {
                                            debtAmount2 = "0";
                                        }

                                        System.out.println("pVec size = " + paymentVec.size() + ", eVec size = " + expenceVec.size()
                                                + ", debtAmount = " + debtAmount + ", debt = " + debtAmount2 + ", effectiveDate = " + renewalDate);

                                        rpmVec = ulStatement.insertRPM(policyNo, renewalDate, rpmDate, sex, debtAmount2, paymentVec, expenceVec);
                                        System.out.println("rpmVec size = " + rpmVec.size());
                                        // call calculateAccount to calculate
                                        accountSub = calculateAccount(productCode, rpmVec, payment);

                                        firstPHAccount = M.addnum(firstPHAccount, accountSub[0]);
                                        firstULAccount = M.addnum(firstULAccount, accountSub[1]);
                                        renewPHAccount = M.addnum(renewPHAccount, accountSub[2]);
                                        renewULAccount = M.addnum(renewULAccount, accountSub[3]);

                                        tpFirstPHAccount = M.addnum(tpFirstPHAccount, accountSub[4]);
                                        tpFirstULAccount = M.addnum(tpFirstULAccount, accountSub[5]);
                                        tpRenewPHAccount = M.addnum(tpRenewPHAccount, accountSub[6]);
                                        tpRenewULAccount = M.addnum(tpRenewULAccount, accountSub[7]);
                                    } // end for rpmvec of each pay received
                                }
                            } catch (Exception exp) {
                                System.out.println("INSERT RPM = " + exp.getMessage());
                                exp.printStackTrace(System.out);
                            }
                            break;

                        default:
                            // Returns before any posting, so nothing is written to the accounts
                            // for an unknown process code.
                            return "F";
                    } // End of Switch //


    /*****  Send Process Data to Account
     *****  Type       |  Description
     *****    P            Pay Premium
     *****    R            Renew Premium
     *****/

                    System.out.println("firstYearPrem = " + firstYearPrem + ", renewalPrem = " + renewalPrem);

                    System.out.println("firstPhAccount = " + firstPHAccount);
                    System.out.println("firstUlAccount = " + firstULAccount);
                    System.out.println("tpFirstPhAccount = " + tpFirstPHAccount);
                    System.out.println("tpFirstUlAccount = " + tpFirstULAccount);

                    System.out.println("renewalPhAccount = " + renewPHAccount);
                    System.out.println("renewalUlAccount = " + renewULAccount);
                    System.out.println("tpRenewalPhAccount = " + tpRenewPHAccount);
                    System.out.println("tpRenewalUlAccount = " + tpRenewULAccount);

                    if (!M.itis(firstYearPrem, '0') || !M.itis(renewalPrem, '0')) {
                        System.out.println("insert premiumToAccount firstYearPrem or renewalPrem != 0");
                        try {
                            System.out.println("submitBranch = " + submitBranch);
                            if (!M.itis(submitBranch, '0')) {
                                String submitDate = DateInfo.getSubmitDate(sysDate);
                                premiumToAc = new UlAccount(ulMode, productCode.toUpperCase(), submitDate);
                                premiumToAc.premiumToAccount("I", productCode.toUpperCase(), policyNo, submitDate, submitBranch, ownBranch, firstYearPrem, renewalPrem, branchProfit, agentProfit, agencyProfit, otherProfit, firstPHAccount, renewPHAccount, firstULAccount, renewULAccount, refNo, submitNo, "RP");
                            } else {
                                premiumToAc.premiumToAccount("I", productCode.toUpperCase(), policyNo, transactionDate, submitBranch, ownBranch, firstYearPrem, renewalPrem, branchProfit, agentProfit, agencyProfit, otherProfit, firstPHAccount, renewPHAccount, firstULAccount, renewULAccount, refNo, submitNo, "RP");
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace(System.out);
                        }
                    }

                    System.out.println("tpFirstYearPrem = " + tpFirstYearPrem + ", rprenewalPrem = " + tpRenewalPrem);
                    // TP posting uses the same branch and date choice, but with the TP totals, all
                    // four profit shares set to "0", and type "TP".
                    if (!M.itis(tpFirstYearPrem, '0') || !M.itis(tpRenewalPrem, '0')) {
                        System.out.println("insert premiumToAccount tpFirstYearPrem or tpRenewalPrem != 0");
                        try {
                            if (!M.itis(submitBranch, '0')) {
                                String submitDate = DateInfo.getSubmitDate(sysDate);
                                premiumToAc = new UlAccount(ulMode, productCode.toUpperCase(), submitDate);
                                premiumToAc.premiumToAccount("I", productCode.toUpperCase(), policyNo, submitDate, submitBranch, ownBranch, tpFirstYearPrem, tpRenewalPrem, "0", "0", "0", "0", tpFirstPHAccount, tpRenewPHAccount, tpFirstULAccount, tpRenewULAccount, refNo, submitNo, "TP");
                            } else {
                                premiumToAc.premiumToAccount("I", productCode.toUpperCase(), policyNo, transactionDate, submitBranch, ownBranch, tpFirstYearPrem, tpRenewalPrem, "0", "0", "0", "0", tpFirstPHAccount, tpRenewPHAccount, tpFirstULAccount, tpRenewULAccount, refNo, submitNo, "TP");
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace(System.out);
                        }
                    }
                } else {
                    throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00ba\u00d8\u00a4\u00a4\u00c5"));
                }
            } else {
                throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00aa\u00d7\u00cd\u00bc\u00d9\u00e9\u00e0\u00cd\u00d2\u00bb\u00c3\u00d0\u00a1\u00d1\u00b9"));
            }
        } else {
            throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9"));
        }

        return successful;
    }  // end method //

    /**
     * Takes inserted records (rpmVec) and the payment list (pdataVec). It returns eight totals in
     * the slot order noted below. An empty rpmVec, or records that match no payment, give "0" in
     * every slot.
     */
    private String[] calculateAccount(String productCode, Vector rpmVec, Vector pdataVec) {
        String[] accountResult = {"0", "0", "0", "0", "0", "0", "0", "0"};
        // 0, 1 = first yearPrem
        // 2, 3 = renewal
        // 4, 5 = tp first yearPrem
        // 6, 7 = tp renewal
        String[] rpm, pdata;
        String calIt;

        String firstPHAcc, renewPHAcc, firstULAcc, renewULAcc, tpFirstPHAcc, tpRenewPHAcc, tpFirstULAcc, tpRenewULAcc;
        firstPHAcc = renewPHAcc = firstULAcc = renewULAcc = tpFirstPHAcc = tpRenewPHAcc = tpFirstULAcc = tpRenewULAcc = "0";

        System.out.println("rpmVec size = " + rpmVec.size());

        for (int i = 0; i < rpmVec.size(); i++) {
            rpm = (String[]) rpmVec.elementAt(i);
            System.out.println("-------------------- rpm -------------------------");
            for (int j = 0; j < rpm.length; j++) {
                System.out.println("j = " + j + ", rpm = " + rpm[j]);
            }

            // stop at the first payment matching this rpm record
            calIt = "true";
            int a = 0;
            while (calIt.equals("true") && a < pdataVec.size()) {
                pdata = (String[]) pdataVec.elementAt(a);
                System.out.println("-------------------- pdata -------------------------");
                for (int b = 0; b < pdata.length; b++) {
                    System.out.println("a = " + b + ", rpm = " + pdata[b]);
                }
                // check payment matches rpm record
                if ((M.cmps(pdata[5], rpm[0]) == 0) && (pdata[4].equals(rpm[3]))) {
                    calIt = "false";
                    // check firstYearPremium
                    if (FirstYearPremium.firstYearPremium(productCode.toUpperCase(), rpm[0], pdata[1])) {
                        if (pdata[4].equals("RP")) {
                            firstPHAcc = M.addnum(firstPHAcc, rpm[1], 4);
                            firstULAcc = M.addnum(firstULAcc, rpm[2], 4);
                        } else {
                            tpFirstPHAcc = M.addnum(tpFirstPHAcc, rpm[1], 4);
                            tpFirstULAcc = M.addnum(tpFirstULAcc, rpm[2], 4);
                        }
                    } else {
                        if (pdata[4].equals("RP")) {
                            renewPHAcc = M.addnum(renewPHAcc, rpm[1], 4);
                            renewULAcc = M.addnum(renewULAcc, rpm[2], 4);
                        } else {
                            tpRenewPHAcc = M.addnum(tpRenewPHAcc, rpm[1], 4);
                            tpRenewULAcc = M.addnum(tpRenewULAcc, rpm[2], 4);
                        }
                    }
                }
                // a still advances after a match, but the calIt flag ends the loop before the next
                // payment is read.
                a++;
            }
        }

        accountResult[0] = firstPHAcc;
        accountResult[1] = firstULAcc;
        accountResult[2] = renewPHAcc;
        accountResult[3] = renewULAcc;
        accountResult[4] = tpFirstPHAcc;
        accountResult[5] = tpFirstULAcc;
        accountResult[6] = tpRenewPHAcc;
        accountResult[7] = tpRenewULAcc;
        return accountResult;
    }
} // end class //
