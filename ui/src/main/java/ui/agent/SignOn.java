/*
 * A modal sign-on dialog collects an agent ID and a PIN and submits them to the suite on a
 * background thread. Pressing Sign On, or Enter in the PIN field, runs the same steps. Both copy
 * the two fields, show the suite's progress indicator, start a thread running this dialog's run
 * method, and hide the dialog. run then passes the values to setSignOn and hides the progress
 * indicator, so the call happens outside the event thread while progress is shown.
 */
package ui.agent;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ui.TCDSecureSuite;

public class SignOn extends JDialog implements Runnable {

	private static final long serialVersionUID = 847211056857855617L;

	private JButton btnSignOn = null;
	private JButton btnCancel = null;
	private JLabel lblTitle = null;
	private JLabel lblAgentID = null;
	private JLabel lblPin = null;
	private JLabel lblMessage = null;
	private JTextField txtAgentID = null;
	private JPasswordField txtPin = null;

	/**
	 * Written on the event thread just before the worker starts, and Thread.start guarantees the
	 * new thread sees these writes.
	 */
	private String agentId;
	private String pin;
	
	private TCDSecureSuite theSuite;
	/**
	 * Passed to new Thread as the Runnable, so each submission runs this dialog's run method.
	 */
	private SignOn theDialog = this;

	public SignOn(TCDSecureSuite theSuite) {
		
		this.theSuite = theSuite;
		
		initialize();		
		this.setLocationRelativeTo(null);
	}

	public String getAgentID() {
		return this.agentId;
	}

	public String getPin() {
		return this.pin;
	}

	private JButton getBtnSignOn() {

		if (btnSignOn == null) {
			btnSignOn = new JButton();
			btnSignOn.setName("btnSignOn");
			btnSignOn.setText("Sign On");
			btnSignOn.setBounds(92, 130, 85, 25);
			btnSignOn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Signing On . . . ");					
					// No validation happens here, so empty ID or PIN text is passed on unchanged
					// to setSignOn.
					agentId = txtAgentID.getText();
					pin = new String(txtPin.getPassword());
					theSuite.showProgress();
					Thread t = new Thread(theDialog);
					t.start();
					// Hiding the modal dialog returns control to the code that opened it, while
					// the worker thread may still be running setSignOn.
					setVisible(false);
				}
			});
		}

		return btnSignOn;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setName("btnCancel");
			btnCancel.setText("Cancel");
			btnCancel.setBounds(199, 130, 85, 25);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Cancelling . . . ");
					setVisible(false);
				}
			});
		}
		return btnCancel;
	}

	private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle = new JLabel();
			lblTitle.setName("lblTitle");
			lblTitle.setFont(new Font("dialog", Font.BOLD, 18));
			lblTitle.setText("Open Privacy Room");
			lblTitle.setBounds(100, 20, 200, 25);
		}
		return lblTitle;
	}

	private JLabel getLblAgentID() {
		if(lblAgentID == null){
			lblAgentID = new JLabel();
			lblAgentID.setName("lblAgentID");
			lblAgentID.setText("Agent ID :");
			lblAgentID.setBounds(80, 50, 60, 20);
		}

		return lblAgentID;
	}

	private JLabel getLblPin() {
		if(lblPin == null){
			lblPin = new JLabel();
			lblPin.setName("lblPin");
			lblPin.setText("PIN :");
			lblPin.setBounds(80, 70, 60, 20);
		}

		return lblPin;
	}

	private JLabel getLblMessage() {
		if (lblMessage == null) {
			lblMessage = new JLabel();
			lblMessage.setName("lblMessage");
			lblMessage.setText("Please fill your authenticate information");
			lblMessage.setBounds(75, 100, 250, 25);
		}
		return lblMessage;
	}

	private JTextField getTxtAgentID() {
		if(txtAgentID == null){
			txtAgentID = new JTextField();
			txtAgentID.setName("txtAgentID");
			txtAgentID.setBounds(175, 50, 125, 20);
		}

		return txtAgentID;
	}

	private JTextField getTxtPin() {
		if(txtPin == null){
			txtPin = new JPasswordField();
			txtPin.setName("txtPin");
			txtPin.setBounds(175, 70, 125, 20);
			// Repeats the Sign On button steps so Enter in the PIN field submits without a click.
			// Each press starts a new thread.
			txtPin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Signing On for press Enter. . . ");					
					agentId= txtAgentID.getText();
					pin = new String(txtPin.getPassword());
					theSuite.showProgress();
					Thread t = new Thread(theDialog);
					t.start();
					setVisible(false);
				}
			});
		}

		return txtPin;
	}

	/**
	 * create the dialog
	 */
	private void initialize() {

		setTitle("Open Privacy Room");
		setModal(true);
		setResizable(false);
		// The null layout below depends on this fixed 400 by 200 size with resizing disabled,
		// because the components would not move if the window changed size.
		setSize(400, 200);

		JPanel panel = (JPanel)getContentPane();
		panel.setLayout(null);

		panel.add(getBtnSignOn(), getBtnSignOn().getName());
		panel.add(getBtnCancel(), getBtnCancel().getName());
		panel.add(getLblTitle(), getLblTitle().getName());
		panel.add(getLblAgentID(), getLblAgentID().getName());
		panel.add(getLblPin(), getLblPin().getName());
		panel.add(getLblMessage(), getLblMessage().getName());
		panel.add(getTxtAgentID(), getTxtAgentID().getName());
		panel.add(getTxtPin(), getTxtPin().getName());
	}

	@Override
	public void run() {
		// Runs on the worker thread, not the Swing event thread, and hideProgress follows only
		// after setSignOn returns.
		theSuite.setSignOn(agentId, pin);
		theSuite.hideProgress();
		
	}
}
