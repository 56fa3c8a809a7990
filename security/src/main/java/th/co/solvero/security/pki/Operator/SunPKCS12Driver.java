/*
 * Concrete PKCS#12 driver that adds nothing to PFXDriver: its constructor only calls the parent's
 * and passes on its exceptions.
 */
package th.co.solvero.security.pki.Operator;

import java.security.KeyStoreException;

import th.co.solvero.security.pki.Operation.PFXAdapterException;
import th.co.solvero.security.pki.Operation.PFXOperation;

public class SunPKCS12Driver extends PFXDriver implements PFXOperation {
	
	public SunPKCS12Driver() throws PFXAdapterException, KeyStoreException {
		super();		
	}
}
