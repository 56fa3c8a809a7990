/*
 * Shows one certificate's subject, issuer and serial in a modal Swing dialog, lets the user pick
 * an export format and a target file, and hands the export to the suite's CertificateManager. The
 * constructors store the tab code, certificate id and profile before initialise() runs, because
 * the lazy getters read the profile and initialise() reads the radio-button fields those getters
 * fill. The Browse handler sets selectedFile and enables Export. The Export handler branches on
 * the tab and the selected radio button to pick the manager call and the store label. Manager
 * errors are shown in an error dialog and leave this dialog open, while success hides it.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.CertificateManager;

import th.co.solvero.security.pki.Certification.CertFileFilter;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Operation.SecureStoreException;

import ui.TCDSecureSuite;

public class CertFileExport extends JDialog 
{
	
	private static final long serialVersionUID = 1L;

	private JLabel lblSubject = null;
	private JLabel lblIssuer = null;
	private JLabel lblSerial = null;
	private JLabel lblSubjectData = null;
	private JLabel lblIssuerData = null;
	private JLabel lblSerialData = null;
	
	private JPanel pnlSpecification = null;
	private ButtonGroup bgpSpecification = null;
	private JRadioButton radSingleCertFile = null;
	private JRadioButton radCertChain = null;
	private JRadioButton radPersonalFileExchange = null;
	private JLabel lblPfxPin = null;
	private JPasswordField pwdPfxPin = null;
	
	private JLabel lblExportToFile = null;
	private JTextField txtExportToFile = null;
	private JButton btnBrowse = null;
	private JButton btnExport = null;
	private JButton btnCancel = null;
	private JButton btnHelp = null;
	
	private TCDSecureSuite theSuite = null;
	/**
	 * thePanel and self both hold this dialog so the anonymous listeners can pass it as a parent
	 * component without writing CertFileExport.this.
	 */
	private CertFileExport thePanel = this;
	private CertProfile cert = null;
	private JDialog self = this;
	/**
	 * Set only by the Browse handler; Export stays disabled until then, so the Export handler can
	 * read its path.
	 */
	private File selectedFile = null;
	/**
	 * Compared with the CertificateStoreManager tab constants, both to decide which formats are
	 * enabled and to choose the store label passed to the manager.
	 */
	private int exportTab;
	/**
	 * Identifier handed unchanged to every manager export call.
	 */
	int certIdToExport;

	/**
	 * Delegates with a null profile; the subject, issuer and serial labels are built from that
	 * profile when initialise() runs.
	 */
	public CertFileExport(TCDSecureSuite theSuite, int exportGroup, int certIdToExport)
	{
		this(theSuite, exportGroup, certIdToExport, null);
		
	}

	/**
	 * Fields are assigned before initialise() because the lazy getters and the tab checks there
	 * read cert and exportTab.
	 */
	public CertFileExport(TCDSecureSuite theSuite, int exportGroup, int certIdToExport, CertProfile cert)
	{
		this.theSuite = theSuite;
		this.exportTab = exportGroup;
		this.certIdToExport = certIdToExport;
		this.cert = cert;
		
		setName("Certification File Export");
		initialise();
		
		// Runs after initialise() has set the 480x440 size, so the dialog is centred on screen
		// using its final size.
		this.setLocationRelativeTo(null);
	}
	
	private void initialise()
	{
		Container pane = this.getContentPane();
		// With no layout manager, each component places itself through setBounds in its getter, so
		// resizing the dialog means moving those coordinates by hand.
		pane.setLayout(null);
		this.setTitle("Certificate File Export");
		this.setFont(new Font("sansserif", Font.PLAIN, 10));
		// Modal, so a caller's setVisible(true) blocks until Cancel, a successful export or the
		// window is closed.
		this.setModal(true);
        this.setResizable(false);
        this.setSize(480, 440);
        
        /******** Certificate Profile *********/
        pane.add(getLblSubject(), getLblSubject().getName());
        // The second argument is a constraints object that a null layout does not use, so
        // components without a name are added the same way.
        pane.add(getLblSubjectData(), getLblSubjectData().getName());
        pane.add(getLblIssuer(), getLblIssuer().getName());
        pane.add(getLblIssuerData(), getLblIssuerData().getName());
        pane.add(getLblSerial(), getLblSerial().getName());
        pane.add(getLblSerialData(), getLblSerialData().getName());
        
        
        /******** Specifications *********/
        pane.add(getPnlSpecification(), getPnlSpecification().getName());
        
        /******** Export To File *********/
        pane.add(getLblExportToFile(), getLblExportToFile().getName());
        pane.add(getTxtExportToFile(), getTxtExportToFile().getName());
        pane.add(getBtnBrowse(), getBtnBrowse().getName());
        
        
        /******** Button Panel *********/
        pane.add(getBtnExport(), getBtnExport().getName());
        pane.add(getBtnCancel(), getBtnCancel().getName());
        pane.add(getBtnHelp(), getBtnHelp().getName());
        
        
        // Agent tab allows all three formats plus the PIN, people tab allows single file and
        // chain, CA tab allows only a single file. The radio fields are already built by
        // getPnlSpecification above, and for any other tab value every control keeps its default
        // enabled state.
        if (exportTab == CertificateStoreManager.TAB_AGENT) {
        	radSingleCertFile.setEnabled(true);
        	radCertChain.setEnabled(true);
        	radPersonalFileExchange.setEnabled(true);
        	lblPfxPin.setEnabled(true);
        	pwdPfxPin.setEnabled(true);
        } else if (exportTab == CertificateStoreManager.TAB_PEOPLE) {
        	radSingleCertFile.setEnabled(true);
        	radCertChain.setEnabled(true);
        	radPersonalFileExchange.setEnabled(false);
        	lblPfxPin.setEnabled(false);
        	pwdPfxPin.setEnabled(false);
        } else if (exportTab == CertificateStoreManager.TAB_CA) {
        	radSingleCertFile.setEnabled(true);
        	radCertChain.setEnabled(false);
        	radPersonalFileExchange.setEnabled(false);
        	lblPfxPin.setEnabled(false);
        	pwdPfxPin.setEnabled(false);
        }

	}

	private JLabel getLblSubject() 
	{
		if (lblSubject == null)
		{
			lblSubject = new JLabel("Subject : ");
			lblSubject.setBounds(40, 30, 60, 20);
		}
		return lblSubject;
	}

	private JLabel getLblSubjectData()
	{
		if (lblSubjectData == null)
		{
			// The subject is shown as the X500Principal's string form; issuer and serial below
			// follow the same pattern from the same X509 certificate.
			String certName = cert.getX509Cert().getSubjectX500Principal().toString();
			
			lblSubjectData = new JLabel(certName);
			lblSubjectData.setBounds(100, 30, 300, 20);
		}
		return lblSubjectData;
	}

	private JLabel getLblIssuer() 
	{
		if (lblIssuer == null)
		{
			lblIssuer = new JLabel("Issuer : ");
			lblIssuer.setBounds(40, 50, 60, 20);
		}
		return lblIssuer;
	}

	private JLabel getLblIssuerData()
	{
		if (lblIssuerData == null)
		{
			String certIssuer = cert.getX509Cert().getIssuerX500Principal().toString();
			lblIssuerData = new JLabel(certIssuer);
			lblIssuerData.setBounds(100, 50, 300, 20);
		}
		return lblIssuerData;
	}
	
	private JLabel getLblSerial()
	{
		if (lblSerial == null) 
		{
			lblSerial = new JLabel("Serial : ");
			lblSerial.setBounds(40, 70, 60, 20);
		}
		return lblSerial;
	}

	private JLabel getLblSerialData()
	{
		if (lblSerialData == null)
		{
			// BigInteger.toString gives the serial in decimal, for example 4660 rather than 1234
			// hex.
			String certSerial = cert.getX509Cert().getSerialNumber().toString();
			lblSerialData = new JLabel(certSerial);
			lblSerialData.setBounds(100, 70, 300, 20);
		}
		return lblSerialData;
	}

	/**
	 * Builds the specification box once; its children use coordinates relative to this panel, not
	 * to the dialog.
	 */
	private JPanel getPnlSpecification() {
		if (pnlSpecification == null)
		{
			pnlSpecification = new JPanel();
			pnlSpecification.setName("pnlSpecification");
			pnlSpecification.setLayout(null);
			pnlSpecification.setBounds(30, 100, 400, 180);
			pnlSpecification.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), " Specifications : "));
			
			pnlSpecification.add(getRadSingleCertFile(), getRadSingleCertFile().getName());
			pnlSpecification.add(getRadCertChain(), getRadCertChain().getName());
			pnlSpecification.add(getRadPersonalFileExchange(), getRadPersonalFileExchange().getName());
			pnlSpecification.add(getLblPfxPin(), getLblPfxPin().getName());
			pnlSpecification.add(getPwdPfxPin(), getPwdPfxPin().getName());
			
		}
		return pnlSpecification;
	}

	/**
	 * One group shared by all three radio buttons makes them mutually exclusive; whichever radio
	 * getter runs first creates it.
	 */
	private ButtonGroup getBgpSpecification() 
	{
		if (bgpSpecification == null)
		{
			bgpSpecification = new ButtonGroup();
		}
		return bgpSpecification;
	}

	private JRadioButton getRadSingleCertFile()
	{
		if (radSingleCertFile == null)
		{
			radSingleCertFile = new JRadioButton("Single Certificate File (.cer, .der, .pem)");
			radSingleCertFile.setName("radSingleCertFile");
			radSingleCertFile.setBounds(30, 30, 240, 20);
			// Single file is preselected because it is the one format enabled on every tab.
			radSingleCertFile.setSelected(true);
			getBgpSpecification().add(radSingleCertFile);
		}
		return radSingleCertFile;
	}

	private JRadioButton getRadCertChain()
	{
		if (radCertChain == null)
		{
			radCertChain = new JRadioButton("Certificate Chain (.p7, .p7b, .p7c)");
			radCertChain.setName("radCertChain");
			radCertChain.setBounds(30, 60, 240, 20);
			getBgpSpecification().add(radCertChain);
		}
		return radCertChain;
	}

	private JRadioButton getRadPersonalFileExchange()
	{
		if (radPersonalFileExchange == null)
		{
			radPersonalFileExchange = new JRadioButton("Personal File Exchange (.pfx, .p12)");
			radPersonalFileExchange.setName("radPersonalFileExchange");
			radPersonalFileExchange.setBounds(30, 90, 240, 20);
			getBgpSpecification().add(radPersonalFileExchange);
		}
		return radPersonalFileExchange;
	}

	private JLabel getLblPfxPin()
	{
		if (lblPfxPin == null)
		{
			lblPfxPin = new JLabel("PFX PIN: ");
			lblPfxPin.setBounds(60, 120, 60, 20);
		}
		return lblPfxPin;
	}

	/**
	 * Masked field; its characters are read only when the personal file exchange format is
	 * exported.
	 */
	private JPasswordField getPwdPfxPin()
	{
		if (pwdPfxPin == null)
		{
			pwdPfxPin = new JPasswordField();
			pwdPfxPin.setBounds(130, 120, 60, 20);
		}
		return pwdPfxPin;
	}

	private JLabel getLblExportToFile() 
	{
		if (lblExportToFile == null)
		{
			lblExportToFile = new JLabel("Export to File : ");
			lblExportToFile.setName("lblExportToFile");
			lblExportToFile.setBounds(40, 300, 100, 20);
		}
		return lblExportToFile;
	}
	
	private JTextField getTxtExportToFile()
	{
		if (txtExportToFile == null)
		{
			txtExportToFile = new JTextField();
			txtExportToFile.setName("txtExportToFile");
			txtExportToFile.setBounds(130, 300, 180, 20);
		}
		return txtExportToFile;
	}

	private JButton getBtnBrowse() 
	{
		if (btnBrowse == null)
		{
			btnBrowse = new JButton("Browse");
			btnBrowse.setBounds(320, 300, 100, 20);
			btnBrowse.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					// The chooser belongs to the suite and is reused, so earlier filters are
					// cleared before this certificate filter is installed and made current.
					JFileChooser fileChooser = theSuite.getFileChosser();
					CertFileFilter filter = new CertFileFilter();
					fileChooser.resetChoosableFileFilters();
					fileChooser.setFileFilter(filter);
					// Passing this dialog as parent keeps the save dialog over it instead of over
					// the main window.
					int returnVal = fileChooser.showSaveDialog(self);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						// Only this File is used for export; text typed into the path field
						// afterwards does not change the target.
						selectedFile = fileChooser.getSelectedFile();
						txtExportToFile.setText(selectedFile.getPath());
						btnExport.setEnabled(true);
					}
				}
			});
		}
		return btnBrowse;
	}

	private JButton getBtnExport() 
	{
		if (btnExport == null)
		{
			btnExport = new JButton("Export");
			btnExport.setBounds(50, 340, 100, 25);
			// Starts disabled so the export handler never runs before Browse has set selectedFile.
			btnExport.setEnabled(false);
			btnExport.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					CertificateManager manager = theSuite.getCertificateManager();
					try
					{
						// The tab picks the store label passed to the manager: agent uses "USER
						// Certificate", people "TRUSTED Certificate", CA "CA Certificate".
						if (exportTab == CertificateStoreManager.TAB_AGENT)
						{
							if (radSingleCertFile.isSelected())
							{
								manager.exportSingleCertificateFile(
										selectedFile.getPath(), 
										"USER Certificate", 
										certIdToExport);
								theSuite.showInformationDialog(thePanel, "The certificate has been exported.");
								// Hides the dialog after the success message; the object itself is
								// kept, not disposed.
								setVisible(false);
							}
							else if (radCertChain.isSelected()) 
							{
								manager.exportChainCertificateFile(
										selectedFile.getPath(),
										"USER Certificate", 
										certIdToExport);
								theSuite.showInformationDialog(thePanel, "The certificate has been exported.");
								setVisible(false);
							} 
							else if (radPersonalFileExchange.isSelected()) 
							{
								// The password field returns a char array, converted here to the
								// String the manager call takes.
								String pwd = new String(pwdPfxPin.getPassword());
								// An empty PIN needs confirmation; answering No returns with the
								// dialog still open so the user can type one, while Yes exports
								// with an empty string.
								if (pwd.length() == 0)
								{
									int returnValue = JOptionPane.showConfirmDialog(null, "Are you sure you want to leave the PIN empty?", "Empty PIN", JOptionPane.YES_NO_OPTION);
									if (returnValue == JOptionPane.NO_OPTION)
										return;
								}
								manager.exportPfxFile(
										selectedFile.getPath(), 
										"USER Certificate",
										certIdToExport, 
										pwd);
								theSuite.showInformationDialog(thePanel, "The certificate has been exported.");
								setVisible(false);
							}
							
						} 
						else if (exportTab == CertificateStoreManager.TAB_PEOPLE) 
						{
							if (radSingleCertFile.isSelected()) 
							{
								manager.exportSingleCertificateFile(
										selectedFile.getPath(), 
										"TRUSTED Certificate", 
										certIdToExport);
								theSuite.showInformationDialog(thePanel, "The certificate has been exported.");
								setVisible(false);
							} 
							else if (radCertChain.isSelected()) 
							{
								manager.exportChainCertificateFile(
										selectedFile.getPath(), 
										"TRUSTED Certificate", 
										certIdToExport);
								theSuite.showInformationDialog(thePanel, "The certificate has been exported.");
								setVisible(false);
							}
						} 
						else if (exportTab == CertificateStoreManager.TAB_CA)
						{
							// CA exports ignore the radio buttons, since on this tab only the
							// single file option can be selected.
							manager.exportSingleCertificateFile(
									selectedFile.getPath(), 
									"CA Certificate", 
									certIdToExport);
							theSuite.showInformationDialog(thePanel, "The certificate has been exported.");
							setVisible(false);
						}
					}
					catch (CertPackageException e)
					{
						// Each catch shows the exception message and prints the trace, then leaves
						// the dialog visible so the user can choose another file or format.
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					}
					catch (SecureStoreException e)
					{
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					}
					catch (IOException e)
					{
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		return btnExport;
	}

	private JButton getBtnCancel() 
	{
		if (btnCancel == null)
		{
			btnCancel = new JButton("Cancel");
			btnCancel.setBounds(160, 340, 100, 25);
			btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt) 
				{
					// Hides without calling the manager, so nothing is written.
					setVisible(false);
				}
			});
		}
		return btnCancel;
	}
	
	private JButton getBtnHelp() 
	{
		if (btnHelp == null)
		{
			btnHelp = new JButton("Help");
			btnHelp.setBounds(270, 340, 100, 25);
			btnHelp.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt) 
				{
					// Logs the page name to standard output, then asks the suite to show the help
					// page titled "Help".
					System.out.println("HELP: certfileexprot.html");
					theSuite.showHelp("Help", "certfileexport.html");
				}
			});
		}
		return btnHelp;
	}
	
}
