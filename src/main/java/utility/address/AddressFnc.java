package utility.address;

import manit.Masic;
import manit.Mrecord;

/**
 * Addresses for printing. The parts come from address@mstperson: the address text (TIS-620),
 * the tumbon code and the zip code. tumbon@mstperson names the tumbon, amphur and province of
 * each tumbon code.
 */
public class AddressFnc {

	/**
	 * The address as two lines for a letter or a receipt: the address text, then the tumbon,
	 * amphur and province that the tumbon code stands for and the zip code, each without padding
	 * blanks. A code that the table does not hold gives no names. A blank address gives a blank
	 * first line, which callers read as no address. The first argument is false at every caller
	 * and changes nothing here.
	 */
	public static String[] format2LineAddress(boolean flag, String address, String tumbon, String zipCode) {
		String place = "";
		Mrecord r = Masic.opens("tumbon@mstperson");
		if (r.equal(tumbon))
			place = r.get("tumbonName") + " " + r.get("amphurName") + " " + r.get("provinceName");
		r.close();
		return new String[] { address.trim(), (place + " " + zipCode.trim()).trim() };
	}
}
