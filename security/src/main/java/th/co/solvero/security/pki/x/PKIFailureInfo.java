/*
 * Holds PKI failure reasons as a BIT STRING in which bit i marks the failure whose constant equals
 * i. Two parallel arrays map each index to a long description and to a short identifier.
 * getReasonText joins the descriptions of all set bits. The Template decodes a BIT STRING and
 * wraps it, and encoding writes the same bit string back with the caller's tag.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

public class PKIFailureInfo 
	implements ASN1Value
{
    /**
     * These constants are bit positions, and each one indexes reasonText and reasonID.
     */
    public static int BAD_ALGO = 0;
    public static int INTEGRITY_CHECK_FAIL =1;
    public static int BAD_REQUEST=2; 
    public static int BAD_TIME=3;
    public static int BAD_CERT_ID=4;
    public static int BAD_DATA_FORMAT=5;
    public static int WRONG_AUTHORITY=6;
    public static int INCORRECT_DATA=7;
    public static int MISSING_TIMESTAMP=8;
    public static int BAD_POP=9; 
    /**
     * Parallel to reasonID: entry i in each array describes the failure bit i.
     */
    public static String[] reasonText = {"unrecognized or unsupported Algorithm Identifier",
        									"integrity check failed (e.g., signature did not verify)",
        									"transaction not permitted or supported",
        									"messageTime was not sufficiently close to the system time, as defined by local policy",
        									"no certificate could be found matching the provided criteria",
        									"the data submitted has the wrong format",
        									"the authority indicated in the request is different from the one creating the response token",
        									"the requester's data is incorrect (used for notary services)",
        									"when the timestamp is missing but should be there (by policy)",
        									"the proof-of-possession failed"};
        
    public static String[] reasonID = {"BadAlgo","unIntegrity","BadRequest",
        							   "BadTime","BadCertId","BadDataFormat","WrongAuthority","IncorrectData",
        							   "MissingTimestamp","BadPOP"};
    
    private BIT_STRING reasons; 
    
    private PKIFailureInfo(BIT_STRING bs)
    {
    	this.reasons=bs;
    }
   
    public PKIFailureInfo()
    {
    	this.reasons = new BIT_STRING(new BitSet(10),7);    	
    }
    
    public String getReasonText(){
        // Each set bit i selects reasonText[i]; for example, bits 0 and 2 give "unrecognized or
        // unsupported Algorithm Identifier, transaction not permitted or supported".
        boolean[] bools = this.reasons.toBooleanArray();
        String msg = "";
        for (int i = 0;i < bools.length; i++) if (bools[i]){
        	if (msg.length() > 0)
        		msg +=", ";
        	msg += reasonText[i];
        }
        return msg;
    }
    
    public void encode( OutputStream ostream )
        throws IOException
    {
        encode(getTag(), ostream);
    }
    
    public void encode(Tag implicit, OutputStream ostream)
        throws IOException
    {
    	// The stored BIT_STRING is written as is, so a decoded value re-encodes with the same
    	// bits.
    	this.reasons.encode(implicit, ostream);
    }    

    public static Tag TAG = BIT_STRING.TAG;
    public Tag getTag() 
    {
        return TAG;
    }
    
    private static final Template TEMPLATE = new Template();
    public static Template getTemplate()
    {
    	return TEMPLATE;
    }
        

    public static class Template implements ASN1Template
    {
		    
		public boolean tagMatch(Tag tag) 
		{
			return PKIFailureInfo.TAG.equals(tag);
		}
		
		public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException
		{
			return decode(PKIFailureInfo.TAG, istream);
		}
		
		/**
		 * Any tag passed in is used to read the BIT STRING, so context-tagged failure info decodes
		 * the same way.
		 */
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException
		{
			BIT_STRING value = (BIT_STRING)BIT_STRING.getTemplate().decode(implicitTag, istream);
			return new PKIFailureInfo(value);
		}
    }
}
