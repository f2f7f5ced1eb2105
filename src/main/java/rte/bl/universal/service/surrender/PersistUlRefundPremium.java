/*
 * Records premium refunds for surrendered policies as refund-file rows, posts the refunded
 * first-year and renewal amounts through Account, and rewrites the policy master with the receipt
 * before the first refunded period. The constructor picks the refund file from permitFlag: a
 * leading P writes into svretprem, any other flag into the file named with accDate, and it also
 * opens the account file for accDate that delete reads. insert writes the rows and posts account
 * entries at once only for permitFlag N. moveFile copies a policy's rows from svretprem into the
 * accDate file, deletes them from svretprem and posts the account entries then. updateMaster works
 * through search and master tasks, while delete and insert work on the files opened by the
 * constructor.
 */
package rte.bl.universal.service.surrender;

import insure.Insure;
import insure.PlanType;

import java.util.Vector;

import layout.receipt.Rirctrl;
import layout.receipt.Rorctrl;
import layout.receipt.Rwrctrl;
import layout.universal.Rulrctrl;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.RemoteTask;
import manit.rte.Result;

import utility.cfile.CFile;
import utility.rteutility.LocalTask;
import utility.rteutility.PublicRte;
import utility.service.Account;
import utility.service.FirstYearPremium;
import utility.support.DateInfo;

public class PersistUlRefundPremium {
    /**
     * Refund file chosen by the constructor; insert, delete and close use it.
     */
    Mrecord rfFile; // Refund Premium File
    /**
     * Account file for accDate, opened in the constructor; only delete reads it.
     */
    Mrecord acFile; // Account File
    String serviceServer = "srvservice";
    String masterServer = "mstpolicy";
    String accDate;
    /**
     * Only its first character is read: P selects svretprem in the constructor, N lets insert post
     * account entries.
     */
    String permitFlag;
    String policyType;

    public PersistUlRefundPremium( String accDate , String permitFlag, String policyType) throws Exception {
        // Built before the try so the error message can name it; when permitFlag starts with P the
        // message still names this file, not svretprem.
        String fileName = "svrtpm"+accDate+"@"+serviceServer;
        this.accDate = accDate;
        this.policyType = policyType;
        this.permitFlag = permitFlag;
        try {
            // An empty permitFlag makes charAt throw inside the try, so it is rethrown as an
            // Exception naming fileName.
            if(permitFlag.charAt(0) =='P'){
            	rfFile = CFile.opens("svretprem@"+serviceServer);
            }else{
            	rfFile = CFile.opens(fileName);
            }
            
            // Opened whichever refund file was chosen; a failure here is also reported under
            // fileName.
            acFile = CFile.opens("ac"+accDate+"@acpay");
        } catch (Exception e) {
            throw new Exception("File : " + fileName + " Error : " + e.getMessage());
        }
    }
    public void  close(){
        rfFile.close();
    }

