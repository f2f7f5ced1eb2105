/*
 * Computes a universal-life policy's RP (regular series) and TP (top-up) account values and
 * maintains the per-policy series records behind them. The summary methods start from the latest
 * saved balance, add the signed debit and credit movements read from monthly statement files month
 * by month, and add interest from ULScanInterest_new; insertBalanceAccount stores the RP and TP
 * totals as a new balance record. They share the fields policyNo, balanceDate and calDate, which
 * the summary methods and the six-argument readers set and the statement readers read, so a reader
 * gives the intended window only after those fields are set. The static methods rebuild, update,
 * clear and back up the regularseries and topupdetail records, and several have a matching cancel
 * method that reverses them.
 */
package rte.bl.universal.scanul;

import insure.UL;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import rte.bl.universal.service.partialwithdraw.WithdrawServer;

import utility.cfile.CFile;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.UlAccount;

public class AVRPTP_255404 {



	/**
	 * Start of the open statement window: the date of the latest balance used. Statement lines
	 * must fall strictly after it. Set by summaryRP, summaryRP_new and the six-argument readers;
	 * read by summaryTP and getStatement.
	 */
	String balanceDate = "";
	/**
	 * End of the statement window, inclusive. Set by summaryRP, summaryRP_new and the six-argument
	 * readers; read by getStatement and by both five-argument readers as their upper bound.
	 */
	String calDate = "";
	/**
	 * Policy whose lines getStatement sums; the other readers take the policy as a parameter.
	 */
	String policyNo = "";
	/**
	 * Running RP account value in summaryRP, starting from the balance record's rpAccount and
	 * accumulated with two decimals.
	 */
	String avAmount = "0";
    String interest = "0.000000" ;

	UlAccount account ;


	public AVRPTP_255404() {

	}

	/**
	 * Returns the RP account value at CalculateDate with two decimals: the rpAccount of the latest
	 * balance on or before that date, plus the net statement movement of each month from the
	 * balance month up to the month before calDate, plus the calDate month, plus interest from
	 * ULScanInterest_new.summaryInterestRP. updateFile is only passed on to that interest call.
	 * The shared fields are set first because getStatement reads them.
	 */
	public String summaryRP(String polno, String CalculateDate, boolean updateFile) throws Exception {

        String smrpTotal = "";

		policyNo = polno;
		calDate = CalculateDate;
		balanceDate = M.clears('0',8);
		avAmount = "0.00";
		Masic.opens("universallife@universal");
		Mrecord frec = Masic.opens("ulbalanceaccount@universal");

		//--- Get AV from the latest balance record up to the calculation date
		for (boolean ok = frec.great(polno); ok; ok = frec.next()) {
			// The scan is keyed by policy, so the first record of another policy ends it.
			if (!frec.get("policyNo").equals(polno))
				break;
			// Records come in key order, so the last one that passes (on or before CalculateDate,
			// with a non-zero rpAccount) wins; later or zero balances are skipped rather than
			// ending the scan.
			if (M.cmps(frec.get("balanceDate"), CalculateDate) <= 0 && !M.itis(frec.get("rpAccount"), '0')) {
				balanceDate = frec.get("balanceDate");
				avAmount = frec.get("rpAccount");
			}
		}
		System.out.println("<<<<<<BALANCE DATE :" + balanceDate + "  " + CalculateDate);

		System.out.println("<<<<<<AVAMOUNT     :" + avAmount);

		//Balance Date = 0
		if (M.itis(balanceDate, '0')) {
			// No usable balance record: the window starts the day before the policy's
			// effectiveDate, so lines dated on the effective date are counted. If the policy is
			// not in universallife, balanceDate keeps its initial value and only the calDate month
			// is read below.
			Mrecord mnrec = Masic.opens("universallife@universal");
			if (mnrec.equal(polno)) {
					balanceDate = M.nextdate(mnrec.get("effectiveDate"), -1);
			}
			mnrec.close();
			System.out.println("BALANCE IS EFFECTIVE DATE :" + balanceDate);
		}

		//Loop to search for the transactionDate that between balanceDate and calDate
		//Get statement AV from balanceDate

		if (!M.itis(balanceDate, '0')) {
			// When balance and calculation fall in the same month the loop is skipped and that
			// month is read once at the end. Otherwise months run from the balance month to the
			// month before calDate; e.g. balance 20110315 and calDate 20110410 read 201103 here
			// and 201104 below.
			if (!balanceDate.substring(0, 6).equals(calDate.substring(0, 6))) {
				if (M.cmps(calDate, balanceDate) > 0) {
					String endSummay = DateInfo.previousMonth(calDate);
					String bgSum = balanceDate.substring(0, 6);
					endSummay = endSummay.substring(0, 6);

					// Months are yyyymm strings, so string comparison orders them; bgSum advances
					// by passing day 01 of the month to DateInfo.nextMonth.
					while (M.cmps(bgSum, endSummay) <= 0) {
						System.out.println("GET AV-RP FROM:" + bgSum.substring(0, 6));
						String daum = getStatement(bgSum.substring(0, 6));
						System.out.println("GET AV-RP AMOUNT=" + daum);
						 //M.addnum(arg1,arg2,arg3) adds two numbers and rounds the result to a designated number of decimal places
						smrpTotal = M.addnum(avAmount, daum, 2);
						avAmount = smrpTotal;
						bgSum = DateInfo.nextMonth(bgSum + "01").substring(0, 6);
					}
				}
			}
		}
		//Calculate and accumulate AV got from getStatement
		System.out.println("GET AV-RP FROM:" + calDate.substring(0, 6));
		// The calDate month is added whether or not the loop ran.
		String daum = getStatement(calDate.substring(0, 6));
		System.out.println("GET AV-RP AMOUNT=" + daum);
		smrpTotal = M.addnum(avAmount, daum, 2);
		avAmount = smrpTotal;

		// Interest is added after the statement movements; both sums are rounded to two decimals
		// by M.addnum.
		String totaluApInterest = new ULScanInterest_new().summaryInterestRP(polno,balanceDate,calDate,calDate, updateFile) ;
System.out.println("bingo.............................................."+totaluApInterest);
		avAmount=M.addnum(avAmount,totaluApInterest,2);


		return avAmount ;

	}
	/**
	 * Returns the total TP account value over every top-up row from
	 * ULScanInterest_new.summaryInterestTP whose pay date dat[0] is on or before fromdate: each
	 * row's dat[2] plus that top-up's statement movements from the balance month through the
	 * fromdate month. It reads the balanceDate field and, through the five-argument
	 * getStatementTopUp, the calDate field, so summaryRP or summaryRP_new must run first for the
	 * same policy, as insertBalanceAccount does. todate is used only for the interest call.
	 */
	public String summaryTP(String polno, String fromdate, String todate, boolean update) throws Exception {

		String smtFromDate = "";

		Vector vtp = new ULScanInterest_new().summaryInterestTP(polno,fromdate,todate,update);

		Mrecord trec = Masic.opens("topupdetail@universal");

		String totalTopupAccount = "0.00" ;

		for (int i = 0; i < vtp.size(); i++) {
			String [] dat = (String []) vtp.elementAt(i) ;


			// String comparison of yyyymmdd dates: rows paid after fromdate are skipped and add
			// nothing to the total.
			if (fromdate.compareTo(dat[0]) >= 0) {


				// Lines count only after this top-up's lastUpdateStatement when its topupdetail
				// record (key polno plus pay date) exists, otherwise after the shared balanceDate,
				// so lines dated on or before the last statement update are left out.
				smtFromDate = balanceDate;
				if (trec.equal(polno + dat[0]))		smtFromDate = trec.get("lastUpdateStatement");

				System.out.println("**********************************TOPUP AV****************************");
				System.out.println("smtFromDate == " + smtFromDate);
				// smtFromDate, not balanceDate, is the lower date bound given to the reader;
				// balanceDate only picks the first month file.
				String tpstatement = getStatementTopUp(polno, balanceDate.substring(0, 6), "TP", dat[0], smtFromDate);
				// Each month after the balance month up to the month of fromdate is added once, so
				// the months in between are counted too.
				for (String yymm = DateInfo.nextMonth(balanceDate.substring(0, 6) + "01").substring(0, 6); yymm.compareTo(fromdate.substring(0, 6)) <= 0; yymm = DateInfo.nextMonth(yymm + "01").substring(0, 6)) {
					tpstatement = M.addnum(tpstatement,
						getStatementTopUp(polno, yymm, "TP", dat[0], smtFromDate));
				}
				System.out.println("tpstatement == " + tpstatement + "   " + dat[2]) ;
				// The row's value now includes the statement movements; this sum is both written
				// back and totalled.
				dat[2] = M.addnum(dat[2], tpstatement,2);
				// On update, accWithdrawal takes the new value and both last-update dates move to
				// fromdate, so a later run starts its window for this top-up there; a failed
				// update throws with policy and pay date.
				if (update && trec.equal(polno + dat[0])) {
					trec.set("accWithdrawal", dat[2]);
					trec.set("lastUpdateInterest", fromdate) ;
					trec.set("lastUpdateStatement", fromdate);
					if (!trec.update())
						throw new Exception(M.stou("Can not update topupdetail iserror =") + polno + "+" + dat[0]);
				}
				totalTopupAccount = M.addnum(totalTopupAccount,dat[2],2) ;

			}

		}

		return totalTopupAccount ;
	}

