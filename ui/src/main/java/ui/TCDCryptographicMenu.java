/*
 * Builds the Cryptographic menu of four items, each opening one TCDSecureSuite screen: sign data,
 * encrypt data, encrypt file and decrypt file. All four start disabled, and setAuthorised and
 * setNotAuthorised switch them together.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class TCDCryptographicMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	private JMenuItem mnuSignData;
	private JMenuItem mnuEncryptData;
	private JMenuItem mnuEncryptFile;
	private JMenuItem mnuDecryptFile;
	private TCDSecureSuite theSuite;

	public TCDCryptographicMenu(TCDSecureSuite theSuite) {
		super("Cryptographic");
		setMnemonic('C');
		this.theSuite = theSuite;
		// Items must be created before listeners are attached and before they are added, so this
		// order cannot change.
		instantiateMenuItem();
		initialiseListener();
		addMenuItem();
		setNotAuthorised();
	}

	public void instantiateMenuItem() {
		this.mnuSignData = new JMenuItem("Sign Data");
		this.mnuEncryptData = new JMenuItem("Encrypt Data");
		this.mnuEncryptFile = new JMenuItem("Encrypt File");
		this.mnuDecryptFile = new JMenuItem("Decrypt File");
	}

	public void initialiseListener() {
		this.mnuSignData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Sign Data");
				TCDCryptographicMenu.this.theSuite.showCryptoSigning();
			}
		});
		this.mnuEncryptData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Encrypt Data");
				TCDCryptographicMenu.this.theSuite.showCryptoEncryptData();
			}
		});
		this.mnuEncryptFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Encrypt File");
				TCDCryptographicMenu.this.theSuite.showCryptoEncryptFile();
			}
		});
		this.mnuDecryptFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Decrypt File");
				TCDCryptographicMenu.this.theSuite.showCryptoDecryptFile();
			}
		});
	}

	public void addMenuItem() {
		add(this.mnuSignData);

		add(this.mnuEncryptData);
		// The separator splits the data actions from the file actions.
		add(new JSeparator());
		add(this.mnuEncryptFile);
		add(this.mnuDecryptFile);
	}

	/**
	 * Enables every item; nothing in this class calls it, so the menu stays disabled until outside
	 * code does.
	 */
	public void setAuthorised() {
		this.mnuSignData.setEnabled(true);
		this.mnuEncryptData.setEnabled(true);
		this.mnuEncryptFile.setEnabled(true);
		this.mnuDecryptFile.setEnabled(true);
	}

	/**
	 * Also called by the constructor, so a new menu starts fully disabled.
	 */
	public void setNotAuthorised() {
		this.mnuSignData.setEnabled(false);
		this.mnuEncryptData.setEnabled(false);
		this.mnuEncryptFile.setEnabled(false);
		this.mnuDecryptFile.setEnabled(false);
	}
}
