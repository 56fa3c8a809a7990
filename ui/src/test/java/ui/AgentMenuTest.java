package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import management.SecureAgentManager;
import support.SystemBase;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;
import ui.agent.AgentRegistration;
import ui.agent.Cryptographic;

/**
 * Agent menu jobs on one agent, run from the main window as a user runs them: menu items,
 * the program's forms and its message boxes (answered by a watcher that records each message).
 * JSS opens one NSS database per JVM, and Delete shuts it down, so the jobs run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentMenuTest {
	static final String AGENT = "alice";
	static File base;
	static TCDSecureSuite suite;

	@BeforeClass
	public static void start() throws Exception {
		base = SystemBase.install();
		Screen.watch();
		SwingUtilities.invokeAndWait(() -> suite = new TCDSecureSuite());
	}

	@AfterClass
	public static void stop() {
		Screen.stopWatching();
	}

	@Test
	public void t1RegisterNewAgent() throws Exception {
		assertTrue(Screen.item(suite, "Agent", "Sign On").isEnabled());
		assertFalse(Screen.item(suite, "Agent", "Logout").isEnabled());
		assertFalse(Screen.item(suite, "Help", "Log Manager").isEnabled());
		Screen.click(Screen.item(suite, "Agent", "Register New Agent"));
		Container form = suite.getContentPane();
		assertTrue(form instanceof AgentRegistration);
		// An empty form is refused with the first empty field's message.
		Screen.click(Screen.find(form, "btnBuild"));
		assertEquals("Agent ID is empty.", Screen.lastMessage());
		String[][] fields = { { "txtAgentID", AGENT }, { "txtAgentName", "Alice" }, { "txtCommonName", "Alice" },
				{ "txtOrganization", "Solvero" }, { "txtOrganizationUnit", "IT" }, { "txtStreetAddress", "1 Main Road" },
				{ "txtProvince", "Bangkok" }, { "txtLocality", "Bangkok" }, { "txtCountry", "THA" },
				{ "txtEmailAddress", "alice@mail.example" } };
		for (String[] f : fields)
			((JTextComponent) Screen.find(form, f[0])).setText(f[1]);
		Screen.click(Screen.find(form, "btnBuild"));
		assertEquals("Country code must be exactly 2 alphabets.", Screen.lastMessage());
		((JTextComponent) Screen.find(form, "txtCountry")).setText("TH");
		Screen.form = d -> Screen.fill(d, "btnBuild", "pwdPin", "1234", "pwdConfirm", "1234");
		Screen.click(Screen.find(form, "btnBuild"));
		assertEquals("The agent has been built", Screen.lastMessage());
		assertTrue(config().contains(AGENT));
		assertTrue(new File(base, "rooms/" + AGENT).isDirectory());
		// a subject with no organization unit, which the form never sends, is refused by the agent list too
		Provider jss = SecureProviderName.getInstance("Mozilla-JSS").getProviderInstance();
		Throwable refused = null;
		try {
			new SecureAgentManager(new HouseKeeper()).register("half", "Half", jss, jss, "Half", "TH", "Bangkok", "", "Solvero",
					"Bangkok", "1 Main Road", "half@mail.example");
		} catch (Throwable t) {
			refused = t;
		}
		assertNotNull(refused);
		assertFalse(config().contains("half"));
	}

	@Test
	public void t2SignOn() throws Exception {
		signOn("nobody", "1234");
		assertTrue(Screen.lastMessage().startsWith("Invalid username/password"));
		signOn(AGENT, "9999");
		assertTrue(Screen.lastMessage().startsWith("Invalid username/password"));
		assertNull(suite.getRoom());
		signOn(AGENT, "1234");
		assertEquals("Welcome " + AGENT, Screen.lastMessage());
		assertNotNull(suite.getRoom());
		assertFalse(Screen.item(suite, "Agent", "Sign On").isEnabled());
		assertTrue(Screen.item(suite, "Agent", "Logout").isEnabled());
		assertTrue(Screen.item(suite, "Help", "Log Manager").isEnabled());
	}

	@Test
	public void t3CryptographicPolicies() throws Exception {
		Screen.click(Screen.item(suite, "Agent", "Cryptographic Policies"));
		Container panel = suite.getContentPane();
		assertTrue(panel instanceof Cryptographic);
		JComboBox size = (JComboBox) Screen.find(panel, "cbxKeyPairSize");
		size.setSelectedIndex(size.getItemCount() - 1);
		Screen.click(Screen.find(panel, "btnApply"));
		assertEquals("Profile has been updated.", Screen.lastMessage());
		assertTrue(config().contains("<KeyPairSize>" + size.getSelectedItem() + "<"));
	}

	@Test
	public void t4ChangePin() throws Exception {
		Screen.form = d -> Screen.fill(d, "btnChange", "pwdOldPin", "1234", "pwdNewPin", "5678", "pwdConfirm", "5678");
		Screen.click(Screen.item(suite, "Agent", "Change PIN"));
		assertEquals("The PIN has been changed.", Screen.lastMessage());
		Screen.signOut(suite);
		signOn(AGENT, "1234");
		assertTrue(Screen.lastMessage().startsWith("Invalid username/password"));
		signOn(AGENT, "5678");
		assertEquals("Welcome " + AGENT, Screen.lastMessage());
	}

	@Test
	public void t5ScanToken() throws Exception {
		Screen.click(Screen.item(suite, "Agent", "Scan Token"));
		JDialog monitor = Screen.await(() -> Screen.dialog("Token Scanner"));
		Screen.await(() -> Screen.button(monitor, "Done").isEnabled() ? monitor : null);
		SwingUtilities.invokeAndWait(monitor::dispose);
	}

	@Test
	public void t6Logout() throws Exception {
		int status = Screen.exitStatus(() -> Screen.click(Screen.item(suite, "Agent", "Logout")));
		assertEquals(0, status);
		assertEquals("You have signed out.", Screen.lastMessage());
		assertNull(suite.getRoom());
		assertTrue(Screen.item(suite, "Agent", "Sign On").isEnabled());
	}

	@Test
	public void t7Exit() throws Exception {
		signOn(AGENT, "5678");
		assertEquals(0, Screen.exitStatus(() -> Screen.click(Screen.item(suite, "Agent", "Exit"))));
		assertNull(suite.getRoom());
	}

	@Test
	public void t8Delete() throws Exception {
		signOn(AGENT, "5678");
		Screen.click(Screen.item(suite, "Agent", "Delete"));
		assertEquals("Privacy Room Deleted\nYou have been signed out.", Screen.lastMessage());
		assertNull(suite.getRoom());
		assertFalse(new File(base, "rooms/" + AGENT).exists());
		assertFalse(config().contains(AGENT));
	}

	static void signOn(String id, String pin) throws Exception {
		Screen.signOn(suite, id, pin);
	}

	/** The system config as saved. */
	static String config() throws Exception {
		return new String(Files.readAllBytes(new File(base, "conf/CryptOGA.xml").toPath()));
	}

	/**
	 * Drives the screen: a Swing timer answers every option pane with its first option and keeps
	 * its message, and hands any other modal dialog to the current form filler.
	 */
	static final class Screen {
		static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
		static volatile Consumer<JDialog> form;
		static Timer watcher;

		static void watch() {
			watcher = new Timer(100, e -> {
				// A box shown off the event thread (by the Sign On worker) is answered only once that thread waits in
				// the box's modal loop (hidden before, the loop it enters after never ends), and is left to that
				// thread to dispose of (a second dispose here can leave it waiting for good).
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					String frames = Arrays.toString(stack);
					if (frames.contains("java.awt.Dialog.show(") && !frames.contains("java.awt.WaitDispatchSupport.enter("))
						return;
				}
				for (Window w : Window.getWindows()) {
					if (!(w instanceof JDialog) || !w.isShowing())
						continue;
					JDialog d = (JDialog) w;
					JOptionPane pane = (JOptionPane) find(d, JOptionPane.class);
					if (pane != null) {
						messages.add(String.valueOf(pane.getMessage()));
						pane.setValue(JOptionPane.OK_OPTION);
					} else if (d.isModal() && form != null) {
						Consumer<JDialog> f = form;
						form = null;
						// later, so that the timer goes on answering what the form shows
						SwingUtilities.invokeLater(() -> f.accept(d));
					}
				}
			});
			watcher.start();
		}

		static void stopWatching() {
			watcher.stop();
		}

		/** Through the Sign On dialog: its worker thread signs on and hides the progress box. */
		static void signOn(TCDSecureSuite suite, String id, String pin) throws Exception {
			int before = messages.size();
			form = d -> fill(d, "btnSignOn", "txtAgentID", id, "txtPin", pin);
			click(item(suite, "Agent", "Sign On"));
			await(() -> messages.size() > before && dialog("In progress") == null ? "" : null);
		}

		static void signOut(TCDSecureSuite suite) throws Exception {
			SwingUtilities.invokeAndWait(() -> {
				try {
					suite.setSignOut();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}

		static String lastMessage() {
			synchronized (messages) {
				return messages.isEmpty() ? null : messages.get(messages.size() - 1);
			}
		}

		/** Types the values into the named fields and clicks the named button. */
		static void fill(Container c, String button, String... nameValues) {
			for (int i = 0; i < nameValues.length; i += 2)
				((JTextComponent) find(c, nameValues[i])).setText(nameValues[i + 1]);
			click(find(c, button));
		}

		/** A click on the event thread. */
		static void click(Component c) {
			Runnable r = ((AbstractButton) c)::doClick;
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				try {
					SwingUtilities.invokeAndWait(r);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
		}

		/** A click that does not wait, for items that open a modal dialog the test reads itself. */
		static void clickLater(AbstractButton b) {
			SwingUtilities.invokeLater(b::doClick);
		}

		static JMenuItem item(TCDSecureSuite suite, String menu, String text) {
			for (int i = 0; i < suite.getJMenuBar().getMenuCount(); i++) {
				JMenu m = suite.getJMenuBar().getMenu(i);
				for (int j = 0; menu.equals(m.getText()) && j < m.getItemCount(); j++)
					if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
						return m.getItem(j);
			}
			throw new AssertionError("no menu item " + menu + "/" + text);
		}

		static Component find(Container c, String name) {
			return find(c, k -> name.equals(k.getName()));
		}

		static Component find(Container c, Class<?> type) {
			return find(c, type::isInstance);
		}

		static AbstractButton button(Container c, String text) {
			return (AbstractButton) find(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()));
		}

		static Component find(Container c, Predicate<Component> p) {
			for (Component k : c.getComponents()) {
				Component r = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
				if (r != null)
					return r;
			}
			return null;
		}

		static JDialog dialog(String title) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		}

		interface Probe<T> {
			T get() throws Exception;
		}

		/** Waits up to 60 s for a non-null value. */
		static <T> T await(Probe<T> probe) throws Exception {
			for (int i = 0; i < 600; i++) {
				T v = probe.get();
				if (v != null)
					return v;
				Thread.sleep(100);
			}
			throw new AssertionError("timed out");
		}

		/** Runs the action with System.exit trapped and gives the status it was called with. */
		static int exitStatus(Runnable action) throws Exception {
			final Integer[] status = new Integer[1];
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(Permission perm) {
				}

				public void checkExit(int code) {
					status[0] = code;
					throw new SecurityException("exit " + code);
				}
			});
			try {
				action.run();
				return await(() -> status[0]);
			} finally {
				System.setSecurityManager(null);
			}
		}
	}
}
