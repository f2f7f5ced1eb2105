package utility.ul;

import manit.Mrecord;
import manit.Record;

import utility.cfile.CFile;

/**
 * The account codes (acType) of the universal life account entries, from ulaccode@universal: for
 * each kind of entry (the entry's transactionType in the ulac file), premium type (RP, TP, EX, RD,
 * OT, or blank for any) and policy year (yearType "1" first year, "2" later years, blank where the
 * entry is not split by year), the account code, whether it is a debit or a credit (dcFlag D/C)
 * and the code that reverses it. The kinds that UlAccount posts are listed there; the entries
 * that RteDsubmitToAccount writes (PM 403 to 411, COM 550, TRV 551, OTH 701 and 702) take their
 * reversing codes from the same file.
 */
public class ULAccode {

	static final String FILE = "ulaccode@universal";

	/**
	 * The code that reverses an entry of account code acType: an entry already taken into the
	 * ledger is undone by a copy under this code with debit and credit swapped.
	 */
	public static String getReversePremiumType(String acType) throws Exception {
		Mrecord f = CFile.opens(FILE);
		// Key 1 is searched by acType alone.
		f.start(1);
		// The code is padded to the field's width so it compares with the stored key exactly.
		String code = CFile.pad(f, "acType", acType.trim());
		// The row found must carry this very code. A row whose reversing code is blank counts as
		// none and throws.
		if (f.equal(code) && code.equals(CFile.pad(f, "acType", f.get("acType").trim())) && f.get("reverseAcType").trim().length() > 0)
			return f.get("reverseAcType");
		throw new Exception("ULAccode: no reversing code for account code " + acType + " in " + FILE);
	}

	/**
	 * {acType, dcFlag} of an entry of this kind, premium type and policy year; a row with a blank
	 * premium type serves every premium type that has no row of its own.
	 */
	static String[] accode(String transactionType, String premiumType, String yearType) throws Exception {
		Mrecord f = CFile.opens(FILE);
		// The premium type's own row is tried first. The blank row serves only when that row is
		// missing.
		String[] tried = { premiumType, "" };
		for (int i = 0; i < tried.length; i++) {
			String key = key(f, transactionType, tried[i], yearType);
			// A row is accepted only when its own key, rebuilt the same way, is the key sought.
			if (f.equal(key) && key.equals(key(f, f.get("transactionType"), f.get("premiumType"), f.get("yearType"))))
				return new String[] { f.get("acType"), f.get("dcFlag") };
		}
		throw new Exception("ULAccode: no account code for " + transactionType + " " + premiumType + " year " + yearType + " in " + FILE);
	}

	/**
	 * Same fields, order and widths as the file's key: kind, premium type, year type.
	 */
	private static String key(Record f, String transactionType, String premiumType, String yearType) {
		return CFile.pad(f, "transactionType", transactionType.trim()) + CFile.pad(f, "premiumType", premiumType.trim())
				+ CFile.pad(f, "yearType", yearType.trim());
	}
}
