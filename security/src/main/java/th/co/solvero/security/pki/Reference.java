package th.co.solvero.security.pki;

/**
 * Fixed names shared by the agent profile and the room.
 */
public class Reference {
	/**
	 * Not final, so a reassignment here is seen by every user of the class.
	 */
	public static String AGENT_TYPE_STAFF = "Staff";
	public static String AGENT_TYPE_VISITOR = "Visitor";
	/**
	 * Data signed to test that a private key matches a certificate.
	 */
	public static String TEST_SIGNATURE = "CryptOGA signature test";
}
