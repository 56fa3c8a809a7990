/*
 * Produces PKCS#10 certificate requests with JSS and manages the private key around a unit of
 * work. The constructor loads the key-pair and signature sets from JSSAlgorithm. A request is
 * built from inherited state (certRequestInfo, keyPair, signatureAlgo), signed, checked, and
 * returned as a profile keyed by a serial number taken from the public key. getSNFromCSR
 * recomputes that same number from DER bytes, so both paths agree for the same key. beginWork
 * imports an external private key before the base class begins, and rollbackWork removes the key
 * again.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.crypto.SignatureAlgorithm;
import org.mozilla.jss.pkcs10.CertificationRequest;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CSRGenerator;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertRequestEncodeException;
import th.co.solvero.security.pki.Certification.CertificationRequestException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotInitializedException;
import th.co.solvero.security.pki.HouseKeeping.CryptoTokenException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreSoftException;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.X500.DName;

public class JSSCSRGenerator extends CSRGenerator implements CSRGeneration {   		
	public JSSCSRGenerator(SecureStoreOperator sso) throws CryptoTokenException {	
		super(sso);
		// Any failure while building the table surfaces as CryptoTokenException, with the cause
		// text appended.
		try {
			JSSAlgorithm algos = new JSSAlgorithm();
			keyAlgoSet = algos.getKeyPairAlgorithm();
			signatureAlgoSet = algos.getSignatureAlgorithm();
		} catch (Exception e) {
			throw new CryptoTokenException("Error occur while get the support algorithm table as : " + e.toString());
		}
	}
		
	/**
	 * Looks up the profile whose OID matches signAlgo and stores it in signatureAlgo before
	 * delegating, so the no-argument overload signs with it.
	 */
	public CSRProfile genCertRequest(String signAlgo) 
		throws CertificationRequestException, AgentProfileNotInitializedException, AlgorithmSupportException {
	// generate certificate request with the signature algorithm given by OID
		signatureAlgo = signatureAlgoSet.findByOID(signAlgo);
		return genCertRequest();
	}

	public CSRProfile genCertRequest() 
		throws CertificationRequestException, AgentProfileNotInitializedException {
	// generate certificate request signed by the key pair's private key
		buildCertificationRequestInfo();
		try {
			// Converts the selected profile's OID string into the JSS SignatureAlgorithm used for
			// signing.
			SignatureAlgorithm signAlgo = SignatureAlgorithm.fromOID(new OBJECT_IDENTIFIER(signatureAlgo.getOID()));
			CertificationRequest csr = new CertificationRequest(certRequestInfo, 
		            															keyPair.getPrivate(),
		              															signAlgo);
		
			// Checks the new signature against the request's public key before anything is
			// returned.
			csr.verify();
			// The serial number is the absolute value of the hashCode of a String built from the
			// encoded public key info; a hash of -12345 gives "12345".
			int hash = new String(certRequestInfo.getSubjectPublicKeyInfo().getEncoded()).hashCode();
			String sn = ""+ Math.abs(hash) ;
			DName name = new DName(certRequestInfo.getSubject ());
			return CSRProfile.getNewProfile(sn, ASN1Util.encode(csr), name.getFriendlyName());
		}
		catch (Exception e) {
			// Every failure inside the try, including encoding and verification, becomes a
			// CertificationRequestException with the cause text.
			throw new CertificationRequestException("JSSCertRequestor","Error while generate CSR, "+e.toString());
		}
	}
  	
	public void beginWork() throws CertificationRequestException {
		// Keys generated inside the store need no import; an externally supplied private key is
		// imported under the key algorithm's name.
		if ( !isInternalKey ) { // is not internal key pair, import private key as external key pair
			try {
		  	storeMgr.importPrivateKey(keyPair.getPrivate().getEncoded(),keyAlgo.getAlgorithmName());
			} catch (SecureStoreException ee) {
				throw new CertificationRequestException ("JSSCertRequestor", 
					"Error while import external private key to key store, "+ee.getMessage());
			} catch (SecureStoreSoftException ss ) { }
		}
		// Runs after the import, so the base class begins only once the key is in the store.
		super.beginWork();
	}
		
	public void rollbackWork() {
		try {
	    // Deletes the key pair's private key only once work has begun; any exception during
	    // deletion is ignored.
	    if ( isBegin() ) storeMgr.deletePrivateKey(keyPair);  			   
		} catch (Exception e ) {			
		}
	}
		
	public String getSNFromCSR(byte[] CSRDerStream) throws CertRequestEncodeException {
	// Get Serial Number from CSR
		try {
			// Decodes the DER bytes with the JSS PKCS#10 template; malformed input throws and is
			// reported as CertRequestEncodeException.
			CertificationRequest req = (CertificationRequest)ASN1Util.decode(CertificationRequest.getTemplate(),CSRDerStream);
			// Same derivation as in genCertRequest, so a request produced there yields the same
			// serial number here.
			String sn = ""+ Math.abs(new String(req.getInfo().getSubjectPublicKeyInfo().getEncoded()).hashCode()) ;
			return sn;
		} catch (Exception e ) {
			throw new CertRequestEncodeException("JSSCertRequestor","\r\n"+e.toString());
		}
	}
};
