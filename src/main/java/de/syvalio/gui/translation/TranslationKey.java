package de.syvalio.gui.translation;

/**
 * A {@link Translatable} for one translation key.
 */
public class TranslationKey implements Translatable {

	private final String key;

	/**
	 * @param key the key to look up in the translation bundles
	 */
	public TranslationKey(String key) {
		this.key = key;
	}

	/**
	 * @return the translation of the key, the key itself where no bundle holds it
	 */
	@Override
	public String translate() {
		return Translator.translate(key);
	}

	/**
	 * @return the key
	 */
	@Override
	public String toString() {
		return key;
	}
}
