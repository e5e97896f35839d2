package de.syvalio.post.gui.renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table header renderer that shows the header text in several lines: the text is split at
 * {@code "\n"}, each part is one centred line. It draws with the header's own renderer, so the header
 * keeps the look and feel.
 */
public class MultiLineHeaderRenderer implements TableCellRenderer {

	private final DefaultTableCellRenderer fallback = new DefaultTableCellRenderer();

	/**
	 * Creates the renderer.
	 */
	public MultiLineHeaderRenderer() {
		fallback.setHorizontalAlignment(JLabel.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String text = value == null ? "" : value.toString();
		if (text.contains("\n")) {
			StringBuilder html = new StringBuilder("<html><center>");
			String[] lines = text.split("\n", -1);
			for (int i = 0; i < lines.length; i++) {
				if (i > 0) {
					html.append("<br>");
				}
				html.append(escape(lines[i]));
			}
			text = html.append("</center></html>").toString();
		}

		JTableHeader header = table == null ? null : table.getTableHeader();
		TableCellRenderer base = header == null ? null : header.getDefaultRenderer();
		if (base == null || base == this) {
			base = fallback;
		}
		return base.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
