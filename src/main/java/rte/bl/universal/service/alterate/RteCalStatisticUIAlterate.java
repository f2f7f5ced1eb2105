/*
 * Counts a month's alterations by kind for accounting dates yyyymm15 and yyyymm30, skipping a date
 * whose file status is below 2. For each submitting branch met in the file's key 1 order,
 * RteSumAlterate builds and fills its temp file of marks for that branch and date. Each "X" mark
 * is added to the head office count (branch 000) or the branch count, and the temp is then
 * dropped. callStatic must run before getAtHead or getAtBranch; a second run adds to the same
 * counts.
 */
package rte.bl.universal.service.alterate;

import manit.Masic;
import manit.Mrecord;

/**
 * Counts a month's alterations by kind, at the head office (branch 000) and at the branches, from
 * the month's two accounting-date alteration files; each alteration's kinds are those that
 * RteSumAlterate marks for it.
 */
public class RteCalStatisticUIAlterate
{
	/**
	 * head[i] and branch[i] count KINDS[i], and the getters give the counts in this order.
	 */
	static final String[] KINDS = {"mode","dueDate","birthDate","sex","occupation","incSum","decSum","incRp","decRp",
		"topUp","terminateRider","incSumRider","decSumRider","newRider"};
	String yyyymm;
	int[] head = new int[KINDS.length];
	int[] branch = new int[KINDS.length];

	public RteCalStatisticUIAlterate(String yyyymm)
	{
		this.yyyymm = yyyymm;
	}

	public void callStatic() throws Exception
	{
		String[] days = {"15", "30"};
		for (int d = 0; d < days.length; d++)
		{
			String accDate = yyyymm + days[d];
			if (Masic.fileStatus("alutrn"+accDate+"@universal") < 2)
				continue;
			Mrecord trn = Masic.opens("alutrn"+accDate+"@universal");
			trn.start(1);
			boolean found = trn.first();
			while (found)
			{
				RteSumAlterate sum = new RteSumAlterate();
				sum.accDate = accDate;
				sum.submitBranch = trn.get("submitBranch");
				sum.createTemp();
				sum.prepareData();
				int[] count = sum.submitBranch.equals("000") ? head : branch;
				Mrecord marks = sum.tempFile.file();
				for (boolean more = marks.first(); more; more = marks.next())
					for (int i = 0; i < KINDS.length; i++)
						if (marks.get(KINDS[i]).equals("X"))
							count[i]++;
				Masic.purge(sum.tempFile.name());
				Masic.remove(sum.tempFile.name());
				// Passes over the rest of this branch's records, so a branch is summed once per
				// date while key 1 keeps its records together.
				while (found && trn.get("submitBranch").equals(sum.submitBranch))
					found = trn.next();
			}
			trn.close();
		}
	}

	public String[] getAtHead()
	{
		return text(head);
	}

	public String[] getAtBranch()
	{
		return text(branch);
	}

	private String[] text(int[] count)
	{
		String[] s = new String[count.length];
		for (int i = 0; i < count.length; i++)
			s[i] = String.valueOf(count[i]);
		return s;
	}
}
