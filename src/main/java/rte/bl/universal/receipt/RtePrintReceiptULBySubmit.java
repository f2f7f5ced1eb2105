/*
 * Builds the receipt print list for one policy. It compares pay periods requested by the caller
 * with the reserved receipts already held for the policy. execute loads those reserved receipts,
 * rejects the request if any has status 'K' or a listed rpNo prefix, and pairs each requested pay
 * period with a held receipt or has new ones generated. The new ones are registered through a
 * remote task, queued for printing and joined with the held ones in retvec, ordered by pay period.
 * The instance fields carry state between execute and its helpers, so setRPS must run before any
 * call on rps or master.
 */
package rte.bl.universal.receipt;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.cfile.TempFile;
import utility.receipt.Receipt;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.ULReceipt;

/**
 * Each execute call resets newrec and retvec but reuses the other fields, so one instance should
 * serve one request at a time.
 */
public class RtePrintReceiptULBySubmit implements Task {
	String branch, typeOfPolicy, policyNo,userID,userName="";
	Vector totrp, newrec;
	RpReserved rps;
	/**
	 * Each entry is String[]{rpNo, flag, payPeriod}: "O" is a held receipt with no request date,
	 * "Q" a held receipt with a request date, and "N" a new receipt.
	 */
	Vector retvec;
	Mrecord rpqueue, rprider;
	TempFile retreceipt;
	String sysdate;
	String tpol[];
	/**
	 * 'P' by default, and it can come from the seventh parameter; execute switches it to "A" when
	 * a cancel reason among "LAX" is met.
	 */
	String flagRp="P";
	String queueFile="";
	Mrecord master,nameRec,personRec;
	public Result execute(Object paramObj) {
		System.out.println("================ RTEPRINTRECEIPT ==============");
		// Parameters are branch, typeOfPolicy, policyNo, userID and a Vector of String[] rows,
		// optionally followed by userName, flagRp and queue file name in that order.
		if (!(paramObj instanceof Object[]))
			return new Result("parameter must be {branch,typeOfPolicy,String policyNo ,String userID, Vector of String []{payPeriod,mode,seqNo,riderText,effectiveDate,sum",-1);

		Object[] parameters = (Object[]) paramObj;
		branch = (String) parameters[0];
		typeOfPolicy = (String) parameters[1];
		policyNo = (String) parameters[2];
		userID = (String) parameters[3];
		System.out.println("printrp--- 1 branch -->"+branch+"------------"+policyNo );
		Vector vpay = (Vector) parameters[4];
		// Any other length keeps the defaults: blank userName, flagRp "P" and the queue file
		// derived from the branch.
		if(parameters.length==6){
		   userName=(String) parameters[5];
		}else if(parameters.length==7){
		   userName=(String) parameters[5];
		   flagRp=(String) parameters[6];
		}else if(parameters.length==8){
		   userName=(String) parameters[5];
		   flagRp=(String) parameters[6];
		   queueFile=(String) parameters[7];
		}		
		System.out.println("printrp--- 2  branch -->"+branch+"------------"+policyNo );

		sysdate = DateInfo.sysDate();
		newrec = new Vector();
		retvec= new Vector();
		try {
			System.out.println("printrp--- 3  branch -->"+branch+"------------"+policyNo+"  "+CFile.opens("rpprintqueue@bra" + branch+"app"));
			// A blank queueFile selects the branch's own print queue file.
			if(queueFile.trim().length()==0) 	rpqueue = CFile.opens( "rpprintqueue@bra" + branch+"app");
			else  rpqueue = CFile.opens(queueFile) ; 				 
			rprider = CFile.opens("ulrprider@universal");
			nameRec=CFile.opens("name@mstperson");
			personRec=CFile.opens("person@mstperson");
			retreceipt=new TempFile(rpfield,rplen);
			retreceipt.setNoOfKey(1);
			retreceipt.setKey(0,new String[] {"payPeriod"});
			 
			System.out.println("branch -->"+branch+"------------"+policyNo );
			// totrp holds the held reserved receipts; matched entries are later taken from it by
			// searchInVector.
			totrp = searchRpServed(policyNo);
			System.out.println("totrp......................" + totrp.size());
			for (int i = 0; i < totrp.size(); i++) {
				Record rec = (Record) totrp.elementAt(i);
				   // A 'K' status rejects the whole request; the message shows the pay period,
				   // e.g. type 'I' with "256401" gives "01/2564" and other types with "122563"
				   // give "12/2563".
				   if(rec.get("currentStatus").charAt(0)=='K'){
				      String msg=M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00bd\u00d2\u00a1\u00e0\u00aa\u00e7\u00a4/\u00ba\u00d1\u00b5\u00c3\u00e0\u00a4\u00c3\u00b4\u00d4\u00b5 \u00c5\u00e8\u00c7\u00a7\u00cb\u00b9\u00e9\u00d2 \u00e3\u00ba\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8")+rec.get("rpNo")+M.stou("\u00a7\u00c7\u00b4\u00aa\u00d3\u00c3\u00d0  ");
				      if(typeOfPolicy.charAt(0)=='I'){
				         msg+=rec.get("payPeriod").substring(4)+"/"+rec.get("payPeriod").substring(0,4);				      
				      }else {
				         msg+=rec.get("payPeriod").substring(0,2)+"/"+rec.get("payPeriod").substring(2);				      
				      }
				      throw new Exception(msg);
				   }
				// The first three characters of rpNo are checked against the finance prefix list;
				// a match also rejects the request.
				if(isFinanceRp(rec.get("rpNo").substring(0,3)))
				   throw new Exception(M.stou("\u00c1\u00d5\u00e3\u00ba\u00e0\u00ca\u00c3\u00e7\u00a8\u00a2\u00cd\u00a7\u00ca\u00e8\u00c7\u00b9\u00a1\u00d2\u00c3\u00e0\u00a7\u00d4\u00b9\u00b7\u00d5\u00e8\u00be\u00d4\u00c1\u00be\u00ec\u00e4\u00c7\u00e9\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ")+rec.get("rpNo")+M.stou(" \u00a1\u00c3\u00d8\u00b3\u00d2\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a1\u00e8\u00cd\u00b9"));
				System.out.println("-------flagRp:"+flagRp+"----branch:"+branch+" rpNo:"+rec.get("rpNo")+" requestDate:"+rec.get("requestDate"));
				// With flag 'P', receipts from another branch or already carrying a request date
				// are dropped; i-- keeps the index on the element that moved into the removed
				// slot.
				if (flagRp.charAt(0) == 'P'
					&& branch.compareTo(rec.get("rpNo").substring(0, 3)) != 0) {
					totrp.removeElementAt(i--);
				}
				else if (
					flagRp.charAt(0) == 'P'
						&& rec.get("requestDate").compareTo("00000000") != 0) {
					totrp.removeElementAt(i--);
				}
			}
			System.out.println("bingo............................yeehaw........");
			// Must run before the pay-period loop, because the loop calls rps and moveNewRecToTemp
			// reads master.
			setRPS();
			System.out.println("bingo............................yeehaw........");

			Record rpserved = null, tempRec = null;
			String premium ="";
			// j is advanced inside the rider-grouping loop below
			for (int j = 0; j < vpay.size();) {
				tpol = (String[]) vpay.elementAt(j);
				String payPeriod = tpol[0];
				String mode = tpol[1];
				String effectiveDate = tpol[4];
				String sumassured = tpol[5];
				String reasonToCancel=" ";
				if(tpol.length==7) reasonToCancel=tpol[6];
				String extraPrem = "0";
				String suspense = "0";
				Vector vecrider = new Vector();
				System.out.println("bingo............................yeehaw........");
				// Consecutive rows with the same payPeriod form one group of rider texts; a
				// seven-column row whose cancel reason differs from the group's first row ends the
				// group early.
				while (payPeriod.compareTo(tpol[0]) == 0) {
					System.out.println("tpol [3] ======="+tpol[3]);
					vecrider.addElement(tpol[3]);
					premium=tpol[3];
					if (++j >= vpay.size())
						break;
					tpol = (String[]) vpay.elementAt(j);
					if(tpol.length==7&&tpol[6].compareTo(reasonToCancel)!=0)
					   break;
				}
				System.out.println("end while tpol [3] ======="+tpol[3]);
				String premAndRider[]=ULReceipt.rpriderToPremiumUL(vecrider);
				// The four parts are summed, e.g. {100, 50, 1000, 20} gives occClassExtra 150,
				// premRider 170 and prem 1170.
				String occClassExtra=M.addnum(premAndRider[0],premAndRider[1],0);
				String premRider=M.addnum(premAndRider[3],occClassExtra);
				String prem=M.addnum(premAndRider[2],premRider);
				String extra=premAndRider[3];
				System.out.println("2------totrp..............."+totrp.size());
				System.out.println("send searchInVectro-----payPeriod:"+payPeriod+" premium:"+prem+" mode:"+mode+" effectiveDate:"+effectiveDate+" vrprider.size="+vecrider.size());
				// A held receipt that matches is listed as it is; otherwise new reserved receipts
				// are generated for this pay period.
				tempRec = searchInVector(payPeriod, prem, mode, effectiveDate,vecrider);
				System.out.println(payPeriod+"   tempRec-------"+tempRec+" "+policyNo+" "+mode+" "+prem+" "+extra+" "+sumassured+"  "+vecrider.size());
				if (tempRec == null) {
					Vector tvecrp=new Vector();
					// For a zero premium, receipts are generated with mode "1" and the boolean
					// form of nextPayPeriod.
					if (M.cmps(prem, "0") == 0) {
						tvecrp = rps.nextPayPeriod(policyNo, payPeriod, "1", true);
					} else {
					   // A cancel reason found in "LAX" uses the cancel variant of nextPayPeriod
					   // and makes the later update call pass flagRp as well.
					   if(("LAX".indexOf(reasonToCancel))>=0){
					      flagRp="A";
					      tvecrp = rps.nextPayPeriod(policyNo,payPeriod,mode,effectiveDate,premAndRider,
													 sumassured,vecrider,reasonToCancel);
					   } else tvecrp = rps.nextPayPeriod(policyNo, payPeriod, mode, effectiveDate, premAndRider, sumassured, vecrider);

					}
					System.out.println("tvecrp ----------->"+tvecrp.size());
					for (int i = 0; i < tvecrp.size(); i++) {
						rpserved = (Record) tvecrp.elementAt(i);
						System.out.println("rpserved ----------->"+rpserved.get("rpNo")+"   "+rpserved.get("premium"));
						// Generated receipts with zero premium are skipped; the others are stored
						// as byte copies, and a non-blank cancel reason is prefixed with "H".
						if(M.cmps(rpserved.get("premium"),"0")!=0){
						   if(reasonToCancel.charAt(0)!=' ')
						   rpserved.set("reasonToCancel","H"+reasonToCancel);
						   newrec.addElement(rpserved.copy().getBytes());
						}
					}
				} else moveOldToTemp(tempRec);
			}
			if (newrec.size() > 0) {
				System.out.println("before RteUpdatePrintRpByRequest..........................................."+flagRp);
				Result result =null;
				// In the cancel case the last rider text seen is appended after the receipt bytes
				// and flagRp is passed as a fifth argument.
				if (("LAX".indexOf(flagRp)>=0)){ 
				   newrec.addElement(premium);
				   result = PublicRte.getResult("bluniversal","rte.bl.universal.receipt.RteUpdatePrintRpByRequestUL",new Object[] {typeOfPolicy,newrec, branch, userID,flagRp});
				}else    result = PublicRte.getResult(
						"bluniversal",
						"rte.bl.universal.receipt.RteUpdatePrintRpByRequestUL",
						new Object[] { typeOfPolicy,newrec, branch, userID });
				System.out.println("result from RteUpdatePrintRpByRequestUL........"+result.status());
				if (result.status() != 0)
					throw new Exception((String) result.value());
				// The update task returns the receipt bytes it registered, and those replace the
				// generated ones.
				newrec = (Vector) result.value();
				System.out.println("new rec ----------->" + newrec.size());
				if (newrec.size() > 0){
				   // rpserved is the last generated record, reused only as a layout buffer to
				   // decode each returned byte array.
				   moveNewRecToTemp(rpserved);
				   System.out.println("-----after moveNewRecToTemp ------");
				}
			}
		} catch (Exception e) {
			// Any failure, including the rejection messages above, returns status 1 with the
			// message, so the caller gets no partial list.
			return new Result(e.getMessage(), 1);
		}
		return new Result(retvec, 0);
	}
	String finance[]={"002","003","004","005","006","008","009",
	                  "000","931","932","933","934","935","936","937","938"};
	                  
