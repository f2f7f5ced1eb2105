/*
 * Works out which sales ID a universal-life receipt is credited to, along with a two-letter form
 * code. getDetail first calls askForNew, which checks the newrpaskfor request against ulrctrl and
 * stores the receipt's request date in a field. forceCase then applies any movebenefit transfer,
 * and if the ID is still blank, askFor searches rpaskfor using that stored date. execute opens the
 * two ask-for files only for a three-element parameter and closes them after getDetail returns.
 */
package rte.bl.universal.receipt;

import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.branch.sales.BraSales;
import utility.cfile.CFile;

public class RteCheckForFinace implements Task {

	Mrecord rp;
	BraSales bsale;
	Mrecord rprider;
	Mrecord master;
	Mrecord nameMaster;
	String clearAsk = "N";
	Mrecord rpaskfor;
	Mrecord newrpaskfor; //R2

	Mrecord crpserved;
	/**
	 * Written by askForNew and read by askFor; the value persists between calls on the same
	 * instance.
	 */
	String requestDate = "00000000";

	public Result execute(Object parameter) {
		Object[] parm = (Object[]) parameter;
		try {
			if (parm.length == 3) {
				rpaskfor = CFile.opens("rpaskfor@receipt");
				newrpaskfor = CFile.opens("newrpaskfor@receipt");
			}
		} catch (Exception e) {
			return new Result(e.getMessage(), -1);
		}

		try {
			return getDetail((String) parm[0], (String) parm[1], (String) parm[2]);
		} finally {
			if (parm.length == 3) {
				closeQuietly(rpaskfor);
				closeQuietly(newrpaskfor);
			}
		}
	}

	public Result getDetail(String typeofPolicy, String policyNo, String rpNo) {
		// Must run before askFor, because it stores the requestDate the fallback lookup uses.
		String dept = askForNew("U", policyNo, rpNo); // dept, typeform
		String rpform = "YY";

		System.out.println(
			"Before forceCase:"
				+ typeofPolicy
				+ " "
				+ policyNo
				+ " "
				+ rpNo);
		// movebenefit is keyed by the policy number here.
		String[] tfs = forceCase(policyNo, rpNo);

		System.out.println(" Ans - >> tfs is : ");
		for(int i=0;i<tfs.length;i++)
		{
			System.out.println("tfs["+i+"]= "+tfs[i]);
			
		}
		System.out.println(" askForSaleID = " + dept);
		// A transfer only matters when it carries an old sales ID. That ID replaces dept only if
		// askForNew already found one, and a non-blank form code replaces the default YY.
		if (tfs[0].trim().length() != 0) {
			if (dept.trim().length() > 0) {
				dept = tfs[0];

			}
			if (tfs[2].trim().length() > 0) {
				rpform = tfs[2];

			}
		}
		if (dept.trim().length() == 0) {
			// The fallback looks up type plus rpNo plus requestDate.
			dept = askFor("U", rpNo, requestDate);
			System.out.println(" --- r1 ");
		}
		return new Result(new String[] { dept, rpform }, 0);

	}

	/**
	 * Once any F-type move has been seen, later F moves on this instance yield FH instead of FF.
	 */
	boolean readyForce = false;

	/**
	 * Returns {oldSalesID, newSalesID, form code}. An unknown move type clears both IDs so
	 * getDetail ignores the transfer, and an exception leaves whatever was filled so far.
	 */
	public String[] forceCase(String typeofPolKey, String rpNo) {
		String[] tfs = { "", "", "" };
		Mrecord moveBenefit = null;
		try {
			moveBenefit = CFile.opens("movebenefit@cbranch");
			System.out.println("ForceCase:" + typeofPolKey + " " + rpNo);
			if (moveBenefit.equal(typeofPolKey)) {
				tfs[0] = moveBenefit.get("oldSalesID");
				tfs[1] = moveBenefit.get("newSalesID");
				System.out.println(
					"Before moveType:" + moveBenefit.get("moveType"));
				if (moveBenefit.get("moveType").charAt(0) == 'F') {
					// An all-zero rpNo on the move record gives FF for the first forced case; a
					// specific receipt number gives FH.
					if (moveBenefit.get("rpNo").compareTo("000000000000")
						== 0) {
						if (!readyForce) {
							tfs[2] = "FF";
						} else {
							tfs[2] = "FH";
						}
					} else {
						tfs[2] = "FH";
					}
					readyForce = true;
				} else if (moveBenefit.get("moveType").charAt(0) == 'O') {
					// Receipt numbers whose first two characters are 02 or higher give OO, so a
					// number starting 03 gives OO and one starting 01 gives OH.
					if ("02".compareTo(rpNo.substring(0, 2)) <= 0)
						tfs[2] = "OO";
					else
						tfs[2] = "OH";
				} else {
					tfs[0] = "";
					tfs[1] = "";
				}
			}
		} catch (Exception e) {
		} finally {
			closeQuietly(moveBenefit);
		}
		return tfs;
	}

	private String askFor(String typeOfPolKey, String policyNo, String requestDate) {
		System.out.println(
			" inner.. askFor : "
				+ typeOfPolKey
				+ policyNo
				+ requestDate);
		System.out.println(
			"  con : "
				+ rpaskfor.equal(typeOfPolKey + policyNo + requestDate));
		if (rpaskfor
			.equal(typeOfPolKey + policyNo + requestDate)) {
			return rpaskfor.get("askSaleID");

			}

		return "";
	}

	// Returns the asked sales ID when the receipt's request date matches the ask-for record
	private String askForNew(String typeOfPolKey, String policyNo, String rpNo) {
		Mrecord ulrctrl = null;
		try {
			System.out.println(" --- innser askForNew : ");

			// Key 0 is the receipt number.
			newrpaskfor.start(0);
			System.out.println(" -- >> R2 type : " + typeOfPolKey);
			// The ulrctrl record must exist, carry the same request date as the ask-for row, and
			// have current status N, W, A or X. Any exception yields an empty string, including a
			// type other than U, which leaves ulrctrl unopened.
			if (newrpaskfor.equal(rpNo)) {
				if (typeOfPolKey.charAt(0) == 'U')
					ulrctrl = CFile.opens("ulrctrl@universal");

				if (!ulrctrl.equal(newrpaskfor.get("rpNo"))) {
					return "";
				}

				// Stored before the date check, so askFor uses this date even when this lookup
				// fails.
				requestDate = ulrctrl.get("requestDate");
				System.out.println(" --- >requestDate : " + requestDate);

				if ((ulrctrl.get("requestDate").compareTo(
					newrpaskfor.get("requestDate"))
					== 0)
					&& "NWAX".indexOf(ulrctrl.get("currentStatus")) >= 0) {
					return newrpaskfor.get("askSaleID");

				}
			}
		} catch (Exception e) {
		} finally {
			closeQuietly(ulrctrl);
		}

		return "";
	}

	/**
	 * Ignores null handles and swallows close errors, so cleanup in finally blocks cannot throw.
	 */
	private static void closeQuietly(Mrecord r) {
		if (r == null)
			return;
		try {
			r.close();
		} catch (Exception e) {
		}
	}
}
