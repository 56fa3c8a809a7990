/*
 * Shows an editable form of the eight subject name attributes, prefilled from the suite's room
 * owner profile, and turns it into a certificate signing request profile. The constructor builds
 * every component through lazy getters and places it at fixed bounds on null layouts, then putData
 * fills the text fields. putData must run after the subject panel is built, because that is when
 * the text fields come into being. generateCSR reads the fields, asks the suite's
 * CertificateManager for an offline-generated profile, and records it in csrProfile and in the
 * generation number label. The visible Generate button (the relabelled Save to File button)
 * generates and then exports, while Online Send reuses whatever profile csrProfile holds at the
 * time.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.CertificateManager;

import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertificationRequestException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotInitializedException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.RoomOperationException;
import th.co.solvero.security.pki.NameValueInvalidException;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;

/**
 * Every child has explicit bounds and nothing reflows, so moving one control means editing its
 * setBounds call and those of the controls that share its row or column.
 */
public class CertificateRequest extends JPanel {
	
	/**
	 * Self reference for the anonymous ActionListeners, where "this" would mean the listener;
	 * dialogs are parented on this panel through it.
	 */
	private final CertificateRequest thePanel = this;
	
	private static final long serialVersionUID = 1L;
	
	private JButton btnGenerate = null;
	
	private JButton btnSaveToFile = null;
	
	private JButton btnOnlineSend = null;
	
	private JButton btnHelp = null;
	
	private JLabel lblGenerationNo = null;
	
	private JLabel lblGenerationNoData = null;
	
	private JLabel lblCertificateRequest = null;
	
	private JLabel lblCommonName = null;
	
	private JLabel lblOrganization = null;
	
	private JLabel lblOrganizationUnit = null;
	
	private JLabel lblStreetAddress = null;
	
	private JLabel lblProvince = null;
	
	private JLabel lblLocality = null;
	
	private JLabel lblCountry = null;
	
	private JLabel lblEmailAddress = null;
	
	private JPanel pnlCsrSubjectName = null;
	
	private JTextField txtCommonName = null;
	
	private JTextField txtOrganization = null;
	
	private JTextField txtOrganizationUnit = null;
	
	private JTextField txtStreetAddress = null;
	
	private JTextField txtProvince = null;
	
	private JTextField txtLocality = null;
	
	private JTextField txtCountry = null;
	
	private JTextField txtEmailAddress = null;
	
	private TCDSecureSuite theSuite = null;
	
	/**
	 * Serial number of the last generated profile, copied from csrProfile.getSN(); null until a
	 * generation succeeds.
	 */
	private String csrSN = null;
	
	/**
	 * Most recent profile from generateCSR, which Online Send reads. A generation that throws
	 * leaves the earlier profile here, because the assignment happens only after
	 * requestOfflineGenerate returns.
	 */
	private CSRProfile csrProfile = null;
	
	/**
	 * Becomes true once generateCSR has completed without throwing.
	 */
	private boolean isGenerated = false;
	
	/**
	 * Creates the certificate request panel for the given suite
	 */
	public CertificateRequest(TCDSecureSuite theSuite) {
		super();
		// Assigned before initialise because putData calls theSuite.getRoom(); with a null suite
		// construction would stop there with a NullPointerException.
		this.theSuite = theSuite;
		initialise();
	}
	
