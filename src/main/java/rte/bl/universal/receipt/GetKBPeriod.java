package rte.bl.universal.receipt;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * The pay period of a universal-life policy that holds a KB rider: a rider whose type begins with
 * the KB code and whose status is B (ulrider@universal). As an ordinary policy's KB period
 * (UniversalPremium.getKBPeriod: the KB year plus one, then "01"), it is the first period of the
 * policy year after the KB year, the KB year being the policy years completed from the policy's
 * effective date to the rider's status date.
 */
public class GetKBPeriod {

	/** The KB rider code. */
	static final String KB = M.stou("\u00a4\u00ba");

	/** The KB pay period (yypp) of the policy, or null where it holds no KB rider in status B. */
	public String kbPeriod(String policyNo) throws Exception {
		if (!CFile.isFileExist("ulrider@universal") || !CFile.isFileExist("universallife@universal"))
			return null;
		Mrecord rider = CFile.opens("ulrider@universal");
		String statusDate = null;
		// Where several KB riders are in status B, the last one read gives the status date.
		for (boolean more = rider.great(policyNo); more && rider.get("policyNo").equals(policyNo); more = rider.next())
			if (rider.get("riderType").startsWith(KB) && rider.get("riderStatus").equals("B"))
				statusDate = rider.get("riderStatusDate");
		rider.close();
		if (statusDate == null)
			return null;
		Mrecord master = CFile.opens("universallife@universal");
		// A policy without a master record has no period, just as one without a KB rider.
		String effectiveDate = master.equal(policyNo) ? master.get("effectiveDate") : null;
		master.close();
		if (effectiveDate == null)
			return null;
		// The first two characters are the completed years: 04 years gives KB year 04 and period
		// 0501.
		String kbYear = DateInfo.calyymmdd(effectiveDate, statusDate).substring(0, 2);
		return M.setlen(M.inc(kbYear), 2) + "01";
	}
}
