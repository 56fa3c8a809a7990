/*
 * Performs the cryptographic steps around OCSP requests for one room: signing and verifying
 * requests, building certificate IDs and sending packages. The signing and digest algorithms come
 * from the room's crypto policy taker, and keys and certificates from the room's secure operator.
 * The room's first certificate serves as the agent's signing identity. Network transfer is handed
 * to a PKITrnsOperator built from the same room, and its many failure types are folded into two
 * exception kinds.
 */
package th.co.solvero.security.pki.x;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.CryptoPolicyTaker;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.CryptoOperatorException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.Transport.MimeTypeNotSupportException;
import th.co.solvero.security.pki.Transport.UnAccaptableDataPackageException;
import th.co.solvero.security.pki.Transport.UnSupportProtocolException;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.x.OCSP.OCSPRequest;

public class PKIXSecureOperator
{

  private SecureOperator oper;
  private Room room;
  private CryptoPolicyTaker cTaker;

  private PKITrnsOperator trnOper;

  public PKIXSecureOperator(Room room) throws AlgorithmSupportException
  {
    this.cTaker = room.getCryptoPolicyTaker();
    this.oper = room.getSecureOperator();

    trnOper = PKITrnsOperator.getInstance(room);
    this.room = room;
  }

  public CertProfile getAgentCertificate() throws EntryNotFoundException
  {
    try
    {
      // The agent is whichever certificate the room returns first. A store failure becomes
      // EntryNotFoundException, with the store's message appended.
      return room.getFirstCertificate();

    }
    catch (SecureStoreException e)
    {
      throw new EntryNotFoundException(
          "Agent's certificate is not found," + e.getMessage());
    }

  }

  public void sign(OCSPRequest request) throws IOException,
      CryptoOperatorException, SignatureException, EntryNotFoundException
  {
    // The signature covers only the DER encoding of the TBS part, so the signature itself is not
    // among the signed bytes.
    AlgorithmProfile signingAlgo = cTaker.getSigningAlgo();
    byte[] tbsData = ASN1Util.encode(request.getTBSRequest());

    CertProfile agentCert = getAgentCertificate();
    Signature signer = oper.getSigner(agentCert, signingAlgo);
    signer.update(tbsData);

    // The agent certificate is carried inside the signature, so a verifier can check it without a
    // separate lookup.
    XSignature xSignature = new XSignature(signingAlgo, signer.sign(),
        agentCert);
    request.setSignature(xSignature);

  }

  public boolean verify(OCSPRequest request)
      throws IOException, CryptoOperatorException, AlgorithmSupportException,
      SignatureException, CertificateException, ASN1Exception
  {
    XSignature xsignature = request.getSignature();
    if (xsignature != null)
    {
      // The algorithm comes from the OID carried in the signature, not from the local signing
      // policy, so any algorithm in the set can be checked.
      AlgorithmProfile signingAlgo = cTaker.signingAlgoSet
          .findByOID(xsignature.getAlgoOID());
      // Verification uses the certificate attached to the request itself.
      CertProfile signCert = xsignature.getSignCertificate();

      byte[] tbsData = ASN1Util.encode(request.getTBSRequest());
      Signature verifier = oper.getVerifier(signCert, signingAlgo);
      verifier.update(tbsData);

      try
      {
        return verifier.verify(xsignature.getSignature());
      }
      catch (SignatureException e)
      {
        // A malformed signature value counts as a failed check rather than an error, and a request
        // with no signature also returns false.
        return false;
      }
    }
    return false;
  }

  public XCertID getCertID(CertProfile userCer) throws AlgorithmSupportException,
      EntryNotFoundException, CertProfileException, IOException,
      CertificateException, NoSuchAlgorithmException, InvalidBERException
  {
    AlgorithmProfile hashAlgo = cTaker.getMessageDigestAlgo();

    // The issuer is found in the store from the user certificate, and its subject name and public
    // key feed the two hashes.
    CertProfile issuerCer = oper.getStoreOperator()
        .getIssuerCertificate(userCer);

    byte[] issuerName = issuerCer.getX509Cert().getSubjectX500Principal()
        .getEncoded();

    // RFC 6960 hashes the value of the subjectPublicKey BIT STRING, not the whole key info.
    byte[] issuerKey = new SubjectPublicKeyInfo(issuerCer.getX509Cert().getPublicKey())
        .getSubjectPublicKey().getBits();

    // One digest instance serves both hashes. MessageDigest.digest resets it after each call, so
    // the key hash does not include the name bytes.
    MessageDigest md = oper.getCryptoOperator().getMessageDigest(hashAlgo);
    byte[] nameHash = md.digest(issuerName);
    byte[] keyHash = md.digest(issuerKey);

    // The serial number is passed as its decimal string; for example, serial 0x1F becomes "31".
    return new XCertID(hashAlgo, nameHash, keyHash,
        userCer.getX509Cert().getSerialNumber().toString());
  }

  public XSignature sign(XTBSRequest req) throws IOException,
      AlgorithmSupportException, SecureStoreFindingFailException,
      InvalidKeyException, SignatureException, NoSuchAlgorithmException,
      EntryNotFoundException
  {
    byte[] tbsData = ASN1Util.encode(req);
    // Signs through the operator's signData rather than a Signature object, using the same policy
    // algorithm and agent certificate as sign(OCSPRequest).
    byte[] signature = oper.signData(tbsData, cTaker.getSigningAlgo(),
        getAgentCertificate());
    return new XSignature(cTaker.getSigningAlgo(), signature,
        getAgentCertificate());
  }

  public PKITrnsPackage transfer(PKIDataPackage req, AuthorityService dest)
      throws OnlineRequestFailException, OnlineTransportFailException
  {
    // setRequest must come before transfer, because it builds the package that transfer sends.
    try
    {
      trnOper.setRequest(req);
      trnOper.transfer(dest);
      return trnOper.getPKITrnsPkg();
    }
    catch (MimeTypeNotSupportException e)
    {
      // Request-side problems (an unsupported MIME type or protocol, or a refused package) become
      // OnlineRequestFailException. ASN.1 and I/O failures below become
      // OnlineTransportFailException.
      throw new OnlineRequestFailException(e.getMessage());
    }
    catch (UnSupportProtocolException e)
    {
      throw new OnlineRequestFailException(e.getMessage());
    }
    catch (UnAccaptableDataPackageException e)
    {
      throw new OnlineRequestFailException(e.getMessage());
    }
    catch (ASN1Exception e)
    {
      throw new OnlineTransportFailException(e.getMessage());
    }
    catch (IOException e)
    {
      // MalformedURLException is an IOException, so URL problems also end up in this branch.
      throw new OnlineTransportFailException(
          " System error IO Exception " + e.getMessage());
    }
  }
}
