/*
 * Callback that receives a new Container whenever the content changes.
 */
package de.syvalio.post.gui.listener;

import java.awt.Container;

public interface CaseSelectionListener {

	void contentChanged(Container newContent);
}
