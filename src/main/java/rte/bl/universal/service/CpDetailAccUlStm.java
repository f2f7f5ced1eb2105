/*
 * Builds a universal-life account statement report for a list of policies over a date range and
 * hands the result to a report stream. makeReport checks and reads the six arguments, splits the
 * packed policy text into 8-character policy numbers and creates a keyed temp file. preData then
 * reads each policy's monthly statement files, keeps the transactions that pass its date, type and
 * payment filters, and writes them into that temp file. Some transaction types are merged by key
 * with their payments summed. makeReport then copies the temp file to the stream, records a status
 * code, and removes the temp file at the end.
 */
package rte.bl.universal.service;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import rte.InterfaceRpt;
import rte.RteRpt;
import rte.bl.universal.service.forecast.GetAllDeductAVByFile;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class CpDetailAccUlStm implements InterfaceRpt {

	/**
	 * Instance state shared by makeReport, preData and createTemp; tempMas is the temp file that
	 * preData fills and makeReport later reads through tempFile and tempName.
	 */
	String tempName = "";
	String appserv = "";
	String streamName = "";
	Mrecord ulstm = null;
	Mrecord tempFile = null;
	String policyText = "";
	String sdate = "";
	String edate = "";
	TempMasic tempMas = null;	
	/**
	 * Captured once when the object is built, and used as the end date when the start date is all
	 * zeros.
	 */
	String sysDate = DateInfo.sysDate();

	public void makeReport(String[] args) throws Exception {
		System.out.println("=========================in bl=======================");
		try{
			// Remote mode is on only when the first argument is exactly "true"; appserv and
			// streamName are read before the length check so that even a rejected call can record
			// a status.
			PublicRte.setRemote((args[0].compareTo("true")==0)? true:false);			
			appserv = args[1];
			streamName = args[2];
			System.out.println("length =====>" + args.length);
			// Exactly six arguments are required; otherwise status 8 is recorded and the method
			// returns, and the finally block does nothing because tempFile is still null.
			if(args.length != 6){
				RteRpt.insertReportStatus(appserv,streamName,8);
				return;
			}	
			System.out.println("RptUlStatement -> args = ");
			for(int i=0;i<args.length;i++){
				System.out.print("i = " + i + " -> "+ args[i] + " ");
			}
			System.out.println();	
			policyText = args[3];
			sdate = args[4];
			edate = args[5];

			// The temp file has to exist before preData runs, since preData writes into tempMas.
			tempMas = createTemp();
			
			// policy numbers are packed as consecutive 8-character blocks
			int lPol = policyText.length()/8;
			// Integer division drops any trailing partial block; for example, 20 characters give 2
			// policies and the last 4 characters are ignored.
			String polNo[] = new String[lPol];
			int a=0, b=8;
			for(int i=0;i<lPol;i++){
				polNo[i]=policyText.substring(a,b);
				a=b;
				b=b+8;
			}
			System.out.println("Count Policy : " + lPol);
			preData(polNo,sdate,edate);

			// Read only after preData has filled the temp file; tempName is what the finally block
			// uses to purge and remove it.
			tempFile = tempMas.file();
			tempName = tempMas.name();	

			System.out.println("tempName = " + tempName);
			System.out.println("RptPayc tempFile.fileSize = " + tempFile.fileSize());

			for (boolean more = tempFile.first(); more ; more = tempFile.next())
			{
				System.out.println("Date : " + tempFile.get("transactionDate") + " Seq : " + tempFile.get("seq") + " Type : " + tempFile.get("transactionType"));
			}

			// A non-empty temp file is copied to the stream and gets status 1; an empty one gets
			// status 2.
			if (tempFile.fileSize() > 0) {			
				System.out.println("streamName = " + streamName + ", appserv = " + appserv);
				System.out.println("tempFile name = " + tempFile.name());
				RteRpt.recToTemp(tempFile, streamName);		
				System.out.println("write record ----complete");
				RteRpt.insertReportStatus(appserv,streamName,1);
				System.out.println("write status report ----complete");
			} else {				
				RteRpt.insertReportStatus(appserv,streamName,2);		
			}
		}catch(Exception e){
			// Any exception from the body ends here as status 9 and is not rethrown.
			RteRpt.insertReportStatus(appserv,streamName,9);
		}finally{
			if (tempFile!=null) {
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}
	}

	/**
	 * For each policy this works out a date window [sd, ed], then scans one statement file per
	 * month from sMonth to eMonth inclusive, writing the qualifying rows into tempMas.
	 */
	private void preData(String[] polNo,String sdate,String edate)throws Exception{
		String tmp = "";		
		GetAllDeductAVByFile getAV = new GetAllDeductAVByFile();	
		
		int lp = polNo.length;

		// The policy master is opened once; each equal call positions it on the trimmed policy
		// number so that effectiveDate can be read.
		Mrecord ul = CFile.opens("universallife@universal");
		System.out.println("Open File : universallife@universal SUCCESS");
		int iii = 0;
		for(int i=0;i<lp;i++){
			ul.equal(polNo[i].trim());
			String effDate = ul.get("effectiveDate");
			System.out.println("Effective Date : " + effDate);
			// Months are compared as yyyyMM strings, the first six characters of the 8-character
			// dates.
			String sMonth = sdate.substring(0,6);
			String eMonth = edate.substring(0,6);

			String sd = sdate;
			String ed = edate;
			// with a zero start date, edate carries one 8-character effective date per policy
			if(sdate.equals("00000000")){		
				effDate = edate.substring(iii,iii+8);				
				// The window starts from this year's anniversary (the system year plus the
				// effective date's MMDD) shifted by -1 through DateInfo.nextYear; it is raised to
				// effDate when that result falls before the effective date.
				sd = DateInfo.nextYear((sysDate.substring(0, 4)) + effDate.substring(4, 8), -1);				
				if(sd.compareTo(effDate) < 0){
					sd = effDate;
				}				
				ed = sysDate;
				sMonth = sd.substring(0,6);
				eMonth = ed.substring(0,6);
				// iii moves 8 characters per policy, so the i-th policy uses the i-th date block
				// of edate, and edate must hold 8 characters for every policy in this mode.
				iii = iii+8;
				System.out.println("New Effective : " + effDate);
			}
			int iM = 0;					
						
			while(M.cmps(sMonth,eMonth) <= 0){
				System.out.println("Open File : ulstatement" + sMonth + "@universal");
				// Each month has its own file, named ulstatement plus yyyyMM; it is closed before
				// the next month's file is opened.
				ulstm = CFile.opens("ulstatement" + sMonth + "@universal");
				System.out.println("Open File : ulstatement" + sMonth + "@universal success");
				String TDate = "00000000";
				String FDate = "00000000";
				int iYear1 = 1;
				int iPol = 1;
				String Year1 = null;
				String pol = null;
				boolean more = ulstm.great(polNo[i].trim());	
									
				// The scan stops at the first record whose policyNo differs, so it reads only the
				// run of records for this policy.
				while(more && ulstm.get("policyNo").equals(polNo[i].trim())){
					System.out.println("Found -------->" + ulstm.get("policyNo"));
					// Keeps a record only if its transactionDate lies in [sd, ed] inclusive as
					// string comparison, its type is none of COM, PM, TRV, DCOI, DFEE, DEPU or
					// SUR, and M.cmps ranks its payment above "0".
					if((ulstm.get("transactionDate").compareTo(sd) >= 0) && (ulstm.get("transactionDate").compareTo(ed) <= 0) && !ulstm.get("transactionType").equals("COM") && !ulstm.get("transactionType").equals("PM") && 
					!ulstm.get("transactionType").equals("TRV") && !ulstm.get("transactionType").equals("DCOI") && !ulstm.get("transactionType").equals("DFEE") && 
					!ulstm.get("transactionType").equals("DEPU") && !ulstm.get("transactionType").equals("SUR") && M.cmps(ulstm.get("payment"),"0") > 0)
					{	
						System.out.println("================= in Insert data ===========");	

							// Any other type is inserted directly, one row per transaction, with
							// toDate set to zeros and no merging.
							if((!ulstm.get("transactionType").equals("PWD") && !ulstm.get("transactionType").equals("EPU") && !ulstm.get("transactionType").equals("DRDP") && !ulstm.get("transactionType").equals("COI") && !ulstm.get("transactionType").equals("FEE"))){	
							
								tempMas.set("policyNo",ulstm.get("policyNo"));
								tempMas.set("transactionDate",ulstm.get("transactionDate"));
								tempMas.set("transactionType",ulstm.get("transactionType"));
								tempMas.set("seq", getSeq(ulstm.get("transactionType")));
								tempMas.set("premiumType",ulstm.get("premiumType"));
								tempMas.set("payment",ulstm.get("payment"));
								tempMas.set("toDate","00000000");		
								
								tempMas.insert();
							}else{
								// For PWD, the premiumType slot holds referenceNo sized to 2
								// characters by M.setlen.
								if(ulstm.get("transactionType").equals("PWD")){						
									tempMas.set("policyNo", ulstm.get("policyNo"));
									tempMas.set("transactionDate",ulstm.get("transactionDate"));
									tempMas.set("transactionType",ulstm.get("transactionType"));
									tempMas.set("seq",getSeq(ulstm.get("transactionType")));			
									tempMas.set("premiumType",M.setlen(ulstm.get("referenceNo"),2));	
									tempMas.set("payment",ulstm.get("payment"));	
									if(ulstm.get("transactionType").equals("EPU") || ulstm.get("transactionType").equals("DRDP")){										
										String _toDate = getAV.toDate(effDate,ulstm.get("year"),ulstm.get("policyMonth"));							
										tempMas.set("toDate",_toDate);
									}else{
										tempMas.set("toDate", "00000000");
									}	
									// The pending values are copied before the lookup because
									// equal moves tempMas onto whatever record it finds; the copy
									// keeps the new row for the insert.
									Record rec = tempMas.file().copy();	
									System.out.print("PWD------"+rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+rec.get("premiumType"));
									// The space pads the 3-letter type to the 4-character
									// transactionType field so that the concatenated key matches
									// the layout of the five key fields.
									boolean found = tempMas.equal(rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+" "+rec.get("premiumType"));
									if(found){									
										// On a key match the payments are added; for example, two
										// PWD rows of 100 and 50 with the same key end up as one
										// row of 150.
										tempMas.set("payment",M.addnum(tempMas.get("payment"),rec.get("payment")));										
										tempMas.update();
										System.out.println("update.........");
									}else{	
										tempMas.insert(rec);		
										System.out.println("insert.........");						
									}
								}
								// EPU rows use policyMonth as premiumType, and toDate comes from
								// getAV.toDate using the policy's effective date, year and
								// policyMonth.
								if(ulstm.get("transactionType").equals("EPU")){						
									tempMas.set("policyNo", ulstm.get("policyNo"));
									tempMas.set("transactionDate",ulstm.get("transactionDate"));
									tempMas.set("transactionType",ulstm.get("transactionType"));
									tempMas.set("seq",getSeq(ulstm.get("transactionType")));			
									tempMas.set("premiumType",M.setlen(ulstm.get("policyMonth"),2));	
									tempMas.set("payment",ulstm.get("payment"));	
									if(ulstm.get("transactionType").equals("EPU") || ulstm.get("transactionType").equals("DRDP")){										
										String _toDate = getAV.toDate(effDate,ulstm.get("year"),ulstm.get("policyMonth"));							
										tempMas.set("toDate",_toDate);
									}else{
										tempMas.set("toDate", "00000000");
									}	
									Record rec = tempMas.file().copy();	
									System.out.print("EPU------"+rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+rec.get("premiumType"));
									boolean found = tempMas.equal(rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+" "+rec.get("premiumType"));
									if(found){									
										tempMas.set("payment",M.addnum(tempMas.get("payment"),rec.get("payment")));										
										tempMas.update();
										System.out.println("update.........");
									}else{	
										tempMas.insert(rec);		
										System.out.println("insert.........");						
									}
								}
								// DRDP already fills all four characters of the type field, so its
								// lookup key has no padding space.
								if(ulstm.get("transactionType").equals("DRDP")){					
									tempMas.set("policyNo", ulstm.get("policyNo"));
									tempMas.set("transactionDate",ulstm.get("transactionDate"));
									tempMas.set("transactionType",ulstm.get("transactionType"));
									tempMas.set("seq",getSeq(ulstm.get("transactionType")));
									tempMas.set("premiumType",M.setlen(ulstm.get("policyMonth"),2));	
									tempMas.set("payment",ulstm.get("payment"));	
									if(ulstm.get("transactionType").equals("EPU") || ulstm.get("transactionType").equals("DRDP")){										
										String _toDate = getAV.toDate(effDate,ulstm.get("year"),ulstm.get("policyMonth"));							
										tempMas.set("toDate",_toDate);
									}else{
										tempMas.set("toDate", "00000000");
									}	
									Record rec = tempMas.file().copy();	
									System.out.print("DRDP------"+rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+rec.get("premiumType"));
									boolean found = tempMas.equal(rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+rec.get("premiumType"));
									if(found){									
										tempMas.set("payment",M.addnum(tempMas.get("payment"),rec.get("payment")));										
										tempMas.update();
										System.out.println("update.........");
									}else{	
										tempMas.insert(rec);		
										System.out.println("insert.........");						
									}
								}
								// COI and FEE rows are merged in the same way, with toDate left at
								// zeros.
								if(ulstm.get("transactionType").equals("COI")){							
									tempMas.set("policyNo", ulstm.get("policyNo"));
									tempMas.set("transactionDate",ulstm.get("transactionDate"));
									tempMas.set("transactionType",ulstm.get("transactionType"));
									tempMas.set("seq",getSeq(ulstm.get("transactionType")));
									tempMas.set("premiumType",M.setlen(ulstm.get("policyMonth"),2));	
									tempMas.set("payment",ulstm.get("payment"));	
									if(ulstm.get("transactionType").equals("EPU") || ulstm.get("transactionType").equals("DRDP")){										
										String _toDate = getAV.toDate(effDate,ulstm.get("year"),ulstm.get("policyMonth"));							
										tempMas.set("toDate",_toDate);
									}else{
										tempMas.set("toDate", "00000000");
									}	
									Record rec = tempMas.file().copy();	
									System.out.print("COI------"+rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+rec.get("premiumType"));
									boolean found = tempMas.equal(rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+" "+rec.get("premiumType"));
									if(found){									
										tempMas.set("payment",M.addnum(tempMas.get("payment"),rec.get("payment")));										
										tempMas.update();
										System.out.println("update.........");
									}else{	
										tempMas.insert(rec);		
										System.out.println("insert.........");						
									}
								}
								if(ulstm.get("transactionType").equals("FEE")){						
									tempMas.set("policyNo", ulstm.get("policyNo"));
									tempMas.set("transactionDate",ulstm.get("transactionDate"));
									tempMas.set("transactionType",ulstm.get("transactionType"));
									tempMas.set("seq",getSeq(ulstm.get("transactionType")));
									tempMas.set("premiumType",M.setlen(ulstm.get("policyMonth"),2));	
									tempMas.set("payment",ulstm.get("payment"));	
									if(ulstm.get("transactionType").equals("EPU") || ulstm.get("transactionType").equals("DRDP")){										
										String _toDate = getAV.toDate(effDate,ulstm.get("year"),ulstm.get("policyMonth"));							
										tempMas.set("toDate",_toDate);
									}else{
										tempMas.set("toDate", "00000000");
									}	
									Record rec = tempMas.file().copy();	
									System.out.print("DRDP------"+rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+rec.get("premiumType"));
									boolean found = tempMas.equal(rec.get("policyNo")+rec.get("transactionDate")+rec.get("seq")+rec.get("transactionType")+" "+rec.get("premiumType"));
									if(found){									
										tempMas.set("payment",M.addnum(tempMas.get("payment"),rec.get("payment")));										
										tempMas.update();
										System.out.println("update.........");
									}else{	
										tempMas.insert(rec);		
										System.out.println("insert.........");						
									}
								}
							}
				
						System.out.println(ulstm.get("transactionDate") + "  " + ulstm.get("transactionType") + "  " + ulstm.get("payment"));
					
					}
					more = ulstm.next();		
				}
				
				ulstm.close();
				iM = iM + 1;
				// The next month is always computed from sd plus iM months, not from the previous
				// sMonth; for example, an sd of 20230815 with iM=1 gives a month of 202309, and
				// the loop ends once that passes eMonth.
				sMonth = DateInfo.nextMonth(sd,iM).substring(0,6);
			}			
		}		
		// Closed only after every policy has been processed.
		ul.close();
	}	

	/**
	 * Maps a transaction type to its 2-digit position in the list; the seq is part of the temp
	 * key, so it orders a policy's rows of one date by type. For example, "INT" gives "02". Any
	 * type not in the list gets "13", the same as MAT.
	 */
	private String getSeq(String txType){
		String [] _txType = {"RCOI","TDPM","INT","RROP","LTB","COI","FEE","DRDP","EPU","RINT","DEBT","PWD","SUR","MAT"};
		String [] _seq = {"00","01","02","03","04","05","06","07","08","09","10","11","12","13"};

		String seq = "13";
		for(int i=0;i<_txType.length;i++){
			if(_txType[i].equals(txType)){
				seq = _seq[i];
				break;
			}
		}	
		return seq;
	}

	public TempMasic createTemp(){
		String temp = null; 
		String db = null; 
		String[] keyname = null;
		String[] keyType = null;
		String[] dbName = null;
		char[] fieldtype = null;
		int[] keysize = null;

		// Seven fields with the widths 8, 8, 2, 4, 2, 13 and 8; only payment is typed numeric
		// ('N').
		String[] fieldname ={"policyNo","transactionDate","seq","transactionType","premiumType","payment","toDate"};
		int[] fieldsize = {8,8,2,4,2,13,8};

		// The single key is made of the first five fields, 24 characters in all, which is the
		// concatenated string that preData passes to equal.
		String[] KeyName = {"policyNo","transactionDate","seq","transactionType","premiumType"};			
		fieldtype = new char[]{'T','T','T','T','T','N','T'};	
		
		keysize = new int[]{4};
		TempMasic temp1 = new TempMasic(fieldname,fieldtype,fieldsize,keysize);	
	
		temp1.setNoOfKey(1);
		temp1.setKey(0,KeyName);
		// Builds the temp file under "rptservice"; makeReport later reads its generated name for
		// the copy and for the cleanup.
		temp1.buildTemp("rptservice");	
		
		return temp1;
	}
}
