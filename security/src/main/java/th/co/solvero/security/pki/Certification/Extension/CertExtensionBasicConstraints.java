package th.co.solvero.security.pki.Certification.Extension;

import java.io.IOException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertExtension;
import th.co.solvero.security.pki.OIDs;

/**
 * The ExtensionBasicConstraints represents a basic constraints extension
 *
 */
public class CertExtensionBasicConstraints extends CertExtension
{
	/**
	 * The encoded value is computed once here from basicConstraints. ba is kept only for the
	 * getters.
	 */
	public CertExtensionBasicConstraints(BasicConstraints basicConstraints) throws ASN1Exception, IOException
	{
		super(OID, critical, basicConstraints.getBytes());
		this.ba = basicConstraints;
	}

	public CertExtensionBasicConstraints(boolean ca, int len) throws ASN1Exception, IOException
	{
		this(new BasicConstraints(ca,len));
	}

	public boolean getIsCA()
    {
        return ba.isCA;
    }

    public int getPathLength()
    {
    	return ba.pathLenConstraint;
    }

    /**
     * ExtensionBasicConstraints represent an extension that indicate if a
     * certificate may be used as a CA certificate.
     */
    private static String OID = OIDs.ceBasicConstraints;
    /**
     * getInstance receives only the value bytes, so decoded instances are also marked critical.
     */
    private static boolean critical=true;
	public static boolean isMe(String oid)
	{
		return OID.equals(oid);
	}

    private BasicConstraints ba;

    /**
     * bytes is the OCTET STRING wrapped extension value that BasicConstraints.getInstance expects.
     * Failures are rethrown with their message only.
     */
    public static CertExtensionBasicConstraints getInstance(byte[] bytes)
    	throws ASN1Exception
    {
    	try
    	{
    		return new CertExtensionBasicConstraints(BasicConstraints.getInstance(bytes));
    	} catch (Exception e)
    	{
    		throw new ASN1Exception(e.getMessage());
    	}
    }

	/**
	 * For example, "Subject Type=CA, Path Length Constraint=0". A value of -1 appears when no
	 * constraint was encoded.
	 */
	public String getData()
	{
		return "Subject Type="
		+ (ba.isCA?"CA":"NONE") +", " + "Path Length Constraint="
		+ ba.pathLenConstraint;
	}
}
