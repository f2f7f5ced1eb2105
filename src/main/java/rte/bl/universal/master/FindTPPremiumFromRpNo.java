/*
 * Returns the first non-zero TP amount, the nine riderText characters from index 15, among the
 * rider records whose rpNo equals the parameter, or "0" if there is none.
 */
package rte.bl.universal.master;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.Mrte;

public class FindTPPremiumFromRpNo extends Mrte
{
	public boolean paramOK(Object param)
	{
		return param instanceof String;
	}
	
	public Object result(Object param) throws Exception
	{
		String rpNo = (String)param;
		Mrecord spRider = Masic.opens("ulrprider@universal");
		boolean hasNext;
		// The scan starts after the rpNo key and stops at the first record with a different rpNo,
		// so riders are checked in key order and the first non-zero one wins.
		for (hasNext = spRider.great(rpNo);hasNext && spRider.get("rpNo").compareTo(rpNo)==0;hasNext=spRider.next())
		{
			System.out.println("Rp TP - "+spRider.get("rpNo"));
			if (!M.itis(spRider.get("riderText").substring(15,24),'0'))
			{
				System.out.println("TP - "+spRider.get("riderText").substring(15,23));
				// Close the rider file before returning.
				String tp = spRider.get("riderText").substring(15,24);
				spRider.close();
				return tp;
			}
		}
		spRider.close();
		return "0";
	}
}
