/*
 * Builds or refreshes mature master records for one batch, as a task. execute requires two
 * non-blank strings, an operation flag and a batch id, and returns the serialized Boolean from
 * searchMergeMat with code 0. searchMergeMat opens the universal life file, the batch file named
 * from the flag and batch id, and the mature master. For each batch policy that exists and passes
 * the status filter, it writes a master row with zeroed amounts. All three files are closed in
 * finally.
 */
package rte.bl.universal.service.mature;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.rteutility.ConvertResult;
import utility.service.ServiceException;

public class MergeMat implements Task {

	private String accDate;

	public Result execute(Object o) {

		Object obj = null;

		try {
			// Both a parameter that fails the two-string check and a blank value return code 2.
			if (!CheckParam.checkStringArray(o, 2)) {
				return new Result("Invalid Parameter", 2);
			}
			String[] arg = (String[]) o;
			for (int i = 0; i < arg.length; i++) {
				if ((arg[i].trim()).length() == 0) {
					return new Result("Invalid value of key", 2);
				}
			}
			Boolean re = searchMergeMat(arg[0], arg[1]);
			obj = ConvertResult.serialize(re);
			return new Result(obj, 0);

		} catch (ServiceException ex) {
			System.out.println("search MergeMat service error = " + ex.getMessage());
			ex.printStackTrace(System.out);
			return new Result(ex.getMessage(), 2);

		} catch (Exception ex) {
			System.out.println("search MergeMat error = " + ex.getMessage());
			ex.printStackTrace(System.out);
			return new Result(ex.getMessage(), -1);
		}
	}

	public Boolean searchMergeMat(String oprFlag, String batchId) throws Exception {
		Mrecord ul = null;
		Mrecord csl = null;
		Mrecord mst = null;

		String addFlag = "I"; // I == Insert, U == Update

		try {
			String ull = "ull";
			String FSUlpath = "universallife" + "@universal";
			// Each file must have a status of at least 2 from Masic.fileStatus before it is
			// opened; otherwise a ServiceException carries the path.
			if (Masic.fileStatus(FSUlpath) < 2) {
				throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ") + FSUlpath);
			}
			ul = CFile.opens(FSUlpath);

			// The batch file name joins mt, mature, the flag and the batch id; for example, flag A
			// and batch 01 give mtmatureA01 at srvservice.
			String FSPathmat = "mt" + "mature" + oprFlag + batchId  + "@srvservice";
			if (Masic.fileStatus(FSPathmat) < 2) {
				throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ") + FSPathmat);
			}
			csl = CFile.opens(FSPathmat);

			// An empty batch file is an error, not a FALSE result.
			if (csl.fileSize() <= 0) {
				throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e3\u00b9\u00e1\u00bf\u00e9\u00c1 ") + FSPathmat);
			}

			String FSPathmst = "mature" + ull + ull + "@mstpolicy";
			if (Masic.fileStatus(FSPathmst) < 2) {
				throw new ServiceException(M.stou("\u00e0\u00bb\u00d4\u00b4\u00e1\u00bf\u00e9\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 : ") + FSPathmst);
			}
			mst = CFile.opens(FSPathmst);

			int countData = 0;
			boolean readOK = csl.first();
			while(readOK) {

				// A policy missing from universal life, or with an excluded status, is skipped and
				// gets no master row.
				if(ul.equal(csl.get("policyNo")) && policyInCondition(ul.get("policyStatus1"))) {
 
					// The flag is reset for each policy: an existing master row is updated and a
					// new one is inserted, so rerunning a batch overwrites rows rather than
					// duplicating them.
					addFlag = "I";
					if(mst.equal(csl.get("policyNo") )) addFlag = "U";
					mst.set("policyNo", csl.get("policyNo"));
					mst.set("matureDate", csl.get("matureDate"));
					mst.set("matureAmount", M.clears('0', 9));
					mst.set("addAmount",  M.clears('0', 8));
					// Compares the year-and-month part of the effective date with 253404 as
					// strings: earlier policies get addAmountFlag D and the rest get I.
					if (M.cmps(ul.get("effectiveDate").substring(0, 6), "253404") < 0) {
						mst.set("addAmountFlag", "D");
					} else {
						mst.set("addAmountFlag", "I");
					}
					mst.set("payFlag", "2");
					mst.set("payDate",M.clears('0', 8));
					mst.set("branch",csl.get("branch"));
					if(addFlag.equals("I")) {
						// A failed insert or update is only logged, and the loop moves on to the
						// next batch row.
						if(!mst.insert()) {
							System.out.println("Insert fail = "+csl.get("policyNo") );
							
						}
					}else {
						if(!mst.update()) {
							System.out.println("Update fail = "+csl.get("policyNo") );
						}
					}

				}
				
				readOK = csl.next();
				
			}
			System.out.println("Total insert Record = "+countData );

			// Returns FALSE only when the master file is still empty after the loop.
			if (mst.fileSize() <= 0) {
				return Boolean.FALSE;
			}

			return Boolean.TRUE;
		} catch (ServiceException ex) {
			ex.printStackTrace(System.out);
			throw new ServiceException(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new Exception(ex.getMessage());
		} finally {
			if (ul != null ) {
				ul.close();
			}
			if (csl != null ) {
				csl.close();
			}
			if(mst != null) {
				mst.close();
			}
		}
	}
	
	/**
	 * Statuses starting with D, G, M, P, S, T, V, W, X, Y or Z are excluded, and any other first
	 * letter passes. An empty status throws.
	 */
	private boolean policyInCondition(String polStatus) {
		switch(polStatus.charAt(0)) {
		case 'D':
		case 'G':
		case 'M':
		case 'P':
		case 'S':
		case 'T':
		case 'V':
		case 'W':
		case 'X':
		case 'Y':
		case 'Z':
			return false;
		default:
			return true;
		}
	}

}
