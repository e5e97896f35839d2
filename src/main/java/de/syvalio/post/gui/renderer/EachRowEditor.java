package de.syvalio.post.gui.renderer;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor for one column of a table that edits each row with its own editor. Rows without an
 * editor of their own use the table's default editor for the column's class.
 * <p>
 * The editor of the row being edited does the work: this class hands every call on to it.
 */
public class EachRowEditor implements TableCellEditor {

	private final JTable table;
	private final int column;
	private final Map<Integer, TableCellEditor> editors = new HashMap<>();

	/** The editor of the row being edited, or about to be. */
	private TableCellEditor editor;

	/**
	 * @param table  the table whose column this editor edits
	 * @param column the column (view index)
	 */
	public EachRowEditor(JTable table, int column) {
		this.table = table;
		this.column = column;
	}

	/**
	 * Sets the editor of one row.
	 *
	 * @param row    the row (view index)
	 * @param editor the editor of that row, or {@code null} for the table's default
	 */
	public void setEditorAt(int row, TableCellEditor editor) {
		if (editor == null) {
			editors.remove(row);
		} else {
			editors.put(row, editor);
		}
	}

	private TableCellEditor editorFor(int row, int col) {
		TableCellEditor e = editors.get(row);
		return e != null ? e : table.getDefaultEditor(table.getColumnClass(col));
	}

	private TableCellEditor current() {
		if (editor == null) {
			editor = editorFor(table.getSelectionModel().getLeadSelectionIndex(), column);
		}
		return editor;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		editor = editorFor(row, column);
		return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		return current().getCellEditorValue();
	}

	/**
	 * Picks the editor of the row the event is about (the row under the mouse, else the lead
	 * selection row) and asks it.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			MouseEvent e = (MouseEvent) anEvent;
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());
			editor = editorFor(row, col < 0 ? column : col);
		} else {
			editor = editorFor(table.getSelectionModel().getLeadSelectionIndex(), column);
		}
		return editor.isCellEditable(anEvent);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return current().shouldSelectCell(anEvent);
	}

	@Override
	public boolean stopCellEditing() {
		return current().stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		current().cancelCellEditing();
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		current().addCellEditorListener(l);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		current().removeCellEditorListener(l);
	}
}
