/*
 * JPanel base for input forms that defaults to a BorderLayout with two-pixel gaps.
 */
package de.syvalio.post.gui;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class InputDialog extends JPanel {

	public InputDialog() {
		this(new BorderLayout(2,2));
	}

	public InputDialog(LayoutManager layout) {
		super(layout);
	}

}
