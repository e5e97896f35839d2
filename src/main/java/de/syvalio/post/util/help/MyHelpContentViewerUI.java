package de.syvalio.post.util.help;

import java.awt.Desktop;
import java.net.URL;

import javax.help.JHelpContentViewer;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JavaHelp content viewer UI of the program: it behaves as the basic one, except that links to web
 * pages (http, https) open in the desktop's browser, which shows them far better than the help
 * viewer. It is put into the UI defaults as {@code HelpContentViewerUI}.
 */
public class MyHelpContentViewerUI extends BasicContentViewerUI {

	private static final long serialVersionUID = -2526870372361385813L;

	private static final Logger logger = LoggerFactory.getLogger(MyHelpContentViewerUI.class);

	/**
	 * @param viewer the content viewer this UI draws
	 */
	public MyHelpContentViewerUI(JHelpContentViewer viewer) {
		super(viewer);
	}

	/**
	 * Called by Swing's UI manager to make the UI of a content viewer.
	 *
	 * @param component a {@link JHelpContentViewer}
	 * @return its UI
	 */
	public static ComponentUI createUI(JComponent component) {
		return new MyHelpContentViewerUI((JHelpContentViewer) component);
	}

	/**
	 * Opens web links in the desktop's browser; every other link (the help's own pages) is shown in the
	 * viewer, as is a web link when no browser can be started.
	 */
	@Override
	protected void linkActivated(URL u) {
		String protocol = u.getProtocol();
		if (("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) && Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(u.toURI());
				return;
			} catch (Exception e) {
				logger.warn("cannot open {} in the browser: {}", u, e.getMessage());
			}
		}
		super.linkActivated(u);
	}
}
