/*
 * Shows a modal, read-only dialog with the details of one certificate profile. The constructor
 * stores the suite and profile, builds the VerifyDialog, lays out every component through lazy
 * getters called from initialise, and then fills the labels from the profile in putData. The
 * getters create each widget once and cache it in a field, so later calls return the same
 * instance. The buttons hand work back to the suite (error, warning and CA register dialogs) or to
 * the VerifyDialog. Closing only hides the dialog.
 */
package ui.ca;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;

/**
 * A dialog class that present the Certificate informations for the certificate service.
 */
public class CSRView extends javax.swing.JDialog {

	private static final long serialVersionUID = -3127847809481879024L;
	private TCDSecureSuite theSuite = null;
	/**
	 * Anonymous listeners below use this field to reach the dialog, because inside an anonymous
	 * class "this" means the listener.
	 */
	final private CSRView theDialog = this;
	private CertProfile profile = null;
	/**
	 * Created in the constructor before initialise, so the Verify listener always finds it set.
	 */
	private VerifyDialog verifyDialog = null;

	//Javax components
	private javax.swing.JButton btnVerify = null;
	private javax.swing.JButton btnUsages = null;
	private javax.swing.JButton btnCATrusting = null;
	private javax.swing.JButton btnClose = null;
	private javax.swing.JLabel lblTitle = null;	
	private javax.swing.JLabel lblUsage = null;
	private javax.swing.JLabel lblIssuedBy = null;
	private javax.swing.JLabel lblIssuedByCommonName = null;
	private javax.swing.JLabel lblIssuedByLocality = null;
	private javax.swing.JLabel lblIssuedByCountry = null;
	private javax.swing.JLabel lblValidity = null;
	private javax.swing.JLabel lblIssueDate = null;
	private javax.swing.JLabel lblExpiresDate = null;
	private javax.swing.JTextArea datUsage = null;
	private javax.swing.JLabel datIssuedByCommonName = null;
	private javax.swing.JLabel datIssuedByLocality = null;
	private javax.swing.JLabel datIssuedByCountry = null;
	private javax.swing.JLabel datIssueDate = null;
	private javax.swing.JLabel datExpireDate = null;
	private javax.swing.JPanel pnlIssuedTo = null;

	/**
	 * The order matters: profile must be stored before initialise, because getPulSubj reads it,
	 * and initialise must run before putData, which writes straight into the cached fields. The
	 * constructor makes the dialog modal but does not show it, so the caller must call
	 * setVisible(true).
	 */
	public CSRView(TCDSecureSuite theSuite, CertProfile profile) {
		super();
		this.theSuite = theSuite;
		this.profile = profile;
		this.verifyDialog = new VerifyDialog(this);

		System.out.println("Profile : " + profile);

		initialise();
		// Show data from profile
		putData();
		setModal(true);
		setLocationRelativeTo(null);
		this.setName("Certificate Viewer");
		
		// The Usages button is still built and placed by initialise but is hidden here, so it
		// never shows.
		btnUsages.setVisible(false);
	}

	/**
	 * Put data to the views
	 */
	private void putData() {
		// These defaults stay in place for any value not read before an ASN1Exception: empty
		// strings and null dates.
		String commonName = "";
		String usage = "";
		String issuerCommonName = "";
		String issuerCountry = "";
		String issuerLocality = "";
		Date issueDateObj = null;
		Date expireDateObj = null;

		// Fields are read one after another, so an exception partway leaves the earlier values
		// filled and the later ones at their defaults.
		try {
			DName dName = profile.getSubjectDN();
			commonName = dName.getCommonName();
			usage = profile.getUsages();
			issueDateObj = profile.getIssueDate();
			expireDateObj = profile.getExpireDate();
			
			DName issuerDName = profile.getIssuerDN();
			issuerCommonName = issuerDName.getCommonName();
			issuerCountry = issuerDName.getCountryName();
			issuerLocality = issuerDName.getLocalityName();
			
		} catch (ASN1Exception e) {
			// After the error dialog, execution falls through and still writes the labels with
			// whatever was gathered.
			theSuite.showErrorDialog(theDialog, e.getMessage());
			
			e.printStackTrace();
		}
		
		// For a subject common name "Jane", the title reads "Jane's Certificate" and replaces the
		// label's initial text.
		lblTitle.setText(commonName + "'s Certificate");
		datUsage.setText(usage);
		
		datExpireDate.setText(TCDSecureSuite.formatDate(expireDateObj));
		datIssueDate.setText(TCDSecureSuite.formatDate(issueDateObj));
		
		datIssuedByCommonName.setText(issuerCommonName);
		datIssuedByCountry.setText(issuerCountry);
		datIssuedByLocality.setText(issuerLocality);
	}

