/*
 * Builds a Swing panel for encrypting a file. Its inputs are an algorithm picked from a combo box,
 * a source path, a key and an output path. The constructor first builds every widget through lazy
 * getters, then fills the combo box from the suite's CryptographicManager. The combo box index is
 * later passed to the manager as the algorithm id, so combo order must match the manager's
 * algorithm set. The Encrypt button's listener checks the inputs, then calls doEncryptFile and
 * reports success or failure through the suite's dialogs.
 */
package ui.crypto;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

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
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Operation.DataEncryptionFailException;

import ui.TCDSecureSuite;

public class EncryptFile extends JPanel {
	
	private static final long serialVersionUID = -8335261527051256033L;
	private JLabel 	  lblTitle;
	private JLabel 	  lblEncryptAlgorithm;
	private JLabel    lblToBeEncryptedFile;
	private JLabel    lblKey;
	private JLabel    lblSaveToFile;
	private JComboBox  cbxEncryptAlgorithm;
	private JTextField    txtToBeEncryptedFile;
	private JPasswordField    pwdKey;
	private JTextField    txtSaveToFile;
	private JButton   btnBrowseToBeEncryptFile;
	private JButton   btnBrowseSaveToFile;
	private JButton   btnEncrypt;
	
	/**
	 * Owning window; it supplies the manager and parents the file choosers and message dialogs.
	 */
	private TCDSecureSuite theSuite = null;
	/**
	 * Lets the anonymous listeners pass this panel to dialog calls, where a bare this would mean
	 * the listener.
	 */
	private final EncryptFile   thePanel = this;
	private CryptographicManager manager = null; 
	
	/**
	 * The manager must be fetched before putData runs, and initialise must run before it too,
	 * because putData adds items to the combo box that initialise creates.
	 */
	public EncryptFile(TCDSecureSuite theSuite) {
		super();
		this.theSuite = theSuite;
		setName("Encrypt File");
		this.manager = theSuite.getCryptographicManager();
		initialise();
		putData();
	}
	
	/**
	 * Adds algorithm names in the set's own order, so combo index i names algoSet.get(i). That
	 * match is what makes the index sent by doEncryptFile meaningful. An empty set leaves the
	 * combo box empty and its selected index at -1.
	 */
	private void putData() {
		AlgorithmSet algoSet = this.manager.getEncryptionAlgorithm();
		for (int i=0; i<algoSet.size(); i++) {
			AlgorithmProfile algoProfile = (AlgorithmProfile)algoSet.get(i);
			cbxEncryptAlgorithm.addItem(algoProfile.getAlgorithmName());
		}
	}

	public void setToBeEncryptedFile (String filename) {
		this.txtToBeEncryptedFile.setText(filename);
	}
	
	public void setKey (String key) {
		this.pwdKey.setText(key);
	}
	
	public void setSaveToFile (String filename) {
		this.txtSaveToFile.setText(filename);
	}
	
	/**
	 * JComboBox rejects an index below -1 or at or past its item count with an
	 * IllegalArgumentException.
	 */
	public void setEncryptionAlgorithm (int index) {
		this.cbxEncryptAlgorithm.setSelectedIndex(index);
	}
	
	/**
	 * Reads the current widget values and hands them straight to the manager; it does no checks of
	 * its own. The Encrypt button's listener does the checking before calling it. The key is
	 * copied from the password field's char array into a String. Any failure from the manager
	 * propagates to the caller unchanged.
	 */
	public void doEncryptFile() throws DataEncryptionFailException, NoSuchAlgorithmException, InvalidKeySpecException, IOException, AlgorithmSupportException {
		int algoId = cbxEncryptAlgorithm.getSelectedIndex();
		String key = new String(pwdKey.getPassword());
		String srcFilename = txtToBeEncryptedFile.getText();
		String desFilename = txtSaveToFile.getText();
		manager.encryptFile(algoId, key, srcFilename, desFilename);
	}

