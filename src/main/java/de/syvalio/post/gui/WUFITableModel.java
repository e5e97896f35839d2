/*
 * Shows a DefaultWUFIXYDataset's data array in a Swing table. Column 0 shows a 1-based row number,
 * and each later column shows one inner array of dataset.data. The model registers as a listener
 * on the dataset, so any dataset change fires a full table structure change. Edits write straight
 * into the array and then notify both the dataset's listeners and the table. An optional
 * WUFITableAdaptor supplies column headers and per-cell read-only flags.
 */
package de.syvalio.post.gui;

import javax.swing.table.AbstractTableModel;

import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;

public class WUFITableModel extends AbstractTableModel implements DatasetChangeListener {
	private static final long serialVersionUID = 6533012614114029004L;
	protected DefaultWUFIXYDataset dataset;
	private boolean readOnly;
	private String columnName="A";
	private WUFITableAdaptor tableAdaptor=null;
	
	public WUFITableModel(DefaultWUFIXYDataset dataset, String columnName) {
		this.columnName = columnName;
		this.dataset = dataset;
		dataset.addChangeListener(this);
	}
	
	@Override
	public void datasetChanged(DatasetChangeEvent datasetChangeEvent) {
		fireTableStructureChanged();
	}

	@Override
	public int getColumnCount() {
		// The extra column is the row-number column; for example, three inner arrays give four
		// table columns.
		return dataset.data.length+1;
	}

	@Override
	public int getRowCount() {
		// The row count comes from the first inner array alone, and getValueAt reads the other
		// arrays at the same row index.
		return dataset.data[0].length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0) return rowIndex+1;
		if(columnIndex>dataset.data.length) return null;
		if(rowIndex>=dataset.data[0].length) return null;
		// Table column c maps to data[c-1] because column 0 is the row number.
		return dataset.data[columnIndex-1][rowIndex];
	}

	@Override
	public String getColumnName(int column) {
		if(column==0) return columnName;
		if(tableAdaptor!=null) return tableAdaptor.getColumnHeader(column-1);
		return super.getColumnName(column);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return !readOnly && columnIndex!=0 && (tableAdaptor==null || !tableAdaptor.isReadOnly(rowIndex, columnIndex-1));
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		int column=columnIndex-1;
		if (aValue instanceof String) {
			// A string that does not parse throws NumberFormatException; a value of any other type
			// leaves the cell unchanged, but listeners are still notified.
			dataset.data[column][rowIndex] = Double.parseDouble((String) aValue);
		}
		else if (aValue instanceof Number) {
			dataset.data[column][rowIndex] = ((Number) aValue).doubleValue();
		}
		dataset.fireDatasetChanged();
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public void setReadOnly(boolean b) {
		this.readOnly=b;
	}

	public DefaultWUFIXYDataset getDataset() {
		return dataset;
	}
	
	public void setDataset(DefaultWUFIXYDataset ds) {
		this.dataset.removeChangeListener(this);
		this.dataset=ds;
		ds.addChangeListener(this);
		fireTableStructureChanged();
	}

	public void setTableAdaptor(WUFITableAdaptor adaptor) {
		this.tableAdaptor=adaptor;
	}
}
