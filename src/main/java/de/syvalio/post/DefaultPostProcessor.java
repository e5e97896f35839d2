package de.syvalio.post;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.gui.DefaultMain;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.gui.util.GuiUtil;
import de.syvalio.post.util.SingleInstance.SIFileLock;
import de.syvalio.util.WufiIni;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base for a Swing post-processor. It either runs a headless automatic export that always
 * ends the JVM, or starts a single-instance GUI. Subclasses supply the frame, the export, the
 * translation bundle and the allowed locales.
 */
public abstract class DefaultPostProcessor extends SIFileLock implements PostProcessor {

	private static final Logger logger = LoggerFactory.getLogger(DefaultPostProcessor.class);

	private DefaultMain<?, ?> main;

	protected DefaultPostProcessor(Config config, DefaultVersion version, String[] args) {
		super(config);
		// Registers this object as the receiver of newActivation calls for its lock.
		addSingleInstanceListener(this);

		JFrame.setDefaultLookAndFeelDecorated(false);

		logger.info("starting {} {}", version.name(), version.fullVersion());
		logger.debug("with arguments {}", Arrays.toString(args));

		// Language and font are set up before any frame or dialog exists, so every translated text
		// uses the chosen locale.
		final DefaultCmdLineParser parser = DefaultCmdLineParser.parse(args);

		// init localization
		initLocaleAndFont(parser.language(), parser.font());

		// Exit codes are 2 without a parameter file, 3 without a climate file, 4 on IOException, 5
		// when export returns false and 0 on success. Only the first remaining argument is used as
		// the climate file.
		if (parser.automaticExport()) {
			File parameter = parser.parameterFile();
			List<File> remainingArgsAsFiles = parser.getRemainingArgsAsFiles();
			if (parameter == null || !parameter.exists()) {
				logger.error("set the parameter file for an automatic export");
				System.err.println(
						"no valid parameter file specified!\nUse --parameters PATH_TO_PARAMETER_FILE_WITH_EXTENSION");
				System.exit(2);
			} else if (remainingArgsAsFiles.isEmpty()) {
				logger.error("no climate file provided to import");
				System.err.println("you have to provide the climate file as a separate argument!");
				System.exit(3);
			}

			// System.exit does not return, so here the parameter file exists and at least one
			// climate file was given.
			try {
				// perform export according to parameter
				File exportFile = parser.exportFile();
				boolean exportSucceeded = this.export(parameter, remainingArgsAsFiles.get(0), exportFile);
				System.out.println((exportSucceeded ? "Successfully exported" : "Failed to export") + " to '"
						+ exportFile + "'.");
				System.exit(exportSucceeded ? 0 : 5);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				System.exit(4);
			}
		} else {
			System.err.println("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " Example Research Lab");
			// initialize File lock instance
			final File lockFile = new File(config.getConfigHome(), config.getLockFileName() + ".lck");
			// Unless the parser's noMutex flag is set, start-up stops with exit code 1 when
			// isRunning reports another instance.
			if (!parser.noMutex() && isRunning(args, lockFile)) {
				logger.warn("already running");
				System.exit(1);
			}
			// Both files are removed on normal JVM exit. A SecurityException is only logged, so
			// start-up continues without that cleanup.
			try {
				argFile.deleteOnExit();
				lockFile.deleteOnExit();
			} catch (SecurityException e) {
				logger.error(e.getMessage(), e);
			}
			// initialize Main frame
			initUIManager();
			// The frame is built on the EDT, and main stays null until this task has run.
			SwingUtilities.invokeLater(() -> {
				main = main();
				JOptionPane.setRootFrame(main);
				main.setTitle(version.getTitle());
				main.setPreferredSize(preferredSize());
				main.pack();
				main.setLocationRelativeTo(null);
				main.setVisible(true);
				// load files given as command line parameters
				newActivation(args);
			});
			// Title changes may arrive on any thread, so setTitle is moved onto the EDT.
			version.titleProperty().addListener((observable, oldValue, newValue) -> SwingUtilities
					.invokeLater(() -> main.setTitle(newValue)));
		}
	}

	/**
	 * The system look and feel is applied only when the swing.defaultlaf property is unset. Any
	 * failure keeps the current look and feel.
	 */
	private static void initUIManager() {
		// search for the default look and feel property and don't override it with the
		// system look and feel if set
		try {
			String s = System.getProperty("swing.defaultlaf");
			if (s == null) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
		} catch (Exception e) {
			// we just use the default look and feel then
		}

		// Deactivate paint value and replace HelpContentViewerUI
		UIManager.put("Slider.paintValue", Boolean.FALSE);
		UIDefaults table = UIManager.getDefaults();
		// putDefaults takes alternating key/value pairs: a UI class ID followed by the
		// implementation class name.
		final Object[] uiDefaults = { "HelpContentViewerUI", "de.syvalio.post.util.help.MyHelpContentViewerUI" };
		table.putDefaults(uiDefaults);
	}

	private void initLocaleAndFont(String language, String font) {
		final Locale locale = initLocale(language);
		updateFontForLocale(locale, font);
	}

	@NotNull
	private Locale initLocale(String language) {
		final Locale locale = getLocale(language);
		final String translationBundleName = translationBundle().getPackage().getName();
		final String translationGui = translationBundleName + ".gui";
		Translator.initTranslator(translationGui, locale);
		return locale;
	}

	/**
	 * Order of choice: the command-line language, then the language from WufiIni, then an allowed
	 * locale with that language, else English.
	 */
	private Locale getLocale(String l) {
		Locale locale = GuiUtil.getLocale(l);
		if (locale == null) {
			locale = WufiIni.language().locale();
		}
		return getAllowedLocale(locale);
	}

	/**
	 * Updates the default font name of {@link Config} with the name of the given font
	 * 
	 * @param locale to check if the language is not a special charset
	 * @param font   font name given on the command line, may be empty
	 */
	private static void updateFontForLocale(final Locale locale, String font) {
		// A non-empty font name always replaces the default font and enables it.
		if (!font.isEmpty()) {
			Config.setDefaultFontName(font);
			Config.setFontEnabled(true);
		} else {
			// we have no special font set
			// so, check if this locale is already covered by a default font
			Set<String> stdFontSet = Stream.of(Locale.ENGLISH, Locale.GERMAN, Locale.ITALIAN).map(Locale::getLanguage)
					.collect(Collectors.toSet());
			// the font is enabled only for languages outside stdFontSet,
			// and only if the locale and usedLocale are equal
			Config.setFontEnabled(!stdFontSet.contains(locale.getLanguage())
					&& locale.getLanguage().equals(Translator.usedLocale().getLanguage()));
		}
		// The font is applied only when an installed family name contains the decoded name.
		// Otherwise the Swing fonts stay unchanged.
		if (Config.isFontEnabled()) {
			// calculate font
			Font decFont = Font.decode(Config.getDefaultFontName());
			String searchFont = decFont.getName();
			String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			Arrays.stream(fonts).filter(f -> f.contains(searchFont)).findFirst().ifPresent(s -> GuiUtil.setFont(decFont));
		}
	}

	/**
	 * Matches on the language code only, so de_AT yields the allowed locale whose language is
	 * "de". Country and variant are dropped.
	 */
	private Locale getAllowedLocale(Locale locale) {
		final String language = locale.getLanguage();
		return getAllowedLocales().stream().filter(l -> l.getLanguage().equals(language)).findFirst()
				.orElse(Locale.ENGLISH);
	}

	/**
	 * Locales with a translation. Only their language codes are compared.
	 */
	protected abstract Collection<Locale> getAllowedLocales();

	@Override
	public Dimension preferredSize() {
		// Initial frame size, applied before pack().
		return new Dimension(840, 620);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			removeSingleInstanceListener(this);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		super.finalize();
	}

	@Override
	public void newActivation(final String[] params) {
		logger.debug("new activation {}", params);
		try {
			final DefaultCmdLineParser parser = DefaultCmdLineParser.parse(params);
			parser.getRemainingArgsAsFiles().forEach(main::load);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		int state = main.getExtendedState();

		// minimize first, so that restoring the state brings the window to the front
		if ((state & JFrame.ICONIFIED) != JFrame.ICONIFIED) {
			main.setExtendedState(JFrame.ICONIFIED);
		}

		// restore the previous state without minimization
		state &= ~JFrame.ICONIFIED;
		main.setExtendedState(state);

		// Bring the window to the front.
		main.toFront();
		main.repaint();
		logger.debug("new activation finished");
	}
}
