/*
 * Presets a PKI transport header for CRL messages: a POST to the CRL service over the internet
 * protocol, with the CRL MIME type.
 */
package th.co.solvero.security.pki.x.CRL;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class CRLTrnsHeader extends PKITrnsHeader {
  /**
   * The file name reads its extension from the package MIME type, so setPkgMimeType must run
   * before setFileName.
   */
  public CRLTrnsHeader() {
    this.setMethod("POST");
    this.setService(ServiceName.CRL);
    this.setPkgMimeType(TransportMimeType.CRL);
    this.setPKIProtocol(PKITrnsProtocol.INTERNET);
    this.setName("CRLTransport");
    this.setFileName("crlmessage." + this.getPkgMimeType().getExtension());
    this.setSubject("CRL Transport Message");
  }
}
