/*
 * Provides the panel that signs either a chosen file or typed text and writes the result to an
 * output file through the suite's SecurePackageManager. The constructor first fetches the manager
 * from the suite and only then calls initialise, which builds the widgets through lazy getters and
 * lays them out at fixed pixel positions. The Sign button checks the form, calls doSign, and
 * disables itself once signing succeeds. Picking a source file through Browse fills in the source
 * and a matching output path, and enables Sign again. The public setters write straight into
 * widgets that initialise creates, so they rely on the constructor having reached that call.
 */
package ui.packaging;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.SecurePackageManager;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operation.SecureStoreFindingFailException;
import th.co.solvero.security.pki.Packaging.SecurePackageInvalidDataException;
import th.co.solvero.security.pki.Packaging.SecurePackageSigningFailException;

import ui.TCDSecureSuite;

public class DataSigning extends JPanel {

	private static final long serialVersionUID = 2228343889871210719L;
	private JLabel lblTitle = null;
	private JPanel pnlSource = null;
	private JLabel lblOutputToFile = null;
	private JTextField txtOutputToFile = null;	
	private JButton btnOutputToFileBrowse = null;
	
	private JButton btnSign = null;
	private JButton btnHelp = null;
	private ButtonGroup grpRadioButton = null;
	private JRadioButton radFromFile = null;
	private JRadioButton radFromRawData = null;
	private JTextField txtFromFile = null;
	private JButton btnBrowseSourceFile = null;
	
	
	private JButton btnBrowse = null;
	private JTextArea txtFromRawData = null;
	private TCDSecureSuite theSuite = null;
	
	/**
	 * Kept so that the anonymous listeners below can pass the panel as the dialog parent, because
	 * inside them "this" is the listener and not the panel.
	 */
	private final DataSigning thePanel = this;
	/**
	 * Assigned in the constructor from the suite; doSign uses it for every signing call.
	 */
	private SecurePackageManager manager = null;
	
	/**
	 * Constructor
	 * 
	 * @param theSuite The main application suite.
	 */
	public DataSigning(TCDSecureSuite theSuite) {
		super();
		this.theSuite = theSuite;
		setName("Data Signing");
		try {
			// The manager is obtained before initialise runs, so if any of the three exceptions is
			// thrown, initialise is skipped and the panel is left with no widgets, only the error
			// dialog.
			manager = theSuite.getSecurePackageManager();
			initialise();
		} catch (SecureStoreException e) {
			theSuite.showErrorDialog(thePanel, "Unable to get Secure Package Manager\n" + e.getMessage());
			e.printStackTrace();
		} catch (AlgorithmSupportException e) {
			theSuite.showErrorDialog(thePanel, "Unable to get Secure Package Manager\n" + e.getMessage());
			e.printStackTrace();
		} catch (EntryNotFoundException e) {
			theSuite.showErrorDialog(thePanel, "Unable to get Secure Package Manager\n" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialisation of panel
	 */
	public void initialise() {
		this.setBorder(new LineBorder(new Color(255, 255, 255)));
		// With no layout manager, every child must be placed with setBounds; all the coordinates
		// in the getters are absolute pixels within this panel.
		this.setLayout(null);
		this.setFont(new Font("sansserif", Font.PLAIN, 10));
		// Each getter creates its component on first call and returns the same instance
		// afterwards. The component's name is passed as the add constraint, which has no effect
		// under the null layout.
		this.add(getLblTitle(), getLblTitle().getName());
		this.add(getPnlSource(), getPnlSource().getName());
		this.add(getLblOutputToFile(), getLblOutputToFile().getName());
		// Despite its name, this getter returns the text field that holds the output path.
		this.add(getCbxOutputToFile(), getCbxOutputToFile().getName());
		this.add(getBtnOutputToFileBrowse(), getBtnOutputToFileBrowse().getName());
		this.add(getBtnSign(), getBtnSign().getName());
		this.add(getBtnHelp(), getBtnHelp().getName());
	}
	
	/**
	 * Getting title's label of panel
	 * 
	 * @return JLabel
	 */
	private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle = new JLabel();
			lblTitle.setText(" XML Data Signing");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 760, 30);
		}
		return lblTitle;
	}
	
