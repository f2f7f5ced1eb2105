/*
 * Computes per-record tax, seize, deposit and debt deductions for a batch of commission records
 * and returns them as packed result records in input order. result unpacks the argument and hands
 * the record list to doSummary. For each record, doSummary locks any deductible debt and works out
 * a gross amount, with VAT if a rate is found. It then applies a tax rate and seize rates for
 * commission and travel, and a deposit rate, all drawn from a shared 100 budget. Rates come from
 * branch data files or a remote call, and most lookups fall back to "000" or zero when a record is
 * missing or the read fails.
 */
package rte.bl.universal.service;

import java.util.Vector;

import layout.branch.Rrte4tot;
import layout.branch.Rrtetot;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;

import rte.CheckParam;
import rte.Mrte;
import rte.bl.branch.deduct.DeductRev;

import utility.branch.SMFunction;
import utility.cfile.CFile;
import utility.rteutility.PublicRte;

public class BlRteFindSMSubmit extends Mrte{
	public BlRteFindSMSubmit(){
	}
	public boolean paramOK(Object arg){
		return CheckParam.checkObjectArray(arg,0);	
	}
	/**
	 * Element 0 must be a Vector of byte arrays; element 1, when exactly two elements are passed,
	 * becomes the time handed to DeductRev.lockDeductible, otherwise null is passed.
	 */
	public Object result(Object arg)throws Exception {
		Object[] oarg=(Object[])arg;
		Vector rteVec;
		String tmpArg=null;
		System.out.println("  Before doSummary...");
		if(oarg.length==2){
			tmpArg=oarg[1].toString();
		}
		rteVec=doSummary((Vector)oarg[0],tmpArg);
		System.out.println("  After doSummary...");
		return rteVec;
	}
	/**
	 * Each input byte array is read through a fresh Rrtetot copy and yields one Rrte4tot byte
	 * array, so outVec has the same size and order as recVec.
	 */
	public Vector doSummary(Vector recVec,String time)throws Exception{

		 System.out.println("BlRteFindSMSubmit....do Summary....Start");
		 Vector outVec=new Vector();
		 Rrtetot rrtetot=new Rrtetot();
		 Rrte4tot rrte4tot=new Rrte4tot();
		 for (int i=0;i<recVec.size();i++){
            System.out.println("BlRteFindSMSubmit....for loop ");
            Record rrtetotRec=rrtetot.copy();
            rrtetotRec.putBytes((byte[])recVec.elementAt(i));
            int ii = 0;
            System.out.println("---------SalesID:"+rrtetotRec.get("salesID"));
            // Despite its name, this flag decides only whether debt is locked; it is false for
            // C799/C798 brokers and otherwise false only when taxRateOK finds a zero rate on file.
            boolean notBroker;
            if ((rrtetotRec.get("salesID").substring(0, 4).compareTo("C799") == 0
					|| rrtetotRec.get("salesID").substring(0, 4).compareTo("C798") == 0) 
					&& isBroker(rrtetotRec.get("salesID"))) {
				notBroker = false;
			} else {
				notBroker = taxRateOK(rrtetotRec.get("salesID"),
						rrtetotRec.get("sysDate"));
				System.out
						.println("Sunee..BlRteFindSM..tax  "+notBroker);
			}          
            
            String depositA="0000000";
            String debt="0";
            // Remaining rate budget: the tax rate is subtracted first, then each applied seize
            // rate, and the deposit rate is capped at what is left.
            String DSTType="100";
            if (notBroker && M.cmps(rrtetotRec.get("commission"),"0")>0) {
              debt = DeductRev.lockDeductible(time, rrtetotRec.get("salesID"), rrtetotRec.get("commission"));
            }
            String KeepDebt=debt;          
            System.out.println("Rterec.commission....."+rrtetotRec.get("commission")+" "+rrtetotRec.get("payStatus"));
            // Debt is taken off commission before anything else, so tax, seize and deposit are all
            // computed on the net amount.
            String commission = M.subnum(rrtetotRec.get("commission"), KeepDebt);
            String new_comission = M.addnum(commission,rrtetotRec.get("travel"));
            System.out.println("Rterec.commission..After` Add/Subnum...");

       		String vdt = getSearchSalesVat(rrtetotRec.get("salesID"),rrtetotRec.get("sysDate"));
       		System.out.println("PJ7697: vdt  = "+vdt);
			if ( M.cmps(vdt,"0.00") > 0) {
				// With a positive VAT rate the gross is recomputed from net commission and travel
				// by SMFunction, replacing the plain sum from above.
				new_comission = SMFunction.calValueAddedTax(vdt, commission, rrtetotRec.get("travel"));
			}
       		System.out.println("PJ769: gross = "+new_comission);
			
			String tax="0";
			String depositB="0";
			String dstrate;
			String taxA;
			// Same broker test as above: brokers get a fixed "003" marker and a tax from
			// getBrokerTax instead of a looked-up rate.
			if ((rrtetotRec.get("salesID").substring(0, 4).compareTo("C799") == 0
				|| rrtetotRec.get("salesID").substring(0, 4).compareTo("C798") == 0) 
				&& isBroker(rrtetotRec.get("salesID"))) {
				dstrate = "003";
				taxA = getBrokerTax(10, new_comission, dstrate);
			}else{
				System.out.println("Sunee..BlRteFindSM..tax  "+tax+" "+new_comission);
				// Type "T" returns the tax rate uncapped, chosen from the gross amount, which can
				// include travel and VAT.
				dstrate= getDSTRate(rrtetotRec.get("salesID"),DSTType, "T",rrtetotRec.get("sysDate"), new_comission);
				taxA = getDSTAmount(10, new_comission, "", dstrate);
          	}
            System.out.println("Sunee..BlRteFindSM..taxAmount "+taxA+" "+dstrate);
            
            String seizeA="0";
            String seizeRate="000";
            // tmpStr carries the last rate actually applied, so the next stage subtracts it from
            // the budget; if commission is not positive, the tax rate is still pending and is
            // subtracted at the travel step instead.
            String tmpStr=dstrate;
            if (M.cmps(commission,"0")>0){
            	DSTType= M.subnum(DSTType,tmpStr); 
            	tmpStr = "000"; 
                // Key suffix "3" selects the commission seize rate; it is capped at the remaining
                // budget, e.g. tax 005 leaves 95, so a stored rate of 020 stays 020.
                seizeRate = getDSTRate(rrtetotRec.get("salesID"), DSTType, "S",rrtetotRec.get("sysDate"), "3");
                // Limit "0" keeps the two decimal digits here so the commission and travel seize
                // amounts can be summed before rounding.
                seizeA = getDSTAmount(9, commission, "0", seizeRate);
                if(M.cmps(seizeA,"0")>0){
                	tmpStr=seizeRate;
                }                
			}
            System.out.println("Sunee..BlRteFindSM..Commission SeizeAmount "+commission+" "+seizeA+" "+seizeRate);
            
			if (M.cmps(rrtetotRec.get("travel"), "0") > 0) {
				// If a commission seize rate was applied it is now taken out of the budget, e.g.
				// 95 - 020 leaves 75 for the travel seize.
				DSTType = M.subnum(DSTType, tmpStr);
				tmpStr = "000";
				String seizeRateTmp = getDSTRate(rrtetotRec.get("salesID"), DSTType, "S",
						rrtetotRec.get("sysDate"), "5");
				String amountSeizeTmp = getDSTAmount(9, rrtetotRec
						.get("travel"), "0", seizeRateTmp);
				if (M.cmps(amountSeizeTmp, "0") > 0) {
					// Only a rate that produced a positive amount consumes budget; otherwise
					// tmpStr stays "000".
					tmpStr = seizeRateTmp;
					seizeA = M.setlen(M.addnum(seizeA, amountSeizeTmp), 9);
				}
				System.out.println("Sunee..BlRteFindSM..travel SeizeAmount "
						+ rrtetotRec.get("travel") + " " + amountSeizeTmp + " "
						+ seizeRateTmp);
			}
			// drop the two decimal digits, rounding up any remainder
			if (M.cmps(seizeA, "0") > 0) {
				// Positions 7-8 of the nine-digit value are the decimals; any nonzero cents raise
				// the whole amount by one, e.g. 000012301 becomes 124.
				String seizeStr = seizeA.substring(7, 9);
				seizeA = M.rshift(seizeA, 2, '0');
				if (M.cmps(seizeStr, "00") > 0) {
					seizeA = M.inc(seizeA);
					seizeA = M.setlen(seizeA, 9);
				}
			}            
            
            String depositRate="000";
            System.out.println("BlRteFindSMSubmit depositCode........."+rrtetotRec.get("depositCode"));
            if(rrtetotRec.get("depositCode").charAt(0)=='Y'){
                System.out.println("BlRteFindSMSubmit.........within Y");
                String depositLeft=isDepositY(rrtetotRec.get("salesID"),rrtetotRec.get("sysDate"));
                System.out.println("BlRteFindSMSubmit......depositLeft."+depositLeft);
                if(M.cmps(depositLeft,"0")>0){
                    // Budget left after tax and applied seize rates; getDSTRate lowers the deposit
                    // rate to it if the date-based rate is higher.
                    String balanceRate=M.subnum(DSTType,tmpStr);
                    System.out.println("Sunee..BlRteFindSM..balanceRate "+balanceRate+" "+"000");
                    depositRate=getDSTRate(rrtetotRec.get("salesID"),balanceRate,"D",rrtetotRec.get("sysDate"),"");
                    // Length 7 drops the decimals and caps the deposit at the remaining allowance
                    // from isDepositY.
                    depositA=getDSTAmount(7,commission,depositLeft,depositRate);
                }
            }
            System.out.println("BlRteFindSMSubmit......depositAmount."+depositA+" "+depositRate);
            
            Record rrte4totRec=rrte4tot.copy();
            rrte4totRec.set("taxAmount",taxA);
			rrte4totRec.set("seizeAmount",seizeA);
			rrte4totRec.set("depositAmount", depositA);
			rrte4totRec.set("debtAmount", KeepDebt);
			System.out.println("Sunee..BlRteFindSM..depositAmount "+depositA+" "+depositRate+" "
					+rrtetotRec.get("depositCode")+" "+seizeA);
			outVec.addElement(rrte4totRec.getBytes());

		 }
		System.out.println("BlRteFindSMSubmit....."+outVec.size());
		 return outVec;
	 }
    /**
     * Sums deposits already taken for the sales ID across five files and returns how much of the
     * 40000 ceiling remains as seven digits, or all zeros when it is reached. The file names take
     * the first four characters of sysDate, or the first six for tsum.
     */
    public String isDepositY(String salesID,String sysDate)throws Exception{
    	System.out.println("isDepositY....salesincome....Start.");
    	String total = "0000000";
		Mrecord sincome = CFile.opens("salesincome" 
								+ sysDate.substring(0, 4) + "@cbranch");
				
    	System.out.println("isDepositY....salesincome....After open.");
    	// Each scan positions on the key with equal, then walks next() while the sales ID still
    	// matches, so records for one ID must sit together in that key order.
    	sincome.start(2);
    	System.out.println("isDepositY....salesincome....After start.");
		boolean found = sincome.equal(salesID);
		System.out.println("isDepositY....salesincome....After equal");
	    while (found){
	    	total = M.addnum(sincome.get("deductAmount"),total);
			found = sincome.next() && salesID.compareTo(sincome.get("salesID"))==0;
		}
		System.out.println("isDepositY....salesincome....Read end ");
		sincome.close();
    	System.out.println("isDepositY....salesincome....."+total);
	       	
		Mrecord sumAccept = CFile.opens("sum"+sysDate.substring(0, 4)
				+ "@cbranch");
		sumAccept.start(2);
		found = sumAccept.equal(salesID);
		while (found) {
			// Only entries whose updateStatus is 'N' are counted; salesincome above counts every
			// matching row.
			if (sumAccept.get("updateStatus").charAt(0) == 'N')
				total = M.addnum(sumAccept.get("deposit"), total);
			found = sumAccept.next()
					&& salesID.compareTo(sumAccept.get("salesID")) == 0;
		}
		sumAccept.close();
		System.out.println("isDepositY....salesincome+sum....." + total);
		Mrecord tsum = CFile.opens("tsum" + sysDate.substring(0, 6)
				+ "@cbranch");
		tsum.start(1);
		found = tsum.equal(salesID);
		while (found) {
			if (tsum.get("updateStatus").charAt(0) == 'N')
				total = M.addnum(tsum.get("depositAmount"), total);
			found = tsum.next()
					&& salesID.compareTo(tsum.get("salesID")) == 0;
		}
		tsum.close();
		System.out.println("isDepositY....salesincome+sum+tsum....." + total);
		Mrecord version = CFile.opens("summaryvoucher" + "@cbranch");
		version.start(3);
		// These voucher files are matched on superSalesID, and both updateStatus and recordStatus
		// must be 'N'.
		found = version.equal(salesID);
		while (found) {
			if (version.get("updateStatus").charAt(0) == 'N'
					&& version.get("recordStatus").charAt(0) == 'N')
				total = M.addnum(version.get("depositAmount"), total, 2);
			found = version.next()
					&& salesID.compareTo(version.get("superSalesID")) == 0;
		}
		version.close();
		
		System.out
				.println("isDepositY....salesincome+sum+tsum+summaryvoucher....."
						+ total);
		Mrecord universalVersion = CFile.opens("ulsummaryvoucher"
				+ "@universal");
		universalVersion.start(3);
		found = universalVersion.equal(salesID);
		while (found) {
			if (universalVersion.get("updateStatus").charAt(0) == 'N'
					&& universalVersion.get("recordStatus").charAt(0) == 'N')
				total = M.addnum(universalVersion.get("depositAmount"), total, 2);
			found = universalVersion.next()
					&& salesID.compareTo(universalVersion.get("superSalesID")) == 0;
		}
		universalVersion.close();
		
		System.out	.println("isDepositY....salesincome+sum+tsum+summaryvoucher+ulsummatyviucher....."+total);

		// remaining deposit up to a ceiling of 40000
		String depositLeft = M.rshift(M.setlen(M.undot(total),7),2,'0');
	    if (M.cmps(depositLeft,"40000")<0)
	    	return M.setlen(M.subnum("40000",depositLeft),7);
	    else    
			return "0000000";
	}		
    
