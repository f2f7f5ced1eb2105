/*
 * Records a renewal premium payment for a policy, then reports how the matching authorization for
 * the reason code must be handled. execute unpacks a ten-element argument array and hands it to
 * insertTransaction, which parses the premium vector and checks that the policy, name and person
 * records exist. It then inspects the policy's latest renewal authorization and writes either an
 * immediate premium transaction or a renewal transaction with its permit, fee, deduction,
 * account-value, debt and accounting entries. Which entries it writes depends on the permit flag,
 * the authorize flag and whether the submitting branch is zero. After that, searchAuthorizeTime
 * reads the authorization unit and time for the reason code, and execute returns them.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import layout.universal.Rulavyyyymmdd;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;
import utility.service.FirstYearPremium;
import utility.service.ServiceException;
import utility.support.AccDateInfo;
import utility.support.DateInfo;
import utility.ul.ULReceipt;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class InsertUlPayPremium implements Task {
	/**
	 * Server suffixes appended to file names passed to CFile.opens; serviceServer and ulServer
	 * pick the service and universal-life stores used by insertTransaction.
	 */
	private String serviceServer = "@srvservice";
	private String masterServer = "@mstpolicy";
	private String ulServer ="@universal";
	
  
  public InsertUlPayPremium() {
  }
	/**
	 * Expects an Object[] laid out as: 0 premium Vector, 1 reason code, 2 permit flag, 3 paid-by,
	 * 4 to 7 the four allowance codes, 8 authorize flag, 9 payment Vector. Returns code 0 with the
	 * two-element array from searchAuthorizeTime on success, code 2 with the message when a
	 * ServiceException rejects the request, and code -1 with the message for any other exception,
	 * including a bad cast from a wrongly shaped argument.
	 */
	public Result execute(Object o) {
		Vector fixData = new Vector();
		Vector premData = new Vector();
		Vector detailData = null;
		try {
			Object obj[] = (Object[]) o;
			premData = (Vector) obj[0];
			String reasonCode = (String) obj[1];
			String successStatus = (String) obj[2];
			String payBy = (String) obj[3];
			String allow1 = (String) obj[4];
			String allow2 = (String) obj[5];
			String allow3 = (String) obj[6];
			String allow4 = (String) obj[7];
			String authorizeStatus = (String) obj[8];
			Vector paymentData = (Vector) obj[9];
System.out.println("----------------- InsertUlPayPremium ---------------");
System.out.println("reasonCode = "+reasonCode+", permitFlag = "+successStatus+", paidBy = "+payBy+
	" allow1 = "+allow1+", allow2 = "+allow2+", allow3 = "+allow3+", allow4 = "+allow4+
	", aFlag = "+authorizeStatus);

			// All writes happen here first, so a rejection thrown inside means searchAuthorizeTime
			// is never reached.
			insertTransaction(premData,reasonCode,successStatus,payBy,allow1,allow2,allow3,allow4,authorizeStatus,paymentData);
			
			String reqManual[] = searchAuthorizeTime(reasonCode);
			
			return new Result(reqManual,0);
		}
		catch(ServiceException e) {    
System.out.println("InsertUlPayPremium error = "+e.getMessage());										
e.printStackTrace(System.out);  
			return new Result(e.getMessage(),2);
		}
		catch(Exception e) {
System.out.println("InsertUlPayPremium error = "+e.getMessage());										
e.printStackTrace(System.out);  
			return new Result(e.getMessage(),-1);
		}
	}
	
	/**
	 * Reads premVec by position: 0 head, 1 period rows, 2 benefit detail rows, 3 document rows, 4
	 * transaction data, 5 account-value rows, 6 return amount, 7 extra, 8 COI and policy fee.
	 * Indexes above 8 fall through the switch untouched, and missing trailing elements leave the
	 * defaults declared below. Element 0 must be present, because an empty policyType makes the
	 * charAt(0) in the later file switch throw.
	 */
	public void insertTransaction(Vector premVec,String reasonCode, String permitFlag, String paidBy, 
			String allow1, String allow2, String allow3,String allow4, String aFlag, Vector paymentVec) throws Exception { 
		Mrecord r1 = null;
		Mrecord r2 = null;
		Mrecord r3 = null;
		Mrecord r4 = null;
			
		String policyType = "";
		String policyNo = "";
		// Zero-filled placeholders; later code tests them with M.itis(value,'0') to decide whether
		// a real value was supplied.
		String issueDate = M.clears('0',8);
		String policyID = "";
		String dCoi = "0";
		String dPf = "0";
		String transactionTime = "";
		String userID = "";
		String firstServeRecord = "";
		String lastServeRecord = "";
		String feeFlag = "";
		String totalAV = "0";
		String totalPT = "0";
		String submitBranch = "";
		String submitNo = M.clears('0',12);
		String transactionType = "";    
		String payStatus = "";
		String zeroDateC = M.clears('0',8);
		String zeroDateD = M.clears('0',8);
		String masterName = "@mstpolicy";
		String phRequire = "N";
		String documentHIV = "N";
		String needPC50 = "0";
		String allowPC20 = "NNN";
		String allowHIV = "N";
		String periodPremium = "0";
		String periodInterest = "0";
		String allowPC50 = "N";
		String premFA = "";
		String premRA = "";
		String premPA = "";
		String premPRA = "";
		String paymentType = "B";
		String totalPremium = "0";
		String specialFA = "";
		String prvDate = M.clears('0',8);
		String dueDate = M.clears('0',8);
		String accountType = "B";
		String documentUL = "N";
		String allowUL = "N";
		String allowOT = "N";
		
		Vector detailVec = new Vector();
		Vector periodVec = new Vector();
	
		// accDate is part of the name of every daily file opened below (ulav, ulfee, uldeductcoi,
		// uldebt, ure), so all rows of one call land in the same accounting-day files.
		String sysDate = DateInfo.sysDate();
		String accDate = AccDateInfo.checkAccDate(sysDate);

System.out.println("------------------------ I N S E R T UL  P A Y  P R E M I U M ----------------------");
System.out.println("premVec = "+premVec.size());	
		for (int i = 0; i < premVec.size(); i++) {
			switch (i) {
				case 0:  // head
					String str[] = (String[]) premVec.elementAt(i);
for (int j = 0; j < str.length; j++) System.out.println("a = "+j+", v0 data = "+str[j]);					
					// Head fields 0 to 3 and 5 are mapped; transactionType set here is overwritten
					// if element 4 is present.
					policyType = str[0];
					policyNo = str[1];
					transactionType = str[2];
					payStatus = str[3];
					feeFlag = str[5];
					break;
				case 1: // period
					// The four premium fields are reset to four zeros each time the period element
					// is read, so rows that are not selected leave them at that placeholder.
					premFA = M.clears('0',4);
					premRA = M.clears('0',4);
					premPA = M.clears('0',4);
					premPRA = M.clears('0',4);
					periodVec = (Vector) premVec.elementAt(i);
System.out.println("periodVec size = "+periodVec.size());					
					for (int j = 0; j < periodVec.size(); j++) {
						String str1[] = (String[]) periodVec.elementAt(j);
System.out.println("============================================================");					
for (int k = 0; k < str1.length; k++) System.out.println("k = "+k+", data = "+str1[k]);					
						// Only rows whose column 10 starts with 'Y' count, and dueDate ends as
						// column 0 of the last such row. Column 6 starting with 'A' routes the
						// amount to PA/PRA, otherwise to FA/RA. Row 0 sets both fields of its
						// pair, later rows update only PRA or RA, so PA/FA hold row 0's amount and
						// PRA/RA the last selected row's.
						if (str1[10].charAt(0)=='Y') {
							dueDate = str1[0];
							if (j==0) {
								if (str1[6].charAt(0)=='A') {
									premPA = str1[1];
									premPRA = str1[1];
								}
								else {
									premFA = str1[1];
									premRA = str1[1];
								}
							}
							if (str1[6].charAt(0)=='A') {
								premPRA = str1[1];
							}
							else {
								premRA = str1[1];
							}
							// Columns 3 to 7 of every selected row accumulate into one running
							// total; for example two selected rows whose columns sum to 120 and 80
							// leave totalPremium and periodPremium at 200.
							totalPremium = M.addnum(M.addnum(M.addnum(M.addnum(M.addnum(totalPremium,str1[3]),str1[4]),str1[5]),str1[6]),str1[7]);
							periodPremium = totalPremium;
							periodInterest = "0";
						}
					}
					break;
				case 2: // benefit
					// The benefit rows are kept whole for the persist calls and for the
					// first-year/renewal split in the accounting block.
					detailVec = (Vector) premVec.elementAt(i);
System.out.println("detailVec size = "+detailVec.size());					
					if (detailVec.size()!=0) {
						String str2[] = (String[]) detailVec.elementAt(0);
					}
					break;
				case 3: // document									
					Vector documentVec = new Vector();
					documentVec = (Vector) premVec.elementAt(i);
					
System.out.println("--------------------- DOCUMENT -------------------------");					
					for (int j = 0; j < documentVec.size(); j++) {
						String str4[] = (String[]) documentVec.elementAt(j);
System.out.println("----------- data j = "+j);									
for (int k = 0; k < str4.length; k++) System.out.println("k = "+k+", data[k] = "+str4[k]);										
						// Column 0 selects which flag the row sets and column 2 is copied into it.
						// For UL medical ('1') and HIV ('2'), a 'Y' with column 3 'N' sets the
						// matching allow flag. An allowance code of "33" or "34" in any of the
						// four allow parameters sets it regardless.
						switch (str4[0].charAt(0)) {
							case '0':
								phRequire = str4[2];
								break;
							case '1':
								documentUL = str4[2];
								if (documentUL.charAt(0)=='Y') {
									if (str4[3].charAt(0)=='N') {
										allowUL = "Y";
									}									
								}
								if (allow1.equals("33")||allow2.equals("33")||allow3.equals("33")||allow4.equals("33")) {
									allowUL = "Y";
								}
								break;
							case '2':    // HIV
								documentHIV = str4[2];
								if (documentHIV.charAt(0)=='Y') {
									if (str4[3].charAt(0)=='N') {
										allowHIV = "Y";
									}
								}
								if (allow1.equals("34")||allow2.equals("34")||allow3.equals("34")||allow4.equals("34")) {
									allowHIV = "Y";
								}
								break;
							case '3':
								needPC50 = str4[2];
								// For type 'I' policies the PC50 requirement from the document row
								// is discarded.
								if (policyType.charAt(0)=='I') {
									needPC50 = "0";
								}
								// allowPC20 is a three-position Y/N flag; column 3 values '2', '5'
								// and '6' each switch on a different single position, any other
								// value leaves all three 'N'.
								allowPC20 = "NNN";   
System.out.println("document 1 = "+str4[3]+", needPC50 = "+needPC50);									
								if (str4[3].charAt(0)=='2') {
									allowPC20 = "NYN";
								}
								else if (str4[3].charAt(0)=='5') {
									allowPC20 = "YNN";
								}
								else if (str4[3].charAt(0)=='6') {
									allowPC20 = "NNY";
								}
System.out.println("document 2 = "+allowPC20);									
								// Allowance code "22" in any parameter sets allowPC50; the
								// approved path below can also set it from the stored
								// authorization.
								if (allow1.equals("22")||allow2.equals("22")||allow3.equals("22")||allow4.equals("22")) {
									allowPC50 = "Y";
								}
System.out.println("allowPC50 = "+allowPC50);									
								break;
							default:
								break;
						}
					}
					break;
				case 4: // fix data
					str = (String[]) premVec.elementAt(i);
					transactionType = str[0];
					transactionTime = str[1];
						
					// An all-zero transaction time is rejected as a ServiceException, which
					// execute reports with result code 2.
					if (M.itis(transactionTime,'0')) {
						throw new ServiceException(M.stou("\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00e4\u00b4\u00e9\u00c3\u00d0\u00ba\u00d8\u00e0\u00c7\u00c5\u00d2\u00b7\u00d3\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3"));
					}						
System.out.println("transactionTime = "+transactionTime);  					
					userID = str[2];
					submitBranch = str[3];
					break;
				case 5: // dAVTotal
					Vector avVec = (Vector) premVec.elementAt(i);
					
					// Column 0 of every account-value row is summed; a non-zero total with an
					// approved flag later triggers the force and debt handling.
					for (int j = 0; j < avVec.size(); j++) {
						String str5[] = (String[]) avVec.elementAt(j);
						
						totalAV = M.addnum(totalAV,str5[0]);
					}					
					break;
				case 6: // dPT
					str = (String[]) premVec.elementAt(i);
					// A non-zero totalPT outside the permit path later drives the return cash
					// value postings.
					totalPT = str[0];
					break;
				case 7: // extra
					str = (String[]) premVec.elementAt(i);
break;
				case 8: // dCoi, dPF
					str = (String[]) premVec.elementAt(i);
					dCoi = str[0];
					dPf = str[1];
System.out.println("InsertUlPayPremium dCoi = "+dCoi+", dPf = "+dPf);						
					break;
			}		
		}
		
		// The policy-type letter, upper or lower case, picks the master file: I, O and W read
		// their master files on masterName, U reads the universal-life file. Any other letter
		// leaves r1 null, so the lookup below throws and execute returns -1.
		switch (policyType.charAt(0)) {
			case 'i': case 'I':
				r1 = CFile.opens("indmast"+masterName);
				break;
			case 'o': case 'O':
				r1 = CFile.opens("ordmast"+masterName);
				break;
			case 'w': case 'W':
				r1 = CFile.opens("whlmast"+masterName);
				break;
			case 'u': case 'U':
				r1 = CFile.opens("universallife"+ulServer);
				break;									
		}			
		r2 = CFile.opens("name@mstperson");
		r3 = CFile.opens("person@mstperson");
		
		// The three lookups chain policy to nameID to personID; each miss raises a plain
		// Exception, reported as -1 rather than 2.
		if (!r1.equal(policyNo)) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00cb\u00c5\u00d1\u00a1\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec"));
		}	
		if (!r2.equal(r1.get("nameID"))) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00aa\u00d7\u00e8\u00cd - \u00ca\u00a1\u00d8\u00c5"));
		}
		if (!r3.equal(r2.get("personID"))) {	
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00ba\u00d8\u00a4\u00a4\u00c5"));
		}
		
		// Account Type
		if (M.itis(submitBranch,'0')) {
			// The same all-zero submitBranch test also switches paymentType to "F" and makes the
			// old statuses come from the current policy statuses.
			accountType = "H";
		}			
		// The account and statement helpers are created once and shared by the return cash value,
		// COI/fee and debt steps.
		UlAccount account = new UlAccount(accountType,policyType.toUpperCase(),accDate);	
		
		UlStatement statement = new UlStatement();

