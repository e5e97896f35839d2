/*
 * Displays a WUFITableModel in a JTable with row selection, a fixed column order and gray grid
 * lines. Whenever the model reports a header-row change, tableChanged reinstalls the column
 * renderers. Column 0 becomes a narrow row-number column, and each data column gets a multi-line
 * header plus the renderer and editor of one lazily created NumberColumnFormat. The constructor
 * and updateUI each fire such an event, so the setup applies at creation and after a look-and-feel
 * change.
 */
package de.syvalio.post.gui;

import de.syvalio.post.gui.renderer.MultiLineHeaderRenderer;
import de.syvalio.post.gui.renderer.NumberColumnFormat;
import de.syvalio.post.gui.renderer.WUFITableCellRenderer;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class WUFIXYTable extends JTable {
	private static final long serialVersionUID = -7845354659083022705L;
	NumberColumnFormat numberColumnFormat = null;
	protected NumberColumnFormat getNumberColumnFormat() {
		if (numberColumnFormat == null) {
			numberColumnFormat = new NumberColumnFormat();
		}
		return numberColumnFormat;
	}

	
	public WUFIXYTable(WUFITableModel model) {
		super(model);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		JTableHeader h = getTableHeader();
		if (h != null) {
			h.setReorderingAllowed(false);
		}

		setGridColor(Color.GRAY);

		model.fireTableChanged(new TableModelEvent(model, TableModelEvent.HEADER_ROW));
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// The superclass call runs first because it rebuilds the columns on a structure change,
		// and the renderers must be set on those new columns.
		super.tableChanged(e);

		int i;
		int colCount = getColumnCount();

		// fireTableStructureChanged also sends a HEADER_ROW event, so columns rebuilt after a
		// dataset change get the same renderers again.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			if (colCount <= 0) {
				return;
			}

			// first column special formatting
			int vColIndex = 0;
			TableColumn col = getColumnModel().getColumn(vColIndex);
			int width = 30;
			col.setPreferredWidth(width);
			col.setCellRenderer(new WUFITableCellRenderer());

			// 2..n columns same
			for (i = 1; i < colCount; i++) {
				col = getColumnModel().getColumn(i);
				col.setHeaderRenderer(new MultiLineHeaderRenderer());
				col.setCellRenderer(getNumberColumnFormat().getRenderer());
				col.setCellEditor(getNumberColumnFormat().getEditor());
			}
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();
		WUFITableModel model = (WUFITableModel)getModel();
		model.fireTableChanged(new TableModelEvent(model, TableModelEvent.HEADER_ROW));
	}
}
