/*
 * A modal dialog asks for a PIN twice, validates it, and reports through a flag whether the user
 * completed it. Because the dialog is modal, a caller's setVisible(true) blocks until the Build or
 * Cancel listener hides it. The caller can then read isTaskDone and getNewPin. Components are
 * created lazily once and laid out at fixed pixel bounds on a null-layout content pane.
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

public class PrivacyRoomLock extends JDialog {

	private static final long serialVersionUID = 1L;

	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JLabel lblTitle = null;
	private JLabel lblPin = null;
	private JLabel lblConfirm = null;
	private JLabel lblMessage = null;
	private JPasswordField pwdPin = null;
	private JPasswordField pwdConfirm = null;

	private String oldPin;
	private String newPin;
	private String confirm;
	/**
	 * Becomes true only after Build passes both checks, and Cancel clears it. Closing the window
	 * through its frame leaves the previous value, so setTaskDone lets a caller reset the flag
	 * before reusing the dialog.
	 */
	private boolean isTaskDone = false;
	
	private TCDSecureSuite theSuite;
	/**
	 * Lets the anonymous listeners name this dialog as the parent of the suite's warning dialogs.
	 */
	private final PrivacyRoomLock theDialog = this;

	public PrivacyRoomLock(TCDSecureSuite theSuite) {

		this.theSuite = theSuite;		
		setName("Privacy Room Lock");
		initialize();
		setLocationRelativeTo(null);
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

	private JButton getBtnBuild() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setName("btnBuild");
			btnOk.setText("Build");
			btnOk.setBounds(92, 142, 85, 25);
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					System.out.println("Building . . . ");
					// Each press overwrites newPin and confirm even when validation then fails, so
					// getNewPin can return rejected text after a warning.
					newPin = new String(pwdPin.getPassword());
					confirm = new String(pwdConfirm.getPassword());					
					try {
						// Used only as a digit check. Empty text or letters throw and keep the
						// dialog open with a warning. Values beyond int range also fail, while a
						// leading minus sign passes.
						Integer.parseInt(newPin);
					} catch (Exception e) {
						theSuite.showWarningDialog(theDialog, "PIN must be digits.");
						return;
					}
					// For example, PIN "4321" with confirmation "4312" is rejected here, and
					// isTaskDone keeps its previous value.
					if(!newPin.equals(confirm)){
						theSuite.showWarningDialog(theDialog, "Please verify the  pin.");
						return;
					} 
					// Set before hiding so the value is in place when the blocked caller of
					// setVisible(true) resumes.
					isTaskDone = true;															
					setVisible(false);
				}
			});
		}

		return btnOk;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setName("btnCancel");
			btnCancel.setText("Cancel");
			btnCancel.setBounds(199, 142, 85, 25);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Cancelling . . . ");
					setVisible(false);
					isTaskDone = false;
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

	private JLabel getLblPin() {
		if(lblPin == null){
			lblPin = new JLabel();
			lblPin.setName("lblPin");
			lblPin.setText("PIN :");
			lblPin.setBounds(79, 62, 66, 14);
		}

		return lblPin;
	}

	private JLabel getLblConfirm() {
		if(lblConfirm == null){
			lblConfirm = new JLabel();
			lblConfirm.setName("lblConfirm");
			lblConfirm.setText("Confirm :");
			lblConfirm.setBounds(78, 83, 61, 14);
		}

		return lblConfirm;
	}

	private JLabel getLblMessage() {
		if (lblMessage == null) {
			lblMessage = new JLabel();
			lblMessage.setName("lblMessage");
			lblMessage.setText("Please enter your PIN for authentication");
			lblMessage.setBounds(78, 119, 234, 15);
		}
		return lblMessage;
	}

	private JPasswordField getTxtPin() {
		if(pwdPin == null){
			pwdPin = new JPasswordField();
			pwdPin.setName("pwdPin");
			pwdPin.setBounds(165, 59, 135, 18);
		}

		return pwdPin;
	}

	private JPasswordField getTxtConfirm() {
		if(pwdConfirm == null){
			pwdConfirm = new JPasswordField();
			pwdConfirm.setName("pwdConfirm");
			pwdConfirm.setBounds(165, 82, 136, 18);
		}

		return pwdConfirm;
	}


	/**
	 * create the dialog
	 */
	private void initialize() {
		setTitle("Privacy Room Lock");
		setModal(true);
		setResizable(false);
		setSize(400, 220);

		JPanel panel = (JPanel) getContentPane();
		panel.setLayout(null);

		panel.add(getLblTitle(), getLblTitle().getName());
		panel.add(getLblPin(), getLblPin().getName());
		panel.add(getLblConfirm(), getLblConfirm().getName());
		panel.add(getTxtPin(), getTxtPin().getName());
		panel.add(getTxtConfirm(), getTxtConfirm().getName());
		panel.add(getLblMessage(), getLblMessage().getName());
		panel.add(getBtnBuild(), getBtnBuild().getName());			
		panel.add(getBtnCancel(), getBtnCancel().getName());
	}
	
	public boolean isTaskDone() {
		return isTaskDone;
	}

	public void setBtnOkText(String s) {
		// btnOk is non-null here because the constructor runs initialize, which creates it through
		// getBtnBuild.
		btnOk.setText(s);
	}

	public void setTaskDone(boolean b) {
		isTaskDone = b;	
	}
}
