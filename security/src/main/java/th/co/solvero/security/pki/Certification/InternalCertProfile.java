/*
 * CertProfile that carries a nickname, which replaces the friendly name derived from the
 * certificate; all three constructors funnel into the X509Certificate one.
 */
package th.co.solvero.security.pki.Certification;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class  InternalCertProfile extends CertProfile{

	private String nicName = "";

	public InternalCertProfile(Certificate cer, String nicName){ this((X509Certificate)cer, nicName);}
	public InternalCertProfile(CertProfile cer, String nicName){ this(cer.getX509Cert(), nicName);}
	public InternalCertProfile(X509Certificate xCert, String nicName){
		super(xCert);
		this.nicName = nicName;
	}
	
	@Override
	public String getFriendlyName(){ return nicName;}
	/**
	 * Exact, case-sensitive comparison with the nickname.
	 */
	public boolean isAlias(String alias){ return nicName.equals(alias);}
}