    /************************************************************************************
     * @param policyNo
     * @param policyType
     * @param policyDate
     * @param details  String[] = {payPeriod,rpNo,totalPremium,netPremium,endDate,mode,payDate,originalStatus}
     * @param premToDate
     * @param mode
     * @param refundFlag
     * @param accountNo
     * @param planCode
     * @throws Exception
     **************************************************************************************/
    public void insert(String policyNo, String policyType, String policyDate, Vector details,
                       String premToDate, String mode,
                       String refundFlag, String accountNo, String planCode) throws Exception{
        String[] aRec;
        // Stays all zeros if details is empty; then no rows are written, but with permitFlag N the
        // zero totals are still posted below.
        String premFromDate = M.clears('0',8);
        String today = DateInfo.sysDate();
        String firstYearPrem = "0";
        String renewalPrem = "0";
        String firstYearDiscount = "0";
        String renewalDiscount = "0";

        System.out.println("detailrefund size = "+details.size());
        for(int a=0;a<details.size();a++){
            aRec = (String[]) details.elementAt(a);
            // The cover start comes from the first element only and is written unchanged into
            // every row of this call.
            if(a==0){
                if(policyType.charAt(0) !='I'){
                    // Non-I types derive it from the first row's mode (aRec[5]), the mode argument
                    // and its payPeriod (aRec[0]).
                    premFromDate = Insure.nextDueDate(aRec[5],mode,aRec[0]);
                }else{
                    premFromDate = DateInfo.nextMonth(aRec[0]+"01",1);// cover starts on the first day of the next period
                }
            }
            // The values after the detail fields are fixed for every row: seqNo 1, blank
            // riderText, zero referenceNo and accountDate, considerFlag P, claimFlag A and
            // payBackAll Y.
            rfFile.set("serviceType", "SR");
            rfFile.set("policyType", policyType.toUpperCase());
            rfFile.set("policyNo", policyNo);
            rfFile.set("payPeriod", aRec[0]);
            rfFile.set("rpNo", aRec[1]);
            rfFile.set("seqNo", "1");
            rfFile.set("riderText", " ");
            rfFile.set("totalPremium", aRec[2]);
            // Discount is totalPremium minus netPremium (aRec[3]) at six decimals, e.g. 1200 and
            // 1150 give 50.
            rfFile.set("discount", M.subnum(aRec[2],aRec[3],6));
            rfFile.set("mode", aRec[5]);
            rfFile.set("payDate", aRec[6]);
            rfFile.set("originalStatus", aRec[7]);
            rfFile.set("premFromDate", premFromDate);
            rfFile.set("premToDate", premToDate);
            rfFile.set("considerFlag", "P");
            rfFile.set("referenceNo", M.clears('0',10));
            rfFile.set("claimFlag", "A");
            rfFile.set("accountDate", M.clears('0',8));
            rfFile.set("payBackAll","Y");

            // Totals are built from the values just set on the record; FirstYearPremium decides
            // per payPeriod and mode whether a row adds to the first-year or the renewal sums.
            if(FirstYearPremium.firstYearPremium(policyType,rfFile.get("payPeriod"),mode)){
                firstYearPrem = M.addnum(firstYearPrem,rfFile.get("totalPremium"),6);
                firstYearDiscount = M.addnum(firstYearDiscount,rfFile.get("discount"),6);
            }else{
                renewalPrem = M.addnum(renewalPrem,rfFile.get("totalPremium"),6);
                renewalDiscount = M.addnum(renewalDiscount,rfFile.get("discount"),6);
            }
            // A failed insert throws out of the loop; rows inserted earlier in this call are not
            // undone and no account posting is made.
            if (rfFile.insert() == false)
                throw new Exception(rfFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + rfFile.lastError());

        }
        System.out.println("firstYearPrem 1 = " + firstYearPrem+", renewalPrem = " + renewalPrem+", firstYearDiscount = " + firstYearDiscount+", renewalDiscount = " + renewalDiscount);
        // Each total goes through M.addnum with a zero addend at scale 0, where the loop used
        // scale 6, before it is passed on; the two prints show the values before and after.
        firstYearPrem = M.addnum(firstYearPrem,"0",0);
        firstYearDiscount = M.addnum(firstYearDiscount,"0",0);
        renewalPrem = M.addnum(renewalPrem,"0",0);
        renewalDiscount = M.addnum(renewalDiscount,"0",0);
        System.out.println("firstYearPrem 2 = " + firstYearPrem+", renewalPrem = " + renewalPrem+", firstYearDiscount = " + firstYearDiscount+", renewalDiscount = " + renewalDiscount+", permitFlag = "+permitFlag);
        // Only permitFlag N posts here; with P the rows sit in svretprem and moveFile posts the
        // accounts when it moves them, and other flags post nothing.
        if (permitFlag.charAt(0) == 'N') {

            //   Insert Account
            if (M.itis(refundFlag, '0')) {
                // Type U gets no account entry in either branch; the comparison is case-sensitive,
                // unlike the upper-cased policyType stored in the rows.
                if (!policyType.equals("U")) {
                    new Account("H", policyType, accDate).returnPremiumToAccount("I", policyType, policyNo, today, refundFlag, accountNo,
                            firstYearPrem,
                            renewalPrem,
                            "0", M.clears('0', 8), firstYearDiscount, renewalDiscount, "000000000000",PlanType.isPAPlan(planCode));
                }
            } else {
                if (!policyType.equals("U")) {
                    new Account("B", policyType, accDate)
                            .returnPremiumToAccount("I", policyType, policyNo, today, refundFlag, accountNo,
                            firstYearPrem,
                            renewalPrem,
                            "0", M.clears('0', 8), firstYearDiscount, renewalDiscount, "000000000000",PlanType.isPAPlan(planCode));
                }
            }
        }
    }

