/*
 * Calls the RteInsertUlRate task through ServiceCentralize.callBlRte on "blservice" with a sample
 * three-value String[], printing "INSERT OK" on status 0 and the message on an exception.
 */
package rte.bl.universal.service;

import manit.rte.Result;

import utility.service.ServiceCentralize;

class TestRteInsertUlRate
{
	TestRteInsertUlRate()
	{
		try
		{
			String server = "searchservice";
			String blname = "rte.bl.universal.service.RteInsertUlRate";
			String[] data = {"4.50","25530804","9003348"};
			boolean update = false;
			Result rs = null;
			rs = ServiceCentralize.callBlRte("blservice",blname,data,update);
			if(rs.status()==0){
				System.out.println("INSERT OK");
			}
		}
		catch (Exception e)
		{
			System.out.println("error : " + e.getMessage());
		}
	}

	public static void main(String[] args)
	{
	  new TestRteInsertUlRate();
	}
}
