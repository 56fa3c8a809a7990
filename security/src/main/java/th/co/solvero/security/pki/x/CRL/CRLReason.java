/*
 * Represents a CRL entry reason code as an ASN.1 ENUMERATED value for JSS encoding and decoding.
 * An instance built from an int shares one of the ENUMERATED objects in reasons, indexed by that
 * code; a decoded instance holds the value it read. encode hands off to that value, under the
 * ENUMERATED tag or an implicit tag. The nested Template decodes an ENUMERATED and wraps it.
 * getReasonText looks up the display text by the code's integer value.
 */
package th.co.solvero.security.pki.x.CRL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class CRLReason implements ASN1Value {
	public static int unspecified = 0;
	public static int keyCompromise = 1;
	public static int cACompromise = 2;  
	public static int affiliationChanged = 3;
	public static int superseded = 4;
	public static int cessationOfOperation = 5;
	public static int certificateHold = 6;
	public static int removeFromCRL = 8;
	public static int privilegeWithdrawn = 9;
	public static int aACompromise = 10;

	// indexed by reason code
	public static ENUMERATED[] reasons = {
		new ENUMERATED(0),
		new ENUMERATED(1),
		new ENUMERATED(2),
		new ENUMERATED(3),
		new ENUMERATED(4),
		new ENUMERATED(5),
		new ENUMERATED(6),
		new ENUMERATED(7),
		new ENUMERATED(8),
		new ENUMERATED(9),
		new ENUMERATED(10)
	};

  /**
   * Indexed by reason code like reasons. Slot 7 is null because no constant above uses 7, so
   * getReasonText returns null for that code.
   */
  private String reasonTexts[] = {
		"Unspecified",
		"Key Compromise",
		"CA Compromise",
		"Affiliation Changed",
		"Superseded",
		"Cessation Of Operation",
		"Certificate Hold",
		null,
		"Remove From CRL",
		"privilegeWithdrawn",
		"AA Compromise"
  };

	private ENUMERATED reasonCode;
        
        protected CRLReason(ENUMERATED reasonCode) {
            this.reasonCode = reasonCode;
        }

	public CRLReason(int reasonCode) {
		// The code indexes reasons directly, so only 0 through 10 are accepted and other values
		// throw ArrayIndexOutOfBoundsException. For example, new CRLReason(keyCompromise) shares
		// reasons[1].
		this.reasonCode = reasons[reasonCode];
	}

	public String getReasonText() {
		// A decoded code outside 0 to 10 makes this lookup throw, since its integer value indexes
		// the array directly.
		return reasonTexts[reasonCode.intValue()];
	}

	// Encoding Stuff
	public static final Tag TAG = ENUMERATED.TAG;
        
	public void encode(OutputStream ostream) throws IOException {
		     encode(TAG, ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		     reasonCode.encode(implicit, ostream);
	}

  public Tag getTag() {
              return TAG;
  }
	
  private static final Template TEMPLATE = new Template();
        
  public static Template getTemplate() {
              return TEMPLATE;
  }
	
  public static class Template implements ASN1Template {
		public boolean tagMatch(Tag t) {
			return TAG.equals(t);
		}

		public ASN1Value decode(InputStream istream)  
			throws IOException, InvalidBERException
		{
                    	return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicit, InputStream istream)
			throws IOException, InvalidBERException
		{
			ENUMERATED enu = 
				(ENUMERATED)ENUMERATED.getTemplate().decode(implicit,istream);
			// Goes through the protected constructor, so a decoded code is kept as read and is not
			// checked against the reasons table.
			return new CRLReason(enu);
		}

		private SEQUENCE.Template seqt;
	}

}