    /***
     * Updates the policy master with the receipt of the period before the first refunded one.
     * @param type
     * @param policyNo
     * @param details
     * @param mode
     * @param remote
     * @param batchRecordFlag
     * @throws Exception
     */
    public void updateMaster(String type, String policyNo, Vector details, String mode,String remote, String batchRecordFlag) throws Exception{
        String[] aRec;
        String masterDB = "";
        String rpNo = "0";
        String payDate = "0";
        String payPeriod = "0";
        String nextDueDate = "0";
        Vector zRecRc = new Vector();
        Vector vdata = new Vector();
        // Only the first detail is read, so an empty details vector throws
        // ArrayIndexOutOfBoundsException here.
        aRec = (String[]) details.elementAt(0);
        String policyPeriod = aRec[0];
        String payMode = aRec[5];
        // Only upper-case types match here; any other leaves masterDB empty and payPeriod and
        // nextDueDate at 0, while the receipt switch below also accepts lower case.
        switch (type.charAt(0)) {
            case 'I':
                masterDB = "indmast@"+masterServer;
                // Individual policies step back one calendar month: for a first refunded period P,
                // payPeriod becomes the month before P and the due date is day 01 of P itself.
                payPeriod = DateInfo.nextMonth(policyPeriod+"01",-1).substring(0,6);
                nextDueDate = policyPeriod+"01";
                 break;
            case 'O':
                masterDB = "ordmast@"+masterServer;
                // Other types ask Insure for the pay period before the first refunded one under
                // the row's pay mode, then take the next due date from it with the argument order
                // insert uses.
                payPeriod = Insure.prevPayPeriod(policyPeriod, payMode);
                nextDueDate = Insure.nextDueDate(payMode, mode, payPeriod);
                 break;
            case 'W':
                masterDB = "whlmast@"+masterServer;
                payPeriod = Insure.prevPayPeriod(policyPeriod, payMode);
                nextDueDate = Insure.nextDueDate(payMode, mode, payPeriod);
                 break;
            case 'U':
                masterDB = "universallife@universal" ;
                payPeriod = Insure.prevPayPeriod(policyPeriod, payMode);
                nextDueDate = Insure.nextDueDate(payMode, mode, payPeriod);
                 break;
             default:
        }
        // Only the task name in xword[1] is used; the server is chosen below.
        String[] xword = {"searchreceipt",   //server name
                          type.equals("U") ? "rte.search.universal.receipt.SearchByPolicy" :"rte.search.receipt.SearchByPolicy"};  //Task name
        String[] message = {type, policyNo, "PBE"};

        Result res;
        System.out.println("remote = "+remote);
        // The remote argument decides where the receipt search runs, by a first character T; the
        // master update below decides by PublicRte.isRemote() instead.
        if (remote.charAt(0) == 'T'){
            if (type.equals("U")) {
                res = new RemoteTask("searchuniversal").exec(xword[1], message);
            }else {
                res = new RemoteTask("searchreceipt").exec(xword[1], message);
            }
        }else
            res = LocalTask.exec(xword[1], message);
        int status = res.status();
        System.out.println("PersistUlRefundPremium status = "+status);
        // Status 0 yields raw records that the layout class for the type turns into Record
        // objects; -1 and 1 throw a fixed message plus the task value, 2 throws the value alone,
        // and any other status leaves vdata empty.
        switch (status) {
            case 0:
                zRecRc = (Vector) res.value();
                System.out.println("size = "+zRecRc.size());
                switch (type.charAt(0)) {
                case 'I':   // individual
                case 'i':
                    vdata = new Rirctrl().setRecord(zRecRc);
                    break;
                case 'O':  // ordinary
                case 'o':
                    vdata = new Rorctrl().setRecord(zRecRc);
                    break;
                case 'W':  // Whole life
                case 'w':
                    vdata = new Rwrctrl().setRecord(zRecRc);
                    break;
                case 'U':
                case 'u':
                    vdata = new Rulrctrl().setRecord(zRecRc);
                }

                break;
            case -1:
            case 1:
                throw new Exception(M.stou("\u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00a1\u00c3\u00d8\u00b3\u00d2\u00b5\u00d4\u00b4\u00b5\u00e8\u00cd\u00c8\u00d9\u00b9\u00c2\u00ec\u00a4\u00cd\u00c1\u00cf")
                        + " Error : " + res.value().toString());
            case 2:
                throw new Exception(res.value().toString());
        }

        System.out.println("payPeriod by kosin = "+payPeriod);
        // Takes the first receipt whose payPeriod matches; if none does, rpNo and payDate stay 0
        // and are still written to the master.
        for (int u = 0; u < vdata.size(); u++) {
            Record rec = (Record) vdata.elementAt(u);
            if (rec.get("payPeriod").equals(payPeriod)) {
                rpNo = rec.get("rpNo");
                payDate = rec.get("payDate");
                break;
            }
        }

        System.out.println("PersistUlRefundPremium rpNo = " + rpNo+", payDate = " + payDate+", payPeriod = " + payPeriod+", dueDate = " + nextDueDate);
        String[] keyMaster = { type.toUpperCase(),
                policyNo,
                policyNo,
                "C"};
        Vector postData = new Vector();
        postData.addElement(new String[]{"rpNo", rpNo});
        postData.addElement(new String[]{"payDate", payDate});
        postData.addElement(new String[]{"payPeriod", payPeriod});
        // dueDate is sent for every type except I, so individual masters get only rpNo, payDate
        // and payPeriod.
        if (type.charAt(0) !='I')
        postData.addElement(new String[]{"dueDate", nextDueDate});

        Object[] xMaster = {"searchmaster", "rte.search.master.log.ProcessMasterAndLog",};
        // The master task receives the file, the key, action U, the field pairs, batchRecordFlag
        // and A; for an unmatched type masterDB is the empty string.
        Object[] obj = new Object[]{masterDB, keyMaster, "U",postData, batchRecordFlag, "A"};
        if (PublicRte.isRemote()){
            res = new RemoteTask(xMaster[0].toString()).exec(xMaster[1].toString(), obj);
        }else
            res = LocalTask.exec(xMaster[1].toString(), obj);

        // Statuses -1, 1 and 2 throw; any other status, including 0, returns normally.
        switch (res.status()) {
            case -1:
                throw new Exception( M.stou("\u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00a1\u00c3\u00d8\u00b3\u00d2\u00b5\u00d4\u00b4\u00b5\u00e8\u00cd\u00c8\u00d9\u00b9\u00c2\u00ec\u00a4\u00cd\u00c1\u00cf") );
            case 2:
                throw new Exception( res.value().toString() );
            case 1:
                throw new Exception( M.stou("\u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00a1\u00c3\u00d8\u00b3\u00d2\u00b5\u00d4\u00b4\u00b5\u00e8\u00cd\u00c8\u00d9\u00b9\u00c2\u00ec\u00a4\u00cd\u00c1\u00cf") );
        }
    }
    /** Deletes the refund records of the policy and its account entries of the pay date.
     *
     * @param type
     * @param policyNo
     * @param payDate
     * @throws Exception
     */
    public void delete(String type, String policyNo, String payDate) throws Exception {
        String type2 = type.equals("I") ? "542" : "544";
        // Deletes each refund row of the policy regardless of payPeriod or payDate; the scan stops
        // at the first row whose serviceType, policyType or policyNo differs.
        boolean found = rfFile.equalGreat("SR"+type+policyNo);

        while (found
               && rfFile.get("serviceType").equals("SR")
                && rfFile.get("policyType").equals(type)
                && rfFile.get("policyNo").equals(policyNo)) {
            rfFile.delete();
            found = rfFile.next();
        }
        // Account rows are located with great, not the equalGreat used above, on branch 000,
        // payDate and policyNo; rows in that range with another acType are skipped, not deleted.
        found = acFile.great("000"+payDate+policyNo);
        while (found
               && acFile.get("branch").equals("000")
                && acFile.get("payDate").equals(payDate)
                && acFile.get("policyNo").equals(policyNo)) {
            if (acFile.get("acType").equals(type2)) {
                acFile.delete();
            }
            found = acFile.next();

        }

    }

