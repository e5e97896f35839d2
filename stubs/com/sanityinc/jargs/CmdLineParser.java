// Stand-in for the jargs library (com.sanityinc:jargs), which no package registry here serves; see the README.
package com.sanityinc.jargs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A small stand-in for the command line parser of the jargs library (com.sanityinc:jargs), which no
 * package registry here serves. It holds only what DefaultCmdLineParser uses.
 * <p>
 * Options are read GNU style: a short option as {@code -L de}, a long option as {@code --language de}
 * or {@code --language=de}, a boolean option as {@code --NOMUTEX}. A lone {@code --} ends the options:
 * every argument after it is a remaining argument. Every argument that is neither an option nor an
 * option's value is a remaining argument, in the order given. An unknown option throws
 * {@link OptionException}.
 */
public class CmdLineParser {

	/**
	 * An option the parser knows; {@code T} is the type of its value.
	 *
	 * @param <T> the type of the option's value
	 */
	public static class Option<T> {
		private final Character shortForm;
		private final String longForm;
		private final boolean wantsValue;
		private final Function<String, T> converter;

		private Option(Character shortForm, String longForm, boolean wantsValue, Function<String, T> converter) {
			this.shortForm = shortForm;
			this.longForm = longForm;
			this.wantsValue = wantsValue;
			this.converter = converter;
		}

		@Override
		public String toString() {
			return shortForm == null ? "--" + longForm : "-" + shortForm + "/--" + longForm;
		}
	}

	/**
	 * Thrown by {@link CmdLineParser#parse(String[])} for an unknown option, an option without its
	 * value, or a value given to an option that takes none.
	 */
	public static class OptionException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * @param message what is wrong with the command line
		 */
		public OptionException(String message) {
			super(message);
		}
	}

	private final Map<Character, Option<?>> shortOptions = new HashMap<>();
	private final Map<String, Option<?>> longOptions = new HashMap<>();
	private final Map<Option<?>, Object> values = new HashMap<>();
	private String[] remainingArgs = new String[0];

	/**
	 * Adds an option that takes a string value, with a short and a long form.
	 *
	 * @param shortForm the letter of {@code -x}
	 * @param longForm  the name of {@code --name}
	 * @return the option, to ask for its value after parsing
	 */
	public Option<String> addStringOption(char shortForm, String longForm) {
		return add(new Option<>(shortForm, longForm, true, Function.identity()));
	}

	/**
	 * Adds an option that takes a string value, with a long form only.
	 *
	 * @param longForm the name of {@code --name}
	 * @return the option, to ask for its value after parsing
	 */
	public Option<String> addStringOption(String longForm) {
		return add(new Option<>(null, longForm, true, Function.identity()));
	}

	/**
	 * Adds a flag with a long form only: its value is {@code true} when it is given.
	 *
	 * @param longForm the name of {@code --name}
	 * @return the option, to ask for its value after parsing
	 */
	public Option<Boolean> addBooleanOption(String longForm) {
		return add(new Option<>(null, longForm, false, s -> Boolean.TRUE));
	}

	private <T> Option<T> add(Option<T> option) {
		if (option.shortForm != null) {
			shortOptions.put(option.shortForm, option);
		}
		longOptions.put(option.longForm, option);
		return option;
	}

	/**
	 * Parses the command line. The values of earlier parses are forgotten; when an option is given
	 * twice, the last one counts. On an error the options read before the faulty argument keep their
	 * values and there are no remaining arguments.
	 *
	 * @param args the command line arguments
	 * @throws OptionException for an unknown option, a missing value or a value given to a flag
	 */
	public void parse(String[] args) throws OptionException {
		values.clear();
		remainingArgs = new String[0];
		List<String> remaining = new ArrayList<>();

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			Option<?> option;
			String value = null;

			if (arg.equals("--")) {
				remaining.addAll(Arrays.asList(args).subList(i + 1, args.length));
				break;
			} else if (arg.startsWith("--")) {
				String name = arg.substring(2);
				int eq = name.indexOf('=');
				if (eq >= 0) {
					value = name.substring(eq + 1);
					name = name.substring(0, eq);
				}
				option = longOptions.get(name);
			} else if (arg.startsWith("-") && arg.length() > 1) {
				// An argument such as -ab counts as an unknown option in this stub, while jargs
				// reads it as a row of short boolean flags.
				option = arg.length() == 2 ? shortOptions.get(arg.charAt(1)) : null;
			} else {
				remaining.add(arg);
				continue;
			}

			if (option == null) {
				// Every fault here throws plain OptionException, while jargs throws its
				// subclasses, such as UnknownOptionException.
				throw new OptionException("unknown option '" + arg + "'");
			}
			if (option.wantsValue) {
				if (value == null) {
					if (i + 1 >= args.length) {
						throw new OptionException("option '" + arg + "' needs a value");
					}
					value = args[++i];
				}
			} else if (value != null) {
				throw new OptionException("option '" + option + "' takes no value");
			}
			values.put(option, option.converter.apply(value));
		}

		remainingArgs = remaining.toArray(new String[0]);
	}

	/**
	 * @param option an option of this parser
	 * @param <T>    the type of its value
	 * @return the option's value from the last parse, or {@code null} when it was not given
	 */
	public <T> T getOptionValue(Option<T> option) {
		return getOptionValue(option, null);
	}

	/**
	 * @param option       an option of this parser
	 * @param defaultValue the answer when the option was not given
	 * @param <T>          the type of its value
	 * @return the option's value from the last parse, or {@code defaultValue} when it was not given
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOptionValue(Option<T> option, T defaultValue) {
		return values.containsKey(option) ? (T) values.get(option) : defaultValue;
	}

	/**
	 * @return the arguments of the last parse that are neither options nor option values, in order
	 */
	public String[] getRemainingArgs() {
		return remainingArgs.clone();
	}
}
