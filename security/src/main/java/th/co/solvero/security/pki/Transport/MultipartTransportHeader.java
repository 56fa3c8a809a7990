/*
 * TransportHeader whose content type both constructors set to the multipart form MIME type, with
 * or without a protocol.
 */
package th.co.solvero.security.pki.Transport;

public class MultipartTransportHeader extends TransportHeader {

	private TransportProtocol protocol;
	 	
	public MultipartTransportHeader() {
		super();
		setContentType(TransportMimeType.MUTIPART_FORM.getMimeType());
	}

	public MultipartTransportHeader(TransportProtocol protocol) {
		super(protocol);
		setContentType(TransportMimeType.MUTIPART_FORM.getMimeType());
	}
}
