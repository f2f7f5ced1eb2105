/*
 * Task that returns the pay-premium figures for a universal life policy change. With mode "A" it
 * reads the latest "RE" authorization for the policy and returns authorized values only when that
 * authorization's status is 'Y'. Any other mode recalculates through CalUlPremium. The Result
 * status is 1 for bad parameters, 2 for any exception (its message becomes the value) and 0 with
 * the result vector on success.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import layout.universal.Ralutrnyyyymmdd;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;

public class CheckUlChangePayPremium implements Task {

	/**
	 * Set only on the calculating path and replaced on each such call.
	 */
	private CalUlPremium calUl;

	public CheckUlChangePayPremium() {
	}

	public Result execute(Object param) {
		Vector v1 = null;
		Vector v2 = null;
		// Expects the eight items read below: type, number, effective date, mode, transaction
		// type, Ralutrnyyyymmdd bytes, rider vector and extra vector.
		if (!CheckParam.checkObjectArray(param, 8)) {
			return new Result("CheckChgeEffPayPremium : Invalid parameter", 1);
		}
		Object p[] = (Object[]) param;
		// Lowercased here, so the later tests match on 'u'; the uppercase form is rebuilt where
		// keys and stored fields are compared.
		String policyType = (((String) p[0]).toLowerCase());
		String policyNo = (String) p[1];
		String effectiveDate =(String) p[2];
		String mode = (String) p[3];	// "A" = take the authorized values, otherwise calculate
		String	transactionType = (String) p[4];
		Ralutrnyyyymmdd ralutr = new Ralutrnyyyymmdd();
		Vector changeRider = new Vector();
		Vector extra = new Vector();
		Vector result = new Vector();
		try {
			// A type starting with any other letter skips all work and returns status 0 with an
			// empty vector; an empty type throws and gives status 2.
			switch (policyType.charAt(0)) {
				case 'u':
				case 'U' :
					if (true) {	// add for declare variable
						ralutr.setRecord((byte[]) p[5]);
						if (policyType.charAt(0) == 'U' || policyType.charAt(0) == 'u') {
							changeRider = new Vector();
							changeRider = (Vector) p[6];
							System.out.println("EVE ===> Check chgrider record = "+changeRider.size());
							extra = (Vector) p[7];
							System.out.println("EVE ===> Check extra record = "+extra.size());
						}

						if (mode.charAt(0) == 'A') {
							// find the latest renewal authorization request of the policy
							Mrecord svauthorized = CFile.opens("svauthorizedtrans@srvservice");
							boolean get;
							// Seeks the first key at or above the policy prefix followed by
							// "99999999" and steps back one record. If no such key exists it takes
							// the file's last record, which is the highest key below the prefix.
							if(!svauthorized.equalGreat("RE"+policyType.toUpperCase()+policyNo+"99999999"))
								get = svauthorized.last();
							else
								get = svauthorized.previous();
							System.out.println("requestDate = "+svauthorized.get("requestDate")+", status = "+svauthorized.get("authorizedStatus")+", policyNo = "+svauthorized.get("policyNo"));
							// The record reached may belong to another service, type or policy, so
							// all three fields are checked before its status is used.
							if (get && svauthorized.get("serviceType").equals("RE") && svauthorized.get("policyType").equals(policyType.toUpperCase()) && svauthorized.get("policyNo").equals(policyNo) ) {
								System.out.println("requestDate = "+svauthorized.get("requestDate")+", status = "+svauthorized.get("authorizedStatus"));
								// Only status 'Y' continues; 'C', 'N', 'R', 'W' and any other
								// status each throw a fixed message, which surfaces as status 2.
								switch (svauthorized.get("authorizedStatus").charAt(0)) {
									case 'C' :
										throw new Exception(M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00c2\u00a1\u00e0\u00c5\u00d4\u00a1\u00a1\u00d2\u00c3\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3\u00e1\u00c5\u00e9\u00c7"));
									case 'N' :
										throw new Exception(M.stou("\u00ca\u00b9\u00ad.\u00e4\u00c1\u00e8\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a1\u00d2\u00c3\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3"));
									case 'R' :
										throw new Exception(M.stou("\u00ca\u00b9\u00ad.\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3"));
									case 'W' :
										throw new Exception(M.stou("\u00ca\u00b9\u00ad.\u00a1\u00d3\u00c5\u00d1\u00a7\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3"));
									case 'Y' :
										System.out.println("============ GET AUTHORIZED PAY PREMIUM ================");
										// The authorized path returns whatever vector
										// GetUlAuthorizePayPremium builds, not the ten-item layout
										// below.
										result = new GetUlAuthorizePayPremium().getPayPremium(policyType, policyNo);
										break;
									default :
										throw new Exception(M.stou("\u00ca\u00b6\u00d2\u00b9\u00d0\u00a1\u00d2\u00c3\u00be\u00d4\u00a8\u00d2\u00c3\u00b3\u00d2\u00e4\u00c1\u00e8\u00b6\u00d9\u00a1\u00b5\u00e9\u00cd\u00a7"));
								}
							}
							else
								throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
						}
						else {
System.out.println("*************** CALCULATE CHANGE EFFECTIVE DATE PAY PREMIUM 1 ******************");
							switch (policyType.charAt(0)) {
								case 'U':
								case 'u' :
									calUl = new CalUlPremium(
										policyType,
										policyNo,
										effectiveDate,
										transactionType,
										ralutr,
										changeRider,
										extra);
									// Callers read this vector by position, so the ten additions
									// must keep this order.
									result.add(calUl.getPayment());
									result.add(calUl.getPayPremium());
									result.add(calUl.getPayPremiumDetail());
									result.add(calUl.getDocument());
									// Index 4 is always a fixed array of zero strings of lengths
									// 8, 6, 7 and 3.
									result.add(new String[]{M.clears('0',8),M.clears('0',6),M.clears('0',7),M.clears('0',3)});
									result.add(calUl.getAv());	
									result.add(calUl.getReturnCV());
									result.add(calUl.getTP());
									result.add(calUl.getCOIAndPF());
									result.add(calUl.getHolidayDate());
									break;
							}
						}
					}
					break;
			}
		} catch (Exception ex) {
	      ex.printStackTrace(System.out);
		  return new Result(ex.getMessage(), 2);
		}
		return new Result(result, 0);
	}
}