	/**
	 * taxRate here is the remaining budget, not a tax rate, except for type "T", which returns
	 * before the cap and ignores it; unknown types give "000".
	 */
	public String getDSTRate(String salesID, String taxRate, String type
							,String sysDate,String value){
	  	String dstRate = "000";
	    switch(type.charAt(0)){
	      case 'D':
	   		dstRate = getDepositRate(sysDate);			
				break;
	      case 'S':
	   		dstRate = getSeizeRate(salesID,value);
				break;
	      case 'T':
	   		return getTaxRate(sysDate,salesID,value);
	    }

   		if (M.cmps(M.setlen(taxRate,3),dstRate)<0)
   			dstRate = taxRate;
		   System.out.println("getDSTRate....."+taxRate+" "+dstRate);
   		return dstRate;
   }
	/**
	 * Apart from the all-zero check, rate is unused: the amount is val times 0.028 kept to three
	 * decimals, which are then dropped, e.g. 1000.00 gives 28.
	 */
	public String getBrokerTax(int len,String val,String rate){
		if (M.itis(rate,'0'))
    	return M.clears('0',len);
    String dstAmount = "0";
   	dstAmount = M.undot(M.multiply(val,"0.028",3));
   	dstAmount = M.setlen(dstAmount,len);
   	dstAmount = M.rshift(dstAmount,3,'0');
		return dstAmount;
	}
	/**
	 * rate is a three-digit percentage turned into a fraction with two decimal places, e.g. "005"
	 * on 1000.00 gives 50.00; len selects the rounding and capping rule below.
	 */
	public String getDSTAmount(int len,String val,String limitAmount
														,String rate){
   	if (M.itis(rate,'0'))
    	return M.clears('0',len);
    String dstAmount = "0";
   	dstAmount = M.undot(M.multiply(val,M.endot(rate,2),2));
   	dstAmount = M.setlen(dstAmount,len);

   	switch (len){
   		case 7 :
   				// Drops the decimals by truncation, then caps at limitAmount, so with len 7 the
   				// limit must be numeric.
   				dstAmount = M.rshift(dstAmount,2,'0');
   				if (M.cmps(dstAmount,limitAmount)>0)
   					dstAmount = limitAmount;
				 	break;
   		case 9 :
   			// Decimals are rounded up only when limitAmount starts with '1'; otherwise the two
   			// decimal digits are kept in the nine-digit result.
   			if(limitAmount.charAt(0)=='1'){
   				String dot = M.setlen(dstAmount,len);
   				String tmp = dot.substring(len-2,len);
   				dstAmount = M.rshift(dot,2,'0');
   				if (M.cmps(tmp,"00")>0)
   					dstAmount=M.inc(dstAmount);
   			}
   			dstAmount = M.setlen(dstAmount,len);
				 	break;
   		case 10:
		   // Length 10 and any other length just truncate the two decimals.
		   default : 	dstAmount = M.rshift(dstAmount,2,'0');
				 	break;
   	}
		return dstAmount;
   }
	public String getDepositRate(String sysDate){
   	// Inside this fixed date range the deposit rate is 010; any other date gives 005.
   	if (M.cmps(sysDate,"24800101")>=0 && M.cmps(sysDate,"25420430")<=0)
   		return "010";
	    return "005";
 	}

