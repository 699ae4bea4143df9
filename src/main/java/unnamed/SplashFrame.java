/*
 * Shows a borderless, draggable splash window and runs a chain of startup checks on a background
 * thread, reporting each step in a colored status line. onStart makes the frame visible and starts
 * a thread that calls runChecks through startChecks. runChecks calls AppContext.checkEnvironment,
 * then AppContext.checkAccess; if either fails, it shows a timed series of error messages and
 * exits. If a config flag is set, it can offer a downloaded update, then relaunch from
 * Main.getJarFile and exit. Otherwise it marks AppContext loaded and calls fadeOut, which disposes
 * the frame and starts the default or alternate screen.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import me.BengBeng.asyncbackup.Main;

public class SplashFrame extends JFrame implements ProgressListener
{
	/**
	 * Cursor position inside the title bar at the moment of a left press; drag subtracts it from
	 * the screen position so the grabbed point stays under the cursor.
	 */
	private int dragOffsetX, dragOffsetY = 0;
	private JPanel contentPanel;
	private JLabel iconLabel;
	private JPanel titleBar;
	private JLabel statusLabel;
	
	public SplashFrame()
	{
		// Children are placed with absolute bounds inside this 295x170 area (null layouts), so
		// resizing the frame means moving those bounds by hand.
		setSize(295, 170);
		setLocationRelativeTo(null);
		// Undecorated is needed for the setOpacity fade in fadeOut, because Window.setOpacity
		// rejects decorated frames.
		setUndecorated(true);
		setBackground(new Color(0, 0, 0, 0));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		setIconImage(AppContext.gui().loadIcon(AppContext.substring(103 + (8 + (103 + 8)), "")).getImage());
		
		contentPanel = new JPanel();
		contentPanel.setOpaque(true);
		// No top edge is drawn because the title bar covers the top 30 pixels.
		contentPanel.setBorder(new MatteBorder(0, 1, 1, 1, new Color(5, 5, 5)));
		contentPanel.setBackground(new Color(45, 45, 45));
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		titleBar = new JPanel();
		titleBar.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Equality with BUTTON1_MASK only matches a plain left press; holding Shift or
				// Ctrl changes the modifiers, so the press is ignored.
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
				{
					SplashFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					dragOffsetX = e.getX();
					dragOffsetY = e.getY();
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
				{
					SplashFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					SplashFrame.this.repaint();
				}
			}
		});
		titleBar.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
				{
					// Example: pressed at (40, 10) in the bar, then dragged to screen point (500,
					// 300), the window moves to (460, 290).
					int newX = e.getXOnScreen();
					int newY = e.getYOnScreen();
					SplashFrame.this.setLocation(newX - dragOffsetX, newY - dragOffsetY);
				}
			}
		});
		titleBar.setBackground(new Color(255, 110, 0));
		// Spans the full 295-pixel width; the icon, title, minimize and close labels are laid out
		// left to right inside it.
		titleBar.setBounds(0, 0, 295, 30);
		titleBar.setLayout(null);
		contentPanel.add(titleBar);
		
		iconLabel = new JLabel();
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setBounds(0, 0, 30, 30);
		iconLabel.setIcon(AppContext.gui().loadIcon(StringTable.insert("", (7 + (7 << 2) + (3 + 3)) / (5 + (5 + 5)))));
		titleBar.add(iconLabel);
		
		JLabel titleLabel = new JLabel(StringTable.insert("", (7 + 7 + (7 << 2) + (4 + 4)) / (7 << 2)));
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(new Font(AppContext.substring(34 + (36 + 34) + 36, ""), Font.BOLD | Font.ITALIC, 17));
		titleLabel.setBounds(30, 0, 150, 30);
		titleBar.add(titleLabel);
		
		JLabel minimizeLabel = new JLabel("");
		minimizeLabel.setOpaque(true);
		// Background shows the state: 120 at rest, 140 on hover, 150 while pressed, and back to
		// 120 on release or exit.
		minimizeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
					SplashFrame.this.setState(Frame.ICONIFIED);
			}
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
					minimizeLabel.setBackground(new Color(255, 150, 0));
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
				{
					minimizeLabel.setBackground(new Color(255, 120, 0));
					SplashFrame.this.repaint();
				}
			}
			@Override
			public void mouseEntered(MouseEvent e) {
				minimizeLabel.setBackground(new Color(255, 140, 0));
			}
			@Override
			public void mouseExited(MouseEvent e) {
				minimizeLabel.setBackground(new Color(255, 120, 0));
			}
		});
		// Same color as the mouseExited and mouseReleased handlers, so the label starts in its
		// resting look.
		minimizeLabel.setBackground(new Color(255, 120, 0));
		minimizeLabel.setBorder(null);
		int i = 14 + 14;
		minimizeLabel.setFont(new Font(StringStore.copyValueOf((14 + (i + (i + i)) + (4 + (4 + 4))) / (7 + (7 + 7)), ""), Font.BOLD, 25));
		minimizeLabel.setForeground(new Color(240, 240, 240));
		minimizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Minimize sits at 235 and close at 265; each is 30 wide, so close ends flush at 295.
		minimizeLabel.setBounds(235, 0, 30, 30);
		titleBar.add(minimizeLabel);
		
		JLabel closeLabel = new JLabel("");
		closeLabel.setOpaque(true);
		closeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
					AppContext.exit();
			}
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
					closeLabel.setBackground(new Color(255, 10, 0));
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
				{
					closeLabel.setBackground(new Color(255, 120, 0));
					SplashFrame.this.repaint();
				}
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
		closeLabel.setBorder(null);
		closeLabel.setFont(new Font(StringStore.copyValueOf(((11 << 3) + (4 + (4 + 4))) / (8 << 2), ""), Font.BOLD, 15));
		closeLabel.setForeground(Color.BLACK);
		closeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		closeLabel.setBounds(265, 0, 30, 30);
		titleBar.add(closeLabel);
		
		JLabel logoLabel = new JLabel();
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setBounds(120, 60, 50, 35);
		logoLabel.setIcon(new ImageIcon(getClass().getResource(StringPool.endsWith("", 70 + (13 + 70) + 13, 113))));
		contentPanel.add(logoLabel);
		
		statusLabel = new JLabel();
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setFont(new Font(AppContext.substring(73 + (73 + 13 + 13), ""), Font.PLAIN, 12));
		statusLabel.setBounds(10, 110, 275, 20);
		contentPanel.add(statusLabel);
	}
	
	/**
	 * Color encodes the outcome in runChecks: grey for a step in progress, green for success,
	 * orange-red for failure.
	 */
	public void setStatus(Color c, String status)
	{
		statusLabel.setForeground(c);
		statusLabel.setText(status);
	}
	
	/**
	 * The sleeps keep each message on screen long enough to read; they run on the thread that
	 * onStart starts, not on the event thread.
	 */
	public void runChecks() throws InterruptedException, IOException
	{
		int i = 15 + 15;
		setStatus(new Color(160, 160, 160), StringTable.insert("", (15 + (i + (i + i)) + (4 << 2)) / (15 << 2)));
		Thread.sleep(500);
	
		setStatus(new Color(0, 255, 20), StringTable.insert("", 33 + (18 + (18 + 33))));
		Thread.sleep(50);
		
		setStatus(new Color(160, 160, 160), StringPool.endsWith("", (16 * 9 + (4 + (4 + 4))) / (16 + (16 + 16)), 121));
		Thread.sleep(120);
		if(AppContext.checkEnvironment())
		{
			setStatus(new Color(0, 255, 20), AppContext.substring(7 + (84 + (7 + 84)), ""));
			Thread.sleep(50);
			
			setStatus(new Color(160, 160, 160), StringTable.insert("", (12 * 10 + (3 + (3 + 3))) / (12 + (12 + 12))));
			Thread.sleep(150);
			if(AppContext.checkAccess())
			{
				setStatus(new Color(0, 255, 20), StringTable.insert("", 56 + (73 + 56) + 73));
				Thread.sleep(200);
				
				// The update check runs only when this config boolean is true; otherwise flow goes
				// straight to the loading step at the end.
				if(AppContext.config().getBoolean(StringTable.insert("", 5 + (18 + (18 + 5)))))
				{
					setStatus(new Color(160, 160, 160), Main.startsWith("", (10 * 10 + (3 + 3)) / (10 + (10 + 10))));
					Thread.sleep(150);
					FileDownloader downloader = new FileDownloader();
					if(downloader.isUpdateAvailable())
					{
						// YES downloads the update and NO shows a failure message; any other
						// result shows nothing, and both fall through to loading.
						int result = DialogUtil.showConfirm(AppContext.substring(105 + (37 + 105 + 37), ""));
						if(result == JOptionPane.YES_OPTION)
						{
							setStatus(new Color(0, 255, 20), StringTable.insert("", 98 + (16 + (98 + 16))));
							Thread.sleep(120);
							
							int i1 = 9 + 9;
							// The download targets the running jar's own file; a false result
							// shows an error and loading continues normally.
							if(downloader.downloadFile(StringPool.endsWith("", (9 + (i1 + (i1 + i1)) + (3 + (3 + 3))) / (9 + (9 + 9)), 70), Main.getJarFile()))
							{
								setStatus(new Color(0, 255, 20), StringStore.copyValueOf(23 + (23 + 63 + 63), ""));
								Thread.sleep(250);
								
								// Starts the downloaded file and quits this instance
								new ProcessBuilder(StringStore.copyValueOf(((17 << 3) + (4 + 4)) / (17 + 17), ""), AppContext.substring(114 + (114 + 9 + 9), ""), Main.getJarFile().getPath()).start();
								AppContext.exit();
								
								// Keeps the loading and fade steps below from running if exit
								// returns.
								return;
							}
							else
								setStatus(new Color(255, 40, 0), StringTable.insert("", (14 * 10 + (4 + (4 + 4))) / (10 << 2)));
						}
						else if(result == JOptionPane.NO_OPTION)
							setStatus(new Color(255, 40, 0), StringTable.insert("", (15 + (15 << 2) + (4 + 4)) / (15 + 15)));
					}
					else
						setStatus(new Color(0, 255, 20), StringPool.endsWith("", (10 * 10 + (2 + 2)) / (10 + 10), 50));
				}
				
				// Reached after the update branch whatever its outcome, including when the update
				// check is disabled.
				Thread.sleep(200);
				setStatus(new Color(160, 160, 160), StringStore.copyValueOf(11 + (124 + 11) + 124, ""));
				AppContext.setLoaded(true);
				Thread.sleep(1000);
				
				fadeOut();
			}
			else
			{
				// Access denied: four error messages over about 6 seconds (3000 + 3 × 1000 ms),
				// then the application exits.
				setStatus(new Color(255, 40, 0), StringStore.copyValueOf(52 + (117 + 52) + 117, ""));
				Thread.sleep(3000);
				setStatus(new Color(255, 40, 0), StringPool.endsWith("", ((10 << 3) + (2 + 2)) / (8 + 8), 63));
				Thread.sleep(1000);
				setStatus(new Color(255, 40, 0), StringStore.copyValueOf(49 + (13 + 49) + 13, ""));
				Thread.sleep(1000);
				setStatus(new Color(255, 40, 0), AppContext.substring(41 + (24 + (24 + 41)), ""));
				Thread.sleep(1000);
				
				AppContext.exit();
			}
		}
		else
		{
			// Same shutdown sequence as a failed access check, about 6 seconds of messages before
			// exiting.
			setStatus(new Color(255, 40, 0), StringPool.endsWith("", (11 + (11 << 2) + (3 + 3)) / (5 + (5 + 5)), 71));
			Thread.sleep(3000);
			setStatus(new Color(255, 40, 0), StringStore.copyValueOf(17 + (120 + (17 + 120)), ""));
			Thread.sleep(1000);
			setStatus(new Color(255, 40, 0), StringPool.endsWith("", 28 + (45 + 28) + 45, 94));
			Thread.sleep(1000);
			setStatus(new Color(255, 40, 0), Main.startsWith("", 62 + (27 + 62 + 27)));
			Thread.sleep(1000);
			
			AppContext.exit();
		}
	}
	
	// Fades the window out, then closes it and opens the next screen
	private final void fadeOut() throws InterruptedException
	{
		// When AppContext.isValid is false, the method returns without fading, so the frame stays
		// visible.
		if(!AppContext.isValid())
			return;
		
		// Opacity drops by 0.025 every 50 ms, starting at 0.975: about 40 steps, roughly 2
		// seconds. The loop stops before a negative value, which setOpacity would reject.
		for(float fade = 0.975f; fade >= 0.0f; fade -= 0.025)
		{
			setOpacity(fade);
			
			// Once opacity is 0.025 or less, the frame is disposed and the next screen is started.
			if(fade <= 0.025)
			{
				onFinish();
				
				// The alternate screen is used only when the first key is present and the second
				// boolean is true; in every other case the default screen starts.
				if(AppContext.config().hasValue(StringTable.insert("", (23 * 15 + (4 + (4 + 4))) / (15 << 2))) && AppContext.config().getBoolean(StringTable.insert("", 21 + (72 + (21 + 72)))))
					AppContext.getScreen(AppContext.ScreenId.ALTERNATE).onStart();
				else
					AppContext.getScreen(AppContext.ScreenId.DEFAULT).onStart();
			}
			
			Thread.sleep(50);
		}
	}

	@Override
	public void onStart() {
		setVisible(true);
		
		// Running the checks off the event dispatch thread keeps their sleeps from freezing
		// painting, dragging and the title bar buttons.
		new Thread(this::startChecks).start();
	}

	@Override
	public void onFinish() {
		dispose();
	}

	/**
	 * Error and message callbacks are ignored; this frame reports progress only through setStatus.
	 */
	@Override
	public void onError(String err) {
		
	}

	@Override
	public void onMessage(String msg) {
		
	}

	@Override
	public boolean isCancelled() {
		// Returns true once the frame is no longer displayable, for example after onFinish
		// disposes it.
		return !isDisplayable();
	}
	
	private final void startChecks()
	{
		try {
			runChecks();
		} catch (InterruptedException | IOException e) {
			// Both checked exceptions thrown by runChecks go to AppContext.handleError, which
			// leaves the splash status where it stopped.
			AppContext.handleError(e);
		}
	}
}
