package de.syvalio.post.mould;

import de.syvalio.post.data.SignalModel;
import de.syvalio.post.mould.MouldGrowthModel.Sensitivity;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.util.Identifiable;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A case of Mould Index: a WUFI case with the sensitivity class of the surface and its exposition class.
 */
@XmlType(name = "mouldCaseType")
public class MouldCaseType extends CaseType {

	private final ObjectProperty<Sensitivity> sensitivity = new SimpleObjectProperty<>(this, "sensitivity",
			Sensitivity.SENSITIVE);

	private final ObjectProperty<SignalModel> exposition = new SimpleObjectProperty<>(this, "exposition",
			SignalModel.INTERIOR);

	/**
	 * Creates an empty case.
	 */
	public MouldCaseType() {
		// nothing to initialise
	}

	/**
	 * Creates a case with the values of the given one; it shares the given case's climate data.
	 *
	 * @param src the case to copy
	 */
	public MouldCaseType(DefaultCaseType<?, ?, ?, ?> src) {
		setName(src.getName());
		setComment(src.getComment());
		setColor(src.getColor());
		setComponent(((CaseType) src).getComponent());
		setControlParams(src.getControlParams());
		setDataFile(src.getDataFile());
		setStartDate(src.getStartDate());
		setStartDateEditable(src.isStartDateEditable());
		setData(src.getData());
		if (src instanceof MouldCaseType) {
			setSensitivityId(((MouldCaseType) src).getSensitivityId());
			setExpositionId(((MouldCaseType) src).getExpositionId());
		}
	}

	/**
	 * @return the property holding the sensitivity class
	 */
	public ObjectProperty<Sensitivity> sensitivityProperty() {
		return sensitivity;
	}

	/**
	 * @return the property holding the exposition class
	 */
	public ObjectProperty<SignalModel> expositionProperty() {
		return exposition;
	}

	/**
	 * @return the id of the sensitivity class, as saved in the project file
	 */
	@XmlElement(name = "SensitivityClass")
	public int getSensitivityId() {
		return sensitivity.get().id();
	}

	/**
	 * @param id the id of the sensitivity class; an unknown one gives the sensitive class
	 */
	public void setSensitivityId(int id) {
		sensitivity.set(Identifiable.of(Sensitivity.class, id, Sensitivity.SENSITIVE));
	}

	/**
	 * @return the id of the exposition class, as saved in the project file
	 */
	@XmlElement(name = "ExpositionClass")
	public String getExpositionId() {
		return String.valueOf(exposition.get().id());
	}

	/**
	 * @param id the id of the exposition class; none gives the interior class
	 */
	public void setExpositionId(String id) {
		exposition.set(SignalModel.ofIdString(id, SignalModel.INTERIOR));
	}
}
