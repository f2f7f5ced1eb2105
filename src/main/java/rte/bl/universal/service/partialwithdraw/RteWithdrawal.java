/*
 * Dispatches a withdrawal request to a new WithdrawServer by the first character of objs[0],
 * casting the remaining elements to each operation's arguments. Save, update, delete and unknown
 * letters end with an empty Result with code 0. Searches return their Vector with code 0 or 2, and
 * any exception returns its message with code 1.
 */
package rte.bl.universal.service.partialwithdraw;

import java.util.Vector;

import manit.rte.Result;
import manit.rte.Task;

public class RteWithdrawal implements Task {
	WithdrawServer server;

	public Result execute(java.lang.Object request) {
		try {
			server = new WithdrawServer();
			Object[] objs = (Object[]) request;
			String args = (String)objs[0];
			
			// An empty command string makes charAt throw, which the catch turns into code 1.
			if (args.charAt(0) == 'S'){
				server.saveWithdraw((Vector)objs[1],(String)objs[2],(String)objs[3],(String)objs[4],(String)objs[5],(String)objs[6],(String[])objs[7],(String[])objs[8]);
			}else if (args.charAt(0) == 'U'){
				server.updateWithdraw((String)objs[1],(String)objs[2],(String)objs[3],(String)objs[4],(String)objs[5],(String[])objs[6]);
			}else if (args.charAt(0) == 'D'){
				server.deleteWithdraw((String)objs[1],(String)objs[2],(String)objs[3],(String)objs[4]);
			}else if (args.charAt(0) == 'F'){
				Vector v = server.searchToDelete((String)objs[1],(String)objs[2],(String)objs[3]);
				
				System.out.println("v form search............................"+ v.size());
				
				if (v.size() > 0 ){
					// Only the last match is expanded: its elements 0 and 2 select the detail,
					// which is returned with code 2. No match returns the empty Vector with code
					// 0.
					String [] s = (String [])v.elementAt(v.size()-1);				
					v = server.searchWithdrawDetail((String)objs[1], s[0], s[2]);
					
					return new Result(v,2);
				} else {
					return new Result(v,0);
				}				
			}else if (args.charAt(0) == 'G'){
				// With objs[4] equal to "000000", detail is fetched only for exactly one match;
				// several matches return the list itself with code 0.
				if (((String)objs[4]).compareTo("000000") == 0 ){
					Vector v = server.searchToDelete((String)objs[1],(String)objs[2],(String)objs[3]);
					
					System.out.println("v form search............................"+ v.size());
					
					if (v.size() == 1 ){
						String [] s = (String [])v.elementAt(v.size()-1);				
						v = server.searchWithdrawDetail((String)objs[1], s[0], s[2]);
						
						return new Result(v,2);
					} else {
						return new Result(v,0);
					}				
				} else {
					Vector v = server.searchWithdrawDetail((String)objs[1],(String)objs[2],(String)objs[5]);
					return new Result(v,2);				
				}
			}else if (args.charAt(0) == 'W'){
				Vector v = server.searchWithdrawCalDet((String)objs[1],(String)objs[2],(String)objs[3]);
				return new Result(v,0);
			}
			
			
		}catch (Exception e) {
			System.out.println("Error Exception RteForecastAV : "+e.getMessage());
			e.printStackTrace(System.out);
			return new Result(e.getMessage(),1);
		} 
		
		return new Result("",0);
	}
}
