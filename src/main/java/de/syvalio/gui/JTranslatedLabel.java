package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;

import javax.swing.JLabel;

/**
 * A label that shows the translation of a key.
 */
public class JTranslatedLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param key translation key of the text
	 */
	public JTranslatedLabel(String key) {
		super(Translator.translate(key));
	}
}
