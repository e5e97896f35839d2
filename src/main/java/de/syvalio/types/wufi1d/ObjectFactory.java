package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the objects of a WUFI 1D project that the post-processing programs
 * build themselves.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Creates the factory.
	 */
	public ObjectFactory() {
		// nothing to initialise
	}

	/**
	 * @return a new case with the default colour and an empty component
	 */
	public CaseType createCaseType() {
		return new CaseType();
	}

	/**
	 * @return a new empty list of cases
	 */
	public CasesType createCasesType() {
		return new CasesType();
	}

	/**
	 * @return new empty characteristics
	 */
	public CharacteristicsType createCharacteristicsType() {
		return new CharacteristicsType();
	}

	/**
	 * @return new control parameters without time profiles
	 */
	public ControlParamsType createControlParamsType() {
		return new ControlParamsType();
	}

	/**
	 * @return a new empty list of time profiles
	 */
	public TimeProfilesType createTimeProfilesType() {
		return new TimeProfilesType();
	}

	/**
	 * @return a new time profile without date
	 */
	public TimeProfileType createTimeProfileType() {
		return new TimeProfileType();
	}

	/**
	 * @return new empty climate data
	 */
	public DataType createDataType() {
		return new DataType();
	}
}
