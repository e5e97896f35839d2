package org.jfree.data.time;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A quarter of a year of the WufiCalendar (365-day years) on a chart axis whose x values are in
 * the time base of {@link WufiMillisecond}.
 */
public class WufiQuarter extends WufiPeriod {

	private static final long serialVersionUID = -7310863826640197522L;

	private final int year;
	/** 1 to 4. */
	private final int quarter;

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
		// Months 0 to 2 give quarter 1, and months 9 to 11 give quarter 4.
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) / 3 + 1);
	}

	private WufiQuarter(int year, int quarter) {
		// Quarter 4 runs from month 9 (October) to one millisecond before month 12, which leniency
		// turns into January 1 of the next year.
		super(WufiMillisecond.chartTime(year, (quarter - 1) * 3, 1), WufiMillisecond.chartTime(year, quarter * 3, 1) - 1);
		this.year = year;
		this.quarter = quarter;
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
		// Q4/2021 gives 8088 and Q1/2022 gives 8089, so quarters are consecutive across years.
		return year * 4L + quarter;
	}

	/** The quarter and year, e.g. "Q4/2021". */
	@Override
	public String toString() {
		return "Q" + quarter + "/" + year;
	}
}
