/*
 * Callbacks that Config invokes on every registered listener when a setting changes, each passing
 * the new axis code, directory, value or flag.
 */
package de.syvalio.post;

import java.io.File;

public interface ConfigListener {

	void defaultAxisSchemeChanged(int usedAxis);

	void defaultUserHomeChanged(File userHome);

	void defaultInteriourL1Changed(Number l1);

	void defaultL1Changed(Number l1);

	void defaultInteriourL2Changed(Number l2);

	void defaultL2Changed(Number l2);

	void showSystemInformation(boolean enable);

}
