package rte.bl.sales;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;

/**
 * Task: the VAT rate a sales person charges on commission in a month. Its parameter is {salesID,
 * yyyymm}; salesvat@sales holds each sales person's rate from the month it starts, and the rate of
 * the month is the one of the latest start not after it, as "7.00"; a sales person with none (or
 * no salesvat file at all) charges none, "0.00". Status 1 is a parameter it cannot take, 2 a file
 * it cannot read.
 */
public class SearchSalesVat implements Task {

	public Result execute(Object param) {
		if (!CheckParam.checkStringArray(param, 2))
			return new Result("Invalid Parameter", 1);
		String[] p = (String[]) param;
		try {
			return new Result(vatRate(p[0].trim(), p[1].trim()), 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	public String vatRate(String salesID, String yyyymm) throws Exception {
		if (!CFile.isFileExist("salesvat@sales"))
			return "0.00";
		Mrecord vat = CFile.opens("salesvat@sales");
		String rate = "0.00";
		String id = CFile.pad(vat, "salesID", salesID);
		// equalLess on salesID + yyyymm finds the latest start not after the month; before the
		// first start it finds another sales person's record, which the check turns into 0.00.
		if (vat.equalLess(id + yyyymm) && vat.get("salesID").equals(salesID))
			rate = M.addnum(vat.get("vatRate"), "0", 2);
		vat.close();
		return rate;
	}
}
