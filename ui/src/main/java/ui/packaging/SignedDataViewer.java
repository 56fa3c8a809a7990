/*
 * Builds a Swing panel that loads a PKCS#7 signed-data file and shows its decoded content, its
 * signers and the selected signer's signature. It also drives the verify, sign, mail and export
 * actions on that file. Data enters through Load or setSignedData and is kept in signedData;
 * applyData then rebuilds the signer list, decodes the content again with the chosen character set
 * and refreshes the buttons. Selecting a signer fills the signature pane and caches that signer
 * for Verify and Save. All buttons and the charset box share one dispatcher that picks its branch
 * by action command, and buttonStateUpdate enables each action only when the state it needs
 * exists.
 */
package ui.packaging;

import VelnoVia.P7SecurePackager;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import java.util.Base64;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.Packaging.RawSignerInfo;
import th.co.solvero.security.utils.CharsetComboBox;

import ui.TCDSecureSuite;

/**
 * SignedDataViewer is the panel for viewing the content of Signed Data
 * object. The content consists of signer information, encoded data, and
 * signature file in Binary or Base64 encoding.
 */
public class SignedDataViewer extends JPanel {

	private static final long serialVersionUID = -7595608889396555710L;
	private JTextField txtSignedFile = new JTextField(); // PKCS7
	// file
	private JButton btnBrowse = new JButton("Browse"); // Browse
													// a
													// PKCS7
													// signature
													// file
	private JButton btnLoad = new JButton("Load"); // Load
												// a
												// PKCS7
												// signature
												// file
												// for
												// verification
	private JButton btnMail = new JButton("SendMail"); // Send this Data
												// by mail
	private JButton btnSign = new JButton("Sign"); // Sign PKCS7 data
	private JButton btnExport = new JButton("ExportData"); // Export PKCS7 data
																	// to file
	private JButton btnSaveFile = new JButton("FileSave"); // Export PKCS7
																	// object
																	// file
	private JTextArea txtContent = new JTextArea(); // Original data
	private SignerList signerList = new SignerList(); // List of signers
	private CharsetComboBox charsetList = new CharsetComboBox(); // character
																				// set
																				// for
																				// data
																				// decode
																				// when
																				// display
	private JButton btnVerify = new JButton("Verify"); // Verify data with
													// signer
													// information
	private JTextArea txtSignature = new JTextArea(); // Display signature raw data
	private JButton btnSaveSignature = new JButton("Save"); // Export the signature to file.
	/**
	 * Shared with the suite, so each branch that saves resets its filters before showing it.
	 */
	JFileChooser fileChooser;
	/**
	 * Supplies the chooser, the room used by the packager, mail form and Sign, and every dialog.
	 */
	private TCDSecureSuite theSuite = null;
	/**
	 * The object on display; null until Load or setSignedData, and buttonStateUpdate enables the
	 * data actions only once it is set.
	 */
	private RawSignedData signedData;
	/**
	 * Reads, writes, signs and verifies signedData; stays null if its constructor threw in this
	 * panel's constructor.
	 */
	private P7SecurePackager packager;
	/**
	 * Opened by SendMail with the current signedData; stays null if its constructor threw.
	 */
	private MailForm sendmail;

