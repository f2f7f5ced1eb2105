/*
 * Writes benefit and deposit entries from a submission's summary voucher into the monthly ulac
 * account file. main passes a transaction date and submitNo to doInsertAccount. That method
 * resolves the temporary policy number, finds the voucher, computes a sequence number with
 * getSeqNo and fills the shared header fields of the ac record. insertAcBenefit then adds the
 * commission and travel debits, and insertulac adds the deposit and tax credits. Both insert from
 * the same ac buffer.
 */
package rte.bl.universal.service.renew;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

public class InsertUlBenefitRenewToAcc {

    /**
     * One record buffer is shared by all inserts, so the header fields set in doInsertAccount
     * carry into every entry. Each insert method overwrites only the amount-specific fields.
     */
    Mrecord ac = null;

    /**
     * transactionDate must have at least 6 characters; its first six pick the ulac file. Entries
     * are written only when a voucher with exactly this submitNo exists, its reserve is "X", and
     * the first character of its recordStatus is not '\0'.
     */
    public void doInsertAccount(String transactionDate, String submitNo) throws Exception {
        String policyNo = "";
        policyNo = getPolicyNo(submitNo, submitNo);

        ac = CFile.openbuild("ulac" + transactionDate.substring(0, 6) + "@universal");
        Mrecord uldsv = CFile.opens("ulsummaryvoucher@universal");
        if (uldsv.equalGreat(submitNo)) {

            if (submitNo.compareTo(uldsv.get("submitNo")) == 0) {

                if (uldsv.get("reserve").equals("X")) {
                    if (uldsv.get("recordStatus").charAt(0) != '\0') {

                        // Reuses the seqNo already given to this submitNo for this branch, date
                        // and policy, or takes the next free one.
                        String seqNo = getSeqNo(ac, uldsv.get("submitBranch"), uldsv.get("submitDate"), policyNo, uldsv.get("submitNo"));
                        System.out.println(" seqNo :" + seqNo);

                        ac.set("submitBranch", uldsv.get("submitBranch"));
                        ac.set("transactionDate", uldsv.get("submitDate"));
                        ac.set("policyNo", policyNo);
                        ac.set("typeOfPolicy", "U");
                        ac.set("seqNo", seqNo);
                        ac.set("ownerBranch", uldsv.get("forBranch"));
                        ac.set("accountFlag", "N");
                        ac.set("submitNo", uldsv.get("submitNo"));
                        ac.set("docDate", "00000000");
                        ac.set("docType", " ");
                        ac.set("docNo", "00000");
                        ac.set("via", "D");
                        ac.set("payBy", "C");
                        ac.set("ownerFlag", "1");

                        // The inner methods post only amounts greater than zero. When this outer
                        // check passes, each amount of the pair that is greater than zero is written.
                        if (M.cmps(uldsv.get("commission"), "0") > 0 || M.cmps(uldsv.get("travel"), "0") > 0) {
                            // update com  --  550 , trv - 551
                            insertAcBenefit(ac, uldsv.get("commission"), uldsv.get("travel"));
                        }

                        if (M.cmps(uldsv.get("depositAmount"), "0") > 0 || M.cmps(uldsv.get("taxAmount"), "0") > 0) {
                            // update deposit  701 , taxamount - 702
                            insertulac(ac, uldsv.get("depositAmount"), uldsv.get("taxAmount"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a debit of acType 550 for commission and 551 for travel, each only when its amount
     * compares greater than "0". A failed insert is printed and otherwise ignored.
     */
    public void insertAcBenefit(Mrecord ac, String commission, String travel) {

        if (M.cmps(commission, "0") > 0) {

            ac.set("acType", "550");
            ac.set("dcFlag", "D");
            ac.set("amount", commission);
            ac.set("premiumType", "OT");
            ac.set("transactionType", "COM");
            ac.set("PHAccount", "000000000.0000");
            ac.set("ULAccount", "000000000.0000");

            if (!ac.insert()) {
                System.out.println(" insert " + ac.get("submitNo") + " COM : " + commission);
            }
        }

        if (M.cmps(travel, "0") > 0) {

            ac.set("acType", "551");
            ac.set("dcFlag", "D");
            ac.set("amount", travel);
            ac.set("premiumType", "OT");
            ac.set("transactionType", "TRV");
            ac.set("PHAccount", "000000000.0000");
            ac.set("ULAccount", "000000000.0000");

            if (!ac.insert()) {
                System.out.println(" insert " + ac.get("submitNo") + " TRV : " + travel);
            }

        }
    }

    /**
     * Writes credits of acType 701 for deposit and 702 for tax. Unlike the 550/551 entries, each
     * amount passes through M.addnum with "0.00" and M.setlen to 12 before it is stored.
     */
    public void insertulac(Mrecord ac, String tdeposit, String ttax) {

        if (M.cmps(tdeposit, "0") > 0) {

            ac.set("acType", "701");
            ac.set("dcFlag", "C");
            ac.set("amount", M.setlen(M.addnum(tdeposit, "0.00"), 12));
            ac.set("premiumType", "OT");
            ac.set("transactionType", "OTH");
            ac.set("PHAccount", "000000000.0000");
            ac.set("ULAccount", "000000000.0000");

            if (!ac.insert()) {
                System.out.println(" insert " + ac.get("submitNo") + "  : TDEP - 701 " + tdeposit);
            }
        }

        System.out.println(" ---  ttaxAmount :" + ttax);

        if (M.cmps(ttax, "0") > 0) {

            ac.set("acType", "702");
            ac.set("dcFlag", "C");
            ac.set("amount", M.setlen(M.addnum(ttax, "0.00"), 12));
            ac.set("premiumType", "OT");
            ac.set("transactionType", "OTH");
            ac.set("PHAccount", "000000000.0000");
            ac.set("ULAccount", "000000000.0000");

            if (!ac.insert()) {
                System.out.println(" insert " + ac.get("submitNo") + "  : TAX - 702 " + ttax);
            }
        }

    }

    /**
     * Returns "01" when no ac record exists for this branch, date and policy.
     */
    public String getSeqNo(Mrecord ac, String branch, String transactionDate, String policyNo, String submitNo) {
        System.out.println(" Start TEST SeqNo Key:" + branch + transactionDate + policyNo + " " + submitNo);

        String seqNo = "01";
        // great positions at the first key after the branch+date+policy string. The three field
        // checks then confirm the record belongs to that group.
        if (ac.great(branch + transactionDate + policyNo)) {
            if (ac.get("submitBranch").compareTo(branch) == 0) {
                if (ac.get("transactionDate").compareTo(transactionDate) == 0) {
                    if (ac.get("policyNo").compareTo(policyNo) == 0) {

                        System.out.println(" 1TEST SeqNo of PolicyNo:" + policyNo + " seqNo. " + seqNo);
                        do {
                            System.out.println(" 2TEST SeqNo of PolicyNo:" + policyNo + " seqNo. " + seqNo + " " + ac.get("submitNo") + " " + submitNo);
                            // Keeps the highest seqNo seen so far in the group.
                            if (M.cmps(seqNo, ac.get("seqNo")) <= 0) {
                                seqNo = ac.get("seqNo");
                            }

                            // A row with the same submitNo returns its seqNo, so running again for
                            // the same submission gets the same number.
                            if (submitNo.compareTo(ac.get("submitNo")) == 0) {
                                return seqNo;

                            }

                            System.out.println(" 3TEST SeqNo of PolicyNo:" + policyNo + " seqNo. " + seqNo + " " + ac.get("submitNo") + " " + submitNo);

                        } while (ac.next() && (ac.get("submitBranch").compareTo(branch) == 0) && (ac.get("transactionDate").compareTo(transactionDate) == 0) && (ac.get("policyNo").compareTo(policyNo) == 0));

                        // No row had this submitNo, so the result is M.inc of the highest seqNo
                        // found. For example, rows numbered 01 and 02 give M.inc("02").
                        seqNo = M.inc(seqNo);

                    }
                }
            }
        }

        System.out.println(" TEST SeqNo of PolicyNo:" + policyNo + " seqNo. " + seqNo);

        return seqNo;

    }

    /**
     * Returns tempPolicyNo from the uldsubmit record whose submitNo matches exactly, or "" when
     * there is none.
     */
    public String getPolicyNo(String submitNo, String nameID) throws Exception {
        Mrecord uldsv = CFile.opens("uldsubmit@universal");
        if (uldsv.equalGreat(submitNo)) {
            if (submitNo.compareTo(uldsv.get("submitNo")) == 0) {
                return uldsv.get("tempPolicyNo");
            }
        }
        return "";
    }

    /**
     * args[0] is the transaction date, of which at least six characters are used, and args[1] is
     * the submitNo.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(" =============== Start insert Com ==================== ");
        InsertUlBenefitRenewToAcc tt = new InsertUlBenefitRenewToAcc();
        tt.doInsertAccount(args[0], args[1]);
        System.out.println(" =============== Finished insert Com ================= ");
    }
}
