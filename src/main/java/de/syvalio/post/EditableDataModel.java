package de.syvalio.post;

/**
 * A numeric item with a current value and a flag telling whether editing is allowed.
 */
public interface EditableDataModel {
	
	/**
	 * Returns current (edited) value of this item.
	 * <p/>
	 * @return							value
	 */
	public double getValue();

	/**
	 * Sets current (edited) value of this item.
	 * <p/>
	 * @param value						value
	 */
	public void setValue(double value);

	/**
	 * Returns the flag that controls if this item is editable.
	 * @return							<code>true</code>, <code>false</code>
	 */
	public boolean isEditable();

}
