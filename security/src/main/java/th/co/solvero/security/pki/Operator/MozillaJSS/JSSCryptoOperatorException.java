/*
 * Exception for JSS crypto-operator failures, tagging each message with a fixed source label.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import th.co.solvero.security.pki.Operation.CryptoOperatorException;

public class JSSCryptoOperatorException extends CryptoOperatorException {
	public JSSCryptoOperatorException(String message){
		super("JSSCryptoOperator ",message);
	}
}
