package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The project file of a post-processing program: the project's characteristics
 * and its cases. A program saves a subclass of it as root element and may add
 * its own elements there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "characteristics", "cases" })
public class PostProjectType {

	@XmlElement(name = "Characteristics")
	private CharacteristicsType characteristics = new CharacteristicsType();

	@XmlElement(name = "Cases")
	private CasesType cases = new CasesType();

	/**
	 * Creates a project with empty characteristics and no cases.
	 */
	public PostProjectType() {
		// nothing to initialise
	}

	/**
	 * @return the characteristics of the project
	 */
	public CharacteristicsType getCharacteristics() {
		return characteristics;
	}

	/**
	 * @param characteristics the characteristics of the project
	 */
	public void setCharacteristics(CharacteristicsType characteristics) {
		this.characteristics = characteristics;
	}

	/**
	 * @return the cases of the project
	 */
	public CasesType getCases() {
		return cases;
	}

	/**
	 * @param cases the cases of the project
	 */
	public void setCases(CasesType cases) {
		this.cases = cases;
	}
}
