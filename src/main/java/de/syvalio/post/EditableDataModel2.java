package de.syvalio.post;

/**
 * Adds a second value that is read and set separately from the inherited one.
 */
public interface EditableDataModel2 extends EditableDataModel {

	/**
	 * Returns current (edited) second value of this item.
	 * <p/>
	 * @return				value
	 */
	public double getValue2();
	
	/**
	 * Sets current (edited) second value of this item.
	 * <p/>
	 * @param value2		value
	 */
	public void setValue2(double value2);
}