	private boolean isFinanceRp(String rpcode){
	   for(int i=0;i<finance.length;i++){
	      if(finance[i].compareTo(rpcode)==0)return true;
	   }
	   return false;	
	}
	/**
	 * Eleven-field layout with the widths in rplen, keyed on payPeriod.
	 */
	String rpfield[] = {"rpNo", "policyNo","effectiveDate","payPeriod", "premium", "extraPrem",
	                    "currentStatus", "originalStatus","mode","unpaidyyyymm","hqtabian"};
	int rplen[] = { 12, 8, 8, 6, 9, 8,
	                 1, 1, 1, 6, 2}; 
	/**
	 * Inserts the held receipt before the first entry whose payPeriod is equal or later, so retvec
	 * stays in ascending pay-period order; with no such entry, d equals the size and the new entry
	 * goes at the end.
	 */
	private void moveOldToTemp(Record tempRec) {
		int d;
		for (d = 0; d < retvec.size(); d++) {
			String key[] = (String[]) retvec.elementAt(d);
			if (key[2].compareTo(tempRec.get("payPeriod")) < 0)
				continue;
			if (tempRec.get("requestDate").compareTo("00000000") == 0)
				retvec.insertElementAt( new String [] { tempRec.get("rpNo"),
	               "O", tempRec.get("payPeriod")}, d);
			else
				retvec.insertElementAt(new String [] { tempRec.get("rpNo"),
	               "Q", tempRec.get("payPeriod")}, d);

			break;
		}
		if (d == retvec.size())
			if (tempRec.get("requestDate").compareTo("00000000") == 0)
				retvec.insertElementAt(new String [] { tempRec.get("rpNo"),
	               "O", tempRec.get("payPeriod")}, d);
			else
				retvec.insertElementAt(new String [] { tempRec.get("rpNo"),
	               "Q", tempRec.get("payPeriod")}, d);

	}

