package de.syvalio.gui.translation;

import de.syvalio.unit.UnitSystem;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates keys into texts of the chosen language. The main bundle set by
 * {@link #initTranslator(String, Locale)} is searched first, then the bundles added by
 * {@link #addResourceBundle(String)} in the order they were added. A key that no bundle holds
 * translates to itself.
 */
public final class Translator {

	private static final Logger logger = LoggerFactory.getLogger(Translator.class);

	/** Falls back from the asked locale to the base bundle only, not to the system's locale. */
	private static final ResourceBundle.Control CONTROL = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

	private static String mainBundleName;
	private static final List<String> addedBundleNames = new ArrayList<>();
	private static Locale locale = Locale.getDefault();

	/** The main bundle, or null where it is not set or not found. */
	private static volatile ResourceBundle mainBundle;
	/** The bundles in search order; replaced as a whole, never changed. */
	private static volatile List<ResourceBundle> bundles = List.of();
	private static volatile boolean unescapeHtml;

	private Translator() {
	}

	/**
	 * Sets the main bundle and the locale, and loads all bundles for that locale.
	 *
	 * @param bundle base name of the main bundle, e.g. {@code de.syvalio.post.gui.translation.gui}
	 * @param locale the wanted language
	 */
	public static synchronized void initTranslator(String bundle, Locale locale) {
		mainBundleName = bundle;
		Translator.locale = locale == null ? Locale.getDefault() : locale;
		reload();
	}

	/**
	 * Adds a bundle that is searched after the main one and the bundles added before.
	 *
	 * @param bundle base name of the bundle
	 */
	public static synchronized void addResourceBundle(String bundle) {
		if (!addedBundleNames.contains(bundle)) {
			addedBundleNames.add(bundle);
			reload();
		}
	}

	/**
	 * @param on whether HTML entities in translations (such as {@code &auml;}) are unescaped
	 */
	public static void unescapeHtml(boolean on) {
		unescapeHtml = on;
	}

	/**
	 * @return the locale of the translation actually found for the main bundle; English where the
	 *         base bundle is used or no main bundle is loaded
	 */
	public static Locale usedLocale() {
		ResourceBundle main = mainBundle;
		if (main == null || main.getLocale() == null || main.getLocale().getLanguage().isEmpty()) {
			return Locale.ENGLISH;
		}
		return main.getLocale();
	}

	/**
	 * @return the unit system in which quantities are given
	 */
	public static UnitSystem unit() {
		return UnitSystem.SI;
	}

	/**
	 * @param key translation key
	 * @return the translation from the first bundle that holds the key, else the key itself
	 */
	public static String translate(String key) {
		if (key == null) {
			return null;
		}
		for (ResourceBundle bundle : bundles) {
			if (bundle.containsKey(key)) {
				String text = bundle.getString(key);
				return unescapeHtml ? unescape(text) : text;
			}
		}
		return key;
	}

	/**
	 * @param key  key of a format in the style of {@link String#format(String, Object...)}
	 * @param args the arguments of the format
	 * @return the formatted translation
	 */
	public static String translate(String key, Object... args) {
		String text = translate(key);
		try {
			return String.format(usedLocale(), text, args);
		} catch (IllegalFormatException e) {
			logger.warn("translation of {} does not fit its arguments: {}", key, e.getMessage());
			return text;
		}
	}

	/**
	 * @param translatable what to translate
	 * @return its translation
	 */
	public static String translate(Translatable translatable) {
		return translatable.translate();
	}

	/**
	 * @param key a key with its format arguments
	 * @return the formatted translation
	 */
	public static String translate(FormattedTranslationKey key) {
		return key.translate();
	}

	@SuppressWarnings("deprecation")
	private static String unescape(String text) {
		return StringEscapeUtils.unescapeHtml4(text);
	}

	private static void reload() {
		List<ResourceBundle> loaded = new ArrayList<>();
		ResourceBundle main = mainBundleName == null ? null : load(mainBundleName);
		if (main != null) {
			loaded.add(main);
		}
		for (String name : addedBundleNames) {
			ResourceBundle bundle = load(name);
			if (bundle != null) {
				loaded.add(bundle);
			}
		}
		mainBundle = main;
		bundles = List.copyOf(loaded);
	}

	private static ResourceBundle load(String name) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = Translator.class.getClassLoader();
		}
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(name, locale, loader, CONTROL);
			logger.debug("loaded bundle {} for {} as {}", name, locale, bundle.getLocale());
			return bundle;
		} catch (MissingResourceException e) {
			logger.warn("translation bundle {} not found for {}", name, locale);
			return null;
		}
	}
}
