/*
 * Runs as a task whose execute method reads a String array, picks a mode from its first element,
 * and returns a Result holding a Vector of {policyNo, netAmount} pairs, a message, or a status
 * code. Modes "A" and "F" scan the returncv file over a calculate-date range through all(), which
 * also stamps letterDate on each record it picks; "A" first passes two gates, checkP and check.
 * Mode "O" reads one policy and then stamps it, and "S" only stamps. The fields cfile and sysDate
 * carry the open file and today's date from execute into the helpers, so sysDate is set before any
 * helper writes letterDate.
 */
package rte.bl.universal.service.returncv;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class RteRetCVLetter implements Task{

	String letters[] = {"B","D","G","H","K","M","N","S","T","X","Y","Z","*","#"};
	Mrecord cfile = null;
	String policyNo;
	String sdate, edate;
	String sysDate = "";
	Vector vRes;

	public Result execute(Object obj){

		try{
			
			String parValue[] = (String[])obj;
			
			String type = parValue[0];
			Object array = null;
			
			// Set once per call, before all() or update() can copy it into letterDate.
			sysDate = DateInfo.sysDate();
			
			System.out.println("============= TYPE = "+type);
		    
			if(type.equals("A")){
			
				sdate = parValue[1];
				edate = parValue[2];
				
				// If the year-month (first six chars) of sdate is later than the date checkP
				// returns, the call stops with code 1 and returns that date; e.g. sdate 20240315
				// against 20240210 compares "202403" > "202402", so code 1 is returned.
				String passCheckDate = checkP(sdate);
				if(M.cmps(sdate.substring(0,6),passCheckDate.substring(0,6)) > 0)
					return new Result(passCheckDate,1);
				
				// check is true when no record in the range is still unstamped and unreceived; the
				// reply then embeds sdate as month/year, e.g. 20240315 gives "03/2024", with code
				// 2.
				if(check(sdate,edate)){
					String msg = "\u00e0\u00b4\u00d7\u00cd\u00b9"+sdate.substring(4,6)+"/"+sdate.substring(0,4)+
								 "\u00cd\u00cd\u00a1\u00a8\u00b4\u00cb\u00c1\u00d2\u00c2\u00e1\u00c5\u00e9\u00c7\u00b5\u00e9\u00cd\u00a7\u00a1\u00d2\u00c3\u00be\u00d4\u00c1\u00be\u00ec\u00ab\u00d3\u00e9\u00cb\u00c3\u00d7\u00cd\u00e4\u00c1\u00e8";  
					
					array = M.stou(msg);
					return new Result(array,2);
				}
				
				vRes = all(sdate,edate);	
			}else if(type.equals("O")){
				
				// This local hides the policyNo field, which stays unset.
				String policyNo = parValue[1];
				vRes = byPolicy(policyNo);
				update(policyNo);
			}else if(type.equals("S")){
			
				String policyNo = parValue[1];			
				// update returns 0 once its loop ends; any failure throws instead, so "S" reaches
				// the else branch only if that changes.
				int iFlag = update(policyNo);
				String msg = "";
				if(iFlag == 0)
					msg = "Success";
				else
					msg = "Faile";
				
				return new Result(msg,0);
			}else if(type.equals("F")){
				sdate = parValue[1];
				edate = parValue[2];
				vRes = all(sdate,edate);
			}
			
			return new Result(vRes,0);

		}
		catch(Exception e){
			// Exceptions thrown by the helpers land here and come back as code -1 with their
			// message.
			return new Result(e.getMessage(),-1);
		}
	}
	
	private Vector byPolicy(String policyNo) throws Exception{
		
		try{
			
			System.out.println("=========== LETTER BY POLICY NO : "+policyNo);
			
			Vector v = new Vector();
				
			cfile = CFile.opens("returncv@universal");
			String line[] = {"",""};
						    
		    // The key is "U" plus the trimmed number; when no record matches, the empty vector is
		    // returned.
		    if(cfile.equal("U"+policyNo.trim())){
		    	
		    	System.out.println("=========== FOUND POLICY NO     : "+policyNo);
		    	
		    	// A record already received, or whose netAmount M.cmps ranks at or below "0",
		    	// throws, and execute turns that into code -1.
		    	if(!cfile.get("receiveDate").equals("00000000"))
		    		throw new Exception(M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e4\u00bb\u00e1\u00c5\u00e9\u00c7")) ;
		    	else if(M.cmps(cfile.get("netAmount"),"0") <= 0)
		    		throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00c1\u00d9\u00c5\u00a4\u00e8\u00d2\u00e0\u00c7\u00b9\u00a4\u00d7\u00b9"));
		    	else{
		    		
		    		line[0] = cfile.get("policyNo");
			    	line[1] = cfile.get("netAmount");
			    		
		    	v.addElement(line);
		    	}
		    }
		    		    
		    cfile.close();
			
			return v;
		}
		catch(Exception e){
			 e.printStackTrace(System.out);
			throw new Exception(e.getMessage());
		}	
	}
	
	private Vector all(String fdate, String ltdate) throws Exception{
		
		try{
			
			System.out.println("*** Letter All ***");
			
			Vector vec = new Vector();
						
			Mrecord universal = CFile.opens("universallife@universal");  
			cfile = CFile.opens ("returncv@universal");

			cfile.start(2) ;
			// The loop tests calculateDate against both bounds, so the scan ends at the first
			// record past ltdate or at the file's end.
			boolean bStatus = cfile.equalGreat(fdate);
			// scan by calculate date until the end of the range
			while(bStatus && (M.cmps(cfile.get("calculateDate"),fdate)>=0) && (M.cmps(cfile.get("calculateDate"),ltdate)<=0)){
				
				System.out.println("////Letter Date = 00000000 ");
				
				if(cfile.get("receiveDate").equals("00000000")){
					
					// A record is taken only if its net amount is above "0", its policy exists in
					// universallife, and that policy has status1 "L" or an empty status2.
					if( 
							(M.cmps(cfile.get("netAmount"),"0") > 0) &&
							(universal.equal(cfile.get("policyNo"))) &&
							(  (universal.get("policyStatus1").equals("L")) || (universal.get("policyStatus2").equals(""))  ) 										
							)
					{
						System.out.println("////Add To Vector PolicyNo :"+cfile.get("policyNo"));
						String line[] = {"",""};
		
					    line[0] = cfile.get("policyNo");
					    line[1] = cfile.get("netAmount");
					    	
					    vec.addElement(line);
					    
					    // Stamping here means a later check over the same range no longer counts
					    // this record.
					    cfile.set("letterDate",sysDate);
					    cfile.update();		
					    
				    } 
				} 
				
				bStatus = cfile.next();	
			}
			
			universal.close();
			cfile.close();
			
			return vec;	
		}
		catch(Exception e){
			e.printStackTrace(System.out);
			throw new Exception(e.getMessage());
		}
	}
	
	private boolean check(String fdate, String ltdate) throws Exception{
		
		System.out.println("**** Check Letter Again ****");
		
		Mrecord ret = CFile.opens ("returncv@universal");

		ret.start(2) ;
		int k = 0;		
		boolean bStatus = ret.equalGreat(fdate);
		while(bStatus && (M.cmps(ret.get("calculateDate"),fdate)>=0) && (M.cmps(ret.get("calculateDate"),ltdate)<=0))
		{
			System.out.println("In Loop");	
			// Only records with both letterDate and receiveDate at 00000000 are counted; check
			// returns true only when that count is zero.
			if((ret.get("letterDate").equals("00000000")) && (ret.get("receiveDate").equals("00000000")))
			{				
				k++;
				System.out.println("Count Policy = "+k); 
			}								
			bStatus = ret.next();		
		}
		System.out.println("Total Count Policy = "+k);
		ret.close();
		
		if(k > 0) return false;
		else
			return true;
	}

	private String checkP(String date) throws Exception{
		System.out.println("**** Check Letter Date : "+date+" ****");
		
		Mrecord ret = CFile.opens ("returncv@universal");
	
		ret.start(2) ;
		int k = 1;
		String pDate = date;	
		String line = "";	
		// Walks backward from the last record before date while letterDate is unset; at the first
		// stamped record, if it stepped back at least once, it moves forward one and returns that
		// calculateDate. E.g. 20240201 stamped, 20240210 and 20240220 unstamped, date 20240301
		// gives 20240210; otherwise date comes back unchanged.
		boolean bStatus = ret.less(date);
		while(bStatus)
		{
			System.out.println("...Calculate Date "+ret.get("calculateDate"));
			
			if(ret.get("letterDate").equals("00000000"))
			{				
				k = 0;
				bStatus = ret.previous();
			}
			else
			{
				if(k==0)
				{
					ret.next();
					pDate = ret.get("calculateDate");
				}
				break;
			}										
		}
		ret.close();
		
		System.out.println("Check Pass Date :"+pDate);
		
		return pDate;
	}
	
	private int update(String policyNo) throws Exception{
		
		try{	
		 	cfile = CFile.opens ("returncv@universal");
		 							
			// policyNo holds a sequence of 8-character policy numbers
			int i = policyNo.length();
		    String line = "";
		    // Only whole 8-character chunks are used; a 20-character input yields two policies and
		    // drops the last four characters.
		    i = i/8;
			int i1 = 0;
			int str = 8;
			String policy = "";
			
			for(int j=0; j<i; j++){
				
				// str grows by 8 each pass, so chunk j spans characters 8j to 8j+8.
				policy = policyNo.substring(str-8,str);
				
		    	if(cfile.equal("U"+policy)){
		    		System.out.print("======== Found "+policy+" ========");
		    		
		    		cfile.set("letterDate",sysDate);
		    		
		    		// A failed update is only logged; the method still returns 0.
		    		if(cfile.update())
		    			System.out.println("  Update Success");
		    		else
		    			System.out.println("  Update Fail");
		    	}
		    	
		    	str = str + 8;
				i1++;
			}
			
			cfile.close();
			
			return 0;		
		}
		catch(Exception e){
			
			e.printStackTrace(System.out);
			throw new Exception(e.getMessage());
		}	
	
	}

}
