/*
 * Builds a Swing panel that signs text typed by the user. The signer certificate and the algorithm
 * are picked from two combo boxes, each filled from the suite's CryptographicManager. Widgets are
 * made by lazy getters and placed with absolute bounds. The parameter widgets sit inside a titled
 * sub-panel, and the signature output sits in a scrolled text area below it. The Sign button calls
 * doSigning, which resets the manager's signed data, signs the text bytes, and writes the returned
 * signed data into the signature area.
 */
package ui.crypto;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.CryptographicManager;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;

import ui.TCDSecureSuite;

public class Signing extends JPanel {
	
	private static final long serialVersionUID = 3151047799817972778L;
	private JLabel       lblTitle       = null;
	private JPanel		 pnlParameters  = null;
	private JLabel		 lblSignature   = null;
	private JTextArea 	 txtSignature   = null;
	private JButton 	 btnSign 	    = null;
	private JButton      btnHelp        = null;
	private JLabel		 lblSignerCertificate = null;
	private JLabel		 lblSignerAlgorithm   = null;
	private JComboBox     cbxSignerCertificate = null;
	private JComboBox     cbxSignerAlgorithm   = null;
	private JLabel       lblToBeSignedText    = null;
	private JTextArea 	 txtToBeSignedText 	  = null;
	
	/**
	 * Owning window; it supplies the manager and shows the message and help dialogs.
	 */
	private TCDSecureSuite  theSuite = null;
	/**
	 * Lets the anonymous listeners pass this panel to dialog calls, where a bare this would mean
	 * the listener.
	 */
	private final Signing   thePanel = this;
	private CryptographicManager manager = null; 
	
	/**
	 * initialise runs first because it creates both combo boxes through getPnlParameters. The
	 * manager must then be set before putData, which reads from it.
	 */
	public Signing(TCDSecureSuite theSuite) {
		super();
		this.theSuite = theSuite;
		initialise();
		manager = theSuite.getCryptographicManager();
		putData();
	}
	
	/**
	 * The combo box positions track the arrays: certificate combo index i names
	 * certProfileList[i], and algorithm combo index i names algoSet.get(i). doSigning sends these
	 * indexes to the manager as profileId and algoId.
	 */
	private void putData() {
		try {
			CertProfile[] certProfileList = manager.getCertificates();
			for (int i=0; i<certProfileList.length; i++) {
				CertProfile certProfile = certProfileList[i];
				cbxSignerCertificate.addItem(certProfile.getSubjectDN().getCommonName());
			}
		} catch (SecureStoreException e1) {
			theSuite.showErrorDialog(thePanel, e1.getMessage());
			e1.printStackTrace();
		} catch (ASN1Exception e1) {
			theSuite.showErrorDialog(thePanel, e1.getMessage());
			e1.printStackTrace();
		}
		
		// Uses the manager's general algorithm set, which is not the set the encryption panel
		// reads.
		AlgorithmSet algoSet = manager.getAlgorithmSet();
		for (int i=0; i<algoSet.size(); i++) {
			AlgorithmProfile algoProfile = (AlgorithmProfile)algoSet.get(i);
			cbxSignerAlgorithm.addItem(algoProfile.getAlgorithmName());
		}
	}
	
	/**
	 * The signature area sits inside a scroll pane at (80, 350). The text area's name is passed
	 * with the scroll pane, but with the null layout it has no effect on placement.
	 */
	private void initialise() {
		setBorder(new LineBorder(new Color(255, 255, 255)));
		setLayout(null);
		setFont(new Font("sansserif", Font.PLAIN, 10));
		add(getLblTitle(), getLblTitle().getName());
		add(getPnlParameters(), getPnlParameters().getName());
		add(getLblSignature(),  getLblSignature().getName());
		
		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(getTxtSignature());
		scroll.setBounds(80, 350, 660, 100);
		add(scroll, getTxtSignature().getName());
		
		add(getBtnSign(), getBtnSign().getName());
		add(getBtnHelp(), getBtnHelp().getName());
	}
	
