package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One climate record: the time in hours since the start, the temperature in
 * degrees Celsius and the relative humidity as a fraction (0..1).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "time", "te", "rh" })
public class ClimateDataType {

	@XmlElement(name = "Time")
	private float time;

	@XmlElement(name = "Te")
	private float te;

	@XmlElement(name = "RH")
	private float rh;

	/**
	 * Creates a record with all values 0.
	 */
	public ClimateDataType() {
		// nothing to initialise
	}

	/**
	 * @return the time in hours
	 */
	public float getTime() {
		return time;
	}

	/**
	 * @param time the time in hours
	 */
	public void setTime(float time) {
		this.time = time;
	}

	/**
	 * @return the temperature in degrees Celsius
	 */
	public float getTe() {
		return te;
	}

	/**
	 * @param te the temperature in degrees Celsius
	 */
	public void setTe(float te) {
		this.te = te;
	}

	/**
	 * @return the relative humidity as a fraction (0..1)
	 */
	public float getRh() {
		return rh;
	}

	/**
	 * @param rh the relative humidity as a fraction (0..1)
	 */
	public void setRh(float rh) {
		this.rh = rh;
	}
}
