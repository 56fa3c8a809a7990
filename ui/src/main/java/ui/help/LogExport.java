package ui.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.TCDSecureSuite;

/**
 * Dialog for exporting a log file.
 */
public class LogExport extends JDialog {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -7578620376920906507L;

    /** The lbl log file. */
    private JLabel lblLogFile = null;

    /** The txt log file. */
    private JTextField txtLogFile = null;

    /** The btn browse. */
    private JButton btnBrowse = null;

    /** The btn export. */
    private JButton btnExport = null;

    /** The btn load old log. */
    private JButton btnLoadOldLog = null;

    /** The btn load current log. */
    private JButton btnLoadCurrentLog = null;

    /** The btn help. */
    private JButton btnHelp = null;

    /** The theSuite. */
    private TCDSecureSuite theSuite = null;

    /**
     * Instantiates a new log export.
     *
     * @param theSuite the the suite
     */
    public LogExport(TCDSecureSuite theSuite) {
        // The suite gives the current log file to export and shows the help and the messages.
        this.theSuite = theSuite;

        // No location or modality is set here, so the dialog opens at the default position and
        // does not block its caller.
        initialise();
    }

    /**
     * This method initialises this.
     */
    private void initialise() {
        this.setTitle("Log Export");
        this.setSize(480, 180);
        // On a JDialog this call reaches the content pane, so every child below needs explicit
        // bounds.
        this.setLayout(null);
        this.add(getLblLogFile(), getLblLogFile().getName());
        this.add(getTxtLogFile(), getTxtLogFile().getName());
        this.add(getBtnBrowse(), getBtnBrowse().getName());
        this.add(getBtnExport(), getBtnExport().getName());
        this.add(getBtnLoadOldLog(), getBtnLoadOldLog().getName());
        // btnLoadCurrentLog is never created
        if (getBtnLoadCurrentLog() != null) {
            this.add(getBtnLoadCurrentLog(), getBtnLoadCurrentLog().getName());
        }
        this.add(getBtnHelp(), getBtnHelp().getName());
    }

    /**
     * This method initialises lblLogFile.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getLblLogFile() {
        if (lblLogFile == null) {
            lblLogFile = new JLabel("Log File :");
            lblLogFile.setBounds(40, 35, 60, 25);
        }
        return lblLogFile;
    }

    /**
     * This method initialises txtLogFile.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtLogFile() {
        if (txtLogFile == null) {
            txtLogFile = new JTextField();
            // The field spans x 110 to 310, and the Browse button starts at 320. Browse ends at
            // 440, inside the 480 px width.
            txtLogFile.setBounds(110, 35, 200, 25);
        }
        return txtLogFile;
    }

    /**
     * This method initialises btnBrowse.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnBrowse() {
        if (btnBrowse == null) {
            btnBrowse = new JButton("Browse");
            btnBrowse.setBounds(320, 35, 120, 25);
            btnBrowse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    JFileChooser chooser = new JFileChooser();
                    if (chooser.showSaveDialog(LogExport.this) == JFileChooser.APPROVE_OPTION) {
                        txtLogFile.setText(chooser.getSelectedFile().getPath());
                    }
                }
            });
        }
        return btnBrowse;
    }

    /**
     * This method initialises btnExport.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnExport() {
        if (btnExport == null) {
            btnExport = new JButton("Export");
            btnExport.setBounds(65, 85, 100, 25);
            btnExport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Copies the current log file to the file named in txtLogFile, replacing it.
                    try {
                        Files.copy(new File(theSuite.getLogFilename()).toPath(),
                                new File(txtLogFile.getText()).toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                        theSuite.showInformationDialog(LogExport.this, "Log file has been exported.");
                        dispose();
                    } catch (IOException e) {
                        theSuite.showErrorDialog(LogExport.this, "Cannot export log file.\n" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
        return btnExport;
    }

    /**
     * This method initialises btnLoadOldLog.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnLoadOldLog() {
        if (btnLoadOldLog == null) {
            btnLoadOldLog = new JButton("Cancel");
            // The bottom row uses 100 px buttons with 10 px gaps: Export 65 to 165, this one 175
            // to 275, Help 285 to 385.
            btnLoadOldLog.setBounds(175, 85, 100, 25);
            btnLoadOldLog.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    dispose();
                }
            });
        }
        return btnLoadOldLog;
    }

    /**
     * Returns btnLoadCurrentLog, which is never created.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnLoadCurrentLog() {

        return btnLoadCurrentLog;
    }

    /**
     * This method initialises btnHelp.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnHelp() {
        if (btnHelp == null) {
            btnHelp = new JButton("Help");
            btnHelp.setBounds(285, 85, 100, 25);
            btnHelp.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    System.out.println("HELP: logexport.html");
                    // Opens the help page "logexport.html" under the title "Help" through the
                    // suite.
                    theSuite.showHelp("Help", "logexport.html");
                }
            });
        }
        return btnHelp;
    }
}
