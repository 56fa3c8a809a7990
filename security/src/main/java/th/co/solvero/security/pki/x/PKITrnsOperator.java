/*
 * Sends one PKI request to an authority and collects the reply. setRequest must run first: it
 * reads the protocol, service and package MIME type from the request header. It then wraps the
 * request, together with a matching empty response object, in a PKITrnsPackage. transfer either
 * looks up the authority for the stored service through the policy taker or takes a given
 * destination. It then opens a connector and sends the package in multipart form for CMP or inline
 * otherwise. The decoded reply is read afterwards through getPKITrnsPkg.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.net.MalformedURLException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.RoomForService;
import th.co.solvero.security.pki.HouseKeeping.TrustedPolicyTaker;
import th.co.solvero.security.pki.Transport.MimeTypeNotSupportException;
import th.co.solvero.security.pki.Transport.TransportConnector;
import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Transport.TransportMonitor;
import th.co.solvero.security.pki.Transport.TransportPackageLoadingException;
import th.co.solvero.security.pki.Transport.TransportProtocol;
import th.co.solvero.security.pki.Transport.UnAccaptableDataPackageException;
import th.co.solvero.security.pki.Transport.UnSupportProtocolException;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.DestinationDefineFailException;
import th.co.solvero.security.pki.Trusted.NoAuthorityToServeException;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.CSR.CertDeliveryPackage;
import th.co.solvero.security.pki.x.OCSP.OCSPResponse;
import th.co.solvero.security.pki.x.Timestamp.TimestampResponseInfo;

public class PKITrnsOperator
{
  private TrustedPolicyTaker policyTaker;
  private TransportMonitor tMon;
  private PKITrnsPackage trnsPkg;
  private boolean traceMode = false;

  private PKITrnsProtocol pkiProtocol;
  private ServiceName service;

  private PKITrnsOperator(TrustedPolicyTaker policyTaker)
  {
    this.policyTaker = policyTaker;
  }

  public void setRequest(PKIDataPackage req) throws MimeTypeNotSupportException
  {
    PKITrnsHeader rhdr = req.getHeader();
    this.pkiProtocol = rhdr.getPKIProtocol();

    this.service = rhdr.getService();
    TransportMimeType pkgMime = rhdr.getPkgMimeType();

    // Picks the object the reply will be decoded into. For CRL and multipart-form packages, the
    // request object itself also receives the response.
    if (pkgMime.equals(TransportMimeType.TIMESTAMP_SIGNING_REQUEST))
    {
      trnsPkg = new PKITrnsPackage(req, new TimestampResponseInfo());
    }
    else if (pkgMime.equals(TransportMimeType.CRL))
    {
      trnsPkg = new PKITrnsPackage(req, req);
    }
    else if (pkgMime.equals(TransportMimeType.MUTIPART_FORM))
    {
      trnsPkg = new PKITrnsPackage(req, req);
    }
    else if (TransportMimeType.CSR.equals(pkgMime))
    {
      trnsPkg = new PKITrnsPackage(req, new CertDeliveryPackage());
    }
    else if (TransportMimeType.OCSP_REQUEST.equals(pkgMime))
    {
      trnsPkg = new PKITrnsPackage(req, new OCSPResponse());
    }
    else
    {
      // Any other MIME type is refused before trnsPkg is replaced.
      throw new MimeTypeNotSupportException("PKITrnsOperator",
          "There are no service taker support " + pkgMime);
    }

  }

  /**
   * The three factories differ only in where the policy taker comes from, and each returns a new
   * operator with no request set.
   */
  public static PKITrnsOperator getInstance(Room room)
  {
    return new PKITrnsOperator(room.getTrustedPolicyTaker());
  }

  public static PKITrnsOperator getInstance(RoomForService room)
  {
    return new PKITrnsOperator(room.getTrustedPolicyTaker());
  }

  public static PKITrnsOperator getInstance(TrustedPolicyTaker policyTaker)
  {
    return new PKITrnsOperator(policyTaker);
  }

  public PKITrnsPackage getPKITrnsPkg()
  {
    return trnsPkg;
  }

  public void transfer() throws UnAccaptableDataPackageException, IOException,
      DestinationDefineFailException, MalformedURLException,
      UnSupportProtocolException, ASN1Exception,
      TransportPackageLoadingException
  {

    AuthorityService destination = null;
    // The policy taker maps the stored service to a registered authority, and a null result means
    // no registered authority serves it.
    Authority auth = policyTaker.getTrustedAuthority(service);
    if (auth == null)
    {
      throw new NoAuthorityToServeException(
          "There aro no any authority in register serve the "
              + service.getName());
    }

    // The authority supplies its entry for the same service, and that entry becomes the
    // destination.
    transfer(auth.getService(service));
  }

  public void transfer(AuthorityService dest)
      throws UnAccaptableDataPackageException, MalformedURLException,
      IOException, UnSupportProtocolException, ASN1Exception,
      TransportPackageLoadingException
  {
    dest.getAuthen();

    // TransportProtocol chooses the connector type from the destination.
    TransportConnector connector = TransportProtocol.getConnector(dest);
    connector.setTraceMode(traceMode);

    // Recipient and sender are optional and are set on the connector only when the destination
    // defines them.
    if (dest.getRecipient() != null)
    {
      connector.addRecipient(dest.getRecipient());
    }

    if (dest.getSender() != null)
    {
      connector.setSender(dest.getSender());
    }

    connector.setContentType(trnsPkg.getContentType());
    // CMP goes as a multipart request, and every other protocol, INTERNET included, goes inline.
    // The same package is passed both as the source of the request and as the sink for the reply.
    if (pkiProtocol.is(PKITrnsProtocol.CMP))
    {
      connector.multipartRequest(trnsPkg, trnsPkg);
    }
    else
    {
      connector.inLineRequest(trnsPkg, trnsPkg);
    }

    connector.close();
  }

  public TransportMonitor getMonitor()
  {
    return tMon;
  }


}
