/*
 * Lets PKCS#7 code name a certificate by issuer and serial number, either from the two parts or
 * from an X509Certificate, with all the work done by CMSIssuerAndSerialNumber.
 */
package th.co.solvero.security.pki.P7;

import java.security.cert.X509Certificate;

import org.mozilla.jss.asn1.INTEGER;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.CMS.CMSIssuerAndSerialNumber;
import th.co.solvero.security.pki.X500.DName;

/**
 * PKCS#7 IssuerAndSerialNumber, the same structure as in CMS.
 */
public class P7IssuerAndSerialNumber extends CMSIssuerAndSerialNumber {

	public P7IssuerAndSerialNumber(DName issuer, INTEGER serialNumber) {
		super(issuer, serialNumber);
	}

	public P7IssuerAndSerialNumber(X509Certificate cert) throws ASN1Exception {
		super(cert);
	}
}
