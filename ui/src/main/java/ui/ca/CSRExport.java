/*
 * Lets the user pick a file and writes the given certificate signing request to it in PEM format.
 * The constructor builds the widgets, then proposes a default path in the room's OS home directory
 * named from the suite's common name and the request's serial number. Browse picks a path with the
 * suite's shared file chooser; Save reads the path from the text field, exports, and hides the
 * dialog, whose modality blocks the caller until then.
 */
package ui.ca;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import th.co.solvero.security.pki.Certification.CSRFileFilter;
import th.co.solvero.security.pki.Certification.CSRProfile;

import ui.TCDSecureSuite;

public class CSRExport extends JDialog {

	private final CSRExport theDialog = this;
	private static final long serialVersionUID = 1L;
	private JButton btnBrowse = null;
	private JButton btnSave = null;
	private JButton btnCancel = null;
	private JLabel lblCSRExport = null;
	private JLabel lblCSRFile = null;
	private JTextField txtCSRFile = null;
	private TCDSecureSuite theSuite = null;
	private JDialog self = this;
	/**
	 * Set to the default path in the constructor and replaced by Browse and Save; getSelectedFile
	 * lets the caller read the last path used after the dialog closes.
	 */
	private File selectedFile = null;

	public File getSelectedFile() {
		return selectedFile;
	}

	private CSRProfile csrProfile = null;

	/**
	 * initialise must run before the path is set, because it creates the text field the path is
	 * written to. A common name RootCA and serial number 7 give RootCA_7.csr in the room's OS home
	 * directory.
	 */
	public CSRExport(TCDSecureSuite theSuite, CSRProfile csrProfile) {
		super();
		this.theSuite = theSuite;
		this.csrProfile = csrProfile;
		this.setName("CSR Export");

		initialise();
		this.setLocationRelativeTo(null); // Center Align for the frame

		String filename = theSuite.getCommonName() + "_" + csrProfile.getSN()
				+ ".csr";
		theSuite.getAgentHomeDir();
		String crlFilename = theSuite.getRoom().getOsHome() + "/" + filename;
		this.selectedFile = new File(crlFilename);
		// The text field shows the path. Save reads the path from the field, so a path typed
		// into the field by hand is used.
		this.txtCSRFile.setText(crlFilename);

	}

	public JButton getBtnBrowse() {
		if (btnBrowse == null) {
			btnBrowse = new JButton();
			btnBrowse.setName("btnBrowse");
			btnBrowse.setText("Browse");
			btnBrowse.setBounds(280, 50, 90, 25);
			btnBrowse.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JFileChooser fileChooser = theSuite.getFileChosser();
					CSRFileFilter filter = new CSRFileFilter();

					// The shared chooser may still carry filters from earlier use, so they are
					// cleared before the CSR filter is installed and selected.
					fileChooser.resetChoosableFileFilters();

					fileChooser.setFileFilter(filter);

					int returnVal = fileChooser.showSaveDialog(self);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						selectedFile = fileChooser.getSelectedFile();

						txtCSRFile.setText(selectedFile.getPath());

						btnSave.setEnabled(true);
					}
				}
			});
		}
		return btnBrowse;
	}

	public JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setName("btnSave");
			btnSave.setText("Save");
			btnSave.setBounds(100, 100, 90, 25);
			btnSave.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {

					try {
						if (selectedFile == null)
							return;
						selectedFile = new File(txtCSRFile.getText());
						// A FileNotFoundException or IOException from the export leaves the dialog
						// open with an error, so the user can change the path and retry; only
						// success hides it.
						csrProfile.exportCSR(selectedFile.getAbsolutePath(), CSRProfile.PEM);
						theSuite.showInformationDialog(theDialog,"CSR has been exported.");
						setVisible(false);

					} catch (FileNotFoundException e1) {
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
					} catch (IOException e1) {
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
					}
				}
			});
		}
		return btnSave;
	}

	public JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setName("btnCancel");
			btnCancel.setText("Cancel");
			btnCancel.setBounds(200, 100, 90, 25);
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel only hides the dialog; selectedFile keeps the default or browsed
					// path.
					setVisible(false);
				}
			});
		}
		return btnCancel;
	}

	private JLabel getLblCSRExport() {
		if (lblCSRExport == null) {
			lblCSRExport = new JLabel();
			lblCSRExport.setName("lblCSRExport");
			lblCSRExport.setText("CSR Export");
			lblCSRExport.setBounds(135, 5, 100, 25);
		}
		return lblCSRExport;
	}

	private JLabel getLblCSRFile() {
		if (lblCSRFile == null) {
			lblCSRFile = new JLabel();
			lblCSRFile.setName("lblCSRFile");
			lblCSRFile.setText("CSR File: ");
			lblCSRFile.setBounds(40, 50, 100, 25);
		}
		return lblCSRFile;
	}

	public JTextField getTxtCSRFile() {
		if (txtCSRFile == null) {
			txtCSRFile = new JTextField();
			txtCSRFile.setName("txtCSRFile");
			txtCSRFile.setBounds(110, 50, 160, 25);
		}
		return txtCSRFile;
	}

	/**
	 * Fixed 400 by 200 size and null layout, so every child is placed by the setBounds call in its
	 * getter.
	 */
	public void initialise() {
		this.setTitle("CSR Export");
		this.setModal(true);
		this.setResizable(false);
		this.setSize(400, 200);

		JPanel panel = ((JPanel) this.getContentPane());
		panel.setLayout(null);
		panel.add(getBtnBrowse(), getBtnBrowse().getName());
		panel.add(getBtnSave(), getBtnSave().getName());
		panel.add(getBtnCancel(), getBtnCancel().getName());
		panel.add(getLblCSRExport(), getLblCSRExport().getName());
		panel.add(getLblCSRFile(), getLblCSRFile().getName());
		panel.add(getTxtCSRFile(), getTxtCSRFile().getName());
	}

}
