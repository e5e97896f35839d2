package de.syvalio.unit.helper.units;

/**
 * Decimal prefixes of units.
 */
public enum Prefix {
	/** No prefix: factor 1. */
	NONE("", 0),
	/** Centi: factor 1e-2. */
	CENTI("c", -2);

	private final String symbol;
	private final int exponent;

	Prefix(String symbol, int exponent) {
		this.symbol = symbol;
		this.exponent = exponent;
	}

	/**
	 * @return the symbol written before the unit, e.g. "c" for centi
	 */
	public String symbol() {
		return symbol;
	}

	/**
	 * Converts a value given with this prefix to a value with another prefix.
	 *
	 * @param value the value with this prefix
	 * @param to    the prefix of the result
	 * @return the value with the prefix {@code to}, e.g. {@code NONE.convert(0.05, CENTI)} = 5
	 */
	public double convert(double value, Prefix to) {
		int shift = exponent - to.exponent;
		double factor = Math.pow(10, Math.abs(shift));
		return shift >= 0 ? value * factor : value / factor;
	}
}