	/**
	 * Returns the RP account value as a sum over regular series: for each row of
	 * ULScanInterest_new.summaryInterestRP_new whose dat[0] compares no greater than
	 * CalculateDate, its dat[2] plus that series' statement movements from the balance month
	 * through the calDate month. The balance lookup repeats summaryRP's only to set balanceDate
	 * and calDate for the readers; the rpAccount read there is not part of the result. With
	 * updateFile true each matched regularseries record gets the new currentAv and both end dates
	 * set to justDate.
	 */
	public String summaryRP_new(String polno, String CalculateDate,String justDate, boolean updateFile) throws Exception {

		policyNo = polno;
		calDate = CalculateDate;
		balanceDate = M.clears('0',8);
		avAmount = "0.00";
		Masic.opens("universallife@universal");
		Mrecord frec = Masic.opens("ulbalanceaccount@universal");

		//--- Get AV from the latest balance record up to the calculation date
		for (boolean ok = frec.great(polno); ok; ok = frec.next()) {
			if (!frec.get("policyNo").equals(polno))
				break;
			if (M.cmps(frec.get("balanceDate"), CalculateDate) <= 0 && !M.itis(frec.get("rpAccount"), '0')) {
				balanceDate = frec.get("balanceDate");
				avAmount = frec.get("rpAccount");
			}
		}
		System.out.println("<<<<<<BALANCE DATE :" + balanceDate + "  " + CalculateDate);

		System.out.println("<<<<<<AVAMOUNT     :" + avAmount);

		//Balance Date = 0
		if (M.itis(balanceDate, '0')) {
			Mrecord mnrec = Masic.opens("universallife@universal");
			if (mnrec.equal(polno)) {
					// Same effectiveDate fallback as summaryRP.
					balanceDate = M.nextdate(mnrec.get("effectiveDate"), -1);
			}
			mnrec.close();
			System.out.println("BALANCE IS EFFECTIVE DATE :" + balanceDate);
		}

		Vector vrp = new ULScanInterest_new().summaryInterestRP_new(polno,CalculateDate,justDate,updateFile) ;
		System.out.println("bingo........................................fsadfdasfsdafsdafsdafsad");
		String totaluApInterest = "0.00" ;
		Mrecord srec = Masic.opens("regularseries@universal");
		for (int i = 0; i < vrp.size(); i++) {
			String [] dat = (String []) vrp.elementAt(i) ;


			// Rows whose key compares after CalculateDate are skipped and add nothing.
			if (CalculateDate.compareTo(dat[0]) >= 0) {

			System.out.println("..................bingo1.................1..") ;
				// The lower bound of the window is the series' endStatementSeriesDate when its
				// record (key polno plus dat[0]) exists, else the shared balanceDate.
				String smtFromDate = balanceDate;
				if (srec.equal(polno+dat[0]))	smtFromDate = srec.get("endStatementSeriesDate");

				String rpstatement = getStatementRegular(polno, balanceDate.substring(0, 6), "RP", dat[0], smtFromDate);
				// Each month after the balance month up to the calDate month is added as well.
				for (String yymm = DateInfo.nextMonth(balanceDate.substring(0, 6) + "01").substring(0, 6); yymm.compareTo(calDate.substring(0, 6)) <= 0; yymm = DateInfo.nextMonth(yymm + "01").substring(0, 6)) {
					rpstatement = M.addnum(rpstatement,
						getStatementRegular(polno, yymm, "RP", dat[0], smtFromDate));
				}
			System.out.println("..................bingo2.................2.."+rpstatement) ;
				dat[2] = M.addnum(dat[2], rpstatement,2);
				// currentAv is written with six decimals by adding "0.000000"; both end dates move
				// to justDate so the next run's window for this series starts there. A failed
				// update throws.
				if (updateFile && srec.equal(polno+dat[0])) {
					//Update series
					srec.set("currentAv", M.addnum(dat[2],"0.000000"));
					srec.set("endSeriesDate",justDate);
					srec.set("endStatementSeriesDate",justDate);
					if (!srec.update())
						throw new Exception(M.stou("Can not update rgseries iserror =") + polno + "+" + dat[0]);
				}
				// The returned total is rounded to two decimals even though currentAv keeps six.
				totaluApInterest = M.addnum(totaluApInterest,dat[2],2) ;

			}

		}
		System.out.println("before return rgseries....................");
		return totaluApInterest ;
	}

