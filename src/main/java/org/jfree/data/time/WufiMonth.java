package org.jfree.data.time;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A month of the WufiCalendar (365-day years, February always has 28 days) on a chart axis whose
 * x values are in the time base of {@link WufiMillisecond}.
 */
public class WufiMonth extends WufiPeriod {

	private static final long serialVersionUID = 4396924437387340734L;

	private final int year;
	/** 1 (January) to 12 (December). */
	private final int month;

	/** The current month (of today's date). */
	public WufiMonth() {
		// The year and month of today's date are used as a WufiCalendar year and month.
		this(LocalDate.now());
	}

	private WufiMonth(LocalDate date) {
		this(date.getYear(), date.getMonthValue());
	}

	/**
	 * The month that contains a chart time (the signature PeriodAxis creates periods with).
	 *
	 * @param time   the chart time
	 * @param zone   not used: the time base is UTC
	 * @param locale not used
	 */
	public WufiMonth(Date time, TimeZone zone, Locale locale) {
		this(WufiMillisecond.calendarAt(time.getTime()));
	}

	private WufiMonth(Calendar calendar) {
		// Calendar.MONTH is 0-based, the field is 1-based.
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
	}

	private WufiMonth(int year, int month) {
		// From the first day of the month to one millisecond before the first day of the next. For
		// December the month index is 12, which leniency turns into January of the next year.
		super(WufiMillisecond.chartTime(year, month - 1, 1), WufiMillisecond.chartTime(year, month, 1) - 1);
		this.year = year;
		this.month = month;
	}

	/** The month before this one. */
	@Override
	public RegularTimePeriod previous() {
		return month == 1 ? new WufiMonth(year - 1, 12) : new WufiMonth(year, month - 1);
	}

	/** The month after this one. */
	@Override
	public RegularTimePeriod next() {
		return month == 12 ? new WufiMonth(year + 1, 1) : new WufiMonth(year, month + 1);
	}

	/** Counts the months: year x 12 + month. */
	@Override
	public long getSerialIndex() {
		// October 2021 gives 2021 × 12 + 10 = 24262. December 2021 (24264) and January 2022
		// (24265) are neighbours.
		return year * 12L + month;
	}

	/** The month and year, e.g. "October 2021". */
	@Override
	public String toString() {
		// The month name follows the default locale.
		return java.time.Month.of(month).getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + year;
	}
}
