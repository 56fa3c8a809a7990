/*
 * Holds the issuer distinguished name and serial number that together identify one certificate.
 * Each constructor turns the issuer principal into a DName through DName.getInstance, so later
 * comparisons run on DName values. isCert builds a second instance from the candidate certificate
 * and compares both fields.
 */
package th.co.solvero.security.pki.Packaging;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.X500.DName;

/** Keep issuer name and SerialNumber for identifying Certificate */
public class RawIssuerAndSerialNumber {
	private DName issuer;
	private BigInteger sn;
	
	public RawIssuerAndSerialNumber(CertProfile cer) throws ASN1Exception{
		this(cer.getX509Cert());
	}
	
	public RawIssuerAndSerialNumber(X509Certificate cer)throws ASN1Exception{
		issuer = DName.getInstance(cer.getIssuerX500Principal());
		sn = cer.getSerialNumber();
	}
	
	public RawIssuerAndSerialNumber(X500Principal issuer,BigInteger sn)throws ASN1Exception{
		this.issuer = DName.getInstance(issuer);
		this.sn =sn;
	}
	public DName getIssuer(){
		return issuer;
	}
	public BigInteger getSerialNumber(){
		return sn;
	}
	
	/** Check whether current instance represent the same Certification or not  */
	public boolean isCert(CertProfile cer)throws ASN1Exception{
		RawIssuerAndSerialNumber iasn = new RawIssuerAndSerialNumber(cer);
		// Issuers must match by DName.equals. Serial numbers are compared with compareTo, so only
		// the numeric value decides, and both must match for true.
		if((issuer.equals(iasn.getIssuer()))&&(sn.compareTo(iasn.getSerialNumber())==0)){
			return true;
		}
		return false;
	}
}
