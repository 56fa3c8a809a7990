/*
 * Builds a Swing panel that envelopes content for chosen recipient certificates and saves the
 * result to a file through the suite's secure package manager. The constructor lays out the
 * widgets, fetches the room and manager from the suite, then fills the available-recipient list
 * with the trusted certificates from the room's store. Add and Remove move wrapped profiles
 * between the available and selected list models. Envelope requires at least one selected
 * recipient, passes either the file path or the raw text, together with the selected profiles, to
 * the manager, then asks for a save path and exports the manager's envelope there. The file path,
 * save path and radio selection live in shared fields that the listeners and the public setters
 * read and write.
 */
package ui.packaging;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.SecurePackageManager;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Packaging.SecurePackageEncipherException;
import th.co.solvero.security.pki.Packaging.SecurePackageEncodingFailException;
import th.co.solvero.security.pki.Packaging.SecurePackageEnvelopeException;
import th.co.solvero.security.pki.Packaging.SecurePackageInvalidDataException;

import ui.TCDSecureSuite;

public class DataEnvelope extends JPanel {
	private static final long serialVersionUID = 3541616203446839515L;
	private JLabel lblTitle = null;
	private JPanel pnlContent = null;
	private JLabel lblRecipient = null;
	private JLabel lblSelectedRecipient = null;
	private JList lstRecipient = null;
	private JList lstSelectedRecipient = null;
	private JButton btnAddRecipient = null;
	private JButton btnRemoveRecipient = null;
	private JButton btnEnvelope = null;
	private JButton btnSaveToFile = null;
	private JButton btnHelp = null;

	private ButtonGroup grpRadioButton = null;

	private JRadioButton radFromFile = null;
	private JRadioButton radFromRawData = null;
	private JTextField txtFromFile = null;
	private JButton btnBrowse = null;
	private JTextArea txtFromRawData = null;
	private JLabel lblContentType = null;
	private JLabel datContentType = null;

	private TCDSecureSuite theSuite = null;
	
	/**
	 * Both are fetched from the suite after initialise and stay null if that fetch throws; putData
	 * reads room, and the Envelope and save steps call manager.
	 */
	private Room room = null;
	private SecurePackageManager manager = null;
	/**
	 * Inside the anonymous listeners `this` is the listener, so this field gives them the panel
	 * itself to use as the parent of their dialogs.
	 */
	private final DataEnvelope thePanel = this;
	
	private DefaultListModel lstSelectedRecipientData;
	private DefaultListModel lstRecipientData;
	
	/**
	 * Target path for doSave, set through setEnvelopeFilename by every file chooser here,
	 * including Browse, which picks the content source.
	 */
	private String envelopeFilename;


	public DataEnvelope(TCDSecureSuite theSuite){
		super();
		// initialise must run first, because it creates the list models that putData fills and the
		// buttons that the catch blocks below disable.
		try{
			this.theSuite = theSuite;
			initialise();	
			room = theSuite.getRoom();
			manager = theSuite.getSecurePackageManager();
			System.out.println("manager " + manager);
			this.setName("Data Envelope");
			// Save To File starts hidden and disabled; the Envelope handler runs its own save step
			// right after enveloping.
			btnSaveToFile.setEnabled(false);
			btnSaveToFile.setVisible(false);
			putData();
		}
		catch(SecureStoreException ex){
			theSuite.showErrorDialog(thePanel, "Unable to get Secure Package Manager\n" + ex.getMessage());
			ex.printStackTrace();
			btnEnvelope.setEnabled(false);
		} catch (AlgorithmSupportException e) {
			theSuite.showErrorDialog(thePanel, "Unable to get Secure Package Manager\n" + e.getMessage());
			e.printStackTrace();
			btnEnvelope.setEnabled(false);
		} catch (EntryNotFoundException e) {
			theSuite.showErrorDialog(thePanel, "Unable to get Secure Package Manager\n" + e.getMessage());
			e.printStackTrace();
			btnEnvelope.setEnabled(false);
		}

	}
	
