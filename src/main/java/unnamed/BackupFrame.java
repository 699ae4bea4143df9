/*
 * Builds an undecorated Swing window that takes a source path, a destination folder, a name
 * pattern and an extension, then zips the source on a worker thread and writes progress lines into
 * a log pane. The constructor places every control at fixed pixel bounds and attaches its
 * listeners. onStart fills the controls from AppContext.config() through loadSettings and then
 * shows the window; onFinish disposes it, after which isCancelled returns true. The start button
 * checks the inputs, sets busy and disables the controls, and the worker hands its result back to
 * the event thread, which re-enables them. Most handlers first check AppContext.isValid() and
 * either do nothing or show an error and exit when it is false.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import me.BengBeng.asyncbackup.Main;

/**
 * Implements ProgressListener so other code can show, hide and poll this window and push chosen
 * paths into it. All Swing state here is read and written on the event thread; only the zip call
 * runs elsewhere.
 */
public class BackupFrame extends JFrame implements ProgressListener {
  
  /**
   * Where the left button went down inside the title strip, in strip coordinates. mouseDragged
   * subtracts these from the pointer's screen position so the window keeps the same spot under the
   * pointer while it moves.
   */
  private int dragOffsetX = 0, dragOffsetY = 0;
  /**
   * True from the moment a backup is started until the worker's result has been handled on the
   * event thread. Only the event thread reads or writes it, so no locking is used.
   */
  private boolean busy = false;
  
  private JPanel contentPanel;
  private JTextField sourcePathField;
  private JLabel sourceBrowseLabel;
  private JTextField destPathField;
  private JLabel destBrowseLabel;
  private JCheckBox overwriteBox;
  private JTextField patternField;
  private JComboBox<String> extensionBox;
  private JButton startButton;
  private JButton closeButton;
  private JScrollPane logScrollPane;
  private JTextPane logPane;
  private JLabel settingsLabel;
  
  @Override
  public void onStart() {
    // Settings are loaded before the window is shown, so the user never sees empty fields fill in.
    loadSettings();
    setVisible(true);
  }
  
  @Override
  public void onFinish() {
    // Disposing makes the frame non-displayable, which is exactly what isCancelled reports.
    dispose();
  }
  
  @Override
  public boolean isCancelled() {
    // Becomes true once onFinish or any other dispose has run. It is false before the window is
    // first shown as well as while it is open.
    return !isDisplayable();
  }
  
  @Override
  public void onError(String path) {
    // Shows the given path in the read-only source field and also saves it under a config key, so
    // loadSettings restores it the next time the window opens.
    sourcePathField.setText(path);
    AppContext.config().setEntry(WrapperUtil.insert("", (11 + (11 + 11) + (3 + 3)) / (11 + 11)), path);
  }
  
  @Override
  public void onMessage(String path) {
    // Does the same for the destination field, under a separate config key.
    destPathField.setText(path);
    AppContext.config().setEntry(WrapperUtil.insert("", 26 + (13 + (26 + 13))), path);
  }
  
