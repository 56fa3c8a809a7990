/*
 * Builds and opens signed and enveloped packages on top of a SecureOperator, and leaves the wire
 * format to subclasses through the abstract import, export, getData, encodeData and decodeData
 * methods. assignSecureOperator must run first: it caches the crypto and store operators and fills
 * the algorithm sets from the crypto operator's support table. applyPolicy then binds a Room,
 * which supplies the signing and encryption algorithms, the fallback default certificate, the CRL
 * list and the OCSP settings; hashing, signing and enciphering read that policy. Signing digests
 * the content and signs the digest, while verification recomputes the digest, checks the
 * signature, then checks the signer certificate and, under a policy, its revocation. Enveloping
 * encrypts encoded data under a fresh secret key, which is then wrapped for each recipient
 * certificate.
 */
package th.co.solvero.security.pki.Packaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertificateInvalidateException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.CRLList;
import th.co.solvero.security.pki.HouseKeeping.CryptoPolicyTaker;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.TrustedPolicyTaker;
import th.co.solvero.security.pki.Operation.CertificateVerifyFailException;
import th.co.solvero.security.pki.Operation.CryptoOperatorException;
import th.co.solvero.security.pki.Operation.DataEncryptionFailException;
import th.co.solvero.security.pki.Operation.KeyGenerateFailException;
import th.co.solvero.security.pki.Operation.KeyWrappingFailException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Operator.CryptoOperator;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Trusted.DestinationDefineFailException;
import th.co.solvero.security.pki.x.CRL.CRLProfile;
import th.co.solvero.security.pki.x.OCSP.OCSPOperator;
import th.co.solvero.security.pki.x.OCSP.OCSPRequestFailException;
import th.co.solvero.security.pki.x.PKIXTransportFailException;
import th.co.solvero.security.pki.x.Timestamp.TimestampOperator;

public abstract class SecurePackager {
    /**
     * Store and crypto halves of oper, cached by assignSecureOperator; cOper is also used directly
     * for digests, key generation and cipher-parameter queries.
     */
    protected SecureStoreOperator sOper;
    protected CryptoOperator cOper;
    protected SecureOperator oper;

    /**
     * Policy objects and online checkers taken from the Room in applyPolicy; they stay null until
     * then, so methods that read cTaker need the policy applied first.
     */
    protected CryptoPolicyTaker cTaker;
    protected TrustedPolicyTaker tTaker;
    protected OCSPOperator ocspOper;
    protected TimestampOperator tspOper;

    /**
     * Set through setDefaultCertificate; while null, getDefaultCertificate falls back to the
     * Room's first certificate.
     */
    private CertProfile defaultCert;
    /**
     * Bound by applyPolicy; while null, traceInfo drops every message.
     */
    private Room room = null;
    private AlgorithmSupportTable algoTable;

    /**
     * Filled from the crypto operator's support table; macAlgoSet holds the message digest
     * algorithms, searched by the digest name that a signing algorithm carries.
     */
    protected AlgorithmSet signingAlgoSet;
    protected AlgorithmSet dataEncryptionAlgoSet;
    protected AlgorithmSet keyWrappingAlgoSet;
    protected AlgorithmSet encipherAlgoSet;
    protected AlgorithmSet macAlgoSet;

    /**
     * Source of revocation lists, consulted only when the trusted policy enables CRL and not OCSP.
     */
    private CRLList crlList;
    /**
     * Set by applyPolicy; while false, certificateVerify checks only validity and skips both OCSP
     * and CRL.
     */
    private boolean policied = false;


    /**
     * Leaves every operator and algorithm set null, so a subclass using it must call
     * assignSecureOperator before any packaging call.
     */
    protected SecurePackager() {
    }

    /**
     * Combines the two operators into one SecureOperator and initialises through the same path as
     * the single-operator constructor.
     */
    public SecurePackager(SecureStoreOperator sOper,
        CryptoOperator cOper) {
        assignSecureOperator(new SecureOperator(sOper, cOper));
    }

    public SecurePackager(SecureOperator oper) {
        assignSecureOperator(oper);
    }

    /**
     * Order matters: cOper must be cached before initial runs, because initial reads the support
     * table from it. Calling again replaces the operators and reloads all five algorithm sets, but
     * leaves any applied policy in place.
     */
    public void assignSecureOperator(SecureOperator oper) {
        this.oper = oper;
        this.cOper = oper.getCryptoOperator();
        this.sOper = oper.getStoreOperator();
        initial();
    }

