/*
 * Defines a fixed set of service constants, each carrying a short name, a description, an
 * identifier string, a fixed flag and an upper-cased protocol list. getInstance maps a name,
 * ignoring case, back to one of four constants, and getAllServiceName returns those same four.
 * TrustedPolicies builds its full service list from that array, and TrustedService resolves names
 * read from XML through getInstance.
 */
package th.co.solvero.security.pki.Trusted;

public class ServiceName {
	public static ServiceName OCSP=new ServiceName("OCSP", "Online Certificate Status Protocol", "", 0);
	public static ServiceName CRL=new ServiceName("CRL", "Certificate Revokation List", "", 0);
	public static ServiceName FILEUPLOAD=new ServiceName("FUPL", "File upload service", "", 0);
	public static ServiceName CMPCRL=new ServiceName("CMPCRL", "CRL Distribution on Certificate Management Proftocol", "", 0);
	public static ServiceName TIMESTAMP=new ServiceName("Timestamp", "Timestamp", "", 1);
	public static ServiceName CSR=new ServiceName("CSR", "Certification Signing Request", "", 1, "SMTP");
	private String oid;
	private String name;
	private String desc;
	private int fixCA;
	private String supportProtocol;
	
	protected ServiceName(String name, String description, String oid,int fixCA) {
		// Without an explicit protocol the service defaults to HTTP; among the constants only CSR
		// passes another one.
		this(name, description, oid, fixCA, "HTTP");
	}

	protected ServiceName(String name, String description, String oid,int fixCA, String protocolStuff) {
		this.oid=oid;
		this.name=name;
		this.desc=description;
		this.fixCA=fixCA;
		// Upper-casing here lets isSupportedProtocol match regardless of the caller's case.
		this.supportProtocol=protocolStuff.toUpperCase();
	}

	public String getOID(){
		return this.oid;
	}

	public String getName(){
		return this.name;
	}

	public String getDescription(){
		return this.desc;
	}

	public boolean isFix(){
		// Only a flag of 1 counts as fixed; TIMESTAMP and CSR are built with 1.
		if(this.fixCA==1)return true;
		return false;
	}

	public boolean isSupportedProtocol(String protocol) {
		// Substring search on the upper-cased list, so "smtp" finds "SMTP" in CSR.
		if(this.supportProtocol.indexOf(protocol.toUpperCase())>-1)return true;
		return false;
	}

	public static ServiceName[] getAllServiceName(){
		// FILEUPLOAD and CMPCRL appear neither here nor in getInstance.
		ServiceName[] serviceName= {OCSP, CRL, CSR, TIMESTAMP};
		return serviceName;
	}
	
	public String[] getSupportProtocols() {
		// Entries must be separated by comma and space; each constant holds a single protocol, so
		// this yields a one-element array.
		return supportProtocol.split(", ");
	}

	public static ServiceName getInstance(String serviceName) throws InvalidServiceNameException {
		if(serviceName.equalsIgnoreCase("ocsp"))return ServiceName.OCSP;
		if(serviceName.equalsIgnoreCase("crl"))return ServiceName.CRL;
		if(serviceName.equalsIgnoreCase("timestamp"))return ServiceName.TIMESTAMP;
		if(serviceName.equalsIgnoreCase("csr"))return ServiceName.CSR;
		throw new InvalidServiceNameException(serviceName+" not found in supported list.");
	}

}
