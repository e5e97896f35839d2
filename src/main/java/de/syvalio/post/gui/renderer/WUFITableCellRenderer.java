/*
 * Renders the cells of a row-number column in the table header's style: each call reuses this one
 * label, lets the superclass fill in the value, then replaces its colours, font and border with
 * those of the header.
 */
package de.syvalio.post.gui.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Renderer of a table's row-number column: centred text drawn like the table header, so the column
 * reads as a row header.
 */
public class WUFITableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 4427151327436217474L;

	/**
	 * Creates the renderer.
	 */
	public WUFITableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Selection and focus are passed as false, so a row-number cell never shows selection
		// colours or a focus border.
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		} else {
			// Used when there is no table or it has no header: the look and feel's table header
			// values stand in.
			setForeground(UIManager.getColor("TableHeader.foreground"));
			setBackground(UIManager.getColor("TableHeader.background"));
			setFont(UIManager.getFont("TableHeader.font"));
		}
		// Set after the superclass call, which sets its own border on every call and would
		// otherwise replace this one.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
