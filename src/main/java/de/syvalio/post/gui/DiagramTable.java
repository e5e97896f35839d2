/*
 * Panel with two tabs that show the same DefaultWUFIXYDataset, one as a zoomable chart and one as
 * an editable table, with the table tab selected at start. The axis labels double as the table's
 * first two column headers, and later columns get spreadsheet letters. setDataset can swap the
 * dataset on show, setTableVisible adds or removes the table tab, and setData redraws the chart
 * through ChartUtil with new values and axis ranges. minmax[0] and minmax[1] supply the x and y
 * ranges.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.translation.Translator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.jfree.chart.ChartPanel;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

public class DiagramTable extends JPanel {

	private static final long serialVersionUID = 2612146347402641696L;
	private ChartPanel chartPanel;
	private ArrayList<String> columnHeader = new ArrayList<String>();
	private TableEdit table;
	private JTabbedPane tp;
	private DefaultWUFIXYDataset ds;

	public void setData(String title, String xAxisLabel, String yAxisLabel,
			double[][] data, double[][] minmax) {
		this.columnHeader.clear();
		// Moves a bracketed unit onto its own header line, so "Time [h]" becomes "Time \n[h]".
		this.columnHeader.add(0,xAxisLabel.replace("[", "\n["));
		this.columnHeader.add(1,yAxisLabel.replace("[", "\n["));
		Range xRange = ChartUtil.createRange(minmax[0]);
		Range yRange = ChartUtil.createRange(minmax[1]);
		ChartUtil.setData(this.chartPanel, title, xAxisLabel, yAxisLabel, data,
				xRange, yRange);
	}

	public DiagramTable(String title, String xAxisLabel, String yAxisLabel,
			double[][] data, double[][] minmax) {
		super(new GridBagLayout());

		this.columnHeader.add(xAxisLabel.replace("[", "\n["));
		this.columnHeader.add(yAxisLabel.replace("[", "\n["));

		GridBagLayout layout = (GridBagLayout) getLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;

		// The tabbed pane's UI reads this default while it is being created. The insets are
		// therefore set only for this construction and then restored, so other tabbed panes keep
		// theirs.
		Insets oldInsets = UIManager
				.getInsets("TabbedPane.contentBorderInsets");
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
		tp = new JTabbedPane(JTabbedPane.TOP);
		UIManager.put("TabbedPane.contentBorderInsets", oldInsets);
		ds = new DefaultWUFIXYDataset(data);
		Range xRange = ChartUtil.createRange(minmax[0]);
		Range yRange = ChartUtil.createRange(minmax[1]);

		chartPanel = ChartUtil.createChart(title, xAxisLabel, yAxisLabel, null, ds, xRange, yRange, false);
		chartPanel.setRangeZoomable(true);
		chartPanel.setDomainZoomable(true);

		tp.add(Translator.translate("graph"), chartPanel);

		table = new TableEdit(ds, new WUFITableAdaptor() {
			@Override
			public String getColumnHeader(int column) {
				if (column < DiagramTable.this.columnHeader.size()) {
					return DiagramTable.this.columnHeader.get(column);
				}
				// spreadsheet-style column name: A, B, ..., Z, AA, AB, ...
				String result = "";
				// Example: column 27 gives 27 % 26 = 1, which is "B"; then 27 / 26 - 1 = 0 adds
				// "A", giving "AB". The loop ends once column drops below zero.
				while (column >= 0) {
					result = (char) (column % 26 + 'A') + result;
					column = (column / 26) - 1;
				}
				return result;
			}

			@Override
			public boolean isReadOnly(int row, int column) {
				return false;
			}
		});

		Dimension size = table.getPreferredSize();
		// The minimum size stays at the natural size while the preferred width grows by a fifth;
		// for example, 250 becomes 300 after the implicit int cast.
		table.setMinimumSize(size);
		size.width *=1.2;
		table.setPreferredSize(size);

		tp.add(Translator.translate("table"), table);
		add(tp);
		layout.setConstraints(tp, constraints);

		tp.setSelectedComponent(table);

	}

	public void setActivePageIndex(int i) {
		if (i < tp.getComponentCount() && i >= 0) {
			tp.setSelectedIndex(i);
		}
	}

	public void setTableReadOnly(boolean value) {
		table.setReadOnly(value);
	}

	public void setTableVisible(boolean visible) {
		if (visible) {
			// This relies on the chart being the only other tab, and a re-added table tab goes to
			// the end.
			if (tp.getComponentCount() < 2) {
				tp.add(Translator.translate("table"), table);
			}
		} else {
			if (tp.getComponentCount() > 1) {
				tp.remove(table);
			}
		}
	}
	
	public void setDataset(XYDataset xyDataset) {
		// Null restores the panel's own dataset in both views. A dataset of another type reaches
		// only the chart, and the table keeps its current dataset.
		if (xyDataset == null) {
			chartPanel.getChart().getXYPlot().setDataset(ds);
			table.setDataset(ds);
		} else {
			chartPanel.getChart().getXYPlot().setDataset(xyDataset);		
			if (xyDataset instanceof DefaultWUFIXYDataset) {
				table.setDataset((DefaultWUFIXYDataset) xyDataset);
			}
		}
	}

}