    /**
     * The accDate argument names the target file and the Account, apart from the accDate given to
     * the constructor.
     */
    public void moveFile(String accDate, String policyNo, String policyType, String refundFlag, String payDate, String planCode,String mode)
            throws Exception {

        String today = DateInfo.sysDate();

        String firstYearPrem = "0";
        String renewalPrem = "0";
    	String firstYearDiscount = "0";
        String renewalDiscount = "0";

        // Opens its own handles on svretprem and the target file, apart from rfFile, and closes
        // them at the end.
        Mrecord inFile = CFile.opens("svretprem@"+serviceServer);
        Mrecord outFile = CFile.opens("svrtpm"+accDate+"@"+serviceServer);

        // File Layout
        String[] zfield = inFile.layout().fieldName();
        boolean found = inFile.equalGreat("SR"+policyType+policyNo);
        while (found
               && inFile.get("serviceType").equals("SR")
                && inFile.get("policyType").equals(policyType)
                && inFile.get("policyNo").equals(policyNo)) {
            for (int u=0; u<zfield.length; u++) {
                outFile.set(zfield[u], inFile.get(zfield[u]));
            }
            // Each row is inserted into the target before it is deleted from svretprem; a failure
            // in either throws, and rows already moved stay where they are.
            if (outFile.insert() == false)
                throw new Exception(outFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + outFile.lastError());
            if (inFile.delete() == false)
                throw new Exception(inFile.name() + M.stou(":\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + inFile.lastError());

            // Totals come from the copied row, split by FirstYearPremium as in insert, using the
            // mode argument.
            if(FirstYearPremium.firstYearPremium(policyType,outFile.get("payPeriod"),mode)){
                firstYearPrem = M.addnum(firstYearPrem,outFile.get("totalPremium"),6);
                firstYearDiscount = M.addnum(firstYearDiscount,outFile.get("discount"),6);
            }else{
                renewalPrem = M.addnum(renewalPrem,outFile.get("totalPremium"),6);
                renewalDiscount = M.addnum(renewalDiscount,outFile.get("discount"),6);
            }

            found = inFile.next();
        }

        System.out.println("firstYearPrem 1 = " + firstYearPrem+", renewalPrem = " + renewalPrem+", firstYearDiscount = " + firstYearDiscount+", renewalDiscount = " + renewalDiscount);
        firstYearPrem = M.addnum(firstYearPrem,"0",0);
        firstYearDiscount = M.addnum(firstYearDiscount,"0",0);
        renewalPrem = M.addnum(renewalPrem,"0",0);
        renewalDiscount = M.addnum(renewalDiscount,"0",0);
        System.out.println("firstYearPrem 2 = " + firstYearPrem+", renewalPrem = " + renewalPrem+", firstYearDiscount = " + firstYearDiscount+", renewalDiscount = " + renewalDiscount);

        // Unlike insert, this posting has no permitFlag check and no exclusion for type U, and it
        // runs even when no rows matched, with zero totals.
        if (M.itis(refundFlag, '0')){
            new Account("H", policyType, accDate).returnPremiumToAccount("I", policyType, policyNo, today, refundFlag, payDate,
                                                                         firstYearPrem,
                                                                         renewalPrem,
                                                                         "0", M.clears('0',8), firstYearDiscount, renewalDiscount, "000000000000",PlanType.isPAPlan(planCode));
        }else{
            new Account("B", policyType, accDate).returnPremiumToAccount("I", policyType, policyNo, today, refundFlag, payDate,
                                                                         firstYearPrem,
                                                                         renewalPrem,
                                                                         "0", M.clears('0',8), firstYearDiscount, renewalDiscount, "000000000000",PlanType.isPAPlan(planCode));
        }
        inFile.close();
        outFile.close();
    }

}
