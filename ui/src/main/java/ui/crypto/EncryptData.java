/*
 * Swing panel that encrypts the text typed into one text area with an algorithm picked from the
 * manager's encryption set, and shows the ciphertext as Base64 in a second text area. The
 * constructor builds the null-layout widgets, then gets the CryptographicManager from the suite
 * and fills the combo box in the set's order, so the selected index serves as the algorithm id.
 * Encrypt calls doEncryptData, which resets the manager's stored output, encrypts, reads the
 * output back from the manager and encodes it. Each declared checked exception ends up in an error
 * dialog, and Help opens this panel's help page.
 */
package ui.crypto;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.CryptographicManager;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Operation.DataEncryptionFailException;
import th.co.solvero.security.pki.Operation.KeyGenerateFailException;

import ui.TCDSecureSuite;

public class EncryptData extends JPanel {

	private static final long serialVersionUID = -1720711576403877738L;

	/*--------------------------------------------------------
	 * 	Properties Definitions
	 *--------------------------------------------------------*/
	private JLabel lblTitle = null;
	private JPanel pnlParameters = null;
	private JLabel lblEncryptedData = null;
	private JTextArea txtEncryptedData = null;
	private JButton btnEncrypt = null;
	private JButton btnHelp = null;
	private JLabel lblEncryptAlgorithm = null;
	private JComboBox cbxEncryptAlgorithm = null;
	private JLabel lblToBeEncryptedData = null;
	private JTextArea txtToBeEncryptedData = null;
	private TCDSecureSuite theSuite = null;
	/**
	 * Lets the anonymous listeners pass this panel as the dialog parent, since a plain this inside
	 * them is the listener.
	 */
	private final EncryptData thePanel = this;
	private CryptographicManager manager = null;

	/*--------------------------------------------------------
	 * 	Constructor Definitions
	 *--------------------------------------------------------*/

	public EncryptData(TCDSecureSuite theSuite) {
		this.theSuite = theSuite;
		this.setName("Encrypt Data");
		// initialise runs before manager is assigned, which works because initialise never touches
		// the manager; putData needs both the combo box and the manager, so it must come last.
		initialise();
		manager = theSuite.getCryptographicManager();
		putData();
	}

	private void putData() {
		// Items go in set order, so combo index i is entry i of the set; an empty set leaves the
		// box empty and its selected index at -1.
		AlgorithmSet algoSet = manager.getEncryptionAlgorithm();
		for (int i = 0; i < algoSet.size(); i++) {
			AlgorithmProfile algoProfile = (AlgorithmProfile) algoSet.get(i);
			cbxEncryptAlgorithm.addItem(algoProfile.getAlgorithmName());
		}

	}

	private void initialise() {
		this.setBorder(new LineBorder(new Color(255, 255, 255)));
		// Without a layout manager each child is drawn at its setBounds rectangle.
		this.setLayout(null);
		this.setFont(new Font("sansserif", Font.PLAIN, 10));
		this.add(getLblTitle(), getLblTitle().getName());
		this.add(getPnlParameters(), getPnlParameters().getName());
		this.add(getLblEncryptedData(), getLblEncryptedData().getName());

		// The scroll pane, not the text area, gets the bounds and is the child of this panel, so
		// the output area scrolls when the Base64 text grows past 100 pixels.
		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(getTxtEncryptedData());
		scroll.setBounds(80, 350, 660, 100);

		// The text area's name is only a constraint here, which a null layout ignores.
		this.add(scroll, getTxtEncryptedData().getName());
		this.add(getBtnEncrypt(), getBtnEncrypt().getName());
		this.add(getBtnHelp(), getBtnHelp().getName());

	}

