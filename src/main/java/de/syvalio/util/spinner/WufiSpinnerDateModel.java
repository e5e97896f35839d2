package de.syvalio.util.spinner;

import de.syvalio.util.DateUtil;
import de.syvalio.util.WufiCalendar;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SpinnerDateModel;

/**
 * A {@link SpinnerDateModel} whose dates are in the {@link WufiCalendar} time base: it steps
 * the calendar field by one in the WufiCalendar (365-day years).
 */
public class WufiSpinnerDateModel extends SpinnerDateModel {

	private static final long serialVersionUID = 6254021790370463911L;

	/** Creates a model without bounds that starts at {@link DateUtil#getInitialDate()} and steps days. */
	public WufiSpinnerDateModel() {
		super(DateUtil.getInitialDate(), null, null, Calendar.DAY_OF_MONTH);
	}

	/** The date one step of the calendar field later, or {@code null} past the end. */
	@Override
	public Object getNextValue() {
		return step(1);
	}

	/** The date one step of the calendar field earlier, or {@code null} before the start. */
	@Override
	public Object getPreviousValue() {
		return step(-1);
	}

	private Date step(int amount) {
		Calendar calendar = new WufiCalendar();
		calendar.setTime(getDate());
		calendar.add(getCalendarField(), amount);
		Date date = calendar.getTime();
		Comparable<Date> start = getStart();
		Comparable<Date> end = getEnd();
		if (start != null && start.compareTo(date) > 0 || end != null && end.compareTo(date) < 0) {
			return null;
		}
		return date;
	}
}
