/*
 * Builds a fixed-width byte record that summarises one policy. execute opens the universal-life
 * master, receipt control, receipt rider, top-up detail and person-name files into the shared
 * fields. It then calls getCurrentData with the policy number in par[1]. getCurrentData fills the
 * record from the master row, the latest qualifying regular-premium receipt, the last top-up row
 * and the insured's name. The helpers read the Mrecord fields that execute opened, so execute must
 * run first.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.prename.Prename;

public class RteGetCurrentData implements Task {
    Mrecord umaster,urctrl,urprider,loan,name,topupdetail;
	public Result execute(Object arg) {
		try {
			String[] par = (String[])arg;
			umaster = CFile.opens("universallife@universal");
			urctrl = CFile.opens("ulrctrl@universal");
			urprider = CFile.opens("ulrprider@universal");
			topupdetail = CFile.opens("topupdetail@universal");
			name  = CFile.opens("name@mstperson");
			byte[] b = getCurrentData(par[1]);
			return new Result(b,0);
		} catch(Exception e) {
			System.out.println("Error Exception RteGetCurrentData : "+e.getMessage());
			e.printStackTrace(System.out);
			return new Result(e.getMessage(),-1);
		}
	}

    /**
     * fSize gives each field's width by position in fName, so the two arrays must change together.
     * If the policy is not in the master file, the record comes back with none of its fields set.
     */
    public byte[] getCurrentData(String policyNo) {
		final String[] fName = 
				{"policyNo","name","planCode","mode","rpPayPeriod",
				"rpPremium","rpPayDate","tpPayPeriod","tpPremium","tpPayDate",
				"loan","effDate","policyStatus1","nextDueDate"};
		final int[] fSize = {8,80,4,1,4,9,8,4,9,8,9,8,1,8};
		Rtemp rtemp = new Rtemp(fName,fSize);
        if (umaster.equal(policyNo)) {
            rtemp.set("policyNo",policyNo);
            rtemp.set("planCode",umaster.get("planCode"));
            rtemp.set("effDate",umaster.get("effectiveDate"));
            rtemp.set("mode",umaster.get("mode"));

            // Both payment helpers return {premium, payDate, payPeriod} in that order, which is
            // why index 2 goes to the period and index 0 to the premium.
            String[] rpArr = getLastPaymentRp(policyNo,umaster.get("payPeriod"));
            rtemp.set("rpPayPeriod",rpArr[2]);
            rtemp.set("rpPremium",rpArr[0]);
            rtemp.set("rpPayDate",rpArr[1]);

            rpArr = getLastPaymentTp(policyNo);
            rtemp.set("tpPayPeriod",rpArr[2]);
            rtemp.set("tpPremium",rpArr[0]);
            rtemp.set("tpPayDate",rpArr[1]);

            rtemp.set("policyStatus1",umaster.get("policyStatus1"));
            // When the second status starts with 'P', the next due date field holds the single
            // letter "P" instead of a date.
            if (umaster.get("policyStatus2").charAt(0)=='P') {
                rtemp.set("nextDueDate","P");
            } else {
                rtemp.set("nextDueDate",umaster.get("policyStatusDate1"));
            }

				rtemp.set("name",getName(umaster.get("nameID")));
        }
        return rtemp.getBytes();
    }

	String getName(String nameid) {
		if (name.equal(nameid)) {
			return Prename.getAbb(name.get("preName"))+name.get("firstName")+" "+name.get("lastName");
		}
		return "";
	}

	String[] getLastPaymentTp(String policyNo) {
		// The key policyNo+"99999999" sorts after every row of the policy, so less() lands on its
		// last top-up row. The policy check rejects a landing on an earlier policy. The returned
		// period is the payment year followed by "00". The zero defaults match the record widths
		// 9, 8 and 4.
		if (topupdetail.less(policyNo+"99999999")) {
			if (topupdetail.get("policyNo").compareTo(policyNo)==0) {
				return new String[] {
					topupdetail.get("topupPremium"),
					topupdetail.get("payDate"),
					topupdetail.get("paymentYear")+"00"};
			}
		}
		return new String[] {"000000000","00000000","0000"};
    }

    String[] getLastPaymentRp(String policyNo,String payPeriod) {
        // The scan runs under the index chosen by start(1).
        urctrl.start(1);
        String premium ="000000000";
        String payDate ="00000000";
        // The search starts just below policyNo+payPeriod plus nines and walks backwards with
        // previous(). The loop takes the latest receipt whose current status is P, E or B, whose
        // original status is N and whose rider premium compares above "000000000". payPeriod is
        // then replaced by that receipt's period. When nothing qualifies, the date stays zero and
        // the period passed in is returned.
        boolean ok = urctrl.less(policyNo+payPeriod+"99999999999");
        while (ok&&policyNo.compareTo(urctrl.get("policyNo"))==0) {
            if ("PEB".indexOf(urctrl.get("currentStatus"))>=0&&
                    "N".indexOf(urctrl.get("originalStatus"))>=0) {
                premium = haveRpPremium(urctrl.get("rpNo"));
                if (M.cmps(premium,"000000000")>0){
                    payDate = urctrl.get("payDate");
                    payPeriod = urctrl.get("payPeriod");
                    break;
                }
            }
            ok = urctrl.previous();
        }

        return new String[] {premium,payDate,payPeriod};
    }

    private String haveRpPremium(String rpno) {
        System.out.println("bingo................."+rpno);
        // The rider key is the receipt number followed by "1". The premium is the first nine
        // characters of that rider's text.
        if (urprider.equal(rpno+"1")){
            return urprider.get("riderText").substring(0,9);
        } else {
            return "000000000";
        }
    }

}
