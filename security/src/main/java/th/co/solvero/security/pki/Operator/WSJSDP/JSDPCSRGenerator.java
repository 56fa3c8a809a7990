/*
 * Produces a signed PKCS#10 certification request for the key pair held by the base CSRGenerator,
 * and stores that key through the store manager. genCertRequest builds the request info, calls
 * beginWork to import the key pair, signs with the private key, verifies with the public key and
 * returns a CSRProfile holding the DER encoding. The serial string it returns comes from the
 * public key info, and getSNFromCSR derives the same string from an encoded request, so the two
 * agree for one key. rollbackWork removes the stored private key once work has begun.
 */
package th.co.solvero.security.pki.Operator.WSJSDP;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs10.CertificationRequest;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CSRGeneration;
import th.co.solvero.security.pki.Certification.CSRGenerator;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CSRSignification;
import th.co.solvero.security.pki.Certification.CertRequestEncodeException;
import th.co.solvero.security.pki.Certification.CertificationRequestException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotInitializedException;
import th.co.solvero.security.pki.HouseKeeping.CryptoTokenException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreSoftException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;

public class JSDPCSRGenerator extends CSRGenerator implements CSRGeneration
{
    /**
     * Replaced on each genCertRequest call and holds the last signed request.
     */
    private CSRSignification csrSigner;

	public JSDPCSRGenerator(SecureStoreOperator sso)
		throws CryptoTokenException
 	{
		super(sso);
	}

	public CSRProfile genCertRequest(String signAlgo)
		throws CertificationRequestException,
		AgentProfileNotInitializedException,
		AlgorithmSupportException
	{
		// The OID picks the profile from the inherited set before the shared path runs.
		signatureAlgo=signatureAlgoSet.findByOID(signAlgo);
		return genCertRequest();
	}

	public CSRProfile genCertRequest()
		throws CertificationRequestException,
		AgentProfileNotInitializedException
	{
		super.buildCertificationRequestInfo();
		beginWork();

		csrSigner=new CSRSignification(certRequestInfo);
		try
		{
			CryptoOperator co=storeMgr.getCryptoOperator();
			Signature sign=co.getSignature(signatureAlgo);

			csrSigner.sign(sign,keyPair.getPrivate(),signatureAlgo.getOID());

			// check the signature with the public key of the same pair
			Signature verify=co.getSignature(signatureAlgo);

			csrSigner.verify(verify,keyPair.getPublic());

			// The encoded SubjectPublicKeyInfo bytes become a String in the default charset, then
			// its hashCode is made non-negative; getSNFromCSR repeats these steps, so both give
			// the same text for one key.
			sn=""+Math.abs(new String(certRequestInfo.getSubjectPublicKeyInfo().getEncoded()).hashCode());

			return CSRProfile.getNewProfile(sn,ASN1Util.encode(csrSigner),profile.getDName().getFriendlyName());
		}
		catch(InvalidKeyException e)
		{
			throw new CertificationRequestException("JSDPCertRequestor",
					"Error while sign CSR, "+e.getMessage());
		}
		catch(SignatureException e)
		{
			throw new CertificationRequestException("JSDPCertRequestor",
					"Error while sign CSR, "+e.getMessage());
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new CertificationRequestException("JSDPCertRequestor",
					e.getMessage());
		}
	}
    /**
     * The key pair is imported before super.beginWork, so an import failure leaves the base work
     * unstarted; a SecureStoreSoftException is ignored and work still begins.
     */
    public void beginWork() throws CertificationRequestException
    {
        try
        {
			storeMgr.importKeyPair(keyPair);
        }
        catch(SecureStoreException e)
        {
            throw new CertificationRequestException("JSDPCertRequestor",
                "Error while import private key to pemanace, "+e.getMessage());
        }
        catch(SecureStoreSoftException e)
        {
        }
        super.beginWork();
    }
    /**
     * Deletes the private key only when work was begun; any exception from the check or the delete
     * is dropped.
     */
    public void rollbackWork()
    {
        try
        {
            if(isBegin())
                storeMgr.deletePrivateKey(keyPair);
        }
        catch(Exception e){}
    }

	/**
	 * Any decode failure, not only an ASN.1 one, comes back as CertRequestEncodeException.
	 */
	public String getSNFromCSR(byte[] CSRDerStream) throws CertRequestEncodeException
	{
		try
		{
			CertificationRequest req=(CertificationRequest)
				ASN1Util.decode(
					CertificationRequest.getTemplate(),
					CSRDerStream);
			String sn=""+Math.abs(new String(req.getInfo().getSubjectPublicKeyInfo().getEncoded()).hashCode());
			return sn;
		}
		catch(Exception e)
		{
			throw new CertRequestEncodeException("JSSCertRequestor","\r\n"+e.toString());
		}
	}
}