	/**
	 * Computes RP and then TP at calculateDate with updates on, so regularseries and topupdetail
	 * are rewritten before the balance is saved, then stores both as the ulbalanceaccount record
	 * for polno and calculateDate. RP must run first because summaryTP relies on the balanceDate
	 * and calDate it sets. Returns the stored rpAccount and tpAccount; a failed insert throws with
	 * the file's error code.
	 */
	public String [] insertBalanceAccount(String polno, String calculateDate) throws Exception {

		System.out.println("<><><><><><> calDate int insert Balance Account --------" + calculateDate);
		String apRp = summaryRP_new(polno, calculateDate,calculateDate,true) ;
		String apTp = summaryTP(polno, calculateDate,calculateDate,true) ;
		System.out.println("<><><><><><> calDate int insert Balance Account --------" + apRp +"----------"+apTp+"---------");

		// add new record to accountBalance

		Mrecord arec = Masic.opens("ulbalanceaccount@universal");

		// An existing balance for the same policy and date is replaced, so running the same date
		// again does not add a second record. It is deleted before the new values are set, as the
		// lookup reads it into the buffer.
		if (arec.equal(polno + calculateDate))
			arec.delete();
		arec.set("policyNo", polno);
		arec.set("balanceDate", calculateDate);
		// Adding "0.00" with two decimals brings both stored amounts to two-decimal form.
		arec.set("rpAccount", M.addnum(apRp, "0.00",2));
		arec.set("tpAccount", M.addnum(apTp, "0.00",2));

		if (!arec.insert())
			throw new Exception(M.stou("Cannot insert ulbalanceaccount@universal iserror =") + M.itoc(arec.lastError()));

		String [] rtn = new String [2] ;
		rtn[0] = arec.get("rpAccount") ;
		rtn[1] = arec.get("tpAccount") ;

		return rtn ;

	}

	//Sums the RP statement movements of the month between balanceDate and calDate
	public String getStatement(String yymm) {
		System.out.println(" ,old,,,,,,,,,,,,,,,,,,,,,,,getStatement :" + yymm);

		String mrrecname = "ulstatement" + yymm + "@universal";
		// Each month has its own statement file named from yymm; when Masic.fileStatus reports
		// below 2 for it, the month adds "0.00" and no file is opened.
		if (Masic.fileStatus(mrrecname) < 2)
			return "0.00";

		Mrecord mrec = Masic.opens(mrrecname);
		System.out.println("getStatement :" + yymm);
		// The start value has four decimals, so a month with no matching line returns "0.0000"
		// rather than a two-decimal string.
		String salesTotal = "0.0000";
		// Only lines of the shared policyNo count, and only RP lines dated after the balanceDate
		// field and on or before the calDate field.
		for (boolean ok = mrec.great(policyNo); ok; ok = mrec.next()) {
			if (!mrec.get("policyNo").equals(policyNo)) break;
			//Only include records create in this transaction cycle

			if (mrec.get("premiumType").compareTo("RP") == 0 && M.cmps(mrec.get("transactionDate"), balanceDate) > 0 && M.cmps(mrec.get("transactionDate"), calDate) <= 0) {
				System.out.println("getStatement : transactionType=" + mrec.get("transactionType"));
				// Debit types add PHAccount and credit types subtract ULAccount; a type that is
				// neither is ignored. E.g. a debit of 1000.00 and a credit of 50.00 give 950.00.
				if (UL.isDebit(mrec.get("transactionType"))) {
					System.out.println("getStatement : DEBIT payment=" + mrec.get("PHAccount"));
					salesTotal = M.addnum(salesTotal, mrec.get("PHAccount"),2);
				} else if (UL.isCredit(mrec.get("transactionType"))) {
					System.out.println("getStatement : CREDIT payment=" + mrec.get("ULAccount"));
					salesTotal = M.subnum(salesTotal, mrec.get("ULAccount"),2);
				}

			}
		}
		mrec.close();
		return salesTotal;
	}

        /**
         * Sums the five-argument getStatementTopUp over every month from the balanceDate month to
         * the calDate month inclusive; e.g. 20110120 to 20110305 reads 201101, 201102 and 201103.
         * It first overwrites the shared policyNo, calDate and balanceDate fields, and the
         * five-argument reader takes its upper date bound from calDate. If calDate's month is
         * before balanceDate's the loop does not run and "0.00" is returned.
         */
        public String getStatementTopUp(String polno, String calYYYYMM, String premiumType, String topupPayDate,String balanceDate,String calDate) {

            this.policyNo = polno;
            this.calDate = calDate;
            this.balanceDate = balanceDate;
            String datefrom = balanceDate.substring(0,6);
            String dateend = calDate.substring(0,6);
            String usPayoutsms = "0.00";
            while (datefrom.compareTo(dateend) <= 0) {

                String usPayouts = getStatementTopUp(polno,datefrom,
                premiumType, topupPayDate, balanceDate);
                usPayoutsms = M.addnum(usPayoutsms, usPayouts,2);

                datefrom = DateInfo.nextMonth(datefrom+"01");
                datefrom = datefrom.substring(0, 6);
            }
            return usPayoutsms;
        }

	//Sums the statement movements of one top-up series in the given month
	public String getStatementTopUp(String polno, String yymm, String premiumType, String topupPayDate,String balanceDate) {
		System.out.println(" ,,,,,,,topup,,,,bingo,,,,,,,,,,,,,getStatementTopup :" + yymm+"   "+balanceDate+" "+premiumType+" "+topupPayDate);

		String mrrecname = "ulstatement" + yymm + "@universal";
		// Same missing-file rule as getStatement.
		if (Masic.fileStatus(mrrecname) < 2)
			return "0.00";

		Mrecord mrec = Masic.opens(mrrecname);
		System.out.println("getStatement :" + yymm);
		String salesTotal = "0.0000";
		// A line counts only when its premiumType and topupPayDate equal the arguments, its
		// transactionType is none of PM, RPM, TDPM, PWD and LTB, and its transactionDate is after
		// the balanceDate parameter and on or before the calDate field; the upper bound therefore
		// comes from whichever method last set calDate.
		for (boolean ok = mrec.great(polno); ok; ok = mrec.next()) {
			if (!mrec.get("policyNo").equals(polno)) break;
			//Only include records create in this transaction cycle

			if (mrec.get("premiumType").compareTo(premiumType) == 0 && topupPayDate.compareTo(mrec.get("topupPayDate")) == 0
			&& mrec.get("transactionType").compareTo("PM") != 0
			&& mrec.get("transactionType").compareTo("RPM") != 0
			&& mrec.get("transactionType").compareTo("TDPM") != 0
			&& mrec.get("transactionType").compareTo("PWD") != 0
			&& mrec.get("transactionType").compareTo("LTB") != 0
			&& M.cmps(mrec.get("transactionDate"), balanceDate) > 0
			&& M.cmps(mrec.get("transactionDate"), calDate) <= 0) {
				System.out.println("getStatement : transactionType=" + mrec.get("transactionType"));
				// Same signed rule as getStatement: debits add PHAccount, credits subtract
				// ULAccount.
				if (UL.isDebit(mrec.get("transactionType"))) {
					System.out.println("getStatement : DEBIT payment=" + mrec.get("PHAccount"));
					salesTotal = M.addnum(salesTotal, mrec.get("PHAccount"),2);
				} else if (UL.isCredit(mrec.get("transactionType"))) {
					System.out.println("getStatement : CREDIT payment=" + mrec.get("ULAccount"));
					salesTotal = M.subnum(salesTotal, mrec.get("ULAccount"),2);
				}

			}
		}
		mrec.close();
		return salesTotal;
	}

