/*
 * Parses the program arguments with jargs and offers typed accessors for language, font, the
 * NOMUTEX flag, and the parameter and export files used for automatic export. parse is the only
 * way to get an instance: it can first rewrite slash-style switches and then runs the jargs parser
 * once. After that, the accessors only read the stored results.
 */
package de.syvalio.post;

import com.sanityinc.jargs.CmdLineParser;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCmdLineParser {

	private static final Logger logger = LoggerFactory.getLogger(DefaultCmdLineParser.class);

	private final CmdLineParser parser;

	private final CmdLineParser.Option<String> argLan;
	private final CmdLineParser.Option<Boolean> argNoMutex;
	private final CmdLineParser.Option<String> argFont;
	private final CmdLineParser.Option<String> parameters;
	private final CmdLineParser.Option<String> export;

	private DefaultCmdLineParser() {
		parser = new CmdLineParser();
		argLan = parser.addStringOption('L', "language");

		// options that are accepted but not evaluated here
		parser.addStringOption('C', "CaseID");
		parser.addStringOption('A', "Action");
		parser.addStringOption("caseid");
		parser.addStringOption("action");

		argNoMutex = parser.addBooleanOption("NOMUTEX");
		argFont = parser.addStringOption("font");

		// options for automatic export
		parameters = parser.addStringOption('P', "parameters");
		export = parser.addStringOption('E', "export");
	}

	public static DefaultCmdLineParser parse(String[] args) {
		return parse(args, true);
	}

	public static DefaultCmdLineParser parse(String[] args, boolean convertSlash) {
		// Works on a copy, so the caller's array is not changed by the rewrite.
		String[] params = Arrays.copyOf(args, args.length);

		// replace a leading '/' by '-' (single letter) or '--'
		if (convertSlash) {
			for (int i = 0; i < params.length; i++) {
				String param = params[i];
				// Only a token with one leading slash that doesn't name an existing file is
				// converted: "/L" becomes "-L" and "/NOMUTEX" becomes "--NOMUTEX", while
				// "/data/x.txt" keeps its form because of its second slash.
				if (param.startsWith("/") && param.length() > 1 && param.indexOf('/', 1) < 0 && !new File(param).exists()) {
					final String substring = param.substring(1);
					if (param.length() == 2) {
						params[i] = "-" + substring;
					} else {
						params[i] = "--" + substring;
					}
				}
			}
		}

		DefaultCmdLineParser instance = new DefaultCmdLineParser();
		// A parse error is logged and the instance is still returned instead of failing.
		try {
			instance.parser.parse(params);
		} catch (CmdLineParser.OptionException e) {
			logger.error(e.getMessage(), e);
		}

		return instance;
	}

	public String language() {
		// An empty string when the option was not given; font() follows the same rule.
		return parser.getOptionValue(argLan, "");
	}

	public boolean noMutex() {
		return parser.getOptionValue(argNoMutex, false);
	}

	public String font() {
		return parser.getOptionValue(argFont, "");
	}

	private final Map<CmdLineParser.Option<String>, File> fileCache = new HashMap<>();

	@Nullable
	private File file(CmdLineParser.Option<String> option) {
		// HashMap.computeIfAbsent records nothing when the function yields null. An absent option
		// is therefore looked up again on every call, while a present one keeps returning the same
		// File object.
		return fileCache.computeIfAbsent(option, opt -> Optional.ofNullable(parser.getOptionValue(opt))
				.map(File::new)
				.orElse(null));
	}

	@Nullable
	public File exportFile() {
		return file(export);
	}

	@Nullable
	public File parameterFile() {
		return file(parameters);
	}

	public boolean automaticExport() {
		// The export option alone turns on automatic export; the parameter file is not checked
		// here.
		return this.exportFile() != null;
	}

	public String[] getRemainingArgs() {
		return parser.getRemainingArgs();
	}

	public List<File> getRemainingArgsAsFiles() {
		List<File> files;
		String[] remainingArgs = getRemainingArgs();

		if (remainingArgs != null) {
			// Arguments that are not existing, readable files are dropped silently, and the rest
			// keep their order.
			files = Arrays.stream(remainingArgs).map(File::new).filter(f -> f.exists() && f.canRead()).collect(Collectors.toList());
		} else {
			files = Collections.emptyList();
		}
		return files;
	}
}
