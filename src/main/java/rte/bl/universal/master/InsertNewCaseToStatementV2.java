/*
 * Batch job run from main with one date argument. The constructor opens the RP control and rider
 * files, runs startUpdateProcess, and exits the JVM with status 0 on success or 2 on any
 * exception. startUpdateProcess scans ten monthly application files, moving back one month each
 * time. For each UL application found in universallife with status M, it writes RP and TP premium
 * lines to the UL statement. It then runs the master scan and interest calculation for each day
 * from the effective date through today, and finally a master scan for tomorrow.
 */
package rte.bl.universal.master;

import insure.PlanType;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import rte.bl.universal.scanul.ULScanInterest_new;
import rte.bl.universal.scanul.ULScanULMaster_new;

import utility.cfile.CFile;
import utility.log.LogFile;
import utility.support.DateInfo;
import utility.ul.UlStatement;
import utility.underwrite.NewTransactionClient;

class InsertNewCaseToStatementV2
{
	/**
	 * ulrctrl positioned on index 1. It is shared with getRpForInsertStatement, which walks it by
	 * policy number.
	 */
	Mrecord urcfile;
	Mrecord urp;
	UlStatement ulStatement;
	
	InsertNewCaseToStatementV2(String effectiveDate)
	{
		try {
			LogFile.setOutputTo("insertNewCaseToULStatement"+DateInfo.sysDate(),false);
			urcfile = CFile.opens("ulrctrl@universal");
			urcfile.start(1);
			urp = CFile.opens("ulrprider@universal");
			startUpdateProcess(effectiveDate);
			// exit is called inside the constructor, so main never continues past the constructor.
			System.exit(0);
		} catch (Exception e) {
			System.out.println("Error Exception="+e.getMessage());
			System.exit(2);
		}
	}
	
	Vector getRpForInsertStatement(Record p) throws Exception
	{
		Vector rec = new Vector();
		String[] sRecord;
		boolean readNext;
		//Rider Rec[0] ,          Rec[1]       , Rec[2] , Rec[3]  , Rec[4] , Rec[5] , Rec[6], Rec[7] , Rec[8] , Rec[9]
		// policyNo/effectiveDate/insureAge/planCode/RPType/payPeriod/payMode/payDate/premium/rpNo
		ulStatement = new UlStatement(p.get("effectiveDate"));
		// Each RP row carries the application's lifePremium passed through M.addnum with "0" and
		// 4. The row is inserted at once and the vector is then renewed, so every insertPM call
		// gets exactly one row. The vector returned after the loop is therefore always empty.
		for(readNext = urcfile.great(p.get("policyNo"));readNext && urcfile.get("policyNo").compareTo(p.get("policyNo"))==0;
				readNext = urcfile.next())
		{
			sRecord = new String[]{p.get("policyNo"),p.get("effectiveDate"),p.get("insureAge"),p.get("planCode"),"RP",urcfile.get("payPeriod"),urcfile.get("mode"),urcfile.get("payDate"),M.addnum(p.get("lifePremium"),"0",4),
									urcfile.get("rpNo")};
			rec.add(sRecord);
			System.out.println("Insert PM .. RP - "+urcfile.get("policyNo")+" "+urcfile.get("payPeriod")+" "+urcfile.get("rpNo")+" "+p.get("lifePremium"));
			ulStatement.insertPM(urcfile.get("policyNo"),rec);
			rec = new Vector();
			// A TP row is added only when the RP's rider, keyed by rpNo followed by "1", exists
			// and has a non-zero amount in characters 15 to 23.
			if (urp.equal(urcfile.get("rpNo")+"1") && !M.itis(urp.get("riderText").substring(15,24),'0'))
			{
				sRecord = new String[]{p.get("policyNo"),p.get("effectiveDate"),p.get("insureAge"),p.get("planCode"),"TP",urcfile.get("payPeriod"),urcfile.get("mode"),urcfile.get("payDate"),
									M.addnum(urp.get("riderText").substring(15,24),"0",4),urcfile.get("rpNo")};
				rec.add(sRecord);
				System.out.println("Insert PM .. TP  - "+urcfile.get("policyNo")+" "+urcfile.get("payPeriod")+" "+urcfile.get("rpNo")+" "+urp.get("riderText").substring(15,24));
				ulStatement.insertPM(urcfile.get("policyNo"),rec);
				rec = new Vector();
			}
		}
		return rec;
	}
	
