/*
 * Certificate package error for PFX adapters; the one-argument form reports under "PFXAdapter ",
 * and the other form reports under the given adapter name.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.Certification.CertPackageException;

public class PFXAdapterException extends CertPackageException {
	public PFXAdapterException(String mess) {
		super("PFXAdapter ", mess);
	}

	public PFXAdapterException(String adapname, String mess) {
		super(adapname, mess);
	}
}
