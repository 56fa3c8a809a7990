/*
 * Builds a fixed-size modal dialog for importing certificates from a file the user picks, and
 * hands the file to the suite's certificate manager. Browse asks the shared file chooser for a
 * file, stores it in selectedFile, picks a file-type radio button from its extension and enables
 * Import. Import checks that a type is chosen, then runs doImportFile, which takes one of three
 * import paths by the selected radio button. Each path reports success or the caught exception's
 * message through the suite's dialogs. After a success it reopens the certificate store manager on
 * the tab given at construction.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.CertificateManager;

import th.co.solvero.security.pki.Certification.CertFileFilter;
import th.co.solvero.security.pki.Certification.CertPackageEncodingFormatNotSupportException;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertPackageTypeNotSupportException;
import th.co.solvero.security.pki.Operation.SecureStoreException;

import ui.TCDSecureSuite;

/**
 * Most widgets are built lazily by getters that create them on first call and return the same
 * instance after that. The dialog is never shown here; the caller is expected to make it visible.
 */
public class CertFileImport extends JDialog
{

    /**
     * @member serialVersionUID - long
     */
    private static final long serialVersionUID = 1L;

    private JLabel lblCertFile = null;
    private JTextField txtCertFile = null;
    private JButton btnBrowse = null;
    private JPanel pnlSpecification = null;
    private ButtonGroup bgpSpecification = null;
    private JRadioButton radSingleCertFile = null;
    private JRadioButton radCertChain = null;
    private JRadioButton radPersonalFileExchange = null;

    private JLabel lblPfxPin = null;
    private JPasswordField pwdPfxPin = null;
    private JLabel lblCertGroup = null;
    private JComboBox cbxCertGroup = null;
    private JButton btnImport = null;
    private JButton btnCancel = null;
    private JButton btnHelp = null;

    private TCDSecureSuite theSuite = null;
    /**
     * Lets the anonymous listeners pass the dialog as a parent window, because this inside a
     * listener refers to the listener object.
     */
    private final CertFileImport theDialog = this;

    /**
     * Null until the user approves a file in Browse; doImportFile reads its path, so Import stays
     * disabled until then.
     */
    private File selectedFile = null;

    /**
     * Passed back to showCertificateStoreManager after a successful import, presumably so the
     * caller's view is reopened on the same tab.
     */
    private int currentTab;


    /**
     * theSuite must be non-null, because every listener and doImportFile call it.
     */
    public CertFileImport(TCDSecureSuite theSuite, int currentTab)
    {
        this.theSuite = theSuite;
        this.currentTab = currentTab;
        this.setName("Certificate File Import");
        // initialise must run before the next lines, because setLocationRelativeTo(null) centres
        // the dialog by the size it sets, and btnImport only exists once getBtnImport has run
        // inside it.
        initialise();
        this.setLocationRelativeTo(null);
        // Import starts disabled so that it cannot run while selectedFile is still null.
        btnImport.setEnabled(false);
    }

    /***
     * initialize the UI
     *
     */
    private void initialise()
    {
        Container pane = this.getContentPane();

        // With no layout manager, each widget is placed by the absolute bounds set in its getter,
        // within the 480 by 440 window size set below.
        pane.setLayout(null);
        this.setTitle("Certificate File Import");
        this.setFont(new Font("sansserif", Font.PLAIN, 10));
        // Being modal, a setVisible(true) from the caller blocks until one of the
        // setVisible(false) calls in this class hides the dialog.
        this.setModal(true);
        this.setResizable(false);
        this.setSize(480, 440);

        // Each widget's own name is passed as the add constraint; the lazy getters make the two
        // calls on each line return the same instance.
        pane.add(this.getLblCertFile(), this.getLblCertFile().getName());
        pane.add(this.getTxtCertFile(), this.getTxtCertFile().getName());
        pane.add(this.getBtnBrowse(), this.getBtnBrowse().getName());
        pane.add(this.getPnlSpecification(), this.getPnlSpecification().getName());

        pane.add(this.getLblCertGroup(), this.getLblCertGroup().getName());
        pane.add(this.getCbxCertGroup(), this.getCbxCertGroup().getName());

        // getBtnImport adds a new ActionListener on each call and is called twice here, so Import
        // carries two listeners. The same holds for Cancel on the next line.
        pane.add(this.getBtnImport(), this.getBtnImport().getName());
        pane.add(this.getBtnCancel(), this.getBtnCancel().getName());
        pane.add(this.getBtnHelp(), this.getBtnHelp().getName());
    }

