/*
 * Remote service that, for command 1, gathers the data for one rpNo. That covers its ulrctrl
 * record, the policy holder's name and policy details, its rider text lines, and the policy's
 * top-up transactions for the given system date. result returns these as an array of four Vectors
 * in a fixed order; any other command returns null.
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.Mrecord;

import rte.Mrte;

import utility.cfile.CFile;
import utility.support.AccDateInfo;

public class RteTpPayPremium extends Mrte{

    final int opCode = 1;

    /**
     * Accepts any parameter object. result casts it to Object[] with an Integer command first and,
     * for command 1, three Strings: rpNo, branch and system date.
     */
    public boolean paramOK(Object obj){
        return true;
    }

    public Object result(Object params) throws Exception {
        System.out.println(" -----------------------------  Start RteTpPayPremium --------------------------  ");
        Object[] tmp = null;
        int cmdNo;
        Object[] param = (Object[]) params;
        cmdNo = ((Integer) param[0]).intValue();
        System.out.println(" --- >>> op :" + cmdNo);
        switch (cmdNo) {
            case 1 :
                String rpNo = (String) param[1];
                System.out.println(" -- >> rpNo "+ rpNo);

                String branch = (String) param[2];
                System.out.println(" --- >> branch "+ branch);

                String sysDate = (String) param[3];
                System.out.println(" --- >> sysDate "+ sysDate);

                return getDetailByRpNo(rpNo, branch, sysDate);
        }

        return tmp;
    }

    /**
     * When rpNo is not in ulrctrl, all four vectors come back empty; otherwise vRp and vMaster get
     * one entry each. Rider lines are read from the position equalGreat(rpNo) gives, for as long
     * as the record's rpNo still matches, and each line is trimmed.
     */
    Object[] getDetailByRpNo(String rpNo, String branch, String sysDate) throws Exception {

        Vector vRp = new Vector();
        Vector vRprider = new Vector();
        Vector vMaster = new Vector();
        Vector vTpf = new Vector();

        Mrecord rp = CFile.opens("ulrctrl@universal");//master file
        Mrecord rprider = CFile.opens("ulrprider@universal");//rider file


        if (rp.equal(rpNo)) {

            String[] content = new String[] {
            					 rp.get("policyNo"), rp.get("effectiveDate"),
            					 rp.get("effectiveDateThisPeriod"), rp.get("payPeriod"),
                                 rp.get("premium"), rp.get("sysDate"),
                                 rp.get("currentStatus"), rp.get("mode"),
                                 rp.get("printedDate"), rp.get("submitBranch"),
                                 rp.get("userID")
            };
            vRp.add(content);

            vMaster.add(getNameByPolicyNo(rp.get("policyNo")));

            for (boolean found = rprider.equalGreat(rp.get("rpNo"));
                found && rprider.get("rpNo").equals(rp.get("rpNo"));
                found = rprider.next()) {

                vRprider.add(rprider.get("riderText").trim());
            }

            // The top-up lookup uses the caller's sysDate argument, not the sysDate field of the
            // ulrctrl record.
            vTpf = doUniversalTopup("1", rp.get("policyNo"), branch, sysDate);

        }

        System.out.println(" vMaster.size()  = " + vMaster.size());
        System.out.println(" vRp.size()      = " + vRp.size());
        System.out.println(" vRprider.size() = " + vRprider.size());
        System.out.println(" vTpf.size() = " + vTpf.size());

        // Callers index by position: 0 holds name and policy data, 1 the ulrctrl fields, 2 the
        // rider texts and 3 the top-up rows.
        return (new Object[] { vMaster, vRp, vRprider, vTpf });
    }

    /**
     * Returns six slots: preName, first name, last name, top-up premium, policy number and mode.
     * The name slots stay empty when the name record is missing, but the policy slots are still
     * filled. If the policy is missing, every slot keeps its default, with "0" as the top-up
     * premium.
     */
    String[] getNameByPolicyNo(String polNo) throws Exception {
        String[] fromName =
            new String[] { "", "", "", "0", "", "" };
        Mrecord master = CFile.opens("universallife@universal");
        Mrecord name = CFile.opens("name@mstperson");

        if (master.equal(polNo)) {
            if (name.equal(master.get("nameID"))) {
                fromName[0] = name.get("preName");
                fromName[1] = name.get("firstName").trim();
                fromName[2] = name.get("lastName").trim();
            }
            fromName[3] = master.get("topUpPremium");
            fromName[4] = master.get("policyNo");
            fromName[5] = master.get("mode");
        }
        return fromName;
    }

    /**
     * Dispatches on the first character of salesID. Only '1' reads data; any other character
     * returns an empty Vector.
     */
    Vector doUniversalTopup(String salesID, String polNo, String branch, String sysDate) throws Exception {
        Vector vPfv = new Vector();
        char tpKey = salesID.charAt(0);
        System.out.println(" --- done :" + tpKey + "");
        switch (tpKey) {
            case '1' :
                vPfv = getData(polNo, branch, sysDate);
                break;
            }
        return vPfv;
    }

    /**
     * The ultp file is chosen by the accounting date that AccDateInfo.checkAccDate derives from
     * sysDate. If that file does not exist, an empty Vector is returned.
     */
    Vector getData(String polNo, String branch, String sysDate) throws Exception {
        Vector vdata = new Vector();
        Mrecord tp;
        String fDate ;
        fDate = AccDateInfo.checkAccDate(sysDate);
        System.out.println("  --accDate :" + fDate);
        if (CFile.isFileExist("ultp" + fDate + "@universal")) {
           	tp = CFile.opens("ultp" + fDate + "@universal");
            // The scan starts at the key "U" plus the policy number and stops at the first record
            // for another policy. Within the policy, only rows whose transactionDate equals
            // sysDate are kept, each as a 13-field array.
            boolean found = tp.equalGreat("U" + polNo);
            System.out.println("found :" + found);
            while (found) {
                if (polNo.equals(tp.get("policyNo"))) {
                    if (sysDate.equals(tp.get("transactionDate"))){
                        System.out.println(" ddddd " );

                        String trPfv[] = new String[] {
                            tp.get("policyType"), tp.get("policyNo"),
                            tp.get("transactionDate"), tp.get("payPeriod"),
                            tp.get("sequence"),tp.get("mode"),
							tp.get("topupPremium"), tp.get("inputDate"),
                            tp.get("pc108"), tp.get("ownerBranch"),
                            tp.get("submitBranch"), tp.get("transactionTime"),
                            tp.get("userID")

                        };
                        vdata.add(trPfv);

                        System.out.println(" vtrp.size() " + vdata.size());
                    }
                } else break;
                found = tp.next();
            }
        }
        return vdata;
    }

}
