/*
 * Signals a failure during signing; prefixes the given detail message.
 */
package th.co.solvero.security.pki.CMS;

public class CMSSigningException extends CMSSecurePackagerException {

	public CMSSigningException(String message) {
		super("Error while signature signing operations, " + message );
	}

}
