/*
 * Assembles, encodes and decodes a CMS SignedData structure (version, digest algorithm set,
 * encapsulated content, optional certificates and CRLs, signer infos) using the JSS ASN.1 classes.
 * Callers build an instance through a constructor and then the setters, which create any missing
 * SET on first use and drop duplicate algorithms and certificates. encode writes the fields in
 * SignedData order, adding the tagged certificate and CRL fields only when they are non-null. The
 * nested Template reads the same six-part SEQUENCE back and passes the parts to the
 * package-private constructor.
 */
package th.co.solvero.security.pki.CMS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.util.Assert;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.X500.DName;

@SuppressWarnings("deprecation")
public class CMSSignedData implements ASN1Value {
	
	/**
	 * Version 1 is applied by every public constructor; setVersion can replace it afterwards.
	 */
	private static final INTEGER VERSION = new INTEGER(1);

	private INTEGER version;
	private SET digestAlgorithms;
	private CMSEncapsulatedContentInfo contentInfo;
	private SET certificates;
	private SET crls;
	private SET signerInfos;
	
	/**
	 * Constructor of SignedData
	 * @param digestAlg a SET of DigestAlgorithmIdentifiers (an empty SET is used if null)
	 * @param contentInfo EncapsulatedContentInfo (mandatory)
	 * @param certs a SET of certificates (optional)
	 * @param crls revocation lists, a SET of revocation list objects (optional)
	 * @param signerInfos a SET of SignerInfos (an empty SET is used if null)
	 */
	public CMSSignedData(SET digestAlg,
                    CMSEncapsulatedContentInfo contentInfo,
                    SET certs,
                    SET crls,
                    SET signerInfos)
    {
        this.version = VERSION;

        // A null digest set becomes an empty SET, so the mandatory field still has a value to
        // encode.
        if ( digestAlg == null ) {
            this.digestAlgorithms = new SET();
        } else {
            this.digestAlgorithms = digestAlg;
        }

        // The content info is mandatory; null makes construction fail with
        // IllegalArgumentException.
        this.verifyNotNull( contentInfo );
        this.contentInfo = contentInfo;

        // Certificates and CRLs may stay null, which makes encode leave out the [0] and [1] fields
        // and makes the has methods return false.
        this.certificates = certs;
        this.crls = crls;

        if ( signerInfos == null ) {
            this.signerInfos = new SET();
        } else {
            this.signerInfos = signerInfos;
        }
    }
	

	/**
	 * Only the version is set here; setSignerInfo, setDigestAlgo and setCertificate create their
	 * sets when first called.
	 */
	public CMSSignedData() {
		this.version = VERSION;
	}
	
	public CMSSignedData(CMSEncapsulatedContentInfo cinfo) {
		this();
		this.contentInfo = cinfo;
	}
	
	/**
	 * Used by Template.decode; each mandatory field must be non-null, while certificates and crls
	 * are null when the optional tagged fields were absent from the input.
	 */
	CMSSignedData(INTEGER version,
                        SET digestAlgorithms,
                        CMSEncapsulatedContentInfo contentInfo,
                        SET certificates,
                        SET crls,
                        SET signerInfos) 
    {

        this.verifyNotNull( version );
        this.version = version;

        this.verifyNotNull( digestAlgorithms );
        this.digestAlgorithms = digestAlgorithms;

        this.verifyNotNull( contentInfo );
        this.contentInfo = contentInfo;

        this.certificates = certificates;
        this.crls = crls;

        this.verifyNotNull( signerInfos );
        this.signerInfos = signerInfos;
    }
	
    /**
     * Constructor of SignedData
     * @param contentInfo an CMSEncapsulatedContentInfo
     * @param digestAlgo A DigestAlgorithmIdentifier
     * @param certs An array of Certificates or null
     */
    public CMSSignedData( CMSEncapsulatedContentInfo contentInfo,
                                            AlgorithmProfile digestAlgo,
                                            CertProfile[] certs)
    	throws ASN1Exception, IOException, CertPackageException 
    {
    	
        // An empty certificate SET is passed on, so hasCertificates returns true even when certs
        // is null, and encode writes an empty [0] field.
        this( null,
        		contentInfo,
                new SET(),
                null,
                null);
        
        // Replaces the empty digest set made by the delegated constructor with one holding the
        // identifier that CMSUtils.getAlgoId derives from the profile.
        this.digestAlgorithms = new SET();
        this.digestAlgorithms.addElement(CMSUtils.getAlgoId(digestAlgo));
        
        // Each certificate goes through setCertificate, which prepends it, so an array [A, B] ends
        // up stored as [B, A].
        if(certs!=null){
        	for(int i=0;i<certs.length;i++)
            	this.setCertificate(certs[i]);
        }
        
    }
    