	/**
	 * Uses a null layout, so each child is placed only by the bounds its getter sets. The name
	 * passed with add is handed to no layout manager and does not affect placement. Some getters
	 * set no name, so getName returns null for those widgets.
	 */
	private void initialise() {
		setBorder(new LineBorder(new Color(255, 255, 255)));
		setLayout(null);
		setFont(new Font("sansserif", Font.PLAIN, 10));
		
		add(getLblTitle(),  getLblTitle().getName());
		
		add(getLblEncryptAlgorithm(),  getLblEncryptAlgorithm().getName());
		add(getLblToBeEncryptedFile(), getLblToBeEncryptedFile().getName());
		add(getLblKey(),getLblKey().getName());
		add(getLblSaveToFile(),getLblSaveToFile().getName());
		
		add(getCbxEncryptAlgorithm(), 		 getCbxEncryptAlgorithm().getName());
		add(getTxtToBeEncryptedFile(), 		getTxtToBeEncryptedFile().getName());
		add(getpwdKey(),getpwdKey().getName());
		add(getTxtSaveToFile(), 		getTxtSaveToFile().getName());
		
		add(getBtnBrowseSaveToFile(), getBtnBrowseSaveToFile().getName());
		add(getBtnBrowseToBeEncryptFile(), getBtnBrowseToBeEncryptFile().getName());
		add(getBtnEncrypt(),getBtnEncrypt().getName());
	}
	
