/*
 * Builds and checks CMS SignedData, and moves CMS SignedData and EnvelopedData between their
 * encoded form and the package's Raw* objects. Signing takes the encapsulated content and hashes
 * it. It puts the digest into signed attributes, signs their encoding with the operator, then
 * converts the CMS SignerInfo to raw form through the adapter. Verification runs the same path
 * backwards: it finds the signer by certificate, rebuilds the algorithms from the stored OIDs,
 * compares the signed message digest and checks the signature. The adapter, built in the
 * constructor from the algorithms the room's crypto operator supports, does every conversion
 * between CMS and raw objects.
 */
package th.co.solvero.security.pki.Packaging;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Arrays;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.primitive.Attribute;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.CMS.CMSCertIdentifier;
import th.co.solvero.security.pki.CMS.CMSEncapsulatedContentInfo;
import th.co.solvero.security.pki.CMS.CMSEnvelopedData;
import th.co.solvero.security.pki.CMS.CMSIssuerAndSerialNumber;
import th.co.solvero.security.pki.CMS.CMSSignedAttributes;
import th.co.solvero.security.pki.CMS.CMSSignedData;
import th.co.solvero.security.pki.CMS.CMSSignerInfo;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.CryptoOperatorException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.x.XSigningTime;
import th.co.solvero.security.utils.Assert;

public class CMSPackager extends SecurePackager {
   /**
    * Converts between CMS structures and their raw counterparts for signing, verification, import
    * and export; it is public and reassignable, so replacing it changes every conversion this
    * packager makes.
    */
   public CMSAdapter adapter;
   

   /**
    * The superclass gets the room's secure operator, the room's policy is applied next, and only
    * then is the adapter built over the crypto operator's supported algorithms.
    */
   public CMSPackager(Room room) throws AlgorithmSupportException, EntryNotFoundException, SecureStoreException {
      super(room.getSecureOperator());
      this.applyPolicy(room);
      this.adapter = new CMSAdapter(room.getCryptoOperator().getSupportAlgorithm());
   }
   
   
    /**
     * Returns the very array it was given, not a copy, so every getData overload hands back or
     * writes the caller's own bytes.
     */
    public byte[] decodeData( byte[] content)  {        
        return content;
    }

    /**
     * Identity encoding, the counterpart of decodeData: the array passed in is returned unchanged.
     */
    public byte[] encodeData(byte[] data)  {        
        return data;
    }
    
   
   //sign data via CMS
    public RawSignedData signData(byte[] data)  throws AlgorithmSupportException, SecureStoreFindingFailException, SecurePackageSigningFailException {
        // Wraps the bytes as content of the plain data type, so signing later hashes exactly these
        // bytes.
        RawSignedData signedData = new RawSignedData(new RawContentInfo(data)); 
        // Signs through the inherited one-argument sign overload before returning the same object.
        this.sign(signedData);
        return signedData;
    }
    

