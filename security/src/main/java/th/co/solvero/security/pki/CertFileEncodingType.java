package th.co.solvero.security.pki;

/**
 * Encodings of a certificate file; compare them with is() rather than by reference.
 */
public class CertFileEncodingType {
	private String type = "";

	public static CertFileEncodingType DER = new CertFileEncodingType("DER");
	public static CertFileEncodingType PEM = new CertFileEncodingType("PEM");

	protected CertFileEncodingType(String ptype){
		type = ptype;
	}

	/**
	 * Compares types by name, ignoring case.
	 */
	public boolean is(CertFileEncodingType ptype){
		// ptype must not be null. Any instance whose name matches, in any case, counts as the same
		// type.
		return getName().equalsIgnoreCase(ptype.getName());
	}

	public String getName(){ return type;}
}