    /**
     * Splits the support table into the sets that the lookup, signing and verification methods
     * search by name.
     */
    private void initial() {
        algoTable = cOper.getSupportAlgorithm();
        signingAlgoSet = algoTable.getSignatureAlgorithm();
        dataEncryptionAlgoSet = algoTable.getSymetricEncryptionAlgorithm();
        keyWrappingAlgoSet = algoTable.getAsymetricEncryptionAlgorithm();
        encipherAlgoSet = algoTable.getEncryptionAlgorithm();
        macAlgoSet = algoTable.getMessageDigestAlgorithm();
    }

    //for tracing
    public void traceInfo(String info) {
        // Before applyPolicy there is no room, so the message is silently dropped.
        if (room != null) {
            room.traceInfo(info);
        }
    }

    //for algorithm
    public AlgorithmProfile getSignatureAlgorithm(String algo) throws
        AlgorithmSupportException {
        return signingAlgoSet.findByName(algo);
    }

    public AlgorithmProfile getEncryptionAlgorithm(String algo) throws
        AlgorithmSupportException {
        return dataEncryptionAlgoSet.findByName(algo);
    }

    public AlgorithmProfile getKeyWrappingAlgorithm(String algo) throws
        AlgorithmSupportException {
        return keyWrappingAlgoSet.findByName(algo);
    }

    /**
     * Each call replaces the room, both policy takers, the CRL list and both online operators with
     * ones built from the given room.
     */
    public void applyPolicy(Room room) throws AlgorithmSupportException,
        EntryNotFoundException {
        this.room = room;
        policied = true;
        cTaker = room.getCryptoPolicyTaker();
        tTaker = room.getTrustedPolicyTaker();
        crlList = room.getCRLList();
        ocspOper = new OCSPOperator(room);
        tspOper = new TimestampOperator(room);
    }

    //for default certificate
    public CertProfile getDefaultCertificate() throws SecureStoreException {
        // An explicit certificate wins; otherwise the Room's first certificate is used, which
        // requires applyPolicy to have bound a room.
        if (defaultCert == null) {
            return (room.getFirstCertificate());
        } else {
            return (defaultCert);
        }
    }

    public void setDefaultCertificate(CertProfile cert) {
        defaultCert = cert;
    }

    //for hashing
    public RawDigestInfo hashing(byte[] data) throws AlgorithmSupportException,
        NoSuchAlgorithmException {

        // The digest is not picked directly: the policy's signing algorithm names its digest,
        // which is then looked up in macAlgoSet, and an unknown name throws
        // AlgorithmSupportException.
        AlgorithmProfile sgnAlgo = cTaker.getSigningAlgo();
        AlgorithmProfile digestAlgo = macAlgoSet.findByName(sgnAlgo.
            getMessageDigestAlgorithmName());
        byte[] digest = oper.hashing(data, digestAlgo);
        RawDigestInfo digestedData = new RawDigestInfo();
        digestedData.setAlgorithm(digestAlgo);
        digestedData.setDigest(digest);
        return digestedData;
    }

    public RawSignedData signData(byte[] data) throws
        AlgorithmSupportException, SecureStoreFindingFailException,
        SecurePackageSigningFailException {
        // Wraps the raw bytes as content and adds a single signer that uses the default
        // certificate.
        RawSignedData signedData = new RawSignedData(new RawContentInfo(data));
        sign(signedData);
        return signedData;
    }

    public void sign(RawSignedData signedData) throws AlgorithmSupportException,
        SecureStoreFindingFailException, SecurePackageSigningFailException {
        // A null certificate makes the two-argument form sign with the default certificate.
        sign(signedData, null);
    }

