package rte.bl.universal.service;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * RteSearchPolicyByEffDate is task for getting policy number for the specific plan code and effective date range.
 * <br>Input = Object[]
 * <br>Input[0] = planCode, Input[1] = effective date from (MMDD), Input[2] = effective date to (MMDD)
 * @see manit.rte.Task
*/
public class RteSearchPolicyByEffDate implements Task {
	Mrecord holFile;
/**
 * Search Policy Routine.
 * <br>Input = Object[]
 * <br>Input[0] = planCode, Input[1] = effective date from (MMDD), Input[2] = effective date to (MMDD)
 * <br>Output = String[] : [0] concatenated policy numbers, [1] concatenated effective dates
*/

	public Result execute(Object obj) {
		Object[] input = (Object[]) obj;
		String planCode = (String) input[0];
		String effectiveDateFrom = (String) input[1];
		String effectiveDateTo = (String) input[2];

		String[] str = new String[]{"", ""};
		Mrecord policyFile = null;
		holFile = null;
		try {
			policyFile = CFile.opens("universallife@universal");
			holFile = CFile.opens("ulpremiumholiday@universal");

			for	(boolean ok = policyFile.first(); ok; ok = policyFile.next()) {
				if ((planCode.compareTo("ALL") == 0 || planCode.compareTo(policyFile.get("planCode")) == 0) &&
						"IHB".indexOf(policyFile.get("policyStatus1")) >= 0) {
					String[] effDateArr = getLastEffectiveDate(policyFile.get("policyNo"));
					String effDate = effDateArr[0];
					String endDate = effDateArr[1];
					if (effDate.trim().length() == 0) {
						effDate = policyFile.get("effectiveDate");
					}
					System.out.println(policyFile.get("policyNo") + "-----------" + effDate);
					// Builds next year's date from the from-day, e.g. with today in 2024 and from
					// 0315 this gives 20250315.
					String thisYearEffDate = M.inc(DateInfo.sysDate().substring(0, 4)) + effectiveDateFrom;

					// Only the MMDD part of the effective date is checked against the range, so
					// any year matches.
					if (effectiveDateFrom.compareTo(effDate.substring(4)) <= 0 && effectiveDateTo.compareTo(effDate.substring(4)) >= 0 &&
							thisYearEffDate.compareTo(endDate) >= 0) {
						// Results are appended with no separator, so callers split by the fixed
						// field widths.
						str[0] = str[0] + policyFile.get("policyNo");
						str[1] = str[1] + effDate;
					}
				}
			}
		} catch (Exception e) {
			// Errors return code 1 here, unlike -1 in the other search tasks.
			return new Result(e.getMessage(), 1);
		} finally {
			if (policyFile != null)
				policyFile.close();
			if (holFile != null)
				holFile.close();
		}
		System.out.println("pol=" + str[0]);
		System.out.println("eff=" + str[1]);
		return new Result(str, 0);
	}

	private String[] getLastEffectiveDate(String policyNo) {
		// The default end date of all zeros always passes the next-year check in execute.
		String[] str = new String[]{"", "00000000"};
		// walk the policy's premium holidays from the latest one backwards
		for (boolean ok = holFile.less(policyNo + "99"); ok && policyNo.compareTo(holFile.get("policyNo")) == 0;
			ok = holFile.previous()) {
			// Holidays with no end date are skipped, so the latest holiday with an end date is
			// used.
			if (holFile.get("endDate").compareTo("00000000") == 0) {
				continue;
			}
			str[0] = holFile.get("newEffectiveDate");
			// The end date is kept only for flags O, Y or L; other flags leave it all zeros.
			if ("OYL".indexOf(holFile.get("flag")) >= 0)
				str[1] = holFile.get("endDate");
			break;
		}
		return str;
	}
}
