/*
 * Returns one policy's statement rows from the current month's ulstatement table, falling back to
 * the previous month's table when the current one has none. The month is the first six characters
 * of DateInfo.sysDate(); for example, 202403 opens ulstatement202403. If that table is empty, the
 * table for DateInfo.previousMonth is opened instead. searchDate does the scan for each table, and
 * the code is 0 even when both months are empty.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.support.DateInfo;

public class RteSearchUlstatementCase2 implements Task{

	public Result execute(Object chkDate){
		String policyNo = (String)chkDate;
		Vector vresult=new Vector();
		Mrecord mulstatement=null;
		String yearMonth=DateInfo.sysDate().substring(0,6);
		mulstatement=Masic.opens(new StringBuffer().append("ulstatement").append(yearMonth).append("@universal").toString());
		vresult=searchDate(policyNo,mulstatement);
		if(vresult.size()==0){
			yearMonth=DateInfo.previousMonth(yearMonth);
			mulstatement=Masic.opens(new StringBuffer().append("ulstatement").append(yearMonth).append("@universal").toString());
			vresult=searchDate(policyNo,mulstatement);
		}
		return new Result(vresult, 0);
	}
	/**
	 * Walks forward from the first key at or after PLN while policyNo equals PLN, copying seven
	 * fields per row; it returns an empty Vector when that first row belongs to another policy or
	 * no row exists.
	 */
	private Vector searchDate(String PLN,Mrecord mulsmt){
		Vector date=new Vector();
		String[] ulstmt=null;
		boolean ret=mulsmt.equalGreat(PLN);
		while((ret)&&(PLN.compareTo(mulsmt.get("policyNo"))==0)){
			ulstmt=new String[7];
			ulstmt[0]=mulsmt.get("transactionDate");
			ulstmt[1]=mulsmt.get("topupPayDate");
			ulstmt[2]=mulsmt.get("transactionType");
			ulstmt[3]=mulsmt.get("premiumType");
			ulstmt[4]=mulsmt.get("payment");
			ulstmt[5]=mulsmt.get("PHAccount");
			ulstmt[6]=mulsmt.get("ULAccount");
			date.add(ulstmt);
			ret=mulsmt.next();
		}
		return date;
	}
}
