/*
 * Converts XML text to a WufiCalendar and back with the application's date format. Unmarshalling
 * tries that format first and then Formats.parseDate; if both fail it logs the error and returns
 * null. Marshalling passes null through and otherwise formats the calendar's time.
 */
package de.syvalio.post.types;

import de.syvalio.post.util.Formats;
import de.syvalio.util.WufiCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WUFICalendarAdapter extends XmlAdapter<String, Calendar> {

	private static final Logger logger = LoggerFactory.getLogger(WUFICalendarAdapter.class);

	private final DateFormat df = Formats.getDateFormat();

	public WUFICalendarAdapter() {
	}

	@Override
	public Calendar unmarshal(String value) {
		Calendar cal = new WufiCalendar();
		try {
			cal.setTime(df.parse(value));
			return cal;
		} catch (ParseException e) {
			try {
				cal.setTime(Formats.parseDate(value));
				return cal;
			} catch (ParseException e1) {
				logger.error(e1.getMessage(), e1);
			}
		}
		return null;
	}

	@Override
	public String marshal(Calendar value) {
		if (value == null) {
			return null;
		} else {
			return this.df.format(value.getTime());
		}
	}

}
