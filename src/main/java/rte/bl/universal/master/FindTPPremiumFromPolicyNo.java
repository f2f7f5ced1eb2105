/*
 * Totals a policy's TP amounts across all of its RP records. It walks ulrctrl on index 1 while
 * policyNo matches, and for each RP reads the rider keyed by rpNo followed by "1". It adds the
 * nine riderText characters from index 15 when they are not all zeros. The total is returned as a
 * string, and it is "0" when nothing is found.
 */
package rte.bl.universal.master;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.Mrte;

public class FindTPPremiumFromPolicyNo extends Mrte
{
	public boolean paramOK(Object param)
	{
		return param instanceof String;
	}
	
	public Object result(Object param) throws Exception
	{
		String policyNo = (String)param;
		Mrecord ulrCtrl = Masic.opens("ulrctrl@universal");
		ulrCtrl.start(1);
		Mrecord ulrpRider = Masic.opens("ulrprider@universal");
		boolean hasNext;
		String total = "0";
		for (hasNext = ulrCtrl.great(policyNo);hasNext && ulrCtrl.get("policyNo").compareTo(policyNo)==0;hasNext=ulrCtrl.next())
			if (ulrpRider.equal(ulrCtrl.get("rpNo")+"1") && !M.itis(ulrpRider.get("riderText").substring(15,24),'0'))
			{
				System.out.println("TP - "+ulrpRider.get("riderText").substring(15,24));
				total = M.addnum(total,ulrpRider.get("riderText").substring(15,24));
			}
		ulrpRider.close();
		ulrCtrl.close();
		System.out.println("total = "+total);
		return total;
	}

	public static void main(String[] args)
	{
		try {
			new FindTPPremiumFromPolicyNo().result(args[0]);
		} catch (Exception e) {}
	}
}
