/*
 * Swing panel that takes an algorithm choice, an encrypted source path, a key and an output path,
 * and hands them to the suite's CryptographicManager to decrypt the file. The constructor gets the
 * manager from the suite and builds the null-layout widgets through getters that create each one
 * lazily. It then fills the algorithm combo box from the manager's encryption set, so combo index
 * i names entry i of that set. The Decrypt button validates the fields and calls doDecryptFile,
 * which passes the selected index, not the name, to the manager. The public setters let other code
 * prefill the fields once the constructor has run.
 */
package ui.crypto;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import management.CryptographicManager;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Operation.DataEncryptionFailException;

import ui.TCDSecureSuite;

public class DecryptFile extends JPanel {

	private static final long serialVersionUID = -2980984270583123914L;
	private JLabel lblTitle;
	private JLabel lblEncryptAlgorithm;
	private JLabel lblEncryptedFile;
	private JLabel lblKey;
	private JLabel lblDecryptToFile;
	private JComboBox cbxEncryptAlgorithm;
	private JTextField txtEncryptedFile;
	private JPasswordField pwdKey;
	private JTextField txtDecryptToFile;
	private JButton btnBrowseEncryptedFile;
	private JButton btnBrowseDecryptToFile;
	private JButton btnDecrypt;
	/**
	 * Owning suite window, used as the parent of the file dialogs and to show the warning, error
	 * and information dialogs.
	 */
	private TCDSecureSuite theSuite = null;
	/**
	 * Lets the anonymous listeners name this panel as a dialog parent, since a plain this inside
	 * them refers to the listener.
	 */
	private final DecryptFile thePanel = this;
	private CryptographicManager manager = null;

	public DecryptFile(TCDSecureSuite theSuite) {
		this.theSuite = theSuite;
		this.setName("Decrypt File");
		// The manager must be assigned before putData, which reads the algorithm set from it.
		manager = theSuite.getCryptographicManager();
		// initialise has to run before putData, because putData adds items to cbxEncryptAlgorithm,
		// which getCbxEncryptAlgorithm creates during initialise; the field would otherwise still
		// be null.
		initialise();
		putData();
	}

	private void putData() {
		// Items are added in the set's order, so the combo index equals the set index that
		// doDecryptFile sends as the algorithm id; an empty set leaves the box empty.
		AlgorithmSet algoSet = manager.getEncryptionAlgorithm();
		for (int i = 0; i < algoSet.size(); i++) {
			AlgorithmProfile algoProfile = (AlgorithmProfile) algoSet.get(i);
			cbxEncryptAlgorithm.addItem(algoProfile.getAlgorithmName());
		}

	}

	private void initialise() {
		this.setBorder(new LineBorder(new Color(255, 255, 255)));
		// With no layout manager each child sits exactly at its setBounds rectangle, so a
		// component added without bounds has zero size.
		this.setLayout(null);
		this.setFont(new Font("sansserif", Font.PLAIN, 10));

		// Each getter creates its component on the first call and returns the same instance
		// afterwards, so calling it twice here still adds only one component; the name is passed
		// as a constraint, which a null layout does not use.
		this.add(getLblTitle(), getLblTitle().getName());
		this.add(getLblEncryptAlgorithm(), getLblEncryptAlgorithm().getName());
		this.add(getLblEncryptedFile(), getLblEncryptedFile().getName());
		this.add(getLblKey(), getLblKey().getName());
		this.add(getLblDecryptToFile(), getLblDecryptToFile().getName());
		this.add(getCbxEncryptAlgorithm(), getCbxEncryptAlgorithm().getName());
		this.add(getTxtEncryptedFile(), getTxtEncryptedFile().getName());
		this.add(getpwdKey(), getpwdKey().getName());
		this.add(getTxtDecryptToFile(), getTxtDecryptToFile().getName());
		this.add(getBtnBrowseDecryptToFile(), getBtnBrowseDecryptToFile()
				.getName());
		this.add(getBtnBrowseEncryptFile(), getBtnBrowseEncryptFile().getName());
		this.add(getBtnDecrypt(), getBtnDecrypt().getName());

	}