        /**
         * Same month-by-month sum as the six-argument getStatementTopUp, but over
         * getStatementRegular; it likewise overwrites policyNo, calDate and balanceDate before
         * looping.
         */
        public String getStatementRegular(String polno, String calYYYYMM, String premiumType, String topupPayDate,String balanceDate,String calDate) {

            this.policyNo = polno;
            this.calDate = calDate;
            this.balanceDate = balanceDate;
            String datefrom = balanceDate.substring(0,6);
            String dateend = calDate.substring(0,6);
            String usPayoutsms = "0.00";
            System.out.println("tmdate ---------------"+datefrom+"--------------------"+dateend);

            while (datefrom.compareTo(dateend) <= 0) {

                String usPayouts = getStatementRegular(polno,datefrom,
                premiumType, topupPayDate, balanceDate);
                usPayoutsms = M.addnum(usPayoutsms, usPayouts,2);

                datefrom = DateInfo.nextMonth(datefrom+"01");
                datefrom = datefrom.substring(0, 6);
            }
            return usPayoutsms;
        }


	//Sums the statement movements of one regular series in the given month
	public String getStatementRegular(String polno, String yymm, String premiumType, String topupPayDate,String balanceDate) {
		System.out.println(" bingo ,,,,,,,,,,,,,,,,,,,,,,,,getStatement :" + yymm);

		String mrrecname = "ulstatement" + yymm + "@universal";
		// Same missing-file rule as getStatement.
		if (Masic.fileStatus(mrrecname) < 2)
			return "0.00";

		Mrecord mrec = Masic.opens(mrrecname);
		System.out.println("bing............getStatement :" + yymm+" "+calDate+"---"+this.balanceDate+"----"+premiumType+"  "+topupPayDate);
		String salesTotal = "0.0000";
		// Besides the filters used by getStatementTopUp (excluded types, premiumType,
		// topupPayDate, and the window whose upper bound is the calDate field), a line must have a
		// payment that M.cmps ranks above "0"; other lines are skipped before the remaining tests.
		for (boolean ok = mrec.great(polno); ok; ok = mrec.next()) {
			if (!mrec.get("policyNo").equals(polno)) break;
			//Only include records create in this transaction cycle
                        if(M.cmps(mrec.get("payment"),"0")>0){
                            System.out.println("bingo3................."+mrec.get("transactionType")+"........."+mrec.get("premiumType")+"----"+mrec.get("topupPayDate"));
                        if ((mrec.get("transactionType").compareTo("PM") != 0
                                && mrec.get("transactionType").compareTo("RPM") != 0
                                && mrec.get("transactionType").compareTo("TDPM") != 0
                                && mrec.get("transactionType").compareTo("PWD") != 0
                                && mrec.get("transactionType").compareTo("LTB") != 0)
                                && mrec.get("premiumType").compareTo(premiumType) == 0
                                && topupPayDate.compareTo(mrec.get("topupPayDate")) == 0
                                && M.cmps(mrec.get("transactionDate"), balanceDate) > 0
                                && M.cmps(mrec.get("transactionDate"), calDate) <= 0) {
				System.out.println("getStatement : transactionType=" + mrec.get("transactionType"));
				// Debits add PHAccount and credits subtract ULAccount, as in getStatement.
				if (UL.isDebit(mrec.get("transactionType"))) {
					System.out.println("getStatement : DEBIT payment=" + mrec.get("PHAccount"));
					salesTotal = M.addnum(salesTotal, mrec.get("PHAccount"),2);
				} else if (UL.isCredit(mrec.get("transactionType"))) {
					System.out.println("getStatement : CREDIT payment=" + mrec.get("ULAccount"));
					salesTotal = M.subnum(salesTotal, mrec.get("ULAccount"),2);
				}

			}
                    }
		}
		mrec.close();
		return salesTotal;
	}
	/**
	 * Gives the factor that turns one premium into a yearly premium: a mode whose first character
	 * is '0' gives "12", any other mode is returned as is, so "01" gives 12 and "1" leaves the
	 * premium unchanged. An empty mode throws from charAt.
	 */
	private static String getModeMultiply (String mode) {
		if (mode.charAt(0) == '0')
			return "12" ;
		return mode ;
	}

