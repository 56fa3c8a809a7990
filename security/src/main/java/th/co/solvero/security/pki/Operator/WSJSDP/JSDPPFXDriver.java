/*
 * Provides the JSDP PFX driver, which adds nothing to PFXDriver; its protected constructor only
 * runs the base constructor and passes on its exceptions.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import java.security.KeyStoreException;

import th.co.solvero.security.pki.Operation.PFXAdapterException;
import th.co.solvero.security.pki.Operation.PFXOperation;
import th.co.solvero.security.pki.Operator.PFXDriver;

public class JSDPPFXDriver extends PFXDriver implements PFXOperation {

	protected JSDPPFXDriver()throws PFXAdapterException,KeyStoreException{
		super();
	}
}
