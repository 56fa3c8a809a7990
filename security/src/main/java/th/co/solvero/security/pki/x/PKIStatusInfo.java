/*
 * Models the PKIStatusInfo ASN.1 structure, read and written through the JSS ASN.1 library. The
 * structure is a SEQUENCE with a status INTEGER first, then an optional free-text element and an
 * optional failure-info element. Decoding goes through the nested Template, which reads the
 * SEQUENCE and passes its parts to the private constructor. Encoding rebuilds the same SEQUENCE in
 * the same element order. The accessors turn the stored code and the optional parts into a health
 * flag and readable text.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class PKIStatusInfo implements ASN1Value
{

  /**
   * These codes are only labels: getHealtyStatus and getStatusMessage compare the raw INTEGER
   * against literal numbers rather than these fields.
   */
  public static int GRANTED = 0;
  public static int GRANTED_WTIH_MODS = 1;
  public static int REJECTION = 2;
  public static int WAITING = 3;
  public static int REVOCATION_WARNING = 4;
  public static int REVOCATION_NOTIFICATION = 5;

  private INTEGER pkiStatus;
  private PKIFailureInfo failInfo;
  private PKIFreeText freeText;

  /**
   * Builds a status-only value with free text and failure info left null, so encode writes a
   * one-element SEQUENCE.
   */
  protected PKIStatusInfo(int status) throws InvalidBERException
  {
    pkiStatus = new INTEGER(status);
  }

  /**
   * Called only from Template.decode; either optional part may arrive as null.
   */
  private PKIStatusInfo(INTEGER status, PKIFreeText text, PKIFailureInfo failure)
      throws InvalidBERException
  {
    pkiStatus = status;
    failInfo = failure;
    freeText = text;
  }

  // granted, granted with modifications and revocation warning count as healthy
  public boolean getHealtyStatus()
  {
    int status = pkiStatus.intValue();
    if (status == 0 || status == 1 || status == 4)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public String getStatusMessage()
  {
    // Any code outside 0 to 5 falls through to the generic message, so a status of 7 gives text
    // ending in "#7".
    int status = pkiStatus.intValue();
    if (status == 0)
      return "TimeStampToken was returned ";
    else if (status == 1)
      return "TimeStampToken was returned with modifications ";
    else if (status == 2)
      return "The request was rejected";
    else if (status == 3)
      return "Waiting";
    else if (status == 4)
      return "Warning that a revocation is imminent";
    else if (status == 5)
      return "Notification that a revocation has occured";
    else
      return "The message have not avariable for #" + status;

  }

  public String getFailReason()
  {
    // Absent failure info gives null, while getFreeText below gives an empty string instead, so
    // callers must handle the two cases differently.
    if (failInfo != null)
    {
      return failInfo.getReasonText();
    }
    else
    {
      return null;
    }
  }

  public String getFreeText()
  {
    if (freeText != null)
    {
      return freeText.getData();
    }
    else
    {
      return "";
    }

  }

  public void encode(OutputStream ostream) throws IOException
  {
    encode(TAG, ostream);

  }

  public void encode(Tag implicit, OutputStream ostream) throws IOException
  {
    // The element order must stay status, free text, failure info to match the Template. A null
    // part is skipped, so absent optional slots are left out of the output.
    SEQUENCE seq = new SEQUENCE();
    seq.addElement(pkiStatus);

    if (freeText != null)
    {
      seq.addElement(freeText);
    }

    if (failInfo != null)
    {
      seq.addElement(failInfo);
    }

    seq.encode(implicit, ostream);

  }

  public final static Tag TAG = SEQUENCE.TAG;

  public Tag getTag()
  {
    return TAG;
  }

  private final static Template TEMPLATE = new Template();

  public static Template getTemplate()
  {
    return TEMPLATE;
  }

  public static class Template implements ASN1Template
  {
    private SEQUENCE.Template seqt = new SEQUENCE.Template();

    public Template()
    {
      // Both optional elements follow the mandatory status, and decode reads them back by
      // position, at indexes 1 and 2.
      seqt.addElement(INTEGER.getTemplate());
      seqt.addOptionalElement(new PKIFreeText.Template());
      seqt.addOptionalElement(PKIFailureInfo.getTemplate());

    }

    public boolean tagMatch(Tag t)
    {
      return TAG.equals(t);
    }

    public ASN1Value decode(InputStream istream) throws IOException,
        InvalidBERException
    {
      return decode(TAG, istream);
    }

    public ASN1Value decode(Tag implicit, InputStream istream)
        throws IOException, InvalidBERException
    {

      SEQUENCE seq = (SEQUENCE) seqt.decode(implicit, istream);

      PKIFreeText text = null;
      // An optional element missing from the input comes back as null at its index, so the
      // matching field stays null.
      if (seq.elementAt(1) != null)
      {
        text = (PKIFreeText) seq.elementAt(1);
      }

      PKIFailureInfo fails = null;
      if (seq.elementAt(2) != null)
      {
        fails = (PKIFailureInfo) seq.elementAt(2);
      }

      return new PKIStatusInfo((INTEGER) seq.elementAt(0), text, fails);
    }
  }
}
