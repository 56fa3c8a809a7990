package th.co.solvero.security.pki.SMIME;

/**
 * The S/MIME output form a packager should produce, named by one of the part type codes of
 * SMIMEContentType.
 */
public class SMIMEFormat {

	/**
	 * Any int is accepted. A code outside the SMIMEContentType constants matches none of the known
	 * formats and is not an envelope.
	 */
	private int partType;

	public SMIMEFormat(int partType) {
		this.partType = partType;
	}

	public boolean formatOf(int partType) {
		return this.partType == partType;
	}

	public boolean isEnvelope() {
		return partType == SMIMEContentType.PKCS7_SMIME_ENVELOPED_DATA_MESSAGE;
	}
}
