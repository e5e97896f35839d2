package de.syvalio.util;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar of the simulation's time: every year has 365 days (there are no leap days,
 * February always has 28 days), the time zone is UTC and millisecond 0 is 0000-01-01 00:00
 * (year 0). A year is therefore always 365 x 24 h long and 1970-01-01 00:00 is millisecond
 * 1970 x 365 x 86 400 000.
 * <p>
 * Set it on a {@link java.text.DateFormat} ({@code setCalendar}) to parse and format dates in
 * this time base. The fields are computed from the milliseconds and back by plain arithmetic;
 * the week day runs on without gaps (day 0 is a Monday, so 1970-01-01 is a Thursday as in the
 * Gregorian calendar). A time zone other than UTC is honoured with its raw offset (no daylight
 * saving time).
 */
public class WufiCalendar extends GregorianCalendar {

	private static final long serialVersionUID = -2857385208346190237L;

	private static final long MILLIS_PER_HOUR = 3_600_000L;
	private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	private static final int DAYS_PER_YEAR = 365;
	/** The day of the year (0-based) on which each month starts; the last entry is the length of the year. */
	private static final int[] MONTH_START = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

	/** The order in which fields were set since the fields were last computed (0: not set since). */
	private int[] setOrder = new int[FIELD_COUNT];
	private int setCounter;

	/**
	 * Creates a calendar in UTC set to the current date and time (the same year, month, day and
	 * time of day as the Gregorian calendar shows in UTC; a 29th of February becomes the 1st of March).
	 */
	public WufiCalendar() {
		super(TimeZone.getTimeZone("UTC"), Locale.getDefault(Locale.Category.FORMAT));
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		// The super constructor read the current milliseconds as this calendar's time base. The
		// fields are rebuilt from the Gregorian UTC date instead, and the lenient calendar turns
		// 29 February into 1 March.
		clear();
		set(now.getYear(), now.getMonthValue() - 1, now.getDayOfMonth(), now.getHour(), now.getMinute(),
				now.getSecond());
		complete();
	}

	/** Records the order of the set fields, so that the most recently set field wins where fields compete. */
	@Override
	public void set(int field, int value) {
		super.set(field, value);
		if (setOrder != null) {
			// Remembers when each field was set, so that competing fields can be ranked in
			// computeTime().
			setOrder[field] = ++setCounter;
		}
	}

	/** Computes the fields from the milliseconds. */
	@Override
	protected void computeFields() {
		int zoneOffset = getTimeZone().getRawOffset();
		long local = time + zoneOffset;
		long day = day(local);
		// floorMod keeps the time of day in 0..day-1 for times before year 0 as well.
		int millisOfDay = (int) Math.floorMod(local, MILLIS_PER_DAY);
		// A year beyond the int range throws ArithmeticException.
		int year = Math.toIntExact(Math.floorDiv(day, DAYS_PER_YEAR));
		int dayOfYear = Math.floorMod(day, DAYS_PER_YEAR) + 1;
		// Example: day 59 of year 0 gives dayOfYear 60. MONTH_START[2] is 59, so the month is
		// March and the day of the month is 1.
		int month = monthOf(dayOfYear - 1);
		int dayOfMonth = dayOfYear - MONTH_START[month];
		int dayOfWeek = dayOfWeek(day);
		int hour = millisOfDay / (int) MILLIS_PER_HOUR;

		put(ERA, AD);
		put(YEAR, year);
		put(MONTH, month);
		put(DAY_OF_MONTH, dayOfMonth);
		put(DAY_OF_YEAR, dayOfYear);
		put(DAY_OF_WEEK, dayOfWeek);
		put(DAY_OF_WEEK_IN_MONTH, (dayOfMonth - 1) / 7 + 1);
		put(WEEK_OF_MONTH, weekNumber(dayOfMonth, dayOfWeek));
		put(WEEK_OF_YEAR, (int) ((day - weekOneStart(weekYear(day))) / 7 + 1));
		put(AM_PM, hour / 12);
		put(HOUR, hour % 12);
		put(HOUR_OF_DAY, hour);
		put(MINUTE, millisOfDay / 60_000 % 60);
		put(SECOND, millisOfDay / 1000 % 60);
		put(MILLISECOND, millisOfDay % 1000);
		put(ZONE_OFFSET, zoneOffset);
		put(DST_OFFSET, 0);
		if (setOrder != null) {
			// After the fields are computed, only sets made since then compete.
			Arrays.fill(setOrder, 0);
		}
	}

