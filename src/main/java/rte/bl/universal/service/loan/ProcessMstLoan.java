/*
 * Sends insert, update and delete requests for the loan master file and the loan history file to a
 * remote master-and-log service. Each of the five write methods follows the same order: build the
 * key array, set the operation code, fill the shared field vector, call processMasterAndLog, throw
 * if it returned a message, then empty the vector. The key, operation code, field vector and
 * message are instance fields that every call overwrites, so calls on one instance must not
 * overlap.
 */
package rte.bl.universal.service.loan;

import java.util.Vector;

import layout.universal.Rhistulloan;
import layout.universal.Rulloan;

import manit.M;
import manit.Record;
import manit.rte.Result;

import utility.rteutility.PublicRte;
import utility.service.ServiceCentralize;

class ProcessMstLoan{

	private String[] keyValue;
	private String operationType;
	/**
	 * Holds the payload for the next service call: record byte arrays for inserts and deletes, or
	 * two-element name/value String arrays for updates.
	 */
	private Vector vField;
	private String msgError;
	private String fileMstLoanName;
	private String fileMstHisName;
	private Rulloan rMstLoanLay;
	private Rhistulloan rMstHisLay;
	private Record rMstLoan;
	private Record rMstHis;
	private boolean remote;

	ProcessMstLoan() {
		keyValue = null;
		operationType = "";
		vField = new Vector();
		msgError = "";
		fileMstLoanName = "ulloan@universal";
		fileMstHisName = "histulloan@universal";
		rMstLoanLay = new Rulloan();
		rMstHisLay = new Rhistulloan();
		rMstLoan = null;
		rMstHis = null;
		// Whether requests go to a remote host is read once here and reused by every request this
		// instance makes.
		remote = PublicRte.isRemote();
	}

