/*
 * KeyStore built on the JSS key-store SPI and provider; the no-argument form reports its type as
 * "JKS".
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;

import org.mozilla.jss.JSSProvider;
import org.mozilla.jss.provider.java.security.JSSKeyStoreSpi;

public class JSSKeyStore  extends KeyStore  {
  	/**
  	 * Exposes the protected KeyStore constructor so any SPI, provider and type can be combined.
  	 */
  	public JSSKeyStore(KeyStoreSpi keyStoreSpi, Provider provider, String type) {
  		super(keyStoreSpi,provider, type);
  	}
  	
  	public JSSKeyStore(){
  		this(new JSSKeyStoreSpi(),new JSSProvider(),"JKS");
  	}

}