	/**
	 * Initialise method
	 */
	private void initialise() {
		this.setTitle("Certificate Viewer");
		
		this.setSize(640, 600);
		// A null layout means each component is placed only by its own setBounds call, in pixels
		// inside the 640x600 dialog.
		this.getContentPane().setLayout(null);
		this.setFont(new java.awt.Font("sansserif", 0, 10));
		this.getContentPane().add(getLblTitle(), getLblTitle().getName());
		// getLblUsage must be called before getDatUsage on the next line, because the text area
		// copies the label's background.
		this.getContentPane().add(getLblUsage(), getLblUsage().getName());
		this.getContentPane().add(getDatUsage());
		// Adding the panel calls getPulSubj, which reads the profile's subject names and serial
		// number during layout, before putData runs.
		this.getContentPane().add(getPnlIssuedTo(), getPnlIssuedTo().getName());
		
		this.getContentPane().add(getLblIssuedBy(), getLblIssuedBy().getName());
		this.getContentPane().add(getLblIssuedByCommonName(), getLblIssuedByCommonName().getName());
		this.getContentPane().add(getLblIssuedByLocality(), getLblIssuedByLocality().getName());
		this.getContentPane().add(getLblIssuedByCountry(), getLblIssuedByCountry().getName());
		
		this.getContentPane().add(getLblValidity(), getLblValidity().getName());
		this.getContentPane().add(getLblIssueDate(), getLblIssueDate().getName());
		this.getContentPane().add(getLblExpiresDate(), getLblExpiresDate().getName());
		this.getContentPane().add(getDatIssuedByCommonName(), getDatIssuedByCommonName().getName());
		this.getContentPane().add(getDatIssuedByLocality(), getDatIssuedByLocality().getName());
		this.getContentPane().add(getDatIssuedByCountry(), getDatIssuedByCountry().getName());
		
		this.getContentPane().add(getDatIssueDate(), getDatIssueDate().getName());
		this.getContentPane().add(getDatExpiresDate(), getDatExpiresDate().getName());
		this.getContentPane().add(getBtnVerify(), getBtnVerify().getName());
		this.getContentPane().add(getBtnUsages(), getBtnUsages().getName());
		this.getContentPane().add(getBtnCATrusting(), getBtnCATrusting().getName());
		this.getContentPane().add(getBtnClose(), getBtnClose().getName());
	}

	/**
	 * Get Top title label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblTitle() {
		if(lblTitle == null){
			lblTitle = new javax.swing.JLabel("Jane Sample's Certificate");
			lblTitle.setBounds(220, 20, 200, 20);
		}
		return lblTitle;
	}

	/**
	 * Get Usage label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblUsage() {
		if(lblUsage == null){
			lblUsage = new javax.swing.JLabel("Usages :");
			lblUsage.setBounds(40, 40, 150, 25);
		}
		return lblUsage;
	}
	
	/**
	 * Get Usage data text-area
	 * @return {@link javax.swing.JTextArea}
	 */
	private javax.swing.JTextArea getDatUsage() {
		if(datUsage == null){
			datUsage = new JTextArea("Sign, Encrypt");
			// This reads lblUsage directly, so it needs getLblUsage to have run first, or lblUsage
			// is null here.
			datUsage.setBackground(lblUsage.getBackground());
			// Read-only, so the area only displays the usages string from the profile.
			datUsage.setEditable(false);
			datUsage.setBounds(100, 45, 500, 60);
		}
		return datUsage;
	}
	