	/**
	 * Rebuilds a policy's regular series for a new premium from seriesDate. It captures the
	 * current RP and TP series, moves every topupdetail and regularseries entry to old through
	 * WithdrawServer, reruns interest up to seriesDate, writes each captured series' AV back, then
	 * replaces every regularseries record with one or more new ones split by the periods from
	 * UL.premiumYear. Replaced records go to historyregularseries with startSeriesDate set to
	 * seriesDate, which cancelChangeSeriesRP relies on to undo this.
	 */
	public static void changeSeriesRP (String policyNo, String premium, String mode, String seriesDate) throws Exception {

		Mrecord srec = Masic.opens("regularseries@universal");
		Mrecord trec = Masic.opens("topupdetail@universal");
		AV avAv = new AV();

		//Get all current Available AV series
		Vector vrp = avAv.getAvRpSeries(policyNo,seriesDate) ;
		// Both vectors are read before the series are moved to old below, so they hold the series
		// as they stood before this change.
		Vector vtp = avAv.avTpSeries(policyNo,seriesDate) ;
		WithdrawServer ws = new WithdrawServer() ;
		DateInfo.unformatTime(DateInfo.sysTime(6));
		// This time tag goes with every move and must match the one cancelChangeSeriesRP passes to
		// moveAVBack.
		String tmptime = "999999" ;


                //Clear all series first
				for (boolean ok = trec.great(policyNo); ok; ok =trec.next()) {
					if (!trec.get("policyNo").equals(policyNo))
						break;
					ws.moveAVSeriesToOld(policyNo,"TP",trec.get("payDate"), seriesDate,tmptime) ;
				}
				for (boolean ok = srec.great(policyNo); ok; ok = srec.next()) {
					if (!srec.get("policyNo").equals(policyNo))
						break;
					ws.moveAVSeriesToOld(policyNo,"RP",srec.get("seriesNo"), seriesDate,tmptime) ;
				}
		     //finish clear all series


		ULScanInterest_new ui = new ULScanInterest_new() ;
		// Interest is run from the day before seriesDate to seriesDate with updates on, before the
		// captured AV is written back.
		ui.summaryInterestRP_new(policyNo,M.nextdate(seriesDate,-1),seriesDate,true) ;
		ui.summaryInterestTP(policyNo,M.nextdate(seriesDate,-1),seriesDate,true) ;

		//Update every current AV series at the series date
		for (int i = 0; i < vrp.size(); i++) {
			String [] vrpseries = (String [])vrp.elementAt(i) ;
			// Each captured RP and TP series is passed back to updateAVSeries at seriesDate with
			// time "000000".
			ws.updateAVSeries(policyNo,"RP",vrpseries[4],vrpseries[3],seriesDate,"000000") ;

		}

		for (int i = 0; i < vtp.size(); i++) {
			String [] vtpseries = (String [])vtp.elementAt(i) ;
			ws.updateAVSeries(policyNo,"TP",vtpseries[4],vtpseries[3],seriesDate,"000000") ;

		}


		//Get the yearly premium from premium and mode
		premium = M.multiply(premium,getModeMultiply(mode),0);
		Mrecord prhisrec = Masic.opens("historyregularseries@universal") ;
		Vector vpm = new Vector() ;
		// The new yearly premium goes first, ahead of those read from regulardetail.
		vpm.addElement(premium) ;

		//Put all yearly premiums of the regular details after the new premium
		Mrecord rpdrec = Masic.opens("regulardetail@universal") ;
		// The scan runs backward: it starts at the record before policyNo+"9901", and each step
		// takes the record before policyNo plus the current payPeriod's first two characters plus
		// "01", so it takes one record per payPeriod prefix, e.g. 0503 and then the last record
		// before 0501.
		for (boolean ok = rpdrec.less(policyNo+"9901"); ok; ok = rpdrec.less(policyNo+rpdrec.get("payPeriod").substring(0, 2)+"01")) {
			if (!policyNo.equals(rpdrec.get("policyNo")))
				break;
			vpm.addElement(M.multiply(rpdrec.get("regularPremium"),getModeMultiply(rpdrec.get("mode")),0));
		}
		System.out.println("vpm size==========" + vpm.size() + "  " + premium) ;

		// The rows' [0] is later compared with a series' totalPremium to seriesAtPremium ratio,
		// and [1] is the premium carried into new series.
		String [][] vpreiod = UL.premiumYear(vpm);
		for (int i = 0; i < vpreiod.length; i++)		System.out.println("before  data == " + vpreiod[i][0] + " " + vpreiod[i][1]) ;
		//Deduct the new premium from the premium periods
		for (int i = 0; i < vpreiod.length; i++) {
			premium = M.subnum(premium,vpreiod[i][1]) ;
			vpreiod[i][0] = M.dec(vpreiod[i][0]) ;
			if (M.cmps(premium,"0") <= 0)	break ;
		}
		for (int i = 0; i < vpreiod.length; i++)		System.out.println("after  data == " + vpreiod[i][0] + " " + vpreiod[i][1]) ;

		//Move the records from regularseries to history

		String maxvalue = "00000000" ;
		Vector vhisrec = new Vector() ;

		for (boolean ok = srec.great(policyNo); ok; ok = srec.next()) {
			if (!policyNo.equals(srec.get("policyNo")))	break ;
			// The whole record is copied to the history file with startSeriesDate set to
			// seriesDate before it is deleted below; a failed history insert throws before the
			// delete, leaving that record in regularseries.
			prhisrec.putBytes(srec.getBytes());
			prhisrec.set("startSeriesDate", seriesDate);
			if (!prhisrec.insert())
				throw new Exception(M.stou("Can not insert historyregularseries iserror =") + M.itoc(prhisrec.lastError()));


			String seps = srec.get("seriesNo") ;
			String [] single = new String[6] ;
			// single[0] is totalPremium divided by seriesAtPremium with no decimals, e.g. 36000 /
			// 12000 = 3, and is matched against the rows' [0] below.
			single[0] = M.divide(srec.get("totalPremium"),srec.get("seriesAtPremium"),0) ;
			single[1] = srec.get("seriesAtPremium") ;
			single[2] = srec.get("currentAv") ;
			single[3] = srec.get("endSeriesDate") ;
			single[4] = srec.get("endFirstYearDate") ;
			single[5] = srec.get("endStatementSeriesDate");

			vhisrec.addElement(single) ;

			srec.delete() ;
		}
		// For each removed series, tv collects the [1] of every period row whose [0] equals the
		// series' ratio.
		for (int i = 0; i < vhisrec.size(); i++) {

			String [] vdat = (String []) vhisrec.elementAt(i) ;
			Vector tv = new Vector() ;
			for (int k = 0; k < vpreiod.length; k++) {
				if (M.cmps(vdat[0],vpreiod[k][0]) == 0) {
					tv.addElement(vpreiod[k][1]) ;
				}
			}
		    maxvalue = M.setlen(M.inc(maxvalue),8) ;
			System.out.println("oldseries..." + maxvalue) ;
			System.out.println("oldseries... tv.size=" + tv.size());
			// With other than exactly one match the series' currentAv is split across the matching
			// premiums in proportion, each piece capped by what is left. E.g. seriesAtPremium
			// 12000, currentAv 5000 and tv 8000, 4000: 0.67 × 5000 = 3350 leaves 1650; 0.33 × 5000
			// = 1650 uses it up and the loop stops. With no match nothing is inserted for that
			// series, though a number is still taken.
			if (tv.size() != 1) {
				srec.set("policyNo", policyNo) ;
				srec.set("startSeriesDate", seriesDate) ;
				srec.set("endSeriesDate", vdat[3]) ;
				srec.set("endStatementSeriesDate",vdat[5]);
				srec.set("endFirstYearDate",vdat[4]);


				String tamt = vdat[2];
				for (int m = 0; m < tv.size(); m++) {
					srec.set("seriesNo", maxvalue) ;
					String tp = (String) tv.elementAt(m);
					srec.set("seriesAtPremium",tp);
					srec.set("totalPremium", M.multiply(tp,vdat[0],0)) ;
					System.out.println("................change...........series.........................") ;
					// The ratio is rounded to two decimals while the AV piece keeps six.
					String rat = M.divide(tp,vdat[1],2) ;
					System.out.println("nseries == " + tp + " dseries == " + vdat[1] + "   ratio =" + rat) ;
					String nam = M.multiply(rat,vdat[2],6) ;
					System.out.println(".....oldav == " + vdat[2] + "  after cal " + nam) ;
					if (M.cmps(nam,tamt) > 0)	nam = tamt ;
					srec.set("currentAv",nam);
					boolean bk = srec.insert() ;
					System.out.println("oldseries... Insert rpseries =" + maxvalue + " " + bk + " lastError=" + srec.lastError()) ;

					tamt = M.subnum(tamt,nam,6) ;
					if (M.cmps(tamt,"0.00") == 0)		break ;
					maxvalue = M.setlen(M.inc(maxvalue),8) ;
				}
			} else {
				// Exactly one match: the series is reinserted whole under its new number with its
				// own premium, AV and end dates, and totalPremium recomputed as premium times the
				// ratio.
				srec.set("policyNo", policyNo) ;
				srec.set("seriesNo", maxvalue) ;
				srec.set("seriesAtPremium", vdat[1]) ;
				srec.set("startSeriesDate", seriesDate) ;
				srec.set("endSeriesDate", vdat[3]) ;
				srec.set("endStatementSeriesDate",vdat[5]);
				srec.set("endFirstYearDate",vdat[4]);


				srec.set("totalPremium", M.multiply(vdat[1],vdat[0],0)) ;

				srec.set("currentAv",vdat[2]);
				boolean bk = srec.insert() ;
				System.out.println("oldseries... Insert rpseries =" + maxvalue + " " + bk + " lastError=" + srec.lastError()) ;


			}
		}



	}

