package org.jfree.data.time;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A year of the WufiCalendar (365 days) on a chart axis whose x values are in the time base of
 * {@link WufiMillisecond}.
 */
public class WufiYear extends RegularTimePeriod implements Serializable {

	private static final long serialVersionUID = 2944581305440367463L;

	private final int year;
	private final long firstMillisecond;
	private final long lastMillisecond;

	/**
	 * The year that contains a chart time (the signature PeriodAxis creates periods with).
	 *
	 * @param time   the chart time
	 * @param zone   not used: the time base is UTC
	 * @param locale not used
	 */
	public WufiYear(Date time, TimeZone zone, Locale locale) {
		this(WufiMillisecond.calendarAt(time.getTime()).get(Calendar.YEAR));
	}

	private WufiYear(int year) {
		this.year = year;
		this.firstMillisecond = WufiMillisecond.chartTime(year, Calendar.JANUARY, 1);
		this.lastMillisecond = WufiMillisecond.chartTime(year + 1, Calendar.JANUARY, 1) - 1;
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
		return year;
	}

	/** Nothing to do: the period is fixed in the WufiCalendar time base. */
	@Override
	public void peg(Calendar calendar) {
	}

	/** The chart time of the year's first millisecond. */
	@Override
	public long getFirstMillisecond() {
		return firstMillisecond;
	}

	/** The chart time of the year's first millisecond; the calendar is not used. */
	@Override
	public long getFirstMillisecond(Calendar calendar) {
		return firstMillisecond;
	}

	/** The chart time of the year's last millisecond. */
	@Override
	public long getLastMillisecond() {
		return lastMillisecond;
	}

	/** The chart time of the year's last millisecond; the calendar is not used. */
	@Override
	public long getLastMillisecond(Calendar calendar) {
		return lastMillisecond;
	}

	/** Orders by time; general objects come first. */
	@Override
	public int compareTo(Object o) {
		if (o instanceof RegularTimePeriod) {
			return Long.compare(firstMillisecond, ((RegularTimePeriod) o).getFirstMillisecond());
		}
		return 1;
	}

	/** Equal to a WufiYear of the same year. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof WufiYear && ((WufiYear) obj).year == year;
	}

	/** A hash code consistent with {@link #equals(Object)}. */
	@Override
	public int hashCode() {
		return year;
	}

	/** The year, e.g. "2021". */
	@Override
	public String toString() {
		return Integer.toString(year);
	}
}
