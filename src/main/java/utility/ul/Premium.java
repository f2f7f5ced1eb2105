package utility.ul;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;

import rte.bl.universal.master.UniversalPremium;
import rte.bl.universal.master.UniversalServicePremium;

import utility.cfile.CFile;

/**
 * The premium of a universal life policy for one pay period, split as its receipt shows it: the
 * regular premium (RP), the top-up (TP), the riders and the extra premiums, with the receipt's
 * rider text.
 * <p>
 * The period is priced by UniversalPremium (and a period of records the caller already holds by
 * UniversalServicePremium, in calculateRider), whose rows are {type, premium, extra}: RP first,
 * then TP, then each rider. calculatePremium is called both through the class (ULRpReserved) and
 * through instances, so it is static and keeps its figures for the thread that asked; the getters
 * give the figures of the thread's latest calculation, whichever instance asks.
 */
public class Premium {

	/** The figures of the latest calculation of a thread. */
	private static class Figures {
		String rp = "0", tp = "0", rider = "0", extra = "0", hpmAdjust = "", insuredYear = "", payYear = "";
		Vector riderText = new Vector();
	}

	/**
	 * Each thread keeps its own figures, so one thread's calculation never changes what another
	 * thread's getters give.
	 */
	private static final ThreadLocal latest = new ThreadLocal();

	/** The thread's latest figures, or none yet. */
	private static Figures latest() {
		Figures f = (Figures) latest.get();
		// A fresh Figures is not stored. Before any calculation, the getters give "0" amounts,
		// blank texts and an empty rider text.
		return f == null ? new Figures() : f;
	}

	/**
	 * Prices the pay period payPeriod (yypp) of the policy, its due dates counted from
	 * effectiveDate (the effective date after a premium holiday, or the policy's).
	 */
	public static void calculatePremium(String policyNo, String payPeriod, String effectiveDate) throws Exception {
		Mrecord u = CFile.opens("universallife@universal");
		// equal can land on a padded key, so the stored policyNo must also match the trimmed
		// argument exactly.
		if (!u.equal(policyNo) || !u.get("policyNo").equals(policyNo.trim()))
			throw new Exception("Premium: policy " + policyNo + " is not in universallife");
		UniversalPremium up = new UniversalPremium(policyNo, payPeriod, effectiveDate);
		up.premiumMaster(policyNo, payPeriod, effectiveDate);
		Figures f = figures(up.rider());
		f.hpmAdjust = up.hpmAdjust() == null ? "" : up.hpmAdjust();
		f.insuredYear = up.insuredYear();
		f.payYear = up.payYear();
		// Stored last, so a throw in any step above leaves the thread's previous figures in place.
		latest.set(f);
	}

	/**
	 * The rows {type, premium, extra} of a period priced from records the caller already holds:
	 * the policy (universallife's layout, in the mode to price), its guardian (or null), riders,
	 * extra premiums and dependants, for pay period payPeriod; over prices a period past the
	 * paying years too.
	 */
	public static Vector calculateRider(Record policy, Record guardian, Vector riders, Vector extras, Vector dependents,
			String payPeriod, boolean over) throws Exception {
		return new UniversalServicePremium(policy, guardian, riders, extras, dependents, payPeriod, over).calPremium();
	}

	/** The regular premium of the period. */
	public static String getRpPremium() {
		return latest().rp;
	}

	/** The top-up premium of the period. */
	public static String getTpPremium() {
		return latest().tp;
	}

	/** The riders' premiums, without their extra premiums. */
	public static String getRiderPremium() {
		return latest().rider;
	}

	/** Every extra premium of the period: the regular premium's and the riders'. */
	public static String getExtraPremium() {
		return latest().extra;
	}

	/**
	 * The receipt's rider text, one row an element, each the row's sequence ("1", "2", ...)
	 * followed by its text (see ULReceipt): the first row holds the head and up to six riders,
	 * each later row up to seven.
	 */
	public static Vector getRiderText() {
		// A copy, so a caller's changes never reach the kept list.
		return new Vector(latest().riderText);
	}

	/** Blank when the period costs what the one before did, otherwise the new premium. */
	public static String hpmAdjust() {
		return latest().hpmAdjust;
	}

	/** The policy year of the period (two digits). */
	public static String insuredYear() {
		return latest().insuredYear;
	}

	/** The plan's paying years (two digits). */
	public static String payYear() {
		return latest().payYear;
	}

