package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.mould.MouldConfig;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A chart with an editable table: the table's edits change the chart's dataset, and it follows a new dataset. */
class DiagramTableTest {

	@Test
	void tableEditsChangeTheChartsDataset(@TempDir Path home) throws Exception {
		// MouldConfig is created with the home in the temporary directory, so what it keeps there
		// stays out of the real home.
		System.setProperty("user.home", home.toString());
		new MouldConfig();
		// The table and chart are built and driven on the event thread. invokeAndWait rethrows a
		// failed assertion wrapped, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			DiagramTable dt = new DiagramTable("T", "Depth [m]", "Value [-]", new double[][] { { 0, 1, 2 }, { 10, 20, 30 } },
					new double[][] { { 0, 5 }, { 0, 50 } });
			List<Component> all = components(dt, new ArrayList<>());
			JTable table = (JTable) all.stream().filter(c -> c instanceof WUFIXYTable).findFirst().get();
			XYDataset chart = ((ChartPanel) all.stream().filter(c -> c instanceof ChartPanel).findFirst().get()).getChart().getXYPlot().getDataset();
			assertEquals(Translator.translate("number"), table.getColumnName(0));
			// The unit goes to a line of its own. The header renders that break as HTML.
			assertEquals("Depth \n[m]", table.getColumnName(1));
			JLabel header = (JLabel) table.getColumnModel().getColumn(2).getHeaderRenderer()
					.getTableCellRendererComponent(table, table.getColumnName(2), false, false, -1, 2);
			assertEquals("<html><center>Value <br>[-]</center></html>", header.getText());

			// "new" appends a fourth row after the three and selects it, so row 3 is the new one.
			click(all, "new");
			assertEquals(3, table.getSelectedRow());
			type(table, 3, 1, "3.5");
			type(table, 3, 2, "40");
			// Text that is not a number is refused: stopCellEditing answers false, and the edit
			// must be cancelled. The cell keeps 3.5.
			assertTrue(table.editCellAt(3, 1));
			((JTextField) table.getEditorComponent()).setText("abc");
			assertFalse(table.getCellEditor().stopCellEditing());
			table.getCellEditor().cancelCellEditing();

			// Copy row 3 (3.5, 40) and insert it before row 0, giving five rows. Then delete the
			// old row 0 (0, 10), which is now row 1. That leaves x 3.5, 1, 2, 3.5 and y 40, 20,
			// 30, 40.
			table.setRowSelectionInterval(3, 3);
			click(all, "copy");
			table.setRowSelectionInterval(0, 0);
			click(all, "insert");
			table.setRowSelectionInterval(1, 1);
			click(all, "delete");
			assertEquals(1, table.getSelectedRow());
			assertArrayEquals(new double[] { 3.5, 1, 2, 3.5, 40, 20, 30, 40 }, values(chart));
			assertEquals(4, table.getRowCount());

			// a new dataset: the table follows its changes, no longer those of the old one
			DefaultWUFIXYDataset other = new DefaultWUFIXYDataset(new double[][] { { 0, 1 }, { 5, 6 } });
			// After setDataset, a delete fires exactly one event, from the new dataset. Inserting
			// into the old dataset fires none, so the old listener is gone.
			dt.setDataset(other);
			List<TableModelEvent> events = new ArrayList<>();
			table.getModel().addTableModelListener(events::add);
			table.setRowSelectionInterval(0, 0);
			click(all, "delete");
			assertEquals(1, events.size());
			((DefaultWUFIXYDataset) chart).insertRow(0);
			assertEquals(1, events.size());
		});
	}

	/**
	 * The number is written in the default locale's format, so its decimal separator is the one
	 * the editor parses.
	 */
	private static void type(JTable table, int row, int column, String number) {
		assertTrue(table.editCellAt(row, column));
		((JTextField) table.getEditorComponent()).setText(NumberFormat.getNumberInstance().format(Double.parseDouble(number)));
		assertTrue(table.getCellEditor().stopCellEditing());
	}

	/**
	 * Buttons are found by their translated text, so this follows the current language.
	 */
	private static void click(List<Component> all, String key) {
		all.stream().filter(c -> c instanceof AbstractButton && Translator.translate(key).equals(((AbstractButton) c).getText()))
				.map(AbstractButton.class::cast).findFirst().get().doClick();
	}

	/**
	 * All x values of series 0, followed by all its y values.
	 */
	private static double[] values(XYDataset ds) {
		int n = ds.getItemCount(0);
		double[] v = new double[2 * n];
		for (int i = 0; i < n; i++) {
			v[i] = ds.getXValue(0, i);
			v[n + i] = ds.getYValue(0, i);
		}
		return v;
	}

	/**
	 * Depth first, with every descendant added after its parent.
	 */
	private static List<Component> components(Container c, List<Component> list) {
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container) {
				components((Container) child, list);
			}
		}
		return list;
	}
}
