package de.syvalio.gui;

import javax.swing.JLabel;

/**
 * A label that renders HTML text (such as line breaks written as {@code <br>}) in its font and
 * foreground colour.
 */
public class HTMLLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param html the HTML body to show; an enclosing {@code <html>} tag is added where missing
	 */
	public HTMLLabel(String html) {
		super(html.regionMatches(true, 0, "<html>", 0, 6) ? html : "<html>" + html + "</html>");
	}
}