    /**
     * Adds a signer info in front of the existing ones
     * @param signer
     */
    public void setSignerInfo(CMSSignerInfo signer){
    	if(this.signerInfos!=null){
    		// A new SET is built with the new signer first and the old ones copied after it, e.g.
    		// [S1, S2] plus S3 gives [S3, S1, S2]; no duplicate check is made.
    		SET nSet = new SET();
    		nSet.addElement(signer);
    		
    		for(int i=0;i<this.signerInfos.size();i++){
    			nSet.addElement(this.signerInfos.elementAt(i));
    		}
    		
    		this.signerInfos = nSet;
    		
    		return;
    	}
    	
    	this.signerInfos = new SET();
    	this.signerInfos.addElement(signer);
    }
    
    
    public void setDigestAlgo(AlgorithmIdentifier algo){
    	if(this.digestAlgorithms==null)
    		this.digestAlgorithms = new SET();
    	
    	// The algorithm is added only if CMSUtils.isSameAlgorithm matches none already present;
    	// every existing element is cast to AlgorithmIdentifier.
    	boolean found = false;
    	if(this.digestAlgorithms.size()>0){
    		for(int e=0;e<this.digestAlgorithms.size();e++){
    			AlgorithmIdentifier dsgAlgo = (AlgorithmIdentifier) this.digestAlgorithms.elementAt(e);

    			if(CMSUtils.isSameAlgorithm(algo, dsgAlgo)){
    				found = true;
    				break;
    			}
    		}
    	}
    	
    	if(!found)
    		this.digestAlgorithms.addElement(algo);
    }
	
    
    public void setCerts(CertProfile[] certs)
    throws IOException, ASN1Exception, CertPackageException 
    {
    	// A null array is ignored.
    	if(certs!=null){
    		for(int i=0;i<certs.length;i++)
    			this.setCertificate(certs[i]);
    	}
    }
    
    public void setCertificate(CertProfile cert)
    throws IOException, ASN1Exception, CertPackageException 
    {
    	if(this.certificates==null)
    		this.certificates = new SET();
    	
    	try {
    		
    		// The profile's bytes are decoded into a JSS Certificate, which can be compared and
    		// later encoded inside the [0] SET.
    		Certificate mCert = (Certificate) Certificate.getTemplate().decode(new ByteArrayInputStream(cert.getBytes()));
    		
    		// The duplicate key is the certificate's subject name together with its serial number,
    		// compared with DName.equals and INTEGER.compareTo.
    		DName issuer = new DName(mCert.getInfo().getSubject());
    		INTEGER sn = mCert.getInfo().getSerialNumber();
    		
    		boolean duplicate = false;
    		for(int i=0;i<this.certificates.size();i++){
    			// This cast holds for sets filled here and for sets decoded by Template, which
    			// reads [0] as a SET OF Certificate.
    			Certificate pCert = (Certificate) this.certificates.elementAt(i);
    			DName pIssuer = new DName(pCert.getInfo().getSubject());
    			INTEGER pSn = pCert.getInfo().getSerialNumber();
    			
    			if((issuer.equals(pIssuer)) && (sn.compareTo(pSn)==0)){
    				duplicate = true;
    				break;
    			}
    		}
    		
    		if(!duplicate){
    			// A new certificate is put in front of the existing ones, the same ordering that
    			// setSignerInfo uses.
    			SET nSet = new SET();
        		nSet.addElement(mCert);
        		
        		for(int i=0;i<this.certificates.size();i++){
        			nSet.addElement((Certificate)this.certificates.elementAt(i));
        		}
        		
        		this.certificates = nSet;
    		}
    		
    	} catch (InvalidBERException e) {
    		// BER decoding errors come out as ASN1Exception carrying the original message text.
    		throw new ASN1Exception(e.toString());
    	} 
    	
    }
    
