/*
 * Validates five string parameters (policy type, policy number, date, flag, transaction date) and
 * returns a Vector of renewal payment data wrapped in a Result. When the flag starts with 'A', it
 * reads the latest renewal authorization for the policy and continues only on status 'Y'. It then
 * rejects a policy whose master record has status 'N' or whose latest counter offer is still 'N',
 * and takes the Vector from GetUlAuthorizePayPremium.getPayPremium. Otherwise, for type 'U' only,
 * it builds the Vector from a CalUlPremium for the given dates. Bad parameters give code 1, and
 * any exception gives code 2 with its message.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;

public class CheckUlPayPremium implements Task {

	/**
	 * Set only in the calculate branch, so each such call replaces the previous calculator held by
	 * this instance.
	 */
	private CalUlPremium calOrd;

	public Result execute(Object param) {
		Mrecord police = null;
		// Returns code 1 before any cast when the parameter check fails.
		if (!CheckParam.checkObjectArray(param, 5))
			return new Result("CheckUlPayPremium : Invalid parameter", 1);

		Object[] parameters = (Object[]) param;
		// Kept lower case here but upper-cased wherever it forms part of a file key.
		String policyType = ((String) parameters[0]).toLowerCase();
		String policyNo = (String) parameters[1];
		String date = (String) parameters[2];
		String aFlag = (String) parameters[3];
		String transDate = (String) parameters[4];

		Vector vc = new Vector();
		System.out.println("aFlag = " + aFlag);
		try {
			// An empty flag throws StringIndexOutOfBoundsException, which the catch below turns
			// into code 2.
			if (aFlag.charAt(0) == 'A') {
				Mrecord authfile = CFile.opens("svauthorizedtrans@srvservice");
				boolean found;
				int authSts = 0;
				System.out.println("policyType = " + policyType);
				// The search seeks the first key at or above "RE" + TYPE + policyNo + "99999999"
				// and steps back one record, which lands on the highest key at or below that
				// prefix. If no key is that high, it takes the last record instead. Example: type
				// "u" and number "123" give the search key "REU12399999999".
				if (!authfile.equalGreat("RE" + policyType.toUpperCase()
						+ policyNo + "99999999"))
					found = authfile.last();
				else
					found = authfile.previous();
				System.out.println("requestDate = "
						+ authfile.get("requestDate") + ", status = "
						+ authfile.get("authorizedStatus") + ", policyNo = "
						+ authfile.get("policyNo"));

				// The step back can land on another policy's record or on none at all, so service
				// type, policy type and number are all rechecked before the status is trusted.
				if (!found || !authfile.get("serviceType").equals("RE")
						|| !authfile.get("policyType").equals(
								policyType.toUpperCase())
						|| !authfile.get("policyNo").equals(policyNo)) {
					throw new Exception(M
							.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
				}
				System.out.println("requestDate = "  + authfile.get("requestDate") + ", status = " + authfile.get("authorizedStatus") );
				// Only 'Y' lets processing continue. 'C', 'N', 'R', 'W' and any other status each
				// throw with their own message, so authSts is always 1 after this switch.
				switch (authfile.get("authorizedStatus").charAt(0)) {
				case 'C':
					throw new Exception(M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00c2\u00a1\u00e0\u00c5\u00d4\u00a1\u00a1\u00d2\u00c3\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3\u00e1\u00c5\u00e9\u00c7"));
				case 'Y':
					authSts = 1;
					break;
				case 'N':
					throw new Exception(M.stou("\u00ca\u00b9\u00ad.\u00e4\u00c1\u00e8\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3"));
				case 'R':
					throw new Exception(M.stou("\u00ca\u00b9\u00ad.\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3"));
				case 'W':
					throw new Exception(M.stou("\u00ca\u00b9\u00ad.\u00a1\u00d3\u00c5\u00d1\u00a7\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3"));
				default:
					throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00a1\u00d2\u00c3\u00be\u00d4\u00a8\u00d2\u00c3\u00b3\u00d2\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7"));
				}
				// end of AUTHORIZE STATE

				// GET PAYMENT
				if (authSts == 1) {
					System.out
							.println("============ GET AUTHORIZED PAY PREMIUM ================");
					System.out.println("policyType = " + policyType + ", policyNo = " 	+ policyNo);
					// Selects the policy master file from the first letter of the type. The type
					// was lower-cased above, so the lowercase cases are the ones matched.
					switch (policyType.charAt(0)) {
					case 'I':
					case 'i':
						police = CFile.opens("indmast@mstpolicy");
						break;
					case 'O':
					case 'o':
						police = CFile.opens("ordmast@mstpolicy");
						break;
					case 'W':
					case 'w':
						police = CFile.opens("whlmast@mstpolicy");
						break;
					case 'U':
					case 'u':
						police = CFile.opens("universallife@universal"); 
						break;
					}
					// Blocks payment only when the policy is found and its policyStatus1 starts
					// with 'N'.
					if( police.equal(policyNo) && police.get("policyStatus1").charAt(0) == 'N')
						throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec N \u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3\u00e4\u00b4\u00e9"));
					
					// Uses the same seek-then-step-back pattern as the authorization lookup, but
					// the key has no "RE" prefix. Only the latest offer for this exact policy with
					// offerStatus "N" blocks payment.
					Mrecord counterfile = CFile.opens("counteroffer@srvservice");
					if (!counterfile
							.equalGreat(policyType.toUpperCase() + policyNo
									+ "99999999"))
						counterfile.last();
					else
						counterfile.previous();
					System.out.println("policyType = "
							+ counterfile.get("policyType") + ", policyNo = "
							+ counterfile.get("policyNo") + ", offerStatus = "
							+ counterfile.get("offerStatus"));

					if (counterfile.get("policyType").equals(
							policyType.toUpperCase())
							&& counterfile.get("policyNo").equals(policyNo)
							&& counterfile.get("offerStatus").equals("N"))
						throw new Exception(M
								.stou("\u00e3\u00cb\u00e9\u00e4\u00bb\u00b7\u00d3\u00b7\u00d5\u00e8\u00ba\u00c3\u00d4\u00a1\u00d2\u00c3  \u00c3\u00d0\u00ba\u00ba\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00b7\u00d5\u00e8\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\n"
										+ "\u00e0\u00c3\u00d7\u00e8\u00cd\u00a7\u00b5\u00e8\u00cd\u00ca\u00d1\u00ad\u00ad\u00d2\u00c1\u00d5\u00bb\u00d1\u00ad\u00cb\u00d2\u00ca\u00d8\u00a2\u00c0\u00d2\u00be\u00c2\u00cd\u00c1\u00c3\u00d1\u00ba\u00a2\u00e9\u00cd\u00e0\u00ca\u00b9\u00cd\u00e3\u00cb\u00c1\u00e8"));

					// Replaces the empty Vector with the authorized payment data. An empty result
					// means the policy or its renewal permit was not found.
					vc = (new GetUlAuthorizePayPremium())
							.getPayPremium(policyType, policyNo);

				} // end if authorizedStatus

			} else {
				System.out
						.println("*************** CALCULATE PAY PREMIUM ******************");
				// Only universal-life types are calculated. Any other type returns an empty Vector
				// with code 0.
				switch (policyType.charAt(0)) {
				case 'u':
				case 'U':
					calOrd = new CalUlPremium(policyType, policyNo, date,
							transDate);
					// The ten elements are added in a fixed order so that they line up by position
					// with GetUlAuthorizePayPremium's Vector. Index 4 is the zero-filled array,
					// index 8 is COI/PF and index 9 is the holiday dates.
					vc.add(calOrd.getPayment());
					vc.add(calOrd.getPayPremium());
					vc.add(calOrd.getPayPremiumDetail());
					vc.add(calOrd.getDocument());
					// Four zero-filled strings of lengths 8, 6, 7 and 3, matching the placeholder
					// that getPayPremium adds at the same index.
					String[] localPermit = { M.clears('0', 8),
							M.clears('0', 6), M.clears('0', 7),
							M.clears('0', 3) };
					vc.add(localPermit);
					vc.add(calOrd.getAv());
					vc.add(calOrd.getReturnCV());
					vc.add(calOrd.getTP());
					vc.add(calOrd.getCOIAndPF()); // ...... coi , pf 
					vc.add(calOrd.getHolidayDate()); // ...... holiday date
					break;
				} // end policyType

			}
			return (new Result(vc, 0));
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return (new Result(e.getMessage(), 2));
		}

	}
}
