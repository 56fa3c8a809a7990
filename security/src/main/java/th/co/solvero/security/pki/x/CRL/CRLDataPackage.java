/*
 * Wraps one CRL for transport. decode parses a CRL from a stream into a CRLProfile, encode writes
 * that profile's DER bytes back out, and neither one looks at the format argument. Parse errors
 * are rethrown as TransportPackageEncodingFailException. The header starts out as a CRL transport
 * header.
 */
package th.co.solvero.security.pki.x.CRL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;

import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportPackageEncodingFailException;
import th.co.solvero.security.pki.x.PKIDataPackage;
import th.co.solvero.security.pki.x.PKITrnsHeader;

public class CRLDataPackage implements PKIDataPackage {
  private CRLProfile	 crl;
  private PKITrnsHeader header = new CRLTrnsHeader();
  
  public CRLDataPackage () {}
  
  public CRLProfile getCRL () {
    return crl;
  }

  public static CRLDataPackage getInstance(){
    return new CRLDataPackage();
  }

  public void decode(InputStream in ,TransportEncodeFormat format)
      throws IOException {
    try {
        crl = CRLProfile.decode(in);
    }catch( CRLException e) {
      throw new TransportPackageEncodingFailException(e);
    }catch( CertificateException e) {
      throw new TransportPackageEncodingFailException(e);
    }
    }

  public void encode(OutputStream out ,TransportEncodeFormat format)
      throws IOException {
    // crl is only set by decode, so encode relies on decode having run on this instance first.
    try {
        crl.encode(out);
    }catch( CRLException e) {
      throw new TransportPackageEncodingFailException(e);
    }
    }

  public PKITrnsHeader getHeader() {
    return header;
  }
  public void setHeader(PKITrnsHeader header) {
    this.header = header;
  }
  /**
   * Hands the transport header to the current package header instead of replacing it; setHeader
   * swaps the whole header object.
   */
  public void setTrnsHeader (TransportHeader header){
    this.header.setTrnsHeader(header);
  }

}
