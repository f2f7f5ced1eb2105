/*
 * Tests three claim-service tasks against date-named files. GetLoanRcpNo reads the loan-return
 * file lnrtrnu25670115, UpdateLoanTrans writes a receipt number and authorizer into it, and a
 * second GetLoanRcpNo reads the new receipt back. GetSubmitNo is checked against the file
 * ure25670115.
 */
package rte.bl.universal.service.servclaim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import manit.Masic;
import manit.Mrecord;
import manit.rte.Result;
import rte.MasicFolder;

/** The tasks that the claim service calls for a policy's loan return and its submission. */
public class ServClaimTasksTest {

	@Rule
	public MasicFolder masic = new MasicFolder();

	@Test
	public void updateLoanTransSetsTheReceiptThatGetLoanRcpNoThenGives() {
		masic.add("lnrtrnu25670115@srvservice", "policyNo", "U0000001", "returnDate", "25670110");

		// Before the update, the blank receipt field reads back as a single space.
		assertEquals(" ", new GetLoanRcpNo().execute(new String[] { "U", "U0000001", "25670110", "25670115" }).value());
		assertEquals(0, new UpdateLoanTrans().execute(new String[] { "U", "U0000001", "25670110", "25670115", "010670000123",
				"A000001" }).status());

		Result r = new GetLoanRcpNo().execute(new String[] { "U", "U0000001", "25670110", "25670115" });
		assertEquals(0, r.status());
		assertEquals("010670000123", r.value());
		Mrecord f = Masic.opens("lnrtrnu25670115@srvservice");
		// The record's key is the policy number followed by the return date: U0000001 + 25670110.
		assertTrue(f.equal("U000000125670110"));
		assertEquals("A000001", f.get("authorizeID"));
	}

	@Test
	public void getSubmitNoGivesTheSubmissionOrNothing() {
		masic.add("ure25670115@srvservice", "policyNo", "U0000001", "transactionDate", "25670115", "sequence", "01",
				"submitNo", "000000004567");

		assertEquals("000000004567", new GetSubmitNo().execute(new String[] { "U", "U0000001", "25670115" }).value());
		// A policy with no submission record gives an empty value.
		assertEquals("", new GetSubmitNo().execute(new String[] { "U", "U0000002", "25670115" }).value());
	}
}
