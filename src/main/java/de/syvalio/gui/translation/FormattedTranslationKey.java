package de.syvalio.gui.translation;

import java.util.Arrays;

/**
 * A {@link Translatable} whose translation is a format (see {@link String#format(String, Object...)})
 * filled with the given arguments.
 */
public class FormattedTranslationKey implements Translatable {

	private final String key;
	private final Object[] args;

	/**
	 * @param key  the key of the format in the translation bundles
	 * @param args the arguments of the format
	 */
	public FormattedTranslationKey(String key, Object... args) {
		this.key = key;
		this.args = args == null ? new Object[0] : args.clone();
	}

	/**
	 * @return the formatted translation
	 */
	@Override
	public String translate() {
		return Translator.translate(key, args);
	}

	/**
	 * @return the key and the arguments
	 */
	@Override
	public String toString() {
		return key + Arrays.toString(args);
	}
}
