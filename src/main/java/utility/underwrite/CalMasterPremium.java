package utility.underwrite;

import insure.Insure;
import insure.PlanSpec;
import insure.TLPlan;

import java.util.Vector;

import manit.M;
import manit.Record;

import utility.support.DateInfo;

/**
 * The premium of one pay period of a policy, priced from its master record (ordmast's layout, with
 * payPeriod set to the period to price) and the rows of a TmpRider temp file: the regular premium
 * (RP), the top-up (TP) and each rider in force, each with the extra premium that applies to it in
 * that period's policy year.
 * <p>
 * The rules, where the callers leave them open:
 * <ul>
 * <li>Each row is charged its stored premium, which is the premium of one installment in the
 * policy's mode. An extra premium stated in another mode is turned into the policy's mode through
 * its yearly amount (Insure.periodsPerYear), rounded to whole baht.</li>
 * <li>A rider that starts after the period's due date is not charged in it (the callers have
 * already left out the riders ended by that date).</li>
 * <li>No premium is due in a period past the plan's paying years, so every row is priced at zero
 * there, unless over is given, or the premium status is B or F (the statuses for which
 * UniversalPremium gives over).</li>
 * <li>The guardian and the dependents change no amount here: the rows already carry the
 * premiums of the riders that cover them.</li>
 * <li>The expanded riders are the health riders (types beginning with the letter TIS-620 writes as
 * 0xCA), the VIP riders (0xC7) and the regular premium, each with its extra.</li>
 * <li>hpmAdjust reports a premium that changes with this period: a rider that starts after the
 * previous due date, or an extra premium whose first policy year begins with this period (an extra
 * that ends is not among the rows, so its end shows no change).</li>
 * </ul>
 */
public class CalMasterPremium {

	/** The rider types of the health (SP) and VIP riders begin with these TIS-620 letters. */
	static final char SP_LETTER = M.stou("\u00ca").charAt(0), VIP_LETTER = M.stou("\u00c7").charAt(0);

	/**
	 * The master, over and premiumStatus are fixed at construction; each instance prices exactly
	 * one period.
	 */
	final Record master;
	final boolean over;
	final String premiumStatus;

	String mode, period, effectiveDate, dueDate, previousDueDate;
	String insuredYear, payYear, endowmentYear, parentYear;
	boolean due;
	Vector rows = new Vector();
	/**
	 * The totals start at "0" so that a policy with no rows prices at zero rather than blank.
	 */
	String periodPremium = "0";
	/**
	 * The slots are health (SP), VIP and regular premium, in that order, the same order
	 * getExpandRider returns them.
	 */
	String[] expandRider = { "0", "0", "0" };
	String hpmAdjust = "";

	public CalMasterPremium(Record master, Record guardian, Vector riders, Vector dependents, boolean over) throws Exception {
		this(master, guardian, riders, dependents, over, null);
	}

	/**
	 * premiumStatus is the status the period is priced under; B or F prices a period past the
	 * paying years as over does.
	 */
	public CalMasterPremium(Record master, Record guardian, Vector riders, Vector dependents, boolean over, String premiumStatus)
			throws Exception {
		this.master = master;
		this.over = over;
		// A null status is treated as blank, so only over can then price a period past the paying
		// years.
		this.premiumStatus = premiumStatus == null ? "" : premiumStatus.trim();
		setPeriod();
		// A null rider list prices as no rows: the period premium is "0" and hpmAdjust stays
		// blank.
		price(riders == null ? new Vector() : riders);
	}

