/*
 * Finds a policy's highest paid pay period and returns it with that receipt's number, pay date,
 * mode and premium. getLastPayment reads the effective year from the master file, or from
 * generalinfo when it has a record. It then scans receipt files newest first: ulrctrl with no
 * year, the current year's control file if it exists, earlier yearly files down to the effective
 * year, and finally rpfromav. openFile swaps the shared rp and rprider handles for each file, so
 * every scan reads whichever file was opened last. A receipt counts only when its original status
 * is N and its current status is P, B or E.
 */
package rte.bl.universal.receipt;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

/*
 * Finds the latest paid pay period of a policy by scanning the yearly
 * receipt control files from the current year back to the effective year,
 * then the rpfromav file.
 */
public class LastPayment implements Task {
	/**
	 * Receipt file being scanned; each successful openFile call closes and replaces it.
	 */
	Mrecord rp;
	/**
	 * Master policy file opened by openMaster; it is used only to confirm the policy exists and to
	 * read effectiveDate.
	 */
	Mrecord master;
	/**
	 * Rider file reopened by each openFile call; isRpPeriod reads it for rpfromav receipts.
	 */
	Mrecord rprider;

	/**
	 * Accepts {typeOfPolicy, policyNo} or {typeOfPolicy, policyNo, flagMoneyOk}; the two-element
	 * form runs with flagMoneyOk N, which skips the moneyOk check.
	 */
	public Result execute(Object parameter) {
		if (!(parameter instanceof String[]))
			return new Result(
				M.stou(
					"Parameter must be Array of String (typeOfPolicy and PolicyNo)"),
				-1);

		String[] parm = (String[]) parameter;
		if (parm.length == 3) {
			return getLastPayment(parm[0], parm[1], parm[2]);
		} else if (parm.length == 2) {
			return getLastPayment(parm[0], parm[1], "N");
		} else
			return new Result(
				M.stou(
					"Parameter must be Array of String (typeOfPolicy and PolicyNo < flagMoneyOk>)"),
				-1);

	}

