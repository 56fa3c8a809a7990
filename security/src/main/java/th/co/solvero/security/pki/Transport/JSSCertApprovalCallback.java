package th.co.solvero.security.pki.Transport;

import java.util.Enumeration;

import org.mozilla.jss.crypto.X509Certificate;
import org.mozilla.jss.ssl.SSLCertificateApprovalCallback;
import org.mozilla.jss.ssl.SSLCertificateApprovalCallback.ValidityItem;
import org.mozilla.jss.ssl.SSLCertificateApprovalCallback.ValidityStatus;

import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;

public class JSSCertApprovalCallback implements SSLCertificateApprovalCallback
{
	private SecureStoreOperator storeOper;

	public JSSCertApprovalCallback(SecureStoreOperator oper) {
		storeOper = oper;
	}

	/**
	 * Call back for certificate approval. Approves the server certificate only when it has
	 * no validity errors; an untrusted issuer (-8172) is refused too, so nothing is added
	 * to the trusted store.
	 */
	public boolean approve(org.mozilla.jss.crypto.X509Certificate servercert, ValidityStatus status)
	{
		boolean trust_the_server_cert = false;
		boolean approved = true;

		for (Enumeration errors = status.getReasons(); errors.hasMoreElements();) {
			ValidityItem item = (ValidityItem) errors.nextElement();
			item.getCert();
			if (item.getReason() == -8172)
	        		trust_the_server_cert = true;
			approved = false;
		}

		try {
			if (approved && trust_the_server_cert == true) {
				CertProfile cert = CertProfile.getInstance(servercert.getEncoded());
				storeOper.trustCert(cert);
			}
		}
		catch (Exception e) {
			System.out.println("thrown exception: "+e);
		}

		return approved;
	}
}
