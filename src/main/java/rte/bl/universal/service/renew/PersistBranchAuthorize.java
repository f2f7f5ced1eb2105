/*
 * Records branch authorization requests in a transaction file keyed by service type, policy type,
 * policy number and request reason, and later updates or removes them. The constructor checks the
 * operation type and opens that file together with a lookup file of authorization times. Each
 * public method first positions authorizeTransFile with equal on the concatenated key, then sets
 * fields and writes. insert fills the authorization fields with zero placeholders and status "R",
 * and derives an output date and time from the lookup record's unit and amount. update and
 * updateTransactionDate need an existing record, and delete refuses once a transaction date is
 * set.
 */
package rte.bl.universal.service.renew;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;
import utility.support.DateInfo;

public class PersistBranchAuthorize {
	
	// file data
	Mrecord authorizeTransFile;
	/**
	 * Lookup record keyed by service type plus request reason, read for authorizeUnit and
	 * authorizeTime.
	 */
	Mrecord authorizeTimeFile;
	
	String serviceServer = "srvservice";
	String operationType;
	
	String []auData;	
		
	/**
	 * Only the first character of ot is checked, so any string starting with I, U, D or T passes;
	 * an empty string fails in charAt before the check.
	 */
	public PersistBranchAuthorize(String ot) throws Exception {
		// prepare file name
		String authorizeTransFileName;
		String authorizeTimeFileName;
				
		authorizeTransFileName = "svauthorizedtrans@" + serviceServer;
		authorizeTimeFileName = "svauthorizetime" + "@commontable";
								
		// set operation type
		if (ot.charAt(0) != 'I' && ot.charAt(0) !='U' && ot.charAt(0) != 'D' && ot.charAt(0) != 'T') {
			throw new Exception(M.stou("operationType not correct : ") + ot);
		}
		this.operationType = ot;
		
		// open files
		try {
			authorizeTransFile = CFile.opens(authorizeTransFileName);
			authorizeTimeFile = CFile.opens(authorizeTimeFileName);
		} catch (Exception e) {
			throw new Exception("File : " + authorizeTransFileName + " Error : " + e.getMessage());
		}
	}

