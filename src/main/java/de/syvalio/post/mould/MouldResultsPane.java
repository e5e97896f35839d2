package de.syvalio.post.mould;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.data.SignalLight;
import de.syvalio.post.gui.ChartUtil;
import de.syvalio.post.gui.ExportResult;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.post.wufi1d.UpdateListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.title.LegendTitle;

/**
 * The result of a case: the chart of the mould growth index over time with the other cases' curves, the highest
 * index with its signal light, and the export and copy of the results.
 */
public class MouldResultsPane extends ResultsPane implements UpdateListener {

	private static final long serialVersionUID = -2630541263470926873L;

	private final MouldData data;
	private final ChartPanel chartPanel;
	final JLabel maximum = new JLabel();
	final JLabel signal = new JLabel();
	private final IntegerProperty usedAxis = new SimpleIntegerProperty();

	/**
	 * Creates the pane of a case.
	 *
	 * @param data  the case
	 * @param color the colour of the case's curve
	 */
	public MouldResultsPane(MouldData data, Color color) {
		this.data = data;
		MouldCaseType caseType = data.getCaseType();
		chartPanel = ChartUtil.createChart("", "", Translator.translate("mould.index"), null,
				data.getDataset(), null, null, false, true);
		// The legend is built from the plot, so it lists the partner cases' series as well.
		chartPanel.getChart().addLegend(new LegendTitle(chartPanel.getChart().getXYPlot()));
		data.getDataset().setChart(chartPanel.getChart());
		data.getDataset().setColor(color);
		add(chartPanel, BorderLayout.CENTER);

		JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT));
		result.add(maximum);
		result.add(signal);
		add(result, BorderLayout.PAGE_START);

		JPanel buttons = new JPanel(new GridLayout(2, 2, 4, 4));
		buttons.add(button("export.case", () -> exportAsFile(currentResult())));
		buttons.add(button("export.all", () -> exportAsFile(allResults())));
		buttons.add(button("copy.case", () -> copyToClipboard(currentResult())));
		buttons.add(button("copy.all", () -> copyToClipboard(allResults())));
		add(buttons, BorderLayout.PAGE_END);

		caseType.colorProperty().addListener((o, oldValue, newValue) -> data.getDataset().setColor(newValue));
		// update() reads the exposition, which revalidates it, so the next change fires this
		// listener again.
		caseType.expositionProperty().addListener(o -> update());
		// The listener is added before the binding. setAxis() reads usedAxis, which keeps the
		// invalidation listener firing on later changes.
		usedAxis.addListener(o -> setAxis());
		usedAxis.bind(Config.getInstance().usedAxes());
		// Sets the axis now as well, in case the binding fires no invalidation.
		setAxis();
		data.addUpdateListener(this);
		// Shows the result that the MouldData constructor computed before this pane listened.
		update();
	}

	private static JButton button(String key, Runnable action) {
		JButton button = new JButton(Translator.translate(key));
		button.addActionListener(e -> action.run());
		return button;
	}

	/**
	 * Sets the domain axis of the axis scaling in use.
	 */
	private void setAxis() {
		ValueAxis axis = ChartUtil.getDomainAxis(usedAxis.get());
		axis.setLabelFont(ChartUtil.CHART_AXIS_LABEL_FONT);
		axis.setTickLabelFont(ChartUtil.CHART_AXIS_TICK_LABEL_FONT);
		chartPanel.getChart().getXYPlot().setDomainAxis(axis);
	}

	/**
	 * Shows the highest mould growth index and its signal light for the case's exposition class.
	 */
	private void update() {
		double max = data.getMaximum();
		Image image = SignalLight.getStatus(data.getLength(), max, data.getCaseType().expositionProperty().get()).image();
		maximum.setText(Translator.translate("mould.index.max", NumberFormat.getInstance().format(max)));
		// A status without an image shows no icon.
		signal.setIcon(image == null ? null : new ImageIcon(image));
		signal.setToolTipText(data.getCaseType().expositionProperty().get().tooltip());
	}

	/**
	 * Writes the results of the case into a file, in the format of the export.
	 *
	 * @param file the file to write
	 * @throws IOException when the file cannot be written
	 */
	public void export(File file) throws IOException {
		try (BufferedWriter bw = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			// A byte order mark as the first character marks the file as UTF-8 for readers that
			// look for one.
			bw.append("\ufeff");
			bw.append(copyData(";", currentResult()));
		}
	}

	@Override
	protected Collection<ExportResult> currentResult() {
		return List.of(new ExportResult(data.getDataset(), false));
	}

	@Override
	protected Collection<ExportResult> allResults() {
		return List.of(new ExportResult(data.getDataset(), true));
	}

	@Override
	public void calcStarted() {
		// the result is shown when the computation has finished
	}

	@Override
	public void calcFinished(boolean success) {
		// Labels are touched only on the event thread. invokeLater also defers the refresh until
		// the running update has finished.
		SwingUtilities.invokeLater(this::update);
	}

	@Override
	public void stepPerformed(double time, DoubleBuffer temperature, DoubleBuffer moisture, DoubleBuffer heatFlux,
			int phase, double balErr, double stepSize, int nIter) {
		// no time steps: the model runs over the whole climate at once
	}

	@Override
	public void stepInitiated(double time, DoubleBuffer temperature, DoubleBuffer moisture) {
		// no time steps: the model runs over the whole climate at once
	}

	@Override
	public void getBoundaryConditions(DoubleBuffer boundary) {
		// the climate is the boundary condition
	}
}
