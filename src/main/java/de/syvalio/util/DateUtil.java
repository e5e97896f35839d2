package de.syvalio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the {@link WufiCalendar} time base.
 */
public final class DateUtil {

	/** 1 October 2000, 00:00 in the WufiCalendar, the customary start of a hygrothermal calculation. */
	private static final long INITIAL_MILLIS;

	static {
		Calendar calendar = new WufiCalendar();
		calendar.clear();
		calendar.set(2000, Calendar.OCTOBER, 1);
		INITIAL_MILLIS = calendar.getTimeInMillis();
	}

	private DateUtil() {
	}

	/**
	 * The fixed date used where no start date is known: 1 October 2000, 00:00 in the
	 * {@link WufiCalendar} time base.
	 *
	 * @return a new Date of that instant
	 */
	public static Date getInitialDate() {
		return new Date(INITIAL_MILLIS);
	}
}
