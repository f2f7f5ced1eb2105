/*
 * Builds the receipt data for a universal-life policy. It loads and checks the policy master and
 * name records, locks the pay periods to be receipted for the day, and has the remote
 * RtePrintReceiptULBySubmit task return receipt numbers. It then packs the master record and each
 * receipt with its rider rows into byte arrays. execute only unpacks the arguments into fields and
 * calls getMasterReceipt, which drives getRpMasterRecord, checkSubmitOtherBranch, getAllRP,
 * forceCase and the ask-for lookups in that order. getRpMasterRecord opens the rp, rprider, master
 * and nameMaster cursors that the later steps read, so it must run first. askForSaleID and
 * readyForce are never reset, so their values carry into later calls on the same object.
 */
package rte.bl.universal.receipt;

import insure.Insure;
import insure.PlanSpec;
import insure.TLPlan;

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
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class RteGetMasterReceiptULByPolicy implements Task {
    /**
     * Cursor on ulrctrl@universal, opened by getRpMasterRecord only for type 'U'; getMasterReceipt
     * positions it on each receipt number the remote task returns and copies fields from it.
     */
    Mrecord    rp;
    BraSales  bsale;

    /**
     * Cursor on ulrprider@universal; rows whose rpNo equals the current rp record are appended
     * right after that receipt's bytes.
     */
    Mrecord    rprider;
    /**
     * Policy master cursor; changeYYYYMMtoYYMM and the second lookup in getRpMasterRecord both
     * reposition it by policy number.
     */
    Mrecord    master;
    /**
     * Cursor on name@mstperson; it is matched against the master's nameID to fill the first and
     * last name.
     */
    Mrecord  nameMaster;
    String branch;
    String userID;
    String userName;
    String queueFile = "";
    /**
     * flagRp and queueFile change only in the nine-argument call and are passed unchanged to
     * RtePrintReceiptULBySubmit; a flagRp starting with 'N' also skips the lapse, not-required and
     * 60-day checks in getRpMasterRecord.
     */
    String flagRp = "P";

    /**
     * Handed to PublicRte.setRemote before the remote print call; no code here changes it from
     * false.
     */
    boolean remote = false;
    /**
     * Result layout: element 0 is the master bytes followed by the first receipt and its riders,
     * then one vector per further receipt, and vpolicyErr last.
     */
    Vector vreturn;

    public Result execute(Object obj) {
       // Arguments 0 to 2 are always typeOfPol, policyNo and noOfPeriod. Six entries mean no
       // period list; seven add a caller-built period Vector at index 5, with userName moving to
       // index 6; nine also add flagRp and queueFile.
       Object[] arg = (Object[])obj;
       if (arg.length == 6 ) {
           userID = (String)arg[3];
           branch = (String)arg[4];
           userName = (String)arg[5];
           // An empty Vector makes getMasterReceipt generate noOfPeriod periods itself and run the
           // master submit check.
           return getMasterReceipt((String)arg[0],(String)arg[1],(String)arg[2],new Vector());
       }
       else if ( arg.length == 7 ) {
           userID = (String)arg[3];
           branch = (String)arg[4];
           userName = (String)arg[6];
           return getMasterReceipt((String)arg[0],(String)arg[1],(String)arg[2],(Vector)arg[5]);
       }
       else if ( arg.length == 9 ) {
           userID = (String)arg[3];
           branch = (String)arg[4];
           userName = (String)arg[6];
           flagRp = (String)arg[7];
           System.out.println("flagRp......................in RteGetMasterReceiptULByPolicy............"+flagRp);
           queueFile = (String)arg[8];
           return getMasterReceipt((String)arg[0],(String)arg[1],(String)arg[2],(Vector)arg[5]);
       }
       else return new Result("Invalid parameter : String [] of typeOfPol,policyNo,noOfPeriod,userID,branch", -1);
    }
    /**
     * Copy of the policy type that forceCase reads, since it gets no type parameter;
     * getMasterReceipt sets it before any lookup.
     */
    String typeOfPol = "";
    /**
     * Not reset per call: once a sale ID is found, later receipts skip the force and ask-for
     * lookups and reuse it.
     */
    String askForSaleID = "";//for manual only

    /**
     * An empty pe both asks for period generation and enables the master check in
     * getRpMasterRecord; a non-empty pe is passed to the remote task as given.
     */
    public Result getMasterReceipt(String typeOfPol,String policyNo,String noOfPeriod,Vector pe) {
        vreturn = new Vector();

        this.typeOfPol = typeOfPol;

        // Field names and widths of the receipt layout; each size pairs with the name at the same
        // index.
        String[]rpFiled = {"rpNo", "policyNo",  "effectiveDate",  "payPeriod",  "premium",
            "extraPrem","currentStatus","originalStatus","mode","unpaidyyyymm","hqtabian"};
        int   []rpSize  = {12,       8,         8,             6,               9,
              8,          1,        1,      1,      6,    2};

        String[]masterFiled = {"policyNo"   ,"salesID",       "payPeriod",   "mode",       "policyStatus1",
            "planCode",    "effectiveDate","insuredAge","benefitRate","branch","firstName",  "lastName",  "askForSaleID","firstPayDate" };
        int   []masterSize  = {8,             10,              6,              1,             1,        4,
                       8,           2,            3,              3,       30,          30,             10,  8};

        Vector vepe = new Vector();
        Vector masterele = new Vector();
        Vector locked = new Vector();

        System.out.println("in RteGetMasterReceiptULByPolicy..............."+typeOfPol+"  "+policyNo+"  "+pe.size());
        try {
            // A false result means CheckUlPayPremium flagged the policy, so the caller gets an
            // empty vector plus the policy error vector with status 0, not an error.
            if (!getRpMasterRecord(this.typeOfPol,policyNo,(pe.size() == 0 )) )
            {
              vreturn.addElement(vepe);
              vreturn.addElement(vpolicyErr);
              return new Result(vreturn, 0);
            }
            Rtemp master2 = new Rtemp(masterFiled,masterSize);
            // Pre-filling with '0' leaves every field not copied below as zeros.
            master2.set('0');

            System.out.println("in RteGetMasterReceiptULByPolicy...............2222222");
            // Stops four short, copying policyNo through branch; the last four fields are filled
            // separately below.
            for (int x=0;x<masterFiled.length-4;x++) {
                master2.set(masterFiled[x],master.get(masterFiled[x]));
                if (x==2) {//change ใส่เดือนตามที่ชำระถ้าเป็น KB
                    String kPay = new GetKBPeriod().kbPeriod(master.get("policyNo"));
                    if (kPay != null) master2.set(masterFiled[x],kPay);
                }
            }
            // Falls back to the master's effectiveDate when firstissue has no row or the lookup
            // fails.
            master2.set("firstPayDate", getFirstPayDate(master.get("policyNo"), master.get("effectiveDate")));

            System.out.println("in RteGetMasterReceiptULByPolicy...............3333333");
            // Any mismatch of nameID, including a missing name row, yields single blanks instead
            // of a throw.
            if(nameMaster.equal(master.get("nameID"))) {
                master2.set("firstName", nameMaster.get("firstName"));
                master2.set("lastName", nameMaster.get("lastName"));
            }
            else {
                master2.set("firstName", " ");
                master2.set("lastName", " ");
            }

            // Kept aside so the sales ID swap after the receipt loop can edit the master copy that
            // is returned.
            Record master3 = master2.copy();

            System.out.println("in RteGetMasterReceiptULByPolicy...............4444444");
            if (pe.size() == 0 ) {
                String mode = master.get("mode");
                String nextPe = master.get("effectiveDate");
                // Each generated entry is {due period, mode, "1", zero hqtabian, master
                // effectiveDate, zero extra}; the effective date does not advance per period.
                String extra = "000000000";
                String hqtabian = "000000000000000000000000";
                String due = master.get("payPeriod");
                // Each generated period is locked through checkSubmitOtherBranch before it is
                // added. A period already locked today aborts the whole call, and locks inserted
                // for earlier periods in this loop are released.
                for (int qqq=0;qqq< M.ctoi(noOfPeriod);qqq++) {
                    // Starts from the master's payPeriod, so the first generated period is the one
                    // after it; a noOfPeriod of zero generates nothing.
                    due = nextPeriod(typeOfPol,due,mode);
                    // Checked before the key is recorded, so a period held by another branch is
                    // never added to locked and its record is not deleted on release.
                    checkSubmitOtherBranch(master.get("policyNo"),due);
                    locked.addElement(master.get("policyNo")+due);
                    String[] ss = {due,mode,"1",hqtabian,nextPe,extra};
                    pe.addElement(ss);
                }
            }

            System.out.println("in RteGetMasterReceiptULByPolicy...............4444444.7");
            // Remote failures surface as exceptions here, which releases the locks taken above.
            Vector vEachElement = getAllRP(this.typeOfPol,policyNo,pe);
            // After a successful remote call the locks are left in the day's submit file, so a
            // later exception no longer releases them.
            locked.removeAllElements();

            System.out.println("in RteGetMasterReceiptULByPolicy...............5555555------------->"+vEachElement.size());
            Vector vrptrn = new Vector();
            for (int xx =0;xx< vEachElement.size();xx++) {
                String[] rpInfo = (String[]) vEachElement.elementAt(xx);
                System.out.println("##############################################################"+rpInfo[0]+"###############"+rpInfo[1]);

                // Each returned String[] holds an rpNo at 0 and a status at 1; an rpNo missing
                // from ulrctrl aborts the call with that number and the type in the message.
                if(!rp.equal(rpInfo[0])){
                    throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8 ")+rpInfo[0]+"   "+this.typeOfPol);
                }

                Rtemp rp2 = new Rtemp(rpFiled,rpSize);
                rp2.set('0');
                // Copies the first nine fields; unpaidyyyymm stays zero and hqtabian stays zero
                // unless a force case sets it.
                for (int x=0;x<rpFiled.length-2;x++) {
                    rp2.set(rpFiled[x],rp.get(rpFiled[x]));
                }

                // FOR FORCE CASE
                String[] force = forceCase(rp.get("policyNo"),rp.get("payPeriod"));

                // A movebenefit row with an old sales ID makes that ID the ask-for sale ID and
                // puts the two-letter force code into hqtabian.
                if (force[0].trim().length() != 0) {
                    askForSaleID = force[0];
                    //force case
                    rp2.set("hqtabian",force[2]);
                }

                // Lookup order: force case first, then rpaskfor by rpNo and request date, then
                // newrpaskfor by policy and pay period.
                if (askForSaleID.trim().length() == 0) {
                    //for old
                    askForSaleID = askFor(typeOfPol,rp.get("rpNo"),rp.get("requestDate"));
                    if(askForSaleID.trim().length() == 0) {//not old
                        //add manual req
                        askForSaleID = askForNew(typeOfPol,rp.get("policyNo"),rp.get("payPeriod"));
                    }
                }
                // The status reported by the remote task replaces the one stored in ulrctrl.
                rp2.set("currentStatus",rpInfo[1]);
                vrptrn.addElement(rp2.copy().getBytes());
                System.out.println(" -- >>aaaa vec rider .size() "+vrptrn.size() + " rpRider :"+(rprider==null));
                if (rprider != null) {
                    // equalGreat lands on the first rider key at or after the rpNo, and the loop
                    // stops at the first row with another rpNo, so only this receipt's riders are
                    // added.
                    boolean rpExist = rprider.equalGreat(rp.get("rpNo"));
                    while(rpExist && rp.get("rpNo").compareTo(rprider.get("rpNo")) == 0) {
                        vrptrn.addElement(rprider.copy().getBytes());
                        System.out.println(" -- >>rrr vec rider .size() "+vrptrn.size());
                        rpExist = rprider.next();
                    }
                }
                // The first receipt shares the master's vector; every later receipt gets its own
                // vector in vreturn.
                if (xx==0) {
                    for(int ii=0; ii< vrptrn.size();ii++)
                        masterele.addElement(vrptrn.elementAt(ii));
                }
                else {
                    vreturn.addElement(vrptrn);
                }
                vrptrn = new Vector();
            }
            // When a sale ID was found, the master's original salesID moves to askForSaleID and
            // the found ID becomes salesID; otherwise askForSaleID is ten zeros.
            if (askForSaleID.trim().length() > 0) {
                master3.set("askForSaleID", master3.get("salesID"));
                master3.set("salesID", askForSaleID);
            }
            else master3.set("askForSaleID", "0000000000");
            // Master bytes go first, then the vector goes to position 0, ahead of the per-receipt
            // vectors already added.
            masterele.insertElementAt(master3.getBytes(),0);
            vreturn.insertElementAt(masterele,0);
            System.out.println("in RteGetMasterReceiptByPolicy...............1111111");
        }
        catch(Exception  exception) {
            // Deletes only the submit keys this call inserted before the failure point.
            releaseSubmit(locked);
            return new Result("Error :"+exception.getMessage(), -1);
        }
        System.out.println("in RteGetMasterReceiptULByPolicy..............."+vreturn.size());
        // vpolicyErr is appended last on success, as on the early return, so callers find it at
        // the end in both cases.
        vreturn.addElement(vpolicyErr);
        return new Result(vreturn,0);
    }
    /**
     * Uses one submit file per system date, so a lock lasts only for that day. An existing
     * policyNo plus period key throws with the holding branch in the message; otherwise a row with
     * this branch is inserted.
     */
    public void checkSubmitOtherBranch(String policyNo,String period) throws Exception {
        Mrecord submitRec = CFile.openbuild("submit"+DateInfo.sysDate()+"@universal");
        if (submitRec.equal(policyNo+period)) {
           throw new Exception(M.stou("\u00cd\u00d2\u00a8\u00a8\u00d0\u00c1\u00d5\u00a1\u00d2\u00c3\u00b9\u00d3\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e0\u00ba\u00d5\u00e9\u00c2\u00e0\u00a2\u00e9\u00d2 \u00cd\u00c2\u00d9\u00e8\u00b7\u00d5\u00e8\u00ca\u00d2\u00a2\u00d2 ")
                               +submitRec.get("branch")
                               +M.stou(" \u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00e8\u00cd\u00b9"));
        }
        submitRec.set("policyNo",policyNo);
        submitRec.set("payPeriod",period);
        submitRec.set("branch",branch);
        submitRec.insert();
    }

    /**
     * Errors are only printed, so a failed release never replaces the error result being returned.
     */
    private void releaseSubmit(Vector locked) {
        try {
            if (locked.size() == 0) return;
            Mrecord submitRec = CFile.openbuild("submit"+DateInfo.sysDate()+"@universal");
            for (int i=0;i<locked.size();i++)
                if (submitRec.equal((String)locked.elementAt(i))) submitRec.delete();
        }
        catch (Exception e) {
            System.out.println("Error In RteGetMasterReceiptULByPolicy : release submit : " + e.getMessage());
        }
    }

    // FOR FORCE CASE
    boolean readyForce = false;
    /**
     * Returns {oldSalesID, newSalesID, code}, all empty when the policy has no movebenefit row.
     * Move types other than 'F' and 'O' clear the IDs and leave the code empty.
     */
    public String[] forceCase(String policyNo,String period) throws Exception {
       Mrecord movebenefit = CFile.opens("movebenefit@cbranch");
       String[] rtn = new String[3];
       rtn[0] = "";
       rtn[1] = "";
       rtn[2] = "";
       if (movebenefit.equal(policyNo)) {
           rtn[0] = movebenefit.get("oldSalesID");
           rtn[1] = movebenefit.get("newSalesID");
           // For 'F', a zero rpNo gives "FF" only on the first such call on this object; because
           // readyForce is then set, later calls give "FH", as does any non-zero rpNo.
           if (movebenefit.get("moveType").charAt(0)== 'F') {
               if (movebenefit.get("rpNo").compareTo("000000000000") == 0) {
                   if (!readyForce) rtn[2] = "FF";
                   else rtn[2] = "FH";
               }
               else {
                   rtn[2] = "FH";
               }
               readyForce = true;
           }
           else if (movebenefit.get("moveType").charAt(0)== 'O' ) {
               // For 'O', the first two characters of the period decide: at or above "02" gives
               // "OO", else "OH". A 'U' period such as 202403 starts with "20", so it gives "OO".
               if (typeOfPol.charAt(0) == 'I')
                   period = changeYYYYMMtoYYMM(policyNo,period);
               if ("02".compareTo(period.substring(0,2)) <= 0)
                   rtn[2] = "OO";
               else rtn[2] = "OH";
           }
           else {
              //ยังไม่เคยสนับสนุน อะไรเป็นพิเศษ
              rtn[0] = "";
              rtn[1] = "";
           }
       }
       return rtn;
    }
    /**
     * Passes the master's effectiveDate and the period with day 01 to DateInfo.calyymmdd, then
     * rebuilds four characters from its first two and next two digits, each put through M.inc and
     * M.setlen. Returns the period unchanged if the master has no such policy.
     */
    private String changeYYYYMMtoYYMM(String policyNo,String period) {
        if (master.equal(policyNo)) {
            String eff = DateInfo.calyymmdd(master.get("effectiveDate"),period+"01");

            eff = M.setlen(M.inc(eff.substring(0,2)),2) + M.setlen(M.inc(eff.substring(2,4)),2);

            return eff;
        }
        return period;
    }


    /**
     * Sends branch, type, policy, user, periods, user name, flagRp and queueFile to the remote
     * task. A non-zero status becomes an exception carrying the returned message; otherwise the
     * returned Vector of String[] is passed back.
     */
    public Vector getAllRP(String typeOfPol,String policyNo,Vector pe) throws Exception {
        PublicRte.setRemote(remote);
        System.out.println("before............................................RtePrintReceiptULBySubmit");
        Result res = PublicRte.getResult("bluniversal",
                        "rte.bl.universal.receipt.RtePrintReceiptULBySubmit",
                        new Object[]{branch,typeOfPol,policyNo,userID,pe,userName,flagRp,queueFile});
        System.out.println("after............................................RtePrintReceiptULBySubmit-----");
        System.out.println("--res.status= "+res.status());
        if (res.status() != 0)
        {
            System.out.println("--before return  " + (String)res.value());
            throw new Exception((String)res.value());
        }
        System.out.println("--before return  " + (Vector) res.value());
        return (Vector) res.value() ;
    }

    /**
     * Exact key of type, rpNo and request date; returns an empty string when no row matches.
     */
    private String askFor(String typeOfPol,String rpNo,String anDate) throws Exception {
        Mrecord rpaskfor = CFile.opens("rpaskfor@receipt");
        if (rpaskfor.equal(typeOfPol+rpNo+anDate)) return rpaskfor.get("askSaleID");
        else return "";
    }
    /**
     * Index 1 is keyed by policy plus pay period. The sale ID counts only if the matching ulrctrl
     * receipt has the same request date and a status of N, X, W or A.
     */
    private String askForNew(String typeOfPol,String policyNo,String payPeriod) throws Exception {
        Mrecord rpaskfor = CFile.opens("newrpaskfor@receipt");
        Mrecord ulrctrl = null;//universal
        rpaskfor.start(1);
        if (rpaskfor.equal(policyNo+payPeriod)) {
            if (typeOfPol.charAt(0) == 'U')
                ulrctrl = CFile.opens("ulrctrl@universal");
            if (ulrctrl.equal(rpaskfor.get("rpNo")) && ulrctrl.get("requestDate").compareTo(rpaskfor.get("requestDate")) == 0
                && ("NXWA".indexOf(ulrctrl.get("currentStatus")) >= 0)  ) {
                    return rpaskfor.get("askSaleID");//manual
            }
        }
        return "";//not manual
    }

    /**
     * Type 'I' steps by calendar month; other types step by payment mode through
     * Insure.nextPayPeriod.
     */
    String nextPeriod(String typeOfPol,String due,String mode) {
        String d;
        if (typeOfPol.charAt(0) == 'I') d = nextYYYYMM(due);
        else  d = Insure.nextPayPeriod(due,mode);
        return d;
    }

    /**
     * Advances the period NoAr times and reports whether it passes the maturity period. It also
     * overwrites the maturePeriod field: for 'I' from periodOfMature, otherwise from the plan's
     * pay year plus getLastPay.
     */
    private boolean checkPaymentYear(String typeOfPol, String policyNo, String period,String NoAr,String plancode,String linecd,String payYear) {
        TLPlan plan = PlanSpec.getPlan(plancode);
        if (typeOfPol.charAt(0) == 'I') {
            for (int qq =0;qq< M.ctoi(NoAr);qq++) period = nextYYYYMM(period);
            periodOfMature(policyNo,plan.payYear(payYear));
            if (period.compareTo(maturePeriod) > 0) return true;
        }
        else {
            for (int qq =0;qq< M.ctoi(NoAr);qq++) period = Insure.nextPayPeriod(period,linecd);
            maturePeriod = plan.payYear(payYear) + getLastPay(linecd);
            if (period.compareTo(maturePeriod) > 0) return true;
        }
        return false;
    }
    /**
     * Maps only the first character of the code: 0 gives 12, 1, 2 and 4 give 01, 02 and 04, and
     * anything else gives 01.
     */
    private String getLastPay(String linecd) {//example รายเดือน 02
       switch(linecd.charAt(0)) {
          case '0' : return "12";
          case '1' : return "01";
          case '2' : return "02";
          case '4' : return "04";
       }
       return "01";
    }
    String maturePeriod = "00";
    Vector vpolicyErr;
    /**
     * Reads a year from characters 0 to 3 and a month from 4 to 5, adds payYear to the year and
     * steps back one month, wrapping to December. Example: 200501 with payYear 10 gives year 2015,
     * month 0, so 201412.
     */
    private void periodOfMature(String policyNo,String payYear) {
        System.out.println("payYear ====="+payYear);

        String mat = policyNo;
        int year = M.ctoi(mat.substring(0,4));
        int mth  = M.ctoi(mat.substring(4,6));
        year += M.ctoi(payYear);

        if (--mth == 0) {
              mth=12;year--;
        }
        maturePeriod = M.itoc(year)+M.setlen(M.itoc(mth),2);
        System.out.println("maturePeriod ====="+maturePeriod);
    }
    /**
     * When the month from M.inc compares above "12", it resets to 01 and the year is put through
     * M.inc, so a period after December rolls into the next year.
     */
    private String nextYYYYMM(String due) {
        String mth = due.substring(4);
        String year = due.substring(0,4);
        String next = M.inc(mth);
        if ((M.cmps(next,"12") > 0)) {
            next="01";
            year = M.inc(year);
        }
        return year+next;
    }

    /**
     * Resets vpolicyErr first. Returns false only when flagMaster is set and CheckUlPayPremium
     * flags the policy; every other failed check throws.
     */
    public boolean getRpMasterRecord(String typeOfPol,String policyNo,boolean flagMaster) throws Exception {
        vpolicyErr = new Vector();
        System.out.println("++++++++++++++++bingo++++++++++++++++++++++++++++++++"+policyNo+"  "+typeOfPol);

        if (typeOfPol.charAt(0) == 'U') {
            master = CFile.opens("universallife@universal");
            System.out.println("bingo.,..................................."+policyNo);
            if (!master.equal(policyNo)) {
                throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00cb\u00c5\u00d1\u00a1"));
            }
            // With flagRp not 'N', a lapsed register flag or a not-required entry stops the call
            // before any remote check.
            if (flagRp.charAt(0) != 'N' && master.get("tabianLapseFlag").charAt(0) == 'Y') {
                throw new Exception(M.stou("\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9\u00e2\u00cd\u00b9\u00e0\u00a4\u00ca\u00cd\u00cd\u00a1\u00a8\u00d2\u00a1\u00b7\u00d0\u00e0\u00ba\u00d5\u00c2\u00b9\u00a2\u00d2\u00b4\u00bc\u00c5 \u00c3\u00d1\u00ba\u00e0\u00ba\u00d5\u00e9\u00c2\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9"));
            }
            if (flagRp.charAt(0) != 'N' && inPolicyNotReq(master.get("policyNo")))
                throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00cd\u00c2\u00d9\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1\u00bd\u00e8\u00d2\u00c2\u00a2\u00d2\u00c2\u00e1\u00a8\u00e9\u00a7\u00e4\u00c1\u00e8\u00e0\u00ba\u00d4\u00a1\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8 \u00a4\u00c7\u00c3\u00c5\u00ba\u00cd\u00cd\u00a1\u00a1\u00e8\u00cd\u00b9"));

            System.out.println(" --- >>> BUA flagChkMst : "+ flagMaster);
            // Runs only for self-generated periods; a caller-supplied period list skips this
            // master check.
            if (flagMaster && checkMasterForSubmit("U",policyNo,DateInfo.sysDate())) return false;

            System.out.println(" ---->> BUA flagRp = "+flagRp);
            if (flagRp.charAt(0) != 'N' && flagMaster) {
                // The two calls swap their dates, so each order of today and the due date is held
                // to 60 days, for self-generated periods only.
                if (DateInfo.calDay(DateInfo.sysDate(),master.get("dueDate"),new byte[3],new byte[3]) > 60) {
                    throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c3\u00d1\u00ba\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2\u00e0\u00a1\u00d4\u00b9 60 \u00c7\u00d1\u00b9 \u00e4\u00b4\u00e9"));
                }
                if (DateInfo.calDay(master.get("dueDate"),DateInfo.sysDate(),new byte[3],new byte[3]) > 60) {
                    throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c3\u00d1\u00ba\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2 \u00cb\u00c5\u00d1\u00a7 \u00c7\u00d1\u00b9\u00b6\u00d6\u00a7\u00a1\u00d3\u00cb\u00b9\u00b4\u00aa\u00d3\u00c3\u00d0  60 \u00c7\u00d1\u00b9 \u00e4\u00b4\u00e9"));
                }
            }
            rp = CFile.opens("ulrctrl@universal");
            rprider  = CFile.opens("ulrprider@universal");
        }
        System.out.println(" --- >> BUA " );
        // Looks up the policy a second time for every type, leaving master positioned on it for
        // later reads.
        if (!master.equal(policyNo)) {
            throw new Exception (M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00d8"));
        }
        // A null cursor or a non-zero lastError stops the call before any receipt is built.
        nameMaster = Masic.opens("name@mstperson");
        if(nameMaster==null || nameMaster.lastError()!=0)
           throw new Exception("Can not open name@mstperson");

        return true;
    }
    /**
     * equalGreat on policyNo plus "U" lands on the first key at or after it, and the compare
     * accepts only a row for this policy whose used field is "U".
     */
    private boolean inPolicyNotReq(String policyNo) throws Exception {
      if (flagRp.charAt(0) == 'N') return false;

      Mrecord policynotreq = CFile.opens("policynotreqrp@receipt");
      if (policynotreq.equalGreat(policyNo+"U")
          && (policyNo+"U").compareTo(policynotreq.get("policyNo")+policynotreq.get("used")) == 0)
          return true;
       return false;
    }
    /**
     * True only when approvepa@receipt holds an exact row for the policy number.
     */
    private boolean inApprovePA(String policyNo) throws Exception {
         Mrecord approvepa = CFile.opens("approvepa@receipt");
         if (approvepa.equal(policyNo)) { System.out.println("return true  approvepa************************%%%%%%%%%%%%%%%%%*********");return true; }
         else {
            System.out.println("return false approvepa************************%%%%%%%%%%%%%%%%%%%%%%**************");
            return false;
         }
    }

    /**
     * Stores the remote reply in vpolicyErr. Its first String[] decides the result from status
     * codes at index 2 and 3.
     */
    public boolean checkMasterForSubmit(String typeOfPol, String policyNo, String sysDate)
    throws Exception {
        System.out.println("before rte.bl.service.renew.CheckUlPayPremium.........................................");
        Result rs = PublicRte.getResult("bluniversal",
                "rte.bl.universal.service.renew.CheckUlPayPremium",
                new String[] {typeOfPol, policyNo, sysDate , "N", "P"});
        System.out.println("after rte.bl.universal.service.renew.CheckUlPayPremium..........................."+rs.status());
        if (rs.status() != 0) throw new Exception((String) rs.value());
        else {
            vpolicyErr = (Vector) rs.value() ;
            String[] st = (String[])vpolicyErr.elementAt(0);
            // When index 2 is 'P' and index 3 is 'R', the answer depends only on the rider vector
            // at element 1: more than one entry blocks the submit.
            if (st[2].charAt(0) == 'P'
                && st[3].charAt(0) == 'R') {
                Vector rider = (Vector)vpolicyErr.elementAt(1);
                String check = "0000";
                if (rider.size() > 1) return true;
                return false;
            }
            // A 'P' at index 3 clears vpolicyErr and allows the submit. A at index 2 of A, H, R or
            // S, or an 'R' at index 3, blocks it with vpolicyErr kept.
            if ("P".indexOf(st[3].charAt(0)) >= 0) vpolicyErr.removeAllElements();
            else if ( "AHRS".indexOf(st[2].charAt(0)) >= 0
                      || "R".indexOf(st[3].charAt(0)) >= 0) {
                return true;
            }
        }
        return false;
   }
   /**
    * A trimmed string under 15 characters gives a one-entry array. Otherwise two fixed labels are
    * followed by a 3-character code from each 18-character slot after offset 24. Example: 60
    * characters give 36 / 18 = 2 codes, read at offsets 24 and 42, so four entries.
    */
   private String[] splitRider(String rider) {
       if (rider.trim().length() < 15) return new String[]{M.stou("\u00aa\u00c7")};

       int length = rider.length() - 24;
       String[] sRider = new String[2+length/18];
       sRider[0]= M.stou("Regular");
       sRider[1]="Top-Up";
       int p;

       for (int i=2;i<sRider.length;i++) {
           p = 24+(i-2)*18;
           sRider[i] = rider.substring(p,p+3);
       }

       return sRider;
   }
   private String getRequestPerson(String policyNo,String rpNo,String requestDate) {
       try {
           // When the request day is 20 or later, it first looks in the ask file of the month
           // DateInfo.nextMonth gives, then falls back to the request month's own file.
           if (requestDate.substring(6).compareTo("20") >= 0) {
               String nm = DateInfo.nextMonth(requestDate.substring(0,6)).substring(0,6);
               Mrecord ask = (Mrecord)(CFile.opens("ask"+nm+"@cbranch"));
               System.out.println("yyyymm == " + nm +"  "+policyNo);
               ask.start(2);//policyNo//rpNo
               if (ask.equal(policyNo+rpNo)) return getDepNoAndName(ask.get("askSaleID"));
           }
           Mrecord ask = (Mrecord)(CFile.opens("ask"+requestDate.substring(0,6)+"@cbranch"));
           System.out.println("yyyymm == " + ask.name());
           ask.start(2);
           if (ask.equal(policyNo+rpNo)) return getDepNoAndName(ask.get("askSaleID"));
       }
       catch (Exception e) {
           System.out.println("Error In RteGetMasterReceipt : search requestPerson : " + e.getMessage());
       }
       // "00000 " is returned when neither file has the policy and rpNo, or when a lookup throws.
       return "00000 ";
   }
   /**
    * Joins the deposit number and first name with a space; any failure gives "xxxxx " instead.
    */
   private String getDepNoAndName(String aSF) {
       try {
            bsale.getBySalesID(aSF);
            return bsale.getSnRec("depositNo")+" "+bsale.getSnRec("firstName");
       }
       catch (Exception e) {
           return "xxxxx ";
       }
   }
   /**
    * An exception while opening or reading firstissue also falls back to the effective date, so
    * the caller never sees an error from here.
    */
   private String getFirstPayDate(String policyNo,String effectDate) {
    try{
            Mrecord firstissue = CFile.opens("firstissue@mstpolicy");
            if (!firstissue.equal(policyNo))
                return effectDate;
            return firstissue.get("firstPayDate");
    }
    catch (Exception e){
        return effectDate;
    }
   }
}
