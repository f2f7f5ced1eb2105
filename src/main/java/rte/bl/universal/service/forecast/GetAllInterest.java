/*
 * Works out the interest earned by each premium stream of one policy, for regular series (RP) and
 * topups (TP), and writes it to a temp keyed by policy, premium type and pay date. For each
 * stream, findInterestInYear scans the yearly per-month interest files and records periods that
 * start on or after the running date and end by the cutoff. It returns the latest end date it
 * reached. sumInterest then adds the per-transaction interest from the day after that date up to
 * sysDate. flagDetail selects either one row per period or a single accumulated row per stream.
 * The three-argument startSearch sets its own cutoff and returns the temp; the parameterless one
 * needs the policy and sysDate fields set first.
 */
package rte.bl.universal.service.forecast;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

public class GetAllInterest {

	String policy;
	/**
	 * When false, each stream's amounts are accumulated into one row whose toDate keeps moving
	 * forward. When true, every period and the final sum get rows of their own.
	 */
	boolean flagDetail=false;
	Mrecord interest;
	Mrecord interestpm;
	TempMasicFile tmpFile;

	/**
	 * The cutoff date is yyyyMMdd. Because it starts empty, substring(0,4) in the parameterless
	 * startSearch throws unless it is set first.
	 */
	String sysDate="";

	public void startSearch() throws Exception {
		// file temp
		String[] keys = { "policyNo","premiumType","topupPayDate", "fromDate", "toDate", "interest"};
		int[] len = { 8, 2, 8, 8, 8, 12 };
		tmpFile = new TempMasicFile("rptuniversal", keys, len);
		tmpFile.keyField(true, true, new String[] {"policyNo","premiumType","topupPayDate" });
		tmpFile.buildTemp();

		// opening master file
		Mrecord master = CFile.opens("universallife" +"@"+ "universal");

		if (!master.equal(policy))
			throw new Exception(M.stou("Policy Not Found ") + policy);

		// search from the effective date or the end of the premium holiday
		String startYear = "";
		startYear = master.get("effectiveDate").substring(0, 4);
		String hDate = GetAllDeductAVByFile.getStartFormHoliday(master.get("policyNo"));
		if (hDate.trim().length() == 8)
		{
			startYear = hDate.substring(0, 4);
			// The holiday end date overwrites effectiveDate only in the in-memory master record,
			// so it becomes the fallback start for every stream below.
			master.set("effectiveDate",hDate);
		}
		String endYear = sysDate.substring(0, 4);

		// Process Interest RP
		String startTran = "00000000";
		
		Mrecord seriesno=CFile.opens("regularseries"+"@"+"universal");
		boolean more=seriesno.great(policy);
		while(more&&policy.compareTo(seriesno.get("policyNo"))==0){
			// The running date restarts for each series, so one stream's periods never move
			// another stream's start.
			startTran = "00000000";
			String sDate=startYear;
			while (sDate.compareTo(endYear) <= 0) {
				startTran = findInterestInYear(sDate, policy, startTran,"RP",seriesno.get("seriesNo"));
				sDate = M.inc(sDate);
			}
			// When no monthly period was accepted, summing starts the day after the effective (or
			// holiday-end) date.
			if(startTran.compareTo("00000000")==0) startTran=master.get("effectiveDate");
			sumInterest(policy, startYear, endYear, startTran,"RP",seriesno.get("seriesNo"));	
			more=seriesno.next();
		}
		
		// Process Interest On Topup
		startTran="00000000";
		Mrecord topup=CFile.opens("topupdetail"+"@"+"universal");
		more=topup.great(policy);
		while(more&&policy.compareTo(topup.get("policyNo"))==0){
			startTran = "00000000";
			String sDate=startYear;
			while (sDate.compareTo(endYear) <= 0) {
				startTran = findInterestInYear(sDate, policy, startTran,"TP",topup.get("payDate"));
				sDate = M.inc(sDate);
			}
			if(startTran.compareTo("00000000")==0) startTran=master.get("effectiveDate");
			sumInterest(policy, startYear, endYear, startTran,"TP",topup.get("payDate"));	
			more=topup.next();
		}
	}

