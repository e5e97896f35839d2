/*
 * Holds one editable series of x/y pairs for a JFreeChart XY plot, with x values in data[0] and y
 * values in data[1] at the same index. Every method that changes the arrays (setData, deleteRow,
 * insertRow) ends by notifying the registered listeners, so views attached to the dataset can
 * refresh. copyRow and insertRow share rowcopy: a pair saved by copyRow is pasted by insertRow,
 * and without one the inserted row holds NaN. Series arguments are ignored because there is only
 * one series.
 */
package de.syvalio.post.gui;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;

public class DefaultWUFIXYDataset implements WUFIXYDataset {

	DatasetGroup datasetGroup = null;

	/**
	 * A concurrent queue lets listeners be added or removed while fireDatasetChanged is iterating,
	 * without a ConcurrentModificationException.
	 */
	private Collection<DatasetChangeListener> listeners = new ConcurrentLinkedQueue<DatasetChangeListener>();
	double[][] data;
	/**
	 * Last pair saved by copyRow as {x, y}; it stays null until a valid row has been copied.
	 */
	double[] rowcopy = null;

	/**
	 * double[2][],1st array: x-values, 2nd array: y-values, no of value-pairs = data[0].length
	 * 
	 * @param data
	 */
	public DefaultWUFIXYDataset(double[][] data) {
		setData(data);
	}

	/**
	 * double[2][],1st array: x-values, 2nd array: y-values, no of value-pairs = data[0].length
	 * 
	 * @param data
	 */
	@Override
	public void setData(double[][] data) {
		// The check runs before the assignment, so a rejected array leaves the previous data in
		// place; the given arrays are kept by reference, not copied.
		if (data.length < 2) {
			throw new RuntimeException("length of data must be .ge. 2");
		}
		this.data = data;
		fireDatasetChanged();
	}

	protected void fireDatasetChanged() {

		for (DatasetChangeListener listener : listeners) {
			listener.datasetChanged(new DatasetChangeEvent(this, this));
		}
	}

	public void deleteRow(int row) {
		if (row < 0 || row >= data[0].length) {
			return;
		}
		// Shifts the later rows up by one and then truncates. For example, with length 4 and row
		// 1, slots 2 and 3 move to 1 and 2, and copyOf cuts the arrays to length 3.
		for (int i = row + 1; i < data[0].length; i++) {
			data[0][i - 1] = data[0][i];
			data[1][i - 1] = data[1][i];
		}

		data[0] = Arrays.copyOf(data[0], data[0].length - 1);
		data[1] = Arrays.copyOf(data[1], data[1].length - 1);

		fireDatasetChanged();
	}

	public void insertRow(int row) {
		data[0] = Arrays.copyOf(data[0], data[0].length + 1);
		data[1] = Arrays.copyOf(data[1], data[1].length + 1);

		// Example with length 3 and row 1: the arrays grow to 4, slots 2 and 3 take the old slots
		// 1 and 2, and then slot 1 is filled. A row equal to the old length appends at the end
		// without shifting.
		for (int i = data[0].length - 1; i > Math.max(row, 0); i--) {
			data[0][i] = data[0][i - 1];
			data[1][i] = data[1][i - 1];
		}
		if (row > -1 && row < data[0].length) {
			if (rowcopy != null) {
				data[0][row] = rowcopy[0];
				data[1][row] = rowcopy[1];
			} else {
				data[0][row] = Double.NaN;
				data[1][row] = Double.NaN;
			}
		}
		fireDatasetChanged();
	}

	public void copyRow(int row) {
		if (row < 0 || row >= data[0].length) {
			return;
		}
		// copyOf only allocates a two-slot array, and both slots are overwritten right after.
		rowcopy = Arrays.copyOf(data[0], 2);
		rowcopy[0] = data[0][row];
		rowcopy[1] = data[1][row];

	}

	@Override
	public DomainOrder getDomainOrder() {
		// NONE tells JFreeChart not to assume the x values are sorted, since edited rows can hold
		// x values in any order.
		return DomainOrder.NONE;
	}

	@Override
	public int getItemCount(int series) {
		return data[0].length;
	}

	@Override
	public Number getX(int series, int item) {
		return data[0][item];
	}

	@Override
	public double getXValue(int series, int item) {
		return data[0][item];
	}

	@Override
	public Number getY(int series, int item) {
		return data[1][item];
	}

	@Override
	public double getYValue(int series, int item) {
		return data[1][item];
	}

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@Override
	public Comparable<Integer> getSeriesKey(int series) {
		// The key is the boxed series index, which indexOf maps back to the index; any key that is
		// not an Integer yields -1.
		return series;
	}

	@Override
	public int indexOf(@SuppressWarnings("rawtypes") Comparable key) {
		if (key instanceof Integer) {
			return (Integer)key;
		}

		return -1;
	}

	@Override
	public void addChangeListener(DatasetChangeListener datasetChangeListener) {
		listeners.add(datasetChangeListener);
	}

	@Override
	public DatasetGroup getGroup() {
		return datasetGroup;
	}

	@Override
	public void removeChangeListener(DatasetChangeListener datasetChangeListener) {
		listeners.remove(datasetChangeListener);
	}

	@Override
	public void setGroup(DatasetGroup datasetGroup) {
		this.datasetGroup = datasetGroup;
	}

}
