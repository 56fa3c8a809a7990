package ui.help;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

import ui.TCDSecureSuite;

/**
 * Panel that lists the entries of a room log file, the current one or an archived one, one table
 * row per line.
 */
public class LogManager extends JPanel {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 4650937212278413596L;

    /** The lbl title. */
    private JLabel lblTitle = null;

    /** The pnl table. */
    private JScrollPane pnlTable = null;

    /** The tbl log. */
    private JTable tblLog = null;

    /** The btn load current log. */
    private JButton btnLoadCurrentLog = null;

    /** The btn load old log. */
    private JButton btnLoadOldLog = null;

    /** The btn export. */
    private JButton btnExport = null;

    /** The log data model. */
    private LogDataModel logDataModel = null;

    /** The theSuite. */
    private TCDSecureSuite theSuite = null;

    /** The path of the current log file. */
    private String logFilePath = null;

    /** Kept so the anonymous listeners can pass this panel as the dialog parent. */
    private final LogManager thePanel = this;

    /**
     * Instantiates a new log manager and loads the current log.
     *
     * @param theSuite    the the suite
     * @param logFilePath the log file path
     */
    public LogManager(TCDSecureSuite theSuite, String logFilePath) {
        super();
        this.theSuite = theSuite;
        this.logFilePath = logFilePath;
        setName("Log Manager");
        initialise();
        loadLog(new File(logFilePath));
    }

    /**
     * Renames dir/fileName, if it exists, to fileName.yyyyMMdd-HHmmss, so that a new log starts
     * with an empty file. A failed rename leaves the file as it is.
     *
     * @param dir      the log directory
     * @param fileName the log file name
     */
    public static void archiveLog(String dir, String fileName) {
        File logFile = new File(dir, fileName);
        if (logFile.exists()) {
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            File oldLog = new File(dir, fileName + "." + stamp);
            if (!logFile.renameTo(oldLog)) {
                System.out.println("Cannot archive log file " + logFile.getPath());
            }
        }
    }

    /**
     * Reads the file into the table. Each line is written with the layout "%d\t%p\t%m\t%n", so the
     * text before the first tab is the date, the text up to the second tab is the level and the
     * rest is the description. A line with fewer than two tabs (a stack trace line) is shown as a
     * description only.
     *
     * @param logFile the log file
     */
    private void loadLog(File logFile) {
        logDataModel.clearTable();
        getLblTitle().setText("  Log Manager : " + logFile.getPath());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logFile));
            String line;
            while ((line = reader.readLine()) != null) {
                int first = line.indexOf('\t');
                int second = (first < 0) ? -1 : line.indexOf('\t', first + 1);
                if (second < 0) {
                    logDataModel.addData(new LogData("", "", line));
                } else {
                    logDataModel.addData(new LogData(line.substring(0, first),
                            line.substring(first + 1, second), line.substring(second + 1)));
                }
            }
        } catch (IOException e) {
            theSuite.showWarningDialog(thePanel, "Cannot read log file " + logFile.getPath());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method initialises this.
     */
    private void initialise() {
        this.setBorder(new LineBorder(new Color(255, 255, 255)));
        // With a null layout, every child needs explicit bounds.
        this.setLayout(null);
        this.setFont(new Font("sansserif", Font.PLAIN, 10));
        this.add(getLblTitle(), getLblTitle().getName());
        this.add(getPnlTable(), getPnlTable().getName());
        this.add(getBtnLoadCurrentLog(), getBtnLoadCurrentLog().getName());
        this.add(getBtnLoadOldLog(), getBtnLoadOldLog().getName());
        this.add(getBtnExport(), getBtnExport().getName());
    }

    /**
     * This method initialises lblTitle.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getLblTitle() {
        if (lblTitle == null) {
            lblTitle = new JLabel("  Log Manager");
            lblTitle.setName("lblTitle");
            lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
            lblTitle.setBounds(10, 10, 760, 30);
        }
        return lblTitle;
    }

    /**
     * This method initialises pnlTable.
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getPnlTable() {
        if (pnlTable == null) {
            pnlTable = new JScrollPane(getTblLog());
            pnlTable.setName("pnlTable");
            pnlTable.setBorder(new LineBorder(new Color(255, 255, 255)));
            pnlTable.setBounds(20, 55, 750, 420);
        }
        return pnlTable;
    }

    /**
     * This method initialises tblLog.
     *
     * @return javax.swing.JTable
     */
    private JTable getTblLog() {
        if (tblLog == null) {
            logDataModel = new LogDataModel();
            tblLog = new JTable(logDataModel);
            tblLog.setName("tblLog");
            tblLog.setShowHorizontalLines(false);
            // The description gets most of the width: 160 + 60 + 530 = 750.
            tblLog.getColumnModel().getColumn(0).setPreferredWidth(160);
            tblLog.getColumnModel().getColumn(1).setPreferredWidth(60);
            tblLog.getColumnModel().getColumn(2).setPreferredWidth(530);
        }
        return tblLog;
    }

    /**
     * This method initialises btnLoadCurrentLog.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnLoadCurrentLog() {
        if (btnLoadCurrentLog == null) {
            btnLoadCurrentLog = new JButton("Load Current Log");
            btnLoadCurrentLog.setName("btnLoadCurrentLog");
            // The bottom row: 160, 140 and 100 px buttons with 20 px gaps from x 110 to 550.
            btnLoadCurrentLog.setBounds(110, 490, 160, 30);
            btnLoadCurrentLog.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    loadLog(new File(logFilePath));
                }
            });
        }
        return btnLoadCurrentLog;
    }

    /**
     * This method initialises btnLoadOldLog.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnLoadOldLog() {
        if (btnLoadOldLog == null) {
            btnLoadOldLog = new JButton("Load Old Log");
            btnLoadOldLog.setName("btnLoadOldLog");
            btnLoadOldLog.setBounds(290, 490, 140, 30);
            btnLoadOldLog.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Archived logs sit next to the current one, so the chooser opens there.
                    JFileChooser chooser = new JFileChooser(new File(logFilePath).getParentFile());
                    if (chooser.showOpenDialog(thePanel) == JFileChooser.APPROVE_OPTION) {
                        loadLog(chooser.getSelectedFile());
                    }
                }
            });
        }
        return btnLoadOldLog;
    }

    /**
     * This method initialises btnExport.
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnExport() {
        if (btnExport == null) {
            btnExport = new JButton("Export");
            btnExport.setName("btnExport");
            btnExport.setBounds(450, 490, 100, 30);
            btnExport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    LogExport dialog = new LogExport(theSuite);
                    dialog.setLocationRelativeTo(null);
                    dialog.setVisible(true);
                }
            });
        }
        return btnExport;
    }
}
