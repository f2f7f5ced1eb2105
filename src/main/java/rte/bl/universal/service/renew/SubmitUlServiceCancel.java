/*
 * Reverses a submitted universal-life renewal for one policy and transaction date. The Task method
 * execute unpacks six strings, calls submitServiceCancel and maps the outcome to a Result code.
 * submitServiceCancel first finds the last renewal record for the policy and date. If that record
 * is not deleted, it unwinds the premium records in the pm, rp and rider-detail files instead and
 * returns early. Otherwise it deletes matching rp and rider rows, clears ulforce cancellation
 * fields, resets return-CV data and deletes AV, COI, debt and fee rows, posting "D" reversals
 * through UlAccount, UlStatement and CancelUlReceipt. Every file handle is a method local, closed
 * in one finally block.
 */
package rte.bl.universal.service.renew;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;
import utility.support.AccDateInfo;
import utility.support.DateInfo;
import utility.ul.ULReceipt;
import utility.ul.UlAccount;
import utility.ul.UlStatement;

public class SubmitUlServiceCancel implements Task {
	String serviceServer = "srvservice" ;
	String ulServer = "@universal" ;

	/**
	 * Parameters must pass CheckParam.checkStringArray(data,6) and are read as polType, polNo,
	 * tranDate, userID, rcpNo, subBranch. A failed check or a ServiceException returns code 2, any
	 * other exception code -1, and success returns the string from submitServiceCancel with code
	 * 0.
	 */
	public Result execute(Object data){
		String errorMessage = null ;
		String authorized = "F" ;
		String responseResult = null ;

		try {
			if (!CheckParam.checkStringArray(data,6))
				return new Result("Invalid Parameter",2) ;
			else{
				String s[] = (String [])data ;

				String returnString = submitServiceCancel(s[0],s[1],s[2],s[3],s[4],s[5]) ;
				responseResult = returnString ;
			}
		} catch (ServiceException e) {
			e.printStackTrace(System.out);
			return new Result(e.getMessage(),2) ;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return new Result(e.getMessage(),-1) ;
		}

		return new Result(responseResult,0) ;
	}