    //add a signer to a SignedData
    public void sign( RawSignedData signedData, CertProfile signerCert)  
        throws AlgorithmSupportException, SecureStoreFindingFailException, SecurePackageSigningFailException {
        CMSSignerInfo signer;
        try {
            // Both assertions run before any cryptographic work, so a null signedData or one
            // without encapsulated content stops signing here.
            Assert._assert(signedData != null, "Supplied SignedData  is null ");
            //========================Extract SignedData====================================
            CMSEncapsulatedContentInfo toBeSignedContent = CMSAdapter.getEcontentInfo(signedData.getContentInfo()) ;
            Assert._assert(toBeSignedContent != null, "Supplied SignedData  must be encape e-Content ");
            //========================Get Signer certificate ======================================
            CertProfile sCert;
            // A null signerCert selects the packager's default certificate, so callers can add the
            // default signer without looking it up.
            if ( signerCert == null) sCert = this.getDefaultCertificate();
            else sCert = signerCert;
            //========================Extract data to toBeSignd======================================
            // The digest covers the raw content octets whatever the content type, as
            // signatureVerify expects.
            byte[] toBeHash = toBeSignedContent.getContent().toByteArray();
            //========================Get algorithms=========================
            AlgorithmProfile sgnAlgo = this.cTaker.getSigningAlgo();
            // The signing algorithm is split into parts: the digest algorithm is found by its
            // message-digest name and the encryption algorithm by its encryption name;
            // signatureVerify later rejoins the two through signingAlgoSet.find.
            AlgorithmProfile digestAlgo =macAlgoSet.findByName(sgnAlgo.getMessageDigestAlgorithmName());
            AlgorithmProfile encAlgo = keyWrappingAlgoSet.findByName(sgnAlgo.getEncryptionAlgorithmName());
            //=======================Construct IssuserAndSerialNumber in SignerInfo=======
            CMSIssuerAndSerialNumber issuerAndSerialNumber  = new CMSIssuerAndSerialNumber(sCert.getX509Cert());
            //========================Create CMSSignerInfo for SignData==============
            CMSCertIdentifier signerID = CMSCertIdentifier.createInstance( issuerAndSerialNumber);
            // Version 1 is the CMS SignerInfo version that goes with an issuerAndSerialNumber
            // signer identifier, which is what signerID holds.
            int signerInfoVersion = 1;
            // The digest must exist before the signed attributes are built, because it becomes the
            // message-digest attribute.
            byte[] digest = this.oper.hashing(toBeHash, digestAlgo);
            //========================Fill signed attributes=========
            CMSSignedAttributes signedAttrs = new CMSSignedAttributes();
            // The content-type attribute repeats the encapsulated content's type OID, tying the
            // signature to that type.
            signedAttrs.addContentType(toBeSignedContent.getContentType().getObjectIdentifier());
            signedAttrs.addSigningTime();   //current time will be used
            signedAttrs.addMessageDigest(digest);
            signedAttrs.addSMIMECapabilities();
            // Both key-preference attributes name the same certificate, one through signerID and
            // one through issuerAndSerialNumber.
            signedAttrs.addMSOEEncryptionKeyPreference(signerID);
            signedAttrs.addSMIMEEncryptionKeyReference(issuerAndSerialNumber);
            // Every attribute must be added before this encoding: the signature covers exactly
            // these bytes, so an attribute added later would still reach the SignerInfo but go
            // unsigned, and signatureVerify, which re-encodes the stored SET, would fail.
            byte[] toBeSigned = ASN1Util.encode(signedAttrs.getAttributes());
            //=========================Sign the data===========================================
            byte[] signature =this.oper.getSignature( toBeSigned, sgnAlgo, sCert);
            //=========================Create instance of SigenrInfo
            signer = new CMSSignerInfo(signerInfoVersion
                , signerID
                , digestAlgo
                , signedAttrs.getAttributes()
                , encAlgo, signature
            );
            // The CMS SignerInfo is turned into raw form together with the signer certificate;
            // signatureVerify later looks signers up by certificate.
            RawSignerInfo rSigner = this.adapter.getSignerInfo(signer, sCert);
            signedData.addSigner( rSigner);
            // The digest algorithm is recorded at SignedData level as well as inside the signer.
            signedData.addDigestAlgo(digestAlgo);
        } catch (SecureStoreException e) {
            // Each checked failure is rethrown as SecurePackageSigningFailException with a stage
            // label and the cause's message only; the original exception is not passed on.
            throw new SecurePackageSigningFailException("CMSPackager", "Error while get signer's certificate, " + e.getMessage());
        } catch (InvalidKeyException e) {
            throw new SecurePackageSigningFailException("CMSPackager", "Error while build signer, " + e.getMessage());
        } catch (SignatureException e) {
            throw new SecurePackageSigningFailException("CMSPackager", "Error while sign data, " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new SecurePackageSigningFailException("CMSPackager", "Error while hash operation, " + e.getMessage());
        } catch (ASN1Exception e) {
            throw new SecurePackageSigningFailException("CMSPackager", "Error while convert signeddata, " + e.getMessage());
        }

    }
    
    //verify the signature of the signer holding the supplied certificate
    public void signatureVerify(RawSignedData signedData,  CertProfile cert )  throws SecurePackageVerifyFailException, SignatureException {
        try {
            // The digest is taken over the raw content bytes, the same octets that sign hashes.
            byte[] data  = signedData.getContentInfo().getContent();
            // Selects the signer by certificate, then converts it back to CMS form to read its
            // algorithm identifiers and attributes.
            RawSignerInfo rSigner = signedData.getSignerInfo(cert);
            CMSSignerInfo signer = this.adapter.getSignerInfo(rSigner);
            
            // Algorithms come from the OIDs stored in the signer: the digest and encryption OIDs
            // give two profiles and signingAlgoSet.find combines them, reversing the split done in
            // sign.
            AlgorithmProfile dsgAlg = this.macAlgoSet.findByOID(signer.getDigestAlgorithmIdentifier().getOID().getNumbers() );
            AlgorithmProfile encAlg=this.keyWrappingAlgoSet.findByOID(signer.getSignatureAlgorithmIdentifier().getOID().getNumbers());
            AlgorithmProfile sgnAlg = this.signingAlgoSet.find(encAlg, dsgAlg);
            CMSAdapter.getAlgoId(dsgAlg);
            SET signedAttributes = signer.getSignedAttributes();
            byte[] toBeVerified;
            // With signed attributes present, the signature covers their encoding, not the
            // content; the content is tied in only through the message-digest attribute checked
            // below.
            if ( signedAttributes != null) {
                toBeVerified = ASN1Util.encode(signedAttributes);
                byte[] dataDigested = this.oper.hashing( data,  dsgAlg); 
                byte[] signedDigest = null;
                String signingTime = null;
                // Only the first value of each attribute is read; message digest and signing time
                // are picked out by OID, and every other attribute is skipped.
                for(int i=0; i<signedAttributes.size(); i++){
                    Attribute attr = (Attribute)signedAttributes.elementAt(i);
                    ANY value = (ANY)attr.getValues().elementAt(0);
                    if ( CMSSignedAttributes.MESSAGE_DIGEST_OID.equals(attr.getType())) {
                        OCTET_STRING digestValue = (OCTET_STRING) value.decodeWith(OCTET_STRING.getTemplate());
                        signedDigest =  digestValue.toByteArray();
                    }
                    if ( CMSSignedAttributes.SIGNING_TIME_OID.equals(attr.getType())) {
                        XSigningTime timeValue = (XSigningTime) value.decodeWith( XSigningTime.getTemplate());                        
                        signingTime =  timeValue.getText();

                    }            
                    
                }
                // Checks run in order: missing signing time, then missing message digest, then
                // digest mismatch; each raises SignatureException naming the certificate subject,
                // which reaches the caller unwrapped.
                if ( signingTime == null)
                    throw new SignatureException("Signature have no signing time signed attributes for signer " + cert.getX509Cert().getSubjectDN().getName());
                if ( signedDigest == null)
                    throw new SignatureException("Signature have no message digest signed attributes for signer  " + cert.getX509Cert().getSubjectDN().getName());
                // Byte-for-byte comparison: content changed after signing gives a different
                // dataDigested and fails here, before the signature itself is checked.
                if ( !Arrays.equals(signedDigest, dataDigested))
                    throw new SignatureException("Data was altered,  signer is " + cert.getX509Cert().getSubjectDN().getName());
            }
            else toBeVerified = data;
            // Without signed attributes (the else branch) the signature is checked directly over
            // the content bytes; in both cases a false result becomes SignatureException.
            if ( ! this.oper.signatureVerify( signer.getEncryptedDigest()
                , toBeVerified 
                , sgnAlg
                , cert)
            )    
                throw new SignatureException("Signature not valid ,  signer is " + cert.getX509Cert().getSubjectDN().getName());

        } catch (InvalidBERException e) {
            // Decoding, algorithm and operator failures all map to
            // SecurePackageVerifyFailException with the same text, so only the cause's message
            // tells them apart.
            throw new SecurePackageVerifyFailException("CMSPackager", "Error while verify signature, " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new SecurePackageVerifyFailException("CMSPackager", "Error while verify signature, " + e.getMessage());
        } catch (AlgorithmSupportException e) {
            throw new SecurePackageVerifyFailException("CMSPackager", "Error while verify signature, " + e.getMessage());
        } catch (ASN1Exception e) {
            throw new SecurePackageVerifyFailException("CMSPackager", "Error while verify signature, " + e.getMessage());
        } catch (CryptoOperatorException e) {
            throw new SecurePackageVerifyFailException("CMSPackager", "Error while verify signature, " + e.getMessage());
        }
        
    }


    //=======================Implmenets signed data interface
    
//=======================Convert to/from Raw SignedData
    public RawSignedData importSignedData(InputStream  in) throws SecurePackageEncodingFailException {
        try {
            // A fresh template is made on each call; the stream is buffered before decoding and
            // the decoded CMS structure is converted to raw form.
            CMSSignedData.Template reader = new CMSSignedData.Template();
            
            return this.adapter.getSignedData((CMSSignedData) reader.decode( new BufferedInputStream(in) ));
        } catch (Exception e) {
            // Any exception, including unchecked ones from the adapter, becomes
            // SecurePackageEncodingFailException carrying only its message; the stream is not
            // closed here.
            throw new SecurePackageEncodingFailException(e.getMessage());
        }
        
    }

    public RawSignedData importSignedData(  byte[] bytes) throws  SecurePackageEncodingFailException {
        ByteArrayInputStream bi = new ByteArrayInputStream( bytes);
        return this.importSignedData(bi);
    }
    
    public void exportSignedData(RawSignedData signedData, OutputStream out)  throws SecurePackageInvalidDataException {
        try {
            // Converts the raw data back to CMS form and encodes it straight into out; any
            // exception becomes SecurePackageInvalidDataException, and out is neither flushed nor
            // closed here.
            this.adapter.getSignedData(signedData).encode(out);
            
        } catch (Exception e) {
            throw new SecurePackageInvalidDataException(e.getMessage());
        }
        
    }

    
    public byte[] exportSignedData(RawSignedData signedData)  throws SecurePackageInvalidDataException{
        // Collects the stream overload's output in memory; on failure the exception propagates and
        // no array is returned.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        this.exportSignedData(signedData, bo);
        return bo.toByteArray();
        
    }

    //=======================Convert from Raw EnvelopedData
    public RawEnvelopedData importEnvelopedData(InputStream  in) throws SecurePackageEncodingFailException {
        try {
            CMSEnvelopedData.Template reader = new CMSEnvelopedData.Template();
            
            // Same decode path as importSignedData but for EnvelopedData; the exception is also
            // printed to standard error before being rethrown.
            return this.adapter.getEnvelopedData((CMSEnvelopedData) reader.decode( new BufferedInputStream(in) ));
        } catch (Exception e) {
            e.printStackTrace();
            throw new SecurePackageEncodingFailException(e.getMessage());
        }    
    }


    public RawEnvelopedData importEnvelopedData(byte[] bytes) throws SecurePackageEncodingFailException {
        ByteArrayInputStream bi = new ByteArrayInputStream( bytes);
        return this.importEnvelopedData(bi);
     }


    public void exportEnvelopedData(RawEnvelopedData envelopedData, OutputStream out) throws SecurePackageInvalidDataException {
        try {
            this.adapter.getEnvelopedData(envelopedData).encode(out);
            
        } catch (Exception e) {
             throw new SecurePackageInvalidDataException(e.getMessage());
        }
    }


    public byte[] exportEnvelopedData(RawEnvelopedData envelopedData) throws SecurePackageInvalidDataException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        this.exportEnvelopedData(envelopedData, bo);
        return bo.toByteArray();
    }
//============================Get Content
    public void getData( byte[] contentInfo, OutputStream out) throws SecurePackageInvalidDataException {
        try {
            // decodeData returns its input, so the supplied bytes are written unchanged; write
            // failures become SecurePackageInvalidDataException.
            out.write(this.decodeData(contentInfo));   
        } catch ( Exception e) {
            throw new SecurePackageInvalidDataException("P7SecurePackager", "ContentInfo", e.getMessage());
        }
   }

    public byte[] getData( byte[] contentInfo) throws  SecurePackageInvalidDataException {
        return this.decodeData(contentInfo);
    }

    public void getData( RawSignedData signedData, OutputStream out) throws SecurePackageInvalidDataException {
        try {
            // The signed data's content bytes pass through decodeData, which leaves them
            // unchanged, before being written.
            out.write(this.decodeData(signedData.getData()));   
        } catch ( Exception e) {
            throw new SecurePackageInvalidDataException("P7SecurePackager", "ContentInfo", e.getMessage());
        }
        
    }

    public byte[] getData( RawSignedData signedData) throws SecurePackageInvalidDataException {
        return this.decodeData(signedData.getData());
    }
}