	/**
	 * Computes the milliseconds from the fields. The date comes from year, month and day of the
	 * month, or from year and day of the year when that was set last; the hour from the hour of
	 * the day, or from hour and AM/PM when one of them was set last. Fields that are not set count
	 * as the start of their range (year 0, January, 1st, 00:00). Out of range values roll over
	 * into the next field when the calendar is lenient, otherwise they are refused.
	 */
	@Override
	protected void computeTime() {
		if (!isLenient()) {
			checkFields();
		}
		long year = value(YEAR, 0);
		long day;
		if (isSet[DAY_OF_YEAR] && newer(DAY_OF_YEAR, MONTH, DAY_OF_MONTH)) {
			day = year * DAYS_PER_YEAR + value(DAY_OF_YEAR, 1) - 1;
		} else {
			// Months are folded into years first. Example: year 2000 with MONTH 13 gives months
			// 24013, which is February 2001. A day of the month past the month's end runs on into
			// the next month.
			long months = year * 12 + value(MONTH, JANUARY);
			int month = Math.floorMod(months, 12);
			day = Math.floorDiv(months, 12) * DAYS_PER_YEAR + MONTH_START[month] + value(DAY_OF_MONTH, 1) - 1;
		}
		long hour;
		if (isSet[HOUR_OF_DAY] && newer(HOUR_OF_DAY, HOUR, AM_PM)) {
			hour = value(HOUR_OF_DAY, 0);
		} else if (isSet[HOUR] || isSet[AM_PM]) {
			hour = value(HOUR, 0) + 12L * value(AM_PM, AM);
		} else {
			hour = 0;
		}
		long millisOfDay = ((hour * 60 + value(MINUTE, 0)) * 60 + value(SECOND, 0)) * 1000 + value(MILLISECOND, 0);
		// An explicitly set ZONE_OFFSET counts only when set since the last computation; otherwise
		// the zone's raw offset applies. A DST offset is added only when set in the same way.
		long zoneOffset = setOrder != null && setOrder[ZONE_OFFSET] > 0 && isSet[ZONE_OFFSET] ? fields[ZONE_OFFSET] : getTimeZone().getRawOffset();
		if (setOrder != null && setOrder[DST_OFFSET] > 0 && isSet[DST_OFFSET]) {
			zoneOffset += fields[DST_OFFSET];
		}
		time = day * MILLIS_PER_DAY + millisOfDay - zoneOffset;
	}

	/** Adds the amount to the field; larger fields change as needed (a day of month past the month's end is pinned to its last day). */
	@Override
	public void add(int field, int amount) {
		checkField(field);
		if (amount == 0) {
			return;
		}
		complete();
		switch (field) {
		case ERA:
			break;
		case MONTH: {
			// Computed in long so that year times 12 cannot overflow. The day is then pinned: 31
			// January plus one month gives 28 February.
			long months = fields[YEAR] * 12L + fields[MONTH] + amount;
			int month = Math.floorMod(months, 12);
			setDate(Math.floorDiv(months, 12), month, Math.min(fields[DAY_OF_MONTH], monthLength(month)));
			break;
		}
		default:
			// Every step of these fields has a fixed length, and a year is always 365 days, so the
			// other fields keep their values.
			shift(amount * unit(field));
			break;
		}
	}

