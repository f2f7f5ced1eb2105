package rte.bl.service.loan;

import manit.M;

import rte.bl.universal.service.BlRteULSubmitFile;

import utility.support.DateInfo;

/** Cheques that a branch takes for a service (a loan paid back, ...), kept in cheque@cbranch. */
public class BlChequeForService {

	/**
	 * The next payment ID of the branch, drawn today from the branch's payment-ID range as a
	 * branch submit draws it (BlRteULSubmitFile.getXIDNo on "paymentid"). Every payment of the
	 * branch draws on the one range, so the service type does not change the number.
	 */
	public static String getPaymentIDForService(String submitBranch, String serviceType) throws Exception {
		// serviceType does not take part; the range is the branch's, drawn on today's date.
		return new BlRteULSubmitFile().getXIDNo("paymentid", submitBranch, DateInfo.sysDate());
	}

	/**
	 * The cheque's amount, the part of it the service takes (virtualAmount) and what is left of it
	 * (balance), with two decimals. A virtual amount of zero means the service takes the whole
	 * cheque; the balance is always worked out again from the other two. Throws where the service
	 * would take more than the cheque holds.
	 */
	public static String[] calChequeAmount(String amount, String virtualAmount, String balance) throws Exception {
		String whole = M.addnum(amount, "0", 2);
		// A virtual amount of 0 takes the whole cheque: an amount of 1000 gives 1000.00 taken and
		// 0.00 left.
		String taken = M.cmps(virtualAmount, "0") == 0 ? whole : M.addnum(virtualAmount, "0", 2);
		if (M.cmps(taken, whole) > 0)
			throw new Exception("the service takes " + taken + " of a cheque of " + whole);
		// For example, an amount of 1000 with 250.5 taken gives 1000.00, 250.50 and 749.50; the
		// balance argument is never read.
		return new String[] { whole, taken, M.subnum(whole, taken, 2) };
	}
}
