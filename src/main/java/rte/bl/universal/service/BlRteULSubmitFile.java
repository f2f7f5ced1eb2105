/*
 * Posts universal-life premium submissions. It moves temporary submit and rider rows into
 * uldsubmit and uldetdsubmit, books the credit-card or cheque payments, advances the policy master
 * and receipt control, and writes a summary voucher. result chooses a path from the integer in
 * obj[0]: codes 1 and 5 run the batch path doSubmitFile over a temp file, code 4 runs the
 * single-record path doFnULSubmitFile, and codes 2 and 3 only touch existing voucher, submit or
 * credit rows. Both submit paths handle payments first, then detail rows, then the voucher,
 * because these steps share instance fields. submitNo and paymentID are taken once while still all
 * zeros, and the header fields copied from the first submit record feed the voucher. RP and TP
 * premium entries are gathered per policy group and sent through UlStatement.insertPM.
 */
package rte.bl.universal.service;

import insure.Insure;
import insure.PlanSpec;
import insure.UL;

import java.util.Vector;

import layout.branch.Rcreditdsinfo;
import layout.branch.Rdtcheque;
import layout.branch.Rtempcredit;
import layout.universal.Rsmrider;
import layout.universal.Rtmpuldsubmit;
import layout.universal.Rtmpulrider;
import layout.universal.Rultotal;

import manit.M;
import manit.Masic;
import manit.Mrecord;
import manit.Record;

import rte.CheckParam;
import rte.Mrte;
import rte.bl.branch.deduct.DeductRev;
import rte.bl.branch.sales.SalesDirect;
import rte.bl.branch.submit.BlRteCCSubmit;
import rte.bl.branch.submit.BlRteCheque;
import rte.bl.branch.submit.RteAECAgent;

import utility.branch.ChequeProcedure;
import utility.branch.SMFunction;
import utility.cfile.CFile;
import utility.service.AlterateUtility;
import utility.support.AppException;
import utility.support.Branch;
import utility.support.BranchMsg;
import utility.support.DateInfo;
import utility.ul.UlStatement;

/**
 * An instance keeps its state across calls. submitNo and paymentID are taken only while still all
 * zeros, so a second submit on the same instance reuses the first submit's numbers. renewType
 * keeps whatever value op 5 last set.
 */
public class BlRteULSubmitFile extends Mrte {
	/**
	 * Operation codes read from obj[0] by result. renewalSubmit and renewSubmit share
	 * doSubmitFile; renewSubmit also sets renewType from obj[8].
	 */
	final int renewalSubmit = 1;
	final int duplicateSubmit = 2;
	final int updateGeneralReceipt = 3;
	final int financeRenewal = 4;
	final int renewSubmit = 5;
	/**
	 * An all-zero submitNo means no number has been taken yet, and getXIDNo fills it from the
	 * subrange file on first need. The branch and date fields are copied from the first submit
	 * record by insertDetailSM and read later by insertSummaryVoucher.
	 */
	private String submitNo = "000000000000", submitDate = "", submitBranch = "", forBranch = "";
	/**
	 * In insertDetailSM, payStatus decides which receipt control file is opened and whether the
	 * master and receipt updates run. A value of N routes each record through updateTrpctrl
	 * instead.
	 */
	private String payStatus = "", payBy = "1";
	private String typeOfPolicy = "";
	/**
	 * Stays all zeros unless insertCrChq books a credit or cheque payment. Its value is set on
	 * each temp record before that record is copied into uldsubmit.
	 */
	private String paymentID = "000000000000";
	private String userID = "";
	/**
	 * Stored in the summary voucher's reserve field when renewType is N. doSubmitFile sets it to C
	 * from the temp record's accruFlag.
	 */
	private String viaBank = " ";
	/**
	 * N marks an ordinary submit. Any other value makes the voucher and seizefund rows carry
	 * reserve X, and a value of C or R stops insertDetailSM from posting statement entries.
	 */
	private String renewType = "N";

	/**
	 * Passes when CheckParam.checkObjectArray accepts op for eight or for nine elements. Op 5
	 * reads obj[8], so it needs the nine-element form.
	 */
	public boolean paramOK(Object op) {

		System.out.println("STEP...1. Before CheckParam : ");
		return CheckParam.checkObjectArray(op, 8)
				|| CheckParam.checkObjectArray(op, 9);
	}
	/**
	 * Unpacks the parameter array by position for each op code. Only ops 1 and 5 return a value:
	 * the Vector from doSubmitFile, which holds the deduction results when the totals carry a
	 * debt.
	 */
	public Object result(Object op) throws Exception {

		System.out.println("STEP...2. Inner param : ");

		Object[] obj = (Object[]) op;

		// A non-Integer obj[0] fails here with a ClassCastException before any file is opened.
		int OP = ((Integer) obj[0]).intValue();
		System.out.println(" -- >> OP = " + OP);
		switch (OP) {
		case renewalSubmit: {
			// obj[4] carries the submit totals as raw bytes in the Rultotal layout. obj[1] and
			// obj[2] name the temp submit and rider files, obj[3] is the payment type, and obj[5]
			// to obj[7] are the cheque, extra and remark vectors.
			Record ktotal = new Rultotal().copy();
			ktotal.putBytes((byte[]) obj[4]);
			return doSubmitFile(ktotal, (String) obj[1],
					(String) obj[2], (String) obj[3], (Vector) obj[5],
					(Vector) obj[6], (Vector) obj[7]);
		}
		case duplicateSubmit:
			// Only raises the print counter of the voucher rows for the submit number in obj[2].
			updateSummaryVoucher((String) obj[2], (String) obj[3]);
			break;
		case updateGeneralReceipt:

			// obj[2] is the submit number and obj[3] the number to stamp. obj[4] is the payment
			// type, and obj[5] holds the credit records used when that type is not J.
			doUpdateGeneralReceipt((String) obj[2], (String) obj[3],
					(String) obj[4], (Vector) obj[5]);
			break;
		case financeRenewal:

			// This path receives its single submit record as bytes in obj[1] rather than as a temp
			// file name. Its riders arrive as a Vector of byte arrays in obj[2].
			Record dstemp = new Rtmpuldsubmit().copy();
			dstemp.putBytes((byte[]) obj[1]);

			Record ktotal2 = new Rultotal().copy();
			ktotal2.putBytes((byte[]) obj[4]);

			doFnULSubmitFile(ktotal2, dstemp, (Vector) obj[2], (String) obj[3],
					(Vector) obj[5]);
			break;
		case renewSubmit: {
			System.out.println();
			System.out
					.println("----------------------- package rte.bl.universal.service.BlRteSubmitFile  renewSubmit  -----------------------");

			String sistr = (String) obj[1];
			String riistr = (String) obj[2];
			String payt = (String) obj[3];
			byte[] vstr = (byte[]) obj[4];
			Record ktotal = new Rultotal().copy();
			ktotal.putBytes(vstr);
			Vector vcheq = (Vector) obj[5];
			Vector vextra = (Vector) obj[6];
			Vector vremk = (Vector) obj[7];
			// Set before doSubmitFile because insertDetailSM and insertSummaryVoucher both read
			// it.
			renewType = ((String) obj[8]);
			System.out.println(" renewType :" + renewType);

			Vector vremkRenew = doSubmitFile(ktotal, sistr, riistr, payt,
					vcheq, vextra, vremk);

			System.out
					.println("-----------------------Exit rte.bl.universal.service.BlRteSubmitFile  renewSubmit  ----------------------- vremkRenew:"
							+ vremkRenew.size());
			return vremkRenew;
		}
		} /* switch */
		// Ops 2, 3 and 4 end here, as does any unknown code, which does nothing.
		return null;
	}

	/**
	 * Runs the batch submit in a fixed order: payments, detail rows, summary voucher, remarks,
	 * debt deduction, then removal of the submitted periods from the dated submit file. An
	 * AppException from any step stops every step after it.
	 */
	public Vector doSubmitFile(Record ktotal, String sistr, String riistr,
			String payt, Vector vcheq, Vector vextra, Vector vremk)
			throws Exception {
		Vector vremkRenew = new Vector();

		Rtmpuldsubmit dstemp = new Rtmpuldsubmit();
		Rtmpulrider ridettemp = new Rtmpulrider();
		// Masic.opent opens the caller's temp files by name with the Rtmpuldsubmit and Rtmpulrider
		// layouts, so their records can be read field by field.
		Mrecord dstemp_ = (Mrecord) Masic.opent(sistr, dstemp.layout());
		Mrecord ridettemp_ = (Mrecord) Masic.opent(riistr, ridettemp.layout());

		System.out.println("STEP...1 SubmitFile........Start dsname:" + sistr);
		// The first temp record must exist and carry policy type U. Otherwise the submit file is
		// closed and NoData is thrown before anything is written.
		if (!dstemp_.first()
				|| dstemp_.get("typeOfPolicy").charAt(0) != 'U') {
			dstemp_.close();
			throw new AppException("BlRteULSubmitFile:" + "Error:"
					+ BranchMsg.NoData);
		}
		System.out
				.println("STEP...2 SubmitFile......Start insertCrchq ..");
		// Payments go first because insertCrChq may take submitNo and paymentID. insertDetailSM
		// then keeps those numbers instead of taking new ones, so all rows of one submit share a
		// single submit number.
		insertCrChq(vcheq, payt, dstemp_.get("submitBranch"));

		System.out.println("STEP...3 SubmitFile..DetailSM");
		// Besides writing the detail rows, this copies the branches, submit date, payStatus,
		// typeOfPolicy and user id into the fields that the voucher step reads.
		insertDetailSM(dstemp_, ridettemp_);
		System.out
				.println("STEP...4 SubmitFile..summaryvoucher   dstemp.accruFlag :"
						+ dstemp_.get("accruFlag"));
		// An accruFlag of C sets viaBank to C, which insertSummaryVoucher stores in reserve when
		// renewType is N.
		if ("C".indexOf(dstemp_.get("accruFlag")) >= 0) {
			viaBank = "C";
		}
		// Must come after insertDetailSM, which sets the values passed here. By now the first
		// character of typeOfPolicy matches the last temp record's type.
		insertSummaryVoucher(ktotal, typeOfPolicy, submitBranch, forBranch,
				submitDate, submitNo, payStatus, viaBank);
		
		System.out.println("STEP...5 vRemark.size() ");
		// insertVremark
		if (vremk.size() > 0) {
			// Remarks are stored under the final submitNo, so they link to the same voucher.
			insertSubmitRemark(vremk, dstemp_.get("userID"), submitNo);
		}

		String conf_debt = dstemp_.get("tempPolicyNo");
		
		
		// A positive debtAmount in the totals triggers DeductRev.confirmDeductRevenue, and its
		// result becomes the return value. With no debt, an empty Vector is returned.
		if (M.cmps(ktotal.get("debtAmount"), "0") > 0) {
					
			System.out.println("SAYONARA.......before...BlRteSubmitFile   Within....debtAmount."
					+ dstemp_
							.get("tempPolicyNo") + " " + conf_debt);
			vremkRenew = DeductRev.confirmDeductRevenue(conf_debt, dstemp_
					.get("submitNo"), dstemp_.get("sysDate"), dstemp_ .get("userID"));
		}

		System.out.println("STEP...5 deleteDupPeriod : ");
		// deleteDupPeriod rewinds the temp file with first(), so the cursor position left by
		// insertDetailSM does not matter. The temp file is closed only after this step.
		deleteDupPeriod(dstemp_);

		System.out.println("STEP...6 End.....doSubmitFile");
		dstemp_.close();
		
		return vremkRenew;
	}

