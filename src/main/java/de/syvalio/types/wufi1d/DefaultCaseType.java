package de.syvalio.types.wufi1d;

import java.awt.Color;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A case of a WUFI 1D project: name, comment, colour, component, control
 * parameters, climate data, the file the data came from and the start date.
 * Name, comment, colour, data file, start date and whether the start date may
 * be edited are held in JavaFX properties so that dialogs can bind to them; they
 * are written to XML through the getters and setters (the colour as
 * <code>#rrggbb</code>). A case without start date takes the date of its first
 * time profile (a WUFI 1D project keeps the start of the calculation there).
 *
 * @param <S> the scalar type
 * @param <M> the material type
 * @param <L> the layer type
 * @param <C> the component type
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = { "name", "comment", "color", "component", "controlParams", "dataFile", "startDate",
		"startDateEditable", "data" })
public abstract class DefaultCaseType<S, M, L, C extends ComponentType<S, M, L>> {

	private final StringProperty name = new SimpleStringProperty(this, "name");

	private final StringProperty comment = new SimpleStringProperty(this, "comment");

	private final ObjectProperty<Color> color = new SimpleObjectProperty<>(this, "color");

	private final StringProperty dataFile = new SimpleStringProperty(this, "dataFile");

	private final StringProperty startDate = new SimpleStringProperty(this, "startDate");

	private final BooleanProperty isStartDateEditable = new SimpleBooleanProperty(this, "isStartDateEditable", true);

	private C component;

	private ControlParamsType controlParams;

	private DataType data = new DataType();

	/**
	 * Creates a case without name, colour, component and climate data whose start
	 * date may be edited.
	 */
	protected DefaultCaseType() {
		// nothing to initialise
	}

	/**
	 * @return the name of the case, may be <code>null</code>
	 */
	@XmlElement(name = "Name")
	public String getName() {
		return name.get();
	}

	/**
	 * @param value the name of the case
	 */
	public void setName(String value) {
		name.set(value);
	}

	/**
	 * @return the property holding the name of the case
	 */
	public StringProperty nameProperty() {
		return name;
	}

	/**
	 * @return the comment of the case, may be <code>null</code>
	 */
	@XmlElement(name = "Comment")
	public String getComment() {
		return comment.get();
	}

	/**
	 * @param value the comment of the case
	 */
	public void setComment(String value) {
		comment.set(value);
	}

	/**
	 * @return the property holding the comment of the case
	 */
	public StringProperty commentProperty() {
		return comment;
	}

	/**
	 * @return the colour the case is drawn with, may be <code>null</code>
	 */
	@XmlElement(name = "Color")
	@XmlJavaTypeAdapter(ColorAdapter.class)
	public Color getColor() {
		return color.get();
	}

	/**
	 * @param value the colour the case is drawn with
	 */
	public void setColor(Color value) {
		color.set(value);
	}

	/**
	 * @return the property holding the colour of the case
	 */
	public ObjectProperty<Color> colorProperty() {
		return color;
	}

	/**
	 * @return the component of the case, may be <code>null</code>
	 */
	@XmlElement(name = "Component")
	public C getComponent() {
		return component;
	}

	/**
	 * @param value the component of the case
	 */
	public void setComponent(C value) {
		this.component = value;
	}

	/**
	 * @return the control parameters of the case, may be <code>null</code>
	 */
	@XmlElement(name = "ControlParams")
	public ControlParamsType getControlParams() {
		return controlParams;
	}

	/**
	 * @param value the control parameters of the case
	 */
	public void setControlParams(ControlParamsType value) {
		this.controlParams = value;
	}

	/**
	 * @return the path of the file the climate data was read from, may be
	 *         <code>null</code>
	 */
	@XmlElement(name = "DataFile")
	public String getDataFile() {
		return dataFile.get();
	}

	/**
	 * @param value the path of the file the climate data was read from
	 */
	public void setDataFile(String value) {
		dataFile.set(value);
	}

	/**
	 * @return the property holding the path of the climate data file
	 */
	public StringProperty dataFileProperty() {
		return dataFile;
	}

	/**
	 * @return the start date of the climate data as text in the format of the
	 *         WUFI calendar; while none is set, the date of the first time
	 *         profile; may be <code>null</code>
	 */
	@XmlElement(name = "StartDate")
	public String getStartDate() {
		return startDateProperty().get();
	}

	/**
	 * @param value the start date of the climate data as text
	 */
	public void setStartDate(String value) {
		startDate.set(value);
	}

	/**
	 * @return the property holding the start date as text; while it holds none,
	 *         it is first set to the date of the first time profile of the control
	 *         parameters (the start of the calculation)
	 */
	public StringProperty startDateProperty() {
		if (startDate.get() == null && controlParams != null && controlParams.getTimeProfiles() != null
				&& !controlParams.getTimeProfiles().getTimeProfile().isEmpty()) {
			startDate.set(controlParams.getTimeProfiles().getTimeProfile().get(0).getDate());
		}
		return startDate;
	}

	/**
	 * @return <code>true</code> if the user may edit the start date (the data file
	 *         did not give one)
	 */
	@XmlElement(name = "StartDateEditable")
	public boolean isStartDateEditable() {
		return isStartDateEditable.get();
	}

	/**
	 * @param value whether the user may edit the start date
	 */
	public void setStartDateEditable(boolean value) {
		isStartDateEditable.set(value);
	}

	/**
	 * @return the property telling whether the start date may be edited
	 */
	public BooleanProperty isStartDateEditableProperty() {
		return isStartDateEditable;
	}

	/**
	 * @return the climate data of the case, never <code>null</code>
	 */
	@XmlElement(name = "Data")
	public DataType getData() {
		return data;
	}

	/**
	 * @param value the climate data of the case; <code>null</code> sets empty data
	 */
	public void setData(DataType value) {
		this.data = value == null ? new DataType() : value;
	}

	/**
	 * Writes a {@link Color} as <code>#rrggbb</code> and reads it back (any text
	 * that {@link Color#decode(String)} takes).
	 */
	public static class ColorAdapter extends XmlAdapter<String, Color> {

		private static final Logger logger = LoggerFactory.getLogger(ColorAdapter.class);

		/**
		 * Creates the adapter.
		 */
		public ColorAdapter() {
			// nothing to initialise
		}

		/**
		 * @param value the colour as text, e.g. <code>#ff8000</code>
		 * @return the colour, <code>null</code> for empty or unreadable text
		 */
		@Override
		public Color unmarshal(String value) {
			if (value == null || value.isBlank()) {
				return null;
			}
			try {
				return Color.decode(value.trim());
			} catch (NumberFormatException e) {
				logger.warn("not a colour: {}", value);
				return null;
			}
		}

		/**
		 * @param value the colour
		 * @return the colour as <code>#rrggbb</code>, <code>null</code> for no colour
		 */
		@Override
		public String marshal(Color value) {
			if (value == null) {
				return null;
			}
			return String.format("#%06x", value.getRGB() & 0xffffff);
		}
	}
}
