package org.jfree.data.time;

import de.syvalio.util.WufiCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A millisecond on a chart axis whose x values are times of the {@link WufiCalendar} (365-day
 * years, UTC): chart time 0 is 1970-01-01 00:00 of that calendar, i.e. a chart x value is a
 * WufiCalendar millisecond minus {@link #EPOCH_OFFSET}. The other Wufi periods (WufiMonth,
 * WufiQuarter, WufiYear) use the same time base.
 */
public class WufiMillisecond extends WufiPeriod {

	private static final long serialVersionUID = -1563512349412893064L;

	/** The WufiCalendar millisecond of 1970-01-01 00:00 (1970 years of 365 days): the chart's time 0. */
	public static final long EPOCH_OFFSET = 1970L * 365 * 86_400_000L;

	private final long millisecond;

	/**
	 * The millisecond of a chart time (the signature PeriodAxis creates periods with).
	 *
	 * @param time   the chart time
	 * @param zone   not used: the time base is UTC
	 * @param locale not used
	 */
	public WufiMillisecond(Date time, TimeZone zone, Locale locale) {
		// Zone and locale are ignored; the chart time is taken as it is.
		this(time.getTime());
	}

	private WufiMillisecond(long millisecond) {
		// A period of a single millisecond: start and end are the same.
		super(millisecond, millisecond);
		this.millisecond = millisecond;
	}

	/** A WufiCalendar set to a chart time. */
	static Calendar calendarAt(long chartTime) {
		Calendar calendar = new WufiCalendar();
		// Chart time 0 maps to 1970 × 365 × 86,400,000 = 62,125,920,000,000 WufiCalendar
		// milliseconds.
		calendar.setTimeInMillis(chartTime + EPOCH_OFFSET);
		return calendar;
	}

	/** The chart time of the start (00:00) of a day of the WufiCalendar; month 0-based, lenient (month 12 is January of the next year). */
	static long chartTime(int year, int month, int day) {
		Calendar calendar = new WufiCalendar();
		// Clearing makes the hour, minutes and milliseconds zero, so the result is the start of
		// the day.
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis() - EPOCH_OFFSET;
	}

	/** The millisecond before this one. */
	@Override
	public RegularTimePeriod previous() {
		return new WufiMillisecond(millisecond - 1);
	}

	/** The millisecond after this one. */
	@Override
	public RegularTimePeriod next() {
		return new WufiMillisecond(millisecond + 1);
	}

	/** The chart time itself. */
	@Override
	public long getSerialIndex() {
		// Equal to the chart time, so neighbouring milliseconds differ by exactly 1.
		return millisecond;
	}
}
