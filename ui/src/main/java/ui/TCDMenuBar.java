/*
 * Builds the window's menu bar from five menus. Each menu is built with the same TCDSecureSuite,
 * so its actions call back into that frame. The getters let the frame switch every menu between
 * its authorised and not-authorised states on sign-on and sign-out.
 */
package ui;

import javax.swing.JMenuBar;

public class TCDMenuBar extends JMenuBar {

    private static final long serialVersionUID = 1L;
    private TCDAgentMenu mnuAgent;
    private TCDTrustedMenu mnuTrusted;
    private TCDCryptographicMenu mnuCryptographic;
    private TCDDataPackagingMenu mnuDataPackaging;
    private TCDHelpMenu mnuHelp;
    private TCDSecureSuite theSuite;

    public TCDMenuBar(TCDSecureSuite theSuite) {

        this.theSuite = theSuite;
        mnuAgent = new TCDAgentMenu(theSuite);
        mnuTrusted = new TCDTrustedMenu(theSuite);
        mnuCryptographic = new TCDCryptographicMenu(theSuite);
        mnuDataPackaging = new TCDDataPackagingMenu(theSuite);
        mnuHelp = new TCDHelpMenu(theSuite);

        // The order of the add calls sets the left-to-right order on the bar: Agent, Trusted,
        // Cryptographic, Data Packaging, Help.
        add(mnuAgent);
        add(mnuTrusted);
        add(mnuCryptographic);
        add(mnuDataPackaging);
        add(mnuHelp);

    }

    /**
     * @return the mnuAgent
     */
    public TCDAgentMenu getMnuAgent() {
        return mnuAgent;
    }

    /**
     * @return the mnuCryptographic
     */
    public TCDCryptographicMenu getMnuCryptographic() {
        return mnuCryptographic;
    }

    /**
     * @return the mnuDataPackaging
     */
    public TCDDataPackagingMenu getMnuDataPackaging() {
        return mnuDataPackaging;
    }

    /**
     * @return the mnuHelp
     */
    public TCDHelpMenu getMnuHelp() {
        return mnuHelp;
    }

    /**
     * @return the mnuTrusted
     */
    public TCDTrustedMenu getMnuTrusted() {
        return mnuTrusted;
    }
}
