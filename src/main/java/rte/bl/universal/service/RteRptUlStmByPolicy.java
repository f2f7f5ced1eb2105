/*
 * Builds a universal life statement for one policy as keyed rows in a temporary file, which is
 * then handed to the report stream. makeReport walks the monthly statement files from the start
 * month to the end month. It groups the policy's records per transaction date into five
 * running-total rows and writes each group through insert when the date changes or the data ends.
 * For regular-premium payments, inputRpRdExExR adds to the shared arrays Rp, Rd, Ex and Tdpm using
 * the control, rpfromav and rider files. createTemp must build the temp file before any insert.
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.ULReceipt;

/**
 * RteRptUlStmByPolicy is automatic-report service for the universal life statement of one policy.
 */
public class RteRptUlStmByPolicy implements InterfaceRpt  {
	/**
	 * Filled from the arguments in makeReport; sdate and edate are YYYYMMDD strings and are
	 * compared as plain strings.
	 */
	String policyNo = "", sdate = "", edate = "";
	/**
	 * Assigned only after all months are read; the finally block purges the temp file by tempName
	 * only when this field is non-null.
	 */
	Mrecord tempFile = null;
	Mrecord ulstm=null;
	TempMasic tempMas = null;
	String tempName = "";
	String appserv = "", streamName = "";

    /**
     * Each array is one output row in insert's field order: [0] transactionDate, [1] seq, [2]
     * payPeriod, [3] premiumType, [4] transactionType, [5] payment, [6] ULAccount, [7] PHAccount;
     * amounts start at "0.0000" and are summed to 4 decimals.
     */
    String Rp[], Tp[],Rd[],Ex[],ExR[],Tdpm[];





