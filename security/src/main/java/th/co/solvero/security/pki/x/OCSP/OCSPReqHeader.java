/*
 * Fixes the transport settings for sending an OCSP request: POST on the OCSP service, the OCSP
 * request MIME type as both package type and content type, and binary encoding.
 */
package th.co.solvero.security.pki.x.OCSP;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class OCSPReqHeader extends PKITrnsHeader{
    public OCSPReqHeader() {
        setMethod("POST");
        setService(ServiceName.OCSP);
        setPkgMimeType(TransportMimeType.OCSP_REQUEST);
        setPKIProtocol(PKITrnsProtocol.CMP);
        setName("OCSP Request");
        setContentType(TransportMimeType.OCSP_REQUEST.getMimeType());
        // The extension is read from the package MIME type set above, so setPkgMimeType must run
        // before this line.
        setFileName(new StringBuilder("ocspreq.").append(getPkgMimeType().getExtension()).toString());
        setSubject("OCSP Request Information");
        setEncoding("binary");
    }

}
