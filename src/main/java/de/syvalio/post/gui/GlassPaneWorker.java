/*
 * SwingWorker that shows the given glass pane with a wait cursor as soon as it is built, and hides
 * it again when done.
 */
package de.syvalio.post.gui;

import de.syvalio.post.gui.util.GuiUtil;

import java.awt.Component;

import javax.swing.SwingWorker;

abstract class GlassPaneWorker<WT> extends SwingWorker<WT, Void> {
	private final Component glassPane;

	protected GlassPaneWorker(Component glassPane) {
		this.glassPane = glassPane;
		GuiUtil.setWaitCursor(glassPane);
		glassPane.setVisible(true);
	}

	@Override
	protected final void done() {
		// The cleanup runs even if customDone throws.
		try {
			customDone();
		} finally {
			GuiUtil.setDefaultCursor(glassPane);
			glassPane.setVisible(false);
		}
	}
	
	protected void customDone() {
	}
}
