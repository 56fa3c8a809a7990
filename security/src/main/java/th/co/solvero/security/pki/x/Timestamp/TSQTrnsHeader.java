/*
 * Presets a PKITrnsHeader for sending a timestamp signing request: a POST to the TIMESTAMP service
 * over CMP, with the request MIME type as content type, a file name of "request." plus that type's
 * extension, and a subject line.
 */
package th.co.solvero.security.pki.x.Timestamp;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class TSQTrnsHeader extends PKITrnsHeader {

	public TSQTrnsHeader() {
		setMethod("POST");
		setService(ServiceName.TIMESTAMP);
		setPkgMimeType(TransportMimeType.TIMESTAMP_SIGNING_REQUEST);
		setPKIProtocol(PKITrnsProtocol.CMP);
		setName("TimestampSingingRequest");
		setFileName("request." + getPkgMimeType().getExtension());
		setSubject("Timestamp Singing Request");
		setContentType(TransportMimeType.TIMESTAMP_SIGNING_REQUEST.getMimeType());
	}

}
