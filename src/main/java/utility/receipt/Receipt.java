package utility.receipt;

import java.util.Vector;

import utility.ul.ULReceipt;

/** Rules of the receipts the branches print. */
public class Receipt {

	/**
	 * The part of a universal life premium that reduces the payer's income tax, from the rider
	 * texts of its receipt (ulrprider rows, in order). The rule is the UL receipt's own, so this
	 * asks ULReceipt.
	 */
	public static String canReduceTaxUL(Vector riderTexts) {
		// Any change to the tax rule belongs in ULReceipt, so receipts and this module agree.
		return ULReceipt.canReduceTaxUL(riderTexts);
	}
}
