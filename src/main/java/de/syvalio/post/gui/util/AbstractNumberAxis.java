package de.syvalio.post.gui.util;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.data.Range;

/**
 * Base of the program's number axes. As a domain axis over hours it offers tick units that suit time:
 * hours, days, weeks, months (730 h), quarters and years (8760 h).
 */
public abstract class AbstractNumberAxis extends NumberAxis {

	private static final long serialVersionUID = -3412298034657331542L;

	/** Hours in a year of 365 days. */
	private static final double YEAR = 8760;

	/** Tick units in hours, from one hour up to a thousand years, ascending. */
	private static final double[] HOUR_UNITS = { 1, 2, 3, 6, 12, 24, 48, 168, 336, YEAR / 12, YEAR / 6, YEAR / 4,
			YEAR / 2, YEAR, 2 * YEAR, 5 * YEAR, 10 * YEAR, 20 * YEAR, 50 * YEAR, 100 * YEAR, 200 * YEAR, 500 * YEAR,
			1000 * YEAR };

	/** The most ticks the unit chosen for a range gives. */
	private static final int MAX_TICKS = 12;

	/**
	 * Creates an axis without a label.
	 */
	protected AbstractNumberAxis() {
		super();
	}

	/**
	 * Creates an axis with a label.
	 *
	 * @param label the axis label, may be {@code null}
	 */
	protected AbstractNumberAxis(String label) {
		super(label);
	}

	/**
	 * Makes this axis an axis of hours over the given range: the hour based units become the
	 * standard tick units (from which the automatic selection picks so that the labels fit the chart's
	 * width), and the smallest of them that gives at most twelve ticks over the range is set as the tick unit
	 * without turning the automatic selection off (the axis may be shared by charts of different widths).
	 *
	 * @param range the range of hours the axis shows
	 */
	public void adjustDomainTickUnits(Range range) {
		NumberFormat format = NumberFormat.getIntegerInstance();
		TickUnits units = new TickUnits();
		for (double unit : HOUR_UNITS) {
			units.add(new NumberTickUnit(unit, format));
		}
		setStandardTickUnits(units);

		double length = range == null ? 0 : range.getLength();
		double chosen = HOUR_UNITS[HOUR_UNITS.length - 1];
		for (double unit : HOUR_UNITS) {
			if (length / unit <= MAX_TICKS) {
				chosen = unit;
				break;
			}
		}
		setTickUnit(new NumberTickUnit(chosen, format), true, false);
	}
}