  public BackupFrame() {
    
    // The size matches the layout below: the title strip spans the full 670 pixels, and the log
    // pane ends at y = 480, which leaves a 20 pixel margin at the bottom.
    setSize(670, 500);
    setLocationRelativeTo(null);
    // With no native title bar, the orange strip built below supplies dragging, minimize and
    // close. The fully transparent background is allowed only on an undecorated frame.
    setUndecorated(true);
    setBackground(new Color(0, 0, 0, 0));
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setIconImage(AppContext.gui().loadIcon(BackupWindow.copyValueOf(((20 << 3) + (4 + 4)) / (20 + 20), "")).getImage());
    contentPanel = new JPanel();
    contentPanel.setOpaque(true);
    contentPanel.setBorder( new MatteBorder(0, 1, 1, 1, new Color(5, 5, 5)) );
    contentPanel.setBackground(new Color(45, 45, 45));
    // A null layout means every child needs explicit setBounds, and nothing resizes or moves when
    // the frame size changes.
    contentPanel.setLayout(null);
    setContentPane(contentPanel);
    
    JPanel topPanel = new JPanel();
    topPanel.setOpaque(true);
    topPanel.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (!AppContext.isValid()) return;
        // getModifiers is compared for exact equality, so a left press is ignored if Shift, Ctrl
        // or Alt is held at the same time. The same test is used by every click handler in this
        // class.
        if( e.getModifiers() == InputEvent.BUTTON1_MASK ) {
          BackupFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
          // The strip sits at (0,0) in the frame, so strip coordinates equal frame coordinates and
          // can serve as the drag offset directly.
          setDragOffsetX(e.getX());
          setDragOffsetY(e.getY());
        }
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if( e.getModifiers() == InputEvent.BUTTON1_MASK ) {
          BackupFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          BackupFrame.this.repaint();
        }
      }
    });
    topPanel.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if( e.getModifiers() == InputEvent.BUTTON1_MASK ) {
          int x = e.getXOnScreen();
          int y = e.getYOnScreen();
          // For example, a press at (12,8) followed by a drag to screen point (500,300) moves the
          // window's top-left corner to (488,292).
          BackupFrame.this.setLocation(x - getDragOffsetX(), y - getDragOffsetY() );
        }
      }
    });
    topPanel.setBackground(new Color(255, 120, 0));
    topPanel.setBounds(0, 0, 670, 30);
    topPanel.setLayout(null);
    contentPanel.add(topPanel);
    
    JLabel emblemLabel = new JLabel();
    emblemLabel.setHorizontalAlignment(JLabel.CENTER);
    emblemLabel.setBounds(5, 0, 30, 30);
    emblemLabel.setIcon(AppContext.gui().loadIcon(BackupWindow.copyValueOf(6 + (6 + 22) + 22, "")));
    topPanel.add(emblemLabel);
    
    JLabel titleLabel = new JLabel(Main.startsWith("", 49+60+49+60));
    titleLabel.setFont(new Font(AppContext.substring(30 + (58 + (58 + 30)), ""), Font.BOLD | Font.ITALIC, 17));
    titleLabel.setForeground(Color.BLACK);
    titleLabel.setBounds(40, 0, 300, 30);
    topPanel.add(titleLabel);
    
    JLabel minimizeLabel = new JLabel("");
    minimizeLabel.setOpaque(true);
    // Gives the label button-like feedback through three shades of orange for hover, press and
    // rest. All of it, including the minimize itself, is ignored while busy is true.
    minimizeLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (isBusy()) return;
        if( e.getModifiers() == InputEvent.BUTTON1_MASK )
          BackupFrame.this.setState(JFrame.ICONIFIED);
      }
      
      @Override
      public void mousePressed(MouseEvent e) {
        // Only the press handler reports the failed check and exits the application; the other
        // handlers on this label just return.
        if (!AppContext.isValid()) {
          DialogUtil.showError(BackupWindow.copyValueOf(9 + (19 + (9 + 19)), ""));
          AppContext.exit();
          return;
        }
        if (isBusy()) return;
        if( e.getModifiers() == InputEvent.BUTTON1_MASK )
          minimizeLabel.setBackground(new Color(255, 150, 0));
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (isBusy()) return;
        if( e.getModifiers() == InputEvent.BUTTON1_MASK ) {
          minimizeLabel.setBackground(new Color(255, 120, 0));
          BackupFrame.this.repaint();
        }
      }
      
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (isBusy()) return;
        minimizeLabel.setBackground(new Color(255, 140, 0));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (isBusy()) return;
        minimizeLabel.setBackground(new Color(255, 120, 0));
      }
      
    });
    minimizeLabel.setBackground(new Color(255, 120, 0));
    minimizeLabel.setBorder(null);
    minimizeLabel.setFont(new Font(Main.startsWith("", 30+30+106+106), Font.BOLD, 25));
    minimizeLabel.setForeground(new Color(240, 240, 240));
    minimizeLabel.setHorizontalAlignment(JLabel.CENTER);
    // The strip is 670 pixels wide, so this label fills the 30 pixels just left of the close label
    // at x = 640.
    minimizeLabel.setBounds(640-30, 0, 30, 30);
    topPanel.add(minimizeLabel);
    
    JLabel closeLabel = new JLabel("");
    closeLabel.setOpaque(true);
    // None of these handlers check isBusy or AppContext.isValid, so this label exits the
    // application even while a backup is running.
    closeLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if( e.getModifiers() == InputEvent.BUTTON1_MASK )
          AppContext.exit();
      }
      
      @Override
      public void mousePressed(MouseEvent e) {
        if( e.getModifiers() == InputEvent.BUTTON1_MASK )
          closeLabel.setBackground(new Color(255, 10, 0));
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
        if( e.getModifiers() == InputEvent.BUTTON1_MASK ) {
          closeLabel.setBackground(new Color(255, 120, 0));
          BackupFrame.this.repaint();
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
    closeLabel.setFont(new Font(WrapperUtil.insert("", 51+34+51+34), Font.BOLD, 15));
    closeLabel.setForeground(Color.BLACK);
    closeLabel.setHorizontalAlignment(JLabel.CENTER);
    closeLabel.setBounds(640, 0, 30, 30);
    topPanel.add(closeLabel);
    
    JLabel sourceLabel = new JLabel( ConfigFile.endsWith("", (21 + 21 + (21 << 2) + (4 + 4)) / (6 << 2), 89) );
    sourceLabel.setHorizontalAlignment(JLabel.TRAILING);
    sourceLabel.setForeground(new Color(210, 210, 210));
    sourceLabel.setFont(
      new Font(BackupWindow.copyValueOf(126 + (126 + 19 + 19), ""), Font.PLAIN, 13)
    );
    sourceLabel.setBounds(45, 60, 60, 20);
    contentPanel.add(sourceLabel);
    
    sourcePathField = new JTextField();
    // The field is read-only. Its text changes only through onError, loadSettings or the path
    // chooser, and the start button reads it as the source.
    sourcePathField.setEditable(false);
    sourcePathField.setBorder( new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null) );
    sourcePathField.setBackground(new Color(35, 35, 35));
    sourcePathField.setForeground(new Color(170, 170, 170));
    sourcePathField.setCaretColor(new Color(170, 170, 170));
    sourcePathField.setSelectionColor(new Color(80, 80, 80));
    sourcePathField.setFont(
      new Font(ConfigFile.endsWith("", 108+5+108+5, 13), Font.PLAIN, 12)
    );
    sourcePathField.setBounds(115, 60, 400, 20);
    AppContext.gui().setTooltip(sourcePathField, Main.startsWith("", (7 + 7 + (7 << 2) + (2 + 2)) / (6 + 6)));
    contentPanel.add(sourcePathField);
    
    sourceBrowseLabel = new JLabel( ConfigFile.endsWith("", (11 + ((11 + 11) + ((11 + 11) + (11 + 11))) + (2 + 2)) / (7 + 7), 44) );
    sourceBrowseLabel.setOpaque(true);
    // Acts as a browse button. Clicks are ignored while it is disabled, and it is disabled for the
    // whole time a backup runs.
    sourceBrowseLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!sourceBrowseLabel.isEnabled()) return;
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        // The current field text is passed to choosePath with the SOURCE slot, so the chooser can
        // start from the path already chosen. The chosen result is expected to come back through
        // onError.
        AppContext.gui().log(ConfigFile.endsWith("", 40+20+20+40, 21));
        AppContext.gui().choosePath(AppContext.PathSlot.SOURCE, sourcePathField.getText());
      }
      
      @Override
      public void mousePressed(MouseEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(ConfigFile.endsWith("", 46+28+46+28, 12));
          AppContext.exit();
          return;
        }
        if (!sourceBrowseLabel.isEnabled()) return;
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        // Pressing sinks the bevel and releasing raises it again, which imitates a real button.
        sourceBrowseLabel.setBorder( new BevelBorder(BevelBorder.LOWERED, null, null, null, null) );
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!sourceBrowseLabel.isEnabled()) return;
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        sourceBrowseLabel.setBorder( new BevelBorder(BevelBorder.RAISED, null, null, null, null) );
      }
      
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!sourceBrowseLabel.isEnabled()) return;
        sourceBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        sourceBrowseLabel.setBackground(new Color(210, 210, 210));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!sourceBrowseLabel.isEnabled()) return;
        sourceBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        sourceBrowseLabel.setBackground(new Color(190, 190, 190));
      }
      
    });
    sourceBrowseLabel.setBorder( new BevelBorder(BevelBorder.RAISED, null, null, null, null) );
    sourceBrowseLabel.setBackground(new Color(190, 190, 190));
    sourceBrowseLabel.setFont(
      new Font(AppContext.substring((23 * 11 + (4 + 4)) / (23 + 23), ""), Font.BOLD, 12)
    );
    sourceBrowseLabel.setHorizontalAlignment(JLabel.CENTER);
    sourceBrowseLabel.setBounds(525, 60, 70, 20);
    AppContext.gui().setTooltip(sourceBrowseLabel, WrapperUtil.insert("", 103+33+103+33));
    contentPanel.add(sourceBrowseLabel);
    
    JLabel destLabel = new JLabel( BackupWindow.copyValueOf(7 + (7 + 22 + 22), "") );
    destLabel.setHorizontalAlignment(JLabel.TRAILING);
    destLabel.setForeground(new Color(210, 210, 210));
    destLabel.setFont(
      new Font(WrapperUtil.insert("", 124+25+124+25), Font.PLAIN, 13)
    );
    destLabel.setBounds(45, 95, 60, 20);
    contentPanel.add(destLabel);
    
    // The same arrangement as the source field, for the destination folder. The start button reads
    // this text as the parent directory of the archive.
    destPathField = new JTextField();
    destPathField.setEditable(false);
    destPathField.setBorder( new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null) );
    destPathField.setBackground(new Color(35, 35, 35));
    destPathField.setForeground(new Color(170, 170, 170));
    destPathField.setCaretColor(new Color(170, 170, 170));
    destPathField.setSelectionColor(new Color(80, 80, 80));
    destPathField.setFont(
      new Font(BackupWindow.copyValueOf(8 + (8 + 62) + 62, ""), Font.PLAIN, 12)
    );
    destPathField.setBounds(115, 95, 400, 20);
    AppContext.gui().setTooltip(destPathField, Main.startsWith("", (17 * 14 + (3 + (3 + 3))) / (17 + (17 + 17))));
    contentPanel.add(destPathField);
    
    destBrowseLabel = new JLabel( AppContext.substring(30 + (81 + (30 + 81)), "") );
    destBrowseLabel.setOpaque(true);
    destBrowseLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!destBrowseLabel.isEnabled()) return;
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        AppContext.gui().log(ConfigFile.endsWith("", 27+27+80+80, 24));
        // The DESTINATION slot sends the chooser's result to the destination field, through
        // onMessage.
        AppContext.gui().choosePath(AppContext.PathSlot.DESTINATION, destPathField.getText());
      }
      
      @Override
      public void mousePressed(MouseEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(Main.startsWith("", (9 + ((9 + 9) + ((9 + 9) + (9 + 9))) + (3 + (3 + 3))) / (9 + (9 + 9))));
          AppContext.exit();
          return;
        }
        if (!destBrowseLabel.isEnabled()) return;
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        destBrowseLabel.setBorder( new BevelBorder(BevelBorder.LOWERED, null, null, null, null) );
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!destBrowseLabel.isEnabled()) return;
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        destBrowseLabel.setBorder( new BevelBorder(BevelBorder.RAISED, null, null, null, null) );
      }
      
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!destBrowseLabel.isEnabled()) return;
        destBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        destBrowseLabel.setBackground(new Color(210, 210, 210));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!destBrowseLabel.isEnabled()) return;
        destBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        destBrowseLabel.setBackground(new Color(190, 190, 190));
      }
      
    });
    destBrowseLabel.setBorder( new BevelBorder(BevelBorder.RAISED, null, null, null, null) );
    destBrowseLabel.setBackground(new Color(190, 190, 190));
    destBrowseLabel.setFont(
      new Font(Main.startsWith("", 55+55+40+40), Font.BOLD, 12)
    );
    destBrowseLabel.setHorizontalAlignment(JLabel.CENTER);
    destBrowseLabel.setBounds(525, 95, 70, 20);
    AppContext.gui().setTooltip(destBrowseLabel, AppContext.substring((16 * 9 + (4 + (4 + 4))) / (9 + (9 + 9)), ""));
    contentPanel.add(destBrowseLabel);
    
    overwriteBox = new JCheckBox( WrapperUtil.insert("", 48+55+55+48 ));
    overwriteBox.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!overwriteBox.isEnabled()) return;
        overwriteBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!overwriteBox.isEnabled()) return;
        overwriteBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      
    });
    // Each toggle writes the checkbox state to config at once. The start button later reads an
    // overwrite flag from config rather than from the checkbox.
    overwriteBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(ConfigFile.endsWith("", 45+51+51+45, 83));
          AppContext.exit();
          return;
        }
        if (!overwriteBox.isEnabled()) return;
        // The checkbox is disabled while busy, so this write cannot happen during a backup.
        AppContext.config().setEntry(Main.startsWith("", (17 * 13 + (4 + (4 + 4))) / (13 << 2)), overwriteBox.isSelected());
      }
    });
    overwriteBox.setOpaque(true);
    overwriteBox.setBackground(new Color(45, 45, 45));
    overwriteBox.setForeground(new Color(210, 210, 210));
    overwriteBox.setFont(
      new Font(Main.startsWith("", 20+24+20+24), Font.PLAIN, 12)
    );
    overwriteBox.setHorizontalAlignment(JLabel.CENTER);
    overwriteBox.setBounds(350, 130, 80, 20);
    
    AppContext.gui().setTooltip(
      overwriteBox,
      AppContext.substring((7 + (7 << 2) + (4 + 4)) / (7 << 2), ""),
      AppContext.substring(76 + (8 + (76 + 8)), "")
    );
    contentPanel.add(overwriteBox);
    
    settingsLabel = new JLabel();
    // Opens the settings screen through AppContext.getScreen. This frame stays open behind it.
    settingsLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(ConfigFile.endsWith("", 62+39+62+39, 81));
          AppContext.exit();
          return;
        }
        if (!settingsLabel.isEnabled()) return;
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        AppContext.getScreen(AppContext.ScreenId.SETTINGS).onStart();
      }
      
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!settingsLabel.isEnabled()) return;
        settingsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!settingsLabel.isEnabled()) return;
        settingsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    });
    settingsLabel.setHorizontalAlignment(JLabel.CENTER);
    settingsLabel.setBounds(440, 125, 30, 30);
    settingsLabel.setIcon(AppContext.gui().loadIcon(Main.startsWith("", 48+48+100+100)));
    contentPanel.add(settingsLabel);
    
    JLabel patternLabel = new JLabel( BackupWindow.copyValueOf(103 + (103 + 5 + 5), "") );
    patternLabel.setHorizontalAlignment(JLabel.TRAILING);
    patternLabel.setForeground(new Color(210, 210, 210));
    patternLabel.setFont(
      new Font(Main.startsWith("", 46+32+46+32), Font.PLAIN, 13)
    );
    patternLabel.setBounds(45, 130, 60, 20);
    contentPanel.add(patternLabel);
    
    // Editable, unlike the two path fields. Its raw text is saved to config when a backup starts,
    // and token substitution is applied only to a local copy.
    patternField = new JTextField();
    patternField.setSelectionColor(new Color(80, 80, 80));
    patternField.setForeground(new Color(185, 185, 185));
    patternField.setFont(
      new Font(AppContext.substring(118 + (8 + (118 + 8)), ""), Font.PLAIN, 12)
    );
    patternField.setCaretColor(new Color(185, 185, 185));
    patternField.setBorder( new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null) );
    patternField.setBackground(new Color(35, 35, 35));
    patternField.setBounds(115, 130, 150, 20);
    AppContext.gui().setTooltip(
      patternField, BackupWindow.copyValueOf(((16 << 3) + (3 + (3 + 3))) / (8 + (8 + 8)), ""), AppContext.substring((8 + 8 + (8 << 2) + (2 + 2)) / (6 + 6), ""),
      "", ConfigFile.endsWith("", 79+40+79+40, 122),
      AppContext.substring(41 + 41 + 41 + 41, ""), WrapperUtil.insert("", 49+68+68+49)
    );
    contentPanel.add(patternField);
    
    extensionBox = new JComboBox<>();
    // The four choices are fixed here. Whichever one is selected is appended directly to the
    // archive name.
    String exts[] = { Main.startsWith("", ((9 << 3) + (3 + 3)) / (9 + (9 + 9))), ConfigFile.endsWith("", 5+12+5+12, 71),
      ConfigFile.endsWith("", 41+41+39+39, 115), BackupWindow.copyValueOf(23 + (30 + 23) + 30, "") };
    for( String ext : exts )
      extensionBox.addItem(ext);
    extensionBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(WrapperUtil.insert("", 11+94+11+94));
          AppContext.exit();
          return;
        }
        // A selection change fires a DESELECTED event and then a SELECTED event. Filtering on
        // SELECTED writes the config only once per change.
        if( e.getStateChange() == ItemEvent.SELECTED )
          AppContext.config().setEntry(ConfigFile.endsWith("", 15+60+60+15, 124), extensionBox.getSelectedItem().toString());
      }
    });
    extensionBox.setFont(
      new Font(WrapperUtil.insert("", 124+23+124+23), Font.BOLD, 12)
    );
    extensionBox.setBounds(275, 130, 60, 20);
    contentPanel.add(extensionBox);
    
    startButton = new JButton( WrapperUtil.insert("", 102+61+61+102) );
    startButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!startButton.isEnabled()) return;
        startButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!startButton.isEnabled()) return;
        startButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    });
    // Checks the inputs in order: source, destination, pattern, then an existing target. It
    // returns at the first failure with an error dialog or a log line, and leaves every control
    // enabled.
    startButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(Main.startsWith("", ((7 << 2) + (2 + 2)) / (4 + 4)));
          AppContext.exit();
          return;
        }
        if (!startButton.isEnabled()) return;
        AppContext.gui().log(BackupWindow.copyValueOf(73 + (41 + (73 + 41)), ""));
        String sourcePath = sourcePathField.getText();
        if( sourcePath.isEmpty() ) {
          DialogUtil.showError(Main.startsWith("", (16 + (16 << 2) + (4 + (4 + 4))) / (5 + (5 + 5))));
          return;
        }
        File sourceFile = new File(sourcePath);
        // Keeps everything after the last platform separator. For example, with '/' as separator,
        // "/data/report.txt" gives "report.txt", and since it is a file with a dot, this becomes
        // "report". A directory named "photos.v2" keeps its dot because isFile is false.
        String sourceName = sourcePath.substring(sourcePath.lastIndexOf(File.separatorChar)+1);
        if( sourceFile.isFile() && sourceName.lastIndexOf('.') >= 0 )
          sourceName = sourceName.substring(0, sourceName.lastIndexOf('.'));
        String destPath = destPathField.getText();
        if( destPath.isEmpty() ) {
          DialogUtil.showError(Main.startsWith("", 102+42+102+42));
          return;
        }
        String pattern = patternField.getText();
        // An empty pattern is accepted and means the archive is named after the source.
        if( !pattern.isEmpty() && !AppContext.isValidPattern(pattern) ) {
          DialogUtil.showError(ConfigFile.endsWith("", 7+7+115+115, 93));
          return;
        }
        // Matches of the first token expression are replaced with AppContext.dateStamp(). Matches
        // of the second are replaced with the source name, passed through quoteReplacement so that
        // any '$' or '\' in a file name is taken literally rather than as a group reference.
        pattern = pattern.replaceAll(AppContext.formattedTokenRegex(ConfigFile.endsWith("", (6 + 6 + (6 << 2) + (3 + 3)) / (6 + (6 + 6)), 78), WrapperUtil.insert("", 27+55+27+55)), AppContext.dateStamp());
        pattern = pattern.replaceAll(AppContext.tokenRegex(Main.startsWith("", 85+17+17+85)), Matcher.quoteReplacement(sourceName));
        String ext = extensionBox.getSelectedItem().toString();
        // The extension is appended with no separator added. For example, with an empty pattern
        // and source "report", the archive is destPath/report followed by the selected extension.
        File destFile = new File(destPath, (pattern.isEmpty() ? sourceName : pattern)+ext);
        // Asks for confirmation only when the target already exists and the stored overwrite flag
        // is false. Any answer other than JOptionPane.NO_OPTION carries on with the backup.
        if( destFile.exists() && !AppContext.config().getBoolean(ConfigFile.endsWith("", (8 + 8 + (8 << 2) + (4 + 4)) / (8 << 2), 59)) ) {
          int answer = DialogUtil.showConfirm(ConfigFile.endsWith("", 82+49+82+49, 58));
          if( answer == JOptionPane.NO_OPTION ) {
            AppContext.gui().appendLog(
              logPane, new Color(255, 20, 0),
              AppContext.logPrefix()+AppContext.substring(97 + (62 + 97) + 62, "")
            );
            return;
          }
        }
        // Setting busy and disabling every input before the thread starts stops a second start,
        // browsing, minimizing or the close button from running during the backup.
        BackupFrame.this.busy = true;
        sourceBrowseLabel.setEnabled(false);
        destBrowseLabel.setEnabled(false);
        overwriteBox.setEnabled(false);
        startButton.setEnabled(false);
        closeButton.setEnabled(false);
        patternField.setEnabled(false);
        extensionBox.setEnabled(false);
        settingsLabel.setEnabled(false);
        // The pattern is saved as typed, still holding its tokens, so they are substituted afresh
        // on the next run.
        AppContext.config().setEntry(
          AppContext.substring(36 + (111 + (111 + 36)), ""),
          patternField.getText()
        );
        AppContext.gui().appendLog(
          logPane, new Color(255, 180, 0),
          AppContext.logPrefix()+BackupWindow.copyValueOf((11 + ((11 + 11) + ((11 + 11) + (11 + 11))) + (3 + 3)) / (11 + 11), "")
        );
        // The zip runs off the event thread so the window keeps repainting while it works.
        // sourceFile and destFile are effectively final, so the lambda can capture them.
        new Thread( () -> backup(sourceFile.toPath(), destFile.toPath()) ).start();
      }
      
      // Runs on the worker thread. It touches no Swing component directly and passes the boolean
      // result to the event thread.
      private void backup(Path source, Path dest) {
        boolean done = AppContext.backupService().zipDirectory(source, dest);
        // The window is updated on the event thread
        EventQueue.invokeLater( () -> {
          // A false result adds no log line here; the controls are still re-enabled below, so the
          // user can try again.
          if( done ) {
            AppContext.gui().log(WrapperUtil.insert("", 16+17+16+17));
            AppContext.gui().appendLog(
              logPane, new Color(0, 255, 100),
              AppContext.logPrefix()+ConfigFile.endsWith("", (10 + (10 << 2) + (3 + 3)) / (10 + 10), 80)
            );
          }
          // The re-enable runs only if busy is still set, so the controls are restored at most
          // once for each start.
          if( !BackupFrame.this.busy ) return;
          sourceBrowseLabel.setEnabled(true);
          destBrowseLabel.setEnabled(true);
          overwriteBox.setEnabled(true);
          startButton.setEnabled(true);
          closeButton.setEnabled(true);
          patternField.setEnabled(true);
          extensionBox.setEnabled(true);
          settingsLabel.setEnabled(true);
          BackupFrame.this.busy = false;
        } );
      }
      
    });
    startButton.setBorder(null);
    startButton.setFont(
      new Font(AppContext.substring(23 + (37 + (37 + 23)), ""), Font.BOLD, 11)
    );
    startButton.setBounds(200, 165, 90, 20);
    contentPanel.add(startButton);
    
    closeButton = new JButton( BackupWindow.copyValueOf(31 + (31 + (31 + 31)), "") );
    closeButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!closeButton.isEnabled()) return;
        closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        if (!closeButton.isEnabled()) return;
        closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    });
    // Blocked while busy. Otherwise it saves a true flag to config, disposes this frame, and then
    // starts the main screen.
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(ConfigFile.endsWith("", 48+49+48+49, 75));
          AppContext.exit();
          return;
        }
        if (isBusy()) return;
        AppContext.gui().log(WrapperUtil.insert("", 5+50+5+50));
        AppContext.config().setEntry(BackupWindow.copyValueOf((7 + (7 + 7) + (2 + 2)) / (3 + 3), ""), true);
        // Disposing first means isCancelled already reports true by the time the main screen's
        // onStart runs.
        BackupFrame.this.onFinish();
        AppContext.getScreen(AppContext.ScreenId.MAIN).onStart();
      }
    });
    closeButton.setBorder(null);
    closeButton.setFont(
      new Font(BackupWindow.copyValueOf(((9 << 3) + (3 + 3)) / (9 + (9 + 9)), ""), Font.BOLD, 11)
    );
    closeButton.setBounds(330, 165, 90, 20);
    contentPanel.add(closeButton);
    
    JLabel linkLabel = new JLabel( WrapperUtil.insert("", 35+35+43+43) );
    linkLabel.setOpaque(true);
    // Opens a fixed URI in the system browser through Desktop. A malformed URI or a browse failure
    // is passed to AppContext.handleException instead of being thrown from the event handler.
    linkLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (!AppContext.isValid()) {
          DialogUtil.showError(BackupWindow.copyValueOf(102 + (55 + (102 + 55)), ""));
          AppContext.exit();
          return;
        }
        if( e.getModifiers() != InputEvent.BUTTON1_MASK ) return;
        try {
          URI link = new URI(WrapperUtil.insert("", 21+57+21+57));
          Desktop.getDesktop().browse(link);
        } catch (IOException | URISyntaxException ex) {
          AppContext.handleException(ex);
        }
      }
      
      @Override
      public void mouseEntered(MouseEvent e) {
        if (!AppContext.isValid()) return;
        linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      
      @Override
      public void mouseExited(MouseEvent e) {
        if (!AppContext.isValid()) return;
        linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      
    });
    linkLabel.setBackground(new Color(45, 45, 45));
    // An alpha of 40 out of 255 draws the text as a faint green over the dark background.
    linkLabel.setForeground(new Color(0, 255, 0, 40));
    linkLabel.setFont(
      new Font(AppContext.substring(((11 << 2) + (3 + (3 + 3))) / (11 + (11 + 11)), ""), Font.BOLD | Font.ITALIC, 18)
    );
    linkLabel.setHorizontalAlignment(JLabel.CENTER);
    linkLabel.setBounds(130, 190, 360, 40);
    contentPanel.add(linkLabel);

    // Lines are added to logPane only through AppContext.gui().appendLog, each starting with
    // AppContext.logPrefix() and drawn in a colour that marks its kind.
    logScrollPane = new JScrollPane();
    logScrollPane.setOpaque(true);
    logScrollPane.setBorder( new TitledBorder( new LineBorder(new Color(0, 255, 255), 1, true), AppContext.substring(102 + (7 + (102 + 7)), ""), TitledBorder.LEADING, TitledBorder.TOP, null, Color.CYAN) );
    logScrollPane.setBackground(new Color(45, 45, 45));
    logScrollPane.setBounds(20, 230, 630, 250);
    contentPanel.add(logScrollPane);
    
    logPane = new JTextPane();
    // Read-only, so the pane only ever receives lines from appendLog.
    logPane.setEditable(false);
    logPane.setFont(
      new Font(Main.startsWith("", (14 + (14 << 2) + (3 + 3)) / (5 + (5 + 5))), Font.PLAIN, 13)
    );
    logPane.setBackground(new Color(45, 45, 45));
    logPane.setForeground(new Color(160, 160, 160));
    logPane.setCaretColor(new Color(160, 160, 160));
    logPane.setSelectionColor(new Color(80, 80, 80));
    logScrollPane.setViewportView(logPane);
    
  }
  
  /**
   * Called by onStart each time the window is shown, and it overwrites both path fields from
   * config. Call it only after the constructor has created the fields.
   */
  public void loadSettings() {
    sourcePathField.setText(AppContext.config().getString(ConfigFile.endsWith("", 87+37+87+37, 65)));
    destPathField.setText(AppContext.config().getString(AppContext.substring((22 + 22 + (22 << 2) + (4 + (4 + 4))) / (22 + (22 + 22)), "")));
    // A pattern already in the field is kept, so text typed during this window's life survives
    // being hidden and shown again.
    if( patternField.getText().isEmpty() )
      patternField.setText(AppContext.config().getString(WrapperUtil.insert("", 64+34+64+34)));
    overwriteBox.setSelected(AppContext.config().getBoolean(BackupWindow.copyValueOf(13 + (19 + (19 + 13)), "")));
    // If config has a value for the checked key, the extension is read from config. Otherwise a
    // fixed default from AppContext.substring is used.
    String ext = AppContext.config().hasValue(Main.startsWith("", 49+110+49+110)) ? AppContext.config().getString(BackupWindow.copyValueOf(32 + (63 + (32 + 63)), "")) : AppContext.substring(82 + (24 + (82 + 24)), "");
    // On this non-editable combo box, a value that is not one of the four items leaves the current
    // selection unchanged. A real change fires the item listener, which writes the value back to
    // config.
    extensionBox.setSelectedItem(ext);
  }
  
  /**
   * These accessors are used only by the title-strip drag listeners.
   */
  public void setDragOffsetX(int value) { dragOffsetX = value; }
  public void setDragOffsetY(int value) { dragOffsetY = value; }
  public int getDragOffsetX() { return dragOffsetX; }
  public int getDragOffsetY() { return dragOffsetY; }
  /**
   * Read by the minimize label and the close button to refuse actions while a backup is running.
   */
  public boolean isBusy() { return busy; }
}
