/*
 * Computes a policy's projected surrender figures as of a calculation date, as a remote task.
 * execute unpacks the policy number and two dates and passes them to future. future reads the
 * policy record, runs the forecast scan and builds a five-element Vector: the scan status row,
 * account value totals split by surrender-charge rate, a COI row, an EPU row and scan element 1.
 * The COI and EPU rows are scaled by a ratio of day counts in rCOI and returnEP when they come
 * from the scan or the rider. Any exception becomes a -1 Result carrying its message.
 */
package rte.bl.universal.service.surrender;

import insure.Insure;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import rte.bl.universal.service.forecast.ForecastAVServer;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.COI;
import utility.ul.SurrenderCharge;

public class RteSurrenderFuture implements Task
{

    /**
     * Set once per instance from PublicRte and passed to COI when the scan yields no COI entries.
     */
    private boolean REMOTE = PublicRte.isRemote();

    /**
     * Expects input as Object[] {policyNo, String[] {systemDate, calDate}}; a bad cast or index
     * lands in the catch like any other exception.
     */
    public Result execute(Object input)
    {

        try
        {


            Object objData[] = (Object[]) input;

            String policyNo = (String) objData[0];
            String[] dateInput = (String[]) objData[1];

            String systemDate = dateInput[0];
            String calDate = dateInput[1];

            Vector tmp = future(policyNo, systemDate, calDate);

            return new Result(tmp, 0);
        }
        catch (Exception exp)
        {
            // Failures are reported in-band as status -1 with the exception message, which may be
            // null.
            return new Result(exp.getMessage(), -1);
        }


    }

    /**
     * The result order is fixed: 0 scan status row, 1 calAvFuture totals, 2 COI row, 3 EPU row, 4
     * scan element 1. Callers read the elements by position.
     */
    private Vector future(String policyNo, String systemDate, String calDate) throws Exception
    {
        System.out.println("////// Calculate Future //////");
        System.out.println("SysDate : " + systemDate + "   CalDate : " + calDate);
        // The policy file is closed as soon as its record is taken, so rEPU later reopens it for
        // its own lookup.
        Mrecord mpolicy = CFile.opens("universallife@universal");
        if (!mpolicy.equal(policyNo))
            throw new Exception("RteSurrenderFuture error : " + mpolicy.lastError());

        Record policy = mpolicy.record();
        mpolicy.close();

        ForecastAVServer fa = new ForecastAVServer();

        Vector scanData = new Vector();

        Vector result = new Vector();
        scanData = fa.startScanULMaster(policy.get("policyNo"), systemDate, calDate);

        System.out.println("====== Show Data Calculate Future =====");
        String out[] = new String[4];
        // Element 0 holds the status in [0], the status date in [1] and the future AV in [2];
        // out[0] decides the EPU branch below.
        out = (String[]) scanData.get(0);
        System.out.println("Status : " + out[0] + "  StatusDate : " + out[1] + "  Future AV = " + out[2]);

        // The next element is the account value from scan element 7 (regular premiums) and scan
        // element 8 (top-ups).
        result.addElement(out);
        //--- Calculate AV or REDUCE POLICY ----//
        result.addElement(calAvFuture(policy, (Vector) scanData.get(7), (Vector) scanData.get(8), calDate));

        //-----Calculate COI AND EPU
        //-----Calculate COI ---------
        Vector vCoi = (Vector) scanData.get(2);
        System.out.println("Future COI = " + vCoi.size());
        // A default row of zero dates and a zero amount, replaced in both branches.
        String outCoi[] = {"00000000", "00000000", "0"};
        if (vCoi.size() > 0)
        {
            // Only the last scanned COI entry is used; its date [0] and amount [1] are scaled to
            // calDate.
            outCoi = (String[]) vCoi.lastElement();
            System.out.println("Scan date : " + outCoi[0] + "\tPayment : " + outCoi[1] + "\tPremium : " + outCoi[2] + "\tTopupPayDate : " + outCoi[3] + "\tFor date : " + outCoi[4]);
            outCoi = rCOI(outCoi[0], calDate, outCoi[1]);
        }
        else
        {
            // With no scanned COI, the last COI record's endOfDate and the amount from returnCOI
            // are used without scaling.
            COI coi = new COI(REMOTE);
            Record mcoi = coi.getLastCOI(policy.get("policyNo"), calDate);
            String amt = coi.returnCOI(policy.get("policyNo"), calDate);

            outCoi[0] = calDate;
            outCoi[1] = mcoi.get("endOfDate");
            outCoi[2] = M.addnum(amt, "0", 0); //add zero for 0000x.xx case.
        }
        result.addElement(outCoi);
        //---------------------

        //-----Calculate EPU ---------
        Vector vEpu = (Vector) scanData.get(4);
        System.out.println("Future EPU = " + vEpu.size());
        String outEpu[] = {"00000000", "00000000", "0"};
        if (("IB".indexOf(out[0].charAt(0)) < 0) && vEpu.size() > 0)
        {
            outEpu = (String[]) vEpu.lastElement();
            System.out.println("Scan date : " + outEpu[0] + "\tPayment : " + outEpu[1] + "\tPremium : " + outEpu[2]);
            outEpu = rCOI(outEpu[0], calDate, outEpu[1]);
        }
        else if (!out[0].trim().equals("L"))
            outEpu = rEPU(policy.get("policyNo"), calDate);
        result.addElement(outEpu);

        // Scan element 1 is passed through unchanged as the last element.
        result.addElement(scanData.get(1));


        System.out.println("SysDate : " + systemDate + "   CalDate : " + calDate);
        System.out.println("////// End Calculate Future //////");
        return result;
    }

