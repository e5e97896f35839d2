/*
 * Base Swing action whose name is a translated key, with an icon loaded from "res/<key>16.png"
 * when that resource exists; subclasses supply actionPerformed.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.translation.Translator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class MenuAction extends AbstractAction {

	private static final long serialVersionUID = -2007108232362369615L;

	public MenuAction (String translationKey) {
		this (translationKey, false);
	}
	public MenuAction (String translationKey, boolean setMnemonic) {
		this (Translator.translate(translationKey), ImageLoader.loadIcon("res/" + translationKey + "16.png"), setMnemonic);
	}

	public MenuAction (String name, Icon icon, boolean setMnemonic) {
		super(name, icon);
		if (setMnemonic) {
			// The upper-cased first letter serves as the key code, so "Open" gives 'O', which
			// equals KeyEvent.VK_O.
			int mnemonic = name.toUpperCase().charAt(0);
			putValue(Action.MNEMONIC_KEY, mnemonic);
		}
	}

	public MenuAction(String translationKey, Icon icon) {
		super(Translator.translate(translationKey), icon);
	}

	public void setMnemonic(int mnemonic) {
		putValue(Action.MNEMONIC_KEY, mnemonic);
	}

	public void setAccelerator(KeyStroke accelerator) {
		// A null accelerator leaves any existing one in place.
		if (accelerator != null) {
			putValue(Action.ACCELERATOR_KEY, accelerator);
		}
	}
}
