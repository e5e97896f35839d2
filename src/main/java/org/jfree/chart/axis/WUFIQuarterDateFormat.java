package org.jfree.chart.axis;

import de.syvalio.util.WufiCalendar;

import java.util.TimeZone;

/**
 * A {@link QuarterDateFormat} for dates of the {@link WufiCalendar} (365-day years): formats a
 * date as its year and quarter in roman numerals, e.g. "2021 IV". Subclasses may use the
 * inherited {@code calendar} (a WufiCalendar) and {@link #ROMAN_QUARTERS}.
 */
public class WUFIQuarterDateFormat extends QuarterDateFormat {

	private static final long serialVersionUID = -4218407316391460931L;

	/**
	 * Creates a format whose WufiCalendar is in the given time zone.
	 *
	 * @param zone the time zone
	 */
	public WUFIQuarterDateFormat(TimeZone zone) {
		super(zone, ROMAN_QUARTERS);
		this.calendar = new WufiCalendar();
		this.calendar.setTimeZone(zone);
	}
}
