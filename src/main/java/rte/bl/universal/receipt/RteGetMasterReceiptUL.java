/*
 * Gathers the data a universal-life receipt request and its printing need for one policy: the
 * receipt-control record, the policy master, the insured's name, sales staff details, rider
 * records and the print records of coming pay periods. execute opens the shared files and then
 * picks one of three paths by argument count: receipt lookup (2 or 5 arguments), listing of open
 * receipts with the next period (3), or reserving and printing (7). The helpers pass state through
 * instance fields (rp, master, rprider, askForSaleID, tunpaid, vStatusD, vPolicyErr), so
 * getRpMasterRecord has to run before addMasterToVector and addReceiptToVector. Results come back
 * as Vectors of fixed-width byte records laid out by Rtemp field-name and length arrays, mixed
 * with "Y" marker strings.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.branch.sales.BraSales;
import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.prename.Prename;
import utility.receipt.Receipt;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

/**
 * Task whose fields carry cursors and partial results from one helper to the next, so its methods
 * depend on the order in which execute's paths call them.
 */
public class RteGetMasterReceiptUL implements Task {

    /**
     * Receipt-control cursor; the receipt builders read whatever record it currently points at, so
     * any lookup on it changes what later calls see.
     */
    Mrecord rp;
    BraSales bsale;
    /**
     * Rider cursor; stays null until getRpMasterRecord or the 7-argument print path opens it, and
     * addReceiptToVector skips riders while it is null.
     */
    Mrecord rprider;
    Mrecord master, nameMaster;
    /**
     * Mode flag, first character checked: 'N' allows receipt statuses N, A, X and U, while 'O'
     * allows O, M, D and U and fills the unpaid month from the detail files.
     */
    String clearAsk = "N";
    Mrecord rpaskfor, newrpaskfor;
    Mrecord personMaster;
    Mrecord crpserved;
    Mrecord ulholiday;
    /**
     * vreturn is the outer result, [vec, vPolicyErr]; vec gathers the master, sales, receipt and
     * rider entries in the order the helpers append them.
     */
    Vector vreturn, vec;

    public Result execute(Object obj) {
        try {
            // Each of these files must open before any path runs; the first failure returns status
            // -1 with the exception message.
            rpaskfor = CFile.opens("rpaskfor@receipt");
            newrpaskfor = CFile.opens("newrpaskfor@receipt");
            nameMaster = CFile.opens("name@mstperson");
            personMaster = CFile.opens("person@mstperson");
            // The file name takes the first six characters of the system date, so the print path
            // copies its record layout from the current month's file.
            crpserved = CFile.opens("orpserved" + DateInfo.sysDate().substring(0, 6) + "@cbranch");
        } catch (Exception e) {
            return new Result(e.getMessage(), -1);
        }
        Object[] args = (Object[]) obj;
        // Only 2, 3, 5 or 7 arguments are accepted; any other count returns status -1 before any
        // lookup.
        if (args.length != 2 && args.length != 5 && args.length != 3 && args.length != 7) {
            return new Result(M.stou("Number Of Parameter not in range 2,3,6"), -1);
        }
        // With two arguments the sales-ID list is null, so getMasterReceipt never fetches sales
        // data and never adds a "Y" marker after the master.
        if (args.length == 2) {//poltype ,policyno
            return getMasterReceipt((String) args[0], (String) args[1], null, null, "N");
        } else if (args.length == 5) {//poltype ,policyno, policyNos ,salesIds, clearAsk
            return getMasterReceipt((String) args[0], (String) args[1], (Vector) args[2], (Vector) args[3], (String) args[4]);
        } else if (args.length == 3) {//poltype ,policyno ,next pay period flag
            return getMasterReceiptForPrint((String) args[0], (String) args[1], (String) args[2]);
        } else {
            return getMasterReceiptForPrint((String) args[0], (String) args[1], (String) args[2], (String) args[3], (byte[]) args[4], (String) args[5], (String) args[6]);
        }
    }

    /**
     * Used by forceCase for type 'I' policies: when the master is found, the result of
     * DateInfo.calyymmdd between the effective date and the pay period's first day is cut into two
     * 2-character parts, each is raised by one with M.inc and padded back to two characters, and
     * the pair is returned; when the master is not found the pay period comes back unchanged.
     */
    private String changeYYYYMMtoYYMM(String policyNo, String lastPayPeriod) {
        if (master.equal(policyNo)) {
            String s = DateInfo.calyymmdd(master.get("effectiveDate"), lastPayPeriod + "01");
            return new StringBuffer().append(M.setlen(M.inc(s.substring(0, 2)), 2)).append(M.setlen(M.inc(s.substring(2, 4)), 2)).toString();
        } else {
            return lastPayPeriod;
        }
    }
    /**
     * Layout of the receipt record sent back; the copy loops take only the first nine fields, so
     * unpaidyyyymm and hqtabian stay '0'-filled unless addReceiptToVector sets them.
     */
    String rpfield[] = {"rpNo", "policyNo",
        "effectiveDate", "payPeriod", "premium",
        "extraPrem", "currentStatus", "originalStatus",
        "mode", "unpaidyyyymm", "hqtabian"
    };
    /**
     * Field widths matching rpfield position by position, for 12+8+8+6+9+8+1+1+1+6+2 = 62
     * characters in all.
     */
    int rplen[] = {12, 8, 8, 6, 9, 8, 1, 1, 1, 6, 2};
    /**
     * Layout of the master record sent back; the copy loop fills only the first ten fields,
     * leaving the names, askForSaleID and firstPayDate to be set one by one.
     */
    String mfield[] = {"policyNo", "salesID", "payPeriod",
        "mode", "policyStatus1", "planCode",
        "effectiveDate", "insuredAge", "benefitRate",
        "branch", "firstName", "lastName", "askForSaleID", "firstPayDate"
    };
    int mlen[] = {8, 10, 6,
        1, 1, 4, 8, 2, 3, 3, 30, 30, 10, 8};
    /**
     * Sales ID of whoever asked for the receipt; an empty or blank value means the policy's own
     * salesID is used, otherwise addMasterToVector swaps the two.
     */
    String askForSaleID = "";
    String typeOfPol;