	/** The period, its due date and the plan's years for the insured's age. */
	private void setPeriod() throws Exception {
		mode = master.get("mode").trim();
		period = master.get("payPeriod").trim();
		effectiveDate = master.get("effectiveDate").trim();
		// The first two digits of the pay period are the policy year, so fewer than four digits
		// cannot be priced.
		if (period.length() < 4 || !M.numeric(period))
			throw new Exception("CalMasterPremium: bad pay period " + period + " of " + master.get("policyNo"));
		TLPlan plan = PlanSpec.getPlan(master.get("planCode"));
		if (plan == null)
			throw new Exception("CalMasterPremium: no plan " + master.get("planCode") + " of " + master.get("policyNo"));
		insuredYear = period.substring(0, 2);
		payYear = M.setlen(plan.payYear(master.get("insuredAge")).trim(), 2);
		endowmentYear = M.setlen(plan.endowmentYear(master.get("insuredAge")).trim(), 2);
		dueDate = Insure.dueDate(mode, effectiveDate, period);
		// The previous due date steps back 12 / periodsPerYear months: 12 periods a year step back
		// 1 month, 2 a year step back 6. It is left blank for a non-date due date, a blank mode or
		// a mode starting with 9, and then startsThisPeriod never reports a change.
		previousDueDate = !isDate(dueDate) || mode.length() == 0 || mode.startsWith("9") ? ""
				: DateInfo.nextMonth(dueDate, -12 / Insure.periodsPerYear(mode));
		parentYear = M.setlen(M.itoc(policyYear(effectiveDate, dueDate)), 2);
		// Compared as numbers, so "03" is past a pay year of "2".
		boolean pastTerm = M.ctoi(insuredYear) > M.ctoi(payYear);
		due = !pastTerm || over || (premiumStatus.length() == 1 && "BF".indexOf(premiumStatus) >= 0);
	}

	/** Prices RP, then TP, then the riders, and sums them. */
	private void price(Vector riders) {
		boolean changed = false;
		// Looping over the kinds in the outer loop orders the rows RP, TP, riders whatever the
		// input order; within a kind the input order is kept.
		String[] kinds = { "1", "2", "3" };
		for (int j = 0; j < kinds.length; j++) {
			String kind = kinds[j];
			for (int i = 0; i < riders.size(); i++) {
				Record r = (Record) riders.elementAt(i);
				String k = r.get("kind").trim();
				// Any kind other than 1 or 2, blank included, is priced as a rider.
				if (!k.equals("1") && !k.equals("2"))
					k = "3";
				if (!k.equals(kind))
					continue;
				String type = r.get("riderType").trim();
				String start = r.get("startDate").trim();
				// Only riders are skipped by start date, and a rider without a valid start date is
				// still charged. Dates are eight digits, so comparing them as text orders them by
				// date.
				if (kind.equals("3") && isDate(start) && start.compareTo(dueDate) > 0)
					continue;
				// A row that is not due is still listed, priced at zero, so the rows always show
				// every rider in force.
				String premium = due ? whole(r.get("premium")) : "0";
				String extra = due ? modalExtra(r.get("extraPremium"), r.get("extraMode").trim()) : "0";
				rows.addElement(new String[] { type, premium, extra });
				String both = M.addnum(premium, extra);
				periodPremium = M.addnum(periodPremium, both);
				// TP and riders of other types count only in the period premium.
				if (kind.equals("1"))
					expandRider[2] = M.addnum(expandRider[2], both);
				else if (kind.equals("3") && type.length() > 0 && type.charAt(0) == SP_LETTER)
					expandRider[0] = M.addnum(expandRider[0], both);
				else if (kind.equals("3") && type.length() > 0 && type.charAt(0) == VIP_LETTER)
					expandRider[1] = M.addnum(expandRider[1], both);
				if (due && startsThisPeriod(r, kind, start, extra))
					changed = true;
			}
		}
		// hpmAdjust is set once, after every row, so it carries the full period premium and not a
		// partial sum.
		if (changed)
			hpmAdjust = M.setlen(periodPremium, 9);
	}

