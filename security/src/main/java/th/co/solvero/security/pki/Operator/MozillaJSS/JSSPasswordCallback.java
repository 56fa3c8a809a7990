package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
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

import org.mozilla.jss.util.Password;
import org.mozilla.jss.util.PasswordCallback;
import org.mozilla.jss.util.PasswordCallbackInfo;

import th.co.solvero.security.utils.SpringUtils;

/**
 * A simple Swing password dialog. If you want something fancier, implement your
 * own PasswordCallback.
 * 
 */
public class JSSPasswordCallback extends javax.swing.JDialog implements
		PasswordCallback {
	/**
	 * Modal dialog; setVisible(true) blocks until a button hides it.
	 */
	public static final long serialVersionUID = 1;

	private JLabel blankLabel = new JLabel("");
	private JLabel passLabel = new JLabel("Enter PIN", SwingConstants.TRAILING);
	private JTextField passInput = new JPasswordField(10);
	private JButton submit = new JButton("Enter");
	private JButton cancel = new JButton("Cancel");
	private JLabel blankTitle = new JLabel("");
	private JLabel lblTitle = new JLabel("");
	private boolean cancelled = false;

	class ButtonHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Enter with an empty field keeps the dialog open; Cancel always closes it.
			if (e.getActionCommand().equals("Enter")) {
				if (passInput.getText().length() > 0) {
					setVisible(false);
				}
			} else {
				cancelled = true;
				setVisible(false);
			}
		}
	}

	/**
	 * Closes child windows and empties containers before the dialog itself is released.
	 */
	public void dispose() {
		// be sure to dispose of all components!
		Component[] comps = this.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Window)
				((Window) comps[i]).dispose();
			else if (comps[i] instanceof Container)
				((Container) comps[i]).removeAll();
		}
		super.dispose();
	}

	/**
	 * Constructor contructs password dialog keypad
	 * 
	 * @param title
	 *            set title of the dialog box
	 * @param banner
	 *            set banner of the dialog box
	 * @throws HeadlessException
	 *             exception while headless device is found
	 */
	public JSSPasswordCallback(String title, String banner)
			throws HeadlessException {
		// A new hidden frame serves as owner, titled with the title, while the banner becomes the
		// dialog title.
		super(new JFrame(title), banner, true);
		super.setLocation(100, 100);
		// The window close button does nothing, so only Enter or Cancel can return.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setSize(300, 120);

		submit.setActionCommand("Enter");
		submit.addActionListener(new ButtonHandler());
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(new ButtonHandler());

		Container p = getRootPane().getContentPane();
		p.setLayout(new SpringLayout());
		lblTitle.setText(title);

		p.add(blankTitle);
		blankTitle.setLabelFor(lblTitle);
		p.add(lblTitle);

		p.add(passLabel);
		passLabel.setLabelFor(passInput);
		p.add(passInput);
		JPanel bPanel = new JPanel(new GridLayout(0, 2));
		bPanel.add(submit);
		bPanel.add(cancel);
		p.add(blankLabel);
		blankLabel.setLabelFor(bPanel);
		p.add(bPanel);

		// Three rows of two: title, PIN row, buttons.
		SpringUtils.makeCompactGrid(p, 3, 2, // rows, cols
				3, 3, // initX, initY
				3, 3); // xPad, yPad

		setModal(true);
	}

	/**
	 * Shows the dialog and returns the entered PIN
	 * 
	 * @param pci
	 *            information of password callback
	 * @return Password object
	 */
	public Password getPasswordFirstAttempt(PasswordCallbackInfo pci)
			throws PasswordCallback.GiveUpException {
		// pop up the password input panel and wait for an answer
		passInput.setText("");
		cancelled = false;
		// The field was cleared first, so an earlier PIN is never returned again.
		toFront();
		setVisible(true);

		// ButtonHandler() records whether cancel closed the dialog
		if (cancelled) {
			throw new PasswordCallback.GiveUpException();
		}
		return new Password(passInput.getText().toCharArray());

	}

	/**
	 * Shows the dialog again and returns the entered PIN
	 * 
	 * @param pci
	 *            information of password callback
	 * @return Password object
	 * @throws PasswordCallback.GiveUpException
	 */
	public Password getPasswordAgain(PasswordCallbackInfo pci)
			throws PasswordCallback.GiveUpException {
		passInput.setText("");
		cancelled = false;
		toFront();
		// Cancel throws GiveUpException so the login can be abandoned.
		setVisible(true);

		// ButtonHandler() records whether cancel closed the dialog
		if (cancelled) {
			throw new PasswordCallback.GiveUpException();
		}
		return new Password(passInput.getText().toCharArray());
	}
}
