/*
 * Starts Mould Index and runs its export without a window. main creates the config, adds a log
 * file handler, then hands config, version and arguments to the base post processor. export reads
 * the first case of a project file with JAXB and the climate of a text file, computes the mould
 * growth index through MouldData, and writes it through MouldResultsPane. It returns false when
 * the case or the climate cannot be read.
 */
package de.syvalio.post.mould;

import de.syvalio.post.Config;
import de.syvalio.post.DefaultPostProcessor;
import de.syvalio.post.gui.DefaultMain;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.util.FindPath;
import de.syvalio.post.util.IniFile;
import de.syvalio.post.util.TextFileInterpreter;
import de.syvalio.post.util.TextFileScanner;
import de.syvalio.types.wufi1d.PostProjectType;

import java.awt.Color;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mould Index: computes the mould growth index of the climate at building surfaces.
 */
public class MouldPostProcessor extends DefaultPostProcessor {

	private static final Logger logger = LoggerFactory.getLogger(MouldPostProcessor.class);

	/**
	 * Starts Mould Index.
	 *
	 * @param args files to open and options, see {@link de.syvalio.post.DefaultCmdLineParser}
	 */
	public static void main(String[] args) {
		// The config must exist first: its constructor makes it the instance that
		// Config.getInstance returns, which MouldData and the panes read.
		Config config = new MouldConfig();
		initLog(config);
		new MouldPostProcessor(config, new MouldVersion(), args);
	}

	/**
	 * Writes the log into the log file that the about dialog links to.
	 */
	private static void initLog(Config config) {
		try {
			// The handler appends to the existing log and goes on the root java.util.logging
			// logger; when it cannot be opened, the error is only logged and the program still
			// starts.
			FileHandler handler = new FileHandler(FindPath.getLogPath().resolve(config.getProjectLogFileName()).toString(), true);
			handler.setFormatter(new SimpleFormatter());
			java.util.logging.Logger.getLogger("").addHandler(handler);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	protected MouldPostProcessor(Config config, DefaultVersion version, String[] args) {
		super(config, version, args);
	}

	@Override
	public DefaultMain<MouldData, MouldCaseType> main() {
		return new MouldMain(new IniFile());
	}

	@Override
	public boolean export(@Nullable File parameter, File climateFile, File exportFile) throws IOException {
		MouldCaseType caseType;
		try {
			// A root of another type fails the cast, and a project without cases fails the get(0);
			// each of these returns false.
			JAXBContext context = JAXBContext.newInstance(MouldProjectType.class, MouldCaseType.class);
			PostProjectType project = (PostProjectType) context.createUnmarshaller().unmarshal(parameter);
			caseType = new MouldCaseType(project.getCases().getCase().get(0));
		} catch (JAXBException | ClassCastException | IndexOutOfBoundsException | IllegalArgumentException e) {
			logger.error("no case in the parameter file {}", parameter, e);
			return false;
		}
		TextFileInterpreter climate = new TextFileInterpreter(new TextFileScanner(climateFile));
		if (!climate.isDetected()) {
			logger.error("no climate data in {}", climateFile);
			return false;
		}
		caseType.setData(null);
		MouldData data = new MouldData(caseType);
		// Setting the items fires the listener that MouldData put on them, so the index is
		// computed here, before the export.
		data.setClimateData(climate.getData());
		// The file gets a UTF-8 byte order mark and then the case's results, separated by
		// semicolons.
		new MouldResultsPane(data, Color.BLACK).export(exportFile);
		return true;
	}

	@Override
	public Class<?> translationBundle() {
		return MouldPostProcessor.class;
	}

	@Override
	protected Collection<Locale> getAllowedLocales() {
		return List.of(Locale.ENGLISH, Locale.GERMAN);
	}
}
