package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button that shows its colour and lets the user pick another one with a
 * {@link JColorChooser}. The colour is the button's background; a change made by
 * {@link #setColor(Color)} or by the user fires the bound property {@value #COLOR_PROPERTY}.
 */
public class JColorButton extends JButton {

	private static final long serialVersionUID = 1L;

	/** Name of the bound property of the colour. */
	public static final String COLOR_PROPERTY = "color";

	/** Gap between the button's edge and the colour painted inside. */
	private static final int GAP = 3;

	/**
	 * Creates a button in the default background colour.
	 */
	public JColorButton() {
		addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(this, Translator.translate("color"), getColor());
			if (chosen != null) {
				setColor(chosen);
			}
		});
	}

	/**
	 * @return the colour shown
	 */
	public Color getColor() {
		return getBackground();
	}

	/**
	 * Shows the colour and fires {@value #COLOR_PROPERTY} when it changed.
	 *
	 * @param color the new colour
	 */
	public void setColor(Color color) {
		Color old = getColor();
		setBackground(color);
		firePropertyChange(COLOR_PROPERTY, old, color);
	}

	/**
	 * Paints the button and, inside it, its colour (look and feels that ignore the background
	 * of buttons still show it).
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color color = getColor();
		if (color != null) {
			g.setColor(color);
			g.fillRect(GAP, GAP, getWidth() - 2 * GAP, getHeight() - 2 * GAP);
		}
	}
}
