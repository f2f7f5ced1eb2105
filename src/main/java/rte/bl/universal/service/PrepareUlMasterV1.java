/*
 * Builds month-end fixed-width extract lines for universal life policies: one master line per
 * policy goes to an nulmast file and one line per rider goes to an nulrider file, both named after
 * the run month. prepareData does nothing unless the date given is the last day of its month. It
 * then reads the policy, name, person, address, statement, bonus and application files, gathers
 * premium, charge, account-value and extra-premium figures, and joins them with the policy's own
 * fields. calculateAv adds account and surrender values, using the AV series, surrender-charge
 * rates and a remote lookup made through getCurrentData. Both output files are opened once in the
 * constructor and shared by every later prepareData call, so each write continues where the
 * previous one ended.
 */
package rte.bl.universal.service;

import java.io.RandomAccessFile;
import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.Record;
import manit.rte.Result;

import utility.cfile.CFile;
import utility.cfile.Rtemp;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.AV;
import utility.ul.SurrenderCharge;
import utility.ul.ULReceipt;

public class PrepareUlMasterV1{
	
	//java PrepareUlMasterV1 date 
	RandomAccessFile mFile;
	RandomAccessFile rFile;
	String path ="/c/rte/bl/universal/service/";
	String universalServer="@universal";
	String masterServer="@mstpolicy";
	String personServer="@mstperson";
	String branchServer="@cbranch";
	AV av;
	//prepare ul master file,ul rider file
	public PrepareUlMasterV1(String yyyyMMdd){
		try{
			av = new AV(PublicRte.isRemote());
			// Only the first six characters of the date, the year and month, go into each file
			// name, so runs on different days of one month use the same pair of files.
			mFile = new RandomAccessFile(path+"nulmast"+yyyyMMdd.substring(0,6)+".dat","rw");
			rFile = new RandomAccessFile(path+"nulrider"+yyyyMMdd.substring(0,6)+".dat","rw");
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
	}
	 public void prepareData(String nowDate, String policyNo) throws Exception {
		 Mrecord mstp=null;
		 Mrecord mstul=null;
		 Mrecord mulrd=null;
		 Mrecord mulrp=null;
		 Mrecord salp=null;//person
		 Mrecord saln=null;//name
		 Mrecord sala=null;//addres
		 Mrecord mstulExtraPremium = null;
		 Mrecord ulStatement = null;
		 Mrecord loyaltyBonus = null;
		 Mrecord nbApplication = null;
		 Mrecord ulUnwToAcc = null;
		 // The zero-filled defaults keep each output field at its fixed width when a lookup finds
		 // nothing.
		 String toyk = M.clears('0',8);
		 String coi="0";
		 String pf="0";
		 String bonus ="0";
		 String startYear = "00";
		 String em = "000.0";
		 String epu = "000.0";
		 String noOfYear = "00";
		 String bnft = "0";
		 String documentDate = M.clears('0',8);
		 
		 String d="";
		 Vector v=new Vector();
		 
		 System.out.println("step 0");
		String stopDate = DateInfo.lastDayOfMonth(nowDate);
		System.out.println("lastDate = "+stopDate);
		// Any date other than the month's last day returns before a file is opened or a line is
		// written.
		if(!nowDate.equals(stopDate))
			return;
		 mstp = CFile.opens("universallife"+universalServer);
		 mstul = CFile.opens("firstissue"+masterServer);
		 mulrd = CFile.opens("ulrider"+universalServer);
		 mulrp = CFile.opens("ulrprider"+universalServer);
		 saln = CFile.opens("name"+personServer);
		 salp = CFile.opens("person"+personServer);
		 sala = CFile.opens("address"+personServer);
		 mstulExtraPremium = CFile.opens("ulextrapremium"+universalServer);
		 ulStatement = CFile.opens("ulstatement"+nowDate.substring(0,6)+universalServer);
		 loyaltyBonus = CFile.opens("loyaltybonus"+universalServer);
		 nbApplication = CFile.opens("nbapplication"+branchServer);
		 nbApplication.start(3);
		 ulUnwToAcc = CFile.opens("ulunwtoacc"+universalServer);
		 ulUnwToAcc.start(1);
		 
		 System.out.println("policyNo = "+policyNo);
		 // A master line is written only when the policy record exists, but the rider loop below
		 // runs either way.
		 if(mstp.equal(policyNo)){
			 	System.out.println("step 1");
				if(!saln.equal(mstp.get("nameID")))
					return;
			 	System.out.println("step 2");
				if(!salp.equal(saln.get("personID")))
					return;
			 	System.out.println("step 3");
				if(!sala.equal(mstp.get("contactAddressID")))
					return;
			 
				System.out.println("||||||||||||||||||||||||||||||||||||  policyNo = "+mstp.get("policyNo"));

				toyk = M.clears('0',8);
				bonus="0";
				startYear = "00";
				em = "000.0";
				epu = "000.0";
				noOfYear = "00";
				bnft= "0";
				//collect firstissue date
				v.removeAllElements();
				if(mstul.equal(mstp.get("policyNo")))
				{
					toyk=mstul.get("policyDate");
					
				}
				
				//get data from premium para
				for(boolean B1 = mulrp.equalGreat(mstp.get("rpNo"));B1 &&
					mulrp.get("rpNo").equals(mstp.get("rpNo"));
					B1 = mulrp.next()
				){
					v.addElement(mulrp.get("riderText"));
				}
				// The rider texts collected for the policy's regular-premium number are turned
				// into an amount array whose positions are read below.
				String ma[] = ULReceipt.rpriderToPremiumUL(v);
				bnft = M.addnum(ma[2],ma[5],0);
				// ma[0] becomes the sum of positions 0, 1, 2, 4 and 5, leaving out position 3; for
				// example 100, 20, 5, 10 and 3 give 138.
				ma[0]=M.addnum(M.addnum(M.addnum(M.addnum(ma[0],ma[1],0),ma[2],0),ma[4],0),ma[5],0);
				//scale the premium by payment mode
				switch(mstp.get("mode").charAt(0)){
				case '0':
					ma[0] = M.multiply(ma[0],"12",0);
					break;
				case '2':
					ma[0] = M.multiply(ma[0],"2",0);
					break;
				case '4':
					ma[0] = M.multiply(ma[0],"4",0);
					break;
				}
				// Positions 4 and 5 are read here and were not changed by the sum above.
				String unMonth = ma[4];
				String waMonth = ma[5];
				//Collect coi and pf of end month
				for(boolean B1 = ulStatement.equalGreat(mstp.get("policyNo"));B1 &&
					ulStatement.get("policyNo").equals(mstp.get("policyNo"));
					B1 = ulStatement.next()
				){
					// When the month's statement holds several COI or FEE rows for the policy, the
					// last one read overwrites the earlier values.
					if(ulStatement.get("transactionType").equals("COI") || ulStatement.get("transactionType").equals("FEE")){
						if(ulStatement.get("transactionType").equals("COI"))
							coi = M.addnum(ulStatement.get("payment"),"0",2);
						if(ulStatement.get("transactionType").equals("FEE"))
							pf = M.addnum(ulStatement.get("payment"),"0",2);
						
					}
				}
				// If either charge is still zero and the policy has a status date, both values are
				// taken again from the statement file for the month of that date, even if one of
				// them was non-zero.
				if(M.itis(coi,'0') || M.itis(pf,'0')){
					System.out.println("policyStatus 1 = "+ mstp.get("policyStatus1")+", policyStatusDate1 = "+ mstp.get("policyStatusDate1") );
					if(!M.itis(mstp.get("policyStatusDate1"),'0'))
					{
						String statement[] = findUlStatement(mstp.get("policyNo"),mstp.get("policyStatusDate1"));
						coi = statement[0];
						pf = statement[1];
					}
				}
				//calculate AVRP, TP, CVRP, TP
				System.out.println("nextDate = "+nowDate);
				String[] avtt = calculateAv(mstp.get("policyNo"),nowDate,mstp.get("planCode"));
				String avRp = avtt[0];
				String avTp = avtt[1];
				String cvRp = avtt[2];
				String cvTp = avtt[3];
				System.out.println("avRp  = "+avRp+", avTp = "+avTp+", cvRP = "+cvRp+", cvTp = "+cvTp);
				// The scan starts at the policy number followed by "RP " and stops at the first
				// record for another policy or another extra type. If several RP records match,
				// the last one read sets all four values.
				for(boolean B1 = mstulExtraPremium.equalGreat(mstp.get("policyNo")+"RP ");B1 &&
					mstulExtraPremium.get("policyNo").equals(mstp.get("policyNo")) &&
					mstulExtraPremium.get("extraType").equals("RP")
					;B1 = mstulExtraPremium.next()
				){
						startYear = mstulExtraPremium.get("startYear");
						startYear = M.setlen(startYear,2);
						em = mstulExtraPremium.get("EmRate");
						em = M.setlen(em,4);
						epu = mstulExtraPremium.get("EPURate");
						epu = M.setlen(epu,4);
						noOfYear = mstulExtraPremium.get("noOfYear");
						noOfYear = M.setlen(noOfYear,4);
				}
				
				//Loyalty bonus
				for(boolean blb = loyaltyBonus.equalGreat(mstp.get("policyNo"));blb &&
					loyaltyBonus.get("policyNo").equals(mstp.get("policyNo"))
					;blb = loyaltyBonus.next()
				){
					// Every loyalty bonus amount for the policy is added into one total.
					bonus = M.addnum(bonus,loyaltyBonus.get("bonusAmount"));
				}
				
				// A document date is filled in only when the application exists, its temporary
				// policy has a transfer record flagged "Y", and that record's document number is
				// not all blank. Otherwise the eight zeros stay in place.
				if(nbApplication.equal(mstp.get("policyNo"))){
					if(ulUnwToAcc.equal(nbApplication.get("tempPolicyNo")) && ulUnwToAcc.get("accountFlag").equals("Y") && !M.itis(ulUnwToAcc.get("documentNo"),' ')){
						documentDate = ulUnwToAcc.get("documentDate");
					}
				}

				// The line is a fixed-width layout, so the order and widths of the fields must not
				// change. padBlank and M.setlen force the widths, and the money amounts are set to
				// two decimals before M.undot drops the point. The line ends with a carriage
				// return and a line feed.
				d = mstp.get("policyNo")+mstp.get("nameID")+mstp.get("branch")+mstp.get("salesID")+mstp.get("occupationType")
				+mstp.get("occupationCode")
				+padBlank(mstp.get("planCode"),4)
				+mstp.get("effectiveDate")
				+padBlank(mstp.get("policyStatus1"),1)+padBlank(mstp.get("policyStatus2"),1)
				+M.setlen(mstp.get("policyStatusDate1"),8)+M.setlen(mstp.get("policyStatusDate2"),8)
				+padBlank(mstp.get("oldPolicyStatus1"),1)+padBlank(mstp.get("oldPolicyStatus2"),1)
				+M.setlen(mstp.get("oldPolicyStatusDate1"),8)+M.setlen(mstp.get("oldPolicyStatusDate2"),8)
				+mstp.get("insuredAge")
				+M.setlen(mstp.get("sum"),9)+M.setlen(mstp.get("regularPremium"),9)+M.setlen(mstp.get("topUpPremium"),9)
				+mstp.get("mode")+mstp.get("payPeriod")+mstp.get("rpNo")
				+mstp.get("payDate")+mstp.get("dueDate")+mstp.get("remark")
				+mstp.get("hivFlag")+mstp.get("tabianLapseFlag")+mstp.get("medical")
				+mstp.get("class")+M.setlen(mstp.get("benefitRate"),3)+mstp.get("contactAddressID")
				+mstp.get("contactStartDate")+mstp.get("localAddressID")+salp.get("sex")
				+M.setlen(toyk,8)
				+M.setlen(bnft,9)+M.setlen(ma[0],9)

				+ M.undot(M.setlen(M.addnum(coi,"0",2),11))
				+ M.undot(M.setlen(M.addnum(pf,"0",2),6))
				+ M.undot(M.setlen(M.addnum(avRp,"0",2),11))
				+ M.undot(M.setlen(M.addnum(avTp,"0",2),11))
				+ M.undot(M.setlen(M.addnum(cvRp,"0",2),11))
				+ M.undot(M.setlen(M.addnum(cvTp,"0",2),11))
				+M.setlen(unMonth,8)
				+M.setlen(waMonth,8)
				+M.setlen(startYear,2)
				+M.undot(em)
				+M.undot(epu)
				+M.setlen(noOfYear,2)
				+M.setlen(bonus,9)
				+M.setlen(sala.get("zipCode"),5)
				+M.setlen(salp.get("referenceID"),13)
				+documentDate
				+"\r"+"\n";
				mFile.write(M.utos(d));
		}
		//loop for collect data rider
		for(boolean B1 = mulrd.equalGreat(policyNo);B1 &&
			mulrd.get("policyNo").equals(policyNo);B1 = mulrd.next() )
		{
			String rp ="0";
			
			// The extra premium is found by policy number plus rider type. If no record matches,
			// rp stays "0".
			if(mstulExtraPremium.equalGreat(mulrd.get("policyNo")+mulrd.get("riderType")) &&
					(
						mstulExtraPremium.get("policyNo").equals(mulrd.get("policyNo")) &&
						mstulExtraPremium.get("extraType").equals(mulrd.get("riderType"))
					)
				)
			{
				rp = mstulExtraPremium.get("premium");
			}
			String rd = mulrd.get("policyNo")
			+mulrd.get("riderType")+mulrd.get("riderSum")
			+mulrd.get("riderPremium")+M.setlen(rp,8)
			+mulrd.get("riderStatus")+mulrd.get("riderStatusDate")
			+mulrd.get("effectiveDate")+mulrd.get("marker")
			+"\r"+"\n";
			rFile.write(M.utos(rd));
		}
		
	}
	 /**
	  * Reads the COI and FEE charges from the statement file for the month of the given date. If
	  * the policy has no such rows, it returns two-decimal zeros of widths 11 and 6. Later rows
	  * overwrite earlier ones, as in prepareData.
	  */
	 private String[] findUlStatement(String policyNo,String date)throws Exception{
		 String statement[] = new String[2];
		 Mrecord ulStatement = null;
		 statement[0] = M.endot(M.clears('0',11),2);
		 statement[1] = M.endot(M.clears('0',6),2);
		 ulStatement = CFile.opens("ulstatement"+date.substring(0,6)+universalServer);
		 for(boolean B1 = ulStatement.equalGreat(policyNo);B1 &&
			ulStatement.get("policyNo").equals(policyNo);
			B1 = ulStatement.next()
		 ){
			if(ulStatement.get("transactionType").equals("COI") || ulStatement.get("transactionType").equals("FEE")){
				if(ulStatement.get("transactionType").equals("COI"))
					statement[0] = M.addnum(ulStatement.get("payment"),"0",2);
				if(ulStatement.get("transactionType").equals("FEE"))
					statement[1] = M.addnum(ulStatement.get("payment"),"0",2);
				
			}
		 }
		System.out.println("COI = "+statement[0]+", PF = "+statement[1]);
		 return statement;
	 }
	 /**
	  * Returns, in this order, the total RP account value, the total TP account value, the RP cash
	  * value and the TP cash value, all with two decimals. Each cash value is its total minus
	  * surrender charges that come from percentage rates: for example, an amount of 1000.00 at
	  * rate 30 gives a charge of 300.00 and a cash value of 700.00.
	  */
	 private String[] calculateAv(String policyNo,String nowDate,String planCode) throws Exception{
		 String totalRp3 = "0.00";
		 String totalRp4 = "0.00";
		 String totalTp = "0.00";
		 String totalCvtp = "0.00";
		 String rateAmount = "0.00";
		 String Rp[]=null;
		 String Tp[]=null;
		 Vector vRp=new Vector();
		 Vector vTp=new Vector();
		 String result[] = new String[4];
		 for(int i=0;i<result.length;i++){
			 result[i] = M.endot(M.clears('0',11),2);
		 }
		 //get current post column of master
		 Record svMstp = getCurrentData(policyNo);
		 //getAVRP
		 Vector vAvRp = av.getAvRpSeries(policyNo,nowDate);
		 for(int i=0;i<vAvRp.size();i++){
	    	 Rp = new String[7];
      		String[] siri  = (String[])vAvRp.elementAt(i);
     		System.out.println("ttp-------rp-------"+siri[0]+" "+siri[1]+"  "+siri[2]+"  "+siri[3]+"  "+siri[4]+"----");
      		Rp[0] = siri[4];
            siri[3] = M.addnum(siri[3],"0.00",2);
            Rp[1] = siri[3];
     		totalRp3 = M.addnum(totalRp3,siri[3],2);
            // The RP rate depends on the plan, the policy's effective date, the first day of the
            // series month and the run date.
            rateAmount = M.endot(SurrenderCharge.getRate(planCode,svMstp.get("effDate") ,siri[0]+"01",nowDate, "RP"),2);
            Rp[2] = M.edits(rateAmount);
        	siri[3] = M.multiply(siri[3],rateAmount,2);
        	siri[3]=M.divide(siri[3],"100",2);
        	Rp[3] = siri[3];
        	Rp[4] = M.subnum(Rp[1],Rp[3],2);
        	Rp[5] = siri[0];
        	Rp[6] = siri[6];
        	//  for colllect CVRP
        	totalRp4 = M.addnum(totalRp4,siri[3],2);
        	vRp.addElement(Rp);
        	}
		 //getAVTP
		 Vector vAvTp = av.avTpSeries(policyNo,nowDate);
		 for(int i=0;i<vAvTp.size();i++){
       		Tp = new String[5];
      		String[] siri  = (String[])vAvTp.elementAt(i);
      		// Only TP entries dated on or before the run date are counted.
      		if(siri[4].compareTo(nowDate)<=0){
	         	Tp[0] = siri[4];
	            siri[3] = M.addnum(siri[3],"0.00",2);
	            Tp[1] = siri[3];
	            totalTp = M.addnum(totalTp,siri[3],2);
	            String rate;
	            // An empty status1 also takes this branch, because indexOf of an empty string
	            // returns 0.
	            if("IHB".indexOf(svMstp.get("policyStatus1"))>=0){
	            	System.out.println("-----------------------------------ttp[4] == "+siri[4]+"  "+nowDate);
	            	rate=SurrenderCharge.getRate(planCode,siri[4],"0000",nowDate, "TP");
	            }
	            else if("L".indexOf(svMstp.get("policyStatus1"))>=0){
	            	System.out.println("nextDueDate = "+svMstp.get("nextDueDate"));
	            	if(!M.numeric(svMstp.get("nextDueDate")))
	            		return result;
	            	rate=SurrenderCharge.getRate(planCode,siri[4],"0000",svMstp.get("nextDueDate"), "TP");
	            }else{
	            	rate=SurrenderCharge.getRate(planCode,siri[4],"0000",svMstp.get("nextDueDate"), "TP");
	            }
	            rate = M.endot(rate,2);
	            Tp[2] =M.edits(rate);
	            rate = M.multiply(siri[3],rate,2);
	            rate = M.divide(rate,"100",2);
	            Tp[3]= rate;
	            Tp[4] = M.subnum(Tp[1],Tp[3],2);
	            totalCvtp = M.addnum(totalCvtp,rate,2);
	            vTp.addElement(Tp);
      		}
      	}
       	//setCVTP
       	System.out.println("totTp = "+av.avTp(policyNo,nowDate));
       	result[0]=M.addnum(totalRp3,"0",2);
       	result[1]=M.addnum(totalTp,"0",2);
       	result[2]=M.subnum(totalRp3,totalRp4,2);
       	result[3]=M.subnum(totalTp,totalCvtp,2);
		 return result;
	 }
	 //getMSTP 
	 private Record getCurrentData(String policyNo)throws Exception{
		 String field[] = {"policyNo","name","planCode","mode","rpPayPeriod",
					"rpPremium","rpPayDate","tpPayPeriod",
					"tpPremium","tpPayDate","loan",
					"effDate","policyStatus1","nextDueDate"
		 };
		 int size[] = {8,80,4,1,4,
				9,8,4,
				9,8,9,
				8,1,8
		 };
		 PublicRte.setRemote(PublicRte.isRemote());
		 Result result = PublicRte.getResult("bluniversal","rte.bl.universal.service.RteGetCurrentData",new String[]{"U",policyNo});
		 System.out.println("result of RteGetCurrentData ............."+result.status());
		 if(result.status()!=0)
			 throw new Exception((String)result.value());
		 Rtemp svData = new Rtemp(field,size);
		 svData.putBytes((byte[])result.value());
		 return svData.copy();
	 }
	 /**
	  * Copies str to the start of a blank string of length len, so shorter values are padded with
	  * blanks on the right.
	  */
	 public static String padBlank(String str,int len){
		 String s = M.clears(' ',len);
		 return M.strmove(str.length(),str,0,s,0);
	 }
	
	/**
	 * The single argument serves as both the run date and the file month, and two fixed policy
	 * numbers are processed in turn.
	 */
	public static void  main(String __args[]){

		PrepareUlMasterV1 prepare=new PrepareUlMasterV1(__args[0]);
		System.out.println("new ok");
		try{
		prepare.prepareData(__args[0],"22018868");
		prepare.prepareData(__args[0],"22021341");
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
	}
	
}
