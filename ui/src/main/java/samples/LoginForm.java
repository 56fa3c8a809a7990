/*
 * Modal login dialog: getAuthenPackage shows it and blocks until a Submit with both fields filled
 * hides it, then returns the entered user and password as an AuthenPackage. If the window is
 * closed without such a submit, it throws FormNotValidException instead. The ButtonHandler inner
 * class and getAuthenPackage share the authen and validated fields.
 */
package samples;

import commond.SpringUtilities;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;

public class LoginForm extends JDialog {
	public static final long serialVersionUID = 1L;
	private JLabel blankLabel = new JLabel("");
	/**
	 * Alignment 11 is SwingConstants.TRAILING, so each label sits against its field.
	 */
	private JLabel userLabel = new JLabel("User ID", 11);
	private JLabel passLabel = new JLabel("Password", 11);
	private JButton submit = new JButton("Submit");
	private JTextField userInput = new JTextField(10);
	private JTextField passInput = new JPasswordField(10);
	private boolean validated = false;
	private AuthenPackage authen;

	public LoginForm() throws KeeperFatalException {
		// The owner is a new frame that is never shown; the true flag makes the dialog modal, so
		// setVisible blocks the caller.
		super(new JFrame("PKI Profile Login"), "PKI Profile Login", true);
		super.setLocation(100, 100);
		// 1 is HIDE_ON_CLOSE: closing the window only hides it, which also releases the blocked
		// getAuthenPackage call with validated still false.
		setDefaultCloseOperation(1);
		this.submit.setActionCommand("ButtonPressed");
		this.submit.addActionListener(new ButtonHandler());
		Container p = getRootPane().getContentPane();
		p.setLayout(new SpringLayout());
		p.add(this.userLabel);
		this.userLabel.setLabelFor(this.userInput);
		p.add(this.userInput);
		p.add(this.passLabel);
		this.passLabel.setLabelFor(this.passInput);
		p.add(this.passInput);
		p.add(this.blankLabel);
		this.blankLabel.setLabelFor(this.submit);
		p.add(this.submit);
		// Components were added label then field, so the 3 by 2 grid gives one row each to user,
		// password and the blank-plus-Submit pair.
		SpringUtilities.makeCompactGrid(p, 3, 2, 3, 3, 3, 3);
		p.setBackground(PkiTheme.Standard.getBackgroundColor());
		p.setForeground(PkiTheme.Standard.getForegroundColor());
		pack();
	}

	public AuthenPackage getAuthenPackage(String user) throws FormNotValidException {
		this.authen = new AuthenPackage();
		this.validated = false;
		this.authen.setAgent(user);
		this.userInput.setText(user);
		setModal(true);
		setVisible(true);
		// validated is reset at the start of each call, so only a submit made during this call
		// counts.
		if (!this.validated) {
			throw new FormNotValidException("PKI Sotore login",
					"Login data not supplied !");
		}
		return this.authen;
	}

	class ButtonHandler implements ActionListener {
		ButtonHandler() {
		}

		public void actionPerformed(ActionEvent e) {
			// An empty user or password returns without hiding, so the dialog stays open for
			// another try.
			if ((LoginForm.this.userInput.getText().length() <= 0)
					|| (LoginForm.this.passInput.getText().length() <= 0))
				return;
			LoginForm.this.authen = new AuthenPackage(
					LoginForm.this.userInput.getText(),
					LoginForm.this.passInput.getText());
			LoginForm.this.validated = true;
			LoginForm.this.setVisible(false);
		}
	}
}