	/** Adds the amount to the field without changing larger fields (the value wraps around within its range). */
	@Override
	public void roll(int field, int amount) {
		checkField(field);
		if (amount == 0) {
			return;
		}
		complete();
		int month = fields[MONTH];
		int dayOfMonth = fields[DAY_OF_MONTH];
		switch (field) {
		case ERA:
			break;
		case YEAR:
			add(YEAR, amount);
			break;
		case MONTH: {
			int newMonth = Math.floorMod(month + amount, 12);
			setDate(fields[YEAR], newMonth, Math.min(dayOfMonth, monthLength(newMonth)));
			break;
		}
		case DAY_OF_MONTH:
			// Example: rolling 28 February by +1 gives floorMod(28, 28) + 1 = 1, a shift of -27
			// days.
			shift((Math.floorMod(dayOfMonth - 1 + amount, monthLength(month)) + 1 - dayOfMonth) * MILLIS_PER_DAY);
			break;
		case DAY_OF_YEAR: {
			int dayOfYear = fields[DAY_OF_YEAR] - 1;
			shift((Math.floorMod(dayOfYear + amount, DAYS_PER_YEAR) - dayOfYear) * MILLIS_PER_DAY);
			break;
		}
		case DAY_OF_WEEK: {
			int inWeek = Math.floorMod(fields[DAY_OF_WEEK] - getFirstDayOfWeek(), 7);
			shift((Math.floorMod(inWeek + amount, 7) - inWeek) * MILLIS_PER_DAY);
			break;
		}
		case WEEK_OF_MONTH:
		case DAY_OF_WEEK_IN_MONTH:
			shift(rollWeeks(dayOfMonth - 1, monthLength(month), amount) * MILLIS_PER_DAY);
			break;
		case WEEK_OF_YEAR:
			shift(rollWeeks(fields[DAY_OF_YEAR] - 1, DAYS_PER_YEAR, amount) * MILLIS_PER_DAY);
			break;
		case AM_PM:
			// Only an odd amount flips AM and PM.
			if (amount % 2 != 0) {
				shift(fields[AM_PM] == AM ? 12 * MILLIS_PER_HOUR : -12 * MILLIS_PER_HOUR);
			}
			break;
		case HOUR:
			shift(wrap(fields[HOUR], amount, 12) * MILLIS_PER_HOUR);
			break;
		case HOUR_OF_DAY:
			shift(wrap(fields[HOUR_OF_DAY], amount, 24) * MILLIS_PER_HOUR);
			break;
		case MINUTE:
			shift(wrap(fields[MINUTE], amount, 60) * 60_000L);
			break;
		case SECOND:
			shift(wrap(fields[SECOND], amount, 60) * 1000L);
			break;
		default:
			shift(wrap(fields[MILLISECOND], amount, 1000));
			break;
		}
	}

	/** The largest value the field can have for the current date (day of the month: the month's length; day of the year: 365). */
	@Override
	public int getActualMaximum(int field) {
		switch (field) {
		case DAY_OF_MONTH:
			return monthLength(get(MONTH));
		case DAY_OF_YEAR:
			return DAYS_PER_YEAR;
		case DAY_OF_WEEK_IN_MONTH:
			// The number of days in the month with the same day of the week from the month's
			// start. Example: a 28-day month on day 1 gives (27 - 0) / 7 + 1 = 4.
			return (monthLength(get(MONTH)) - 1 - (get(DAY_OF_MONTH) - 1) % 7) / 7 + 1;
		case WEEK_OF_MONTH: {
			int length = monthLength(get(MONTH));
			// The week number of the month's last day, whose day of the week lies (length - day of
			// month) days ahead.
			return weekNumber(length, dayOfWeekOf(length - get(DAY_OF_MONTH)));
		}
		case WEEK_OF_YEAR: {
			long year = get(YEAR);
			return (int) ((weekOneStart(year + 1) - weekOneStart(year)) / 7);
		}
		default:
			return getMaximum(field);
		}
	}

	/** The smallest value the field can have for the current date. */
	@Override
	public int getActualMinimum(int field) {
		return getMinimum(field);
	}

	/** The largest value of the field in any year (the day of the year is at most 365). */
	@Override
	public int getMaximum(int field) {
		return field == DAY_OF_YEAR ? DAYS_PER_YEAR : super.getMaximum(field);
	}

	/** There are no leap years in this calendar: always {@code false}. */
	@Override
	public boolean isLeapYear(int year) {
		return false;
	}