	/**
	 * Get IssuedBy label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblIssuedBy() {
		if(lblIssuedBy == null){
			lblIssuedBy = new javax.swing.JLabel("Issued By :");
			lblIssuedBy.setBounds(40, 310, 200, 20);
		}
		return lblIssuedBy;
	}

	/**
	 * Get IssuedByCommonName label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblIssuedByCommonName() {
		if(lblIssuedByCommonName == null){
			lblIssuedByCommonName = new javax.swing.JLabel("Common Name (CN):");
			lblIssuedByCommonName.setBounds(60, 330, 200, 20);
		}
		return lblIssuedByCommonName;
	}

	/**
	 * Get IssuedByLocality label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblIssuedByLocality() {
		if(lblIssuedByLocality == null){
			lblIssuedByLocality = new javax.swing.JLabel("Locality");
			lblIssuedByLocality.setBounds(60, 350, 200, 20);
		}
		return lblIssuedByLocality;
	}

	/**
	 * Get IssuedByCountry label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblIssuedByCountry() {
		if(lblIssuedByCountry == null){
			lblIssuedByCountry = new javax.swing.JLabel("Country");
			lblIssuedByCountry.setBounds(60, 370, 200, 20);
		}
		return lblIssuedByCountry;
	}

	/**
	 * Get Validity label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblValidity() {
		if(lblValidity == null){
			lblValidity = new javax.swing.JLabel("Validity:");
			lblValidity.setBounds(40, 410, 200, 20);
		}
		return lblValidity;
	}

	/**
	 * Get IssueDate label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblIssueDate() {
		if(lblIssueDate == null){
			lblIssueDate = new javax.swing.JLabel("Issue date:");
			lblIssueDate.setBounds(60, 430, 200, 20);
		}
		return lblIssueDate;
	}

	/**
	 * Get ExpiresDate label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getLblExpiresDate() {
		if(lblExpiresDate == null){
			lblExpiresDate = new javax.swing.JLabel("Expires date:");
			lblExpiresDate.setBounds(60, 450, 200, 20);
		}
		return lblExpiresDate;
	}

	/**
	 * Get IssuedByCommonName data label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getDatIssuedByCommonName() {
		if(datIssuedByCommonName == null){
			datIssuedByCommonName = new javax.swing.JLabel("TOT CA");
			datIssuedByCommonName.setBounds(200, 330, 200, 20);
		}
		return datIssuedByCommonName;
	}

	/**
	 * Get IssuedByLocality data label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getDatIssuedByLocality() {
		if(datIssuedByLocality == null){
			datIssuedByLocality = new javax.swing.JLabel("BKK");
			datIssuedByLocality.setBounds(200, 350, 200, 20);
		}
		return datIssuedByLocality;
	}

	/**
	 * Get IssuedByCountry data label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getDatIssuedByCountry() {
		if(datIssuedByCountry == null){
			datIssuedByCountry = new javax.swing.JLabel("TH");
			datIssuedByCountry.setBounds(200, 370, 200, 20);
		}
		return datIssuedByCountry;
	}

	/**
	 * Get IssueDate data label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getDatIssueDate() {
		if(datIssueDate == null){
			datIssueDate = new javax.swing.JLabel("12/12/2004");
			datIssueDate.setBounds(200, 430, 200, 20);
		}
		return datIssueDate;
	}

	/**
	 * Get ExpiresDate data label
	 * @return {@link javax.swing.JLabel}
	 */
	private javax.swing.JLabel getDatExpiresDate() {
		if(datExpireDate == null){
			datExpireDate = new javax.swing.JLabel("12/12/2009");
			datExpireDate.setBounds(200, 450, 200, 20);
		}
		return datExpireDate;
	}
	
