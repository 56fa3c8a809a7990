/*
 * Declares a PFX container adapter: load reads a container from a stream, write adds a private key
 * with its certificate chain, read iterates the contents and store writes the container to a
 * stream. Every method except getName and renew takes a PinCode, and failures surface as
 * PFXAdapterException.
 */
package th.co.solvero.security.pki.Operation;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import th.co.solvero.security.pki.PinCode;

public interface PFXOperation {
	String getName();
	void renew()throws PFXAdapterException;
	void load(InputStream input,PinCode pin)throws PFXAdapterException;
	void write(PrivateKey key,X509Certificate[] cert,PinCode pin)throws PFXAdapterException;
	Iterator read(PinCode pin)throws PFXAdapterException;
	void store(PinCode pin,OutputStream output)throws PFXAdapterException;
}