    public void sign(RawSignedData signedData, CertProfile signerCert) throws
        AlgorithmSupportException, SecureStoreFindingFailException,
        SecurePackageSigningFailException {
        try {
            CertProfile sCert = null;
            // Null means getDefaultCertificate, whose SecureStoreException is reported below as a
            // signing failure.
            if (signerCert == null) {
                sCert = getDefaultCertificate();
            }
            else {
                sCert = signerCert;
            }
            // The signature covers the digest of the content, not the content itself, and the
            // digest comes from the policy's signing algorithm.
            RawDigestInfo digestedData = hashing(signedData.getData());
            RawSignerInfo signer = new RawSignerInfo();
            signer.setAlgorithm(cTaker.getSigningAlgo());
            signer.setSignerCertificate(sCert);
            signer.setSignature(oper.getSignature(digestedData.getDigest(),
                cTaker.getSigningAlgo(), sCert));
            // Each call appends one digest algorithm and one signer, so signing the same object
            // with several certificates yields several signer entries.
            signedData.addDigestAlgo(digestedData.getAlgorithm());
            signedData.addSigner(signer);
        }
        catch (SecureStoreException e) {
            throw new SecurePackageSigningFailException("RawPackager",
                "Error while get default certificate, " + e.getMessage());
        }
        catch (NoSuchAlgorithmException e) {
            throw new SecurePackageSigningFailException("RawPackager",
                "Error while hash operation, " + e.getMessage());
        }
        catch (InvalidKeyException e) {
            throw new SecurePackageSigningFailException("RawPackager",
                "Error while build signer, " + e.getMessage());
        }
        catch (SignatureException e) {
            throw new SecurePackageSigningFailException("RawPackager",
                "Error while sign data, " + e.getMessage());
        }
    }

    /**
     * Checks the signature first, then the signer certificate. A stored signing time makes the
     * certificate be judged at that moment, and with no signing time it is judged without one.
     */
    public void signerVerify(RawSignedData signedData, CertProfile cert) throws
        SecurePackageVerifyFailException, SecurePackageCRLException,
        SignatureException {
        RawSignerInfo signer = signedData.getSignerInfo(cert);
        String signingTime;
        Calendar cal;
        try {
            signatureVerify(signedData, cert);
            signingTime = signer.getSigningTime();
            // Starts at the current time; if the stored signing time fails to parse, only a
            // warning is traced and the certificate is judged at this current time.
            cal = Calendar.getInstance();

            if (signingTime != null) {
                try {
                    Date d = th.co.solvero.security.pki.x.XSigningTime.DATE_FORMAT.
                        parse(signingTime);
                    cal.setTime(d);
                }
                catch (ParseException e) {
                    traceInfo(
                        "Warning ! CMS signing time can not be parsed, as value " +
                        signingTime + ". " +
                        "the supported pattern must be " +
                        th.co.solvero.security.pki.x.XSigningTime.DATE_FORMAT.
                        toString()
                        );
                }
                certificateVerify(signer.getSignerCertificate(), cal);
            }
            else {
                certificateVerify(signer.getSignerCertificate(), null);
            }
        }
        catch (CertificateVerifyFailException e) {
            throw new SignatureException("Signature not verify, " +
                                         e.getMessage() + "");
        }
    }

    /**
     * Wraps the X.509 certificate in a CertProfile and delegates to the CertProfile form.
     */
    public void certificateVerify(X509Certificate xcert, Calendar signingTime) throws
        SecurePackageVerifyFailException, SecurePackageCRLException,
        CertificateVerifyFailException {
        certificateVerify(new CertProfile(xcert), signingTime);
    }


