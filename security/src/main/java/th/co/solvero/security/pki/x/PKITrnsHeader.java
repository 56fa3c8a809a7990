/*
 * Carries PKI-specific routing data on top of a generic transport header. It holds the method, the
 * target service, the PKI protocol, the MIME type of the carried package and its encoding format.
 * PKITrnsOperator reads the service, protocol and package MIME type from it to choose a response
 * object and a send mode. Every field starts null except the format, which defaults to DER.
 */
package th.co.solvero.security.pki.x;

import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;

public class PKITrnsHeader extends TransportHeader
{
  private String method = null;
  private ServiceName service = null;
  private PKITrnsProtocol pkiProtocol = null;
  private TransportMimeType pkgMimeType = null;
  private TransportEncodeFormat format = TransportEncodeFormat.DER;

  public PKITrnsHeader()
  {

  }

  public PKITrnsHeader(TransportMimeType mimeType)
  {
    super(mimeType);
  }

  /**
   * Copies the generic transport fields from another header through the superclass; the PKI fields
   * declared here are left as they are.
   */
  public void setTrnsHeader(TransportHeader header)
  {
    super.set(header);
  }

  public void setMethod(String method)
  {
    this.method = method;
  }

  public void setService(ServiceName service)
  {
    this.service = service;
  }

  public void setPKIProtocol(PKITrnsProtocol protocol)
  {
    pkiProtocol = protocol;
  }

  public void setPkgMimeType(TransportMimeType mimeType)
  {
    pkgMimeType = mimeType;
  }

  public void setPKIEncodeFormat(TransportEncodeFormat format)
  {
    this.format = format;
  }

  public String getMethod()
  {
    return method;
  }

  public ServiceName getService()
  {
    return service;
  }

  public PKITrnsProtocol getPKIProtocol()
  {
    return pkiProtocol;
  }

  public TransportMimeType getPkgMimeType()
  {
    return pkgMimeType;
  }

  public TransportEncodeFormat getPKIEncodeFormat()
  {
    return format;
  }

}
