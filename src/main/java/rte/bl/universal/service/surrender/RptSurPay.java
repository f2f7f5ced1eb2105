/*
 * Builds a surrender-payment report for one accounting date, policy type and branch, and records a
 * status code for the report stream. makeReport reads the arguments into fields, then calls
 * prepareData. prepareData fills a temporary file from a surrender transaction file: names come
 * from a master file chosen by policy type plus the name file, and amounts come from three dated
 * universal-life files. The temporary file is a field shared by both methods. If it holds rows,
 * makeReport copies them to the stream with RteRpt, and it always purges and removes the file at
 * the end.
 */
package rte.bl.universal.service.surrender;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.support.AccDateInfo;

public class RptSurPay implements InterfaceRpt {
	/**
	 * accDate, policyType and ownerBranch are set from arguments 3 to 5 in makeReport and are read
	 * by prepareData, so they must be set before prepareData runs.
	 */
	private String ownerBranch, accDate, policyType;
	TempMasic tempFile;
	String tempName = "";
	String appserv = "";
	String streamName = "";
	
	/**
	 * Expects str as remote flag, app server, stream name, accounting date, policy type, owner
	 * branch. The status codes written are 1 for rows written, 2 for no rows, 8 for a wrong
	 * argument count and 9 for any exception.
	 */
	public void makeReport(String[] str) throws Exception {
			for(int i =0;i<str.length;i++) {
				System.out.println("str ["+i+"] = "+str[i]);
			}
		try {
		// Remote mode is on only when the first argument is exactly "true"; any other text turns
		// it off.
		PublicRte.setRemote(str[0].compareTo("true") == 0 ? true:false);
		appserv = str[1];
		streamName = str[2];
			// Only exactly six arguments produce a report; any other count skips prepareData and
			// records status 8.
			if (str.length == 6) {
				System.out.println(
						"ReportSurPay -> " + appserv + " " + 
						streamName+ "" + "args.length = " +str.length);
				for (int i = 0; i < str.length; i++) {
					System.out.print("i = " + i + " -> " + str[i] + " ");
				}
				accDate = str[3];
				policyType = str[4];
				ownerBranch = str[5];
				System.out.println("start prepareData");
				tempFile = prepareData();
				tempName = tempFile.name();
				System.out.println("prepare data finish");
				System.out.println(
						"ReportSurPay tempFile.fileSize = " +
								tempFile.fileSize());
				// An empty temporary file is not copied to the stream and gives status 2 instead
				// of 1.
				if (tempFile.fileSize() > 0) {
					RteRpt.recToTemp(tempFile.file(), streamName);

					System.out.println("write record ----complete");
					RteRpt.insertReportStatus(
							appserv,
							streamName,
							1);
					System.out.println("write status report ----complete");
				} else {
					RteRpt.insertReportStatus(
							appserv,
							streamName,
							2);
				}
			} else {
				RteRpt.insertReportStatus(
						appserv,
						streamName,
						8);
			}
		} catch (Exception e) {
			// Failures from prepareData land here as well, so the stream gets status 9 rather than
			// a thrown exception.
			System.out.println("test=============>" + e.getMessage());
			RteRpt.insertReportStatus(
					appserv,
					streamName,
					9);
		} finally {
			// tempFile is null only when the failure came before createTemp ran; otherwise the
			// temporary file is purged and removed on success and failure alike.
			if (tempFile != null) { 
				tempName = tempFile.name();
				Masic.purge(tempName);
				Masic.remove(tempName);
			}
		}

	}

