/*
 * Builds the Help menu of four items: help and about pages shown through TCDSecureSuite, a log
 * manager, and a system information window. Only Log Manager is tied to sign-on state; Help,
 * SystemInfo and About stay enabled throughout.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import ui.help.SystemInfo;

public class TCDHelpMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	private JMenuItem mnuHelp;
	private JMenuItem mnuLogManager;
	private JMenuItem mnuAbout;
	private JMenuItem mnuSysInfo;
	private TCDSecureSuite theSuite;
	private SystemInfo sysInfo;

	public TCDHelpMenu(TCDSecureSuite theSuite) {
		super("Help");
		setMnemonic('H');
		this.theSuite = theSuite;
		instantiateMenuItem();
		initialiseListener();
		addMenuItem();
		// Log Manager starts disabled, as the other menus' items do, until sign-on.
		setNotAuthorised();
	}

	public void instantiateMenuItem() {
		this.mnuHelp = new JMenuItem("Help");
		this.mnuLogManager = new JMenuItem("Log Manager");
		this.mnuAbout = new JMenuItem("About");
		this.mnuSysInfo = new JMenuItem("SystemInfo");
	}

	public void initialiseListener() {
		this.mnuHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: help");
				// Passes a title and a page name; About below uses the same title with its own
				// page.
				TCDHelpMenu.this.theSuite.showHelp("Help", "help.html");
			}
		});
		this.mnuLogManager.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: Log Manager");
				TCDHelpMenu.this.theSuite.showLogManager();
			}
		});
		this.mnuAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: mnuAbout");
				TCDHelpMenu.this.theSuite.showAbout("Help", "about.html");
			}
		});
		this.mnuSysInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Menu: System Info");
				// Builds a new SystemInfo on each click from whatever getRoom returns at that
				// moment, which may be null because this item is never disabled; the previous
				// instance is replaced.
				TCDHelpMenu.this.sysInfo = new SystemInfo(
						TCDHelpMenu.this.theSuite.getRoom());
				TCDHelpMenu.this.sysInfo.Active();
			}
		});
	}

	public void addMenuItem() {
		add(this.mnuHelp);
		add(this.mnuLogManager);
		add(this.mnuSysInfo);
		add(new JSeparator());
		add(this.mnuAbout);
	}

	/**
	 * Enables only Log Manager; setNotAuthorised reverses it.
	 */
	public void setAuthorised() {
		this.mnuLogManager.setEnabled(true);
	}

	public void setNotAuthorised() {
		this.mnuLogManager.setEnabled(false);
	}
}