	/**
	 * Uses a null layout, so each setBounds fixes position and size in pixels. The packager and
	 * mail form are created last; if either constructor throws, an error dialog is shown and that
	 * field stays null.
	 */
	public SignedDataViewer(TCDSecureSuite theSuite) {

		super();
		this.theSuite = theSuite;
		this.setBorder(new LineBorder(new java.awt.Color(255, 255, 255), 1,
				false));
		this.setLayout(null);
		this.setFont(new java.awt.Font("sansserif", 0, 10));

		JLabel lblTitle = new JLabel(" XML Signed Data Viewer");
		lblTitle.setBorder(new LineBorder(new java.awt.Color(255, 255, 255), 1,
				false));
		lblTitle.setBounds(10, 10, 760, 30);
		add(lblTitle);

		JLabel lblSignedFile = new JLabel("Signed File: ");
		lblSignedFile.setBounds(20, 60, 120, 20);
		add(lblSignedFile);

		txtSignedFile.setBounds(140, 60, 250, 20);
		txtSignedFile.getDocument().addDocumentListener(new DocumentAction());
		add(txtSignedFile);

		btnBrowse.setBounds(410, 60, 100, 20);
		btnBrowse.addActionListener(new ButtonAction());
		add(btnBrowse);

		btnLoad.setBounds(520, 60, 100, 20);
		btnLoad.addActionListener(new ButtonAction());
		add(btnLoad);

		// Field initialisers have already run, so the components this inner panel places and the
		// buttonStateUpdate call it makes find every control built.
		add(new SignedDataPanel()); // Display data, signer, signature
		btnSign.setBounds(60, 460, 120, 30);
		btnSign.addActionListener(new ButtonAction());
		add(btnSign);

		btnMail.setBounds(190, 460, 120, 30);
		btnMail.addActionListener(new ButtonAction());
		add(btnMail);
		
		btnExport.setBounds(320, 460, 120, 30);
		btnExport.addActionListener(new ButtonAction());
		// The default action command is the button text, ExportData, so it is renamed to match the
		// dispatcher's Export branch; the other buttons keep their labels, such as FileSave and
		// SendMail.
		btnExport.setActionCommand("Export");
		add(btnExport);

		btnSaveFile.setBounds(450, 460, 120, 30);
		btnSaveFile.addActionListener(new ButtonAction());
		add(btnSaveFile);

		JButton btnHelp = new JButton("Help");
		btnHelp.setBounds(580, 460, 120, 30);
		btnHelp.addActionListener(new ButtonAction());
		add(btnHelp);

		fileChooser = theSuite.getFileChosser();

		try {
			packager = new P7SecurePackager(theSuite.getRoom());
		} catch (Exception e) {
			theSuite.showErrorDialog(this,
					"Cannot instantiate PKCS7 secure packager");
		}
		try {
			this.sendmail = new MailForm(theSuite, theSuite.getRoom());
		} catch (Exception e) {
			theSuite.showErrorDialog(this,
					"Cannot instantiate Send mail form");			
		}
	}

	/**
	 * Groups the content, signer and signature views using the outer panel's fields; its child
	 * bounds are relative to this box at (30,100).
	 */
	class SignedDataPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		SignedDataPanel() {

			super();
			this.setLayout(null);

			this.setBorder(new TitledBorder(new LineBorder(new java.awt.Color(
					255, 255, 255), 1, false), "  Signed Data:  "));
			this.setBounds(30, 100, 720, 330);