	/**
	 * This method initialises this
	 */
	private void initialise() {
		setBorder(new LineBorder(new Color(255, 255, 255)));
		// Null layout: components keep their setBounds positions and sizes whatever the panel's
		// size.
		setLayout(null);
		setName("Certificate Request");
		setFont(new Font("sansserif", Font.PLAIN, 10));
		// Each getter creates its component only on the first call, so calling it twice here
		// yields one instance; with a null layout the name passed as constraint plays no part in
		// placement.
		add(getBtnGenerate(), getBtnGenerate().getName());
		add(getBtnSaveToFile(), getBtnSaveToFile().getName());
		add(getBtnOnlineSend(), getBtnOnlineSend().getName());
		add(getBtnHelp(), getBtnHelp().getName());
		// Building the subject panel also creates the eight text fields that putData writes into,
		// so this add must come before putData.
		add(getPnlCsrSubjectName(), getPnlCsrSubjectName().getName());
		add(getLblGenerationNo(), getLblGenerationNo().getName());
		add(getLblGenerationNoData(), getLblGenerationNoData().getName());
		add(getLblCertificateRequest(), getLblCertificateRequest().getName());
		
		// Reads the owner profile of the suite's room. A null room, owner or DName makes
		// construction fail with a NullPointerException.
		putData();
		
		// Keeps the prefilled subject open to edits, so the user can change any attribute before
		// generating.
		txtCommonName.setEditable(true);
		txtOrganization.setEditable(true);
		txtOrganizationUnit.setEditable(true);
		txtStreetAddress.setEditable(true);
		txtProvince.setEditable(true);
		txtLocality.setEditable(true);
		txtCountry.setEditable(true);
		txtEmailAddress.setEditable(true);
		
		// The Generate button stays built and wired but hidden; generation is reached through the
		// relabelled Save to File button, which generates on every click before exporting.
		btnGenerate.setVisible(false); // Hide 'Generate'
		btnSaveToFile.setText("Generate"); // 'Save to File' button takes over generation
	}
	
	/**
	 * Copies eight attributes of the room owner's distinguished name into their text fields.
	 * JTextField.setText with a null value leaves the field empty, so attributes the DName lacks
	 * just show blank.
	 */
	private void putData() {
		Room room = theSuite.getRoom();
		
		AgentProfile profile = room.getOwner();
		
		DName dName = profile.getDName();
		
		String commonName = dName.getValue(DName.commonName);
		String org = dName.getValue(DName.organizationName);
		String orgUnit = dName.getValue(DName.organizationalUnitName);
		String street = dName.getValue(DName.streetAddressName);
		String province = dName.getValue(DName.stateOrProvinceName);
		String locality = dName.getValue(DName.localityName);
		String country = dName.getValue(DName.countryName);
		String email = dName.getValue(DName.emailAddressName);
		
		txtCommonName.setText(commonName);
		txtOrganization.setText(org);
		txtOrganizationUnit.setText(orgUnit);
		txtStreetAddress.setText(street);
		txtProvince.setText(province);
		txtLocality.setText(locality);
		txtCountry.setText(country);
		txtEmailAddress.setText(email);
	}

	/**
	 * This method initialises btnGenerate	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnGenerate() {
		// Lazy getter: the null check builds and wires the button once, and every later call
		// returns that same instance.
		if (btnGenerate == null) {
			btnGenerate = new JButton();
			btnGenerate.setName("btnGenerate");
			btnGenerate.setText("Generate");
			// Buttons share the row at y=350, each 120 wide with a 20 pixel gap: 80+120+20 gives
			// 220 for the next one, then 360 and 500.
			btnGenerate.setBounds(80, 350, 120, 30);
			
			btnGenerate.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					System.out.println("Generate....");
					
					try {
						// Each of the four checked exceptions is shown in an error dialog with its
						// message, so none of them escapes to the event dispatch thread.
						generateCSR();
					} catch (NameValueInvalidException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					} catch (RoomOperationException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					} catch (CertificationRequestException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					} catch (AgentProfileNotInitializedException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					}
				}
			});
			
		}
		return btnGenerate;
	}
	
	/**
	 * Builds the subject from the current field texts, passed as they stand, empty strings
	 * included. The DName constructor takes them in its own order (common name, country, locality,
	 * unit, organisation, province, street, email), not the on-screen order, so any change here
	 * must follow that signature. csrProfile, csrSN, the label and isGenerated change only after
	 * requestOfflineGenerate returns. If anything throws, all four keep their earlier values.
	 */
	public CSRProfile generateCSR() throws NameValueInvalidException, 
			RoomOperationException, 
			CertificationRequestException,
			AgentProfileNotInitializedException {
		
		DName subj = new DName(
				txtCommonName.getText(), 
				txtCountry.getText(), 
				txtLocality.getText(), 
				txtOrganizationUnit.getText(), 
				txtOrganization.getText(), 
				txtProvince.getText(), 
				txtStreetAddress.getText(), 
				txtEmailAddress.getText()
				);

		CertificateManager manager = theSuite.getCertificateManager();
		csrProfile = manager.requestOfflineGenerate(subj);
		
		csrSN = csrProfile.getSN();
		// Replaces the "Not generated yet" text, or the serial from an earlier generation, with
		// the new serial number.
		lblGenerationNoData.setText(csrSN);
		isGenerated = true;
		
		return csrProfile;
		
	}

