package management;

import static management.TrustedJobsTest.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import support.SystemBase;
import th.co.solvero.security.pki.Operator.DBCertStore;
import ui.TCDSecureSuite;
import ui.ca.PKIRepositories;

/**
 * PKI repositories in a JVM of its own, since the database store it sets becomes the room's certificate store: the
 * PostgreSQL that .ci/postgres.sh starts (CRYPTOGA_DB_URL, CRYPTOGA_DB_USER, CRYPTOGA_DB_PASSWORD).
 */
public class PKIRepositoriesTest {
	static final String URL = setting("URL", "jdbc:postgresql://127.0.0.1:5432/cryptoga");
	static final String USER = setting("USER", "cryptoga"), PASSWORD = setting("PASSWORD", "cryptoga");
	static TCDSecureSuite suite;

	/**
	 * Only the environment is read, with the name already upper case; no system property applies.
	 */
	static String setting(String name, String loopbackDefault) {
		String value = System.getenv("CRYPTOGA_DB_" + name);
		return value != null ? value : loopbackDefault;
	}

	/** The agent signed on in the main window, on a database that holds the store's tables. */
	@BeforeClass
	public static void signOn() throws Throwable {
		try (Connection db = DriverManager.getConnection(URL, USER, PASSWORD)) {
			// Unquoted names are folded to lower case by PostgreSQL. The schema is created only
			// when missing and existing rows are kept.
			if (!db.getMetaData().getTables(null, null, "certification", null).next())
				try (Statement st = db.createStatement(); InputStream schema = DBCertStore.class.getResourceAsStream("DBCertStore.sql")) {
					st.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
				}
		} catch (SQLException e) {
			// SQL state class 08: no database answers there
			Assume.assumeFalse("no database at " + URL + ": " + e.getMessage(), String.valueOf(e.getSQLState()).startsWith("08"));
			throw e;
		}
		SystemBase.install();
		SystemBase.register("repo1", "pin-1234", "Mozilla-JSS");
		watchDialogs();
		suite = new TCDSecureSuite();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn("repo1", "pin-1234"));
	}

	/** A setting the database refuses is reported and not kept: the lists still work, and the agent signs on again. */
	@Test
	public void refusedSettingIsNotKept() throws Exception {
		// The store class in force before the change, which must still be in force after the
		// refusal.
		Class<?> inForce = suite.getRoom().getSecureStoreOperator().getCertStoreProfile().getCertStore().getClass();
		PKIRepositories panel = suite.showPKIRepositories();
		find(panel, JRadioButton.class).setSelected(true);
		field(panel, "DriverClass").setText("org.postgresql.Driver");
		field(panel, "DriverURL").setText(URL);
		field(panel, "User").setText(USER);
		// A wrong password makes the database refuse the setting.
		field(panel, "Password").setText(PASSWORD + "-wrong");
		SwingUtilities.invokeAndWait(button(panel, "OK")::doClick);
		assertTrue(lastMessage(), lastMessage().contains("Start cert stores"));
		// Must not throw: the lists keep working on the store in force.
		suite.getRoom().getTrustedCertificates();
		assertEquals(inForce, suite.getRoom().getSecureStoreOperator().getCertStoreProfile().getCertStore().getClass());

		// Signing on again shows the refused setting was not saved with the room.
		suite.setSignOut();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn("repo1", "pin-1234"));
		assertEquals("Welcome repo1", lastMessage());
		suite.getRoom().getTrustedCertificates();
		assertEquals(inForce, suite.getRoom().getSecureStoreOperator().getCertStoreProfile().getCertStore().getClass());
	}

	/** The store listed, its parameters edited and saved with OK, shown again and started after the room reopens. */
	@Test
	public void pkiRepositories() throws Exception {
		PKIRepositories panel = suite.showPKIRepositories();
		JRadioButton store = find(panel, JRadioButton.class);
		assertEquals("DatabaseCertStore", store.getText());
		assertFalse(store.isSelected());
		store.setSelected(true);
		field(panel, "DriverClass").setText("org.postgresql.Driver");
		field(panel, "DriverURL").setText(URL);
		field(panel, "User").setText(USER);
		field(panel, "Password").setText(PASSWORD);
		SwingUtilities.invokeAndWait(button(panel, "OK")::doClick);
		assertEquals("Set DatabaseCertStore", lastMessage());

		suite.setSignOut();
		SwingUtilities.invokeAndWait(() -> suite.setSignOn("repo1", "pin-1234"));
		// the room opens with the database store started
		assertEquals("Welcome repo1", lastMessage());
		assertTrue(suite.getRoom().getSecureStoreOperator().getCertStoreProfile().getCertStore() instanceof DBCertStore);
		panel = suite.showPKIRepositories();
		assertTrue(find(panel, JRadioButton.class).isSelected());
		assertEquals(URL, field(panel, "DriverURL").getText());
		assertEquals(USER, field(panel, "User").getText());
	}
}