	/**
	 * Returns "T" on both completion paths; failures surface as exceptions except where a try
	 * block below swallows them. The sequence, sumbitNo and serviceTypeCode found in the renewal
	 * phase carry into the later deletion and accounting steps.
	 */
	public String submitServiceCancel(String polType,String polNo,String tranDate, String userID,String rcpNo,String subBranch) throws Exception{
		String responseResult = null ;
		String authorized = "F" ;
		String permitFlag = "N" ;
		String sumbitDate = "" ;
		// sumbitNo and thisRPNo start as twelve '0' characters, the form tested with
		// M.itis(...,'0') to mean no number was found; sumbitNoToAcc follows sumbitNo and is what
		// the premium reversals post.
		String sumbitNo = M.clears('0',12) ;
		String sequence = "00";
		String transTime = "" ;
		String sumbitNoToAcc = sumbitNo ;
		// Account flag "B" holds unless subBranch is all '0' per M.itis, which switches it to "H";
		// the same subBranch test later selects the pm-based renewal check and the posting path.
		String toAccountFlag = "B";
		String payPeriod = "" ;
		String serviceTypeCode = "P" ;
		String thisRPNo = M.clears('0',12) ;
		String sysDate = DateInfo.sysDate("blservice") ;

		Mrecord reFile=null ;
		Mrecord rpFile=null ;
		Mrecord pmFile=null ;
		Mrecord tpFile=null ;
		Mrecord rpBenFile=null ;
		Mrecord feeFile=null ;
		Mrecord ulrctrlFile=null ;
		Mrecord polupFile=null ;
		Mrecord ulforceFile=null ;
		Mrecord returncvFile=null ;
		Mrecord ulavFile=null ;
		Mrecord deductcoiFile=null ;
		Mrecord debtFile=null ;
		Mrecord deletepremiumFile=null ;
		Vector vRPText = new Vector() ;

		Vector vData = new Vector() ;
		Vector vExpense = new Vector() ;
		if(M.itis(subBranch,'0'))
			toAccountFlag = "H" ;

		System.out.println("====================== SubmitServiceCancel =============================");
		CancelUlReceipt rcpt = new CancelUlReceipt() ;
		// The accounting date derived from tranDate names the dated service files below and the
		// UlAccount used for the reversals.
		sumbitDate = AccDateInfo.checkAccDate(tranDate) ;
		UlAccount ultoAcc = new UlAccount(toAccountFlag,polType.toUpperCase(),sumbitDate) ;
		UlStatement ulFullRCPT = new UlStatement() ;
		// equalGreat can land on a later key, so the three field checks confirm the entry belongs
		// to this policy before the "RE" authorization record is deleted.
		Mrecord svauthFile = CFile.opens("svauthorizedtrans@" + serviceServer) ;
		if(svauthFile.equalGreat("RE"+polType.toUpperCase()+polNo+tranDate) ){
			if(svauthFile.get("serviceType").equals("RE") && svauthFile.get("policyType").equals(polType.toUpperCase())
							&& svauthFile.get("policyNo").equals(polNo) ){
				authorized = "P" ;
				svauthFile.delete() ;
			}
		}
		svauthFile.close() ;

		permitFlag = "N" ;
		System.out.println("permitFlag = "+permitFlag+", policyType = "+polType);
		try {

			if(permitFlag.charAt(0) == 'P'){

				String reName = polType.toLowerCase()+"repermit@"+serviceServer ;
				String rpName = "rp"+polType.toLowerCase()+"permit@"+serviceServer ;
				String rpdetName = "ulrpdetpermit@"+serviceServer ;
				String feeName = "ulfeepermit@universal" ;
				reFile = CFile.opens(reName) ;
				rpFile = CFile.opens(rpName) ;
				rpBenFile = CFile.opens(rpdetName ) ;
				feeFile = CFile.opens(feeName) ;
				
			}else{
				// Dated files are named with sumbitDate, so a cancel only sees records filed under
				// the accounting date of tranDate.
				String reName = polType.toLowerCase()+"re"+sumbitDate+"@"+serviceServer ;
				String rpName = "rp"+polType.toLowerCase()+sumbitDate+"@"+serviceServer ;
				String pmName = polType.toLowerCase()+"pm"+sumbitDate+"@"+serviceServer ;
				String feeName = "ulfee"+sumbitDate+ulServer;
				reFile = CFile.opens(reName) ;
				rpFile = CFile.opens(rpName) ;
				pmFile = CFile.opens(pmName) ;
				rpBenFile = CFile.opens("ulrpdet"+sumbitDate+"@"+serviceServer) ;
				feeFile = CFile.opens(feeName) ;
			}
			String controlName = "ulrctrl"+ulServer ;
			ulrctrlFile = CFile.opens(controlName) ;
			ulrctrlFile.start(1) ;

			// Walks every renewal record for polNo+tranDate and keeps the last sequence seen; with
			// none, sequence stays "00" and the exact lookup below decides whether anything
			// matches.
			boolean goON = reFile.equalGreat(polNo+tranDate);

			while(goON){
				if(!reFile.get("policyNo").equals(polNo) || !reFile.get("transactionDate").equals(tranDate)) break ;
				sequence = reFile.get("sequence") ;

				goON = reFile.next() ;
			}

			System.out.println("sequence = "+ sequence);

			boolean reDelete = false ;
			// Positions reFile on the last renewal record; later steps read ownerBranch,
			// submitBranch, effectiveDate and other fields from it.
			if(reFile.equal(polNo+tranDate+sequence)){
				boolean renewFlag = true ;
				transTime = reFile.get("transactionTime") ;

					System.out.println("sumbitBranch = "+ subBranch+", transactionDate = "+tranDate);
					// serviceTypeCode "C" records that a renewal record was found and later
					// triggers the deletepremium insert for a non-zero subBranch.
					serviceTypeCode = "C" ;
					if(M.itis(subBranch,'0')){
						// For a zero subBranch, transTime becomes the time of the last pm record
						// for the same policy and date; with no pm records it keeps the renewal
						// time, the comparison yields 0 and the renewal is deleted. Example: pm
						// time 143000 against renewal time 120000 compares greater, so renewFlag
						// is false and the premium path runs instead.
						goON = pmFile.great(polNo+tranDate) ;
						while(goON){
							if(!pmFile.get("policyNo").equals(polNo)||!pmFile.get("transactionDate").equals(tranDate)) break ;

							transTime = pmFile.get("transactionTime") ;
							goON = pmFile.next() ;
						}

						System.out.println("time 1 = "+transTime);
						if(!M.itis(transTime,'0')){
							System.out.println("time 2 = "+transTime+", renew time = "+reFile.get("transactionTime")) ;
							if(M.cmps(transTime,reFile.get("transactionTime")) > 0)
								renewFlag = false ;
							else
								renewFlag = true ;
						}
						System.out.println("haveRenew = "+renewFlag);

						if( renewFlag ){
							sumbitNo = reFile.get("submitNo") ;
							sumbitNoToAcc = sumbitNo ;

							reFile.delete() ;

							reDelete = true ;
						}
					}else{
						// A non-zero subBranch deletes the renewal record without the pm time
						// check.
						sumbitNo = reFile.get("submitNo") ;
						sumbitNoToAcc = sumbitNo ;

						reFile.delete() ;

						reDelete = true ;
					}


				// Runs whenever the renewal record was found, even when renewFlag kept it. The fee
				// reversal's exceptions are swallowed so a posting failure does not stop the
				// receipt cancel, which is given the first six characters of tranDate.
				if(permitFlag.equals("N")){
					try{
						System.out.println("------------------------- delete  renewalFeeToAccount ------------------------------");
						ultoAcc.renewalFeeToAccount("D",polNo,"200",reFile.get("ownerBranch"),reFile.get("submitBranch"),tranDate,"") ;
					}catch(Exception err){}


					System.out.println("reFile rcpNo = "+reFile.get("rcpNo")) ;
					if(!M.itis(reFile.get("rcpNo"),'0'))
						rcpt.cancelReceipt(subBranch,reFile.get("rcpNo"),tranDate.substring(0,6), userID) ;
				}
			}
			System.out.println("deleteFlag = "+reDelete );

			// Premium path, taken when no renewal record matched or it was kept: it unwinds the pm
			// entry instead and returns "T" from inside this block, so nothing after it runs for
			// this case.
			if(!reDelete){


					// After these resets, a non-zero subBranch looks up pm sequence "0" and takes
					// the else branch below, because payPeriod "0000" has no '2' at index 2.
					payPeriod = M.clears('0',4) ;
					sequence = "0";
					// Only this scan fills payPeriod and opens tpFile, so the index-2 '2' branch
					// below, which uses tpFile, is reached only with a zero subBranch.
					if(M.itis(subBranch,'0')){
						System.out.println("start delete pmFile") ;
						tpFile = CFile.opens("ultp"+sumbitDate+ulServer);
						goON = pmFile.great(polNo+tranDate) ;
						while(goON){
							if(!pmFile.get("policyNo").equals(polNo)||!pmFile.get("transactionDate").equals(tranDate)) break ;
							payPeriod = pmFile.get("lastPayPeriod") ;
							sequence = pmFile.get("sequence") ;
							goON = pmFile.next() ;
						}
					}

					System.out.println("lastPayPeriod = "+payPeriod+", sequence = "+sequence) ;
					if(pmFile.equal(polNo+tranDate+sequence)){
						// A '2' in the third position of payPeriod selects the single-period
						// unwind: only the rp, tp and rider rows of exactly this period are
						// removed.
						if( (payPeriod.charAt(2) == '2') ){

							if(rpFile.equal(polNo+tranDate+payPeriod)) {
								rpFile.delete() ;
								if(tpFile.equalGreat(polType.toUpperCase()+polNo+tranDate+rpFile.get("payPeriod"))) tpFile.delete() ;
							}

							// The first pass over rider rows collects reversal rows, and a second
							// pass from the same start key deletes them, so every row is read
							// before any is removed.
							goON = rpBenFile.equalGreat(polType.toUpperCase()+polNo+payPeriod) ;

							while(goON){
								if(!rpBenFile.get("policyNo").equals(polNo) || !rpBenFile.get("payPeriod").equals(payPeriod))
									break ;


								System.out.println("riderText = "+ rpBenFile.get("riderText"));
								vRPText.addElement(rpBenFile.get("riderText")) ;

								// vRPText holds one riderText at a time and is cleared at the end
								// of each iteration, so rpPremiums[0] and [1] are the RP and TP
								// premiums of this rider row alone.
								String rpPremiums [] = ULReceipt.rpriderToPremiumUL(vRPText) ;
								String payP = rpBenFile.get("payPeriod") ;

								// Periods with '2' at index 2 are looked up in ulrctrl under their
								// first two characters plus "00", e.g. "0520" becomes "0500".
								if(rpBenFile.get("payPeriod").charAt(2) == '2')
									payP = rpBenFile.get("payPeriod").substring(0,2) + "00";

								System.out.println("period = "+payP) ;
								// Takes the rpNo of the last control record for this policy and
								// period whose currentStatus is P, B or E; if none qualifies,
								// thisRPNo keeps its previous value.
								goON = ulrctrlFile.equalGreat(polNo+payP) ;

								while(goON){
									if( !ulrctrlFile.get("policyNo").equals(polNo) || !ulrctrlFile.get("payPeriod").equals(payP) )
										break;
									String csP = ulrctrlFile.get("currentStatus") ;
									if( csP.equals("P") || csP.equals("B") || csP.equals("E") )
										thisRPNo = ulrctrlFile.get("rpNo") ;

									goON = ulrctrlFile.next() ;
								}
								System.out.println("policyNo = "+ polNo+", payPeriod = "+rpBenFile.get("payPeriod")+", rpNo = "+thisRPNo
																	+", rppremium = "+rpPremiums[0] +", tppremium = " + rpPremiums[1]) ;

								// Each reversal row holds the policy, the pm effectiveDate and
								// insuredAge, the type RP or TP, the rider period, the transaction
								// date twice, userID and the rpNo; an all-'0' premium adds no row.
								if(!M.itis(rpPremiums[0],'0')){

									vData.addElement(new String[] {
										polNo,
										pmFile.get("effectiveDate"),
										pmFile.get("insuredAge"),
										"RP",
										rpBenFile.get("payPeriod"),
										pmFile.get("transactionDate"),
										pmFile.get("transactionDate"),
										userID , thisRPNo
									}) ;

								}

								if(!M.itis(rpPremiums[1],'0')){

									vData.addElement(new String[] {
										polNo,
										pmFile.get("effectiveDate"),
										pmFile.get("insuredAge"),
										"TP",
										rpBenFile.get("payPeriod"),
										pmFile.get("transactionDate"),
										pmFile.get("transactionDate"),
										userID ,thisRPNo
									}) ;

								}

								vRPText.removeAllElements() ;
								goON = rpBenFile.next() ;
							}

							goON = rpBenFile.equalGreat(polType.toUpperCase()+polNo+payPeriod) ;


								while(goON){
									if(!rpBenFile.get("policyNo").equals(polNo) || !rpBenFile.get("payPeriod").equals(payPeriod))
										break ;
									rpBenFile.delete() ;
									goON = rpBenFile.next() ;
								}

								// The pm record's submitNo replaces the renewal one for the
								// account reversal before the pm record is deleted.
								sumbitNo = pmFile.get("submitNo") ;
								sumbitNoToAcc = sumbitNo ;

								pmFile.delete() ;

						}else{

								// Without a '2' period, rp rows for this policy and date are
								// deleted up to and including payPeriod, but only those carrying
								// the pm sequence.
								goON = rpFile.equalGreat(polNo+tranDate) ;

								while(goON){
									if(!rpFile.get("policyNo").equals(polNo) || !rpFile.get("transactionDate").equals(tranDate))
										break ;
									if(M.cmps(rpFile.get("payPeriod"),payPeriod) > 0)
										break ;

									if( M.cmps(rpFile.get("sequence") ,sequence) == 0){
										System.out.println("rpuYYYYMMDD delete payperiod = " + rpFile.get("payPeriod")) ;
										rpFile.delete() ;
									}

									goON = rpFile.next() ;
								}


								// Collection here spans every rider row of the policy, while the
								// deletion pass below stops after payPeriod. thisRPNo is reset for
								// each row, so a period without a qualifying control record posts
								// zeros.
								goON = rpBenFile.equalGreat(polType.toUpperCase()+polNo) ;

								while(goON){
									if(!rpBenFile.get("policyNo").equals(polNo)) break ;
									thisRPNo = M.clears('0',12) ;

									System.out.println("riderText = "+ rpBenFile.get("riderText"));
									vRPText.addElement(rpBenFile.get("riderText")) ;

									String rpPremiums [] = ULReceipt.rpriderToPremiumUL(vRPText) ;
									String payP = rpBenFile.get("payPeriod") ;
									if(rpBenFile.get("payPeriod").charAt(2) == '2')
										payP = rpBenFile.get("payPeriod").substring(0,2) + "00";


									System.out.println("period = "+payP) ;

									goON = ulrctrlFile.equalGreat(polNo+payP) ;
									while(goON){
										if( !ulrctrlFile.get("policyNo").equals(polNo) || !ulrctrlFile.get("payPeriod").equals(payP) )
											break;
										String csP = ulrctrlFile.get("currentStatus") ;
										if( csP.equals("P") || csP.equals("B") || csP.equals("E") )
											thisRPNo = ulrctrlFile.get("rpNo") ;

										goON = ulrctrlFile.next() ;
									}

									System.out.println("policyNo = "+ polNo+", payPeriod = "+rpBenFile.get("payPeriod")+", rpNo = "+thisRPNo
																		+", rppremium = "+rpPremiums[0] +", tppremium = " + rpPremiums[1]) ;

									if(!M.itis(rpPremiums[0],'0')){

										vData.addElement(new String[] {
											polNo,
											pmFile.get("effectiveDate"),
											pmFile.get("insuredAge"),
											"RP",
											rpBenFile.get("payPeriod"),
											pmFile.get("transactionDate"),
											pmFile.get("transactionDate"),
											userID, thisRPNo	}) ;

									}
									if(!M.itis(rpPremiums[1],'0')){

										vData.addElement(new String[] {
											polNo,
											pmFile.get("effectiveDate"),
											pmFile.get("insuredAge"),
											"TP",
											rpBenFile.get("payPeriod"),
											pmFile.get("transactionDate"),
											pmFile.get("transactionDate"),
											userID,thisRPNo	}) ;

									}

									vRPText.removeAllElements() ;
									goON = rpBenFile.next() ;
								}

								goON = rpBenFile.equalGreat(polType.toUpperCase()+polNo) ;

								while(goON){
									if(!rpBenFile.get("policyNo").equals(polNo)) break ;
									if(M.cmps(rpBenFile.get("payPeriod"),payPeriod) > 0) break;
									rpBenFile.delete() ;

									goON = rpBenFile.next() ;
								}


								pmFile.delete() ;
						}
					
				}
				
				// Only a zero subBranch posts the pm and premium reversals here; exceptions from
				// the account call are swallowed.
				if(M.itis(subBranch,'0')){
					if(!vData.isEmpty())
						ulFullRCPT.deletePM(vData) ;
					try{
						System.out.println("vData size = " + vData.size());
						System.out.println("------------------------- delete premiumToAccount -----------------------------");
						System.out.println("sumbitNo = " + sumbitNoToAcc);
						ultoAcc.deletePremiumToAccount(polNo,sumbitNoToAcc,tranDate) ;
					}catch(Exception err){}
				}
				return "T" ;
		}

		// Reached only after the renewal record was deleted. great starts strictly after
		// polNo+tranDate, and rp rows whose period lacks a '2' at index 2 and whose sequence
		// equals the renewal sequence are deleted.
		System.out.println("policyNo = " + polNo + ", transactionDate = " + tranDate);
		goON = rpFile.great(polNo+tranDate) ;
		while(goON){
			if(!rpFile.get("policyNo").equals(polNo) || !rpFile.get("transactionDate").equals(tranDate))
				break ;

			System.out.println("delete rpfile payPeriod = "+ rpFile.get("payPeriod"));
			if( rpFile.get("payPeriod").charAt(2) != '2')
			if( rpFile.get("sequence").equals(sequence)){
				rpFile.delete() ;
			}


			goON = rpFile.next() ;
		}

		// Rider rows of this policy whose period lacks a '2' become RP and TP reversal rows, built
		// from the renewal record's effectiveDate and insuredAge.
		goON = rpBenFile.great(polType.toUpperCase()+polNo) ;
		while(goON){
			if(!rpBenFile.get("policyType").equals(polType.toUpperCase()) ||
					!rpBenFile.get("policyNo").equals(polNo)) break ;
			System.out.println("delete detail rpfile payPeriod = "+ rpBenFile.get("payPeriod"));
			System.out.println("re riderText = "+ rpBenFile.get("riderText"));
			if(rpBenFile.get("payPeriod").charAt(2) != '2'){
				thisRPNo = M.clears('0',12) ;
				vRPText.addElement(rpBenFile.get("riderText")) ;
				String rpPremiums [] = ULReceipt.rpriderToPremiumUL(vRPText) ;
				String payP = rpBenFile.get("payPeriod") ;
				if(rpBenFile.get("payPeriod").charAt(2) == '2')
					payP = rpBenFile.get("payPeriod").substring(0,2) + "00";

				System.out.println("period = "+payP) ;

				goON = ulrctrlFile.equalGreat(polNo+payP) ;
				while(goON){
					if( !ulrctrlFile.get("policyNo").equals(polNo) || !ulrctrlFile.get("payPeriod").equals(payP) )
						break;

					// The accepted status depends on the control record's submitBranch: "000"
					// accepts P, B or E, any other branch only N, and the last qualifying record
					// wins.
					boolean permitCheck = false ;
					if(ulrctrlFile.get("submitBranch").equals("000"))
						permitCheck = ulrctrlFile.get("currentStatus").equals("P") || ulrctrlFile.get("currentStatus").equals("B")
															|| ulrctrlFile.get("currentStatus").equals("E") ;
					else
						permitCheck = ulrctrlFile.get("currentStatus").equals("N") ;


					if( permitCheck)
						thisRPNo = ulrctrlFile.get("rpNo") ;

					goON = ulrctrlFile.next() ;
				}



				System.out.println("rpNo 1 = "+ thisRPNo);
				// no receipt found by status; fall back to today's control record
				if(M.itis(thisRPNo,'0')){
					goON = ulrctrlFile.equalGreat(polNo+payP) ;
					while(goON){
						if( !ulrctrlFile.get("policyNo").equals(polNo) || !ulrctrlFile.get("payPeriod").equals(payP) )
							break;

						System.out.println("===========================================================");
						System.out.println("payPeriod = "+ulrctrlFile.get("payPeriod")) ;
						System.out.println("currentStatus = "+ulrctrlFile.get("currentStatus")) ;
						System.out.println("sysDate = "+ulrctrlFile.get("sysDate")) ;

						// In the fallback, the first record stamped with the sysDate read at
						// method start that also has a non-zero rpNo ends the search.
						if( ulrctrlFile.get("sysDate").equals(sysDate) ){
							thisRPNo = ulrctrlFile.get("rpNo") ;
							if(!M.itis(thisRPNo,'0'))
								break ;
						}

						goON = ulrctrlFile.next() ;
					}
				}


				System.out.println("policyNo = "+ reFile.get("policyNo")+ ", payPeriod = "+
														rpBenFile.get("payPeriod")+", rpNo = "+thisRPNo
														+", rppremium = "+rpPremiums[0]
														+", tppremium = " + rpPremiums[1]);

				if(!M.itis(rpPremiums[0],'0')){

					vData.addElement(new String[] {
						polNo,
						reFile.get("effectiveDate"),
						reFile.get("insuredAge"),
						"RP",
						rpBenFile.get("payPeriod"),
						reFile.get("transactionDate"),
						reFile.get("transactionDate"),
						userID, thisRPNo	}) ;
				}
				if(!M.itis(rpPremiums[1],'0')){

					vData.addElement(new String[] {
						polNo,
						reFile.get("effectiveDate"),
						reFile.get("insuredAge"),
						"TP",
						rpBenFile.get("payPeriod"),
						reFile.get("transactionDate"),
						reFile.get("transactionDate"),
						userID,thisRPNo	}) ;
				}
				vRPText.removeAllElements() ;
			}
			goON = rpBenFile.next() ;
		}

		// This deletion pass uses the same filter as the collection pass, removing only rows whose
		// period lacks a '2' at index 2.
		goON = rpBenFile.great(polType.toUpperCase()+polNo) ;


			while(goON){
				if(!rpBenFile.get("policyType").equals(polType.toUpperCase()) ||
						!rpBenFile.get("policyNo").equals(polNo))
					break ;
				if(rpBenFile.get("payPeriod").charAt(2) != '2')
					rpBenFile.delete() ;
				goON = rpBenFile.next() ;
			}
		// Closing and nulling here stops closeFile in the finally block from closing these handles
		// a second time.
		if(rpBenFile != null) { rpBenFile.close() ; rpBenFile = null ; }

		if(rpFile != null) { rpFile.close() ; rpFile = null ; }

		polupFile = null ;
		String polFileName = "" ;
		// The master policy file is chosen by the first letter of polType in either case: I, O and
		// W use the mstpolicy store, U the universal store.
		switch(polType.charAt(0)){

			case 'i':
			case 'I':
				polFileName = "indmast" + "@mstpolicy" ;
				break ;
			case 'o':
			case 'O':
				polFileName = "ordmast" + "@mstpolicy" ;
				break ;
			case 'u':
			case 'U':
				polFileName = "universallife" + ulServer ;
				break ;
			case 'w':
			case 'W':
				polFileName = "whlmast" + "@mstpolicy" ;
				break ;
		}

		polupFile = CFile.opens(polFileName) ;
		// When the policy exists in its master file, each ulforce row of the policy with a
		// non-zero cancelDate has its cancel reason, date and user reset.
		if(polupFile.equal(polNo)){
			System.out.println("policyStatus1 = "+ polupFile.get("policyStatus1"));

			ulforceFile = CFile.opens("ulforce" + ulServer);
			goON = ulforceFile.equalGreat(polNo);
			while(goON){
				if(!ulforceFile.get("policyNo").equals(polNo) ) break;
				if(!M.itis(ulforceFile.get("cancelDate"),'0')){
					System.out.println("policyNo = " + ulforceFile.get("policyNo")
															+", forceDate = "+ulforceFile.get("forceDate"));
					ulforceFile.set("cancelReason","00") ;
					ulforceFile.set("cancelDate",M.clears('0',8)) ;
					ulforceFile.set("userID",M.clears('0',7)) ;
					ulforceFile.update() ;
				}
				goON = ulforceFile.next() ;
			}

		}
		System.out.println("EVE 313 permitFlag = " + permitFlag);
		boolean rcvBack = false ;

		if(!permitFlag.equals("P")){
			returncvFile = CFile.opens("returncv" + ulServer );
			System.out.println("open returncv is ok policyType = "+polType+", policyNo = " + polNo);
			// The account posting receives a copy of the return-CV record before its receipt
			// fields are blanked; rcvBack then triggers the statement reversal near the end.
			if(returncvFile.equal(polType.toUpperCase()+polNo)){
				System.out.println("read equal") ;
				rcvBack = true ;
				System.out.println("-------------------------- delete returncvToAccount -------------------------------");
				ultoAcc.returncvToAccount("D",returncvFile.copy());
				returncvFile.set("receiveDate",M.clears('0',8)) ;
				returncvFile.set("receiverType"," ") ;
				returncvFile.set("receiverName","") ;
				returncvFile.set("referenceID","") ;
				returncvFile.set("referenceType","00") ;
				returncvFile.set("expiredDate",M.clears('0',8)) ;
				returncvFile.set("referenceLocate","") ;
				returncvFile.set("userID","") ;
				returncvFile.set("transactionTime",M.clears('0',6)) ;
				returncvFile.set("authorizeID","") ;
				returncvFile.set("transactionType"," ") ;
				returncvFile.update() ;
			}

			ulavFile = CFile.opens("ulav" + sumbitDate + ulServer);
			// Deletes SR entries of this policy dated tranDate. The scan stops at the first row
			// whose serviceType or policyNo differs, and rows with other dates are skipped, not
			// treated as an end.
			goON = ulavFile.equalGreat("SR"+polType.toUpperCase()+polNo) ;
			while(goON){
				if(!((ulavFile.get("serviceType").equals("SR")) & (ulavFile.get("policyNo").equals(polNo))))
					break ;
				if(ulavFile.get("transactionDate").equals(tranDate))
					ulavFile.delete() ;
				goON = ulavFile.next() ;
			}

			deductcoiFile = CFile.opens("uldeductcoi"+sumbitDate+"@"+serviceServer) ;
			System.out.println("policyType = "+polType+", policyNo = "+ polNo+", transactionDate = "+tranDate);
			// COI and policy fee deducted on this date are reversed in the account and stored in
			// vExpense as COI and FEE pairs for deleteRPM; the deduction record is then deleted.
			if(deductcoiFile.equal(polType.toUpperCase()+polNo+tranDate)){
				System.out.println("read debt ok") ;
				if(!M.itis(deductcoiFile.get("coi"),'0') ){
					vExpense.addElement(new String[]{"COI" , deductcoiFile.get("coi")}) ;
					System.out.println("---------------------------- delete coiToAccount -------------------------------");
					ultoAcc.coiToAccount("D",polNo, deductcoiFile.get("coi"),"RP",reFile.get("ownerBranch"),reFile.get("transactionDate"),reFile.get("submitBranch"),"0") ;
				}
				if(!M.itis(deductcoiFile.get("pf"),'0') ){
					System.out.println("---------------------------- delete policyFeeToAccount -------------------------------");
					vExpense.addElement(new String[]{"FEE" , deductcoiFile.get("pf")}) ;
					ultoAcc.policyFeeToAccount("D",polNo,deductcoiFile.get("pf"),"RP",reFile.get("ownerBranch"),reFile.get("transactionDate"),reFile.get("submitBranch"),"0") ;
				}

				deductcoiFile.delete() ;
			}

		}
		// sumDebtAmt starts at "0" and adds each debtAmount of this policy and date through
		// M.addnum before being passed to deleteRPM. Each debt row is reversed by type (COI, FEE
		// or EPU) in account and statement, has its receipt cancelled when rcpNo is non-zero, and
		// is deleted.
		String sumDebtAmt = "0" ;
		debtFile = CFile.opens("uldebt" + sumbitDate +ulServer) ;
		goON = debtFile.equalGreat(polNo+tranDate) ;
		while(goON){
			if(!debtFile.get("policyNo").equals(polNo) || !debtFile.get("transactionDate").equals(tranDate) )
				break ;
			sumDebtAmt = M.addnum(sumDebtAmt, debtFile.get("debtAmount")) ;

			if(debtFile.get("debtType").equals("COI")){
				System.out.println("---------------------------- delete coiToAccount -------------------------------");
				ultoAcc.dcoiToAccount("D",polNo, debtFile.get("debtAmount"),"",reFile.get("submitBranch"),tranDate,reFile.get("submitBranch"),"0") ;
				ulFullRCPT.deleteDCOI(polNo,reFile.get("effectiveDate"),reFile.get("insuredAge"),reFile.get("transactionDate"),userID ,reFile.get("transactionDate"),"RP");
			}else if(debtFile.get("debtType").equals("FEE")){
				System.out.println("---------------------------- delete policyFeeToAccount -------------------------------");
				ultoAcc.dfeeToAccount("D",polNo, debtFile.get("debtAmount"),"",reFile.get("submitBranch"),tranDate,reFile.get("submitBranch"),"0") ;
				ulFullRCPT.deleteDFEE(polNo,reFile.get("effectiveDate"),reFile.get("insuredAge"),reFile.get("transactionDate"),userID ,reFile.get("transactionDate"),"RP");
			} else if(debtFile.get("debtType").equals("EPU")){
				System.out.println("---------------------------- delete epuToAccount -------------------------------");
				ultoAcc.depuToAccount("D",polNo, debtFile.get("debtAmount"),"",reFile.get("submitBranch"),tranDate,reFile.get("submitBranch"),"0") ;
				ulFullRCPT.deleteDEPU(polNo,reFile.get("effectiveDate"),reFile.get("insuredAge"),reFile.get("transactionDate"),userID ,reFile.get("transactionDate"),"RP");
			}

			System.out.println("uldFile rcpNo = "+debtFile.get("rcpNo")) ;
			if(!M.itis(debtFile.get("rcpNo"),'0'))
				rcpt.cancelReceipt(subBranch,debtFile.get("rcpNo"),tranDate.substring(0,6), userID) ;


			debtFile.delete() ;

			goON = debtFile.next() ;

		}

		// The fee key joins "RE", policy type and number, "RENW" and the renewal transactionDate,
		// then "RP" and that date again; a match is deleted and its receipt cancelled.
		if(feeFile.equal("RE"+polType.toUpperCase()+polNo+"RENW"+reFile.get("transactionDate")+
																								"RP"+reFile.get("transactionDate"))){

			System.out.println("read equal ulfee and waiting delete") ;
			feeFile.delete() ;
			System.out.println("fee rfFile rcpNo = " + feeFile.get("rcpNo")) ;
			if(!M.itis(feeFile.get("rcpNo"),'0')){
				System.out.println("cancel rcpNo ok") ;
				rcpt.cancelReceipt(subBranch,feeFile.get("rcpNo"),tranDate.substring(0,6), userID) ;
			}

		}


		// The premium reversal runs only when reversal rows were collected; errors are printed,
		// not rethrown, so the remaining steps still run.
		if(!vData.isEmpty()){
			try{
				System.out.println("vData size = " + vData.size() + ", vExpense size = " + vExpense.size());
				ulFullRCPT.deleteRPM(polNo,reFile.get("effectiveDate"),reFile.get("insuredAge"),
																				" ",sumDebtAmt,
																				vData,
																				vExpense,tranDate,userID) ;
				System.out.println("vData size = " + vData.size());
				System.out.println("---------------------------- delete premiumToAccount -------------------------------");
				System.out.println("sumbitNo = " + sumbitNoToAcc);
				// A non-zero submitBranch on the renewal record posts under
				// DateInfo.getSubmitDate(tranDate) instead of tranDate, through a separate
				// UlAccount built for that date.
				if(!M.itis(reFile.get("submitBranch"),'0')){
					String submitDate = DateInfo.getSubmitDate(tranDate) ;
					UlAccount baduAcc = new UlAccount(toAccountFlag,polType.toUpperCase(),submitDate) ;
					baduAcc.deletePremiumToAccount(polNo,sumbitNoToAcc,submitDate) ;
				}else{
					ultoAcc.deletePremiumToAccount(polNo,sumbitNoToAcc,tranDate) ;
				}
			}catch(Exception e){
				e.printStackTrace(System.out) ;
			}
		}

		// polupFile is still open here, so its effectiveDate and insuredAge feed the return-CV
		// statement reversal.
		if(rcvBack)
			ulFullRCPT.deleteReturnCV(polNo,polupFile.get("effectiveDate"),
																polupFile.get("insuredAge"),tranDate,userID);

		// For a non-zero subBranch, a deletepremium row records submit number, accounting date,
		// type "C" and branch, and the benefit account entries for tranDate and sumbitNo are
		// removed.
		if(!M.itis(subBranch,'0') && serviceTypeCode.equals("C")){
			deletepremiumFile = CFile.opens("deletepremium"+ulServer) ;
			deletepremiumFile.set("policyNo",polNo) ;
			deletepremiumFile.set("submitNo",sumbitNo) ;
			deletepremiumFile.set("accDate",sumbitDate) ;
			deletepremiumFile.set("renewType",serviceTypeCode) ;
			deletepremiumFile.set("submitBranch",subBranch) ;
			deletepremiumFile.insert() ;
		}

		if(!M.itis(subBranch,'0')){
				DeleteUlBenefitRenewToAcc delete = new DeleteUlBenefitRenewToAcc();
				delete.doDeleteAccount(tranDate, sumbitNo);
		}
		responseResult = "T" ;

		return responseResult ;
		} finally {
			closeFile(reFile) ;
			closeFile(rpFile) ;
			closeFile(pmFile) ;
			closeFile(tpFile) ;
			closeFile(rpBenFile) ;
			closeFile(feeFile) ;
			closeFile(ulrctrlFile) ;
			closeFile(polupFile) ;
			closeFile(ulforceFile) ;
			closeFile(returncvFile) ;
			closeFile(ulavFile) ;
			closeFile(deductcoiFile) ;
			closeFile(debtFile) ;
			closeFile(deletepremiumFile) ;
		}
	}

	/**
	 * Null handles are skipped and a failing close is only printed, so every remaining handle in
	 * the finally block is still closed.
	 */
	private void closeFile(Mrecord f) {
		if(f != null)
			try { f.close() ; } catch(Exception e) { e.printStackTrace(System.out) ; }
	}
}