System.out.println("permitFlag = "+permitFlag+", aFlag = "+aFlag+", policyType = "+policyType);		
		Mrecord rAuth = CFile.opens("svauthorizedtrans"+serviceServer);
		
		// r4 first holds the type-specific repermit file, read for the committed premium; it is
		// reassigned to ulforce and returncv further down.
		r4 = CFile.opens(policyType.toLowerCase()+"repermit"+serviceServer);

		// position on the latest authorization record of this policy
		boolean pass = false;
		// The "99999999" suffix sorts after any date in this policy's keys, so equalGreat lands
		// past its last record and previous() steps back onto it. If no key is that large, last()
		// takes the file's final record. Either way the cursor may sit on another policy's record,
		// which is why the next test checks serviceType, policyType and policyNo.
		if (rAuth.equalGreat("RE"+policyType.toUpperCase()+policyNo+"99999999")==false) {
			pass = rAuth.last();
		}
		else {
			pass = rAuth.previous();
		}
System.out.println("requestDate = "+rAuth.get("requestDate")+", status = "+rAuth.get("authorizedStatus")+", policyNo = "+rAuth.get("policyNo"));
		if ((pass)&&(rAuth.get("serviceType").equals("RE")) && (rAuth.get("policyType").equals(policyType.toUpperCase()))&&(rAuth.get("policyNo").equals(policyNo))) {
			if (rAuth.get("authorizedStatus").charAt(0)=='Y') {
				prvDate = rAuth.get("requestDate");
			}
			
			// Flag 'N' is a new request: a request already made today is refused. An authorized
			// record whose transactionDate is still zero is refused, with a longer message when it
			// came from the same branch. Statuses 'R' and 'W' are refused. A 'Y' record with a
			// transaction date sets prvDate and lets the request through, and any other status
			// passes unchanged.
			if (aFlag.charAt(0)=='N') {
				if (rAuth.get("requestDate").equals(sysDate)) {
					throw new ServiceException(M.stou("\u00c7\u00d1\u00b9\u00b9\u00d5\u00e9\u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00a8\u00d2\u00a1\u00ca\u00d2\u00a2\u00d2 ")+rAuth.get("requestBranch")+M.stou(" \u00c1\u00d2\u00e1\u00c5\u00e9\u00c7"));
				}
				
				switch (rAuth.get("authorizedStatus").charAt(0)) {
					case 'Y':
						if (M.itis(rAuth.get("transactionDate"),'0')) {
System.out.println("requestBranch = "+rAuth.get("requestBranch")+", submitBranch = "+submitBranch);							
							if (rAuth.get("requestBranch").equals(submitBranch)) {
								throw new ServiceException(M.stou("\u00ca\u00d2\u00a2\u00d2 ")+rAuth.get("requestBranch")+M.stou(" \u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7 \u00e0\u00c1\u00d7\u00e8\u00cd\u00c7\u00d1\u00b9\u00b7\u00d5\u00e8 ")+DateInfo.formatDate(1,rAuth.get("requestDate"))+M.stou(" \u00e1\u00c5\u00d0\u00ca\u00b9\u00ad.\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7 \u00e3\u00cb\u00e9\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3\u00b7\u00d5\u00e8\u00cb\u00d1\u00c7\u00a2\u00e9\u00cd\u00a4\u00d3\u00ca\u00d1\u00e8\u00a7\u00e3\u00cb\u00e9\u00aa\u00d3\u00c3\u00d0\u00e0\u00ba\u00d5\u00e9\u00c2\u00a8\u00d2\u00a1\u00ba\u00c3\u00d4\u00a1\u00d2\u00c3"));								
							}
							throw new ServiceException(M.stou("\u00ca\u00d2\u00a2\u00d2 ")+rAuth.get("requestBranch")+M.stou(" \u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7 \u00e0\u00c1\u00d7\u00e8\u00cd\u00c7\u00d1\u00b9\u00b7\u00d5\u00e8 ")+DateInfo.formatDate(1,rAuth.get("requestDate"))+M.stou(" \u00e1\u00c5\u00d0\u00ca\u00b9\u00ad.\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7"));								
						}
						prvDate = rAuth.get("requestDate"); 
						break;
					case 'R':
						throw new ServiceException(M.stou("\u00ca\u00d2\u00a2\u00d2 ")+rAuth.get("requestBranch")+M.stou(" \u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7 \u00e0\u00c1\u00d7\u00e8\u00cd\u00c7\u00d1\u00b9\u00b7\u00d5\u00e8 ")+DateInfo.formatDate(1,rAuth.get("requestDate")));																									
					case 'W':
						throw new ServiceException(M.stou("\u00ca\u00d2\u00a2\u00d2 ")+rAuth.get("requestBranch")+M.stou(" \u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7 \u00e0\u00c1\u00d7\u00e8\u00cd\u00c7\u00d1\u00b9\u00b7\u00d5\u00e8 ")+DateInfo.formatDate(1,rAuth.get("requestDate"))+M.stou(" \u00e1\u00c5\u00d0\u00ca\u00b9\u00ad.\u00a1\u00d3\u00c5\u00d1\u00a7\u00b4\u00d3\u00e0\u00b9\u00d4\u00b9\u00a1\u00d2\u00c3"));
				}
			}
			// Flag 'A' is an approval: code "22" on the stored request or any of its allow fields
			// turns on allowPC50 only when no PC20 option was chosen. For type 'U' the UL, HIV and
			// interest allow flags are replaced by those on the urepermit record when one exists.
			if (aFlag.charAt(0)=='A') {
				if ((rAuth.get("requestReason").equals("22"))||(rAuth.get("allow1").equals("22"))||(rAuth.get("allow2").equals("22"))||(rAuth.get("allow3").equals("22"))||(rAuth.get("allow4").equals("22"))) {
					if (allowPC20.equals("NNN")) {
						allowPC50 = "Y";
					}
				}

				if (policyType.charAt(0)=='U') {
				
					r2 = CFile.opens("urepermit"+serviceServer);
					if (r2.equal(policyNo)) {
						allowUL = r2.get("allowMed");
						allowHIV = r2.get("allowHIV");
						allowOT = r2.get("allowInterest");
					}				
				}
			}
		}
		
		String forceAuto = "N";
