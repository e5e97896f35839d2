package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The list of time profiles of the control parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "timeProfile" })
public class TimeProfilesType {

	@XmlElement(name = "TimeProfile")
	private List<TimeProfileType> timeProfile;

	/**
	 * Creates an empty list of time profiles.
	 */
	public TimeProfilesType() {
		// nothing to initialise
	}

	/**
	 * @return the live list of time profiles, never <code>null</code>
	 */
	public List<TimeProfileType> getTimeProfile() {
		if (timeProfile == null) {
			timeProfile = new ArrayList<>();
		}
		return timeProfile;
	}
}
