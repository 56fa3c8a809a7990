/*
 * Cryptographic soft error in which every message gets the prefix "Error while generate key, ";
 * the one-argument form reports under "CryptoOperator".
 */
package th.co.solvero.security.pki.Operation;

public class KeyGenerateFailException extends CryptographicSoftErrorException {
	public KeyGenerateFailException(String message){
		super("CryptoOperator", "Error while generate key, "+message);
	}

	public KeyGenerateFailException(String operatorName,String message){
		super(operatorName, "Error while generate key, "+message);
	}
}
