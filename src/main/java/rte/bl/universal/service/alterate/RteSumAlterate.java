/*
 * Builds an alteration summary report for one accounting date and submitting branch. It creates a
 * temporary file and fills it with one row per non-cancelled transaction, with an "X" flag for
 * each field that changed. It then copies the rows to the report stream and records a status.
 * makeReport runs createTemp before prepareData, because prepareData writes into the tempFile that
 * createTemp builds. The finally block purges and removes the temporary file once it exists,
 * whatever the outcome.
 */
package rte.bl.universal.service.alterate;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.TempMasic;

public class RteSumAlterate implements InterfaceRpt 
{
	/**
	 * These three fields are set from the arguments; accDate and submitBranch choose the file and
	 * the records that prepareData reads.
	 */
	String accDate 			= null;	
	String transactionType   = null;
	String submitBranch      = null;
		
	String appserv = ""; 	// appServer
	String streamName = "";	// streamName
	TempMasic tempFile = null;

	public void makeReport( String[] args) throws Exception
	{
		String LOG_HEAD = "rte.bl.universal.service.alterate.RteSumAlterate : ";
		try
		{
			appserv=args[1];
			streamName=args[2];
			// Exactly six arguments are needed, and index 0 is not read. Fewer than three raise an
			// exception before this check, which the catch reports as status 9.
			if(args.length != 6)
			{
				RteRpt.insertReportStatus(appserv,streamName,8);
				return;
			}
			System.out.println(	LOG_HEAD+" App.Server= "+appserv+" "+streamName+"    args.length = "+args.length );
			for(int i=0; i<args.length; i++)
				System.out.print("i = "+i+" -> "+args[i]+" ");
			System.out.println();

			accDate = args[3];
			transactionType = args[4];
			submitBranch = args[5];
		
			createTemp();
			prepareData();
			System.out.println(	LOG_HEAD+"tempFile.fileSize = "+tempFile.fileSize() );
			// Status 1 is written when rows were produced, 2 when the branch had none, 8 for a
			// wrong argument count and 9 for an exception.
			if(tempFile.fileSize() > 0) 
			{
				RteRpt.recToTemp(tempFile.file(),streamName);
				System.out.println(	LOG_HEAD+"write record ----"+"complete" );
	
				RteRpt.insertReportStatus(appserv,streamName,1);
				System.out.println(	LOG_HEAD+"write status report ----"+"complete" );
			}
			else
				RteRpt.insertReportStatus( appserv,streamName,2);
		
			
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
			RteRpt.insertReportStatus(appserv,streamName,9);
			return ;			
		}
		finally
		{
			if ( tempFile!=null) 
			{
				Masic.purge(tempFile.name());
				Masic.remove(tempFile.name());
			}
		}
	}
	