System.out.println("permitFlag = "+permitFlag+", aFlag = "+aFlag+", userID = "+userID+", reasonCode = "+reasonCode);		
		// A permitted new request writes a branch authorization row stamped with today's date.
		// Reason "53" switches the code to "RD" and copies bookNo from a "CD" authorization of
		// this policy dated today; otherwise bookNo stays six zeros.
		if ((permitFlag.charAt(0)=='P')&&(aFlag.charAt(0)=='N')) {
			String bookNo = M.clears('0',6);
			String authorizeCode = "RE";
			if (reasonCode.equals("53")) {
				authorizeCode = "RD";
				if (rAuth.equal("CD"+policyType.toUpperCase()+policyNo+sysDate)) {
					bookNo = rAuth.get("bookNo");
				}
			}
System.out.println("bookNo = "+bookNo);			
			PersistBranchAuthorize pB = new PersistBranchAuthorize("I");
			pB.insert(new String[] {authorizeCode,policyType.toUpperCase(),policyNo,reasonCode,allow1,allow2,allow3,allow4,DateInfo.sysDate(),transactionTime,userID,submitBranch,bookNo,forceAuto});						
		}
		
		String transactionDate = sysDate;
		if(M.itis(submitBranch,'0')) {   
			paymentType = "F";
		}

