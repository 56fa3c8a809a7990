/*
 * Preset header for a file upload: a POST to the file upload service under the CMP protocol, sent
 * as multipart form data with binary encoding.
 */
package th.co.solvero.security.pki.x.FileUpload;

import th.co.solvero.security.pki.Transport.TransportMimeType;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.x.PKITrnsHeader;
import th.co.solvero.security.pki.x.PKITrnsProtocol;

public class FileUploadHeader extends PKITrnsHeader {

	public FileUploadHeader() {
		super();
		this.setMethod("POST");
		this.setService(ServiceName.FILEUPLOAD);
		this.setPkgMimeType(TransportMimeType.MUTIPART_FORM);
		this.setPKIProtocol(PKITrnsProtocol.CMP);
		
		this.setName("FileUploadService");
		// No file name is set here; FileUploadDataPackage supplies it from the uploaded file.
		this.setContentType(TransportMimeType.MUTIPART_FORM.getMimeType());
		this.setSubject("PKI File upload ");
		this.setEncoding("binary");
	}

}
