package org.jfree.data.time;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Base of the Wufi periods: a period fixed in the chart time base of {@link WufiMillisecond}, from its first to its
 * last millisecond; periods of one class are equal when their serial indices are.
 */
abstract class WufiPeriod extends RegularTimePeriod implements Serializable {

	private static final long serialVersionUID = 6071739318530466112L;

	private final long firstMillisecond;
	private final long lastMillisecond;

	WufiPeriod(long firstMillisecond, long lastMillisecond) {
		this.firstMillisecond = firstMillisecond;
		this.lastMillisecond = lastMillisecond;
	}

	/** Nothing to do: the period is fixed in the WufiCalendar time base. */
	@Override
	public void peg(Calendar calendar) {
	}

	/** The chart time of the period's first millisecond. */
	@Override
	public long getFirstMillisecond() {
		return firstMillisecond;
	}

	/** The chart time of the period's first millisecond; the calendar is not used. */
	@Override
	public long getFirstMillisecond(Calendar calendar) {
		return firstMillisecond;
	}

	/** The chart time of the period's last millisecond. */
	@Override
	public long getLastMillisecond() {
		return lastMillisecond;
	}

	/** The chart time of the period's last millisecond; the calendar is not used. */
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

	/** Equal to a period of the same class and serial index. */
	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((WufiPeriod) obj).getSerialIndex() == getSerialIndex();
	}

	/** A hash code consistent with {@link #equals(Object)}. */
	@Override
	public int hashCode() {
		return Long.hashCode(getSerialIndex());
	}
}
