package utility.ul;

import insure.Insure;
import insure.UL;

import java.util.HashMap;
import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * The policyholder's statement: the lines of ulstatement<yyyymm>@universal that record each
 * movement of a universal life policy's account value, and their removal.
 * <p>
 * A line is written on the statement date, the date given to the constructor (today's date for
 * the constructor without one), into the file of that date's month. Its year and policyMonth are
 * the policy's completed years and months (DateInfo.calyymmdd from the effective date) on the date
 * the line is for: the statement date, or the date a method takes for the month charged; endOfDate
 * is the last day of that policy month, unless given. seqNo numbers the lines of one policy month
 * in the file. The transactionType is the method's name (PM, RPM, TDPM, COI, FEE, EPU, DRDP, LTB,
 * RL, INT, RCOI, RFEE, RINT, REPU, DCOI, DFEE, DEPU, PWD, SUR), RCV for returned cash value.
 * topupPayDate names the series the line belongs to: the regular series number for an RP line,
 * the top-up's pay date for a TP line.
 * <p>
 * The amount is held in payment and amount. A premium line splits it into the part that goes to
 * the account value (PHAccount) and the premium charge (ULAccount), as insure.UL.calULPHAccount
 * gives them, with the charge rate in rateFactor, the pay period in linkYYYYMM and the receipt
 * number in referenceNo. It also adds its PHAccount to its series. An RP line's series is the
 * regularseries row whose yearly premium (seriesAtPremium) is the line's premium times the payments
 * a year of its mode, kept as AVRPTP_new.updateSeriesRp keeps it (currentAv raised, the yearly
 * premium added to totalPremium for the first period of a year), except that a premium that
 * matches no series starts one numbered after the policy's last series (updateSeriesRp numbers it
 * after the last one matched in the same call, so a row on its own would take 00000001 again); a
 * new series starts on the statement date, and its first year ends a year after the effective
 * date. A TP line's series is the topupdetail row of the statement date, made or added to. Every
 * other line carries its amount in both PHAccount and ULAccount, so
 * that readers that take a line's PHAccount as added to the account value and those that take its
 * ULAccount as taken from it (insure.UL.isDebit, isCredit) find it.
 * <p>
 * A deleted line is moved to xulstatement<yyyymm>@universal, the deleted lines of the month (with
 * the user who deleted it, where that file's layout has a userID field); deleting a premium line
 * also takes its PHAccount back from its series.
 */
public class UlStatement {

	private final String date;
	private final HashMap files = new HashMap();

	/** Lines written on date (yyyymmdd). */
	public UlStatement(String date) {
		this.date = date == null ? null : date.trim();
	}

	/** Lines written on the date of each call. */
	public UlStatement() {
		this(null);
	}

	/** Closes the files opened. */
	public void close() {
		// The open files are copied out before closing, and the map is then emptied so a later
		// call opens them again.
		Object[] open = files.values().toArray();
		for (int i = 0; i < open.length; i++)
			((Mrecord) open[i]).close();
		files.clear();
	}

	// ------------------------------------------------------------------------------------------
	// premiums

	/**
	 * Premiums paid (PM lines), one a row: {policyNo, effectiveDate, insuredAge, planCode,
	 * premiumType, payPeriod (with the premium's year after it, when given), mode, payDate,
	 * premium, rpNo}. Returns one {payPeriod, PHAccount, ULAccount, premiumType} a line.
	 */
	public Vector insertPM(String policyNo, Vector rows) throws Exception {
		Vector out = new Vector();
		for (int i = 0; rows != null && i < rows.size(); i++)
			out.addElement(premium(policyNo, "PM", (String[]) rows.elementAt(i), "0"));
		return out;
	}

	/** Premiums paid by the company under the disability waiver (TDPM lines), rows as insertPM. */
	public Vector insertTDPM(String policyNo, Vector rows) throws Exception {
		Vector out = new Vector();
		for (int i = 0; rows != null && i < rows.size(); i++)
			out.addElement(premium(policyNo, "TDPM", (String[]) rows.elementAt(i), "0"));
		return out;
	}

	/**
	 * Premiums paid with a renewal (RPM lines, rows as insertPM). debtAmount, an account value
	 * owed, is paid first out of the lines' account value part, in the order of the rows, and
	 * counts with the premium charge. Each expense, {type, amount} (COI, FEE), is a line of its own
	 * of that type on the series of the last line, as the monthly charge is. The sex is the
	 * insured's, for the cost of insurance rate of a COI line. Returns one {payPeriod, PHAccount,
	 * ULAccount, premiumType} a premium line.
	 */
	public Vector insertRPM(String policyNo, String effectiveDate, String insuredAge, String sex, String debtAmount, Vector payments,
			Vector expenses) throws Exception {
		Vector out = new Vector();
		String debt = UlAccount.number(debtAmount);
		String premiumType = "RP", series = "00000000";
		for (int i = 0; payments != null && i < payments.size(); i++) {
			String[] row = (String[]) payments.elementAt(i);
			String[] line = premium(policyNo, "RPM", row, debt);
			// The debt falls by what this line paid of it: its account value part before the debt
			// (line[4]) less the part left after (line[1]). For example, a debt of 300 against a
			// part of 1,000 leaves 700 and a debt of 0. A part of 200 pays 200, leaves 0 and
			// carries a debt of 100 to the next row.
			debt = M.subnum(debt, M.subnum(line[4], line[1], 4), 4);
			// Expense lines take the premium type and series of the last premium line. With no
			// payments they fall back to "RP" and series 00000000.
			premiumType = line[3];
			series = line[5];
			out.addElement(new String[] { line[0], line[1], line[2], line[3] });
		}
		for (int i = 0; expenses != null && i < expenses.size(); i++) {
			String[] e = (String[]) expenses.elementAt(i);
			Line l = new Line(policyNo, effectiveDate, insuredAge, e[0].trim(), premiumType, null);
			l.topupPayDate = series;
			if (e[0].trim().equals("COI"))
				l.qx = qx(policyNo, insuredAge, sex, l);
			l.amounts(e[1]);
			l.insert();
		}
		return out;
	}

	/**
	 * Takes back premium lines (PM): one row {policyNo, effectiveDate, insuredAge, premiumType,
	 * payPeriod, transactionDate, transactionDate, userID, rpNo} for the lines of that premium
	 * type written on that date for the receipt rpNo, or, when there are none (or rpNo is all
	 * zeros), for the pay period.
	 */
	public void deletePM(Vector rows) throws Exception {
		for (int i = 0; rows != null && i < rows.size(); i++)
			deletePremium("PM", (String[]) rows.elementAt(i));
	}

	/**
	 * Takes back a renewal's lines: its premium lines (RPM, rows as deletePM) and, written on
	 * transactionDate, one line of each expense {type, amount} of that amount. The debt was taken
	 * into the premium lines' amounts, so it needs nothing of its own.
	 */
	public void deleteRPM(String policyNo, String effectiveDate, String insuredAge, String sex, String debtAmount, Vector rows,
			Vector expenses, String transactionDate, String userID) throws Exception {
		for (int i = 0; rows != null && i < rows.size(); i++)
			deletePremium("RPM", (String[]) rows.elementAt(i));
		for (int i = 0; expenses != null && i < expenses.size(); i++) {
			String[] e = (String[]) expenses.elementAt(i);
			String amount = UlAccount.number(e[1]);
			// Only the first line of each expense's type and amount is taken back, whatever its
			// premium type or series.
			delete(policyNo, transactionDate, userID, true, new String[] { e[0].trim(), null, null, null, amount, null });
		}
	}

	// ------------------------------------------------------------------------------------------
	// monthly charges and credits

	/**
	 * The month's cost of insurance taken from a series. The rate (1000qx) is the coirate row of
	 * the plan, the sex and the attained age (the age at entry and the completed policy years) in
	 * force on the statement date, where that file has one.
	 */
	public void insertCOI(String policyNo, String effectiveDate, String insuredAge, String sex, String premiumType, String series,
			String amount) throws Exception {
		Line l = new Line(policyNo, effectiveDate, insuredAge, "COI", premiumType, null);
		l.topupPayDate = series;
		l.qx = qx(policyNo, insuredAge, sex, l);
		l.amounts(amount);
		l.insert();
	}

	/** The month's policy fee taken from a series. */
	public void insertFEE(String policyNo, String effectiveDate, String insuredAge, String premiumType, String series, String amount)
			throws Exception {
		charge("FEE", policyNo, effectiveDate, insuredAge, premiumType, series, amount, null);
	}

	/** The extra premium of the month of monthDate taken from a series. */
	public void insertEPU(String policyNo, String effectiveDate, String insuredAge, String premiumType, String series, String amount,
			String monthDate) throws Exception {
		charge("EPU", policyNo, effectiveDate, insuredAge, premiumType, series, amount, monthDate);
	}

	/**
	 * Rider premiums of the month of monthDate taken from a series; the riders' extra premium in
	 * it is kept in linkYYYYMM (whole baht), as GetAllDeductAVByFile reads it.
	 */
	public void insertDRDP(String policyNo, String effectiveDate, String insuredAge, String premiumType, String series, String amount,
			String riderExtra, String monthDate) throws Exception {
		Line l = new Line(policyNo, effectiveDate, insuredAge, "DRDP", premiumType, monthDate);
		l.topupPayDate = series;
		// The riders' extra premium is kept in whole units in a six-character field.
		l.link = M.setlen(M.addnum(UlAccount.number(riderExtra), "0", 0), 6);
		l.amounts(amount);
		l.insert();
	}

	/** A loyalty bonus added to a regular series. */
	public void insertLTB(String policyNo, String effectiveDate, String insuredAge, String amount, String series) throws Exception {
		charge("LTB", policyNo, effectiveDate, insuredAge, "RP", series, amount, null);
	}

	/** A series' account value used to repay a policy loan. */
	public void insertRL(String policyNo, String effectiveDate, String insuredAge, String amount, String series, String premiumType)
			throws Exception {
		charge("RL", policyNo, effectiveDate, insuredAge, premiumType, series, amount, null);
	}

	/** Interest credited to a series. */
	public void insertINT(String policyNo, String effectiveDate, String insuredAge, String premiumType, String amount, String series)
			throws Exception {
		charge("INT", policyNo, effectiveDate, insuredAge, premiumType, series, amount, null);
	}

	/** Takes back the interest lines of a series written on transactionDate. */
	public void deleteINT(String policyNo, String effectiveDate, String insuredAge, String premiumType, String transactionDate,
			String userID, String series) throws Exception {
		delete(policyNo, transactionDate, userID, false, new String[] { "INT", premiumType.trim(), series.trim(), null, null, null });
	}

	/**
	 * A cost of insurance given back to a series: the COI line of month linkYYYYMM that ended on
	 * endOfDate. That COI line is marked with this line's month in its own linkYYYYMM (the first
	 * one not yet marked, of the same series if there is one), so that it no longer counts as
	 * taken (RteCOI).
	 */
	public void insertRCOI(String policyNo, String effectiveDate, String insuredAge, String amount, String linkYYYYMM,
			String endOfDate, String premiumType, String series) throws Exception {
		Line l = new Line(policyNo, effectiveDate, insuredAge, "RCOI", premiumType, null);
		l.topupPayDate = series;
		l.link = linkYYYYMM;
		l.endOfDate = endOfDate;
		l.amounts(amount);
		l.insert();
		// The given-back COI line is marked with this statement's month. deleteRCOI turns that
		// mark back to 000000.
		link(policyNo, linkYYYYMM, endOfDate, premiumType, series, "000000", l.transactionDate.substring(0, 6));
	}

	/** Takes back the given-back COI lines written on transactionDate, and unmarks their COI lines. */
	public void deleteRCOI(String policyNo, String effectiveDate, String insuredAge, String transactionDate, String userID,
			String premiumType, String series) throws Exception {
		Vector gone = delete(policyNo, transactionDate, userID, false,
				new String[] { "RCOI", premiumType.trim(), series.trim(), null, null, null });
		for (int i = 0; i < gone.size(); i++) {
			Record r = (Record) gone.elementAt(i);
			// The COI line to unmark is found from the deleted line's own month, end date, type
			// and series. Its mark must still be the month of transactionDate.
			link(policyNo, r.get("linkYYYYMM"), r.get("endOfDate"), r.get("premiumType"), r.get("topupPayDate"),
					transactionDate.substring(0, 6), "000000");
		}
	}

	/** A policy fee given back to a series. */
	public void insertRFEE(String policyNo, String effectiveDate, String insuredAge, String amount, String premiumType, String series)
			throws Exception {
		charge("RFEE", policyNo, effectiveDate, insuredAge, premiumType, series, amount, null);
	}

	/** Interest taken back from a series. */
	public void insertRINT(String policyNo, String effectiveDate, String insuredAge, String premiumType, String amount, String series)
			throws Exception {
		charge("RINT", policyNo, effectiveDate, insuredAge, premiumType, series, amount, null);
	}

	/** An extra premium given back (on surrender), for the month linkYYYYMM up to endOfDate. */
	public void insertREPU(String policyNo, String effectiveDate, String insuredAge, String amount, String linkYYYYMM, String endOfDate,
			String premiumType, String series) throws Exception {
		Line l = new Line(policyNo, effectiveDate, insuredAge, "REPU", premiumType, null);
		l.topupPayDate = series;
		l.link = linkYYYYMM;
		l.endOfDate = endOfDate;
		l.amounts(amount);
		l.insert();
	}

	/** Takes back the given-back extra premium lines written on transactionDate. */
	public void deleteREPU(String policyNo, String effectiveDate, String insuredAge, String transactionDate, String userID,
			String premiumType, String series) throws Exception {
		delete(policyNo, transactionDate, userID, false, new String[] { "REPU", premiumType.trim(), series.trim(), null, null, null });
	}

	// ------------------------------------------------------------------------------------------
	// owed charges paid with a renewal

	/** An owed cost of insurance paid, for the month of monthDate. */
	public void insertDCOI(String policyNo, String effectiveDate, String insuredAge, String amount, String monthDate, String premiumType)
			throws Exception {
		charge("DCOI", policyNo, effectiveDate, insuredAge, premiumType, null, amount, monthDate);
	}

	/** An owed policy fee paid, for the month of monthDate. */
	public void insertDFEE(String policyNo, String effectiveDate, String insuredAge, String amount, String monthDate, String premiumType)
			throws Exception {
		charge("DFEE", policyNo, effectiveDate, insuredAge, premiumType, null, amount, monthDate);
	}

	/** An owed extra premium paid, for the month of monthDate. */
	public void insertDEPU(String policyNo, String effectiveDate, String insuredAge, String amount, String monthDate, String premiumType)
			throws Exception {
		charge("DEPU", policyNo, effectiveDate, insuredAge, premiumType, null, amount, monthDate);
	}

	/** Takes back the owed cost of insurance lines written on transactionDate. */
	public void deleteDCOI(String policyNo, String effectiveDate, String insuredAge, String transactionDate, String userID,
			String monthDate, String premiumType) throws Exception {
		deleteType("DCOI", policyNo, transactionDate, userID, premiumType);
	}

	/** Takes back the owed policy fee lines written on transactionDate. */
	public void deleteDFEE(String policyNo, String effectiveDate, String insuredAge, String transactionDate, String userID,
			String monthDate, String premiumType) throws Exception {
		deleteType("DFEE", policyNo, transactionDate, userID, premiumType);
	}

	/** Takes back the owed extra premium lines written on transactionDate. */
	public void deleteDEPU(String policyNo, String effectiveDate, String insuredAge, String transactionDate, String userID,
			String monthDate, String premiumType) throws Exception {
		deleteType("DEPU", policyNo, transactionDate, userID, premiumType);
	}

	// ------------------------------------------------------------------------------------------
	// money paid out

	/**
	 * A partial withdrawal from a series: the account value taken (payment, PHAccount and
	 * ULAccount) and the surrender charge kept from it (amount), with the withdrawal's seqNo in
	 * referenceNo.
	 */
	public void insertPWD(String policyNo, String effectiveDate, String insuredAge, String premiumType, String series, String amount,
			String charge, String withdrawSeqNo) throws Exception {
		Line l = new Line(policyNo, effectiveDate, insuredAge, "PWD", premiumType, null);
		l.topupPayDate = series;
		l.reference = withdrawSeqNo;
		l.amounts(amount);
		// After amounts, amount is set to the surrender charge, while payment and both accounts
		// keep the amount withdrawn.
		l.amount = UlAccount.number(charge);
		l.insert();
	}

	/** Takes back a withdrawal's line of a series, written on transactionDate. */
	public void deletePWD(String policyNo, String effectiveDate, String insuredAge, String premiumType, String series,
			String transactionDate, String userID, String withdrawSeqNo) throws Exception {
		delete(policyNo, transactionDate, userID, false,
				new String[] { "PWD", premiumType.trim(), series.trim(), withdrawSeqNo.trim(), null, null });
	}

	/** Cash value returned to the policyholder. */
	public void insertReturnCV(String policyNo, String effectiveDate, String insuredAge, String amount) throws Exception {
		charge("RCV", policyNo, effectiveDate, insuredAge, "RP", null, amount, null);
	}

	/** Takes back the returned cash value lines written on transactionDate. */
	public void deleteReturnCV(String policyNo, String effectiveDate, String insuredAge, String transactionDate, String userID)
			throws Exception {
		deleteType("RCV", policyNo, transactionDate, userID, null);
	}

	/** The amount paid on surrender. */
	public void insertSUR(String policyNo, String effectiveDate, String insuredAge, String amount) throws Exception {
		charge("SUR", policyNo, effectiveDate, insuredAge, "RP", null, amount, null);
	}

	/** Takes back the surrender lines written on transactionDate. */
	public void deleteSUR(String policyNo, String effectiveDate, String insuredAge, String transactionDate, String userID)
			throws Exception {
		deleteType("SUR", policyNo, transactionDate, userID, null);
	}

	// ------------------------------------------------------------------------------------------

	private void charge(String type, String policyNo, String effectiveDate, String insuredAge, String premiumType, String series,
			String amount, String monthDate) throws Exception {
		Line l = new Line(policyNo, effectiveDate, insuredAge, type, premiumType, monthDate);
		if (series != null)
			l.topupPayDate = series;
		l.amounts(amount);
		l.insert();
	}

	private void deleteType(String type, String policyNo, String transactionDate, String userID, String premiumType) throws Exception {
		// A blank or null premium type takes back the lines of every premium type.
		String any = premiumType == null || premiumType.trim().length() == 0 ? null : premiumType.trim();
		delete(policyNo, transactionDate, userID, false, new String[] { type, any, null, null, null, null });
	}

	/**
	 * Writes one premium line and adds its account value part to its series. debt is the account
	 * value still owed (RPM), paid out of this line's part. Returns {payPeriod, PHAccount,
	 * ULAccount, premiumType, account value part before the debt, series}.
	 */
	private String[] premium(String policyNo, String type, String[] row, String debt) throws Exception {
		String effectiveDate = row[1], insuredAge = row[2], planCode = row[3], premiumType = row[4].trim(), payPeriod = row[5].trim();
		String mode = row[6].trim(), premium = UlAccount.number(row[8]), rpNo = row.length > 9 ? row[9] : "";
		Line l = new Line(blankOr(policyNo, row[0]), effectiveDate, insuredAge, type, premiumType, null);
		// A missing or invalid pay date is taken as the statement date when the premium is split.
		String payDate = row[7] == null || !M.dateok(row[7].trim()) ? l.transactionDate : row[7].trim();
		// A payPeriod of six or more characters carries the premium's year in characters 5 and 6.
		// A shorter one is passed whole as the year.
		String year = payPeriod.length() >= 6 ? payPeriod.substring(4, 6) : payPeriod;
		// The split is given the premium at two decimals. Its third element, when present, is the
		// charge rate.
		String[] split = UL.calULPHAccount(M.addnum(premium, "0", 2), payDate, planCode, year, premiumType);
		String ul = M.addnum(UlAccount.number(split[0]), "0", 4), ph = M.addnum(UlAccount.number(split[1]), "0", 4);
		String gross = ph;
		if (M.cmps(debt, "0") > 0) {
			// The amount paid is the smaller of the debt and this line's part. It is moved from
			// PHAccount to ULAccount, so the two still add up to the premium.
			String paid = M.cmps(debt, ph) < 0 ? M.addnum(debt, "0", 4) : ph;
			ph = M.subnum(ph, paid, 4);
			ul = M.addnum(ul, paid, 4);
		}
		l.amounts(premium);
		l.ph = ph;
		l.ul = ul;
		l.rate = split.length > 2 ? UlAccount.number(split[2]) : "0";
		l.link = payPeriod;
		l.reference = rpNo;
		if (premiumType.equals("TP"))
			l.topupPayDate = addTopUp(l.policyNo, l.transactionDate, premium, ph, payPeriod);
		else
			l.topupPayDate = addToSeries(l.policyNo, effectiveDate, payPeriod, premium, mode, ph, l.transactionDate);
		l.insert();
		return new String[] { payPeriod, ph, ul, premiumType, gross, l.topupPayDate };
	}

	/** Takes back the premium lines of a deletePM row, and their part of the series. */
	private void deletePremium(String type, String[] row) throws Exception {
		String premiumType = row[3].trim(), payPeriod = row[4].trim(), transactionDate = row[5].trim();
		String userID = row.length > 7 ? row[7] : "", rpNo = row.length > 8 && row[8] != null ? row[8].trim() : "";
		Vector gone = new Vector();
		// The receipt number is used only when it is given and not all zeros. The pay period is
		// tried when it finds no line.
		if (rpNo.length() > 0 && !M.itis(rpNo, '0'))
			gone = delete(row[0].trim(), transactionDate, userID, false, new String[] { type, premiumType, null, rpNo, null, null });
		if (gone.size() == 0)
			gone = delete(row[0].trim(), transactionDate, userID, false, new String[] { type, premiumType, null, null, null, payPeriod });
		for (int i = 0; i < gone.size(); i++) {
			Record r = (Record) gone.elementAt(i);
			// Each deleted line is taken back from the series it names in topupPayDate, with the
			// PHAccount it actually added (after any debt).
			if (premiumType.equals("TP"))
				removeTopUp(r.get("policyNo"), r.get("topupPayDate"), r.get("payment"), r.get("PHAccount"));
			else
				removeFromSeries(r.get("policyNo"), r.get("topupPayDate"), r.get("linkYYYYMM"), r.get("PHAccount"));
		}
	}

	/**
	 * Adds a regular premium's account value part to its series and gives the series number.
	 */
	private String addToSeries(String policyNo, String effectiveDate, String payPeriod, String premium, String mode, String ph,
			String statementDate) throws Exception {
		Mrecord s = CFile.openbuild("regularseries@universal");
		// The yearly premium is what a series is found by. For example, a monthly premium of 1,000
		// gives 1,000 × 12 = 12,000, which must equal the series' seriesAtPremium.
		String yearly = M.multiply(premium, M.itoc(Insure.periodsPerYear(mode)), 0);
		String last = "00000000";
		// last ends as the policy's highest series number seen, so a new series is numbered one
		// past it. For example, 00000003 gives 00000004, and no series at all gives 00000001.
		for (boolean b = s.great(policyNo); b && s.get("policyNo").equals(policyNo); b = s.next()) {
			if (M.cmps(s.get("seriesAtPremium"), yearly) == 0) {
				// totalPremium is raised by a year's premium only once, on the first pay period of
				// the year.
				if (firstPeriod(payPeriod))
					s.set("totalPremium", M.addnum(s.get("totalPremium"), yearly, 0));
				s.set("currentAv", M.addnum(s.get("currentAv"), ph, 6));
				if (!s.update())
					throw new Exception("UlStatement: cannot update regularseries " + policyNo + " error = " + M.itoc(s.lastError()));
				return s.get("seriesNo");
			}
			last = s.get("seriesNo");
		}
		String seriesNo = M.setlen(M.inc(last), 8);
		s.set("policyNo", policyNo);
		s.set("seriesNo", seriesNo);
		s.set("seriesAtPremium", yearly);
		s.set("totalPremium", yearly);
		s.set("startSeriesDate", statementDate);
		// A new series ends the day before its start date, both for the series and for its
		// statement.
		s.set("endSeriesDate", M.nextdate(statementDate, -1));
		s.set("endStatementSeriesDate", M.nextdate(statementDate, -1));
		// When the effective date is not a valid date, endFirstYearDate is filled with zeros.
		s.set("endFirstYearDate", M.dateok(effectiveDate) ? DateInfo.nextYear(effectiveDate, 1) : M.clears('0', 8));
		s.set("currentAv", M.addnum(ph, "0", 6));
		if (!s.insert())
			throw new Exception("UlStatement: cannot insert regularseries " + policyNo + seriesNo + " error = " + M.itoc(s.lastError()));
		return seriesNo;
	}

	private void removeFromSeries(String policyNo, String seriesNo, String payPeriod, String ph) throws Exception {
		Mrecord s = CFile.openbuild("regularseries@universal");
		// The found row must carry the asked series number. When there is none, nothing is taken
		// back.
		if (!s.equal(CFile.pad(s, "policyNo", policyNo.trim()) + seriesNo) || !s.get("seriesNo").equals(seriesNo))
			return;
		// This takes back what addToSeries added on a first period, since the matched yearly
		// premium equals seriesAtPremium.
		if (firstPeriod(payPeriod))
			s.set("totalPremium", M.subnum(s.get("totalPremium"), s.get("seriesAtPremium"), 0));
		s.set("currentAv", M.subnum(s.get("currentAv"), ph, 6));
		if (!s.update())
			throw new Exception("UlStatement: cannot update regularseries " + policyNo + seriesNo + " error = " + M.itoc(s.lastError()));
	}

	/** Adds a top-up to its topupdetail row (one a pay date) and gives that pay date. */
	private String addTopUp(String policyNo, String payDate, String premium, String ph, String payPeriod) throws Exception {
		Mrecord t = CFile.openbuild("topupdetail@universal");
		if (t.equal(CFile.pad(t, "policyNo", policyNo.trim()) + payDate) && t.get("payDate").equals(payDate)) {
			t.set("topupPremium", M.addnum(t.get("topupPremium"), premium, 0));
			t.set("topupAccount", M.addnum(t.get("topupAccount"), ph, 2));
			// accWithdrawal is raised by the same amount as topupAccount.
			t.set("accWithdrawal", M.addnum(t.get("accWithdrawal"), ph, 2));
			if (!t.update())
				throw new Exception("UlStatement: cannot update topupdetail " + policyNo + payDate + " error = " + M.itoc(t.lastError()));
			return payDate;
		}
		t.set("policyNo", policyNo);
		t.set("payDate", payDate);
		t.set("topupPremium", M.addnum(premium, "0", 0));
		t.set("topupAccount", M.addnum(ph, "0", 2));
		t.set("accWithdrawal", M.addnum(ph, "0", 2));
		// paymentYear is the first two characters of the pay period, or 00 when it is shorter.
		t.set("paymentYear", payPeriod.length() >= 2 ? payPeriod.substring(0, 2) : "00");
		t.set("lastUpdateInterest", payDate);
		t.set("lastUpdateStatement", payDate);
		if (!t.insert())
			throw new Exception("UlStatement: cannot insert topupdetail " + policyNo + payDate + " error = " + M.itoc(t.lastError()));
		return payDate;
	}

	/** Takes a top-up line back from its topupdetail row; the row goes when no premium is left. */
	private void removeTopUp(String policyNo, String payDate, String premium, String ph) throws Exception {
		Mrecord t = CFile.openbuild("topupdetail@universal");
		if (!t.equal(CFile.pad(t, "policyNo", policyNo.trim()) + payDate) || !t.get("payDate").equals(payDate))
			return;
		t.set("topupPremium", M.subnum(t.get("topupPremium"), premium, 0));
		t.set("topupAccount", M.subnum(t.get("topupAccount"), ph, 2));
		t.set("accWithdrawal", M.subnum(t.get("accWithdrawal"), ph, 2));
		// The row is deleted once its premium falls to zero or below; otherwise it is updated.
		boolean ok = M.cmps(t.get("topupPremium"), "0") <= 0 ? t.delete() : t.update();
		if (!ok)
			throw new Exception("UlStatement: cannot take back topupdetail " + policyNo + payDate + " error = " + M.itoc(t.lastError()));
	}

	/**
	 * Sets linkYYYYMM from "from" to "to" on the first COI line of month (the file of month) that
	 * ended on endOfDate, of the premium type, preferring one of the series.
	 */
	private void link(String policyNo, String month, String endOfDate, String premiumType, String series, String from, String to)
			throws Exception {
		// A month shorter than six characters marks nothing, and so does a month whose file does
		// not exist.
		if (month == null || month.trim().length() < 6)
			return;
		String name = "ulstatement" + month.trim().substring(0, 6) + "@universal";
		if (!CFile.isFileExist(name))
			return;
		Mrecord f = CFile.opens(name);
		String keyOf = null, other = null;
		// Among the COI lines that match, one of the asked series wins. Otherwise the first one
		// seen is used.
		for (boolean b = f.great(policyNo); b && f.get("policyNo").equals(policyNo); b = f.next()) {
			if (f.get("transactionType").equals("COI") && f.get("endOfDate").equals(endOfDate.trim())
					&& f.get("premiumType").equals(premiumType.trim()) && f.get("linkYYYYMM").equals(from)) {
				if (f.get("topupPayDate").equals(series.trim())) {
					keyOf = key(f);
					break;
				}
				if (other == null)
					other = key(f);
			}
		}
		if (keyOf == null)
			keyOf = other;
		// The walk has moved past the chosen line, so it is found again by its key before it is
		// updated.
		if (keyOf == null || !f.equal(keyOf))
			return;
		f.set("linkYYYYMM", to);
		if (!f.update())
			throw new Exception("UlStatement: cannot mark the COI line " + keyOf + " of " + name + " error = " + M.itoc(f.lastError()));
	}

	/**
	 * Moves the lines of a policy written on transactionDate that match to the month's deleted
	 * lines (only the first when firstOnly), and gives them. match is {transactionType,
	 * premiumType, topupPayDate, referenceNo, payment, start of linkYYYYMM}; null matches any.
	 */
	private Vector delete(String policyNo, String transactionDate, String userID, boolean firstOnly, String[] match)
			throws Exception {
		Vector gone = new Vector();
		// A transaction date without a month deletes nothing, and so does a month whose file does
		// not exist.
		if (transactionDate == null || transactionDate.trim().length() < 6)
			return gone;
		String month = transactionDate.trim().substring(0, 6);
		String name = "ulstatement" + month + "@universal";
		if (!CFile.isFileExist(name))
			return gone;
		// The matching lines are found through key 1, starting at the padded policy number and
		// date. They are copied first and only deleted afterwards through the month's key 0
		// handle, so the deletes never move the walk.
		Mrecord walk = CFile.opens(name);
		walk.start(1);
		String at = CFile.pad(walk, "policyNo", policyNo.trim()) + transactionDate.trim();
		for (boolean b = walk.equalGreat(at); b
				&& (CFile.pad(walk, "policyNo", walk.get("policyNo").trim()) + walk.get("transactionDate")).equals(at); b = walk.next()) {
			if (matches(walk, match)) {
				gone.addElement(walk.copy());
				if (firstOnly)
					break;
			}
		}
		Mrecord f = file(month, false);
		Mrecord x = CFile.openbuild("xulstatement" + month + "@universal");
		for (int i = 0; i < gone.size(); i++) {
			Record r = (Record) gone.elementAt(i);
			// A line that can no longer be found under key 0 is skipped, not kept.
			if (!f.equal(key(r)))
				continue;
			// The line is kept among the deleted lines before it is removed. If keeping fails, the
			// exception leaves the line in the statement.
			keep(x, r, userID);
			if (!f.delete())
				throw new Exception("UlStatement: cannot delete " + key(r) + " from " + name + " error = " + M.itoc(f.lastError()));
		}
		return gone;
	}

	private static boolean matches(Record r, String[] match) {
		String[] fields = { "transactionType", "premiumType", "topupPayDate", "referenceNo" };
		for (int i = 0; i < fields.length; i++)
			if (match[i] != null && !r.get(fields[i]).equals(match[i]))
				return false;
		// payment is compared with M.cmps, as the amounts are elsewhere, not as text.
		if (match[4] != null && M.cmps(r.get("payment"), match[4]) != 0)
			return false;
		// linkYYYYMM is matched by its start, so a pay period finds the lines that carry it.
		return match[5] == null || r.get("linkYYYYMM").startsWith(match[5]);
	}

	/** Files a deleted line among the month's deleted lines, under the next seqNo where its own is taken. */
	private void keep(Mrecord x, Record r, String userID) throws Exception {
		Record k = x.copy();
		// The deleted line is copied byte for byte, so both files must share the statement line's
		// layout.
		k.putBytes(r.getBytes());
		// userID is written only where the deleted lines' file has such a field.
		if (UlAccount.field(k, "userID", null) != null)
			k.set("userID", userID == null ? "" : userID);
		// A taken seqNo is stepped up by one at each try. After 100 failed tries the method gives
		// up with an exception.
		for (int i = 0; i < 100; i++) {
			if (x.insert(k))
				return;
			k.set("seqNo", M.setlen(M.inc(k.get("seqNo")), 2));
		}
		throw new Exception("UlStatement: cannot keep the deleted line " + key(r) + " in " + x.name() + " error = " + M.itoc(x.lastError()));
	}

	/**
	 * The cost of insurance rate on the line's date, from coirate@universal as insure.UL.getCOI
	 * reads it (the rows of the plan and sex with the latest startDate on or before the date, the
	 * row of the attained age), or 0 where there is none.
	 */
	private String qx(String policyNo, String insuredAge, String sex, Line l) throws Exception {
		if (!CFile.isFileExist("coirate@universal") || !CFile.isFileExist("universallife@universal"))
			return "0";
		Mrecord u = CFile.opens("universallife@universal");
		if (!u.equal(policyNo) || !u.get("policyNo").equals(policyNo))
			return "0";
		Mrecord c = CFile.opens("coirate@universal");
		String head = CFile.pad(c, "planCode", u.get("planCode").trim()) + CFile.pad(c, "sex", sex.trim());
		// The attained age is the entry age plus the completed policy years, as two digits. For
		// example, 35 + 04 gives 39.
		String age = M.setlen(M.addnum(UlAccount.number(insuredAge), l.year, 0), 2);
		// Starting one past the highest age of the date finds the plan and sex's latest startDate
		// on or before the line's date. A row of another plan or sex found this way gives 0.
		if (!c.equalLess(head + l.transactionDate + "99")
				|| !head.equals(CFile.pad(c, "planCode", c.get("planCode").trim()) + CFile.pad(c, "sex", c.get("sex").trim())))
			return "0";
		String key = head + c.get("startDate") + age;
		// Only an exact row for the attained age under that startDate gives a rate; otherwise 0.
		return c.equal(key) ? c.get("rate") : "0";
	}

	/** The month's statement file, built when asked and not there; null when not there. */
	private Mrecord file(String month, boolean build) throws Exception {
		String name = "ulstatement" + month + "@universal";
		// Opened files are kept until close(), one per month's file name.
		Mrecord f = (Mrecord) files.get(name);
		if (f == null) {
			if (!build && !CFile.isFileExist(name))
				return null;
			f = build ? CFile.openbuild(name) : CFile.opens(name);
			files.put(name, f);
		}
		// Each call resets a cached file to key 0, the order that key() and Line.insert search by.
		f.start(0);
		return f;
	}

	/** Key 0 of a line, each part at its full width. */
	private static String key(Record r) {
		return CFile.pad(r, "policyNo", r.get("policyNo").trim()) + M.setlen(r.get("insuredAge"), 2) + M.setlen(r.get("year"), 2)
				+ M.setlen(r.get("policyMonth"), 2) + CFile.pad(r, "seqNo", r.get("seqNo").trim());
	}

	/** Whether a pay period (yypp) is the first of its year. */
	private static boolean firstPeriod(String payPeriod) {
		return payPeriod != null && payPeriod.length() >= 4 && payPeriod.substring(2, 4).equals("01");
	}

	private static String blankOr(String a, String b) {
		return a == null || a.trim().length() == 0 ? (b == null ? "" : b.trim()) : a.trim();
	}

	/** One statement line being written. */
	private class Line {
		final String policyNo, insuredAge, transactionType, premiumType, transactionDate, year, month;
		String endOfDate, topupPayDate = "00000000", link = "000000", reference = "", rate = "0", qx = "0";
		String payment = "0", ph = "0", ul = "0", amount = "0";

		/** A line for the month of monthDate (the statement date when null). */
		Line(String policyNo, String effectiveDate, String insuredAge, String type, String premiumType, String monthDate) {
			this.policyNo = policyNo == null ? "" : policyNo.trim();
			// The entry age is kept whole, in two digits, as it is in the key.
			this.insuredAge = M.setlen(M.addnum(UlAccount.number(insuredAge), "0", 0), 2);
			this.transactionType = type;
			this.premiumType = premiumType == null ? "" : premiumType.trim();
			// With no date given to the constructor, each line takes today's date when it is made.
			// Lines made either side of midnight can therefore fall on different days or months.
			this.transactionDate = date != null ? date : DateInfo.sysDate();
			String on = monthDate != null && M.dateok(monthDate.trim()) ? monthDate.trim() : transactionDate;
			String eff = effectiveDate == null ? "" : effectiveDate.trim();
			if (M.dateok(eff)) {
				// calyymmdd gives yymmdd. Only the completed years and months are kept.
				String age = DateInfo.calyymmdd(eff, on);
				year = age.substring(0, 2);
				month = age.substring(2, 4);
				// The policy month ends the day before the effective date's day, this many months
				// on. For example, effective 20200115 and a line on 20230320 give 03 years 02
				// months. Moving on 3*12+2+1 = 39 months gives 20230415, and the day before is
				// 20230414.
				endOfDate = M.nextdate(DateInfo.nextMonth(eff, M.ctoi(year) * 12 + M.ctoi(month) + 1), -1);
			} else {
				// Without a valid effective date the line is for policy year and month 00, and
				// ends on its own date.
				year = "00";
				month = "00";
				endOfDate = on;
			}
		}

		/** The amount, in payment, amount and both accounts. */
		void amounts(String value) {
			payment = UlAccount.number(value);
			amount = payment;
			ph = payment;
			ul = payment;
		}

		void insert() throws Exception {
			if (transactionDate.length() < 6)
				throw new Exception("UlStatement: statement date " + transactionDate + " names no month");
			Mrecord f = file(transactionDate.substring(0, 6), true);
			String prefix = CFile.pad(f, "policyNo", policyNo) + insuredAge + year + month;
			String seq = "00";
			// The next seqNo is one past the highest of the lines with the same policy, age, year
			// and month in this file. For example, 01 and 02 give 03, and none gives 01.
			for (boolean b = f.great(prefix); b && key(f).startsWith(prefix); b = f.next())
				if (f.get("seqNo").compareTo(seq) > 0)
					seq = f.get("seqNo");
			Record r = f.copy();
			r.set("policyNo", policyNo);
			r.set("insuredAge", insuredAge);
			r.set("year", year);
			r.set("policyMonth", month);
			r.set("seqNo", M.setlen(M.inc(seq), 2));
			// A line without an end date ends on its own date.
			r.set("endOfDate", endOfDate == null ? transactionDate : endOfDate.trim());
			r.set("transactionDate", transactionDate);
			r.set("topupPayDate", topupPayDate == null ? "00000000" : topupPayDate.trim());
			r.set("transactionType", transactionType);
			r.set("premiumType", premiumType);
			r.set("payment", M.addnum(payment, "0", 4));
			r.set("PHAccount", M.addnum(ph, "0", 4));
			r.set("ULAccount", M.addnum(ul, "0", 4));
			r.set("rateFactor", M.addnum(rate, "0", 2));
			r.set("1000qx", M.addnum(UlAccount.number(qx), "0", 2));
			r.set("linkYYYYMM", link == null ? "000000" : link.trim());
			// A blank receipt or reference is written as a single space.
			r.set("referenceNo", reference == null || reference.trim().length() == 0 ? " " : reference.trim());
			r.set("amount", M.addnum(amount, "0", 4));
			if (!f.insert(r))
				throw new Exception("UlStatement: cannot insert " + transactionType + " of " + policyNo + " into " + f.name() + " error = "
						+ M.itoc(f.lastError()));
		}
	}
}
