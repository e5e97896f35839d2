package de.syvalio.unit;

import de.syvalio.unit.helper.units.Prefix;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length read from text such as {@code "0.05 m"}, {@code "5 cm"} or {@code "0.05"} (metres when
 * no unit is given).
 */
public class Dimension {

	private static final String METRE = "m";
	private static final Pattern QUANTITY = Pattern
			.compile("\\s*([+-]?(?:\\d+(?:[.,]\\d*)?|[.,]\\d+)(?:[eE][+-]?\\d+)?)\\s*(\\S*)\\s*");

	/** The value in metres. */
	private final double metres;

	/**
	 * @param text a number, optionally followed by a unit of length (m, cm)
	 * @throws IllegalArgumentException if the text is no such quantity
	 */
	public Dimension(String text) {
		Matcher matcher = QUANTITY.matcher(Objects.requireNonNull(text, "text"));
		if (!matcher.matches()) {
			throw new IllegalArgumentException("not a length: " + text);
		}
		double number = Double.parseDouble(matcher.group(1).replace(',', '.'));
		String unit = matcher.group(2);
		metres = unit.isEmpty() ? number : prefixOf(unit, text).convert(number, Prefix.NONE);
	}

	private static Prefix prefixOf(String unit, String text) {
		if (unit.endsWith(METRE)) {
			String symbol = unit.substring(0, unit.length() - METRE.length());
			for (Prefix prefix : Prefix.values()) {
				if (prefix.symbol().equals(symbol)) {
					return prefix;
				}
			}
		}
		throw new IllegalArgumentException("unknown unit of length in: " + text);
	}

	/**
	 * @param system the unit system of the result
	 * @return the length in the base unit of the system (metres for SI)
	 */
	public Number getValue(UnitSystem system) {
		Objects.requireNonNull(system, "system");
		return metres;
	}
}