	/**
	 * Walks the temp submit file from its current record to the end, as a control break on
	 * reference. Each record becomes a uldsubmit row plus its rider rows. When the reference
	 * changes, the finished group gets its movebenefit, change log and statement updates.
	 */
	public void insertDetailSM(Mrecord dstemp, Mrecord detfile)
			throws Exception {
		System.out.println(" ### BRANCH ### ");
		System.out.println(" ... innserDetailSM : ");

		Mrecord dsubmit = null; // for dsubmit
		Mrecord detdsu = null; // for detsubmit
		Mrecord rctrl = null; // for receipt control
		Mrecord move = null; // for movebenefit
		Mrecord ulife = null; // for universallife
		Mrecord fn = null; // for fnprem
		Mrecord ch = null; // for change file

		// more starts true, so the block always runs. Later it holds whether dstemp.next() found
		// another record, which drives both the group close and the loop exit.
		boolean more = true;
		if (more) {
			System.out.println(" --- openfile --");
			// Header values come from the first record only and are reused for the whole batch.
			// typeOfPolicy is the exception: it follows later records whose type differs.
			forBranch = dstemp.get("forBranch");
			submitBranch = dstemp.get("submitBranch");
			submitDate = dstemp.get("sysDate");
			payStatus = dstemp.get("payStatus");
			typeOfPolicy = dstemp.get("typeOfPolicy");
			setUserID(dstemp.get("userID"));
			System.out.println(" --- >> 1 ");
			dsubmit = CFile.opens("uldsubmit@universal");
			System.out.println(" --- >> 2 ");
			detdsu = CFile.opens("uldetdsubmit@universal");
			System.out.println(" --- >> 3 ");
			// The change log file is chosen by the first record's payDate, so every change entry
			// of the batch goes to one dated file.
			ch =
				CFile.opens("change" + dstemp.get("payDate") +
					"@mstlogfile");
			System.out.println(" --- >> 3 ");
			move = CFile.opens("movebenefit@cbranch");
			System.out.println(" --- >> 4 ");
			// The fnprem file is chosen by the first four characters of sysDate.
			fn =
				CFile.opens("fnprem" + submitDate.substring(0, 4)
						+ "@fnapaybank");
			System.out.println(" --- >> 5 payStatus = " + payStatus);
			// payStatus N takes trpctrl as its receipt control and universallife for the policy;
			// otherwise ulife and rctrl are opened only for type U, and stay null for any other
			// type.
			if (payStatus.charAt(0) == 'N') {
				rctrl = CFile.opens("trpctrl@receipt");
				ulife = CFile.opens("universallife@universal");
			} else {
				System.out.println(" --- >> 6 typeOfpolicy :  "
						+ typeOfPolicy);
				if (typeOfPolicy.charAt(0) == 'U') {
					ulife =
						CFile.opens("universallife@universal");
					rctrl =
						CFile.opens("ulrctrl@universal");
				}
			}
			System.out.println(" -- >>>  7 : ");
			// Takes a submit number only if insertCrChq has not already taken one.
			if (M.itis(submitNo, '0')) {
				submitNo =
					getXIDNo("subrange", dstemp.get("submitBranch"),
							submitDate);
			}
			System.out.println(" -- >>>  8 : ");
			String ref = dstemp.get("reference");
			String planc = dstemp.get("planCode");
			// rp holds the receipt number handed to updateMoveBenefit when the group closes. It
			// stays all zeros unless some record of the group passes the denyPolicy and
			// commissionOK test below; the last record that passes wins.
			String rp = "000000000000";
			Vector vr = new Vector();
			System.out
					.println(" --- >> 9 before call ULStatement ()");
			// One UlStatement serves every group and is closed only when the loop ends.
			UlStatement ps = new UlStatement();
			System.out
					.println(" --- >> 10 before call ULStatement ()");
			// Each pass first closes the previous group, if the reference changed or the records
			// ran out, and then processes the current record. A group is therefore closed on the
			// pass that meets the next group's first record, or on the extra pass after the last
			// record.
			while (true) {

				// On the first pass, ref equals the current reference and more is true, so no
				// empty group is closed.
				if (dstemp.get("reference").compareTo(ref) != 0 || !more) { 
					// reference changed or no more records: close the current group
					
					System.out.println("before updateMoveBenefit:" + ref
							+ " " + rp);
					updateMoveBenefit(move, ref, rp, submitDate);

					System.out
							.println(" dstemp.get(payStatus) = "
									+ dstemp.get("payStatus"));
					// On a reference change, this payStatus is read from the current record, which
					// already belongs to the next group.
					if (dstemp.get("payStatus").charAt(0) != 'N') {
						insertChange(ch, ref);
					}

					System.out
							.println(" INER ---- >>> Hello submitBranch :  "
									+ submitBranch + " renewType :"
									+ renewType);

					// Posting needs at least one RP or TP entry, a submit branch other than 000,
					// and a renewType that is neither C nor R.
					if (vr.size() > 0 && M.cmps(submitBranch, "000") != 0
							&& "CR".indexOf(renewType) < 0) {
						Vector vr2 = new Vector(); // for RP
						Vector vt2 = new Vector(); // for TP
						// Walking vr backwards splits the entries into TP and the rest, so both
						// lists hold the entries in reverse order of collection.
						for (int k = vr.size() - 1; k > -1; k--) {
							String[] str = (String[]) vr.elementAt(k);
							if (str[4].compareTo("TP") == 0) {
								vt2.add(str);
							} else {
								vr2.add(str);
							}
						}
						System.out.println("  vTData.size() = "
								+ vt2.size());
						System.out.println("  vRData.size() = "
								+ vr2.size());
						Vector vPMD = new Vector();
						String planc2 = "";
						String r = "";
						// take out all entries with the same policy and rpNo and post them together
						for (int i = 0; i < vr2.size(); i = 0) {
							// i is reset to 0 after each group, so the outer loop ends only when
							// vr2 is empty. Matching entries are removed in place without
							// advancing i. With entries A/r1, B/r2, A/r1, the first call posts
							// both A/r1 entries and the second posts B/r2.
							String[] ra = (String[]) vr2.elementAt(i);

							String refeno = ra[0];
							String rpNo_ = ra[9];
							do {

								while (i < vr2.size()) {
									String[] ra2 =
										(String[]) vr2.elementAt(i);
									if (!refeno.equals(ra2[0])
											|| !rpNo_.equals(ra2[9])) {
										i++;
										continue;
									} else {

										vPMD.add(ra2);
										vr2.removeElementAt(i);
									}
								}
							} while (false);
							for (int k = 0; k < vPMD.size(); k++) {
								String[] ra2 = (String[]) vPMD.elementAt(k);
								for (int k1 = 0; k1 < ra2.length; k1++) {
									System.out.println(" ** ra[" + k1
											+ "] = " + ra2[k1]);
								}
							}

							// ulife is still positioned on the policy looked up for the group's
							// last record, and that policyNo keys the posting.
							ps.insertPM(ulife.get("policyNo"), vPMD);
							vPMD = new Vector();
						}
						System.out.println(" VTDATA.size(0 ) = "
								+ vt2.size());
						// All TP entries of the group go in one call, without splitting by receipt
						// number.
						if (vt2.size() > 0) {
							ps.insertPM(ulife.get("policyNo"), vt2);
						}
					}
					System.out
							.println(" EXIT---- >>> Hello submitBranch :  "
									+ submitBranch);

					// The loop ends only after the last group is closed. The statement is closed
					// here, before the files opened above.
					if (!more) {
						ps.close();
						break;
					}
					// Starts the next group from the current record, which is then processed below
					// in this same pass.
					ref = dstemp.get("reference");
					planc = dstemp.get("planCode");
					rp = "000000000000";
					vr = new Vector();
				}
				System.out.println(" biiiiii :"
						+ dstemp.get("denyPolicy") + " rpNo "
						+ dstemp.get("rpNo"));
				// A record counts for movebenefit only when denyPolicy is F and commissionOK is C
				// or T.
				if (dstemp.get("denyPolicy").charAt(0) == 'F')
					if (dstemp.get("commissionOK").charAt(0) == 'C'
							|| dstemp.get("commissionOK").charAt(0) == 'T') {
						rp = dstemp.get("rpNo");
					}

				// submitNo and paymentID are written into the temp record first, so the field copy
				// below carries them. A failed temp update is only logged.
				dstemp.set("submitNo", submitNo);
				dstemp.set("paymentID", paymentID);
				boolean up = dstemp.update();
				if (!up) {
					System.out.println("dstemp.update...."
							+ dstemp.lastError());
				}

				// Copies every field of the uldsubmit layout from the temp record by name. This
				// relies on the temp layout having each of those field names.
				String[] value = (String[]) dsubmit.layout().fieldName();
				for (int k = 0; k < value.length; k++) {
					dsubmit.set(value[k], dstemp.get(value[k]));
				}
				boolean ins = dsubmit.insert();
				if (!ins) {
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.InsertFail + ":dsubmit.."
							+ dsubmit.lastError());
				}

				System.out
						.println(" before insertDetdsubmit by - submitNo : "
								+ dsubmit.get("submitNo")
								+ " tempPolicyNo :"
								+ dsubmit.get("tempPolicyNo")
								+ " rpNo :"
								+ dsubmit.get("rpNo"));
				// Writes the rider rows for this record's receipt and appends its RP and TP
				// statement entries to vr, which the group close posts.
				insertDetdsubmit(ulife, detdsu, detfile, dsubmit, vr);
				System.out.println(" -- >> after insertDetdsubmit ");
				// Master and receipt updates are skipped for payStatus N; that case goes through
				// updateTrpctrl for each record.
				if (payStatus.charAt(0) != 'N') {
					updateMaster(dstemp.copy(), ulife);
					updateReceipt(dstemp.copy(), rctrl);
				}
				// updateTrpctrl runs for every record but returns at once unless the record's own
				// payStatus is N. That value can differ from the batch payStatus taken from the
				// first record.
				updateTrpctrl(dstemp, rctrl);
				System.out
						.println(" -- >> after update Master : updateReceipt  ");
				// For payment type A, matching fnprem rows must already exist. The lookup key is
				// type, policy and pay period, and the row found must match all three or the
				// submit throws.
				if (dstemp.get("paymentType").charAt(0) == 'A') {
					if (!fn.great(dstemp.get("typeOfPolicy")
							+ dstemp.get("tempPolicyNo")
							+ dstemp.get("payPeriod"))
							|| fn.get("policyType").compareTo(
									dstemp.get("typeOfPolicy")) != 0
							|| fn.get("policyNo").compareTo(
									dstemp.get("tempPolicyNo")) != 0
							|| fn.get("payPeriod").compareTo(
									dstemp.get("payPeriod")) != 0) {
						throw new AppException("BlRteULSubmitFile : insert "
								+ BranchMsg.GetEqualFail + ":fnprem.."
								+ fn.lastError());
					}
					// Marks receiptStatus P on every consecutive fnprem row with the same type,
					// policy and pay period, stopping at the first row that differs.
					do {
						fn.set("receiptStatus", "P");
						if (!fn.update()) {
							throw new AppException("BlRteULSubmitFile : "
									+ BranchMsg.UpdateFail + ":fnprem.."
									+ fn.lastError());
						}
					} while (fn.next()
							&& fn.get("policyType").compareTo(
									dstemp.get("typeOfPolicy")) == 0
							&& fn.get("policyNo").compareTo(
									dstemp.get("tempPolicyNo")) == 0
							&& fn.get("payPeriod").compareTo(
									dstemp.get("payPeriod")) == 0);
				}
				// Keeps typeOfPolicy in line with the newest record whenever the first character
				// of its type changes.
				more = dstemp.next();
				if (more
						&& this.typeOfPolicy.charAt(0) != dstemp.get(
								"typeOfPolicy").charAt(0)) {
					this.typeOfPolicy = dstemp.get("typeOfPolicy");
				}
			} // while
		} // if
		ulife.close();
		rctrl.close();
		dsubmit.close();
		detdsu.close();
		ch.close();
		move.close();
		fn.close();

