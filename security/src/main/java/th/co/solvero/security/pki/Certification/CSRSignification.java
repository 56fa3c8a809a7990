package th.co.solvero.security.pki.Certification;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * CertificationRequest ::= SEQUENCE {
 *      certificationRequestInfo CertificationRequestInfo,
 *      signatureAlgorithm       AlgorithmIdentifier,
 *      signature                BIT STRING
 *   }
 * 
 * Signed through a JCA Signature, so any provider's key can sign the request. sign must run
 * before verify or encode.
 */
public class CSRSignification implements ASN1Value {
	private CertificationRequestInfo info;
	private AlgorithmIdentifier algId;
	private BIT_STRING signature;

	/**
	 * info is encoded again by both sign and verify, so it must encode to the same bytes both
	 * times for a signature to check.
	 */
	public CSRSignification(CertificationRequestInfo info) {
		this.info = info;
	}

	/**
	 * Signs the encoded request info with the key and records the signature algorithm by OID.
	 */
	public void sign(Signature signer, PrivateKey key, String sigAlgOID)
	throws InvalidKeyException, SignatureException {
		signer.initSign(key);
		// The signature covers the DER encoding of info only. algId is not part of the signed
		// bytes.
		signer.update(ASN1Util.encode(info));
		// A signature is whole bytes, so the bit string has 0 unused bits in its last byte.
		signature = new BIT_STRING(signer.sign(), 0);
		// Only the OID is stored, with no parameters. Nothing here ties sigAlgOID to the signer's
		// algorithm, so the caller must pass matching values.
		algId = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(sigAlgOID));
	}

	/**
	 * Throws SignatureException when the signature does not match the key.
	 */
	public void verify(Signature verifier, PublicKey key)
	throws InvalidKeyException, SignatureException {
		verifier.initVerify(key);
		verifier.update(ASN1Util.encode(info));
		// signature is null until sign runs, so calling verify first throws NullPointerException.
		if (!verifier.verify(signature.getBits()))
			throw new SignatureException("The signature of the certification request does not match the public key");
	}

	public static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag implicit, OutputStream ostream) throws IOException {
		// The element order must match the ASN.1 definition. Before sign, algId and signature are
		// still null.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(info);
		seq.addElement(algId);
		seq.addElement(signature);
		seq.encode(implicit, ostream);
	}
}