	/**
	 * Get Issued to panel
	 * @return {@link javax.swing.JPanel}
	 */
	private javax.swing.JPanel getPnlIssuedTo() {
		if(pnlIssuedTo == null){
			pnlIssuedTo = new javax.swing.JPanel();
			// A null layout lets the subject grid inside use its own absolute bounds.
			pnlIssuedTo.setLayout(null);
			pnlIssuedTo.setBorder(new javax.swing.border.TitledBorder(
					new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)),
					" Issued To : "));
			pnlIssuedTo.setBounds(20, 100, 590, 200);
			pnlIssuedTo.add(getPulSubj());
		}
		return pnlIssuedTo;
	}

	private JPanel pulSubj = null;
	/**
	 * Get Subject property container
	 * @return {@link javax.swing.JPanel}
	 */
	private javax.swing.JPanel getPulSubj() {
		if(pulSubj == null){
			// Each entry becomes one row of the grid, split into a name and a value at the first
			// "=".
			String[] subj = profile.getSubjectNames();
			// Zero rows with two columns lets the grid grow to any number of rows. Every entry
			// must therefore add exactly two cells, or the name and value columns shift out of
			// line.
			pulSubj = new JPanel(new GridLayout(0, 2, 10, 0));
			pulSubj.setBounds(20, 20, 350, 170);
			for (int i = 0; i < subj.length; i++) {
				// Entries with no "=" take the else branch: an empty left cell, and the whole text
				// on the right.
				int charIn = subj[i].indexOf("=");
				if(charIn != -1){
					// split drops trailing empty strings, so "CN=" gives only ["CN"] and the
					// empty-value branch is used. "O=a=b" gives three parts, and only "a" is
					// shown.
					String[] vals = subj[i].split("=");
					pulSubj.add(new JLabel(vals[0] + " : ", JLabel.RIGHT));
					if(vals.length > 1 && vals[1] != null)
						pulSubj.add(new JLabel(vals[1]));
					else
						pulSubj.add(new JLabel(""));
				} else {
					pulSubj.add(new JLabel(""));
					pulSubj.add(new JLabel(subj[i]));
				}
			}
			// The serial number is always the last row, after all subject entries.
			pulSubj.add(new JLabel("Serial Number : ", JLabel.RIGHT));
			pulSubj.add(new JLabel(profile.getSerialNumber().toString()));
			
		}return pulSubj;
	}
	
	/**
	 * Get Verify button
	 * @return {@link javax.swing.JButton}
	 */
	private javax.swing.JButton getBtnVerify() {
		if(btnVerify == null){
			btnVerify = new JButton("Verify");
			btnVerify.setBounds(120, 500, 100, 25);
			btnVerify.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					// Passes the suite's current Room and this profile to the VerifyDialog, which
					// does the checking.
					verifyDialog.start(theSuite.getRoom(), profile);
				}
			});
		}
		return btnVerify;
	}
	
	/**
	 * Get CA trusting button
	 * @return {@link javax.swing.JButton}
	 */
	private javax.swing.JButton getBtnCATrusting() {
		if(btnCATrusting == null){
			btnCATrusting = new JButton("CA Trusting");
			btnCATrusting.setBounds(250, 500, 100, 25);
			btnCATrusting.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					try{
						// Looks up the issuing authority in the suite's Room by the name the
						// profile records.
						Room room = theSuite.getRoom();
						Authority authority = room.getAuthority(profile.getAuthorityName());
						// A null result means the Room has no authority under that name, so only a
						// warning is shown.
						if(authority != null){
							System.out.println("CA Trusting for the profile issuer: " + authority.getName());
							theSuite.showCARegisterDialog(authority, false);
						} else {
							theSuite.showWarningDialog(theDialog, "Authority no configered.");
						}
						} catch (ASN1Exception e) {
							theSuite.showErrorDialog(theDialog, e.getMessage());
							e.printStackTrace();
						}
				}
			});
		}
		return btnCATrusting;
	}
	
	/**
	 * Get Close button
	 * @return {@link javax.swing.JButton}
	 */
	private javax.swing.JButton getBtnClose() {
		if(btnClose == null){
			btnClose = new JButton("Close");
			btnClose.setBounds(380, 500, 100, 25);
			btnClose.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					System.out.println("Close from CSRView");
					theDialog.setModal(true);
					// Hiding rather than disposing keeps the dialog and its components, and it
					// releases a caller blocked on the modal setVisible(true).
					theDialog.setVisible(false);
				}
			});
		}
		return btnClose;
	}
	
	/**
	 * Get Usages button
	 * @return {@link javax.swing.JButton}
	 */
	private javax.swing.JButton getBtnUsages() {
		if(btnUsages == null){
			btnUsages = new JButton("Usages");
			// These bounds span 190 to 290 pixels, overlapping the Verify and CA Trusting buttons,
			// but the button is hidden by the constructor.
			btnUsages.setBounds(190, 500, 100, 25);
		}
		return btnUsages;
	}
	
}