	/**
	 * Whether the row makes this period's premium differ from the one before: a rider that starts
	 * after the previous due date, or an extra premium whose first policy year begins with this
	 * period. The first period of a policy has nothing before it.
	 */
	private boolean startsThisPeriod(Record r, String kind, String start, String extra) {
		// With no previous due date, or a due date at or before the effective date, there is no
		// earlier period to differ from.
		if (previousDueDate.length() == 0 || dueDate.compareTo(effectiveDate) <= 0)
			return false;
		if (kind.equals("3") && isDate(start) && start.compareTo(previousDueDate) > 0 && start.compareTo(dueDate) <= 0)
			return true;
		int startYear = M.ctoi(r.get("extraStartYear"));
		// A zero extra, an extra for another policy year, or one starting in year 1 (which begins
		// with the policy itself) changes nothing.
		if (M.cmps(extra, "0") <= 0 || startYear != M.ctoi(insuredYear) || startYear < 2)
			return false;
		// For example, effective date 25650301 and start year 3 give the anniversary 25670301; the
		// premium changes only if that date falls after the previous due date and on or before
		// this one.
		String anniversary = DateInfo.nextYear(effectiveDate, startYear - 1);
		return anniversary.compareTo(previousDueDate) > 0 && anniversary.compareTo(dueDate) <= 0;
	}

	/** The extra premium in the policy's mode. */
	private String modalExtra(String amount, String extraMode) {
		String extra = whole(amount);
		// A blank extra mode counts as already being in the policy's mode.
		if (extraMode.length() == 0 || extraMode.equals(mode))
			return extra;
		// For example, an extra of 1200 in a mode of 1 period a year, charged in a mode of 12, is
		// 1200 × 1 / 12 = 100 a period, to no decimals.
		String yearly = M.multiply(extra, M.itoc(Insure.periodsPerYear(extraMode)), 0);
		return M.divide(yearly, M.itoc(Insure.periodsPerYear(mode)), 0);
	}

	/** The policy year (from 1) in which date falls, counted from the effective date. */
	static int policyYear(String effectiveDate, String date) {
		// Dates that cannot be read count as the first policy year.
		if (!isDate(effectiveDate) || !isDate(date))
			return 1;
		int years = 0;
		// The 200-year cap ends the loop whatever the dates. Effective date 25650301 and date
		// 25670301 count 2 anniversaries, which makes policy year 3.
		while (years < 200 && DateInfo.nextYear(effectiveDate, years + 1).compareTo(date) <= 0)
			years++;
		return years + 1;
	}

	static String whole(String value) {
		String v = value == null ? "" : value.trim();
		// A blank or non-numeric amount prices as zero; a sign and a decimal part are accepted.
		if (!v.matches("-?\\d+(\\.\\d*)?"))
			return "0";
		return M.addnum(v, "0", 0);
	}

	static boolean isDate(String s) {
		return s.length() == 8 && M.numeric(s) && !M.itis(s, '0');
	}

	/** The premium of the period: every row's premium and extra. */
	public String getPeriodPremium() {
		return periodPremium;
	}

	/**
	 * The priced rows, RP first, then TP, then the riders: each {type, premium, extra}, whole baht
	 * for one installment.
	 */
	public Vector getVRider() {
		Vector v = new Vector();
		for (int i = 0; i < rows.size(); i++)
			v.addElement(((String[]) rows.elementAt(i)).clone());
		return v;
	}

	/**
	 * The premium with extra of the health (SP) riders, of the VIP riders and of the regular
	 * premium, in that order.
	 */
	public String[] getExpandRider() {
		return expandRider.clone();
	}

	/**
	 * Blank when this period is priced as the one before it; otherwise the new period premium, nine
	 * digits (a rider or an extra premium starts with it).
	 */
	public String hpmAdjust() {
		return hpmAdjust;
	}

	/** The mode the period is priced in: the master's. */
	public String getCurrentMode() {
		return mode;
	}

	/** The policy year of the period, as its pay period gives it (two digits). */
	public String insuredYear() {
		return insuredYear;
	}

	/** The plan's paying years for the insured's age (two digits). */
	public String payYear() {
		return payYear;
	}

	/** Whether the period lies past the plan's term (its endowment years for the insured's age). */
	public boolean isMaturedPeriod() {
		// This compares against the endowment years, not the paying years that decide whether a
		// premium is due.
		return M.ctoi(insuredYear) > M.ctoi(endowmentYear);
	}

	/**
	 * The policy year (two digits) in which the period's due date falls, counted by anniversaries
	 * of the master's effective date; it differs from insuredYear when the effective date no longer
	 * lines up with the pay period.
	 */
	public String parentYear() {
		return parentYear;
	}
}
