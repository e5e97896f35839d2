package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A time profile of the control parameters: the date it starts at, as text in
 * the format of the WUFI calendar.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "date" })
public class TimeProfileType {

	@XmlElement(name = "Date")
	private String date;

	/**
	 * Creates a time profile without date.
	 */
	public TimeProfileType() {
		// nothing to initialise
	}

	/**
	 * @return the start date as text, may be <code>null</code>
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date the start date as text
	 */
	public void setDate(String date) {
		this.date = date;
	}
}
