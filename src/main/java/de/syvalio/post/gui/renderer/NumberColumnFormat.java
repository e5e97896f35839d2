package de.syvalio.post.gui.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer and editor for table columns of numbers: right-aligned, written and read with the number
 * format of the default locale.
 */
public class NumberColumnFormat {

	/** Fraction digits shown in a cell. */
	private static final int SHOWN_FRACTION_DIGITS = 6;
	/** Fraction digits offered for editing: as many as a double can have, so editing loses nothing. */
	private static final int EDITED_FRACTION_DIGITS = 340;

	private TableCellRenderer renderer;
	private TableCellEditor editor;

	/**
	 * Creates the format; renderer and editor are made when first asked for.
	 */
	public NumberColumnFormat() {
		// nothing to prepare
	}

	private static NumberFormat format(int fractionDigits) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(fractionDigits);
		return format;
	}

	/**
	 * @return a renderer that shows numbers right-aligned with up to six fraction digits
	 */
	public TableCellRenderer getRenderer() {
		if (renderer == null) {
			NumberFormat format = format(SHOWN_FRACTION_DIGITS);
			DefaultTableCellRenderer r = new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void setValue(Object value) {
					setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
				}
			};
			r.setHorizontalAlignment(SwingConstants.RIGHT);
			renderer = r;
		}
		return renderer;
	}

	/**
	 * @return an editor for numbers: its value is a {@link Double}; text that is not a number is refused
	 *         (the field gets a red border and editing goes on)
	 */
	public TableCellEditor getEditor() {
		if (editor == null) {
			editor = new NumberEditor();
		}
		return editor;
	}

	/** Edits a number in a right-aligned text field. */
	private static class NumberEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		private final NumberFormat format = format(EDITED_FRACTION_DIGITS);
		private Double value;

		NumberEditor() {
			super(new JTextField());
			getComponent().setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public JTextField getComponent() {
			return (JTextField) super.getComponent();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			this.value = null;
			getComponent().setBorder(BorderFactory.createLineBorder(Color.BLACK));
			String text = value instanceof Number ? format.format(value) : value == null ? "" : value.toString();
			return super.getTableCellEditorComponent(table, text, isSelected, row, column);
		}

		@Override
		public boolean stopCellEditing() {
			String text = getComponent().getText().trim();
			ParsePosition pos = new ParsePosition(0);
			Number n = format.parse(text, pos);
			if (n == null || pos.getIndex() != text.length()) {
				getComponent().setBorder(BorderFactory.createLineBorder(Color.RED));
				return false;
			}
			value = n.doubleValue();
			return super.stopCellEditing();
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}
	}
}
