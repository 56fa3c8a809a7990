/*
 * Provides a dialog that emails signed data as an S/MIME attachment over SMTP. The constructor
 * builds the two packagers from the given room, lays out the form at fixed positions and leaves
 * the dialog hidden. A caller then passes the data to active, which stores it, clears the password
 * and shows the dialog. Document listeners on every input field re-run updateButtonState after
 * each edit, so Send is enabled only while the required fields are filled. Sending builds a
 * JavaMail session and message, attaches the exported signed data, sends it and hides the dialog.
 */
package ui.packaging;

import VelnoVia.P7SecurePackager;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Packaging.RawSignedData;
import th.co.solvero.security.pki.SMIME.SMIMEPackager;
import th.co.solvero.security.pki.Transport.EmailAuthenticator;

import ui.TCDSecureSuite;

public class MailForm extends JDialog implements ActionListener {

	private static final long serialVersionUID = 2681091887951805351L;
	private TCDSecureSuite theSuite = null;
	
	private P7SecurePackager packager; 
	private SMIMEPackager sPackager;
	private RawSignedData signedData = null; 
	/**
	 * Each InputField and PasswordField registers a RequiredFieldHandler on its own document, so
	 * every edit recomputes whether Send is enabled.
	 */
	private JTextField txtSmtp = new InputField();
	private JTextField txtUser = new InputField();
	private JPasswordField txtPassword = new PasswordField();
	private JTextField txtFrom = new InputField();
	private JTextField txtTo = new InputField();
	private JTextField txtSubject = new InputField();
	/**
	 * Holds the four fields that must be non-blank. User and password are left out because they
	 * are optional, and they are checked separately in updateButtonState.
	 */
	private List reqFields = new ArrayList();
	
    private JButton btnSend = new JButton("Send");
    
	public MailForm(TCDSecureSuite theSuite, Room room) throws SecureStoreException, AlgorithmSupportException, EntryNotFoundException {		
		this.theSuite = theSuite;
		
		reqFields.add(txtSmtp);
		reqFields.add(txtFrom);
		reqFields.add(txtTo);
		reqFields.add(txtSubject);			
		
		// Any exception from building the packagers propagates out of the constructor, and no
		// dialog is created.
		this.packager = new P7SecurePackager (room);
		this.sPackager = new SMIMEPackager(room);		
				
	    setLocationRelativeTo(null);
	    setTitle("SendMail");
	    setSize(550, 320);

	    Container pane = getContentPane();
	    pane.setLayout(null);
	    
	    JLabel lblSmtp = new JLabel("SMTP Server :", SwingConstants.TRAILING);
	    lblSmtp.setBounds(20, 10, 120, 20);
	    txtSmtp.setBounds(145, 10, 200, 20);
	    pane.add(lblSmtp);
	    pane.add(txtSmtp);
	    
	    JLabel lblAlertSmtp = new CaptionLabel("Fully DNS name or IP Address, e.g. mail.acme.com");
	    lblAlertSmtp.setBounds(145, 30, 300, 20);
		pane.add(lblAlertSmtp);
	    
	    JLabel lblUser = new JLabel("SMTP User :", SwingConstants.TRAILING);
	    lblUser.setBounds(20, 60, 120, 20);
	    txtUser.setBounds(145, 60, 100, 20);
	    pane.add(lblUser);
	    pane.add(txtUser);
	    
	    JLabel lblPassword = new JLabel("Password :", SwingConstants.TRAILING);
	    lblPassword.setBounds(20, 80, 120, 20);
	    txtPassword.setBounds(145, 80, 100, 20);
	    pane.add(lblPassword);
	    pane.add(txtPassword);

	    JLabel lblSubject = new JLabel("Subject :", SwingConstants.TRAILING);
	    lblSubject.setBounds(20, 110, 120, 20);
	    txtSubject.setBounds(145, 110, 300, 20);
	    pane.add(lblSubject);
	    pane.add(txtSubject);

	    JLabel lblForm = new JLabel("Form :", SwingConstants.TRAILING);
	    lblForm.setBounds(20, 140, 120, 20);
	    txtFrom.setBounds(145, 140, 300, 20);
	    pane.add(lblForm);
	    pane.add(txtFrom);
	    
	    JLabel lblAlertForm = new CaptionLabel("Email address e.g. alice@acme.com");
	    lblAlertForm.setBounds(145, 160, 300, 20);
		pane.add(lblAlertForm);
	    
	    JLabel lblTo = new JLabel("To :", SwingConstants.TRAILING);
	    lblTo.setBounds(20, 180, 120, 20);
	    txtTo.setBounds(145, 180, 300, 20);
	    pane.add(lblTo);
	    pane.add(txtTo);
	    
	    JLabel lblAlertTo = new CaptionLabel("Email address e.g. bob@acme.com");
	    lblAlertTo.setBounds(145, 200, 300, 20);
		pane.add(lblAlertTo);
	    
	    btnSend.setBounds(180, 230, 85, 25);
	    btnSend.setActionCommand("Send");
	    btnSend.addActionListener(this);
	    pane.add(btnSend);
	    
	    JButton btnCancel = new JButton("Cancel");
	    btnCancel.setActionCommand("Cancel");
	    btnCancel.addActionListener(this);	    
	    btnCancel.setBounds(280, 230, 85, 25);
	    pane.add(btnCancel);	    
	    
	    // With every field empty, Send starts disabled, and the dialog stays hidden until active
	    // is called.
	    updateButtonState();
	    deactivate();
   }
	
