/*
 * A modal dialog collects an old PIN, a new PIN and a confirmation. It checks the new PIN locally,
 * then passes the old and new values to the suite's changePin. Each component is built once by a
 * lazy getter, and initialize places it at fixed pixel bounds on a null-layout content pane. The
 * Change listener copies the three password fields into string fields. Input that fails the digit
 * or match check is rejected and the dialog stays open. Otherwise the listener calls the suite and
 * closes the dialog whatever the outcome.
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

import ui.TCDSecureSuite;

public class ChangePin extends JDialog {

	private static final long serialVersionUID = 1L;

	private JButton btnChange = null;
	private JButton btnCancel = null;
	private JLabel lblTitle = null;
	private JLabel lblOldPin = null;
	private JLabel lblNewPin = null;
	private JLabel lblConfirm = null;
	private JLabel lblMessage = null;
	private JPasswordField pwdOldPin = null;
	private JPasswordField pwdNewPin = null;
	private JPasswordField pwdConfirm = null;

	/**
	 * These are filled only when Change is pressed and are null until then. They keep the last
	 * submitted text after the dialog hides, so the public getters report that attempt.
	 */
	private String oldPin;
	private String newPin;
	private String confirm;
	/**
	 * Holds the dialog so the anonymous listener can pass it as the parent of the suite's message
	 * dialogs.
	 */
	private final ChangePin dialog = this;

	private TCDSecureSuite theSuite = null;

	public ChangePin(TCDSecureSuite theSuite) {
		this.theSuite = theSuite;

		initialize();		
		setName("Change PIN");
		// Runs after initialize has set the size, so centring against a null reference component
		// uses the final 400 by 250 dimensions.
		this.setLocationRelativeTo(null);
	}

	public String getOldPin() {
		return this.oldPin;
	}

	public String getNewPin() {
		return this.newPin;
	}

	public String getConfirm() {
		return this.confirm;
	}

	private JButton getBtnChange() {
		if (btnChange == null) {
			btnChange = new JButton();
			btnChange.setName("btnChange");
			btnChange.setText("Change");
			btnChange.setBounds(92, 163, 85, 25);
			btnChange.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					System.out.println("Change Pin . . . ");
					oldPin = new String(pwdOldPin.getPassword());
					newPin = new String(pwdNewPin.getPassword());
					confirm = new String(pwdConfirm.getPassword());
					try {
						// The parsed value is thrown away, so this is only a digit check and the
						// string keeps leading zeros ("0012" stays "0012"). Empty text, letters
						// such as "12a4", or a value beyond int range such as "99999999999" throw
						// and keep the dialog open. A leading minus sign still parses.
						Integer.parseInt(newPin);
					} catch (Exception e) {
						theSuite.showErrorDialog(dialog, "PIN must be digits.");
						return;
					}
					// For example, a new PIN of "5678" with confirmation "5679" fails here, and
					// the dialog stays open for correction.
					if(!newPin.equals(confirm)){
						theSuite.showErrorDialog(dialog, "Please verify the new PIN.");
						return;
					} 
					try {
	  					System.out.println("Change Pin");
	  					// These locals shadow the fields but read back, through the getters, the
	  					// same values stored above.
	  					String newPin = dialog.getNewPin();
	  					String oldPin = dialog.getOldPin();
						theSuite.changePin(oldPin, newPin);
						theSuite.showInformationDialog(dialog, "The PIN has been changed.");
					} catch (Throwable e) {
						theSuite.showErrorDialog(dialog, "Unable to change the PIN\nThe original PIN is invalid.");
						e.printStackTrace();
					}					
					// Reached on success and on failure alike, so the modal dialog closes after
					// any attempt that passed local validation.
					setVisible(false);
				}
			});
		}
		return btnChange;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setName("btnCancel");
			btnCancel.setText("Cancel");
			btnCancel.setBounds(199, 163, 85, 25);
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
			lblTitle.setText("Privacy Room Lock");
			lblTitle.setBounds(100, 25, 200, 25);
		}
		return lblTitle;
	}

	private JLabel getLblOldPin() {

		if(lblOldPin == null){
			lblOldPin = new JLabel();
			lblOldPin.setName("lblOldPin");
			lblOldPin.setText("OLD PIN :");
			lblOldPin.setBounds(79, 62, 66, 14);
		}

		return lblOldPin;
	}

	private JLabel getLblNewPin() {

		if(lblNewPin == null){
			lblNewPin = new JLabel();
			lblNewPin.setName("lblNewPin");
			lblNewPin.setText("NEW PIN :");
			lblNewPin.setBounds(79, 83, 66, 14);
		}

		return lblNewPin;
	}

	private JLabel getLblConfirm() {
		if(lblConfirm == null){
			lblConfirm = new JLabel();
			lblConfirm.setName("lblConfirm");
			lblConfirm.setText("Confirm :");
			lblConfirm.setBounds(78, 104, 61, 14);
		}

		return lblConfirm;
	}

	private JLabel getLblMessage() {
		if (lblMessage == null) {
			lblMessage = new JLabel();
			lblMessage.setName("lblMessage");
			lblMessage.setText("Please enter your PIN for authentication");
			lblMessage.setBounds(78, 140, 234, 15);
		}
		return lblMessage;
	}

	private JPasswordField getPwdOldPin() {
		if(pwdOldPin == null){
			pwdOldPin = new JPasswordField();
			pwdOldPin.setName("pwdOldPin");
			pwdOldPin.setBounds(165, 62, 135, 18);
		}

		return pwdOldPin;
	}

	private JPasswordField getPwdNewPin() {
		if(pwdNewPin == null){
			pwdNewPin = new JPasswordField();
			pwdNewPin.setName("pwdNewPin");
			pwdNewPin.setBounds(165, 83, 135, 18);
		}

		return pwdNewPin;
	}

	private JPasswordField getPwdConfirm() {
		if(pwdConfirm == null){
			pwdConfirm = new JPasswordField();
			pwdConfirm.setName("pwdConfirm");
			pwdConfirm.setBounds(165, 104, 136, 18);
		}

		return pwdConfirm;
	}


	/**
	 * create the dialog
	 */
	private void initialize() {
		setTitle("Change PIN");
		setModal(true);
		setResizable(false);
		setSize(400, 250);

		// With a null layout, the setBounds values in the getters are the only source of each
		// component's position and size.
		JPanel panel = (JPanel) getContentPane();
		panel.setLayout(null);

		panel.add(getLblTitle(), getLblTitle().getName());
		panel.add(getLblOldPin(), getLblOldPin().getName());
		panel.add(getLblNewPin(), getLblNewPin().getName());
		panel.add(getLblConfirm(), getLblConfirm().getName());		
		panel.add(getPwdOldPin(), getPwdOldPin().getName());
		panel.add(getPwdNewPin(), getPwdNewPin().getName());
		panel.add(getPwdConfirm(), getPwdConfirm().getName());
		panel.add(getLblMessage(), getLblMessage().getName());
		panel.add(getBtnChange(), getBtnChange().getName());
		panel.add(getBtnCancel(), getBtnCancel().getName());
	}
}
