package de.syvalio.post.data;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.Identifiable;

/**
 * Classes for classifying an exposition with respect to the mould growth index.
 *
 */
public interface ExpositionClass extends Identifiable,Translatable {

	/**
	 * Mould growth index below which a signalisation by {@code SignalLight.Status.GREEN} takes place.
	 */
	double l1();

	/**
	 * Mould growth index from which on a signalisation by {@code SignalLight.Status.RED} takes place.
	 */
	double l2();
	
	String tooltip();
	
	/**
	 * Shared key for the heading of the limit values; translation() resolves it through Translator
	 * for the current language.
	 */
	static String translationKey () {
		return "signal.limits";
	}
	
	static String translation() {
		return Translator.translate(translationKey());
	}
}
