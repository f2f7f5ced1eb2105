/*
 * Runs BuildFileUniversal for two accounting dates and checks the files it builds and the rows it
 * seeds. The universallife and filename rows added first stand for data that is already there.
 */
package rte.bl.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import rte.MasicFolder;

public class BuildFileUniversalTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	@Test
	public void buildsEveryFileOfEachAccountingDateMonthAndYearEmptyAndSeedsTheRest() {
		masic.add("universallife@universal", "policyNo", "U0000001");
		masic.add("filename@mstlogfile", "filenameNo", "005", "filename", "ordmast@mstpolicy");

		String out = MasicFolder.out(() -> BuildFileUniversal.main(new String[] { "25670115", "25670130" }));

		// The split keeps trailing empty pieces because of the -1 limit, so the piece count minus
		// one equals the number of "Build success" messages.
		assertEquals(159, out.split("Build success", -1).length - 1);
		for (String file : new String[] { "universallife@universal", "ulav25670115@universal", "ulav25670130@universal",
				"lnrtrnu25670130@srvservice", "ulstatement256701@universal", "ulinterest2567@universal", "lunpaidu256701@srvservice",
				"matureullull@mstpolicy", "claimadvance@accountbranch", "loguniversallife@mstlogfile" })
			assertEquals(file, 2, Masic.fileStatus(file));
		// Status 2 marks a built file and status 1 one that is not there, so no daily file is
		// built for a date the arguments do not name.
		assertEquals(1, Masic.fileStatus("ulav25670131@universal"));

		Mrecord r = Masic.opens("ulillustsequence@universal");
		assertTrue(r.first());
		assertEquals("255400000001", r.get("nextID"));
		r = Masic.opens("loyaltybonusrate@universal");
		assertTrue(r.first());
		assertEquals("UZA", r.get("planCode"));
		assertEquals("02.00", r.get("rate"));
		r = Masic.opens("filename@mstlogfile");
		String names = "";
		for (boolean more = r.first(); more; more = r.next())
			names += r.get("filenameNo") + " " + r.get("filename") + ";";
		// The filename row 005 that was already there is kept, and the new file names follow it as
		// 006 to 009.
		assertEquals("005 ordmast@mstpolicy;006 universallife@universal;007 ulrider@universal;008 ulloan@universal;"
				+ "009 ulextrapremium@universal;", names);
	}
}
