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
 * About Dialog: Shows the page at the given URL with information about the program.
 */
public class About extends JDialog {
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
     * Instantiates a new about.
     *
     * @param theSuite the the suite
     * @param strTopic the str topic
     * @param strUrl   the str url
     */
    public About(TCDSecureSuite theSuite, String strTopic, String strUrl) {
        this.theSuite = theSuite;
        this.strTopic = strTopic;
        this.strUrl = strUrl;

        this.setName("About");
        // Runs only after the fields are set, because the title uses strTopic and the content pane
        // loads strUrl while it is built.
        initialise();
        // Centres the dialog on the screen. It must follow initialise(), which sets the 640x480
        // size the centring uses.
        this.setLocationRelativeTo(null);
    }

    /**
     * This method initialises this
     */
    private void initialise() {
        this.setTitle("About : " + strTopic);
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
            // The button spans x 260 to 360. Its middle, 310, sits close to the middle of the
            // scroll pane (20 to 610, so 315).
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