		return;
	}

	/**
	 * Copies the rider rows of one receipt from the rider temp file into uldetdsubmit. It fills in
	 * the sales benefit and, for RP and TP rows, the UL and PH account split. It also appends one
	 * statement entry per RP or TP row to vr for the caller to post.
	 */
	public void insertDetdsubmit(Mrecord ulife, Mrecord detdsu, Mrecord detfile,
			Mrecord dsubmit, Vector vr) throws Exception {
		System.out.println(" _innser insertDetdsubmit ");
		// detfile.start(1) must succeed before any lookup. A failure is reported as a lookup
		// failure on uldetdsubmit.
		if (!detfile.start(1)) {
			throw new AppException("BlRteULSubmitFile:(insertDetdsubmit)"
					+ BranchMsg.GetEqualFail + ":uldetdsubmit.."
					+ detfile.lastError());
		}
		// The policy must exist in universallife under the record's tempPolicyNo. This also leaves
		// ulife positioned for the caller.
		if (!ulife.equal(dsubmit.get("tempPolicyNo"))) {
			throw new AppException("BlRteULSubmitFile:(insertDetdsubmit)"
					+ BranchMsg.GetEqualFail + ":universallife.."
					+ ulife.lastError());
		}

		Vector vremk = new Vector();
		boolean more = false;
		// equalGreat positions the rider file by this receipt number. Work starts only if the row
		// found has the same rpNo, so a receipt with no riders writes nothing.
		if (detfile.equalGreat(dsubmit.get("rpNo"))
				&& detfile.get("rpNo").compareTo(dsubmit.get("rpNo")) == 0) {
			more = true;
		}

		String premType = "XX";
		String premType2 = "XX";
		String premium = "0";
		while (more) {
			
			// premType is set per row: RP for the rider type that matches the M.stou literal, TP
			// for TP, and XX for anything else. XX rows get no account split and no statement
			// entry.
			if (detfile.get("riderType").trim()
					.equals(M.stou("\u00aa\u00c7"))) {
				premType = "RP";
			} else if (detfile.get("riderType").trim().equals("TP")) {
				premType = "TP";
			} else {
				premType = "XX";
			}

			System.out.println(" rpNo :" + detfile.get("rpNo")
					+ " trasactionType :" + detfile.get("riderType")
					+ " payPeriod :" + detfile.get("payPeriod"));

			// riders with zero premium are skipped
			if ((detfile.get("riderType")
					.equals(M.stou("\u00aa\u00c7")) && M
					.cmps(detfile.get("premium"), "0") == 0)
					|| (detfile.get("riderType").equals(M.stou("TP")) && M
							.cmps(detfile.get("premium"), "0") == 0)) {

				// A skipped row still advances the cursor. The loop continues only while a next
				// row exists with the same rpNo.
				more = detfile.next();
				if (more
						&& detfile.get("rpNo").compareTo(
								dsubmit.get("rpNo")) == 0) {
					more = true;
				} else {
					more = false;
				}
			} else {

				System.out
						.println(" -->> ins. @@@@ detfile.get(riderType) = "
								+ detfile.get("riderType")
								+ " premium = "
								+ detfile.get("premium"));
				// Keys the detail row by the rider's rpNo, type and pay period. sysDate and the
				// policy number come from the dsubmit row just inserted.
				detdsu.set("rpNo", detfile.get("rpNo"));
				detdsu.set("transactionType", detfile.get("riderType"));
				detdsu.set("sysDate", dsubmit.get("sysDate"));
				detdsu.set("policyNo", dsubmit.get("tempPolicyNo"));
				detdsu.set("payPeriod", detfile.get("payPeriod"));
				detdsu.set("commsYear", detfile.get("commsYear"));
				detdsu.set("premium", detfile.get("premium"));
				detdsu.set("extraPremium", detfile.get("extraPremium"));
				// The sales benefit is the rider commission cut to two decimals by M.endot.
				detdsu.set("salesBenefit", M.endot(
						detfile.get("commission"), 2));
				System.out.println(" 540217_salesBenefit = "
						+ detdsu.get("salesBenefit"));
				// A non-zero benefit is typed C in commission year 01 and T in any later year. A
				// zero benefit gets a blank type.
				if (M.cmps(detdsu.get("salesBenefit"), "0") != 0) {
					if (M.cmps(detdsu.get("commsYear"), "01") == 0) {
						detdsu.set("salesBenefitType", "C");
					} else {
						detdsu.set("salesBenefitType", "T");
					}
				} else {
					detdsu.set("salesBenefitType", " ");
				}
				detdsu.set("submitNo", submitNo);
				detdsu.set("payStatus", "R");
				// Both accounts default to zero, so XX rows are inserted with a zero split.
				detdsu.set("PHAccount", "0.0000");
				detdsu.set("ULAccount", "0.0000");
				System.out
						.println(" --- >>> inner loop : premiumTypex :"
								+ premType + " - premiumType :"
								+ premType2);
				// The split is taken from sa[0] for the UL account and sa[1] for the PH account.
				if (premType.compareTo("RP") == 0
						|| premType.compareTo("TP") == 0) {
					String[] sa = new String[] { "0.0000", "0.0000", "0.00" };

					sa =
					UL.calULPHAccount(detdsu.get("premium"),
						dsubmit.get("payDate"), 
						dsubmit.get("planCode"),detdsu
								.get("commsYear"),
							premType);

					System.out
							.println(" after call ul.insertPM()");
					detdsu.set("ULAccount", sa[0]);
					detdsu.set("PHAccount", sa[1]);
				}
				// A failed insert throws with the file's last error, which ends the whole submit.
				if (!detdsu.insert()) {
					System.out.println(" -- >>>  Bug ! insert det : policyNo : "
									+ detdsu.get("policyNo")
									+ " "
									+ detfile.get("rpNo")
									+ " "
									+ detfile
											.get("riderType")
									+ " payPeriod :"
									+ detfile
											.get("payPeriod")
									+ " commsYear :"
									+ detfile
											.get("commsYear"));
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.InsertFail + ":uldetdsubmit.."
							+ detdsu.lastError());
				} else {
					System.out.println(" -- >>>  Bug insert det : policyNo : "
									+ detdsu.get("policyNo")
									+ " "
									+ detfile.get("rpNo")
									+ " "
									+ detfile
											.get("riderType")
									+ " payPeriod :"
									+ detfile
											.get("payPeriod")
									+ " commsYear :"
									+ detfile
											.get("commsYear"));
				}
				// The cursor moves on before the statement entry is built. The entry reads only
				// detdsu and dsubmit, so the move does not change it.
				if (detfile.next()) {
					if (detfile.get("rpNo").compareTo(dsubmit.get("rpNo")) == 0) {
						more = true;
					} else {
						more = false;
					}
				} else {
					more = false;
				}
				if ((premType.compareTo("RP") == 0
						|| premType.compareTo("TP") == 0)) {
					// Entry layout, by index: policy, effective date, insured age, plan, premium
					// type, pay period joined with commission year, mode, pay date, premium with
					// four decimals, receipt number. Index 0 and index 9 are the grouping keys
					// used at group close.
					String[] sa = new String[] { "00000000", "00000000",
							"00", "    ", "  ", "0000", "1", "00000000",
							"000000000.0000", "000000000000" };
					sa[0] = detdsu.get("policyNo");
					sa[1] = dsubmit.get("effectiveDate");
					sa[2] = dsubmit.get("insuredAge");
					sa[3] = dsubmit.get("planCode");
					sa[4] = premType;
					sa[5] =
						detdsu
								.get("payPeriod")
								+ detdsu.get("commsYear");
					sa[6] = dsubmit.get("mode");
					sa[7] = dsubmit.get("payDate");
					// Appends .0000 to the premium text as stored, so a premium of 1500 becomes
					// 1500.0000.
					sa[8] =
						detdsu.get("premium")
								+ ".0000";
					sa[9] = dsubmit.get("rpNo");
					vr.addElement(sa);
				}
				System.out.println(" -- >>>  Bug insert det : policyNo : "
								+ detdsu.get("policyNo") + " "
								+ detfile.get("rpNo")
								+ " "
								+ detfile.get("riderType")
								+ " payPeriod :"
								+ detfile.get("payPeriod")
								+ " commsYear :"
								+ detfile.get("commsYear"));

			}

		}
		return;
	}

	/**
	 * Adds a change log row for the policy with operation type A and a blank status, in the dated
	 * file the caller opened.
	 */
	public void insertChange(Mrecord ch, String ref) {
		ch.set("policyNo", ref);
		ch.set("operationType", "A");
		ch.set("status", " "); /* mstlogfile */
		ch.insert();
	}

	/**
	 * For each temp record, removes the row of the dated submit file keyed by tempPolicyNo plus
	 * payPeriod. A missing row is skipped, and a failed delete throws.
	 */
	public void deleteDupPeriod(Mrecord dstemp) throws Exception {
		System.out.println("  --- >> deleteDupPeriod : ");
		Mrecord sub = null;
		boolean more = dstemp.first();
		System.out.println(" -- > con : " + more);
		if (more) {
			// The file is chosen by the first record's payDate. doSubmitFile calls this only after
			// first() has succeeded, so sub is opened before the loop runs.
			sub =
				CFile.openbuild("submit"
						+ dstemp.get("payDate")
						+ "@universal");
		}
		while (more) {
			if (sub.equal(dstemp.get("tempPolicyNo")
					+ dstemp.get("payPeriod"))) {
				boolean del = sub.delete();
				if (!del) {
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.DeleteFail + ":sub"
							+ dstemp.get("payDate") + ".."
							+ sub.lastError());
				}
			}
			more = dstemp.next();
		}
		System.out.println(" exit before close() ");
		sub.close();
		System.out.println(" exit ");
	}

	/**
	 * Records on a policy's movebenefit row the first qualifying receipt number, together with the
	 * submit date.
	 */
	public void updateMoveBenefit(Mrecord move, String ref, String rp,
			String date) throws Exception {
		System.out.println("STEP 3.4 updateMoveBenefit : policyNo. = " + ref
				+ " rpNo. = " + rp);
		// An all-zero rp means no record of the group passed the denyPolicy and commissionOK test,
		// so nothing is recorded.
		if (M.itis(rp, '0')) {
			return;
		}
		//if movebenefit no policy then skip
		if (move.equal(ref)) {
			// Only a row whose rpNo is still all zeros is filled, so a receipt recorded earlier is
			// never overwritten.
			if (M.itis(move.get("rpNo"), '0')) {
				move.set("rpNo", rp);
				move.set("sysDate", date);
				boolean up = move.update();
				if (!up) {
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.UpdateFail + ":movebenefit.."
							+ move.lastError());
				}
			}
		}
		System.out.println("STEP 3.5 Exit updateMoveBenefit ");
	}

	/**
	 * Lets a caller preset the policy type and submit date. insertDetailSM overwrites both from
	 * the first submit record.
	 */
	public void setTypeOfPolicy(String type, String date) {
		typeOfPolicy = type;
		submitDate = date;
	}

	/**
	 * Finds the birth date through the name file's personID. Returns 00000000 when either the name
	 * or the person is not found.
	 */
	public String getBirthDate(String nameID) throws Exception {

		String rts = "00000000";
		Mrecord name_file = CFile.opens("name@mstperson");
		Mrecord person = CFile.opens("person@mstperson");

		if (name_file.equal(nameID)) {

			if (person.equal(name_file.get("personID"))) {
				rts = person.get("birthDate");
			}

		}
		System.out.println(" getBirthDate :" + rts);
		return rts;
	}

	/**
	 * Advances the universal-life master for a paid period: pay date, pay period, receipt number
	 * and due date. It also resets statuses H, L, O and Y to I. Nothing is written unless the
	 * record has originalStatus N and is for a later period than the master holds.
	 */
	public void updateMaster(Record dstemp, Mrecord ms) throws Exception {
		System.out.println(" ++++ updateMaster :dstemp.policyNo.: "
				+ dstemp.get("reference"));
		final int TIR = 73; //'I' Industral
		String cdueDate = "";
		String p = "";

		System.out.println("test.....master Start..."
				+ dstemp.get("reference") + " "
				+ dstemp.get("originalStatus") + " "
				+ ms.get("payPeriod") + " " + dstemp.get("payPeriod"));
		// The master must exist under the record's reference, or OrdNotFound is thrown.
		if (!ms.equal(dstemp.get("reference"))) {
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.OrdNotFound);
		} else {
			// The incoming payPeriod is cut to the length of the master's payPeriod before
			// comparing. For example, master 0203 against incoming 020401 compares 0203 with 0204,
			// so the master advances. An equal or older period leaves the master unchanged.
			if (dstemp.get("originalStatus").charAt(0) == 'N'
					&& M.cmps(ms.get("payPeriod"), dstemp.get(
							"payPeriod").substring(0,
							ms.get("payPeriod").length())) < 0) {
				System.out.println("test1.....master Start");
				ms.set("payDate", dstemp.get("payDate"));
				ms.set("payPeriod", dstemp.get("payPeriod"));
				ms.set("rpNo", dstemp.get("rpNo"));

				if (dstemp.get("typeOfPolicy").charAt(0) != TIR) {
					System.out.println(" 1. ms.mode :" + ms.get("mode")
							+ "ms.effectiveDate :"
							+ ms.get("effectiveDate") + "      payPeriod:"
							+ ms.get("payPeriod"));

					cdueDate =
						newDueDate(ms.get("policyNo"), ms
								.get("effectiveDate"), ms.get("mode"), ms
								.get("payPeriod"), ms.get("payDate"));

					System.out.println(" ** cdueDate :" + cdueDate);

					// For U policies, the due date is capped at the maturity date worked out from
					// the plan's endowment year and the insured's birth date. A maturity of
					// 00000000 applies no cap.
					if (dstemp.get("typeOfPolicy").charAt(0) == 'U') {
						p =
							PlanSpec.getPlan(ms.get("planCode"))
									.endowmentYear(ms.get("insuredAge"));
						String birthDate_ = getBirthDate(ms.get("nameID"));
						System.out.println(" policy."+ms.get("policyNo") + "|" + birthDate_);
						String mDate =
							Insure.matureDate(ms
									.get("effectiveDate"), p, ms
									.get("planCode"), birthDate_);
						System.out.println(" dueDate :" + cdueDate);
						System.out.println(" matureDate :" + mDate);
						// the due date never passes the maturity date
						if (M.cmps(cdueDate, mDate) > 0
								&& M.cmps(mDate, "00000000") != 0) {
							ms.set("dueDate", mDate);
						} else {
							ms.set("dueDate", cdueDate);
						}
					} else {
						ms.set("dueDate",cdueDate);
					}
				}

				// Statuses H, L, O and Y are saved with their dates into the old fields. They are
				// then replaced by I, dated at the new pay date, and the second status is cleared.
				if (ms.get("policyStatus1").charAt(0) == 'H'
						|| ms.get("policyStatus1").charAt(0) == 'L'
						|| ms.get("policyStatus1").charAt(0) == 'O'
						|| ms.get("policyStatus1").charAt(0) == 'Y') {
					ms.set("oldPolicyStatus1", ms.get("policyStatus1"));
					ms.set("oldPolicyStatusDate1", ms
							.get("policyStatusDate1"));
					ms.set("oldPolicyStatus2", ms.get("policyStatus2"));
					ms.set("oldPolicyStatusDate2", ms
							.get("policyStatusDate2"));
					ms.set("policyStatus1", "I");
					ms.set("policyStatusDate1", ms.get("payDate"));
					ms.set("policyStatus2", " ");
					ms.set("policyStatusDate2", "00000000");
				}
				System.out.println("test2.....master Start");
				// Written only when the period advanced; a failed update throws.
				boolean up = ms.update();
				if (!up) {
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.UpdateFail + ":policy master");
				}
			} /* if (original == 'N') */
		} /* if ms.equal(policyNo) */
	}

	/**
	 * Works out the next due date. When the policy has a premium holiday row, the latest one
	 * changes the calculation.
	 */
	public String newDueDate(String pno, String efd, String mode,
			String pp, String pd) throws Exception {
		System.out.println("newDueDate....Start...");
		String dd = "00000000";
		Mrecord ph = CFile.openbuild("ulpremiumholiday@universal");

		// equalLess positions at or below pno plus 99. The policyNo check keeps only a row of this
		// policy, the last one in key order.
		boolean phfound =
			ph.equalLess(pno + "99") && pno.compareTo(ph.get("policyNo")) == 0;
		System.out.println("newDueDate....Start...1111111111");
		// With no holiday row, the due date comes straight from mode, effective date and pay
		// period.
		if (!phfound) {
			System.out.println("newDueDate....Start...222222222");
			dd = Insure.nextDueDate(mode, efd, pp);
			System.out.println(" ! con newDueDate is :" + dd);
		} else {
			System.out
					.println("newDueDate....Start...3333333333 ph.endDate : "
							+ ph.get("endDate"));
			// A holiday row with a set endDate computes from the holiday's newEffectiveDate
			// instead of the original effective date.
			if (!M.itis(ph.get("endDate"), '0')) {
				System.out.println("1. 540214... ennDate :"
								+ ph.get("endDate") + " mode:" + mode + " ph.get(newEffectiveDate) :"
								+ ph.get("newEffectiveDate") + " payPeriod :" + pp);
				dd = Insure.nextDueDate(mode, ph.get("newEffectiveDate"), pp);
				System.out.println(" 2. dueDate :" + dd);
			} else {
				System.out.println("newDueDate....Start...4444444444444");
				String pdd = pd.substring(6, 8);
				String dd_ = efd.substring(6, 8);
				System.out.println("  540214_3. before :"
								+ pd.substring(0, 6)
								+ efd.substring(6, 8));
				// Otherwise the date takes its year and month from the pay date and its day from
				// the effective date. A pay date on day 15 with an effective day of 10 gives day
				// 10 of the pay month.
				dd =
					pd.substring(0, 6) + efd.substring(6, 8);
				System.out
						.println(" 540214 3. dueDate :" + dd
								+ " ph.get(flag) : "
								+ ph.get("flag"));
				// Flag H moves the date one month on when the pay day is on or after the effective
				// day, as in the day 15 against day 10 case.
				if (ph.get("flag").charAt(0) == 'H') {
					System.out.println(" pdd :" + pdd + "-" + " dd :"
							+ dd_);
					if (M.cmps(pdd, dd_) >= 0) {
						dd = DateInfo.nextMonth(dd, 1);
					}
					System.out.println(" inner H  : dueDate " + dd);
				} else {
					System.out.println(" 540214 4. ph.get(flag) : "
							+ ph.get("flag"));
					// Flags L, O and Y move the date one month back when the pay day falls before
					// the effective day. Other flags keep it.
					if (ph.get("flag").charAt(0) == 'L' || ph.get("flag").charAt(0) == 'O'
						|| ph.get("flag").charAt(0) == 'Y') {
						System.out
								.println(" inner " + ph.get("flag") + " pdd:" + pdd
										+ " - dd :" + dd_);
						if (M.cmps(pdd, dd_) < 0) {
							dd = DateInfo.nextMonth(dd, -1);
						}
						System.out.println(" End dueDate : " + dd);
					}
				}
				System.out
						.println(" ---------------- Before call AlterateUtility.calEffectiveDate ---------- ");
				System.out.println(" dueDate   = :" + dd);
				System.out.println(" mode      = :" + mode);
				System.out.println(" payPeriod = :" + pp);
				System.out.println(" effectiveDate = :" + efd);
				System.out
						.println(" ----------------------------------------------------------------------- ");
				ph.set("newEffectiveDate", AlterateUtility.calEffectiveDate(
						dd, mode, pp, efd));
				ph.set("endDate", pd);
			}
		}
		System.out.println("newDueDate....End...Ans " + dd);
		ph.close();
		return dd;
	}

	/**
	 * Stamps the receipt control rows of the record's receipt number with pay date, status, submit
	 * number, grace period and money state. Rows are walked while rpNo matches, and only rows with
	 * the same reference, pay period and original status change.
	 */
	public void updateReceipt(Record dsu, Mrecord rp) throws Exception {
		System.out.println(" --- >>> innsert updateReceipt : ");
		if (!rp.equal(dsu.get("rpNo"))) {
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.UpdateFail + ":receipt");
		}
		boolean check = false;
		do {
			// match on reference, pay period and original status
			if (dsu.get("reference").compareTo(rp.get("policyNo")) == 0
					&& rp.get("payPeriod").compareTo(
							dsu.get("payPeriod")) == 0
					&& dsu.get("originalStatus").charAt(0) == rp.get(
							"originalStatus").charAt(0)) {

				check = true;
				rp.set("payDate", dsu.get("payDate"));
				rp.set("sysDate", dsu.get("sysDate"));
				rp.set("currentStatus", dsu.get("currentStatus"));
				rp.set("submitNo", dsu.get("submitNo"));
				rp.set("gracePeriod", dsu.get("mgrace"));
				System.out.println(" Before **updateReceipt() : dstemp.currentStatus"+ dsu.get("currentStatus"));
				// moneyOk becomes C for the payment type set 7, Q for the set 23456 and Y
				// otherwise, as tested by SMFunction.isStringOK.
				if (SMFunction.isStringOK("7", dsu.get("paymentType"))) {
					rp.set("moneyOk", "C");
				} else if (SMFunction.isStringOK("23456", dsu.get("paymentType"))) {
					rp.set("moneyOk", "Q");
				} else {
					rp.set("moneyOk", "Y");
				}
				
				if (!rp.update()) {
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.UpdateFail + ":receipt");
				}
				System.out.println(" After ** updateReceipt() : rp.set(gracePeriod) " + rp.get("gracePeriod"));
			}
		} while (rp.next() && rp.get("rpNo").compareTo(dsu.get("rpNo")) == 0);
		// If no row matched, the submit fails even though the receipt number exists.
		if (!check) {
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.UpdateFail + ":receipt");
		}
	}

	/**
	 * Short form for when no bank marker applies; it passes a blank bank.
	 */
	public void insertSummaryVoucher(Record ktotal, String typePolicy,
			String submitB, String forB, String submitD, String subNo,
			String pa) throws Exception {
		System.out.println(" _Method insertSummaryVoucher : submitNo. "
						+ subNo + " payStatus :" + pa);

		insertSummaryVoucher(ktotal, typePolicy, submitB, forB, submitD,
				subNo, pa, " ");
	}

	/**
	 * Writes one ulsummaryvoucher row with the batch header and the totals from ktotal. It also
	 * writes a seizefund row when the totals carry a seized amount.
	 */
	public void insertSummaryVoucher(Record ktotal, String typePolicy,
				String submitB, String forB, String submitD,
				String subNo, String pa, String bank) throws Exception {
		System.out
			.println(" _insertSummaryVoucher : payStatus :" + bank);
		Mrecord sv =
			CFile.opens("ulsummaryvoucher@universal");
		System.out.println(" -->>> 1 ");
		sv.set("submitBranch", submitB);
		sv.set("submitDate", submitD);
		System.out.println(" ---->> 2 ");
		sv.set("typeOfPolicy", typePolicy);
		sv.set("salesID", ktotal.get("ownerSalesID"));
		sv.set("superSalesID", ktotal.get("superSalesID"));
		System.out.println(" ---->> 3 ");
		sv.set("submitNo", subNo);
		sv.set("forBranch", forB);
		sv.set("fyPremium", ktotal.get("fyPremium"));
		sv.set("rwPremium", ktotal.get("rwPremium"));
		sv.set("fyRider", ktotal.get("fyRider"));
		sv.set("rwRider", ktotal.get("rwRider"));
		sv.set("fyOccExtra", ktotal.get("fyOccExtra"));
		sv.set("rwOccExtra", ktotal.get("rwOccExtra"));
		// Commission and travel get .00 appended to their text, while the other amounts are copied
		// as they are.
		sv.set("commission", ktotal.get("commission") + ".00");
		sv.set("travel", ktotal.get("travel") + ".00");
		sv.set("depositAmount", ktotal.get("depositAmount"));
		sv.set("taxAmount", ktotal.get("taxAmount"));
		sv.set("seizeAmount", ktotal.get("seizeAmount"));
		sv.set("debtAmount", ktotal.get("debtAmount"));
		System.out.println(" ---->> 4");
		sv.set("payStatus", pa);
		sv.set("updateStatus", "N");
		sv.set("recordStatus", "N");
		System.out.println(" ---->> 5");
		// The user id is set by insertDetailSM, so the voucher must follow that step.
		sv.set("userID", getUserID());
		sv.set("noPrinted", "1"); /* ulsummaryvoucher */
		System.out.println(" ----->> 7 :" + this.renewType);
		// Any renewType other than N marks the row with X. An ordinary submit stores the bank
		// marker: C or blank from doSubmitFile, blank from the finance path.
		if (this.renewType.charAt(0) != 'N') {
			sv.set("reserve", "X");
		} else {
			sv.set("reserve", bank);
		}
		System.out.println(" ---->> 9");
		if (!sv.insert()) {
			sv.close();
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.InsertFail + ":ulsummaryvoucher file");
		}
		sv.close();

		// A positive seizeAmount adds a seizefund row with income type 5 and zero percent, under
		// the same submit number.
		if (M.cmps(ktotal.get("seizeAmount"), "0") > 0) {
			Mrecord sf = CFile.opens("seizefund@cbranch");
			sf.set("branch", submitB); /* seizefund */
			sf.set("seizeDate", submitD); /* seizefund */
			if (ktotal.get("ownerSalesID").compareTo(
					ktotal.get("superSalesID")) == 0) {
				sf.set("salesID", ktotal.get("ownerSalesID"));
			} else {
				sf.set("salesID", ktotal.get("superSalesID"));
			}
			sf.set("incomeType", "5");
			// Income is commission plus travel to two decimals; for example, 1200 and 300 give
			// 1500.
			sf.set("incomeAmount", M.addnum(ktotal.get("commission"),
					ktotal.get("travel"), 2)); /* seizefund */
			sf.set("percentSeize", "000"); /* seizefund */
			sf.set("seizeAmount", M.setlen(ktotal.get("seizeAmount"), 6)
					+ ".00"); /* seizefund */
			sf.set("submitNo", subNo); /* seizefund */
			if (this.renewType.charAt(0) != 'N') {
				sf.set("reserve", "X");
			} else {
				sf.set("reserve", " ");
			}
			if (!sf.insert()) {
				sf.close();
				throw new AppException("BlRteULSubmitFile:"
						+ BranchMsg.InsertFail + ":seizefund file");
			}
			sf.close();
		}
	}

	/**
	 * Remarks are written by BlRteCCSubmit under the given user and submit number.
	 */
	public void insertSubmitRemark(Vector v, String userID, String submitNo)
			throws Exception {
		BlRteCCSubmit cc = new BlRteCCSubmit();
		cc.insertDsubmitRemark(v, userID, submitNo);
	}

	/**
	 * Counts one more print on every voucher row of a submit number.
	 */
	public void updateSummaryVoucher(String subNo, String sysD)
			throws Exception {
		Mrecord rtsum = CFile.opens("ulsummaryvoucher@universal");
		Mrecord sumv = CFile.opens("summaryvoucher@cbranch");
		boolean up;
		// Each lookup positions on submitNo and then checks equality, so only rows of exactly
		// this number are counted; summaryvoucher wins over ulsummaryvoucher.
		if (!sumv.great(subNo) || subNo.compareTo(sumv.get("submitNo")) != 0) {
			// not in summaryvoucher, try ulsummaryvoucher, whose key is submitNo alone
			if (!rtsum.equalGreat(subNo)
					|| subNo.compareTo(rtsum.get("submitNo")) != 0) {
				throw new AppException("BlRteULSubmitFile:" + BranchMsg.UpdateFail
						+ ":ulsummaryvoucher file.." + subNo);
			}
			do {
				// M.inc raises the counter by one on each row that carries this submitNo.
				rtsum.set("noPrinted", M.inc(rtsum.get("noPrinted")));
				up = rtsum.update();
				if (!up) {
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.UpdateFail
							+ ":ulsummaryvoucher file.." + subNo);
				}
			} while (rtsum.next()
					&& subNo.compareTo(rtsum.get("submitNo")) == 0);
		} else {
			do {
				sumv.set("noPrinted", M.inc(sumv.get("noPrinted")));
				up = sumv.update();
				if (!up) {
					throw new AppException("BlRteULSubmitFile:"
							+ BranchMsg.UpdateFail
							+ ":summaryvoucher file.." + subNo);
				}
			} while (sumv.next()
					&& subNo.compareTo(sumv.get("submitNo")) == 0);
		}
		sumv.close();
		rtsum.close();
	}

	/**
	 * Links a payStatus N record to its trpctrl row. The row for the receipt number must exist. It
	 * gets the current status, the temp policy number, the submit number, and the submit date as
	 * its status date.
	 */
	public void updateTrpctrl(Mrecord dstemp, Mrecord rp) throws Exception {
		System.out.println("STEP 3.1 updateTrpctrl dstemp.get(rpNo) = "
				+ dstemp.get("rpNo") + " payStatus.:"
				+ dstemp.get("payStatus"));
		if (dstemp.get("payStatus").charAt(0) != 'N') {
			return;
		}
		System.out.println("STEP 3.2 rp.equal(dstemp.get(rpNo)) : "
				+ !rp.equal(dstemp.get("rpNo")));
		if (!rp.equal(dstemp.get("rpNo"))) {
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.InsertFail + ":Trpctrl file");
		}
		rp.set("currentStatus", dstemp.get("currentStatus"));
		rp.set("policyNo", dstemp.get("tempPolicyNo"));
		rp.set("submitNo", submitNo);
		rp.set("statusDate", dstemp.get("sysDate"));

		boolean up = rp.update();
		if (!up) {
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.UpdateFail + ":Trpctrl file");
		}
		System.out.println(" STEP 3.3 Exit updateTrpctrl :");
	}

	/**
	 * Hands out the next 12-character number from a range file for a branch: three branch
	 * characters, two year digits from the date, and a seven-character sequence. The branch row is
	 * held under lock() from the read to the update.
	 */
	public String getXIDNo(String filename, String branch, String sys)
			throws Exception {
		String xNo = "";
		// Characters 2 and 3 of the date are its two-digit year.
		String c = sys.substring(2, 4);
		String a = null;
		Mrecord all = null;
		// Channel branches share one range file. Other branches use a file named with their first
		// three characters.
		if (Branch.isChannelBranch(branch.substring(0, 3))) {

			all = CFile.opens(filename + "@cbranch");
		} else {
			all =
				CFile.opens(filename + branch.substring(0, 3)
						+ "@cbranch");
		}
		all.lock();
		if (!all.equal(branch)) {
			all.release();
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.GetEqualFail + ":" + filename + "A" + branch
					+ "A");
		}
		// a is the stored year and ctwo the stored seven-character sequence.
		a = all.get("currentNo").substring(3, 5);
		String ctwo = all.get("currentNo").substring(5, 12);
		// a new year restarts the running number
		if (c.compareTo(a) <= 0) {
			// When the date's year is not after the stored year, the stored number is returned as
			// it is and the sequence advances. A stored sequence of 0000041 returns that number
			// and stores 0000042.
			xNo = all.get("currentNo");
			String b = M.inc(ctwo);
			all.set("currentNo", branch.substring(0, 3) + c
					+ M.setlen(b, 7));
		} else {
			// In a new year, a four-character branch code restarts at Q000001 and any other at
			// 0000001. Q000002 or 0000002 is stored for the next caller.
			if (branch.length() == 4) {
				all.set("currentNo", branch.substring(0, 3)
						+ c + "Q000002");
				xNo = branch.substring(0, 3) + c + "Q000001";
			} else {
				all.set("currentNo", branch.substring(0, 3)
						+ c + "0000002");
				xNo = branch.substring(0, 3) + c + "0000001";
			}
		}
		System.out.println("SubmitFile......" + xNo + " "
				+ all.get("currentNo"));
		if (!all.update()) {
			all.release();
			throw new AppException("BlRteULSubmitFile:"
					+ BranchMsg.UpdateFail + ":" + filename);
		}
		all.release();
		all.close();
		return xNo;
	}

	/**
	 * Books the payment records of a submit. Credit-card records are merged and written to the
	 * credit file; cheque records are checked against limits and written to the cheque file. It
	 * also takes submitNo and paymentID on first need.
	 */
	public void insertCrChq(Vector vcheq, String payt, String branch)
			throws Exception {
		System.out.println("insertCheq...." + vcheq.size() + payt);
		if (vcheq.size() == 0) {
			return;
		}
		// Credit-card path, for payment type 7.
		if (SMFunction.isStringOK("7", payt)) {
			Mrecord cdftemp = CFile.opens("credit@cbranch");
			int i = 0;
			Rtempcredit ctemp = new Rtempcredit();

			Record dd = ctemp.copy();
			if (payt.charAt(0) == '8') {
				i = 1;
			} //ข้าม record แรก
			dd.putBytes((byte[]) vcheq.elementAt(i));
			Record ddh = dd.copy();
			String ref = dd.get("reference");
			String appr = dd.get("approvedNo");
			String fee = dd.get("printCRFee");
			String amt = "0";
			String fnam = "0";
			String vam = "0";
			String enam = "0";

			// Both numbers are taken for the payment's branch and dated by the first credit
			// record's sysDate.
			if (M.itis(submitNo, '0')) {
				submitNo =
					getXIDNo("subrange", branch, ddh.get("sysDate"));
			}
			if (M.itis(paymentID, '0')) {
				paymentID =
					getXIDNo("paymentid", branch, ddh.get("sysDate"));
			}
			// records with the same reference, approval and fee flag are summed into one credit record
			while (true) {
				System.out.println("-----reference:" + ref + ":"
						   + dd.get("reference") + " approveNo:"
						   + appr + ":" + dd.get("approvedNo")
						   + " printCRFee:" + fee + ":"
						   + dd.get("printCRFee") + " index:" + i);
				// Consecutive records with the same reference, approval number and fee flag are
				// summed until the key changes or the records run out. An i equal to the size
				// fails this test and forces the last write. References A, A, B with amounts 100,
				// 200 and 50 give one credit row of 300 for A and one of 50 for B.
				if (dd.get("reference").compareTo(ref) == 0
						&& dd.get("approvedNo").compareTo(appr) == 0
						&& dd.get("printCRFee").compareTo(fee) == 0 && i != vcheq
						.size()) {
					amt = M.addnum(dd.get("amount"), amt);
					fnam = M.addnum(dd.get("feeAmount"), fnam);
					vam = M.addnum(dd.get("vatAmount"), vam);
					enam = M.addnum(dd.get("extraPremium"), enam);
					i++;
				} else {
					// Each credit row takes its descriptive fields from the group's first record
					// ddh and its amounts from the sums.
					Record k = cdftemp.copy(); //'k' for insert

					k.set("branch", branch);
					k.set("sysDate", ddh.get("sysDate"));
					k.set("paymentID", paymentID);
					k.set("reference", ddh.get("reference"));
					k.set("approvedNo", ddh.get("approvedNo"));
					k.set("cardName", ddh.get("cardName"));
					k.set("cardType", ddh.get("cardType"));
					k.set("creditNo", ddh.get("creditNo"));
					k.set("ownerName", ddh.get("ownerName"));
					k.set("relation", ddh.get("relation"));
					k.set("amount", M.endot(amt, 2));
					k.set("rpNo", ddh.get("rpNo"));
					k.set("forBranch", ddh.get("forBranch"));
					k.set("submitBranch", ddh.get("submitBranch"));
					k.set("feeAmount", M.endot(fnam, 2));
					k.set("vatAmount", M.endot(vam, 2));
					k.set("cardForm", ddh.get("cardForm"));
					k.set("payinDate", "00000000");
					k.set("accountFlag", " ");
					k.set("userID", ddh.get("userID"));
					k.set("submitNo", submitNo);

					k.set("printCRFee", ddh.get("printCRFee"));
					k.set("requestDate", k.get("sysDate"));
					k.set("approveDate", ddh.get("approveDate"));
					k.set("extraPrem", enam);
					k.set("status", "N");
					k.set("reserve", " ");
					System.out
							.println("----- before insert crfile --paymentID:"
									+ k.get("paymentID")
									+ " reference:"
									+ k.get("reference")
									+ " approveNo:"
									+ k.get("approvedNo")
									+ " amount:"
									+ k.get("amount"));

					boolean ins = cdftemp.insert(k);
					if (!ins) {
						throw new AppException(
									"BlRteULSubmitFile(insertCrChq):" + BranchMsg.InsertFail
								+ ":credit file.." + cdftemp.lastError());
					} else {
						// When head office approved the payment, the reference's favour cheque row
						// must also take the submit number, or updateFavourCheque throws.
						if (ddh.get("approvedHQ").charAt(0) == 'Y') {
							updateFavourCheque(ddh.get("reference"));
						}
					}
					// The while loop ends only here or by an exception, so a credit payment never
					// reaches the cheque code below.
					if (i == vcheq.size()) {
						cdftemp.close();
						return;
					}
					// The new group starts from the record that broke the key; its amounts are
					// added on the next pass.
					ddh = dd.copy();
					amt = "0";
					fnam = "0";
					vam = "0";
					enam = "0";
					ref = dd.get("reference");
					appr = dd.get("approvedNo");
					fee = dd.get("printCRFee");
				}
				if (i < vcheq.size()) {
					dd = ctemp.copy();
					dd.putBytes((byte[]) vcheq.elementAt(i));
				}
			}
		}
		// Cheque path, for payment types 2 to 6.
		if (SMFunction.isStringOK("23456", payt)) {

			System.out.println("INsertCheuqe...." + paymentID + " "+ vcheq.size() + " " + payt);
			// Limits and payer totals are checked and updated before any cheque row is written.
			checkNetFullCheque(vcheq, payt);
			System.out.println("insertCheque.....after checkNetFull");
			Record dd = null;
			String orderID = "0.00";
			int i;
			Mrecord mach = CFile.opens("cheque@cbranch");
			if (payt.charAt(0) == '8') {
				i = 1;
			} else {
				i = 0;
			}
			// Each cheque record becomes one cheque row with status X, under the shared paymentID
			// and submitNo. Numbers still missing are dated by submitSysDate.
			for (; i < vcheq.size(); i++) {
				dd = new Rdtcheque().copy();
				dd.putBytes((byte[]) vcheq.elementAt(i));
				if (M.itis(submitNo, '0')) {
					submitNo =
						getXIDNo("subrange", dd.get("submitBranch"), dd
								.get("submitSysDate"));
				}
				if (M.itis(paymentID, '0')) {
					paymentID =
						getXIDNo("paymentid", dd.get("submitBranch"), dd
								.get("submitSysDate"));
				}
				mach.set("branch", dd.get("submitBranch"));
				mach.set("paymentID", paymentID);
				mach.set("bankCode", dd.get("bankCode"));
				mach.set("accountNo", dd.get("accountNo"));
				mach.set("chequeNo", dd.get("chequeNo"));
				mach.set("sysDate", dd.get("sysDate"));
				mach.set("chequeDate", dd.get("chequeDate"));
				mach.set("amount", dd.get("amount"));
				mach.set("virtualAmount", dd.get("virtualAmount"));
				mach.set("balance", dd.get("balanceAmount"));
				mach.set("branchName", dd.get("branchName"));
				mach.set("citizenID", dd.get("citizenID"));
				mach.set("payerFirstName", dd.get("payerFirstName"));
				mach.set("status", "X");
				mach.set("statusDate", dd.get("submitSysDate"));
				mach.set("submitSysDate", dd.get("submitSysDate"));
				mach.set("payerFlag", dd.get("payerFlag"));
				mach.set("mprint", " ");
				mach.set("forBranch", dd.get("forBranch"));
				mach.set("submitBranch", dd.get("submitBranch"));
				mach.set("submitNo", submitNo);
				mach.set("linkDishonourCheque", "000000000000");
				mach.set("ctbRefNo", "000000000000");
				mach.set("count", " ");
				mach.set("confirmCheque", dd.get("confirmCheque"));

				boolean ins = mach.insert();
				if (!ins) {
					throw new AppException("BlRteULSubmitFile:" + BranchMsg.InsertFail + " :Cheque file");
				}
			}
			mach.close();
		}

	}

	/**
	 * For payment types 2 and 3, checks each fully used cheque against the payer's cheque limit
	 * and updates the payer's running total. A sales payer (flag 1) draws down salecheq.netAmount;
	 * an agent payer (flag 2) adds to agcheque.amount. Any other flag is passed over.
	 */
	public void checkNetFullCheque(Vector vcheq, String payt)
			throws Exception {
		System.out.println("NetCheque.....Start");
		if (!SMFunction.isStringOK("23", payt)) {
			return;
		}
		Mrecord rtagcheque = CFile.opens("agcheque@cbranch");
		Mrecord rtsalecheq = CFile.opens("salecheq@cbranch");
		BlRteCheque cheque = new BlRteCheque();
		ChequeProcedure chesp = new ChequeProcedure();
		int check_favour = 0;
		boolean up3;
		Rdtcheque cf = new Rdtcheque();
		int i = 0;
		if (payt.charAt(0) == '8') {
			i = 1;
		} //ข้าม record แรก
		for (int i2 = i; i2 < vcheq.size(); i2++) {
			Record hh = cf.copy();
			hh.putBytes((byte[]) vcheq.elementAt(i2));
			// Cheques with a positive remaining balance are skipped, so only those at zero or
			// below are checked.
			if (M.cmps(hh.get("balanceAmount"), "0") > 0) {
				continue;
			}
			if (M.itis(submitNo, '0')) {
				submitNo =
					getXIDNo("subrange", hh.get("submitBranch"), hh
							.get("submitSysDate"));
			}
			if (hh.get("payerFlag").charAt(0) == '1') {
				String amt =
					cheque.authorizedSalesCheque(hh.get("citizenID"),
							hh.get("bankCode"), hh.get("accountNo"), 1);
				// A cheque above the authorized sales amount is refused.
				if (M.cmps(amt, hh.get("amount")) < 0) {
					throw new AppException(
								"BlRteULSubmitFile:" + BranchMsg.OverChequeAmountLimit);
				}
				// The salecheq row is locked from lookup to update and released on each path out,
				// including the throws.
				rtsalecheq.lock(); //WLOCK Record...............
				if (!rtsalecheq.equal(hh.get("citizenID"))) {
					rtsalecheq.release();
					throw new AppException("BlRteULSubmitFile:" + BranchMsg.GetEqualFail + " :salecheq file");
				}
				// When the limit exceeds the net amount, the net is zeroed and favour set to N.
				// After release, the citizen's favour cheque row must then take the submit number.
				// Otherwise, the cheque amount is subtracted from the net.
				if (M.cmps(amt, rtsalecheq.get("netAmount")) > 0) {
					check_favour = 1;
					rtsalecheq.set("netAmount", "0.00");
					rtsalecheq.set("favour", "N");
				} else {
					check_favour = 0;
					rtsalecheq.set("netAmount", M.subnum(rtsalecheq
							.get("netAmount"), hh.get("amount")));
				}
				up3 = rtsalecheq.update();
				if (!up3) {
					rtsalecheq.release();
					throw new AppException("BlRteULSubmitFile:" + BranchMsg.UpdateFail + " :salecheq file");
				}
				rtsalecheq.release(); //UNLOCK Record!!!!!!!!!!!!!!!
				if (check_favour != 0) {
					updateFavourCheque(hh.get("citizenID"));
				}
			} else if (hh.get("payerFlag").charAt(0) == '2') {
				String[] a =
					SalesDirect.getDetailByCitizenID(hh
							.get("citizenID"), 'A');
				String b =
					cheque.authorizedAgCheque(hh.get("citizenID"),
							hh.get("bankCode"), hh.get("accountNo"),
							a[0], a[4]);
				// The agent's limit is the authorized agent amount plus the last approved amount
				// for the code in a[0]. It is compared with the cheque's balanceAmount.
				b =
					M.addnum(b, chesp.getLastApprovedAmount(a[0]));
				if (M.cmps(b, hh.get("balanceAmount")) < 0) {
					throw new AppException("BlRteULSubmitFile:" + BranchMsg.OverChequeAmountLimit);
				}
				rtagcheque.lock();
				if (!rtagcheque.equal(hh.get("citizenID"))) {
					rtagcheque.release();
					throw new AppException("BlRteULSubmitFile:" + BranchMsg.GetEqualFail + " :agcheque file");
				}
				// The agent's running amount grows by the cheque amount while the record is
				// locked.
				rtagcheque.set("amount", M.addnum(rtagcheque.get("amount"), hh.get("amount")));
				up3 = rtagcheque.update();
				if (!up3) {
					rtagcheque.release();
					throw new AppException("BlRteULSubmitFile:" + BranchMsg.UpdateFail + " :agcheque file");
				}
				rtagcheque.release();
			}
		}
		rtsalecheq.close();
		rtagcheque.close();
	}

	/**
	 * Stamps the current submit number onto the favour cheque approval for a reference. The
	 * approval must exist, be in status A and not yet carry a submit number, or the submit fails
	 * with NoCreditApproved.
	 */
	public void updateFavourCheque(String refno) throws Exception {
		Mrecord fc = CFile.opens("favourcheque@cbranch");
		boolean ins = false;
		String refno2 = refno;
		// Reference is right-padded with spaces to 20 characters for the key; a reference of 20
		// characters fills the key's field as it is.
		if (refno.length() < 20) {
			refno2 =
				refno + M.clears(' ', 20 - refno.length());
		}
		// equalLess on the padded reference plus today's date positions at the last approval dated
		// up to today. That approval must still belong to the same reference.
		if (fc.equalLess(refno2 + DateInfo.sysDate())) {
			if (fc.get("reference").compareTo(refno) == 0) {
				if (M.itis(fc.get("submitNo"), '0')) {
					if (fc.get("favourStatus").charAt(0) == 'A') {
						fc.set("submitNo", submitNo);
						ins = fc.update();
						if (!ins) {
							fc.close();
							throw new AppException("BlRteULSubmitFile:" + BranchMsg.UpdateFail + " :favourcheque file");
						}
						fc.close();
						return;
					}
				}
			}
		}
		fc.close();
		throw new AppException("BlRteULSubmitFile:" + BranchMsg.NoCreditApproved
				+ M.stou("..\u00c2\u00a1\u00e0\u00c5\u00d4\u00a1\u00e3\u00ba\u00c3\u00d1\u00ba\u00e0\u00a7\u00d4\u00b9\u00b7\u00d1\u00e8\u00c7\u00e4\u00bb\u00b7\u00d5\u00e8\u00c3\u00d0\u00ba\u00ba\u00ba\u00d1\u00ad\u00aa\u00d5"));
	}

	/**
	 * Stamps a number onto rows of an earlier submit. For payment type J, each uldsubmit row of
	 * the submit with payment type 9 gets it as its paymentID. For any other type, matching credit
	 * rows get it as their rpNo.
	 */
	public void doUpdateGeneralReceipt(String sub, String pay, String pat,
			Vector vcheque) throws Exception {
		System.out.println("UpdateSubmit....." + sub + " " + pay + " "
				+ pat);
		if (pat.charAt(0) == 'J') {
			Mrecord ds = CFile.opens("uldsubmit@universal");
			// The starting row must carry exactly this submitNo, and the walk stops at the first
			// row with another one.
			boolean dini = ds.great(sub)
					&& ds.get("submitNo").compareTo(sub) == 0;
			while (dini) {

				if (SMFunction.isStringOK("9", ds.get("paymentType"))) {
					ds.set("paymentID", pay);
					boolean up = ds.update();
					if (!up) {
						ds.close();
						throw new AppException("BlRteULSubmitFile:" + BranchMsg.UpdateFail + " :dsubmit file");
					}
				}
				dini = ds.next();
				dini =  dini && ds.get("submitNo").compareTo(sub) == 0;
			}
			ds.close();
		} else {
			Mrecord ca = CFile.opens("credit@cbranch");
			for (int i = 0; i < vcheque.size(); i++) {
				Rcreditdsinfo visa = new Rcreditdsinfo();
				Record dd = visa.copy();
				dd.putBytes((byte[]) vcheque.elementAt(i));
				// For each credit record, the walk starts at its branch, date and payment id and
				// stops at the first row where any of the three differs. A row with the same
				// approval number and fee flag F takes pay as its rpNo.
				if (ca.great(dd.get("branch")	+ dd.get("sysDate") + dd.get("paymentID"))) {
					do {
						System.out.println("Credit .GeneralReceipt...."	+ ca.get("paymentID") + " "
								+ ca.get("approvedNo") + " "
								+ dd.get("approvedNo"));
						if (ca.get("branch").compareTo(dd.get("branch")) == 0
								&& ca.get("sysDate").compareTo(
										dd.get("sysDate")) == 0
								&& ca.get("paymentID").compareTo(
										dd.get("paymentID")) == 0) {
							if (ca.get("approvedNo").compareTo(
									dd.get("approvedNo")) == 0) {
								if (ca.get("printCRFee").charAt(0) == 'F') {
									System.out
											.println("Credit within....."
													+ dd
															.get("approvedNo")
													+ " "
													+ dd
															.get("printCRFee"));
									ca.set("rpNo", pay); 
									boolean up = ca.update();
									if (!up) {
										ca.close();
										throw new AppException("BlRteULSubmitFile:" + BranchMsg.UpdateFail
											+ " :credit file");
									}
								}
							}
						} else {
							break;
						}
					} while (ca.next());
				}
			}
			ca.close();
		}

	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserID() {
		return userID;
	}
	/**
	 * A preset non-zero id stops insertCrChq from taking a new one.
	 */
	public void setPaymentID(String paymentID) {
		this.paymentID = paymentID;
	}
	public String getPaymentID() {
		return paymentID;
	}
	/**
	 * A preset non-zero number is kept, because getXIDNo is only called while submitNo is all
	 * zeros.
	 */
	public void setSubmitNo(String submitNo) {
		this.submitNo = submitNo;
	}
	public String getSubmitNo() {
		return this.submitNo;
	}

	// finance renewal submit
	public void doFnULSubmitFile(Record ktotal, Record dstemp,
					Vector vri, String payt, Vector vcheq)
						throws Exception {
		// Single-record version of the submit, with the record held in memory: payments, then the
		// uldsubmit row with its riders, then the voucher. It has no remarks, debt deduction or
		// period removal step.
		System.out.println("STEP 1. doFnULSubmitFile...");

		Rtmpuldsubmit dstemp_ = new Rtmpuldsubmit();
		Rtmpulrider ridettemp_ = new Rtmpulrider();
		// Only policy type U is accepted.
		if (dstemp.get("typeOfPolicy").charAt(0) != 'U') {
			throw new AppException("BlRteULSubmitFile:" + "Error:" + BranchMsg.NoData);
		}
		System.out.println("STEP 2.FnULSubmitFile........Start...insertCrChq");
		insertCrChq(vcheq, payt, dstemp.get("submitBranch"));

		System.out.println("STEP 3. FnULSubmit...insertDetailSM... ");
		// Must precede the voucher: it fills the header fields and writes submitNo into dstemp,
		// which the voucher call below reads back.
		insertDetailSM(dstemp, vri);
		System.out.println("STEP 4. FnULSubmit....insertSummaryVoucher...");
		insertSummaryVoucher(ktotal, dstemp.get("typeOfPolicy"), dstemp
				.get("submitBranch"), dstemp.get("forBranch"), dstemp
				.get("sysDate"), dstemp.get("submitNo"), dstemp
				.get("payStatus"), " ");
		System.out.println("STEP 5. End...FnULSubmit Finished !!!!! ");

		return;
	}
	/**
	 * Single-record counterpart of the batch insertDetailSM. It does the same header capture,
	 * uldsubmit insert, and master, receipt, movebenefit and change log updates. The riders come
	 * as a Vector, and there are no payStatus checks, so the master and receipt are always
	 * updated. The trainee submit is also recorded.
	 */
	public void insertDetailSM(Record dstemp, Vector detfile)
			throws Exception {
		System.out.println("  ##### Finance  insertDetailSM ##### ");
		Mrecord dsubmit = null; // for dsubmit
		Mrecord detdsu = null; // for detsubmit
		Mrecord rctrl = null; // for receipt control
		Mrecord move = null; // for movebenefit
		Mrecord ulife = null; // for universallife
		Mrecord fn = null; // for fnprem
		Mrecord ch = null; // for change file

		forBranch = dstemp.get("forBranch");
		submitBranch = dstemp.get("submitBranch");
		submitDate = dstemp.get("sysDate");
		payStatus = dstemp.get("payStatus");
		typeOfPolicy = dstemp.get("typeOfPolicy");
		setUserID(dstemp.get("userID"));
		dsubmit = CFile.opens("uldsubmit@universal");
		detdsu = CFile.opens("uldetdsubmit@universal");
		ch =
			CFile.opens("change" + dstemp.get("payDate")
					+ "@mstlogfile");
		move = CFile.opens("movebenefit@cbranch");
		fn =
			CFile
					.opens("fnprem" + submitDate.substring(0, 4)
							+ "@fnapaybank");
		// universallife and ulrctrl are opened whatever the payStatus, unlike in the batch path.
		ulife = CFile.opens("universallife@universal");
		rctrl = CFile.opens("ulrctrl@universal");
		if (M.itis(submitNo, '0')) {
			submitNo =
				getXIDNo("subrange", dstemp.get("submitBranch"),
						submitDate);
		}
		String ref = dstemp.get("reference");
		String planc = dstemp.get("planCode");
		String rp = "000000000000";
		System.out.println(" biiiiii :" + dstemp.get("denyPolicy") + " rpNo "
				+ dstemp.get("rpNo"));
		if (dstemp.get("denyPolicy").charAt(0) == 'F')
			if (dstemp.get("commissionOK").charAt(0) == 'C'
					|| dstemp.get("commissionOK").charAt(0) == 'T') {
				rp = dstemp.get("rpNo");
			}

		// Set on the in-memory record only; there is no temp file to write back.
		dstemp.set("submitNo", submitNo);
		dstemp.set("paymentID", paymentID);

		String[] value = (String[]) dsubmit.layout().fieldName();
		for (int k = 0; k < value.length; k++) {
			dsubmit.set(value[k], dstemp.get(value[k]));
		}
		boolean ins = dsubmit.insert();
		if (!ins) {
			throw new AppException("BlRteULSubmitFile(Finance):" + BranchMsg.InsertFail
							+ ":dsubmit.." + dsubmit.lastError());
		}

		// Records the submit for the owner sales id through RteAECAgent, keyed by policy, receipt
		// and submit number.
		RteAECAgent.insertTraineeSubmit(dsubmit.get("tempPolicyNo"),
				dsubmit.get("ownerSalesID"), dsubmit.get("rpNo"), dsubmit
						.get("submitNo"));

		System.out
				.println(" before insertDetdsubmit by - submitNo : "
						+ dsubmit.get("submitNo") + " tempPolicyNo :"
						+ dsubmit.get("tempPolicyNo") + " rpNo :"
						+ dsubmit.get("rpNo"));
		insertDetdsubmit(ulife, detdsu, dsubmit, detfile);
		System.out.println(" -- >> after insertDetdsubmit ");
		// Runs for every finance submit, on the record itself rather than a copy.
		updateMaster(dstemp, ulife);
		updateReceipt(dstemp, rctrl);
		System.out.println(" -- >> after update Master : updateReceipt  ");
		System.out.println("before updateMoveBenefit:" + ref + " " + rp);
		updateMoveBenefit(move, ref, rp, submitDate);
		insertChange(ch, ref);
		ulife.close();
		rctrl.close();
		dsubmit.close();
		detdsu.close();
		ch.close();
		move.close();
		fn.close();

	return;
}
/**
 * Writes every rider in vr as a uldetdsubmit row, without the zero-premium skip or rpNo filter of
 * the batch version. It then posts the RP and TP statement entries for this one policy.
 */
public void insertDetdsubmit(Mrecord ulife, Mrecord detdsu, Mrecord dsubmit,
									Vector vr)
			throws Exception {
		System.out.println("  ##### Finance  insertDetdsubmit ##### ");
		// An empty rider list is refused before anything is written.
		if (vr.size() == 0) {
			throw new AppException("BlRteULSubmitFile(Finance):" + BranchMsg.NoData + ":uldetdsubmit..");
		}
		if (!ulife.equal(dsubmit.get("tempPolicyNo"))) {
			throw new AppException("BlRteULSubmitFile(Finance):" + "insertDetdsubmit" + BranchMsg.GetEqualFail
							+ ":universallife..");
		}

		UlStatement ps = new UlStatement();
		Record detfile = new Rsmrider().copy();
		// Each element is a byte array in the Rsmrider layout. detfile is refilled from the next
		// element at the end of each pass.
		detfile.putBytes((byte[]) vr.elementAt(0));
		boolean more = true;
		String premType = "XX";
		String premType2 = "XX";
		String premium = "0";
		Vector vPMD = new Vector();
		int irider = 0;
		while (more) {

			System.out.println(" rpNo :" + detfile.get("rpNo")
					+ " trasactionType :" + detfile.get("riderType")
					+ " payPeriod :" + detfile.get("payPeriod"));
			detdsu.set("rpNo", detfile.get("rpNo"));
			detdsu.set("transactionType", detfile.get("riderType"));
			detdsu.set("sysDate", dsubmit.get("sysDate"));
			detdsu.set("policyNo", dsubmit.get("tempPolicyNo"));
			detdsu.set("payPeriod", detfile.get("payPeriod"));
			detdsu.set("commsYear", detfile.get("commsYear"));
			detdsu.set("premium", detfile.get("premium"));
			detdsu.set("extraPremium", detfile.get("extraPremium"));
			detdsu
					.set("salesBenefit", M.endot(detfile.get(
							"commission"), 2));

			if (M.cmps(detdsu.get("salesBenefit"), "0") != 0) {
				if (M.cmps(detdsu.get("commsYear"), "01") == 0) {
					detdsu.set("salesBenefitType", "C");
				} else {
					detdsu.set("salesBenefitType", "T");
				}
			} else {
				detdsu.set("salesBenefitType", " ");
			}
			detdsu.set("submitNo", submitNo);
			detdsu.set("payStatus", "R");
			detdsu.set("PHAccount", "0.0000");
			detdsu.set("ULAccount", "0.0000");
			System.out.println(" --- >>> inner loop : premiumTypex :"
							+ premType + " - premiumType :" + premType2);
			if (detfile.get("riderType").trim().equals(M.stou("\u00aa\u00c7"))) {
				premType = "RP";
			} else if (detfile.get("riderType").trim().equals("TP")) {
				premType = "TP";
			} else {
				premType = "XX";
			}

			String[] sa = new String[] { "0.0000", "0.0000", "0.00" };

			System.out.println("25540222_ Before call ul.insertPM()");

			// Here the account split is computed for every rider, including those typed XX.
			sa = UL.calULPHAccount(detdsu.get("premium"),
					dsubmit.get("payDate"),
					dsubmit.get("planCode"),
					detdsu.get("commsYear"), premType);

			System.out.println(" after call ul.insertPM()");
			detdsu.set("ULAccount", sa[0]);
			detdsu.set("PHAccount", sa[1]);

			if (!detdsu.insert()) {
				System.out
						.println(" -- >>>  Bug ! insert det : policyNo : "
								+ detdsu.get("policyNo")
								+ " "
								+ detdsu.get("rpNo")
								+ " "
								+ detdsu
										.get("transactionType")
								+ " payPeriod :"
								+ detdsu.get("payPeriod")
								+ " commsYear :"
								+ detdsu.get("commsYear"));
				throw new AppException("BlRteULSubmitFile:"
						+ BranchMsg.InsertFail + ":uldetdsubmit.."
						+ detdsu.lastError());
			} else {
				System.out
						.println(" -- >>>  Bug insert det : policyNo : "
								+ detdsu.get("policyNo")
								+ " "
								+ detdsu.get("rpNo")
								+ " "
								+ detdsu
										.get("transactionType")
								+ " payPeriod :"
								+ detdsu.get("payPeriod")
								+ " commsYear :"
								+ detdsu.get("commsYear"));
			}
			// irider counts the riders written, and the loop ends after the last element.
			irider++;
			if (irider < vr.size()) {
				more = true;
			} else {
				more = false;
			}
			if (more) {
				detfile.putBytes((byte[]) vr.elementAt(irider));
			}

			if ((premType.compareTo("RP") == 0 || premType.compareTo("TP") == 0)) {
				String[] pm = new String[] { "00000000", "00000000", "00",
						"    ", "  ", "0000", "1", "00000000",
						"000000000.0000", "000000000000" };
				pm[0] = detdsu.get("policyNo");
				// Unlike the batch version, the effective date, age, plan and mode come from the
				// universallife master.
				pm[1] = ulife.get("effectiveDate");
				pm[2] = ulife.get("insuredAge");
				pm[3] = ulife.get("planCode");
				pm[4] = premType;
				pm[5] =
					detdsu.get("payPeriod")
							+ detdsu.get("commsYear");
				pm[6] = ulife.get("mode");
				pm[7] = dsubmit.get("payDate");
				pm[8] = detdsu.get("premium")
						+ ".0000";
				pm[9] = dsubmit.get("rpNo");
				vPMD.addElement(pm);
			}
		}
		// Posting here has no renewType test; it needs only a non-empty entry list and a branch
		// other than 000.
		if (vPMD.size() > 0 && M.cmps(submitBranch, "000") != 0) {
			Vector vr2 = new Vector(); // for RP
			Vector vt2 = new Vector(); // for TP
			for (int k = vPMD.size() - 1; k > -1; k--) {
    				String[] str = (String[]) vPMD.elementAt(k);
				if (str[4].compareTo("TP") == 0) {
					vt2.add(str);
				} else {
					vr2.add(str);
				}
			}
			System.out.println("  vTData.size() = " + vt2.size());
			System.out.println("  vRData.size() = " + vr2.size());
			Vector vPMD2 = new Vector();
			String planc2 = "";
			String r = "";
			// take out all entries with the same policy and rpNo and post them together
			for (int i = 0; i < vr2.size(); i = 0) {
				String[] ra = (String[]) vr2.elementAt(i);
				String refeno = ra[0];
				String rpNo_ = ra[9];
				do {
					while (i < vr2.size()) {
						String[] ra2 = (String[]) vr2.elementAt(i);
						if (!refeno.equals(ra2[0]) || !rpNo_.equals(ra2[9])) {
							i++;
							continue;
						} else {
							vPMD2.add(ra2);
							vr2.removeElementAt(i);
						}
					}
				} while (false);

				for (int k = 0; k < vPMD2.size(); k++) {
					String[] ra2 = (String[]) vPMD2.elementAt(k);
					for (int k1 = 0; k1 < ra2.length; k1++) {
						System.out.println(" ** ra[" + k1 + "] = "
								+ ra2[k1]);
					}
				}
				ps.insertPM(ulife.get("policyNo"), vPMD2);
				vPMD2 = new Vector();
			}
			if (vt2.size() > 0) {
				ps.insertPM(ulife.get("policyNo"), vt2);
			}

		}
		// The statement is closed whether or not anything was posted.
		ps.close();
	}

	}
