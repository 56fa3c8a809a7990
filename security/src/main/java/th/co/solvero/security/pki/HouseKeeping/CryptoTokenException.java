/*
 * Fatal keeper exception raised with a fixed crypto token worker label.
 */
package th.co.solvero.security.pki.HouseKeeping;

public class CryptoTokenException extends KeeperFatalException {

	public CryptoTokenException(String str) {
		super("(PK11Token) CryptoToken ", str);
	
	}

}
