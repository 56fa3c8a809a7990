package th.co.solvero.security.pki.HouseKeeping;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Swing helpers for error, warning, confirm and input dialogs. One shared instance is created when
 * the class loads.
 */
public class MessageBox extends JDialog{

	private static final long serialVersionUID = 1L;
	public static String DEFAULT_DIR = "c:/";

	private static MessageBox myDialog = new MessageBox();

	private JPanel pnlDialog;
	private JLabel lblTitle;
	private JTextArea textAreaStr;
	private JScrollPane scrollPane;
	private JPanel pnlButton;
	private JButton btnOK;

	public void showErrorDialog ( String title, String str)
	{
		JOptionPane.showMessageDialog(null,str,
				"Error : " + title,JOptionPane.ERROR_MESSAGE);//STATIC FIELD
		// Only the error variant disposes this dialog afterwards.
		close();
	}


	public void showWarningDialog (String title, String str)
	{
		JOptionPane.showMessageDialog(null,str,
				"Warning : " + title,JOptionPane.WARNING_MESSAGE);//STATIC FIELD

		
	}


	//MODAL DIALOG ==========================================
	public void ErrorDialog ( String strTitle,String strDetail) {

		//STEP 2 Title Dialog
		setTitle("Error");

		//STEP 3 Dialog ModalityType
		setModal(true);

		//STEP 4 Dialog Location
		//STEP 4.1 Location Centering    
		setLocationRelativeTo(null);
		//STEP 4.2 Location Hard Code  
		setSize(400, 350);
		// Overrides the centring above, so the dialog always opens at 300,200.
		setLocation(300, 200);

		//STEP 5 Resize Dialog ?
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		//STEP 6 Add Panel in Dialog
		pnlDialog = new JPanel();
		// Null layout, so every child needs explicit bounds.
		pnlDialog.setLayout(null);
		pnlDialog.setSize(400, 350);

		//STEP 7 Add Component in Panel
		//Add Label
		lblTitle = new JLabel(strTitle);
		lblTitle.setBounds(20, 10, 100, 20);
		pnlDialog.add(lblTitle);
		//Add Text Area
		textAreaStr = new JTextArea(strDetail);
		//==========================================
		scrollPane = new JScrollPane();
		scrollPane.add(textAreaStr);
		// Only the viewport add makes the text area show; the plain add before it does not place
		// it in the view.
		scrollPane.getViewport().add(textAreaStr);
		//==========================================
		scrollPane.setBounds(20, 40, 350, 230);
		pnlDialog.add(scrollPane); //Add Component in Panel
		//Disable Text Area
		textAreaStr.enable(false);

		//STEP 8.1 Add Button Ok
		pnlButton = new JPanel();
		// Shrinks the panel to 150 by 100 after it was sized 400 by 350. The content pane's
		// BorderLayout resizes it again when it is added.
		pnlDialog.setBounds(0, 0, 150, 100);
		btnOK = new JButton("Ok");
		btnOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				//COLOSE DIALOG
				close();
			}
		});
		btnOK.setBounds(250,280, 120, 30);
		pnlDialog.add(btnOK);//Add Button in Panel
		//STEP 9 Add Panel in Dialog 
		getContentPane().add(pnlDialog,BorderLayout.CENTER); 
		//STEP 10 Show Dialog
		setVisible(true);
	}

	//=========================================
	//Confirm dialog
	public int setStealth() {
		// Returns the JOptionPane result code for yes, no or cancel.
		return JOptionPane.showConfirmDialog(new JFrame(),"Comfirm Stealth dialog");
	}
	//=========================================
	//ShowInputDialog
	public String setRecipientDialog() {
		String recipient="";
		// Returns null when the user cancels.
		recipient = JOptionPane.showInputDialog(new JFrame(),  "Please add RecipientCertificateAlias value.");
		return recipient;
	}

	//=========================================
	private void close(){
		setVisible(false);
		dispose(); // dispose method with release resource
	}
}
