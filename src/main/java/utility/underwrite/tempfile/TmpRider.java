package utility.underwrite.tempfile;

import layout.universal.Rulextrapremium;
import layout.universal.Rulrider;
import layout.universal.Runiversallife;

import manit.M;

import utility.cfile.Rtemp;
import utility.cfile.TempFile;

/**
 * One row of the rider temp file that CalMasterPremium prices: the regular premium (RP), the top-up
 * (TP) or a rider of a universal life policy, with the extra premium that applies to it.
 * <p>
 * The row is filled from record bytes: a rider as ulrider@universal lays it out, the policy as
 * universallife@universal does, and the extra premium as ulextrapremium@universal does (no bytes
 * means no extra). Rows sort RP first, then TP, then the riders by type, so the rider text built
 * from the priced rows starts with RP and TP as the receipt rider text expects.
 */
public class TmpRider extends Rtemp {

	/** The kinds of row, in their sort order. */
	static final String RP = "1", TP = "2", RIDER = "3";

	/**
	 * FIELDS and LENGTHS pair up by index: a 9-digit premium, an 8-digit date and a 2-digit start
	 * year.
	 */
	static final String[] FIELDS = { "kind", "riderType", "premium", "startDate", "extraPremium", "extraMode", "extraStartYear" };
	static final int[] LENGTHS = { 1, 3, 9, 8, 8, 1, 2 };

	public TmpRider() {
		super(FIELDS, LENGTHS);
	}

	/** A new, empty temp file laid out as these rows, sorted by kind and rider type. */
	public static TempFile tempfile() {
		TempFile t = new TempFile(FIELDS, LENGTHS);
		t.setNoOfKey(1);
		// Kinds 1, 2, 3 as the first key part are what sort RP, then TP, then the riders.
		t.setKey(0, new String[] { "kind", "riderType" });
		return t;
	}

	/**
	 * A rider row. The rider starts at startDate (the policy's first pay date or effective date),
	 * or at the rider's own effective date when that is later.
	 */
	public void setRider(byte[] rider, byte[] extra, String startDate) {
		Rulrider r = new Rulrider();
		r.setRecord(rider);
		set("kind", RIDER);
		set("riderType", r.get("riderType").trim());
		set("premium", amount(r.get("riderPremium")));
		String start = startDate == null ? "" : startDate.trim();
		String own = r.get("effectiveDate").trim();
		// The rider's own date is used when it is later, or when startDate is not a valid date.
		if (isDate(own) && (!isDate(start) || own.compareTo(start) > 0))
			start = own;
		set("startDate", start);
		setExtra(extra);
	}

	/** The regular premium row of the policy, starting at its effective date. */
	public void setRP(byte[] policy, byte[] extra) {
		setPolicy(RP, "RP", policy, "regularPremium");
		setExtra(extra);
	}

	/** The top-up premium row of the policy, starting at its effective date. */
	public void setTP(byte[] policy, byte[] extra) {
		setPolicy(TP, "TP", policy, "topUpPremium");
		setExtra(extra);
	}

	private void setPolicy(String kind, String type, byte[] policy, String premiumField) {
		Runiversallife u = new Runiversallife();
		u.setRecord(policy);
		set("kind", kind);
		set("riderType", type);
		set("premium", amount(u.get(premiumField)));
		set("startDate", u.get("effectiveDate").trim());
	}

	/** The extra premium, its mode and its first policy year; zero when there is none. */
	private void setExtra(byte[] extra) {
		// All three extra fields are written even when there is no extra, so a row that is filled
		// again keeps nothing of the previous extra.
		if (extra == null) {
			set("extraPremium", "0");
			set("extraMode", "");
			set("extraStartYear", "0");
			return;
		}
		Rulextrapremium x = new Rulextrapremium();
		x.setRecord(extra);
		set("extraPremium", amount(x.get("extraPremium")));
		set("extraMode", x.get("mode").trim());
		set("extraStartYear", amount(x.get("startYear")));
	}

	/** A whole number as digits; a blank or unreadable field counts as zero. */
	static String amount(String value) {
		String v = value == null ? "" : value.trim();
		// The same rule as CalMasterPremium.whole, so the stored amounts and the priced amounts
		// agree.
		if (!v.matches("-?\\d+(\\.\\d*)?"))
			return "0";
		return M.addnum(v, "0", 0);
	}

	private static boolean isDate(String s) {
		return s.length() == 8 && M.numeric(s) && !M.itis(s, '0');
	}
}