    /**
     * Scales coi over the monthly period starting at scanDate, which ends the day before the same
     * day next month. The factor is (calDay(calDate, end)+1) / (calDay(scanDate, end)+1).
     */
    public String[] rCOI(String scanDate, String calDate, String coi) throws Exception
    {
        String endOfDate = M.nextdate(DateInfo.nextMonth(scanDate, 1), -1);
        String result3[] = {calDate, endOfDate, coi};

        int day1, day2;

        day1 = DateInfo.calDay(calDate, endOfDate);
        day1++;
System.out.println ("calDate --->"+calDate+"  "+endOfDate+"  "+day1 +" "+coi);
        day2 = DateInfo.calDay(scanDate, endOfDate);
        day2++;
System.out.println ("calDate --->"+scanDate+"  "+endOfDate+"  "+day2);
        // day2 is zero only when calDay returns -1; this guard avoids a division by zero and
        // returns the amount unscaled.
        if (day2 == 0)
            return result3;

        // prorate the amount over the remaining days of the period
        String amt = M.multiply(coi, day1 + "", 4);
        result3[2] = M.divide(amt, day2 + "", 4);
        return result3;
    }

    /**
     * Returns {calDate, policy dueDate minus one day, EPU}; the amount stays "0" when no rider
     * record matches rpNo followed by "1".
     */
    public String[] rEPU(String policyNo, String calDate) throws Exception
    {

        Mrecord policy = CFile.opens("universallife@universal");
        if (!policy.equal(policyNo))
        {
            policy.close();
            throw new Exception(M.stou("Not Found PolicyNo : ") + policyNo);
        }

        String result3[] = {calDate, M.nextdate(policy.get("dueDate"), -1), "0"};

        String mrgr = policy.get("rpNo");
        Mrecord rider = CFile.opens("ulrprider@universal");
        if (rider.equal(mrgr + "1"))
        {
            // The EPU is the six characters at offsets 9 to 14 of riderText; a shorter text throws
            // StringIndexOutOfBoundsException.
            String epu = rider.get("riderText").substring(9, 9 + 6);
            System.out.println("Rider Text :" + rider.get("riderText") + "  Value : " + epu);

            // Scaled over the span from Insure.dueDate(mode, effectiveDate, payPeriod) to the day
            // before the policy due date.
            result3[2] = returnEP(epu, Insure.dueDate(policy.get("mode"), policy.get("effectiveDate"), policy.get("payPeriod")), result3[1], calDate);
        }

        rider.close();
        policy.close();
        return result3;
    }

