/*
 * Collects the interest rows for one policy over a date range, reading one ulinterest<year> table
 * per calendar year. rArgs holds the policy number, the from date and the to date, and the first
 * four characters of each date give the year span. For example, 20210315 to 20230110 opens
 * ulinterest2021, ulinterest2022 and ulinterest2023. In each table the scan starts at policy
 * number plus from date and stops when policyNo changes or transactionDate passes the to date. The
 * rows come back with code 0, or code 1 with a message when none were found.
 */
package rte.bl.universal.service.help;

import java.util.Vector;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

public class RteSearchUlinteresty implements Task{

	public Result execute(Object args){
		String[] rArgs=(String[]) args;
		String fromDate=rArgs[1].substring(0,4);
		String toDate=rArgs[2].substring(0,4);
		Vector vresult= new Vector();
		Mrecord mulinterestY=null;
		String[] rInterestY;
		for(int y=Integer.parseInt(fromDate);y<=Integer.parseInt(toDate);y++){
			mulinterestY=Masic.opens(new StringBuffer().append("ulinterest").append(String.valueOf(y)).append("@universal").toString());
			// The to-date test is inclusive, so a transactionDate equal to rArgs[2] is kept.
			for(boolean ret=mulinterestY.equalGreat(new StringBuffer().append(rArgs[0]).append(rArgs[1]).toString());((ret)&&(rArgs[0].compareTo(mulinterestY.get("policyNo"))==0)&&(rArgs[2].compareTo(mulinterestY.get("transactionDate"))>=0));ret=mulinterestY.next()){
				rInterestY = new String[8];
				rInterestY[0]=mulinterestY.get("transactionDate");
				rInterestY[1]=mulinterestY.get("calInterestDate");
				rInterestY[2]=mulinterestY.get("payDate");
				rInterestY[3]=mulinterestY.get("premiumType");
				rInterestY[4]=mulinterestY.get("interest");
				rInterestY[5]=mulinterestY.get("intRate");
				rInterestY[6]=mulinterestY.get("principle");
				vresult.add(rInterestY);
			}
		}
		// mulinterestY is the last year's table, so the reported error number comes from that
		// table only.
		if(vresult.size()==0)
		return new Result(M.stou(" \u00e4\u00c1\u00c1\u00d5\u00e0\u00c5\u00a2\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec ")+"Rte Error number = "+mulinterestY.lastError()
				,1);
		
		return new Result(vresult,0);
	}
}