	/**
	 * Sales IDs starting C799 or C798 always get 010 here, whether or not they are brokers.
	 */
	public String getTaxRate(String sysDate,String salesID,String commission){
	    if (salesID.substring(0,4).compareTo("C799")==0
                || salesID.substring(0,4).compareTo("C798")==0) {
			return "010";     
		}
		String taxRate = "000";
		boolean checkTax = true;
		System.out.println("Get Tax Rate......");
		// In period "01" (the two characters after the first four) the file is skipped and the
		// amount brackets below always apply.
		if(sysDate.substring(4,6).compareTo("01")!=0)
		try{
			System.out.println("Get Tax Rate .. Before open taxrate");
			Mrecord MrecTaxtmp = CFile.opens("taxrate@cbranch");
			System.out.println("Get Tax Rate .. After open taxrate");
			// A file rate is used only when taxStatus is 'N' and printStatus is 'P' or 'Y'; a
			// failed open or read is ignored and falls through to the brackets.
			if (MrecTaxtmp.equal(salesID)&&
			MrecTaxtmp.get("taxStatus").charAt(0)=='N'&&
			(MrecTaxtmp.get("printStatus").charAt(0)=='P'||
					MrecTaxtmp.get("printStatus").charAt(0)=='Y')){

				System.out.println("Get Tax Rate .. within getequal taxrate");
				taxRate = M.setlen(MrecTaxtmp.get("taxRate"),3);
				checkTax = false;
			}    
			System.out.println("Get Tax Rate .. before close taxrate");
			MrecTaxtmp.close();
			 System.out.println("Get Tax Rate .. after close taxrate");
		}catch(Exception e){}

		if(checkTax){
			// Bracket example: a gross of 20000 is over 15000 but not over 25000, so it gets 007.
			if (M.cmps(commission,"15000")<=0)
				taxRate = "005";
			else if (M.cmps(commission,"25000")<=0)
				taxRate = "007";
			else taxRate = "010";
		}

		System.out.println("Get Tax Rate .. END");
		return taxRate;
	}

