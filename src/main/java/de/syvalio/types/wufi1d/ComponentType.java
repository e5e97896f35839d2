package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The component (construction) of a WUFI 1D case: its name and description.
 *
 * @param <S> the scalar type
 * @param <M> the material type
 * @param <L> the layer type
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "name", "description" })
public class ComponentType<S, M, L> {

	@XmlElement(name = "Name")
	private String name;

	@XmlElement(name = "Description")
	private String description;

	/**
	 * Creates a component without name and description.
	 */
	public ComponentType() {
		// nothing to initialise
	}

	/**
	 * @return the name of the component, may be <code>null</code>
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name of the component
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description of the component, may be <code>null</code>
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description of the component
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
