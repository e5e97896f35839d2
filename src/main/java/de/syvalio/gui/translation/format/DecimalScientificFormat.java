package de.syvalio.gui.translation.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A number format that writes plain decimals (up to four fraction digits) and switches to
 * scientific notation for very small (below 1e-3, not zero) and large (1e6 and above) magnitudes.
 * It parses both forms.
 */
public class DecimalScientificFormat extends NumberFormat {

	private static final long serialVersionUID = 1L;

	private static final double SMALL = 1e-3;
	private static final double LARGE = 1e6;

	private DecimalFormat decimal;
	private DecimalFormat scientific;

	/**
	 * Creates the format for the default locale.
	 */
	public DecimalScientificFormat() {
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		decimal = new DecimalFormat("0.####", symbols);
		decimal.setRoundingMode(RoundingMode.HALF_UP);
		scientific = new DecimalFormat("0.###E0", symbols);
		scientific.setRoundingMode(RoundingMode.HALF_UP);
	}

	/**
	 * Formats the number plainly or, for very small or large magnitudes, in scientific notation.
	 */
	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		double magnitude = Math.abs(number);
		boolean useScientific = Double.isFinite(number) && number != 0
				&& (magnitude < SMALL || magnitude >= LARGE);
		return (useScientific ? scientific : decimal).format(number, toAppendTo, pos);
	}

	/**
	 * Formats the number as a double.
	 */
	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		return format((double) number, toAppendTo, pos);
	}

	/**
	 * Parses a plain decimal or a number in scientific notation.
	 */
	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		return scientific.parse(source, parsePosition);
	}

	/**
	 * @return a copy that shares no state with this format
	 */
	@Override
	public DecimalScientificFormat clone() {
		DecimalScientificFormat copy = (DecimalScientificFormat) super.clone();
		copy.decimal = (DecimalFormat) decimal.clone();
		copy.scientific = (DecimalFormat) scientific.clone();
		return copy;
	}
}
