/*
 * Returns a policy's effective date from universallife, replaced by a non-zero newEffectiveDate
 * from its premium-holiday records when one exists. The result is an empty string when neither
 * file has data for the policy.
 */
package rte.bl.universal.master;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.Mrte;

public class GetNewEffectiveDate extends Mrte
{
	public boolean paramOK(Object param)
	{
		return param instanceof String;
	}
	public Object result(Object param) throws Exception
	{
		String policyNo = (String)param;
		Mrecord ph = Masic.opens("ulpremiumholiday@universal");
		Mrecord us = Masic.opens("universallife@universal");
		String effectiveDate = "";
		
		if (us.equal(policyNo))
			effectiveDate = us.get("effectiveDate");
		
		// Every holiday record of the policy is read, and the last non-zero date in key order
		// overrides the earlier ones.
		for(boolean hasNext = ph.equalGreat(policyNo);hasNext && policyNo.compareTo(ph.get("policyNo"))==0;hasNext = ph.next())
			if (!M.itis(ph.get("newEffectiveDate"),'0'))
				effectiveDate = ph.get("newEffectiveDate");
		
		ph.close();
		us.close();
		return effectiveDate;
	}

}
