/*
 * Holds a certificate status as an ASN.1 CHOICE. Context tag 0 means good and tag 2 means unknown,
 * both carrying a NULL value. Tag 1 means revoked and carries revocation details. The Template
 * decodes the choice and keeps its tag and value, and encode writes them back as the same CHOICE.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.Tag;

public class XCertStatus implements ASN1Value
{
  /**
   * Constants compared against the stored tag; the constructors build equal tags directly instead
   * of reusing them.
   */
  private static Tag GOOD = new Tag(0);
  private static Tag REVOKE = new Tag(1);
  private static Tag UNKOWN = new Tag(2);

  private Tag statusTag;
  private ASN1Value status;

  public XCertStatus()
  {
    // A default instance reports unknown, with tag 2 and a NULL value.
    statusTag = new Tag(2);
    status = new NULL();
  }

  XCertStatus(Tag tag, ASN1Value status)
  {
    statusTag = tag;
    this.status = status;

  }

  public XCertStatus(NULL good)
  {
    statusTag = new Tag(0);
    status = good;
  }

  public boolean getStatus()
  {
    // Good needs both tag 0 and a NULL value; revoked and unknown both give false.
    if (statusTag.equals(GOOD) && (status instanceof NULL))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public String getStatusText()
  {
    if (statusTag.equals(GOOD))
    {
      return "Certificate is good ";
    }
    else if (statusTag.equals(REVOKE))
    {
      // A tag 1 value is cast to XRevokedInfo, the type the Template decodes under that tag.
      return "Certificate is revoked, " + ((XRevokedInfo) status).getReason();
    }
    else
    {
      return "Unkown status";
    }
  }

  @Override
  public Tag getTag()
  {
    return status.getTag();
  }

  @Override
  public void encode(OutputStream ostream) throws IOException
  {
    // The implicit-tag overload below delegates here, so any tag passed to it is ignored and the
    // choice tag decides the encoding.
    CHOICE choice = new CHOICE(statusTag, status);
    choice.encode(ostream);

  }

  @Override
  public void encode(Tag implicit, OutputStream ostream) throws IOException
  {

    encode(ostream);

  }

  public static class Template implements ASN1Template
  {

    CHOICE.Template ctmp = CHOICE.getTemplate();

    public Template()
    {
      ctmp.addElement(new Tag(0), NULL.getTemplate());
      ctmp.addElement(new Tag(1), new XRevokedInfo.Template());
      ctmp.addElement(new Tag(2), NULL.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
      // Accepts any tag; which alternative applies is settled in decode by the choice's own tag.
      return true;
    }

    @Override
    public ASN1Value decode(InputStream istream)
        throws IOException, InvalidBERException
    {
      CHOICE chc = (CHOICE) ctmp.decode(istream);
      // the choice tag tells good, revoked or unknown apart
      return new XCertStatus(chc.getTag(), chc.getValue());
    }

    @Override
    public ASN1Value decode(Tag implicit, InputStream istream)
        throws IOException, InvalidBERException
    {
      return decode(istream);
    }

  }
}
