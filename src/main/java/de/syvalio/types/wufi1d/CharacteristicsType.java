package de.syvalio.types.wufi1d;

import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The characteristics of a project: name, number, customer and contact data,
 * editor, date and remarks. Each value is held in a JavaFX string property so
 * that dialogs can bind to it, and is written to XML through its getter and
 * setter.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = { "projectName", "projectNumber", "customer", "contactPerson", "areaCode", "street", "phone",
		"fax", "EMail", "editor", "dateOfProject", "remarks" })
public class CharacteristicsType {

	private final StringProperty projectName = new SimpleStringProperty(this, "projectName");
	private final StringProperty projectNumber = new SimpleStringProperty(this, "projectNumber");
	private final StringProperty customer = new SimpleStringProperty(this, "customer");
	private final StringProperty contactPerson = new SimpleStringProperty(this, "contactPerson");
	private final StringProperty areaCode = new SimpleStringProperty(this, "areaCode");
	private final StringProperty street = new SimpleStringProperty(this, "street");
	private final StringProperty phone = new SimpleStringProperty(this, "phone");
	private final StringProperty fax = new SimpleStringProperty(this, "fax");
	private final StringProperty eMail = new SimpleStringProperty(this, "eMail");
	private final StringProperty editor = new SimpleStringProperty(this, "editor");
	private final StringProperty dateOfProject = new SimpleStringProperty(this, "dateOfProject");
	private final StringProperty remarks = new SimpleStringProperty(this, "remarks");

	/**
	 * Creates empty characteristics.
	 */
	public CharacteristicsType() {
		// nothing to initialise
	}

	/**
	 * Creates a copy of the values of other characteristics (the properties are
	 * new, not bound to those of the source).
	 *
	 * @param source the characteristics to copy
	 */
	public CharacteristicsType(CharacteristicsType source) {
		setProjectName(source.getProjectName());
		setProjectNumber(source.getProjectNumber());
		setCustomer(source.getCustomer());
		setContactPerson(source.getContactPerson());
		setAreaCode(source.getAreaCode());
		setStreet(source.getStreet());
		setPhone(source.getPhone());
		setFax(source.getFax());
		setEMail(source.getEMail());
		setEditor(source.getEditor());
		setDateOfProject(source.getDateOfProject());
		setRemarks(source.getRemarks());
	}

	/**
	 * @return the name of the project, may be <code>null</code>
	 */
	@XmlElement(name = "ProjectName")
	public String getProjectName() {
		return projectName.get();
	}

	/**
	 * @param value the name of the project
	 */
	public void setProjectName(String value) {
		projectName.set(value);
	}

	/**
	 * @return the property holding the name of the project
	 */
	public StringProperty projectNameProperty() {
		return projectName;
	}

	/**
	 * @return the number of the project, may be <code>null</code>
	 */
	@XmlElement(name = "ProjectNumber")
	public String getProjectNumber() {
		return projectNumber.get();
	}

	/**
	 * @param value the number of the project
	 */
	public void setProjectNumber(String value) {
		projectNumber.set(value);
	}

	/**
	 * @return the property holding the number of the project
	 */
	public StringProperty projectNumberProperty() {
		return projectNumber;
	}

	/**
	 * @return the customer, may be <code>null</code>
	 */
	@XmlElement(name = "Customer")
	public String getCustomer() {
		return customer.get();
	}

	/**
	 * @param value the customer
	 */
	public void setCustomer(String value) {
		customer.set(value);
	}

	/**
	 * @return the property holding the customer
	 */
	public StringProperty customerProperty() {
		return customer;
	}

	/**
	 * @return the contact person, may be <code>null</code>
	 */
	@XmlElement(name = "ContactPerson")
	public String getContactPerson() {
		return contactPerson.get();
	}

	/**
	 * @param value the contact person
	 */
	public void setContactPerson(String value) {
		contactPerson.set(value);
	}

	/**
	 * @return the property holding the contact person
	 */
	public StringProperty contactPersonProperty() {
		return contactPerson;
	}

	/**
	 * @return the area code (postcode and city), may be <code>null</code>
	 */
	@XmlElement(name = "AreaCode")
	public String getAreaCode() {
		return areaCode.get();
	}

	/**
	 * @param value the area code (postcode and city)
	 */
	public void setAreaCode(String value) {
		areaCode.set(value);
	}

