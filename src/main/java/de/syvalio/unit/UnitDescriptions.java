package de.syvalio.unit;

import de.syvalio.gui.translation.Translator;

/**
 * Names and units of the quantities shown in tables and on chart axes, e.g. "Temperature [°C]".
 */
public final class UnitDescriptions {
	/** Time in hours. */
	public static final UnitDescriptions HOUR = new UnitDescriptions("quantity.time", "[h]");
	/** Temperature in degrees Celsius. */
	public static final UnitDescriptions TEMPERATURE = new UnitDescriptions("quantity.temperature", "[°C]");
	/** Relative humidity as a fraction 0..1. */
	public static final UnitDescriptions RELATIVE_HUMIDITY = new UnitDescriptions("quantity.relative.humidity", "[-]");
	/** Relative humidity in percent. */
	public static final UnitDescriptions RELATIVE_HUMIDITY_PERCENT = new UnitDescriptions("quantity.relative.humidity",
			"[%]");
	/** A number without unit; it has no name. */
	public static final UnitDescriptions NONE = new UnitDescriptions(null, "[-]");

	private final String nameKey;
	private final String unit;

	private UnitDescriptions(String nameKey, String unit) {
		this.nameKey = nameKey;
		this.unit = unit;
	}

	/**
	 * @param id the quantity
	 * @return its translated name, e.g. "Temperature"; empty for {@link #NONE}
	 */
	public static String name(UnitDescriptions id) {
		return id.nameKey == null ? "" : Translator.translate(id.nameKey);
	}

	/**
	 * @param id the quantity
	 * @return its unit in brackets, e.g. "[°C]"
	 */
	public static String unit(UnitDescriptions id) {
		return id.unit;
	}

	/**
	 * @param id the quantity
	 * @return name and unit, e.g. "Temperature [°C]"
	 */
	public static String full(UnitDescriptions id) {
		String name = name(id);
		return name.isEmpty() ? unit(id) : name + " " + unit(id);
	}
}
