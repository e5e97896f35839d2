package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element <code>WUFI1D</code> of a WUFI 1D project file, as far as the
 * post-processing programs read it: the project's characteristics and its
 * cases. Other elements of the file are skipped.
 */
@XmlRootElement(name = "WUFI1D")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "characteristics", "cases" })
public class WUFI1DType {

	@XmlElement(name = "Characteristics")
	private CharacteristicsType characteristics = new CharacteristicsType();

	@XmlElement(name = "Cases")
	private CasesType cases = new CasesType();

	/**
	 * Creates a project with empty characteristics and no cases.
	 */
	public WUFI1DType() {
		// nothing to initialise
	}

	/**
	 * @return the characteristics of the project, empty ones if the file has none
	 */
	public CharacteristicsType getCharacteristics() {
		return characteristics;
	}

	/**
	 * @return the cases of the project, an empty list if the file has none
	 */
	public CasesType getCases() {
		return cases;
	}
}