System.out.println("payStatus = "+payStatus+", accDate = "+accDate+", policyType = "+policyType);		
		// A paid status "P" with payment type "F", which occurs only when submitBranch is all
		// zeros, writes the premium transaction and returns at once. Every later step, including
		// the force, fee, COI, debt and accounting entries, is skipped.
		if (payStatus.equals("P")&&(paymentType.equals("F"))) {
			PersistUlPmtran trigger = new PersistUlPmtran(accDate,policyType);
System.out.println("---------------- insert upmyyyymmdd -----------------------"); 
			trigger.insertPremium(policyNo,r1.get("planCode"),r1.get("effectiveDate"),r1.get("policyStatus1"),r1.get("policyStatus2"),
				r1.get("policyStatusDate1"),r1.get("policyStatusDate2"),r1.get("insuredAge"),r1.get("sum"),
				r1.get("mode"),r1.get("dueDate"),paidBy,r1.get("branch"),submitBranch,submitNo,userID,transactionTime,paymentType,
				r1.get("regularPremium"),"00","0","0",periodVec,detailVec,payStatus,true);
			return;
		}
		else {
			// Every other combination goes through the renewal-transaction trigger, which is
			// closed once the permit clean-up below is done.
			PersistUlRetran trigger = new PersistUlRetran(permitFlag,accDate,policyType,aFlag);

			String forcePolicy = "0";
			String forceChange = "0";			
			
			// An approved permit moves the existing permit data instead of building a new renewal
			// row.
			if ((permitFlag.charAt(0)=='P')&&(aFlag.charAt(0)=='A')) {
System.out.println("move file");				
				trigger.moveFile(policyType,policyNo,accDate);
			} 
			else {
System.out.println("policyType = "+policyType);
				String classID = " ";
				// Class is read only for O and U policies; other types keep a single space.
				if(policyType.toUpperCase().charAt(0)=='O' || policyType.toUpperCase().charAt(0)=='U') {
					classID = r1.get("class");
				}
				
				String comPremium = "";
				String comInterest = "";

				// An existing repermit record supplies the committed premium and interest; without
				// one the values derived from the period rows are used.
				if (r4.equal(policyNo)) {
					comPremium = r4.get("comPremium");
					comInterest = r4.get("comInterest");
				}
				else {		
					comPremium = periodPremium;
					comInterest = periodInterest;
				}
				
				String effectiveDate = r1.get("effectiveDate");
				// If no selected period row gave a due date, the master record's due date is used.
				if(M.itis(dueDate,'0')) {
					dueDate = r1.get("dueDate");
				}
				
				String oldStatus1 = r1.get("oldPolicyStatus1");
				String oldStatus2 = r1.get("oldPolicyStatus2");
				String oldStatusDate1 = r1.get("oldPolicyStatusDate1");
				String oldStatusDate2 = r1.get("oldPolicyStatusDate2");
				
				// With an all-zero submitBranch the current statuses and dates are stored as the
				// old ones, instead of the old-status fields already on the master.
				if (M.itis(submitBranch,'0')) {					
					oldStatus1 = r1.get("policyStatus1");
					oldStatus2 = r1.get("policyStatus2");
					oldStatusDate1 = r1.get("policyStatusDate1");
					oldStatusDate2 = r1.get("policyStatusDate2");
				}

				// The array is positional, so adding or moving one element shifts every later
				// field passed to trigger.insert; some values, such as documentUL and the four
				// premium fields, appear twice at different positions.
				String ureData[] = new String[] {policyNo,transactionDate,sysDate,"01",payStatus,r1.get("planCode"),effectiveDate,oldStatus1,oldStatus2,
										oldStatusDate1,oldStatusDate2,r1.get("insuredAge"),M.addnum(r1.get("regularPremium"),r1.get("topUpPremium")),r1.get("mode"),dueDate,documentUL,classID,
										M.clears('0',3),phRequire,documentUL,documentHIV,needPC50,allowPC20," ",allowUL,allowHIV,allowPC50,
										allowOT,premFA,premRA,premPA,premPRA,periodPremium,periodInterest,zeroDateC,zeroDateD,
										premFA,premRA,premPA,premPRA,comPremium,comInterest,zeroDateC,zeroDateD,"N",paymentType,paidBy,
										M.clears('0',12),r1.get("branch"),submitBranch,submitNo,userID,transactionTime," ",M.clears('0',7)};
System.out.println("---------------- insert ureyyymmdd -----------------------");
				trigger.insert(ureData,periodVec,detailVec);
			}
			
			// On approval the permit is deleted, and when an authorized request date was found its
			// authorization row gets today's transaction date.
			if (aFlag.charAt(0)=='A') {
				trigger.deletePermit(policyType,policyNo);
System.out.println("delete permit ok and requestDate = "+prvDate);				
				if (!M.itis(prvDate,'0')) {   // Update transactionDate in svauthorize permit
					PersistBranchAuthorize pB = new PersistBranchAuthorize("I");
					pB.updateTransactionDate("RE",policyType,policyNo,prvDate,transactionDate);
				}
			}				
			trigger.close();
		}
		
		
