/*
 * Declares what a postprocessor supplies: its main window, a file export, a class whose package
 * locates the translations, and a preferred window size.
 */
package de.syvalio.post;

import de.syvalio.post.gui.DefaultMain;
import de.syvalio.post.util.SingleInstanceListener;
import de.syvalio.types.wufi1d.CaseType;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface PostProcessor extends SingleInstanceListener {

	DefaultMain<? extends PostData, ? extends CaseType> main();

	/**
	 * Returns whether the export succeeded; the parameter file may be null.
	 */
	boolean export(@Nullable File parameter, File climateFile, File exportFile) throws IOException;

	Class<?> translationBundle();

	Dimension preferredSize();


}
