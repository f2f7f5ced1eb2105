package utility.ul;

/**
 * A sales illustration of a universal life (or unit-linked) case, as the illustration tasks pass
 * it between them and to the client: the insured, the plan and the premiums the illustration was
 * made for, and a remark on how it is used. Every field is text as the files give it; a field that
 * no step has set is null.
 */
public class Illustration {

	/** The illustration's ID (ulillustration key); empty until the illustration is stored. */
	public String illustID;
	/**
	 * Every field except illustID and remark takes part in FncIllustration.compare. A new field
	 * counts there only when it is added to compare.
	 */
	public String planCode;
	public String preName;
	public String firstName;
	public String lastName;
	public String sex;
	/** The insured's age at entry. */
	public String age;
	public String mode;
	public String sumAssured;
	/** The regular premium. */
	public String regular;
	/** The top-up premium and its kind: "N" for none, else "1" or "Y" as the application's top-up row gives it. */
	public String topup;
	/**
	 * topupType is compared as text, so "1" and "Y" count as different kinds.
	 */
	public String topupType;
	/** The extra mortality rate of the life cover, in percent. */
	public String rateEM;
	/** The regular savings plan (unit-linked plans only): premium, sum and extra rate. */
	public String rspPremium;
	public String rspSum;
	public String rsp_EM;
	/** Which policy the illustration is used with, or which one replaced it. */
	public String remark;
}
