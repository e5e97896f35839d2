package de.syvalio.types.wufi1d;

import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * The list of cases of a project. Subclasses hold the list and map it to XML.
 *
 * @param <C> the case type
 */
@XmlTransient
public abstract class DefaultCasesType<C extends DefaultCaseType<?, ?, ?, ?>> {

	/**
	 * Creates an empty list of cases.
	 */
	protected DefaultCasesType() {
		// nothing to initialise
	}

	/**
	 * @return the live list of cases, never <code>null</code>
	 */
	public abstract List<C> getCase();
}
