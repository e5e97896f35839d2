package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The control parameters of a case: its time profiles.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "timeProfiles" })
public class ControlParamsType {

	@XmlElement(name = "TimeProfiles")
	private TimeProfilesType timeProfiles;

	/**
	 * Creates control parameters without time profiles.
	 */
	public ControlParamsType() {
		// nothing to initialise
	}

	/**
	 * @return the time profiles, may be <code>null</code>
	 */
	public TimeProfilesType getTimeProfiles() {
		return timeProfiles;
	}

	/**
	 * @param timeProfiles the time profiles
	 */
	public void setTimeProfiles(TimeProfilesType timeProfiles) {
		this.timeProfiles = timeProfiles;
	}
}