	/**
	 * @return the property holding the area code (postcode and city)
	 */
	public StringProperty areaCodeProperty() {
		return areaCode;
	}

	/**
	 * @return the street, may be <code>null</code>
	 */
	@XmlElement(name = "Street")
	public String getStreet() {
		return street.get();
	}

	/**
	 * @param value the street
	 */
	public void setStreet(String value) {
		street.set(value);
	}

	/**
	 * @return the property holding the street
	 */
	public StringProperty streetProperty() {
		return street;
	}

	/**
	 * @return the phone number, may be <code>null</code>
	 */
	@XmlElement(name = "Phone")
	public String getPhone() {
		return phone.get();
	}

	/**
	 * @param value the phone number
	 */
	public void setPhone(String value) {
		phone.set(value);
	}

	/**
	 * @return the property holding the phone number
	 */
	public StringProperty phoneProperty() {
		return phone;
	}

	/**
	 * @return the fax number, may be <code>null</code>
	 */
	@XmlElement(name = "Fax")
	public String getFax() {
		return fax.get();
	}

	/**
	 * @param value the fax number
	 */
	public void setFax(String value) {
		fax.set(value);
	}

	/**
	 * @return the property holding the fax number
	 */
	public StringProperty faxProperty() {
		return fax;
	}

	/**
	 * @return the e-mail address, may be <code>null</code>
	 */
	@XmlElement(name = "EMail")
	public String getEMail() {
		return eMail.get();
	}

	/**
	 * @param value the e-mail address
	 */
	public void setEMail(String value) {
		eMail.set(value);
	}

	/**
	 * @return the property holding the e-mail address
	 */
	public StringProperty eMailProperty() {
		return eMail;
	}

	/**
	 * @return the editor of the project, may be <code>null</code>
	 */
	@XmlElement(name = "Editor")
	public String getEditor() {
		return editor.get();
	}

	/**
	 * @param value the editor of the project
	 */
	public void setEditor(String value) {
		editor.set(value);
	}

	/**
	 * @return the property holding the editor of the project
	 */
	public StringProperty editorProperty() {
		return editor;
	}

	/**
	 * @return the date of the project as text, may be <code>null</code>
	 */
	@XmlElement(name = "DateOfProject")
	public String getDateOfProject() {
		return dateOfProject.get();
	}

	/**
	 * @param value the date of the project as text
	 */
	public void setDateOfProject(String value) {
		dateOfProject.set(value);
	}

	/**
	 * @return the property holding the date of the project as text
	 */
	public StringProperty dateOfProjectProperty() {
		return dateOfProject;
	}

	/**
	 * @return the remarks, may be <code>null</code>
	 */
	@XmlElement(name = "Remarks")
	public String getRemarks() {
		return remarks.get();
	}

	/**
	 * @param value the remarks
	 */
	public void setRemarks(String value) {
		remarks.set(value);
	}

	/**
	 * @return the property holding the remarks
	 */
	public StringProperty remarksProperty() {
		return remarks;
	}

	/**
	 * Characteristics are equal when all their values are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CharacteristicsType)) {
			return false;
		}
		CharacteristicsType other = (CharacteristicsType) obj;
		return Objects.equals(getProjectName(), other.getProjectName())
				&& Objects.equals(getProjectNumber(), other.getProjectNumber())
				&& Objects.equals(getCustomer(), other.getCustomer())
				&& Objects.equals(getContactPerson(), other.getContactPerson())
				&& Objects.equals(getAreaCode(), other.getAreaCode())
				&& Objects.equals(getStreet(), other.getStreet())
				&& Objects.equals(getPhone(), other.getPhone())
				&& Objects.equals(getFax(), other.getFax())
				&& Objects.equals(getEMail(), other.getEMail())
				&& Objects.equals(getEditor(), other.getEditor())
				&& Objects.equals(getDateOfProject(), other.getDateOfProject())
				&& Objects.equals(getRemarks(), other.getRemarks());
	}

	/**
	 * @return a hash of all values
	 */
	@Override
	public int hashCode() {
		return Objects.hash(getProjectName(), getProjectNumber(), getCustomer(), getContactPerson(), getAreaCode(),
				getStreet(), getPhone(), getFax(), getEMail(), getEditor(), getDateOfProject(), getRemarks());
	}
}
