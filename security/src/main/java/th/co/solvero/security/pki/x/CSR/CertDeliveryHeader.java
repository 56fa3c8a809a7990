/*
 * Preset header for returning an issued certificate: a POST on the CSR service over the INTERNET
 * protocol, typed as a certificate package.
 */
package th.co.solvero.security.pki.x.CSR;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class CertDeliveryHeader extends PKITrnsHeader {

	public CertDeliveryHeader() {
		super();
		this.setMethod("POST");
		this.setService(ServiceName.CSR);
		this.setPkgMimeType(TransportMimeType.CERTITICATE);
		this.setPKIProtocol(PKITrnsProtocol.INTERNET);
		
		this.setName("CertificateDelivery");
		// The extension is read from the MIME type set above, so that setter must come first.
		this.setFileName("certificate."+this.getPkgMimeType().getExtension());
		this.setSubject("Certificate Delivery Message");
	}

}
