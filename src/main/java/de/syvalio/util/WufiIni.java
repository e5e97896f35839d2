// Stand-in for the settings of a WUFI installation, of which there is none here; see the README.
package de.syvalio.util;

import java.util.Locale;

/**
 * Stand-in for reading the settings of a WUFI installation from its ini file. No WUFI
 * installation is present here, so the settings answer the system's defaults.
 */
public final class WufiIni {

	private WufiIni() {
	}

	/**
	 * The language setting: here the system's locale.
	 *
	 * @return the language setting
	 */
	public static Language language() {
		return new Language(Locale.getDefault());
	}

	/**
	 * A language setting.
	 *
	 * @param locale the locale of the language
	 */
	public record Language(Locale locale) {
	}
}
