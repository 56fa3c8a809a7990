/*
 * Main window of the suite. At start-up it creates a HouseKeeper; setSignOn then opens an agent's
 * Room, attaches a file log appender, authorises the menus and builds the managers on that room.
 * setSignOut reverses each of those steps, and exit or closing the window runs it before the
 * process ends. Menu actions swap panels into the content pane, and panels reach shared state
 * through the getters. All messages go through showMessage, which wraps long text.
 */
package ui;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import management.CertificateManager;
import management.CryptographicManager;
import management.SecureAgentManager;
import management.SecurePackageManager;
import management.TrustedManager;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;
import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;
import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.RoomCloseException;
import th.co.solvero.security.pki.HouseKeeping.SaveHouse;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Trusted.Authority;

import ui.agent.AgentRegistration;
import ui.agent.ChangePin;
import ui.agent.Cryptographic;
import ui.agent.SignOn;
import ui.ca.CARegister;
import ui.ca.CARegisterDialog;
import ui.ca.CATrustedPolicies;
import ui.ca.CSRExport;
import ui.ca.CSROnlineSend;
import ui.ca.CSRView;
import ui.ca.CertFileExport;
import ui.ca.CertFileImport;
import ui.ca.CertificateRequest;
import ui.ca.CertificateStoreManager;
import ui.ca.PKIRepositories;
import ui.crypto.DecryptFile;
import ui.crypto.EncryptData;
import ui.crypto.EncryptFile;
import ui.crypto.Signing;
import ui.help.About;
import ui.help.HelpTopic;
import ui.help.LogManager;
import ui.packaging.DataEnvelope;
import ui.packaging.DataSigning;
import ui.packaging.OpenEnvelope;
import ui.packaging.SignedDataViewer;

public class TCDSecureSuite extends JFrame {

