/*
 * Returns, as one string, up to ten policy numbers that appear in a given month's ulstatement file
 * and exist in universallife with a status not in a fixed list. getAllPolicy reads the statement
 * file in order, checks each new policy number once against universallife, and appends accepted
 * numbers with no separator, so callers must split the result by fixed width.
 */
package rte.bl.universal.service;

import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class GetPolicyStm implements Task {
	
    public Result execute(Object request) {
        try {
            // The request string is used only as the suffix of the ulstatement file name.
            String polNo = (String)request;
            
            String getPolicy = getAllPolicy(polNo);
  
            return new Result((Object)getPolicy, 0);
        }
        catch ( Exception e ) {
        	e.printStackTrace(System.out);
        	// Failures return the message with code 1.
        	return new Result(e.getMessage(), 1);
        }
    }

	private int checkStatus(String st) {
		// Returns the position of the status in the listed characters, or -1 when it is not
		// listed; only -1 lets a policy through. An empty status gives 0, so it is rejected.
		String status = "ACDEFGJKLMNOPQRSUWXYZ#*";
		return status.indexOf(st);
	}
	
	private String getAllPolicy( String fDate ) throws Exception {
		Mrecord f = CFile.opens("ulstatement"+fDate+"@universal");
		System.out.println("Open File ulstatement"+fDate+"@universal SUCCESS");
		
		Mrecord policyFile = CFile.opens("universallife@universal");
		System.out.println("Open File universallife@universal SUCCESS");
		
		String polItem = "";
		
		String  old_policy = "";
        int count = 0;
		
		// the current record is checked before stepping on
		old_policy = f.get("policyNo");
		// The starting record is tested on its own, because the loop below begins with next.
		if ( policyFile.equal( old_policy ) && checkStatus(policyFile.get("policyStatus1")) < 0 )
		{
			polItem += old_policy;
			count ++;
		}
		
		for (boolean g = f.next(); g ; g = f.next() )
		{
			// Only a change of policy number triggers a lookup, so consecutive records of one
			// policy are counted once.
			if ( ! f.get("policyNo").equals(old_policy) )
			{
				old_policy = f.get("policyNo");
				if ( policyFile.equal( old_policy ) )
				{
					if ( checkStatus(policyFile.get("policyStatus1")) < 0 )
					{
    					polItem += old_policy;
            			count ++;
					}

					// The limit is checked only after a policy found in universallife, so the
					// count stops at exactly ten.
					if ( count == 10 ) break;

				}
            }

        }
        
        policyFile.close();
        f.close();
        System.out.println("COUNT POLICY NO : "+count);
        // Empty when no policy passed the status check.
        return polItem;

	}
	
}