	private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle = new JLabel(" File Decryption ");
			lblTitle.setName("lblTitle");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 770, 30);
		}
		return lblTitle;
	}

	private JLabel getLblEncryptAlgorithm() {
		if (lblEncryptAlgorithm == null) {
			lblEncryptAlgorithm = new JLabel("Encryption Algorithm:");
			lblEncryptAlgorithm.setBounds(30, 60, 150, 20);
		}
		return lblEncryptAlgorithm;
	}

	private JComboBox getCbxEncryptAlgorithm() {
		if (cbxEncryptAlgorithm == null) {
			cbxEncryptAlgorithm = new JComboBox();
			cbxEncryptAlgorithm.setName("cbxEncryptAlgorithm");
			cbxEncryptAlgorithm.setBackground(new Color(255, 255, 255));
			cbxEncryptAlgorithm.setBounds(180, 60, 200, 20);
		}
		return cbxEncryptAlgorithm;
	}

	private JLabel getLblEncryptedFile() {

		if (lblEncryptedFile == null) {
			lblEncryptedFile = new JLabel("Encrypted file:");
			lblEncryptedFile.setBounds(30, 90, 150, 20);
		}
		return lblEncryptedFile;

	}

	private JTextField getTxtEncryptedFile() {
		if (txtEncryptedFile == null) {
			txtEncryptedFile = new JTextField();

			txtEncryptedFile.setBounds(180, 90, 200, 20);
		}
		return txtEncryptedFile;
	}

	private JButton getBtnBrowseEncryptFile() {
		if (btnBrowseEncryptedFile == null) {

			btnBrowseEncryptedFile = new JButton("Browse");

			btnBrowseEncryptedFile.setBounds(400, 90, 100, 20);
			btnBrowseEncryptedFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Browse Encrypted File");
					JFileChooser fileChooser = new JFileChooser(
							TCDSecureSuite.DEFAULT_DIR);

					// The dialog blocks until it closes; only APPROVE_OPTION changes anything, so
					// Cancel leaves both path fields as they were.
					int returnVal = fileChooser.showOpenDialog(theSuite);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();

						String filename = selectedFile.getPath();
						txtEncryptedFile.setText(selectedFile.getPath());
						// Suggest the output name by stripping the ".enc" suffix
						if (filename.endsWith(".enc")) {
							// For example "/tmp/report.pdf.enc" becomes "/tmp/report.pdf"; a name
							// without the suffix is proposed unchanged, and the Decrypt button
							// then rejects it as identical to the source.
							filename = filename.substring(0, filename.length()
									- ".enc".length());
						}
						// Replaces any output path already entered, even one chosen with the other
						// Browse button.
						txtDecryptToFile.setText(filename);
					} 
				}
			});
		}
		return btnBrowseEncryptedFile;
	}

	private JLabel getLblKey() {
		if (lblKey == null) {
			lblKey = new JLabel("Key:");
			lblKey.setBounds(30, 120, 150, 20);
		}
		return lblKey;
	}

	private JTextField getpwdKey() {
		if (pwdKey == null) {
			pwdKey = new JPasswordField();
			pwdKey.setBounds(180, 120, 200, 20);
		}
		return pwdKey;
	}

	private JLabel getLblDecryptToFile() {
		if (lblDecryptToFile == null) {
			lblDecryptToFile = new JLabel("Decrypt to file:");
			lblDecryptToFile.setBounds(30, 150, 150, 20);
		}
		return lblDecryptToFile;
	}

	private JTextField getTxtDecryptToFile() {
		if (txtDecryptToFile == null) {
			txtDecryptToFile = new JTextField();
			txtDecryptToFile.setBounds(180, 150, 200, 20);
		}
		return txtDecryptToFile;
	}

	private JButton getBtnBrowseDecryptToFile() {
		if (btnBrowseDecryptToFile == null) {
			btnBrowseDecryptToFile = new JButton("Browse");
			btnBrowseDecryptToFile.setBounds(400, 150, 100, 20);
			btnBrowseDecryptToFile.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					System.out.println("Browse Decrypt to File");

					JFileChooser fileChooser = new JFileChooser(
							TCDSecureSuite.DEFAULT_DIR);

					// A save dialog, so a name that does not exist yet can be typed; only the
					// output field is filled.
					int returnVal = fileChooser.showSaveDialog(theSuite);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();

						selectedFile.getName();

						txtDecryptToFile.setText(selectedFile.getPath());
					} 
				}
			});

		}
		return btnBrowseDecryptToFile;
	}

	private JButton getBtnDecrypt() {
		if (btnDecrypt == null) {
			btnDecrypt = new JButton("Decrypt");
			btnDecrypt.setBounds(200, 200, 100, 30);
			btnDecrypt.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					System.out.println("Decrypt");

					// Checks run in order: the source exists, the output is not blank, the output
					// differs from the source, and the key is non-empty or a blank key is
					// confirmed; the first failure shows a dialog and returns without decrypting.
					String encryptedFilename = txtEncryptedFile.getText();
					String decryptToFilename = txtDecryptToFile.getText();
					File encryptedFile = new File(encryptedFilename);

					// File.exists is also true for a directory, so a directory path passes this
					// check.
					if (!encryptedFile.exists()) {
						theSuite.showWarningDialog(thePanel, "The encrypted ["
								+ encryptedFilename
								+ "] does not exist.\n"
								+ "Please choose a file to be decrypted.");
						return;
					}

					if (decryptToFilename.trim().length() == 0) {
						theSuite.showWarningDialog(thePanel,
								 "Please specify an output file.");
						return;
					}

					// The two field texts are compared as exact strings.
					if (decryptToFilename.equals(encryptedFilename)) {
						theSuite.showErrorDialog(thePanel,
								"The output filename cannot be identical with the source");
						return;
					}

					// An empty key leads to a Yes/No prompt; only NO_OPTION returns, so closing
					// the prompt gives CLOSED_OPTION and decryption goes ahead as with Yes.
					if (pwdKey.getPassword().length == 0) {
						int returnValue = JOptionPane
								.showConfirmDialog(null,
										"Are you sure to proceed with blank key?",
										"Key Confirmation",
										JOptionPane.YES_NO_OPTION);
						if (returnValue == JOptionPane.NO_OPTION) {
							return;
						}

					}

					// The completion dialog appears only if doDecryptFile returns normally; either
					// declared exception shows its message in an error dialog instead.
					try {
						// Decrypt Data
						System.out.println("doDecryptFile");
						doDecryptFile();
						theSuite.showInformationDialog(thePanel,
								"Decryption is completed.");

					} catch (DataEncryptionFailException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					} 

				}
			});
		}
		return btnDecrypt;
	}

	public void doDecryptFile() throws DataEncryptionFailException, IOException {
		// The index doubles as the algorithm id because putData filled the box in set order; it is
		// -1 when nothing is selected.
		int algoId = cbxEncryptAlgorithm.getSelectedIndex();

		// getPassword returns a char array, turned into a String because the manager takes the key
		// as a String.
		String key = new String(pwdKey.getPassword());

		String srcFilename = txtEncryptedFile.getText();
		String desFilename = txtDecryptToFile.getText();

		// Both declared exceptions come from this call and go to the caller, which is the Decrypt
		// listener when the button is used.
		manager.decryptFile(algoId, key, srcFilename, desFilename);

	}

	/**
	 * The setters assume the constructor has built the fields and do no validation of their own.
	 */
	public void setEncryptedFile(String filename) {
		txtEncryptedFile.setText(filename);
	}

	public void setKey(String key) {
		pwdKey.setText(key);
	}

	/**
	 * JComboBox.setSelectedIndex accepts -1 up to the item count minus one and throws
	 * IllegalArgumentException for anything outside that range.
	 */
	public void setEncryptionAlgorithm(int index) {
		cbxEncryptAlgorithm.setSelectedIndex(index);
	}

	public void setDecryptToFilename(String filename) {
		txtDecryptToFile.setText(filename);
	}
}