	/**
	 * For each registered receipt this adds an "N" entry to retvec in pay-period order and inserts
	 * one print-queue row built from the receipt.
	 */
	private void moveNewRecToTemp(Record rpserved) {
		String fieldname[] = rpserved.layout().fieldName();
		System.out.println("new rec in move---->"+newrec.size());
		for (int i = 0; i < newrec.size(); i++) {
			System.out.println("put bytes newRec");
			rpserved.putBytes((byte[]) newrec.elementAt(i));
			System.out.println("rpserved in move  NEW --->"+rpserved.get("rpNo")+"   "+rpserved.get("premium"));
			int j;
			System.out.println("-----retvec.size:"+retvec.size());
			for (j=0;j<retvec.size();j++){
				System.out.println("----- in loop----");
				String key[] = (String[]) retvec.elementAt(j);
				if (key[2].compareTo(rpserved.get("payPeriod")) >= 0) {
					retvec.insertElementAt(new String[] { rpserved.get("rpNo"),
               "N", rpserved.get("payPeriod")},j );
					break;
				}
			}
			if (j == retvec.size()){
	            retvec.addElement(new String[] { rpserved.get("rpNo"),	               "N", rpserved.get("payPeriod")});

         }
			rpqueue.set('0');
			rpqueue.set("sysDate", sysdate);
			System.out.println("-----sysDate:"+sysdate);
			// A blank userName falls back to userID.
			if(userName.trim().length()==0)rpqueue.set("userName", userID);
			else rpqueue.set("userName", userName); 
			System.out.println("-----rpqueue userName:"+rpqueue.get("userName"));	
			// Fields are copied by name in layout order, leaving out the last field of the layout.
			for (int f = 0; f < fieldname.length-1; f++) {
				rpqueue.set(fieldname[f], rpserved.get(fieldname[f]));
			}
			Vector vriderText=new Vector();
			// Rider rows for this rpNo are gathered by positioning at the first key not below rpNo
			// and reading on while rpNo still matches.
			boolean result=rprider.equalGreat(rpqueue.get("rpNo"));
			while(result&&(rpqueue.get("rpNo").compareTo(rprider.get("rpNo")) == 0)){
			   System.out.println("<><> riderText<><><>"+rprider.get("riderText"));
			   vriderText.addElement(rprider.get("riderText"));
			   result=rprider.next();
			}
			if (rpqueue.get("typeOfPolicy").charAt(0) == 'U') {
				String extra=Receipt.canReduceTaxUL(vriderText);
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"+extra+"@@@@@@@@@@@@@@@@@@@@@@@@@@"+rpqueue.get("premium"));
			   // extraPrem becomes the premium minus the amount Receipt.canReduceTaxUL derives
			   // from the rider texts.
			   rpqueue.set("extraPrem", M.subnum(rpqueue.get("premium"),extra));
			   rpqueue.set("agent","");
			   if (master.equal(rpqueue.get("policyNo"))) { //หาสัญญาหลัก ถ้าเจอ set agent
			       rpqueue.set("agent","M"+master.get("insuredAge")+master.get("policyStatus1"));//set M+insuredAge+policyStatus1
			       // When the name and person records are both found, the person's sex replaces
			       // the leading "M".
			       if (nameRec.equal(master.get("nameID"))&&personRec.equal(nameRec.get("personID"))){
			          rpqueue.set("agent",personRec.get("sex")+master.get("insuredAge")+master.get("policyStatus1"));
			       }			      
			   }
			 }			
			rpqueue.insert();
		}
	}
	/**
	 * Only type 'U' is handled here; it sets both rps and master.
	 */
	private void setRPS() throws Exception {
		switch (typeOfPolicy.charAt(0)) {
			case 'U' :
				rps = new ULRpReserved();
				master = CFile.opens("universallife@universal");
				break;
		}
	}

