/*
 * Runs the Help menu items from the main window while agent bob is signed on, using
 * AgentMenuTest's Screen helper to click menu items, find dialogs by title, poll with await, and
 * let the timer watcher answer message boxes. The watcher also hands the next modal dialog to
 * whatever is set in Screen.form. In logManager, a sign-out and second sign-on produce one
 * archived log, which that test then loads and checks.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import support.SystemBase;
import ui.AgentMenuTest.Screen;
import ui.help.LogManager;

/**
 * Help menu jobs from the main window, with one agent signed on.
 */
public class HelpMenuTest {
	/**
	 * The window is built on the event thread in start and shared by every test here.
	 */
	static TCDSecureSuite suite;

	@BeforeClass
	public static void start() throws Throwable {
		SystemBase.install();
		// Bob is registered with PIN 1234 before the window exists, so the sign-on at the end of
		// start can succeed.
		SystemBase.register("bob", "1234", "Mozilla-JSS");
		// The watcher must be running before signOn, because signOn waits until a new message has
		// been recorded.
		Screen.watch();
		SwingUtilities.invokeAndWait(() -> suite = new TCDSecureSuite());
		Screen.signOn(suite, "bob", "1234");
	}

	@AfterClass
	public static void stop() {
		Screen.stopWatching();
	}

	/** Opens the menu item, waits for the page the dialog loads to hold the text, and closes it. */
	static void page(String item, String title, String text) throws Exception {
		// The item opens a modal dialog, and invokeAndWait would block until that dialog closed,
		// so the click is posted and the dialog is polled for instead.
		Screen.clickLater(Screen.item(suite, "Help", item));
		JDialog dialog = Screen.await(() -> Screen.dialog(title));
		JEditorPane pane = (JEditorPane) Screen.find(dialog, JEditorPane.class);
		// The page may load after the dialog shows, so this polls until the text appears and
		// returns the pane as its non-null value.
		Screen.await(() -> pane.getText().contains(text) ? pane : null);
		Screen.click(Screen.button(dialog, "Close"));
	}

	@Test
	public void help() throws Exception {
		page("Help", "Help Topic: Help", "Data Packaging");
	}

	@Test
	public void about() throws Exception {
		page("About", "About : Help", "Crypto Agent Version 1.0");
	}

	@Test
	public void logManager() throws Exception {
		// A second sign-on archives the first one's log and starts a new one.
		Screen.signOut(suite);
		Screen.signOn(suite, "bob", "1234");
		File log = new File(suite.getLogFilename());
		// Only files named with the tcd.log. prefix are archived logs, and exactly one should
		// exist after the second sign-on.
		File[] old = log.getParentFile().listFiles((d, n) -> n.startsWith("tcd.log."));
		assertEquals(1, old.length);

		Screen.click(Screen.item(suite, "Help", "Log Manager"));
		LogManager panel = (LogManager) suite.getContentPane();
		JTable table = (JTable) Screen.find(panel, "tblLog");
		assertTrue(table.getRowCount() > 0);
		assertEquals("INFO", table.getValueAt(0, 1));
		assertEquals("GENERAL\tAgent bob : bob name logged in.", ((String) table.getValueAt(0, 2)).trim());

		// The watcher takes this filler once, when the modal file chooser shows, and the filler
		// approves the archived file.
		Screen.form = d -> {
			JFileChooser chooser = (JFileChooser) Screen.find(d, JFileChooser.class);
			chooser.setSelectedFile(old[0]);
			chooser.approveSelection();
		};
		// the table hears of the rows cleared and of each row added as it happens
		List<Integer> changes = new ArrayList<Integer>();
		table.getModel().addTableModelListener(e -> changes.add(e.getType()));
		Screen.click(Screen.find(panel, "btnLoadOldLog"));
		// Each line of the archived file becomes one row with one INSERT event, so a file of 3
		// lines gives 3 rows and 3 INSERT events.
		assertEquals(Files.readAllLines(old[0].toPath()).size(), table.getRowCount());
		assertEquals(table.getRowCount(), Collections.frequency(changes, TableModelEvent.INSERT));

		Screen.click(Screen.find(panel, "btnExport"));
		JDialog export = Screen.await(() -> Screen.dialog("Log Export"));
		// The export target sits in the parent of the log's directory, and the export must match
		// the current log byte for byte.
		File out = new File(log.getParentFile().getParentFile(), "exported.log");
		((JTextField) Screen.find(export, JTextField.class)).setText(out.getPath());
		Screen.click(Screen.button(export, "Export"));
		assertEquals("Log file has been exported.", Screen.lastMessage());
		assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void systemInfo() throws Exception {
		Screen.click(Screen.item(suite, "Help", "SystemInfo"));
		JDialog info = Screen.await(() -> Screen.dialog("System Information"));
		String text = ((JTextArea) Screen.find(info, JTextArea.class)).getText();
		// Passing the text as the assertion message shows the whole info panel when the check
		// fails.
		assertTrue(text, text.contains("Agent ID : bob\n"));
		assertTrue(text, text.contains("Mozilla-JSS"));
		Screen.click(Screen.button(info, "Close"));
	}
}
