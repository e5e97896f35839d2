package de.syvalio.post.gui.util;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.gui.ImageLoader;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Window;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import jiconfont.IconCode;
import jiconfont.swing.IconFontSwing;

import org.jetbrains.annotations.Nullable;

public class GuiUtil {

    /**
     * These values are the indexes into dialogOptions and the index JOptionPane returns for the
     * chosen button; -1 is what it returns when the dialog is closed without a choice.
     */
    public static final int APPROVE_OPTION = 0;
    public static final int NO_OPTION = 1;
    public static final int CANCEL_OPTION = 2;
    public static final int ERROR_OPTION = -1;
    /**
     * The path to the application icon.
     */
    public static final String iconPath = "../res/icon32.png";
    /**
     * @see #iconPath
     */
    private static final String oldIconPath = "../res/icon32.png";
    /**
     * The size for the application's default icons.
     */
    private static final int DEFAULT_ICON_SIZE = 16;
    /**
     * The button texts are read once, when the class loads, from the look and feel defaults. A
     * later change of look and feel or locale does not update them. Their order must match the
     * option constants above.
     */
    private static final Object[] dialogOptions = new Object[]{
        UIManager.getString("OptionPane.yesButtonText"),
        UIManager.getString("OptionPane.noButtonText"),
        UIManager.getString("OptionPane.cancelButtonText")
    };
    private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    private static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
    private static final HashMap<String, Locale> languages = new HashMap<>(16);

    // initialize the language hash
    static {
        // Some languages take the JVM's default country and others get a fixed one. "cz" and "jp"
        // are aliases for the same locales as "cs" and "ja". Keys must be lower case because
        // getLocale lowercases its input.
        String country = Locale.getDefault().getCountry();
        languages.put("de", new Locale("de", country));
        languages.put("en", new Locale("en", country));
        languages.put("fi", new Locale("fi", "FI"));
        languages.put("pl", new Locale("pl", "PL"));
        languages.put("fr", new Locale("fr", country));
        languages.put("no", new Locale("no", "NO"));
        languages.put("sv", new Locale("sv", "SE"));
        languages.put("es", new Locale("es", country));
        languages.put("it", Locale.ITALY);
        languages.put("pt", new Locale("pt", country));
        languages.put("cs", new Locale("cs", "CZ"));
        languages.put("cz", new Locale("cs", "CZ"));
        languages.put("ja", Locale.JAPAN);
        languages.put("jp", Locale.JAPAN);
        languages.put("ko", Locale.KOREA);}

    /**
     * The cached application icon.
     */
    private static ImageIcon imageIcon = null;

    private GuiUtil() {
        // private constructor to prevent instantiation
    }

    /**
     * Returns the "WufiPost" icon.
     *
     * @return the application's icon
     */
    public static synchronized ImageIcon getIcon() {
        // Both paths hold the same text, so the icon is loaded only while imageIcon is null and is
        // cached after that.
        if (imageIcon == null || !iconPath.equals(oldIconPath)) {
            try {
                // getResource resolves the relative path against this class's package and returns
                // null if nothing is found. ImageIcon then throws a NullPointerException, which
                // switches to the fallback image.
                URL url = GuiUtil.class.getResource(iconPath);
                imageIcon = new ImageIcon(url);
            } catch (NullPointerException npe) {
                imageIcon = ImageLoader.loadIcon("res/wufi32.png");
            }
        }
        return imageIcon;
    }

    /**
     * Sets the applicaton's icon for the given window.
     *
     * @param window
     */
    public static void setIconImage(Window window) {
        // The null check uses the single cached icon, but the window gets the full icon set from
        // ImageLoader.
        if (getIcon() != null) {
            window.setIconImages(ImageLoader.getIcons());
        }
    }

    /**
     * The default is "No", so pressing Enter does not overwrite the file.
     */
    public static int showOverwriteDialog(Component parentComponent) {
        return showOptionsDialog(parentComponent,
            Translator.translate("file.overwrite"),
            Translator.translate("confirm"), NO_OPTION);
    }

