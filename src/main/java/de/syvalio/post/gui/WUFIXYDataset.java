/*
 * Extends a chart XY dataset with a way to replace its whole data array.
 */
package de.syvalio.post.gui;

import org.jfree.data.xy.XYDataset;

public interface WUFIXYDataset extends XYDataset {
	public void setData(double [][]data);
}