System.out.println("oldPolicyStatus1 = "+r1.get("oldPolicyStatus1")+", aFlag = "+aFlag); 

		// An approval on a policy whose old status 1 is "Y" cancels its ulforce record with reason
		// "01". The existing record is updated when the key search lands on this policy; otherwise
		// a zero-filled record is built from master fields and inserted.
		if ((r1.get("oldPolicyStatus1").equals("Y"))&&(aFlag.equals("A"))) {
			r4 = CFile.opens("ulforce"+ulServer);
			
			if ((r4.equalGreat(policyNo)) && (r4.get("policyNo").equals(policyNo))) {
				r4.set("cancelReason","01");          
				r4.set("cancelDate",sysDate);
				r4.set("userID",userID);
				r4.update();  
			}
			else {
				
System.out.println("INSERT ULFORCE");
				r4.set('0');
				r4.set("policyNo",policyNo);
				r4.set("branch",r1.get("branch"));   
				r4.set("effectiveDate",r1.get("effectiveDate"));   
				r4.set("mode",r1.get("mode"));   
				r4.set("payPeriod",r1.get("payPeriod"));            
				r4.set("cancelReason","01");          
				r4.set("cancelDate",sysDate);                          
				r4.set("userID",userID);
				r4.insert(); 
			}
		}
						
		// Return cash value handling runs only for a non-zero totalPT outside the permit flag "P".
		// It first copies this policy's "SR" account-value permit row field by field into the
		// daily ulav file, using the Rulavyyyymmdd layout names.
		if ((!M.itis(totalPT,'0')) && (!permitFlag.equals("P"))) {
			Mrecord rAV = CFile.opens("ulavpermit"+ulServer); // Permit ULAV (SR)
			Mrecord rAV1 = CFile.opens("ulav"+accDate+ulServer); 
			String[] avName = (new Rulavyyyymmdd()).layout().fieldName();
				
			if (rAV.equalGreat("SRU"+policyNo)) {
				if ((rAV.get("serviceType").equals("SR"))&&(rAV.get("policyNo").equals(policyNo))) {
					for (int i = 0; i < avName.length; i++) {				
						rAV1.set(avName[i], rAV.get(avName[i]));
					}
System.out.println("--------------------- insert ulavyyyymmdd ----------------------------");						
					rAV1.insert();
				}
			}

			r4 = CFile.opens("returncv"+ulServer);
			
			// Only a return record with a net amount above zero is stamped as received and posted
			// to the statement and account; totalPT is passed with "00" appended.
			if (r4.equal(policyType.toUpperCase()+policyNo)) {
				if (M.cmps(r4.get("netAmount"),"0")>0) {

					r4.set("receiveDate",sysDate);
					r4.set("submitBranch",submitBranch);
					r4.set("transactionType",paymentType);
					r4.set("userID",userID);
					r4.update();
					
					Mrecord rLoanPermit = CFile.opens("ullnpermit"+ulServer);
					
					if (rLoanPermit.equal("SC"+policyType.toUpperCase()+policyNo+r4.get("transactionDate")+"R")) {
						String loanPrin = M.subnum(r4.get("avAmount"),rLoanPermit.get("loanAmount"),2);
						String loanInt = M.subnum(loanPrin,rLoanPermit.get("loanInterest"),2);
					}
System.out.println("insert statement returncv = "+totalPT);												
					statement.insertReturnCV(policyNo,r1.get("effectiveDate"),r1.get("insuredAge"),totalPT+"00");
					account.returncvToAccount("I",r4.copy());
				}
			}
		}