	/**
	 * Undoes changeSeriesRP for seriesDate: deletes the regularseries records stamped with that
	 * startSeriesDate, copies the matching historyregularseries records back, then moves the AV of
	 * each current RP and TP series back through WithdrawServer.moveAVBack with the same "999999"
	 * time tag.
	 */
	public static void cancelChangeSeriesRP (String policyNo, String seriesDate) throws Exception {

		Mrecord srec = Masic.opens("regularseries@universal");
		Mrecord hisrec = Masic.opens("historyregularseries@universal");
		System.out.println("cancelChangeSeriesRP..."+policyNo+" "+seriesDate) ;

		srec.start(1) ;
		// The scan begins at policyNo+seriesDate and stops at the first record whose policyNo plus
		// startSeriesDate differs, so only records stamped with seriesDate are deleted.
		for (boolean ok = srec.equalGreat(policyNo+seriesDate); ok; ok = srec.next()) {
			if ((policyNo+seriesDate).compareTo(srec.get("policyNo")+srec.get("startSeriesDate")) != 0)		break ;
			srec.delete() ;
			System.out.println("Delete rpseries.." + srec.get("policyNo") + " " + srec.get("seriesNo") + " " + srec.get("startSeriesDate")) ;
		}

		hisrec.start(2) ;
		for (boolean ok = hisrec.equalGreat(policyNo+seriesDate); ok; ok = hisrec.next()) {

			System.out.println("Loop hisrpseries.." + hisrec.get("policyNo") + " " + hisrec.get("seriesNo") + " " + hisrec.get("startSeriesDate")) ;

			if ((policyNo+seriesDate).compareTo(hisrec.get("policyNo")+hisrec.get("startSeriesDate")) != 0)		break ;
			srec.putBytes(hisrec.getBytes());
			// A history record is deleted only after its copy is inserted into regularseries; if
			// the insert fails it stays in the history file.
			if (srec.insert())		hisrec.delete() ;
		}

		WithdrawServer ws = new WithdrawServer() ;
		AV avAv = new AV() ;
		//Get all current Available AV series
		Vector vrp = avAv.getAvRpSeries(policyNo,seriesDate) ;
		Vector vtp = avAv.avTpSeries(policyNo,seriesDate) ;
		String tmptime = "999999" ;

		//Move the AV of every current series back from the old series
		for (int i = 0; i < vrp.size(); i++) {
			String [] vrpseries = (String [])vrp.elementAt(i) ;
			System.out.println("policyno===RP=====" + policyNo + "  " + vrpseries[4] + "   " + seriesDate) ;
			ws.moveAVBack(policyNo,"RP",vrpseries[4], seriesDate,tmptime) ;
		}

		for (int i = 0; i < vtp.size(); i++) {
			String [] vtpseries = (String [])vtp.elementAt(i) ;
			System.out.println("policyno===TP=====" + policyNo + "  " + vtpseries[3] + "   " + seriesDate) ;
			ws.moveAVBack(policyNo,"TP",vtpseries[4],seriesDate,tmptime) ;
		}

	}

	/**
	 * Delegates to ULScanULMaster_new.getSeriesRg and returns its rows as given.
	 */
	public String [][] getThisPeriodSeries (String policyNo, String modeSeries, String modeFst, String seriesDate) throws Exception {

		ULScanULMaster_new ulm = new ULScanULMaster_new() ;
		String [][] res = ulm.getSeriesRg (policyNo,modeSeries,modeFst,seriesDate) ;
		return res ;
	}

	/**
	 * Returns one series number per [premium, mode] row of vc: the first regularseries record
	 * after the last number found whose seriesAtPremium equals the yearly premium, otherwise the
	 * next number after the last one found or given out. Each row's [0] is overwritten with its
	 * yearly premium. E.g. rows 1000/"01" and 500/"01" become 12000 and 6000; if only 12000
	 * matches series 00000002, the result is 00000002 then 00000003.
	 */
	public Vector getSeriesNo (String policyNo, Vector vc) throws Exception {

		//Find the series number whose seriesAtPremium matches the yearly premium
		Mrecord srec = Masic.opens("regularseries@universal");
		String maxvalue = "00000000" ;
		Vector vhisrec = new Vector() ;
System.out.println("bingo..................in ............getSeriesNo............");
		for (int i = 0; i < vc.size(); i++) {
			String [] vdat = (String [])vc.elementAt(i) ;
			System.out.println("form vprem................." + vdat[0] +"   " + vdat[1]);
			vdat[0] = M.multiply(vdat[0],getModeMultiply(vdat[1]),0);
			String res = vdat[0] ;
			System.out.println("form vprem...2.............." + res +"   " + vdat[1]);
			boolean foundant = false ;
			// The scan begins after policyNo+maxvalue, so a later row only looks at series
			// numbered beyond the last one found or given out.
			for (boolean ok = srec.great(policyNo+maxvalue); ok; ok = srec.next()) {
				if (!policyNo.equals(srec.get("policyNo")))			break ;
				System.out.println("prem=" + res + " seriesNo=" + srec.get("seriesNo") + "  " + srec.get("seriesAtPremium")) ;
				if (M.cmps(res,srec.get("seriesAtPremium")) == 0) {
					maxvalue = srec.get("seriesNo") ;
					vhisrec.addElement(maxvalue) ;
					foundant = true ;
					break ;
				}
			}
			if (!foundant) {
		    	maxvalue = M.setlen(M.inc(maxvalue),8);
				vhisrec.addElement(maxvalue) ;
			}
		}

		return vhisrec ;
	}





	/**
	 * Adds each row of vUpd to regularseries. Fields used: [0], whose characters 2-3 being "01"
	 * add the yearly premium to totalPremium; [2] the premium and [3] its mode, turned into a
	 * yearly premium in place; [4] the AV added with six decimals; [5] endFirstYearDate unless
	 * "00000000"; [6], whose previous day becomes both end dates. A row goes to the first series
	 * after the last one matched or created with an equal seriesAtPremium, else a new series is
	 * inserted.
	 */
	public static void updateSeriesRp (String policyNo, Vector vUpd) throws Exception {

		Mrecord srec = Masic.opens("regularseries@universal");
		String maxvalue = "00000000" ;

		for (int i = 0; i < vUpd.size(); i++) {
			String [] uprec = (String [])vUpd.elementAt(i) ;
			//Multiply the regularPremium with mode to get the yearly premium
			uprec[2] = M.multiply(uprec[2],getModeMultiply(uprec[3]),0) ;

			boolean foundant = false ;
			System.out.println("---------" + policyNo+maxvalue+"-----------");
			for (boolean ok = srec.great(policyNo+maxvalue); ok; ok = srec.next()) {

				if (!policyNo.equals(srec.get("policyNo"))) {
					break ;
				}
				// Series with another premium are skipped and the scan goes on.
				if (M.cmps(uprec[2],srec.get("seriesAtPremium")) != 0)		continue ;

				if ("01".compareTo(uprec[0].substring(2,4)) == 0)
					srec.set("totalPremium", M.addnum(srec.get("totalPremium"),uprec[2])) ;
				System.out.println("bingo....."+srec.get("seriesNo")+".............in regularseries................"+srec.get("currentAv")+"++++++++"+uprec[4]) ;
				srec.set("currentAv", M.addnum(srec.get("currentAv"),uprec[4],6)) ;
				srec.update() ;
				maxvalue = srec.get("seriesNo") ;
				foundant = true ;
				break ;
			}
			if (!foundant) {
	//Add all parameter to insert into regularseries
		    	maxvalue = M.setlen(M.inc(maxvalue),8);

				// The buffer is reset with '0' before the new record is built, so fields not set
				// here do not keep values from the record last read by the scan.
				srec.set('0') ;
				srec.set("policyNo", policyNo) ;
				srec.set("seriesNo", maxvalue) ;
				srec.set("seriesAtPremium", uprec[2]) ;
				srec.set("totalPremium",uprec[2]) ;
				// startSeriesDate is the system date, not a date from the row.
				srec.set("startSeriesDate",DateInfo.sysDate()) ;

				srec.set("endSeriesDate",M.nextdate(uprec[6],-1)) ;
				srec.set("endStatementSeriesDate",M.nextdate(uprec[6],-1)) ;

				srec.set("currentAv",M.addnum(uprec[4],"0.000000",6)) ;
				if (uprec[5].compareTo("00000000") != 0) {
					srec.set("endFirstYearDate",uprec[5]);
				}

				srec.insert() ;

			}
		}

	}

