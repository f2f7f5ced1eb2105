/*
 * Selects universal life policies that pass the report's filters and writes one row per match,
 * with AV, loan and next due date, to a temporary file for the report stream. makeReport checks
 * and splits the eleven arguments. createTemp then builds the keyed file into the tempFile field,
 * and prepareData fills that same file, so createTemp must run first. Status 8 marks a wrong
 * argument count, 1 written rows, 2 no match, and 9 any exception.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.Loan;

public class RteSearchPolicy implements InterfaceRpt {
	TempMasic tempFile;
	String tempName = "";
	String appserv = "", streamName = "";
	/**
	 * Filter values taken from the arguments; dates are YYYYMMDD strings compared as plain
	 * strings.
	 */
	String planCode, policyStatus, mode, payPeriod, effFromDate, effToDate, rateAv, loanStatus, nextDueFromDate, nextDueToDate, sysDate;

	/**
	 * Read when the object is created, before makeReport calls setRemote.
	 */
	private boolean REMOTE = PublicRte.isRemote();



	public RteSearchPolicy() {
		// Today's date, used as the valuation date for the loan and AV lookups.
		sysDate = DateInfo.sysDate();
	}

	/**
	 * Make Report.
	 * <br>The arguments are remote flag, application server, stream name, plan code,
	 * <br>policy status, mode, effective date range (from + to, YYYYMMDD each),
	 * <br>pay period, minimum AV, loan status and next due date range (from + to, YYYYMMDD each).
	 */
	public void makeReport(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			System.out.println("str [" + i + "] = " + args[i]);
		}
		try {
			PublicRte.setRemote((args[0].compareTo("true") == 0) ? true : false);
			appserv = args[1];
			streamName = args[2];

			if (args.length != 11) {
				RteRpt.insertReportStatus(appserv, streamName, 8);
				return;
			}
			System.out.println("ReportSurPay -> " + appserv + " " + streamName + "args.length = "+ args.length);
			for (int i = 0; i < args.length; i++) {
				System.out.print("i = " + i + " -> " + args[i] + " ");
			}
			planCode 				= args[3];
			policyStatus 			= args[4];
			mode 					= args[5];
			// args[6] holds both dates joined together; for example, "2023010120231231" gives
			// effFromDate 20230101 and effToDate 20231231. args[10] is split the same way.
			effFromDate 			= args[6].substring(0,8);
			effToDate 				= args[6].substring(8,16);
			payPeriod 				= args[7];
			rateAv 					= args[8];
			loanStatus 				= args[9];
			nextDueFromDate 		= args[10].substring(0,8);
			nextDueToDate 			= args[10].substring(8,16);

//=========================generate data to temp
			System.out.println("start prepareData");

			tempFile = createTemp();
			// prepareData fills and returns the same object that createTemp just built.
			tempFile = prepareData();
			tempName = tempFile.name();
			System.out.println("prepare data finish");
			System.out.println("ReportSurPay tempFile.fileSize = " + tempFile.fileSize());

			if (tempFile.fileSize() > 0) {
				RteRpt.recToTemp(tempFile.file(), streamName);
				System.out.println("write record ----complete");
				RteRpt.insertReportStatus(appserv, streamName, 1);
				System.out.println("write status report ----complete");
			} else {
				RteRpt.insertReportStatus(appserv, streamName, 2);
			}
		} catch (Exception e) {
			System.out.println("test=============>" + e.getMessage());

			RteRpt.insertReportStatus(appserv, streamName, 9);
		} finally {
			if (tempFile != null) {
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}
	}

	/**
	 * Scans every universallife record and keeps policies with no ordmast record that pass the
	 * plan, status, mode, date and pay period filters. It then filters by loan status and inserts
	 * a row when the summed AV qualifies.
	 */
	public TempMasic prepareData() throws	Exception {
		Mrecord universal = CFile.opens("universallife@universal");
		Mrecord ordmast = CFile.opens("ordmast@mstpolicy");

		for (boolean ok = universal.first(); ok; ok = universal.next()) {

			// "ALL", "A" and "8" act as wildcards; with status "L", policies whose policyStatus2
			// is "P" are excluded. payPeriod is compared as a string, so both values need the same
			// width.
			if (	!ordmast.equal(universal.get("policyNo")) &&
					(planCode.equals("ALL") || universal.get("planCode").equals(planCode)) &&
					(policyStatus.equals("A") || (universal.get("policyStatus1").equals(policyStatus) &&
												  !(policyStatus.equals("L") && universal.get("policyStatus2").equals("P")))) &&
					(mode.equals("8") || universal.get("mode").equals(mode)) &&
					(universal.get("effectiveDate").compareTo(effFromDate) >= 0) &&
					(universal.get("effectiveDate").compareTo(effToDate) <= 0) &&
					(universal.get("payPeriod").compareTo(payPeriod) <= 0) &&
					(universal.get("dueDate").compareTo(nextDueFromDate) >= 0) &&
					(universal.get("dueDate").compareTo(nextDueToDate) <= 0)) {
				String[] loan = Loan.getLoan(universal.get("policyNo"), sysDate, PublicRte.isRemote(), false);
				// The two loan amounts from Loan.getLoan are summed to 2 decimals; loan status "2"
				// drops policies with a positive sum, and "1" drops those with none.
				String loanSum = M.addnum(loan[0], loan[1], 2);
// filter by loan status
				if (	(loanStatus.equals("2") &&  M.cmps(loanSum, "0") > 0) ||	// 2 = full repayment
						(loanStatus.equals("1") && ((M.cmps(loanSum, "0") <= 0))))	// 1 = still due loan
					continue;	// not satisfy the loan criteria
				AV av = new AV();
				String avSum = M.addnum(av.avRp(universal.get("policyNo"), sysDate), av.avTp(universal.get("policyNo"), sysDate), 2);
				// AV must be at least rateAv and also above zero, so a rateAv of "0" still
				// excludes policies with zero AV.
				if (M.cmps(avSum, rateAv) >= 0 && M.cmps(avSum, "0") > 0) {
					tempFile.set("policyNo", universal.get("policyNo"));
					tempFile.set("effectiveDate", universal.get("effectiveDate"));
					tempFile.set("mode", universal.get("mode"));
					tempFile.set("payPeriod", universal.get("payPeriod"));
					tempFile.set("avAmount", avSum);
					tempFile.set("loanAmount", loanSum);
					tempFile.set("nextDue", universal.get("dueDate"));
					tempFile.insert();
				}
			}
		}
		ordmast.close();
		universal.close();
		return tempFile;
	}

	/**
	 * Create Temporary File.
	 * @return	TempMasic
	   @see utility.cfile.TempMasic
	 */
	public TempMasic createTemp() {
		String[] fldname = null;
		String[] fldidx = null;
		char[] fldtype = null;
		int[] fldsize = null;
		int[] precision = null;


		fldname = new String[]{
			"policyNo",
			"effectiveDate",
			"mode",
			"payPeriod",
			"avAmount",
			"loanAmount",
			"nextDue"
			};

		// The widths follow fldname's order; policyNo is the only key, and the two precision
		// entries cover avAmount and loanAmount at 2 decimals.
		fldsize = new int[]{8, 8, 1, 4, 13, 13, 8};

		fldidx = new String[]{"policyNo"};

		fldtype = new char[]{'T', 'T', 'T', 'T', 'N', 'N', 'T'};

		precision = new int[]{2, 2};		// amount

		TempMasic tempMas = new TempMasic(fldname, fldtype, fldsize, precision);
		tempMas.setNoOfKey(1);
		tempMas.setKey(0, fldidx);
		tempMas.buildTemp("rptservice");
		return tempMas;
	}

} // class RteSearchPolicy
