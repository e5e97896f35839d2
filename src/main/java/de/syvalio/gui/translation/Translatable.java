package de.syvalio.gui.translation;

/**
 * Something that can be shown to the user in the current language.
 */
public interface Translatable {

	/**
	 * @return the text in the language of the {@link Translator}
	 */
	String translate();
}
