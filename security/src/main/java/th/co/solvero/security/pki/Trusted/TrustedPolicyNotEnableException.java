/*
 * Exception signalling that the trusted policy is not yet enabled.
 */
package th.co.solvero.security.pki.Trusted;

public class TrustedPolicyNotEnableException extends DestinationDefineFailException {

	public TrustedPolicyNotEnableException() {
		super("Trusted policy not enable yet.");
	}

}
