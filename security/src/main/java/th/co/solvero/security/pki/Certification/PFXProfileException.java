/*
 * Signals PFXProfile failures, adding a fixed PFX source label to each message.
 */
package th.co.solvero.security.pki.Certification;

public class PFXProfileException extends CertPackageException {
	public PFXProfileException(String mess){
		super("PersonalFileExhange(PFXProfile) ",mess);
	}
}
