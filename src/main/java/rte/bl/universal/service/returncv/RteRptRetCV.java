/*
 * Builds a half-month report of returned cash values for one branch. makeReport reads the remote
 * flag, app server, stream name, branch and an eight-character date whose last two characters are
 * the day. It picks days 1 to 15 or 16 to month end and copies returncv rows in that window into a
 * temp file from createTemp. That file goes to RteRpt with status 1 when rows exist or 2 when
 * there are none; a wrong argument count gives 8 and an exception 9.
 */
package rte.bl.universal.service.returncv;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;

public class RteRptRetCV implements  InterfaceRpt
{
	Mrecord tempFile = null;
	Mrecord retcv  = null;
	TempMasic   tempMas = null;
	String tempName ="";
	// args
	String appserv	  = "";
	String streamName = "";
	
	String branch = "";
	String date     = "";
	String sdate	  = "";
	String edate	  = "";

public void makeReport(String[] args)throws Exception
{
	try
	{
		PublicRte.setRemote(args[0].compareTo("true")==0);
		appserv   = args[1];
		streamName= args[2];

		System.out.println("length =====>"+args.length);
		if(args.length != 5)
		{
			RteRpt.insertReportStatus(appserv,streamName,8);
			return ;
		}
		
		System.out.println("RptReturnCV -> args = ");
		for(int i=0 ; i<args.length  ; i++)
			System.out.print("i = "+i+" -> "+args[i]+" ");	
		System.out.println();
		branch = args[3].trim();
		date     = args[4];
		String dd = date.substring(6,8);
		System.out.println("dd = "+dd);
		
		// cmps compares text, which orders two-digit days like numbers: a date ending 20 gives 16
		// to month end, one ending 07 gives 01 to 15.
		if(M.cmps(dd,"15") > 0)	//if date > 15
		{
			sdate = date.substring(0,6)+"16";	//16
			
			// dayOfMonth of the year and month gives the last day, which is appended to form
			// edate.
			int day = DateInfo.dayOfMonth(date.substring(0,6));
			edate = date.substring(0,6)+day;		//last day of month	
		}
		else
		{
			sdate = date.substring(0,6)+"01";	//1
			edate = date.substring(0,6)+"15";		//15		
		}

		System.out.println("Start Date : "+sdate);
		System.out.println("End Date : "+edate);
		
		tempMas  = createTemp();
		
		System.out.println("open--------> returncv@universal ");
		retcv    =CFile.opens("returncv@universal");
		System.out.println("start key 1");
   		// The loop stops at the first row of another branch, so it relies on index 1 being ordered
   		// by submitBranch; rows outside the date window are skipped, not ended on.
   		retcv.start(1);
				System.out.println("open--------> returncv@universal success");
								
		boolean ret = retcv.great(branch);

		while(ret && retcv.get("submitBranch").equals(branch))
		{
			System.out.println("----------------in for------------------");
			if(M.cmps(retcv.get("receiveDate"),sdate)>=0&&
			   M.cmps(retcv.get("receiveDate"),edate)<=0)
			{				
				tempMas.set("receiveDate",retcv.get("receiveDate"));
				tempMas.set("policyNo",   retcv.get("policyNo"));
				tempMas.set("payPeriod",  retcv.get("payPeriod"));
				tempMas.set("mode",		  retcv.get("mode"));
				tempMas.set("netAmount",  retcv.get("netAmount"));
				tempMas.set("ownerBranch",retcv.get("ownerBranch"));				
				
				tempMas.insert();
			}
			ret = retcv.next();
		}
		retcv.close();
		System.out.println("close returncv@universal success");
		
		tempFile = tempMas.file();
		tempName = tempMas.name();
		System.out.println("tempName = "+tempName);
		// write record
		System.out.println("RptPayc tempFile.fileSize = "+tempFile.fileSize());
		if(tempFile.fileSize() > 0)
		{
			System.out.println("streamName = "+streamName+", appserv = "+appserv);					
			System.out.println("tempFile name = "+tempFile.name());
			
			RteRpt.recToTemp(tempFile,streamName);
			System.out.println("write record ----complete");
			RteRpt.insertReportStatus(appserv,streamName,1);
			System.out.println("write status report ----complete");
		}
		else
		{
			RteRpt.insertReportStatus(appserv,streamName,2);
		}
		}
		catch(Exception e)
		{
			RteRpt.insertReportStatus(appserv,streamName,9);
		}
		finally
		{
			// Cleanup runs only once the temp file has been obtained after the scan.
			if(tempFile !=null)
			{
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}
}
/**
 * Pads txt on the right with spaces up to len; longer text is returned unchanged.
 */
private String editLength(String txt,int len)
{
	if(txt.length() < len)
	{
		int txtLen = txt.length();
		for(int i=txtLen;i<len;i++)
			txt += " ";
	}
	return txt;
}
/**
 * Defines six fields with lengths 8, 8, 4, 1, 11 and 4, netAmount numeric and the rest text, and
 * one key made of receiveDate followed by policyNo.
 */
public TempMasic createTemp()
{
	TempMasic retho = null;	
	String[] fName = {"receiveDate"   ,"policyNo"    ,"payPeriod"  ,"mode"       ,"netAmount"   ,"ownerBranch" };
	int  [] fLen   = { 8              ,8             ,4            ,1            ,11            ,4      	    };
	String[] kName = {"receiveDate"   ,"policyNo"	       	   	   	   	   	     	      			};
	char [] fType  = {'T'             ,'T'           ,'T'          ,'T'          ,'N'           ,'T'            };
	int  [] kIndex = {2 };

	retho = new TempMasic(fName,fType,fLen,kIndex);
	retho.setNoOfKey(1);
	retho.setKey(0,kName);
	retho.buildTemp("rptservice");
	return retho;
}
}