    // controll logic store in this method
    public void certificateVerify(CertProfile cert, Calendar signingTime) throws
        SecurePackageVerifyFailException, SecurePackageCRLException,
        CertificateVerifyFailException {
        try {
            try {
                if (signingTime == null) {
                    oper.certificateVerify(cert);
                }
                else {
                    traceInfo(
                        "SecurePackager Check validity of Certificate with signing time " +
                        th.co.solvero.security.pki.x.XSigningTime.DATE_FORMAT.
                        format(signingTime.getTime())
                        + " and certificate validate on ["
                        + th.co.solvero.security.pki.x.XSigningTime.DATE_FORMAT.
                        format(cert.getIssueDate())
                        + " - "
                        + th.co.solvero.security.pki.x.XSigningTime.DATE_FORMAT.
                        format(cert.getExpireDate())
                        + "]");
                    oper.certificateVerify(cert, signingTime);
                }
            }
            catch (CertificateInvalidateException e) {
                throw new CertificateVerifyFailException(
                    "Certificate is invalidate , " + e.getMessage());
            }

            if (policied) {
                if (tTaker.isOCSPEnable()) {
                    traceInfo("SecurePackager do the OCSP  ");
                    ocspOper.verify(cert);
                }
                else if (tTaker.isCRLEnable()) { //crl
                    traceInfo("SecurePackager verify certificate with CRL  ");
                    // The CRL is chosen by the issuer name derived from the certificate; with no
                    // CRL stored for that issuer, the check throws instead of passing.
                    CRLProfile crl = crlList.getProfile(CRLProfile.
                        getCRLIssuerName(cert));
                    if (crl == null) {
                        throw new SecurePackageCRLException("SecurePackager",
                            "Error while online verify, CRL is not avariable on system");
                    }
                    X509CRLEntry revokedCert = crl.getRevokedCert(cert);
                    // A non-null entry means the list marks this certificate as revoked, and the
                    // entry's text goes into the error.
                    if (revokedCert != null) {
                        throw new CertificateVerifyFailException(
                            "Signature not verify," +
                            "Signer's certificate was revoked, " +
                            revokedCert.toString());
                    }
                }
            }
        }
        catch (DestinationDefineFailException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while online verify, " + e.getMessage());
        }
        catch (PKIXTransportFailException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while online verify, " + e.getMessage());
        }
        catch (OCSPRequestFailException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while online verify, " + e.getMessage());
        }
        catch (ASN1Exception e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while online verify, " + e.getMessage());
        }
        catch (IOException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while verify certificate, IO Error, " + e.toString());
        }
        catch (java.security.cert.CertificateException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while verify certificate, " + e.getMessage());
        }
    }

    /**
     * Recomputes the digest with the digest named by the signer's own signing algorithm, not the
     * current policy, so data signed under another policy still verifies when that algorithm is
     * supported. A false result from the operator becomes a SignatureException naming the signer's
     * subject, and lookup or crypto errors become SecurePackageVerifyFailException.
     */
    public void signatureVerify(RawSignedData signedData, CertProfile cert) throws
        SecurePackageVerifyFailException, SignatureException {
        // The signer entry is found by certificate, but verification then uses the certificate
        // stored in that entry.
        RawSignerInfo signer = signedData.getSignerInfo(cert);
        try {
            AlgorithmProfile digestAlgo = macAlgoSet.findByName(signer.
                getAlgorithm().getMessageDigestAlgorithmName());
            MessageDigest md = cOper.getMessageDigest(
                digestAlgo);
            RawDigestInfo digestedData = new RawDigestInfo(md.digest(
                signedData.getData()), digestAlgo);

            if (! (oper.signatureVerify(signer.getSignature(),
                                        digestedData.getDigest(),
                                        signer.getAlgorithm(),
                                        signer.getSignerCertificate()))) {
                throw new SignatureException(
                    "Signature not valid , " +
                    signer.getSignerCertificate().getX509Cert().getSubjectDN().
                    getName()
                    );
            }
        }
        catch (AlgorithmSupportException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while verify signature, " + e.getMessage());
        }
        catch (NoSuchAlgorithmException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while verify signature, " + e.getMessage());
        }
        catch (CryptoOperatorException e) {
            throw new SecurePackageVerifyFailException("SecurePackager",
                "Error while verify signature, " + e.getMessage());
        }
    }

    /**
     * Subclasses supply the wire format: the import methods parse encoded signed data from a
     * stream or from bytes, and the export methods write it back.
     */
    abstract public RawSignedData importSignedData(InputStream in) throws
        SecurePackageEncodingFailException;

    abstract public RawSignedData importSignedData(byte[] in) throws
        SecurePackageEncodingFailException;

    abstract public void exportSignedData(RawSignedData signedData,
                                          OutputStream out) throws
        SecurePackageInvalidDataException;

    abstract public byte[] exportSignedData(RawSignedData signedData) throws
        SecurePackageInvalidDataException;

    /**
     * Subclasses extract the signed content from a package, either as bytes or written to a
     * stream.
     */
    abstract public byte[] getData(RawSignedData signedData) throws
        SecurePackageInvalidDataException;

    abstract public void getData(RawSignedData signedData, OutputStream out) throws
        SecurePackageInvalidDataException;

