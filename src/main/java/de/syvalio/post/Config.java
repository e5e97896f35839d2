/*
 * Holds the user settings in a Properties map that is saved as an XML file in a per-user config
 * directory, and tells registered ConfigListener objects when a setting changes. Subclasses supply
 * the file names, the extensions and the sub-directory, and getInstance only returns the static
 * instance once something has assigned it. The constructor resolves the directories, loads the
 * file, restores the recent-project list and seeds the observable axis property. Each setter then
 * writes into p, calls storeConfig (which writes only while autoSave is on) and fires the matching
 * listener method. Numbers are stored with the US format and displayed with the locale format.
 */
package de.syvalio.post;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.util.RecentCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Config {

	/**
	 * Axis scheme codes stored under "InitialAxis"; the getters and setUsedAxis accept any value
	 * from 0 to 3.
	 */
	public final static int QUARTER_AXIS = 1;
	public final static int MONTH_AXIS = 2;
	public final static int DEFAULT_AXIS = 0;

	protected final static Logger logger = LoggerFactory.getLogger(Config.class);

	public final static Locale SYSTEM_LOCALE = Locale.getDefault();
	/**
	 * Values go into p through USFormat, so the file reads the same in every locale, and
	 * LocalFormat turns them into display strings. Both round HALF_UP to at most 10 fraction
	 * digits and drop trailing zeros, e.g. 1/3 becomes "0.3333333333" and 2.0 becomes "2".
	 */
	protected final NumberFormat LocalFormat;
	protected final NumberFormat USFormat;

	/**
	 * Not assigned anywhere in this class; getInstance throws IllegalStateException until it is
	 * set.
	 */
	protected static Config instance = null;

	/**
	 * A ConcurrentLinkedQueue lets listeners be added or removed while a fire loop iterates over
	 * it, without a ConcurrentModificationException.
	 */
	protected final Collection<ConfigListener> messageListeners = new ConcurrentLinkedQueue<ConfigListener>();
	protected final String os = System.getProperty("os.name").toLowerCase();
	/**
	 * Guards the lazy creation of projectFileFilter.
	 */
	private final Object lock = new Object();

	private FileFilter projectFileFilter;
	private File configHome;
	private File userHome;
	/**
	 * Static, so the font choice is shared by all Config objects and is never written to p.
	 */
	private static String defaultFontName = "Arial Unicode MS";
	private static boolean fontEnabled = false;

	/**
	 * In-memory copy of the settings file; every getter reads from it and storeConfig writes the
	 * whole map back.
	 */
	protected Properties p = new Properties();

	/**
	 * While false, storeConfig writes nothing, and setUserHome also skips telling its listeners.
	 */
	private boolean autoSave = true;

	public final static String NEWLINE = System.getProperty("line.separator");

	public abstract String getLockFileName();

	public static Config getInstance() {
		if (instance == null)
			throw new IllegalStateException("Config not initialized");
		return instance;
	}

	public File getMyDocuments() {
		JFileChooser chooser = new JFileChooser();
		FileSystemView view = chooser.getFileSystemView();
		return view.getDefaultDirectory();
	}

	/**
	 * Called from the constructor before any subclass constructor body has run, so an override
	 * must not depend on subclass instance fields.
	 */
	protected abstract String getConfigSubDir();

	protected abstract String getConfigRoot();

	protected abstract String getConfigFileName();

	protected Config() {
		IconFontSwing.register(FontAwesome.getIconFont());
		Translator.unescapeHtml(true);
		Translator.addResourceBundle("de.syvalio.post.gui.translation.gui");
		USFormat = DecimalFormat.getInstance(Locale.US);
		USFormat.setRoundingMode(RoundingMode.HALF_UP);
		USFormat.setMaximumFractionDigits(10);
		USFormat.setMinimumFractionDigits(0);
		LocalFormat = DecimalFormat.getInstance();
		LocalFormat.setRoundingMode(RoundingMode.HALF_UP);
		LocalFormat.setMaximumFractionDigits(10);
		LocalFormat.setMinimumFractionDigits(0);

		// On non-Windows systems both directories start at user.home and the config directory
		// becomes its ".WUFI" sub-directory. On Windows the user home becomes the file chooser's
		// default directory, and config goes under APPDATA plus getConfigSubDir().
		userHome = new File(System.getProperty("user.home"));
		configHome = userHome;
		String subdir = ".WUFI";

		if (os.contains("windows")) {
			userHome = getMyDocuments();
			configHome = new File(System.getenv("APPDATA"));
			subdir = getConfigSubDir();
		}

		configHome = new File(configHome.getAbsolutePath() + File.separator + subdir);
		// The directory has to exist before storeConfig opens the settings file for writing.
		configHome.mkdirs();

		// A missing file is not an error. A read failure is logged and construction continues with
		// whatever p holds, so the getters fall back to their built-in defaults.
		try {
			loadConfig();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

		// Reads the keys from recentProjects9 down to recentProjects0 and skips absent ones, so
		// the entry under index 0 is added last. addProject writes the keys back from 0 in the
		// collection's iteration order.
		for (int i = 9; i >= 0; i--) {
			String project = p.getProperty("recentProjects" + i);
			if (project != null)
				recentProjects.add(project);
		}

		// Field initializers such as _initialAxis and recentProjects have already run here, even
		// though they are declared at the end of the class. The listener forwards only real
		// changes, because a JavaFX property fires change listeners only when the new value
		// differs.
		_usedAxis = new ReadOnlyIntegerWrapper(getInitialAxis());
		_usedAxis.addListener((observable, oldValue, newValue) -> {
			fireDefaultAxisChanged(newValue.intValue());
		});
	}

	public File getConfigHome() {
		return configHome;
	}

	public File getUserHome() {
		// A stored "UserHome" entry takes precedence over the directory computed in the
		// constructor.
		String s = p.getProperty("UserHome");
		if (s != null)
			return new File(s);
		return userHome;
	}

	public void setUserHome(File userHome) {
		// The field and p are updated even while autoSave is off; in that case the file is not
		// written and no listener is told.
		this.userHome = userHome;
		p.setProperty("UserHome", userHome.getAbsolutePath());
		if (autoSave) {
			try {
				storeConfig();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			fireDefaultUserHomeChanged(userHome);
		}
	}

	private void fireDefaultUserHomeChanged(File userHome) {
		for (ConfigListener listener : messageListeners) {
			listener.defaultUserHomeChanged(userHome);
		}
	}

	@SuppressWarnings("PMD.CloseResource")
	private void loadConfig() throws IOException {

		File f = new File(configHome.getAbsolutePath() + File.separator + getConfigFileName());
		// When the file does not exist, p stays as it is.
		if (f.exists()) {
			@SuppressWarnings("resource")
			InputStream in = new FileInputStream(f);
			try {
				p.loadFromXML(in);
				in.close();
			} catch (IOException e) {
				// The stream is closed on both paths, and a read failure is rethrown after
				// closing.
				in.close();
				throw e;
			}
		}
	}

	protected void storeConfig() throws IOException {

		if (autoSave) {
			final File file = new File(configHome.getAbsolutePath() + File.separator + getConfigFileName());
			try (OutputStream out = new FileOutputStream(file);) {
				// getConfigRoot() becomes the comment of the XML properties document, and the
				// whole map is rewritten on every call.
				p.storeToXML(out, getConfigRoot(), "UTF-8");
				out.flush();
			}
		}
	}

	public void setInitialAxis(int initialAxis) {
		// The field is set first so that setUsedAxis can fall back to it. The value is then saved
		// and pushed to the observable property, which fires listeners only if the axis actually
		// changes.
		_initialAxis = initialAxis;
		p.setProperty("InitialAxis", USFormat.format(initialAxis));
		try {
			storeConfig();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		setUsedAxis(initialAxis);
	}

	public int getInitialAxis() {
		String defaultAxis = LocalFormat.format(_initialAxis);
		String res = p.getProperty("InitialAxis", defaultAxis);
		try {
			// A stored value that can't be parsed, or that lies outside 0 to 3, yields
			// _initialAxis; e.g. a stored "5" returns 1 while _initialAxis is still QUARTER_AXIS.
			Number n = USFormat.parse(res);
			if (n.intValue() < 0 || n.intValue() > 3)
				return _initialAxis;
			return n.intValue();
		} catch (ParseException e) {
			return _initialAxis;
		}
	}

	/**
	 * Read-only view: only setUsedAxis and setInitialAxis change the value, while callers can
	 * still attach their own listeners.
	 */
	public ReadOnlyIntegerProperty usedAxes() {
		return _usedAxis.getReadOnlyProperty();
	}

	public void setUsedAxis(int usedAxis) {
		// Out-of-range input is replaced by _initialAxis instead of being rejected; e.g.
		// setUsedAxis(7) with _initialAxis 2 sets 2.
		if (usedAxis >= 0 && usedAxis <= 3) {
			_usedAxis.set(usedAxis);
		} else {
			_usedAxis.set(_initialAxis);
		}
	}

	private void fireDefaultAxisChanged(int usedAxis) {
		for (ConfigListener listener : messageListeners) {
			listener.defaultAxisSchemeChanged(usedAxis);
		}
	}

	public int getUsedAxis() {
		int usedAxis = _usedAxis.get();
		// A value of -1 counts as unset and is replaced by the persisted initial axis.
		if (usedAxis == -1)
			usedAxis = getInitialAxis();
		return usedAxis;
	}

	public void setL1_Interiour(Number l1) {
		p.setProperty("L1_Interiour", USFormat.format(l1));
		try {
			// Listeners fire only after storeConfig returns. A write failure leaves the new value
			// in p but unannounced, while with autoSave off storeConfig does nothing and the
			// listeners still fire.
			storeConfig();
			fireDefaultInteriourL1Changed(l1);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void fireDefaultInteriourL1Changed(Number l1) {
		for (ConfigListener listener : messageListeners) {
			listener.defaultInteriourL1Changed(l1);
		}
	}

	public double getL1_InteriourVal() {
		// Falls back to the constant 1 when the key is missing, unparsable or not positive, so "0"
		// or "-2" give 1.0 and "1.5" gives 1.5. NumberFormat.parse reads only the leading number,
		// so "1.5x" also gives 1.5.
		String l1 = LocalFormat.format(L1_Interiour);
		String res = p.getProperty("L1_Interiour", l1);
		try {
			Number n = USFormat.parse(res);
			if (n.doubleValue() <= 0)
				return L1_Interiour;
			return n.doubleValue();
		} catch (ParseException e) {
			return L1_Interiour;
		}
	}

	/**
	 * Display form in the default locale; e.g. 1.5 is shown as "1,5" under a German locale.
	 */
	public String getL1_Interiour() {
		return LocalFormat.format(getL1_InteriourVal());
	}

	public void setL1(Number l1) {
		p.setProperty("L1", USFormat.format(l1));
		try {
			storeConfig();
			fireDefaultL1Changed(l1);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void fireDefaultL1Changed(Number l1) {
		for (ConfigListener listener : messageListeners) {
			listener.defaultL1Changed(l1);
		}
	}

	public double getL1Val() {
		// Same fallback rule as getL1_InteriourVal, with the constant 2 as default.
		String l1 = LocalFormat.format(L1);
		String res = p.getProperty("L1", l1);
		try {
			Number n = USFormat.parse(res);
			if (n.doubleValue() <= 0)
				return L1;
			return n.doubleValue();
		} catch (ParseException e) {
			return L1;
		}
	}

	public String getL1() {
		return LocalFormat.format(getL1Val());
	}

	public void setL2(Number l2) {
		p.setProperty("L2", USFormat.format(l2));
		try {
			storeConfig();
			fireDefaultL2Changed(l2);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void fireDefaultInteriourL2Changed(Number l2) {
		for (ConfigListener listener : messageListeners) {
			listener.defaultInteriourL2Changed(l2);
		}
	}

	public String getL2() {
		return LocalFormat.format(getL2Val());
	}

	public double getL2Val() {
		// Same fallback rule as getL1_InteriourVal, with the constant 3 as default.
		String l2 = LocalFormat.format(L2);
		String res = p.getProperty("L2", l2);
		try {
			Number n = USFormat.parse(res);
			if (n.doubleValue() <= 0)
				return L2;
			return n.doubleValue();
		} catch (ParseException e) {
			return L2;
		}
	}

	public void setL2_Interiour(Number l2) {
		p.setProperty("L2_Interiour", USFormat.format(l2));
		try {
			storeConfig();
			fireDefaultInteriourL2Changed(l2);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void fireDefaultL2Changed(Number l2) {
		for (ConfigListener listener : messageListeners) {
			listener.defaultL2Changed(l2);
		}
	}

	public String getL2_Interiour() {
		return LocalFormat.format(getL2_InteriourVal());
	}

	public double getL2_InteriourVal() {
		// Same fallback rule as getL1_InteriourVal, with the constant 2 as default.
		String l2 = LocalFormat.format(L2_Interiour);
		String res = p.getProperty("L2_Interiour", l2);
		try {
			Number n = USFormat.parse(res);
			if (n.doubleValue() <= 0)
				return L2_Interiour;
			return n.doubleValue();
		} catch (ParseException e) {
			return L2_Interiour;
		}
	}

	public FileFilter getProjectFileFilter(final String title) {
		// The filter is built once under lock and then cached, so its description keeps the title
		// from the first call. accept lets every directory through so the chooser can navigate. It
		// compares the lower-cased path against both extensions read from the static instance
		// rather than this object, so the extensions must be lower case to ever match.
		synchronized (lock) {
			if (projectFileFilter == null) {
				projectFileFilter = new FileFilter() {
					@Override
					public boolean accept(File f) {
						if (f == null)
							return false;
						if (f.isDirectory())
							return true;
						String filePath = f.getPath().toLowerCase(Locale.US);
						return !filePath.isEmpty()
								&& (filePath.endsWith(instance.getProjectFileExtension()) || filePath.endsWith(instance.getProjectFileXMLExtension()));
					}

					@Override
					public String getDescription() {
						return String.format(Translator.translate("project.file"), title);
					}
				};
			}

			return projectFileFilter;
		}
	}

	public abstract String getProjectFileExtension();

	public abstract String getProjectFileXMLExtension();

	public abstract String getProjectLogFileName();

	public String getLastSaveAsDir() {
		// Null when the key was never stored.
		return p.getProperty("LastSaveAsDir", null);
	}

	public void setLastSaveAsDir(String lastSaveAsDir) {
		// A failed write is ignored without logging, and the value still stays in p.
		p.setProperty("LastSaveAsDir", lastSaveAsDir);
		try {
			storeConfig();
		} catch (IOException e) {
		}
	}

	public String getLastOpenDir() {
		return p.getProperty("LastOpenDir", null);
	}

	public void setLastOpenDir(String lastOpenDir) {
		p.setProperty("LastOpenDir", lastOpenDir);
		try {
			storeConfig();
		} catch (IOException e) {
		}
	}

	public String getLastExportDir() {
		return p.getProperty("LastExportDir", null);
	}

	public void setLastExportDir(String lastExportDir) {
		p.setProperty("LastExportDir", lastExportDir);
		try {
			storeConfig();
		} catch (IOException e) {
		}
	}

	public void setShowSystemInformation(boolean enable) {
		p.setProperty("ShowSystemInformation", String.valueOf(enable));
		try {
			storeConfig();
			fireShowSystemInformation(enable);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void fireShowSystemInformation(boolean enable) {
		for (ConfigListener listener : messageListeners) {
			listener.showSystemInformation(enable);
		}
	}

	public boolean showSystemInformation() {
		// False when the key was never stored.
		return Boolean.parseBoolean(p.getProperty("ShowSystemInformation", "false"));
	}

	public void setAutoSave(boolean b) {
		autoSave = b;
		// Switching autoSave back on writes everything changed while it was off in a single save.
		if (autoSave) {
			try {
				storeConfig();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public static String getDefaultFontName() {
		return defaultFontName;
	}

	public static void setDefaultFontName(String defaultFontName) {
		Config.defaultFontName = defaultFontName;
	}

	public static boolean isFontEnabled() {
		return fontEnabled;
	}

	public static void setFontEnabled(boolean fontEnabled) {
		Config.fontEnabled = fontEnabled;
	}

	public void addProject(String projectPath) {
		// After the add, the keys are renumbered from 0 in the collection's iteration order.
		recentProjects.add(projectPath);
		int i = 0;
		for (String project : recentProjects) {
			p.setProperty("recentProjects" + (i++), project);
		}
		try {
			storeConfig();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public Collection<String> getRecentProjects() {
		// Returns a new list in the collection's iteration order, so changing it does not affect
		// recentProjects.
		List<String> list = new ArrayList<String>(16);
		for (String project : recentProjects) {
			list.add(project);
		}
		return list;
	}

	public void addConfigListener(ConfigListener listener) {
		messageListeners.add(listener);
	}

	public void removeConfigListener(ConfigListener listener) {
		messageListeners.remove(listener);
	}

	/**
	 * Built-in defaults used when a stored length is missing, unparsable or not positive.
	 */
	private static final double L1 = 2;
	private static final double L1_Interiour = 1;
	private static final double L2 = 3;
	private static final double L2_Interiour = 2;
	private int _initialAxis = Config.QUARTER_AXIS;
	private final ReadOnlyIntegerWrapper _usedAxis;
	private final RecentCollection<String> recentProjects = new RecentCollection<String>();

}
