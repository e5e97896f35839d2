package de.syvalio.types.wufi1d;

import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The climate data of a case: a list of {@link ClimateDataType} records, held
 * in a JavaFX list property that dialogs can bind to.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = { "item" })
public class DataType {

	private final ListProperty<ClimateDataType> items = new SimpleListProperty<>(this, "items",
			FXCollections.observableArrayList());

	/**
	 * Creates an empty list of climate data.
	 */
	public DataType() {
		// nothing to initialise
	}

	/**
	 * @return the live list of climate records (the list that
	 *         {@link #observableItems()} holds), never <code>null</code>
	 */
	@XmlElement(name = "Item")
	public List<ClimateDataType> getItem() {
		ObservableList<ClimateDataType> list = items.get();
		if (list == null) {
			list = FXCollections.observableArrayList();
			items.set(list);
		}
		return list;
	}

	/**
	 * @return the property that holds the list of climate records
	 */
	public ListProperty<ClimateDataType> observableItems() {
		return items;
	}
}
