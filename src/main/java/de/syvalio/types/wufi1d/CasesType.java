package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The cases of a project, each written as a <code>Case</code> element. Cases of
 * a subclass of {@link CaseType} are written with <code>xsi:type</code> when the
 * subclass is known to the JAXB context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "cases" })
public class CasesType extends DefaultCasesType<CaseType> {

	@XmlElement(name = "Case")
	private List<CaseType> cases;

	/**
	 * Creates an empty list of cases.
	 */
	public CasesType() {
		// nothing to initialise
	}

	/**
	 * @return the live list of cases, never <code>null</code>
	 */
	@Override
	public List<CaseType> getCase() {
		if (cases == null) {
			cases = new ArrayList<>();
		}
		return cases;
	}
}
