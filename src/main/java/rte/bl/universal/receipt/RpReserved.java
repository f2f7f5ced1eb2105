/*
 * Declares how a policy's next pay periods are computed, each returned as a Vector.
 * RteGenReceiptPolicyB uses the seven-argument form through ULRpReserved and reads element 0 as a
 * Record. Other overloads take only the type, the policy and an active period.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.Record;

interface RpReserved {

	Vector nextPayPeriod(
		String policyNo,
		String payPeriod,
		String mode,
		String effectiveDate,
		String[] riderPremium,
		String sumAssure,
		Vector livePremium)
		throws Exception;

	Vector nextPayPeriod(
		String policyNo,
		String payPeriod,
		String mode,
		String effectiveDate,
		String[] riderPremium,
		String sumAssure,
		Vector livePremium,
		String scanDate)
		throws Exception;
	
	Vector nextPayPeriod(		String typeOfPolicy,		String policyNo,		String activePeriod)		throws Exception ;
	Vector nextPayPeriod(String typeOfPolicy,String policyNo,String activePeriod,boolean forceRc) throws Exception;
	String getRider() throws Exception;

	Record getPayPeriod(String typeOfPolicy,String payPeriod) throws Exception;

}
