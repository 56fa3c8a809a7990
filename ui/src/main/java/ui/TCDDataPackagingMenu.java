/*
 * Builds the DataPackaging menu as two captioned groups, one under "XML Secure Packaging" and one
 * under ebXML, and wires the PKCS items to TCDSecureSuite screens for signing, viewing signed
 * data, enveloping and opening enveloped data. The constructor then hides Verify Signature and the
 * whole ebXML group, so only the first caption and four PKCS actions show. setAuthorised and
 * setNotAuthorised switch every action item, hidden ones included, but never the two captions.
 */
package ui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class TCDDataPackagingMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	private JMenuItem mnuPKCS;
	private JMenuItem mnuPKCSSignData;
	private JMenuItem mnuPKCSAddSignature;
	private JMenuItem mnuPKCSVerifySignature;
	private JMenuItem mnuPKCSEnvelopeData;
	private JMenuItem mnuPKCSOpenEnvelopedData;
	private JMenuItem mnuEbXML;
	private JMenuItem mnuEbXMLSignData;
	private JMenuItem mnuEbXMLAddSignature;
	private JMenuItem mnuEbXMLVerifySignature;
	private JMenuItem mnuEbXMLEnvelopeData;
	private JMenuItem mnuEbXMLOpenEnvelopedData;
	private TCDSecureSuite theSuite;

	public TCDDataPackagingMenu(TCDSecureSuite theSuite) {
		super("DataPackaging");
		setMnemonic('D');
		this.theSuite = theSuite;
		instantiateMenuItem();
		// instantiateMenuItem must run first, even though it is declared below them: the listener
		// and layout methods dereference the item fields.
		initialiseListener();
		addMenuItem();
		setNotAuthorised();

		// Visibility and enabled state are independent, so the set methods still toggle these
		// hidden items.
		this.mnuPKCSVerifySignature.setVisible(false);

		this.mnuEbXML.setVisible(false);
		this.mnuEbXMLSignData.setVisible(false);
		this.mnuEbXMLAddSignature.setVisible(false);
		this.mnuEbXMLVerifySignature.setVisible(false);
		this.mnuEbXMLEnvelopeData.setVisible(false);
		this.mnuEbXMLOpenEnvelopedData.setVisible(false);
	}

	public void initialiseListener() {
		// Each PKCS listener logs the choice to standard output and delegates to one
		// TCDSecureSuite screen method.
		this.mnuPKCSSignData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: PKCS Sign Data");
				TCDDataPackagingMenu.this.theSuite.showPKCSSignData();
			}
		});
		this.mnuPKCSAddSignature.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: PKCS Envelope Data");
				// This item is labelled "Signed Data Viewer" and opens the same viewer as the
				// Verify Signature item.
				TCDDataPackagingMenu.this.theSuite.showPKCSSignedDataViewer();
			}
		});
		this.mnuPKCSVerifySignature.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: PKCS Envelope Data");
				TCDDataPackagingMenu.this.theSuite.showPKCSSignedDataViewer();
			}
		});
		this.mnuPKCSEnvelopeData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: PKCS Envelope Data");
				TCDDataPackagingMenu.this.theSuite.showPKCSEnvelopeData();
			}
		});
		this.mnuPKCSOpenEnvelopedData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: PKCS Open Envelope Data");
				TCDDataPackagingMenu.this.theSuite.showPKCSOpenEnvelopeData();
			}
		});
	}

	public void instantiateMenuItem() {
		this.mnuPKCS = new JMenuItem("XML Secure Packaging");
		this.mnuPKCSSignData = new JMenuItem("Sign Data");
		this.mnuPKCSAddSignature = new JMenuItem("Signed Data Viewer");
		this.mnuPKCSVerifySignature = new JMenuItem("Verify Signature");
		this.mnuPKCSEnvelopeData = new JMenuItem("Envelope Data");
		this.mnuPKCSOpenEnvelopedData = new JMenuItem("Open Enveloped Data");

		this.mnuEbXML = new JMenuItem("ebXML Secure Packaging");
		this.mnuEbXMLSignData = new JMenuItem("Sign Data");
		this.mnuEbXMLAddSignature = new JMenuItem("Add Signature");
		this.mnuEbXMLVerifySignature = new JMenuItem("Verify Signature");
		this.mnuEbXMLEnvelopeData = new JMenuItem("Envelope Data");
		this.mnuEbXMLOpenEnvelopedData = new JMenuItem("Open Enveloped Data");
	}

	public void addMenuItem() {
		add(this.mnuPKCS);
		// Plain 8-point Arial and a disabled state make this item a caption that cannot be
		// clicked; the set methods never touch it, so it stays disabled.
		this.mnuPKCS.setFont(new Font("Arial", 0, 8));
		this.mnuPKCS.setEnabled(false);
		add(this.mnuPKCSSignData);

		add(this.mnuPKCSAddSignature);

		add(this.mnuPKCSVerifySignature);

		add(this.mnuPKCSEnvelopeData);
		add(this.mnuPKCSOpenEnvelopedData);

		add(this.mnuEbXML);
		// Same caption treatment for the ebXML group, which the constructor then hides.
		this.mnuEbXML.setFont(new Font("Arial", 0, 8));
		this.mnuEbXML.setEnabled(false);
		add(this.mnuEbXMLSignData);

		add(this.mnuEbXMLAddSignature);

		add(this.mnuEbXMLVerifySignature);

		add(this.mnuEbXMLEnvelopeData);
		add(this.mnuEbXMLOpenEnvelopedData);
	}

	/**
	 * Covers the ten action items of both groups, including those the constructor hid.
	 */
	public void setAuthorised() {
		this.mnuPKCSSignData.setEnabled(true);
		this.mnuPKCSAddSignature.setEnabled(true);
		this.mnuPKCSVerifySignature.setEnabled(true);
		this.mnuPKCSEnvelopeData.setEnabled(true);
		this.mnuPKCSOpenEnvelopedData.setEnabled(true);

		this.mnuEbXMLSignData.setEnabled(true);
		this.mnuEbXMLAddSignature.setEnabled(true);
		this.mnuEbXMLVerifySignature.setEnabled(true);
		this.mnuEbXMLEnvelopeData.setEnabled(true);
		this.mnuEbXMLOpenEnvelopedData.setEnabled(true);
	}

	/**
	 * Exact inverse of setAuthorised; the constructor calls it, so the menu starts with every
	 * action disabled.
	 */
	public void setNotAuthorised() {
		this.mnuPKCSSignData.setEnabled(false);
		this.mnuPKCSAddSignature.setEnabled(false);
		this.mnuPKCSVerifySignature.setEnabled(false);
		this.mnuPKCSEnvelopeData.setEnabled(false);
		this.mnuPKCSOpenEnvelopedData.setEnabled(false);

		this.mnuEbXMLSignData.setEnabled(false);
		this.mnuEbXMLAddSignature.setEnabled(false);
		this.mnuEbXMLVerifySignature.setEnabled(false);
		this.mnuEbXMLEnvelopeData.setEnabled(false);
		this.mnuEbXMLOpenEnvelopedData.setEnabled(false);
	}
}
