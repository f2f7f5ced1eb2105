/*
 * Checks that a policy's loan record matches a given date and amount before a return is deleted,
 * throwing ServiceException with a fixed message when it does not. The master file is checked
 * first, and the history file only when the policy has no master record. execute turns a normal
 * return into Boolean.TRUE with code 0, a ServiceException into code 2 and any other error into
 * code -1.
 */
package rte.bl.universal.service.loan;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.service.ServiceException;

public class CheckMastBeforDeleteRet implements Task {

	public Result execute(Object p) {
		try {
			if (!CheckParam.checkStringArray(p, 3))
				return new Result("Invalid Parameter", -1);
			String[] param = (String[])p;
			System.out.println("CheckMastBeforDeleteRet -> args.length = " + param.length);
			System.out.print("CheckMastBeforDeleteRet -> args = ");
			for (int x=0; x<param.length; x++)
				System.out.print("i = " + x + " -> "+ param[x] + " ");
			System.out.println();
			checkMastBeforDeleteRet(param[0], param[1], param[2]);
		} catch (ServiceException e) {
			return new Result(e.getMessage(), 2);
		} catch (Exception e) {
			return new Result(e.getMessage(), -1);
		}
		return new Result(Boolean.TRUE, 0);
	}
	/**
	 * The returnDate parameter is compared with the stored loanDate, not a payBackDate field.
	 */
	private void checkMastBeforDeleteRet(String policyNo,
											String returnDate,
											String loanAmount)
											throws Exception {
		Mrecord fulloan = null;
		Mrecord fhistulloan = null;
		
		try {
			fulloan = CFile.opens("ulloan@universal");
			fhistulloan = CFile.opens("histulloan@universal");
			// look in ulloan
			if (fulloan.equal(policyNo)) {
				// Statuses other than "N" and "C" get the same message as "N".
				if (fulloan.get("status").charAt(0)=='N')
					throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00b4\u00e9  \u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00c1\u00d5\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9\u00e3\u00cb\u00c1\u00e8\u00e3\u00b9\u00c7\u00d1\u00b9\u00b9\u00d5\u00e9\u00e1\u00c5\u00e9\u00c7"));
				else if (fulloan.get("status").charAt(0)=='C') {
					// A "C" master record must match both date and amount; on a match the method
					// returns without reading history.
					if (fulloan.get("loanDate").compareTo(returnDate) == 0 
						&& M.cmps(fulloan.get("loanAmount"), loanAmount) == 0)
						return;
					else throw new ServiceException(
							M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00b7\u00d3\u00cb\u00c5\u00d2\u00c2\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3 \u00e2\u00bb\u00c3\u00b4\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9\u00b7\u00d1\u00e9\u00a7\u00cb\u00c1\u00b4\u00a1\u00e8\u00cd\u00b9\u00c5\u00ba"));
				}
				else throw new ServiceException(M.stou("\u00e4\u00c1\u00e8\u00ca\u00d2\u00c1\u00d2\u00c3\u00b6\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00b4\u00e9  \u00e0\u00b9\u00d7\u00e8\u00cd\u00a7\u00a8\u00d2\u00a1\u00c1\u00d5\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00a1\u00d9\u00e9\u00e3\u00cb\u00c1\u00e8\u00e3\u00b9\u00c7\u00d1\u00b9\u00b9\u00d5\u00e9\u00e1\u00c5\u00e9\u00c7"));
			}
			// look in histulloan if not in ulloan
			if(fhistulloan.equalLess(policyNo 
										+ M.clears('9', fhistulloan.layout().length("loanDate")))
				&& fhistulloan.get("policyNo").compareTo(policyNo) == 0) {
				// Amounts are compared with M.cmps instead of compareTo.
				if (fhistulloan.get("loanDate").compareTo(returnDate) == 0 
					&& M.cmps(fhistulloan.get("loanAmount"), loanAmount) == 0) {
					return;
				} else {
					throw new ServiceException(
					M.stou("\u00c1\u00d5\u00a1\u00d2\u00c3\u00b7\u00d3\u00cb\u00c5\u00d2\u00c2\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3 \u00e2\u00bb\u00c3\u00b4\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00c3\u00d2\u00c2\u00a1\u00d2\u00c3\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9\u00b7\u00d1\u00e9\u00a7\u00cb\u00c1\u00b4\u00a1\u00e8\u00cd\u00b9\u00c5\u00ba"));
				} 
			
			} else {
				// The policy is in neither file.
				throw new ServiceException(
					M.stou("\u00e4\u00c1\u00e8\u00be\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00bb\u00c3\u00d0\u00c7\u00d1\u00b5\u00d4\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9 \u00e2\u00bb\u00c3\u00b4\u00b5\u00c3\u00c7\u00a8\u00ca\u00cd\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e0\u00a7\u00d4\u00b9\u00a1\u00d9\u00e9\u00a1\u00e8\u00cd\u00b9"));
			}
		} catch (ServiceException e) {
			System.out.println("CheckMastBeforDeleteRet.checkMastBeforDeleteRet() : " 
								+ e.getMessage());
			throw new ServiceException(e.getMessage());
		} catch (Exception e) {
			System.out.println("CheckMastBeforDeleteRet.checkMastBeforDeleteRet() error : " 
								+ e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			// Null checks cover a file whose open threw before it was assigned.
			if (fulloan != null)
				fulloan.close();
			if (fhistulloan != null)
				fhistulloan.close();

		}
	}
}
