/*
 * Command-line check that prints every record in the monthly "ulac" file for one policy whose
 * transaction date is today and whose submit branch matches. main expects four arguments:
 * accounting date, policy number, submit number and submit branch. The submit number appears only
 * in the header line.
 */
package rte.bl.universal.service;

import manit.Mrecord;

import utility.cfile.CFile;
import utility.support.DateInfo;

class CheckULAcc {

    CheckULAcc() {
        System.out.println(" ======================= Check ULAccount ======================= ");
    }

    public static void checkAccount(String acDate, String policyNo, String submitNo,
                                    String submitBranch) throws Exception {
        System.out.println(" acDate :" + acDate + " policyNo. :" +
                           policyNo + " " + submitNo);
        // Counts printed records, starting at 1 for the first match.
        int recNum = 1;
        // Only the first six characters of acDate are used, and they choose the monthly file.
        Mrecord p = CFile.opens("ulac" + acDate.substring(0, 6) + "@universal");
        // The loop stops at the first record with a different policyNo, so after start(2) the
        // records of one policy must lie next to each other from the equalGreat position onward.
        p.start(2);
        boolean eof = p.equalGreat(policyNo);
        while (eof) {
            if (policyNo.compareTo(p.get("policyNo")) == 0) {
                // Matches against today's system date, not acDate, so a past acDate only picks the
                // file and finds nothing unless its records are dated today.
                if (p.get("transactionDate").equals(DateInfo.sysDate()) &&
                   submitBranch.equals(p.get("submitBranch"))) {
                    System.out.println(" REC-NO = " + recNum);
                    System.out.println("submitBranch   :" + p.get("submitBranch"));
                    System.out.println("seqNo          :" + p.get("seqNo"));
                    System.out.println("submitNo\t   :" + p.get("submitNo"));
                    System.out.println("transactionDate:" + p.get("transactionDate"));
                    System.out.println("transactionType:" + p.get("transactionType"));
                    System.out.println("acType         :" + p.get("acType"));
                    System.out.println("accountFlag\t   :" + p.get("accountFlag"));
                    System.out.println("dcFlag\t\t   :" + p.get("dcFlag"));
                    System.out.println("via            :" + p.get("via"));
                    System.out.println("ownerFlag\t   :" + p.get("ownerFlag"));
                    System.out.println("premiumType    :" + p.get("premiumType"));
                    System.out.println("amount\t\t   :" + p.get("amount"));
                    System.out.println("docType\t\t   :" + p.get("docType"));
                    System.out.println("docNo\t\t   :" + p.get("docNo"));
                    recNum++;
                    System.out.println();
                }
            } else
                break;
            eof = p.next();
        }

        System.out.println(" ======================= End Check ULAccount ======================= ");
    }

    public static void main(String[] args) throws Exception {
        // The constructor only prints a banner. Fewer than four arguments makes the args access
        // throw.
        CheckULAcc apply = new CheckULAcc();
        checkAccount(args[0], args[1], args[2],args[3]);

    }

}
