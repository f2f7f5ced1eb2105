package rte.bl.master;

import java.util.Vector;

import manit.M;
import manit.Mrecord;
import manit.rte.Result;
import manit.rte.Task;

import rte.CheckParam;

import utility.cfile.CFile;
import utility.support.DateInfo;

/**
 * Writes remarks that a transaction leaves on a policy into remark@mstpolicy: one line per
 * message, after the policy's last line, with the remark type and today's date. A message wider
 * than the remark field goes on over the next lines; a message given in Unicode is kept as the
 * data's TIS-620 bytes. As a task its parameter is {policyNo, remarkType, Vector of messages};
 * status 0 gives the number of lines written, 1 a parameter it cannot take, 2 remarks it cannot
 * write.
 */
public class RemarkFromTransaction implements Task {

	public Result execute(Object param) {
		if (!CheckParam.checkObjectArray(param, 3))
			return new Result("Invalid Parameter", 1);
		Object[] p = (Object[]) param;
		if (!(p[0] instanceof String) || !(p[1] instanceof String) || !(p[2] instanceof Vector))
			return new Result("Invalid Parameter", 1);
		try {
			// The count is of lines written, which is more than the messages where a long one is
			// split.
			return new Result(Integer.valueOf(insertRemark((String) p[0], (String) p[1], (Vector) p[2])), 0);
		} catch (Exception e) {
			return new Result(e.getMessage(), 2);
		}
	}

	/** Writes the messages as remark lines of the policy; gives the number of lines written. */
	public int insertRemark(String policyNo, String remarkType, Vector messages) throws Exception {
		Mrecord remark = CFile.opens("remark@mstpolicy");
		int lines = 0;
		try {
			int width = remark.layout().length("remarkText"), seqWidth = remark.layout().length("seqNo");
			String policy = CFile.pad(remark, "policyNo", policyNo.trim());
			String seqNo = M.clears('0', seqWidth);
			// equalLess on the highest possible seqNo finds the policy's last line; with none,
			// numbering starts after all zeros.
			if (remark.equalLess(policy + M.clears('9', seqWidth)) && remark.get("policyNo").equals(policyNo.trim()))
				seqNo = remark.get("seqNo");
			// One date serves every line of the call.
			String today = DateInfo.sysDate();
			for (int i = 0; i < messages.size(); i++) {
				// A message that is not a String goes in as its String.valueOf text; a null
				// element goes in as "null".
				String text = String.valueOf(messages.elementAt(i));
				text = new String(M.utos(text), java.nio.charset.StandardCharsets.ISO_8859_1);
				// An empty message still writes one line.
				do {
					seqNo = M.setlen(M.inc(seqNo), seqWidth);
					remark.set("policyNo", policyNo);
					remark.set("seqNo", seqNo);
					remark.set("remarkType", remarkType);
					remark.set("remarkDate", today);
					remark.set("remarkText", text.length() > width ? text.substring(0, width) : text);
					if (!remark.insert())
						throw new Exception("cannot insert remark " + seqNo + " of policy " + policyNo + " error " + remark.lastError());
					// lines counts records: a 130-byte message in a 60-byte field adds 3.
					lines++;
					text = text.length() > width ? text.substring(width) : "";
				} while (text.length() > 0);
			}
		} finally {
			remark.close();
		}
		return lines;
	}
}
