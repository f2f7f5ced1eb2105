/*
 * Maintains monthly statistic rows for policy type "U" in the almasterstatistic file. It can add a
 * month's rows taken from RteCalStatisticUIAlterate, delete a month's rows, or gather a year's
 * rows into per-month arrays. execute picks the action from the first request element and passes
 * the second on as the month or the year. Each action opens and closes its own record handle and
 * turns any exception into a Result with code -1.
 */
package rte.bl.universal.service.alterate;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class RteStatisticUIAlterate implements Task 
{
	public Result execute(Object obj)
	{
		Result result = null;
		System.out.println("***************** RteStatisticUIAlterate *****************");
		Object[] req = (Object[])obj;
		// req[0] must parse as an integer; an unknown option leaves result null, and that null is
		// returned.
		int opt = Integer.parseInt((String)req[0]);
		switch (opt) 
		{
			case 1:	//add Data
				result = addData((String)req[1]);
				break;
			case 2: //delete Data
				result = deleteData((String)req[1]);
				break;
			case 3: //search Data
				result = searchData((String)req[1]);
				break;
		}
		return result;
	}
//Add Data
	public Result addData(String yymm) 
	{
		String errorMesg = null;
		Result result;
		try 
		{
			RteCalStatisticUIAlterate calAlterate = new RteCalStatisticUIAlterate(yymm);
			// callStatic runs before the getters so the head and branch arrays are filled; the log
			// below reads tempH[1], so fewer than two head values throws and the add returns -1.
			calAlterate.callStatic();

			String[] tempH = calAlterate.getAtHead();
			System.out.println("****** Size String[] H ==>"+tempH.length+"   ==>"+tempH[0]+" =>"+tempH[1]);
			String[] tempB = calAlterate.getAtBranch();
			System.out.println("****** Size String[] B ==>"+tempB.length);
			
			Mrecord subst = CFile.opens("almasterstatistic@srvservice");
			// changeType is advanced with M.inc from "00" before each insert and restarts at "00"
			// for branch rows, so head and branch rows differ by placeType.
			String seq  = "00";
			for (int i = 0; i < tempH.length; i++) 
			{
				subst.set("yymm",yymm);	
				subst.set("policyType","U");
				subst.set("placeType","H");
				seq = M.inc(seq);	
				subst.set("changeType",seq);
				subst.set("statistic",tempH[i]);
				System.out.println("********** >>>>>> H[i] =>"+tempH[i]);
				subst.insert();				
			}

			seq  = "00";
			for (int i = 0; i < tempB.length; i++) 
			{
				subst.set("yymm",yymm);	
				subst.set("policyType","U");
				subst.set("placeType","B");	
				seq = M.inc(seq);	
				subst.set("changeType",seq);
				subst.set("statistic",tempB[i]);
				System.out.println("********** >>>>>> B[i] =>"+tempB[i]);
				subst.insert();				
			}
			subst.close();
			result = new Result(new Boolean(true),0);
			
		}
		catch (Exception e) 
		{
			result = new Result("Error addData (RteStatisticUIAlterate) : "+e.getMessage(),-1);
		}
			return result;
	}
//Delete Data
	public Result deleteData(String yyyymm) 
	{
		String errorMesg = null;
		Result result;
		try 
		{
			Mrecord subst = CFile.opens("almasterstatistic@srvservice");
			// The scan starts at the key yyyymm+"U" and deletes records until the yymm field
			// differs from the argument or the file ends.
			boolean found = subst.equalGreat(yyyymm+"U");
			while (found && subst.get("yymm").equals(yyyymm)) 
			{
				subst.delete();
				found = subst.next();
			}
			subst.close();
			result = new Result(new Boolean(true),0);
		}
		catch (Exception e) 
		{
			result = new Result("Error deleteData (RteStatisticUIAlterate) : "+e.getMessage(),-1);
		}
			return result;
	}
// searchData
	public Result searchData(String yyyy) 
	{
		String errorMesg = null;
		Result result;
		Vector resultVector = new Vector();
		Vector vDetailH = new Vector();
		Vector vDetailB = new Vector();
		// monBef and monBefB hold the last month seen for head and branch rows; starting at "01",
		// an all-"0" array is pushed first whenever the first month read is later than 01.
		String monBef = "01";
		String monBefB = "01"; 
		// Each array holds up to 15 statistics for one month, with unused slots left "0"; a
		// sixteenth value in one month overflows the array and the search returns -1.
		String[] tempH = new String[15];
		String[] tempB = new String[15];
		for (int i = 0; i < tempH.length; i++) 
		{
			tempH[i] = "0";
		}
		for (int i = 0; i < tempB.length; i++) 
		{
			tempB[i] = "0";
		}
		try 
		{
			Mrecord subst = CFile.opens("almasterstatistic@srvservice");
			boolean found = subst.equalGreat(yyyy);
			if (found) 
			{
				int posH = 0;
				int posB = 0;
				while (found && subst.get("yymm").substring(0,4).equals(yyyy)) // records of the requested year
				{
					// Records with another policyType are passed over; any placeType other than
					// "H" is treated as a branch row.
					if (subst.get("policyType").equals("U")) 
					{
						if (subst.get("placeType").equals("H")) 
						{
							System.out.println(" H *************** >>"+subst.get("yymm"));
							if (monBef.equals(subst.get("yymm").substring(4,6))) 
							{
								// same month as the previous record
							}
							else 
							{
								// Trace: head rows for months 01, 01, 02 push [s1,s2,"0",...] when
								// month 02 arrives, then [s3,"0",...] after the loop, so vDetailH
								// holds two arrays.
								posH = 0;
								vDetailH.add(tempH);
								System.out.println("************* add Vector vDetailH **********************");
								tempH = new String[15];
								for (int i = 0; i < tempH.length; i++) 
								{
									tempH[i] = "0";
								}
								monBef = subst.get("yymm").substring(4,6);
							}
							tempH[posH++] = subst.get("statistic");
							System.out.println("************* add in tempH *************************");
							monBef = subst.get("yymm").substring(4,6);
						}
						else 
						{
							System.out.println("B *************** >>"+subst.get("yymm"));
							if (monBefB.equals(subst.get("yymm").substring(4,6))) 
							{
								// same month as the previous record
							}
							else 
							{
								posB = 0;
								vDetailB.add(tempB);
								System.out.println("**************** add Vector vDetailB *******************");
								tempB = new String[15];
								for (int i = 0; i < tempB.length; i++) 
								{
									tempB[i] = "0";
								}
								monBefB = subst.get("yymm").substring(4,6);
							}
							tempB[posB++] = subst.get("statistic");
							System.out.println("*************** add in tempB ***********************");
							monBefB = subst.get("yymm").substring(4,6);
						}						
					}
					found = subst.next();
				}
				// The arrays still being filled are pushed here, so each vector has at least one
				// array even when the first record found belongs to another year.
				vDetailH.add(tempH);
				vDetailB.add(tempB);
				subst.close();

				// The result is a Vector of two Vectors, head arrays first and branch arrays
				// second, with the arrays in the order the months were read.
				resultVector.add(vDetailH);
				resultVector.add(vDetailB);
				result = new Result(resultVector,0);
			}
			else 
			{
				subst.close();
				// When nothing is found from the year key onward, the handle is closed and the
				// message plus the year is returned with code 1.
				result = new Result(M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00bb\u00d5")+yyyy,1);				
			}
		}
		catch (Exception e) 
		{
			result = new Result("Error searchData (RteStatisticUIAlterate) : "+e.getMessage(),-1);
		}
			return result;
	}	
}