	public Result getLastPayment(
		String typeOfPolicy,
		String policyNo,
		String flagMoneyOk) {
		// These are returned when no receipt qualifies: pay period 0000, premium 0, and blank
		// rpNo, payDate and mode.
		String lastPayment = "0000";
		String rpNo = "";
		String payDate = "";
		String mode = "";
		String premium = "0";
		String today = DateInfo.sysDate();
		// Year prefix of the system date; it names the newest yearly file tried, and M.dec walks
		// it down.
		String eyear = today.substring(0, 4);
		System.out.println("eyear = " + eyear);
		;
		try {
			Mrecord generalInfo = CFile.opens("generalinfo@mstpolicy");
			openMaster(typeOfPolicy);
			// A missing master record ends the call with result code 1 rather than -1.
			if (!master.equal(policyNo)) {
				generalInfo.close();
				master.close();
				return new Result(
					M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e3\u00b9 Master ")
						+ policyNo,
					1);
			}
			String effyear = master.get("effectiveDate").substring(0, 4);

			// generalinfo is keyed by type plus policy number, and its effective date overrides
			// the master's when present.
			if (generalInfo.equal(typeOfPolicy+policyNo)) {
				effyear = generalInfo.get("effectiveDate").substring(0, 4);
			}
			String yearrprider = "";
			// Bumping the year when the current year's file exists makes the first M.dec at the
			// loop bottom land on the current year itself; otherwise the first yearly file tried
			// is the previous year's.
			if (openFile(typeOfPolicy, eyear))
				eyear = M.inc(eyear);

			System.out.println(
				"eyear = "
					+ eyear
					+ ", effyear = "
					+ effyear
					+ ", moneyOk = "
					+ flagMoneyOk);
			// yearrprider starts empty, so the first pass opens ulrctrl. The loop stops at the
			// first year whose file openFile reports unavailable, or once eyear falls below
			// effyear.
			while (eyear.compareTo(effyear) >= 0
				&& openFile(typeOfPolicy, yearrprider)) {
				if (yearrprider.trim().length() == 0) {
					// equalLess on policyNo plus 99 positions at the policy's last receipt key,
					// and the loop walks backwards until the policy number changes.
					for (boolean more =
						rp.equalLess(policyNo + "99");
						more && policyNo.compareTo(rp.get("policyNo")) == 0;
						more = rp.previous()
						) {
							System.out.println(
								"payPeriod = "
									+ rp.get("payPeriod")
									+ ", currentStatus = "
									+ rp.get("currentStatus"));
						if ("PBE".indexOf(rp.get("currentStatus")) >= 0
							&& "N".indexOf(rp.get("originalStatus")) >= 0) // เงื่อนไขพิเศษ
							{
							if (flagMoneyOk.charAt(0) == 'Y') {
								// With flagMoneyOk Y, a receipt is usable once today is not before
								// M.nextdate(payDate, 3), or when its moneyOk is already Y.
								if (today
									.compareTo(
										M.nextdate(rp.get("payDate"), 3)) >= 0) {
									rp.set("moneyOk", "Y");
								}
								// Inside this for loop, continue still reaches rp.previous in the
								// update clause.
								if (rp.get("moneyOk").charAt(0) != 'Y')
									continue;
							}
							System.out.println(
								"lastPayment = "
									+ lastPayment
									+ ", receipt payPeriod = "
									+ rp.get("payPeriod"));
							// String comparison keeps the largest pay period, so 0401 replaces
							// 0312; an equal period keeps the receipt found first.
							if (lastPayment.compareTo(rp.get("payPeriod"))
								< 0) {
								lastPayment = rp.get("payPeriod");
								premium = rp.get("premium");
								rpNo = rp.get("rpNo");
								payDate = rp.get("payDate");
								mode = rp.get("mode");
							}
						}
					}
				} else {
					int count = 0;
					boolean more = false;
					// great lands on the first key after the policy (policyNo + "99", as above), so
					// stepping back one reaches its last receipt; when there is none, the file's last
					// record is the candidate.
					if (rp.great(policyNo + "99")) {
						more = rp.previous();
					} else {
						more = rp.last();
					}

					while (more
						&& policyNo.compareTo(rp.get("policyNo")) == 0) {
										System.out.println(
												"payPeriod = "
													+ rp.get("payPeriod")
													+ ", currentStatus = "
													+ rp.get("currentStatus"));
						if ("PBE".indexOf(rp.get("currentStatus")) >= 0
							&& "N".indexOf(rp.get("originalStatus")) >= 0) // เงื่อนไขพิเศษ
							{
							if (flagMoneyOk.charAt(0) == 'Y') {
								if (today
									.compareTo(
										M.nextdate(rp.get("payDate"), 3)) >= 0) {
									rp.set("moneyOk", "Y");
								}
								if (rp.get("moneyOk").charAt(0) != 'Y') {
									// Step back before continue: this while loop has no update
									// clause, so without the call it would re-read the same record
									// forever.
									more = rp.previous();
									continue;
								}
							}
							System.out.println(
								"lastPayment = "
									+ lastPayment
									+ ", receipt payPeriod = "
									+ rp.get("payPeriod"));
							if (lastPayment.compareTo(rp.get("payPeriod"))
								< 0) {
								lastPayment = rp.get("payPeriod");
								premium = rp.get("premium");
								rpNo = rp.get("rpNo");
								payDate = rp.get("payDate");
								mode = rp.get("mode");
							}
						}
						more = rp.previous();
					}
				}
				// The next pass opens the yearly file named by the decremented year.
				eyear = M.dec(eyear);
				yearrprider = eyear;
			} // end loop
			// "xxxx" selects rpfromav instead of a yearly control file.
			if (openFile(typeOfPolicy, "xxxx")) //for rpform
				{
				for (boolean more =
					rp.equalLess(policyNo + "99");
					more && policyNo.compareTo(rp.get("policyNo")) == 0;
					more = rp.previous()
					) {
					if ("PBE".indexOf(rp.get("currentStatus")) >= 0
						&& "N".indexOf(rp.get("originalStatus")) >= 0) // เงื่อนไขพิเศษ
						{
						if (flagMoneyOk.charAt(0) == 'Y') {
							if (today
								.compareTo(
									M.nextdate(rp.get("payDate"), 3)) >= 0) {
								rp.set("moneyOk", "Y");
							}
							if (rp.get("moneyOk").charAt(0) != 'Y')
								continue;
						}
						// Receipts from rpfromav count only when isRpPeriod finds a positive rider
						// amount.
						if (isRpPeriod(rp.get("rpNo")))
							if (lastPayment.compareTo(rp.get("payPeriod")) < 0) {
								lastPayment = rp.get("payPeriod");
								premium = rp.get("premium");
								rpNo = rp.get("rpNo");
								payDate = rp.get("payDate");
								mode = rp.get("mode");
							}

					}
				}

			}
			generalInfo.close();
			master.close();
			if (rp != null)
				rp.close();
			if (rprider != null)
				rprider.close();
		} catch (Exception e) {
			return new Result("Error :" + e.getMessage(), -1);
		}
		System.out.println(
			" lastPayment :"
				+ lastPayment
				+ " rpNo :"
				+ rpNo
				+ " mode :"
				+ mode
				+ " premium :"
				+ premium);
		// Result order is lastPayment, rpNo, payDate, mode, premium, with code 0.
		return new Result(
			new String[] { lastPayment, rpNo, payDate, mode, premium },
			0);
	}

