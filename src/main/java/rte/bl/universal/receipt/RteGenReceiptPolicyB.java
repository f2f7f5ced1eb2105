/*
 * Builds print-ready receipt records for one policy and pay period. ULRpReserved computes the next
 * pay-period record from the premium and mode, and ULReceiptServer converts it through
 * alreadyPrintRequestRpToRpForm. Parameters arrive as eight strings in the order given by the
 * error message.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.ul.ULReceipt;

public class RteGenReceiptPolicyB implements Task {
	public Result execute(Object parameter) {
		if (!(parameter instanceof Object[])) {
			return new Result(
			"Invalid Parameter : String array { typeOfPol, policy ,payperiod,premium,effDate,mode,sum,scanDate}",
				-1);
		}
		Object[] parm = (Object[]) parameter;
		return getMasterReceiptForPrint(
		(String)parm[0],(String)parm[1],(String)parm[2],(String)parm[3],(String)parm[4],(String)parm[5],(String)parm[6],(String)parm[7] );

	}

	public Result getMasterReceiptForPrint(
		String typeOfPol,
		String policyNo,
		String payPeriod,
		String premium,
		String effDate,
		String mode,
		String sum,
		String scanDate) {
		try {
			Vector premiums = new Vector();
			RpReserved resrv = null;
			// Only a U type creates a reserver; any other type leaves it null, and the call fails
			// into the catch, returning code 1.
			if (typeOfPol.charAt(0) == 'U') {
				resrv = new ULRpReserved();
			}
			System.out.println(
				"before nextPayPeriod from rpserved................................");

			// The single premium serves both as the live-premium vector and, through
			// rpriderToPremiumUL, as the rider premium array.
			premiums.addElement(premium);
			Vector res =
				resrv.nextPayPeriod(
					policyNo,
					payPeriod,
					mode,
					effDate,
					ULReceipt.rpriderToPremiumUL(premiums),
					sum,
					premiums);
			System.out.println(
				"after  nextPayPeriod from rpserved................................");

			Record recordUL = (Record) res.elementAt(0);

			Vector v1 = new Vector();
			v1.addElement(recordUL.getBytes());
			// The server is built with B and the third and fourth characters of scanDate, so
			// 25531006 gives 53.
			Vector vec =
				new ULReceiptServer("B", scanDate.substring(2, 4))
					.alreadyPrintRequestRpToRpForm(
					v1,
					typeOfPol,
					"TL0",
					"0000000",
					"T");

			v1.removeAllElements();
			// Each returned byte array is loaded into the same record and then copied, because
			// recordUL is overwritten on the next iteration.
			for (int i = 0; i < vec.size(); i++) {
				recordUL.putBytes((byte[]) vec.elementAt(i));
				v1.addElement(recordUL.copy());
			}
			System.out.println(
				"vec after.............................." + vec.size());
			return new Result(v1, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return new Result(e.getMessage(), 1);
		}
	}
	/**
	 * Runs one sample request and discards the result.
	 */
	public static void main(String[] arg) {
		RteGenReceiptPolicyB est = new RteGenReceiptPolicyB();
		System.out.println("bingo................................");
		est.getMasterReceiptForPrint(
				"U",
				"23809432",
				"0401",
				"000012000005000000000000",
				"25510615",
				"1",
				"000300000",
				"25531006");
	}
}
