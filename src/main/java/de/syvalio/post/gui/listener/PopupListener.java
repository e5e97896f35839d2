package de.syvalio.post.gui.listener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu when the platform's popup trigger happens on a component. Every popup menu shown
 * by such a listener is kept in {@link #allPopups}, so that a change of the look and feel can update
 * menus that are not part of a window's component tree.
 */
public class PopupListener extends MouseAdapter {

	/** The popup menus of all popup listeners. */
	public static final List<JPopupMenu> allPopups = new CopyOnWriteArrayList<>();

	private final JPopupMenu popup;

	/**
	 * @param popup the menu to show on the popup trigger
	 */
	public PopupListener(JPopupMenu popup) {
		this.popup = popup;
		allPopups.add(popup);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
