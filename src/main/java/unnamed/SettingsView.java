/*
 * Shows a small borderless settings window whose controls write straight into the shared config.
 * Each onStart reloads the checkbox and the limit field from the config and shows the window.
 * onFinish disposes it, after which isCancelled reports true. The checkbox saves on every toggle,
 * while the limit is saved only when Enter fires the field's action. The orange title bar serves
 * as the drag handle, since the frame has no system decoration.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

public class SettingsView extends JFrame implements ProgressListener
{
	/**
	 * Where the left press landed inside the title bar. Dragging subtracts it from the pointer's
	 * screen position so that point stays under the pointer: a press at (40, 10) with the pointer
	 * at (500, 300) puts the window at (460, 290).
	 */
	private int dragOffsetX, dragOffsetY = 0;
	private JCheckBox updateCheckBox;
	private JTextField usageLimitField;
	
	public SettingsView()
	{
		setSize(295, 170);
		setLocationRelativeTo(null);
		setUndecorated(true);
		// setUndecorated must come first, because a decorated frame rejects a background with
		// alpha below 1.
		setBackground(new Color(0, 0, 0, 0));
		
		JPanel contentPanel = new JPanel();
		contentPanel.setOpaque(true);
		contentPanel.setBorder(new MatteBorder(0, 1, 1, 1, new Color(5, 5, 5)));
		contentPanel.setBackground(new Color(45, 45, 45));
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		JPanel titleBar = new JPanel();
		titleBar.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// This compares for equality rather than testing a bit, so only a plain left press
				// counts; with Shift or Ctrl held, the drag is ignored.
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
				{
					SettingsView.this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					dragOffsetX = e.getX();
					dragOffsetY = e.getY();
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
					SettingsView.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		titleBar.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
					SettingsView.this.setLocation(e.getXOnScreen() - dragOffsetX, e.getYOnScreen() - dragOffsetY);
			}
		});
		titleBar.setBackground(new Color(255, 110, 0));
		titleBar.setBounds(0, 0, 295, 30);
		titleBar.setLayout(null);
		contentPanel.add(titleBar);
		
		JLabel titleLabel = new JLabel("Settings");
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD | Font.ITALIC, 17));
		titleLabel.setBounds(10, 0, 150, 30);
		titleBar.add(titleLabel);
		
		// A 30 by 30 square with no text at the right end of the bar, acting as the close button.
		JLabel closeLabel = new JLabel("");
		closeLabel.setOpaque(true);
		closeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
					onFinish();
			}
			@Override
			public void mouseEntered(MouseEvent e) {
				closeLabel.setBackground(new Color(255, 60, 0));
			}
			@Override
			public void mouseExited(MouseEvent e) {
				closeLabel.setBackground(new Color(255, 120, 0));
			}
		});
		closeLabel.setBackground(new Color(255, 120, 0));
		closeLabel.setBounds(265, 0, 30, 30);
		titleBar.add(closeLabel);
		
		updateCheckBox = new JCheckBox("Check for updates at start");
		// Saved at once on each click; there is no separate save step.
		updateCheckBox.addActionListener(e -> AppContext.config().setEntry(StringTable.insert("", 5 + (18 + (18 + 5))), updateCheckBox.isSelected()));
		updateCheckBox.setBackground(new Color(45, 45, 45));
		updateCheckBox.setForeground(new Color(210, 210, 210));
		updateCheckBox.setBounds(20, 50, 255, 20);
		contentPanel.add(updateCheckBox);
		
		JLabel usageLimitLabel = new JLabel("Usage limit (%)");
		usageLimitLabel.setForeground(new Color(210, 210, 210));
		usageLimitLabel.setBounds(20, 90, 120, 20);
		contentPanel.add(usageLimitLabel);
		
		usageLimitField = new JTextField();
		// A JTextField fires its action on Enter, so a value typed without pressing Enter is never
		// stored.
		usageLimitField.addActionListener(e -> saveUsageLimit());
		usageLimitField.setBackground(new Color(35, 35, 35));
		usageLimitField.setForeground(new Color(185, 185, 185));
		usageLimitField.setCaretColor(new Color(185, 185, 185));
		usageLimitField.setHorizontalAlignment(SwingConstants.TRAILING);
		usageLimitField.setBounds(150, 90, 125, 20);
		contentPanel.add(usageLimitField);
	}
	
	/**
	 * Trims, then parses, so " 75 " is stored as 75.0. Text such as "much" shows an error dialog
	 * and leaves the stored value unchanged. Any parsable number is stored as given, with no range
	 * check.
	 */
	private void saveUsageLimit()
	{
		try {
			double limit = Double.parseDouble(usageLimitField.getText().trim());
			AppContext.config().setEntry(DirectoryZipper.insert("", 19 + 114 + 114 + 19), limit);
		} catch (NumberFormatException e) {
			DialogUtil.showError("The usage limit must be a number.");
		}
	}
	
	@Override
	public void onStart() {
		updateCheckBox.setSelected(AppContext.config().getBoolean(StringTable.insert("", 5 + (18 + (18 + 5)))));
		// Falls back to 80.0, shown as "80.0", when the config holds no limit. Reloading here also
		// drops any unsaved text from an earlier opening.
		usageLimitField.setText(String.valueOf(AppContext.config().hasValue(DirectoryZipper.insert("", 7 + 55 + 7 + 55)) ? AppContext.config().getDouble(DirectoryZipper.insert("", 19 + 114 + 114 + 19)) : 80.0D));
		setVisible(true);
	}

	@Override
	public void onFinish() {
		dispose();
	}

	@Override
	public void onError(String err) {
		
	}

	@Override
	public void onMessage(String msg) {
		
	}

	@Override
	public boolean isCancelled() {
		// Also true before the first onStart, since a frame that has never been shown is not
		// displayable.
		return !isDisplayable();
	}
}