	public void prepareData() throws Exception
	{
			// Two handles on the same alutrn file are used. The first walks transactions under key
			// 1 from submitBranch, and the second finds each transaction's rider records by
			// policyNo, transactionDate and transactionTime.
			Mrecord trnFile[] = new Mrecord[2];
			trnFile[0] = Masic.opens("alutrn"+accDate+"@universal");
			trnFile[0].start(1);
			trnFile[1] = Masic.opens("alutrn"+accDate+"@universal");
			boolean found = trnFile[0].great(submitBranch);
			// The walk ends at the first record with another submitBranch; records with cancelFlag
			// "C" are skipped without writing a row.
			while(found && trnFile[0].get("submitBranch").equals(submitBranch))
			{
				if(trnFile[0].get("cancelFlag").equals("C"))	
				{
					found = trnFile[0].next();
					continue;						
				}
				tempFile.newRecord();
				// initRecord(' ') is called on every new row, so flags not set below keep that
				// fill rather than values from the previous row.
				tempFile.initRecord(' ');
				tempFile.set("policyNo",trnFile[0].get("policyNo"));						
				tempFile.set("printDate",trnFile[0].get("printDate"));						
				tempFile.set("registerNo",trnFile[0].get("registerNo"));						
				if(!trnFile[0].get("oldMode").equals(trnFile[0].get("newMode")))
					tempFile.set("mode","X");
				if(!trnFile[0].get("oldDueDate").equals(trnFile[0].get("newDueDate")))
					tempFile.set("dueDate","X");
				if(!trnFile[0].get("oldBirthDate").equals(trnFile[0].get("newBirthDate")))
					tempFile.set("birthDate","X");						
				if(!trnFile[0].get("oldSex").equals(trnFile[0].get("newSex")))
					tempFile.set("sex","X");
				if(!trnFile[0].get("oldOccupationType").equals(trnFile[0].get("newOccupationType")))
					tempFile.set("occupation","X");
				// Sum and regular premium changes are split by the sign of M.cmps into increase
				// and decrease flags, while any nonzero comparison of the top-up premium sets
				// topUp.
				if(M.cmps(trnFile[0].get("oldSum"),trnFile[0].get("newSum"))<0)
					tempFile.set("incSum","X");
				if(M.cmps(trnFile[0].get("oldSum"),trnFile[0].get("newSum"))>0)
					tempFile.set("decSum","X");
				if(M.cmps(trnFile[0].get("oldRpPremium"),trnFile[0].get("newRpPremium"))<0)
					tempFile.set("incRp","X");
				if(M.cmps(trnFile[0].get("oldRpPremium"),trnFile[0].get("newRpPremium"))>0)
					tempFile.set("decRp","X");
				if(M.cmps(trnFile[0].get("oldTpPremium"),trnFile[0].get("newTpPremium"))!=0)						
					tempFile.set("topUp","X");						
				boolean riderFound = trnFile[1].great(trnFile[0].get("policyNo")						
														+trnFile[0].get("transactionDate")
														+trnFile[0].get("transactionTime"));
				// Every record sharing the policy, date and time key is examined. An oldSum that
				// passes the M.itis '0' test with a newSum that fails it marks newRider, and the
				// reverse marks terminateRider. When both fail, M.cmps picks decSumRider or
				// incSumRider.
				while(riderFound && (trnFile[0].get("policyNo")						
														+trnFile[0].get("transactionDate")
														+trnFile[0].get("transactionTime")).equals(
														trnFile[1].get("policyNo")						
														+trnFile[1].get("transactionDate")
														+trnFile[1].get("transactionTime")))
				{
					if(!M.itis(trnFile[1].get("oldSum"),'0') && M.itis(trnFile[1].get("newSum"),'0'))
						tempFile.set("terminateRider","X");						
					else if(M.itis(trnFile[1].get("oldSum"),'0') && !M.itis(trnFile[1].get("newSum"),'0'))
						tempFile.set("newRider","X");						
					else if(!M.itis(trnFile[1].get("oldSum"),'0') && !M.itis(trnFile[1].get("newSum"),'0'))						
					{
						if(M.cmps(trnFile[1].get("oldSum"),trnFile[1].get("newSum"))>0)
							tempFile.set("decSumRider","X");
						else if(M.cmps(trnFile[1].get("oldSum"),trnFile[1].get("newSum"))<0)					
							tempFile.set("incSumRider","X");						
					}
					riderFound = trnFile[1].next();			
				}
				// One row is inserted per transaction, after all of its rider flags are set.
				tempFile.insert();
				found = trnFile[0].next();
			}
			trnFile[0].close();
			trnFile[1].close();
	}
	
	public void createTemp()
	{
		Mrecord trnFile =null;
		Mrecord clmtrn =null;
		Mrecord clmsts =null;
		Mrecord clmbnf =null;
		Mrecord brhcod = null;
		// Seventeen text columns: policyNo and printDate of width 8, registerNo of width 6 and
		// fourteen one-character flags.
		String[] name = {"policyNo","printDate","registerNo","mode","dueDate","birthDate","sex","occupation","incSum",
		"decSum","incRp","decRp","topUp","terminateRider","incSumRider","decSumRider","newRider"};
		
		int[] length = {8,8,6,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
		// The single key combines policyNo and registerNo.
		String[] key = {"policyNo","registerNo"};
	   char[] type = {'T','T','T','T','T','T','T','T','T','T','T','T','T','T','T','T','T'};
        tempFile = new TempMasic(name,type,length);
        tempFile.setNoOfKey(1);
        tempFile.setKey(0,key);
        tempFile.buildTemp("rptuniversal");
	}
}