	/** The week year of the current date: the year that its week (see {@link #WEEK_OF_YEAR}) belongs to. */
	@Override
	public int getWeekYear() {
		complete();
		return Math.toIntExact(weekYear(day(time + fields[ZONE_OFFSET])));
	}

	/** Sets the date to the given day of the week in the given week of the week year, keeping the time of day. */
	@Override
	public void setWeekDate(int weekYear, int weekOfYear, int dayOfWeek) {
		if (dayOfWeek < SUNDAY || dayOfWeek > SATURDAY) {
			throw new IllegalArgumentException("invalid day of week: " + dayOfWeek);
		}
		complete();
		long zoneOffset = fields[ZONE_OFFSET];
		long millisOfDay = Math.floorMod(time + zoneOffset, MILLIS_PER_DAY);
		long day = weekOneStart(weekYear) + (weekOfYear - 1) * 7L + Math.floorMod(dayOfWeek - getFirstDayOfWeek(), 7);
		setTimeInMillis(day * MILLIS_PER_DAY + millisOfDay - zoneOffset);
	}

	/** The number of weeks in the current week year. */
	@Override
	public int getWeeksInWeekYear() {
		int weekYear = getWeekYear();
		return (int) ((weekOneStart(weekYear + 1L) - weekOneStart(weekYear)) / 7);
	}

	/** Equal to another WufiCalendar with the same time and settings. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof WufiCalendar && super.equals(obj);
	}

	/** A hash code consistent with {@link #equals(Object)}. */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/** A copy of this calendar. */
	@Override
	public Object clone() {
		WufiCalendar clone = (WufiCalendar) super.clone();
		// super.clone() copies this array reference only, so the clone gets its own set order.
		clone.setOrder = setOrder.clone();
		return clone;
	}

	private void put(int field, int value) {
		fields[field] = value;
		isSet[field] = true;
	}

	private long value(int field, int unset) {
		return isSet[field] ? fields[field] : unset;
	}

	/** Whether the field was set after all the other fields. */
	private boolean newer(int field, int other1, int other2) {
		int order = setOrder == null ? 0 : setOrder[field];
		// Without a set order, during construction, the field counts as the newest.
		return setOrder == null || order >= setOrder[other1] && order >= setOrder[other2];
	}

	private void checkFields() {
		checkRange(MONTH, JANUARY, DECEMBER);
		// The day of the month is checked against the month's length only when the month is valid,
		// else against 31.
		checkRange(DAY_OF_MONTH, 1, isSet[MONTH] && fields[MONTH] >= 0 && fields[MONTH] < 12 ? monthLength(fields[MONTH]) : 31);
		checkRange(DAY_OF_YEAR, 1, DAYS_PER_YEAR);
		checkRange(HOUR_OF_DAY, 0, 23);
		checkRange(HOUR, 0, 11);
		checkRange(AM_PM, AM, PM);
		checkRange(MINUTE, 0, 59);
		checkRange(SECOND, 0, 59);
		checkRange(MILLISECOND, 0, 999);
	}

	private void checkRange(int field, int min, int max) {
		if (isSet[field] && (fields[field] < min || fields[field] > max)) {
			throw new IllegalArgumentException("field " + field + " out of range: " + fields[field]);
		}
	}

	private static void checkField(int field) {
		// The zone and DST offsets, and anything past them, cannot be added or rolled.
		if (field < 0 || field >= ZONE_OFFSET) {
			throw new IllegalArgumentException("field " + field + " can not be changed");
		}
	}

	/** The length in milliseconds of one step of a field whose steps have a fixed length. */
	private static long unit(int field) {
		switch (field) {
		case YEAR:
			return DAYS_PER_YEAR * MILLIS_PER_DAY;
		case WEEK_OF_YEAR:
		case WEEK_OF_MONTH:
		case DAY_OF_WEEK_IN_MONTH:
			return 7 * MILLIS_PER_DAY;
		case DAY_OF_MONTH:
		case DAY_OF_YEAR:
		case DAY_OF_WEEK:
			return MILLIS_PER_DAY;
		case AM_PM:
			return 12 * MILLIS_PER_HOUR;
		case HOUR:
		case HOUR_OF_DAY:
			return MILLIS_PER_HOUR;
		case MINUTE:
			return 60_000L;
		case SECOND:
			return 1000L;
		default:
			return 1L;
		}
	}