	/**
	 * Returns the first held receipt with the same payPeriod; with a zero premium that receipt is
	 * taken out of totrp, otherwise the premium must match, and with flag 'P' the effective date
	 * must match too.
	 */
	private Record searchInVector( String payPeriod, String premium, String mode, String effectiveDate,Vector vrprider) {
		Record tempRec = null;
		for (int i = 0; i < totrp.size(); i++) {
			tempRec = (Record) totrp.elementAt(i);
			if (tempRec.get("payPeriod").compareTo(payPeriod) == 0) {
				if (M.cmps(premium, "0") == 0) { //case pay period with zero premium
					totrp.removeElementAt(i);
					return tempRec;
				}
				System.out.println("mode ====================>"+mode+"--------------------"+premium);
				System.out.println("compare effDate:"+effectiveDate+":"+tempRec.get("effectiveDate"));
				if ((M.cmps(premium,tempRec.get("premium"))==0)
				    &&(("RQ".indexOf(flagRp)>=0 )||
				    ((flagRp.charAt(0) == 'P'
				      && effectiveDate.compareTo(tempRec.get("effectiveDate")) == 0)))) {
					if (payPeriod.trim().length() == 6)
						return tempRec;
					System.out.println("before return rpNO:"+tempRec.get("rpNo"));
					return tempRec;
				}
			}
		}
		return null;
	}
	private boolean compareRiderText(String text1, String text2) {
		return false;
	}
	/**
	 * The search result holds field names at index 0, field lengths at index 1 and one byte array
	 * per receipt after that; an empty result gives an empty Vector.
	 */
	private Vector searchRpServed(String policyNo) throws Exception {
		Result result =
			PublicRte.getResult(
				"searchuniversal",
				"rte.search.universal.receipt.SearchByPolicy",
				new String[] { typeOfPolicy, policyNo, "NK", "true" });
		if (result.status() != 0)
			throw new Exception((String) result.value());
		Vector vret=new Vector();
		Vector vfield=(Vector)result.value();
		if(vfield.size()>0){
		   Rtemp rrp=new Rtemp((String[])vfield.elementAt(0),(int[])vfield.elementAt(1));
		   // Each copy detaches the record from the shared Rtemp buffer before the next putBytes
		   // overwrites it.
		   for(int i=2;i<vfield.size();i++){
		      rrp.putBytes((byte[])vfield.elementAt(i));
		      vret.addElement(rrp.copy());
		   }
		}
		return vret;
	}
}
