package org.jfree.data.time;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A year of the WufiCalendar (365 days) on a chart axis whose x values are in the time base of
 * {@link WufiMillisecond}.
 */
public class WufiYear extends WufiPeriod {

	private static final long serialVersionUID = 2944581305440367463L;

	private final int year;

	/**
	 * The year that contains a chart time (the signature PeriodAxis creates periods with).
	 *
	 * @param time   the chart time
	 * @param zone   not used: the time base is UTC
	 * @param locale not used
	 */
	public WufiYear(Date time, TimeZone zone, Locale locale) {
		// The year comes from the WufiCalendar at that chart time, not from a Gregorian date.
		this(WufiMillisecond.calendarAt(time.getTime()).get(Calendar.YEAR));
	}

	private WufiYear(int year) {
		// Each year spans 365 × 86,400,000 = 31,536,000,000 ms, from start to end inclusive.
		super(WufiMillisecond.chartTime(year, Calendar.JANUARY, 1), WufiMillisecond.chartTime(year + 1, Calendar.JANUARY, 1) - 1);
		this.year = year;
	}

	/** The year before this one. */
	@Override
	public RegularTimePeriod previous() {
		return new WufiYear(year - 1);
	}

	/** The year after this one. */
	@Override
	public RegularTimePeriod next() {
		return new WufiYear(year + 1);
	}

	/** The year's number. */
	@Override
	public long getSerialIndex() {
		// Neighbouring years differ by 1.
		return year;
	}

	/** The year, e.g. "2021". */
	@Override
	public String toString() {
		return Integer.toString(year);
	}
}