    public static int showOptionsDialog(Component parentComponent,
                                        Object message, String title) {
        return showOptionsDialog(parentComponent, message, title,
            APPROVE_OPTION);
    }

    /**
     * Shows an option dialog with 'Yes', 'No' and 'Cancel' options.
     *
     * @param parentComponent Determines the <tt>Frame</tt> in which the dialog
     *                        is displayed. If <tt>null</tt>, or if the <tt>parentComponent</tt> has no
     *                        <tt>Frame</tt>, a default <tt>Frame</tt> is used.
     * @param message         the dialog message, usually a string
     * @param title           the title of the dialog
     * @param defaultButton   the default option
     * @return CANCEL_OPTION, NO_OPTION, APPROVE_OPTION, or ERROR_OPTION.
     */
    public static int showOptionsDialog(Component parentComponent,
                                        Object message,
                                        String title,
                                        int defaultButton) {
        // defaultButton must be 0 to 2, or the array access throws. The result is the chosen
        // index, or -1 when the dialog is closed.
        return JOptionPane.showOptionDialog(parentComponent,
            message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
            dialogOptions, dialogOptions[defaultButton]);
    }

    /**
     * Returns a fully initialized JFileChooser which has the application icon.
     *
     * @param path The initial directory.
     * @return the jfilechooser to choose a sepecific path
     */
    public static JFileChooser getFileChooser(String path) {
        // This anonymous subclass sets the icon on the new dialog each time the chooser opens one.
        JFileChooser fc = new JFileChooser(path) {

            private static final long serialVersionUID = 8490215931443195810L;

            @Override
            protected JDialog createDialog(Component parent)
            throws HeadlessException {
                // If the parent is a window, its own icon is also replaced by the application
                // icon.
                if (parent instanceof Window) {
                    ((Window) parent).setIconImage(GuiUtil.getIcon().getImage());
                }
                JDialog dialog = super.createDialog(parent);
                setIconImage(dialog);
                return dialog;
            }
        };
        return fc;
    }

    /**
     * Returns a fully initialized JFileChooser which has the application icon.
     *
     * @return the jfilechooser to choose a sepecific path
     */
    public static JFileChooser getFileChooser() {
        // A null directory makes JFileChooser start in the user's default directory.
        return getFileChooser(null);
    }

    /**
     * Sets the default cursor to all given components.
     *
     * @param components
     */
    public static void setDefaultCursor(Component... components) {
        // An empty argument list does nothing; a null element throws.
        for (Component component : components) {
            component.setCursor(DEFAULT_CURSOR);
        }
    }

    /**
     * Sets the wait cursor to all given components.
     *
     * @param components
     */
    public static void setWaitCursor(Component... components) {
        for (Component component : components) {
            component.setCursor(WAIT_CURSOR);
        }
    }

    /**
     * Sets the given font for all UI components.
     *
     * @param font
     */
    public static void setFont(Font font) {
        // A null font changes nothing. Each FontUIResource entry keeps its style and size and
        // takes the family from the given font. The new values are plain Font objects, so a second
        // call skips entries that an earlier call has already replaced.
        if (font != null) {
            Enumeration<?> keys = UIManager.getDefaults().keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof FontUIResource) {
                    FontUIResource fr = (FontUIResource) value;
                    UIManager.put(key, font.deriveFont(fr.getStyle(), fr.getSize()));
                }
            }
        }
    }

    /**
     * Returns a locale defined by the given language code.
     *
     * @param value language code in lower case.
     * @return The locale matching the given code or null.
     */
    @Nullable
    public static Locale getLocale(@Nullable String value) {
        // null and unknown codes both return null. Lookup ignores case.
        return languages.get(value != null ? value.toLowerCase() : null);
    }

    public static Icon fromIconCode(IconCode iconCode) {
        // Icons are always built at DEFAULT_ICON_SIZE (16).
        return IconFontSwing.buildIcon(Objects.requireNonNull(iconCode, "iconCode must not be null"), DEFAULT_ICON_SIZE);
    }
}