    /**
     * Returns status 0 with [vec, vPolicyErr] whenever the policy is skipped or fully handled, and
     * status -1 with an "Error :" message when any check or lookup throws, such as a lapse flag, a
     * policy that needs no receipt, or a failed remote call.
     */
    public Result getMasterReceipt(String poltyp, String pno, Vector pnos, Vector slids, String CA) {

        clearAsk = CA;
        vreturn = new Vector();
        vec = new Vector();
        typeOfPol = poltyp;
        System.out.println("in RteGetMasterReceipt......................." + poltyp + "  " + pno);
        try {
            // check UL Master Data
            if (!getRpMasterRecord(poltyp, pno, pnos, slids)) {
                vreturn.addElement(vec);
                vreturn.addElement(vPolicyErr);
                return new Result(vreturn, 0);
            }

            // Only the first character of the flag is tested, so an empty flag would throw
            // StringIndexOutOfBoundsException and come back as an error result.
            if (master.get("tabianLapseFlag").charAt(0) == 'Y') {
                throw new Exception(M.stou("\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9\u00e2\u00cd\u00b9\u00e0\u00a4\u00ca\u00cd\u00cd\u00a1\u00a8\u00d2\u00a1\u00b7\u00d0\u00e0\u00ba\u00d5\u00c2\u00b9\u00a2\u00d2\u00b4\u00bc\u00c5 \u00c3\u00d1\u00ba\u00e0\u00ba\u00d5\u00e9\u00c2\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9"));
            }

            if (inPolicyNotReq(master.get("policyNo"))) {
                throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00cd\u00c2\u00d9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00bd\u00e8\u00d2\u00c2\u00a2\u00d2\u00c2\u00e1\u00a8\u00e9\u00a7\u00e4\u00c1\u00e8\u00e0\u00ba\u00d4\u00a1\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8 \u00a4\u00c7\u00c3\u00c5\u00ba\u00cd\u00cd\u00a1\u00a1\u00e8\u00cd\u00b9"));
            }
            addMasterToVector(poltyp);
            // The entry after the master is either "Y", when the sales ID is already in slids, or
            // the sales details fetched for that ID and the master's branch; with a null slids
            // neither is added.
            if (askForSaleID.trim().length() > 0) {
                //check is have in Vector
                if (haveInVector(slids, askForSaleID)) {
                    vec.addElement("Y");
                } else {
                    if (slids != null) {
                        addSalesToVector(askForSaleID, master.get("branch"));
                    }
                }
            } else {
                //check is have in Vector
                if (haveInVector(slids, master.get("salesID"))) {
                    vec.addElement("Y");
                } else {
                    if (slids != null) {
                        addSalesToVector(master.get("salesID"), master.get("branch"));
                    }
                }
            }
            // The receipt goes last because addReceiptToVector may re-point rp and master while
            // following other status-D receipts.
            addReceiptToVector(poltyp);

        } catch (Exception e) {
            return new Result("Error :" + e.getMessage(), -1);
        }
        System.out.println("in RteGetMasterReceipt......................." + vec.size());
        vreturn.addElement(vec);

        vreturn.addElement(vPolicyErr);

        return new Result(vreturn, 0);
    }

    /**
     * Survives across calls on the same instance: the first 'F' move whose rpNo is all zeros is
     * reported as FF, and every later one as FH.
     */
    boolean readyForce = false;

    // returns { oldSalesID, newSalesID, reason code (FF, FH, OO, OH) }
    public String[] forceCase(String policyNo, String pp) throws Exception {
        Mrecord movebenefit = CFile.opens("movebenefit@cbranch");
        String ans[] = new String[]{"", "", ""};
        if (movebenefit.equal(policyNo)) {
            ans[0] = movebenefit.get("oldSalesID");
            ans[1] = movebenefit.get("newSalesID");

            if (movebenefit.get("moveType").charAt(0) == 'F') {

                // Twelve zeros in rpNo means the move has no receipt number yet; only that case
                // can yield FF.
                if (movebenefit.get("rpNo").compareTo("000000000000") == 0) {

                    if (readyForce) {
                        ans[2] = "FH";
                    } else {
                        ans[2] = "FF";
                    }
                } else {
                    ans[2] = "FH";
                }

                readyForce = true;
            } else if (movebenefit.get("moveType").charAt(0) == 'O') {
                // Type 'I' pay periods are first converted with changeYYYYMMtoYYMM so that the
                // two-character test below compares the same kind of value.
                if (typeOfPol.charAt(0) == 'I') {
                    pp = changeYYYYMMtoYYMM(policyNo, pp);
                }
                // String comparison on the first two characters: "05" gives OO because "02" sorts
                // before it, while "01" gives OH.
                if ("02".compareTo(pp.substring(0, 2)) <= 0) {
                    ans[2] = "OO";
                } else {
                    ans[2] = "OH";
                }
            } else {
                ans[0] = "";
                ans[1] = "";
            }
        }
        return ans;
    }

