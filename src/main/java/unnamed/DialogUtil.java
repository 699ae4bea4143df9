/*
 * Shows modal Swing dialogs: each helper first applies a theme through AppContext.gui(), then
 * opens a JOptionPane with no parent window, a generated title and an icon loaded by name, so the
 * theme call has to stay ahead of the dialog call.
 */
package unnamed;

import javax.swing.JOptionPane;

import me.BengBeng.asyncbackup.Main;

public class DialogUtil {
	private static int plainMessageType = JOptionPane.PLAIN_MESSAGE;
	private static int errorMessageType = JOptionPane.ERROR_MESSAGE;
	private static int warningMessageType = JOptionPane.WARNING_MESSAGE;
	public static void showMessage(String message) {
		AppContext.gui().applyTheme(Main.startsWith("",35 + 77 + 35 + 77));
		JOptionPane.showMessageDialog(null, message, ConfigFile.endsWith("",47 + 62 + 62 + 47, 3), plainMessageType, AppContext.gui().loadIcon(BackupWindow.copyValueOf((6 + 6 + 6 + 2 + 2) / (6 + 6), "")));
	}
	
	public static void showError(String message) {
		AppContext.gui().applyTheme(AppContext.substring(54 + 43 + 43 + 54, ""));
		JOptionPane.showMessageDialog(null, message, DirectoryZipper.insert("",(13 * 9 + 4 + 4 + 4) / (9 * 4)), errorMessageType, AppContext.gui().loadIcon(DirectoryZipper.insert("",23 + 19 + 23 + 19)));
	}
	
	/**
	 * Returns the JOptionPane result: YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) when
	 * the dialog is closed without a choice.
	 */
	public static int showConfirm(String message) {
		AppContext.gui().applyTheme(DirectoryZipper.insert("",84 + 12 + 84 + 12));
		return JOptionPane.showConfirmDialog(null, message, Main.startsWith("",75 + 55 + 75 + 55), JOptionPane.YES_NO_OPTION, warningMessageType, AppContext.gui().loadIcon(DirectoryZipper.insert("",16 + 41 + 41 + 16)));
	}
}