	/**
	 * This method initialises btnSaveToFile	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSaveToFile() {
		if (btnSaveToFile == null) {
			btnSaveToFile = new JButton();
			btnSaveToFile.setName("btnSaveToFile");
			btnSaveToFile.setText("Save to File");
			btnSaveToFile.setBounds(220, 350, 120, 30);
			
			btnSaveToFile.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					
					try {
						// Every click generates a new profile from the fields as they are now, so
						// edits made since the last click are in the exported request.
						csrProfile = generateCSR();
						// Reached only when generation succeeded, so the export dialog receives
						// the profile just built from the current fields.
						theSuite.showCSRExport(csrProfile);
					} catch (NameValueInvalidException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					} catch (RoomOperationException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					} catch (CertificationRequestException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					} catch (AgentProfileNotInitializedException e1) {
						theSuite.showErrorDialog(thePanel, e1.getMessage());
					}
					
				}
			});
		}
		return btnSaveToFile;
	}

	/**
	 * This method initialises btnOnlineSend	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOnlineSend() {
		if (btnOnlineSend == null) {
			btnOnlineSend = new JButton();
			btnOnlineSend.setName("btnOnlineSend");
			btnOnlineSend.setText("Online Send");
			btnOnlineSend.setBounds(360, 350, 120, 30);
			
			btnOnlineSend.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					
					// csrProfile stays null until a generation succeeds. The guard stops
					// showCSROnlineSend from receiving null and tells the user to generate first;
					// the \n splits the warning into two lines.
					if (csrProfile == null) {
						theSuite.showWarningDialog(thePanel, "CSR Profile is empty.\nPlease generate CSR profile.");
						return;
					}
					
					// Sends the last generated profile, so field edits made after that generation
					// are not in the request.
					theSuite.showCSROnlineSend(csrProfile);
				}
			});
		}
		return btnOnlineSend;
	}

	/**
	 * This method initialises btnHelp	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnHelp() {
		if (btnHelp == null) {
			btnHelp = new JButton();
			btnHelp.setName("btnHelp");
			btnHelp.setText("Help");
			btnHelp.setBounds(500, 350, 120, 30);
			
			btnHelp.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent evt) { 
					System.out.println("HELP: certificaterequest.html");
					// Opens the help page certificaterequest.html under the title "Help".
					theSuite.showHelp("Help", "certificaterequest.html");
				} 
			});
		}
		return btnHelp;
	}

	/**
	 * This method initialises lblCertificateRequest	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblCertificateRequest() {
		if (lblCertificateRequest == null) {
			lblCertificateRequest = new JLabel();
			lblCertificateRequest.setName("lblCertificateRequest");
			// The leading spaces inset the heading text from the label's white line border.
			lblCertificateRequest.setText("  Certificate Signing Request (CSR Generate)");
			lblCertificateRequest.setHorizontalTextPosition(SwingConstants.LEFT);
			lblCertificateRequest.setVerticalTextPosition(SwingConstants.CENTER);
			lblCertificateRequest.setBorder(new LineBorder(new Color(255, 255, 255)));
			// At y=10 with height 30 the heading ends at 40, above the generation number row at
			// y=50.
			lblCertificateRequest.setBounds(10, 10, 760, 30);
		}
		return lblCertificateRequest;
	}

	/**
	 * This method initialises lblCommonName	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblCommonName() {
		if (lblCommonName == null) {
			lblCommonName = new JLabel();
			lblCommonName.setName("lblCommonName");
			// The asterisk is only label text; generateCSR passes an empty common name on like any
			// other field.
			lblCommonName.setText("* Common Name :");
			// Labels sit at x=50 and are 150 wide, ending at x=200 where the text fields begin.
			// Rows step by 25 from y=25 to y=200, and each label shares its y with its field.
			lblCommonName.setBounds(50, 25, 150, 25);
		}
		return lblCommonName;
	}

	/**
	 * This method initialises lblOrganization	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblOrganization() {
		if (lblOrganization == null) {
			lblOrganization = new JLabel();
			lblOrganization.setName("lblOrganization");
			lblOrganization.setText("Organization :");
			lblOrganization.setBounds(50, 50, 150, 25);
		}
		return lblOrganization;
	}

	/**
	 * This method initialises lblOrganizationUnit	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblOrganizationUnit() {
		if (lblOrganizationUnit == null) {
			lblOrganizationUnit = new JLabel();
			lblOrganizationUnit.setName("lblOrganizationUnit");
			lblOrganizationUnit.setText("Organization Unit :");
			lblOrganizationUnit.setBounds(50, 75, 150, 25);
		}
		return lblOrganizationUnit;
	}

	/**
	 * This method initialises lblStreetAddress	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblStreetAddress() {
		if (lblStreetAddress == null) {
			lblStreetAddress = new JLabel();
			lblStreetAddress.setName("lblStreetAddress");
			lblStreetAddress.setText("Street Address :");
			lblStreetAddress.setBounds(50, 100, 150, 25);
		}
		return lblStreetAddress;
	}

	/**
	 * This method initialises lblProvince	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblProvince() {
		if (lblProvince == null) {
			lblProvince = new JLabel();
			lblProvince.setName("lblProvince");
			lblProvince.setText("Province :");
			lblProvince.setBounds(50, 125, 150, 25);
		}
		return lblProvince;
	}

	/**
	 * This method initialises lblLocality	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblLocality() {
		if (lblLocality == null) {
			lblLocality = new JLabel();
			lblLocality.setName("lblLocality");
			// Despite the "Province Code" wording, this row's field is filled from localityName
			// and passed to DName as the locality.
			lblLocality.setText("Locality/Province Code :");
			lblLocality.setBounds(50, 150, 150, 25);
		}
		return lblLocality;
	}

	/**
	 * This method initialises lblCountry	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblCountry() {
		if (lblCountry == null) {
			lblCountry = new JLabel();
			lblCountry.setName("lblCountry");
			lblCountry.setText("Country :");
			lblCountry.setBounds(50, 175, 150, 25);
		}
		return lblCountry;
	}

	/**
	 * This method initialises lblEmailAddress	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblEmailAddress() {
		if (lblEmailAddress == null) {
			lblEmailAddress = new JLabel();
			lblEmailAddress.setName("lblEmailAddress");
			lblEmailAddress.setText("eMail Address :");
			lblEmailAddress.setBounds(50, 200, 150, 25);
		}
		return lblEmailAddress;
	}

	/**
	 * This method initialises pnlCsrSubjectName	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCsrSubjectName() {
		if (pnlCsrSubjectName == null) {
			pnlCsrSubjectName = new JPanel();
			pnlCsrSubjectName.setName("pnlCsrSubjectName");
			// The white line border and its title frame the eight label and field pairs as one
			// group.
			pnlCsrSubjectName.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), "  CSR Subject Name : "));
			pnlCsrSubjectName.setLayout(null);
			// The panel is 240 high and its last row ends at 200+25=225, so every row fits. Its
			// top at y=75 meets the bottom of the generation number row, which runs from 50 to 75.
			pnlCsrSubjectName.setBounds(25, 75, 640, 240);
			pnlCsrSubjectName.add(getLblCommonName(), getLblCommonName().getName());
			pnlCsrSubjectName.add(getLblOrganization(), getLblOrganization().getName());
			pnlCsrSubjectName.add(getLblOrganizationUnit(), getLblOrganizationUnit().getName());
			pnlCsrSubjectName.add(getLblStreetAddress(), getLblStreetAddress().getName());
			pnlCsrSubjectName.add(getLblProvince(), getLblProvince().getName());
			pnlCsrSubjectName.add(getLblLocality(), getLblLocality().getName());
			pnlCsrSubjectName.add(getLblCountry(), getLblCountry().getName());
			pnlCsrSubjectName.add(getLblEmailAddress(), getLblEmailAddress().getName());
			// The fields are added after the labels; with no layout manager the order changes only
			// z-order, not placement.
			pnlCsrSubjectName.add(getTxtCommonName(), getTxtCommonName().getName());
			pnlCsrSubjectName.add(getTxtOrganization(), getTxtOrganization().getName());
			pnlCsrSubjectName.add(getTxtOrganizationUnit(), getTxtOrganizationUnit().getName());
			pnlCsrSubjectName.add(getTxtStreetAddress(), getTxtStreetAddress().getName());
			pnlCsrSubjectName.add(getTxtProvince(), getTxtProvince().getName());
			pnlCsrSubjectName.add(getTxtLocality(), getTxtLocality().getName());
			pnlCsrSubjectName.add(getTxtCountry(), getTxtCountry().getName());
			pnlCsrSubjectName.add(getTxtEmailAddress(), getTxtEmailAddress().getName());
		}
		return pnlCsrSubjectName;
	}

	/**
	 * This method initialises txtCommonName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtCommonName() {
		// Same lazy pattern as the labels. The field is 300 wide, starting at x=200, so it ends at
		// 500 inside the 640-wide subject panel.
		if (txtCommonName == null) {
			txtCommonName = new JTextField();
			txtCommonName.setName("txtCommonName");
			txtCommonName.setBounds(200, 25, 300, 25);
		}
		return txtCommonName;
	}

	/**
	 * This method initialises txtOrganization	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtOrganization() {
		if (txtOrganization == null) {
			txtOrganization = new JTextField();
			txtOrganization.setName("txtOrganization");
			txtOrganization.setBounds(200, 50, 300, 25);
		}
		return txtOrganization;
	}

	/**
	 * This method initialises txtOrganizationUnit	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtOrganizationUnit() {
		if (txtOrganizationUnit == null) {
			txtOrganizationUnit = new JTextField();
			txtOrganizationUnit.setName("txtOrganizationUnit");
			txtOrganizationUnit.setBounds(200, 75, 300, 25);
		}
		return txtOrganizationUnit;
	}

	/**
	 * This method initialises txtStreetAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtStreetAddress() {
		if (txtStreetAddress == null) {
			txtStreetAddress = new JTextField();
			txtStreetAddress.setName("txtStreetAddress");
			txtStreetAddress.setBounds(200, 100, 300, 25);
		}
		return txtStreetAddress;
	}

	/**
	 * This method initialises txtProvince	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtProvince() {
		if (txtProvince == null) {
			txtProvince = new JTextField();
			txtProvince.setName("txtProvince");
			txtProvince.setBounds(200, 125, 300, 25);
		}
		return txtProvince;
	}

	/**
	 * This method initialises txtLocality	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtLocality() {
		if (txtLocality == null) {
			txtLocality = new JTextField();
			txtLocality.setName("txtLocality");
			txtLocality.setBounds(200, 150, 300, 25);
		}
		return txtLocality;
	}

	/**
	 * This method initialises txtCountry	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtCountry() {
		if (txtCountry == null) {
			txtCountry = new JTextField();
			txtCountry.setName("txtCountry");
			txtCountry.setBounds(200, 175, 300, 25);
		}
		return txtCountry;
	}

	/**
	 * This method initialises txtEmailAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtEmailAddress() {
		if (txtEmailAddress == null) {
			txtEmailAddress = new JTextField();
			txtEmailAddress.setName("txtEmailAddress");
			txtEmailAddress.setBounds(200, 200, 300, 25);
		}
		return txtEmailAddress;
	}
	
	private JLabel getLblGenerationNo() {
		if (lblGenerationNo == null) {
			lblGenerationNo = new JLabel("CSR Generation No: ");
			// Placed on the main panel, not the subject panel, at x=320. Its data label follows at
			// 480, so the pair spans 320 to 630.
			lblGenerationNo.setBounds(320, 50, 150, 25);
		}
		return lblGenerationNo;
	}
	
	private JLabel getLblGenerationNoData() {
		if (lblGenerationNoData == null) {
			// Initial text until generateCSR writes the serial number of the first profile it
			// builds.
			lblGenerationNoData = new JLabel("Not generated yet");
			lblGenerationNoData.setBounds(480, 50, 150, 25);
		}
		return lblGenerationNoData;
	}
}