System.out.println("aFlag = "+aFlag);

		// On approval the 200 fee is booked to the daily ulfee file when feeFlag is "Y" and either
		// the permit flag is "N" or a "RE" fee permit exists for this policy. All such fee permits
		// are then deleted. Without approval a fee permit row is written instead, for the approval
		// pass to find.
		if (aFlag.equals("A")) {	
			Mrecord rFeePermit = CFile.opens("ulfeepermit"+ulServer);
			Mrecord rFee = CFile.opens("ulfee"+accDate+ulServer);
				
			boolean recordFeePermit = false; 
			if (permitFlag.equals("P")) {
				boolean feePermitStatus = rFeePermit.equalGreat("RE"+policyType.toUpperCase()+policyNo);
				while (feePermitStatus&&(rFeePermit.get("serviceType").equals("RE"))&&(rFeePermit.get("policyNo").equals(policyNo))) {
					recordFeePermit = true;
					feePermitStatus = rFeePermit.next();
				}
			}	
			if ((recordFeePermit||(permitFlag.equals("N")))&&(feeFlag.equals("Y"))) {
				rFee.set("serviceType","RE");
				rFee.set("policyType",policyType.toUpperCase());
				rFee.set("policyNo",policyNo);
				rFee.set("transactionType","RENW");
				rFee.set("transactionDate",sysDate);
				rFee.set("premiumType","RP");
				rFee.set("premiumPayDate",sysDate);
				rFee.set("feeAmount","200");
				rFee.set("rcpNo","");
				rFee.set("considerFlag","P");
				rFee.set("dcFlag","C");
				rFee.set("referenceNo"," ");
				rFee.set("accountDate",M.clears('0',8));
				rFee.set("submitBranch",submitBranch);
				rFee.set("userID",userID);
				rFee.insert();
			}
			boolean feePermitStatus = rFeePermit.equalGreat("RE"+policyType.toUpperCase()+policyNo);
			while (feePermitStatus&&(rFeePermit.get("serviceType").equals("RE"))&&(rFeePermit.get("policyNo").equals(policyNo))) {
				rFeePermit.delete();
				feePermitStatus = rFeePermit.next();
			}
System.out.println("Insert ULFEE");
		}
		else {   // Permit
			Mrecord rFeePermit = CFile.opens("ulfeepermit"+ulServer);
			rFeePermit.set("serviceType","RE");
			rFeePermit.set("policyType",policyType.toUpperCase());
			rFeePermit.set("policyNo",policyNo);
			rFeePermit.set("transactionType","RENW");
			rFeePermit.set("transactionDate",sysDate);
			rFeePermit.set("premiumType","RP");
			rFeePermit.set("premiumPayDate",sysDate);
			rFeePermit.set("feeAmount","200");
			rFeePermit.set("rcpNo","");
			rFeePermit.set("considerFlag","P");
			rFeePermit.set("dcFlag","C");
			rFeePermit.set("referenceNo"," ");
			rFeePermit.set("accountDate",M.clears('0',8));
			rFeePermit.set("submitBranch",submitBranch);
			rFeePermit.set("userID",userID);
			rFeePermit.insert();
		}
				
		// COI and policy fee are recorded only when at least one is non-zero. Approval writes the
		// daily deduction row and posts each non-zero amount to the account; otherwise a deduction
		// permit row is written.
		if ((!M.itis(dCoi,'0'))||((!M.itis(dPf,'0')))) {
			if (aFlag.equals("A")) {
				Mrecord rCoi = CFile.opens("uldeductcoi"+accDate+serviceServer);
				rCoi.set("policyType",policyType.toUpperCase());
				rCoi.set("policyNo",policyNo);
				rCoi.set("transactionDate",sysDate);
System.out.println("InsertUlPayPremium coi = "+dCoi+", pf = "+dPf);
				rCoi.set("coi",M.addnum(dCoi,"0",2));
				rCoi.set("pf",M.addnum(dPf,"0",2));
				rCoi.set("fee","200");
				rCoi.insert();
			
				if (!M.itis(rCoi.get("coi"),'0')) {
					account.coiToAccount("I",policyNo,rCoi.get("coi"),"RP",r1.get("branch"),sysDate,submitBranch,"");
				}
				if (!M.itis(rCoi.get("pf"),'0')) {
					account.policyFeeToAccount("I",policyNo,rCoi.get("pf"),"RP",r1.get("branch"),sysDate,submitBranch,"");
				}
			}
			else {				
				Mrecord rCoi = CFile.opens("uldeductcoipermit"+serviceServer);
				rCoi.set("policyType",policyType.toUpperCase());
				rCoi.set("policyNo",policyNo);
				rCoi.set("transactionDate",sysDate);
				rCoi.set("coi",M.addnum(dCoi,"0",2));
				rCoi.set("pf",M.addnum(dPf,"0",2));
				rCoi.set("fee","200");
				rCoi.insert();
			}
		}
		
		Mrecord rForce = CFile.opens("ulforce"+ulServer);
		// With a non-zero account-value total on approval, an existing ulforce record for the
		// policy yields an "RP" account-value row for its avAmount and is then cancelled with
		// reason "01".
		if ((!M.itis(totalAV,'0')) && (aFlag.equals("A"))) {
			if ((rForce.equalGreat(policyNo)) && (rForce.get("policyNo").equals(policyNo))) {
				Mrecord rAV = CFile.opens("ulav"+accDate+ulServer);
							
				rAV.set('0');
				rAV.set("serviceType","RE");
				rAV.set("policyType",policyType.toUpperCase());
				rAV.set("policyNo",policyNo);
				rAV.set("transactionDate",sysDate);
				rAV.set("avType","RP");
				rAV.set("avAmount",rForce.get("avAmount"));
				rAV.set("avRemain","0.00");
				rAV.set("wdAmount","0.00");
				rAV.set("cmAmount","0.00");
				rAV.set("considerFlag","P");
				rAV.set("dcFlag","C");
				rAV.set("referenceNo",M.clears('0',10));
				rAV.set("accountDate",M.clears('0',8));
				rAV.set("submitBranch",submitBranch);
				rAV.insert();
				
				rForce.set("cancelDate",sysDate);
				rForce.set("cancelReason","01");
				rForce.set("userID",userID);
				rForce.update();
			}
							
			Mrecord rDebtPermit = CFile.opens("uldebtpermit"+ulServer);
			Mrecord rDebt = CFile.opens("uldebt"+accDate+ulServer);
				
			String fDebt[] = rDebtPermit.layout().fieldName();

			boolean debtPermitStatus = rDebtPermit.equalGreat(policyNo);
			// Every debt permit row of the policy is copied field by field into the daily debt
			// file with today's transaction and pay dates. "COI", "FEE" and "EPU" debts also get a
			// statement line; other debt types get none.
			while (debtPermitStatus&&(rDebtPermit.get("policyNo").equals(policyNo))) {
			 
				for (int i = 0; i < fDebt.length; i++) {
					rDebt.set(fDebt[i],rDebtPermit.get(fDebt[i]));
				}
				rDebt.set("transactionDate",sysDate);
				rDebt.set("payDebtDate",sysDate);   
				rDebt.set("submitBranch",submitBranch);   
				rDebt.insert();
				if (aFlag.equals("A")) {
					if (rDebt.get("debtType").equals("COI")) {
						statement.insertDCOI(policyNo,r1.get("effectiveDate"),r1.get("insuredAge"),rDebt.get("debtAmount")+".0000",sysDate,"RP");
					}
					else if (rDebt.get("debtType").equals("FEE")) {
						statement.insertDFEE(policyNo,r1.get("effectiveDate"),r1.get("insuredAge"),rDebt.get("debtAmount")+".0000",sysDate,"RP");
					}	
					else if (rDebt.get("debtType").equals("EPU")) {
						statement.insertDEPU(policyNo,r1.get("effectiveDate"),r1.get("insuredAge"),rDebt.get("debtAmount")+".0000",sysDate,"RP");
					}				
				}
				debtPermitStatus = rDebtPermit.next();
			}
		}
				
