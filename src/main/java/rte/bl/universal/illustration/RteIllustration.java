/*
 * Records sales illustrations in the ulillustration file and moves each record through a status
 * cycle. insertIllustration writes a new record with status F and an all-zero policy number.
 * submitApplication binds it to a policy and sets N, submitPremium needs N with that same policy
 * and sets C, and cancelSubmitApplication puts records back to F with a zero policy. result opens
 * the file on each call and passes it to the method chosen by a character code. main builds an
 * Illustration from an application through another routine and inserts it as a sales-person
 * record.
 */
package rte.bl.universal.illustration;

import insure.PlanType;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;

import rte.CheckParam;
import rte.Mrte;

import utility.cfile.CFile;
import utility.rteutility.PublicRte;
import utility.support.DateInfo;
import utility.ul.Illustration;
import utility.underwrite.AppSet;
import utility.underwrite.ClientApp;

public class RteIllustration extends Mrte
{
	public boolean paramOK(Object param) 
	{
		return CheckParam.checkObjectArray(param,0);
	}
		
	public Object result(Object param) throws Exception 
	{
		Object result;
		Object[] p = (Object[])param;				
		Mrecord c = CFile.opens("universal","ulillustration");
		switch (((Character)p[0]).charValue())
		{
		case 'I':
			result = insertIllustration(c,(Illustration)p[1],p[2].toString(),p[3].toString());
			break;
		case 'N':
			result = submitApplication(c,p[1].toString(),p[2].toString());
			break;
		case 'C':
			result = cancelSubmitApplication(c,p[1].toString());
			break;
		case 'S':
			result = submitPremium(c,p[1].toString(),p[2].toString());
			break;
		case 'F':
			result = searchIllustration(c,p[1].toString());
			break;
		default:
			result = null;
		}
		return result;
	}
	
	public String nextID() throws Exception
	{
		String ts = DateInfo.sysDate();
		// The default ID is the first four characters of the system date followed by a counter
		// that starts from "1". A stored ID with a different prefix is therefore dropped, and the
		// counter restarts whenever those four characters change.
		String next = ts.substring(0,4)+M.setlen("1",8);
		Mrecord f = CFile.opens("universal","ulillustsequence");
		// The sequence record stays locked until release, so two callers cannot read the same
		// stored nextID.
		f.lock();
		if (f.first())
		{
			// The caller gets the stored value itself, and the file keeps that value plus one. If
			// the stored value is P+5, this call returns P+5 and leaves P+6 for the next call.
			if (f.get("nextID").startsWith(ts.substring(0,4)))
				next = f.get("nextID");
			f.set("nextID",M.inc(next));
			f.update();
		} else { 
			f.set("nextID",M.inc(next));
			f.insert();
		}
		f.release();
		return next;
	}
	
	//
	// SEARCH ILLUSTRATION RECORD
	//
	// illustID	
	//	
	public Illustration searchIllustration(Mrecord f, String illustID) throws Exception
	{
		// f.equal positions the file on the key. When no record matches, exit aborts with a
		// not-found message that ends with the ID.
		if (!f.equal(illustID))
			exit(M.stou("ไม่พบข้อมูล เลขที่อ้างอิง ")+illustID);
		Illustration i = new Illustration();
		i.illustID = illustID;
		i.planCode = f.get("planCode");
		i.preName = f.get("preName");
		i.firstName = f.get("firstName");
		i.lastName = f.get("lastName");
		i.sex = f.get("sex");
		i.age = f.get("age");
		i.mode = f.get("mode");
		i.sumAssured = f.get("sumAssured");
		i.regular = f.get("regular");
		i.topup = f.get("topup");
		i.topupType = f.get("topupType");
		i.rateEM = f.get("rateEM");
		i.rspPremium = f.get("rspPremium");
		i.rspSum = f.get("rspSum");
		i.rsp_EM = f.get("rsp_EM");
		// A remark is added only when a non-zero policy number is attached. If this record is not
		// the policy's latestID, the remark names latestID as the one to use instead; otherwise it
		// says the record goes with that policy.
		if (!M.itis(f.get("policyNo"),'0'))
		{
			if (M.cmps(f.get("illustID"),f.get("latestID"))!=0)
				i.remark = M.stou("กธ. "+f.get("policyNo")
							+" ยกเลิกเอกสารประกอบการขายฉบับนี้ ใช้ "
							+f.get("latestID")+" แทน");
			else 
				i.remark = M.stou("ใช้ร่วมกับ กธ."+f.get("policyNo"));
		}
		return i;		
	}
	
	//
	// CANCEL ALL ILLUSTRATION AFTER ISSUE POLICY
	//
	// illustID	
	//	
	public Boolean cancelSubmitApplication(Mrecord f, String illustID) throws Exception
	{
		// Index 1 is selected before matching. Each pass re-seeks with equal, then clears policyNo
		// to eight zeros and resets status to F.
		f.start(1);
		while (f.equal(illustID)) {
			f.set("policyNo",M.clears('0',8));
			f.set("status","F");
			f.update();
		}
		return Boolean.TRUE;
	}
	
	//
	// SUBMIT PREMIUM AFTER ISSUE POLICY
	//
	// illustID	 Policyno
	//	
	public Boolean submitPremium(Mrecord f, String illustID, String policyno) throws Exception
	{
		if (!f.equal(illustID))
			exit(M.stou("ไม่พบข้อมูล เลขที่อ้างอิง ")+illustID);
		// Only a record already submitted (N) can move to C, and only with the policy number it
		// was submitted under.
		if (f.get("status").compareTo("N")!=0)
			exit(M.stou("ยังไม่ได้ส่งคำขอเอาประกัน"));
		if (f.get("policyNo").compareTo(policyno)!=0)
			exit(M.stou("ไม่ได้ส่งร่วมกับ กธ.ชั่วคราว ")+policyno);
		f.set("status","C");
		f.update();
		return Boolean.TRUE;
	}
	