    /**
     * Positions at the first key not below policyNo + "U" and reports a match only if that
     * record's policyNo plus used flag is exactly policyNo + "U"; a record for the policy with any
     * other used value gives false.
     */
    private boolean inPolicyNotReq(String policyNo) throws Exception {
        Mrecord rpnotreq = CFile.opens("policynotreqrp@receipt");
        if (rpnotreq.equalGreat(policyNo + "U")) {
            if ((policyNo + "U").compareTo(rpnotreq.get("policyNo") + rpnotreq.get("used")) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact-key lookup on policy type, policy number and request date; returns an empty string
     * when no such ask exists.
     */
    private String askFor(String policyType, String pno, String rd) {
        if (rpaskfor.equal(policyType + pno + rd)) {
            return rpaskfor.get("askSaleID");
        }
        return "";
    }

    /**
     * A newer ask entry counts only while its receipt still exists in ulrctrl with the same
     * request date and a current status of N, W, A or X; otherwise an empty string is returned.
     */
    private String askForNew(String policyType, String pno, String pp) throws Exception {
        Mrecord rpctrl = null;
        // Key 1 is selected before the lookup because the match is on policy number plus pay
        // period.
        newrpaskfor.start(1);
        if (newrpaskfor.equal(pno + pp)) {
            if (policyType.charAt(0) == 'A') {
                rpctrl = CFile.opens("ulrctrl@universal");
            }
            if (rpctrl.equal(newrpaskfor.get("rpNo"))) {
                if (rpctrl.get("requestDate").compareTo(newrpaskfor.get("requestDate")) == 0) {
                    if ("NWAX".indexOf(rpctrl.get("currentStatus")) >= 0) {

                        return newrpaskfor.get("askSaleID");
                    }
                }
            }

        }
        return "";
    }
    /**
     * Passed to PublicRte.setRemote before each sales lookup; it is false here.
     */
    private boolean remote = false;
    /**
     * Reason code from forceCase (FF, FH, OO or OH); when not blank it overrides hqtabian in the
     * receipt record.
     */
    String tunpaid = "";
    /**
     * Receipt numbers of other status-D entries that getMonthOfAsk found for the same sales ID and
     * receipt flag; addReceiptToVector appends each of them as an extra group.
     */
    Vector vStatusD;

    /**
     * Second element of the returned vector: the result of the premium check, or an empty vector
     * when no check ran or the check passed.
     */
    Vector vPolicyErr;

    /**
     * Runs the sales-submit lookup in the blreceipt service; a non-zero status throws with the
     * returned value as message, otherwise that value is appended to vec as it is.
     */
    private void addSalesToVector(String saleID, String branch) throws Exception {
        PublicRte.setRemote(remote);
        Result re = PublicRte.getResult("blreceipt", "rte.bl.receipt.GetSaleSubmit", new String[]{saleID, branch});
        System.out.println("result of GetSaleSubmit ............." + re.status());
        if (re.status() != 0) {
            throw new Exception((String) re.value());
        }
        vec.addElement(re.value());
    }

    /**
     * Builds the 98-character master record: policy fields copied from master, the first pay date
     * from firstissue, the name from the name file, and the sales IDs after any forced move from
     * forceCase.
     */
    private void addMasterToVector(String poltyp) throws Exception {
        Rtemp rtemp = new Rtemp(mfield, mlen);
        tunpaid = "";
        // Filling with '0' first means every field that is skipped, such as mode for type 'I', is
        // sent as zeros.
        rtemp.set('0');
        for (int i = 0; i < mfield.length - 4; i++) {
            // mode is not taken for type I
            if (i != 3 || poltyp.charAt(0) != 'I') {
                rtemp.set(mfield[i], master.get(mfield[i]));
            }
        }
        // Falls back to the effective date when firstissue has no row for the policy or cannot be
        // opened.
        rtemp.set("firstPayDate", getFirstPayDate(master.get("policyNo"), master.get("effectiveDate")));
        if (nameMaster.equal(master.get("nameID"))) {
            rtemp.set("firstName", nameMaster.get("firstName"));
            rtemp.set("lastName", nameMaster.get("lastName"));
        } else {
            // A missing name record gives single-space names rather than leaving the zero fill.
            rtemp.set("firstName", " ");
            rtemp.set("lastName", " ");
        }
        // forceCase is keyed on the receipt's policy and pay period, so rp must already point at
        // the right receipt; a found move replaces askForSaleID with the old sales ID and keeps
        // its reason code for hqtabian.
        String answer[] = forceCase(rp.get("policyNo"), rp.get("payPeriod"));
        if (answer[0].trim().length() != 0) {
            askForSaleID = answer[0];
            tunpaid = answer[2];
        }
        //add askForSaleID to master

        if (askForSaleID.trim().length() > 0) {
            rtemp.set("askForSaleID", rtemp.get("salesID"));
            rtemp.set("salesID", askForSaleID);
        } else {
            rtemp.set("askForSaleID", "0000000000");
        }
        vec.addElement(rtemp.getBytes());
    }

    /**
     * Appends the current receipt, then its riders, then one group for each other status-D receipt
     * found by getMonthOfAsk, each group being master, sales details, receipt and riders, with "Y"
     * markers before the first group and after each one.
     */
    private void addReceiptToVector(String poltyp) throws Exception {
        // Reset here because getMonthOfAsk fills it during this same call.
        vStatusD = new Vector();
        Rtemp rtemp = new Rtemp(rpfield, rplen);
        rtemp.set('0');
        for (int i = 0; i < rpfield.length - 2; i++) {
            // extraPrem and mode are not taken for type I
            if ((i != 5 && i != 8) || poltyp.charAt(0) != 'I') {
                rtemp.set(rpfield[i], rp.get(rpfield[i]));
            }
        }
        System.out.println("clearAsk----------------------" + clearAsk);
        // In 'O' mode the unpaid month is filled in and hqtabian stays zeros; otherwise HH or YY
        // reason codes go to hqtabian, and a forced-move code from tunpaid replaces YY.
        if (clearAsk.charAt(0) == 'O') {
            rtemp.set("unpaidyyyymm", getMonthOfAsk(poltyp, rp.get("rpNo"), rp.get("requestDate")));
        } else if (rp.get("reasonCode").compareTo("HH") == 0) {
            rtemp.set("hqtabian", "HH");
        } else {
            if (rp.get("reasonCode").compareTo("YY") == 0) {
                rtemp.set("hqtabian", "YY");
            }
            if (tunpaid.trim().length() > 0) {
                rtemp.set("hqtabian", tunpaid);

            }
        }
        vec.addElement(rtemp.getBytes());
        if (rprider != null) {
            // Rider rows share the receipt's rpNo; the cursor starts at the first key not below it
            // and stops at the first row with another rpNo.
            boolean b = rprider.equalGreat(rp.get("rpNo"));
            while (b) {
                if (rp.get("rpNo").compareTo(rprider.get("rpNo")) == 0) {
                    System.out.println("rpno rider ------------------------>" + rp.get("rpNo"));
                    vec.addElement(rprider.copy().getBytes());
                    b = rprider.next();
                } else {
                    break;
                }
            }
        }
        if (vStatusD.size() > 0) {
            vec.add("Y");
            for (int i = 0; i < vStatusD.size(); i++) {
                // rp is re-pointed at each status-D receipt, so after this loop it no longer holds
                // the receipt that was passed in.
                if (rp.equal((String) vStatusD.elementAt(i))) {

                    Rtemp rt = new Rtemp(rpfield, rplen);
                    rt.set('0');
                    // addMasterToVector runs again only when the policy's master is found; it
                    // reads rp, now the status-D receipt, for the forced-move check.
                    if (master.equal(rp.get("policyNo"))) {
                        addMasterToVector(poltyp);
                        addSalesToVector(master.get("salesID"), master.get("branch"));
                    }
                    for (int j = 0; j < rpfield.length - 2; j++) {
                        if ((j != 5 && j != 8) || poltyp.charAt(0) != 'I') {
                            rt.set(rpfield[j], rp.get(rpfield[j]));
                        }
                    }
                    vec.addElement(rt.getBytes());
                    if (rprider != null) {
                        boolean b = rprider.equalGreat(rp.get("rpNo"));
                        while (b) {
                            if (rp.get("rpNo").compareTo(rprider.get("rpNo")) == 0) {
                                vec.addElement(rprider.copy().getBytes());
                                b = rprider.next();
                            } else {
                                break;
                            }
                        }
                    }
                    vec.add("Y");
                }
            }
        }
    }

    /**
     * Returns the month the ask belongs to. It returns "000000" when nothing matches or any error
     * occurs, because exceptions are swallowed. A next-month file that cannot be opened is skipped.
     */
    private String getMonthOfAsk(String poltyp, String rpno, String requestdate) {
        // The first six characters of the request date name the month file; characters from
        // position 6 on are the day.
        String fmonth = requestdate.substring(0, 6);
        String curRpno = rpno;
        System.out.println("fmonth ===================" + fmonth + "-----------------------------" + requestdate + poltyp + rpno);
        try {
            // requests from the 20th on belong to the next month
            if (M.ctoi(requestdate.substring(6)) >= 20) {
                String nmonth = DateInfo.nextMonth(requestdate.substring(0, 6)).substring(0, 6);
                Mrecord ucdetail = openDetail("ucdetail" + nmonth + "@cbranch");
                if (ucdetail != null) {
                    ucdetail.start(1);
                }
                // Key 1 is policy type plus receipt number; a missing next-month file leaves
                // ucdetail null and skips this block.
                if (ucdetail != null && ucdetail.equal(poltyp + rpno)) {
                    if (ucdetail.get("currentStatus").charAt(0) == 'O') {
                        return nmonth;
                    } else if (ucdetail.get("currentStatus").charAt(0) == 'M') {
                        if (ucdetail.get("debtBook").trim().length() > 10) {
                            // For status M the month comes from characters 4 to 10 of debtBook,
                            // but only when the trimmed debtBook is longer than ten characters;
                            // otherwise the search moves on to the request month.
                            return ucdetail.get("debtBook").substring(4, 10);
                        }
                    } else if (ucdetail.get("currentStatus").charAt(0) == 'D') {
                        // For status D the file is re-keyed on index 0 and every row with the same
                        // salesID plus receiptFlag is scanned; other status-D receipt numbers are
                        // added to vStatusD.
                        String key = ucdetail.get("salesID") + ucdetail.get("receiptFlag");
                        ucdetail.start(0);
                        boolean c = ucdetail.equalGreat(key);
                        while (c) {
                            if (key.compareTo(ucdetail.get("salesID") + ucdetail.get("receiptFlag")) == 0) {
                                if (ucdetail.get("currentStatus").charAt(0) == 'D') {
                                    // A number is skipped if it equals the original receipt or the
                                    // one just added, so only repeats of that one number are
                                    // dropped: rows A, B, B, C with A as the original add B and C.
                                    if (curRpno.compareTo(ucdetail.get("rpNo")) != 0 && rpno.compareTo(ucdetail.get("rpNo")) != 0) {
                                        vStatusD.addElement(ucdetail.get("rpNo"));
                                        rpno = ucdetail.get("rpNo");
                                    }
                                }
                                c = ucdetail.next();
                            } else {
                                break;
                            }

                        }
                        System.out.println("month +++++++++++++++++++" + nmonth + "----------------" + vStatusD.size());

                        return nmonth;
                    }
                }
                if (ucdetail != null) {
                    ucdetail.close();
                }
            }
            // Unlike the next-month file, the request month's file must open; a failure lands in
            // the empty catch and gives "000000".
            Mrecord ucdetail = CFile.opens("ucdetail" + fmonth + "@cbranch");
            ucdetail.start(1);
            if (ucdetail.equal(poltyp + rpno)) {
                if (ucdetail.get("currentStatus").charAt(0) == 'O') {
                    return fmonth;
                } else if (ucdetail.get("currentStatus").charAt(0) == 'M') {
                    if (ucdetail.get("debtBook").trim().length() > 10) {
                        return ucdetail.get("debtBook").substring(4, 10);
                    }
                } else if (ucdetail.get("currentStatus").charAt(0) == 'D') {
                    String key = ucdetail.get("salesID") + ucdetail.get("receiptFlag");
                    ucdetail.start(0);
                    boolean c = ucdetail.equalGreat(key);
                    while (c) {
                        if (key.compareTo(ucdetail.get("salesID") + ucdetail.get("receiptFlag")) == 0) {
                            if (ucdetail.get("currentStatus").charAt(0) == 'D') {
                                if (curRpno.compareTo(ucdetail.get("rpNo")) != 0 && rpno.compareTo(ucdetail.get("rpNo")) != 0) {
                                    vStatusD.addElement(ucdetail.get("rpNo"));
                                    rpno = ucdetail.get("rpNo");
                                }
                            }
                            c = ucdetail.next();
                        } else {
                            break;
                        }

                    }
                }
                System.out.println("fmonth +++++++++++++++++++" + fmonth + "----------------" + vStatusD.size());

                // Any match in the request month returns that month, except status M with a long
                // enough debtBook, which returns the month taken from debtBook.
                return fmonth;
            }
            ucdetail.close();

        } catch (Exception e) {
        }
        return "000000";
    }

    /**
     * Returns null instead of throwing, so a next-month file that does not exist yet does not stop
     * the search.
     */
    private Mrecord openDetail(String name) {
        try {
            return CFile.opens(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Exact string match against each element; a null or empty list never matches, and every
     * element is cast to String.
     */
    private boolean haveInVector(Vector slids, String saleID) {
        if (slids == null || slids.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < slids.size(); i++) {
                if (saleID.compareTo((String) slids.elementAt(i)) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets vPolicyErr, then for a 'U' policy positions rp on the receipt number, finds who asked
     * for it and checks its status against clearAsk. It returns false without opening the master
     * when the policy is already in pnos or the premium check holds it back, and true once master
     * and the name file are ready.
     */
    public boolean getRpMasterRecord(String poltyp, String pno, Vector pnos, Vector slids) throws Exception {

        vPolicyErr = new Vector();

        if (poltyp.charAt(0) == 'U') {
            rp = CFile.opens("ulrctrl@universal");
            rp.equal(pno);
            // The older ask file is checked first under type "O" and the receipt's request date;
            // the newer file is consulted only when that gives an empty ID.
            askForSaleID = askFor("O", pno, rp.get("requestDate"));
            if (askForSaleID.trim().length() == 0) {
                askForSaleID = askForNew("A", rp.get("policyNo"), rp.get("payPeriod"));
            }
            // Status letters are matched with indexOf on the whole status string, so an empty
            // status would pass either check.
            if (clearAsk.charAt(0) == 'N') {
                if ("NAXU".indexOf(rp.get("currentStatus")) < 0) {
                    throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7  (") + rp.get("currentStatus") + ")");
                }
            }
                if (clearAsk.charAt(0) == 'O') {
                    if ("OMDU".indexOf(rp.get("currentStatus")) < 0) {
                        throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7  (") + rp.get("currentStatus") + ")");
                    }
                }
                rprider = CFile.opens("ulrprider@universal");
                // A policy the caller already listed only gets its number, a "Y" marker and the
                // receipt entries; false stops getMasterReceipt from adding the master again.
                if (haveInVector(pnos, rp.get("policyNo"))) {
                    vec.addElement(rp.get("policyNo"));
                    vec.addElement("Y");
                    addReceiptToVector(poltyp);
                    return false;
                }
                // The premium check is skipped in 'O' mode and for receipts whose reason code is
                // HH or YY.
                if (clearAsk.charAt(0) != 'O') {
                    if (rp.get("reasonCode").compareTo("HH") != 0 && rp.get("reasonCode").compareTo("YY") != 0) {
                        if (checkMasterForSubmit("U", rp.get("policyNo"), DateInfo.sysDate())) {
                            return false;
                        }
                    }
                }
                master = CFile.opens("universallife@universal");
                //check this master for ulpremiumholiday
                ulholiday = CFile.opens("ulpremiumholiday@universal");

        }

        // rp's policy number must exist in master; otherwise an exception ends the request.
        if (!master.equal(rp.get("policyNo"))) {
            throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8"));
        }

        // The name file is opened again through Masic, and a null handle or a non-zero lastError
        // throws.
        nameMaster = Masic.opens("name@mstperson");
        if (nameMaster != null && nameMaster.lastError() == 0) {
        } else {
            throw new Exception("Can not open name@mstperson");
        }

        return true;

    }

    /**
     * Calls CheckUlPayPremium in the bluniversal service and keeps its vector as vPolicyErr; the
     * first element is a String array whose third and fourth entries hold status letters. It
     * returns true to hold the policy back, and clears vPolicyErr when the third entry starts with
     * 'P' and the policy is not held.
     */
    public boolean checkMasterForSubmit(String typeOfPol, String policyNo, String sysDate) throws Exception {

        System.out.println("before rte.bl.universal.service.renew.CheckULPayPremium.........................................");
        Result R0 = PublicRte.getResult("bluniversal", "rte.bl.universal.service.renew.CheckUlPayPremium", new String[]{typeOfPol, policyNo, sysDate, "N" , "P"});
        System.out.println("after rte.bl.universal.service.renew.CheckULPayPremium..........................." + R0.status());

        if (R0.status() != 0) {
            throw new Exception((String) R0.value());
        }

        vPolicyErr = (Vector) R0.value();
        String a[] = (String[]) vPolicyErr.elementAt(0);
        // P with R holds the policy only when the second element has more than one entry; with one
        // entry it falls through, gets cleared below and returns false.
        if (a[2].charAt(0) == 'P' && a[3].charAt(0) == 'R') {
            Vector v = (Vector) vPolicyErr.elementAt(1);
            String t = "0000";
            if (v.size() > 1) {
                return true;
            }
        }
        if ("P".indexOf(a[2].charAt(0)) >= 0) {
            vPolicyErr.removeAllElements();
        } else {
            // Example: a third entry "H" returns true, and so does any third entry, other than P,
            // whose companion fourth entry starts with 'R'; all other letters return false and
            // leave vPolicyErr as the check returned it.
            if ("AHRS".indexOf(a[2].charAt(0)) >= 0 || "R".indexOf(a[3].charAt(0)) >= 0) {
                return true;
            }
        }

        return false;
    }

    public String getMasterRpRecord(String poltyp, String pno) throws Exception {

        if (poltyp.charAt(0) == 'U') {
            master = CFile.opens("universallife@universal");
            if (!master.equal(pno)) {
                throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8"));
            }

            rp = CFile.opens("ulrctrl@universal");
            //check this master for ulpremiumholiday
            ulholiday = CFile.opens("ulpremiumholiday@universal");

        }
        if (inPolicyNotReq(master.get("policyNo"))) {
            throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00cd\u00c2\u00d9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00bd\u00e8\u00d2\u00c2\u00a2\u00d2\u00c2\u00e1\u00a8\u00e9\u00a7\u00e4\u00c1\u00e8\u00e0\u00ba\u00d4\u00a1\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8 \u00a4\u00c7\u00c3\u00c5\u00ba\u00cd\u00cd\u00a1\u00a1\u00e8\u00cd\u00b9"));
        }
        if ("IB".indexOf(master.get("policyStatus1")) < 0) {
            throw new Exception(M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00ca\u00b6\u00d2\u00b9\u00d0\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7 ( ") + master.get("policyStatus1") + " )");
        }

        if ("XD".indexOf(master.get("policyStatus2")) >= 0) {
            throw new Exception(M.stou("\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00ca\u00b6\u00d2\u00b9\u00d0\u00b7\u00d5\u00e82 \u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7 (") + master.get("policyStatus2") + ")");
        }

        nameMaster = Masic.opens("name@mstperson");
        if (nameMaster != null && nameMaster.lastError() == 0) {
        } else {
            throw new Exception("Can not open name@mstperson");
        }
        return poltyp;
    }

    /**
     * Reserves the next pay periods, sends them with any pre-built receipt to
     * RteUpdatePrintRpByRequestUL, and returns the updated receipts, with status 1 and the message
     * on any failure.
     */
    public Result getMasterReceiptForPrint(String poltyp, String pno, String fupd, String fpp, byte reBytes[], String branch, String prePerson) {

        try {
            System.out.println("ddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd");
            Vector vForPol = new Vector(), vForIfol;

            // Only type 'U' creates the reservation helper and opens master and ulholiday; these
            // steps read master afterwards.
            RpReserved rpServed = null;
            if (poltyp.charAt(0) == 'U') {
                rpServed = new ULRpReserved();
                master = CFile.opens("universallife@universal");
                ulholiday = CFile.opens("ulpremiumholiday@universal");
            }

            // an 8-character user id carries the version flag in its last character
            String oldVersion = "N";
            System.out.println("bingo bingo...............userid......." + prePerson);
            // Example: "12345678" becomes user "1234567" with version flag "8"; a flag starting
            // with 'N' takes the three-argument nextPayPeriod, and any other flag the
            // four-argument form with true.
            if (prePerson.trim().length() == 8) {
                oldVersion = prePerson.substring(7);
                prePerson = prePerson.substring(0, 7);
            }
            System.out.println("bingo bingo......................" + oldVersion);

            // A reBytes of length 0 or 1 is treated as no pre-built receipt and is not sent.
            if (reBytes.length > 1) {
                vForPol.addElement(reBytes);
                if (oldVersion.charAt(0) == 'N') {
                    vForIfol = rpServed.nextPayPeriod(pno, fupd, fpp);
                } else {
                    vForIfol = rpServed.nextPayPeriod(pno, fupd, fpp, true);
                }
            } else {
                vForIfol = rpServed.nextPayPeriod(pno, fupd, fpp, true);
            }
            Record rlast;
            for (int i = 0; i < vForIfol.size(); i++) {
                rlast = (Record) vForIfol.elementAt(i);
                // Periods whose premium compares equal to "0" through M.cmps are left out of what
                // gets printed.
                if (M.cmps(rlast.get("premium"), "0") == 0) {
                    continue;
                } else {
                    vForPol.addElement(rlast.copy().getBytes());
                }

            }
            System.out.println("before RteUpdatePrintRpByRequestUL...........................................");
            Result R0 = PublicRte.getResult("bluniversal", "rte.bl.universal.receipt.RteUpdatePrintRpByRequestUL", new Object[]{poltyp, vForPol, branch, prePerson});
            System.out.println("result from RteUpdatePrintRpByRequestUL........" + R0.status());
            if (R0.status() != 0) {
                throw new Exception((String) R0.value());
            }

            // The reserved periods are no longer needed, so the same vector is emptied and reused
            // for the output.
            vForIfol.removeAllElements();
            Vector vUpdated = (Vector) R0.value();

            // A local rp that hides the field: a copy of the current month's record layout,
            // reloaded from each returned byte array.
            Record rp = crpserved.copy();
            {
                rprider = CFile.opens("ulrprider@universal");
            }
            for (int i = 0; i < vUpdated.size(); i++) {
                rp.putBytes((byte[]) vUpdated.elementAt(i));
                if (rp.get("typeOfPolicy").charAt(0) == 'U') {
                    Vector vRider = new Vector();
                    boolean b = rprider.equalGreat(rp.get("rpNo"));
                    while (b) {
                        if (rp.get("rpNo").compareTo(rprider.get("rpNo")) == 0) {
                            vRider.addElement(rprider.get("riderText"));
                            b = rprider.next();
                        } else {
                            break;
                        }
                    }
                    // The rider texts of the receipt decide the tax-reducible amount, and
                    // extraPrem is overwritten with premium minus that amount.
                    String reducedTax = Receipt.canReduceTaxUL(vRider);
                    rp.set("extraPrem", M.subnum(rp.get("premium"), reducedTax));
                    rp.set("agent", "");
                    if (master.equal(rp.get("policyNo"))) {
                        // agent is reused to carry "M", or the insured's sex when name and person
                        // records are found, followed by the insured age and policyStatus1.
                        rp.set("agent", "M" + master.get("insuredAge") + master.get("policyStatus1"));
                        if (nameMaster.equal(master.get("nameID")) && personMaster.equal(nameMaster.get("personID"))) {
                            rp.set("agent", personMaster.get("sex") + master.get("insuredAge") + master.get("policyStatus1"));
                        }
                    }

                }

                vForIfol.addElement(rp.copy().getBytes());
            }

            return new Result(vForIfol, 0);
        } catch (Exception e) {
            return new Result(e.getMessage(), 1);
        }
    }

    /**
     * Lists the policy's open receipts and, when nextPay starts with 'N', the next pay period and
     * its rider figures. On success the result is [policy info, next-period record, rider code
     * labels, receipt records], with the middle two present only when nextPay starts with 'N';
     * every failure returns status 1 with the message.
     */
    public Result getMasterReceiptForPrint(String poltyp, String pno, String nextPay) {
        // Local layouts that hide the fields of the same names: 79-character receipt rows and a
        // 175-character policy record.
        String rpfield[] = {"rpNo",
            "payPeriod", "premium",
            "currentStatus", "originalStatus",
            "mode", "reqPerson", "requestDate"
        };
        int rplen[] = {12, 6, 9, 1, 1, 1, 40, 8};
        String mfield[] = {"policyNo", "mode", "effectiveDate",
            "sum", "name" , "nextPeriod" , "premium" , "tppremium" , "branch" , "invalid" , "rdprem" , "extrapm" , "newEffectiveDate" , "payPeriod"};
        int mlen[] = {8, 1, 8, 9, 80, 6, 9 /*premium*/ , 9 /*tppremium*/ , 3 , 1 , 9 , 9 , 8 , 4};
        
        try {
            String masterRpDetail = getMasterRpRecord(poltyp, pno);
            bsale = new BraSales();
            // Key 1 must be active before the scan, since the loop below reads receipts by policy
            // number.
            if (rp.start(1) == false) {
                throw new Exception("Can not Startkey 1 " + rp.name() + " Error == " + M.itoc(rp.lastError()));
            }

            RpReserved rpServed = null;
            if (masterRpDetail.charAt(0) == 'U') {
                rpServed = new ULRpReserved();
            }


            Vector vForIfol = new Vector();
            Rtemp rtemp = new Rtemp(rpfield, rplen);
            rtemp.set('0');
            String firstPeriod = master.get("payPeriod");
            boolean b = rp.equalGreat(pno);
            while (b) {
                rtemp.set('0');
                if (pno.compareTo(rp.get("policyNo")) == 0) {
                    // Any status-K receipt for the policy stops the listing with an exception
                    // naming its rpNo and pay period.
                    if (rp.get("currentStatus").charAt(0) == 'K') {
                        if (masterRpDetail.charAt(0) == 'I') {
                            throw new Exception(M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00bd\u00d2\u00a1\u00e0\u00aa\u00e7\u00a4/\u00ba\u00d1\u00b5\u00c3\u00e0\u00a4\u00c3\u00b4\u00d4\u00b5 \u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2 \u00e3\u00ba\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8") + rp.get("rpNo") + M.stou("  \u00a7\u00c7\u00b4\u00aa\u00d3\u00c3\u00d0  ") + rp.get("payPeriod").substring(4) + "/" + rp.get("payPeriod").substring(0, 4));
                        } else {
                            throw new Exception(M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00bd\u00d2\u00a1\u00e0\u00aa\u00e7\u00a4/\u00ba\u00d1\u00b5\u00c3\u00e0\u00a4\u00c3\u00b4\u00d4\u00b5 \u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2 \u00e3\u00ba\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8") + rp.get("rpNo") + M.stou("  \u00a7\u00c7\u00b4\u00aa\u00d3\u00c3\u00d0  ") + rp.get("payPeriod").substring(0, 2) + "/" + rp.get("payPeriod").substring(2));
                        }
                    } else if ("NAXUOD".indexOf(rp.get("currentStatus")) >= 0) {
                        rtemp.set("rpNo", rp.get("rpNo"));
                        rtemp.set("payPeriod", rp.get("payPeriod"));
                        // firstPeriod ends as the greatest pay period among listed receipts whose
                        // original status is neither A nor X, starting from the master's
                        // payPeriod; it is the period from which the next one is reserved.
                        if (firstPeriod.compareTo(rp.get("payPeriod")) < 0 && "AX".indexOf(rp.get("originalStatus")) < 0) {
                            firstPeriod = rp.get("payPeriod");
                        }
                        rtemp.set("premium", M.setlen(rp.get("premium"), 9));
                        rtemp.set("currentStatus", rp.get("currentStatus"));
                        rtemp.set("originalStatus", rp.get("originalStatus"));
                        rtemp.set("mode", rp.get("mode"));
                        rtemp.set("requestDate", rp.get("requestDate"));
                        if (rtemp.get("requestDate").compareTo("00000000") != 0) {
                            // The request person is looked up only when the request date is not
                            // all zeros.
                            rtemp.set("reqPerson", getRequestPerson(master.get("branch"), rp.get("rpNo"), rp.get("requestDate"), masterRpDetail));
                        } else {
                            rtemp.set("reqPerson", " ");
                        }
                        vForIfol.addElement(rtemp.copy().getBytes());
                    }

                } else {
                    break;
                }
                b = rp.next();
            }
            System.out.println("rp served----- 1 ------------------" + vForIfol.size());

            Rtemp policyInfo = new Rtemp(mfield, mlen);
            policyInfo.set("policyNo", master.get("policyNo"));
            if (masterRpDetail.charAt(0) != 'I') {
                policyInfo.set("mode", master.get("mode"));
            }
            policyInfo.set("effectiveDate", master.get("effectiveDate"));
            policyInfo.set("sum", M.setlen(master.get("sum"), 9));
            policyInfo.set("premium" , master.get("regularPremium")) ;
            policyInfo.set("branch" , master.get("branch")) ;
            policyInfo.set("invalid" , " ") ;
            policyInfo.set("payPeriod" , master.get("payPeriod")) ;
            if (nameMaster.equal(master.get("nameID"))) {
                policyInfo.set("name", Prename.getAbb(nameMaster.get("preName").trim()) 
                        + nameMaster.get("firstName").trim() + " " + nameMaster.get("lastName").trim());
            } else {
                policyInfo.set("name", " ");
            }

            String strRider = "";
            if (nextPay.charAt(0) == 'N') {
                System.out.println("before nextPayPeriod from rpserved................................");
                // Only the first reserved record is used; the rider text read after the call
                // supplies the codes and premium sums below.
                Vector vForNextPeriod = rpServed.nextPayPeriod(master.get("policyNo"), firstPeriod, "1");
                System.out.println("after  nextPayPeriod from rpserved................................");

                strRider = ((RpReserved) rpServed).getRider();
                String temp[] = splitRider(strRider);
                Record r = (Record) vForNextPeriod.elementAt(0);

                policyInfo.set("nextPeriod", r.get("payPeriod"));

                // This overwrites the regularPremium set above with the next period's premium.
                policyInfo.set("premium", r.get("premium"));

                vForIfol.insertElementAt(r.copy().getBytes(), 0);
                // Index 1 holds a String array of rider labels, not a byte record, so readers must
                // tell entries apart by position.
                vForIfol.insertElementAt(temp, 1);
                System.out.println("strRider<><><><><><><><><>*********************" + strRider);
                if (strRider.length() > 0) {
                    policyInfo.set("tppremium", getTpPrem(strRider));
                } else {
                    policyInfo.set("tppremium", "000000000");
                }
                String rextPrem[] = getRiderAndExtraPrem(strRider);
                policyInfo.set("rdprem", M.setlen(rextPrem[0], 9));
                policyInfo.set("extrapm", M.setlen(rextPrem[1], 9));
                //get newEffectiveDate by policyNo
                String date = getLastEffectiveDate(policyInfo.get("policyNo"));
                if (date.trim().length() == 0) {
                    date = policyInfo.get("effectiveDate");
                }
                policyInfo.set("newEffectiveDate", date);

            }
            System.out.println("rp served------ 2 -----------------" + vForIfol.size());
            // Inserted last so that it ends up in front of the next-period record and the rider
            // labels.
            vForIfol.insertElementAt(policyInfo.copy().getBytes(), 0);
            System.out.println("rp served------- 3 ----------------" + vForIfol.size());

            return new Result(vForIfol, 0);
        } catch (Exception e) {
            return new Result(e.getMessage(), 1);
        }
    }

    /**
     * Scans every premium holiday row for the policy and keeps the newEffectiveDate of the last
     * one; returns an empty string when there is none.
     */
    private String getLastEffectiveDate(String policyNo) {
        String date = "";
        boolean b = ulholiday.equalGreat(policyNo);
        while (b) {
            if (policyNo.compareTo(ulholiday.get("policyNo")) == 0) {
                date = ulholiday.get("newEffectiveDate");
                b = ulholiday.next();
            } else {
                break;
            }
        }
        return date;
    }

    /**
     * Characters 15 to 24 of the rider header; the caller calls this only for a non-empty rider
     * string.
     */
    private String getTpPrem(String strRider) {
        return strRider.substring(15, 15 + 9);
    }

    // rider text: 24-character header, then 18-character entries of code(3), premium(9), extra premium(6)
    private String[] getRiderAndExtraPrem(String strRider) {
        // Starts with the header's six-character extra premium at positions 9 to 15, then adds
        // each entry's premium and extra premium.
        String extraPrem = "000000";
        String rextPrem[] = new String[2];
        String rprem = "000000000";
        if (strRider.length() > 0) {
            extraPrem = M.addnum(extraPrem, strRider.substring(9, 15));
        }
        System.out.println("strRider............................................." + strRider.length());
        int c = 6 + 9 + 9;
        // Example: a 60-character string has entries at 24 and 42, so c goes 24, 42, 60 and the
        // loop runs twice.
        while (c < strRider.length()) {
            rprem = M.addnum(rprem, strRider.substring(c + 3, c + 3 + 9));
            extraPrem = M.addnum(extraPrem, strRider.substring(c + 3 + 9, c + 3 + 9 + 6));
            c += 18;
            System.out.println("len...................." + c);
        }
        rextPrem[0] = rprem;
        rextPrem[1] = extraPrem;
        return rextPrem;
    }

    /**
     * Returns display labels: one fixed label when the trimmed text is under 15 characters,
     * otherwise "Regular", "Top-Up" and the 3-character code of each 18-character entry.
     */
    private String[] splitRider(String strRider) {
        //{code| code| code| code| code| code |..}
        if (strRider.trim().length() < 15) {
            String s[] = {M.stou("\u00aa\u00c7")};
            return s;
        }

        // Example: 60 characters gives (60 - 24) / 18 + 2 = 4 labels; integer division drops a
        // trailing partial entry.
        int a = strRider.length();
        a -= 24;
        a /= 18;
        a += 2;
        String strCode[] = new String[a];
        strCode[0] = M.stou("Regular");
        strCode[1] = "Top-Up";
        for (int i = 2; i < a; i++) {
            strCode[i] = strRider.substring(24 + ((i - 2) * 18), 24 + ((i - 2) * 18) + 3);
        }
        return strCode;
    }

    private String getRequestPerson(String branch, String rpNo, String requestDate, String poltyp) {
        try {
            String receiptFlag = "";

            if (poltyp.charAt(0) == 'I') {
                receiptFlag = "IX";
            } else {
                receiptFlag = "OWZ";
            }

            String nextYYYYMM = "";
            // requests from the 20th on are looked up in the next month first, when its file is there
            if (requestDate.substring(6).compareTo("20") >= 0
                    && CFile.isFileExist("ask" + DateInfo.nextMonth(requestDate.substring(0, 6)).substring(0, 6) + "@cbranch")) {
                nextYYYYMM = DateInfo.nextMonth(requestDate.substring(0, 6)).substring(0, 6);
                Mrecord ask = CFile.opens("ask" + nextYYYYMM + "@cbranch");
                System.out.println("yyyymm == " + nextYYYYMM + "  " + branch);
                ask.start(2);
                boolean equal = ask.equal(branch + rpNo);
                while (equal) {
                    // Rows with the same branch and rpNo but a flag outside the set are passed
                    // over; the first row with another key ends the scan.
                    if ((branch + rpNo).compareTo(ask.get("branch") + ask.get("rpNo")) == 0) {
                        if (receiptFlag.indexOf(ask.get("receiptFlag")) >= 0) {
                            return getDepNoAndName(ask.get("askSaleID"));
                        }
                    } else {
                        break;
                    }
                    equal = ask.next();
                }
            }
            Mrecord ask = CFile.opens("ask" + requestDate.substring(0, 6) + "@cbranch");
            System.out.println("yyyymm == " + ask.name());
            ask.start(2);
            boolean equal = ask.equal(branch + rpNo);
            while (equal) {
                if ((branch + rpNo).compareTo(ask.get("branch") + ask.get("rpNo")) == 0) {
                    if (receiptFlag.indexOf(ask.get("receiptFlag")) >= 0) {
                        return getDepNoAndName(ask.get("askSaleID"));
                    }
                } else {
                    break;
                }
                equal = ask.next();
            }
            return "00000 ";
        } catch (Exception e) {
            System.out.println("Error In RteGetMasterReceipt : search requestPerson : " + e.getMessage());
            return "00000 ";
        }
    }

    /**
     * bsale must have been created by the caller; any lookup failure gives "xxxxx ".
     */
    private String getDepNoAndName(String saleID) {
        try {
            bsale.getBySalesID(saleID);
            return bsale.getSnRec("depositNo") + " " + bsale.getSnRec("firstName");
        } catch (Exception e) {
            return "xxxxx ";
        }
    }

    /**
     * Returns firstPayDate from firstissue, or the effective date passed in when no row exists or
     * the file fails to open.
     */
    private String getFirstPayDate(String policyNo, String effectiveDate) {
        try {
            Mrecord issue = CFile.opens("firstissue@mstpolicy");
            if (!issue.equal(policyNo)) {
                return effectiveDate;
            } else {
                return issue.get("firstPayDate");
            }

        } catch (Exception e) {
            return effectiveDate;
        }


    }
}