System.out.println("submitBranch = "+submitBranch+", aFlag = "+aFlag);				
		// Accounting entries are built only for an approved payment from a non-zero branch.
		if ((!M.itis(submitBranch,'0')) && (aFlag.equals("A"))) {
			
			// Account
			Vector txtPaymentVec = null;
			Vector txtDeductVec = null;
			txtPaymentVec = new Vector();
			txtDeductVec = new Vector();
			
			// Each payment row is widened with the policy's effective date, age and plan; submitNo
			// ends as column 7 of the last row and is used for the receipt and benefit postings.
			for (int i = 0; i < paymentVec.size(); i++) {
				String str2[] = (String[]) paymentVec.elementAt(i);
										
				txtPaymentVec.addElement(new String[] {str2[0],r1.get("effectiveDate"),r1.get("insuredAge"),r1.get("planCode"),
										str2[1],str2[2],str2[3],str2[4],M.addnum(str2[5],"0",4),str2[6],str2[7]});
				submitNo = str2[7];
			}
			
			String debtAV = "0";
			// The force record's account value, when present, is reported as the debt amount;
			// otherwise debtAV stays "0".
			if (rForce.equalGreat(policyNo) && rForce.get("policyNo").equals(policyNo)) {
				debtAV = M.addnum(rForce.get("avAmount"),"0",4);	
			}
			
System.out.println("dCoi = "+dCoi+", dPF = "+dPf);				
			// Only non-zero COI and fee amounts become deduction rows, tagged "COI" and "FEE".
			if (!M.itis(dCoi,'0')) {
				txtDeductVec.addElement(new String[] {"COI",M.addnum(dCoi,"0",4)});
			}
			if (!M.itis(dPf,'0')) {
				txtDeductVec.addElement(new String[] {"FEE",M.addnum(dPf,"0",4)});
			}		
			try {
				String firstYearPrem = "0";
				String renewalPrem = "0";
				String tpFirstYearPrem = "0";
				String tpRenewalPrem = "0";
				String firstRiderPrem = "0";
				String renewalRiderPrem = "0";
				String firstExtraPrem = "0";
				String renewalExtraPrem = "0";
				String firstPhAccount = "0";
				String renewalPhAccount = "0";
				String firstUlAccount = "0";
				String renewalUlAccount = "0";
				String tpFirstPhAccount = "0";
				String tpRenewalPhAccount = "0";
				String tpFirstUlAccount = "0";
				String tpRenewalUlAccount = "0";
				
				String blankDate = M.clears('0',8);
				String policyLoan = "";
				String specialRDE = "";
				
				Vector vv = null;
				vv = new Vector();
				// Each detail row's column 3 is converted alone into a premium array. Columns 0
				// and 4 with the policy type decide whether it counts as first-year or renewal.
				// Index 0 goes to base premium, 1 to top-up, 2 and 5 both to rider and 4 to extra;
				// zero values are skipped. For example a first-year row giving {1000,0,50,x,20,30}
				// adds 1000 to firstYearPrem, 80 to firstRiderPrem and 20 to firstExtraPrem.
				for (int i = 0; i < detailVec.size(); i++) {
					String str3[] = (String[]) detailVec.elementAt(i);
					
					String premProduct = "";
					
					String detailStr = str3[3];
					vv = new Vector();
					vv.addElement(detailStr);

					String prem[] = ULReceipt.rpriderToPremiumUL(vv);
					
					if (FirstYearPremium.firstYearPremium(policyType.toUpperCase(),str3[0],str3[4])) {
						if (!M.itis(prem[0],'0')) {
							firstYearPrem = M.addnum(firstYearPrem,prem[0]);	
						}
						if (!M.itis(prem[1],'0')) {					
							tpFirstYearPrem = M.addnum(tpFirstYearPrem,prem[1]);	
						}								
						if (!M.itis(prem[2],'0')) {
							firstRiderPrem = M.addnum(firstRiderPrem,prem[2]);
						}								
						if (!M.itis(prem[4],'0')) {
							firstExtraPrem = M.addnum(firstExtraPrem,prem[4]);
						}									
						if (!M.itis(prem[5],'0')) {
							firstRiderPrem = M.addnum(firstRiderPrem,prem[5]);
						}			
					}
					else {
						if (!M.itis(prem[0],'0')) {				
							renewalPrem = M.addnum(renewalPrem,prem[0]);	
						}
						if (!M.itis(prem[1],'0')) {
							tpRenewalPrem = M.addnum(tpRenewalPrem,prem[1]);	
						}								
						if (!M.itis(prem[2],'0')) {
							renewalRiderPrem = M.addnum(renewalRiderPrem,prem[2]);
						}								
						if (!M.itis(prem[4],'0')) {
							renewalExtraPrem = M.addnum(renewalExtraPrem,prem[4]);
						}									
						if (!M.itis(prem[5],'0')) {
							renewalRiderPrem = M.addnum(renewalRiderPrem,prem[5]);
						}
					}
				}					
				
System.out.println("----------------------------- FOR RP -----------------------------");				
				System.out.println("firstYearPrem = "+firstYearPrem);
				System.out.println("renewalPrem = "+renewalPrem);
				System.out.println("firstRiderPrem = "+firstRiderPrem);
				System.out.println("renewalRiderPrem = "+renewalRiderPrem);					
				System.out.println("firstExtraPrem = "+firstExtraPrem);
				System.out.println("renewalExtraPrem = "+renewalExtraPrem);
				System.out.println("firstPhAccount = "+firstPhAccount);
				System.out.println("renewalPhAccount = "+renewalPhAccount);
				System.out.println("firstUlAccount = "+firstUlAccount);
				System.out.println("renewalUlAccount = "+renewalUlAccount);
System.out.println("----------------------------- FOR TP -----------------------------");
				System.out.println("tpFirstYearPrem = "+tpFirstYearPrem);
				System.out.println("tpRenewalPrem = "+tpRenewalPrem);
				System.out.println("tpFirstPhAccount = "+tpFirstPhAccount);
				System.out.println("tpRenewalPhAccount = "+tpRenewalPhAccount);
				System.out.println("tpFirstUlAccount = "+tpFirstUlAccount);
				System.out.println("tpRenewalUlAccount = "+tpRenewalUlAccount);						
				System.out.println("------------------------------------------------------------------");						
				
				// A payment with status "C" is not sent to the account insert, though the benefit
				// posting below still runs.
				if (!payStatus.equals("C")) {
				
				new InsertAccount().insertData(new String[] {"R",policyType.toUpperCase(),policyNo,sysDate,submitBranch,r1.get("branch"),debtAV,accDate,r1.get("effectiveDate"),r1.get("insuredAge")},
					txtPaymentVec,txtDeductVec, new String[] {firstYearPrem,renewalPrem,tpFirstYearPrem,tpRenewalPrem,firstRiderPrem,renewalRiderPrem,firstExtraPrem,renewalExtraPrem,firstPhAccount,renewalPhAccount,firstUlAccount,renewalUlAccount,blankDate,submitNo,policyLoan});
				}
			}			
			catch (Exception e) {
			}
			if (!M.itis(submitBranch,'0')) {
				InsertUlBenefitRenewToAcc iB = new InsertUlBenefitRenewToAcc();
				// Posts the renewal benefit entries for today under the submit number from the
				// last payment row.
				iB.doInsertAccount(sysDate,submitNo);
			}
		}

