/*
 * Adapts a request and response pair to the transport layer's package interface. The request is
 * DER-encoded by default and offered to the transport either directly through encode or as a fresh
 * stream from getInputStream. The transport writes reply bytes into an internal buffer obtained
 * from getOutputStream. Those bytes are decoded into the response object when flush or
 * getResponsePackage is called.
 */
package th.co.solvero.security.pki.x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import th.co.solvero.security.pki.Transport.TransportEncodeFormat;
import th.co.solvero.security.pki.Transport.TransportHeader;
import th.co.solvero.security.pki.Transport.TransportPackage;

public class PKITrnsPackage implements TransportPackage
{

  private PKIDataPackage req;
  private PKIDataPackage res;

  /**
   * Used by every encode or decode call that does not name its own format.
   */
  private TransportEncodeFormat format = TransportEncodeFormat.DER;
  private ByteArrayOutputStream outBuff = new ByteArrayOutputStream();
  private ByteArrayOutputStream inBuff = new ByteArrayOutputStream();

  public PKITrnsPackage(PKIDataPackage req, PKIDataPackage res)
  {

    this.req = req;
    this.res = res;
  }

  public void setPKIEncodeFormat(TransportEncodeFormat format)
  {
    this.format = format;
  }

  public Object getResponsePackage() throws IOException
  {
    // Decodes any buffered reply bytes first, so the returned object reflects what the transport
    // wrote.
    flush();
    return res;
  }

  @Override
  public void flush() throws IOException
  {
    // An empty buffer leaves the response untouched, and the reset afterwards stops the same bytes
    // from being decoded twice.
    if (inBuff.size() > 0)
    {
      res.decode(new ByteArrayInputStream(inBuff.toByteArray()), format);
      inBuff.reset();
    }
  }

  @Override
  public void decode(InputStream in) throws IOException
  {
    res.decode(in, format);
  }

  @Override
  public void encode(OutputStream out) throws IOException
  {
    req.encode(out, format);
  }

  @Override
  public void decode(InputStream in, TransportEncodeFormat format)
      throws IOException
  {
    res.decode(in, format);

  }

  @Override
  public void encode(OutputStream out, TransportEncodeFormat format)
      throws IOException
  {
    req.encode(out, format);

  }

  @Override
  public TransportHeader getHeader()
  {
    return req.getHeader();
  }

  @Override
  public void setHeader(TransportHeader header)
  {
    // The header that arrives with the reply is stored on the response, while getHeader returns
    // the request's header.
    res.setTrnsHeader(header);

  }

  @Override
  public String getContentType()
  {
    return req.getHeader().getPkgMimeType().getMimeType();
  }

  @Override
  public String getName()
  {
    return req.getHeader().getName();
  }

  @Override
  public InputStream getInputStream() throws IOException
  {

    // Encodes the request anew on each call. Resetting outBuff after copying keeps the next call
    // from returning old bytes ahead of new ones.
    req.encode(outBuff, format);

    ByteArrayInputStream in = new ByteArrayInputStream(outBuff.toByteArray());
    outBuff.reset();
    return in;

  }

  @Override
  public OutputStream getOutputStream() throws IOException
  {
    return inBuff;
  }

}
