/*
 * Reads every row for one policy from a ulstatement table and returns each row's fields as a
 * String array. args[0] is the policy number, and args[1] is appended to "ulstatement" to name the
 * table. The cursor starts at the first key at or after the policy number and moves forward while
 * policyNo matches, so rows come back in table order. An empty result gives code 1 with a message
 * and the table's last error; otherwise the code is 0.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteSearchUlstatement implements Task{
	public Result execute(Object argSearch){
		String[] args = (String[])argSearch;
		Vector ulstmtData=new Vector();
		String[] ulstatement=null;
		Mrecord mulstatement=Masic.opens(new StringBuffer().append("ulstatement").append(args[1]).append("@universal").toString());
		for(boolean ret=mulstatement.equalGreat(args[0]);((ret)&&(args[0].compareTo(mulstatement.get("policyNo"))==0));ret=mulstatement.next()){
			// A fresh array is built for each row because the Vector stores references; reusing
			// one array would make every entry show the last row read.
			ulstatement = new String[17];
			ulstatement[0]=mulstatement.get("insuredAge");
			ulstatement[1]=mulstatement.get("year");
			ulstatement[2]=mulstatement.get("policyMonth");
			ulstatement[3]=mulstatement.get("endOfDate");
			ulstatement[4]=mulstatement.get("transactionDate");
			ulstatement[5]=mulstatement.get("seqNo");
			ulstatement[6]=mulstatement.get("topupPayDate");
			ulstatement[7]=mulstatement.get("transactionType");
			ulstatement[8]=mulstatement.get("premiumType");
			ulstatement[9]=mulstatement.get("payment");
			ulstatement[10]=mulstatement.get("PHAccount");
			ulstatement[11]=mulstatement.get("ULAccount");
			ulstatement[12]=mulstatement.get("rateFactor");
			ulstatement[13]=mulstatement.get("1000qx");
			ulstatement[14]=mulstatement.get("linkYYYYMM");
			ulstatement[15]=mulstatement.get("referenceNo");
			ulstmtData.add(ulstatement);
		}
		System.out.println("--------- size "+ulstmtData.size());
		if(ulstmtData.size()==0)
		return new Result(M.stou(" \u00e4\u00c1\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+"Rte Error number = "+mulstatement.lastError()
				,1);
		
		return new Result(ulstmtData,0);
	}
}