    public void actionPerformed(ActionEvent e) {
    	String cmd  = e.getActionCommand();
    	
		if (cmd.equalsIgnoreCase("Send")) {    		
			try {		    	    
				Properties p = new Properties();
				// Only the SMTP host is set; everything else uses JavaMail's defaults.
				p.put("mail.smtp.host", txtSmtp.getText().trim());
				Session ses = null;

				// An authenticator is used only when both user and password are non-blank after
				// trimming; the password itself is passed untrimmed.
				if (txtUser.getText().trim().length()>0 && txtPassword.getText().trim().length()>0) {

					EmailAuthenticator email = new EmailAuthenticator();
					PasswordAuthentication authen =  new PasswordAuthentication(txtUser.getText().trim(), new String(txtPassword.getPassword()));
					email.setPasswordAuthentication(authen);
					ses = Session.getInstance(p, email); 

				} else {
					ses = Session.getInstance(p, null); 
				}
				
				MimeMessage msg = new MimeMessage(ses);
				msg.setFrom(new InternetAddress(txtFrom.getText().trim()));
				msg.addRecipient(Message.RecipientType.TO, new InternetAddress(txtTo.getText().trim()));
				msg.setSubject(txtSubject.getText().trim());      
				// The signedData stored by the last call to active is exported by the P7 packager
				// and attached in signing format to the message.
				sPackager.attachP7MData(msg, SMIMEPackager.P7M_SIGNING_FORMAT, packager.exportSignedData(signedData));		
		    	
				Transport.send(msg);		    	
				// The dialog hides only after Transport.send returns; a failure skips this step.
				deactivate();
		    	
			} catch (Exception ex) {
				theSuite.showErrorDialog(theSuite, ex.getMessage());		    	
			}
		}
		else if (cmd.equalsIgnoreCase("Cancel")) {	    	
	        deactivate();
	    }
    }
    
	/**
	 * For example, with the host, From, To and Subject filled, user "u" and an empty password, the
	 * loop leaves active true, but the user check below turns it false and Send stays disabled.
	 */
	void updateButtonState() {
		boolean active = true;
		for (int i=0; i < reqFields.size(); i++) {
			if (((JTextField)reqFields.get(i)).getText().trim().length()==0) {
				active = false;
				break;
			}
		}

		// A user name requires a password
		if (active) {
			if (txtUser.getText().trim().length()>0) {
				if (txtPassword.getPassword().length==0)
					active = false;
			}
		}
		btnSend.setEnabled(active);
	}
	
	public void active(RawSignedData signedData) {
		// The password is cleared on every showing, so it must be re-entered, and the button state
		// is then recomputed.
		btnSend.setEnabled(false);
		this.signedData = signedData; 
		txtPassword.setText("");
		updateButtonState();
		setVisible(true);
	}
	
	public void deactivate() {
		setVisible(false);
	}
    
    /**
     * A small italic label that shows the hint text under an input field.
     */
    class CaptionLabel extends JLabel {
    	
    	CaptionLabel(String text) {
    		super(text);
    		setFont(new Font("Tahoma",  Font.ITALIC, 10));		    		
    	}
    }
    
    class InputField extends JTextField {
    	
    	InputField() {
			getDocument().addDocumentListener(new RequiredFieldHandler());
    	}
    }
    
    class PasswordField extends JPasswordField {
    	
    	PasswordField() {
			getDocument().addDocumentListener(new RequiredFieldHandler());
    	}
    }
    
	/**
	 * All three document events trigger the same recompute, so typing, deleting and attribute
	 * changes all keep the Send button current.
	 */
	class RequiredFieldHandler implements DocumentListener {
	
		public void changedUpdate(DocumentEvent e) {
			updateButtonState();			
		}
		
		public void insertUpdate(DocumentEvent e) {
			updateButtonState();			
		}
		
		public void removeUpdate(DocumentEvent e) {
			updateButtonState();			
		}
	}
}