	/**
	 * Each getter builds its widget on first call and returns the same instance after that.
	 * Calling one twice in an add statement therefore yields a single component.
	 */
	private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle = new JLabel();
			lblTitle.setText(" File Encryption ");
			lblTitle.setName("lblTitle");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 770, 30);
		}
		return lblTitle;
	}

	private JLabel getLblEncryptAlgorithm() {
		if (lblEncryptAlgorithm == null) {
			lblEncryptAlgorithm = new JLabel();
			lblEncryptAlgorithm.setText("Encryption Algorithm:");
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
	
	private JLabel getLblToBeEncryptedFile() {
		if (lblToBeEncryptedFile == null) {
			lblToBeEncryptedFile = new JLabel();
			lblToBeEncryptedFile.setText("To be encrypted file:");
			lblToBeEncryptedFile.setBounds(30, 90, 150, 20);
		}
		return lblToBeEncryptedFile;
	}

	private JTextField getTxtToBeEncryptedFile() {
		if (txtToBeEncryptedFile == null) {
			txtToBeEncryptedFile = new JTextField();
			txtToBeEncryptedFile.setBounds(180, 90, 200, 20);
		}
		return txtToBeEncryptedFile;
	}
	
	/**
	 * Choosing a source file also proposes an output path by adding ".enc" to it, so
	 * /data/report.txt gives /data/report.txt.enc. A choice made later with the other Browse
	 * button replaces that proposal.
	 */
	private JButton getBtnBrowseToBeEncryptFile() {
		if (btnBrowseToBeEncryptFile == null) {
			btnBrowseToBeEncryptFile = new JButton();
			btnBrowseToBeEncryptFile.setText("Browse");
			btnBrowseToBeEncryptFile.setBounds(400, 90, 100, 20);
			btnBrowseToBeEncryptFile.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							System.out.println("Browse To Be Encrypted File");
							JFileChooser fileChooser = new JFileChooser(TCDSecureSuite.DEFAULT_DIR);
							int returnVal = fileChooser.showOpenDialog(theSuite);
							// Cancelling or closing the chooser leaves both text fields unchanged.
							if(returnVal == JFileChooser.APPROVE_OPTION) {
								File selectedFile = fileChooser.getSelectedFile();
								String filename = selectedFile.getName();
								txtToBeEncryptedFile.setText(selectedFile.getPath());
								txtSaveToFile.setText(selectedFile.getPath()+".enc");
							}
						}
					}
					);
		}
		return btnBrowseToBeEncryptFile;
	}

	private JLabel getLblKey() {
		if (lblKey == null) {
			lblKey = new JLabel();
			lblKey.setText("Key:");
			lblKey.setBounds(30, 120, 150, 20);
		}
		return lblKey;
	}
	
	/**
	 * Declared as a JTextField, but the field holds a JPasswordField, which is a subclass, so the
	 * masked field is what gets added.
	 */
	private JTextField getpwdKey() {
		if (pwdKey == null) {
			pwdKey = new JPasswordField();
			pwdKey.setBounds(180, 120, 200, 20);
		}
		return pwdKey;
	}
	
	private JLabel getLblSaveToFile() {
		if (lblSaveToFile == null) {
			lblSaveToFile = new JLabel();
			lblSaveToFile.setText("Save to file:");
			lblSaveToFile.setBounds(30, 150, 150, 20);
		}
		return lblSaveToFile;
	}
	
	private JTextField getTxtSaveToFile() {
		if (txtSaveToFile == null) {
			txtSaveToFile = new JTextField();
			txtSaveToFile.setBounds(180, 150, 200, 20);
		}
		return txtSaveToFile;
	}
	
	/**
	 * Uses a save dialog and sets only the output path; the source path is not touched.
	 */
	private JButton getBtnBrowseSaveToFile() {
		if (btnBrowseSaveToFile == null) {
			btnBrowseSaveToFile = new JButton();
			btnBrowseSaveToFile.setText("Browse");
			btnBrowseSaveToFile.setBounds(400, 150, 100, 20);
			btnBrowseSaveToFile.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							System.out.println("Browse Save to File");
							JFileChooser fileChooser = new JFileChooser(TCDSecureSuite.DEFAULT_DIR);
							int returnVal = fileChooser.showSaveDialog(theSuite);
							if(returnVal == JFileChooser.APPROVE_OPTION) {
								File selectedFile = fileChooser.getSelectedFile();
								String filename = selectedFile.getName();
								txtSaveToFile.setText(selectedFile.getPath());
							}
						}
					}
					);
		}
		return btnBrowseSaveToFile;
	}

	/**
	 * The listener checks the inputs in a fixed order and stops at the first failure. The checks
	 * are: source exists, output not blank, output differs from source, and an empty key is
	 * confirmed.
	 */
	private JButton getBtnEncrypt() {
		if (btnEncrypt == null) {
			btnEncrypt = new JButton();
			btnEncrypt.setText("Encrypt");
			btnEncrypt.setBounds(200, 200, 100, 30);
			btnEncrypt.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							System.out.println("Encrypt");
							// Validate!
							String toBeEncryptedFilename = txtToBeEncryptedFile.getText();
							String saveToFilename = txtSaveToFile.getText();
							File toBeEncryptedFile = new File(toBeEncryptedFilename);
							// File.exists is also true for a directory, so a directory path passes
							// this check.
							if (!toBeEncryptedFile.exists()) {
								theSuite.showWarningDialog(thePanel, "To be encrypted ["+toBeEncryptedFilename+"] does not exist.\nPlease choose a file to be encrypted.");
								return;
							}
							// Trimming makes a path of only spaces count as blank. The text that
							// is compared and used later is still the untrimmed value.
							if (saveToFilename.trim().length()==0) {
								theSuite.showWarningDialog(thePanel, "Please specify an output file.");
								return;
							}
							// Compares the two strings exactly, character for character.
							if (saveToFilename.equals(toBeEncryptedFilename)) {
								theSuite.showErrorDialog(thePanel, "The output filename cannot be identical with the source");
								return;
							}
							// Check whether there is no key... then allow...
							if (pwdKey.getPassword().length == 0) {
								int returnValue = JOptionPane.showConfirmDialog(null, "Are you sure to proceed with blank key?", "Key Confirmation", JOptionPane.YES_NO_OPTION);
								// Only an explicit Yes goes ahead; No, or closing the dialog, ends
								// the action without encrypting.
								if (returnValue != JOptionPane.YES_OPTION) {
									return;
								}
							}
							// Each checked exception from doEncryptFile gets the same handling:
							// its message goes to an error dialog and its stack trace goes to the
							// console. The success dialog shows only when no exception is thrown.
							try {
								System.out.println("doEncryptFile");
								doEncryptFile();
								theSuite.showInformationDialog(thePanel, "Encryption is completed.");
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
							}
						}
					}
					);
		}
		return btnEncrypt;
	}
}