	private JButton getBtnHelp() {
		if (btnHelp == null) {
			btnHelp = new JButton();
			btnHelp.setName("btnHelp");
			btnHelp.setText("Help");
			btnHelp.setBounds(410, 480, 100, 30);
			btnHelp.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							System.out.println("HELP: signing.html");
							theSuite.showHelp("Help", "signing.html");
						}
					}
					);
		}
		return btnHelp;
	}

	public void setToBeSignedText(String text) {
		this.txtToBeSignedText.setText(text);
	}
	
	public void setAlgorithmSelectedIndex(int index) {
		this.cbxSignerAlgorithm.setSelectedIndex(index);
	}
	
	/**
	 * The steps run in a fixed order: reset the manager's signed data, sign, then read the signed
	 * data back. The text is turned into bytes with the platform default charset, and the result
	 * is turned back into text the same way. If no item is selected, the index passed is -1. Any
	 * exception propagates before the signature area is written, so the area keeps its old content
	 * on failure.
	 */
	public void doSigning() throws InvalidKeyException, 
								   SecureStoreException, 
								   NoSuchAlgorithmException, 
								   SecureStoreFindingFailException, 
								   SignatureException, 
								   AlgorithmSupportException,
								   IOException {
		manager.resetSignedData();
		// Prepare Data
		String text =  txtToBeSignedText.getText();
		byte[] raw = text.getBytes();
		int profileId = cbxSignerCertificate.getSelectedIndex();
		int algoId = cbxSignerAlgorithm.getSelectedIndex();
		// Sign
		manager.signdata(raw, profileId, algoId);
		
		// Show Signed Data
		ByteArrayOutputStream signedData = manager.getSignedData();
		String signedText = new String(signedData.toByteArray()); 
		this.txtSignature.setText(signedText);
	}
	
	/**
	 * Every checked exception from doSigning gets the same handling: the message goes to an error
	 * dialog and the stack trace goes to the console.
	 */
	private JButton getBtnSign() {
		if (btnSign == null) {
			btnSign = new JButton();
			btnSign.setName("btnSign");
			btnSign.setText("Sign");
			btnSign.setBounds(290, 480, 100, 30);
			btnSign.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							System.out.println("Sign data");
							try {
								doSigning();
								theSuite.showInformationDialog(thePanel, "Signing is completed.");
								System.out.println("Sign Button");
							} catch (InvalidKeyException e) {
								theSuite.showErrorDialog(thePanel, e.getMessage());
								e.printStackTrace();
							} catch (SecureStoreException e) {
								theSuite.showErrorDialog(thePanel, e.getMessage());
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								theSuite.showErrorDialog(thePanel, e.getMessage());
								e.printStackTrace();
							} catch (SecureStoreFindingFailException e) {
								theSuite.showErrorDialog(thePanel, e.getMessage());
								e.printStackTrace();
							} catch (SignatureException e) {
								theSuite.showErrorDialog(thePanel, e.getMessage());
								e.printStackTrace();
							} catch (AlgorithmSupportException e) {
								theSuite.showErrorDialog(thePanel, e.getMessage());
								e.printStackTrace();
							} catch (IOException e) {
								theSuite.showErrorDialog(thePanel, e.getMessage());
								e.printStackTrace();
							}
						}
					}
					);
		}
		return btnSign;
	}
	
	private JComboBox getCbxSignerAlgorithm() {
		if (cbxSignerAlgorithm == null) {
			cbxSignerAlgorithm = new JComboBox();
			cbxSignerAlgorithm.setName("cbxSignerAlgorithm");
			cbxSignerAlgorithm.setBackground(new Color(255, 255, 255));
			cbxSignerAlgorithm.setBounds(150, 50, 240, 20);
		}
		return cbxSignerAlgorithm;
	}
	
	/**
	 * These bounds are relative to pnlParameters, which sits at (20, 60). So the box appears at
	 * (170, 80) within this panel.
	 */
	private JComboBox getCbxSignerCertificate() {
		if (cbxSignerCertificate == null) {
			cbxSignerCertificate = new JComboBox();
			cbxSignerCertificate.setName("cbxSignerCertificate");
			cbxSignerCertificate.setBackground(new Color(255, 255, 255));
			cbxSignerCertificate.setBounds(150, 20, 240, 20);
		}
		return cbxSignerCertificate;
	}
	
	private JLabel getLblSignature() {
		if (lblSignature == null) {
			lblSignature = new JLabel();
			lblSignature.setName("lblSignature");
			lblSignature.setText("Signature: ");
			lblSignature.setBounds(30, 320, 120, 20);
		}
		return lblSignature;
	}

	private JLabel getLblSignerAlgorithm() {
		if (lblSignerAlgorithm == null) {
			lblSignerAlgorithm = new JLabel();
			lblSignerAlgorithm.setName("lblSignerAlgorithm");
			lblSignerAlgorithm.setText("Signer Algorithm: ");
			lblSignerAlgorithm.setBounds(30, 50, 120, 20);
		}
		return lblSignerAlgorithm;
	}
	
	private JLabel getLblSignerCertificate() {
		if (lblSignerCertificate == null) {
			lblSignerCertificate = new JLabel();
			lblSignerCertificate.setName("lblSignerCertificate");
			lblSignerCertificate.setText("Signer Certificate: ");
			lblSignerCertificate.setBounds(30, 20, 120, 20);
		}
		return lblSignerCertificate;
	}
	
	private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle = new JLabel();
			lblTitle.setName("lblTitle");
			lblTitle.setText(" Plain Data Signing ");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 770, 30);
		}
		return lblTitle;
	}
	
	private JLabel getLblToBeSignedText() {
		if (lblToBeSignedText == null) {
			lblToBeSignedText = new JLabel();
			lblToBeSignedText.setName("lblToBeSignedText");
			lblToBeSignedText.setText("To be signed text:");
			lblToBeSignedText.setBounds(30, 80, 120, 20);
		}
		return lblToBeSignedText;
	}
	
	/**
	 * The sub-panel also has a null layout, so each child's bounds count from the sub-panel's
	 * top-left corner. The text to be signed is wrapped in a scroll pane at (60, 110) inside it.
	 */
	private JPanel getPnlParameters() {
		if (pnlParameters == null) {
			pnlParameters = new JPanel();
			pnlParameters.setName("pnlParameters");
			pnlParameters.setLayout(null);
			
			Border titleBorder = new TitledBorder(new LineBorder(new Color(0, 0, 0)), " Parameters: ");
			pnlParameters.setBorder(titleBorder);
			pnlParameters.setBounds(20, 60, 750, 250);
			// Add component
			pnlParameters.add(getLblSignerCertificate(),    getLblSignerCertificate().getName());
			
			pnlParameters.add(getCbxSignerCertificate(), getCbxSignerCertificate().getName());
			
			pnlParameters.add(getLblSignerAlgorithm(), 	getLblSignerAlgorithm().getName());
			pnlParameters.add(getCbxSignerAlgorithm(), 	getCbxSignerAlgorithm().getName());
			
			pnlParameters.add(getLblToBeSignedText(),   getLblToBeSignedText().getName());
			JScrollPane scroll2 = new JScrollPane();
			scroll2.getViewport().add(getTxtToBeSignedText());
			scroll2.setBounds(60, 110, 660, 100);
			pnlParameters.add(scroll2, getTxtToBeSignedText().getName());
		}
		return pnlParameters;
	}
	
	private JTextArea getTxtSignature() {
		if (txtSignature == null) {
			txtSignature = new JTextArea();
			txtSignature.setName("txtSignature");
			txtSignature.setBorder(new LineBorder(new Color(0, 0, 0)));
		}
		return txtSignature;
	}
	
	private JTextArea getTxtToBeSignedText() {
		if (txtToBeSignedText == null) {
			txtToBeSignedText = new JTextArea();
			txtToBeSignedText.setName("txtToBeSignedText");
			txtToBeSignedText.setBorder(new LineBorder(new Color(0, 0, 0)));
		}
		return txtToBeSignedText;
	}
}
