/*
 * Modal Swing dialog that asks for a PIN and serves as a KeeperAuthenticator. Each request sets
 * the title, presets the outcome to Cancel and shows the dialog modally, which blocks until a
 * button handler hides it. The recorded button command then decides between returning the trimmed
 * field text as a PinCode and throwing OperationCancelException. One dialog and one field are
 * built in the constructor and used for every request.
 */
package th.co.solvero.security.pki.HouseKeeping;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import th.co.solvero.OperationCancelException;
import th.co.solvero.security.pki.PinCode;
import th.co.solvero.security.utils.SpringUtils;

public class FormKeeperAuthenticator extends JDialog
					implements KeeperAuthenticator,ActionListener {
	public static final long serialVersionUID = 1L;
	   private JLabel blankLabel = new JLabel("");
	   private JLabel passLabel = new JLabel("Enter Pin", SwingConstants.TRAILING);
	   private JTextField passInput = new JPasswordField(10);
	   private JButton submit = new JButton("Enter");
	   private JButton cancel = new JButton("Cancel");
	   private String operation;
	   public FormKeeperAuthenticator() throws HeadlessException {
		// The dialog is owned by a new JFrame that is never shown, and it is created modal.
		super(new JFrame("Authentication"), "Authentication", true);
		super.setLocation(100,100);
		// The window close button does nothing, so only Enter or Cancel can end a prompt.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		submit.setActionCommand("Enter");
		submit.addActionListener(this);
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);
		Container p = getRootPane().getContentPane();
		p.setLayout(new SpringLayout());
		p.add(passLabel);
		passLabel.setLabelFor(passInput);
		p.add(passInput);

		JPanel bPanel = new JPanel(new GridLayout(0,2));
		bPanel.add(submit);
		bPanel.add(cancel);
		p.add(blankLabel);
		blankLabel.setLabelFor(bPanel);
		p.add(bPanel);
	    // Lays the four components out as two rows of two: the label and field, then a blank cell
	    // and the buttons, with 3-pixel margins and gaps.
	    SpringUtils.makeCompactGrid(p,2, 2,3, 3,3, 3);
		pack();
		setVisible(false);
	}

	/**
	 * Records which button was pressed. Enter with an empty field leaves the dialog open, while
	 * Cancel, or any other command, hides and disposes it.
	 */
	public void actionPerformed(ActionEvent e) {
		operation = e.getActionCommand();
		if(e.getActionCommand().equals("Enter")){
	    	if(passInput.getText().length()>0){
	    		setModal(false);
	    		setVisible(false);
	    		dispose();
	    	}
	    }else {
	    	setModal(false);
    		setVisible(false);
	    	dispose();
	    }
	}
	/* (non-Javadoc)
	 * @see th.co.solvero.security.pki.HouseKeeping.KeeperAuthenticator#getLockPinCode(java.lang.String)
	 */
	public PinCode getLockPinCode(String agent)
			throws OperationCancelException {
		
		this.setTitle("Set "+agent+" 's PIN");
		// Preset to Cancel so that the outcome reflects only a button press made during this
		// prompt.
		operation = "Cancel";
			setModal(true);
			setVisible(true);
		if(operation.equalsIgnoreCase("Cancel")) throw new OperationCancelException();
		return new PinCode(passInput.getText().trim().toCharArray());
	}

	/* (non-Javadoc)
	 * @see th.co.solvero.security.pki.HouseKeeping.KeeperAuthenticator#getOpenPinCode(java.lang.String)
	 */
	public PinCode getOpenPinCode(String agent)
			throws OperationCancelException {
		this.setTitle("Sign on to "+agent+"''s privacy room");
		operation = "Cancel";
		
		
			setModal(true);
			setVisible(true);
		if(operation.equalsIgnoreCase("Cancel")) throw new OperationCancelException();
		return new PinCode(passInput.getText().trim().toCharArray());
	}
	/**
	 * Shows the lock prompt once as a manual check and prints any exception, including a cancel.
	 */
	public static void main(String[] args)
	{   FormKeeperAuthenticator form = new FormKeeperAuthenticator();
		try {
			form.getLockPinCode("Agent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