	/**
	 * Make universal life statement report for one policy.
	 * <br>The arguments are remote flag, application server, stream name,
	 * <br>policy number, start date (YYYYMMDD) and end date (YYYYMMDD).
	 */
	public void makeReport(String[] args) throws Exception {
		System.out.println("=========================*********************in bl=======================");
		try {
			// Only the exact string "true" turns remote mode on.
			PublicRte.setRemote((args[0].compareTo("true") == 0) ? true : false);
			appserv = args[1];
			streamName = args[2];
System.out.println("length =====>"+args.length);

			// The first three arguments are read before this check, so a call with fewer than
			// three arguments throws and ends with status 9 from the catch block.
			if(args.length != 6) {
				RteRpt.insertReportStatus(appserv, streamName, 8);
				return;
			}
 // =========================Generate data to temp=================================
 System.out.println("RptUlStatement -> args = ");
 for(int i=0; i<args.length; i++)
	 System.out.print("i = "+i+" -> "+args[i]+" ");
System.out.println();

			policyNo = args[3];
			sdate = args[4];
			edate = args[5];


			tempMas = createTemp();
			System.out.println("Edate : "+edate);

			// Months are compared by their YYYYMM prefix; for example, sdate 20230115 and edate
			// 20230320 open the files for 202301, 202302 and 202303.
			String syyyymm = sdate.substring(0,6);
			String eyyyymm = edate.substring(0,6);
			int imnt = 0;
			String dd = "";
			while(M.cmps(syyyymm,eyyyymm) <= 0){
				String mlfile = "ulstatement"+syyyymm+"@universal";
				ulstm = CFile.opens(mlfile);
				System.out.println("Open file : "+mlfile);

				System.out.println("--------start key2------------");
					// Positions the month file by key from policyNo; ok is true only when the
					// record found belongs to this policy.
					boolean ok= ulstm.great(policyNo) && ulstm.get("policyNo").equals(policyNo);
					if(ok){
						System.out.println("--------in first------------");
						// Fresh zero rows for the first date in this month's file, and dd records
						// the date those rows belong to.
						Rp = new String[] {ulstm.get("transactionDate"),"1","0000","RP","PM","0.0000","0.0000","0.0000"};
						Tp = new String[] {ulstm.get("transactionDate"),"2","0000","TP","PM","0.0000","0.0000","0.0000"};
						Rd = new String[] {ulstm.get("transactionDate"),"3","0000","RP","PM","0.0000","0.0000","0.0000"};
						Ex = new String[] {ulstm.get("transactionDate"),"4","0000","RP","PM","0.0000","0.0000","0.0000"};
						Tdpm = new String[] {ulstm.get("transactionDate"),"5","0000","RP","PM","0.0000","0.0000","0.0000"};
						dd = ulstm.get("transactionDate");
					}
					boolean more = ok;
					// Reading stops at the end of the file, at another policy's record, or at a
					// date after edate.
					while(more && ulstm.get("policyNo").equals(policyNo)&& ulstm.get("transactionDate").compareTo(edate)<=0){
						System.out.println("--------in for------------");
						// a new transaction date: flush the totals of the previous date
						if(ulstm.get("transactionDate").compareTo(dd) > 0 ){
							insert(Rp);
							insert(Tp);
							insert(Rd);
							insert(Ex);
							insert(Tdpm);
							Rp = new String[] {ulstm.get("transactionDate"),"1","0000","RP","PM","0.0000","0.0000","0.0000"};
							Tp = new String[] {ulstm.get("transactionDate"),"2","0000","TP","PM","0.0000","0.0000","0.0000"};
							Rd = new String[] {ulstm.get("transactionDate"),"3","0000","RP","PM","0.0000","0.0000","0.0000"};
							Ex = new String[] {ulstm.get("transactionDate"),"4","0000","RP","PM","0.0000","0.0000","0.0000"};
							Tdpm = new String[] {ulstm.get("transactionDate"),"5","0000","RP","PM","0.0000","0.0000","0.0000"};
							dd = ulstm.get("transactionDate");

						}

						// Top-up (TP) premium records add directly to Tp's payment, UL and PH
						// columns.
						if(ulstm.get("transactionType").equals("PM") && ulstm.get("premiumType").equals("TP")){
							System.out.println("premiumType : TP");
							Tp[5] = M.addnum(Tp[5],ulstm.get("payment"),4);
							Tp[6] = M.addnum(Tp[6],ulstm.get("ULAccount"),4);
							Tp[7] = M.addnum(Tp[7],ulstm.get("PHAccount"),4);
						}else if(ulstm.get("transactionType").equals("PM") && ulstm.get("premiumType").equals("RP")){
							// A positive payment passes true, so the pay period is taken from the
							// control record; other payments keep Rp's current pay period.
							if(M.cmps(ulstm.get("payment"),"0") > 0 )
								 inputRpRdExExR(true);
							else
								inputRpRdExExR(false);
						}


						more = ulstm.next();

					}// next record
					// The totals of the last date read are written only when that date is not
					// after the end date, so a final date equal to the end date is flushed here.
					if(ok && M.cmps(Rp[0],edate) <= 0){
						System.out.println("++++++++++ last record+++++++++++");
						insert(Rp);
						insert(Tp);
						insert(Rd);
						insert(Ex);
						insert(Tdpm);
					}

				ulstm.close();

			// The next month comes from sdate and the incremented counter imnt, not from the
			// previous syyyymm.
			syyyymm = DateInfo.nextMonth(sdate,++imnt).substring(0,6);
			System.out.println("New syyyymm : "+syyyymm);
			}//while

			// Reads the whole temp file back only to print it.
			tempFile = tempMas.file();
			boolean ok = tempFile.first();
			while(ok){
				System.out.print(tempFile.get("transactionDate")
			+"***"+tempFile.get("seq")
			+"***"+tempFile.get("payPeriod")
			+"***"+tempFile.get("payment")+"\t"
			+tempFile.get("PHAccount")+"\t"
			+tempFile.get("ULAccount"));
			System.out.println();
			ok = tempFile.next();
			}

			tempName = tempMas.name();
			System.out.println("tempName = "+tempName);
			System.out.println("RptPayc tempFile.fileSize = "+tempFile.fileSize());

			// Status 1 means rows were copied to the stream; status 2 means no row qualified.
			if (tempFile.fileSize() > 0) {
				System.out.println("streamName = "+streamName+", appserv = "+appserv);
				System.out.println("tempFile name = "+tempFile.name());
				RteRpt.recToTemp(tempFile, streamName);
				System.out.println("write record ----complete");
				RteRpt.insertReportStatus(appserv, streamName, 1);
				System.out.println("write status report ----complete");
			} else {
				RteRpt.insertReportStatus(appserv, streamName, 2);
			}
		} catch (Exception e) {
			RteRpt.insertReportStatus(appserv, streamName, 9);
		} finally {
			if (tempFile != null) {
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}
	}


	/**
	 * Copies positions 0 to 7 of one row array into the temp record's fields and inserts it; any
	 * failure is rethrown as a new Exception that carries only the message.
	 */
	private void insert(String[] dt) throws Exception{
			try{
				System.out.println("insert data transactionDate :"+dt[0]);
				for(int i=5; i<8; i++)
					 System.out.print(i+" = "+dt[i]+"\t");
				System.out.println();
				tempMas.set("transactionDate",dt[0]);
				tempMas.set("seq",dt[1]);
				tempMas.set("payPeriod",dt[2]);
				tempMas.set("premiumType",dt[3]);
				tempMas.set("transactionType",dt[4]);
				tempMas.set("payment",dt[5]);
				tempMas.set("ULAccount",dt[6]);
				tempMas.set("PHAccount",dt[7]);
				tempMas.insert();
				System.out.println("insert data complete\n");
			}catch(Exception e){
				throw new Exception(e.getMessage());
			}

	}

	/**
	 * Adds the current statement record's UL and PH accounts to Rp. It then resolves the record's
	 * referenceNo to get the pay period, the rpfromav premium (added to both Tdpm columns) and the
	 * rider texts, and ULReceipt turns those texts into the totals added to Rp, Rd and Ex.
	 */
	private void inputRpRdExExR(boolean istrueRp) throws Exception{
			try{

// ------ Rp ------------
				Rp[6] = M.addnum(Rp[6],ulstm.get("ULAccount"),4);
				Rp[7] = M.addnum(Rp[7],ulstm.get("PHAccount"),4);

// ------ Rd, Ex, ExR ------------
				String RpNo = ulstm.get("referenceNo");
				System.out.println("rpNo = "+RpNo);

				System.out.println("Open File : ulrctrlment@universal");
				Mrecord  ulrctrl2 = CFile.opens("ulrctrl@universal");
				String[] Rpamt = null;
				String mfile = "";

					// A reference starting with 'C' is processed even without a control record;
					// its pay period is taken from characters 8 to 11 of the reference.
					if(ulrctrl2.equal(RpNo) || RpNo.charAt(0)=='C'){

						if(RpNo.charAt(0)=='C')
							Rp[2]= RpNo.substring(8,12);
						else if(istrueRp)
								Rp[2] = ulrctrl2.get("payPeriod");
						System.out.println("PayPeriod in ulrctrl : "+Rp[2]);

						mfile = "rpfromav@universal";
						Mrecord rpfromav2 = CFile.opens(mfile);
						if(rpfromav2.equal(RpNo.trim())){
							System.out.println("in------------->"+mfile);
							Tdpm[5] = M.addnum(Tdpm[5],rpfromav2.get("premium"),4);
							Tdpm[6] = M.addnum(Tdpm[6],rpfromav2.get("premium"),4);
						}
						rpfromav2.close();


						int seq = 1;
						mfile = "ulrprider@universal";
						System.out.println("Open File : "+mfile);
						Mrecord ulrprider = CFile.opens(mfile);
						// Rider records are keyed by the reference plus a counter starting at 1,
						// such as RpNo+"1" and then RpNo+"2"; collection stops at the first
						// missing key.
						boolean next = ulrprider.equal(RpNo+seq);
						Vector riderText_vt = new Vector();

						while(next){
							System.out.println("ReadFile : "+mfile+" rpNo :"+RpNo+"  seqNo :"+seq+" status="+next);
							String riderText = ulrprider.get("riderText");
							System.out.println("riderText = "+riderText);
							riderText_vt.add(riderText);
						seq++;
						next = ulrprider.equal(RpNo+seq);
						}
						ulrprider.close();
						System.out.println("close file "+mfile);

						// Rpamt: [0] total Rp, [1] total Tp, [2] total Rd, [3] total Ex, [4] total ExR
						Rpamt = ULReceipt.rpriderToPremiumUL(riderText_vt);
						System.out.println("Total Rp ="+Rpamt[0]+"  Tp ="+Rpamt[1]+"  Rd ="+Rpamt[2]+"  Ex ="+Rpamt[3]+"  ExR ="+Rpamt[4]);

					}
			ulrctrl2.close();

			// Rd and Ex add the same rider total to both their payment and UL columns, while Rp's
			// UL and PH columns were already filled from the statement record above.
			Rp[5] = M.addnum(Rp[5],Rpamt[0],4);

			Rd[5] = M.addnum(Rd[5],M.addnum(Rpamt[2],Rpamt[5],4),4);
			Rd[6] = M.addnum(Rd[6],M.addnum(Rpamt[2],Rpamt[5],4),4);
			Ex[5] = M.addnum(Ex[5],Rpamt[4],4);
			Ex[6] = M.addnum(Ex[6],Rpamt[4],4);


			}catch(Exception e){
				throw new Exception(e.getMessage());
			}

	}

	/**
	 * Create Temporary File.
	 * @return	TempMasic
	   @see 	utility.cfile.TempMasic
	 */
	public TempMasic createTemp() {
		String[] fldname = null;
		String[] fldidx = null;
		char[] fldtype = null;
		int[] fldsize = null;
		int[] precision = null;

		// Five text fields and three numeric amounts of width 13; the precision array has one
		// entry per numeric field, each with 4 decimals.
		fldname = new String[]{	"transactionDate",
							   "seq",
							   "payPeriod",
							   "premiumType",
							   "transactionType",
							   "payment",
							   "ULAccount",
							   "PHAccount"
							   };

		fldsize = new int[]{8, 2, 4, 2, 4, 13, 13, 13};
		// The single key is transactionDate plus seq, so the five rows of one date come out in
		// order seq 1 to 5.
		fldidx = new String[]{"transactionDate","seq"};
		fldtype = new char[]{	'T',
							'T',
							'T',
							'T',
							'T',
							'N',
							'N',
							'N'};
		precision = new int[]{4, 4, 4};	// amount
		TempMasic tempMas = new TempMasic(fldname, fldtype, fldsize, precision);
		tempMas.setNoOfKey(1);
		tempMas.setKey(0, fldidx);
		tempMas.buildTemp("rptservice");
		return tempMas;
	}//create
}//end
