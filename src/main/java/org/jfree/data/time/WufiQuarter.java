package org.jfree.data.time;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A quarter of a year of the WufiCalendar (365-day years) on a chart axis whose x values are in
 * the time base of {@link WufiMillisecond}.
 */
public class WufiQuarter extends RegularTimePeriod implements Serializable {

	private static final long serialVersionUID = -7310863826640197522L;

	private final int year;
	/** 1 to 4. */
	private final int quarter;
	private final long firstMillisecond;
	private final long lastMillisecond;

	/**
	 * The quarter that contains a chart time (the signature PeriodAxis creates periods with).
	 *
	 * @param time   the chart time
	 * @param zone   not used: the time base is UTC
	 * @param locale not used
	 */
	public WufiQuarter(Date time, TimeZone zone, Locale locale) {
		this(WufiMillisecond.calendarAt(time.getTime()));
	}

	private WufiQuarter(Calendar calendar) {
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) / 3 + 1);
	}

	private WufiQuarter(int year, int quarter) {
		this.year = year;
		this.quarter = quarter;
		this.firstMillisecond = WufiMillisecond.chartTime(year, (quarter - 1) * 3, 1);
		this.lastMillisecond = WufiMillisecond.chartTime(year, quarter * 3, 1) - 1;
	}

	/** The quarter before this one. */
	@Override
	public RegularTimePeriod previous() {
		return quarter == 1 ? new WufiQuarter(year - 1, 4) : new WufiQuarter(year, quarter - 1);
	}

	/** The quarter after this one. */
	@Override
	public RegularTimePeriod next() {
		return quarter == 4 ? new WufiQuarter(year + 1, 1) : new WufiQuarter(year, quarter + 1);
	}

	/** Counts the quarters: year x 4 + quarter. */
	@Override
	public long getSerialIndex() {
		return year * 4L + quarter;
	}

	/** Nothing to do: the period is fixed in the WufiCalendar time base. */
	@Override
	public void peg(Calendar calendar) {
	}

	/** The chart time of the quarter's first millisecond. */
	@Override
	public long getFirstMillisecond() {
		return firstMillisecond;
	}

	/** The chart time of the quarter's first millisecond; the calendar is not used. */
	@Override
	public long getFirstMillisecond(Calendar calendar) {
		return firstMillisecond;
	}

	/** The chart time of the quarter's last millisecond. */
	@Override
	public long getLastMillisecond() {
		return lastMillisecond;
	}

	/** The chart time of the quarter's last millisecond; the calendar is not used. */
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

	/** Equal to a WufiQuarter of the same year and quarter. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof WufiQuarter && ((WufiQuarter) obj).getSerialIndex() == getSerialIndex();
	}

	/** A hash code consistent with {@link #equals(Object)}. */
	@Override
	public int hashCode() {
		return Long.hashCode(getSerialIndex());
	}

	/** The quarter and year, e.g. "Q4/2021". */
	@Override
	public String toString() {
		return "Q" + quarter + "/" + year;
	}
}
