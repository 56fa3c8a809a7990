/*
 * Presets a PKITrnsHeader for a timestamp signing response: a POST to the TIMESTAMP service over
 * CMP, with a file name of "result." plus the response type's extension. Unlike the request
 * header, it sets no content type.
 */
package th.co.solvero.security.pki.x.Timestamp;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class TSRTrnsHeader extends PKITrnsHeader {

	public TSRTrnsHeader() {
		setMethod("POST");
		setService(ServiceName.TIMESTAMP);
		setPkgMimeType(TransportMimeType.TIMESTAMP_SIGNING_RESPONSE);
		setPKIProtocol(PKITrnsProtocol.CMP);
		setName("TimestampTokenInfo");
		setFileName("result." + getPkgMimeType().getExtension());
		setSubject("Timestamp Token Information");
	}

}
