/*
 * Checks that running the program with a seller ID copies only one of four seeded policies into
 * universallife: the in-force policy of branch 007 with the later effective date. It also checks
 * that the copied policy's receipt lands in ulrctrl. The other three policies each differ from the
 * copied one in status, branch or effective date.
 */
package rte.bl.universal.service.rundataTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import rte.MasicFolder;

public class RteSetMasterUniversalTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	/**
	 * Seeds a policy and its paid receipt under seller S000000001 with premium 12000, so only the
	 * given fields tell the policies apart.
	 */
	private void policy(String policyNo, String status, String branch, String effectiveDate, String rpNo) {
		masic.add("ordmast@mstpolicy", "policyNo", policyNo, "salesID", "S000000001", "policyStatus1", status, "branch", branch,
				"effectiveDate", effectiveDate, "lifePremium", "12000", "rpNo", rpNo, "payPeriod", "6701");
		masic.add("orctrl@receipt", "rpNo", rpNo, "policyNo", policyNo, "payPeriod", "670100", "premium", "12000",
				"currentStatus", "P", "originalStatus", "N");
	}

	@Test
	public void copiesTheSellersInForcePoliciesOfBranch007IntoUniversalLife() throws Exception {
		masic.build("universallife@universal");
		masic.build("ulrctrl@universal");
		policy("00000001", "I", "007", "25460101", "007460000001");
		policy("00000002", "L", "007", "25460101", "007460000002");
		policy("00000003", "I", "008", "25460101", "007460000003");
		policy("00000004", "I", "007", "25440101", "007460000004");

		// A checked exception from main becomes an AssertionError, so the test fails with it as
		// the cause.
		MasicFolder.out(() -> {
			try {
				RteSetMasterUniversal.main(new String[] { "S000000001" });
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		Mrecord ul = Masic.opens("universallife@universal");
		assertEquals(1, ul.fileSize());
		assertTrue(ul.equal("00000001"));
		assertEquals("UWA", ul.get("planCode"));
		// The premium of 12000 comes back zero-filled to nine digits.
		assertEquals("000012000", ul.get("regularPremium"));
		Mrecord rc = Masic.opens("ulrctrl@universal");
		assertTrue(rc.equal("007460000001"));
		assertEquals("6701", rc.get("payPeriod"));
		// The lapsed policy 00000002 gets no receipt record.
		assertFalse(rc.equal("007460000002"));
	}
}