	void insertMstLoan(String company, String policyNo, Record rMstLoan, String channel) throws Exception {
		System.out.println("ProcessMstLoan.insertMstLoan() insert " + fileMstLoanName + " policyNo = " + policyNo);
		// Master key: the upper-cased company, then the policy number twice. Update and delete add
		// a fourth element "C".
		keyValue = (new String[] { company.toUpperCase(), policyNo, policyNo });
		operationType = "N";
		vField.addElement(rMstLoan.getBytes());
		printRecord(rMstLoan);
		msgError = processMasterAndLog(fileMstLoanName, keyValue, operationType, vField, channel);
		if(msgError.trim().length() > 0)
			throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + fileMstLoanName + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + " policyNo = " + policyNo + " error = " + msgError);
		// Reached only when nothing above threw, so a failed call leaves its entries in vField for
		// the next request on this instance.
		vField.removeAllElements();
	}

	void insertMstHis(String company, String policyNo, String loanDate, Record rMstHis, String channel) throws Exception {
		System.out.println("ProcessMstLoan.insertMstHis() insert " + fileMstHisName + " policyNo = " + policyNo + " loanDate = " + loanDate);
		// The third key element joins policy number and loan date with no separator, e.g. "P1" and
		// "X" give "P1X". SearchHisLoan builds the same key when it reads histulloan.
		keyValue = (new String[] { company.toUpperCase(), policyNo, policyNo + loanDate });
		operationType = "N";
		vField.addElement(rMstHis.getBytes());
		printRecord(rMstHis);
		msgError = processMasterAndLog(fileMstHisName, keyValue, operationType, vField, channel);
		if(msgError.trim().length() > 0)
			throw new Exception(M.stou("\u00ba\u00d1\u00b9\u00b7\u00d6\u00a1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + fileMstHisName + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + " policyNo = " + rMstHis.get("policyNo") + " loanDate = " + rMstHis.get("loanDate") + " error = " + msgError);
		vField.removeAllElements();
	}

	void updateMstLoan(String company, String policyNo, String[] fieldName, String[] fieldValue, String channel) throws Exception {
		System.out.println("ProcessMstLoan.updateMstLoan() update " + fileMstLoanName + " policyNo = " + policyNo);
		keyValue = (new String[] { company.toUpperCase(), policyNo, policyNo, "C" });
		operationType = "U";
		// Names and values are paired by index, so fieldValue needs at least fieldName.length
		// entries or the loop throws ArrayIndexOutOfBoundsException. An empty fieldName sends an
		// update with no pairs.
		for(int i = 0; i < fieldName.length; i++)
			vField.addElement(new String[] { fieldName[i], fieldValue[i] });
		
		msgError = processMasterAndLog(fileMstLoanName, keyValue, operationType, vField, channel);
		if(msgError.trim().length() > 0)
			throw new Exception(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + fileMstLoanName + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + " policyNo = " + policyNo + " error = " + msgError);
		vField.removeAllElements();
	}

	void deleteMstLoan(String company, String policyNo, String channel) throws Exception {
		System.out.println("ProcessMstLoan.deleteMstLoan() delete " + fileMstLoanName + " policyNo = " + policyNo);
		keyValue = (new String[] { company.toUpperCase(), policyNo, policyNo, "C" });
		operationType = "D";
		// The layout object is shared across calls, so it is reset first. The payload is a blank
		// record with policyNo and loanDate emptied, and the row to delete is picked out by
		// keyValue.
		rMstLoanLay.initRecord();
		rMstLoanLay.set("policyNo", "");
		rMstLoanLay.set("loanDate", "");
		vField.addElement(rMstLoanLay.getBytes());
		printRecord(rMstLoanLay);
		msgError = processMasterAndLog(fileMstLoanName, keyValue, operationType, vField, channel);
		if(msgError.trim().length() > 0)
			throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + fileMstLoanName + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + " policyNo = " + policyNo + " error = " + msgError);
		vField.removeAllElements();
	}

	void deleteMstHis(String company, String policyNo, String loanDate, String channel) throws Exception {
		System.out.println("ProcessMstLoan.deleteMstHis() delete " + fileMstHisName + " policyNo = " + policyNo + " loanDate = " + loanDate);
		keyValue = (new String[] { company.toUpperCase(), policyNo, policyNo + loanDate });
		operationType = "D";
		rMstHisLay.initRecord();
		rMstHisLay.set("policyNo", "");
		rMstHisLay.set("loanDate", "");
		vField.addElement(rMstHisLay.getBytes());
		printRecord(rMstHisLay);
		msgError = processMasterAndLog(fileMstHisName, keyValue, operationType, vField, channel);
		if(msgError.trim().length() > 0)
			throw new Exception(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e1\u00bf\u00e9\u00c1 ") + fileMstHisName + M.stou(" \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8") + " policyNo = " + policyNo + " loanDate = " + loanDate + " error = " + msgError);
		vField.removeAllElements();
	}

	// returns the service's error message, or an empty string when the call succeeded
	private String processMasterAndLog(String fileName, String[] keyValue, String operationType, Vector vField, String channel) throws Exception {
		// The service receives its arguments by position: file, key, operation code, payload,
		// channel, and the constant "A".
		Object args[] = new Object[6];
		args[0] = fileName;
		args[1] = keyValue;
		args[2] = operationType;
		args[3] = vField;
		args[4] = channel;
		args[5] = "A";
		Result result = ServiceCentralize.callSearchRte("blservice", "rte.search.master.log.ProcessMasterAndLog", "searchmaster", args, remote);
		// A failed call whose value is not a String throws ClassCastException here.
		return ServiceCentralize.isOkStatus(result.status()) ? "" : (String)result.value();
	}

	void printRecord(Record record) {
		// Prints every field value in layout order, separated by spaces, as one line on standard
		// output.
		String fName[] = record.layout().fieldName();
		for(int i = 0; i < fName.length; i++)
			System.out.print(record.get(fName[i]) + " ");
		System.out.println();
	}
}