	//
	// SUBMIT APPLICATION AFTER ISSUE POLICY
	//
	// illustID	 Policyno
	//	
	public Boolean submitApplication(Mrecord f, String illustID, String policyno) throws Exception
	{
		if (!f.equal(illustID))
			exit(M.stou("ไม่พบข้อมูล เลขที่อ้างอิง ")+illustID);
		// A record whose status is not F is already bound. Repeating the call with the same policy
		// returns TRUE with no change, and a different policy aborts with a message naming the
		// bound policy.
		if (f.get("status").compareTo("F")!=0)
			if (f.get("policyNo").compareTo(policyno)==0)
				return Boolean.TRUE;
			else 
				exit(M.stou("มีการนำส่งร่วมกับ กธ. ชั่วคราว ")+f.get("policyNo")+M.stou(" แล้ว"));
		f.set("status","N");		
		f.set("policyNo",policyno);
		f.update();
		return Boolean.TRUE;
	}
		
	//
	// INSERT AN ILLUSTRATION RECORD
	//
	// Illustration, person type, person ID
	//
	public String insertIllustration(Mrecord f, Illustration i, String s, String a) throws Exception
	{
		System.out.println("GET S "+s+" "+a+" "+a.length());
		// For person type S, an ID longer than 10 characters is looked up on index 3 of the sales
		// person file and replaced by salesID. An ID with no match becomes a placeholder of ten
		// X's. Shorter IDs and other person types are stored as given.
		if (s.compareTo("S")==0) // Sales person case
		{
			if (a.length()>10) // longer ID is looked up to get the sales ID
			{
				Mrecord sf = CFile.opens("sales","person");
				sf.start(3);
				if (sf.equal(a))
					a = sf.get("salesID");
				else
					a = "XXXXXXXXXX";
			}
		}
		// The sequence number is taken before the insert, so a failed insert still uses up that
		// number.
		String sequence = nextID();
		String ts = DateInfo.sysDate();
		System.out.println("sequence="+sequence);
		System.out.println("today="+ts);
		System.out.println("personType="+s);
		System.out.println("personID="+a);
		System.out.println("i.planCode="+i.planCode);
		System.out.println("i.preName="+i.preName);
		System.out.println("i.firstName="+i.firstName);
		System.out.println("i.lastName="+i.lastName);
		System.out.println("i.age="+i.age);
		System.out.println("i.mode="+i.mode);
		System.out.println("i.sex="+i.sex);
		System.out.println("i.rateEM="+i.rateEM);
		System.out.println("i.sumAssured="+i.sumAssured);
		System.out.println("i.regular="+i.regular);
		System.out.println("i.topup="+i.topup);
		System.out.println("i.topupType="+i.topupType);
		if (PlanType.isULIP(i.planCode))
		{
			System.out.println("i.rspPremium="+i.rspPremium);
			System.out.println("i.rspSum="+i.rspSum);
			System.out.println("i.rsp_EM="+i.rsp_EM);
			System.out.println("sequence="+sequence);
		}
		// latestID is set to the record's own ID, so searchIllustration treats it as current. The
		// zero policy and status F mark it as not yet submitted.
		f.set("illustID",sequence);
		f.set("issueDate",ts);
		f.set("issuePerson",s);
		f.set("issuePersonID",a);
		f.set("policyNo",M.clears('0',8));
		f.set("planCode",i.planCode);
		f.set("preName",i.preName);
		f.set("firstName",i.firstName);
		f.set("lastName",i.lastName);
		f.set("age",i.age);
		f.set("mode",i.mode);
		f.set("sex",i.sex);
		f.set("rateEM",i.rateEM);
		f.set("sumAssured",i.sumAssured);
		f.set("regular",i.regular);
		f.set("topup",i.topup);
		f.set("topupType",i.topupType);
		// The three RSP fields are written only for ULIP plans. For other plans this call does not
		// set them.
		if (PlanType.isULIP(i.planCode))
		{
			f.set("rspPremium",i.rspPremium);
			f.set("rspSum",i.rspSum);
			f.set("rsp_EM",i.rsp_EM);
		}
		f.set("latestID",sequence);
		f.set("status","F");
		if (!f.insert())
			throw new Exception("insert error");
		return sequence;
	}
	
	public static void main(String[] xx)
	{		
		try {
			String appno = xx[0];
			String clientno = xx[1];
			Result result;
			// xx holds the application number, the client number and a type letter. U selects
			// CreateFromAppln, and any other letter selects CreateFromULIPAppln.
			if (xx[2].charAt(0)=='U')
			{
				System.out.println("UL call CreateFromAppln");
				result = PublicRte.getResult("bluniversal", "rte.bl.universal.illustration.CreateFromAppln", new String[] {appno,clientno});
			}
			else
			{
				System.out.println("ULIP call CreateFromULIPAppln");
				result = PublicRte.getResult("bluniversal", "rte.bl.universal.illustration.CreateFromULIPAppln", new String[] {appno,clientno});
			}
			if (result.status()!= 0) 
			{
				System.out.println("error CreateFromULIPAppln : " +(String)result.value());
			}
			Illustration i = (Illustration)result.value();
			AppSet a = ClientApp.getApplication(appno, clientno);
			// The application's agent is passed as a type S person ID, so a long agent code goes
			// through the sales-ID lookup in insertIllustration.
			new RteIllustration().result(new Object[] {'I',i,"S",a.app.get("agent")});
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error : "+e.getMessage());
		}
	}
}
