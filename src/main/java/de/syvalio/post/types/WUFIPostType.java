package de.syvalio.post.types;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB-bound data of a WUFI post import: data file, column indices, start of
 * calculation, case and layer information, and an optional version attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"dataFileName", "columnIndexTime", "columnIndexTemp", "columnIndexRH",
		"startOfCalculation", "caseID", "caseName", "saveFolderName", "deleteAfterLoad", "layerName", "depth"})
public class WUFIPostType {

	// required only describes the schema; unmarshalling without schema validation does not enforce
	// it, so this may be null.
	@XmlElement(name = "DataFileName", required = true)
	protected String dataFileName;
	// A missing column element leaves the index at 0. deleteAfterLoad likewise defaults to false.
	@XmlElement(name = "ColumnIndex_Time")
	protected int columnIndexTime;
	@XmlElement(name = "ColumnIndex_Temp")
	protected int columnIndexTemp;
	@XmlElement(name = "ColumnIndex_RH")
	protected int columnIndexRH;
	// Read and written as text through WUFICalendarAdapter. Text that neither date format can
	// parse leaves this null despite required.
	@XmlElement(name = "StartOfCalculation", required = true, type = String.class)
	@XmlJavaTypeAdapter(WUFICalendarAdapter.class)
	@XmlSchemaType(name = "date")
	protected Calendar startOfCalculation;
	@XmlElement(name = "CaseID")
	protected String caseID;
	@XmlElement(name = "CaseName")
	protected String caseName;
	@XmlElement(name = "SaveFolderName")
	protected String saveFolderName;
	@XmlElement(name = "DeleteAfterLoad")
	protected boolean deleteAfterLoad;
	@XmlElement(name = "LayerName")
	protected String layerName;
	// Kept as text; no numeric conversion happens during binding.
	@XmlElement(name = "Depth")
	protected String depth;
	// An attribute on the root element, so it is not part of propOrder, which lists elements only.
	@XmlAttribute(name = "version")
	protected String version;

	/**
	 * Gets the value of the dataFileName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDataFileName() {
		return dataFileName;
	}

	/**
	 * Sets the value of the dataFileName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDataFileName(String value) {
		this.dataFileName = value;
	}

	/**
	 * Gets the value of the columnIndexTime property.
	 * 
	 */
	public int getColumnIndexTime() {
		return columnIndexTime;
	}

	/**
	 * Sets the value of the columnIndexTime property.
	 * 
	 */
	public void setColumnIndexTime(int value) {
		this.columnIndexTime = value;
	}

	/**
	 * Gets the value of the columnIndexTemp property.
	 * 
	 */
	public int getColumnIndexTemp() {
		return columnIndexTemp;
	}

	/**
	 * Sets the value of the columnIndexTemp property.
	 * 
	 */
	public void setColumnIndexTemp(int value) {
		this.columnIndexTemp = value;
	}

	/**
	 * Gets the value of the columnIndexRH property.
	 * 
	 */
	public int getColumnIndexRH() {
		return columnIndexRH;
	}

	/**
	 * Sets the value of the columnIndexRH property.
	 * 
	 */
	public void setColumnIndexRH(int value) {
		this.columnIndexRH = value;
	}

	/**
	 * Gets the value of the startOfCalculation property.
	 * 
	 */
	public Calendar getStartOfCalculation() {
		// Returns the held Calendar itself; changing it changes this object.
		return this.startOfCalculation;
	}

	/**
	 * Sets the value of the startOfCalculation property.
	 * 
	 */
	public void setStartOfCalculation(Calendar value) {
		// Stores the reference as given, so later changes by the caller show up here and in
		// marshalled output.
		this.startOfCalculation = value;
	}

	/**
	 * Gets the value of the caseID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCaseID() {
		return caseID;
	}

	/**
	 * Sets the value of the caseID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCaseID(String value) {
		this.caseID = value;
	}

	/**
	 * Gets the value of the caseName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCaseName() {
		return caseName;
	}

	/**
	 * Sets the value of the caseName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCaseName(String value) {
		this.caseName = value;
	}

	/**
	 * Gets the value of the saveFolderName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSaveFolderName() {
		return saveFolderName;
	}

	/**
	 * Sets the value of the saveFolderName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSaveFolderName(String value) {
		this.saveFolderName = value;
	}

	/**
	 * Gets the value of the deleteAfterLoad property.
	 * 
	 */
	public boolean isDeleteAfterLoad() {
		return deleteAfterLoad;
	}

	/**
	 * Sets the value of the deleteAfterLoad property.
	 * 
	 */
	public void setDeleteAfterLoad(boolean value) {
		this.deleteAfterLoad = value;
	}

	/**
	 * Gets the value of the layerName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLayerName() {
		return layerName;
	}

	/**
	 * Sets the value of the layerName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLayerName(String value) {
		this.layerName = value;
	}

	/**
	 * Gets the value of the depth property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDepth() {
		return depth;
	}

	/**
	 * Sets the value of the depth property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDepth(String value) {
		this.depth = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

}