	private void shift(long millis) {
		setTimeInMillis(time + millis);
	}

	/** Moves to the given date, keeping the time of day. */
	private void setDate(long year, int month, int dayOfMonth) {
		long zoneOffset = fields[ZONE_OFFSET];
		long millisOfDay = Math.floorMod(time + zoneOffset, MILLIS_PER_DAY);
		long day = year * DAYS_PER_YEAR + MONTH_START[month] + dayOfMonth - 1;
		setTimeInMillis(day * MILLIS_PER_DAY + millisOfDay - zoneOffset);
	}

	/** The change of a value that wraps around within 0..size-1. */
	private static long wrap(int value, int amount, int size) {
		return Math.floorMod(value + amount, size) - value;
	}

	/** The days to move a day (0-based position in a span of the given length) by whole weeks, wrapping within the span. */
	private static long rollWeeks(int position, int length, int weeks) {
		// Example: position 30 in a 31-day month gives first 2 and the same weekday at 2, 9, 16,
		// 23 and 30, so count is 5 and index is 4. Rolling +1 gives -28 days.
		int first = position % 7;
		int count = (length - 1 - first) / 7 + 1;
		int index = position / 7;
		return (Math.floorMod(index + weeks, count) - index) * 7L;
	}

	private static int monthOf(int dayOfYear) {
		int month = 0;
		// Ends because MONTH_START[12] is 365, larger than any 0-based day of the year.
		while (MONTH_START[month + 1] <= dayOfYear) {
			month++;
		}
		return month;
	}

	private static int monthLength(int month) {
		return MONTH_START[month + 1] - MONTH_START[month];
	}

	private static int dayOfWeek(long day) {
		// Day 0 gives MONDAY. Day 719050 (1970-01-01) gives floorMod(719051, 7) = 4, which is
		// THURSDAY.
		return Math.floorMod(day + 1, 7) + SUNDAY;
	}

	/** The day of the week of the day that lies the given number of days after the current one. */
	private int dayOfWeekOf(int daysLater) {
		return Math.floorMod(get(DAY_OF_WEEK) - SUNDAY + daysLater, 7) + SUNDAY;
	}

	/**
	 * The week (0 for the days before the first week) of a day in a period that starts on day 1;
	 * the first week is the first one with at least the minimal days in first week.
	 */
	private int weekNumber(int dayOfPeriod, int dayOfWeek) {
		int firstDayOfPeriod = Math.floorMod(dayOfWeek - SUNDAY - (dayOfPeriod - 1), 7) + SUNDAY;
		int offset = Math.floorMod(firstDayOfPeriod - getFirstDayOfWeek(), 7);
		int firstWeek = 7 - offset >= getMinimalDaysInFirstWeek() ? 1 : 0;
		return Math.floorDiv(dayOfPeriod - 1 + offset, 7) + firstWeek;
	}

	/** The first day of week 1 of a year: the first week with at least the minimal days in first week in that year. */
	private long weekOneStart(long year) {
		long firstDay = year * DAYS_PER_YEAR;
		int offset = Math.floorMod(dayOfWeek(firstDay) - getFirstDayOfWeek(), 7);
		// Example with Monday first and at least 4 days: year 1 starts on day 365, a Tuesday, so
		// offset is 1. Six days are enough, so week 1 starts on day 364.
		return firstDay - offset + (7 - offset >= getMinimalDaysInFirstWeek() ? 0 : 7);
	}

	/** The year whose weeks the day belongs to. */
	private long weekYear(long day) {
		long year = Math.floorDiv(day, DAYS_PER_YEAR);
		// Days before week 1 belong to the previous week year, and days from the next year's week
		// 1 onward to the next one.
		if (day < weekOneStart(year)) {
			return year - 1;
		}
		return day < weekOneStart(year + 1) ? year : year + 1;
	}

	/** The day number (days since 0000-01-01) of a local millisecond. */
	private static long day(long localMillis) {
		return Math.floorDiv(localMillis, MILLIS_PER_DAY);
	}
}
