/*
 * Collects one policy's monthly deductions from the month-by-month statement files into a temp
 * file, then copies that temp into a named status table for a report run. makeReport reads the
 * arguments, which are a remote flag, app name, status table name, policy and optional dates, and
 * sets the cutoff and start dates. startSearch then walks month by month from the start month up
 * to the cutoff month. For each month, searchDeductFromStatement adds COI, FEE, EPU and DRDP
 * payments into one temp row per transaction date, policy year and policy month. The run ends with
 * status 1 on success, or with the error text and status 9.
 */
package rte.bl.universal.service.forecast;

import manit.M;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

/*
 * Collects the monthly deductions (COI, fee, EPU, rider) of one policy
 * from the monthly statement files into a temp file.
 */

public class GetAllDeductAVByFile implements InterfaceRpt 
{
	public GetAllDeductAVByFile() {}
	
	String policy;
	Mrecord interest;
	Mrecord interestpm;
	TempMasicFile tmpFile;

	public void makeReport(String[] msg) throws Exception 
	{
		System.out.println(" ========== GetAllDeductAVByFile  ================ ");

		// Only the exact string "false" selects local mode; any other first argument turns remote
		// mode on.
		if (msg[0].compareTo("false") == 0) {
			PublicRte.setRemote(false);
		} else {
			PublicRte.setRemote(true);
		}
		
		String appName = msg[1];
		System.out.println(" appserv = "+msg[1]);
		String statusTable = msg[2];
		System.out.println(" filename = "+msg[2]);
		System.out.println(" args = "+msg.length);
		policy = msg[3];
		
		sysDate = DateInfo.sysDate();

		// With five arguments, msg[4] replaces the cutoff only when its first six characters
		// (yyyyMM) sort before the current month, so a later value is ignored. With six arguments,
		// msg[4] is the start date and msg[5] is the cutoff.
		if (msg.length == 5 && msg[4].compareTo(sysDate.substring(0,6)) < 0) {
			sysDate = msg[4];
		} else if (msg.length == 6) {
			// A six-character yyyyMM cutoff keeps today's day part, so the month is searched up to
			// the current day number.
			if (msg[5].trim().length() == 6)
				sysDate = msg[5] + sysDate.substring(6);
			else
				sysDate = msg[5];
			startDate = msg[4];
		}
		// recToTemp reads the rows that startSearch built, so the order matters; success is
		// recorded only after the copy.
		try
		{
			startSearch();
			System.out.println("End startSearch process! ");
			
			RteRpt.recToTemp(tmpFile,statusTable);
			System.out.println("write temp --> complete");		
			
			RteRpt.insertReportStatus(appName, statusTable, 1);
			tmpFile.close();
		}
		catch( Exception e)
		{
			RteRpt.errorToTemp(e.getMessage().getBytes(), statusTable);
			RteRpt.insertReportStatus(appName, statusTable, 9);		
		}
	}

	String sysDate = "";
	String startDate = "";
	Mrecord master;

	public void startSearch() throws Exception 
	{

		// file temp
		String[] keys =
		{ "policyNo", "month", "pyear", "pmonth", "COI", "PF", "EP", "RIDER", "ExtraRider", "sdate" };
		int[] len =
		{ 8, 8, 2, 2, 13, 13, 13, 13,13,8 };
		// The four key fields concatenate to a 20-character key (8+8+2+2), and
		// searchDeductFromStatement builds exactly that string for its lookups.
		tmpFile = new TempMasicFile("rptuniversal", keys, len);
		tmpFile.keyField(false, false, new String[] { "policyNo","month","pyear","pmonth" });
		tmpFile.buildTemp();

		// opening master file
		master = CFile.opens("universallife" +"@"+ "universal");

		if (!master.equal(policy))
			throw new Exception(M.stou("Policy Not Found ") + policy);

		// without a start date, search from the effective date or the end of the premium holiday
		String startMonth = "";
		// With no start date, the search starts at the effective month, or at the month of the
		// latest qualifying premium-holiday end date if one exists.
		if (startDate.trim().length() == 0) 
		{
			startMonth = master.get("effectiveDate").substring(0, 6);
			String hDate = getStartFormHoliday(master.get("policyNo"));
			if (hDate.trim().length() == 8) {
				startMonth = hDate.substring(0, 6);
			}
		} 
		else 
		{
			startMonth = startDate.substring(0, 6);
		}
		String endMonth = sysDate.substring(0, 6);

		// The bounds are inclusive yyyyMM strings, so the cutoff month itself is searched.
		while (startMonth.compareTo(endMonth) <= 0) {
			System.out.println("startMonth in GetPremiumAndAVByFile-----------"+startMonth);
			
			searchDeductFromStatement(startMonth,policy);
	
			// The month is advanced by passing the first day of the month to nextMonth and keeping
			// yyyyMM.
			startMonth = DateInfo.nextMonth(startMonth + "01").substring(0, 6);
		}
	}

	/* Date of the given policy year and month, clamped to the last day of that month */

