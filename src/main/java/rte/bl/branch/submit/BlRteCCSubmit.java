package rte.bl.branch.submit;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

/** The remarks of a branch submit, kept in dsubmitremark@cbranch by submit number and line. */
public class BlRteCCSubmit {

	/**
	 * Adds the remark lines of the vector (each a String, or the bytes of one) after the submit's
	 * last line, with the user. A line wider than the remark field goes on over the next lines;
	 * text given in Unicode is kept as the data's TIS-620 bytes.
	 */
	public void insertDsubmitRemark(Vector remarks, String userID, String submitNo) throws Exception {
		Mrecord remark = CFile.opens("dsubmitremark@cbranch");
		try {
			int width = remark.layout().length("remark"), seqWidth = remark.layout().length("seqNo");
			String submit = CFile.pad(remark, "submitNo", submitNo);
			String seqNo = M.clears('0', seqWidth);
			// equalLess on the highest possible seqNo finds the submit's last line; the submitNo
			// check rejects a line of another submit, and with no line numbering starts at 1.
			if (remark.equalLess(submit + M.clears('9', seqWidth)) && remark.get("submitNo").equals(submitNo.trim()))
				seqNo = remark.get("seqNo");
			for (int i = 0; i < remarks.size(); i++) {
				Object line = remarks.elementAt(i);
				// Bytes are read as ISO-8859-1, so each byte becomes one char and comes back
				// unchanged.
				String text = line instanceof byte[] ? new String((byte[]) line, StandardCharsets.ISO_8859_1) : String.valueOf(line);
				text = new String(M.utos(text), StandardCharsets.ISO_8859_1);
				// do-while: even an empty line takes one remark record.
				do {
					seqNo = M.setlen(M.inc(seqNo), seqWidth);
					remark.set("submitNo", submitNo);
					remark.set("seqNo", seqNo);
					// For example, with a width of 60, a 130-byte line is written as 60, 60 and 10
					// bytes under three seqNos.
					remark.set("remark", text.length() > width ? text.substring(0, width) : text);
					remark.set("userID", userID);
					if (!remark.insert())
						throw new Exception("cannot insert remark " + seqNo + " of submit " + submitNo + " error " + remark.lastError());
					text = text.length() > width ? text.substring(width) : "";
				} while (text.length() > 0);
			}
		} finally {
			remark.close();
		}
	}
}
