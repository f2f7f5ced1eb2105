/*
 * Builds a statement report from a month's ulstatement file. makeReport reads the month, policy
 * number and transaction type from its arguments, and createTemp builds an empty keyed temporary
 * file. One of the two prepareData methods then copies the matching rows into that file. The temp
 * file lives in the tempFile field, so createTemp must run before either prepareData method,
 * because they write into that shared object and return it. Copied rows go to the report stream
 * through RteRpt.recToTemp, a status is recorded, and once the temp file exists the finally block
 * purges and removes it.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;

public class RteSearchStatement implements InterfaceRpt {
    /**
     * Temporary output file shared by createTemp and both prepareData methods. A non-null value
     * also tells the finally block that there is a file to delete.
     */
    TempMasic tempFile = null;
    String tempName = "";

    String appserv = "";
    String streamName = "";
    String mmyy = "", policyNo = "", transType = "";

    public RteSearchStatement() {
    }

    /**
     * Expects exactly six arguments in this order: remote flag ("true" or anything else),
     * application server, stream name, month code used in the source file name, policy number and
     * transaction type. Each run records one status for the stream: 8 for a wrong count, 1 after
     * the copy, 2 when nothing matched, and 9 for any exception, which is swallowed rather than
     * rethrown.
     */
    public void makeReport(String[] argv) throws Exception {
        try {
            PublicRte.setRemote(argv[0].compareTo("true") == 0 ? true : false);
            // appserv and streamName are read before the count check because insertReportStatus
            // needs both of them even for the wrong-count status.
            appserv = argv[1];
            streamName = argv[2];
            System.out.println("length =====>" + argv.length);
            if (argv.length != 6) {
                RteRpt.insertReportStatus(appserv, streamName, 8); // argument ผิดพลาด
                return;
            }
            System.out.println("RptUlStatement -> args = ");
            for (int counter = 0; counter < argv.length; counter++)
                System.out.print("i = " + counter + " -> " + argv[counter] + " ");
            System.out.println();
            mmyy        = argv[3];
            policyNo    = argv[4];
            transType   = argv[5];

            System.out.println("start prepareData");
            tempFile = createTemp();
            // A policy number of "00000000" selects the full scan; any other value restricts the
            // scan to that one policy.
            if (policyNo.equals("00000000"))
                tempFile = prepareDataAll();
            else
                tempFile = prepareDataByPolicy();
            tempName = tempFile.name();
            System.out.println("prepare data finish");
            System.out.println("ReportSurPay tempFile.fileSize = " + tempFile.fileSize());
            // Only a temp file holding at least one row is forwarded, so the stream is never sent
            // an empty result.
            if (tempFile.fileSize() > 0) {
                RteRpt.recToTemp(tempFile.file(), streamName);
                System.out.println("write record ----complete");
                RteRpt.insertReportStatus(appserv, streamName, 1);
                System.out.println("write status report ----complete");
            } else {
                RteRpt.insertReportStatus(appserv, streamName, 2); // ไม่พบ Records
            }

        } catch (Exception e) {
            RteRpt.insertReportStatus(appserv, streamName, 9); // error
            return;
        } finally {
            // Reached on success, after a status 9 and after any other failure that follows
            // createTemp, so the temp file is dropped in each of these cases.
            if (tempFile != null) {
                Masic.purge(tempName);
                Masic.remove(tempName);
            }
        }
    }


    /**
     * Walks the month's file from first record to last. A row is copied into tempFile when
     * transType is "ALL" or equals the record's transactionType. The three money fields each go
     * through M.addnum with "0" and scale 2 before being stored; the other fields are copied as
     * read.
     */
    public TempMasic prepareDataAll() throws Exception {
        Mrecord all = CFile.opens("ulstatement" + mmyy + "@universal");
        System.out.println("open ulstatement" + mmyy + "@universal--------OK");
        for (boolean found = all.first(); found; found = all.next() ) {
            if (transType.equals("ALL") || all.get("transactionType").equals(transType)) {
                tempFile.set("policyNo"        , all.get("policyNo"));
                tempFile.set("transactionDate" , all.get("transactionDate"));
                tempFile.set("insuredAge"      , all.get("insuredAge"));
                tempFile.set("policyMonth"      , all.get("policyMonth"));
                tempFile.set("endOfDate"        , all.get("endOfDate"));
                tempFile.set("seqNo"            , all.get("seqNo"));
                tempFile.set("topupPayDate"     , all.get("topupPayDate"));
                tempFile.set("transactionType"  , all.get("transactionType"));
                tempFile.set("premiumType"      , all.get("premiumType"));
                tempFile.set("payment"          , M.addnum(all.get("payment"),"0",2));
                tempFile.set("PHAccount"        , M.addnum(all.get("PHAccount"),"0",2));
                tempFile.set("ULAccount"        , M.addnum(all.get("ULAccount"),"0",2));
                tempFile.set("rateFactor"       , all.get("rateFactor"));
                tempFile.set("1000qx"           , all.get("1000qx"));
                tempFile.set("linkYYYYMM"       , all.get("linkYYYYMM"));
                tempFile.set("referenceNo"      , all.get("referenceNo"));
                tempFile.set("year"             , all.get("year"));
                tempFile.insert();
            }
        }
        all.close();
        return tempFile;
    }

    /**
     * Uses the same filter and field copy as prepareDataAll. The scan starts where great(policyNo)
     * positions the file and ends at the first record whose policyNo differs, so only that
     * policy's consecutive rows are read.
     */
    public TempMasic prepareDataByPolicy() throws Exception {
        Mrecord all = CFile.opens("ulstatement" + mmyy + "@universal");
        System.out.println("open ulstatement" + mmyy + "@universal--------OK");
        for (boolean found = all.great(policyNo); found && all.get("policyNo").equals(policyNo); found = all.next() ) {
            if (transType.equals("ALL") || all.get("transactionType").equals(transType)) {
                tempFile.set("policyNo"       , all.get("policyNo"));
                tempFile.set("transactionDate" , all.get("transactionDate"));
                tempFile.set("insuredAge"      , all.get("insuredAge"));
                tempFile.set("policyMonth"      , all.get("policyMonth"));
                tempFile.set("endOfDate"        , all.get("endOfDate"));
                tempFile.set("seqNo"            , all.get("seqNo"));
                tempFile.set("topupPayDate"     , all.get("topupPayDate"));
                tempFile.set("transactionType"  , all.get("transactionType"));
                tempFile.set("premiumType"      , all.get("premiumType"));
                tempFile.set("payment"          , M.addnum(all.get("payment"),"0",2));
                tempFile.set("PHAccount"        , M.addnum(all.get("PHAccount"),"0",2));
                tempFile.set("ULAccount"        , M.addnum(all.get("ULAccount"),"0",2));
                tempFile.set("rateFactor"       , all.get("rateFactor"));
                tempFile.set("1000qx"           , all.get("1000qx"));
                tempFile.set("linkYYYYMM"       , all.get("linkYYYYMM"));
                tempFile.set("referenceNo"      , all.get("referenceNo"));
                tempFile.set("year"             , all.get("year"));
                tempFile.insert();
            }
        }
        all.close();
        return tempFile;
    }

    /**
     * Defines a 17-column layout as parallel arrays: fieldName, fieldType and fieldSize line up by
     * index. For example, payment is index 10 with type 'N' and size 11. One key is declared, made
     * of policyNo followed by transactionDate, and buildTemp creates the file under "rptservice".
     */
    public TempMasic createTemp() {
        Mrecord sup, sub, adv;
        String[] keys;
        String[] fieldName;
        char[] fieldType;
        int[] fieldSize, decimal;
        sup = sub = adv = null;
        fieldName = new String[] {
                 "policyNo", "transactionDate", "insuredAge", "year"
                ,"policyMonth", "endOfDate", "seqNo", "topupPayDate"
                ,"transactionType", "premiumType", "payment", "PHAccount", "ULAccount"
                ,"rateFactor", "1000qx", "linkYYYYMM", "referenceNo"
        };
        fieldSize = new int[] {
                 8, 8 ,2 ,2 ,2 ,8 ,2 ,8
                ,4 ,2 ,11,11,11 ,5 ,6, 6 ,15
        };
        keys = new String[] {
                "policyNo", "transactionDate"
        };
        fieldType = new char[] {
                'T', 'T', 'N', 'N', 'N', 'T', 'T', 'T', 'T'
               ,'T', 'N', 'N', 'N', 'N', 'N', 'T', 'T'
        };
        decimal = new int[] {
                0, 0, 0, 2, 2, 2, 2, 2
        };
        TempMasic temp = new TempMasic(fieldName, fieldType, fieldSize, decimal);
        temp.setNoOfKey(1);
        temp.setKey(0, keys); //policyNo+transactionDate
        temp.buildTemp("rptservice");
        return temp;
    }

}