	void startUpdateProcess(String terminateDate) throws Exception
	{
		int count=0;
		int countUpdate = 0; 
		// Bounds the outer loop to ten monthly application files.
		int countPolicy = 10;
		ulStatement = new UlStatement();
		NewTransactionClient ntc = new NewTransactionClient();
		Mrecord universalLife = Masic.opens("universallife@universal");
		Record p = null;	
		// yymm is taken from characters 2 to 5 of the date. When the day part is below 11, the
		// scan starts with the previous month's file. For example, a day of 05 starts one month
		// back.
		String yymm = terminateDate.substring(2,6);
		if (M.ctoi(terminateDate.substring(6,8))<11)
			yymm = DateInfo.previousYYMM(yymm);
		// Both bounds are the given date. The scan starts there on index 4 and stops once
		// policyDate passes toDate.
		String fromDate = terminateDate;
		String toDate = terminateDate;
		ULScanULMaster_new ulScanMaster = new ULScanULMaster_new();
		ULScanInterest_new ulScanInterest = new ULScanInterest_new();
		
//Loop Application
		while (countPolicy-- > 0)
		{ 
			Mrecord appln = Masic.opens("appln"+yymm+"@cunderwrite");
			appln.start(4);
			String todayDate;
			boolean readNext;
			System.out.println("yymm - "+yymm+" "+fromDate+" "+toDate);
			for(readNext=appln.equalGreat(fromDate);readNext && M.cmps(appln.get("policyDate"),toDate)<=0;readNext=appln.next())
			{
				if (!PlanType.isUL(appln.get("planCode")))
					continue;
				if (!universalLife.equal(appln.get("policyNo")))
					continue;
				System.out.println("Pol - "+appln.get("policyNo"));
				todayDate = DateInfo.sysDate();
				// Only applications with status M are processed.
				if (appln.get("status").charAt(0)=='M')
				{
					p = appln.copy();
					getRpForInsertStatement(p);
					System.out.println(" ScanULMaster");
					ulScanMaster.startScanULMaster(appln.get("effectiveDate"),appln.get("policyNo"),appln.get("policyNo"),todayDate);
					System.out.println(" ScanCalInteret");
					ulScanInterest.startCalInterest(appln.get("effectiveDate"),appln.get("policyNo"),appln.get("policyNo"),todayDate);
					// If the effective date is three days before today, that day is scanned first,
					// then the three following days including today, then tomorrow's master scan
					// runs.
					String d = M.nextdate(appln.get("effectiveDate"),1);
					String now = DateInfo.sysDate();
					while (M.cmps(d,now)<=0)
					{	
						System.out.println("Loop : "+d+" "+now+" "+appln.get("policyNo"));
						ulScanMaster.startScanULMaster(d,appln.get("policyNo"),appln.get("policyNo"),todayDate);
						ulScanInterest.startCalInterest(d,appln.get("policyNo"),appln.get("policyNo"),todayDate);
						d = M.nextdate(d,1);
					}
					System.out.println("Scan UL Master next day ");
					ulScanMaster.startScanULMaster(M.nextdate(now,1),appln.get("policyNo"),appln.get("policyNo"),todayDate);
					System.out.println("--------- End Cal for "+appln.get("policyNo")+" ------------- ");
				} // status
			}
			// After each file the month steps back by one, so ten files in all are read from the
			// starting month backward.
			yymm=DateInfo.previousYYMM(yymm);
		}
	}
	
	public static void main(String[] args)
	{
		InsertNewCaseToStatementV2 ins = new InsertNewCaseToStatementV2(args[0]);
	}
}