	/**
	 * Returns true unless, outside period "01", a qualifying taxrate record holds a rate of zero;
	 * no record or a read error also gives true.
	 */
	public boolean taxRateOK(String salesID,String sysDate){

		boolean checkTax = true;	

		String taxRate = "0";
		System.out.println("Get Tax Rate......");
		if (sysDate.substring(4,6).compareTo("01")!=0)
			try{
				System.out.println("Get Tax Rate .. Before open taxrate");
				Mrecord MrecTaxtmp = CFile.opens("taxrate@cbranch");
				System.out.println("Get Tax Rate .. After open taxrate");
				if (MrecTaxtmp.equal(salesID)&&
				MrecTaxtmp.get("taxStatus").charAt(0) == 'N'&&
				(MrecTaxtmp.get("printStatus").charAt(0) == 'P'||
				MrecTaxtmp.get("printStatus").charAt(0) == 'Y')) {

					System.out.println("Get Tax Rate .. within getequal taxrate");
					taxRate = M.setlen(MrecTaxtmp.get("taxRate"), 3);                               
					System.out.println(" taxRate :  " + taxRate);
					checkTax = (M.cmps(taxRate, "0") > 0);
				}    
				System.out.println("Get Tax Rate .. before close taxrate");
				MrecTaxtmp.close();
				System.out.println("Get Tax Rate .. after close taxrate");
			}catch(Exception e){
			}
	
		return checkTax;           			
	}
	
	
	/**
	 * Key is the sales ID followed by a one-character kind, "3" for commission or "5" for travel;
	 * a missing record or any error gives "000".
	 */
	public String getSeizeRate(String salesID,String type){

		String seizeRate = "000";
		try{
			System.out.println("seizeRate....before open");
			Mrecord MrecSeizetmp = CFile.opens("salesseize@cbranch");
			System.out.println("seizeRate....After open");
			if (MrecSeizetmp.equal(salesID+type)){
				System.out.println("seizeRate....within equal");
				seizeRate = MrecSeizetmp.get("percentSeize");
			}    
			System.out.println("seizeRate....before close");
			MrecSeizetmp.close();
			System.out.println("seizeRate....after close");
		}catch(Exception e){}

		return seizeRate;
	}
	
