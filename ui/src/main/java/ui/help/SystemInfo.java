package ui.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Provider;
import java.security.Security;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.utils.SysEnv;

/**
 * System Information Dialog: Shows the system environment, the Java runtime, the installed security
 * providers and, when a room is open, its owner and locations.
 */
public class SystemInfo extends JDialog {
    private static final long serialVersionUID = -3127658044951628410L;
    /**
     * The splContent.
     */
    private JScrollPane splContent = null;
    /**
     * The txtContent.
     */
    private JTextArea txtContent = null;
    /**
     * The btnClose.
     */
    private JButton btnClose = null;
    /**
     * The room, null before sign-on.
     */
    private Room room = null;

    /**
     * Instantiates a new system info.
     *
     * @param room the open room, or null
     */
    public SystemInfo(Room room) {
        this.room = room;

        this.setName("System Information");
        initialise();
        // Must follow initialise, because centring uses the size that initialise sets.
        this.setLocationRelativeTo(null);
    }

    /**
     * Shows the dialog.
     */
    public void Active() {
        this.setVisible(true);
    }

    /**
     * This method initialises this.
     */
    private void initialise() {
        this.setTitle("System Information");
        // The 640 x 480 frame holds the 590 x 390 text pane at 20, 20, with the close button below
        // it at y 420.
        this.setSize(640, 480);
        // With no layout manager, every child needs its own setBounds.
        this.getContentPane().setLayout(null);
        this.getContentPane().add(getSplContent(), getSplContent().getName());
        this.getContentPane().add(getBtnClose(), getBtnClose().getName());
    }

    /**
     * Builds the text shown, one "name : value" line each.
     *
     * @return the text
     */
    private String getInfo() {
        StringBuffer info = new StringBuffer();
        info.append("Operating System : " + SysEnv.getOSName() + "\n");
        info.append("User Name : " + SysEnv.userName + "\n");
        info.append("User Home : " + SysEnv.userHome + "\n");
        info.append("Working Directory : " + SysEnv.userDir + "\n");
        info.append("oga.crypto.home : " + SysEnv.CRYPTOGA_HOME + "\n");
        info.append("CRYPTOGA_HOME : " + SysEnv.CRYPTOGA_HOME_ENV + "\n");
        info.append("Java Version : " + System.getProperty("java.version") + "\n");
        info.append("Java Vendor : " + System.getProperty("java.vendor") + "\n");
        info.append("\nSecurity Providers :\n");
        // Providers come back in preference order, so the list shows the order in which the
        // runtime tries them.
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            info.append("    " + providers[i].getName() + " " + providers[i].getVersionStr() + "\n");
        }
        // Without an open room, the agent and location lines are left out.
        if (room != null) {
            AgentProfile owner = room.getOwner();
            info.append("\nAgent ID : " + owner.getId() + "\n");
            info.append("Agent Name : " + owner.getName() + "\n");
            info.append("System Home : " + room.getOsHome() + "\n");
            info.append("Log Location : " + room.getLogLocaltion() + "\n");
            info.append("Help Location : " + room.getHelpLocaltion() + "\n");
        }
        return info.toString();
    }

    /**
     * This method initialises btnClose.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnClose() {
        if (btnClose == null) {
            btnClose = new JButton("Close");
            btnClose.setBounds(260, 420, 100, 25);
            btnClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // dispose releases the dialog's native resources rather than only hiding it.
                    dispose();
                }
            });
        }
        return btnClose;
    }

    /**
     * This method initialises txtContent.
     *
     * @return javax.swing.JTextArea
     */
    private JTextArea getTxtContent() {
        if (txtContent == null) {
            // The text is built once, when the area is first created. A dialog kept open or shown
            // again keeps that snapshot.
            txtContent = new JTextArea(getInfo());
            txtContent.setEditable(false);
        }
        return txtContent;
    }

    /**
     * This method initialises splContent.
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getSplContent() {
        if (splContent == null) {
            splContent = new JScrollPane(getTxtContent());
            splContent.setBounds(20, 20, 590, 390);
        }
        return splContent;
    }
}
