/*
 * Tests the main window end to end by starting HandSharingSite in this JVM, building one MainFrame
 * for the whole class and driving it through its Swing components. Every UI action runs on the
 * event thread through onEdt, which rethrows any exception on the test thread. Each test writes
 * hand histories into a temporary folder and loads them through the window's non-public load
 * method, which replaces the previous rows. It then asserts on row labels, the status text and row
 * visibility, and reads the posted pages back over HTTP. Posting is checked by polling the status
 * text with waitUntil.
 */
package by.zalvalin.wtp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import by.zalvalin.wtp.domain.Config;
import by.zalvalin.wtp.domain.Hand;
import by.zalvalin.wtp.domain.WeaktightPoster;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as main builds it, against the site's stand-in from stubs/.
 */
public class MainFrameTest {

	/**
	 * Shared by all tests and built once in start. Tests that need rows call load first, so rows
	 * left by an earlier test don't matter.
	 */
	static MainFrame frame;

	/**
	 * A fresh folder for each test, so every test can reuse names such as a.txt.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// The stand-in listens where conf/config.properties points, as the program expects.
		Class.forName("HandSharingSite").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		frame = new MainFrame();
		// If init throws, onEdt rethrows the exception here and every test in the class fails.
		onEdt(() -> frame.init());
	}

	@AfterClass
	public static void stop() {
		frame.dispose();
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so reflective calls can be passed to
	 * onEdt.
	 */
	interface Action {
		void run() throws Exception;
	}

