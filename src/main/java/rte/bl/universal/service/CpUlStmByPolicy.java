/*
 * Builds a statement report for a list of policy numbers and writes the result to a report stream.
 * makeReport splits the policy string and creates a keyed temporary Masic file. preData then walks
 * each policy's monthly ulstatement files and writes rows into that file, and the file is passed
 * to RteRpt.recToTemp and purged afterwards. During the scan the fields Rp, Tp, Rd and Ex hold the
 * four rows of the current group, which is one transaction date and reference. newData resets
 * those rows, and insert either adds a row or sums into the row that has the same key.
 * inputRpRdExExR and inputTDPM read the record that ulstm is currently on, so they are only valid
 * in the middle of the scan.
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

public class CpUlStmByPolicy implements InterfaceRpt{

 /**
  * Filled from request[3], request[4] and request[5] in makeReport and read nowhere else in the
  * class.
  */
 String policyText = "";
 String sdate = "";
 String edate = "";
 
 /**
  * tempMas is the writable temp file shared by insert and preData; tempFile is its record view,
  * used only after preData for printing, the size check and cleanup.
  */
 Mrecord tempFile = null;
 Mrecord ulstm = null;
 TempMasic tempMas = null;
 String tempName = "";

 //======= ตัวแปร ==============
 String appserv = "";
 String streamName = "";

 //============ ตัวแปร Data อันสะสม =================
 String[] Rp;
 /**
  * The running rows of the current group, each laid out as policyNo, transactionDate, seq,
  * payPeriod, premiumType, transactionType, payment, ULAccount, PHAccount. newData and the no-data
  * branch replace the arrays, and the scan adds amounts into indexes 6 to 8.
  */
 String[] Tp;
 String[] Rd; 
 String[] Ex;
 String[] Tdpm;
 /**
  * A fresh single-record TP row built for each PM/TP statement record and inserted at once, so it
  * never carries amounts from one record to the next.
  */
 String[] tp;
 

    // 8-digit date string
    String sysDate = DateInfo.sysDate();
    
    /**
     * Expects six arguments: a remote flag, the app server, the stream name, the concatenated
     * policy numbers, a start date and an end date. Any exception ends the report with status 9.
     */
    public void makeReport(String[] request) throws Exception
    {

        System.out.println("======================= in bl =======================");
        
        try{
          // Remote mode is set only when the first argument is exactly "true"; any other value
          // turns it off.
          PublicRte.setRemote(request[0].compareTo("true") == 0);
          appserv = request[1];
          streamName = request[2];

          System.out.println ("length =====>" + request.length);
            
           // request[0] to request[2] are read before this check, so an array shorter than three
           // throws into the catch and reports status 9 rather than 8.
           if( request.length != 6 ) 
              {
                  RteRpt.insertReportStatus(appserv, streamName, 8);
                  return;
              } else {
                      System.out.println("RptUlStatement -> args = ");
                      for (int i = 0; i < request.length; i++) {
                             System.out.print("i = " + i + " -> " + request[i] + " ");
                      }
                      System.out.println();
                      policyText = request[3];
                      sdate = request[4];
                      edate = request[5];

                      // The temp file has to exist before preData, because every insert call
                      // writes to tempMas.
                      tempMas = createTemp();

                      System.out.println("Start date : "+sdate+"\tEnd date : "+edate);
                      
                      // policy numbers come as one string of 8-character blocks
                      int num = policyText.length()/8;
                      // Integer division drops any trailing characters. For example,
                      // "0001234500067890" gives num 2 and the policies "00012345" and "00067890",
                      // while a 17-character string still gives 2.
                      String[] policy = new String[num];
                      int start = 0;
                      int end = 8;
                      
                      System.out.println("Num = : "+num);
                      
                      for (int i = 0; i < num; i++) {
                      
                            policy[i] = policyText.substring(start, end);	
                            start = end;
                            end = end + 8;
                      }
                      
                      preData( policy, sdate, edate );
                      
                      tempFile = tempMas.file();
                      // Only traces the rows that were built; nothing is changed here.
                      for (boolean g = tempFile.first(); g ; g = tempFile.next() ) 
                      {
                                System.out.print(tempFile.get("transactionDate")+"***"+tempFile.get("seq")+"***"+tempFile.get("policyNo")+"\t"+tempFile.get("payPeriod")+"***"+tempFile.get("payment")+"\t"+tempFile.get("PHAccount")+"\t"+tempFile.get("ULAccount"));
                                
                                System.out.println();
                                
                      }
                      tempName = tempMas.name();
                      System.out.println("tempName = "+tempName);

                      System.out.println("RptPayc tempFile.fileSize = "+tempFile.fileSize());
                      // Status 1 means rows were written to the stream and status 2 means the temp
                      // file is empty, for example when every policy's date range matched nothing
                      // and no placeholder row was added.
                      if (tempFile.fileSize() > 0)
                      {
                          System.out.println("streamName = "+streamName+", appserv = "+appserv);
                          System.out.println("tempFile name = "+tempFile.name());
                          RteRpt.recToTemp(tempFile, streamName);
                          
                          System.out.println("write record ----complete");
                          RteRpt.insertReportStatus(appserv, streamName, 1);
                          System.out.println("write status report ----complete");
                      }
                      else
                      {
                          RteRpt.insertReportStatus(appserv, streamName, 2);
                      }
            } // end else
              }catch (Exception e) {
                       RteRpt.insertReportStatus(appserv, streamName, 9);
             } finally {
             	// The purge and remove use tempName, which is captured only after preData and the
             	// print loop finish.
             	if (tempFile!= null) {
             		Masic.purge(tempName);
             		Masic.remove(tempName);
             	}
             }
       }

	/**
	 * For each policy, this works out a date range and opens one ulstatement file per month in it.
	 * It groups the qualifying PM/TDPM records with TP/RP premium by transaction date and
	 * reference number, and inserts each group as RP, TP, RD and EX rows. A policy with no rows at
	 * the end gets four placeholder rows.
	 */
	private void preData(String[] polNum, String firstDate, String lastDate) throws Exception
	{
        int len = polNum.length;
                      System.out.println("Size = "+len);
        // Only used to check that a policy exists before a date is taken from lastDate in the
        // "00000000" case.
        Mrecord u = CFile.opens("universallife@universal");
        // An offset into lastDate that moves forward 8 characters only for policies handled by the
        // "00000000" branch. In that mode lastDate carries one 8-character date per such policy,
        // in order.
        int t = 0;
        
        	for (int i = 0; i < len; i++) {
        	             // A month offset from Sdate, reset for each policy and increased once for
        	             // each statement file read.
        	             int cy = 0; 
        	             String HtransDate = "";
                             // The yyyymm bounds for choosing the monthly files, while Sdate and
                             // Edate filter the records inside them by full date.
                             String SstmDateP = firstDate.substring(0,6);
                             String EstmDateP = lastDate.substring(0,6);
                             String Sdate = firstDate;
                             String Edate = lastDate;
                             
                          // firstDate 00000000: the period is taken back one year from today
                          if(firstDate.equals("00000000") && u.equal(polNum[i]))
                            {
                                        String day = lastDate.substring(t,t+8);    
                                        // The year comes from sysDate and the month and day come
                                        // from the policy's block in lastDate. That date is moved
                                        // by -1 year through DateInfo.nextYear, and the range ends
                                        // at sysDate. For example, with sysDate 20240315 and block
                                        // 20190620, "20240620" is passed in.
                                        Sdate = DateInfo.nextYear(sysDate.substring(0,4)+day.substring(4,8), -1);
                                        Edate = sysDate;
                                        SstmDateP = Sdate.substring(0,6);
                                        EstmDateP = Edate.substring(0,6);
                                        t = t + 8;
                              }
                             
                             String polnum = "";
                             
        		       // The bounds are compared as yyyymm strings, so the loop covers every month
        		       // from the start through the end month inclusive.
        		       while ( M.cmps(SstmDateP, EstmDateP) <= 0 ) 
        		       { 	
                              ulstm = CFile.opens("ulstatement"+SstmDateP+"@universal"); 
                               System.out.println("Open file : "+"ulstatement"+SstmDateP+"@universal"); 
                             
                             // great positions ulstm at the first key not below the trimmed policy
                             // number. The policyNo check that follows confirms the policy really
                             // has records in this month.
                             boolean found = ulstm.great(polNum[i].trim());
                             if (ulstm.get("policyNo").equals( polNum[i].trim())) {
                              boolean g = found;
                              // Skips forward to the first qualifying record of the policy. That
                              // record opens the first group, and its date and reference become
                              // the group marker used below.
                              while(g && ulstm.get("policyNo").equals( polNum[i].trim()) ) {
                                      if((ulstm.get("transactionType").equals("PM") || ulstm.get("transactionType").equals("TDPM")) && (ulstm.get("premiumType").equals("TP") || ulstm.get("premiumType").equals("RP"))) {
                                         
                                         //Save TransactionDate and referenceNo.
                                         HtransDate = ulstm.get("transactionDate"); 
                                         polnum = ulstm.get("referenceNo");
                                         
                                         newData(ulstm.get("policyNo"), ulstm.get("transactionDate"));
                                         found = true;
                                         break;
                                         
									  }else{
											found = false;
											g = ulstm.next();
										  }
                                      }//while ulstm.get("policyNo")
                             } else {
                                      found = false;
                             }

                             // This walk starts at the record that opened the group and stops at
                             // the first record of another policy or the first record dated
                             // outside Sdate..Edate. Records that don't qualify are stepped over.
                             boolean more = found;
                             while ( more && ulstm.get("policyNo").equals( polNum[i].trim()) && ulstm.get("transactionDate").compareTo( Sdate) >= 0 && ulstm.get("transactionDate").compareTo( Edate) <= 0 )
                                       {
                                  		if((ulstm.get("transactionType").equals("PM") || ulstm.get("transactionType").equals("TDPM")) && (ulstm.get("premiumType").equals("TP") || ulstm.get("premiumType").equals("RP")))
                                           {
                                                // A qualifying record with a later date or a
                                                // different reference closes the current group. The
                                                // record that opened the group matches both markers,
                                                // so it never flushes an empty group.
                                                if (ulstm.get("transactionDate").compareTo(HtransDate) > 0 || ulstm.get("referenceNo").compareTo(polnum) != 0 ) {
                                                        System.out.println("Insert Normal");
                                                
                                                        insert(Rp);
                                                        insert(Tp);
                                                        insert(Rd);
                                                        insert(Ex);
                                                        
                                                        HtransDate = ulstm.get("transactionDate"); 
                                                        polnum = ulstm.get("referenceNo");
                                                
                                                        newData(ulstm.get("policyNo"), ulstm.get("transactionDate"));  							      
                                      		  
                                      		}
                                      		
										   }
                              
                                       // Only PM records with TP premium reach this branch. Their
                                       // amounts go straight into the temp file through tp, while
                                       // the Tp accumulator keeps zero amounts and has the same
                                       // seq "02".
                                       if((ulstm.get("transactionType").equals("PM")) && (ulstm.get("premiumType").equals("TP")))
                                          {
                                             System.out.println("premiumType : TP");
                                             tp = new String[]{ ulstm.get("policyNo"), ulstm.get("transactionDate"), "02", "0000", "TP", "PM", "0.0000", "0.0000", "0.0000" };
                                             
                                             // find payPeriod from reference No
                                             Mrecord rfc = CFile.opens("ulrctrl@universal"); 
                                             if (rfc.equal(ulstm.get("referenceNo")) ) {
                                                        // The period found through the reference in ulrctrl
                                                        // is copied into all four group rows, so the group
                                                        // is flushed under this payPeriod key.
                                                        tp[3] =  rfc.get("payPeriod");
                                                     //For TP, Rp, Rd, EX 
                                                        Rp[3] = tp[3];
                                                        Tp[3] = tp[3];
                                                        Rd[3] = tp[3];
                                                        Ex[3] = tp[3];
                                             }
                                             
                                             // tp starts at "0.0000", so these sums just carry
                                             // this record's amounts at scale 4.
                                             tp[6] = M.addnum(tp[6], ulstm.get("payment"), 4);
                                             tp[7] = M.addnum(tp[7], ulstm.get("ULAccount"), 4);
                                             tp[8] = M.addnum(tp[8], ulstm.get("PHAccount"), 4);
                                             
                                              System.out.println("New TP Period "+tp[3]+" Payment :"+tp[6]+" ULAccount : "+tp[7]+" PHAccount : "+tp[8]);
                                              // When a row with the same policy, date, period and
                                              // seq already exists, insert adds into it instead of
                                              // creating a second row.
                                              insert(tp);
                                              rfc.close();
                                          					
                                          }else 
                                          if( (ulstm.get("transactionType").equals("PM") || ulstm.get("transactionType").equals("TDPM")) && ulstm.get("premiumType").equals("RP")) 
                                          {
                                              System.out.println("premiumType : RP");
                                             // Every path adds payment, ULAccount and PHAccount
                                             // into Rp. PM records then take the period and rider
                                             // amounts from ulrctrl, and TDPM records take them
                                             // through inputTDPM.
                                             if (ulstm.get("transactionType").equals("PM")) {
                                                        // Both branches add the same amounts and call the
                                                        // same method; they differ only in the flag passed
                                                        // to it.
                                                        if(M.cmps(ulstm.get("payment"), "0") > 0) 
                                                        {
                                                                        Rp[6] = M.addnum(Rp[6], ulstm.get("payment"), 4); //update payment
                                                                        Rp[7] = M.addnum(Rp[7], ulstm.get("ULAccount"), 4); //update ULAccount
                                                                        Rp[8] = M.addnum(Rp[8], ulstm.get("PHAccount"), 4); //update PHAccount
                                                                        
                                                                        inputRpRdExExR(true);
                                                        } else {
                                                                        Rp[6] = M.addnum(Rp[6], ulstm.get("payment"), 4); //update payment
                                                                        Rp[7] = M.addnum(Rp[7], ulstm.get("ULAccount"), 4); //update ULAccount
                                                                        Rp[8] = M.addnum(Rp[8], ulstm.get("PHAccount"), 4); //update PHAccount
                                                                        
                                                                        inputRpRdExExR(false); 
                                          
                                                         }//if cmp
                                             } else {
                                                    
                                                    Rp[6] = M.addnum(Rp[6], ulstm.get("payment"), 4); //update payment
                                                    Rp[7] = M.addnum(Rp[7], ulstm.get("ULAccount"), 4); //update ULAccount
                                                    Rp[8] = M.addnum(Rp[8], ulstm.get("PHAccount"), 4); //update PHAccount
                                                    
                                                    inputTDPM();
                          
                                             }//if PM
                      
                                    	} // end else
                                     // Stepping past the last record ends the walk, because next
                                     // returns false.
                                     more = ulstm.next();
                                   } //end while
      
                              // Flushes the group that is still open when the month's walk ends,
                              // but only if its date, Rp[1], lies inside Sdate..Edate.
                              if( found && M.cmps(Rp[1], Sdate) >= 0 && M.cmps(Rp[1], Edate) <= 0 )
                              {
                                       System.out.println("++++++++++ last record+++++++++++");
                                       insert(Rp);
                                       insert(Tp);
                                       insert(Rd);
                                       insert(Ex);

                                    // The date "00000000" sorts below any real date in the range,
                                    // so the check above fails unless a later month opens a new
                                    // group.
                                    newData(polNum[i].trim(), "00000000"); 
                               	                              
                               }
                              ulstm.close();
                              cy++;
                              // Each month is computed from Sdate plus cy months, not from the
                              // previous month. For example, with Sdate 20230620, cy 1 and cy 2
                              // give 202307 and 202308.
                              SstmDateP = DateInfo.nextMonth(Sdate, cy).substring(0,6);
                              
                              System.out.println("New syyyymm : "+SstmDateP);
                         }//While cmps (SstmDateP,EstmDateP)
                         
                         // After all months, great looks for this policy's first key in the temp
                         // file. Placeholders go in when the temp file is empty or when the row
                         // found belongs to another policy.
                         System.out.println("Temp Mas Size :"+tempMas.fileSize());
                         
                         // no transaction for this policy
                         if( (tempMas.great(polNum[i].trim()) || tempMas.fileSize() == 0) && ( !tempMas.get("policyNo").equals(polNum[i].trim()) || tempMas.fileSize() == 0 ))
                         {
                              System.out.println("Insert No Data");
                              // The placeholder date 99999999 and period 9999 keep the four zero
                              // rows (seq 01 to 04) apart from any real transaction key.
                              Rp = new String[]{ polNum[i].trim(), "99999999", "01", "9999", "RP", "PM", "0.0000", "0.0000", "0.0000" };
                                                
                              Tp = new String[]{ polNum[i].trim(), "99999999", "02", "9999", "TP", "PM", "0.0000", "0.0000", "0.0000" };
                                                
                              Rd = new String[]{ polNum[i].trim(), "99999999", "03", "9999", "RD", "PM", "0.0000", "0.0000", "0.0000" };
                              
                              Ex = new String[]{ polNum[i].trim(), "99999999", "04", "9999", "EX", "PM", "0.0000", "0.0000", "0.0000" };
                              
                              insert(Rp);
                              insert(Tp);
                              insert(Rd);
                              insert(Ex);
                              
                         }
                         
                }// end for i
                
                u.close();
	}
	
	/*===========================================================================================
		Insert a record to Mastic file and must check key before insert.
	==============================================================================================*/
    private void insert(String[] data) throws Exception
    {
        try {
             
            System.out.println("Insert data PolicyNo :"+data[0]+"\tTransactionDate : "+data[1]+"\tPayPeriod : "+data[3]+"\tSeq : "+data[2]);
            System.out.println("PremiumType : "+data[4]+"\tPayment : "+data[6]+"\tULAccount : "+data[7]+"\tPHAccount : "+data[8]);
             // The lookup key is policyNo, transactionDate, payPeriod and seq joined in the same
             // order as key1 in createTemp, which is 8+8+4+2 characters. Changing either side
             // alone breaks the merge.
             if(tempMas.equal(data[0]+data[1]+data[3]+data[2]))
             {
                      tempMas.set("payment",M.addnum(tempMas.get("payment"), data[6], 4)); //update payment
                      tempMas.set("ULAccount",M.addnum(tempMas.get("ULAccount"), data[7], 4)); //update ULAccount
                      tempMas.set("PHAccount",M.addnum(tempMas.get("PHAccount"), data[8], 4)); //update PHAccount
                      
                      tempMas.update(); //update record
                      System.out.println("update data complete");
             
             }else{
                      tempMas.set("policyNo", data[0]);
                      tempMas.set("transactionDate", data[1]);
                      tempMas.set("seq", data[2]);
                      tempMas.set("payPeriod", data[3]);
                      tempMas.set("premiumType", data[4]);
                      tempMas.set("transactionType", data[5]);
                      tempMas.set("payment" , data[6]);
                      tempMas.set("ULAccount" , data[7]);
                      tempMas.set("PHAccount" , data[8]);
                      
                      tempMas.insert();
                      System.out.println("insert data complete");
              }
        }
        catch(Exception e) {
        	// Only the message survives this rethrow; the original exception type and stack are
        	// not kept.
        	throw new Exception(e.getMessage());
        }
    }// end insert

	/**
	 * Used for TDPM records with RP premium. It takes the period from rpfromav when the reference
	 * is listed there, and then always collects the rider texts for the reference and sets the RD
	 * and EX amounts from them.
	 */
	private void inputTDPM() throws Exception
	{
		System.out.println("-----------> in Method TDPM");
		int nSeq = 1;
		Vector Vcrider = new Vector();		
            // The trimmed reference is used as the key for both rpfromav and ulrprider here.
            String refNo = ulstm.get("referenceNo").trim();
        	// if refNo is in rpfromav then get payPeriod from this record
        	Mrecord rpfav = CFile.opens("rpfromav@universal");
        	if(rpfav.equal(refNo)) {
        		Rp[3] = rpfav.get("payPeriod");
        		Tp[3] = rpfav.get("payPeriod");
        		Rd[3] = rpfav.get("payPeriod");
        		Ex[3] = rpfav.get("payPeriod");
        	} 
            Mrecord rider =  CFile.opens("ulrprider@universal");
            // Rider rows are keyed by the reference followed by 1, 2, 3 and so on. Collection
            // stops at the first missing number, so a gap hides any later riders.
            boolean found = rider.equal(refNo+nSeq);
            while (found)
            {
                String value = rider.get("riderText");
                System.out.println("riderText = "+value);
                Vcrider.add(value);
                nSeq++;
                found = rider.equal(refNo+nSeq);
            }
        
		String[] vPremium = ULReceipt.rpriderToPremiumUL(Vcrider);
                
            // Rd and Ex amounts are overwritten, not added to, so within one group the last RP
            // record's riders decide them. Index 8 (PHAccount) is left as it was.
            Rd[6] = M.addnum("0", M.addnum(vPremium[2], vPremium[5], 4), 4);
            Rd[7] = M.addnum("0", M.addnum(vPremium[2], vPremium[5], 4), 4);
            Ex[6] = M.addnum("0", vPremium[4], 4);                                  
            Ex[7] = M.addnum("0", vPremium[4], 4);                                  

	}

     //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private void inputRpRdExExR(boolean swtch) throws Exception
	{
		try
		{
			// Same rider handling as inputTDPM, but everything runs only when the reference is
			// found in ulrctrl; otherwise the group rows keep their current period and amounts.
			int nSeq = 1;
			Vector Vcrider = new Vector();
			
			// get payPeriod from ctrl
			String refNo = ulstm.get("referenceNo");
			Mrecord rfc = CFile.opens("ulrctrl@universal");

			if (rfc.equal(refNo.trim()) ) {
			   System.out.println("Get PayPeriod in ulrctrl@universal "+rfc.get("payPeriod"));
			   String payPeriod = rfc.get("payPeriod");
			   Rp[3] = payPeriod;
			   Tp[3] = payPeriod;
			   Rd[3] = payPeriod;
			   Ex[3] = payPeriod;

			    Mrecord rider =  CFile.opens("ulrprider@universal");
			    
			    // Unlike the ulrctrl lookup above, the rider key joins the untrimmed reference
			    // with the sequence number.
			    boolean found = rider.equal(refNo+nSeq);
			    while (found)
			    {
			    	String value = rider.get("riderText");
			    	System.out.println("riderText = "+value);
			    	Vcrider.add(value);
			    	nSeq++;
			    	found = rider.equal(refNo+nSeq);
			    }
			    rider.close();

			    String[] Vpremium = ULReceipt.rpriderToPremiumUL(Vcrider);
			    // vPremium[2] plus vPremium[5] goes to RD, and vPremium[4] goes to EX, both into
			    // payment and ULAccount.
			    Rd[6] = M.addnum("0", M.addnum(Vpremium[2], Vpremium[5], 4), 4);
			    Rd[7] = M.addnum("0", M.addnum(Vpremium[2], Vpremium[5], 4), 4);
			    Ex[6] = M.addnum("0", Vpremium[4], 4);                                  
			    Ex[7] = M.addnum("0", Vpremium[4], 4);   
			  } 
		   
		   rfc.close();
		}
		catch(Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	


	/**
	 * Starts a new group for the given policy and date. The seq values 01 to 04 keep the RP, TP,
	 * RD and EX rows in that order under the same policy, date and period, and payPeriod "0000"
	 * stays until a control or rpfromav lookup fills it.
	 */
	private void newData(String Hpolnum, String HtransDate)
	{					                                        					
			System.out.println("======> New DATA");
				//policyNo,transDate,seq,payPeriod,premiumType,transType,payment,ULAccount,PHAccount

                                 Rp = new String[]{ Hpolnum, HtransDate, "01", "0000", "RP", "PM", "0.0000", "0.0000", "0.0000" };
                                                
                                 Tp = new String[]{ Hpolnum, HtransDate, "02", "0000", "TP", "PM", "0.0000", "0.0000", "0.0000" };
                                                
                                 Rd = new String[]{ Hpolnum, HtransDate, "03", "0000", "RD", "PM", "0.0000", "0.0000", "0.0000" };
                              
                                 Ex = new String[]{ Hpolnum, HtransDate, "04", "0000", "EX", "PM", "0.0000", "0.0000", "0.0000" };
                                 	         	
	}
	
	
	
	/*========================================================================================
		create a temporary masic file by generating file name automatically.
	==========================================================================================*/
	public TempMasic createTemp() 
	{
		TempMasic temp = null;
            String[] name = null, key1 = null;
            char[] type = null;
            int[] size = null, keysize = null;
            
		// Widths line up with the values written: 8-character policy and date, 4-character period,
		// a 2-character seq and premium type (RP/TP/RD/EX), and 4 characters for transactionType
		// so that "TDPM" fits.
		name = new String[] {"policyNo","transactionDate", "payPeriod", "seq", "premiumType","transactionType", "payment", "ULAccount", "PHAccount"};
		size = new int[] {8, 8, 4, 2, 2, 4, 13, 13, 13};
            
            // The single index is ordered policy, date, period and seq, which lets insert's
            // concatenated key and preData's great(policy) prefix probe work.
            key1 = new String[] {"policyNo", "transactionDate", "payPeriod", "seq"};
                
		type = new char[] {'T','T','T','T','T','T','N','N','N'};
		keysize = new int[] {4,4,4};
		
		temp = new TempMasic(name,type,size,keysize); 
		
		//key segment
		temp.setNoOfKey(1);
		
		//Build key Index
		temp.setKey(0,key1);
		
		// create temp file with a special prefix
		temp.buildTemp("rptservice");
			
		return temp;
	}
	    
	    
}