	/**
	 * Asks the room's store operator for the certificates filed as trusted and appends each one,
	 * wrapped in a CertProfileItem so the list shows its common name. An exception stops the loop,
	 * and the profiles already added stay listed. The item is added before its common name is read
	 * for the log line, so an ASN1Exception at that read still leaves that item in the list. A
	 * CertificateException comes from the item constructor, before the item is added.
	 */
	private void putData(){
		try{
			SecureStoreOperator opt = room.getSecureStoreOperator();
			// list of CertProfile objects
			List certs = opt.getCertificates("TRUSTED Certificate");
			for(Iterator it = certs.iterator(); it.hasNext();){
				CertProfile profile = (CertProfile)it.next();
				CertProfileItem item = new CertProfileItem(profile);
				lstRecipientData.addElement(item);
				String cn = profile.getSubjectDN().getCommonName();
				System.out.println("Add to available recipient list " + cn);
			}
		}
		catch(KeeperSoftException ex){
			theSuite.showErrorDialog(thePanel, ex.getMessage());
			ex.printStackTrace();
		} catch (ASN1Exception e) {
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		} catch (CertificateException e) {
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * With the null layout, positions come only from setBounds; the name passed as the second add
	 * argument plays no part in placement. Each list sits inside a 250x60 scroll pane so a long
	 * list scrolls, and the Add and Remove buttons sit between the two panes at x=310.
	 */
	public void initialise() {
		setBorder(new LineBorder(new Color(255, 255, 255)));
		setLayout(null);
		setFont(new Font("sansserif", Font.PLAIN, 10));
		this.add(getLblTitle(), getLblTitle().getName());
		this.add(getPnlContent(), getPnlContent().getName());
		this.add(getLblRecipient(), getLblRecipient().getName());
		JScrollPane sp1 = new JScrollPane();
		sp1.setBounds(50, 380, 250, 60);
		sp1.getViewport().add(getLstRecipient());
		this.add(sp1, getLstRecipient().getName());
		
		JScrollPane sp2 = new JScrollPane();
		sp2.setBounds(400, 380, 250, 60);
		sp2.getViewport().add(getLstSelectedRecipient());
		this.add(sp2, getLstSelectedRecipient().getName());
		
		this.add(getBtnAddRecipient(), getBtnAddRecipient().getName());
		this.add(getBtnRemoveRecipient(), getBtnRemoveRecipient().getName());
		this.add(getBtnEnvelope(), getBtnEnvelope().getName());
		this.add(getBtnSaveToFile(), getBtnSaveToFile().getName());
		this.add(getBtnHelp(), getBtnHelp().getName());
	}
	
	private JLabel getLblTitle(){
		if (lblTitle == null){
			lblTitle = new JLabel(" XML Data Envelope");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 760, 30);
		}
		return lblTitle;
	}
	
	private JPanel getPnlContent(){
		if(pnlContent == null){ 
			pnlContent = new JPanel();
			pnlContent.setLayout(null);
			pnlContent.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), "  Content:  "));
			pnlContent.setBounds(30, 50, 720, 300);
			// Creating the group builds both radios through their getters and ties them together,
			// so selecting one clears the other; neither starts selected.
			grpRadioButton = getGrpRadioButton();
			pnlContent.add(getRadFromFile(), getRadFromFile().getName());
			pnlContent.add(getTxtFromFile(), getTxtFromFile().getName());
			pnlContent.add(getBtnBrowse(), getBtnBrowse().getName());
			pnlContent.add(getRadFromRawData(), getRadFromRawData().getName());
			// The raw-data text area is placed through its scroll pane, so the pane's bounds are
			// the ones that set where it appears.
			JScrollPane sp = new JScrollPane();
			sp.getViewport().add(getTxtFromRawData());
			sp.setBounds(180, 50, 400, 150);
			pnlContent.add(sp, getTxtFromRawData().getName());
			pnlContent.add(getLblContentType(), getLblContentType().getName());
			pnlContent.add(getDatContentType(), getDatContentType().getName());
		}
		return pnlContent;
	}
	
	private JLabel getLblRecipient(){
		if(lblRecipient == null){
			lblRecipient = new JLabel("Recipient: ");
			lblRecipient.setBounds(50, 360, 100, 25);
		}
		return lblRecipient;
	}
	
	private JLabel getLblSelectedRecipient(){
		if (lblSelectedRecipient == null){
			lblSelectedRecipient = new JLabel("Selected Recipient: ");
			lblSelectedRecipient.setBounds(400, 360, 150, 25);
		}
		return lblSelectedRecipient;
	}
	
	private JList getLstRecipient(){
		if(lstRecipient == null){
			// The model exists only after this getter has run; putData and the move methods depend
			// on initialise having called it first.
			lstRecipientData = new DefaultListModel();
			lstRecipient = new JList(lstRecipientData);
			lstRecipient.setBackground(new Color(255, 255, 255));
		}
		return lstRecipient;
	}
	
	private JList getLstSelectedRecipient(){
		if(lstSelectedRecipient == null){
			lstSelectedRecipientData = new DefaultListModel();
			lstSelectedRecipient = new JList(lstSelectedRecipientData);
			lstSelectedRecipient.setBackground(new Color(255, 255, 255));
		}
		return lstSelectedRecipient;
	}
	
	private JButton getBtnAddRecipient(){
		if(btnAddRecipient == null){
			btnAddRecipient = new JButton("Add");
			btnAddRecipient.setBounds(310, 385, 80, 25);
			btnAddRecipient.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					selectCurrentRecipient();
				}
			});
		}
		return btnAddRecipient;
	}
	
	
	private JButton getBtnRemoveRecipient(){
		if(btnRemoveRecipient == null){
			btnRemoveRecipient = new JButton("Remove");
			btnRemoveRecipient.setBounds(310, 410, 80, 25);
			btnRemoveRecipient.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					unselectCurrentRecipient();
				}
			});
		}
		return btnRemoveRecipient;
	}
	
	private JButton getBtnEnvelope(){
		if(btnEnvelope == null){
			btnEnvelope = new JButton("Envelope");
			btnEnvelope.setBounds(220, 460, 120, 30);
			btnEnvelope.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					try{
						// With no selected recipient, nothing is built and the user is only told
						// why.
						if(lstSelectedRecipientData.isEmpty()){
							theSuite.showErrorDialog(thePanel, "No recipient has been specified.");
						}
						else{		
							// doEnvelope leaves the built envelope inside the manager, and doSave
							// below exports that stored envelope.
							doEnvelope();
							// Enabling this button leaves it invisible, because the constructor
							// hid it.
							btnSaveToFile.setEnabled(true);
							theSuite.showInformationDialog(thePanel, "Recipients have been added to the envelope.");
							// If the save dialog is cancelled, the envelope stays in the manager
							// and no file is written.
							JFileChooser fc = theSuite.getFileChosser();
							int returnVal = fc.showSaveDialog(theSuite);
							if (returnVal == JFileChooser.APPROVE_OPTION) {
								File file = fc.getSelectedFile();
								String filename = file.getAbsolutePath();
								// This also writes the save path into the From file field, so a
								// later Envelope with From file selected reads that path as its
								// content.
								setEnvelopeFilename(filename);
								doSave();
								theSuite.showInformationDialog(thePanel, "Envelope is successfully saved.");
							}
						}
					}
					catch(SecurePackageEncodingFailException ex){
						theSuite.showErrorDialog(thePanel, ex.getMessage());
						ex.printStackTrace();						
					}
					catch(SecurePackageEnvelopeException ex){
						theSuite.showErrorDialog(thePanel, ex.getMessage());
						ex.printStackTrace();						
					}
					catch(IOException ex){
						theSuite.showErrorDialog(thePanel, ex.getMessage());
						ex.printStackTrace();						
					}
					catch(SecurePackageEncipherException ex){
						theSuite.showErrorDialog(thePanel, ex.getMessage());
						ex.printStackTrace();						
					}
					catch(Exception e){
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		return btnEnvelope;
	}
	private JButton getBtnSaveToFile(){
		if(btnSaveToFile == null){
			btnSaveToFile = new JButton("Save To File");
			btnSaveToFile.setBounds(260, 460, 120, 30);
			btnSaveToFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					JFileChooser fc = theSuite.getFileChosser();
					// Picks the target with an open dialog, then follows the same
					// set-path-then-export steps as the Envelope handler.
					int returnVal = fc.showOpenDialog(theSuite);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						String filename = file.getAbsolutePath();
						setEnvelopeFilename(filename);
						doSave();
						theSuite.showInformationDialog(thePanel, "Envelope is successfully saved.");
					}					
				}
			});
		}
		return btnSaveToFile;
	}
	
	protected void setEnvelopeFilename(String filename) {
		// Keeps the path for doSave and mirrors it into the From file field, which doEnvelope
		// reads as the content source.
		envelopeFilename = filename;
		txtFromFile.setText(filename);
		System.out.println("setEnvelopeFilename : "+filename);		
	}
	protected void doSave() {
		try {
			System.out.println("Save envelope to " + envelopeFilename);
			// Exports whatever envelope the manager currently holds; errors are shown here and not
			// rethrown to the caller.
			manager.exportEnvelope(envelopeFilename);
		} catch (SecurePackageInvalidDataException e) {
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
		
	}
	private JButton getBtnHelp(){
		if(btnHelp == null){			
			btnHelp = new JButton("Help");
			btnHelp.setBounds(360, 460, 120, 30);
			btnHelp.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					System.out.println("HELP: dataenvelope.html");
					theSuite.showHelp("Help", "dataenvelope.html");
				}
			});
			
		}
		return btnHelp;
	}
	private ButtonGroup getGrpRadioButton(){
		if(grpRadioButton == null){
			// Makes the two radios mutually exclusive; since neither starts selected, doEnvelope
			// throws until the user or a setter picks one.
			grpRadioButton = new ButtonGroup();
			grpRadioButton.add(getRadFromFile());
			grpRadioButton.add(getRadFromRawData());
		}
		return grpRadioButton;
	}
	
	private JRadioButton getRadFromFile(){
		if(radFromFile == null){
			radFromFile = new JRadioButton("From file: ");
			radFromFile.setBounds(20, 20, 150, 20);
		}
		return radFromFile;
	}
	
	private JTextField getTxtFromFile(){
		if(txtFromFile == null){
			txtFromFile = new JTextField();		
			txtFromFile.setBounds(180, 20, 200, 20);
		}
		return txtFromFile;
	}
	
	private JButton getBtnBrowse(){
		if(btnBrowse == null){
			btnBrowse = new JButton("Browse");
			btnBrowse.setBounds(400, 20, 120, 20);
			btnBrowse.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					JFileChooser fc = theSuite.getFileChosser();
					// Clears the shared chooser's file filters so any file can be picked as the
					// content source.
					fc.resetChoosableFileFilters();
					int returnVal = fc.showOpenDialog(theSuite);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						String filename = file.getAbsolutePath();
						setEnvelopeFilename(filename);
						// Selecting From file also clears From Raw Data through the button group.
						setSourceFromFile(true);
					}
				}
			});
		}
		return btnBrowse;
	}
	
	private JRadioButton getRadFromRawData(){
		if(radFromRawData == null){
			radFromRawData = new JRadioButton("From Raw Data: ");
			radFromRawData.setBounds(20, 50, 150, 20);
		}
		return radFromRawData;
	}
	
	private JTextArea getTxtFromRawData(){
		if(txtFromRawData == null){
			txtFromRawData = new JTextArea();
			txtFromRawData.setBorder(new LineBorder(new Color(0, 0, 0)));
		}
		return txtFromRawData;
	}

	private JLabel getLblContentType(){
		if(lblContentType == null){
			lblContentType = new JLabel("Content type: ");
			lblContentType.setBounds(40, 250, 100, 20);
		}
		return lblContentType;
	}
	
	private JLabel getDatContentType(){
		if(datContentType == null){
			datContentType = new JLabel("Data");
			datContentType.setBounds(150, 250, 150, 20);
		}
		return datContentType;
	}

	public void setFromFilename(String filename){
		// Prefills the source path; it relies on initialise having created the field, which the
		// constructor does.
		txtFromFile.setText(filename);
	}
	
	public void setRaw(String data){
		txtFromRawData.setText(data);
	}
	
	/**
	 * Copies the selected recipients into an array in list order. If neither radio button is
	 * selected, nothing is enveloped and an error is raised.
	 */
	public void doEnvelope() throws Exception{
		
		// The path is read once up front and is logged even when the raw-data branch is taken.
		String fromFilename = txtFromFile.getText();
		
		Enumeration en = lstSelectedRecipientData.elements();
		// The array is sized from the model and filled in list order, so with recipients A then B
		// selected, certProfileList is [A, B]; the cast holds because only CertProfileItem objects
		// are put into the models.
		CertProfile certProfileList[] = new CertProfile[lstSelectedRecipientData.size()];
		int i = 0;
		while(en.hasMoreElements()){
			CertProfileItem item = (CertProfileItem)en.nextElement();
			certProfileList[i] = item.getCertProfile();
			i++;
		}
		System.out.println("Enveloping " + fromFilename);
		System.out.println("Number of certs : " + certProfileList.length);
		if(radFromFile.isSelected()){
			
			System.out.println("fromFilename : "+fromFilename);
			System.out.println("certProfileList : "+certProfileList);
			manager.envelopeData(fromFilename, certProfileList);
			
		}
		else if(radFromRawData.isSelected()){
			String rawText = txtFromRawData.getText();
			// getBytes() encodes with the platform default charset, so the bytes for non-ASCII
			// text depend on the machine.
			byte raw[] = rawText.getBytes();
			manager.envelopeData(raw, certProfileList);
		}
		else{
			throw new Exception("No content source has been selected.");
		}
	}
	
	public void selectCurrentRecipient(){
		// Returns quietly when nothing is highlighted; otherwise it removes the item before adding
		// it, so each item sits in one list at a time.
		CertProfileItem item = (CertProfileItem)lstRecipient.getSelectedValue();
		if(item == null)
			return;
		lstRecipientData.removeElement(item);
		lstSelectedRecipientData.addElement(item);		
	}
	
	public void unselectCurrentRecipient(){
		// The reverse move appends the item to the end of the available list rather than returning
		// it to its old position.
		CertProfileItem item = (CertProfileItem)lstSelectedRecipient.getSelectedValue();
		if(item == null)
			return;
		lstSelectedRecipientData.removeElement(item);
		lstRecipientData.addElement(item);		
	}

	
	public void setSourceFromFile(boolean b){
		// Drives the From file radio directly; through the group, true also clears From Raw Data.
		radFromFile.setSelected(b);
	}
	
	public void setSourceFromRaw(boolean b){
		radFromRawData.setSelected(b);
	}
	
}