	/**
	 * True only when the distributor record exists and its type starts with 'B'; errors are
	 * printed and give false.
	 */
	public boolean isBroker(String salesID){
		boolean ret=false;
  	try{
		Mrecord distril = CFile.opens("distributor@cunderwrite");
		if(distril.equal(salesID)){
			if(distril.get("type").charAt(0)=='B'){
				ret = true;
			}else{
				ret = false;
			}
		}else{
			ret = false;
		}
		distril.close();
		}catch(Exception e){
			System.out.println("ERROR in isBroker:"+e.getMessage());
				ret = false;
		}
		return ret;
	}
	/**
	 * Asks the remote blsales service for the VAT rate by sales ID and the first six characters of
	 * sysDate; any nonzero status leaves "0.00", which the caller treats as no VAT.
	 */
	public String getSearchSalesVat(String salesID,String sysDate)throws Exception{

    	String pVat = "0.00";	
		String vatTime=sysDate.substring(0, 6);		
		String className = "blsales";
		String methodName = "rte.bl.sales.SearchSalesVat";				        				
		String[] param = {salesID,vatTime};
			        				
    	Result rs = PublicRte.getResult(className, methodName,param);
    	System.out.println(" Call "+className+"... "+methodName+" ------------ >>> rs.st    atus() = "+rs.status());
    	if (rs.status() == 0) {
    		pVat = (String)rs.value();
    	}
    	    	
		System.out.println("... getSearchSalesVat : "+pVat );

		return pVat;	
	}
}