    public void setDataContent(byte[] data){
    	// Replaces the whole content info, including any content type set earlier, with one built
    	// from the raw bytes.
    	this.contentInfo = new CMSEncapsulatedContentInfo(data);
    }
    
    public void purgeContentData(){
    	// Keeps the content type but passes null content; contentInfo must already be set.
    	CMSEncapsulatedContentInfo info = new CMSEncapsulatedContentInfo(this.contentInfo.getContentType(),null);
    	this.contentInfo = info;
    }
    
    /**
     * The value is not range-checked.
     */
    public void setVersion(int ver){
    	this.version = new INTEGER(ver);
    }
	
    private static void verifyNotNull( Object obj ) {
        if ( obj == null ) {
            throw new IllegalArgumentException();
        }
    }
    
    public INTEGER getVersion() {
        return this.version;
    }

    public SET getDigestAlgorithmIdentifiers() {
        return this.digestAlgorithms;
    }

    public CMSEncapsulatedContentInfo getContentInfo() {
        return this.contentInfo;
    }

    public SET getCertificates() {
        return this.certificates;
    }

    /**
     * An empty SET still counts as present.
     */
    public boolean hasCertificates() {
        if ( this.certificates != null ) {
            return true;
        } else {
            return false;
        }
    }

    public SET getCrls() {
        return this.crls;
    }

    public boolean hasCrls() {
        if ( this.crls != null ) {
            return true;
        } else {
            return false;
        }
    }

    public SET getSignerInfos() {
        return this.signerInfos;
    }
    
	
	/**
	 * SignedData is encoded as a universal SEQUENCE unless a caller supplies another tag.
	 */
	static final Tag TAG = SEQUENCE.TAG;
    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(getTag(), ostream);
    }

    /**
     * The tag parameter lets an enclosing structure encode this value under an implicit tag in
     * place of SEQUENCE.
     */
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(this.version);
        sequence.addElement(this.digestAlgorithms);
        sequence.addElement( this.contentInfo );

        if (this.certificates != null) {
            // Context tag [0] replaces the SET tag on the certificates, matching the optional
            // element that Template expects.
            sequence.addElement(new Tag(0), this.certificates);
        }

        if (this.crls != null) {
            sequence.addElement(new Tag(1), this.crls);
        }

        sequence.addElement( this.signerInfos );

        sequence.encode(tag, ostream);
    }
    
    
    public static class Template implements ASN1Template {

        /**
         * Describes six elements in encoding order, two of them optional.
         */
        private SEQUENCE.Template seqt;

        public Template() {
            this.seqt = new SEQUENCE.Template();
            this.seqt.addElement(INTEGER.getTemplate());
            this.seqt.addElement(new SET.OF_Template(AlgorithmIdentifier.getTemplate()));
            this.seqt.addElement(CMSEncapsulatedContentInfo.getTemplate());
            // Absent optional elements decode as null, which the package-private constructor
            // accepts.
            this.seqt.addOptionalElement(
                    new Tag(0),
                    new SET.OF_Template(Certificate.getTemplate()));
            this.seqt.addOptionalElement(
                    new Tag(1),
                    new SET.OF_Template(ANY.getTemplate()));
            this.seqt.addElement(new SET.OF_Template(CMSSignerInfo.getTemplate()));
        }

        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }

        public ASN1Value decode(InputStream istream)
            throws IOException, InvalidBERException
        {
            // Decodes under the universal SEQUENCE tag.
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws IOException, InvalidBERException
        {
            SEQUENCE seq = (SEQUENCE) this.seqt.decode(
                    implicitTag, istream);

            // Absent optional fields still take a slot, so positions 3 and 4 are always the
            // certificate and CRL sets, even when null.
            Assert._assert(seq.size() == 6);

            return new CMSSignedData(
                    (INTEGER)     seq.elementAt(0),
                    (SET)         seq.elementAt(1),
                    (CMSEncapsulatedContentInfo) seq.elementAt(2),
                    (SET)         seq.elementAt(3),
                    (SET)         seq.elementAt(4),
                    (SET)         seq.elementAt(5));
        }

    }

}
