/*
 * Fixes the transport settings for an OCSP response: POST on the OCSP service, with the OCSP
 * response package MIME type.
 */
package th.co.solvero.security.pki.x.OCSP;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class OCSPResHeader extends PKITrnsHeader  {
    public OCSPResHeader() {
        setMethod("POST");
        setService(ServiceName.OCSP);
        setPkgMimeType(TransportMimeType.OCSP_RESPONSE);
        setPKIProtocol(PKITrnsProtocol.CMP);
        setName("OCSP Response");
        // The extension comes from the MIME type set just above, so that call must come first.
        setFileName(new StringBuilder("ocspres.").append(getPkgMimeType().getExtension()).toString());
        setSubject("OCSP Information");
    }

}
