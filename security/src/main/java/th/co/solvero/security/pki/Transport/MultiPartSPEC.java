/*
 * Shared constants for building and reading multipart messages: the multipart MIME types from
 * TransportMimeType, part header and disposition field names, the boundary prefix and single-byte
 * markers. Interface fields are implicitly public, static and final, and HTTPTrnsLoader implements
 * this interface to use them unqualified.
 */
package th.co.solvero.security.pki.Transport;

public interface MultiPartSPEC {

	static public TransportMimeType MULTIPART_FORM = TransportMimeType.MUTIPART_FORM;
	static public String MULTIPART = TransportMimeType.MUTIPART;
	static public TransportMimeType MULTIPART_MIX = TransportMimeType.MUTIPART_MIX;
	
	static public String CONTENT_DISPOSITION = "Content-Disposition";
	static public String CONTENT_TYPE = "Content-type";
	static public String CONTENT_LENGTH = "Content-Length";
	static public String CONTENT_ENCODING = "Content-transfer-encoding";
	static public String CONTENT_DISPOSITION_NAME = "name";
	static public String CONTENT_DISPOSITION_FILENAME = "filename";
	static public String REQUEST_DELEMETER = "--";
	
	static public byte LINE_FEED = 0xd;
	static public byte COLON = 0x3a; 
	static public byte BLANK = 0x20;
}