	private TempMasic prepareData() throws Exception {
		Mrecord srtranf = null, indf = null;
		Mrecord namef = null;
		/********* Parameter ********/
		String date, surYearMonth;
		Mrecord ulavf, ulretcoif, ulretepuf;
		try {
			// date is the form of accDate used to build the dated file names.
			date = AccDateInfo.checkAccDate(accDate);
			System.out.println(
					"date = "
							+ date
							+ ", policyType = "
							+ policyType);
			tempFile = createTemp();
			System.out.println("create temp file success");
			/* OPEN FILE */
				if (Masic.fileStatus("srtran" + policyType.toLowerCase() + date + "@srvservice")
						< 2) {
					// A file status below 2 is treated as unusable, and the report stops before
					// the file is opened.
					throw new Exception(
							M.stou(
									"\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : "));
				}
				System.out.println("open srtran ok");
				srtranf = CFile.opens("srtran" + policyType.toLowerCase() + date + "@srvservice");

			String nameFile = "name@mstperson";
			if (Masic.fileStatus(nameFile) < 2) {
				throw new Exception(
						M.stou(
								"\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ")
								+ nameFile);
			}
			namef = CFile.opens(nameFile);
			System.out.println("open "+nameFile+" OK...........");

			String mastFile="";
			// Policy type I, O or W selects its own master file, compared without regard to case;
			// any other type, including an empty one, falls back to universallife@universal.
			if (policyType.toUpperCase().equals("I")) {
				mastFile = "indmast@mstpolicy";
			}  
			else if (policyType.toUpperCase().equals("O")) { 	// ordmast@mstpolicy
				mastFile = "ordmast@mstpolicy";
			}
			else if (policyType.toUpperCase().equals("W")) { // whlmast@mstpolicy
				mastFile = "whlmast@mstpolicy";
			}
			else{	// universallife@universal
				mastFile = "universallife@universal";
			}
			indf = CFile.opens(mastFile);
			System.out.println("open "+mastFile +" OK...........");
			System.out.println("open srtran file  OK...........");
			ulavf = CFile.opens("ulav"+date+"@universal");
			System.out.println("open ulav"+date+"@universal file  OK...........");
			ulretcoif = CFile.opens("ulretcoi"+date+"@universal");
			System.out.println("open ulretcoi"+date+"@universal file  OK...........");
			ulretepuf = CFile.opens("ulretepu"+date+"@universal");
			System.out.println("open ulretepu"+date+"@universal file  OK...........");
			/*************************************************************************/
			for (boolean found = srtranf.first(); found; found = srtranf.next()) {
				if (srtranf.get("submitBranch").equals(ownerBranch)
						&& srtranf.get("payDate").equals(accDate)) {
					System.out.println("found data Yahoo!");
					// For type 'M' the character at index 2 of suryymm is dropped, so "05-12"
					// becomes "05/12". Other types keep it, so "0512" becomes "05/12".
					if (srtranf.get("surType").charAt(0) == 'M') {
						surYearMonth =
								srtranf.get("suryymm").substring(0, 2)
									+ "/"
									+ srtranf.get("suryymm").substring(3);
					} else {
						surYearMonth =
								srtranf.get("suryymm").substring(0, 2)
									+ "/"
									+ srtranf.get("suryymm").substring(2);
					}
					tempFile.set("policyNo", srtranf.get("policyNo"));
					tempFile.set("ownerBranch", srtranf.get("ownerBranch"));
					// The name is set only when the policy is in the master and its nameID is in
					// the name file. Otherwise the name field is left blank.
					if (indf.equal(srtranf.get("policyNo"))
						&& namef.equal(indf.get("nameID"))) {
						// Prefix and first name are joined with no space, and three spaces
						// separate them from the last name.
						String name =
							namef.get("preName")
								+ namef.get("firstName")
								+ "   "
								+ namef.get("lastName");
						System.out.println("name  bl = " + name);
						tempFile.set("name", name);
					} else {
						tempFile.set("name", "");
					}
					tempFile.set("suryymm", surYearMonth);
					tempFile.set("surAmount", srtranf.get("surAmount"));
					/*****************************/
					String avAmount = "0";
					String cashBalance = "0";
					// Sums every ulav record for the policy, starting at the key "SRU"+policyNo.
					// Records of 100 with 30 withdrawn and 50 with 0 withdrawn give avAmount 150
					// and scAmount 120.
					for (boolean av = ulavf.great("SRU" + srtranf.get("policyNo"));
						av && ulavf.get("policyNo").equals(srtranf.get("policyNo"));
						av = ulavf.next()) {
						avAmount = M.addnum(avAmount, ulavf.get("avAmount"), 0);
						cashBalance = M.addnum(cashBalance, M.subnum(ulavf.get("avAmount"), ulavf.get("wdAmount"), 0), 0);
					}
					tempFile.set("avAmount", avAmount);
					tempFile.set("scAmount", cashBalance);
					/*****************************/
					String coiAmount = "0";
					String epuAmount = "0";
					// Both the COI and EPU lookups need an exact key made of SRU, the policy
					// number, accDate, RP and accDate again; a miss leaves the amount at "0".
					if (ulretcoif.equal("SRU" + srtranf.get("policyNo") + accDate + "RP" + accDate))
						coiAmount = ulretcoif.get("returnCOI");
					tempFile.set("coi" , coiAmount);
					/*****************************/
					if (ulretepuf.equal("SRU" + srtranf.get("policyNo") + accDate + "RP" + accDate))
						epuAmount = ulretepuf.get("epuAmount");
					tempFile.set("epu" , epuAmount);
					tempFile.insert();
				}
			}
			ulavf.close();
			ulretcoif.close();
			ulretepuf.close();
		} catch (Exception ex) {
			// Any failure is rethrown as a plain Exception that carries only the message.
			throw new Exception(ex.getMessage());
		} finally {
			if (srtranf != null)
				srtranf.close();
			if (namef != null)
				namef.close();
			if (indf != null)
				indf.close();
		}

		return tempFile;
	}
	/**
	 * Defines a nine-column temporary file built under "rptservice", with text columns for
	 * identity, name and month, and numeric columns for the amounts.
	 */
	public TempMasic createTemp() {
		String[] name = null;
		int[] len = null;
		String[] key = null;
		char[] type = null;
		int[] scale = null;

		/******************************  Create Column Name   ****************************/

		name =
			new String[] {
				"policyNo",
				"ownerBranch",
				"name",
				"suryymm",
				"avAmount",
				"scAmount",
				"surAmount",
				"coi",
				"epu"};
		len =
			new int[] {
				8,
				4,
				100,
				6,
				10,
				10,
				10,
				9,
				9};

		/***************************** Create key **************************************/

		key = new String[] { "policyNo", "ownerBranch" };

		/**************************** Create Column Type ******************************/

		// T = Text
		// N = Number
		type =
			new char[] {
				'T',
				'T',
				'T',
				'T',
				'N',
				'N',
				'N',
				'N',
				'N'};
		// The scale array has five entries, the same count as the 'N' columns.
		scale =
			new int[] {
					0,
					0,
					0,
					0,
					0};

		TempMasic temp = new TempMasic(name, type, len, scale);
		// A single key is declared, made of policyNo followed by ownerBranch.
		temp.setNoOfKey(1);
		temp.setKey(0, key);
		temp.buildTemp("rptservice");

		return temp;
	}
}