	static void onEdt(Action action) throws Exception {
		// A one-element array because the lambda can't assign a local variable. Runtime exceptions
		// such as NumberFormatException are caught too and rethrown unchanged, which
		// potFilterKeepsTheRowsThatMatch relies on.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch(Exception e) {
				failure[0] = e;
			}
		});
		// invokeAndWait has already blocked until the action finished, so failure is final here.
		if(failure[0] != null) {
			throw failure[0];
		}
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition before each 50 ms sleep, so a condition that is already true
		// returns at once. The assertion fails with "timed out" once 10 seconds have passed.
		for(long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static String history(int number, String pot, String cards) {
		// Produces the format Hand parses: the limit in the first line's parentheses, the cards in
		// the brackets after "Dealt to Hero", and the pot after "Total pot". For example,
		// history(2, "$3.50", "7c 7s") becomes the row label "  ( $0.01/$0.02 )  [ $3.50 ]". Each
		// history ends with \r\n, so several can be concatenated.
		return "Game Hand #" + number + ": Hold'em No Limit ($0.01/$0.02)\r\n"
				+ "*** HOLE CARDS ***\r\nDealt to Hero [" + cards + "]\r\n"
				+ "*** SUMMARY ***\r\nTotal pot " + pot + " | Rake $0.00\r\n";
	}

	File write(String name, String... histories) throws IOException {
		File file = new File(folder.getRoot(), name);
		// Creates missing parent folders, so names such as "sub/b.txt" work.
		file.getParentFile().mkdirs();
		// The histories are joined with no separator, so one file can hold several hands.
		Files.writeString(file.toPath(), String.join("", histories));
		return file;
	}

	void load(File... files) throws Exception {
		Method load = MainFrame.class.getDeclaredMethod("load", File[].class);
		// setAccessible lets the test call load even though it isn't public.
		load.setAccessible(true);
		// The array is cast to Object so it is passed as the single File[] argument instead of
		// being spread as varargs.
		onEdt(() -> load.invoke(frame, (Object) files));
	}

	static void filter(String choice, String pot) {
		// Callers wrap this in onEdt, since it touches Swing components and clicks Apply.
		frame.filtersPanel.potFilterCombo.setSelectedItem(choice);
		frame.filtersPanel.potFilterField.setText(pot);
		frame.filtersPanel.applyButton.doClick();
	}

	static PostPanel postPanel() {
		// Only the content pane's direct children are searched, and the first PostPanel found is
		// returned.
		for(Component component : frame.getContentPane().getComponents()) {
			if(component instanceof PostPanel) {
				return (PostPanel) component;
			}
		}
		throw new AssertionError("no post panel");
	}

	/** Reads back what the site stored behind the row's link. */
	static void assertPosted(HandPanel row, String access) throws IOException {
		try(InputStream page = new URL(row.field.getText()).openStream()) {
			String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			// The whole history must match, not just the parsed fields, together with the access
			// line the site stores before it.
			assertEquals("Access: " + access + "\r\n\r\n" + row.hand.getHistory(), text);
		}
	}

	static List<Boolean> visible() {
		// One entry per row, in load order.
		return frame.handsPanels.stream().map(Component::isVisible).collect(Collectors.toList());
	}

	@Test
	public void startLogsInAndOpensTheWindow() throws Exception {
		// Only checks that init put each part of the window on screen.
		assertTrue(frame.loadButton.isShowing() && frame.postAllButton.isShowing());
		assertTrue(postPanel().isShowing() && frame.filtersPanel.isShowing() && frame.status.isShowing());
		Hand hand = new Hand(history(1, "$1.00", "Ah Kd"));
		// A post through the frame's own poster only succeeds if init logged in.
		frame.poster.postHand(hand, WeaktightPoster.PUBLIC);
		assertTrue(hand.getLink().startsWith("http://localhost:"));

		// A wrong password leaves the session without its cookie, so the post fails.
		Properties conf = new Properties();
		// Every setting except the password is taken from the file, so the wrong password is the
		// only difference.
		try(FileInputStream in = new FileInputStream("conf/config.properties")) {
			conf.load(in);
		}
		new WeaktightPoster(new Config(conf.getProperty("loginUrl"), conf.getProperty("postUrl"),
				conf.getProperty("username"), "wrong", conf.getProperty("redirect"), conf.getProperty("login"),
				conf.getProperty("handpot"), conf.getProperty("df83"))).postHand(hand, WeaktightPoster.PUBLIC);
		// Construction with a wrong password doesn't throw; only the later post fails, and the
		// hand's link is set to "ERROR".
		assertEquals("ERROR", hand.getLink());

		// An unreachable site stops the start.
		Config closed = new Config("http://localhost:1/login", null, "u", "p", null, null, null, null);
		// Port 1 on localhost is expected to refuse the connection, so the constructor's login
		// attempt throws IOException.
		assertThrows(IOException.class, () -> new WeaktightPoster(closed));
	}

	@Test
	public void loadReadsTxtFilesInFoldersAndSkipsBrokenFiles() throws Exception {
		File two = write("a.txt", history(1, "$1.20", "Ah Kd"), history(2, "$3.50", "7c 7s"));
		write("sub/b.txt", history(3, "$0.40", "2d 3h"));
		File notTxt = write("c.log", history(4, "$9.00", "Qs Js"));
		// A good hand followed by a truncated one: the expected rows below contain neither, so the
		// whole broken file is skipped.
		File broken = write("bad.txt", history(5, "$1.00", "Ah Ad"), "Game Hand #6 cut short\r\n");
		// The folder "sub" is passed rather than its file, and the .txt file inside it is read.
		// The .log file adds nothing.
		load(two, new File(folder.getRoot(), "sub"), notTxt, broken);
		assertEquals(Arrays.asList("  ( $0.01/$0.02 )  [ $1.20 ]", "  ( $0.01/$0.02 )  [ $3.50 ]",
				"  ( $0.01/$0.02 )  [ $0.40 ]"),
				frame.handsPanels.stream().map(row -> row.label.getText()).collect(Collectors.toList()));
		assertEquals("3 hands found...", frame.status.getText());
		assertTrue(frame.postAllButton.isEnabled());

		// A new load replaces the rows; finding none disables Post Selected.
		load(notTxt);
		// Loading only a .log file gives zero rows, which proves the old rows are removed.
		assertEquals(0, frame.handsPanels.size());
		assertEquals("0 hands found...", frame.status.getText());
		assertFalse(frame.postAllButton.isEnabled());
	}

	@Test
	public void postSelectedPostsVisibleSelectedRowsWithTheirAccess() throws Exception {
		// Four hands with pots $1 to $4, all selected and not public when loaded.
		load(write("a.txt", history(1, "$1.00", "Ah Kd"), history(2, "$2.00", "7c 7s"),
				history(3, "$3.00", "2d 3h"), history(4, "$4.00", "Qs Js")));
		List<HandPanel> rows = frame.handsPanels;
		onEdt(() -> {
			// ">" keeps the $2 pot, so only row 0 is hidden. Row 0 stays selected but is not
			// posted, and row 1 stays visible but is unselected.
			filter(">", "2");
			rows.get(1).selectedCheckbox.setSelected(false);
			rows.get(2).publicCheckbox.setSelected(true);
			frame.postAllButton.doClick();
		});
		// The count is posted rows over all rows: rows 2 and 3 of 4.
		waitUntil(() -> "2/4 hands posted...".equals(frame.status.getText()));
		assertEquals("", rows.get(0).field.getText());
		assertEquals("", rows.get(1).field.getText());
		assertPosted(rows.get(2), "public");
		// Row 3 was left not public, so the site stores it as "friends only".
		assertPosted(rows.get(3), "friends only");
	}

	@Test
	public void postButtonPostsItsRowAlone() throws Exception {
		load(write("a.txt", history(1, "$1.00", "Ah Kd"), history(2, "$2.00", "7c 7s")));
		HandPanel row = frame.handsPanels.get(1);
		// The row is disabled and re-enabled on the event thread only.
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		// The listener records one entry for each change of enabled. Two true entries mean the
		// button was disabled and then re-enabled, both on the event thread.
		onEdt(() -> {
			row.postButton.addPropertyChangeListener("enabled", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			row.postButton.doClick();
		});
		waitUntil(() -> "1/2 hands posted...".equals(frame.status.getText()));
		assertEquals(Arrays.asList(true, true), onEventThread);
		assertEquals("", frame.handsPanels.get(0).field.getText());
		assertPosted(row, "friends only");
	}

	@Test
	public void postPanelAddsAndPostsAPastedHand() throws Exception {
		load(write("a.txt", history(1, "$1.00", "Ah Kd")));
		PostPanel panel = postPanel();
		onEdt(() -> {
			panel.postArea.setText(history(7, "$5.00", "Kc Kh"));
			panel.publicCheckbox.setSelected(true);
			panel.postButton.doClick();
		});
		// The pasted hand becomes a row as soon as the click returns, before its post finishes.
		assertEquals(2, frame.handsPanels.size());
		// Only the total is fixed here; the posted count isn't checked.
		waitUntil(() -> frame.status.getText().endsWith("/2 hands posted..."));
		assertPosted(frame.handsPanels.get(1), "public");

		// Text that isn't a hand adds no row; Clear empties the area.
		onEdt(() -> {
			// Text that isn't a hand raises nothing through onEdt, so the failure must be handled
			// inside the panel.
			panel.postArea.setText("not a hand");
			panel.postButton.doClick();
		});
		assertEquals(2, frame.handsPanels.size());
		// Clear is found by its label among the panel's direct children, because no field refers
		// to it.
		for(Component component : panel.getComponents()) {
			if(component instanceof JButton && ((JButton) component).getText().equals("Clear")) {
				onEdt(() -> ((JButton) component).doClick());
			}
		}
		assertEquals("", panel.postArea.getText());
	}

	@Test
	public void copyPutsTheLinkOnTheClipboard() throws Exception {
		load(write("a.txt", history(1, "$1.00", "Ah Kd")));
		HandPanel row = frame.handsPanels.get(0);
		onEdt(() -> {
			// The link is set by hand, so Copy is tested without posting anything.
			row.field.setText("http://localhost:8765/hand/1");
			row.copyButton.doClick();
		});
		assertEquals("http://localhost:8765/hand/1",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	public void selectAllAndPublicAllSetEveryRow() throws Exception {
		load(write("a.txt", history(1, "$1.00", "Ah Kd"), history(2, "$2.00", "7c 7s")));
		// Rows load selected and not public, and the select-all box is ticked to match.
		onEdt(() -> {
			// Rows start selected and the box starts ticked, so this click unticks it and clears
			// every row.
			frame.filtersPanel.selectAllCheckbox.doClick();
			// setSelected fires no action, so the following click always turns public-all on,
			// whatever state the box loaded in.
			frame.filtersPanel.publicAllCheckbox.setSelected(false);
			frame.filtersPanel.publicAllCheckbox.doClick();
		});
		for(HandPanel row : frame.handsPanels) {
			assertFalse(row.selectedCheckbox.isSelected());
			assertTrue(row.publicCheckbox.isSelected());
		}
	}

	@Test
	public void potFilterKeepsTheRowsThatMatch() throws Exception {
		load(write("a.txt", history(1, "$1.00", "Ah Kd"), history(2, "$2.00", "7c 7s"), history(3, "$3.00", "2d 3h")));
		// The bounds are inclusive: "<" 2 keeps $1 and $2, and ">" 2 keeps $2 and $3. "$2.00"
		// counts as equal to 2.
		onEdt(() -> filter("<", "2"));
		assertEquals(Arrays.asList(true, true, false), visible());
		onEdt(() -> filter(">", "2"));
		assertEquals(Arrays.asList(false, true, true), visible());
		onEdt(() -> filter("=", "2"));
		assertEquals(Arrays.asList(false, true, false), visible());
		// A non-number changes nothing.
		assertThrows(NumberFormatException.class, () -> onEdt(() -> filter("<", "two")));
		// The visibility left by the "=" filter is unchanged after the failed parse.
		assertEquals(Arrays.asList(false, true, false), visible());
	}

}