System.out.println("submitBranch = "+submitBranch+", policyType = "+policyType);		
		// For type "U" payments from a branch, each payment row whose column 0 matches a daily ure
		// record stamps that record with the row's column 7 submit number; this runs whatever the
		// authorize flag.
		if (!M.itis(submitBranch,'0') && policyType.equals("U")) {
			Mrecord rpay = CFile.opens("ure"+accDate+"@srvservice");
System.out.println("paymentVec size = "+paymentVec.size());				
			for (int j = 0; j < paymentVec.size(); j++) {
				String str2[] = (String[]) paymentVec.elementAt(j);
System.out.println("policyNo = "+str2[0]+", str length = "+str2.length);				
				if (rpay.equal(str2[0])) {
System.out.println("submitNo = "+str2[7]);	
					rpay.set("submitNo", str2[7]);
					rpay.update();
					
				}
			}
		}
	}	


   /**
    * Looks up "RE" plus the reason code in the authorize-time table and returns {authorizeUnit,
    * authorizeTime}; without a match the defaults " " and "00" are returned.
    */
   private String[] searchAuthorizeTime(String reasonCode) throws Exception {
		String temp[] = new String[2];
		Mrecord r = null;
	  	temp[0] = " ";
		temp[1] = "00";
		r = CFile.opens("svauthorizetime@commontable");
		if (r.equal("RE"+reasonCode)) {
			temp[0] = r.get("authorizeUnit");
			temp[1] = r.get("authorizeTime");
		} 				
		return temp;		
   }   
	
}
