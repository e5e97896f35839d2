/*
 * Exposes an array of arrays as a chart XY dataset. data[0] holds the shared X values, and each
 * later array holds one Y series, so n arrays give n-1 series. setData replaces the array and
 * notifies the listeners. The listeners sit in a concurrent queue, so adding or removing one
 * during notification does not break the loop. A series key is the text form of its Y array, and
 * indexOf finds a series by that same text.
 */
package de.syvalio.post.gui.model;

import de.syvalio.post.gui.WUFIXYDataset;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;

public class ClimateDataXYDataset implements WUFIXYDataset {
	private double [][]data;
	private DatasetGroup datasetGroup;
	private Collection<DatasetChangeListener> listeners = new ConcurrentLinkedQueue<>();

	public void setData(double [][]data) {
		this.data=data;
		fireDatasetChanged();
	}
	
	protected void fireDatasetChanged() {
		for (DatasetChangeListener listener : listeners) {
			listener.datasetChanged(new DatasetChangeEvent(this, this));
		}
	}

	public DomainOrder getDomainOrder(){
		return null;
	}
	
	public int getItemCount(int series){
		// Fewer than two arrays leaves no Y series and throws, while a null X array counts as zero
		// items.
		if(data.length<2) {
			throw new RuntimeException("length of data must be .ge. 2");
		}
		if(data[0]==null) return 0;
		return data[0].length;
	}
	
	public Number getX(int series, int item){
		return data[0][item];
	}
	
	public double getXValue(int series, int item){
		return data[0][item];
	}
	
	public Number getY(int series, int item){
		// Series s reads data[s+1] because index 0 holds the X values.
		return data[series+1][item];
	}
	
	public double getYValue(int series, int item){
		return data[series+1][item];
	}
	
	public int getSeriesCount(){
		if(data!=null) {
			return data.length-1;
		}
		return 0;
	}
	
	public Comparable<String> getSeriesKey(int series){
		if(data==null || data.length<=series) return this.toString();
		if(data[series+1]!=null) {
		return Arrays.toString(data[series+1]);
		}
		return Arrays.deepToString(data);
	}
	
	public int indexOf(Comparable comparable){
		for (int i = 1; i < data.length; i++) {
			if(data[i]!=null) {
				// Compares against Arrays.toString of each Y array, the same text that
				// getSeriesKey returns, and maps array i back to series i-1.
				if (comparable.compareTo(Arrays.toString(data[i]))==0) {
					return i-1;
				}
			}
		}
		return -1;
	}
	
	public void addChangeListener(DatasetChangeListener datasetChangeListener){
		listeners.add(datasetChangeListener);
	}
	
	public void removeChangeListener(DatasetChangeListener datasetChangeListener){
		listeners.remove(datasetChangeListener);
	}
	
	public DatasetGroup getGroup(){
		return datasetGroup;
	}
	
	public void setGroup(DatasetGroup datasetGroup){
		this.datasetGroup=datasetGroup;
	}
}