	/**
	 * The regular premium paid for the pay periods of policy year year (the first two digits of
	 * the pay period): the RP part of every receipt of those periods in ulrctrl whose status is
	 * paid (P, B or E), from the receipt's rider text in ulrprider.
	 */
	public static String getAllRpPremiumInYear(String policyNo, String year) throws Exception {
		Mrecord ctrl = CFile.opens("ulrctrl@universal");
		Mrecord text = CFile.opens("ulrprider@universal");
		ctrl.start(1);
		// The policy number is padded to the field's width so the prefix matches the key as
		// stored. The year then matches the first two digits of payPeriod.
		String sum = "0", at = CFile.pad(ctrl, "policyNo", policyNo.trim()) + year;
		// The loop stops at the first row whose padded policy and pay period no longer start with
		// the prefix.
		for (boolean b = ctrl.equalGreat(at); b && (CFile.pad(ctrl, "policyNo", ctrl.get("policyNo").trim()) + ctrl.get("payPeriod")).startsWith(at);
				b = ctrl.next()) {
			if ("PBE".indexOf(ctrl.get("currentStatus").charAt(0)) < 0)
				continue;
			Vector rows = new Vector();
			String rpNo = ctrl.get("rpNo");
			// Every rider-text line of the receipt is collected in file order, as
			// rpriderToPremiumUL expects.
			for (boolean r = text.equalGreat(rpNo); r && text.get("rpNo").equals(rpNo); r = text.next())
				rows.addElement(text.get("riderText"));
			// Element 0 of rpriderToPremiumUL is the RP part.
			sum = M.addnum(sum, ULReceipt.rpriderToPremiumUL(rows)[0], 0);
		}
		return sum;
	}

	/** The top-up premium paid in policy year year: the topupdetail rows of that payment year. */
	public static String getAllTpPremiumInYear(String policyNo, String year) throws Exception {
		Mrecord t = CFile.opens("topupdetail@universal");
		String sum = "0";
		// All of the policy's top-up rows are read, and the year is filtered here, so the scan
		// covers every year.
		for (boolean b = t.great(policyNo); b && t.get("policyNo").equals(policyNo); b = t.next())
			if (t.get("paymentYear").equals(year))
				sum = M.addnum(sum, t.get("topupPremium"), 0);
		return sum;
	}

	/** The figures of priced rows, and the rider text they make. */
	private static Figures figures(Vector rows) {
		Figures f = new Figures();
		String rpExtra = "0";
		String riders = "";
		for (int i = 0; rows != null && i < rows.size(); i++) {
			String[] r = (String[]) rows.elementAt(i);
			String type = r[0] == null ? "" : r[0].trim(), premium = UlAccount.number(r[1]), extra = UlAccount.number(r[2]);
			if (type.equals("RP")) {
				f.rp = M.addnum(f.rp, premium, 0);
				rpExtra = M.addnum(rpExtra, extra, 0);
			} else if (type.equals("TP")) {
				f.tp = M.addnum(f.tp, premium, 0);
			} else {
				f.rider = M.addnum(f.rider, premium, 0);
				// Each rider entry is 18 characters: the type padded to 3, the premium in 9 and
				// the extra in 6. A type longer than 3 characters would shift every field after
				// it.
				riders += type + M.clears(' ', 3 - type.length()) + M.setlen(M.addnum(premium, "0", 0), 9) + M.setlen(M.addnum(extra, "0", 0), 6);
			}
			// A top-up's extra is never counted in the extra premium.
			f.extra = M.addnum(f.extra, type.equals("TP") ? "0" : extra, 0);
		}
		// The head is 24 characters: the RP in 9, its extra in 6 and the TP in 9.
		String text = M.setlen(f.rp, 9) + M.setlen(rpExtra, 6) + M.setlen(f.tp, 9) + riders;
		// Row 1 holds up to 24 + 6 x 18 = 132 characters, and each later row 7 x 18 = 126. For
		// example, a head with 8 riders is 168 characters: row 1 takes 6 riders and row 2 the last
		// 2 (36 characters).
		int seq = 1, end = Math.min(text.length(), 24 + 6 * 18);
		f.riderText.addElement(M.itoc(seq) + text.substring(0, end));
		for (int at = end; at < text.length(); at += 7 * 18)
			f.riderText.addElement(M.itoc(++seq) + text.substring(at, Math.min(text.length(), at + 7 * 18)));
		return f;
	}
}
