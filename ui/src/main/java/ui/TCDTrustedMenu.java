/*
 * Builds the "Trusted" menu, whose items each print a trace line to standard output and then call
 * one show method on the shared TCDSecureSuite. The constructor creates the items, attaches their
 * listeners, places them in the menu and then disables them, so nothing can be clicked until
 * setAuthorised is called; setNotAuthorised reverses that. The people's, agent's and authority's
 * certificate items sit in a "Certificate Manager" submenu. The other items hang directly off this
 * menu, with a separator before the CA Register and Trusted Policies entries.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 *
 * This class is Trusted Menu, including all menus under the "Trusted" menu.
 *
 */
public class TCDTrustedMenu
    extends JMenu {

  private static final long serialVersionUID = 1L;

  /**
   * Every listener reads this field when its item is clicked, so it must be non-null before any
   * item is enabled.
   */
  private TCDSecureSuite theSuite;

  private JMenuItem mnuCertificateRequest;
  private JMenuItem mnuCertificateManager;
  private JMenuItem mnuAgentCertificates;
  private JMenuItem mnuAuthorityCertificates;
  private JMenuItem mnuPeopleCertificates;
  private JMenuItem mnuCARegister;
  private JMenuItem mnuTrustedPolicies;
  private JMenu mnuSubCertificateManager;
  private JMenuItem mnuPKIRepositories;

  public TCDTrustedMenu(TCDSecureSuite theSuite) {
    super("Trusted");
    this.setMnemonic('T');
    this.theSuite = theSuite;

    // Must run first: initialiseListener, addMenuItem and setNotAuthorised all dereference the
    // item fields, which stay null until this call, so reordering these steps throws
    // NullPointerException.
    instantiateMenuItem();
    initialiseListener();
    addMenuItem();
    //default state, menu is not to be enabled.
    this.setNotAuthorised();

  }

  public void instantiateMenuItem() {
    mnuCertificateRequest = new JMenuItem("Certificate Request");
    mnuPKIRepositories = new JMenuItem("PKIRepositories");
    // addMenuItem places this submenu on the menu, so its three certificate items are reached
    // through it.
    mnuSubCertificateManager = new JMenu("Certificate Manager");
    mnuCertificateManager = new JMenuItem("Certificate Manager");
    mnuAgentCertificates = new JMenuItem("Agent's Certificates");
    mnuAuthorityCertificates = new JMenuItem("Authority's Certificates");
    mnuPeopleCertificates = new JMenuItem("People's Certificates");
        mnuSubCertificateManager.add(mnuPeopleCertificates);
        mnuSubCertificateManager.add(mnuAgentCertificates);
        mnuSubCertificateManager.add(mnuAuthorityCertificates);
    mnuCARegister = new JMenuItem("CA Register");
    mnuTrustedPolicies = new JMenuItem("Trusted Policies");
  }

  public void addMenuItem() {
    this.add(mnuCertificateRequest);
    this.add(mnuSubCertificateManager);
    this.add(mnuPKIRepositories);
    // Items above the separator call the certificate show methods; the two below call
    // showCARegister and showTrustedPolicies.
    this.addSeparator();
    this.add(mnuCARegister);
    this.add(mnuTrustedPolicies);


  }

  public void initialiseListener() {
    // Each listener follows one pattern: it logs the item name to standard output and then
    // delegates to one show method of theSuite, ignoring the event itself.
    mnuCertificateRequest.addActionListener
        (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: Certificate Request");
        theSuite.showCertificateRequest();

      }
    });
    mnuCertificateManager.addActionListener
        (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: Certificate Manager");
        theSuite.showCertificateStoreManager();

      }
    });
    mnuAgentCertificates.addActionListener
        (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: Agent's Certificates");
        theSuite.showAgentCertificate();

      }
    });
    mnuAuthorityCertificates.addActionListener
        (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: Authority's Certificates");
        theSuite.showAuthorityCertificate();

      }
    });
    mnuPeopleCertificates.addActionListener
        (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: People's Certificates");
        theSuite.showPeopleCertificate();

      }
    });
    mnuPKIRepositories.addActionListener
        (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: PKIRepositories");
        theSuite.showPKIRepositories();

      }
    });
    mnuCARegister.addActionListener
        (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: CA Register");
        theSuite.showCARegister();

      }
    });
    mnuTrustedPolicies.addActionListener(
        new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Menu: Trusted Policies");
        theSuite.showTrustedPolicies();
      }
    });
  }

  /**
   * Enables the items one at a time; setEnabled is never called on the menu itself or on the
   * Certificate Manager submenu, so only their children's state changes here.
   */
  public void setAuthorised() {
    mnuCertificateRequest.setEnabled(true);
    mnuCertificateManager.setEnabled(true);
    mnuAgentCertificates.setEnabled(true);
    mnuAuthorityCertificates.setEnabled(true);
    mnuPeopleCertificates.setEnabled(true);
    mnuPKIRepositories.setEnabled(true);
    mnuCARegister.setEnabled(true);
    mnuTrustedPolicies.setEnabled(true);
  }

  /**
   * The constructor calls this to set the default state; it disables the same items that
   * setAuthorised enables, so the two methods must be kept in step when an item is added.
   */
  public void setNotAuthorised() {
    mnuCertificateRequest.setEnabled(false);
    mnuCertificateManager.setEnabled(false);
    mnuAgentCertificates.setEnabled(false);
    mnuAuthorityCertificates.setEnabled(false);
    mnuPeopleCertificates.setEnabled(false);
    mnuPKIRepositories.setEnabled(false);
    mnuCARegister.setEnabled(false);
    mnuTrustedPolicies.setEnabled(false);
  }

}
