/*
 * Wraps a certificate profile for Swing lists, which display its toString: the subject common
 * name, or "PROFILE" when reading that name fails.
 */
package ui.packaging;

import java.security.cert.CertificateException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;

public class CertProfileItem extends CertProfile {
	
	CertProfile profile;
	
	public CertProfileItem(CertProfile profile) throws CertificateException {
		this.profile = profile;
	}
	
	public CertProfile getCertProfile(){
		return profile;
	}

	public String toString(){
		try {
			return profile.getSubjectDN().getCommonName();
		} catch (ASN1Exception e) {
			return "PROFILE";
		}
	}
}
