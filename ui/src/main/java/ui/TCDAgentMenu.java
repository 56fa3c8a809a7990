/*
 * Builds the Agent menu, wires each item to one TCDSecureSuite action, and switches which items
 * are enabled between a signed-out set (register, sign on) and a signed-in set (policies, PIN
 * change, delete, logout, token scan). setAuthorised and setNotAuthorised are exact inverses over
 * the same seven items. Exit is never disabled. The constructor leaves the menu in the signed-out
 * state.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;
import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;
import th.co.solvero.security.pki.HouseKeeping.RoomCloseException;

public class TCDAgentMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	private JMenuItem mnuRegisterNewAgent;
	private JMenuItem mnuSignOn;
	private JMenuItem mnuCryptographicPolicies;
	private JMenuItem mnuChangePin;
	private JMenuItem mnuDelete;
	private JMenuItem mnuLogout;
	private JMenuItem mnuExit;
	private TCDSecureSuite theSuite;
	/**
	 * Points at this menu so the anonymous listeners can pass it as a dialog parent and read its
	 * name.
	 */
	private TCDAgentMenu mnu = this;
	private JMenuItem mnuScanToken;

	public TCDAgentMenu(TCDSecureSuite theSuite) {
		super("Agent");
		setMnemonic('A');
		this.theSuite = theSuite;
		setName("Agent");
		// Items must exist before listeners are attached and before they are added;
		// setNotAuthorised then puts the menu in its signed-out state.
		instantiateMenuItem();
		initialiseListener();
		addMenuItem();
		setNotAuthorised();
	}

	public void instantiateMenuItem() {
		this.mnuRegisterNewAgent = new JMenuItem("Register New Agent");
		this.mnuSignOn = new JMenuItem("Sign On");
		this.mnuCryptographicPolicies = new JMenuItem("Cryptographic Policies");
		this.mnuScanToken = new JMenuItem("Scan Token");
		this.mnuChangePin = new JMenuItem("Change PIN");
		this.mnuDelete = new JMenuItem("Delete");
		this.mnuLogout = new JMenuItem("Logout");
		this.mnuExit = new JMenuItem("Exit");
	}

	public void initialiseListener() {
		this.mnuRegisterNewAgent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Register New Agent");
				TCDAgentMenu.this.theSuite.showAgentRegistration();
			}
		});
		this.mnuSignOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Sign On");
				TCDAgentMenu.this.theSuite.showSignOn();
			}
		});
		this.mnuCryptographicPolicies.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Cryptographic Policy");
				TCDAgentMenu.this.theSuite.showCryptographic();
			}
		});
		this.mnuChangePin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TCDAgentMenu.this.theSuite.showChangePin();
			}
		});
		this.mnuLogout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A failed sign-out shows a warning but does not stop the flow: the information
				// dialog and exit still run in every case.
				try {
					TCDAgentMenu.this.theSuite.setSignOut();
				} catch (RoomCloseException e1) {
					TCDAgentMenu.this.theSuite.showWarningDialog("Sign Out",
							"Failed during signing out.\nYou have signed out.");
					e1.printStackTrace();
				}
				TCDAgentMenu.this.theSuite.showInformationDialog("Sign Out",
						"You have signed out.");

				TCDAgentMenu.this.theSuite.exit();
			}
		});
		this.mnuDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Option type 0 is YES_NO_OPTION and a result of 0 is YES_OPTION; choosing No or
				// closing the dialog does nothing.
				int result = JOptionPane.showConfirmDialog(null,
						"All of your privacy information will be cleared,\nAre you sure to delete your information in your safe space.",
						TCDAgentMenu.this.mnu.getName(), 0);
				if (result == 0)
					try {
						// Order matters: if wiping throws, the success message, sign-out and blank
						// screen are skipped and the error message is shown instead.
						TCDAgentMenu.this.theSuite.wipeRoom();
						TCDAgentMenu.this.theSuite.showInformationDialog(
								TCDAgentMenu.this.mnu,
								"Privacy Room Deleted\nYou have been signed out.");
						TCDAgentMenu.this.theSuite.setSignOut();
						TCDAgentMenu.this.theSuite.showBlankScreen();
					} catch (KeeperFatalException e1) {
						TCDAgentMenu.this.theSuite.showErrorDialog(
								TCDAgentMenu.this.mnu, e1.getMessage());
						e1.printStackTrace();
					} catch (KeeperSoftException e1) {
						TCDAgentMenu.this.theSuite.showErrorDialog(
								TCDAgentMenu.this.mnu, e1.getMessage());
						e1.printStackTrace();
					}
			}
		});
		this.mnuExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// Signs out only when a room is open; a sign-out failure is printed and the
					// application still exits.
					if (TCDAgentMenu.this.theSuite.getRoom() != null) {
						TCDAgentMenu.this.theSuite.setSignOut();

						System.out.println("Set signout");
					}
				} catch (RoomCloseException e1) {
					e1.printStackTrace();
				}
				TCDAgentMenu.this.theSuite.exit();
			}
		});
		this.mnuScanToken.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				System.out.println("Scan Token");
				TCDAgentMenu.this.theSuite.scanHsm();
			}
		});
	}

	public void addMenuItem() {
		add(this.mnuRegisterNewAgent);
		add(this.mnuSignOn);

		add(this.mnuCryptographicPolicies);

		add(this.mnuChangePin);
		add(this.mnuDelete);
		add(this.mnuLogout);
		// The separators set the session items, token scan and Exit apart as three groups.
		add(new JSeparator());
		add(this.mnuScanToken);
		add(new JSeparator());
		add(this.mnuExit);
	}

	/**
	 * Disables register and sign on and enables the five actions that need a signed-in agent.
	 */
	public void setAuthorised() {
		this.mnuRegisterNewAgent.setEnabled(false);
		this.mnuSignOn.setEnabled(false);

		this.mnuCryptographicPolicies.setEnabled(true);
		this.mnuChangePin.setEnabled(true);
		this.mnuDelete.setEnabled(true);
		this.mnuLogout.setEnabled(true);
		this.mnuScanToken.setEnabled(true);
	}

	public void setNotAuthorised() {
		this.mnuRegisterNewAgent.setEnabled(true);
		this.mnuSignOn.setEnabled(true);

		this.mnuCryptographicPolicies.setEnabled(false);
		this.mnuChangePin.setEnabled(false);
		this.mnuDelete.setEnabled(false);
		this.mnuLogout.setEnabled(false);
		this.mnuScanToken.setEnabled(false);
	}
}