    //for Enciphering
    public RawEncryptedInfo encryptData(byte[] data, SecretKey encryptionKey) throws
        SecurePackageEncipherException {
        try {
            String requiredParamAlgos = cOper.getCipherParamSupportAlgos();
            AlgorithmParameterSpec param = null;
            // The list is one string searched with indexOf, so any occurrence of the name anywhere
            // in it counts as a match.
            if (requiredParamAlgos.indexOf(cTaker.getEncryptionAlgo().
                getEncryptionName()) > -1) {
                param = oper.getAlgorithmParameterSpec(cTaker.
                    getEncryptionAlgo());
            }
            byte[] cipherText = oper.encryptData(data, cTaker.getEncryptionAlgo(),
                encryptionKey, param);
            AlgorithmParameters params = null;
            // Built from the same spec the cipher used, so the stored parameters reproduce the
            // encryption settings.
            if (param != null) {
                params = oper.getAlgorithmParameters(cTaker.getEncryptionAlgo(),
                    param);
            }
            RawEncryptedInfo encryptedData = new RawEncryptedInfo();
            encryptedData.setAlgorithm(cTaker.getEncryptionAlgo());
            if (params != null) {
                encryptedData.setAlgorithmParameters(params.getEncoded());
            }
            encryptedData.setCipherText(cipherText);

            return encryptedData;

        }
        catch (IOException e) {
            throw new SecurePackageEncipherException("RawPackager",
                "Error while generate encryption algorithm parameter, " +
                e.getMessage());
        }
        catch (NoSuchAlgorithmException e) {
            throw new SecurePackageEncipherException("RawPackager",
                "Error while generate encryption algorithm parameter, " +
                e.getMessage());
        }
        catch (AlgorithmSupportException e) {
            throw new SecurePackageEncipherException("RawPackager",
                "Error while generate encryption algorithm parameter, " +
                e.getMessage());
        }
        catch (DataEncryptionFailException e) {
            throw new SecurePackageEncipherException("RawPackager",
                "Error while initial cipher, " + e.getMessage());
        }
        catch (InvalidParameterSpecException e) {
            throw new SecurePackageEncipherException("RawPackager",
                "Error while initial cipher, " + e.getMessage());
        }
    }

    /**
     * Unlike encryption, the algorithm comes from the package, not the policy, and the package's
     * stored encoded parameters are rebuilt before decrypting with the given key.
     */
    public byte[] decryptData(RawEncryptedInfo encryptedData, SecretKey encryptionKey) throws
        DataEncryptionFailException {
        AlgorithmProfile encAlg = encryptedData.getAlgorithm();
        byte[] cipherText = encryptedData.getCipherText();
        try {
            AlgorithmParameters params = oper.getAlgorithmParameters(encAlg,
                encryptedData.getAlgorithmParameters());
            return (oper.decryptData(cipherText, encAlg, encryptionKey, params));
        }
        catch (IOException e) {
            throw new DataEncryptionFailException("SecurePackager",
                "Error while generate algorithm parameters, IOException ");
        }
        catch (NoSuchAlgorithmException e) {
            throw new DataEncryptionFailException("SecurePackager",
                "Error while generate algorithm parameters, " + e.getMessage());
        }
    }

    // for wrapping
    public RawRecipientInfo wrapKey(SecretKey encryptionKey, CertProfile cer) throws
        SecurePackageEnvelopeException {
        try {
            AlgorithmProfile encAlgo = oper.
                getAsymetricEncryptionAlgorithmByName(cer.getPublicKey().
                getAlgorithm());
            byte[] wrappedKey = oper.wrapKey(encryptionKey, cer);
            RawRecipientInfo rcp = new RawRecipientInfo();
            rcp.setAlgorithm(encAlgo);
            rcp.setRecipientCert(cer);
            rcp.setWrappedData(wrappedKey);

            return (rcp);
        }
        catch (ASN1Exception e) {
            throw new SecurePackageEnvelopeException("RawPackager",
                e.toString());
        }
        catch (SecurityException e) {
            throw new SecurePackageEnvelopeException("RawPackager",
                e.toString());
        }
        catch (KeyWrappingFailException e) {
            throw new SecurePackageEnvelopeException("RawPackager",
                e.getMessage());
        }
        catch (AlgorithmSupportException e) {
            throw new SecurePackageEnvelopeException("RawPackager",
                "Recipient info fail, " + e.getMessage());
        }
    }