    /**
     * Uses the same day-ratio scaling as rCOI: fullEpu × (calDay(calDate, coepp)+1) /
     * (calDay(dueDate, coepp)+1). When day2 is 0, fullEpu is returned unscaled.
     */
    public String returnEP(String fullEpu, String dueDate, String coepp, String calDate) throws Exception
    {
        int day1, day2;
        String epu = fullEpu;

        System.out.println("------> Return EPU Value Full EPU = " + epu);

        // An amount that M.itis matches to '0' after M.undot returns "0" before any day counting.
        if (M.itis(M.undot(epu), '0')) return "0";

        day1 = DateInfo.calDay(calDate, coepp);
        day1++;

        System.out.println("------> Day1 = " + day1);
        System.out.println ("calDate --->"+calDate+"  "+coepp+"  "+day1 +" "+epu);
        day2 = DateInfo.calDay(dueDate, coepp);
        day2++;
System.out.println (" ------> Day2 = "+day2);
System.out.println ("calDate --->"+dueDate+"  "+coepp+"  "+day2);
        if (day2 == 0)
            return epu;

        String amt = M.multiply(epu, day1 + "", 4);
        String epus = M.divide(amt, day2 + "", 4);
        return epus;
    }

    /**
     * Sums over regular-premium rows vRp and top-up rows vTp. as[0] collects the whole amount,
     * as[2] the part at (100 − rate)% and as[1] the remainder.
     */
    private String[] calAvFuture(Record p, Vector vRp, Vector vTp, String calDate) throws Exception
    {
        String as[]        = {"0","0","0"};
        System.out.println ("vRp size : "+vRp.size());
        for (int i=0; i < vRp.size(); i++)
        {
            String tmp []       = (String[])vRp.get(i);
            // tmp[3] is rounded to whole units and given ".00", so every sum below works on whole
            // amounts.
            String av           = M.addnum(tmp[3],"0",0)+".00"; 

            // The regular-premium rate is keyed by plan, effective date, tmp[0]+tmp[1] and
            // calDate.
            String rateStr      = SurrenderCharge.getRate(p.get("planCode"),p.get("effectiveDate"),tmp[0]+tmp[1],calDate,"RP");
            String rate         = M.endot(rateStr,2);

            String subRate      = M.subnum("100.00",rate,2);
            String scRate       = M.divide(subRate,"100",4);

            // Example: av 1000.00 with rate 20.00 gives scRate 0.8000, sc 800.00 and ca 200.00. sc
            // is rounded to whole units before ".00" is appended.
            String sc           = M.multiply (av,scRate,0)+".00";
            String ca           = M.subnum (av, sc,2);
            
            as[0] = M.addnum (as[0], av,2);
            as[1] = M.addnum (as[1], ca,2);
            as[2] = M.addnum (as[2], sc,2);

        }

        System.out.println ("vTp size : "+vTp.size());
        for (int i=0; i < vTp.size(); i++)
        {
            String tmp []       = (String[])vTp.get(i);
            String av           = M.addnum(tmp[3],"0",0)+".00"; 

            // top-up dates before the effective date are moved to the effective date
            if (tmp[4].compareTo(p.get("effectiveDate"))<0)
                tmp[4] = p.get("effectiveDate");
            // The date is changed in the scan's own array, so the change is also visible through
            // scanData.
            String effDate      = tmp[4];
            // The top-up rate takes "0000" in place of the regular-premium key, and the top-up's
            // own date as its start.
            String rateStr      = SurrenderCharge.getRate(p.get("planCode"),effDate,"0000",calDate,"TP");
            String rate         = M.endot(rateStr,2);

            String subRate      = M.subnum("100.00",rate,2);
            String scRate       = M.divide(subRate,"100",4);

            String sc           = M.multiply (av,scRate,0)+".00";
            String ca           = M.subnum (av, sc,2);

            as[0] = M.addnum (as[0], av,2);
            as[1] = M.addnum (as[1], ca,2);
            as[2] = M.addnum (as[2], sc,2);

        }

       System.out.println ("AV = "+as[0]+"\tSC = "+as[1] +"\tCV = "+as[2]);
        
        // Returned as {av total, ca total, sc total}.
        return as;
    }


};
