/*
 * Lays out a fixed-position form that collects an agent ID and name, the subject-name fields for a
 * certificate signing request, and a choice of crypto and store provider, and then builds the
 * agent from them. Each component is made by its getter on first call, and initialise assembles
 * them into this panel and two titled sub-panels. Pressing Build runs validateInput, asks a
 * PrivacyRoomLock dialog for a PIN, and only then calls applyChange, which registers the agent
 * with the suite's SecureAgentManager and builds its room. Cancel and a successful build both
 * return the suite to its blank screen.
 */
package ui.agent;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Provider;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import management.SecureAgentManager;

import th.co.solvero.security.pki.Engine.SecureProviderName;

import ui.TCDSecureSuite;

/**
 * This class is Agent Registration.
 *
 */
public class AgentRegistration
    extends JPanel {

  /**
   * Holds this panel for the anonymous listeners, where the keyword this would refer to the
   * listener; it is passed as the parent of the suite's information and error dialogs.
   */
  private AgentRegistration thePanel = this;

  private static final long serialVersionUID = 1L;

  private JButton btnBuild = null;

  private JButton btnCancel = null;

  private JButton btnHelp = null;

  private JComboBox cbxCryptoOperator = null;

  private JComboBox cbxStoreOperator = null;

  private JLabel lblAgentRegistration = null;

  private JLabel lblAgentID = null;

  private JLabel lblAgentName = null;

  private JLabel lblCommonName = null;

  private JLabel lblOrganization = null;

  private JLabel lblOrganizationUnit = null;

  private JLabel lblStreetAddress = null;

  private JLabel lblProvince = null;

  private JLabel lblLocality = null;

  private JLabel lblCountry = null;

  private JLabel lblEmailAddress = null;

  private JLabel lblCryptoOperator = null;

  private JLabel lblStoreOperator = null;

  private JPanel pnlCsrSubjectName = null;

  private JPanel pnlOperators = null;

  private JTextField txtAgentID = null;

  private JTextField txtAgentName = null;

  private JTextField txtCommonName = null;

  private JTextField txtOrganization = null;

  private JTextField txtOrganizationUnit = null;

  private JTextField txtStreetAddress = null;

  private JTextField txtProvince = null;

  private JTextField txtLocality = null;

  private JTextField txtCountry = null;

  private JTextField txtEmailAddress = null;

  /**
   * Source of the SecureAgentManager and the target of every dialog, help page and screen switch
   * that this panel triggers.
   */
  private TCDSecureSuite theSuite = null;

  /**
   * Creates the agent registration panel.
   */
  public AgentRegistration(TCDSecureSuite theSuite) {
    super();
    this.theSuite = theSuite;
    this.setName("Agent Registration");
    // Builds every component now, so the text fields and combo boxes read later by validateInput
    // and applyChange are non-null once the constructor returns.
    initialise();
  }

  /**
   * This method initialises this
   *
   * @return void
   */
  private void initialise() {
    this.setBorder(new LineBorder(new Color(255, 255, 255)));
    // With no layout manager, each component is placed only by its setBounds call, and the name
    // passed as the second argument to add plays no part in placement.
    this.setLayout(null);
    this.setFont(new Font("sansserif", Font.PLAIN, 10));

    // Calling a getter twice is harmless here because the first call stores the component and the
    // second returns that same instance.
    this.add(getBtnBuild(), getBtnBuild().getName());
    this.add(getBtnCancel(), getBtnCancel().getName());
    this.add(getBtnHelp(), getBtnHelp().getName());
    // Adding the sub-panel also creates its labels and text fields, because its getter fills it on
    // the first call.
    this.add(getPnlCsrSubjectName(), getPnlCsrSubjectName().getName());
    this.add(getPnlOperators(), getPnlOperators().getName());
    this.add(getLblAgentRegistration(), getLblAgentRegistration().getName());
    this.add(getLblAgentID(), getLblAgentID().getName());
    this.add(getLblAgentName(), getLblAgentName().getName());
    this.add(getTxtAgentID(), getTxtAgentID().getName());
    this.add(getTxtAgentName(), getTxtAgentName().getName());
  }

  /**
   * This method initialises btnBuild
   *
   * @return javax.swing.JButton
   */
  private JButton getBtnBuild() {
    // Built once on first request; later calls return the stored button, so its single listener is
    // never attached twice.
    if (btnBuild == null) {
      btnBuild = new JButton();
      btnBuild.setName("btnBuild");
      btnBuild.setText("Build");
      // The three buttons share one row at y 490, each 100 wide with 20-pixel gaps: Build spans
      // 220 to 320, Cancel 340 to 440 and Help 460 to 560.
      btnBuild.setBounds(220, 490, 100, 30);
      btnBuild.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          try {
            // Throws on the first failing field, so no dialog opens and nothing is built until the
            // whole form passes.
            validateInput();
            // The PIN is asked for only after validation; if the user leaves the dialog without
            // finishing, isTaskDone is false and the method returns with no message and no change.
            PrivacyRoomLock dialog = new PrivacyRoomLock(theSuite);
            dialog.setVisible(true);
            if (!dialog.isTaskDone()) {
              return;
            }
            String pin = dialog.getNewPin();
            // The return value is discarded; only the result of getNewPin reaches applyChange.
            dialog.getConfirm();
            // The success message and the switch to the blank screen run only if registration and
            // room building return without throwing.
            applyChange(pin);
            theSuite.showInformationDialog(thePanel, "The agent has been built");
            theSuite.showBlankScreen();
          }
          catch (InvalidInputException e1) {
            // Validation failures show their own message, such as "Agent ID is empty.", and the
            // stack trace is printed to standard error.
            theSuite.showErrorDialog(thePanel, e1.getMessage());
            e1.printStackTrace();
          }
          catch (Throwable e1) {
            // Failures from the dialog, the provider lookup or the agent manager are reported the
            // same way; this code does not switch away from the form, so the entries remain for
            // another attempt.
            theSuite.showErrorDialog(thePanel, e1.getMessage());
            e1.printStackTrace();
          }
        }
      });
    }
    return btnBuild;
  }

  /**
   * Checks the fields in on-screen order and reports only the first failure; each test trims
   * first, so a field holding only spaces counts as empty. The text itself is not changed, so
   * applyChange still receives the untrimmed values.
   */
  private void validateInput() throws InvalidInputException {
    if (txtAgentID.getText().trim().length() == 0) {
      throw new InvalidInputException("Agent ID is empty.");
    }

    if (txtAgentName.getText().trim().length() == 0) {
      throw new InvalidInputException("Agent name is empty.");
    }

    if (txtCommonName.getText().trim().length() == 0) {
      throw new InvalidInputException("Common name is empty.");
    }

    if (txtOrganization.getText().trim().length() == 0) {
      throw new InvalidInputException("Organization is empty.");
    }

    if (txtOrganizationUnit.getText().trim().length() == 0) {
      throw new InvalidInputException("Organization unit is empty.");
    }

    if (txtStreetAddress.getText().trim().length() == 0) {
      throw new InvalidInputException("Street address is empty.");
    }

    if (txtProvince.getText().trim().length() == 0) {
      throw new InvalidInputException("Province is empty.");
    }

    if (txtLocality.getText().trim().length() == 0) {
      throw new InvalidInputException("Locality is empty.");
    }

    // Only the trimmed length is tested: "TH" and " th " pass, while an empty field or "THA" fails
    // with this message.
    if (txtCountry.getText().trim().length() != 2) {
      throw new InvalidInputException("Country code must be exactly 2 alphabets.");
    }

    if (txtEmailAddress.getText().trim().length() == 0) {
      throw new InvalidInputException("E-mail is empty.");
    }
  }

  /**
   * This method initialises btnCancel
   *
   * @return javax.swing.JButton
   */
  private JButton getBtnCancel() {
    if (btnCancel == null) {
      btnCancel = new JButton();
      btnCancel.setName("btnCancel");
      btnCancel.setText("Cancel");
      btnCancel.setBounds(340, 490, 100, 30);
      btnCancel.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // Leaves without validating or saving anything.
          theSuite.showBlankScreen();

        }
      });
    }
    return btnCancel;
  }

  /**
   * This method initialises btnHelp
   *
   * @return javax.swing.JButton
   */
  private JButton getBtnHelp() {
    if (btnHelp == null) {
      btnHelp = new JButton();
      btnHelp.setName("btnHelp");
      btnHelp.setText("Help");
      btnHelp.setBounds(460, 490, 100, 30);
      btnHelp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          System.out.println("HELP: agentregistration.html");
          // Opens the page agentregistration.html under the title "Help"; the println is only a
          // console trace.
          theSuite.showHelp("Help", "agentregistration.html");
        }
      });

    }
    return btnHelp;
  }

  /**
   * This method initialises cbxCryptoOperator
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getCbxCryptoOperator() {
    if (cbxCryptoOperator == null) {
      // Both combo boxes are filled from the same name list, and a JComboBox built from a
      // non-empty array selects its first entry, so applyChange gets a name even if the user never
      // opens the box.
      String[] list = th.co.solvero.security.pki.Engine.SecureProviderName.getAllName();
      cbxCryptoOperator = new JComboBox(list);
      cbxCryptoOperator.setName("cbxCryptoOperator");
      cbxCryptoOperator.setBackground(Color.white);
      // x 150 puts the box just right of its 100-wide label, which starts at x 50.
      cbxCryptoOperator.setBounds(150, 25, 180, 25);
    }
    return cbxCryptoOperator;
  }

  /**
   * This method initialises cbxStoreOperator
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getCbxStoreOperator() {
    if (cbxStoreOperator == null) {
      String[] list = th.co.solvero.security.pki.Engine.SecureProviderName.getAllName();
      cbxStoreOperator = new JComboBox(list);
      cbxStoreOperator.setName("cbxStoreOperator");
      cbxStoreOperator.setBackground(Color.white);
      // The store pair repeats the crypto pair 300 pixels further right: label at 350, box at 450.
      cbxStoreOperator.setBounds(450, 25, 180, 25);
    }
    return cbxStoreOperator;
  }

  /**
   * This method initialises lblAgentRegistration
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblAgentRegistration() {
    if (lblAgentRegistration == null) {
      lblAgentRegistration = new JLabel();
      lblAgentRegistration.setName("lblAgentRegistration");
      lblAgentRegistration.setText("  Agent Registration");
      lblAgentRegistration.setHorizontalTextPosition(SwingConstants.LEFT);
      lblAgentRegistration.setVerticalTextPosition(SwingConstants.CENTER);
      lblAgentRegistration.setBorder(new LineBorder(new Color(255, 255, 255)));
      // The form title spans 760 pixels across the top; the leading spaces in the text move it
      // away from the white border.
      lblAgentRegistration.setBounds(10, 10, 760, 30);
    }
    return lblAgentRegistration;
  }

  /**
   * This method initialises lblAgentID
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblAgentID() {
    if (lblAgentID == null) {
      lblAgentID = new JLabel();
      lblAgentID.setName("lblAgentID");
      lblAgentID.setText("Agent ID :");
      lblAgentID.setHorizontalTextPosition(SwingConstants.RIGHT);
      lblAgentID.setVerticalTextPosition(SwingConstants.CENTER);
      // The Agent ID label and its field share y 75, and the Agent Name pair shares y 100, so each
      // label lines up with its field at x 150.
      lblAgentID.setBounds(50, 75, 80, 25);
    }
    return lblAgentID;
  }

  private JLabel getLblAgentName() {
    if (lblAgentName == null) {
      lblAgentName = new JLabel();
      lblAgentName.setName("lblAgentName");
      lblAgentName.setText("Agent Name :");
      lblAgentName.setHorizontalTextPosition(SwingConstants.RIGHT);
      lblAgentName.setVerticalTextPosition(SwingConstants.CENTER);
      lblAgentName.setBounds(50, 100, 80, 25);
    }
    return lblAgentName;
  }

  /**
   * This method initialises lblCommonName
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblCommonName() {
    if (lblCommonName == null) {
      lblCommonName = new JLabel();
      lblCommonName.setName("lblCommonName");
      lblCommonName.setText("* Common Name :");
      // Bounds inside the sub-panel are relative to it: the sub-panel starts at (25, 140), so this
      // label appears at (75, 165) on the whole form.
      lblCommonName.setBounds(50, 25, 150, 25);
    }
    return lblCommonName;
  }

  /**
   * This method initialises lblOrganization
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblOrganization() {
    if (lblOrganization == null) {
      lblOrganization = new JLabel();
      lblOrganization.setName("lblOrganization");
      lblOrganization.setText("Organization :");
      lblOrganization.setBounds(50, 50, 150, 25);
    }
    return lblOrganization;
  }

  /**
   * This method initialises lblOrganizationUnit
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblOrganizationUnit() {
    if (lblOrganizationUnit == null) {
      lblOrganizationUnit = new JLabel();
      lblOrganizationUnit.setName("lblOrganizationUnit");
      lblOrganizationUnit.setText("Organization Unit :");
      lblOrganizationUnit.setBounds(50, 75, 150, 25);
    }
    return lblOrganizationUnit;
  }

  /**
   * This method initialises lblStreetAddress
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblStreetAddress() {
    if (lblStreetAddress == null) {
      lblStreetAddress = new JLabel();
      lblStreetAddress.setName("lblStreetAddress");
      lblStreetAddress.setText("Street Address :");
      lblStreetAddress.setBounds(50, 100, 150, 25);
    }
    return lblStreetAddress;
  }

  /**
   * This method initialises lblProvince
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblProvince() {
    if (lblProvince == null) {
      lblProvince = new JLabel();
      lblProvince.setName("lblProvince");
      lblProvince.setText("Province :");
      lblProvince.setBounds(50, 125, 150, 25);
    }
    return lblProvince;
  }

  /**
   * This method initialises lblLocality
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblLocality() {
    if (lblLocality == null) {
      lblLocality = new JLabel();
      lblLocality.setName("lblLocality");
      lblLocality.setText("Locality/Province Code :");
      lblLocality.setBounds(50, 150, 150, 25);
    }
    return lblLocality;
  }

  /**
   * This method initialises lblCountry
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblCountry() {
    if (lblCountry == null) {
      lblCountry = new JLabel();
      lblCountry.setName("lblCountry");
      lblCountry.setText("Country :");
      lblCountry.setBounds(50, 175, 150, 25);
    }
    return lblCountry;
  }

  /**
   * This method initialises lblEmailAddress
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblEmailAddress() {
    if (lblEmailAddress == null) {
      lblEmailAddress = new JLabel();
      lblEmailAddress.setName("lblEmailAddress");
      lblEmailAddress.setText("eMail Address :");
      lblEmailAddress.setBounds(50, 200, 150, 25);
    }
    return lblEmailAddress;
  }

  /**
   * This method initialises lblCryptoOperator
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblCryptoOperator() {
    // Has no null check, so each call creates and stores a new label; getPnlOperators calls it
    // twice within one add statement.
    lblCryptoOperator = new JLabel();
    lblCryptoOperator.setName("lblCryptoOperator");
    lblCryptoOperator.setText("Crypto Operator :");
    lblCryptoOperator.setBounds(50, 25, 100, 25);

    return lblCryptoOperator;
  }

  /**
   * This method initialises lblStoreOperator
   *
   * @return javax.swing.JLabel
   */
  private JLabel getLblStoreOperator() {
    lblStoreOperator = new JLabel();
    lblStoreOperator.setName("lblStoreOperator");
    lblStoreOperator.setText("Store Operator :");
    lblStoreOperator.setBounds(350, 25, 100, 25);

    return lblStoreOperator;
  }

  /**
   * This method initialises pnlCsrSubjectName
   *
   * @return javax.swing.JPanel
   */
  private JPanel getPnlCsrSubjectName() {
    if (pnlCsrSubjectName == null) {
      pnlCsrSubjectName = new JPanel();
      pnlCsrSubjectName.setName("pnlCsrSubjectName");
      pnlCsrSubjectName.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)),
          "  CSR Subject Name : "));
      pnlCsrSubjectName.setLayout(null);
      // Occupies y 140 to 390, below the Agent Name row (100 to 125) and above the operators
      // panel, which starts at 400.
      pnlCsrSubjectName.setBounds(25, 140, 640, 250);
      pnlCsrSubjectName.add(getLblCommonName(), getLblCommonName().getName());
      pnlCsrSubjectName.add(getLblOrganization(), getLblOrganization().getName());
      pnlCsrSubjectName.add(getLblOrganizationUnit(), getLblOrganizationUnit().getName());
      pnlCsrSubjectName.add(getLblStreetAddress(), getLblStreetAddress().getName());
      pnlCsrSubjectName.add(getLblProvince(), getLblProvince().getName());
      pnlCsrSubjectName.add(getLblLocality(), getLblLocality().getName());
      pnlCsrSubjectName.add(getLblCountry(), getLblCountry().getName());
      pnlCsrSubjectName.add(getLblEmailAddress(), getLblEmailAddress().getName());
      pnlCsrSubjectName.add(getTxtCommonName(), getTxtCommonName().getName());
      pnlCsrSubjectName.add(getTxtOrganization(), getTxtOrganization().getName());
      pnlCsrSubjectName.add(getTxtOrganizationUnit(), getTxtOrganizationUnit().getName());
      pnlCsrSubjectName.add(getTxtStreetAddress(), getTxtStreetAddress().getName());
      pnlCsrSubjectName.add(getTxtProvince(), getTxtProvince().getName());
      pnlCsrSubjectName.add(getTxtLocality(), getTxtLocality().getName());
      pnlCsrSubjectName.add(getTxtCountry(), getTxtCountry().getName());
      pnlCsrSubjectName.add(getTxtEmailAddress(), getTxtEmailAddress().getName());
    }
    return pnlCsrSubjectName;
  }

  /**
   * This method initialises pnlOperators
   *
   * @return javax.swing.JPanel
   */
  private JPanel getPnlOperators() {
    if (pnlOperators == null) {
      pnlOperators = new JPanel();
      pnlOperators.setName("pnlOperators");
      pnlOperators.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)),
          "  Operators : "));
      pnlOperators.setLayout(null);
      // 70 pixels tall, ending at y 470, just above the button row at 490.
      pnlOperators.setBounds(25, 400, 680, 70);
      pnlOperators.add(getLblCryptoOperator(), getLblCryptoOperator().getName());
      pnlOperators.add(getCbxCryptoOperator(), getCbxCryptoOperator().getName());
      pnlOperators.add(getLblStoreOperator(), getLblStoreOperator().getName());
      pnlOperators.add(getCbxStoreOperator(), getCbxStoreOperator().getName());
    }
    return pnlOperators;
  }

  /**
   * This method initialises txtAgentID
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtAgentID() {
    if (txtAgentID == null) {
      txtAgentID = new JTextField();
      txtAgentID.setName("txtAgentID");
      txtAgentID.setBounds(150, 75, 200, 25);
    }
    return txtAgentID;
  }

  /**
   * This method initialises txtAgentName
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtAgentName() {
    if (txtAgentName == null) {
      txtAgentName = new JTextField();
      txtAgentName.setName("txtAgentName");
      txtAgentName.setBounds(150, 100, 400, 25);
    }
    return txtAgentName;
  }

  /**
   * This method initialises txtCommonName
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtCommonName() {
    if (txtCommonName == null) {
      txtCommonName = new JTextField();
      txtCommonName.setName("txtCommonName");
      // The sub-panel's text fields share x 200 and width 300 and step down 25 pixels per row from
      // y 25 to y 200, matching the y values of their labels.
      txtCommonName.setBounds(200, 25, 300, 25);
    }
    return txtCommonName;
  }

  /**
   * This method initialises txtOrganization
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtOrganization() {
    if (txtOrganization == null) {
      txtOrganization = new JTextField();
      txtOrganization.setName("txtOrganization");
      txtOrganization.setBounds(200, 50, 300, 25);
    }
    return txtOrganization;
  }

  /**
   * This method initialises txtOrganizationUnit
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtOrganizationUnit() {
    if (txtOrganizationUnit == null) {
      txtOrganizationUnit = new JTextField();
      txtOrganizationUnit.setName("txtOrganizationUnit");
      txtOrganizationUnit.setBounds(200, 75, 300, 25);
    }
    return txtOrganizationUnit;
  }

  /**
   * This method initialises txtStreetAddress
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtStreetAddress() {
    if (txtStreetAddress == null) {
      txtStreetAddress = new JTextField();
      txtStreetAddress.setName("txtStreetAddress");
      txtStreetAddress.setBounds(200, 100, 300, 25);
    }
    return txtStreetAddress;
  }

  /**
   * This method initialises txtProvince
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtProvince() {
    if (txtProvince == null) {
      txtProvince = new JTextField();
      txtProvince.setName("txtProvince");
      txtProvince.setBounds(200, 125, 300, 25);
    }
    return txtProvince;
  }

  /**
   * This method initialises txtLocality
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtLocality() {
    if (txtLocality == null) {
      txtLocality = new JTextField();
      txtLocality.setName("txtLocality");
      txtLocality.setBounds(200, 150, 300, 25);
    }
    return txtLocality;
  }

  /**
   * This method initialises txtCountry
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtCountry() {
    if (txtCountry == null) {
      txtCountry = new JTextField();
      txtCountry.setName("txtCountry");
      txtCountry.setBounds(200, 175, 300, 25);
    }
    return txtCountry;
  }

  /**
   * This method initialises txtEmailAddress
   *
   * @return javax.swing.JTextField
   */
  private JTextField getTxtEmailAddress() {
    if (txtEmailAddress == null) {
      txtEmailAddress = new JTextField();
      txtEmailAddress.setName("txtEmailAddress");
      txtEmailAddress.setBounds(200, 200, 300, 25);
    }
    return txtEmailAddress;
  }

  /**
   * This method to build new agent
   *
   * @return void
   * @throws Throwable
   */
  private void applyChange(String pin) throws Throwable {
    SecureAgentManager secureAgentManager = this.theSuite.getSecureAgentManager();
    // Reads the raw text, not the trimmed text that validateInput checked, so surrounding spaces
    // reach the agent manager as typed.
    String agentId = txtAgentID.getText();
    String agentName = txtAgentName.getText();
    Provider storeProvider = null;
    Provider cryptoProvider = null;
    String commonName = txtCommonName.getText();
    String country = txtCountry.getText();
    String locality = txtLocality.getText();
    String orgUnit = txtOrganizationUnit.getText();
    String org = txtOrganization.getText();
    String province = txtProvince.getText();
    String address = txtStreetAddress.getText();
    String email = txtEmailAddress.getText();

    // The selected display name becomes a SecureProviderName and then a Provider instance; the
    // crypto and store choices are resolved separately, so both may name the same provider.
    String cryptoOperatorName = (String) cbxCryptoOperator.getSelectedItem();
    SecureProviderName CryptoSecureProviderName = SecureProviderName.getInstance(cryptoOperatorName);
   cryptoProvider = CryptoSecureProviderName.getProviderInstance();


    String storeOperatorName = (String) cbxStoreOperator.getSelectedItem();
    SecureProviderName StoresecureProviderName = SecureProviderName.getInstance(storeOperatorName);
    storeProvider = StoresecureProviderName.getProviderInstance();

    // The store provider is passed before the crypto provider, the reverse of the order they are
    // resolved above. If register throws, buildRoom is never reached and the exception returns to
    // the Build listener's error dialog.
    secureAgentManager.register(agentId, agentName, storeProvider, cryptoProvider, commonName, country,
        locality, orgUnit, org, province, address, email);
    // Builds the room for the agentId just registered, using the PIN taken from the dialog.
    secureAgentManager.buildRoom(agentId,pin);
  }

}
