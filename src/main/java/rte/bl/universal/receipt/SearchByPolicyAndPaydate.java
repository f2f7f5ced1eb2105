/*
 * Collects a policy's receipts whose payDate equals a given date and whose current status is one
 * of the given letters. It reads the yearly receipt-control files in turn and then the rpfromav
 * file, and it returns either field summaries or raw record bytes. searchAllRp checks the policy
 * in the master file, walks the files through openFile and gathers matches with addToVector;
 * master and rp are shared fields and are closed in finally.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.support.DateInfo;

public class SearchByPolicyAndPaydate implements Task  {
	 Mrecord rp, master ;
	 String sysdate = "" ;
	 /**
	  * Once set by a five-element call, wantRecord stays true for later calls on the same
	  * instance.
	  */
	 boolean wantRecord = false ;
	 Vector vcRp;
	 String payDate;
	 
	public Result execute(Object o) {
		if (!(o instanceof String [] )){
			return(
			new Result(M.stou("Parameter must be Array of String (typeOfPolicy , PolicyNo,status,payDate)"),-1));
		}
		String [] s = (String [] ) o;
		// Only the array's length selects raw bytes, and the value of the fifth element is not
		// read.
		if(s.length ==5) wantRecord = true ;
		else if (s.length != 4)
			return(
		new Result(M.stou("Parameter must be Array of String (typeOfPolicy , PolicyNo,status)"),-1));
		
		return(searchAllRp(s[0],s[1],s[2],s[3]));
	}
	public Result searchAllRp(String typeOfPolicy,String policyNo,String status,String pd){
		payDate = pd;
		String startDate = sysdate = DateInfo.sysDate();
		vcRp = new Vector();
		String startYear = startDate.substring(0,4);
		try{
			openMaster(typeOfPolicy);
			if (!master.equal(policyNo)) {
				return new Result (M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e3\u00b9 Master ")+ policyNo,1) ;
			}
			// The year loop runs while startYear compares at or above M.dec of the policy's
			// effective year.
			String effrpYear = master.get("effectiveDate").substring(0,4);
			effrpYear = M.dec(effrpYear);
			String pointYear = "";
			// The current year's file is opened here only as a test; when it exists, startYear is
			// passed through M.inc before the loop.
			if (openFile(typeOfPolicy,startYear)) startYear = M.inc(startYear);
			while (startYear.compareTo(effrpYear) >= 0 ){
				System.out.println("1 year----------------"+pointYear+"   "+typeOfPolicy+"--------------------");
				// pointYear starts empty, so the first file read is the one with no year suffix; a
				// missing file ends the walk.
				if (!openFile(typeOfPolicy,pointYear))break;
				System.out.println("2 year----------------"+pointYear+"   "+typeOfPolicy+"--------------------");
				addToVector(status,policyNo);
				// Only when status holds P, B or E are older years read; any other status reads a
				// single file.
				if (status.indexOf("P") >= 0 ||
					status.indexOf("B") >= 0 ||
					status.indexOf("E") >= 0 ){
					startYear = M.dec(startYear);
					pointYear = startYear;
				} else {
					break;
				}
			}
			// The pending file rpfromav is always searched last when it exists.
			if (openFile(typeOfPolicy,"xxxx")) {
				addToVector(status,policyNo);
			}

		}
		catch(Exception e){
			return new Result(
			new StringBuffer().append("Error :").append(e.getMessage()).toString(),-1);
		}
		finally {
			if (master != null) master.close();
			master = null;
			if (rp != null) rp.close();
			rp = null;
		}
		return new Result (vcRp , 0) ;
	}
	private void addToVector(String status,String key ){
		try{
			// The file is on key 1 and positioned at the first key at or after the policy number.
			// The policy-number stop is tested only on records whose payDate matches, so
			// non-matching records are skipped without ending the scan.
			boolean isOk = rp.equalGreat(key);
			while(isOk) {
				if (payDate.compareTo(rp.get("payDate")) == 0) {
				if (key.compareTo(rp.get("policyNo")) != 0) return;
				System.out.println(rp.get("policyNo")+"  "+rp.get("rpNo"));
				if (rp.get("moneyOk").charAt(0) == 'C'){
					// a cheque payment counts as paid once three days have passed since the pay date
					if (sysdate.compareTo(M.nextdate(rp.get("payDate"),3))>=0)
							rp.set("moneyOk","Y");
				}
				// status is a set of letters; for example "PB" accepts records whose currentStatus
				// is P or B.
				if (status.indexOf(rp.get("currentStatus")) >= 0){
				 if (wantRecord)
					 vcRp.addElement(rp.copy().getBytes());
				 else {
					 System.out.println(
							 "RpNo = "+rp.get("rpNo")+
							 "\tPayPeriod = "+rp.get("payPeriod")+
							 "\tPremium = "+rp.get("premium"));
					 vcRp.addElement(
						new String[]{rp.get("rpNo"),rp.get("payPeriod"),rp.get("premium"),
						rp.get("currentStatus"),rp.get("originalStatus"),rp.get("payDate")
						});
				 }
				}
				}
				isOk = rp.next();
			}
		}
		catch(Exception e){
			return;
		}
	}
	public void openMaster(String typeOfPolicy) throws Exception {
		String fn = "";
		if (typeOfPolicy.charAt(0) == 'U') fn = "universallife@universal";
		master = Masic.opens(fn);
		if (master == null || master.lastError() != 0){
			throw new Exception ("Cannot Opens File "+fn);
		}
	}
	/**
	 * "xxxx" selects rpfromav@universal, and any other value selects ulrctrl plus that value in
	 * universal. A file status below 2 returns false and leaves rp as it was. Otherwise the
	 * previous rp is closed and the new file is opened on key 1.
	 */
	public boolean openFile(String typeOfPolicy,String startYear) throws Exception {
		String shortTxt = "ul";
		String fn = "";
		if (startYear.compareTo("xxxx") == 0)
			fn = "rpfromav@universal";
		else{
			fn = shortTxt.toLowerCase()+"rctrl"+startYear;
			fn += "@"+"universal";
		}
		if (Masic.fileStatus(fn) < 2) return false;
		if (rp != null) rp.close();
		rp = Masic.opens(fn);
		if (rp == null || rp.lastError() != 0){
			throw new Exception ("Cannot Opens File "+fn);
		}
		else {
			boolean ret = rp.start(1);
			if (!ret){
				throw new Exception ("Can not start key 1 " + fn);
			}	
		}
		return true;
	}
	/**
	 * Runs searchAllRp with four command-line arguments and prints the number of results, or "not
	 * found" for a non-zero status.
	 */
	public static void main(String [] s){
		SearchByPolicyAndPaydate sb = new SearchByPolicyAndPaydate () ;
		Result r = sb.searchAllRp(s[0],s[1],s[2],s[3]);
		if(r.status() == 0){
			Vector v = (Vector) r.value();
			System.out.println("v........"+v.size());
		}
		else System.out.println("not found") ;
	}
}
