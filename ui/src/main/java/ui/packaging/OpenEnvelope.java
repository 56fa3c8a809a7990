/*
 * A Swing panel that takes the path of an enveloped file, opens it through a P7SecurePackager
 * built from the suite's room, and shows the opened content as text decoded with a selectable
 * character set. It can also write the content to a file the user picks. All buttons and the
 * charset list report to one actionPerformed, which branches on the action command. Two fields are
 * shared between steps: envData holds the imported envelope and buff holds the opened bytes. Open
 * must succeed before Refresh shows anything and before Export is enabled.
 */
package ui.packaging;

import VelnoVia.P7SecurePackager;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import th.co.solvero.security.pki.Packaging.RawEnvelopedData;
import th.co.solvero.security.pki.Utils;
import th.co.solvero.security.utils.CharsetComboBox;

import ui.TCDSecureSuite;

/**
 * Buttons without an explicit action command report their label text, so "Browse", "Open" and
 * "Help" arrive as those commands.
 */
public class OpenEnvelope extends JPanel implements ActionListener {

	private static final long serialVersionUID = -7988695761000296621L;
	private JTextField txtEnvelopedFile=new JTextField();
	private JButton btnEnvelopedFileBrowse=new JButton("Browse");
	private JButton btnOpen=new JButton("Open");
	private JButton btnExportToFile=new JButton("Export To File");
	private JTextArea txtContent=new JTextArea();
	private JLabel datContentType=new JLabel("Data");
	private CharsetComboBox charsetList=new CharsetComboBox();
	private TCDSecureSuite theSuite=null;
	private P7SecurePackager packager ;
	/**
	 * Stays null until an Open imports an envelope, and its being non-null is what enables Export.
	 */
	private RawEnvelopedData envData ;
	/**
	 * Holds the opened content bytes from the latest Open, so a charset change can re-decode them
	 * without opening the envelope again.
	 */
	private ByteArrayOutputStream buff=new ByteArrayOutputStream();

	
	public OpenEnvelope(TCDSecureSuite theSuite){
		super();
		setBorder(new LineBorder(new Color(255, 255, 255)));
		// With a null layout, every child is placed only by its setBounds rectangle.
		setLayout(null);
		setFont(new Font("sansserif", 0, 10));

		
		JLabel lblTitle=new JLabel(" XML Open Data Envelope");
		lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
		lblTitle.setBounds(10,10, 760,30);
		add(lblTitle);
		
		JLabel lblEnvelopedFile=new JLabel("Enveloped File: ");
		lblEnvelopedFile.setBounds(20, 60, 120, 20);
		add(lblEnvelopedFile);
		
		txtEnvelopedFile.setBounds(140, 60,250,20);
		// Re-checks button states on every edit, so a typed or pasted path enables Open just as
		// one chosen through Browse does.
		txtEnvelopedFile.getDocument().addDocumentListener(new DocumentAction());
		add(txtEnvelopedFile);
		
		btnEnvelopedFileBrowse.setBounds(410, 60,100,20);
		btnEnvelopedFileBrowse.addActionListener(this);
		add(btnEnvelopedFileBrowse);
		
		btnOpen.setBounds(520, 60,100,20);
		btnOpen.addActionListener(this);
		add(btnOpen);
		
		JPanel pnlContent =new JPanel();
		pnlContent.setLayout(null);
		pnlContent.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)),"  Content:  "));
		pnlContent.setBounds(30,100,720,300);
		
		JLabel lblData=new JLabel("Character set: ");
		lblData.setBounds(40, 20, 120, 20);
		pnlContent.add(lblData);
		

		charsetList.setBounds(160,20,160,20);
		// Gives charset selections the "Refresh" command, which re-decodes the current buffer.
		charsetList.setActionCommand("Refresh");
		charsetList.addActionListener(this);
		pnlContent.add(charsetList);
 
		
		txtContent.setBorder(new LineBorder(new Color(0, 0, 0)));
		
		JScrollPane scroll=new JScrollPane();
		scroll.getViewport().add(txtContent);
		scroll.setBounds(30,40,660,200);
		
		pnlContent.add(scroll);
		
		JLabel lblContentType=new JLabel("Content type: ");
		lblContentType.setBounds(40, 260, 100, 20);
		pnlContent.add(lblContentType);
		datContentType.setBounds(150, 260, 150, 20);
		pnlContent.add(datContentType);
		
		
		add(pnlContent);
		
		btnExportToFile.setBounds(260,460, 120,30);
		btnExportToFile.setActionCommand("Export");
		btnExportToFile.addActionListener(this);
		add(btnExportToFile);


		JButton btnHelp=new JButton("Help");
		btnHelp.setBounds(400,460,120,30);
		btnHelp.addActionListener(this);
		add(btnHelp);
		
		try{
			this.theSuite=theSuite;
			setName("Open Envelope");
			// If construction throws, an error dialog is shown and packager stays null, while the
			// panel is still fully built.
			packager=new P7SecurePackager(theSuite.getRoom());
		}catch(Exception e){
			theSuite.showErrorDialog(this,"Unable to get Secure Package Manager\n"+e.getMessage());
		}
		
		// The path starts empty and envData is null, so Open and Export both start disabled.
		buttonStateUpdate();		
	}
	public void buttonStateUpdate(){
		// Trimming means a path of only spaces, such as "   ", leaves Open disabled.
		btnOpen.setEnabled(txtEnvelopedFile.getText().trim().length()>0);
		if(envData!=null){			
			btnExportToFile.setEnabled(true);
		}else{
			btnExportToFile.setEnabled(false);
		}
		
	}
	
	private void applyEnvData() throws UnsupportedEncodingException{

		// Decodes the whole buffer with the selected charset's name, so the same bytes can read
		// differently under UTF-8 and ISO-8859-1. An empty buffer clears the text area, and a
		// charset name the platform does not support throws UnsupportedEncodingException.
		txtContent.setText(new String(buff.toByteArray(),charsetList.getSelectedCharset().name()));
		

	}
	
	public void actionPerformed(ActionEvent event) {
		String cmd=event.getActionCommand();
		// The commands are checked with separate case-insensitive ifs, so each event runs only the
		// branch whose name matches.
		if(cmd.equalsIgnoreCase("Browse")){
			 JFileChooser fileChooser=theSuite.getFileChosser();
		     // The chooser belongs to the suite and is shared, so filters set elsewhere are
		     // cleared first.
		     fileChooser.resetChoosableFileFilters();
			 int returnVal = fileChooser.showOpenDialog(theSuite);
			 if (returnVal == JFileChooser.APPROVE_OPTION) {
		            File selectedFile = fileChooser.getSelectedFile();
		            // Setting the text fires DocumentAction, which enables Open.
		            txtEnvelopedFile.setText(selectedFile.getAbsolutePath());
		     }
		}
		if(cmd.equalsIgnoreCase("Open")){
			try{
				File file=new File(txtEnvelopedFile.getText().trim());
				// Only a readable regular file is opened; anything else produces a warning.
				if((file.isFile()) && file.exists() && file.canRead()){
					envData=packager.importEnvelopedData(new FileInputStream(file));
					// Reset before writing so the new content replaces the last file's bytes
					// instead of being appended after them.
					buff.reset();
					buff.write(packager.openEnvelopedData(packager.importEnvelopedData(new FileInputStream(file))));
					applyEnvData();
					buttonStateUpdate();
				}else{
					theSuite.showWarningDialog(this,"File access fail.");
				}					
			}catch(Exception e){
				theSuite.showErrorDialog(this,e.getMessage());
			}
		}
		if(cmd.equalsIgnoreCase("Refresh")){
			try{
				applyEnvData();
			}catch(Exception e){
				theSuite.showErrorDialog(this,e.getMessage());
			}
		}
		if(cmd.equalsIgnoreCase("Export")){
			
			
			JFileChooser fileChooser=theSuite.getFileChosser();
		    
			int returnVal = fileChooser.showSaveDialog(theSuite);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
			       File selectedFile = fileChooser.getSelectedFile();
			        try{
			        	    
			        	System.out.println("Export to file");
			        	System.out.println("Save to file");
			        	System.out.println("Start --> "+Utils.getWacthTime());
			        	// Opens the stored envelope again, and getData writes the result to the
			        	// chosen file.
			        	byte[] contentData = packager.openEnvelopedData(envData);
			        	FileOutputStream tarOut = new FileOutputStream(selectedFile);
			        	packager.getData(contentData, tarOut );
			        	tarOut.close();
			            System.out.println("Finished --> "+Utils.getWacthTime());
			        	theSuite.showInformationDialog(this,"Enveloped content has been exported.");
			        	
			        }catch(Exception e){
			        	theSuite.showErrorDialog(this,e.getMessage());
			        }
			  }
			 
		}//Export
		if(cmd.equalsIgnoreCase("Help")){
			// Passes the help page name for this panel to the suite's help viewer.
			theSuite.showHelp("Help", "openenvelope.html");
		}	
		
	}
	
	/**
	 * Routes all three kinds of document change to buttonStateUpdate, so the button states always
	 * follow the current text of the path field.
	 */
	class DocumentAction implements DocumentListener{

		public void changedUpdate(DocumentEvent event) {
			buttonStateUpdate();
			
		}

		public void insertUpdate(DocumentEvent event) {
			buttonStateUpdate();			
		}

		public void removeUpdate(DocumentEvent event) {
			buttonStateUpdate();
		}
	}
}