	/**
	 * Reverses updateSeriesRp for each statement Record in vc: finds the regularseries record
	 * keyed by policyNo plus the record's topupPayDate and the ulrctrl record by its referenceNo,
	 * throwing if either is missing. When ulrctrl's payPeriod characters 2-3 are "01", payment
	 * times the mode factor comes off totalPremium; PHAccount always comes off currentAv with six
	 * decimals. A failed update throws, with earlier records already changed.
	 */
	public static void cancelUpdateSeriesRp (String policyNo, Vector vc) throws Exception {

		Mrecord srec = Masic.opens("regularseries@universal");
		Mrecord uprec = Masic.opens("ulrctrl@universal");
		 Record rec = null;

		//Get season records one by one
		for (int i = 0; i < vc.size(); i++) {
			//Find in regularseries to update
			rec = (Record) vc.elementAt(i) ;


			System.out.println("AVRPTP_255404 cancelUpdateSeriesRp().. loop: topupPayDate" + rec.get("topupPayDate")) ;
			if (!srec.equal(policyNo+rec.get("topupPayDate")))
				throw new Exception ("Not found "+policyNo+"  "+rec.get("topupPayDate")+" in regularseries@universal") ;

			//Need the paper number to find Premium in table ulrctrl
			System.out.println("AVRPTP_255404 cancelUpdateSeriesRp().. loop: referenceNo = "+rec.get("referenceNo")) ;
			if (!uprec.equal(rec.get("referenceNo")))
				throw new Exception ("Not found "+rec.get("referenceNo")+" in ulrctrl@universal") ;
			System.out.println("AVRPTP_255404 cancelUpdateSeriesRp().. loop: payPeriod = "+uprec.get("payPeriod")) ;
			if (uprec.get("payPeriod").substring(2,4).compareTo("01") == 0) {
				//totalPremium will be cacluated only when last payment is a first year premium
				//Multiple regular premium with paying mode
				String premMulmode = M.multiply(rec.get("payment"),getModeMultiply(uprec.get("mode")),0);
				srec.set("totalPremium",M.subnum(srec.get("totalPremium"), premMulmode,0));
			}
			System.out.println("AVRPTP_255404 cancelUpdateSeriesRp().. loop: rpseries.currentAv = "+srec.get("currentAv")) ;
			System.out.println("AVRPTP_255404 cancelUpdateSeriesRp().. loop: rp.PHAccount = "+rec.get("PHAccount")) ;
			srec.set("currentAv",M.subnum(srec.get("currentAv"), rec.get("PHAccount"),6));
			if (!srec.update())
				throw new Exception ("Can not Update regularseries@universallife iserror ="+M.itoc(srec.lastError())) ;
			System.out.println("AVRPTP_255404 cancelUpdateSeriesRp().. loop: Update Success rpseries.currentAv = "+srec.get("currentAv")) ;
		}

	}


	/**
	 * Deletes every regularseries record of policyNo without copying it anywhere.
	 */
	public static void deleteSeriesRp (String policyNo) throws Exception {

		Mrecord srec = Masic.opens("regularseries@universal");

		for (boolean ok = srec.great(policyNo); ok; ok = srec.next()) {

			if (!policyNo.equals(srec.get("policyNo")))			break ;
			srec.delete() ;
		}

	}

	/**
	 * Backs up every regularseries and topupdetail record of the policy into the lastupdate files,
	 * stamped with moveDataDate clearDate and moveDataTime "999999", then zeroes the live record:
	 * currentAv or accWithdrawal goes to zero and the end or last-update dates to clearDate.
	 * cancelClearAllSeries restores from those backups.
	 */
	public static void clearAllSeries (String policyNo, String clearDate) throws Exception {

		Mrecord srec = CFile.opens("regularseries@universal");
		Mrecord srecbak = CFile.opens("lastupdateregularseries@universal");

		for (boolean ok = srec.great(policyNo); ok; ok = srec.next()) {
			if (!policyNo.equals(srec.get("policyNo")))			break ;
			srecbak.set("policyNo", srec.get("policyNo"));
	    	srecbak.set("seriesNo", srec.get("seriesNo"));
	    	srecbak.set("seriesAtPremium", srec.get("seriesAtPremium"));
	    	srecbak.set("startSeriesDate", srec.get("startSeriesDate"));
	    	srecbak.set("endSeriesDate", srec.get("endSeriesDate"));
	    	srecbak.set("endStatementSeriesDate", srec.get("endStatementSeriesDate"));
	    	srecbak.set("endFirstYearDate", srec.get("endFirstYearDate"));
	    	srecbak.set("totalPremium", srec.get("totalPremium"));
	    	srecbak.set("currentAv", srec.get("currentAv"));
			srecbak.set("moveDataDate", clearDate) ;
			srecbak.set("moveDataTime", "999999") ;

			// If the backup insert fails the series is left unchanged, so no record is zeroed
			// without a copy to restore from.
			if (!srecbak.insert())
				continue ;

			//Update regularseries
	    	srec.set("currentAv","0.000000");
			srec.set("endSeriesDate",clearDate);
	    	srec.set("endStatementSeriesDate",clearDate);


			if (!srec.update())
				throw new Exception (M.stou("Can not update regular series iserror=")+M.itoc(srec.lastError() ));
		}


		Mrecord trec = CFile.opens("topupdetail@universal");
		Mrecord trecbak = CFile.opens("lastupdatetopupdetail@universal");

		for (boolean ok = trec.great(policyNo); ok; ok = trec.next()) {
			if (!policyNo.equals(trec.get("policyNo")))			break ;

			trecbak.set("policyNo", trec.get("policyNo"));
	    	trecbak.set("payDate", trec.get("payDate"));
	    	trecbak.set("topupPremium", trec.get("topupPremium"));
	    	trecbak.set("topupAccount", trec.get("topupAccount"));
	    	trecbak.set("accWithdrawal", trec.get("accWithdrawal"));
	    	trecbak.set("paymentYear", trec.get("paymentYear"));
	    	trecbak.set("lastUpdateInterest", trec.get("lastUpdateInterest"));
	    	trecbak.set("lastUpdateStatement", trec.get("lastUpdateStatement"));
			trecbak.set("moveDataDate", clearDate) ;
			trecbak.set("moveDataTime", "999999") ;


			// Same rule for top-ups: no backup, no change.
			if (!trecbak.insert())
				continue ;

			//Update topupdetail
	    	trec.set("accWithdrawal", "0.00");
	    	trec.set("lastUpdateInterest", clearDate);
	    	trec.set("lastUpdateStatement",clearDate);

			if (!trec.update())
				throw new Exception (M.stou("Can not update  topupdetail iserror =")+M.itoc(trec.lastError() ));
		}

	}