	private String findInterestInYear(String policyYear, String policy,
			String startTran,String premiumType,String payDate) throws Exception {
		// find interest and save to temp.
		// return the last end date found, the start for the next year's search
		
		System.out.println(policyYear+"  in payMonth  interest----"+premiumType+"--"+payDate+"  startEndDate --> "+startTran);
		// This holds the latest accepted end date so far. For example, accepted periods ending at
		// E1 and then E2 > E1 return E2, which becomes the lower bound for the next year's file.
		String sumDate=startTran;
	
		interestpm=CFile.opens("ulinterestpermonth"+policyYear+"@"+"universal");
		boolean key=interestpm.great(policy+premiumType+payDate);
		while(key){
			// The scan stops at the first record whose policy, premium type and pay date differ
			// from the stream being searched.
			if((policy+premiumType+payDate).compareTo(interestpm.get("policyNo")+interestpm.get("premiumType")+interestpm.get("payDate"))!=0) break;
			System.out.println(startTran+"................"+interestpm.get("endTransactionDate")+"------"+interestpm.get("startTransactionDate"));
			// A period is taken only if it starts no earlier than the running date and ends by the
			// cutoff.
			if(sumDate.compareTo(interestpm.get("startTransactionDate"))<=0&&sysDate.compareTo(interestpm.get("endTransactionDate"))>=0){
				System.out.println(policyYear+"<<<<<<<<<<<<<<<<<<<<<<<"+interestpm.get("interest")+">>>>>>>>>>>>>>>>>>>>>");
				if(flagDetail){
					tmpFile.set("policyNo",policy);
					tmpFile.set("premiumType",interestpm.get("premiumType"));
					tmpFile.set("topupPayDate",interestpm.get("payDate"));
					tmpFile.set("fromDate",interestpm.get("startTransactionDate"));
					tmpFile.set("toDate",interestpm.get("endTransactionDate"));
					tmpFile.set("interest",interestpm.get("interest"));

					if(!tmpFile.insert()) throw new Exception(M.stou("Can not insert temp"));

				} else {
					// In an existing row the interest is added and toDate advances, while fromDate
					// keeps the first period's start.
					if(tmpFile.equal(policy+interestpm.get("premiumType")+interestpm.get("payDate"))){
						tmpFile.set("interest", M.addnum(tmpFile.get("interest"),interestpm.get("interest")));
						tmpFile.set("toDate",interestpm.get("endTransactionDate"));
						if(!tmpFile.update()) throw new Exception(M.stou("Can not update temp"));
					} else {
						tmpFile.set("policyNo",policy);
						tmpFile.set("premiumType",interestpm.get("premiumType"));
						tmpFile.set("topupPayDate",interestpm.get("payDate"));
						tmpFile.set("fromDate",interestpm.get("startTransactionDate"));
						tmpFile.set("toDate",interestpm.get("endTransactionDate"));
						tmpFile.set("interest",interestpm.get("interest"));
						if(!tmpFile.insert()) throw new Exception(M.stou("Can not insert temp"));
					}
				}
				if(sumDate.compareTo(interestpm.get("endTransactionDate"))<0){
					sumDate=interestpm.get("endTransactionDate");
				}
				
			}
			key=interestpm.next();
		}
		
		System.out.println("end sum DATE ======= "+sumDate);
		return sumDate;
	}