	public String toDate(String effectiveDate, String year, String policyMonth) 
	{
		
		// Here effectiveDate is yyyyMMdd. policyMonth is added to the effective month, with at
		// most one wrap past 12 that carries a year, and year is then added to the effective year.
		// For example, effective month 11 with policyMonth 3 gives 14, which wraps to 02 in the
		// following year.
		String day = effectiveDate.substring(6);
		String month = M.addnum(effectiveDate.substring(4, 6), policyMonth);
		
		if (M.cmps(month, "12") > 0) 
		{

			month = M.subnum(month, "12");
			year = M.inc(year);
			
		}
		
		String years = M.addnum(effectiveDate.substring(0, 4), year);
		String date = years + M.setlen(month,2) + effectiveDate.substring(6);
		String dayInMonth = String.valueOf(DateInfo.daysInMonth(date));
		
		// The day is clamped to the month length, so an effective day of 31 landing in a 30-day
		// month returns day 30.
		if(M.cmps(date.substring(6),dayInMonth)>0)
		{
			return date.substring(0,6)+M.setlen(dayInMonth,2);		
		}
		else
		{
			return date.substring(0,6)+date.substring(6);
		}
	}

	// Search Deduct From Statement
	private void searchDeductFromStatement(String startMonth,String policyNo)throws Exception {
		Mrecord in=CFile.opens("ulstatement"+startMonth+"@universal");
		// The loop starts at the first record keyed at or after the policy and stops as soon as
		// policyNo differs.
		boolean got = in.equalGreat(policyNo);
		while (got) {
			if (policyNo.compareTo(in.get("policyNo")) != 0) {
				break;
			} else {
				// Only these four transaction types count, and only when they are dated on or
				// before the cutoff.
				if (( in.get("transactionType").compareTo("COI") == 0
				   || in.get("transactionType").compareTo("FEE") == 0
				   || in.get("transactionType").compareTo("EPU") == 0
				   || in.get("transactionType").compareTo("DRDP") == 0) && sysDate.compareTo(in.get("transactionDate")) >= 0) {
					
					String priDate = in.get("transactionDate");
					
					// The first transaction for a key creates its row. The amount columns are only
					// ever added to afterwards.
					if (!tmpFile.equal(policyNo + priDate + in.get("year") + in.get("policyMonth"))) {
						tmpFile.set('0');
						tmpFile.set("policyNo", policyNo);
						tmpFile.set("month", in.get("transactionDate"));
						tmpFile.set("pyear", in.get("year"));
						tmpFile.set("pmonth", in.get("policyMonth"));
						tmpFile.set("sdate", toDate(master.get("effectiveDate"),in.get("year"),in.get("policyMonth")));

						tmpFile.insert();
					}				
					
					// The lookup is repeated so the row is current before it is summed and
					// updated.
					if (tmpFile.equal(policyNo + priDate + in.get("year") + in.get("policyMonth"))) 
					{
						System.out.println("tran type-----"+in.get("transactionType")+"----");						
						if (in.get("transactionType").compareTo("COI") == 0) 
						{
							tmpFile.set("COI", M.addnum(tmpFile.get("COI"), in.get("payment"), 2));
						} 
						else if (in.get("transactionType").compareTo("FEE") == 0) 
						{
							tmpFile.set("PF", M.addnum(tmpFile.get("PF"), in.get("payment"), 2));
						} 
						else if (in.get("transactionType").compareTo("EPU") == 0) 
						{
							tmpFile.set("EP", M.addnum(tmpFile.get("EP"), in.get("payment"), 2));
						} 
						else if (in.get("transactionType").compareTo("DRDP") == 0) 
						{
							// For DRDP, payment minus linkYYYYMM goes to RIDER and linkYYYYMM goes
							// to ExtraRider. For example, payment 150.00 and linkYYYYMM 50.00 add
							// 100.00 and 50.00.
							String payment = in.get("payment");
							String amt=in.get("linkYYYYMM");
							String interest = M.subnum(payment,amt,2);
							tmpFile.set("RIDER",M.addnum(tmpFile.get("RIDER"),interest,2));
							tmpFile.set("ExtraRider",M.addnum(tmpFile.get("ExtraRider"),amt));
						}
						tmpFile.update();
					}
				}
				got = in.next();
			}

		}
	}

	//searchDatefromHoliday
		public static String getStartFormHoliday(String poNo) throws Exception
		{
			Mrecord hDay = CFile.opens("ulpremiumholiday@universal");
			// less on policy+"99" positions just below the policy's last key, and previous() then
			// walks back through that policy's holidays.
			String key=poNo+"99";
			boolean found = hDay.less(key);
			String retDay="";
			while(found&&poNo.compareTo(hDay.get("policyNo"))==0)
			{
				// only holidays flagged L, O or Y with an end date count
				if(hDay.get("endDate").compareTo("00000000")!=0&&"LOY".indexOf(hDay.get("flag"))>=0)
				{
					retDay=hDay.get("endDate");	
					return retDay;
				}
				found=hDay.previous();
			}
			return retDay;
		}
}
