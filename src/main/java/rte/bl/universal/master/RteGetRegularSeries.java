/*
 * Lists a policy's regular-premium series as of calDate and returns them as a Vector of
 * seven-string arrays. If the force file shows an uncancelled force dated on or before calDate,
 * the Vector comes back empty. A series whose currentAv is zero is listed with that value
 * unchanged. For any other series, RP interest for that series is added from the interest file of
 * endSeriesDate's year. When calDate falls in a different year, interest from calDate's year file
 * is added too, and then AVRPTP_new.getStatementRegular gives the statement part.
 */
package rte.bl.universal.master;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.CheckParam;
import rte.Mrte;
import rte.bl.universal.scanul.AVRPTP_new;

public class RteGetRegularSeries extends Mrte {
    public boolean paramOK(Object param) {
        // Expects exactly policyNo and calDate.
        return CheckParam.checkStringArray(param, 2);
    }

    String calDate = "";
    String policyNo = "";
    AVRPTP_new tprp;

    public Object result(Object object) throws Exception {
        String param[] = (String[]) object;
        policyNo = param[0];
        calDate = param[1];

        // Each element holds premium, "00", "00", the account value, seriesNo, endSeriesDate and
        // seriesAtPremium.
        Vector retv = new Vector();
        Mrecord regFile = Masic.opens("regularseries@universal");

        tprp = new AVRPTP_new();

        //////////////////////////////////////////////////////////////////// force closed
        if (Masic.fileStatus("ulforce@universal") > 1) {
            Mrecord force = Masic.opens("ulforce@universal");
            if (force.equalLess(policyNo + "99999999") && force.get("policyNo").equals(policyNo) && M.cmps(calDate, force.get("forceDate")) >= 0
                    && M.itis(force.get("cancelDate"), '0')) {
                force.close();
                // regFile is opened before the force check, so it is closed on this early return
                // as well.
                regFile.close();
                return retv;
            }
            force.close();
        }

        boolean res = regFile.great(policyNo);

        for (; res && regFile.get("policyNo").compareTo(policyNo) == 0; res = regFile.next()) {
            // The per-series premium is totalPremium divided by seriesAtPremium, using the scale
            // argument 0, then passed through M.setlen with 2.
            String premium = M.setlen(M.divide(regFile.get("totalPremium"), regFile.get("seriesAtPremium"), 0), 2);
            String interestAccount = regFile.get("currentAv");
            // get regular series
            if (M.cmps(interestAccount, "0.00") == 0) {
                retv.add(new String[] { premium, "00", "00", interestAccount, regFile.get("seriesNo"), regFile.get("endSeriesDate"),
                        regFile.get("seriesAtPremium") });
            } else {
                System.out.println(",,,,,,,,,,,,,,,,,,"+ regFile.get("currentAv")+",,,,,,,,,,,,,,,,"+regFile.get("endSeriesDate"));
                Mrecord r = Masic.opens("ulinterest" + regFile.get("endSeriesDate").substring(0, 4) + "@universal");
                boolean tres = r.great(policyNo);
                for (; tres && r.get("policyNo").compareTo(policyNo) == 0; tres = r.next()) {
                    System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww"+regFile.get("endSeriesDate")+" "+
                    		r.get("transactionDate")+"  "+ calDate);
                    // An interest row counts only if it is RP, is dated after endSeriesDate and up
                    // to calDate, and has a payDate equal to this seriesNo.
                    if (M.cmps(r.get("transactionDate"), regFile.get("endSeriesDate")) > 0
                            && M.cmps(r.get("transactionDate"), calDate) <= 0
                            && regFile.get("seriesNo").equals(r.get("payDate"))
                            && r.get("premiumType").equals("RP")
                    
                    ) {
                        System.out.println("int..........."+ r.get("transactionDate")+"---"+ r.get("interest"));
                        interestAccount = M.addnum(r.get("interest"), interestAccount);
                    }
                }
                r.close();

                // Example: endSeriesDate 20230630 and calDate 20240115 read the 2023 file above
                // and then the 2024 file here, with the same conditions; this file is read only
                // when its status is above 2.
                if (calDate.substring(0, 4).compareTo(regFile.get("endSeriesDate").substring(0, 4)) != 0) {
                    if (Masic.fileStatus("ulinterest" + calDate.substring(0, 4) + "@universal") > 2) {
                        r = Masic.opens("ulinterest" + calDate.substring(0, 4) + "@universal");
                        tres = r.great(policyNo);
                        for (; tres && r.get("policyNo").compareTo(policyNo) == 0; tres = r.next()) {
                            System.out.println("wwwwwwxxxxxxxxxxxxxxxxxxxxxxxxxx"+regFile.get("endSeriesDate") +" "+
                            		r.get("transactionDate")+"  "+ calDate);
                            if (M.cmps(r.get("transactionDate"), regFile.get("endSeriesDate")) > 0
                                    && M.cmps(r.get("transactionDate"), calDate) <= 0
                                    && regFile.get("seriesNo").equals(r.get("payDate"))
                                    && r.get("premiumType").equals("RP")
                            
                            ) {
                                System.out.println("int..........."+ r.get("transactionDate")+"---"+ r.get("interest"));
                                interestAccount = M.addnum(r.get("interest"), interestAccount);
                            }
                        }
                        r.close();
                    }
                }

                // The statement is taken for calDate's year-month and counts from
                // endStatementSeriesDate; it is then added to the interest-adjusted currentAv.
                String sm = tprp.getStatementRegular(policyNo, calDate.substring(0, 6), "RP", regFile.get("seriesNo"), regFile
                        .get("endStatementSeriesDate"), calDate);
                System.out.println("---------------"+ regFile.get("endSeriesDate")+"-------"+ calDate+"--"+interestAccount+"---"+sm);
                sm = M.addnum(interestAccount, sm);
                retv.add(new String[] { premium, "00", "00", sm, regFile.get("seriesNo"), regFile.get("endSeriesDate"),
                        regFile.get("seriesAtPremium") });

            }
        }
        regFile.close();

        return retv;
    }
}