	/**
	 * Restores records zeroed by clearAllSeries at clearDate. A series is restored only when its
	 * currentAv is zero and a backup exists under policyNo+seriesNo+clearDate+"999999"; a top-up
	 * when accWithdrawal is zero and a backup exists under policyNo+payDate+clearDate+"999999". A
	 * backup is deleted only after the live update succeeds; failures are printed and the scan
	 * goes on, so a call may restore only some records.
	 */
	public static void cancelClearAllSeries (String policyNo, String clearDate) throws Exception {

		Mrecord srec = CFile.opens("regularseries@universal");
		Mrecord srecbak = CFile.opens("lastupdateregularseries@universal");

		for (boolean ok = srec.great(policyNo); ok; ok = srec.next()) {
			if (!policyNo.equals(srec.get("policyNo")))			break ;
			// A non-zero currentAv skips the record even when a backup exists.
			if (M.cmps(srec.get("currentAv"), "0.00") == 0 && srecbak.equal(srec.get("policyNo")+srec.get("seriesNo")+clearDate+"999999")) {
				//Update regularseries
		    	srec.set("currentAv",srecbak.get("currentAv"));
				srec.set("endSeriesDate",srecbak.get("endSeriesDate"));
		    	srec.set("endStatementSeriesDate",srecbak.get("endStatementSeriesDate"));

				if (!srec.update()) {
					continue ;
				}
				System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Update rpseries success") ;
				if (!srecbak.delete()) {
					System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lastrpseries fals.."+srecbak.lastError()) ;
					continue ;
				}
				System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lastrpseries success") ;
			}
		}

	    	//Scan TP
		Mrecord trec = CFile.opens("topupdetail@universal");
		Mrecord trecbak = CFile.opens("lastupdatetopupdetail@universal");

		for (boolean ok = trec.great(policyNo); ok; ok = trec.next()) {
			if (!policyNo.equals(trec.get("policyNo")))			break ;
			if (M.cmps(trec.get("accWithdrawal"), "0.00") == 0 && trecbak.equal(trec.get("policyNo")+trec.get("payDate")+clearDate+"999999")) {

				//Update topupdetail
		    	trec.set("accWithdrawal", trecbak.get("accWithdrawal"));
				trec.set("lastUpdateInterest", trecbak.get("lastUpdateInterest"));
		    	trec.set("lastUpdateStatement",trecbak.get("lastUpdateStatement"));

				if (!trec.update()) {
	                           System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete topupdettail fail.."+trec.lastError()) ;
					continue ;


				}
				System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Update topupdetail success") ;
				if (!trecbak.delete()) {
					System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lasttopup fail.."+trecbak.lastError()) ;
					continue ;

				}
				System.out.println("AVRPTP_NEW .. cancelClearAllSeries : Delete lasttopup success") ;
			}
		}

	}

	/**
	 * Takes the same backups as clearAllSeries without changing the live records, and throws on
	 * the first failed insert instead of skipping it.
	 */
	public static void copyAllSeriesToOld (String policyNo, String clearDate) throws Exception {

		Mrecord srec = CFile.opens("regularseries@universal");
		Mrecord srecbak = CFile.opens("lastupdateregularseries@universal");

		for (boolean ok = srec.great(policyNo); ok; ok = srec.next()) {
			if (!policyNo.equals(srec.get("policyNo")))			break ;
			srecbak.set("policyNo", srec.get("policyNo"));
	    	srecbak.set("seriesNo", srec.get("seriesNo"));
	    	srecbak.set("seriesAtPremium", srec.get("seriesAtPremium"));
	    	srecbak.set("startSeriesDate", srec.get("startSeriesDate"));
	    	srecbak.set("endSeriesDate", srec.get("endSeriesDate"));
	    	srecbak.set("endStatementSeriesDate", srec.get("endStatementSeriesDate"));
	    	srecbak.set("endFirstYearDate", srec.get("endFirstYearDate"));
	    	srecbak.set("totalPremium", srec.get("totalPremium"));
	    	srecbak.set("currentAv", srec.get("currentAv"));
			srecbak.set("moveDataDate", clearDate) ;
			srecbak.set("moveDataTime", "999999") ;

			if (!srecbak.insert())
				throw new Exception (M.stou("Can not insert lastupdateregularserirs@universal iserror =")+M.itoc(srecbak.lastError() ));
		}


		Mrecord trec = CFile.opens("topupdetail@universal");
		Mrecord trecbak = CFile.opens("lastupdatetopupdetail@universal");

		for (boolean ok = trec.great(policyNo); ok; ok = trec.next()) {
			if (!policyNo.equals(trec.get("policyNo")))			break ;

			trecbak.set("policyNo", trec.get("policyNo"));
	    	trecbak.set("payDate", trec.get("payDate"));
	    	trecbak.set("topupPremium", trec.get("topupPremium"));
	    	trecbak.set("topupAccount", trec.get("topupAccount"));
	    	trecbak.set("accWithdrawal", trec.get("accWithdrawal"));
	    	trecbak.set("paymentYear", trec.get("paymentYear"));
	    	trecbak.set("lastUpdateInterest", trec.get("lastUpdateInterest"));
	    	trecbak.set("lastUpdateStatement", trec.get("lastUpdateStatement"));
			trecbak.set("moveDataDate", clearDate) ;
			trecbak.set("moveDataTime", "999999") ;

			if (!trecbak.insert())
				throw new Exception (M.stou("Can not insert  lastUpdatetopupdetail  iserror =")+M.itoc(trecbak.lastError() ));
		}

	}


	/**
	 * Runs changeSeriesRP when args[0] starts with 'H' and cancelChangeSeriesRP when it starts
	 * with 'C', both with fixed policy and date values; any other first character does nothing,
	 * and calling with no argument throws.
	 */
	public static void main (String args []) throws Exception {
		AVRPTP_255404 rp = new AVRPTP_255404() ;
		if (args [0].charAt(0) == 'H')
			rp.changeSeriesRP("35164503","12000", "1", "25540412");
		else if (args [0].charAt(0) == 'C')
			rp.cancelChangeSeriesRP("35164503","25540412") ;

	}

}