	private JButton getBtnHelp() {
		if (btnHelp == null) {
			btnHelp = new JButton("Help");
			btnHelp.setName("btnHelp");
			btnHelp.setBounds(410, 480, 100, 30);
			btnHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					System.out.println("HELP: encryptdata.html");

					// The suite receives a dialog title and the page name of this panel's help.
					theSuite.showHelp("Help", "encryptdata.html");
				}
			});
		}
		return btnHelp;
	}

	public void setToBeEncryptedData(String data) {
		txtToBeEncryptedData.setText(data);
	}

	/**
	 * Valid indexes run from -1 to the item count minus one; JComboBox throws
	 * IllegalArgumentException outside that range.
	 */
	public void setAlgorithmSelectedIndex(int index) {
		cbxEncryptAlgorithm.setSelectedIndex(index);
	}

	private JButton getBtnEncrypt() {
		if (btnEncrypt == null) {
			btnEncrypt = new JButton("Encrypt");
			btnEncrypt.setName("btnEncrypt");
			btnEncrypt.setBounds(290, 480, 100, 30);

			btnEncrypt.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					System.out.println("Encrypt Button");
					// The completion dialog is shown only when doEncryptData returns normally;
					// each catch shows the exception message and prints the stack trace.
					try {
						doEncryptData();
						theSuite.showInformationDialog(thePanel,
								"Encryption is completed.");
					} catch (DataEncryptionFailException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} catch (InvalidKeySpecException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} catch (AlgorithmSupportException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} catch (InvalidKeyException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} catch (KeyGenerateFailException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		return btnEncrypt;
	}

	private JComboBox getCbxEncryptAlgorithm() {
		if (cbxEncryptAlgorithm == null) {
			cbxEncryptAlgorithm = new JComboBox();
			cbxEncryptAlgorithm.setName("cbxEncryptAlgorithm");
			cbxEncryptAlgorithm.setBackground(new Color(255, 255, 255));
			cbxEncryptAlgorithm.setBounds(180, 40, 240, 20);
		}
		return cbxEncryptAlgorithm;
	}

	private JLabel getLblEncryptedData() {
		if (lblEncryptedData == null) {
			lblEncryptedData = new JLabel("Encrypted Data: ");
			lblEncryptedData.setName("lblEncryptedData");
			lblEncryptedData.setBounds(30, 320, 120, 20);
		}
		return lblEncryptedData;
	}

	/**
	 * This label sits inside pnlParameters, so its bounds are relative to that panel and not to
	 * this one.
	 */
	private JLabel getLblEncryptedAlgorithm() {
		if (lblEncryptAlgorithm == null) {
			lblEncryptAlgorithm = new JLabel("Encrypted Algorithm: ");
			lblEncryptAlgorithm.setName("lblEncryptAlgorithm");
			lblEncryptAlgorithm.setBounds(30, 40, 150, 20);
		}
		return lblEncryptAlgorithm;
	}

	private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle = new JLabel(" Plain Data Encryption ");
			lblTitle.setName("lblTitle");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 770, 30);
		}
		return lblTitle;
	}

	private JLabel getLblToBeEncryptedData() {
		if (lblToBeEncryptedData == null) {
			lblToBeEncryptedData = new JLabel("To be encrypted data:");
			lblToBeEncryptedData.setName("lblToBeSignedText");
			lblToBeEncryptedData.setBounds(30, 80, 160, 20);

		}
		return lblToBeEncryptedData;
	}

	private JPanel getPnlParameters() {
		if (pnlParameters == null) {
			pnlParameters = new JPanel();
			pnlParameters.setName("pnlParameters");

			pnlParameters.setLayout(null);
			pnlParameters.setBorder(new TitledBorder(new LineBorder(new Color(0,
					0, 0)), " Parameters: "));
			// Children of this panel are placed relative to its corner: the combo box at (180, 40)
			// inside it appears at (200, 100) on the outer panel.
			pnlParameters.setBounds(20, 60, 750, 250);
			pnlParameters.add(getLblEncryptedAlgorithm(),
					getLblEncryptedAlgorithm().getName());
			pnlParameters.add(getCbxEncryptAlgorithm(), getCbxEncryptAlgorithm()
					.getName());
			pnlParameters.add(getLblToBeEncryptedData(),
					getLblToBeEncryptedData().getName());

			// The input area scrolls in the same way as the output area, and this scroll pane is
			// what goes into pnlParameters.
			JScrollPane scroll = new JScrollPane();
			scroll.getViewport().add(getTxtToBeEncryptedData());
			scroll.setBounds(60, 110, 660, 100);

			pnlParameters
					.add(scroll, getTxtToBeEncryptedData().getName());

		}
		return pnlParameters;
	}

	private JTextArea getTxtEncryptedData() {
		if (txtEncryptedData == null) {
			txtEncryptedData = new JTextArea();

			txtEncryptedData.setName("txtEncryptedData");
			txtEncryptedData.setBorder(new LineBorder(new Color(0, 0, 0)));

		}
		return txtEncryptedData;
	}

	private JTextArea getTxtToBeEncryptedData() {
		if (txtToBeEncryptedData == null) {

			txtToBeEncryptedData = new JTextArea();

			txtToBeEncryptedData.setName("txtToBeSignedText");
			txtToBeEncryptedData.setBorder(new LineBorder(new Color(0, 0, 0)));

		}
		return txtToBeEncryptedData;
	}

	public void doEncryptData() throws DataEncryptionFailException,
			NoSuchAlgorithmException, InvalidKeySpecException, IOException,
			AlgorithmSupportException, InvalidKeyException,
			KeyGenerateFailException {
		
		// The ciphertext is not returned by encryptData but held by the manager and read back with
		// getEncryptedData, so the reset and that read must surround the encryptData call.
		manager.resetEncrypedData();

		String text = txtToBeEncryptedData.getText();
		// String.getBytes with no argument uses the platform default charset, so the same text can
		// yield different bytes on machines set up differently.
		byte[] raw = text.getBytes();

		// The index is the algorithm id because putData kept the set's order; it is -1 when the
		// box is empty.
		int algoId = cbxEncryptAlgorithm.getSelectedIndex();

		manager.encryptData(raw, algoId);

		ByteArrayOutputStream encryptedData = manager.getEncryptedData();

		// The ciphertext is shown in Base64, as Sign Data shows its signature, so the text turns
		// back into the exact ciphertext.
		String encryptedTet = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(encryptedData.toByteArray());

		// Replaces the previous result, so only the latest encryption is shown.
		txtEncryptedData.setText(encryptedTet);

	}

}
