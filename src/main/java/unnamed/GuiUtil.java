/*
 * Swing helpers reached through AppContext.gui(): icon loading, theme switching, HTML tooltips,
 * timestamped console logging, coloured lines in a text pane, and a file chooser that passes the
 * chosen path to the backup window.
 */
package unnamed;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class GuiUtil {
	
	public ImageIcon loadIcon(String name) {
		URL resource = GuiUtil.class.getClassLoader().getResource(name);
		// A missing resource gives an empty icon rather than null, so callers can use the result
		// without checking it.
		return resource == null ? new ImageIcon() : new ImageIcon(resource);
	}
	
	public void applyTheme(String name) {
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			// Matches on the display name; when nothing matches, the current look and feel stays.
			if (!info.getName().equals(name)) continue;
			try {
				UIManager.setLookAndFeel(info.getClassName());
			} catch (Exception e) {
				AppContext.logException(e);
			}
			return;
		}
	}
	
	public void setTooltip(JComponent component, String... lines) {
		// The HTML wrapper makes each <br> join show as a separate tooltip line.
		component.setToolTipText("<html>" + String.join("<br>", lines) + "</html>");
	}
	
	public void log(String text) {
		System.out.println(AppContext.logPrefix() + text);
	}
	
	public void appendLog(JTextPane pane, Color color, String text) {
		StyledDocument document = pane.getStyledDocument();
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, color);
		try {
			document.insertString(document.getLength(), text + "\n", style);
		} catch (BadLocationException e) {
			AppContext.logException(e);
		}
		// Moving the caret to the end scrolls the pane to the newest line.
		pane.setCaretPosition(document.getLength());
	}
	
	public void choosePath(AppContext.PathSlot slot, String current) {
		JFileChooser chooser = new JFileChooser(current);
		// A source may be a file or a folder; a destination must be a folder.
		chooser.setFileSelectionMode(slot == AppContext.PathSlot.SOURCE ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
		String path = chooser.getSelectedFile().getPath();
		// The DEFAULT screen receives the path through its listener callbacks: onError carries a
		// source path and onMessage a destination path. Cancelling the chooser returns earlier and
		// changes nothing.
		if (slot == AppContext.PathSlot.SOURCE)
			AppContext.getScreen(AppContext.ScreenId.DEFAULT).onError(path);
		else
			AppContext.getScreen(AppContext.ScreenId.DEFAULT).onMessage(path);
	}
}
