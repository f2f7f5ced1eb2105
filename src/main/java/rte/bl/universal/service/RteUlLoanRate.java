/*
 * Maintains a per-plan table of loan rates in the loanrate file. execute dispatches on the first
 * character of str[0]: 'F' reads rates, 'N' inserts, 'U' updates and 'D' deletes, and each
 * successful change answers with the plan's reloaded, sorted list. Rows are never physically
 * removed: deleteFlag "N" marks an active row and "Y" a retired one, and an update retires the
 * matched row before inserting its replacement. Results are Vectors of five-string rows with
 * status 0, or a message with status 1.
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class RteUlLoanRate implements Task {
	Mrecord cfile = null;
	/**
	 * Holds the list built by the latest 'F' request.
	 */
	Vector vector;

	@Override
	public Result execute(Object obj) {
		System.out.println(M.stou("\u00a1\u00d3\u00c5\u00d1\u00a7 execute"));
		String[] str = (String[]) obj;

		switch (str[0].charAt(0)) {
		case 'F':
			// A second character 'A' returns every active rate of the plan in str[1], sorted; any
			// other second character reads the start-date range str[2] to str[3], unsorted.
			if (str[0].charAt(1) == 'A') {
				vector = getLoanRate(str[1]);
				vector = sortByDate(vector);
			} else {
				System.out.println("Case P");
				vector = getLoanRateSToE(str[1], str[2], str[3]);
			}
			// An empty list becomes status 1 with a message rather than an empty status-0 result.
			if (vector.size() == 0) {
				return new Result(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"), 1);
			}
			return new Result(vector, 0);
		case 'N':
			// On success the plan's full list is reloaded and sorted; on failure a message comes
			// back with status 1.
			if (insert(str))
				return new Result(sortByDate(getLoanRate(str[1])), 0);
			return new Result(M.stou("\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8"), 1);
		case 'U':
			if (update(str))
				return new Result(sortByDate(getLoanRate(str[1])), 0);
			return new Result(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8"), 1);
		case 'D':
			if (deleteLoanRate(str))
				return new Result(sortByDate(getLoanRate(str[1])), 0);
			return new Result(M.stou("\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8"), 1);
		default:
			return new Result(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"), 1);
		}
	}

	/**
	 * Finds the first record whose startDate is at or after startDateS. If it is strictly after,
	 * it steps back one record so the rate already in force at startDateS is included, then
	 * collects the plan's records up to startDateE. With rates starting at A < B < C, A <
	 * startDateS < B and B <= startDateE < C, the result is A then B. Dates compare as strings, so
	 * they must share one fixed-width format.
	 */
	private Vector getLoanRateSToE(String planCode, String startDateS, String startDateE) {
		Vector v = new Vector();
		try {
			Mrecord cfile = CFile.opens("loanrate@universal");
			boolean status = cfile.great("N" + planCode);
			while (status) {
				if (cfile.get("startDate").compareTo(startDateS) >= 0) {
					if (cfile.get("startDate").compareTo(startDateS) > 0) {
						status = cfile.previous();
						// If stepping back leaves the plan or the file, the cursor is reset to the
						// plan's first record.
						if (!status || !cfile.get("planCode").equals(planCode)) {
							status = cfile.great("N" + planCode);
						}
					}
					while (status && cfile.get("planCode").equals(planCode)
							&& cfile.get("startDate").compareTo(startDateE) <= 0) {
						v.add(new String[] { cfile.get("planCode"), cfile.get("startDate"), cfile.get("rate"),
								cfile.get("modifyDate"), cfile.get("modifyTime") });
						status = cfile.next();
					}
					cfile.close();
					return v;
				}
				status = cfile.next();
			}
		} catch (Exception e) {
			// An error returns whatever rows were collected so far.
			return v;
		}

		return v;
	}

	private Vector getLoanRate(String planCode) {

		String[] data;

		Vector v = new Vector();
		try {

			this.cfile = CFile.opens("loanrate@universal");

			// Reads from great on "N" + planCode to the end of the file, keeping only rows with
			// deleteFlag "N" and a matching planCode.
			boolean status = this.cfile.great("N" + planCode);
			while (status) {
				// Each row is a fresh array: planCode, startDate, rate, modifyDate, modifyTime.
				data = new String[5];
				for (int j = 0; j < data.length; j++) {
					data[j] = "";
				}
				if ((this.cfile.get("deleteFlag").charAt(0) == 'N') && (this.cfile.get("planCode").equals(M.stou(planCode)))) {
					data[0] = this.cfile.get("planCode");
					data[1] = this.cfile.get("startDate");
					data[2] = this.cfile.get("rate");
					data[3] = this.cfile.get("modifyDate");
					data[4] = this.cfile.get("modifyTime");
					v.add(data);
				}
				status = this.cfile.next();
			}
			this.cfile.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	/**
	 * s holds mode, planCode, startDate, rate, userID, modifyDate and modifyTime. A second active
	 * row with the same plan and startDate makes it return false, while retired rows with that
	 * date do not block.
	 */
	private boolean insert(String[] s) {
		try {
			this.cfile = CFile.opens("loanrate@universal");

			boolean status = this.cfile.great("N" + s[1]);
			while (status) {
				if (!this.cfile.get("planCode").equals(s[1])) {
					break;
				}
				if ((this.cfile.get("startDate").equals(s[2])) && (this.cfile.get("deleteFlag").equals(M.stou("N")))) {
					return false;
				}
				status = this.cfile.next();
			}

			this.cfile.set("planCode", M.stou(s[1]));
			this.cfile.set("startDate", M.stou(s[2]));
			this.cfile.set("rate", M.stou(s[3]));
			this.cfile.set("userID", M.stou(s[4]));
			this.cfile.set("modifyDate", M.stou(s[5]));
			this.cfile.set("modifyTime", M.stou(s[6]));
			this.cfile.set("deleteFlag", M.stou("N"));
			this.cfile.insert();
			this.cfile.close();
			return true;
		} catch (Exception e) {
			this.cfile.close();
		}
		return false;
	}

	/**
	 * s holds mode, planCode, startDate, old modifyDate, old modifyTime, new modifyDate, new
	 * modifyTime and new rate. The old modify stamp must match, so a row changed since it was read
	 * is left alone.
	 */
	private boolean update(String[] s) {
		try {
			this.cfile = CFile.opens("loanrate@universal");
			boolean status = this.cfile.great("N" + s[1]);
			while (status) {
				if (!this.cfile.get("planCode").equals(s[1])) {
					break;
				}
				if ((this.cfile.get("deleteFlag").equals("N")) && (this.cfile.get("startDate").equals(s[2]))
						&& (this.cfile.get("modifyDate").equals(s[3])) && (this.cfile.get("modifyTime").equals(s[4]))) {
					String userID = this.cfile.get("userID");
					// The old row stays as a retired "Y" copy, and a new active row is inserted
					// that keeps the original userID.
					this.cfile.set("deleteFlag", "Y");
					this.cfile.update();
					this.cfile.set("planCode", s[1]);
					this.cfile.set("startDate", s[2]);
					this.cfile.set("rate", s[7]);
					this.cfile.set("userID", userID);
					this.cfile.set("modifyDate", s[5]);
					this.cfile.set("modifyTime", s[6]);
					this.cfile.set("deleteFlag", "N");
					this.cfile.insert();
					this.cfile.close();
					return true;
				}

				status = this.cfile.next();
			}
		} catch (Exception e) {
			this.cfile.close();
		}
		return false;
	}

	/**
	 * For each position i, compares every later entry's startDate with the entry first held at i
	 * and swaps when the later one is greater, moving later start dates toward the front.
	 */
	private Vector sortByDate(Vector v) {
		int size = v.size();
		if (size > 1) {
			for (int i = 0; i < size - 1; i++) {
				String[] insideString = (String[]) v.get(i);
				Object temp = null;
				for (int j = i + 1; j < size; j++) {
					String[] value = (String[]) v.get(j);
					if (value[1].compareTo(insideString[1]) > 0) {
						temp = v.get(i);
						v.set(i, v.get(j));
						v.set(j, temp);
					}
				}
			}
		}
		return v;
	}

	/**
	 * s holds mode, planCode, startDate, then modifyDate at index 4 and modifyTime at index 5;
	 * index 3 is not read. The matched row is only flagged "Y".
	 */
	private boolean deleteLoanRate(String[] s) {
		try {
			this.cfile = CFile.opens("loanrate@universal");

			boolean status = this.cfile.great("N" + s[1]);
			while (status) {
				if (!this.cfile.get("planCode").equals(s[1])) {
					break;
				}
				if ((this.cfile.get("deleteFlag").equals(M.stou("N"))) && (this.cfile.get("startDate").equals(M.stou(s[2])))
						&& (this.cfile.get("modifyDate").equals(M.stou(s[4])))
						&& (this.cfile.get("modifyTime").equals(M.stou(s[5])))) {
					this.cfile.set("deleteFlag", M.stou("Y"));
					this.cfile.update();
					this.cfile.close();
					return true;
				}
				status = this.cfile.next();
			}
		} catch (Exception e) {
			this.cfile.close();
		}
		return false;
	}

}
