/*
 * Drives the real program end to end. It calls Main.main once and waits for the backup window.
 * Each test then feeds in paths, clicks start, answers any modal dialog from the test thread, and
 * checks the archive on disk. All tests share that one window, so each waits until it is no longer
 * busy. The helpers poll rather than block, because a modal dialog holds the event thread until it
 * is answered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import me.BengBeng.asyncbackup.Main;

// Runs the program as a user does, under a screen with a window manager: the start checks, then the backup window
public class BackupTest {
	
	/**
	 * One folder serves the whole class and is deleted after the last test. Every test makes fresh
	 * subfolders with newFolder, so no test sees another's files.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	
	// A dialog that nobody answers would block the test for good
	@Rule
	public Timeout timeout = Timeout.seconds(30);
	
	/**
	 * The single backup window, shared by every test.
	 */
	private static BackupFrame frame;
	
	@BeforeClass
	public static void startProgram() {
		// main only queues startup and returns, hence the wait. The null check comes first because
		// the screen map is filled on the event thread while this polls from the test thread.
		Main.main(new String[0]);
		waitFor(() -> AppContext.getScreen(AppContext.ScreenId.DEFAULT) != null && ((Component) AppContext.getScreen(AppContext.ScreenId.DEFAULT)).isShowing());
		frame = (BackupFrame) AppContext.getScreen(AppContext.ScreenId.DEFAULT);
	}
	
	@Test
	public void startChecksLeadToTheBackupWindow() {
		// isValid being true shows that the start checks passed and marked the program loaded.
		assertTrue(AppContext.isValid());
		assertTrue(frame.isShowing());
		assertFalse(frame.isCancelled());
		// After handing over, the splash has been disposed.
		assertFalse(((SplashFrame) AppContext.getScreen(AppContext.ScreenId.SPLASH)).isDisplayable());
	}
	
	@Test
	public void folderIsZippedWithNestedFoldersAndNamedAfterIt() throws Exception {
		File source = sourceFolder();
		Map<String, String> expected = new TreeMap<>();
		// Folder entries end in a slash and have no content. TreeMap sorts by name, so the order
		// inside the archive does not affect the comparison.
		expected.put("docs/", "");
		expected.put("docs/a.txt", "alpha");
		expected.put("docs/sub/", "");
		expected.put("docs/sub/deeper/", "");
		expected.put("docs/sub/deeper/c.txt", "gamma");
		File zip = backup(source, folder.newFolder(), "");
		// An empty pattern names the archive after the folder, with no extension.
		assertEquals("docs", zip.getName());
		assertEquals(expected, read(zip));
	}
	
	@Test
	public void patternPlaceholdersNameTheBackup() throws Exception {
		File zip = backup(sourceFolder(), folder.newFolder(), "copy-{}-{:}");
		// "{}" becomes the source name and "{:}" the date stamp, whose shape the regex mirrors
		// digit for digit.
		assertTrue(zip.getName(), zip.getName().matches("copy-docs-\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"));
	}
	
	@Test
	public void singleFileIsZippedUnderItsNameWithoutExtension() throws Exception {
		File source = new File(folder.newFolder(), "notes.txt");
		Files.write(source.toPath(), "beta".getBytes(StandardCharsets.UTF_8));
		File zip = backup(source, folder.newFolder(), "");
		// The extension is dropped from the archive name, but the entry keeps the full name at the
		// archive root.
		assertEquals("notes", zip.getName());
		assertEquals(Collections.singletonMap("notes.txt", "beta"), read(zip));
	}
	
	@Test
	public void existingBackupAnsweredNoIsKept() throws Exception {
		File source = sourceFolder();
		File dest = folder.newFolder();
		File zip = backup(source, dest, "");
		// The source is changed after the first backup, so an overwrite would show up as
		// "changed".
		Files.write(new File(source, "a.txt").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		JButton startButton = field(frame, "startButton");
		// invokeLater rather than invokeAndWait, because the click opens a modal dialog that holds
		// the event thread until answer closes it.
		SwingUtilities.invokeLater(startButton::doClick);
		answer(JOptionPane.NO_OPTION);
		// An empty task flushes the events queued before it, so the click handler has finished
		// before the assertions run.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(frame.isBusy());
		assertEquals("alpha", read(zip).get("docs/a.txt"));
	}
	
	@Test
	public void backupThatFailsShowsAnErrorAndLeavesNoArchive() throws Exception {
		File source = sourceFolder();
		// The link points at a file that is never created, so it dangles. The test expects the
		// backup to fail and leave no file behind.
		Files.createSymbolicLink(new File(source, "gone").toPath(), new File(source, "missing").toPath());
		File dest = folder.newFolder();
		start(source, dest, "");
		answer(JOptionPane.OK_OPTION);
		waitFor(() -> !frame.isBusy());
		assertEquals(0, dest.listFiles().length);
	}
	
	@Test
	public void settingsIconOpensTheSettingsViewAndRejectsALimitThatIsNoNumber() throws Exception {
		JLabel settingsLabel = field(frame, "settingsLabel");
		// The modifiers are exactly BUTTON1_MASK, the value that the windows' own mouse handlers
		// compare against.
		SwingUtilities.invokeAndWait(() -> settingsLabel.dispatchEvent(
			new MouseEvent(settingsLabel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, 5, 1, false)));
		SettingsView settings = (SettingsView) AppContext.getScreen(AppContext.ScreenId.SETTINGS);
		assertTrue(settings.isShowing());
		JTextField limitField = field(settings, "usageLimitField");
		// With no stored limit, the field shows the default.
		assertEquals("80.0", limitField.getText());
		// postActionEvent acts as pressing Enter. It is queued with invokeLater because the error
		// dialog it opens is modal.
		SwingUtilities.invokeLater(() -> { limitField.setText("much"); limitField.postActionEvent(); });
		answer(JOptionPane.OK_OPTION);
		// Closes the settings window so no extra window is left for later tests.
		SwingUtilities.invokeAndWait(settings::onFinish);
	}
	
	private static File sourceFolder() throws IOException {
		File source = new File(folder.newFolder(), "docs");
		new File(source, "sub/deeper").mkdirs();
		Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(source, "sub/deeper/c.txt").toPath(), "gamma".getBytes(StandardCharsets.UTF_8));
		return source;
	}
	
	// Waits for the backup to end
	private static File backup(File source, File dest, String pattern) throws Exception {
		start(source, dest, pattern);
		waitFor(() -> !frame.isBusy());
		File[] backups = dest.listFiles();
		assertEquals(1, backups.length);
		return backups[0];
	}
	
	// Hands the paths in as the Browse boxes do and clicks the start button
	private static void start(File source, File dest, String pattern) throws Exception {
		JTextField patternField = field(frame, "patternField");
		JButton startButton = field(frame, "startButton");
		SwingUtilities.invokeAndWait(() -> {
			frame.onError(source.getPath());
			frame.onMessage(dest.getPath());
			patternField.setText(pattern);
			startButton.doClick();
		});
	}
	
	// Waits for the dialog that the program opened and closes it with the given answer
	private static void answer(int option) throws Exception {
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					dialog[0] = (JDialog) window;
			return dialog[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> ((JOptionPane) dialog[0].getContentPane().getComponent(0)).setValue(option));
		waitFor(() -> !dialog[0].isShowing());
	}
	
	private static Map<String, String> read(File zip) throws IOException {
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(zipFile.entries())) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				try (InputStream in = zipFile.getInputStream(entry)) {
					byte[] buffer = new byte[1024];
					// Stops at end of stream, where read returns -1.
					for (int n; (n = in.read(buffer)) > 0; )
						content.write(buffer, 0, n);
				}
				entries.put(entry.getName(), new String(content.toByteArray(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
	
	/**
	 * Polls every 50 ms for up to 30 seconds and returns quietly on timeout, leaving the caller's
	 * next assertion to report the failure.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
