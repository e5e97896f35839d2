/*
 * Shows an undecorated, always-on-top window whose background is the subclass's image. A header
 * with the version and authors and a footer with links to the log file and log folder are laid
 * over that image. Subclasses supply the image and the author text and can move the overlay
 * through the offset hooks. Any key other than Alt, a click on the window, or loss of focus hides
 * and disposes it.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.HTMLLabel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.util.FindPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Displays version and author information of the software and links to the log file and folder.
 *
 */
public abstract class DefaultAbout extends JDialog implements KeyListener,MouseListener,WindowFocusListener {

	private static final long serialVersionUID = -2888500264763629105L;

	private static final Color FONT_COLOR  = new Color(128, 0, 0);
	
	/**
	 * This colour is fully transparent, and the opaque header and footer panels paint it so the
	 * background image shows through.
	 */
	private static final Color TRANSPARENT  = new Color(0, 0, 0, 0);
	
	private final ImageIcon icon;
	
	@Override
    public Dimension getPreferredSize() {
		// Sizing the window to the image lets pack() fit it exactly to the picture.
		if (icon != null) {
			return new Dimension (icon.getIconWidth(), icon.getIconHeight());
		}
	    return super.getPreferredSize();
    }
	
	/**
	 * This is called from the constructor before subclass fields are initialised, so
	 * implementations must not depend on them. The same holds for getAuthors and the offset hooks.
	 */
	protected abstract ImageIcon getIcon();
	
	public abstract String getAuthors();
	
	protected DefaultAbout(DefaultVersion version) {
		setModal(false);
		setAlwaysOnTop(true);
		setUndecorated(true);
        icon = getIcon();
		setLayout(new BorderLayout());
		setBackground(Color.WHITE.darker());
		JLabel contentPane = new JLabel(icon);
		contentPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		setContentPane(contentPane);
		// JDialog forwards setLayout and add to the current content pane, so after the JLabel
		// replaces it the layout has to be set again for BorderLayout to place the header and
		// footer.
		setLayout(new BorderLayout());
		JPanel header=new JPanel();
		header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
		header.setBorder(BorderFactory.createEmptyBorder(getOffsetTop(), getOffsetLeft(), 0, 0));
		header.setOpaque(true);
		header.setBackground(TRANSPARENT);
		final String newLine = "<br>";
		{// Information Label
			StringBuilder sb = new StringBuilder(250);
			// The label text is the version name, a space, the full version and an HTML line
			// break, for example "Tool 1.2.0<br>".
			JComponent versionTitle = new HTMLLabel(
					sb.append(version.name()).append(" ").append(version.fullVersion()).append(newLine).toString()
			);
			versionTitle.setForeground(getFontColor());
			Font versionFont = versionTitle.getFont();
			versionTitle.setFont(versionFont.deriveFont(Font.BOLD, versionFont.getSize()+2));
			sb.setLength(0); // clears sb
			sb.append(newLine)
				.append(Translator.translate("authors")).append(": ").append(getAuthors()).append(newLine)
				.append("© ").append(Translator.translate("ibp"));
			JComponent authors = new HTMLLabel(sb.toString());
			authors.setForeground(getFontColor());
			header.add(versionTitle);
			header.add(authors);
		}
		JPanel footer=new JPanel(new FlowLayout(FlowLayout.LEFT));
		footer.setBorder(BorderFactory.createEmptyBorder(0, getOffsetLeft(), getYOffsetBottom(), 0));
		footer.setOpaque(true);
		footer.setBackground(TRANSPARENT);
		footer.add(new JLabel(Translator.translate("open")+": "));
		// The log file path is the log directory resolved with the configured project log file
		// name.
		footer.add(new OpenLabel(Translator.translate("log.file"), FindPath.getLogPath().resolve(Config.getInstance().getProjectLogFileName()).toFile()));
		footer.add(new OpenLabel(Translator.translate("log.folder"), FindPath.getLogPath().toFile()));
		add(header,BorderLayout.PAGE_START);
		add(footer,BorderLayout.PAGE_END);
		addKeyListener(this);
		addMouseListener(this);
		addWindowFocusListener(this);
		// pack() uses getPreferredSize, which gives the icon's dimensions when an icon is present.
		pack();
	}

	protected Color getFontColor() {
		return FONT_COLOR;
	}

	protected int getOffsetLeft() {
	    return 20;
    }

	protected int getOffsetTop() {
	    return 30;
    }

	protected int getYOffsetBottom() {
		return 10;
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Continue showing About if modifiers were pressed, but dispose on any other key:
		if (!(e.getKeyCode() == KeyEvent.VK_ALT || e.getModifiersEx() == InputEvent.ALT_DOWN_MASK)) {
			// Hides the window unless the key itself is Alt or Alt is the only modifier held, so
			// Alt together with Shift, for instance, still closes it.
			setVisible(false);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Continue showing About if modifiers were pressed, but dispose on any other key:
		if (!(e.getKeyCode() == KeyEvent.VK_ALT || e.getModifiersEx() == InputEvent.ALT_DOWN_MASK)) {
			// For KEY_TYPED events getKeyCode returns VK_UNDEFINED, so only the Alt-only modifier
			// check can keep the window open here.
			setVisible(false);
		}
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Hiding always disposes the window as well, so every close path releases its native
		// resources.
		if (!b) {
			dispose();
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		setVisible(false);
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public void windowGainedFocus(WindowEvent ignored) {}
	   
	@Override
	public void windowLostFocus(WindowEvent e) {
	   // Clicking on another window closes the About box.
	   setVisible(false);
	}
	
	private static final class OpenLabel extends JLabel {
		
		private static final long serialVersionUID = -7781333668535619286L;

		private OpenLabel(String text,  File file) {
			super(text);
			Font font = getFont();
			// Font.getAttributes returns a map whose value type is a wildcard, which is why the
			// cast is needed before the underline attribute can be added.
			@SuppressWarnings("unchecked")
            Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			setFont(font.deriveFont(attributes));
			setForeground(Color.blue);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
				    // A null file makes the click do nothing. Opening uses the system's default
				    // application, any IOException is ignored, and the event is consumed either
				    // way.
				    if (file != null) {
						try {
	                        Desktop.getDesktop().open(file);
                        } catch (IOException ignored) {}
					}
					e.consume();
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					// The hand cursor shows while the pointer hovers over the label, marking it as
					// a link.
					OpenLabel.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); 
				}
				@Override
				public void mouseExited(MouseEvent e) {
					OpenLabel.this.setCursor(Cursor.getDefaultCursor()); 					
				}
			});				
		}
	}
	

}