	/**
	 * Year xxxx maps to rpfromav@universal and any other value to ulrctrl followed by the year, so
	 * an empty year gives ulrctrl@universal. When fileStatus is below 2 it returns false and
	 * leaves the previous handles open. Otherwise it opens the file, starts key 1, and reopens
	 * ulrprider, throwing if any open fails.
	 */
	public boolean openFile(String typeOfPolicy, String year) throws Exception {
		String prefixRctrl = "ul";
		String rctrlName = "";
		String file = "";

		//for rpform
		if (year.compareTo("xxxx") == 0) {
			file = "rpfromav@universal";
		} else {
			rctrlName =
				prefixRctrl.toLowerCase() + "rctrl" + year;
			file = rctrlName + "@" + "universal";
		}

		if (Masic.fileStatus(file) < 2)
			return false;

		if (rp != null)
			rp.close();
		rp = Masic.opens(file);
		if (rp == null || rp.lastError() != 0)
			throw new Exception("Cannot Opens File " + file);

		if (!rp.start(1))
			throw new Exception("Can not start key 1 " + file);

		if (rprider != null)
			rprider.close();
		rprider = Masic.opens("ulrprider@universal");
		if (rprider == null || rprider.lastError() != 0)
			throw new Exception("Cannot Opens File ulrprider");

		return true;
	}

	/**
	 * Looks up rider record rpNo plus 1 and compares the first nine characters of riderText with
	 * 0.00 through M.cmps; a missing rider record gives false.
	 */
	private boolean isRpPeriod(String rpNo) {
		if (rprider.equal(rpNo + "1"))
			if (M
				.cmps(rprider.get("riderText").substring(0, 9), "0.00")
				> 0)
				return true;

		return false;
	}

	/**
	 * Only a type starting with U selects universallife@universal; a failed open throws.
	 */
	public void openMaster(String typeOfPolicy) throws Exception {
		String param1 = "";
		if (typeOfPolicy.charAt(0) == 'U') {
			param1 = "universallife@universal";
		}

		master = Masic.opens(param1);
		if (master == null || master.lastError() != 0)
			throw new Exception("Cannot Opens File " + param1);

	}
}
