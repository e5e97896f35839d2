package de.syvalio.post.mould;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.gui.DefaultAbout;
import de.syvalio.post.gui.DefaultVersion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The about window of Mould Index: name, version, authors and the links to the log file and folder.
 */
public class MouldAbout extends DefaultAbout {

	private static final long serialVersionUID = -4526209811752092645L;

	/**
	 * Creates the about window.
	 *
	 * @param version the program's version
	 */
	public MouldAbout(DefaultVersion version) {
		super(version);
	}

	/**
	 * @return a plain light background of the window's size
	 */
	@Override
	protected ImageIcon getIcon() {
		BufferedImage image = new BufferedImage(460, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(234, 255, 217));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return new ImageIcon(image);
	}

	@Override
	public String getAuthors() {
		return Translator.translate("mould.authors");
	}
}