    /***
     * @return the lblCertFile
     */
    private JLabel getLblCertFile()
    {
        if (lblCertFile == null)
        {
            lblCertFile = new JLabel("Cert File : ");
            lblCertFile.setName("lblCertFile");
            lblCertFile.setBounds(30, 30, 60, 20);
        }
        return lblCertFile;
    }

    /***
     * @return the txtCertFile
     */
    private JTextField getTxtCertFile()
    {
        if (txtCertFile == null)
        {
            txtCertFile = new JTextField();
            txtCertFile.setName("txtCertFile");
            txtCertFile.setBounds(100, 30, 220, 20);
        }
        return txtCertFile;
    }

    /***
     * @return the btnBrowse
     */
    private JButton getBtnBrowse()
    {
        if (btnBrowse == null)
        {
            btnBrowse = new JButton("Browse");
            btnBrowse.setBounds(330, 30, 100, 20);
            btnBrowse.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The chooser instance comes from the suite, so its filters are reset before
                    // this dialog's certificate filter is set, dropping filters left by other
                    // screens.
                    JFileChooser fileChooser = theSuite.getFileChosser();

                    CertFileFilter filter = new CertFileFilter();
                    fileChooser.resetChoosableFileFilters();
                    fileChooser.setFileFilter(filter);
                    int returnVal = fileChooser.showOpenDialog(theSuite);

                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        // Only an approved choice changes selectedFile, the text field or the
                        // Import button; cancelling the chooser leaves them as they were.
                        selectedFile = fileChooser.getSelectedFile();
                        String filename = selectedFile.getName();

                        // Matching is case-insensitive on the file name. For example, ROOT.P7B
                        // lowers to root.p7b and selects the chain button. A name matching none of
                        // the listed extensions leaves the radio selection as it was, possibly
                        // with none chosen.
                        if (filename.toLowerCase().endsWith(".cer") || filename.toLowerCase().endsWith(".der") || filename.toLowerCase().endsWith(".pem"))
                            radSingleCertFile.setSelected(true);
                        else if (filename.toLowerCase().endsWith(".p7") || filename.toLowerCase().endsWith(".p7b") || filename.toLowerCase().endsWith(".p7c"))
                            radCertChain.setSelected(true);
                        else if (filename.toLowerCase().endsWith(".pfx") || filename.toLowerCase().endsWith(".p12"))
                            radPersonalFileExchange.setSelected(true);

                        // update text field
                        txtCertFile.setText(selectedFile.getPath());

                        // Enabled on any approved file, whatever its extension; the Import handler
                        // then requires that one radio button be selected.
                        btnImport.setEnabled(true);
                    }
                }
            });

        }
        return btnBrowse;
    }

    /***
     * @return the pnlSpecification
     */
    private JPanel getPnlSpecification()
    {
        if (pnlSpecification == null)
        {
            pnlSpecification = new JPanel();
            pnlSpecification.setName("pnlSpecification");
            pnlSpecification.setLayout(null);
            pnlSpecification.setBounds(30, 70, 400, 180);
            // Radio buttons, PIN label and PIN field are placed in this panel's coordinates, not
            // the window's, because the panel also has a null layout.
            pnlSpecification.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), " Specifications : "));
            pnlSpecification.add(this.getRadSingleCertFile(), this.getRadSingleCertFile().getName());
            pnlSpecification.add(this.getRadCertChain(), this.getRadCertChain().getName());
            pnlSpecification.add(this.getRadPersonalFileExchange(), this.getRadPersonalFileExchange().getName());
            pnlSpecification.add(this.getLblPfxPin(), this.getLblPfxPin().getName());
            pnlSpecification.add(this.getPwdPfxPin(), this.getPwdPfxPin().getName());
        }
        return pnlSpecification;
    }

    /***
     * @return the bgpSpecification
     */
    private ButtonGroup getBgpSpecification()
    {
        if (bgpSpecification == null)
        {
            // Shared by the three radio buttons so that at most one of them is selected at a time.
            // Until the user clicks one or Browse selects one, none is selected.
            bgpSpecification = new ButtonGroup();
        }
        return bgpSpecification;
    }

    /***
     * @return the radSingleCertFile
     */
    private JRadioButton getRadSingleCertFile()
    {
        if (radSingleCertFile == null)
        {
            radSingleCertFile = new JRadioButton("Single Certificate File (.cer, .der, .pem)");
            radSingleCertFile.setName("radSingleCertFile");
            radSingleCertFile.setBounds(30, 30, 240, 20);
            // Joining the group here ties exclusivity to the first creation of the button, so the
            // button is never added to the group twice.
            getBgpSpecification().add(radSingleCertFile);
        }
        return radSingleCertFile;
    }

    /***
     * @return the radCertChain
     */
    private JRadioButton getRadCertChain()
    {
        if (radCertChain == null)
        {
            radCertChain = new JRadioButton("Certificate Chain (.p7, .p7b, .p7c)");
            radCertChain.setName("radCertChain");
            radCertChain.setBounds(30, 60, 240, 20);
            getBgpSpecification().add(radCertChain);
        }
        return radCertChain;
    }

    /***
     * @return the radPersonalFileExchange
     */
    private JRadioButton getRadPersonalFileExchange()
    {
        if (radPersonalFileExchange == null)
        {
            radPersonalFileExchange = new JRadioButton("Personal File Exchange (.pfx, .p12)");
            radPersonalFileExchange.setName("radPersonalFileExchange");
            radPersonalFileExchange.setBounds(30, 90, 240, 20);
            getBgpSpecification().add(radPersonalFileExchange);
        }
        return radPersonalFileExchange;
    }

    /***
     * @return the lblPfxPin
     */
    private JLabel getLblPfxPin()
    {
        if (lblPfxPin == null)
        {
            // The PIN label and field stay enabled for every file type, but doImportFile reads the
            // PIN only on the PFX path.
            lblPfxPin = new JLabel("PFX PIN: ");
            lblPfxPin.setBounds(60, 120, 60, 20);
        }
        return lblPfxPin;
    }

    /***
     * @return the pwdPfxPin
     */
    private JPasswordField getPwdPfxPin()
    {
        if (pwdPfxPin == null)
        {
            pwdPfxPin = new JPasswordField();
            pwdPfxPin.setBounds(130, 120, 60, 20);
        }
        return pwdPfxPin;
    }

    /***
     * Not use
     * @return the lblCertGroup
     */
    private JLabel getLblCertGroup()
    {
        if (lblCertGroup == null)
        {
            lblCertGroup = new JLabel("Cert Group : ");
            lblCertGroup.setBounds(50, 260, 80, 20);
            // Built and added to the pane but kept hidden, and no code here reads the combo box's
            // selection.
            lblCertGroup.setVisible(false);
        }
        return lblCertGroup;
    }

    /***
     * Not use
     * @return the cbxCertGroup
     */
    private JComboBox getCbxCertGroup()
    {
        if (cbxCertGroup == null)
        {
            cbxCertGroup = new JComboBox();
            cbxCertGroup.setBounds(140, 260, 270, 20);
            cbxCertGroup.setBackground(new Color(255, 255, 255));
            cbxCertGroup.addItem("TRUSTED Certificate");
            cbxCertGroup.addItem("USER Certificate");
            cbxCertGroup.addItem("CA Certificate");
            cbxCertGroup.setVisible(false);
        }
        return cbxCertGroup;
    }

    /***
     * @return the btnImport
     */
    private JButton getBtnImport()
    {
        if (btnImport == null)
        {
            btnImport = new JButton("Import");
            btnImport.setBounds(70, 300, 100, 25);
        }

        // Registered outside the null check, so each call to this getter attaches another handler
        // to the same button.
        btnImport.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {

                // Once the dialog is hidden, a handler does nothing. With two handlers on this
                // button, the first runs the import and hides the dialog, and the second then
                // returns here rather than importing the same file again.
                if (!theDialog.isVisible())
                    return;

                // This can happen when the chosen file's extension matched no type and the user
                // has not clicked a radio button. The dialog stays open so the user can pick one.
                if (!radSingleCertFile.isSelected() &&
                    !radCertChain.isSelected() &&
                    !radPersonalFileExchange.isSelected())
                {
                    theSuite.showErrorDialog(theDialog, "Please choose a file specfication.");
                    return;
                }
                else
                {
                    // The dialog is hidden after doImportFile returns whether the import worked or
                    // an error dialog was shown, because doImportFile handles every exception it
                    // catches itself.
                    doImportFile();
                    setVisible(false);
                }

            }
        });

        return btnImport;
    }

    private void doImportFile()
    {
        // Uses the file from Browse, not the text field, so edits typed into the field have no
        // effect on what is imported.
        String filename = selectedFile.getAbsolutePath();
        // The text after the last dot, upper-cased: C:\certs\root.cer gives CER. If the path has
        // no dot, lastIndexOf gives -1, the substring starts at 0, and the whole path is
        // upper-cased.
        String fileExtension = filename.substring(filename.lastIndexOf(".") + 1).toUpperCase();

        CertificateManager manager = theSuite.getCertificateManager();

        // Only one branch runs, chosen by the radio button; the upper-cased extension is passed on
        // for the single and chain paths, and the PFX path passes just the file and PIN.
        if (radSingleCertFile.isSelected())
        {
            try
            {
                System.out.println("Load single cert file ...");
                System.out.println(new StringBuilder("File Extension : ").append(fileExtension).toString());
                manager.importSingleCertificateFile(filename, fileExtension, null);
                theSuite.showInformationDialog(theDialog, "The certificate has been imported");
                // The store manager is reopened only after the information dialog is closed, and
                // only on success, because any exception above skips these lines.
                theSuite.showCertificateStoreManager(currentTab);
                setVisible(false);
            }
            catch (CertPackageException e)
            {
                // Every catch in this method does the same thing: it shows the exception message
                // in an error dialog owned by this dialog and prints the stack trace. Nothing is
                // rethrown, so the caller cannot tell success from failure.
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertPackageTypeNotSupportException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertificateException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (SecureStoreException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (FileNotFoundException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertPackageEncodingFormatNotSupportException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (IOException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (radCertChain.isSelected())
        {
            try
            {
                System.out.println("Load single cert file ...");
                System.out.println(new StringBuilder("File Extension : ").append(fileExtension).toString());
                // Same flow as the single-file path, but through the manager's chain import.
                manager.importChainCertificateFile(filename, fileExtension, null);
                theSuite.showInformationDialog(theDialog, "The certificate has been imported");
                theSuite.showCertificateStoreManager(currentTab);
                setVisible(false);
            }
            catch (CertPackageException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertPackageTypeNotSupportException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertificateException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (SecureStoreException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (FileNotFoundException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertPackageEncodingFormatNotSupportException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (IOException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
        }
        else if (radPersonalFileExchange.isSelected())
        {
            try
            {
                System.out.println("Load der pfx file ... ");
                // getPassword returns a char array, copied here into a String; an empty field
                // gives an empty String.
                String password = new String(pwdPfxPin.getPassword());

                // Unlike the other paths, no extension is passed, so the PFX path does not depend
                // on the file name.
                manager.importPfxFile(filename, password);
                theSuite.showInformationDialog(theDialog, "The certificate has been imported");
                theSuite.showCertificateStoreManager(currentTab);
                setVisible(false);

            }
            catch (CertPackageException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertPackageTypeNotSupportException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertificateException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (SecureStoreException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (FileNotFoundException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (CertPackageEncodingFormatNotSupportException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (NoSuchProviderException e)
            {
                // The PFX path also catches provider and key store exceptions, which the manager's
                // PFX import can throw in addition to the ones on the other paths.
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (KeyStoreException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
            catch (IOException e)
            {
                theSuite.showErrorDialog(theDialog, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /***
     * @return the btnCancel
     */
    private JButton getBtnCancel()
    {
        if (btnCancel == null)
        {
            btnCancel = new JButton("Cancel");
            btnCancel.setBounds(180, 300, 100, 25);
        }

        // Also registered outside the null check, so Cancel gains a handler on each getter call;
        // every handler only hides the dialog, so extra ones change nothing visible.
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                setVisible(false);
            }
        });

        return btnCancel;
    }

    /***
     * @return the btnHelp
     */
    private JButton getBtnHelp()
    {
        if (btnHelp == null)
        {
            btnHelp = new JButton("Help");
            btnHelp.setBounds(290, 300, 100, 25);
            btnHelp.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // The help page is named by a fixed file name, which the suite's showHelp
                    // resolves; it is printed to standard output before being opened.
                    String refFile = "certfileimport.html";
                    System.out.println("HELP: "+refFile);
                    theSuite.showHelp("Help", refFile);
                }
            });
        }
        return btnHelp;
    }



}