    /**
     * Generates a fresh secret key for the policy's encryption algorithm and encrypts the
     * subclass-encoded data with it. The key is kept in the envelope so that addRecipient can wrap
     * it for each recipient later; no recipient is added here.
     */
    public RawEnvelopedData envelopeData(byte[] data) throws
        SecurePackageEnvelopeException, SecurePackageEncipherException {
        try {
            SecretKey encryptionKey = cOper.genSecretKey(cTaker.
                getEncryptionAlgo(), null);
            RawEncryptedInfo encryptedData = encryptData(encodeData(data),
                encryptionKey);

            RawEnvelopedData envData = new RawEnvelopedData();
            envData.setEncryptedInfo(encryptedData);
            envData.setEncryptionKey(encryptionKey);

            return (envData);
        }
        catch (KeyGenerateFailException e) {
            throw new SecurePackageEnvelopeException("RawPackager",
                "Error while generate key," + e.getMessage());
        }
    }

    /**
     * Needs the envelope to still hold its plain secret key, as envelopeData leaves it, and adds
     * one wrapped copy for the given certificate.
     */
    public void addRecipient(RawEnvelopedData envData, CertProfile cert) throws
        SecurePackageEnvelopeException {
        envData.addRecipient(wrapKey(envData.getEncryptionKey(), cert));
    }

    /**
     * Shortcut for a single recipient: create the envelope, then wrap its key for that
     * certificate.
     */
    public RawEnvelopedData envelopeData(byte[] data, CertProfile recipient) throws
        SecurePackageEnvelopeException, SecurePackageEncipherException {
        RawEnvelopedData envData = envelopeData(data);
        addRecipient(envData, recipient);
        return (envData);
    }

    /**
     * Opens with the default certificate only. Its recipient entry is looked up, the wrapped key
     * is unwrapped for the encrypted info's algorithm, and the cipher text is decrypted; the
     * result is the plaintext as it was after encodeData, since decodeData is not applied here.
     * With no entry it throws SecurePackageOpenEnvelopeException naming the subject, and store,
     * unwrap or decryption errors become SecurePackageEncipherException.
     */
    public byte[] openEnvelopedData(RawEnvelopedData enveloped) throws
        SecurePackageOpenEnvelopeException, SecurePackageEncipherException,
        ASN1Exception {
        try {
            CertProfile defaultCertificate = getDefaultCertificate();
            RawRecipientInfo recipient = enveloped.getRecipientInfo(
                defaultCertificate);
            if (recipient == null) {
                throw new SecurePackageOpenEnvelopeException("SecurePackager",
                    "Recipient info not found for " +
                    defaultCertificate.getX509Cert().getSubjectDN().getName());
            }
            RawEncryptedInfo encryptedData = enveloped.getEncryptedInfo();
            SecretKey key = oper.unwrapKey(recipient.getWrappedKey(),
                                           encryptedData.getAlgorithm(),
                                           defaultCertificate);
            return (decryptData(encryptedData, key));
        }
        catch (SecureStoreException e) {
            throw new SecurePackageEncipherException("SecurePackager",
                e.getMessage());
        }
        catch (KeyWrappingFailException e) {
            throw new SecurePackageEncipherException("SecurePackager",
                e.getMessage());
        }
        catch (DataEncryptionFailException e) {
            throw new SecurePackageEncipherException("SecurePackager",
                e.getMessage());
        }
    }

    /**
     * Subclasses parse enveloped packages from their encoded form and write them back.
     */
    abstract public RawEnvelopedData importEnvelopedData(InputStream in) throws
        SecurePackageEncodingFailException;

    abstract public RawEnvelopedData importEnvelopedData(byte[] in) throws
        SecurePackageEncodingFailException;

    abstract public void exportEnvelopedData(RawEnvelopedData signedData,
                                             OutputStream out) throws
        SecurePackageInvalidDataException;

    abstract public byte[] exportEnvelopedData(RawEnvelopedData signedData) throws
        SecurePackageInvalidDataException;

    /**
     * Subclasses extract content from encoded input, either as bytes or written to a stream.
     */
    abstract public void getData(byte[] in, OutputStream out) throws
        SecurePackageInvalidDataException;

    abstract public byte[] getData(byte[] in) throws
        SecurePackageInvalidDataException;

    //For de/encoding
    abstract public byte[] encodeData(byte[] data);

    /**
     * envelopeData applies encodeData to the plaintext before encrypting it; this is the
     * subclass-defined counterpart.
     */
    abstract public byte[] decodeData(byte[] data);


}