	public final static int CRL_DAEMON = 34874;
	/**
	 * One chooser is shared by every caller of getFileChosser, so the directory last browsed
	 * carries over between panels; it starts in SaveHouse.userHome.
	 */
	JFileChooser fileChooser = new JFileChooser(SaveHouse.userHome);
	/**
	 * The room, help and log defaults below are built from this value by concatenation when the
	 * class loads, so changing it later leaves them as they were.
	 */
	public static String DEFAULT_DIR = "c:/cryptoga";
	public static String DEFAULT_ROOM_DIR = DEFAULT_DIR + "/rooms";
	/**
	 * The constructor replaces this with the HouseKeeper's help location; setSignOn falls back to
	 * the room's location only when it is null.
	 */
	public static String DEFAULT_HELP_DIR = DEFAULT_DIR + "/help";
	public static String DEFAULT_LOG_FILENAME = "tcd.log";
	public static String DEFAULT_LOG_DIR = DEFAULT_DIR;
	/**
	 * Holds DEFAULT_DIR until a sign-on sets it to the room's log directory plus "/" plus
	 * DEFAULT_LOG_FILENAME; getLogFilename returns it.
	 */
	public static String DEFAULT_LOG_PATH = DEFAULT_DIR;
	/**
	 * Shared MEDIUM, US-locale format used by both formatDate methods to parse and print.
	 */
	public static DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM,
			Locale.US);
	public static String DEFAULT_RECIPIENT = "recipient@mail.example";
	private static final long serialVersionUID = 1L;
	private TCDMenuBar menuBar;
	private String agentId;
	private String agentName;
	private String commonName;
	/**
	 * Set by a successful setSignOn and back to null by setSignOut; wipeRoom, changePin and
	 * scanHsm pass whatever it holds straight on.
	 */
	private Room room;
	private HouseKeeper house;
	/**
	 * Process-wide logger named TCDPKI; an appender attached to it receives every call made
	 * through this field.
	 */
	public static Logger logger = Logger.getLogger("TCDPKI");

	/**
	 * Created in the constructor; the other four managers are built on the room during sign-on and
	 * set back to null on sign-out.
	 */
	SecureAgentManager secureAgentManager = null;
	TrustedManager trustedManager = null;
	CertificateManager certificateManager = null;
	CryptographicManager cryptographicManager = null;
	SecurePackageManager securePackageManager = null;
	private ProgressDialog progressDialog;

	/**
	 * Kept so that showCARegisterDialog can dispose the previous dialog before opening another.
	 */
	private CARegisterDialog theCARegisterDialog = null;

	/**
	 * Non-null only from a sign-on that opened the log file until the next sign-out.
	 */
	private FileAppender logAppender = null;

	public TCDSecureSuite() {
		super("TCD Secure Suite");
		setName("TCD Secure Suite");
		setDefaultLookAndFeelDecorated(true);
		setSize(800, 600);
		setLocationRelativeTo(null);
		setResizable(false);
		setIconImage(this.getToolkit().getImage("images/logo.jpg"));
		// windowClosed fires only after dispose(), as called by exit() or the close button. It
		// closes the room before the process ends, and a failed close exits with -1 instead of 0.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				try {
					setSignOut();
				} catch (RoomCloseException e1) {
					e1.printStackTrace();
					System.exit(-1);
				}
				System.exit(0);
			}
		});

		menuBar = new TCDMenuBar(this);
		setJMenuBar(menuBar);
		// DISPOSE_ON_CLOSE disposes the frame when the frame's close button is used, so the
		// windowClosed listener runs then as well as through exit().
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setVisible(true);

		// If creating the HouseKeeper fails, an error dialog is shown and the process exits with
		// -1, so a constructor that returns has set both house and secureAgentManager.
		try {
			house = new HouseKeeper();
			DEFAULT_HELP_DIR = house.getHelpLocaltion();
			secureAgentManager = new SecureAgentManager(house);
			room = null;
		} catch (KeeperFatalException e) {
			showErrorDialog(this, "Fatal error during start up.\n"
					+ "TCDSecureSuite cannot start.");
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public JFileChooser getFileChosser() {
		return fileChooser;
	}

	/**
	 * Both flags must be set before the first window is built, because Swing applies them only to
	 * windows created afterwards.
	 */
	public static void main(String[] args) {
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);

		new TCDSecureSuite();
	}

	public SecureAgentManager getSecureAgentManager() {
		return secureAgentManager;
	}

	/**
	 * On success it runs these steps in order: title and welcome, log directory and appender, menu
	 * authorisation, then the four managers. A caught exception ends the sequence at that step and
	 * shows a dialog; steps already done are not undone.
	 */
	public void setSignOn(String agentId, String pin) {
		try {
			// agentId is set before signOn is tried, so it keeps the entered id even when the PIN
			// is rejected.
			this.agentId = agentId;
			room = secureAgentManager.signOn(agentId, pin);

			AgentProfile profile = room.getOwner();
			agentName = profile.getName();
			commonName = profile.getSubjectName().getCommonName();
			setTitle("TCD Secure Suite [" + agentName + "'s Privacy Room]");
			showInformationDialog(this, "Welcome " + agentId);

			// The help location from the HouseKeeper takes priority; the room's location is used
			// only if the constructor left none.
			if (DEFAULT_HELP_DIR == null) {
				DEFAULT_HELP_DIR = room.getHelpLocaltion();
			}

			// Example: if the room reports log location L, DEFAULT_LOG_PATH becomes "L/tcd.log",
			// and both getLogFilename and the appender below use that path.
			DEFAULT_LOG_DIR = room.getLogLocaltion();
			DEFAULT_LOG_PATH = DEFAULT_LOG_DIR + "/" + DEFAULT_LOG_FILENAME;
			File logDir = new File(DEFAULT_LOG_DIR);

			System.out.println("Default Log Path = " + DEFAULT_LOG_PATH);

			// mkdirs also creates missing parent directories; its result is ignored, so a failure
			// shows up only when the appender cannot open the file.
			if (logDir.exists() == false) {
				logDir.mkdirs();
				System.out.println("Create log directory");
			}

			// Called before the appender opens the file, so it sees the log as the previous
			// session left it.
			LogManager.archiveLog(DEFAULT_LOG_DIR, DEFAULT_LOG_FILENAME);
			// Each line holds the timestamp, level and message, separated by tabs; the messages
			// themselves begin with a tab-separated category such as GENERAL.
			String pattern = "%d\t%p\t%m\t%n";
			PatternLayout layout = new PatternLayout(pattern);

			System.out.println("Logger location: " + getLogFilename());

			// If the file cannot be opened, sign-on goes on without file logging and only a
			// warning is shown.
			try {
				// An appender is added on every sign-on and is removed and closed on sign-out.
				logAppender = new FileAppender(layout, getLogFilename(),
						true);
				logger.addAppender(logAppender);
			} catch (IOException e1) {
				showWarningDialog(this,
						"Cannot get logger. Application will not log.");
				e1.printStackTrace();
			}

			logger.info("GENERAL\tAgent " + agentId + " : " + agentName
					+ " logged in.");
			logger.debug("GENERAL\tRoom opened.");

			// The menus are enabled only on this success path; setSignOut disables the same five.
			menuBar.getMnuAgent().setAuthorised();
			menuBar.getMnuTrusted().setAuthorised();
			menuBar.getMnuCryptographic().setAuthorised();
			menuBar.getMnuDataPackaging().setAuthorised();
			menuBar.getMnuHelp().setAuthorised();

			// All four managers wrap the same room, and setSignOut sets each of them back to null.
			trustedManager = new TrustedManager(room);
			cryptographicManager = new CryptographicManager(room);
			securePackageManager = new SecurePackageManager(room);
			System.out.println("TCDSecurePackagin : " + securePackageManager);
			certificateManager = new CertificateManager(room);
		} catch (SecureStoreException e) {
			showInformationDialog(this, e.getMessage());
			e.printStackTrace();
		} catch (KeeperFatalException e) {
			showErrorDialog(this, "Invalid username/password\n"
					+ e.getMessage());
			e.printStackTrace();
		} catch (KeeperSoftException e) {
			showErrorDialog(this, "Invalid username/password\n"
					+ e.getMessage());
			e.printStackTrace();
		} catch (AlgorithmSupportException e) {
			showErrorDialog(this, "Invalid username/password\n"
					+ e.getMessage());
			e.printStackTrace();
		} catch (ASN1Exception e) {
			showErrorDialog(this, "Invalid username/password\n"
					+ e.getMessage());
			e.printStackTrace();
		} catch (EntryNotFoundException e) {
			showErrorDialog(this, "Invalid username/password\n"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The title comes from the owner. A Component gives its name (this frame is named "TCD Secure
	 * Suite"), a String is used as the title itself, and anything else, null included, gives
	 * "TCDSecureSuite".
	 */
	public void showInformationDialog(Object owner, String message) {
		String title;
		if (owner instanceof Component)
			title = ((Component) owner).getName();
		else if (owner instanceof String)
			title = (String) owner;
		else
			title = "TCDSecureSuite";

		int style = JOptionPane.INFORMATION_MESSAGE;
		showMessage(title, message, style);
	}

	/**
	 * Same title rules as showInformationDialog, except that a Component's name gets " Warning"
	 * appended; a String owner is used unchanged.
	 */
	public void showWarningDialog(Object owner, String message) {
		String title;
		if (owner instanceof Component)
			title = ((Component) owner).getName() + " Warning";
		else if (owner instanceof String)
			title = (String) owner;
		else
			title = "TCDSecureSuite";

		int style = JOptionPane.WARNING_MESSAGE;
		showMessage(title, message, style);
	}

	/**
	 * Same rules with " Error" added for Component owners. For example, scanHsm passes "Operation
	 * Fail" as the owner, so that string becomes the title.
	 */
	public void showErrorDialog(Object owner, String message) {
		String title;
		if (owner instanceof Component)
			title = ((Component) owner).getName() + " Error";
		else if (owner instanceof String)
			title = (String) owner;
		else
			title = "TCDSecureSuite";

		int style = JOptionPane.ERROR_MESSAGE;
		showMessage(title, message, style);
	}

	/**
	 * The parent is null, so the modal dialog is centred on the screen rather than on this frame,
	 * and the call blocks until the user dismisses it.
	 */
	public void showMessage(String title, String message, int style) {

		message = prepareMessage(message);
		JOptionPane.showMessageDialog(null, message, title, style);
	}

	/**
	 * The style argument is not passed on: the dialog is shown as PLAIN_MESSAGE, with the given
	 * icon in place of a standard one.
	 */
	public void showMessage(String title, String message, int style, Icon icon) {
		message = prepareMessage(message);
		JOptionPane.showMessageDialog(null, message, title,
				JOptionPane.PLAIN_MESSAGE, icon);
	}

	/**
	 * Any exception from the scan, including one raised when no room is open, ends in an error
	 * dialog titled "Operation Fail".
	 */
	public void scanHsm() {
		try {
			room.scandTokens();
		} catch (Exception e) {
			showErrorDialog("Operation Fail", e.getMessage());
		}
	}

	/**
	 * A second call does only the part that does not depend on state. exit calls this, then
	 * dispose fires windowClosed, which calls it again; room and logAppender are now null, so that
	 * pass only disables the menus, clears the managers and blanks the screen.
	 */
	public void setSignOut() throws RoomCloseException {
		System.out.println("setSignOut");
		if (room != null) {
			System.out.println("Room close");
			// If close throws RoomCloseException, room stays set and nothing below it runs, so the
			// menus and managers stay as they were.
			room.close();
			logger.debug("GENERAL\tRoom closed.");
			room = null;
			// The logout line is logged after the room closes but before the appender is removed,
			// so it still reaches the file.
			logger.info("GENERAL\tAgent " + agentId + " : " + agentName
					+ " logged out");
		}
		if (logAppender != null) {
			logger.removeAppender(logAppender);
			logAppender.close();
			logAppender = null;
		}

		menuBar.getMnuAgent().setNotAuthorised();
		menuBar.getMnuTrusted().setNotAuthorised();
		menuBar.getMnuCryptographic().setNotAuthorised();
		menuBar.getMnuDataPackaging().setNotAuthorised();
		menuBar.getMnuHelp().setNotAuthorised();

		trustedManager = null;
		certificateManager = null;
		cryptographicManager = null;
		securePackageManager = null;

		setTitle("TCD Secure Suite");
		showBlankScreen();
	}

	/**
	 * Both methods hand the room currently held to SecureAgentManager; that room is null unless an
	 * agent is signed on.
	 */
	public void wipeRoom() throws KeeperFatalException, KeeperSoftException {
		secureAgentManager.wipeRoom(room);
	}

	public void changePin(String oldPin, String newPin)
			throws KeeperFatalException, KeeperSoftException {

		secureAgentManager.changePin(room, oldPin, newPin);
	}

	public Room getRoom() {
		return room;
	}

	public HouseKeeper getHouse() {
		return house;
	}

	/**
	 * Each panel-showing method builds a new panel, makes it the frame's whole content pane and
	 * returns it so the caller can reach it; the previous panel is dropped, not reused.
	 */
	public Cryptographic showCryptographic() {
		Cryptographic panel = new Cryptographic(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public void showAgentRegistration() {
		setContentPane(new AgentRegistration(this)); // switch container!
		setVisible(true);
	}

	public CARegister showCARegister() {
		CARegister caRegisterPanel = new CARegister(this);
		setContentPane(caRegisterPanel); // switch container!
		setVisible(true);
		return caRegisterPanel;
	}

	public void showTrustedPolicies() {
		setContentPane(new CATrustedPolicies(this)); // switch container!
		setVisible(true);
	}

	/**
	 * Used on sign-out and before the sign-on dialog, so no panel from an earlier session stays on
	 * screen.
	 */
	public void showBlankScreen() {
		setContentPane(new JPanel());
		setVisible(true);
	}

	/**
	 * show sign-in dialog.
	 */
	public void showSignOn() {
		showBlankScreen();
		SignOn dialog = new SignOn(this);
		dialog.setVisible(true);
	}

	public CertificateRequest showCertificateRequest() {
		CertificateRequest panel = new CertificateRequest(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public PKIRepositories showPKIRepositories() {
		PKIRepositories panel = new PKIRepositories(this);
		setContentPane(panel);
		setVisible(true);
		return panel;
	}

	/**
	 * Opens on group 0; the overload below and the three named variants pass an explicit group or
	 * a TAB_ constant instead.
	 */
	public CertificateStoreManager showCertificateStoreManager() {
		CertificateStoreManager panel = new CertificateStoreManager(this, 0);
		setContentPane(panel);
		setVisible(true);
		return panel;
	}

	public CertificateStoreManager showCertificateStoreManager(int group) {
		CertificateStoreManager panel = new CertificateStoreManager(this, group);
		setContentPane(panel);
		setVisible(true);
		return panel;
	}

	public CertificateStoreManager showAgentCertificate() {
		CertificateStoreManager panel = new CertificateStoreManager(this,
				CertificateStoreManager.TAB_AGENT);
		setContentPane(panel);
		setVisible(true);
		return panel;
	}

	public CertificateStoreManager showAuthorityCertificate() {
		CertificateStoreManager panel = new CertificateStoreManager(this,
				CertificateStoreManager.TAB_CA);
		setContentPane(panel);
		setVisible(true);
		return panel;
	}

	public CertificateStoreManager showPeopleCertificate() {
		CertificateStoreManager panel = new CertificateStoreManager(this,
				CertificateStoreManager.TAB_PEOPLE);
		setContentPane(panel);
		setVisible(true);
		return panel;
	}

	public Signing showCryptoSigning() {
		Signing panel = new Signing(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public EncryptData showCryptoEncryptData() {
		EncryptData panel = new EncryptData(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public EncryptFile showCryptoEncryptFile() {
		EncryptFile panel = new EncryptFile(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public DecryptFile showCryptoDecryptFile() {
		DecryptFile panel = new DecryptFile(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public DataSigning showPKCSSignData() {
		DataSigning panel = new DataSigning(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public DataEnvelope showPKCSEnvelopeData() {
		DataEnvelope panel = new DataEnvelope(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public SignedDataViewer showPKCSSignedDataViewer() {
		SignedDataViewer panel = new SignedDataViewer(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public OpenEnvelope showPKCSOpenEnvelopeData() {
		OpenEnvelope panel = new OpenEnvelope(this);
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	/**
	 * A RoomCloseException is printed and the frame is still disposed. The windowClosed listener
	 * then runs setSignOut again, so if the room failed to close here, that second attempt decides
	 * the exit status.
	 */
	public void exit() {
		try {
			setSignOut();
		} catch (RoomCloseException e) {

			e.printStackTrace();
		}
		this.dispose();
	}

	public TrustedManager getTrustedManager() {
		return trustedManager;
	}

	public void showCSRExport(CSRProfile csrProfile) {
		CSRExport fileExport = new CSRExport(this, csrProfile);
		fileExport.setVisible(true);
	}

	/**
	 * Created on demand when null, for example after sign-out cleared it, using whatever room is
	 * current at that moment.
	 */
	public CertificateManager getCertificateManager() {
		if (certificateManager == null)
			certificateManager = new CertificateManager(room);
		return certificateManager;
	}

	public CertFileImport showCertFileImport(int currentTab) {
		CertFileImport fileImport = new CertFileImport(this, currentTab);
		fileImport.setVisible(true);
		return fileImport;
	}

	public void showCertFileExport(int exportTab, int id) {
		CertFileExport fileExport = new CertFileExport(this, exportTab, id);
		fileExport.setVisible(true);
	}

	public CryptographicManager getCryptographicManager() {
		return cryptographicManager;
	}

	public CSRView showCSRView(CertProfile certProfile) {
		CSRView dialog = new CSRView(this, certProfile);
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * Example: filename "index.html" gives the URL "file:" + DEFAULT_HELP_DIR + "/index.html"; the
	 * path is not checked before the dialog opens.
	 */
	public void showHelp(String topic, String filename) {
		String fileUrl;
		fileUrl = "file:" + DEFAULT_HELP_DIR + "/" + filename;
		System.out.println("Show help :" + fileUrl);
		HelpTopic dialog = new HelpTopic(this, topic, fileUrl);
		dialog.setVisible(true);
	}

	/**
	 * The viewer gets the path from getLogFilename, which is DEFAULT_DIR itself until a sign-on
	 * sets the log file path.
	 */
	public LogManager showLogManager() {
		LogManager panel = new LogManager(this, getLogFilename());
		setContentPane(panel); // switch container!
		setVisible(true);
		return panel;
	}

	public void showAbout(String topic, String filename) {
		String fileUrl;
		fileUrl = "file:" + DEFAULT_HELP_DIR + "/" + filename;
		System.out.println("Show About :" + fileUrl);
		About dialog = new About(this, topic, fileUrl);
		dialog.setVisible(true);

	}

	/**
	 * The stored field is only printed; every call returns a new manager built on the current
	 * room, so each caller gets its own instance.
	 */
	public SecurePackageManager getSecurePackageManager()
			throws SecureStoreException, AlgorithmSupportException,
			EntryNotFoundException {
		System.out.println("getSecurePackageManager : " + securePackageManager);
		return new SecurePackageManager(room);
	}

	public ChangePin showChangePin() {
		ChangePin dialog = new ChangePin(this);
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * Wraps long messages by inserting a newline before the last space in each 80-character
	 * window. The loop runs once per 80 characters of the original length, while the windows are
	 * cut from the growing buffer. Example: a 100-character text whose last space before index 80
	 * is at 70 enters the loop once, gets a newline at 70 and ends when startingPoint reaches 160.
	 * null and texts of 80 characters or fewer come back unchanged.
	 */
	private String prepareMessage(String str) {

		System.out.println("STR " + str);
		if (str == null)
			return str;

		StringBuffer preparedStr = new StringBuffer(str);
		int limitedLength = 80;
		int startingPoint = limitedLength;
		while (str.length() > startingPoint) {
			int lastSpace = preparedStr.substring(0, startingPoint)
					.lastIndexOf(' ', startingPoint);
			startingPoint += limitedLength;
			// no space to break at: leave the line as it is
			if (lastSpace >= 0)
				preparedStr.insert(lastSpace, "\n");
		}

		return preparedStr.toString();
	}
	
	/**
	 * The title follows the same rules as showErrorDialog, " Error" suffix included; the icon is
	 * loaded from images/rhombus_2.gif under DEFAULT_DIR and passed to the four-argument
	 * showMessage.
	 */
	public void showProgressDialog(Object owner, String message) {
		String title;
		if (owner instanceof Component)
			title = ((Component) owner).getName() + " Error";
		else if (owner instanceof String)
			title = (String) owner;
		else
			title = "TCDSecureSuite";

		int style = JOptionPane.INFORMATION_MESSAGE;
		String filename = DEFAULT_DIR + "/images/rhombus_2.gif";
		ImageIcon icon = new ImageIcon(filename);
		showMessage(title, message, style, icon);
	}
	
	/**
	 * One ProgressDialog is created on first use and reused after that; hideProgress uses the
	 * field without a null check, so showProgress must have run first.
	 */
	public ProgressDialog showProgress() {

		if (progressDialog == null)
			progressDialog = new ProgressDialog();

		progressDialog.setVisible(true);
		return progressDialog;
	}
	
	public void hideProgress() {
		progressDialog.setVisible(false);
	}	

	public String getAgentName() {
		return agentName;
	}
	
	/**
	 * Example: agentId "agent1" gives DEFAULT_DIR + "/rooms/agent1"; a null agentId ends in
	 * "/null".
	 */
	public String getAgentHomeDir() {
		String dir = DEFAULT_ROOM_DIR + "/" + agentId;
		return dir;
 	}

	public String getAgentId() {
		return agentId;
	}

	public String getCommonName() {
		return commonName;
	}

	public CSROnlineSend showCSROnlineSend(CSRProfile csrProfile) {
		CSROnlineSend dialog = new CSROnlineSend(this, csrProfile);
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * Parses the text with the shared format and prints it back, which normalises it; on a
	 * ParseException it prints the stack trace and returns the input unchanged.
	 */
	public static String formatDate(String d) {
		Date date;
		try {
			date = df.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return d;
		}
		return df.format(date);
	}

	public static String formatDate(Date d) {

		return df.format(d);
	}
	
	/**
	 * Only one CARegisterDialog is tracked: an earlier one is hidden and disposed before a new one
	 * is built for the given authority and newEntry flag.
	 */
	public CARegisterDialog showCARegisterDialog(Authority authority, boolean newEntry) {
		
		
		if (theCARegisterDialog != null) {
			theCARegisterDialog.setVisible(false);
			theCARegisterDialog.dispose();
			System.out.println("Dispose");

		}
		theCARegisterDialog = new CARegisterDialog(this, authority, newEntry);
		theCARegisterDialog.setVisible(true);
		return theCARegisterDialog;
	}
	
	/**
	 * DEFAULT_LOG_PATH is static and setSignOut does not reset it, so after sign-out this still
	 * returns the last session's path.
	 */
	public String getLogFilename() {
		return DEFAULT_LOG_PATH;
	}
}
