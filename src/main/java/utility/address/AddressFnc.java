package utility.address;

/**
 * Addresses for printing. The parts come from address@mstperson: the address text (TIS-620),
 * the tumbon code and the zip code. No table of tumbon, amphur and province names is held in
 * this module, nor named by any file it opens, so the tumbon is printed as its stored code.
 */
public class AddressFnc {

	/**
	 * The address as two lines for a letter or a receipt: the address text, then the tumbon code
	 * and the zip code, each without padding blanks. A blank address gives a blank first line,
	 * which callers read as no address. The first argument is false at every caller and changes
	 * nothing here.
	 */
	public static String[] format2LineAddress(boolean flag, String address, String tumbon, String zipCode) {
		return new String[] { address.trim(), (tumbon.trim() + " " + zipCode.trim()).trim() };
	}
}
