/*
 * Holds the nine key usage flags of an X.509 certificate in a BitSet indexed by the KEY_USAGE_*
 * constants. Values come from the constructors, from setKeyUsages, or from decoding a BIT STRING
 * through the Template. The can* methods derive capabilities from single bits. The encrypt and
 * decrypt checks also look at key agreement together with encipher-only and decipher-only.
 * Encoding writes the bits back as a nine-bit BIT STRING.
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

public class KeyUsages implements ASN1Value
{
	public final static int KEY_USAGE_DIGITAL_SIGNATURE = 0;
	public final static int KEY_USAGE_NON_REPUDIATION = 1;
	public final static int KEY_USAGE_KEY_ENCIPHERMENT = 2;
	public final static int KEY_USAGE_DATA_ENCIPHERMENT = 3;
	public final static int KEY_USAGE_KEY_AGREEMENT = 4;
	public final static int KEY_USAGE_KEY_CERT_SIGN = 5;
	public final static int KEY_USAGE_KEY_CRL_SIGN = 6;
	public final static int KEY_USAGE_ENCIPHER_ONLY = 7;
	public final static int KEY_USAGE_DECIPHER_ONLY = 8;
	
	private BitSet usages = new BitSet(9); // KEY_USAGE_COUNT
	
	/**
	 * Used by the Template; the decoded BIT STRING's bits replace the BitSet created by the field
	 * initializer.
	 */
	private KeyUsages(BIT_STRING bs)
	{
		usages = bs.toBitSet();
	}
	
	public KeyUsages()
	{
		usages.set(0, 9, false); 
	}

	/**
	 * A non-null array must have at least nine entries, or indexing throws
	 * ArrayIndexOutOfBoundsException; a null array leaves every flag false.
	 */
	public KeyUsages(boolean[] usages)
	{
		if (usages == null)
		{			
			for (int i = 0; i < 9; i++)
			{
				this.usages.set(i, false);		
			}
			return;
		}
			
		for (int i = 0; i < 9; i++)
		{
			this.usages.set(i, usages[i]);		
		}
	}
	
	/**
	 * keyUsageParam is expected to be one of the KEY_USAGE_* indexes, from 0 to 8.
	 */
	public void setKeyUsages(int keyUsageParam, boolean value)
	{
		this.usages.set(keyUsageParam, value);
	}
	
	public boolean canSignData()
	{
		return this.usages.get(0); // KEY_USAGE_DIGITAL_SIGNATURE
	}
	
	public boolean canSignCriticalData()
	{
		return this.usages.get(1); // KEY_USAGE_NON_REPUDIATION
	}
	
	public boolean canSignCert()
	{
		return this.usages.get(5); // KEY_USAGE_KEY_CERT_SIGN
	}
	
	/**
	 * When key agreement is set, encipher-only blocks decryption; without key agreement this check
	 * always passes.
	 */
	private boolean canDecrypt()
	{
		if (this.usages.get(4)) // KEY_USAGE_KEY_AGREEMENT
			return this.usages.get(7) ? false : true; // KEY_USAGE_ENCIPHER_ONLY
		return true;		
	}
	
	private boolean canEncrypt()
	{
		if (this.usages.get(4)) // KEY_USAGE_KEY_AGREEMENT
			return this.usages.get(8) ? false : true; // KEY_USAGE_DECIPHER_ONLY
		return true;		

	}
	
	/**
	 * Example: with data encipherment, key agreement and decipher-only set, canEncryptData is
	 * false while canDecryptData is true.
	 */
	public boolean canEncryptData()
	{
		return (this.usages.get(3/*KEY_USAGE_DATA_ENCIPHERMENT*/) && this.canEncrypt());		
	}
	
	public boolean canDecryptData()
	{
		return (this.usages.get(3/*KEY_USAGE_DATA_ENCIPHERMENT*/) && this.canDecrypt());		
	}
	
	public boolean canWrapKey()
	{
		return this.usages.get(2); // KEY_USAGE_KEY_ENCIPHERMENT
	}

	/**
	 * Reads the same key encipherment bit as canWrapKey, so the two methods always agree.
	 */
	public boolean canUnwrapKey()
	{
		return this.usages.get(2); // KEY_USAGE_KEY_ENCIPHERMENT
	}
	
	public void sepparate(String txt)
	{
			if (txt.length() > 0)
				txt += ", ";

	}	
	
	public String getUsagesString()
	{
		String usages = "";
		usages += this.canSignCert() ? "Cert Signing" : "";
		sepparate(usages);

		usages += this.canSignCriticalData() ? "Critical Data Signing" : "";
		sepparate(usages);

		usages += this.canSignData() ? "Data Signing" : "";
		sepparate(usages);

		usages += this.canUnwrapKey() && this.canWrapKey() ? "Key Encipherment" : "";

		usages += this.canDecryptData() && this.canEncryptData() ? "Data Encipherment" : "";

		sepparate(usages);

		return usages;
	}
	
    public void encode( OutputStream ostream )
        throws IOException
    {
        encode(getTag(), ostream);
    }
    
    public void encode(Tag implicit, OutputStream ostream)
        throws IOException
    {
    	// Nine is the number of defined flags, so the encoded bit string covers indexes 0 to 8.
    	BIT_STRING bs = new BIT_STRING(usages, 9);
    	bs.encode(implicit, ostream);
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
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
			return decode(TAG, istream);
		}
		
		/**
		 * The bits are taken exactly as decoded; flags beyond the ninth are kept in the BitSet.
		 */
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
			BIT_STRING value = (BIT_STRING)BIT_STRING.getTemplate().decode(implicitTag, istream);
			return new KeyUsages(value);
		}		
    }
}
