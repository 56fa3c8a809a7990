package ui.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;

import ui.TCDSecureSuite;

/**
 * Help Topic Dialog: Shows the help page for a topic.
 */
public class HelpTopic extends JDialog {
    private static final long serialVersionUID = 2681091887951805351L;
    /**
     * The splContent.
     */
    private JScrollPane splContent = null;
    /**
     * The txtContent.
     */
    private JEditorPane txtContent = null;
    /**
     * The btnClose.
     */
    private JButton btnClose = null;
    /**
     * The str topic.
     */
    private String strTopic = null;
    /**
     * The str url.
     */
    private String strUrl = null;
    /**
     * The html doc.
     */
    private HTMLDocument htmlDoc = null;
    /**
     * The the suite.
     */
    private TCDSecureSuite theSuite = null;

    /**
     * Instantiates a new help topic.
     *
     * @param theSuite the the suite
     * @param strTopic the str topic
     * @param strUrl   the str url
     */
    public HelpTopic(TCDSecureSuite theSuite, String strTopic, String strUrl) {
        this.theSuite = theSuite;
        this.strTopic = strTopic;
        this.strUrl = strUrl;

        this.setName("Help");
        // Runs only after the fields are set, because the title uses strTopic and the content pane
        // loads strUrl while it is built.
        initialise();

        this.setLocationRelativeTo(null);
        // This must be set before setVisible(true). A modal dialog blocks the caller of setVisible
        // until Close disposes it.
        this.setModal(true);
    }

    /**
     * This method initialises this.
     */
    private void initialise() {
        this.setTitle("Help Topic: " + strTopic);
        this.setSize(640, 480);
        // With no layout manager, every child needs its own setBounds, or it gets zero size and
        // does not show.
        this.getContentPane().setLayout(null);
        this.getContentPane().add(getSplContent(), getSplContent().getName());
        this.getContentPane().add(getBtnClose(), getBtnClose().getName());
    }

    /**
     * This method initialises btnClose.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnClose() {
        if (btnClose == null) {
            btnClose = new JButton("Close");
            // The button spans x 260 to 360, about centred under the scroll pane, which runs x 20
            // to 610.
            btnClose.setBounds(260, 420, 100, 25);
            btnClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        }
        return btnClose;
    }

    /**
     * This method initialises txtContent.
     *
     * @return javax.swing.JEditorPane
     */
    private JEditorPane getTxtContent() {
        if (txtContent == null) {
            txtContent = new JEditorPane();
            try {
                // If the page fails to load, only the stack trace is printed. The pane stays empty
                // and the dialog still opens.
                txtContent.setPage(strUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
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
            // The pane runs y 20 to 410, which leaves a 10 px gap above the Close button at y 420.
            splContent.setBounds(20, 20, 590, 390);
            splContent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        }
        return splContent;
    }
}