	/**
	 * Getting source panel
	 * 
	 * @return JPanel
	 */
	private JPanel getPnlSource() {
		if(pnlSource == null) {
			pnlSource = new JPanel();
			pnlSource.setLayout(null);
			pnlSource.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), "  Source:  "));
			pnlSource.setBounds(30, 50, 720, 300);
		
			// Creating the group here puts both radio buttons into it before they are added, so
			// they exclude each other; neither starts selected, which is why the Sign handler
			// checks for no choice.
			grpRadioButton = getGrpRadioButton();
			pnlSource.add(getRadFromFile(), getRadFromFile().getName());
			pnlSource.add(getTxtFromFile(), getTxtFromFile().getName());
			pnlSource.add(getBtnBrowseSourceFile(), getBtnBrowseSourceFile().getName());
			pnlSource.add(getRadFromRawData(), getRadFromRawData().getName());
			// The text area is wrapped in a scroll pane, and the scroll pane is what gets bounds
			// and is added, so long raw input scrolls inside a 400x150 area.
			JScrollPane scroll = new JScrollPane();
			scroll.getViewport().add(getTxtFromRawData());
			scroll.setBounds(180, 50, 400, 150);
			pnlSource.add(scroll, getTxtFromRawData().getName());
		}
		return pnlSource;
	}
	
	/**
	 * Getting output file's label
	 * 
	 * @return JLabel
	 */
	private JLabel getLblOutputToFile() {
		if (lblOutputToFile == null) {
			lblOutputToFile = new JLabel();
			lblOutputToFile.setText("Output to file: ");
			lblOutputToFile.setBounds(160, 360, 100, 25);
		}
		return lblOutputToFile;
	}
	
	/**
	 * Getting output file text field
	 * 
	 * @return JTextField
	 */
	private JTextField getCbxOutputToFile() {
		if(txtOutputToFile == null) {
			txtOutputToFile = new JTextField();
			txtOutputToFile.setBackground(new Color(255, 255, 255));
			txtOutputToFile.setBounds(260, 360, 220, 25);
		}
		return txtOutputToFile;
	}
	
	/**
	 * Getting output file's Browse button
	 * 
	 * @return JButton
	 */
	private JButton getBtnOutputToFileBrowse() {
		if(btnOutputToFileBrowse == null) {
			btnOutputToFileBrowse = new JButton();
			btnOutputToFileBrowse.setText("Browse");
			btnOutputToFileBrowse.setBounds(500, 360, 100, 25);
			btnOutputToFileBrowse.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					// A new chooser rooted at the suite's default directory is created on every
					// click, unlike the source Browse button, which reuses the chooser from the
					// suite.
					JFileChooser fileChooser = new JFileChooser(TCDSecureSuite.DEFAULT_DIR);
					fileChooser.resetChoosableFileFilters();
					int returnVal = fileChooser.showSaveDialog(theSuite);
					// Only an approved choice replaces the output path; cancelling leaves the
					// field unchanged.
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();
						String filename = selectedFile.getAbsolutePath ();			
						setOutputFile( filename );					
					}
				}
			});
		}
		return btnOutputToFileBrowse;
	}
	
	/**
	 * Getting sign button
	 * 
	 * @return JButton
	 */
	private JButton getBtnSign() {
		if (btnSign == null) {
			btnSign = new JButton();
			btnSign.setText("Sign");
			btnSign.setBounds(260, 460, 120, 30);
			btnSign.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {					
					try {
						// The File is built even in raw-data mode, but the checks below consult it
						// only when the file radio is selected.
						String sourceFilename = txtFromFile.getText();
						File file = new File(sourceFilename);
						// The checks run in a fixed order: source choice, then a blank file name,
						// then file existence, then the output path. Each one shows a warning and
						// returns without signing.
						if(!radFromFile.isSelected() && !radFromRawData.isSelected()) {
							theSuite.showWarningDialog(thePanel, "Please make a choise of source.");
							return;	
						}
						if(radFromFile.isSelected() && sourceFilename.trim().length()==0) {
							theSuite.showWarningDialog(thePanel, "The source filename is empty.");
							return;
						}
						if(radFromFile.isSelected() && !file.exists()) {
							theSuite.showWarningDialog(thePanel, "The source file [" + sourceFilename + "] does not exist");
							return;
						}
						// An output path is required in both modes, but only non-blankness is
						// checked; any problem writing the file surfaces later as an exception
						// from doSign.
						if(txtOutputToFile .getText().trim().length() == 0) {
							theSuite.showWarningDialog(thePanel, "Please specify an output file");
							return;
						}
						doSign();
						theSuite.showInformationDialog(thePanel, "Data has been signed." );
						// After a successful sign the button stays disabled until Browse picks a
						// new source file, which prevents signing the same input twice by repeated
						// clicks.
						btnSign.setEnabled(false);
					} catch(SecureStoreException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage() );
						e.printStackTrace();
					} catch (SecureStoreFindingFailException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage() );
						e.printStackTrace();
					} catch (SecurePackageInvalidDataException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage() );
						e.printStackTrace();
					} catch (IOException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage() );
						e.printStackTrace();
					} catch (AlgorithmSupportException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage() );
						e.printStackTrace();
					} catch (SecurePackageSigningFailException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage() );
						e.printStackTrace();
					} catch (Exception e) {
						theSuite.showErrorDialog(thePanel, "General exception in operation\n" + e.getMessage() );
						e.printStackTrace();
					}
				}
			});
		}
		return btnSign;
	}
	
	private JButton getBtnHelp() {
		if (btnHelp == null) {
			btnHelp = new JButton();
			btnHelp.setText("Help");
			btnHelp.setBounds(400, 460, 120, 30);
			btnHelp.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					// The page name is echoed to standard output before the suite is asked to
					// display it.
					System.out.println("HELP: datasigning.html");
					theSuite.showHelp("Help", "datasigning.html");
				}
			});
		}
		return btnHelp;
	}
	
	/**
	 * Called from getPnlSource, so the group exists once the source panel has been built.
	 */
	private ButtonGroup getGrpRadioButton() {
		if(grpRadioButton==null) {
			grpRadioButton = new ButtonGroup();
			grpRadioButton.add(getRadFromFile());
			grpRadioButton.add(getRadFromRawData());
		}
		return grpRadioButton;
		
	}

	private JRadioButton getRadFromFile() {
		if(radFromFile==null) {
			radFromFile = new JRadioButton("From file: ");
			radFromFile.setBounds(20, 20, 150, 20);
		}
		return radFromFile;
	}
	
	private JTextField getTxtFromFile() {
		if(txtFromFile==null) {
			txtFromFile = new JTextField();
			txtFromFile.setBounds(180, 20, 250, 20);
		}
		return txtFromFile;
	}
	
	private JButton getBtnBrowseSourceFile() {
		if(btnBrowseSourceFile==null) {
			btnBrowseSourceFile = new JButton();
			btnBrowseSourceFile.setText("Browse");
			btnBrowseSourceFile.setBounds(500, 20, 120, 20);
			btnBrowseSourceFile.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					// The chooser comes from the suite rather than being created here, and its
					// filters are reset before each use.
					JFileChooser fileChooser = theSuite.getFileChosser();
					fileChooser.resetChoosableFileFilters();
					int returnVal = fileChooser.showOpenDialog( theSuite );
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();
						String filename = selectedFile.getAbsolutePath ();			
						// Choosing a file also selects the file radio and proposes an output path
						// with ".sign" appended; for example, choosing /tmp/order.xml sets the
						// output to /tmp/order.xml.sign.
						setSourceFilename( filename );
						radFromFile.setSelected(true);
						setOutputFile ( filename + ".sign" );
						btnSign.setEnabled(true);
					}
				}
			});
		}
		return btnBrowseSourceFile;
	}
	
	private JRadioButton getRadFromRawData() {
		if(radFromRawData==null) {
			radFromRawData = new JRadioButton("From Raw Data: ");
			radFromRawData.setBounds(20, 50, 150, 20);
		}
		return radFromRawData;
	}
	
	private JTextArea getTxtFromRawData() {
		if(txtFromRawData==null) {
			txtFromRawData = new JTextArea();
			txtFromRawData.setBorder(new LineBorder(new Color(0, 0, 0)));
		}
		return txtFromRawData;
	}
	
	/**
	 * These setters write into widgets created by initialise and let other code pre-fill the form.
	 */
	public void setRaw(String data) {
		txtFromRawData.setText(data);
	}

	public void setSourceFilename(String filename) {
		txtFromFile.setText(filename);
	}

	public void setOutputFile(String filename) {
		txtOutputToFile.setText(filename);
	}
	/**
	 * Signs the selected source (file or raw data) into the output file.
	 * 
	 * @throws SecureStoreException
	 * @throws SecureStoreFindingFailException
	 * @throws SecurePackageInvalidDataException
	 * @throws IOException
	 * @throws AlgorithmSupportException
	 * @throws SecurePackageSigningFailException
	 */
	public void doSign() throws SecureStoreException, 
								SecureStoreFindingFailException, 
								SecurePackageInvalidDataException, 
								IOException, 
								AlgorithmSupportException, 
								SecurePackageSigningFailException {		
		// Both paths are read up front; in raw-data mode the source file name is ignored.
		String fromFilename = txtFromFile.getText();
		String outputFilename = txtOutputToFile.getText();
		// If neither radio is selected, neither branch runs and nothing is signed or written; the
		// Sign handler rules out that case before calling here.
		if (radFromFile.isSelected()) {			
			manager.signPrimary( fromFilename, outputFilename );
		} else if (radFromRawData.isSelected()) {			
			String rawText = txtFromRawData.getText();
			// getBytes() without a charset uses the platform default encoding, so the bytes that
			// get signed depend on the machine the code runs on.
			byte[] rawData = rawText.getBytes();
			manager.signPrimary( rawData, outputFilename );
		}
	}

	/**
	 * Passing true selects raw-data mode, and because of the button group this clears the file
	 * radio.
	 */
	public void setSignFromRaw(boolean b) {
		radFromRawData.setSelected(b);		
	}
	
	public void setSignFromFile(boolean b) {
		radFromFile.setSelected(b);		
	}
}
