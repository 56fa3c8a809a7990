/*
 * Shared constants for S/MIME: header names, parameter tokens and fixed values, with the content
 * types taken from TransportMimeType. SMIMEPackager uses them for headers and file names.
 */
package th.co.solvero.security.pki.SMIME;

import th.co.solvero.security.pki.Transport.TransportMimeType;

public interface SMIMESPEC {
    static final TransportMimeType CONTENT_TYPE_MULTIPART_SIGN = TransportMimeType.SMIME_MULTIPART_SIGN; 
    static final TransportMimeType CONTENT_TYPE_PKCS7_SIGNATURE = TransportMimeType.SMIME_P7S;
    static final TransportMimeType CONTENT_TYPE_PKCS7_NS_SIGNATURE = TransportMimeType.SMIME_NSP7S;
    static final TransportMimeType CONTENT_TYPE_PKCS7_MIME = TransportMimeType.SMIME_P7M;
    /**
     * Both p7s signature MIME types, joined with a semicolon.
     */
    static final String SUPPORT_MULTIPART_SIGN_CONTENT_TYPES = CONTENT_TYPE_PKCS7_SIGNATURE.getMimeType()+";"+CONTENT_TYPE_PKCS7_NS_SIGNATURE.getMimeType();
    
    
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    static final String HEADER_CONTENT_TRANSFER_ENCODING_VALUE = "base64";
    static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    static final String HEADER_CONTENT_DISPOSITION_VALUE = "attachment";

    static final String TOKEN_FILENAME = "filename";
    static final String TOKEN_NAME = "name";
    static final String TOKEN_SMIME_TYPE = "smime-type";
    static final String TOKEN_PROTOCOL = "protocol";
    /**
     * Parameter of multipart/signed that names the digest algorithms.
     */
    static final String TOKEN_DIGESTALGOL = "micalg";
    
    static final String MULTIPART_SIGN_CONTENT_TYPE_VALUE = CONTENT_TYPE_MULTIPART_SIGN.getMimeType();
    /**
     * Value of the protocol parameter, which names the signature part's type.
     */
    static final String MULTIPART_SIGN_PROTOCOL_VALUE = "application/pkcs7-signature";
    
    static final String P7S_CONTENT_TYPE_VALUE = CONTENT_TYPE_PKCS7_SIGNATURE.getMimeType();
    static final String P7S_NAME_VALUE = "smime.p7s";
    static final String P7S_FILENAME_VALUE = "smime.p7s";

    static final String P7MIME_CONTENT_TYPE_VALUE = CONTENT_TYPE_PKCS7_MIME.getMimeType();
    static final String P7MIME_NAME_VALUE = "smime.p7m";
    static final String P7MIME_FILENAME_VALUE = "smime.p7m";
    
    /**
     * smime-type parameter values that tell signed-data from enveloped-data in an
     * application/pkcs7-mime body.
     */
    static final String P7M_SIGNEDDATA_SMIME_TYPE_VALUE = "signed-data"; 
    static final String P7M_ENVELOPEDDATA_SMIME_TYPE_VALUE = "enveloped-data";
}