	/**
	 * ad must hold 14 entries: 0 service type, 1 policy type, 2 policy number, 3 request reason, 4
	 * to 7 allow flags, 8 base date, 9 base time as HHMMSS, 10 user, 11 branch, 12 book number, 13
	 * waiting status. An existing record with the same key makes the call throw.
	 */
	public void insert(String ad[]) throws Exception {		
	// +++++++++++++++++++++++++++++
	// + Insert Authorize Trans
	// +++++++++++++++++++++++++++++
		
		if (authorizeTransFile.equal(ad[0] + ad[1] + ad[2] + ad[3])) {
			throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7!!"));
		}
		
		if (ad.length != 14) {
			throw new Exception(M.stou("\u00ca\u00e8\u00a7  field \u00c1\u00d2\u00e4\u00c1\u00e8\u00a4\u00c3\u00ba"));
		}
		
		System.out.println("serviceType = " + ad[0] + ", reasonCode = " + ad[3]);
		
		// Besides rejecting an unknown service type and reason pair, this equal loads the lookup
		// record whose authorizeUnit and authorizeTime are read further down, so it must come
		// first.
		if (!authorizeTimeFile.equal(ad[0] + ad[3])) {
			throw new Exception(M.stou("\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00c1\u00d5\u00c3\u00d0\u00c2\u00d0\u00e0\u00c7\u00c5\u00d2\u00e3\u00b9\u00a1\u00d2\u00c3\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));	
		}
		
		for (int i=0; i<ad.length; i++) {
			System.out.println("i = " + i + ", data = " + ad[i]);
		}
		
		authorizeTransFile.set("serviceType", ad[0]);
		authorizeTransFile.set("policyType", ad[1].toUpperCase());
		authorizeTransFile.set("policyNo", ad[2]);
		authorizeTransFile.set("requestReason", ad[3]);
		authorizeTransFile.set("allow1", ad[4]);
		authorizeTransFile.set("allow2", ad[5]);
		authorizeTransFile.set("allow3", ad[6]);
		authorizeTransFile.set("allow4", ad[7]);
		// Request date and time come from the system clock, not from ad[8] and ad[9].
		authorizeTransFile.set("requestDate", DateInfo.sysDate("commontable"));
		authorizeTransFile.set("requestTime", DateInfo.unformatTime(DateInfo.sysTime("commontable", 6)));
		authorizeTransFile.set("requestUserID", ad[10]);
		authorizeTransFile.set("requestBranch", ad[11]);
		
		// Zero-filled authorization fields mark a request not yet authorized; delete checks
		// authorizedDate and transactionDate for all zeros.
		authorizeTransFile.set("authority", M.clears('0', 7));
		authorizeTransFile.set("authorizedDate", M.clears('0', 8));
		authorizeTransFile.set("authorizedTime", M.clears('0', 6));
		authorizeTransFile.set("authorizedStatus", "R");
		authorizeTransFile.set("reasonCode", "00");
		authorizeTransFile.set("transactionDate", M.clears('0', 8));
		authorizeTransFile.set("trueAuthority", M.clears('0', 7));
		// A blank or non-numeric book number is stored as six zeros, which later keeps the output
		// date and time computed below.
		if (M.itis(ad[12], ' ')) {
			ad[12] = M.clears('0', 6);
		}
		if (!M.numeric(ad[12])) {
			ad[12] = M.clears('0', 6);
		}
		authorizeTransFile.set("bookNo", ad[12]);
		authorizeTransFile.set("receiveDate", M.clears('0', 8));
		
		authorizeTransFile.set("waitingStatus", ad[13]);
		
		// With a day unit the output date is ad[8] moved forward by authorizeTime days and the
		// time is ad[9] unchanged.
		if (authorizeTimeFile.get("authorizeUnit").charAt(0)=='D') {
			authorizeTransFile.set("outputDate", M.nextdate(ad[8], M.ctoi(authorizeTimeFile.get("authorizeTime"))));
			authorizeTransFile.set("outputTime", ad[9]);
		} else {
			// Hour and minute units shift the time from ad[9]; a result past midnight wraps the
			// hour and moves the date ad[8] forward by the whole days passed.
			String outTime = calTime(authorizeTimeFile.get("authorizeUnit"), ad[9], authorizeTimeFile.get("authorizeTime"));
			String outDate = ad[8];
			// tail is the count of minute and second digits in ad[9]; everything before them in
			// outTime is the hour. For example, if calTime turns "223000" with 3 hours into
			// "253000", tail is 4, hours is 25, the date advances one day and outTime becomes
			// "013000".
			int tail = ad[9].length() - 2;
			int hours = M.ctoi(outTime.substring(0, outTime.length() - tail));
			if (hours >= 24) {
				outDate = M.nextdate(ad[8], hours / 24);
				hours = hours % 24;
				outTime = (hours < 10 ? "0" : "") + hours + outTime.substring(outTime.length() - tail);
			}
			authorizeTransFile.set("outputDate", outDate);
			authorizeTransFile.set("outputTime", outTime);
		}
		
		// a non-zero book number clears the output date and time
		if (!M.itis(authorizeTransFile.get("bookNo"), '0')) {
			authorizeTransFile.set("outputDate", M.clears('0', 8));
			authorizeTransFile.set("outputTime", M.clears('0', 6));
		}
		
		// insert returns false on failure, and the file's lastError is added to the thrown
		// message.
		if (!authorizeTransFile.insert()) {
			throw new Exception(authorizeTransFile.name() + M.stou(":\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + authorizeTransFile.lastError());
		}		
	}
	
	/**
	 * The four key strings locate the record, and ad must hold exactly five values: authority,
	 * authorized date, authorized time, authorized status and true authority. Fields not set here
	 * keep the values loaded by equal.
	 */
	public void update(String st, String pt, String pn, String rr, String ad[]) throws Exception {
	// +++++++++++++++++++++++++++++
	// + Update Authorize Trans
	// +++++++++++++++++++++++++++++
	
		if (ad.length != 5) {
			throw new Exception(M.stou("\u00ca\u00e8\u00a7  field \u00c1\u00d2\u00e4\u00c1\u00e8\u00a4\u00c3\u00ba"));
		}
		
		if (!authorizeTransFile.equal(st + pt + pn + rr)) {
			throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
		}
		
		authorizeTransFile.set("authority", ad[0]);
		authorizeTransFile.set("authorizedDate", ad[1]);
		authorizeTransFile.set("authorizedTime", ad[2]);
		authorizeTransFile.set("authorizedStatus", ad[3]);
		authorizeTransFile.set("trueAuthority", ad[4]);
		
		if (!authorizeTransFile.update()) {
			throw new Exception(authorizeTransFile.name() + M.stou(":\u00bb\u00c3\u00d1\u00ba\u00bb\u00c3\u00d8\u00a7\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + authorizeTransFile.lastError());
		}		
		
	}

	/**
	 * Only transactionDate changes; once it holds a non-zero date, delete refuses the record.
	 */
	public void updateTransactionDate(String st, String pt, String pn, String rr, String td) throws Exception {
	// +++++++++++++++++++++++++++++
	// + Update Authorize Trans
	// +++++++++++++++++++++++++++++
	
		if (!authorizeTransFile.equal(st + pt + pn + rr)) {
			throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
		}
				
		authorizeTransFile.set("transactionDate", td);
		
		if (!authorizeTransFile.update()) {
			throw new Exception(authorizeTransFile.name() + M.stou(":\u00bb\u00c3\u00d1\u00ba\u00bb\u00c3\u00d8\u00a7\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + authorizeTransFile.lastError());
		}			
	}
	
	/**
	 * Throws when the key is not found, when a transaction date is set, or when the authority
	 * check below fails.
	 */
	public void delete(String st, String pt, String pn, String rr, String ead, String ea) throws Exception {
	// +++++++++++++++++++++++++++++
	// + Delete Authorize Trans
	// +++++++++++++++++++++++++++++
		
		if (!authorizeTransFile.equal(st + pt + pn + rr)) {
			throw new Exception(M.stou("\u00a1\u00c3\u00c1\u00b8\u00c3\u00c3\u00c1\u00ec\u00b9\u00d5\u00e9\u00c2\u00d1\u00a7\u00e4\u00c1\u00e8\u00c1\u00d5\u00a1\u00d2\u00c3\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4"));
		}
		// Delete only while transactionDate is all zeros
		if (!M.itis(authorizeTransFile.get("transactionDate"), '0')) {
			throw new Exception(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00c1\u00d5\u00a1\u00d2\u00c3\u00b7\u00d3 transaction \u00e1\u00c5\u00e9\u00c7"));
		}
		
		// A non-zero ea must match the stored authority; an all-zero ea is allowed only while
		// authorizedDate is still all zeros.
		if (!M.itis(ea, '0')) {
			if (!authorizeTransFile.get("authority").equals(ea)) {
				throw new Exception(M.stou("\u00a4\u00d8\u00b3\u00e4\u00c1\u00e8\u00c1\u00d5\u00ca\u00d4\u00b7\u00b8\u00d4\u00ec\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
			}
		} else {
			if (!M.itis(authorizeTransFile.get("authorizedDate"), '0')) {
				throw new Exception(M.stou("\u00a4\u00d8\u00b3\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00b4\u00e9\u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00ca\u00d3\u00b9\u00d1\u00a1\u00a7\u00d2\u00b9\u00e4\u00b4\u00e9\u00c1\u00d5\u00a1\u00d2\u00c3\u00cd\u00b9\u00d8\u00c1\u00d1\u00b5\u00d4\u00e1\u00c5\u00e9\u00c7\n\u00b6\u00e9\u00d2\u00a4\u00d8\u00b3\u00b5\u00e9\u00cd\u00a7\u00a1\u00d2\u00c3\u00c2\u00a1\u00e0\u00c5\u00d4\u00a1\u00a1\u00d2\u00c3\u00a2\u00cd\u00cd\u00b9\u00d8\u00d1\u00b5\u00d4\u00e3\u00cb\u00e9\u00b5\u00d4\u00b4\u00b5\u00e8\u00cd\u00ca\u00d3\u00b9\u00d1\u00a1\u00a7\u00d2\u00b9\u00e3\u00cb\u00ad\u00e8"));
			}
		}
				
		if (!authorizeTransFile.delete()) {
			throw new Exception(authorizeTransFile.name() + M.stou(":\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 \u00e0\u00a1\u00d4\u00b4\u00a4\u00c7\u00d2\u00c1\u00bc\u00d4\u00b4\u00be\u00c5\u00d2\u00b4\u00e0\u00c5\u00a2\u00b7\u00d5\u00e8 ") + authorizeTransFile.lastError());
		}						
	}
	
	/**
	 * outputTime must be HHMMSS or longer, since it is split at fixed offsets 2 and 4. Only the
	 * first character of authorizeUnit matters: H adds authorizeTime to the hour, M adds it to the
	 * minutes, and any other unit returns the parts unchanged.
	 */
	public String calTime(String authorizeUnit,String outputTime,String authorizeTime) {
		String hour=outputTime.substring(0,2);
		String min=outputTime.substring(2,4);
		String sec=outputTime.substring(4);
		
		switch(authorizeUnit.charAt(0)) {
			case 'H':
				hour=M.addnum(hour,authorizeTime);
				break;
			case 'M':
				min=M.addnum(min,authorizeTime);
				// carry whole hours from the minutes
				while (M.cmps(min,"60") >= 0) {
					min=M.subnum(min,"60");
					hour=M.inc(hour);	
				}
				break;				
		}
		// Hours are not wrapped at 24, so "23" plus 2 hours gives "25"; the caller wraps that
		// hour and advances the date.
		return hour+min+sec;
	}
}
