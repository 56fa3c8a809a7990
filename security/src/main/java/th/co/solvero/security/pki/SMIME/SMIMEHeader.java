package th.co.solvero.security.pki.SMIME;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.ParameterList;

/**
 * The MIME headers of an S/MIME part. Every part gets its Content-Type. A p7m or p7s part also
 * gets base64 transfer encoding and an attachment disposition named after the type's name
 * parameter. For multipart/signed the content type given must be the one of the multipart
 * content, so that the header carries its boundary.
 */
public class SMIMEHeader extends InternetHeaders {

	public SMIMEHeader(SMIMEContentType contentType) {
		setHeader(SMIMESPEC.HEADER_CONTENT_TYPE, contentType.toString());
		// multipart/signed gets neither transfer encoding nor disposition, because each inner part
		// carries its own headers.
		if (contentType.is(SMIMEContentType.MULTIPART_SIGNED_MESSAGE))
			return;
		setHeader(SMIMESPEC.HEADER_CONTENT_TRANSFER_ENCODING,
				SMIMESPEC.HEADER_CONTENT_TRANSFER_ENCODING_VALUE);
		ParameterList list = new ParameterList();
		// The filename is taken from the name parameter, so the two always carry the same value.
		list.set(SMIMESPEC.TOKEN_FILENAME,
				contentType.getParameter(SMIMESPEC.TOKEN_NAME));
		setHeader(SMIMESPEC.HEADER_CONTENT_DISPOSITION, new ContentDisposition(
				SMIMESPEC.HEADER_CONTENT_DISPOSITION_VALUE, list).toString());
	}
}