			txtContent.setBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1,
					false));
			JScrollPane scroll2 = new JScrollPane();
			scroll2.getViewport().add(txtContent);
			scroll2.setBounds(30, 40, 660, 120);
			add(scroll2);

			JLabel lblSigner = new JLabel("Signer : ");
			lblSigner.setBounds(40, 160, 100, 20);
			add(lblSigner);
			JScrollPane scroll1 = new JScrollPane();
			scroll1.getViewport().add(signerList);
			scroll1.setBounds(30, 180, 320, 125);
			add(scroll1);
			btnVerify.setBounds(600, 290, 80, 20);
			btnVerify.addActionListener(new ButtonAction());
			add(btnVerify);


			JLabel lblData = new JLabel("Character set: ");
			lblData.setBounds(40, 20, 120, 20);
			add(lblData);

			charsetList.setBounds(160, 20, 160, 20);
			// Changing the charset fires Refresh, which decodes the content again without
			// reloading the file.
			charsetList.setActionCommand("Refresh");
			charsetList.addActionListener(new ButtonAction());
			add(charsetList);

			JLabel lblSignature = new JLabel("Signatures : ");
			lblSignature.setBounds(360, 160, 100, 20);
			add(lblSignature);

			txtSignature.setBorder(new LineBorder(new java.awt.Color(0, 0, 0),
					1, false));
			JScrollPane scroll3 = new JScrollPane();
			scroll3.getViewport().add(txtSignature);
			scroll3.setBounds(360, 180, 330, 100);
			add(scroll3);

			btnSaveSignature.setBounds(500, 290, 80, 20);
			btnSaveSignature.addActionListener(new ButtonAction());
			add(btnSaveSignature);

			buttonStateUpdate();

		}

	}

	/**
	 * Load also goes through here. It throws if a signer certificate cannot be read or the
	 * selected charset is unsupported.
	 */
	public void setSignedData(RawSignedData signedData)
			throws java.security.cert.CertificateException,
			java.io.UnsupportedEncodingException {
		this.signedData = signedData;
		applyData();
	}

	/**
	 * Order matters: the signer list is rebuilt first, which selects the first signer and fills
	 * the signature pane. The content follows, and only then do the button states read the new
	 * signer and data.
	 */
	private void applyData() throws CertificateException,
			UnsupportedEncodingException {

		// parse signer information and put the result to
		// signer list
		signerList.setData(signedData);
		// show the content
		refreshContent();
		buttonStateUpdate();
	}

	/**
	 * Extracts the signed content into memory and decodes it with the selected charset. An
	 * unsupported charset is rethrown unchanged; any other failure becomes an
	 * IllegalArgumentException with a fixed message, which Load or Refresh then shows.
	 */
	private void refreshContent() throws UnsupportedEncodingException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			packager.getData(signedData, bos);
			txtContent.setText(new String(bos.toByteArray(), charsetList
					.getSelectedCharset().name()));
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"Signed data have some incorect data ...");
		}
	}

	/**
	 * Load needs a non-blank path, and trim makes an all-space path count as empty. Export,
	 * SendMail, Sign and FileSave need signedData, while Verify and Save need a selected signer.
	 */
	public void buttonStateUpdate() {

		btnLoad.setEnabled(txtSignedFile.getText().trim().length() > 0);
		if (signedData != null) {
			btnExport.setEnabled(true);
			btnMail.setEnabled(true);
			btnSign.setEnabled(true);
			btnSaveFile.setEnabled(true);
		} else {
			btnExport.setEnabled(false);
			btnMail.setEnabled(false);
			btnSign.setEnabled(false);
			btnSaveFile.setEnabled(false);
		}
		if (signerList.getSelectedSigner() != null) {
			btnVerify.setEnabled(true);
			btnSaveSignature.setEnabled(true);
		} else {
			btnVerify.setEnabled(false);
			btnSaveSignature.setEnabled(false);
		}
	}

	/**
	 * Re-evaluates the buttons on every edit of the path field, so Load toggles as the user types.
	 */
	class DocumentAction implements DocumentListener {

		public void changedUpdate(DocumentEvent event) {
			buttonStateUpdate();
		}

		public void insertUpdate(DocumentEvent event) {
			buttonStateUpdate();
		}

		public void removeUpdate(DocumentEvent event) {
			buttonStateUpdate();
		}
	}

	/**
	 * Holds one item per signer in the order getSigners returns them; the selection listener
	 * relies on that order to map a row back to a signer.
	 */
	class SignerList extends JList {

		private static final long serialVersionUID = 4046060110972320560L;
		/**
		 * Selected signer cached by SelectAction and cleared by setData.
		 */
		private RawSignerInfo signer;

		SignerList() {

			super(new DefaultListModel());
			this.setBackground(java.awt.Color.white);
			addListSelectionListener(new SelectAction());
		}

		public RawSignerInfo getSelectedSigner() {
			return signer;
		}

		public void setData(RawSignedData signedData)
				throws CertificateException {

			DefaultListModel lm = (DefaultListModel) getModel();
			Iterator iterator = signedData.getSigners();
			lm.clear();
			// The reset comes after clear because any selection event clear fires reports index
			// -1, which matches no signer and would leave the previous one cached.
			signer = null;
			txtSignature.setText("");
			while (iterator.hasNext()) {
				RawSignerInfo rawSignerInfo = (RawSignerInfo) iterator.next();

				CertProfileItem certProfileItem = new CertProfileItem(
								rawSignerInfo.getSignerCertificate());
				lm.addElement(certProfileItem);
			}
			// Selecting row 0 fires SelectAction, which sets signer and the signature text; with
			// no signers JList ignores an index past the model size, so signer stays null.
			this.setSelectedIndex(0);
		}

		class SelectAction implements ListSelectionListener {

			public void valueChanged(ListSelectionEvent e) {

				// Walks getSigners again, counting up to the selected index; selecting the second
				// row gives index 1, so the signer read while cnt is 1 is chosen.
				JList list = (JList) e.getSource();
				int cnt = 0;
				if (signedData != null) {
					Iterator signers = signedData.getSigners();
					while (signers.hasNext()) {
						Object obj = signers.next();
						if (cnt == list.getSelectedIndex()) {
							signer = (RawSignerInfo) obj;
							// get the signature details
							String outSigner = "";
							try {
								outSigner += "Cert SN: "
										+ signer.getSignerCertificate()
												.getSerialNumber() + "\n";
								outSigner += "Issuer: "
										+ signer.getSignerCertificate()
												.getSubjectDN().getSubject()
										+ "\n";
	
								outSigner += "SigningTime: "
										+ signer.getSigningTime() + "\n";
	
								byte[] signatureData = signer.getSignature();
								// MIME Base64 with 76-character lines split by a newline: a
								// 256-byte signature encodes to 344 characters, shown as four full
								// lines and one line of 40.
								Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });
								String strSignature = encoder
										.encodeToString(signatureData);
	
								outSigner += "Signature Data: " + strSignature;
							} catch (ASN1Exception ex) {
								ex.printStackTrace();
							}
							txtSignature.setText(outSigner);
						}
						cnt++;
					}
				}
				// Runs even without data, so Verify and Save follow the selection.
				buttonStateUpdate();
			}

		}

	}

	/**
	 * Every branch tests the command case-insensitively in turn, without else-if, and failures go
	 * to dialogs rather than out to Swing.
	 */
	class ButtonAction implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			System.out.println("Got button command " + e.getActionCommand());

			if (e.getActionCommand().equalsIgnoreCase("Browse")) {
				fileChooser.resetChoosableFileFilters();
				if (fileChooser.showOpenDialog(theSuite) == JFileChooser.APPROVE_OPTION) {
					txtSignedFile.setText(fileChooser.getSelectedFile()
							.getPath());
				}
			}

			// A missing path warns and stops before reading. Otherwise the packager parses the
			// stream and setSignedData displays the result, and any parse or decode error is shown
			// by its message.
			if (e.getActionCommand().equalsIgnoreCase("Load")) {
				try {
					File file = new File(txtSignedFile.getText().trim());
					if (!file.exists()) {
						theSuite
								.showWarningDialog(theSuite,
										"The specific signed file does not exist.");
						return;
					}
					FileInputStream fis = new FileInputStream(file);
					setSignedData(packager.importSignedData(fis));
					fis.close();
				} catch (Exception ex) {
					theSuite.showErrorDialog(theSuite, ex.getMessage());
				}
			}
			
			// Passes the current object to the mail form; the button is enabled only once data is
			// loaded.
			if (e.getActionCommand().equalsIgnoreCase("SendMail")) {
				try {
					sendmail.active(signedData);
				} catch (Exception ex) {
					theSuite.showErrorDialog(theSuite, ex.getMessage());
				}
			}

			// Writes only the extracted content, the bytes txtContent shows before decoding, while
			// FileSave writes the whole signed object.
			if (e.getActionCommand().equalsIgnoreCase("Export")) {

				fileChooser.resetChoosableFileFilters();
				if (fileChooser.showSaveDialog(theSuite) == JFileChooser.APPROVE_OPTION) {
					try {
						FileOutputStream fos = new FileOutputStream(fileChooser
								.getSelectedFile());
						packager.getData(signedData, fos);
						fos.close();
						theSuite.showInformationDialog(theSuite,
						"Data has been exported.");					
					} catch (Exception ex) {
						theSuite.showErrorDialog(theSuite, ex.getMessage());
					}
				}
			}
			
			if (e.getActionCommand().equalsIgnoreCase("FileSave")) {

				fileChooser.resetChoosableFileFilters();
				if (fileChooser.showSaveDialog(theSuite) == JFileChooser.APPROVE_OPTION) {
					try {
						FileOutputStream fos = new FileOutputStream(fileChooser
								.getSelectedFile());
						packager.exportSignedData(signedData, fos);
						fos.close();
					} catch (Exception ex) {
						theSuite.showErrorDialog(theSuite, ex.getMessage());
					}
				}
			}

			if (e.getActionCommand().equalsIgnoreCase("Help")) {
				theSuite.showHelp("Help", "signeddataviewer.html");
			}
			
			// Writes the selected signer's raw signature bytes, not the Base64 text shown in the
			// pane.
			if (e.getActionCommand().equalsIgnoreCase("Save")) {

				fileChooser.resetChoosableFileFilters();
				if (fileChooser.showSaveDialog(theSuite) == JFileChooser.APPROVE_OPTION) {
					RawSignerInfo signer = signerList.getSelectedSigner();
					if (signer != null) {
						try {
							FileOutputStream fout = new FileOutputStream(fileChooser.getSelectedFile());
							fout.write(signer.getSignature());
							fout.close();							
						} catch (Exception ex) {
							theSuite.showErrorDialog(theSuite,
									"Error while save signature file, "
									+ ex.getMessage());
						}
					}
				}
			}
			
			// Charset changes made before any data is loaded are ignored.
			if (e.getActionCommand().equalsIgnoreCase("Refresh")) {
				if (signedData != null)
					try {
						refreshContent();
					} catch (Exception ex) {
						theSuite
								.showErrorDialog(theSuite,
										"Error while change character set,\n"
												+ ex.toString());
					}
			}

			// signerVerify reports failure by throwing, so the success dialog appears only if it
			// returns; the thrown message is appended to the failure text.
			if (e.getActionCommand().equalsIgnoreCase("Verify")) {
				try {
					RawSignerInfo signer = signerList.getSelectedSigner();
					if (signer != null) {
						packager.signerVerify(signedData, signer
								.getSignerCertificate());					
						theSuite.showInformationDialog(theSuite,
							"Signature is verified.");
					}
					else {
						theSuite.showWarningDialog(theSuite,
							"Please select signature in list.");						
					}
				} catch (Exception ex) {
					theSuite.showErrorDialog(theSuite,
							"Signature is not verified.\n" + ex.getMessage());
				}
			}

			// Offers every certificate in the suite's room; with none, options[0] throws and the
			// outer catch shows that error. Cancel returns null and skips signing.
			if (e.getActionCommand().equalsIgnoreCase("Sign")) {
				try {
					// view available certificates
					CertProfile[] certs = theSuite.getRoom().getCertificates();
					ArrayList certList = new ArrayList();
					for (int i = 0; i < certs.length; i++) {
						CertProfileItem certItem = new CertProfileItem(
								certs[i]);
						certList.add(certItem);
					}
					Object[] options = certList.toArray();
					Object cert = JOptionPane.showInputDialog(null,
							"Choose signer's certificate",
							"Available Signer Certificate",
							JOptionPane.INFORMATION_MESSAGE, null, options,
							options[0]);
					if (cert != null) {
						CertProfileItem certProfile = (CertProfileItem) cert;
						packager.sign(signedData, certProfile.getCertProfile());
						// Saving is optional: applyData runs even when the dialog is cancelled or
						// the write fails, so the view is rebuilt from signedData after signing.
						if (fileChooser.showSaveDialog(theSuite) == JFileChooser.APPROVE_OPTION) {
							try {
								FileOutputStream fos = new FileOutputStream(fileChooser
										.getSelectedFile());
								packager.exportSignedData(signedData, fos);
								fos.close();
							} catch (Exception ex) {
								theSuite.showErrorDialog(theSuite, ex.getMessage());
							}
						}
						applyData();
					}
				} catch (Exception ex) {
					theSuite.showErrorDialog(theSuite, ex.getMessage());
				}
			}

		}
	}
}
