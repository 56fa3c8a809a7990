/*
 * Shows a small modeless dialog with three status lines for checking one certificate: signature
 * validity, CRL revocation and OCSP status. start shows the dialog, marks all three as checking,
 * then runs each check in turn on the calling thread using the room's operators and trusted
 * policy. OCSP and CRL are tried only when the policy enables them; otherwise their labels read
 * "Not configured". Closing only hides the dialog, so the same instance can be started again.
 */
package ui.ca;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.cert.X509CRLEntry;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertificateInvalidateException;
import th.co.solvero.security.pki.HouseKeeping.CRLList;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.TrustedPolicyTaker;
import th.co.solvero.security.pki.Operation.CertificateVerifyFailException;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.x.CRL.CRLProfile;
import th.co.solvero.security.pki.x.OCSP.OCSPOperator;

public class VerifyDialog extends JDialog {
	

	private static final long serialVersionUID = 1L;
	private JLabel 						certVerifyLabel, ocspVerifyLabel ,crlVerifyLabel;
	
	public VerifyDialog(JDialog owner) {
		
		// The false argument makes the dialog modeless, so the owner stays usable while checks
		// report.
		super(owner, "Certificate verify", false);
		setFocusable(true);
		setResizable(false);
		// Closing through the window frame hides the dialog, as the Close button and WindowAction
		// also do.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		addWindowListener(new WindowAction());

		this.setSize(320, 180);

		JLabel lblCertificate = new JLabel("Cert Verify :");  lblCertificate.setBounds(40, 30, 180, 20);
		getContentPane().add(lblCertificate);
		certVerifyLabel = new JLabel("-");                   certVerifyLabel.setBounds(200, 30, 200, 20);
		getContentPane().add(certVerifyLabel);

		JLabel lblCsr = new JLabel("CRL Check:");            lblCsr.setBounds(40, 50, 180, 20);
		getContentPane().add(lblCsr);
		crlVerifyLabel = new JLabel("-");                crlVerifyLabel.setBounds(200, 50, 200, 20);
		getContentPane().add(crlVerifyLabel);

		JLabel lblOnline = new JLabel("OCSP Check:");        lblOnline.setBounds(40, 70, 180, 20);
		getContentPane().add(lblOnline);
		ocspVerifyLabel = new JLabel("-");               ocspVerifyLabel.setBounds(200, 70, 200, 20);
		getContentPane().add(ocspVerifyLabel);

		JButton closeButton = new JButton("Close");	        closeButton.setBounds(130, 100, 70, 25);
		getContentPane().add(closeButton);
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false); 
			}
		});

		this.setVisible(false);
	}
	public void setOCSPVerifyStatus(String status) {
		ocspVerifyLabel.setText(status);
	}
	public void setCertVerifyStatus(String status) {
		certVerifyLabel.setText(status);
	}
	public void setCRLVerifyStatus(String status){
		crlVerifyLabel.setText(status);
	}
	/**
	 * Checks run in the order certificate, OCSP, CRL, and each sets only its own label.
	 */
	public void start(Room room, CertProfile cert) {
		setVisible(true);
		
		setCertVerifyStatus("Checking ..." );
		setCRLVerifyStatus("Checking ...");
		setOCSPVerifyStatus("Checking ...");

		TrustedPolicyTaker 				tTaker			                = room.getTrustedPolicyTaker();
		SecureOperator                  sOper                           = room.getSecureOperator();
		CRLList                         crlList                         = room.getCRLList();
		
		
		// The inner catch reports an invalid certificate; any other exception from the verify call
		// falls to the outer catch and shows "!Error".
		try {
			try {
			    sOper.certificateVerify(cert);
				setCertVerifyStatus("Verified");
			} catch (CertificateInvalidateException e) {
				setCertVerifyStatus("Not validate");
			}
		} catch (Exception e) {
			setCertVerifyStatus("!Error");
		}

		// An OCSPOperator is built from the room for each call; a verify failure shows "Not
		// validate", any other exception "!Error".
		if(tTaker .isOCSPEnable()) {
			try {
				try {
					OCSPOperator ocspOper	= new OCSPOperator(room);
					
					ocspOper.verify(cert);
						setOCSPVerifyStatus("Verified");
				} catch (CertificateVerifyFailException e) {
						setOCSPVerifyStatus("Not validate");
				}
			} catch (Exception e) {
				setOCSPVerifyStatus("!Error");
			}
		}else
					setOCSPVerifyStatus("Not configured");
		
		if(tTaker.isCRLEnable()){
			try {
				// The CRL is looked up by the certificate's issuer name; a missing CRL and a
				// revoked entry give different labels, and no entry means not revoked.
				CRLProfile crl          = crlList.getProfile(CRLProfile.getCRLIssuerName(cert));
				if(crl                  == null)
					setCRLVerifyStatus("CRL Not avaliable");
				else{
					X509CRLEntry x509Crl    = crl.getRevokedCert(cert);
					if(x509Crl              == null)
						setCRLVerifyStatus("Verified");
					else
						setCRLVerifyStatus("Revoked");
				}
			} catch (Exception e) {
				
			}
		}else
				setCRLVerifyStatus("Not configured");
	}

	/**
	 * Opens the dialog with placeholder statuses and a throwaway owner, without running any
	 * checks.
	 */
	public static void main(String[] args) {
		VerifyDialog dialog = new VerifyDialog(new JDialog());
		dialog.setVisible(true);

		dialog.setCertVerifyStatus("No configered");
		dialog.setOCSPVerifyStatus("No configered");
		dialog.setCRLVerifyStatus("No configered");
	}

	/**
	 * Only windowClosing acts, hiding the dialog; the other callbacks are empty.
	 */
	class WindowAction implements WindowListener {

		public void windowActivated(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

		public void windowClosing(WindowEvent e) {
			setVisible(false);
		}
	}
}
