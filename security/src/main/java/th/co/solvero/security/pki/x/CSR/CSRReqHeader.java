/*
 * Preset header for sending a certificate signing request: a POST to the CSR service over the
 * INTERNET protocol, typed with the CSR MIME type.
 */
package th.co.solvero.security.pki.x.CSR;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class CSRReqHeader extends PKITrnsHeader {

	public CSRReqHeader() {
		super();
		this.setMethod("POST");
		this.setService(ServiceName.CSR);
		this.setPkgMimeType(TransportMimeType.CSR);
		this.setPKIProtocol(PKITrnsProtocol.INTERNET);
		
		this.setName("CertificateSigningRequest");
		// The extension is read from the MIME type, so setPkgMimeType must run before this line.
		this.setFileName("csrinfo."+this.getPkgMimeType().getExtension());
		this.setSubject("Certificate Signing Request Information");
	}

}
