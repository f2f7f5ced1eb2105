/*
 * Looks up a rate string in investmentrate (type 'I') or ulmatunpaidrate (type 'M'), keyed by "N"
 * + plan code padded to four characters + start date. It first tries a record whose start date
 * equals calDate. If the rate from that step does not compare above "0" by M.cmps, it scans the
 * plan's records in key order and keeps the rate of the last one whose start date is not after
 * calDate. The result is "0.00" when neither step finds a record.
 */
package rte.bl.universal.service.renew;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

public class FindInterestRate {
	private static final String ulServer = "@universal";

	public static String findRate(String rateType, String planCode, String calDate) throws Exception {
		Mrecord rateRec = null;
		String investmentRate = "0.00";
		
		switch (rateType.charAt(0)) {
			case 'I' :
				rateRec = CFile.opens("investmentrate" + ulServer);
				break;
			case 'M' :
				rateRec = CFile.opens("ulmatunpaidrate" + ulServer);
				break;
		}	
		System.out.println("planCode = "+planCode + ", calDate = "+ calDate );
		if( rateRec.equalGreat("N"+padBlank(planCode,4)+calDate)) {			
			// equalGreat can land on a later date or another plan, so both plan and start date are
			// checked before the rate is accepted.
			if(rateRec.get("planCode").equals(planCode) && M.cmps(rateRec.get("startDate"), calDate) == 0){
				investmentRate = rateRec.get("rate");
				System.out.println("read ok");
			}
		} 

		if (M.cmps(investmentRate, "0") <= 0){			
			boolean found = rateRec.equalGreat("N"+padBlank(planCode,4));			
			while(found&&rateRec.get("planCode").trim().equals(planCode.trim())) {
				// The scan stops at the first start date after calDate. For example, with dates
				// 20200101 and 20230101 and calDate 20220601, the 2020 rate is kept.
				if( M.cmps(rateRec.get("startDate") , calDate) > 0) break;
				investmentRate = rateRec.get("rate");
				found = rateRec.next();
			}
		}
		
		System.out.println("investmentRate = "+investmentRate);
		return investmentRate;		
	}
	
	/**
	 * Copies key into a blank string of the given length, so that padBlank("UL1", 4) gives "UL1 ".
	 */
	public static String padBlank(String key, int length) {
		String keySpace = M.clears(' ', length);
		keySpace = M.strmove(key.length(), key, 0, keySpace, 0);
		return keySpace;
	}
}
