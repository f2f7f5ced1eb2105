/*
 * Maintains one plan's rows in the universal investmentrate file; the first letter of par[0] picks
 * the action. F reads rates, N inserts a rate, D marks a row deleted and U changes rates. None of
 * the methods removes a row: a change sets deleteFlag to "Y" on the old row and inserts a
 * replacement through insertGFGR. Each plan also keeps two boundary rows, with start dates
 * 00000000 and 99999999, which insert and update create or replace. The methods share the cfile
 * field, so insertGFGR works only after its caller has opened cfile.
 */
package rte.bl.universal.service;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import utility.cfile.CFile;

public class RteInvestmentRate implements Task {
	Mrecord cfile = null;
	Vector vec;
	public Result execute(Object arg) {

		// After a successful N, D or U, the result is the plan's refreshed list, newest start date
		// first. A failed U still returns that list, but with code 1. An F that finds no rows and
		// any unknown letter return a message with code 1.
		System.out.println(M.stou("\u00a1\u00d3\u00c5\u00d1\u00a7 execute"));
		String[] par = (String[])arg;
				
		switch(par[0].charAt(0)) {
			case 'F':
			    // For F, a second letter A lists every active row of plan par[1]. Any other second
			    // letter takes the plan from par[1] and the date range from par[2] and par[3].
			    if (par[0].charAt(1)=='A'){
			        vec = getLoanRate(par[1]);
                    vec = sortByDate(vec);
                }else {
			        System.out.println("Case P");
                    vec = getLoanRateSToE(par[1],par[2],par[3]); // planCode,SDate,Enddate
                }

                if (vec.size()==0) {
                    return (new Result(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"),1));
                }
                return (new Result(vec,0));
			case 'N':
				if (insert(par))
					return (new Result(sortByDate(getLoanRate(par[1])),0));
				else

					return (new Result(M.stou("\u00e0\u00be\u00d4\u00e8\u00c1\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8"),1));
			case 'D':
				if (deleteLoanRate(par))
					return (new Result(sortByDate(getLoanRate(par[1])),0));
				else

					return (new Result(M.stou("\u00c5\u00ba\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5\u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8"),1));
			case 'U':
				if (update(par))
					return (new Result(sortByDate(getLoanRate(par[1])),0));
				else
					return (new Result(sortByDate(getLoanRate(par[1])),1));
		}
		return (new Result(M.stou("\u00e4\u00c1\u00e8\u00c1\u00d5\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"),1));
	}
    /**
     * Finds the plan's first row whose start date is on or after startDate. If that date is later,
     * it steps back one row so that the rate already in force at startDate is included; if that
     * row belongs to another plan, it restarts at the plan's first row. Rows are then collected up
     * to endDate as {planCode, startDate, rate, modifyDate, modifyTime}. Example: rows 00000000,
     * 20200101 and 20210101 with startDate 20200601 and endDate 20211231 give 20200101 and
     * 20210101.
     */
    private Vector getLoanRateSToE(String planCode,String startDate,String endDate) {

        Vector vector = new Vector();
        try {
            Mrecord invest = CFile.opens("investmentrate@universal");
            for (boolean ok = invest.great("N"+planCode);ok;ok = invest.next()) {
                if (invest.get("startDate").compareTo(startDate)>=0){
                    if (invest.get("startDate").compareTo(startDate)>0) {
                        ok = invest.previous();
                        if (!ok || !invest.get("planCode").equals(planCode)) ok = invest.great("N"+planCode);
                    }
                    while (ok&&invest.get("planCode").equals(planCode)&&invest.get("startDate").compareTo(endDate)<=0) {
                        String list[] = 
                                {invest.get("planCode"),invest.get("startDate"),invest.get("rate"),invest.get("modifyDate"),invest.get("modifyTime")};
                        vector.add(list);
                        ok = invest.next();
                    }
                    invest.close();
                    return vector;
                }

            }
        } catch(Exception e) {
            return vector;
        }

        return vector;
    }
    /**
     * The loop does not stop at the end of the plan. It reads on to the end of the file and keeps
     * only rows whose flag is N and whose plan code matches. On an error it prints the trace and
     * returns the rows gathered so far.
     */
    private Vector getLoanRate(String planCode) {

		Vector vector = new Vector();
        try {
            cfile = CFile.opens("investmentrate@universal");
			for (boolean ok = cfile.great("N"+planCode);ok;ok = cfile.next()) {
				String[] list = new String[] {"","","","",""};
				if (cfile.get("deleteFlag").charAt(0)=='N' && cfile.get("planCode").equals(M.stou(planCode))){
					list[0] = cfile.get("planCode");
					list[1] = cfile.get("startDate");
					list[2] = cfile.get("rate");
					list[3] = cfile.get("modifyDate");
					list[4] = cfile.get("modifyTime");
					vector.add(list);
				}
            }
            cfile.close();
        } catch(Exception e) {
			 e.printStackTrace(System.out);
        }

        return vector;
    }
	/**
	 * par is {planCode, startDate, rate, userID, modifyDate, modifyTime}, and the row is always
	 * written with deleteFlag N. The caller must already have opened cfile.
	 */
	private boolean insertGFGR(String[] par) {
		System.out.println("do GFGR");
		for (int i=0;i<par.length;i++) System.out.println(i+"="+par[i]);
		cfile.set("planCode",par[0]);
		cfile.set("startDate",par[1]);
		cfile.set("rate",par[2]);
		cfile.set("userID",par[3]);
		cfile.set("modifyDate",par[4]);
		cfile.set("modifyTime",par[5]);
		cfile.set("deleteFlag",M.stou("N"));
		boolean ok = cfile.insert();
		return ok;
	}
    /**
     * par[1] is the plan, par[2] the start date, par[3] the rate, par[4] to par[6] the user and
     * modify stamp, and par[7] to par[9] boundary rates. If no active 00000000 row exists, both
     * boundary rows are created first. A start date that already has an active row is refused.
     * Boundary rows whose rate differs are then replaced, and the new row is inserted last.
     */
    private boolean insert(String[] par)
    {
		for (int i=0;i<par.length;i++) System.out.println(i+"="+par[i]);
		try {
			System.out.println("Old len planCode="+par[1]+par[1].length());
			cfile = CFile.opens("investmentrate@universal");
			// The padded code is used only to build keys; field comparisons below use par[1] as
			// given.
			String planCode = editPlanCode(par[1]);
			System.out.println("new len planCode="+planCode+planCode.length());
			if (!(cfile.equalGreat("N"+planCode+"00000000") && isActiveRow(par[1],"00000000"))){
				System.out.println("No data "+planCode+"start date 00000000 and 99999999");
				insertGFGR(new String[]{par[1],"00000000",par[8],par[4],par[5],par[6]});
				insertGFGR(new String[]{par[1],"99999999",par[9],par[4],par[5],par[6]});
			}
			// Returns false, before anything else changes, when an active row of the plan already
			// has the requested start date.
			for (boolean ok = cfile.great("N"+par[1]);ok;ok = cfile.next()) {
				if (cfile.get("planCode").equals(par[1])) {
					if (cfile.get("startDate").equals(par[2]) && cfile.get("deleteFlag").equals(M.stou("N"))) return false;
				} else break;
            }
			if (cfile.equalGreat("N"+planCode+"00000000") && isActiveRow(par[1],"00000000")) {
				System.out.println("++++++found upd GF!!!!++++++");
				if (M.cmps(cfile.get("rate"),par[7])!=0){
					cfile.set("deleteFlag","Y");
					boolean updok = cfile.update();
					System.out.println("Update GF="+updok+" Error ="+cfile.lastError());
					// The replacement takes userID and the modify stamp from the row just flagged,
					// so only the rate changes.
					if (updok) insertGFGR(new String[]{par[1],"00000000",par[7],cfile.get("userID"),cfile.get("modifyDate"),cfile.get("modifyTime")});
				}
			}
			if (cfile.equalGreat("N"+planCode+"99999999") && isActiveRow(par[1],"99999999")){
				System.out.println("++++++found upd GR!!!!++++++");
				if (M.cmps(cfile.get("rate"),par[8])!=0){
					cfile.set("deleteFlag","Y");
					boolean updok = cfile.update();
					System.out.println("Update GR="+updok);
					if (updok) insertGFGR(new String[]{par[1],"99999999",par[8],cfile.get("userID"),cfile.get("modifyDate"),cfile.get("modifyTime")});
				}
			}
			boolean ok2 = insertGFGR(new String[]{par[1],par[2],par[3],par[4],par[5],par[6]});
			cfile.close();
			return ok2;
		} catch (Exception e) {
			cfile.close();
			return false;
		}
    }
    /**
     * Checks whichever row cfile currently sits on, so it must come right after the equalGreat
     * that positioned it; equalGreat alone may land on another plan's row.
     */
    private boolean isActiveRow(String planCode, String startDate){
    	return cfile.get("deleteFlag").equals(M.stou("N")) && cfile.get("planCode").equals(planCode) && cfile.get("startDate").equals(startDate);
    }
    /**
     * Pads to four characters, so "UL1" becomes "UL1 ". Codes of four or more characters are
     * returned unchanged.
     */
    private String editPlanCode(String planCode){
    	for (int i=planCode.length();i<4;i++) planCode += " ";
    	return planCode;
    }
    /**
     * par[2], par[3] and par[4] (start date, modify date, modify time) identify the row whose rate
     * becomes par[7]. par[8] and par[9] are the two boundary rates, and par[5] and par[6] stamp
     * every replacement. Returns true when anything was written.
     */
    private boolean update(String[] par)
    {
		for (int i=0;i<par.length;i++) System.out.println(i+"="+par[i]);
		System.out.println(M.stou("\u00a1\u00d3\u00c5\u00d1\u00a7\u00b7\u00d3\u00a1\u00d2\u00c3\u00e1\u00a1\u00e9\u00e4\u00a2\u00a2\u00e9\u00cd\u00c1\u00d9\u00c5"));
		boolean updatedRate = false;
		try {
			String planCode = editPlanCode(par[1]);
			System.out.println("planCode Len="+planCode.length());
			System.out.println(M.stou("\u00a1\u00d3\u00c5\u00d1\u00a7\u00b7\u00d3\u00a1\u00d2\u00c3\u00e0\u00bb\u00d4\u00b4 investmentrate@service"));
			cfile = CFile.opens("investmentrate@universal");
			System.out.println("Open Complete");
			// Needs an exact key of "N", the padded plan, the start date, the modify date and the
			// modify time. A null par[7] skips this step.
			if (par[7]!=null && cfile.equal(M.stou("N"+planCode+par[2]+par[3]+par[4]))){
				System.out.println("++++++found upd rate!!!!++++++"); 
				System.out.println("old rate="+cfile.get("rate"));
				if (M.cmps(cfile.get("rate"),par[7])!=0){
					System.out.println("++++++upd rate!!!!++++++");
					cfile.set("deleteFlag","Y");
					cfile.update();
					insertGFGR(new String[]{par[1],par[2],par[7],cfile.get("userID"),par[5],par[6]});
					updatedRate = true;
				}
			}
			if (cfile.equalGreat("N"+planCode+"00000000") && isActiveRow(par[1],"00000000")) {
				System.out.println("++++++found upd GF!!!!++++++"); 
				System.out.println(cfile.get("deleteFlag")+cfile.get("planCode")+cfile.get("startDate")+cfile.get("modifyDate")+cfile.get("modifyTime") );
				System.out.println("old GF="+cfile.get("rate")+"   new GF="+par[8]);
				if (M.cmps(cfile.get("rate"),par[8])!=0){
					System.out.println("++++++upd GF!!!!++++++");
					cfile.set("deleteFlag","Y");
					boolean updok = cfile.update();
					System.out.println("Update GF ="+updok+" Error= "+cfile.lastError());
					if (updok) {
						insertGFGR(new String[]{par[1],"00000000",par[8],cfile.get("userID"),par[5],par[6]});
						updatedRate = true;
					}
				}
			} else {
				// With no active 00000000 row, a new one is created with rate par[8]; the 99999999
				// branch below does the same with par[9].
				insertGFGR(new String[]{par[1],"00000000",par[8],cfile.get("userID"),par[5],par[6]});
				updatedRate = true;
			}
			if (cfile.equalGreat("N"+planCode+"99999999") && isActiveRow(par[1],"99999999")){
				System.out.println("++++++found upd GR!!!!++++++");
				System.out.println(cfile.get("deleteFlag")+cfile.get("planCode")+cfile.get("startDate")+cfile.get("modifyDate")+cfile.get("modifyTime") );
				System.out.println("old GR="+cfile.get("rate")+"   new GR="+par[9]);
				if (M.cmps(cfile.get("rate"),par[9])!=0){
					System.out.println("++++++upd GR!!!!++++++");
					cfile.set("deleteFlag","Y");
					boolean updok = cfile.update();
					System.out.println("Update GR ="+updok);
					if (updok){
						insertGFGR(new String[]{par[1],"99999999",par[9],cfile.get("userID"),par[5],par[6]});					
						updatedRate = true;
					}
				}
			} else {
				insertGFGR(new String[]{par[1],"99999999",par[9],cfile.get("userID"),par[5],par[6]});
				updatedRate = true;
			}
			cfile.close();
			return updatedRate;
		} catch (Exception e) {
			cfile.close();
			e.printStackTrace(System.out);
			return false;
		}
    }
	/**
	 * Selection sort on element 1, the start date, in descending string order. It works in place
	 * and returns the same Vector. Example: dates 2019, 2021, 2020 become 2021, 2020, 2019.
	 */
	private Vector sortByDate(Vector vector)
	{
		int size = vector.size();
		if (size<=1) return vector;
		for (int i=0;i<size-1;i++){
			String[] temp1 = (String[])vector.get(i);
			String s = temp1[1];
			Object ob = null;
			for (int j=i+1;j<size;j++){
				temp1 = (String[])vector.get(j);
				if (temp1[1].compareTo(s)>0) {
					ob = vector.get(i);
					vector.set(i,vector.get(j));
					vector.set(j,ob);
					s = temp1[1];
				} 
			}
		}
		return vector;
	}

	/**
	 * Flags as Y the first active row of plan par[1] whose start date is par[2], modify date
	 * par[4] and modify time par[5], then stops. Returns false if the plan's rows run out first or
	 * an error occurs.
	 */
	private boolean deleteLoanRate(String[] par)
	{
		try {
			cfile = CFile.opens("investmentrate@universal");
			for (boolean ok = cfile.great("N"+par[1]);ok;ok = cfile.next()) {
				if (cfile.get("planCode").equals(par[1])){
					if (cfile.get("deleteFlag").equals(M.stou("N")) && cfile.get("startDate").equals(M.stou(par[2])) && cfile.get("modifyDate").equals(M.stou(par[4])) && cfile.get("modifyTime").equals(M.stou(par[5]))){
						cfile.set("deleteFlag",M.stou("Y"));
						cfile.update();
						cfile.close();
						return true;
					}
				}else{break;}
            }
		} catch(Exception e) {
			cfile.close();
		}	

		return false;
	}
}