	private void sumInterest(String policy, String startYear, String endYear,
			String sdate,String premiumType,String payDate) throws Exception {
			// Summing begins the day after sdate. If that day is not before the cutoff, nothing is
			// written for the stream.
			String pdate=M.nextdate(sdate,1);
			System.out.println("PdayInterest in sum interest----"+premiumType+"--"+payDate+"  "+pdate+"  "+sysDate);
		
		if(pdate.compareTo(sysDate)<0){
			String totInterest="0.000000";
			String startDate=pdate.substring(0,4);
			// Every yearly ulinterest file from pdate's year through the cutoff year is searched.
			while(startDate.compareTo(endYear)<=0){
				System.out.println("year-------------------------------------"+startDate+"  "+endYear+"  "+payDate+"  "+policy+premiumType+payDate+pdate);
				interest=CFile.opens("ulinterest"+startDate+"@"+"universal");
				interest.start(1);
				boolean key=interest.equalGreat(policy+premiumType+payDate+pdate);
				
				while(key){
					System.out.println(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate"));
					if((policy+premiumType+payDate).compareTo(interest.get("policyNo")+interest.get("premiumType")+interest.get("payDate"))!=0) break;
					// Records before pdate are skipped. The first record past the cutoff ends that
					// year's scan, which relies on records under one stream being in
					// transactionDate order.
					if(pdate.compareTo(interest.get("transactionDate"))<=0){
						if(sysDate.compareTo(interest.get("transactionDate"))>=0){
							// The running total keeps six decimals and is brought to two decimals
							// only when it is written.
							totInterest = M.addnum(totInterest,interest.get("interest"),6);
						}
						else{
							break;
						}
					}
					key=interest.next();
				}
				startDate=M.inc(startDate);		
			}
			System.out.println("<<<<<<<<<<<<ddddd<<<<<<<<<<<"+totInterest+">>>>>>>>>>>>>>>>>>>>>");
	
			
			if(flagDetail){
				System.out.println("bingo............................insert 1...");
				tmpFile.set("policyNo", policy);
				tmpFile.set("premiumType", premiumType);
				tmpFile.set("topupPayDate", payDate);
				tmpFile.set("fromDate", pdate);
				tmpFile.set("toDate", sysDate);
				tmpFile.set("interest",M.addnum(totInterest,"0.00",2));
				
				if (!tmpFile.insert()) {
					throw new Exception("Can not insert temp iserror == "+M.itoc(tmpFile.lastError())+new String(tmpFile.getBytes()));
				}				
			} else {
		
				// This adds to the row that findInterestInYear made for the stream and extends its
				// toDate to the cutoff.
				if(tmpFile.equal(policy+premiumType+payDate)){
	
					System.out.println("bingo..............................update....."+tmpFile.get("interest"));
					
					tmpFile.set("interest",M.addnum(tmpFile.get("interest"),totInterest,2));
					tmpFile.set("toDate", sysDate);
					if(!tmpFile.update()) throw new Exception(M.stou("Can not update temp"));		
				} else {
					System.out.println("bingo............................insert 2...");
					tmpFile.set("policyNo", policy);
					tmpFile.set("premiumType", premiumType);
					tmpFile.set("topupPayDate", payDate);
					tmpFile.set("fromDate", pdate);
					tmpFile.set("toDate", sysDate);
					tmpFile.set("interest",M.addnum(totInterest,"0.00",2));
					if (!tmpFile.insert()) {
						throw new Exception("Can not insert temp iserror == "+M.itoc(tmpFile.lastError())+new String(tmpFile.getBytes()));
					}
				}			
			}

		}
		
		System.out.println("sdate---------"+sdate);
		
	}

	/**
	 * initialDate is both the start-year override and the "nothing found" sentinel. When a
	 * stream's running date is still equal to it, it is replaced by the day before the effective
	 * date, so that sumInterest, which adds one day, starts on the effective date itself.
	 */
	public Mrecord startSearch(String policy, String initialDate,String sysDate)
    throws Exception 
    {
		// file temp
		String[] keys = { "policyNo","premiumType","topupPayDate", "fromDate", "toDate", "interest"};
		int[] len = { 8, 2, 8, 8, 8, 12 };
		tmpFile = new TempMasicFile("rptuniversal", keys, len);
		tmpFile.keyField(true, true, new String[] {"policyNo","premiumType","topupPayDate" });
		tmpFile.buildTemp();
		
		String startYear = "";
		
		// opening master file
		Mrecord master = CFile.opens("universallife" +"@"+ "universal");

		if (!master.equal(policy))
			throw new Exception(M.stou("Policy Not Found ") + policy);

		// search from the effective date or from the given initial date
		startYear = master.get("effectiveDate").substring(0, 4);
		String hDate = initialDate;
		if (hDate.trim().length() == 8)
		{
			startYear = hDate.substring(0, 4);
			master.set("effectiveDate",hDate);
		}
		// The cutoff is stored in the field because findInterestInYear and sumInterest read it
		// from there.
		this.sysDate = sysDate;
		String endYear = sysDate.substring(0, 4);
		String sDate;

		// Process Interest RP
		
		Mrecord seriesno=CFile.opens("regularseries"+"@"+"universal");
		boolean more=seriesno.great(policy);
		while(more&&policy.compareTo(seriesno.get("policyNo"))==0)
		{
			String startTran = initialDate;
			sDate=startYear;
			while (sDate.compareTo(endYear) <= 0) 
			{
				startTran = findInterestInYear(sDate, policy, startTran,"RP",seriesno.get("seriesNo"));
				sDate = M.inc(sDate);
			}
			if(startTran.compareTo(initialDate)==0) startTran=M.nextdate(master.get("effectiveDate"),-1);
			sumInterest(policy, startYear, endYear, startTran,"RP",seriesno.get("seriesNo"));	
			more=seriesno.next();
		}
		
		// Process Interest On Topup
		Mrecord topup=CFile.opens("topupdetail"+"@"+"universal");
		more=topup.great(policy);
		while(more&&policy.compareTo(topup.get("policyNo"))==0)
		{
			String startTran=initialDate;
			sDate=startYear;
			while (sDate.compareTo(endYear) <= 0) 
			{
				startTran = findInterestInYear(sDate, policy, startTran,"TP",topup.get("payDate"));
				sDate = M.inc(sDate);
			}
			if(startTran.compareTo(initialDate)==0) startTran=M.nextdate(master.get("effectiveDate"),-1);
			sumInterest(policy, startYear, endYear, startTran,"TP",topup.get("payDate"));	
			more=topup.next();
		}
		  
		// The filled temp is returned open so the caller can walk its rows.
		return tmpFile;	

    }
	
	/**
	 * The arguments are policy, initialDate and sysDate. The interest column is summed across all
	 * returned rows to two decimals.
	 */
	public static void main(String[] args) throws Exception 
	{
		GetAllInterest search=new GetAllInterest();
		Mrecord result = search.startSearch(args[0],args[1],args[2]);
		System.out.println("temp.size===="+result.fileSize());
		
		String totInt="0.00";
		boolean key=result.first();
		while(key)
		{
			totInt = M.addnum(result.get("interest"),totInt,2);
			key=result.next();
		}
		System.out.println("totInt === "+totInt);
	}
	
}
