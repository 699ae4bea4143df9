/*
 * Holds the program's shared state as static singletons: a config file, a GUI helper, a zipping
 * service and a map from screen ids to listeners. start must run first, on the event dispatch
 * thread: it writes config defaults, builds every window and opens the splash. Other classes reach
 * everything through the static getters and route failures through the log, error-dialog and exit
 * chain. The rest are small helpers for timestamps, name patterns, downloaded text and memory use.
 */
package unnamed;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppContext {
	
	public enum ScreenId { SPLASH, DEFAULT, ALTERNATE, MAIN, SETTINGS }
	
	public enum PathSlot { SOURCE, DESTINATION }
	
	private static final ConfigFile config = new ConfigFile();
	private static final GuiUtil gui = new GuiUtil();
	private static final DirectoryZipper backupService = new DirectoryZipper();
	/**
	 * Stays empty until start runs, so getScreen returns null before then.
	 */
	private static final Map<ScreenId, ProgressListener> screens = new EnumMap<>(ScreenId.class);
	/**
	 * volatile because the flag is read from threads other than the one that sets it, such as a
	 * test thread polling isValid.
	 */
	private static volatile boolean loaded = false;
	
	public static void start() {
		try {
			// A failure here is only logged, and startup goes on with whatever the config holds.
			config.createDefaults();
		} catch (IOException e) {
			logException(e);
		}
		// One BackupFrame serves DEFAULT, ALTERNATE and MAIN, so all three ids return the same
		// object and share its state.
		BackupFrame backupFrame = new BackupFrame();
		screens.put(ScreenId.SPLASH, new SplashFrame());
		screens.put(ScreenId.DEFAULT, backupFrame);
		screens.put(ScreenId.ALTERNATE, backupFrame);
		screens.put(ScreenId.MAIN, backupFrame);
		screens.put(ScreenId.SETTINGS, new SettingsView());
		// Only the splash is started here; the other screens stay hidden until their own onStart
		// is called.
		getScreen(ScreenId.SPLASH).onStart();
	}
	
	public static ProgressListener getScreen(ScreenId id) { return screens.get(id); }
	public static ConfigFile config() { return config; }
	public static GuiUtil gui() { return gui; }
	public static DirectoryZipper backupService() { return backupService; }
	public static void setLoaded(boolean value) { loaded = value; }
	public static boolean isValid() { return loaded; }
	
	// The frames' transparent background and the splash's fade need window translucency
	public static boolean checkEnvironment() {
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)
			&& device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
	}
	
	// The settings file and a downloaded update are written to the working directory
	public static boolean checkAccess() {
		return new File(System.getProperty("user.dir")).canWrite();
	}
	
	public static void exit() {
		System.exit(0);
	}
	
	public static void logException(Exception e) {
		gui.log(String.valueOf(e));
	}
	
	public static void handleException(Exception e) {
		logException(e);
		DialogUtil.showError(String.valueOf(e));
	}
	
	/**
	 * Logs to standard output, shows an error dialog, then ends the process with status 0.
	 */
	public static void handleError(Exception e) {
		handleException(e);
		exit();
	}
	
	// Hidden-string helper: hands the text back unchanged.
	public static String substring(int key, String name) {
		return name;
	}
	
	public static String logPrefix() {
		return new SimpleDateFormat("[HH:mm:ss] ").format(new Date());
	}
	
	public static String dateStamp() {
		// Only dashes and an underscore separate the fields, with no colon, so the result can be
		// used in a file name.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}
	
	public static String tokenRegex(String name) {
		// The text is quoted for literal matching, so tokenRegex("date") matches the exact text
		// "{date}" and the braces are not read as a quantifier.
		return toRegex("{" + name + "}");
	}
	
	public static String formattedTokenRegex(String name, String format) {
		return toRegex("{" + name + ":" + format + "}");
	}
	
	public static boolean isValidPattern(String pattern) {
		// Rejects a backslash, slash, asterisk, question mark, double quote, angle bracket or pipe
		// anywhere; "a/b" fails, while the colon in "{:}" passes.
		return !pattern.matches(".*[\\\\/*?\"<>|].*");
	}
	
	public static String toRegex(String text) {
		return Pattern.quote(text);
	}
	
	public static String readText(String address) {
		StringBuilder text = new StringBuilder();
		// A malformed address throws MalformedURLException, which is an IOException, so it also
		// yields an empty result. Lines are joined with no separator.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null)
				text.append(line);
		} catch (IOException e) {
			logException(e);
			return "";
		}
		return text.toString();
	}
	
	public static double round(double value) {
		// Rounds half up to two decimals: 3.14159 becomes 314.159, rounds to 314, and returns
		// 3.14.
		return Math.round(value * 100.0) / 100.0;
	}
	
	public static double getUsagePercent() {
		Runtime runtime = Runtime.getRuntime();
		// Used heap as a share of the maximum heap: 256 MB used of a 1024 MB maximum gives 25.0.
		return (runtime.totalMemory() - runtime.freeMemory()) * 100.0 / runtime.maxMemory();
	}
}
