package de.syvalio.post.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultVersion {
	
	private static final Logger logger = LoggerFactory.getLogger(DefaultVersion.class);
	
	private static final String MISSING_VERSION_STRING = "Version not found";

	private final String fullVersion;
	
	private final String majorMinorVersion;
	
	private final String name;

	/**
	 * Shown by default, so getTitle() starts with name, a space and majorMinorVersion.
	 */
	private final BooleanProperty showVersion = new SimpleBooleanProperty(true);
	
	private final StringBinding title;

	protected DefaultVersion(String name, Class<? extends DefaultVersion> versionClass) {
		this.name = name;
		Properties prop = new Properties();
		// The resource name is resolved relative to the package of versionClass. A read error is
		// logged, and a version that was not loaded falls back to MISSING_VERSION_STRING.
		try (InputStream in = versionClass.getResourceAsStream("version.properties")) {
			// A missing resource falls back to MISSING_VERSION_STRING
			if (in != null) {
				prop.load(in);
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		String fullVersion = prop.getProperty("version", MISSING_VERSION_STRING);
		if (MISSING_VERSION_STRING.equals(fullVersion)) {
			majorMinorVersion = MISSING_VERSION_STRING;
		} else {
			// This finds the index of the second dot. "1.2.3" gives 3, so majorMinorVersion is
			// "1.2". "1.2" gives -1 and fullVersion becomes "1.2.0". "1" also gives -1 and becomes
			// "1.0".
			int endIndex = fullVersion.indexOf('.', fullVersion.indexOf('.')+1);
			if (endIndex == -1) { // Only major and minor version is given
				this.majorMinorVersion = fullVersion;
				fullVersion += ".0";
			} else {
				this.majorMinorVersion = fullVersion.substring(0, endIndex);
			}
		}
		this.fullVersion = fullVersion;
		// The title follows showVersion, while name and majorMinorVersion stay fixed after
		// construction.
		title = Bindings.when(showVersion).then(name + " " + majorMinorVersion).otherwise(name);
	}

	public final boolean getShowVersion() {
		return showVersion.get();
	}

	/**
	 * Defines whether the return value of {@code #getTitle()} returned starting with {@code name()}
	 * is followed by a space and {@code #majorMinorVersion()} or not.
	 *
	 * @return The flag.
	 */
	public final BooleanProperty showVersionProperty() {
		return showVersion;
	}

	public final void setShowVersion(boolean showVersion) {
		this.showVersion.set(showVersion);
	}

	/**
	 * Provides the application version as [Major_Version].[Minor_Version].[Patch_Version]
	 *
	 * @return version String.
	 */
	public String fullVersion() {
		return fullVersion;
	}

	/**
	 * for the Frame title.
	 *
	 * @return version String with only one major and minor version digit.
	 */
	public String majorMinorVersion() {
		return majorMinorVersion;
	}
	
	/**
	 * Provides the application name.
	 *
	 * @return name String.
	 */
	public String name() {
		return name;
	}

	/**
	 * Provides the application Frame title constructed of this application's name and the major.minor
	 * version number. Dependent on "showVersionProperty".
	 *
	 * @return Concatenated title and version String.
	 */
	public String getTitle() {
		return title.get();
	}

	public StringBinding titleProperty() {
		return title;
	}
}
